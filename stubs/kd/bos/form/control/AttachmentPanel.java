/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormView;

public class AttachmentPanel extends Control {
    public AttachmentPanel(String key, FormView view) {
        super(key, view);
    }

    public void bindData(List<Map<String, Object>> attachments) { view.state("attachments:" + key, attachments); }
}
