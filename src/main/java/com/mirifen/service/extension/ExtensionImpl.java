/*
 * Implements the extension logic over the t_sys_dt family of tables: entries with their result
 * rows, per-product allocations and product-type details, pick counts, query types, the role list,
 * and weekly and monthly aggregate reports. SQL is built as strings, mostly with user text passed
 * through escapeSql, or through the SqlEx builder. Writes use getSqlExecutor and many reads use
 * read_getSqlExecutor, so init must run before either. Saving an entry, or enlarging one, passes
 * through isNextSaveDtInfo, checkEstimate and query_inventoryQuantity. createOrder turns an entry
 * into an offline order and stores its number, which isCanEditDTInfo then checks to refuse further
 * edits and allocation changes.
 */
package com.mirifen.service.extension;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.CommonLogic;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.entity.OrderModule;
import com.mirifen.repertory.channel.entity.Product;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.offlineOrder.logic.point.PointDiTui;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/**
 * The fields hold only configuration: table names plus a write pair and a read pair of connection
 * factory and database name, set by init and released by destroy. Several methods reach sibling
 * methods through GlobalLogics.getExtensionLogic() rather than this, so those calls go to whatever
 * instance that accessor returns.
 */
public class ExtensionImpl implements ExtensionLogic, Initializable, Table {

    private static final Logger L = Logger.getLogger(ExtensionImpl.class);
    private ConnectionFactory connectionFactory;
    private String db;
    /**
     * Table names concatenated straight into hand-written SQL; the SqlEx queries further down name
     * their tables as literals instead, so renaming a table means changing both places.
     */
    private String dtTable = "t_sys_dt";
    private String dtResultTable = "t_sys_dt_result";
    private final String dtProTable = "t_sys_dt_product";
    private String dtQyTypeTable = "t_sys_dt_qytype";
    private String dtAllRoleTable = "t_sys_dt_all_role";
    /**
     * Matched literally against PROVINCE_ID in getPickBeijing_by_date and
     * getPickUnBeijing_by_date, so pick rows for that province must store exactly this text.
     */
    private String beijing = "北京";

    /**
     * Second factory and database pair, used by read_getSqlExecutor; its database name comes from
     * a different configuration key than the write pair.
     */
    private ConnectionFactory read_connectionFactory;
    private String read_db;

