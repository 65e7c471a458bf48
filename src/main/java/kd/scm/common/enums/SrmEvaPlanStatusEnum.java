package kd.scm.common.enums;

/**
 * 评估计划业务状态：plans in A or B are still being scored; C means all their reports are done.
 */
public enum SrmEvaPlanStatusEnum {
    APPROVED("C");

    private final String value;

    SrmEvaPlanStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
