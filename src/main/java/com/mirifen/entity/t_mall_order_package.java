/*
 * Maps one row of the package table to a serializable bean and builds SQL text to read, check,
 * change, remove and add such rows. The static methods fill fixed templates with
 * java.text.MessageFormat and return the statement as a String. They run nothing themselves, so
 * the caller hands the text to whatever executes SQL. The bean has one property per column. The
 * nested fields class and allFields give the matching column names, so code that builds an insert
 * or update can take names from there. Text properties start as empty strings, while the Integer
 * ones start as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * 包信息表(打包流程 流程中为了区分包id，以及后续打包，扫码使用)
自提、外部物流、大客户物流、自营物流
 */


public class t_mall_order_package implements Serializable
{
	/**
	 * Column list in the same order as the properties and the entries of fields. Passing it as the
	 * first argument of insertByIdentity gives an insert over all 17 columns, and the values
	 * string must then follow this same order.
	 */
	public static String allFields="PACKAGE_ID,ORDER_MAIN_NO,ORDER_NO,EPEC_TYPE,PACKAGE_CODE,PACKAGE_FINISH,PACKAGE_FINISH_TIME,PACKAGE_FINISH_USER,WAYBILL_NO,PRINT,DELIVER_EXP1,DELIVER_EXP2,DELIVER_EXP3,GROUP_TYPE,DELIVER_EXP4,GROUP_ID,PRO_TYPES";
	public static String primaryKey="PACKAGE_ID";
	public static String tableName="t_mall_order_package";
	/**
	 * In a MessageFormat pattern a doubled single quote prints one quote, so {0} lands inside a
	 * SQL string literal: id P001 gives select 1 from t_mall_order_package where
	 * PACKAGE_ID='P001'.
	 */
	private static String sqlExists="select 1 from t_mall_order_package where PACKAGE_ID=''{0}''";
	private static String sql="select * from t_mall_order_package where PACKAGE_ID=''{0}''";
	/**
	 * {1} comes before {0} in the text, but MessageFormat fills placeholders by index. So the set
	 * clause is the second argument and the key is the first.
	 */
	private static String updateSql="update t_mall_order_package set {1} where PACKAGE_ID=''{0}''";
	private static String deleteSql="delete from t_mall_order_package where PACKAGE_ID=''{0}''";
	/**
	 * Both placeholders are unquoted, so the column list and the values list arrive ready to use,
	 * with any quotes around text values already in place. The built statement keeps its trailing
	 * semicolon.
	 */
	private static String instertSql="insert into t_mall_order_package ({0}) values({1});";
	
