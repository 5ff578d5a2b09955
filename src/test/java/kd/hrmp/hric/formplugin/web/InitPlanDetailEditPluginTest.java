/*
 * Tests the plan detail page hric_initplandetail through runner scripts over three plans: plan 1
 * and its sub-plan 2 share struct S1, and plan 3 sits under S9. Each test opens one plan,
 * sometimes with a data rule, a lock or actions. It then checks the model, the visible panels, the
 * embedded forms, the service log entries, the messages and what the page sends to its parent.
 */
package kd.hrmp.hric.formplugin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hrmp.hric.Scripts;

class InitPlanDetailEditPluginTest {
    /**
     * The id is inserted raw, so a quoted id tests a text param. subPlanStatus sets plan 2's
     * planstatus, which decides whether S1 still has an unconfigured plan. The extra argument is
     * appended JSON such as datarule, locks or actions.
     */
    private static String script(String id, String subPlanStatus, String extra) {
        return """
                {"form": "hric_initplandetail", "params": {"id": %s}, "user": "ann", "parent": {"form": "bos_list", "pageId": "list"},
                 "data": {"bos_user": [{"id": 7, "name": "Ann"}],
                  "hric_initplan": [
                   {"id": 1, "number": "P1", "name": "Plan", "structnumber": "S1", "configmode": "A", "planstatus": "B", "planperson": 7},
                   {"id": 2, "number": "P1-1", "structnumber": "S1", "parent": 1, "configmode": "B", "planstatus": "%s"},
                   {"id": 3, "number": "P9", "structnumber": "S9", "planstatus": "B"}],
                  "hric_inittask": [{"id": 21, "plan": 1}, {"id": 22, "plan": 2}, {"id": 23, "plan": 3}],
                  "hric_initservicelog": [
                   {"plan": 1, "operationdate": "2026-01-02 10:00:00", "operationperson": 7, "operationtype": "A", "operationobj": "a", "operationobj_tag": "all of a"},
                   {"plan": 1, "operationdate": "2026-03-04 10:00:00", "operationperson": 7, "operationtype": "B", "operationobj": "b"},
                   {"plan": 2, "operationdate": "2026-03-05 10:00:00", "operationperson": 7, "operationtype": "C", "operationobj": "c"}]}
                 %s}""".formatted(id, subPlanStatus, extra);
    }

    @Test
    void aUserWhoseDataRuleExcludesThePlanIsTurnedAway() throws Exception {
        // A rule that admits only P9 excludes plan 1. The page shows a message, returns true,
        // closes without opening a form and asks the list parent to refresh.
        JsonNode step = Scripts.run(script("1", "C", ", \"datarule\": {\"hric_initplan\": [[\"number\", \"=\", \"P9\"]]}")).get(0);
        assertEquals("[\"message: 无当前菜单权限。\"]", step.at("/view/messages").toString());
        assertEquals("[true]", step.at("/view/returned").toString());
        assertTrue(step.at("/view/closed").asBoolean());
        assertFalse(step.at("/view").has("forms"));
        assertEquals("[\"refresh\"]", step.at("/views/list/operations").toString());
        // Under a hric_home parent the page still closes but sends no refresh.
        step = Scripts.run(script("1", "C", ", \"datarule\": {\"hric_initplan\": [[\"number\", \"=\", \"P9\"]]}")
                .replace("bos_list", "hric_home")).get(0);
        assertTrue(step.at("/view/closed").asBoolean());
        assertTrue(step.at("/views/list/operations").isMissingNode());
    }

