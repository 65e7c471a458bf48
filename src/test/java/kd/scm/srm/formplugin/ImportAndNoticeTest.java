/*
 * Drives the supplier import form and the notice dialog through FormView and checks entries,
 * messages and view states. Import tests build one-column workbooks with
 * SrmHostExample.uploadWorkbook and upload them to tbmain. Notice tests open srm_helpregquery with
 * a noticeId list and an optional type. Each test runs on a store cleared by HostTest.
 */
package kd.scm.srm.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.scm.srm.example.SrmHostExample;

/** The supplier import and the help / registration notice dialog. */
class ImportAndNoticeTest extends HostTest {
    private static void upload(FormView view, String... column) throws Exception {
        // Every upload in these tests reuses the same file path.
        view.upload("tbmain", SrmHostExample.uploadWorkbook("test/import.xlsx", column));
    }

    private static List<Object> importedSuppliers(FormView view) {
        // Collects the pk of each entry row's supplier in row order; a row without a supplier
        // would throw.
        return view.getModel().getEntryEntity("entryentity").stream().map(r -> r.getDynamicObject("supplier").getPkValue()).collect(Collectors.toList());
    }

    @Test
    void importFillsTheEntryWithFormalSuppliersOfTheOrg() throws Exception {
        DynamicObject east = rec("bos_org", "name", "East");
        DynamicObject west = rec("bos_org", "name", "West");
        // Acme is formal in East, Beta is formal with no org, Gamma is not formal, and Far is
        // formal but created by West; only Acme and Beta are expected in the entry.
        DynamicObject acme = rec("bd_supplier", "name", "Acme", "supplier_status", "C", "createorg", east);
        DynamicObject beta = rec("bd_supplier", "name", "Beta", "supplier_status", "C");
        rec("bd_supplier", "name", "Gamma", "supplier_status", "A", "createorg", east);
        rec("bd_supplier", "name", "Far", "supplier_status", "C", "createorg", west);
        FormView view = FormView.open("srm_importsup");
        view.getModel().setValue("org", east.getPkValue());
        view.doOperation("exporttpl");
        // The exported header carries the ${supplier} marker. shown is then cleared, so the import
        // message is the only entry checked below.
        assertEquals("supplier ${supplier}", ScoreFormTest.downloaded(view).get(0).get(0));
        view.shown.clear();
        upload(view, "供应商 ${supplier}", "Acme", "Gamma", "Beta", "Far");
        assertEquals(Arrays.asList(acme.getPkValue(), beta.getPkValue()), importedSuppliers(view));
        // The failed names are listed in row order in one message, Gamma and Far each on its own
        // line.
        assertEquals(Collections.singletonList("message: 部分引入失败 | 供应商名称为：Gamma名称错误，引入失败;\n供应商名称为：Far名称错误，引入失败;\n"), view.shown);
    }

    @Test
    void importWithNoGoodRowOrAWrongHeaderEmptiesTheEntry() throws Exception {
        rec("bd_supplier", "name", "Acme", "supplier_status", "C");
        FormView view = FormView.open("srm_importsup");
        upload(view, "${supplier}", "Acme");
        // Bytes that are not a workbook fail as a whole and leave the entry with the one Acme row
        // from the first upload.
        view.upload("tbmain", FileServiceFactory.getAttachmentFileService().upload("test/bad.xlsx", new ByteArrayInputStream("no workbook".getBytes())));
        assertEquals(1, view.getModel().getEntryRowCount("entryentity"), "an unreadable file keeps the rows");
        // shown is never cleared in this test. Index 0 is the unreadable file's message (the
        // successful first upload showed nothing), 1 is the Nobody upload and 2 is the wrong
        // header.
        assertEquals("message: 引入失败", view.shown.get(0));
        upload(view, "${supplier}", "Nobody");
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
        assertTrue(view.shown.get(1).startsWith("message: 引入失败 | 供应商名称为：Nobody"));
        // A header without ${supplier} is rejected as a template error, and the entry is emptied
        // even though Acme exists.
        upload(view, "supplier name", "Acme");
        assertEquals(0, view.getModel().getEntryRowCount("entryentity"));
        assertEquals("message: 部分引入失败 | 供应商引入模板错误，请确认未修改引入模板。", view.shown.get(2));
    }

    private static FormView openNotices(String ids, String type) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("srm_helpregquery");
        parameter.setCustomParam("noticeId", ids);
        parameter.setCustomParam("type", type);
        return FormView.open(parameter);
    }

    @Test
    void noticesFillTheTabsAndAgreeOpensRegistration() {
        DynamicObject older = rec("srm_srmhelp", "name", "Privacy", "content", "<p>data</p>", "necessaryreg", "0");
        DynamicObject needed = rec("srm_srmhelp", "name", "Register", "content", "<p>reg</p>", "necessaryreg", "1");
        rec("bos_attachment", "formid", "srm_srmhelp", "pkid", needed.getString("id"), "panel", "attachmentpanel", "name", "a.pdf", "url", "a");
        // older is passed first, yet the necessary notice fills the first html tab.
        FormView view = openNotices(older.getPkValue() + "," + needed.getPkValue(), null);
        assertEquals("<p>reg</p>", view.states.get("html:htmlap"), "the necessary notice comes first");
        assertEquals("<p>data</p>", view.states.get("html:htmlap1"));
        assertEquals(1, ((List<?>) view.states.get("attachments:attachmentpanel")).size());
        assertEquals(false, view.states.get("visible:tabpageap2"));
        view.getModel().setValue("agreerge", true);
        assertEquals(false, view.states.get("visible:bar_agree"), "both boxes must be ticked");
        view.getModel().setValue("agreerge1", true);
        assertEquals(true, view.states.get("visible:bar_agree"));
        view.itemClick("bar_agree", null);
        assertEquals("url: http://localhost:8080/kingdee/pur/srmmainpage/srmmainpage.html?userId=guest&accountId=local&opentype=1", view.shown.get(0));
        assertTrue(view.closed);
        // After agreeing, the view opens a registration url, closes, and turns off its data-change
        // check.
        assertEquals(false, view.states.get("checkDataChange"));
    }

    @Test
    void noticeFromTheOldSrmReturnsAgreeAndUnknownIdsShowAnError() {
        DynamicObject notice = rec("srm_srmhelp", "name", "Register", "content", "x");
        // Id 42 matches nothing and is dropped because another id is found. With type oldsrm,
        // agree returns "agree" instead of opening a page.
        FormView view = openNotices(notice.getPkValue() + ",42", "oldsrm");
        view.getModel().setValue("agreerge", true);
        assertEquals(true, view.states.get("visible:bar_agree"), "only the shown notice's box counts");
        view.itemClick("bar_agree", null);
        assertEquals("agree", view.returnedData);
        assertTrue(view.shown.isEmpty());
        // The not-found error appears only when no id matches at all.
        assertEquals(Collections.singletonList("error: 您要读取的数据在系统中不存在，可能已经被删除!"), openNotices("42", null).shown);
    }
}
