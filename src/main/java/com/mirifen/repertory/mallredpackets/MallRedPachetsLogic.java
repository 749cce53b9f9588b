/*
 * Declares the operations behind the mall red-packet, invite and groupon features, which mostly
 * identify customers, invites and orders by String ids. Groupon methods mostly take one generic
 * Record of parameters and return a Record, a RecordSet or a BaseReponse wrapper. Operations that
 * change money or records, such as recharge, refund and invite sending, return ServiceResult,
 * while the notice, recharge and coupon helpers for groupons return nothing. Most groupon entry
 * points come in pairs, a plain method and a 4Mini variant with the same parameter types.
 */
package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.BaseReponse;
import com.mirifen.entity.t_mall_order_main;

import java.util.List;

public interface MallRedPachetsLogic {
    Integer chekckIsVip(String customerId);

    /**
     * userType is passed here as a String, while createInviteDetail and flagNewUser take it as
     * Integer and getStatistics elsewhere as int, so callers must convert to match each signature.
     */
    Record takeRedPackege(String customerId,String inviteId,String userType,String orderNo,int dateType);

    List<RecordInfo> getCouponList(String customerId,String orderNo);
	Record getShareParam(String customerId);//获取分享数据
	int getRedpackageNum(String customerId);
	
	/**
	 * Takes no customer id, so unlike the single-argument overload its result cannot vary by
	 * customer through its arguments.
	 */
	Record getShareParam();
	
	/**
	 * This overload returns a Record, while the two longer createInviteDetail overloads return
	 * only a Boolean, so only this one hands back the created detail's data.
	 */
	Record createInviteDetail(String customerId);
	
	Record createInvite(String customerId,QueryParams query);
	/**
	 * Same as the two-argument createInvite except for the extra title.
	 */
	Record createInvite(String customerId,String title,QueryParams query);
	
	String getInvite(String customerId);

	List<String> getInviteRecord(String customerId,String startTime);
	
	ServiceResult sendCounpon4Invited(String customerId,String inviteId,Integer type);
	
	String getInviteCutomerId(String inviteId);

	Integer getJoinedNum(Record detail);
	
	/**
	 * Returns nothing, so a caller that needs the new count must read it back through getJoinedNum
	 * with the same detail Record; removeJoinedNum works the same way.
	 */
	void addJoinedNum(Record detail);
	
	Boolean pushMessage(String customerId,String orderNo);
	
	int getRedpackageNumByCuttent(String customerId);
	
	Boolean createInviteDetail(String customerId,Integer userType,String inviteId,Integer source,String orderNo);
	
	Record getCustomer(String customerId);
	
	Record getActiveInfo();
	
	Boolean createInviteDetail(String customerId,String inviteId,Integer userType);
	
	Boolean flagNewUser(String customerId,String orderNo,Integer type);
	
	Boolean hasBuyRecord(String customerId);
	
	Record setOrderRedActive(String orderNo);
	
	Record checkOrderRedActive(String orderNo);
	/**
	 * Has exactly the same signature as checkOrderRedActive, so the two can only be told apart by
	 * name, not by their parameters.
	 */
	Record checkOrderRedActive2(String orderNo);
	Record getActiveBindCode(String orderNo);
	
	/**
	 * Unlike the per-order overload that returns a Record, this one takes no order and returns a
	 * single String.
	 */
	String getActiveBindCode();
	
	Integer getNewUserAmount(String customerId);
	
	Record createInviteDetailVIP(String customerId,String inviteId);
	
	Record getInviteDetailVIP(String customerId);
	
	void sendRedpackageRechange(String customerId,String orderNo);
	
	int getUserType(String customerId,String orderNo);


    Record startGroupon(Record param);

    Record startGroupon4Mini(Record param);


    RecordSet getAllStartGrouponList(Record param);


    /**
     * Takes configId as an int, whereas getGrouponConfig takes it as a String.
     */
    Record getgetGrouponConfigItem(int configId);


    Record getGrouponItemList(Record param);



    String getGroupPicList(Record param);



    int getJoinNumByInviteId(String customerId,String inviteId);




    BaseReponse<String> joinGroupon(Record param);


    BaseReponse<String> joinGroupon4Mini(Record param);



    ServiceResult recordGrouponOrder(String customerId, String orderNo);


    BaseReponse<RecordSet> getGrouponList(Record param);

    /**
     * Returns a String, while getGrouponList returns the RecordSet wrapped in a BaseReponse.
     */
    String getGrouponListByTimestamp(Record param);

    RecordSet getGrouponDetails(Record param);



    Record getGrouponDetailsByOrderNo(Record param);


    BaseReponse<RecordSet> getGrouponOrderList(Record param);


    String getGrouponOrderList4Message(Record param);


    void saveGroupon(t_mall_order_main data);

    int getGrouponStatus(Record param);

    Record getShareParam4Groupon(Record param);


    int getSendRechange(String customerId);


    ServiceResult applyRefund(Record param);

    /**
     * This overload takes only a customer id and returns nothing, so no outcome reaches the
     * caller, unlike the Record overload that returns a ServiceResult.
     */
    void applyRefund(String customerId);

    void recharge4Groupon(String inviteId, String customerId);

    void sendCoupon4GrouponOrder(String inviteId, String customerId);

    Record inviteUser(String customerId);


    void joinGrouponNoticeFail(Record param);

    void joinGrouponNoticeFail4Mini(Record param);


    void recordPvByCustomerId(String customerId,String source,String inviteId,String activeId);

    int getGrouponTime();

    void joinGrouponNoticeSuccess(String inviteId, String grouponId,String customerId);

    String getBindcode4GrouponActive(String orderNo);

    void joinGrouponNoticeSuccess4Mini(String inviteId, String grouponId,String customerId);

    RecordSet getOrderRecord(String customerId,String grouponId,String status);

    Record getStringValueByDicName(String dicName,String key);

    ServiceResult recharge(String customerId,int amount,String orderNo,String remark,boolean sendMessage);

    /**
     * Adds a source argument to the five-argument recharge; amount is an int and sendMessage is a
     * flag.
     */
    ServiceResult recharge(String customerId,int amount,String orderNo,String remark,String source,boolean sendMessage);

    void removeJoinedNum(Record detail);

    /**
     * Reports the outcome only as a boolean, with no ServiceResult detail.
     */
    boolean setGrouponStatus(String inviteId,String status);

    ServiceResult saveGrouponConfig(Record param);

    /**
     * Pages by pageNum and pageSize and returns the page as one Record.
     */
    Record getGrouponConfigList(int pageNum,int pageSize);

    Record getGrouponConfig(String configId);

    Record getGrouponItemByInviteId(String inviteId);

    int getJoinNum(String inviteId);

    int getGrouponOrderProductType(String orderNo);

    Record getGrouponOrder(String orderNo);
}
