/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.ClickListener;

/** A control of a form's layout; what it is asked to show goes to the view's states. */
public class Control {
    protected final String key;
    protected final FormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key, FormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() { return key; }

    public void addClickListener(ClickListener listener) { clickListeners.add(listener); }

    public List<ClickListener> getClickListeners() { return clickListeners; }
}
