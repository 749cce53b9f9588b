/*
 * Declares the stock-count order service: on top of the generic Service operations it adds passing
 * an order, which applies its counted differences to inventory, reversing that pass, removing a
 * single item, saving items together with deletions, and computing each item's difference against
 * current stock.
 */
package com.beltabex.service.storage.review.service;

import com.beltabex.global.base.Service;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.storage.review.bean.ReviewBean;
import com.beltabex.service.storage.review.bean.ReviewItemBean;
import com.beltabex.service.storage.review.bean.bo.ReviewBO;

import java.util.List;

/**
 * 盘点单业务
 */
public interface ReviewService extends Service<ReviewBO,ReviewBean> {

    /**
     * 根据订单code, 审核订单并加库存
     *
     * @param code 订单code
     */
    boolean pass(String code)
            throws NotFoundOrderException, UnmodifiableOrderException, NotAuthorityException, RepeatExistError;

    /**
     * 根据订单code,反审核订单并扣库存
     *
     * @param code 订单code
     */
    boolean rollbackPass(String code)
            throws NotFoundOrderException, UnmodifiableOrderException;

    /**
     * Deletes one order item identified by its item id rather than by the order code.
     */
    boolean removeItemByReItemId(String reItemId)
            throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException, RepeatExistError;

    /**
     * Saves the order header and its items and deletes the items in removeList as one operation.
     */
    boolean updateAndRemoveItem(ReviewBO bo,List<ReviewItemBean> removeList)
            throws UnmodifiableOrderException, NotAuthorityException, NotFoundOrderException, RepeatExistError;

    /**
     * Fills in each item's difference against stock and returns the items that turned out to have
     * no difference.
     */
    List<ReviewItemBean> computeQuantity(ReviewBO bo);

}
