/*
 * Holds one t_users_otherauth row as a serializable bean and builds SQL strings keyed by a numeric
 * USER_ID. Unlike the string-keyed entity classes, its templates leave the id unquoted, and the
 * id-based builders take a BigInteger. The builders only return formatted text, so callers execute
 * it and write any SET clause or column and value lists.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_users_otherauth implements Serializable
{
	public static String allFields = "USER_ID,TOKEN,USER_NAME,AUTH_FROM,TOKEN_EXPIRE_TIME,CREATE_TIME,OPEN_ID";
	public static String primaryKey = "USER_ID";
	public static String tableName = "t_users_otherauth";
	
	/**
	 * The id goes in as a bare number, with no quotes around {0}.
	 */
	private static String sqlExists = "select 1 from t_users_otherauth where USER_ID={0}";
	private static String sql = "select * from t_users_otherauth where USER_ID={0}";
	private static String updateSql = "update t_users_otherauth set {1} where USER_ID={0}";
	private static String deleteSql = "delete from t_users_otherauth where USER_ID={0}";
	private static String instertSql = "insert into t_users_otherauth ({0}) values({1});";
	
	public static String queryByIdentity(BigInteger USER_ID)
	{
		// String.valueOf stops MessageFormat from formatting the BigInteger as a number with
		// locale grouping, so 1234567 stays 1234567 instead of 1,234,567. A null id gives where
		// USER_ID=null, which matches no rows in SQL.
		return MessageFormat.format(sql,String.valueOf(USER_ID));
	}
	public static String existsByIdentity(BigInteger USER_ID)
	{
		return MessageFormat.format(sqlExists, String.valueOf(USER_ID));
	}
	public static String deleteByIdentity(BigInteger USER_ID)
	{
		return MessageFormat.format(deleteSql, String.valueOf(USER_ID));
	}
	public static String updateByIdentity(BigInteger USER_ID, String updateParam)
	{
		// For id 42 and "TOKEN='t'" this returns update t_users_otherauth set TOKEN='t' where
		// USER_ID=42.
		return MessageFormat.format(updateSql, String.valueOf(USER_ID), updateParam);
	}
	public static String insertByIdentity(String fileds, String values)
	{
		return MessageFormat.format(instertSql, fileds, values);
	}
    
	// UserId,字段USER_ID,类型为BigInteger,索引为1
	private BigInteger userId;

	public BigInteger getUserId()
	{
		return userId;
	}

	public void setUserId(BigInteger userId)
	{
		this.userId = userId;
	}
	
	// Token,字段TOKEN,类型为String,索引为2
	private String token = "";

	public String getToken()
	{
		return token;
	}

	public void setToken(String token)
	{
		this.token = token;
	}
	
	// UserName,字段USER_NAME,类型为String,索引为3
	private String userName = "";

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	// AuthFrom,字段AUTH_FROM,类型为String,索引为4
	private String authFrom = "";

	public String getAuthFrom()
	{
		return authFrom;
	}

	public void setAuthFrom(String authFrom)
	{
		this.authFrom = authFrom;
	}
	
	// TokenExpireTime,字段TOKEN_EXPIRE_TIME,类型为Timestamp,索引为5
	private Timestamp tokenExpireTime;

	public Timestamp getTokenExpireTime()
	{
		return tokenExpireTime;
	}

	public void setTokenExpireTime(Timestamp tokenExpireTime)
	{
		this.tokenExpireTime = tokenExpireTime;
	}
	
	// CreateTime,字段CREATE_TIME,类型为Timestamp,索引为6
	private Timestamp createTime;

	public Timestamp getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}
	
	// OpenId,字段OPEN_ID,类型为String,索引为7
	private String openId = "";

	public String getOpenId()
	{
		return openId;
	}

	public void setOpenId(String openId)
	{
		this.openId = openId;
	}
	

	/**
	 * Column-name constants that mirror the property names.
	 */
	public static class fields
	{
		public static String userId = "USER_ID";

		public static String token = "TOKEN";

		public static String userName = "USER_NAME";

		public static String authFrom = "AUTH_FROM";

		public static String tokenExpireTime = "TOKEN_EXPIRE_TIME";

		public static String createTime = "CREATE_TIME";

		public static String openId = "OPEN_ID";

	}
}
