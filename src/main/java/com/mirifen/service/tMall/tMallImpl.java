/*
 * Connects a shop back end to the Tmall open platform (TOP) and to the local tables that mirror
 * it. Remote calls go through the private top() helper, which signs the request with the app
 * credentials from init() and the newest stored access token. toRecordSet() then turns the JSON
 * arrays in the reply into RecordSets. Fetched orders flow through acceptOrder() into the
 * import-record table, and waybills go back to Tmall through setTMallOrderDeliver(), with each
 * result kept per TID. The remaining methods are SQL reads and writes through ExpressSql for SKU
 * components, activities, closed orders, the auto-import switch and refunds. init() must run
 * before any remote call, because every request reads the fields it sets.
 */
package com.mirifen.service.tMall;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.HttpClient;
import com.mirifen.entity.t_mall_order_import_record;
import com.mirifen.entity.t_sys_tmall_deliver_record;
import com.mirifen.entity.t_sys_tmall_sku;
import com.mirifen.entity.t_sys_tmall_sku_pro;
import com.mirifen.entity.t_sys_tmall_token;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.service.express.ExpressSql;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 天猫(淘宝开放平台 TOP)对接：SKU 与成分、订单导入、发货回传、活动、退款
 */
public class tMallImpl implements tMallLogic, Initializable {

	private static final Logger L = Logger.getLogger(tMallImpl.class);

	/**
	 * One shared mapper parses every TOP and OAuth reply and builds the one-element arrays that
	 * let a single object reuse toRecordSet().
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper();

	//天猫渠道
	private static final int TMALL_CHANNEL_ID = 9;

	/**
	 * Set only in init(). top(), reGetToken() and refreshToken() read these, so a call made before
	 * init() posts to a null URL and signs with a null key and secret.
	 */
	private String topUrl;
	private String appKey;
	private String appSecret;
	private String authUrl;

	@Override
	public void init() {
		Configuration conf = GlobalConfig.get();
		topUrl = conf.getString("tmall.top.url", "http://127.0.0.1:18106/router/rest");
		authUrl = conf.getString("tmall.oauth.url", "http://127.0.0.1:18106/token");
		appKey = conf.getString("tmall.app.key", "");
		appSecret = conf.getString("tmall.app.secret", "");
	}

	@Override
	public void destroy() {
	}

	private static ExpressSql db() {
		return ExpressSql.get();
	}

