/*
 * Tests the sample notice bill form in the HostTest harness, where records live in MemoryStore and
 * the form runs through a FormView and its data model. Before each test, data() stores an org, a
 * supplier, two material groups, two materials and two audited aptitude exams, then opens a new
 * bill and sets org and supplier. The tests then drive the model and view and check the results:
 * what the supplier fills in, how category and material affect each other, the send date check,
 * the stored confirm status, and the F7 pick filters.
 */
package kd.scm.srm.formplugin.edit;

import static kd.scm.srm.formplugin.edit.SrmAptitudeExamEditTest.column;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.MemoryStore;
import kd.scm.srm.formplugin.HostTest;
import kd.scm.common.util.DateUtil;

/** The sample notice bill. */
class SrmSampleNotifyEditTest extends HostTest {
    /**
     * Records made in data() and kept so the tests can pass their ids to setValue and compare them
     * with filter values.
     */
    private DynamicObject steel;
    private DynamicObject paint;
    private DynamicObject bolt;
    private DynamicObject nut;
    private DynamicObject exam;
    /**
     * A new srm_samplenotify bill is opened for each test, so no test sees another's changes.
     */
    private FormView view;
    private AbstractFormDataModel model;

    /** An audited exam of Acme in East asking for samples, with Steel and Paint; the bill is given org and supplier. */
    @BeforeEach
    void data() {
        DynamicObject org = rec("bos_org", "name", "East");
        DynamicObject acme = rec("srm_supplier", "name", "Acme");
        steel = rec("bd_materialgroup", "name", "Steel");
        paint = rec("bd_materialgroup", "name", "Paint");
        DynamicObject pcs = rec("bd_measureunits", "name", "pcs");
        bolt = rec("bd_material", "name", "Bolt", "baseunit", pcs);
        nut = rec("bd_material", "name", "Nut", "baseunit", pcs);
        // Bolt gets a second unit, box, besides its base unit pcs, which is why its unit filter in
        // f7Filters holds two ids.
        rec("bd_multimeasureunit", "material", bolt, "measureunit", rec("bd_measureunits", "name", "box"));
        // Bolt is in Steel and Nut is in Paint; categoryAndMaterialInterplay and the material
        // filter in f7Filters rely on these links.
        rec("bd_materialgroupdetail", "material", bolt, "group", steel);
        rec("bd_materialgroupdetail", "material", nut, "group", paint);
        // This exam is already flagged hassample, and
        // supplierSetsTheAptitudeNumberAndItsCategories expects the bill to take the other exam
        // (billno APT), not this one.
        rec("srm_aptitudeexam", "auditstatus", "C", "supplier", acme, "org", org, "issample", true, "hassample", true);
        exam = rec("srm_aptitudeexam", "billno", "APT", "auditstatus", "C", "supplier", acme, "org", org, "issample", true);
        // Steel comes before Paint, and tests compare lists in this row order.
        exam.getDynamicObjectCollection("entryentity").addNew().set("category", steel);
        exam.getDynamicObjectCollection("entryentity").addNew().set("category", paint);
        // Stores the exam again after its two category rows were added, so that lookups through
        // MemoryStore see the rows.
        MemoryStore.save(exam);
        view = newBill("srm_samplenotify");
        model = view.getModel();
        // The supplier pick is tried while org is still empty and must be cancelled, so org has to
        // be set before supplier.
        assertTrue(view.f7("supplier", 0).isCancel(), "the org comes first");
        model.setValue("org", org.getPkValue());
        // Setting the supplier fills aptitudeno and the category rows that the tests start from.
        model.setValue("supplier", acme.getPkValue());
        // Drops messages shown during setup, so each test sees only its own.
        view.shown.clear();
    }

    @Test
    void supplierSetsTheAptitudeNumberAndItsCategories() {
        assertEquals(exam.getPkValue(), model.getDataEntity().getDynamicObject("aptitudeno").getPkValue());
        assertEquals(Arrays.asList("Steel", "Paint"), column(model, "entryentity", "category"));
        // Clearing the supplier must clear the aptitude number and delete every entry row.
        model.setValue("supplier", null);
        assertNull(model.getValue("aptitudeno"));
        assertEquals(0, model.getEntryRowCount("entryentity"));
    }

