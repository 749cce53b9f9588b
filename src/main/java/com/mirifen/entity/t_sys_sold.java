/*
 * Represents one sales-order row, keyed by SOLD_ID, as a serializable bean, and builds SQL strings
 * for that table through static MessageFormat helpers. A caller asks one helper for a select,
 * exists, update, delete or insert statement, then runs the returned text elsewhere. Update and
 * insert take their SET clause or their column and value lists already built, for example from the
 * column names in the nested fields class. The bean holds twenty-five properties in the same order
 * as allFields. Text properties start as empty strings, and the Timestamp and Integer ones start
 * as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.text.MessageFormat;

/**
 * Table:销售订单 - t_sys_sold  
 */
public class t_sys_sold implements Serializable { 


	
    /**
     * The column list is a single comma-joined string in table order, so it can be dropped into a
     * select list or passed as the fileds argument of insertByIdentity for a full-row insert.
     */
    public static String allFields = "SOLD_ID,SOLD_CHANNEL,SOLD_CODE,SOLD_TYPE,CREATE_TIME,DELETE_TIME,PRO_PSSD,PRO_ALL_PRICE,EXPRESS_ALL_PRICE,INVOICE_NAME,INVOICE_TITLE,MEMO,XDSJ,ESTR,STATE,USER_ID,BUYER,MEMO2,BUY_TIMES,SOLD_STATE,EXPERT_TO,EXPERT_FLAG,WL_TIME,PRO_COUNT,THRQ";
    
    public static String primaryKey = "SOLD_ID";
    
    public static String tableName = "t_sys_sold";
    
    /**
     * Every template wraps {0} in '' pairs, which MessageFormat emits as one quote each, so the
     * key is compared as a quoted string literal.
     */
    private static String sqlExists = "select 1 from t_sys_sold where SOLD_ID=''{0}''";
    private static String sql = "select * from t_sys_sold where SOLD_ID=''{0}''";
    private static String updateSql = "update t_sys_sold set {1} where SOLD_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_sold where SOLD_ID=''{0}''";
    private static String instertSql = "insert into t_sys_sold ({0}) values({1});";
    /**
     * Worked example: queryByIdentity("A1") returns select * from t_sys_sold where SOLD_ID='A1'; a
     * null id becomes the text null via String.valueOf, giving SOLD_ID='null'.
     */
    public static String queryByIdentity(String SOLD_ID)
    {
        return MessageFormat.format(sql, String.valueOf(SOLD_ID));
    }
	
    /**
     * Selects the constant 1 rather than any columns, so the caller only needs to test whether a
     * row comes back.
     */
    public static String existsByIdentity(String SOLD_ID)
    {
        return MessageFormat.format(sqlExists, String.valueOf(SOLD_ID));
    }
    
    public static String deleteByIdentity(String SOLD_ID)
    {
        return MessageFormat.format(deleteSql, String.valueOf(SOLD_ID));
    }
    
    /**
     * The key fills {0} even though it is the second placeholder in the template, and updateParam
     * fills {1} verbatim; for example, (A1, STATE=2) gives update t_sys_sold set STATE=2 where
     * SOLD_ID='A1'.
     */
    public static String updateByIdentity(String SOLD_ID,String updateParam)
    {
        return MessageFormat.format(updateSql, String.valueOf(SOLD_ID),updateParam);
    }
    
