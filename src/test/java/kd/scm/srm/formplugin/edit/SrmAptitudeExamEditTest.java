/*
 * Drives the aptitude exam bill. Picking a supplier fills bank rows, type, certification apply and
 * category rows with their library statuses. Changing material or category adds assessment rows
 * from the aptitude standard config, and save prunes those rows. Under the new access flow, the
 * enter type builds node rows. F7 filters and links depend on the org and supplier being set.
 * data() builds a shared fixture for every test. It has org East, category groups Steel (level 2)
 * and Paint (level 3), material Bolt, an enabled config of East covering both groups, and supplier
 * Acme with its certification apply.
 */
package kd.scm.srm.formplugin.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.MemoryStore;
import kd.scm.srm.formplugin.HostTest;

/** The aptitude exam bill. */
class SrmAptitudeExamEditTest extends HostTest {
    private DynamicObject org;
    private DynamicObject steel;
    private DynamicObject paint;
    private DynamicObject bolt;
    private DynamicObject supplier;

    static List<String> column(AbstractFormDataModel model, String entry, String field) {
        // Values are turned into strings with toString and nulls stay null; base data appears here
        // by name, e.g. "Steel".
        return model.getEntryEntity(entry).stream().map(r -> r.get(field) == null ? null : r.get(field).toString()).collect(Collectors.toList());
    }

    /** A supplier with two bank rows whose certification apply names Steel (by category) and Bolt (by material). */
    @BeforeEach
    void data() {
        org = rec("bos_org", "name", "East");
        steel = rec("bd_materialgroup", "name", "Steel", "level", 2);
        paint = rec("bd_materialgroup", "name", "Paint", "level", 3);
        bolt = rec("bd_material", "name", "Bolt");
        // Bolt is tied to Paint through a detail row under standard JBFLBZ, which is how choosing
        // Bolt later yields category Paint.
        rec("bd_materialgroupdetail", "standard", rec("bd_materialgroupstandard", "number", "JBFLBZ"), "material", bolt, "group", paint);
        DynamicObject apply = rec("srm_certificationapply", "billno", "CA", "number", "CA");
        DynamicObject row = apply.getDynamicObjectCollection("categoryentity").addNew();
        row.set("category", steel);
        row.set("categorytype", "B");
        row = apply.getDynamicObjectCollection("categoryentity").addNew();
        row.set("material", bolt);
        row.set("categorytype", "A");
        // Rows added to a collection after the record was created are saved explicitly.
        MemoryStore.save(apply);
        supplier = rec("srm_supplier", "name", "Acme", "number", "S1", "auditstatus", "C", "certifiapply", apply,
                "group", rec("bd_suppliergroup", "name", "Metal"));
        DynamicObject bank = rec("bd_bebank", "name", "City");
        for (String account : new String[]{"A-1", "A-2"}) {
            DynamicObject b = supplier.getDynamicObjectCollection("entry_bank").addNew();
            b.set("account", account);
            b.set("bank", bank);
            // Bank and currency both point at the same bank record; only the account is checked
            // later.
            b.set("acccurr", bank);
        }
        // An enabled config at status C for org East with factor ISO. Its entry lists Steel and
        // Paint, and assessment rows are only added for categories it covers.
        DynamicObject config = rec("pbd_aptitudestdconfig", "createorg", org, "enable", "1", "status", "C",
                "evafactorconfig", rec("srm_evafactorconfig", "name", "ISO"), "assesscontent", "ISO 9001");
        for (DynamicObject group : new DynamicObject[]{steel, paint}) {
            config.getDynamicObjectCollection("entryentity").addNew().set("category", group);
        }
        MemoryStore.save(config);
    }

    private FormView billOfSupplier() {
        FormView view = newBill("srm_aptitudeexam");
        // The org is set before the supplier, matching the F7 rule that the org comes first.
        view.getModel().setValue("org", org.getPkValue());
        view.getModel().setValue("supplier", supplier.getPkValue());
        return view;
    }

