/*
 * Computes per-product quantity figures for one stock report over a pick-date range and a list of
 * KW_ID values, and each public getter returns one integer for one PRO_ID. Sales figures come from
 * one grouped query over t_mall_order_pickup_detail_count that runs on first use and is then
 * filtered by CHANNEL_ID in memory. Stock-type figures come from t_sys_product_erp grouped by
 * type_id and are cached per key in jxcMap. When kwId lacks the warehouse from
 * getBeijingShengchanKw, the production-only getters return 0 and getSCSL sums transfer orders
 * instead. Every cache lives on the instance, so one object serves one date range and KW list, and
 * calls for many products reuse the same results.
 */
package com.mirifen.repertory.sold;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.StringUtil;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class JXC {

	private String minPickDate;
	private String maxPickDate;
	private List kwId;
	
	/**
	 * Both dates are inclusive bounds compared as strings in SQL and shifted with the "yyyy-MM-dd"
	 * pattern, so they must use that format; kwId is joined into IN lists and also checked for the
	 * production warehouse.
	 */
	public JXC(String minPickDate, String maxPickDate, List kwId) {
		this.minPickDate = minPickDate;
		this.maxPickDate = maxPickDate;
		this.kwId = kwId;
	}

	//期初数量，起始日期前一天的结存量
	int QCSL = 0;
	/**
	 * Reads the type-50 total for the single day before date. A date later than today is first
	 * clamped to today, so a future date yields yesterday's balance.
	 */
	public int getQCSL(String date, String proId){
		if(!isProduction()){
			return 0;
		}
		date = reErrorDate(date);
		String jyDate = DateUtils.getAddDateByDay(date, -1, "yyyy-MM-dd");
		return getByDate(proId, 50, jyDate);
	}
	
	int SCSL = 0;
	/**
	 * In the production warehouse this counts produced packages for the range; elsewhere it sums
	 * product quantities over the orders that getDiaoBoOrderNo finds for report type 6.
	 */
	public int getSCSL(String proId){
        if(isProduction()){
            return getSCSL0(proId);
        }
        // 非生产仓：按调拨订单统计商品数量
        List orderNo = getDiaoBoOrderNo(kwId);
        return sum(orderNo,proId);

    }
	
	//指定损耗类型的生产损耗
	int LYSC = 0;
	public int getLYSC(String proId){
		if(!isProduction()){
			return 0;
		}
		return getLYSC0(proId);
	}
	
	//其余损耗类型的生产损耗
	int PSSY = 0;
	public int getPSSY(String proId){
		if(!isProduction()){
			return 0;
		}
		return getPSSY0(proId);
	}
	
	//微信销售
	int WX = 0;
	public int getWX(String proId){
		// Picks the cached sales row whose CHANNEL_ID and PRO_ID match and returns its summed
		// COUNT; each channel getter below follows this pattern with only the channel number
		// changed.
		return ((int) getSoldRs().findEq("CHANNEL_ID", 16, "PRO_ID", proId).getInt("c"));
	}
	
	 //微信预测
	int WX_YC = 0;
	public int getWXYC(String proId){
		List<String> partners = SoldReportUtil.getInstance().getWeiXinPartnerNo();
		// Sums c over the estimate rows for this product. The estimate cache holds one partner
		// list at a time, so alternating getWXYC and getTMYC calls query again whenever the list
		// changes.
		return (int) getEstimate(partners).findsEq("PRO_ID", proId).sumInt("c");
	}
	
	//天猫销售
		int TM = 0;
		public int getTM(String proId){
			return ((int) getSoldRs().findEq("CHANNEL_ID", 17, "PRO_ID", proId).getInt("c"));
		}
		
	 //天猫预测
	int TM_YC = 0;
	public int getTMYC(String proId){
		List<String> partners = SoldReportUtil.getInstance().getTianMaoPartnerNo();
		return (int) getEstimate(partners).findsEq("PRO_ID", proId).sumInt("c");
	}
	
	int QDXS = 0;
	public int getQDXS(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 42, "PRO_ID", proId).getInt("c"));
	}
	
	int DSFXS = 0;
	public int getDSFXS(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 14, "PRO_ID", proId).getInt("c"));
	}
	
	int QDXX = 0;
	public int getQDXX(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 43, "PRO_ID", proId).getInt("c"));
	}
	
	int DSFXX= 0;
	public int getDSFXX(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 13, "PRO_ID", proId).getInt("c"));
	}
	
	int MD = 0;
	public int getMD(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 3, "PRO_ID", proId).getInt("c"));
	}
	
	int DT= 0;
	public int getDT(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 2, "PRO_ID", proId).getInt("c"));
	}
	
	int RL = 0;
	public int getRL(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 11, "PRO_ID", proId).getInt("c"));
	}
	
	int SJ = 0;
	public int getSJ(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 44, "PRO_ID", proId).getInt("c"));
	}
	
	int QYHD = 0;
	public int getQYHD(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 12, "PRO_ID", proId).getInt("c"));
	}
	
	int FCDB = 0;
	public int getFCDB(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 6, "PRO_ID", proId).getInt("c"));
	}
	
	int YF = 0;
	public int getYF(String proId){
		return ((int) getSoldRs().findEq("CHANNEL_ID", 9, "PRO_ID", proId).getInt("c"));
	}

	int BF = 0;

	public int getBF(String proId){
		if(!isProduction()){
			return 0;
		}
		// Type 3 totals over the whole pick range, read only for the production warehouse.
		return get(proId, 3);
	}
	
	int PDCY = 0;
	public int getPDCY(String proId){
		if(!isProduction()){
			return 0;
		}
		return get(proId, 41);
	}

	int JY = 0;
	/**
	 * Unlike get, this reads a single day, the clamped jyDate, rather than the whole range.
	 */
	public int getJY(String jyDate, String proId){
		if(!isProduction()){
			return 0;
		}
		jyDate = reErrorDate(jyDate);
		return getByDate(proId, 50, jyDate);
	}
	
	int JY_FINAL = 0;
	public int getJYFinal(String jyDate, String proId){
		if(!isProduction()){
			return 0;
		}
		jyDate = reErrorDate(jyDate);
		return getByDate(proId, 50, jyDate);
	}

	
	int TP = 0;
	public int getTP(String proId){
		if(!isProduction()){
			return 0;
		}
		return get(proId, 40);
	}
	
	int YXN = 0;
	public int getYXN(String proId){
		if(!isProduction()){
			return 0;
		}
		return get(proId, 16);
	}
	
	/***********************************以下是缓存数据***************************************************/
	//销售量缓存
	private RecordSet soldRs = null;
	/**
	 * Queried once per instance for all channels and products, grouped by CHANNEL_ID and PRO_ID,
	 * so each getter only scans rows in memory.
	 */
	private RecordSet getSoldRs(){
		if(null==soldRs){
			soldRs = Q.list("SELECT\n" +
					"	SUM(COUNT) c,\n" +
					"	CHANNEL_ID,\n"+
					"PRO_ID FROM\n" +
					"	`t_mall_order_pickup_detail_count`\n" +
					"WHERE\n" +
					"	KW_ID IN (" + SqlUtils.joinStrUnique(",", kwId) + ") AND PICK_DATE >= '" + minPickDate + "' AND PICK_DATE <= '" + maxPickDate + "' GROUP BY\n" +
					"	CHANNEL_ID,\n" +
					"	PRO_ID");
		}
		return soldRs;
	}

	private RecordSet estiRs = null;
	private List<String> estiPartnerNos = null;
	private RecordSet getEstimate(List<String> partnerNos){
		// The query runs again only when the partner list differs by equals from the one cached;
		// the list reference is stored for the next comparison.
		if(null==estiRs || !Objects.equals(estiPartnerNos, partnerNos)){
			estiRs = Q.list("SELECT\n" +
					"	SUM(SJ_COUNT) c,\n" +
					"PRO_ID FROM\n" +
					"	`t_sys_product_kc_estimate_channel`\n" +
					"WHERE\n" +
					"	KW_ID IN (" +SqlUtils.joinStrUnique(",", kwId)+ ") AND PARTNER_NO IN ("+SqlUtils.joinStrUnique(",", partnerNos)+") AND YEAR_MONTH_DAY >= '" + minPickDate + "' AND YEAR_MONTH_DAY <= '" + maxPickDate + "' GROUP BY\n" +
					"	PRO_ID");
			estiPartnerNos = partnerNos;
		}
		return estiRs;
	}
	
	private RecordSet getTotalJXC(int typeId, String minPickDate, String maxPickDate){
		Map<Integer, RecordSet> map = getJXCMap();
		// The key is typeId plus the hash codes of both date strings, so the range query and each
		// single-day query are stored as separate entries.
		int key = typeId + minPickDate.hashCode() + maxPickDate.hashCode();
		RecordSet jxc = map.get(key);
		if(jxc == null){
			String sql = "SELECT SUM(PRO_COUNT) PRO_COUNT,PRO_ID FROM `t_sys_product_erp` where type_id = " + typeId + " and DATA_DATE >= '" + minPickDate + "' and DATA_DATE <= '" + maxPickDate + "' and KW_ID IN (" + SqlUtils.joinStrUnique(",", kwId)+ ") group by PRO_ID";
			jxc = Q.list(sql);
			map.put(key, jxc);
		}
		return jxc;
	}
	
	/**
	 * A single-day lookup passes date as both bounds of the range query.
	 */
	private int getByDate(String proId,int typeId,String date){
		return (int) getTotalJXC(typeId, date, date).findEq("PRO_ID", proId).getInt("PRO_COUNT");
	}
	
	private int get(String proId ,int typeId){
		return ((int) getTotalJXC(typeId, minPickDate, maxPickDate).findEq("PRO_ID", proId).getInt("PRO_COUNT"));
	}
	
	private Map<Integer, RecordSet>  jxcMap =  new HashMap<>();
	private Map<Integer, RecordSet> getJXCMap(){
		return jxcMap;
	}
	
	private List planIdList = null;

	private List getPlanIdList(String minPPDate, String maxPPDate) {
		// Loaded once per instance. All three production getters pass the same range shifted by
		// countDays, and PLAN_TYPE_ID filters which plans count.
		if (planIdList == null) {
			String sql = "SELECT\n" +
					"	PLAN_ID\n" +
					"FROM\n" +
					"	t_sys_plan t1\n" +
					"WHERE\n" +
					"	t1.END_DATE >= '" + minPPDate + "'\n" +
					"AND t1.END_DATE <= '" + maxPPDate + "'\n" +
					"AND t1.PLAN_TYPE_ID = 1";
			planIdList = Q.list(sql).getStringColumnValues("PLAN_ID");
		}
		return planIdList;
	}

	private RecordSet productionItem = null;

	private RecordSet getProductionItem(List planIdList) {
		// Sums TRUE_COUNT per product over productions of the given plans, and the result is kept
		// for every later product.
		if (productionItem == null) {
			String sql = "SELECT\n" +
					"	SUM(t2.TRUE_COUNT) c,\n" +
					"	t2.PRO_ID,\n" +
					"	t2.PRO_NAME\n" +
					"FROM\n" +
					"`t_sys_production` t1 \n" +
					"RIGHT JOIN t_sys_production_product t2 ON t1.PRODUCTION_ID = t2.PRODUCTION_ID\n" +
					"WHERE\n" +
					"	t1.PLAN_ID in (" + SqlUtils.joinStrUnique(",", planIdList) + ") \n" +
					"GROUP BY\n" +
					"	t2.PRO_ID";
			productionItem = Q.list(sql);
		}
		return productionItem;
	}

	private RecordSet getProductionItemNew(RecordSet plans) {
		// An empty plan set returns an empty RecordSet without a query, so no empty IN list is
		// built and the caller's sum stays 0.
		if(plans.size()>0) {
			String sql = "SELECT * from t_sys_plan_package_product where PLAN_ID IN (" + Constants.formatString(plans.joinColumnValues("PLAN_ID", ",")) + ")";
			return Q.list(sql);
		}
		return new RecordSet();
	}



	// 晚于今天的日期按今天处理
	private String reErrorDate(String date){
		if(DateUtils.getDateDiff(DateUtils.date(),date)>0){
			return DateUtils.date();
		}else{
			return date;
		}
	}

	private Map<Integer, List> orderMap = new HashMap<>();

	private List getDiaoBoOrderNo(List<String> diaoRuCangKuKwId){
		// The fixed key 6 matches the report type passed below, so one order list is fetched per
		// instance and reused for every product.
		int key =6;
		Map<Integer,List> map = getOrderMap();
		List orderNo = map.get(key);
		if(orderNo == null){
			orderNo = SoldReportUtil.getOrderByReportType(minPickDate,maxPickDate,Arrays.asList(InventoryConfig.getBeijingShengchanKw()),6,diaoRuCangKuKwId).getStringColumnValues("ORDER_NO");
			map.put(key, orderNo);
		}
		return orderNo;
	}
	private Map<List, RecordSet>  productMap = new HashMap<>();

	public Map<List, RecordSet> getProductMap() {
		return productMap;
	}
	public Map<Integer,List> getOrderMap(){
		return orderMap;
	}
	private int sum(List orderNo, String proId) {
		// An empty order list yields 0 without building a query with an empty IN list.
		if(orderNo.isEmpty()){
			return 0;
		}
		// Grouped sums are cached under the order list itself, so repeated calls with the same
		// list reuse one query for all products.
		RecordSet productSum = getProductMap().get(orderNo);
		if(productSum==null){
			productSum=Q.list("SELECT sum(QUANTITY) c,PRODUCT_ID FROM `t_mall_order_group_product`  WHERE ORDER_NO in ("+ SqlUtils.joinStrUnique(",", orderNo)+") GROUP BY PRODUCT_ID ");
			getProductMap().put(orderNo,productSum);
		}
		return (int) productSum.findEq("PRODUCT_ID",proId).getInt("c");
	}

	private boolean isProduction() {
		// A KW list that merely includes the production warehouse among others is treated as
		// production.
		return kwId.contains(InventoryConfig.getBeijingShengchanKw());
	}

	/**
	 * Day offset added to both ends of the pick range before plans are looked up; at 0 the plan
	 * range equals the pick range.
	 */
	private int countDays = 0;

	private int getSCSL0(String proId){
		List planIdList = getPlanIdList(DateUtils.getAddDateByDay(minPickDate, countDays, "yyyy-MM-dd"), DateUtils.getAddDateByDay(maxPickDate, countDays, "yyyy-MM-dd"));
		// This check runs before the date branch, so even the package-count path returns 0 when
		// t_sys_plan has no matching plans.
		if (planIdList.isEmpty()) {
			return 0;
		}
		// 起始日期不早于 2018-01-01 时按生产计划的包装数量统计
		long d_luyun = TimeUtils.getDaysDiff(minPickDate,"2018-01-01");
		if(d_luyun>=0) {
			// Only the first KW record supplies FACTID; if none is found the factory defaults to
			// 1.
			Record kw = GlobalLogics.getProStorage().getAllKwBaseInIds(StringUtil.joinString(kwId, ",")).getFirstRecord();
			int factId = 1;
			if (!kw.isEmpty()) {
				factId = (int) kw.getInt("FACTID");
			}
			Record proPlan = GlobalLogics.getProduction_factory().query_proPlan_by_between_date(minPickDate, maxPickDate, StringUtil.joinString(kwId, ","), factId);
			// No plans from the factory query means no produced packages for any product.
			if(proPlan.getRecordSet("plans").size()<=0) {
				return 0;
			}


			RecordSet   plans= proPlan.getRecordSet("plans");
			RecordSet allPlanPackageProducts = getProductionItemNew(plans);
			// Adds PACKAGE_COUNT across every package row of this product in all returned plans.
			return ((int) allPlanPackageProducts.findsEq("PRO_ID", proId).sumInt("PACKAGE_COUNT"));
		}
		// Ranges starting before the cutoff use the summed TRUE_COUNT from production records
		// instead.
		return ((int) getProductionItem(planIdList).findEq("PRO_ID", proId).getInt("c"));
	}

	private int getLYSC0(String proId){
		List planIdList = getPlanIdList(DateUtils.getAddDateByDay(minPickDate, countDays, "yyyy-MM-dd"), DateUtils.getAddDateByDay(maxPickDate, countDays, "yyyy-MM-dd"));
		if (planIdList.isEmpty()) {
			return 0;
		}
		// Counts only the loss rows whose LOSS_TYPE_ID equals the fixed value; getPSSY0 takes
		// every other type, so the two figures split the same loss rows.
		String sql = "SELECT\n" +
				"	SUM(t1.LOSS_TYPE_VALUE) c\n" +
				"FROM\n" +
				"	`t_sys_production_loss_type_value` t1\n" +
				"LEFT JOIN t_sys_production_product t2 ON t1.PRODUCTION_PRO_ID = t2.PRODUCTION_PRO_ID\n" +
				"LEFT JOIN t_sys_production t3 ON t3.PRODUCTION_ID = t2.PRODUCTION_ID\n" +
				"WHERE\n" +
				"	t3.PLAN_ID IN (" + SqlUtils.joinStrUnique(",", planIdList) + " )\n" +
				"AND t1.LOSS_TYPE_ID = '3079065900472459271'\n" +
				"AND t2.PRO_ID = '" + proId + "'";
		return (int) Q.map(sql).getInt("c");
	}

	private int getPSSY0(String proId){
		List planIdList = getPlanIdList(DateUtils.getAddDateByDay(minPickDate, countDays, "yyyy-MM-dd"), DateUtils.getAddDateByDay(maxPickDate, countDays, "yyyy-MM-dd"));
		if (planIdList.isEmpty()) {
			return 0;
		}
		// Same joins and plan filter as getLYSC0 but with the opposite LOSS_TYPE_ID condition, so
		// each loss row for the product lands in exactly one of the two figures.
		String sql = "SELECT\n" +
				"	SUM(t1.LOSS_TYPE_VALUE) c\n" +
				"FROM\n" +
				"	`t_sys_production_loss_type_value` t1\n" +
				"LEFT JOIN t_sys_production_product t2 ON t1.PRODUCTION_PRO_ID = t2.PRODUCTION_PRO_ID\n" +
				"LEFT JOIN t_sys_production t3 ON t3.PRODUCTION_ID = t2.PRODUCTION_ID\n" +
				"WHERE\n" +
				"	t3.PLAN_ID IN (" + SqlUtils.joinStrUnique(",", planIdList) + ")\n" +
				"AND t1.LOSS_TYPE_ID != '3079065900472459271'\n" +
				"AND t2.PRO_ID = '" + proId + "'";
		return (int) Q.map(sql).getInt("c");
	}
}
