/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** The filters a list opens with: one main filter and any number of added ones. */
public class ListFilterParameter {
    private QFilter filter;
    private final List<QFilter> qFilters = new ArrayList<>();

    public QFilter getFilter() { return filter; }

    public void setFilter(QFilter filter) { this.filter = filter; }

    public List<QFilter> getQFilters() { return qFilters; }

    @Override
    public String toString() { return "filter=" + filter + ", qFilters=" + qFilters; }
}
