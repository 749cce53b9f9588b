/*
 * Serves the HTTP endpoints under the "extension/" path, one @WebMethod handler per route. Each
 * handler reads its inputs from JsonParams, using the defaults it passes where a value is
 * optional, and delegates the work to logic objects obtained from GlobalLogics. It wraps the
 * outcome in a Record, a RecordSet, a BackResult or a plain value. Current.getUser() supplies the
 * acting user, either for the records written or as a query filter. The class keeps no fields, so
 * handlers share no state and can be called in any order. Spreadsheet exports go either through
 * ExcelContext and Tools.excelResult, or through makeExcelForWL, which writes an .xls file into
 * configured storage and returns its URL.
 */
package com.mirifen.service.extension;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.t_users;
import com.mirifen.quartz.order.AutoOrderDiTui;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.IOUtils;
import org.quartz.JobExecutionException;

public class ExtensionServlet extends PreparedFilterServlet {

    /**
     * Splits DATE into year and month with DateUtils and loads that month's cost rows for
     * CITY_NAME from the cost logic. It returns them under the key "data".
     */
    @WebMethod(value = "extension/getCostList")
    public Record getCostList(JsonParams q) {
        String CITY_NAME = q.checkGetString("CITY_NAME");
        String date = q.checkGetString("DATE");
        int year = DateUtils.getYear(date);
        int month = DateUtils.getMonth(date);
        RecordSet rs = GlobalLogics.getCostLogic().getCostList(CITY_NAME, year, month);
        // getSalaryList runs the same query but keeps this column, so this is the only step that
        // separates the cost view from the salary view.
        rs.removeColumns("SALARY_MONEY");
        return Record.of("data", rs);
    }

    @WebMethod(value = "extension/getSalaryList")
    public Record getSalaryList(JsonParams q) {
        String CITY_NAME = q.checkGetString("CITY_NAME");
        String date = q.checkGetString("DATE");
        int year = DateUtils.getYear(date);
        int month = DateUtils.getMonth(date);
        RecordSet rs = GlobalLogics.getCostLogic().getCostList(CITY_NAME, year, month);
        return Record.of("data", rs);
    }

    /**
     * Builds its sheet from getSalaryList's rows rather than this class's getCostList, then copies
     * seven named columns from each row into the export.
     */
    @WebMethod(value = "extension/excel_getCostList")
    public Object excel_getCostList(JsonParams q) {
        Record data = this.getSalaryList(q);
        ExcelContext ec = new ExcelContext();
        ec.sheetName = "地推导出";
        ec.titles.addAll(Arrays.asList("BD", "城市", "目标单量", "酸奶成本", "淤货酸奶成本", "大包装成本", "淤货大包装成本"));
        for (Record e : data.getRecordSet("data")) {
            // copy takes the columns in the order listed, and that order pairs by position with
            // the seven titles above, so adding or moving a column means changing both lists
            // together.
            Record copy = e.copy("DISPLAY_NAME", "WORK_STATE", "ORDER_TARGET_QUANTITY", "MILK", "DEPOSIT_MILK", "BIG_PACKAGE", "DEPOSIT_BIG_PACKAGE");
            ec.data.add(copy);
        }
        return Tools.excelResult(ec);
    }

    /**
     * Exports one row per record with three columns that pair by position with the three titles.
     */
    @WebMethod(value = "extension/excel_getSalaryList")
    public Object excel_getSalaryList(JsonParams q) {
        Record data = this.getSalaryList(q);
        ExcelContext ec = new ExcelContext();
        ec.sheetName = "地推导出";
        ec.titles.addAll(Arrays.asList("BD", "城市", "薪酬"));
        for (Record e : data.getRecordSet("data")) {
            Record copy = e.copy("DISPLAY_NAME", "WORK_STATE", "SALARY_MONEY");
            ec.data.add(copy);
        }
        return Tools.excelResult(ec);
    }

    /**
     * Returns the city list from the cost logic, wrapped by BackResult.data.
     */
    @WebMethod(value = "extension/getDtCitys")
    public Object getDtCitys(JsonParams q) {
        RecordSet rs = GlobalLogics.getCostLogic().getDtCitys();
        return BackResult.data(rs);
    }

    /**
     * COST carries the name of the cost column to write, and QUANTITY defaults to zero when it is
     * absent. The current user's id and display name are passed along with the change.
     */
    @WebMethod(value = "extension/saveCostPrice")
    public Object saveCostPrice(JsonParams q) {
        String USER_ID = q.checkGetString("USER_ID");
        String date = q.checkGetString("DATE");
        String columnName = q.checkGetString("COST");
        int year = DateUtils.getYear(date);
        int month = DateUtils.getMonth(date);
        BigDecimal QUANTITY = q.getBigDecimal("QUANTITY", BigDecimal.ZERO);
        t_users user = Current.getUser();
        boolean s = GlobalLogics.getCostLogic().saveCostPrice(USER_ID, year, month, columnName, QUANTITY, user.getUserId(), user.getDisplayName());
        return BackResult.success(s);
    }

