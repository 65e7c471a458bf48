/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() { return pkId; }

    public void setPkId(Object pkId) { this.pkId = pkId; }

    public void setBillStatus(BillOperationStatus billStatus) { this.billStatus = billStatus; }

    @Override
    public String toString() {
        return super.toString().replaceFirst("\\}$", ", pk=" + pkId + (billStatus == null ? "" : ", billStatus=" + billStatus) + "}");
    }
}
