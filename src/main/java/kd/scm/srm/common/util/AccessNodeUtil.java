package kd.scm.srm.common.util;

import java.util.Comparator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class AccessNodeUtil {
    /**
     * Sorts the access-node rows of a bill by their node's seq (descending when asked; rows
     * without a node go last) and numbers the rows' seq anew.
     */
    public static void sortAccessNode(DynamicObject bill, String entryKey, boolean descending) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection(entryKey);
        Comparator<DynamicObject> bySeq = Comparator.comparingLong(x -> x.getLong("accessnode.seq"));
        rows.sort(Comparator.comparing((DynamicObject x) -> x.getDynamicObject("accessnode") == null)
                .thenComparing(descending ? bySeq.reversed() : bySeq));
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }
}
