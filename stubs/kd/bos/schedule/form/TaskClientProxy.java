// Stand-in of the platform's client task registry: tasks handed to the background, with the page
// that shows each one's progress.
package kd.bos.schedule.form;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;
import kd.bos.schedule.api.TaskInfo;

public class TaskClientProxy {
    public static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    public static final Map<String, String> PROGRESS_PAGES = new ConcurrentHashMap<>();

    public static boolean isExistTask(String taskId) {
        return TASKS.containsKey(taskId);
    }

    public static void addTask(IFormView view, JobFormInfo jobFormInfo, TaskInfo taskInfo) {
        TASKS.put(taskInfo.getId(), taskInfo);
    }

    public static void setProgressPageId(String taskId, String pageId) {
        if (taskId != null) {
            PROGRESS_PAGES.put(taskId, pageId);
        }
    }
}
