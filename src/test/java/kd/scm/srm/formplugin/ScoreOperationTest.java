/*
 * Runs score operations through OperationServiceHelper and reads the affected records back to
 * check their status fields. Ending scoring (confirm on srm_scoreconfirm) moves confirmation bills
 * to Z. When no confirmation of the plan is left at A, it also moves the plan's cfmstatus to Z and
 * may set the plan group's cansumcalculate to "1". Approving (confirm on srm_scorerpt) and
 * rejecting set the report's bizstatus and may move its plan and group. MemoryStore.OPERATIONS
 * records the operations run along the way, which is how the grade sync after approval is seen.
 */
package kd.scm.srm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** End scoring (srm_scoreconfirm "confirm"), approving and rejecting score reports, and the score helper form. */
class ScoreOperationTest extends HostTest {
    /**
     * Collects the pks of the given records in order and runs the named operation on them with
     * default options. Nothing is returned, so callers read the results back through stored.
     */
    private static void run(String op, String entity, DynamicObject... records) {
        Object[] pks = new Object[records.length];
        for (int i = 0; i < pks.length; i++) {
            pks[i] = records[i].getPkValue();
        }
        OperationServiceHelper.executeOperate(op, entity, pks, OperateOption.create());
    }

    /** Ends scoring of one plan of a fresh group whose reports have these statuses; tells whether the group got flagged. */
    private static boolean endFlagsGroup(String planEntity, String otherPlanStatus, String... reportStatuses) {
        // A fresh group per call keeps the four rule cases apart; it starts at "0", so a "1"
        // afterwards can only come from the operation.
        DynamicObject group = rec("srm_groupevaplan", "cansumcalculate", "0");
        DynamicObject plan = rec(planEntity, "bizstatus", "C", "groupevaplanno", group.getPkValue());
        // A sibling plan in the same group, whose status is the one the group rule weighs against
        // the plan being ended.
        rec(planEntity, "bizstatus", otherPlanStatus, "groupevaplanno", group.getPkValue());
        for (String status : reportStatuses) {
            // One report on the ended plan for each status passed, e.g. ("G", "Z") gives two
            // reports.
            rec("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", status);
        }
        // The only confirmation of the plan, so ending it leaves none open.
        run("confirm", "srm_scoreconfirm", rec("srm_scoreconfirm", "taskbillid", plan.getPkValue(), "cfmstatus", "A"));
        return "1".equals(stored(group).get("cansumcalculate"));
    }

    @Test
    void scoreHelperHidesTheLeftPanel() {
        FormView view = FormView.open("srm_scorehelper");
        // Opening the helper alone hides the left side of the split container.
        assertEquals(true, view.states.get("hidePanel:splitcontainerap.left"));
    }

