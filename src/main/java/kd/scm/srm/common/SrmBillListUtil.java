package kd.scm.srm.common;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Bills of a later access step that point at an aptitude exam through aptitudeno. */
public class SrmBillListUtil {
    /** The audited (auditstatus C) bills of pageKey made from the aptitude exam billId. */
    public static DynamicObjectCollection getAllRelatedBill(String pageKey, String billId, String fields) {
        return QueryServiceHelper.query(pageKey, fields, new QFilter[]{
            new QFilter("aptitudeno", "=", Long.valueOf(billId)), new QFilter("auditstatus", "=", "C")});
    }

    /** The bills of pageKey made from the aptitude exam billId, in any status. */
    public static DynamicObjectCollection getAllStatusRelatedBill(String pageKey, String billId, String fields) {
        return QueryServiceHelper.query(pageKey, fields, new QFilter[]{new QFilter("aptitudeno", "=", Long.valueOf(billId))});
    }
}
