/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.control.Search;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * A form as the host runs it: the layout's plug-ins get this view and its model, and the user's
 * actions (clicks, items, F7 opens, links, uploads, operations) reach them as events. Everything the
 * form is asked to show is kept here to be read back.
 */
public class FormView implements IFormView {
    /** Operations of a bill that write the bill to the store. */
    private static final List<String> DATA_OPERATIONS = Arrays.asList("save", "submit", "audit", "unaudit");

    private final FormShowParameter showParameter;
    private final EntityMetadataCache.Layout layout;
    private final AbstractFormDataModel model;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final IPageCache pageCache = new IPageCache() {
        @Override
        public String get(String key) { return cache.get(key); }

        @Override
        public void put(String key, String value) {
            if (value == null) {
                cache.remove(key);
            } else {
                cache.put(key, value);
            }
        }

        @Override
        public void remove(String key) { cache.remove(key); }
    };

    /** Notifications, messages, urls and downloads, each as "kind: text". */
    public final List<String> shown = new ArrayList<>();
    /** Forms and lists opened from this form, F7 lists included. */
    public final List<FormShowParameter> forms = new ArrayList<>();
    /** Visible, enabled, text and other states the controls were given, by "state:key". */
    public final Map<String, Object> states = new LinkedHashMap<>();
    public Object returnedData;
    public boolean closed;

    private FormView(FormShowParameter showParameter) {
        this.showParameter = showParameter;
        this.layout = EntityMetadataCache.getLayout(showParameter.getFormId());
        Object pk = showParameter instanceof BillShowParameter ? ((BillShowParameter) showParameter).getPkId() : null;
        DynamicObject data = pk == null ? null : BusinessDataServiceHelper.loadSingle(pk, showParameter.getFormId());
        this.model = new AbstractFormDataModel(data == null ? new DynamicObject(layout.type) : data);
        model.setPropertyChangedListener(e -> plugins.forEach(p -> p.propertyChanged(e)));
    }

    /** Opens a form (a bill when the parameter names a stored record) and runs its plug-ins up to bound data. */
    public static FormView open(FormShowParameter showParameter) {
        FormView view = new FormView(showParameter);
        boolean isNew = !(showParameter instanceof BillShowParameter) || ((BillShowParameter) showParameter).getPkId() == null;
        for (String className : view.layout.plugins) {
            try {
                AbstractFormPlugin plugin = (AbstractFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(view);
                view.plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create plug-in " + className, e);
            }
        }
        EventObject e = new EventObject(view);
        view.plugins.forEach(p -> p.registerListener(e));
        if (isNew) {
            view.plugins.forEach(p -> p.afterCreateNewData(e));
        }
        view.plugins.forEach(p -> p.beforeBindData(e));
        view.plugins.forEach(p -> p.afterBindData(e));
        return view;
    }

    public static FormView open(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return open(parameter);
    }

    public void state(String name, Object value) { states.put(name, value); }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        String[] declared = layout.controls.get(key);
        if (declared == null) {
            return null;
        }
        return (T) controls.computeIfAbsent(key, k -> create(k, declared[0]));
    }

    private Control create(String key, String kind) {
        switch (kind) {
            case "SplitContainer": return new SplitContainer(key, this);
            case "EntryGrid": return new EntryGrid(key, this);
            case "CardEntry": return new CardEntry(key, this);
            case "Container": return new Container(key, this);
            case "Tab": return new Tab(key, this);
            case "Label": return new Label(key, this);
            case "Search": return new Search(key, this);
            case "Vector": return new Vector(key, this);
            case "Toolbar": return new Toolbar(key, this);
            case "Html": return new Html(key, this);
            case "AttachmentPanel": return new AttachmentPanel(key, this);
            case "FieldEdit": return new FieldEdit(key, this);
            case "BasedataEdit": return new BasedataEdit(key, this);
            default: return new Control(key, this);
        }
    }

    /** The controls the layout places inside a control. */
    public List<Control> getChildren(String parentKey) {
        List<Control> children = new ArrayList<>();
        layout.controls.forEach((key, declared) -> {
            if (parentKey.equals(declared[1])) {
                children.add(getControl(key));
            }
        });
        return children;
    }

    @Override
    public AbstractFormDataModel getModel() { return model; }

    @Override
    public IPageCache getPageCache() { return pageCache; }

    @Override
    public FormShowParameter getFormShowParameter() { return showParameter; }

    // ---- the user's actions, fired as the host fires them ----