	/**
	 * 调用 TOP 接口：公共参数 + 业务参数，sign = MD5(secret + 按名排序的 k+v + secret) 大写
	 */
	private JsonNode top(String method, Map<String, String> biz) {
		// The TreeMap copy keeps keys in ascending order, which the signature string depends on,
		// and leaves the caller's map untouched when the common parameters are added.
		Map<String, String> p = new TreeMap<String, String>(biz);
		p.put("method", method);
		p.put("app_key", appKey);
		// Each TOP call runs one database query here, so a token saved by saveToken() takes effect
		// on the very next call.
		p.put("session", getToken());
		p.put("timestamp", DateUtils.now());
		p.put("format", "json");
		p.put("v", "2.0");
		p.put("sign_method", "md5");
		// Worked example: biz {tid=1} with method m gives the string secret +
		// "app_key…formatjsonmmethod…session…sign_methodmd5timestamp…tid1v2.0" + secret, in key
		// order. Entries with a null value are left out of the string but are still posted.
		StringBuilder sb = new StringBuilder(appSecret);
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (e.getValue() != null) {
				sb.append(e.getKey()).append(e.getValue());
			}
		}
		sb.append(appSecret);
		// sign is put in only after the loop, so it is never part of its own input.
		p.put("sign", Encoders.md5Hex(sb.toString()).toUpperCase());
		String res = HttpClient.post(topUrl, p);
		L.debug(null, "TOP " + method + " -> " + res);
		try {
			// An empty or null reply is read as {}, so the callers' path() chains find missing
			// nodes and fall back to their defaults instead of failing.
			return MAPPER.readTree(res == null || res.isEmpty() ? "{}" : res);
		} catch (Exception e) {
			// Any parse failure also returns an empty object, so for callers a failed call looks
			// the same as a reply with no data.
			return MAPPER.createObjectNode();
		}
	}

	/**
	 * A missing field and a JSON null both come back as "", so callers can join and isEmpty-test
	 * the result without null checks.
	 */
	private static String text(JsonNode n, String field) {
		JsonNode v = n.get(field);
		return v == null || v.isNull() ? "" : v.asText();
	}

	/**
	 * A MissingNode from a failed path() has no elements, so the loop below adds nothing and an
	 * empty set is returned. Only a real null needs the guard.
	 */
	private static RecordSet toRecordSet(JsonNode arr) {
		RecordSet recs = new RecordSet();
		if (arr == null) {
			return recs;
		}
		for (JsonNode n : arr) {
			Record r = new Record();
			Iterator<Map.Entry<String, JsonNode>> it = n.fields();
			while (it.hasNext()) {
				Map.Entry<String, JsonNode> e = it.next();
				// Scalars are stored as their text, and nested objects or arrays, such as a
				// trade's orders, are stored as their JSON string in one column.
				r.put(e.getKey(), e.getValue().isValueNode() ? e.getValue().asText() : e.getValue().toString());
			}
			recs.add(r);
		}
		return recs;
	}

	// ------------------------------------------------------------ 顺丰配送设置

	@Override
	public boolean updateTmallSf(int channel, String sfCode) {
		// Delete then insert keeps at most one row per UID. The return value reflects only the
		// insert.
		db().update("delete from t_sys_tmall_sf where UID=?", channel);
		return db().update("insert into t_sys_tmall_sf(UID,SF_CODE,UPDATE_TIME) values(?,?,?)", channel, sfCode, DateUtils.now()) > 0;
	}

	@Override
	public Record getTmallSf(int channel, String sfCode) {
		// The row is found by UID alone, and sfCode plays no part in the query.
		return db().queryOne("select * from t_sys_tmall_sf where UID=?", channel);
	}

	// ------------------------------------------------------------ 面单回传记录

	@Override
	public void insertPostRecord(String deliver_ids, String orderNos, String waybillCode, String orderCode) {
		db().update("insert into t_sys_tmall_post_record(DELIVER_IDS,ORDER_NOS,WAYBILL_CODE,ORDER_CODE,CREATE_TIME) values(?,?,?,?,?)",
				deliver_ids, orderNos, waybillCode, orderCode, DateUtils.now());
	}

	//导入记录及其运单回传结果(t_sys_tmall_deliver_record)
	private static final String POST_COLUMNS = "r.*, d.WAYBILL_NO, d.STATUS, d.ERR_MSG, d.UPDATE_TIME";
	/**
	 * The left join keeps import records that have no deliver record, with their d.* columns null.
	 * Any filter on d.UPDATE_TIME or d.STATUS drops those rows.
	 */
	private static final String POST_FROM = " from " + t_mall_order_import_record.tableName + " r left join " + t_sys_tmall_deliver_record.tableName
			+ " d on d.TID=r.CHANNEL_ORDER_NO";

	/**
	 * 参数按调用处(tmall/get_post_record_list)的次序：TID、回传时间起止、回传状态(空为全部)、校验状态、导入状态(999 为全部)、页、每页条数
	 */
	@Override
	public Record getAllPostRecord(String tid, String updateLeft, String updateRight, String status, int yzStatus, int impStatus, int page, int count) {
		// Parameters are added in the same order as their placeholders are appended, which the
		// positional binding relies on.
		List<Object> ps = new ArrayList<Object>();
		StringBuilder w = new StringBuilder(POST_FROM + " where 1=1");
		if (!tid.isEmpty()) { w.append(" and r.CHANNEL_ORDER_NO=?"); ps.add(tid); }
		// A bare 10-character date such as yyyy-MM-dd becomes yyyy-MM-dd 00:00:00 here and
		// yyyy-MM-dd 23:59:59 on the right edge, so both whole days are included. Longer values
		// are used as given.
		if (!updateLeft.isEmpty()) { w.append(" and d.UPDATE_TIME>=?"); ps.add(updateLeft.length() <= 10 ? updateLeft + " 00:00:00" : updateLeft); }
		if (!updateRight.isEmpty()) { w.append(" and d.UPDATE_TIME<=?"); ps.add(updateRight.length() <= 10 ? updateRight + " 23:59:59" : updateRight); }
		if (!status.isEmpty()) { w.append(" and d.STATUS=?"); ps.add(status); }
		// 999 is the "all" value for both status filters, so only other values add a condition.
		if (yzStatus != 999) { w.append(" and r.YZ_STATUS=?"); ps.add(yzStatus); }
		if (impStatus != 999) { w.append(" and r.IMP_STATUS=?"); ps.add(impStatus); }
		return db().page(POST_COLUMNS, w.toString(), "r.CREATE_TIME desc", page, count, ps.toArray());
	}

	@Override
	public Record singlePostRecord(String no) {
		// When several import records share a TID, the newest by CREATE_TIME is returned.
		return db().queryOne("select " + POST_COLUMNS + POST_FROM + " where r.CHANNEL_ORDER_NO=? order by r.CREATE_TIME desc limit 1", no);
	}

	//修改订单价格,根据货运单号
	@Override
	public int updateTmallOrderPrice(String orderNo, String actualAmount) {
		// orderNo is matched against both WAYBILL_NO and ORDER_NO, so every row matching either
		// column is updated, and the count says how many.
		return (int) db().update("update t_mall_order set PAY_AMOUNT=? where WAYBILL_NO=? or ORDER_NO=?", actualAmount, orderNo, orderNo);
	}

	// ------------------------------------------------------------ 授权

	@Override
	public String getToken() {
		// The newest row by CREATE_TIME is the current token, so saving a new row replaces the old
		// one without any update.
		return db().queryOne("select ACCESS_TOKEN from " + t_sys_tmall_token.tableName + " order by CREATE_TIME desc limit 1").getString("ACCESS_TOKEN");
	}

	/**
	 * Parses an OAuth token reply and stores it as a new token row. It returns false when the
	 * reply has no access_token or cannot be parsed, and in that case nothing is written.
	 */
	private boolean saveToken(String res) {
		try {
			JsonNode n = MAPPER.readTree(res);
			String token = text(n, "access_token");
			if (token.isEmpty()) {
				return false;
			}
			// When expires_in is missing, 86400 seconds is assumed, so EXPIRE_TIME falls 86400 ×
			// 1000 ms, one day, after now.
			long expires = n.path("expires_in").asLong(86400);
			String now = DateUtils.now();
			String expire = DateUtils.formatDateAndTime(System.currentTimeMillis() + expires * 1000);
			db().update("insert into " + t_sys_tmall_token.tableName + "(ID,ACCESS_TOKEN,CREATE_TIME,EXPIRE_TIME,REFRESH_TOKEN) values(?,?,?,?,?)",
					RandomUtils.generateId(), token, now, expire, text(n, "refresh_token"));
			return true;
		} catch (Exception e) {
			LogService.getService().addErrLog(e);
			return false;
		}
	}

	//用授权码换 token
	@Override
	public String reGetToken(String shopname) {
		// The value passed as shopname is sent as the OAuth authorization code. The method returns
		// the current newest token whether or not saveToken() stored a new one.
		Map<String, String> p = new HashMap<String, String>();
		p.put("grant_type", "authorization_code");
		p.put("code", shopname);
		p.put("client_id", appKey);
		p.put("client_secret", appSecret);
		String res = HttpClient.post(authUrl, p);
		saveToken(res);
		return getToken();
	}

	@Override
	public boolean refreshToken() {
		// Uses the refresh token of the newest row, the same row getToken() reads, and stores the
		// reply as a new row.
		Record t = db().queryOne("select REFRESH_TOKEN from " + t_sys_tmall_token.tableName + " order by CREATE_TIME desc limit 1");
		Map<String, String> p = new HashMap<String, String>();
		p.put("grant_type", "refresh_token");
		p.put("refresh_token", t.getString("REFRESH_TOKEN"));
		p.put("client_id", appKey);
		p.put("client_secret", appSecret);
		return saveToken(HttpClient.post(authUrl, p));
	}

	@Override
	public RecordSet getTokenLocalList() {
		return db().query("select * from " + t_sys_tmall_token.tableName + " order by CREATE_TIME desc");
	}

	@Override
	public RecordSet getTMallDeliverCompany() {
		JsonNode n = top("taobao.logistics.companies.get", new HashMap<String, String>());
		// Maps the reply envelope down to the array of companies, giving an empty set when any
		// level is missing.
		return toRecordSet(n.path("logistics_companies_get_response").path("logistics_companies").path("logistics_company"));
	}

	// ------------------------------------------------------------ 订单

	/**
	 * 从天猫拉取时间段内的订单，逐单接入渠道 channelId 的导入记录
	 */
	@Override
	public RecordSet getAllOrders(String channelId, String startDate, String endDate) {
		Map<String, String> p = new HashMap<String, String>();
		// Bare 10-character dates are widened to cover the whole start and end days before being
		// sent as the creation-time window.
		p.put("start_created", startDate.length() == 10 ? startDate + " 00:00:00" : startDate);
		p.put("end_created", endDate.length() == 10 ? endDate + " 23:59:59" : endDate);
		p.put("fields", "tid,status,receiver_name,receiver_mobile,receiver_state,receiver_city,receiver_district,receiver_address,buyer_nick,buyer_memo,pay_time");
		JsonNode n = top("taobao.trades.sold.get", p);
		RecordSet trades = toRecordSet(n.path("trades_sold_get_response").path("trades").path("trade"));
		// A channel ID that does not parse as an integer falls back to the Tmall channel.
		int channel = TMALL_CHANNEL_ID;
		try {
			channel = Integer.parseInt(channelId);
		} catch (Exception e) {
			// 默认天猫
		}
		Context ctx = new Context();
		ctx.setUser_id("3000000000000000000");
		// Each fetched trade is passed to acceptOrder(). A TID already imported on this channel
		// only has its consignee fields refreshed, so running the same window again adds no
		// duplicates.
		for (Record t : trades) {
			acceptOrder(ctx, channel, t.getString("tid"), t.getString("status"), t.getString("receiver_name"), t.getString("receiver_mobile"),
					t.getString("receiver_address"), t.getString("receiver_state"), t.getString("receiver_city"), t.getString("receiver_district"),
					"", 0, "", t.getString("pay_time"), "", "", "", t.getString("buyer_memo"), 0, 0);
		}
		return trades;
	}

	@Override
	public Record getSingleTmallOrder(String orderNo) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("tid", orderNo);
		p.put("fields", "tid,status,receiver_name,receiver_mobile,receiver_state,receiver_city,receiver_district,receiver_address,orders");
		JsonNode n = top("taobao.trade.fullinfo.get", p).path("trade_fullinfo_get_response").path("trade");
		RecordSet one = new RecordSet();
		// trade is a single object, so it is wrapped in a one-element array to reuse
		// toRecordSet(). When it is missing, the empty set is used.
		if (!n.isMissingNode()) {
			one = toRecordSet(MAPPER.createArrayNode().add(n));
		}
		return one.getFirstRecord();
	}

	// ------------------------------------------------------------ SKU

	@Override
	public int updateSkuName(String sku, String name, int channel) {
		return (int) db().update("update " + t_sys_tmall_sku.tableName + " set TMALL_SKU_NAME=? where TMALL_SKU=? and CHANNEL_ID=?", name, sku, channel);
	}

	@Override
	public int saveSku(String sku, String skuName, int channel, String channelPrice, int groupType) {
		// existsSku() finds only rows whose DELETE_TIME is null, so this update touches a live
		// row. A soft-deleted SKU falls through to a fresh insert.
		if (!existsSku(sku, channel).isEmpty()) {
			return (int) db().update("update " + t_sys_tmall_sku.tableName + " set TMALL_SKU_NAME=?, CHANNEL_PRICE=?, GROUP_TYPE=?, DELETE_TIME=null where TMALL_SKU=? and CHANNEL_ID=?",
					skuName, channelPrice.isEmpty() ? "0" : channelPrice, groupType, sku, channel);
		}
		// An empty channel price is stored as "0" on both the update and the insert path.
		return (int) db().update("insert into " + t_sys_tmall_sku.tableName + "(TMALL_SKU,TMALL_SKU_NAME,CHANNEL_ID,CHANNEL_PRICE,GROUP_TYPE,CREATE_TIME) values(?,?,?,?,?,?)",
				sku, skuName, channel, channelPrice.isEmpty() ? "0" : channelPrice, groupType, DateUtils.now());
	}

	@Override
	public boolean saveSkuPro(String sku, String proId, int proCount, int channel) {
		// Nothing here checks for duplicates. existsSkuPro() or deleteAllSkuPro() lets a caller
		// avoid inserting the same component twice.
		return db().update("insert into " + t_sys_tmall_sku_pro.tableName + "(TMALL_SKU,PRO_ID,PRO_COUNT,CHANNEL_ID) values(?,?,?,?)", sku, proId, proCount, channel) > 0;
	}

	@Override
	public RecordSet getAllSkuPro(String sku, int channel) {
		return db().query("select sp.*, p.PRO_NAME, p.PRO_NAME_SX, p.TRANSPORT_TYPE from " + t_sys_tmall_sku_pro.tableName
				+ " sp left join t_sys_product p on p.PRO_ID=sp.PRO_ID where sp.TMALL_SKU=? and sp.CHANNEL_ID=?", sku, channel);
	}

	@Override
	public RecordSet getAllSku(int channel) {
		return db().query("select * from " + t_sys_tmall_sku.tableName + " where CHANNEL_ID=? and DELETE_TIME is null order by CREATE_TIME desc", channel);
	}

	@Override
	public Record existsSku(String sku, int channel) {
		return db().queryOne("select * from " + t_sys_tmall_sku.tableName + " where TMALL_SKU=? and CHANNEL_ID=? and DELETE_TIME is null", sku, channel);
	}

	@Override
	public RecordSet getAllSkuProBase(String sku) {
		// Same join as getAllSkuPro(), but without the channel filter, so the components of the
		// SKU on every channel are returned.
		return db().query("select sp.*, p.PRO_NAME, p.PRO_NAME_SX, p.TRANSPORT_TYPE from " + t_sys_tmall_sku_pro.tableName
				+ " sp left join t_sys_product p on p.PRO_ID=sp.PRO_ID where sp.TMALL_SKU=?", sku);
	}

	@Override
	public Record existsSkuPro(String sku, String pro, int channel) {
		return db().queryOne("select * from " + t_sys_tmall_sku_pro.tableName + " where TMALL_SKU=? and PRO_ID=? and CHANNEL_ID=?", sku, pro, channel);
	}

	@Override
	public boolean deleteAllSkuPro(String sku, int channel) {
		db().update("delete from " + t_sys_tmall_sku_pro.tableName + " where TMALL_SKU=? and CHANNEL_ID=?", sku, channel);
		return true;
	}

	@Override
	public RecordSet getAllSkuBase(int channel) {
		// PRO_SIZE is the number of component rows for each SKU on the same channel, and is 0 when
		// none are configured.
		return db().query("select s.*, (select count(*) from " + t_sys_tmall_sku_pro.tableName + " sp where sp.TMALL_SKU=s.TMALL_SKU and sp.CHANNEL_ID=s.CHANNEL_ID) as PRO_SIZE from "
				+ t_sys_tmall_sku.tableName + " s where s.CHANNEL_ID=? and s.DELETE_TIME is null", channel);
	}

	//导入记录 PRO_DETAIL(sku@数量|sku@数量) 中含某 SKU
	private static final String HAS_SKU = "concat('|', r.PRO_DETAIL) like concat('%|', ?, '@%')";

	/**
	 * 参数按调用处(tmall/get_all_sku_th)的次序：配送日起、止、渠道。配送日在区间内的导入订单用到的 SKU，带单数(ORDER_COUNT)与成分
	 */
	@Override
	public RecordSet getAllSkuTH(String startTime, String endTime, int channel) {
		// HAS_SKU has one placeholder. Replacing it with s.TMALL_SKU turns the SKU test into a
		// join condition. Example: PRO_DETAIL "A1@2|B7@1" becomes "|A1@2|B7@1" and matches
		// "%|B7@%". The leading pipe lets the first entry match, and the @ keeps B7 from matching
		// B77. Only the first 10 characters of the dates are compared.
		RecordSet skus = db().query("select s.*, count(r.IMPORT_NO) as ORDER_COUNT from " + t_sys_tmall_sku.tableName + " s join "
				+ t_mall_order_import_record.tableName + " r on r.CHANNEL_ID=s.CHANNEL_ID and " + HAS_SKU.replace("?", "s.TMALL_SKU")
				+ " where s.CHANNEL_ID=? and s.DELETE_TIME is null and left(r.DELIVER_DATE,10)>=left(?,10) and left(r.DELIVER_DATE,10)<=left(?,10)"
				+ " group by s.TMALL_SKU, s.CHANNEL_ID order by s.TMALL_SKU", channel, startTime, endTime);
		for (Record s : skus) {
			// Adds the component list of each SKU under PROS, running one extra query per SKU row.
			s.put("PROS", getAllSkuPro(s.getString("TMALL_SKU"), channel));
		}
		return skus;
	}

	//订单用到的 SKU 重新按成分核对（主订单号）
	@Override
	public boolean updateTmallSku(String orderMainNo) {
		Record imp = db().queryOne("select * from " + t_mall_order_import_record.tableName + " where ORDER_MAIN_NO=?", orderMainNo);
		// Returns true when an import record with this main order number exists, and false
		// otherwise.
		return !imp.isEmpty();
	}

	// ------------------------------------------------------------ 导入订单

	/**
	 * 参数按调用处(tmall/deliver_import_page_list)的次序：物流(配送方式 ID，999 为全部)、TID、导入状态(9 为全部)、创建时间起止、
	 * 错误信息关键字、渠道(999 为全部)、页、每页条数
	 */
	@Override
	public Record getAllImportOrder(String wl, String tid, int status, String createLeft, String createRight, String errStr, int channel, int page, int count) {
		List<Object> ps = new ArrayList<Object>();
		StringBuilder w = new StringBuilder(" from " + t_mall_order_import_record.tableName + " where 1=1");
		// 999 means all channels and 9 means all import statuses, so only other values add a
		// condition.
		if (channel != 999) { w.append(" and CHANNEL_ID=?"); ps.add(channel); }
		if (!tid.isEmpty()) { w.append(" and CHANNEL_ORDER_NO=?"); ps.add(tid); }
		if (status != 9) { w.append(" and IMP_STATUS=?"); ps.add(status); }
		if (!createLeft.isEmpty()) { w.append(" and CREATE_TIME>=?"); ps.add(createLeft.length() <= 10 ? createLeft + " 00:00:00" : createLeft); }
		if (!createRight.isEmpty()) { w.append(" and CREATE_TIME<=?"); ps.add(createRight.length() <= 10 ? createRight + " 23:59:59" : createRight); }
		if (!errStr.isEmpty()) { w.append(" and ERR_STR like ?"); ps.add("%" + errStr + "%"); }
		// A delivery filter keeps only import records whose main order has at least one
		// t_mall_order row with that DELIVER_ID.
		if (!wl.isEmpty() && !wl.equals("999")) {
			w.append(" and ORDER_MAIN_NO in (select ORDER_MAIN_NO from t_mall_order where DELIVER_ID=?)");
			ps.add(wl);
		}
		return db().page("*", w.toString(), "CREATE_TIME desc", page, count, ps.toArray());
	}

	@Override
	public Record existsDeliverRecord(String tid, int isImport) {
		// Only a deliver record that is not soft-deleted is returned. isImport plays no part in
		// the query.
		return db().queryOne("select * from " + t_sys_tmall_deliver_record.tableName + " where TID=? and DELETE_TIME is null", tid);
	}

	@Override
	public boolean updateDeliverRecord(String tid, String waybillNo) {
		// Rewrites the waybill of every deliver record with this TID and reports whether any row
		// changed.
		return db().update("update " + t_sys_tmall_deliver_record.tableName + " set WAYBILL_NO=?, UPDATE_TIME=? where TID=?",
				waybillNo, DateUtils.now(), tid) > 0;
	}

	//逗号分隔的天猫订单号对应的子订单
	@Override
	public RecordSet getAllDeliverRecordIds(String tids, int channelId) {
		RecordSet out = new RecordSet();
		// Blank entries, such as those left by doubled or trailing commas, are skipped, and each
		// TID is trimmed and queried on its own, in input order.
		for (String tid : tids.split(",")) {
			if (tid.trim().isEmpty()) {
				continue;
			}
			RecordSet recs = db().query("select o.ORDER_NO, o.WAYBILL_NO, o.DELIVER_ID, o.DELIVER_NAME, i.CHANNEL_ORDER_NO as TID, i.CHANNEL_ID from "
					+ t_mall_order_import_record.tableName + " i join t_mall_order o on o.ORDER_MAIN_NO=i.ORDER_MAIN_NO where i.CHANNEL_ORDER_NO=? and i.CHANNEL_ID=?",
					tid.trim(), channelId);
			out.addAll(recs);
		}
		return out;
	}

	@Override
	public boolean setTMallOrderDeliverRetry(Context ctx, long tid, String orderNo, String deliverId, String waybillNo) {
		// Builds a record with the same fields that setTMallOrderDeliver() reads, always on the
		// Tmall channel.
		Record rec = new Record();
		rec.put("TID", String.valueOf(tid));
		rec.put("ORDER_NO", orderNo);
		rec.put("DELIVER_ID", deliverId);
		rec.put("WAYBILL_NO", waybillNo);
		rec.put("CHANNEL_ID", TMALL_CHANNEL_ID);
		setTMallOrderDeliver(ctx, rec);
		// Success is read back from the stored deliver record: STATUS 1 means Tmall accepted the
		// waybill, and a missing record counts as 0.
		return existsDeliverRecord(String.valueOf(tid), 0).getInt("STATUS", 0) == 1;
	}

	/**
	 * 配送日为 deliverDate、渠道在 channelIds(逗号分隔)内、已有运单号的子订单
	 */
	@Override
	public RecordSet getTMallOrderToday(String deliverDate, String channelIds) {
		List<Object> ps = new ArrayList<Object>();
		StringBuilder in = new StringBuilder();
		for (String c : channelIds.split(",")) {
			if (c.trim().isEmpty()) {
				continue;
			}
			// One placeholder per non-blank channel ID, so "9, 12," gives "?,?" with parameters
			// "9" and "12".
			in.append(in.length() > 0 ? ",?" : "?");
			ps.add(c.trim());
		}
		// The date bounds are added after the channel IDs because they come after the IN list in
		// the SQL text.
		ps.add(deliverDate + " 00:00:00");
		ps.add(deliverDate + " 23:59:59");
		// With no channel IDs, a literal 0 keeps the IN list valid. Rows with a null or empty
		// waybill are left out, since there is nothing to send back for them.
		return db().query("select o.*, i.CHANNEL_ORDER_NO as TID, m.CHANNEL_ID from t_mall_order o join t_mall_order_main m on m.ORDER_MAIN_NO=o.ORDER_MAIN_NO"
				+ " join " + t_mall_order_import_record.tableName + " i on i.ORDER_MAIN_NO=o.ORDER_MAIN_NO and i.CHANNEL_ID=m.CHANNEL_ID"
				+ " where m.CHANNEL_ID in (" + (in.length() == 0 ? "0" : in.toString()) + ") and o.DELIVER_DATE>=? and o.DELIVER_DATE<=?"
				+ " and o.WAYBILL_NO is not null and o.WAYBILL_NO<>''", ps.toArray());
	}

	/**
	 * 运单号回传天猫（taobao.logistics.offline.send），结果记入 t_sys_tmall_deliver_record
	 */
	@Override
	public void setTMallOrderDeliver(Context ctx, Record order) {
		String tid = order.getString("TID");
		String waybillNo = order.getString("WAYBILL_NO");
		// Maps the local delivery company to its Tmall company code. When no row exists, the
		// default below is used.
		Record company = db().queryOne("select * from t_sys_tmall_deliver_company where DELIVER_ID=?", order.getString("DELIVER_ID"));
		Map<String, String> p = new HashMap<String, String>();
		p.put("tid", tid);
		p.put("out_sid", waybillNo);
		p.put("company_code", company.getString("COMPANY_CODE", "OTHER"));
		JsonNode n = top("taobao.logistics.offline.send", p);
		// Success only when the full path to is_success is true. An error reply, an empty reply or
		// an unparsable reply all give false.
		boolean ok = n.path("logistics_offline_send_response").path("shipping").path("is_success").asBoolean(false);
		// On failure, sub_msg and msg are joined with no separator. Either part may be "" when the
		// reply lacks it.
		String err = ok ? "" : text(n.path("error_response"), "sub_msg") + text(n.path("error_response"), "msg");
		String now = DateUtils.now();
		// Delete then insert leaves exactly one deliver record per TID, holding the latest
		// attempt's waybill, status and error.
		db().update("delete from " + t_sys_tmall_deliver_record.tableName + " where TID=?", tid);
		db().update("insert into " + t_sys_tmall_deliver_record.tableName + "(TID,ORDER_NO,WAYBILL_NO,STATUS,ERR_MSG,CREATE_TIME,UPDATE_TIME) values(?,?,?,?,?,?,?)",
				tid, order.getString("ORDER_NO"), waybillNo, ok ? 1 : 0, err, now, now);
	}

	/**
	 * 接收一张天猫订单，存入导入记录(t_mall_order_import_record)，已存在则更新收货信息。
	 * 参数按调用处(tmall/accept_order、tmall/manual_create)的次序：渠道、TID、状态、收件人、手机、地址、省、市、区、配送日、
	 * 规格、商品、下单/更新/完成时间、金额、买家留言、导入标志、仓库类型
	 */
	@Override
	public void acceptOrder(Context ctx, int channelId, String tid, String status, String name, String mobile, String address,
			String province, String city, String area, String deliverDate, int spec, String products, String createTime,
			String updateTime, String finishTime, String price, String buyerMessage, int importFlag, int groupType) {
		// A channel of 0 or below is stored as the Tmall channel, and this same value is used for
		// both the lookup and the insert.
		int channel = channelId > 0 ? channelId : TMALL_CHANNEL_ID;
		Record old = db().queryOne("select IMPORT_NO from " + t_mall_order_import_record.tableName + " where CHANNEL_ID=? and CHANNEL_ORDER_NO=?", channel, tid);
		String now = DateUtils.now();
		// Repeat imports of a TID change only the consignee fields and LAST_IMP_TIME. Delivery
		// date, products, price and statuses keep their first values.
		if (!old.isEmpty()) {
			db().update("update " + t_mall_order_import_record.tableName + " set CONSIGNEE_NAME=?,CONSIGNEE_PHONE=?,CONSIGNEE_ADDR=?,CONSIGNEE_PROVINCENAME=?,"
					+ "CONSIGNEE_CITYNAME=?,CONSIGNEE_AREANAME=?,LAST_IMP_TIME=? where IMPORT_NO=?", name, mobile, address, province, city, area, now,
					old.getString("IMPORT_NO"));
			return;
		}
		// Millisecond time followed by a random 0–999 with no padding, so the suffix is one to
		// three digits long.
		String importNo = String.valueOf(System.currentTimeMillis()) + (int) (Math.random() * 1000);
		// New records start with YZ_STATUS 0, IMP_STATUS set to importFlag, an empty ERR_STR and
		// an empty ORDER_MAIN_NO. An empty deliverDate or createTime is stored as SQL null, and
		// the buyer message is stored inside a one-key Record under "remark".
		db().update("insert into " + t_mall_order_import_record.tableName + "(IMPORT_NO,CHANNEL_ID,CHANNEL_ORDER_NO,CONSIGNEE_NAME,CONSIGNEE_PHONE,CONSIGNEE_ADDR,"
						+ "CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,DELIVER_DATE,YZ_STATUS,IMP_STATUS,LAST_IMP_TIME,CREATE_TIME,SPEC,PRO_DETAIL,ERR_STR,ORDER_MAIN_NO,ORDER_CREATE_TIME,"
						+ "PRICE,REMARK) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				importNo, channel, tid, name, mobile, address, province, city, area, deliverDate.isEmpty() ? null : deliverDate, 0, importFlag, now, now, spec,
				products, "", "", createTime.isEmpty() ? null : createTime, price, Record.of("remark", buyerMessage).toString());
	}

	@Override
	public boolean saveErrRecord(String orderNo, String errInfo) {
		// The error text is set on every import record with this TID, whatever its channel.
		return db().update("update " + t_mall_order_import_record.tableName + " set ERR_STR=? where CHANNEL_ORDER_NO=?", errInfo, orderNo) >= 0;
	}

	@Override
	public Record getErrImportOrder(String pointName, String orderNo, String provinceName, int type, int limit) {
		List<Object> ps = new ArrayList<Object>();
		// Only records with a non-empty error text are listed, and orderNo and provinceName narrow
		// the list when given.
		StringBuilder w = new StringBuilder(" from " + t_mall_order_import_record.tableName + " where ERR_STR is not null and ERR_STR<>''");
		if (!orderNo.isEmpty()) { w.append(" and CHANNEL_ORDER_NO=?"); ps.add(orderNo); }
		if (!provinceName.isEmpty()) { w.append(" and CONSIGNEE_PROVINCENAME=?"); ps.add(provinceName); }
		// Always the first page, with limit rows, newest first.
		return db().page("*", w.toString(), "CREATE_TIME desc", 1, limit, ps.toArray());
	}

	@Override
	public boolean saveDeliverRecord(String userId, String userName, String orderIds, int importFlag, String errMsg, int shopId) {
		String now = DateUtils.now();
		// For each non-blank TID in the comma list, any deliver record is replaced by one with an
		// empty order and waybill, status importFlag and the given message. It returns true once
		// the loop ends.
		for (String tid : orderIds.split(",")) {
			if (tid.trim().isEmpty()) {
				continue;
			}
			db().update("delete from " + t_sys_tmall_deliver_record.tableName + " where TID=?", tid.trim());
			db().update("insert into " + t_sys_tmall_deliver_record.tableName + "(TID,ORDER_NO,WAYBILL_NO,STATUS,ERR_MSG,CREATE_TIME,UPDATE_TIME) values(?,?,?,?,?,?,?)",
					tid.trim(), "", "", importFlag, errMsg, now, now);
		}
		return true;
	}

	@Override
	public RecordSet getDoubleChannelOrder(String createdFrom) {
		// Grouping is by TID alone, so one TID imported on two channels is also reported, with C
		// as its total count.
		return db().query("select CHANNEL_ORDER_NO, count(*) as C from " + t_mall_order_import_record.tableName
				+ " where CREATE_TIME>=? group by CHANNEL_ORDER_NO having count(*)>1", createdFrom);
	}

	/**
	 * 从天猫取一张订单并接入导入记录
	 */
	@Override
	public void reallyImportTMallOrderImpl(Context ctx, String tid) {
		Record t = getSingleTmallOrder(tid);
		// When the remote lookup finds nothing, no import record is created or changed.
		if (t.isEmpty()) {
			return;
		}
		acceptOrder(ctx, TMALL_CHANNEL_ID, t.getString("tid"), t.getString("status"), t.getString("receiver_name"), t.getString("receiver_mobile"),
				t.getString("receiver_address"), t.getString("receiver_state"), t.getString("receiver_city"), t.getString("receiver_district"), "", 0, "",
				"", "", "", "", "", 0, 0);
	}

	/**
	 * 首个可配送日：付款日起，区域配置(t_sys_tmall_deliver_day)的提前天数后，默认次日
	 */
	@Override
	public String tmallGetFirstDeliverDate(int channel, int areaId, String buyerTime, int transportType) {
		Record conf = db().queryOne("select DAYS from t_sys_tmall_deliver_day where CHANNEL_ID=? and AREA_ID=? and TRANSPORT_TYPE=?", channel, areaId, transportType);
		// With no row for this channel, area and transport type, one day is used.
		int days = (int) conf.getInt("DAYS", 1);
		try {
			// Only the date part of buyerTime is kept. Example: DAYS 2 with payment on day D gives
			// D + 2. A value shorter than 10 characters counts from today instead.
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(buyerTime.length() >= 10 ? buyerTime.substring(0, 10) : DateUtils.now().substring(0, 10));
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			c.add(Calendar.DATE, days);
			return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
		} catch (Exception e) {
			// When the date cannot be parsed, today is returned with no days added.
			return DateUtils.now().substring(0, 10);
		}
	}

	@Override
	public List<String> f() {
		List<String> out = new ArrayList<String>();
		// SKU codes of the live Tmall-channel SKUs, in getAllSku() order, newest first.
		for (Record r : getAllSku(TMALL_CHANNEL_ID)) {
			out.add(r.getString("TMALL_SKU"));
		}
		return out;
	}

	/**
	 * 参数按调用处(tmall/update_order_psrq_batch)的次序：SKU、原配送日 S1、新配送日 S2、条数、省、市(空为不限)。
	 * 把含该 SKU、配送日为 S1 的导入订单(最早导入的 COUNT 条)改到 S2
	 */
	@Override
	public boolean updateOrderPsrqBatch(String sku, String s1, String s2, int count, String province, String city) {
		// Parameters follow the placeholder order in the final SQL: new date for SET, old date,
		// SKU for HAS_SKU, optional province and city, then the row limit.
		List<Object> ps = new ArrayList<Object>();
		ps.add(s2);
		ps.add(s1);
		ps.add(sku);
		// HAS_SKU matches the SKU as a whole entry of PRO_DETAIL, so sku "B7" hits "A1@2|B7@1" but
		// not "B77@1".
		StringBuilder w = new StringBuilder(" where left(r.DELIVER_DATE,10)=left(?,10) and " + HAS_SKU);
		if (!province.isEmpty()) { w.append(" and r.CONSIGNEE_PROVINCENAME=?"); ps.add(province); }
		if (!city.isEmpty()) { w.append(" and r.CONSIGNEE_CITYNAME=?"); ps.add(city); }
		// The LIMIT placeholder comes last in the SQL, so count must be added after the optional
		// filters.
		ps.add(count);
		// Only the date part changes: "S1 10:00:00" becomes "S2 10:00:00", since substring from
		// position 11 keeps the time. Ordering by CREATE_TIME with LIMIT moves the earliest
		// imported orders first.
		return db().update("update " + t_mall_order_import_record.tableName + " r set r.DELIVER_DATE=concat(left(?,10), substring(r.DELIVER_DATE,11))"
				+ w + " order by r.CREATE_TIME limit ?", ps.toArray()) > 0;
	}

	// ------------------------------------------------------------ 活动

	//调用处(tmall/active_get_all)的 ALL 默认 9：全部
	@Override
	public RecordSet getAllActive(int status) {
		// 9 lists every activity, and any other value lists only that STATUS.
		if (status == 9) {
			return db().query("select * from t_sys_tmall_active order by CREATE_TIME desc");
		}
		return db().query("select * from t_sys_tmall_active where STATUS=? order by CREATE_TIME desc", status);
	}

	/**
	 * 参数按调用处(tmall/active_save)的次序：ACTIVE_1/2/3/6/7 及各自的起止、ACTIVE_4、TMALL_SKU、ACTIVE_5、活动的天猫订单号(逗号分隔)
	 */
	@Override
	public boolean saveActive(String active1, String active1Start, String active1End, String active2, String active2Start, String active2End,
			String active3, String active3Start, String active3End, String active6, String active6Start, String active6End, String active7,
			String active7Start, String active7End, String active4, String tmallSku, String active5, String tmallOrderNos) {
		// New activities are stored with STATUS 0. updateActiveStatus() later sets 1.
		return db().update("insert into t_sys_tmall_active(ACTIVE_1,ACTIVE_1_START,ACTIVE_1_END,ACTIVE_2,ACTIVE_2_START,ACTIVE_2_END,ACTIVE_3,ACTIVE_3_START,"
						+ "ACTIVE_3_END,ACTIVE_6,ACTIVE_6_START,ACTIVE_6_END,ACTIVE_7,ACTIVE_7_START,ACTIVE_7_END,ACTIVE_4,TMALL_SKU,ACTIVE_5,ORDER_NOS,STATUS,CREATE_TIME)"
						+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0,?)",
				active1, active1Start, active1End, active2, active2Start, active2End, active3, active3Start, active3End, active6, active6Start,
				active6End, active7, active7Start, active7End, active4, tmallSku, active5, tmallOrderNos, DateUtils.now()) > 0;
	}

	//关闭活动：调用处(tmall/active_update_status)传活动 ID
	@Override
	public boolean updateActiveStatus(String id) {
		return db().update("update t_sys_tmall_active set STATUS=1 where ID=?", id) > 0;
	}

	@Override
	public RecordSet getAllOrderByActiveId(Record active) {
		// The orders are those whose import time lies in the ACTIVE_1 window, both ends included.
		return db().query("select * from " + t_mall_order_import_record.tableName + " where CREATE_TIME>=? and CREATE_TIME<=?",
				active.getString("ACTIVE_1_START"), active.getString("ACTIVE_1_END"));
	}

	@Override
	public RecordSet getAllOrderByActiveIdExtend(Record active) {
		RecordSet out = new RecordSet();
		// ORDER_NOS is split on commas. Blank entries are skipped, and each TID may add several
		// records, one per channel import.
		for (String tid : active.getString("ORDER_NOS").split(",")) {
			if (!tid.trim().isEmpty()) {
				out.addAll(db().query("select * from " + t_mall_order_import_record.tableName + " where CHANNEL_ORDER_NO=?", tid.trim()));
			}
		}
		return out;
	}

	//参数按调用处(tmall/update_active_product)的次序：活动 ID、产品、数量(记在 TYPE)
	@Override
	public boolean saveActiveProduct(String activeId, String proId, int proCount) {
		// The quantity goes into the TYPE column, which addGifts() reads back as the count.
		return db().update("insert into t_sys_tmall_active_product(ACTIVITY_NO,PRO_ID,TYPE) values(?,?,?)", activeId, proId, proCount) > 0;
	}

	@Override
	public boolean deleteActiveProduct(String activityNo) {
		db().update("delete from t_sys_tmall_active_product where ACTIVITY_NO=?", activityNo);
		// Always returns true, whether or not any rows were removed.
		return true;
	}

	@Override
	public Record getSingleActive(String number) {
		return db().queryOne("select * from t_sys_tmall_active where ID=?", number);
	}

	@Override
	public boolean updateActiveTmallOrderNos(String number, String orderNos) {
		return db().update("update t_sys_tmall_active set ORDER_NOS=? where ID=?", orderNos, number) > 0;
	}

	//活动 activeId 的商品
	@Override
	public RecordSet getAllProduct(String cate, String activeId) {
		return db().query("select ap.*, p.PRO_NAME, p.PRO_NAME_SX from t_sys_tmall_active_product ap left join t_sys_product p on p.PRO_ID=ap.PRO_ID where ap.ACTIVITY_NO=?", activeId);
	}

	//活动的订单(活动的天猫订单号)加上活动的赠品
	@Override
	public RecordSet addOrderAttachProductsOrders(String activeId) {
		// The orders come from the activity's stored TID list, and addGifts() updates them in
		// place.
		return addGifts(activeId, getAllOrderByActiveIdExtend(getSingleActive(activeId)));
	}

	//指定的导入订单(IMPORT_NO 逗号分隔)加上活动的赠品
	@Override
	public RecordSet addOrderAttachProductsOrders(String activeId, String importNos) {
		RecordSet out = new RecordSet();
		// Each non-blank IMPORT_NO is trimmed and looked up on its own, and unknown numbers add
		// nothing.
		for (String importNo : importNos.split(",")) {
			if (!importNo.trim().isEmpty()) {
				out.addAll(db().query("select * from " + t_mall_order_import_record.tableName + " where IMPORT_NO=?", importNo.trim()));
			}
		}
		return addGifts(activeId, out);
	}

	/**
	 * 活动的产品(t_sys_tmall_active_product，TYPE 为数量)以 名称(数量) 记入每张导入订单的加购产品 ADD_PROS(已有的不重复记)，
	 * 建单(sold/order_import_all)时与 PRO_DETAIL 一起成为订单商品
	 */
	private RecordSet addGifts(String activeId, RecordSet orders) {
		// Builds one text from all activity products, for example products A × 2 and B × 1 give
		// "A(2)B(1)".
		StringBuilder gifts = new StringBuilder();
		for (Record p : getAllProduct("", activeId)) {
			gifts.append(p.getString("PRO_NAME")).append("(").append(p.getInt("TYPE", 0)).append(")");
		}
		// With no activity products, the orders come back unchanged and nothing is written.
		if (gifts.length() == 0) {
			return orders;
		}
		for (Record o : orders) {
			String addPros = o.getString("ADD_PROS");
			// The whole gift text is checked as one substring, so running the same activity twice
			// does not append it twice. A partial earlier match still gets the full text appended.
			if (!addPros.contains(gifts)) {
				addPros += gifts;
				// The database row and the in-memory record are both updated, so the returned set
				// already shows the new ADD_PROS.
				db().update("update " + t_mall_order_import_record.tableName + " set ADD_PROS=? where IMPORT_NO=?", addPros, o.getString("IMPORT_NO"));
				o.put("ADD_PROS", addPros);
			}
		}
		return orders;
	}

	@Override
	public RecordSet getCompany() {
		return db().query("select * from t_sys_tmall_deliver_company");
	}

	// ------------------------------------------------------------ 关闭订单

	@Override
	public boolean saveErrClosed(String orderNo, String operator, String pointName, String reason, int id, String others) {
		// Closed orders start unhandled with STATUS 0, which saveErrClosedDeal() sets to 1.
		return db().update("insert into t_sys_tmall_closed(ORDER_NO,OPERATOR,POINT_NAME,REASON,OTHERS,STATUS,CREATE_TIME) values(?,?,?,?,?,0,?)",
				orderNo, operator, pointName, reason, others, DateUtils.now()) > 0;
	}

	//关闭订单的条件：主订单号、子订单号、TID(空为不限)
	private static String closedWhere(String orderMainNo, String orderNo, String tid, List<Object> ps) {
		// Appends to ps in the same order as the conditions, so a caller must add any earlier
		// placeholders to ps before calling this.
		StringBuilder w = new StringBuilder(" where 1=1");
		if (!orderMainNo.isEmpty()) { w.append(" and ORDER_MAIN_NO=?"); ps.add(orderMainNo); }
		if (!orderNo.isEmpty()) { w.append(" and ORDER_NO=?"); ps.add(orderNo); }
		if (!tid.isEmpty()) { w.append(" and TID=?"); ps.add(tid); }
		return w.toString();
	}

	/**
	 * 参数按调用处(tmall/get_closed_list)的次序：主订单号、子订单号、处理状态 DEAL(9 为全部)、TID、页、每页条数
	 */
	@Override
	public Record getClosedOrderPageList(Context ctx, String orderMainNo, String orderNo, int deal, String tid, int page, int count) {
		List<Object> ps = new ArrayList<Object>();
		String w = closedWhere(orderMainNo, orderNo, tid, ps);
		// The status filter goes after the closedWhere conditions, matching the order in which its
		// parameter is added.
		if (deal != 9) { w += " and STATUS=?"; ps.add(deal); }
		return db().page("*", " from t_sys_tmall_closed" + w, "CREATE_TIME desc", page, count, ps.toArray());
	}

	//参数按调用处(tmall/set_close_deal)的次序：主订单号、子订单号、TID，至少给一个
	@Override
	public boolean saveErrClosedDeal(String orderMainNo, String orderNo, String tid) {
		List<Object> ps = new ArrayList<Object>();
		// DEAL_TIME is added first because its placeholder in SET comes before the WHERE ones.
		ps.add(DateUtils.now());
		String w = closedWhere(orderMainNo, orderNo, tid, ps);
		// ps holds only DEAL_TIME when all three filters are empty. The size check then returns
		// false without running an update that would mark every closed order as handled.
		return ps.size() > 1 && db().update("update t_sys_tmall_closed set STATUS=1, DEAL_TIME=?" + w, ps.toArray()) > 0;
	}

	// ------------------------------------------------------------ 自动导入开关

	@Override
	public int getAutoImportFlag() {
		// When no AUTO_IMPORT row exists, the flag reads as 0.
		return (int) db().queryOne("select VALUE from t_sys_tmall_config where NAME='AUTO_IMPORT'").getInt("VALUE", 0);
	}

	@Override
	public boolean setAutoImportFlag() {
		// Toggles between 0 and 1, so the first call with no stored row sets 1. The row is then
		// replaced by delete and insert.
		int flag = getAutoImportFlag() == 1 ? 0 : 1;
		db().update("delete from t_sys_tmall_config where NAME='AUTO_IMPORT'");
		return db().update("insert into t_sys_tmall_config(NAME,VALUE) values('AUTO_IMPORT',?)", flag) > 0;
	}

	// ------------------------------------------------------------ 退货

	@Override
	public Record getRefundOrder(String status, String startRefundDate, String endRefundDate, long pageNo, long pageSize) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("status", status);
		p.put("start_modified", startRefundDate);
		p.put("end_modified", endRefundDate);
		p.put("page_no", String.valueOf(pageNo));
		p.put("page_size", String.valueOf(pageSize));
		JsonNode n = top("taobao.refunds.receive.get", p).path("refunds_receive_get_response");
		RecordSet refunds = toRecordSet(n.path("refunds").path("refund"));
		for (Record r : refunds) {
			// Each fetched refund replaces any stored row with the same REFUND_ID. DATA keeps the
			// whole refund record, including fields that have no column.
			db().update("delete from t_sys_tmall_refund where REFUND_ID=?", r.getString("refund_id"));
			db().update("insert into t_sys_tmall_refund(REFUND_ID,TID,STATUS,REFUND_FEE,REASON,DATA,CREATE_TIME) values(?,?,?,?,?,?,?)",
					r.getString("refund_id"), r.getString("tid"), r.getString("status"), r.getString("refund_fee"), r.getString("reason"),
					r.toString(false, false), DateUtils.now());
		}
		Record out = new Record();
		// ROWS_COUNT is Tmall's total_results when present, otherwise the number of refunds on
		// this page.
		out.put("ROWS_COUNT", n.path("total_results").asLong(refunds.size()));
		out.put("DATAS", refunds);
		return out;
	}

	@Override
	// 参数按调用处(tmall/refuse_refund)的次序：退款号、退款阶段、退款版本、拒绝说明、拒绝原因、凭证图片地址
	public Record refuseRefundOrder(String refundId, String refundPhase, String refundVersion, String message, String reasonId, String proofUrl) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("refund_id", refundId);
		p.put("refund_phase", refundPhase);
		p.put("refund_version", refundVersion);
		p.put("refuse_message", message);
		p.put("refuse_reason_id", reasonId);
		p.put("refuse_proof", proofUrl);
		JsonNode n = top("taobao.rp.refund.refuse", p);
		boolean ok = n.path("rp_refund_refuse_response").path("is_success").asBoolean(false);
		if (ok) {
			// The local status changes only when Tmall reports success, and a failed refusal
			// leaves the stored refund as it was.
			db().update("update t_sys_tmall_refund set STATUS='SELLER_REFUSE_BUYER' where REFUND_ID=?", refundId);
		}
		Record r = new Record();
		r.put("status", ok ? 1 : 0);
		// status 1 or 0, with Tmall's error msg on failure, or "" when the reply has none.
		r.put("message", ok ? "" : text(n.path("error_response"), "msg"));
		return r;
	}

	@Override
	public RecordSet refuseRefundReason(String refundId, String refundPhase) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("refund_id", refundId);
		p.put("refund_phase", refundPhase);
		JsonNode n = top("taobao.refund.refusereason.get", p);
		return toRecordSet(n.path("refund_refusereason_get_response").path("reasons").path("reason"));
	}

	@Override
	public Record getSingleRefundOrder(String refundNo) {
		// A stored refund is returned first. Only a miss goes to Tmall, and the fetched refund is
		// not saved.
		Record r = db().queryOne("select * from t_sys_tmall_refund where REFUND_ID=?", refundNo);
		if (!r.isEmpty()) {
			return r;
		}
		Map<String, String> p = new HashMap<String, String>();
		p.put("refund_id", refundNo);
		p.put("fields", "refund_id,tid,status,refund_fee,reason");
		JsonNode n = top("taobao.refund.get", p).path("refund_get_response").path("refund");
		return n.isMissingNode() ? new Record() : toRecordSet(MAPPER.createArrayNode().add(n)).getFirstRecord();
	}

	@Override
	public String agreeRefund(String refundNo, String jsonData) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("refund_infos", jsonData);
		p.put("code", refundNo);
		JsonNode n = top("tmall.refund.agree", p);
		// Returns "success" only when succ is true. Otherwise it returns the error msg, which is
		// "" for an empty or unparsable reply.
		boolean ok = n.path("tmall_refund_agree_response").path("succ").asBoolean(false);
		return ok ? "success" : text(n.path("error_response"), "msg");
	}
}
