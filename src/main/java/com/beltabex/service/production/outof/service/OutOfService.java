/*
 * Declares the outsourced-transfer order operations on OutOfBO, which carries an order together
 * with its item list, plus code generation inherited from CodeBuild.
 */
package com.beltabex.service.production.outof.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.production.core.data.CodeBuild;
import com.beltabex.service.production.outof.bean.bo.OutOfBO;

import java.util.List;

public interface OutOfService extends CodeBuild {

    /**
     * Saves the order and all its items in one commit.
     */
    boolean createOutOf(OutOfBO outOfBO);

    /**
     * Also returns true when no order with that code exists.
     */
    boolean removeOutOf(String outOfCode);

    /**
     * 根据时间段查找外购调拨订单
     */
    List<OutOfBO> getOutOfList(String beginCreateDate, String endCreateDate, int factId);

    /**
     * 根据外购调拨编码查找外购调拨订单
     */
    OutOfBO getOutOfByCode(String outOfCode) throws NotFoundOrderException;

    /**
     * 资材通知
     */
    boolean inboundNotify(String outOfCode) throws UnmodifiableOrderException, NotFoundOrderException;

}
