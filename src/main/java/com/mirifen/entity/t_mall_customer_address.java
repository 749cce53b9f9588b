/*
 * Holds one customer delivery-address row of t_mall_customer_address and builds SQL text for that
 * table keyed by the string ADDR_ID. Each id-based builder converts the id with String.valueOf,
 * escapes it with escapeLiteral and places it between quotes through a MessageFormat template.
 * Update and insert instead splice in caller-built clause and value lists unchanged. The bean
 * fields mirror the columns: mostly strings, Integer codes for region ids and flags, and
 * Timestamps for times. The nested fields class supplies the column name for each property.
 */
package com.mirifen.entity;

import java.text.MessageFormat;

public class t_mall_customer_address implements java.io.Serializable {
	/**
	 * Comma-separated list of all 22 columns, in the same order as the constants in the fields
	 * class.
	 */
	public static String allFields = "ADDR_ID,CUSTOMER_ID,PROVINCE_ID,PROVINCE_NAME,CITY_ID,CITY_NAME,AREA_ID,AREA_NAME,ADDRESS,ADDR_STREET,HOUSENUM,LONGITUDE,LATITUDE,POSTCODE,CONSIGNEE_NAME,CONSIGNEE_TEL,CONSIGNEE_PHONE,ISDEFAULT,LAST_TIME,ADDRESS_TYPE,CREATE_TIME,IS_DELETE";
	public static String primaryKey = "ADDR_ID";
	public static String tableName = "t_mall_customer_address";
	
	/**
	 * Doubled single quotes are MessageFormat's escape for one literal quote, so the id ends up as
	 * ADDR_ID='value'.
	 */
	private static String sqlExists = "select 1 from t_mall_customer_address where ADDR_ID=''{0}''";
	private static String sql = "select * from t_mall_customer_address where ADDR_ID=''{0}''";
	private static String updateSql = "update t_mall_customer_address set {1} where ADDR_ID=''{0}''";
	private static String deleteSql = "delete from t_mall_customer_address where ADDR_ID=''{0}''";
	private static String instertSql = "insert into t_mall_customer_address ({0}) values({1});";
	
