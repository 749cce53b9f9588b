/*
 * Spring service that builds finish order codes and finds a product's finish line. getFinishItem
 * first asks ProductionPlanDao for the type 1 plans of a date and warehouse, then asks FinishDao
 * plan by plan and returns the first line found.
 */
package com.beltabex.service.production.finish.service.impl;

import com.mirifen.repertory.channel.utils.Tools;
import com.beltabex.service.production.finish.bean.FinishItemBean;
import com.beltabex.service.production.finish.dao.FinishDao;
import com.beltabex.service.production.finish.service.FinishService;
import com.beltabex.service.production.plan.bean.ProductionPlanBean;
import com.beltabex.service.production.plan.dao.ProductionPlanDao;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class FinishServiceImpl implements FinishService {

    @Resource
    FinishDao finishDao;

    @Resource
    ProductionPlanDao productionPlanDao;

    @Override
    public String newCode() {
        // The prefix "WG_" and the sequence name are fixed here, so every finish code is drawn
        // through the same Tools call.
        return Tools.genTimeSequenceDefault("WG_", "erp_production_finishcode");
    }

    @Override
    public FinishItemBean getFinishItem(String productionDate, String kwId, String proId) {
        // type 1 is the production plan that quantity input writes to
        List<ProductionPlanBean> plans = productionPlanDao.getPlan(productionDate, kwId, 1);
        // Plans are tried in the order getPlan returns them; the first plan that has a line for
        // proId wins, and later plans are not asked.
        for (ProductionPlanBean plan : plans) {
            FinishItemBean item = finishDao.getFinishItem(plan.getPlanId(), proId);
            if (item != null) {
                return item;
            }
        }
        // Also reached when the date and warehouse have no type 1 plan at all, since the loop then
        // never runs.
        return null;
    }
}