    /**
     * Both factories are requested under the same "dbcp" name; only the database names differ,
     * read from service.history.db and read.service.user.db, with null when a key is unset.
     * getDtUnProduct, get_dt_pro_type and get_dt_use_type call this again at the start of every
     * call.
     */
    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        db = conf.getString("service.history.db", null);
        read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        read_db = conf.getString("read.service.user.db", null);
    }

    /**
     * Closes both factories and keeps whatever ConnectionFactory.close returns; the database names
     * and dtTable are cleared as well, so init has to run again before further queries.
     */
    @Override
    public void destroy() {
        dtTable = null;
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db = null;
        read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
        read_db = null;
    }

    /**
     * Builds a fresh executor on each call from the write factory and db. Hand-written inserts,
     * updates and deletes run through it, as do several SqlEx statements rendered with toString.
     */
    private SQLExecutor getSqlExecutor() {
        return new SQLExecutor(connectionFactory, db);
    }

    /**
     * Read-side counterpart built from read_connectionFactory and read_db; used by most list,
     * lookup and report queries.
     */
    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(read_connectionFactory, read_db);
    }

    /**
     * Backslashes are doubled first and single quotes get a backslash second. In the reverse
     * order, the backslash added before a quote would itself be doubled. Example: a'b becomes
     * a\'b, and a single backslash becomes two. A null input stays null, which string
     * concatenation then writes as the text null.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Calls the single-day overload once for each day from beginPickDate through endPickDate
     * inclusive, so a diff of 2 gives three days and a negative diff gives none. The result maps
     * each yyyy-MM-dd date to that day's province map. The TreeSet collects every province key
     * seen on any day, in sorted order, so callers can build one column per province.
     */
    @Override
    public Record query_orderPick(String beginPickDate, String endPickDate, String kwId, String proId) {
        int diff = (int) DateUtils.getDateDiff(beginPickDate, endPickDate);
        Set province = new TreeSet<>();
        Record result = new Record();
        for (int i = 0; i <= diff; i++) {
            String pickDate = DateUtils.getAddDateByDay(beginPickDate, i, "yyyy-MM-dd");
            Record pick = query_orderPick(pickDate, kwId, proId);
            result.set(pickDate, pick);
            province.addAll(pick.keySet());
        }
        return Record.of("result", result, "province", province);
    }

    @Override
    public Record query_orderPick(String pickDate, String kwId, String proId) {
        // Groups the day's non-deleted offline orders of type InventoryConfig.diTuiId in warehouse
        // kwId by their PROVINCE value. For each group it sums ORDER_PRO_COUNT from
        // t_sys_product_occupy_batch over that group's order numbers. Provinces with no orders
        // that day do not appear. proId must be non-null; an empty string means all products.
        Map<String, RecordSet> orderNoProvince = SqlEx.dql().select("ORDER_NO,PROVINCE").from("t_offline_order").where("PICK_DATE = '" + escapeSql(pickDate) + "'").and("OFFLINE_TYPE_ID = '" + InventoryConfig.diTuiId + "'").and("DELETE_TIME IS NULL ").and("KW_ID = '" + escapeSql(kwId) + "'").toRecordSet().toRecordSetMap("PROVINCE");
        Record result = new Record();
        for (Map.Entry<String, RecordSet> r : orderNoProvince.entrySet()) {
            String[] orderNos = r.getValue().getStringColumnValue("ORDER_NO");
            long count = 0L;
            // Skips the sum query when the group has no order numbers, so an empty IN list is
            // never sent; the count then stays 0.
            if (orderNos.length != 0) {
                count = SqlEx.dql().select("SUM(ORDER_PRO_COUNT) c").from("t_sys_product_occupy_batch").where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orderNos) + ")").andIf(!proId.isEmpty(),"PRO_ID = '"+escapeSql(proId)+"'").toRecord().getInt("c");
            }
            // Each entry is keyed by province and repeats the date and province inside, so a
            // flattened list of these records still identifies each row.
            result.set(r.getKey(), Record.of("PICK_COUNT", count, "PICK_DATE", pickDate, "PROVINCE_ID", r.getKey()));
        }
        return result;
    }

    /**
     * 保存全部版块信息
     *
     * @param TYPE_ID
     * @param TYPE_NAME
     * @return
     */
    @Override
    public boolean saveQyType(String TYPE_ID, String TYPE_NAME) {
        // A name already held by a non-deleted type is refused, returning false with nothing
        // written; soft-deleted types do not block reuse of their name. The insert stamps
        // CREATE_TIME with DateUtils.now() and reports success when at least one row was written.
        Record rec = existsQyType(TYPE_NAME);
        if (!rec.isEmpty()) {
            return false;
        }
        String sql = "INSERT INTO " + dtQyTypeTable + " (TYPE_ID, TYPE_NAME,CREATE_TIME) VALUES ( '" + escapeSql(TYPE_ID) + "','" + escapeSql(TYPE_NAME) + "','" + DateUtils.now() + "' ) ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0L;
    }


    /**
     * 获取地推无产品
     *
     * @param cityName
     * @return
     */
    @Override
    public RecordSet getDtUnProduct(String cityName) {
        // Re-runs init before the query. Returns the city's rows from t_sys_dt_unexist_pro, which
        // getDtProduct removes from the offered product list.
        init();
        String sql = SqlEx.dql().select("*").from("t_sys_dt_unexist_pro").where("CITY_NAME = '" + escapeSql(cityName) + "'").toString();
        return read_getSqlExecutor().executeRecordSet(sql);
    }

    /**
     * 获取地推产品类型
     *
     * @return
     */
    @Override
    public RecordSet get_dt_pro_type() {
        init();
        // Returns every product type row; there is no delete filter here.
        String sql = SqlEx.dql().select("*").from("t_sys_dt_pro_type").toString();
        return read_getSqlExecutor().executeRecordSet(sql);
    }

    /**
     * 获取地推用品类型
     *
     * @return
     */
    @Override
    public RecordSet get_dt_use_type() {
        init();
        // Lists only use types without a DELETE_TIME; getEnableUseType filters on IS_GEN_ORDER
        // instead and ignores deletion.
        String sql = SqlEx.dql().select("*").from("t_sys_dt_use_type").where("DELETE_TIME IS NULL ").toString();
        return read_getSqlExecutor().executeRecordSet(sql);
    }


    /**
     * Collects every non-deleted type-diTuiId offline order for the pick date across all
     * warehouses, then sums PRO_COUNT for proId in t_mall_order_package_product_batch. Returns 0
     * at once when there are no orders, which also avoids an empty IN list; the long sum is
     * narrowed to int.
     */
    @Override
    public int query_pickPro(String proId, String pickDate) {
        String[] orderNos = SqlEx.dql().select("ORDER_NO").from("t_offline_order").where("PICK_DATE = '" + escapeSql(pickDate) + "'").and("DELETE_TIME IS NULL").and("OFFLINE_TYPE_ID = '" + InventoryConfig.diTuiId + "'").toRecordSet().getStringColumnValue("ORDER_NO");
        if (orderNos.length == 0) {
            return 0;
        }
        return (int) SqlEx.dql().select("SUM(PRO_COUNT) QUANTITY").from("t_mall_order_package_product_batch").where("ORDER_NO IN (" + SqlUtils.joinStrUnique(",", orderNos) + ")").and("PRO_ID = '" + escapeSql(proId) + "'").toRecord().getInt("QUANTITY");
    }

    /**
     * Copies the product name from the system product lookup so the row can be listed without a
     * join. Each row gets a random UNEXIST_ID, so adding the same product twice for a city stores
     * two rows.
     */
    @Override
    public boolean create_dt_product(String uId, String PRO_ID, String cityName) {
        String proName = GlobalLogics.getSysProduct().getExistsProID(PRO_ID).getString("PRO_NAME");
        String sql = SqlEx.insert("t_sys_dt_unexist_pro").column("PRO_NAME", "PRO_ID", "UNEXIST_ID", "USER_ID", "CREATE_TIME", "CITY_NAME").value(proName, PRO_ID, RandomUtils.generateStrId(), uId, DateUtils.now(), cityName).toString();
        return getSqlExecutor().executeUpdate(sql) > 0L;
    }

    /**
     * Removes one exclusion row by its UNEXIST_ID; returns false when no row matched.
     */
    @Override
    public boolean delete_dt_product(String UNEXIST_ID) {
        String sql = SqlEx.delete("t_sys_dt_unexist_pro").where("UNEXIST_ID = '" + escapeSql(UNEXIST_ID) + "'").toString();
        return getSqlExecutor().executeUpdate(sql) > 0L;
    }

    /**
     * Starts from the yogurt product list and drops every product that the city's
     * t_sys_dt_unexist_pro rows exclude, leaving the products still offered in that city. The
     * exclusions are fetched through GlobalLogics.getExtensionLogic() rather than this.
     */
    @Override
    public RecordSet getDtProduct(String cityName) {
        RecordSet r = GlobalLogics.getChannelManage().getOrder().query_productData(Constants.PRO_TYPE_YOGURT);
        RecordSet rs = GlobalLogics.getExtensionLogic().getDtUnProduct(cityName);
        for (Record e : rs) {
            r.remove("PRO_ID", e.getString("PRO_ID"));
        }
        return r;
    }

    /**
     * 查询全部记录
     *
     * @param beginDate  开始时间
     * @param endDate    结束时间
     * @param provinceId 省份id
     * @return
     */
    @Override
    public RecordSet getPickDt(String uId, String beginDate, String endDate, String provinceId) {
        // The date bounds are inclusive text comparisons, so the arguments must share the stored
        // yyyy-MM-dd form. The user and province filters apply only when non-empty, and both
        // arguments must be non-null. Grouping by PICK_DATE while selecting every column returns
        // one row per date.
        return SqlEx.dql().select("*").from("t_sys_dt_pick").where("PICK_DATE >= '" + escapeSql(beginDate) + "' AND PICK_DATE <= '" + escapeSql(endDate) + "'").andIf(!uId.isEmpty(),"USER_ID ='" + escapeSql(uId)+"'").andIf(!provinceId.isEmpty(),"PROVINCE_ID ='"+escapeSql(provinceId)+"'").groupBy("PICK_DATE").toRecordSet();
    }

    /**
     * Sums PICK_COUNT per date and province over the inclusive range, ordered so that rows of one
     * date are adjacent.
     */
    @Override
    public RecordSet query_pickDt_limit(String beginDate, String endDate) {
        return SqlEx.dql().select("PICK_DATE,PROVINCE_ID,SUM(PICK_COUNT) PICK_COUNT").from("t_sys_dt_pick").where("PICK_DATE >= '" + escapeSql(beginDate) + "' AND PICK_DATE <= '" + escapeSql(endDate) + "'").groupBy("PICK_DATE,PROVINCE_ID").orderBy("PICK_DATE,PROVINCE_ID").toRecordSet();
    }

    /**
     * Reads through getSqlExecutor, the write pair, unlike most other lookups in this class.
     */
    @Override
    public RecordSet getPickDt_by_id(String PICK_ID) {
        String sql = SqlEx.dql().select("*").from("t_sys_dt_pick").where("PICK_ID = '" + escapeSql(PICK_ID) + "'").toString();
        return getSqlExecutor().executeRecordSet(sql);
    }

    /**
     * 保存单个记录
     *
     * @param PROVINCE_ID
     * @param PICK_DATE
     * @param USER_ID
     * @param pickCount
     * @return
     */
    @Override
    public boolean savePickDt(String PROVINCE_ID, String PICK_DATE, String USER_ID, long pickCount) {
        // Every save gets a new random PICK_ID, so saving the same province and date twice adds a
        // second row; the range and per-date queries add such rows together with SUM.
        String sql = SqlEx.insert("t_sys_dt_pick").column("PICK_ID", "PICK_COUNT", "PROVINCE_ID", "PICK_DATE", "CREATE_TIME", "USER_ID").value(RandomUtils.generateStrId(), pickCount, PROVINCE_ID, PICK_DATE, DateUtils.now(), USER_ID).toString();
        return getSqlExecutor().executeUpdate(sql) > 0L;
    }

    /**
     * Overwrites the count of one pick row; every other column, including PICK_DATE and
     * PROVINCE_ID, stays as it is.
     */
    @Override
    public boolean updatePickDt(String PICK_ID, long pickCount) {
        String sql = SqlEx.update("t_sys_dt_pick").column("PICK_COUNT").value(pickCount).where("PICK_ID ='" + escapeSql(PICK_ID) + "'").toString();
        return getSqlExecutor().executeUpdate(sql) > 0L;
    }

    /**
     * 更新授权人全部roles
     *
     * @param ALL_ROLE_IDS
     * @return
     */
    @Override
    public boolean updateRole(String ALL_ROLE_IDS) {
        // The statement has no WHERE clause, so every row of dtAllRoleTable receives the same
        // comma-separated id list; getAllRole reads back only the first row.
        String sql = "UPDATE " + dtAllRoleTable + " SET ALL_ROLE_IDS='" + escapeSql(ALL_ROLE_IDS) + "' ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0L;
    }

    /**
     * 获取全部授权人角色
     *
     * @return
     */
    @Override
    public Record getAllRole() {
        // ALL_ROLE_IDS holds comma-separated user ids. getAllDtPageList and getAllDtForExpert show
        // every creator's entries to a user in that list, and only their own entries to anyone
        // else.
        String sql = "SELECT * FROM " + dtAllRoleTable + " ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecordSet(sql, null).getFirstRecord();
        return rec;
    }

    /**
     * 更改全部版块信息
     *
     * @param TYPE_ID
     * @param TYPE_NAME
     * @return
     */
    @Override
    public boolean updateQyType(String TYPE_ID, String TYPE_NAME) {
        // Renames the type with the given TYPE_ID, whether or not it is soft-deleted; returns
        // false when the id matches no row.
        String sql = "UPDATE " + dtQyTypeTable + " SET TYPE_NAME='" + escapeSql(TYPE_NAME) + "' WHERE TYPE_ID='" + escapeSql(TYPE_ID) + "' ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0L;
    }

    /**
     * 查询同名版块是否存在
     *
     * @param TYPE_NAME
     * @return
     */
    public Record existsQyType(String TYPE_NAME) {
        // Only non-deleted rows count. saveQyType treats the empty record returned when nothing
        // matches as "name is free".
        String sql = "SELECT * FROM " + dtQyTypeTable + " WHERE TYPE_NAME='" + escapeSql(TYPE_NAME) + "' AND DELETE_TIME IS NULL ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * 获取单个全部版块信息
     *
     * @param TYPE_ID
     * @return
     */
    @Override
    public Record getSingleQyType(String TYPE_ID) {
        // There is no DELETE_TIME filter, so a soft-deleted type is still returned by its id.
        String sql = "SELECT * FROM " + dtQyTypeTable + " WHERE TYPE_ID='" + escapeSql(TYPE_ID) + "' ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        return rec;
    }

    /**
     * 删除单个
     *
     * @param TYPE_ID
     * @return
     */
    @Override
    public boolean deleteQyType(String TYPE_ID) {
        // Soft delete: DELETE_TIME is stamped instead of removing the row. This hides the type
        // from existsQyType and getAllQyType, but not from getSingleQyType.
        String sql = "UPDATE " + dtQyTypeTable + " SET DELETE_TIME ='" + DateUtils.now() + "' WHERE TYPE_ID='" + escapeSql(TYPE_ID) + "' ";
        SQLExecutor se = getSqlExecutor();
        long b = se.executeUpdate(sql);
        return b > 0L;
    }

    /**
     * 获取全部版块信息
     *
     * @return
     */
    @Override
    public RecordSet getAllQyType() {
        // Lists non-deleted types sorted by name.
        String sql = "SELECT * FROM " + dtQyTypeTable + " WHERE DELETE_TIME IS NULL ORDER BY TYPE_NAME ";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet recs = se.executeRecordSet(sql, null);
        return recs;
    }

    /**
     * Returns true without any stock lookup when the city has no enabled partner number. Otherwise
     * the entry is allowed only when query_inventoryQuantity reports at least estimateQuantity
     * available. With 120 available, an estimate of 120 passes and 121 fails.
     */
    private boolean checkEstimate(String cityName, long estimateQuantity, String pickDate) {
        String partnerNo = ChannelUtil.getEnableDTPartnerNoByCity(cityName);
        if (partnerNo.isEmpty()) {
            return true;
        }
        int offlineTypeId = ChannelUtil.getOfflineTypeId(partnerNo);
        long quantity = query_inventoryQuantity(pickDate, offlineTypeId, partnerNo, cityName);
        if (quantity < estimateQuantity) {
            return false;
        }
        return true;
    }

    /**
     * 保存单个全部地推信息
     *
     * @param CITY
     * @param QTR_ID
     * @param QTRQ
     * @param QY_MC
     * @param QY_TYPE
     * @param QY_DZ
     * @param QY_LXR
     * @param QY_LXR_DH
     * @param YHQ
     * @param DT_TIME
     * @param MUDI
     * @param JHR
     * @param JHRDH
     * @param YC_COUNT
     * @param MEMO
     * @param JTF
     * @return
     */
    @Override
    public boolean saveDtInfo(String CITY, String DT_ID, String QTR_ID, String CREATE_USER_ID, String QTRQ, String QY_MC, String QY_TYPE, String QY_DZ, String QY_LXR, String QY_LXR_DH, int YHQ, String DT_TIME, String MUDI, String JHR, String JHRDH, int YC_COUNT, String MEMO, BigDecimal JTF, String QRCODE_STR, String AREA, String ACTIVE_QRCODE_ID, String QRCODE_NAME, String USE_TYPE, String PICK_DATE,String KW_ID) {
        // The availability check runs before the insert and throws ServerException, so nothing is
        // written when it fails. Integer fields are concatenated inside quotes without escaping,
        // JTF is written through BigDecimal.toString, and CREATE_TIME comes from DateUtils.now().
        if (!isNextSaveDtInfo(CITY, YC_COUNT, PICK_DATE, USE_TYPE)) {
            throw new ServerException("可用数不足,无法创建");
        }
        String sql = "INSERT INTO " + dtTable + " (AREA,DT_ID, CITY, QTR_ID, CREATE_USER_ID, QTRQ,  QY_MC, QY_TYPE, QY_DZ,  QY_LXR,  QY_LXR_DH,  YHQ,  DT_TIME,  MUDI,  JHR,  JHRDH,  YC_COUNT, MEMO, JTF,CREATE_TIME,QRCODE_STR,ACTIVE_QRCODE_ID,QRCODE_NAME, USE_TYPE_ID,PICK_DATE,KW_ID) VALUES ( '" + escapeSql(AREA) + "','" + escapeSql(DT_ID) + "','" + escapeSql(CITY) + "','" + escapeSql(QTR_ID) + "','" + escapeSql(CREATE_USER_ID) + "','" + escapeSql(QTRQ) + "','" + escapeSql(QY_MC) + "','" + escapeSql(QY_TYPE) + "','" + escapeSql(QY_DZ) + "','" + escapeSql(QY_LXR) + "','" + escapeSql(QY_LXR_DH) + "','" + YHQ + "','" + escapeSql(DT_TIME) + "','" + escapeSql(MUDI) + "','" + escapeSql(JHR) + "','" + escapeSql(JHRDH) + "','" + YC_COUNT + "','" + escapeSql(MEMO) + "','" + JTF + "','" + DateUtils.now() + "','" + escapeSql(QRCODE_STR) + "','" + escapeSql(ACTIVE_QRCODE_ID) + "','" + escapeSql(QRCODE_NAME) + "','" + escapeSql(USE_TYPE) + "','" + escapeSql(PICK_DATE) + "','"+escapeSql(KW_ID)+"' ) ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        // JHR must be non-null. Each comma-separated name gets its own t_sys_dt_result row with
        // SJ_COUNT and JZR_PRICE of "0", to be filled in later through updateDtJhr; "a,b" creates
        // two rows. These rows are written only when the main insert affected a row.
        if (n > 0L && JHR.length() > 0) {
            List<String> ls = StringUtils2.splitList(JHR, ",", true);
            for (String jhr : ls) {
                saveDtInfoShr(String.valueOf(RandomUtils.generateId()), DT_ID, jhr, "0", "0");
            }
        }
        return n > 0L;
    }

    /**
     * Stores PRO_TYPE_VALUE in the COUNT column. The arguments come as value then id, the reverse
     * of the column order.
     */
    public boolean saveProTypeDetails(String DT_ID, String PRO_TYPE_VALUE, String PRO_TYPE_ID) {
        return SqlEx.insert("t_sys_dt_pro_type_details").column("DT_ID", "TYPE_ID", "COUNT").value(DT_ID, PRO_TYPE_ID, PRO_TYPE_VALUE).toResult();
    }

    /**
     * Returns an empty record when the entry has no detail row for that type; updateDtInfoBack
     * uses this to choose between insert and update.
     */
    public Record getProTypeDetails(String DT_ID, String PRO_TYPE_ID) {
        return SqlEx.dql().select("*").from("t_sys_dt_pro_type_details").where("DT_ID='" + escapeSql(DT_ID) + "'").and("TYPE_ID='" + escapeSql(PRO_TYPE_ID) + "'").toRecord();
    }

    public boolean updateProTypeDetails(String DT_ID, String PRO_TYPE_VALUE, String PRO_TYPE_ID) {
        return SqlEx.update("t_sys_dt_pro_type_details").column("COUNT").value(PRO_TYPE_VALUE).where("DT_ID='" + escapeSql(DT_ID) + "'").and("TYPE_ID='" + escapeSql(PRO_TYPE_ID) + "'").toResult();
    }

    /**
     * 获取库存数
     *
     * @param pickDate
     * @param offlineTypeId
     * @param partnerNo
     * @param cityName
     * @return
     */
    @Override
    public long query_inventoryQuantity(String pickDate, int offlineTypeId, String partnerNo, String cityName) {
        // Returns 0 when any argument is empty; each must be non-null. Otherwise it takes one
        // day's stock for the partner in the default estimate warehouse, applies the partner's
        // waiting orders and sums PRO_COUNT over all products. It then subtracts the YC_COUNT
        // claimed by non-deleted entries in this city and on this day that have an
        // order-generating use type and no ORDER_NO yet. Example: 380 after waiting orders minus
        // 200 claimed gives 180; the result can go negative.
        if (partnerNo.isEmpty() || cityName.isEmpty() || pickDate.isEmpty()) {
            return 0L;
        }
        // The stock grouping is set through a static StockUtil call just before getStock, as
        // query_inventory also does; it must stay ahead of the stock lookup.
        StockUtil.setStockGroup("PARTNER_NO", false);
        RecordSet stock = StockUtil.getStock(pickDate, pickDate, InventoryConfig.getDefaultEstimateKwId(), "", offlineTypeId + "", partnerNo);

        RecordSet wait = GlobalLogics.getChannelManage().getOrder().query_orderWait(pickDate, 0L, partnerNo);
        stock = StockUtil.subtractWaitOrder(wait, stock);

        long quantity = stock.sumInt("PRO_COUNT");

        // Only IS_GEN_ORDER use types reserve stock here. Entries of any other use type are
        // neither counted in this sum nor checked by isNextSaveDtInfo.
        List useTypeIds = getEnableUseType().getStringColumnValues("USE_TYPE_ID");
        long ycCount = SqlEx.dql().select("sum(YC_COUNT) c").from("t_sys_dt").where("DELETE_TIME IS NULL ").and("CITY = '" + escapeSql(cityName) + "'").and("PICK_DATE = '" + escapeSql(pickDate) + "'").and("USE_TYPE_ID IN (" + SqlUtils.joinStrUnique(",", useTypeIds) + ")").and("ORDER_NO IS NULL").toRecord().getInt("c");
        return quantity - ycCount;
    }

    /**
     * Per-product variant. It returns an empty set when the partner or city is empty, but does not
     * test pickDate. Stock comes from StockUtil.getEstimate rather than getStock, and waiting
     * orders are applied. Then every product allocated to the city's entries for that day is
     * subtracted. Unlike query_inventoryQuantity, this also subtracts the allocations of entries
     * that already have an ORDER_NO.
     */
    @Override
    public RecordSet query_inventory(String pickDate, int offlineTypeId, String partnerNo, String cityName) {
        if (partnerNo.isEmpty() || cityName.isEmpty()) {
            return new RecordSet();
        }
        StockUtil.setStockGroup("PARTNER_NO", false);
        RecordSet stock = StockUtil.getEstimate(pickDate, pickDate, InventoryConfig.getDefaultEstimateKwId(), "", offlineTypeId + "", Arrays.asList(partnerNo));

        RecordSet wait = GlobalLogics.getChannelManage().getOrder().query_orderWait(pickDate, 0L, partnerNo);
        stock = StockUtil.subtractWaitOrder(wait, stock);


        RecordSet order = getProductPointQuantity(pickDate, cityName);
        // A product with 40 in stock and 15 allocated ends up at 25. A product that is allocated
        // but missing from the stock set is appended with the result of the same subtraction as
        // its count, so callers still see it. The difference is computed before the emptiness test
        // decides between updating and appending.
        for (Record e : order) {
            String proId = e.getString("PRO_ID");
            Record inv = stock.findEq("PRO_ID", proId);
            int quantity = (int) (inv.getInt("PRO_COUNT") - e.getInt("PRO_COUNT"));
            if (inv.isEmpty()) {
                stock.add(Record.of("PRO_COUNT", quantity, "PRO_ID", proId, "PRO_NAME", e.getString("PRO_NAME")));
            } else {
                inv.put("PRO_COUNT", quantity);
            }
        }
        return stock;
    }

    /**
     * Sums PRO_COUNT per PRO_ID over the t_sys_dt_product rows of every non-deleted entry in the
     * city on the pick date whose use type generates orders. The $useTypeId, $pickDate and $city
     * markers are replaced textually, in that order, and the two caller values are escaped first.
     */
    private RecordSet getProductPointQuantity(String pickDate, String city) {
        String sql = "SELECT SUM(PRO_COUNT) PRO_COUNT,PRO_ID,PRO_NAME FROM t_sys_dt_product WHERE DT_ID IN ( SELECT DT_ID FROM `t_sys_dt` WHERE PICK_DATE = '$pickDate' AND CITY = '$city' AND USE_TYPE_ID IN ($useTypeId) AND DELETE_TIME IS NULL ) GROUP BY PRO_ID";
        List useTypeIds = getEnableUseType().getStringColumnValues("USE_TYPE_ID");
        String useTypeIdStr = SqlUtils.joinStrUnique(",", useTypeIds);
        return Q.list(sql.replace("$useTypeId", useTypeIdStr).replace("$pickDate", escapeSql(pickDate)).replace("$city", escapeSql(city)));
    }

    /**
     * 保存授权人
     *
     * @param DT_ID
     * @param JHR
     * @param SJ_COUNT
     * @param JZR_PRICE
     * @return
     */
    public boolean saveDtInfoShr(String RESULT_ID, String DT_ID, String JHR, String SJ_COUNT, String JZR_PRICE) {
        // Inserts one result row with every value, the counts included, written as quoted text;
        // saveDtInfo and updateDtInfo pass "0" for both counts.
        String sql = "INSERT INTO " + dtResultTable + " (RESULT_ID,DT_ID, JHR, SJ_COUNT, JZR_PRICE) VALUES ( '" + escapeSql(RESULT_ID) + "','" + escapeSql(DT_ID) + "','" + escapeSql(JHR) + "','" + escapeSql(SJ_COUNT) + "','" + escapeSql(JZR_PRICE) + "' ) ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0L;
    }

    /**
     * 删除服务人
     *
     * @param DT_ID
     * @return
     */
    public boolean deleteDtInfoShr(String DT_ID) {
        // Removes every result row of the entry at once; updateDtInfo calls it just before
        // recreating the rows from the new JHR list.
        String sql = "DELETE FROM " + dtResultTable + " WHERE DT_ID='" + escapeSql(DT_ID) + "' ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0L;
    }

    /**
     * 判断是否下一步创建地推
     *
     * @return
     */
    private boolean isNextSaveDtInfo(String CITY, int YC_COUNT, String PICK_DATE, String USE_TYPE) {
        boolean isNext = true;
        Record type = getEnableUseType().findEq("USE_TYPE_ID", USE_TYPE);
        if (type.isEmpty()) {
            return isNext;
        }
        JsonParams config = Enable.getConfig(Enable.dituiSelectPro);
        if (config.getBoolean("isCheckTotalQuantityEstimate", false)) {
            isNext = checkEstimate(CITY, YC_COUNT, PICK_DATE);
        }
        return isNext;
    }

    /**
     * 更新单个全部地推信息
     *
     * @param DT_ID
     * @param CITY
     * @param QTR_ID
     * @param QTRQ
     * @param QY_MC
     * @param QY_TYPE
     * @param QY_DZ
     * @param QY_LXR
     * @param QY_LXR_DH
     * @param YHQ
     * @param DT_TIME
     * @param MUDI
     * @param JHR
     * @param JHRDH
     * @param YC_COUNT
     * @param MEMO
     * @return
     */
    @Override
    public boolean updateDtInfo(String DT_ID, String CITY, String QTR_ID, String QTRQ, String QY_MC, String QY_TYPE, String QY_DZ, String QY_LXR, String QY_LXR_DH, int YHQ, String DT_TIME, String MUDI, String JHR, String JHRDH, int YC_COUNT, String MEMO, String QRCODE_STR, String AREA, String ACTIVE_QRCODE_ID, String QRCODE_NAME, String USE_TYPE, String PICK_DATE) throws ServerException {
        // Edits are refused once an offline order is found for the entry's ORDER_NO; the check
        // goes through GlobalLogics.getExtensionLogic().
        boolean isCanEdit = GlobalLogics.getExtensionLogic().isCanEditDTInfo(DT_ID);
        if (!isCanEdit) {
            throw new ServerException("已经创建发货单,不能更改");
        }
        Record oldDt = getDtById(DT_ID);
        int oldCount = (int) oldDt.getInt("YC_COUNT");
        // While the entry has no ORDER_NO, its old YC_COUNT counts toward the claimed total that
        // query_inventoryQuantity subtracts. So when city, pick date and use type are all
        // unchanged, only the increase is checked: old 100 and new 130 checks 30. When any of the
        // three changes, the full new count is checked, here 130. The check runs only when
        // YC_COUNT grows.
        int needCount = CITY.equals(oldDt.getString("CITY")) && PICK_DATE.equals(oldDt.getString("PICK_DATE")) && USE_TYPE.equals(oldDt.getString("USE_TYPE_ID")) ? YC_COUNT - oldCount : YC_COUNT;
        if (YC_COUNT > oldCount && !isNextSaveDtInfo(CITY, needCount, PICK_DATE, USE_TYPE)) {
            throw new ServerException("无法更改, 可用数不足,");
        }
        // Rewrites all editable columns in one statement; ORDER_NO, KW_ID, JTF, CREATE_USER_ID and
        // the receipt columns are left as they are.
        String sql = "UPDATE " + dtTable + " SET CITY='" + escapeSql(CITY) + "',QTR_ID='" + escapeSql(QTR_ID) + "',QTRQ='" + escapeSql(QTRQ) + "',QY_MC='" + escapeSql(QY_MC) + "',QY_TYPE='" + escapeSql(QY_TYPE) + "',QY_DZ='" + escapeSql(QY_DZ) + "',QY_LXR='" + escapeSql(QY_LXR) + "',QY_LXR_DH='" + escapeSql(QY_LXR_DH) + "',YHQ='" + YHQ + "',DT_TIME='" + escapeSql(DT_TIME) + "',MUDI='" + escapeSql(MUDI) + "',JHR='" + escapeSql(JHR) + "',JHRDH='" + escapeSql(JHRDH) + "',YC_COUNT='" + YC_COUNT + "',MEMO='" + escapeSql(MEMO) + "',QRCODE_STR='" + escapeSql(QRCODE_STR) + "' ,AREA = '" + escapeSql(AREA) + "',ACTIVE_QRCODE_ID='" + escapeSql(ACTIVE_QRCODE_ID) + "',QRCODE_NAME='" + escapeSql(QRCODE_NAME) + "',USE_TYPE_ID='" + escapeSql(USE_TYPE) + "',PICK_DATE='" + escapeSql(PICK_DATE) + "' WHERE DT_ID='" + escapeSql(DT_ID) + "'";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        // Result rows are rebuilt only when JHR is non-empty. All old rows are deleted and one row
        // per name is inserted, which resets each person's SJ_COUNT and JZR_PRICE to "0" even when
        // the names did not change.
        if (n > 0L && JHR.length() > 0) {
            deleteDtInfoShr(DT_ID);
            List<String> ls = StringUtils2.splitList(JHR, ",", true);
            for (String jhr : ls) {
                saveDtInfoShr(String.valueOf(RandomUtils.generateId()), DT_ID, jhr, "0", "0");
            }
        }
        return n > 0L;
    }

    /**
     * 更新单个授权人
     *
     * @param RESULT_ID
     * @param SJ_COUNT
     * @param JZR_PRICE
     * @return
     */
    @Override
    public boolean updateDtJhr(String DT_ID, String RESULT_ID, String SJ_COUNT, String JZR_PRICE) {
        // Both DT_ID and RESULT_ID must match, so a result id that belongs to another entry
        // updates nothing and returns false.
        String sql = "UPDATE " + dtResultTable + " SET SJ_COUNT='" + escapeSql(SJ_COUNT) + "',JZR_PRICE='" + escapeSql(JZR_PRICE) + "' WHERE DT_ID='" + escapeSql(DT_ID) + "' AND RESULT_ID='" + escapeSql(RESULT_ID) + "'";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0L;
    }

    /**
     * 更新回执信息
     *
     * @param DT_ID
     * @param SJ_COUNT
     * @param TH_COUNT
     * @param TH_MEMO
     * @param SM_COUNT
     * @param GG_COUNT
     * @param SOLD_COUNT
     * @param SOLD_PRICE
     * @param JZR
     * @param JZR_PRICE
     * @param BF_COUNT
     * @param JTF
     * @param BFYY
     * @param PRO_TYPE_VALUE
     * @param PRO_TYPE_ID
     * @return
     */
    @Override
    public boolean updateDtInfoBack(String DT_ID, int SJ_COUNT, int TH_COUNT, String TH_MEMO, int SM_COUNT, int GG_COUNT, int SOLD_COUNT, String SOLD_PRICE, String JZR, String JZR_PRICE, int BF_COUNT, double JTF, String BFYY, List PRO_TYPE_VALUE, List PRO_TYPE_ID, String RESULT_REMARK) {
        // Writes the receipt figures onto the entry row; the integers and the JTF double are
        // concatenated directly. Only after that update succeeds are product-type details written.
        // PRO_TYPE_ID and PRO_TYPE_VALUE are read pairwise by index, so the value list must be at
        // least as long as the id list and both must hold Strings. With ids [A, B] and values
        // ["3", "5"], type A gets COUNT 3 and type B gets 5.
        String sql = "UPDATE " + dtTable + " SET SJ_COUNT='" + SJ_COUNT + "',TH_COUNT='" + TH_COUNT + "',TH_MEMO='" + escapeSql(TH_MEMO) + "',SM_COUNT='" + SM_COUNT + "',GG_COUNT='" + GG_COUNT + "',SOLD_COUNT='" + SOLD_COUNT + "',SOLD_PRICE='" + escapeSql(SOLD_PRICE) + "',JZR='" + escapeSql(JZR) + "',JZR_PRICE='" + escapeSql(JZR_PRICE) + "',BF_COUNT='" + BF_COUNT + "',JTF='" + JTF + "',BFYY='" + escapeSql(BFYY) + "',RESULT_REMARK='" + escapeSql(RESULT_REMARK) + "' WHERE DT_ID='" + escapeSql(DT_ID) + "'";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        if (n > 0L && PRO_TYPE_ID.size() > 0) {
            for (int i = 0; i < PRO_TYPE_ID.size(); i++) {
                String TYPE_ID = (String) PRO_TYPE_ID.get(i);
                String TYPE_VALUE = (String) PRO_TYPE_VALUE.get(i);
                // Inserts when the entry has no row for this type yet and updates otherwise, so
                // repeated receipts keep one detail row per type.
                Record rec = getProTypeDetails(DT_ID, TYPE_ID);
                if (rec.size() == 0) {
                    saveProTypeDetails(DT_ID, TYPE_VALUE, TYPE_ID);
                } else {
                    updateProTypeDetails(DT_ID, TYPE_VALUE, TYPE_ID);
                }
            }
        }
        return n > 0L;
    }

    /**
     * 根据IDS删除
     *
     * @param IDS
     * @return
     */
    @Override
    public boolean deleteDt(String IDS) {
        // Splits the comma-separated ids and builds one soft-delete UPDATE per id, then hands the
        // whole list to the executor in a single call. The result is true when the executor
        // reports a count above zero.
        List<String> hids = StringUtils2.splitList(IDS, ",", true);
        SQLExecutor se = getSqlExecutor();
        List<String> sqls = new ArrayList<>();
        for (String hid : hids) {
            String sql = "UPDATE " + dtTable + " SET DELETE_TIME='" + DateUtils.now() + "' WHERE DT_ID='" + escapeSql(hid) + "' ";
            sqls.add(sql);
        }
        long n = se.executeUpdate(sqls);
        return n > 0L;
    }

    /**
     * Returns one aggregate row with the total pick count for that date in the beijing province;
     * in SQL, SUM over no rows yields NULL.
     */
    @Override
    public Record getPickBeijing_by_date(String pickDate) {
        String sql = SqlEx.dql().select("SUM(PICK_COUNT) PICK_COUNT,PICK_DATE").from("t_sys_dt_pick").where("PROVINCE_ID ='" + beijing + "'").and("PICK_DATE ='" + escapeSql(pickDate) + "'").toString();
        return read_getSqlExecutor().executeRecord(sql);
    }

    /**
     * Complement of getPickBeijing_by_date: it totals every other PROVINCE_ID for the same date.
     */
    @Override
    public Record getPickUnBeijing_by_date(String pickDate) {
        String sql = SqlEx.dql().select("SUM(PICK_COUNT) PICK_COUNT,PICK_DATE").from("t_sys_dt_pick").where("PROVINCE_ID != '" + beijing + "'").and("PICK_DATE ='" + escapeSql(pickDate) + "'").toString();
        return read_getSqlExecutor().executeRecord(sql);
    }

    /**
     * Left-joins user rows onto pick rows and sums counts per date and user, ordered by date and
     * then user, so a pick row without a matching user is still counted.
     */
    @Override
    public RecordSet getPick_by_date(String beginDate, String endDate) {
        return SqlEx.dql(60L).select("SUM(t1.PICK_COUNT) SUM_PICK_COUNT,t1.*,t2.*").from("t_sys_dt_pick t1").leftJoin("t_users t2 on t1.USER_ID = t2.USER_ID").where("t1.PICK_DATE >='" + escapeSql(beginDate) + "' AND t1.PICK_DATE <= '" + escapeSql(endDate) + "'").groupBy("t1.PICK_DATE,t1.USER_ID").orderBy("t1.PICK_DATE,t1.USER_ID").toRecordSet();
    }

    /**
     * Sums per PROVINCE_ID across the whole inclusive range; grouping is by province only, so each
     * row covers every date in the range.
     */
    @Override
    public RecordSet getPick_by_date_group_city(String beginDate, String endDate) {
        return SqlEx.dql(60L).select("SUM(t1.PICK_COUNT) SUM_PICK_COUNT,t1.PROVINCE_ID,PICK_DATE").from("t_sys_dt_pick t1").where("t1.PICK_DATE >='" + escapeSql(beginDate) + "' AND t1.PICK_DATE <= '" + escapeSql(endDate) + "'").groupBy("PROVINCE_ID").toRecordSet();
    }

    /**
     * 获取单个地推信息
     *
     * @param DT_ID
     * @return
     */
    @Override
    public Record getSingleDt(String DT_ID) {
        // Reads the entry with the read executor and attaches its product-type details under
        // dtProTypeDetails. formatDt then adds names, products and result rows using the same
        // executor. There is no DELETE_TIME filter, so deleted entries are returned too.
        String sql = "SELECT * FROM " + dtTable + "  WHERE DT_ID='" + escapeSql(DT_ID) + "' ";
        SQLExecutor se = read_getSqlExecutor();
        Record rec = se.executeRecord(sql, null);
        RecordSet records = getAllDtProTypeDetails(DT_ID);
        rec.put("dtProTypeDetails", records);
        rec = formatDt(rec, se);
        return rec;
    }

    /**
     * 获取地推产品类型明细
     *
     * @param DT_ID
     * @return
     */
    public RecordSet getAllDtProTypeDetails(String DT_ID) {
        return SqlEx.dql().select("*").from("t_sys_dt_pro_type_details").where("DT_ID='" + escapeSql(DT_ID) + "'").toRecordSet();
    }

    /**
     * Adds derived fields to rec in place and returns the same object; an empty record comes back
     * untouched. The QTR and LURR display names come from one user lookup of both ids, and stay
     * empty strings when no user matches.
     */
    public Record formatDt(Record rec, SQLExecutor se) {
        if (rec.isEmpty()) {
            return rec;
        }
        RecordSet users = GlobalLogics.getUser().getUserSimpleForList(rec.getString("QTR_ID") + "," + rec.getString("CREATE_USER_ID"));
        String QTR = "";
        String LURR = "";
        for (Record u : users) {
            if (u.getString("USER_ID").equals(rec.getString("QTR_ID"))) {
                QTR = u.getString("DISPLAY_NAME");
            }
            if (u.getString("USER_ID").equals(rec.getString("CREATE_USER_ID"))) {
                LURR = u.getString("DISPLAY_NAME");
            }
        }
        rec.put("QTR", QTR);
        rec.put("LURR", LURR);

        // The entry's allocated products are attached as pros and summarised in FPKW as
        // PRO_NAME:PRO_COUNT. When OTHER_QUANTITY is positive, /公司 and that quantity are appended.
        // The pieces are joined with " , " after duplicates are dropped. Example: rows A 10/2 and
        // B 5/0 give "A:10/公司2 , B:5".
        String sql = "SELECT * FROM t_sys_dt_product  WHERE DT_ID='" + escapeSql(rec.getString("DT_ID")) + "' ";
        RecordSet recs = se.executeRecordSet(sql, null);
        rec.put("pros", recs);

        if (recs.size() > 0) {
            List<String> p = new ArrayList<>();
            for (Record r : recs) {
                String msg = r.getString("PRO_NAME") + ":" + r.getInt("PRO_COUNT") + "";
                int otherQuantity = (int) r.getInt("OTHER_QUANTITY");
                if (otherQuantity > 0) {
                    msg += "/公司" + otherQuantity;
                }
                p.add(msg);
            }
            rec.put("FPKW", SqlUtils.joinUnique(" , ", p));//分配口味
        } else {
            rec.put("FPKW", "");
        }

        // Totals SJ_COUNT and JZR_PRICE over the entry's result rows and stores them under the
        // same keys, replacing the SJ_COUNT read from the entry row itself. The individual rows
        // are attached as FT. Rows 3/1.5 and 4/2.0 give SJ_COUNT 7 and JZR_PRICE 3.5.
        String sql2 = "SELECT RESULT_ID,JHR,SJ_COUNT,JZR_PRICE FROM " + dtResultTable + "  WHERE DT_ID='" + escapeSql(rec.getString("DT_ID")) + "' ";
        RecordSet recs_ft = se.executeRecordSet(sql2, null);
        int SJ_COUNT = 0;
        float JZR_PRICE = 0f;
        for (Record r : recs_ft) {
            SJ_COUNT += r.getInt("SJ_COUNT");
            JZR_PRICE += r.getFloat0("JZR_PRICE");
        }
        rec.put("SJ_COUNT", SJ_COUNT);
        rec.put("JZR_PRICE", JZR_PRICE);
        rec.put("FT", recs_ft);
        return rec;
    }

    @Override
    public boolean createOrder(Record order, String kwId) {
        String dtId = order.getString("DT_ID");
        String memberName = order.getString("QY_MC");
        String phone = order.getString("JHRDH");
        String remark = order.getString("MEMO");
        String areaName = order.getString("AREA");
        String address = order.getString("QY_DZ");
        String consigneeName = order.getString("JHR");
        int ycCount = (int) order.getInt("YC_COUNT");
        int useType = (int) order.getInt("USE_TYPE_ID");
        String deliverDate = order.getString("DT_TIME");
        String createUserId = order.getString("CREATE_USER_ID");
        // A missing AREA is refused before the try block, so this ServerException reaches the
        // caller. Every later failure is caught, logged and turned into false.
        if (areaName.isEmpty()) {
            throw new ServerException("区域未填写");
        }
        try {
            // Use type 2 changes only the order remark, by appending a marker text; the rest of
            // the order is built the same way.
            if (useType == 2) {
                remark += "，-使用淤货";
            }
            CommonLogic common = GlobalLogics.getChannelManage().getCommon();
            // The city comes from the area name through its CITY_ID, and the province from that
            // city name through its PROVINCE_ID. These names also make up the ADDRESS text below.
            String cityName = common.query_city_by_cityId(common.query_area_by_name(areaName).getString("CITY_ID")).getString("CITY_NAME");
            String provinceName = common.query_province_by_provinceId(common.query_city_by_cityName(cityName).getString("PROVINCE_ID")).getString("PROVINCE_NAME");

            // With dituiSelectPro enabled the entry's own PICK_DATE is used. Otherwise it is
            // DT_TIME plus the city-specific day offset from InventoryConfig.getPickAddDay,
            // formatted yyyy-MM-dd.
            String pickDate;
            if (Enable.isEnable(Enable.dituiSelectPro)) {
                pickDate = order.getString("PICK_DATE");
            } else {
                pickDate = DateUtils.getAddDateByDay(deliverDate, InventoryConfig.getPickAddDay(cityName), "yyyy-MM-dd");
            }

            OrderModule module = new OrderModule(InventoryConfig.diTuiId);
            // The hour and minute of DT_TIME are passed as both bounds of addDeliverTime. The
            // deprecated java.util.Date getters read them in the JVM's default time zone.
            int hours = DateUtils.getDateFromString(deliverDate).getHours();
            int minute = DateUtils.getDateFromString(deliverDate).getMinutes();
            module.addDeliverTime(hours, hours, minute, minute);
            // In select mode the order lines are the entry's allocated t_sys_dt_product rows.
            // Otherwise PointDiTui derives the products from pick date, city, YC_COUNT and kwId.
            // Each line is priced with the product's current getProPrice.
            if (Enable.isEnable(Enable.dituiSelectPro)) {
                RecordSet pro = GlobalLogics.getSysProduct().getDTProductByDtId(dtId);
                for (Record e : pro) {
                    String proId = e.getString("PRO_ID");
                    long quantity = e.getInt("PRO_COUNT");
                    module.addPro(proId, quantity, 0, GlobalLogics.getSysProduct().getProductById(proId).getProPrice());
                }
            } else {
                Product p = new PointDiTui(pickDate, cityName, ycCount, kwId).getProduct();
                for (String pid : p.keySet()) {
                    module.addPro(pid, p.getQuantity(pid), 0, GlobalLogics.getSysProduct().getProductById(pid).getProPrice());
                }
            }

            // MEMBER_ID is the city's partner number from getDTPartnerNoByCity, not the
            // enabled-only lookup used by checkEstimate. ADDRESS joins province, city, area and
            // street with @, and TOTAL_AMOUNT carries YC_COUNT.
            String memberId = ChannelUtil.getDTPartnerNoByCity(cityName);
            JsonParams params = module.build()
                    .set("package_size", Constants.CHANNEL_BOX_SIZE)
                    .set("CREATE_DATE", DateUtils.now())
                    .set("PICK_DATE", pickDate)
                    .set("send_time", deliverDate)
                    .set("CONSIGNEE_NAME", consigneeName)
                    .set("TEL", phone)
                    .set("ADDRESS", provinceName + "@" + cityName + "@" + areaName + "@" + address)
                    .set("KW_ID", kwId)
                    .set("REMARK", remark)
                    .set("SOLD_TYPE_ID", 18)
                    .set("SOLD_DEPT_ID", 14)
                    .set("MEMBER_ID", memberId)
                    .set("MEMBER_NAME", memberName)
                    .set("TOTAL_AMOUNT", ycCount)
                    .set("CREATE_USER_ID", createUserId)
                    .set("mustOrderTicket", "all")
                    .set("mustGenTicket", "all")
                    .set("showStatus", InventoryConfig.offlineOrderShowStatus_hide);
            if (Enable.isEnable(Enable.dituiSelectPro)) {
                params.set("isPointProduct", false);
            }

            // On success the new order number is written back to the entry, and isCanEditDTInfo
            // then looks it up to refuse edits. On failure the first error and the OrderCreate
            // object are logged, and nothing is written back.
            OrderCreate create = new OrderCreate(params);
            ServiceResult s = create.create();
            if (!s.success()) {
                LogService.getService().addErrLog(s.getFirstThrowable(), s.getFirstErrorMessage(), create);
            } else {
                GlobalLogics.getExtensionLogic().updateDtInfoOrderNo(dtId, create.getOrderNo());
            }
            return s.success();
        } catch (Exception ex) {
            LogService.getService().addErrLog(ex, "创建订单异常", ex.toString());
            return false;
        }
    }


    /**
     * Use types flagged IS_GEN_ORDER = '1', whether soft-deleted or not. Their entries are the
     * ones that reserve stock and are checked before saving.
     */
    @Override
    public RecordSet getEnableUseType() {
        int enable = 1;
        return SqlEx.dql().select("*").from("t_sys_dt_use_type").where("IS_GEN_ORDER = '" + enable + "'").toRecordSet();
    }

    /**
     * Stores the created order's number on the entry; from then on query_inventoryQuantity stops
     * counting the entry's YC_COUNT as claimed.
     */
    @Override
    public boolean updateDtInfoOrderNo(String DT_ID, String orderNo) {
        return SqlEx.update("t_sys_dt").column("ORDER_NO").value(orderNo).where("DT_ID ='" + escapeSql(DT_ID) + "'").toResult();
    }

    /**
     * 获取全部地推信息
     *
     * @param CITY
     * @param QY_MC
     * @param QY_TYPE
     * @param QTR_NAME
     * @param START_DT_TIME
     * @param END_DT_TIME
     * @param page
     * @param count
     * @return
     */
    @Override
    public Record getAllDtPageList(String DATA_USER_ID, String PICK_DATE, String CITY, String QY_MC, String QY_TYPE, String QTR_NAME, String START_DT_TIME, String END_DT_TIME, int page, int count) {
        // The same filters are built twice, once for the count and once for the page, so a new
        // filter must go into both or the page count will disagree with the rows. Users in
        // ALL_ROLE_IDS, and calls with an empty DATA_USER_ID, see every creator's entries; anyone
        // else sees only their own. For CITY, QY_TYPE and PICK_DATE, "" or "999" means no filter.
        // Every string argument must be non-null.
        SQLExecutor se = read_getSqlExecutor();
        String sql0 = "SELECT COUNT(*) AS COUNT1 FROM " + dtTable + "  WHERE DELETE_TIME IS NULL ";
        String UIDS = getAllRole().getString("ALL_ROLE_IDS");
        List<String> u_list = StringUtils2.splitList(UIDS, ",", true);
        if (!u_list.contains(DATA_USER_ID) && DATA_USER_ID.length() > 0) {
            sql0 += " AND CREATE_USER_ID = '" + escapeSql(DATA_USER_ID) + "' ";
        }
        if (QY_MC.length() > 0) {
            sql0 += " AND QY_MC LIKE '%" + escapeSql(QY_MC) + "%' ";
        }
        // LEFT(DT_TIME,10) takes the date part, so both bounds are inclusive whole days compared
        // as text.
        if (START_DT_TIME.length() > 0) {
            sql0 += " AND LEFT(DT_TIME,10)>='" + escapeSql(START_DT_TIME) + "' ";
        }
        if (END_DT_TIME.length() > 0) {
            sql0 += " AND LEFT(DT_TIME,10)<='" + escapeSql(END_DT_TIME) + "' ";
        }
        if (!CITY.equals("") && !CITY.equals("999")) {
            sql0 += " AND CITY='" + escapeSql(CITY) + "' ";
        }
        if (!QY_TYPE.equals("") && !QY_TYPE.equals("999")) {
            sql0 += " AND QY_TYPE='" + escapeSql(QY_TYPE) + "' ";
        }
        if (!PICK_DATE.equals("") && !PICK_DATE.equals("999")) {
            sql0 += " AND PICK_DATE='" + escapeSql(PICK_DATE) + "' ";
        }
        int rowNum = (int) se.executeRecord(sql0, null).getInt("COUNT1");
        // Ceiling division: 45 rows at 10 per page give 5 pages, 40 give 4, and 0 rows give 0
        // pages. count must not be zero.
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = (rowNum / count + 1);
            }
        }
        String sql = "SELECT * FROM " + dtTable + " WHERE DELETE_TIME IS NULL ";
        if (!u_list.contains(DATA_USER_ID) && DATA_USER_ID.length() > 0) {
            sql += " AND CREATE_USER_ID = '" + escapeSql(DATA_USER_ID) + "' ";
        }
        if (QY_MC.length() > 0) {
            sql += " AND QY_MC LIKE '%" + escapeSql(QY_MC) + "%' ";
        }
        if (START_DT_TIME.length() > 0) {
            sql += " AND LEFT(DT_TIME,10)>='" + escapeSql(START_DT_TIME) + "' ";
        }
        if (END_DT_TIME.length() > 0) {
            sql += " AND LEFT(DT_TIME,10)<='" + escapeSql(END_DT_TIME) + "' ";
        }
        if (!CITY.equals("") && !CITY.equals("999")) {
            sql += " AND CITY='" + escapeSql(CITY) + "' ";
        }
        if (!QY_TYPE.equals("") && !QY_TYPE.equals("999")) {
            sql += " AND QY_TYPE='" + escapeSql(QY_TYPE) + "' ";
        }
        if (!PICK_DATE.equals("") && !PICK_DATE.equals("999")) {
            sql += " AND PICK_DATE='" + escapeSql(PICK_DATE) + "' ";
        }
        // Pages count from 1 and page 0 is treated as page 1; page 3 with count 10 skips 20 rows.
        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        sql += " ORDER BY DT_TIME DESC LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        // formatDt fills each record in place; the assignment only changes the loop variable, and
        // the records held in recs are the ones returned.
        for (Record rec : recs) {
            rec = formatDt(rec, se);
        }
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        // CURRENT_PAGE reports 1 for a requested page of 0, matching the offset rule above.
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
     * 判断是否能修改地推信息
     *
     * @param DT_ID
     * @return
     */
    @Override
    public boolean isCanEditDTInfo(String DT_ID) {
        // Editable as long as no offline order is found for the entry's ORDER_NO; an entry without
        // one passes an empty string to the lookup.
        Record dt = getDtById(DT_ID);
        Record order = OrderUtil.getOfflineOrder_by_orderNo(dt.getString("ORDER_NO", ""));
        return order.isEmpty();
    }


    /**
     * Fetches the entry by id with no DELETE_TIME filter, so soft-deleted entries are found too.
     */
    @Override
    public Record getDtById(String dtId) {
        return SqlEx.dql().select("*").from("t_sys_dt").where("DT_ID = '" + escapeSql(dtId) + "'").toRecord();
    }

    /**
     * 获取全部地推信息
     *
     * @param CITY
     * @param QY_MC
     * @param QY_TYPE
     * @param QTR_NAME
     * @param START_DT_TIME
     * @param END_DT_TIME
     * @return
     */
    @Override
    public RecordSet getAllDtForExpert(String DATA_USER_ID, String PICK_DATE, String userId, String CITY, String QY_MC, String QY_TYPE, String QTR_NAME, String START_DT_TIME, String END_DT_TIME) {
        // Same visibility rule and filters as getAllDtPageList, without counting or paging, newest
        // DT_TIME first. Each row is then filled in place by formatDt, which costs several extra
        // queries per row.
        String UIDS = getAllRole().getString("ALL_ROLE_IDS");
        List<String> u_list = StringUtils2.splitList(UIDS, ",", true);
        SQLExecutor se = read_getSqlExecutor();
        String sql = "SELECT * FROM " + dtTable + " WHERE DELETE_TIME IS NULL ";
        if (!u_list.contains(DATA_USER_ID) && DATA_USER_ID.length() > 0) {
            sql += " AND CREATE_USER_ID = '" + escapeSql(DATA_USER_ID) + "' ";
        }
        if (QY_MC.length() > 0) {
            sql += " AND QY_MC LIKE '%" + escapeSql(QY_MC) + "%' ";
        }
        if (START_DT_TIME.length() > 0) {
            sql += " AND LEFT(DT_TIME,10)>='" + escapeSql(START_DT_TIME) + "' ";
        }
        if (END_DT_TIME.length() > 0) {
            sql += " AND LEFT(DT_TIME,10)<='" + escapeSql(END_DT_TIME) + "' ";
        }
        if (!CITY.equals("") && !CITY.equals("999")) {
            sql += " AND CITY='" + escapeSql(CITY) + "' ";
        }
        if (!QY_TYPE.equals("") && !QY_TYPE.equals("999")) {
            sql += " AND QY_TYPE='" + escapeSql(QY_TYPE) + "' ";
        }
        if (!PICK_DATE.equals("") && !PICK_DATE.equals("999")) {
            sql += " AND PICK_DATE='" + escapeSql(PICK_DATE) + "' ";
        }
        sql += " ORDER BY DT_TIME DESC  ";
        RecordSet recs = se.executeRecordSet(sql, null);
        for (Record rec : recs) {
            rec = formatDt(rec, se);
        }
        return recs;
    }

    /**
     * 获得地推信息以及类型的描述
     *
     * @param DATA_USER_ID
     * @param userId
     * @param CITY
     * @param QY_MC
     * @param QY_TYPE
     * @param QTR_ID
     * @param START_DT_TIME
     * @param END_DT_TIME
     * @return
     */
    @Override
    public RecordSet getAllDtForExpertProType(String DATA_USER_ID, String PICK_DATE, String userId, String CITY, String QY_MC, String QY_TYPE, String QTR_ID, String START_DT_TIME, String END_DT_TIME) {
        // Adds two more lookups per row: the product-type details under ProTypeDetails and the use
        // type's name under USE_TYPE_NAME.
        RecordSet rec = getAllDtForExpert(DATA_USER_ID, PICK_DATE, userId, CITY, QY_MC, QY_TYPE, QTR_ID, START_DT_TIME, END_DT_TIME);
        for (Record record : rec) {
            String DT_ID = record.getString("DT_ID");
            RecordSet r = getAllDtProTypeDetails(DT_ID);
            record.put("ProTypeDetails", r);

            String USE_TYPE_ID = record.getString("USE_TYPE_ID");
            Record rd = getUseType(USE_TYPE_ID);
            String USE_TYPE_NAME = rd.getString("USE_TYPE_NAME");
            record.put("USE_TYPE_NAME", USE_TYPE_NAME);
        }
        return rec;
    }

    /**
     * Looks up a use type by id, including soft-deleted ones.
     */
    @Override
    public Record getUseType(String USE_TYPE_ID) {
        return SqlEx.dql().select("*").from("t_sys_dt_use_type").where("USE_TYPE_ID = '" + escapeSql(USE_TYPE_ID) + "'").toRecord();
    }

    /**
     * Validates an allocation change and returns an uncommitted Transaction holding one delete,
     * update or insert; saveDtProduct commits it. Any rule that fails throws ServerException
     * before a statement is added, so nothing is written.
     */
    private Transaction _saveDtProduct(String DT_ID, String PRO_ID, String PRO_NAME, int PRO_COUNT, int OTHER_QUANTITY) throws ServerException {
        Transaction t = SqlEx.transaction();
        boolean isCanEdit = GlobalLogics.getExtensionLogic().isCanEditDTInfo(DT_ID);
        if (!isCanEdit) {
            throw new ServerException("已经创建发货单,不能更改");
        }

        Record dt = GlobalLogics.getExtensionLogic().getDtById(DT_ID);
        Record useType = getUseType(dt.getString("USE_TYPE_ID"));
        // Use types whose IS_POINT_QUANTITY is 0 do not accept per-product allocation.
        if (useType.getInt("IS_POINT_QUANTITY") == 0) {
            throw new ServerException("该地推使用类型不能分配口味");
        }
        RecordSet dtPro = GlobalLogics.getSysProduct().getDTProductByDtId(DT_ID);
        int maxUseQuantity = (int) dt.getInt("YC_COUNT");
        Record exists = dtPro.findEq("PRO_ID", PRO_ID);
        int oldQuantity = (int) exists.getInt("PRO_COUNT");
        int oldOtherQuantity = (int) exists.getInt("OTHER_QUANTITY");
        int totalQuantity = (int) (dtPro.sumInt("PRO_COUNT") + dtPro.sumInt("OTHER_QUANTITY"));
        String pickDate = dt.getString("PICK_DATE");
        String cityName = dt.getString("CITY");
        String partnerNo = ChannelUtil.getEnableDTPartnerNoByCity(cityName);

        // The new total swaps this product's old counts for the new ones. With YC_COUNT 100 and
        // rows A 30+0 and B 50+10, the old total is 90. Setting A to 40+0 gives 90-30-0+40+0 =
        // 100, which is allowed; 41 gives 101 and is refused.
        totalQuantity = totalQuantity - oldQuantity - oldOtherQuantity + PRO_COUNT + OTHER_QUANTITY;
        if (totalQuantity > maxUseQuantity) {
            throw new ServerException("总数不能大于预测");
        }

        int OVER_RECORD_COUNT = 0;
        // Stock is checked only when the city has an enabled partner and PRO_COUNT grows;
        // OTHER_QUANTITY is never checked against stock. For an order-generating use type,
        // query_inventory has already subtracted this entry's old allocation, so OVER_RECORD_COUNT
        // is the stock left after the change. Inventory 20, old 10, new 25 gives 5; new 31 gives
        // -1 and is refused. When the check is skipped, 0 is stored.
        if (!(partnerNo.isEmpty()) && PRO_COUNT > oldQuantity) {//增加口味时,根据日期和城市查询库存
            int offlineTypeId = ChannelUtil.getOfflineTypeId(partnerNo);
            RecordSet stock = GlobalLogics.getExtensionLogic().query_inventory(pickDate, offlineTypeId, partnerNo, cityName);
            int INVENTORY = (int) stock.findEq("PRO_ID", PRO_ID).getInt("PRO_COUNT");
            OVER_RECORD_COUNT = oldQuantity - PRO_COUNT + INVENTORY;
            if (OVER_RECORD_COUNT < 0) {
                throw new ServerException("库存不足");
            }
        }

        // An existing row whose new counts add up to zero or less is deleted; otherwise it is
        // updated. A product with no row yet is inserted, even when both counts are zero.
        if (!exists.isEmpty()) {
            if (OTHER_QUANTITY + PRO_COUNT <= 0) {
                t.addEx(SqlEx.delete("t_sys_dt_product").where("DT_ID = '" + escapeSql(DT_ID) + "'").and("PRO_ID = '" + escapeSql(PRO_ID) + "'"));
            } else {
                t.addEx(SqlEx.update("t_sys_dt_product").column("PRO_COUNT", "OVER_RECORD_COUNT", "OTHER_QUANTITY").value(PRO_COUNT, OVER_RECORD_COUNT, OTHER_QUANTITY).where("DT_ID = '" + escapeSql(DT_ID) + "'").and("PRO_ID = '" + escapeSql(PRO_ID) + "'"));
            }
        } else {
            t.addEx(SqlEx.insert("t_sys_dt_product").column("DT_ID", "PRO_COUNT", "PRO_NAME", "PRO_ID", "OVER_RECORD_COUNT", "OTHER_QUANTITY").value(DT_ID, PRO_COUNT, PRO_NAME, PRO_ID, OVER_RECORD_COUNT, OTHER_QUANTITY));
        }
        return t;
    }

    /**
     * Locks on a string literal, which the JVM interns, so every call in the process is
     * serialised. The read-check-write in _saveDtProduct therefore cannot interleave with another
     * allocation change in this JVM; it does not coordinate with other processes.
     */
    @Override
    public boolean saveDtProduct(String DT_ID, String PRO_ID, String PRO_NAME, int PRO_COUNT, int OTHER_QUANTITY) throws ServerException {
        synchronized ("t_sys_dt_product") {
            return _saveDtProduct(DT_ID, PRO_ID, PRO_NAME, PRO_COUNT, OTHER_QUANTITY).commit().success();
        }
    }

    /**
     * 成品周报
     *
     * @param YEAR_MONTH
     * @return
     */
    @Override
    public RecordSet getWeeklyReport(String YEAR_MONTH) {
        // Cities come from every user's work city, joined and split again on commas. YEAR_MONTH
        // must be yyyy-MM. The range runs from the Monday of the week holding the month's first
        // day to the Sunday of the week holding its last day, and is then cut into whole weeks.
        SQLExecutor se = read_getSqlExecutor();
        TimeUtils tg = new TimeUtils();
        RecordSet citys0 = GlobalLogics.getUser().getAllUserWorkCity(false);
        List<String> ls_city = StringUtils2.splitList(citys0.joinColumnValues("CITY_NAME", ","), ",", true);
        String firstDay = tg.getMonthFirstDay(Integer.parseInt(YEAR_MONTH.split("-")[0]), Integer.parseInt(YEAR_MONTH.split("-")[1]));
        String lastDay = tg.getMonthLastDay(Integer.parseInt(YEAR_MONTH.split("-")[0]), Integer.parseInt(YEAR_MONTH.split("-")[1]));

        String m = TimeUtils.getMondayOFWeekOneDay(firstDay);
        String n = TimeUtils.getSundayOFWeekNowOneDay(lastDay);
        // Because the range starts on a Monday and ends on a Sunday, its length is a multiple of
        // seven. A 31-day month that starts on a Wednesday and ends on a Friday spans 2 + 31 + 2 =
        // 35 days, which is 5 weeks.
        int days = (int) TimeUtils.getDaysDiff(n, m) + 1;
        int weeks = days / 7;
        RecordSet out_recs = new RecordSet();
        for (int t = 1; t <= weeks; t++) {
            Record out_rec = new Record();
            // Week t covers offsets 7(t-1) through 7t-1 from the Monday, so week 2 runs from day 7
            // to day 13, both inclusive in the query.
            int addDay0 = (t - 1) * 7;
            int addDay1 = t * 7 - 1;
            String aDay = tg.getOtherDaySimple(m, addDay0);
            String bDay = tg.getOtherDaySimple(m, addDay1);
            out_rec.put("FIRST_DAY", aDay);
            out_rec.put("LAST_DAY", bDay);
            RecordSet citys = new RecordSet();
            for (String c : ls_city) {
                Record city = new Record();
                // One query per week and city; the totals cover non-deleted entries whose DT_TIME
                // date falls within the week.
                String sql = "SELECT YC_COUNT,SM_COUNT,JZR_PRICE,SJ_COUNT,GG_COUNT,SOLD_COUNT FROM " + dtTable + " WHERE DELETE_TIME IS NULL AND CITY='" + c + "' AND LEFT(DT_TIME,10)>='" + aDay + "'  AND LEFT(DT_TIME,10)<='" + bDay + "' ";
                RecordSet records = se.executeRecordSet(sql, null);
                int YC_COUNT_ALL = 0;
                int SM_COUNT_ALL = 0;
                int SJ_COUNT_ALL = 0;
                int GG_COUNT_ALL = 0;
                int SOLD_COUNT_ALL = 0;
                float JZR_PRICE_ALL = 0f;
                for (Record rec : records) {
                    YC_COUNT_ALL += rec.getInt("YC_COUNT");
                    long SM_COUNT = rec.getInt("SM_COUNT");
                    SM_COUNT_ALL += SM_COUNT;
                    // A JZR_PRICE that getFloat0 cannot read is skipped, and the row's other
                    // figures are still added.
                    try {
                        JZR_PRICE_ALL += rec.getFloat0("JZR_PRICE");
                    } catch (Exception e) {
                    }

                    SJ_COUNT_ALL += rec.getInt("SJ_COUNT");
                    GG_COUNT_ALL += rec.getInt("GG_COUNT");
                    SOLD_COUNT_ALL += rec.getInt("SOLD_COUNT");
                }
                city.put("CITY", c);
                city.put("YC_COUNT_ALL", YC_COUNT_ALL);
                city.put("SM_COUNT_ALL", SM_COUNT_ALL);
                city.put("JZR_PRICE_ALL", JZR_PRICE_ALL);
                city.put("SJ_COUNT_ALL", SJ_COUNT_ALL);
                city.put("GG_COUNT_ALL", GG_COUNT_ALL);
                city.put("SOLD_COUNT_ALL", SOLD_COUNT_ALL);
                citys.add(city);
            }
            out_rec.put("CITYS", citys);
            out_recs.add(out_rec);
        }
        return out_recs;
    }

    /**
     * 城市月报
     *
     * @param YEAR_MONTH
     * @return
     */
    @Override
    public RecordSet getWeeklyReportMonth(String YEAR_MONTH) {
        // Covers YEAR_MONTH and the two months before it, newest first. Each month is matched
        // against LEFT(DT_TIME,7), so YEAR_MONTH must use the same yyyy-MM text that DT_TIME
        // starts with.
        SQLExecutor se = read_getSqlExecutor();
        RecordSet citys0 = GlobalLogics.getUser().getAllUserWorkCity(false);
        List<String> ls_city = StringUtils2.splitList(citys0.joinColumnValues("CITY_NAME", ","), ",", true);
        TimeUtils tg = new TimeUtils();
        String preMonth = TimeUtils.getOtherMonth(YEAR_MONTH, -1);
        tg = new TimeUtils();
        String preMonth2 = TimeUtils.getOtherMonth(YEAR_MONTH, -2);

        RecordSet out_recs = new RecordSet();
        out_recs.add(new Record().set("YEAR_MONTH", YEAR_MONTH));
        out_recs.add(new Record().set("YEAR_MONTH", preMonth));
        out_recs.add(new Record().set("YEAR_MONTH", preMonth2));

        for (Record rec_date : out_recs) {
            RecordSet citys = new RecordSet();
            // Runs one query per month and city, and stores the per-city totals under CITYS on
            // that month's record.
            for (String c : ls_city) {
                Record city = new Record();
                String sql = "SELECT YC_COUNT,SM_COUNT,JZR_PRICE,SJ_COUNT,GG_COUNT,SOLD_COUNT FROM " + dtTable + " WHERE DELETE_TIME IS NULL AND CITY='" + escapeSql(c) + "' AND LEFT(DT_TIME,7)='" + escapeSql(rec_date.getString("YEAR_MONTH")) + "'  ";
                RecordSet records = se.executeRecordSet(sql, null);
                int YC_COUNT_ALL = 0;
                int SM_COUNT_ALL = 0;
                int SJ_COUNT_ALL = 0;
                int GG_COUNT_ALL = 0;
                int SOLD_COUNT_ALL = 0;
                float JZR_PRICE_ALL = 0f;
                for (Record rec : records) {
                    YC_COUNT_ALL += rec.getInt("YC_COUNT");
                    long SM_COUNT = rec.getInt("SM_COUNT");
                    SM_COUNT_ALL += SM_COUNT;
                    try {
                        JZR_PRICE_ALL += rec.getFloat0("JZR_PRICE");
                    } catch (Exception e) {
                    }
                    SJ_COUNT_ALL += rec.getInt("SJ_COUNT");
                    GG_COUNT_ALL += rec.getInt("GG_COUNT");
                    SOLD_COUNT_ALL += rec.getInt("SOLD_COUNT");
                }
                city.put("CITY", c);
                city.put("YC_COUNT_ALL", YC_COUNT_ALL);
                city.put("SM_COUNT_ALL", SM_COUNT_ALL);
                city.put("JZR_PRICE_ALL", JZR_PRICE_ALL);
                city.put("SJ_COUNT_ALL", SJ_COUNT_ALL);
                city.put("GG_COUNT_ALL", GG_COUNT_ALL);
                city.put("SOLD_COUNT_ALL", SOLD_COUNT_ALL);
                citys.add(city);
            }
            rec_date.put("CITYS", citys);
        }
        return out_recs;
    }

    /**
     * 负责人成品周报
     *
     * @param YEAR_MONTH
     * @return
     */
    @Override
    public RecordSet getWeeklyReportFzr(String YEAR_MONTH) {
        // Groups result rows by JHR rather than by city. The entries in the padded week range are
        // read once, and the people are the distinct JHR values on those entries' result rows.
        // Each week's entry ids are then picked in memory by the date part of DT_TIME.
        SQLExecutor se = read_getSqlExecutor();
        TimeUtils tg = new TimeUtils();
        String firstDay = tg.getMonthFirstDay(Integer.parseInt(YEAR_MONTH.split("-")[0]), Integer.parseInt(YEAR_MONTH.split("-")[1]));
        String lastDay = tg.getMonthLastDay(Integer.parseInt(YEAR_MONTH.split("-")[0]), Integer.parseInt(YEAR_MONTH.split("-")[1]));

        String m = TimeUtils.getMondayOFWeekOneDay(firstDay);
        String n = TimeUtils.getSundayOFWeekNowOneDay(lastDay);

        String sql_all_dt = "SELECT DT_ID,DT_TIME FROM " + dtTable + " WHERE DELETE_TIME IS NULL AND LEFT(DT_TIME,10)>='" + m + "'  AND LEFT(DT_TIME,10)<='" + n + "'";
        RecordSet dt_all = se.executeRecordSet(sql_all_dt, null);
        String ALL_DT_IDS = dt_all.joinColumnValues("DT_ID", ",");
        // When the range holds no entries, a fixed placeholder id keeps the IN list from being
        // empty.
        if (ALL_DT_IDS.length() <= 0) {
            ALL_DT_IDS = "00000000000000000";
        }
        String sql_user = "SELECT DISTINCT(JHR) AS JHR FROM " + dtResultTable + " WHERE DT_ID IN (" + ALL_DT_IDS + ")";
        RecordSet users_all = se.executeRecordSet(sql_user, null);
        for (Record jhr : users_all) {
            String JHR = jhr.getString("JHR");

            int days = (int) TimeUtils.getDaysDiff(n, m) + 1;
            int weeks = days / 7;
            RecordSet out_recs = new RecordSet();
            for (int t = 1; t <= weeks; t++) {
                Record out_rec = new Record();
                int addDay0 = (t - 1) * 7;
                int addDay1 = t * 7 - 1;
                String aDay = tg.getOtherDaySimple(m, addDay0);
                String bDay = tg.getOtherDaySimple(m, addDay1);
                out_rec.put("FIRST_DAY", aDay);
                out_rec.put("LAST_DAY", bDay);

                List<String> this_dt = new ArrayList<String>();
                for (Record all_dt : dt_all) {
                    String DT_YEAR_MONTH_DAY = (all_dt.getString("DT_TIME")).substring(0, 10);
                    // Both sides become times at midnight, so this is an inclusive date comparison
                    // against the week's bounds; duplicate ids are kept out of this_dt.
                    if (Constants.dateString2long(DT_YEAR_MONTH_DAY + " 00:00:00") >= Constants.dateString2long(aDay + " 00:00:00") && Constants.dateString2long(DT_YEAR_MONTH_DAY + " 00:00:00") <= Constants.dateString2long(bDay + " 00:00:00")) {
                        if (!this_dt.contains(all_dt.getString("DT_ID"))) {
                            this_dt.add(all_dt.getString("DT_ID"));
                        }
                    }
                }
                String DT_IDS = StringUtils.join(this_dt, ",");
                // A week with no entries reports 0 and the string "0.0". A week with entries
                // reports an int and a float, so consumers see two value types under
                // JZR_PRICE_ALL.
                if (DT_IDS.length() <= 0) {
                    out_rec.put("SJ_COUNT_ALL", 0);
                    out_rec.put("JZR_PRICE_ALL", "0.0");
                } else {
                    // Sums only this person's result rows among the week's entries.
                    String sql = "SELECT JZR_PRICE,SJ_COUNT FROM " + dtResultTable + " WHERE DT_ID IN (" + DT_IDS + ") AND JHR='" + escapeSql(JHR) + "'  ";
                    RecordSet records = se.executeRecordSet(sql, null);
                    int SJ_COUNT_ALL = 0;
                    float JZR_PRICE_ALL = 0f;
                    for (Record rec : records) {
                        try {
                            JZR_PRICE_ALL += rec.getFloat0("JZR_PRICE");
                        } catch (Exception e) {
                        }
                        SJ_COUNT_ALL += rec.getInt("SJ_COUNT");
                    }
                    out_rec.put("SJ_COUNT_ALL", SJ_COUNT_ALL);
                    out_rec.put("JZR_PRICE_ALL", JZR_PRICE_ALL);
                }
                out_recs.add(out_rec);
            }
            jhr.put("DATA", out_recs);
        }
        return users_all;
    }

    /**
     * 负责人月报
     *
     * @param YEAR_MONTH
     * @return
     */
    @Override
    public RecordSet getWeeklyReportFzrMonth(String YEAR_MONTH) {
        // People are the distinct JHR values on result rows of non-deleted entries from two months
        // before YEAR_MONTH through YEAR_MONTH, compared as yyyy-MM text. The three months'
        // entries are read once. For each person and month, that month's entry ids are picked in
        // memory by the first seven characters of DT_TIME.
        SQLExecutor se = read_getSqlExecutor();
        TimeUtils tg = new TimeUtils();
        String preMonth = TimeUtils.getOtherMonth(YEAR_MONTH, -1);
        tg = new TimeUtils();
        String preMonth2 = TimeUtils.getOtherMonth(YEAR_MONTH, -2);

        String sql_user = "SELECT DISTINCT(JHR) AS JHR FROM " + dtResultTable + " WHERE DT_ID IN (SELECT DT_ID FROM " + dtTable + " WHERE DELETE_TIME IS NULL AND LEFT(DT_TIME,7)>='" + escapeSql(preMonth2) + "'  AND LEFT(DT_TIME,7)<='" + escapeSql(YEAR_MONTH) + "' )";
        RecordSet users_all = se.executeRecordSet(sql_user, null);

        RecordSet out_date = new RecordSet();
        out_date.add(new Record().set("YEAR_MONTH", YEAR_MONTH));
        out_date.add(new Record().set("YEAR_MONTH", preMonth));
        out_date.add(new Record().set("YEAR_MONTH", preMonth2));

        String sql_all_dt = "SELECT DT_ID,DT_TIME FROM " + dtTable + " WHERE DELETE_TIME IS NULL AND (LEFT(DT_TIME,7)='" + escapeSql(YEAR_MONTH) + "' OR LEFT(DT_TIME,7)='" + escapeSql(preMonth) + "' OR LEFT(DT_TIME,7)='" + escapeSql(preMonth2) + "')";
        RecordSet dt_all = se.executeRecordSet(sql_all_dt, null);
        for (Record jhr : users_all) {
            String JHR = jhr.getString("JHR");

            RecordSet out_recs = new RecordSet();
            for (Record rec_date : out_date) {
                Record out_rec = new Record();
                out_rec.put("YEAR_MONTH", rec_date.getString("YEAR_MONTH"));

                List<String> this_dt = new ArrayList<String>();
                for (Record all_dt : dt_all) {
                    String DT_YEAR_MONTH = (all_dt.getString("DT_TIME")).substring(0, 7);
                    if (DT_YEAR_MONTH.equals(rec_date.getString("YEAR_MONTH"))) {
                        if (!this_dt.contains(all_dt.getString("DT_ID"))) {
                            this_dt.add(all_dt.getString("DT_ID"));
                        }
                    }
                }
                String DT_IDS = StringUtils.join(this_dt, ",");
                // Same empty-period convention as the weekly version: 0 and the string "0.0".
                if (DT_IDS.length() <= 0) {
                    out_rec.put("SJ_COUNT_ALL", 0);
                    out_rec.put("JZR_PRICE_ALL", "0.0");
                } else {
                    String sql = "SELECT JZR_PRICE,SJ_COUNT FROM " + dtResultTable + " WHERE DT_ID IN (" + DT_IDS + ") AND JHR='" + escapeSql(JHR) + "'  ";
                    RecordSet records = se.executeRecordSet(sql, null);
                    int SJ_COUNT_ALL = 0;
                    float JZR_PRICE_ALL = 0f;
                    for (Record rec : records) {
                        try {
                            JZR_PRICE_ALL += rec.getFloat0("JZR_PRICE");
                        } catch (Exception e) {
                        }
                        SJ_COUNT_ALL += rec.getInt("SJ_COUNT");
                    }
                    out_rec.put("SJ_COUNT_ALL", SJ_COUNT_ALL);
                    out_rec.put("JZR_PRICE_ALL", JZR_PRICE_ALL);
                }
                out_recs.add(out_rec);
            }
            jhr.put("DATA", out_recs);
        }

        return users_all;
    }

    /**
     * 全部地推周报
     *
     * @param YEAR_MONTH
     * @return
     */
    @Override
    public RecordSet getWeeklyReportFzrQt(String YEAR_MONTH) {
        // Reports per QTR_ID instead of per city. The people are the distinct QTR_ID values in the
        // padded week range. Each is labelled USER with the DISPLAY_NAME of the first record
        // returned for that id, and gets one set of weekly entry totals under USER_DATA.
        SQLExecutor se = read_getSqlExecutor();
        TimeUtils tg = new TimeUtils();
        String firstDay = tg.getMonthFirstDay(Integer.parseInt(YEAR_MONTH.split("-")[0]), Integer.parseInt(YEAR_MONTH.split("-")[1]));
        String lastDay = tg.getMonthLastDay(Integer.parseInt(YEAR_MONTH.split("-")[0]), Integer.parseInt(YEAR_MONTH.split("-")[1]));

        String m = TimeUtils.getMondayOFWeekOneDay(firstDay);
        String n = TimeUtils.getSundayOFWeekNowOneDay(lastDay);
        String sql_user = "SELECT DISTINCT(QTR_ID) AS QTR_ID FROM " + dtTable + " WHERE DELETE_TIME IS NULL AND LEFT(DT_TIME,10)>='" + m + "'  AND LEFT(DT_TIME,10)<='" + n + "' ";
        RecordSet users_all = se.executeRecordSet(sql_user, null);
        for (Record u : users_all) {
            int days = (int) TimeUtils.getDaysDiff(n, m) + 1;
            int weeks = days / 7;
            u.put("USER", GlobalLogics.getUser().getAllDisPlayNameByIDs(u.getString("QTR_ID"))
                    .getFirstRecord().getString("DISPLAY_NAME"));
            RecordSet out_recs = new RecordSet();
            for (int t = 1; t <= weeks; t++) {
                Record out_rec = new Record();
                int addDay0 = (t - 1) * 7;
                int addDay1 = t * 7 - 1;
                String aDay = tg.getOtherDaySimple(m, addDay0);
                String bDay = tg.getOtherDaySimple(m, addDay1);
                out_rec.put("FIRST_DAY", aDay);
                out_rec.put("LAST_DAY", bDay);

                // One query per person and week, limited to that person's non-deleted entries
                // whose date falls within the week.
                String sql = "SELECT YC_COUNT,SM_COUNT,JZR_PRICE,SJ_COUNT,GG_COUNT,SOLD_COUNT FROM " + dtTable + " WHERE DELETE_TIME IS NULL AND QTR_ID='" + escapeSql(u.getString("QTR_ID")) + "' AND LEFT(DT_TIME,10)>='" + aDay + "'  AND LEFT(DT_TIME,10)<='" + bDay + "' ";
                RecordSet records = se.executeRecordSet(sql, null);
                int YC_COUNT_ALL = 0;
                int SM_COUNT_ALL = 0;
                int SJ_COUNT_ALL = 0;
                int GG_COUNT_ALL = 0;
                int SOLD_COUNT_ALL = 0;
                float JZR_PRICE_ALL = 0f;
                for (Record rec : records) {
                    YC_COUNT_ALL += rec.getInt("YC_COUNT");
                    long SM_COUNT = rec.getInt("SM_COUNT");
                    SM_COUNT_ALL += SM_COUNT;
                    try {
                        JZR_PRICE_ALL += rec.getFloat0("JZR_PRICE");
                    } catch (Exception e) {
                    }
                    SJ_COUNT_ALL += rec.getInt("SJ_COUNT");
                    GG_COUNT_ALL += rec.getInt("GG_COUNT");
                    SOLD_COUNT_ALL += rec.getInt("SOLD_COUNT");
                }
                out_rec.put("YC_COUNT_ALL", YC_COUNT_ALL);
                out_rec.put("SM_COUNT_ALL", SM_COUNT_ALL);
                out_rec.put("JZR_PRICE_ALL", JZR_PRICE_ALL);
                out_rec.put("SJ_COUNT_ALL", SJ_COUNT_ALL);
                out_rec.put("GG_COUNT_ALL", GG_COUNT_ALL);
                out_rec.put("SOLD_COUNT_ALL", SOLD_COUNT_ALL);
                out_recs.add(out_rec);
            }
            u.put("USER_DATA", out_recs);
        }
        return users_all;
    }

    /**
     * 全部地推月报
     *
     * @param YEAR_MONTH
     * @return
     */
    @Override
    public RecordSet getWeeklyReportFzrMonthQt(String YEAR_MONTH) {
        // Per-QTR_ID version of the monthly report. People come from the three-month span, and
        // each gets fresh month records for YEAR_MONTH and the two months before it, so totals
        // written into one person's months never land in another's.
        SQLExecutor se = read_getSqlExecutor();
        TimeUtils tg = new TimeUtils();
        String preMonth = TimeUtils.getOtherMonth(YEAR_MONTH, -1);
        tg = new TimeUtils();
        String preMonth2 = TimeUtils.getOtherMonth(YEAR_MONTH, -2);
        String sql_user = "SELECT DISTINCT(QTR_ID) AS QTR_ID FROM " + dtTable + " WHERE DELETE_TIME IS NULL AND LEFT(DT_TIME,7)>='" + escapeSql(preMonth2) + "'  AND LEFT(DT_TIME,7)<='" + escapeSql(YEAR_MONTH) + "' ";
        RecordSet users_all = se.executeRecordSet(sql_user, null);
        for (Record u : users_all) {
            u.put("USER", GlobalLogics.getUser().getAllDisPlayNameByIDs(u.getString("QTR_ID"))
                    .getFirstRecord().getString("DISPLAY_NAME"));
            RecordSet out_recs = new RecordSet();
            out_recs.add(new Record().set("YEAR_MONTH", YEAR_MONTH));
            out_recs.add(new Record().set("YEAR_MONTH", preMonth));
            out_recs.add(new Record().set("YEAR_MONTH", preMonth2));
            for (Record rec_date : out_recs) {
                // The totals are written straight into the month record, which is returned inside
                // USER_DATA.
                String sql = "SELECT YC_COUNT,SM_COUNT,JZR_PRICE,SJ_COUNT,GG_COUNT,SOLD_COUNT FROM " + dtTable + " WHERE DELETE_TIME IS NULL AND QTR_ID='" + escapeSql(u.getString("QTR_ID")) + "' AND LEFT(DT_TIME,7)='" + escapeSql(rec_date.getString("YEAR_MONTH")) + "' ";
                RecordSet records = se.executeRecordSet(sql, null);
                int YC_COUNT_ALL = 0;
                int SM_COUNT_ALL = 0;
                int SJ_COUNT_ALL = 0;
                int GG_COUNT_ALL = 0;
                int SOLD_COUNT_ALL = 0;
                float JZR_PRICE_ALL = 0f;
                for (Record rec : records) {
                    YC_COUNT_ALL += rec.getInt("YC_COUNT");
                    long SM_COUNT = rec.getInt("SM_COUNT");
                    SM_COUNT_ALL += SM_COUNT;
                    try {
                        JZR_PRICE_ALL += rec.getFloat0("JZR_PRICE");
                    } catch (Exception e) {
                    }
                    SJ_COUNT_ALL += rec.getInt("SJ_COUNT");
                    GG_COUNT_ALL += rec.getInt("GG_COUNT");
                    SOLD_COUNT_ALL += rec.getInt("SOLD_COUNT");
                }
                rec_date.put("YC_COUNT_ALL", YC_COUNT_ALL);
                rec_date.put("SM_COUNT_ALL", SM_COUNT_ALL);
                rec_date.put("JZR_PRICE_ALL", JZR_PRICE_ALL);
                rec_date.put("SJ_COUNT_ALL", SJ_COUNT_ALL);
                rec_date.put("GG_COUNT_ALL", GG_COUNT_ALL);
                rec_date.put("SOLD_COUNT_ALL", SOLD_COUNT_ALL);
            }
            u.put("USER_DATA", out_recs);
        }
        return users_all;
    }
}
