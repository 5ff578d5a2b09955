/*
 * Loads the hric_initservicelog rows whose plan field equals the given plan id; no ordering is
 * applied here.
 */
package kd.hrmp.hric.bussiness.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InitServiceLongServiceHelper {
    public static DynamicObject[] getServiceLogByPlanId(long planId) {
        return new HRBaseServiceHelper("hric_initservicelog").loadDynamicObjectArray(new QFilter("plan", "=", planId));
    }
}
