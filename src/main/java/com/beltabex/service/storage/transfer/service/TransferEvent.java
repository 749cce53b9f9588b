/*
 * Declares six callbacks, each taking a VO from the production core and returning a Boolean.
 * TransferEventImpl returns true from every one that completes and updates a transfer only when
 * the VO's source id is 4.
 */
package com.beltabex.service.storage.transfer.service;

import com.beltabex.service.production.core.impl.bean.vo.OnBackboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnInboundRemoveOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundOverVO;
import com.beltabex.service.production.core.impl.bean.vo.OnOutboundRemoveOverVO;

public interface TransferEvent {
    Boolean onInboundOver(OnInboundOverVO vo);
    Boolean onOutboundOver(OnOutboundOverVO vo);
    Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO vo);
    Boolean onRemoveInboundOver(OnInboundRemoveOverVO vo);
    Boolean onInboundRollback(OnBackboundOverVO vo);
    Boolean onOutboundRollback(OnBackboundOverVO vo);
}
