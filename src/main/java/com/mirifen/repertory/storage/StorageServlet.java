/*
 * Exposes warehouse storage operations as web methods under the "storage/" route prefix. Each
 * handler calls PortalContext.getContext on the request, reads typed parameters from QueryParams
 * with defaults or required checks, and passes them to the storage logic from GlobalLogics,
 * returning its RecordSet, Record or boolean as the response. A few handlers chain several calls:
 * the delivery-area update deletes and then rewrites, the history insert can update the related
 * order, and the print endpoints join a header record with its product rows. The static
 * history_create overload carries the history logic so that both the route and other code can run
 * it with a QueryParams alone. The servlet keeps no mutable state of its own.
 */
package com.mirifen.repertory.storage;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.sql.Q;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class StorageServlet extends WebMethodServlet {
	private static final Logger L = Logger.getLogger(StorageServlet.class);
	@Override
	public void init() throws ServletException {
		// GlobalConfig.get() runs before super.init(), so the global configuration is accessed
		// before the base servlet initialises; keep this order if more setup is added here.
		GlobalConfig.get();
		super.init();
	}

	@WebMethod("storage/kw_get_all")
	public RecordSet kw_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
		// The returned Context supplies the session user id that goes to getAllKw alongside the
		// material filter.
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String WL_ID = qp.getString("WL_ID", "");
		// The long from getInt is narrowed to int, so only the low 32 bits are kept; the default
		// KF_FLAG is 1.
		int KF_FLAG = (int) qp.getInt("KF_FLAG", 1L);
		RecordSet allKw = GlobalLogics.getStorageLogic().getAllKw(WL_ID, KF_FLAG, ctx.getUser_id());
		return allKw;
	}
	
	@WebMethod("storage/get_kw_by_wl")
	public RecordSet get_kw_by_wl(HttpServletRequest req, QueryParams qp) throws IOException {
		// The returned context is not used; the lookup depends only on WL_ID, which is the empty
		// string when absent.
		PortalContext.getContext(req, qp, true, true);
		String WL_ID = qp.getString("WL_ID", "");
		RecordSet allKw = GlobalLogics.getStorageLogic().getKwByWl(WL_ID);
		return allKw;
	}
	
	@WebMethod("storage/kw_get_all_base")
	public RecordSet kw_get_all_base(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// A USER_ID parameter overrides the session user, and the session user is used only when
		// the parameter is missing.
		String USER_ID = qp.getString("USER_ID", ctx.getUser_id());
		int KF_FLAG = (int) qp.getInt("KF_FLAG", 1L);
		// factId defaults to 999 here and in the level queries, but to 1 in kw_create and
		// kw_update.
		int factId = (int) qp.getInt("factId", 999L);
		RecordSet allKwRS = GlobalLogics.getStorageLogic().getAllKwBase(USER_ID, KF_FLAG,factId);
		return allKwRS;
	}
	
	@WebMethod("storage/kw_get_all_by_level")
	public RecordSet kw_get_all_by_level(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String USER_ID = qp.getString("USER_ID", ctx.getUser_id());
		int KF_FLAG = (int) qp.getInt("KF_FLAG", 1L);
		// USER defaults to true when the parameter is absent and is passed on unchanged to
		// getAllKwBaseByLevel.
		boolean USER = (boolean) qp.getBoolean("USER", true);
		int factId = (int) qp.getInt("factId", 999L);
		RecordSet allKwRS = GlobalLogics.getStorageLogic().getAllKwBaseByLevel(USER_ID, KF_FLAG, USER,factId);
		return allKwRS;
	}
	
	@WebMethod("storage/get_kw_all")
	public Object get_kw_all(HttpServletRequest req, QueryParams qp) throws IOException {
		// Reuses kw_get_all_by_level with the same QueryParams, so its defaults and its USER_ID
		// override behave the same here.
		RecordSet rs = kw_get_all_by_level(req, qp);
		// The response pairs a "map" built from the t_sys_kw table via toRecordMap on KW_ID with
		// the level-filtered "list".
		Record rec = Record.of(
				"map", Q.tableCache("t_sys_kw", 300).toRecordMap("KW_ID"),
				"list", rs);
		return rec;
	}

	@WebMethod("storage/get_kw_all_by_user")
	public Object get_kw_all_by_user(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// The session user id is written into qp before USER_ID is read, so the next read picks it
		// up instead of a caller-supplied value; this is what separates this route from
		// get_kw_all.
		qp.put("USER_ID", ctx.getUser_id());
		String USER_ID = qp.getString("USER_ID", "");
		int KF_FLAG = (int) qp.getInt("KF_FLAG", 1L);
		boolean USER = (boolean) qp.getBoolean("USER", true);
		int factId = (int) qp.getInt("factId", 999L);
		RecordSet rs = GlobalLogics.getStorageLogic().getAllKwBaseByLevel(USER_ID, KF_FLAG, USER,factId);

		Record rec = Record.of(
				"map", Q.tableCache("t_sys_kw", 300).toRecordMap("KW_ID"),
				"list", rs);
		return rec;
	}
	
	@WebMethod("storage/kw_get_all_by_channel")
	public RecordSet kw_get_all_by_channel(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// CHANNEL_ID falls back to the string "1" when no channel is given.
		String CHANNEL_ID = qp.getString("CHANNEL_ID", "1");
		int KF_FLAG = (int) qp.getInt("KF_FLAG", 1L);
		RecordSet allKwRS = GlobalLogics.getStorageLogic().getAllKwBaseByChannel(CHANNEL_ID, KF_FLAG);
		return allKwRS;
	}
	
	@WebMethod("storage/channel_kw_save")
	public boolean channel_kw_save(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String CHANNEL_ID = qp.getString("CHANNEL_ID", "1");
		String KW_ID = qp.getString("KW_ID", "");
		// Saves one channel and KW_ID pairing; KW_ID is the empty string when absent.
		return GlobalLogics.getStorageLogic().saveChannelKwSingle(CHANNEL_ID, KW_ID);
	}
	
	@WebMethod("storage/wl_kw_update_sort")
	public boolean wl_kw_update_sort(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String DELIVER_ID = qp.getString("DELIVER_ID", "");
		String CITY_ID = qp.getString("CITY_ID", "");
		// SORT defaults to 1; DELIVER_ID and CITY_ID default to empty strings.
		int SORT = (int) qp.getInt("SORT", 1L);
		return GlobalLogics.getStorageLogic().updateWlKwSort(DELIVER_ID, CITY_ID, SORT);
	}
	
	@WebMethod("storage/wl_kw_save")
	public boolean wl_kw_save(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String DELIVER_ID = qp.getString("DELIVER_ID", "");
		String KW_ID = qp.getString("KW_ID", "");
		int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1L);
		// TRANSPORT_TYPE defaults to 1, the same default used by every delivery-area handler
		// below.
		return GlobalLogics.getStorageLogic().saveWlKwSingle(DELIVER_ID, KW_ID, TRANSPORT_TYPE);
	}

	@WebMethod("storage/getdeliverareabyid")
	public RecordSet getDeliverAreaById(HttpServletRequest req, QueryParams qp) throws IOException {
		// getContext is called with true, false here, whereas most handlers in this class pass
		// true, true.
		PortalContext.getContext(req, qp, true, false);
		// DELIVER_ID is parsed as an int here, with 0 when absent, while the save and sort
		// handlers keep it as a string.
		int deliverId = (int)qp.getInt("DELIVER_ID", 0L);
		String KW_ID = qp.getString("KW_ID", "");
		int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1L);
		return GlobalLogics.getStorageLogic().getDeliverAreaById(deliverId,KW_ID,TRANSPORT_TYPE);
	}

	@WebMethod("storage/updatedeliverareadays")
	public boolean updateDeliverAreaDays(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1L);
		int deliverId = (int)qp.getInt("DELIVER_ID", 0L);
		// KW_ID is read without a default, unlike the other fields of this handler.
		String KW_ID = qp.getString("KW_ID");
		int areaId = (int)qp.getInt("areaid",0L);
		String s1 = qp.getString("s1","");
		String s2 = qp.getString("s2","");
		String e1 = qp.getString("e1","");
		String e2 = qp.getString("e2","");
		int type = (int)qp.getInt("type",1L);
		String timeId = qp.getString("timeId","");
		// If any of the four time parts is empty the method returns false before anything is
		// deleted, so existing area times stay as they were.
		if(s1.isEmpty() || s2.isEmpty() || e1.isEmpty() || e2.isEmpty()){
			return false;
		}
        // days and level are read only after the guard and default to 0.
        int days = (int)qp.getInt("days", 0L);
		int level = (int)qp.getInt("level", 0L);

		// The existing time rows for this deliverer, area, KW_ID and transport type are deleted
		// before the new row is written; the delete result is not checked and the method returns
		// only the update result.
		GlobalLogics.getStorageLogic().deleteDeliverAreaTime(deliverId,areaId,KW_ID,TRANSPORT_TYPE);
		// The time parts are joined with a colon: s1 "08", s2 "30", e1 "18", e2 "00" give start
		// "08:30" and end "18:00".
		return GlobalLogics.getStorageLogic().updateDeliverArea(deliverId,areaId,s1+":"+s2,e1+":"+e2,days,level,type,timeId,KW_ID,TRANSPORT_TYPE);
	}
	
	@WebMethod("storage/kw_get_all_by_channel_sel")
	public RecordSet kw_get_all_by_channel_sel(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String CHANNEL_ID = qp.getString("CHANNEL_ID", "1");
		int KF_FLAG = (int) qp.getInt("KF_FLAG", 1L);
		// The full Context goes to the logic layer here, not only the user id as in kw_get_all.
		RecordSet allKwRS = GlobalLogics.getStorageLogic().getAllKwByChannelSel(ctx, CHANNEL_ID, KF_FLAG);
		return allKwRS;
	}
	
	@WebMethod("storage/channel_get_all_by_kw_sel")
	public RecordSet channel_get_all_by_kw_sel(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String KW_ID = qp.getString("KW_ID", "");
		// Lists channels for one KW_ID, which is the empty string when absent.
		RecordSet allKwRS = GlobalLogics.getStorageLogic().getAllChannelByKwSel(KW_ID);
		return allKwRS;
	}
	
	@WebMethod("storage/deliver_get_all_by_kw_sel")
	public RecordSet deliver_get_all_by_kw_sel(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String KW_ID = qp.getString("KW_ID", "");
		int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1L);
		// Lists deliverers for a KW_ID and transport type; TRANSPORT_TYPE defaults to 1.
		RecordSet allKwRS = GlobalLogics.getStorageLogic().getAllWlByKwSel(KW_ID, TRANSPORT_TYPE);
		return allKwRS;
	}
	
	@WebMethod("storage/update_area_dc")
	public boolean updateAreaDc(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		String KW_ID = qp.getString("KW_ID", "");
		int AREA_ID = (int)qp.getInt("AREA_ID", 0L);
		int state = (int)qp.getInt("state", 0L);
		String DELIVER_ID = qp.getString("DELIVER_ID", "");
		int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 1L);
		// AREA_ID and state both default to 0 when absent, and DELIVER_ID stays a string here.
		return GlobalLogics.getStorageLogic().updateKWArea(KW_ID,AREA_ID,state, DELIVER_ID, TRANSPORT_TYPE);
	}
	
	@WebMethod("storage/kw_get_all_by_level_auth")
	public RecordSet kw_get_all_by_level_auth(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		// This handler always uses the session user and reads no USER_ID parameter, unlike
		// kw_get_all_by_level.
		String USER_ID = ctx.getUser_id();
		int KF_FLAG = (int) qp.getInt("KF_FLAG", 1L);
		RecordSet allKwRS = GlobalLogics.getStorageLogic().getAllKwBaseByLevelAuth(USER_ID, KF_FLAG);
		return allKwRS;
	}
	
	@WebMethod("storage/kw_get_area_dc")
	public RecordSet kw_get_area_dc(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String KW_ID = qp.getString("KW_ID", "");
		String DELIVER_ID = qp.getString("DELIVER_ID", "");
		// The fixed value 9 is always passed as the third argument of getCityByKW.
		RecordSet allKwRS = GlobalLogics.getStorageLogic().getCityByKW(KW_ID,DELIVER_ID, 9);
		return allKwRS;
	}
	
	@WebMethod("storage/kw_create")
	public boolean kw_create(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// The new KW_ID is generated on the server from RandomUtils.generateId, so a caller cannot
		// choose it.
		String KW_ID = String.valueOf(RandomUtils.generateId());
		String KW_NAME = qp.checkGetString("KW_NAME");
		String KW_ADDR = qp.getString("KW_ADDR", "");
		String KW_PEROID = qp.checkGetString("KW_PEROID");
		// checkGetString makes KW_NAME, KW_PEROID and USER_ID required in this handler.
		String USER_NAMES = qp.checkGetString("USER_ID");
		int KF_FLAG = (int) qp.getInt("KF_FLAG", 1L);
		int LEVEL = (int) qp.getInt("LEVEL", 1L);
		String FID = qp.getString("FID", "");
		int factId = (int) qp.getInt("factId", 1L);
		// At LEVEL 1 the FID sent by the caller is replaced with the new KW_ID, so a top-level
		// entry refers to itself.
		if(LEVEL == 1)
			FID = KW_ID;
		String CONSIGNEE_NAME = qp.getString("CONSIGNEE_NAME", "");
		String CONSIGNEE_PHONE = qp.getString("CONSIGNEE_PHONE", "");
		String CONSIGNEE_ADDR = qp.getString("CONSIGNEE_ADDR", "");
		String PROVINCE = qp.getString("PROVINCE", "");
		String CITY = qp.getString("CITY", "");
		String AREA = qp.getString("AREA", "");
		String AREA_ID = qp.getString("AREA_ID", "");
		// USER_ID holds display names; resolve them to a comma-separated id list
		String USER_IDS = "";
		if(USER_NAMES.length() > 0){
			// Full-width commas are turned into ASCII commas first, so "a，b" and "a,b" split into
			// the same two names.
			USER_NAMES = USER_NAMES.replace("，",",");
			List<String> ls = StringUtils2.splitList(USER_NAMES, ",", true);
				for(String l: ls){
					// A name whose lookup gives an empty id is skipped without any error.
					String user_id = GlobalLogics.getUser().getUserIdByUserDisplayName(l);
					if(user_id.length() > 0)
						USER_IDS += user_id+",";
				}
		}
		// This strips the trailing comma: resolved ids 11 and 12 build "11,12," and become
		// "11,12"; if no name resolved, the empty string is passed on.
		if(USER_IDS.length() > 1)
			USER_IDS = USER_IDS.substring(0, USER_IDS.length() - 1);
		
		
		// Double.valueOf throws NumberFormatException for text that is not numeric, and that
		// exception leaves the handler; missing values become 0.
		Double LATITUDE =  Double.valueOf(qp.getString("LATITUDE","0"));
		Double LONGITUDE =  Double.valueOf(qp.getString("LONGITUDE","0"));
		Double STARTING_PRICE =  Double.valueOf(qp.getString("STARTING_PRICE","0"));
		Integer ISPREPOSITION  = new Integer(0);
		// ISPREPOSITION is 1 only when both coordinates are nonzero: LATITUDE 31.2 with LONGITUDE
		// 0 leaves it at 0.
		if(LATITUDE != 0 && LONGITUDE != 0)
			ISPREPOSITION = new Integer(1);
		boolean b = GlobalLogics.getStorageLogic().saveKw(factId,KW_ID, KW_NAME, KW_ADDR, KW_PEROID, USER_IDS, KF_FLAG, LEVEL, FID, 
				CONSIGNEE_NAME, CONSIGNEE_PHONE, CONSIGNEE_ADDR, 
				PROVINCE, CITY, AREA, AREA_ID, LATITUDE, LONGITUDE,STARTING_PRICE,ISPREPOSITION);
		return b;
	}
	
	@WebMethod("storage/kw_update")
	public boolean kw_update(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// Unlike kw_create, the caller must supply KW_ID, which names the entry to update.
		String KW_ID = qp.checkGetString("KW_ID");
		String KW_NAME = qp.checkGetString("KW_NAME");
		String KW_ADDR = qp.getString("KW_ADDR", "");
		String KW_PEROID = qp.checkGetString("KW_PEROID");
		// USER_ID is optional on update; with no names, USER_IDS stays empty and is passed to
		// updateKw as such.
		String USER_NAMES = qp.getString("USER_ID", "");
		int KF_FLAG = (int) qp.getInt("KF_FLAG", 1L);
		String CONSIGNEE_NAME = qp.getString("CONSIGNEE_NAME", "");
		String CONSIGNEE_PHONE = qp.getString("CONSIGNEE_PHONE", "");
		String CONSIGNEE_ADDR = qp.getString("CONSIGNEE_ADDR", "");
		String PROVINCE = qp.getString("PROVINCE", "");
		String CITY = qp.getString("CITY", "");
		String AREA = qp.getString("AREA", "");
		String AREA_ID = qp.getString("AREA_ID", "");
		int factId = (int) qp.getInt("factId", 1L);
		
		String USER_IDS = "";
		// Names are resolved to ids the same way as in kw_create: full-width commas are replaced,
		// unresolved names are dropped, and the trailing comma is trimmed.
		if(USER_NAMES.length() > 0){
			USER_NAMES = USER_NAMES.replace("，",",");
			List<String> ls = StringUtils2.splitList(USER_NAMES, ",", true);
				for(String l: ls){
					String user_id = GlobalLogics.getUser().getUserIdByUserDisplayName(l);
					if(user_id.length() > 0)
						USER_IDS += user_id+",";
				}
		}
		if(USER_IDS.length() > 1)
			USER_IDS = USER_IDS.substring(0, USER_IDS.length() - 1);
		
		// LEVEL, FID, coordinates and starting price are not passed here, so an update cannot
		// change them.
		boolean b = GlobalLogics.getStorageLogic().updateKw(factId,KW_ID, KW_NAME, KW_ADDR, KW_PEROID, KF_FLAG, 
				CONSIGNEE_NAME, CONSIGNEE_PHONE, CONSIGNEE_ADDR, 
				PROVINCE, CITY, AREA, AREA_ID, USER_IDS);
		return b;
	}
	
	@WebMethod("storage/kw_delete")
	public boolean kw_delete(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// Deletes by the required KW_ID and returns the result of deleteKw.
		String KW_ID = qp.checkGetString("KW_ID");
		boolean b = GlobalLogics.getStorageLogic().deleteKw(KW_ID);
		return b;
	}
	
	@WebMethod("storage/kw_get_single")
	public Record kw_get_single(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String KW_ID = qp.checkGetString("KW_ID");
		Record rec = GlobalLogics.getStorageLogic().getSingleKwBase(KW_ID);
		return rec;
	}
	
	@WebMethod("storage/kw_clear_data")
	public boolean kw_clear_data(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// No parameters are read; the result of kwClearData is returned directly.
		return GlobalLogics.getStorageLogic().kwClearData();
	}
	
	@WebMethod("storage/get_multi_wl_kc")
	public RecordSet get_multi_wl_kc(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// KW_ID and WL_IDS are read without defaults before getMultiWlsKc is called.
		String KW_ID = qp.getString("KW_ID");
		String WL_IDS = qp.getString("WL_IDS");
		return GlobalLogics.getStorageLogic().getMultiWlsKc(WL_IDS, KW_ID);
	}

	
	@WebMethod("storage/history_create")
	public int history_create(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// Delegates to the static overload so the same history logic can run without an HTTP
		// request.
		return history_create(qp);
	}
	
	
	/*
	 *  qp中带有 ORDER_ID, WL_ID, KC_TYPE, K_COUNT, USER_ID, KW_ID, CREATE_TIME
	 */
	public static int history_create(QueryParams qp) {
		// ORDER_ID is optional with an empty default, while WL_ID, K_COUNT, KW_ID and USER_ID are
		// required.
		String ORDER_ID = qp.getString("ORDER_ID", "");
		String WL_ID = qp.checkGetString("WL_ID");
		String KC_TYPE_STR = qp.getString("KC_TYPE", "");
		// The textual KC_TYPE is converted by Constants.kcTypeFormat, and K_FLAG is then derived
		// from the converted type.
		int KC_TYPE = Constants.kcTypeFormat(KC_TYPE_STR);
		int K_FLAG = Constants.kFlag(KC_TYPE);
		String K_COUNT = qp.checkGetString("K_COUNT");
		String KW_ID = qp.checkGetString("KW_ID");
		// KW_NAME is looked up from KW_ID and never taken from the request.
		String KW_NAME = GlobalLogics.getStorageLogic().getSingleKwName(KW_ID);
		String USER_ID = qp.checkGetString("USER_ID");
		// CREATE_TIME falls back to DateUtils.now() when the caller does not send one.
		String insertKcHistory = qp.getString("CREATE_TIME",DateUtils.now());

		boolean b = GlobalLogics.getStorageLogic().insertKcHistory(ORDER_ID, WL_ID, KC_TYPE, K_FLAG, K_COUNT, KW_ID, KW_NAME, USER_ID,insertKcHistory);
		
		// Order bookkeeping runs only when the insert succeeded and KC_TYPE is 10.
		if(b && KC_TYPE == 10){
			Record order_pro = GlobalLogics.getGysOrderLogic().getSingleOrderPro(ORDER_ID, WL_ID);
			// HAS_IN is the history total for this order and material; with WL_COUNT 100 and
			// HAS_IN 60 the flag is not set, but with HAS_IN 100 it is.
			float HAS_IN = GlobalLogics.getStorageLogic().getKcHistory(ORDER_ID, WL_ID);
			if(order_pro.getFloat0("WL_COUNT") <= HAS_IN)
				GlobalLogics.getGysOrderLogic().updateGysOrderRukuFlag(ORDER_ID, WL_ID);
			// The order state is set to 2 whenever this branch runs, whatever the outcome of the
			// quantity check.
			GlobalLogics.getGysOrderLogic().updateGysOrderState(ORDER_ID, 2);
		}
		// The boolean insert result is mapped to 1 for success and 0 for failure.
		if(b)
			return 1;
		return 0;
	}
	
	@WebMethod("storage/history_delete")
	public boolean gys_get_all(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String HISTORY_ID = qp.checkGetString("HISTORY_ID");
		return GlobalLogics.getStorageLogic().deleteKcHistory(HISTORY_ID);
	}
	
	@WebMethod("storage/get_all_kc_history_by_order")
	public RecordSet get_all_kc_history_by_order(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_ID = qp.getString("ORDER_ID", "");
		// KC_TYPE defaults to 10, the same value that triggers order updates in history_create.
		int KC_TYPE = (int) qp.getInt("KC_TYPE", 10L);
		RecordSet rs = GlobalLogics.getStorageLogic().getAllKcHistoryByOrder(ctx, ORDER_ID, KC_TYPE);
		return rs;
	}
	
	@WebMethod("storage/get_all_kc_search")
	public RecordSet gys_get_all_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String WL_ID = qp.getString("WL_ID", "");
		String KW_ID = qp.getString("KW_ID", "");
		// Served at storage/get_all_kc_search; the fourth argument to getAllKc is always true
		// here.
		RecordSet rs = GlobalLogics.getStorageLogic().getAllKc(ctx, WL_ID, KW_ID, true);
		return rs;
	}
	
	@WebMethod("storage/get_all_kc_history_search")
	public Record get_all_kc_history_search(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String WL_ID = qp.getString("WL_ID", "");
		String KW_ID = qp.getString("KW_ID", "");
		String SEL_DATE = qp.getString("SEL_DATE", "");
		// KC_TYPE defaults to 999 when no type filter is given.
		int KC_TYPE = (int) qp.getInt("KC_TYPE", 999L);

		// PAGE is 0 when absent; COUNT is 20 when absent, so a request with only PAGE=3 asks for
		// page 3 with 20 rows.
		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if(!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals(""))
			COUNT = (int) qp.getInt("COUNT", 20L);
		else
			COUNT = 20;
	
		return GlobalLogics.getStorageLogic().getAllKcHistory(ctx, WL_ID, KW_ID, SEL_DATE, KC_TYPE,PAGE,COUNT);
	}
	
	@WebMethod("storage/get_all_order_wl")
	public RecordSet get_all_order_wl(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		return GlobalLogics.getStorageLogic().getAllKcHistoryPageList(ctx);
	}

	@WebMethod("storage/data_get_report")
	public Record data_get_report(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String WL_CODE = qp.getString("WL_CODE", "");
		String WL_NAME = qp.getString("WL_NAME", "");
		String WL_TYPE = qp.getString("WL_TYPE", "");
		String START_TIME = qp.getString("START_TIME", "");
		String END_TIME = qp.getString("END_TIME", "");
		// Non-empty dates are widened to whole days: a date D becomes "D 00:00:00" as start and "D
		// 23:59:59" as end.
		try{
			if(!START_TIME.equals(""))
				START_TIME += " 00:00:00";
			if(!END_TIME.equals(""))
				END_TIME += " 23:59:59";
		}catch (Exception e){
		}


		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if(!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals(""))
			COUNT = (int) qp.getInt("COUNT", 20L);
		else
			COUNT = 20;
	
		// WL_TYPE comes first in this call, ahead of WL_CODE and WL_NAME, which differs from the
		// order they are read in.
		return GlobalLogics.getStorageLogic().getWlPageListReportForKc(WL_TYPE, WL_CODE, WL_NAME, START_TIME, END_TIME, PAGE, COUNT);
	}
	
	@WebMethod("storage/data_get_report_view")
	public RecordSet data_get_report_view(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String WL_NAME = qp.getString("WL_NAME", "");
		String WL_TYPE = qp.getString("WL_TYPE", "");
		String START_TIME = qp.getString("START_TIME", "");
		String END_TIME = qp.getString("END_TIME", "");
		try{
			// The same whole-day widening as data_get_report is applied, but this view has no
			// paging parameters.
			if(!START_TIME.equals(""))
				START_TIME += " 00:00:00";
			if(!END_TIME.equals(""))
				END_TIME += " 23:59:59";
		}catch (Exception e){
		}
	
		return GlobalLogics.getStorageLogic().getWlPageListReportForKcView(WL_TYPE, WL_NAME, START_TIME, END_TIME);
	}
	
	@WebMethod("storage/data_get_je_month_report")
	public RecordSet data_get_je_month_report(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String WL_NAME = qp.getString("WL_NAME", "");
		String WL_TYPE = qp.getString("WL_TYPE", "");
		String START_TIME = qp.getString("START_TIME", "");
	
		// Only START_TIME is passed to the monthly report; it is not widened and no end time is
		// read.
		return GlobalLogics.getStorageLogic().getWlKcJeMonthReport(WL_TYPE, WL_NAME, START_TIME);
	}
	
	// 保存入库记录
	@WebMethod("storage/save_inbound")
	public boolean save_inbound(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// The inbound id comes from Constants.generateNewInboundId, not from the request.
		String INBOUND_ID = Constants.generateNewInboundId();
		String ORDER_ID = qp.getString("ORDER_ID", "");
		String CREATE_USER_ID = qp.getString("CREATE_USER_ID", "");
		String OPERATE_USER_ID = qp.getString("OPERATE_USER_ID", "");
		String KW_ID = qp.getString("KW_ID", "");
		String KW_NAME = qp.getString("KW_NAME", "");
		String INBOUND_TIME = qp.getString("INBOUND_TIME", "");
		String WL_IDS = qp.getString("WL_IDS", "");
		String WL_CODES = qp.getString("WL_CODES", "");
		String PRODUCTION_DATES = qp.getString("PRODUCTION_DATES", "");
		// INBOUND_COUNTS and INBOUND_COUNT are read as separate fields, and the plural fields are
		// passed as single strings to saveInbound.
		String INBOUND_COUNTS = qp.getString("INBOUND_COUNTS", "");
		String INBOUND_COUNT = qp.getString("INBOUND_COUNT", "");
		String KC_TYPE_STR = qp.getString("KC_TYPE", "");
		String GYS_ID = qp.getString("GYS_ID", "");
		String GYS_NAME = qp.getString("GYS_NAME", "");
		String INBOUND_MEMO = qp.getString("INBOUND_MEMO", "");
		
		// KC_TYPE and K_FLAG are derived in the same way as in history_create.
		int KC_TYPE = Constants.kcTypeFormat(KC_TYPE_STR);
		int K_FLAG = Constants.kFlag(KC_TYPE);
		
		
		boolean n = GlobalLogics.getStorageLogic().saveInbound(INBOUND_ID, ORDER_ID, CREATE_USER_ID, OPERATE_USER_ID, KW_ID, 
				KW_NAME, INBOUND_TIME, WL_IDS, WL_CODES, PRODUCTION_DATES, INBOUND_COUNTS, INBOUND_COUNT, KC_TYPE, K_FLAG,
				GYS_ID, GYS_NAME, INBOUND_MEMO);
		
		return n;
	}
	
	@WebMethod("storage/save_inbound_other")
	public boolean save_inbound_other(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String INBOUND_ID = Constants.generateNewInboundId();
		String CREATE_USER_ID = qp.getString("CREATE_USER_ID", "");
		String OPERATE_USER_ID = qp.getString("OPERATE_USER_ID", "");
		String KW_ID = qp.getString("KW_ID", "");
		String KW_NAME = qp.getString("KW_NAME", "");
		String INBOUND_TIME = qp.getString("INBOUND_TIME", "");
		String WL_ID = qp.getString("WL_ID", "");
		String WL_CODE = qp.getString("WL_CODE", "");
		String PRODUCTION_DATE = qp.getString("PRODUCTION_DATE", "");
		String INBOUND_COUNT = qp.getString("INBOUND_COUNT", "");
		// The memo is read from the MEMO parameter here, while save_inbound reads INBOUND_MEMO.
		String INBOUND_MEMO = qp.getString("MEMO", "");
		String KC_TYPE_STR = qp.getString("KC_TYPE", "");
		
		// KC_TYPE and K_FLAG use the same conversion as save_inbound.
		int KC_TYPE = Constants.kcTypeFormat(KC_TYPE_STR);
		int K_FLAG = Constants.kFlag(KC_TYPE);
		
		
		boolean n = GlobalLogics.getStorageLogic().saveInboundOther(INBOUND_ID, CREATE_USER_ID, OPERATE_USER_ID, KW_ID, 
				KW_NAME, INBOUND_TIME, WL_ID, WL_CODE, PRODUCTION_DATE, INBOUND_COUNT, KC_TYPE, K_FLAG, INBOUND_MEMO);
		
		return n;
	}
	
	@WebMethod("storage/save_outbound")
	public boolean save_outbound(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// The outbound id comes from Constants.generateNewOutboundId.
		String OUTBOUND_ID = Constants.generateNewOutboundId();
		
		// Every field here is read with getString and no default, unlike the inbound handlers,
		// which default to the empty string.
		String WL_IDS = qp.getString("WL_IDS");
		String KW_IDS = qp.getString("KW_IDS");
		String INBOUND_IDS = qp.getString("INBOUND_IDS");
		String OUTBOUND_COUNTS = qp.getString("OUTBOUND_COUNTS");
		String CREATE_USER_ID = qp.getString("CREATE_USER_ID");
		String OPERATE_USER_ID = qp.getString("OPERATE_USER_ID");
		String OUTBOUND_TIME = qp.getString("OUTBOUND_TIME");
		String OUTBOUND_TYPE = qp.getString("OUTBOUND_TYPE");
		String ALREADY_OUTBOUND_COUNT = qp.getString("ALREADY_OUTBOUND_COUNT");
		String KW_NAMES = qp.getString("KW_NAMES");
		String CHANNEL_ID = qp.getString("CHANNEL_ID");
		String PROVINCE_ID = qp.getString("PROVINCE_ID");
		String CITY_ID = qp.getString("CITY_ID");
		String DELIVER_ID = qp.getString("DELIVER_ID");
		String GYS_IDS = qp.getString("GYS_IDS");
		String GYS_NAMES = qp.getString("GYS_NAMES");
		String PRODUCTION_DATES = qp.getString("PRODUCTION_DATES");
		String OUTBOUND_MEMO = qp.getString("OUTBOUND_MEMO");
		boolean n = GlobalLogics.getStorageLogic().saveOutbound(OUTBOUND_ID, WL_IDS, KW_IDS, INBOUND_IDS, 
				OUTBOUND_COUNTS, OPERATE_USER_ID, CREATE_USER_ID, OUTBOUND_TIME, OUTBOUND_TYPE, ALREADY_OUTBOUND_COUNT, 
				KW_NAMES, CHANNEL_ID, PROVINCE_ID, CITY_ID, DELIVER_ID, GYS_IDS, GYS_NAMES, PRODUCTION_DATES, OUTBOUND_MEMO);
		return n;
	}
	
	@WebMethod("storage/save_move")
	public boolean save_move(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// The move id comes from Constants.generateNewMoveId, and the source and target KW ids are
		// passed together to saveMove.
		String MOVE_ID = Constants.generateNewMoveId();
		
		String WL_IDS = qp.getString("WL_IDS");
		String INBOUND_IDS = qp.getString("INBOUND_IDS");
		String OUTBOUND_COUNTS = qp.getString("OUTBOUND_COUNTS");
		String CREATE_USER_ID = qp.getString("CREATE_USER_ID");
		String OPERATE_USER_ID = qp.getString("OPERATE_USER_ID");
		String MOVE_TIME = qp.getString("MOVE_TIME");
		String ALREADY_OUTBOUND_COUNT = qp.getString("ALREADY_OUTBOUND_COUNT");
		String GYS_IDS = qp.getString("GYS_IDS");
		String GYS_NAMES = qp.getString("GYS_NAMES");
		String PRODUCTION_DATES = qp.getString("PRODUCTION_DATES");
		String MOVE_MEMO = qp.getString("MOVE_MEMO");
		String FROM_KW_ID = qp.getString("FROM_KW_ID");
		String TO_KW_ID = qp.getString("TO_KW_ID");
		
		boolean n = GlobalLogics.getStorageLogic().saveMove(MOVE_ID, WL_IDS, INBOUND_IDS, OUTBOUND_COUNTS, CREATE_USER_ID, 
				OPERATE_USER_ID, MOVE_TIME, ALREADY_OUTBOUND_COUNT, GYS_IDS, GYS_NAMES, PRODUCTION_DATES, 
				MOVE_MEMO, FROM_KW_ID, TO_KW_ID);
			return n;
		}
		
		@WebMethod("storage/get_all_inbound_list")
		public Record get_all_inbound_list(HttpServletRequest req, QueryParams qp) throws IOException {
				// The list handlers from here on call getContext with false, true instead of the
				// true, true used above.
				PortalContext.getContext(req, qp, false, true);
				String GYS_ID = qp.getString("GYS_ID", "");
				String WL_TYPE = qp.getString("WL_TYPE", "");
				String START_TIME = qp.getString("START_TIME", "");
				String END_TIME = qp.getString("END_TIME", "");
				String INBOUND_ID = qp.getString("INBOUND_ID", "");
				String ORDER_ID = qp.getString("ORDER_ID", "");
			
				try{
					if(!START_TIME.equals(""))
						START_TIME += " 00:00:00";
					if(!END_TIME.equals(""))
						END_TIME += " 23:59:59";
				}catch (Exception e){
				}


					// PAGE and COUNT are parsed the same way as in get_all_kc_history_search: 0
					// and 20 when absent.
					String p = qp.getString("PAGE","");
					int PAGE = 0;
					if(!p.equals(""))
						PAGE = (int) qp.getInt("PAGE", 0L);
					String c = qp.getString("COUNT","");
					int COUNT = 0;
					if(!c.equals(""))
						COUNT = (int) qp.getInt("COUNT", 20L);
					else
						COUNT = 20;
		
				return GlobalLogics.getStorageLogic().getAllInbound(START_TIME, END_TIME, INBOUND_ID, ORDER_ID,
						WL_TYPE, GYS_ID, PAGE, COUNT);
		}
		
		@WebMethod("storage/get_all_outbound_list")
		public Record get_all_outbound_list(HttpServletRequest req, QueryParams qp) throws IOException {
				PortalContext.getContext(req, qp, false, true);
				String GYS_ID = qp.getString("GYS_ID", "");
				String WL_TYPE = qp.getString("WL_TYPE", "");
				String START_TIME = qp.getString("START_TIME", "");
				String END_TIME = qp.getString("END_TIME", "");
				String OUTBOUND_ID = qp.getString("OUTBOUND_ID", "");
				// INBOUND_ID is read without a default, while the other filters default to the
				// empty string.
				String INBOUND_ID = qp.getString("INBOUND_ID");
				
				try{
					if(!START_TIME.equals(""))
						START_TIME += " 00:00:00";
					if(!END_TIME.equals(""))
						END_TIME += " 23:59:59";
				}catch (Exception e){
				}

				
					String p = qp.getString("PAGE","");
					int PAGE = 0;
					if(!p.equals(""))
						PAGE = (int) qp.getInt("PAGE", 0L);
					String c = qp.getString("COUNT","");
					int COUNT = 0;
					if(!c.equals(""))
						COUNT = (int) qp.getInt("COUNT", 20L);
					else
						COUNT = 20;
		
				return GlobalLogics.getStorageLogic().getAllOutbound(START_TIME, END_TIME, OUTBOUND_ID, INBOUND_ID,
						WL_TYPE, GYS_ID, PAGE, COUNT);
		}
		
		@WebMethod("storage/get_inbound_product")
		public RecordSet get_inbound_product(HttpServletRequest req, QueryParams qp) throws IOException {
				PortalContext.getContext(req, qp, false, true);
				// Product rows for one inbound record; INBOUND_ID is required.
				String INBOUND_ID = qp.checkGetString("INBOUND_ID");
				return GlobalLogics.getStorageLogic().getInboundProducts(INBOUND_ID);
		}
		
		@WebMethod("storage/get_outbound_product")
		public RecordSet get_outbound_product(HttpServletRequest req, QueryParams qp) throws IOException {
				PortalContext.getContext(req, qp, false, true);
				String OUTBOUND_ID = qp.checkGetString("OUTBOUND_ID");
				return GlobalLogics.getStorageLogic().getOutboundProducts(OUTBOUND_ID);
		}
		
		@WebMethod("storage/get_single_inbound")
		public Record get_single_inbound(HttpServletRequest req, QueryParams qp) throws IOException {
				PortalContext.getContext(req, qp, false, true);
				// Returns the header record of one inbound by its required id.
				String INBOUND_ID = qp.checkGetString("INBOUND_ID");
				return GlobalLogics.getStorageLogic().getSingleInbound(INBOUND_ID);
		}
		
		@WebMethod("storage/get_single_outbound")
		public Record get_single_outbound(HttpServletRequest req, QueryParams qp) throws IOException {
				PortalContext.getContext(req, qp, false, true);
				String OUTBOUND_ID = qp.checkGetString("OUTBOUND_ID");
				return GlobalLogics.getStorageLogic().getSingleOutbound(OUTBOUND_ID);
		}
		
		@WebMethod("storage/get_inbound_by_wl_kw")
		public RecordSet get_inbound_by_wl_kw(HttpServletRequest req, QueryParams qp) throws IOException {
				PortalContext.getContext(req, qp, false, true);
				String WL_ID = qp.getString("WL_ID");
				String KW_ID = qp.getString("KW_ID");
				// WL_ID and KW_ID are read without defaults before the lookup.
				return GlobalLogics.getStorageLogic().getInboundByWlKw(WL_ID, KW_ID);
		}
		
		@WebMethod("storage/get_single_inbound_by_wl_kw")
		public Record get_single_inbound_by_wl_kw(HttpServletRequest req, QueryParams qp) throws IOException {
				PortalContext.getContext(req, qp, false, true);
				String WL_ID = qp.getString("WL_ID");
				String KW_ID = qp.getString("KW_ID");
				String INBOUND_ID = qp.getString("INBOUND_ID");
				String PRODUCTION_DATE = qp.getString("PRODUCTION_DATE");
				// The single-record lookup narrows by inbound id and production date as well as
				// WL_ID and KW_ID.
				return GlobalLogics.getStorageLogic().getSingleInboundByWlKw(WL_ID, KW_ID, INBOUND_ID, PRODUCTION_DATE);
		}
		
		@WebMethod("storage/printInbound")
		public Object printInbound(HttpServletRequest req, QueryParams qp) {
				PortalContext.getContext(req, qp, false, true);
				String INBOUND_ID = qp.checkGetString("INBOUND_ID");
				Record result = new Record();
				// The header and its product rows are fetched separately and combined under
				// "inbound" and "wls" before BackResult.data wraps them.
				Record inbound = GlobalLogics.getStorageLogic().getSingleInbound(INBOUND_ID);
				RecordSet wls = GlobalLogics.getStorageLogic().getInboundProducts(INBOUND_ID);
				result.set("inbound", inbound).set("wls", wls);
				return BackResult.data(result);
		}

	@WebMethod("storage/printOutbound")
	public Object printOutbound(HttpServletRequest req, QueryParams qp) {
		PortalContext.getContext(req, qp, false, true);
		String OUTBOUND_ID = qp.checkGetString("OUTBOUND_ID");
		Record result = new Record();
		// This mirrors printInbound: the outbound header and its products go under "outbound" and
		// "wls".
		Record outbound = GlobalLogics.getStorageLogic().getSingleOutbound(OUTBOUND_ID);
		RecordSet wls = GlobalLogics.getStorageLogic().getOutboundProducts(OUTBOUND_ID);
		result.set("outbound", outbound).set("wls", wls);
		return BackResult.data(result);
	}

	@WebMethod("storage/get_kw_by_type")
	public RecordSet get_kw_by_type(HttpServletRequest req, QueryParams qp){
		PortalContext.getContext(req, qp, false, true);
		// The type is read from the kwType parameter with no default.
		String type = qp.getString("kwType");
		RecordSet rs = GlobalLogics.getStorageLogic().getKwByType(type);
		return rs;
	}

}
