/*
 * Contract for looking up one sold order, by order number, as a SoldOrderBO.
 */
package com.beltabex.service.sold.service;

import com.beltabex.service.sold.product.bean.bo.SoldOrderBO;

public interface SoldOrderService {

    SoldOrderBO getOrderInfoByOrderNo(String orderNo);

}
