/*
 * Exports the rows a user has selected in the score_entry grid to an Excel workbook. export checks
 * the selection, then fills one ExcelDataEntity in a fixed order: sheet and file name, column
 * keys, header titles, one body row per selected grid row, and then styling. ExcelUtil then writes
 * the workbook out through the view. setColumn and setExcelHeader must stay aligned by position,
 * because each title labels the key at the same index and getRowDataByIndex walks that key list to
 * build every cell. An IOException during the build or the export ends in a failure message.
 */
package kd.scm.srm.formplugin;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryGrid;
import kd.scm.common.util.excel.ExcelDataEntity;
import kd.scm.common.util.excel.ExcelUtil;

public class SrmScoreHelperImpExp {

    /**
     * Key of the entry entity; it names both the grid control read for the selection and the entry
     * read row by row from the model.
     */
    private static final String SCORE_ENTRYENTITY = "score_entry";

    public static void export(IDataModel model, IFormView view, IPageCache cache){
        EntryGrid entryGrid = view.getControl(SCORE_ENTRYENTITY);
        // The selected indexes are passed straight to the model, so the export follows the order
        // of this array.
        int[] selectRows = entryGrid.getSelectRows();
        // With no selection the method returns after the prompt, so no empty workbook is produced.
        if(selectRows.length < 1){
            view.showMessage(ResManager.loadKDString("请选择至少一条数据进行导出","SrmScoreHelperImpExp_0","scm-srm-formplugin",new Object[0]));
            return;
        }
        try{
            ExcelDataEntity excelDataEntity = new ExcelDataEntity();
            excelDataEntity.createSheet();
            excelDataEntity.setFileName(ResManager.loadKDString("我的评分.xlsx","SrmScoreHelperImpExp_1","scm-srm-formplugin",new Object[0]));
            // Column keys must be set before the body, because setExcelBody reads them back from
            // the entity to decide which field goes in each cell.
            setColumn(excelDataEntity);
            setExcelHeader(excelDataEntity);
            setExcelBody(excelDataEntity,model,selectRows);
            // 设置表头样式
            excelDataEntity.setExcelHeaderStyle(1, 4);
            // 设置数值型数据格式
            excelDataEntity.setDataFormatForNumberic(0,1,1,selectRows.length);
            ExcelUtil.exportExcel(view,excelDataEntity);
        }catch (IOException e){
            view.showMessage(ResManager.loadKDString("导出失败。","SrmScoreHelperImpExp_2","scm-srm-formplugin",new Object[0]));
        }
    }

    /**
     * Fifteen keys: seven (indexid_a, indexscore_a1, isdeduct_a, property_a, scoretype_a,
     * indextype_a, indexclass_a) are derived from the referenced indicator in getRowDataByIndex,
     * and the other eight are read directly from the entry row. Adding a key here needs a title at
     * the same position in setExcelHeader.
     */
    private static void setColumn(ExcelDataEntity excelDataEntity) {
        List<String> columnList = new ArrayList<>();
        columnList.add("seq"); // 序号
        columnList.add("value_a"); // 评委打分
        columnList.add("detailid_a"); // 明细ID
        columnList.add("indexid_a"); // 评估指标ID
        columnList.add("billno_a"); // 任务单号

        columnList.add("taskbillno_a"); // 计划单号
        columnList.add("supplier_a"); // 供应商
        columnList.add("name_a"); // 评估名称
        columnList.add("index_a"); // 评估指标
        columnList.add("indexscore_a1"); // 指标分值

        columnList.add("isdeduct_a"); // 扣分项
        columnList.add("property_a"); // 指标性质
        columnList.add("scoretype_a"); // 评分方式
        columnList.add("indextype_a"); // 指标类型
        columnList.add("indexclass_a"); // 指标分类


        excelDataEntity.setColumnKeyList(columnList);
    }

