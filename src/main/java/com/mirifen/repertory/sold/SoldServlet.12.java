package com.mirifen.repertory.sold;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.utils.ExcelContext;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class SoldServlet extends WebMethodServlet {

	/**
	 * 导出导入日志
	 */
	@WebMethod("sold/excel_order_import_history_page_list")
	public Record excel_order_import_history_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		RecordSet data = order_import_history_page_list(req, qp).getRecordSet("DATAS");
		ExcelContext c = new ExcelContext();
		c.titles = Arrays.asList("渠道单号", "ERP母单号","省", "市", "区", "地址", "收货人", "电话", "收货日期", "错误", "产品");
		c.sheetName = "渠道导出";

		for (Record e : data) {
			c.data.add(e.copy("CHANNEL_ORDER_NO", "ORDER_MAIN_NO", "CONSIGNEE_PROVINCENAME", "CONSIGNEE_CITYNAME", "CONSIGNEE_AREANAME", "CONSIGNEE_ADDR", "CONSIGNEE_NAME", "CONSIGNEE_PHONE",
					"DELIVER_DATE", "ERR_STR", "PRO_DETAIL"));
		}

		return Tools.excelResult(c);
	}

	@WebMethod("sold/order_import_history_page_list")
	public Record order_import_history_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");
		String CHANNEL_ORDER_NO = qp.getString("CHANNEL_ORDER_NO", "");
		int ZT = (int) qp.getInt("ZT", 0);
		int YZ_STATUS = (int) qp.getInt("YZ_STATUS", 999);// 校验状态
		int IMP_STATUS = (int) qp.getInt("IMP_STATUS", 999);
		int HAS_MEMO = (int) qp.getInt("HAS_MEMO", 9);
		String CHANNEL_SKU = qp.getString("CHANNEL_SKU", "");
		String ERR = qp.getString("ERR", "");
		String CREATE_TIME_LEFT = qp.getString("CREATE_TIME_LEFT", "");
		String CREATE_TIME_RIGHT = qp.getString("CREATE_TIME_RIGHT", "");
		String DELETE_CHANNEL_IDS = qp.getString("DELETE_CHANNEL_IDS", "");

		String p = qp.getString("PAGE", "");
		int PAGE = 0;
		if (!p.equals("")) {
			PAGE = (int) qp.getInt("PAGE", 0);
		}

		String c = qp.getString("COUNT", "");
		int COUNT = 0;
		if (!c.equals("")) {
			COUNT = (int) qp.getInt("COUNT", 20);
		} else {
			COUNT = 20;
		}

		return GlobalLogics.getSysSold().getAllImportOrder(ERR, CHANNEL_SKU, CHANNEL_ID, CHANNEL_ORDER_NO, YZ_STATUS, IMP_STATUS, CREATE_TIME_LEFT, CREATE_TIME_RIGHT, HAS_MEMO, ZT, PAGE, COUNT,
				DELETE_CHANNEL_IDS);
	}
	
	// 获取所有的包装
	@WebMethod("sold/get_all_package")
	public RecordSet get_all_package(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		int PACKAGE_SIZE = (int) qp.getInt("PACKAGE_SIZE", 60);
		return GlobalLogics.getSysSold().getPackageTypeAll(PACKAGE_SIZE);
	}
	
	@WebMethod("sold/order_import_delete")
	public boolean order_import_delete(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		
		String IMPORT_NO = qp.checkGetString("IMPORT_NO");
		
		return GlobalLogics.getSysSold().deleteImportOrder(IMPORT_NO);
	}
	
	@WebMethod("sold/order_import_get_single")
	public Record order_import_get_single(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String IMPORT_NO = qp.checkGetString("IMPORT_NO");
		
		return GlobalLogics.getSysSold().getImportOrderSingle(IMPORT_NO);
	}
	
	@WebMethod("sold/order_import_update")
	public boolean order_import_update(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String IMPORT_NO = qp.checkGetString("IMPORT_NO");
		String ORDER_CREATE_TIME = qp.checkGetString("ORDER_CREATE_TIME");
		String CHANNEL_ORDER_NO = qp.checkGetString("CHANNEL_ORDER_NO");
		String CONSIGNEE_NAME = qp.checkGetString("CONSIGNEE_NAME");
		String CONSIGNEE_PHONE = qp.checkGetString("CONSIGNEE_PHONE");
		String CONSIGNEE_ADDR = qp.checkGetString("CONSIGNEE_ADDR");
		String CONSIGNEE_PROVINCENAME = qp.checkGetString("CONSIGNEE_PROVINCENAME");
		String CONSIGNEE_CITYNAME = qp.checkGetString("CONSIGNEE_CITYNAME");
		String CONSIGNEE_AREANAME = qp.checkGetString("CONSIGNEE_AREANAME");
		String DELIVER_DATE = qp.checkGetString("DELIVER_DATE");
		String ADD_PROS = qp.getString("ADD_PROS", "");
		String PRICE = qp.checkGetString("PRICE");
		int SPEC = (int) qp.checkGetInt("SPEC");
		String PRO_DETAIL = qp.checkGetString("PRO_DETAIL");
		
		String REMARK = qp.getString("REMARK", "");
		String REMARK0 = qp.getString("REMARK0", "");
		String REMARK1 = qp.getString("REMARK1", "");
		
		return GlobalLogics.getSysSold().updateImportOrderInfo(IMPORT_NO, CHANNEL_ORDER_NO, CONSIGNEE_NAME, CONSIGNEE_PHONE, CONSIGNEE_ADDR, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, CONSIGNEE_AREANAME, DELIVER_DATE, SPEC, PRO_DETAIL, ORDER_CREATE_TIME, PRICE, ADD_PROS,REMARK,REMARK0,REMARK1);
	}
	
	@WebMethod("sold/order_import_all")
	public boolean order_import_all(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String IMPORT_NOS = qp.checkGetString("IMPORT_NOS");
		
		Map<String,Object> cot = new HashMap<>();
		cot.put("IMPORT_NOS", IMPORT_NOS);
		cot.put("USER_ID", ctx.getUser_id());
		
		GlobalLogics.getSysSold().channelImportOrders(IMPORT_NOS,ctx.getUser_id());
		return true;
	}
	
	@WebMethod("sold/x")
	public void getxjs(HttpServletRequest req, QueryParams qp) throws IOException {
	}
	@WebMethod("sold/order_import_delete_all")
	public boolean order_import_delete_all(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String IMPORT_NOS = qp.checkGetString("IMPORT_NOS");
		List<String> ls = StringUtils2.splitList(IMPORT_NOS, ",", true);
		for (String l : ls) {
			GlobalLogics.getSysSold().deleteImportOrder(l);
		}
		
		return true;
	}
	
	@WebMethod("sold/express_update_3_batch_input")
	public Record express_update_3_batch_input(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		
		String ORDER_NOS = qp.checkGetString("ORDER_NOS");
		ORDER_NOS = ORDER_NOS.replace("，", ",");
		int NEW_STATUS = (int) qp.checkGetInt("NEW_STATUS");
		
		List<String> ls_order_no = StringUtils2.splitList(ORDER_NOS, ",", true);
		for (String no : ls_order_no) {
			GlobalLogics.getMallOrderLogic().updateOrderStatusForBackDoor(no, 1, NEW_STATUS);
		}
		
		return Record.of("ERR", "");
	}

	@WebMethod("sold/express_update_11_clear_print")
	public boolean express_update_11_clear_print(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		
		String DELIVER_ID = qp.checkGetString("DELIVER_ID");
		String DELIVER_PSRQ = qp.checkGetString("DELIVER_PSRQ");
		
		boolean b = GlobalLogics.getSysSold().clearOrderPrint(DELIVER_ID, DELIVER_PSRQ);
		
		return b;
		
	}
	
	@WebMethod("sold/get_all_province")
	public RecordSet get_all_province(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 9);
		return GlobalLogics.getSysSold().getAllProvinceForOrder(TRANSPORT_TYPE);
	}
	
	@WebMethod("sold/get_all_city")
	public RecordSet get_all_city(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String PROVINCE_ID = qp.checkGetString("PROVINCE_ID");

		int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 9);
		return GlobalLogics.getSysSold().getAllCityByProvinceForOrder(PROVINCE_ID, TRANSPORT_TYPE);
	}
	
	@WebMethod("sold/get_all_area")
	public RecordSet get_all_area(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String CITY_ID = qp.checkGetString("CITY_ID");
		int TRANSPORT_TYPE = (int) qp.getInt("TRANSPORT_TYPE", 9);
		
		return GlobalLogics.getSysSold().getAllAreaByCityForOrder(CITY_ID, TRANSPORT_TYPE);
	}
	
	@WebMethod("sold/all_get_channel")
	public RecordSet all_get_channel(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		int SOLD_TYPE_ID = (int) qp.getInt("SOLD_TYPE_ID", 999);
		RecordSet recs = GlobalLogics.getSysSold().getAllChannel((int) qp.getInt("STATUS", 1), SOLD_TYPE_ID);
		return recs;
	}

	@WebMethod("sold/all_get_express")
	public void all_get_express(HttpServletRequest req, QueryParams qp) throws IOException {
		String DELIVER_IDS = qp.getString("D");
		RecordSet recs = GlobalLogics.getSysSold().getAllOrderTodayForExpress(DELIVER_IDS);
		for (Record rec : recs) {
			String ORDER_NO = rec.getString("ORDER_NO");
			GlobalLogics.getMallDeliverLogic().getWayBillInfo(ORDER_NO);
		}
	}
	
	@WebMethod("sold/order_push_create")
	public boolean order_push_create(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String BEGIN_TIME = qp.checkGetString("BEGIN_TIME");
		String END_TIME = qp.checkGetString("END_TIME");
		String ORDER_END_TIME = qp.checkGetString("ORDER_END_TIME");
		int PUSH_DAYS = (int) qp.getInt("PUSH_DAYS", 0);
		String DELIVER_IDS = qp.checkGetString("DELIVER_IDS");
		String REMARK = qp.getString("REMARK", "");
		int AREA_TYPE = (int) qp.getInt("AREA_TYPE", 0);
		
		boolean b = GlobalLogics.getSysSold().saveOrderPush(BEGIN_TIME, END_TIME, ORDER_END_TIME, PUSH_DAYS, DELIVER_IDS, REMARK,AREA_TYPE);
		
		return b;
	}
	
	@WebMethod("sold/order_push_update")
	public boolean order_push_update(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		int PUSH_ID = (int) qp.checkGetInt("PUSH_ID");
		String BEGIN_TIME = qp.checkGetString("BEGIN_TIME");
		String END_TIME = qp.checkGetString("END_TIME");
		String ORDER_END_TIME = qp.checkGetString("ORDER_END_TIME");
		int PUSH_DAYS = (int) qp.getInt("PUSH_DAYS", 0);
		String DELIVER_IDS = qp.checkGetString("DELIVER_IDS");
		String REMARK = qp.getString("REMARK", "");
		int AREA_TYPE = (int) qp.getInt("AREA_TYPE", 0);
		
		boolean b = GlobalLogics.getSysSold().updateOrderPush(PUSH_ID, BEGIN_TIME, END_TIME, ORDER_END_TIME, PUSH_DAYS, DELIVER_IDS, REMARK,AREA_TYPE);
		
		return b;
	}
	
	@WebMethod("sold/order_push_delete")
	public boolean order_push_delete(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		int PUSH_ID = (int) qp.checkGetInt("PUSH_ID");
		
		boolean b = GlobalLogics.getSysSold().deleteOrderPush(PUSH_ID);
		
		return b;
	}

	
	@WebMethod("sold/get_single_order_push")
	public Record get_single_order_pushe(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		int PUSH_ID = (int) qp.checkGetInt("PUSH_ID");
		
		Record rec = GlobalLogics.getSysSold().getSingleOrderPush(PUSH_ID);
		
		return rec;
	}
	
	@WebMethod("sold/get_all_single_order_push")
	public RecordSet get_all_single_order_pushe(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		int FLAG = (int) qp.getInt("FLAG",9);
		
		RecordSet b = GlobalLogics.getSysSold().getAllOrderPush(FLAG);
		
		return b;
	}
	
	@WebMethod("sold/order_push_update_sort")
	public boolean order_push_update_sort(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		int PUSH_ID = (int) qp.checkGetInt("PUSH_ID");
		int SORT = (int) qp.getInt("SORT", 0);
		
		boolean b = GlobalLogics.getSysSold().updateOrderPushSort(PUSH_ID, SORT);
		
		return b;
	}
	
	
	
	@WebMethod("sold/modify_package_pro_count")
	public RecordSet modify_package_pro_count(HttpServletRequest req, QueryParams qp) throws IOException {
		String START_TIME = qp.checkGetString("START_TIME");
		String END_TIME = qp.checkGetString("END_TIME");
		
		RecordSet b = GlobalLogics.getSysSold().modifyPackageAllCount(START_TIME, END_TIME);
		
		return b;
		
	}
	
	@WebMethod("sold/reset_waybill_no")
	public Record reset_waybill_no(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		
		Record b = GlobalLogics.getSysSold().resetWaybillNO(ORDER_NO);
		return b;
	}
	
	@WebMethod("sold/modi_err_pickuptime")
	public RecordSet allGet(HttpServletRequest req, QueryParams qp) throws IOException {
		return GlobalLogics.getSysSold().modifyErrPickupTime(DateUtils.now().substring(0, 10), (int) qp.getInt("D", 10));
	}
	
	
	// 将今天上海的订单改到次日提货，并换到指定库位重新占用库存
	@WebMethod("sold/changeOrderKwInfo")
	public String changeOdrderKwInfo(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = new Context();
		ctx.setUser_id("3000000000000000000");
		String provinceName = "上海";
		String pickTime = DateUtils.now().substring(0,10) +" 18:00:00";
		
		RecordSet orderRecoreSet = GlobalLogics.getSysSold().getAllOrderByProvinceAndPickTime(provinceName, pickTime);
		int orderType = InventoryConfig.yunyingId;
		for (Record order : orderRecoreSet) {
			String orderNo = order.getString("ORDER_NO");
			String mainOrderNo = order.getString("ORDER_MAIN_NO");
			int channel_id = GlobalLogics.getSysSold().getChannel_id(mainOrderNo);
			String orderPickTime = order.getString("PICKUP_TIME");
			String newPickTime = DateUtils.getAddDateByDay(orderPickTime, 1, "yyyy-MM-dd HH:mm:ss");
			String newKwId = "3095901450406408540";
			GlobalLogics.getProStorage().freeOccupy(orderNo, orderType);
			boolean updatePickTimeFlag=  GlobalLogics.getSysSold().updateOrderPackagePickTimeByOrderNo(orderNo,newPickTime);
			boolean updateOrderFlag=  GlobalLogics.getSysSold().updateOrderKwAndPickTime(orderNo,newPickTime,newKwId);
			if (updateOrderFlag && updatePickTimeFlag) {
				GlobalLogics.getProStorage().saveOccupy(order.getString("PRODUCT_ID"), newPickTime, (int) order.getInt("QUANTITY"), orderNo,newKwId , order.getString("ORDER_MAIN_NO"), orderType, channel_id);
				GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, mainOrderNo,orderNo,req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_date, orderPickTime,newPickTime,"");
			}
		}
		
		return "成功";
	}
	
	
	
	@WebMethod("sold/get_all_sold_type")
	public RecordSet get_all_sold_type(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		
		int INCOME_FLAG = (int) qp.getInt("INCOME_FLAG", 9);
		String ONLINE_FLAG = qp.getString("ONLINE_FLAG", "C");
		int SOLD_DEPT_ID = (int) qp.getInt("SOLD_DEPT_ID", 999);

		if (ONLINE_FLAG.equals("C")) {
			return GlobalLogics.getSysSold().getAllSoldType(INCOME_FLAG, ONLINE_FLAG, 999, SOLD_DEPT_ID);
		} else {
			int OFFLINE_TYPE_ID = (int) qp.getInt("OFFLINE_TYPE_ID", 999);
			if (OFFLINE_TYPE_ID != 999)
				SOLD_DEPT_ID = OrderCreate.parserDeptFromOfflineType(OFFLINE_TYPE_ID);
			else if (ctx.getUserDeptId() != 7)
				SOLD_DEPT_ID = Constants.parserDeptFromUserDeptId(ctx.getUserDeptId());
		}

		int SOLD_TYPE_ID = (int) qp.getInt("SOLD_TYPE_ID", 999);
		return GlobalLogics.getSysSold().getAllSoldType(INCOME_FLAG, ONLINE_FLAG, SOLD_TYPE_ID, SOLD_DEPT_ID);
	}
	
	@WebMethod("sold/get_all_sold_dept")
	public RecordSet get_all_sold_dept(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		int OFFLINE_TYPE_ID = (int) qp.getInt("OFFLINE_TYPE_ID", 999);

		// 获取类别的全部部门
		if(OFFLINE_TYPE_ID ==999999)
			return GlobalLogics.getSysSold().getAllSoldDept(999);

		int SOLD_DEPT_ID = 999;
		if (OFFLINE_TYPE_ID != 999)
			SOLD_DEPT_ID = OrderCreate.parserDeptFromOfflineType(OFFLINE_TYPE_ID);
		else if (ctx.getUserDeptId() != 7)
			SOLD_DEPT_ID = Constants.parserDeptFromUserDeptId(ctx.getUserDeptId());

		return GlobalLogics.getSysSold().getAllSoldDept(SOLD_DEPT_ID);
	}
	
	@WebMethod("sold/test")
	public RecordSet test(HttpServletRequest req, QueryParams qp) throws IOException {
		return new RecordSet();
	}
	
	@WebMethod("sold/wl_createorder")
	public Record createOrder(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException{
		String orderNo=qp.checkGetString("orderno");
		boolean retry = qp.getInt("RETRY",0L)==1L;
		return GlobalLogics.getSysSold().wlGetWaybillNo(orderNo,retry);
	}
	
	@WebMethod("sold/show_error_order")
	public RecordSet showErrorOrder(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException{
		PortalContext.getContext(req, qp, true, true);
		String startDate=qp.checkGetString("startDate");
		String endDate=qp.checkGetString("endDate");
		return GlobalLogics.getSysSold().getErrorOrderList(startDate,endDate);
	}



	@WebMethod("sold/get_location")
	public void get_location(HttpServletRequest req, QueryParams qp) throws IOException {
		GlobalLogics.getSysSold().getOrderLocationDaily(qp.getString("T1",""),qp.getString("T2",""));
	}
}
