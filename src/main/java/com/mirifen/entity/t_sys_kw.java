/*
 * Produces SQL text for t_sys_kw keyed by KW_ID, covering select, existence check, delete, update
 * and insert, and stores one row's 19 columns in a bean. Key-based builders escape the key with
 * escapeLiteral and use MessageFormat to wrap it in quotes inside a static pattern. The update and
 * insert builders insert caller fragments untouched. The fields class lists the same column names
 * as allFields, in the same order, for callers composing those fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

/**
 * 库房
 */
public class t_sys_kw implements Serializable{
	 public static String allFields="KW_ID,KW_NAME,CREATE_TIME,DELETE_TIME,KW_ADDR,KW_PEROID,USER_ID,KF_FLAG,SORT,LEVEL,FID,CONSIGNEE_NAME,CONSIGNEE_PHONE,CONSIGNEE_ADDR,PROVINCE,CITY,AREA,AREA_ID,KW_TYPE";
	 public static String primaryKey ="KW_ID";
	 public static String tableName ="t_sys_kw";
		
	 /**
	  * MessageFormat reads each '' as one literal quote, so the key ends up quoted in the SQL, for
	  * example KW_ID='5'.
	  */
	 private static String  sqlExists = "select 1 from t_sys_kw where KW_ID=''{0}''";
	 private static String  sql = "select * from t_sys_kw where KW_ID=''{0}''";
	 private static String  updateSql = "update t_sys_kw set {1} where KW_ID=''{0}''";
	 private static String  deleteSql = "delete from t_sys_kw where KW_ID=''{0}''";
	 private static String  instertSql ="insert into t_sys_kw ({0}) values({1});";

	/**
	 * Maps each bean property to its column name. The 19 entries match allFields one for one and
	 * in order.
	 */
	public static class fields {
		public static String kwId = "KW_ID";
		public static String kwName = "KW_NAME";
		public static String createTime = "CREATE_TIME";
		public static String deleteTime = "DELETE_TIME";
		public static String kwAddr = "KW_ADDR";
		public static String kwPeroid = "KW_PEROID";
		public static String userId = "USER_ID";
		public static String kfFlag = "KF_FLAG";
		public static String sort = "SORT";
		public static String level = "LEVEL";
		public static String fid = "FID";
		public static String consigneeName = "CONSIGNEE_NAME";
		public static String consigneePhone = "CONSIGNEE_PHONE";
		public static String consigneeAddr = "CONSIGNEE_ADDR";
		public static String province = "PROVINCE";
		public static String city = "CITY";
		public static String area = "AREA";
		public static String areaId = "AREA_ID";
		public static String kwType = "KW_TYPE";
	}
	
	/**
	 * 根据表主键获取对应的查询sql语句
     * @param KW_ID
	 * @return sql
	 */
	public static String queryByIdentity(String KW_ID){    
		// String.valueOf makes a null key the text null, giving KW_ID='null'. escapeLiteral then
		// doubles any quotes and backslashes.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(KW_ID))); 
	}
	
	public static String existsByIdentity(String KW_ID){
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(KW_ID)));
	}
	
	public static String deleteByIdentity(String KW_ID){
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(KW_ID)));
	}
	
	/**
	 * @param KW_ID
	 * @param updateParam FieldName1 ='Value1',FieldName2 ='Value2'
	 * @return
	 */
	public static String updateByIdentity(String KW_ID,String updateParam){
		// Only the KW_ID is escaped. updateParam must already be a well-formed, quoted assignment
		// list such as KW_NAME ='A',SORT ='2'.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(KW_ID)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values){
		// The column and value lists are copied into the statement verbatim. An empty column list
		// yields insert into t_sys_kw () values();.
		return MessageFormat.format(instertSql,fileds,values);
	}

	/**
	 * Doubles backslashes and single quotes, so a'b\c becomes a''b\\c.
	 */
	private static String escapeLiteral(String value){
		return value.replace("\\", "\\\\").replace("'", "''");
	}



	

	

	private String kwId ="";

	public String getKwId() {
		return kwId;
	}

	public void setKwId(String kwId) {
		this.kwId = kwId;
	}

	private String kwName ="";

	public String getKwName() {
		return kwName;
	}

	public void setKwName(String kwName) {
		this.kwName = kwName;
	}

	private Timestamp createTime;

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	private Timestamp deleteTime;

	public Timestamp getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}

	private  String kwAddr ="";

	public String getKwAddr() {
		return kwAddr;
	}

	public void setKwAddr(String kwAddr) {
		this.kwAddr = kwAddr;
	}

	private String kwPeroid ="";

	public String getKwPeroid() {
		return kwPeroid;
	}

	public void setKwPeroid(String kwPeroid) {
		this.kwPeroid = kwPeroid;
	}

	private String userId ="";

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * kfFlag, sort and level are Integers that stay null until they are set, unlike the String
	 * fields, which start empty.
	 */
	private Integer kfFlag;

	public Integer getKfFlag() {
		return kfFlag;
	}

	public void setKfFlag(Integer kfFlag) {
		this.kfFlag = kfFlag;
	}

	private Integer sort;

	public Integer getSort() {
		return sort;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	private Integer level;

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	private String fid ="";

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	private String consigneeName="";

	public String getConsigneeName() {
		return consigneeName;
	}

	public void setConsigneeName(String consigneeName) {
		this.consigneeName = consigneeName;
	}

	private String consigneePhone="";

	public String getConsigneePhone() {
		return consigneePhone;
	}

	public void setConsigneePhone(String consigneePhone) {
		this.consigneePhone = consigneePhone;
	}

	private String consigneeAddr="";

	public String getConsigneeAddr() {
		return consigneeAddr;
	}

	public void setConsigneeAddr(String consigneeAddr) {
		this.consigneeAddr = consigneeAddr;
	}

	private String province="";

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	private String city="";

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	private String area="";

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * areaId's accessors appear after the kwType declaration below, not right after this field.
	 */
	private String areaId="";

	private Integer kwType;

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public Integer getKwType() {
		return kwType;
	}

	/**
	 * Stores its argument in kwType only. Despite the parameter's name, the areaId field is left
	 * unchanged.
	 */
	public void setKwType(Integer areaId) {
		this.kwType = areaId;
	}
}
