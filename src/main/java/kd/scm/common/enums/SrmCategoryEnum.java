package kd.scm.common.enums;

/**
 * 供应商品类库状态：the status of a supplier's record for an org, a category or a material.
 */
public enum SrmCategoryEnum {
    ONGOING("1"),
    QUITED("2"),
    INVALID("3");

    private final String val;

    SrmCategoryEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
