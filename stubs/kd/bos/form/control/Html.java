/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control;

import kd.bos.form.FormView;

public class Html extends Control {
    public Html(String key, FormView view) {
        super(key, view);
    }

    public void setConent(String content) { view.state("html:" + key, content); }
}
