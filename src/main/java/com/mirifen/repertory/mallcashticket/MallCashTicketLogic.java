/*
 * Declares the contract for cash-ticket operations. It covers finding usable tickets for a
 * customer or an order, managing ticket batches, classes and batch rules, and activating,
 * importing, sending and exporting tickets. It also covers expiry warnings and messages. Only
 * signatures appear here: results come back as Record or RecordSet rows, ServiceResult outcomes,
 * booleans, counts or strings. Several operations are overloads over the same customer id and
 * ticket number, with a phone, price, fast flag or status added.
 */
package com.mirifen.repertory.mallcashticket;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_cashticket_class;

import java.util.Date;
import java.util.List;

public interface MallCashTicketLogic {

    RecordSet getEnableCashTicketList(String customerId, Date createDate);

    /**
     * Unlike the two-argument form, this overload takes a product id, the order's group products
     * and an int full amount instead of a customer id.
     */
    RecordSet getEnableCashTicketList(String productId, Date createDate, List<GroupProductEntity> products, int fullAmount);

    RecordSet getFiveActiveCoupon(String ticketNo, String customerId, String productId);

    RecordSet getCouponByBindCode(String bindCode, String customerId, String phone);

    /**
     * The amount parameter is a boxed Float, so callers may pass null here, unlike the primitive
     * float prices taken by the send and message methods.
     */
    boolean updateCustomerCashTicketStatus(String remark, int status, String masterNo, int desc, Float num);

    /**
     * Takes raw QueryParams and returns one Record rather than a RecordSet, so paging or totals,
     * if any, travel inside that Record.
     */
    Record getCashTicketBatchList(QueryParams qp);

    Record getcashDatelist(QueryParams qp);

    RecordSet getcashticketbatchlist4group(QueryParams qp);

    boolean updateCashTicketBatchStatus(String batchId, int status);

    Record getCashTicketBatch(String batchId);

    Record getCategoryAndProduct(String batchId);

    ServiceResult saveCastTicketBatch(Context context, QueryParams qp);

    Record getCashTicketList(QueryParams qp);

    //两个getEnableCashTicket 对应不同的服务 一个代金券面额会大于订单总额，另一个不会，但是都是能用的代金券
    //管理后台代金券激活时, 获取代金券，对代金券金额没有限制
    RecordSet getEnableCashTicket(String customerId, Date createDate,String status);

    //下单时， 获取代金券， 有金额限制
    boolean getEnableCashTicket(Record ticket, String customerId, Date createDate, List<GroupProductEntity> products, int fullAmount);

    /**
     * Keyed by the numeric ticket id. Callers holding only a ticket number can resolve it first
     * with getTicketIdByTicketNo.
     */
    boolean updateCashTicketStatus(int ticketId, int status);

    /**
     * Takes the order's group products, so activation can be checked against what is being bought.
     */
    ServiceResult activeCashTicket(String customerId, String ticketNo, List<GroupProductEntity> products);

    int getTicketIdByTicketNo(String ticketNo);

    RecordSet getCashTicketByCustomerId(String customerId, boolean isExpire, int status);

    int getCashTicketCount(String customerId, int status);

    /**
     * Returns a ServiceResult so import problems are reported as messages rather than exceptions
     * in the signature.
     */
    ServiceResult ImportCashTickBatch(String desc, String file, boolean isActive);

    ServiceResult ImportCashTicket(String ticketCode, String customerId);

    void cashTicketExpireWarn(int days);

    ServiceResult fastActiveCashticket(String desc, String remark);

    /**
     * First of several sendCashticket overloads. Each takes a customer id, and others add a fast
     * flag, a phone, a float price, or phone and price.
     */
    ServiceResult sendCashticket(String customerId,String ticketNo);

    ServiceResult sendCashticket(String customerId,String ticketNo,boolean isFast);

