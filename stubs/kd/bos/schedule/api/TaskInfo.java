// Stand-in of the platform's running task: its progress and whether it has ended.
package kd.bos.schedule.api;

public class TaskInfo {
    private final String id;
    private volatile int progress;
    private volatile boolean taskEnd;

    public TaskInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }
}