	/**
	 * Doubles backslashes and single quotes so the value cannot close the surrounding literal; for
	 * example 3'B\ becomes 3''B\\.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static String queryByIdentity(String ADDR_ID) {
		// An id of A1 yields select * from t_mall_customer_address where ADDR_ID='A1'; a null id
		// yields ADDR_ID='null' because String.valueOf runs before escaping.
		return MessageFormat.format(sql, escapeLiteral(String.valueOf(ADDR_ID)));
	}
	
	public static String existsByIdentity(String ADDR_ID) {
		return MessageFormat.format(sqlExists, escapeLiteral(String.valueOf(ADDR_ID)));
	}
	
	public static String deleteByIdentity(String ADDR_ID) {
		return MessageFormat.format(deleteSql, escapeLiteral(String.valueOf(ADDR_ID)));
	}
	
	public static String updateByIdentity(String ADDR_ID,String updateParam) {
		// Only the id is escaped; updateParam goes into the set clause as given, so string values
		// in it must already be quoted, for example CITY_NAME='x',ISDEFAULT=1.
		return MessageFormat.format(updateSql, escapeLiteral(String.valueOf(ADDR_ID)),updateParam);
	}
	
	public static String insertByIdentity(String fileds,String values) {
		// fileds and values go in unchanged; values must be SQL literals listed in the same order
		// as fileds, for example ADDR_ID,IS_DELETE with 'A1',0.
		return MessageFormat.format(instertSql,fileds,values);
	}
	//收货地址编号
	private String addrId ="" ;
	public String getAddrId(){
		return this.addrId;
	}
	public void setAddrId(String addrId){
		this.addrId=addrId;
	}
	//会员编号
	private String customerId ="" ;
	public String getCustomerId(){
		return this.customerId;
	}
	public void setCustomerId(String customerId){
		this.customerId=customerId;
	}
	//省份编码
	private Integer provinceId;
	/**
	 * Province, city and area each have a numeric code and a separate name column; the setters
	 * assign only their own field, so callers keep code and name consistent.
	 */
	public Integer getProvinceId(){
		return this.provinceId;
	}
	public void setProvinceId(Integer provinceId){
		this.provinceId=provinceId;
	}
	//省份名称
	private String provinceName ="" ;
	public String getProvinceName(){
		return this.provinceName;
	}
	public void setProvinceName(String provinceName){
		this.provinceName=provinceName;
	}
	//城市编码
	private Integer cityId;
	public Integer getCityId(){
		return this.cityId;
	}
	public void setCityId(Integer cityId){
		this.cityId=cityId;
	}
	//城市名称
	private String cityName ="" ;
	public String getCityName(){
		return this.cityName;
	}
	public void setCityName(String cityName){
		this.cityName=cityName;
	}
	//城区编码
	private Integer areaId;
	public Integer getAreaId(){
		return this.areaId;
	}
	public void setAreaId(Integer areaId){
		this.areaId=areaId;
	}
	//城区名称
	private String areaName ="" ;
	public String getAreaName(){
		return this.areaName;
	}
	public void setAreaName(String areaName){
		this.areaName=areaName;
	}
	//地址
	private String address ="" ;
	public String getAddress(){
		return this.address;
	}
	public void setAddress(String address){
		this.address=address;
	}
	//街道
	private String addrStreet ="" ;
	public String getAddrStreet(){
		return this.addrStreet;
	}
	public void setAddrStreet(String addrStreet){
		this.addrStreet=addrStreet;
	}
	//门牌号
	private String housenum ="" ;
	public String getHousenum(){
		return this.housenum;
	}
	public void setHousenum(String housenum){
		this.housenum=housenum;
	}
	//经度
	private String longitude ="" ;
	/**
	 * Coordinates are held as text, so no numeric range or format check happens in this class.
	 */
	public String getLongitude(){
		return this.longitude;
	}
	public void setLongitude(String longitude){
		this.longitude=longitude;
	}
	//纬度
	private String latitude ="" ;
	public String getLatitude(){
		return this.latitude;
	}
	public void setLatitude(String latitude){
		this.latitude=latitude;
	}
	//邮编
	private String postcode ="" ;
	public String getPostcode(){
		return this.postcode;
	}
	public void setPostcode(String postcode){
		this.postcode=postcode;
	}
	//收件人
	private String consigneeName ="" ;
	public String getConsigneeName(){
		return this.consigneeName;
	}
	public void setConsigneeName(String consigneeName){
		this.consigneeName=consigneeName;
	}
	//收货人电话
	private String consigneeTel ="" ;
	public String getConsigneeTel(){
		return this.consigneeTel;
	}
	public void setConsigneeTel(String consigneeTel){
		this.consigneeTel=consigneeTel;
	}
	//收货人手机
	private String consigneePhone ="" ;
	public String getConsigneePhone(){
		return this.consigneePhone;
	}
	public void setConsigneePhone(String consigneePhone){
		this.consigneePhone=consigneePhone;
	}
	//是否默认地址：0不是；1是；
	private Integer isdefault;
	/**
	 * The 0/1 meaning is a convention only; the setter accepts any Integer, including null.
	 */
	public Integer getIsdefault(){
		return this.isdefault;
	}
	public void setIsdefault(Integer isdefault){
		this.isdefault=isdefault;
	}
	//最后使用时间
	private java.sql.Timestamp lastTime;
	public java.sql.Timestamp getLastTime(){
		return this.lastTime;
	}
	public void setLastTime(java.sql.Timestamp lastTime){
		this.lastTime=lastTime;
	}
	//0家庭，1公司，3其他
	private Integer addressType;
	/**
	 * The listed codes are 0, 1 and 3; the setter accepts any Integer, including null.
	 */
	public Integer getAddressType(){
		return this.addressType;
	}
	public void setAddressType(Integer addressType){
		this.addressType=addressType;
	}
	//创建时间
	private java.sql.Timestamp createTime;
	public java.sql.Timestamp getCreateTime(){
		return this.createTime;
	}
	public void setCreateTime(java.sql.Timestamp createTime){
		this.createTime=createTime;
	}
	//是否删除：0否；1是
	private Integer isDelete;
	/**
	 * This flag is a column value; the builder deleteByIdentity instead produces a delete
	 * statement that removes the row.
	 */
	public Integer getIsDelete(){
		return this.isDelete;
	}
	public void setIsDelete(Integer isDelete){
		this.isDelete=isDelete;
	}
	/**
	 * Column-name constants keyed by property name, used to build the fragments passed to
	 * updateByIdentity and insertByIdentity.
	 */
	public static class fields{
		public static String addrId = "ADDR_ID";
		public static String customerId = "CUSTOMER_ID";
		public static String provinceId = "PROVINCE_ID";
		public static String provinceName = "PROVINCE_NAME";
		public static String cityId = "CITY_ID";
		public static String cityName = "CITY_NAME";
		public static String areaId = "AREA_ID";
		public static String areaName = "AREA_NAME";
		public static String address = "ADDRESS";
		public static String addrStreet = "ADDR_STREET";
		public static String housenum = "HOUSENUM";
		public static String longitude = "LONGITUDE";
		public static String latitude = "LATITUDE";
		public static String postcode = "POSTCODE";
		public static String consigneeName = "CONSIGNEE_NAME";
		public static String consigneeTel = "CONSIGNEE_TEL";
		public static String consigneePhone = "CONSIGNEE_PHONE";
		public static String isdefault = "ISDEFAULT";
		public static String lastTime = "LAST_TIME";
		public static String addressType = "ADDRESS_TYPE";
		public static String createTime = "CREATE_TIME";
		public static String isDelete = "IS_DELETE";
	}
}
