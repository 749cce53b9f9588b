/*
 * Serves inventory, forecast and production-summary requests as web methods under the
 * pro_inventory route, each reading its arguments from JsonParams and handing the work to shared
 * logic reached through GlobalLogics, InventoryManage and InventoryConfig. The servlet keeps no
 * fields, so each call stands alone and shares state only through those singletons. Date-range
 * endpoints step one day at a time from the begin date through the end date and key their output
 * by that day, while others nest rows into maps by two columns. The two edit endpoints gate writes
 * on InventoryConfig.isFactoryEditTime in opposite directions: the record edit is refused inside
 * that window, the plain inventory edit outside it.
 */
package com.mirifen.repertory.productInventory.servlet;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.RecordCount;
import com.mirifen.quartz.inventory.CopyInventory;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.productInventory.InventoryManage;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.quartz.JobExecutionException;

public class ProInventoryServlet extends PreparedFilterServlet {


	@WebMethod(value = "pro_inventory/query_dispatchEstimateConfig")
	public Object query_dispatchEstimateConfig(HttpServletRequest req, JsonParams q) {
		// The caller's context is resolved from the request so the dispatch estimate config can be
		// looked up for that user id; the two boolean flags are passed as they stand.
		Context ctx = PortalContext.getContext(req, q.getQueryParams(), true, false);
		RecordSet rs = InventoryConfig.getDispatchEstimateConfig(ctx.getUser_id());
		return BackResult.data(rs);
	}

	/**
	 * 根据渠道类型找dc库存
	 */
	@WebMethod(value = "pro_inventory/query_inventory_by_offlineType")
	public Object query_inventory_by_offlineType(JsonParams q) {
		String pickDate = q.checkGetString("PICK_DATE");
		String cityId = q.checkGetString("CITY");
		int offlineTypeId = q.checkGetInt("OFFLINE_TYPE");
		// CITY drives both lookups: it decides whether the local warehouse path is used, and it is
		// parsed with Integer.valueOf to find the point warehouse for this offline type, so a
		// non-numeric CITY throws NumberFormatException.
		boolean isLocal = GlobalLogics.getProduction_factory().isLocalKw(cityId);
		String kwId = GlobalLogics.getOffline().getPointKwByCity(Integer.valueOf(cityId), offlineTypeId).getKwId();
		RecordSet inventory = GlobalLogics.getProduction_factory().query_factoryProInventory(offlineTypeId, isLocal, pickDate, kwId);
		RecordCount rc = new RecordCount();
		// Each row's INVENTORY is put into the RecordCount under its PRO_ID through
		// putGroupAutoSumLong, so the reply is keyed by product id rather than being a list of
		// rows.
		for (Record e : inventory) {
			rc.putGroupAutoSumLong(e.getString("PRO_ID"), e.getInt("INVENTORY"));
		}
		return BackResult.data(rc);
	}



