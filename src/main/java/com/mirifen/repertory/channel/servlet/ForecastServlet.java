/*
 * Serves the web methods under "channel_forecast/" for channel sales forecasts, meaning estimated
 * stock per warehouse (KW_ID), product, partner and date. Each method reads its input from
 * JsonParams, QueryParams or the raw request, delegates to ForecastLogic and other GlobalLogics
 * services, and usually wraps the result in BackResult. Many methods accept either an explicit
 * KW_ID and PARTNER_NO or a POOL_ID; with a pool, the warehouse comes from the pool and the
 * partner, when not given, from the pool's first partner. Writes that succeed are followed by a
 * history or estimate-change record. The Erp3 methods chain together: validate a JSON batch, check
 * it against recent quantities, then save or clear it row by row.
 */
package com.mirifen.repertory.channel.servlet;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpClient;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.t_sys_kw;
import com.mirifen.entity.t_sys_product;
import com.mirifen.repertory.channel.ForecastLogic;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.entity.StrategyItemBean;
import com.mirifen.repertory.channel.entity.bo.StrategyBO;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless apart from the inherited base class; every handler gets what it needs from its
 * arguments and from the GlobalLogics singletons, so handlers can be called in any order.
 */
public class ForecastServlet extends PreparedFilterServlet {

	/*
	 * config logic
	 */
	@WebMethod("channel_forecast/createStrategy")	
	public Object createStrategy(JsonParams q) {

		// The strategy gets a freshly generated id and the current user as its updater; any id
		// sent by the client is overwritten.
		StrategyBO bo = q.getEntity(StrategyBO.class);
		bo.setStrategyId(RandomUtils.generateStrId());
		bo.setUpdateTime(DateUtils.now());
		bo.setUpdateUserId(Current.getUser().getUserId());
		bo.setUpdateUserName(Current.getUser().getDisplayName());
		
		// Each item is tied to the new strategy id, gets its own generated id, and copies the
		// product short name and warehouse name so the saved rows carry display names alongside
		// the ids.
		for (StrategyItemBean item : bo.getStrategyItemList()) {
			item.setStrategyId(bo.getStrategyId());
			item.setStrategyItemId(RandomUtils.generateStrId());
			t_sys_product product = GlobalLogics.getSysProduct().getProductById(item.getProId());
			t_sys_kw kw = ChannelUtil.getKw(item.getKwId() );
			item.setProName(product.getProNameSx());
			item.setKwName(kw.getKwName());
		}
		
		boolean s = GlobalLogics.getChannelManage().getStrategy().createStrategy(bo);
		
		return BackResult.success(s);
	}
	
	@WebMethod("channel_forecast/updateStrategy")	
	public Object updateStrategy(JsonParams q) {

		StrategyBO bo = q.getEntity(StrategyBO.class);
		bo.setUpdateTime(DateUtils.now());
		bo.setUpdateUserId(Current.getUser().getUserId());
		bo.setUpdateUserName( Current.getUser().getDisplayName() );
		
		for (StrategyItemBean item : bo.getStrategyItemList()) {
			item.setStrategyId(bo.getStrategyId());
			String strategyItemId = item.getStrategyItemId();
			// Items that arrive with an id keep it, while null or empty ids get a new one. A
			// single update call can therefore both edit existing items and add new ones.
			if (strategyItemId == null || strategyItemId.isEmpty()) item.setStrategyItemId(RandomUtils.generateStrId());
			t_sys_product product = GlobalLogics.getSysProduct().getProductById(item.getProId());
			t_sys_kw kw = ChannelUtil.getKw(item.getKwId());
			item.setProName(product.getProNameSx());
			item.setKwName(kw.getKwName());
		}
		
		boolean s = GlobalLogics.getChannelManage().getStrategy().updateStrategy(bo);
		
		return BackResult.success(s);
	}

	@WebMethod("channel_forecast/removeStrategyItemById")	
	public Object removeStrategyItemById(JsonParams q) {
		// checkGetString makes "id" required; unlike removeStrategyById, item removal records no
		// updating user.
		String id = q.checkGetString("id");

		boolean s = GlobalLogics.getChannelManage().getStrategy().removeStrategyItemById(id);
		
		return BackResult.success(s);
	}
	
	@WebMethod("channel_forecast/removeStrategyById")	
	public Object removeStrategyById(JsonParams q) {
		String id = q.checkGetString("id");
		
		// The acting user is passed along so the logic layer receives who removed the strategy.
		String updateUserId = Current.getUser().getUserId();
		String updateUserName = Current.getUser().getDisplayName();
		
		boolean s = GlobalLogics.getChannelManage().getStrategy().removeStrategyById(id, updateUserId, updateUserName);
		
		return BackResult.success(s);
	}

	@WebMethod("channel_forecast/getStrategyById")	
	public Object getStrategyById(JsonParams q) {
		String id = q.checkGetString("id");

		StrategyBO bo = GlobalLogics.getChannelManage().getStrategy().getStrategyById(id);
		
		return BackResult.data(bo);
	}

	@WebMethod("channel_forecast/getStrategyList")	
	public Object getStrategyList(JsonParams q) {
		// Each filter is read with getStringDef, so any of status, channel and warehouse may be
		// left out of the request.
		String status = q.getStringDef("status");
		String channelId = q.getStringDef("channelId");
		String kwId = q.getStringDef("kwId");

		List list = GlobalLogics.getChannelManage().getStrategy().getList(status, channelId, kwId);
		
		return BackResult.data(list);
	}
	
	@WebMethod("channel_forecast/fush_channel_Sj")
	public Object fush_channel_Sj(JsonParams q){
		// Ignores the request entirely: it always runs for the configured channel id and a fixed
		// start date literal, and it returns the bare boolean without a BackResult wrapper.
		boolean b=GlobalLogics.getChannelManage().getForecast ().fush_channel_Sj(InventoryConfig.channelId,"2016-11-01");
		return b;
	}
	//清空实际库存+预估库存
	@WebMethod("channel_forecast/clearStockSetQuantity")
	public Object clearStockSetQuantity(HttpServletRequest req,JsonParams q,QueryParams qp){
		
		// POOL_ID is optional, while product, date, warehouse and partner are required.
		String POOL_ID=q.getString("POOL_ID","");
		String proId=q.checkGetString("PRO_ID");
		String date=q.checkGetString("DATE");
		String kwId=q.checkGetString("KW_ID");	
		String partnerNo=q.checkGetString("PARTNER_NO");
		
		String offlineType="";
		// The offline type filter is the partner's type only when that type equals the configured
		// diTuiId, and stays an empty string otherwise. The same rule is repeated in the other
		// stock queries in this class.
		int offlineTypeId=ChannelUtil.getOfflineTypeId(partnerNo);
		if(offlineTypeId==InventoryConfig.diTuiId.intValue()){
			offlineType=offlineTypeId+"";
		}
		
		// 清空前的预估和占用，清空后存到日志表中
		RecordSet old_estimate=GlobalLogics.getProStorage().getOnlyEstimate(date, date, kwId,proId, offlineType,partnerNo);
		// The estimate and the order occupancy are read before clearing because the clear removes
		// the values that the change log below needs.
		ForecastLogic forecastLogic=GlobalLogics.getChannelManage().getForecast();
		RecordSet old_occupy=forecastLogic.getOccupy(date, date, kwId,proId, offlineType,partnerNo);
		
		// The clear comes after both snapshots are taken; reversing the order would log zeros.
		boolean s=GlobalLogics.getChannelManage().getForecast().clearStockSetQuantity(kwId,proId,partnerNo,date,POOL_ID);
		
		if(s){
			// 计算库存2
			Context ctx = PortalContext.getContext(req, qp, true, false);
			// A product missing from either snapshot counts as 0. For example, an estimate of 50
			// and an occupancy of 20 give an old sellable value of 30, and the log row records old
			// estimate 50, new estimate 0, occupancy 20 and sellable 30.
			Record o=old_occupy.findEq("PRO_ID",proId);
			int old_occ=o.isEmpty()?0:(int)o.getInt("PRO_COUNT");
			Record e=old_estimate.findEq("PRO_ID",proId);
			int old_es=e.isEmpty()?0:(int)e.getInt("PRO_COUNT");
			long old_can= old_es - old_occ;
			GlobalLogics.getChannelManage().getForecast().saveUpdateKcYs(kwId, proId, ctx.getUser_id(), date, old_es,0, old_occ,(int)old_can,partnerNo,POOL_ID);
		} 
		
		return BackResult.success(s);
	}

