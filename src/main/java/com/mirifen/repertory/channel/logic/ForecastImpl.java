/*
 * Stores and reports channel forecast quantities (SJ_COUNT) per product, KW_ID, partner, day and
 * offline type, and keeps the node, entry, summary and box-estimate tables in step with them.
 * Private helpers build nested Transaction objects without committing them. The public methods
 * commit those transactions while holding one of four per-instance lock objects. Most methods take
 * a POOL_ID: when it is non-empty and not "999", rows are matched by pool; otherwise they are
 * matched by KW_ID and partner number, and a missing pool is looked up through the partner logic
 * before an insert. Read methods build SQL with SqlEx and enrich the result rows with product,
 * partner and box-spec data obtained through GlobalLogics.
 */
package com.mirifen.repertory.channel.logic;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.ForecastLogic;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.utils.Function;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * The only state is the Dao helper and four lock objects, so every other value is read from the
 * database on each call.
 */
public class ForecastImpl implements ForecastLogic,Table
{
	/**
	 * Builds the statements for the per-date entry stock table and looks up entry records for
	 * _add_stockEntry; one instance is created per ForecastImpl.
	 */
	private Dao dao = new Dao();
	/**
	 * Serializes callers of addQuantity_forecastNode. The locks are instance fields, so they only
	 * order threads that share this ForecastImpl object. Methods guarded by different locks are
	 * not ordered against each other, even when they write the same tables.
	 */
	private final Object addQuantity_forecastNode_lock = new Object();
	/**
	 * Shared by save_forecast and save_forecastEsti so that their read-then-insert-or-update of
	 * the channel row does not interleave.
	 */
	private final Object save_forecast_lock = new Object();
	/**
	 * Taken by add_stockEntry, addChannelBoxEsti and clearStockSetQuantityEsti.
	 */
	private final Object add_stockEntry_lock = new Object();
	/**
	 * Guards only pointKw_addQuantity_forecastNode; _add_stockEntry reaches the same private
	 * helper under add_stockEntry_lock instead.
	 */
	private final Object pointKw_addQuantity_forecastNode_lock = new Object();


	/**
	 * Deletes channel forecast rows for one product and day. With an empty or "999" POOL_ID the
	 * row is matched by KW_ID and partner. Otherwise the filter has neither partner nor KW_ID, so
	 * every row in that pool for the product and day is removed. Returns toResult's success flag.
	 */
	@Override
	public boolean clearStockSetQuantity(String kwId, String proId, String partnerNo, String date,String POOL_ID){
		if(POOL_ID.length() <= 0 || POOL_ID.equals("999")){
			return SqlEx.delete("t_sys_product_kc_sj_channel")
					.where("PRO_ID = '" + proId + "'")
					.and("YEAR_MONTH_DAY = '" + date + "'")
					.and("KW_ID = '" + kwId + "'")
					.and("PARTNER_NO = '" + partnerNo + "'")
					.toResult();
		}else{
			return SqlEx.delete("t_sys_product_kc_sj_channel")
					.where("PRO_ID = '" + proId + "'")
					.and("YEAR_MONTH_DAY = '" + date + "'")
					.and("POOL_ID = '" + POOL_ID + "'")
					.toResult();
		}
	}
	/**
	 * Clears all forecast data of one partner for one day with the single commit built by
	 * deleteEsti. It holds add_stockEntry_lock so it cannot interleave with entry additions or box
	 * saves on this instance.
	 */
	@Override
	public boolean clearStockSetQuantityEsti(String partnerNo, String date){
		synchronized(add_stockEntry_lock){
			Transaction tr = this.deleteEsti(partnerNo, date);
			boolean b = tr.commit().success();
			return b;
		}
	}

