/*
 * Serves shared mall back-office data from SQL tables, a cache and an external HTTP wealth
 * service: dictionary types and entries, province/city/area trees and warehouse bindings,
 * generated numbers and rate counters, stock checks and occupations, gift balances, image uploads
 * and small page helpers. Most queries go through the query/queryOne/update helpers, which send
 * reads to MallSql.read() and writes to MallSql.write(), while tables without auto-increment take
 * ids from nextId. Stock methods first flatten combination products with expandProducts, then
 * either compare the needs with StockUtil.getStock or occupy each product through the hooks logic,
 * freeing everything under the main order number on the first failure. Balance methods share
 * giftCall, which turns any failure into null. The only in-memory state is the static sequence
 * behind getNextCounter; rate limits live in the cache.
 */
package com.mirifen.repertory.mallcommon;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.webmethod.DirectResponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.order.OrderImportDeliverEntity;
import com.mirifen.entity.order.OrderImportEntity;
import com.mirifen.entity.order.OrderImportProductEntity;
import com.mirifen.entity.t_mall_dictionary;
import com.mirifen.entity.t_mall_dictionary_type;
import com.mirifen.entity.t_mall_url;
import com.mirifen.entity.t_sys_city;
import com.mirifen.entity.t_sys_province;
import com.mirifen.enums.CustomerConstants;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.StockUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

/**
 * 商城公共逻辑：字典、省市区、计数器、库存锁定、礼品卡余额等。
 */
public class MallCommonImpl extends SQLExecutorBase implements MallCommonLogic, Initializable {

	/**
	 * Static, so one sequence is shared by every instance in the JVM; it is not persisted, so it
	 * restarts at 0 when the process starts.
	 */
	private static final AtomicInteger COUNTER_SEQ = new AtomicInteger(0);

	// ------------------------------------------------------------------ sql helpers
	private RecordSet query(String sql, Object... params) {
		// Reads use the read handle of MallSql, while the update helper below uses its write
		// handle.
		return MallSql.read().query(sql, params);
	}

	private Record queryOne(String sql, Object... params) {
		return MallSql.read().queryOne(sql, params);
	}

	private long update(String sql, Object... params) {
		return MallSql.write().update(sql, params);
	}

	/**
	 * 数字主键表的下一个 ID（主键列没有自增时用）。
	 */
	private long nextId(String table, String col) {
		// Casting to signed makes keys stored as text compare as numbers: ids "9" and "10" give
		// max 10 and a next id of 11, where text order would pick "9". ifnull makes an empty table
		// start at 1.
		return getSqlExecutor().executeIntScalar("select ifnull(max(cast(" + col + " as signed)),0)+1 from " + table, 1L);
	}

	// ------------------------------------------------------------------ 字典
	@Override
	public RecordSet getAllDictionaryType() {
		return query("select * from t_mall_dictionary_type order by DICTIONARY_TYPE_ID");
	}

	@Override
	public Record getDictionayType(int typeId) {
		return queryOne("select * from t_mall_dictionary_type where DICTIONARY_TYPE_ID=?", typeId);
	}

	@Override
	public RecordSet getDictionayByTypeId(int typeId) {
		return query("select * from t_mall_dictionary where DICTIONARY_TYPE_ID=? order by SORT,DICTIONARY_ID", typeId);
	}

	@Override
	public Record getDictionay(int mallDictionayId) {
		return queryOne("select * from t_mall_dictionary where DICTIONARY_ID=?", mallDictionayId);
	}

	@Override
	public Record getDictionay(int typeId, String code) {
		return queryOne("select * from t_mall_dictionary where DICTIONARY_TYPE_ID=? and DICTIONARY_KEY=? limit 1", typeId, code);
	}

	/**
	 * 调用方传入 (字典类型ID, 字典键)：切换该字典项的启用状态（1 启用 / 0 停用）。
	 */
	@Override
	public ServiceResult updateDictionaryStatus(int mallDictionaryId, String status) {
		ServiceResult result = new ServiceResult();
		// The first argument is bound to DICTIONARY_TYPE_ID and the second to DICTIONARY_KEY.
		// STATUS 1 becomes 0 and any other value, null included, becomes 1. No matching row means
		// 0 rows changed, which is reported as an error.
		if (update("update t_mall_dictionary set STATUS=case when STATUS=1 then 0 else 1 end where DICTIONARY_TYPE_ID=? and DICTIONARY_KEY=?",
				mallDictionaryId, status) <= 0) {
			result.addErrorMessage("更新字典状态失败");
		}
		return result;
	}

	/**
	 * 调用方传入 (字典类型ID, 字典键, 排序号)：设置该字典项的排序号。
	 */
	@Override
	public ServiceResult updateDictionarySort(int id, String operate, int typeId) {
		ServiceResult result = new ServiceResult();
		// Binding order differs from the parameter order: the third argument goes into SORT, the
		// first is matched against DICTIONARY_TYPE_ID and the second against DICTIONARY_KEY.
		if (update("update t_mall_dictionary set SORT=? where DICTIONARY_TYPE_ID=? and DICTIONARY_KEY=?", typeId, id, operate) <= 0) {
			result.addErrorMessage("更新字典排序失败");
		}
		return result;
	}

	@Override
	public Record getDictionayByName(String typeCode, String name) {
		// The type is found by TYPE_NAME, not by id, and the second argument is matched against
		// DICTIONARY_KEY, not DICTIONARY_NAME.
		return queryOne("select d.* from t_mall_dictionary d join t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID"
				+ " where t.TYPE_NAME=? and d.DICTIONARY_KEY=? limit 1", typeCode, name);
	}

	@Override
	public String getDictionayName(int typeId, String code) {
		// The default applies when no row matches, so an unknown key yields an empty string.
		return getDictionay(typeId, code).getString("DICTIONARY_NAME", "");
	}

	@Override
	public String getEnableDictionayName(int typeId, String code) {
		// Only enabled entries (STATUS=1) count; a disabled or missing entry yields an empty
		// string.
		return queryOne("select DICTIONARY_NAME from t_mall_dictionary where DICTIONARY_TYPE_ID=? and DICTIONARY_KEY=? and STATUS=1 limit 1",
				typeId, code).getString("DICTIONARY_NAME", "");
	}

	@Override
	public RecordSet getEnableDictionayByTypeId(int typeId) {
		return query("select * from t_mall_dictionary where DICTIONARY_TYPE_ID=? and STATUS=1 order by SORT,DICTIONARY_ID", typeId);
	}

