/*
 * Sorts sold orders into report customer types and collects order lists and channel estimate sums
 * for sales reports. Report type ids fall into an offline (tob) group and an online group. Offline
 * types are answered from t_offline_order by OFFLINE_TYPE_ID and member filters. Online types are
 * answered from t_mall_order by the CHANNEL_ID of the main order. Channel lists come from
 * hard-coded ids or from t_sys_channe_partner rows, and ChannelUtil turns them into partner
 * numbers for IN clauses. The static entry points delegate to one eagerly built instance, whose
 * only state is the fixed channel-id lists.
 */
package com.mirifen.repertory.sold;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.Constants;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.logic.PartnerImpl;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoldReportUtil {
	private SoldReportUtil() {
	}

	/**
	 * Built when the class loads; the static methods reach the private instance helpers through
	 * this object.
	 */
	private static SoldReportUtil instance = new SoldReportUtil();

	public static SoldReportUtil getInstance() {
		return instance;
	}

	// 报表类型 客户类型 下拉菜单id
	public static final int diTui = 2;
	public static final int menDianDiaoBo = 3;
	public static final int fenCangDiaoBo = 6;
	public static final int yanFa = 9;
	public static final int renLi = 11;// 人力
	public static final int gongYingLian = 12;
	public static final int weiXin = 16;
	public static final int tianMao = 17;
	public static final int diSanFangXianShang = 14;
	public static final int diSanFangXianXia = 13;
	public static final int quDaoXianShang = 42;
	public static final int quDaoXianXia = 43;
	public static final int sheJi = 44;
	public static final int jiSuDa = 55;

	/**
	 * These ids pick online mall orders by CHANNEL_ID; turned into partner numbers, they also
	 * filter offline members and estimate rows. The getters return these fixed-size lists
	 * directly, so calling add or remove on them throws UnsupportedOperationException.
	 */
	private List<Long> weiXinChannelId = Arrays.asList(1L, 2L, 3L, 4L, 5L, 14L, 86L, 213L, 214L);// 微信的channel_id
	private List<Long> diTuiChannelId = Arrays.asList(88L, 89L, 90L, 91L, 95L, 153L);// 地推的channel_id
	private List<Long> tianMaoChannelId = Arrays.asList((long) 9);// 天猫的channel_id

	/**
	 * Membership in this list is the only thing that sends a report type down the offline query
	 * path; any other type, including an unknown one, goes online.
	 */
	private static final List<Integer> tobReportType = Collections
			.unmodifiableList(Arrays.asList(diTui, menDianDiaoBo, fenCangDiaoBo, yanFa, renLi,
					sheJi,gongYingLian, diSanFangXianXia, quDaoXianXia));

	/**
	 * Holds all 14 report types. getTotalReportType drops jiSuDa from it, and getTocReportType
	 * subtracts the tob set from it.
	 */
	private static final List<Integer> totalReportType = Collections.unmodifiableList(Arrays.asList(diTui, menDianDiaoBo,
			fenCangDiaoBo, yanFa, renLi, sheJi,gongYingLian, weiXin, tianMao, diSanFangXianShang,
			diSanFangXianXia, quDaoXianShang, quDaoXianXia,jiSuDa));

	/*
	 * 获取拍货日期段所有的订单和所属kw_id
	 */
	public static RecordSet getOrderByReportType(String beginPickDate, String endPickDate, List<String> kwIds,
			Integer type,List<String> memberId) {
		RecordSet result = new RecordSet();
		// kwIds must not be null. An empty list is replaced by every KW_ID of t_sys_kw whose
		// DELETE_TIME is null, so an empty filter means all warehouses.
		if (kwIds.isEmpty()) {// 如果仓库为空，查询所有仓
			kwIds = instance.getKwIdAll();
		}
		// Example: type 11 (renLi) is in the tob list and is queried offline, while type 16
		// (weiXin) is not and is queried online.
		if (instance.isInOffline(type)) {// 如果是线下
			result = instance.getOrderByReportTypeByOffline(beginPickDate, endPickDate, kwIds, type,memberId);
		} else {// 如果是线上
			result = instance.getOrderByReportTypeByOnline(beginPickDate, endPickDate, kwIds, type);
		}

		// Both query paths return ORDER_NO and KW_ID, and stamping the requested type on every row
		// lets results of several types be merged and still told apart.
		for (Record e : result) {
			e.put("REPORT_TYPE", type);
		}
		return result;
	}

	/*
	 * 获取对应订单的客户类型ID（注意已经排除了yphtob的数据） 不需要考虑是人力还是门店直供
	 */
	public static Map<String, Integer> getReportTypeBySold(List orderNos) {
		// Null or empty input returns an empty map without touching the database.
		if (orderNos == null || orderNos.isEmpty()) {
			return new HashMap<>();
		}
		RecordSet list = Q
				.list("select ORDER_NO,OFFLINE_TYPE_ID,OFFLINE_MEMBER_ID from t_offline_order where ORDER_NO in ("
						+ SqlUtils.joinStrUnique(",", orderNos) + ")");

		if (list.isEmpty()) {
			return new HashMap<>();
		}

		// Holds the tob partner numbers of the renLi offline type; a renLi or buffer order counts
		// as renLi only when its member is in this list.
		List<String> partnerNoList = instance.getTob(InventoryConfig.renLi);
		Map<String, Integer> map = new HashMap<>();
		for (Record e : list) {
			String partnerNo = e.getString("OFFLINE_MEMBER_ID");
			String orderNo = e.getString("ORDER_NO");
			int offlineTypeId = (int) e.getInt("OFFLINE_TYPE_ID");

			// Outcomes: renLi and buffer orders whose member is not listed get no entry, and every
			// other unmatched type maps to 0. An order with no t_offline_order row is also absent,
			// so callers must handle missing keys.
			if (offlineTypeId == InventoryConfig.yunyingId.intValue()) {// C云营和B的C云营
				map.put(orderNo, diSanFangXianXia);
			} else if (offlineTypeId == InventoryConfig.renLi.intValue()) {// C的人力和B的人力
				if (partnerNoList.contains(partnerNo)) {
					map.put(orderNo, renLi);
				}
			} else if (offlineTypeId == InventoryConfig.buffer.intValue()) {// C和B的人力
				if (partnerNoList.contains(partnerNo)) {
					map.put(orderNo, renLi);
				}
			} else if (offlineTypeId == InventoryConfig.channelId.intValue()) {// B渠道下线
				map.put(orderNo, quDaoXianXia);
			} else {
				map.put(orderNo, 0);
			}
		}
		return map;
	}

	/**
	 * Unlike getReportTypeBySold, this maps each configured offline type without any partner
	 * check. It leaves orders of unknown types out of the map instead of mapping them to 0.
	 */
	public static Map<String, Integer> getReportType(List orderNos) {
		if (orderNos == null || orderNos.isEmpty()) {
			return new HashMap<>();
		}
		RecordSet list = Q
				.list("select ORDER_NO,OFFLINE_TYPE_ID,OFFLINE_MEMBER_ID from t_offline_order where ORDER_NO in ("
						+ SqlUtils.joinStrUnique(",", orderNos) + ")");

		if (list.isEmpty()) {
			return new HashMap<>();
		}

		Map<String, Integer> map = new HashMap<>();
		for (Record e : list) {
			String partnerNo = e.getString("OFFLINE_MEMBER_ID");
			String orderNo = e.getString("ORDER_NO");
			int offlineTypeId = (int) e.getInt("OFFLINE_TYPE_ID");

			if (offlineTypeId == InventoryConfig.sheJi.intValue()) {// 设计
				map.put(orderNo, sheJi);
			} else if (offlineTypeId == InventoryConfig.diTuiId.intValue()) {// 地推
				map.put(orderNo, diTui);
			} else if (offlineTypeId == InventoryConfig.fenCang.intValue()) {// 分仓调拨 与 B门店直供 是一个客户号
				if (ChannelUtil.getMendianKwId().contains(partnerNo)) {// B门店直供
					map.put(orderNo, menDianDiaoBo);
				} else {// 分仓调拨
					map.put(orderNo, fenCangDiaoBo);
				}
			} else if (offlineTypeId == InventoryConfig.yunyingId.intValue()) {// C云营和B的C云营
				map.put(orderNo, diSanFangXianXia);
			} else if (offlineTypeId == InventoryConfig.yanfa.intValue()) {// B和C的厂内调拨
				map.put(orderNo, yanFa);
			} else if (offlineTypeId == InventoryConfig.renLi.intValue()) {// C的人力和B的人力
				map.put(orderNo, renLi);
			} else if (offlineTypeId == InventoryConfig.buffer.intValue()) {// C和B的人力
				map.put(orderNo, renLi);
			} else if (offlineTypeId == InventoryConfig.supplyChain.intValue()) {// C到B的供应链
				map.put(orderNo, gongYingLian);
			} else if (offlineTypeId == InventoryConfig.channelId.intValue()) {// B渠道下线
				map.put(orderNo, quDaoXianXia);
			} else if (offlineTypeId == InventoryConfig.menDianId.intValue()) {
				map.put(orderNo, menDianDiaoBo);
			}
		}

		return map;
	}

	public static Record getOrderEstimate(String orderNo) {
		// Uses the order's PICK_DATE as the estimate day and its OFFLINE_MEMBER_ID as the
		// warehouse id for the estimate lookup.
		Record order = OrderUtil.getOfflineOrder_by_orderNo(orderNo);
		String pickDate = order.getString("PICK_DATE");
		String kwId = order.getString("OFFLINE_MEMBER_ID");
		Record result = instance.getEstimate(pickDate, kwId);

		return result;
	}

	
	/**
	 * Sums estimates over the inclusive range date1 to date2 instead of a single day.
	 */
	public static Record getOrderEstimateTemp(String date1,String date2,String kw_id) {
		Record result = instance.getEstimateTemp(date1,date2,kw_id);

		return result;
	}
	public static List<Integer> getTotalReportType() {
		// Returns a fresh copy on each call, so callers may change it; it holds 13 types.
		List<Integer> list = new ArrayList<>(totalReportType);
		list.removeAll(Arrays.asList(jiSuDa));
		return list;
	}

	public static List<Integer> getTobReportType() {
		// Returns the shared unmodifiable list itself; changing it throws.
		return tobReportType;
	}

	public static List<Integer> getTocReportType() {
		// Result, in totalReportType order: weiXin, tianMao, diSanFangXianShang, quDaoXianShang,
		// jiSuDa.
		List<Integer> list = new ArrayList<>(totalReportType);
		list.removeAll(getTobReportType());
		return list;
	}

	public List<String> getWeiXinPartnerNo() {
		return toPartnerNo(getWeiXinChannelId());
	}

	public List<String> getDiTuiPartnerNo() {
		return toPartnerNo(getDiTuiChannelId());
	}

	public List<Long> getDiTuiChannelId() {
		return diTuiChannelId;
	}

	public List<Long> getWeiXinChannelId() {
		return weiXinChannelId;
	}

	public List<String> getTianMaoPartnerNo() {
		return toPartnerNo(getTianMaoChannelId());
	}

	public List<Long> getTianMaoChannelId() {
		return tianMaoChannelId;
	}

	private boolean isInOnline(Integer type) {
		return !isInOffline(type);
	}

	private boolean isInOffline(Integer type) {
		return getTobReportType().contains(type);
	}

	public List<String> getQuDaoXianXiaPartnerNo() {
		return getTob(InventoryConfig.channelId);
	}

	// 线下2
	public List<String> getDiSanFangXianXiaPartnerNo() {
		return getTob(InventoryConfig.yunyingId);
	}

	// 非微信和天猫
	public List<Long> getDiSanFangXianShangChannelId() {
		// Example: if the toc yunying channels are [1, 9, 30], removing the weiXin ids and
		// tianMao's 9 leaves [30].
		List<Long> inChannel = getTocChannel(InventoryConfig.yunyingId);
		inChannel.removeAll(getWeiXinChannelId());
		inChannel.removeAll(getTianMaoChannelId());
		return inChannel;
	}

	public List<String> getDiSanFangXianShangPartnerNo() {
		return toPartnerNo(getDiSanFangXianShangChannelId());
	}

	public List<Long> getQuDaoXianShangChannelId() {
		List<Long> inChannel = getTocChannel(InventoryConfig.channelId);
		return inChannel;
	}

	private RecordSet getOrderByReportTypeByOffline(String beginPickDate, String endPickDate, List<String> kwIds,
			Integer type,List<String> memberId) {
		// Both date bounds are inclusive and both values pass through escapeLiteral. Soft-deleted
		// rows are excluded, and every branch below only appends AND conditions to this base
		// query.
		String sql = "select ORDER_NO,KW_ID from t_offline_order where PICK_DATE >= '" + escapeLiteral(beginPickDate)
				+ "' AND PICK_DATE <='" + escapeLiteral(endPickDate) + "' and KW_ID IN (" + SqlUtils.joinStrUnique(",", kwIds)
				+ ") and DELETE_TIME IS NULL";
		// Each comparison unboxes type, and each of the nine tob types matches exactly one branch.
		if (type == diTui) {
			sql = sql + " and OFFLINE_TYPE_ID = " + InventoryConfig.diTuiId;
		}
		if (type == menDianDiaoBo) {
			sql = sql + " and OFFLINE_TYPE_ID = " + InventoryConfig.fenCang;
			sql = sql + " and OFFLINE_MEMBER_ID IN ( " + SqlUtils.joinUnique(",", ChannelUtil.getMendianKwId()) + ")";
		}

		if (type == diSanFangXianXia) {
			sql = sql + " and OFFLINE_TYPE_ID = " + InventoryConfig.yunyingId;

			// The allowed members are the union of tob yunying partners, third-party online
			// channel partners and weiXin channel partners.
			List<String> partnerNo = new ArrayList<>();
			partnerNo.addAll(getDiSanFangXianXiaPartnerNo());
			partnerNo.addAll(toPartnerNo(getDiSanFangXianShangChannelId()));
			partnerNo.addAll(toPartnerNo(getWeiXinChannelId()));
			sql = sql + " and OFFLINE_MEMBER_ID IN ( " + SqlUtils.joinUnique(",", partnerNo) + ")";
		}

		if (type == quDaoXianXia) {
			sql = sql + " and OFFLINE_TYPE_ID = " + InventoryConfig.channelId;

			// The allowed members are tob channel partners plus the partner numbers of the toc
			// channels of the same offline type.
			List<String> partnerNo = new ArrayList<>();
			partnerNo.addAll(getQuDaoXianXiaPartnerNo());
			partnerNo.addAll(toPartnerNo(getQuDaoXianShangChannelId()));
			sql = sql + " and OFFLINE_MEMBER_ID IN ( " + SqlUtils.joinUnique(",", partnerNo) + ")";
		}

		if (type == renLi) {
			sql = sql + " and OFFLINE_TYPE_ID = " + InventoryConfig.renLi;
		}
		if (type == sheJi) {
			sql = sql + " and OFFLINE_TYPE_ID = " + InventoryConfig.sheJi;
		}
		if (type == fenCangDiaoBo) {
			sql = sql + " and OFFLINE_TYPE_ID = " + InventoryConfig.fenCang;
			sql = sql + " and OFFLINE_MEMBER_ID NOT IN ( " + SqlUtils.joinUnique(",", ChannelUtil.getMendianKwId())
					+ ")";
			// memberId must not be null for this type. A non-empty list narrows the query to those
			// members, and an empty list adds no filter.
			if(memberId.size()>0)
			sql = sql + " and OFFLINE_MEMBER_ID IN ( " + SqlUtils.joinUnique(",", memberId) + ")";
		}
		if (type == yanFa) {
			sql = sql + " and OFFLINE_TYPE_ID = " + InventoryConfig.yanfa;
		}
		if (type == gongYingLian) {
			sql = sql + " and OFFLINE_TYPE_ID = " + InventoryConfig.supplyChain;
		}
		RecordSet list = Q.list(sql);

		return list;
	}

	private RecordSet getOrderByReportTypeByOnline(String beginPickDate, String endPickDate, List<String> kwIds,
			Integer type) {
		// A type other than the five listed keeps this empty channel list.
		List<Long> inChannel = new ArrayList<>();
		if (type == weiXin) {// 微信
			inChannel = getWeiXinChannelId();
		}
		if (type == tianMao) {// 天猫
			inChannel = getTianMaoChannelId();
		}
		if (type == quDaoXianShang) {// 渠道线上
			inChannel = getQuDaoXianShangChannelId();
		}
		if (type == diSanFangXianShang) {// 第三方线上
			inChannel = getDiSanFangXianShangChannelId();
		}
		if (type == jiSuDa) {// 极速达
			inChannel = Arrays.asList((long) 128);
		}
		// DC_ID is aliased to KW_ID so rows have the same columns as the offline path. STATUS must
		// be from 3 to 19 inclusive, and the channel is checked through the main order in a
		// subquery.
		String sql = "select ORDER_NO,DC_ID AS KW_ID from t_mall_order where PICKUP_TIME >= '" + escapeLiteral(beginPickDate)
				+ "' AND PICKUP_TIME <='" + escapeLiteral(endPickDate) + "' and STATUS >= 3 and STATUS < 20 and DC_ID IN ("
				+ SqlUtils.joinStrUnique(",", kwIds)
				+ ") and ORDER_MAIN_NO IN (select ORDER_MAIN_NO from t_mall_order_main where CHANNEL_ID IN ("
				+ SqlUtils.joinStrUnique(",", inChannel) + "))";
		RecordSet list = Q.list(sql);

		return list;
	}

	private Record getEstimate(String pickDate, String kwId) {
		// Products with pro_type_id 1 or 2 form the yogurt group; every other non-deleted product
		// forms the other group.
		List yogurtId = Arrays.asList(1, 2);

		List yogurtProId = Q
				.list("select PRO_ID from t_sys_product where pro_type_id in ("
						+ SqlUtils.joinStrUnique(",", yogurtId) + ") AND DELETE_TIME IS NULL")
				.getStringColumnValues("PRO_ID");

		List otherProId = Q.list("select PRO_ID from t_sys_product where pro_type_id not in ("
				+ SqlUtils.joinStrUnique(",", yogurtId) + ") AND DELETE_TIME IS NULL ")
				.getStringColumnValues("PRO_ID");

		// Eight cells: four channel groups (WX, TMALL, DSFXS, QDXS) times two product groups, with
		// keys of the form DB_channel_group.
		Record result = new Record();
		result.put("DB_WX_YOGURT", sumEstimate(pickDate, kwId, toPartnerNo(getWeiXinChannelId()), yogurtProId));
		result.put("DB_TMALL_YOGURT", sumEstimate(pickDate, kwId, toPartnerNo(getTianMaoChannelId()), yogurtProId));
		result.put("DB_DSFXS_YOGURT", sumEstimate(pickDate, kwId, toPartnerNo(getDiSanFangXianShangChannelId()), yogurtProId));
		result.put("DB_QDXS_YOGURT", sumEstimate(pickDate, kwId, toPartnerNo(getQuDaoXianShangChannelId()), yogurtProId));
		result.put("DB_WX_OTHER", sumEstimate(pickDate, kwId, toPartnerNo(getWeiXinChannelId()), otherProId));
		result.put("DB_TMALL_OTHER", sumEstimate(pickDate, kwId, toPartnerNo(getTianMaoChannelId()), otherProId));
		result.put("DB_DSFXS_OTHER", sumEstimate(pickDate, kwId,  toPartnerNo(getDiSanFangXianShangChannelId()), otherProId));
		result.put("DB_QDXS_OTHER", sumEstimate(pickDate, kwId, toPartnerNo(getQuDaoXianShangChannelId()), otherProId));

		return result;
	}
	private Record getEstimateTemp(String pickDate1, String pickDate2, String kwId) {
		List yogurtId = Arrays.asList(1, 2);

		List yogurtProId = Q
				.list("select PRO_ID from t_sys_product where pro_type_id in ("
						+ SqlUtils.joinStrUnique(",", yogurtId) + ") AND DELETE_TIME IS NULL")
				.getStringColumnValues("PRO_ID");

		List otherProId = Q.list("select PRO_ID from t_sys_product where pro_type_id not in ("
				+ SqlUtils.joinStrUnique(",", yogurtId) + ") AND DELETE_TIME IS NULL ")
				.getStringColumnValues("PRO_ID");

		Record result = new Record();
		result.put("DB_WX_YOGURT", sumEstimateTemp(pickDate1,pickDate2, kwId, toPartnerNo(getWeiXinChannelId()), yogurtProId));
		result.put("DB_TMALL_YOGURT", sumEstimateTemp(pickDate1,pickDate2, kwId, toPartnerNo(getTianMaoChannelId()), yogurtProId));
		result.put("DB_DSFXS_YOGURT", sumEstimateTemp(pickDate1,pickDate2, kwId, toPartnerNo(getDiSanFangXianShangChannelId()), yogurtProId));
		result.put("DB_QDXS_YOGURT", sumEstimateTemp(pickDate1,pickDate2, kwId, toPartnerNo(getQuDaoXianShangChannelId()), yogurtProId));
		result.put("DB_WX_OTHER", sumEstimateTemp(pickDate1,pickDate2, kwId, toPartnerNo(getWeiXinChannelId()), otherProId));
		result.put("DB_TMALL_OTHER", sumEstimateTemp(pickDate1,pickDate2, kwId, toPartnerNo(getTianMaoChannelId()), otherProId));
		result.put("DB_DSFXS_OTHER", sumEstimateTemp(pickDate1,pickDate2, kwId,  toPartnerNo(getDiSanFangXianShangChannelId()), otherProId));
		result.put("DB_QDXS_OTHER", sumEstimateTemp(pickDate1,pickDate2, kwId, toPartnerNo(getQuDaoXianShangChannelId()), otherProId));

		return result;
	}
	private BigDecimal sumEstimate(String pickDate, String kwId, List partnerNo, List proId) {
		// Matches one exact YEAR_MONTH_DAY and one KW_ID, and returns the SJ_COUNT sum read from
		// alias c as a decimal.
		return SqlEx.dql().select("sum(SJ_COUNT) c").from("t_sys_product_kc_estimate_channel")
				.where("YEAR_MONTH_DAY ='" + escapeLiteral(pickDate) + "'").and("KW_ID = '" + escapeLiteral(kwId) + "'")
				.and("PARTNER_NO IN (" + SqlUtils.joinStrUnique(",", partnerNo) + ")")
				.and("PRO_ID IN (" + SqlUtils.joinStrUnique(",", proId) + ")").toRecord()
				.getDecimal("c");
	}

	private int sumEstimateTemp(String pickDate1,String pickDate2, String kwId, List partnerNo, List proId) {
		// kwId goes through Constants.formatString into an IN list, and the date range is
		// inclusive. An empty record yields 0; otherwise the sum is narrowed to int.
		Record r = SqlEx.dql().select("sum(SJ_COUNT) c").from("t_sys_product_kc_estimate_channel")
				.where("YEAR_MONTH_DAY >='" + escapeLiteral(pickDate1) + "' AND YEAR_MONTH_DAY <='" + escapeLiteral(pickDate2) + "' ")
				.and("KW_ID IN ("+ Constants.formatString(kwId) +") ")
				.and("PARTNER_NO IN (" + SqlUtils.joinStrUnique(",", partnerNo) + ")")
				.and("PRO_ID IN (" + SqlUtils.joinStrUnique(",", proId) + ")").toRecord();
		if(r.isEmpty())
			return 0;
		return (int) r.getInt("c");
	}

	private List<String> toPartnerNo(List<Long> channelId) {
		return ChannelUtil.getPartnerNo(channelId);
	}

	/**
	 * Backslashes are doubled before quotes, so the quote step adds no new backslashes. Examples:
	 * O'Brien becomes O''Brien, and a\b becomes a\\b. Null passes through unchanged.
	 */
	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Looks up each partner number with ChannelUtil.getChannelId and keeps the input order.
	 */
	private List<Long> toChannelId(List<String> partnerNo) {
		List<Long> list = new ArrayList<>();
		for (String e : partnerNo) {
			list.add(Long.valueOf(ChannelUtil.getChannelId(e)));
		}
		return list;
	}

	/**
	 * Returns CHANNEL_ID values of partner rows in the toc frame for one offline type. Callers of
	 * this method remove entries from the returned list.
	 */
	private List<Long> getTocChannel(int offlineTypeId) {
		return SqlEx.dql(60L).select("*").from("t_sys_channe_partner")
				.where("FRAME = '" + PartnerImpl.frame_toc + "'")
				.and("OFFLINE_TYPE_ID = '" + offlineTypeId + "'").toRecordSet()
				.getIntColumnValues("CHANNEL_ID");
	}

	private List<String> getToc(int offlineTypeId) {
		return SqlEx.dql(60L).select("*").from("t_sys_channe_partner")
				.where("FRAME = '" + PartnerImpl.frame_toc + "'")
				.and("OFFLINE_TYPE_ID = '" + offlineTypeId + "'").toRecordSet()
				.getStringColumnValues("PARTNER_NUMBER");
	}

	/**
	 * Same lookup as getToc but in the tob frame; it returns partner numbers used as offline
	 * member ids.
	 */
	private List<String> getTob(int offlineTypeId) {
		return SqlEx.dql(60L).select("*").from("t_sys_channe_partner")
				.where("FRAME = '" + PartnerImpl.frame_tob + "'")
				.and("OFFLINE_TYPE_ID = '" + offlineTypeId + "'").toRecordSet()
				.getStringColumnValues("PARTNER_NUMBER");
	}

	/**
	 * Ignores FRAME, so it returns both tob and toc partner numbers for the offline type.
	 */
	private List<String> getTotal(int offlineTypeId) {
		return SqlEx.dql(60L).select("*").from("t_sys_channe_partner")
				.where("OFFLINE_TYPE_ID = '" + offlineTypeId + "'").toRecordSet()
				.getStringColumnValues("PARTNER_NUMBER");
	}

	/**
	 * Supplies the default warehouse list when getOrderByReportType gets an empty one.
	 */
	private List<String> getKwIdAll() {
		return SqlEx.dql(1800L).select("*").from("t_sys_kw").where("DELETE_TIME IS NULL").toRecordSet()
				.getStringColumnValues("KW_ID");
	}

	public static List<String> getAllPartnerNo(int TYPE) {
		// Public static wrapper around getTotal for callers outside the instance.
		List<String> getPartner = instance.getTotal(TYPE);
		return getPartner;
	}
}