	@WebMethod("channel_forecast/getSuperUser")
	public Object getSuperUser(JsonParams q){
		RecordSet rs=GlobalLogics.getChannelManage().getForecast().getSuperUser();
		return BackResult.data(rs);
	}

	//预出信息
	@WebMethod("channel_forecast/query_forecast_kpi")
	public Object query_forecast_kpi(JsonParams q){
		String POOL_ID=q.getString("POOL_ID","");
		String date=q.checkGetString("date");
		String kw_id=q.checkGetString("kw_id");
		String partner_no=q.getString("partner_no","");
		// BZDD defaults to 9 and the offline type defaults to the configured channel id when the
		// caller omits them.
		int BZDD=q.getInt("BZDD",9);
		String offlineTypeId = q.getString("offlineTypeId", InventoryConfig.channelId+"");
		Record r=GlobalLogics.getChannelManage().getForecast().query_forecast_kpi(date,offlineTypeId,POOL_ID,kw_id,partner_no,BZDD);
		return BackResult.data(r);
	}
	
	//获取实时预测
	@WebMethod("channel_forecast/query_stock_by_partnerNo")
	public Object query_stock_by_partnerNo(JsonParams q){
		
		String KW_ID=q.checkGetString("KW_ID");
		String BEGIN_DATE=q.checkGetString("BEGIN_DATE");
		// The query window runs from BEGIN_DATE to seven days later, formatted as yyyy-MM-dd.
		String END_DATE=DateUtils.getAddDateByDay(BEGIN_DATE,7,"yyyy-MM-dd");
		
		String partnerNo=q.checkGetString("PARTNER_NO");
		String offlineType="";
		int offlineTypeId=ChannelUtil.getOfflineTypeId(partnerNo);	
		if(offlineTypeId==InventoryConfig.diTuiId.intValue()){
			offlineType=offlineTypeId+"";
		}		
		// The stock grouping is set to PARTNER_NO just before getStock, as in the copy variant
		// below.
		StockUtil.setStockGroup("PARTNER_NO", false);
		String PRO_IDS=q.getString("PRO_IDS");
		// When no product list is given, every product id is joined with commas so the query
		// covers all products.
		if(PRO_IDS==null||PRO_IDS.length() <= 0){
			PRO_IDS=GlobalLogics.getSysProduct().getAllProducts().joinColumnValues("PRO_ID", ",");
		}
		RecordSet stock=StockUtil.getStock(BEGIN_DATE,END_DATE,KW_ID,PRO_IDS, offlineType,partnerNo);
		RecordSet down = GlobalLogics.getSysSold().getProDownOffline(BEGIN_DATE,END_DATE);
		// PRO_COUNT is renamed to SJ_COUNT. DOWN is true when the offline-down list has a row with
		// the same OFFLINE_DATE and PRO_ID.
		for(Record e:stock){
			e.put("SJ_COUNT", e.remove("PRO_COUNT"));
			String date = e.getString("DATE");
			String proId = e.getString("PRO_ID");
			boolean isDown = (down.findEq("OFFLINE_DATE", date,"PRO_ID", proId).size()>0);
			e.put("DOWN", isDown);
		}
		// The response is keyed by product and then by date, so the client can look up one cell
		// per product and day.
		return BackResult.data(stock.toRecordMapping("PRO_ID","DATE"));
	}
	
	// 获取实时预测,复制使用,只查询开始日期当天的可售预估
	@WebMethod("channel_forecast/query_stock_by_partnerNo_for_copy")
	public Object query_stock_by_partnerNo_for_copy(JsonParams q){
		
		String KW_ID=q.checkGetString("KW_ID");
		String BEGIN_DATE=q.checkGetString("BEGIN_DATE");
		// The end date equals the begin date, so only that single day's estimate is read.
		String END_DATE=BEGIN_DATE;
		String partnerNo=q.checkGetString("PARTNER_NO");
		String offlineType="";
		int offlineTypeId=ChannelUtil.getOfflineTypeId(partnerNo);	
		if(offlineTypeId==InventoryConfig.diTuiId.intValue()){
			offlineType=offlineTypeId+"";
		}		
		StockUtil.setStockGroup("PARTNER_NO", false);
		String PRO_IDS=q.getString("PRO_IDS");
		if(PRO_IDS==null||PRO_IDS.length() <= 0){
			PRO_IDS=GlobalLogics.getSysProduct().getAllProducts().joinColumnValues("PRO_ID", ",");
		}
		RecordSet Estimate = GlobalLogics.getProStorage().getOnlyEstimate(BEGIN_DATE, END_DATE, KW_ID,PRO_IDS, offlineType,partnerNo);
		RecordSet allPros = GlobalLogics.getSysProduct().getAllProduct();		
		// Estimate rows get PRO_NAME and PRO_NAME_SX from the product list; rows whose product is
		// not found are returned without names. The RecordSet is returned without a BackResult
		// wrapper.
		for(Record es:Estimate){
			 Record p = allPros.findEq("PRO_ID",es.getString("PRO_ID"));
			 if(!p.isEmpty()){
				 es.put("PRO_NAME", p.getString("PRO_NAME"));
				 es.put("PRO_NAME_SX", p.getString("PRO_NAME_SX"));
			 }			
		}
		return Estimate;
	}
		
	//获取库房实时预测
	@WebMethod("channel_forecast/query_kwStock")
	public Object query_kwStock(JsonParams q){
		
		String kwId=q.checkGetString("KW_ID");
		String beginDate=q.checkGetString("BEGIN_DATE");		
		String endDate=DateUtils.getAddDateByDay(beginDate,7,"yyyy-MM-dd");
		
		// Empty strings for the product list, offline type and partner ask for the warehouse-wide
		// stock over the seven-day window.
		RecordSet rs=StockUtil.getStock(beginDate,endDate,kwId,"","","");
		for(Record e:rs){
			e.put("SJ_COUNT", e.remove("PRO_COUNT"));
		}
		
		return BackResult.data(rs.toRecordMapping("PRO_ID","DATE"));
	}
	
	//查询预测库存
	//返回该合作伙伴下的节点的商品可售预估
	@WebMethod("channel_forecast/query_forecastNode_by_partnerNode")
	public Object query_forecastNode_by_partnerNode(JsonParams q){
		
		String BEGIN_DATE=q.checkGetString("BEGIN_DATE");
		String END_DATE=DateUtils.getAddDateByDay(BEGIN_DATE,7,"yyyy-MM-dd");
		String NODE_ID=q.checkGetString("NODE_ID");
		String USER_ID=q.checkGetString("USER_ID");
		// Without a POOL_ID both KW_ID and PARTNER_NO are required. With a pool both stay empty
		// and the pool selects the data.
		String POOL_ID=q.getString("POOL_ID","");
		String KW_ID="";
		String PARTNER_NO="";
		if(POOL_ID.length() <= 0){
			KW_ID=q.checkGetString("KW_ID");
			PARTNER_NO=q.checkGetString("PARTNER_NO");
		}
		RecordSet rs=GlobalLogics.getChannelManage().getForecast().query_forecastNode_by_partnerNode(
				USER_ID,NODE_ID,PARTNER_NO,BEGIN_DATE,END_DATE,KW_ID,POOL_ID);
		// Results are keyed by PRO_ID and then YEAR_MONTH_DAY.
		return BackResult.data(rs.toRecordMapping("PRO_ID","YEAR_MONTH_DAY"));
	}
	
