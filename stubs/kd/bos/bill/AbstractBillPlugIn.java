/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.bill;

import java.util.EventObject;

import kd.bos.form.plugin.AbstractFormPlugin;

/** A bill form plug-in: it gets the clicks of the bill's main toolbar tbmain. */
public class AbstractBillPlugIn extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        if (getView().getControl("tbmain") != null) {
            addItemClickListeners("tbmain");
        }
    }
}
