package kd.scm.srm.common.constant;

public class SrmConstant {
    /** 准入节点分录 of the aptitude exam bill. */
    public static final String ENTRY_NODE = "entry_node";
}
