/*
 * Gathers the inputs for placing one order: the delivery entries, address, invoice, payment and
 * channel choices, amounts, counts, gift-balance use, activity and version markers, source and
 * terminal codes, a payment password, and platform and invite ids. It is a plain holder that
 * computes no amount. Whoever fills it must keep orderAmount, freight, payAmount, ticketAmount and
 * giftBalanceAmount consistent. String fields start empty, except channelId at "1" and paypassword
 * at null, and int codes start at their declared value or 0.
 */
package com.mirifen.entity.order;

import java.io.Serializable;
import java.util.List;

public class OrderCreateEntity implements Serializable {
	/**
	 * Null until set; the getter returns this list itself, so callers adding entries change this
	 * object.
	 */
	private List<OrderDeliverEntity> orderDeliverEntities;//订单配送集合实体
	private int ticketId;//发票ID
	private String addrId="";//订单地址ID
	private int paytype;//支付方式
	private String remark="";//备注
	/**
	 * A String defaulting to "1" while most codes here are ints, so compare it with equals.
	 */
	private String channelId="1";//购物channel 默认为1
	private int orderType=1;//订单类型
	/**
	 * Starts at 0, the unspecified case, so it must be set explicitly to select one of the listed
	 * types.
	 */
	private int buyType=0;//购物类型  1套餐 2普通 3赠品 4假预售单 5追货单 0未指定数字 由后台分析
	private String dcId="";//仓库ID
	/**
	 * All amounts here are float, so decimal values such as 0.1 are not held exactly; round when
	 * comparing or displaying them.
	 */
	private float orderAmount;//订单总金额
	private float freight;//包含运费的总运费

	/**
	 * Set by the caller; nothing here derives it from orderAmount or freight.
	 */
	private float payAmount;//实付金额  不含运费的订单总金额-优惠金额
	private float ticketAmount;//发票金额
	/**
	 * Kept as text and never parsed here, so a value in another format is stored unchanged.
	 */
	private String createTime="";//创建时间 yyyy-MM-dd HH:mm:ss格式
	private String ticketNo="";//发票抬头
	private int period=0;
	private int count=0;//配送次数
	private int quantity=0;//订购数量
	private String bindCode="";
	private int limitCount=0;
	/**
	 * The use flag and the amount are independent fields; setting the flag to 1 leaves
	 * giftBalanceAmount at whatever was last set, 0f by default.
	 */
	private int isUseGiftBalance=0;//节日礼册是否使用 1使用 0未使用
	private float giftBalanceAmount=0f;//礼册抵用的金额 
	/**
	 * Starts at 1 rather than 0, as do orderType, userTerminal and orderProType, so an object that
	 * was never set reports 1 for each.
	 */
	private int orderClass=1;//订单等级 用于区分是否支持发货前修改 退单订单类型
	/******************从后台带过来的数据*************************/
	private int activeOrder=0;//活动单标示
	private float giftAmount=0f;//赠品金额
	private int isCacheItemType=0;//此参数用来判断是否使用单价较大的产品	0：未使用 1：使用
	private String versionDetailId="";//产品版本号或服务器IP 生成订单前需要检查版本
	private String activeNo="";//活动编号
	private String formId="";//form表单Id
    /******************从后台带过来的数据*************************/
	private int isOpenOrderPlan;//是否开GBOOK 1开 0不开
	private int buyFlag=0;//购买方式 0 默认  1ShopNow进入单点购物车  2ShopNow进入套餐购物车   3 WAP页按钮进入单点购物车
	private String cacheId="";//缓存渠道ID
	private String cookieBindCode="";//公司简称,统一缩写
	/**
	 * orderSource starts at 0 and userTerminal at 1; both are plain codes stored as set.
	 */
	private int orderSource=0;//订单来源
	private int userTerminal=1;//用户终端
	
	private int orderProType=1;
	/**
	 * The only String field here without an initializer, so it is null by default; because it is
	 * not transient, it is part of any Java serialization of this object.
	 */
	private String paypassword;
	/**
	 * An int, unlike the String channelId and cacheId, so platform ids are compared numerically.
	 */
	private int platFormId=0;             //第三方订单对应的平台ID    0自有品台  其他非0
	private String inviteId="";           //邀请码
	
	public String getPaypassword() {
		return paypassword;
	}

	public void setPaypassword(String paypassword) {
		this.paypassword = paypassword;
	}

	public int getOrderProType() {
		return orderProType;
	}

	public void setOrderProType(int orderProType) {
		this.orderProType = orderProType;
	}

	public int getUserTerminal() {
		return userTerminal;
	}

