/*
 * Answers every StockEvent callback declared here by returning true without reading its argument,
 * so no inbound, outbound, back, dispatch or removal event changes any data through this class.
 * Each of the eleven handlers is independent; none keeps state or calls another, so they may be
 * invoked in any order.
 */
package com.beltabex.service.production.scrap.service.impl;

import com.beltabex.service.production.core.event.StockEvent;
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

import org.springframework.stereotype.Service;

/**
 * Spring registers the class as a service bean of type StockEvent.
 */
@Service
public class ScrapEventServiceImpl implements StockEvent {
    /**
     * The two pass-before hooks accept every order passed to them; nothing in the VO is checked.
     */
    @Override
    public Boolean onOutboundPassBefore(OnOutboundPassBeforeVO onOutboundPassBeforeVO) {
        return true;
    }

    @Override
    public Boolean onInboundPassBefore(OnInboundPassBeforeVO vo) {
        return true;
    }

    @Override
    public Boolean onOutboundCreate(OnOutboundCreateVO onOutboundCreateVO) {
        return true;
    }

    @Override
    public Boolean onInboundCreate(OnInboundCreateVO vo) {
        return true;
    }

    @Override
    public Boolean onOutboundOver(OnOutboundOverVO onOutboundOverVO) {
        return true;
    }

    @Override
    public Boolean onInboundOver(OnInboundOverVO vo) {
        return true;
    }

    /**
     * onBackOutboundOver and onBackInboundOver share the OnBackboundOverVO argument type, and both
     * return true regardless of its contents.
     */
    @Override
    public Boolean onBackOutboundOver(OnBackboundOverVO vo) {
        return true;
    }

    /**
     * The remove hooks, before and after, likewise ignore their argument.
     */
    @Override
    public Boolean onRemoveOutboundBefore(OnOutboundRemoveBeforeVO vo) {
        return true;
    }

    @Override
    public Boolean onRemoveOutboundOver(OnOutboundRemoveOverVO vo) {
        return true;
    }

    @Override
    public Boolean onBackInboundOver(OnBackboundOverVO vo) {
        return true;
    }
    /**
     * The dispatch hook also returns true unconditionally, whatever vo holds.
     */
    @Override
    public Boolean onWarehouseDispatchOver(OnDispatchOverVO vo){
        return true;
    }
}