    /**
     * Every filter, including the dates, is passed as a String. The String result is the export's
     * outcome.
     */
    String exportCashTicketExcel(String cashTicketNo, String mobilePhone, String name, String startDate, String endDate, String status, String type);

    String exportCashTicketBatchExcel(String batchName, String createPerson, String createDate, String importPerson, String importDate);

    boolean addTicketClassify(QueryParams context);

    String getCashTicketNoByBindCode(String mobilePhone, String customerId);

    RecordSet getUnSendMessageCashTicketByBindCode(String mobilePhone, String customerId);

    void cashTicketTackMessage(int ticketSize, String cashId, String customerId, String cashTicketNo, float ticketPrice);

    /**
     * The Test variants take a phone or customer id and return Boolean, while the scheduled
     * counterparts take a day count or nothing and return void.
     */
    Boolean cashTicketExpireWarnTest(String phone);

    Boolean cashTicketTackMessageTest(String cid);

    ServiceResult sendCashticket(String customerId, String ticketNo, float price);

    Record queryCashTicketClass(Context context, int pageIndex, int pageSize);

    Record get(Integer id );

    Boolean delete(Integer id );

    ServiceResult saveCashTicketClass(t_mall_cashticket_class cashTicketClass);

    /**
     * Sends by batch id and bind code instead of by a specific ticket number.
     */
    ServiceResult sendCashticketByBatchId(String customerId, String batchId, String bindCode);

    ServiceResult sendCashticket(String customerId, String ticketNo, String phone);

    ServiceResult sendCashticket(String customerId, String ticketNo, String phone, float price);


    void cashTicketExpireWarnByWeek(Integer days);

    Boolean cashTicketExpireWarnByWeekTest(String phone);

    Record redoSendCash(String customerId, String remark);

    /**
     * Asynchronous sending. The second overload adds a ticket number to the customer and phone.
     */
    ServiceResult sendCashticketAsynchronous(String customerId, String phone);

    ServiceResult sendCashticketAsynchronous(String customerId, String ticketNo, String phone);

    /**
     * 代金券延期后发送通知..
     * */
    Boolean sendCashticketMiniMessage(int ticketStatus, String remark, String cashticketNo, String customerId, float amount);
    /**
     * 新品推荐获取系统赠送的代金券  */
    RecordSet getInsideCashticketBatch();
    //判断是否是新品赠送代金券。
    Record getInsideCashticket(String customerId, String mobilePhone, String cashticketNo, String productId, RecordSet essenceProduct);

    RecordSet getEnableCashTicketForPay(String customerId, Date createDate, String status);

    RecordSet getCustomerCashTicketByBindCode(String mobilePhone, String customerId);

    Record getUserCashTicketList(int pageIndex, int pageSize);

    ServiceResult saveCashTicketUserInfo(Record r);

    void cashTicketExpireWarnUnified();

    Boolean cashTicketExpireWarnUnifiedTest(String phone);

    void cashTicketExpireWarnUnifiedEveryday();

    Boolean cashTicketExpireWarnUnifiedEverydayTest(String phone);

    Record getCashTicketBatchRule(String productId, String customerId);

    /**
     * Takes order and ship status as ints alongside the product and customer, and returns the
     * saved rule as a Record.
     */
    Record saveCashTicketBatchRule(String productId, String customerId, int orderStatus, int shipStatus );

    void couponWarn(RecordSet warnList);

    boolean checkHasClassCoupon(int ticketId, String customerId);

    boolean checkHasCoupon(String customerId, String batchId);

    RecordSet getCashTicketListByBindcode(String bindCode);

    Record getFiveAcitveCouponRecord(Context context);

    boolean checkHasEableCoupon(String customerId, String batchId);

    /**
     * 获取批次剩余张数
     *
     * */
    long getSurplusNum(String batchId);

    /**
     * Takes no arguments and returns nothing, so any work it does must come from stored state.
     */
    void processTicketError();
}
