/*
 * Runs as a scheduled job over one migrate batch of an annex page. It loads the stamped records,
 * reports any number found more than once through the shared cache, and then handles each record
 * in turn. For each record it looks up the target by number, copies the annex onto the first
 * match, saves the target and the record, and feeds back progress.
 */
package kd.hrmp.hric.bussiness.annex;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.common.util.ConvertUtils;
import kd.hrmp.hric.common.util.HricCacheUtils;

/**
 * Migrates the records of curoperatepage stamped with migratebatchnumber: a head picture onto the
 * person of the record's number, a contract annex onto the contract of that number. A record ends
 * with initstatus "A", or "B" and the reason of its failure.
 */
public class AnnexMigrateTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) {
        String page = ConvertUtils.toString(params.get("curoperatepage"));
        // Any page other than hric_perheadpicinit, a null page included, is handled as the
        // contract page.
        boolean person = HRStringUtils.equals(page, "hric_perheadpicinit");
        HRBaseServiceHelper records = new HRBaseServiceHelper(page);
        HRBaseServiceHelper targets = new HRBaseServiceHelper(person ? "hric_person" : "hric_contract");
        DynamicObject[] data = records.loadDynamicObjectArray(
                new QFilter("migratebatchnumber", "=", ConvertUtils.toLong(params.get("migratebatchnumber"))));
        // Counts each number in the batch, so numbers E1, E1, E2 cache "E1". Repeats are still
        // migrated one after another, so the later record of a repeated number leaves its annex on
        // the target.
        List<String> repeats = Arrays.stream(data).map(it -> it.getString("number"))
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
                .entrySet().stream().filter(it -> it.getValue() > 1).map(Map.Entry::getKey).collect(Collectors.toList());
        if (!repeats.isEmpty()) {
            HricCacheUtils.put(person ? "repeat_person_cache" : "repeat_contract_cache", String.join(";", repeats));
        }
        for (int i = 0; i < data.length; i++) {
            DynamicObject record = data[i];
            // Matches targets by number; where several targets share the number, only found[0]
            // gets the annex.
            DynamicObject[] found = targets.loadDynamicObjectArray(new QFilter("number", "=", record.getString("number")));
            if (found.length == 0) {
                record.set("initstatus", "B");
                record.set("failreason", person
                        ? ResManager.loadKDString("没有工号为%s的人员", "AnnexMigrateTask_0", "hrmp-hric-business", record.getString("number"))
                        : ResManager.loadKDString("没有编号为%s的合同", "AnnexMigrateTask_1", "hrmp-hric-business", record.getString("number")));
            } else {
                found[0].set(person ? "headsculpture" : "annex", record.get("annex"));
                targets.saveOne(found[0]);
                record.set("initstatus", "A");
                // Clears any reason left on the record by an earlier failed run.
                record.set("failreason", null);
            }
            // Saved in both branches, so a record with no matching target still stores status B
            // and its reason.
            records.saveOne(record);
            // Integer percent of records done, e.g. 33, 66 and 100 for three records. An empty
            // batch skips the loop, so it never divides by zero and reports no progress.
            feedbackProgress((i + 1) * 100 / data.length);
        }
    }
}
