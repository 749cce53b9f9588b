/*
 * Generates SQL for t_sys_production_machine rows keyed by an integer MACHINE_ID, and holds one
 * machine record as a bean. The key is placed unquoted in each template, so the statements compare
 * it against a numeric literal; update and insert take SQL fragments built by the caller. Text
 * columns start as empty strings, while the id, the type and both timestamps start as null until
 * they are set. The fields class repeats the column names of allFields for building those
 * fragments.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_production_machine implements Serializable {


	public static String allFields="MACHINE_ID,MACHINE_NAME,CREATE_TIME,DELETE_TIME,CREATE_PERSON,MACHINE_TYPE,MACHINE_UNIT";

	public static String primaryKey="MACHINE_ID";

	public static String tableName="t_sys_production_machine";

	

	/**
	 * The key is unquoted here, unlike in the text-keyed tables, so MACHINE_ID=7 is compared as a
	 * number.
	 */
	private static String sqlExists="select 1 from t_sys_production_machine where MACHINE_ID={0}";
    private static String sql="select * from t_sys_production_machine where MACHINE_ID={0}";
    private static String updateSql="update t_sys_production_machine set {1} where MACHINE_ID={0}";
    private static String deleteSql="delete from t_sys_production_machine where MACHINE_ID={0}";
    private static String instertSql="insert into t_sys_production_machine ({0}) values({1});";
    
    /**
     * The key is turned into text first because MessageFormat would format a raw Integer with
     * grouping separators, making 12345 appear as 12,345. A null key becomes MACHINE_ID=null,
     * which matches no row in SQL.
     */
    public static String queryByIdentity(Integer MACHINE_ID){
            return MessageFormat.format(sql,String.valueOf(MACHINE_ID));
    }
    
    public static String existsByIdentity(Integer MACHINE_ID){
           return MessageFormat.format(sqlExists,String.valueOf(MACHINE_ID));
    }
    
    public static String deleteByIdentity(Integer MACHINE_ID){
           return MessageFormat.format(deleteSql,String.valueOf(MACHINE_ID));
    }
    
    /**
     * updateParam follows set verbatim. For example, MACHINE_NAME='Press' with id 7 yields update
     * t_sys_production_machine set MACHINE_NAME='Press' where MACHINE_ID=7.
     */
    public static String updateByIdentity(Integer MACHINE_ID,String updateParam){
           return MessageFormat.format(updateSql,String.valueOf(MACHINE_ID),updateParam);
    }
          
    public static String insertByIdentity(String fileds,String values){
           return MessageFormat.format(instertSql,fileds,values);
    }   

	
    /**
     * machine_id
     */

	private Integer machineId;

	public Integer getMachineId() {
		return machineId;
	}

	public void setMachineId(Integer machineId) {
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
     * machine_type
     */

	private Integer machineType;

	public Integer getMachineType() {
		return machineType;
	}

	public void setMachineType(Integer machineType) {
		this.machineType = machineType;
	}


    /**
     * machine_unit
     */

	private String machineUnit="";

	public String getMachineUnit() {
		return machineUnit;
	}

	public void setMachineUnit(String machineUnit) {
		this.machineUnit = machineUnit;
	}

	public static class fields {

		public static String machineId="MACHINE_ID";

		public static String machineName="MACHINE_NAME";

		public static String createTime="CREATE_TIME";

		public static String deleteTime="DELETE_TIME";

		public static String createPerson="CREATE_PERSON";

		public static String machineType="MACHINE_TYPE";

		public static String machineUnit="MACHINE_UNIT";

	}	

}
