/*
 * Loads the contract annex records stamped with one migrate batch number.
 */
package kd.hrmp.hric.bussiness.domain.init;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 合同附件初始化数据 (hric_contractinit)
 */
public interface IContractAnnexDomainService {
    DynamicObject[] getDataByBatchNumber(long migrateBatchNumber);
}
