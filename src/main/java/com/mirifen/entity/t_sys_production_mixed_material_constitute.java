/*
 * Builds SQL for t_sys_production_mixed_material_constitute and carries one row keyed by a
 * BigInteger CONSTITUTE_ID. The row holds an Integer MIXED_MATERIAL_ID and a String
 * MIXED_RECORD_ID, the same types as the keys of t_sys_production_mixed_material and
 * t_sys_production_mixed_material_record. The helpers place the key unquoted into fixed templates,
 * while update and insert embed fragments built by the caller.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

public class t_sys_production_mixed_material_constitute implements Serializable {


	public static String allFields="CONSTITUTE_ID,MIXED_MATERIAL_ID,CONSTITUTE_VALUE,CONSTITUTE_DATE,MIXED_RECORD_ID,MIXED_MATERIAL_NAME,DELETE_TIME";

	public static String primaryKey="CONSTITUTE_ID";

	public static String tableName="t_sys_production_mixed_material_constitute";

	

	/**
	 * The key is compared unquoted, so callers must pass a numeric id. BigInteger keeps ids beyond
	 * the long range exact.
	 */
	private static String sqlExists="select 1 from t_sys_production_mixed_material_constitute where CONSTITUTE_ID={0}";
    private static String sql="select * from t_sys_production_mixed_material_constitute where CONSTITUTE_ID={0}";
    private static String updateSql="update t_sys_production_mixed_material_constitute set {1} where CONSTITUTE_ID={0}";
    private static String deleteSql="delete from t_sys_production_mixed_material_constitute where CONSTITUTE_ID={0}";
    private static String instertSql="insert into t_sys_production_mixed_material_constitute ({0}) values({1});";
    
    /**
     * String.valueOf gives plain digits, so 1000000 stays 1000000 instead of MessageFormat's
     * 1,000,000. A null id becomes CONSTITUTE_ID=null.
     */
    public static String queryByIdentity(BigInteger CONSTITUTE_ID){
            return MessageFormat.format(sql,String.valueOf(CONSTITUTE_ID));
    }
    
    public static String existsByIdentity(BigInteger CONSTITUTE_ID){
           return MessageFormat.format(sqlExists,String.valueOf(CONSTITUTE_ID));
    }
    
    public static String deleteByIdentity(BigInteger CONSTITUTE_ID){
           return MessageFormat.format(deleteSql,String.valueOf(CONSTITUTE_ID));
    }
    
    /**
     * updateParam goes after set unchanged. CONSTITUTE_VALUE='2.5' with id 8 gives update
     * t_sys_production_mixed_material_constitute set CONSTITUTE_VALUE='2.5' where CONSTITUTE_ID=8.
     */
    public static String updateByIdentity(BigInteger CONSTITUTE_ID,String updateParam){
           return MessageFormat.format(updateSql,String.valueOf(CONSTITUTE_ID),updateParam);
    }
          
    public static String insertByIdentity(String fileds,String values){
           return MessageFormat.format(instertSql,fileds,values);
    }   

	
    /**
     * constitute_id
     */

	private BigInteger constituteId;

	public BigInteger getConstituteId() {
		return constituteId;
	}

	public void setConstituteId(BigInteger constituteId) {
		this.constituteId = constituteId;
	}


    /**
     * mixed_material_id
     */

	private Integer mixedMaterialId;

	public Integer getMixedMaterialId() {
		return mixedMaterialId;
	}

	public void setMixedMaterialId(Integer mixedMaterialId) {
		this.mixedMaterialId = mixedMaterialId;
	}


    /**
     * constitute_value
     */

	private String constituteValue="";

	public String getConstituteValue() {
		return constituteValue;
	}

	public void setConstituteValue(String constituteValue) {
		this.constituteValue = constituteValue;
	}


    /**
     * constitute_date
     */

	private Date constituteDate;

	public Date getConstituteDate() {
		return constituteDate;
	}

	public void setConstituteDate(Date constituteDate) {
		this.constituteDate = constituteDate;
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
     * mixed_material_name
     */

	private String mixedMaterialName="";

	public String getMixedMaterialName() {
		return mixedMaterialName;
	}

	public void setMixedMaterialName(String mixedMaterialName) {
		this.mixedMaterialName = mixedMaterialName;
	}


    /**
     * Delete_time
     */

	private Timestamp deleteTime;

	public Timestamp getDeleteTime() {
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime) {
		this.deleteTime = deleteTime;
	}

	public static class fields {

		public static String constituteId="CONSTITUTE_ID";

		public static String mixedMaterialId="MIXED_MATERIAL_ID";

		public static String constituteValue="CONSTITUTE_VALUE";

		public static String constituteDate="CONSTITUTE_DATE";

		public static String mixedRecordId="MIXED_RECORD_ID";

		public static String mixedMaterialName="MIXED_MATERIAL_NAME";

		public static String deleteTime="DELETE_TIME";

	}	

}
