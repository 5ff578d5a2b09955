package kd.hrmp.hric.formplugin.web.annex;

import java.util.Map;

import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hric.bussiness.annex.AnnexMigrateTask;
import kd.hrmp.hric.bussiness.annex.AnnexOpHandleFactory;
import kd.hrmp.hric.common.util.ConvertUtils;

/**
 * The base of the annex dialogs: builds the migration job and prepares its records.
 */
public class CommonBaseEdit extends HRDataBaseEdit {
    /**
     * The job that runs the migration task with these params.
     */
    protected JobFormInfo dispatch(String name, Map<String, Object> params) {
        JobInfo jobInfo = new JobInfo();
        jobInfo.setName(name);
        jobInfo.setAppId(getView().getFormShowParameter().getServiceAppId());
        jobInfo.setTaskClassname(AnnexMigrateTask.class.getName());
        jobInfo.setParams(params);
        return new JobFormInfo(jobInfo);
    }

    /**
     * Stamps the batch's failed and waiting records with the params' migratebatchnumber, so that the
     * job migrates exactly them.
     */
    protected void executeTask(Map<String, Object> params) {
        AnnexOpHandleFactory.getService(ConvertUtils.toString(params.get("implementname")))
                .markForMigrate(ConvertUtils.toLong(params.get("batchnumber")),
                        ConvertUtils.toLong(params.get("migratebatchnumber")));
    }
}
