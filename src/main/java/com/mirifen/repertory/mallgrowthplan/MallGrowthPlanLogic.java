package com.mirifen.repertory.mallgrowthplan;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.math.BigDecimal;

/**
 * Operations behind the mallGrowthPlan endpoints. Ids are passed as strings. Several methods take
 * a Record whose keys, such as "bindcode" and "customerId", are set by the caller.
 */
public interface MallGrowthPlanLogic {

	/**
	 * 返回帮砍红包的用户名和时间
	 * @param inviteId
	 * @return
	 */
	RecordSet getHelpFriend(String inviteId);
	
	/**
	 * 取得邀请人的开始时间和结束时间
	 * @param inviteId
	 * @return
	 */
	Record getActiveTime(String inviteId);
	
	/**
	 * 检查用户是否可以帮砍
	 * @param customerId
	 * @param inviteId
	 * @return 0:可以,1:你已经给他砍过了:2.没有购买
	 */
	Integer checkJoin(String customerId,String inviteId);
	
	/**
	 * 自动创建邀请数据时，检查用户是否可以帮砍
	 * @param customerId
	 * @return 0不能，1可以
	 */
	String checkJoin(String customerId);
	
	/**
	 * 检查用户是否加入了活动
	 * @param customerId
	 * @return
	 */
	Boolean checkActive(String customerId);
	
	/**
	 * 取得活动邀请人的信息
	 * @param inviteId
	 * @return
	 */
	Record getActiveIviteCustomer(String inviteId);
	
	/**
	 * 绑定参加活动的用户
	 * @param customerId
	 * @return
	 */
	ServiceResult joinActive(String customerId,String openId);
	
	/**
	 * 邀请人触发帮助函数，产生砍价动作
	 * @param customerId
	 * @param inviteId
	 * @return
	 */
	Record helped(String customerId,String inviteId,String openId);
	
	
	/**
	 *
	 * 根据openid取用户的inviteid
	 * @param openId
	 * @return
	 */
	String getInviteId4OppenId(String openId);
	
	/**
	 * 邀请人触发帮助函数，产生砍价动作	
	 * @param customerId
	 * @param inviteId
	 * @param openId
	 * @param isInvite 是否是活动的邀请人来触发
	 * @return
	 */
	Record helped(String customerId,String inviteId,String openId,Boolean isInvite);
	
	/**
	 * 为新用户创建邀请人明细记录
	 * 1.需要去除创建邀请的明细记录
	 * 2.需要去除注册时间小于最后购买时间的大于 的记录，造成新人被砍
	 * @param inviteId
	 * @param customerId
	 * @param openId
	 * @return
	 */
	Boolean createInviteDetail4New(String inviteId,String customerId,String openId);
	
	/**
	 * 检查邀请是否过期
	 * @param inviteId
	 * @return
	 */
	Boolean checkExpired(String inviteId);
	
	/**
	 * 检查用户是否买过东西，在活动开始的时间之前
	 * @param customerId
	 * @return
	 */
	Boolean hasBuyRecord(String customerId);
	
	/**
	 * 取得活动当前的金额
	 * 当活动的金额大于需要砍的时候，返回所需金额
	 * @param inviteId
	 * @return
	 */
	Double getCurrentAmount(String inviteId);
	
	/**
	 * 每天返回属于抵金券充值。
	 */
	void recharge();
	
	/**
	 * The rechange endpoint calls this with its "date" parameter, defaulting to DateUtils.date().
	 */
	void recharge(String date);
	
	/**
	 * 管理员设置为参加活动
	 */
	void setJoinActive();
	
	/**
	 * 根据CustomerId获取提升额度
	 */
	Long getTotalAmount(String customerId);

	/**
	 * 获得参加活动的天数
	 * @return
	 */
	Integer getActiveDays();

	/**
	 * 获得目标砍价金额
	 * @return
	 */
    BigDecimal getActiveAmount();

	/**
	 * 检查是否可以帮忙
	 * @param customerId
	 * @param inviteId
	 * @return 状态0登陆,1可以帮，2，不能帮，已经帮过了
	 */
	Integer checkHelp(String customerId, String inviteId);
	
	/**
	 * 新用户参加活动，得到邀请人的ID
	 * @param customerId
	 * @return
	 */
	String getInviteId4NewUser(String customerId);
	
	/**
	 * 定时发券
	 */
	void sendCoupon(String date);
	
	/**
	 * 获取分享出去的页面参数
	 * @param inviteId
	 * @return
	 */
	Record getShareParam(String inviteId);
	
	/**
	 * checkJump
	 * 检查自动跳转用户是否可以登陆
	 * @param inviteId
	 * @return
	 */
	Record checkJump(String inviteId);
	
	/**
	 * 从缓存中取得当前的bindCode
	 * @return
	 */
	Record getActiveInfoCache();
	
	/**
	 * Its value is returned unchanged as the body of getActiveBindCode.
	 */
	String getQrBindCode();
	
	/**
	 * 每天返回属于抵金券充值。
	 * @param customerId
	 * @param rcAmount
	 * @return
	 */
	ServiceResult recharge(String customerId, BigDecimal rcAmount, String operation, String wxUrl);
	
	/**
	 * 定时生成活动数据
	 * @param date
	 */
	void buildActiveData(String date);
	
	/**
	 * 检查是否是参加活动以来第一次下单，并且不是第一天下单
	 * @param srcOrderId
	 * @return
	 */
	boolean checkFirstOrder4Today(String srcOrderId);
	
	/**
	 * 取得新版的城市数据
	 * @param param
	 * @return
	 */
	Record getCitiesList(Record param);
	
	/**
	 * 取得地址的活动状态
	 * @param param
	 * @return
	 */
	int getActiveStatus(Record param);
	
	
	/**
	 * 取得参数值
	 */
	Record getValueByName(String dictionary_name,String parentDict_id);
	
	/**
	 * param carries only "bindcode".
	 */
	RecordSet getCrowdfundingCity(Record param);
	RecordSet getCrowdfundList(Record record);
	
	/**
	 * 发放红包
	 */
	int  sendcashticket(String customerId,String changeAmount,String wxUrl);
	
	/**
	 * 取消订单的回调
	 */
	void applyRefund(String srcOrderId);
	
	/**
	 * 取得用户的活动记录
	 */
	Record getActiveRecord(String bindcode);
	
	/**
	 * 检查用户是否参加了五城活动
	 */
	boolean checkIsJoinFiveActive(String customerId);
	
	/**
	 * The record carries "bindcode" and "customerId"; getInviteNum receives the same record.
	 */
	RecordSet getInviteRecordList(Record record);

	Integer getInviteNum(Record param);
	
	/**
	 * Differs from isJoinActive(String) only in case. The servlet reads "status" from both
	 * results, defaulting to "0", so neither may return null.
	 */
	Record isjoinactive(Record record);
	
	Record getActivePrize(Record param);
	
	/**
	 * 用户是否参与了一城一策
	 * @param customerId
	 * @return
	 */
	Record isJoinActive(String customerId);
	
	/**
	 * Callers call size() and put() on the result, so return an empty Record, not null, when there
	 * is none. Any field in it counts as already evaluated.
	 */
	Record getEvaluate(String customer);
	
	/**
	 * A true result makes the servlet credit the red-packet reward of 100.
	 */
	boolean saveEvaluate(Record record);
}
