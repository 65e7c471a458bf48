/*
 * Runs named scenarios against the form plug-ins. Each job empties MemoryStore, seeds the records
 * its plug-ins query, then drives a FormView or OperationServiceHelper through field edits,
 * clicks, F7s, uploads and operations, and prints the outcome. main picks jobs from the arguments
 * or from JOBS. rec and all write and read the shared in-memory store, while show, rows and counts
 * turn view and record state into console lines. The workbook helpers round-trip Excel files
 * through the attachment file service and are reused by the tests.
 */
package kd.scm.srm.example;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.StringJoiner;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.impt.ExcelReader;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.srm.formplugin.DataSheetHandler;
import kd.scm.srm.formplugin.SrmScoreHelperImpExp;

/**
 * The example that plays the host platform's part for each job: it puts a few records into the
 * stand-in's store, opens the form (or runs the operation) with the project's plug-ins, fires the
 * user's input in the host's order and prints what came back. Run with job names, or none for all.
 */
public class SrmHostExample {
    /**
     * This order is the order main runs jobs when no arguments are given. A name listed here
     * without a case in the switch below gets the unknown-job line.
     */
    static final List<String> JOBS = Arrays.asList("scorehelper", "scoreend", "scorerpt", "scorequery", "importsup",
            "scoreexport", "helpreg", "admittance", "aptitudeexam", "samplenotify");

    public static void main(String[] args) throws Exception {
        // With no arguments every job in JOBS runs; otherwise only the given names run, in the
        // order given, and a name may repeat.
        for (String job : args.length == 0 ? JOBS : Arrays.asList(args)) {
            // Clearing first makes each job start from an empty store, so the records and counts
            // printed by one job do not depend on the jobs run before it.
            MemoryStore.clear();
            System.out.println("== " + job);
            switch (job) {
                case "scorehelper": scoreHelper(); break;
                case "scoreend": scoreEnd(); break;
                case "scorerpt": scoreReport(); break;
                case "scorequery": scoreQuery(); break;
                case "importsup": importSuppliers(); break;
                case "scoreexport": scoreExport(); break;
                case "helpreg": helpNotice(); break;
                case "admittance": admittancePanel(); break;
                case "aptitudeexam": aptitudeExam(); break;
                case "samplenotify": sampleNotify(); break;
                // An unknown name still gets its header line and an empty store, then the list of
                // valid names, and the loop goes on with the next argument.
                default: System.out.println("unknown job; jobs: " + JOBS);
            }
        }
    }

    /**
     * nameValues alternate field name and value, as every call in this file passes them. The
     * inserted record is returned so later records can refer to it or its pk.
     */
    static DynamicObject rec(String entity, Object... nameValues) {
        return MemoryStore.insert(entity, nameValues);
    }

    static void say(String text) {
        System.out.println("  " + text);
    }

    /** Prints what the view was asked to show since the last call. */
    static void show(FormView view) {
        // Each list holds what the view recorded since the last show; shown and forms print in the
        // order the entries were added.
        view.shown.forEach(s -> say("shown    " + s));
        view.forms.forEach(f -> say("opened   " + f));
        if (!view.states.isEmpty()) {
            say("states   " + view.states);
        }
        // returnedData and closed are printed but not reset here, so once set they appear again on
        // every later show of the same view.
        if (view.returnedData != null) {
            say("returned " + view.returnedData);
        }
        if (view.closed) {
            say("closed");
        }
        // Clearing after printing lets the next show print only what the following steps caused.
        // readDownload relies on this to find the newest download rather than an older one.
        view.shown.clear();
        view.forms.clear();
        view.states.clear();
    }

    static void rows(String title, Collection<DynamicObject> rows, String... fields) {
        say(title + " (" + rows.size() + ")");
        for (DynamicObject row : rows) {
            // Each row prints as an indented, comma-separated list of field=value pairs in the
            // order of the fields argument.
            StringJoiner line = new StringJoiner(", ", "    ", "");
            for (String field : fields) {
                Object v = row.get(field);
                // Dates are cut to the day so the output stays the same across runs. Any other
                // value, including null, goes through string concatenation, so a referenced record
                // prints as its own toString.
                line.add(field + "=" + (v instanceof Date ? DateUtil.date2str((Date) v, "yyyy-MM-dd") : v));
            }
            System.out.println(line);
        }
    }

