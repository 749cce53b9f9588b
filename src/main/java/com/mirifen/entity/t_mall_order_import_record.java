/*
 * Holds one row of the t_mall_order_import_record table as a serializable bean and builds SQL
 * strings for it keyed on IMPORT_NO. The static builders fill fixed MessageFormat templates and
 * return text only; execution happens in the caller. allFields and the nested fields class list
 * the nineteen columns in the order the private properties are declared, which lets callers pair
 * column names with values when composing insert and update statements. The properties hold
 * consignee, channel and status data as plain values with no validation, so the status codes in
 * the column comments are not enforced here.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * t_mall_order_import_record实体属性映射类
 *
 */
@SuppressWarnings("unused")
public class t_mall_order_import_record implements Serializable {
	// 表字段信息
	public static String allFields = "IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,CONSIGNEE_NAME,CONSIGNEE_PHONE,CONSIGNEE_ADDR,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,DELIVER_DATE,YZ_STATUS,IMP_STATUS,LAST_IMP_TIME,CREATE_TIME,SPEC,PRO_DETAIL,ERR_STR,ORDER_MAIN_NO,ORDER_CREATE_TIME";
	/**
	 * Column used in every WHERE clause below.
	 */
	public static String primaryKey = "IMPORT_NO";
	public static String tableName = "t_mall_order_import_record";

	// 实体映射、操作的基础查询、编辑、删除、增加 sql语句
	private static String sqlExists = "select 1 from t_mall_order_import_record where IMPORT_NO=''{0}''";
	/**
	 * ''{0}'' renders as the id inside single quotes, so IMPORT_NO is matched as a string.
	 */
	private static String sql = "select * from t_mall_order_import_record where IMPORT_NO=''{0}''";
	/**
	 * The SET list at {1} is placed as given, so each assignment in it must already be valid SQL
	 * with its own quoting.
	 */
	private static String updateSql = "update t_mall_order_import_record set {1} where IMPORT_NO=''{0}''";
	private static String deleteSql = "delete from t_mall_order_import_record where IMPORT_NO=''{0}''";
	/**
	 * Columns go at {0} and values at {1}, both verbatim.
	 */
	private static String instertSql = "insert into t_mall_order_import_record ({0}) values({1});";

	public static String queryByIdentity(String IMPORT_NO) {
		// An id of B12 yields select * from t_mall_order_import_record where IMPORT_NO='B12'; a
		// null id yields IMPORT_NO='null'.
		return MessageFormat.format(sql, String.valueOf(IMPORT_NO));
	}

	public static String existsByIdentity(String IMPORT_NO) {
		// The statement selects the constant 1, so a caller learns whether the key exists from
		// whether any row comes back, without reading columns.
		return MessageFormat.format(sqlExists, String.valueOf(IMPORT_NO));
	}

	public static String deleteByIdentity(String IMPORT_NO) {
		// Builds a delete for the single key; an empty id gives IMPORT_NO='' and affects only rows
		// with an empty key.
		return MessageFormat.format(deleteSql, String.valueOf(IMPORT_NO));
	}

	public static String updateByIdentity(String IMPORT_NO, String updateParam) {
		return MessageFormat.format(updateSql, String.valueOf(IMPORT_NO), updateParam);
	}

	public static String insertByIdentity(String fileds, String values) {
		// The caller must keep the value list in the same order and count as the column list, e.g.
		// columns IMPORT_NO,IMP_STATUS with values 'B12',0.
		return MessageFormat.format(instertSql, fileds, values);
	}

	/**
	 * public fields
	 */
	public static class fields {
		/**
		 * Names here mirror the column names, so fields.impStatus + "=1" forms a SET fragment for
		 * updateByIdentity.
		 */
		public static String importNo = "IMPORT_NO";
		public static String channelId = "CHANNEL_ID";
		public static String channelOrderNo = "CHANNEL_ORDER_NO";
		public static String consigneeName = "CONSIGNEE_NAME";
		public static String consigneePhone = "CONSIGNEE_PHONE";
		public static String consigneeAddr = "CONSIGNEE_ADDR";
		public static String consigneeProvincename = "CONSIGNEE_PROVINCENAME";
		public static String consigneeCityname = "CONSIGNEE_CITYNAME";
		public static String consigneeAreaname = "CONSIGNEE_AREANAME";
		public static String deliverDate = "DELIVER_DATE";
		public static String yzStatus = "YZ_STATUS";
		public static String impStatus = "IMP_STATUS";
		public static String lastImpTime = "LAST_IMP_TIME";
		public static String createTime = "CREATE_TIME";
		public static String spec = "SPEC";
		public static String proDetail = "PRO_DETAIL";
		public static String errStr = "ERR_STR";
		public static String orderMainNo = "ORDER_MAIN_NO";
		public static String orderCreateTime = "ORDER_CREATE_TIME";
	}

