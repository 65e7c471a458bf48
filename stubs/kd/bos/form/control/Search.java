/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.SearchEnterListener;

public class Search extends Control {
    private final List<SearchEnterListener> enterListeners = new ArrayList<>();

    public Search(String key, FormView view) {
        super(key, view);
    }

    public void addEnterListener(SearchEnterListener listener) { enterListeners.add(listener); }

    public List<SearchEnterListener> getEnterListeners() { return enterListeners; }
}