	/**
	 * The key goes through String.valueOf, which turns a null reference into the text null. So a
	 * null id yields PACKAGE_ID='null' rather than an exception.
	 */
	public static String queryByIdentity(String PACKAGE_ID)
	{
		return MessageFormat.format(sql ,String.valueOf(PACKAGE_ID));
	}
	public static String existsByIdentity(String PACKAGE_ID)
	{
		return MessageFormat.format(sqlExists ,String.valueOf(PACKAGE_ID));
	}
	public static String deleteByIdentity(String PACKAGE_ID)
	{
		return MessageFormat.format(deleteSql ,String.valueOf(PACKAGE_ID));
	}
	/**
	 * updateParam is placed verbatim after set, so it must already be a full assignment list such
	 * as PACKAGE_FINISH=1,PRINT=2, with text values quoted by the caller. MessageFormat reads
	 * quotes only in the pattern, not in its arguments.
	 */
	public static String updateByIdentity(String PACKAGE_ID,String updateParam)
	{
		return MessageFormat.format(updateSql ,String.valueOf(PACKAGE_ID),updateParam);
	}
	/**
	 * The key is not a separate argument here. PACKAGE_ID must appear in fileds and values like
	 * any other column whenever it is to be set, and the two lists pair up entry by entry.
	 */
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql ,fileds,values);
	}
	
	//	属性： 包ID
	private  String packageId = "";
	

	/*
	属性： 包ID
	*/
	public String getPackageId()
	{
		return this.packageId;
	}

	
	

	/*
	属性： 包ID
	*/
	public void setPackageId(String packageId)
	{
		this.packageId = packageId;
	}

	//	属性： 订单总号
	private  String orderMainNo = "";
	

	/*
	属性： 订单总号
	*/
	public String getOrderMainNo()
	{
		return this.orderMainNo;
	}

	
	

	/*
	属性： 订单总号
	*/
	public void setOrderMainNo(String orderMainNo)
	{
		this.orderMainNo = orderMainNo;
	}

	//	属性： 分订单号
	private  String orderNo = "";
	

	/*
	属性： 分订单号
	*/
	public String getOrderNo()
	{
		return this.orderNo;
	}

	
	

	/*
	属性： 分订单号
	*/
	public void setOrderNo(String orderNo)
	{
		this.orderNo = orderNo;
	}

	//	属性： 物流方式（2：外部快递   -2大客户专送  -1自营专送  0自提）
	private  Integer  epecType = null;
	

	/*
	属性： 物流方式（2：外部快递   -2大客户专送  -1自营专送  0自提）
	*/
	public Integer getEpecType()
	{
		// Stays null until set, unlike the text properties, so code that unboxes it to int must
		// check for null first.
		return this.epecType;
	}

	
	

	/*
	属性： 物流方式（2：外部快递   -2大客户专送  -1自营专送  0自提）
	*/
	public void setEpecType(Integer epecType)
	{
		this.epecType = epecType;
	}

	//	属性： 包裹码
	private  String packageCode = "";
	

	/*
	属性： 包裹码
	*/
	public String getPackageCode()
	{
		return this.packageCode;
	}

	
	

	/*
	属性： 包裹码
	*/
	public void setPackageCode(String packageCode)
	{
		this.packageCode = packageCode;
	}

	//	属性： 是否完成（0  未完成    1已完成）
	private  Integer  packageFinish = null;
	

	/*
	属性： 是否完成（0  未完成    1已完成）
	*/
	public Integer getPackageFinish()
	{
		return this.packageFinish;
	}

	
	

	/*
	属性： 是否完成（0  未完成    1已完成）
	*/
	public void setPackageFinish(Integer packageFinish)
	{
		this.packageFinish = packageFinish;
	}

	//	属性： 打包完成时间
	private  String packageFinishTime = "";
	

	/*
	属性： 打包完成时间
	*/
	public String getPackageFinishTime()
	{
		return this.packageFinishTime;
	}

	
	

	/*
	属性： 打包完成时间
	*/
	public void setPackageFinishTime(String packageFinishTime)
	{
		this.packageFinishTime = packageFinishTime;
	}

	//	属性： 打包完成用户
	private  String packageFinishUser = "";
	

	/*
	属性： 打包完成用户
	*/
	public String getPackageFinishUser()
	{
		return this.packageFinishUser;
	}

	
	

	/*
	属性： 打包完成用户
	*/
	public void setPackageFinishUser(String packageFinishUser)
	{
		this.packageFinishUser = packageFinishUser;
	}

	//	属性： 外部快递单号
	private  String waybillNo = "";
	

	/*
	属性： 外部快递单号
	*/
	public String getWaybillNo()
	{
		return this.waybillNo;
	}

	
	

	/*
	属性： 外部快递单号
	*/
	public void setWaybillNo(String waybillNo)
	{
		this.waybillNo = waybillNo;
	}

	//	属性： 面单打印份数
	private  Integer  print = null;
	

	/*
	属性： 面单打印份数
	*/
	public Integer getPrint()
	{
		return this.print;
	}

	
	

	/*
	属性： 面单打印份数
	*/
	public void setPrint(Integer print)
	{
		this.print = print;
	}

	//	属性： 配送信息
	private  String deliverExp1 = "";
	

	/*
	属性： 配送信息
	*/
	public String getDeliverExp1()
	{
		return this.deliverExp1;
	}

	
	

	/*
	属性： 配送信息
	*/
	public void setDeliverExp1(String deliverExp1)
	{
		this.deliverExp1 = deliverExp1;
	}

	//	属性： 配送备注
	private  String deliverExp2 = "";
	

	/*
	属性： 配送备注
	*/
	public String getDeliverExp2()
	{
		return this.deliverExp2;
	}

	
	

	/*
	属性： 配送备注
	*/
	public void setDeliverExp2(String deliverExp2)
	{
		this.deliverExp2 = deliverExp2;
	}

	//	属性： 配送完成信息
	private  String deliverExp3 = "";
	

	/*
	属性： 配送完成信息
	*/
	public String getDeliverExp3()
	{
		return this.deliverExp3;
	}

	
	

	/*
	属性： 配送完成信息
	*/
	public void setDeliverExp3(String deliverExp3)
	{
		this.deliverExp3 = deliverExp3;
	}

	//	属性： 类型（蔬菜有总包分包，水果没有）
	private  Integer  groupType = null;
	

	/*
	属性： 类型（蔬菜有总包分包，水果没有）
	*/
	public Integer getGroupType()
	{
		return this.groupType;
	}

	
	

	/*
	属性： 类型（蔬菜有总包分包，水果没有）
	*/
	public void setGroupType(Integer groupType)
	{
		this.groupType = groupType;
	}

	//	属性： 备注，用来记录单号
	private  String deliverExp4 = "";
	

	/*
	属性： 备注，用来记录单号
	*/
	public String getDeliverExp4()
	{
		return this.deliverExp4;
	}

	
	

	/*
	属性： 备注，用来记录单号
	*/
	public void setDeliverExp4(String deliverExp4)
	{
		this.deliverExp4 = deliverExp4;
	}

	//	属性： 总包ID  （主要用于分包扫码）
	private  String groupId = "";
	

	/*
	属性： 总包ID  （主要用于分包扫码）
	*/
	public String getGroupId()
	{
		return this.groupId;
	}

	
	

	/*
	属性： 总包ID  （主要用于分包扫码）
	*/
	public void setGroupId(String groupId)
	{
		this.groupId = groupId;
	}

	//	属性： 是否分包的标记[分号隔开]  冷鲜、水果、零食、冻品
	private  String proTypes = "";
	

	/*
	属性： 是否分包的标记[分号隔开]  冷鲜、水果、零食、冻品
	*/
	public String getProTypes()
	{
		return this.proTypes;
	}

	
	

	/*
	属性： 是否分包的标记[分号隔开]  冷鲜、水果、零食、冻品
	*/
	public void setProTypes(String proTypes)
	{
		this.proTypes = proTypes;
	}

	/**
	 * Maps each property name to its column name, with one constant per property and the same
	 * names as in allFields. For example, fields.packageFinish + "=1" builds the set clause
	 * PACKAGE_FINISH=1 for updateByIdentity.
	 */
	public static class fields
	{
		
		public static String packageId="PACKAGE_ID";
		public static String orderMainNo="ORDER_MAIN_NO";
		public static String orderNo="ORDER_NO";
		public static String epecType="EPEC_TYPE";
		public static String packageCode="PACKAGE_CODE";
		public static String packageFinish="PACKAGE_FINISH";
		public static String packageFinishTime="PACKAGE_FINISH_TIME";
		public static String packageFinishUser="PACKAGE_FINISH_USER";
		public static String waybillNo="WAYBILL_NO";
		public static String print="PRINT";
		public static String deliverExp1="DELIVER_EXP1";
		public static String deliverExp2="DELIVER_EXP2";
		public static String deliverExp3="DELIVER_EXP3";
		public static String groupType="GROUP_TYPE";
		public static String deliverExp4="DELIVER_EXP4";
		public static String groupId="GROUP_ID";
		public static String proTypes="PRO_TYPES";
	}

	

}
