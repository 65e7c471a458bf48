package kd.scm.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Orgs the current user may see. perm_userorg holds the user's rights: a record with an org grants
 * that org; a record with allorg "1" grants every org (bos_org).
 */
public class OrgUtil {
    /** hasAllOrgPerm (Boolean) and, when it is false, hasPermOrgIds (List of org ids). */
    public static Map<String, Object> getCurrentUserAllViewPermOrgs(String entity) {
        Map<String, Object> result = new HashMap<>(2);
        List<Long> orgIds = new ArrayList<>();
        boolean allOrg = false;
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject perm : QueryServiceHelper.query("perm_userorg", "org,allorg",
                new QFilter[]{new QFilter("user", "=", userId)})) {
            allOrg = allOrg || perm.getBoolean("allorg");
            if (perm.get("org") != null) {
                orgIds.add(perm.getLong("org"));
            }
        }
        result.put("hasAllOrgPerm", allOrg);
        if (!allOrg) {
            result.put("hasPermOrgIds", orgIds);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static List<Long> getAllPermssionOrgs(String entity) {
        Map<String, Object> perms = getCurrentUserAllViewPermOrgs(entity);
        if (!(Boolean) perms.get("hasAllOrgPerm")) {
            return (List<Long>) perms.get("hasPermOrgIds");
        }
        List<Long> orgIds = new ArrayList<>();
        for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", new QFilter[0])) {
            orgIds.add(org.getLong("id"));
        }
        return orgIds;
    }
}
