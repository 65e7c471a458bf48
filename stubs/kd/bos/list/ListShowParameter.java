/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public ListFilterParameter getListFilterParameter() { return listFilterParameter; }

    @Override
    public String toString() { return super.toString().replaceFirst("\\}$", ", " + listFilterParameter + "}"); }
}
