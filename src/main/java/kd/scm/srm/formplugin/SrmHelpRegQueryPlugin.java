/*
 * Shows up to three srm_srmhelp records in a viewer form and enables an agree button only after
 * the user ticks every agreement checkbox. afterBindData reads comma-separated ids from the show
 * parameters and renders each record's name, HTML content and attachments into indexed tab, HTML
 * and attachment controls. It then hides the unused tabs and caches in the page cache how many ids
 * it parsed. propertyChanged reads that cached count to check the agreerge checkboxes and swap the
 * visible toolbar button. itemClick handles the agree button by returning to the caller or opening
 * the main page, then closes the form.
 */
package kd.scm.srm.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.BizLog;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.CommonUtil;

public class SrmHelpRegQueryPlugin extends AbstractFormPlugin {

    /**
     * Custom show-parameter key whose value is a comma-separated list of srm_srmhelp ids; when it
     * is absent the form shows its own bound content instead.
     */
    public static final String JUMP_NOTICEID = "noticeId";
    public static final String formId = "srm_srmhelp";
    /**
     * Control-key prefixes: tab i is TABNAME_PRE+i, while the first HTML and attachment controls
     * use the bare prefix and later ones append the index (htmlap, htmlap1, htmlap2).
     */
    public static final String TABNAME_PRE = "tabpageap";
    public static final String HTMNAME_PRE = "htmlap";
    public static final String ATTACHMENTID = "attachmentpanel";

