/*
 * Builds a list or bill show parameter and opens it right away on the given view. The list variant
 * narrows its rows by one QFilter, and the bill variant opens record pkId with a
 * BillOperationStatus.
 */
package kd.scm.common.util;

import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** Opens a list or a bill from a view. */
public class OpenFormUtil {
    public static void openListPage(IFormView view, String formId, ShowType showType, Map<String, Object> params, QFilter filter,
            CloseCallBack closeCallBack) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setShowType(showType);
        parameter.setCustomParams(params);
        parameter.getListFilterParameter().setFilter(filter);
        parameter.setCloseCallBack(closeCallBack);
        // showForm comes last, so every setting, the close callback included, is on the parameter
        // before the form opens.
        view.showForm(parameter);
    }

    public static void openBillPage(IFormView view, String formId, Object pkId, BillOperationStatus status, ShowType showType,
            Map<String, Object> params, CloseCallBack closeCallBack) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        // Here the status is a BillOperationStatus set through setBillStatus, not an
        // OperationStatus set through setStatus as in BillFormUtil.
        parameter.setBillStatus(status);
        parameter.setShowType(showType);
        parameter.setCustomParams(params);
        parameter.setCloseCallBack(closeCallBack);
        view.showForm(parameter);
    }
}