	@Override
	public Record deleteDictionary(int mallDictionaryId, int mallDictionaryTypeId) {
		long n = update("delete from t_mall_dictionary where DICTIONARY_ID=? and DICTIONARY_TYPE_ID=?", mallDictionaryId, mallDictionaryTypeId);
		// status is 1 only when at least one row was deleted; a nonexistent id or a type mismatch
		// gives status 0.
		return Record.of("status", n > 0 ? 1 : 0, "message", n > 0 ? "删除成功" : "删除失败");
	}

	@Override
	public Record deleteDictionary(int mallDictionaryId) {
		long n = update("delete from t_mall_dictionary where DICTIONARY_ID=?", mallDictionaryId);
		return Record.of("status", n > 0 ? 1 : 0, "message", n > 0 ? "删除成功" : "删除失败");
	}

	@Override
	public Record addDictionaryType(t_mall_dictionary_type dictionaryType) {
		if (dictionaryType == null || StringUtil.isEmpty(dictionaryType.getTypeName())) {
			return Record.of("status", 0, "message", "类型名称不能为空");
		}
		long n;
		// A positive id that already exists is updated in place; a positive id not yet present is
		// inserted as given; a null or non-positive id gets the next numeric id.
		if (dictionaryType.getDictionaryTypeId() != null && dictionaryType.getDictionaryTypeId() > 0
				&& !getDictionayType(dictionaryType.getDictionaryTypeId()).isEmpty()) {
			n = update("update t_mall_dictionary_type set TYPE_NAME=?,REMARK=? where DICTIONARY_TYPE_ID=?",
					dictionaryType.getTypeName(), dictionaryType.getRemark(), dictionaryType.getDictionaryTypeId());
		} else if (dictionaryType.getDictionaryTypeId() != null && dictionaryType.getDictionaryTypeId() > 0) {
			n = update("insert into t_mall_dictionary_type (DICTIONARY_TYPE_ID,TYPE_NAME,REMARK) values(?,?,?)",
					dictionaryType.getDictionaryTypeId(), dictionaryType.getTypeName(), dictionaryType.getRemark());
		} else {
			n = update("insert into t_mall_dictionary_type (DICTIONARY_TYPE_ID,TYPE_NAME,REMARK) values(?,?,?)",
					nextId("t_mall_dictionary_type", "DICTIONARY_TYPE_ID"), dictionaryType.getTypeName(), dictionaryType.getRemark());
		}
		return Record.of("status", n > 0 ? 1 : 0, "message", n > 0 ? "保存成功" : "保存失败");
	}

	@Override
	public Record addDictionary(t_mall_dictionary d) {
		if (d == null || d.getDictionaryTypeId() == null) {
			return Record.of("status", 0, "message", "字典类型不能为空");
		}
		long n;
		// Updating by id overwrites every column, so a null status or sort in the entity is
		// written as null here, unlike the insert path below.
		if (d.getDictionaryId() != null && d.getDictionaryId() > 0) {
			n = update("update t_mall_dictionary set DICTIONARY_TYPE_ID=?,DICTIONARY_KEY=?,DICTIONARY_NAME=?,STATUS=?,SORT=?,REMARK=? where DICTIONARY_ID=?",
					d.getDictionaryTypeId(), d.getDictionaryKey(), d.getDictionaryName(), d.getStatus(), d.getSort(), d.getRemark(), d.getDictionaryId());
		} else {
			// Duplicate keys are refused only on insert and only within the same dictionary type;
			// the update path does no such check.
			Record exists = getDictionay(d.getDictionaryTypeId(), d.getDictionaryKey());
			if (!exists.isEmpty()) {
				return Record.of("status", 0, "message", "字典键已存在");
			}
			n = update("insert into t_mall_dictionary (DICTIONARY_ID,DICTIONARY_TYPE_ID,DICTIONARY_KEY,DICTIONARY_NAME,STATUS,SORT,REMARK) values(?,?,?,?,?,?,?)",
					nextId("t_mall_dictionary", "DICTIONARY_ID"), d.getDictionaryTypeId(), d.getDictionaryKey(), d.getDictionaryName(),
					d.getStatus() == null ? 1 : d.getStatus(), d.getSort() == null ? 0 : d.getSort(), d.getRemark());
		}
		return Record.of("status", n > 0 ? 1 : 0, "message", n > 0 ? "保存成功" : "保存失败");
	}

	// ------------------------------------------------------------------ 计数器
	/**
	 * 生成各表的新编号：yyyyMMddHHmmss + 5 位序号（进程内递增，跨秒不重复）。
	 */
	@Override
	public String getNextCounter(String order_shipout_doc) {
		// Wraps after 99999 back to 1, so the suffix always has five digits and never shows 00000;
		// 99999 is followed by 00001. The sequence is process-wide, so two processes can still
		// produce the same number.
		int seq = COUNTER_SEQ.updateAndGet(i -> i >= 99999 ? 1 : i + 1);
		// A new SimpleDateFormat per call avoids sharing one across threads, since that class is
		// not thread-safe. A sequence value of 42 is appended as "00042" after the 14-digit
		// timestamp.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%05d", seq);
	}

	/**
	 * 频率计数：counterName 在 value 秒内最多 menaCode 次，超过后 adminId 秒内都返回 status=0。
	 */
	@Override
	public Record memcacheCounter(String counterName, int value, int menaCode, int adminId) {
		SpyMemcachedUtil cache = SpyMemcachedUtil.getInstance();
		String stopKey = "mall_counter_stop_" + counterName;
		String countKey = "mall_counter_" + counterName;
		// While the stop flag exists, every call is refused without touching the count, and the
		// reported count is the limit itself.
		if (cache.get(stopKey) != null) {
			return Record.of("status", 0, "count", menaCode);
		}
		Object o = cache.get(countKey);
		int count = 0;
		if (o != null) {
			try {
				// A cached value that is not a number is treated as 0, so the window starts again.
				count = Integer.parseInt(o.toString());
			} catch (NumberFormatException e) {
				count = 0;
			}
		}
		count++;
		// Each hit rewrites the count with a fresh expiry of value seconds, so the window slides
		// forward instead of being fixed. Example with limit 1 and 60 s: the first call gives
		// count 1 and status 1; a second call within 60 s gives count 2, which exceeds 1, so it
		// sets the stop flag.
		cache.put(countKey, count, value);
		if (count > menaCode) {
			cache.put(stopKey, 1, adminId);
			return Record.of("status", 0, "count", count);
		}
		return Record.of("status", 1, "count", count);
	}

