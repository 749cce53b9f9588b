/*
 * Declares the mall's activity operations: maintenance of activities, QR codes, rules and pages;
 * order and payment recording; visitor and share tracking; analysis queries; date-driven build
 * jobs; gifts; regular products; punches; template messages; and meetings. Operations that make a
 * change mostly report through ServiceResult. Queries return Record or RecordSet, and single-row
 * lookups such as getActiveCache return entity types like t_mall_active. Several methods take the
 * servlet request or response, so they work inside an HTTP call. Several lookups are overloaded by
 * key: id versus bind code, or with and without paging.
 */
package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.entity.active.ActiveInfo;
import com.mirifen.entity.active.ActiveOrder;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_cashticket;
import com.mirifen.entity.t_mall_active_invite_detail;
import com.mirifen.entity.t_mall_active_page;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_mall_active_rule;
import com.mirifen.entity.t_mall_active_share;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_regular;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface MallActiveLogic {

    ///////////// 后台接口 /////////////
    ServiceResult saveActive(t_mall_active active, List<t_mall_active_cashticket> cashlList);

    /**
     * A paged list query taking the Context plus filters: number, name, an int date, a start/end
     * date string pair, corporate and type.
     */
    Record getActiveList(Context context,String activeNo,String activeName,int date, String startDate, String endDate,String corporate,int page,int type);

    boolean deleteActive(String active_no);

    Record getActive(String activeNo);

    /**
     * Returns the t_mall_active entity instead of a Record, unlike getActive above.
     */
    t_mall_active getActiveCache(String activeNo);

    RecordSet getActiveCashTicket(String activeNo);//活动页优惠券

    Record getActiveqrcodelist(Context context,String channel_type, int page, int pageSize);

    boolean deleteActiveQrCode(int id);

    /**
     * getActiveQrCode is overloaded: this int form takes an id, and the String form below takes a
     * bind code. Both return a Record.
     */
    Record getActiveQrCode(int id);

    Record getActiveQrCode(String bindcode);

    Record getActiveByBindcode(String bindcode);

    t_mall_active getActive4Bindcode(String bindcode);

    /**
     * The save and change methods both take the QR code with its cash-ticket list, so the tickets
     * travel with the code in one call.
     */
    ServiceResult saveActiveQrCode(t_mall_active_qrcode qrcode, List<t_mall_active_cashticket> cashlList);

    ServiceResult changeActiveQrCode(t_mall_active_qrcode qrcode, List<t_mall_active_cashticket> cashlList);

    RecordSet getActiveRuleList(String bindcode);

    ServiceResult saveActiveRule(t_mall_active_rule rule, List<t_mall_active_cashticket> cashlList);

    boolean deleteActiveRule(int id);

    RecordSet getActiveRuleCashTicket(String rule_no);

    /**
     * Takes the HttpServletRequest alongside the ActiveInfo, so it is meant to be called during a
     * web request.
     */
    ServiceResult createActiveOrder(ActiveInfo info, HttpServletRequest request);

    ServiceResult saveActiveShare(t_mall_active_share share);

    /**
     * Has the same signature as saveActiveShare, so only the method name picks between the two.
     */
    ServiceResult saveActiveShare2(t_mall_active_share share);

    RecordSet getActiveqrcodelist();

    ServiceResult saveActiveInvite(t_mall_active_invite_detail invite);

    ServiceResult saveQuestion(String customerId, QueryParams q);

    RecordSet getEnableActiveForOption();
    /**
     * This overload of getEnableActiveForOption adds an Integer naturalMonth. The no-argument form
     * above takes none.
     */
    RecordSet getEnableActiveForOption(Integer naturalMonth);

    t_mall_active_qrcode getAcitveQrCodeByBindCode(String bindcode);

    ServiceResult saveSanRecord(t_mall_active_qrcode qrcode, String customerId, int type, Record channelCodeFromCache);

    ServiceResult shareBefore(String activeNo, String customerId, HttpServletRequest request, int platform, String shareFrom);//分享前大活动逻辑

    /**
     * activePaySuccessRecord has three overloads: an order entity with the request, an order
     * number alone, or an order entity alone. All three return a boolean.
     */
    boolean activePaySuccessRecord(t_mall_order_main order, HttpServletRequest request);

    boolean activePaySuccessRecord(String orderNo);

    boolean activePaySuccessRecord(t_mall_order_main order);


    boolean insertActiveCustomer(String activeNo, String customerId, String keyWord, String shareFrom, String from);

    ServiceResult activeVisitor(Context c, String activeNo, String customerId, String isFirst);

    RecordSet getCustomerActive(String customerId);

    Record activeBuyOrder(Context c, ActiveOrder q, HttpServletRequest request, HttpServletResponse response);

    Record isJoinActive(String activeNo, String customerId, HttpServletRequest request, String type);

    /**
     * This overload of isJoinActive adds an int outShareId to the four arguments of the one above.
     */
    Record isJoinActive(String activeNo, String customerId, HttpServletRequest request, String type, int outShareId);

    Record getActiveInvite(String customerId, String from, HttpServletRequest request);

    Record getActivePrize(HttpServletRequest request, String customerId, String activeNo, Integer outShareId);

    /**
     * Takes the request, the QueryParams and the Context together, and reports through
     * ServiceResult.
     */
    ServiceResult insertActivePv(HttpServletRequest request, QueryParams q, Context context);

    /**
     * The widest analysis query: isCorrect and tweetType are ints, page and pageSize set paging,
     * and every other filter is a string.
     */
    Record getActiveAnalysis(Context c, String activeNo, int page, int pageSize, String countryCode, String period, String source, String type, String startDate, String endDate, int isCorrect, int tweetType, String questionId);

    RecordSet getInviteCustomerList(String activeNo);

    RecordSet getAllActiveQrCode();

    /**
     * Takes the activity list and a date string and returns a boolean, while the build methods
     * below take only a date and return nothing.
     */
    boolean buildActiveCityTotal(RecordSet activeList,String date);

    void buildActiveData(String date);

    void buildActiveData4BD(String d);

    void buildActiveDataCoupon(String d);

    void buildActiveData4Corporate(String date);

    Record getActiveAnalysisA(Context c, String activeNo, String detailNo, String customerId, int page, int pageSize);

    /**
     * getActiveAnalysisBD is overloaded: this form is paged and takes a startDate, and the form
     * further down takes neither.
     */
    Record getActiveAnalysisBD(Context c, String activeNo, String countryCode, String customerId, String startDate, int page, int pageSize);

    RecordSet getActiveBDBuyDetail(String activeNo, String orderMainNo, String customerId);

    RecordSet getActiveBDUsedDetail(String activeNo, String orderMainNo, String customerId);

    RecordSet getCustomerActiveBDOrderDetail(String activeNo, String countryId, String tpye);

    Record getActiveAnalysisBD(Context c, String activeNo, String countryId, String customerId);

    Record getActiveAnalysisCountry(Context c, String activeNo, String countryId, String customerId, int page, int pageSize);

    void updatePvCity();

    Record getActiveAnalysisCity(Context c, String activeNo, String cityName, int page, int pageSize);

    String getMicrosoftActiveDeliverDate(String customerId);

    boolean checkMicrosoftOpenId(String openId);

    /**
     * This overload of getCustomerActive returns a Record and adds detailNo and an Integer
     * outShareId. The customerId-only form returns a RecordSet.
     */
    Record getCustomerActive(String customerId, String detailNo, Integer outShareId);

    Record getCustomerMicrosoftActive(String customerId, String outShareId);

    String getActiveVersion(String activeNo, String openId);

    String getDomain(int type, String openId);

    void getFirstCustomer();

    Record getNextQuestion(String customerId, String questionId);

    Record commitAnswer(String customerId, String questionId, String answer, String questionIndex);

    Record send12QestionCashTicket(String id, String user_id);

    Record getActiveAnalysisLayer(Context c, String activeNo, String condition, String period, int page, int pageSize);

    Record getActiveAnalysisLayer1(Context c, String activeNo, String condition, String period, int page, int pageSize);

    Record getActiveCustomer(String detailNo, Integer type, String source, String customerId, Boolean isPay, String deliverDate, String prizeNo, int isCorrect, int page, int pageSize, String questionId);

    void sendActiveTicketCash();

    String getActiveBindCode(String v);

    /**
     * The gift operations from here on are keyed by giftNo where one exists, and most of them
     * report through ServiceResult.
     */
    ServiceResult CreateGift(String activeNo, String code, String customerMainName, String customerId, String cashTicketNo);//创建礼品

    ServiceResult UpdateGiftForPaySuccess(String giftNo);//支付成功

    ServiceResult UpdateGiftForTack(String giftNo, String customerId, String customerMainName);//转赠好友

    ServiceResult UpdateGiftForUsedByDetail(String giftNo, String customerId, String cashTicketDetailNo);//使用此礼品

    /**
     * Differs from UpdateGiftForUsedByDetail only in taking an orderMainNo where that one takes a
     * cashTicketDetailNo.
     */
    ServiceResult UpdateGiftForUsed(String giftNo, String customerId, String orderMainNo);//使用此礼品

    RecordSet getGiftList(String customerId);

    RecordSet getgiftByOrderMainNo(String orderMainNo, String customerId);

    Record showGift(String giftNo, String customerId, String customerName);   //查看礼品

    Record getGiftShare(String giftNo, String customerId);    //获取分享时数据

    Record getActiveFirstQrCodeByActiveNo(String activeNo);//获取活动第一个二维码

    RecordSet getSingleGift(String customerId, String giftNo);

    ServiceResult SaveTackGiftMessage(String giftNo, String customerId, String message);

    ServiceResult saveGiftAccount(String giftNo, String account);

    /**
     * Takes the Context and a gift and order number pair, tying a gift to the payment of an order.
     */
    ServiceResult useGiftToPay(Context c, String giftNo, String orderNo);

    Record getSingleGiftDetail(String customerId, String cashTicketDetailNo);

    RecordSet getActiveByActiveType(int type, String customerId);

    ServiceResult UpdateGiftForCancel(String giftNo, String customerId, String orderMainNo, String reason);

    void sendPaySuccessGiftMessage(String customerId, String orderNo);

    ServiceResult RefundGift(String orderMainNo);

    RecordSet getActiveQrCodeByActiveNo(String activeNo);

    /**
     * A paged gift-order query where every filter is a string and page and pageSize set the
     * window.
     */
    Record giftOrderList(String orderNo, String customerId, String giftNo, String type, String customerMainName, String mobile, String payType, int page, int pageSize);//礼品订单

    /**
     * productOtherState and eventType are ints, while regularNo and productNo are strings.
     */
    ServiceResult saveRegularProduct(String regularNo, String productNo, int productOtherState, int eventType);

    ServiceResult delRegularProduct(String productNo);

    Record getActiveStatistics4Quarter(int type,int year);

    RecordSet queryRegularProduct();

    Record giftOrderStatistic();

    Record getActiveQrcodeDtlist(Context c,String active_no,int page,int pageSize);

    RecordSet queryRegular();

    Record getRegular(String regularId);

    ServiceResult saveRegular(t_mall_regular regular);

    boolean getActiveAsk(String userId);

    boolean saveActiveAsk(String user_id);

    ServiceResult UpdateGiftMessage(String giftNo, String customerId, String message, String customerMainName, String orderMainNo);

    /**
     * isPay and isJoin are boxed Integers, so callers may pass null for them.
     */
    Record getActiveData4Version(String activeNo, String source, String countryCode, Integer isPay, Integer isJoin);

    String getActiveCouponByKeyWordId(int keywordId);

    Record getActivePage(String activeNo);

    ServiceResult saveActivePage(t_mall_active_page activePage);

    Record getQrCodeImageUrlByActiveBindCode(String activeNo);

    Record getActiveTempGoal(String v);

    void insertActiveTempGoal(Record r);

    void updateActiveTempGoal(Record r);

    ServiceResult activeOrderReturn(String returnId);

    Record getActiveByBindCodeOrActiveBindCode(String bindCode);

    int getActiveInviteNum(String userId);

    RecordSet getPunchList(String userId);

    RecordSet getOrderCouponDetail(String orderNo);

    /**
     * Returns a Long, where the other punch-related methods return a RecordSet or an int.
     */
    Long punch(String userId, int type);

    /**
     * The amount is a boxed Double r, with the recipient, a type, a title and a customer as
     * strings.
     */
    ServiceResult chargeWealth(String customerTo, Double r, String type, String title, String customer);

    Boolean pushPunchNotice();

    /**
     * Returns the created t_mall_active_qrcode entity for the given activity number.
     */
    t_mall_active_qrcode createActiveBindCode(String activeNo);

    void createActiveBindCodeRelateThirdpartyParam(Record r);

    void thirdPartyPayAfter(String orderMainNo);

    RecordSet getThirdpartyOrder(String customerId, String thirdNo);

    RecordSet getActiveBindCodeByActiveNo(String activeNo);

    RecordSet getQrcodeBindCodeByActiveNo(String activeNo);

    String getActiveNoByBindNo(String bindCode);

    ServiceResult delRegular(String regularId);

    /**
     * getEnableActive is overloaded: this form is paged and returns a RecordSet, and the form
     * below returns one t_mall_active found by weixinTag and activeType.
     */
    RecordSet getEnableActive(String customerId, int pageSize,String activeType, int page);

    t_mall_active getEnableActive(String weixinTag, String activeType);

    Record getAppCashActive(int isGift);

    String reGenerateQrCode(String bindCode);

    ServiceResult reGenerateQrCodeByDate(String date);

    Record getActiveBindCodeRelateThirdpartyParam(String bindCode);

    /**
     * Takes the t_mall_active entity and an int status, and reports through ServiceResult.
     */
    ServiceResult updateActiveJob(t_mall_active r, int status);

    void clearActiveCache();

    t_mall_active getSingleActive(String activeNo);

    void sendOpenUpSuccTemplateMessage();

    /**
     * The Test variants take one t_mall_customer and return a Boolean. The matching senders take
     * no arguments and return nothing.
     */
    Boolean sendOpenUpSuccTemplateMessageTest(t_mall_customer customer);
    void sendReservationRemindTemplateMessage();
    Boolean sendReservationRemindTemplateMessageTest(t_mall_customer customer);

    void sendReservationRemindTemplateMessage1();

    void sendReservationRemindTemplateMessage2();

    Integer getLibeikaOrderNum();

    RecordSet getActiveCashTicket2(String customerId);//优惠券测试

    RecordSet getActiveCashList(String customerId);

    RecordSet getMeetingNames();

    RecordSet getMeetingAll();

    /**
     * getMeetingAll is overloaded: this form narrows by user_id, and the one above takes no
     * argument.
     */
    RecordSet getMeetingAll(String user_id);

    ServiceResult updateMeetingAll(RecordSet r);

    /**
     * updateMeetingAll is overloaded: this form adds a meetingNo before the RecordSet.
     */
    ServiceResult updateMeetingAll(String meetingNo, RecordSet r);

    ServiceResult updateMeetingQuit(String meetingNo);

    /**
     * Takes a createDate string and an Integer level, and returns the drawn rows as a RecordSet.
     */
    RecordSet meetingDraw(String createDate, Integer level);

}
