package kd.scm.srm.common;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 供应商品类库 (srm_categorylib): a supplier's records per org, category or material, each with
 * an auditstatus. The org-level record has no category and no material.
 */
public class SrmCategoryLibUtil {
    /** The supplier's record for the org and category; category 0 gives the org-level record. */
    public static DynamicObject querySupplierCategory(long supplierId, long orgId, long categoryId) {
        return query(supplierId, orgId, new QFilter("category.id", "=", categoryId).and("material.id", "=", 0L));
    }

    /** The supplier's record for a material (type "A") or a category (type "B"). */
    public static DynamicObject querySupplierCategoryOrMaterial(long supplierId, long orgId, long id, String type) {
        return query(supplierId, orgId, "A".equals(type) ? new QFilter("material.id", "=", id) : new QFilter("category.id", "=", id));
    }

    private static DynamicObject query(long supplierId, long orgId, QFilter filter) {
        return QueryServiceHelper.queryOne("srm_categorylib", "id,auditstatus", new QFilter[]{
            new QFilter("supplier.id", "=", supplierId), new QFilter("org.id", "=", orgId), filter});
    }
}
