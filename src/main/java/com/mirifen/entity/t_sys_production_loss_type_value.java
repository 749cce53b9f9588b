/*
 * Builds SQL text for the t_sys_production_loss_type_value table and carries one row of it as a
 * plain bean whose properties are all strings. The static templates are filled by MessageFormat
 * with a text key wrapped in single quotes, so each generated statement compares
 * LOSS_TYPE_VALUE_ID to a string literal; the returned SQL is run by the caller. The nested fields
 * class and allFields give the column names in the same order as the bean properties.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_sys_production_loss_type_value implements Serializable {


	public static String allFields="LOSS_TYPE_VALUE_ID,PRO_ID,LOSS_TYPE_ID,PRODUCTION_PRO_ID,LOSS_TYPE_VALUE";

	public static String primaryKey="LOSS_TYPE_VALUE_ID";

	public static String tableName="t_sys_production_loss_type_value";

	

	/**
	 * In a MessageFormat pattern a doubled quote yields one literal quote, so key A1 yields select
	 * 1 from t_sys_production_loss_type_value where LOSS_TYPE_VALUE_ID='A1'.
	 */
	private static String sqlExists="select 1 from t_sys_production_loss_type_value where LOSS_TYPE_VALUE_ID=''{0}''";
    private static String sql="select * from t_sys_production_loss_type_value where LOSS_TYPE_VALUE_ID=''{0}''";
    private static String updateSql="update t_sys_production_loss_type_value set {1} where LOSS_TYPE_VALUE_ID=''{0}''";
    private static String deleteSql="delete from t_sys_production_loss_type_value where LOSS_TYPE_VALUE_ID=''{0}''";
    private static String instertSql="insert into t_sys_production_loss_type_value ({0}) values({1});";
    
    /**
     * String.valueOf turns a null key into the text null, which gives LOSS_TYPE_VALUE_ID='null'
     * rather than an exception.
     */
    public static String queryByIdentity(String LOSS_TYPE_VALUE_ID){
            return MessageFormat.format(sql,String.valueOf(LOSS_TYPE_VALUE_ID));
    }
    
    public static String existsByIdentity(String LOSS_TYPE_VALUE_ID){
           return MessageFormat.format(sqlExists,String.valueOf(LOSS_TYPE_VALUE_ID));
    }
    
    public static String deleteByIdentity(String LOSS_TYPE_VALUE_ID){
           return MessageFormat.format(deleteSql,String.valueOf(LOSS_TYPE_VALUE_ID));
    }
    
    /**
     * updateParam is placed as-is after set, so it must already be a complete assignment list such
     * as LOSS_TYPE_VALUE='5'. The key is argument 0 even though it appears later in the template.
     */
    public static String updateByIdentity(String LOSS_TYPE_VALUE_ID,String updateParam){
           return MessageFormat.format(updateSql,String.valueOf(LOSS_TYPE_VALUE_ID),updateParam);
    }
          
    /**
     * Both lists go in unchanged, so values must already carry their own quotes and must match
     * fileds in count and order.
     */
    public static String insertByIdentity(String fileds,String values){
           return MessageFormat.format(instertSql,fileds,values);
    }   

	
    /**
     * loss_type_value_id
     */

	private String lossTypeValueId="";

	public String getLossTypeValueId() {
		return lossTypeValueId;
	}

	public void setLossTypeValueId(String lossTypeValueId) {
		this.lossTypeValueId = lossTypeValueId;
	}


    /**
     * pro_id
     */

	private String proId="";

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}


    /**
     * loss_type_id
     */

	private String lossTypeId="";

	public String getLossTypeId() {
		return lossTypeId;
	}

	public void setLossTypeId(String lossTypeId) {
		this.lossTypeId = lossTypeId;
	}


    /**
     * production_pro_id
     */

	private String productionProId="";

	public String getProductionProId() {
		return productionProId;
	}

	public void setProductionProId(String productionProId) {
		this.productionProId = productionProId;
	}


    /**
     * loss_type_value
     */

	private String lossTypeValue="";

	public String getLossTypeValue() {
		return lossTypeValue;
	}

	public void setLossTypeValue(String lossTypeValue) {
		this.lossTypeValue = lossTypeValue;
	}

	public static class fields {

		public static String lossTypeValueId="LOSS_TYPE_VALUE_ID";

		public static String proId="PRO_ID";

		public static String lossTypeId="LOSS_TYPE_ID";

		public static String productionProId="PRODUCTION_PRO_ID";

		public static String lossTypeValue="LOSS_TYPE_VALUE";

	}	

}
