package kd.scm.common.util;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.ShowType;

public class BaseDataViewDetailUtil {
    /** Shows the record pkId of entity in form formId, read only, in a new tab. */
    public static BillShowParameter buildShowParam(Object pkId, String formId, String entity) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setBillStatus(BillOperationStatus.VIEW);
        parameter.setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("entity", entity);
        return parameter;
    }
}
