/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {
    private final Object[] urls;

    public UploadEvent(Object source, Object... urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() { return urls; }
}