	/**
	 * private fields
	 */
	private String importNo = "";
	/**
	 * Numeric properties such as channelId start as null, while the String ones start as empty
	 * strings.
	 */
	private Integer channelId;
	private String channelOrderNo = "";
	private String consigneeName = "";
	private String consigneePhone = "";
	private String consigneeAddr = "";
	private String consigneeProvincename = "";
	private String consigneeCityname = "";
	private String consigneeAreaname = "";
	private String deliverDate = "";
	/**
	 * The column comment lists 1, 0 and -1, but the property accepts any Integer and stays null
	 * until set.
	 */
	private Integer yzStatus;
	/**
	 * Same pattern as yzStatus: documented codes 1, 0 and -1, with null before assignment.
	 */
	private Integer impStatus;
	private String lastImpTime = "";
	private String createTime = "";
	/**
	 * Typed as Integer even though the other descriptive columns are Strings; null until set.
	 */
	private Integer spec;
	private String proDetail = "";
	/**
	 * Starts empty, so an empty string rather than null marks a record with no recorded error.
	 */
	private String errStr = "";
	private String orderMainNo = "";
	/**
	 * Kept as text like the other time columns here; no date parsing happens in this class.
	 */
	private String orderCreateTime = "";

	/**
	 * IMPORT_NO：导入批次号  getter setter
	 */
	public String getImportNo() {
		return importNo;
	}

	/**
	 * IMPORT_NO：导入批次号  getter setter
	 */
	public void setImportNo(String importNo) {
		this.importNo = importNo;
	}

	/**
	 * CHANNEL_ID：渠道ID  getter setter
	 */
	public Integer getChannelId() {
		return channelId;
	}

	/**
	 * CHANNEL_ID：渠道ID  getter setter
	 */
	public void setChannelId(Integer channelId) {
		this.channelId = channelId;
	}

	/**
	 * CHANNEL_ORDER_NO：渠道订单号  getter setter
	 */
	public String getChannelOrderNo() {
		return channelOrderNo;
	}

	/**
	 * CHANNEL_ORDER_NO：渠道订单号  getter setter
	 */
	public void setChannelOrderNo(String channelOrderNo) {
		this.channelOrderNo = channelOrderNo;
	}

	/**
	 * CONSIGNEE_NAME：收货人姓名  getter setter
	 */
	public String getConsigneeName() {
		return consigneeName;
	}

	/**
	 * CONSIGNEE_NAME：收货人姓名  getter setter
	 */
	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	/**
	 * CONSIGNEE_PHONE：收货人电话（手机号或固定电话）  getter setter
	 */
	public String getConsigneePhone() {
		return consigneePhone;
	}

	/**
	 * CONSIGNEE_PHONE：收货人电话（手机号或固定电话）  getter setter
	 */
	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	/**
	 * CONSIGNEE_ADDR：收货地址  getter setter
	 */
	public String getConsigneeAddr() {
		return consigneeAddr;
	}

	/**
	 * CONSIGNEE_ADDR：收货地址  getter setter
	 */
	public void setConsigneeAddr(String consigneeAddr) {
		this.consigneeAddr = consigneeAddr;
	}

	/**
	 * CONSIGNEE_PROVINCENAME：收货省  getter setter
	 */
	public String getConsigneeProvincename() {
		return consigneeProvincename;
	}

	/**
	 * CONSIGNEE_PROVINCENAME：收货省  getter setter
	 */
	public void setConsigneeProvincename(String consigneeProvincename) {
		this.consigneeProvincename = consigneeProvincename;
	}