    private static void setExcelHeader(ExcelDataEntity excelDataEntity) throws IOException{

        List<String> columnTitle = new ArrayList<>();
        // Every title except the judge score carries a "cannot be modified" note, marking 评委打分 as
        // the one column meant to be filled in.
        columnTitle.add(ResManager.loadKDString("序号（不能修改）","SrmScoreHelperImpExp_4","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("评委打分","SrmScoreHelperImpExp_11","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("明细ID（不能修改）","SrmScoreHelperImpExp_3","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("评估指标ID（不能修改）","SrmScoreHelperImpExp_17","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("任务单号（不能修改）","SrmScoreHelperImpExp_5","scm-srm-formplugin",new Object[0]));

        columnTitle.add(ResManager.loadKDString("计划单号（不能修改）","SrmScoreHelperImpExp_6","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("供应商（不能修改）","SrmScoreHelperImpExp_7","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("评估名称（不能修改）","SrmScoreHelperImpExp_8","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("评估指标（不能修改）","SrmScoreHelperImpExp_9","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("指标分值（不能修改）","SrmScoreHelperImpExp_10","scm-srm-formplugin",new Object[0]));

        columnTitle.add(ResManager.loadKDString("扣分项（不能修改）","SrmScoreHelperImpExp_12","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("指标性质（不能修改）","SrmScoreHelperImpExp_13","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("评分方式（不能修改）","SrmScoreHelperImpExp_14","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("指标类型（不能修改）","SrmScoreHelperImpExp_15","scm-srm-formplugin",new Object[0]));
        columnTitle.add(ResManager.loadKDString("指标分类（不能修改）","SrmScoreHelperImpExp_16","scm-srm-formplugin",new Object[0]));

        excelDataEntity.setExcelHeader(columnTitle);
    }

    private static void setExcelBody(ExcelDataEntity excelDataEntity, IDataModel model, int[] selectRows) throws IOException{
        List<String> columnKeyList = excelDataEntity.getColumnKeyList();
        int index = 0;
        // index counts exported rows while i is the grid index, so sheet rows stay contiguous:
        // selecting grid rows 2 and 5 writes them to sheet rows 1 and 2, and row 0 is left for the
        // header.
        for(int i : selectRows){
            List<String> rowData = getRowDataByIndex(model, columnKeyList, i);
            excelDataEntity.createRow(0, index + 1);
            excelDataEntity.setRowValue(0,rowData,index + 1);
            index++;
        }
    }

    private static List<String> getRowDataByIndex(IDataModel model, List<String> columnKeyList, int i){
        List<String> rowData = new ArrayList<>(columnKeyList.size());
        DynamicObject dyObj = model.getEntryRowEntity(SCORE_ENTRYENTITY, i);
        for(String column : columnKeyList){
            Object val = "";
            // index_a is the entry's indicator reference; when it is null, every indicator-derived
            // key falls through to the direct lookup in the final else branch.
            DynamicObject index_a = (DynamicObject) dyObj.get("index_a");
            if( index_a != null && "indexscore_a1".equals(column)){ // 指标分值
                val = index_a.get("score");
            }else if( index_a != null && "isdeduct_a".equals(column)){ // 扣分项
                // The boolean deduction flag is written as the Chinese yes or no text, not as true
                // or false.
                if(index_a.getBoolean("isdeduct"))
                    val = "是";
                else
                    val = "否";
            }else if( index_a != null && "property_a".equals(column)){ //指标性质
                // Property codes 1 and 2 become the quantitative and qualitative labels; any other
                // code is written as it is.
                String property = index_a.getString("property");
                if("1".equals(property))
                    val = "定量指标";
                else if("2".equals(property))
                    val = "定性指标";
                else
                    val = property;
            }else if( index_a != null && "scoretype_a".equals(column)){ // 评分方式
                // Only code 1 is turned into the manual-scoring label; other codes are exported
                // raw.
                if("1".equals(index_a.getString("scoretype")))
                    val = "手工评分";
                else
                	val = index_a.get("scoretype");
            }else if( index_a != null && "indextype_a".equals(column)){ // 指标类型
                val = index_a.get("indextype.name");
            }else if( index_a != null && "indexclass_a".equals(column)){ // 指标分类
                val = index_a.get("indexclass.name");
            }else if( index_a != null && "indexid_a".equals(column)){ // 指标id
            	val = index_a.get("id");
            }else{
            	// Direct fields: a referenced object, such as index_a itself, is exported by its
            	// name, and a BigDecimal equal to zero becomes an empty cell, so a judge score of
            	// 0 shows blank.
            	Object columnVal = dyObj.get(column);
        		if(columnVal == null) {
        			val = "";
        		}else if(columnVal instanceof DynamicObject) {
        			val = ((DynamicObject) columnVal).get("name");
        		}else if(columnVal instanceof BigDecimal) {
        			if(((BigDecimal)columnVal).compareTo(BigDecimal.ZERO) == 0) {
        				val="";
        			}else {
        				val=columnVal;
        			}
        		}else
            		val = columnVal;
            }
            // Any BigDecimal, including the indicator score, is rescaled to two places before it
            // becomes text, so 5 is written as 5.00.
            if(val instanceof BigDecimal) 
            	val = ((BigDecimal)val).setScale(2);
            
            rowData.add(String.valueOf(val));
        }
        return rowData;
    }
}
