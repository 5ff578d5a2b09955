package kd.hrmp.hric.bussiness.service.processing;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.common.OperateEnum;
import kd.hrmp.hric.common.bean.vo.OperateResultCountVO;

/**
 * Counts the rows of one run of an operation (hric_operatetask) from its middle table: the rows
 * between the run's start and end ids, by the data status that the operation gave them.
 */
public class OperateResultService {
    public OperateResultCountVO getOperateResult(long taskId) {
        DynamicObject task = new HRBaseServiceHelper("hric_operatetask").loadSingle(taskId);
        OperateEnum operate = OperateEnum.valueOf(task.getString("operatetype"));
        long startId = task.getLong("startid");
        long endId = task.getLong("endid");
        HRBaseServiceHelper midTable = new HRBaseServiceHelper(task.getString("midentity"));
        DynamicObject[] rows = midTable.loadDynamicObjectArray(
                new QFilter("id", ">=", startId).and(new QFilter("id", "<=", endId)));
        long totalSuccess = midTable.loadDynamicObjectArray(
                new QFilter("datastatus", "=", operate.getSuccessStatus())).length;
        return new OperateResultCountVO(operate, totalSuccess, count(rows, operate.getErrorStatus()),
                count(rows, operate.getSuccessStatus()), rows.length,
                new OperateResultCountVO.TaskInfo(startId, endId));
    }

    private static long count(DynamicObject[] rows, String status) {
        return Arrays.stream(rows).filter(it -> status.equals(it.getString("datastatus"))).count();
    }
}
