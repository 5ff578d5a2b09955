package kd.hrmp.hric.formplugin.web;

import kd.bos.context.RequestContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InitPermHelper {
    /**
     * Whether the current user's data rule on plans admits the plan of this id.
     *
     * @param planId      the plan's id
     * @param isAddNew    a plan being added is not stored yet, so no rule applies to it
     * @param otherFilter a further condition the plan must meet, or null
     */
    public static boolean checkDataRule(long planId, boolean isAddNew, QFilter otherFilter) {
        if (isAddNew) {
            return true;
        }
        QFilter filter = new QFilter("id", "=", planId);
        QFilter dataRule = PermissionServiceHelper.getDataRule(RequestContext.get().getUserName(), "hric_initplan");
        if (dataRule == null && otherFilter == null) {
            return true;
        }
        if (dataRule != null) {
            filter.and(dataRule);
        }
        if (otherFilter != null) {
            filter.and(otherFilter);
        }
        return new HRBaseServiceHelper("hric_initplan").loadDynamicObjectArray(filter).length > 0;
    }
}
