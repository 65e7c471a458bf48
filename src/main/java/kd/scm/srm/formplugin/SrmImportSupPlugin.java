/*
 * Fills the entryentity grid of a supplier import form from an uploaded Excel sheet and exports a
 * matching blank template. exportTpl writes a workbook whose headers carry the entry's field keys.
 * upload downloads the file a user picks on either toolbar, parses it into row maps and hands them
 * to importData. importData reads each column's field key from the header row and resolves
 * supplier names to ids of formal suppliers visible to the form's organisation. It then replaces
 * the grid's rows with the rows that resolved and reports rejected names in a message.
 */
package kd.scm.srm.formplugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.impt.ExcelReader;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.scm.common.constant.BillAssistConstant;
import kd.scm.common.util.RegExpUtil;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.common.util.excel.ExcelUtil;

/**
 * 供应商引入 动态表单
 */
public class SrmImportSupPlugin extends AbstractBillPlugIn implements UploadListener {
    private static Log log = LogFactory.getLog(SrmImportSupPlugin.class);
    /**
     * Operation key of the template export button, dispatched in afterDoOperation.
     */
    private static final String EXPORTTPL_OP = "exporttpl";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both the main and the advanced-container toolbars can carry upload buttons, so each
        // registers this plugin for upload events.
        Toolbar toolBar = this.getControl("tbmain");
        toolBar.addUploadListener(this);
        Toolbar advToolBar = this.getControl("advcontoolbarap");
        advToolBar.addUploadListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        final String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            // 导出模板
            case EXPORTTPL_OP:
                exportTpl();
                break;
            default:
                break;
        }
    }

    @Override
    public void upload(UploadEvent evt) {
        UploadListener.super.upload(evt);
        // 获取文件服务地址
        final String url = (String) evt.getUrls()[0];
        // 获取文件服务的实现
        FileService fileService = FileServiceFactory.getAttachmentFileService();
        // 创建输出流
        OutputStream outStream = new ByteArrayOutputStream();
        // Only the first uploaded file is imported, and it is downloaded fully into memory before
        // parsing.
        fileService.download(url, outStream, "httpclient");
        ByteArrayInputStream input = new ByteArrayInputStream(((ByteArrayOutputStream)outStream).toByteArray());
        ExcelReader reader = new ExcelReader();
        DataSheetHandler handler = new DataSheetHandler();
        // A parse error is logged and reported, and the grid keeps its rows: importData, which
        // clears the grid first, runs only on a file that was read to the end.
        try {
            reader.read(input, handler);
        } catch (Exception e) {
            log.error(e);
            getView().showMessage(ResManager.loadKDString("引入失败", "SrmImportSupPlugin_3", "scm-srm-formplugin", new Object[0]));
            return;
        }
        importData(handler);
    }

    /**
     * 导入供应商
     * @param handler
     */
    private void importData(DataSheetHandler handler) {
        // Rows are keyed by sheet row index; row 0 is the header, and each row maps column index
        // to cell text, with column 0 holding the supplier name.
        Map<Integer, Map<Integer, String>> rows = handler.getRows();
        Map<String, Object> supName_idMap = new HashMap<>(16);
        // Sized so that one name per row fits under HashSet's default 0.75 load factor without
        // rehashing.
        Set<String> supNameSet = new HashSet<>((int)(rows.size()/0.75));
        Map<Integer, String> row = null;
        Iterator<Map.Entry<Integer, Map<Integer, String>>> iterator = rows.entrySet().iterator();
        Map.Entry<Integer, Map<Integer, String>> next = null;
        while (iterator.hasNext()) {
            next = iterator.next();
            row = next.getValue();
            // The header row and empty rows contribute no names.
            if (next.getKey() == 0 || row == null) {
                continue;
            }
            supNameSet.add(row.get(0));
        }
        QFilter supFilter = new QFilter("name", "in", supNameSet);
        // Only suppliers in the formal status are matched; when the form has an org_id, the
        // base-data visibility filter for that organisation also applies.
        supFilter.and("supplier_status", "=", BillAssistConstant.SUPPLIER_STATUS_FORMAL);
        Long orgID = (Long)this.getModel().getValue("org_id");
        QFilter[] qFilters = null;
        if (orgID != null) {
            QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("bd_supplier", orgID);
            qFilters = new QFilter[]{supFilter, qFilter};
        } else {
            qFilters = new QFilter[]{supFilter};
        }
        DynamicObjectCollection supCols = QueryServiceHelper.query("bd_supplier", "id,name", qFilters);
        for (DynamicObject supCol : supCols) {
            // If two matched suppliers share a name, the one returned last wins.
            supName_idMap.put(supCol.getString("name"), supCol.get("id"));
        }
        StringBuilder tipSb = new StringBuilder();
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        TableValueSetter ts = new TableValueSetter();
        int rowIndex = 0;
        // Captures the text between an unescaped "${" and the next unescaped "}", e.g. a header
        // cell "Supplier name ${supplier}" yields supplier; this binds each column to an entry
        // field key.
        String reg = "(?<=(?<!\\\\)\\$\\{)(.*?)(?=(?<!\\\\)\\})";
        if (rows.size() > 0) {
            Map<Integer, String> indexKeyMap = new HashMap<>();
            String columnKey = null;
            row = rows.get(0);
            // Blank header cells get no key, so data in those columns later ends the row through
            // the missing-key branch.
            for (int j = 0; row != null && j < row.size(); j++) {
                if (row.get(j) == null) {
                    continue;
                }
                columnKey = RegExpUtil.findString(reg, rows.get(0).get(j), 1);
                indexKeyMap.put(j, columnKey);
            }
            iterator = rows.entrySet().iterator();
            while (iterator.hasNext()) {
                next = iterator.next();
                row = next.getValue();
                if (next.getKey() == 0) {
                    continue;
                }
                boolean isSuccess = true;
                for (int j = 0; row != null && j < row.size(); j++) {
                    columnKey = indexKeyMap.get(j);
                    // A column without a key stops reading the row at that column. The template
                    // warning is added only for the first data row. The columns set before it
                    // still count as a successful row.
                    if (columnKey == null || columnKey.length() == 0) {
                        if (next.getKey() == 1) {
                            tipSb.append(ResManager.loadKDString("供应商引入模板错误，请确认未修改引入模板。", "SrmImportSupPlugin_6", "scm-srm-formplugin", new Object[0]));
                        }
                        break;
                    }
                    String rowVal = row.get(j);
                    Object setVal = rowVal;
                    // The supplier column is stored as the matched supplier id, not the name; an
                    // unknown name rejects the row and adds it to the message.
                    if ("supplier".equals(columnKey)) {
                        Object supId = supName_idMap.get(rowVal);
                        if (null == supId) {
                            isSuccess = false;
                            tipSb.append(ResManager.loadKDString("供应商名称为：", "SrmImportSupPlugin_0", "scm-srm-formplugin", new Object[0])).append(rowVal).append(ResManager.loadKDString("名称错误，引入失败;", "SrmImportSupPlugin_7", "scm-srm-formplugin", new Object[0])).append('\n');
                            break;
                        }
                        setVal = supId;
                    }
                    ts.set(columnKey, setVal, rowIndex);
                }
                // A rejected row does not advance rowIndex, so the next row writes to the same
                // entry index, e.g. rows 1 and 3 valid with row 2 rejected give entries 0 and 1.
                if (isSuccess) {
                    rowIndex++;
                }
            }
        }
        // Existing entry rows are always removed first, so an import replaces rather than appends,
        // even when no row succeeds.
        model.deleteEntryData("entryentity");
        if (rowIndex > 0) {
            model.batchCreateNewEntryRow("entryentity", ts);
        }
        // The title tells partial success from total failure; with no messages, nothing is shown.
        if (tipSb.length() > 0) {
            if (rowIndex > 0) {
                getView().showMessage(ResManager.loadKDString("部分引入失败", "SrmImportSupPlugin_2", "scm-srm-formplugin", new Object[0]),
                        tipSb.toString(), MessageTypes.Default);
            } else {
                getView().showMessage(ResManager.loadKDString("引入失败", "SrmImportSupPlugin_3", "scm-srm-formplugin", new Object[0]),
                        tipSb.toString(), MessageTypes.Default);
            }
        }
    }

    /**
     * 导出模板
     */
    protected void exportTpl() {
        IFormView view = getView();
        try {
            ExcelDataEntity excelDataEntity = new ExcelDataEntity();
            excelDataEntity.createSheet();
            excelDataEntity.setFileName(ResManager.loadKDString("供应商引入模板.xlsx"
                , "SrmImportSupPlugin_8", "scm-srm-formplugin", new Object[0]));
            // The template is built from this form's entity and its entryentity with each column
            // key added to the header, the key importData later extracts from row 0.
            excelDataEntity.setEntityKey(getModel().getDataEntityType().getName());
            excelDataEntity.setEntryKey("entryentity");
            excelDataEntity.setAddColumnKeyToHeader(true);
            ExcelUtil.setExcelHeader(excelDataEntity, getModel());
            ExcelUtil.exportExcel(view, excelDataEntity);
        } catch (IOException e) {
            // Only an IOException from building or sending the workbook is reported to the user.
            getView().showMessage(ResManager.loadKDString("导出失败。", "SrmImportSupPlugin_5", "scm-srm-formplugin", new Object[0]));
        }
    }
}
