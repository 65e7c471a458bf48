/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.container;

import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;

public class Tab extends Container {
    public Tab(String key, FormView view) {
        super(key, view);
    }

    /** The tab pages: the layout's controls placed in this tab. */
    public List<Control> getItems() { return view.getChildren(key); }
}
