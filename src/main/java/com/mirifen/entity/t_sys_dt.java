/*
 * Maps a row of t_sys_dt, a wide record of 34 columns, to a serializable bean and builds SQL text
 * keyed by the string DT_ID. The key-based builders escape the id with escapeLiteral and wrap it
 * in quotes, while insert and update take caller-built fragments verbatim. The nested fields class
 * pairs property-style names with column names, and allFields lists every column in one
 * comma-separated string. Most text properties start empty. jtf, bfyy, activeQrcodeId and
 * qrcodeName start as null, and bfCount starts at zero.
 */
package com.mirifen.entity;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;

public class t_sys_dt implements Serializable {

    /**
     * Values built against this list must follow its order. It places ACTIVE_QRCODE_ID right after
     * QRCODE_STR, not where the bean declares that property.
     */
    public static String allFields = "DT_ID,CITY,QTR_ID,CREATE_USER_ID,QTRQ,QY_MC,QY_TYPE,QY_DZ,QY_LXR,QY_LXR_DH,YHQ,DT_TIME,MUDI,JHR,JHRDH,YC_COUNT,MEMO,SJ_COUNT,TH_COUNT,TH_MEMO,SM_COUNT,GG_COUNT,SOLD_COUNT,SOLD_PRICE,JZR,JZR_PRICE,CREATE_TIME,DELETE_TIME,QRCODE_STR,ACTIVE_QRCODE_ID,JTF,BF_COUNT,BFYY,QRCODE_NAME";
    public static String primaryKey = "DT_ID";
    public static String tableName = "t_sys_dt";

    /**
     * Doubled quotes print as single quotes, so id d1 gives "select 1 from t_sys_dt where
     * DT_ID='d1'".
     */
    private static String sqlExists = "select 1 from t_sys_dt where DT_ID=''{0}''";
    private static String sql = "select * from t_sys_dt where DT_ID=''{0}''";
    private static String updateSql = "update t_sys_dt set {1} where DT_ID=''{0}''";
    private static String deleteSql = "delete from t_sys_dt where DT_ID=''{0}''";
    private static String instertSql = "insert into t_sys_dt ({0}) values({1});";

