/*
 * Tests the annex migration progress dialog hric_annexprogress. Its params come from cache entry
 * u1, and its job is serialized under hric_perheadpicinit. Each test runs either the real
 * AnnexMigrateTask against stored head picture records or a WaitingTask that blocks. It then
 * checks the labels, progress, page cache, stored statuses, parent messages and jobs left in the
 * background.
 */
package kd.hrmp.hric.formplugin.web.annex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.Scripts;

class AnnexProgreessEditPluginTest {
    /**
     * Class name placed in the serialized job to run the real migration.
     */
    private static final String TASK = "kd.hrmp.hric.bussiness.annex.AnnexMigrateTask";

    /** A job that runs until the test lets it end. */
    public static class WaitingTask extends AbstractTask {
        /**
         * Shared by every WaitingTask run in this class; one countDown at the end of the stop test
         * frees them all.
         */
        static final CountDownLatch END = new CountDownLatch(1);

        @Override
        public void execute(RequestContext requestContext, Map<String, Object> params) {
            try {
                // Waits at most 10 seconds, so a job that is never released still ends.
                END.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for whoever runs the job.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * initWay is "part" or "all", task is the job class, and jobBatch is the batch that job
     * migrates. The cache also gives batchnumber 5 and migratebatchnumber 50, which all mode uses
     * to stamp the records for a second job.
     */
    private static String script(String initWay, String task, long jobBatch, String records, String actions) {
        return """
                {"form": "hric_annexprogress", "params": {"cacheUniqueId": "u1"}, "user": "ann", "parent": {"form": "bos_list", "pageId": "list"},
                 "cache": {"u1": {"progresstip": "迁移中", "initway": "%s", "annexinittype": "stop_u1", "curoperatepage": "hric_perheadpicinit",
                   "implementname": "hric_perheadpicinit", "batchnumber": 5, "migratebatchnumber": 50, "count": 3,
                   "hric_perheadpicinit": "{\\"jobInfo\\":{\\"taskClassname\\":\\"%s\\",\\"params\\":{\\"curoperatepage\\":\\"hric_perheadpicinit\\",\\"migratebatchnumber\\":%d}}}"}},
                 "data": {"hric_person": [{"id": 1, "number": "E1"}, {"id": 2, "number": "E2"}], "hric_perheadpicinit": [%s]},
                 "actions": [%s]}""".formatted(initWay, task, jobBatch, records, actions);
    }

    /**
     * Lists each stored record as number:migratebatchnumber:initstatus, with null for unset
     * fields.
     */
    private static String statuses() {
        return HRBaseServiceHelper.DATA.get("hric_perheadpicinit").values().stream()
                .map(it -> it.get("number") + ":" + it.get("migratebatchnumber") + ":" + it.get("initstatus"))
                .collect(Collectors.joining(" "));
    }

    @Test
    void partModeMigratesTheStampedRecordsAndShowsTheCounts() throws Exception {
        // Batch 50 covers E1 and E3. E1 matches person 1 and E3 matches nobody, while E2 lacks the
        // stamp and is untouched, so the counts are 1 success and 1 failure.
        List<JsonNode> steps = Scripts.run(script("part", TASK, 50, """
                {"number": "E1", "annex": "e1.jpg", "batchnumber": 5, "migratebatchnumber": 50},
                {"number": "E3", "annex": "e3.jpg", "batchnumber": 5, "migratebatchnumber": 50},
                {"number": "E2", "annex": "e2.jpg", "batchnumber": 5}""", "{\"tick\": 1}, {\"tick\": 20}"));
        assertEquals("迁移中", steps.get(0).at("/view/labels/progresstip").asText());
        // btnok must exist and be disabled while the job runs.
        assertFalse(steps.get(0).at("/view/enabled/btnok").asBoolean(true));
        // After the first tick the started job's id sits in the page cache.
        assertTrue(steps.get(1).at("/view/pageCache/annextaskId").isTextual());
        JsonNode end = steps.get(2).get("view");
        assertEquals("1 1 100", end.at("/labels/successnum").asText() + " " + end.at("/labels/failnum").asText()
                + " " + end.at("/progress/percent").asText());
        // At the end the result panel shows and the parent list's selection is cleared.
        assertTrue(end.at("/visible/resultpanel").asBoolean());
        assertTrue(steps.get(2).at("/views/list/selectionCleared").asBoolean());
        assertEquals("E1:50:A E3:50:B E2:null:null", statuses());
        assertEquals("e1.jpg", HRBaseServiceHelper.DATA.get("hric_person").get(1L).get("headsculpture"));
        // Person 2 gets no head picture, since E2 was not migrated.
        assertEquals(null, HRBaseServiceHelper.DATA.get("hric_person").get(2L).get("headsculpture"));
    }

    @Test
    void allModeMigratesTheFailedAndWaitingRecordsInASecondJob() throws Exception {
        // The first job migrates batch 40, where E1 succeeds and E3 fails. The batch 5 records not
        // in status A are then stamped with 50 and migrated by a second job, where E3 fails again
        // and E2 succeeds. The batch 6 record is never stamped.
        List<JsonNode> steps = Scripts.run(script("all", TASK, 40, """
                {"number": "E1", "annex": "e1.jpg", "batchnumber": 5, "migratebatchnumber": 40},
                {"number": "E3", "annex": "e3.jpg", "batchnumber": 5, "migratebatchnumber": 40},
                {"number": "E2", "annex": "e2.jpg", "batchnumber": 5},
                {"number": "E2", "annex": "e4.jpg", "batchnumber": 6}""", "{\"tick\": 1}, {\"tick\": 30}"));
        assertEquals("E1:40:A E3:50:B E2:50:A E2:null:null", statuses());
        JsonNode end = steps.get(2).get("view");
        // The counts shown are the second job's, E2's success and E3's failure.
        assertEquals("1 1", end.at("/labels/successnum").asText() + " " + end.at("/labels/failnum").asText());
        // The second job runs under a new task id.
        assertFalse(end.at("/pageCache/annextaskId").asText().equals(steps.get(1).at("/view/pageCache/annextaskId").asText()));
        Map<?, ?> params = kd.bos.dataentity.serialization.SerializationUtils.fromJsonString(
                CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hric").get("u1"), Map.class);
        // Before the second job, u1 is rewritten to part mode with count 2, matching the two
        // stamped records, and the head picture progress tip.
        assertEquals("part 2 正在迁移人员头像，请稍候。", params.get("initway") + " " + params.get("count") + " " + params.get("progresstip"));
        // The user name ann is cached under the page entity's key.
        assertEquals("ann", CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hric").get("hric_perheadpicinit"));
    }

    @Test
    void stopBackgroundAndClose() throws Exception {
        // Stopping a running job closes the dialog with progress at 100 and not running, and
        // leaves nothing in the background.
        List<JsonNode> stopped = Scripts.run(script("part", WaitingTask.class.getName(), 50, "",
                "{\"tick\": 1}, {\"click\": \"stop\"}, {\"tick\": 5}"));
        assertTrue(stopped.get(3).at("/view/closed").asBoolean());
        assertFalse(stopped.get(3).at("/view/progress/running").asBoolean());
        assertEquals(100, stopped.get(3).at("/view/progress/percent").asInt());
        assertEquals("[]", stopped.get(3).get("background").toString());

        // After two ticks btnok is enabled; pressing it closes the dialog and leaves that same job
        // in the background.
        List<JsonNode> background = Scripts.run(script("part", WaitingTask.class.getName(), 50, "",
                "{\"tick\": 2}, {\"click\": \"btnok\"}"));
        assertTrue(background.get(1).at("/view/enabled/btnok").asBoolean());
        assertTrue(background.get(2).at("/view/closed").asBoolean());
        assertEquals("[" + background.get(1).at("/view/pageCache/annextaskId") + "]", background.get(2).get("background").toString());

        // In all mode a close is refused with a tip while the job runs, and nothing goes to the
        // background.
        JsonNode refused = Scripts.run(script("all", WaitingTask.class.getName(), 50, "", "{\"tick\": 2}, {\"close\": true}")).get(2);
        assertFalse(refused.at("/view/closed").asBoolean());
        assertEquals("[\"tip: 正在全量迁移，请等待迁移完成。\"]", refused.at("/view/messages").toString());
        assertEquals("[]", refused.get("background").toString());

        // In part mode a close sends the running job to the background.
        JsonNode closed = Scripts.run(script("part", WaitingTask.class.getName(), 50, "", "{\"tick\": 1}, {\"close\": true}")).get(2);
        assertTrue(closed.at("/view/closed").asBoolean());
        assertEquals(1, closed.get("background").size());
        // Frees every WaitingTask still blocked before its 10-second limit.
        WaitingTask.END.countDown();
    }

    @Test
    void aRepeatedPersonIsReportedToTheParentOnce() throws Exception {
        // Two batch records share E1, so the task caches E1 as a repeat and both records are
        // migrated.
        List<JsonNode> steps = Scripts.run(script("part", TASK, 50, """
                {"number": "E1", "annex": "a.jpg", "batchnumber": 5, "migratebatchnumber": 50},
                {"number": "E1", "annex": "b.jpg", "batchnumber": 5, "migratebatchnumber": 50}""",
                "{\"tick\": 1}, {\"tick\": 20}"));
        // The repeat message reaches the parent list as an error.
        assertEquals("[\"error: 迁移的数据中有重复的人员或合同，请检查。\"]", steps.get(2).at("/views/list/messages").toString());
        // The repeat entry is gone afterwards, so the report is not repeated.
        assertEquals(null, CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hric").get("repeat_person_cache"));
    }
}
