/*
 * Maps rows of t_sys_jd_ifjp, a 22-column table keyed by ID, and builds the SQL strings used to
 * read, check, change, remove and add its rows. Each static builder is a one-step MessageFormat
 * fill over a private template and returns text for the caller to run. An instance holds one row
 * as 22 String properties, all starting as "". The nested fields class ties each property name to
 * the exact spelling of its column, because most columns here are not in the upper-case underscore
 * style.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_jd_ifjp implements Serializable {

/**
 * The 22 columns follow the order in which the properties are declared. The first five and the
 * last two are upper-case with underscores. The middle fifteen are kept exactly as spelled, such
 * as agingName and rcode, and fields repeats each one character for character.
 */
public static String allFields ="ID,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,CONSIGNEE_ADDR,"
		+ "agingName,targetSortCenterId,sourcetSortCenterName,rcode,rmessage,sourcetSortCenterId,road,"
		+ "originalTabletrolleyCode,destinationCrossCode,siteId,originalCrossCode,destinationTabletrolleyCode,"
		+ "targetSortCenterName,siteName,aging,CREATE_TIME,WAREHOUSE";
public static String primaryKey ="ID";
public static String tableName ="t_sys_jd_ifjp";

/**
 * In each template, '' prints as one quote, so the key is wrapped in SQL quotes. The sql template
 * selects every column of the matching row.
 */
private static String sqlExists ="select 1 from t_sys_jd_ifjp where ID=''{0}''";
private static String sql ="select * from t_sys_jd_ifjp where ID=''{0}''";
private static String updateSql = "update t_sys_jd_ifjp set {1} where ID=''{0}''";
private static String deleteSql = "delete from t_sys_jd_ifjp where ID=''{0}''";
private static String instertSql = "insert into t_sys_jd_ifjp ({0}) values({1});";
/**
 * queryByIdentity("42") gives select * from t_sys_jd_ifjp where ID='42'. A null key becomes the
 * text null inside the quotes.
 */
public static String queryByIdentity(String ID) {
return MessageFormat.format(sql,String.valueOf(ID));
}
/**
 * The query returns the constant 1 for each matching row, so the result only tells whether the ID
 * exists.
 */
public static String existsByIdentity(String ID) {
return MessageFormat.format(sqlExists,String.valueOf(ID));
}
/**
 * The delete uses the same quoted ID match, so the rows it removes are exactly those the query
 * above would return.
 */
public static String deleteByIdentity(String ID) {
return MessageFormat.format(deleteSql,String.valueOf(ID));
}
/**
 * The argument order (ID, then set clause) is the reverse of the template order.
 * ("42","road='R1'") gives update t_sys_jd_ifjp set road='R1' where ID='42'.
 */
public static String updateByIdentity(String ID, String updateParam) {
return MessageFormat.format(updateSql,String.valueOf(ID),updateParam);
}
/**
 * Column list and values go in unchanged. Mixed-case names such as siteName must be passed as
 * written, and values must already carry their quotes. The output ends with a semicolon.
 */
