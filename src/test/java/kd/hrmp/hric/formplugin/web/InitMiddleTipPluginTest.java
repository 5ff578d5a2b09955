/*
 * Tests the dialog that reports one middle-table operation run. Each script opens
 * hric_initmiddletip over task 1, whose run covers ids 11 to 14 of hric_midtable, with a list as
 * parent and a mid view alongside. The tests check the counts, captions and visibility, and the
 * operations the dialog sends to those pages.
 */
package kd.hrmp.hric.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import kd.hrmp.hric.Scripts;

class InitMiddleTipPluginTest {
    /**
     * The operation argument is an OperateEnum name, rows is the middle table as JSON objects, and
     * actions lists the steps after opening.
     */
    private static String script(String operation, String rows, String actions) {
        return """
                {"form": "hric_initmiddletip", "params": {"id": 1, "mid_page_id": "mid"},
                 "parent": {"form": "hric_midlist", "pageId": "list"}, "views": [{"form": "hric_midtable", "pageId": "mid"}],
                 "data": {"hric_operatetask": [{"id": 1, "operatetype": "%s", "midentity": "hric_midtable", "startid": 11, "endid": 14}],
                          "hric_midtable": [%s]},
                 "actions": [%s]}""".formatted(operation, rows, actions);
    }

    @Test
    void showsTheCountsAndExportsTheFailedRows() throws Exception {
        // SYNC succeeds with F and fails with G. Ids 11 to 14 hold F, G, D and F, giving 2
        // successes, 1 failure and 1 discard. The F at id 10 lies outside the run but raises total
        // successes to 3, and the G at id 15 counts nowhere.
        List<JsonNode> steps = Scripts.run(script("SYNC", """
                {"id": 10, "datastatus": "F"}, {"id": 11, "datastatus": "F"}, {"id": 12, "datastatus": "G"},
                {"id": 13, "datastatus": "D"}, {"id": 14, "datastatus": "F"}, {"id": 15, "datastatus": "G"}""",
                """
                {"click": "exporterrordatalink"}, {"hyperlink": "exporterrordatalink"}, {"close": true}"""));
        JsonNode open = steps.get(0).get("view");
        assertEquals("同步数据", open.get("caption").asText());
        assertEquals("3 1 2 1", String.join(" ", List.of("allsuccessnum", "failnum", "successnum", "discardnum")
                .stream().map(it -> open.get("labels").get(it).asText()).toList()));
        assertEquals("本次操作共有4条数据进行同步数据, 其中: ", open.at("/labels/alllabel").asText());
        assertFalse(open.has("visible"));
        JsonNode mid = steps.get(1).at("/views/mid");
        // Exporting hands the run's bounds and error status to the mid page's cache and asks it to
        // export; the hyperlink step asks the list to export by template.
        assertEquals("{\"endId\":\"14\",\"errorStatus\":\"G\",\"startId\":\"11\"}", mid.get("pageCache").toString());
        assertEquals("[\"exportlist\"]", mid.get("operations").toString());
        assertEquals("[\"exportbytpl\"]", steps.get(2).at("/views/list/operations").toString());
        // Closing clears the mid page's cache.
        assertTrue(steps.get(3).at("/views/mid/pageCache").isMissingNode());
        assertTrue(steps.get(3).at("/view/closed").asBoolean());
    }

    @Test
    void hidesTheDiscardPanelAndTheExportLinkWhenNothingWasDiscardedOrFailed() throws Exception {
        // INITCHECK succeeds with B. Ids 11 and 12 give 2 successes and nothing failed or
        // discarded, the B at id 30 lifts the total to 3, and the F at id 31 counts nowhere.
        JsonNode open = Scripts.run(script("INITCHECK", """
                {"id": 11, "datastatus": "B"}, {"id": 12, "datastatus": "B"}, {"id": 30, "datastatus": "B"},
                {"id": 31, "datastatus": "F"}""", "")).get(0).get("view");
        assertEquals("初始化校验", open.get("caption").asText());
        assertEquals("3 0 2 0", open.at("/labels/allsuccessnum").asText() + " " + open.at("/labels/failnum").asText()
                + " " + open.at("/labels/successnum").asText() + " " + open.at("/labels/discardnum").asText());
        // With zero failed and zero discarded, exporterrordatalink and failedflexpanelap1 are both
        // hidden.
        assertEquals("{\"exporterrordatalink\":false,\"failedflexpanelap1\":false}", open.get("visible").toString());
    }
}
