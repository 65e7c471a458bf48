package kd.scm.srm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scm.common.util.SrmCommonUtil;

/** F7 listeners shared by the SRM bills. */
public class SrmCommUtil {
    /** The field's list opens only when preField is filled; otherwise the user is asked to fill it first. */
    public static void addValidatePreValueBeforeF7Listener(AbstractFormPlugin plugin, String field, String preField) {
        BasedataEdit edit = plugin.getControl(field);
        edit.addBeforeF7SelectListener(evt -> {
            if (plugin.getModel().getValue(preField) == null) {
                plugin.getView().showTipNotification(String.format(ResManager.loadKDString("请先选择 %s。", "SrmCommUtil_0", "scm-srm-common", new Object[0]), preField));
                evt.setCancel(true);
            }
        });
    }

    /** The aptitude number list shows the audited aptitude exams of the bill's supplier and org. */
    public static void addAptitudeNoBeforeF7Listener(AbstractFormPlugin plugin) {
        BasedataEdit edit = plugin.getControl("aptitudeno");
        edit.addBeforeF7SelectListener(evt -> {
            DynamicObject bill = plugin.getModel().getDataEntity();
            QFilter filter = new QFilter("supplier.id", "=", SrmCommonUtil.getPkValue(bill.getDynamicObject("supplier")))
                    .and("org.id", "=", SrmCommonUtil.getPkValue(bill.getDynamicObject("org")))
                    .and("auditstatus", "=", "C");
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().getQFilters().add(filter);
        });
    }
}
