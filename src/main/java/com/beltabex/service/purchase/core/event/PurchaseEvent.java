package com.beltabex.service.purchase.core.event;

import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnPurchaseRemoveOverVO;
import com.beltabex.service.purchase.core.impl.bean.vo.OnReferenceCreateOverVO;
import com.beltabex.service.purchase.core.impl.bean.vo.OnReferenceUpdateOverVO;

/**
 * 采购事件: what the purchase module is told by storage and by its own orders and references.
 */
public interface PurchaseEvent {

    /**
     * Each method returns a boolean. PurchaseEventImpl passes the invoice handler's result back
     * unchanged.
     */
    boolean onReferenceCreateOver(OnReferenceCreateOverVO vo);

    boolean onReferenceUpdateOver(OnReferenceUpdateOverVO vo);

    boolean onInboundOver(OnInboundOverVO vo);

    /**
     * Takes the production-side OnPurchaseRemoveOverVO, just as onInboundOver takes the
     * production-side inbound VO.
     */
    boolean onPurchaseRemove(OnPurchaseRemoveOverVO vo);
}
