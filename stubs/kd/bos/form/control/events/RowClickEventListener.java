/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form.control.events;

/** Listens to row clicks of an entry grid. */
public interface RowClickEventListener {
}
