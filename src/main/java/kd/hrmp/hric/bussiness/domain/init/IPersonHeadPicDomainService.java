/*
 * Loads the person head picture records stamped with one migrate batch number.
 */
package kd.hrmp.hric.bussiness.domain.init;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 人员头像初始化数据 (hric_perheadpicinit)
 */
public interface IPersonHeadPicDomainService {
    DynamicObject[] getDataByBatchNumber(long migrateBatchNumber);
}
