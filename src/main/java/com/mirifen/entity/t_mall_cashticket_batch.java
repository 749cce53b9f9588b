/*
 * Maps the t_mall_cashticket_batch table to SQL text and to a row bean. The static helpers put a
 * batch id through escapeLiteral and then MessageFormat, so the key always sits inside single
 * quotes in the select, exists, update and delete statements. insertByIdentity wraps column and
 * value lists that the caller builds. Nothing here runs a statement: callers pass the returned
 * string to whatever executes SQL. They can use allFields, primaryKey, tableName and the nested
 * fields class to build their column lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_mall_cashticket_batch implements Serializable {

	/**
	 * Lists 30 column names with commas and no spaces, in the same order as the properties below
	 * and the constants in fields, so it can serve as a select or insert column list as it stands.
	 */
	public static String allFields ="TICKET_BATCH_ID,TICKET_BATCH_NAME,TICKET_TYPE,CREATE_TYPE,TICKET_NO,TICKET_POSITION,MIN_USEAMOUNT,QUANTITY,ALREADY_QUANTITY,CREATE_USERID,CREATE_TIME,DISCOUNT_MODE,DISCOUNT_AMOUNT,AMOUNT,PERIOD_TYPE,DAYS,BEGIN_TIME,END_TIME,USER_TACK_COUNT,REMARK,STATUS,FX_ID,USED_RULE,USED_LIMIT,AMOUNT_MIN,TICET_CLASS,TICKET_NO_NUM,TICKET_NO_AUTO,USER_VISIBLE,DIGITAL";
	/**
	 * Names the column that every id-based pattern below filters on.
	 */
	public static String primaryKey ="TICKET_BATCH_ID";
	public static String tableName = "t_mall_cashticket_batch";
	/**
	 * In a MessageFormat pattern a doubled quote prints one quote, so {0} ends up as a quoted SQL
	 * literal: id B01 gives select 1 from t_mall_cashticket_batch where TICKET_BATCH_ID='B01'.
	 */
	private static String sqlExists = "select 1 from t_mall_cashticket_batch where TICKET_BATCH_ID=''{0}''";
	private static String sql = "select * from t_mall_cashticket_batch where TICKET_BATCH_ID=''{0}''";
	/**
	 * {0} is the key and {1} is the SET clause, and updateByIdentity passes its arguments in that
	 * order.
	 */
	private static String updateSql = "update t_mall_cashticket_batch set {1} where TICKET_BATCH_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_cashticket_batch where TICKET_BATCH_ID=''{0}''";
	/**
	 * Unlike the patterns above, this one has no quotes around its placeholders and ends with a
	 * semicolon, so any string values passed in must already carry their own quotes.
	 */
	private static String instertSql = "insert into t_mall_cashticket_batch ({0}) values({1});";

	/**
	 * Doubles each backslash and each single quote, so a\'b becomes a\\''b. Inside the quotes
	 * supplied by the patterns, the id is then read as one literal and does not end the string
	 * early. A null argument throws NullPointerException, so every caller here first passes the id
	 * through String.valueOf.
	 */
	private static String escapeLiteral(String value)
	{
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public static String queryByIdentity(String TICKET_BATCH_ID)
	{
			// String.valueOf turns a null id into the text null, so a null key builds a query for
			// TICKET_BATCH_ID='null' and does not throw.
			return MessageFormat.format(sql,escapeLiteral(String.valueOf(TICKET_BATCH_ID)));
	}

	public static String existsByIdentity(String TICKET_BATCH_ID)
	{
			// Selects a constant 1 for each matching row, so an empty result means the batch id is
			// absent.
			return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(TICKET_BATCH_ID)));
	}

	public static String deleteByIdentity(String TICKET_BATCH_ID)
	{
			// Only builds the delete text and does not check that the row exists; existsByIdentity
			// does that check.
			return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(TICKET_BATCH_ID)));
	}

	public static String updateByIdentity(String TICKET_BATCH_ID,String updateParam)
	{
			// Only the id is escaped; updateParam goes in as given. For example, STATUS=1 gives
			// update t_mall_cashticket_batch set STATUS=1 where TICKET_BATCH_ID='B01', so the
			// caller must quote and escape any string literal inside the clause.
			return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(TICKET_BATCH_ID)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values)
	{
		// Both lists are inserted as given: TICKET_BATCH_ID,STATUS with 'B01',1 gives insert into
		// t_mall_cashticket_batch (TICKET_BATCH_ID,STATUS) values('B01',1); and the two lists must
		// match in length and order.
		return MessageFormat.format(instertSql,fileds,values);
	}
	
	/**
	 * String properties start as empty strings, while the Integer, BigDecimal and Timestamp
	 * properties stay null until they are set.
	 */
	private String ticketBatchId="";
	public  String getTicketBatchId() {
		return ticketBatchId;
	}
	public  void setTicketBatchId(String ticketBatchId) {
		this.ticketBatchId=ticketBatchId;
	}
	
	private String ticketBatchName="";
	private java.lang.Integer ticketType;
	private java.lang.Integer createType;
	public  String getTicketBatchName() {
		return ticketBatchName;
	}
	public  void setTicketBatchName(String ticketBatchName) {
		this.ticketBatchName=ticketBatchName;
	}
	public java.lang.Integer getTicketType() {
		return ticketType;
	}
	public void setTicketType(java.lang.Integer ticketType) {
		this.ticketType=ticketType;
	}
	public java.lang.Integer getCreateType() {
		return createType;
	}
	public void setCreateType(java.lang.Integer createType) {
		this.createType=createType;
	}
	
	private String ticketNo="";
	private java.lang.Integer ticketPosition;
	/**
	 * MIN_USEAMOUNT, AMOUNT and AMOUNT_MIN are held as BigDecimal, which keeps decimal values
	 * exact.
	 */
	private java.math.BigDecimal minUseamount;
	private java.lang.Integer quantity;
	private java.lang.Integer alreadyQuantity;
	public  String getTicketNo() {
		return ticketNo;
	}
	public  void setTicketNo(String ticketNo) {
		this.ticketNo=ticketNo;
	}
	public java.lang.Integer getTicketPosition() {
		return ticketPosition;
	}
	public void setTicketPosition(java.lang.Integer ticketPosition) {
		this.ticketPosition=ticketPosition;
	}
	public java.math.BigDecimal getMinUseamount() {
		return minUseamount;
	}
	public void setMinUseamount(java.math.BigDecimal minUseamount) {
		this.minUseamount=minUseamount;
	}
	public java.lang.Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(java.lang.Integer quantity) {
		this.quantity=quantity;
	}
	public java.lang.Integer getAlreadyQuantity() {
		return alreadyQuantity;
	}
	public void setAlreadyQuantity(java.lang.Integer alreadyQuantity) {
		this.alreadyQuantity=alreadyQuantity;
	}
	
	private String createUserid="";
	/**
	 * CREATE_TIME, BEGIN_TIME and END_TIME use java.sql.Timestamp, which keeps fractions of a
	 * second down to nanoseconds.
	 */
	private java.sql.Timestamp createTime;
	private java.lang.Integer discountMode;
	/**
	 * DISCOUNT_AMOUNT is held as a whole number, unlike AMOUNT just below it.
	 */
	private java.lang.Integer discountAmount;
	private java.math.BigDecimal amount;
	private java.lang.Integer periodType;
	private java.lang.Integer days;
	private java.sql.Timestamp beginTime;
	private java.sql.Timestamp endTime;
	private java.lang.Integer userTackCount;
	public  String getCreateUserid() {
		return createUserid;
	}
	public  void setCreateUserid(String createUserid) {
		this.createUserid=createUserid;
	}
	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime=createTime;
	}
	public java.lang.Integer getDiscountMode() {
		return discountMode;
	}
	public void setDiscountMode(java.lang.Integer discountMode) {
		this.discountMode=discountMode;
	}
	public java.lang.Integer getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(java.lang.Integer discountAmount) {
		this.discountAmount=discountAmount;
	}
	public java.math.BigDecimal getAmount() {
		return amount;
	}
	public void setAmount(java.math.BigDecimal amount) {
		this.amount=amount;
	}
	public java.lang.Integer getPeriodType() {
		return periodType;
	}
	public void setPeriodType(java.lang.Integer periodType) {
		this.periodType=periodType;
	}
	public java.lang.Integer getDays() {
		return days;
	}
	public void setDays(java.lang.Integer days) {
		this.days=days;
	}
	public java.sql.Timestamp getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(java.sql.Timestamp beginTime) {
		this.beginTime=beginTime;
	}
	public java.sql.Timestamp getEndTime() {
		return endTime;
	}
	public void setEndTime(java.sql.Timestamp endTime) {
		this.endTime=endTime;
	}
	public java.lang.Integer getUserTackCount() {
		return userTackCount;
	}
	public void setUserTackCount(java.lang.Integer userTackCount) {
		this.userTackCount=userTackCount;
	}
	
	private String remark="";
	private java.lang.Integer status;
	public  String getRemark() {
		return remark;
	}
	public  void setRemark(String remark) {
		this.remark=remark;
	}
	public java.lang.Integer getStatus() {
		return status;
	}
	public void setStatus(java.lang.Integer status) {
		this.status=status;
	}
	
	private String fxId="";
	public  String getFxId() {
		return fxId;
	}
	public  void setFxId(String fxId) {
		this.fxId=fxId;
	}
	
	private String usedRule="";
	private java.lang.Integer usedLimit;
	private java.math.BigDecimal amountMin;
	/**
	 * The property and its column TICET_CLASS share this spelling, and the matching constant in
	 * fields must keep it too.
	 */
	private java.lang.Integer ticetClass;
	private java.lang.Integer ticketNoNum;
	private java.lang.Integer ticketNoAuto;
	private java.lang.Integer userVisible;
	private java.lang.Integer digital;
	public  String getUsedRule() {
		return usedRule;
	}
	public  void setUsedRule(String usedRule) {
		this.usedRule=usedRule;
	}
	public java.lang.Integer getUsedLimit() {
		return usedLimit;
	}
	public void setUsedLimit(java.lang.Integer usedLimit) {
		this.usedLimit=usedLimit;
	}
	public java.math.BigDecimal getAmountMin() {
		return amountMin;
	}
	public void setAmountMin(java.math.BigDecimal amountMin) {
		this.amountMin=amountMin;
	}
	public java.lang.Integer getTicetClass() {
		return ticetClass;
	}
	public void setTicetClass(java.lang.Integer ticetClass) {
		this.ticetClass=ticetClass;
	}
	public java.lang.Integer getTicketNoNum() {
		return ticketNoNum;
	}
	public void setTicketNoNum(java.lang.Integer ticketNoNum) {
		this.ticketNoNum=ticketNoNum;
	}
	public java.lang.Integer getTicketNoAuto() {
		return ticketNoAuto;
	}
	public void setTicketNoAuto(java.lang.Integer ticketNoAuto) {
		this.ticketNoAuto=ticketNoAuto;
	}
	public java.lang.Integer getUserVisible() {
		return userVisible;
	}
	public void setUserVisible(java.lang.Integer userVisible) {
		this.userVisible=userVisible;
	}
	public java.lang.Integer getDigital() {
		return digital;
	}
	public void setDigital(java.lang.Integer digital) {
		this.digital=digital;
	}
	
	/**
	 * Maps each property name to its column name, with one constant for each column in allFields.
	 * For example, fields.status + "=1" gives STATUS=1, ready for updateByIdentity.
	 */
	public static class fields{
		public static String ticketBatchId="TICKET_BATCH_ID";
		public static String ticketBatchName="TICKET_BATCH_NAME";
		public static String ticketType="TICKET_TYPE";
		public static String createType="CREATE_TYPE";
		public static String ticketNo="TICKET_NO";
		public static String ticketPosition="TICKET_POSITION";
		public static String minUseamount="MIN_USEAMOUNT";
		public static String quantity="QUANTITY";
		public static String alreadyQuantity="ALREADY_QUANTITY";
		public static String createUserid="CREATE_USERID";
		public static String createTime="CREATE_TIME";
		public static String discountMode="DISCOUNT_MODE";
		public static String discountAmount="DISCOUNT_AMOUNT";
		public static String amount="AMOUNT";
		public static String periodType="PERIOD_TYPE";
		public static String days="DAYS";
		public static String beginTime="BEGIN_TIME";
		public static String endTime="END_TIME";
		public static String userTackCount="USER_TACK_COUNT";
		public static String remark="REMARK";
		public static String status="STATUS";
		public static String fxId="FX_ID";
		public static String usedRule="USED_RULE";
		public static String usedLimit="USED_LIMIT";
		public static String amountMin="AMOUNT_MIN";
		public static String ticetClass="TICET_CLASS";
		public static String ticketNoNum="TICKET_NO_NUM";
		public static String ticketNoAuto="TICKET_NO_AUTO";
		public static String userVisible="USER_VISIBLE";
		public static String digital="DIGITAL";
	}
}