	// ------------------------------------------------------------------ 库存
	/**
	 * 一个订单下的商品展开成单品：groupType=2 为组合，按 t_sys_group_product 拆分。
	 */
	private Map<String, Integer> expandProducts(List<GroupProductEntity> groupProducts) {
		// LinkedHashMap keeps the first-seen product order, so stock checks and occupations run in
		// the order products appear in the order.
		Map<String, Integer> map = new LinkedHashMap<>();
		if (groupProducts == null) {
			return map;
		}
		for (GroupProductEntity gp : groupProducts) {
			if (gp.getGroupType() == 2 && !StringUtil.isEmpty(gp.getGroupId())) {
				RecordSet rs = query("select PRO_ID,PRO_COUNT from t_sys_group_product where GROUP_ID=?", gp.getGroupId());
				for (Record r : rs) {
					// Each component's count (default 1) is multiplied by the ordered quantity,
					// and the product ids are summed across lines. Example: a group containing 2
					// of A, ordered 3 times, plus a single line of A with quantity 1 gives A=7.
					map.merge(r.getString("PRO_ID"), (int) r.getInt("PRO_COUNT", 1) * gp.getQuantity(), Integer::sum);
				}
			} else {
				// Lines without a product id fall back to the group id; lines where both are empty
				// are skipped.
				String pid = StringUtil.isEmpty(gp.getProductId()) ? gp.getGroupId() : gp.getProductId();
				if (!StringUtil.isEmpty(pid)) {
					map.merge(pid, gp.getQuantity(), Integer::sum);
				}
			}
		}
		return map;
	}

	/**
	 * 调用方：(仓库, 产品, 提货日期, 订单类型, 渠道)；返回该日该仓可售数量。
	 */
	@Override
	public int getProductInventory(String batchId, String productId, Date entryDate, int type, int quality) {
		// Only the day part of the date is used, and rows are summed only when their PRO_ID equals
		// the requested product.
		String date = DateUtils.formatDate(entryDate, "yyyy-MM-dd");
		RecordSet rs = StockUtil.getStock(date, batchId, productId, quality);
		int count = 0;
		for (Record r : rs) {
			if (productId.equals(r.getString("PRO_ID"))) {
				count += (int) r.getInt("PRO_COUNT", 0);
			}
		}
		return count;
	}

	@Override
	public boolean existsProductInventory(String orderId, String batchId, Integer productId, Date entryDate, int quality, int type) {
		// A null product can have no stock, so the method returns false without querying.
		if (productId == null) {
			return false;
		}
		return getProductInventory(batchId, String.valueOf(productId), entryDate, quality, type) > 0;
	}

