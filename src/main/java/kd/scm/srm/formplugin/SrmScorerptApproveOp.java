/*
 * Operation service plugin for score reports (srm_scorerpt) that handles the confirm and reject
 * operations. At the start of the transaction it sets each report's bizstatus. At the end it
 * writes the state back to the linked evaluation plans and, on confirm, runs synsupgrade on the
 * same reports. After the transaction, each confirmed report whose plan carries a group plan
 * number triggers a completeness check, which may flag the group plan for summary calculation.
 */
package kd.scm.srm.formplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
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
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.SrmEvaPlanStatusEnum;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.SrmCommonUtil;

public class SrmScorerptApproveOp extends AbstractOperationServicePlugIn {
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// taskbillid and bizstatus are added so the later hooks can read and set them on the
		// loaded data entities.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("taskbillid");
		fieldKeys.add("bizstatus");
		fieldKeys.add("taskbillid");
	}
	
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] validExtDataEntities = e.getDataEntities();
        String key = e.getOperationKey();
        
        //修改评分单单据状态：确认设为 APPROVED，驳回设为 UNAPPROVED
        for(DynamicObject obj : validExtDataEntities ) {
        	if (StringUtils.equals(key, "confirm")) {
        		obj.set("bizstatus", SrmScoreStatusEnum.APPROVED.getValue());
        	}
        	if (StringUtils.equals(key, "reject")) {
        		obj.set("bizstatus", SrmScoreStatusEnum.UNAPPROVED.getValue());
        	}
        }
    }
    
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String key = e.getOperationKey();
        //回写评估计划单据状态
        Set<Long> taskbillIds = new HashSet<>();
        if (StringUtils.equals(key, "confirm") || StringUtils.equals(key, "reject")) {
        	DynamicObject[] objs = e.getDataEntities();
        	for(DynamicObject obj : objs) {
        		taskbillIds.add(obj.getLong("taskbillid"));
        	}
        	SrmCommonUtil.setEvaPlanStatus(taskbillIds, SrmEvaPlanStatusEnum.APPROVED.getValue(),
        			SrmScoreStatusEnum.APPROVED.getValue(),SrmScoreStatusEnum.UNAPPROVED.getValue());
        }
        if (StringUtils.equals(key, "confirm")) {
            OperateOption option = OperateOption.create();
            // synsupgrade runs with an option whose ishasright is true, against the primary keys
            // of every confirmed report.
            option.setVariableValue("ishasright", String.valueOf(Boolean.TRUE));
            List<Object> pkvalues = new ArrayList<>(12);
            for (DynamicObject dataEntity : e.getDataEntities()) {
                pkvalues.add(dataEntity.getPkValue());
            }
            OperationServiceHelper.executeOperate("synsupgrade", "srm_scorerpt", pkvalues.toArray(), option.copy());
            
        }
    }
    
    @Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
	    String operationKey = e.getOperationKey();
	    DynamicObject[] dataEntities = e.getDataEntities();
	    if (StringUtils.equals(operationKey, "confirm")) {
	    	for(DynamicObject obj : dataEntities) {
	    		//判断任务单是否为汇总单，汇总单需要回写的汇总评估的单号状态
	    		long taskbillid = obj.getLong("taskbillid");
	    		// 先查 srm_evaplan，查不到再查 srm_evaplan_batch
	    		DynamicObject srm_evaplan = QueryServiceHelper.queryOne("srm_evaplan", "id,groupevaplanno",
						new QFilter[]{new QFilter("id","=",taskbillid)});
	    		// The plan id is looked up first in srm_evaplan and then in srm_evaplan_batch, and
	    		// the group number is read from whichever one matched.
	    		if(srm_evaplan == null){
					srm_evaplan = QueryServiceHelper.queryOne("srm_evaplan_batch", "id,groupevaplanno",
							new QFilter[]{new QFilter("id","=",taskbillid)});
	    		}
	    		Long groupevaplanno = srm_evaplan.getLong("groupevaplanno");
	    		// A null or zero group number means the report is skipped, so only plans carrying
	    		// a group number reach the write-back.
	    		if(groupevaplanno == null  || groupevaplanno == 0l) {
	    			continue;
	    		}
	    		writeBackGroupEvaPlanCalStatus(groupevaplanno);
	    	}
	    }
	}
    
    private void writeBackGroupEvaPlanCalStatus(long groupevaplanno) {
    	//判断单号下的评估是否全部完成
    	DynamicObjectCollection srm_evaplan = QueryServiceHelper
                .query("srm_evaplan", "id,bizstatus,groupevaplanno",
                        new QFilter[]{new QFilter("groupevaplanno", "=",groupevaplanno)});
		// The same two-table fallback applies: srm_evaplan_batch is queried only when no
		// srm_evaplan row carries this group number.
		if(srm_evaplan == null || srm_evaplan.isEmpty()){
			srm_evaplan = QueryServiceHelper
					.query("srm_evaplan_batch", "id,bizstatus,groupevaplanno",
							new QFilter[]{new QFilter("groupevaplanno", "=",groupevaplanno)});
		}
    	Set<Long> evaplanIds = new HashSet<>(16);
    	// wb starts true and is cleared by any plan in status A or B, or by any linked score
    	// report outside G and Z; the group plan is flagged only if wb survives both loops.
    	boolean wb = true;
    	for(DynamicObject evaplan : srm_evaplan) {
    		String bizstatus = evaplan.getString("bizstatus");
			if("A".equals(bizstatus) || "B".equals(bizstatus)){
				wb = false;
			}
    		long evaplanId = evaplan.getLong("id");
    		evaplanIds.add(evaplanId);
    	}
    	//判断评分单是否全部评估完成
    	DynamicObjectCollection srm_scorerpt = QueryServiceHelper
                .query("srm_scorerpt", "id,bizstatus",
                        new QFilter[]{new QFilter("taskbillid", "in",evaplanIds)});
    	for(DynamicObject scorerpt : srm_scorerpt) {
    		String bizstatus = scorerpt.getString("bizstatus");
			// 状态既非 G 也非 Z 的评分单视为未完成
    		if(!"G".equals(bizstatus) && !"Z".equals(bizstatus)) {
    			wb = false;
    			// One unfinished report is enough to clear wb, so the loop stops early.
    			break;
    		}
    	}
    	//全部完成时将汇总评估计划的 cansumcalculate 更新为 1
    	if(wb) {
    		DynamicObject groupevaplan =  BusinessDataServiceHelper.loadSingle("srm_groupevaplan", "id,billno,billstatus,cansumcalculate", 
    				new QFilter[] {new QFilter("id","=",groupevaplanno)});
    	    // cansumcalculate is set to the string 1 on the loaded group plan, which is saved on
    	    // its own, apart from the operation's entities.
    	    groupevaplan.set("cansumcalculate", "1");
    	    SaveServiceHelper.save(new DynamicObject[] { groupevaplan });
    	}
    	
    }
}
