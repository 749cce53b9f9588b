/*
 * Holds one row of t_sys_production_product as a serializable bean and formats by-key select,
 * exists, update, delete and insert statements for it as plain strings. Every statement targets
 * PRODUCTION_PRO_ID, so the key must be the value stored in productionProId, not proId or
 * productionId. Builders only format text, and running it is up to the caller. Counts, machineId
 * and period are boxed Integers that start null, and the time fields also start null. The
 * remaining string fields start as empty strings. The nested fields class mirrors allFields, one
 * constant per column.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_production_product implements Serializable {

	
	
	/**
	 * Nineteen columns, listed in the same order as the bean fields below. Code that pairs this
	 * list with a value list for insertByIdentity must keep that order.
	 */
	public static String allFields = "PRODUCTION_PRO_ID,PRO_TYPE,PRO_CODE,PLAN_COUNT,TRUE_COUNT,ACCURACY_VALUE,MACHINE_ID,PRODUCTION_ID,CREATE_TIME,LAST_UPDATE_TIME,PRO_LOSS_VALUE,PRO_ID,PRO_NAME,MACHINE_NAME,PRO_LOSS_ODDS,PLAN_ID,DELETE_TIME,REMARK,PERIOD";

	
	public static String primaryKey = "PRODUCTION_PRO_ID";

	
	public static String tableName = "t_sys_production_product";
	
	//================ Action ================//
	//数据存在校验
	private static String sqlExists = "select 1 from t_sys_production_product where PRODUCTION_PRO_ID=''{0}''" ;
	//根据主键查找
	private static String sql = "select * from t_sys_production_product where PRODUCTION_PRO_ID=''{0}''" ;
	//根据主键更新数据  参数1为主键参数  参数2为set的语句
	private static String updateSql = "update t_sys_production_product set {1} where PRODUCTION_PRO_ID=''{0}''" ;
	//根据主键删除数据
	private static String deleteSql = "delete from t_sys_production_product where PRODUCTION_PRO_ID=''{0}''" ;
	//插入sql语句  参数   1 为  字段名  2为值
	private static String instertSql = "insert into t_sys_production_product ({0}) values({1});" ;
	
	/**
	 * The key is wrapped in quotes by the template's doubled apostrophes: "P9" gives select * from
	 * t_sys_production_product where PRODUCTION_PRO_ID='P9'. The result is always a string
	 * comparison even though the column name suggests an id.
	 */
	public static String queryByIdentity(String PRODUCTION_PRO_ID){
		return MessageFormat.format(sql, String.valueOf(PRODUCTION_PRO_ID));
	}
	
	/**
	 * Builds select 1 for the key, so a caller learns existence from whether any row comes back,
	 * not from a count.
	 */
	public static String existsByIdentity(String PRODUCTION_PRO_ID){
		return MessageFormat.format(sqlExists, String.valueOf(PRODUCTION_PRO_ID));
	}
	
	public static String deleteByIdentity(String PRODUCTION_PRO_ID){
		return MessageFormat.format(deleteSql, String.valueOf(PRODUCTION_PRO_ID));
	}
	
	/**
	 * The argument order is the key, then the set clause. For example ("P9", "TRUE_COUNT=5,
	 * REMARK='ok'") produces update t_sys_production_product set TRUE_COUNT=5, REMARK='ok' where
	 * PRODUCTION_PRO_ID='P9'.
	 */
	public static String updateByIdentity(String PRODUCTION_PRO_ID,String updateParam){
		return MessageFormat.format(updateSql, String.valueOf(PRODUCTION_PRO_ID),updateParam);
	}
	
	/**
	 * Values are inserted verbatim, so strings need quotes from the caller. The statement ends
	 * with the template's semicolon.
	 */
	public static String insertByIdentity(String fileds,String values){
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	
	//================ 主键字段属性 ================//
	
	private String productionProId = "";
	
	
	public String getProductionProId() {
		return productionProId;
	}
	
	public void setProductionProId(String productionProId) {
		this.productionProId = productionProId;
	}

	
	//================ 字段属性 ================//
	
	private String proType = "";
	
	public String getProType() {
		return proType;
	}
	
	public void setProType(String proType) {
		this.proType = proType;
	}

	
	private String proCode = "";
	
	/**
	 * Boxed and null until set, so unboxing getPlanCount into an int before a value is assigned
	 * throws NullPointerException. The same holds for trueCount.
	 */
	private Integer planCount ;
	
	
	private Integer trueCount ;
	
	
	public String getProCode() {
		return proCode;
	}
	
	public void setProCode(String proCode) {
		this.proCode = proCode;
	}

	
	public Integer getPlanCount() {
		return planCount;
	}
	
	public void setPlanCount(Integer planCount) {
		this.planCount = planCount;
	}

	
	public Integer getTrueCount() {
		return trueCount;
	}
	
	public void setTrueCount(Integer trueCount) {
		this.trueCount = trueCount;
	}

	
	/**
	 * Stored as a String even though it sits next to the integer counts, so any comparison with
	 * planCount or trueCount needs parsing by the caller.
	 */
	private String accuracyValue = "";
	
	/**
	 * An Integer that starts null, while the paired machineName is a String that starts empty.
	 */
	private Integer machineId ;
	
	
	public String getAccuracyValue() {
		return accuracyValue;
	}
	
	public void setAccuracyValue(String accuracyValue) {
		this.accuracyValue = accuracyValue;
	}

	
	public Integer getMachineId() {
		return machineId;
	}
	
	public void setMachineId(Integer machineId) {
		this.machineId = machineId;
	}

	
	private String productionId = "";
	
	private Timestamp createTime ;
	
	
	private Timestamp lastUpdateTime ;
	
	
	public String getProductionId() {
		return productionId;
	}
	
	public void setProductionId(String productionId) {
		this.productionId = productionId;
	}

	
	public Timestamp getCreateTime() {
		return createTime;
	}
	
	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	
	public Timestamp getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public void setLastUpdateTime(Timestamp lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	
	/**
	 * The loss value is a String like proLossOdds, so numeric work on either needs parsing first.
	 */
	private String proLossValue = "";
	
	public String getProLossValue() {
		return proLossValue;
	}
	
	public void setProLossValue(String proLossValue) {
		this.proLossValue = proLossValue;
	}

	
	private String proId = "";
	
	public String getProId() {
		return proId;
	}
	
	public void setProId(String proId) {
		this.proId = proId;
	}

	
	private String proName = "";
	
	public String getProName() {
		return proName;
	}
	
	public void setProName(String proName) {
		this.proName = proName;
	}

	
	private String machineName = "";
	
	public String getMachineName() {
		return machineName;
	}
	
	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}

	
	private String proLossOdds = "";
	
	public String getProLossOdds() {
		return proLossOdds;
	}
	
	public void setProLossOdds(String proLossOdds) {
		this.proLossOdds = proLossOdds;
	}

	
	private String planId = "";
	
	public String getPlanId() {
		return planId;
	}
	
	public void setPlanId(String planId) {
		this.planId = planId;
	}

	
	private Timestamp deleteTime ;
	
	
	public Timestamp getDeleteTime() {
		return deleteTime;
	}
	
	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}

	
	private String remark = "";
	
	public String getRemark() {
		return remark;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}

	
	/**
	 * Boxed Integer left null unless set. Check it before unboxing.
	 */
	private Integer period ;
	
	
	public Integer getPeriod() {
		return period;
	}
	
	public void setPeriod(Integer period) {
		this.period = period;
	}

	
	//================ 字段名常量 ================//
	
	public static class fields {
	
		/**
		 * Each constant equals the matching name in allFields and is meant for building set
		 * clauses or column lists.
		 */
		public static String productionProId = "PRODUCTION_PRO_ID" ;
	
	
		public static String proType = "PRO_TYPE" ;
	
	
		public static String proCode = "PRO_CODE" ;
	
	
		public static String planCount = "PLAN_COUNT" ;
	
	
		public static String trueCount = "TRUE_COUNT" ;
	
	
		public static String accuracyValue = "ACCURACY_VALUE" ;
	
	
		public static String machineId = "MACHINE_ID" ;
	
	
		public static String productionId = "PRODUCTION_ID" ;
	
	
		public static String createTime = "CREATE_TIME" ;
	
	
		public static String lastUpdateTime = "LAST_UPDATE_TIME" ;
	
	
		public static String proLossValue = "PRO_LOSS_VALUE" ;
	
	
		public static String proId = "PRO_ID" ;
	
	
		public static String proName = "PRO_NAME" ;
	
	
		public static String machineName = "MACHINE_NAME" ;
	
	
		public static String proLossOdds = "PRO_LOSS_ODDS" ;
	
	
		public static String planId = "PLAN_ID" ;
	
	
		public static String deleteTime = "DELETE_TIME" ;
	
	
		public static String remark = "REMARK" ;
	
	
		public static String period = "PERIOD" ;
	
	
	}
	
}
