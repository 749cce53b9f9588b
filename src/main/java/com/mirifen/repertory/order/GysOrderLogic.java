/*
 * Declares the operations for Gys orders, their product lines, payments and invoices, and the
 * reports over them. Every save, update and delete returns a boolean, and lookups return a Record
 * or RecordSet. Prices, amounts and dates are passed as String, while statuses, sort, paging and
 * year are int; only allGysOrderPrice returns a number, as a double.
 */
package com.mirifen.repertory.order;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

public interface GysOrderLogic {

    boolean saveGysOrder(Context context, String orderNo, String gysId, String orderDate, String deliverDate, String address, String contact, String phone, String remark, String state, String sumPrice, String createUser, String createTime, String orderYgsName, String orderYgsProp, int sort, int status);

    /**
     * Lets the order total be written apart from the rest of the header.
     */
    boolean updateGysOrderSumPrice(String orderNo, String sumPrice);

    boolean saveGysOrderPro(Context context, String actionOrderNo, String actionProductId, String actionProductName, String actionProductProp, String actionProductUnit, String actionProductNum, String actionProductPrice, String actionSumPrice, String actionProductRemark, String createUser, String createTime, String type, String jsonCode, String actionCode, String productCode);

    /**
     * Sets one product-line column named by the caller; updateGysOrderProSingleNew below writes
     * all editable fields at once and also records the updating user.
     */
    boolean updateGysOrderProSingle(String proId, String columnName, String value, String updateTime);

    boolean updateGysOrderProSingleNew(String proId, String actionProductName, String actionProductProp, String actionProductUnit, String actionProductNum, String actionProductPrice, String actionSumPrice, String actionProductRemark, String updateTime, String updateUser);

    boolean deleteGysOrderPro(String proId);

    Record getSingleOrderPro(String orderNo, String proId);

    boolean updateGysOrder(String orderNo, String gysId, String orderDate, String deliverDate, String address, String contact, String phone, String remark, String orderYgsName, String orderYgsProp, String updateUser, String updateTime);

    /**
     * Sets a status by orderId, while updateGysOrderState at the end sets a state by orderNo; both
     * take the new value as int.
     */
    boolean updateOrderState(String orderId, int actionStatus);

    Record getOrderIDByCode(String code);

    /**
     * Updates one column of an order, named by the caller, the order-level counterpart of
     * updateGysOrderProSingle.
     */
    boolean updateGysOrderByColumn(String orderId, String columnCode, String columnValue);

    boolean deleteGysOrder(String orderId);

    boolean completeGysOrder(String orderId);

    RecordSet getAllGysOrder(String startDate, String endDate, String gysName);

    boolean ifAllInKuCun(String orderNo);

    double allGysOrderPrice(String gysId);

    /**
     * Paged query taking pageIndex, pageSize, orderby and orderType; the result is a single Record
     * rather than a RecordSet.
     */
    Record getAllGysPageList(Context context, String orderNo, String gysId, String startDate, String endDate, String searchCodeKey, int actionStatus, int pageIndex, int pageSize, String orderby, String orderType, String actionCodeCx);

    Record getSingleOrderPay(String orderNo);

    RecordSet getAllGysPageListRuku();

    Record singleGysOrder(String orderNo);

    Record singleGysOrderBase(String orderNo);

    boolean saveGysOrderPay(Context context, String orderNo, String type, String no, String time, String price);

    boolean deleteGysOrderPay(String actionID);

    boolean updateGysOrderPAYDONE(Context context, String actionGysId);

    Record getAllGysOrderPay(String gysId, int payState);

    RecordSet getAllGysOrders(Context context, String searchKey);

    boolean saveInvoice(Context context, String no, String price, String date, String gysId, String remark, String createUser, String createTime);

    boolean deleteInvoice(String invoiceId);

    RecordSet getAllGysInvoice(Context context, String gysId);

    /**
     * saveOrderInvoice, existsOrderInvoice and deleteOrderInvoice all address a link by the same
     * orderNo and invoiceId pair.
     */
    boolean saveOrderInvoice(String orderNo, String invoiceId);

    Record existsOrderInvoice(String orderNo, String invoiceId);

    boolean deleteOrderInvoice(String orderNo, String invoiceId);

    RecordSet getOrderInvoice(String orderId);

    RecordSet getInvoiceOrder(String invoiceId);

    Record getAllInvoicePageList(Context context, String gysId, String startDate, String endDate, String searchCodeKey, int actionStatus, int pageSize);

    RecordSet getAllGysReport(Context context, String gysId, String startDate, String endDate);

    RecordSet getAllGysYfzkReport(Context context, String gysId, String startDate, String endDate);

    /**
     * Takes a year, where the other reports take a start and an end date.
     */
    RecordSet db_yfzk(int year);

    boolean updateRukuState(String startDate, String endDate);

    RecordSet getOrderProducts(String orderNo);

    /**
     * Overload of the one-argument form that takes an old and a new order number.
     */
    RecordSet getOrderProducts(String oldOrderNo, String newOrderNo);

    RecordSet getAllWlByGysId(String gysId);

    Record getOrderIDByID(String invoiceId);

    boolean updateGysOrderRukuFlag(String orderNo, String flag);

    boolean updateGysOrderState(String orderNo, int orderState);

}
