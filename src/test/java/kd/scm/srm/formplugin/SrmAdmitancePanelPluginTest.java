/*
 * Drives the supplier admittance panel. The panel lists pending supplier registrations and
 * aptitude exams of the orgs user 1 may access, keeps seven count fields, filters the list when a
 * panel is clicked and opens bills or lists from panels and cells. orgs() runs before each test,
 * giving user 1 rights on East and creating supplier Acme. exam() builds East exams for Acme with
 * examresult "0" plus optional overrides. Tests read entry columns through column and the counts
 * as one comma-joined string through counts, and they check view.forms, where opened show
 * parameters pile up in click order.
 */
package kd.scm.srm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.MemoryStore;

/** The supplier admittance panel. */
class SrmAdmitancePanelPluginTest extends HostTest {
    /**
     * Rebuilt before every test by orgs().
     */
    private DynamicObject east;
    private DynamicObject acme;

    @BeforeEach
    void orgs() {
        east = rec("bos_org", "name", "East");
        rec("perm_userorg", "user", 1L, "org", east);
        acme = rec("srm_supplier", "name", "Acme");
    }

    /**
     * more holds field name and value pairs applied in order, so a pair such as "examresult", "1"
     * replaces the default; an odd length would fail at more[i + 1].
     */
    private DynamicObject exam(String status, Object... more) {
        DynamicObject exam = rec("srm_aptitudeexam", "auditstatus", status, "org", east, "supplier", acme, "examresult", "0");
        for (int i = 0; i < more.length; i += 2) {
            exam.set((String) more[i], more[i + 1]);
        }
        return exam;
    }

    /**
     * One field of every entryentity row, read with getString, in row order.
     */
    private static List<String> column(FormView view, String field) {
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }

    /**
     * Counts in this fixed order: pending RFI, registrations, aptitude exams, scene, sample,
     * material exam, approval.
     */
    private static String counts(FormView view) {
        return Arrays.stream(new String[]{"pendingsubmitrfinum", "supregnum", "aptitudeexamnum", "scenenum", "samplenum", "matexamnum", "approvenum"})
                .map(f -> String.valueOf(view.getModel().getValue(f))).collect(Collectors.joining(","));
    }

    @Test
    void panelListsRegistrationsAndExamsOfTheUsersOrgsWithCounts() {
        DynamicObject west = rec("bos_org", "name", "West");
        rec("srm_supplierreg", "name", "Delta", "auditstatus", "B", "org", east);
        rec("srm_supplierreg", "name", "Far", "auditstatus", "B", "org", west);
        // Only East records are listed. Registration Delta (B) comes first, then exams E1 (A) and
        // E3 (D); E2 (C with examresult "1") and West's registration and exam do not appear.
        exam("A", "billno", "E1");
        exam("C", "billno", "E2", "examresult", "1");
        exam("D", "billno", "E3");
        rec("srm_aptitudeexam", "billno", "W1", "auditstatus", "B", "org", west, "supplier", acme);
        rec("srm_sceneexam", "auditstatus", "B", "org", east);
        rec("srm_issuerfi", "billstatus", "C", "haveconfirm", "N", "org", east);
        FormView view = FormView.open("srm_admitancepanel");
        assertEquals(Arrays.asList("Delta", "Acme", "Acme"), column(view, "supplier"));
        // A registration row has no source bill number, hence the null.
        assertEquals(Arrays.asList(null, "E1", "E3"), column(view, "srcbillno"));
        assertEquals(Arrays.asList("2", "1", "1"), column(view, "regstatus"));
        // Status codes per row: the registration row gets regstatus "2" and aptitudeexamstatus
        // "3"; the A exam gets "1" and "2"; the D exam gets "1" and "4".
        assertEquals(Arrays.asList("3", "2", "4"), column(view, "aptitudeexamstatus"));
        // One each for the unconfirmed RFI (C, haveconfirm N), the registration, the aptitude
        // exams and the scene exam; nothing for the later steps.
        assertEquals("1,1,1,1,0,0,0", counts(view));
        // Rights on all orgs take effect on refresh, so West's registration and exam raise the
        // second and third counts to 2 and a success message is shown.
        rec("perm_userorg", "user", 1L, "allorg", "1");
        view.click("refresh");
        assertEquals("1,2,2,1,0,0,0", counts(view));
        assertEquals("success: 刷新成功。", view.shown.get(0));
    }

    @Test
    void userWithoutOrgRightsSeesNothing() {
        // Clearing the store also removes the permission row from orgs(), so user 1 has no org at
        // all.
        MemoryStore.clear();
        rec("srm_supplierreg", "name", "Delta", "auditstatus", "B");
        FormView view = FormView.open("srm_admitancepanel");
        // Even a registration with no org is not listed, and every count stays 0.
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
        assertEquals("0,0,0,0,0,0,0", counts(view));
    }

