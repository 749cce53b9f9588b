package com.beltabex.service.production.core.event;

import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnDispatchOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundPassBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundCreateVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundPassBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveBeforeVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveOverVO;

/**
 *
 * 仓库相关操作业务事件
 *
 */
public interface StockEvent {


    /**
     *
     * 「出库单」事件,冻结核对,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onOutboundPassBefore(OnOutboundPassBeforeVO vo);

    /**
     *
     * 「入库单」事件,冻结核对,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onInboundPassBefore(OnInboundPassBeforeVO vo);

    /**
     *
     * 「出库单」事件,单据创建,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onOutboundCreate(OnOutboundCreateVO vo);

    /**
     *
     * 「入库单」事件,单据创建,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onInboundCreate(OnInboundCreateVO vo);

    /**
     *
     * 「出库单」事件，单据出库,返回true代表操作允许执行，false代表操作不允许执行
     *  出库单不可修改所以没有修改事件
     * @param vo
     * @return
     */
    Boolean onOutboundOver(OnOutboundOverVO vo);

    /**
     *
     * 「入库单」事件，单据入库,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onInboundOver(OnInboundOverVO vo);


    /**
     *
     * 「退库单」事件，单据退库,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onBackOutboundOver(OnBackboundOverVO vo);


    /**
     *
     * 「销库单」事件，单据创建,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onRemoveOutboundBefore(OnOutboundRemoveBeforeVO vo);

    /**
     *
     * 「销库单」事件，单据销库,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO vo);


    /**
     *
     * 「退货单」事件，单据退货,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onBackInboundOver(OnBackboundOverVO vo);


    /**
     *
     * 「配送单」事件，配送完成,返回true代表操作允许执行，false代表操作不允许执行
     *
     * @param vo
     * @return
     */
    Boolean onWarehouseDispatchOver(OnDispatchOverVO vo);

}