	/**
	 * CONSIGNEE_CITYNAME：收货市  getter setter
	 */
	public String getConsigneeCityname() {
		return consigneeCityname;
	}

	/**
	 * CONSIGNEE_CITYNAME：收货市  getter setter
	 */
	public void setConsigneeCityname(String consigneeCityname) {
		this.consigneeCityname = consigneeCityname;
	}

	/**
	 * CONSIGNEE_AREANAME：收货区  getter setter
	 */
	public String getConsigneeAreaname() {
		return consigneeAreaname;
	}

	/**
	 * CONSIGNEE_AREANAME：收货区  getter setter
	 */
	public void setConsigneeAreaname(String consigneeAreaname) {
		this.consigneeAreaname = consigneeAreaname;
	}

	/**
	 * DELIVER_DATE：发货日期  getter setter
	 */
	public String getDeliverDate() {
		return deliverDate;
	}

	/**
	 * DELIVER_DATE：发货日期  getter setter
	 */
	public void setDeliverDate(String deliverDate) {
		this.deliverDate = deliverDate;
	}

	/**
	 * YZ_STATUS：验证状态 1：已通过  0：待验证  -1：未通过   getter setter
	 */
	public Integer getYzStatus() {
		return yzStatus;
	}

	/**
	 * YZ_STATUS：验证状态 1：已通过  0：待验证  -1：未通过   getter setter
	 */
	public void setYzStatus(Integer yzStatus) {
		// Stored as passed; no range check against the documented codes.
		this.yzStatus = yzStatus;
	}

	/**
	 * IMP_STATUS：导入状态 1：导入成功  0：待导入  -1：导入失败   getter setter
	 */
	public Integer getImpStatus() {
		return impStatus;
	}

	/**
	 * IMP_STATUS：导入状态 1：导入成功  0：待导入  -1：导入失败   getter setter
	 */
	public void setImpStatus(Integer impStatus) {
		// A null argument is stored as null, not converted to zero.
		this.impStatus = impStatus;
	}

	/**
	 * LAST_IMP_TIME：最后一次导入日期  getter setter
	 */
	public String getLastImpTime() {
		return lastImpTime;
	}

	/**
	 * LAST_IMP_TIME：最后一次导入日期  getter setter
	 */
	public void setLastImpTime(String lastImpTime) {
		this.lastImpTime = lastImpTime;
	}

	/**
	 * CREATE_TIME：创建时间  getter setter
	 */
	public String getCreateTime() {
		return createTime;
	}

	/**
	 * CREATE_TIME：创建时间  getter setter
	 */
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * SPEC：导入标识  getter setter
	 */
	public Integer getSpec() {
		return spec;
	}

	/**
	 * SPEC：导入标识  getter setter
	 */
	public void setSpec(Integer spec) {
		this.spec = spec;
	}

	/**
	 * PRO_DETAIL：产品介绍  getter setter
	 */
	public String getProDetail() {
		return proDetail;
	}

	/**
	 * PRO_DETAIL：产品介绍  getter setter
	 */
	public void setProDetail(String proDetail) {
		this.proDetail = proDetail;
	}

	/**
	 * ERR_STR：验证与导入错误信息  getter setter
	 */
	public String getErrStr() {
		return errStr;
	}

	/**
	 * ERR_STR：验证与导入错误信息  getter setter
	 */
	public void setErrStr(String errStr) {
		// Replaces the whole message rather than appending to it.
		this.errStr = errStr;
	}

	/**
	 * ORDER_MAIN_NO：订单ID  getter setter
	 */
	public String getOrderMainNo() {
		return orderMainNo;
	}

	/**
	 * ORDER_MAIN_NO：订单ID  getter setter
	 */
	public void setOrderMainNo(String orderMainNo) {
		this.orderMainNo = orderMainNo;
	}

	/**
	 * ORDER_CREATE_TIME：订单收货信息填写时间  getter setter
	 */
	public String getOrderCreateTime() {
		return orderCreateTime;
	}

	/**
	 * ORDER_CREATE_TIME：订单收货信息填写时间  getter setter
	 */
	public void setOrderCreateTime(String orderCreateTime) {
		// Stored as passed, with no check on its format.
		this.orderCreateTime = orderCreateTime;
	}

}
