/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject record : dataEntities) {
            MemoryStore.save(record);
        }
        return dataEntities;
    }

    public static void update(DynamicObject dataEntity) { MemoryStore.save(dataEntity); }
}
