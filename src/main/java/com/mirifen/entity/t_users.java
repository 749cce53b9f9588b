/*
 * Models one row of the t_users table as a serializable bean with 22 properties, matching the 22
 * columns in allFields, and builds SQL strings keyed by USER_ID. Each static builder fills a fixed
 * MessageFormat template with the id, plus caller-written clause text for update or insert, then
 * returns the statement without running it. The bean and the builders share no state. A caller
 * reads or sets properties and separately composes clause text, using the nested fields class for
 * column names.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_users implements Serializable 
{
	/**
	 * Order matters when this is used as an insert column list, because values must follow it
	 * position by position.
	 */
	public static String allFields = "USER_ID,USER_NAME,DISPLAY_NAME,USER_PASSWORD,USER_TYPE,USER_IMG,MOBILE,EMAIL,SEX,BORN,MEMO,CREATE_TIME,DELETE_TIME,VERIFY,WORK_AREA,DEPARTMENT_ID,ID_CARD,BANK_CARD,IN_DATE,R_DATE,WORK_STATE,ZHIWU";
	public static String primaryKey = "USER_ID";
	public static String tableName = "t_users";
	
	/**
	 * Each template compares USER_ID with a quoted literal, because '' in a MessageFormat pattern
	 * prints as one quote.
	 */
	private static String sqlExists = "select 1 from t_users where USER_ID=''{0}''";
	private static String sql = "select * from t_users where USER_ID=''{0}''";
	/**
	 * Placeholder {1} comes before {0} in the text, but format binds arguments by index, so the id
	 * is passed first.
	 */
	private static String updateSql = "update t_users set {1} where USER_ID=''{0}''";
	private static String deleteSql = "delete from t_users where USER_ID=''{0}''";
	private static String instertSql = "insert into t_users ({0}) values({1});";
	
	public static String queryByIdentity(String USER_ID)
	{
		// For id "U9" this returns select * from t_users where USER_ID='U9'.
		return MessageFormat.format(sql,String.valueOf(USER_ID));
	}
	public static String existsByIdentity(String USER_ID)
	{
		// This yields select 1 from t_users where USER_ID='U9', and the caller decides existence
		// from whether any row comes back.
		return MessageFormat.format(sqlExists, String.valueOf(USER_ID));
	}
	public static String deleteByIdentity(String USER_ID)
	{
		return MessageFormat.format(deleteSql, String.valueOf(USER_ID));
	}
	public static String updateByIdentity(String USER_ID, String updateParam)
	{
		// With id "U9" and updateParam "MEMO='x',VERIFY=1" this gives update t_users set
		// MEMO='x',VERIFY=1 where USER_ID='U9'.
		return MessageFormat.format(updateSql, String.valueOf(USER_ID), updateParam);
	}
	public static String insertByIdentity(String fileds, String values)
	{
		// Returns the statement ending in a semicolon. The column and value lists are inserted
		// without quoting or count checks.
		return MessageFormat.format(instertSql, fileds, values);
	}
    
	// UserId,字段USER_ID,类型为String,索引为1
	private String userId = "";

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	// UserName,字段USER_NAME,类型为String,索引为2
	private String userName = "";

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}
	
	// DisplayName,字段DISPLAY_NAME,类型为String,索引为3
	private String displayName = "";

	public String getDisplayName()
	{
		return displayName;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}
	
	// UserPassword,字段USER_PASSWORD,类型为String,索引为4
	private String userPassword = "";

	public String getUserPassword()
	{
		return userPassword;
	}

	public void setUserPassword(String userPassword)
	{
		this.userPassword = userPassword;
	}
	
	// UserType,字段USER_TYPE,类型为Integer,索引为5
	private Integer userType;

	public Integer getUserType()
	{
		return userType;
	}

	public void setUserType(Integer userType)
	{
		this.userType = userType;
	}
	
	// UserImg,字段USER_IMG,类型为String,索引为6
	private String userImg = "";

	public String getUserImg()
	{
		return userImg;
	}

	public void setUserImg(String userImg)
	{
		this.userImg = userImg;
	}
	
	// Mobile,字段MOBILE,类型为String,索引为7
	private String mobile = "";

	public String getMobile()
	{
		return mobile;
	}

	public void setMobile(String mobile)
	{
		this.mobile = mobile;
	}
	
	// Email,字段EMAIL,类型为String,索引为8
	private String email = "";

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}
	
	// Sex,字段SEX,类型为String,索引为9
	private String sex = "";

	public String getSex()
	{
		return sex;
	}

	public void setSex(String sex)
	{
		this.sex = sex;
	}
	
	// Born,字段BORN,类型为String,索引为10
	private String born = "";

	public String getBorn()
	{
		return born;
	}

	public void setBorn(String born)
	{
		this.born = born;
	}
	
	// Memo,字段MEMO,类型为String,索引为11
	private String memo = "";

	public String getMemo()
	{
		return memo;
	}

	public void setMemo(String memo)
	{
		this.memo = memo;
	}
	
	// CreateTime,字段CREATE_TIME,类型为Timestamp,索引为12
	private Timestamp createTime;

	public Timestamp getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}
	
	// DeleteTime,字段DELETE_TIME,类型为Timestamp,索引为13
	private Timestamp deleteTime;

	public Timestamp getDeleteTime()
	{
		return deleteTime;
	}

	public void setDeleteTime(Timestamp deleteTime)
	{
		this.deleteTime = deleteTime;
	}
	
	// Verify,字段VERIFY,类型为Integer,索引为14
	private Integer verify;

	public Integer getVerify()
	{
		return verify;
	}

	public void setVerify(Integer verify)
	{
		this.verify = verify;
	}
	
	// WorkArea,字段WORK_AREA,类型为String,索引为15
	private String workArea = "";

	public String getWorkArea()
	{
		return workArea;
	}

	public void setWorkArea(String workArea)
	{
		this.workArea = workArea;
	}
	
	// DepartmentId,字段DEPARTMENT_ID,类型为String,索引为16
	private String departmentId = "";

	public String getDepartmentId()
	{
		return departmentId;
	}

	public void setDepartmentId(String departmentId)
	{
		this.departmentId = departmentId;
	}
	
	// IdCard,字段ID_CARD,类型为String,索引为17
	private String idCard = "";

	public String getIdCard()
	{
		return idCard;
	}

	public void setIdCard(String idCard)
	{
		this.idCard = idCard;
	}
	
	// BankCard,字段BANK_CARD,类型为String,索引为18
	private String bankCard = "";

	public String getBankCard()
	{
		return bankCard;
	}

	public void setBankCard(String bankCard)
	{
		this.bankCard = bankCard;
	}
	
	// InDate,字段IN_DATE,类型为String,索引为19
	private String inDate = "";

	public String getInDate()
	{
		return inDate;
	}

	public void setInDate(String inDate)
	{
		this.inDate = inDate;
	}
	
	// RDate,字段R_DATE,类型为String,索引为20
	private String rDate = "";

	public String getRDate()
	{
		return rDate;
	}

	public void setRDate(String rDate)
	{
		this.rDate = rDate;
	}
	
	// WorkState,字段WORK_STATE,类型为String,索引为21
	private String workState = "";

	public String getWorkState()
	{
		return workState;
	}

	public void setWorkState(String workState)
	{
		this.workState = workState;
	}
	
	// Zhiwu,字段ZHIWU,类型为String,索引为22
	private String zhiwu = "";

	public String getZhiwu()
	{
		return zhiwu;
	}

	public void setZhiwu(String zhiwu)
	{
		this.zhiwu = zhiwu;
	}
	

	/**
	 * Column-name constants keyed by property name, for writing SET clauses or column lists such
	 * as fields.workState + "='1'".
	 */
	public static class fields
	{
		public static String userId = "USER_ID";

		public static String userName = "USER_NAME";

		public static String displayName = "DISPLAY_NAME";

		public static String userPassword = "USER_PASSWORD";

		public static String userType = "USER_TYPE";

		public static String userImg = "USER_IMG";

		public static String mobile = "MOBILE";

		public static String email = "EMAIL";

		public static String sex = "SEX";

		public static String born = "BORN";

		public static String memo = "MEMO";

		public static String createTime = "CREATE_TIME";

		public static String deleteTime = "DELETE_TIME";

		public static String verify = "VERIFY";

		public static String workArea = "WORK_AREA";

		public static String departmentId = "DEPARTMENT_ID";

		public static String idCard = "ID_CARD";

		public static String bankCard = "BANK_CARD";

		public static String inDate = "IN_DATE";

		public static String rDate = "R_DATE";

		public static String workState = "WORK_STATE";

		public static String zhiwu = "ZHIWU";

	}
}
