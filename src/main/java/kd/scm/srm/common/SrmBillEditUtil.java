package kd.scm.srm.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * Edit helpers of the bills made after an aptitude exam (srm_aptitudeexam): the aptitude number
 * of the bill's supplier and org, the exam's categories, and the material lists they allow.
 */
public class SrmBillEditUtil {
    /**
     * Sets aptitudeno to the latest audited aptitude exam of the bill's supplier and org that asks
     * for this step (isField) and has not finished it yet (hasField); none found clears it.
     */
    public static void setAptitudeNo(IDataModel model, String isField, String hasField) {
        DynamicObject bill = model.getDataEntity();
        long supplierId = SrmCommonUtil.getPkValue(bill.getDynamicObject("supplier"));
        long orgId = SrmCommonUtil.getPkValue(bill.getDynamicObject("org"));
        Object aptitudeId = null;
        if (supplierId != 0 && orgId != 0) {
            for (DynamicObject exam : QueryServiceHelper.query("srm_aptitudeexam", "id," + hasField,
                    new QFilter[]{new QFilter("supplier.id", "=", supplierId), new QFilter("org.id", "=", orgId),
                        new QFilter("auditstatus", "=", "C"), new QFilter(isField, "=", "1")}, "billdate desc")) {
                if (!exam.getBoolean(hasField)) {
                    aptitudeId = exam.get("id");
                    break;
                }
            }
        }
        model.setValue("aptitudeno", aptitudeId);
    }

    /** Fills the entry with one row per category of the aptitude exam; no aptitude number leaves it empty. */
    public static void setCategory(AbstractFormDataModel model) {
        model.deleteEntryData("entryentity");
        List<Long> categoryIds = getAptitudeCategoryIds(model.getDataEntity().getDynamicObject("aptitudeno"));
        TableValueSetter vs = new TableValueSetter();
        for (int i = 0; i < categoryIds.size(); i++) {
            vs.set("category", categoryIds.get(i), i);
        }
        model.batchCreateNewEntryRow("entryentity", vs);
    }

    /** succed true with the QFilter of the aptitude exam's categories as message, or false with a message to show. */
    public static Map<String, Object> getAptitudeCategoryFilter(IDataModel model) {
        Map<String, Object> result = new HashMap<>(2);
        List<Long> categoryIds = getAptitudeCategoryIds(model.getDataEntity().getDynamicObject("aptitudeno"));
        result.put("succed", !categoryIds.isEmpty());
        result.put("message", categoryIds.isEmpty()
                ? ResManager.loadKDString("认证编号没有物料类别，请先维护资质审核的物料类别。", "SrmBillEditUtil_0", "scm-srm-common", new Object[0])
                : new QFilter("id", "in", categoryIds));
        return result;
    }

    /** The materials of the category (material group). */
    public static QFilter getMaterialFilter(DynamicObject category) {
        return new QFilter("id", "in", getGroupMaterialIds(SrmCommonUtil.getPkValue(category)));
    }

    /** The materials the aptitude exam allows within the category. */
    public static QFilter getMaterialFilter(String billEntity, DynamicObject category, Long aptitudeId) {
        return new QFilter("id", "in", getAptitudeMaterialIds(aptitudeId, SrmCommonUtil.getPkValue(category)));
    }

    /** The materials the aptitude exam allows. */
    public static QFilter getMaterialFilter(String billEntity, Long aptitudeId) {
        return new QFilter("id", "in", getAptitudeMaterialIds(aptitudeId, 0L));
    }

    private static List<Long> getAptitudeCategoryIds(DynamicObject aptitude) {
        Set<Long> ids = new LinkedHashSet<>();
        DynamicObject exam = aptitude == null ? null : BusinessDataServiceHelper.loadSingle(aptitude.getPkValue(), "srm_aptitudeexam");
        if (exam != null) {
            for (DynamicObject row : exam.getDynamicObjectCollection("entryentity")) {
                if (row.getDynamicObject("category") != null) {
                    ids.add(row.getLong("category.id"));
                }
            }
        }
        return new ArrayList<>(ids);
    }

    /** A row with a material allows that material; a row with only a category allows the category's materials. */
    private static List<Long> getAptitudeMaterialIds(Long aptitudeId, long categoryId) {
        Set<Long> ids = new LinkedHashSet<>();
        DynamicObject exam = BusinessDataServiceHelper.loadSingle(aptitudeId, "srm_aptitudeexam");
        if (exam != null) {
            for (DynamicObject row : exam.getDynamicObjectCollection("entryentity")) {
                if (categoryId != 0 && categoryId != row.getLong("category.id")) {
                    continue;
                }
                if (row.getDynamicObject("material") != null) {
                    ids.add(row.getLong("material.id"));
                } else if (row.getDynamicObject("category") != null) {
                    ids.addAll(getGroupMaterialIds(row.getLong("category.id")));
                }
            }
        }
        return new ArrayList<>(ids);
    }

    private static List<Long> getGroupMaterialIds(long groupId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject detail : QueryServiceHelper.query("bd_materialgroupdetail", "material.id",
                new QFilter[]{new QFilter("group.id", "=", groupId)})) {
            ids.add(detail.getLong("material.id"));
        }
        return ids;
    }
}
