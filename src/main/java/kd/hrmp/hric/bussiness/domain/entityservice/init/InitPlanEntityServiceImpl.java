/*
 * Answers whether any hric_initplan row under a struct number still has planstatus "A", by loading
 * the matches and testing that at least one came back.
 */
package kd.hrmp.hric.bussiness.domain.entityservice.init;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InitPlanEntityServiceImpl implements IInitPlanEntityService {
    @Override
    public boolean isExistUnConfig(String structNumber) {
        QFilter filter = new QFilter("structnumber", "=", structNumber).and(new QFilter("planstatus", "=", "A"));
        return new HRBaseServiceHelper("hric_initplan").loadDynamicObjectArray(filter).length > 0;
    }
}
