package kd.scm.srm.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.SrmCommonUtil;

/**
 * Reads the category configs (srm_categoryconfig: org, enable, level). An org with an enabled
 * config manages its suppliers by category at the config's level.
 */
public class SrmCategoryConfigService implements ISrmCategoryConfigService {
    private DynamicObject getConfig(DynamicObject org) {
        if (org == null) {
            return null;
        }
        return QueryServiceHelper.queryOne("srm_categoryconfig", "id,level", new QFilter[]{
            new QFilter("org.id", "=", SrmCommonUtil.getPkValue(org)), new QFilter("enable", "=", "1")});
    }

    @Override
    public boolean isCategory(DynamicObject org) {
        return getConfig(org) != null;
    }

    @Override
    public String getCategoryLeve(DynamicObject org) {
        DynamicObject config = getConfig(org);
        return config == null ? null : config.getString("level");
    }

    @Override
    public boolean isCategoryConfig() {
        return QueryServiceHelper.queryOne("srm_categoryconfig", "id", new QFilter[]{new QFilter("enable", "=", "1")}) != null;
    }
}
