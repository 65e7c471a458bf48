/*
 * Runs the edit form of a supplier aptitude exam bill. Its F7 handler narrows each lookup list
 * before it opens. When the supplier changes, the form copies the supplier's bank rows and sets
 * type "0" or "1" depending on whether the supplier carries a certification apply. It then
 * rebuilds the category rows from that apply and refreshes each row's org and category status.
 * Category changes and beforeBindData add assessment rows to entryentity1 from
 * pbd_aptitudestdconfig, and deleteInvalidRows prunes them before the save or submit button runs.
 * The switch SrmCommonUtil.enableNewAccessFlow decides which flag fields show, whether entry_node
 * is rebuilt from the enter type, and whether it is sorted before save or submit.
 */
package kd.scm.srm.formplugin.edit;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.IEntryOperate;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scm.common.enums.SrmCategoryEnum;
import kd.scm.common.enums.SrmSupplierStatusEnum;
import kd.scm.common.sdk.sdkutil.GroupStandardUtil;
import kd.scm.common.util.OpenFormUtil;
import kd.scm.common.util.SrmCommonUtil;
import kd.scm.common.util.SrmSupplierGroup;
import kd.scm.srm.common.SrmBillListUtil;
import kd.scm.srm.common.SrmCategoryLibUtil;
import kd.scm.srm.common.SrmCommUtil;
import kd.scm.srm.common.constant.SrmConstant;
import kd.scm.srm.common.util.AccessNodeUtil;
import kd.scm.srm.service.SrmCategoryConfigService;

/**
 * 供应商资质考察编辑界面插件
 */