	/**
	 * 调用方传入：(仓库ID, 商品, 首个配送日, 配送日, 提货日, 订单类型, 渠道)；提货日该仓每个单品都够卖才返回 true。
	 */
	@Override
	public boolean existsProductInventory(String orderId, List<GroupProductEntity> groupProducts, String deliverDate, String warehouse, Date createDate, int quality, int type) {
		Map<String, Integer> need = expandProducts(groupProducts);
		// An order with nothing to check, including a null product list, counts as available.
		if (need.isEmpty()) {
			return true;
		}
		// With no date given, today's stock is checked.
		String pickDate = DateUtils.formatDate(createDate == null ? new Date() : createDate, "yyyy-MM-dd");
		// One stock query covers all needed products, passing their ids joined by commas. Rows for
		// the same product are summed before comparing: with a need of A=6 and rows of 4 and 3, A
		// has 7 and passes.
		RecordSet stock = StockUtil.getStock(pickDate, orderId, String.join(",", need.keySet()), type);
		for (Map.Entry<String, Integer> e : need.entrySet()) {
			int have = 0;
			for (Record r : stock) {
				if (e.getKey().equals(r.getString("PRO_ID"))) {
					have += (int) r.getInt("PRO_COUNT", 0);
				}
			}
			// Returns false at the first product whose stock is short; later products are not
			// checked.
			if (have < e.getValue()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 调用方传入：(主订单号, 仓库ID, 订单, 订单类型, 渠道)；逐个派送单逐个单品占用库存，失败时释放已占用的。
	 */
	@Override
	public ServiceResult lockProductInventory(String batchId, String orderId, OrderCreateEntity effectiveOrder, int quality, int type) {
		ServiceResult result = new ServiceResult();
		String orderMainNo = batchId;
		// Occupations are recorded under the converted offline type id, and the same value is used
		// for the rollback below.
		int occupyType = ChannelUtil.getOfflineTypeId(type);
		if (effectiveOrder == null || effectiveOrder.getOrderDeliverEntities() == null) {
			result.addErrorMessage("订单为空");
			return result;
		}
		for (OrderDeliverEntity od : effectiveOrder.getOrderDeliverEntities()) {
			// A delivery without its own warehouse id uses the orderId argument, and one without a
			// pick date uses its delivery date.
			String dcId = StringUtil.isEmpty(od.getDcId()) ? orderId : od.getDcId();
			String pickDate = StringUtil.isEmpty(od.getPickDate()) ? od.getDeliverDate() : od.getPickDate();
			for (Map.Entry<String, Integer> e : expandProducts(od.getGroupProductEntities()).entrySet()) {
				boolean ok = GlobalLogics.getMallHooksLogic().saveOccupy(e.getKey(), pickDate, e.getValue(), od.getOrderNo(),
						dcId, orderMainNo, occupyType, type);
				if (!ok) {
					// The rollback frees every occupation under the main order number and occupy
					// type, including those made for earlier deliveries in this same call, so a
					// partial lock does not remain.
					GlobalLogics.getMallHooksLogic().freeOccupyByOrderMainNo(orderMainNo, occupyType);
					result.addErrorMessage("哎呀，仓库有个口味卖完了，要不重新选个时间吧~");
					return result;
				}
			}
		}
		// An empty result means every product of every delivery was occupied.
		return result;
	}

	/**
	 * 调用方传入 (主订单号, 订单类型)。
	 */
	@Override
	public boolean unlockProductInventory(String orderId, int type) {
		return GlobalLogics.getMallHooksLogic().freeOccupyByOrderMainNo(orderId, type);
	}

	@Override
	public boolean lockProductInventory_Import(String ORDER_NO, List<OrderImportDeliverEntity> delivers, int occupyType, OrderImportEntity main) {
		// The channel defaults to 1 when there is no main record or channel id; a channel id that
		// is not numeric throws NumberFormatException.
		int channelId = 1;
		Object ch = main == null ? null : main.getChannelId();
		if (ch != null) {
			channelId = Integer.parseInt(ch.toString());
		}
		for (OrderImportDeliverEntity od : delivers) {
			String pickDate = StringUtil.isEmpty(od.getPickDate()) ? od.getDeliverDate() : od.getPickDate();
			for (OrderImportProductEntity op : od.getOrderProductEntities()) {
				// Import lines are occupied as given, without combination expansion, keyed by each
				// delivery's own order number and warehouse.
				if (!GlobalLogics.getMallHooksLogic().saveOccupy(op.getProductId(), pickDate, op.getQuantity(), od.getObjOrderNo(),
						od.getDcId(), ORDER_NO, occupyType, channelId)) {
					GlobalLogics.getMallHooksLogic().freeOccupyByOrderMainNo(ORDER_NO, occupyType);
					return false;
				}
			}
		}
		return true;
	}

	// ------------------------------------------------------------------ 省市区
	/**
	 * 运输方式（TRANSPORT_TYPE）对应的有效状态列：1 冷链用 STATUS，2 普通快递用 ORDINARY_STATUS。
	 */
	private static String statusColumn(int transportType) {
		// Any transport type other than 2 falls back to STATUS.
		return transportType == 2 ? "ORDINARY_STATUS" : "STATUS";
	}

	private RecordSet enableAreaTree(int transportType) {
		String col = statusColumn(transportType);
		// The same status column filters all three levels, so an enabled city whose province is
		// disabled is left out of the tree.
		return buildAreaTree(
				query("select * from t_sys_province where " + col + "=1 order by PROVINCE_ID"),
				query("select * from t_sys_city where " + col + "=1 order by CITY_ID"),
				query("select * from t_sys_area where " + col + "=1 order by AREA_ID"));
	}

	@Override
	public String getAllAreaJsonList(int countryId) {
		RecordSet provinces = query("select * from t_sys_province order by PROVINCE_ID");
		// No status filter is applied here, so disabled provinces, cities and areas appear too.
		return JsonUtils.toJson(buildAreaTree(provinces,
				query("select * from t_sys_city order by CITY_ID"),
				query("select * from t_sys_area order by AREA_ID")), false);
	}

	/**
	 * Builds a list of {id, name, citys:[{id, name, OPEN_CITY_STATUS, areas:[{id, name}]}]} by
	 * nested scans matching ids as strings. A city whose province is not in the provinces list, or
	 * an area whose city is not in the cities list, is dropped. Order follows the input sets.
	 */
	private RecordSet buildAreaTree(RecordSet provinces, RecordSet cities, RecordSet areas) {
		RecordSet out = new RecordSet();
		for (Record p : provinces) {
			Record pr = Record.of("id", p.getString("PROVINCE_ID"), "name", p.getString("PROVINCE_NAME"));
			RecordSet cs = new RecordSet();
			for (Record c : cities) {
				if (!p.getString("PROVINCE_ID").equals(c.getString("PROVINCE_ID"))) {
					continue;
				}
				Record cr = Record.of("id", c.getString("CITY_ID"), "name", c.getString("CITY_NAME"),
						"OPEN_CITY_STATUS", c.getInt("OPEN_CITY_STATUS", 0));
				RecordSet as = new RecordSet();
				for (Record a : areas) {
					if (c.getString("CITY_ID").equals(a.getString("CITY_ID"))) {
						as.add(Record.of("id", a.getString("AREA_ID"), "name", a.getString("AREA_NAME")));
					}
				}
				cr.put("areas", as);
				cs.add(cr);
			}
			pr.put("citys", cs);
			out.add(pr);
		}
		return out;
	}

	@Override
	public RecordSet getEnableAllAreaList(int cityId) {
		return query("select a.*,c.CITY_NAME,c.OPEN_CITY_STATUS from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID"
				+ " where a.CITY_ID=? and a.STATUS=1 order by a.AREA_ID", cityId);
	}

	@Override
	public RecordSet getEnableAllAreaList(int cityId, int ayID) {
		// A positive second argument narrows the result to that one enabled area of the city; zero
		// or a negative value returns all enabled areas of the city.
		if (ayID > 0) {
			return query("select a.*,c.CITY_NAME,c.OPEN_CITY_STATUS from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID"
					+ " where a.CITY_ID=? and a.AREA_ID=? and a.STATUS=1", cityId, ayID);
		}
		return getEnableAllAreaList(cityId);
	}

	@Override
	public RecordSet getEnableAllCityList(int countryId, int provinceId, int isOpen) {
		// Any positive isOpen adds the opened-city filter on top of STATUS=1.
		if (isOpen > 0) {
			return query("select * from t_sys_city where PROVINCE_ID=? and STATUS=1 and OPEN_CITY_STATUS=1 order by CITY_ID", provinceId);
		}
		return query("select * from t_sys_city where PROVINCE_ID=? and STATUS=1 order by CITY_ID", provinceId);
	}

	@Override
	public RecordSet getEnableAllCityList(int transportType) {
		// 调用方（mallcommon/getenableallcitylist）传入的是 TRANSPORT_TYPE
		return query("select * from t_sys_city where " + statusColumn(transportType) + "=1 order by CITY_ID");
	}

	@Override
	public RecordSet getEnableAllProvinceList(int countryId, int status) {
		return query("select * from t_sys_province where STATUS=? order by PROVINCE_ID", status);
	}

	@Override
	public boolean updateAreaStatus(int cityId, int isOpen, int dcId) {
		// The third argument picks the column (2 gives ORDINARY_STATUS, anything else STATUS) and
		// the first is matched against AREA_ID; true only when a row changed.
		return update("update t_sys_area set " + statusColumn(dcId) + "=? where AREA_ID=?", isOpen, cityId) > 0;
	}

	@Override
	public Record getArea(int cityId) {
		// Looks up by AREA_ID and adds the city name, code and open status plus the province id
		// and name.
		return queryOne("select a.*,c.CITY_NAME,c.AC,c.OPEN_CITY_STATUS,c.PROVINCE_ID,p.PROVINCE_NAME from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID"
				+ " inner join t_sys_province p on c.PROVINCE_ID=p.PROVINCE_ID where a.AREA_ID=?", cityId);
	}

	/**
	 * 调用方传入 (城市名, 区县名)。
	 */
	@Override
	public Record getArea(String provinceId, String cityName) {
		return queryOne("select a.*,c.CITY_NAME,c.AC,c.OPEN_CITY_STATUS,c.PROVINCE_ID,p.PROVINCE_NAME from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID"
				+ " inner join t_sys_province p on c.PROVINCE_ID=p.PROVINCE_ID where c.CITY_NAME=? and a.AREA_NAME=? limit 1", provinceId, cityName);
	}

	@Override
	public String getEnableAreaJsonList(int countryId) {
		// The argument is passed on as the transport type, which picks the status column for the
		// tree.
		return JsonUtils.toJson(enableAreaTree(countryId), false);
	}

	/**
	 * 调用方(mallcommon/getallenablearealist)按 TRANSPORT_TYPE 取,读 "province" 写手机端的城市数据。
	 */
	@Override
	public Record getEnableAreaJsonListV2(int countryId) {
		return Record.of("province", enableAreaTree(countryId));
	}

	@Override
	public RecordSet getMiniProgramEnableAreaJsonList(int countryId) {
		return enableAreaTree(countryId);
	}

	/**
	 * 按区县 ID 取省市区的 ID 与名称，以及城市的开通状态。
	 */
	@Override
	public Record getProvinceCityAreaId(String name) {
		Record r = queryOne("select a.AREA_ID,a.AREA_NAME,c.CITY_ID,c.CITY_NAME,c.OPEN_CITY_STATUS,p.PROVINCE_ID,p.PROVINCE_NAME"
				+ " from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID inner join t_sys_province p on c.PROVINCE_ID=p.PROVINCE_ID"
				+ " where a.AREA_ID=? limit 1", name);
		// An unknown area returns the empty record unchanged instead of a record of empty fields.
		if (r.isEmpty()) {
			return r;
		}
		// Renames the columns to camelCase keys and keeps OPEN_CITY_STATUS under its column name,
		// defaulting to 0.
		return Record.of("areaId", r.getString("AREA_ID"), "areaName", r.getString("AREA_NAME"),
				"cityId", r.getString("CITY_ID"), "cityName", r.getString("CITY_NAME"),
				"provinceId", r.getString("PROVINCE_ID"), "provinceName", r.getString("PROVINCE_NAME"),
				"OPEN_CITY_STATUS", r.getInt("OPEN_CITY_STATUS", 0));
	}

	@Override
	public RecordSet getEnableAllDc() {
		return query("select * from t_sys_kw where DELETE_TIME is null order by KW_ID");
	}

	@Override
	public RecordSet getAreaDcByDcId(String name) {
		return query("select * from t_mall_area_dc where DC_ID=?", name);
	}

	/**
	 * 调用方传入 (仓库ID, 区县ID, 状态, 配送方式, 渠道, 国家)：状态 1 绑定，0 解绑；区县为 0 时按配送方式整体处理。
	 */
	@Override
	public boolean updateAreaDc(String name, int cityId, int app, int pc, int wap, int type) {
		if (cityId == 0) {
			// With area 0, a bind request does nothing and reports success, while an unbind
			// removes every binding of that warehouse for the given delivery mode and channel.
			if (app == 1) {
				return true;
			}
			return update("delete from t_mall_area_dc where DC_ID=? and DELIVER_ID=? and CHANNEL_ID=?", name, pc, wap) >= 0;
		}
		if (app == 1) {
			Record area = getArea(cityId);
			// Deleting first keeps a single binding row per warehouse, area, delivery mode and
			// channel when the same area is bound again.
			update("delete from t_mall_area_dc where DC_ID=? and AREA_ID=? and DELIVER_ID=? and CHANNEL_ID=?", name, cityId, pc, wap);
			// Province and city ids come from getArea; for an area id that does not exist they are
			// stored as 0.
			return update("insert into t_mall_area_dc (PROVINCE_ID,CITY_ID,AREA_ID,DC_ID,DELIVER_ID,CHANNEL_ID) values(?,?,?,?,?,?)",
					area.getInt("PROVINCE_ID", 0), area.getInt("CITY_ID", 0), cityId, name, pc, wap) > 0;
		}
		// Delete branches return true even when no row was removed, since 0 rows still passes the
		// >= 0 test.
		return update("delete from t_mall_area_dc where DC_ID=? and AREA_ID=? and DELIVER_ID=? and CHANNEL_ID=?", name, cityId, pc, wap) >= 0;
	}

	@Override
	public t_sys_city getEnableCityByCityId(int cityId) {
		// Disabled cities are treated like missing ones, and both return null.
		Record r = queryOne("select * from t_sys_city where CITY_ID=? and STATUS=1", cityId);
		if (r.isEmpty()) {
			return null;
		}
		t_sys_city city = new t_sys_city();
		city.setCityId((int) r.getInt("CITY_ID", 0));
		city.setCityName(r.getString("CITY_NAME"));
		city.setProvinceId((int) r.getInt("PROVINCE_ID", 0));
		city.setStatus((int) r.getInt("STATUS", 0));
		city.setAc(r.getString("AC"));
		city.setFirstPinyin(r.getString("FIRST_PINYIN"));
		city.setOpenCityStatus((int) r.getInt("OPEN_CITY_STATUS", 0));
		city.setOrdinaryStatus((int) r.getInt("ORDINARY_STATUS", 0));
		return city;
	}

	@Override
	public t_sys_province getProvince(int cityId) {
		// Finds the province through the city row, so the argument is a city id; returns null when
		// the city is unknown.
		Record r = queryOne("select p.* from t_sys_province p inner join t_sys_city c on c.PROVINCE_ID=p.PROVINCE_ID where c.CITY_ID=?", cityId);
		if (r.isEmpty()) {
			return null;
		}
		t_sys_province p = new t_sys_province();
		p.setProvinceId((int) r.getInt("PROVINCE_ID", 0));
		p.setProvinceName(r.getString("PROVINCE_NAME"));
		p.setStatus((int) r.getInt("STATUS", 0));
		return p;
	}

	/**
	 * status: "" 全部有效城市，"open" 只要开通城市；countryId 为运输方式。返回前端使用的 js 变量。
	 */
	@Override
	public String getEnableProvinceCityAreaJsList(int countryId, String status) {
		String col = statusColumn(countryId);
		String cityWhere = "c." + col + "=1";
		// Example: transport type 2 with status "open" keeps cities with ORDINARY_STATUS=1 and
		// OPEN_CITY_STATUS=1; any other status string applies only the transport column.
		if ("open".equals(status)) {
			cityWhere += " and c.OPEN_CITY_STATUS=1";
		}
		RecordSet provinces = query("select * from t_sys_province where " + col + "=1 order by PROVINCE_ID");
		RecordSet cities = query("select c.* from t_sys_city c where " + cityWhere + " order by c.CITY_ID");
		RecordSet areas = query("select * from t_sys_area where " + col + "=1 order by AREA_ID");
		// The output is a JavaScript statement, e.g. "var provinceCityArea=[...];", ready to be
		// served as a script.
		return "var provinceCityArea=" + JsonUtils.toJson(buildAreaTree(provinces, cities, areas), false) + ";";
	}

	@Override
	public String buildCityJs(int provinceId) {
		// Lists every enabled, opened city across all provinces, ordered by FIRST_PINYIN, as a
		// "var activeCity=[...];" statement.
		RecordSet rs = query("select CITY_ID,CITY_NAME,FIRST_PINYIN,PROVINCE_ID from t_sys_city where STATUS=1 and OPEN_CITY_STATUS=1 order by FIRST_PINYIN");
		return "var activeCity=" + JsonUtils.toJson(rs, false) + ";";
	}

	@Override
	public int getCityIdByCityName(String cityName) {
		// Matches the name both with and without a trailing 市: "杭州" also tries "杭州市", and "杭州市"
		// also tries "杭州". A null name is compared with an empty string as the second form.
		Record r = queryOne("select CITY_ID from t_sys_city where CITY_NAME=? or CITY_NAME=? limit 1", cityName,
				cityName == null ? "" : (cityName.endsWith("市") ? cityName.substring(0, cityName.length() - 1) : cityName + "市"));
		// Returns 0 when no city matches.
		return (int) r.getInt("CITY_ID", 0);
	}

	@Override
	public String getCityNameByCityId(int cityId) {
		return queryOne("select CITY_NAME from t_sys_city where CITY_ID=?", cityId).getString("CITY_NAME", "");
	}

	/**
	 * 调用方传入 (区县ID, 是否只要开通城市, 订单商品类型)：区县与城市有效才返回，带城市开通状态。
	 */
	@Override
	public Record getEnableArea(int provinceId, int cityId, int areaId) {
		int id = provinceId;
		int openOnly = cityId;
		// Order type 2 checks ORDINARY_STATUS on both the area and its city; any other value
		// checks STATUS. An area failing either check yields an empty record.
		String statusCol = areaId == 2 ? "ORDINARY_STATUS" : "STATUS";
		String sql = "select a.*,c.CITY_NAME,c.PROVINCE_ID,c.OPEN_CITY_STATUS from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID"
				+ " where a.AREA_ID=? and a." + statusCol + "=1 and c." + statusCol + "=1";
		if (openOnly == 1) {
			sql += " and c.OPEN_CITY_STATUS=1";
		}
		return queryOne(sql, id);
	}

	@Override
	public Record getCityAreaStatus(String districtsName) {
		// The argument is matched against AREA_ID.
		Record r = queryOne("select a.AREA_ID,a.STATUS,a.ORDINARY_STATUS,c.OPEN_CITY_STATUS from t_sys_area a inner join t_sys_city c on a.CITY_ID=c.CITY_ID"
				+ " where a.AREA_ID=? limit 1", districtsName);
		if (r.isEmpty()) {
			// An unknown area returns only status 0; a found one keeps its status columns and adds
			// status 1.
			return Record.of("status", 0);
		}
		r.put("status", 1);
		return r;
	}

	/**
	 * 调用方传入 (城市ID, 状态, 国家)：更新城市的开通状态。
	 */
	@Override
	public Record updateCityOpenStatus(int adminId, int cityId, int provinceId) {
		// SQL binding: the second argument becomes OPEN_CITY_STATUS and the first is matched
		// against CITY_ID; the third is not used.
		long n = update("update t_sys_city set OPEN_CITY_STATUS=? where CITY_ID=?", cityId, adminId);
		return Record.of("status", n > 0 ? 1 : 0);
	}

	// ------------------------------------------------------------------ 图片、版本、发布
	@Override
	public String saveImage(FileItem uploadItem) {
		// A missing or zero-length upload yields an empty string, as do every failure below.
		if (uploadItem == null || uploadItem.getSize() == 0) {
			return "";
		}
		String name = uploadItem.getName() == null ? "" : uploadItem.getName();
		// The extension is taken from the last dot, and names without a dot are treated as .jpg.
		// Example: "Photo.PNG" becomes ".png" and passes the check below, while "a.txt" is
		// refused.
		String ext = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
		if (!ext.toLowerCase().matches("\\.(jpg|jpeg|png|gif|bmp|webp)")) {
			return "";
		}
		// A random id replaces the uploaded name, so stored files cannot collide with or be
		// addressed by client-chosen names.
		String fileName = RandomUtils.generateId() + ext.toLowerCase();
		// Without the mall.image.directory setting, files go to a mall_images folder under the JVM
		// temp directory.
		String dir = GlobalConfig.get().getString("mall.image.directory", System.getProperty("java.io.tmpdir") + "/mall_images");
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			return "";
		}
		try (InputStream in = uploadItem.getInputStream(); OutputStream out = new FileOutputStream(new File(folder, fileName))) {
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1; any I/O error during the copy gives an
			// empty string.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (Exception e) {
			return "";
		}
		// The public address is the mall.image.url prefix plus the file name; with no prefix
		// configured, only the file name is returned.
		return GlobalConfig.get().getString("mall.image.url", "") + fileName;
	}

	/**
	 * js/css 版本号：放入字典（类型 0，键 jscssversion）并返回新的版本号。
	 */
	@Override
	public DirectResponse updateJsCssVersion() {
		// The current millisecond time serves as the version, so each call yields a new,
		// increasing value.
		String version = String.valueOf(System.currentTimeMillis());
		// This is a check followed by a separate insert or update, using nextId for the new row's
		// id.
		if (getDictionay(0, "jscssversion").isEmpty()) {
			update("insert into t_mall_dictionary (DICTIONARY_ID,DICTIONARY_TYPE_ID,DICTIONARY_KEY,DICTIONARY_NAME,STATUS,SORT,REMARK) values(?,0,'jscssversion',?,1,0,'js css version')",
					nextId("t_mall_dictionary", "DICTIONARY_ID"), version);
		} else {
			update("update t_mall_dictionary set DICTIONARY_NAME=? where DICTIONARY_TYPE_ID=0 and DICTIONARY_KEY='jscssversion'", version);
		}
		return DirectResponse.of(version);
	}

	@Override
	public boolean updateImageVersion(String[] data) {
		// A null array returns false; an empty array returns true without writing anything.
		if (data == null) {
			return false;
		}
		// One timestamp is shared by every image in this call, and each non-blank trimmed name is
		// cached with expiry 0.
		String version = String.valueOf(System.currentTimeMillis());
		for (String image : data) {
			if (!StringUtil.isEmpty(image.trim())) {
				SpyMemcachedUtil.getInstance().put("mall_image_version_" + image.trim(), version, 0);
			}
		}
		return true;
	}

	@Override
	public ServiceResult publishWechatWeb(int pid, String areaHtml) {
		// The id is passed on as a string, along with the HTML and a false flag.
		return GlobalLogics.getMallReleaseLogic().releaseApi(String.valueOf(pid), areaHtml, false);
	}

	@Override
	public void updateHtmltest() {
	}

	@Override
	public Record clearTestDevelop(int adminId) {
		// Always reports status 1 without doing any work.
		return Record.of("status", 1);
	}

	// ------------------------------------------------------------------ 礼品卡余额（外部财富服务 mirifen.gift.url，金额以分计）
	/**
	 * 调用财富服务：成功为 {"code":"10000","data":{"code":0,...}}，返回 data；失败返回 null。
	 */
	@SuppressWarnings("unchecked")
	private Record giftCall(String path, String params) {
		try {
			// Parameters go into the query string and the POST body is empty, so callers must
			// URL-encode values with enc.
			String url = GlobalConfig.get().getString("mirifen.gift.url", "") + path + "?" + params;
			String s = HttpRequest.post(url, "");
			if (StringUtil.isEmpty(s)) {
				return null;
			}
			Record r = JsonUtils.fromJson(s, Record.class);
			// Any non-10000 top-level code, or a data field that is not a JSON object, counts as
			// failure. Example: {"code":"10000","data":{"code":0,"wealth":1250}} returns the data
			// record.
			if (r.getInt("code", 0) != 10000 || !(r.get("data") instanceof Map)) {
				return null;
			}
			Record data = new Record((Map<String, ?>) r.get("data"));
			return data.getInt("code", 0) == 0 ? data : null;
		} catch (Exception e) {
			// Network, parse and business failures all collapse to null, so callers cannot tell
			// them apart.
			return null;
		}
	}

	private static String enc(String s) {
		try {
			// Null becomes an empty parameter value. UTF-8 is a charset every JVM must support, so
			// the catch is not reached in practice.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static long cents(float amount) {
		// Rounding rather than truncating absorbs float error: 19.99f is stored as about
		// 19.98999977, times 100 gives about 1998.99998, which rounds to 1999 cents where
		// truncation would give 1998.
		return Math.round(amount * 100d);
	}

	/**
	 * 调用方传入用户的 sign（登录票据）。
	 */
	@Override
	public float getGiftBalance(String customerId) {
		// An empty sign returns 0 without calling the service.
		if (StringUtil.isEmpty(customerId)) {
			return 0;
		}
		Record r = giftCall("/user/getWealth", "sign=" + enc(customerId));
		// The service reports cents, so a wealth of 1250 returns 12.5. A failed call also returns
		// 0, so it cannot be told apart from an empty balance.
		return r == null ? 0 : r.getInt("wealth", 0) / 100f;
	}

	@Override
	public ServiceResult useGiftBalance(String customerId, String order_id, float amount) {
		ServiceResult result = new ServiceResult();
		// The amount is sent in cents, together with the sign and the order number.
		if (giftCall("/user/useWealth", "sign=" + enc(customerId) + "&orderNo=" + enc(order_id) + "&wealth=" + cents(amount)) == null) {
			result.addErrorMessage("余额支付失败");
		}
		return result;
	}

	@Override
	public ServiceResult cancelGiftBalance(String memberId, String orderId, float balancePayAmount) {
		ServiceResult result = new ServiceResult();
		if (giftCall("/user/returnWealth", "sign=" + enc(memberId) + "&orderNo=" + enc(orderId) + "&wealth=" + cents(balancePayAmount)) == null) {
			result.addErrorMessage("余额退还失败");
		}
		return result;
	}

	/**
	 * 调用方传入 (客户ID, 主订单号, 子订单号或空, 操作人, 退款金额)：把订单用余额支付的金额退回客户余额；
	 * 金额为 null 时退回该订单成功的余额支付合计。
	 */
	@Override
	public ServiceResult cancleOrderRefundGift(String orderId, String reason, String customerId, String remark, Float payAmount) {
		// The first argument is matched against CUSTOMER_ID to fetch that customer's SIGN; an
		// unknown customer passes an empty sign on to the service. The second argument is used as
		// the main order number.
		String sign = queryOne("select SIGN from t_mall_customer where CUSTOMER_ID=?", orderId).getString("SIGN", "");
		String orderMainNo = reason;
		float amount = payAmount == null
				? queryOne("select sum(PAYAMOUNT) PAYAMOUNT from t_mall_order_pay where ISSUCCESS=1 and ORDER_MAIN_NO=? and PAYTYPE_ID=8", orderMainNo).getFloat0("PAYAMOUNT")
				: payAmount;
		// A zero or negative amount, including an order with no such payments, returns an empty
		// result without calling the service.
		if (amount <= 0) {
			return new ServiceResult();
		}
		return cancelGiftBalance(sign, orderMainNo, amount);
	}

	@Override
	public boolean mergeCustomerBalance(String fromId, String toId) {
		// True when the service accepted the merge; any failure gives false.
		return giftCall("/user/mergeWealth", "fromId=" + enc(fromId) + "&toId=" + enc(toId)) != null;
	}

	// ------------------------------------------------------------------ 其他
	@Override
	public Boolean isVip(String customerId) {
		if (StringUtil.isEmpty(customerId)) {
			return false;
		}
		// An unknown customer has no LEVEL and defaults to 0, so it counts as not VIP.
		return queryOne("select LEVEL from t_mall_customer where CUSTOMER_ID=?", customerId).getInt("LEVEL", 0) > 0;
	}

	/**
	 * 商城客户的基本信息（含会员等级 LEVEL）。
	 */
	@Override
	public Record getUserInfo(String userId) {
		// Returns an empty record when the customer does not exist.
		return queryOne("select CUSTOMER_ID,NICK_NAME,MOBILE,LEVEL,SIGN,HEAD_IMAGE_URL from t_mall_customer where CUSTOMER_ID=?", userId);
	}

	/**
	 * 返回 jobClass 在本包下的非抽象子类（用于任务配置列表）。
	 */
	@Override
	public RecordSet getJobExtendClass(Class<?> jobClass) {
		RecordSet rs = new RecordSet();
		try {
			String pkg = jobClass.getPackage().getName();
			// Works only when the package is a directory on the classpath; a jar URL fails the
			// protocol check and gives an empty list.
			java.net.URL url = jobClass.getClassLoader().getResource(pkg.replace('.', '/'));
			if (url != null && "file".equals(url.getProtocol())) {
				File[] files = new File(url.toURI()).listFiles();
				if (files != null) {
					for (File f : files) {
						if (!f.getName().endsWith(".class") || f.getName().contains("$")) {
							continue;
						}
						// Loads the class without initializing it, so scanning runs no static
						// initializers. Inner classes, whose file names contain $, were skipped
						// above.
						Class<?> c = Class.forName(pkg + "." + f.getName().replace(".class", ""), false, jobClass.getClassLoader());
						// Excludes the base class itself and abstract types, interfaces included,
						// since Modifier.isAbstract is set for them.
						if (c != jobClass && jobClass.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
							rs.add(Record.of("CLASS_NAME", c.getName(), "SIMPLE_NAME", c.getSimpleName()));
						}
					}
				}
			}
		} catch (Exception e) {
			// 取不到类列表时返回空
		}
		// An exception stops the scan early, but the classes already collected are still returned.
		return rs;
	}

	/**
	 * 用页面（t_mall_build_page.PAGE_CONTENT）作模板生成一段 HTML：模板中的 ${列名} 与 $列名 换成记录中的值；
	 * 成功时 DynamicData 为生成的 HTML。
	 */
	@Override
	public ServiceResult buildModule(Record jsonObject, int type) {
		ServiceResult result = new ServiceResult();
		Record page = queryOne("select PAGE_CONTENT from t_mall_build_page where BUILD_PAGE_ID=?", type);
		if (page.isEmpty() || jsonObject == null) {
			result.addErrorMessage("模块不存在");
			return result;
		}
		String html = page.getString("PAGE_CONTENT", "");
		List<String> keys = new ArrayList<>(jsonObject.keySet());
		// Longer keys are replaced first so that a key sharing a prefix is not clobbered: with
		// keys "name" and "nameEn", replacing "$name" first would turn "$nameEn" into the name
		// value followed by "En".
		keys.sort((a, b) -> b.length() - a.length());
		for (String key : keys) {
			String v = jsonObject.getString(key, "");
			// Both ${key} and bare $key forms are replaced; a null value becomes an empty string.
			html = html.replace("${" + key + "}", v).replace("$" + key, v);
		}
		result.setDynamicData(html);
		return result;
	}

	@Override
	public boolean existsUserModByName(String moduleName, String model) {
		// The second argument is matched against USER_ID and the first against MOD_NAME; true when
		// the user has at least one such module.
		return !queryOne("select 1 as E from t_sys_user_mod um inner join t_sys_mod m on um.MOD_ID=m.MOD_ID where um.USER_ID=? and m.MOD_NAME=? limit 1",
				model, moduleName).isEmpty();
	}

	@Override
	public ServiceResult insertMallUrl(String code, String url, String remark) {
		ServiceResult result = new ServiceResult();
		// Deleting first leaves one row per key, so saving the same code again replaces the old
		// URL.
		update("delete from t_mall_url where URL_KEY=?", code);
		// The third argument is stored in EXPIRED_TIME, and an empty one becomes null.
		if (update("insert into t_mall_url (URL_KEY,URL,CREATE_TIME,EXPIRED_TIME) values(?,?,?,?)", code, url, DateUtils.now(),
				StringUtil.isEmpty(remark) ? null : remark) <= 0) {
			result.addErrorMessage("保存链接失败");
		}
		return result;
	}

	@Override
	public t_mall_url getMallUrl(String code) {
		// Returns null when the key has no row.
		Record r = queryOne("select * from t_mall_url where URL_KEY=?", code);
		if (r.isEmpty()) {
			return null;
		}
		t_mall_url u = new t_mall_url();
		u.setUrlKey(r.getString("URL_KEY"));
		u.setUrl(r.getString("URL"));
		if (!StringUtil.isEmpty(r.getString("CREATE_TIME"))) {
			// A trailing ".0" fraction is stripped from the database string form before
			// Timestamp.valueOf parses it; empty or null columns leave the time unset.
			u.setCreateTime(Timestamp.valueOf(r.getString("CREATE_TIME").replaceAll("\\.0$", "")));
		}
		if (!StringUtil.isEmpty(r.getString("EXPIRED_TIME"))) {
			u.setExpiredTime(Timestamp.valueOf(r.getString("EXPIRED_TIME").replaceAll("\\.0$", "")));
		}
		return u;
	}

	/**
	 * 发送短信验证码：频率限制后生成 4 位验证码，放入缓存 validDate7 秒，交短信模块发送。
	 */
	@Override
	public Record sendSMSCode(HttpServletRequest request, CustomerConstants.SendMobileValidateType submitOrderVerify, String phoneMob, int validDate7) {
		// The cached code key is the enum value plus the phone number, and the rate counter
		// appends "count" to it, keeping the two apart.
		String key = submitOrderVerify + "_" + phoneMob;
		// Limit 1 per 60 s with a 60 s block: the first request in a window passes and a second
		// one within 60 s is refused, which also blocks the number for 60 s more.
		Record counter = memcacheCounter(key + "count", 60, 1, 60);
		if (counter.getInt("status") == 0) {
			return Record.of("state", 0, "message", "60秒后可获取新的验证码");
		}
		String code = StringUtil.numRandom(4);
		// A new code replaces any earlier one for the same type and phone and expires after
		// validDate7 seconds.
		SpyMemcachedUtil.getInstance().put(key, code, validDate7);
		String templateId = GlobalConfig.get().getString("sms.yzx.templeteid18", "33397");
		// The send id combines the phone number with the current millisecond time, so each send
		// has its own id.
		GlobalLogics.getSmsLogic().sendSmsReallyNow(null, phoneMob, templateId, code, "mall_" + phoneMob + "_" + DateUtils.nowMillis(), "验证码：" + code);
		return Record.of("state", 1, "message", "验证码已发送");
	}

	/**
	 * 调用方传入 (公众号收到的文本, 客户ID)：记下客户最近一次发来的文本（缓存 1 天），供关键字回复之后的处理使用。
	 */
	@Override
	public void textMessageProccess(String phone, String text) {
		// A null first argument or an empty second argument stores nothing.
		if (StringUtil.isEmpty(text) || phone == null) {
			return;
		}
		// The key is built from the second argument and the value is the first, so a later message
		// with the same key overwrites the earlier entry; 86400 s is one day.
		SpyMemcachedUtil.getInstance().put("mall_text_message_" + text, phone, 86400);
	}
}
