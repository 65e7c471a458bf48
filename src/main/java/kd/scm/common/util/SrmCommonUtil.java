package kd.scm.common.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * SRM helpers shared by the plug-ins: the evaluation plan write-back, the SRM parameters kept in
 * srm_parameter (one record per parameter: number and value) and primary keys of references.
 */
public class SrmCommonUtil {
    /** The parameter that turns on the access-node flow of the aptitude exam. */
    public static final String NEW_ACCESS_FLOW = "newaccessflow";

    /**
     * Sets bizstatus planStatus on each plan (srm_evaplan, else srm_evaplan_batch) whose score
     * reports all have one of the finished statuses; plans with an unfinished report or no report
     * keep their status.
     */
    public static void setEvaPlanStatus(Set<Long> taskbillIds, String planStatus, String... finishedStatuses) {
        List<String> finished = Arrays.asList(finishedStatuses);
        for (Long taskbillId : taskbillIds) {
            DynamicObjectCollection reports = QueryServiceHelper.query("srm_scorerpt", "id,bizstatus",
                    new QFilter[]{new QFilter("taskbillid", "=", taskbillId)});
            boolean allFinished = !reports.isEmpty() && reports.stream().allMatch(x -> finished.contains(x.getString("bizstatus")));
            if (allFinished) {
                setPlanValue(taskbillId, "bizstatus", planStatus);
            }
        }
    }

    /** Sets one field of the plan with this id, in srm_evaplan or else in srm_evaplan_batch. */
    public static void setPlanValue(long planId, String field, Object value) {
        QFilter[] filters = new QFilter[]{new QFilter("id", "=", planId)};
        DynamicObject plan = BusinessDataServiceHelper.loadSingle("srm_evaplan", "id," + field, filters);
        if (plan == null) {
            plan = BusinessDataServiceHelper.loadSingle("srm_evaplan_batch", "id," + field, filters);
        }
        if (plan != null) {
            plan.set(field, value);
            SaveServiceHelper.save(new DynamicObject[]{plan});
        }
    }

    /** SRM parameters by number; a value of "1" or "true" is on. */
    public static Map<String, Boolean> getSrmParameter() {
        Map<String, Boolean> paraMap = new HashMap<>(16);
        for (DynamicObject para : QueryServiceHelper.query("srm_parameter", "number,value", new QFilter[0])) {
            paraMap.put(para.getString("number"), para.getBoolean("value"));
        }
        return paraMap;
    }

    public static boolean enableNewAccessFlow() {
        return Boolean.TRUE.equals(getSrmParameter().get(NEW_ACCESS_FLOW));
    }

    /** The reference's id, or 0 when it is empty. */
    public static long getPkValue(DynamicObject obj) {
        return obj == null || obj.getPkValue() == null ? 0L : Long.parseLong(obj.getPkValue().toString());
    }
}
