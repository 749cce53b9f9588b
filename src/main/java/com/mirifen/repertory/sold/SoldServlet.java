package com.mirifen.repertory.sold;

import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.entity.order.OrderErpEntity;
import com.mirifen.entity.order.OrderErpProductEntity;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.service.express.ExpressService;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class SoldServlet extends WebMethodServlet {
	private static final Logger L = Logger.getLogger(SoldServlet.class);

	private StaticFileStorage orderImgStorage;// 订单图片存储
	private ExecutorService pool;

	private String SUPER_EDIT_USER;

	@Override
	public void init() throws ServletException {
		Configuration conf = GlobalConfig.get();
		orderImgStorage = (StaticFileStorage) ClassUtils2.newInstance(
				conf.getString("service.servlet.orderImgStorage", ""));
		orderImgStorage.init();
		pool = Executors.newCachedThreadPool();
		super.init();

		SUPER_EDIT_USER = conf.getString("order.super.edit.users", "");
	}

	@WebMethod("sold/manual_create")
	public Record manual_create(HttpServletRequest req, QueryParams qp)
			throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, false);
		Record out_rec = new Record();
		String CONSIGNEE_NAME = qp.checkGetString("CONSIGNEE_NAME");
		String CONSIGNEE_PHONE = qp.checkGetString("CONSIGNEE_PHONE");
		String CONSIGNEE_ADDR = qp.checkGetString("CONSIGNEE_ADDR");
		String CONSIGNEE_HOUSENUM = qp.checkGetString("CONSIGNEE_HOUSENUM");
		String PROVINCE = qp.checkGetString("PROVINCE");
		String CITY = qp.checkGetString("CITY");
		String AREA = qp.checkGetString("AREA");
		String AREA_ID = qp.checkGetString("AREA_ID");
		int PSCS = (int) qp.checkGetInt("PSCS");
		int SOLD_TYPE_ID = (int)qp.checkGetInt("SOLD_TYPE_ID");
		int SOLD_DEPT_ID = (int)qp.checkGetInt("SOLD_DEPT_ID");
		int CHANNEL_ID = (int)qp.checkGetInt("CHANNEL_ID");
		String CHANNEL_ORDER_ID = qp.checkGetString("CHANNEL_ORDER_ID");

		int BUY_TYPE = (int) qp.checkGetInt("BUY_TYPE");
		int SPEC = (int) qp.getInt("SPEC", 6);
		String PSRQ = qp.checkGetString("PSRQ");
		
		String OTHER_ORDER_NO = qp.getString("OTHER_ORDER_NO","");
		String orderType = qp.getString("sel_ORDER_USE","");

		OrderErpEntity orderErpEntity = new OrderErpEntity();
		orderErpEntity.setConsigneeAddress(CONSIGNEE_ADDR);
		orderErpEntity.setConsigneeArea(AREA);
		orderErpEntity.setConsigneeCity(CITY);
		orderErpEntity.setConsigneeName(CONSIGNEE_NAME);
		orderErpEntity.setConsigneePhone(CONSIGNEE_PHONE);
		orderErpEntity.setConsigneeHousenum(CONSIGNEE_HOUSENUM);
		orderErpEntity.setConsigneeProvince(PROVINCE);
		orderErpEntity.setCount(PSCS);
		orderErpEntity.setDays(7);
		orderErpEntity.setDeliverDate(PSRQ);
		orderErpEntity.setFreight(0);
		orderErpEntity.setRemark("");
		orderErpEntity.setStatus(3);
		orderErpEntity.setSpec(SPEC);

		orderErpEntity.setSoldTypeId(SOLD_TYPE_ID);
		orderErpEntity.setSoldDeptId(SOLD_DEPT_ID);
		orderErpEntity.setChannelId(CHANNEL_ID);
		orderErpEntity.setChannelOrderNo(CHANNEL_ORDER_ID);
		

		List<OrderErpProductEntity> orderErpProductEntityList = new ArrayList<OrderErpProductEntity>();

		String PRO_VALUES = qp.checkGetString("PRO_VALUES");
		List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);

		float totalPrice = 0;

		for (String pro_str : ls_p) {
			List<String> lp = StringUtils2.splitList(pro_str, "@", true);
			if (lp.size() < 2) {
				continue;
			}

			if (BUY_TYPE == 1) {
				OrderErpProductEntity op = new OrderErpProductEntity();
				Record g = GlobalLogics.getSysProduct().getSingleGroupBase(
						lp.get(0));

				op.setGroupId(lp.get(0));
				op.setGroupName(g.getString("GROUP_NAME"));
				op.setGroupType(2);

				op.setProductId("");
				op.setProductName("");
				op.setQuantity(Integer.parseInt(lp.get(1)));
				op.setUnitPrice(g.getFloat0("PRICE"));

				orderErpProductEntityList.add(op);

				totalPrice += (g.getFloat0("PRICE") * Integer.parseInt(lp
						.get(1)) * PSCS);
			} else {
				OrderErpProductEntity op = new OrderErpProductEntity();
				Record p = GlobalLogics.getSysProduct().getExistsProID(
						lp.get(0));

				op.setGroupId("");
				op.setGroupName("");
				op.setGroupType(4);

				op.setProductId(lp.get(0));
				op.setProductName(p.getString("PRO_NAME"));
				op.setQuantity(Integer.parseInt(lp.get(1)));
				op.setUnitPrice(p.getFloat0("PRO_PRICE"));

				orderErpProductEntityList.add(op);

				totalPrice += (p.getFloat0("PRO_PRICE")
						* Integer.parseInt(lp.get(1)) * PSCS);
			}
		}

		// 统计需要冷链运输的产品数
		int ll = 0;
		for (String pro_str : ls_p) {
			List<String> lp = StringUtils2.splitList(pro_str, "@", true);
			if (lp.size() < 2) {
				continue;
			}

			if (BUY_TYPE == 1) {
				RecordSet all_p = GlobalLogics.getSysProduct().getAllGroupProduct(lp.get(0));
				for(Record p : all_p){
					if(p.getInt("TRANSPORT_TYPE")==1){
						ll++;
					}
				}
			} else {
				Record p = GlobalLogics.getSysProduct().getExistsProID(
						lp.get(0));
				if(p.getInt("TRANSPORT_TYPE")==1){
					ll++;
				}
			}
		}


		
		Record area_single = GlobalLogics.getSysSold().getSingleArea(AREA_ID);
		int STATUS = (int) area_single.getInt("STATUS");
		int ORDINARY_STATUS = (int) area_single.getInt("ORDINARY_STATUS");
		if (ll > 0 && STATUS != 1) {
			out_rec.put("RESULT", 0);
			out_rec.put("ERRORS", "对于您选择的产品形态,需要冷链配送,您选择的区域,不支持冷链配送,无法保证产品质量");
			return out_rec;
		}
		if (ll == 0 && ORDINARY_STATUS != 1) {
			out_rec.put("RESULT", 0);
			out_rec.put("ERRORS", "对于您选择的产品形态,需要普快运输,您选择的区域,不支持普快运输,冷链配送太贵了");
			return out_rec;
		}

		DecimalFormat df = new DecimalFormat("#.##");
		String all_price = qp.getString("ALL_PRICE", "");
		
		float tmpPayamount = Float.parseFloat(df.format(totalPrice)); 
		
		if (all_price.equals("") || CHANNEL_ID ==1) {
			orderErpEntity.setPayAmount(tmpPayamount);
		} else {
			float userPay=0;
			try{
				userPay=Float.parseFloat(all_price);
				orderErpEntity.setPayAmount(userPay);
			}catch(Exception e){
				orderErpEntity.setPayAmount(tmpPayamount);
			}
		}
		orderErpEntity.setOrderErpDeliverEntities(orderErpProductEntityList);

		ServiceResult result = GlobalLogics.getOrderImportLogic()
				.ErpCreateOrder(orderErpEntity);
		String OrderMainNo = "";
		if (result.success())
		{
			OrderMainNo = result.getDynamicData().toString();
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(OrderMainNo);


			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,OrderMainNo, all_order_no.joinColumnValues("ORDER_NO", ","),req.getRemoteAddr(),Constants.orderUpdateType_create_manual,OTHER_ORDER_NO,"",orderErpEntity.toString());
			GlobalLogics.getSysSold().saveOrderTypeInfo(ctx,OrderMainNo,all_order_no.joinColumnValues("ORDER_NO", ","),orderType,OTHER_ORDER_NO, CHANNEL_ORDER_ID);
			
			out_rec.put("RESULT", 1);
			out_rec.put("ORDER_MAIN_NO", OrderMainNo);
		} else {
			String errors_str = result.getFirstErrorMessage();
			out_rec.put("RESULT", 0);
			out_rec.put("ERRORS", errors_str);
		}

		return out_rec;
	}

	@WebMethod("sold/copy_order")
	public String copy_order(HttpServletRequest req, QueryParams qp)
			throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, false);
		String ORDER_MAIN_NO = qp.checkGetString("ORDER_MAIN_NO");
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		String PSRQ = qp.checkGetString("PSRQ");
		
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
		Record order_main = GlobalLogics.getSysSold().getSingleSoldMainBase(order.getString("ORDER_MAIN_NO"));
		
		String CONSIGNEE_NAME = order.getString("CONSIGNEE_NAME");
		String CONSIGNEE_PHONE = order.getString("CONSIGNEE_PHONE");
		String CONSIGNEE_ADDR = order.getString("CONSIGNEE_ADDR");

		String PROVINCE = order.getString("CONSIGNEE_PROVINCENAME");
		String CITY = order.getString("CONSIGNEE_CITYNAME");
		String AREA = order.getString("CONSIGNEE_AREANAME");

		int PSCS = 1;

		RecordSet SOLD_PRODUCTS = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);

		OrderErpEntity orderErpEntity = new OrderErpEntity();
		orderErpEntity.setConsigneeAddress(CONSIGNEE_ADDR);
		orderErpEntity.setConsigneeArea(AREA);
		orderErpEntity.setConsigneeCity(CITY);
		orderErpEntity.setConsigneeName(CONSIGNEE_NAME);
		orderErpEntity.setConsigneePhone(CONSIGNEE_PHONE);
		orderErpEntity.setConsigneeHousenum(order.getString("CONSIGNEE_HOUSENUM"));
		orderErpEntity.setConsigneeProvince(PROVINCE);
		orderErpEntity.setCount(PSCS);
		orderErpEntity.setDays(7);
		orderErpEntity.setDeliverDate(PSRQ);
		orderErpEntity.setFreight(0);
		orderErpEntity.setRemark("");
		orderErpEntity.setStatus(3);
		orderErpEntity.setSpec((int)order.getInt("SPEC"));


		int channel_id = (int)order_main.getInt("CHANNEL_ID");
		orderErpEntity.setChannelId(channel_id);
		orderErpEntity.setSoldTypeId((int)order_main.getInt("SOLD_TYPE_ID"));
		orderErpEntity.setSoldDeptId((int)order_main.getInt("SOLD_DEPT_ID"));
		orderErpEntity.setChannelOrderNo(order_main.getString("CHANNEL_ORDER_NO")+"_"+String.valueOf((int)(new Random().nextDouble()*900.0+100.0)));
		


		List<OrderErpProductEntity> orderErpProductEntityList = new ArrayList<OrderErpProductEntity>();

		float totalPrice = 0;

		for (Record pro : SOLD_PRODUCTS) {
			int GROUP_TYPE = 4;
			OrderErpProductEntity op = new OrderErpProductEntity();
			op.setGroupId("");
			op.setGroupName("");
			op.setGroupType(GROUP_TYPE);

			op.setProductId(pro.getString("PRODUCT_ID"));
			Record products = GlobalLogics.getSysProduct().getExistsProID(
					pro.getString("PRODUCT_ID"));
			op.setProductName(products.getString("PRO_NAME"));
			op.setQuantity((int) pro.getInt("QUANTITY") );
			op.setUnitPrice(products.getFloat0("PRO_PRICE"));

			orderErpProductEntityList.add(op);

			totalPrice += (products.getFloat0("PRO_PRICE"));
		}

		orderErpEntity.setPayAmount(0);
		orderErpEntity.setOrderErpDeliverEntities(orderErpProductEntityList);

		ServiceResult result = GlobalLogics.getOrderImportLogic()
				.ErpCreateOrder(orderErpEntity);
		String OrderMainNo = "";
		if (result.success()) {
			OrderMainNo = result.getDynamicData().toString();
			
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(OrderMainNo);
			
			
			GlobalLogics.getSysSold().saveOrderTypeInfo(ctx,OrderMainNo,all_order_no.joinColumnValues("ORDER_NO", ","),"1",ORDER_NO,order_main.getString("CHANNEL_ORDER_NO"));
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,OrderMainNo, all_order_no.joinColumnValues("ORDER_NO", ",")
					,req.getRemoteAddr(),Constants.orderUpdateType_copy_order,ORDER_MAIN_NO,ORDER_NO,orderErpEntity.toString());
		}

		return OrderMainNo;
	}

	@WebMethod("sold/query_express_route")
	public RecordSet query_express_route(HttpServletRequest req, QueryParams qp)
			throws IOException {
		PortalContext.getContext(req, qp, false, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
		Record deliver = GlobalLogics.getSysSold().getDeliver(order.getString("DELIVER_ID"));
		ExpressService.queryOrderRouteByFlag(deliver
				.getString("ROUTE_INTERFACE_FLAG"), ORDER_NO);

		RecordSet recs = GlobalLogics.getMallDeliverLogic().getWayBillInfo(
				ORDER_NO);
		for (Record rec : recs){
			rec.put("CREATE_TIME", rec.getString("CREATE_TIME"));
		}

		return recs;
	}

	@WebMethod("sold/route")
	// 出库、发货路由信息
	public RecordSet sold_route(HttpServletRequest req, QueryParams qp)
			throws IOException {
		try {
			long sendT = qp.getInt("call_id", 0);
			if (DateUtils.nowMillis() - sendT > 1000l * 60 * 60 * 2) {
				throw new ServerException(10022, "time out",new Object[0]);
			}
		} catch (Exception e) {

		}
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		if (ORDER_NO.length() > 0 && ORDER_NO.length() == 19) {
			RecordSet recs = GlobalLogics.getSysSold()
					.getAllSoldRoute(ORDER_NO);

			for (Record rec : recs)
				rec.put("PUSH_TIME", rec.getString("PUSH_TIME"));

			return recs;
		} else {

			return new RecordSet();
		}
	}

	@WebMethod("sold/update_remark2")
	// 更新备注
	public boolean update_remark2(HttpServletRequest req, QueryParams qp)
			throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, true);
		String ORDER_MAIN_NO = qp.checkGetString("ORDER_MAIN_NO");
		String REMARK2 = qp.getString("REMARK2", "");

		boolean b = GlobalLogics.getSysSold().updateSoldRemark2(ORDER_MAIN_NO,
				REMARK2);

		if (b) {
			Record old_main = GlobalLogics.getSysSold().getSingleSoldMainBase(ORDER_MAIN_NO);
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);
			
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,ORDER_MAIN_NO, all_order_no.joinColumnValues("ORDER_NO", ","),req.getRemoteAddr(),Constants.orderUpdateType_update_main_remark,old_main.getString("REMARK2"),REMARK2,"");
		}

		return b;
	}

	@WebMethod("sold/data_delete")
	// 取消客户订单
	public boolean data_delete(HttpServletRequest req, QueryParams qp)
			throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, true);
		String ORDER_MAIN_NO = qp.checkGetString("ORDER_MAIN_NO");
		String CUSTOMER_ID = qp.checkGetString("CUSTOMER_ID");
		int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId.intValue());
		Record rec = GlobalLogics.getMallOrderLogic().cancelCustomerOrder(CUSTOMER_ID,  ORDER_MAIN_NO, 2,orderType); 
		if (rec.getInt("status") == 1) {
			Record order_main = GlobalLogics.getSysSold().getOrderMainSimple(
					ORDER_MAIN_NO);
			if (order_main.getInt("CHANNEL_ID") == 9
					|| order_main.getInt("CHANNEL_ID") == 214) {
				GlobalLogics.getSysSold().deleteImportOrderMainNo(
						(int)order_main.getInt("CHANNEL_ID"),
						order_main.getString("CHANNEL_ORDER_NO"));
			}
			
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);
			
			if(order_main.getInt("CHANNEL_ID") == 7){
				for(Record o : all_order_no){
					GlobalLogics.getChannelManage().getOrder().cancelOrderBase(o.getString("ORDER_NO"));
				}
			}
			
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,ORDER_MAIN_NO, all_order_no.joinColumnValues("ORDER_NO", ","),req.getRemoteAddr(),Constants.orderUpdateType_cancel_order,CUSTOMER_ID,"","");
			
			return true;
		} else {
			return false;
		}
	}

	@WebMethod("sold/data_get_single")
	// 获取单个客户订单
	public Record data_get_single(HttpServletRequest req, QueryParams qp)
			throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, true);
		String SOLD_ID = qp.checkGetString("SOLD_ID");
		Record record = GlobalLogics.getSysSold().getSingleSoldInfo(ctx,
				SOLD_ID);

		Record groupon = GlobalLogics.getRedPackets().getGrouponOrder(SOLD_ID);

		record.put("grouponOrder", groupon);
		if (groupon.size() > 1) {
			record.put("type", GlobalLogics.getRedPackets()
					.getGrouponOrderProductType(groupon.getString("BIND_CODE",
							"")));
		}

		return record;
	}

	@WebMethod("sold/data_get_pay_single")
	// 获取单个客户订单的多次付款信息
	public RecordSet data_get_pay_single(HttpServletRequest req, QueryParams qp)
			throws IOException {
		PortalContext.getContext(req, qp, false, true);
		String SOLD_ID = qp.checkGetString("SOLD_ID");

		Record order_main = GlobalLogics.getSysSold().getOrderMainSimple(SOLD_ID);

		int CHANNEL_ID = (int)order_main.getInt("CHANNEL_ID");

		int ISSUCCESS = 0;
		
		if (CHANNEL_ID == 1 || CHANNEL_ID == 14 || CHANNEL_ID == 86) {
			ISSUCCESS = 1;
		}else{
			ISSUCCESS = 9;
		}

		return GlobalLogics.getSysSold().getOrderPayReally(SOLD_ID,ISSUCCESS);
	}

	@WebMethod("sold/data_get_pay_single_tk_apply")
	// 获取退款申请的付款信息
	public RecordSet data_get_pay_single_tk_apply(HttpServletRequest req, QueryParams qp)
			throws IOException {
		PortalContext.getContext(req, qp, false, true);
		String REFUND_ID = qp.checkGetString("REFUND_ID");
		
		int STATUS = (int) qp.getInt("STATUS", 0);

		return GlobalLogics.getSysSold().getOrderPayReallyTkApply(REFUND_ID,STATUS);
	}

	@WebMethod("sold/export_waybill_err") // 获取异常运单数据
	public RecordSet export_waybill_err(HttpServletRequest req, QueryParams qp)
			throws IOException {
		PortalContext.getContext(req, qp, false, true);
		String THRQ1 = qp.checkGetString("THRQ1");
		String THRQ2 = qp.checkGetString("THRQ2");
		RecordSet res = GlobalLogics.getSysSold().getErrorPackageWaybillNOForWarn(THRQ1,THRQ2);
		return res;
	}

}
