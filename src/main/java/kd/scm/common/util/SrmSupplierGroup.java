package kd.scm.common.util;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

public class SrmSupplierGroup {
    /** The supplier group list shows the groups the org may use; without an org it is not narrowed. */
    public static void beforeF7Select(BeforeF7SelectEvent evt, Long orgId) {
        if (orgId == null) {
            return;
        }
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        showParameter.getListFilterParameter().getQFilters().add(BaseDataServiceHelper.getBaseDataFilter("bd_suppliergroup", orgId));
    }
}
