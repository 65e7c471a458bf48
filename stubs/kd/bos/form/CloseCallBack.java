/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.form;

/** Where the host reports back when a form opened by a plug-in closes. */
public class CloseCallBack {
}
