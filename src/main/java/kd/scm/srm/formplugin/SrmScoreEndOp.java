/*
 * Marks score confirmation records as ended and passes that state on to their review plans. Inside
 * the transaction, beginOperationTransaction sets cfmstatus to the ended value and saves every
 * record. endOperationTransaction then, for the confirm operation, passes the distinct taskbillid
 * plan ids to SrmScoreEndOpService. After the transaction, each record's plan is looked up to find
 * its group plan. That group plan is flagged for summary calculation when its member plans and
 * score reports pass the status checks.
 */
package kd.scm.srm.formplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.srm.service.SrmScoreEndOpService;

/**
 * 评分确认结案操作插件：设置确认状态并回写评审计划
 */
public class SrmScoreEndOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Loads the fields the later steps read or write onto the data entities the operation
        // receives.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("taskbillid");
        fieldKeys.add("cfmstatus");
        fieldKeys.add("cfmresultstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 将确认状态设置为已结案
        DynamicObject[] validExtDataEntities = e.getDataEntities();
        List<DynamicObject> scoreObjs = new ArrayList<>(validExtDataEntities.length);
        // Runs for every operation this plugin is bound to, not only confirm, and saves within the
        // operation's transaction.
        for (DynamicObject dynamicObject : validExtDataEntities
        ) {
            dynamicObject.set("cfmstatus", SrmScoreStatusEnum.ENDED.getValue());
            scoreObjs.add(dynamicObject);
        }
        SaveServiceHelper.save(scoreObjs.toArray(new DynamicObject[0]));
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String operationKey = e.getOperationKey();
        Set<Long> taskbillIds = new HashSet<>();
        //confirm确认结案
        if (StringUtils.equals(operationKey, "confirm")) {
            DynamicObject[] objs = e.getDataEntities();
            for (DynamicObject obj : objs
            ) {
                // The set drops duplicates when several records point to the same plan.
                taskbillIds.add(obj.getLong("taskbillid"));
            }
            SrmScoreEndOpService srmScoreEndOpService = new SrmScoreEndOpService();
            // 回写评审计划的评审状态
            srmScoreEndOpService.setEndEvaPlanStatus(taskbillIds);
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        String operationKey = e.getOperationKey();
        DynamicObject[] dataEntities = e.getDataEntities();
        if (StringUtils.equals(operationKey, "confirm")) {
            for (DynamicObject obj : dataEntities
            ) {
                long taskbillid = obj.getLong("taskbillid");//评审计划ID
                // The plan id may belong to either the regular or the batch plan entity, so the
                // batch entity is tried when the first has no match; records with no plan in
                // either are skipped.
                DynamicObject srm_evaplan = QueryServiceHelper.queryOne("srm_evaplan", "id,groupevaplanno", new QFilter[]{new QFilter("id", "=", taskbillid)});
                if (srm_evaplan == null) {
                    srm_evaplan = QueryServiceHelper.queryOne("srm_evaplan_batch", "id,groupevaplanno", new QFilter[]{new QFilter("id", "=", taskbillid)});
                }
                if (srm_evaplan == null) {
                    continue;
                }
                Long groupevaplanno = srm_evaplan.getLong("groupevaplanno");
                // A groupevaplanno of null or 0 means no group; records sharing a group rerun the
                // group check once each.
                if (groupevaplanno != null && groupevaplanno != 0) {
                    writeBackGroupEvaPlanCalStatus(groupevaplanno);
                }
            }
        }
    }

    /**
     * Flags the group plan only when no member plan has bizstatus A or B, every score report of
     * those plans is G or Z, and at least one is G. For example, reports G and Z pass, Z and Z do
     * not, and any other status fails. Members are looked up in srm_evaplan first and in
     * srm_evaplan_batch only when none are found.
     */
    private void writeBackGroupEvaPlanCalStatus(long groupevaplanno) {
        DynamicObjectCollection srm_evaplan = QueryServiceHelper.query("srm_evaplan", "id,bizstatus,groupevaplanno",
                new QFilter[]{new QFilter("groupevaplanno", "=", groupevaplanno)});
        if (srm_evaplan == null || srm_evaplan.isEmpty()) {
            srm_evaplan = QueryServiceHelper.query("srm_evaplan_batch", "id,bizstatus,groupevaplanno",
                    new QFilter[]{new QFilter("groupevaplanno", "=", groupevaplanno)});
        }
        Set<Long> evaplanIds = new HashSet<>(16);
        boolean wb = true;
        // 评审状态判断相关
        for (DynamicObject evaplan : srm_evaplan) {
            // 评审业务状态为A或B时，不回写标识
            String bizstatus = evaplan.getString("bizstatus");
            if ("A".equals(bizstatus) || "B".equals(bizstatus)) {
                wb = false;
            }
            long evaplanId = evaplan.getLong("id");
            evaplanIds.add(evaplanId);
        }
        // With no member plans the id set is empty, no reports come back and the flag stays
        // unchanged.
        DynamicObjectCollection srm_scorerpt = QueryServiceHelper.query("srm_scorerpt", "id,bizstatus", new QFilter[]{new QFilter("taskbillid", "in", evaplanIds)});
        // 评分状态相关
        boolean bizstatusEqualsG = false;
        for (DynamicObject scorerpt : srm_scorerpt) {
            // 评分单业务状态不为G、Z时，不回写标识
            String bizstatus = scorerpt.getString("bizstatus");
            if ("G".equals(bizstatus) || "Z".equals(bizstatus)) {
                if ("G".equals(bizstatus)) {
                    bizstatusEqualsG = true;
                }
            } else {
                wb = false;
                break;
            }
        }
        //条件均满足且存在G状态的评分单时，回写可汇总计算标识
        if (wb && bizstatusEqualsG) {
            // cansumcalculate is set to "1" and saved; nothing here resets it if the conditions
            // later stop holding.
            DynamicObject groupevaplan = BusinessDataServiceHelper.loadSingle("srm_groupevaplan", "id,billno,billstatus,cansumcalculate",
                    new QFilter[]{new QFilter("id", "=", groupevaplanno)});
            groupevaplan.set("cansumcalculate", "1");
            SaveServiceHelper.save(new DynamicObject[]{groupevaplan});
        }
    }
}
