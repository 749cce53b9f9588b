/*
 * Maps one row of t_mall_order_memo_pic to a serializable bean and builds SQL strings keyed by
 * PIC_ID, using the same MessageFormat templates as t_mall_order_main. A row holds two order
 * numbers, a picture id, name and address, another name, a creation time and a sort value, and
 * each is reached through a getter and setter.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_mall_order_memo_pic implements Serializable {

	public static String allFields = "ORDER_MAIN_NO,ORDER_NO,PIC_ID,PIC_NAME,PIC_ADDR,EXP_NAME,CREATE_TIME,SORT";

	public static class fields {
		public static String orderMainNo = "ORDER_MAIN_NO";
		public static String orderNo = "ORDER_NO";
		public static String picId = "PIC_ID";
		public static String picName = "PIC_NAME";
		public static String picAddr = "PIC_ADDR";
		public static String expName = "EXP_NAME";
		public static String createTime = "CREATE_TIME";
		public static String sort = "SORT";
	}

	/**
	 * The templates match on PIC_ID, so the by-identity builders take a picture id, while
	 * ORDER_MAIN_NO and ORDER_NO are plain columns here.
	 */
	public static String primaryKey = "PIC_ID";

	public static String tableName = "t_mall_order_memo_pic";

	private static String sqlExists = "select 1 from t_mall_order_memo_pic where PIC_ID=''{0}''";

	private static String sql = "select * from t_mall_order_memo_pic where PIC_ID=''{0}''";

	private static String updateSql = "update t_mall_order_memo_pic set {1} where PIC_ID=''{0}''";

	private static String deleteSql = "delete from t_mall_order_memo_pic where PIC_ID=''{0}''";

	private static String instertSql = "insert into t_mall_order_memo_pic ({0}) values({1});";

	private String orderMainNo = "";

	/**
	 * The id passes only through String.valueOf, so a null id gives where PIC_ID='null', and any
	 * other text goes between the quotes exactly as given.
	 */
	public static String queryByIdentity(String PIC_ID) {
		return MessageFormat.format(sql, String.valueOf(PIC_ID));
	};

	public static String existsByIdentity(String PIC_ID) {
		return MessageFormat.format(sqlExists, String.valueOf(PIC_ID));
	};

	public static String deleteByIdentity(String PIC_ID) {
		return MessageFormat.format(deleteSql, String.valueOf(PIC_ID));
	};

	/**
	 * Argument 0 is the id and argument 1 a complete set clause copied in verbatim, such as
	 * SORT=2.
	 */
	public static String updateByIdentity(String PIC_ID, String updateParam) {
		return MessageFormat.format(updateSql, String.valueOf(PIC_ID), updateParam);
	};

	/**
	 * The column and value lists are copied in verbatim and must line up by position, e.g.
	 * PIC_ID,SORT with 'p1',1 gives insert into t_mall_order_memo_pic (PIC_ID,SORT)
	 * values('p1',1);.
	 */
	public static String insertByIdentity(String fileds, String values) {
		return MessageFormat.format(instertSql, fileds, values);
	};

	public String getOrderMainNo() {
		return orderMainNo;
	}

	public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
	}

	private String orderNo = "";

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	private String picId = "";

	public String getPicId() {
		return picId;
	}

	public void setPicId(String picId) {
		this.picId = picId;
	}

	private String picName = "";

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	private String picAddr = "";

	public String getPicAddr() {
		return picAddr;
	}

	public void setPicAddr(String picAddr) {
		this.picAddr = picAddr;
	}

	private String expName = "";

	private Timestamp createTime;

	/**
	 * Unlike the text fields, which default to "", CREATE_TIME and SORT stay null until set.
	 */
	private Integer sort;

	public String getExpName() {
		return expName;
	}

	public void setExpName(String expName) {
		this.expName = expName;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}
}
