/*
 * Carries the counts of one operation run as values set once through the public constructor and
 * read through getters. The discard count is not stored; it is derived from the three current
 * counts.
 */
package kd.hrmp.hric.common.bean.vo;

import kd.hrmp.hric.common.OperateEnum;

/**
 * The result of one run of an operation on a middle table: the counts of its rows and the bounds of
 * the row ids that the run covered.
 */
public class OperateResultCountVO {
    private OperateEnum operateEnum;
    /**
     * OperateResultService counts this over the whole middle table, not just the run's id range,
     * so it can exceed currentTotalCount.
     */
    private long totalSuccessCount;
    private long currentFailCount;
    private long currentSuccessCount;
    /**
     * Rows of this run in any status; the discard count is taken from it.
     */
    private long currentTotalCount;
    private TaskInfo taskInfo;

    private OperateResultCountVO() {
    }

    public OperateResultCountVO(OperateEnum operateEnum, long totalSuccessCount, long currentFailCount,
                                long currentSuccessCount, long currentTotalCount, TaskInfo taskInfo) {
        this.operateEnum = operateEnum;
        this.totalSuccessCount = totalSuccessCount;
        this.currentFailCount = currentFailCount;
        this.currentSuccessCount = currentSuccessCount;
        this.currentTotalCount = currentTotalCount;
        this.taskInfo = taskInfo;
    }

    public OperateEnum getOperateEnum() {
        return operateEnum;
    }

    public long getTotalSuccessCount() {
        return totalSuccessCount;
    }

    public long getCurrentFailCount() {
        return currentFailCount;
    }

    public long getCurrentSuccessCount() {
        return currentSuccessCount;
    }

    /**
     * 既未成功也未失败的数据是被终止的数据
     */
    public long getCurrentDiscardCount() {
        // For example, 4 rows with 1 failed and 2 succeeded give 1.
        return currentTotalCount - currentFailCount - currentSuccessCount;
    }

    public long getCurrentTotalCount() {
        return currentTotalCount;
    }

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    /**
     * OperateResultService queries between these ids with both bounds included.
     */
    public static class TaskInfo {
        private Long startId;
        private Long endId;

        private TaskInfo() {
        }

        public TaskInfo(Long startId, Long endId) {
            this.startId = startId;
            this.endId = endId;
        }

        public Long getStartId() {
            return startId;
        }

        public Long getEndId() {
            return endId;
        }
    }
}