    @Test
    void supplierFillsBankTypeAndCategoryRowsWithTheirStatuses() {
        rec("srm_parameter", "number", "ispurorg", "value", "1");
        rec("srm_categorylib", "supplier", supplier, "org", org, "auditstatus", "C");
        rec("srm_categorylib", "supplier", supplier, "org", org, "category", steel, "auditstatus", "C");
        rec("srm_categorylib", "supplier", supplier, "org", org, "material", bolt, "auditstatus", "3");
        FormView view = billOfSupplier();
        AbstractFormDataModel model = view.getModel();
        // The ispurorg parameter value "1" shows on the bill as true.
        assertEquals(true, model.getValue("ispurorg"));
        assertEquals(Arrays.asList("A-1", "A-2"), column(model, "entry_bank", "account"));
        // Bank rows are copied in order and numbered from 1.
        assertEquals(Arrays.asList("1", "2"), column(model, "entry_bank", "seq"));
        assertEquals("0", model.getValue("type"));
        assertEquals("CA", model.getValue("certifiapply").toString());
        assertEquals(false, view.states.get("enable:group"));
        // One category row per apply row: Steel by category, and the Bolt row with no category.
        assertEquals(Arrays.asList("Steel", null), column(model, "entryentity", "category"));
        // Both rows take their org status from the library record with neither category nor
        // material.
        assertEquals(Arrays.asList("C", "C"), column(model, "entryentity", "orgstatus"));
        assertEquals(Arrays.asList("C", "3"), column(model, "entryentity", "categorystatus"));
        // Steel's C status marks it as entered ("0"). Bolt's status "3" leaves it free to enter
        // again ("1").
        assertEquals(Arrays.asList("0", "1"), column(model, "entryentity", "isenter"), "an invalid material may enter again");
    }

    @Test
    void supplierWithoutApplyOrLibraryRecords() {
        DynamicObject plain = rec("srm_supplier", "name", "Plain", "number", "S2", "auditstatus", "A");
        FormView view = newBill("srm_aptitudeexam");
        view.getModel().setValue("supplier", plain.getPkValue());
        // An A supplier without an apply gives type "1", leaves the group editable and adds no
        // bank rows.
        assertEquals("1", view.getModel().getValue("type"));
        assertEquals(true, view.states.get("enable:group"));
        assertEquals(0, view.getModel().getEntryRowCount("entry_bank"));
        view = billOfSupplier();
        // With no library records, both rows read "1" for org status and for isenter.
        assertEquals(Arrays.asList("1", "1"), column(view.getModel(), "entryentity", "orgstatus"), "no record reads as ongoing");
        assertEquals(Arrays.asList("1", "1"), column(view.getModel(), "entryentity", "isenter"));
    }

    @Test
    void materialAndCategoryAddAssessmentRowsAndSavePrunesThem() {
        rec("srm_categorylib", "supplier", supplier, "org", org, "category", steel, "auditstatus", "C");
        FormView view = billOfSupplier();
        AbstractFormDataModel model = view.getModel();
        // Clearing first makes each set a real change, since row 1 already holds Bolt and row 0
        // already holds Steel from the apply.
        model.setValue("material", null, 1);
        model.setValue("material", bolt.getPkValue(), 1);
        // Bolt's group detail fills category Paint on row 1.
        assertEquals("Paint", model.getValue("category", 1).toString());
        model.setValue("category", null, 0);
        model.setValue("category", steel.getPkValue(), 0);
        model.setValue("category", null, 0);
        model.setValue("category", steel.getPkValue(), 0);
        // Each change appends an assessment row, so Steel set twice appears twice.
        assertEquals(Arrays.asList("Paint", "Steel", "Steel"), column(model, "entryentity1", "examcategory"));
        // A row with Paint but no factor, added by hand.
        model.getEntryEntity("entryentity1").addNew().set("examcategory", paint);
        view.itemClick("bar_save", "save");
        // Save keeps only the Paint row from Bolt. Steel goes because the library marks it
        // entered, the repeat goes with it, and the hand-added row goes for lacking a factor.
        assertEquals(Arrays.asList("Paint"), column(model, "entryentity1", "examcategory"), "entered categories, repeats and rows without a factor go");
        assertEquals(1, MemoryStore.select("srm_aptitudeexam", null, null).size());
    }

