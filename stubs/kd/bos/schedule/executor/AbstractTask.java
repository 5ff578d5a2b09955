// Stand-in of the platform's task base: the scheduler calls execute and the task feeds back progress.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.TaskInfo;

public abstract class AbstractTask {
    private TaskInfo taskInfo;

    public void setTaskInfo(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public abstract void execute(RequestContext requestContext, Map<String, Object> params);

    public void feedbackProgress(int progress) {
        taskInfo.setProgress(progress);
    }
}
