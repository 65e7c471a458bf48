/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormView;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

/** The grid of an entry: its selected rows and the listeners of its cells and items. */
public class EntryGrid extends Toolbar {
    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();
    private final List<HyperLinkClickListener> hyperLinkListeners = new ArrayList<>();
    private int[] selectRows = new int[0];

    public EntryGrid(String key, FormView view) {
        super(key, view);
    }

    public void addRowClickListener(RowClickEventListener listener) { rowClickListeners.add(listener); }

    public void addHyperClickListener(HyperLinkClickListener listener) { hyperLinkListeners.add(listener); }

    public List<HyperLinkClickListener> getHyperLinkListeners() { return hyperLinkListeners; }

    public int[] getSelectRows() { return selectRows; }

    public void setSelectRows(int... rows) { selectRows = rows; }

    public IDataModel getModel() { return view.getModel(); }
}
