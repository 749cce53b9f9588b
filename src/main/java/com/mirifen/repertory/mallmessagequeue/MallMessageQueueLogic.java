/*
 * Declares void hooks for customer events such as attention, code scans, ticket receipt, cart,
 * address, order and service actions. The first five identify the customer by openId, the rest by
 * customer_id.
 */
package com.mirifen.repertory.mallmessagequeue;

import com.mirifen.entity.t_mall_customer_address;

public interface MallMessageQueueLogic {

    public void attentionNumber(String openId,String event);


    public void scanCode(String openId,String eventKey);


    public void receiveTicket(String openId,String cardId,String code);


    public void addCart(String openId);


    public void addAddress(String openId, t_mall_customer_address cr);


    public void submitOrder(String customer_id,String type,String parm);


    public void payOrder(String customer_id,String orderNo);


    public void orderDetail(String customer_id,String type);

    public void customerService(String customer_id);


    public void feedBack(String customer_id);

    public void complaint(String customer_id);

    public void userInfo(String customer_id);

}