    /**
     * 在表单数据绑定之后触发该事件。
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> customParams = getView().getFormShowParameter().getShowParameter().getCustomParams();
        String id = (String)customParams.get(JUMP_NOTICEID);
        // The agree button starts hidden; propertyChanged reveals it only once every agreement
        // checkbox is ticked.
        this.getView().setVisible(false,"bar_agree");
        if (id != null) {
            String[] splitIds = id.split(",");
            String selectFields = "id,billno,status,name,billstatus,biztype,content,remark,creator,createtime," +
                    "modifier,modifytime,auditor,auditdate,necessaryreg";
            List<Long> idObject = new ArrayList<>(splitIds.length);
            // Empty fragments, such as the trailing one in "1,2,", are skipped. If a fragment is
            // not a number, parsing stops there and the ids parsed so far are still queried.
            // notice_size is then not cached, so propertyChanged returns early on every checkbox
            // change.
            try {
                for (String splitId : splitIds) {
                    if(StringUtils.isEmpty(splitId)){
                        continue;
                    }
                    idObject.add(Long.valueOf(splitId));
                }
                // Marks the ids as parsed; once the tabs are filled it is replaced by the count of
                // notices shown, which propertyChanged uses to decide how many checkboxes to
                // inspect, e.g. three shown notices mean agreerge, agreerge1 and agreerge2.
                getPageCache().put("notice_size",String.valueOf(idObject.size()));
            } catch (NumberFormatException e1) {
                BizLog.log("SrmHelpRegQueryPlugin NumberFormatException :" + e1.getMessage());
            }
            QFilter filter = new QFilter("id", "in", idObject);
            // Records with the higher necessaryreg value come first, then the most recently
            // modified, and that order decides which records land in the three tabs.
            DynamicObjectCollection srm_srmhelps = QueryServiceHelper.query(formId, selectFields, new QFilter[]{filter},"necessaryreg desc,modifytime desc");
            if (!CollectionUtils.isEmpty(srm_srmhelps)) {
                Tab tabap =  getControl("tabap");
                List<Control> items = tabap.getItems();
                // Starts as every tab key; each tab that receives a record is removed, and
                // whatever remains is hidden after the loop.
                List<String> itemNames = items.stream().map(x-> x.getKey()).collect(Collectors.toList());
                int i = 0;
                for (DynamicObject srm_srmhelp : srm_srmhelps) {
                    // Only indexes 0 to 2 are filled, so records beyond the third are skipped
                    // while the loop runs on without effect.
                    if(i > 2){
                        continue;
                    }
                    String name = srm_srmhelp.getString("name");
                    String tabName = TABNAME_PRE + i;
                    itemNames.remove(tabName);
                    Map<String,Object> prop = new HashMap<>(1);
                    prop.put("text",new LocaleString(name));
                    // Retitles the tab with the record's name through a metadata update rather
                    // than a model field.
                    this.getView().updateControlMetadata(tabName,prop);
                    String htmlName = "";
                    String attachKey = "";
                    if(i == 0) {
                        htmlName = HTMNAME_PRE;
                        attachKey = ATTACHMENTID;
                    } else {
                        htmlName = HTMNAME_PRE + i;
                        attachKey = ATTACHMENTID + i;
                    }
                    Html html = this.getView().getControl(htmlName);
                    html.setConent(srm_srmhelp.getString("content"));
                    Object pkId = srm_srmhelp.getString("id");
                    AttachmentPanel attach = this.getView().getControl(attachKey);
                    // Attachments come from the record's attachmentpanel on srm_srmhelp, keyed by
                    // its id as a string, whichever panel on this form shows them.
                    attach.bindData(AttachmentServiceHelper.getAttachments("srm_srmhelp", pkId, "attachmentpanel"));
                    i++;
                }
                if (getPageCache().get("notice_size") != null) {
                    getPageCache().put("notice_size", String.valueOf(i));
                }
                String[] itemNameArrys = new String[itemNames.size()];
                itemNameArrys = itemNames.toArray(itemNameArrys);
                // Hides tabs that got no record, e.g. two records leave tabpageap2 and any other
                // unused tab key hidden.
                this.getView().setVisible(false,itemNameArrys);
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("您要读取的数据在系统中不存在，可能已经被删除!", "SrmHelpRegQueryPlugin_0", "scm-srm-formplugin", new Object[0]));
            }
        } else {
            // Without ids, the first HTML control shows the content field of the form's own data
            // entity.
            Html html = this.getView().getControl(HTMNAME_PRE);
            html.setConent(this.getModel().getDataEntity().getString("content"));
        }
    }

    /**
     * 值改变事件
     *
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Reacts to any field whose name starts with agreerge (agreerge, agreerge1, ...) by
        // recomputing which of bar_agree and bar_disable_display is visible; titlepanelflex is
        // refreshed after each switch so the toolbar redraws.
        String name = e.getProperty().getName();
        if (name.startsWith("agreerge")){
            String notice_size = this.getPageCache().get("notice_size");
            if (StringUtils.isEmpty(notice_size)) {
                return;
            }
            Integer size = Integer.valueOf(notice_size);
            boolean agreerge = this.getModel().getDataEntity().getBoolean("agreerge");
            //未勾选同意时，禁用同意按钮
            if (!agreerge){
                this.getView().setVisible(false,"bar_agree");
                this.getView().setVisible(true,"bar_disable_display");
                this.getView().updateView("titlepanelflex");
                return;
            }
            // Checks agreerge1 through agreerge(size-1); with size 1 the loop is empty and the
            // first checkbox alone decides.
            for (int i = 1; i < size; i++) {
                boolean agreergei = this.getModel().getDataEntity().getBoolean("agreerge"+i);
                if(!agreergei){
                    this.getView().setVisible(false,"bar_agree");
                    this.getView().setVisible(true,"bar_disable_display");
                    this.getView().updateView("titlepanelflex");
                    return;
                }
            }
            this.getView().setVisible(false,"bar_disable_display");
            this.getView().setVisible(true,"bar_agree");
            this.getView().updateView("titlepanelflex");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Routes clicks on toolbar tbmain to itemClick.
        addItemClickListeners("tbmain");
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String key = evt.getItemKey();
        // Callers passing type oldsrm get "agree" returned to the parent form. Otherwise, when no
        // version parameter is given, the main page opens for a guest user with the current
        // account id. The form closes in both cases, but only when custom parameters exist.
        if ("bar_agree".equals(key)){
            Map<String, Object> customParams = getView().getFormShowParameter().getShowParameter().getCustomParams();
            if(Objects.nonNull(customParams)){
                Object version = customParams.get("version");
                Object type = customParams.get("type");
                if(Objects.nonNull(type) && "oldsrm".equals(type)){
                    getView().returnDataToParent("agree");
                } else {
                    RequestContext requestContext = RequestContext.get();
                    String accountId = requestContext.getAccountId();
                    if(Objects.isNull(version)) {
                        this.getView().openUrl(CommonUtil.getDomainUrlWidthouSlash() +
                                "/kingdee/pur/srmmainpage/srmmainpage.html?userId=guest&accountId=" + accountId + "&opentype=1");
                    }
                }
                this.getView().close();
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Turns off the unsaved-changes check so ticked checkboxes don't raise a save prompt when
        // the form closes.
        e.setCheckDataChange(Boolean.FALSE);
    }
}
