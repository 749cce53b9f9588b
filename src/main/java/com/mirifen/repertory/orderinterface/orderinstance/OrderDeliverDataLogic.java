/*
 * Declares the delivery-record operations: saving route or JD delivery rows, updating an order's
 * status, and sending delivery notices. Each reports success as a boolean.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

/**
 * 配送数据保存接口
 */
public interface OrderDeliverDataLogic {

    public boolean saveRoute(String CREATE_USER_ID, String REMARK, String CONTENT,String ORDER_NO,String THIRD_ORDER_ID,String PUSH_TIME,
                             String ORIGIN_DATA,String ACTION,int DEAL_FLAG);

    public boolean saveJdDeliveryRecord(String CREATE_USER_ID, String REMARK, String CONTENT,String ORDER_NO,String THIRD_ORDER_ID,String PUSH_TIME,
            String ORIGIN_DATA,String ACTION,int DEAL_FLAG);

    public boolean updateOrderStatus(String ORDER_NO,int STATUS);

    /**
     * DELIVER_STATE selects the notice; ORDERDELIVER_RECORD_ID names the record to mark as dealt
     * with.
     */
    public boolean sendOrderDeliverNotify(String ORDER_NO,int DELIVER_ID,String DELIVER_STATE,int ORDERDELIVER_RECORD_ID);

}
