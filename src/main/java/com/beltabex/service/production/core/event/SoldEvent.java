package com.beltabex.service.production.core.event;

import com.beltabex.service.production.core.impl.bean.vo.OnSoldOrderCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnSoldOrderQuantityUpdateVO;

/**
 *
 * 配送相关操作业务事件
 *
 */
public interface SoldEvent {

    /**
     *
     * 「销售额创建」事件,销售额创建,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onSoldOrderCreate(OnSoldOrderCreateVO vo);


    /**
     *
     * 「销售额创建」事件,销售额更改,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onSoldOrderQuantityUpdate(OnSoldOrderQuantityUpdateVO vo);


}