    /**
     * Writes one user's salary for the month taken from DATE, with SALARY_MONEY defaulting to
     * zero. Like saveCostPrice, it passes the acting user's id and display name.
     */
    @WebMethod(value = "extension/saveSalary")
    public Object saveSalary(JsonParams q) {
        String USER_ID = q.checkGetString("USER_ID");
        String date = q.checkGetString("DATE");
        int year = DateUtils.getYear(date);
        int month = DateUtils.getMonth(date);
        BigDecimal SALARY_MONEY = q.getBigDecimal("SALARY_MONEY", BigDecimal.ZERO);
        t_users user = Current.getUser();
        boolean s = GlobalLogics.getCostLogic().saveSalary(USER_ID, year, month, SALARY_MONEY, user.getUserId(), user.getDisplayName());
        return BackResult.success(s);
    }

    /**
     * Loads the stored record for DT_ID and hands it to createOrder together with a KW_ID. When
     * the request has no KW_ID, the default plan KW_ID from InventoryConfig is used.
     */
    @WebMethod(value = "extension/create_order")
    public Object create_order(JsonParams q) {
        String dtId = q.checkGetString("DT_ID");
        Record order = GlobalLogics.getExtensionLogic().getDtById(dtId);
        // The request's PICK_DATE overwrites the loaded record's value before createOrder runs, so
        // the order uses the requested date rather than the stored one.
        order.put("PICK_DATE", q.checkGetString("PICK_DATE"));
        String kwId = q.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
        boolean b = GlobalLogics.getExtensionLogic().createOrder(order, kwId);
        return BackResult.success(b);
    }

    /**
     * The rows are limited to the current user and are returned as a map keyed by PICK_DATE, so
     * the client looks them up by date.
     */
    @WebMethod(value = "extension/query_pickDt")
    public Record query_pickDt(final HttpServletRequest req, JsonParams qp) {
        String beginDate = qp.checkGetString("BEGIN_DATE");
        String endDate = qp.checkGetString("END_DATE");
        String provinceId = qp.checkGetString("PROVINCE_ID");
        RecordSet pick = GlobalLogics.getExtensionLogic().getPickDt(Current.getUser().getUserId(), beginDate, endDate, provinceId);
        return Record.of("data", pick.toRecordMap("PICK_DATE"));
    }

    /**
     * PRO_ID is the only optional filter here (getStringDef). The date range and KW_ID are read
     * with checkGetString.
     */
    @WebMethod(value = "extension/query_orderPick")
    public Object query_orderPick(JsonParams q) {
        String beginDate = q.checkGetString("BEGIN_DATE");
        String endDate = q.checkGetString("END_DATE");
        String kwId = q.checkGetString("KW_ID");
        String proId = q.getStringDef("PRO_ID");
        Record data = GlobalLogics.getExtensionLogic().query_orderPick(beginDate, endDate, kwId, proId);
        return BackResult.data(data);
    }

