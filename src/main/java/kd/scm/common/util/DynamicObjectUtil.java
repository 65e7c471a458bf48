package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DynamicObjectUtil {
    /** The ids of the base data picked in a multi-select field (each row's fbasedataid). */
    public static List<Object> getMulBaseDataOfId(DynamicObjectCollection rows) {
        List<Object> ids = new ArrayList<>();
        if (rows != null) {
            for (DynamicObject row : rows) {
                DynamicObject basedata = row.getDynamicObject("fbasedataid");
                if (basedata != null) {
                    ids.add(basedata.getPkValue());
                }
            }
        }
        return ids;
    }

    /** The given field of each object as a long, e.g. their ids. */
    public static List<Long> array2ListId(DynamicObject[] objs, String field) {
        List<Long> ids = new ArrayList<>(objs.length);
        for (DynamicObject obj : objs) {
            ids.add(obj.getLong(field));
        }
        return ids;
    }
}
