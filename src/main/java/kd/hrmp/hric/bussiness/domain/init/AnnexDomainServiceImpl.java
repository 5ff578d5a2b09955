/*
 * One class serves both annex interfaces. Each instance loads, from the entity it was built with,
 * the records stamped with a given migrate batch number.
 */
package kd.hrmp.hric.bussiness.domain.init;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The records of one annex entity, person head pictures or contract annexes.
 */
public class AnnexDomainServiceImpl implements IPersonHeadPicDomainService, IContractAnnexDomainService {
    /**
     * Fixed at construction; each query builds a fresh helper for it.
     */
    private final String entity;

    public AnnexDomainServiceImpl(String entity) {
        this.entity = entity;
    }

    @Override
    public DynamicObject[] getDataByBatchNumber(long migrateBatchNumber) {
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                new QFilter("migratebatchnumber", "=", migrateBatchNumber));
    }
}
