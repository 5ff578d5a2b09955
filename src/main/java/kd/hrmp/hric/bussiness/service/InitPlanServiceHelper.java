package kd.hrmp.hric.bussiness.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InitPlanServiceHelper {
    private static final HRBaseServiceHelper PLAN = new HRBaseServiceHelper("hric_initplan");

    public static DynamicObject getPlansById(long id) {
        return PLAN.loadSingle(id);
    }

    /**
     * The plans under a struct number: a plan and its sub-plans share it.
     */
    public static DynamicObject[] getInitPlansByStructNumber(String structNumber) {
        return PLAN.loadDynamicObjectArray(new QFilter("structnumber", "=", structNumber));
    }
}