	/**
	 * Builds a per-product, per-person KPI table for one day. For each product and each BD or COM
	 * responsible person, yc is the forecast sum over the person's partners, occ is the occupied
	 * quantity plus the waiting-order quantity, and sub is yc minus occ. kpi keeps the signed
	 * values, while kpi0 floors each person's sub at zero.
	 */
	@Override
	public Record query_forecast_kpi(String date, String offlineTypeId, String POOL_ID, String kw_id, String partner_no, int BZDD){
		ChannelManage manage = GlobalLogics.getChannelManage();
		List<Integer> bdRoles = new ArrayList<>();
		bdRoles.add(manage.ROLE_BD);
		bdRoles.add(manage.ROLE_COM);

		RecordSet persons = manage.getResponsiblePerson().query_person(bdRoles, offlineTypeId, POOL_ID);
		RecordSet products = GlobalLogics.getSysProduct().getAllProducts_sortProState("");
		List<String> toDayUsePro = GlobalLogics.getSysProduct().toDayUsePro(date);// 当日使用的商品
		// When the day has a product list, products not in it are dropped; an empty list leaves
		// every product in place.
		if (toDayUsePro.size()>0){
			// Walks backwards so that removing index k does not shift the entries still to be
			// visited.
			for (int k = products.size()-1; k >= 0; k--) {
				if(!toDayUsePro.contains(products.get(k).getString("PRO_ID"))){
					products.remove(k);
				}
			}
		}
		// Card, gift and flash-buy product types and product states 99 and 98 are removed whether
		// or not the day list was applied.
		products.remove("PRO_TYPE_ID", Constants.PRO_TYPE_CARDS_ID);
		products.remove("PRO_TYPE_ID", Constants.PRO_TYPE_GIFT_ID);
		products.remove("PRO_TYPE_ID", Constants.PRO_TYPE_FLASHBUY_ID);
		products.remove("PRO_STATE",99);
		products.remove("PRO_STATE",98);
		for (Record pro : products) {
			String proId = pro.getString("PRO_ID");
			// sub, yc and occ hold signed per-person values. The lists ending in 0 feed kpi0,
			// where only sub differs, being floored at zero.
			List<Integer> sub = new LinkedList<>();
			List<Integer> yc = new LinkedList<>();
			List<Integer> occ = new LinkedList<>();

			List<Long> sub0 = new LinkedList<>();
			List<Integer> yc0 = new LinkedList<>();
			List<Integer> occ0 = new LinkedList<>();
			int allyc=0,allocc=0,allsub=0;
			int allyc0=0,allocc0=0,allsub0=0;
			for (Record person : persons) {
				String pid = person.getString("PERSON_ID");
				RecordSet partners = manage.getPartner().cache_query_offlinePartner_by_personId(pid, 100, partner_no, BZDD);
				String[] pNos = partners.getStringColumnValue("PARTNER_NUMBER");
				int ycQuantity = 0, occQuantity = 0, waitQuantity = 0;
				// A person with no partners contributes zeros, and the three quantity queries are
				// skipped.
				if (pNos.length > 0){
					ycQuantity = sum_forecast(kw_id, date, proId, pNos);
					occQuantity = sum_occupy(kw_id, date, proId, pNos);
					waitQuantity = manage.getOrder().getWaitOrderProQuantity(kw_id, date, proId, pNos);
				}
				occQuantity += waitQuantity;
				int subQuantity = ycQuantity - occQuantity;
				sub.add(subQuantity);
				yc.add(ycQuantity);
				occ.add(occQuantity);
				allsub += subQuantity;
				allyc += ycQuantity;
				allocc += occQuantity;
				// Example: yc 100, occupied 30 and waiting 80 give occ 110 and sub -10 in kpi.
				// kpi0 records sub 0 for that person but still adds 100 and 110 to its yc and occ
				// totals.
				final long subQuantity0 = (ycQuantity - occQuantity) < 0 ? 0 : ycQuantity - occQuantity;
				allsub0 += subQuantity0;
				allyc0 += ycQuantity;
				allocc0 += occQuantity;
				sub0.add(subQuantity0);
				yc0.add(ycQuantity);
				occ0.add(occQuantity);
			}
			Record kpi0 = new Record().set("all", Record.of("yc", allyc0, "occ", allocc0, "sub", allsub0)).set("sub",sub0).set("occ",occ0).set("yc",yc0);
			Record kpi = new Record().set("all", Record.of("yc", allyc, "occ", allocc, "sub", allsub)).set("sub",sub).set("occ",occ).set("yc",yc);
			pro.put("kpi", kpi);
			pro.put("kpi0",kpi0);
		}
		// The per-person lists inside kpi and kpi0 follow the order of persons, which is also the
		// order of the USER_NAME list returned under "person".
		return Record.of("result", products, "person", persons.getStringColumnValues("USER_NAME"));
	}
	/**
	 * Superuser rows with no DELETE_TIME and an END_TIME later than DateUtils.now(), compared
	 * inside the SQL.
	 */
	@Override
	public RecordSet getSuperUser(){
		return SqlEx.dql()
				.select("*")
				.from("t_sys_product_estimate_superuser")
				.where("DELETE_TIME IS NULL")
				.and("END_TIME > '"+ DateUtils.now()+"'")
				.toRecordSet();
	}
	/**
	 * Total occupied PRO_COUNT for one product and day across the given partner numbers;
	 * joinStrUnique removes duplicate numbers. An empty varargs array returns 0 without a query.
	 * An empty or "999" kw_id adds no KW_ID filter; any other kw_id is turned into an IN list by
	 * Constants.formatString.
	 */
	public int sum_occupy(String kw_id, String date, String proId, String... partnerNo){
		if (partnerNo.length == 0){
			return 0;
		}
		return (int) SqlEx.dql().select("SUM(PRO_COUNT) AS QUANTITY")
				.from("t_sys_product_occupy_channel")
				.where("PARTNER_NO IN (" + SqlUtils.joinStrUnique(",",partnerNo) + ")")
				.and("OCCUPY_DATE = '" + date + "'")
				.and("PRO_ID = '" + proId + "'")
				.andIf(kw_id.length() > 0 && !kw_id.equals("999"),"KW_ID IN (" + Constants.formatString(kw_id) + ")")
				.toRecord().getInt("QUANTITY");
	}
	/**
	 * Same shape as sum_occupy but sums SJ_COUNT from the forecast table by YEAR_MONTH_DAY.
	 * query_forecast_kpi calls both with identical arguments, so the two totals cover the same
	 * partners and KW_ID set.
	 */
	@Override
	public int sum_forecast(String kw_id, String date, String proId, String... partnerNo)
	{
		if (partnerNo.length == 0){
			return 0;
		}
		return (int) SqlEx.dql().select("SUM(SJ_COUNT) AS QUANTITY")
				.from("t_sys_product_kc_sj_channel")
				.where("PARTNER_NO IN (" + SqlUtils.joinStrUnique(",",partnerNo) + ")")
				.and("YEAR_MONTH_DAY = '" + date + "'")
				.and("PRO_ID = '" + proId + "'")
				.andIf(kw_id.length() > 0 && !kw_id.equals("999"),"KW_ID IN (" + Constants.formatString(kw_id) + ")")
				.toRecord().getInt("QUANTITY");
	}
	/**
	 * Forecast rows between two days. Any non-empty POOL_ID, "999" included, filters by pool only
	 * and ignores partnerNo and kwId. Otherwise rows are matched by partner and by kwId, which is
	 * placed inside IN(...) as given, so callers pass it already quoted. proIds is a comma list,
	 * and an empty string means all products.
	 */
	public RecordSet query_forecast_by_partnerNo(String partnerNo,String beginDate,String endDate, String kwId,String proIds,String POOL_ID){
		if(POOL_ID.length() > 0){
			return SqlEx.dql().select("*")
					.from("t_sys_product_kc_sj_channel")
					.where("1=1")
					.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
					.and("POOL_ID='"+POOL_ID+"'")
					.andIf(!proIds.isEmpty(), "PRO_ID IN (" + SqlUtils.joinStrUnique(",", proIds.split(",")) + ")")
					.toRecordSet();
		}else{
			return SqlEx.dql().select("*")
					.from("t_sys_product_kc_sj_channel")
					.where("PARTNER_NO = '" + partnerNo + "'")
					.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
					.and("KW_ID IN (" + kwId + ")")
					.andIf(!proIds.isEmpty(), "PRO_ID IN (" + SqlUtils.joinStrUnique(",", proIds.split(",")) + ")")
					.toRecordSet();
		}
	}
	/**
	 * Sums occupied PRO_COUNT, grouped by the dimensions that StockUtil currently has enabled.
	 * Each comma list is split and joined unique, and an empty string drops both that filter and
	 * its grouping.
	 */
	@Override
	public RecordSet getOccupy (String beginDate,String endDate,String kwIds,String proIds,String types,String partnerNos){

		final String proJoin = SqlUtils.joinStrUnique(",", proIds.split(","));
		final String kwJoin = SqlUtils.joinStrUnique(",", kwIds.split(","));
		final String offlineTypeJoin = SqlUtils.joinStrUnique(",", types.split(","));
		final String partnerNoJoin = SqlUtils.joinStrUnique(",", partnerNos.split(","));

		// A dimension can be grouped only when it is also filtered. Its flag starts false and is
		// read from StockUtil only when the matching argument is non-empty; PRO_ID is read
		// unconditionally.
		boolean groupDate= false;
		boolean groupType= false;
		boolean groupPartner= false;
		boolean groupKw= false;
		boolean groupProId =false;
		if(!beginDate.isEmpty() && !endDate.isEmpty()){
			groupDate = StockUtil.getStockGroup("DATE");
		}
		if(!types.isEmpty()){
			groupType = StockUtil.getStockGroup("TYPE");
		}
		if(!partnerNos.isEmpty()){
			groupPartner = StockUtil.getStockGroup("PARTNER_NO");
		}
		if(!kwIds.isEmpty()){
			groupKw = StockUtil.getStockGroup("KW_ID");
		}
		groupProId = StockUtil.getStockGroup("PRO_ID");

		// The derived flags are written back. After this call, StockUtil's stored grouping is
		// false for every dimension that was not filtered, and later readers see that.
		StockUtil.setStockGroup("DATE",groupDate);
		StockUtil.setStockGroup("TYPE",groupType);
		StockUtil.setStockGroup("PARTNER_NO",groupPartner);
		StockUtil.setStockGroup("KW_ID",groupKw);
		StockUtil.setStockGroup("PRO_ID", groupProId);
		// groupBy pairs the column list with the flag list by position, so both lists must keep
		// the same order.
		RecordSet occ = SqlEx.dql().select("SUM(PRO_COUNT)PRO_COUNT "
				+ ",PRO_ID"
				+ ",OCCUPY_DATE DATE"
				+ ",OCCUPY_TYPE TYPE"
				+ ",PARTNER_NO"
				+ ",KW_ID")
				.from("t_sys_product_occupy_channel")
				.where("1=1")
				.andIf(!proIds.isEmpty(), "PRO_ID IN (" + proJoin + ")")
				.andIf(!partnerNos.isEmpty(), "PARTNER_NO in ("+partnerNoJoin+")")
				.andIf(!beginDate.isEmpty() && !endDate.isEmpty(),"OCCUPY_DATE >= '" + beginDate + "' AND OCCUPY_DATE <= '" + endDate +"'")
				.andIf(!types.isEmpty(), "OCCUPY_TYPE in (" + offlineTypeJoin +")")
				.andIf(!kwIds.isEmpty(), "KW_ID in (" + kwJoin + ")")
				.groupBy(Arrays.asList("OCCUPY_DATE","OCCUPY_TYPE","PARTNER_NO","KW_ID","PRO_ID")
						,Arrays.asList(groupDate,groupType,groupPartner,groupKw,groupProId))
				.toRecordSet();
		return occ;
	}
	/**
	 * Resolves a person-node id to its user, partner node and partner number, then delegates to
	 * the seven-argument overload with those values.
	 */
	@Override
	public RecordSet query_forecastNode_by_partnerNode(String nodePersonId, String beginDate, String endDate, String kwId,String POOL_ID){
		Record personNode = GlobalLogics.getChannelManage().getResponsiblePerson().query_personNode_by_id(20, nodePersonId);
		String userId = personNode.getString("USER_ID");
		String nodeId = personNode.getString("PARTNER_NODE_ID");
		Record node = GlobalLogics.getChannelManage().getPartner().query_partnerNode_by_id(nodeId);
		String partnerNo = node.getString("PARTNER_NO");
		return this.query_forecastNode_by_partnerNode(userId, nodeId, partnerNo, beginDate, endDate, kwId,POOL_ID);
	}
	/**
	 * Applies the same grouping rules as getOccupy to the forecast table. SJ_COUNT is summed and
	 * aliased PRO_COUNT, YEAR_MONTH_DAY is aliased DATE and SJ_TYPE is aliased TYPE, giving rows
	 * in the same column shape as getOccupy.
	 */
	@Override
	public RecordSet getEstimate (String beginDate,String endDate,String kwIds,String proIds,String types,String partnerNos){
		final String proJoin = SqlUtils.joinStrUnique(",", proIds.split(","));
		final String kwJoin = SqlUtils.joinStrUnique(",", kwIds.split(","));
		final String offlineTypeJoin = SqlUtils.joinStrUnique(",", types.split(","));
		final String partnerNoJoin = SqlUtils.joinStrUnique(",", partnerNos.split(","));
		boolean groupDate= false;
		boolean groupType= false;
		boolean groupPartner= false;
		boolean groupKw= false;
		boolean groupProId =false;
		if(!beginDate.isEmpty() && !endDate.isEmpty()){
			groupDate = StockUtil.getStockGroup("DATE");
		}
		if(!types.isEmpty()){
			groupType = StockUtil.getStockGroup("TYPE");
		}
		if(!partnerNos.isEmpty()){
			groupPartner = StockUtil.getStockGroup("PARTNER_NO");
		}
		if(!kwIds.isEmpty()){
			groupKw = StockUtil.getStockGroup("KW_ID");
		}
		groupProId = StockUtil.getStockGroup("PRO_ID");

		StockUtil.setStockGroup("DATE",groupDate);
		StockUtil.setStockGroup("TYPE",groupType);
		StockUtil.setStockGroup("PARTNER_NO",groupPartner);
		StockUtil.setStockGroup("KW_ID",groupKw);
		StockUtil.setStockGroup("PRO_ID", groupProId);
		RecordSet estimate = SqlEx.dql().select("SUM(SJ_COUNT)PRO_COUNT "
				+ ",PRO_ID"
				+ ",YEAR_MONTH_DAY DATE"
				+ ",PARTNER_NO"
				+ ",SJ_TYPE TYPE "
				+ ",KW_ID")
				.from("t_sys_product_kc_sj_channel")
				.where("1=1")
				.andIf(!proIds.isEmpty(), "PRO_ID IN (" + proJoin + ")")
				.andIf(!partnerNos.isEmpty(), "PARTNER_NO in ("+partnerNoJoin+")")
				.andIf(!beginDate.isEmpty() && !endDate.isEmpty(),"YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate +"'")
				.andIf(!types.isEmpty(), "SJ_TYPE in (" + offlineTypeJoin +")")
				.andIf(!kwIds.isEmpty(), "KW_ID in (" + kwJoin + ")")
				.groupBy(Arrays.asList( "YEAR_MONTH_DAY", "SJ_TYPE", "PARTNER_NO", "KW_ID" ,"PRO_ID")
						,Arrays.asList(groupDate,groupType,groupPartner,groupKw,groupProId))
				.toRecordSet();
		return estimate;
	}

	/**
	 * Sums node PRO_COUNT (aliased SJ_COUNT) for one user, joined to the channel rows and grouped
	 * per day, type, partner and product. A non-empty nodeId narrows the result to that node. A
	 * non-empty POOL_ID filters by pool instead of partner and ignores kwId; otherwise an empty
	 * kwId means all KW_IDs.
	 */
	@Override
	public RecordSet query_forecastNode_by_partnerNode(String userId, String nodeId, String partnerNo, String beginDate, String endDate, String kwId,String POOL_ID){
		if(POOL_ID.length() > 0){
			return SqlEx.dql().select("sum(t1.PRO_COUNT) SJ_COUNT,t2.PRO_ID,t2.YEAR_MONTH_DAY,t2.KW_ID,t2.PARTNER_NO,t1.USER_ID,t2.SJ_TYPE OFFLINE_TYPE_ID")
					.from("t_sys_product_kc_sj_channel_node t1")
					.leftJoin("t_sys_product_kc_sj_channel t2 on t1.SJ_CHANNEL_ID = t2.SJ_CHANNEL_ID")
					.where("t1.USER_ID ='" + userId + "'")
					.andIf(!nodeId.isEmpty(),"t1.NODE_ID = '" + nodeId + "'")
					.and("t2.YEAR_MONTH_DAY >= '" + beginDate + "' AND t2.YEAR_MONTH_DAY <= '" + endDate + "'")
					.and("POOL_ID ='"+POOL_ID+"'")
					.groupBy("YEAR_MONTH_DAY,SJ_TYPE,PARTNER_NO,PRO_ID")
					.toRecordSet();

		}
		else{
			return SqlEx.dql().select("sum(t1.PRO_COUNT) SJ_COUNT,t2.PRO_ID,t2.YEAR_MONTH_DAY,t2.KW_ID,t2.PARTNER_NO,t1.USER_ID,t2.SJ_TYPE OFFLINE_TYPE_ID")
					.from("t_sys_product_kc_sj_channel_node t1")
					.leftJoin("t_sys_product_kc_sj_channel t2 on t1.SJ_CHANNEL_ID = t2.SJ_CHANNEL_ID")
					.where("t1.USER_ID ='" + userId + "'")
					.andIf(!nodeId.isEmpty(),"t1.NODE_ID = '" + nodeId + "'")
					.and("t2.PARTNER_NO = '" + partnerNo + "'")
					.and("t2.YEAR_MONTH_DAY >= '" + beginDate + "' AND t2.YEAR_MONTH_DAY <= '" + endDate + "'")
					.andIf(!kwId.isEmpty(),"KW_ID ='" + kwId +"'")
					.groupBy("YEAR_MONTH_DAY,SJ_TYPE,PARTNER_NO,PRO_ID")
					.toRecordSet();
		}
	}

	/**
	 * Forecast totals per day and product for an offline type. With diTuiId the partner filter
	 * applies only when partnerNo is non-empty; yunyingId behaves the same and also drops the
	 * SJ_TYPE filter; for any other type both filters are applied. partnerNo goes into IN(...)
	 * unchanged. A specific POOL_ID ignores partner, type and kwId.
	 */
	@Override
	public RecordSet query_forecast_by_partnerNo(String partnerNo, Integer offlineTypeId, String beginDate,String endDate, String kwId,String POOL_ID){
		boolean ifPartner = true;boolean ifType = true;
		if(InventoryConfig.diTuiId.equals(offlineTypeId))
		{
			ifPartner = !partnerNo.isEmpty();
		}
		if(InventoryConfig.yunyingId.equals(offlineTypeId))
		{
			ifPartner = !partnerNo.isEmpty();ifType = false;
		}
		if(POOL_ID.length() <= 0 || POOL_ID.equals("999")){
			return SqlEx.dql().select("SUM(SJ_COUNT)SJ_COUNT,YEAR_MONTH_DAY,KW_ID,SJ_TYPE,PARTNER_NO,SJ_CHANNEL_ID,PRO_ID")
					.from("t_sys_product_kc_sj_channel")
					.where("1=1")
					.andIf(ifPartner,"PARTNER_NO in (" + partnerNo + ")")
					.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
					.andIf(!kwId.isEmpty(),"KW_ID ='" + kwId + "'")
					.andIf(ifType,"SJ_TYPE = '" + offlineTypeId + "'")
					.groupBy("YEAR_MONTH_DAY,PRO_ID")
					.toRecordSet();
		}else{
			return SqlEx.dql().select("SUM(SJ_COUNT)SJ_COUNT,YEAR_MONTH_DAY,KW_ID,SJ_TYPE,PARTNER_NO,SJ_CHANNEL_ID,PRO_ID")
					.from("t_sys_product_kc_sj_channel")
					.where("1=1")
					.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
					.and("POOL_ID = '" + POOL_ID + "'")				
					.groupBy("YEAR_MONTH_DAY,PRO_ID")
					.toRecordSet();
		}
	}
	/**
	 * For each summary row of the given type from the day onward, recomputes SJ_COUNT as the sum
	 * of channel rows with the same type, day, KW_ID and product. The update statements are
	 * rendered to SQL strings and run together through one sqlExe_updateWithTrans call, whose
	 * success is returned.
	 */
	@Override
	public boolean fush_channel_Sj(int type,String date){
		RecordSet sj = Q.list("SELECT * FROM `t_sys_product_kc_sj` where  sj_type = "+type+" AND YEAR_MONTH_DAY >= '"+date+"' GROUP BY YEAR_MONTH_DAY ,PRO_ID,KW_ID");
		List s = new ArrayList<>();
		for (Record e : sj) {
			long sjCount = Q.map("SELECT SUM(SJ_COUNT) SJ_COUNT FROM `t_sys_product_kc_sj_channel` WHERE SJ_TYPE = "+type
					+" AND YEAR_MONTH_DAY = '"+e.getString("YEAR_MONTH_DAY")+"' "
							+ "AND KW_ID = '"+e.getString("KW_ID")+"' "
							+ "AND PRO_ID = '"+e.getString("PRO_ID")+"'").getInt("SJ_COUNT");
			String sql = SqlEx.update("t_sys_product_kc_sj")
			.column("SJ_COUNT")
			.value(sjCount)
			.where("KW_ID = '"+e.getString("KW_ID")+"'")
			.and("PRO_ID = '"+e.getString("PRO_ID")+"'")
			.and("YEAR_MONTH_DAY = '"+e.getString("YEAR_MONTH_DAY")+"'")
			.and("SJ_TYPE = "+type).toString();
			s.add(sql);
		}
		boolean b = SqlEx.getExe().sqlExe_updateWithTrans(s).success();
		return b;
	}
	/**
	 * The day's forecast rows for the given partner numbers, each tagged with its partner's
	 * BRAND_NAME. An empty list returns an empty set before any query. An empty or "999" kw_id
	 * means all KW_IDs.
	 */
	@Override
	public RecordSet query_forecast_by_partnerNo(String kw_id, String date, List<String> partnerNo){
		if (partnerNo.isEmpty()){
			return new RecordSet();
		}

		RecordSet p = GlobalLogics.getChannelManage().getPartner().query_partner_by_partnerNo(partnerNo.toArray(new String[partnerNo.size()]));
		RecordSet rs = SqlEx.dql().select("*")
				.from("t_sys_product_kc_sj_channel")
				.where("PARTNER_NO IN (" + SqlUtils.joinStrUnique(",", partnerNo) +")")
				.and("YEAR_MONTH_DAY = '" + date + "'")
				.andIf(kw_id.length() > 0 && !kw_id.equals("999")," KW_ID IN (" + Constants.formatString(kw_id) + ") ")
				.toRecordSet();
		for (Record e : rs) {
			// findEq locates the partner record whose PARTNER_NUMBER equals this row's PARTNER_NO.
			e.set("BRAND_NAME", p.findEq("PARTNER_NUMBER", e.getString("PARTNER_NO") ).getString("BRAND_NAME"));
		}
		return rs;
	}

	/**
	 * Stock for one pick day, reduced by waiting orders, for a partner set chosen as follows. With
	 * an empty partnerId, every ToB partner number of the type is used. For channelId, every
	 * partner of the person owning partnerId is used. Otherwise only partnerId's own number is
	 * used.
	 */
	@Override
	public RecordSet query_inventory(String pickDate, int offlineTypeId, String partnerId){
		List<String> partnerNos;
		String offlineTypeId_str = offlineTypeId+"";
		if (partnerId.isEmpty()){
			partnerNos = ChannelUtil.getTobPartnerNo(offlineTypeId,"");
		}else{
			if (offlineTypeId == InventoryConfig.channelId.intValue()){
				Record partner = GlobalLogics.getChannelManage().getPartner().query_partner_ById(partnerId).getFirstRecord();
				String partnerNo = partner.getString("PARTNER_NUMBER");
				partnerNos = ChannelUtil.getPersonAllPartnerNoByAnyPartnerNo(partnerNo);
			}else {
				offlineTypeId_str = "";
				Record partner = GlobalLogics.getChannelManage().getPartner().query_partner_byId(partnerId);
				partnerNos =  Arrays.asList(partner.getString("PARTNER_NUMBER"));
			}
		}
		// Clears the stored PARTNER_NO grouping flag before getStock, the same flag that getOccupy
		// and getEstimate read to decide whether to group by partner.
		StockUtil.setStockGroup("PARTNER_NO",false);
		RecordSet rs = StockUtil.getStock(pickDate,pickDate, InventoryConfig.getDefaultEstimateKwId(),"","",SqlUtils.joinUnique(",", partnerNos));
		RecordSet wait = GlobalLogics.getChannelManage().getOrder().query_orderWait(pickDate, 0, partnerNos.toArray(new String[partnerNos.size()]));
		return StockUtil.subtractWaitOrder(wait, rs);
	}
	/**
	 * Rejects an empty partner, KW_ID, day or product, then delegates with isAppend false, so
	 * count becomes the row's new total rather than an increment.
	 */
	@Override
	public boolean save_forecast(Context ctx , long count ,String proId, String kwId ,String partnerNo,String date,Integer offlineType,String POOL_ID){
		if (partnerNo.isEmpty() || kwId.isEmpty() || date.isEmpty() || proId.isEmpty()){
			return false;
		}
		return this.save_forecast(ctx,count,proId, kwId, partnerNo ,date,offlineType,POOL_ID, false);
	}
	/**
	 * Like save_forecast, but also writes the box estimate; BOX_COUNT is stored as the box row's
	 * COUNT.
	 */
	@Override
	public boolean save_forecastEsti(Context ctx , long count ,String proId, String kwId ,String partnerNo,String date,Integer offlineType,String POOL_ID,int BOX_COUNT,int BOX_SPEC){
		if (partnerNo.isEmpty() || kwId.isEmpty() || date.isEmpty() || proId.isEmpty()){
			return false;
		}
		return this.save_forecastEsti(ctx,count,proId, kwId, partnerNo ,date,offlineType,POOL_ID, false,BOX_COUNT,BOX_SPEC);
	}

	/**
	 * Adds addCount to the forecast of one product, KW_ID and partner. The node and user come from
	 * ChannelUtil.getStockNodeDispatch, and the offline type is derived from the partner number
	 * rather than passed in.
	 */
	@Override
	public boolean add_stock(Context ctx,long addCount,String proId, String kwId ,String partnerNo,String date,String POOL_ID){

		Record stock = ChannelUtil.getStockNodeDispatch(partnerNo);
		String nodeId = stock.getString("nodeId");
		String userId = stock.getString("userId");
		Integer channelId = ChannelUtil.getOfflineTypeId(partnerNo);

		boolean b = this.addQuantity_forecastNode(ctx,addCount, proId,  kwId , partnerNo , date, channelId,POOL_ID,nodeId,userId);
		assert b;
		return b;
	}
	/**
	 * Adds an entry quantity, spreads it across products and KW_IDs, and commits everything at
	 * once under add_stockEntry_lock.
	 */
	@Override
	public boolean add_stockEntry(Context ctx,String entryId, String date,long addCount,String partnerNo,String POOL_ID,String factId,String userId){
		synchronized(add_stockEntry_lock){
			Transaction tr = this._add_stockEntry(ctx,entryId, date, addCount, partnerNo,POOL_ID,factId,userId);
			return tr.commit().success();
		}
	}
	/**
	 * Sets, rather than adds to, the box estimate COUNT for one key and commits only that change.
	 */
	@Override
	public boolean addChannelBoxEsti(String PARTNER_NO,String PRO_ID,int BOX_SPEC,String KW_ID,int OFFLINE_TYPE_ID,String POOL_ID,String YEAR_MONTH_DAY,long COUNT){
		synchronized(add_stockEntry_lock){
			Transaction tr = this.saveBoxEsti(PARTNER_NO, PRO_ID, BOX_SPEC, KW_ID, OFFLINE_TYPE_ID, POOL_ID, YEAR_MONTH_DAY, COUNT);
			return tr.commit().success();
		}
	}
	/**
	 * Entry stock rows in a day range for every entry of the partner. A partner with no entries
	 * returns an empty set without querying the entry table.
	 */
	@Override
	public RecordSet query_stockEntry(String beginDate, String endDate, String partnerNo){
		List<String> entryIds = GlobalLogics.getChannelManage().getPartner().query_partnerEntry(partnerNo).getStringColumnValues("ENTRY_ID");
		if (entryIds.isEmpty()){
			return new RecordSet();
		}
		return SqlEx.dql().select("*")
				.from("t_sys_product_kc_sj_channel_entry")
				.where("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" +endDate + "'")
				.and("ENTRY_ID IN ("+ SqlUtils.joinStrUnique(",",entryIds) + ")")
				.toRecordSet();
	}
	/**
	 *
	 * @param entryId 入仓商
	 * @param addCount 数量
	 * @param partnerNo 经销商
	 * @param factId 货主ID
	 * @param c_userId 【BD】负责人ID
	 */
	private Transaction _add_stockEntry(Context ctx,String entryId, String date, long addCount, String partnerNo,String POOL_ID,String factId,String c_userId)
	{
		// Builds the transaction without committing it. First the entry stock row for the day is
		// created with addCount or incremented by it. Then addCount times the entry RATIO is
		// shared over the node's enabled entry config, and each product share is split across
		// KW_IDs. Example: addCount 100 with entry RATIO 0.5 gives 50, and a config RATIO of 0.3
		// then adds 15 for that product.
		Transaction t = SqlEx.transaction();
		Record entry = dao.getEntryById(entryId);
		int offlineTypeId = ChannelUtil.getOfflineTypeId(partnerNo);
		if (dao.getEntryKc(date,entryId).isEmpty()){
			t.putTr(dao.createEntryKc(date,entryId,addCount,POOL_ID));
		}else{
			t.putTr(dao.addEntryKc(date,entryId, addCount));
		}
		BigDecimal entryRatio = entry.getDecimal("RATIO");


		BigDecimal totalQuantity = new BigDecimal(addCount).multiply(entryRatio);

		// The node and user written on the product rows come from getStockNodeEntry, while
		// c_userId only selects the KW_ID split config.
		Record node = ChannelUtil.getStockNodeEntry(partnerNo);
		String nodeId = node.getString("nodeId");
		String userId = node.getString("userId");


		RecordSet entryConfig = GlobalLogics.getChannelManage().getPartner().query_entryConfig_enable(nodeId);

		for (Record e : entryConfig) {
			// longValue truncates each product share: 50 × 0.33 = 16.5 adds 16, and the dropped
			// fraction is not passed on to another product.
			long addQuantity = totalQuantity.multiply(e.getDecimal("RATIO")).longValue();
			String proId = e.getString("PRO_ID");
			Transaction addTr = this._pointKw_addQuantity_forecastNode(ctx,addQuantity, proId, partnerNo, date, offlineTypeId, nodeId, userId,POOL_ID,factId,c_userId);
			t.putTr(addTr);
		}
		return t;
	}
	/**
	 * Locked and committed form of _addQuantity_forecastNode: adds addQuantity to the channel row
	 * and to the user's node row in one commit.
	 */
	@Override
	public boolean addQuantity_forecastNode(Context ctx,long addQuantity, String proId, String kwId, String partnerNo, String date, Integer offlineType,String POOL_ID,String partnerNodeId,String userId){
		synchronized(addQuantity_forecastNode_lock){
			Transaction tr = this._addQuantity_forecastNode(ctx,addQuantity, proId, kwId, partnerNo, date, offlineType,POOL_ID,partnerNodeId,userId);
			return tr.commit().success();
		}
	}

	/**
	 * Locked and committed form of _pointKw_addQuantity_forecastNode.
	 */
	@Override
	public boolean pointKw_addQuantity_forecastNode(Context ctx,long addQuantity, String proId, String partnerNo, String date, Integer offlineType,String partnerNodeId,String userId,String POOL_ID,String factId,String c_userId){
		synchronized(pointKw_addQuantity_forecastNode_lock){
			Transaction t = this._pointKw_addQuantity_forecastNode(ctx,addQuantity,proId,partnerNo,date,offlineType,partnerNodeId,userId,POOL_ID, factId,c_userId);
			return t.commit().success();
		}
	}

	/**
	 *
	 * @param factId 货主ID
	 */
	private Transaction _pointKw_addQuantity_forecastNode(Context ctx,final long addQuantity0, String proId, String partnerNo, String date, Integer offlineType,String partnerNodeId,String userId,String POOL_ID,String factId,String c_userId){
		RecordSet config = InventoryConfig.getEstimatePointConfig(c_userId);
		// Rows whose RATIO equals BigDecimal.ZERO are removed first. That way the last row, which
		// receives the remainder, has a non-zero ratio, and config.size() counts only rows that
		// are written.
		config.remove(new Function<Record, Boolean>() {
			@Override
			public Boolean call(Record val) throws ServerException {
				return BigDecimal.ZERO.equals(val.getDecimal("RATIO"));
			}
		});
		Transaction t = SqlEx.transaction();
		BigDecimal addQuantity = new BigDecimal(addQuantity0);
		long modQuantity = addQuantity0;
		// index counts the rows processed so far, so comparing it with config.size() detects the
		// final row.
		int index = 0;
		for (Record e : config) {
			index ++;
			String kwId = e.getString("KW_ID");
			BigDecimal ratio = e.getDecimal("RATIO");

			long elementAddQuantity = addQuantity.multiply(ratio).longValue();
			//  计算处理不尽的尾数，并将其保存到最后一个启用的仓里
			modQuantity = modQuantity - elementAddQuantity;
			if (index == config.size()){
				elementAddQuantity += modQuantity;
			}
			t.putTr(this._addQuantity_forecastNode(ctx,elementAddQuantity, proId, kwId, partnerNo, date, offlineType, POOL_ID, partnerNodeId, userId));
		}
		return t;
	}
	/**
	 * Adds addQuantity in append mode to the channel row for the key, and to the node row for
	 * userId and partnerNodeId under that channel row, all in one returned transaction. The node
	 * lookup runs before anything here is committed. A newly generated channel id therefore has no
	 * node row yet, and the insert branch is taken.
	 */
	private Transaction _addQuantity_forecastNode(Context ctx,long addQuantity, String proId, String kwId, String partnerNo, String date, Integer offlineType, String POOL_ID,String partnerNodeId,String userId){
		Transaction t_node = SqlEx.transaction();


		Transaction t = this._save_forecast(ctx,addQuantity,proId, kwId, partnerNo , date,offlineType, POOL_ID, true);
		t_node.putTr("追加渠道数量", t);

		// The Record set at the end of _save_forecast, holding only SJ_CHANNEL_ID.
		Record forecast = (Record)t.getDynamicData();

		String sjChannelId = forecast.getString("SJ_CHANNEL_ID");
		assert sjChannelId.length() > 0;
		Record node = this.query_forecastNode(userId,partnerNodeId,sjChannelId,POOL_ID);
		// With no node row, one is inserted holding the full addQuantity; otherwise the existing
		// row's PRO_COUNT is incremented.
		if (node.isEmpty()){


			// pool_id 为空或 999 时，根据 partner、kw 动态得出可用的 pool_id
			if(POOL_ID.length() <= 0 || POOL_ID.equals("999")){
				POOL_ID = GlobalLogics.getChannelManage().getPartner().queryPoolIdByKwAndPartnerNo(kwId, partnerNo);
			}
			t_node.addEx(SqlEx.insert("t_sys_product_kc_sj_channel_node")
					.column("SJ_NODE_ID", "SJ_CHANNEL_ID", "PRO_COUNT", "USER_ID", "NODE_ID","POOL_ID")
					.value(RandomUtils.generateStrId(), sjChannelId, addQuantity, userId, partnerNodeId, POOL_ID));
		}else{
			// The value is the expression text "PRO_COUNT + addQuantity", so the increment is
			// applied to whatever PRO_COUNT the row holds when the statement runs.
			t_node.addEx(SqlEx.update("t_sys_product_kc_sj_channel_node")
					.column("PRO_COUNT").value(new StringBuilder("PRO_COUNT + " +addQuantity))
					.where("SJ_NODE_ID = '" + node.getString("SJ_NODE_ID") + "'"));
		}

		return t_node;
	}

	/**
	 * Logs a change from OLD_YS to NEW_YS together with OCCUPY_NOW and CAN_SOLD_NOW, stamped with
	 * DateUtils.now(). An empty or "999" POOL_ID is first replaced by the pool found for KW_ID and
	 * partner.
	 */
	@Override
	public boolean saveUpdateKcYs(String KW_ID,String PRO_ID,String USER_ID,String KC_DATE,int OLD_YS,int NEW_YS,int OCCUPY_NOW,int CAN_SOLD_NOW,String PARTNER_NO,String POOL_ID){
		if(POOL_ID.length() <= 0 || POOL_ID.equals("999")){
			POOL_ID = GlobalLogics.getChannelManage().getPartner().queryPoolIdByKwAndPartnerNo(KW_ID, PARTNER_NO);
		}
		return SqlEx.insert("t_sys_product_kc_ys_record")
				.column("KW_ID","PRO_ID","USER_ID","KC_DATE","OLD_YS","NEW_YS","OCCUPY_NOW","CAN_SOLD_NOW","CREATE_TIME","PARTNER_NO","POOL_ID")
				.value(KW_ID,PRO_ID,USER_ID,KC_DATE,OLD_YS,NEW_YS,OCCUPY_NOW,CAN_SOLD_NOW,DateUtils.now(),PARTNER_NO,POOL_ID).toResult();
	}

	/**
	 * History rows for one KW_ID, product and KC_DATE, newest first, each with the user's
	 * DISPLAY_NAME from t_users. A specific POOL_ID filters by pool; otherwise PARTNER_NO narrows
	 * the list only when it is non-empty.
	 */
	@Override
	public RecordSet getKcYsAll(String KW_ID, String PRO_ID, String KC_DATE,
			String PARTNER_NO,String POOL_ID){
		if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
			return SqlEx.dql()
					.select("r.*,u.DISPLAY_NAME")
					.from("t_sys_product_kc_ys_record r left join t_users u on r.user_id=u.user_id")
					.where("KW_ID='"+KW_ID+"'")
					.and("PRO_ID='"+PRO_ID+"'")
					.and("KC_DATE='"+KC_DATE+"'")
					.and("POOL_ID='"+POOL_ID+"'")
					.orderBy("CREATE_TIME DESC")
					.toRecordSet();
		}else{
			return SqlEx.dql()
					.select("r.*,u.DISPLAY_NAME")
					.from("t_sys_product_kc_ys_record r left join t_users u on r.user_id=u.user_id")
					.where("KW_ID='"+KW_ID+"'")
					.and("PRO_ID='"+PRO_ID+"'")
					.and("KC_DATE='"+KC_DATE+"'")
					.andIf(PARTNER_NO.length()>0,"PARTNER_NO IN ('"+PARTNER_NO+"')")
					.orderBy("CREATE_TIME DESC")
					.toRecordSet();
		}
	}

