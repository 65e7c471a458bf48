package kd.scm.common.enums;

/**
 * 评分状态：score reports and score confirmations. Approved (G) and ended (Z) count as finished
 * scoring; unapproved (F) sends the report back.
 */
public enum SrmScoreStatusEnum {
    UNAPPROVED("F"),
    APPROVED("G"),
    ENDED("Z");

    private final String value;

    SrmScoreStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