public static String insertByIdentity(String fileds, String values) {
return MessageFormat.format(instertSql,fileds,values);
}
/**id*/
private String id="";
public String getId() {
return this.id;
}
public void setId(String id) {
this.id = id;
}
/**consigneeProvincename*/
private String consigneeProvincename="";
public String getConsigneeProvincename() {
return this.consigneeProvincename;
}
public void setConsigneeProvincename(String consigneeProvincename) {
this.consigneeProvincename = consigneeProvincename;
}
/**consigneeCityname*/
private String consigneeCityname="";
public String getConsigneeCityname() {
return this.consigneeCityname;
}
public void setConsigneeCityname(String consigneeCityname) {
this.consigneeCityname = consigneeCityname;
}
/**consigneeAreaname*/
private String consigneeAreaname="";
public String getConsigneeAreaname() {
return this.consigneeAreaname;
}
public void setConsigneeAreaname(String consigneeAreaname) {
this.consigneeAreaname = consigneeAreaname;
}
/**consigneeAddr*/
private String consigneeAddr="";
public String getConsigneeAddr() {
return this.consigneeAddr;
}
public void setConsigneeAddr(String consigneeAddr) {
this.consigneeAddr = consigneeAddr;
}
/**agingname*/
private String agingname="";
public String getAgingname() {
return this.agingname;
}
public void setAgingname(String agingname) {
this.agingname = agingname;
}
/**targetsortcenterid*/
private String targetsortcenterid="";
public String getTargetsortcenterid() {
return this.targetsortcenterid;
}
public void setTargetsortcenterid(String targetsortcenterid) {
this.targetsortcenterid = targetsortcenterid;
}
/**sourcetsortcentername*/
private String sourcetsortcentername="";
public String getSourcetsortcentername() {
return this.sourcetsortcentername;
}
public void setSourcetsortcentername(String sourcetsortcentername) {
this.sourcetsortcentername = sourcetsortcentername;
}
/**rcode*/
private String rcode="";
public String getRcode() {
return this.rcode;
}
public void setRcode(String rcode) {
this.rcode = rcode;
}
/**rmessage*/
private String rmessage="";
public String getRmessage() {
return this.rmessage;
}
public void setRmessage(String rmessage) {
this.rmessage = rmessage;
}
/**sourcetsortcenterid*/
private String sourcetsortcenterid="";
public String getSourcetsortcenterid() {
return this.sourcetsortcenterid;
}
public void setSourcetsortcenterid(String sourcetsortcenterid) {
this.sourcetsortcenterid = sourcetsortcenterid;
}
/**road*/
private String road="";
public String getRoad() {
return this.road;
}
public void setRoad(String road) {
this.road = road;
}
/**originaltabletrolleycode*/
private String originaltabletrolleycode="";
public String getOriginaltabletrolleycode() {
return this.originaltabletrolleycode;
}
public void setOriginaltabletrolleycode(String originaltabletrolleycode) {
this.originaltabletrolleycode = originaltabletrolleycode;
}
/**destinationcrosscode*/
private String destinationcrosscode="";
public String getDestinationcrosscode() {
return this.destinationcrosscode;
}
public void setDestinationcrosscode(String destinationcrosscode) {
this.destinationcrosscode = destinationcrosscode;
}
/**siteid*/
private String siteid="";
public String getSiteid() {
return this.siteid;
}
public void setSiteid(String siteid) {
this.siteid = siteid;
}
/**originalcrosscode*/
private String originalcrosscode="";
public String getOriginalcrosscode() {
return this.originalcrosscode;
}
public void setOriginalcrosscode(String originalcrosscode) {
this.originalcrosscode = originalcrosscode;
}
/**destinationtabletrolleycode*/
private String destinationtabletrolleycode="";
public String getDestinationtabletrolleycode() {
return this.destinationtabletrolleycode;
}
public void setDestinationtabletrolleycode(String destinationtabletrolleycode) {
this.destinationtabletrolleycode = destinationtabletrolleycode;
}
/**targetsortcentername*/
private String targetsortcentername="";
public String getTargetsortcentername() {
return this.targetsortcentername;
}
public void setTargetsortcentername(String targetsortcentername) {
this.targetsortcentername = targetsortcentername;
}
/**sitename*/
private String sitename="";
public String getSitename() {
return this.sitename;
}
public void setSitename(String sitename) {
this.sitename = sitename;
}
/**aging*/
private String aging="";
public String getAging() {
return this.aging;
}
public void setAging(String aging) {
this.aging = aging;
}
/**createTime*/
private String createTime="";
public String getCreateTime() {
return this.createTime;
}
public void setCreateTime(String createTime) {
this.createTime = createTime;
}
/**warehouse*/
private String warehouse="";
public String getWarehouse() {
return this.warehouse;
}
public void setWarehouse(String warehouse) {
this.warehouse = warehouse;
}

	/**
	 * Each entry's value is the column name matching its property, in the same order as allFields.
	 */
	public static class fields {
		/**id*/
		public static String id ="ID";
		/**consigneeProvincename*/
		public static String consigneeProvincename ="CONSIGNEE_PROVINCENAME";
		/**consigneeCityname*/
		public static String consigneeCityname ="CONSIGNEE_CITYNAME";
		/**consigneeAreaname*/
		public static String consigneeAreaname ="CONSIGNEE_AREANAME";
		/**consigneeAddr*/
		public static String consigneeAddr ="CONSIGNEE_ADDR";
		/**agingname*/
		public static String agingname ="agingName";
		/**targetsortcenterid*/
		public static String targetsortcenterid ="targetSortCenterId";
		/**sourcetsortcentername*/
		public static String sourcetsortcentername ="sourcetSortCenterName";
		/**rcode*/
		public static String rcode ="rcode";
		/**rmessage*/
		public static String rmessage ="rmessage";
		/**sourcetsortcenterid*/
		public static String sourcetsortcenterid ="sourcetSortCenterId";
		/**road*/
		public static String road ="road";
		/**originaltabletrolleycode*/
		public static String originaltabletrolleycode ="originalTabletrolleyCode";
		/**destinationcrosscode*/
		public static String destinationcrosscode ="destinationCrossCode";
		/**siteid*/
		public static String siteid ="siteId";
		/**originalcrosscode*/
		public static String originalcrosscode ="originalCrossCode";
		/**destinationtabletrolleycode*/
		public static String destinationtabletrolleycode ="destinationTabletrolleyCode";
		/**targetsortcentername*/
		public static String targetsortcentername ="targetSortCenterName";
		/**sitename*/
		public static String sitename ="siteName";
		/**aging*/
		public static String aging ="aging";
		/**createTime*/
		public static String createTime ="CREATE_TIME";
		/**warehouse*/
		public static String warehouse ="WAREHOUSE";
	}
    
    
}
