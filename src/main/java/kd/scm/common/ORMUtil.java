package kd.scm.common;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ORMUtil {
    /** Number of records of the entity that pass every filter. */
    public static long getCount(QFilter[] filters, String entity) {
        return QueryServiceHelper.query(entity, "id", filters).size();
    }
}