    @Test
    void categoryAndMaterialInterplay() {
        // Row 1 starts with category Paint from the supplier fill.
        model.setValue("category", null, 1);
        model.setValue("material", nut.getPkValue(), 1);
        assertEquals("Paint", model.getValue("category", 1).toString(), "an empty category is filled from the material");
        assertEquals("Nut", model.getValue("material", 1).toString(), "filling the category keeps the material");
        // Bolt belongs to Steel, yet the category set earlier stays Paint.
        model.setValue("material", bolt.getPkValue(), 1);
        assertEquals("Paint", model.getValue("category", 1).toString(), "a category is kept");
        model.setValue("category", steel.getPkValue(), 1);
        assertNull(model.getValue("material", 1), "a category change after a kept category clears the material");
    }

    @Test
    void sendDateBeforeTodayIsCleared() {
        // Row 0 gets yesterday and row 1 gets tomorrow; only row 0 is cleared, and the single
        // message shows that row 1 raised none.
        model.setValue("senddate", DateUtil.getDateByOffsetDay(new Date(), -1), 0);
        model.setValue("senddate", DateUtil.getDateByOffsetDay(new Date(), 1), 1);
        assertNull(model.getValue("senddate", 0));
        assertEquals(Arrays.asList("message: 要求送样时间必须大于当前时间"), view.shown);
        assertTrue(model.getValue("senddate", 1) != null);
    }

    @Test
    void auditAndUnauditSetTheStoredConfirmStatus() {
        // Saves first so the bill has a stored record and primary key before audit.
        view.doOperation("save");
        view.doOperation("audit");
        Object pk = model.getDataEntity().getPkValue();
        // Reads from the store, not the model, so the test checks the value that audit wrote.
        assertEquals("A", MemoryStore.find("srm_samplenotify", pk).get("cfmstatus"));
        view.doOperation("unaudit");
        assertNull(MemoryStore.find("srm_samplenotify", pk).get("cfmstatus"));
        view.viewDetail("aptitudeno", exam.getPkValue());
        assertEquals("srm_aptitudeexam", view.forms.get(view.forms.size() - 1).getFormId());
    }

    @Test
    void f7Filters() {
        // Row 0 has no material yet, so the unit pick must be cancelled with a tip.
        model.setEntryCurrentRowIndex("entryentity", 0);
        assertTrue(view.f7("unit", 0).isCancel());
        assertEquals("tip: 请先选择物料信息。", view.shown.get(view.shown.size() - 1));
        model.setValue("material", bolt.getPkValue(), 0);
        // The two units are pcs and box.
        assertEquals(2, ((java.util.List<?>) filter(view.f7("unit", 0).getFormShowParameter()).getValue()).size());
        assertEquals(Arrays.asList(steel.getPkValue(), paint.getPkValue()), filter(view.f7("category", 0).getFormShowParameter()).getValue());
        // Row 1's category is Paint, so only Nut can be picked.
        assertEquals(Arrays.asList(nut.getPkValue()), filter(view.f7("material", 1).getFormShowParameter()).getValue());
        // Once the exam's category rows are removed and it is saved, the category pick has nothing
        // to offer.
        exam.getDynamicObjectCollection("entryentity").clear();
        MemoryStore.save(exam);
        assertTrue(view.f7("category", 0).isCancel(), "an aptitude exam without categories gives nothing to pick");
        assertTrue(view.f7("aptitudeno", 0).getFormShowParameter() instanceof ListShowParameter);
    }

    /**
     * Casts to ListShowParameter, so a pick that opens any other kind of form fails with
     * ClassCastException.
     */
    private static kd.bos.orm.query.QFilter filter(kd.bos.form.FormShowParameter list) {
        return ((ListShowParameter) list).getListFilterParameter().getFilter();
    }
}
