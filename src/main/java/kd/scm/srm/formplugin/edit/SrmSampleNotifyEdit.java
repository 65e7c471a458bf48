/*
 * Edit-page plugin for the srm_samplenotify bill that keeps entry fields consistent and narrows F7
 * lists. propertyChanged cascades edits: org or supplier goes to SrmBillEditUtil.setAptitudeNo,
 * the aptitude number to setCategory, a category change clears the row's material, and a material
 * fills an empty category from its material group. The page-cache key setcategory is shared by the
 * material and category cases, so a category filled from a material does not clear that material.
 * beforeF7Select filters the category, material and unit lists, and afterDoOperation writes
 * cfmstatus to the stored bill after audit or unaudit.
 */
package kd.scm.srm.formplugin.edit;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.sdk.sdkutil.GroupStandardUtil;
import kd.scm.common.util.BaseDataViewDetailUtil;
import kd.scm.srm.common.SrmBillEditUtil;
import kd.scm.srm.common.SrmCommUtil;
import kd.scm.srm.service.SrmCategoryConfigService;

/**
 * The class is its own BeforeF7SelectListener, so one beforeF7Select method serves every F7 field
 * registered in registerListener and dispatches by field name.
 */
public class SrmSampleNotifyEdit extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String propertyName = e.getProperty().getName();
        // The row index is read from the first change for every property, but only the entry-field
        // cases use it as a row.
        int rowIndex = e.getChangeSet()[0].getRowIndex();

        // 认证编号(供应商)
        switch (propertyName){
            case "org":
            case "supplier":
                SrmBillEditUtil.setAptitudeNo(getModel(), "issample", "hassample");
                break;
            case "aptitudeno" :// 认证编号变化，处理物料类别
                SrmBillEditUtil.setCategory((AbstractFormDataModel) getModel());
                break;
            case "category": // 物料类别变化，清空物料
                // The cache holds the row whose category was just filled from its material: cache
                // "2" with a change at row 2 keeps the material, while a change at row 3 or an
                // empty cache clears it.
                String s = getView().getPageCache().get("setcategory");
                if (s == null || rowIndex != Integer.parseInt(s)) {
                    getModel().setValue("material", null, rowIndex);
                }
                // The marker is removed after each category change, so it shields only the one
                // change that follows the material case.
                getView().getPageCache().put("setcategory", null);
                break;
            case "material":
                // 获取数据包
                DynamicObject entryentity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(rowIndex);
                DynamicObject dy = entryentity.getDynamicObject("material");
                if (dy != null) {
                    Long materialId = dy.getLong("id");
                    // The material's group is found through the group-detail records, and queryOne
                    // takes a single match.
                    DynamicObject materialDyo = QueryServiceHelper.queryOne("bd_materialgroupdetail", "group.id", new QFilter[]{new QFilter("material.id", "=", materialId)});
                    if (materialDyo != null) {
                        Long groupId = materialDyo.getLong("group.id");
                        DynamicObject mateGroup = BusinessDataServiceHelper.loadSingle("bd_materialgroup", "fullname,masterid,name,number", new QFilter[]{new QFilter("id", "=", groupId)});
                        Object category = getModel().getValue("category", rowIndex);
                        // An existing category is kept; only an empty one is filled from the
                        // group.
                        if (category == null) {
                            // The row is cached before setValue so that the category case, fired by
                            // that call, sees this row and does not clear the material just chosen.
                            getView().getPageCache().put("setcategory", String.valueOf(rowIndex));
                            getModel().setValue("category", mateGroup, rowIndex);
                        }
                    }
                }
                break;
            case "senddate":
                Date nowDate = TimeServiceHelper.today();
                int currentRow = e.getChangeSet()[0].getRowIndex();
                Date sendDate = (Date) this.getModel().getValue("senddate", currentRow);
                // If today and the chosen date print the same text, the date is accepted and the
                // method returns before the after check.
                if (sendDate != null && nowDate.toString().equals(sendDate.toString())) { //当前天和选择的天时一样的
                    return;
                }
                if (sendDate == null) {
                    return;
                } else if (nowDate.after(sendDate)) {
                    this.getModel().setValue("senddate", null, currentRow);
                    this.getView().showMessage(ResManager.loadKDString("要求送样时间必须大于当前时间", "SrmSampleNotifyEdit_3", "scm-srm-formplugin", new Object[0]));
                }
                break;
        }
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        String operate = e.getOperateKey();
        // After a successful audit, the bill is reloaded from storage by its primary key,
        // cfmstatus is set to A and saved, and then only that field is refreshed on the view.
        if ("audit".equals(operate) && e.getOperationResult().isSuccess()) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(this.getModel().getDataEntity().getPkValue(), "srm_samplenotify");
            dynamicObject.set("cfmstatus", "A");
            SaveServiceHelper.update(dynamicObject);
            getView().updateView("cfmstatus");
        }
        // Unaudit reverses this. The stored cfmstatus is cleared, and the model value is also set
        // to null so that the page matches the saved record before the refresh.
        if ("unaudit".equals(operate) && e.getOperationResult().isSuccess()) {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(this.getModel().getDataEntity().getPkValue(), "srm_samplenotify");
            dynamicObject.set("cfmstatus", null);
            SaveServiceHelper.update(dynamicObject);
            getModel().setValue("cfmstatus", null);
            getView().updateView("cfmstatus");
        }
        if ("save".equals(operate) && e.getOperationResult().isSuccess()) {
        }
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Category and material register this instance, and unit registers a method reference to
        // the same beforeF7Select, so all three reach one dispatcher.
        BasedataEdit fieldEdit = this.getView().getControl("category");
        fieldEdit.addBeforeF7SelectListener(this);
        fieldEdit = this.getView().getControl("material");
        fieldEdit.addBeforeF7SelectListener(this);
        BasedataEdit unit = this.getView().getControl("unit");
        unit.addBeforeF7SelectListener(this::beforeF7Select);
        // 认证编号查看详情
        BasedataEdit aptitudeno = this.getControl("aptitudeno");
        // Viewing an aptitude number's detail is cancelled and replaced by the srm_aptitudeexam
        // form for the same primary key.
        aptitudeno.addBeforeF7ViewDetailListener(beforeF7ViewDetailEvent -> {
            beforeF7ViewDetailEvent.setCancel(true);
            this.getView().showForm(
                    BaseDataViewDetailUtil.buildShowParam(beforeF7ViewDetailEvent.getPkId(), "srm_aptitudeexam", "srm_aptitudeexam"));
        });

        // 认证编号F7列表过滤
        SrmCommUtil.addAptitudeNoBeforeF7Listener(this);
        // 原数据校验
        SrmCommUtil.addValidatePreValueBeforeF7Listener(this, "supplier", "org");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent f7Event) {

        String key = f7Event.getProperty().getName();
        IEntryOperate entryOp = (IEntryOperate) getModel();
        // A new config service is created for each F7 open; it tells for the bill's org whether
        // category maintenance is on and at which level.
        SrmCategoryConfigService iSrmCategoryConfigService = new SrmCategoryConfigService();
        DynamicObject org = getModel().getDataEntity().getDynamicObject("org");
        ListShowParameter showParameter = (ListShowParameter) f7Event.getFormShowParameter();
        switch (key) {
            case "category":
                // The srm material group standard is applied to the list before any filter is set.
                GroupStandardUtil.getMaterialGroupStandard(showParameter,"srm");
                DynamicObject aptitudeNo = this.getModel().getDataEntity().getDynamicObject("aptitudeno");
                if(aptitudeNo!=null) {
                    Map<String, Object> resultMap = SrmBillEditUtil.getAptitudeCategoryFilter(getModel());
                    // With an aptitude number, the helper's map decides. If succed is true,
                    // message holds a QFilter that replaces the list filter. If it is false,
                    // message is text shown as a tip and the F7 is cancelled.
                    if ((boolean) resultMap.get("succed")) {
                        showParameter.getListFilterParameter().setFilter((QFilter) resultMap.get("message"));
                    } else {
                        this.getView().showTipNotification(resultMap.get("message").toString());
                        f7Event.setCancel(true);
                    }
                }
                // The level filter is added to the QFilters list alongside any filter set above. A
                // null or empty level adds nothing, and the level text must parse as an integer.
                if (iSrmCategoryConfigService.isCategory(org)) {
                    String level = iSrmCategoryConfigService.getCategoryLeve(org);
                    if (level != null && !level.equals("")) {
                        showParameter.getListFilterParameter().getQFilters().add(new QFilter("level", "=", Integer.valueOf(level)));
                    }
                }
                break;
            case "material":
                GroupStandardUtil.getMaterialGroupStandard(showParameter,"srm");
                DynamicObject obj = entryOp.getEntryRowEntity("entryentity", f7Event.getRow()).getDynamicObject("category");
                DynamicObject aptitudeNo2 = this.getModel().getDataEntity().getDynamicObject("aptitudeno");
                // Without an aptitude number, or when the org has no category maintenance, the
                // material list is limited only by the row's category, and no filter is set if the
                // row has none.
                if (aptitudeNo2 == null || !iSrmCategoryConfigService.isCategory(org)) {//判断是否启用了分类维护
                    if (obj != null) {
                        QFilter qfilter= SrmBillEditUtil.getMaterialFilter(obj);
                        showParameter.getListFilterParameter().setFilter(qfilter);
                    }
                }
                else{
                    // Otherwise the filter is built with the aptitude id, together with the row's
                    // category when it is set and without it when it is empty.
                    if (obj != null) {
                        //f7Event为F7事件参数-BeforeF7SelectEvent，getFormShowParameter()为单据体列对应ListShowParameter组件参数
                        Long aptitudeId = this.getModel().getDataEntity().getDynamicObject("aptitudeno").getLong("id");
                        QFilter qfilter= SrmBillEditUtil.getMaterialFilter("srm_samplenotify",obj,aptitudeId);
                        showParameter.getListFilterParameter().setFilter(qfilter);
                    }
                    else{
                        Long aptitudeId = this.getModel().getDataEntity().getDynamicObject("aptitudeno").getLong("id");
                        QFilter qfilter= SrmBillEditUtil.getMaterialFilter("srm_samplenotify",aptitudeId);
                        showParameter.getListFilterParameter().setFilter(qfilter);
                    }
                }
                break;
            case "unit":
                // The unit row comes from the entry's current row, not from the event's row.
                int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
                DynamicObject material = (DynamicObject) this.getModel().getValue("material", rowIndex);
                // Without a material on that row, the F7 is cancelled with a prompt to choose the
                // material first.
                if (Objects.isNull(material)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择物料信息。", "SrmSampleNotifyEdit_2", "scm-srm-formplugin", new Object[0]));
                    f7Event.setCancel(Boolean.TRUE);
                } else {
                    //存货单位
                    if (Objects.nonNull(material.getDynamicObject("baseunit"))) {
                        long srcmuId = material.getDynamicObject("baseunit").getLong("id");
                        final Long materialMasterId = (Long) material.getPkValue();
                        List<Long> unitIds = BaseDataServiceHelper.getAssistMUListResult(materialMasterId,
                                srcmuId, "1");
                        QFilter qFilter = new QFilter("id", "in", unitIds);
                        showParameter.getListFilterParameter().setFilter(qFilter);
                    }
                }
        }
    }

}