	public void setUserTerminal(int userTerminal) {
		this.userTerminal = userTerminal;
	}

	public int getOrderSource() {
		return orderSource;
	}

	public void setOrderSource(int orderSource) {
		this.orderSource = orderSource;
	}

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public String getCookieBindCode() {
		return cookieBindCode;
	}

	public void setCookieBindCode(String cookieBindCode) {
		this.cookieBindCode = cookieBindCode;
	}

	public int getBuyFlag() {
		return buyFlag;
	}

	public void setBuyFlag(int buyFlag) {
		this.buyFlag = buyFlag;
	}

	public int getIsOpenOrderPlan() {
		return isOpenOrderPlan;
	}

	public void setIsOpenOrderPlan(int isOpenOrderPlan) {
		this.isOpenOrderPlan = isOpenOrderPlan;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	/**活动编号
	 * 
	 * @return
	 */
	public String getActiveNo() {
		return activeNo;
	}

	public void setActiveNo(String activeNo) {
		this.activeNo = activeNo;
	}

	/**生成订单前检查的版本号
	 * 
	 * @return
	 */
	public String getVersionDetailId() {
		return versionDetailId;
	}

	public void setVersionDetailId(String versionDetailId) {
		this.versionDetailId = versionDetailId;
	}

	/**此参数用来判断是否使用单价较大的产品
	 * 0：未使用 1：使用
	 * @return
	 */
	public int getIsCacheItemType() {
		return isCacheItemType;
	}

	public void setIsCacheItemType(int isCacheItemType) {
		this.isCacheItemType = isCacheItemType;
	}

	/**赠品金额
	 * 
	 * @return
	 */
	public float getGiftAmount() {
		return giftAmount;
	}

	public void setGiftAmount(float giftAmount) {
		this.giftAmount = giftAmount;
	}

	/**活动单 1表示是活动单  0不是活动单
	 * 
	 * @return
	 */
	public int getActiveOrder() {
		return activeOrder;
	}

	public void setActiveOrder(int activeOrder) {
		this.activeOrder = activeOrder;
	}

	public int getOrderClass() {
		return orderClass;
	}

	public void setOrderClass(int orderClass) {
		this.orderClass = orderClass;
	}

	public float getGiftBalanceAmount() {
		return giftBalanceAmount;
	}

	public void setGiftBalanceAmount(float giftBalanceAmount) {
		this.giftBalanceAmount = giftBalanceAmount;
	}

	public int getIsUseGiftBalance() {
		return isUseGiftBalance;
	}

	public void setIsUseGiftBalance(int isUseGiftBalance) {
		this.isUseGiftBalance = isUseGiftBalance;
	}

	public int getLimitCount() {
		return limitCount;
	}

	public void setLimitCount(int limitCount) {
		this.limitCount = limitCount;
	}

	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<OrderDeliverEntity> getOrderDeliverEntities() {
		return orderDeliverEntities;
	}

	public void setOrderDeliverEntities(List<OrderDeliverEntity> orderDeliverEntities) {
		this.orderDeliverEntities = orderDeliverEntities;
	}

	public String getTicketNo() {
		return ticketNo;
	}

	public void setTicketNo(String ticketNo) {
		this.ticketNo = ticketNo;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public float getTicketAmount() {
		return ticketAmount;
	}

	public void setTicketAmount(float ticketAmount) {
		this.ticketAmount = ticketAmount;
	}

	/**实付金额  商品总金额-优惠金额
	 * 
	 * @return
	 */
	public float getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(float payAmount) {
		this.payAmount = payAmount;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(float orderAmount) {
		this.orderAmount = orderAmount;
	}

	public float getFreight() {
		return freight;
	}

	public void setFreight(float freight) {
		this.freight = freight;
	}

	public int getBuyType() {
		return buyType;
	}

	public void setBuyType(int buyType) {
		this.buyType = buyType;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getDcId() {
		return dcId;
	}

	public void setDcId(String dcId) {
		this.dcId = dcId;
	}

	public int getTicketId() {
		return ticketId;
	}

	public void setTicketId(int ticketId) {
		this.ticketId = ticketId;
	}

	public String getAddrId() {
		return addrId;
	}

	public void setAddrId(String addrId) {
		this.addrId = addrId;
	}

	public int getPaytype() {
		return paytype;
	}

	public void setPaytype(int paytype) {
		this.paytype = paytype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getPlatFormId() {
		return platFormId;
	}

	public void setPlatFormId(int platFormId) {
		this.platFormId = platFormId;
	}

	public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}
	
}
