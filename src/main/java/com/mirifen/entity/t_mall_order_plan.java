/*
 * Maps a row of the order plan table to a bean and builds keyed SQL text for it, with
 * ORDER_PLAN_ID quoted as a string literal. A row holds a customer's plan with two status codes,
 * an address, a weekday and period schedule, a next date, and the first order it produced. The
 * static methods only return SQL strings made by MessageFormat and run nothing. Timestamps and
 * Integer codes start null and text starts empty, so a fresh object has no schedule until week,
 * period and nextDate are set.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 计划任务
 */


public class t_mall_order_plan implements Serializable
{
	/**
	 * Fourteen column names in property order. insertByIdentity given this list needs fourteen
	 * values in the same order.
	 */
	public static String allFields="ORDER_PLAN_ID,CUSTOMER_ID,CREATE_TIME,SYSTEM_STATUS,USER_STATUS,ADDR_ID,NEXT_DATE,WEEK,PERIOD,PRODUCT_SEL_TYPE,UPDATE_TIME,PUSH_TIME,FIRST_ORDER_MAIN_NO,FIRST_TIME";
	public static String primaryKey="ORDER_PLAN_ID";
	public static String tableName="t_mall_order_plan";
	/**
	 * Doubled quotes in the pattern print single quotes, so plan id 7 gives select 1 from
	 * t_mall_order_plan where ORDER_PLAN_ID='7'.
	 */
	private static String sqlExists="select 1 from t_mall_order_plan where ORDER_PLAN_ID=''{0}''";
	private static String sql="select * from t_mall_order_plan where ORDER_PLAN_ID=''{0}''";
	private static String updateSql="update t_mall_order_plan set {1} where ORDER_PLAN_ID=''{0}''";
	private static String deleteSql="delete from t_mall_order_plan where ORDER_PLAN_ID=''{0}''";
	private static String instertSql="insert into t_mall_order_plan ({0}) values({1});";
	
