package com.beltabex.service.production.core.event;

import com.beltabex.service.production.core.impl.bean.vo.OnProductionPlanQuantityInputCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnProductionPlanQuantityInputUpdateVO;

/**
 *
 * 生产相关操作业务事件
 *
 */
public interface ProductionEvent {


    /**
     *
     * 「投入产出单」事件,计划数创建,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onProductionPlanQuantityInputCreate(OnProductionPlanQuantityInputCreateVO vo);


    /**
     *
     * 「投入产出单」事件,计划数更改,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onProductionPlanQuantityInputUpdate(OnProductionPlanQuantityInputUpdateVO vo);

}
