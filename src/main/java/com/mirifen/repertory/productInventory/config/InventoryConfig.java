/*
 * Static inventory settings: fixed warehouse (kw) and channel type ids, plus lookups of warehouse
 * rows, dispatch rules, estimate configs and per-warehouse hour settings. Time checks read a
 * warehouse's row through getInventoryConfig and compare its hour columns with the current hour in
 * the JVM's default time zone. There is no instance state; the two public enable statuses are
 * mutable and are read on each query.
 */
package com.mirifen.repertory.productInventory.config;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InventoryConfig {

    // 所在省与本地仓库城市相同时用本地偏移天数，否则用外省偏移天数
    public static int getPickAddDay(String kwId) {
        // Starts from the out-of-province offset and switches to the local one only when kwId
        // contains the name from getLocalKwProvince, so a matching kwId gives -1 and any other
        // gives -2. Each call runs that query, and a null kwId throws.
        int jieDan = pickWaiShengAdd;
        if (kwId.contains(getLocalKwProvince())) {
            jieDan = pickBeijingAdd;
        }
        return jieDan;
    }

    public static int getProductionDate() {
        return 1;
    }

    public static int getPackageSubDate() {
        return 1;
    }

    public static final String toB_deliverId = "80";
    // -参数定义-
    // 提交订单后必须生成的订单
    public static final String mustOrderTicket_all = "all";
    //无需预估审核
    public static final String uncheckEstimateTicket = "all";
    //全部生成采购单
    public static final String mustGenTicket_all = "all";

    // 提货日期
    public static final Integer pickBeijingAdd = -1; // 北京的隔天
    public static final Integer pickWaiShengAdd = -2; // 外省的前天
    // 黄金眼
    public static final Integer yunyingId = 1;
    //地推
    public static final Integer diTuiId = 2;
    // 门店
    public static final Integer menDianId = 3;
    // 渠道(线下活动、平台)
    public static final Integer channelId = 4;
    //待生产产品
    public static final Integer buffer = 6;
    // 分仓
    public static final Integer fenCang = 8;
    // 研发
    public static final Integer yanfa = 9;
    //人力
    public static final Integer renLi = 11;
    // 供应链
    public static final Integer supplyChain = 12;
    // 设计
    public static final Integer sheJi = 13;
    // 段货安全期
    public static final Integer duanhuoBufferDay = 0;

    // 默认得预估仓库ID
    public static String getDefaultEstimateKwId() {
        return getBeijingShengchanKw();
    }

    /**
     * Delegates to getDefaultEstimateKwId, so the default occupy, estimate and plan warehouses all
     * resolve to the getBeijingShengchanKw id.
     */
    public static String getDefaultOccupyKwId(){return getDefaultEstimateKwId();}

    //默认排产仓库id
    public static String getDefaultPlanKwId() {
        return getBeijingShengchanKw();
    }

    public static String getBeijingShengchanKw() {
        return "3040500995282352673"; // 北京顺义生产
    }

    public static String getHuiShanShengchanKw() {
        return "3183277396074720824";
    }

    public static String getBeijingXinKw() {
        return "3154474960186441723";
    }

    public static String getLocalKwProvince() {
        // Reads CITY from the t_sys_kw row whose KW_TYPE is '0' (the KW_TYPE_MON value) and
        // removes every "市" from it.
        return SqlEx.dql(1800).select("CITY").from("t_sys_kw").where("KW_TYPE = '0'").toRecord().getString("CITY").replace("市", "");
    }

    public static String[] getKwIdALl(){
        return getKwAll().getStringColumnValue("KW_ID");
    }

    public static RecordSet getKwAll(){
        return SqlEx.dql(1800).select("*").from("t_sys_kw").where("DELETE_TIME IS NULL").toRecordSet();
    }

    public static List<String> getOnlineKw() {
        String in = SqlUtils.joinStrUnique(",", InventoryConfig.yunyingId);
        // The IN list holds only yunyingId, so only kw ids linked to channels of CHANNEL_TYPE 1
        // come back; rows with no matching channel have a null CHANNEL_TYPE and fail the IN test.
        return SqlEx.dql(500).select("t1.KW_ID").from("t_mall_channel_kw t1").leftJoin("t_mall_channel t2 ON t1.CHANNEL_ID = t2.CHANNEL_ID").where("t2.CHANNEL_TYPE IN (" + in + ")").toRecordSet().getStringColumnValues("KW_ID");
    }

    public static List<String> getWuhanKwProvince() {
        return Arrays.asList("湖北");
    }

    public static List<String> getShanghaiKwProvince() {
        return Arrays.asList("上海");
    }

    public static String getWuhanKw() {
        return "3081977233866209944";
    }

    public static String getShanghaiKw() {
        return "3095901450406408540";
    }

    // 可配货商家仓库
    private static List kwIdAllCity = Arrays.asList(getBeijingShengchanKw(), getWuhanKw(), getShanghaiKw());

    /**
     * Returns the shared list built at class load; Arrays.asList makes it fixed-size, so callers
     * cannot add or remove entries.
     */
    public static List<String> getKwIdAllCity() {
        return kwIdAllCity;
    }

    //是否显示
    public static final Integer offlineOrderShowStatus_hide = 0;
    public static final Integer offlineOrderShowStatus_show = 1;

    public static final String KW_TYPE_MON = "0";
    public static final String KW_TYPE_SON = "1";
    public static final int invMax = 21;

    //准备日期  + 1
    public static final Integer packagingTime = 1;

    public static boolean isEditEstimateDt(String pickTime) {
        // Reduces the input to a yyyy-MM-dd date before the day difference is taken.
        pickTime = DateUtils.formatDate(pickTime, "yyyy-MM-dd");
        Date date = new Date();
        int c = date.getHours();
        // The minimum gap is 4 days before noon and 5 days from 12:00 on. For example, a gap of 4
        // passes at 11:00 but fails at 13:00, while a gap of 5 passes at both times.
        int a = 4;
        if (c >= 12) {
            a = 5;
        }
        String currentTime = DateUtils.date();
        int b = (int) DateUtils.getDateDiff(currentTime, pickTime); // 天数

        return b >= a;
    }

    // 分仓处理
    private static List<String> kw_fenCang = Arrays.asList(InventoryConfig.getWuhanKw(), InventoryConfig.getShanghaiKw());

    public static List<String> getKw_fenCang() {
        return getKw_fenCangConfigByEnable().getStringColumnValues("KW_ID");
    }

    /**
     * Public and non-final, so assigning a new value changes the STATUS that every later
     * getKw_fenCangConfigByEnable call filters on.
     */
    public static int kw_fenCangConfig_enableStatus = 1;
    public static int dispatchEstimateConfig_enableStatus = 1;
    public static RecordSet getKw_fenCangConfigByEnable(){
        return SqlEx.dql().select("*").from("t_sys_kw_dispatch").where("STATUS = '" + kw_fenCangConfig_enableStatus + "'").toRecordSet();
    }
    //3095901450406408540-上海
    //3081977233866209944-武汉
    //返回的是需要分仓的仓库，如上海仓分武汉
    public static RecordSet getKw_fenCangConfig(String OUT_KW_ID,boolean isGSX) {
        // The escaped copy goes into the SQL, while the raw OUT_KW_ID is used in the equals
        // checks, so it must be non-null when isGSX is true.
        String outKwId = quoteValue(OUT_KW_ID);
        // When isGSX is true, each of three ids adds its own clause. The getHuiShanShengchanKw id
        // also matches rows whose KW_ID is the getShanghaiKw id. The getShanghaiKw id also matches
        // rows whose KW_ID is the getWuhanKw id. The getBeijingShengchanKw id excludes those two
        // KW_IDs. Every other case, including isGSX false, matches OUT_KW_ID alone. The four
        // conditions exclude each other, so exactly one clause is added.
        return SqlEx.dql(60).select("*").from("t_sys_kw_dispatch")
                .where("1=1 ")
                .andIf(isGSX && OUT_KW_ID.equals("3183277396074720824"), "OUT_KW_ID='" + outKwId + "'  or KW_ID='"+InventoryConfig.getShanghaiKw()+"'")
                .andIf(isGSX && OUT_KW_ID.equals("3095901450406408540"), "OUT_KW_ID='" + outKwId + "' or KW_ID='"+InventoryConfig.getWuhanKw()+"'")
                .andIf(isGSX && OUT_KW_ID.equals("3040500995282352673"), "OUT_KW_ID='" + outKwId + "' and KW_ID not in('"+InventoryConfig.getShanghaiKw()+"','"+InventoryConfig.getWuhanKw()+"')")
                .andIf(!isGSX || (isGSX &&(!OUT_KW_ID.equals("3183277396074720824"))&& !OUT_KW_ID.equals("3095901450406408540") && !OUT_KW_ID.equals("3040500995282352673")), "OUT_KW_ID='" + outKwId + "' ")
                .toRecordSet();
    }

    /**
     * Doubles backslashes and single quotes so the value fits in a quoted SQL literal; for
     * example, a'b becomes a''b. A null value is returned as it is.
     */
    private static String quoteValue(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 说明：根据仓库配置的结束小时，获取该进货日期可占用批次的时间
     *
     * @param kwId     仓库id
     * @param pickDate 进货日期
     * @return 可占用时间
     */
    public static String getEnableOccupyBatchTime(String kwId, String pickDate) {
        Record inventoryConfig = getInventoryConfig(kwId);
        String h_et = Constants.strLen1To2(inventoryConfig.getInt("END_HOUR") + "");
        // Builds "<pickDate as yyyy-MM-dd> <END_HOUR>:30:00"; an END_HOUR of 18 gives 18:30:00 on
        // the pick date.
        String endTime_next = DateUtils.formatDate(pickDate, "yyyy-MM-dd") + " " + h_et + ":30:00";
        return endTime_next;
    }

    public static RecordSet getEstimatePointConfig(String dvc) {
        int estimatePointEnableStatus = 1;
        String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(dvc, "999");
        // An empty kw array from existUserKwInfo adds no KW_ID clause, so all rows with status 1
        // are returned, ordered by SORT.
        return SqlEx.dql(30).select("*").from("t_sys_channe_estimate_point_config")
                .where("STATUS = '" + estimatePointEnableStatus + "'")
                .andIf(kwids.length > 0, "KW_ID in(" + SqlUtils.joinStrUnique(",", kwids) + ")")
                .orderBy("SORT")
                .toRecordSet();
    }

    public static RecordSet getDispatchEstimateConfig(String dvc) {
        String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(dvc, "999");
        // Uses the same kw filtering as getEstimatePointConfig, but the status comes from the
        // mutable dispatchEstimateConfig_enableStatus and the rows are left unordered.
        return SqlEx.dql().select("*").from("t_sys_channe_dispatch_estimate_config")
                .where("STATUS = '" + dispatchEstimateConfig_enableStatus + "'")
                .andIf(kwids.length > 0, "KW_ID in(" + SqlUtils.joinStrUnique(",", kwids) + ")")
                .toRecordSet();
    }

    /**
     * 大仓库配置
     */
    public static class KW {
        public static class Level1 {
            //顺义物料仓房
            public static final String shunYiWuLiaoKwFang = "3060799042385168950";
            //仓库综仓
            public static final String miriFenZongCang = "3075471091313167026";
            //武汉
            public static final String miriFen_wuHan = "3081977233866209944";
            //上海
            public static final String miriFen_shanghai = "3095901450406408540";
            //天猫
            public static final String tianMao = "3087030623368602923";
        }

        public static class Level2 {
            // 顺义工厂
            public static final String miriFen_shunYi = "3040500995282352673";
            //四川会
            public static final String miriFen_huiShan = "3183277396074720824";

        }

        public static class Level3 {
            //四川会
            public static final String miriFen_huiShan = "3183277396074720824";
        }

        public static class Level4 {
            //成都门店
            public static final String miriFen_chengdu_mendian = "3128007969820188838";
            //苹果门店
            public static final String miriFen_pingguo_mendian = "3126399029040393368";
            //三里屯门店
            public static final String miriFen_sanlitun_umendian = "3095902084835930764";
        }
    }

    //线下截单时间
    public static boolean isCloseTobPick(String kwId) {
        Date date = new Date();
        // Becomes true from the configured OFFLINE_CLOSE_ORDER_HOUR until midnight; with 15
        // configured, it is true from 15:00 through 23:59.
        return date.getHours() >= getInventoryConfig(kwId).getInt("OFFLINE_CLOSE_ORDER_HOUR");
    }

    //线上截单时间
    public static boolean isCloseTocPick(String kwId) {
        Date date = new Date();
        return date.getHours() >= getTocClosePick(kwId);
    }

    //分配信息截单时间
    public static int getDispatchClosePick(String kwId) {
        return (int) getInventoryConfig(kwId).getInt("DISPATCH_CLOSE_HOUR");
    }

    //线上截单时间
    public static int getTocClosePick(String kwId) {
        return (int) getInventoryConfig(kwId).getInt("ONLINE_CLOSE_ORDER_HOUR");
    }

    //是否是编辑时间
    public static boolean isFactoryEditTime(String kwId) {
        Record time = getInventoryConfig(kwId);
        // A warehouse with no config row is never inside its edit time.
        if (time.isEmpty()) {
            return false;
        }
        int hours = new Date().getHours();
        int beginHour = (int) time.getInt("BEGIN_HOUR");
        int endHour = (int) time.getInt("END_HOUR");

        // If END_HOUR is below BEGIN_HOUR, the window wraps past midnight: begin 22 and end 6
        // accept hours 23 and 5 but not 12. Otherwise the window runs from begin up to but not
        // including end, so begin 8 and end 18 accept hours 8 to 17. Equal hours always give
        // false.
        boolean b1 = endHour < beginHour ? hours < endHour || hours >= beginHour : hours >= beginHour && hours < endHour;
        return b1;
    }


    /***
     * 获取仓库配置
     * @param kwId
     * @return
     */
    public static Record getInventoryConfig(String kwId) {
        // Every hour-based check in this class reads its columns from this single row and queries
        // it again on each call.
        return SqlEx.dql().select("*").from("t_sys_product_inventory_edit_time").where("KW_ID = '" + quoteValue(kwId) + "'").limit(1).toRecord();
    }

    public static RecordSet getInventoryConfigByFactId(String factId, String dvc) {
        // An empty kw array from existUserKwInfo drops the KW_ID filter, but the FACTID clause is
        // always applied.
        String[] kwids = GlobalLogics.getStorageLogic().existUserKwInfo(dvc, factId);
        return SqlEx.dql().select("*").from("t_sys_product_inventory_edit_time")
                .where("1=1")
                .andIf(kwids.length > 0, "KW_ID in(" + SqlUtils.joinStrUnique(",", kwids) + ")")
                .and("FACTID='" + quoteValue(factId) + "'")
                .toRecordSet();
    }
}
