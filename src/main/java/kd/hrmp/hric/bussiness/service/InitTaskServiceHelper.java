/*
 * Loads the hric_inittask rows of several plans in one query, matching the plan field against the
 * whole id list with an "in" filter.
 */
package kd.hrmp.hric.bussiness.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InitTaskServiceHelper {
    public static DynamicObject[] getInitTaskByPlanList(List<Long> planIds) {
        return new HRBaseServiceHelper("hric_inittask").loadDynamicObjectArray(new QFilter("plan", "in", planIds));
    }
}