    static List<DynamicObject> all(String entity) {
        // Reads the entity's records back from the store, so a job prints what an operation or
        // save actually wrote rather than what the view holds.
        return MemoryStore.select(entity, null, "id");
    }

    static void scoreHelper() {
        // Only opens the form and prints what its plug-ins showed while opening; no records are
        // seeded for this job.
        FormView view = FormView.open("srm_scorehelper");
        show(view);
    }

    /** Two groups: G1's reports are G and Z (flagged), G2's are Z only (not flagged). */
    static void scoreEnd() {
        // Both group plans start with cansumcalculate "0", so any other value printed at the end
        // was written by the confirm operation.
        DynamicObject g1 = rec("srm_groupevaplan", "billno", "G1", "cansumcalculate", "0");
        DynamicObject g2 = rec("srm_groupevaplan", "billno", "G2", "cansumcalculate", "0");
        DynamicObject p1 = rec("srm_evaplan", "billno", "P1", "bizstatus", "C", "groupevaplanno", g1.getPkValue());
        // P2 is a batch plan, so the run covers plans stored in both srm_evaplan and
        // srm_evaplan_batch; both start in status C.
        DynamicObject p2 = rec("srm_evaplan_batch", "billno", "P2", "bizstatus", "C", "groupevaplanno", g2.getPkValue());
        rec("srm_scorerpt", "taskbillid", p1.getPkValue(), "bizstatus", "G");
        rec("srm_scorerpt", "taskbillid", p1.getPkValue(), "bizstatus", "Z");
        rec("srm_scorerpt", "taskbillid", p2.getPkValue(), "bizstatus", "Z");
        List<Object> pks = new ArrayList<>();
        // Each plan has exactly one confirmation. Under SrmScoreEndOpService's rule, a plan's
        // cfmstatus becomes ended only if confirming that one confirmation ends it.
        pks.add(rec("srm_scoreconfirm", "billno", "C1", "taskbillid", p1.getPkValue(), "cfmstatus", "A").getPkValue());
        pks.add(rec("srm_scoreconfirm", "billno", "C2", "taskbillid", p2.getPkValue(), "cfmstatus", "A").getPkValue());
        // Both confirmations go through one operation call, so the operation handles plans of two
        // different groups together.
        OperationServiceHelper.executeOperate("confirm", "srm_scoreconfirm", pks.toArray(), OperateOption.create());
        // These four listings read the store: the confirmations' new cfmstatus, the cfmstatus
        // written back to each kind of plan, and each group's flag.
        rows("score confirmations", all("srm_scoreconfirm"), "billno", "cfmstatus");
        rows("plans", all("srm_evaplan"), "billno", "cfmstatus");
        rows("batch plans", all("srm_evaplan_batch"), "billno", "cfmstatus");
        rows("group plans", all("srm_groupevaplan"), "billno", "cansumcalculate");
    }

    /** Confirms R1 (its plan's last open report) and rejects R3; R2 of the same group was approved before. */
    static void scoreReport() {
        DynamicObject g1 = rec("srm_groupevaplan", "billno", "G1", "cansumcalculate", "0");
        // P1 and P2 share group G1, while P3 has group id 0L. Only R1's confirm can therefore
        // touch a group plan's flag, and R3's reject has no group behind it.
        DynamicObject p1 = rec("srm_evaplan", "billno", "P1", "bizstatus", "B", "groupevaplanno", g1.getPkValue());
        DynamicObject p2 = rec("srm_evaplan", "billno", "P2", "bizstatus", "C", "groupevaplanno", g1.getPkValue());
        DynamicObject p3 = rec("srm_evaplan", "billno", "P3", "bizstatus", "B", "groupevaplanno", 0L);
        Object r1 = rec("srm_scorerpt", "billno", "R1", "taskbillid", p1.getPkValue(), "bizstatus", "B").getPkValue();
        rec("srm_scorerpt", "billno", "R2", "taskbillid", p2.getPkValue(), "bizstatus", "G");
        Object r3 = rec("srm_scorerpt", "billno", "R3", "taskbillid", p3.getPkValue(), "bizstatus", "B").getPkValue();
        // Confirm and reject run as separate calls, confirm first; MemoryStore.OPERATIONS is
        // printed at the end.
        OperationServiceHelper.executeOperate("confirm", "srm_scorerpt", new Object[]{r1}, OperateOption.create());
        OperationServiceHelper.executeOperate("reject", "srm_scorerpt", new Object[]{r3}, OperateOption.create());
        rows("score reports", all("srm_scorerpt"), "billno", "bizstatus");
        rows("plans", all("srm_evaplan"), "billno", "bizstatus");
        rows("group plans", all("srm_groupevaplan"), "billno", "cansumcalculate");
        say("operations " + MemoryStore.OPERATIONS);
    }