    @Test
    void endScoringEndsTheBillsTheirPlanAndFlagsTheGroup() {
        DynamicObject group = rec("srm_groupevaplan", "cansumcalculate", "0");
        DynamicObject plan = rec("srm_evaplan", "bizstatus", "C", "groupevaplanno", group.getPkValue());
        rec("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "G");
        rec("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "Z");
        // Two confirmations of one plan ended in a single run; the plan can only be ended once
        // neither is still A.
        DynamicObject c1 = rec("srm_scoreconfirm", "taskbillid", plan.getPkValue(), "cfmstatus", "A");
        DynamicObject c2 = rec("srm_scoreconfirm", "taskbillid", plan.getPkValue(), "cfmstatus", "A");
        run("confirm", "srm_scoreconfirm", c1, c2);
        assertEquals("Z", stored(c1).get("cfmstatus"));
        assertEquals("Z", stored(c2).get("cfmstatus"));
        assertEquals("Z", stored(plan).get("cfmstatus"));
        // The group is flagged: its only plan is C, and its reports are one G and one Z.
        assertEquals("1", stored(group).get("cansumcalculate"));
    }

    @Test
    void endScoringGroupRule() {
        // Flagged even though the plans are srm_evaplan_batch records: the lookup falls back to
        // batch plans when no srm_evaplan is found.
        assertTrue(endFlagsGroup("srm_evaplan_batch", "C", "G", "Z"), "batch plans are found when no plan is");
        // Not flagged: all reports are Z, and at least one must be G.
        assertEquals(false, endFlagsGroup("srm_evaplan", "C", "Z", "Z"), "at least one report must be G");
        // Not flagged: the sibling plan is still B.
        assertEquals(false, endFlagsGroup("srm_evaplan", "B", "G"), "a plan still in B blocks");
        // Not flagged: an F report is neither G nor Z.
        assertEquals(false, endFlagsGroup("srm_evaplan", "C", "G", "F"), "a report outside G and Z blocks");
    }

    @Test
    void planWithAnOpenConfirmationIsNotEnded() {
        DynamicObject plan = rec("srm_evaplan", "bizstatus", "C", "cfmstatus", "A");
        DynamicObject done = rec("srm_scoreconfirm", "taskbillid", plan.getPkValue(), "cfmstatus", "A");
        // This second confirmation stays A, so the plan keeps cfmstatus A although the first one
        // is ended.
        rec("srm_scoreconfirm", "taskbillid", plan.getPkValue(), "cfmstatus", "A");
        run("confirm", "srm_scoreconfirm", done);
        assertEquals("A", stored(plan).get("cfmstatus"));
    }

    @Test
    void approveSetsTheReportPlanGradeAndGroup() {
        DynamicObject group = rec("srm_groupevaplan", "cansumcalculate", "0");
        DynamicObject plan = rec("srm_evaplan", "bizstatus", "B", "groupevaplanno", group.getPkValue());
        // The sibling plan is already C with a Z report, so it does not hold the group back.
        DynamicObject other = rec("srm_evaplan", "bizstatus", "C", "groupevaplanno", group.getPkValue());
        rec("srm_scorerpt", "taskbillid", other.getPkValue(), "bizstatus", "Z");
        DynamicObject report = rec("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "B");
        // Approving the plan's only report sets it to G and the plan to C. With every plan now C
        // and a G report present, the group is flagged.
        run("confirm", "srm_scorerpt", report);
        assertEquals("G", stored(report).get("bizstatus"));
        assertEquals("C", stored(plan).get("bizstatus"));
        assertEquals("1", stored(group).get("cansumcalculate"));
        // The first recorded operation is synsupgrade on the approved report with ishasright=true,
        // so the grade sync runs as part of the approval.
        assertTrue(MemoryStore.OPERATIONS.get(0).startsWith("synsupgrade srm_scorerpt [" + report.getPkValue() + "] {ishasright=true}"));
    }

    @Test
    void approveLeavesGroupAndPlanWhenSomethingIsOpen() {
        DynamicObject group = rec("srm_groupevaplan", "cansumcalculate", "0");
        DynamicObject plan = rec("srm_evaplan", "bizstatus", "B", "groupevaplanno", group.getPkValue());
        DynamicObject report = rec("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "B");
        // A second report still at B keeps the plan at B, and so leaves the group at "0".
        rec("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "B");
        run("confirm", "srm_scorerpt", report);
        assertEquals("B", stored(plan).get("bizstatus"));
        assertEquals("0", stored(group).get("cansumcalculate"));
    }

    @Test
    void rejectSetsUnapprovedWithoutGradeOrGroup() {
        DynamicObject group = rec("srm_groupevaplan", "cansumcalculate", "0");
        DynamicObject plan = rec("srm_evaplan", "bizstatus", "B", "groupevaplanno", group.getPkValue());
        DynamicObject report = rec("srm_scorerpt", "taskbillid", plan.getPkValue(), "bizstatus", "B");
        // Rejecting the plan's only report sets it to F and still moves the plan to C. The group
        // stays "0".
        run("reject", "srm_scorerpt", report);
        assertEquals("F", stored(report).get("bizstatus"));
        assertEquals("C", stored(plan).get("bizstatus"));
        assertEquals("0", stored(group).get("cansumcalculate"));
        // Only one operation is recorded, so rejecting triggers no grade sync.
        assertEquals(1, MemoryStore.OPERATIONS.size());
    }
}