    public void click(String key) {
        Control control = getControl(key);
        for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
            listener.click(new EventObject(control));
        }
    }

    /** Clicks a toolbar item (the layout gives its toolbar) and then runs its operation, if it has one. */
    public void itemClick(String itemKey, String operationKey) {
        Toolbar toolbar = getControl(layout.controls.get(itemKey)[1]);
        BeforeItemClickEvent before = new BeforeItemClickEvent(toolbar, itemKey);
        for (ItemClickListener listener : toolbar.getItemClickListeners()) {
            listener.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        for (ItemClickListener listener : toolbar.getItemClickListeners()) {
            listener.itemClick(new ItemClickEvent(toolbar, itemKey));
        }
        if (operationKey != null) {
            doOperation(operationKey);
        }
    }

    /** Opens the F7 list of a basedata field on an entry row (0 for a header field); the list is kept unless cancelled. */
    public BeforeF7SelectEvent f7(String fieldKey, int row) {
        BasedataEdit edit = getControl(fieldKey);
        DynamicProperty property = model.getDataEntityType().findProperty(fieldKey);
        ListShowParameter list = new ListShowParameter();
        list.setFormId(property.getRefEntity());
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, property, row, list);
        for (BeforeF7SelectListener listener : edit.getF7Listeners()) {
            listener.beforeF7Select(evt);
        }
        if (!evt.isCancel()) {
            forms.add(list);
        }
        return evt;
    }

    public void viewDetail(String fieldKey, Object pk) {
        BasedataEdit edit = getControl(fieldKey);
        for (BeforeF7ViewDetailListener listener : edit.getViewDetailListeners()) {
            listener.beforeF7ViewDetail(new BeforeF7ViewDetailEvent(edit, pk));
        }
    }

    public void hyperLinkClick(String gridKey, String fieldName, int row) {
        EntryGrid grid = getControl(gridKey);
        model.setEntryCurrentRowIndex(gridKey, row);
        for (HyperLinkClickListener listener : grid.getHyperLinkListeners()) {
            listener.hyperLinkClick(new HyperLinkClickEvent(grid, fieldName, row));
        }
    }

    public void search(String key, String text) {
        Search search = getControl(key);
        for (SearchEnterListener listener : search.getEnterListeners()) {
            listener.search(new SearchEnterEvent(search, text));
        }
    }

    public void upload(String toolbarKey, String url) {
        Toolbar toolbar = getControl(toolbarKey);
        for (UploadListener listener : toolbar.getUploadListeners()) {
            listener.upload(new UploadEvent(toolbar, url));
        }
    }

    /** Runs a form operation: beforeDoOperation may cancel it; a bill's data operations go to the operation service. */
    public boolean doOperation(String operationKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new AbstractOperate(operationKey));
        plugins.forEach(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return false;
        }
        // Only save, submit, audit and unaudit on a bill form reach the operation service here;
        // any other key, or any key on a form that is not a bill, succeeds at once with an empty
        // result and runs no operation.
        OperationResult result = layout.bill && DATA_OPERATIONS.contains(operationKey)
                ? OperationServiceHelper.executeOperate(operationKey, showParameter.getFormId(), new DynamicObject[]{model.getDataEntity()}, OperateOption.create())
                : new OperationResult(true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(this, operationKey, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        return result.isSuccess();
    }

    // ---- what the plug-ins ask the form to show ----

    @Override
    public void showMessage(String message) { shown.add("message: " + message); }

    @Override
    public void showMessage(String title, String message, MessageTypes type) { shown.add("message: " + title + " | " + message); }

    @Override
    public void showTipNotification(String message) { shown.add("tip: " + message); }

    @Override
    public void showErrorNotification(String message) { shown.add("error: " + message); }

    @Override
    public void showSuccessNotification(String message) { shown.add("success: " + message); }

    /**
     * The parameter is only recorded in forms; no form opens, so the opened form's plug-ins never
     * run and its close callback never fires.
     */
    @Override
    public void showForm(FormShowParameter parameter) { forms.add(parameter); }

    /**
     * The url is only recorded; no browser page opens here.
     */
    @Override
    public void openUrl(String url) { shown.add("url: " + url); }

    /**
     * Only the url is recorded; no file is transferred to the user.
     */
    @Override
    public void download(String url) { shown.add("download: " + url); }

    /**
     * The data is only kept in returnedData; close does not hand it to a parent form, unlike the
     * platform, which passes it to the parent when this form closes.
     */
    @Override
    public void returnDataToParent(Object data) { returnedData = data; }

    @Override
    public void close() {
        // In this stub, closing only fires beforeClosed, records its checkDataChange flag under
        // the state checkDataChange and sets closed. No data-change prompt appears even when the
        // flag is true, and nothing leaves the screen.
        BeforeClosedEvent e = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(e));
        state("checkDataChange", e.isCheckDataChange());
        closed = true;
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            state("visible:" + key, visible);
        }
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            state("enable:" + key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) {
        for (String key : keys) {
            state("enable:" + key + "#" + row, enable);
        }
    }

    /** Redrawing is the host's; nothing is kept. */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) { state("metadata:" + key, metadata); }
}
