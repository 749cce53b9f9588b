/*
 * Declares the order service contract: lookups of main orders, single orders and their product
 * lines; raw SQL execution; and generic entity access by class and id. It also covers order
 * creation from cart, direct buy, group, promotion or cache, plus payment and pay notifications
 * with separate Alipay methods. The rest handles refunds, delivery and address edits, customer
 * messages and store statistics. Results come back as Record or RecordSet rows, typed entities
 * such as t_mall_order_main and t_mall_order_pay, or a ServiceResult. Many methods also take a
 * Context and an HttpServletRequest.
 */
package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_order_pay;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface MallOrderLogic {

    /**
     * Main-order lookups take a main order number. getMainOrder answers for the same key with a
     * typed t_mall_order_main instead of a generic Record.
     */
    Record getOrderMain(String orderMainNo);

    t_mall_order_main getMainOrder(String orderMainNo);

    /**
     * Single-order lookups take an order number and return one Record. The list lookups that
     * follow take a customer id and return a RecordSet.
     */
    Record getOrderSingle(String orderNo);

    RecordSet getOrderList(String customerId);

    RecordSet getOrderMainList(String customerId);

    RecordSet getOrderProductList(String orderNmain);

    /**
     * Overloaded further down by getOrderProduct(orderMainNo, orderNo), which returns a RecordSet
     * of rows rather than one Record.
     */
    Record getOrderProduct(String orderNo);

    RecordSet getMeishisongOrder(int full);

    /**
     * ExecuteUpate takes either a list of SQL strings or a single one and answers with a boolean.
     * ExecuteQuery and ExecuteQuerySingle take one SQL string and return many rows or one.
     */
    boolean ExecuteUpate(List<String> sql);

    boolean ExecuteUpate(String sql);

    RecordSet ExecuteQuery(String sql);

    Record ExecuteQuerySingle(String sql);

    RecordSet getOrderExportByOrderNo(String orderNos);

    /**
     * Takes eight String filters (dates, type, search text, status, deliverer id, earnest type and
     * kwId) and returns its result as a String.
     */
    String ExportOrderExcel(String delivery_date,
                            String update_date,
                            String type,
                            String search,
                            String status_browser,
                            String delover_id,
                            String earnest_type,String kwId);

    <V, T> Record queryIdentity(Class<V> clazz, T id);

    <V, T> Boolean exists(Class<V> clazz, T id);

    <V, T> ServiceResult updateIdentity(Class<V> clazz, T id, Map<String, String> fields);

    <V, T> ServiceResult deleteIdentity(Class<V> clazz, T id);

    <V, T> ServiceResult insertIdentity(Class<V> clazz, Map<String, String> fields);

    /**
     * The goCreateOrder methods differ in how buy counts are keyed. The cart variant uses Integer
     * keys and also takes a cash ticket id and a source; the direct, group and promotion variants
     * use String keys.
     */
    ServiceResult goCreateOrderFromCart(Context context, Map<Integer,Integer> buyCount,int cashTicketId, int source);

    ServiceResult goCreateOrderDirect(Context context, Map<String,Integer> buyCount);

    ServiceResult goCreateOrderDirectFromGroup(Context context, Map<String,Integer> buyCount,int groupId, String groupNo, int uuid);

    ServiceResult goCreateOrderDirectFromPromotion(Context context, Map<String,Integer> buyCount,int promotionId, CacheItemType cacheType);

    /**
     * createOrder is overloaded on the order's form: a typed OrderCreateEntity, a generic Record,
     * or QueryParams further down. createOrderNew adds a cacheId to the Record form.
     */
    ServiceResult createOrder(HttpServletRequest request, Context context, OrderCreateEntity order);

    ServiceResult createOrder(HttpServletRequest request, Context context,Record orderEntity);

    ServiceResult createOrderNew(HttpServletRequest request, Context context,Record orderEntity,String cacheId);

    boolean saveOrderlog(String orderNo, boolean isSuccess, String description,String operateKey);

    ServiceResult checkOrderPayComplate(String orderMainNo, HttpServletRequest request);

    Record getUnExportExpressList(Context context, String orderNo,String mainOrderNo,String dateStartDelder,String dateEndDelver,String source,int pageIndex,int pageSize,String kwId);

    Record getWayBillNo(Context context, String customerId,String orderNo,String deliveryCode,String apiKey,String bussinessCode,String kwId);

    Record getOrderCount(String customerId);

    RecordSet getCustomerOrderList(String customerId, int type, int pageIndex, int pageSize);

    Record cancelCustomerOrder(String customerId, String orderNo, int source, int statusCapital);

    Record getCustomerOrderDetail(String customerId, String type, String keyword);

    Record confirmGoods(String customerId,String orderNo,String authCode,int requestTimes);

    /**
     * Takes the notification parameters as a SortedMap, whose keys iterate in ascending order,
     * plus an isPsay flag. aliPayNotifyOrderPaySuccess takes a plain Map instead.
     */
    ServiceResult notifyOrderPaySuccess(SortedMap<String, String> params, String async_path, HttpServletRequest request, boolean isPsay);

    ServiceResult returnRefund(String customerId, String orderNo, String remark, Record searchOrders);

    /**
     * refundAmount is an int while balanceAccount, freight and totalAmount are floats.
     * applyRefundUpdateOrder also takes refundAmount as an int, but aliPayRefund takes it as a
     * float.
     */
    ServiceResult complateRefund(String orderNo,String mainOrderNo,int refundAmount,float balanceAccount,float freight,float totalAmount,String customerId,int source);

    boolean updateOrderStatus(String orderNo,int source,int status);

    ServiceResult selectEnableCashTicket(Context context,Map<Integer,Integer> itemMap,int dataType, Map<String,Integer> proBuyInfo,int groupId);

    void batchCancelOrder();

    void orderCreateSuccessAfter(String orderNo, String mainOrderNo, int customerId);

    void sendOrderStatusUpdateMessage(String mainOrderNo, String orderNo);

    void sendOrderDeliveredUpdateMessage(String mainOrderNo, String customerId);

    void sendOrderDeliveredOnceMessage(String mainOrderNo, String customerId);

    void sendOrderDeliveredMonthMessage(String mainOrderNo, String customerId);

    /**
     * Two pay overloads return a Record: this one keys by orderNo with a beOrder flag, the other
     * by orderMainNo with an int aliOrWxpay.
     */
    Record pay(Context context, String orderNo, boolean beOrder,
               HttpServletRequest request);

    boolean updateOrderStatusForBackDoor(String orderMainNo,int status, int oldStatus);

    /**
     * The edit methods for address, deliver date and products all key by main order number, take
     * an int orderSource and return a Record.
     */
    Record editOrderAddress(Context context,HttpServletRequest request, String mainOrderNo, String newAddressId,int orderSource);

    Record editOrderDeliverDate(Context context,HttpServletRequest request, String mainOrderNo, String deliverDate,int orderSource);

    RecordSet getOrderProduct(String orderMainNo,String orderNo);
    Record editOrderProduct(Context context,HttpServletRequest request, List<GroupProductEntity> products, String mainOrderNo,int orderSource);

    Record batchEditOrderDeliver(HttpServletRequest request, Context context,String fromDelverCode,String toDelverAddress, String mainOrderNo,int orderSource);

    void sendOrderGoodsReceiptMessage(String orderNo, String customerId);

    List<GroupProductEntity> getGroupProducts(String groupProductCode);

    String[] getCurOrderAfterUndeliverOrder(String orderNo, Record procuctInfo);

    /**
     * The eight Test senders each take a t_mall_customer and return Boolean. The send methods
     * above them take order and customer numbers and return void.
     */
    Boolean sendOrderDeliveredUpdateMessageTest(t_mall_customer customer);

    Boolean sendOrderPaySuccessMessageTest(t_mall_customer customer);

    Boolean sendOrderStatusUpdateMessageTest(t_mall_customer customer);

    Boolean sendOrderGoodsReceiptMessageTest(t_mall_customer customer);

    Boolean sendOrderGoodsReceiptManualMessageTest(t_mall_customer customer);

    Boolean sendOrderGoodsReceiptAutoMessageTest(t_mall_customer customer);

    Boolean sendOrderDeliveredOnceMessageTest(t_mall_customer customer);

    Boolean sendOrderDeliveredMonthMessageTest(t_mall_customer customer);

    ServiceResult goCreateOrderDirectFromCache(Context context,CacheItemType cacheItemType, int dataType);

    ServiceResult setBuyProductOrGroup(Context context, String productCodeOrGroupNo,CacheItemType cacheType);

    RecordSet getOrderProductListByOrderMainNo(String orderMainNo);

    List<GroupProductEntity> getBuyCacheProductGroupEntity(String customerId,CacheItemType cacheItemType);

    t_mall_order getFirstOrder(String customerId);

    int getBindCodePayOrderCount(String customerId);

    int getCustomerOrderCount(String customerId);

    int getChannelOrderCount(String begin,String end,int status);

    ServiceResult creaetOfflineOrder(Context context, String customerId,int storeId);

    Record getXianshiActiveOrderData(String date,String batchNo);

    RecordSet getMallStoreOrderlist(Context context, String batchNo,String date,String newdate,String search);

    Boolean sendOrderPaySuccessMiniMessage(String orderMainNo);

    RecordSet getMallStoreSoldData(String begindate,String enddate,String batchNo);

    RecordSet getMallStoreKwSold(String batchNo);

    Boolean sendOrderDeliveredMiniMessage(String orderMainNo);

    boolean addMiniProgramFormId(String customerId, String formId, int orderSource);

    /**
     * Both form-id readers take a customer id and an int curTime and return a String.
     * addMiniProgramFormId takes a formId and an orderSource and returns boolean.
     */
    String useMiniProgramFormId(String customerId,int curTime);

    String useMiniProgramFormId4CustomerId(String customerId, int curTime);

    Record deleteCanceledMainOrder(String orderMainNo, String customerId);

    Record getMallStoreStatis(String date);

    Record queryMallStoreOrderlist(Context context, String batchNo,String date,String newdate,String search,int page,int limit);

    Record cancelStoreOrder(String orderNo,String batchNo,int type,int id);

    /**
     * getOrderPay is overloaded: by orderNo plus an int paymentWay here, and by orderMainNo alone
     * further down.
     */
    t_mall_order_pay getOrderPay(String orderNo,int paymentWay);

    ServiceResult goCreateOrderDirect(Context context, CacheItemType cache, Map<String, Integer> buyCount);

    RecordSet batchActiveOrder();

    RecordSet getOrderPayByOrderMainNo(String mainOrderNo);

    /**
     * setLongPeriodBuyToPayCache is overloaded. This form takes six more parameters starting with
     * customerId; the other takes five starting with mainOrderNo. Both return a Record.
     */
    Record setLongPeriodBuyToPayCache(Context context, String customerId, int periodDays, String periodProductCode, String payProductInfo, String periodPayRecordId,String recommendFrom);

    Record setLongPeriodBuyToPayCache(Context context, String mainOrderNo, int bindCodeTimes, String customer_phone_relation, String describe, String isRelationToCollect);

    Record getOrderMainByCacheId(String cacheId);

    boolean existsOrderMainByOrderSource(String mainOrderNo,int status);

    ServiceResult applyRefundInsertRecord(String customerId,t_mall_order_main mallOrderMain,String orderMainNo,int balanceAccount,String remark,String imgData,float totalAmount,String description,int paymentWay,int source);

    ServiceResult applyRefundUpdateOrder(String orderNo,t_mall_order_main mallOrderMain,String returnNo,int refundAmount,int status);

    RecordSet getCustomerOrderListV2(String customerId, int type, int pageIndex, int pageSize);

    ServiceResult alipaytoPay(HttpServletRequest request, HttpServletResponse response, Context context, t_mall_order_pay payOrder);

    ServiceResult aliPayNotifyOrderPaySuccess(Map<String, String> paramsMap, String async_path, HttpServletRequest request,boolean isapycomond);

    ServiceResult createOrder(HttpServletRequest request, QueryParams queryParams, Context context);

    ServiceResult aliPayRefund(String orderMainNo,String orderNo,float refundAmount,float totalAmount,String customerId);

    Record pay(Context context, String orderMainNo, HttpServletRequest request,int aliOrWxpay);

    t_mall_order_pay getOrderPay(String orderMainNo);

    ServiceResult autoEvaluate();

    void changeEvaluateStatus(String evaluateId);

    void batchConfirmGoods();

    ServiceResult orderPackage(String mainOrderNo);

    /**
     * Returns an int, unlike the batch jobs batchCancelOrder and batchConfirmGoods, which return
     * void.
     */
    int syncSpeedupOrders();
}
