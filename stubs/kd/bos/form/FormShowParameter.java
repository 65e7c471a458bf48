/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/** What a form is opened with: its id, how it is shown and its custom parameters. */
public class FormShowParameter {
    private String formId;
    private ShowType showType;
    private OperationStatus status;
    private CloseCallBack closeCallBack;
    private final Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() { return formId; }

    public void setFormId(String formId) { this.formId = formId; }

    public void setShowType(ShowType showType) { this.showType = showType; }

    public OperationStatus getStatus() { return status; }

    public void setStatus(OperationStatus status) { this.status = status; }

    public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }

    public FormShowParameter getShowParameter() { return this; }

    public Map<String, Object> getCustomParams() { return customParams; }

    public Object getCustomParam(String key) { return customParams.get(key); }

    public void setCustomParam(String key, Object value) { customParams.put(key, value); }

    public void setCustomParams(Map<String, Object> params) {
        if (params != null) {
            customParams.putAll(params);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{form=" + formId + ", showType=" + showType + (status == null ? "" : ", status=" + status)
                + (customParams.isEmpty() ? "" : ", params=" + customParams) + "}";
    }
}