    /**
     * Runs the AutoOrderDiTui job on the request thread, passing null in place of a job context.
     * The event log entry is written only when execute returns normally. On a
     * JobExecutionException the stack trace is printed, and the response is the empty string
     * either way.
     */
    @WebMethod(value = "extension/invokerAutoOrder")
    public Object invokerAutoOrder() {
        try {
            new AutoOrderDiTui().execute(null);
            LogService.getService().addEventLog("地推自动下单", "", "正常");
        } catch (JobExecutionException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Loads pick rows for the date range and returns them mapped by PICK_DATE, then by
     * PROVINCE_ID, alongside the distinct province ids.
     */
    @WebMethod(value = "extension/query_pickDt_limit")
    public Object query_pickDt_limit(JsonParams qp) {
        String beginDate = qp.checkGetString("BEGIN_DATE");
        String endDate = qp.checkGetString("END_DATE");
        RecordSet pick = GlobalLogics.getExtensionLogic().query_pickDt_limit(beginDate, endDate);
        // TreeSet removes duplicates and sorts the ids as strings, so rows with PROVINCE_ID "12",
        // "11", "12" yield ["11", "12"].
        Set province = new TreeSet(pick.getStringColumnValues("PROVINCE_ID"));
        return BackResult.data(Record.of("result", pick.toRecordMapping("PICK_DATE", "PROVINCE_ID"), "province", province));
    }

    /**
     * Reshapes each pick row into four columns in the same order as the four titles. WORK_STATE is
     * renamed to PROVINCE along the way. The sheet name is the begin date and end date joined by "
     * 至 ".
     */
    @WebMethod(value = "extension/excel_queryPick_by_date")
    public Record excel_queryPick_by_date(JsonParams qp) {
        String beginDate = qp.checkGetString("BEGIN_DATE");
        String endDate = qp.checkGetString("END_DATE");
        RecordSet rs = GlobalLogics.getExtensionLogic().getPick_by_date(beginDate, endDate);
        String sheetName = beginDate + " 至 " + endDate;
        List<String> titles = Arrays.asList("省份", "姓名", "日期", "数量");
        RecordSet data = new RecordSet();
        for (Record e : rs) {
            Record newe = new Record();
            newe.set("PROVINCE", e.getString("WORK_STATE")).
                    set("DISPLAY_NAME", e.getString("DISPLAY_NAME")).
                    set("PICK_DATE", e.getString("PICK_DATE")).
                    set("SUM_PICK_COUNT", e.getString("SUM_PICK_COUNT"));
            data.add(newe);
        }
        return Tools.excelResult(sheetName, titles, data);
    }

    /**
     * CITY_NAME falls back to a fixed city name. The same rows are returned twice: as a list, and
     * as a map keyed by PRO_ID.
     */
    @WebMethod(value = "extension/query_dt_product")
    public Record query_dt_product(final JsonParams q) {
        String cityName = q.getString("CITY_NAME", "北京市");
        RecordSet rs = GlobalLogics.getExtensionLogic().getDtUnProduct(cityName);
        return Record.of("list", rs, "map", rs.toRecordMap("PRO_ID"));
    }

    /**
     * Creates the entry for PRO_ID in CITY_NAME under the current user's id and reports the
     * logic's boolean result.
     */
    @WebMethod(value = "extension/create_dt_product")
    public Record create_dt_product(final HttpServletRequest req, JsonParams qp) {
        String proId = qp.checkGetString("PRO_ID");
        String cityName = qp.checkGetString("CITY_NAME");
        boolean s = GlobalLogics.getExtensionLogic().create_dt_product(Current.getUser().getUserId(), proId, cityName);
        return Record.of("success", s);
    }

    /**
     * Looks up the product by PRO_ID to fetch its short name, so the saved row carries the name as
     * well as the id. PRO_COUNT and OTHER_QUANTITY default to 0.
     */
    @WebMethod(value = "extension/savePointProduct")
    public Object savePointProduct(HttpServletRequest req, JsonParams qp) {
        String DT_ID = qp.checkGetString("DT_ID");
        String PRO_ID = qp.checkGetString("PRO_ID");
        int PRO_COUNT = qp.getInt("PRO_COUNT", 0);
        int OTHER_QUANTITY = qp.getInt("OTHER_QUANTITY", 0);
        String PRO_NAME = GlobalLogics.getSysProduct().getProductById(PRO_ID).getProNameSx();
        boolean b = GlobalLogics.getExtensionLogic().saveDtProduct(DT_ID, PRO_ID, PRO_NAME, PRO_COUNT, OTHER_QUANTITY);
        return BackResult.success(b);
    }

    /**
     * Deletes the entry identified by UNEXIST_ID and returns the logic's result as "success".
     */
    @WebMethod(value = "extension/delete_dt_product")
    public Record delete_dt_product(final HttpServletRequest req, JsonParams qp) {
        String UNEXIST_ID = qp.checkGetString("UNEXIST_ID");
        boolean s = GlobalLogics.getExtensionLogic().delete_dt_product(UNEXIST_ID);
        return Record.of("success", s);
    }

    /**
     * Saves a pick count for a province and date. Nothing is written unless
     * InventoryConfig.isEditEstimateDt accepts the date; otherwise a ServerException is thrown.
     * The int read for PICK_COUNT is widened to long.
     */
    @WebMethod(value = "extension/save_pickDt")
    public Record save_pickDt(final HttpServletRequest req, JsonParams qp) {
        long pickCount = qp.getInt("PICK_COUNT", 0);
        String userId = Current.getUser().getUserId();
        String provinceId = qp.getString("PROVINCE_ID");
        String pickDate = qp.getString("PICK_DATE");
        String PICK_ID = qp.getString("PICK_ID");
        if (!InventoryConfig.isEditEstimateDt(pickDate)) {
            throw new ServerException("不能更改过时的数量");
        }
        boolean success;
        // An empty PICK_ID creates a new row keyed by province, date and current user. Any other
        // value updates only the count of the existing row with that id.
        if (PICK_ID.isEmpty()) {
            success = GlobalLogics.getExtensionLogic().savePickDt(provinceId, pickDate, userId, pickCount);
        } else {
            success = GlobalLogics.getExtensionLogic().updatePickDt(PICK_ID, pickCount);
        }
        return Record.of("success", success);
    }

    /**
     * The new TYPE_ID comes from RandomUtils.generateId, so the client sends only TYPE_NAME.
     */
    @WebMethod(value = "extension/qytype_create")
    public boolean qytype_create(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String TYPE_ID = String.valueOf(RandomUtils.generateId());
        String TYPE_NAME = qp.checkGetString("TYPE_NAME");
        return GlobalLogics.getExtensionLogic().saveQyType(TYPE_ID, TYPE_NAME);
    }

    /**
     * Renames the type with TYPE_ID to TYPE_NAME and returns the logic's boolean directly, not
     * wrapped in BackResult.
     */
    @WebMethod(value = "extension/qytype_update")
    public boolean qytype_update(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String TYPE_ID = qp.checkGetString("TYPE_ID");
        String TYPE_NAME = qp.checkGetString("TYPE_NAME");
        return GlobalLogics.getExtensionLogic().updateQyType(TYPE_ID, TYPE_NAME);
    }

    /**
     * Returns the single type record for TYPE_ID as the logic returns it.
     */
    @WebMethod(value = "extension/qytype_single")
    public Record qytype_single(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String TYPE_ID = qp.checkGetString("TYPE_ID");
        return GlobalLogics.getExtensionLogic().getSingleQyType(TYPE_ID);
    }

    /**
     * Deletes the type with TYPE_ID and returns the logic's result.
     */
    @WebMethod(value = "extension/qytype_delete")
    public boolean qytype_delete(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String TYPE_ID = qp.checkGetString("TYPE_ID");
        return GlobalLogics.getExtensionLogic().deleteQyType(TYPE_ID);
    }

    /**
     * Returns every type. No request parameters are read.
     */
    @WebMethod(value = "extension/qytype_all")
    public RecordSet qytype_all(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        return GlobalLogics.getExtensionLogic().getAllQyType();
    }

    /**
     * Maps the current user's work state to a partner number and queries partners with the literal
     * 60 and that number, keeping only the first record.
     */
    @WebMethod(value = "extension/query_partner_by_currentUser")
    public Object query_partner(JsonParams q) {
        String partnerNo = ChannelUtil.getDTPartnerNoByCity(Current.getUser().getWorkState());
        Record p = GlobalLogics.getChannelManage().getPartner().query_partner_by_partnerNo(
                60, new String[]{partnerNo}).getFirstRecord();
        RecordSet rs = new RecordSet();
        // Only a non-empty record is added, so the response is always a list holding zero or one
        // partner.
        if (!p.isEmpty()) {
            rs.add(p);
        }
        return BackResult.data(rs);
    }

    /**
     * Each step feeds the next one: city to enabled partner number, partner number to offline type
     * id, and then the remaining stock quantity for the pick date. The result is returned as
     * "stock".
     */
    @WebMethod(value = "extension/query_total_yc_shengyu")
    public Object query_total_yc_shengyu(JsonParams q) {
        String pickDate = q.checkGetString("PICK_DATE");
        String city = q.checkGetString("CITY");
        String partnerNo = ChannelUtil.getEnableDTPartnerNoByCity(city);
        int offlineTypeId = ChannelUtil.getOfflineTypeId(partnerNo);
        long stock = GlobalLogics.getExtensionLogic().query_inventoryQuantity(pickDate, offlineTypeId, partnerNo, city);
        return Record.of("stock", stock);
    }

    /**
     * Works like query_total_yc_shengyu, but takes the pick date and city from the stored record
     * for DT_ID. It returns per-product stock keyed by PRO_ID instead of one total.
     */
    @WebMethod(value = "extension/query_yc_shengyu")
    public Object query_yc_shengyu(JsonParams q) {
        String DT_ID = q.checkGetString("DT_ID");
        Record dt = GlobalLogics.getExtensionLogic().getDtById(DT_ID);
        String pickDate = dt.getString("PICK_DATE");
        String cityName = dt.getString("CITY");
        String partnerNo = ChannelUtil.getEnableDTPartnerNoByCity(cityName);
        int offlineTypeId = ChannelUtil.getOfflineTypeId(partnerNo);
        RecordSet stock = GlobalLogics.getExtensionLogic().query_inventory(pickDate, offlineTypeId, partnerNo, cityName);
        return BackResult.data(stock.toRecordMap("PRO_ID"));
    }

    /**
     * Creates a record with a fresh DT_ID from RandomUtils.generateId, using the current user's id
     * as the entering user. QTRQ defaults to the first ten characters of DateUtils.now(). The
     * numeric and text extras default to 0 or "", and JTF defaults to zero.
     */
    @WebMethod(value = "extension/dt_info_create")
    public boolean dt_info_create(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String DT_ID = String.valueOf(RandomUtils.generateId());
        String QTRQ = qp.getString("QTRQ", DateUtils.now().substring(0, 10));
        String CITY = qp.checkGetString("CITY");
        String QTR_ID = qp.checkGetString("QTR_ID");
        String QY_MC = qp.checkGetString("QY_MC");
        String QY_DZ = qp.checkGetString("QY_DZ");
        String QY_LXR = qp.checkGetString("QY_LXR");
        String QY_LXR_DH = qp.checkGetString("QY_LXR_DH");
        int YHQ = qp.getInt("YHQ", 0);
        String DT_TIME = qp.checkGetString("DT_TIME");
        String MUDI = qp.checkGetString("MUDI");
        String JHR = qp.getString("JHR", "");
        String JHRDH = qp.getString("JHRDH", "");
        int YC_COUNT = qp.getInt("YC_COUNT", 0);
        String MEMO = qp.getString("MEMO", "");
        BigDecimal JTF = qp.getBigDecimal("JTF", BigDecimal.ZERO);
        String QY_TYPE = qp.getString("QY_TYPE", "");
        String QRCODE_STR = qp.getString("QRCODE_STR", "");
        String AREA = qp.getString("AREA", "");
        String ACTIVE_QRCODE_ID = qp.getString("ACTIVE_QRCODE_ID", "");
        String QRCODE_NAME = qp.getString("QRCODE_NAME", "");
        String USE_TYPE = qp.getString("USE_TYPE", "");
        String PICK_DATE = qp.getString("PICK_DATE");
        String KW_ID = qp.getString("KW_ID");
        // JHR has full-width commas and semicolons turned into ASCII commas, so "a，b;c" is stored
        // as "a,b,c". saveDtInfo takes many String arguments by position, so a swap would still
        // compile.
        return GlobalLogics.getExtensionLogic().saveDtInfo(CITY, DT_ID, QTR_ID, Current.getUser().getUserId(), QTRQ, QY_MC, QY_TYPE, QY_DZ, QY_LXR, QY_LXR_DH, YHQ, DT_TIME, MUDI, JHR.replace("，", ",").replace(";", ","), JHRDH, YC_COUNT, MEMO, JTF, QRCODE_STR, AREA, ACTIVE_QRCODE_ID, QRCODE_NAME, USE_TYPE, PICK_DATE, KW_ID);
    }

    @WebMethod(value = "extension/get_dt_use_type")
    public RecordSet get_dt_use_type(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        return GlobalLogics.getExtensionLogic().get_dt_use_type();
    }

    @WebMethod(value = "extension/get_dt_pro_type")
    public RecordSet get_dt_pro_type(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        return GlobalLogics.getExtensionLogic().get_dt_pro_type();
    }

    /**
     * Unlike dt_info_create, it keeps the given DT_ID and sends no user id, JTF or KW_ID.
     * PICK_DATE defaults to "" instead of having no default.
     */
    @WebMethod(value = "extension/dt_info_update")
    public Object dt_info_update(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String DT_ID = qp.checkGetString("DT_ID");
        String CITY = qp.checkGetString("CITY");
        String QTR_ID = qp.checkGetString("QTR_ID");
        String QTRQ = qp.getString("QTRQ", DateUtils.now().substring(0, 10));
        String QY_MC = qp.checkGetString("QY_MC");
        String QY_DZ = qp.checkGetString("QY_DZ");
        String QY_LXR = qp.checkGetString("QY_LXR");
        String QY_LXR_DH = qp.checkGetString("QY_LXR_DH");
        int YHQ = qp.getInt("YHQ", 0);
        String DT_TIME = qp.checkGetString("DT_TIME");
        String MUDI = qp.checkGetString("MUDI");
        String JHR = qp.getString("JHR", "");
        String JHRDH = qp.getString("JHRDH", "");
        int YC_COUNT = qp.getInt("YC_COUNT", 0);
        String MEMO = qp.getString("MEMO", "");
        String QY_TYPE = qp.getString("QY_TYPE", "");
        String QRCODE_STR = qp.getString("QRCODE_STR", "");
        String AREA = qp.getString("AREA", "");
        String ACTIVE_QRCODE_ID = qp.getString("ACTIVE_QRCODE_ID", "");
        String QRCODE_NAME = qp.getString("QRCODE_NAME", "");
        String USE_TYPE = qp.getString("USE_TYPE", "");
        String PICK_DATE = qp.getString("PICK_DATE", "");
        // JHR gets the same comma normalisation as in dt_info_create, so values saved by either
        // path use one separator.
        boolean b = GlobalLogics.getExtensionLogic().updateDtInfo(DT_ID, CITY, QTR_ID, QTRQ, QY_MC, QY_TYPE, QY_DZ, QY_LXR, QY_LXR_DH, YHQ, DT_TIME, MUDI, JHR.replace("，", ",").replace(";", ","), JHRDH, YC_COUNT, MEMO, QRCODE_STR, AREA, ACTIVE_QRCODE_ID, QRCODE_NAME, USE_TYPE, PICK_DATE);
        return BackResult.success(b);
    }

    /**
     * Records the outcome counts for DT_ID. When JHR_STR is non-empty, it also saves each JHR_STR
     * entry and replaces the SJ_COUNT and JZR_PRICE sent by the client with totals computed from
     * those entries.
     */
    @WebMethod(value = "extension/dt_update_back")
    public boolean dt_update_back(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String DT_ID = qp.checkGetString("DT_ID");
        int SJ_COUNT = qp.getInt("SJ_COUNT", 0);
        int TH_COUNT = qp.getInt("TH_COUNT", 0);
        String TH_MEMO = qp.getString("TH_MEMO", "");
        int SM_COUNT = qp.getInt("SM_COUNT", 0);
        int GG_COUNT = qp.getInt("GG_COUNT", 0);
        int SOLD_COUNT = qp.getInt("SOLD_COUNT", 0);
        int BF_COUNT = qp.getInt("BF_COUNT", 0);
        // Unlike the other numbers, JTF is read with getDouble and no default value.
        double JTF = qp.getDouble("JTF");
        String BFYY = qp.getString("BFYY", "");
        String SOLD_PRICE = qp.getString("SOLD_PRICE", "");
        String JZR = qp.getString("JZR", "");
        String JZR_PRICE = qp.getString("JZR_PRICE", "");
        String JHR_STR = qp.getString("JHR_STR", "");
        String RESULT_REMARK = qp.getString("RESULT_REMARK", "");
        JSONArray PRO_TYPE_VALUE = qp.getArray("txt_pro_type_value");
        JSONArray PRO_TYPE_ID = qp.getArray("txt_pro_type_id");
        boolean b = false;
        if (JHR_STR.length() > 0) {
            int c0 = 0;
            float p0 = 0;
            // Entries are separated by "|", and each entry must split on "@" into exactly three
            // parts. Entries with any other number of parts are skipped, both for saving and for
            // the totals.
            List<String> ls = StringUtils2.splitList(JHR_STR, "|", true);
            for (String u : ls) {
                List<String> ls_s = StringUtils2.splitListContainsEmpty(u, "@");
                if (ls_s.size() == 3) {
                    // Each entry is saved before its numbers are parsed. If the middle part is not
                    // an integer, parseInt throws NumberFormatException out of the handler, after
                    // earlier entries have already been saved.
                    GlobalLogics.getExtensionLogic().updateDtJhr(DT_ID, ls_s.get(0), ls_s.get(1), ls_s.get(2));
                    c0 += Integer.parseInt(ls_s.get(1));
                    try {
                        p0 += Float.parseFloat(ls_s.get(2));
                    } catch (Exception e) {
                        // a price that does not parse is not added to the total
                    }
                }
            }
            // The computed c0 takes the SJ_COUNT slot and String.valueOf(p0) takes the JZR_PRICE
            // slot, so 12.5 is sent as "12.5".
            b = GlobalLogics.getExtensionLogic().updateDtInfoBack(DT_ID, c0, TH_COUNT, TH_MEMO, SM_COUNT, GG_COUNT, SOLD_COUNT, SOLD_PRICE, JZR, String.valueOf(p0), BF_COUNT, JTF, BFYY, PRO_TYPE_VALUE, PRO_TYPE_ID, RESULT_REMARK);
        } else {
            b = GlobalLogics.getExtensionLogic().updateDtInfoBack(DT_ID, SJ_COUNT, TH_COUNT, TH_MEMO, SM_COUNT, GG_COUNT, SOLD_COUNT, SOLD_PRICE, JZR, JZR_PRICE, BF_COUNT, JTF, BFYY, PRO_TYPE_VALUE, PRO_TYPE_ID, RESULT_REMARK);
        }
        return b;
    }

    @WebMethod(value = "extension/dt_delete")
    public boolean dt_delete(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        // IDS is passed through as a single string, so any splitting into separate ids happens in
        // deleteDt.
        String IDS = qp.checkGetString("IDS");
        return GlobalLogics.getExtensionLogic().deleteDt(IDS);
    }

    /**
     * Returns the stored record for DT_ID as the logic provides it.
     */
    @WebMethod(value = "extension/dt_get_single")
    public Record dt_get_single(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String DT_ID = qp.checkGetString("DT_ID");
        return GlobalLogics.getExtensionLogic().getSingleDt(DT_ID);
    }

    /**
     * The user id comes from the PortalContext built for this request. Filters left unset are sent
     * as "", and paging defaults to PAGE 0 with COUNT 20.
     */
    @WebMethod(value = "extension/dt_get_page_list")
    public Record dt_get_page_list(HttpServletRequest req, com.mirifen.basedevss.base.web.QueryParams qp1, JsonParams qp) throws UnsupportedEncodingException {
        Context ctx = PortalContext.getContext(req, qp1, true, true);
        String QTR_ID = qp.getString("QTR_ID", "");
        String QY_MC = qp.getString("QY_MC", "");
        String CITY = qp.getString("CITY", "");
        String START_DT_TIME = qp.getString("START_DT_TIME", "");
        String END_DT_TIME = qp.getString("END_DT_TIME", "");
        String QY_TYPE = qp.getString("QY_TYPE", "");
        String PICK_DATE = qp.getString("PICK_DATE", "");
        int PAGE = qp.getInt("PAGE", 0);
        int COUNT = qp.getInt("COUNT", 20);
        return GlobalLogics.getExtensionLogic().getAllDtPageList(ctx.getUser_id(), PICK_DATE, CITY, QY_MC, QY_TYPE, QTR_ID, START_DT_TIME, END_DT_TIME, PAGE, COUNT);
    }

    /**
     * Uses the same filters as dt_get_page_list, without paging. It passes both the context user
     * id and Current's user id, and returns the URL of the .xls file that makeExcelForWL writes.
     */
    @WebMethod(value = "extension/dt_all_excel_expert")
    public String dt_all_excel_expert(HttpServletRequest req, QueryParams qp1, JsonParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp1, true, true);
        String QTR_ID = qp.getString("QTR_ID", "");
        String QY_MC = qp.getString("QY_MC", "");
        String CITY = qp.getString("CITY", "");
        String QY_TYPE = qp.getString("QY_TYPE", "");
        String START_DT_TIME = qp.getString("START_DT_TIME", "");
        String END_DT_TIME = qp.getString("END_DT_TIME", "");
        String PICK_DATE = qp.getString("PICK_DATE", "");
        RecordSet all_dt = GlobalLogics.getExtensionLogic().getAllDtForExpertProType(ctx.getUser_id(), PICK_DATE, Current.getUser().getUserId(), CITY, QY_MC, QY_TYPE, QTR_ID, START_DT_TIME, END_DT_TIME);
        return makeExcelForWL(all_dt);
    }

    /**
     * Builds the sheet as a list of rows: the 30-column header first, then one row per record in
     * header order. It renders the bytes with InnovExcel, stores them under a generated name and
     * returns the public URL.
     */
    static public String makeExcelForWL(RecordSet recs) throws IOException {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<List<String>>();
        dataList.add(Arrays.asList("地推日期", "地推时间", "提货日期", "城市", "企业名称", "企业地址", "企业联系方式", "优惠券", "目的", "预测", "分配口味", "实际数", "扫码数", "公关数", "报废数", "退回数", "退回说明", "售卖数", "售卖金额", "交通费", "洽谈人", "洽谈日期", "录入人", "接货人", "兼职人员", "兼职人员开销","备注","大包装","使用类型","结果备注"));
        for (Record us : recs) {
            // DT_TIME must have at least 16 characters. Characters 0 to 9 become the date column
            // and characters 10 to 15 the time column; a shorter value throws
            // StringIndexOutOfBoundsException.
            String DT_DATE = us.getString("DT_TIME").substring(0, 10);
            String DT_TIME = us.getString("DT_TIME").substring(10, 16);
            String CITY = us.getString("CITY");
            String QY_MC = us.getString("QY_MC");
            String QY_DZ = us.getString("QY_DZ");
            String QY_LXR = us.getString("QY_LXR") + "[" + us.getString("QY_LXR_DH") + "]";
            // A YHQ of exactly "0" gets the first label, and any other value, including "", gets
            // the second.
            String YHQ = (us.getString("YHQ").equals("0") ? "否" : "是");
            String MUDI = us.getString("MUDI");
            String YC_COUNT = us.getString("YC_COUNT");
            String f = us.getString("FPKW");
            // An empty FPKW is shown as a bracketed placeholder, so the cell is never blank.
            if (f.length() <= 0) {
                f = "[未分配]";
            }
            String SJ_COUNT = us.getString("SJ_COUNT");
            String PICK_DATE = us.getString("PICK_DATE");
            String SM_COUNT = us.getString("SM_COUNT");
            String GG_COUNT = us.getString("GG_COUNT");
            String TH_COUNT = us.getString("TH_COUNT");
            String TH_MEMO = us.getString("TH_MEMO");
            String BF_COUNT = us.getString("BF_COUNT");
            String SOLD_COUNT = us.getString("SOLD_COUNT");
            String SOLD_PRICE = us.getString("SOLD_PRICE");
            String JTF = us.getString("JTF");
            String QTR = us.getString("QTR");
            String QTRQ = us.getString("QTRQ");
            String LURR = us.getString("LURR");
            String JHR = us.getString("JHR") + "[" + us.getString("JHRDH") + "]";
            String JZR = us.getString("JZR");
            String JZR_PRICE = us.getString("JZR_PRICE");
            String MEMO = us.getString("MEMO");
            String USE_TYPE = us.getString("USE_TYPE_NAME");
            String RESULT_REMARK = us.getString("RESULT_REMARK");
            RecordSet rs = us.getRecordSet("ProTypeDetails");
            String DBZ = "";
            // Only the first ProTypeDetails entry's COUNT is kept. When there are no entries, DBZ
            // stays "".
            for (int i = 0; i < rs.size(); i++) {
                Record r = rs.get(i);
                if (i == 0) {
                    DBZ = r.getString("COUNT");
                }
            }
            // These 30 values must stay in the same order as the 30 titles in the header row.
            dataList.add(Arrays.asList(DT_DATE, DT_TIME, PICK_DATE, CITY, QY_MC, QY_DZ, QY_LXR, YHQ, MUDI, YC_COUNT, f, SJ_COUNT, SM_COUNT, GG_COUNT, BF_COUNT, TH_COUNT, TH_MEMO, SOLD_COUNT, SOLD_PRICE, JTF, QTR, QTRQ, LURR, JHR, JZR, JZR_PRICE, MEMO, DBZ, USE_TYPE, RESULT_REMARK));
        }
        String titName = "地推记录";
        byte[] buff;
        buff = ie.genInnovExtension(titName, dataList, "all data");
        Configuration conf = GlobalConfig.get();
        // The storage class name is read from configuration and instantiated reflectively on every
        // call.
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
        // The name strips '-', ' ' and ':' from DateUtils.now() and appends a random id. Two
        // exports made within the same timestamp therefore still get different names.
        String file = "extension_" + DateUtils.now().replace("-", "").replace(" ", "").replace(":", "") + "_" + RandomUtils.generateId() + ".xls";
        OutputStream out = null;
        try {
            // The 16 KiB buffer wraps the storage stream. An IOException is rethrown as
            // ServerException with code 9101, and closeQuietly in finally closes the stream on
            // both paths and also accepts the null left when create fails.
            out = new BufferedOutputStream(sfs.create(file), 16 * 1024);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        } catch (IOException e) {
            throw new ServerException(9101, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
        // The file name replaces %s in the configured URL pattern, which defaults to
        // "/exportFileStorage/%s".
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
        return url0;
    }

    /**
     * YEAR_MONTH defaults to the first seven characters of DateUtils.now(). The report RecordSet
     * is returned unwrapped, and the five handlers below follow the same pattern with a different
     * logic method.
     */
    @WebMethod(value = "extension/city_view")
    public RecordSet city_view(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {

        String YEAR_MONTH = qp.getString("YEAR_MONTH", DateUtils.now().substring(0, 7));
        return GlobalLogics.getExtensionLogic().getWeeklyReport(YEAR_MONTH);
    }

    /**
     * Same YEAR_MONTH default as city_view, delegating to getWeeklyReportMonth.
     */
    @WebMethod(value = "extension/city_view_month")
    public RecordSet city_view_month(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {

        String YEAR_MONTH = qp.getString("YEAR_MONTH", DateUtils.now().substring(0, 7));
        return GlobalLogics.getExtensionLogic().getWeeklyReportMonth(YEAR_MONTH);
    }

    /**
     * Same YEAR_MONTH default, delegating to getWeeklyReportFzr.
     */
    @WebMethod(value = "extension/user_view")
    public RecordSet user_view(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {

        String YEAR_MONTH = qp.getString("YEAR_MONTH", DateUtils.now().substring(0, 7));
        return GlobalLogics.getExtensionLogic().getWeeklyReportFzr(YEAR_MONTH);
    }

    /**
     * Same YEAR_MONTH default, delegating to getWeeklyReportFzrMonth.
     */
    @WebMethod(value = "extension/user_view_month")
    public RecordSet user_view_month(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {

        String YEAR_MONTH = qp.getString("YEAR_MONTH", DateUtils.now().substring(0, 7));
        return GlobalLogics.getExtensionLogic().getWeeklyReportFzrMonth(YEAR_MONTH);
    }

    /**
     * Same YEAR_MONTH default, delegating to getWeeklyReportFzrQt.
     */
    @WebMethod(value = "extension/qtuser_view")
    public RecordSet qtuser_view(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {

        String YEAR_MONTH = qp.getString("YEAR_MONTH", DateUtils.now().substring(0, 7));
        return GlobalLogics.getExtensionLogic().getWeeklyReportFzrQt(YEAR_MONTH);
    }

    /**
     * Same YEAR_MONTH default, delegating to getWeeklyReportFzrMonthQt.
     */
    @WebMethod(value = "extension/qtuser_view_month")
    public RecordSet qtuser_view_month(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {

        String YEAR_MONTH = qp.getString("YEAR_MONTH", DateUtils.now().substring(0, 7));
        return GlobalLogics.getExtensionLogic().getWeeklyReportFzrMonthQt(YEAR_MONTH);
    }

    /**
     * ALL_ROLE_IDS is passed as one string and defaults to "" when absent, so updateRole receives
     * an empty string rather than null.
     */
    @WebMethod(value = "extension/set_all_role")
    public boolean set_all_role(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {
        String ALL_ROLE_IDS = qp.getString("ALL_ROLE_IDS", "");
        return GlobalLogics.getExtensionLogic().updateRole(ALL_ROLE_IDS);
    }

    /**
     * Returns getAllRole's record as is. No parameters are read.
     */
    @WebMethod(value = "extension/get_all_role")
    public Record get_all_role(HttpServletRequest req, JsonParams qp) throws UnsupportedEncodingException {

        return GlobalLogics.getExtensionLogic().getAllRole();
    }
}
