package com.beltabex.service.production.finish.service;

import com.beltabex.service.production.finish.bean.FinishItemBean;

/**
 * 完工单 (t_sys_production): codes for new finish orders and the finished line of a product.
 */
public interface FinishService {

    /** A new finish order code. */
    String newCode();

    /**
     * The live finish line of the product on the production plan (type 1) of that date and
     * warehouse, or null when there is none.
     */
    FinishItemBean getFinishItem(String productionDate, String kwId, String proId);
}
