// Stand-in of the platform's scheduler: runs a job's task class on a thread of its own and keeps
// its progress and end.
package kd.bos.servicehelper.schedule;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.threads.ThreadPools;

public class ScheduleServiceHelper {
    public static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();

    public static String dispatch(JobInfo jobInfo) {
        TaskInfo taskInfo = new TaskInfo(UUID.randomUUID().toString());
        TASKS.put(taskInfo.getId(), taskInfo);
        RequestContext context = RequestContext.get();
        // This stub runs the task on a daemon thread of its own, not on the platform's scheduler
        // service.
        ThreadPools.executeOnce("task-" + taskInfo.getId(), () -> {
            try {
                AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname())
                        .getConstructor().newInstance();
                task.setTaskInfo(taskInfo);
                task.execute(context, jobInfo.getParams());
                taskInfo.setProgress(100);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                taskInfo.setTaskEnd(true);
            }
        });
        return taskInfo.getId();
    }

    public static TaskInfo queryTask(String taskId) {
        return TASKS.get(taskId);
    }
}
