/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control;

import kd.bos.form.FormView;

/** A clickable icon. */
public class Vector extends Control {
    public Vector(String key, FormView view) {
        super(key, view);
    }
}