    static void scoreQuery() {
        // Only Org East is linked to user 1 through perm_userorg, so the org F7 below shows
        // whether the user's orgs limit the list, with Org West unlinked.
        DynamicObject org1 = rec("bos_org", "name", "Org East");
        rec("bos_org", "name", "Org West");
        rec("perm_userorg", "user", 1L, "org", org1);
        DynamicObject sup1 = rec("srm_supplier", "name", "Acme");
        DynamicObject sup2 = rec("srm_supplier", "name", "Beta");
        DynamicObject mat = rec("bd_material", "name", "Bolt");
        rec("bd_materialgroupstandard", "number", "JBFLBZ", "app", "srm");
        FormView view = FormView.open("srm_scorequery");
        AbstractFormDataModel model = view.getModel();
        // The dates are read right after opening, so they are whatever defaults the form's
        // plug-ins set on a new query.
        say("default datefrom=" + DateUtil.date2str((Date) model.getValue("datefrom"), "yyyy-MM-dd")
                + " dateto=" + DateUtil.date2str((Date) model.getValue("dateto"), "yyyy-MM-dd"));
        view.f7("org", 0);
        view.f7("material", 0);
        // Swap trace with defaults F and T: datefrom becomes T and dateto becomes F, so the end
        // lies before the start for the first confirm.
        Date from = (Date) model.getValue("datefrom");
        model.setValue("datefrom", model.getValue("dateto"));
        model.setValue("dateto", from);
        say("confirm with the end before the start: " + view.doOperation("confirm"));
        // Restore trace: datefrom still holds T, so dateto becomes T and then datefrom gets F back
        // from the saved copy, returning to the defaults.
        model.setValue("dateto", model.getValue("datefrom"));
        model.setValue("datefrom", from);
        // Org, name and the supplier and material multi-select rows are filled before the second
        // confirm, so its result shows a confirm with every field given.
        model.setValue("org", org1.getPkValue());
        model.setValue("name", "Q4 review");
        // Each addNew adds one row to the multi-basedata collection, with fbasedataid holding the
        // chosen record: two suppliers and one material.
        model.getDataEntity().getDynamicObjectCollection("supplier").addNew().set("fbasedataid", sup1);
        model.getDataEntity().getDynamicObjectCollection("supplier").addNew().set("fbasedataid", sup2);
        model.getDataEntity().getDynamicObjectCollection("material").addNew().set("fbasedataid", mat);
        say("confirm: " + view.doOperation("confirm"));
        // Prints whatever the second confirm opened, showed or returned.
        show(view);
    }

