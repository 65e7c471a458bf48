/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormView;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadListener;

public class Toolbar extends Control {
    private final List<UploadListener> uploadListeners = new ArrayList<>();
    private final List<ItemClickListener> itemClickListeners = new ArrayList<>();

    public Toolbar(String key, FormView view) {
        super(key, view);
    }

    public void addUploadListener(UploadListener listener) { uploadListeners.add(listener); }

    public List<UploadListener> getUploadListeners() { return uploadListeners; }

    public void addItemClickListener(ItemClickListener listener) { itemClickListeners.add(listener); }

    public List<ItemClickListener> getItemClickListeners() { return itemClickListeners; }
}