	/**
	 * QUANTITY of the product on the partner's latest non-deleted offline order by PICK_DATE, for
	 * the given KW_ID and type. The partner is matched against OFFLINE_MEMBER_ID. Returns 0 when
	 * no such order exists.
	 */
	@Override
	public int getRecentGetGoodsCount(String PARTNER_NO,String KW_ID,String OFFLINE_TYPE_ID,String PRO_ID){
		Record r = SqlEx.dql()
				.select("p.QUANTITY")
				.from("t_mall_order_group_product p INNER JOIN t_offline_order o ON o.ORDER_NO=p.ORDER_NO ")
				.where("o.KW_ID='"+KW_ID+"'")
				.and("o.DELETE_TIME IS NULL")
				.and("o.OFFLINE_TYPE_ID='"+OFFLINE_TYPE_ID+"'")
				.and("p.PRODUCT_ID='"+PRO_ID+"'")
				.and("o.OFFLINE_MEMBER_ID='"+PARTNER_NO+"'")
				.orderBy("o.PICK_DATE DESC")
				.limit(1)
				.toRecord();
		return r.isEmpty()? 0 : (int)r.getInt("QUANTITY");
	}

	/**
	 * Occupy rows for one day and product, most recently updated first. A specific POOL_ID matches
	 * by pool; otherwise rows are matched by KW_ID and partner.
	 */
	@Override
	public RecordSet occupyHistory(String OCCUPY_DATE, String KW_ID, String PRO_ID, String PARTNER_NO,String POOL_ID){
		if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
			return SqlEx.dql().select("*")
					.from("t_sys_product_occupy_channel")
					.where("POOL_ID='"+POOL_ID+"'")
					.and("OCCUPY_DATE='"+OCCUPY_DATE+"' ")
					.and("PRO_ID='"+PRO_ID+"'")
					.orderBy("update_time DESC")
					.toRecordSet();
		}else{
			return SqlEx.dql().select("*")
					.from("t_sys_product_occupy_channel")
					.where("KW_ID='"+KW_ID+"'")
					.and("OCCUPY_DATE='"+OCCUPY_DATE+"' ")
					.and("PARTNER_NO='"+PARTNER_NO+"' ")
					.and("PRO_ID='"+PRO_ID+"'")
					.orderBy("update_time DESC")
					.toRecordSet();
		}
	}

	/**
	 * At most one node row linking the user and partner node to a channel row; a specific POOL_ID
	 * adds a pool filter. An empty Record means no link exists yet.
	 */
	public Record query_forecastNode(String userId, String partnerNodeId, String sjChannelId,String POOL_ID){
		if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
			return SqlEx.dql().select("*")
					.from("t_sys_product_kc_sj_channel_node")
					.where("USER_ID = '" + userId+ "'")
					.and("NODE_ID ='" + partnerNodeId + "'")
					.and("POOL_ID = '" + POOL_ID + "'")
					.and("SJ_CHANNEL_ID = '" + sjChannelId + "'")
					.limit(1)
					.toRecord();
		}else{
			return SqlEx.dql().select("*")
					.from("t_sys_product_kc_sj_channel_node")
					.where("USER_ID = '" + userId+ "'")
					.and("NODE_ID ='" + partnerNodeId + "'")
					.and("SJ_CHANNEL_ID = '" + sjChannelId + "'")
					.limit(1)
					.toRecord();
		}
	}

	// 追加保存渠道预测记录
	private Transaction _save_forecast(Context ctx,long count ,String proId, String kwId ,String partnerNo,String date,Integer offlineType,String POOL_ID,boolean isAppend){
		// Core write path for every save and add. It logs the request in the record table, then
		// inserts or adjusts the channel row and passes the same change to save_forecastMain. With
		// isAppend false, count becomes the difference from the stored SJ_COUNT, so saving 50 over
		// a stored 30 adds 20 to both the channel row and the summary row. With isAppend true,
		// count is added as given.
		Transaction t = SqlEx.transaction();
		// 先保存流水记录
		Transaction temp = SqlEx.transaction();
		temp.addEx(SqlEx.insert("t_sys_product_kc_sj_channel_record")
				.column("SJ_CHANNEL_ID","SJ_COUNT","PRO_ID","KW_ID", "PARTNER_NO","YEAR_MONTH_DAY" ,"SJ_TYPE","POOL_ID","CREATE_TIME","USER_ID")
				.value(RandomUtils.generateStrId(), count ,proId, kwId, partnerNo ,date,offlineType,POOL_ID,DateUtils.now(),ctx.getUser_id()));
		// The log insert is committed immediately in its own transaction, independently of the
		// returned one. It stores the count as requested, before the overwrite branch turns it
		// into a difference.
		temp.commit();
		// 再保存主记录
		Record channelSj = this.query_forecast_by_partnerNo(partnerNo, date, date, kwId, proId,POOL_ID).getFirstRecord();
		String sjChannelId;
		if(channelSj.isEmpty()){
			sjChannelId = RandomUtils.generateStrId();

			// pool_id 为空或 999 时，根据 partner、kw 动态得出可用的 pool_id
			if(POOL_ID.equals("") || POOL_ID.equals("999")){
				POOL_ID = GlobalLogics.getChannelManage().getPartner().queryPoolIdByKwAndPartnerNo(kwId, partnerNo);
			}
			t.addEx(SqlEx.insert("t_sys_product_kc_sj_channel")
					.column("SJ_CHANNEL_ID","SJ_COUNT","PRO_ID","KW_ID", "PARTNER_NO","YEAR_MONTH_DAY" ,"SJ_TYPE","POOL_ID")
					.value(sjChannelId, count ,proId, kwId, partnerNo ,date,offlineType,POOL_ID));
		}else{
			// An existing row keeps its stored SJ_TYPE, and that type, not the one passed in, is
			// used for the update and for the summary table.
			offlineType =(int) channelSj.getInt("SJ_TYPE");
			sjChannelId = channelSj.getString("SJ_CHANNEL_ID");
			if(!isAppend){
				long oldCount = channelSj.getInt("SJ_COUNT");
				count -= oldCount;
			}

			// The pool branch matches by pool, KW_ID, product, day and type but not by partner, so
			// every row under that pool with the same key is changed.
			if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
				t.addEx(SqlEx.update("t_sys_product_kc_sj_channel")
						.column("SJ_COUNT")
						.value(new StringBuilder("SJ_COUNT + " + count))
						.where("PRO_ID = '" + proId + "'")
						.and("KW_ID = '" + kwId + "'")
						.and("POOL_ID = '"+POOL_ID+"'")
						.and("YEAR_MONTH_DAY = '" + date + "'")
						.and("SJ_TYPE = '" + offlineType + "'"));
			}else{
				t.addEx(SqlEx.update("t_sys_product_kc_sj_channel")
						.column("SJ_COUNT")
						.value(new StringBuilder("SJ_COUNT + " + count))
						.where("PRO_ID = '" + proId + "'")
						.and("KW_ID = '" + kwId + "'")
						.and("PARTNER_NO = '" + partnerNo + "'")
						.and("YEAR_MONTH_DAY = '" + date + "'")
						.and("SJ_TYPE = '" + offlineType + "'"));
			}

		}
		// _addQuantity_forecastNode reads this to link its node row to the channel row, including
		// a newly generated id.
		t.setDynamicData(Record.of("SJ_CHANNEL_ID", sjChannelId));
		// In overwrite mode count is already the difference here, so the summary row moves by the
		// same amount as the channel row.
		t.putTr(this.save_forecastMain(proId,kwId,offlineType,POOL_ID,date,count));
		return t;
	}

	/**
	 * Deletes the exact channel row for KW_ID, product, partner and day; node, summary and entry
	 * rows are not touched.
	 */
	@Override
	public boolean clear_forecast(String kwId, String proId, String partnerNo,String date){
		return SqlEx.delete("t_sys_product_kc_sj_channel")
				.where("PRO_ID = '" + proId + "'")
				.and("YEAR_MONTH_DAY = '" + date + "'")
				.and("KW_ID = '" + kwId + "'")
				.and("PARTNER_NO = '" + partnerNo + "'")
				.toResult();
	}

	/**
	 * Deletes one box estimate row matching partner, product, spec, KW_ID and day.
	 */
	@Override
	public boolean clear_BoxEsti(String PARTNER_NO,String PRO_ID,int BOX_SPEC,String KW_ID,String YEAR_MONTH_DAY){
		return SqlEx.delete("t_sys_channel_esti_box")
				.where("PRO_ID = '" + PRO_ID + "'")
				.and("YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "'")
				.and("KW_ID = '" + KW_ID + "'")
				.and("PARTNER_NO = '" + PARTNER_NO + "'")
				.and("BOX_SPEC = '" + BOX_SPEC + "'")
				.toResult();
	}

	/**
	 * Unlike the eight-argument overload, this one does not reject an empty proId. It commits
	 * _save_forecast under save_forecast_lock.
	 */
	@Override
	public boolean save_forecast(Context ctx,long count ,String proId, String kwId ,String partnerNo,String date,Integer offlineType,String POOL_ID,boolean isAppend){
		if (partnerNo.isEmpty() || kwId.isEmpty() || date.isEmpty()){
			return false;
		}
		synchronized(save_forecast_lock){
			Transaction tr = this._save_forecast(ctx, count, proId, kwId, partnerNo , date,offlineType,POOL_ID,isAppend);
			boolean success = tr.commit().success();

			return success;
		}
	}
	/**
	 * The box estimate and the forecast transactions are nested into one and committed with a
	 * single call; only the forecast log row was committed earlier, inside _save_forecast.
	 */
	@Override
	public boolean save_forecastEsti(Context ctx,long count ,String proId, String kwId ,String partnerNo,String date,Integer offlineType,String POOL_ID,boolean isAppend,int BOX_COUNT,int BOX_SPEC){
		if (partnerNo.isEmpty() || kwId.isEmpty() || date.isEmpty()){
			return false;
		}
		synchronized(save_forecast_lock){
			Transaction t_esti = this.saveBoxEsti(partnerNo,  proId,  BOX_SPEC,  kwId,  offlineType,  POOL_ID,  date,BOX_COUNT );
			Transaction forecast = this._save_forecast(ctx, count, proId, kwId, partnerNo , date,offlineType,POOL_ID,isAppend);
			Transaction t = SqlEx.transaction();
			t.putTr(t_esti);
			t.putTr(forecast);
			boolean success = t.commit().success();
			return success;
		}
	}

	/**
	 * Applies count as a delta to the summary row keyed by product, type and day, plus either pool
	 * or KW_ID. A missing row is inserted with count as its value. Its missing pool is looked up
	 * from KW_ID and offline type, whereas the channel and node tables look it up from KW_ID and
	 * partner.
	 */
	private Transaction save_forecastMain(String proId, String kwId, Integer offlineType, String POOL_ID, String date, long count){
		Transaction t = SqlEx.transaction();
		Record sj = new Record();
		if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
			sj = SqlEx.dql().select("SJ_COUNT")
					.from("t_sys_product_kc_sj")
					.where("PRO_ID = '" + proId + "'")
					.and("SJ_TYPE = '" + offlineType + "'")
					.and("POOL_ID = '" + POOL_ID + "'")
					.and("YEAR_MONTH_DAY = '" + date + "'")
					.toRecord();
		}else{
			sj = SqlEx.dql().select("SJ_COUNT")
					.from("t_sys_product_kc_sj")
					.where("PRO_ID = '" + proId + "'")
					.and("KW_ID = '" + kwId + "'")
					.and("SJ_TYPE = '" + offlineType + "'")
					.and("YEAR_MONTH_DAY = '" + date + "'")
					.toRecord();
		}
		if (sj.isEmpty()){
			if(POOL_ID.length() <= 0 || POOL_ID.equals("999")){
				POOL_ID =  GlobalLogics.getChannelManage().getPartner().queryPoolIdByKwAndOfflineType(kwId, String.valueOf(offlineType));
			}
			t.addEx(SqlEx.insert("t_sys_product_kc_sj")
					.column("SJ_COUNT","PRO_ID","KW_ID","SJ_TYPE","YEAR_MONTH_DAY","POOL_ID")
					.value(count,proId,kwId,offlineType,date,POOL_ID));
		}else {
			StringBuilder val = new StringBuilder("SJ_COUNT + " + count);
			if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
				t.addEx(SqlEx.update("t_sys_product_kc_sj")
						.column("SJ_COUNT")
						.value(val)
						.where("PRO_ID = '" + proId + "'")
						.and("SJ_TYPE = '" + offlineType + "'")
						.and("POOL_ID = '" + POOL_ID + "'")
						.and("YEAR_MONTH_DAY = '" + date + "'"));

			}else{
				t.addEx(SqlEx.update("t_sys_product_kc_sj")
						.column("SJ_COUNT")
						.value(val)
						.where("PRO_ID = '" + proId + "'")
						.and("KW_ID = '" + kwId + "'")
						.and("SJ_TYPE = '" + offlineType + "'")
						.and("YEAR_MONTH_DAY = '" + date + "'"));

			}
		}

		return t;
	}

	/**
	 * Upserts a box estimate row with an absolute COUNT rather than an increment. In the partner
	 * branch an existing row is deleted when COUNT is 0; in the pool branch it is set to 0
	 * instead. A missing row is inserted even when COUNT is 0.
	 */
	private Transaction saveBoxEsti(String PARTNER_NO,String PRO_ID,int BOX_SPEC,String KW_ID,int OFFLINE_TYPE_ID,String POOL_ID,String YEAR_MONTH_DAY,long COUNT)
	{
		Transaction t = SqlEx.transaction();
		Record sj = new Record();
		if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
			sj = SqlEx.dql().select("COUNT")
					.from("t_sys_channel_esti_box")
					.where("PRO_ID = '" + PRO_ID + "'")
					.and("OFFLINE_TYPE_ID = '" + OFFLINE_TYPE_ID + "'")
					.and("POOL_ID = '" + POOL_ID + "'")
					.and("BOX_SPEC = '" + BOX_SPEC + "'")
					.and("YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "'")
					.toRecord();
		}else{
			sj = SqlEx.dql().select("COUNT")
					.from("t_sys_channel_esti_box")
					.where("PRO_ID = '" + PRO_ID + "'")
					.and("KW_ID = '" + KW_ID + "'")
					.and("OFFLINE_TYPE_ID = '" + OFFLINE_TYPE_ID + "'")
					.and("PARTNER_NO = '" + PARTNER_NO + "'")
					.and("BOX_SPEC = '" + BOX_SPEC + "'")
					.and("YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "'")
					.toRecord();
		}
		if (sj.isEmpty()){
			if(POOL_ID.length() <= 0 || POOL_ID.equals("999")){
				POOL_ID =  GlobalLogics.getChannelManage().getPartner().queryPoolIdByKwAndOfflineType(KW_ID, String.valueOf(OFFLINE_TYPE_ID));
			}
			t.addEx(SqlEx.insert("t_sys_channel_esti_box")
					.column("PARTNER_NO","PRO_ID","BOX_SPEC","YEAR_MONTH_DAY","KW_ID","OFFLINE_TYPE_ID","POOL_ID","COUNT")
					.value(PARTNER_NO,PRO_ID,BOX_SPEC,YEAR_MONTH_DAY,KW_ID,OFFLINE_TYPE_ID,POOL_ID,COUNT));
		}else {
			if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
				t.addEx(SqlEx.update("t_sys_channel_esti_box")
						.column("COUNT")
						.value(COUNT)
						.where("PRO_ID = '" + PRO_ID + "'")
						.and("OFFLINE_TYPE_ID = '" + OFFLINE_TYPE_ID + "'")
						.and("POOL_ID = '" + POOL_ID + "'")
						.and("BOX_SPEC = '" + BOX_SPEC + "'")
						.and("YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "'"));
			}else{
				if(COUNT == 0){
					t.addEx(SqlEx.delete("t_sys_channel_esti_box")
							.where("PRO_ID = '" + PRO_ID + "'")
							.and("KW_ID = '" + KW_ID + "'")
							.and("OFFLINE_TYPE_ID = '" + OFFLINE_TYPE_ID + "'")
							.and("PARTNER_NO = '" + PARTNER_NO + "'")
							.and("BOX_SPEC = '" + BOX_SPEC + "'")
							.and("YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "'"));
				}else{
					t.addEx(SqlEx.update("t_sys_channel_esti_box")
							.column("COUNT")
							.value(COUNT)
							.where("PRO_ID = '" + PRO_ID + "'")
							.and("KW_ID = '" + KW_ID + "'")
							.and("OFFLINE_TYPE_ID = '" + OFFLINE_TYPE_ID + "'")
							.and("PARTNER_NO = '" + PARTNER_NO + "'")
							.and("BOX_SPEC = '" + BOX_SPEC + "'")
							.and("YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "'"));

				}
			}

		}
		return t;
	}
	/**
	 * For each product from query_product_erp_show, builds DATE_DATA with one entry per day of the
	 * range, holding that day's summed box COUNT or 0. A specific POOL_ID filters by pool, KW_ID
	 * and spec. Otherwise the partner and type filters follow the diTuiId and yunyingId rules of
	 * query_forecast_by_partnerNo.
	 */
	@Override
	public RecordSet queryForecastChannelBoxByPartnerNo(String PARTNER_NO, String OFFLINE_TYPE_ID, String beginDate,String endDate, int BOX_SPEC, String KW_ID,String POOL_ID){
		boolean ifPartner = true;boolean ifType = true;
		if(InventoryConfig.diTuiId.equals(OFFLINE_TYPE_ID))
		{
			ifPartner = !PARTNER_NO.isEmpty();
		}
		if(InventoryConfig.yunyingId.equals(OFFLINE_TYPE_ID))
		{
			ifPartner = !PARTNER_NO.isEmpty();ifType = false;
		}
		RecordSet allSet = new RecordSet();
		if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
			allSet = SqlEx.dql().select("SUM(COUNT)COUNT,YEAR_MONTH_DAY,KW_ID,OFFLINE_TYPE_ID,PARTNER_NO,BOX_SPEC,PRO_ID,POOL_ID")
					.from("t_sys_channel_esti_box")
					.where("1=1")
					.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
					.and("POOL_ID = '"+POOL_ID +"'")
					.and("KW_ID = '"+ KW_ID +"' ")
					.and("BOX_SPEC='"+BOX_SPEC+"'")
					.groupBy("YEAR_MONTH_DAY,POOL_ID,BOX_SPEC,PRO_ID")
					.toRecordSet();
		}else{
			allSet = SqlEx.dql().select("SUM(COUNT)COUNT,YEAR_MONTH_DAY,KW_ID,OFFLINE_TYPE_ID,PARTNER_NO,BOX_SPEC,PRO_ID,POOL_ID")
					.from("t_sys_channel_esti_box")
					.where("1=1")
					.andIf(ifPartner,"PARTNER_NO in (" + PARTNER_NO + ")")
					.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
					.andIf(!KW_ID.isEmpty(),"KW_ID ='" + KW_ID + "'")
					.andIf(ifType,"OFFLINE_TYPE_ID IN (" + Constants.formatString(OFFLINE_TYPE_ID) + ") ")
					.and("BOX_SPEC='"+BOX_SPEC+"'")
					.groupBy("YEAR_MONTH_DAY,OFFLINE_TYPE_ID,PRO_ID,BOX_SPEC")
					.toRecordSet();
		}
		RecordSet allProduct = GlobalLogics.getChannelManage().getOrder().query_product_erp_show("");
		for (Record pro : allProduct) {
			String pro_id = pro.getString("PRO_ID");
			RecordSet proSet = allSet.findsEq("PRO_ID", pro_id);
			// Every product gets the same list of days, including products with no rows. For
			// example, three days with one matching row of 5 on the middle day give counts 0, 5,
			// 0.
			List<String> dateList = DateUtils.getDateList(beginDate, endDate);
			RecordSet dates = new RecordSet();
			for (String d : dateList) {
				Record r = new Record();
				r.put("DATE", d);
				Record c = proSet.findEq("YEAR_MONTH_DAY", d);
				if (c.isEmpty()) {
					r.put("COUNT", 0);
				} else {
					r.put("COUNT", c.getInt("COUNT"));
				}
				dates.add(r);
			}
			pro.put("DATE_DATA", dates);
		}
		return allProduct;
	}
	/**
	 * For each product: the estimated box counts on one day for each spec with STATUS=1 for the
	 * type, the partner price when one exists, and REALLY_COUNT and ESTI_PRICE_COUNT per spec.
	 * Products are then sorted on ALL_ESTI_COUNT, the sum of ESTI_COUNT over all specs.
	 */
	@Override
	public RecordSet queryEstiBoxByPartnerNo(String PARTNER_NO, String OFFLINE_TYPE_ID, String YEAR_MONTH_DAY, String KW_ID){
		String filterStr = " YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "' ";
		if(PARTNER_NO.length() > 0)
		{
			filterStr += " AND PARTNER_NO in (" + Constants.formatString(PARTNER_NO) + ")";
		}
		if(PARTNER_NO.length() > 0)
		{
			filterStr += " AND PARTNER_NO IN (" + Constants.formatString(PARTNER_NO) + ")" ;
		}
		if(!KW_ID.isEmpty())
		{
			filterStr += " AND KW_ID ='" + KW_ID+"' ";
		}
		// An empty or "999" offline type adds no type filter.
		if(OFFLINE_TYPE_ID.length() > 0 && !OFFLINE_TYPE_ID.equals("999"))
		{
			filterStr += " AND OFFLINE_TYPE_ID IN (" + Constants.formatString(OFFLINE_TYPE_ID) + ") ";
		}
		RecordSet allSet = SqlEx.dql().select("SUM(COUNT)COUNT,YEAR_MONTH_DAY,KW_ID,OFFLINE_TYPE_ID,PARTNER_NO,BOX_SPEC,PRO_ID,POOL_ID")
				.from("t_sys_channel_esti_box")
				.where("1=1")
				.and(filterStr)
				.groupBy("YEAR_MONTH_DAY,OFFLINE_TYPE_ID,PRO_ID,BOX_SPEC")
				.toRecordSet();
		RecordSet allSpec = this.getAllChannelSpec(OFFLINE_TYPE_ID);
		// Removes duplicate spec values while keeping the BOX_SPEC DESC order from
		// getAllChannelSpec.
		List<String> ls = new ArrayList<String>();
		for (Record l : allSpec) {
			if(!ls.contains(l.getString("BOX_SPEC")))
			{
				ls.add(l.getString("BOX_SPEC"));
			}
		}
		RecordSet allProduct = GlobalLogics.getChannelManage().getOrder().query_product_erp_show("");
		for (Record pro : allProduct) {
			String pro_id = pro.getString("PRO_ID");
			RecordSet proSet = allSet.findsEq("PRO_ID", pro_id);
			float now_price = pro.getFloat0("PRO_PRICE");
			// A row in t_sys_product_partner_price for this partner and product overrides the
			// product's PRO_PRICE; this runs one query per product.
			Record rPrice = SqlEx.dql().select("*").from("t_sys_product_partner_price").where("1=1").and("PARTNER_NO='"+PARTNER_NO+"'").and("PRO_ID='"+pro_id+"'").toRecord();
			if(!rPrice.isEmpty())
			{
				now_price = rPrice.getFloat0("PRO_PRICE");
			}
			int c = 0;
			RecordSet box_data = new RecordSet();
			for (String l : ls) {
				Record rec = new Record();
				rec.put("BOX_SPEC", l);
				Record r = proSet.findEq("BOX_SPEC",l);
				if(r.isEmpty())
				{
					rec.put("ESTI_COUNT", 0);
				}else
				{
					rec.put("ESTI_COUNT", r.getInt("COUNT"));
				}
				c += rec.getInt("ESTI_COUNT");
				// The count argument is fixed at 1 here, whereas the reports pass each row's
				// COUNT, so ESTI_PRICE_COUNT is now_price times the result for one unit of spec l.
				// Example: price 2.5 and REALLY_COUNT 12 give 30.0 whatever ESTI_COUNT is.
				// Integer.parseInt throws when a BOX_SPEC is not an integer string.
				int REALLY_COUNT = GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(pro_id, Integer.parseInt(l), 1, OFFLINE_TYPE_ID);
				rec.put("ESTI_PRICE_COUNT",now_price*REALLY_COUNT);
				rec.put("REALLY_COUNT",REALLY_COUNT);
				box_data.add(rec);
			}
			pro.put("ALL_ESTI_COUNT", c);
			pro.put("DATE_DATA", box_data);
			pro.put("CHANNEL_PRICE", now_price);
		}
		allProduct.sort("ALL_ESTI_COUNT", false);
		return allProduct;
	}

	/**
	 * Spec rows with STATUS=1 for the given type list, largest BOX_SPEC first.
	 */
	@Override
	public RecordSet getAllChannelSpec(String OFFLINE_TYPE_ID){
		RecordSet allSpec = SqlEx.dql()
				.select("*")
				.from("t_sys_channe_box_spec_type")
				.where("STATUS=1")
				.and("OFFLINE_TYPE_ID IN ("+ Constants.formatString(OFFLINE_TYPE_ID) + ") ")
				.orderBy("BOX_SPEC DESC")
				.toRecordSet();
		return allSpec;
	}

	/**
	 * Report of summed box counts per product and spec over a day range. SPECS holds the distinct
	 * specs found, or a single spec of 60 when none match. PROS holds the products found in the
	 * box table, each with a DATE_DATA entry per spec and ALL_COUNT; products whose total is not
	 * positive are dropped.
	 */
	@Override
	public Record reportForecastChannelBoxByPartnerNo(String PARTNER_NO, String OFFLINE_TYPE_ID, String beginDate,String endDate,String KW_ID,String POOL_ID){
		RecordSet allSet = new RecordSet();
		//先综合箱规
		RecordSet recs_spec = SqlEx.dql().select("DISTINCT(BOX_SPEC) AS BOX_SPEC")
				.from("t_sys_channel_esti_box")
				.where("1=1")
				.andIf(PARTNER_NO.length() > 0,"PARTNER_NO in (" + Constants.formatString(PARTNER_NO) + ")")
				.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
				.andIf(!KW_ID.isEmpty(),"KW_ID ='" + KW_ID+"'")
				.andIf(OFFLINE_TYPE_ID.length() > 0 && !OFFLINE_TYPE_ID.equals("999"),"OFFLINE_TYPE_ID in (" + Constants.formatString(OFFLINE_TYPE_ID) + ") ")
				.orderBy("BOX_SPEC")
				.toRecordSet();
		if(recs_spec.size()<=0)
		{
			Record rec = new Record();
			rec.put("BOX_SPEC", 60);
			recs_spec.add(rec);
		}
		// With a specific POOL_ID the row data is filtered by pool and KW_ID only, while the spec
		// and product lists always use the partner, KW_ID and type filters.
		if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
			allSet = SqlEx.dql().select("*")
					.from("t_sys_channel_esti_box")
					.where("1=1")
					.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
					.and("POOL_ID = '"+POOL_ID +"'")
					.and("KW_ID = '"+ KW_ID +"' ")
					.toRecordSet();
		}else{
			allSet = SqlEx.dql().select("*")
					.from("t_sys_channel_esti_box")
					.where("1=1")
					.andIf(PARTNER_NO.length() > 0,"PARTNER_NO in (" + Constants.formatString(PARTNER_NO) + ")")
					.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
					.andIf(!KW_ID.isEmpty(),"KW_ID ='" + KW_ID+"'")
					.andIf(OFFLINE_TYPE_ID.length() > 0 && !OFFLINE_TYPE_ID.equals("999"),"OFFLINE_TYPE_ID in (" + Constants.formatString(OFFLINE_TYPE_ID) + ") ")
					.toRecordSet();
		}
		RecordSet Product_ = GlobalLogics.getChannelManage().getOrder().query_product_erp_show("");

		RecordSet allProduct = SqlEx.dql().select("DISTINCT(PRO_ID) AS PRO_ID")
				.from("t_sys_channel_esti_box")
				.where("1=1")
				.andIf(PARTNER_NO.length() > 0,"PARTNER_NO in (" + Constants.formatString(PARTNER_NO) + ")")
				.and("YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "'")
				.andIf(!KW_ID.isEmpty(),"KW_ID ='" + KW_ID +"'")
				.andIf(OFFLINE_TYPE_ID.length() > 0 && !OFFLINE_TYPE_ID.equals("999"),"OFFLINE_TYPE_ID in (" + Constants.formatString(OFFLINE_TYPE_ID) + ") ")
				.orderBy("PRO_ID")
				.toRecordSet();
		for(Record r:allProduct)
		{
			Record pro = Product_.findEq("PRO_ID", r.getString("PRO_ID"));
			// Copies the product fields from query_product_erp_show into the row holding only
			// PRO_ID.
			pro.copyTo(r);
		}
		for (Record pro : allProduct) {
			String pro_id = pro.getString("PRO_ID");
			RecordSet proSet = allSet.findsEq("PRO_ID", pro_id);
			RecordSet dates = new RecordSet();
			int all_count = 0;
			for (Record spec : recs_spec) {
				Record r = new Record();
				r.put("SPEC", spec);
				// Sums COUNT over every row of the product with this spec, across partners, days
				// and types.
				RecordSet b = proSet.findsEq("BOX_SPEC", spec.getInt("BOX_SPEC"));
				int c = (int) b.sumInt("COUNT");
				r.put("COUNT", c);
				all_count += c;
				dates.add(r);
			}
			pro.put("DATE_DATA", dates);
			pro.put("ALL_COUNT", all_count);
		}
		// Walks backwards so that removals do not skip rows.
		for (int i = allProduct.size() - 1; i >= 0; i--) {
			if(allProduct.get(i).getInt("ALL_COUNT")<=0)
			{
				allProduct.remove(i);
			}
		}
		Record out_rec = new Record();
		out_rec.put("SPECS", recs_spec);
		out_rec.put("PROS", allProduct);
		return out_rec;
	}
	/**
	 * City-level box report. Rows matching the filter are tagged with the partner's BRAND_NAME,
	 * PROVINCE and CITY and with product fields. Then each city, taken in order of first
	 * appearance, gets one entry per partner with per-spec product sums, followed by a city
	 * summary entry that also carries REALLY_COUNT. A BZDD other than 9 restricts partners to
	 * those with that BZDD value.
	 */
	@Override
	public RecordSet reportForecastChannelBoxByPartnerNoNew(String PARTNER_NO, String OFFLINE_TYPE_ID, String beginDate,String endDate,String KW_ID,String POOL_ID,int BZDD){
		RecordSet allSet = new RecordSet();
		String filterStr = " YEAR_MONTH_DAY >= '" + beginDate + "' AND YEAR_MONTH_DAY <= '" + endDate + "' ";
		if(PARTNER_NO.length() > 0)
		{
			filterStr += " AND PARTNER_NO in (" + Constants.formatString(PARTNER_NO) + ")";
		}
		if(BZDD!=9)
		{
			filterStr += " AND PARTNER_NO IN (SELECT PARTNER_NUMBER from t_sys_channe_partner WHERE DELETE_TIME IS NULL AND BZDD='"+BZDD+"')" ;
		}
		if(!KW_ID.isEmpty())
		{
			filterStr += " AND KW_ID ='" + KW_ID+"' ";
		}
		if(OFFLINE_TYPE_ID.length() > 0 && !OFFLINE_TYPE_ID.equals("999"))
		{
			filterStr += " AND OFFLINE_TYPE_ID IN (" + Constants.formatString(OFFLINE_TYPE_ID) + ") ";
		}
		//先综合箱规
		RecordSet recs_spec = SqlEx.dql().select("DISTINCT(BOX_SPEC) AS BOX_SPEC")
				.from("t_sys_channel_esti_box")
				.where("1=1")
				.and(filterStr)
				.orderBy("BOX_SPEC")
				.toRecordSet();
		// The fallback spec of 60 only affects BOX_SPEC_COUNT; the per-partner and per-city spec
		// lists are queried again without a fallback.
		if(recs_spec.size()<=0)
		{
			Record rec = new Record();
			rec.put("BOX_SPEC", 60);
			recs_spec.add(rec);
		}
		allSet = SqlEx.dql().select("*")
				.from("t_sys_channel_esti_box")
				.where("1=1")
				.and(filterStr)
				.toRecordSet();
		RecordSet allPartners = SqlEx.dql().select("t1.PARTNER_NUMBER,t1.BRAND_NAME,t2.PROVINCE,t2.CITY")
				.from("t_sys_channe_partner t1")
				.leftJoin("t_sys_channe_partner_address t2 ON t2.partner_id=t1.partner_id")
				.where("1=1")
				.and("t1.DELETE_TIME IS NULL AND t2.DELETE_TIME IS NULL")
				.toRecordSet();
		for(Record s:allSet)
		{
			// Partner details are copied only when a partner with that PARTNER_NUMBER is found;
			// the city grouping below relies on the CITY copied here.
			Record a = allPartners.find("PARTNER_NUMBER",s.getString("PARTNER_NO"));
			if(!a.isEmpty())
			{
				a.copyTo(s);
			}
		}
		RecordSet Product_ = GlobalLogics.getChannelManage().getOrder().query_product_erp_show("");
		for(Record s:allSet)
		{
			Record a = Product_.find("PRO_ID", s.getString("PRO_ID"));
			a.copyTo(s);
		}
		List<String> ls_addr = new ArrayList<String>();
		for(Record a:allSet)
		{
			if(!ls_addr.contains(a.getString("CITY")))
			{
				ls_addr.add(a.getString("CITY"));
			}
		}
		RecordSet out_recs = new RecordSet();
		for(String address:ls_addr)
		{
			Record rec = new Record();
			rec.put("CITY", address);
			// PROVINCE is taken from the first row of the city.
			rec.put("PROVINCE", allSet.findEq("CITY", address).getString("PROVINCE"));
			RecordSet allParts_city_data = allSet.findsEq("CITY", address);
			List<String> ls_partner = new ArrayList<String>();
			for(Record a:allParts_city_data)
			{
				if(!ls_partner.contains(a.getString("PARTNER_NO")))
				{
					ls_partner.add(a.getString("PARTNER_NO"));
				}
			}
			RecordSet recs_part = new RecordSet();
			for(String l:ls_partner)
			{
				Record rec_p = new Record();
				rec_p.put("PARTNER_NO", l);
				rec_p.put("BRAND_NAME", allParts_city_data.findEq("PARTNER_NO", l).getString("BRAND_NAME"));
				RecordSet allParts_yc_data = allParts_city_data.findsEq("PARTNER_NO", l);
				// Distinct specs are queried again for each partner so that each partner gets its
				// own Record objects; putting BOX_SPEC_DATA_DETAIL on one shared list would
				// overwrite earlier partners' details.
				RecordSet recs_spec_0 = SqlEx.dql().select("DISTINCT(BOX_SPEC) AS BOX_SPEC")
						.from("t_sys_channel_esti_box")
						.where("1=1")
						.and(filterStr)
						.orderBy("BOX_SPEC")
						.toRecordSet();
				for(Record spec:recs_spec_0)
				{
					RecordSet allParts_yc_data_box = allParts_yc_data.findsEq("BOX_SPEC", spec.getString("BOX_SPEC"));
					spec.put("BOX_SPEC_DATA_DETAIL", allParts_yc_data_box.groupSum("PRO_ID", "PRO_NAME_SX", "COUNT"));
				}
				rec_p.put("BOX_SPEC_DATA",recs_spec_0);
				recs_part.add(rec_p);
			}
			Record rec_p_hz = new Record();
			// The summary entry uses a fixed PARTNER_NO and BRAND_NAME and is appended after the
			// city's partners.
			rec_p_hz.put("PARTNER_NO", "000-汇总");
			rec_p_hz.put("BRAND_NAME", "城市数据汇总");
			RecordSet recs_spec_0_hz = SqlEx.dql().select("DISTINCT(BOX_SPEC) AS BOX_SPEC")
					.from("t_sys_channel_esti_box")
					.where("1=1")
					.and(filterStr)
					.orderBy("BOX_SPEC")
					.toRecordSet();
			for(Record spec:recs_spec_0_hz)
			{
				RecordSet allParts_yc_data_box = allParts_city_data.findsEq("BOX_SPEC", spec.getString("BOX_SPEC"));
				RecordSet r = allParts_yc_data_box.groupSum("PRO_ID", "PRO_NAME_SX", "COUNT");
				for(Record r0:r)
				{
					// Only the summary entry gets REALLY_COUNT, computed from the COUNT summed per
					// product for this spec.
					r0.put("REALLY_COUNT", GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(r0.getString("PRO_ID"), (int)spec.getInt("BOX_SPEC"),(int)r0.getInt("COUNT"), OFFLINE_TYPE_ID));
				}
				spec.put("BOX_SPEC_DATA_DETAIL", r);
			}
			rec_p_hz.put("BOX_SPEC_DATA",recs_spec_0_hz);
			recs_part.add(rec_p_hz);
			rec.put("CITY_PARTNERS", recs_part);
			rec.put("CITY_PARTNERS_COUNT", (recs_part.size()+1));
			rec.put("BOX_SPEC_COUNT", recs_spec.size());
			out_recs.add(rec);
		}
		return out_recs;
	}

	/**
	 * Sums getReallyBoxProCount over every box row of the product on one day, each row
	 * contributing for its own spec and COUNT. The filters follow the same pool and
	 * diTuiId/yunyingId rules as queryForecastChannelBoxByPartnerNo.
	 */
	@Override
	public int queryAllForecastChannelBoxByPartnerNo(String PRO_ID,String PARTNER_NO, String OFFLINE_TYPE_ID, String YEAR_MONTH_DAY, String KW_ID,String POOL_ID){

		boolean ifPartner = true;boolean ifType = true;
		if(InventoryConfig.diTuiId.equals(OFFLINE_TYPE_ID))
		{
			ifPartner = !PARTNER_NO.isEmpty();
		}
		if(InventoryConfig.yunyingId.equals(OFFLINE_TYPE_ID))
		{
			ifPartner = !PARTNER_NO.isEmpty();ifType = false;
		}
		RecordSet allSet = new RecordSet();
		if(POOL_ID.length() > 0 && !POOL_ID.equals("999")){
			allSet = SqlEx.dql().select("*")
					.from("t_sys_channel_esti_box")
					.where("1=1")
					.and("YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "' ")
					.and("POOL_ID = '"+POOL_ID +"'")
					.and("KW_ID = '"+ KW_ID +"' ")
					.and("PRO_ID='"+PRO_ID+"'")
					.toRecordSet();
		}else{
			allSet = SqlEx.dql().select("*")
					.from("t_sys_channel_esti_box")
					.where("1=1")
					.andIf(ifPartner,"PARTNER_NO in (" + PARTNER_NO + ")")
					.and("YEAR_MONTH_DAY = '" + YEAR_MONTH_DAY + "' ")
					.andIf(!KW_ID.isEmpty(),"KW_ID ='" + KW_ID +"'")
					.and("PRO_ID='"+PRO_ID+"'")
					.andIf(ifType,"OFFLINE_TYPE_ID  IN (" + Constants.formatString(OFFLINE_TYPE_ID) + ") ")
					.toRecordSet();
		}
		int all = 0;
		for(Record r:allSet)
		{
			all += GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(r.getString("PRO_ID"), (int)r.getInt("BOX_SPEC"),(int)r.getInt("COUNT"), OFFLINE_TYPE_ID);
		}
		return all;
	}

	/**
	 * Returns creations and increments on the entry stock table as transactions for the caller to
	 * nest, plus the entry record lookup.
	 */
	private class Dao{
		public Record getEntryKc(String date,String entryId){
			return SqlEx.dql()
					.select("*")
					.from("t_sys_product_kc_sj_channel_entry")
					.where("YEAR_MONTH_DAY = '" + date + "'")
					.and("ENTRY_ID = '" + entryId + "'")
					.limit(1)
					.toRecord();
		}
		/**
		 * An empty POOL_ID is stored as "999".
		 */
		public Transaction createEntryKc(String date,String entryId,long quantity,String POOL_ID){
			if(POOL_ID.length() <= 0 || POOL_ID.equals("999")){
				POOL_ID = "999";
			}
			return SqlEx.transaction()
					.addEx(SqlEx.insert("t_sys_product_kc_sj_channel_entry")
							.column("SJ_ENTRY_ID","YEAR_MONTH_DAY","PRO_COUNT","ENTRY_ID","CREATE_TIME","POOL_ID")
							.value(RandomUtils.generateStrId(), date, quantity,entryId,DateUtils.now(),POOL_ID));
		}
		/**
		 * Increments PRO_COUNT for the day and entry; _add_stockEntry uses it only after
		 * getEntryKc has found a row.
		 */
		public Transaction addEntryKc(String date,String entryId,long quantity){
			return SqlEx.transaction()
					.addEx(SqlEx.update("t_sys_product_kc_sj_channel_entry")
							.column("PRO_COUNT")
							.value(new StringBuilder("PRO_COUNT + " + quantity))
							.where("YEAR_MONTH_DAY = '" + date + "'")
							.and("ENTRY_ID = '" + entryId + "'"));
		}
		/**
		 * The entry record whose RATIO scales the added quantity in _add_stockEntry.
		 */
		public Record getEntryById(String entryId){
			return SqlEx.dql()
					.select("*")
					.from("t_sys_channe_partner_node_entry")
					.where("ENTRY_ID = '"+ entryId + "'")
					.limit(1)
					.toRecord();
		}
	}

	/**
	 * Builds, without committing, the deletes for one partner and day. They remove the entry stock
	 * rows of the partner's entries, then the node rows under the partner's channel rows, then the
	 * channel rows themselves. The node delete finds its rows through a subquery on the channel
	 * table, so it is put before the channel delete; in the other order the subquery would find
	 * none. Summary rows in t_sys_product_kc_sj are left unchanged.
	 */
	private Transaction deleteEsti(String partnerNo,String date){
		Transaction t = SqlEx.transaction();
		Transaction t2 = SqlEx.transaction().addEx(
				SqlEx.delete("t_sys_product_kc_sj_channel")
				.where(" PARTNER_NO = '"+partnerNo+"' ")
				.and("YEAR_MONTH_DAY = '" + date + "'"));
		Transaction t4 = SqlEx.transaction().addEx(
				SqlEx.delete("t_sys_product_kc_sj_channel_entry")
				.where(" YEAR_MONTH_DAY = '" + date + "' ")
				.and(" ENTRY_ID IN (SELECT ENTRY_ID FROM t_sys_channe_partner_node_entry WHERE delete_time IS NULL"
						+ " AND PARTNER_NODE_ID IN (SELECT PARTNER_NODE_ID FROM t_sys_channe_partner_node WHERE partner_no='"+partnerNo+"' AND delete_time IS NULL))"));
		t.putTr(t4);
		Transaction t1 = SqlEx.transaction().addEx(SqlEx.delete("t_sys_product_kc_sj_channel_node")
				.where("SJ_CHANNEL_ID IN (SELECT SJ_CHANNEL_ID FROM t_sys_product_kc_sj_channel WHERE PARTNER_NO = '"+partnerNo+"' AND YEAR_MONTH_DAY = '" + date + "'  )"));
		t.putTr(t1);
		t.putTr(t2);
		return t;
	}
	/**
	 * Appends one history row stamped with DateUtils.now() and returns toResult's success flag.
	 */
	@Override
	public boolean saveEstiHistory(String PARTNER_NUMBER,String SET_TYPE,String DATA_DATE,String PRO_ID,int COUNT,String KW_ID,String USER_ID){
		return SqlEx.insert("t_sys_channe_partner_esti_history")
				.column("PARTNER_NUMBER","SET_TYPE","DATA_DATE","PRO_ID","COUNT","KW_ID","USER_ID","CREATE_TIME")
				.value(PARTNER_NUMBER,SET_TYPE,DATA_DATE,PRO_ID,COUNT,KW_ID,USER_ID,DateUtils.now()).toResult();
	}
}
