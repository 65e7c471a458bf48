package kd.scm.srm.service;

import kd.bos.dataentity.entity.DynamicObject;

/** 品类配置：whether an org manages suppliers by category, and at which category level. */
public interface ISrmCategoryConfigService {
    boolean isCategory(DynamicObject org);

    String getCategoryLeve(DynamicObject org);

    boolean isCategoryConfig();
}
