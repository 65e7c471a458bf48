/*
 * Hides the left panel of the splitcontainerap split container when new form data is created; the
 * bind-data hook only delegates to the base class.
 */
package kd.scm.srm.formplugin;

import java.util.EventObject;

import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SrmScoreHelprExt extends AbstractFormPlugin {

    @Override
    public void afterCreateNewData(EventObject e) {
        SplitContainer splitContainer = this.getControl("splitcontainerap");
        splitContainer.hidePanel(SplitDirection.left,true);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }


}
