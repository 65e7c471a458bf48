package kd.scm.common.sdk.sdkutil;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class GroupStandardUtil {
    /** Opens the material (group) list on the group standard set for the app in bd_materialgroupstandard, if any. */
    public static void getMaterialGroupStandard(ListShowParameter showParameter, String appId) {
        DynamicObject standard = QueryServiceHelper.queryOne("bd_materialgroupstandard", "id",
                new QFilter[]{new QFilter("app", "=", appId)});
        if (standard != null) {
            showParameter.setCustomParam("groupStandard", standard.getLong("id"));
        }
    }
}
