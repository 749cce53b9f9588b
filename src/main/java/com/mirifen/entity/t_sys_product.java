/*
 * Maps one row of the t_sys_product table to a serializable bean, and builds the SQL text that
 * reads, tests, changes, removes or adds such a row by its PRO_ID key. The static methods fill
 * fixed MessageFormat templates and return a string; nothing here runs the statement, so the
 * caller hands the text to whatever executes SQL. Column names live in allFields and in the nested
 * fields class, and each column has one private property with a getter and setter. Text properties
 * start as an empty string, while Integer and Timestamp properties start as null.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_product implements Serializable   {

    /**
     * Comma-separated column list with no spaces, in the same order as the fields class, so it can
     * be passed straight as the column part of insertByIdentity; the values string must then give
     * 32 values in this order.
     */
    public static  String allFields="PRO_ID,PRO_CODE,PRO_TYPE,PRO_TYPE_ID,SOLD_TYPE,PRO_SPEC,PRO_DW,PRO_PRICE,PRO_PRICE_1,PRO_PRICE_2,PRO_NAME,PRO_NAME_SX,PRO_OTHER_NAME,CREATE_TIME,DELETE_TIME,PRO_STATE,PERIOD,MEMO,MEMO_DETAIL,SORT,BAR_CODE,LAST_UPDATE_TIME,LIMIT_BUY_COUNT,LIMIT_BUY_COUNT_DAILY,MEMO_PEILIAO,MEMO_CHUCANG,SHOW_STATE,DETAIL_TEMPLATE_FILE,LIST_TEMPLATE_FILE,PRO_SIZE,DOWN_DATE,TRANSPORT_TYPE";
    /**
     * Column that every generated statement filters on; the templates below spell PRO_ID out
     * themselves, so changing this value does not change their text.
     */
    public static  String primaryKey="PRO_ID";
    public static  String tableName="t_sys_product";
    /**
     * In a MessageFormat pattern, two single quotes stand for one literal quote, so ''{0}''
     * renders as the argument wrapped in single quotes, e.g. PRO_ID='P001'.
     */
    private static String sqlExists ="select 1 from t_sys_product where PRO_ID=''{0}''";
    private static String sql ="select * from t_sys_product where PRO_ID=''{0}''";
    /**
     * {0} is the key and {1} the SET list; the SET list comes first in the text even though it is
     * the second argument.
     */
    private static String updateSql ="update t_sys_product set {1} where PRO_ID=''{0}''";
    private static String deleteSql ="delete from t_sys_product where PRO_ID=''{0}''";
    /**
     * Neither placeholder is quoted, so the column list and value list go in exactly as the caller
     * writes them, including any quotes around text values; this template alone ends with a
     * semicolon.
     */
    private static String instertSql ="insert into t_sys_product ({0}) values({1});";


    /**
     * Escapes the key before formatting: each backslash is doubled, then each single quote is
     * doubled, so an id of a'b yields select * from t_sys_product where PRO_ID='a''b'.
     * String.valueOf turns a null id into the text null, which is then matched as that literal
     * word.
     */
    public static String queryByIdentity(String PRO_ID) {return MessageFormat.format(sql, String.valueOf(PRO_ID).replace("\\", "\\\\").replace("'", "''"));}
    /**
     * Uses the same escaping as queryByIdentity; the statement selects the constant 1, so it
     * returns a row when the key exists and no row otherwise.
     */
    public static String existsByIdentity(String PRO_ID) {return MessageFormat.format(sqlExists, String.valueOf(PRO_ID).replace("\\", "\\\\").replace("'", "''"));}
    /**
     * Uses the same escaping; the statement removes the row itself rather than setting
     * DELETE_TIME.
     */
    public static String deleteByIdentity(String PRO_ID) {return MessageFormat.format(deleteSql, String.valueOf(PRO_ID).replace("\\", "\\\\").replace("'", "''"));}
    /**
     * Only the key is escaped; updateParam goes in as given, because MessageFormat copies argument
     * text without reading quotes or braces in it. Example: updateByIdentity("P1", "SORT=2") gives
     * update t_sys_product set SORT=2 where PRO_ID='P1'.
     */
    public static String updateByIdentity(String PRO_ID,String updateParam) {return MessageFormat.format(updateSql, String.valueOf(PRO_ID).replace("\\", "\\\\").replace("'", "''"),updateParam);}
    /**
     * Neither argument is escaped. Example: insertByIdentity("PRO_ID,PRO_NAME", "'P1','Tea'")
     * gives insert into t_sys_product (PRO_ID,PRO_NAME) values('P1','Tea');
     */
    public static String insertByIdentity(String fileds,String values) {return MessageFormat.format(instertSql, fileds,values);}

    /**
     * Holds one column-name constant per column, each named in the camelCase form of its column
     * (e.g. PRO_PRICE_1 becomes proPrice1); callers can use them to build the SET and column lists
     * passed to the statement builders.
     */
    public static class fields{
        public static String proId="PRO_ID";
        public static String proCode="PRO_CODE";
        public static String proType="PRO_TYPE";
        public static String proTypeId="PRO_TYPE_ID";
        public static String soldType="SOLD_TYPE";
        public static String proSpec="PRO_SPEC";
        public static String proDw="PRO_DW";
        public static String proPrice="PRO_PRICE";
        public static String proPrice1="PRO_PRICE_1";
        public static String proPrice2="PRO_PRICE_2";
        public static String proName="PRO_NAME";
        public static String proNameSx="PRO_NAME_SX";
        public static String proOtherName="PRO_OTHER_NAME";
        public static String createTime="CREATE_TIME";
        public static String deleteTime="DELETE_TIME";
        public static String proState="PRO_STATE";
        public static String period="PERIOD";
        public static String memo="MEMO";
        public static String memoDetail="MEMO_DETAIL";
        public static String sort="SORT";
        public static String barCode="BAR_CODE";
        public static String lastUpdateTime="LAST_UPDATE_TIME";
        public static String limitBuyCount="LIMIT_BUY_COUNT";
        public static String limitBuyCountDaily="LIMIT_BUY_COUNT_DAILY";
        public static String memoPeiliao="MEMO_PEILIAO";
        public static String memoChucang="MEMO_CHUCANG";
        public static String showState="SHOW_STATE";
        public static String detailTemplateFile="DETAIL_TEMPLATE_FILE";
        public static String listTemplateFile="LIST_TEMPLATE_FILE";
        public static String proSize="PRO_SIZE";
        public static String downDate="DOWN_DATE";
        public static String transportType="TRANSPORT_TYPE";
    }

    /**
     * Defaults to an empty string, so a new bean returns "" rather than null here; the setter
     * still accepts null.
     */
    private String proId = "";
    public String getProId() {
        return this.proId ;
    }
    public void setProId(String proId) {
        this.proId =proId;
    }
    private String proCode = "";
    public String getProCode() {
        return this.proCode ;
    }
    public void setProCode(String proCode) {
        this.proCode =proCode;
    }
    private String proType = "";
    /**
     * Integer rather than int, so an unset value stays null and can be told apart from 0.
     */
    private Integer proTypeId;
    public String getProType() {
        return this.proType ;
    }
    public void setProType(String proType) {
        this.proType =proType;
    }
    public Integer getProTypeId() {
        return this.proTypeId ;
    }
    public void setProTypeId(Integer proTypeId) {
        this.proTypeId =proTypeId;
    }
    private String soldType = "";
    public String getSoldType() {
        return this.soldType ;
    }
    public void setSoldType(String soldType) {
        this.soldType =soldType;
    }
    private String proSpec = "";
    public String getProSpec() {
        return this.proSpec ;
    }
    public void setProSpec(String proSpec) {
        this.proSpec =proSpec;
    }
    private String proDw = "";
    public String getProDw() {
        return this.proDw ;
    }
    public void setProDw(String proDw) {
        this.proDw =proDw;
    }
    /**
     * Prices are held as text, so no numeric parsing or rounding happens in this class; proPrice1
     * and proPrice2 follow the same rule.
     */
    private String proPrice = "";
    public String getProPrice() {
        return this.proPrice ;
    }
    public void setProPrice(String proPrice) {
        this.proPrice =proPrice;
    }
    private String proPrice1 = "";
    public String getProPrice1() {
        return this.proPrice1 ;
    }
    public void setProPrice1(String proPrice1) {
        this.proPrice1 =proPrice1;
    }
    private String proPrice2 = "";
    public String getProPrice2() {
        return this.proPrice2 ;
    }
    public void setProPrice2(String proPrice2) {
        this.proPrice2 =proPrice2;
    }
    private String proName = "";
    public String getProName() {
        return this.proName ;
    }
    public void setProName(String proName) {
        this.proName =proName;
    }
    private String proNameSx = "";
    public String getProNameSx() {
        return this.proNameSx ;
    }
    public void setProNameSx(String proNameSx) {
        this.proNameSx =proNameSx;
    }
    private String proOtherName = "";
    public String getProOtherName() {
        return this.proOtherName ;
    }
    public void setProOtherName(String proOtherName) {
        this.proOtherName =proOtherName;
    }
    /**
     * The getter hands back the same Timestamp object and the setter keeps the one passed in, so
     * changing that object elsewhere changes this bean's value too; deleteTime and lastUpdateTime
     * work the same way.
     */
    private Timestamp createTime;
    public Timestamp getCreateTime() {
        return this.createTime ;
    }
    public void setCreateTime(Timestamp createTime) {
        this.createTime =createTime;
    }
    private Timestamp deleteTime;
    public Timestamp getDeleteTime() {
        return this.deleteTime ;
    }
    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime =deleteTime;
    }
    private Integer proState;
    public Integer getProState() {
        return this.proState ;
    }
    public void setProState(Integer proState) {
        this.proState =proState;
    }
    private Integer period;
    public Integer getPeriod() {
        return this.period ;
    }
    public void setPeriod(Integer period) {
        this.period =period;
    }
    private String memo = "";
    public String getMemo() {
        return this.memo ;
    }
    public void setMemo(String memo) {
        this.memo =memo;
    }
    private String memoDetail = "";
    private Integer sort;
    public String getMemoDetail() {
        return this.memoDetail ;
    }
    public void setMemoDetail(String memoDetail) {
        this.memoDetail =memoDetail;
    }
    public Integer getSort() {
        return this.sort ;
    }
    public void setSort(Integer sort) {
        this.sort =sort;
    }
    private String barCode = "";
    /**
     * Nothing in this class sets lastUpdateTime when another setter runs; the value changes only
     * through setLastUpdateTime.
     */
    private Timestamp lastUpdateTime;
    private Integer limitBuyCount;
    private Integer limitBuyCountDaily;
    public String getBarCode() {
        return this.barCode ;
    }
    public void setBarCode(String barCode) {
        this.barCode =barCode;
    }
    public Timestamp getLastUpdateTime() {
        return this.lastUpdateTime ;
    }
    public void setLastUpdateTime(Timestamp lastUpdateTime) {
        this.lastUpdateTime =lastUpdateTime;
    }
    public Integer getLimitBuyCount() {
        return this.limitBuyCount ;
    }
    public void setLimitBuyCount(Integer limitBuyCount) {
        this.limitBuyCount =limitBuyCount;
    }
    public Integer getLimitBuyCountDaily() {
        return this.limitBuyCountDaily ;
    }
    public void setLimitBuyCountDaily(Integer limitBuyCountDaily) {
        this.limitBuyCountDaily =limitBuyCountDaily;
    }
    private String memoPeiliao = "";
    public String getMemoPeiliao() {
        return this.memoPeiliao ;
    }
    public void setMemoPeiliao(String memoPeiliao) {
        this.memoPeiliao =memoPeiliao;
    }
    private String memoChucang = "";
    private Integer showState;
    public String getMemoChucang() {
        return this.memoChucang ;
    }
    public void setMemoChucang(String memoChucang) {
        this.memoChucang =memoChucang;
    }
    public Integer getShowState() {
        return this.showState ;
    }
    public void setShowState(Integer showState) {
        this.showState =showState;
    }
    private String detailTemplateFile = "";
    public String getDetailTemplateFile() {
        return this.detailTemplateFile ;
    }
    public void setDetailTemplateFile(String detailTemplateFile) {
        this.detailTemplateFile =detailTemplateFile;
    }
    private String listTemplateFile = "";
    private Integer proSize;
    public String getListTemplateFile() {
        return this.listTemplateFile ;
    }
    public void setListTemplateFile(String listTemplateFile) {
        this.listTemplateFile =listTemplateFile;
    }
    public Integer getProSize() {
        return this.proSize ;
    }
    public void setProSize(Integer proSize) {
        this.proSize =proSize;
    }
    /**
     * DOWN_DATE is kept as text, unlike the Timestamp columns, so its format is whatever the
     * caller stores.
     */
    private String downDate = "";
    private Integer transportType;
    public String getDownDate() {
        return this.downDate ;
    }
    public void setDownDate(String downDate) {
        this.downDate =downDate;
    }
    public Integer getTransportType() {
        return this.transportType ;
    }
    public void setTransportType(Integer transportType) {
        this.transportType =transportType;
    }
}
