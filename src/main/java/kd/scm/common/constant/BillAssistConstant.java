package kd.scm.common.constant;

public class BillAssistConstant {
    /** bd_supplier supplier_status of a formal (正式) supplier. */
    public static final String SUPPLIER_STATUS_FORMAL = "C";
}
