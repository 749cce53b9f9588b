/*
 * Holds one row of the t_sys_wl_kc_history table as a serializable bean and produces SQL strings
 * keyed by HISTORY_ID. Each static builder fills a MessageFormat template and returns the text
 * without executing it. Callers run that text and supply any column lists or SET clauses
 * themselves. The properties mirror the thirteen columns in allFields, and the nested fields class
 * names the column for each property.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_wl_kc_history implements Serializable 
{
	public static String allFields = "HISTORY_ID,ORDER_ID,WL_ID,KC_TYPE,K_FLAG,K_COUNT,CREATE_TIME,KW_ID,KW_NAME,USER_ID,C_YEAR,C_MONTH,C_DAY";
	public static String primaryKey = "HISTORY_ID";
	public static String tableName = "t_sys_wl_kc_history";
	
	private static String sqlExists = "select 1 from t_sys_wl_kc_history where HISTORY_ID=''{0}''";
	private static String sql = "select * from t_sys_wl_kc_history where HISTORY_ID=''{0}''";
	/**
	 * Here {1} is the SET clause and {0} is the id at the end. Arguments still bind by index, so
	 * the id is passed first even though it appears last in the text.
	 */
	private static String updateSql = "update t_sys_wl_kc_history set {1} where HISTORY_ID=''{0}''";
	private static String deleteSql = "delete from t_sys_wl_kc_history where HISTORY_ID=''{0}''";
	/**
	 * Both placeholders are copied in verbatim, and unlike the other templates the result ends
	 * with a semicolon.
	 */
	private static String instertSql = "insert into t_sys_wl_kc_history ({0}) values({1});";
	
	public static String queryByIdentity(String HISTORY_ID)
	{
		return MessageFormat.format(sql,String.valueOf(HISTORY_ID));
	}
	public static String existsByIdentity(String HISTORY_ID)
	{
		return MessageFormat.format(sqlExists, String.valueOf(HISTORY_ID));
	}
	public static String deleteByIdentity(String HISTORY_ID)
	{
		return MessageFormat.format(deleteSql, String.valueOf(HISTORY_ID));
	}
	public static String updateByIdentity(String HISTORY_ID, String updateParam)
	{
		// updateParam becomes the whole SET clause exactly as given. For id "H1" and "K_FLAG=1"
		// the result is update t_sys_wl_kc_history set K_FLAG=1 where HISTORY_ID='H1'.
		return MessageFormat.format(updateSql, String.valueOf(HISTORY_ID), updateParam);
	}
	public static String insertByIdentity(String fileds, String values)
	{
		// fileds and values must list columns and values in matching order, for example
		// "WL_ID,K_COUNT" with "'W1','5'". Values are not quoted here.
		return MessageFormat.format(instertSql, fileds, values);
	}
    
	// HistoryId,字段HISTORY_ID,类型为String,索引为1
	private String historyId = "";

	public String getHistoryId()
	{
		return historyId;
	}

	public void setHistoryId(String historyId)
	{
		this.historyId = historyId;
	}
	
	// OrderId,字段ORDER_ID,类型为String,索引为2
	private String orderId = "";

	public String getOrderId()
	{
		return orderId;
	}

	public void setOrderId(String orderId)
	{
		this.orderId = orderId;
	}
	
	// WlId,字段WL_ID,类型为String,索引为3
	private String wlId = "";

	public String getWlId()
	{
		return wlId;
	}

	public void setWlId(String wlId)
	{
		this.wlId = wlId;
	}
	
	// KcType,字段KC_TYPE,类型为Integer,索引为4
	private Integer kcType;

	public Integer getKcType()
	{
		return kcType;
	}

	public void setKcType(Integer kcType)
	{
		this.kcType = kcType;
	}
	
	// KFlag,字段K_FLAG,类型为Integer,索引为5
	private Integer kFlag;

	public Integer getKFlag()
	{
		return kFlag;
	}

	public void setKFlag(Integer kFlag)
	{
		this.kFlag = kFlag;
	}
	
	// KCount,字段K_COUNT,类型为String,索引为6
	private String kCount = "";

	public String getKCount()
	{
		return kCount;
	}

	public void setKCount(String kCount)
	{
		this.kCount = kCount;
	}
	
	// CreateTime,字段CREATE_TIME,类型为Timestamp,索引为7
	private Timestamp createTime;

	public Timestamp getCreateTime()
	{
		return createTime;
	}

	public void setCreateTime(Timestamp createTime)
	{
		this.createTime = createTime;
	}
	
	// KwId,字段KW_ID,类型为String,索引为8
	private String kwId = "";

	public String getKwId()
	{
		return kwId;
	}

	public void setKwId(String kwId)
	{
		this.kwId = kwId;
	}
	
	// KwName,字段KW_NAME,类型为String,索引为9
	private String kwName = "";

	public String getKwName()
	{
		return kwName;
	}

	public void setKwName(String kwName)
	{
		this.kwName = kwName;
	}
	
	// UserId,字段USER_ID,类型为String,索引为10
	private String userId = "";

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}
	
	// CYear,字段C_YEAR,类型为String,索引为11
	private String cYear = "";

	public String getCYear()
	{
		return cYear;
	}

	public void setCYear(String cYear)
	{
		this.cYear = cYear;
	}
	
	// CMonth,字段C_MONTH,类型为String,索引为12
	private String cMonth = "";

	public String getCMonth()
	{
		return cMonth;
	}

	public void setCMonth(String cMonth)
	{
		this.cMonth = cMonth;
	}
	
	// CDay,字段C_DAY,类型为String,索引为13
	private String cDay = "";

	public String getCDay()
	{
		return cDay;
	}

	public void setCDay(String cDay)
	{
		this.cDay = cDay;
	}
	

	public static class fields
	{
		public static String historyId = "HISTORY_ID";

		public static String orderId = "ORDER_ID";

		public static String wlId = "WL_ID";

		public static String kcType = "KC_TYPE";

		public static String kFlag = "K_FLAG";

		public static String kCount = "K_COUNT";

		public static String createTime = "CREATE_TIME";

		public static String kwId = "KW_ID";

		public static String kwName = "KW_NAME";

		public static String userId = "USER_ID";

		public static String cYear = "C_YEAR";

		public static String cMonth = "C_MONTH";

		public static String cDay = "C_DAY";

	}
}