    /** Puts a one-column workbook into the file service and gives its url. */
    public static String uploadWorkbook(String url, String... cells) throws Exception {
        // Try-with-resources closes the workbook and the buffer even when writing or uploading
        // fails.
        try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet();
            // Each cell goes to column 0 of row i, so cells[0] is the first row. The import
            // callers pass the header cell first and then one supplier name per row.
            for (int i = 0; i < cells.length; i++) {
                sheet.createRow(i).createCell(0).setCellValue(cells[i]);
            }
            workbook.write(out);
            // The bytes are copied out of the buffer and uploaded; the file service's returned url
            // is what callers hand to view.upload.
            return FileServiceFactory.getAttachmentFileService().upload(url, new ByteArrayInputStream(out.toByteArray()));
        }
    }

    /** Reads back the workbook the view was handed as a download. */
    public static DataSheetHandler readDownload(FormView view) throws Exception {
        // Takes the first shown entry prefixed "download: " and drops those 10 characters to get
        // the url. get() throws NoSuchElementException when no download was shown, and an older
        // download still in shown would be picked first, which is why callers run show before a
        // second export.
        String url = view.shown.stream().filter(s -> s.startsWith("download: ")).findFirst().get().substring(10);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileServiceFactory.getAttachmentFileService().download(url, out, "example");
        // The handler keeps every row the reader reports, keyed by row index in ascending order.
        DataSheetHandler handler = new DataSheetHandler();
        new ExcelReader().read(new ByteArrayInputStream(out.toByteArray()), handler);
        return handler;
    }

    /** Acme and Beta are formal suppliers of the org; Gamma is not formal and Nobody does not exist. */
    static void importSuppliers() throws Exception {
        // Beta has no createorg, so it covers a formal supplier that was not created by the chosen
        // org.
        DynamicObject org = rec("bos_org", "name", "Org East");
        rec("bd_supplier", "name", "Acme", "supplier_status", "C", "createorg", org);
        rec("bd_supplier", "name", "Beta", "supplier_status", "C");
        rec("bd_supplier", "name", "Gamma", "supplier_status", "A", "createorg", org);
        FormView view = FormView.open("srm_importsup");
        // The org is set before the template export and the upload; the tests show that a formal
        // supplier of another org is refused.
        view.getModel().setValue("org", org.getPkValue());
        view.itemClick("exporttpl", "exporttpl");
        // The exported template is read back from the file service and its rows are printed before
        // show clears the download.
        say("template rows " + readDownload(view).getRows());
        show(view);
        // The first cell is the header row with the ${supplier} marker. The four names after it
        // are one formal supplier, one unknown name, one formal supplier without an org and one
        // non-formal supplier, in that order.
        String url = uploadWorkbook("upload/suppliers.xlsx", "供应商 ${supplier}", "Acme", "Nobody", "Beta", "Gamma");
        view.upload("tbmain", url);
        rows("entry", view.getModel().getEntryEntity("entryentity"), "seq", "supplier");
        show(view);
    }

    static void scoreExport() throws Exception {
        // One index, one index type and one supplier are all that the score rows below refer to.
        DynamicObject type = rec("srm_indextype", "name", "Quality");
        DynamicObject index = rec("srm_evaindex", "name", "Delivery rate", "score", new java.math.BigDecimal("5"), "isdeduct", false,
                "property", "1", "scoretype", "1", "indextype", type);
        DynamicObject sup = rec("srm_supplier", "name", "Acme");
        FormView view = FormView.open("srm_scorehelper");
        // The first export runs on an empty score entry. show then clears its output, so
        // readDownload later finds only the second download.
        SrmScoreHelperImpExp.export(view.getModel(), view, view.getPageCache());
        show(view);
        TableValueSetter vs = new TableValueSetter();
        String[] names = {"Q1 review", "Q2 review", "Q3 review"};
        for (int i = 0; i < names.length; i++) {
            // value_a takes i*4, so the three rows score 0, 4 and 8. Each row also gets its own
            // detail id, a bill number T-000, T-001 or T-002, and a name.
            vs.set("value_a", new java.math.BigDecimal(i * 4), i);
            vs.set("detailid_a", "D" + i, i);
            vs.set("index_a", index.getPkValue(), i);
            vs.set("billno_a", "T-00" + i, i);
            vs.set("supplier_a", sup.getPkValue(), i);
            vs.set("name_a", names[i], i);
        }
        // All three rows go in through one batch create, keyed by the row index passed as set's
        // third argument. Rows 0 and 2 (Q1 and Q3) are then selected before the second export.
        view.getModel().batchCreateNewEntryRow("score_entry", vs);
        ((EntryGrid) view.getControl("score_entry")).setSelectRows(0, 2);
        SrmScoreHelperImpExp.export(view.getModel(), view, view.getPageCache());
        // Prints every sheet row of the downloaded workbook with its row index, in ascending
        // order.
        readDownload(view).getRows().forEach((i, row) -> say("sheet row " + i + " " + row));
        show(view);
    }

    static FormView openNotices(String ids) {
        // The ids go in as one custom parameter string, comma-separated as the calls below build
        // it.
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("srm_helpregquery");
        parameter.setCustomParam("noticeId", ids);
        return FormView.open(parameter);
    }

    static void helpNotice() {
        // n1 needs registration (necessaryreg "1") and n2 does not; both get the current time as
        // modifytime.
        DynamicObject n1 = rec("srm_srmhelp", "name", "Registration notice", "content", "<p>Register first</p>", "necessaryreg", "1",
                "modifytime", new Date());
        DynamicObject n2 = rec("srm_srmhelp", "name", "Privacy notice", "content", "<p>Your data</p>", "necessaryreg", "0",
                "modifytime", new Date());
        // The attachment is tied to n1 alone, through n1's id as a string in pkid and through the
        // panel name.
        rec("bos_attachment", "formid", "srm_srmhelp", "pkid", n1.getString("id"), "panel", "attachmentpanel", "name", "rules.pdf",
                "url", "att/rules.pdf");
        say("-- unknown notice id");
        // An id matching no notice shows what the form reports when nothing is found.
        show(openNotices("999"));
        say("-- two notices");
        // n2 is passed before n1, so the run shows the order the form gives the tabs. The trailing
        // comma leaves an empty last id.
        FormView view = openNotices(n2.getPkValue() + "," + n1.getPkValue() + ",");
        show(view);
        // The boxes are ticked one at a time with show in between, so the printed states give
        // bar_agree's visibility after one box and after both.
        view.getModel().setValue("agreerge", true);
        show(view);
        view.getModel().setValue("agreerge1", true);
        show(view);
        // Clicking agree prints what opens, returns or closes once both notices are accepted.
        view.itemClick("bar_agree", null);
        show(view);
    }

    static void admittancePanel() {
        // Only Org East belongs to user 1, so the West registration and APT-3 lie outside the
        // user's orgs; the panel's counts and rows show whether they are left out.
        DynamicObject east = rec("bos_org", "name", "Org East");
        DynamicObject west = rec("bos_org", "name", "Org West");
        rec("perm_userorg", "user", 1L, "org", east);
        DynamicObject acme = rec("srm_supplier", "name", "Acme", "linkman", "Ann", "phone", "555-1");
        DynamicObject beta = rec("srm_supplier", "name", "Beta", "linkman", "Bob", "phone", "555-2");
        DynamicObject group = rec("bd_materialgroup", "name", "Steel");
        rec("srm_supplierreg", "name", "Delta Ltd", "auditstatus", "B", "org", east, "linkman", "Dan");
        rec("srm_supplierreg", "name", "Far Ltd", "auditstatus", "B", "org", west);
        // APT-1 is in status B and has sample exam SA-1 (status A) linked to it. APT-2 is in
        // status C with examresult "0", scene exam SC-1 and one category row, Steel.
        DynamicObject a1 = rec("srm_aptitudeexam", "billno", "APT-1", "auditstatus", "B", "org", east, "supplier", acme, "billdate", new Date());
        DynamicObject a2 = rec("srm_aptitudeexam", "billno", "APT-2", "auditstatus", "C", "examresult", "0", "org", east, "supplier", beta,
                "hasscene", true);
        a2.getDynamicObjectCollection("entryentity").addNew().set("category", group);
        rec("srm_aptitudeexam", "billno", "APT-3", "auditstatus", "B", "org", west, "supplier", beta);
        rec("srm_sceneexam", "billno", "SC-1", "auditstatus", "C", "aptitudeno", a2, "billdate", new Date(), "org", east);
        rec("srm_sampleexam", "billno", "SA-1", "auditstatus", "A", "aptitudeno", a1, "billdate", new Date(), "org", east, "supplier", acme);
        // One RFI in status C, not yet confirmed, for Acme in Org East, which gives
        // pendingsubmitrfinumpanel a record to open.
        rec("srm_issuerfi", "billstatus", "C", "haveconfirm", "N", "suppliername", "Acme", "org", east);
        FormView view = FormView.open("srm_admitancepanel");
        String[] fields = {"supplier", "srcbillno", "regstatus", "aptitudeexamstatus", "sceneexamstatus", "sampleexamstatus",
            "materialexamstatus", "supapprovestatus", "category"};
        rows("rows", view.getModel().getEntryEntity("entryentity"), fields);
        say("counts " + counts(view));
        // states is cleared so the search's state changes are not mixed with those from opening
        // the form.
        view.states.clear();
        view.search("searchap", "Beta");
        rows("rows for Beta", view.getModel().getEntryEntity("entryentity"), fields);
        view.states.clear();
        // The current row is set to 0 before the clicks, so the panel and link clicks below act on
        // the first row of the Beta search.
        view.getModel().setEntryCurrentRowIndex("entryentity", 0);
        view.click("scenepanel");
        view.click("supregpanel");
        view.hyperLinkClick("entryentity", "supplier", 0);
        view.click("pendingsubmitrfinumpanel");
        show(view);
        // An empty search clears the supplier text before the sample-exam panel narrows the rows.
        view.search("searchap", "");
        view.click("samplenumpanel");
        rows("rows of sample exams", view.getModel().getEntryEntity("entryentity"), fields);
        say("-- new access-node flow");
        // The rest of the job runs with parameter newaccessflow set to "1". APT-2 gets one access
        // node with nodestatus "1" and is saved, so the refresh reads it from the store.
        rec("srm_parameter", "number", "newaccessflow", "value", "1");
        DynamicObject visit = rec("bos_entityobject", "id", "srm_visitexam", "name", "Visit");
        DynamicObject node = rec("srm_accessnode", "name", "Supplier visit", "status", "1", "bizobject", visit);
        a2.getDynamicObjectCollection("entry_node").addNew().set("accessnode", node);
        a2.getDynamicObjectCollection("entry_node").get(0).set("nodestatus", "1");
        MemoryStore.save(a2);
        view.getModel().setValue("supregnum", -1);
        view.click("refresh");
        rows("rows", view.getModel().getEntryEntity("entryentity"), "supplier", "srcbillno", "nodestatus1", "nodeentitykey1");
        // The label text and the deleted flag of the second node column are read straight from
        // states, which show last cleared before the empty search.
        say("label " + view.states.get("text:nodelabelap1") + ", column 2 deleted " + view.states.get("deleted:nodeflexpanel2"));
        // shown is printed without being cleared, since nothing runs on this view afterwards.
        view.shown.forEach(s -> say("shown    " + s));
    }

    static String counts(FormView view) {
        StringJoiner counts = new StringJoiner(", ");
        // The seven count fields are read from the model in this fixed order.
        for (String f : new String[]{"pendingsubmitrfinum", "supregnum", "aptitudeexamnum", "scenenum", "samplenum", "matexamnum", "approvenum"}) {
            counts.add(f + "=" + view.getModel().getValue(f));
        }
        return counts.toString();
    }

    static void aptitudeExam() {
        // Purchase-org mode is on and category mode is off. The new bill's ispurorg and
        // iscategory, printed below, show how these parameters reach the form.
        rec("srm_parameter", "number", "ispurorg", "value", "1");
        rec("srm_parameter", "number", "iscategory", "value", "0");
        DynamicObject org = rec("bos_org", "name", "Org East");
        // An enabled config for Org East at level 2 makes SrmCategoryConfigService.isCategory true
        // for that org and getCategoryLeve return "2", which matches the level of both groups.
        rec("srm_categoryconfig", "org", org, "enable", "1", "level", "2");
        rec("srm_blackenterprise", "name", "Shady Co", "auditstatus", "C");
        DynamicObject steel = rec("bd_materialgroup", "name", "Steel", "level", 2);
        DynamicObject paint = rec("bd_materialgroup", "name", "Paint", "level", 2);
        DynamicObject standard = rec("bd_materialgroupstandard", "number", "JBFLBZ", "app", "srm");
        DynamicObject bolt = rec("bd_material", "name", "Bolt");
        // Under standard JBFLBZ, Bolt belongs to Paint, so a material row for Bolt maps to Paint
        // rather than Steel.
        rec("bd_materialgroupdetail", "standard", standard, "material", bolt, "group", paint);
        DynamicObject apply = rec("srm_certificationapply", "billno", "CA-1", "number", "CA-1");
        // The certification apply holds one category row (type B, Steel) and one material row
        // (type A, Bolt). The category rows printed after the supplier is chosen show what of
        // these reaches the bill.
        apply.getDynamicObjectCollection("categoryentity").addNew().set("category", steel);
        apply.getDynamicObjectCollection("categoryentity").get(0).set("categorytype", "B");
        DynamicObject row = apply.getDynamicObjectCollection("categoryentity").addNew();
        row.set("categorytype", "A");
        row.set("material", bolt);
        MemoryStore.save(apply);
        DynamicObject bank = rec("bd_bebank", "name", "City Bank");
        DynamicObject cny = rec("bd_currency", "name", "CNY");
        DynamicObject supplier = rec("srm_supplier", "name", "Acme", "number", "SUP-1", "auditstatus", "C", "certifiapply", apply,
                "group", rec("bd_suppliergroup", "name", "Metal"));
        // Two bank rows on the supplier, both at City Bank in CNY, give the bill's bank entry
        // something to show once the supplier is chosen.
        for (String account : new String[]{"6222-01", "6222-02"}) {
            DynamicObject b = supplier.getDynamicObjectCollection("entry_bank").addNew();
            b.set("account", account);
            b.set("bank", bank);
            b.set("acccurr", cny);
        }
        // Acme is already approved in Steel for Org East; the category rows' status fields are
        // printed to show this.
        rec("srm_categorylib", "supplier", supplier, "org", org, "category", steel, "auditstatus", "C");
        DynamicObject factor = rec("srm_evafactorconfig", "name", "Quality system");
        // An enabled, approved aptitude standard for Org East has one factor and target rows for
        // Steel and Paint; the assessment rows printed later come from this data.
        DynamicObject config = rec("pbd_aptitudestdconfig", "createorg", org, "enable", "1", "status", "C", "evafactorconfig", factor,
                "assesscontent", "ISO 9001");
        for (DynamicObject g : new DynamicObject[]{steel, paint}) {
            DynamicObject c = config.getDynamicObjectCollection("entryentity").addNew();
            c.set("category", g);
            c.set("target", "certified");
        }
        MemoryStore.save(config);
        DynamicObject visit = rec("bos_entityobject", "id", "srm_sceneexam", "name", "Scene exam");
        DynamicObject node = rec("srm_accessnode", "name", "Scene exam", "status", "1", "bizobject", visit, "seq", 1);
        // The business type has change flow and scene exam on and sample exam off, with one
        // scene-exam access node; choosing it as entertype prints its flags.
        DynamicObject type = rec("srm_biztype", "name", "Standard", "ischgflow", true, "isscene", true, "issample", false);
        type.getDynamicObjectCollection("entryentity").addNew().set("accessnode", node);
        MemoryStore.save(type);

        // The double-brace block is an anonymous BillShowParameter subclass whose initializer sets
        // the form id, so the view opens as a new bill.
        FormView view = FormView.open(new BillShowParameter() {{ setFormId("srm_aptitudeexam"); }});
        AbstractFormDataModel model = view.getModel();
        say("new bill ispurorg=" + model.getValue("ispurorg") + " iscategory=" + model.getValue("iscategory"));
        // Supplier info is requested before a supplier is chosen, and again after save at the end,
        // so the two outputs can be compared.
        view.itemClick("bar_supinfo", null);
        show(view);
        // The org goes in before the supplier, so the supplier change runs with the org already
        // set.
        model.setValue("org", org.getPkValue());
        model.setValue("supplier", supplier.getPkValue());
        say("type=" + model.getValue("type") + " certifiapply=" + model.getValue("certifiapply") + " bizpartner=" + model.getValue("bizpartner"));
        rows("bank rows", model.getEntryEntity("entry_bank"), "seq", "account", "bank", "acccurr");
        rows("category rows", model.getEntryEntity("entryentity"), "category", "material", "categorytype", "orgstatus", "categorystatus", "isenter");
        // Clearing and then resetting row 0's category and row 1's material fires each field's
        // change twice, with null first.
        model.setValue("category", null, 0);
        model.setValue("category", steel.getPkValue(), 0);
        model.setValue("material", null, 1);
        model.setValue("material", bolt.getPkValue(), 1);
        rows("assessment rows", model.getEntryEntity("entryentity1"), "evafactorconfig", "examcategory", "target");
        model.setValue("entertype", type.getPkValue());
        say("entertype flags ischgflow=" + model.getValue("ischgflow") + " isscene=" + model.getValue("isscene"));
        // Each F7 opens on row 0 with the values now set, and show prints what each lookup
        // produced.
        for (String f7 : new String[]{"supplier", "group", "category", "entertype", "material"}) {
            view.f7(f7, 0);
        }
        show(view);
        // Save runs through the toolbar; the assessment rows and the stored bill count then show
        // what it kept.
        view.itemClick("bar_save", "save");
        rows("assessment rows after save", model.getEntryEntity("entryentity1"), "evafactorconfig", "examcategory", "target");
        say("stored " + all("srm_aptitudeexam").size() + " bill(s), operations " + MemoryStore.OPERATIONS);
        view.itemClick("bar_supinfo", null);
        show(view);
    }

    static void sampleNotify() {
        DynamicObject org = rec("bos_org", "name", "Org East");
        DynamicObject supplier = rec("srm_supplier", "name", "Acme");
        DynamicObject steel = rec("bd_materialgroup", "name", "Steel");
        DynamicObject paint = rec("bd_materialgroup", "name", "Paint");
        DynamicObject pcs = rec("bd_measureunits", "name", "pcs");
        DynamicObject box = rec("bd_measureunits", "name", "box");
        // Both materials have pcs as base unit, and only Bolt has box as an extra unit, so the
        // unit F7 on Bolt's row has two units to offer.
        DynamicObject bolt = rec("bd_material", "name", "Bolt", "baseunit", pcs);
        DynamicObject nut = rec("bd_material", "name", "Nut", "baseunit", pcs);
        rec("bd_multimeasureunit", "material", bolt, "measureunit", box);
        // Bolt is in Steel and Nut is in Paint, the two categories of the approved exam APT-1,
        // which has issample set.
        rec("bd_materialgroupdetail", "material", bolt, "group", steel);
        rec("bd_materialgroupdetail", "material", nut, "group", paint);
        DynamicObject exam = rec("srm_aptitudeexam", "billno", "APT-1", "auditstatus", "C", "supplier", supplier, "org", org,
                "issample", true, "billdate", new Date());
        exam.getDynamicObjectCollection("entryentity").addNew().set("category", steel);
        exam.getDynamicObjectCollection("entryentity").addNew().set("category", paint);
        MemoryStore.save(exam);
        FormView view = FormView.open(new BillShowParameter() {{ setFormId("srm_samplenotify"); }});
        AbstractFormDataModel model = view.getModel();
        // The supplier F7 runs before the org and supplier are set.
        view.f7("supplier", 0);
        show(view);
        model.setValue("org", org.getPkValue());
        model.setValue("supplier", supplier.getPkValue());
        // aptitudeno is printed right after the org and supplier are set, showing which exam the
        // form picked for them.
        say("aptitudeno=" + model.getValue("aptitudeno"));
        // Setting rows 0 and 1 assumes the entry already has at least two rows at this point.
        model.setValue("material", bolt.getPkValue(), 0);
        model.setValue("material", nut.getPkValue(), 1);
        rows("rows", model.getEntryEntity("entryentity"), "seq", "category", "material");
        model.setEntryCurrentRowIndex("entryentity", 0);
        view.f7("unit", 0);
        view.f7("category", 0);
        view.f7("material", 1);
        // Row 1 gets Steel and row 0 gets Paint, crossing Bolt's group (Steel) and Nut's group
        // (Paint). The printout shows what a category change does to a material from another
        // group.
        model.setValue("category", steel.getPkValue(), 1);
        model.setValue("category", paint.getPkValue(), 0);
        rows("rows after the categories changed", model.getEntryEntity("entryentity"), "seq", "category", "material");
        view.f7("unit", 0);
        // Row 0 gets a send date two days back, and row 1 gets one three days ahead.
        model.setValue("senddate", DateUtil.getDateByOffsetDay(new Date(), -2), 0);
        model.setValue("senddate", DateUtil.getDateByOffsetDay(new Date(), 3), 1);
        rows("send dates", model.getEntryEntity("entryentity"), "seq", "senddate");
        show(view);
        // Save, audit and unaudit run in that order on the same bill. cfmstatus is read from the
        // store after audit and after unaudit, and get(0) assumes the save stored one notify.
        view.doOperation("save");
        view.doOperation("audit");
        say("stored cfmstatus after audit=" + all("srm_samplenotify").get(0).get("cfmstatus"));
        view.doOperation("unaudit");
        say("stored cfmstatus after unaudit=" + all("srm_samplenotify").get(0).get("cfmstatus"));
        // Opens the detail of APT-1 from aptitudeno, and show prints what opened.
        view.viewDetail("aptitudeno", exam.getPkValue());
        show(view);
    }
}