	/**
	 * String.valueOf turns a null id into the text null, so the query compares
	 * ORDER_PLAN_ID='null'.
	 */
	public static String queryByIdentity(String ORDER_PLAN_ID)
	{
		return MessageFormat.format(sql ,String.valueOf(ORDER_PLAN_ID));
	}
	public static String existsByIdentity(String ORDER_PLAN_ID)
	{
		return MessageFormat.format(sqlExists ,String.valueOf(ORDER_PLAN_ID));
	}
	public static String deleteByIdentity(String ORDER_PLAN_ID)
	{
		return MessageFormat.format(deleteSql ,String.valueOf(ORDER_PLAN_ID));
	}
	/**
	 * The set clause is taken verbatim, for example USER_STATUS=0,PERIOD=2, and any Timestamp or
	 * text value in it must carry its own quotes. The key is the first argument though it appears
	 * last in the SQL.
	 */
	public static String updateByIdentity(String ORDER_PLAN_ID,String updateParam)
	{
		return MessageFormat.format(updateSql ,String.valueOf(ORDER_PLAN_ID),updateParam);
	}
	/**
	 * The key is not separate here, so ORDER_PLAN_ID must appear in fileds and values whenever it
	 * is to be stored.
	 */
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql ,fileds,values);
	}
	
	//	属性： 方案ID
	private  String orderPlanId = "";
	

	/*
	属性： 方案ID
	*/
	public String getOrderPlanId()
	{
		return this.orderPlanId;
	}

	
	

	/*
	属性： 方案ID
	*/
	public void setOrderPlanId(String orderPlanId)
	{
		this.orderPlanId = orderPlanId;
	}

	//	属性： 客户ID
	private  String customerId = "";
	

	/*
	属性： 客户ID
	*/
	public String getCustomerId()
	{
		return this.customerId;
	}

	
	

	/*
	属性： 客户ID
	*/
	public void setCustomerId(String customerId)
	{
		this.customerId = customerId;
	}

	//	属性： 创建时间
	private  Timestamp  createTime = null;
	

	/*
	属性： 创建时间
	*/
	public Timestamp getCreateTime()
	{
		return this.createTime;
	}

	
	

	/*
	属性： 创建时间
	*/
	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}

	//	属性： 系统状态（0生成中   1正常   -1异常）
	private  Integer  systemStatus = null;
	

	/*
	属性： 系统状态（0生成中   1正常   -1异常）
	*/
	public Integer getSystemStatus()
	{
		// systemStatus and userStatus are independent codes that the bean does not tie together.
		// Both start null, so each needs a null check before unboxing.
		return this.systemStatus;
	}

	
	

	/*
	属性： 系统状态（0生成中   1正常   -1异常）
	*/
	public void setSystemStatus(Integer systemStatus)
	{
		this.systemStatus = systemStatus;
	}

	//	属性： 用户状态（0暂停   1启动   2删除 -2编辑中）
	private  Integer  userStatus = null;
	

	/*
	属性： 用户状态（0暂停   1启动   2删除 -2编辑中）
	*/
	public Integer getUserStatus()
	{
		return this.userStatus;
	}

	
	

	/*
	属性： 用户状态（0暂停   1启动   2删除 -2编辑中）
	*/
	public void setUserStatus(Integer userStatus)
	{
		this.userStatus = userStatus;
	}

	//	属性： 地址ID
	private  String addrId = "";
	

	/*
	属性： 地址ID
	*/
	public String getAddrId()
	{
		return this.addrId;
	}

	
	

	/*
	属性： 地址ID
	*/
	public void setAddrId(String addrId)
	{
		this.addrId = addrId;
	}

	//	属性： 下次修改时间
	private  Timestamp  nextDate = null;
	

	/*
	属性： 下次修改时间
	*/
	public Timestamp getNextDate()
	{
		// Timestamp that starts null. Nothing here computes it from week or period; it holds
		// whatever value is set.
		return this.nextDate;
	}

	
	

	/*
	属性： 下次修改时间
	*/
	public void setNextDate(Timestamp nextDate)
	{
		this.nextDate = nextDate;
	}

	//	属性： 规律星期
	private  Integer  week = null;
	

	/*
	属性： 规律星期
	*/
	public Integer getWeek()
	{
		// No range check is made, so any Integer set here, including null, is kept as given.
		return this.week;
	}

	
	

	/*
	属性： 规律星期
	*/
	public void setWeek(Integer week)
	{
		this.week = week;
	}

	//	属性： 规律周期
	private  Integer  period = null;
	

	/*
	属性： 规律周期
	*/
	public Integer getPeriod()
	{
		return this.period;
	}

	
	

	/*
	属性： 规律周期
	*/
	public void setPeriod(Integer period)
	{
		this.period = period;
	}

	//	属性： 商品选择方式（1选择  2推荐  3 ）
	private  Integer  productSelType = null;
	

	/*
	属性： 商品选择方式（1选择  2推荐  3 ）
	*/
	public Integer getProductSelType()
	{
		return this.productSelType;
	}

	
	

	/*
	属性： 商品选择方式（1选择  2推荐  3 ）
	*/
	public void setProductSelType(Integer productSelType)
	{
		this.productSelType = productSelType;
	}

	//	属性： 更新时间
	private  Timestamp  updateTime = null;
	

	/*
	属性： 更新时间
	*/
	public Timestamp getUpdateTime()
	{
		return this.updateTime;
	}

	
	

	/*
	属性： 更新时间
	*/
	public void setUpdateTime(Timestamp updateTime)
	{
		this.updateTime = updateTime;
	}

	//	属性： 推送时间
	private  Timestamp  pushTime = null;
	

	/*
	属性： 推送时间
	*/
	public Timestamp getPushTime()
	{
		return this.pushTime;
	}

	
	

	/*
	属性： 推送时间
	*/
	public void setPushTime(Timestamp pushTime)
	{
		this.pushTime = pushTime;
	}

	//	属性： 第一个生成的订单
	private  String firstOrderMainNo = "";
	

	/*
	属性： 第一个生成的订单
	*/
	public String getFirstOrderMainNo()
	{
		// Holds an order main number as text, the same kind of value stored as ORDER_MAIN_NO in
		// the package and payment tables. Nothing here makes them match.
		return this.firstOrderMainNo;
	}

	
	

	/*
	属性： 第一个生成的订单
	*/
	public void setFirstOrderMainNo(String firstOrderMainNo)
	{
		this.firstOrderMainNo = firstOrderMainNo;
	}

	//	属性： 第一个生成时间
	private  Timestamp  firstTime = null;
	

	/*
	属性： 第一个生成时间
	*/
	public Timestamp getFirstTime()
	{
		// Set apart from createTime and also null until set, so a plan can exist before its first
		// order is generated.
		return this.firstTime;
	}

	
	

	/*
	属性： 第一个生成时间
	*/
	public void setFirstTime(Timestamp firstTime)
	{
		this.firstTime = firstTime;
	}

	/**
	 * Maps each property name to its column name, one constant per property, in the same order as
	 * allFields.
	 */
	public static class fields
	{
		
		public static String orderPlanId="ORDER_PLAN_ID";
		public static String customerId="CUSTOMER_ID";
		public static String createTime="CREATE_TIME";
		public static String systemStatus="SYSTEM_STATUS";
		public static String userStatus="USER_STATUS";
		public static String addrId="ADDR_ID";
		public static String nextDate="NEXT_DATE";
		public static String week="WEEK";
		public static String period="PERIOD";
		public static String productSelType="PRODUCT_SEL_TYPE";
		public static String updateTime="UPDATE_TIME";
		public static String pushTime="PUSH_TIME";
		public static String firstOrderMainNo="FIRST_ORDER_MAIN_NO";
		public static String firstTime="FIRST_TIME";
	}

	

}