    @Test
    void oldFlowStepStatuses() {
        // No newaccessflow parameter exists here, so the old flow reads each step from its own
        // bill linked by aptitudeno.
        DynamicObject exam = exam("C", "hasscene", true);
        rec("srm_sceneexam", "aptitudeno", exam, "auditstatus", "C");
        rec("srm_sampleexam", "aptitudeno", exam, "auditstatus", "A", "billdate", new Date(0));
        rec("srm_supapprove", "aptitudeno", exam, "auditstatus", "D");
        FormView view = FormView.open("srm_admitancepanel");
        // Scene bill C shows "1", sample bill A shows "2", no material exam bill shows "3", and
        // approval bill D shows "4".
        assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(column(view, "sceneexamstatus").get(0), column(view, "sampleexamstatus").get(0),
                column(view, "materialexamstatus").get(0), column(view, "supapprovestatus").get(0)));
        // The sample date is the sample bill's billdate formatted yyyy-MM-dd.
        assertEquals("1970-01-01", column(view, "sampleexamdate").get(0));
        // An enabled category config for East plus a second sample bill at C; after refresh the
        // sample status is "1".
        rec("srm_categoryconfig", "org", east, "enable", "1", "level", "1");
        rec("srm_sampleexam", "aptitudeno", exam, "auditstatus", "C");
        view.click("refresh");
        assertEquals("1", column(view, "sampleexamstatus").get(0), "with category config and no category rows the step bill decides");
    }

    @Test
    void newFlowNodeStatusesAndColumns() {
        // newaccessflow set to "1" switches the panel to node statuses taken from each exam's
        // entry_node rows.
        rec("srm_parameter", "number", "newaccessflow", "value", "1");
        DynamicObject visit = rec("bos_entityobject", "id", "srm_visit", "name", "Visit");
        DynamicObject scene = rec("bos_entityobject", "id", "srm_sceneexam", "name", "Scene");
        DynamicObject visitNode = rec("srm_accessnode", "name", "Visit", "status", "1", "bizobject", visit);
        DynamicObject sceneNode = rec("srm_accessnode", "name", "Scene", "status", "1", "bizobject", scene);
        DynamicObject exam = exam("C");
        DynamicObject row = exam.getDynamicObjectCollection("entry_node").addNew();
        row.set("accessnode", visitNode);
        row.set("nodestatus", "1");
        row = exam.getDynamicObjectCollection("entry_node").addNew();
        row.set("accessnode", sceneNode);
        row.set("nodestatus", "0");
        // Rows added to entry_node after the exam was created are saved explicitly.
        MemoryStore.save(exam);
        // A second exam at B with no node rows, listed as row 1.
        exam("B");
        FormView view = FormView.open("srm_admitancepanel");
        view.getModel().setEntryCurrentRowIndex("entryentity", 1);
        view.click("samplepanel");
        // Clicking samplepanel on row 1 opens nothing, since that exam has no node statuses.
        assertEquals(0, view.forms.size(), "an exam with no node statuses has no sample bill to open");
        // The node label takes the first node's name, and nodeflexpanel2 ends up deleted.
        assertEquals("Visit", view.states.get("text:nodelabelap1"));
        assertEquals(true, view.states.get("deleted:nodeflexpanel2"));
        // On row 0 the Visit node status "1" and its entity key fill the first node columns; the
        // Scene node at "0" shows as sceneexamstatus "2".
        assertEquals(Arrays.asList("1", "srm_visit", "2"), Arrays.asList(column(view, "nodestatus1").get(0), column(view, "nodeentitykey1").get(0),
                column(view, "sceneexamstatus").get(0)));
    }

    @Test
    void panelsAndCellsOpenBillsAndLists() {
        rec("srm_supplierreg", "name", "Delta", "auditstatus", "B", "org", east);
        DynamicObject open = exam("B", "billno", "E1");
        DynamicObject done = exam("C", "billno", "E2");
        rec("srm_sampleexam", "aptitudeno", done, "auditstatus", "C");
        rec("srm_sampleexam", "aptitudeno", done, "auditstatus", "C");
        FormView view = FormView.open("srm_admitancepanel");
        // This panel narrows the list to E1, the exam at B; supregnumpanel then leaves only the
        // registration.
        view.click("aptitudenumpanel");
        assertEquals(Arrays.asList("E1"), column(view, "srcbillno"));
        view.click("supregnumpanel");
        assertEquals(Arrays.asList("Delta"), column(view, "supplier"));
        // Searching Acme leaves both exams, E1 as row 0 and E2 as row 1; the cell clicks below
        // rely on these indexes.
        view.search("searchap", "Acme");
        assertEquals(Arrays.asList("E1", "E2"), column(view, "srcbillno"));
        view.click("pendingsubmitrfinumpanel");
        view.getModel().setEntryCurrentRowIndex("entryentity", 0);
        view.click("admittypepanel");
        view.getModel().setEntryCurrentRowIndex("entryentity", 1);
        view.click("admittypepanel");
        view.click("samplepanel");
        view.hyperLinkClick("entryentity", "supplier", 1);
        view.click("supregpanel");
        // forms[0] is the list opened by pendingsubmitrfinumpanel, which carries the current
        // search text.
        assertEquals("Acme", ((ListShowParameter) view.forms.get(0)).getCustomParam("searchText"));
        BillShowParameter edit = (BillShowParameter) view.forms.get(1);
        // admittypepanel opens the open exam E1 in EDIT and the finished exam E2 in VIEW.
        assertEquals(Arrays.asList(OperationStatus.EDIT, open.getPkValue()), Arrays.asList(edit.getStatus(), edit.getPkId()));
        BillShowParameter show = (BillShowParameter) view.forms.get(2);
        assertEquals(Arrays.asList(OperationStatus.VIEW, done.getPkValue()), Arrays.asList(show.getStatus(), show.getPkId()));
        assertEquals("srm_sampleexam", view.forms.get(3).getFormId());
        // samplepanel on E2 opens the sample exam list filtered on its two sample bills.
        assertEquals(2, ((List<?>) ((ListShowParameter) view.forms.get(3)).getListFilterParameter().getFilter().getValue()).size());
        // The supplier link on row 1 passes E2's bill number.
        assertEquals("E2", view.forms.get(4).getCustomParam("billno"));
        BillShowParameter reg = (BillShowParameter) view.forms.get(5);
        // supregpanel opens srm_supplierreg in VIEW with Acme's pk as the pk id.
        assertEquals(Arrays.asList("srm_supplierreg", OperationStatus.VIEW, acme.getPkValue()), Arrays.asList(reg.getFormId(), reg.getStatus(), reg.getPkId()));
    }
}
