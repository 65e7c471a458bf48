package kd.scm.srm.service;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.SrmScoreStatusEnum;
import kd.scm.common.util.SrmCommonUtil;

/**
 * 评分确认结案：writes the ended state back to the evaluation plans of the task bills.
 */
public class SrmScoreEndOpService {
    /**
     * A plan whose score confirmations (srm_scoreconfirm) are all ended gets cfmstatus ended too;
     * a plan with a confirmation still open keeps its status.
     */
    public void setEndEvaPlanStatus(Set<Long> taskbillIds) {
        String ended = SrmScoreStatusEnum.ENDED.getValue();
        for (Long taskbillId : taskbillIds) {
            DynamicObjectCollection confirms = QueryServiceHelper.query("srm_scoreconfirm", "id,cfmstatus",
                    new QFilter[]{new QFilter("taskbillid", "=", taskbillId)});
            if (!confirms.isEmpty() && confirms.stream().allMatch(x -> ended.equals(x.getString("cfmstatus")))) {
                SrmCommonUtil.setPlanValue(taskbillId, "cfmstatus", ended);
            }
        }
    }
}
