/*
 * Reads and updates the KW, KC, history, inbound and outbound tables by building SQL text. It runs
 * that SQL through a new SQLExecutor per call (the read database for most lookups, the main
 * database for writes) or through the SqlEx and Q helpers. KW rows form a two-level tree through
 * FID and are linked to channels, DELIVER_ID values and area rows. insertKcHistory writes a
 * history row and then flashKc adjusts the KC row, while saveInbound, saveOutbound and
 * saveInboundOther queue header, product, history and KC statements in one SqlEx transaction.
 * wlKcCountDaily rolls yesterday's movements into the daily table, which the period reports use as
 * opening balances; init must run first.
 */
package com.mirifen.repertory.storage;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only connection settings and table names as state; flashKc and existsKwArea are
 * synchronized on the instance, so those two run one call at a time per StorageImpl object.
 */
public class StorageImpl implements StorageLogic, Initializable, Table {

    private static final Logger L = Logger.getLogger(StorageImpl.class);

    /**
     * Source of every write executor built by getSqlExecutor; assigned in init and replaced by
     * whatever ConnectionFactory.close returns in destroy.
     */
    private ConnectionFactory connectionFactory;

    /**
     * Database name for writes, read from the service.user.db setting with null passed as the
     * fallback.
     */
    private String db;

    /**
     * Table name used by the KW queries here; query_kw_by_id, getKwByType and existUserKwInfo name
     * t_sys_kw and t_sys_kw_user directly, so changing this field does not move them.
     */
    private String kwTable = "t_sys_kw";

    /**
     * Holds CHANNEL_ID and KW_ID pairs; saveChannelKwSingle toggles them and existsChannelKw tests
     * them.
     */
    private String channelKwTable = "t_mall_channel_kw";//渠道kw关系表

    /**
     * One row per WL_ID and KW_ID pair carrying K_COUNT; the transactional save methods and
     * updateKc's lookup address t_sys_wl_kc by literal name instead of this field.
     */
    private String kcTable = "t_sys_wl_kc";

    /**
     * Movement log: each row carries K_FLAG, K_COUNT and the date split into C_YEAR, C_MONTH and
     * C_DAY, which the report queries rejoin with CONCAT for text comparison.
     */
    private String kcHistoryTable = "t_sys_wl_kc_history";

    /**
     * Source of the WL list for the reports and for wlKcCountDaily, always filtered on DELETE_TIME
     * IS NULL.
     */
    private String wlTable = "t_sys_wl";

    /**
     * Read by getAllChannelByKwSel, which lists only STATUS=1 rows.
     */
    private String channelTable = "t_mall_channel";//渠道表

    /**
     * Links DELIVER_ID to KW_ID per TRANSPORT_TYPE; saveWlKwSingle keeps a level-1 link present
     * while any of its level-2 children is linked.
     */
    private String kwDeliverTable = "t_sys_kw_deliver";

    /**
     * Used only as the subquery that limits getAllKcHistoryPageList to orders with DELETE_TIME IS
     * NULL.
     */
    private String orderTable = "t_sys_order";

    /**
     * Listed by getAllWlByKwSel, STATUS=1 rows only.
     */
    private String deliverTable = "t_mall_deliver";

    /**
     * Source rows for getAllKcHistoryPageList; saveInbound writes RK_COUNT into
     * t_sys_order_product by literal name.
     */
    private String orderWlTable = "t_sys_order_product";

    /**
     * Area rows keyed by AREA_ID, KW_ID, DELIVER_ID and TRANSPORT_TYPE; their ID is the
     * DELIVER_AREA_ID of t_sys_kw_deliver_area_time rows.
     */
    private String kwAreaTable = "t_sys_kw_area";

    /**
     * Written by saveKcHistoryDaily with one K_COUNT per WL_ID, KW_ID and YEAR_MONTH_DAY, and read
     * back as opening balances by the view and month reports.
     */
    private String kcHistoryDailyTable = "t_sys_wl_kc_daily"; //每日库存记录表

