/*
 * Exposes the delivery logic as web endpoints. Each @WebMethod reads its inputs from QueryParams
 * with fixed defaults, often builds a request context through PortalContext first, and forwards to
 * the MallDeliverLogic from GlobalLogics, wrapping the result in a Record when a keyed response is
 * needed. The delivery-quote endpoints first assemble the product list that a DeliverEntity
 * depends on. That list comes from a buy cache, the cart, a single group, an existing order, or
 * JSON sent inline or stored in memcached. Some endpoints then adjust the returned entity, such as
 * its date or the products attached to it.
 */
package com.mirifen.repertory.malldeliver;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.FieldMap;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.weixinapi.core.annotation.ReqType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MallDeliverServlet extends WebMethodServlet {

	/**
	 * GlobalConfig.get() runs before super.init(), so configuration is loaded before the base
	 * servlet finishes initialising.
	 */
	@Override
	public void init() throws ServletException {
		GlobalConfig.get();
		super.init();
	}

	/**
	 * 获取配送信息
	 * @param req
	 * @param qp
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod(value = "malldeliver/getenabledeliverlist")
	public RecordSet getEnableDeliverList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		// The context is built only for its side effects; its return value is discarded.
		PortalContext.getContext(req, qp,true,false);
		return GlobalLogics.getMallDeliverLogic().getEnableDeliverList();
	}

	/**
	 * 获取配送信息
	 * @param req
	 * @param qp
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	@WebMethod(value = "malldeliver/getalldeliverlist")
	@ReqType
	public RecordSet getAllDeliverList(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp,true,false);
		String name =qp.getString("DELIVER_NAME", "");
		// When STATUS is absent, 9 is forwarded as the status filter, and a missing DELIVER_NAME
		// becomes an empty string.
		int STATUS =(int)qp.getInt("STATUS",9);
		return GlobalLogics.getMallDeliverLogic().getAllDeliverList(name,STATUS);
	}

	@WebMethod(value = "malldeliver/deliverDisabled")
	public boolean deliverDisabled(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp,true,false);
		int deliverId =(int)qp.getInt("ID", 0);
		// Status 0 disables the deliver; deliverEnabled below passes 1. A missing ID becomes 0.
		return GlobalLogics.getMallDeliverLogic().updateDeliverStatus(deliverId,0);
	}

	@WebMethod(value = "malldeliver/deliverEnabled")
	public boolean deliverEnabled(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp,true,false);
		int deliverId =(int)qp.getInt("ID", 0);
		return GlobalLogics.getMallDeliverLogic().updateDeliverStatus(deliverId,1);
	}

	@WebMethod(value = "malldeliver/getdeliver")
	public Record getDeliver(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp,true,false);
		int deliverId =(int)qp.getInt("ID", 0);
		return GlobalLogics.getMallDeliverLogic().getDeliver(deliverId);
	}


	@WebMethod(value = "malldeliver/savedeliver")
	public Record saveDeliver(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp,true,false);
		boolean ret=GlobalLogics.getMallDeliverLogic().saveDeliver(qp);
		// The boolean from saveDeliver becomes state 1 or 0, with a matching success or failure
		// message.
		Record result=new Record();
		result.set("state",ret?1:0);
		result.set("message",ret?"保存成功":"保存失败");
		return result;
	}
	@WebMethod(value = "malldeliver/getdeliverfreight")
	public RecordSet getDeliverFreight(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		int dictionaryKey= (int)qp.getInt("dictionaryKey", 0);
		return GlobalLogics.getMallDeliverLogic().getDeliverFreight(dictionaryKey);
	}

	@WebMethod(value = "malldeliver/deletedeliverfreight")
	public boolean deleteDeliverFreight(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		int id= (int)qp.getInt("id", 0);
		return GlobalLogics.getMallDeliverLogic().deleteDeliverFreight(id);
	}


	@WebMethod(value = "malldeliver/updatedeliverfreight")
	public boolean updateDeliverFreight(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		return GlobalLogics.getMallDeliverLogic().updateDeliverFreight(qp);
	}

	@WebMethod(value = "malldeliver/getnextdate")
	public Record getNextDate(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx=PortalContext.getMallContext(req, response, qp,true,false);
		String deliverDate=qp.getString("deliverdate","");
		String date=qp.getString("date","");
		// isadd is true only when it is exactly "1", which is also the default. Any other value,
		// such as "0" or "true", gives false.
		boolean isAdd = qp.getString("isadd", "1").equals("1");
		Record r=new Record();
		r.put("date", GlobalLogics.getMallDeliverLogic().getNextDate(ctx.getUser_id(), deliverDate, date, isAdd));
		return r;
	}

	@WebMethod(value = "malldeliver/getdefaultdeliver")
	public Record getDefaultDeliver(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx=PortalContext.getMallContext(req, response, qp,true,true);
		int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId);
		String groupId=(String)qp.getString("groupId", "") ;
		String q = (String)qp.getString("quantity", "1");

		// An empty quantity becomes "1" so that Integer.valueOf does not fail on "". Non-numeric
		// text still throws NumberFormatException.
		if(q.isEmpty()) q="1";
		int quantity = Integer.valueOf(q);
		List<GroupProductEntity> products = new ArrayList<>();
		int isCache = (int)qp.getInt("isCache",0);
		// The same CacheItemType, carrying isCache, serves two uses. With a nonzero isCache it
		// selects the buy cache. With isCache 0 it is passed on to getBuyProductsFromGroup.
		CacheItemType cacheItemType = new CacheItemType();
		cacheItemType.setTypeId(isCache);
		if(isCache != 0)
			products = GlobalLogics.getMallOrderLogic().getBuyCacheProductGroupEntity(ctx.getUser_id(),cacheItemType);
		else{
			// Any exception from the cart or group lookup is swallowed. products then stays as the
			// empty list created above and the quote is computed without products.
			try {
				// An empty groupId takes the products from the cart. Otherwise one group entity is
				// built for the requested quantity.
				if(groupId.isEmpty())
					products = GlobalLogics.getMallProductLogic().getBuyProductsFromCart(ctx.getUser_id(), 1);
				else
					products.add(GlobalLogics.getMallProductLogic().getBuyProductsFromGroup(ctx.getUser_id(), groupId, quantity,cacheItemType));
			}catch (Exception ig){
			}
		}
		// provinceId defaults to 1 while cityId and areaId default to 0. The start date comes from
		// getDefaultBeginDate and isCurrentDate is fixed to true.
		DeliverEntity deliver=GlobalLogics.getMallDeliverLogic().getDeliverFromCache(
				(int)qp.getInt("provinceId", 1),
				(int)qp.getInt("cityId", 0),
				(int)qp.getInt("areaId", 0),
				GlobalLogics.getMallDeliverLogic().getDefaultBeginDate(), products,
				true, qp.getString("address"),orderType,0);
		return Record.of("deliver",deliver);
	}

	@WebMethod(value = "malldeliver/getorderdefaultdeliver")
	public Record getOrderDefaultDeliver(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getMallContext(req, response, qp, true,true);
		int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId);
		// The products come from the existing order named by orderno instead of from the cart.
		List<GroupProductEntity> products = GlobalLogics.getMallOrderLogic().getGroupProducts(qp.getString("orderno"));
		DeliverEntity deliver=GlobalLogics.getMallDeliverLogic().getDeliver(
				(int)qp.getInt("provinceId", 0),
				(int)qp.getInt("cityId", 0),
				(int)qp.getInt("areaId", 0),
				GlobalLogics.getMallDeliverLogic().getDefaultBeginDate(), products,
				true, qp.getString("address"),1,orderType);
		Record order=GlobalLogics.getMallOrderLogic().getOrderSingle(qp.getString("orderno"));
		String[] orders=GlobalLogics.getMallOrderLogic().getCurOrderAfterUndeliverOrder(order.getString("ORDER_MAIN_NO"),order);
		Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(order.getString("ORDER_MAIN_NO"));
		// count is the number of order numbers returned plus one for the current order. For
		// example, two returned numbers give an undelivercount of 3.
		int count=orders.length+1;
		// The computed date is replaced by the order's own DELIVER_DATE, reformatted as
		// yyyy-MM-dd.
		deliver.setDelviverDate(DateUtils.formatDate(order.getString("DELIVER_DATE"),"yyyy-MM-dd"));
		// Only when the main order has a DELIVER_COUNT of 1 is the date map extended beyond the
		// dates the logic returned.
		if(orderMain.getInt("DELIVER_COUNT") == 1){
			Map<String,String> map=deliver.getDates();
			String date=FieldMap.getTailKey(map);
			if(date != null){
				// Map keys have the form date|label. split takes a regex, so the pipe is escaped
				// to split on a literal '|' and keep only the date part.
				date = date.split("\\|")[0];
				// Seven keys are appended after the last existing date. If the tail date is D,
				// keys for D+1 through D+7 are added, each labelled by getShowDeliverDate against
				// today and valued "1".
				for(int i = 1; i <= 7; i ++ ){
					date = DateUtils.getAddDateByDay(date,1,"yyyy-MM-dd");
					map.put(date + "|" + GlobalLogics.getMallDeliverLogic().getShowDeliverDate(date,DateUtils.date(),1),"1");
				}
			}
		}
		return Record.of("deliver", deliver,"undelivercount",count);
	}

	@WebMethod(value = "malldeliver/saveundeliverecord")
	public Record saveUnDeliveRecord(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx=PortalContext.getMallContext(req, response, qp,true,true);
		boolean b=GlobalLogics.getMallDeliverLogic().saveUnDeliveRecord(ctx.getUser_id(),qp.getString("addressid",""));
		return Record.of("status",b?1:0);
	}
	@WebMethod(value="malldeliver/getDeliverAreaTime")
	public RecordSet getDeliverAreaTime(HttpServletRequest req,HttpServletResponse response,QueryParams qp) throws UnsupportedEncodingException{
		PortalContext.getContext(req, qp,true,true);
		int deliverId = (int) qp.getInt("deliverId",0);
		int areaId = (int) qp.getInt("areaId",0);
		// TRANSPORT_TYPE defaults to 1 and goes into the third argument of getDeliverAreaTimeNew.
		// areaId fills the dictionaryKey slot.
		int TRANSPORT_TYPE=(int)qp.getInt("TRANSPORT_TYPE",1);
		return GlobalLogics.getMallDeliverLogic().getDeliverAreaTimeNew(deliverId,areaId,TRANSPORT_TYPE);
	}
	@WebMethod(value = "malldeliver/getWayBillInfo")
	@ReqType
	public RecordSet getWayBillInfo(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp,false,false);
		String orderNo = qp.getString("orderno","");
		return GlobalLogics.getMallDeliverLogic().getWayBillInfo(orderNo);
	}

	@WebMethod("malldeliver/getdelivernew")
	public DeliverEntity getdeliver(HttpServletRequest req, HttpServletResponse response, QueryParams qp) throws UnsupportedEncodingException {

		int areaId=(int)qp.getInt("areaId",0);
		String devliverDate=qp.getString("devliverDate");
		boolean isDate=qp.getBoolean("isCurrentDate",false);
		String address=qp.getString("address");
		int channelId=(int)qp.getInt("channelId",1);
		int isLongPeriod=(int)qp.getInt("longPeriod",0);
		String groupProductEntitiesKey=qp.getString("groupProductEntitiesKey","");
		// Typographic closing quotes (”) are turned into ASCII double quotes so that the inline
		// JSON array can be parsed.
		String entities=qp.getString("groupProductEntities").replace("”","\"");
		// A non-empty cache key takes precedence over the inline JSON. On a cache miss the
		// endpoint returns an empty DeliverEntity without calling the logic.
		if (!groupProductEntitiesKey.isEmpty()) {
			entities=(String) SpyMemcachedUtil.getInstance().get(groupProductEntitiesKey);
			if (entities==null){
				DeliverEntity deliverEntity=new DeliverEntity();
				return deliverEntity;
			}
		}
		List<GroupProductEntity> gpList = JsonUtils.getListByArray(GroupProductEntity.class,entities) ;
		// Province and city are passed as 0, so only areaId locates the address. devliverDate must
		// be yyyy-MM-dd, and orderType is fixed to InventoryConfig.yunyingId.
		DeliverEntity deliverEntity=GlobalLogics.getMallDeliverLogic().getDeliver(0,0,areaId,DateUtils.getDateFromString(devliverDate,"yyyy-MM-dd"),gpList,isDate,address,channelId, InventoryConfig.yunyingId,isLongPeriod);
		// The parsed product list is attached to the result so the caller gets back the products
		// the quote was computed for.
		deliverEntity.setGpList(gpList);
		return deliverEntity;
	}

	@WebMethod("malldeliver/getDeliverFreightCity")
	public RecordSet getDeliverTimesCity(HttpServletRequest req,QueryParams queryParams) throws UnsupportedEncodingException{
		String id= (String)queryParams.getString("id", "0");
		return GlobalLogics.getMallDeliverLogic().getDeliverFreightCity(id);
	}

    @WebMethod("malldeliver/getJishudaKw")
    public Record getJishudaKw(QueryParams qp){
        String address = qp.getString("address");
        String areaId = qp.getString("areaId");
        // A blank areaId, or any value other than 110101 or 110105, returns an empty kw_id without
        // calling the logic.
        if(areaId == null || areaId.trim().length() <=0 || !(areaId.equals("110101") || areaId.equals("110105"))){//非北京
            return Record.of("kw_id","");
        }
        String kw_id = GlobalLogics.getMallDeliverLogic().getJishudaKw(address,areaId);
        return Record.of("kw_id",kw_id);
    }

    @WebMethod("malldeliver/getJishudaProList")
    public Record getJishudaProList(QueryParams qp){
        List<Object> proList = new ArrayList<>();
        String kw_id = qp.getString("kw_id");
        RecordSet pros = GlobalLogics.getMallDeliverLogic().getJishudaProList(kw_id);
        for (Record p : pros) {
            HashMap<String,String> pro = new HashMap<>();
            // Rows with a PRO_COUNT of 0 or below are dropped. Each kept row becomes a map of
            // proid and count, with the count as a string.
            long count = p.getInt("PRO_COUNT");
            if(count > 0){
                pro.put("proid",p.getString("PRO_ID"));
                pro.put("count",p.getString("PRO_COUNT"));
                proList.add(pro);
            }
        }
        return Record.of("proList",proList);
    }

}