	/**
     * 删除节点预测数据
     */
    @WebMethod("channel_forecast/delete_forecastNode_by_partnerNode")
    public boolean delete_forecastNode_by_partnerNode(JsonParams q){
    	String PARTNER_NO=q.checkGetString("PARTNER_NO");
		String YEAR_MONTH_DAY=q.checkGetString("YEAR_MONTH_DAY");
    	// Returns the bare boolean from the logic layer rather than a BackResult.
    	boolean b=GlobalLogics.getChannelManage().getForecast().clearStockSetQuantityEsti(PARTNER_NO,YEAR_MONTH_DAY);
    	return b;
    }
	
	
	//返回该合作伙伴下的节点的商品库存
	@WebMethod("channel_forecast/query_stockNode_by_partnerNo")
	public Object query_stockNode_by_partnerNo(JsonParams q){
		
		String POOL_ID=q.getString("POOL_ID","");
		String KW_ID="";
		String PARTNER_NO="";
		// PARTNER_NO is required only when no pool is given; with a pool it stays empty and is
		// still passed to getStockNodeEntry.
		if(POOL_ID.length() <= 0){
			PARTNER_NO=q.checkGetString("PARTNER_NO");
		}
		String BEGIN_DATE=q.checkGetString("BEGIN_DATE");
		// The partner's stock node entry supplies the nodeId and userId that the node forecast
		// query needs.
		Record node=ChannelUtil.getStockNodeEntry(PARTNER_NO);//获取合作伙伴的库存节点
		String nodeId=node.getString("nodeId");
		String userId=node.getString("userId");
		
		// The same JsonParams is rewritten with the resolved node, user and dates and then handed
		// to query_forecastNode_by_partnerNode, which reads these keys back. KW_ID is forced to
		// empty.
		q.put("KW_ID", "");
		q.put("NODE_ID", nodeId);
		q.put("USER_ID",userId);
		q.put("BEGIN_DATE", BEGIN_DATE);
		q.put("POOL_ID", POOL_ID);
		q.put("PARTNER_NO", PARTNER_NO);
		
		return  query_forecastNode_by_partnerNode(q);
		
	}
	//根据合作伙伴查询入库计划
	@WebMethod("channel_forecast/query_stockEntry")
	public Object query_stockEntry(JsonParams q){
		
		String POOL_ID=q.getString("POOL_ID","");
		String PARTNER_NO="";
		if(POOL_ID.length() <= 0){
			PARTNER_NO=q.checkGetString("PARTNER_NO");
		}else{
			
			// With a pool, the partner is the first one attached to it, and a pool with no
			// partners is rejected with an error telling the user to add one.
			RecordSet p=GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
    		if(p.size()<=0){
    			return BackResult.error("请为库存池添加合作伙伴");
    		}
    		PARTNER_NO=p.getFirstRecord().getString("PARTNER_NO");			
		}
		String BEGIN_DATE=q.checkGetString("BEGIN_DATE");
		String END_DATE=DateUtils.getAddDateByDay(BEGIN_DATE,7,"yyyy-MM-dd");
		
		RecordSet rs=GlobalLogics.getChannelManage().getForecast().query_stockEntry(BEGIN_DATE,END_DATE,PARTNER_NO);
		
		// Entries are keyed by ENTRY_ID and then YEAR_MONTH_DAY over the seven-day window.
		return BackResult.data(rs.toRecordMapping("ENTRY_ID","YEAR_MONTH_DAY"));
	}
	
	//查询预估库存
	@WebMethod("channel_forecast/query_forecast_by_partnerNo")
	public Object query_forecast_by_partnerNo(JsonParams q){
		
		String POOL_ID=q.getString("POOL_ID","");
		String PARTNER_NO="";
		String KW_ID="";
		// OFFLINE_TYPE stays 0 when a pool is used together with an explicit PARTNER_NO. It is
		// taken from the pool only when the partner comes from the pool.
		int OFFLINE_TYPE=0;		
		if(POOL_ID.length() <= 0){
			PARTNER_NO=q.checkGetString("PARTNER_NO");
			KW_ID=q.checkGetString("KW_ID");
			OFFLINE_TYPE=q.checkGetInt("OFFLINE_TYPE");
		}
		else{
			Record po=GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);
			KW_ID=po.getString("KW_ID");
			PARTNER_NO=q.getString("PARTNER_NO","");	
			if(PARTNER_NO.length() <= 0){
				RecordSet p=GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
				
				if(p.size()<=0){
					return BackResult.error("请为库存池添加合作伙伴");
				}
				PARTNER_NO=p.getFirstRecord().getString("PARTNER_NO");
				OFFLINE_TYPE=(int)po.getInt("OFFLINE_TYPE_ID");
			}
		}
		
