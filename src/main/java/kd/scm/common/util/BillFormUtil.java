/*
 * Fills in and returns show parameters without opening anything, so showing the form is left to
 * the caller. Each builder copies its arguments onto a fresh parameter.
 */
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/** Builds the show parameters of bills and dynamic forms. */
public class BillFormUtil {
    /**
     * The bill builder also sets the record key and an OperationStatus. Because pkId is a
     * primitive long, it can never be null.
     */
    public static BillShowParameter assembleShowBillFormParam(String formId, ShowType showType, OperationStatus status, long pkId,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setShowType(showType);
        parameter.setStatus(status);
        parameter.setPkId(pkId);
        parameter.setCustomParams(params);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }

    /**
     * Unlike the bill builder, this one takes no record key and no status, and showType comes last
     * in its arguments.
     */
    public static FormShowParameter assembleShowDynamicFormParam(String formId, Map<String, Object> params, CloseCallBack closeCallBack,
            ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setShowType(showType);
        parameter.setCustomParams(params);
        parameter.setCloseCallBack(closeCallBack);
        return parameter;
    }
}