    @Test
    void enterTypeUnderTheNewFlowBuildsSortedNodeRows() {
        rec("srm_parameter", "number", "newaccessflow", "value", "1");
        DynamicObject own = rec("srm_accessnode", "name", "Exam", "seq", 1, "bizobject", rec("bos_entityobject", "id", "srm_aptitudeexam"));
        DynamicObject sample = rec("srm_accessnode", "name", "Sample", "seq", 3, "bizobject", rec("bos_entityobject", "id", "srm_sampleexam"));
        DynamicObject scene = rec("srm_accessnode", "name", "Scene", "seq", 2, "bizobject", rec("bos_entityobject", "id", "srm_sceneexam"));
        // The type lists Exam (seq 1, the bill's own entity), Sample (seq 3) and Scene (seq 2), in
        // that order.
        DynamicObject type = rec("srm_biztype", "name", "Std", "ischgflow", true, "isscene", true);
        for (DynamicObject node : new DynamicObject[]{own, sample, scene}) {
            type.getDynamicObjectCollection("entryentity").addNew().set("accessnode", node);
        }
        MemoryStore.save(type);
        FormView view = newBill("srm_aptitudeexam");
        // The new flow makes the access node panel visible as soon as the bill opens.
        assertEquals(true, view.states.get("visible:pl_accessnode"));
        AbstractFormDataModel model = view.getModel();
        model.setValue("entertype", type.getPkValue());
        // The node of the bill's own entity is left out, and the rest keep the type's entry order;
        // isscene is copied from the type.
        assertEquals(Arrays.asList("Sample", "Scene"), column(model, "entry_node", "accessnode"));
        assertEquals(true, model.getValue("isscene"));
        ListShowParameter list = (ListShowParameter) view.f7("accessnode", 0).getFormShowParameter();
        // The node F7 excludes nodes already present in entry_node.
        assertEquals("id not in [" + sample.getPkValue() + ", " + scene.getPkValue() + "]", list.getListFilterParameter().getQFilters().get(0).toString());
        view.doOperation("save");
        // Save sorts node rows by node seq, putting Scene (2) before Sample (3).
        assertEquals(Arrays.asList("Scene", "Sample"), column(model, "entry_node", "accessnode"));
        model.setValue("entertype", null);
        // Clearing the enter type removes every node row.
        assertEquals(0, model.getEntryRowCount("entry_node"));
    }

    @Test
    void f7FiltersAndLinks() {
        rec("srm_blackenterprise", "name", "Shady", "auditstatus", "C");
        // The blank-named blacklist record does not appear in the supplier filter; only Shady
        // does.
        rec("srm_blackenterprise", "name", " ", "auditstatus", "C");
        rec("srm_categoryconfig", "org", org, "enable", "1", "level", "2");
        FormView view = newBill("srm_aptitudeexam");
        view.itemClick("bar_supinfo", null);
        // Asking for supplier info without a supplier only shows a tip.
        assertEquals("tip: 请填写 供应商 后再进行查询。", view.shown.get(0));
        assertTrue(view.f7("supplier", 0).isCancel(), "the org comes first");
        view.getModel().setValue("org", org.getPkValue());
        assertEquals("[name not in [Shady]]", filters(view, "supplier"));
        // The category filter takes its level from the org's category config ("2").
        assertEquals("[level = 2]", filters(view, "category"));
        // The material filter admits only Steel's group id, not Paint's, although the config
        // covers both.
        assertEquals("[group.id in [" + steel.getPkValue() + "]]", filters(view, "material"));
        assertEquals("[enable = 1]", filters(view, "entertype"));
        view.getModel().setValue("supplier", supplier.getPkValue());
        // With the supplier set, this opens the supplier bill, which is the second-to-last form
        // checked below.
        view.itemClick("bar_supinfo", null);
        view.doOperation("save");
        // A scene bill linked to the saved exam through aptitudeno, at status C.
        DynamicObject sceneBill = rec("srm_sceneexam", "aptitudeno", view.getModel().getDataEntity(), "auditstatus", "C");
        DynamicObject node = rec("srm_accessnode", "name", "Scene", "bizobject", rec("bos_entityobject", "id", "srm_sceneexam"));
        view.getModel().getEntryEntity("entry_node").addNew().set("accessnode", node);
        view.getModel().setValue("nodestatus", "1", 0);
        // Clicking a node status opens the bill of that node's entity that links to this exam.
        view.hyperLinkClick("entry_node", "nodestatus", 0);
        assertEquals(supplier.getPkValue(), ((BillShowParameter) view.forms.get(view.forms.size() - 2)).getPkId());
        assertEquals(sceneBill.getPkValue(), ((BillShowParameter) view.forms.get(view.forms.size() - 1)).getPkId());
    }

    private static String filters(FormView view, String field) {
        // Joins the F7 list's QFilters into one string through List.toString, e.g. "[level = 2]".
        return ((ListShowParameter) view.f7(field, 0).getFormShowParameter()).getListFilterParameter().getQFilters().toString();
    }
}
