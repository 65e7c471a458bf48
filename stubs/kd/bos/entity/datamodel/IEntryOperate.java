/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IEntryOperate {
    DynamicObject getEntryRowEntity(String entryKey, int row);

    void deleteEntryRows(String entryKey, int[] rows);
}
