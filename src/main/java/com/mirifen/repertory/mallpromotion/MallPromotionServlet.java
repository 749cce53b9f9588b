/*
 * Serves the mall promotion endpoints named in the WebMethod paths: limited-quantity promotions
 * and their products, free gifts with their details and rule products, full-cut offers, and
 * delivery configuration classes, details and times. Most handlers follow one path: build a
 * Context with PortalContext, read QueryParams or a JSON payload, fill an entity or a small
 * Record, and delegate to a logic object from GlobalLogics, mostly the promotion logic. Save
 * handlers turn the returned ServiceResult into a Record with status 1 or 0 plus a message. Status
 * toggles first load the stored row and then flip its STATUS. The servlet declares no fields, so
 * shared state lives in the logic layer and in the memcached entry read by getCurrentFreeGift.
 */
package com.mirifen.repertory.mallpromotion;

import com.alibaba.fastjson.JSONArray;
import com.google.gson.Gson;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.PortalContext;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_deliver_config_class;
import com.mirifen.entity.t_mall_deliver_config_detail;
import com.mirifen.entity.t_mall_free_gift;
import com.mirifen.entity.t_mall_free_gift_detail;
import com.mirifen.entity.t_mall_free_gift_rule_product;
import com.mirifen.entity.t_mall_fullcut;
import com.mirifen.entity.t_mall_fullcut_detail;
import com.mirifen.entity.t_mall_promotion;
import com.mirifen.entity.t_mall_promotion_product;
import com.mirifen.entity.t_sys_city;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallPromotionServlet extends WebMethodServlet {
	
	@Override
    public void init() throws ServletException {
		// Obtains the global configuration before the base servlet initialises, so configuration
		// is already in place when super.init runs.
		GlobalConfig.get();
        super.init();
    }
	
	
	/**
	 * 查询所有
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/queryAll")
	public Record queryAll(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		// The Context is built here but not passed on except into queryAll below, where the logic
		// receives it for the listing.
		Context ctx = PortalContext.getContext(req, queryParams, false, true);
		
		String promotionName = queryParams.getString("promotionName","");
		// An empty or missing status becomes -1 without calling getInt. A given value is parsed as
		// a long and narrowed to int when passed on.
		long status = queryParams.getString("status", "").isEmpty()?-1:queryParams.getInt("status", -1);
		String beginTime = queryParams.getString("beginTime","");
		String endTime = queryParams.getString("endTime","");
		try{
			// Date-only bounds are widened to cover whole days: a begin date D becomes "D
			// 00:00:00" and an end date E becomes "E 23:59:59". Empty bounds stay empty.
			if(!beginTime.equals("")){
				beginTime = beginTime+" 00:00:00";
			}
			if(!endTime.equals("")){
				endTime = endTime+" 23:59:59";
			}
		}catch(Exception e){}
		
		// Page defaults to 0 when the parameter is absent. Count defaults to 20, so a request
		// without count gets 20 rows per page and count=50 gets 50.
		String p = queryParams.getString("page", "");
		int page = 0;
		if (!p.equals("")) {
			page = (int) queryParams.getInt("page", 0);
		}
		
		String c = queryParams.getString("count", "");
		int count=0;
		if (!c.equals("")) {
			count = (int) queryParams.getInt("count", 20);
		}else{
			count=20;
		}
		
		return GlobalLogics.getMallPromotionLogic().queryAll(ctx,promotionName,(int)status,beginTime,endTime,page,count);
	}
	
	
	@WebMethod("mallPromotion/queryBuyAll")
	public Record queryBuyAll(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		// Hands the raw parameters to the logic without building a Context. Filtering and paging
		// are left entirely to queryBuyAll.
		return GlobalLogics.getMallPromotionLogic().queryBuyAll(queryParams);
	}
	
	/**
	 * 单个查询
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/query")
	public Record query(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		// Merges the promotion row with the limit count from its time row and shortens the
		// delivery dates for display.
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String promotionId = queryParams.getString("PROMOTION_ID", "");
		Record record = GlobalLogics.getMallPromotionLogic().getPromotion(promotionId);
		Record record2 = GlobalLogics.getMallPromotionLogic().getPromotionTime(promotionId);
		// With no time row, LIMIT_COUNT is set to an empty string rather than a number, so callers
		// must accept either type.
		if(record2 != null){
			record.put("LIMIT_COUNT", record2.getInt("LIMIT_COUNT"));
		}else{
			record.put("LIMIT_COUNT", "");
		}
		// Only non-empty delivery dates are reformatted to yyyy-MM-dd. An empty date is returned
		// unchanged.
		if(!record.getString("DELIVER_BEGIN_DATE").isEmpty()){//有时间
			record.put("DELIVER_BEGIN_DATE", DateUtils.formatDate(record.getString("DELIVER_BEGIN_DATE"), "yyyy-MM-dd"));
		}		
		if(!record.getString("DELIVER_END_DATE").isEmpty()){
			record.put("DELIVER_END_DATE", DateUtils.formatDate(record.getString("DELIVER_END_DATE"), "yyyy-MM-dd"));
		}
		return record;
	}
	
	
	
	/**
	 * 活动增加/编辑
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/savePromotion")
	public Record savePromotion(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		// Reads the "promotion" JSON object into a map and copies its fields into a
		// t_mall_promotion. Every key read with toString must be present, because a missing key
		// throws a NullPointerException before anything is saved.
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		Record r = new Record();
		String promotion = queryParams.getString("promotion", "");
		if(promotion == null){
			r.put("status", 0);
			r.put("message", "失败");
			return r;
		}
		HashMap<String, Object> promotionMap = JsonUtils.fromJson(promotion, HashMap.class);
		// limitCount is checked first because it is stored separately through savePromotionTime,
		// not on the promotion entity.
		if(promotionMap.get("limitCount") == null){
			r.put("status", 0);
			r.put("message", "请填写限制数量");
			return r;
		}
		Integer limitCount = Integer.valueOf(promotionMap.get("limitCount").toString());
		
		Gson gson = new Gson();
		t_mall_promotion mallPromotion = new t_mall_promotion();
		// The id is copied only when it is present and non-empty, so an add request carries no id
		// while an edit carries the stored one.
		if(promotionMap.get("promotionId")!=null && !"".equals(promotionMap.get("promotionId"))){
			mallPromotion.setPromotionId(promotionMap.get("promotionId").toString());
		}
		mallPromotion.setPromotionType(Integer.valueOf(promotionMap.get("promotionType").toString()));
		mallPromotion.setPromotionName(promotionMap.get("promotionName").toString());
		// beginTime and endTime must arrive as numbers that the JSON parser boxes as Long, since
		// the cast from Object fails for any other type. DateUtils.formatDateAndTime turns each
		// one into text that Timestamp.valueOf accepts.
		mallPromotion.setBeginTime(Timestamp.valueOf(DateUtils.formatDateAndTime((long)promotionMap.get("beginTime"))));
		mallPromotion.setEndTime(Timestamp.valueOf(DateUtils.formatDateAndTime((long)promotionMap.get("endTime"))));
		mallPromotion.setStatus(Integer.valueOf(promotionMap.get("status").toString()));
		mallPromotion.setIsActive(Integer.valueOf(promotionMap.get("isActive").toString()));
		mallPromotion.setActiveNo(promotionMap.get("activeNo").toString());
		mallPromotion.setSaleRand(Integer.valueOf(promotionMap.get("saleRand").toString()));
		mallPromotion.setSequence(Integer.valueOf(promotionMap.get("sequence").toString()));
		mallPromotion.setFlag(Integer.valueOf(promotionMap.get("flag").toString()));
		mallPromotion.setUseCoupon(Integer.valueOf(promotionMap.get("useCoupon").toString()));
		
		mallPromotion.setSaled(Integer.valueOf(promotionMap.get("saled").toString()));
		
		mallPromotion.setUserLimitCount(Integer.valueOf(promotionMap.get("userLimitCount").toString()));
		
		// Delivery fields are read only when flag is 2. For any other flag, deliverType, the
		// delivery dates and deliverDelayDays are ignored and may be absent.
		if(mallPromotion.getFlag() == 2){
			mallPromotion.setDeliverType(Integer.valueOf(promotionMap.get("deliverType").toString()));
			// For deliverType 1 both delivery dates must be non-empty and at most 7 apart
			// according to DateUtils.getDateDiff. A difference of 7 passes and 8 is rejected with
			// status 0.
			if(mallPromotion.getDeliverType() == 1){ //时间配送
				if(promotionMap.get("deliverBeginDate").toString().isEmpty()){
					r.put("status", 0);
					r.put("message", "配送开始日期不能空");
					return r;
				}
				if(promotionMap.get("deliverEndDate").toString().isEmpty()){
					r.put("status", 0);
					r.put("message", "配送结束日期不能空");
					return r;
				}
				if(DateUtils.getDateDiff(promotionMap.get("deliverBeginDate").toString(), promotionMap.get("deliverEndDate").toString()) > 7){
					r.put("status", 0);
					r.put("message", "配送日期时间间隔不能大于7");
					return r;
				}
			}
			// Date-range delivery stores the two dates normalised to "yyyy-MM-dd HH:mm:ss", the
			// form Timestamp.valueOf needs. Any other deliverType stores a delay in days instead.
			if(mallPromotion.getDeliverType() == 1){
				mallPromotion.setDeliverBeginDate( Timestamp.valueOf(DateUtils.formatDate(promotionMap.get("deliverBeginDate").toString(), "yyyy-MM-dd HH:mm:ss")));
				mallPromotion.setDeliverEndDate(Timestamp.valueOf(DateUtils.formatDate(promotionMap.get("deliverEndDate").toString(), "yyyy-MM-dd HH:mm:ss")));
			}else{
				mallPromotion.setDeliverDelayDays(Integer.valueOf(promotionMap.get("deliverDelayDays").toString()));
			}
		}
		// savePromotionTime runs only after the promotion itself saved successfully, and it
		// receives the same entity together with limitCount. Its outcome does not change the
		// reply.
		ServiceResult result = GlobalLogics.getMallPromotionLogic().savePromotion(mallPromotion);
		if(result.success()){
			GlobalLogics.getMallPromotionLogic().savePromotionTime(mallPromotion,limitCount);
		}
			  
		// The reply reports status 1 on success, or status 0 with the first error message from the
		// logic.
		if (result.success()) {
			r.put("status", 1);
			r.put("message", "成功");
		}else {
			r.put("status", 0);
			r.put("message", result.getFirstErrorMessage());
		}
		return r;
		
	}
	
	/**
	 * 删除活动
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/deletePromotion")
	public Boolean deletePromotion(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		// Returns whatever deleteFromPromotion reports for the PROMOTION_ID parameter, with no
		// reply record wrapped around it.
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String promotionId = queryParams.getString("PROMOTION_ID", "");
		return GlobalLogics.getMallPromotionLogic().deletePromotion(promotionId);
	}
	
	
	/**
	 * 活动上/下架
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/changePromotion")
	public boolean changePromotion(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		// Loads the stored promotion first, so an unknown id returns false before any update is
		// attempted.
		Context ctx = PortalContext.getContext(req, queryParams, false, true);
		String promotionId = queryParams.getString("PROMOTION_ID", "");
		Record promotions = GlobalLogics.getMallPromotionLogic().getPromotion(promotionId);
		if(promotions.size() == 0){
			return false;
		}
		// Toggles between the two status values: a stored 1 becomes 2, and any other value becomes
		// 1. A missing STATUS defaults to 2, so it also becomes 1.
		int status = (int)promotions.getInt("STATUS", 2);
		if(status == 1) status = 2;
		else status = 1;
		Map<String, String> map = new HashMap<>();
		map.put("STATUS", Integer.toString(status));
		// Uses the PROMOTION_ID from the stored row rather than the request parameter, and returns
		// the ServiceResult's success flag.
		return GlobalLogics.getMallPromotionLogic().changePromotion(promotions.getString("PROMOTION_ID", ""), status).success();
	}
	
	
	
	
	//活动产品管理=================================================================================================================
	/**
	 * 查询所有活动产品
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/queryPromotionProducts")
	public Record queryPromotionProducts(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		// No Context is built. The PROMOTION_ID parameter goes straight to the product listing,
		// and an absent one is passed as an empty string.
		String promotionId = queryParams.getString("PROMOTION_ID", "");
		return GlobalLogics.getMallPromotionLogic().queryAllPromotionProducts(promotionId);
	}
	
	/**
	 * 增加活动产品
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/addPromotionProducts")
	public Record addPromotionProducts(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		// Deserialises the "promotion_product" JSON straight into the entity, so the payload keys
		// must match what JsonUtils maps onto t_mall_promotion_product.
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		Record r = new Record();
		String promotionProduct = queryParams.getString("promotion_product", "");
		if( promotionProduct == null){
			r.put("status", 0);
			r.put("message", "数据传输失败");
		}
		
		Gson gson = new Gson();
		t_mall_promotion_product mallPromotionProduct = JsonUtils.fromJson(promotionProduct, t_mall_promotion_product.class);
		ServiceResult result = GlobalLogics.getMallPromotionLogic().savePromotionProduct(mallPromotionProduct);
		// Same reply convention as savePromotion: status 1 and a success message, or status 0 with
		// the first error message.
		if (result.success()) {
			r.put("status", 1);
			r.put("message", "成功");
		}else {
			r.put("status", 0);
			r.put("message", result.getFirstErrorMessage());
		}
		return r;
	}
	
	/**
	 * 编辑活动产品
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/editPromotionProducts")
	public Record editPromotionProducts(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		return null;
	}
	
	/**
	 * 删除改活动产品
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/delPromotionProducts")
	public Boolean delPromotionProducts(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		// Deletes one promotion product by PROMOTION_PRODUCT_ID and returns the logic's Boolean as
		// is.
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String promotionProductId = queryParams.getString("PROMOTION_PRODUCT_ID", "");
		return GlobalLogics.getMallPromotionLogic().deletePromotionProductId(promotionProductId);
	}
	
	/**
	 * 获取当前活动
	 * @return
	 */
	@WebMethod("mallPromotion/getcurrentpromotion")
	public Record getCurrentPromotion(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams) throws UnsupportedEncodingException{
		// Asks for current promotions of type 0 with no active number, and keeps only the first
		// row.
		Context ctx =  PortalContext.getMallContext(req, res, queryParams, true, false);
		RecordSet promotion = GlobalLogics.getMallPromotionLogic().getCurrentPromotion(0, "");
		Record r = new Record();
		// When no promotion is current, the reply is an empty Record rather than null.
		if (promotion.size()>0) {
			r = promotion.get(0);
		}
		return r;
	}
	
	/**
	 * 获取当前活动-返回活动表一條記錄及活動對應的所有商品明細，原接口一條活動只傳一個商品明細
	 * @param req
	 * @param res
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getcurrentpromotionv2")
	public RecordSet getCurrentPromotionv2(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams) throws UnsupportedEncodingException{
		// Same type 0 lookup as getcurrentpromotion, but passes the user id and returns every row
		// instead of only the first.
		Context ctx =  PortalContext.getMallContext(req, res, queryParams, false, false);
		return GlobalLogics.getMallPromotionLogic().getCurrentPromotion(0, "", ctx.getUser_id());
	}
	
	/**
	 * 获取当前活动活动
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getcurrentactivepromotion")
	public RecordSet getCurrentActivePromotion(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams) throws UnsupportedEncodingException {
		// Lists current promotions of type 1 for the given activeNo. An absent activeNo is passed
		// as an empty string.
		Context ctx =  PortalContext.getMallContext(req, res, queryParams, true, true);
		
		String activeNo = queryParams.getString("activeNo","");
		
		RecordSet rs = GlobalLogics.getMallPromotionLogic().getCurrentPromotion(1, activeNo);
		
		RecordSet rs2 = new RecordSet();
		return rs;
	}
	
	
	/**
	 * 根据异业兑换类型获取 活动列表
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getactivepromotionByActiveType")
	public RecordSet getCurrentActivePromotionByActiveType(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams) throws UnsupportedEncodingException {
		Context ctx =  PortalContext.getMallContext(req, res, queryParams, false, true);
		
		// activeType defaults to -1 and bindCode to an empty string when they are not supplied.
		int activeType = (int)queryParams.getInt("activeType",-1);
		
		String bindCode = queryParams.getString("bindCode","");
		
		RecordSet actives = GlobalLogics.getMallActiveLogic().getActiveByActiveType(activeType,bindCode);
		
		// Only the first matching active's ACTIVE_NO is used. When none match, activeNo stays
		// empty and the type 1 lookup below still runs with it.
		String activeNo = "";
		if(actives.size()>0){
			activeNo = actives.getFirstRecord().getString("ACTIVE_NO");
		}
		
		RecordSet rs = GlobalLogics.getMallPromotionLogic().getCurrentPromotion(1, activeNo, ctx.getUser_id());
		// For one fixed bind code, and only when more than one promotion row came back, the rows
		// for one fixed PRODUCT_ID are kept or dropped depending on that bind code's paid order
		// count.
		if(bindCode.equals("3106235728977144719") && rs.size()>1){
			int orderCount = 0;
			orderCount = GlobalLogics.getMallOrderLogic().getBindCodePayOrderCount(bindCode);
			// rs1 holds what find0 returns for the fixed PRODUCT_ID value. It decides both whether
			// the short reply below is possible and which rows are passed to remove.
			RecordSet rs1 = rs.find0("PRODUCT_ID", "3106305583465162047");
			if(orderCount>200){//支付订单数大于200，优惠生效
				// With 201 paid orders and a matching row, only rs1 is returned. With more than
				// 200 orders but no match, the full set falls through to the end.
				if(rs1.size()>0){
					return rs1;
				}
			}else{
				// With 200 or fewer paid orders, the rows in rs1 are passed to rs.remove before
				// the set is returned.
				if(rs1.size()>0){
					rs.remove(rs1);
				}
			}
		}
		
		RecordSet rs2 = new RecordSet();
		return rs;
	}
	
	
	/**
	 * 获取长期购活动
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getlongPeriodBuyConfig")
	public RecordSet getLongPeriodBuyConfig(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams) throws UnsupportedEncodingException {
		// Returns the long-period purchase configuration from the logic. The Context is built, but
		// the call takes no arguments.
		Context ctx =  PortalContext.getMallContext(req, res, queryParams, true, true);
		return GlobalLogics.getMallPromotionLogic().getLongPeriodBuyConfig();
	}
	
	
	
	/**
	 * 获得秒杀产品（随机框）
	 * @param req
	 * @param res
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getPromotionRandProduct")
	public Record getPromotionRandProduct(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams) throws UnsupportedEncodingException {
		Context ctx =  PortalContext.getMallContext(req, res, queryParams, false, true);
		// All three ids default to an empty string and are passed through unchanged. The logic
		// decides which product is chosen.
		String promotionId = queryParams.getString("promotionId", "");
		String groupId = queryParams.getString("groupId","");
		String promotionProductId = queryParams.getString("promotionProductId","");
		return GlobalLogics.getMallPromotionLogic().getPromotionRandProduct(promotionId, groupId, promotionProductId);
	}
	
	
	/**
	 * 得当前计划（自动计算赠品、配送、DC、配送时间）
	 * @param req
	 * @param res
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getCurrentFreeGift")
	public RecordSet getCurrentFreeGift(HttpServletRequest req, HttpServletResponse res, QueryParams queryParams) throws UnsupportedEncodingException {
		// Builds a condition from delivery info, city and the user's cached product list, then
		// asks the logic for the free gifts that apply.
		Context ctx =  PortalContext.getMallContext(req, res, queryParams, true, true);
		
		// date defaults to DateUtils.now(), so a request without date is evaluated for the current
		// moment.
		String date = queryParams.getString("date", DateUtils.now());
		String addressId = queryParams.getString("addressId", ""); 
		
		String dcId = queryParams.getString("dcId","");		
		Record condition = new Record();
		//得到配送时间
		DeliverEntity deliverEntity = new DeliverEntity();
		// deliverId is set to -1 on the entity that carries the requested date and station id into
		// the free-gift calculation.
		deliverEntity.setDeliverId(-1);
		deliverEntity.setDelviverDate(date);
		deliverEntity.setDcId(dcId);
		Record cons = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(ctx,addressId);
		int areaId = 0;
		int cityId = 0;
		// Area and city stay 0 when the address lookup returns an empty record, for example when
		// addressId is absent.
		if(cons.size()>0){
			 areaId =(int) cons.getInt("AREA_ID");
			 cityId = (int)cons.getInt("CITY_ID");
		}
        
		// The product list comes from memcached under a key built from a fixed prefix and the user
		// id. It is whatever was stored there earlier for this user.
		String key = "mirifen_productCacheId_" +  ctx.getUser_id();
		List<GroupProductEntity> gpList = (List<GroupProductEntity>)SpyMemcachedUtil.getInstance().get(key);
		//取出销售类型
		int orderProType = GlobalLogics.getMallDeliverLogic().getOrderProType(gpList);
		// The pick date is looked up for the area with a fixed argument of 1. Its PICK_TIME sets
		// the pick date and its DC_ID is a fallback station.
		Record r = GlobalLogics.getMallDeliverLogic().getPickDateNew(date, areaId, 1, orderProType);
		deliverEntity.setPickDate(r.getString("PICK_TIME"));
		// A dcId from the request takes priority. The DC_ID from the pick-date result is used only
		// when the request gave none.
		if(deliverEntity.getDcId().isEmpty()){//没有站点id
			deliverEntity.setDcId(r.getString("DC_ID"));
		}
		// The condition keys "deliver", "cityId" and "productlist" are what the logic's
		// getCurrentFreeGift receives, alongside the user id.
		condition.put("deliver", deliverEntity);
		condition.put("cityId",cityId);
		
		condition.put("productlist", gpList);
		return GlobalLogics.getMallPromotionLogic().getCurrentFreeGift(condition, ctx.getUser_id());
	}
	
	
	
	
	/**
	 * 获赠品发布列表
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getfreegiftlist")
	public Record getFreeGiftList(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String freeGiftName = queryParams.getString("freeGiftName","");
		// Status, date bounds, page and count are handled exactly as in queryAll: -1 for no
		// status, whole-day bounds, and defaults of page 0 and count 20.
		long status = queryParams.getString("status", "").isEmpty()?-1:queryParams.getInt("status", -1);
		String beginTime = queryParams.getString("beginTime","");
		String endTime = queryParams.getString("endTime","");
		try{
			if(!beginTime.equals("")){
				beginTime = beginTime+" 00:00:00";
			}
			if(!endTime.equals("")){
				endTime = endTime+" 23:59:59";
			}
		}catch(Exception e){}
		
		String p = queryParams.getString("page", "");
		int page = 0;
		if (!p.equals("")) {
			page = (int) queryParams.getInt("page", 0);
		}
		
		String c = queryParams.getString("count", "");
		int count=0;
		if (!c.equals("")) {
			count = (int) queryParams.getInt("count", 20);
		}else{
			count=20;
		}
		
		return GlobalLogics.getMallPromotionLogic().getFreeGiftList(ctx,freeGiftName,(int)status,beginTime,endTime,page,count);
	}
	
	/**
	 * 删除赠品发布
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/deletefreegift")
	public Boolean deleteFreeGift(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		// The FREE_GIFT_ID parameter is held in a variable named promotionId and passed to
		// deleteFreeGift.
		String promotionId = queryParams.getString("FREE_GIFT_ID", "");
		return GlobalLogics.getMallPromotionLogic().deleteFreeGift(promotionId);
	}
	
	/**
	 * 赠品上/下架
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/changefreegiftstatus")
	public boolean changeFreeGiftStatus(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, false, true);
		String promotionId = queryParams.getString("FREE_GIFT_ID", "");
		// An unknown free gift id returns false before any update is attempted.
		Record promotions = GlobalLogics.getMallPromotionLogic().getFreeGift(promotionId);
		if(promotions.size() == 0){
			return false;
		}
		// Free gifts toggle between 1 and 0, not 1 and 2 as promotions do. A stored 1 becomes 0,
		// and anything else, including a missing STATUS that defaults to 0, becomes 1.
		int status = (int)promotions.getInt("STATUS", 0);
		if(status == 1) status = 0;
		else status = 1;
		Map<String, String> map = new HashMap<>();
		map.put("STATUS", Integer.toString(status));
		// The stored FREE_GIFT_ID is used for the update, and the ServiceResult's success flag is
		// returned.
		return GlobalLogics.getMallPromotionLogic().changeFreeGiftStatus(promotions.getString("FREE_GIFT_ID", ""), status).success();
	}
	
	/**
	 * 单个查询
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getfreegift")
	public Record getFreeGift(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String promotionId = queryParams.getString("FREE_GIFT_ID", "");
		// Returns the stored free gift record for FREE_GIFT_ID unchanged, with no date
		// reformatting, unlike query.
		Record record = GlobalLogics.getMallPromotionLogic().getFreeGift(promotionId);
		return record;
	}
	
	
	/**
	 * 赠品发布增加/编辑
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/savefreegift")
	public Record saveFreeGift(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		// Reads the "freegift" JSON into a map and fills a t_mall_free_gift. As in savePromotion,
		// every key read with toString must be present, and beginTime and endTime must be Long
		// values.
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		Record r = new Record();
		String promotion = queryParams.getString("freegift", "");
		if(promotion == null){
			r.put("status", 0);
			r.put("message", "失败");
			return r;
		}
		HashMap<String, Object> promotionMap = JsonUtils.fromJson(promotion, HashMap.class);
		
		Gson gson = new Gson();
		t_mall_free_gift mallPromotion = new t_mall_free_gift();
		if(promotionMap.get("freeGiftId")!=null && !"".equals(promotionMap.get("freeGiftId"))){
			mallPromotion.setFreeGiftId(promotionMap.get("freeGiftId").toString());
		}
		mallPromotion.setFreeGiftType(Integer.valueOf(promotionMap.get("freeGiftType").toString()));
		mallPromotion.setFreeGiftName(promotionMap.get("freeGiftName").toString());
		mallPromotion.setBeginTime(Timestamp.valueOf(DateUtils.formatDateAndTime((long)promotionMap.get("beginTime"))));
		mallPromotion.setEndTime(Timestamp.valueOf(DateUtils.formatDateAndTime((long)promotionMap.get("endTime"))));
		mallPromotion.setStatus(Integer.valueOf(promotionMap.get("status").toString()));
		mallPromotion.setSort(Integer.valueOf(promotionMap.get("sort").toString()));
		mallPromotion.setLimitCount(Integer.valueOf(promotionMap.get("limitCount").toString()));
		// isActive is not read from the payload but derived from activeNo: a non-empty activeNo
		// gives 1 and an empty one gives 0.
		int isActive = 0;
		mallPromotion.setActiveNo(promotionMap.get("activeNo").toString());
		if(!mallPromotion.getActiveNo().isEmpty()){
			isActive = 1;
		}
		mallPromotion.setIsActive(isActive);
		mallPromotion.setIncart(Integer.valueOf(promotionMap.get("incart").toString()));
		
		// The delivery begin and end times are optional. When present they must already be in
		// Timestamp.valueOf form, "yyyy-mm-dd hh:mm:ss" with optional fractional seconds, because
		// no reformatting happens here.
		if(!promotionMap.get("deliverBeginTime").toString().isEmpty()){
			mallPromotion.setDeliverBeginTime( Timestamp.valueOf(promotionMap.get("deliverBeginTime").toString()));
		}		
		if(!promotionMap.get("deliverEndTime").toString().isEmpty()){
			mallPromotion.setDeliverEndTime(Timestamp.valueOf(promotionMap.get("deliverEndTime").toString()));
		}
				
		// The "city" value is passed to saveFreeGift as a separate string rather than stored on
		// the entity.
		ServiceResult result = GlobalLogics.getMallPromotionLogic().saveFreeGift(mallPromotion,promotionMap.get("city").toString());
		
		if (result.success()) {
			r.put("status", 1);
			r.put("message", "成功");
		}else {
			r.put("status", 0);
			r.put("message", result.getFirstErrorMessage());
		}
		return r;
		
	}
	
	
	/**
	 * 赠品明细
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getfreegiftdetails")
	public RecordSet getFreeGiftDetails(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String promotionId = queryParams.getString("FREE_GIFT_ID", "");
		// Lists the details of one free gift by FREE_GIFT_ID, and returns an empty id as is when
		// the parameter is absent.
		return GlobalLogics.getMallPromotionLogic().getFreeGiftDetails(promotionId);
	}
		
	/**
	 * 增加赠品明细
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/addfreegiftdetail")
	public Record addFreeGiftDetail(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		Record r = new Record();
		String freeGiftDetail = queryParams.getString("freeGiftDetail", "");
		if( freeGiftDetail == null){
			r.put("status", 0);
			r.put("message", "数据传输失败");
		}
		
		Gson gson = new Gson();
		// The "freeGiftDetail" JSON is mapped directly onto t_mall_free_gift_detail, so its keys
		// must match that entity.
		t_mall_free_gift_detail giftDetail = JsonUtils.fromJson(freeGiftDetail, t_mall_free_gift_detail.class);
		ServiceResult result = GlobalLogics.getMallPromotionLogic().saveFreeGiftDetail(giftDetail);
		if (result.success()) {
			r.put("status", 1);
			r.put("message", "成功");
		}else {
			r.put("status", 0);
			r.put("message", result.getFirstErrorMessage());
		}
		return r;
	}
	
	
	/**
	 * 删除赠品明细
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/delfreegiftdetail")
	public Boolean delFreeGiftDetail(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String promotionProductId = queryParams.getString("FREE_GIFT_DETAIL_ID", "");
		// Deletes one free gift detail by FREE_GIFT_DETAIL_ID and returns the logic's Boolean.
		return GlobalLogics.getMallPromotionLogic().deleteFreeGiftDetail(promotionProductId);
	}
			
	
	/**
	 * 保存用户赠品
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/savecustomerfreegift")
	public Record saveCustomerFreeGift(HttpServletRequest req,HttpServletResponse response, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getMallContext(req, response, queryParams, true, true);
		
		System.out.println("进来了:11111");
		
		String promotionProductId = queryParams.getString("freeGiftDetailId", "");
		
		// quantity defaults to 1. The gift detail id and the context's user id are passed along
		// with it to saveCustomerFreeGift.
		int quantity = (int) queryParams.getInt("quantity", 1);
		
		return GlobalLogics.getMallPromotionLogic().saveCustomerFreeGift(promotionProductId,ctx.getUser_id(),quantity);
	}
	
	/**
	 * 获取用户赠品
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getcustomerfreegift")
	public RecordSet getCustomerFreeGift(HttpServletRequest req,HttpServletResponse response, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getMallContext(req, response, queryParams, true, true);
		// Returns the free gifts recorded for the user in the mall context.
		return GlobalLogics.getMallPromotionLogic().getCustomerFreeGift(ctx.getUser_id());
	}
	
	
	/**
	 * 获取当前有效的赠品.
	 * 如果属活动类型,需传递活动编号.
	 * 如果是普通，只需获取所在城市的赠品。
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getCurrentEnableFreeGift")
	public RecordSet getCurrentEnableFreeGift(HttpServletRequest req,HttpServletResponse response, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getMallContext(req, response, queryParams, true, true);
		// The city comes from LocalUtils.getCityByIp on the request. With an empty activeNo, the
		// lookup is by city only, as the Javadoc above describes.
		t_sys_city city = LocalUtils.getCityByIp(req);
		String activeNo = queryParams.getString("activeNo", "");
		return GlobalLogics.getMallPromotionLogic().getCurrentEnableFreeGift(activeNo, ctx.getUser_id(),city);
	}
	
	
	/**
	 * 构建赠品发布列表
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/buildReleaseFreeGifthtml")
	public Record buildReleaseFreeGifthtml(HttpServletRequest req,HttpServletResponse response, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, true);
		// Always asks the logic to build the release list for the fixed scope "all". No request
		// parameter changes it.
		return GlobalLogics.getMallPromotionLogic().buildReleaseFreeGifthtml("all");
	}
	
	
	
	/**
	 * 获取全场满减活动
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getEnableFullCut")
	public Record getEnableFullCut(HttpServletRequest req, HttpServletResponse response, QueryParams queryParams)throws UnsupportedEncodingException{ 
		Context ctx = PortalContext.getMallContext(req, response, queryParams, false, true);
		// bindCode is read without a default and passed straight to getEnableFullCutPage.
		String bindCode = queryParams.getString("bindCode");
		return GlobalLogics.getMallPromotionLogic().getEnableFullCutPage(bindCode);
	}
	
	
	
	
	/**
	 *满赠发布增加/编辑
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/savefullcut")
	public Record savefullcut(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		// Reads the "fullcut" JSON into a map and fills a t_mall_fullcut. Every key read with
		// toString must be present, and beginTime and endTime must be Long values.
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		Record r = new Record();
		String promotion = queryParams.getString("fullcut", "");
		if(promotion == null){
			r.put("status", 0);
			r.put("message", "失败");
			return r;
		}
		HashMap<String, Object> promotionMap = JsonUtils.fromJson(promotion, HashMap.class);	
		Gson gson = new Gson();
		t_mall_fullcut mallPromotion = new t_mall_fullcut();
		if(promotionMap.get("fullCutId")!=null && !"".equals(promotionMap.get("fullCutId"))){
			mallPromotion.setFullCutId(promotionMap.get("fullCutId").toString());
		}
		mallPromotion.setFullCutName(promotionMap.get("fullCutName").toString()); //活动名称	
		mallPromotion.setType(Integer.valueOf(promotionMap.get("type").toString()));  //满赠or满减
		mallPromotion.setBeginTime(Timestamp.valueOf(DateUtils.formatDateAndTime((long)promotionMap.get("beginTime"))));
		mallPromotion.setEndTime(Timestamp.valueOf(DateUtils.formatDateAndTime((long)promotionMap.get("endTime"))));
		mallPromotion.setStatus(Integer.valueOf(promotionMap.get("status").toString()));
		mallPromotion.setFullNumber(Integer.valueOf(promotionMap.get("fullNumber").toString()));
		mallPromotion.setCutNumber(Integer.valueOf(promotionMap.get("cutNumber").toString()));
		mallPromotion.setCutRule(Integer.valueOf(promotionMap.get("cutRule").toString()));
		mallPromotion.setCutRuleName(promotionMap.get("cutRuleName").toString());
		mallPromotion.setLimitCount(Integer.valueOf(promotionMap.get("limitCount").toString()));
		mallPromotion.setInventory(Integer.valueOf(promotionMap.get("inventory").toString()));
		mallPromotion.setFullNumber(Integer.valueOf(promotionMap.get("fullNumber").toString()));
		mallPromotion.setDoublePromotion(Integer.valueOf(promotionMap.get("doublePromotion").toString())); //是否双促
		mallPromotion.setDoubleFreeGift(Integer.valueOf(promotionMap.get("doubleFreeGift").toString())); //是否赠品一起用
		
		// createTime is set to the current time on every save, including when a fullCutId is
		// present.
		mallPromotion.setCreateTime(new Timestamp((new Date()).getTime()));
		mallPromotion.setEnableUseCoupon(Integer.valueOf(promotionMap.get("enableUseCoupon").toString()));
		mallPromotion.setActiveNo(promotionMap.get("activeNo").toString());
		
		mallPromotion.setFullCutTitle(promotionMap.get("fullCutTitle").toString());
		
		//类别还是商品标识
		mallPromotion.setProductIds(promotionMap.get("productIds").toString());
		mallPromotion.setProductNames(promotionMap.get("productNames").toString());
		System.out.println("打印出来");
		
		ServiceResult result = GlobalLogics.getMallPromotionLogic().saveFullCut(mallPromotion);
		
		// Same status and message reply convention as the other save endpoints.
		if (result.success()) {
			r.put("status", 1);
			r.put("message", "成功");
		}else {
			r.put("status", 0);
			r.put("message", result.getFirstErrorMessage());
		}
		return r;
		
	}
	
	
	//满赠发布列表
	@WebMethod("mallPromotion/getfullcutlist")
	public Record getFullcutlist(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String fullcutName = queryParams.getString("fullcutName","");
		// Filter and paging handling matches queryAll: -1 for no status, whole-day date bounds,
		// and defaults of page 0 and count 20.
		long status = queryParams.getString("status", "").isEmpty()?-1:queryParams.getInt("status", -1);
		String beginTime = queryParams.getString("beginTime","");
		String endTime = queryParams.getString("endTime","");
		try{
			if(!beginTime.equals("")){
				beginTime = beginTime+" 00:00:00";
			}
			if(!endTime.equals("")){
				endTime = endTime+" 23:59:59";
			}
		}catch(Exception e){}
		
		String p = queryParams.getString("page", "");
		int page = 0;
		if (!p.equals("")) {
			page = (int) queryParams.getInt("page", 0);
		}
		
		String c = queryParams.getString("count", "");
		int count=0;
		if (!c.equals("")) {
			count = (int) queryParams.getInt("count", 20);
		}else{
			count=20;
		}
		
		return GlobalLogics.getMallPromotionLogic().getFullcutList(ctx,fullcutName,(int)status,beginTime,endTime,page,count);
	}
	
	
	
	//满减明细
	@WebMethod("mallPromotion/getfullcutdetails")
	public Record getfullcutdetails(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{	
		// No Context is built. The full-cut details are fetched by FULL_CUT_ID alone.
		String promotionId = queryParams.getString("FULL_CUT_ID", "");
		return GlobalLogics.getMallPromotionLogic().getFullCutDetails(promotionId);
	}
		
	
	/**
	 * 单个查询
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/querylist")
	public Record querylist(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String fullCutId = queryParams.getString("FULL_CUT_ID", "");
		// Returns the single full-cut record for FULL_CUT_ID, which changeFullcut also uses to
		// read the current status.
		Record record = GlobalLogics.getMallPromotionLogic().getFullcut(fullCutId);
		return record;
	}

	
	//根据满赠id删除一个
	/**
	 * 删除活动
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/deleteFullcut")
	public Boolean deleteFullcut(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String fullCutId = queryParams.getString("FULL_CUT_ID", "");
		// Deletes a full cut by FULL_CUT_ID and returns the logic's Boolean.
		return GlobalLogics.getMallPromotionLogic().deleteFullcut(fullCutId);
	}
	
	
	/**
	 * 满减上下架
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/changeFullcut")
	public boolean changeFullcut(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, false, true);
		String fullCutId = queryParams.getString("FULL_CUT_ID", "");
		// An unknown full-cut id returns false before any update is attempted.
		Record promotions = GlobalLogics.getMallPromotionLogic().getFullcut(fullCutId);
		if(promotions.size() == 0){
			return false;
		}
		// Full cuts toggle like promotions: a stored 1 becomes 2, and anything else, including a
		// missing STATUS that defaults to 2, becomes 1.
		int status = (int)promotions.getInt("STATUS", 2);
		if(status == 1) status = 2;
		else status = 1;
		Map<String, String> map = new HashMap<>();
		map.put("STATUS", Integer.toString(status));
		return GlobalLogics.getMallPromotionLogic().changeFullcut(promotions.getString("FULL_CUT_ID", ""), status).success();
	}
		
	/**
	 * 删除满减明细
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/delfullcutdetail")
	public Boolean delFullcutdetail(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String promotionProductId = queryParams.getString("FULL_CUT_DETAIL_ID", "");
		// Deletes one full-cut detail by FULL_CUT_DETAIL_ID.
		return GlobalLogics.getMallPromotionLogic().deleteFullcutDetail(promotionProductId);
	}
	
	/**
	 * 添加满减明细
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/addfullcutdetail")
	public Record addFullcutDetail(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		Record r = new Record();
		String fullCutDetailDetail = queryParams.getString("fullcutDetail", "");
		if( fullCutDetailDetail == null){
			r.put("status", 0);
			r.put("message", "数据传输失败");
		}
		
		Gson gson = new Gson();
		// The "fullcutDetail" JSON is mapped directly onto t_mall_fullcut_detail, and the save
		// result decides the reply.
		t_mall_fullcut_detail fullDetail = JsonUtils.fromJson(fullCutDetailDetail, t_mall_fullcut_detail.class);
		ServiceResult result = GlobalLogics.getMallPromotionLogic().saveFullcutDetail(fullDetail);
		if (result.success()) {
			r.put("status", 1);
			r.put("message", "成功");
		}else {
			r.put("status", 0);
			r.put("message", result.getFirstErrorMessage());
		}
		return r;
	}
	
	
	
	/**
	 * 添加配送config时间表中的数据
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/addDeliverConfigDetail")
	public Record addDeliverConfigDetail(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
	
		Record r = new Record();
		
		//获取到所有的值
		JSONArray q = (JSONArray)JSONArray.parse(queryParams.getString("datas"));
		System.out.println(q.size());
		int c = q.size();
		System.out.println(c);
		t_mall_deliver_config_detail deliverConfig = null;
		 for(int i = 0; i < c; i++) {  
			 // Index 0 of each group starts a new entity. The detail id is set only when that
			 // element is neither null nor empty, so a blank id leaves it unset.
			 if(i%4 == 0){
				 deliverConfig = new t_mall_deliver_config_detail();
				 if(!(q.get(i)==null) && !"".equals(q.get(i))){
					 deliverConfig.setDeliverConfigDetailId(q.get(i).toString());
				 }
			 }else if (i%4 == 1) {
				 deliverConfig.setDeliverConfigClassId(q.get(i).toString());
				 System.out.println(q.get(i));
			 }else if (i%4 == 2) {
				 // The third element must be an integer string, because Integer.valueOf throws on
				 // anything else and stops the whole loop.
				 deliverConfig.setDeliverTimes(Integer.valueOf(q.get(i).toString()));	
				 System.out.println(q.get(i));
			 }else if (i%4 == 3) {
				 System.out.println(q.get(i));
				 DateFormat format   =   new   SimpleDateFormat( "yyyy-MM-dd" );
				 // Strict parsing rejects impossible dates such as a thirteenth month. If the date
				 // fails to parse, the stack trace is printed and the entity is still saved
				 // without a date.
				 format.setLenient(false);
				 try {
					Timestamp ts = new Timestamp(format.parse(q.get(i).toString()).getTime());
					System.out.println(ts.toString());
					deliverConfig.setDeliverDate(ts);
					
				 } catch (ParseException e) {
					e.printStackTrace();
					
				 }
				 // One save happens per complete group, at its fourth element. An array of 8
				 // elements gives two saves, and one of 6 gives a single save with the last two
				 // elements ignored.
				 GlobalLogics.getMallPromotionLogic().saveDeliverConfigDetail(deliverConfig);
				 
			 }  	     
		} 
		    	
		// The reply is always status 1, whatever the individual saves returned.
		r.put("status", 1);
		r.put("message", "成功");
		return r;	
	}
	
	/**
	 * 保存配置分类里面的数据
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/deliverSave")
	public Record deliverSave(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		// The context's user id is recorded as the creator of the configuration class.
		String useId = ctx.getUser_id();
		System.out.println(useId);
		Record r = new Record();
		
		String deliverConfigClass = queryParams.getString("deliverConfig", "");
		if(deliverConfigClass == null){
			r.put("status", 0);
			r.put("message", "失败");
			return r;
		}
		HashMap<String, Object> promotionMap = JsonUtils.fromJson(deliverConfigClass, HashMap.class);
		
		t_mall_deliver_config_class deliverConfig = new t_mall_deliver_config_class();
		System.out.println(promotionMap.get("deliverConfigClassId"));
		// The class id is copied only when present and non-empty, so a request without it carries
		// no id.
		if(promotionMap.get("deliverConfigClassId")!=null && !"".equals(promotionMap.get("deliverConfigClassId"))){
			deliverConfig.setDeliverConfigClassId(promotionMap.get("deliverConfigClassId").toString());
		}
		deliverConfig.setBuyType(Integer.valueOf(promotionMap.get("buyType").toString()));
		deliverConfig.setBuyId(promotionMap.get("buyId").toString());
		deliverConfig.setStatus(Integer.valueOf(promotionMap.get("status").toString()));
		deliverConfig.setCreateTime(new Timestamp((new Date()).getTime()));
		deliverConfig.setCreateUserId(useId);

		// The save result is not checked. The reply below always reports success.
		GlobalLogics.getMallPromotionLogic().saveDeliverConfig(deliverConfig);
			  
		r.put("status", 1);
		r.put("message", "成功");
		// ID echoes the entity's class id after saveDeliverConfig returns, which for an edit is
		// the id that was sent in.
		r.put("ID", deliverConfig.getDeliverConfigClassId());
	    return r;
	}
	
	
	
	@WebMethod("mallPromotion/deliverConfigdetail")
	public Record deliverConfigdetail(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		Record r = new Record();
		String deliverconfigDetail = queryParams.getString("deliverDetail", "");
		if( deliverconfigDetail == null){
			r.put("status", 0);
			r.put("message", "数据传输失败");
		}
		
		Gson gson = new Gson();
		// A single delivery detail arrives as the "deliverDetail" JSON. Unlike
		// addDeliverConfigDetail, the ServiceResult decides the reply here.
		t_mall_deliver_config_detail deliverdetail = JsonUtils.fromJson(deliverconfigDetail, t_mall_deliver_config_detail.class);
		ServiceResult result = GlobalLogics.getMallPromotionLogic().saveDeliverConfigDetail(deliverdetail);
		if (result.success()) {
			r.put("status", 1);
			r.put("message", "成功");
		}else {
			r.put("status", 0);
			r.put("message", result.getFirstErrorMessage());
		}
		return r;
	}

	
	
	//根据Id获取配送配置分类
	@WebMethod("mallPromotion/queryConfig")
	public Record queryConfig(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String deliverConfigClassId = queryParams.getString("DELIVER_CONFIG_CLASS_ID", "");
		// Returns one delivery configuration class by DELIVER_CONFIG_CLASS_ID.
		Record record = GlobalLogics.getMallPromotionLogic().getConfig(deliverConfigClassId);
		return record;
	}
	
	
	/**
	 * 显示配送配置的全部的list
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/queryConfigAll")
	public Record queryConfigAll(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, false, true);
		// Only paging applies here, with defaults of page 0 and count 20, as in queryAll.
		String p = queryParams.getString("page", "");
		int page = 0;
		if (!p.equals("")) {
			page = (int) queryParams.getInt("page", 0);
		}
		
		String c = queryParams.getString("count", "");
		int count=0;
		if (!c.equals("")) {
			count = (int) queryParams.getInt("count", 20);
		}else{
			count=20;
		}
		
		return GlobalLogics.getMallPromotionLogic().queryConfigAll(ctx,page,count);
	}
	/**
	 * 删除配送配置分类
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/deleteDeliverConfig")
	public Boolean deleteDeliverConfig(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String deliverConfigClassId = queryParams.getString("DELIVER_CONFIG_CLASS_ID", "");
		// Deletes a configuration class through deleteDeliver, while delDeliverConfigDetail below
		// removes details through deleteDeliverConfig.
		return GlobalLogics.getMallPromotionLogic().deleteDeliver(deliverConfigClassId);
	}
	
	
	
	
	//根据buyid获取到一个信息
	/**
	 * 获取到所有的buytype分类里面的数据
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getConfigClass")
	public Record getConfigClass(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{	
		// No Context is built. BUY_ID selects the configuration class, and an absent one is passed
		// as an empty string.
		String buyId = queryParams.getString("BUY_ID", "");
		return GlobalLogics.getMallPromotionLogic().getConfigClass(buyId);
	}	
	
	/**
	 * 获取到所有的config里面detail的数据
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getConfigdetail")
	public Record getConfigdetail(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
			
		String buyId = queryParams.getString("BUY_ID", "");
		// Returns the configuration details for BUY_ID, which is the same key getConfigClass uses.
		return GlobalLogics.getMallPromotionLogic().getDeliverConfigDetails(buyId);
	}
	
	
	/**
	 * 删除改配送时间
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/delDeliverConfigDetail")
	public Boolean delDeliverConfigDetail(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String deliverConfigDetailId = queryParams.getString("DELIVER_CONFIG_DETAIL_ID", "");
		// deleteDeliverConfig receives a detail id here, not a class id.
		return GlobalLogics.getMallPromotionLogic().deleteDeliverConfig(deliverConfigDetailId);
	}
	
	
	@WebMethod("mallPromotion/queryDeliverList")
	public Record queryDeliverList(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String deliverConfigDetailId = queryParams.getString("DELIVER_CONFIG_DETAIL_ID", "");
		// Returns one record from getDeliverConfig keyed by DELIVER_CONFIG_DETAIL_ID.
		Record record = GlobalLogics.getMallPromotionLogic().getDeliverConfig(deliverConfigDetailId);
		return record;
	}
	
	/**
	 * 根据buy_type获取到满足条件的活动
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getPromotionList")
	public Record getPromotionList(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		
		String buyType = queryParams.getString("BUY_TYPE", "");
		System.out.println(buyType);
		// getPromotion receives the BUY_TYPE value as its argument, through the same call that
		// query uses with a promotion id.
		Record record = GlobalLogics.getMallPromotionLogic().getPromotion(buyType);
		return record;
	}
	
	/**
	 * 配送config上下架
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/changeDeliverStatus")
	public boolean changeDeliverStatus(HttpServletRequest req, QueryParams queryParams)throws  UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, false, true);
		String deliverConfigClassId = queryParams.getString("DELIVER_CONFIG_CLASS_ID", "");
		// An unknown configuration class id returns false before any update is attempted.
		Record promotions = GlobalLogics.getMallPromotionLogic().getDeliver(deliverConfigClassId);
		if(promotions.size() == 0){
			return false;
		}
		// Delivery configurations toggle between 1 and 0: a stored 1 becomes 0, and any other
		// value, including a missing STATUS, becomes 1.
		int status = (int)promotions.getInt("STATUS", 0);
		if(status == 1) status = 0;
		else status = 1;
		Map<String, String> map = new HashMap<>();
		map.put("STATUS", Integer.toString(status));
		return GlobalLogics.getMallPromotionLogic().changeDeliver(promotions.getString("DELIVER_CONFIG_CLASS_ID", ""), status).success();
	}
	
	/**
	 * 获取配送时间配置
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getConfigTimes")
	public RecordSet getConfigTimes(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		// Always requests the configuration times with the fixed argument 1. No request parameter
		// is read.
		return GlobalLogics.getMallPromotionLogic().getConfigTimes(1);
	}
	
	/**
	 * 获取所有的配送时间列表
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/getDeliverConfigClassList")
	public Record getDeliverConfigClassList(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		BaseReponse<Object> result =new BaseReponse<>();
		// Unlike the other listings, paging here reads upper-case PAGE and COUNT, with PAGE
		// defaulting to 1 rather than 0 and COUNT to 20.
		int page = (int) queryParams.getInt("PAGE", 1);
		int count = (int) queryParams.getInt("COUNT", 20);
		
		Record record = new Record();
		record.set("PAGE", page);
		record.set("COUNT", count);
		
		return GlobalLogics.getMallPromotionLogic().getDeliverConfigClassList(record);
	}
	
	/**
	 * 保存或修改配送时间信息
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/saveDeliverConfigTime")
	public Record saveDeliverConfigTime(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		
		Record record = new Record();
		// id, name and status all default to the string "0" when absent. The "cities" JSON array
		// is passed to the logic alongside them.
		record.put("id",queryParams.getString("id","0"));
		record.put("name",queryParams.getString("name","0"));
		record.put("status",queryParams.getString("status","0"));
		
		JSONArray q = (JSONArray) JSONArray.parse(queryParams.getString("cities"));
		
		Map<String, String[]> map = req.getParameterMap();
		
		boolean b = GlobalLogics.getMallPromotionLogic().saveDeliverConfigTime(record,q);
		// The reply carries msg "1" or "0" as strings, not the numeric status used by the other
		// endpoints.
		return Record.of("msg",b?"1":"0");
	}
	
	/**
	 * 删除配送时间
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/deleteDeliverConfigTime")
	public Record deleteDeliverConfigTime(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		
		Record record = new Record();
		// id defaults to "0" when absent, and the outcome is reported as msg "1" or "0".
		record.put("id",queryParams.getString("id","0"));
		
		boolean b = GlobalLogics.getMallPromotionLogic().deleteDeliverConfigTime(record);
		return Record.of("msg",b?"1":"0");
	}
	
	@WebMethod("mallPromotion/getDeliverTimesCity")
	public RecordSet getDeliverTimesCity(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		// Lists the cities of one delivery time by id, which defaults to "0". No Context is built.
		return GlobalLogics.getMallPromotionLogic().getDeliverTimesCity(queryParams.getString("id","0"));
	}
	
	/**
	 * 清除活动的限购数据
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/clearPromotionBuy")
	public Record clearPromotionBuy(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{		
	  Context ctx = PortalContext.getContext(req, queryParams, false, true);
		
	  // promotionId is read without a default. The status in the reply is 1 when the logic returns
	  // true and 0 otherwise.
	  boolean b = GlobalLogics.getMallPromotionLogic().clearPromotionBuy(queryParams.getString("promotionId"));
	  
	  return Record.of("status", b?1:0);
	}
	
	/**
	 * 清空所有秒杀缓存，运营使用，
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/clearPromotionCache")
	public Record clearPromotionCache(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{		
	  Context ctx = PortalContext.getContext(req, queryParams, false, false);
		
	  GlobalLogics.getMallPromotionLogic().clearPromotionCache();
	  
	  // Always replies with status 1 once clearPromotionCache returns.
	  return Record.of("status", 1);
	}
	
	/**
	 * 获取全部秒杀活动
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/queryPromotions")
	public Record queryPromotions(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{		
	  Context ctx = PortalContext.getContext(req, queryParams, false, true);
		
	  // Returns the logic's full promotion listing. No filter or paging parameters are read.
	  return GlobalLogics.getMallPromotionLogic().queryPromotions();
	}
	
	@WebMethod("mallPromotion/getfreegiftRuleProducts")
	public RecordSet getFreegiftRuleProducts(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String promotionId = queryParams.getString("FREE_GIFT_ID", "");
		// Lists the rule products of one free gift by FREE_GIFT_ID.
		return GlobalLogics.getMallPromotionLogic().getFreeGiftRuleProducts(promotionId);
	}
	
	/**
	 * 删除赠品规则商品
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/delfreegiftruleproduct")
	public Boolean delFreeGiftRuleProduct(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		String promotionProductId = queryParams.getString("FREE_GIFT_RULE_PRODUCT_ID", "");
		// Deletes one rule product by FREE_GIFT_RULE_PRODUCT_ID.
		return GlobalLogics.getMallPromotionLogic().deleteFreeGiftRuleProduct(promotionProductId);
	}
	
	/**
	 * 增加赠品规则商品
	 * @param req
	 * @param queryParams
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod("mallPromotion/addfreegiftruleproduct")
	public Record addFreeGiftRuleProduct(HttpServletRequest req, QueryParams queryParams)throws UnsupportedEncodingException{
		Context ctx = PortalContext.getContext(req, queryParams, true, false);
		Record r = new Record();
		String freeGiftRuleProduct = queryParams.getString("freeGiftRuleProduct", "");
		if( freeGiftRuleProduct == null){
			r.put("status", 0);
			r.put("message", "数据传输失败");
		}
		
		Gson gson = new Gson();
		// The "freeGiftRuleProduct" JSON is mapped directly onto t_mall_free_gift_rule_product,
		// and the save result decides the reply.
		t_mall_free_gift_rule_product giftRuleProduct = JsonUtils.fromJson(freeGiftRuleProduct, t_mall_free_gift_rule_product.class);
		ServiceResult result = GlobalLogics.getMallPromotionLogic().saveFreeGiftRuleProduct(giftRuleProduct);
		if (result.success()) {
			r.put("status", 1);
			r.put("message", "成功");
		}else {
			r.put("status", 0);
			r.put("message", result.getFirstErrorMessage());
		}
		return r;
	}
	
	@WebMethod("mallPromotion/taskPromotionData")
	public Record taskPromotionData(HttpServletRequest req, QueryParams queryParams) throws UnsupportedEncodingException{
		// Runs the promotion data task with no Context and no parameters, and always replies with
		// status 1 once the call returns.
		GlobalLogics.getMallPromotionLogic().taskPromotionData();
		Record r = new Record();
		r.put("status", 1);
		r.put("message", "成功");
		return r;
	}
}