    @Test
    void opensThePlanWithItsListsAndLogs() throws Exception {
        // The id comes as text and the rule admits S1, so plan 1 opens. A lock that bob holds on
        // refresh is reported as an error, yet the page still loads.
        JsonNode view = Scripts.run(script("\"1\"", "C", """
                , "datarule": {"hric_initplan": [["structnumber", "=", "S1"]]},
                 "locks": [{"entity": "hric_initplandetail", "id": 1, "operation": "refresh", "user": "bob"}]""")).get(0).get("view");
        // planperson reads back as the user id 7, not the name.
        assertEquals("P1 Plan 7 S1", String.join(" ", List.of("number", "name", "planperson", "structnumber").stream()
                .map(it -> view.at("/model/" + it).asText()).toList()));
        assertEquals("按子计划配置", view.at("/labels/confway").asText());
        assertEquals("{\"impliteminfopanel\":true,\"initfinishservicelogpanel\":true,\"subplaninfopanel\":true}", view.get("visible").toString());
        assertEquals("hric_innertreelist sublistinfo false", view.at("/forms/0/formId").asText() + " "
                + view.at("/forms/0/openStyle/targetKey").asText() + " " + view.at("/forms/0/customParams/mutex").asText());
        // Task 23 of plan 3 is left out while plan 2's task 22 is in, so the task list follows the
        // struct, not just the opened plan.
        assertEquals("[21,22]", view.at("/forms/1/customParams/hric_inittask").toString());
        // Only plan 1's logs appear, newest first. Dates are cut to the day, person 7 shows as
        // Ann, types A and B become 新增 and 修改, and operationobj_tag replaces the short text where
        // it is set.
        assertEquals("""
                [{"operationdate":"2026-03-04","operationperson":"Ann","operationtype":"修改","operationobj":"b"},\
                {"operationdate":"2026-01-02","operationperson":"Ann","operationtype":"新增","operationobj":"all of a"}]""",
                view.at("/entries/entryentity").toString());
        assertEquals("[\"error: 数据已被用户bob锁定，当前不能执行refresh操作。\"]", view.get("messages").toString());
    }

    @Test
    void aSubPlanOfTaskModeShowsNeitherSubPlansNorLogs() throws Exception {
        // Plan 2, with configmode B and a parent, hides the sub-plan and log panels and opens only
        // the task list.
        JsonNode view = Scripts.run(script("2", "C", "")).get(0).get("view");
        assertEquals("{\"impliteminfopanel\":true,\"initfinishservicelogpanel\":false,\"subplaninfopanel\":false}", view.get("visible").toString());
        assertEquals(1, view.get("forms").size());
        // Even from the sub-plan, the task list covers the whole of S1.
        assertEquals("[21,22]", view.at("/forms/0/customParams/hric_inittask").toString());
        // Empty although plan 2 has its own log row of type C.
        assertEquals("[]", view.at("/entries/entryentity").toString());
        assertFalse(view.has("messages"));
    }

    @Test
    void refreshShowsTheStoredChange() throws Exception {
        // Every println, one per printed step, stores plan 1 again renamed, so the refresh action
        // that follows the open reads the changed row.
        PrintStream changeAfterOpen = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String step) {
                // Changes a copy of the stored row, so the change reaches storage only through
                // insert.
                HashMap<String, Object> plan = new HashMap<>(HRBaseServiceHelper.DATA.get("hric_initplan").get(1L));
                plan.put("name", "Renamed");
                HRBaseServiceHelper.insert("hric_initplan", plan);
            }
        };
        List<JsonNode> steps = Scripts.run(script("1", "C", ", \"actions\": [{\"operation\": \"refresh\"}]"), changeAfterOpen);
        assertEquals("Plan", steps.get(0).at("/view/model/name").asText());
        assertEquals("Renamed", steps.get(1).at("/view/model/name").asText());
        // The updates counter rises by exactly one on refresh.
        assertEquals(steps.get(0).at("/view/updates").asInt() + 1, steps.get(1).at("/view/updates").asInt());
    }

    @Test
    void savesAsTemplateOnlyWhenEveryPlanOfTheStructIsConfigured() throws Exception {
        String actions = ", \"actions\": [{\"operation\": \"toplantemplate\"}]";
        // With plan 2 in status A, S1 has an unconfigured plan. Saving as a template is refused
        // with an error, and no third form opens.
        JsonNode refused = Scripts.run(script("1", "A", actions)).get(1).get("view");
        assertEquals("[\"error: 当前总计划还未配置完成还不能保存为模板\"]", refused.get("messages").toString());
        assertEquals(2, refused.get("forms").size());
        // With plan 2 configured, the third form is the modal hric_ptplbase_to, carrying struct
        // S1.
        JsonNode form = Scripts.run(script("1", "C", actions)).get(1).at("/view/forms/2");
        assertEquals("hric_ptplbase_to Modal S1", form.get("formId").asText() + " "
                + form.at("/openStyle/showType").asText() + " " + form.at("/customParams/structnumber").asText());
    }

    @Test
    void theIntegrationLinkOpensItsMenu() throws Exception {
        // Clicking deployintegration opens the menu form with a fixed menu id.
        JsonNode form = Scripts.run(script("1", "C", ", \"actions\": [{\"click\": \"deployintegration\"}]")).get(1).at("/view/forms/2");
        assertEquals("menu 1307812164626595840", form.get("formId").asText() + " " + form.at("/customParams/menuId").asText());
    }
}
