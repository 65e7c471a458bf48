package kd.scm.common.enums;

/**
 * 供应商审核状态 (srm_supplier auditstatus): Z is an admitted supplier; C and D are suppliers
 * under aptitude exam or whose exam was not approved.
 */
public enum SrmSupplierStatusEnum {
    SUCCESS("Z"),
    APTITUDE("C"),
    UNAPROVE("D");

    private final String value;

    SrmSupplierStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