    /**
     * Both factories are requested under the name "dbcp"; the two executors differ by database
     * name, taken from service.user.db and read.service.user.db. Every query method builds its
     * executor from these fields, so calls made before init have no factory to use.
     */
    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.db = conf.getString("service.user.db", null);
        this.read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.read_db = conf.getString("read.service.user.db", null);
    }

    /**
     * Closes both factories and clears the database names and several table names; the instance
     * cannot run queries afterwards.
     */
    @Override
    public void destroy() {
        this.kwTable = null;
        this.kcTable = null;
        this.wlTable = null;
        this.kcHistoryTable = null;
        this.connectionFactory = ConnectionFactory.close(this.connectionFactory);
        this.db = null;
        this.read_connectionFactory = ConnectionFactory.close(this.read_connectionFactory);
        this.read_db = null;
    }

    /**
     * Builds a new executor against the write database on each call; saveWlKwSingle and
     * wlKcCountDaily also read through it, so they see rows they have just written.
     */
    private SQLExecutor getSqlExecutor() {
        return new SQLExecutor(this.connectionFactory, this.db);
    }

    private ConnectionFactory read_connectionFactory;

    private String read_db;

    /**
     * Counterpart of getSqlExecutor bound to the read database; most lookups and reports go
     * through it and see whatever that database holds.
     */
    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(this.read_connectionFactory, this.read_db);
    }

    /**
     * Doubles each backslash and each single quote so the text can sit inside a quoted SQL
     * literal, e.g. O'Ma\x becomes O''Ma\\x. A null argument comes back as null, which string
     * concatenation then writes as the text null.
     */
    private static String esc(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Lists non-deleted KW rows sorted by KW_NAME; KF_FLAG values 9 and 999 drop the KF_FLAG
     * filter, any other value must match. When WL_ID is non-empty, each row gains WL_NOW_COUNT
     * from the KC row for that WL_ID and KW_ID, or 0 when none exists, at one extra query per row.
     */
    @Override
    public RecordSet getAllKw(String WL_ID, int KF_FLAG, String user_id) {

        SQLExecutor se = read_getSqlExecutor();

        // Passing "999" as factId leaves out the FACTID condition, so links from every factory
        // count.
        String[] kwids = existUserKwInfo(user_id, "999");
        String sql = "SELECT * FROM " + kwTable + " WHERE DELETE_TIME IS NULL ";
        if (KF_FLAG != 9 && KF_FLAG != 999) {
            sql += " AND KF_FLAG='" + KF_FLAG + "'";
        }
        // A user with no linked KW ids gets no KW_ID restriction, so every row passing the other
        // filters comes back.
        if(kwids != null && kwids.length>0){
            sql += " and KW_ID in(" + SqlUtils.joinStrUnique(",", kwids) + ")";
        }
        sql += " ORDER BY KW_NAME  ";

        RecordSet recs = se.executeRecordSet(sql, null);

        // An empty WL_ID skips the per-row count lookup and leaves WL_NOW_COUNT unset.
        if (recs.size() > 0 && WL_ID.length() > 0) {
            for (Record record : recs) {
                Record rec0 = this.getSingleWlKc(WL_ID, record.getString("KW_ID"));
                if (rec0.isEmpty()) {
                    record.put("WL_NOW_COUNT", 0);
                } else {
                    record.put("WL_NOW_COUNT", rec0.getInt("K_COUNT"));
                }
            }
        }
        return recs;
    }

    /**
     * Returns level-1 rows with their level-2 rows under SON. The user filter uses FIND_IN_SET on
     * the comma-separated USER_ID column: with USER_ID "u7" and a column value "u1,u7",
     * FIND_IN_SET returns 2 and the row matches. An empty USER_ID skips that filter at both
     * levels.
     */
    @Override
    public RecordSet getAllKwBaseByLevelAuth(String USER_ID, int KF_FLAG) {

        SQLExecutor se = read_getSqlExecutor();


        String sql = "SELECT * FROM " + kwTable + " WHERE LEVEL=1 AND DELETE_TIME IS NULL ";
        if (KF_FLAG != 9 && KF_FLAG != 999) {
            sql += " AND KF_FLAG='" + KF_FLAG + "'";
        }
        if (USER_ID.length() > 0) {
            sql += " AND FIND_IN_SET('" + esc(USER_ID) + "', USER_ID)>0 ";
        }
        sql += " ORDER BY KW_NAME  ";

        RecordSet recs = se.executeRecordSet(sql, null);

        if (recs.size() > 0) {
            for (Record record : recs) {
                // Children are level-2 rows whose FID equals the parent row's own FID value; they
                // get the same flag and user filters as the parent query.
                String sql1 = "SELECT * FROM " + kwTable + " WHERE LEVEL=2 AND DELETE_TIME IS NULL AND FID='" + record.getString("FID") + "' ";
                if (KF_FLAG != 9 && KF_FLAG != 999) {
                    sql1 += " AND KF_FLAG='" + KF_FLAG + "'";
                }
                if (USER_ID.length() > 0) {
                    sql1 += " AND FIND_IN_SET('" + esc(USER_ID) + "', USER_ID)>0 ";
                }
                sql1 += " ORDER BY KW_NAME  ";
                RecordSet recs1 = se.executeRecordSet(sql1, null);
                record.put("SON", recs1);
            }
        }
        return recs;
    }

    /**
     * Builds the same two-level tree sorted by SORT, with factId 999 meaning no FACTID filter. The
     * user restriction comes from t_sys_kw_user links and applies only to level-1 rows; level-2
     * rows under SON are filtered by FID and KF_FLAG alone. With USER true, rows of both levels
     * get USER_DISPLAY_NAME, the DISPLAY_NAME values of their USER_ID list joined by commas, or an
     * empty string.
     */
    @Override
    public RecordSet getAllKwBaseByLevel(String USER_ID, int KF_FLAG,boolean USER,int factId) {
        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM " + kwTable + " WHERE LEVEL=1 AND DELETE_TIME IS NULL ";
        if(factId != 999){
            sql += " and FACTID="+factId;
        }
        if (KF_FLAG != 9 && KF_FLAG != 999) {
            sql += " AND KF_FLAG='" + KF_FLAG + "'";
        }
        if (USER_ID.length() > 0) {
            //按用户授权的仓库过滤
            String[] kwids = existUserKwInfo(USER_ID, "999");
            // If the user has no links the KW_ID clause is left out and every level-1 row passes.
            if (kwids.length > 0)
                sql += " AND KW_ID in(" + SqlUtils.joinStrUnique(",", kwids) + ") ";
        }
        sql += " ORDER BY SORT  ";

        RecordSet recs = se.executeRecordSet(sql, null);

        if (recs.size() > 0) {
            for (Record record : recs) {
                //填充仓库用户显示名
                if (USER) {
                    if (record.getString("USER_ID").length() > 0) {
                        // One user lookup per row; a USER_ID list "u1,u2" resolving to two users
                        // yields their two display names separated by a comma.
                        RecordSet u = GlobalLogics.getUser().getAllDisPlayNameByIDs(record.getString("USER_ID"));
                        if (u.size() <= 0) {
                            record.put("USER_DISPLAY_NAME", "");
                        } else {
                            record.put("USER_DISPLAY_NAME", u.joinColumnValues("DISPLAY_NAME", ","));
                        }
                    } else {
                        record.put("USER_DISPLAY_NAME", "");
                    }
                }

                String sql1 = "SELECT * FROM " + kwTable + " WHERE LEVEL=2 AND DELETE_TIME IS NULL AND FID='" + record.getString("FID") + "' ";
                if (KF_FLAG != 9 && KF_FLAG != 999) {
                    sql1 += " AND KF_FLAG='" + KF_FLAG + "'";
                }
                sql1 += " ORDER BY SORT  ";
                RecordSet recs1 = se.executeRecordSet(sql1, null);
                for (Record record1 : recs1) {
                    //填充子仓库用户显示名
                    if (USER) {
                        if (record1.getString("USER_ID").length() > 0) {
                            RecordSet u = GlobalLogics.getUser().getAllDisPlayNameByIDs(record1.getString("USER_ID"));
                            if (u.size() <= 0) {
                                record1.put("USER_DISPLAY_NAME", "");
                            } else {
                                record1.put("USER_DISPLAY_NAME", u.joinColumnValues("DISPLAY_NAME", ","));
                            }
                        } else {
                            record1.put("USER_DISPLAY_NAME", "");
                        }
                    }
                }
                record.put("SON", recs1);
            }
        }
        return recs;
    }

    /**
     * Returns level-1 rows linked to CHANNEL_ID through the channel link table, each with the
     * level-2 rows under SON that share its FID and are also linked to that channel. SELECT * over
     * the join puts columns of both tables in each record.
     */
    @Override
    public RecordSet getAllKwBaseByChannel(String CHANNEL_ID, int KF_FLAG) {
        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM " + kwTable + " a INNER JOIN " + channelKwTable + " b ON a.KW_ID=b.KW_ID WHERE a.LEVEL=1 AND a.DELETE_TIME IS NULL AND b.CHANNEL_ID='" + CHANNEL_ID + "' ";

        if (KF_FLAG != 9 && KF_FLAG != 999) {
            sql += " AND a.KF_FLAG='" + KF_FLAG + "'";
        }
        sql += " ORDER BY a.KW_NAME  ";

        RecordSet recs = se.executeRecordSet(sql, null);

        if (recs.size() > 0) {
            for (Record record : recs) {
                String sql1 = "SELECT * FROM " + kwTable + " a INNER JOIN " + channelKwTable + " b ON a.KW_ID=b.KW_ID WHERE a.LEVEL=2 AND a.DELETE_TIME IS NULL AND b.CHANNEL_ID='" + CHANNEL_ID + "' AND a.FID='" + record.getString("FID") + "' ";
                if (KF_FLAG != 9 && KF_FLAG != 999) {
                    sql1 += " AND a.KF_FLAG='" + KF_FLAG + "'";
                }
                sql1 += " ORDER BY a.KW_NAME  ";
                RecordSet recs1 = se.executeRecordSet(sql1, null);
                record.put("SON", recs1);
            }
        }
        return recs;
    }

    /**
     * Toggles the link between DELIVER_ID and KW_ID for one TRANSPORT_TYPE. An existing link is
     * deleted with its area rows; for a level-2 KW, the parent link (KW_ID equal to the child's
     * FID) is deleted too once no sibling with that FID stays linked. A missing link is inserted,
     * and a level-2 KW first gets its parent link when that is absent. Removal returns true;
     * insertion returns whether a row was written.
     */
    @Override
    public boolean saveWlKwSingle(String DELIVER_ID, String KW_ID, int TRANSPORT_TYPE) {
        Record rec_kw = getSingleKw(KW_ID);
        String FID = rec_kw.getString("FID");
        SQLExecutor se = getSqlExecutor();

        int LEVEL = (int) rec_kw.getInt("LEVEL");

        // The branch depends only on whether this exact link row exists, so two calls with the
        // same arguments add and then remove it.
        Record rec = existsWlKw(DELIVER_ID, KW_ID,TRANSPORT_TYPE);
        if (!rec.isEmpty()) {
            long n = se.executeUpdate("DELETE FROM " + kwDeliverTable + " WHERE TRANSPORT_TYPE='" + TRANSPORT_TYPE +"' AND DELIVER_ID='" + DELIVER_ID + "' AND KW_ID='" + KW_ID + "'");
            se.executeUpdate("DELETE FROM " + kwAreaTable + " WHERE TRANSPORT_TYPE='" + TRANSPORT_TYPE +"' AND DELIVER_ID='" + DELIVER_ID + "' AND KW_ID='" + KW_ID + "'");
            if (n > 0 && LEVEL == 2) {
                // Runs on the write executor, so the child's link deleted above is already gone
                // and only siblings still linked are found; with two children linked, removing one
                // finds the other and the parent link stays.
                String sql0 = "SELECT * FROM " + kwDeliverTable + " WHERE TRANSPORT_TYPE='" + TRANSPORT_TYPE + "'  ";
                sql0 += " AND DELIVER_ID = '" + DELIVER_ID + "' ";
                sql0 += " AND KW_ID IN (SELECT KW_ID FROM " + kwTable + " WHERE FID='" + FID + "' AND DELETE_TIME IS NULL)";

                RecordSet brother_user_mod = se.executeRecordSet(sql0, null);
                if (brother_user_mod.size() <= 0) {
                    //兄弟顺位没了，那么该父顺位也删除
                    se.executeUpdate("DELETE FROM " + kwDeliverTable + " WHERE  TRANSPORT_TYPE='" + TRANSPORT_TYPE +
                            "' AND DELIVER_ID='" + DELIVER_ID + "' AND KW_ID='" + FID + "'");
                }
                se.executeUpdate("DELETE FROM " + kwAreaTable + " WHERE  TRANSPORT_TYPE='" + TRANSPORT_TYPE +
                        "' AND DELIVER_ID='" + DELIVER_ID + "' AND KW_ID='" + KW_ID + "'");
            }
            return true;
        } else {
            //add一个子顺位
            if (LEVEL == 2) {
                //先尝试增加父顺位
                String sql0 = "SELECT KW_ID FROM " + kwDeliverTable + " WHERE  TRANSPORT_TYPE='" + TRANSPORT_TYPE + "' ";
                sql0 += " AND DELIVER_ID = '" + DELIVER_ID + "' ";
                sql0 += " AND KW_ID = '" + FID + "' ";
                Record parent_user_mod = se.executeRecord(sql0, null);
                if (parent_user_mod.isEmpty()) {
                    //不存在，增加一个
                    String sql01 = "INSERT INTO " + kwDeliverTable + " (DELIVER_ID,KW_ID,TRANSPORT_TYPE) VALUES ('" + DELIVER_ID + "','" + FID + "','" + TRANSPORT_TYPE + "') ";
                    se.executeUpdate(sql01);
                }
            }
            // The parent link is ensured before the child link is written, so a linked level-2 KW
            // finds its parent linked as well.
            String sql = "INSERT INTO " + kwDeliverTable + " (DELIVER_ID,KW_ID,TRANSPORT_TYPE) VALUES ('" + DELIVER_ID + "','" + KW_ID + "','" + TRANSPORT_TYPE + "') ";
            long n = se.executeUpdate(sql);
            return n > 0;
        }
    }

    /**
     * 修改排序
     */
    @Override
    public boolean updateWlKwSort(String DELIVER_ID, String CITY_ID, int SORT) {
        // Sets SORT on every area row with this DELIVER_ID and CITY_ID, whatever their KW_ID or
        // TRANSPORT_TYPE; true when at least one row changed.
        SQLExecutor se = getSqlExecutor();
        String sql = "UPDATE " + kwAreaTable + " SET SORT='" + SORT + "' WHERE DELIVER_ID='" + DELIVER_ID + "' AND CITY_ID='" + CITY_ID + "' ";
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    /**
     * 根据id查询配送方案
     */
    @Override
    public RecordSet getDeliverAreaById(int deliverId, String KW_ID, int TRANSPORT_TYPE) {
        // Returns one row per area row of this KW, DELIVER_ID and TRANSPORT_TYPE, with days
        // listing its time rows joined by '#', ordered by type descending then begin time. A type
        // 1 row with BEGIN_TIME 08:00:00, END_TIME 17:59:59 and DAYS 2 renders as
        // 配送08:00~17:59~时效2; other types use 推送. The WHERE test on t2.TRANSPORT_TYPE rejects NULLs
        // from the LEFT JOIN, so area rows without a time row of that type are absent.
        String sql = "select t1.ID,t1.DELIVER_ID,t1.PROVINCE_ID,t1.CITY_ID,t1.AREA_ID,t1.KW_ID,GROUP_CONCAT(CONCAT(case when t2.type=1 then '配送' else '推送' end ,left(t2.BEGIN_TIME,5),'~',left(t2.END_TIME,5),'~时效',t2.DAYS) order by t2.type desc,t2.begin_time SEPARATOR '#') as days " +
                "  from " + kwAreaTable + " t1 LEFT JOIN t_sys_kw_deliver_area_time t2 on t1.ID=t2.DELIVER_AREA_ID " +
                " where t2.TRANSPORT_TYPE='"+TRANSPORT_TYPE+"' and t1.TRANSPORT_TYPE='"+TRANSPORT_TYPE+"' and t1.DELIVER_ID=" + deliverId + " and t1.KW_ID='" + KW_ID + "'" +
                " group by t1.ID,t1.DELIVER_ID,t1.PROVINCE_ID,t1.CITY_ID,t1.AREA_ID,t1.KW_ID ";
        return this.getSqlExecutor().executeRecordSet(sql, null);
    }

    /**
     * 删除配送方案
     */
    @Override
    public boolean deleteDeliverAreaTime(int deliverId, int areaId, String KW_ID, int TRANSPORT_TYPE) {
        // Removes the time rows of this TRANSPORT_TYPE from each area row of the KW and DELIVER_ID
        // under areaId. The result is the outcome of the last area that had an area row, or true
        // when none had one; areas A and B both having rows, A deleting two and B none, gives
        // false.
        String colName=Constants.returnProvinceCityAreaColName(TRANSPORT_TYPE);
        // areaId is tested against AREA_ID, CITY_ID and PROVINCE_ID at once, so a city or province
        // id expands to all its areas; only areas whose column named by
        // returnProvinceCityAreaColName(TRANSPORT_TYPE) equals 1 are included.
        String sql="select a.AREA_ID,a.AREA_NAME,a.CITY_ID,c.CITY_NAME,c.PROVINCE_ID,a.`STATUS`,a.ORDINARY_STATUS " +
                " from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID" +
                " where a."+colName+"=1 and (AREA_ID="+areaId+" or a.CITY_ID="+areaId+" or c.PROVINCE_ID="+areaId+" )";

        RecordSet areaList = this.getSqlExecutor().executeRecordSet(sql, null);
        SQLExecutor se = getSqlExecutor();
        boolean b = true;
        if (!areaList.isEmpty() && areaList.size()>0){
            for(Record area:areaList){
                //查询仓库的方案
                Record areaDeliver = existsKwArea((int)area.getInt("AREA_ID"),KW_ID,String.valueOf(deliverId),TRANSPORT_TYPE);
                if (!areaDeliver.isEmpty() && areaDeliver.size()>0) {
                    int id = (int) areaDeliver.getInt("ID");
                    List<String> areaSql = new ArrayList<>();
                    areaSql.add("delete from t_sys_kw_deliver_area_time where TRANSPORT_TYPE='"+TRANSPORT_TYPE+"' AND DELIVER_AREA_ID=" + id);
                    b = se.executeUpdate(areaSql) > 0;
                }
            }
        }
        return b;
    }

    /**
     * 修改配送方案
     */
    @Override
    public boolean updateDeliverArea(int deliverId, int areaId, String start, String end, int days, int level, int type, String timeId, String KW_ID, int TRANSPORT_TYPE) {
        // Adds one time row to each area row of this KW and DELIVER_ID under areaId, with the same
        // expansion as deleteDeliverAreaTime. Returns false when no area matches, otherwise the
        // last insert's outcome, or true when none of the matched areas has an area row.
        String colName=Constants.returnProvinceCityAreaColName(TRANSPORT_TYPE);
        String sql="select a.AREA_ID,a.AREA_NAME,a.CITY_ID,c.CITY_NAME,c.PROVINCE_ID,a.`STATUS`,a.ORDINARY_STATUS " +
                " from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID" +
                " where a."+colName+"=1 and (AREA_ID="+areaId+" or a.CITY_ID="+areaId+" or c.PROVINCE_ID="+areaId+" )";

        RecordSet areaList = this.getSqlExecutor().executeRecordSet(sql, null);
        SQLExecutor se = getSqlExecutor();
        if (!areaList.isEmpty() && areaList.size()>0){
            boolean b = true;
            for(Record area:areaList){
                //查询仓库的方案
                Record areaDeliver = existsKwArea((int)area.getInt("AREA_ID"),KW_ID,String.valueOf(deliverId),TRANSPORT_TYPE);
                if (!areaDeliver.isEmpty() && areaDeliver.size()>0) {
                    int id = (int) areaDeliver.getInt("ID");
                    List<String> areaSql = new ArrayList<>();
                    // start and end are expected as HH:mm: "08:00" is stored as 08:00:00 and
                    // "17:59" as 17:59:59, so the window covers the whole end minute.
                    areaSql.add("insert into t_sys_kw_deliver_area_time(DELIVER_AREA_ID,DAYS,BEGIN_TIME,END_TIME,LEVEL,TYPE,TRANSPORT_TYPE) values(" + id + "," + days + ",'" + start + ":00','" + end + ":59'," + level + "," + type + ",'"+TRANSPORT_TYPE+"')");
                    b = se.executeUpdate(areaSql) > 0;
                }
            }
            return b;
        }
        return false;
    }

    /**
     * Same add-or-remove toggle as saveWlKwSingle applied to channel links, with no TRANSPORT_TYPE
     * and no area rows; a level-2 removal drops the parent link once no sibling of the same FID
     * stays linked to CHANNEL_ID.
     */
    @Override
    public boolean saveChannelKwSingle(String CHANNEL_ID, String KW_ID) {

        Record rec_kw = getSingleKw(KW_ID);
        String FID = rec_kw.getString("FID");

        SQLExecutor se = getSqlExecutor();

        int LEVEL = (int) rec_kw.getInt("LEVEL");

        Record rec = existsChannelKw(CHANNEL_ID, KW_ID);
        if (!rec.isEmpty()) {
            long n = se.executeUpdate("DELETE FROM " + channelKwTable + " WHERE CHANNEL_ID='" + CHANNEL_ID + "' AND KW_ID='" + KW_ID + "'");
            if (n > 0 && LEVEL == 2) {
                String sql0 = "SELECT * FROM " + channelKwTable + " WHERE 1=1 ";
                sql0 += " AND CHANNEL_ID = '" + CHANNEL_ID + "' ";
                sql0 += " AND KW_ID IN (SELECT KW_ID FROM " + kwTable + " WHERE FID='" + FID + "' AND DELETE_TIME IS NULL)";
                RecordSet brother_user_mod = se.executeRecordSet(sql0, null);
                if (brother_user_mod.size() <= 0) {
                    se.executeUpdate("DELETE FROM " + channelKwTable + " WHERE CHANNEL_ID='" + CHANNEL_ID + "' AND KW_ID='" + FID + "'");
                }
            }
            return true;
        } else {
            //add一个子顺位
            if (LEVEL == 2) {
                //先尝试增加父顺位
                String sql0 = "SELECT KW_ID FROM " + channelKwTable + " WHERE 1=1 ";
                sql0 += " AND CHANNEL_ID = '" + CHANNEL_ID + "' ";
                sql0 += " AND KW_ID = '" + FID + "' ";
                Record parent_user_mod = se.executeRecord(sql0, null);
                if (parent_user_mod.isEmpty()) {
                    //不存在，增加一个
                    String sql01 = "INSERT INTO " + channelKwTable + " (CHANNEL_ID,KW_ID) VALUES ('" + CHANNEL_ID + "','" + FID + "') ";
                    se.executeUpdate(sql01);
                }
            }

            String sql = "INSERT INTO " + channelKwTable + " (CHANNEL_ID,KW_ID) VALUES ('" + CHANNEL_ID + "','" + KW_ID + "') ";
            long n = se.executeUpdate(sql);
            return n > 0;
        }
    }

    /**
     * Lists STATUS=1 channels ordered by CHANNEL_ID and marks EXISTS "1" when linked to KW_ID,
     * else "0"; one lookup per channel.
     */
    @Override
    public RecordSet getAllChannelByKwSel(String KW_ID) {

        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM " + channelTable + " WHERE STATUS=1 ";
        sql += " ORDER BY CHANNEL_ID  ";

        RecordSet recs = se.executeRecordSet(sql, null);

        if (recs.size() > 0) {
            for (Record record : recs) {
                Record exists = this.existsChannelKw(record.getString("CHANNEL_ID"), KW_ID);
                record.put("EXISTS", exists.isEmpty() ? "0" : "1");
            }
        }

        return recs;

    }

    /**
     * Lists STATUS=1 deliver rows ordered by DELIVER_ID and marks EXISTS against the
     * DELIVER_ID–KW_ID link of the given TRANSPORT_TYPE.
     */
    @Override
    public RecordSet getAllWlByKwSel(String KW_ID, int TRANSPORT_TYPE) {

        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM " + deliverTable + " WHERE STATUS=1 ";
        sql += " ORDER BY DELIVER_ID  ";

        RecordSet recs = se.executeRecordSet(sql, null);

        if (recs.size() > 0) {
            for (Record record : recs) {
                Record exists = this.existsWlKw(record.getString("DELIVER_ID"), KW_ID,TRANSPORT_TYPE);
                record.put("EXISTS", exists.isEmpty() ? "0" : "1");
                // SORT comes from the link row when present and defaults to "1" when the link is
                // absent.
                record.put("SORT", exists.isEmpty() ? "1" : exists.getInt("SORT"));
            }
        }

        return recs;

    }

    /**
     * Applies one on/off switch to every area under AREA_ID, using the same province, city or area
     * expansion as deleteDeliverAreaTime. state 1 inserts missing area rows and rewrites
     * PROVINCE_ID and CITY_ID on existing ones; any other state deletes existing rows and leaves
     * absent ones alone. Returns false when no area matches, otherwise the last call's outcome, or
     * true if nothing was written.
     */
    @Override
    public boolean updateKWArea(String KW_ID, int AREA_ID, int state, String DELIVER_ID, int TRANSPORT_TYPE) {
        SQLExecutor se = getSqlExecutor();

        String colName=Constants.returnProvinceCityAreaColName(TRANSPORT_TYPE);
        String sql="select a.AREA_ID,a.AREA_NAME,a.CITY_ID,c.CITY_NAME,c.PROVINCE_ID,a.`STATUS`,a.ORDINARY_STATUS " +
                " from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID" +
                " where a."+colName+"=1 and (AREA_ID="+AREA_ID+" or a.CITY_ID="+AREA_ID+" or c.PROVINCE_ID="+AREA_ID+" )";
        RecordSet areaList = se.executeRecordSet(sql, 300);

        if (!areaList.isEmpty() && areaList.size()>0) {
            boolean b = true;
            for (Record area : areaList) {
                Map<String, String> map = new HashMap<>();
                map.put("AREA_ID", String.valueOf(area.getInt("AREA_ID")));
                map.put("KW_ID", KW_ID);
                Record exists = this.existsKwArea((int) area.getInt("AREA_ID"), KW_ID, DELIVER_ID, TRANSPORT_TYPE);
                map.put("PROVINCE_ID", String.valueOf(area.getInt("PROVINCE_ID")));
                map.put("CITY_ID", String.valueOf(area.getInt("CITY_ID")));

                if (state == 1) {
                    if (!exists.isEmpty() && exists.size() > 0) {
                        b = updateKwArea((int) area.getInt("PROVINCE_ID"), (int) area.getInt("CITY_ID"), (int) area.getInt("AREA_ID"), KW_ID, DELIVER_ID, TRANSPORT_TYPE);
                    } else {
                        b = insertKwArea((int) area.getInt("PROVINCE_ID"), (int) area.getInt("CITY_ID"), (int) area.getInt("AREA_ID"), KW_ID, DELIVER_ID, TRANSPORT_TYPE);
                    }
                } else {
                    if (!exists.isEmpty() && exists.size() > 0) {
                        b = deleteKwArea((int) area.getInt("AREA_ID"), KW_ID, DELIVER_ID, TRANSPORT_TYPE);
                    }
                }
            }
            return b;
        }
        else return false;
    }


    /**
     * Returns area rows for this KW and DELIVER_ID; TRANSPORT_TYPE 9 returns rows of every
     * transport type.
     */
    @Override
    public RecordSet getCityByKW(String KW_ID, String DELIVER_ID, int TRANSPORT_TYPE) {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "select * from " + kwAreaTable + " where KW_ID='" + KW_ID + "' and DELIVER_ID='" + DELIVER_ID + "' ";
        if (TRANSPORT_TYPE != 9){
            sql += " AND TRANSPORT_TYPE='"+TRANSPORT_TYPE+"' ";
        }
        return se.executeRecordSet(sql);
    }

    /**
     * Fetches the single area row for the four-part key from the read database; callers treat
     * isEmpty() as absent.
     */
    public synchronized Record existsKwArea(int AREA_ID, String KW_ID, String DELIVER_ID, int TRANSPORT_TYPE) {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + kwAreaTable + " WHERE AREA_ID='" + AREA_ID + "' AND KW_ID='" + KW_ID + "' AND DELIVER_ID='" + DELIVER_ID + "' AND TRANSPORT_TYPE='" + TRANSPORT_TYPE+"'  ";
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * Inserts one area row; the int values are quoted, so they reach SQL as string literals.
     */
    public boolean insertKwArea(int PROVINCE_ID, int CITY_ID, int AREA_ID, String KW_ID, String DELIVER_ID, int TRANSPORT_TYPE) {
        SQLExecutor se = getSqlExecutor();
        String sql = "INSERT INTO " + kwAreaTable + "(PROVINCE_ID, CITY_ID, AREA_ID, KW_ID,DELIVER_ID,TRANSPORT_TYPE) VALUES ('" + PROVINCE_ID + "','" + CITY_ID + "','" + AREA_ID + "','" + KW_ID + "','" + DELIVER_ID + "','"+TRANSPORT_TYPE+"') ";
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    /**
     * Only PROVINCE_ID and CITY_ID change; the four key columns select the row and stay as they
     * are.
     */
    public boolean updateKwArea(int PROVINCE_ID, int CITY_ID, int AREA_ID, String KW_ID, String DELIVER_ID, int TRANSPORT_TYPE) {
        SQLExecutor se = getSqlExecutor();
        String sql = "UPDATE " + kwAreaTable + " SET PROVINCE_ID='" + PROVINCE_ID + "',CITY_ID='" + CITY_ID + "' " +
                "WHERE TRANSPORT_TYPE='"+TRANSPORT_TYPE+"' AND AREA_ID='" + AREA_ID + "' AND KW_ID='" + KW_ID + "' AND DELIVER_ID='" + DELIVER_ID + "'  ";
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    /**
     * Deletes the area row for the four-part key; true when a row was removed.
     */
    public boolean deleteKwArea(int AREA_ID, String KW_ID, String DELIVER_ID, int TRANSPORT_TYPE) {
        SQLExecutor se = getSqlExecutor();
        String sql = "DELETE FROM " + kwAreaTable + " WHERE TRANSPORT_TYPE='"+TRANSPORT_TYPE+"' AND AREA_ID='" + AREA_ID + "' AND KW_ID='" + KW_ID + "' AND DELIVER_ID='" + DELIVER_ID + "' ";
        long n = se.executeUpdate(sql);
        return n > 0;
    }


    /**
     * Builds the level-1/level-2 tree limited to the caller's linked KW ids and marks EXISTS on
     * both levels against CHANNEL_ID. Only parents with at least one child row go into the result;
     * a parent with no child rows is left out even when it is linked itself.
     */
    @Override
    public RecordSet getAllKwByChannelSel(Context ctx, String CHANNEL_ID, int KF_FLAG) {

        String[] kwids = existUserKwInfo(ctx.getUser_id(), "999");

        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM " + kwTable + " a WHERE a.LEVEL=1 AND a.DELETE_TIME IS NULL ";
        // The same kwids clause goes into the child query, so both levels are limited to linked KW
        // ids; with no links neither level is limited.
        if (kwids.length > 0)
            sql += " and a.KW_ID in(" + SqlUtils.joinStrUnique(",", kwids) + ")";

        if (KF_FLAG != 9 && KF_FLAG != 999) {
            sql += " AND a.KF_FLAG='" + KF_FLAG + "'";
        }
        sql += " ORDER BY a.KW_NAME  ";

        RecordSet recs = se.executeRecordSet(sql, null);

        RecordSet r = new RecordSet();

        if (recs.size() > 0) {
            for (Record record : recs) {
                Record exists = this.existsChannelKw(CHANNEL_ID, record.getString("KW_ID"));
                record.put("EXISTS", exists.isEmpty() ? "0" : "1");

                String sql1 = "SELECT * FROM " + kwTable + " a WHERE a.LEVEL=2 AND a.DELETE_TIME IS NULL AND a.FID='" + record.getString("FID") + "' ";
                if (kwids.length > 0)
                    sql1 += " and a.KW_ID in(" + SqlUtils.joinStrUnique(",", kwids) + ")";

                if (KF_FLAG != 9 && KF_FLAG != 999) {
                    sql1 += " AND a.KF_FLAG='" + KF_FLAG + "'";
                }
                sql1 += " ORDER BY a.KW_NAME  ";
                RecordSet recs1 = se.executeRecordSet(sql1, null);

                if (recs1.size() > 0) {
                    for (Record r1 : recs1) {
                        Record exists1 = this.existsChannelKw(CHANNEL_ID, r1.getString("KW_ID"));
                        r1.put("EXISTS", exists1.isEmpty() ? "0" : "1");
                    }
                    record.put("SON", recs1);
                    r.add(record);
                }
            }
        }

        return r;

    }


    /**
     * Fetches the channel link row from the read database; callers test isEmpty() for absence.
     */
    public Record existsChannelKw(String CHANNEL_ID, String KW_ID) {

        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM " + channelKwTable + " WHERE CHANNEL_ID='" + CHANNEL_ID + "' AND KW_ID='" + KW_ID + "' ";

        Record rec = se.executeRecord(sql, null);

        return rec;

    }

    /**
     * Fetches the DELIVER_ID–KW_ID link row for one TRANSPORT_TYPE from the read database;
     * getAllWlByKwSel also reads its SORT.
     */
    public Record existsWlKw(String DELIVER_ID, String KW_ID, int TRANSPORT_TYPE) {

        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM " + kwDeliverTable + " WHERE DELIVER_ID='" + DELIVER_ID + "' AND KW_ID='" + KW_ID + "' AND TRANSPORT_TYPE='"+TRANSPORT_TYPE+"' ";

        Record rec = se.executeRecord(sql, null);

        return rec;

    }

    /**
     * Lists non-deleted KW rows of both levels as a flat set, filtered by KF_FLAG (9 and 999
     * skip), factId (999 skips) and FIND_IN_SET on USER_ID. USER_DISPLAY_NAME holds only the first
     * resolved user's DISPLAY_NAME, whereas getSingleKwBase joins all names.
     */
    @Override
    public RecordSet getAllKwBase(String USER_ID, int KF_FLAG, int factId) {
        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM " + kwTable + " WHERE DELETE_TIME IS NULL ";
        if (KF_FLAG != 9 && KF_FLAG != 999) {
            sql += " AND KF_FLAG='" + KF_FLAG + "'";
        }
        if(factId != 999){
            sql += " and FACTID="+factId;
        }
        if (USER_ID.length() > 0) {
            sql += " AND FIND_IN_SET('" + USER_ID + "', USER_ID)>0 ";
        }
        sql += " ORDER BY KW_NAME  ";

        RecordSet recs = se.executeRecordSet(sql, null);

        if (recs.size() > 0) {
            for (Record record : recs) {
                if (record.getString("USER_ID").length() > 0) {
                    Record u = GlobalLogics.getUser().getAllDisPlayNameByIDs(record.getString("USER_ID")).getFirstRecord();
                    if (u.isEmpty()) {
                        record.put("USER_DISPLAY_NAME", "");
                    } else {
                        record.put("USER_DISPLAY_NAME", u.getString("DISPLAY_NAME"));
                    }
                } else {
                    record.put("USER_DISPLAY_NAME", "");
                }
            }
        }
        return recs;
    }

    /**
     * Returns KW_NAME, or an empty string when the KW_ID has no row; soft-deleted rows still
     * match.
     */
    @Override
    public String getSingleKwName(String KW_ID) {

        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT KW_NAME FROM " + kwTable + " WHERE KW_ID='" + KW_ID + "' ";
        Record rec = se.executeRecord(sql, null);
        return rec.isEmpty() ? "" : rec.getString("KW_NAME");
    }

    /**
     * Raw row lookup with no DELETE_TIME filter, so soft-deleted rows come back too;
     * saveWlKwSingle, saveChannelKwSingle and deleteKw read LEVEL and FID from it.
     */
    public Record getSingleKw(String KW_ID) {

        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM " + kwTable + " WHERE KW_ID='" + KW_ID + "' ";
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * Returns the raw row (or the empty record unchanged) enriched with CITY_ID from its AREA_ID,
     * PROVINCE_ID from that city, and USER_DISPLAY_NAME with all names comma-joined. PROVINCE_ID
     * stays empty when the area yields no CITY_ID.
     */
    @Override
    public Record getSingleKwBase(String KW_ID) {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + kwTable + " WHERE KW_ID='" + KW_ID + "' ";
        Record rec = se.executeRecord(sql, null);
        if (rec.isEmpty()) {
            return rec;
        }
        String PROVINCE_ID = "";
        String CITY_ID = GlobalLogics.getSysSold().getSingleArea(rec.getString("AREA_ID")).getString("CITY_ID");
        if (CITY_ID.length() > 0) {
            PROVINCE_ID = GlobalLogics.getSysSold().getSingleCity(CITY_ID).getString("PROVINCE_ID");
        }

        rec.put("PROVINCE_ID", PROVINCE_ID);
        rec.put("CITY_ID", CITY_ID);
        rec.put("DELIVER_DATE", rec.getString("DELIVER_DATE"));

        //填充仓库用户显示名
        String userId = rec.getString("USER_ID");
        // An empty USER_ID skips the user lookup and falls through to the empty display name.
        RecordSet u = userId.isEmpty() ? new RecordSet() : GlobalLogics.getUser().getAllDisPlayNameByIDs(userId);
        if (u.size() <= 0) {
            rec.put("USER_DISPLAY_NAME", "");
        } else {
            rec.put("USER_DISPLAY_NAME", u.joinColumnValues("DISPLAY_NAME", ","));
        }

        return rec;
    }

    /**
     * Inserts the KW row with CREATE_TIME set to now, then one t_sys_kw_user row per
     * comma-separated USER_ID. The Double and Integer values go in unquoted, so a null becomes the
     * SQL literal NULL. The result reflects the KW insert only; the link inserts are not checked.
     */
    @Override
    public boolean saveKw(int factId, String KW_ID, String KW_NAME, String KW_ADDR, String KW_PEROID,
                          String USER_ID, int KF_FLAG, int LEVEL, String FID, String CONSIGNEE_NAME,
                          String CONSIGNEE_PHONE, String CONSIGNEE_ADDR, String PROVINCE, String CITY, String AREA, String AREA_ID,
                          Double LATITUDE,Double LONGITUDE,Double STARTING_PRICE,Integer ISPREPOSITION) {
        String sql = "INSERT INTO " + kwTable + " (FACTID,KW_ID, KW_NAME, KW_ADDR, KW_PEROID, USER_ID,KF_FLAG,CREATE_TIME,LEVEL,FID,CONSIGNEE_NAME, CONSIGNEE_PHONE, CONSIGNEE_ADDR, PROVINCE, CITY, AREA,AREA_ID,LATITUDE,LONGITUDE,STARTING_PRICE,ISPREPOSITION) VALUES (" +
                factId + ",'" + esc(KW_ID) + "','" + esc(KW_NAME) + "','" + esc(KW_ADDR) + "','" + esc(KW_PEROID) + "','" + esc(USER_ID) + "','" + KF_FLAG + "','" + DateUtils.now() + "','" + LEVEL + "','" + esc(FID) +
                "','" + esc(CONSIGNEE_NAME) + "','" + esc(CONSIGNEE_PHONE) + "','" + esc(CONSIGNEE_ADDR) + "','" + esc(PROVINCE) + "','" + esc(CITY) + "','" + esc(AREA) + "','" + esc(AREA_ID)+
                "',"+LATITUDE+","+LONGITUDE+","+STARTING_PRICE+","+ISPREPOSITION+") ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);

        if (USER_ID.length() > 0) {
            String[] uids = USER_ID.split(",");
            for (String uid : uids) {
                // The insert names no columns, so its values land in table column order as factory
                // id, KW_ID, user id; a USER_ID of "u1,u2" writes two rows.
                sql = "insert into t_sys_kw_user values(" + factId + ",'" + KW_ID + "','" + uid + "')";
                se.executeUpdate(sql);
            }
        }

        return n > 0;

    }

    @Override
    public RecordSet getAllMyKw(String USER_ID) {
        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT KW_ID,KW_NAME FROM " + kwTable + " WHERE FIND_IN_SET('" + USER_ID + "', USER_ID)>0 ";

        RecordSet recs = se.executeRecordSet(sql, null);

        return recs;
    }

    /**
     * Overwrites all editable columns of the KW row after reading the previous row to compare
     * USER_ID. When the USER_ID text differs, every t_sys_kw_user row of the KW is deleted and
     * rebuilt from the new list; an empty new list leaves no links. The comparison is textual, so
     * "a,b" against "b,a" also rebuilds the same links.
     */
    @Override
    public boolean updateKw(int factId, String KW_ID, String KW_NAME, String KW_ADDR, String KW_PEROID, int KF_FLAG,
                            String CONSIGNEE_NAME, String CONSIGNEE_PHONE, String CONSIGNEE_ADDR,
                            String PROVINCE, String CITY, String AREA, String AREA_ID, String USER_ID) {
        Record rec_old = getSingleKwBase(KW_ID);
        String kwnameString = rec_old.getString("KW_NAME");
        String olduserIds = rec_old.getString("USER_ID");
        String sql = "UPDATE " + kwTable + " SET FACTID=" + factId + ", KW_NAME='" + esc(KW_NAME) + "',KW_ADDR='" + esc(KW_ADDR) + "',KW_PEROID='" + esc(KW_PEROID) +
                "',KF_FLAG='" + KF_FLAG + "',CONSIGNEE_NAME='" + esc(CONSIGNEE_NAME) + "',CONSIGNEE_PHONE='" + esc(CONSIGNEE_PHONE) +
                "',CONSIGNEE_ADDR='" + esc(CONSIGNEE_ADDR) + "',PROVINCE='" + esc(PROVINCE) + "',CITY='" + esc(CITY) +
                "',AREA='" + esc(AREA) + "',AREA_ID='" + esc(AREA_ID) + "',USER_ID='" + esc(USER_ID) + "' WHERE KW_ID='" + esc(KW_ID) + "'";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);

        if (!olduserIds.equals(USER_ID)) {
            String[] uids = USER_ID.length() > 0 ? USER_ID.split(",") : new String[0];
            se.executeUpdate("delete from t_sys_kw_user where KW_ID ='" + KW_ID + "'");
            for (String uid : uids) {
                sql = "insert into t_sys_kw_user values(" + factId + ",'" + KW_ID + "','" + uid + "')";
                se.executeUpdate(sql);
            }
        }

        return n > 0;

    }

    @Override
    public boolean deleteKw(String KW_ID) {

        Record k = getSingleKw(KW_ID);

        SQLExecutor se = getSqlExecutor();
        //一级仓库先删除其下的子仓库
        if (k.getInt("LEVEL") == 1) {
            // Children here are rows whose FID equals this KW_ID; they and the row itself get
            // DELETE_TIME set to now, and only the row's own update decides the result.
            se.executeUpdate("UPDATE " + kwTable + " SET DELETE_TIME='" + DateUtils.now() + "' WHERE FID='" + KW_ID + "'");
        }
        long n = se.executeUpdate("UPDATE " + kwTable + " SET DELETE_TIME='" + DateUtils.now() + "' WHERE KW_ID='" + KW_ID + "'");
        return n > 0;
    }

    //工具函数
    public boolean insertKc(String KC_ID, String WL_ID, String K_COUNT, String KW_ID, String KW_NAME) {
        // Writes a new KC row with K_COUNT taken as an absolute amount; CREATE_TIME and
        // LAST_UPDATE_TIME both get now.
        String sql = "INSERT INTO " + kcTable + " (KC_ID, WL_ID, K_COUNT, KW_ID, KW_NAME,CREATE_TIME,LAST_UPDATE_TIME) VALUES ('" +
                KC_ID + "','" + WL_ID + "','" + K_COUNT + "','" + KW_ID + "','" + esc(KW_NAME) + "','" + DateUtils.now() + "','" + DateUtils.now() + "') ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    /**
     * Reads the t_sys_kw row by literal table name, deleted or not; updateKc uses it to copy
     * KW_NAME into a new KC row.
     */
    public Record query_kw_by_id(String kwId) {
        return SqlEx.dql().select("*").from( "t_sys_kw" ).where("KW_ID ='" + kwId+"'" ).toRecord();
    }

    //K_COUNT 为增减量，在库中的现有数量上加减
    public boolean updateKc(String WL_ID, String K_COUNT, String KW_ID) {

        //如果当前仓库下的物料库存不存在，创建一个给与当前操作
        Record old = SqlEx.dql().select("*").from( "t_sys_wl_kc" ).where( "WL_ID ='"+WL_ID+"'" ).and("KW_ID = '"+KW_ID+"'").toRecord();
        // When the pair has no KC row, one is created at 0 so the relative update below has a
        // target: no row and K_COUNT "-3" end as a row at -3, while an existing 10 and "5" become
        // 15.
        if(old.isEmpty()){
            this.insertKc( RandomUtils.generateStrId(), WL_ID, "0", KW_ID,  query_kw_by_id( KW_ID ).getString("KW_NAME"));
        }

        // The change happens inside SQL with bound parameters, so concurrent calls each add their
        // delta rather than overwriting one another's result.
        String sql = "UPDATE " + kcTable + " SET K_COUNT=K_COUNT+? WHERE WL_ID=? AND KW_ID=? ";
        SQLExecutor se = getSqlExecutor();
        long n = se.update(sql, K_COUNT, WL_ID, KW_ID);
        return n > 0;

    }

    /**
     * Reads the KC row from the read database; an empty record means the pair has no row.
     */
    public Record getExistsKc(String WL_ID, String KW_ID) {
        String sql = "SELECT * FROM " + kcTable + " WHERE WL_ID='" + WL_ID + "' AND KW_ID='" + KW_ID + "' ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }


    /**
     * Reverses a movement by flipping K_FLAG before reusing flashKc: Math.abs(1 - 1) = 0 turns an
     * addition into a subtraction, and Math.abs(0 - 1) = 1 does the opposite.
     */
    @Override
    public boolean flashKcRollBack(String WL_ID, int K_FLAG, int KC_TYPE, String K_COUNT, String KW_ID, String KW_NAME, String flashDate) {
        K_FLAG = Math.abs(K_FLAG - 1);
        boolean b = flashKc(WL_ID, K_FLAG, KC_TYPE, K_COUNT, KW_ID, KW_NAME, flashDate);
        return b;
    }

    //支持层
    public synchronized boolean flashKc(String WL_ID, int K_FLAG, int KC_TYPE, String K_COUNT, String KW_ID, String KW_NAME, String flashDate) {
        // Applies one movement to the KC row: K_FLAG 1 adds K_COUNT, any other value subtracts it.
        // A missing row is inserted with newKc; an existing one goes through updateKc with a
        // signed delta, e.g. K_COUNT "4" with K_FLAG 0 sends "-4" and a row at 10 ends at 6.
        // fushRecord is called with Constants.getFushType(K_FLAG, KC_TYPE) only after the count
        // change succeeds.
        Record REC = getExistsKc(WL_ID, KW_ID);
        //加减处理
        BigDecimal quantity = new BigDecimal(K_COUNT);
        BigDecimal old_kc = REC.getDecimal("K_COUNT");

        String newKc;
        if (K_FLAG == 1) {
            newKc = old_kc.add(quantity).toString();
        } else {
            newKc = old_kc.subtract(quantity).toString();
        }

        boolean b;

        // newKc serves only the insert path; the update path sends the delta so the value stored
        // at update time, not the one read here, is adjusted.
        if (REC.isEmpty()) {

            String KC_ID = String.valueOf(RandomUtils.generateId());

            b = insertKc(KC_ID, WL_ID, newKc, KW_ID, KW_NAME);
        } else {
            b = updateKc(WL_ID, (K_FLAG == 1 ? quantity : quantity.negate()).toString(), KW_ID);
        }
        if (b) GlobalService.getPsi().fushRecord(WL_ID, flashDate, K_COUNT, Constants.getFushType(K_FLAG, KC_TYPE));
        return b;
    }

    /**
     * Lists KC rows newest first; WL_ID is filtered unless empty or "999", KW_ID unless empty,
     * "999" or "0". With getWl, formatKc adds fields to the same Record objects the set holds, so
     * the result is enriched even though the reassigned loop variable is discarded.
     */
    @Override
    public RecordSet getAllKc(Context ctx, String WL_ID, String KW_ID, boolean getWl) {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + kcTable + " WHERE 1=1 ";
        if (WL_ID.length() > 0 && !WL_ID.equals("999") && !WL_ID.equals("999")) {
            sql += " AND WL_ID='" + WL_ID + "' ";
        }
        if (KW_ID.length() > 0 && !KW_ID.equals("999") && !KW_ID.equals("0")) {
            sql += " AND KW_ID = '" + KW_ID + "' ";
        }
        sql += " ORDER BY CREATE_TIME DESC ";
        RecordSet recs = se.executeRecordSet(sql, null);
        if (getWl && recs.size() > 0)
            for (Record rec : recs) {
                rec = formatKc(ctx, rec);
            }
        return recs;
    }

    /**
     * Adds WL fields, then source fields chosen by KC_TYPE with a non-empty ORDER_ID: 10 pulls
     * order data, 51 or 11 pull plan data, anything else sets ORDER_CODE to empty. User fields
     * come from the first display-name record, and ACTION_TYPE from Constants.kcNumFormat. Returns
     * the same record, or an empty one untouched.
     */
    public Record formatKc(Context ctx, Record rec) {
        if (rec.isEmpty()) {
            return rec;
        }
        Record wl = GlobalLogics.getWl().getSingleWlSimple(rec.getString("WL_ID"));
        wl.copyTo(rec);
        if (rec.getString("ORDER_ID").length() > 0 && rec.getInt("KC_TYPE") == 10) {
            Record order = GlobalLogics.getGysOrderLogic().getOrderIDByID(rec.getString("ORDER_ID"));
            order.copyTo(rec);
        } else if (rec.getString("ORDER_ID").length() > 0 && (rec.getInt("KC_TYPE") == 51 || rec.getInt("KC_TYPE") == 11)) {
            Record plan = GlobalLogics.getPlan().getSinglePlanMain(ctx, rec.getString("ORDER_ID"));
            // Removing CREATE_TIME keeps the plan's timestamp from being copied onto the row.
            plan.remove("CREATE_TIME");
            plan.copyTo(rec);
        } else {
            rec.put("ORDER_CODE", "");
        }
        //操作人信息
        if (rec.getString("USER_ID").length() > 0) {
            Record user = GlobalLogics.getUser().getAllDisPlayNameByIDs(rec.getString("USER_ID")).getFirstRecord();
            user.copyTo(rec);
        }
        int KC_TYPE = (int) rec.getInt("KC_TYPE");
        rec.put("ACTION_TYPE", Constants.kcNumFormat(KC_TYPE));
        return rec;
    }

    /**
     * Records one movement and then applies it to the KC row through flashKc with the same flag
     * and count; the KC change runs only after the history insert reports a row, and its result
     * does not affect the return value.
     */
    @Override
    public boolean insertKcHistory(String ORDER_ID, String WL_ID, int KC_TYPE, int K_FLAG, String K_COUNT, String KW_ID, String KW_NAME, String USER_ID, String insertDate) {
        // insertDate must start as yyyy-MM-dd: characters 0–4 give C_YEAR, 5–7 C_MONTH and 8–10
        // C_DAY, and a string shorter than ten characters throws StringIndexOutOfBoundsException.
        String C_YEAR = insertDate.substring(0, 4);
        String C_MONTH = insertDate.substring(5, 7);
        String C_DAY = insertDate.substring(8, 10);
        String HISTORY_ID = String.valueOf(RandomUtils.generateId());
        String sql = "INSERT INTO " + kcHistoryTable + " (HISTORY_ID, ORDER_ID, WL_ID,KC_TYPE, K_FLAG, K_COUNT, KW_ID, KW_NAME, USER_ID,CREATE_TIME,C_YEAR,C_MONTH,C_DAY,DATE) VALUES ('" +
                HISTORY_ID + "','" + ORDER_ID + "','" +
                WL_ID + "','" + KC_TYPE + "','" + K_FLAG + "','" + K_COUNT + "','" + KW_ID + "','" + esc(KW_NAME) + "','" + USER_ID + "','" + insertDate + "','" + C_YEAR + "','" + C_MONTH + "','" + C_DAY + "','" + insertDate + "' ) ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);

        if (n > 0) {
            flashKc(WL_ID, K_FLAG, KC_TYPE, K_COUNT, KW_ID, KW_NAME, insertDate);
        }
        return n > 0;
    }

    /**
     * Reads one history row; deleteKcHistory needs it before deleting to know what to reverse.
     */
    public Record getKcHistory(String HISTORY_ID) {
        String sql = "SELECT * FROM " + kcHistoryTable + " WHERE HISTORY_ID='" + HISTORY_ID + "' ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }


    /**
     * Same lookup as getExistsKc, exposed through the interface; getAllKw uses it for
     * WL_NOW_COUNT.
     */
    @Override
    public Record getSingleWlKc(String WL_ID, String KW_ID) {
        String sql = "SELECT * FROM " + kcTable + " WHERE WL_ID='" + WL_ID + "' AND KW_ID='" + KW_ID + "' ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * Sums K_COUNT over history rows of this ORDER_ID and WL_ID with KC_TYPE 10 only: rows (10,
     * 5), (10, 3) and (51, 2) give 8. getAllKcHistoryPageList shows it as HAS_IN.
     */
    @Override
    public float getKcHistory(String ORDER_ID, String WL_ID) {
        String sql = "SELECT * FROM " + kcHistoryTable + " WHERE ORDER_ID='" + ORDER_ID + "' AND WL_ID='" + WL_ID + "'";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        float n = 0;
        for (Record rec : recs) {
            if (rec.getInt("KC_TYPE") == 10) {
                n = n + rec.getFloat0("K_COUNT");
            }
        }
        return n;
    }

    /**
     * Deletes a history row and reverses its effect on the KC row via flashKcRollBack, passing the
     * row's CREATE_TIME as the date for fushRecord. Returns false when no row exists; the reversal
     * runs only when the delete removed a row.
     */
    @Override
    public boolean deleteKcHistory(String HISTORY_ID) {
        SQLExecutor se = getSqlExecutor();
        Record rec = getKcHistory(HISTORY_ID);
        if (rec.isEmpty()) {
            return false;
        }
        long n = se.executeUpdate("DELETE FROM " + kcHistoryTable + " WHERE HISTORY_ID='" + HISTORY_ID + "' ");
        if (n > 0) {
            //注销的时候要加反向推送
            flashKcRollBack(rec.getString("WL_ID"), (int) rec.getInt("K_FLAG")
                    , (int) rec.getInt("KC_TYPE"), rec.getString("K_COUNT")
                    , rec.getString("KW_ID"), rec.getString("KW_NAME"), rec.getString("CREATE_TIME"));
        }
        return n > 0;
    }


    /**
     * Pages history rows with formatted fields. The count query and the page query carry the same
     * four filters; a change to one must be copied to the other or ROWS_COUNT and DATAS disagree.
     */
    @Override
    public Record getAllKcHistory(Context ctx, String WL_ID, String KW_ID, String SEL_DATE, int KC_TYPE, int PAGE, int COUNT) {

        SQLExecutor se = read_getSqlExecutor();
        String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + kcHistoryTable + " WHERE 1=1 ";
        if (WL_ID.length() > 0 && !WL_ID.equals("999") && !WL_ID.equals("999")) {
            sql0 += " AND WL_ID='" + WL_ID + "' ";
        }
        if (KW_ID.length() > 0 && !KW_ID.equals("999") && !KW_ID.equals("0")) {
            sql0 += " AND KW_ID = '" + KW_ID + "' ";
        }
        if (KC_TYPE != 999) {
            sql0 += " AND KC_TYPE = '" + KC_TYPE + "' ";
        }
        // SEL_DATE is compared as text to C_YEAR-C_MONTH-C_DAY, so it must use the same
        // zero-padded parts that insertKcHistory stores.
        if (SEL_DATE.length() > 0 && !SEL_DATE.equals("0") && !SEL_DATE.equals("999")) {
            sql0 += "  AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) ='" + SEL_DATE + "'";
        }

        int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        // Page counts round up: 45 rows at COUNT 20 gives 45 / 20 + 1 = 3. COUNT 0 with any
        // matching rows throws ArithmeticException at the modulo.
        if (rowNum > 0) {
            if (rowNum % COUNT == 0) {
                page_count = rowNum / COUNT;
            } else {
                page_count = rowNum / COUNT + 1;
            }
        }

        String sql = "SELECT * FROM " + kcHistoryTable + " WHERE 1=1 ";
        if (WL_ID.length() > 0 && !WL_ID.equals("999") && !WL_ID.equals("999")) {
            sql += " AND WL_ID='" + WL_ID + "' ";
        }
        if (KW_ID.length() > 0 && !KW_ID.equals("999") && !KW_ID.equals("0")) {
            sql += " AND KW_ID = '" + KW_ID + "' ";
        }
        if (KC_TYPE != 999) {
            sql += " AND KC_TYPE = '" + KC_TYPE + "' ";
        }
        if (SEL_DATE.length() > 0 && !SEL_DATE.equals("0") && !SEL_DATE.equals("999")) {
            sql += "  AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) ='" + SEL_DATE + "'";
        }

        // PAGE 0 and 1 both mean the first page; PAGE 3 with COUNT 20 gives LIMIT 40,20.
        int p = 0;
        if (PAGE == 0 || PAGE == 1) {
            p = 0;
        } else {
            p = (PAGE - 1) * COUNT;
        }
        sql += " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + COUNT + " ";

        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            rec = this.formatKc(ctx, rec);
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (PAGE == 0 || PAGE == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", PAGE);
        }
        out_rec.put("PAGE_SIZE", COUNT);
        out_rec.put("DATAS", recs);
        return out_rec;
    }


    /**
     * History rows keyed by an inbound id (saveInbound stores INBOUND_ID in their ORDER_ID column)
     * join to t_sys_inbound, so filtering on t2.ORDER_ID finds them by the inbound's ORDER_ID.
     * Each row gains WL fields and the first user display-name record.
     */
    @Override
    public RecordSet getAllKcHistoryByOrder(Context ctx, String ORDER_ID, int KC_TYPE) {

        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + kcHistoryTable + " t1 LEFT JOIN " + "t_sys_inbound" + " t2 ON t1.ORDER_ID=t2.INBOUND_ID WHERE 1=1 ";
        if (ORDER_ID.length() > 0 && !ORDER_ID.equals("999") && !ORDER_ID.equals("999")) {
            sql += " AND t2.ORDER_ID='" + ORDER_ID + "' ";
        }

        if (KC_TYPE != 999) {
            sql += " AND t1.KC_TYPE = '" + KC_TYPE + "' ";
        }

        sql += " ORDER BY t2.INBOUND_TIME DESC ";
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {

            String WL_ID = rec.getString("WL_ID");
            Record wl = GlobalLogics.getWl().getSingleWlSimpleLess(WL_ID);
            wl.copyTo(rec);

            String USER_ID = rec.getString("USER_ID");
            Record user = GlobalLogics.getUser().getAllDisPlayNameByIDs(USER_ID).getFirstRecord();
            user.copyTo(rec);
        }
        return recs;
    }

    /**
     * Lists order product rows with IFRK=0 from non-deleted orders, adding order fields, WL fields
     * and HAS_IN, the KC_TYPE 10 history total for that order and WL; three lookups per row.
     */
    @Override
    public RecordSet getAllKcHistoryPageList(Context ctx) {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + orderWlTable + " WHERE IFRK=0 AND ORDER_ID IN (SELECT ORDER_ID FROM " + orderTable + " WHERE DELETE_TIME IS NULL)";
        sql += " ORDER BY ORDER_ID DESC ";
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            String ORDER_ID = rec.getString("ORDER_ID");
            Record order = GlobalLogics.getGysOrderLogic().getOrderIDByID(ORDER_ID);
            order.copyTo(rec);

            String WL_ID = rec.getString("WL_ID");
            Record wl = GlobalLogics.getWl().getSingleWlSimpleLess(WL_ID);
            wl.copyTo(rec);
            float HAS_IN = this.getKcHistory(ORDER_ID, WL_ID);
            rec.put("HAS_IN", HAS_IN);
        }
        return recs;
    }

    /**
     * Builds a day-by-day net count series for one page of WL rows. Without START_TIME and
     * END_TIME the range runs from 00:00:00 of TimeUtils.getTomorrowDay(-7) to now. Each cell is
     * getAllProCountNow for that WL and date, so the query count is the page size times the number
     * of dates.
     */
    @Override
    public Record getWlPageListReportForKc(String WL_TYPE, String WL_CODE, String WL_NAME, String START_TIME, String END_TIME, int page, int count) {
        TimeUtils tg = new TimeUtils();
        long startTime = Constants.dateString2long(START_TIME);
        long endTime = Constants.dateString2long(END_TIME);
        if (startTime == 0 && endTime == 0) {
            startTime = Constants.dateString2long(TimeUtils.getTomorrowDay(-7) + " 00:00:00");
            endTime = DateUtils.nowMillis();
        }
        // Whole days, truncated: a span of 7.5 days gives 7, and the loop then yields 8 dates
        // counted back from endTime.
        long day = (endTime - startTime) / (24 * 3600 * 1000);

        /*先拿到日期序列*/
        RecordSet recs_day = new RecordSet();
        // An end before the start returns an empty Record without any page fields.
        if (day < 0) {
            return new Record();
        } else if (day == 0) {
            Record rec_day = new Record();
            rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime)));
            recs_day.add(rec_day);
        } else {
            for (int i = 0; i <= day; i++) {//这里考虑数组从0开始
                Record rec_day = new Record();
                long nowDayMillis = endTime - i * (24 * 3600 * 1000);
                String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
                rec_day.put("DATE", dayStr);
                recs_day.add(rec_day);
            }
        }
        recs_day.sort("DATE", true);//正序 小的在前

        SQLExecutor se = read_getSqlExecutor();
        String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
        if (WL_CODE.length() > 0 && !WL_CODE.equals("999")) {
            sql0 += " AND WL_CODE LIKE '%" + WL_CODE + "%'";
        }
        if (WL_NAME.length() > 0 && !WL_NAME.equals("999")) {
            sql0 += " AND WL_NAME LIKE '%" + WL_NAME + "%'";
        }
        if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999")) {
            sql0 += " AND WL_TYPE='" + WL_TYPE + "'";
        }

        // Same round-up paging as getAllKcHistory, counted over WL rows.
        int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        String sql = "SELECT WL_ID,WL_TYPE,WL_CODE,WL_SPEC,WL_NAME,WL_DW FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
        if (WL_CODE.length() > 0 && !WL_CODE.equals("999")) {
            sql += " AND WL_CODE LIKE '%" + WL_CODE + "%'";
        }
        if (WL_NAME.length() > 0 && !WL_NAME.equals("999")) {
            sql += " AND WL_NAME LIKE '%" + WL_NAME + "%'";
        }
        if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999")) {
            sql += " AND WL_TYPE='" + WL_TYPE + "'";
        }

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";

        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            RecordSet temp_recs = new RecordSet();
            for (Record count_rec : recs_day) {
                Record temp = new Record();
                temp.put("DATE", count_rec.getString("DATE"));
                temp.put("ALL_COUNT", this.getAllProCountNow(rec.getString("WL_ID"), count_rec.getString("DATE")));
                temp_recs.add(temp);
            }
            rec.put("K_ALL_COUNT", temp_recs);
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;

    }


    /**
     * Net of all history rows for WL_ID up to and including nowDate, across every KW: rows +10, +5
     * and a K_FLAG 0 row of 3 give 12. The date test compares text, which orders correctly only
     * when the stored parts are zero-padded.
     */
    public float getAllProCountNow(String WL_ID, String nowDate) {
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT WL_ID,K_FLAG,K_COUNT FROM " + kcHistoryTable + " WHERE WL_ID='" + WL_ID + "' AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) <='" + nowDate + "' ";
        RecordSet recs = se.executeRecordSet(sql, null);
        float n = 0;

        //库存直接算当前的
        for (Record rec : recs) {
            int K_FLAG = (int) rec.getInt("K_FLAG");
            if (K_FLAG > 0) {
                n = n + rec.getFloat0("K_COUNT");
            } else {
                n = n - rec.getFloat0("K_COUNT");
            }
        }
        return n;
    }

    /**
     * For each date in the range, sums K_COUNT of KC rows of this WL_ID whose C_DATE equals that
     * date; the default range starts at getTomorrowDay(-15), and ALL_COUNT is 0 when no row comes
     * back.
     */
    @Override
    public Record getReportWl(Context ctx, String WL_ID, String START_TIME, String END_TIME) {
        SQLExecutor se = read_getSqlExecutor();
        TimeUtils tg = new TimeUtils();
        long startTime = Constants.dateString2long(START_TIME);
        long endTime = Constants.dateString2long(END_TIME);
        if (startTime == 0 && endTime == 0) {
            startTime = Constants.dateString2long(TimeUtils.getTomorrowDay(-15) + " 00:00:00");
            endTime = DateUtils.nowMillis();
        }
        long day = (endTime - startTime) / (24 * 3600 * 1000);

        /*先拿到日期序列*/
        RecordSet recs_day = new RecordSet();
        if (day < 0) {
            return new Record();
        } else if (day == 0) {
            Record rec_day = new Record();
            rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime)));
            recs_day.add(rec_day);
        } else {
            for (int i = 0; i <= day; i++) {//这里考虑数组从0开始
                Record rec_day = new Record();
                long nowDayMillis = endTime - i * (24 * 3600 * 1000);
                String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
                rec_day.put("DATE", dayStr);
                recs_day.add(rec_day);
            }
        }
        recs_day.sort("DATE", true);//正序 小的在前

        for (Record count_rec : recs_day) {
            String sql = "SELECT SUM(K_COUNT) AS ALL_COUNT FROM " + kcTable + " WHERE  WL_ID='" + WL_ID + "' AND C_DATE='" + count_rec.getString("DATE") + "' ";
            Record rec = se.executeRecord(sql, null);

            count_rec.put("ALL_COUNT", rec.isEmpty() ? 0 : rec.getFloat0("ALL_COUNT"));
        }

        Record out_rec = new Record();
        out_rec.put("K_ALL_COUNT", recs_day);
        return out_rec;
    }

    /**
     * Returns every matching non-deleted WL, unpaged, with a per-day series: WL_IN and WL_OUT
     * total the day's history rows by K_FLAG, and JY adds their net to the previous day's
     * daily-table total across KWs. The default range starts at getTomorrowDay(-6).
     */
    @Override
    public RecordSet getWlPageListReportForKcView(String WL_TYPE, String WL_NAME, String START_TIME, String END_TIME) {
        TimeUtils tg = new TimeUtils();
        long startTime = Constants.dateString2long(START_TIME);
        long endTime = Constants.dateString2long(END_TIME);
        if (startTime == 0 && endTime == 0) {
            startTime = Constants.dateString2long(TimeUtils.getTomorrowDay(-6) + " 00:00:00");
            endTime = DateUtils.nowMillis();
        }
        long day = (endTime - startTime) / (24 * 3600 * 1000);

        /*先拿到日期序列*/
        RecordSet recs_day = new RecordSet();
        if (day < 0) {
            return new RecordSet();
        } else if (day == 0) {
            Record rec_day = new Record();
            rec_day.put("DATE", new SimpleDateFormat("yyyy-MM-dd").format(new Date(endTime)));
            recs_day.add(rec_day);
        } else {
            for (int i = 0; i <= day; i++) {//这里考虑数组从0开始
                Record rec_day = new Record();
                long nowDayMillis = endTime - i * (24 * 3600 * 1000);
                String dayStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(nowDayMillis));
                rec_day.put("DATE", dayStr);
                recs_day.add(rec_day);
            }
        }
        recs_day.sort("DATE", true);//正序 小的在前

        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
        if (WL_NAME.length() > 0 && !WL_NAME.equals("999")) {
            sql += " AND WL_NAME LIKE '%" + WL_NAME + "%'";
        }
        if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999")) {
            sql += " AND WL_TYPE='" + WL_TYPE + "'";
        }
        sql += " ORDER BY WL_NAME ASC ";
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            RecordSet temp_recs = new RecordSet();
            for (Record count_rec : recs_day) {
                Record temp = new Record();
                temp.put("DATE", count_rec.getString("DATE"));

                String preDay = tg.getOtherDaySimple(count_rec.getString("DATE"), -1);
                // The opening figure depends on wlKcCountDaily having stored the previous day;
                // with no such rows it counts as 0.
                float pre_pre_count = allKcHistoryPreday(rec.getString("WL_ID"), preDay);
                //取得当日的出入库记录
                String sql1 = "SELECT WL_ID,K_FLAG,K_COUNT FROM " + kcHistoryTable + " WHERE WL_ID='" + rec.getString("WL_ID") + "' AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) ='" + count_rec.getString("DATE") + "' ";

                RecordSet recs1 = se.executeRecordSet(sql1, null);
                float m = 0;
                float n = 0;

                for (Record rec1 : recs1) {
                    int K_FLAG = (int) rec1.getInt("K_FLAG");
                    if (K_FLAG > 0) {
                        m = m + rec1.getFloat0("K_COUNT");
                    } else {
                        n = n + rec1.getFloat0("K_COUNT");
                    }
                }
                temp.put("WL_IN", m);
                temp.put("WL_OUT", n);
                // For example, opening 20, in 5 and out 8 give JY 17.
                temp.put("JY", pre_pre_count + m - n);
                temp_recs.add(temp);
            }
            rec.put("K_ALL_COUNT", temp_recs);
        }
        return recs;
    }


    /**
     * Returns every matching WL with a three-month series: START_TIME and the two months before
     * it, each compared to C_YEAR-C_MONTH, so START_TIME is expected as yyyy-MM. Counts are read
     * with getInt and cast to int, and JY adds the month's net to the daily-table balance on the
     * last day of the previous month.
     */
    @Override
    public RecordSet getWlKcJeMonthReport(String WL_TYPE, String WL_NAME, String START_TIME) {
        TimeUtils tg = new TimeUtils();
        String preMonth = TimeUtils.getOtherMonth(START_TIME, -1);
        String preMonth2 = TimeUtils.getOtherMonth(START_TIME, -2);

        RecordSet recs_day = new RecordSet();
        recs_day.add(new Record().set("YEAR_MONTH", preMonth2));
        recs_day.add(new Record().set("YEAR_MONTH", preMonth));
        recs_day.add(new Record().set("YEAR_MONTH", START_TIME));

        recs_day.sort("DATE", true);//正序 小的在前

        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
        if (WL_NAME.length() > 0 && !WL_NAME.equals("999")) {
            sql += " AND WL_NAME LIKE '%" + WL_NAME + "%'";
        }
        if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999")) {
            sql += " AND WL_TYPE='" + WL_TYPE + "'";
        }
        sql += " ORDER BY WL_NAME ASC ";
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            RecordSet temp_recs = new RecordSet();
            for (Record count_rec : recs_day) {
                Record temp = new Record();
                temp.put("DATE", count_rec.getString("YEAR_MONTH"));

                String sql1 = "SELECT WL_ID,K_FLAG,K_COUNT FROM " + kcHistoryTable + " WHERE WL_ID='" + rec.getString("WL_ID") + "' AND CONCAT(C_YEAR,'-',C_MONTH) ='" + count_rec.getString("YEAR_MONTH") + "' ";

                RecordSet recs1 = se.executeRecordSet(sql1, null);
                float m = 0;
                float n = 0;
                for (Record rec1 : recs1) {
                    int K_FLAG = (int) rec1.getInt("K_FLAG");
                    if (K_FLAG > 0) {
                        m = m + (int) rec1.getInt("K_COUNT");
                    } else {
                        n = n + (int) rec1.getInt("K_COUNT");
                    }
                }
                temp.put("WL_IN", m);
                temp.put("WL_OUT", n);
                //上月最后一天的结存作为本月期初
                String now_year_month = TimeUtils.getOtherMonth(count_rec.getString("YEAR_MONTH"), -1);
                // The substrings assume the shifted month comes back as yyyy-MM: year from
                // characters 0–4, month from 5–7.
                String now_year = now_year_month.substring(0, 4);
                String now_month = now_year_month.substring(5, 7);
                String last_day = tg.getMonthLastDay(Integer.parseInt(now_year), Integer.parseInt(now_month));
                // When that last day has no rows, lastKcHistoryDailyAll falls back to the latest
                // stored day of the same month.
                float last_count = lastKcHistoryDailyAll(rec.getString("WL_ID"), last_day);
                temp.put("JY", last_count + m - n);
                temp_recs.add(temp);
            }
            rec.put("K_ALL_COUNT", temp_recs);
        }
        return recs;
    }

    /**
     * 每日进行仓库切割
     */
    @Override
    public int wlKcCountDaily() {
        // For each non-deleted WL and each KW_ID present in the KC table, stores yesterday's
        // balance in the daily table: the stored balance of two days ago (0 if missing) plus
        // yesterday's additions minus subtractions. The chain needs one run per day; after a
        // skipped day the next run starts from 0. Returns the number of WL rows, not of rows
        // written.
        TimeUtils tg = new TimeUtils();

        SQLExecutor se = getSqlExecutor();

        String preDay1 = TimeUtils.getTomorrowDay(-1);
        String preDay2 = TimeUtils.getTomorrowDay(-2);

        String sql_kw = "SELECT DISTINCT(KW_ID) AS KW_ID FROM " + kcTable + " ";
        RecordSet recs_kw = se.executeRecordSet(sql_kw, null);

        String sql = "SELECT WL_ID FROM " + wlTable + " WHERE DELETE_TIME IS NULL ";
        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec_wl : recs) {
            for (Record kw : recs_kw) {

                float pre_pre_count = 0f;
                Record rec_pre_pre = existsKcHistoryDaily(rec_wl.getString("WL_ID"), preDay2, kw.getString("KW_ID"));
                if (!rec_pre_pre.isEmpty()) {
                    pre_pre_count = rec_pre_pre.getFloat0("K_COUNT");
                }

                //取得前一天的出入库记录
                String sql1 = "SELECT WL_ID,K_FLAG,K_COUNT FROM " + kcHistoryTable + " WHERE WL_ID='" + rec_wl.getString("WL_ID") + "' AND KW_ID='" + kw.getString("KW_ID") + "' AND CONCAT(C_YEAR,'-',C_MONTH,'-',C_DAY) ='" + preDay1 + "' ";

                // For example, a stored 40 two days ago and yesterday's rows +10 and a K_FLAG 0
                // row of 15 give a balance of 35 for yesterday.
                RecordSet recs1 = se.executeRecordSet(sql1, null);
                float m = 0;
                float n = 0;
                for (Record rec1 : recs1) {
                    int K_FLAG = (int) rec1.getInt("K_FLAG");
                    if (K_FLAG > 0) {
                        m = m + rec1.getFloat0("K_COUNT");
                    } else {
                        n = n + rec1.getFloat0("K_COUNT");
                    }
                }
                //前一天的结存数
                float jy = pre_pre_count + m - n;
                saveKcHistoryDaily(rec_wl.getString("WL_ID"), String.valueOf(jy), preDay1, kw.getString("KW_ID"));
            }
        }
        return recs.size();
    }


    /**
     * Inserts or overwrites the daily row for WL_ID, KW_ID and day, so re-running wlKcCountDaily
     * for the same day replaces its figures instead of duplicating them.
     */
    public boolean saveKcHistoryDaily(String WL_ID, String K_COUNT, String YEAR_MONTH_DAY, String KW_ID) {

        Record rec = existsKcHistoryDaily(WL_ID, YEAR_MONTH_DAY, KW_ID);
        if (rec.isEmpty()) {
            String DAILY_KC_ID = String.valueOf(RandomUtils.generateId());
            String sql = "INSERT INTO " + kcHistoryDailyTable + " (DAILY_KC_ID,WL_ID, K_COUNT, YEAR_MONTH_DAY, KW_ID) VALUES ('" +
                    DAILY_KC_ID + "','" + WL_ID + "','" + K_COUNT + "','" + YEAR_MONTH_DAY + "','" + KW_ID + "' ) ";
            SQLExecutor se = getSqlExecutor();
            long n = se.executeUpdate(sql);
            return n > 0;
        } else {
            return this.updateKcHistoryDaily(WL_ID, K_COUNT, YEAR_MONTH_DAY, KW_ID);
        }

    }

    /**
     * Looks up one daily row by its three-part key on the read database.
     */
    public Record existsKcHistoryDaily(String WL_ID, String YEAR_MONTH_DAY, String KW_ID) {
        String sql = "SELECT * FROM " + kcHistoryDailyTable + " WHERE WL_ID='" + WL_ID + "' AND YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "' AND KW_ID = '" + KW_ID + "' ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * Totals the daily rows of WL_ID on one day across all KW_IDs; 0 when none exist.
     */
    public float allKcHistoryPreday(String WL_ID, String YEAR_MONTH_DAY) {
        String sql = "SELECT * FROM " + kcHistoryDailyTable + " WHERE WL_ID='" + WL_ID + "' AND YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "' ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        float K_COUNT = 0;
        if (recs.size() > 0) {
            for (Record rec : recs) {
                K_COUNT = K_COUNT + rec.getFloat0("K_COUNT");
            }
        }
        return K_COUNT;
    }

    /**
     * Totals the daily rows of WL_ID on the given day across KW_IDs; with none, it sums the latest
     * day of the same yyyy-MM that has rows, so if the month's last stored day is the 28th, that
     * day's rows are used.
     */
    public float lastKcHistoryDailyAll(String WL_ID, String YEAR_MONTH_DAY) {
        String sql = "SELECT K_COUNT FROM " + kcHistoryDailyTable + " WHERE WL_ID='" + WL_ID + "' AND YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "' ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        float K_COUNT = 0;

        if (recs.size() > 0) {
            for (Record rec : recs) {
                K_COUNT = K_COUNT + rec.getFloat0("K_COUNT");
            }
        } else {
            //当天没有记录时，取该月最后一个有记录的日期
            String sql_1 = "SELECT DISTINCT(YEAR_MONTH_DAY) AS YEAR_MONTH_DAY FROM  " + kcHistoryDailyTable + " WHERE WL_ID='" + WL_ID + "' AND LEFT(YEAR_MONTH_DAY,7) = '" + YEAR_MONTH_DAY.substring(0, 7) + "' ORDER BY YEAR_MONTH_DAY DESC ";
            RecordSet recs_1 = se.executeRecordSet(sql_1, null);
            String last_day = recs_1.getFirstRecord().getString("YEAR_MONTH_DAY");
            String sql2 = "SELECT K_COUNT FROM " + kcHistoryDailyTable + " WHERE WL_ID='" + WL_ID + "' AND YEAR_MONTH_DAY = '" + last_day + "' ";
            RecordSet recs2 = se.executeRecordSet(sql2, null);
            for (Record rec2 : recs2) {
                K_COUNT = K_COUNT + rec2.getInt("K_COUNT");
            }
        }
        return K_COUNT;
    }

    public boolean updateKcHistoryDaily(String WL_ID, String K_COUNT, String YEAR_MONTH_DAY, String KW_ID) {
        String sql = "UPDATE " + kcHistoryDailyTable + " SET K_COUNT='" + K_COUNT + "' WHERE WL_ID='" + WL_ID + "' AND YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "' AND KW_ID = '" + KW_ID + "' ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    /**
     * Records a receipt in one transaction: an inbound header, then per WL index an inbound
     * product row, a history row and a KC insert or relative update. After a successful commit it
     * recomputes RK_COUNT per WL of the order and sets the order's INBOUND_STATE and
     * INBOUND_COUNT. The comma lists are index-aligned with WL_IDS; a shorter list throws
     * ArrayIndexOutOfBoundsException before anything commits.
     */
    @Override
    public boolean saveInbound(String INBOUND_ID, String ORDER_ID, String CREATE_USER_ID, String OPERATE_USER_ID, String KW_ID, String KW_NAME,
                               String INBOUND_TIME, String WL_IDS, String WL_CODES, String PRODUCTION_DATES, String INBOUND_COUNTS, String INBOUND_COUNT,
                               int KC_TYPE, int K_FLAG, String GYS_ID, String GYS_NAME, String INBOUND_MEMO) {

        String NOW = DateUtils.now();
        Transaction transaction = SqlEx.transaction()
                .addEx(SqlEx.insert("t_sys_inbound")
                        .column("INBOUND_ID", "CREATE_TIME", "ORDER_ID", "CREATE_USER_ID", "OPERATE_USER_ID", "KW_ID", "INBOUND_TIME", "GYS_ID", "GYS_NAME", "MEMO")
                        .value(INBOUND_ID, NOW, ORDER_ID, CREATE_USER_ID, OPERATE_USER_ID, KW_ID, INBOUND_TIME, GYS_ID, GYS_NAME, INBOUND_MEMO));

        String[] wlids = WL_IDS.split(",");
        String[] wlcodes = WL_CODES.split(",");
        // The default split drops trailing empty strings, so "a,b," yields two entries and a
        // trailing blank production date shortens its array.
        String[] productiondates = PRODUCTION_DATES.split(",");
        String[] inboundcounts = INBOUND_COUNTS.split(",");

        int RK_COUNT_SUM = 0;

        for (int i = 0; i < wlids.length; i++) {
            transaction.addEx(SqlEx.insert("t_sys_inbound_product")
                    .column("INBOUND_ID", "WL_ID", "WL_CODE_NUMBER", "CREATE_TIME", "INBOUND_COUNT", "PRODUCTION_DATE", "GYS_ID", "GYS_NAME")
                    .value(INBOUND_ID, wlids[i], wlcodes[i], NOW, inboundcounts[i], productiondates[i], GYS_ID, GYS_NAME));

            // The history row's ORDER_ID column receives INBOUND_ID, which is how
            // getAllKcHistoryByOrder joins back to t_sys_inbound; the date parts come from NOW.
            String HISTORY_ID = String.valueOf(RandomUtils.generateId());
            String C_YEAR = NOW.substring(0, 4);
            String C_MONTH = NOW.substring(5, 7);
            String C_DAY = NOW.substring(8, 10);
            transaction.addEx(SqlEx.insert("t_sys_wl_kc_history")
                    .column("HISTORY_ID", "ORDER_ID", "WL_ID", "KC_TYPE", "K_FLAG", "K_COUNT", "CREATE_TIME", "KW_ID", "KW_NAME", "USER_ID", "C_YEAR", "C_MONTH", "C_DAY", "DATE")
                    .value(HISTORY_ID, INBOUND_ID, wlids[i], KC_TYPE, K_FLAG, inboundcounts[i], NOW, KW_ID, KW_NAME, OPERATE_USER_ID, C_YEAR, C_MONTH, C_DAY, NOW));

            //仓库
            Record REC = getExistsKc(wlids[i], KW_ID);

            // The KC lookup sees only rows committed before this call, so insert versus update is
            // decided per item against that state, and newKc is used only on the insert path.
            BigDecimal quantity = new BigDecimal(inboundcounts[i]);
            BigDecimal old_kc = REC.getDecimal("K_COUNT");
            String newKc;
            if (K_FLAG == 1) {
                newKc = old_kc.add(quantity).toString();
            } else {
                newKc = old_kc.subtract(quantity).toString();
            }
            if (REC.isEmpty()) {
                String KC_ID = String.valueOf(RandomUtils.generateId());
                transaction.addEx(SqlEx.insert("t_sys_wl_kc")
                        .column("KC_ID", "WL_ID", "K_COUNT", "KW_ID", "KW_NAME", "CREATE_TIME", "LAST_UPDATE_TIME")
                        .value(KC_ID, wlids[i], newKc, KW_ID, KW_NAME, NOW, NOW));
            } else {
                // 在库中的现有数量上加减，同时进行的出入库与同一物料的多行都计入
                transaction.addStr("UPDATE t_sys_wl_kc SET K_COUNT = K_COUNT + (" + (K_FLAG == 1 ? quantity : quantity.negate())
                        + "), LAST_UPDATE_TIME = '" + NOW + "' WHERE WL_ID = '" + esc(wlids[i]) + "' AND KW_ID = '" + esc(KW_ID) + "'");
            }
        }

        // The order updates below run outside the transaction, after it has committed.
        boolean b = transaction.commit().success();
        //修改入库状态
        if (b) {
            // INBOUND_STATE starts at "3" and becomes "2" as soon as any product still has
            // WL_COUNT above RK_COUNT: WL_COUNT 10 and RK_COUNT 6 leave 4 and give "2".
            String INBOUND_STATE = "3";
            //查出每种商品累计入库数量
            RecordSet recordSet = Q.list("SELECT MAX(t1.inbound_id) inbound_id,t2.order_id,wl_id,SUM(t1.inbound_count) inbound_count " +
                    " FROM t_sys_inbound_product t1 " +
                    " LEFT JOIN `t_sys_inbound` t2 " +
                    " ON t1.inbound_id=t2.inbound_id " +
                    " WHERE t2.order_id='" + ORDER_ID + "' " +
                    " GROUP BY t1.wl_id");
            // RK_COUNT is overwritten with the cumulative SUM over every inbound of the order
            // rather than incremented, so repeated receipts do not double-count.
            for (Record record : recordSet) {
                String inbound_count = record.getString("inbound_count");
                String wl_id = record.getString("wl_id");
                SqlEx.update("t_sys_order_product")
                        .column("RK_COUNT")
                        .value(inbound_count)
                        .where("ORDER_ID='" + ORDER_ID + "'")
                        .and("WL_ID='" + wl_id + "'").toResult();
            }
            //查出t_sys_order_product全部的信息
            RecordSet rs = SqlEx.dql().select("*").from("t_sys_order_product").where("ORDER_ID='" + ORDER_ID + "'").toRecordSet();
            //修改订单入库状态
            for (Record record : rs) {
                String wl_count = record.getString("WL_COUNT");
                String rk_count = record.getString("RK_COUNT");
                if (Integer.parseInt(wl_count) - Integer.parseInt(rk_count) > 0) {
                    INBOUND_STATE = "2";
                    break;
                }
            }
            // INBOUND_COUNT is the caller's current value plus one and must parse as an integer.
            SqlEx.update("t_sys_order")
                    .column("INBOUND_STATE", "INBOUND_COUNT")
                    .value(INBOUND_STATE, Integer.parseInt(INBOUND_COUNT) + 1)
                    .where("ORDER_ID='" + ORDER_ID + "'").toResult();
            return true;
        }
        return true;
    }

    /**
     * Records an issue in one transaction: a header, then per index an outbound product row, a
     * raise of OUTBOUND_COUNT on the matching inbound product row, a history row with K_FLAG 0 and
     * a KC insert or relative subtraction. All comma lists are index-aligned with WL_IDS.
     */
    @Override
    public boolean saveOutbound(String OUTBOUND_ID, String WL_IDS, String KW_IDS, String INBOUND_IDS, String OUTBOUND_COUNTS
            , String OPERATE_USER_ID, String CREATE_USER_ID, String OUTBOUND_TIME, String OUTBOUND_TYPE, String ALREADY_OUTBOUND_COUNT
            , String KW_NAMES, String CHANNEL_ID, String PROVINCE_ID, String CITY_ID, String DELIVER_ID, String GYS_IDS, String GYS_NAMES
            , String PRODUCTION_DATES, String OUTBOUND_MEMO) {

        String NOW = DateUtils.now();
        Transaction transaction = SqlEx.transaction()
                .addEx(SqlEx.insert("t_sys_outbound")
                        .column("OUTBOUND_ID", "CREATE_TIME", "CREATE_USER_ID", "OPERATE_USER_ID", "OUTBOUND_TIME", "OUTBOUND_TYPE", "MEMO")
                        .value(OUTBOUND_ID, NOW, CREATE_USER_ID, OPERATE_USER_ID, OUTBOUND_TIME, OUTBOUND_TYPE, OUTBOUND_MEMO));

        String[] wlids = WL_IDS.split(",");
        String[] inboundids = INBOUND_IDS.split(",");
        String[] kwids = KW_IDS.split(",");
        String[] kwnames = KW_NAMES.split(",");
        String[] outboundcounts = OUTBOUND_COUNTS.split(",");
        String[] alreadyoutboundcounts = ALREADY_OUTBOUND_COUNT.split(",");
        // split with limit -1 keeps trailing empty entries, so "g1,," yields three values and
        // blank supplier or date positions stay aligned with their WL.
        String[] gysids = GYS_IDS.split(",",-1);
        String[] gysnames = GYS_NAMES.split(",",-1);
        String[] productiondates = PRODUCTION_DATES.split(",",-1);
        for (int i = 0; i < wlids.length; i++) {
            transaction.addEx(SqlEx.insert("t_sys_outbound_product")
                    .column("OUTBOUND_ID", "WL_ID", "KW_ID", "INBOUND_ID", "CREATE_TIME", "OUTBOUND_COUNT", "CHANNEL_ID", "PROVINCE_ID", "CITY_ID", "DELIVER_ID", "KW_NAME", "GYS_ID", "GYS_NAME", "PRODUCTION_DATE")
                    .value(OUTBOUND_ID, wlids[i], kwids[i], inboundids[i], NOW, outboundcounts[i], CHANNEL_ID, PROVINCE_ID, CITY_ID, DELIVER_ID, kwnames[i], gysids[i], gysnames[i], productiondates[i]));

            // The inbound product row is chosen by INBOUND_ID, WL_ID and PRODUCTION_DATE, and its
            // OUTBOUND_COUNT is set to the caller's already-issued count plus this one: 3 and 2
            // store 5.
            transaction.addEx(SqlEx.update("t_sys_inbound_product")
                    .column("OUTBOUND_COUNT")
                    .value(Integer.parseInt(alreadyoutboundcounts[i]) + Integer.parseInt(outboundcounts[i]))
                    .where("INBOUND_ID='" + inboundids[i] + "'")
                    .and("WL_ID='" + wlids[i] + "'")
                    .and("PRODUCTION_DATE='" + productiondates[i] + "'"));

            String HISTORY_ID = String.valueOf(RandomUtils.generateId());
            String C_YEAR = NOW.substring(0, 4);
            String C_MONTH = NOW.substring(5, 7);
            String C_DAY = NOW.substring(8, 10);
            // K_FLAG is fixed at 0, so the KC change is a subtraction: a quantity of 4 becomes
            // K_COUNT + (-4). OUTBOUND_TYPE is stored as the history KC_TYPE.
            int K_FLAG = 0;
            transaction.addEx(SqlEx.insert("t_sys_wl_kc_history")
                    .column("HISTORY_ID", "ORDER_ID", "WL_ID", "KC_TYPE", "K_FLAG", "K_COUNT", "CREATE_TIME", "KW_ID", "KW_NAME", "USER_ID", "C_YEAR", "C_MONTH", "C_DAY", "DATE")
                    .value(HISTORY_ID, OUTBOUND_ID, wlids[i], OUTBOUND_TYPE, K_FLAG, outboundcounts[i], NOW, kwids[i], kwnames[i], OPERATE_USER_ID, C_YEAR, C_MONTH, C_DAY, NOW));

            //仓库
            Record REC = getExistsKc(wlids[i], kwids[i]);

            BigDecimal quantity = new BigDecimal(outboundcounts[i]);
            BigDecimal old_kc = REC.getDecimal("K_COUNT");
            String newKc;
            if (K_FLAG == 1) {
                newKc = old_kc.add(quantity).toString();
            } else {
                newKc = old_kc.subtract(quantity).toString();
            }
            if (REC.isEmpty()) {
                String KC_ID = String.valueOf(RandomUtils.generateId());
                transaction.addEx(SqlEx.insert("t_sys_wl_kc")
                        .column("KC_ID", "WL_ID", "K_COUNT", "KW_ID", "KW_NAME", "CREATE_TIME", "LAST_UPDATE_TIME")
                        .value(KC_ID, wlids[i], newKc, kwids[i], kwnames[i], NOW, NOW));
            } else {
                // 在库中的现有数量上加减，同时进行的出入库与同一物料的多行都计入
                transaction.addStr("UPDATE t_sys_wl_kc SET K_COUNT = K_COUNT + (" + (K_FLAG == 1 ? quantity : quantity.negate())
                        + "), LAST_UPDATE_TIME = '" + NOW + "' WHERE WL_ID = '" + esc(wlids[i]) + "' AND KW_ID = '" + esc(kwids[i]) + "'");
            }
        }

        return transaction.commit().success();
    }

    /**
     * Commits a transaction holding only the t_sys_move header with STATUS 0; no count changes
     * here.
     */
    @Override
    public boolean saveMove(String MOVE_ID, String WL_IDS, String INBOUND_IDS, String OUTBOUND_COUNTS, String CREATE_USER_ID
            , String OPERATE_USER_ID, String MOVE_TIME, String ALREADY_OUTBOUND_COUNT, String GYS_IDS, String GYS_NAMES
            , String PRODUCTION_DATES, String MOVE_MEMO, String FROM_KW_ID, String TO_KW_ID) {

        String NOW = DateUtils.now();
        Transaction transaction = SqlEx.transaction()
                .addEx(SqlEx.insert("t_sys_move")
                        .column("MOVE_ID", "CREATE_TIME", "MOVE_TIME", "CREATE_USER_ID", "OPERATE_USER_ID", "FROM_KW_ID", "TO_KW_ID", "STATUS", "MEMO")
                        .value(MOVE_ID, NOW, MOVE_TIME, CREATE_USER_ID, OPERATE_USER_ID, FROM_KW_ID, TO_KW_ID, 0, MOVE_MEMO));

        String[] wlids = WL_IDS.split(",");
        String[] inboundids = INBOUND_IDS.split(",");
        String[] outboundcounts = OUTBOUND_COUNTS.split(",");
        String[] alreadyoutboundcounts = ALREADY_OUTBOUND_COUNT.split(",");
        String[] gysids = GYS_IDS.split(",", -1);
        String[] gysnames = GYS_NAMES.split(",", -1);
        String[] productiondates = PRODUCTION_DATES.split(",", -1);

        return transaction.commit().success();

    }

    /**
     * Single-item receipt: header with INBOUND_TYPE set to KC_TYPE, one product row, one history
     * row and a KC change following K_FLAG, all in one transaction whose success is returned. No
     * order or supplier columns are written.
     */
    @Override
    public boolean saveInboundOther(String INBOUND_ID, String CREATE_USER_ID, String OPERATE_USER_ID, String KW_ID, String KW_NAME,
                                    String INBOUND_TIME, String WL_ID, String WL_CODE, String PRODUCTION_DATE, String INBOUND_COUNT,
                                    int KC_TYPE, int K_FLAG, String INBOUND_MEMO) {

        String NOW = DateUtils.now();
        Transaction transaction = SqlEx.transaction()
                .addEx(SqlEx.insert("t_sys_inbound")
                        .column("INBOUND_ID", "CREATE_TIME", "CREATE_USER_ID", "OPERATE_USER_ID", "KW_ID", "INBOUND_TIME", "INBOUND_TYPE", "MEMO")
                        .value(INBOUND_ID, NOW, CREATE_USER_ID, OPERATE_USER_ID, KW_ID, INBOUND_TIME, KC_TYPE, INBOUND_MEMO));

        transaction.addEx(SqlEx.insert("t_sys_inbound_product")
                .column("INBOUND_ID", "WL_ID", "WL_CODE_NUMBER", "CREATE_TIME", "INBOUND_COUNT", "PRODUCTION_DATE")
                .value(INBOUND_ID, WL_ID, WL_CODE, NOW, INBOUND_COUNT, PRODUCTION_DATE));

        String HISTORY_ID = String.valueOf(RandomUtils.generateId());
        String C_YEAR = NOW.substring(0, 4);
        String C_MONTH = NOW.substring(5, 7);
        String C_DAY = NOW.substring(8, 10);
        transaction.addEx(SqlEx.insert("t_sys_wl_kc_history")
                .column("HISTORY_ID", "ORDER_ID", "WL_ID", "KC_TYPE", "K_FLAG", "K_COUNT", "CREATE_TIME", "KW_ID", "KW_NAME", "USER_ID", "C_YEAR", "C_MONTH", "C_DAY", "DATE")
                .value(HISTORY_ID, INBOUND_ID, WL_ID, KC_TYPE, K_FLAG, INBOUND_COUNT, NOW, KW_ID, KW_NAME, OPERATE_USER_ID, C_YEAR, C_MONTH, C_DAY, NOW));

        //仓库
        Record REC = getExistsKc(WL_ID, KW_ID);

        BigDecimal quantity = new BigDecimal(INBOUND_COUNT);
        BigDecimal old_kc = REC.getDecimal("K_COUNT");
        String newKc;
        if (K_FLAG == 1) {
            newKc = old_kc.add(quantity).toString();
        } else {
            newKc = old_kc.subtract(quantity).toString();
        }
        if (REC.isEmpty()) {
            String KC_ID = String.valueOf(RandomUtils.generateId());
            transaction.addEx(SqlEx.insert("t_sys_wl_kc")
                    .column("KC_ID", "WL_ID", "K_COUNT", "KW_ID", "KW_NAME", "CREATE_TIME", "LAST_UPDATE_TIME")
                    .value(KC_ID, WL_ID, newKc, KW_ID, KW_NAME, NOW, NOW));
        } else {
            // 在库中的现有数量上加减，同时进行的出入库都计入
            transaction.addStr("UPDATE t_sys_wl_kc SET K_COUNT = K_COUNT + (" + (K_FLAG == 1 ? quantity : quantity.negate())
                    + "), LAST_UPDATE_TIME = '" + NOW + "' WHERE WL_ID = '" + esc(WL_ID) + "' AND KW_ID = '" + esc(KW_ID) + "'");
        }

        boolean b = transaction.commit().success();

        return b;
    }

    /**
     * Lists the product rows of an inbound with five WL fields copied in, one WL lookup per row.
     */
    @Override
    public RecordSet getInboundProducts(String INBOUND_ID) {
        RecordSet rs = SqlEx.dql().select("*").from("t_sys_inbound_product").where("INBOUND_ID='" + INBOUND_ID + "'").toRecordSet();
        for (Record product : rs) {
            Record PRODUCT = GlobalLogics.getWl().getSingleWlSimple(product.getString("WL_ID"));
            product.put("WL_NAME", PRODUCT.getString("WL_NAME"));
            product.put("WL_CODE", PRODUCT.getString("WL_CODE"));
            product.put("WL_DW", PRODUCT.getString("WL_DW"));
            product.put("WL_SPEC", PRODUCT.getString("WL_SPEC"));
            product.put("WL_TYPE", PRODUCT.getString("WL_TYPE"));
        }
        return rs;
    }

    /**
     * Lists the product rows of an outbound with five WL fields copied in, one WL lookup per row.
     */
    @Override
    public RecordSet getOutboundProducts(String OUTBOUND_ID) {
        RecordSet rs = SqlEx.dql().select("*").from("t_sys_outbound_product").where("OUTBOUND_ID='" + OUTBOUND_ID + "'").toRecordSet();
        for (Record product : rs) {
            Record PRODUCT = GlobalLogics.getWl().getSingleWlSimple(product.getString("WL_ID"));
            product.put("WL_NAME", PRODUCT.getString("WL_NAME"));
            product.put("WL_CODE", PRODUCT.getString("WL_CODE"));
            product.put("WL_DW", PRODUCT.getString("WL_DW"));
            product.put("WL_SPEC", PRODUCT.getString("WL_SPEC"));
            product.put("WL_TYPE", PRODUCT.getString("WL_TYPE"));
        }
        return rs;
    }

    /**
     * Reads the inbound header from the read database and adds user names, KW_NAME and
     * INBOUND_TYPE_NAME through formatInboundOrder.
     */
    @Override
    public Record getSingleInbound(String INBOUND_ID) {

        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM t_sys_inbound WHERE INBOUND_ID='" + INBOUND_ID + "'";
        Record rd = se.executeRecord(sql);
        rd = formatInboundOrder(rd);
        return rd;
    }

    /**
     * Reads the outbound header from the read database and adds user names and OUTBOUND_TYPE_NAME
     * through formatOutboundOrder.
     */
    @Override
    public Record getSingleOutbound(String OUTBOUND_ID) {

        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM t_sys_outbound WHERE OUTBOUND_ID='" + OUTBOUND_ID + "'";
        Record rd = se.executeRecord(sql);
        rd = formatOutboundOrder(rd);
        return rd;
    }

    /**
     * Returns the first joined header and product row for this inbound, KW and WL, narrowed by
     * PRODUCTION_DATE unless it is the empty string, then formatted like getSingleInbound.
     */
    @Override
    public Record getSingleInboundByWlKw(String WL_ID, String KW_ID, String INBOUND_ID, String PRODUCTION_DATE) {

        String sql = "SELECT t1.INBOUND_ID, t1.ORDER_ID, t1.CREATE_USER_ID, t1.OPERATE_USER_ID, t1.KW_ID, t1.INBOUND_TIME, t1.INBOUND_TYPE, t1.CREATE_TIME, t2.INBOUND_COUNT, t2.OUTBOUND_COUNT, t1.GYS_ID, t1.GYS_NAME FROM t_sys_inbound t1 LEFT JOIN t_sys_inbound_product t2 ON t1.`INBOUND_ID`=t2.`INBOUND_ID` WHERE KW_ID='" + KW_ID + "' AND WL_ID='" + WL_ID + "' AND t1.INBOUND_ID='" + INBOUND_ID + "'";
        if (!"".equals(PRODUCTION_DATE)) {
            sql += " AND t2.PRODUCTION_DATE='" + PRODUCTION_DATE + "'";
        }
        Record record = Q.map(sql);
        record = formatInboundOrder(record);
        return record;
    }

    @Override
    public RecordSet getInboundByWlKw(String WL_ID, String KW_ID) {

        // Rows where INBOUND_COUNT equals OUTBOUND_COUNT are excluded, leaving receipts not yet
        // fully issued; saveOutbound is what raises OUTBOUND_COUNT.
        String sql = "SELECT t1.INBOUND_ID, t1.ORDER_ID, t1.CREATE_USER_ID, t1.OPERATE_USER_ID, t1.KW_ID, t1.INBOUND_TIME, t1.INBOUND_TYPE, t1.CREATE_TIME, t2.INBOUND_COUNT, t2.OUTBOUND_COUNT, t2.PRODUCTION_DATE FROM t_sys_inbound t1 LEFT JOIN t_sys_inbound_product t2 ON t1.`INBOUND_ID`=t2.`INBOUND_ID` WHERE KW_ID='" + KW_ID + "' AND WL_ID='" + WL_ID + "' AND t2.INBOUND_COUNT!=t2.OUTBOUND_COUNT";
        RecordSet rs = Q.list(sql);
        for (Record record : rs) {
            record = formatInboundOrder(record);
        }
        return rs;
    }

    /**
     * Pages STATUS='1' inbound headers; an empty string skips a filter, and WL_TYPE also skips on
     * "999" or "0". CREATE_TIME bounds are inclusive text comparisons. The count and page queries
     * must keep the same filters; paging follows getAllKcHistory.
     */
    @Override
    public Record getAllInbound(String START_TIME, String END_TIME, String INBOUND_ID, String ORDER_ID, String WL_TYPE, String GYS_ID, int page, int count) {

        SQLExecutor se = read_getSqlExecutor();
        String sql0 = "SELECT COUNT(*) AS COUNT1 FROM t_sys_inbound  WHERE STATUS='1' ";
        if (START_TIME.length() > 0) {
            sql0 += " AND CREATE_TIME >= '" + START_TIME + "' ";
        }
        if (END_TIME.length() > 0) {
            sql0 += " AND CREATE_TIME <= '" + END_TIME + "' ";
        }
        if (INBOUND_ID.length() > 0) {
            sql0 += " AND INBOUND_ID='" + INBOUND_ID + "' ";
        }
        if (ORDER_ID.length() > 0) {
            sql0 += " AND ORDER_ID='" + ORDER_ID + "'";
        }
        if (GYS_ID.length() > 0) {
            sql0 += " AND GYS_ID='" + GYS_ID + "'";
        }
        // WL_TYPE matches an inbound when any of its product rows has a WL of that type.
        if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999") && !WL_TYPE.equals("0")) {
            sql0 += " AND INBOUND_ID IN (SELECT INBOUND_ID FROM t_sys_inbound_product WHERE WL_ID IN (SELECT WL_ID FROM " + wlTable + " WHERE WL_TYPE='" + WL_TYPE + "')) ";
        }

        int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        String sql = "SELECT * FROM t_sys_inbound WHERE STATUS='1' ";
        if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999") && !WL_TYPE.equals("0")) {
            sql += " AND INBOUND_ID IN (SELECT INBOUND_ID FROM t_sys_inbound_product WHERE WL_ID IN (SELECT WL_ID FROM " + wlTable + " WHERE WL_TYPE='" + WL_TYPE + "')) ";
        }
        if (START_TIME.length() > 0) {
            sql += " AND CREATE_TIME >= '" + START_TIME + "' ";
        }
        if (END_TIME.length() > 0) {
            sql += " AND CREATE_TIME <= '" + END_TIME + "' ";
        }
        if (INBOUND_ID.length() > 0) {
            sql += " AND INBOUND_ID='" + INBOUND_ID + "' ";
        }
        if (ORDER_ID.length() > 0) {
            sql += " AND ORDER_ID='" + ORDER_ID + "'";
        }
        if (GYS_ID.length() > 0) {
            sql += " AND GYS_ID='" + GYS_ID + "'";
        }


        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";

        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            rec = this.formatInboundOrder(rec);
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;

    }

    /**
     * Pages outbound headers with DELETE_TIME IS NULL; the supplier, WL_TYPE and INBOUND_ID
     * filters each match through t_sys_outbound_product, so an outbound qualifies when any of its
     * products matches. Paging follows getAllKcHistory.
     */
    @Override
    public Record getAllOutbound(String START_TIME, String END_TIME, String OUTBOUND_ID, String INBOUND_ID, String WL_TYPE, String GYS_ID, int page, int count) {

        SQLExecutor se = read_getSqlExecutor();
        String sql0 = "SELECT COUNT(*) AS COUNT1 FROM t_sys_outbound  WHERE DELETE_TIME IS NULL ";
        if (START_TIME.length() > 0) {
            sql0 += " AND CREATE_TIME >= '" + START_TIME + "' ";
        }
        if (END_TIME.length() > 0) {
            sql0 += " AND CREATE_TIME <= '" + END_TIME + "' ";
        }
        if (OUTBOUND_ID.length() > 0) {
            sql0 += " AND OUTBOUND_ID='" + OUTBOUND_ID + "' ";
        }
        if (GYS_ID.length() > 0) {
            sql0 += " AND OUTBOUND_ID IN (SELECT OUTBOUND_ID FROM t_sys_outbound_product WHERE GYS_ID='" + GYS_ID + "')";
        }
        if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999") && !WL_TYPE.equals("0")) {
            sql0 += " AND OUTBOUND_ID IN (SELECT OUTBOUND_ID FROM t_sys_outbound_product WHERE WL_ID IN (SELECT WL_ID FROM " + wlTable + " WHERE WL_TYPE='" + WL_TYPE + "')) ";
        }
        if (INBOUND_ID.length() > 0 && !"".equals(INBOUND_ID)) {
            sql0 += " AND OUTBOUND_ID IN (SELECT OUTBOUND_ID FROM t_sys_outbound_product WHERE INBOUND_ID='" + INBOUND_ID + "') ";
        }


        int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }

        String sql = "SELECT * FROM t_sys_outbound WHERE DELETE_TIME IS NULL ";
        if (WL_TYPE.length() > 0 && !WL_TYPE.equals("999") && !WL_TYPE.equals("0")) {
            sql += " AND OUTBOUND_ID IN (SELECT OUTBOUND_ID FROM t_sys_outbound_product WHERE WL_ID IN (SELECT WL_ID FROM " + wlTable + " WHERE WL_TYPE='" + WL_TYPE + "')) ";
        }
        if (START_TIME.length() > 0) {
            sql += " AND CREATE_TIME >= '" + START_TIME + "' ";
        }
        if (END_TIME.length() > 0) {
            sql += " AND CREATE_TIME <= '" + END_TIME + "' ";
        }
        if (OUTBOUND_ID.length() > 0) {
            sql += " AND OUTBOUND_ID='" + OUTBOUND_ID + "' ";
        }
        if (GYS_ID.length() > 0) {
            sql += " AND OUTBOUND_ID IN (SELECT OUTBOUND_ID FROM t_sys_outbound_product WHERE GYS_ID='" + GYS_ID + "')";
        }
        if (INBOUND_ID.length() > 0 && !"".equals(INBOUND_ID)) {
            sql += " AND OUTBOUND_ID IN (SELECT OUTBOUND_ID FROM t_sys_outbound_product WHERE INBOUND_ID='" + INBOUND_ID + "') ";
        }

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY CREATE_TIME DESC LIMIT " + p + "," + count + " ";

        RecordSet recs = se.executeRecordSet(sql, null);

        for (Record rec : recs) {
            rec = this.formatOutboundOrder(rec);
        }

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;

    }

    /**
     * Adds CREATE_USER_NAME and OPERATE_USER_NAME from DISPLAY_NAME, KW_NAME from getSingleKwBase
     * through GlobalLogics, and an INBOUND_TYPE_NAME that separates INBOUND_TYPE "1" from every
     * other value; three lookups per record.
     */
    public Record formatInboundOrder(Record rec) {
        Record createUser = GlobalLogics.getUser().getSingleForAdminUpdate(rec.getString("CREATE_USER_ID"));
        rec.put("CREATE_USER_NAME", createUser.getString("DISPLAY_NAME"));

        Record operateUser = GlobalLogics.getUser().getSingleForAdminUpdate(rec.getString("OPERATE_USER_ID"));
        rec.put("OPERATE_USER_NAME", operateUser.getString("DISPLAY_NAME"));

        Record kw = GlobalLogics.getStorageLogic().getSingleKwBase(rec.getString("KW_ID"));
        rec.put("KW_NAME", kw.getString("KW_NAME"));

        if ("1".equals(rec.getString("INBOUND_TYPE"))) {
            rec.put("INBOUND_TYPE_NAME", "采购入库");
        } else {
            rec.put("INBOUND_TYPE_NAME", "非采购入库");
        }

        return rec;
    }

    /**
     * Adds user names and an OUTBOUND_TYPE_NAME label for the listed codes; a code outside the
     * list leaves OUTBOUND_TYPE_NAME unset.
     */
    public Record formatOutboundOrder(Record rec) {
        Record createUser = GlobalLogics.getUser().getSingleForAdminUpdate(rec.getString("CREATE_USER_ID"));
        rec.put("CREATE_USER_NAME", createUser.getString("DISPLAY_NAME"));

        Record operateUser = GlobalLogics.getUser().getSingleForAdminUpdate(rec.getString("OPERATE_USER_ID"));
        rec.put("OPERATE_USER_NAME", operateUser.getString("DISPLAY_NAME"));

        String OUTBOUND_TYPE = rec.getString("OUTBOUND_TYPE");

        if ("51".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "生产出库");
        } else if ("52".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "试验领用");
        } else if ("55".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "日常消耗");
        } else if ("56".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "包装领用");
        } else if ("71".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "线上销售");
        } else if ("72".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "线下地推");
        } else if ("73".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "品尝赠与");
        } else if ("74".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "日常损耗");
        } else if ("75".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "门店备货");
        } else if ("76".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "物流备货");
        } else if ("77".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "移库移出");
        } else if ("78".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "报废");
        } else if ("80".equals(OUTBOUND_TYPE)) {
            rec.put("OUTBOUND_TYPE_NAME", "其他领用");
        }

        return rec;
    }


    /**
     * Returns the KC rows of one KW for the given WL ids; the comma-split ids go through
     * SqlUtils.joinStrUnique to form the IN list.
     */
    @Override
    public RecordSet getMultiWlsKc(String WL_IDS, String KW_ID) {
        //根据物料ids和仓库id查询库存

        String sql = "SELECT * FROM " + kcTable + " WHERE KW_ID='" + KW_ID + "' AND WL_ID in (" + SqlUtils.joinStrUnique(",", WL_IDS.split(",")) + ")";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet rs = se.executeRecordSet(sql, null);
        return rs;
    }

    /**
     * Lists KC rows ordered by KW_NAME; a null or empty WL_ID drops the filter and returns every
     * row.
     */
    @Override
    public RecordSet getKwByWl(String WL_ID) {
        SQLExecutor se = read_getSqlExecutor();

        String sql = "SELECT * FROM t_sys_wl_kc WHERE 1=1 ";
        if (!"".equals(WL_ID) && WL_ID != null) {
            sql += " AND WL_ID='" + WL_ID + "'";
        }
        sql += " ORDER BY KW_NAME  ";

        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;

    }

    @Override
    public boolean kwClearData() {
        SQLExecutor se = getSqlExecutor();

        return true;
    }

    /**
     * 根据仓库类型查询仓库信息
     */
    @Override
    public RecordSet getKwByType(String type) {
        // Returns t_sys_kw rows whose KF_FLAG equals type, soft-deleted ones included; type is
        // placed unquoted.
        return SqlEx.dql().select("*").from("t_sys_kw").where("KF_FLAG=" + type).toRecordSet();
    }

    /**
     * 查询用户对应的仓库
     */
    @Override
    public String[] existUserKwInfo(String userId, String factId) {
        // Returns the distinct KW_ID values linked to userId in t_sys_kw_user; a factId that is
        // null, empty or "999" leaves out the FACTID condition. Callers treat a zero-length array
        // as no restriction.
        return SqlEx.dql().select("distinct KW_ID ").from("t_sys_kw_user").where("USER_ID='" + esc(userId) + "'")
                .andIf(factId != null && !factId.equals("") && !factId.equals("999"), "FACTID='" + esc(factId) + "'")
                .toRecordSet().getStringColumnValue("KW_ID");
    }
}
