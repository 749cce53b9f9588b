/*
 * Declares the operations on move orders: creating one with its items, generating its code,
 * listing and loading orders, and changing their status. Approval and reverse approval each have a
 * stock check that throws NotEnoughInventoryException when a rack holds less than an item's move
 * count.
 */
package com.beltabex.service.storage.move.service;

import com.beltabex.global.base.exception.NotEnoughInventoryException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.storage.move.bean.bo.MoveBO;

import java.util.List;

public interface MoveService {

    boolean createMove(MoveBO bo);

    String newCode();

    List<MoveBO> getMoveList(String begin,String end);

    MoveBO getMoveById(String moveId) throws NotFoundOrderException;

    boolean changeMoveStatus(String moveId,Integer status) throws NotFoundOrderException;

    /**
     * The implementation refuses deletion once the order has been approved.
     */
    boolean removeMoveById(String moveId) throws UnmodifiableOrderException,NotFoundOrderException;

    void checkMoveOutbound(String moveId) throws NotFoundOrderException,NotEnoughInventoryException;

    void checkMoveReverseOutbound(String moveId) throws NotFoundOrderException,NotEnoughInventoryException;

    /**
     * Approval can fail on stock, since the implementation runs checkMoveOutbound first.
     */
    boolean passMove(String moveId) throws NotFoundOrderException,NotEnoughInventoryException;

    boolean reversePassMove(String moveId) throws NotFoundOrderException,NotEnoughInventoryException;
}
