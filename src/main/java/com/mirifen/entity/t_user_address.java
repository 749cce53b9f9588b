/*
 * Carries one t_user_address row as a serializable bean and supplies SQL strings keyed by
 * ADDRESS_ID. The static methods substitute the id into fixed MessageFormat templates, along with
 * the caller's clause text for update and insert, and return the result unexecuted. The nine
 * properties follow the allFields order, and the nested fields class gives each property's column
 * name.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

public class t_user_address implements Serializable 
{
	/**
	 * A caller can pass this as the column list to insertByIdentity, provided the values follow
	 * the same nine-column order.
	 */
	public static String allFields = "ADDRESS_ID,USER_ID,PROVINCE,CITY,ADDRESS,ADDRESS_CODE,ADDRESS_CONTACT,ADDRESS_PHONE,SET_DEFAULT";
	public static String primaryKey = "ADDRESS_ID";
	public static String tableName = "t_user_address";
	
	private static String sqlExists = "select 1 from t_user_address where ADDRESS_ID=''{0}''";
	private static String sql = "select * from t_user_address where ADDRESS_ID=''{0}''";
	/**
	 * The template quotes only the id. Anything in updateParam, including quotes around string
	 * values, must already be written by the caller.
	 */
	private static String updateSql = "update t_user_address set {1} where ADDRESS_ID=''{0}''";
	private static String deleteSql = "delete from t_user_address where ADDRESS_ID=''{0}''";
	private static String instertSql = "insert into t_user_address ({0}) values({1});";
	
	public static String queryByIdentity(String ADDRESS_ID)
	{
		// String.valueOf maps a null id to the text null, which lands inside the quotes as the
		// literal 'null' rather than SQL NULL.
		return MessageFormat.format(sql,String.valueOf(ADDRESS_ID));
	}
	public static String existsByIdentity(String ADDRESS_ID)
	{
		return MessageFormat.format(sqlExists, String.valueOf(ADDRESS_ID));
	}
	public static String deleteByIdentity(String ADDRESS_ID)
	{
		return MessageFormat.format(deleteSql, String.valueOf(ADDRESS_ID));
	}
	public static String updateByIdentity(String ADDRESS_ID, String updateParam)
	{
		return MessageFormat.format(updateSql, String.valueOf(ADDRESS_ID), updateParam);
	}
	public static String insertByIdentity(String fileds, String values)
	{
		// For fileds "ADDRESS_ID,USER_ID" and values "'A1','U1'" this returns insert into
		// t_user_address (ADDRESS_ID,USER_ID) values('A1','U1');.
		return MessageFormat.format(instertSql, fileds, values);
	}
    
	// AddressId,字段ADDRESS_ID,类型为String,索引为1
	private String addressId = "";

	public String getAddressId()
	{
		return addressId;
	}

	public void setAddressId(String addressId)
	{
		this.addressId = addressId;
	}
	
	// UserId,字段USER_ID,类型为String,索引为2
	private String userId = "";

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	// Province,字段PROVINCE,类型为String,索引为3
	private String province = "";

	public String getProvince()
	{
		return province;
	}

	public void setProvince(String province)
	{
		this.province = province;
	}
	
	// City,字段CITY,类型为String,索引为4
	private String city = "";

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}
	
	// Address,字段ADDRESS,类型为String,索引为5
	private String address = "";

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}
	
	// AddressCode,字段ADDRESS_CODE,类型为String,索引为6
	private String addressCode = "";

	public String getAddressCode()
	{
		return addressCode;
	}

	public void setAddressCode(String addressCode)
	{
		this.addressCode = addressCode;
	}
	
	// AddressContact,字段ADDRESS_CONTACT,类型为String,索引为7
	private String addressContact = "";

	public String getAddressContact()
	{
		return addressContact;
	}

	public void setAddressContact(String addressContact)
	{
		this.addressContact = addressContact;
	}
	
	// AddressPhone,字段ADDRESS_PHONE,类型为String,索引为8
	private String addressPhone = "";

	public String getAddressPhone()
	{
		return addressPhone;
	}

	public void setAddressPhone(String addressPhone)
	{
		this.addressPhone = addressPhone;
	}
	
	// SetDefault,字段SET_DEFAULT,类型为Integer,索引为9
	private Integer setDefault;

	public Integer getSetDefault()
	{
		return setDefault;
	}

	public void setSetDefault(Integer setDefault)
	{
		this.setDefault = setDefault;
	}
	

	/**
	 * The names mirror the property names, so code can refer to columns as fields.addressPhone
	 * instead of literal strings.
	 */
	public static class fields
	{
		public static String addressId = "ADDRESS_ID";

		public static String userId = "USER_ID";

		public static String province = "PROVINCE";

		public static String city = "CITY";

		public static String address = "ADDRESS";

		public static String addressCode = "ADDRESS_CODE";

		public static String addressContact = "ADDRESS_CONTACT";

		public static String addressPhone = "ADDRESS_PHONE";

		public static String setDefault = "SET_DEFAULT";

	}
}