public class SrmAptitudeExamEdit extends AbstractBillPlugIn
        implements BeforeF7SelectListener, HyperLinkClickListener {

    /**
     * Key of the header supplier field, read in afterBindData and setBillEntryFromSupplier.
     */
    private final static String SUPPLIER = "supplier";
    private final static String TAXRATEID = "taxrateid";

    /**
     * Points the F7 opening of six basedata fields at beforeF7Select. Each control is
     * null-checked, so a field missing from the layout is skipped instead of failing.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit supplier = this.getControl("supplier");
        BasedataEdit supplierGroup = this.getControl("group");
        BasedataEdit category = this.getControl("category");
        BasedataEdit enterType = this.getControl("entertype");
        BasedataEdit material = this.getControl("material");
        BasedataEdit accessnode = this.getControl("accessnode");
        if (supplier != null) {
            supplier.addBeforeF7SelectListener(this::beforeF7Select);
        }

        if (supplierGroup != null) {
            supplierGroup.addBeforeF7SelectListener(this::beforeF7Select);
        }
        if (category != null) {
            category.addBeforeF7SelectListener(this::beforeF7Select);
        }

        if (enterType != null) {
            enterType.addBeforeF7SelectListener(this::beforeF7Select);
        }

        if (material != null) {
            material.addBeforeF7SelectListener(this::beforeF7Select);
        }

        if(accessnode != null)
        {
            accessnode.addBeforeF7SelectListener(this::beforeF7Select );
        }

        // The access-node entry grid is cast and used without a null check, so the layout must
        // contain it for hyperLinkClick to receive clicks.
        EntryGrid purSumGrid = this.getView().getControl(SrmConstant.ENTRY_NODE);
        purSumGrid.addHyperClickListener(this);

        // Passes the supplier/org pair to the shared SrmCommUtil listener, which is registered
        // here next to the other F7 listeners.
        SrmCommUtil.addValidatePreValueBeforeF7Listener(this,"supplier", "org");
    }

    @Override
    public void afterCreateNewData(EventObject eventobject) {
        // On a new bill, ispurorg and iscategory take their defaults from the SRM parameter map. A
        // key absent from the map sets the field to null.
        super.afterCreateNewData(eventobject);
        //获取寻源参数
        Map<String, Boolean> paraMap = SrmCommonUtil.getSrmParameter();
        //采购组织向寻源审核通过供应商
        this.getModel().setValue("ispurorg", paraMap.get("ispurorg"));
        //品类向寻源审核通过供应商
        this.getModel().setValue("iscategory", paraMap.get("iscategory"));
    }

    //超链接实现
    @Override
    public void hyperLinkClick(HyperLinkClickEvent args) {
        // Only the nodestatus column reacts. The status value is read through the grid's model.
        String fieldName = args.getFieldName();
        if ("nodestatus".equals(fieldName)) { // 代表点击的是"超链接"列表
            EntryGrid grid = (EntryGrid) args.getSource();
            String value = (String) grid.getModel().getValue(fieldName);//环节状态值
            // Only a node status of "1" opens anything. The row's access node supplies
            // bizobject_id, which is used as the form key of the related bills, and this bill's
            // primary key is the link value.
            if ("1".equals(value)) {//只有完成环节才会有动作
                DynamicObject accesscode = (DynamicObject) grid.getModel().getValue("accessnode");//环节编号
                String number = accesscode.getString("bizobject_id");
                Object billId = this.getModel().getDataEntity().getPkValue();//关联单据编号
                this.openBill(String.valueOf(billId), number);
            }
        }
    }

    /**
     * Finds bills of form pageKey related to billId and reads only their ids. Exactly one hit
     * opens that bill in view mode in a new main tab. Any other non-null result, including an
     * empty one, opens a list page filtered by "id in" the collected ids. A null result opens
     * nothing.
     */
    private void openBill(String billId, String pageKey){
        DynamicObjectCollection dyn = SrmBillListUtil.getAllRelatedBill(pageKey, billId, "id");
        if (dyn != null) {
            if (dyn.size() == 1) {
                Long id = dyn.get(0).getLong("id");
                OpenFormUtil.openBillPage(this.getView(), pageKey, id, BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);

            } else {
                // Ids arrive as strings through getString and are parsed back to longs for the
                // "in" filter.
                List<Long> idList = new ArrayList<>(16);
                for (DynamicObject billData : dyn) {
                    idList.add(Long.parseLong(billData.getString("id")));
                }

                QFilter qf = new QFilter("id", "in", idList);
                OpenFormUtil.openListPage(this.getView(), pageKey, ShowType.MainNewTabPage, null, qf, null);
            }
        }
    }
    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        // Dispatches on the field key of the lookup being opened. Every branch only appends
        // QFilters to the list parameter, so filters set by other listeners are kept.
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        //供应商过滤
        if ("supplier".equals(fieldKey)) {
            // 排除已审核黑名单中的供应商
            QFilter supFilter = new QFilter("auditstatus", "in", "C");
            // Reads blacklist rows whose auditstatus is "C". Suppliers are excluded by name, not
            // by id. For example, blacklist names A, blank, B give the filter name not in [A, B],
            // because blank names are dropped.
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("srm_blackenterprise", "id,name", new QFilter[]{supFilter});
            if (Objects.isNull(dynamicObjects)) {
                // 为空不过滤
                return;
            }
            List<String> supplierNames = dynamicObjects.stream().map(x -> x.getString("name")).filter(key -> StringUtils.isNotBlank(key)).collect(Collectors.toList());
            // When every blacklist name is blank, the list of names is empty and no filter is
            // added.
            if (Objects.nonNull(supplierNames) && supplierNames.size() > 0) {
                // 添加供应商过滤
                QFilter filter = new QFilter("name", "not in", supplierNames);
                showParameter.getListFilterParameter().getQFilters().add(filter);
            }
        }
        //供应商分组
        else if ("group".equals(fieldKey)){
            DynamicObject aptitudeBill = this.getModel().getDataEntity();
            DynamicObject purorg = aptitudeBill.getDynamicObject("org");
            // Supplier group lookup is delegated to SrmSupplierGroup with the header org's id, or
            // null when no org is chosen yet.
            SrmSupplierGroup.beforeF7Select(beforeF7SelectEvent,purorg==null?null:purorg.getLong("id"));
        }
        //品类
        else if ("category".equals(fieldKey)) {
            // The category lookup first gets the material group standard setting for "srm". A
            // level filter is added only when the category config service reports isCategory for
            // the header org.
            GroupStandardUtil.getMaterialGroupStandard(showParameter,"srm");
            DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");
            final SrmCategoryConfigService iSrmCategoryConfigService = new SrmCategoryConfigService();
            boolean isCategory = iSrmCategoryConfigService.isCategory(org);
            if (isCategory) {
                String level = iSrmCategoryConfigService.getCategoryLeve(org);
                // The level string is turned into a number with Integer.valueOf. For example, "2"
                // adds level = 2 to the lookup.
                if (level != null && !level.equals("")) {
                    showParameter.getListFilterParameter().getQFilters().add(new QFilter("level", "=", Integer.valueOf(level)));
                }
            }
        }
        else if("entertype".equals(fieldKey))
        {
            // The enter type lookup lists only rows whose enable flag is "1".
            QFilter filter = new QFilter("enable","=","1");
            showParameter.getListFilterParameter().getQFilters().add(filter);
        }
        else if("material".equals(fieldKey))
        {
            // Material lookup does not ask isCategory; it only needs a numeric level from the
            // config service. That level selects the bd_materialgroup rows at that depth, and
            // materials are limited to those groups. For example, level "3" gives group.id in [ids
            // of level-3 groups].
            GroupStandardUtil.getMaterialGroupStandard(showParameter,"srm");
            DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");
            final SrmCategoryConfigService iSrmCategoryConfigService = new SrmCategoryConfigService();
            //判断物料目录是否按照级次管理
            String level = iSrmCategoryConfigService.getCategoryLeve(org);
            if(StringUtils.isNotEmpty(level) && StringUtils.isNumeric(level))
            {
                DynamicObjectCollection groups = QueryServiceHelper.query("bd_materialgroup", "id", new QFilter[]{new QFilter("level","=",Integer.valueOf(level))});
                // With no group at that level, no group filter is added and the list shows every
                // material the standard allows.
                if(!CollectionUtils.isEmpty(groups)){
                    List<Long> ids = groups.stream().map((x)-> x.getLong("id")).collect(Collectors.toList());
                    //筛选物料目录
                    QFilter filter = new QFilter("group.id","in",ids);
                    showParameter.getListFilterParameter().getQFilters().add(filter);
                }
            }
        }
        else if("accessnode".equals(fieldKey))
        {
            // Collects the access node id of every entry_node row, including the row being edited,
            // so a node already on the grid cannot be picked a second time. Rows with no node are
            // skipped.
            DynamicObject billObj = this.getModel().getDataEntity(true);
            DynamicObjectCollection dyns = billObj.getDynamicObjectCollection(SrmConstant.ENTRY_NODE);
            if (dyns != null && !dyns.isEmpty()) {
                List<Long> numbers = new ArrayList<>(dyns.size());
                for (DynamicObject dyn : dyns) {
                    DynamicObject temp = dyn.getDynamicObject("accessnode");
                    if(temp != null)
                        numbers.add(temp.getLong("id"));
                }
                if (!numbers.isEmpty()) {
                    QFilter filter = new QFilter("id", "not in", numbers);
                    showParameter.getListFilterParameter().getQFilters().add(filter);
                }
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // When a supplier is set, the supplier's auditstatus (found by number in srm_supplier) and
        // the bill type decide the toolbar state.
        if (this.getModel().getDataEntity(true).getString(SUPPLIER) != null) {
            String suppliernumber = this.getModel().getDataEntity(true).getString("supplier.number");
            QFilter numberfilter = new QFilter("number", "=", suppliernumber);
            DynamicObject dyo = QueryServiceHelper.queryOne("srm_supplier", "auditstatus", new QFilter[]{numberfilter});
            String auditstatus = dyo.getString("auditstatus");
            String type = this.getModel().getDataEntity(true).getString("type");
            // Status "Z" with type "0" hides certifiapply and enables the four advconbar items.
            // Any other status with type "0" shows certifiapply and disables them. Any other type
            // enables them and leaves certifiapply as it is.
            if (auditstatus.equals("Z") && type.equals("0")) {
                this.getView().setVisible(Boolean.FALSE, new String[]{"certifiapply"});
                this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap"});
                this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap1"});
                this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap3"});
                this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap4"});
            } else if (type.equals("0")) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"certifiapply"});
                this.getView().setEnable(Boolean.FALSE, new String[]{"advconbaritemap"});
                this.getView().setEnable(Boolean.FALSE, new String[]{"advconbaritemap1"});
                this.getView().setEnable(Boolean.FALSE, new String[]{"advconbaritemap3"});
                this.getView().setEnable(Boolean.FALSE, new String[]{"advconbaritemap4"});
            } else {
                this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap"});
                this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap1"});
                this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap3"});
                this.getView().setEnable(Boolean.TRUE, new String[]{"advconbaritemap4"});
            }
        }
        // A bill of type "0" is stored through the "save" operation of srm_aptitudeexam every time
        // afterBindData runs.
        if (this.getModel().getValue("type").equals("0")) {
            OperationServiceHelper.executeOperate("save", "srm_aptitudeexam", new DynamicObject[]{this.getModel().getDataEntity()}, OperateOption.create());
        }

        // issatisfied becomes required only while entryentity1 has rows.
        this.setMetaEntryFieldEditIsMustInput("entryentity1", "issatisfied");
        //是否新的准入流程展示
        boolean enableNewAccessFlow = SrmCommonUtil.enableNewAccessFlow();
        //查看准入节点是否允许修改
        boolean ischgflow = this.getModel().getDataEntity(true).getBoolean("ischgflow");
        // The new access flow hides the old step flags and the ispurorg/iscategory flags and shows
        // the access-node panel and isautopush. The node toolbar and each row's accessnode cell
        // are available only when the bill's ischgflow is set.
        if(enableNewAccessFlow)
        {
            //新的准入流程展示
            this.getView().setVisible(Boolean.FALSE,new String[]{"isscene","issample","ismaterial","isapprove"});
            this.getView().setVisible(Boolean.FALSE,new String[]{"ispurorg","iscategory","hasscene","hassample","hasmaterial","hasapprove"});
            this.getView().setVisible(Boolean.TRUE,new String[]{"pl_accessnode","isautopush"});
            this.getView().setVisible(ischgflow,new String[]{"bar_accesssnode"});
            int size = this.getModel().getDataEntity(true).getDynamicObjectCollection(SrmConstant.ENTRY_NODE).getRowCount();
            for(int rowindex = 0; rowindex < size; rowindex++)
            {
                this.getView().setEnable(ischgflow,rowindex,new String[]{"accessnode"});
            }
        }
        else
        {
            //旧的准入流程展示
            this.getView().setVisible(Boolean.TRUE,new String[]{"isscene","issample","ismaterial","isapprove"});
            // The old access flow shows the step flags and hides the access-node panel and
            // isautopush. Row editability of entry_node is left unchanged here.
            this.getView().setVisible(Boolean.TRUE,new String[]{"ispurorg","iscategory","hasscene","hassample","hasmaterial","hasapprove"});
            this.getView().setVisible(Boolean.FALSE,new String[]{"pl_accessnode","isautopush"});
        }
    }

    private void setEntryEntityEnable() {
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // The row index is taken from the first change. For header fields such as supplier or
        // entertype it is whatever the change set reports and is not used.
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        String propertyName = e.getProperty().getName();
        String categorytype = "";
        switch (propertyName) {
            // The order matters. updateType clears and refills entryentity, so the status refresh
            // must come after it to cover the rebuilt rows. The view is refreshed last to show all
            // three updates.
            case "supplier":
                this.setBillEntryFromSupplier();
                this.updateType();
                this.updateAllEntryOrgAndCategoryStatus();
                this.getView().updateView();
                break;
            case "category": {
                // The category id comes from the changed row. Statuses are refreshed here only for
                // rows of categorytype "B"; "A" rows get theirs from the material branch.
                long categoryId = SrmCommonUtil.getPkValue(e.getChangeSet()[0].getDataEntity().getDynamicObject("category"));
                categorytype = this.getModel().getEntryRowEntity("entryentity", rowIndex).getString("categorytype");
                if (categorytype.equals("B")) {
                    this.updateOrgAndCategoryOrMaterialStatus("B", rowIndex, categoryId);
                }

                // Adds one assessment row for every config entry row whose category equals the
                // newly chosen category. Existing entryentity1 rows are not cleared, so choosing
                // the same category again can add the same category and factor pair again.
                // deleteInvalidRows later keeps only the first of each pair.
                DynamicObjectCollection entrydyos = this.getModel().getEntryEntity("entryentity");
                DynamicObject changedrow = entrydyos.get(e.getChangeSet()[0].getRowIndex());
                DynamicObjectCollection targetentrydyos = this.getModel().getEntryEntity("entryentity1");
                DynamicObject catedyo = changedrow.getDynamicObject("category");
                String selectfiled = "evafactorconfig,assesscontent,category,target,categorynote";
                String orgid = ((DynamicObject)this.getModel().getValue("org")).getString("id");
                // The configs must be created by the header org, have enable "1" and have status
                // "C". The header org must be set, since its id is read without a null check.
                DynamicObject[] pbdaptitudestdconfigs = BusinessDataServiceHelper.load("pbd_aptitudestdconfig", selectfiled, new QFilter[]{(new QFilter("createorg.id", "=", Long.valueOf(orgid))).and(new QFilter("enable", "=", "1").and(new QFilter("status", "=", "C")))});

                for (DynamicObject pbdaptitudestdconfig : pbdaptitudestdconfigs) {
                    DynamicObjectCollection configcolls = pbdaptitudestdconfig.getDynamicObjectCollection("entryentity");

                    for (DynamicObject entryrow : configcolls) {
                        DynamicObject category = entryrow.getDynamicObject("category");
                        // A row with no category, or a config entry with no category, never
                        // matches, so clearing the category adds nothing.
                        if (category != null && catedyo != null && catedyo.getString("id").equals(category.getString("id"))) {
                            DynamicObject newcate = targetentrydyos.addNew();
                            newcate.set("evafactorconfig", pbdaptitudestdconfig.getDynamicObject("evafactorconfig"));
                            newcate.set("assesscontent", pbdaptitudestdconfig.getString("assesscontent"));
                            newcate.set("examcategory", entryrow.getDynamicObject("category"));
                            newcate.set("target", entryrow.getString("target"));
                            newcate.set("examremark", entryrow.getString("categorynote"));
                        }
                    }
                }

                this.getView().updateView("entryentity1");
                break;
            }
            // Clearing the tax rate id also clears the stored tax rate value. Choosing a new id
            // leaves taxrate unchanged here.
            case "taxrateid":
                if (Objects.isNull(this.getModel().getValue("taxrateid"))) {
                    this.getModel().setValue("taxrate", null);
                }
                break;
            // Choosing a material marks the row as type "A". The row's category becomes the
            // material's group under the group standard numbered JBFLBZ, when such a group exists.
            // The statuses are then computed from the material id, not the category.
            case "material": {
                DynamicObject entryrowobj = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(rowIndex).getDynamicObject("material");
                if (entryrowobj != null) {
                    Long materialId = entryrowobj.getLong("id");
                    DynamicObject materialDyo = QueryServiceHelper.queryOne("bd_materialgroupdetail", "group.id", new QFilter[]{new QFilter("standard.number", "=", "JBFLBZ"), new QFilter("material.id", "=", materialId)});
                    // categorytype is set before the group lookup, so a material with no group
                    // still becomes type "A" and keeps whatever category the row already had.
                    this.getModel().setValue("categorytype", "A", rowIndex);
                    if (materialDyo != null) {
                        Long groupId = materialDyo.getLong("group.id");
                        DynamicObject mateGroup = BusinessDataServiceHelper.loadSingle("bd_materialgroup", "fullname,masterid,name,number", new QFilter[]{(new QFilter("id", "=", groupId))});
                        this.getModel().setValue("category", mateGroup, rowIndex);
                    }

                    this.updateOrgAndCategoryOrMaterialStatus("A", rowIndex, materialId);
                } else {
                    this.getModel().setValue("category", null, rowIndex);
                }
                break;
            }
            case "entertype": {
                IDataModel model = this.getModel();
                DynamicObject billObj = this.getModel().getDataEntity(true);
                DynamicObject entertype = billObj.getDynamicObject("entertype");
                // Removing the enter type removes every access-node row.
                if (entertype == null) {
                    model.deleteEntryData(SrmConstant.ENTRY_NODE);
                } else {
                    //新的准入流程开关
                    boolean enableNewAccessFlow = SrmCommonUtil.enableNewAccessFlow();
                    // The chosen srm_biztype supplies ischgflow and the four step flags, which are
                    // copied to the header. The type's access-node rows are loaded as well for the
                    // new-flow rebuild.
                    DynamicObject info = BusinessDataServiceHelper.loadSingle("srm_biztype", "ischgflow,isaptitude,isscene,issample,ismaterial,isapprove,entryentity.accessnode", new QFilter[]{new QFilter("id", "=", entertype.getLong("id"))});
                    model.setValue("ischgflow",info.getBoolean("ischgflow"));
                    model.setValue("isscene", info.getBoolean("isscene"));
                    model.setValue("issample", info.getBoolean("issample"));
                    model.setValue("ismaterial", info.getBoolean("ismaterial"));
                    model.setValue("isapprove", info.getBoolean("isapprove"));
                    model.setValue("entertype", entertype.getLong("id"));
                    // Under the new flow, entry_node is rebuilt from the type's nodes in their
                    // stored order. Any node whose bizobject_id is srm_aptitudeexam, the form of
                    // this bill, is skipped. Row indexes stay consecutive: nodes [exam node, Y, Z]
                    // give rows 0 = Y and 1 = Z.
                    if(enableNewAccessFlow){
                        DynamicObjectCollection accessnodes = info.getDynamicObjectCollection("entryentity");
                        model.deleteEntryData(SrmConstant.ENTRY_NODE);
                        TableValueSetter vs = new TableValueSetter(new String[0]);
                        int rowindex = 0;
                        for (DynamicObject dyn : accessnodes) {
                            DynamicObject node = dyn.getDynamicObject("accessnode");
                            String number = node.getString("bizobject_id");
                            if(!"srm_aptitudeexam".equals(number)){
                                vs.set("accessnode", node.getLong("id"), rowindex);
                                rowindex += 1;
                            }
                        }
                        AbstractFormDataModel modelvs = (AbstractFormDataModel)model;
                        // All rebuilt rows are created in one batch call from the collected
                        // TableValueSetter values.
                        modelvs.batchCreateNewEntryRow("entry_node", vs);
                    }
                }

                this.getView().updateView();
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        // After any operation, issatisfied is made required or optional again to match the current
        // row count of entryentity1.
        super.afterDoOperation(afterDoOperationEventArgs);
        this.setMetaEntryFieldEditIsMustInput("entryentity1", "issatisfied");
    }

    private void updateType() {
        // Does nothing when no supplier is set. A supplier with a certification apply makes the
        // bill type "0" and links that apply. A supplier without one makes it type "1" and clears
        // the certifiapply field.
        DynamicObject supplier = this.getModel().getDataEntity(true).getDynamicObject("supplier");
        if (supplier != null) {
            DynamicObject certifiapply = supplier.getDynamicObject("certifiapply");
            if (certifiapply != null) {
                this.getModel().setValue("type", "0");
                this.getModel().setValue("certifiapply_id", supplier.getDynamicObject("certifiapply").getLong("id"));
                String billno = certifiapply.getString("number");
                QFilter billnofilter = new QFilter("billno", "=", billno);
                // The srm_certificationapply bill is found by billno equal to the linked apply's
                // number, and its categoryentity rows feed the category entry. The code expects
                // exactly that bill to exist.
                DynamicObject certifiapplybill = BusinessDataServiceHelper.loadSingle("srm_certificationapply", "category,material,categorytype", new QFilter[]{billnofilter});
                DynamicObjectCollection cateentry = certifiapplybill.getDynamicObjectCollection("categoryentity");
                DynamicObjectCollection curcateentry = this.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                // Both the category entry and the assessment entry are cleared on the data entity
                // before any refill. They stay empty when the supplier's status is "Z".
                curcateentry.clear();
                this.getModel().getDataEntity().getDynamicObjectCollection("entryentity1").clear();
                String suppliernumber = this.getModel().getDataEntity(true).getString("supplier.number");
                QFilter numberfilter = new QFilter("number", "=", suppliernumber);
                DynamicObject dyo = QueryServiceHelper.queryOne("srm_supplier", "auditstatus", new QFilter[]{numberfilter});
                String auditstatus = dyo.getString("auditstatus");
                String type = this.getModel().getDataEntity(true).getString("type");
                // type was set to "0" just above, so in practice the branch depends only on the
                // supplier's auditstatus not being "Z".
                if (!auditstatus.equals("Z") && type.equals("0")) {
                    // Each apply row becomes a category row that copies category, categorytype and
                    // material. orgstatus and categorystatus are preset to "9" and isenter to "1"
                    // until updateAllEntryOrgAndCategoryStatus recomputes them.
                    for (DynamicObject caterow : cateentry) {
                        DynamicObject currow = curcateentry.addNew();
                        currow.set("category", caterow.getDynamicObject("category"));
                        currow.set("orgstatus", "9");
                        currow.set("categorytype", caterow.getString("categorytype"));
                        currow.set("material", caterow.getDynamicObject("material"));
                        currow.set("categorystatus", "9");
                        currow.set("isenter", "1");
                    }
                }

                this.getView().updateView();
            } else {
                this.getModel().setValue("type", "1");
                this.getModel().setValue("certifiapply", null);
            }
        }

    }

    /**
     * Recomputes the statuses of every entryentity row. A "B" row uses its category id and an "A"
     * row uses its material id. Rows with no categorytype, another type, or a missing category or
     * material keep their values.
     */
    private void updateAllEntryOrgAndCategoryStatus() {
        int entryRowCount = this.getModel().getEntryRowCount("entryentity");
        for (int i = 0; i < entryRowCount; i++) {
            DynamicObject dyn = this.getModel().getEntryRowEntity("entryentity", i);
            if (dyn != null) {
                DynamicObject category = dyn.getDynamicObject("category");
                DynamicObject material = dyn.getDynamicObject("material");
                String categorytype = dyn.getString("categorytype");
                if (categorytype != null) {
                    if (categorytype.equals("B")) {
                        if (category != null) {
                            this.updateOrgAndCategoryOrMaterialStatus("B", i, (Long) category.getPkValue());
                        }
                    } else if (material != null && categorytype.equals("A")) {
                        this.updateOrgAndCategoryOrMaterialStatus("A", i, (Long) material.getPkValue());
                    }
                }
            }
        }
    }

    /**
     * Sets a row's orgstatus from the supplier's library record at org level (category id 0L). It
     * then sets categorystatus and isenter from the record for this category or material, where
     * type "A" means material and "B" means category.
     */
    private void updateOrgAndCategoryOrMaterialStatus(String type, int currentRow, long categoryOrMaterialId) {
        DynamicObject model = this.getModel().getDataEntity(true);
        long supplierId = SrmCommonUtil.getPkValue(model.getDynamicObject("supplier"));
        long orgId = SrmCommonUtil.getPkValue(model.getDynamicObject("org"));
        DynamicObject orgObj = SrmCategoryLibUtil.querySupplierCategory(supplierId, orgId, 0L);
        if (orgObj == null) {
            // With no org-level record, orgstatus shows ONGOING.
            this.getModel().setValue("orgstatus", SrmCategoryEnum.ONGOING.getVal(), currentRow);
        } else {
            this.getModel().setValue("orgstatus", orgObj.get("auditstatus"), currentRow);
        }

        DynamicObject obj = SrmCategoryLibUtil.querySupplierCategoryOrMaterial(supplierId, orgId, categoryOrMaterialId, type);
        // With no category or material record, the status is ONGOING and isenter is 1, so
        // deleteInvalidRows keeps the row's category.
        if (obj == null) {
            this.getModel().setValue("categorystatus", SrmCategoryEnum.ONGOING.getVal(), currentRow);
            this.getModel().setValue("isenter", 1, currentRow);
        } else {
            String auditStatus = obj.getString("auditstatus");
            this.getModel().setValue("categorystatus", auditStatus, currentRow);
            // An existing record sets isenter to 0 unless its status is QUITED or INVALID. For
            // example, an approved category gives isenter 0, so its assessment rows are deleted
            // before save, while an INVALID one gives 1 and is kept.
            if (!SrmCategoryEnum.QUITED.getVal().equals(auditStatus) && !SrmCategoryEnum.INVALID.getVal().equals(auditStatus)) {
                this.getModel().setValue("isenter", 0, currentRow);
            } else {
                this.getModel().setValue("isenter", 1, currentRow);
            }
        }

    }

    public void beforePropertyChanged(PropertyChangedArgs e) {
        ChangeData[] changeSet = e.getChangeSet();
        changeSet[0].getNewValue();
    }

    private void setBillEntryFromSupplier() {
        DynamicObject billObj = getModel().getDataEntity(true);
        long supplierId = SrmCommonUtil.getPkValue(billObj.getDynamicObject(SUPPLIER));
        // getPkValue yields 0 for an empty supplier. In that case, or when the supplier cannot be
        // loaded, the group lock, bizpartner and bank rows stay as they were.
        if(supplierId==0){
            //供应商为空直接返回
            return;
        }
        DynamicObject supplierObj = BusinessDataServiceHelper.loadSingle(Long.valueOf(supplierId), "srm_supplier");
        if(supplierObj == null){
            return;
        }
        //供应商分组
        Long groupId = supplierObj.getLong("group_id");
        String auditstatus = supplierObj.getString("auditstatus");
        // The group field is locked only when the supplier already has a nonzero group and its
        // auditstatus is SUCCESS, APTITUDE or UNAPROVE. Otherwise the group stays editable.
        if( groupId!=null && groupId!=0 && (SrmSupplierStatusEnum.SUCCESS.getValue().equals(auditstatus)||SrmSupplierStatusEnum.APTITUDE.getValue().equals(auditstatus)||SrmSupplierStatusEnum.UNAPROVE.getValue().equals(auditstatus))){
            this.getView().setEnable(Boolean.FALSE, new  String[] { "group" });
        }else{
            this.getView().setEnable(Boolean.TRUE, new  String[] {  "group" });
        }
        AbstractFormDataModel model = (AbstractFormDataModel)getModel();
        // The business partner id is copied from the supplier record.
        model.setValue("bizpartner", supplierObj.getLong("bizpartner_id"));

        // 获取供应商主页签银行信息
        model.deleteEntryData("entry_bank");
        // The old bank rows were deleted just before this check, so a supplier with no bank rows
        // leaves entry_bank empty.
        DynamicObjectCollection bankEntries = supplierObj.getDynamicObjectCollection("entry_bank");
        if(bankEntries==null||bankEntries.size()==0){
            // 银行信息为空
            return;
        }
        // Copies every supplier bank row in source order. seq is i + 1, so three bank rows get seq
        // 1, 2 and 3. Bank and currency are passed as ids.
        TableValueSetter vs = new TableValueSetter(new String[] {});
        // 序号
        int seq = 0;
        for (int i = 0; i < bankEntries.size(); i++) {
            DynamicObject entry = bankEntries.get(i);
            String accounttype = entry.getString("accounttype");
            String account = entry.getString("account");
            String accountname = entry.getString("accountname");
            long bank = (Long) entry.getDynamicObject("bank").getPkValue();
            long acccurr = (Long) entry.getDynamicObject("acccurr").getPkValue();
            boolean isdefault = entry.getBoolean("isdefault");
            String banknote = entry.getString("banknote");
            // 给表格赋值
            seq = i + 1;
            vs.set("seq", Integer.valueOf(seq), i);
            vs.set("accounttype", accounttype, i);
            vs.set("account", account, i);
            vs.set("accountname", accountname, i);
            vs.set("bank", Long.valueOf(bank), i);
            vs.set("acccurr", Long.valueOf(acccurr), i);
            vs.set("isdefault", Boolean.valueOf(isdefault), i);
            vs.set("banknote", banknote, i);
        }
        // All copied rows are created in one batch so the entry is built in a single model call.
        model.batchCreateNewEntryRow("entry_bank", vs);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        String operateKey = op.getOperateKey();
        //新的准入流程开关
        boolean enableNewAccessFlow = SrmCommonUtil.enableNewAccessFlow();
        // Under the new flow, save and submit first sort the entry_node rows through
        // AccessNodeUtil on the live data entity and refresh the view, so the stored order follows
        // that sort.
        if( enableNewAccessFlow && ("save".equals(operateKey) || "submit".equals(operateKey))){
            DynamicObject dynamicObject = this.getModel().getDataEntity(true);
            AccessNodeUtil.sortAccessNode(dynamicObject, SrmConstant.ENTRY_NODE, false);
            this.getView().updateView();
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String key = evt.getItemKey();
        if (StringUtils.isEmpty(key)) {
            return;
        }
        switch (key) {
            // Both the save and submit buttons prune invalid rows before the operation starts.
            // Operations started by other means do not pass through here.
            case "bar_save":
            case "barsubmit":
                this.deleteInvalidRows();
                break;
            case "bar_supinfo":
                //供应商信息查询
                DynamicObject supplier = this.getModel().getDataEntity().getDynamicObject("supplier");
                // Without a supplier, a tip is shown and no page opens. Otherwise the supplier's
                // srm_supplierreg page opens in view mode in a new main tab, keyed by the
                // supplier's primary key.
                if(supplier==null){
                    this.getView().showTipNotification(ResManager.loadKDString("请填写 供应商 后再进行查询。", "SrmAptitudeExamEdit_0", "scm-srm-formplugin", new Object[0]));
                    return;
                }
                OpenFormUtil.openBillPage(this.getView(), "srm_supplierreg", supplier.getPkValue(), BillOperationStatus.VIEW, ShowType.MainNewTabPage, null, null);
                break;
        }
    }

    // 删除无效行
    private void deleteInvalidRows() {
        // 单据行
        DynamicObjectCollection rows = this.getModel().getEntryEntity("entryentity");
        // Prunes assessment rows in three steps. It splits category ids by isenter, drops
        // assessment rows outside the kept set, then drops rows missing a category or factor and
        // repeated pairs. Only entryentity1 loses rows. Nothing is done when entryentity has no
        // rows.
        DynamicObjectCollection assessrows = this.getModel().getEntryEntity("entryentity1");
        if (rows != null & rows.size() > 0) {
            final IEntryOperate entryOp = this.getModel();
            final List<Integer> delLists = new ArrayList<Integer>();
            int i = 0;
            final Set<String> categoryIdSet = new HashSet<String>(256);
            final Set<String> otherCategoryIdSet = new HashSet<String>(256);
            // Category rows with isenter "1" put their category id in the keep set, and all other
            // rows with a category go to the drop set. Rows without a category are ignored.
            for (final DynamicObject row : rows) {
                String isenter = row.getString("isenter");
                DynamicObject category = row.getDynamicObject("category");
                String categoryid = row.getString("category.id");
                if (category == null) {
                    continue;
                }
                if (isenter != null && row.getString("isenter").trim().equals("1")) {
                    otherCategoryIdSet.add(categoryid);
                } else {
                    delLists.add(i);
                    categoryIdSet.add(categoryid);
                }
                i++;
            }
            final List<Integer> delIndexList = new ArrayList<Integer>(256);
            i = 0;
            for (final DynamicObject row : assessrows) {
                // An assessment row is marked for deletion when its examcategory id is in the drop
                // set or missing from the keep set. For example, with keep {10} and drop {20},
                // rows for 10 stay and rows for 20 or 30 go. Rows with no examcategory are left
                // for the last step.
                final String categoryid = row.getString("examcategory.id");
                // 如果品类不在考察范围内则删除。
                if (categoryid != null
                        && (categoryIdSet.contains(categoryid) || !otherCategoryIdSet.contains(categoryid))) {
                    delIndexList.add(i);
                }
                i++;
            }
            if (delLists.size() > 0 || delIndexList.size() > 0) {
                int[] delRows = new int[delLists.size()];
                for (int j = 0; j < delLists.size(); j++) {
                    delRows[j] = delLists.get(j);
                }
                int[] delIndexRows = new int[delIndexList.size()];
                for (int j = 0; j < delIndexList.size(); j++) {
                    delIndexRows[j] = delIndexList.get(j);
                }
                // Deletion of the marked rows runs before the duplicate scan, so the scan sees
                // only the remaining rows and fresh indexes.
                entryOp.deleteEntryRows("entryentity1", delIndexRows);

            }

            // The entry is read again after the first deletion so that indexes match the current
            // rows.
            final DynamicObjectCollection targetrows = this.getModel().getEntryEntity("entryentity1");
            final Set<String> isrepeatset = new HashSet<String>(targetrows.size() << 1);
            final List<Integer> delIndex = new ArrayList<Integer>(10);
            // 删除品类或评审要素为空，以及品类与评审要素重复的行
            for (int j = 0; j < targetrows.size(); j++) {
                DynamicObject targetrow = targetrows.get(j);
                // Rows missing either examcategory or evafactorconfig are removed. This includes
                // rows seeded in beforeBindData, which carry no examcategory.
                if (targetrow.getDynamicObject("examcategory") == null
                        || targetrow.getDynamicObject("evafactorconfig") == null) {
                    delIndex.add(j);
                } else {
                    // The key joins the category id and the factor id. The first row with a given
                    // key is kept and every later row with the same key is removed.
                    String cateandevaconfig = targetrow.getDynamicObject("examcategory").getString("id")
                            + targetrow.getDynamicObject("evafactorconfig").getString("id");
                    if (!isrepeatset.contains(cateandevaconfig) && !StringUtils.isBlank(cateandevaconfig)) {
                        isrepeatset.add(cateandevaconfig);
                    } else {
                        delIndex.add(j);
                    }
                }
            }
            int[] delRepeatIndexRows = new int[delIndex.size()];
            for (int j = 0; j < delIndex.size(); j++) {
                delRepeatIndexRows[j] = delIndex.get(j);
            }
            // The deletion runs even when no row was marked, in which case an empty index array is
            // passed.
            entryOp.deleteEntryRows("entryentity1", delRepeatIndexRows);

        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Fills the assessment entry before binding, in one of two ways chosen by whether category
        // config applies to the header org, and then sets the editability of org and categories by
        // bill type.
        super.beforeBindData(e);
        SrmCategoryConfigService iSrmCategoryConfigService = new SrmCategoryConfigService();
        DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");

        // When category config does not apply and an org is set, an empty assessment entry gets
        // one row per matching config. Each row takes its target and note from that config's first
        // entry row and has no examcategory.
        if(!iSrmCategoryConfigService.isCategory(org))
        {
            if (Objects.nonNull(org)) {
                Long orgid = org.getLong("id");
                String selectfiled = "evafactorconfig,assesscontent,category,target,categorynote";
                DynamicObject[] dyos = BusinessDataServiceHelper.load("pbd_aptitudestdconfig", selectfiled, new QFilter[]{(new QFilter("createorg.id", "=", orgid)).and(new QFilter("enable", "=", "1").and(new QFilter("status", "=", "C")))});
                DynamicObjectCollection entrycolls = this.getModel().getEntryEntity("entryentity1");
                // Seeding happens only when entryentity1 is empty, so reopening a bill does not
                // add rows twice.
                if (entrycolls.size() == 0) {
                    for (DynamicObject dyo : dyos) {
                        DynamicObjectCollection entrydyos = dyo.getDynamicObjectCollection("entryentity");
                        if (entrydyos.size() != 0) {
                            DynamicObject entrydyo = entrydyos.get(0);
                            DynamicObject newentryrow = entrycolls.addNew();
                            newentryrow.set("evafactorconfig", dyo.getDynamicObject("evafactorconfig"));
                            newentryrow.set("assesscontent", dyo.getString("assesscontent"));
                            newentryrow.set("target", entrydyo.getString("target"));
                            newentryrow.set("examremark", entrydyo.getString("categorynote"));
                        }
                    }
                }
            }
        }
        else if (this.getModel().getValue("type").equals("0"))
        {
            // When category config applies and the type is "0", org and every row's category are
            // locked, since they came from the certification apply.
            this.getView().setEnable(Boolean.FALSE, new String[]{"org"});
            DynamicObjectCollection entrycate = this.getModel().getEntryEntity("entryentity");
            for(int i = 0; i < entrycate.size(); ++i) {
                this.getView().setEnable(Boolean.FALSE, i, new String[]{"category"});
            }

            if (Objects.nonNull(org)) {
                Long orgid = org.getLong("id");
                String selectfiled = "evafactorconfig,assesscontent,category,target,categorynote";
                DynamicObject[] pbdaptitudestdconfigs = BusinessDataServiceHelper.load("pbd_aptitudestdconfig", selectfiled, new QFilter[]{(new QFilter("createorg.id", "=", orgid)).and(new QFilter("enable", "=", "1").and(new QFilter("status", "=", "C")))});
                DynamicObjectCollection entrydyos = this.getModel().getEntryEntity("entryentity");
                Set<String> entrycateidset = new HashSet<>(entrydyos.size() << 1);
                DynamicObjectCollection targetentrydyos = this.getModel().getEntryEntity("entryentity1");
                // The assessment entry is filled only when categories exist and no assessment rows
                // do yet. Every config entry row whose category appears among the bill's
                // categories adds one row.
                if (entrydyos.size() != 0 && targetentrydyos.size() == 0) {
                    for (DynamicObject entrydyo : entrydyos) {
                        DynamicObject category = entrydyo.getDynamicObject("category");
                        if (category != null) {
                            entrycateidset.add(category.getString("id"));
                        }
                    }

                    for (DynamicObject pbdaptitudestdconfig : pbdaptitudestdconfigs) {
                        DynamicObjectCollection configcolls = pbdaptitudestdconfig.getDynamicObjectCollection("entryentity");

                        for (DynamicObject entryrow : configcolls) {
                            DynamicObject category = entryrow.getDynamicObject("category");
                            if (category != null && entrycateidset.contains(category.getString("id"))) {
                                DynamicObject newcate = targetentrydyos.addNew();
                                newcate.set("evafactorconfig", pbdaptitudestdconfig.getDynamicObject("evafactorconfig"));
                                newcate.set("assesscontent", pbdaptitudestdconfig.getString("assesscontent"));
                                newcate.set("examcategory", entryrow.getDynamicObject("category"));
                                newcate.set("target", entryrow.getString("target"));
                                newcate.set("examremark", entryrow.getString("categorynote"));
                            }
                        }
                    }
                }
            }
        }

        // Type "1" bills keep org and every category cell editable. A null type makes this equals
        // call fail.
        if (this.getModel().getValue("type").equals("1")) {
            this.getView().setEnable(Boolean.TRUE, new String[]{"org"});
            DynamicObjectCollection entrycate = this.getModel().getEntryEntity("entryentity");
            for(int i = 0; i < entrycate.size(); ++i) {
                this.getView().setEnable(Boolean.TRUE, i, new String[]{"category"});
            }
        }

    }

    /**
     * Makes each named field required exactly when the entry has at least one row. Each name is
     * looked up as a control and cast to FieldEdit, so it must name a field control on the form.
     */
    private void setMetaEntryFieldEditIsMustInput(String entryName, String... fieldNames) {
        if (fieldNames != null) {
            int size = this.getModel().getDataEntity(true).getDynamicObjectCollection(entryName).getRowCount();
            boolean flag = false;
            if (size != 0) {
                flag = true;
            }

            for(int i = 0; i < fieldNames.length; ++i) {
                FieldEdit fieldEdit = this.getControl(fieldNames[i]);
                fieldEdit.setMustInput(flag);
            }

        }
    }

}