    /**
     * Neither argument is quoted here, so string entries in values must already carry their own
     * quotes; the result also ends with a semicolon, unlike the other templates.
     */
    public static String insertByIdentity(String fileds,String values)
    {
        return MessageFormat.format(instertSql, fileds,values);
    }
    
    
	private String soldId="";
    /**
     * 订单号
     */
    public String getSoldId() {
		return soldId;
	}
	public void setSoldId(String  soldId) {
		this.soldId = soldId;
	}
    private String soldChannel="";
    /**
     * 销售渠道
     */
    public String getSoldChannel() {
		return soldChannel;
	}
	public void setSoldChannel(String  soldChannel) {
		this.soldChannel = soldChannel;
	}
    private String soldCode="";
    /**
     * 备货单号
     */
    public String getSoldCode() {
		return soldCode;
	}
	public void setSoldCode(String  soldCode) {
		this.soldCode = soldCode;
	}
    private String soldType="";
    /**
     * 订单类型
     */
    public String getSoldType() {
		return soldType;
	}
	public void setSoldType(String  soldType) {
		this.soldType = soldType;
	}
    private java.sql.Timestamp createTime;
    /**
     * 支付时间
     */
	public java.sql.Timestamp getCreateTime() {
            return createTime;
        }
    public void setCreateTime(java.sql.Timestamp createTime) {
            this.createTime = createTime;
        }
    private java.sql.Timestamp deleteTime;
    /**
     * 删除时间
     */
	public java.sql.Timestamp getDeleteTime() {
            return deleteTime;
        }
    public void setDeleteTime(java.sql.Timestamp deleteTime) {
            this.deleteTime = deleteTime;
        }
    private String proPssd="";
    /**
     * 支付密码
     */
    public String getProPssd() {
		return proPssd;
	}
	public void setProPssd(String  proPssd) {
		this.proPssd = proPssd;
	}
    /**
     * Amounts are held as text, so any arithmetic on this value or on the logistics fee needs
     * parsing first.
     */
    private String proAllPrice="";
    /**
     * 订单总金额
     */
    public String getProAllPrice() {
		return proAllPrice;
	}
	public void setProAllPrice(String  proAllPrice) {
		this.proAllPrice = proAllPrice;
	}
    private String expressAllPrice="";
    /**
     * 物流费用
     */
    public String getExpressAllPrice() {
		return expressAllPrice;
	}
	public void setExpressAllPrice(String  expressAllPrice) {
		this.expressAllPrice = expressAllPrice;
	}
    private String invoiceName="";
    /**
     * 发票抬头
     */
    public String getInvoiceName() {
		return invoiceName;
	}
	public void setInvoiceName(String  invoiceName) {
		this.invoiceName = invoiceName;
	}
    private String invoiceTitle="";
    /**
     * 发票类型
     */
    public String getInvoiceTitle() {
		return invoiceTitle;
	}
	public void setInvoiceTitle(String  invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}
    private String memo="";
    /**
     * 备注
     */
    public String getMemo() {
		return memo;
	}
	public void setMemo(String  memo) {
		this.memo = memo;
	}
    private String xdsj="";
    /**
     * 下单时间
     */
    public String getXdsj() {
		return xdsj;
	}
	public void setXdsj(String  xdsj) {
		this.xdsj = xdsj;
	}
    private String estr="";
    /**
     * 扩展字符串
     */
    public String getEstr() {
		return estr;
	}
	public void setEstr(String  estr) {
		this.estr = estr;
	}
    /**
     * Integer rather than int, so an unset state stays null instead of defaulting to 0.
     */
    private Integer state;
    /**
     * 状态 1 正常 2 删除 3 取消
     */
    public Integer getState() {
		return state;
	}
	public void setState(Integer  state) {
		this.state = state;
	}
    private String userId="";
    /**
     * 用户ID
     */
    public String getUserId() {
		return userId;
	}
	public void setUserId(String  userId) {
		this.userId = userId;
	}
    private String buyer="";
    /**
     * 下单人
     */
    public String getBuyer() {
		return buyer;
	}
	public void setBuyer(String  buyer) {
		this.buyer = buyer;
	}
    private String memo2="";
    /**
     * 店家备注
     */
    public String getMemo2() {
		return memo2;
	}
	public void setMemo2(String  memo2) {
		this.memo2 = memo2;
	}
    private String buyTimes="";
    /**
     * 订购次数
     */
    public String getBuyTimes() {
		return buyTimes;
	}
	public void setBuyTimes(String  buyTimes) {
		this.buyTimes = buyTimes;
	}
    /**
     * Unlike state, this order status is kept as a String, so comparisons against its codes must
     * use string values such as "4".
     */
    private String soldState="";
    /**
     * 订单状态
     * 1正常，2锁定(退款中)，3撤销,4已发货 5收货
     */
    public String getSoldState() {
		return soldState;
	}
	public void setSoldState(String  soldState) {
		this.soldState = soldState;
	}
    private String expertTo="";
     /**
     * 目的地编号
     */
    public String getExpertTo() {
		return expertTo;
	}
	public void setExpertTo(String  expertTo) {
		this.expertTo = expertTo;
	}
    private Integer expertFlag;
     /**
     * 用户是否取消出单
     */
    public Integer getExpertFlag() {
		return expertFlag;
	}
	public void setExpertFlag(Integer  expertFlag) {
		this.expertFlag = expertFlag;
	}
    private String wlTime="";
    /**
     * 物流时间
     */
    public String getWlTime() {
		return wlTime;
	}
	public void setWlTime(String  wlTime) {
		this.wlTime = wlTime;
	}
    /**
     * Null until set, so unboxing it to int needs a null check first.
     */
    private Integer proCount;
    /**
     * 商品数量
     */
    public Integer getProCount() {
		return proCount;
	}
	public void setProCount(Integer  proCount) {
		this.proCount = proCount;
	}
    private String thrq="";
    /**
     * 退货日期
     */
    public String getThrq() {
		return thrq;
	}
	public void setThrq(String  thrq) {
		this.thrq = thrq;
	}
        
    /**
     * 字段列表
     */
	public static class fields
	{
	    
	    /**
	     * Each constant holds the exact column name from allFields, for building update clauses or
	     * field lists without retyping column text.
	     */
	    public static String soldId = "SOLD_ID"; 
         
	    public static String soldChannel = "SOLD_CHANNEL"; 
         
	    public static String soldCode = "SOLD_CODE"; 
         
	    public static String soldType = "SOLD_TYPE"; 
         
	    public static String createTime = "CREATE_TIME"; 
    
	    public static String deleteTime = "DELETE_TIME"; 
         
	    public static String proPssd = "PRO_PSSD"; 
         
	    public static String proAllPrice = "PRO_ALL_PRICE"; 
         
	    public static String expressAllPrice = "EXPRESS_ALL_PRICE"; 
         
	    public static String invoiceName = "INVOICE_NAME"; 
         
	    public static String invoiceTitle = "INVOICE_TITLE"; 
         
	    public static String memo = "MEMO"; 
         
	    public static String xdsj = "XDSJ"; 
         
	    public static String estr = "ESTR"; 
         
	    public static String state = "STATE"; 
         
	    public static String userId = "USER_ID"; 
         
	    public static String buyer = "BUYER"; 
         
	    public static String memo2 = "MEMO2"; 
         
	    public static String buyTimes = "BUY_TIMES"; 
         
	    public static String soldState = "SOLD_STATE"; 
         
	    public static String expertTo = "EXPERT_TO"; 
         
	    public static String expertFlag = "EXPERT_FLAG"; 
         
	    public static String wlTime = "WL_TIME"; 
         
	    public static String proCount = "PRO_COUNT"; 
         
	    public static String thrq = "THRQ"; 

	}
}
