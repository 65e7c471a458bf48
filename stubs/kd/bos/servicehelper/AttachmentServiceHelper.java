/* Stand-in for the host platform (not its code): a plain working replacement so the plug-ins run here. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/** Attachments are stored as bos_attachment records with formid, pkid, panel, name and url. */
public class AttachmentServiceHelper {
    public static List<Map<String, Object>> getAttachments(String formId, Object pk, String panelKey) {
        List<Map<String, Object>> result = new ArrayList<>();
        QFilter filter = new QFilter("formid", "=", formId).and("pkid", "=", String.valueOf(pk)).and("panel", "=", panelKey);
        for (DynamicObject record : MemoryStore.select("bos_attachment", filter.toArray(), null)) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("name", record.get("name"));
            attachment.put("url", record.get("url"));
            result.add(attachment);
        }
        return result;
    }
}
