/*
 * Exercises two forms: the score query dialog, whose confirm hands back a filter map and closes
 * the view, and the score helper export, which writes the selected grid rows into a download. Each
 * test creates records with rec, opens a FormView, sets model values or runs an operation, then
 * inspects what the view captured: returnedData, closed, shown messages, F7 show parameters or
 * downloaded rows. Dates are compared as yyyy-MM-dd strings only, so the result does not depend on
 * the time of day the test runs.
 */
package kd.scm.srm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.list.ListShowParameter;
import kd.scm.common.util.DateUtil;
import kd.scm.srm.example.SrmHostExample;

/** The score query dialog and the score export. */
class ScoreFormTest extends HostTest {
    /**
     * Returns the download's cells keyed by row index, then column index; in the export test row 0
     * carries the header text and data starts at row 1.
     */
    static Map<Integer, Map<Integer, String>> downloaded(FormView view) throws Exception {
        return SrmHostExample.readDownload(view).getRows();
    }

    @Test
    void scoreQueryReturnsTheFilterMap() {
        DynamicObject org = rec("bos_org", "name", "East");
        DynamicObject supplier = rec("srm_supplier", "name", "Acme");
        DynamicObject material = rec("bd_material", "name", "Bolt");
        FormView view = FormView.open("srm_scorequery");
        AbstractFormDataModel model = view.getModel();
        // The dialog opens with dateto on today and datefrom three months before it, so both
        // defaults are checked against dateto rather than a second clock read.
        Date dateTo = (Date) model.getValue("dateto");
        assertEquals(DateUtil.date2str(new Date(), "yyyy-MM-dd"), DateUtil.date2str(dateTo, "yyyy-MM-dd"));
        assertEquals(DateUtil.date2str(DateUtil.addMonth(dateTo, -3), "yyyy-MM-dd"), DateUtil.date2str((Date) model.getValue("datefrom"), "yyyy-MM-dd"));
        model.setValue("org", org.getPkValue());
        model.setValue("name", "Q4");
        // Multi-select base data fields are collections, and each picked record sits in the
        // fbasedataid of its own row.
        model.getDataEntity().getDynamicObjectCollection("supplier").addNew().set("fbasedataid", supplier);
        model.getDataEntity().getDynamicObjectCollection("material").addNew().set("fbasedataid", material);
        assertTrue(view.doOperation("confirm"));
        Map<?, ?> returned = (Map<?, ?>) view.returnedData;
        assertEquals(org.getPkValue(), returned.get("org"));
        assertEquals("Q4", returned.get("name"));
        // The supplier comes back as String.valueOf its pk, while material stays a list of raw
        // pks, so each comparison must use the same type or equals fails.
        assertEquals(String.valueOf(supplier.getPkValue()), returned.get("supplier_id"));
        assertEquals(Arrays.asList(material.getPkValue()), returned.get("material"));
        // dateto is returned as DateUtil.getFormatEndDate gives it, not as the raw model value.
        assertEquals(DateUtil.getFormatEndDate(dateTo), returned.get("dateto"));
        assertTrue(view.closed);
    }

    @Test
    void scoreQueryDateChecksCancelTheConfirm() {
        // Swapping the two defaults makes datefrom later than dateto, which is the first check
        // confirm runs into.
        FormView view = FormView.open("srm_scorequery");
        AbstractFormDataModel model = view.getModel();
        Date from = (Date) model.getValue("datefrom");
        model.setValue("datefrom", model.getValue("dateto"));
        model.setValue("dateto", from);
        assertFalse(view.doOperation("confirm"));
        assertEquals("tip: 评估日期从 不能晚于 评估日期至。", view.shown.get(0));
        // With dateto empty the empty-field tip is raised instead; it lands at shown index 1
        // because the order tip is still at index 0.
        model.setValue("dateto", null);
        assertFalse(view.doOperation("confirm"));
        assertEquals("tip: 评估日期至 不能为空。", view.shown.get(1));
        // Neither failed confirm may hand back data or close the dialog.
        assertNull(view.returnedData);
        assertFalse(view.closed);
    }

    @Test
    void scoreQueryF7Filters() {
        DynamicObject east = rec("bos_org", "name", "East");
        DynamicObject west = rec("bos_org", "name", "West");
        // User 1 is given rights on East only, so the org F7 filter matches East and rejects West.
        rec("perm_userorg", "user", 1L, "org", east);
        FormView view = FormView.open("srm_scorequery");
        ListShowParameter orgs = (ListShowParameter) view.f7("org", 0).getFormShowParameter();
        assertTrue(orgs.getListFilterParameter().getFilter().match(east));
        assertFalse(orgs.getListFilterParameter().getFilter().match(west));
        // An allorg row lifts the restriction. The show parameter is fetched again because the
        // filter is read when the F7 is opened, not when the row is added.
        rec("perm_userorg", "user", 1L, "allorg", "1");
        orgs = (ListShowParameter) view.f7("org", 0).getFormShowParameter();
        assertTrue(orgs.getListFilterParameter().getFilter().match(west));
        // The material F7 carries this fixed groupStandard value as a custom param.
        assertEquals(730148448254487552L, view.f7("material", 0).getFormShowParameter().getCustomParam("groupStandard"));
    }

    @Test
    void scoreExportWritesTheSelectedRows() throws Exception {
        DynamicObject type = rec("srm_indextype", "name", "Quality");
        DynamicObject index = rec("srm_evaindex", "name", "Delivery", "score", new BigDecimal("5"), "isdeduct", true,
                "property", "2", "scoretype", "2", "indextype", type);
        FormView view = FormView.open("srm_scorehelper");
        TableValueSetter vs = new TableValueSetter();
        // Three rows with values 0, 1 and 2, all pointing at the same index, named review 0 to
        // review 2.
        for (int i = 0; i < 3; i++) {
            vs.set("value_a", new BigDecimal(i), i);
            vs.set("index_a", index.getPkValue(), i);
            vs.set("name_a", "review " + i, i);
        }
        view.getModel().batchCreateNewEntryRow("score_entry", vs);
        ((EntryGrid) view.getControl("score_entry")).setSelectRows(2, 0);
        SrmScoreHelperImpExp.export(view.getModel(), view, view.getPageCache());
        Map<Integer, Map<Integer, String>> rows = downloaded(view);
        assertEquals(3, rows.size());
        assertEquals("评委打分", rows.get(0).get(1));
        // Grid row 2 exports seq "3", value "2.00" with two decimals, its name, the index name,
        // the index score "5.00", the isdeduct label, the property text, scoretype "2" as stored,
        // and the index type name; the untouched columns in between are not checked.
        assertEquals(Arrays.asList("3", "2.00", "review 2", "Delivery", "5.00", "是", "定性指标", "2", "Quality"),
                Arrays.asList(rows.get(1).get(0), rows.get(1).get(1), rows.get(1).get(7), rows.get(1).get(8), rows.get(1).get(9),
                        rows.get(1).get(10), rows.get(1).get(11), rows.get(1).get(12), rows.get(1).get(13)));
        // Grid row 0 has value 0, which is exported as an empty cell rather than "0.00".
        assertEquals("", rows.get(2).get(1), "a zero score is left blank");
    }

    @Test
    void scoreExportWithoutSelectionOnlyAsks() {
        FormView view = FormView.open("srm_scorehelper");
        // With no selected rows the export shows only the prompt message, and no other message is
        // added.
        SrmScoreHelperImpExp.export(view.getModel(), view, view.getPageCache());
        assertEquals(Arrays.asList("message: 请选择至少一条数据进行导出"), view.shown);
    }
}
