/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.cardentry;

import kd.bos.form.FormView;
import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {
    public CardEntry(String key, FormView view) {
        super(key, view);
    }

    public void setChildVisible(boolean visible, int row, String[] keys) {
        for (String child : keys) {
            view.state("visible:" + child + "#" + row, visible);
        }
    }
}
