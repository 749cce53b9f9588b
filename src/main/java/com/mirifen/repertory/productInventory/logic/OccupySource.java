/*
 * Computes how much of a product is occupied for one selling day and stock location, broken down
 * by sales channel, as an implementation of Source. Most channel methods call StockUtil.getOccupy,
 * filtered either by a partner-number list or by an occupy type from InventoryConfig, and sum the
 * PRO_COUNT column of the returned records. mendian and buffer query t_sys_product_occupy
 * directly, and disable sums logged scrap quantities over a configured hour window. shanghai and
 * wuhan hand off to the estimate source from GlobalLogics. Methods that filter by occupy type call
 * StockUtil.setStockGroup before their query.
 */
package com.mirifen.repertory.productInventory.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.productInventory.Source;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.repertory.sold.SoldReportUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OccupySource implements Table,Source{

	@Override
	public boolean isNew(String sellingDate) {
		// Returns true when DateUtils.getDateDiff from the fixed date to sellingDate is zero or
		// more.
		return DateUtils.getDateDiff("2016-12-26",sellingDate) >= 0;
	}
	

	@Override
	public int weixinSmall(String sellingDate, String proId, String kw_id) {
		int result=0;
		// sellingDate is passed as both ends of the range, and the occupy type is an empty string,
		// so only the single partner number from ChannelUtil narrows the records.
		RecordSet rc=StockUtil.getOccupy(sellingDate,sellingDate,kw_id,proId,"",Arrays.asList(ChannelUtil.weixinSmallPartnerNo()));
		result=(int) rc.sumInt("PRO_COUNT");
		return result;
	}

	@Override
	public int otherOnline(String sellingDate, String proId, String kw_id) {
		int result=0;
		// The partner list comes from the SoldReportUtil singleton. The query has the same shape
		// as weixinSmall, but with a list of partners in place of one.
		List<String> partnerNos = SoldReportUtil.getInstance().getDiSanFangXianShangPartnerNo();
		RecordSet rc = StockUtil.getOccupy(sellingDate,sellingDate,kw_id,proId,"",partnerNos);
		result = (int)rc.sumInt("PRO_COUNT");
		return result;
	}

	@Override
	public int otherOffline(String sellingDate, String proId, String kw_id) {
		int result=0;
		
		// Same query as otherOnline, using the offline partner list instead.
		List<String> partnerNos = SoldReportUtil.getInstance().getDiSanFangXianXiaPartnerNo();
		RecordSet rc = StockUtil.getOccupy(sellingDate,sellingDate,kw_id,proId,"",partnerNos);
		
		result = (int)rc.sumInt("PRO_COUNT");
		return result;
	}

	@Override
	public int shanghai(String sellingDate, String proId, String kw_id) {
		return GlobalLogics.getSourceEstimate().shanghai(sellingDate, proId, kw_id);
	}

	@Override
	public int fencang(String sellingDate, String proId, String kwId) {
		int result=0;
		// The grouping is set on StockUtil before getOccupy runs. weixinSmall, otherOnline,
		// otherOffline, yunyingTob and yunyingToc make no such call.
		StockUtil.setStockGroup("PARTNER_NO",false);
		
		Record kw = GlobalLogics.getProStorage().getSingleKw(kwId);
		String inKw = "";
		if(kw.getInt("KW_TYPE") != 0){
			inKw = kwId;
		}
		
		// The location argument is empty here. kwId is instead passed as the only entry of the
		// list argument, which other methods fill with partner numbers.
		RecordSet rc1 = StockUtil.getOccupy(sellingDate,sellingDate,"",proId,InventoryConfig.fenCang+"",Arrays.asList(kwId));
		result=(int) rc1.sumInt("PRO_COUNT");
		return result;
	}

	@Override
	public int sheJi(String sellingDate, String proId, String kwId) {
		int result=0;
		
		StockUtil.setStockGroup("PARTNER_NO",false);
		
		// The partner list is empty, so only the sheJi occupy type, turned into a string by the +
		// "", filters the records for this location.
		RecordSet rc1 = StockUtil.getOccupy(sellingDate,sellingDate,kwId,proId,InventoryConfig.sheJi+"",new ArrayList());
		int occupy = (int)rc1.sumInt("PRO_COUNT");
		result=occupy;
		return result;
	}

	@Override
	public int weixin(String sellingDate, String proId, String kwId) {
		int result=0;
		return result;
	}

	@Override
	public int tmall(String sellingDate, String proId, String kwId) {
		int result=0;
		return result;
	}

	@Override
	public int ditui(String sellingDate, String proId, String kw_id) {
		int result=0;
		StockUtil.setStockGroup("PARTNER_NO",false);
		// Same shape as sheJi, with the diTuiId occupy type.
		RecordSet rc1 = StockUtil.getOccupy(sellingDate,sellingDate,kw_id,proId,InventoryConfig.diTuiId+"",new ArrayList());
		result = (int) rc1.sumInt("PRO_COUNT");
		return result;
	}

	@Override
	public int yunyingTob(String sellingDate, String proId, String kwIds) {
		int result=0;
		// Uses the four-argument getOccupy overload. Partner numbers are the ToB ones that
		// ChannelUtil returns for yunyingId, and kwIds is passed through unchanged.
		RecordSet rc = StockUtil.getOccupy(sellingDate, proId, ChannelUtil.getTobPartnerNo(InventoryConfig.yunyingId.intValue(),""), kwIds);
		result = (int) rc.sumInt("PRO_COUNT");
		return result;
	}

	@Override
	public int yunyingToc(String sellingDate, String proId, String kwIds) {
		int result=0;
		
		// ToC counterpart of yunyingTob, taking its partner numbers from getTocPartnerNo.
		RecordSet rc = StockUtil.getOccupy(sellingDate, proId,  ChannelUtil.getTocPartnerNo(InventoryConfig.yunyingId.intValue(),""), kwIds);
		result = (int)rc.sumInt("PRO_COUNT");
		return result;
		
	}

	@Override
	public int mendian(String sellingDate, String proId,String kwId) {
		int result=0;
		// Date, product and location values are escaped with sqlValue before being quoted into the
		// SQL. The occupy type comes from InventoryConfig and is inserted as is.
		String sql="SELECT SUM(PRO_COUNT) AS QUANTITY FROM t_sys_product_occupy WHERE OCCUPY_DATE='"+sqlValue(sellingDate)+"' AND "
				+ "PRO_ID='"+sqlValue(proId)+"' AND OCCUPY_TYPE = '"+InventoryConfig.menDianId+"'";
		// An empty kwId drops the location filter, so all locations are summed. kwId must not be
		// null, because length() is called on it.
		if(kwId.length()>0){
			sql += " AND KW_ID IN ("+Constants.formatString(sqlValue(kwId))+")";
		}
		// Q.map returns a single record, and the total is read from the QUANTITY alias.
		Record r = Q.map(sql);
		result=(int)r.getInt("QUANTITY");
		
		return result;
	}

	@Override
	public int renli(String sellingDate, String proId, String kw_id) {
		int result=0;
		StockUtil.setStockGroup("PARTNER_NO",false);
		// Same query shape as sheJi, with the renLi occupy type.
		RecordSet rc2 = StockUtil.getOccupy(sellingDate, sellingDate, kw_id, proId, InventoryConfig.renLi+"",new ArrayList());
		int occupy = (int) rc2.sumInt("PRO_COUNT");
		result=occupy;
		return result;
	}

	@Override
	public int supplyChain(String sellingDate, String proId, String kw_id) {
		int result=0;
		StockUtil.setStockGroup("PARTNER_NO",false);
		// Same query shape as sheJi, with the supplyChain occupy type.
		RecordSet rc2 = StockUtil.getOccupy(sellingDate, sellingDate, kw_id, proId, InventoryConfig.supplyChain+"",new ArrayList());
		int occupy = (int) rc2.sumInt("PRO_COUNT");
		result=occupy;
		return result;
	}

	@Override
	public int buffer(String sellingDate, String proId, String kw_id) {
		int result=0;
		// Same query as mendian, except that the occupy type is InventoryConfig.buffer.
		String sql="SELECT SUM(PRO_COUNT) AS QUANTITY FROM t_sys_product_occupy WHERE OCCUPY_DATE='"+sqlValue(sellingDate)+"' AND "
				+ "PRO_ID='"+sqlValue(proId)+"' AND OCCUPY_TYPE = '"+InventoryConfig.buffer+"'";
		if(kw_id.length()>0){
			sql += " AND KW_ID IN ("+Constants.formatString(sqlValue(kw_id))+")";
		}
		Record r = Q.map(sql);
		result=(int)r.getInt("QUANTITY");
		
		return result;
		
	}

	@Override
	public int channelTob(String sellingDate, String proId, String kwIds) {
		int result=0;
		return result;
	}

	@Override
	public int channelToc(String sellingDate, String proId, String kwIds) {
		int result=0;
		
		return result;
	}
	

	
	@Override
	public int channelToc_notfencang(String sellingDate, String proId, String planKwId) {
		int result=0;
		return result;
	}

	@Override
	public int wuhan(String sellingDate, String proId, String kw_id) {
		return GlobalLogics.getSourceEstimate().wuhan(sellingDate, proId, kw_id);
		            
	}
	
	@Override
	public int jingdong(String sellingDate, String proId, String kw_id) {
		int result=0;
		
		return result;
	}

	@Override
	public BigDecimal sold(String sellingDate, String lastDate, String proId, String kwId) {
		BigDecimal result = BigDecimal.ZERO;
		
		return result;
	}

	@Override
	public BigDecimal dispatch(String sellingDate, String lastDate, String proId, String kwId) {
		BigDecimal result = BigDecimal.ZERO;
		
		return result;
	}

	@Override
	public BigDecimal disable(String sellingDate, String lastDate, String proId, String kwId) {
		BigDecimal result = BigDecimal.ZERO;
		
        // The hour window comes from the inventory config of this location.
        Record config = InventoryConfig.getInventoryConfig(kwId);
        // Each hour passes through Constants.strLen1To2 before being joined with ":00" into a time
        // of day.
        String beginHour = Constants.strLen1To2(config.getInt("BEGIN_HOUR") + "");
        String endHour = Constants.strLen1To2(config.getInt("END_HOUR") + "");

        //scrap quantity logged from the configured begin hour until the end hour of the next day
        String baofeiId = "3098495821795115727";
		// Positional format arguments fill the remark type, product and both time bounds, while
		// the location is joined into the string directly. Both bounds are inclusive. With begin
		// hour 08 and end hour 20, the window runs from sellingDate 08:00 to 20:00 on the
		// following day.
		String baofeiSql = String.format("SELECT SUM(t2.REMARK_VALUE) quantity FROM `t_sys_product_inventory_log` t1 " +
                "LEFT JOIN t_sys_product_inventory_log_remark t2 " +
                "ON t1.LOG_ID = t2.LOG_ID WHERE t2.REMARK_TYPE_ID = '%1$s' " +
                "AND t1.PRO_ID = '%2$s' AND t1.CREATE_TIME >= '%3$s' AND t1.CREATE_TIME <='%4$s' " +
                "AND KW_ID='"+sqlValue(kwId)+"' "
        ,baofeiId,sqlValue(proId), sqlValue(sellingDate + " " + beginHour + ":00"), sqlValue(DateUtils.getAddDateByDay(sellingDate, 1, "yyyy-MM-dd") + " " + endHour + ":00"));
		
		// The summed REMARK_VALUE, read as a decimal from the quantity alias, is the result.
		BigDecimal c9 = Q.map(baofeiSql).getDecimal("quantity");
		result = c9;
		return result;
	}


	@Override
	public BigDecimal jieyu(String sellingDate, String kccreateDate, String kwId, String proId, List kwid) {
		BigDecimal result = BigDecimal.ZERO;
		
		return result;
	}


	@Override
	public BigDecimal chanliang(String sellingDate, String kccreateDate, String kwId, String proId) {
		BigDecimal result = BigDecimal.ZERO;
		
		return result;
	}

	/**
	 * Doubles backslashes and single quotes so a value stays inside its quotes. For example,
	 * O'Neil becomes O''Neil and a\b becomes a\\b. A null value is returned as null.
	 */
	private static String sqlValue(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
	}

}