	/**
	 *根据规则复制库存
	 */
	@WebMethod(value = "pro_inventory/job_copyInventory")
	public Object job_copyInventory() {
		try {
			// The copy job runs inside this request with a null job context; a
			// JobExecutionException is only printed, and the endpoint returns an empty string
			// either way.
			new CopyInventory().execute(null);
		} catch (JobExecutionException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 查询预占差值
	 */
	@WebMethod(value = "pro_inventory/queryEstimateOccSub")
	public Object queryEstimateOccSub(JsonParams q) {
		Integer offlineType = q.checkGetInt("OFFLINE_TYPE");
		String pickDate = q.checkGetString("PICK_DATE");
		String kwId = q.checkGetString("KW_ID");
		// All three parameters are read with checkGet, and the estimate-minus-occupancy rows come
		// straight from the inventory helper.
		RecordSet rs = InventoryManage.getInstance().getInventoryHelp().getEstimateOccSub(offlineType, pickDate, kwId);
		return BackResult.data(rs);
	}

	@WebMethod(value = "pro_inventory/query_yc_by_offlineType")
	public Object query_yc_by_offlineType(JsonParams q) {
		String pickDate = q.checkGetString("PICK_DATE");
		// This fixed dc id is used for every offline type except the one handled by the branch
		// below.
		String dcNo ="3040500995282352673";
		int offlineTypeId = q.checkGetInt("OFFLINE_TYPE");
		RecordSet sj;
		// For the type equal to InventoryConfig.diTuiId, figures come from the extension logic
		// grouped by city with PICK_DATE as both ends of the range; every other type queries
		// inventorySj for the fixed dc alone.
		if(offlineTypeId == InventoryConfig.diTuiId){
			sj = GlobalLogics.getExtensionLogic().getPick_by_date_group_city(pickDate, pickDate);
		}else {
		    sj = InventoryManage.getInstance().getInventoryHelp().inventorySj(pickDate,new String[] {dcNo} , offlineTypeId);
		}
		return BackResult.data(sj);
	}
	/**
	 * 生产汇总
	 */
	@WebMethod(value = "pro_inventory/query_production_kpi")
	public Record query_production_kpi(JsonParams q) {
		String beginDate = q.checkGetString("BEGIN_DATE");
		String endDate = q.checkGetString("END_DATE");
		String factId = q.getStringDef("FACTID");
		// The KPI summary always uses the default plan warehouse; FACTID is optional and read with
		// getStringDef.
		String kwId = InventoryConfig.getDefaultPlanKwId();
		RecordSet data = GlobalLogics.getProInventoryManage().getProInventory().query_production_kpi(beginDate, endDate, kwId, factId);
		return Record.of("data", data);
	}

	/**
	 * 生产汇总打开弹框查询当天生产明细
	 */
	@WebMethod(value = "pro_inventory/query_production_sku")
	public Object query_production_sku(JsonParams q) {
		// KW_ID falls back to the default plan warehouse when it is not given.
		String kwId = q.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
		String beginDate = q.checkGetString("BEGIN_DATE");
		String endDate = q.checkGetString("END_DATE");
		String proId = q.getStringDef("PRO_ID");
		String factId = q.getStringDef("FACTID");
		long diff = DateUtils.getDateDiff(beginDate, endDate);
		RecordSet rs = new RecordSet();
		// The loop runs diff + 1 times, so a begin and end one day apart give offsets 0 and 1 and
		// two days of results; if getDateDiff returns a negative value the body never runs and the
		// reply is empty.
		for (int i = 0; i <= diff; i++) {
			String date = DateUtils.getAddDateByDay(beginDate, i, "yyyy-MM-dd");
			RecordSet sku = GlobalLogics.getProInventoryManage().getProInventory().query_production_sku(date, proId, kwId, factId);
			RecordSet duanHuo = GlobalLogics.getProInventoryManage().getProInventory().query_productionSku_duanHuo(date, proId);
			for (Record e : sku) {
				String pid = e.getString("PRO_ID");
				// Each produced row is tagged with the shortage count found in duanHuo for the
				// same PRO_ID on the same day.
				e.set("QUE_HUO", duanHuo.findEq("PRO_ID", pid).getInt("count"));
			}
			Record data = Record.of("sku", sku, "date", date);
			rs.add(data);
		}
		// The per-day records are turned into a map keyed by the date string, so the client can
		// look up each day directly.
		return BackResult.data(rs.toRecordMap("date"));
	}

	/**
	 * 将从beginDate  到 endDate  的预测全部查出来
	 */
	@WebMethod(value = "pro_inventory/query_yc_all")
	public Record query_yc_all(JsonParams q) {
		String beginDate = q.checkGetString("beginDate");
		String endDate = q.checkGetString("endDate");
		Record data = new Record();
		long diff = DateUtils.getDateDiff(beginDate, endDate);
		// Every offline type id is gathered into an array so the forecast covers all channels at
		// once.
		List<Long> type = GlobalLogics.getOffline().query_offlineType().getIntColumnValues("OFFLINE_TYPE_ID");
		Long[] t = type.toArray(new Long[type.size()]);
		for (int i = 0; i <= diff; i++) {
			String date = DateUtils.getAddDateByDay(beginDate, i, "yyyy-MM-dd");
			// For each day, forecasts across all warehouses from getKwIdALl are fetched and stored
			// under that date as a map keyed by PRO_ID.
			RecordSet sj = InventoryManage.getInstance().getInventoryHelp().inventorySj(date,InventoryConfig.getKwIdALl() , t);
			Map map = sj.toRecordMap("PRO_ID");
			data.put(date, map);
		}
		return Record.of("data", data);
	}

	/**
	 * 将从beginDate  到 endDate  的预测全部查出来, 按SJ_TYPE分组
	 */
	@WebMethod(value = "pro_inventory/query_yc_detail")
	public Record query_yc_detail(JsonParams q) {
		String beginDate = q.checkGetString("beginDate");
		String endDate = q.checkGetString("endDate");
		// A LinkedHashMap keeps the days in loop order, that is ascending from beginDate.
		Map data = new LinkedHashMap();
		long diff = DateUtils.getDateDiff(beginDate, endDate);
		List<Long> type = GlobalLogics.getOffline().query_offlineType().getIntColumnValues("OFFLINE_TYPE_ID");
		Long[] t = type.toArray(new Long[type.size()]);
		// Only these three fixed warehouse ids are included in the detail view.
		String[] kw = new String[]{"3081977233866209944", "3075471091313167026", "3040500995282352673"};
		for (int i = 0; i <= diff; i++) {
			String date = DateUtils.getAddDateByDay(beginDate, i, "yyyy-MM-dd");
			// Rows are nested first by SJ_TYPE and then by PRO_ID, so a client reads one forecast
			// as data[date][type][product].
			Map<String, Map<String, Record>> e = InventoryManage.getInstance().getInventoryHelp().inventorySj_groupBy_type(date, kw, t).toRecordMapping("SJ_TYPE", "PRO_ID");
			data.put(date, e);
		}
		return Record.of("data", data);
	}

	/**
	 * 手动锁定占用库存
	 */
	@WebMethod(value = "pro_inventory/lockOccupyData")
	public Object lockOccupyData() {
		// Locking is triggered with the fixed arguments 2 and 15, and the boolean result is
		// returned as the success flag.
		boolean b = GlobalLogics.getProduction_factory().lockOccupyData(2, 15);
		return BackResult.success(b);
	}


	@WebMethod(value = "pro_inventory/query_inventory_occ")
	public Record query_inventory_occ(JsonParams jp) {
		String beginDate = jp.checkGetString("BEGIN_DATE");
		String endDate = jp.checkGetString("END_DATE");
		String kwId = jp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
		String itemType = jp.getString("ITEM_TYPE");
		// The returned pair holds whether occupancy is currently locked as its key and the
		// inventory rows as its value.
		EntryNode<Boolean, RecordSet> inv = InventoryManage.getInstance().getInventoryHelp().inventoryReview_filter_occupy(beginDate, endDate, kwId, itemType);
		Map<String, Map<String, Record>> inventory = inv.getValue().toRecordMapping("PRODUCTION_DATE", "PRO_ID");
		boolean isLockOccupy = inv.getKey();
		// The status text shows whether the occupancy figures are frozen or live.
		String isLockMessage = isLockOccupy ? "已被锁定" : "实时数据";
		String now = DateUtils.now();
		// sysTime is characters 11 through 15 of DateUtils.now(), which for a value laid out as
		// yyyy-MM-dd HH:mm:ss is the HH:mm part; a string shorter than 16 characters would throw
		// StringIndexOutOfBoundsException.
		return Record.of("data", inventory, "occupyDataStatus", isLockMessage,
				"sysTime", now.substring(11, 16), "config", InventoryConfig.getInventoryConfig(kwId),
				"isLockOccupy", isLockOccupy);
	}
	
	@WebMethod(value = "pro_inventory/getInventoryConfig")
	public Object getInventoryConfig(HttpServletRequest req,JsonParams q) {
		Context ctx  = PortalContext.getContext(req, q.getQueryParams(),true,false);

		// FACTID defaults to "1", and the config is filtered by the calling user as well.
		String FACTID = q.getString("FACTID", "1");
		RecordSet rs  = InventoryConfig.getInventoryConfigByFactId(FACTID,ctx.getUser_id());
		return BackResult.data(rs);	
	}

	@WebMethod(value = "pro_inventory/saveInventoryConfig")
	public Object saveInventoryConfig(JsonParams q) {
		
		String BEGIN_HOUR = q.checkGetString("BEGIN_HOUR");
		String END_HOUR = q.checkGetString("END_HOUR");
		String OFFLINE_CLOSE_ORDER_HOUR = q.checkGetString("OFFLINE_CLOSE_ORDER_HOUR");
		String ONLINE_CLOSE_ORDER_HOUR= q.checkGetString("ONLINE_CLOSE_ORDER_HOUR");
		String kwId = q.checkGetString("KW_ID");
		// The four hour values are passed on as the strings received, with no parsing here.
		boolean b = GlobalLogics.getProInventoryManage().getProInventory().
				saveInventoryConfig(BEGIN_HOUR, END_HOUR, OFFLINE_CLOSE_ORDER_HOUR, ONLINE_CLOSE_ORDER_HOUR, kwId);		
		return BackResult.success(b);	
	}
	
	/**
	 * 库存编辑查询
	 */
	@WebMethod(value = "pro_inventory/query_inventory_record")
	public Object query_inventory_record(JsonParams q) {
		q.checkGetString("BEGIN_DATE");
		String endDate = q.checkGetString("END_DATE");
		// Only END_DATE selects which copy of the inventory record is returned.
		String copyDate = endDate;
		String kwId = q.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
		String itemType = q.getString("ITEM_TYPE");
		RecordSet rs = InventoryManage.getInstance().getInventoryHelp().inventoryRecord(copyDate,kwId, itemType);
		// Rows are nested by production date and then by product id, so the grid can look up one
		// cell as inventory[date][product].
		Map<String, Map<String, Record>> inventory = rs.toRecordMapping("PRODUCTION_DATE", "PRO_ID");
		return BackResult.data(inventory);
	}
	
	
	@WebMethod(value = "pro_inventory/excel_query_inventory_record")
	public Object excel_query_inventory_record(JsonParams q) {
		q.checkGetString("BEGIN_DATE");
		String endDate = q.checkGetString("END_DATE");
		String copyDate = endDate;
		String kwId = q.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
		String itemType = q.getString("ITEM_TYPE");
		RecordSet rs = InventoryManage.getInstance().getInventoryHelp().inventoryRecord(copyDate,kwId, itemType);
		ExcelContext ec = new ExcelContext();
		// The sheet is named after END_DATE and holds the same copy the query endpoint above
		// returns.
		ec.sheetName = endDate;
		// Rows are sorted by PRO_NAME before export; the false flag is passed to sort as it
		// stands.
		rs.sort("PRO_NAME", false);
		ec.titles.addAll(Arrays.asList("产品","生产日期","数量"));
		for (Record e : rs) {
			// Rows whose INVENTORY equals BigDecimal.ZERO are left out; equals also compares
			// scale, so a value held as 0.00 does not match and stays in the sheet.
			if(!BigDecimal.ZERO.equals(e.getDecimal("INVENTORY"))){
				// Only the three columns that line up with the titles are copied, in the same
				// order.
				ec.data.add(e.copy("PRO_NAME","PRODUCTION_DATE","INVENTORY"));
			}
		}
		return Tools.excelResult(ec);
	}
	
	/**
	 * 查询日期
	 */
	@WebMethod(value = "pro_inventory/query_inventory_record_date")
	public Object query_inventory_record_date(JsonParams q) {
		String beginDate = q.checkGetString("BEGIN_DATE_COPY");
		String endDate = q.checkGetString("END_DATE_COPY");
		String kwId = q.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
		RecordSet rs = InventoryManage.getInstance().getInventoryHelp().inventoryRecordDate(beginDate, endDate, kwId);
		// Rows are grouped into lists by COPY_DATE, giving one list of records per copy day.
		Map<String, RecordSet> inventory = rs.toRecordSetMap("COPY_DATE");
		return BackResult.data(inventory);
	}

	/**
	 * 根据条件查询预测库存
	 */
	@WebMethod(value = "pro_inventory/query_inventory_yc")
	public Record query_inventory_yc(JsonParams jp) {
		String beginDate = jp.checkGetString("BEGIN_DATE");
		String endDate = jp.checkGetString("END_DATE");
		String kwId = jp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
		// Only the value of the returned pair is used; it is cast to RecordSet and nested by
		// production date and product id.
		RecordSet rs = (RecordSet) InventoryManage.getInstance().getInventoryHelp().inventoryRecord_filter_occupy(beginDate, endDate, kwId).getValue();
		Map<String, Map<String, Record>> inventory = rs.toRecordMapping("PRODUCTION_DATE", "PRO_ID");
		return Record.of("data",inventory);
	}

	/**
	 * 查询所有修改原因项
	 */
	@WebMethod(value = "pro_inventory/query_inventory_edit_remark_type")
	public Record query_inventory_edit_remark_type(JsonParams q) {

		RecordSet data = GlobalLogics.getProInventoryManage().getProInventory().query_inventory_edit_remark_type();
		// The remark types are returned both as a map keyed by REMARK_TYPE_ID and as the plain
		// list.
		return Record.of("map",data.toRecordMap("REMARK_TYPE_ID"),"list",data);
	}

	/**
	 * 创建修改原因项
	 */
	@WebMethod(value = "pro_inventory/create_remark_log_type")
	public Record create_remark_log_type(JsonParams q) {

		boolean s = GlobalLogics.getProInventoryManage().getProInventory().create_remark_log_type(q.checkGetString("REMARK_NAME"));
		return Record.of("success",s);
	}
	
	/**
	 * 修改库存和预占
	 */
	@WebMethod(value = "pro_inventory/update_proInventoryRecord")
	public Object update_proInventoryRecord(JsonParams q) {
		String KW_ID = q.checkGetString("KW_ID");
		String PRO_ID = q.checkGetString("PRO_ID");
		String COPY_DATE = q.checkGetString("COPY_DATE");
		String PRODUCTION_DATE = q.checkGetString("PRODUCTION_DATE");
		
		// Record edits are refused while the warehouse is inside its factory edit time.
		if(InventoryConfig.isFactoryEditTime(KW_ID)) {
			return BackResult.error("在盘点时间内,不能更改");
		}
		
		Integer OLD_INVENTORY = q.checkGetInt("OLD_INVENTORY");
		Integer INVENTORY_COUNT = q.checkGetInt("INVENTORY_COUNT");
		// The record is adjusted by the difference rather than overwritten: OLD_INVENTORY 10 and
		// INVENTORY_COUNT 14 add 4, while a new count of 7 adds -3.
		Integer addCount = INVENTORY_COUNT - OLD_INVENTORY;
		boolean s = GlobalLogics.getProInventoryManage().getProInventory().add_inventoryRecordCount(KW_ID, PRODUCTION_DATE, COPY_DATE, PRO_ID, addCount);

		return BackResult.success(s);
	}

	/**
	 * 修改库存
	 */
	@WebMethod(value = "pro_inventory/update_proInventory")
	public Object update_proInventory(JsonParams jp) {
		String kwId = jp.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
		// This edit is allowed only inside the factory edit time, the opposite of the record edit
		// above.
		if(!InventoryConfig.isFactoryEditTime(kwId)) {
			return BackResult.error("已经不能改了,超出更改时间");
		}
		jp.check("INVENTORY_COUNT","INVENTORY_ID");
		String inventoryId = jp.checkGetString("INVENTORY_ID");
		long inventoryCount = jp.checkGetInt("INVENTORY_COUNT");
		long batchCount = jp.checkGetInt("OCCUPY_BATCH_COUNT");
		long oldCount = jp.checkGetInt("OLD_COUNT");
		List remarkId = jp.getArray("REMARK_TYPE_ID");
		List remarkVal = jp.getArray("REMARK_VAL");
		// The change is logged with its remark ids and values before the count is adjusted by
		// inventoryCount minus oldCount, for example 50 to 45 giving -5.
		GlobalLogics.getProInventoryManage().getProInventory().log_update_inventoryCount(inventoryId,oldCount,inventoryCount,remarkId,remarkVal, kwId, jp);
		boolean s = GlobalLogics.getProInventoryManage().getProInventory().add_inventoryCount(inventoryId,inventoryCount- oldCount);

		return Record.of("success",s);
	}

	/**
	 * 查询batchCount
	 */
	@WebMethod(value = "pro_inventory/query_productBatch")
	public Object query_productBatch(JsonParams q) {
		String pickDate = q.checkGetString("pickDate");
		RecordSet rs = GlobalLogics.getProInventoryManage().getProInventory().query_productBatch(pickDate);
		return BackResult.data(rs);
	}
	
	
	/**
	 * 查询日志
	 */
	@WebMethod(value = "pro_inventory/query_inventory_edit_log")
	public Record query_inventory_edit_log(JsonParams q) {
		// The one-based page number becomes a row offset: page 3 with size 10 gives (3 - 1) * 10 =
		// 20, and the default page 1 gives 0.
		Long begin = q.getLong("begin",1L);
		Long size = q.getLong("size",10L);
		begin = (begin-1)*size;
		String proId = q.getStringDef("PRO_ID");
		String person = q.getStringDef("PERSON");
		String create_begin_date = q.getStringDef("CREATE_BEGIN_DATE");
		String create_end_date = q.getStringDef("CREATE_END_DATE");
		String pro_begin_date = q.getStringDef("PRO_BEGIN_DATE");
		String pro_end_date = q.getStringDef("PRO_END_DATE");
		String kwId = q.getString("KW_ID", InventoryConfig.getDefaultPlanKwId());
		// Every filter except KW_ID may be absent; KW_ID falls back to the default plan warehouse.
		Record data = GlobalLogics.getProInventoryManage().getProInventory().query_inventory_edit_log(begin, size, proId, person, create_begin_date, create_end_date, pro_begin_date, pro_end_date, kwId);
		return Record.of("data",data);
	}
	
}
