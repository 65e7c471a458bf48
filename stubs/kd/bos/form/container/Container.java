/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.container;

import kd.bos.form.FormView;
import kd.bos.form.control.Control;

public class Container extends Control {
    public Container(String key, FormView view) {
        super(key, view);
    }

    public void deleteControls(String[] keys) {
        for (String child : keys) {
            view.state("deleted:" + child, true);
        }
    }
}
