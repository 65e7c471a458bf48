/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.servicehelper.basedata;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /** Base data an org may use: the records that org created, or that carry no creating org. */
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg.id", "=", orgId).or("createorg.id", "=", 0L);
    }

    /** The units a material may be measured in: its base unit and the units of its bd_multimeasureunit records. */
    public static List<Long> getAssistMUListResult(Long materialId, long baseUnitId, String type) {
        List<Long> ids = new ArrayList<>();
        ids.add(baseUnitId);
        for (DynamicObject record : MemoryStore.select("bd_multimeasureunit", new QFilter("material.id", "=", materialId).toArray(), null)) {
            ids.add(record.getLong("measureunit"));
        }
        return ids;
    }
}
