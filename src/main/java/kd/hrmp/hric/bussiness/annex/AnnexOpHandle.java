package kd.hrmp.hric.bussiness.annex;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The operations of one annex page on its records: a record whose initstatus is not "A" has failed
 * or waits to be migrated.
 */
public class AnnexOpHandle {
    private final HRBaseServiceHelper records;

    public AnnexOpHandle(String entity) {
        this.records = new HRBaseServiceHelper(entity);
    }

    public long getFailAndWaitTotal(long batchNumber) {
        return getFailAndWait(batchNumber).length;
    }

    /**
     * Stamps the batch's failed and waiting records with the migrate batch number of the job that
     * will migrate them.
     */
    public void markForMigrate(long batchNumber, long migrateBatchNumber) {
        for (DynamicObject record : getFailAndWait(batchNumber)) {
            record.set("migratebatchnumber", migrateBatchNumber);
            records.saveOne(record);
        }
    }

    private DynamicObject[] getFailAndWait(long batchNumber) {
        return records.loadDynamicObjectArray(new QFilter("batchnumber", "=", batchNumber)
                .and(new QFilter("initstatus", "!=", "A")));
    }
}