		String BEGIN_DATE=q.checkGetString("BEGIN_DATE");
		String END_DATE=DateUtils.getAddDateByDay(BEGIN_DATE,7,"yyyy-MM-dd");
		// 合作伙伴为多个、为"无"或查不到打包地点时IS_READ为1
		int IS_READ=0;
		// IS_READ is 0 only for a single partner (not the literal 无) whose brand record exists
		// with BZDD other than 1. Any of these gives 1: two or more comma-separated partners such
		// as "A,B", a missing brand record, or BZDD equal to 1.
		if(!PARTNER_NO.equals("无") && StringUtils2.splitList(PARTNER_NO,",",true).size()<=1){
			Record p=GlobalLogics.getChannelManage().getPartner().query_brand_by_partnerNo(300, PARTNER_NO).getFirstRecord();
			if(!p.isEmpty()){
				if(p.getInt("BZDD")==1){
					IS_READ=1;
				}
			}else{
				IS_READ=1;
			}
		}
		else{
			IS_READ=1;
		}
		// 将重复的合作伙伴去掉
			PARTNER_NO=SqlUtils.joinStrUnique(",", PARTNER_NO.split(",")); // 只有在合作伙伴有多个的情况下才会出现重复
		RecordSet rs=GlobalLogics.getChannelManage().getForecast().query_forecast_by_partnerNo(PARTNER_NO,OFFLINE_TYPE,BEGIN_DATE,END_DATE,KW_ID,POOL_ID);
		Object c=BackResult.data(rs.toRecordMapping("PRO_ID","YEAR_MONTH_DAY"));
		// The BackResult is converted to a JSONObject so that IS_READ can be added next to the
		// mapped data.
		JSONObject json=JSONObject.fromObject(c);
		json.put("IS_READ", IS_READ);
		return json;
	}
	
	// 存储预估库存
	@WebMethod("channel_forecast/save_forecast")
	public Object save_forecast(JsonParams q,HttpServletRequest req, QueryParams qp){
		
		Context ctx = PortalContext.getContext(req, qp, true, false);
		String POOL_ID=q.getString("POOL_ID","");
		
		// COUNT defaults to 0 when absent. It is the new absolute quantity, not a delta.
		long count=q.getInt("COUNT",0);
		int offlineType = q.checkGetInt("OFFLINE_TYPE");
		String KW_ID="";
		String PARTNER_NO="";
		String DATE=q.checkGetString("DATE");
		String PRO_ID=q.checkGetString("PRO_ID");
		if(POOL_ID.length() <= 0){
			// On the direct path the four keys are checked together before KW_ID and PARTNER_NO
			// are read.
			q.check("KW_ID", "PARTNER_NO", "DATE", "PRO_ID");
			KW_ID=q.checkGetString("KW_ID");
			PARTNER_NO=q.checkGetString("PARTNER_NO");
			
		}else{
			Record po=GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);			
			KW_ID=po.getString("KW_ID");
			PARTNER_NO=q.getString("PARTNER_NO","");
			if(PARTNER_NO.length() <= 0){
				RecordSet p=GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
				if(p.size()<=0){
					return BackResult.error("请为库存池添加合作伙伴");
				}
				PARTNER_NO=p.getFirstRecord().getString("PARTNER_NO");
			}			
		}
		boolean s = GlobalLogics.getChannelManage().getForecast().save_forecast(ctx, count, PRO_ID, KW_ID, PARTNER_NO, DATE,offlineType, POOL_ID);
		
		// 增加每日修改记录
		if(s){
			// The history row is written only after a successful save. Type "1" marks a per-unit
			// save here, while the box save in save_channel_box_esti uses "2".
			GlobalLogics.getChannelManage().getForecast().saveEstiHistory(PARTNER_NO, "1", DATE,PRO_ID, (int)count, KW_ID, Current.getUser().getUserId());
		}
		return BackResult.success(s);
	}
	
	//增减预估库存
	@WebMethod("channel_forecast/add_stock")
	public Object add_stock(HttpServletRequest req,JsonParams q, QueryParams qp){
		
		Context ctx = PortalContext.getContext(req, qp, true, false);
		String POOL_ID=q.getString("POOL_ID","");
		
		String KW_ID="";
		String PARTNER_NO="";	
		if(POOL_ID.length() <= 0){
			q.check("KW_ID", "PARTNER_NO", "DATE", "PRO_ID");
			KW_ID=q.checkGetString("KW_ID");
			PARTNER_NO=q.checkGetString("PARTNER_NO");
			
		}else{
			Record po=GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);			
			KW_ID=po.getString("KW_ID");
			PARTNER_NO=q.getString("PARTNER_NO","");
			if(PARTNER_NO.length() <= 0){
				RecordSet p=GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
				if(p.size()<=0){
					return BackResult.error("请为库存池添加合作伙伴");
				}
				PARTNER_NO=p.getFirstRecord().getString("PARTNER_NO");
			}
		}
		
		String DATE=q.checkGetString("DATE");
		String PRO_ID=q.checkGetString("PRO_ID");	
		
		
		// YS_COUNT, CAN_SOLD_COUNT, OCCUPY and OLD_COUNT come from the client and are logged as
		// sent. They are not recomputed here.
		int YS_COUNT=q.getInt("YS_COUNT", 0);
		int CAN_SOLD_COUNT=q.getInt("CAN_SOLD_COUNT", 0);
		int OCCUPY=q.getInt("OCCUPY", 0);		
		int OLD_COUNT=q.getInt("OLD_COUNT", 0);
		long count=q.getInt("COUNT", 0);
		long oldCount=q.getInt("OLD_COUNT", 0);
		// The stock is adjusted by the difference: COUNT 120 with OLD_COUNT 100 adds 20, and COUNT
		// 80 with OLD_COUNT 100 subtracts 20.
		long addCount=count-oldCount;
		
		//对外库存新增
        boolean s =GlobalLogics.getChannelManage().getForecast().add_stock(ctx, addCount, PRO_ID,KW_ID,PARTNER_NO,DATE,POOL_ID);
        
        // The estimate-change log and the outbound call both run only after add_stock succeeds.
        if(s){
	        // 预估库存增加完成之后调用存储计算库存2的方法
				GlobalLogics.getChannelManage().getForecast().saveUpdateKcYs(KW_ID, PRO_ID, ctx.getUser_id(), DATE, OLD_COUNT,YS_COUNT, OCCUPY, CAN_SOLD_COUNT,PARTNER_NO,POOL_ID);
	        
				// A single record is sent, carrying product, warehouse, the delta quantity and the
				// date, serialized as a JSON array in the "params" form field.
				RecordSet set = new RecordSet();
				set.add(Record.of("mat_id",PRO_ID,"store_id",KW_ID,"iUnitQty",addCount,"dcreatetime",DATE));
				Map<String, String> params = new HashMap<>();
				JSONArray listArray = JSONArray.fromObject(set);
				params.put("params", listArray.toString());
				log.info(null, "调用成品入库接口参数:{}"+ listArray.toString());
				
				// The host comes from the server.erp3.host setting. Any failure, whether the
				// response's success field is not "true" or an exception is thrown, is only
				// logged, and the returned result still reflects add_stock alone.
				try{
					String host = "http://" + GlobalConfig.get().getString("server.erp3.host") + "/ic/outPut/saveToOutPut.ht";
				    String res = HttpClient.post(host, params);
					JSONObject json = JSONObject.fromObject(res);			
					if (!json.getString("success").equals("true")) {
		        		log.error(null,null,"成品入库失败:{}" + json.getString("Msg"));
					}	
				}catch(Exception e){
		        	log.error(null,null,"成品入库失败:" + e.getMessage());
				}
				
			}	
		
		return BackResult.success(s);
	}
	
	
	// 在对外预估库存中对进行复制
	@WebMethod("channel_forecast/add_stock_copy")
	public Record add_stock_copy(HttpServletRequest req,JsonParams q, QueryParams qp){
		
		Context ctx = PortalContext.getContext(req, qp, true, false);		
		
		// This handler reads its keys from QueryParams, not from the JSON body.
		String KW_ID=qp.checkGetString("KW_ID");	
		String PARTNER_NO=qp.checkGetString("PARTNER_NO");
		
		String OLD_DATE=qp.checkGetString("OLD_DATE");
		String NEW_DATE=qp.checkGetString("NEW_DATE");
		
		
		String offlineType="";
		int offlineTypeId=ChannelUtil.getOfflineTypeId(PARTNER_NO);	
		if(offlineTypeId==InventoryConfig.diTuiId.intValue()){
			offlineType=offlineTypeId+"";
		}		
		
		// All product ids are included, so the copy covers every product that has an estimate on
		// OLD_DATE.
		String PRO_IDS = GlobalLogics.getSysProduct().getAllProducts().joinColumnValues("PRO_ID", ",");
		
		// 获取原日期的可售预估
		RecordSet old_estimate=GlobalLogics.getProStorage().getOnlyEstimate(OLD_DATE, OLD_DATE, KW_ID,PRO_IDS, offlineType,PARTNER_NO);
		
		// NEW_DATE's current estimate and occupancy are the starting point for each product's
		// delta.
		RecordSet old_new_day_estimate=GlobalLogics.getProStorage().getOnlyEstimate(NEW_DATE, NEW_DATE, KW_ID,PRO_IDS, offlineType,PARTNER_NO);
		
		ForecastLogic forecastLogic=GlobalLogics.getChannelManage().getForecast();
		RecordSet old_occupy=forecastLogic.getOccupy(NEW_DATE, NEW_DATE, KW_ID,PRO_IDS, offlineType,PARTNER_NO);//订单占用
		
		// Each product is brought to its OLD_DATE value on NEW_DATE by adding the difference. For
		// example, 30 on OLD_DATE and 10 on NEW_DATE add 20. Products with no OLD_DATE row are
		// left unchanged.
		for(Record r:old_estimate){
			String proId=r.getString("PRO_ID");
			Record o=old_occupy.findEq("PRO_ID",proId);
			int old_occ=o.isEmpty()?0:(int)o.getInt("PRO_COUNT");
			
			Record e=old_new_day_estimate.findEq("PRO_ID",proId);
			int old_es=e.isEmpty()?0:(int)e.getInt("PRO_COUNT");
			
			int new_es=(int)r.getInt("PRO_COUNT");
			long addCount=new_es-old_es;
		
			boolean s =GlobalLogics.getChannelManage().getForecast().add_stock(ctx, addCount, proId,KW_ID,PARTNER_NO,NEW_DATE,"");
			
			if(s){
					// The log stores the old and new estimates and an old sellable value equal to
					// the old NEW_DATE estimate minus NEW_DATE occupancy.
					GlobalLogics.getChannelManage().getForecast().saveUpdateKcYs(KW_ID, proId, ctx.getUser_id(), NEW_DATE, old_es, new_es, old_occ,old_es-old_occ,PARTNER_NO,"");
			}
		}
		
		// STATUS 1 is returned even if some add_stock calls returned false.
		Record result =new Record();
		result.put("STATUS", 1);
		result.put("MESSAGE", "全部复制成功");
		return result;
	}
	
	//对外库存比较
	@WebMethod("channel_forecast/get_stock_update_all")
	public Object get_stock_update_all(HttpServletRequest req,JsonParams q, QueryParams qp){
		
		
		String DATE=q.checkGetString("DATE");
		String PRO_ID=q.checkGetString("PRO_ID");
		
		String POOL_ID=q.getString("POOL_ID","");
		String KW_ID="";
		String PARTNER_NO="";		
		// Warehouse and partner are required only without a pool, and are otherwise passed as
		// empty strings.
		if(POOL_ID.length() <= 0){
			KW_ID=q.checkGetString("KW_ID");
			PARTNER_NO=q.checkGetString("PARTNER_NO");
		}		
		
		return GlobalLogics.getChannelManage().getForecast().getKcYsAll(KW_ID,PRO_ID,DATE, PARTNER_NO,POOL_ID);
	}
	
	//获取对外占用历史
	@WebMethod("channel_forecast/get_occupy_history_all")
	public Object get_occupy_history_all(HttpServletRequest req,JsonParams q, QueryParams qp){
		
		// All four keys are required even when a POOL_ID is also given.
		String KW_ID=q.checkGetString("KW_ID");
		String OCCUPY_DATE=q.checkGetString("OCCUPY_DATE");
		String PARTNER_NO=q.checkGetString("PARTNER_NO");
		String PRO_ID=q.checkGetString("PRO_ID");
        
        String POOL_ID=q.getString("POOL_ID","");
		
		return GlobalLogics.getChannelManage().getForecast().occupyHistory(OCCUPY_DATE, KW_ID, PRO_ID, PARTNER_NO,POOL_ID);
	}
	
	@WebMethod("channel_forecast/add_stockEntry")
	public Object add_stockEntry(HttpServletRequest req,JsonParams q, QueryParams qp){
		
		Context ctx = PortalContext.getContext(req, qp, true, false);
		q.getString("OFFLINE_TYPE_ID");
		String entryId=q.checkGetString("ENTRY_ID");
		String date=q.checkGetString("DATE");
		String partnerNo=q.getString("PARTNER_NO");
		
		String POOL_ID=q.getString("POOL_ID","");
		
		// The entry quantity is changed by COUNT minus OLD_COUNT, each defaulting to 0. factId
		// defaults to "1".
		int oldCount=q.getInt("OLD_COUNT", 0);
		int newCount=q.getInt("COUNT", 0);
		int addCount=newCount-oldCount;
		String factId=q.getString("factId", "1");
		String userId=ctx.getUser_id();		
		
		boolean s=GlobalLogics.getChannelManage().getForecast().add_stockEntry(ctx, entryId, date, addCount, partnerNo,POOL_ID,factId,userId);
		
		return BackResult.success(s);
	}
	
	//修改节点预测值
	@WebMethod("channel_forecast/save_forecastNode")
	public Object save_forecastNode(HttpServletRequest req,JsonParams q, QueryParams qp){
		
		Context ctx = PortalContext.getContext(req, qp, true, false);
		String POOL_ID=q.getString("POOL_ID","");
		int offlineType = q.checkGetInt("OFFLINE_TYPE");
		String KW_ID="";
		String PARTNER_NO="";
		// With a POOL_ID, KW_ID stays empty, which selects the stock-node path below.
		if(POOL_ID.length() <= 0){
			KW_ID=q.checkGetString("KW_ID");
			PARTNER_NO=q.checkGetString("PARTNER_NO");
		}
		String DATE=q.checkGetString("DATE");
		String PRO_ID=q.checkGetString("PRO_ID");		
		String NODE_ID=q.checkGetString("NODE_ID");
		long count=q.getInt("COUNT", 0);
		
		long old_count=q.getInt("OLD_COUNT", 0);
		// As elsewhere, the node forecast is adjusted by the difference between the new and old
		// counts.
		long add_count=count-old_count;
		
		String userId=q.checkGetString("USER_ID");
		Current.getUser().getUserId();
		
		String factId=q.getString("factId", "1");
		
		boolean s=false;
		// An empty warehouse routes to the stock-node update and a known warehouse to the
		// per-warehouse node update. Both receive the delta and USER_ID taken from the request.
		if(KW_ID.isEmpty()){
			//如果没有KW_ID,则表示从库存节点进行修改			
			s=GlobalLogics.getChannelManage().getForecast().pointKw_addQuantity_forecastNode(ctx, add_count, PRO_ID, PARTNER_NO, DATE, offlineType, NODE_ID, userId, POOL_ID, factId, userId);
		}else{			
			s=GlobalLogics.getChannelManage().getForecast().addQuantity_forecastNode(ctx, add_count, PRO_ID, KW_ID, PARTNER_NO, DATE, offlineType, POOL_ID, NODE_ID, userId);
		}
		
		return BackResult.success(s);
	}
	
	/**
	 * Not a web method; it gives if_alert and if_alert4Erp3 one place to fetch the partner's
	 * recent quantity for a product.
	 */
	public int getRecentGetGoodsCount(String PARTNER_NO,String KW_ID,String OFFLINE_TYPE_ID,String PRO_ID){
		
		return GlobalLogics.getChannelManage().getForecast().getRecentGetGoodsCount(PARTNER_NO,KW_ID,OFFLINE_TYPE_ID,PRO_ID);		
	}
	
	@WebMethod("channel_forecast/if_alert")
	public Record if_alert(HttpServletRequest req,JsonParams q, QueryParams qp){
		
		PortalContext.getContext(req, qp, true, false);		
		String PARTNER_NO=q.checkGetString("PARTNER_NO");
		String KW_ID=q.checkGetString("KW_ID");
		String OFFLINE_TYPE_ID=q.checkGetString("OFFLINE_TYPE_ID");
		String PRO_ID=q.checkGetString("PRO_ID");
		int BOX_SPEC=q.checkGetInt("BOX_SPEC");
		
		long BOX_COUNT=q.checkGetInt("COUNT");
		int ALL_PRO_COUNT=0;
		// Quantities are normalised to items. A box spec of 999 takes COUNT as the item count
		// directly, and any other spec converts boxes to items through getReallyBoxProCount.
		if(BOX_SPEC!=999){
			ALL_PRO_COUNT=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(PRO_ID, BOX_SPEC, (int)BOX_COUNT, String.valueOf(OFFLINE_TYPE_ID));
		}else{
			ALL_PRO_COUNT=(int)BOX_COUNT;
		}
		
		int recentCount=getRecentGetGoodsCount(PARTNER_NO,KW_ID,OFFLINE_TYPE_ID,PRO_ID);
		
		String XS=GlobalConfig.get().getString("qd.esti.alert.xs","1.2");
		
		Record out_rec=new Record();
		
		out_rec.put("OLD_ESTI",recentCount);
		out_rec.put("NEW_ESTI",ALL_PRO_COUNT);
		out_rec.put("XS", XS);
		// No alert is raised without recent history. Otherwise it fires when the new count exceeds
		// the recent count times XS, truncated to int: with recent 100 and XS 1.2 the limit is
		// 120, so 121 alerts and 120 does not.
		if(recentCount<=0){
			out_rec.put("ALERT", 0);
		}else{
			double m=recentCount*Float.parseFloat(XS);
			if((int)m<ALL_PRO_COUNT){
				out_rec.put("ALERT", 1);
			}else{
				out_rec.put("ALERT", 0);
			}
		}
		
		return out_rec;
	}
	
	//存储根据箱预估
	@WebMethod("channel_forecast/save_channel_box_esti")
	public Object save_channel_box_esti(HttpServletRequest req,JsonParams q, QueryParams qp){
		
		Context ctx = PortalContext.getContext(req, qp, true, false);		
		
		String POOL_ID=q.getString("POOL_ID","");		
		String PARTNER_NO="";
		String KW_ID="";
		int OFFLINE_TYPE_ID=0;	
		// Same warehouse and partner resolution as save_forecast. OFFLINE_TYPE_ID stays 0 when a
		// pool is used with an explicit partner.
		if(POOL_ID.length() <= 0){			
			PARTNER_NO=q.checkGetString("PARTNER_NO");
			KW_ID=q.checkGetString("KW_ID");
			OFFLINE_TYPE_ID=q.checkGetInt("OFFLINE_TYPE_ID");
		}else{
			Record po=GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);			
			KW_ID=po.getString("KW_ID");
			PARTNER_NO=q.getString("PARTNER_NO","");
			if(PARTNER_NO.length() <= 0){
				RecordSet p=GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
				if(p.size()<=0){
					return BackResult.error("请为库存池添加合作伙伴");
				}
				PARTNER_NO=p.getFirstRecord().getString("PARTNER_NO");
				OFFLINE_TYPE_ID=(int)po.getInt("OFFLINE_TYPE_ID");
			}
		}
		 
		String PRO_ID=q.checkGetString("PRO_ID");
		int BOX_SPEC=q.checkGetInt("BOX_SPEC");
		String YEAR_MONTH_DAY=q.checkGetString("YEAR_MONTH_DAY");
		long BOX_COUNT=q.checkGetInt("COUNT");
		
		
		// The box count is converted to an item count, and both are saved so the estimate keeps
		// its item total together with the box count and spec.
		int ALL_PRO_COUNT=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(PRO_ID, BOX_SPEC, (int)BOX_COUNT, String.valueOf(OFFLINE_TYPE_ID));

		boolean b=GlobalLogics.getChannelManage().getForecast().save_forecastEsti(ctx, ALL_PRO_COUNT, PRO_ID, KW_ID, PARTNER_NO, YEAR_MONTH_DAY,OFFLINE_TYPE_ID,POOL_ID,(int)BOX_COUNT, BOX_SPEC);
		if(b){
			// History type "2" records the box count, not the converted item count.
			GlobalLogics.getChannelManage().getForecast().saveEstiHistory(PARTNER_NO, "2", YEAR_MONTH_DAY, PRO_ID, (int)BOX_COUNT, KW_ID, Current.getUser().getUserId());
		}
		return  BackResult.data(b);
	}
	
	@WebMethod("channel_forecast/query_forecast_by_channel_box")
	public Record query_forecast_by_channel_box(HttpServletRequest req,QueryParams qp,JsonParams q ){
		
		PortalContext.getContext(req, qp, true, true);		
		String POOL_ID=q.getString("POOL_ID","");		
		String PARTNER_NO="";
		String KW_ID="";
		// Defaults to "4" and keeps that value when a pool is used with an explicit partner.
		String OFFLINE_TYPE_ID="4";		
		if(POOL_ID.length() <= 0){			
			PARTNER_NO=q.checkGetString("PARTNER_NO");
			KW_ID=q.checkGetString("KW_ID");
			OFFLINE_TYPE_ID=q.checkGetString("OFFLINE_TYPE");
		}else{
			Record po=GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);			
			KW_ID=po.getString("KW_ID");
			PARTNER_NO=q.getString("PARTNER_NO","");
			if(PARTNER_NO.length() <= 0){
				RecordSet p=GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
				
				if(p.size()<=0){
					// A pool without partners returns an empty Record rather than an error.
					return new Record();
				}
				PARTNER_NO=p.getFirstRecord().getString("PARTNER_NO");
				OFFLINE_TYPE_ID=po.getString("OFFLINE_TYPE_ID");
			}
		}
		
		String YEAR_MONTH_DAY=q.checkGetString("YEAR_MONTH_DAY");
		String END_DATE=DateUtils.getAddDateByDay(YEAR_MONTH_DAY,7,"yyyy-MM-dd");
		// BOX_SPEC defaults to 60.
		int BOX_SPEC=q.getInt("BOX_SPEC",60);
		
		Record r=new Record();
		
		// 合作伙伴为多个、为"无"或查不到打包地点时IS_READ为1
		int IS_READ=0;
		// Same IS_READ rule as query_forecast_by_partnerNo: 0 only for a single partner with a
		// brand record whose BZDD is not 1.
		if(!PARTNER_NO.equals("无") && StringUtils2.splitList(PARTNER_NO,",",true).size()<=1){
			Record p=GlobalLogics.getChannelManage().getPartner().query_brand_by_partnerNo(300, PARTNER_NO).getFirstRecord();
			if(!p.isEmpty()){
				if(p.getInt("BZDD")==1){
					IS_READ=1;
				}
			}else{
				IS_READ=1;
			}
		}
		else{
			IS_READ=1;
		}
		
		// 将重复的合作伙伴去掉
			PARTNER_NO=SqlUtils.joinStrUnique(",", PARTNER_NO.split(",")); // 只有在合作伙伴有多个的情况下才会出现重复
		
		RecordSet rs=GlobalLogics.getChannelManage().getForecast().queryForecastChannelBoxByPartnerNo(PARTNER_NO, OFFLINE_TYPE_ID, YEAR_MONTH_DAY, END_DATE,BOX_SPEC,KW_ID,POOL_ID);		
		r.put("DATA", rs);
		r.put("IS_READ", IS_READ);
		return r;
	}
	
	// 在客户下单页点击生成订单按钮时候查询预估，没有可售库存的则生成订单还是按预估箱的显示
	@WebMethod("channel_forecast/query_forecast_by_channel_box_create_order")
	public RecordSet query_forecast_by_channel_box_create_order(JsonParams q){
		String PARTNER_NO=q.checkGetString("PARTNER_NO");
		String KW_ID=q.checkGetString("KW_ID");
		String OFFLINE_TYPE_ID=q.checkGetString("OFFLINE_TYPE");		
		String YEAR_MONTH_DAY=q.checkGetString("YEAR_MONTH_DAY");		
		// The partner's PARTNER_NUMBER from the partner and person lookup is used for the query
		// instead of the PARTNER_NO that was sent.
		Record p=GlobalLogics.getChannelManage().getPartner().query_partner_and_person_by_partnerId(PARTNER_NO).getFirstRecord();	
		RecordSet rs=GlobalLogics.getChannelManage().getForecast().queryEstiBoxByPartnerNo(p.getString("PARTNER_NUMBER"), OFFLINE_TYPE_ID, YEAR_MONTH_DAY, KW_ID);
		return rs;
	}
	
	// 查询所有的箱规
	@WebMethod("channel_forecast/query_all_box_spec")
	public RecordSet query_all_box_spec(JsonParams q){
		String OFFLINE_TYPE_ID=q.checkGetString("OFFLINE_TYPE");
		RecordSet rs=GlobalLogics.getChannelManage().getForecast().getAllChannelSpec(OFFLINE_TYPE_ID);
		return rs;
	}
	
	// 查询预估箱和实际销售箱的对比表
	@WebMethod("channel_forecast/report_forecast_by_channel_box")
	public Record report_forecast_by_channel_box(QueryParams q){
		
		String POOL_ID=q.getString("POOL_ID","");		
		String PARTNER_NO="";
		String KW_ID="";
		// Defaults to "4" on the direct path and also when a pool is used with an explicit
		// partner.
		String OFFLINE_TYPE_ID="4";		
		if(POOL_ID.length() <= 0){			
			PARTNER_NO=q.checkGetString("PARTNER_NO");
			KW_ID=q.checkGetString("KW_ID");
			OFFLINE_TYPE_ID=q.checkGetString("OFFLINE_TYPE");
		}else{
			Record po=GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);			
			KW_ID=po.getString("KW_ID");
			PARTNER_NO=q.getString("PARTNER_NO","");
			
			if(PARTNER_NO.length() <= 0){
				RecordSet p=GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
				if(p.size()<=0){
					return new Record();
				}
				PARTNER_NO=p.getFirstRecord().getString("PARTNER_NO");
				OFFLINE_TYPE_ID=po.getString("OFFLINE_TYPE_ID");
			}
		}
		
		String BEGIN_DATE=q.checkGetString("BEGIN_DATE");
		String END_DATE=q.checkGetString("END_DATE");
		Record rs=GlobalLogics.getChannelManage().getForecast().reportForecastChannelBoxByPartnerNo(PARTNER_NO, OFFLINE_TYPE_ID, BEGIN_DATE, END_DATE,KW_ID,POOL_ID);
		return rs;
	}
	
	
	@WebMethod("channel_forecast/report_forecast_by_channel_box_new")
	public RecordSet report_forecast_by_channel_box_new(QueryParams q){
		
		String POOL_ID=q.getString("POOL_ID","");		
		String PARTNER_NO="";
		String KW_ID="";
		// Here the pool-with-explicit-partner case leaves the offline type empty, while the direct
		// path defaults it to "4".
		String OFFLINE_TYPE_ID="";		
		if(POOL_ID.length() <= 0){			
			PARTNER_NO=q.checkGetString("PARTNER_NO");
			KW_ID=q.checkGetString("KW_ID");
			OFFLINE_TYPE_ID=q.getString("OFFLINE_TYPE","4");
		}else{
			Record po=GlobalLogics.getChannelManage().getPartner().getSingleEstiPool(POOL_ID);			
			KW_ID=po.getString("KW_ID");
			PARTNER_NO=q.getString("PARTNER_NO","");
			
			if(PARTNER_NO.length() <= 0){
				RecordSet p=GlobalLogics.getChannelManage().getPartner().getSingleEstiPoolPartner(POOL_ID);
				if(p.size()<=0){
					return new RecordSet();
				}
				PARTNER_NO=p.getFirstRecord().getString("PARTNER_NO");
				
				OFFLINE_TYPE_ID=po.getString("OFFLINE_TYPE_ID");
			}
		}
		
		String BEGIN_DATE=q.checkGetString("BEGIN_DATE");
		String END_DATE=q.checkGetString("END_DATE");
		// BZDD defaults to 9, as in query_forecast_kpi.
		int BZDD=(int)q.getInt("BZDD",9);
		RecordSet rs=GlobalLogics.getChannelManage().getForecast().reportForecastChannelBoxByPartnerNoNew(PARTNER_NO, OFFLINE_TYPE_ID, BEGIN_DATE, END_DATE,KW_ID,POOL_ID,BZDD);
		return rs;
	}
	
	@WebMethod("channel_forecast/checkEditable4Erp3")
	public Object checkEditable4Erp3(HttpServletRequest req) {
		// The "data" request parameter holds a JSON array parsed by fastjson into Records, one
		// forecast row each. A missing or empty array fails with CODE 01.
		String jsonData = req.getParameter("data");
		List<Record> orderForms = com.alibaba.fastjson.JSONArray.parseArray(jsonData, Record.class);		
		if (orderForms == null || orderForms.size() == 0) return Record.of("SUCCESS", false,"CODE","01","MSG","信息不完整");
		// Rows are validated in order, and the first failing row ends the call with CODE 01 and a
		// message, so later rows are not examined.
		for(int i =0;i<orderForms.size();i++){
			Record q = orderForms.get(i);			
			
			Long BOX_SPEC=null;
			try{
				BOX_SPEC=q.getInt("BOX_SPEC");
			}catch(Exception e){
				return Record.of("SUCCESS", false,"CODE","01","MSG","箱规必须为整数");
			}
			
			String KW_ID=q.getString("KW_ID");
			String PARTNER_NO=q.getString("PARTNER_NO");
			String PRO_ID=q.getString("PRO_ID");
			Long BOX_COUNT=null;
			try{
				BOX_COUNT=q.getInt("COUNT");
			}catch (Exception e){
				return Record.of("SUCCESS", false,"CODE","01","MSG","预测数量必须为整数");
			}
			String DATE=q.checkGetString("DATE");
			
			if (StringUtils.isBlank(PARTNER_NO)) {
				return Record.of("SUCCESS", false,"CODE","01","MSG","合作伙伴不可为空");
			}
			if (StringUtils.isBlank(KW_ID)) {
				return Record.of("SUCCESS", false,"CODE","01","MSG","库房不可为空");
			}
			if (StringUtils.isBlank(PRO_ID)) {
				return Record.of("SUCCESS", false,"CODE","01","MSG","物品ID为空");
			}
			Date date = null;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date = formatter.parse(DATE);
			} catch (ParseException e) {
				log.error(null,null,"时间转换失败:" + e.getMessage());
				return Record.of("SUCCESS", false,"CODE","01","MSG","获取不到正确的时间");
			}
			
			Record p = GlobalLogics.getChannelManage().getPartner().query_brand_by_partnerNo(300, PARTNER_NO).getFirstRecord();//获取合作伙伴的打包地点
			if(p.isEmpty()){
				return Record.of("SUCCESS", false,"CODE","01","MSG", "未找到合作伙伴" + PARTNER_NO + "相关信息，无法进行销售预测");
			}
			// The packing rule depends on BZDD. When it is 1 the spec must not be 999; otherwise
			// it must be 999. Comparing the Long with the int literal unboxes it, so this is a
			// numeric test.
			if(p.getInt("BZDD") == 1){	//打包地点在天辰				
				if(BOX_SPEC == 999){
					return Record.of("SUCCESS", false,"CODE","01","MSG", "合作伙伴" + PARTNER_NO + "打包地点在天辰，单盒销售不必预测");
				}
			}else{
				if(BOX_SPEC != 999){
					return Record.of("SUCCESS", false,"CODE","01","MSG", "合作伙伴打包地点不在天辰，箱规销售不必预测");
				}
			}
			// The day gap is (DATE at midnight minus now) divided by 86,400,000 ms and truncated
			// toward zero. At 13:00, a DATE five calendar days ahead gives 4.45, which becomes 4
			// and is below 5, so it is rejected.
			Date now = new Date();
			// One fixed warehouse id needs at least 8 days after noon and 7 before; every other
			// warehouse needs 5 after noon and 4 before.
			if("3095901450406408540".equals(KW_ID)){	//上海分仓
				if(now.getHours() >= 12){	//中午十二点后8天内不可预测
					if((date.getTime()-now.getTime())/(1000*60*60*24) < 8){
						return Record.of("SUCCESS", false,"CODE","01","MSG","上海分仓8天内不允许预测");				
					}
				}else{
					if((date.getTime()-now.getTime())/(1000*60*60*24) < 7){
						return Record.of("SUCCESS", false,"CODE","01","MSG","上海分仓7天内不允许预测");				
					}
				}
			}else{
				if(now.getHours() >= 12){	//中午十二点后5天内不可预测
					if((date.getTime()-now.getTime())/(1000*60*60*24) < 5){
						return Record.of("SUCCESS", false,"CODE","01","MSG","5天内不允许预测");				
					}
				}else{
					if((date.getTime()-now.getTime())/(1000*60*60*24) < 4){
						return Record.of("SUCCESS", false,"CODE","01","MSG","4天内不允许预测");				
					}
				}
			}
			
		}
		
		// Only a batch in which every row passed is handed on to the alert check.
		return if_alert4Erp3(orderForms);
	}
	
	private Object if_alert4Erp3(List<Record> orderForms) {
		// The context carries a fixed user id, and the offline type is fixed at "4" for every row.
		Context ctx = new Context();		
		ctx.setUser_id("3000000000000000000");
		String OFFLINE_TYPE_ID="4";
		RecordSet rec_list = new RecordSet();
		for(int i =0;i<orderForms.size();i++){
			Record q = orderForms.get(i);			
			
			Long BOX_SPEC=q.checkGetInt("BOX_SPEC");
			String KW_ID=q.checkGetString("KW_ID");
			String PARTNER_NO=q.checkGetString("PARTNER_NO");
			String PRO_ID=q.checkGetString("PRO_ID");
			
			long BOX_COUNT=q.checkGetInt("COUNT");
			q.checkGetString("DATE");
			int ALL_PRO_COUNT=0;
			if(BOX_SPEC != 999){
				ALL_PRO_COUNT=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(PRO_ID, BOX_SPEC.intValue(), (int)BOX_COUNT, String.valueOf(OFFLINE_TYPE_ID));
			}else{
				ALL_PRO_COUNT=(int)BOX_COUNT;
			}
			
			int recentCount=getRecentGetGoodsCount(PARTNER_NO,KW_ID,OFFLINE_TYPE_ID,PRO_ID);
			
			String XS=GlobalConfig.get().getString("qd.esti.alert.xs","1.2");
			Record out_rec=new Record();	
			out_rec.put("OLD_ESTI",recentCount);
			out_rec.put("NEW_ESTI",ALL_PRO_COUNT);
			out_rec.put("XS", XS);		
			// Unlike if_alert, the product of recent count and XS is compared without truncating
			// it to int.
			if(recentCount>0 && recentCount*Float.parseFloat(XS)<ALL_PRO_COUNT){
				out_rec.put("ALERT", 1);
				rec_list.add(out_rec);
			}		
		}
		
		// With no alerting row the whole batch is saved. The null request makes save_forecast4Erp3
		// use the list passed in.
		if(rec_list.size() == 0){
			return save_forecast4Erp3(null,orderForms);
		}
		
		// Otherwise nothing is saved, and CODE 02 returns only the first alerting row together
		// with the full batch.
		return Record.of("SUCCESS", false,"CODE","02","REC_LIST", rec_list.get(0),"ORDER_LIST", orderForms);				
	}
	
	@WebMethod("channel_forecast/save_forecast4Erp3")
	public Object save_forecast4Erp3(HttpServletRequest req,List<Record> dataList) {
		List<Record> orderForms = new ArrayList<Record>();
		// A null request means an internal call with a prepared list. A web call parses the "data"
		// parameter and rejects a missing or empty array.
		if(req == null){
			orderForms = dataList;
		}else{
			String jsonData = req.getParameter("data");
			orderForms = com.alibaba.fastjson.JSONArray.parseArray(jsonData, Record.class);		
			if (orderForms == null || orderForms.size() == 0) return Record.of("SUCCESS", false,"CODE","01","MSG","信息不完整");
		}
		Context ctx = new Context();		
		ctx.setUser_id("3000000000000000000");	
		
		boolean s = false;
			
			// Rows are saved in order and the method returns at the first failure; rows saved
			// before it stay saved, because nothing here rolls them back.
			for(int i =0;i<orderForms.size();i++){
				Record q = orderForms.get(i);
				
				Long BOX_SPEC=q.checkGetInt("BOX_SPEC");
				String KW_ID=q.checkGetString("KW_ID");
				String PARTNER_NO=q.checkGetString("PARTNER_NO");
				String PRO_ID=q.checkGetString("PRO_ID");
				
				long COUNT=q.checkGetInt("COUNT");
				String DATE=q.checkGetString("DATE");
				int offlineType = 4;
				try{
				// A 999 spec saves the unit count with history type "1". Other specs convert boxes
				// to items and save a box estimate with history type "2".
				if(BOX_SPEC == 999){
					s = GlobalLogics.getChannelManage().getForecast().save_forecast(ctx, COUNT, PRO_ID, KW_ID, PARTNER_NO, DATE,offlineType, "");
					
					if(!s) return Record.of("SUCCESS", false,"CODE","01","MSG","存储销售单失败");
					
					if(s){
						GlobalLogics.getChannelManage().getForecast().saveEstiHistory(PARTNER_NO, "1", DATE,PRO_ID, (int)COUNT, KW_ID, Current.getUser().getUserId());
					}
				}else{
					int ALL_PRO_COUNT=GlobalLogics.getChannelManage().getCommon().getReallyBoxProCount(PRO_ID, BOX_SPEC.intValue(), (int)COUNT, String.valueOf(offlineType));
					s = GlobalLogics.getChannelManage().getForecast().save_forecastEsti(ctx, ALL_PRO_COUNT, PRO_ID, KW_ID, PARTNER_NO, DATE,offlineType,"",(int)COUNT,BOX_SPEC.intValue());
					
					if(s){
						if(s){
							GlobalLogics.getChannelManage().getForecast().saveEstiHistory(PARTNER_NO, "2", DATE,PRO_ID, (int)COUNT, KW_ID, Current.getUser().getUserId());
						}
					}else{
						return Record.of("SUCCESS", false,"CODE","01","MSG","存储销售单失败");
					}
				}		
				}catch (Exception e){
					e.printStackTrace();
						
					return Record.of("SUCCESS", false,"MSG","存储销售单失败");			
				}
			}
		return Record.of("SUCCESS", true,"MSG","");
	}
	
	@WebMethod("channel_forecast/clearForecast4Erp3")
	public Object clearForecast4Erp3(HttpServletRequest req) {
		String jsonData = req.getParameter("data");
		List<Record> orderForms = com.alibaba.fastjson.JSONArray.parseArray(jsonData, Record.class);		
		if (orderForms == null || orderForms.size() == 0) return Record.of("SUCCESS", false,"CODE","01","MSG","信息不完整");
		// Applies the same checks as checkEditable4Erp3, so a clear has to meet the same packing
		// and lead-time rules as a save.
		for(int i =0;i<orderForms.size();i++){
			Record q = orderForms.get(i);			
			
			Long BOX_SPEC=null;
			try{
				BOX_SPEC=q.getInt("BOX_SPEC");
			}catch(Exception e){
				return Record.of("SUCCESS", false,"CODE","01","MSG","箱规必须为整数");
			}
			
			String KW_ID=q.getString("KW_ID");
			String PARTNER_NO=q.getString("PARTNER_NO");
			String PRO_ID=q.getString("PRO_ID");
			Long BOX_COUNT=null;
			try{
				BOX_COUNT=q.getInt("COUNT");
			}catch (Exception e){
				return Record.of("SUCCESS", false,"CODE","01","MSG","预测数量必须为整数");
			}
			String DATE=q.checkGetString("DATE");
			
			if (StringUtils.isBlank(PARTNER_NO)) {
				return Record.of("SUCCESS", false,"CODE","01","MSG","合作伙伴不可为空");
			}
			if (StringUtils.isBlank(KW_ID)) {
				return Record.of("SUCCESS", false,"CODE","01","MSG","库房不可为空");
			}
			if (StringUtils.isBlank(PRO_ID)) {
				return Record.of("SUCCESS", false,"CODE","01","MSG","物品ID为空");
			}
			Date date = null;
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				date = formatter.parse(DATE);
			} catch (ParseException e) {
				log.error(null,null,"时间转换失败:" + e.getMessage());
				return Record.of("SUCCESS", false,"CODE","01","MSG","获取不到正确的时间");
			}
			
			Record p = GlobalLogics.getChannelManage().getPartner().query_brand_by_partnerNo(300, PARTNER_NO).getFirstRecord();//获取合作伙伴的打包地点
			if(p.isEmpty()){
				return Record.of("SUCCESS", false,"CODE","01","MSG", "未找到合作伙伴" + PARTNER_NO + "相关信息，无法进行销售预测");
			}
			if(p.getInt("BZDD") == 1){	//打包地点在天辰				
				if(BOX_SPEC == 999){
					return Record.of("SUCCESS", false,"CODE","01","MSG", "合作伙伴" + PARTNER_NO + "打包地点在天辰，单盒销售不必预测");
				}
			}else{
				if(BOX_SPEC != 999){
					return Record.of("SUCCESS", false,"CODE","01","MSG", "合作伙伴打包地点不在天辰，箱规销售不必预测");
				}
			}
			Date now = new Date();
			if("3095901450406408540".equals(KW_ID)){	//上海分仓
				if(now.getHours() >= 12){	//中午十二点后8天内不可预测
					if((date.getTime()-now.getTime())/(1000*60*60*24) < 8){
						return Record.of("SUCCESS", false,"CODE","01","MSG","上海分仓8天内不允许预测");				
					}
				}else{
					if((date.getTime()-now.getTime())/(1000*60*60*24) < 7){
						return Record.of("SUCCESS", false,"CODE","01","MSG","上海分仓7天内不允许预测");				
					}
				}
			}else{
				if(now.getHours() >= 12){	//中午十二点后5天内不可预测
					if((date.getTime()-now.getTime())/(1000*60*60*24) < 5){
						return Record.of("SUCCESS", false,"CODE","01","MSG","5天内不允许预测");				
					}
				}else{
					if((date.getTime()-now.getTime())/(1000*60*60*24) < 4){
						return Record.of("SUCCESS", false,"CODE","01","MSG","4天内不允许预测");				
					}
				}
			}
			
		}
		
		return clear_forecast(orderForms);
	}
	
	/**
	 * Clears each row's forecast in order. For rows whose box spec is not 999, the box estimate is
	 * cleared too, but only after the forecast clear succeeds.
	 */
	public Object clear_forecast(List<Record> orderForms) {
		
		for(int i =0;i<orderForms.size();i++){
			Record q = orderForms.get(i);
			
			Long BOX_SPEC=q.checkGetInt("BOX_SPEC");
			String KW_ID=q.checkGetString("KW_ID");
			String PARTNER_NO=q.checkGetString("PARTNER_NO");
			String PRO_ID=q.checkGetString("PRO_ID");				
			
			String DATE=q.checkGetString("DATE");
			try{
				boolean s = GlobalLogics.getChannelManage().getForecast().clear_forecast(KW_ID, PRO_ID, PARTNER_NO, DATE);
				
				if(s && BOX_SPEC != 999){
					GlobalLogics.getChannelManage().getForecast().clear_BoxEsti(PARTNER_NO, PRO_ID, BOX_SPEC.intValue(), KW_ID,DATE);
				}
				// The first failed clear or exception stops the loop, and rows cleared earlier
				// remain cleared.
				if(!s) return Record.of("SUCCESS", false,"CODE","01","MSG","删除销售单失败");
			}catch(Exception e){
				e.printStackTrace();
				return Record.of("SUCCESS", false,"CODE","01","MSG","删除销售单失败");		
			}
		}
		return Record.of("SUCCESS", true,"MSG","SUCCESS");	
	}
}
