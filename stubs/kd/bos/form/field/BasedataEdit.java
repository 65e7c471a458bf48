/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.field.events.BeforeF7ViewDetailListener;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> f7Listeners = new ArrayList<>();
    private final List<BeforeF7ViewDetailListener> viewDetailListeners = new ArrayList<>();

    public BasedataEdit(String key, FormView view) {
        super(key, view);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { f7Listeners.add(listener); }

    public List<BeforeF7SelectListener> getF7Listeners() { return f7Listeners; }

    public void addBeforeF7ViewDetailListener(BeforeF7ViewDetailListener listener) { viewDetailListeners.add(listener); }

    public List<BeforeF7ViewDetailListener> getViewDetailListeners() { return viewDetailListeners; }
}