    /**
     * Backslashes are doubled first, then single quotes, so 12'3 becomes 12''3 and stays inside
     * the quoted literal.
     */
    private static String escapeLiteral(String value) {
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * A null id becomes the text "null" and is matched as the literal 'null'.
     */
    public static String queryByIdentity(String DT_ID) {
        return MessageFormat.format(sql,escapeLiteral(String.valueOf(DT_ID)));
    }
    public static String existsByIdentity(String DT_ID) {
        return MessageFormat.format(sqlExists,escapeLiteral(String.valueOf(DT_ID)));
    }
    public static String deleteByIdentity(String DT_ID) {
        return MessageFormat.format(deleteSql,escapeLiteral(String.valueOf(DT_ID)));
    }
    /**
     * For example, ("d1", "MEMO='ok'") yields "update t_sys_dt set MEMO='ok' where DT_ID='d1'".
     * Only the key is escaped, and the SET text goes in as given.
     */
    public static String updateByIdentity(String DT_ID, String updateParam) {
        return MessageFormat.format(updateSql,escapeLiteral(String.valueOf(DT_ID)),updateParam);
    }
    /**
     * Both lists are placed verbatim, and the statement ends with a semicolon.
     */
    public static String insertByIdentity(String fileds, String values) {
        return MessageFormat.format(instertSql, fileds, values);
    }

    public static class fields{
        public static String dtId = "DT_ID";
        public static String city = "CITY";
        public static String qtrId = "QTR_ID";
        public static String createUserId = "CREATE_USER_ID";
        public static String qtrq = "QTRQ";
        public static String qyMc = "QY_MC";
        public static String qyType = "QY_TYPE";
        public static String qyDz = "QY_DZ";
        public static String qyLxr = "QY_LXR";
        public static String qyLxrDh = "QY_LXR_DH";
        public static String yhq = "YHQ";
        public static String dtTime = "DT_TIME";
        public static String mudi = "MUDI";
        public static String jhr = "JHR";
        public static String jhrdh = "JHRDH";
        public static String ycCount = "YC_COUNT";
        public static String memo = "MEMO";
        public static String sjCount = "SJ_COUNT";
        public static String thCount = "TH_COUNT";
        public static String thMemo = "TH_MEMO";
        public static String smCount = "SM_COUNT";
        public static String ggCount = "GG_COUNT";
        public static String soldCount = "SOLD_COUNT";
        public static String soldPrice = "SOLD_PRICE";
        public static String jzr = "JZR";
        public static String jzrPrice = "JZR_PRICE";
        public static String createTime = "CREATE_TIME";
        public static String deleteTime = "DELETE_TIME";

        /**
         * The constant qrcodeUrl names column QRCODE_STR, matching the qrcodeUrl property rather
         * than a column of the same name.
         */
        public static String qrcodeUrl = "QRCODE_STR";
        public static String jtf = "JTF";
        /**
         * This constant is spelled dfCount but holds BF_COUNT, the column behind the bfCount
         * property.
         */
        public static String dfCount = "BF_COUNT";
        public static String bfyy = "BFYY";
        public static String qrcodeName = "QRCODE_NAME";

        /**
         * Private, so unlike the other constants only code inside t_sys_dt can read it. Other code
         * can take the name from allFields.
         */
        private static String activeQrcodeId = "ACTIVE_QRCODE_ID";
    }

    private String dtId  = "";
    public String getDtId() {
        return dtId;
    }
    public void setDtId(String dtId) {
        this.dtId = dtId;
    }

    private String city  = "";
    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }

    private String qtrId  = "";
    public String getQtrId() {
        return qtrId;
    }
    public void setQtrId(String qtrId) {
        this.qtrId = qtrId;
    }

    private String createUserId  = "";
    public String getCreateUserId() {
        return createUserId;
    }
    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    private String qtrq  = "";
    public String getQtrq() {
        return qtrq;
    }
    public void setQtrq(String qtrq) {
        this.qtrq = qtrq;
    }

    private String qyMc  = "";
    public String getQyMc() {
        return qyMc;
    }
    public void setQyMc(String qyMc) {
        this.qyMc = qyMc;
    }

    private String qyType  = "";
    public String getQyType() {
        return qyType;
    }
    public void setQyType(String qyType) {
        this.qyType = qyType;
    }

    private String qyDz  = "";
    public String getQyDz() {
        return qyDz;
    }
    public void setQyDz(String qyDz) {
        this.qyDz = qyDz;
    }

    private String qyLxr  = "";
    public String getQyLxr() {
        return qyLxr;
    }
    public void setQyLxr(String qyLxr) {
        this.qyLxr = qyLxr;
    }

    private String qyLxrDh  = "";
    public String getQyLxrDh() {
        return qyLxrDh;
    }
    public void setQyLxrDh(String qyLxrDh) {
        this.qyLxrDh = qyLxrDh;
    }

    private Integer yhq;
    public Integer getYhq() {
        return yhq;
    }
    public void setYhq(Integer yhq) {
        this.yhq = yhq;
    }

    /**
     * DT_TIME is held as a string, not as a Timestamp like the create and delete times, so its
     * format is whatever the caller stores.
     */
    private String dtTime  = "";
    public String getDtTime() {
        return dtTime;
    }
    public void setDtTime(String dtTime) {
        this.dtTime = dtTime;
    }

    private String mudi  = "";
    public String getMudi() {
        return mudi;
    }
    public void setMudi(String mudi) {
        this.mudi = mudi;
    }

    private String jhr  = "";
    public String getJhr() {
        return jhr;
    }
    public void setJhr(String jhr) {
        this.jhr = jhr;
    }

