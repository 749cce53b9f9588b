/*
 * Generates SQL for t_sys_production_mixed_material_record and carries one row keyed by a String
 * MIXED_RECORD_ID. Because the key is text, every key-based template wraps it in single quotes,
 * written as doubled quotes in the MessageFormat patterns. The record keeps the machine id and
 * name as strings, alongside the mixed value, its date, the creator, the item, and the creation
 * and deletion times. Update and insert place fragments built by the caller straight into their
 * templates.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

public class t_sys_production_mixed_material_record implements Serializable {


	public static String allFields="MIXED_RECORD_ID,MIXED_VALUE,MIXED_DATE,CREATE_TIME,CREATE_PERSON,DELETE_TIME,MACHINE_ID,MACHINE_NAME,ITEM";

	public static String primaryKey="MIXED_RECORD_ID";

	public static String tableName="t_sys_production_mixed_material_record";

	

	/**
	 * A pair of quotes in the pattern becomes one quote, so key R-01 yields select 1 from
	 * t_sys_production_mixed_material_record where MIXED_RECORD_ID='R-01'.
	 */
	private static String sqlExists="select 1 from t_sys_production_mixed_material_record where MIXED_RECORD_ID=''{0}''";
    private static String sql="select * from t_sys_production_mixed_material_record where MIXED_RECORD_ID=''{0}''";
    private static String updateSql="update t_sys_production_mixed_material_record set {1} where MIXED_RECORD_ID=''{0}''";
    private static String deleteSql="delete from t_sys_production_mixed_material_record where MIXED_RECORD_ID=''{0}''";
    private static String instertSql="insert into t_sys_production_mixed_material_record ({0}) values({1});";
    
    /**
     * A null key becomes the literal text null inside quotes, giving MIXED_RECORD_ID='null', which
     * matches only a row whose key is that word.
     */
    public static String queryByIdentity(String MIXED_RECORD_ID){
            return MessageFormat.format(sql,String.valueOf(MIXED_RECORD_ID));
    }
    
    public static String existsByIdentity(String MIXED_RECORD_ID){
           return MessageFormat.format(sqlExists,String.valueOf(MIXED_RECORD_ID));
    }
    
    public static String deleteByIdentity(String MIXED_RECORD_ID){
           return MessageFormat.format(deleteSql,String.valueOf(MIXED_RECORD_ID));
    }
    
    /**
     * updateParam is inserted unchanged after set. With key R-01 and MIXED_VALUE='12', the result
     * is update t_sys_production_mixed_material_record set MIXED_VALUE='12' where
     * MIXED_RECORD_ID='R-01'.
     */
    public static String updateByIdentity(String MIXED_RECORD_ID,String updateParam){
           return MessageFormat.format(updateSql,String.valueOf(MIXED_RECORD_ID),updateParam);
    }
          
    /**
     * The template ends with a semicolon and adds no quoting, so fileds and values must line up in
     * count and order.
     */
    public static String insertByIdentity(String fileds,String values){
           return MessageFormat.format(instertSql,fileds,values);
    }   

	
    /**
     * mixed_record_id
     */

	private String mixedRecordId="";

	public String getMixedRecordId() {
		return mixedRecordId;
	}

	public void setMixedRecordId(String mixedRecordId) {
		this.mixedRecordId = mixedRecordId;
	}


    /**
     * mixed_value
     */

	private String mixedValue="";

	public String getMixedValue() {
		return mixedValue;
	}

	public void setMixedValue(String mixedValue) {
		this.mixedValue = mixedValue;
	}


    /**
     * mixed_date
     */

	private Date mixedDate;

	public Date getMixedDate() {
		return mixedDate;
	}

	public void setMixedDate(Date mixedDate) {
		this.mixedDate = mixedDate;
	}


    /**
     * create_time
     */

	private Timestamp createTime;

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}


    /**
     * create_person
     */

	private String createPerson="";

	public String getCreatePerson() {
		return createPerson;
	}

	public void setCreatePerson(String createPerson) {
		this.createPerson = createPerson;
	}


    /**
     * delete_time
     */

	private Timestamp deleteTime;

	public Timestamp getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}


    /**
     * machine_id
     */

	private String machineId="";

	public String getMachineId() {
		return machineId;
	}

	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}


    /**
     * machine_name
     */

	private String machineName="";

	public String getMachineName() {
		return machineName;
	}

	public void setMachineName(String machineName) {
		this.machineName = machineName;
	}


    /**
     * item
     */

	private String item="";

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public static class fields {

		public static String mixedRecordId="MIXED_RECORD_ID";

		public static String mixedValue="MIXED_VALUE";

		public static String mixedDate="MIXED_DATE";

		public static String createTime="CREATE_TIME";

		public static String createPerson="CREATE_PERSON";

		public static String deleteTime="DELETE_TIME";

		public static String machineId="MACHINE_ID";

		public static String machineName="MACHINE_NAME";

		public static String item="ITEM";

	}	

}
