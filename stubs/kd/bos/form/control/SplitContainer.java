/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control;

import kd.bos.form.FormView;

public class SplitContainer extends Control {
    public SplitContainer(String key, FormView view) {
        super(key, view);
    }

    public void hidePanel(SplitDirection direction, boolean hide) { view.state("hidePanel:" + key + "." + direction, hide); }
}