    private String jhrdh  = "";
    public String getJhrdh() {
        return jhrdh;
    }
    public void setJhrdh(String jhrdh) {
        this.jhrdh = jhrdh;
    }

    private Integer ycCount;
    public Integer getYcCount() {
        return ycCount;
    }
    public void setYcCount(Integer ycCount) {
        this.ycCount = ycCount;
    }

    private String memo  = "";
    public String getMemo() {
        return memo;
    }
    public void setMemo(String memo) {
        this.memo = memo;
    }

    private Integer sjCount;
    public Integer getSjCount() {
        return sjCount;
    }
    public void setSjCount(Integer sjCount) {
        this.sjCount = sjCount;
    }

    private Integer thCount;
    public Integer getThCount() {
        return thCount;
    }
    public void setThCount(Integer thCount) {
        this.thCount = thCount;
    }

    private String thMemo  = "";
    public String getThMemo() {
        return thMemo;
    }
    public void setThMemo(String thMemo) {
        this.thMemo = thMemo;
    }

    private Integer smCount;
    public Integer getSmCount() {
        return smCount;
    }
    public void setSmCount(Integer smCount) {
        this.smCount = smCount;
    }

    private Integer ggCount;
    public Integer getGgCount() {
        return ggCount;
    }
    public void setGgCount(Integer ggCount) {
        this.ggCount = ggCount;
    }

    private Integer soldCount;
    public Integer getSoldCount() {
        return soldCount;
    }
    public void setSoldCount(Integer soldCount) {
        this.soldCount = soldCount;
    }

    /**
     * SOLD_PRICE, and JZR_PRICE below, are kept as strings that start empty, so no numeric
     * conversion happens in this bean.
     */
    private String soldPrice  = "";
    public String getSoldPrice() {
        return soldPrice;
    }
    public void setSoldPrice(String soldPrice) {
        this.soldPrice = soldPrice;
    }

    private String jzr  = "";
    public String getJzr() {
        return jzr;
    }
    public void setJzr(String jzr) {
        this.jzr = jzr;
    }

    private String jzrPrice  = "";
    public String getJzrPrice() {
        return jzrPrice;
    }
    public void setJzrPrice(String jzrPrice) {
        this.jzrPrice = jzrPrice;
    }

    private Timestamp createTime;
    public Timestamp getCreateTime() {
        return createTime;
    }
    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    private Timestamp deleteTime;
    public Timestamp getDeleteTime() {
        return deleteTime;
    }
    public void setDeleteTime(Timestamp deleteTime) {
        this.deleteTime = deleteTime;
    }

    /**
     * Holds the value of the QRCODE_STR column.
     */
    private String qrcodeUrl = "";

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    /**
     * Starts as null, unlike the empty-string defaults of the earlier text properties.
     */
    private String jtf;
    public String getJtf() {
        return jtf;
    }

    public void setJtf(String jtf) {
        this.jtf = jtf;
    }

    /**
     * A primitive int, so it reads 0 when never set and cannot hold a missing value, unlike the
     * Integer counters above.
     */
    private int bfCount;
    public int getBfCount() {
        return bfCount;
    }

    public void setBfCount(int bfCount) {
        this.bfCount = bfCount;
    }

    private String bfyy;
    public String getBfyy() {
        return bfyy;
    }

    public void setBfyy(String bfyy) {
        this.bfyy = bfyy;
    }


    private String activeQrcodeId;
    public String getActiveQrcodeId() {
        return activeQrcodeId;
    }
    public void setActiveQrcodeId(String activeQrcodeId) {
        this.activeQrcodeId = activeQrcodeId;
    }


    private String qrcodeName;
    public String getQrcodeName() {
        return qrcodeName;
    }
    public void setQrcodeName(String qrcodeName) {
        this.qrcodeName = qrcodeName;
    }
}
