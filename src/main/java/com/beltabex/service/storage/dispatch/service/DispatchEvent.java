/*
 * Declares six callbacks, three for inbound and three for outbound work: completion, removal of a
 * completion, and rollback. Each receives a VO describing the event and returns a Boolean. Both
 * rollback callbacks share the OnBackboundOverVO type, so the VO alone does not say which
 * direction is rolled back.
 */
package com.beltabex.service.storage.dispatch.service;

import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundRemoveOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveOverVO;

public interface DispatchEvent {

    //入库完成事件
    Boolean onInboundOver(OnInboundOverVO onInboundOverVO);

    //出库完成事件
    Boolean onOutboundOver(OnOutboundOverVO outboundOverVO);

    //删除出库完成事件
    Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO outboundRemoveOverVO);


    //删除入库完成事件
    Boolean onRemoveInboundOver(OnInboundRemoveOverVO inboundRemoveOverVO);

    //入库回滚事件
    Boolean onInboundRollback(OnBackboundOverVO overVO);

    //出库回滚事件
    Boolean onOutboundRollback(OnBackboundOverVO overVO);

}
