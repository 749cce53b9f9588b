/*
 * Builds SQL for t_sys_production_mixed_material and holds one mixed material row as a bean with
 * an Integer key. The static helpers put the key unquoted into the query, existence, update and
 * delete templates, and insertByIdentity joins column and value lists made by the caller. The
 * WL_ID, WL_NAME and WL_DW columns are held as strings, alongside the mixture name, the creator
 * and the two timestamps.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_production_mixed_material implements Serializable {


	public static String allFields="MIXED_MATERIAL_ID,WL_ID,WL_NAME,MIXED_MATERIAL_NAME,CREATE_PERSON,DELETE_TIME,CREATE_TIME,WL_DW";

	public static String primaryKey="MIXED_MATERIAL_ID";

	public static String tableName="t_sys_production_mixed_material";

	

	/**
	 * The template selects the constant 1, so a caller learns whether the key is present from
	 * whether any row comes back.
	 */
	private static String sqlExists="select 1 from t_sys_production_mixed_material where MIXED_MATERIAL_ID={0}";
    private static String sql="select * from t_sys_production_mixed_material where MIXED_MATERIAL_ID={0}";
    private static String updateSql="update t_sys_production_mixed_material set {1} where MIXED_MATERIAL_ID={0}";
    private static String deleteSql="delete from t_sys_production_mixed_material where MIXED_MATERIAL_ID={0}";
    private static String instertSql="insert into t_sys_production_mixed_material ({0}) values({1});";
    
    /**
     * The Integer is converted to plain text first so that MessageFormat does not group its
     * digits. Id 2048 gives where MIXED_MATERIAL_ID=2048, and a null id gives =null.
     */
    public static String queryByIdentity(Integer MIXED_MATERIAL_ID){
            return MessageFormat.format(sql,String.valueOf(MIXED_MATERIAL_ID));
    }
    
    public static String existsByIdentity(Integer MIXED_MATERIAL_ID){
           return MessageFormat.format(sqlExists,String.valueOf(MIXED_MATERIAL_ID));
    }
    
    public static String deleteByIdentity(Integer MIXED_MATERIAL_ID){
           return MessageFormat.format(deleteSql,String.valueOf(MIXED_MATERIAL_ID));
    }
    
    /**
     * updateParam must be a ready assignment list. For example, WL_NAME='salt' with id 3 gives set
     * WL_NAME='salt' where MIXED_MATERIAL_ID=3. The key is argument 0 although it appears after
     * {1}.
     */
    public static String updateByIdentity(Integer MIXED_MATERIAL_ID,String updateParam){
           return MessageFormat.format(updateSql,String.valueOf(MIXED_MATERIAL_ID),updateParam);
    }
          
    /**
     * Values are not quoted here, so text values must arrive already wrapped in quotes, as in
     * 'M01'.
     */
    public static String insertByIdentity(String fileds,String values){
           return MessageFormat.format(instertSql,fileds,values);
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
     * wl_id
     */

	private String wlId="";

	public String getWlId() {
		return wlId;
	}

	public void setWlId(String wlId) {
		this.wlId = wlId;
	}


    /**
     * wl_name
     */

	private String wlName="";

	public String getWlName() {
		return wlName;
	}

	public void setWlName(String wlName) {
		this.wlName = wlName;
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
     * wl_dw
     */

	private String wlDw="";

	public String getWlDw() {
		return wlDw;
	}

	public void setWlDw(String wlDw) {
		this.wlDw = wlDw;
	}

	public static class fields {

		public static String mixedMaterialId="MIXED_MATERIAL_ID";

		public static String wlId="WL_ID";

		public static String wlName="WL_NAME";

		public static String mixedMaterialName="MIXED_MATERIAL_NAME";

		public static String createPerson="CREATE_PERSON";

		public static String deleteTime="DELETE_TIME";

		public static String createTime="CREATE_TIME";

		public static String wlDw="WL_DW";

	}	

}
