/*
 * Dialog that collects scoring query conditions and hands them back to the form that opened it.
 * afterCreateNewData seeds the date range. registerListener wires the org and material fields to
 * the one beforeF7Select, which narrows their pick lists. The confirm operation is validated in
 * beforeDoOperation, and only then does confirm pack the field values into a map, return it to the
 * parent and close the view.
 */
package kd.scm.srm.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.CommonUtil;
import kd.scm.common.util.DateUtil;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.OrgUtil;

/**
 * @Description 评分表单条件查询插件
 */
public class SrmScoreQuery extends AbstractFormPlugin implements BeforeF7SelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        // 设置评估日期默认值 近3个月
        Date date = TimeServiceHelper.now();
        // dateto is now, and datefrom is three months before that through addMonth with -3, so
        // the default range spans the last three months.
        this.getModel().setValue("datefrom",DateUtil.addMonth(date,-3));
        this.getModel().setValue("dateto",date);

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate=(AbstractOperate)args.getSource();
        final String operateKey = operate.getOperateKey();
        // Only the confirm operation is handled; other operation keys pass through untouched.
        switch (operateKey){
            case "confirm":
                boolean isSucced = true;
                StringBuilder sb = new StringBuilder();
                Date dateFrom = getModel().getDataEntity().getDate("datefrom");
                Date dateTo = getModel().getDataEntity().getDate("dateto");
                // Both checks run before the decision, so their messages accumulate and the user
                // sees every problem in one tip. datefrom may be left empty, and the order check
                // only applies when both dates are present.
                if(dateTo == null){
                    isSucced = false;
                    sb.append(ResManager.loadKDString("评估日期至 不能为空。","SrmScoreQuery_0","scm-srm-formplugin",new Object[0]));
                }
                if(dateFrom != null && dateTo != null && dateFrom.after(dateTo)){
                    isSucced = false;
                    sb.append(ResManager.loadKDString("评估日期从 不能晚于 评估日期至。","SrmScoreQuery_1","scm-srm-formplugin",new Object[0]));
                }
                if(!isSucced){
                    this.getView().showTipNotification(sb.toString());
                    // Cancelling stops the operation, so confirm never runs and the dialog stays
                    // open for correction.
                    args.setCancel(true);
                    return;
                }
                this.confirm();
                break;
        }
    }


    /**
     * 确定 返回页面值
     */
    private void confirm(){
        HashMap<String,Object> returnData = new HashMap<>();
        // Walks every property of the form's entity type. Only the keys listed in the switch reach
        // the map, and any other property is ignored.
        DataEntityPropertyCollection propertiesentity = this.getModel().getDataEntity().getDataEntityType().getProperties();
        for (IDataEntityProperty iDataEntityProperty : propertiesentity) {
            String nameKey = iDataEntityProperty.getName();
            Object object = getModel().getValue(nameKey);
            switch (nameKey){
                case "org":
                    // Base data fields are returned as their primary key values, or null when
                    // empty.
                    returnData.put(nameKey,object == null ? null : ((DynamicObject)object).getPkValue());
                    break;
                case "evatype":
                    returnData.put(nameKey,object == null ? null : ((DynamicObject)object).getPkValue());
                    break;
                case "category":
                    returnData.put(nameKey,object == null ? null : ((DynamicObject)object).getPkValue());
                    break;
                case "datefrom":
                	// datefrom and dateto go out through DateUtil's start-date and end-date
                	// formatting, not as the raw picked values.
                	returnData.put(nameKey, object == null ? null : DateUtil.getFormatStartDate((Date) object));
                    break;
                case "dateto":
                	returnData.put(nameKey, object == null ? null : DateUtil.getFormatEndDate((Date) object));
                    break;
                case "name":
                    returnData.put(nameKey,object);
                    break;
                case "scorestatus":
                    returnData.put(nameKey,object);
                    break;
                case "supplier":
                    // Suppliers go out under supplier_id rather than supplier, as the selected ids
                    // joined into one string by objs2str.
                    DynamicObjectCollection supplier = (DynamicObjectCollection) getModel().getValue("supplier");
                    returnData.put("supplier_id",CommonUtil.objs2str(DynamicObjectUtil.getMulBaseDataOfId(supplier)));
                    break;
                case "material":
                    MulBasedataDynamicObjectCollection materials = (MulBasedataDynamicObjectCollection) object;
                    // Each multi-select row wraps the material in fbasedataid, so the list holds
                    // that object's primary key.
                    List<Object> fbasedataids = materials.stream().map(x -> x.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
                    returnData.put(nameKey,object == null ? null : fbasedataids);
                    break;
            }
        }
        getView().returnDataToParent(returnData);
        getView().close();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册 org 过滤事件
        BasedataEdit org = this.getControl("org");
        // Both fields route to the same beforeF7Select, which tells them apart by property name.
        org.addBeforeF7SelectListener(this::beforeF7Select);
        // 绑定物料过滤事件
        BasedataEdit control = this.getControl("material");
        control.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
        if (StringUtils.equals(fieldKey, "org")) {
            final List<Long> allPurPermssionOrgs = OrgUtil.getAllPermssionOrgs("srm_scheme");
            // The organization picker lists only the ids returned by OrgUtil.getAllPermssionOrgs
            // for srm_scheme.
            showParameter.getListFilterParameter().setFilter(new QFilter("id", "in",allPurPermssionOrgs));
        }
        if (StringUtils.equals(fieldKey, "material")) {
            // The material picker receives a fixed groupStandard custom parameter.
            showParameter.setCustomParam("groupStandard",730148448254487552L);
        }
    }
}
