package com.mirifen.repertory.sold;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import java.io.IOException;
import java.util.Date;
import javax.servlet.http.HttpServletRequest;

public class SoldServlet  extends WebMethodServlet {

	@WebMethod("sold/update_sub_order_remark")
	public boolean update_sub_order_remark(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
		Record order_main = GlobalLogics.getSysSold().getOrderMainSimple(old_order.getString("ORDER_MAIN_NO"));
		String REMARK1 = qp.getString("REMARK1", "");
		String REMARK0 = qp.getString("REMARK0", "");
		String REMARK = "";
		if(REMARK0.length() > 0){
			REMARK = REMARK0.replace("：", "").replace(":", "") + "：:" + REMARK1; //通过"：:"分隔备注类型与备注内容
		}else{
			REMARK = REMARK1;
		}
		boolean b = GlobalLogics.getSysSold().updateSubOrderRemark("", ORDER_NO, REMARK);
		if(b){
			GlobalLogics.getSysSold().saveActiveMessage(//保存Message
					order_main.getString("ORDER_MAIN_NO"),
					REMARK0.replace("：", "").replace(":",""),
					REMARK1,
					order_main.getString("CUSTOMER_ID"),
					"");
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, //记录备注操作
					old_order.getString("ORDER_MAIN_NO"), 
					ORDER_NO, 
					req.getRemoteAddr(), 
					Constants.orderUpdateType_update_remark,
					old_order.getString("REMARK"), 
					REMARK, 
					"");
		}
		return b;
	}
	
	//获取物品包装商品相关记录
	@WebMethod("sold/data_get_package")
	public RecordSet data_get_package(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, false, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		RecordSet recs = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);
		for (Record rec : recs) {
			String PACKAGE_CODE = rec.getString("PACKAGE_CODE");
			String PACKAGE_TYPE_ID = rec.getString("PACKAGE_TYPE_ID");
			rec.put("PRODUCTS", GlobalLogics.getSysSold().getPackageProducts(PACKAGE_CODE));
			rec.put("MATERIAL", GlobalLogics.getSysSold().getPackageMaterial(PACKAGE_TYPE_ID));
		}
		
		return recs;
	}
	
	// 根据Order_No获取Order详情
	@WebMethod("sold/express_get_single_by_orderno")
	public Record express_get_single_by_orderno(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, false, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		Record new_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, true);
		return new_order;
	}
	
	
	@WebMethod("sold/express_get_single_deliver_info")
	public Record express_get_single_deliver_info(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, false, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		Record new_order = GlobalLogics.getSysSold().getOrderDeliverInfo(ORDER_NO);
		return new_order;
	}

	@WebMethod("sold/express_update_by_edit_4_sfsq")
	public Record express_update_by_edit_4_sfsq(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, false);
		Record out_rec = new Record();
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		int channelId = OrderUtil.getChannelId_by_orderNo(ORDER_NO);
		int offlineTypId = ChannelUtil.getOfflineTypeId(channelId);
		// 修改前
		Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);		
		String ProvinceId = qp.checkGetString("ProvinceId");
		String CityId = qp.checkGetString("CityId");
		Record city = GlobalLogics.getSysSold().getSingleCity(CityId);
		city.getString("CITY_NAME");
		String AreaId = qp.checkGetString("AreaId");
		String updateType = qp.checkGetString("updateType");
		
		RecordSet orderList = GlobalLogics.getSysSold().getOrderListByOrderMainNo(old_order.getString("ORDER_MAIN_NO"));
		
		RecordSet order_pro = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);
		boolean allFlashBuy = GlobalLogics.getSysSold().ifAllFlashBuy(order_pro);// 订单是否全是秒杀商品
		int orderProType = GlobalLogics.getSysSold().getProductsTransportType(order_pro);// 订单上产品的运输类型
		if(old_order.getString("CONSIGNEE_AREAID").equals(AreaId)){
			String CONSIGNEE_AC = city.getString("AC");
			String CONSIGNEE_PROVINCENAME =  GlobalLogics.getSysSold().getSingleProvince(ProvinceId).getString("PROVINCE_NAME");
			String CONSIGNEE_CITYNAME = city.getString("CITY_NAME");
			String CONSIGNEE_AREANAME = GlobalLogics.getSysSold().getSingleArea(AreaId).getString("AREA_NAME");	
			String CONSIGNEE_ADDR = qp.checkGetString("CONSIGNEE_ADDR");
			String CONSIGNEE_HOUSENUM = qp.getString("CONSIGNEE_HOUSENUM", "");
			
			// 修改
			// 区域未变,沿用原配送方式和出货仓库
			boolean b = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit4sfsq(ORDER_NO, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, 
																								   CONSIGNEE_AREANAME, AreaId, CONSIGNEE_AC, 
																								   old_order.getString("DELIVER_ID"), old_order.getString("DELIVER_NAME"),
																								   CONSIGNEE_ADDR, CONSIGNEE_HOUSENUM, old_order.getString("DC_ID"));	
			
			// 记录历史
			if(b){
				String old_addr = old_order.getString("CONSIGNEE_PROVINCENAME") + " " +
								  old_order.getString("CONSIGNEE_CITYNAME") + " " +
								  old_order.getString("CONSIGNEE_AREANAME") + " " + 
								  old_order.getString("CONSIGNEE_ADDR");
				Record new_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
				String new_addr = new_order.getString("CONSIGNEE_PROVINCENAME") + " " +
								  new_order.getString("CONSIGNEE_CITYNAME") + " " +
								  new_order.getString("CONSIGNEE_AREANAME") + " " + 
								  new_order.getString("CONSIGNEE_ADDR");
				GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, //记录修改收货地址
						old_order.getString("ORDER_MAIN_NO"), 
						ORDER_NO, 
						req.getRemoteAddr(), 
						Constants.orderUpdateType_update_addr,
						old_addr, 
						new_addr, 
						"");
				out_rec.put("RESULT", 1);
				if(updateType.equals("batch")){
					Date currentDeliverDate = DateUtils.getDateFromString(new_order.getString("DELIVER_DATE"));
					for(Record tempOrder : orderList){
						Date tempDeliverDate = DateUtils.getDateFromString(tempOrder.getString("DELIVER_DATE"));
						if(tempOrder.getString("ORDER_NO").equals(ORDER_NO)){
							continue;
						}else{
							if(tempDeliverDate.before(currentDeliverDate)){
								continue;
							}else{
								String tempOrderNo = tempOrder.getString("ORDER_NO");
								
								boolean tempResult = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit4sfsq(tempOrderNo, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, 
										   CONSIGNEE_AREANAME, AreaId, CONSIGNEE_AC, 
										   old_order.getString("DELIVER_ID"), old_order.getString("DELIVER_NAME"),
										   CONSIGNEE_ADDR, CONSIGNEE_HOUSENUM, old_order.getString("DC_ID"));
								
								if(tempResult){
									GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, //记录修改收货地址
											tempOrder.getString("ORDER_MAIN_NO"), 
											tempOrderNo, 
											req.getRemoteAddr(), 
											Constants.orderUpdateType_update_addr,
											old_addr, 
											new_addr, 
											"");
								}
							}
						}
					}
				}
				
			}else{
				out_rec.put("RESULT", 0);
				out_rec.put("ERROR_STR", "数据保存失败");
			}			
			return out_rec;
		}else{
			String CONSIGNEE_ADDR = qp.checkGetString("CONSIGNEE_ADDR");
			String CONSIGNEE_HOUSENUM = qp.getString("CONSIGNEE_HOUSENUM", "");
			
			// 查询订单原有的库存占用
			RecordSet old_occupy = GlobalLogics.getProStorage().getOrderOccupy(ORDER_NO, offlineTypId);
			// 查询收货地址对应下一个配送时间、下一个出货仓库
			String CONSIGNEE_AC = city.getString("AC");
			String CONSIGNEE_PROVINCENAME =  GlobalLogics.getSysSold().getSingleProvince(ProvinceId).getString("PROVINCE_NAME");
			String CONSIGNEE_CITYNAME = city.getString("CITY_NAME");
			String CONSIGNEE_AREANAME = GlobalLogics.getSysSold().getSingleArea(AreaId).getString("AREA_NAME");	
			Record deliver = GlobalLogics.getProStorage()
					.getDeliverProStorage(
							old_order.getString("DELIVER_DATE").substring(0, 10), 
							old_occupy, 
							Integer.parseInt(AreaId),  
							channelId,
							offlineTypId,
							GlobalLogics.getSysSold().getOrderTransportType(ORDER_NO),
							allFlashBuy);		
			// 修改
			String NEW_OCCUPY_DATE = "";
			String NEW_OCCUPY_KW_ID = "";
			if(deliver.getInt("STATUS") == -1 && orderProType == 1){
				// 配送日期 5天后
				// 提货日期 3天后
				TimeUtils tg = new TimeUtils();
				String PSRQ_SX = tg.getOtherDaySimple(DateUtils.now(), 5);
				String THRQ_SX = tg.getOtherDaySimple(DateUtils.now(), 3);
				// 配送日期
				GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit5psrq(ORDER_NO, PSRQ_SX, THRQ_SX);
				GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, //记录修改配送日期
						old_order.getString("ORDER_MAIN_NO"), 
						ORDER_NO, 
						req.getRemoteAddr(), 
						Constants.orderUpdateType_update_deliver_date,
						old_order.getString("DELIVER_DATE").substring(0, 10), 
						PSRQ_SX, 
						"");
				// 配送方式 || 出货仓库
				String DELIVER_ID_SX = "2";
				String DELIVER_NAME_SX = "冷运到家";
				String KW_ID_SX = "3040500995282352673";
				
				boolean b = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit4sfsq(ORDER_NO, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, 
																						   CONSIGNEE_AREANAME, AreaId, CONSIGNEE_AC, 
																						   DELIVER_ID_SX, DELIVER_NAME_SX,
																						   CONSIGNEE_ADDR, CONSIGNEE_HOUSENUM, KW_ID_SX);
				if(b){
					NEW_OCCUPY_DATE = THRQ_SX;
					NEW_OCCUPY_KW_ID = KW_ID_SX;
				}
			}
			
			if(deliver.getInt("STATUS") < 0 && orderProType == 2 ){
				out_rec.put("RESULT", 0);
				out_rec.put("ERROR_STR", "匹配不到相应的物流公司配送");
				return out_rec;
			}
			
			if(deliver.getInt("STATUS") == 0){
				out_rec.put("RESULT", 0);
				out_rec.put("ERROR_STR", "更改地址后,出货仓库变更,单出货仓的库存不足;必须先变更配送日期,再改变地址");
				return out_rec;
			}
			
			if(deliver.getInt("STATUS") == 1 ){// 更改了配送地址,需要连续更改配送时间、出货仓库
				// 配送日期
				GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit5psrq(ORDER_NO, 
																			   deliver.getString("DELIVER_DATE").substring(0, 10), 
																			   deliver.getString("PICKUP_TIME").substring(0, 10));
				// 配送方式 || 出货仓库  
				boolean b = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit4sfsq(ORDER_NO, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, 
																						   CONSIGNEE_AREANAME, AreaId, CONSIGNEE_AC, 
																						   deliver.getString("DELIVER_ID"), deliver.getString("DELIVER_NAME"),
																						   CONSIGNEE_ADDR, CONSIGNEE_HOUSENUM, deliver.getString("DC_ID"));
				if(b){
					NEW_OCCUPY_DATE = deliver.getString("PICKUP_TIME").substring(0, 10);
					NEW_OCCUPY_KW_ID = deliver.getString("DC_ID");
				}
			}
			// 重新占库存
			if(NEW_OCCUPY_DATE.length() > 0 && NEW_OCCUPY_KW_ID.length() > 0){
				GlobalLogics.getSysSold().occupyReset(ctx, 
						ORDER_NO,
						offlineTypId,
						old_order.getString("PICKUP_TIME").substring(0, 10),// OLD_OCCUPY_DATE
						NEW_OCCUPY_DATE,// NEW_OCCUPY_DATE
						old_order.getString("DC_ID"),// OLD_OCCUPY_KW_ID
						NEW_OCCUPY_KW_ID,// NEW_OCCUPY_KW_ID
						channelId,
						Constants.orderUpdateType_update_addr);
			}
			
			
			//订单子单,包装策略更改
			GlobalLogics.getSysSold().packageOrderProductRetry(ctx, ORDER_NO, (int)old_order.getInt("SPEC"), false);
			
			// 记录修改收货地址
			String old_addr = old_order.getString("CONSIGNEE_PROVINCENAME") + " " +
							  old_order.getString("CONSIGNEE_CITYNAME") + " " +
							  old_order.getString("CONSIGNEE_AREANAME") + " " + 
							  old_order.getString("CONSIGNEE_ADDR");
			Record new_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
			String new_addr = new_order.getString("CONSIGNEE_PROVINCENAME") + " " +
							  new_order.getString("CONSIGNEE_CITYNAME") + " " +
							  new_order.getString("CONSIGNEE_AREANAME") + " " + 
							  new_order.getString("CONSIGNEE_ADDR");
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, //记录修改收货地址
					old_order.getString("ORDER_MAIN_NO"), 
					ORDER_NO, 
					req.getRemoteAddr(), 
					Constants.orderUpdateType_update_addr,
					old_addr, 
					new_addr, 
					"");
			out_rec.put("RESULT", 1);
			
			if(updateType.equals("batch")){
				Date currentDeliverDate = DateUtils.getDateFromString(new_order.getString("DELIVER_DATE"));
				for(Record tempOrder : orderList){
					Date tempDeliverDate = DateUtils.getDateFromString(tempOrder.getString("DELIVER_DATE"));
					if(tempOrder.getString("ORDER_NO").equals(ORDER_NO)){
						continue;
					}else{
						if(tempDeliverDate.before(currentDeliverDate)){
							continue;
						}else{
							String tempOrderNo = tempOrder.getString("ORDER_NO");
							
							boolean tempResult = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit4sfsq(tempOrderNo, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, 
									   																		   CONSIGNEE_AREANAME, AreaId, CONSIGNEE_AC, 
									   																		   old_order.getString("DELIVER_ID"), old_order.getString("DELIVER_NAME"),
									   																		   CONSIGNEE_ADDR, CONSIGNEE_HOUSENUM, old_order.getString("DC_ID"));
							
							
							if(tempResult){
								
								//订单子单,包装策略更改
								GlobalLogics.getSysSold().packageOrderProductRetry(ctx, tempOrderNo, (int)tempOrder.getInt("SPEC"), false);
								
								GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, //记录修改收货地址
										tempOrder.getString("ORDER_MAIN_NO"), 
										tempOrderNo, 
										req.getRemoteAddr(), 
										Constants.orderUpdateType_update_addr,
										old_addr, 
										new_addr, 
										"");
							}
						}
					}
				}
			}
			
			return out_rec;
		}
	}
	
	// 更改收货人
	@WebMethod("sold/express_update_by_edit_1_shr")
	public int express_update_by_edit_1_shr(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		String CONSIGNEE_NAME = qp.checkGetString("CONSIGNEE_NAME");
		String CONSIGNEE_PHONE = qp.checkGetString("CONSIGNEE_PHONE");
		Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
		boolean b = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit1Shr(ORDER_NO, CONSIGNEE_NAME, CONSIGNEE_PHONE);
		if(b){
			//记录收货人历史
			String old_shr = old_order.getString("CONSIGNEE_NAME") + " " + old_order.getString("CONSIGNEE_PHONE");	 
			String new_shr = CONSIGNEE_NAME + " " + CONSIGNEE_PHONE;
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, 
					old_order.getString("ORDER_MAIN_NO"), 
					ORDER_NO, 
					req.getRemoteAddr(), 
					Constants.orderUpdateType_update_shr,
					old_shr, 
					new_shr, 
					"");
			
			String updateType = qp.checkGetString("updateType");
			
			if(updateType.equals("batch")){
				String orderMainNo = old_order.getString("ORDER_MAIN_NO");
				Date currentDeliverDate = DateUtils.getDateFromString(old_order.getString("DELIVER_DATE"));
				RecordSet orderList = GlobalLogics.getSysSold().getOrderListByOrderMainNo(orderMainNo);
				for(Record tempOrder : orderList){
					Date tempDeliverDate = DateUtils.getDateFromString(tempOrder.getString("DELIVER_DATE"));
					if(tempOrder.getString("ORDER_NO").equals(ORDER_NO)){
						continue;
					}else{
						if(tempDeliverDate.before(currentDeliverDate)){
							continue;
						}else{
							String tempOrderNo = tempOrder.getString("ORDER_NO");
							boolean tempResult = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit1Shr(tempOrderNo, CONSIGNEE_NAME, CONSIGNEE_PHONE);
							if(tempResult){
								GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, 
										orderMainNo, 
										tempOrderNo, 
										req.getRemoteAddr(), 
										Constants.orderUpdateType_update_shr,
										old_shr, 
										new_shr, 
										"");
							}
						}
					}
				}
			}
			
			return 1;
		}else{
			return 9;
		}
	}
	
	// 更改配送时间段
	@WebMethod("sold/express_update_by_edit_3_pssd")
	public int express_update_by_edit_3_pssd(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		String DELIVER_TIME = qp.getString("DELIVER_TIME", "");
		Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
		boolean b = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit3Pssd(ORDER_NO, DELIVER_TIME);
		if(b){
			//记录配送时间段历史
			String old_DELIVER_TIME = old_order.getString("DELIVER_TIME");
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, 
					old_order.getString("ORDER_MAIN_NO"), 
					ORDER_NO, 
					req.getRemoteAddr(), 
					Constants.orderUpdateType_update_pssd,
					old_DELIVER_TIME, 
					DELIVER_TIME, 
					"");
			return 1;
		}else{
			return 9;
		}
	}
	

}
