/*
 * Same row-to-bean mapping and SQL text building as the other table classes, here for print
 * records keyed by a BigInteger. Because the key is numeric, every keyed template leaves {0}
 * unquoted, so the id enters the SQL as a bare number. Text properties start empty, num starts
 * null and printId has no initial value.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.MessageFormat;

public class t_mall_order_package_printrecord implements Serializable
{
	public static String allFields="PRINT_ID,ORDER_NO,PACKAGE_CODE,PRINT_TIME,DELIVER_NAME,NUM";
	public static String primaryKey="PRINT_ID";
	public static String tableName="t_mall_order_package_printrecord";
	/**
	 * No quotes around {0}, so key 1234 gives select 1 from t_mall_order_package_printrecord where
	 * PRINT_ID=1234.
	 */
	private static String sqlExists="select 1 from t_mall_order_package_printrecord where PRINT_ID={0}";
	private static String sql="select * from t_mall_order_package_printrecord where PRINT_ID={0}";
	private static String updateSql="update t_mall_order_package_printrecord set {1} where PRINT_ID={0}";
	private static String deleteSql="delete from t_mall_order_package_printrecord where PRINT_ID={0}";
	private static String instertSql="insert into t_mall_order_package_printrecord ({0}) values({1});";
	
	/**
	 * The key is turned into text before formatting. If MessageFormat received the BigInteger
	 * itself, it would apply locale number formatting, which in grouping locales turns 1234567
	 * into 1,234,567 inside the SQL. A null key gives the text null, so the SQL becomes
	 * PRINT_ID=null.
	 */
	public static String queryByIdentity(BigInteger PRINT_ID)
	{
		return MessageFormat.format(sql ,String.valueOf(PRINT_ID));
	}
	public static String existsByIdentity(BigInteger PRINT_ID)
	{
		return MessageFormat.format(sqlExists ,String.valueOf(PRINT_ID));
	}
	public static String deleteByIdentity(BigInteger PRINT_ID)
	{
		return MessageFormat.format(deleteSql ,String.valueOf(PRINT_ID));
	}
	/**
	 * updateParam is inserted unchanged after set, so it must be a complete assignment list with
	 * its own quoting, for example NUM=2,DELIVER_NAME='x'.
	 */
	public static String updateByIdentity(BigInteger PRINT_ID,String updateParam)
	{
		return MessageFormat.format(updateSql ,String.valueOf(PRINT_ID),updateParam);
	}
	public static String insertByIdentity(String fileds,String values)
	{
		return MessageFormat.format(instertSql ,fileds,values);
	}
	
	//	属性： 打印记录ID
	private BigInteger printId;
	

	/*
	属性： 打印记录ID
	*/
	public BigInteger getPrintId()
	{
		// printId is declared without an initial value, so a fresh object returns null here until
		// setPrintId runs.
		return this.printId;
	}

	
	

	/*
	属性： 打印记录ID
	*/
	public void setPrintId(BigInteger printId)
	{
		this.printId = printId;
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

	//	属性： 打印时间
	private  String printTime = "";
	

	/*
	属性： 打印时间
	*/
	public String getPrintTime()
	{
		return this.printTime;
	}

	
	

	/*
	属性： 打印时间
	*/
	public void setPrintTime(String printTime)
	{
		this.printTime = printTime;
	}

	//	属性： 操作人
	private  String deliverName = "";
	

	/*
	属性： 操作人
	*/
	public String getDeliverName()
	{
		return this.deliverName;
	}

	
	

	/*
	属性： 操作人
	*/
	public void setDeliverName(String deliverName)
	{
		this.deliverName = deliverName;
	}

	//	属性： 第 ？ 次打印
	private  Integer  num = null;
	

	/*
	属性： 第 ？ 次打印
	*/
	public Integer getNum()
	{
		// Integer that starts null, so an unset print count stays distinct from 0.
		return this.num;
	}

	
	

	/*
	属性： 第 ？ 次打印
	*/
	public void setNum(Integer num)
	{
		this.num = num;
	}

	/**
	 * Maps each property name to its column name; the values match allFields entry for entry.
	 */
	public static class fields
	{
		
		public static String printId="PRINT_ID";
		public static String orderNo="ORDER_NO";
		public static String packageCode="PACKAGE_CODE";
		public static String printTime="PRINT_TIME";
		public static String deliverName="DELIVER_NAME";
		public static String num="NUM";
	}

	

}
