/*
 * Serves the sales-order back office through named web methods. Each public method annotated with
 * WebMethod reads its request parameters through QueryParams, usually resolves a Context with
 * PortalContext.getContext, and hands the work to logic objects reached through GlobalLogics,
 * returning a Record, RecordSet, string or flag. Order edits mostly follow one path: read the
 * current sub-order, apply the change, re-occupy stock or repack where dates, warehouses or
 * products move, and write an update-history row carrying the caller's remote address. Exports
 * either write an xls through InnovExcel and a configured StaticFileStorage and return a download
 * URL, or build an ExcelContext for Tools.excelResult; imports read uploaded xls files with jxl,
 * and one reads a local file with POI. State shared between requests is limited to the fields set
 * in init.
 */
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
import com.mirifen.common.TimeUtils;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import java.util.Date;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.lang.StringUtils;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.basedevss.base.excel.InnovExcel;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import org.apache.commons.io.IOUtils;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.aliyun.AliyunOSSDir;
import java.math.BigDecimal;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.ExcelContext;
import net.sf.json.JSONObject;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import java.util.HashMap;
import java.util.Map;
import com.mirifen.common.ExcelUtil;
import com.mirifen.entity.t_sys_kw;
import com.mirifen.entity.t_users;
import com.mirifen.enums.OrderConstants;
import com.alipay.api.AlipayApiException;
import com.alipay.api.internal.util.AlipaySignature;
import com.jd.open.api.sdk.internal.util.JsonUtil;
import com.mirifen.alipay.config.Configs;
import com.mirifen.repertory.mallorder.AliPayUtil;
import java.util.Enumeration;
import javax.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.FileInputStream;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The web methods keep no per-request state on the instance. The fields below are written in init
 * and afterwards only read, except pool, which receives background tasks from
 * update_send_goods_manual.
 */
public class SoldServlet extends WebMethodServlet {
	private static final Logger L = Logger.getLogger(SoldServlet.class);

	/**
	 * Built by reflection in init from the class named by the service.servlet.orderImgStorage
	 * setting and initialised there, before super.init runs.
	 */
	private StaticFileStorage orderImgStorage;// 订单图片存储
	/**
	 * A cached pool, so every background message job gets a thread when one is free or a new one
	 * otherwise; it is fed only by update_send_goods_manual through sendStatusMsg.
	 */
	private ExecutorService pool;

	/**
	 * Raw configured string of privileged user ids, read only by express_update_by_edit_5_psrq.
	 * Membership is tested with indexOf, so a user counts as privileged whenever their id occurs
	 * anywhere in the string, and no list parsing is done.
	 */
	private String SUPER_EDIT_USER;

	@Override
	public void init() throws ServletException {
		// Configuration is read once here; the storage class name and the privileged-user string
		// both come from it, and neither is reloaded for the life of the servlet.
		Configuration conf = GlobalConfig.get();
		orderImgStorage = (StaticFileStorage) ClassUtils2.newInstance(
				conf.getString("service.servlet.orderImgStorage", ""));
		// The storage must be initialised before super.init so that it is ready before the base
		// servlet starts dispatching web methods.
		orderImgStorage.init();
		pool = Executors.newCachedThreadPool();
		super.init();

		// Falls back to an empty string when the key is absent, so indexOf checks against it fail
		// for any non-empty user id and no one bypasses the edit checks.
		SUPER_EDIT_USER = conf.getString("order.super.edit.users", "");
	}

	/**
	 * Creates a new ERP order from a hand-filled form. It builds an OrderErpEntity from the
	 * consignee fields, turns PRO_VALUES into product lines while summing a price, rejects areas
	 * that cannot carry the required transport type, picks the pay amount, and calls
	 * ErpCreateOrder. On success it records the type info and a creation history row for every
	 * sub-order of the new main order. The result is RESULT 1 with ORDER_MAIN_NO, or RESULT 0 with
	 * ERRORS.
	 */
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
		// PSCS is both the delivery count stored on the entity and a multiplier for the computed
		// total, so every line price counts once per delivery.
		int PSCS = (int) qp.checkGetInt("PSCS");
		int SOLD_TYPE_ID = (int)qp.checkGetInt("SOLD_TYPE_ID");
		int SOLD_DEPT_ID = (int)qp.checkGetInt("SOLD_DEPT_ID");
		int CHANNEL_ID = (int)qp.checkGetInt("CHANNEL_ID");
		String CHANNEL_ORDER_ID = qp.checkGetString("CHANNEL_ORDER_ID");

		int BUY_TYPE = (int) qp.checkGetInt("BUY_TYPE");
		// SPEC is optional and falls back to 6 when the form omits it; every other order field
		// here is read with checkGet.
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
		// Days, freight, remark and status are fixed for manually created orders rather than taken
		// from the request.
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
		// PRO_VALUES is a comma-separated list of "id@quantity" pairs. The id is a group id when
		// BUY_TYPE is 1 and a product id otherwise, so "G1@2,G2@1" means two of group G1 and one
		// of group G2.
		List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);

		float totalPrice = 0;

		for (String pro_str : ls_p) {
			List<String> lp = StringUtils2.splitList(pro_str, "@", true);
			// Entries with fewer than two "@" parts are skipped, so a malformed pair neither adds
			// a line nor touches the total.
			if (lp.size() < 2) {
				continue;
			}

			// BUY_TYPE 1 builds a group line with group type 2 and the group's PRICE. Any other
			// value builds a single-product line with group type 4 and the product's PRO_PRICE;
			// the unused id and name fields are set to empty strings.
			if (BUY_TYPE == 1) {
				OrderErpProductEntity op = new OrderErpProductEntity();
				Record g = GlobalLogics.getSysProduct().getSingleGroupBase(
						lp.get(0));

				op.setGroupId(lp.get(0));
				op.setGroupName(g.getString("GROUP_NAME"));
				op.setGroupType(2);

				op.setProductId("");
				op.setProductName("");
				// A non-numeric quantity makes Integer.parseInt throw NumberFormatException, which
				// ends the request before any order is created.
				op.setQuantity(Integer.parseInt(lp.get(1)));
				op.setUnitPrice(g.getFloat0("PRICE"));

				orderErpProductEntityList.add(op);

				// Each line adds unit price × quantity × PSCS. For example a group priced 10.5
				// ordered as "G1@2" with PSCS 3 adds 10.5 × 2 × 3 = 63.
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
		// A second pass over the same pairs counts cold-chain items. For a group every member
		// product with TRANSPORT_TYPE 1 adds one, while a single product adds one when its own
		// TRANSPORT_TYPE is 1. The count only matters as zero or non-zero in the area checks
		// below.
		for (String pro_str : ls_p) {
			List<String> lp = StringUtils2.splitList(pro_str, "@", true);
			if (lp.size() < 2) {
				continue;
			}

			if (BUY_TYPE == 1) {
				// A group of three products, two of them cold-chain, adds 2 to ll regardless of
				// how many of the group were ordered.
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


		
		// The area row carries two switches: STATUS allows cold-chain delivery and ORDINARY_STATUS
		// allows ordinary delivery, and each must be 1 for its kind of order.
		Record area_single = GlobalLogics.getSysSold().getSingleArea(AREA_ID);
		int STATUS = (int) area_single.getInt("STATUS");
		int ORDINARY_STATUS = (int) area_single.getInt("ORDINARY_STATUS");
		// Any cold-chain item requires STATUS 1. With ll = 0 only ORDINARY_STATUS is checked, so
		// an order is rejected before anything is written when its area lacks the matching
		// delivery kind.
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

		// The "#.##" pattern keeps at most two decimals, so a total of 63.456 is formatted as
		// "63.46" and parsed back into the float used as the computed pay amount.
		DecimalFormat df = new DecimalFormat("#.##");
		String all_price = qp.getString("ALL_PRICE", "");
		
		float tmpPayamount = Float.parseFloat(df.format(totalPrice)); 
		
		// The computed amount is used when ALL_PRICE is empty or the channel is 1. Otherwise the
		// caller's ALL_PRICE wins, and a value that fails to parse falls back to the computed
		// amount instead of failing the request.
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

		// ErpCreateOrder does the actual persistence; nothing was written before this call, so the
		// area rejections above leave no trace.
		ServiceResult result = GlobalLogics.getOrderImportLogic()
				.ErpCreateOrder(orderErpEntity);
		String OrderMainNo = "";
		if (result.success())
		{
			// On success the service result's dynamic data holds the new main order number, from
			// which the sub-order numbers are looked up.
			OrderMainNo = result.getDynamicData().toString();
			// A main order can fan out into several sub-orders. Their ORDER_NO values are joined
			// with commas so that one history row and one type-info row cover all of them.
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(OrderMainNo);


			// The history row stores the entity's toString as its detail, giving a snapshot of
			// what was submitted; OTHER_ORDER_NO is recorded as the old value.
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,OrderMainNo, all_order_no.joinColumnValues("ORDER_NO", ","),req.getRemoteAddr(),Constants.orderUpdateType_create_manual,OTHER_ORDER_NO,"",orderErpEntity.toString());
			// sel_ORDER_USE is stored as the order type together with the external and channel
			// order numbers.
			GlobalLogics.getSysSold().saveOrderTypeInfo(ctx,OrderMainNo,all_order_no.joinColumnValues("ORDER_NO", ","),orderType,OTHER_ORDER_NO, CHANNEL_ORDER_ID);
			
			out_rec.put("RESULT", 1);
			out_rec.put("ORDER_MAIN_NO", OrderMainNo);
		} else {
			// Only the first error message of the failed result is passed back to the caller.
			String errors_str = result.getFirstErrorMessage();
			out_rec.put("RESULT", 0);
			out_rec.put("ERRORS", errors_str);
		}

		return out_rec;
	}

	/**
	 * Creates a new order that repeats one existing sub-order on a new delivery date PSRQ.
	 * Consignee, spec and product quantities come from the source sub-order, and channel, sold
	 * type and department from its main order. It returns the new main order number, or an empty
	 * string when creation fails.
	 */
	@WebMethod("sold/copy_order")
	public String copy_order(HttpServletRequest req, QueryParams qp)
			throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, false);
		String ORDER_MAIN_NO = qp.checkGetString("ORDER_MAIN_NO");
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		String PSRQ = qp.checkGetString("PSRQ");
		
		// The sub-order is looked up by ORDER_NO and its main order by the ORDER_MAIN_NO stored on
		// it, so the ORDER_MAIN_NO parameter is only written into history.
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
		Record order_main = GlobalLogics.getSysSold().getSingleSoldMainBase(order.getString("ORDER_MAIN_NO"));
		
		String CONSIGNEE_NAME = order.getString("CONSIGNEE_NAME");
		String CONSIGNEE_PHONE = order.getString("CONSIGNEE_PHONE");
		String CONSIGNEE_ADDR = order.getString("CONSIGNEE_ADDR");

		String PROVINCE = order.getString("CONSIGNEE_PROVINCENAME");
		String CITY = order.getString("CONSIGNEE_CITYNAME");
		String AREA = order.getString("CONSIGNEE_AREANAME");

		// A copy always has a single delivery.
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
		// The channel order number gets "_" plus a random three-digit suffix. nextDouble × 900 +
		// 100 lies in [100, 1000), so the cast yields 100 to 999; a source "C42" might become
		// "C42_517".
		orderErpEntity.setChannelOrderNo(order_main.getString("CHANNEL_ORDER_NO")+"_"+String.valueOf((int)(new Random().nextDouble()*900.0+100.0)));
		


		List<OrderErpProductEntity> orderErpProductEntityList = new ArrayList<OrderErpProductEntity>();

		float totalPrice = 0;

		// Every copied line is a single-product line with group type 4, even if the source order
		// was bought as a group, because the detail rows are per product.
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
			// Unit prices come from the current product table, not from the source order.
			op.setUnitPrice(products.getFloat0("PRO_PRICE"));

			orderErpProductEntityList.add(op);

			totalPrice += (products.getFloat0("PRO_PRICE"));
		}

		// The copy is created with a pay amount of 0.
		orderErpEntity.setPayAmount(0);
		orderErpEntity.setOrderErpDeliverEntities(orderErpProductEntityList);

		ServiceResult result = GlobalLogics.getOrderImportLogic()
				.ErpCreateOrder(orderErpEntity);
		String OrderMainNo = "";
		if (result.success()) {
			OrderMainNo = result.getDynamicData().toString();
			
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(OrderMainNo);
			
			
			// Type info is saved with type "1" and the source ORDER_NO, linking the copy to what
			// it was made from.
			GlobalLogics.getSysSold().saveOrderTypeInfo(ctx,OrderMainNo,all_order_no.joinColumnValues("ORDER_NO", ","),"1",ORDER_NO,order_main.getString("CHANNEL_ORDER_NO"));
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,OrderMainNo, all_order_no.joinColumnValues("ORDER_NO", ",")
					,req.getRemoteAddr(),Constants.orderUpdateType_copy_order,ORDER_MAIN_NO,ORDER_NO,orderErpEntity.toString());
		}

		return OrderMainNo;
	}

	/**
	 * Asks the carrier behind the sub-order's delivery method to refresh its route, then returns
	 * the stored waybill rows for that sub-order.
	 */
	@WebMethod("sold/query_express_route")
	public RecordSet query_express_route(HttpServletRequest req, QueryParams qp)
			throws IOException {
		PortalContext.getContext(req, qp, false, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
		Record deliver = GlobalLogics.getSysSold().getDeliver(order.getString("DELIVER_ID"));
		// ROUTE_INTERFACE_FLAG on the delivery method selects which carrier integration
		// ExpressService queries.
		ExpressService.queryOrderRouteByFlag(deliver
				.getString("ROUTE_INTERFACE_FLAG"), ORDER_NO);

		RecordSet recs = GlobalLogics.getMallDeliverLogic().getWayBillInfo(
				ORDER_NO);
		for (Record rec : recs){
			// CREATE_TIME is read back as a string and stored again, so the response carries it in
			// string form.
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
		// Only an ORDER_NO of exactly 19 characters is looked up; any other length returns an
		// empty set without querying.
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

		// The history row is written only when the update reports success.
		boolean b = GlobalLogics.getSysSold().updateSoldRemark2(ORDER_MAIN_NO,
				REMARK2);

		// The history stores REMARK2 read from the main order together with the new REMARK2, plus
		// every sub-order number of the main order.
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
		// orderType defaults to InventoryConfig.yunyingId when the request does not supply one.
		int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId.intValue());
		Record rec = GlobalLogics.getMallOrderLogic().cancelCustomerOrder(CUSTOMER_ID,  ORDER_MAIN_NO, 2,orderType); 
		// cancelCustomerOrder reports success as status 1; any other status returns false and
		// skips every follow-up step.
		if (rec.getInt("status") == 1) {
			Record order_main = GlobalLogics.getSysSold().getOrderMainSimple(
					ORDER_MAIN_NO);
			// For channels 9 and 214 the imported channel order number is deleted so that the same
			// channel order can be imported again.
			if (order_main.getInt("CHANNEL_ID") == 9
					|| order_main.getInt("CHANNEL_ID") == 214) {
				GlobalLogics.getSysSold().deleteImportOrderMainNo(
						(int)order_main.getInt("CHANNEL_ID"),
						order_main.getString("CHANNEL_ORDER_NO"));
			}
			
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);
			
			// For channel 7 each sub-order is also cancelled through the channel manager, one
			// ORDER_NO at a time.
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
		// Loads the order detail and attaches any group-buy record under grouponOrder.
		Record record = GlobalLogics.getSysSold().getSingleSoldInfo(ctx,
				SOLD_ID);

		Record groupon = GlobalLogics.getRedPackets().getGrouponOrder(SOLD_ID);

		record.put("grouponOrder", groupon);
		// The group-buy product type is added only when the groupon record has more than one
		// field, which is taken here as a real group-buy order rather than an empty lookup.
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

		// The payment filter is 1 for channels 1, 14 and 86 and 9 for every other channel;
		// getOrderPayReally decides what each value selects.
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
		
		// STATUS defaults to 0 and is passed through as the filter for the refund's payment rows.
		int STATUS = (int) qp.getInt("STATUS", 0);

		return GlobalLogics.getSysSold().getOrderPayReallyTkApply(REFUND_ID,STATUS);
	}

	@WebMethod("sold/export_waybill_err") // 获取异常运单数据
	public RecordSet export_waybill_err(HttpServletRequest req, QueryParams qp)
			throws IOException {
		PortalContext.getContext(req, qp, false, true);
		String THRQ1 = qp.checkGetString("THRQ1");
		String THRQ2 = qp.checkGetString("THRQ2");
		// THRQ1 and THRQ2 bound the date range of the exception-waybill query.
		RecordSet res = GlobalLogics.getSysSold().getErrorPackageWaybillNOForWarn(THRQ1,THRQ2);
		return res;
	}




	@WebMethod("sold/update_sub_order_remark")
	public boolean update_sub_order_remark(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		// The current sub-order is read before the update so that its old REMARK can be written to
		// history.
		Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
		Record order_main = GlobalLogics.getSysSold().getOrderMainSimple(old_order.getString("ORDER_MAIN_NO"));
		String REMARK1 = qp.getString("REMARK1", "");
		String REMARK0 = qp.getString("REMARK0", "");
		String REMARK = "";
		// With a remark category, colons of both widths are stripped from it and it is joined to
		// the text with "：:". Category "物流:" and text "late" give "物流：:late". Without a category
		// the text is stored as it is.
		if(REMARK0.length() > 0){
			REMARK = REMARK0.replace("：", "").replace(":", "") + "：:" + REMARK1; //通过"：:"分隔备注类型与备注内容
		}else{
			REMARK = REMARK1;
		}
		// An empty first argument lets the sub-order be identified by ORDER_NO alone.
		boolean b = GlobalLogics.getSysSold().updateSubOrderRemark("", ORDER_NO, REMARK);
		if(b){
			// The message stores the stripped category and the text separately against the main
			// order's customer, so it does not need to split the combined remark again.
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
		// Each package row of the sub-order gets its product list under PRODUCTS and the material
		// for its package type under MATERIAL; this costs two extra lookups per package.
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
		// The true flag asks getSingleOrderNo for the fuller variant of the sub-order record;
		// other callers here mostly pass false.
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

	/**
	 * Changes a sub-order's address. When the area is unchanged, only the address fields are
	 * rewritten and delivery method and warehouse are kept. When the area changes, a new delivery
	 * method, warehouse and dates are matched against the order's current stock occupation, stock
	 * is moved and the order repacked. With updateType "batch" the same address goes to every
	 * later sub-order of the main order. The result holds RESULT, plus ERROR_STR on refusal.
	 */
	@WebMethod("sold/express_update_by_edit_4_sfsq")
	public Record express_update_by_edit_4_sfsq(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, false);
		Record out_rec = new Record();
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		// The channel is derived from the order number, and the offline type from the channel;
		// both select which stock pool is read and moved.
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
		
		// All sub-orders of the main order are loaded up front for the batch branches below.
		RecordSet orderList = GlobalLogics.getSysSold().getOrderListByOrderMainNo(old_order.getString("ORDER_MAIN_NO"));
		
		RecordSet order_pro = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);
		// Whether every product is a flash-sale item and the products' transport type both feed
		// the delivery match in the area-changed branch.
		boolean allFlashBuy = GlobalLogics.getSysSold().ifAllFlashBuy(order_pro);// 订单是否全是秒杀商品
		int orderProType = GlobalLogics.getSysSold().getProductsTransportType(order_pro);// 订单上产品的运输类型
		// The branch turns on the area id alone; a new province or city with the same area id
		// still takes the unchanged-area path.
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
				// Batch mode applies the address to every sub-order whose delivery date is not
				// before this one's. A sub-order delivering on the same day is included, the
				// edited one itself is skipped, and earlier ones are left unchanged.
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
								
								// Later sub-orders keep the edited order's old delivery method and
								// warehouse, as in the single update above.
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
			// getDeliverProStorage matches the new area against the old delivery day using the old
			// occupation, the channel, the transport type and the flash-sale flag. Its STATUS
			// chooses the branch: 1 gives a usable method, warehouse and dates; 0 means the new
			// warehouse lacks stock; a negative value means no match.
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
			// With no match (STATUS -1) and transport type 1, a fallback is applied: delivery five
			// days from now, pickup three days from now, a fixed delivery method and a fixed
			// warehouse. The new occupation is recorded only if the address update succeeds.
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
			
			// With transport type 2, any negative status is refused with a message that no carrier
			// can be matched.
			if(deliver.getInt("STATUS") < 0 && orderProType == 2 ){
				out_rec.put("RESULT", 0);
				out_rec.put("ERROR_STR", "匹配不到相应的物流公司配送");
				return out_rec;
			}
			
			// STATUS 0 is refused; the message tells the user to change the delivery date first
			// and the address afterwards.
			if(deliver.getInt("STATUS") == 0){
				out_rec.put("RESULT", 0);
				out_rec.put("ERROR_STR", "更改地址后,出货仓库变更,单出货仓的库存不足;必须先变更配送日期,再改变地址");
				return out_rec;
			}
			
			// With STATUS 1 the matched delivery and pickup dates are written first, then the
			// address with the matched method and warehouse; only a successful address write
			// records the new pickup date and warehouse for the stock move.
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
			// The order is read again after the changes so that history records the address as
			// stored, not as submitted.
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
							
							// Later sub-orders take the edited order's new method and warehouse.
							boolean tempResult = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit4sfsq(tempOrderNo, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, 
									   																		   CONSIGNEE_AREANAME, AreaId, CONSIGNEE_AC, 
									   																		   new_order.getString("DELIVER_ID"), new_order.getString("DELIVER_NAME"),
									   																		   CONSIGNEE_ADDR, CONSIGNEE_HOUSENUM, new_order.getString("DC_ID"));
							
							
							if(tempResult){
								
								//订单子单,包装策略更改
								GlobalLogics.getSysSold().occupyReset(ctx, tempOrderNo, offlineTypId, tempOrder.getString("PICKUP_TIME").substring(0, 10), tempOrder.getString("PICKUP_TIME").substring(0, 10), tempOrder.getString("DC_ID"), new_order.getString("DC_ID"), channelId, Constants.orderUpdateType_update_addr);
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
			// History stores each side as "name phone" separated by one space.
			String new_shr = CONSIGNEE_NAME + " " + CONSIGNEE_PHONE;
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, 
					old_order.getString("ORDER_MAIN_NO"), 
					ORDER_NO, 
					req.getRemoteAddr(), 
					Constants.orderUpdateType_update_shr,
					old_shr, 
					new_shr, 
					"");
			
			// updateType is read only after a successful update, so a failed update returns 9
			// whatever the batch flag.
			String updateType = qp.checkGetString("updateType");
			
			if(updateType.equals("batch")){
				String orderMainNo = old_order.getString("ORDER_MAIN_NO");
				// The cut-off is the edited sub-order's delivery date as read before the change;
				// sub-orders on that date or later are updated, earlier ones are skipped.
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
	




    // 编辑5-修改订单的到货日期
    @WebMethod("sold/express_update_by_edit_5_psrq")
    public Record express_update_by_edit_5_psrq(HttpServletRequest req, QueryParams qp) throws IOException {
        // Moves a sub-order to a new delivery date PSRQ. It refuses already printed orders and
        // dates past the cut-off unless the user is privileged, derives the new pickup date, and
        // checks stock at the order's warehouse when the channel controls inventory. It then
        // writes the dates, repacks, moves the stock occupation, and in batch mode spaces later
        // sub-orders a week apart.
        Context ctx = PortalContext.getContext(req, qp, false, true);
        Record out_rec = new Record();
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        RecordSet print_record = GlobalLogics.getSysSold().getOrderPrintRecord(ORDER_NO);
        // Any print record means the order was printed for shipping, and only users listed in
        // SUPER_EDIT_USER may go on.
        if (print_record.size() > 0) {
            if (SUPER_EDIT_USER.indexOf(ctx.getUser_id()) < 0) {
                out_rec.put("RESULT", 0);
                out_rec.put("PICK_DATE", "");
                out_rec.put("PRO", "");
                out_rec.put("ERROR_STR", "该订单已经打印出货了,实在要改,找权限更高的人修改吧");
                return out_rec;
            }
        }

        List<String> unPro = new ArrayList<>();
        Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, true);

        String DELIVER_ID = old_order.getString("DELIVER_ID");
        Record deliver = GlobalLogics.getSysSold().getDeliver(DELIVER_ID);
        // DELIVER_DAYS is the delivery method's lead time in days and sets both the cut-off and
        // the fallback pickup offset.
        int DELIVER_DAYS = (int) deliver.getInt("DELIVER_DAYS");

        TimeUtils tu = new TimeUtils();
        // dateDiff measures the gap between the requested date and now, as getDaysDiff computes
        // it.
        long dateDiff = tu.getDaysDiff(qp.checkGetString("PSRQ"), DateUtils.now());

        int nowHour = Integer.parseInt(Constants.dateLongToStringHour(DateUtils.nowMillis()));
        boolean error_ps = false;
        // From 18:00 the required lead time grows by one day. With DELIVER_DAYS 2, a request at
        // 19:00 needs dateDiff of at least 3, while at 10:00 a dateDiff of 2 is enough.
        if (nowHour >= 18) {
            if (dateDiff < DELIVER_DAYS + 1) {
                error_ps = true;
            }
        } else {
            if (dateDiff < DELIVER_DAYS) {
                error_ps = true;
            }
        }
        if (error_ps) {
            // A privileged user passes both the cut-off check and the printed-order check.
            if (SUPER_EDIT_USER.indexOf(ctx.getUser_id()) < 0) {
                out_rec.put("RESULT", 0);
                out_rec.put("PICK_DATE", "");
                out_rec.put("PRO", "");
                out_rec.put("ERROR_STR", "已过截单时间，无法更改到此时间配送");
                return out_rec;
            }
        }

        int channel_id = GlobalLogics.getSysSold().getChannel_id(old_order.getString("ORDER_MAIN_NO"));
        int offlineTypId = ChannelUtil.getOfflineTypeId(channel_id);

        String AreaId = old_order.getString("CONSIGNEE_AREAID");
        String PSRQ = qp.checkGetString("PSRQ");
        String OLD_PSRQ = old_order.getString("DELIVER_DATE").substring(0, 10);
        // When the date is unchanged, success is returned at once, with no stock check or history
        // row.
        if (PSRQ.equals(OLD_PSRQ)) {
            out_rec.put("RESULT", 1);
            return out_rec;
        }

        Record chanel = GlobalLogics.getSysSold().getChannel(channel_id);
        // Both channel switches default to 1: PRO_INVENTORY decides whether stock is checked and
        // PRO_OCCUPY whether the occupation is moved after the update.
        int PRO_INVENTORY1 = (int) chanel.getInt("PRO_INVENTORY", 1);    // 1控制库存
        int PRO_OCCUPY1 = (int) chanel.getInt("PRO_OCCUPY", 1);
        // 1占用库存

        int deliverAreaId0 = GlobalLogics.getSysSold().gerDeliverAreaId(Integer.parseInt(AreaId), channel_id, (int) old_order.getInt("DELIVER_ID"),
                GlobalLogics.getSysSold().getOrderTransportType(ORDER_NO));
        String NEW_THRQ = "";
        // With no delivery-area mapping (id 0), pickup is the delivery date minus DELIVER_DAYS, so
        // a delivery date with DELIVER_DAYS 2 gives a pickup two days earlier. Otherwise
        // getPickDateNew derives pickup from the area and transport type.
        if (deliverAreaId0 == 0) {
            NEW_THRQ = new TimeUtils().getOtherDaySimple(PSRQ, -DELIVER_DAYS);
        } else {
            NEW_THRQ = GlobalLogics.getMallDeliverLogic().getPickDateNew(PSRQ, deliverAreaId0, GlobalLogics.getSysSold().getOrderTransportType(ORDER_NO));
        }

        // 校验库存
        RecordSet old_occupy = GlobalLogics.getProStorage().getOrderOccupy(ORDER_NO, offlineTypId);
        // DCNO is the warehouse id derived from the order number, used for the stock check and as
        // the new warehouse for the occupation.
        String DCNO = OrderUtil.getKwId(ORDER_NO);

        // Only products the order currently occupies are checked; an order with no occupation
        // skips the stock check entirely.
        String old_pro_ids = old_occupy.joinColumnValues("PRO_ID", ",");

        if (PRO_INVENTORY1 == 1) {
            if (old_pro_ids.length() > 0) {
                if (SUPER_EDIT_USER.indexOf(ctx.getUser_id()) < 0) {
                    // Available stock is read for the new pickup day, the order's warehouse and
                    // these products, within the order's offline type and channel reference.
                    RecordSet out_enough = GlobalLogics.getProStorage().getProKCForHooks(NEW_THRQ.substring(0, 10), DCNO, old_pro_ids, offlineTypId, ChannelUtil.getChannelRef(channel_id));
                    int not = 0;
                    for (Record pro : old_occupy) {
                        for (Record enough : out_enough) {
                            if (enough.getString("PRO_ID").equals(pro.getString("PRO_ID"))) {
                                int old_occupy_count = (int) pro.getInt("PRO_COUNT");
                                // Each product whose available count is below its current
                                // occupation counts as short. Occupying 5 with 3 available adds
                                // "name少2个" to the list shown to the user.
                                if (enough.getInt("PRO_COUNT") < old_occupy_count) {
                                    not++;
                                    unPro.add(GlobalLogics.getSysProduct().getProductById(enough.getString("PRO_ID")).getProNameSx() + "少" + Math.abs(old_occupy_count - enough.getInt("PRO_COUNT")) + "个");
                                }
                            }
                        }
                    }
                    // Any shortage refuses the change and returns the new pickup date together
                    // with the list of short products.
                    if (not > 0) {
                        out_rec.put("RESULT", 0);
                        out_rec.put("PICK_DATE", NEW_THRQ);
                        out_rec.put("PRO", unPro);
                        out_rec.put("ERROR_STR", "库存不足 " + chanel.getString("CHANNEL_NAME") + NEW_THRQ + " " + ChannelUtil.getKw(DCNO).getKwName() + "中的 产品 : " + SqlUtils.joinUnique(",", unPro) + " ");
                        return out_rec;
                    }
                }
            }
        }

        // Delivery and pickup dates are written together, then repacking and the stock move
        // follow, so they see the new dates.
        boolean b = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit5psrq(ORDER_NO, PSRQ, NEW_THRQ);
        if (b) {
            GlobalLogics.getSysSold().packageOrderProductRetry(ctx, ORDER_NO, (int) old_order.getInt("SPEC"), false);

            if (PRO_OCCUPY1 == 1) {
                // The occupation moves from the old pickup date and DC_ID to the new pickup date
                // and DCNO.
                GlobalLogics.getSysSold().occupyReset(ctx, ORDER_NO, offlineTypId, old_order.getString("PICKUP_TIME").substring(0, 10), NEW_THRQ, old_order.getString("DC_ID"), DCNO, channel_id, Constants.orderUpdateType_update_deliver_date);
            }

            //判断是否批量修改
            String updateType = qp.checkGetString("updateType");
            // Batch mode re-dates the later sub-orders of the same main order.
            if (updateType.equals("batch")) {
                //获取当前订单的配送日期和提货日期
                Date currentDeliverDate = DateUtils.getDateFromString(PSRQ, "yyyy-MM-dd");
                Date currentPickupDate = DateUtils.getDateFromString(NEW_THRQ, "yyyy-MM-dd");

                //根据主订单获取所有子订单
                RecordSet orderList = GlobalLogics.getSysSold().getOrderListByOrderMainNo(old_order.getString("ORDER_MAIN_NO"));

                //循环通过配送时间判断依次加一周
                int i = 1;
                for (Record tempOrder : orderList) {
                    //子订单配送日期不早于当前配送日期则批量改
                    String strDeliverDate = tempOrder.getString("DELIVER_DATE");
                    Date tempDeliverDate = DateUtils.getDateFromString(strDeliverDate);
                    if (!tempOrder.getString("ORDER_NO").equals(ORDER_NO)) {
                        // As in the other batch edits, sub-orders whose delivery date is before
                        // the original order's new date are left alone.
                        if (!tempDeliverDate.before(currentDeliverDate)) {
                            String tempOrderNo = tempOrder.getString("ORDER_NO");
                            String newDeliverDate = DateUtils.getAddDateByDay(currentDeliverDate, (i * 7), "yyyy-MM-dd");//配送日期
                            String newPickupDate = DateUtils.getAddDateByDay(currentPickupDate, (i * 7), "yyyy-MM-dd");//提货日期

                            boolean tempResult = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit5psrq(tempOrderNo, newDeliverDate, newPickupDate);
                            if (tempResult) {
                                GlobalLogics.getSysSold().packageOrderProductRetry(ctx, tempOrderNo, (int) old_order.getInt("SPEC"), false);
                                // Each re-dated sub-order keeps its own warehouse while its
                                // occupation moves to the new pickup date; repacking uses the
                                // edited order's SPEC.
                                GlobalLogics.getSysSold().occupyReset(ctx, tempOrderNo, offlineTypId, tempOrder.getString("PICKUP_TIME").substring(0, 10), newPickupDate, tempOrder.getString("DC_ID"), tempOrder.getString("DC_ID"), channel_id, Constants.orderUpdateType_update_deliver_date);
                                GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, old_order.getString("ORDER_MAIN_NO"), tempOrderNo, req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_date, newPickupDate, newDeliverDate, "");
                            }
                            // i advances even when a sub-order's update fails, so the weekly
                            // spacing stays tied to position in the list.
                            i++;
                        }
                    }
                }
            }

            // The edited order's own history row records the old and new delivery dates.
            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, old_order.getString("ORDER_MAIN_NO"), ORDER_NO, req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_date, OLD_PSRQ, PSRQ, "");
            out_rec.put("RESULT", 1);
            return out_rec;
        } else {
            out_rec.put("RESULT", 0);
            out_rec.put("ERROR_STR", "数据保存失败");
            return out_rec;
        }
    }


    // 配送改期-方式4 - 受影响的所有的订单
    @WebMethod("sold/express_update_psrq_batch_0_all")
    public Record express_update_psrq_batch_0_all(HttpServletRequest req, QueryParams qp) throws IOException {
        // Moves every order currently delivering on PSRQ_OLD to PSRQ through savePsrqUpdate and
        // returns the orders that could not be moved under ERR.
        Context ctx = PortalContext.getContext(req, qp, true, false);

        // orderType is handed to savePsrqUpdate, which replaces it for each order with the offline
        // type of that order's channel.
        int orderType = (int) qp.getInt("orderType", 1);
        String PSRQ = qp.checkGetString("PSRQ");
        String PSRQ_OLD = qp.checkGetString("PSRQ_OLD");
        RecordSet recs = GlobalLogics.getSysSold().getAllOrderByPsrq(PSRQ_OLD);
        List<String> ls_order_no = new ArrayList<>();
        for (Record rec : recs) {
            ls_order_no.add(rec.getString("ORDER_NO"));
        }
        String err = savePsrqUpdate(ctx, req, ls_order_no, PSRQ, orderType);
        return Record.of("ERR", err);
    }

    @WebMethod("sold/resend_deliver_email")
    public void resend_deliver_email(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        // THRQ defaults to today's date, as the first ten characters of DateUtils.now.
        String THRQ = qp.getString("THRQ", DateUtils.now().substring(0, 10));
        String DELIVER_IDS = qp.getString("DELIVER_IDS", "");
        GlobalLogics.getSysSold().sendDeliverEmail(THRQ, DELIVER_IDS);
    }

    // 配送改期-方式1 输入订单号更新
    @WebMethod("sold/express_update_psrq_batch_1_input")
    public Record express_update_psrq_batch_1_input(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String ORDER_NOS = qp.checkGetString("ORDER_NOS");
        int orderType = (int) qp.getInt("orderType", 1);
        // Full-width commas are turned into ASCII commas so that lists pasted from Chinese input
        // split correctly.
        ORDER_NOS = ORDER_NOS.replace("，", ",");
        String PSRQ = qp.checkGetString("PSRQ");
        List<String> ls_order_no = StringUtils2.splitList(ORDER_NOS, ",", true);
        String err = savePsrqUpdate(ctx, req, ls_order_no, PSRQ, orderType);
        return Record.of("ERR", err);
    }

    // 配送改期-方式2-上传excel
    @WebMethod("sold/express_update_psrq_batch_2_excel")
    public Record express_update_psrq_batch_2_excel(HttpServletRequest req, QueryParams qp) throws IOException, BiffException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        int orderType = (int) qp.getInt("orderType", 1);
        FileItem file_item = qp.getFile("Filedata");
        // A missing or empty upload returns a read error under ERR before PSRQ is read.
        if (file_item == null || file_item.getSize() <= 0) {
            return Record.of("ERR", "文件读取错误");
        }

        String PSRQ = qp.checkGetString("PSRQ");
        // Order numbers are taken from column index 3 and passed through a HashSet, so each
        // duplicate is updated once, and the processing order is the set's order rather than the
        // file's.
        List<String> ls_order_no = new ArrayList<>(new HashSet(readExcelOrderNo(file_item, 3)));
        String err = savePsrqUpdate(ctx, req, ls_order_no, PSRQ, orderType);
        return Record.of("ERR", err);
    }

    // 配送改期-方式3-执行SQL查询订单
    @WebMethod("sold/express_update_psrq_batch_3_sql")
    public Record express_update_psrq_batch_3_sql(HttpServletRequest req, QueryParams qp) throws IOException, BiffException {
        Context ctx = PortalContext.getContext(req, qp, true, false);
        String SQL = qp.checkGetString("SQL");
        // Runs the SQL text given in the request and takes the ORDER_NO column of every result row
        // as the orders to move.
        RecordSet recs_sql_result = GlobalLogics.getSysSold().getDataBySql(SQL);
        int orderType = (int) qp.getInt("orderType", 1);
        String PSRQ = qp.checkGetString("PSRQ");

        List<String> ls_order_no = new ArrayList<>();
        for (Record rec : recs_sql_result) {
            ls_order_no.add(rec.getString("ORDER_NO"));
        }
        String err = savePsrqUpdate(ctx, req, ls_order_no, PSRQ, orderType);
        return Record.of("ERR", err);
    }

    // 从excel读取订单号
    private List<String> readExcelOrderNo(FileItem file_item, int COLUMN) throws BiffException {

        Workbook wb = null;
        try {
            wb = Workbook.getWorkbook(file_item.getInputStream());
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<String> ls_order_no = new ArrayList<>();
        Sheet[] sheet = wb.getSheets();
        int rowNum = 0;
        int not_data = 0;

        if (sheet != null && sheet.length > 0) {
            // The loop bound of 1 limits reading to the first sheet.
            for (int i = 0; i < 1; i++) {
                rowNum = sheet[i].getRows();
                for (int j = 0; j < rowNum; j++) {
                    Cell[] cells = sheet[i].getRow(j);
                    try {
                        String Column_VALUE = cells[COLUMN].getContents().trim();
                        ls_order_no.add(Column_VALUE);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return ls_order_no;
    }

    // 统一保存
    private String savePsrqUpdate(Context ctx, HttpServletRequest req, List<String> ls_order_no, String PSRQ, int offlineTypId) {
        List<String> ls_order_no_error = new ArrayList<>();
        for (String single_order_no : ls_order_no) {
            RecordSet print_record = GlobalLogics.getSysSold().getOrderPrintRecord(single_order_no);
            if (print_record.size() > 0) {
                continue;
            }

            Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(single_order_no, true);
            if (old_order.isEmpty()) {
                continue;
            }

            int CHANNEL_ID = GlobalLogics.getSysSold().getChannel_id(old_order.getString("ORDER_MAIN_NO"));
            // The offline type is taken from each order's own channel, replacing the value the
            // caller passed.
            offlineTypId = ChannelUtil.getOfflineTypeId(CHANNEL_ID);

            String ProvinceId = old_order.getString("PROVINCE_ID");
            String CityId = old_order.getString("CITY_ID");
            String AreaId = old_order.getString("CONSIGNEE_AREAID");

            // PSRQ must be in yyyy-MM-dd form for the delivery lookup below.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = formatter.parse(PSRQ);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The order's product lines are turned into GroupProductEntity values so the delivery
            // lookup can account for what is being shipped.
            RecordSet order_pro = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(single_order_no);
            List<GroupProductEntity> gpEntityList = new ArrayList<>();

            for (Record rec_p : order_pro) {
                GroupProductEntity gpEntity = new GroupProductEntity();
                gpEntity.setProductId(rec_p.getString("PRODUCT_ID"));
                gpEntity.setProductName(rec_p.getString("PRODUCT_NAME"));
                gpEntity.setQuantity((int) rec_p.getInt("QUANTITY"));
                gpEntity.setPrice(rec_p.getFloat0("UNIT_PRICE"));
                gpEntityList.add(gpEntity);
            }

            DeliverEntity deliverEntity = null;
            try {
                // getDeliver chooses a delivery method and warehouse for the order's province,
                // city and area on the new date. The false flag is passed through unchanged, and
                // the address is the street address followed by the house number.
                deliverEntity = GlobalLogics.getMallDeliverLogic()
                        .getDeliver(
                                Integer.parseInt(ProvinceId),
                                Integer.parseInt(CityId),
                                Integer.parseInt(AreaId),
                                date,
                                gpEntityList,
                                false,
                                (old_order.getString("CONSIGNEE_ADDR") + old_order.getString("CONSIGNEE_HOUSENUM")),
                                CHANNEL_ID,
                                offlineTypId);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (deliverEntity == null) {
                ls_order_no_error.add(single_order_no);
                continue;
            }

            if (deliverEntity.getDeliverId() == 0) {// 无法找到配送商
                ls_order_no_error.add(single_order_no);
                continue;
            }

            String DCNO = deliverEntity.getDcId();
            // When the lookup gives no warehouse, the warehouse of the order's first current
            // occupation row is kept.
            if (DCNO.equals("")) {
                RecordSet old_occupy = GlobalLogics.getProStorage().getOrderOccupy(single_order_no, offlineTypId);
                DCNO = old_occupy.getFirstRecord().getString("KW_ID");
            }

            int deliverAreaId = GlobalLogics.getSysSold().gerDeliverAreaId(Integer.parseInt(AreaId), CHANNEL_ID, (int) old_order.getInt("DELIVER_ID"), GlobalLogics.getSysSold().getProductsTransportType(order_pro));

            String THRQ = "";
            // With no delivery-area mapping the pickup date is two days before delivery; otherwise
            // getPickDateNew derives it from the area and the products' transport type.
            if (deliverAreaId == 0) {
                THRQ = new TimeUtils().getOtherDaySimple(PSRQ, -2);
            } else {
                THRQ = GlobalLogics.getMallDeliverLogic().getPickDateNew(PSRQ, deliverAreaId, GlobalLogics.getSysSold().getProductsTransportType(order_pro));
            }

            String OLD_PSRQ = old_order.getString("DELIVER_DATE").substring(0, 10);
            boolean b = GlobalLogics.getSysSold().updateSoldExpressSingleShowEdit5psrq(single_order_no, PSRQ, THRQ);

            if (b) {
                // 占用库存
                GlobalLogics.getSysSold().occupyReset(ctx, single_order_no, offlineTypId, old_order.getString("PICKUP_TIME").substring(0, 10), THRQ, DCNO, DCNO, CHANNEL_ID, Constants.orderUpdateType_update_deliver_date);
                GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, old_order.getString("ORDER_MAIN_NO"), single_order_no, req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_date, OLD_PSRQ, PSRQ, "");
                continue;
            } else {
                ls_order_no_error.add(single_order_no);
                continue;
            }
        }
        return StringUtils.join(ls_order_no_error, ",");
    }


    // 换配送商
    @WebMethod("sold/express_update_by_edit_6_deliver")
    public Record express_update_by_edit_6_deliver(HttpServletRequest req, QueryParams qp) throws IOException {
        // Switches a sub-order to another delivery method and returns the service's own result
        // record; history is written only when that record's status is 1.
        Context ctx = PortalContext.getContext(req, qp, false, true);

        String ORDER_NO = qp.checkGetString("ORDER_NO");
        Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        String DELIVER_NAME = qp.checkGetString("DELIVER_NAME");

        Record rec = GlobalLogics.getSysSold().updateWlManualSingle(ctx, ORDER_NO, DELIVER_ID, DELIVER_NAME);
        if (rec.getInt("status") == 1) {
            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, old_order.getString("ORDER_MAIN_NO"), ORDER_NO, req.getRemoteAddr(), Constants.orderUpdateType_update_deliver_name, old_order.getString("DELIVER_NAME"), DELIVER_NAME, "");
        }
        return rec;
    }

    @WebMethod("sold/express_all_list")
    public RecordSet express_all_list(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String SOLD_ID = qp.checkGetString("SOLD_ID");
        return GlobalLogics.getSysSold().getAllSoldExpress(SOLD_ID);
    }



	@WebMethod("sold/update_status")
    public boolean update_status(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        // OLD_STATUS is passed to updateSoldStatus together with the new value, which lets the
        // service check it against the stored state.
        int OLD_STATUS = (int)qp.checkGetInt("OLD_STATUS");	//原 订单状态
        int NEW_STATUS = (int)qp.checkGetInt("NEW_STATUS");	//新 订单状态
		int orderType = (int) qp.getInt("orderType", InventoryConfig.yunyingId);
        // The update result decides everything after it; when it is false no history or unbinding
        // happens.
        boolean b= GlobalLogics.getSysSold().updateSoldStatus(ctx,ORDER_NO,OLD_STATUS,NEW_STATUS,orderType);
        if(b){
        	Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
        	// A new status below 3 or above 20 unbinds the channel import. For example status 2 or
        	// 21 does, while any status from 3 to 20 leaves the import link in place.
        	if(NEW_STATUS < 3 || NEW_STATUS > 20){	//解绑原始订单号
        		Record order_main = GlobalLogics.getSysSold().getOrderMainSimple(old_order.getString("ORDER_MAIN_NO"));
        		if(order_main.getInt("CHANNEL_ID") == 9 || order_main.getInt("CHANNEL_ID") == 214){
        			GlobalLogics.getSysSold().deleteImportOrderMainNo((int)order_main.getInt("CHANNEL_ID"), order_main.getString("CHANNEL_ORDER_NO"));
        		}
        	}
        	// Both statuses are recorded as strings in the history row.
        	GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,old_order.getString("ORDER_MAIN_NO"),ORDER_NO,req.getRemoteAddr(),Constants.orderUpdateType_update_status,String.valueOf(OLD_STATUS), String.valueOf(NEW_STATUS), "");
        }
        return b;
    }
	
	@WebMethod("sold/express_get_single")
    public RecordSet express_get_single(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, false, true);
        String WL_ID = qp.checkGetString("WL_ID");
        return GlobalLogics.getSysSold().getSingleSoldExpress(WL_ID);
    }
	
	@WebMethod("sold/express_delete")
    public boolean express_delete(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, false, true);
        String WL_ID = qp.checkGetString("WL_ID");
        return GlobalLogics.getSysSold().deleteSoldExpress(WL_ID);
    }
	
	@WebMethod("sold/deliver_get_mail")
    public Record deliver_get_mail(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true, true);
        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        return GlobalLogics.getSysSold().getDeliverMail(DELIVER_ID);
    }
	
	@WebMethod("sold/deliver_update_mail")
    public boolean deliver_update_mail(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, true, true);
        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        // SEND_MAIL_FLAG defaults to 0 when not supplied.
        int SEND_MAIL_FLAG = (int)qp.getInt("SEND_MAIL_FLAG", 0L);
        String ACCEPT_MAIL_USERS = qp.checkGetString("ACCEPT_MAIL_USERS");
        return GlobalLogics.getSysSold().updateDeliverMail(DELIVER_ID, SEND_MAIL_FLAG, ACCEPT_MAIL_USERS);
    }
	
	@WebMethod("sold/update_new_mall_product")
	public Record update_new_mall_product(HttpServletRequest req, QueryParams qp) throws IOException {
		// Saves edited product quantities for one sub-order through the order service and, with
		// SAVE_TYPE 9, applies the same PRO_VALUES to every later sub-order. The response holds
		// the service code under result and a message under msg.
		Context ctx = PortalContext.getContext(req, qp, true, true);
		int SAVE_TYPE = (int) qp.getInt("SAVE_TYPE", 1L);
		String PRO_VALUES = qp.checkGetString("PRO_VALUES");//新的商品数据
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		int result = 0;
		
		// edit_proQuantity reads its own parameters from qp; the PRO_VALUES and ORDER_NO read
		// above are only used for the follow-on batch.
		result = GlobalService.getOrder().edit_proQuantity(qp,req,ctx);
						
		if(result == 1){
			// Only a successful single edit (result 1) with SAVE_TYPE 9 triggers the batch edit of
			// the later sub-orders.
			if(SAVE_TYPE == 9){
				//同步修改本单之后的订单
				RecordSet recs_after = GlobalLogics.getSysSold().getAllOrderAfterThis(ORDER_NO);
				List<String> orderNos = StringUtils2.splitList(recs_after.joinColumnValues("ORDER_NO", ","), ",", true);
				
				GlobalService.getOrder().editProQuantityBatch(req,ctx,orderNos, PRO_VALUES);
			}
		}
		
		// The message defaults to a stock-shortage text. Code 1 gives a success text and code 5
		// gives whatever Current.get holds; every other code keeps the default.
		Object msg = "保存失败，可能是库存不够";
		switch (result)
		{
			case 1:  msg = "成功";break;
			case 5:  msg = Current.get();break;
			default: ;
		} 
		
        return Record.of("result",result, "msg", msg);
	}

	@WebMethod("sold/update_new_product_batch")
    public Record update_new_product_batch(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, true, false);
        // Replaces product OLD_PRO_ID with NEW_PRO_ID in each listed order and re-occupies stock
        // for the changed orders. An unknown new product returns an empty record, an empty order
        // list returns result 0, and otherwise the response is result 1 however many orders
        // changed.
        String OLD_PRO_ID = qp.checkGetString("OLD_PRO_ID");
        String NEW_PRO_ID = qp.checkGetString("NEW_PRO_ID");		
		Record product = GlobalLogics.getSysProduct().getSingleProductBase(NEW_PRO_ID);
		if(product.isEmpty())
			return new Record();
		String NEW_PRO_NAME = product.getString("PRO_NAME");
		String NEW_PRO_NAME_SX = product.getString("PRO_NAME_SX");

		String ORDER_NOS = qp.checkGetString("ORDER_NOS");
		List<String> ls_order_no = StringUtils2.splitList(ORDER_NOS, ",", true);
		if(ls_order_no.size() <= 0)
			return Record.of("result",0, "msg", "失败!");
		
		for(String order_no:ls_order_no){
			Record order = GlobalLogics.getSysSold().getSingleOrderNo(order_no, false);
			// Unknown order numbers are skipped without being reported.
			if(order.isEmpty())
				continue;
			
			boolean b = GlobalLogics.getSysSold().updateOrderProductBatch(ctx,order_no,order,NEW_PRO_ID,NEW_PRO_NAME, NEW_PRO_NAME_SX,OLD_PRO_ID);
			if(b){
				int channelId = OrderUtil.getChannelId_by_orderNo(order_no);
				int offlineTypeId = ChannelUtil.getOfflineTypeId(channelId);
				// The occupation is reset at the same pickup date and warehouse, which re-occupies
				// the stock for the order's new product mix.
				GlobalLogics.getSysSold().occupyReset(ctx,order_no,offlineTypeId,order.getString("PICKUP_TIME").substring(0, 10),order.getString("PICKUP_TIME").substring(0, 10),order.getString("DC_ID"),order.getString("DC_ID"),channelId,Constants.orderUpdateType_update_product_batch);
			}
			// A history row is written for every existing order, including those whose update
			// returned false.
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, order.getString("ORDER_MAIN_NO"), order_no, req.getRemoteAddr(), Constants.orderUpdateType_update_product_batch, String.valueOf(OLD_PRO_ID), String.valueOf(NEW_PRO_ID), "");
		}
		return Record.of("result",1, "msg", "修改成功!");
            
    }
	
	@WebMethod("sold/update_add_product_batch")
    public Record update_add_product_batch(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, true, false);
        // The product to add is read from the OLD_PRO_ID parameter, and ADD_PRO_COUNT units of it
        // are added to each listed order.
        String ADD_PRO_ID = qp.checkGetString("OLD_PRO_ID");
        int ADD_PRO_COUNT = (int) qp.checkGetInt("ADD_PRO_COUNT");
		Record new_product = GlobalLogics.getSysProduct().getSingleProductBase(ADD_PRO_ID);
		if(new_product.isEmpty())
			return new Record();
		
		String ORDER_NOS = qp.checkGetString("ORDER_NOS");
		List<String> ls_order_no = StringUtils2.splitList(ORDER_NOS, ",", true);
		if(ls_order_no.size() <= 0)
			return Record.of("result",0, "msg", "失败!");
		
		for(String order_no:ls_order_no){
			Record order = GlobalLogics.getSysSold().getSingleOrderNo(order_no, false);
			if(order.isEmpty())
				continue;
			
			int channelId = OrderUtil.getChannelId_by_orderNo(order.getString("ORDER_NO"));
			int offlineTypId = ChannelUtil.getOfflineTypeId(channelId);
			// The result of addOrderProductBatch is not checked; the occupation reset and the
			// history row follow for every existing order.
			GlobalLogics.getSysSold().addOrderProductBatch(ctx, order_no, order, new_product, ADD_PRO_ID, ADD_PRO_COUNT);
			GlobalLogics.getSysSold().occupyReset(ctx, order_no, offlineTypId,order.getString("PICKUP_TIME").substring(0, 10),order.getString("PICKUP_TIME").substring(0, 10),order.getString("DC_ID"),order.getString("DC_ID"),channelId,Constants.orderUpdateType_add_product_batch);
			// History records the product name with the added count in brackets, for example
			// "Milk(2)".
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, order.getString("ORDER_MAIN_NO"), order_no, req.getRemoteAddr(), Constants.orderUpdateType_add_product_batch, "", new_product.getString("PRO_NAME")+"("+ADD_PRO_COUNT+")", "");
		}
		return Record.of("result",1, "msg", "修改成功!");
            
    }
	
	@WebMethod("sold/data_get_all_page_list")
    public Record invoice_get_all_page_list(HttpServletRequest req,QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, false);
        String WL_INFO = qp.getString("WL_INFO","");
        String CUSTOMER_NAME = qp.getString("CUSTOMER_NAME","");
        String SOLD_CODE = qp.getString("SOLD_CODE","");
        String WAYBILL_NO = qp.getString("WAYBILL_NO","");
        String ORDER_NO = qp.getString("ORDER_NO","");
        String OTHER_ORDER_NO = qp.getString("OTHER_ORDER_NO","");
        String START_TIME = qp.getString("START_TIME","");
        String END_TIME = qp.getString("END_TIME","");
        String ORDER_SOURCE = qp.getString("ORDER_SOURCE","999");
        String SPEED_UP = qp.getString("SPEED_UP","");
        
        int orderClass = (int)qp.getInt("ORDER_CLASS", 0L);

        // Date-only bounds are widened to whole days: a start date gets " 00:00:00" and an end
        // date " 23:59:59", while empty bounds stay empty.
        try{
        	if(!START_TIME.equals(""))
        		START_TIME += " 00:00:00";
        	if(!END_TIME.equals(""))
        		END_TIME += " 23:59:59";
        }catch(Exception e){}

        String PSRQ = qp.getString("PSRQ","");
        // PAGE is 0 when absent; COUNT is 20 when absent. The same pattern repeats in the other
        // paged list methods below.
        String p = qp.getString("PAGE","");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if (!c.equals(""))
			COUNT = (int) qp.getInt("COUNT", 20L);
		else
			COUNT = 20;
		
		String pickupStartDate = qp.getString("pickup_startDate","");
		String pickupEndDate = qp.getString("pickup_endDate","");
		
		int orderStatus = (int) qp.getInt("order_status", 0L);
		
        // An empty string is passed in the position after COUNT.
        return GlobalLogics.getSysSold().getAllSoldPageListNewList(ctx,ORDER_SOURCE,WL_INFO, SOLD_CODE,ORDER_NO,OTHER_ORDER_NO,CUSTOMER_NAME,PSRQ,START_TIME,END_TIME,PAGE, COUNT, "",orderClass, WAYBILL_NO,pickupStartDate,pickupEndDate,orderStatus,SPEED_UP);
    }
	
	@WebMethod("sold/delete_package_atta")
    public boolean delete_package_atta(HttpServletRequest req,QueryParams qp) throws IOException{
        PortalContext.getContext(req, qp, false, true);
        String PACKAGE_CODE = qp.checkGetString("PACKAGE_CODE");
        return GlobalLogics.getSysSold().deletePackageAtta(PACKAGE_CODE);
    }
	
	@WebMethod("sold/data_get_history_all_page_list")
	public RecordSet data_get_history_all_page_list(HttpServletRequest req,QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, false, true);
		String CUSTOMER_ID = qp.checkGetString("CUSTOMER_ID");
		return GlobalLogics.getSysSold().getAllSoldCustomerHistory(CUSTOMER_ID);
	}
	
	@WebMethod("sold/express_get_all_page_list")
    public Record express_get_all_page_list(HttpServletRequest req,QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String WL_INFO = qp.getString("WL_INFO","");
        String SOLD_CODE = qp.getString("SOLD_CODE","");
        // WLGS and QY default to 999, the value this file uses for "no filter".
        int WLGS = (int)qp.getInt("WLGS",999);
        String PICKUP_TIME = qp.getString("START_TIME","");
        String DELIVER_DATE = qp.getString("END_TIME","");
        String QY = qp.getString("QY","999");

		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if (!c.equals(""))
			COUNT = (int) qp.getInt("COUNT", 20L);
		else
			COUNT = 20;
		
        // START_TIME is passed as the pickup bound and END_TIME as the delivery bound.
        return GlobalLogics.getSysSold().getAllNotExpressPageList(ctx, WL_INFO, SOLD_CODE,PICKUP_TIME,DELIVER_DATE,WLGS,QY,PAGE,COUNT);
    }
	@WebMethod("sold/express_get_all_for_manual_create")
    public RecordSet express_get_all_for_manual_create(HttpServletRequest req,QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        
        String channelId = qp.getString("channelId","");
        String WL_INFO = qp.getString("WL_INFO","");
        String SOLD_CODE = qp.getString("SOLD_CODE","");
        int WLGS = (int)qp.getInt("WLGS",999);
        String PICKUP_TIME = qp.getString("START_TIME","");
        String DELIVER_DATE = qp.getString("END_TIME","");
        String QY = qp.getString("QY","999");
        return GlobalLogics.getSysSold().getAllExpressForManualCreateSel(channelId,WL_INFO, SOLD_CODE,PICKUP_TIME,DELIVER_DATE,WLGS,QY);
    }
	
	@WebMethod("sold/bill_get_all_for_tob")
    public RecordSet bill_get_all_for_tob(HttpServletRequest req,QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String WL_INFO = qp.getString("WL_INFO","");
        String PICKUP_TIME = qp.getString("START_TIME","");
        String DELIVER_DATE = qp.getString("END_TIME","");
        return GlobalLogics.getSysSold().getAllOrderForBill(WL_INFO,PICKUP_TIME,DELIVER_DATE);
    }
	
	/**
	 * 退款出库（登录）
	 */
	@WebMethod("sold/data_get_all_tk_page_list")
	public Record data_get_all_tk_page_list(HttpServletRequest req,	QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, true);		
		String ORDER_MAIN_NO = qp.getString("ORDER_MAIN_NO","");
		String ORDER_NO = qp.getString("ORDER_NO","");
		String CHANNEL_ID = qp.getString("CHANNEL_ID","");
		
        String p = qp.getString("PAGE","");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if (!c.equals(""))
			COUNT = (int) qp.getInt("COUNT", 20L);
		else
			COUNT = 20;
		// CHANNEL_ID stays a string here and is passed through unparsed.
		return GlobalLogics.getSysSold().getAllSoldPageListNewListTk0904(ctx,CHANNEL_ID,ORDER_MAIN_NO,ORDER_NO,PAGE, COUNT);
	}
	
	/**
	 * 微信退款出库（登录）
	 */
	@WebMethod("sold/data_get_all_wx_tk_page_list")
	public Record data_get_all_wx_tk_page_list(HttpServletRequest req,	QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, false, true);		
		String ORDER_MAIN_NO = qp.getString("ORDER_MAIN_NO","");
		String ORDER_NO = qp.getString("ORDER_NO","");
		String THIRD_TRADE_NO = qp.getString("THIRD_TRADE_NO","");
		// DZ defaults to 9 and is passed through as a filter.
		int DZ = (int)qp.getInt("DZ", 9L);
		
        String p = qp.getString("PAGE","");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if (!c.equals(""))
			COUNT = (int) qp.getInt("COUNT", 20L);
		else
			COUNT = 20;
			
		return GlobalLogics.getSysSold().getAllSoldPageListListWxTk(ctx, THIRD_TRADE_NO,ORDER_MAIN_NO,ORDER_NO,DZ, PAGE, COUNT);
	}
	
	@WebMethod("sold/data_get_all_print_page_list")
    public Record data_get_all_print_page_list(HttpServletRequest req,QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String ORDER_NO = qp.getString("ORDER_NO","");
        String START_TIME = qp.getString("START_TIME","");
        String END_TIME = qp.getString("END_TIME","");
        int DELIVER_ID = (int)qp.getInt("DELIVER_ID",999);
        // DELIVER_NAME stays "999" unless a delivery id is given, in which case the method's name
        // is looked up so that the print list is filtered by name.
        String DELIVER_NAME = "999";
        if(DELIVER_ID!=999){
        	Record deliver = GlobalLogics.getSysSold().getDeliver(String.valueOf(DELIVER_ID));
        	DELIVER_NAME = deliver.getString("DELIVER_NAME");
        }
        int AREA = (int)qp.getInt("PRINT_AREA",999);
        int DOUBLE = (int)qp.getInt("PRINT_DOUBLE",999);
        
        String p = qp.getString("PAGE","");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if (!c.equals(""))
			COUNT = (int) qp.getInt("COUNT", 20L);
		else
			COUNT = 20;
		
        return GlobalLogics.getSysSold().getAllOrderPrintPageList(ctx, ORDER_NO, START_TIME, END_TIME, DELIVER_NAME, AREA, DOUBLE, PAGE, COUNT);
    }
	
	@WebMethod("sold/data_get_all_print_err_page_list")
	public RecordSet data_get_all_print_err_page_list(HttpServletRequest req,QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);
        String ORDER_NO = qp.getString("ORDER_NO","");
        String START_TIME = qp.getString("START_TIME","");
        String END_TIME = qp.getString("END_TIME","");
        int DELIVER_ID = (int)qp.getInt("DELIVER_ID",999);
        int AREA = (int)qp.getInt("PRINT_AREA",999);
        // PRINT defaults to 1.
        int PRINT = (int)qp.getInt("PRINT",1);
        return GlobalLogics.getSysSold().getAllOrderPrintErrPageList(ctx, ORDER_NO, START_TIME, END_TIME, DELIVER_ID, AREA, PRINT);
    }
	
	@WebMethod("sold/tk_history_all_page_list")
    public Record tk_history_all_page_list(HttpServletRequest req,QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String WL_INFO = qp.getString("WL_INFO","");
        String SOLD_CODE = qp.getString("SOLD_CODE","");
        String START_TIME = qp.getString("START_TIME","");
        String END_TIME = qp.getString("END_TIME","");

        // As in the order list, date-only bounds are widened to cover whole days.
        try{
        	if(!START_TIME.equals(""))
        		START_TIME += " 00:00:00";
        	if(!END_TIME.equals(""))
        		END_TIME += " 23:59:59";
        }catch(Exception e){}

        String p = qp.getString("PAGE","");
		int PAGE = 0;
		if (!p.equals(""))
			PAGE = (int) qp.getInt("PAGE", 0L);
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if (!c.equals(""))
			COUNT = (int) qp.getInt("COUNT", 20L);
		else
			COUNT = 20;
		String DELIVER_DATE = qp.getString("DELIVER_DATE","");
		String PICKUP_TIME = qp.getString("PICKUP_TIME","");
        return GlobalLogics.getSysSold().getAllTkHistoryPageList(ctx, WL_INFO, SOLD_CODE,START_TIME,END_TIME,DELIVER_DATE,PICKUP_TIME,PAGE, COUNT);
    }




    @WebMethod("sold/get_all_filter")
    public Record get_all_filter(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");


        String pageText = qp.getString("PAGE", "");
        int PAGE = 0;
        if (!pageText.equals(""))
            PAGE = (int) qp.getInt("PAGE", 0);


        String countText = qp.getString("COUNT", "");
        int COUNT = 0;
        if (!countText.equals(""))
            COUNT = (int) qp.getInt("COUNT", 20);
        else {
            COUNT = 20;
        }


        return GlobalLogics.getSysSold().getAllFilterHistory(START_TIME, END_TIME, PAGE, COUNT);
    }

    @WebMethod("sold/error_package_order_page_list")
    public RecordSet error_package_order_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.getString("THRQ", "");
        String ORDER_NO = qp.getString("ORDER_NO", "");
        int DELIVER_ID = (int) qp.getInt("DELIVER_ID", 999);

        // The query result is discarded and an empty set is always returned, so callers receive no
        // rows from this endpoint.
        GlobalLogics.getSysSold().getErrorPackageOrder(THRQ, DELIVER_ID, ORDER_NO);
        return new RecordSet();
    }

    @WebMethod("sold/print_record_single")
    public Record print_record_single(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PRINT_ID = qp.checkGetString("PRINT_ID");

        return GlobalLogics.getSysSold().getPackagePrintPaper(ctx, PRINT_ID);
    }

    @WebMethod("sold/import_wl_th")
    public boolean importWl(HttpServletRequest req, QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ1 = qp.checkGetString("THRQ1");
        String THRQ2 = qp.checkGetString("THRQ2");
        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        // Every order matched for the pickup range and delivery method has a waybill requested,
        // with the retry flag set; the method returns true whatever the outcomes.
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToImportWl(ctx,THRQ1 ,THRQ2 ,DELIVER_ID);
        if(recs.size()>0){
            for(Record record:recs){
                GlobalLogics.getSysSold().wlGetWaybillNo(record.getString("ORDER_NO"), true);
            }
        }
        return true;
    }

    @WebMethod("sold/expert_th_area")
    public String expert_th_area(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("THRQ");
        String CONSIGNEE_PROVINCENAME = qp.getString("CONSIGNEE_PROVINCENAME", "");
        String CONSIGNEE_CITYNAME = qp.getString("CONSIGNEE_CITYNAME", "");
        String CONSIGNEE_AREANAME = qp.getString("CONSIGNEE_AREANAME", "");
        // Empty province, city or area parameters mean no filter on that level.
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterThArea(ctx, THRQ, CONSIGNEE_PROVINCENAME, CONSIGNEE_CITYNAME, CONSIGNEE_AREANAME);
        // An empty result returns the text "NO DATA" instead of a file URL, and the other export
        // endpoints follow the same convention.
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            // The pickup date THRQ names the file and the title, and the export history is not
            // written (UPDATE_STATE false).
            return makeExcelCommon(ctx, req, recs, THRQ, "", "", false);
        }

    }

    @WebMethod("sold/expert_tmall_sku")
    public String expert_tmall_sku(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        // CHANNEL_ID defaults to "9".
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "9");
        String START_TIME = qp.checkGetString("START_TIME");
        String END_TIME = qp.checkGetString("END_TIME");
        String TMALL_SKU = qp.checkGetString("TMALL_SKU");
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterTmallTh(ctx, CHANNEL_ID, START_TIME, END_TIME, TMALL_SKU);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, START_TIME, "", "", false);
        }

    }

    @WebMethod("sold/expert_pro_cancel")
    public String expert_pro_cancel(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String START_TIME = qp.checkGetString("START_TIME");
        String END_TIME = qp.checkGetString("END_TIME");
        String PRO_IDS = qp.checkGetString("PRO_IDS");
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterProCancel(ctx, START_TIME, END_TIME, PRO_IDS);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, START_TIME, "", "", false);
        }

    }

    @WebMethod("sold/expert_th")
    public String expert_th(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ1 = qp.checkGetString("THRQ1");
        String THRQ2 = qp.checkGetString("THRQ2");
        int DELIVER_ID = (int) qp.checkGetInt("DELIVER_ID");
        String EXPERT_FLAG = qp.checkGetString("EXPERT_FLAG");
        // The delivery method's name becomes the title prefix of the exported file.
        Record rec_wl = GlobalLogics.getSysSold().getDeliver(String.valueOf(DELIVER_ID));
        String WL = rec_wl.getString("DELIVER_NAME");
        // The final argument chooses the date column to filter on: PICKUP_TIME here, DELIVER_DATE
        // in expert_th2, which passes PSRQ as both bounds.
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterTh(ctx, DELIVER_ID, THRQ1, THRQ2, EXPERT_FLAG, "PICKUP_TIME");
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, THRQ1, "", WL, false);
        }

    }

    @WebMethod("sold/expert_th2")
    public String expert_th2(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PSRQ = qp.checkGetString("PSRQ");
        int DELIVER_ID = (int) qp.checkGetInt("DELIVER_ID");
        String EXPERT_FLAG = qp.checkGetString("EXPERT_FLAG");
        Record rec_wl = GlobalLogics.getSysSold().getDeliver(String.valueOf(DELIVER_ID));
        String WL = rec_wl.getString("DELIVER_NAME");

        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterTh(ctx, DELIVER_ID, PSRQ, PSRQ, EXPERT_FLAG, "DELIVER_DATE");
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            // Here the delivery date fills the PSRQ slot, so the file is named after PSRQ because
            // THRQ is empty.
            return makeExcelCommon(ctx, req, recs, "", PSRQ, WL, false);
        }

    }

    @WebMethod("sold/expert_package_th_wbz")
    public String expert_package_th_wbz(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("THRQ");
        String PRO_ID = qp.checkGetString("PRO_ID");
        String EXPERT_FLAG = qp.checkGetString("EXPERT_FLAG");
        String DELIVER_ID = qp.getString("DELIVER_ID", "999");
        String PROVINCE = qp.getString("PROVINCE", "");
        String CITY = qp.getString("CITY", "");
        // DELIVER_ID "999" and empty province or city mean no filter on that field.
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterThNotPackage(ctx, PRO_ID, THRQ, EXPERT_FLAG, DELIVER_ID, PROVINCE, CITY);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            // "NOT_PACKAGE" is used as the title prefix of the export.
            return makeExcelCommon(ctx, req, recs, THRQ, "", "NOT_PACKAGE", false);
        }

    }

    @WebMethod("sold/doget_deliver_record_retry")
    public void doget_deliver_record_retry(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PSRQ = qp.checkGetString("PSRQ");
        int DELIVER_ID = (int) qp.checkGetInt("DELIVER_ID");
        // Re-fetches the delivery records for one delivery method and delivery date.
        GlobalLogics.getSysSold().getAllSoldRouteRetry(ctx, DELIVER_ID, PSRQ);
    }

    @WebMethod("sold/expert_th_deliver_record")
    public String expert_th_deliver_record(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String PSRQ = qp.checkGetString("PSRQ");
        int DELIVER_ID = (int) qp.checkGetInt("DELIVER_ID");
        String EXPERT_FLAG = qp.checkGetString("EXPERT_FLAG");
        Record rec_wl = GlobalLogics.getSysSold().getDeliver(String.valueOf(DELIVER_ID));
        String WL = rec_wl.getString("DELIVER_NAME");

        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterDeliverRecord(ctx, DELIVER_ID, PSRQ, EXPERT_FLAG, "DELIVER_DATE");
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {

            return makeExcelCommon(ctx, req, recs, PSRQ, "", WL, false);
        }

    }

    @WebMethod("sold/get_deliver_record_manual")
    public boolean get_deliver_record_manual(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, false, true);
        String PSRQ = qp.checkGetString("PSRQ");
        // For every order delivering on PSRQ, the route query goes to the carrier selected by its
        // ROUTE_INTERFACE_FLAG; the method returns true regardless.
        RecordSet recs = GlobalLogics.getSysSold().getAllOrderForExpress(PSRQ);
        for (Record record : recs) {
            ExpressService.queryOrderRouteByFlag(record.getString("ROUTE_INTERFACE_FLAG"), record.getString("ORDER_NO"));
        }
        return true;
    }

    @WebMethod("sold/export_to_search_history_result")
    public String export_to_search_history_result(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("START_TIME");
        String THRQ2 = qp.checkGetString("START_TIME2");
        String PSRQ = qp.checkGetString("END_TIME");
        String PSRQ2 = qp.checkGetString("END_TIME2");
        String DELIVER_ID = qp.checkGetString("DELIVER_ID"); //承运商过滤
        // Unset filters fall back to 999 or "999", meaning no filter; CHANNEL_ID falls back to 1
        // and ORDER_CLASS to 0.
        int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 1); //订单渠道
        int ORDER_CLASS = (int) qp.getInt("ORDER_CLASS", 0); //订单类型
        int SPEC = (int) qp.getInt("SPEC", 999); //是否包含规格产品
        int YOGURT_COUNT = (int) qp.getInt("YOGURT_COUNT", 999);
        String PROVINCE = qp.getString("PROVINCE"); //省份
        String PRO_IDS = qp.getString("PRO_IDS", "999"); //产品过滤
        String CITY = qp.getString("CITY"); //城市
        String AREA = qp.getString("AREA"); //地区
        String POSITION = qp.getString("POSITION"); //物流标志
        String X1 = qp.getString("X1"); //入库日期
        String X2 = qp.getString("X2"); //出库日期
        String ORDER_SOURCE = qp.getString("ORDER_SOURCE", "999");
        int HAS_PRO_DETAIL = (int) qp.getInt("HAS_PRO_DETAIL", 0);
        int EXCEL_TYPE = (int) qp.getInt("EXCEL_TYPE", 0);
        int DELIVER_COUNT = (int) qp.getInt("DELIVER_COUNT", 999);
        String DEPT = qp.getString("DEPT", "999");
        int OFFLINE_TYPE_ID = (int) qp.getInt("OFFLINE_TYPE_ID", 999);
        String ORDER_STATUS = qp.getString("ORDER_STATUS", "");

        /**
         * 检测是否应该转入历史库
         */
        if (ORDER_STATUS.length() <= 0)
            ORDER_STATUS = "2,3,5,6,7,10,16";

        boolean searchHistory = true;
        new TimeUtils();

        if (THRQ2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), THRQ2);
            if (d <= 0) {
                searchHistory = false;
            }
        }
        if (PSRQ2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), PSRQ2);
            if (d <= 2) {
                searchHistory = false;
            }
        }
        if (X2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), X2);
            if (d <= 3) {
                searchHistory = false;
            }
        }
        /**
         * 检测完毕
         */
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldForSearchResultHistoryOnly(ctx, ORDER_SOURCE, THRQ, THRQ2, PSRQ, PSRQ2, DELIVER_ID, CHANNEL_ID, PROVINCE, CITY, AREA, POSITION, ORDER_CLASS, SPEC, YOGURT_COUNT, PRO_IDS, HAS_PRO_DETAIL, X1, X2, DELIVER_COUNT, DEPT, ORDER_STATUS, OFFLINE_TYPE_ID);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommonHistoryOrder(ctx, req, recs, THRQ, PSRQ, "HISTORY SEARCH");
        }

    }

    @WebMethod("sold/export_to_search_result")
    public String export_to_search_result(HttpServletRequest req, QueryParams qp) throws IOException {
        // Exports the order search. EXCEL_TYPE 0 gives one row per order with remark columns; any
        // other value gives the layout with box codes, print time and an extension column.
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("START_TIME");
        String THRQ2 = qp.checkGetString("START_TIME2");
        String PSRQ = qp.checkGetString("END_TIME");
        String PSRQ2 = qp.checkGetString("END_TIME2");
        String DELIVER_ID = qp.checkGetString("DELIVER_ID"); //承运商过滤
        int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 1); //订单渠道
        int ORDER_CLASS = (int) qp.getInt("ORDER_CLASS", 0); //订单类型
        int SPEC = (int) qp.getInt("SPEC", 999); //是否包含规格产品
        int YOGURT_COUNT = (int) qp.getInt("YOGURT_COUNT", 999);
        String PROVINCE = qp.getString("PROVINCE"); //省份
        String PRO_IDS = qp.getString("PRO_IDS", "999"); //产品过滤
        String CITY = qp.getString("CITY"); //城市
        String AREA = qp.getString("AREA"); //地区
        String POSITION = qp.getString("POSITION"); //物流标志
        String X1 = qp.getString("X1"); //入库日期
        String X2 = qp.getString("X2"); //出库日期
        String ORDER_SOURCE = qp.getString("ORDER_SOURCE", "999");
        int HAS_PRO_DETAIL = (int) qp.getInt("HAS_PRO_DETAIL", 0);
        int EXCEL_TYPE = (int) qp.getInt("EXCEL_TYPE", 0);
        int DELIVER_COUNT = (int) qp.getInt("DELIVER_COUNT", 999);
        String DEPT = qp.getString("DEPT", "999");
        int OFFLINE_TYPE_ID = (int) qp.getInt("OFFLINE_TYPE_ID", 999);
        String ORDER_STATUS = qp.getString("ORDER_STATUS", "");

        /**
         * 检测是否应该转入历史库
         */
        if (ORDER_STATUS.length() <= 0)
            ORDER_STATUS = "2,3,5,6,7,10,16";

        boolean searchHistory = true;
        new TimeUtils();

        if (THRQ2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), THRQ2);
            if (d <= 0) {
                searchHistory = false;
            }
        }
        if (PSRQ2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), PSRQ2);
            if (d <= 2) {
                searchHistory = false;
            }
        }
        if (X2.length() > 0) {
            long d = TimeUtils.getDaysDiff(DateUtils.now().substring(0, 10), X2);
            if (d <= 3) {
                searchHistory = false;
            }
        }
        /**
         * 检测完毕
         */
        searchHistory = false;
        if (searchHistory) {
            RecordSet recs = GlobalLogics.getSysSold().getAllSoldForSearchResultHistoryOnly(ctx, ORDER_SOURCE, THRQ, THRQ2, PSRQ, PSRQ2, DELIVER_ID, CHANNEL_ID, PROVINCE, CITY, AREA, POSITION, ORDER_CLASS, SPEC, YOGURT_COUNT, PRO_IDS, HAS_PRO_DETAIL, X1, X2, DELIVER_COUNT, DEPT, ORDER_STATUS, OFFLINE_TYPE_ID);
            if (recs.size() <= 0) {
                return "NO DATA";
            } else {
                String WL = "SEARCH";
                String POSITION_NAME = WL;
                return makeExcelCommonHistoryOrder(ctx, req, recs, THRQ, PSRQ, POSITION_NAME);
            }
        } else {
            // EXCEL_TYPE 0 uses the order-only query and layout.
            if (EXCEL_TYPE == 0) {
                RecordSet recs = GlobalLogics.getSysSold().getAllSoldForSearchResultOrderOnly(ctx, ORDER_SOURCE, THRQ, THRQ2, PSRQ, PSRQ2, DELIVER_ID, CHANNEL_ID, PROVINCE, CITY, AREA, POSITION, ORDER_CLASS, SPEC, YOGURT_COUNT, PRO_IDS, HAS_PRO_DETAIL, X1, X2, DELIVER_COUNT, DEPT, ORDER_STATUS, OFFLINE_TYPE_ID);
                if (recs.size() <= 0) {
                    return "NO DATA";
                } else {
                    String WL = "SEARCH";
                    String POSITION_NAME = WL;
                    return makeExcelCommonOrderOnly(ctx, req, recs, THRQ, PSRQ, POSITION_NAME);
                }
            } else {
                // Other EXCEL_TYPE values use the full query and makeExcelCommon without marking
                // the orders as exported.
                RecordSet recs = GlobalLogics.getSysSold().getAllSoldForSearchResult(ctx, ORDER_SOURCE, THRQ, THRQ2, PSRQ, PSRQ2, DELIVER_ID, CHANNEL_ID, PROVINCE, CITY, AREA, POSITION, ORDER_CLASS, SPEC, YOGURT_COUNT, PRO_IDS, HAS_PRO_DETAIL, X1, X2, DELIVER_COUNT, DEPT, ORDER_STATUS, OFFLINE_TYPE_ID);
                if (recs.size() <= 0) {
                    return "NO DATA";
                } else {
                    String WL = "SEARCH";
                    String POSITION_NAME = WL;
                    return makeExcelCommon(ctx, req, recs, THRQ, PSRQ, POSITION_NAME, false);
                }
            }
        }


    }

    @WebMethod("sold/export_for_th_detail")
    public String export_for_th_detail(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ1 = qp.checkGetString("THRQ1");
        String THRQ2 = qp.checkGetString("THRQ2");
        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        String PRO_ID = qp.checkGetString("PRO_ID");
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");
        String BORC = qp.getString("BORC", "999");
        // CHANNEL_ID and BORC default to "999", meaning no filter.
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToShowThDetail(ctx, THRQ1, THRQ2, DELIVER_ID, PRO_ID, CHANNEL_ID, BORC);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, THRQ1, "", "TH", false);
        }

    }

    @WebMethod("sold/export_for_occupy_detail")
    public String export_for_occupy_detail(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("THRQ");
        String KW_ID = qp.checkGetString("KW_ID");
        String PRO_ID = qp.checkGetString("PRO_ID");
        String partnerNo = qp.checkGetString("PARTNER_NO");
        // Lists the orders occupying PRO_ID at warehouse KW_ID on pickup day THRQ for the given
        // partner and exports them titled "OCCUPY".
        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToShowOccupyDetail(ctx, THRQ, KW_ID, PRO_ID, partnerNo);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            return makeExcelCommon(ctx, req, recs, THRQ, "", "OCCUPY", false);
        }

    }

    @WebMethod("sold/export_to_filter_new")
    public String export_to_filter_new(HttpServletRequest req, QueryParams qp) throws IOException {
        // Exports the orders matching pickup date, delivery date, carrier position and region,
        // then marks them as exported through makeExcelCommon with UPDATE_STATE true.
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String THRQ = qp.checkGetString("THRQ");
        String PSRQ = qp.checkGetString("PSRQ");
        String POSITION = qp.checkGetString("POSITION");
        String PROVINCE = qp.checkGetString("PROVINCE");
        String CITY = qp.checkGetString("CITY");
        String AREA = qp.checkGetString("AREA");
        int CHANNEL_ID = (int) qp.getInt("CHANNEL_ID", 1);
        int DELIVER_ID = (int) qp.getInt("DELIVER_ID", 0);

        RecordSet recs = GlobalLogics.getSysSold().getAllSoldToFilterNew(ctx, THRQ, PSRQ, POSITION, CHANNEL_ID, PROVINCE, CITY, AREA, DELIVER_ID);
        if (recs.size() <= 0) {
            return "NO DATA";
        } else {
            // POSITION "999" is titled "Indeterminate"; other positions are converted to a short
            // carrier name for this channel and delivery id.
            if (POSITION.equals("999")) {
                POSITION = "Indeterminate";
            } else {

                POSITION = ExpressService.expressName2Sx(POSITION, CHANNEL_ID, DELIVER_ID);
            }
            return makeExcelCommon(ctx, req, recs, THRQ, PSRQ, POSITION, true);
        }

    }


    /**
     * Writes the shared 25-column delivery export for recs to file storage and returns its
     * download URL. With UPDATE_STATE it also records the export in the filter history and, only
     * if that record is saved, updates the exported orders' state and writes one history row
     * listing every exported order number.
     */
    public static String makeExcelCommon(Context ctx, HttpServletRequest req, RecordSet recs, String THRQ, String PSRQ,
            String WL, boolean UPDATE_STATE) throws IOException
    {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<List<String>>();
        
        // The header row comes first in dataList, followed by one data row per record in the same
        // column order.
        dataList.add(Arrays.asList("快递公司", "快递单号", "主订单号", "子订单号", "箱码", "收货人", "联系电话", "省份", "地区", "辖区",
                "收货地址", "下单时间", "提货日期", "配送日期", "商品详情", "酸奶数量", "其他数量", "总数量", "备注一", "备注二", "仓库",
                "渠道ID", "渠道订单号", "打印时间", "扩展"));
        
        for (Record us : recs)
        {
            String PICKUP_TIME = us.getString("PICKUP_TIME");
            // Dates longer than ten characters are cut to yyyy-MM-dd; shorter values are kept as
            // they are.
            if (PICKUP_TIME.length() > 10)
                PICKUP_TIME = PICKUP_TIME.substring(0, 10);
            String PRINT_TIME = us.getString("PRINT_TIME");
            
            String DELIVER_DATE = us.getString("DELIVER_DATE");
            if (DELIVER_DATE.length() > 10)
                DELIVER_DATE = DELIVER_DATE.substring(0, 10);
            
            // The address column joins province, city and area with spaces and appends the street
            // and house number with no space between them.
            String addr = us.getString("CONSIGNEE_PROVINCENAME") + " " + us.getString("CONSIGNEE_CITYNAME") + " "
                    + us.getString("CONSIGNEE_AREANAME") + " " + us.getString("CONSIGNEE_ADDR")
                    + us.getString("CONSIGNEE_HOUSENUM");
            
            dataList.add(Arrays.asList(us.getString("DELIVER_NAME"), us.getString("WAYBILL_NO_DETAIL"),
                    us.getString("ORDER_MAIN_NO"), us.getString("ORDER_NO"), us.getString("PACKAGE_CODE"),
                    us.getString("CONSIGNEE_NAME"), us.getString("CONSIGNEE_PHONE"),
                    us.getString("CONSIGNEE_PROVINCENAME"), us.getString("CONSIGNEE_CITYNAME"),
                    us.getString("CONSIGNEE_AREANAME"), addr, us.getString("CREATE_TIME"), PICKUP_TIME, DELIVER_DATE,
                    us.getString("PRO_NAME_STR"),
                    us.getString("YOGURT_COUNT"), us.getString("OTHER_PRO_COUNT"), us.getString("PRO_COUNT"),
                    us.getString("REMARK"), us.getString("REMARK2"), us.getString("DC_ID"), us.getString("CHANNEL_ID"),
                    us.getString("CHANNEL_ORDER_NO"), PRINT_TIME, us.getString("EXP1")));
        }
        
        // The file is named after the pickup date, or the delivery date when there is no pickup
        // date, or "NOW" when both are empty.
        if (THRQ.length() <= 0)
            THRQ = PSRQ;
        if (THRQ.length() <= 0)
            THRQ = "NOW";
        String titName = WL + "-" + THRQ + " 记录";
        // The date is reduced to its digits for the sheet name, so a yyyy-MM-dd value becomes
        // yyyyMMdd.
        byte[] buff = ie.genInnovSoldHistoryTHNew(titName, dataList, THRQ.replace("-", "").replace(":", "").replace(" ", ""));
        
        Configuration conf = GlobalConfig.get();
        // The storage implementation is created by reflection from configuration on every call
        // rather than reused.
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(
                conf.getString("service.export.excel.fileStorage", ""));
        
        // Adding the current time, stripped the same way, and a generated id gives each export its
        // own file name.
        String file = "filter_" + THRQ.replace("-", "").replace(":", "").replace(" ", "") + "_"
                + DateUtils.now().replace("-", "").replace(":", "").replace(" ", "") + "_" + RandomUtils.generateId() + ".xls";
        OutputStream out = null;
        try
        {
            // The write is buffered in 16 KB chunks, and any IOException becomes a ServerException
            // with code 9101; the stream is closed quietly whatever happens.
            out = new BufferedOutputStream(sfs.create(file), 16384);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        }
        catch (IOException e)
        {
            throw new ServerException(9101, e);
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
        // The URL is the configured pattern with the file name substituted,
        // "/exportFileStorage/%s" by default.
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"),
                file);
        
        if (UPDATE_STATE)
        {
        
            String EXPORT_TIME = DateUtils.now();
            
            // The filter history stores the export time, the date, the title prefix, the file name
            // and the row count.
            boolean c = GlobalLogics.getSysSold().saveMallFilterHistory(EXPORT_TIME, THRQ, WL, file, recs.size());
            if (c)
            {
                // Orders are marked only after the filter history is saved, so a failed save
                // leaves them eligible for another export.
                GlobalLogics.getSysSold().updateStatusForFilterAllTrans(recs);
                
                GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, "", "", req.getRemoteAddr(),
                    Constants.orderUpdateType_export_deliver, "", "", recs.joinColumnValues("ORDER_NO", ","));
            }
        }
        
        ie = null;
        
        return url0;
    }
    
    /**
     * Writes the history-order layout. Its product text and counts are rebuilt from
     * ORDER_PRODUCT_INFO, and the box count from the size of ORDER_PACKAGE_INFO, instead of being
     * read from precomputed columns.
     */
    public static String makeExcelCommonHistoryOrder(Context ctx, HttpServletRequest req, RecordSet recs, String THRQ,
            String PSRQ, String WL) throws IOException
    {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<List<String>>();
        
        dataList.add(Arrays.asList("快递公司", "快递单号", "主订单号", "子订单号", "收货人", "联系电话", "省份", "地区", "辖区", "收货地址",
                "下单时间", "提货日期", "配送日期", "商品详情", "酸奶数量", "其他数量", "总数量", "箱数", "备注", "仓库", "渠道ID", "渠道订单号"));
        
        // All product names and types are loaded once, outside the loop, and searched for each
        // product line.
        RecordSet all_products = GlobalLogics.getSysSold().getAllProductName();
        
        for (Record us : recs)
        {
            String PICKUP_TIME = us.getString("PICKUP_TIME");
            if (PICKUP_TIME.length() > 10)
                PICKUP_TIME = PICKUP_TIME.substring(0, 10);
            
            String DELIVER_DATE = us.getString("DELIVER_DATE");
            if (DELIVER_DATE.length() > 10)
                DELIVER_DATE = DELIVER_DATE.substring(0, 10);
            
            String addr = us.getString("CONSIGNEE_PROVINCENAME") + " " + us.getString("CONSIGNEE_CITYNAME") + " "
                    + us.getString("CONSIGNEE_AREANAME") + " " + us.getString("CONSIGNEE_ADDR")
                    + us.getString("CONSIGNEE_HOUSENUM");
            
            String ORDER_PRODUCT_INFO = us.getString("ORDER_PRODUCT_INFO");
            
            RecordSet product = infoTransDs(ORDER_PRODUCT_INFO);
            
            int YOGURT_COUNT = 0;
            int OTHER_PRO_COUNT = 0;
            int PRO_COUNT = 0;
            String pro_str = "";
            
            for (Record p : product)
            {
                // Each line adds its quantity to the total and appends "NAME(quantity)" to the
                // product text. Lines of 3 units of a type-1 product and 2 of a type-5 product
                // give total 5, yogurt 3, other 2, and text "A(3)B(2)".
                PRO_COUNT += p.getInt("QUANTITY");
                
                pro_str += p.getString("PRODUCT_NAME") + "(" + String.valueOf(p.getInt("QUANTITY")) + ")";
                
                String pro_id = p.getString("PRODUCT_ID");
                
                // product types 1 and 2 are counted as yogurt
                Record s = all_products.findEq("PRO_ID", pro_id);
                if (s.getInt("PRO_TYPE_ID") == 1 || s.getInt("PRO_TYPE_ID") == 2)
                {
                    YOGURT_COUNT += p.getInt("QUANTITY");
                }
                
            }
            
            OTHER_PRO_COUNT = PRO_COUNT - YOGURT_COUNT;
            
            int PACKAGE_COUNT = 0;
            
            // The box count is the number of JSON entries in ORDER_PACKAGE_INFO.
            RecordSet recs_package = RecordSet.fromJson(us.getString("ORDER_PACKAGE_INFO"));
            PACKAGE_COUNT = recs_package.size();
            
            dataList.add(Arrays.asList(us.getString("DELIVER_NAME"), us.getString("WAYBILL_NO_DETAIL"),
                    us.getString("ORDER_MAIN_NO"), us.getString("ORDER_NO"), us.getString("CONSIGNEE_NAME"),
                    us.getString("CONSIGNEE_PHONE"), us.getString("CONSIGNEE_PROVINCENAME"), us.getString("CONSIGNEE_CITYNAME"),
                    us.getString("CONSIGNEE_AREANAME"), addr, us.getString("CREATE_TIME"), PICKUP_TIME, DELIVER_DATE, pro_str,
                    String.valueOf(YOGURT_COUNT), String.valueOf(OTHER_PRO_COUNT), String.valueOf(PRO_COUNT),
                    String.valueOf(PACKAGE_COUNT), us.getString("REMARK"),
                    
                    us.getString("DC_ID"), us.getString("CHANNEL_ID"), us.getString("CHANNEL_ORDER_NO")));
        }
        
        if (THRQ.length() <= 0)
            THRQ = PSRQ;
        if (THRQ.length() <= 0)
            THRQ = "NOW";
        String titName = WL + "-" + THRQ + " 记录";
        // genInnovOrderHistory lays the rows out in this history-specific format.
        byte[] buff = ie.genInnovOrderHistory(titName, dataList, THRQ.replace("-", "").replace(":", "").replace(" ", ""));
        
        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(
                conf.getString("service.export.excel.fileStorage", ""));
        
        // The file name is built the same way as in makeExcelCommon: the date digits, the current
        // time digits and a generated id.
        String file = "filter_" + THRQ.replace("-", "").replace(":", "").replace(" ", "") + "_"
                + DateUtils.now().replace("-", "").replace(":", "").replace(" ", "") + "_" + RandomUtils.generateId() + ".xls";
        OutputStream out = null;
        try
        {
            out = new BufferedOutputStream(sfs.create(file), 16384);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        }
        catch (IOException e)
        {
            throw new ServerException(9101, e);
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"),
                file);
        
        ie = null;
        
        return url0;
    }
    
    // Parses "|"-separated entries of the form GROUP_TYPE_GROUP_ID_PRODUCT_ID_PRODUCT_NAME_QUANTITY
    private static RecordSet infoTransDs(String ORDER_PRODUCT_INFO)
    {
        // Returns one record per entry with the five fields as strings, which callers convert
        // through getInt.
        RecordSet recs = new RecordSet();
        List<String> ls = StringUtils2.splitList(ORDER_PRODUCT_INFO, "|", true);
        for (String l : ls)
        {
            // splitListContainsEmpty keeps empty fields, so positions stay fixed: "4__P1_Milk_2"
            // gives an empty GROUP_ID with PRODUCT_ID P1, PRODUCT_NAME Milk and QUANTITY 2. An
            // entry with fewer than five fields makes get throw IndexOutOfBoundsException.
            List<String> ls_detail = StringUtils2.splitListContainsEmpty(l, "_");
            Record r = new Record();
            r.put("GROUP_TYPE", ls_detail.get(0));
            r.put("GROUP_ID", ls_detail.get(1));
            r.put("PRODUCT_ID", ls_detail.get(2));
            r.put("PRODUCT_NAME", ls_detail.get(3));
            r.put("QUANTITY", ls_detail.get(4));
            
            recs.add(r);
        }
        return recs;
    }
    
    /**
     * Same flow as makeExcelCommon, but with 22 columns that leave out box code, print time and
     * extension; it never updates order state or history.
     */
    public static String makeExcelCommonOrderOnly(Context ctx, HttpServletRequest req, RecordSet recs, String THRQ, String PSRQ,
            String WL) throws IOException
    {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<List<String>>();
        
        dataList.add(Arrays.asList("快递公司", "快递单号", "主订单号", "子订单号", "收货人", "联系电话", "省份", "地区", "辖区", "收货地址",
                "下单时间", "提货日期", "配送日期", "商品详情", "酸奶数量", "其他数量", "总数量", "备注一", "备注二", "仓库", "渠道ID",
                "渠道订单号"));
        
        for (Record us : recs)
        {
            String PICKUP_TIME = us.getString("PICKUP_TIME");
            if (PICKUP_TIME.length() > 10)
                PICKUP_TIME = PICKUP_TIME.substring(0, 10);
            
            String DELIVER_DATE = us.getString("DELIVER_DATE");
            if (DELIVER_DATE.length() > 10)
                DELIVER_DATE = DELIVER_DATE.substring(0, 10);
            
            String addr = us.getString("CONSIGNEE_PROVINCENAME") + " " + us.getString("CONSIGNEE_CITYNAME") + " "
                    + us.getString("CONSIGNEE_AREANAME") + " " + us.getString("CONSIGNEE_ADDR")
                    + us.getString("CONSIGNEE_HOUSENUM");
            
            dataList.add(Arrays.asList(us.getString("DELIVER_NAME"), us.getString("WAYBILL_NO_DETAIL"),
                    us.getString("ORDER_MAIN_NO"), us.getString("ORDER_NO"), us.getString("CONSIGNEE_NAME"),
                    us.getString("CONSIGNEE_PHONE"), us.getString("CONSIGNEE_PROVINCENAME"), us.getString("CONSIGNEE_CITYNAME"),
                    us.getString("CONSIGNEE_AREANAME"), addr, us.getString("CREATE_TIME"), PICKUP_TIME, DELIVER_DATE,
                    us.getString("PRO_NAME_STR"),
                    us.getString("YOGURT_COUNT"), us.getString("OTHER_PRO_COUNT"), us.getString("PRO_COUNT"),
                    us.getString("REMARK"), us.getString("REMARK2"), us.getString("DC_ID"), us.getString("CHANNEL_ID"),
                    us.getString("CHANNEL_ORDER_NO")));
        }
        
        if (THRQ.length() <= 0)
            THRQ = PSRQ;
        if (THRQ.length() <= 0)
            THRQ = "NOW";
        String titName = WL + "-" + THRQ + " 记录";
        // genInnovSoldHistoryTHNewOnlyOrder lays out this narrower header.
        byte[] buff = ie.genInnovSoldHistoryTHNewOnlyOrder(titName, dataList,
                THRQ.replace("-", "").replace(":", "").replace(" ", ""));
        
        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(
                conf.getString("service.export.excel.fileStorage", ""));
        
        String file = "filter_" + THRQ.replace("-", "").replace(":", "").replace(" ", "") + "_"
                + DateUtils.now().replace("-", "").replace(":", "").replace(" ", "") + "_" + RandomUtils.generateId() + ".xls";
        OutputStream out = null;
        try
        {
            out = new BufferedOutputStream(sfs.create(file), 16384);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        }
        catch (IOException e)
        {
            throw new ServerException(9101, e);
        }
        finally
        {
            IOUtils.closeQuietly(out);
        }
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"),
                file);
        
        ie = null;
        
        return url0;
    }
    
    @WebMethod("sold/history_wl_excel_insert")
    public Record history_wl_excel_insert(HttpServletRequest req, QueryParams qp)
            throws UnsupportedEncodingException, BiffException
    {
        // Imports a carrier waybill spreadsheet and returns counts together with the order numbers
        // that failed in each way.
        Context ctx = PortalContext.getContext(req, qp, true, false);
        FileItem file_item = qp.getFile("Filedata");
        int UPDATE_STATUS = (int) qp.getInt("UPDATE_STATUS", 1);
        
        Record notInsert = new Record();
        
        if (file_item != null && file_item.getSize() > 0)
        {
            // Only a non-empty upload is parsed; otherwise the empty record goes back unchanged.
            notInsert = getWldata(ctx, req, file_item, notInsert, UPDATE_STATUS);
        }
        
        // The uploaded temporary item is deleted after processing whether or not it was parsed.
        if (file_item != null)
            file_item.delete();
        
        return notInsert;
    }
    
    /**
     * Reads the first sheet after its header row, with delivery name in column 0, waybill in 1,
     * main order in 2, order in 3 and box code in 4. Each row either updates the box's waybill and
     * the order's carrier fields or is put in one of four error lists. The counts and lists go
     * into the error record passed in.
     */
    private Record getWldata(Context ctx, HttpServletRequest req, FileItem file_item, Record error, int UPDATE_STATUS)
            throws BiffException
    {
        
        Workbook wb = null;
        try
        {
            wb = Workbook.getWorkbook(file_item.getInputStream());
        }
        catch (BiffException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // An unreadable workbook returns FILE_ERROR with no counts.
        if (wb == null)
        {
            error.put("FILE_ERROR", "");
            return error;
        }
        
        List<String> lsNot_deliver_error = new ArrayList<String>();
        List<String> lsNot_package_error = new ArrayList<String>();
        List<String> lsNot_save_error = new ArrayList<String>();
        List<String> lsNot_try_error = new ArrayList<String>();
        
        // only the first sheet is read
        int sheet_num = 1;
        Sheet[] sheet = wb.getSheets();
        
        int rowNum = 0;
        
        int success_data = 0;
        
        if (sheet != null && sheet.length > 0)
        {
            for (int i = 0; i < sheet_num; i++)
            {
                rowNum = sheet[i].getRows();
                
                List<String> ls_order_no = new ArrayList<String>();
                // Row 0 is the header and is skipped.
                for (int j = 1; j < rowNum; j++)
                {
                    Cell[] cells = sheet[i].getRow(j);
                    
                    try
                    {
                        String ORDER_NO = cells[3].getContents().trim();
                        String ORDER_MAIN_NO = cells[2].getContents().trim();
                        
                        // Apostrophes are stripped from the delivery name and waybill, so a cell
                        // stored as "'123" is read as 123.
                        String DELIVER_NAME = cells[0].getContents().trim().replace("'", "");
                        String WAYBILL_NO = cells[1].getContents().trim().replace("'", "");
                        
                        String PACKAGE_CODE = cells[4].getContents().trim();
                        
                        // A row with neither delivery name nor waybill counts as a delivery error;
                        // a row with either but no box code counts as a package error.
                        if (DELIVER_NAME.length() <= 0 && WAYBILL_NO.length() <= 0)
                        {
                            lsNot_deliver_error.add(ORDER_NO);
                        }
                        else
                        {
                            if (PACKAGE_CODE.length() <= 0)
                                lsNot_package_error.add(ORDER_NO);
                            else
                            {
                                // The box's waybill is updated before the order, and the order's
                                // carrier id is looked up by the delivery name in the row.
                                GlobalLogics.getSysSold().updatePackageWaybillNo(PACKAGE_CODE, WAYBILL_NO);
                                
                                Record rec_wl = GlobalLogics.getSysSold().getDeliverByName(DELIVER_NAME);
                                
                                boolean b = GlobalLogics.getSysSold().updateSoldCode(rec_wl.getString("DELIVER_ID"),
                                    DELIVER_NAME, WAYBILL_NO, ORDER_NO);
                                if (!b)
                                    lsNot_save_error.add(ORDER_NO);
                                else
                                {
                                    success_data += 1;
                                    GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, ORDER_NO,
                                        req.getRemoteAddr(), Constants.orderUpdateType_import_deliver, "", WAYBILL_NO,
                                        StringUtils2.joinIgnoreBlank(",", ls_order_no));
                                }
                                
                                // Each order is remembered once, so the order-level waybill
                                // refresh after the sheet covers each distinct order a single
                                // time.
                                if (!ls_order_no.contains(ORDER_NO))
                                {
                                    ls_order_no.add(ORDER_NO);
                                }
                                
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        lsNot_try_error.add("" + i);
                    }
                }
                
                // updateWaybillNoForOrder runs once for the whole sheet after every row is
                // handled.
                GlobalLogics.getSysSold().updateWaybillNoForOrder(ls_order_no); // 更新订单中的waybill_id
            }
        }
        
        // ALL_COUNT excludes the header row. With 11 rows and 7 successes, ALL_COUNT is 10,
        // SUCCESS_COUNT 7 and ERROR_COUNT 3.
        error.put("ALL_COUNT", rowNum - 1);
        error.put("SUCCESS_COUNT", success_data);
        error.put("ERROR_COUNT", rowNum - 1 - success_data);
        // Each error list is added, as a count and a comma-joined list, only when it is non-empty.
        if (lsNot_deliver_error.size() > 0)
        {
            error.put("DELIVER_ERROR_COUNT", lsNot_deliver_error.size());
            error.put("DELIVER_ERROR", StringUtils2.join(",", lsNot_deliver_error));
        }
        if (lsNot_package_error.size() > 0)
        {
            error.put("PACKAGE_ERROR_COUNT", lsNot_package_error.size());
            error.put("PACKAGE_ERROR", StringUtils2.join(",", lsNot_package_error));
        }
        if (lsNot_try_error.size() > 0)
        {
            error.put("TRY_ERROR_COUNT", lsNot_try_error.size());
            error.put("TRY_ERROR", StringUtils2.join(",", lsNot_try_error));
        }
        if (lsNot_save_error.size() > 0)
        {
            error.put("SAVE_ERROR_COUNT", lsNot_save_error.size());
            error.put("SAVE_ERROR", StringUtils2.join(",", lsNot_save_error));
        }
        
        wb.close();
        
        return error;
    }
    
    @WebMethod("sold/data_get_report_daily")
    public RecordSet data_get_report_daily(HttpServletRequest req, QueryParams qp) throws IOException
    {
        PortalContext.getContext(req, qp, true, true);
        
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");
        // CHANNEL_ID_LX defaults to "1" and PRO_TYPES to "9".
        String CHANNEL_ID_LX = qp.getString("CHANNEL_ID_LX", "1");
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        
        return GlobalLogics.getSysSold().dailyReport(CHANNEL_ID, START_TIME, END_TIME, CHANNEL_ID_LX, PRO_TYPES);
    }


    @WebMethod("sold/data_get_report_th_jxc")
    public RecordSet data_get_report_th_jxc(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        // Constants.getDcType maps the DC_TYPE code, "1" by default, to the list of warehouse ids
        // the report covers; the same mapping is used by the other reports here.
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        return GlobalLogics.getSysSold().dailyReportJxc(kw_ids, START_TIME, END_TIME, PRO_TYPES);
    }

    @WebMethod("sold/data_get_report_order_jxc")
    public RecordSet data_get_report_order_jxc(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        return GlobalLogics.getSysSold().dailyReportOrderJxc(kw_ids, START_TIME, END_TIME);
    }

    /**
     * 进销存订单数据（按XSXX）
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("sold/data_get_xs_report_order_jxc")
    public RecordSet data_get_xs_report_order_jxc(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        // XSXX defaults to "XS".
        String XSXX = qp.getString("XSXX", "XS");
        return GlobalLogics.getSysSold().dailyReportXsOrderJxc(XSXX, START_TIME, END_TIME);
    }

    /**
     * 预测实际数据
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("sold/data_get_report_yc_sj")
    public RecordSet data_get_report_yc_sj(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        return GlobalLogics.getSysSold().dailyReportYcSj(kw_ids, START_TIME, END_TIME, PRO_TYPES);
    }

    @WebMethod("sold/data_get_report_th_jxc_excel")
    public String data_get_report_th_jxc_excel(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        RecordSet recs = GlobalLogics.getSysSold().dailyReportJxc(kw_ids, START_TIME, END_TIME, PRO_TYPES);
        // Returns "NO DATA" instead of an empty file when the report has no rows.
        if (recs.size() <= 0) {
            return "NO DATA";
        }
        return makeExcelForjxc(START_TIME, END_TIME, recs);
    }

    /**
     * Writes the stock-movement report: one row per product with its 19 counts, then a "汇总" row
     * whose every column is the sum of that column. Two products with opening counts 10 and 5 give
     * 15 in the totals row.
     */
    public static String makeExcelForjxc(String START_TIME, String END_TIME, RecordSet recs) throws IOException {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<List<String>>();
        dataList.add(Arrays.asList("产品名称", "期初数量", "本期生产数量", "留样试吃", "生产破损/实验/其他", "微信", "天猫", "渠道线上", "第三方线上", "渠道线下", "第三方线下", "门店", "地推", "人力", "研发", "企业活动", "分仓调拨", "报废", "盘点差异", "结余"));
        // c1 to c18 plus c131 hold the running column totals; c131 collects YF and sits between
        // c13 (RL) and c14 (QYHD), matching the header order.
        int c1 = 0, c2 = 0, c3 = 0, c4 = 0, c5 = 0, c6 = 0, c7 = 0, c8 = 0, c9 = 0, c10 = 0, c11 = 0, c12 = 0, c13 = 0, c131 = 0, c14 = 0, c15 = 0, c16 = 0, c17 = 0, c18 = 0;
        for (Record us : recs) {
            String PRO_NAME = us.getString("PRO_NAME_SX");
            // Each count is read as a long and narrowed to int before it is summed and written.
            int QCSL = (int) us.getInt("QCSL");
            c1 = c1 + QCSL;
            int SCSL = (int) us.getInt("SCSL");
            c2 = c2 + SCSL;
            int LYSC = (int) us.getInt("LYSC");
            c3 = c3 + LYSC;
            int PSSY = (int) us.getInt("PSSY");
            c4 = c4 + PSSY;
            int WX = (int) us.getInt("WX");
            c5 = c5 + WX;
            int TM = (int) us.getInt("TM");
            c6 = c6 + TM;
            int QDXS = (int) us.getInt("QDXS");
            c7 = c7 + QDXS;
            int DSFXS = (int) us.getInt("DSFXS");
            c8 = c8 + DSFXS;
            int QDXX = (int) us.getInt("QDXX");
            c9 = c9 + QDXX;
            int DSFXX = (int) us.getInt("DSFXX");
            c10 = c10 + DSFXX;
            int MD = (int) us.getInt("MD");
            c11 = c11 + MD;
            int DT = (int) us.getInt("DT");
            c12 = c12 + DT;
            int RL = (int) us.getInt("RL");
            c13 = c13 + RL;
            int YF = (int) us.getInt("YF");
            c131 = c131 + YF;
            int QYHD = (int) us.getInt("QYHD");
            c14 = c14 + QYHD;
            int FCDB = (int) us.getInt("FCDB");
            c15 = c15 + FCDB;
            int BF = (int) us.getInt("BF");
            c16 = c16 + BF;
            int PDCY = (int) us.getInt("PDCY");
            c17 = c17 + PDCY;
            int JY = (int) us.getInt("JY");
            c18 = c18 + JY;
            dataList.add(Arrays.asList(PRO_NAME, String.valueOf(QCSL), String.valueOf(SCSL), String.valueOf(LYSC), String.valueOf(PSSY), String.valueOf(WX), String.valueOf(TM), String.valueOf(QDXS),
                    String.valueOf(DSFXS), String.valueOf(QDXX), String.valueOf(DSFXX), String.valueOf(MD), String.valueOf(DT), String.valueOf(RL), String.valueOf(YF), String.valueOf(QYHD), String.valueOf(FCDB), String.valueOf(BF), String.valueOf(PDCY), String.valueOf(JY)));
        }
        dataList.add(Arrays.asList("汇总", String.valueOf(c1), String.valueOf(c2), String.valueOf(c3), String.valueOf(c4), String.valueOf(c5), String.valueOf(c6), String.valueOf(c7),
                String.valueOf(c8), String.valueOf(c9), String.valueOf(c10), String.valueOf(c11), String.valueOf(c12), String.valueOf(c13), String.valueOf(c131), String.valueOf(c14), String.valueOf(c15), String.valueOf(c16), String.valueOf(c17), String.valueOf(c18)));
        String titName = START_TIME + "-" + END_TIME + "进销存";

        // The sheet name is fixed as "all data", while the title carries the date range.
        byte[] buff = ie.genInnovJxc(titName, dataList, "all data");
        Configuration conf = GlobalConfig.get();
        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));

        // The file name takes its timestamp from DateUtils.now() with "-", " " and ":" stripped,
        // and a generated id, so two exports that land on the same timestamp get distinct names.
        String file = "jxc_" + DateUtils.now().replace("-", "").replace(" ", "").replace(":", "") + "_" + RandomUtils.generateId() + ".xls";
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(sfs.create(file), 16 * 1024);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        } catch (IOException e) {
            throw new ServerException(9101, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
        return url0;
    }

    @WebMethod("sold/data_get_report_th_daily")
    public RecordSet data_get_report_th_daily(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String CHANNEL_TYPES = qp.getString("CHANNEL_TYPES", "999");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        String XSXX = qp.getString("XSXX", "999");
        String CHANNEL_ID_LX = qp.getString("CHANNEL_ID_LX", "999");
        // Every filter has a default, so the report can be requested with no parameters.
        return GlobalLogics.getSysSold().dailyReportTh(CHANNEL_TYPES, kw_ids, START_TIME, END_TIME, PRO_TYPES, XSXX, CHANNEL_ID_LX);
    }

    @WebMethod("sold/data_get_report_pre_sold_group")
    public RecordSet data_get_report_pre_sold_group(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        return GlobalLogics.getSysSold().dailyReportPreSold(START_TIME, kw_ids);
    }

    /**
     * 历史预售曲线功能 U+按产品类型
     * PRO_TYPES
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */

    @WebMethod("sold/data_get_report_pre_sold_single_pro")
    public RecordSet data_get_report_pre_sold_single_pro(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String PRO_TYPES = qp.getString("PRO_TYPES", "9");
        return GlobalLogics.getSysSold().dailyReportPreSoldSinglePro(START_TIME, END_TIME, kw_ids, PRO_TYPES);
    }

    /**
     * 运营-》预售 全部产品
     * @param req
     * @param qp
     * @return
     */
    @WebMethod("sold/data_get_ys_sold_pro")
    public RecordSet data_get_ys_sold_pro(HttpServletRequest req, QueryParams qp) {
        PortalContext.getContext(req, qp, true, true);
        String POOL_ID = qp.getString("POOL_ID", "");
        // START_TIME defaults to today's date and KW_ID to a fixed warehouse id.
        String START_TIME = qp.getString("START_TIME", DateUtils.date());
        String KW_ID = qp.getString("KW_ID", "3040500995282352673");
        String SJ_TYPE = qp.checkGetString("SJ_TYPE");
        return GlobalLogics.getSysSold().data_get_ys_sold_pro(START_TIME, SJ_TYPE, KW_ID, POOL_ID);
    }

    @WebMethod("sold/excel_data_get_ys_sold_pro")
    public Record excel_data_get_ys_sold_pro(HttpServletRequest req, QueryParams qp) {
        // Reuses data_get_ys_sold_pro with the same request and returns null when it has no rows.
        RecordSet rs = data_get_ys_sold_pro(req, qp);
        if (rs.isEmpty())
            return null;
        String sheetName = "导出";
        List titles = new ArrayList<>();
        // The first column is the product, followed by one column per DATE of the first record's
        // DATE_DATA, so every record is expected to carry the same dates in the same order.
        titles.add("产品");
        for (Record e : rs.getFirstRecord().getRecordSet("DATE_DATA")) {
            titles.add(e.getString("DATE"));
        }

        RecordSet data = new RecordSet();
        int i = 0;
        for (Record e : rs) {
            Record newe = new Record();
            newe.put("PRO_NAME_SX", e.getString("PRO_NAME_SX"));
            for (Record d : e.getRecordSet("DATE_DATA")) {
                newe.put(String.valueOf(i++), d.getString("PRO_COUNT", "0"));
            }
            data.add(newe);
        }

        return Tools.excelResult(sheetName, titles, data);
    }

    /**
     * 相应的产品库存预审价值
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("sold/data_get_ys_single_pro")
    public RecordSet data_get_ys_single_pro(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String KW_ID = qp.getString("KW_ID", "");
        // SJ_TYPE defaults to InventoryConfig.yunyingId as a string.
        String sjType = qp.getString("SJ_TYPE", InventoryConfig.yunyingId.toString());
        return GlobalLogics.getSysSold().proKcYs(START_TIME, KW_ID, sjType);
    }

    /**
     * 预计下架商品 U+
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     *
     */
    @WebMethod("sold/data_get_offline_pro")
    public RecordSet data_get_offline_pro(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        return GlobalLogics.getSysSold().proOfflineToday(START_TIME);
    }

    /**
     * 库存预审  U+
     * 按仓库切分
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */
    @WebMethod("sold/data_get_ys_single_pro_day")
    public RecordSet data_get_ys_single_pro_day(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String KW_ID = qp.getString("KW_ID", "");
        String sjType = qp.getString("SJ_TYPE", InventoryConfig.yunyingId.toString());
        return GlobalLogics.getSysSold().proKcYsSelKw(START_TIME, KW_ID, sjType);
    }

    @WebMethod("sold/data_get_report_month_th")
    public RecordSet data_get_report_month_th(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String DC_TYPE = qp.getString("DC_TYPE", "1");
        String kw_ids = Constants.getDcType(DC_TYPE);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        return GlobalLogics.getSysSold().getAllSoldReportMonth(START_TIME, END_TIME, kw_ids);
    }

    @WebMethod("sold/cost_get_report_month_th")
    public RecordSet cost_get_report_month_th(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        return GlobalLogics.getSysSold().getAllCostReportMonth(qp.checkGetString("YEARMONTH"));
    }

    @WebMethod("sold/data_get_report_month_xs")
    public RecordSet data_get_report_month_xs(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String START_TIME = qp.getString("START_TIME", "");
        String END_TIME = qp.getString("END_TIME", "");
        return GlobalLogics.getSysSold().getAllSoldReportMonthXS(START_TIME, END_TIME);
    }

    /**
     * 退款申请
     *
     * @param req
     * @param qp
     * @return
     * @throws IOException
     */

    @WebMethod("sold/apply_tk")
    public Record apply_tk(HttpServletRequest req, QueryParams qp) throws IOException {
        // Files a refund request for a whole main order or one sub-order. Gift or activity refund
        // steps run first for REFUND_ORDER_TYPE 1, and the amount is validated against the order.
        // Each sub-order is then marked as refunding and a refund record is inserted, and the
        // stock pre-release is triggered per sub-order. The response carries status, message and,
        // for a single sub-order, refund_id.
        Context ctx = PortalContext.getContext(req, qp, true, true);
        Record r = new Record();
        String ORDER_MAIN_NO = qp.checkGetString("ORDER_MAIN_NO");
        String ORDER_NO = qp.getString("ORDER_NO", "");
        String SEL_REASON = qp.getString("SEL_REASON", "");
        int REFUND_ORDER_TYPE = (int) qp.getInt("REFUND_ORDER_TYPE", 1L);
        String TK_STR = qp.getString("TK_STR", "");
        t_mall_order_main orderMain1 = GlobalLogics.getMallOrderLogic().getMainOrder(ORDER_MAIN_NO);
        // The status before the refund is taken from the sub-order when ORDER_NO is given,
        // otherwise from the main order, and is stored on the refund record.
        int old_order_status = 0;
        if (ORDER_NO.length() > 0) {
            Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
            old_order_status = (int) order.getInt("STATUS");
        } else {
            old_order_status = orderMain1.getStatus();
        }
        // Type 1 runs the gift refund for order class 4 and the activity return for order class 2,
        // and either failure stops the request. Type 2 skips those steps, and any other type is
        // refused.
        if (REFUND_ORDER_TYPE == 1) {
            //退款赠品的逻辑
            if (orderMain1.getOrderClass().intValue() == 4) {
                ServiceResult b = GlobalLogics.getMallActiveLogic().RefundGift(ORDER_MAIN_NO);
                if (!b.success()) {
                    return Record.of("status", Integer.valueOf(0), "message", b.getFirstErrorMessage());
                }
            }
            if (orderMain1.getOrderClass().intValue() == 2) {
                ServiceResult b = GlobalLogics.getMallActiveLogic().activeOrderReturn(ORDER_MAIN_NO);
                if (!b.success()) {
                    return Record.of("status", Integer.valueOf(0), "message", b.getFirstErrorMessage());
                }
            }
        } else if (REFUND_ORDER_TYPE != 2) {
            r.put("status", Integer.valueOf(0));
            r.put("message", "退款类型选择不正确");
            return r;
        }
        String TK_JE = qp.getString("TK_JE");
        float t = 0.0F;
        // TK_JE must parse as a float and may not exceed the pay amount for channel 9 or the total
        // amount for other channels. Any parse or comparison failure returns the format error.
        try {
            t = Float.parseFloat(TK_JE);
            if (orderMain1.getChannelId().intValue() == 9) {// 渠道9按实付金额校验
                if (t > Float.parseFloat(orderMain1.getPayAmount().toString())) {
                    return Record.of("status", Integer.valueOf(0), "message", "退款金额不能大于支付金额");
                }
            } else if (t > Float.parseFloat(orderMain1.getTotalAmount().toString())) {
                return Record.of("status", Integer.valueOf(0), "message", "退款金额不能大于支付金额");
            }
        } catch (Exception e) {
            return Record.of("status", Integer.valueOf(0), "message", "退款金额格式不正确");
        }
        //单个子订单退款
        if (ORDER_NO.length() > 0) {
            // For one sub-order, the order is marked first and the refund record is inserted only
            // if that succeeds.
            ServiceResult result = GlobalLogics.getMallOrderLogic().applyRefundUpdateOrder(orderMain1.getCustomerId(), orderMain1, ORDER_NO, 1, REFUND_ORDER_TYPE);
            if (result.success()) {
                result = GlobalLogics.getMallOrderLogic().applyRefundInsertRecord(orderMain1.getCustomerId(), orderMain1, ORDER_NO, 1, SEL_REASON, ctx.getUser_id(), t, TK_STR, REFUND_ORDER_TYPE, old_order_status);
                // The insert reports the new refund id inside its first message, after an
                // underscore, and the id is taken from there.
                r.put("refund_id", result.getFirstErrorMessage().split("_")[1]);
                result.addErrorMessage("");
            }
            if (result.success()) {
                GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, ORDER_NO, req.getRemoteAddr(), Constants.orderUpdateType_request_tk, "", "", SEL_REASON);
            }
            GlobalLogics.getSysSold().refundPreposition(ORDER_NO);
            r.put("status", Integer.valueOf((result.getFirstErrorMessage().length() > 0) ? 0 : 1));
            r.put("message", result.getFirstErrorMessage());
        } else {
            //多个order全部退款
            RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);
            int success_count = 0;
            for (Record rec : all_order_no) {
                ServiceResult result = GlobalLogics.getMallOrderLogic().applyRefundUpdateOrder(orderMain1.getCustomerId(), orderMain1, rec.getString("ORDER_NO"), 1, REFUND_ORDER_TYPE);
                if (result.success())
                    success_count++;
            }
            if (success_count == all_order_no.size()) {
                ServiceResult result = GlobalLogics.getMallOrderLogic().applyRefundInsertRecord(orderMain1.getCustomerId(), orderMain1, "", 1, SEL_REASON, ctx.getUser_id(), t, TK_STR, REFUND_ORDER_TYPE, old_order_status);
                if (result.success()) {
                    for (Record rec : all_order_no) {
                        GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO, rec.getString("ORDER_NO"), req.getRemoteAddr(), Constants.orderUpdateType_request_tk, "", "", SEL_REASON);
                        GlobalLogics.getSysSold().refundPreposition(rec.getString("ORDER_NO"));
                    }
                }
                r.put("status", Integer.valueOf((result.getFirstErrorMessage().length() > 0) ? 0 : 1));
                r.put("message", result.getFirstErrorMessage());
            }
        }
        return r;
    }


	

	@WebMethod("sold/refuse_tk")
	public boolean accept_tk(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);

		// Rejects the refund REFUND_ID and writes one history row covering every sub-order of its
		// main order, with the rejection reason; the return value is the service result.
		String REFUND_ID = qp.getString("REFUND_ID");

		Record refund = GlobalLogics.getSysSold().getRefund(REFUND_ID);
		// An unknown refund returns false without calling the refund logic.
		if (refund == null) {
			return false;
		}
		String ORDER_MAIN_NO = refund.getString("ORDER_MAIN_NO");
		refund.getString("ORDER_NO");
		String SEL_REASON = qp.getString("SEL_REASON", "");

		ServiceResult result = GlobalLogics.getMallOrderLogic().returnRefund(REFUND_ID, ctx.getUser_id(), SEL_REASON,
				refund);

		if (result.success()) {
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, ORDER_MAIN_NO,
					all_order_no.joinColumnValues("ORDER_NO", ","), req.getRemoteAddr(),
					Constants.orderUpdateType_deal_tk, "", "", SEL_REASON);
		}
		return result.success();
	}

	@WebMethod("sold/confirm_tk_new")
	public Record confirm_tk_new(HttpServletRequest req, QueryParams qp) throws IOException {
		// Completes a refund. TK_STR lists "refundPayId|amount" pairs separated by "@". Each pair
		// is refunded through the gateway of its payment type, or only recorded, and its amount
		// added to all_tk. If no gateway or balance refund failed, the refund is closed with the
		// refunded total and the rest of what was paid, and the order's stock occupation is
		// released.
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String REFUND_ID = qp.getString("REFUND_ID", "");
		Record refundDetail = GlobalLogics.getSysSold().getRefundDetail(REFUND_ID);
		String ORDER_MAIN_NO = refundDetail.getString("ORDER_MAIN_NO");
		Record customer = GlobalLogics.getSysSold().getCustomer(ORDER_MAIN_NO);
		RecordSet pay = GlobalLogics.getSysSold().getOrderPayReally(ORDER_MAIN_NO, 1);
		Record order_main = GlobalLogics.getSysSold().getSingleSoldMainBase(ORDER_MAIN_NO);
		Record refund = GlobalLogics.getSysSold().getRefund(REFUND_ID);
		
		// CONTROL_TYPE 1 calls the payment gateways; any other value only records the amounts, for
		// refunds settled outside this system.
		int CONTROL_TYPE = (int) qp.getInt("CONTROL_TYPE", 1);

		float all_zf = 0;
		// all_zf is the total actually paid, summed over the successful payment rows of the main
		// order.
		for (Record pa : pay) {
			all_zf += pa.getFloat0("PAYAMOUNT");
		}

		String TK_STR = qp.getString("TK_STR", "");
		int TK_wx_ERR = 0;
		int TK_ye_ERR = 0;
		float all_tk = 0;
		
		Record r = new Record();
		if (TK_STR.length() > 0) {
			List<String> ls = StringUtils2.splitList(TK_STR, "@", true);
			for (String l : ls) {
				List<String> p_ = StringUtils2.splitList(l, "|", true);
				// Pairs that do not split into exactly two parts are ignored.
				if (p_.size() != 2)
					continue;
				String REFUND_PAY_ID = p_.get(0);
				Record refund_pay = GlobalLogics.getSysSold().getRefundPayDetail(REFUND_PAY_ID);
				int PAYTYPE_ID = (int) refund_pay.getInt("PAYTYPE_ID");

				// Payment types 2, 4 and 5 share one path. The trade number and paid amount come
				// from the last payment row of that type, and a positive amount with CONTROL_TYPE
				// 1 goes to the wechat pay logic.
				if (PAYTYPE_ID == 2 || PAYTYPE_ID == 4 || PAYTYPE_ID == 5) {
					String TRADE_NO = "";
					float ORDER_AMOUNT = 0;
					for (Record pay_ : pay) {
						if (pay_.getString("PAYTYPE_ID").equals(String.valueOf(PAYTYPE_ID))) {
							TRADE_NO = pay_.getString("TRADE_NO");
							ORDER_AMOUNT = pay_.getFloat0("PAYAMOUNT");
						}
					}

					// Without a trade number on the payment row, a channel-1 order uses its
					// channel order number as the trade number.
					if (TRADE_NO.length() <= 0) {
						if (order_main.getString("CHANNEL_ORDER_NO").length() >= 0
								&& order_main.getInt("CHANNEL_ID") == 1) {
							TRADE_NO = order_main.getString("CHANNEL_ORDER_NO");
						}
					}
					if (Float.parseFloat(p_.get(1)) > 0) {
						if (CONTROL_TYPE == 1) {
							ServiceResult result = new ServiceResult();
							int platformGroupId = (int) order_main.getInt("PLATFORM_GROUP_ID", 1000);
							// Orders on a platform group other than 1000 use RefundNew with float
							// amounts and the customer id; group 1000 uses Refund with whole-cent
							// integers.
							if (platformGroupId != 1000) {
								String customerId = order_main.getString("CUSTOMER_ID", "");
								result = GlobalLogics.getWechatPayLogic().RefundNew(TRADE_NO, REFUND_ID, ORDER_AMOUNT,
										Float.parseFloat(p_.get(1)), customerId);
							} else {
								System.out.println("ORDER_AMOUNT : " + ORDER_AMOUNT);
								System.out.println("REFUND_AMOUNT : " + p_.get(1));
								System.out.println("ORDER_AMOUNT2 : " + (new BigDecimal(ORDER_AMOUNT))
										.setScale(2, BigDecimal.ROUND_HALF_UP));
								System.out.println("REFUND_AMOUNT2 : " + (new BigDecimal(p_.get(1)))
										.setScale(2, BigDecimal.ROUND_HALF_UP));
								System.out.println("ORDER_AMOUNT3 : " + ((new BigDecimal(ORDER_AMOUNT))
										.setScale(2, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(100)));
								System.out.println("REFUND_AMOUNT3 : " + ((new BigDecimal(p_.get(1)))
										.setScale(2, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(100)));
								// Amounts are rounded half-up to two decimals and multiplied by
								// 100, so a refund of "19.9" becomes 1990 cents. ROUND_HALF_UP
								// sends a value ending in 5 at the third decimal upwards.
								BigDecimal ORDER_AMOUNT_2 = (new BigDecimal(ORDER_AMOUNT))
										.setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
								BigDecimal REFUND_AMOUNT_2 = (new BigDecimal(p_.get(1)))
										.setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
								result = GlobalLogics.getWechatPayLogic().Refund(TRADE_NO, REFUND_PAY_ID,
										ORDER_AMOUNT_2.intValue(), REFUND_AMOUNT_2.intValue()); // 将金额处理为整型
							}

							// The first gateway failure returns at once with its message. Pairs
							// already refunded before it keep their recorded details, and the
							// refund is not closed.
							if (!result.success()) {
								TK_wx_ERR++;
								r.put("success", false);
								r.put("error_msg", result.getFirstErrorMessage());
								return r;
							} else {
								GlobalLogics.getSysSold().updateTkRefundDetail(REFUND_ID, PAYTYPE_ID,
										Float.parseFloat(p_.get(1)));
								all_tk += Float.parseFloat(p_.get(1));
							}
						} else {
							GlobalLogics.getSysSold().updateTkRefundDetail(REFUND_ID, PAYTYPE_ID,
									Float.parseFloat(p_.get(1)));
							all_tk += Float.parseFloat(p_.get(1));
						}
					} else {
						GlobalLogics.getSysSold().updateTkRefundDetail(REFUND_ID, PAYTYPE_ID,
								Float.parseFloat(p_.get(1)));
						all_tk += Float.parseFloat(p_.get(1));
					}
				}

				// Payment type 3 is only recorded; no gateway is called for it.
				if (PAYTYPE_ID == 3) {
					GlobalLogics.getSysSold().updateTkRefundDetail(REFUND_ID, PAYTYPE_ID,
							Float.parseFloat(p_.get(1)));
					all_tk += Float.parseFloat(p_.get(1));
				}

				// Alipay refunds follow the same pattern as the types above but go through
				// aliPayRefund with float amounts and the operator id.
				if (PAYTYPE_ID == 6) {// 支付宝
					String TRADE_NO = "";
					float ORDER_AMOUNT = 0;
					for (Record pay_ : pay) {
						if (pay_.getString("PAYTYPE_ID").equals(String.valueOf(PAYTYPE_ID))) {
							TRADE_NO = pay_.getString("TRADE_NO");
							ORDER_AMOUNT = pay_.getFloat0("PAYAMOUNT");
						}
					}
					if (Float.parseFloat(p_.get(1)) > 0) {
						if (CONTROL_TYPE == 1) {
							ServiceResult result = GlobalLogics.getMallOrderLogic().aliPayRefund(TRADE_NO, REFUND_PAY_ID,
									ORDER_AMOUNT,
									Float.parseFloat(p_.get(1)), ctx.getUser_id());
							if (!result.success()) {
								TK_wx_ERR++;
								r.put("success", false);
								r.put("error_msg", result.getFirstErrorMessage());
								return r;
							} else {
								GlobalLogics.getSysSold().updateTkRefundDetail(REFUND_ID, PAYTYPE_ID, Float.parseFloat(p_.get(1)));
								all_tk += Float.parseFloat(p_.get(1));
							}
						} else {
							GlobalLogics.getSysSold().updateTkRefundDetail(REFUND_ID, PAYTYPE_ID, Float.parseFloat(p_.get(1)));
							all_tk += Float.parseFloat(p_.get(1));
						}
					} else {
						GlobalLogics.getSysSold().updateTkRefundDetail(REFUND_ID, PAYTYPE_ID, Float.parseFloat(p_.get(1)));
						all_tk += Float.parseFloat(p_.get(1));
					}
					
				}

				// Balance refunds (type 8) run only when the customer has a non-empty SIGN. For
				// orders with more than one delivery, the refund is tied to the refund's
				// sub-order, and otherwise to the whole main order.
				if (PAYTYPE_ID == 8 && customer.getString("SIGN").length() > 0) {// 余额退款
					ServiceResult result = new ServiceResult();
					if (Float.parseFloat(p_.get(1)) > 0) {
						result = GlobalLogics.getMallCommonLogic().cancleOrderRefundGift(customer.getString("CUSTOMER_ID"),
								ORDER_MAIN_NO,
								order_main.getInt("DELIVER_COUNT", 0) > 1 ? refund.getString("ORDER_NO", "") : "",
								ctx.getUser_id(),
								Float.parseFloat(p_.get(1)));
					}

					L.debug(null, "tk_ye:" + result.success() + "," + result.getFirstErrorMessage());
					L.debug(null, "TK_wx_ERR:" + result);
					// A failed balance refund is counted in TK_ye_ERR instead of returning, so the
					// loop continues but the refund is not closed below.
					if (TK_wx_ERR == 0) {
						if (result.success()) {
							boolean b = GlobalLogics.getSysSold().updateTkRefundDetail(REFUND_ID, PAYTYPE_ID,
									Float.parseFloat(p_.get(1)));
							L.debug(null, "updateTkRefundDetail:" + b);
							all_tk += Float.parseFloat(p_.get(1));
						} else {
							TK_ye_ERR++;
						}
					}
				}
			}
		}

		if (TK_wx_ERR == 0 && TK_ye_ERR == 0) {

			// complateRefund receives the refunded total and the remainder still paid. A payment
			// of 100 with 30 refunded passes 30 and 70.
			ServiceResult result = GlobalLogics.getMallOrderLogic().complateRefund(REFUND_ID, ctx.getUser_id(), 2,
					all_tk, 0, all_zf - all_tk, refundDetail.getString("REASON"),
					(int) refund.getInt("REFUND_ORDER_TYPE"));

			if (result.success()) {
				// A refund on one sub-order frees that sub-order's occupation; a whole-order
				// refund frees the occupation of the entire main order.
				if (refund.getString("ORDER_NO").length() > 0) {
					GlobalLogics.getProStorage().freeOccupy(refund.getString("ORDER_NO"), 1);
				} else {
					GlobalLogics.getProStorage().freeOccupyByOrderMainNo(refund.getString("ORDER_MAIN_NO"), 1);
				}
				// Channels 9 and 214 also drop their channel import record, as in the cancel
				// paths.
				if (order_main.getInt("CHANNEL_ID") == 9 || order_main.getInt("CHANNEL_ID") == 214) {
					GlobalLogics.getSysSold().deleteImportOrderMainNo((int) order_main.getInt("CHANNEL_ID"),
							order_main.getString("CHANNEL_ORDER_NO"));
				}
				r.put("success", true);
			} else {
				r.put("success", false);
				r.put("error_msg", result.getFirstErrorMessage());
			}
		} else if (TK_ye_ERR != 0) {
			r.put("success", false);
			r.put("error_msg", "退余额失败");
		} else {
			r.put("success", false);
			r.put("error_msg", "退款验证失败");
		}
		return r;
	}

	@WebMethod("sold/update_order_img")
	public boolean update_order_img(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);
		String ORDER_MAIN_NO = qp.checkGetString("ORDER_MAIN_NO");
		String ORDER_NO = qp.getString("ORDER_NO", "");

		// Saves one uploaded order image and its metadata, and throws ServerException 20115 when
		// no non-empty file arrives.
		FileItem file_item = qp.checkGetFile("Filedata");

		if (file_item != null && file_item.getSize() > 0) {
			
			// Only the part after the last backslash is kept, so a full Windows-style path sent by
			// some browsers reduces to the bare file name.
			String fileName = file_item.getName().substring(file_item.getName().lastIndexOf("\\") + 1,
					file_item.getName().length());
			String expName = "";
			// The extension is the text after the last dot, or empty when the name has none.
			if(fileName.contains(".")){
				expName = fileName.substring(fileName.lastIndexOf(".") + 1 , fileName.length());
			}
			
			// A generated id plus "_O." and the extension gives each stored image a unique name,
			// independent of the user's file name.
			String new_file_name = Long.toString(RandomUtils.generateId()) + "_O." + expName;
			
			Constants.uploadFileOSS(file_item, AliyunOSSDir.ORDER_IMG_STORAGE, new_file_name);
			
			String PIC_ID = String.valueOf(RandomUtils.generateId());
			// The original name, stored name and extension are saved under a fresh picture id with
			// type 99.
			boolean b1 = GlobalLogics.getSysSold().saveSoldPics(ORDER_MAIN_NO, ORDER_NO, PIC_ID, fileName, new_file_name, expName, 99);

			return b1;
		} else {
			throw new ServerException(20115, "must upload images");
		}
	}
	
	@WebMethod("sold/delete_order_img")
	public boolean delete_order_img(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);

		String PIC_ID = qp.checkGetString("PIC_ID");

		boolean b = GlobalLogics.getSysSold().deleteSoldPics(PIC_ID);
		
		return b;
	}
	
	@WebMethod("sold/all_order_img")
	public RecordSet all_order_img(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);

		String ORDER_MAIN_NO = qp.checkGetString("ORDER_MAIN_NO");
		String ORDER_NO = qp.getString("ORDER_NO", "");
		RecordSet recs = GlobalLogics.getSysSold().getAllProPics(ORDER_MAIN_NO, ORDER_NO);

		return recs;
	}

	@WebMethod("sold/add_ice_bag")
	public boolean add_ice_bag(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, false);

		String ORDER_NO = qp.checkGetString("ORDER_NO");
		boolean b = GlobalLogics.getSysSold().addIceBag(ORDER_NO);
		
		return b;
	}

	@WebMethod("sold/data_get_by_wl")
	public RecordSet data_get_by_wl(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String THRQ1 = qp.checkGetString("THRQ1");
		String THRQ2 = qp.checkGetString("THRQ2");

		return GlobalLogics.getSysSold().getAllSoldByWlName(ctx, THRQ1, THRQ2, "");
	}
	
	@WebMethod("sold/data_get_by_wl2")
	public RecordSet data_get_by_wl2(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String PSRQ = qp.checkGetString("PSRQ");

		return GlobalLogics.getSysSold().getAllSoldByWlNamePsrq(ctx, PSRQ);
	}
	
	@WebMethod("sold/data_get_by_wl3")
	public RecordSet data_get_by_wl3(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String THRQ1 = qp.checkGetString("THRQ1");
		String THRQ2 = qp.checkGetString("THRQ2");
		String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");
		String CHANNEL_ID_LX = qp.getString("CHANNEL_ID_LX", "999");
		String DC_TYPE = qp.getString("DC_TYPE", "999");

		String kw_ids = Constants.getDcType(DC_TYPE);

		// CHANNEL_ID, CHANNEL_ID_LX and DC_TYPE default to "999", and the DC_TYPE code is turned
		// into a warehouse id list first.
		return GlobalLogics.getSysSold().getAllSoldByWlBox(ctx, THRQ1, THRQ2, CHANNEL_ID, CHANNEL_ID_LX, kw_ids);
	}

	@WebMethod("sold/data_get_by_deliver_record")
	public RecordSet data_get_by_deliver_record(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String PSRQ = qp.checkGetString("PSRQ");

		return GlobalLogics.getSysSold().getAllSoldByDeliverRecord(ctx, PSRQ);
	}
	
	@WebMethod("sold/data_get_by_wl_single_pro")
	public RecordSet data_get_by_wl_single_pro(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String THRQ1 = qp.checkGetString("THRQ1");
		String THRQ2 = qp.checkGetString("THRQ2");
		String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");
		String CHANNEL_ID_LX = qp.getString("CHANNEL_ID_LX", "999");
		String BORC = qp.getString("BORC", "999");
		return GlobalLogics.getSysSold().getAllSoldByWlNameSinglePro(ctx, THRQ1, THRQ2, CHANNEL_ID,
				BORC, CHANNEL_ID_LX);
	}

	@WebMethod("sold/data_get_by_wl_print_pro")
	public RecordSet data_get_by_wl_print_pro(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String PRINT_TIME1 = qp.checkGetString("PRINT_TIME1");
		String PRINT_TIME2 = qp.checkGetString("PRINT_TIME2");

		return GlobalLogics.getSysSold().getAllSoldByWlNamePrintPro(ctx, PRINT_TIME1, PRINT_TIME2);
	}

	@WebMethod("sold/data_get_by_wl_print_bc")
	public RecordSet data_get_by_wl_print_bc(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String PRINT_TIME1 = qp.checkGetString("PRINT_TIME1");
		String PRINT_TIME2 = qp.checkGetString("PRINT_TIME2");
		String PRINT_AREA = qp.checkGetString("PRINT_AREA");
		String B2C = qp.checkGetString("B2C");

		return GlobalLogics.getSysSold().getAllSoldByBcPrintPro(ctx, PRINT_AREA, B2C, PRINT_TIME1, PRINT_TIME2);
	}

	@WebMethod("sold/print_record")
	public Record print_record(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);

		String PACKAGE_CODE = qp.getString("PACKAGE_CODE", "");
		String ORDER_NO = qp.checkGetString("ORDER_NO");

		return GlobalLogics.getSysSold().getAllPrintRecord(PACKAGE_CODE, ORDER_NO);
	}

	@WebMethod("sold/sel_and_package")
	public boolean sel_and_package(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		
		String ORDER_NOS = qp.checkGetString("ORDER_NOS");
		
		int SPEC_NEW = (int) qp.checkGetInt("SPEC");
		
		// Each listed order is repacked. When the requested SPEC differs from the current one, the
		// spec is saved first so that repacking uses it; the method returns true regardless.
		List<String> ls = StringUtils2.splitList(ORDER_NOS, ",", true);
		for(String l : ls){
			int SPEC = GlobalLogics.getSysSold().getOrderPackageSpec(l);
			
			if (SPEC != SPEC_NEW) {
				GlobalLogics.getSysSold().updateOrderSpec(l, SPEC_NEW);
				GlobalLogics.getSysSold().packageOrderProductRetry(ctx, l, SPEC_NEW, true);
			} else {
				GlobalLogics.getSysSold().packageOrderProductRetry(ctx, l, SPEC, true);
			}
		
		}
		return true;
	}
	
	@WebMethod("sold/receiveorder")
	public Record receiveOrder(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		PortalContext.getContext(req, qp, true, true);

		String orderNo = qp.checkGetString("orderno");
		// 获取订单收货信息
		Record order = GlobalLogics.getSysSold().getSingleOrderNo(orderNo, false);
		// 快递方式信息
		Record deliver = GlobalLogics.getSysSold().getDeliver(order.getString("DELIVER_ID"));
		// ORDER_INTERFACE_FLAG on the order's delivery method chooses the carrier integration used
		// to create the logistics order.
		return ExpressService.createWlOrder(deliver.getString("ORDER_INTERFACE_FLAG"), orderNo, true);
	}






    @WebMethod("sold/package_update_waybill_no")
    public boolean package_update_waybill_no(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req, qp,true, true);
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
        RecordSet old_packages = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);

        // The package list before the change is flattened to "CODE(WAYBILL)" entries with no
        // separator, such as "P1(W1)P2(W2)", so history shows old and new side by side.
        String old_p = "";
        for(Record old:old_packages){
            old_p += old.getString("PACKAGE_CODE")+"("+old.getString("WAYBILL_NO")+")";
        }

        String PACKAGE_CODE = qp.checkGetString("PACKAGE_CODE");
        String WAYBILL_NO = qp.checkGetString("WAYBILL_NO");


        // The box's waybill is written first, then the order-level waybill is refreshed from its
        // boxes, and the packages are read again for the new summary.
        GlobalLogics.getSysSold().updatePackageWaybillNo(PACKAGE_CODE,WAYBILL_NO);


        List<String> ls_order_no = new ArrayList<>();
        ls_order_no.add(ORDER_NO);
        GlobalLogics.getSysSold().updateWaybillNoForOrder(ls_order_no);


        RecordSet new_packages = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);

        String new_p = "";
        for(Record old:new_packages){
            new_p += old.getString("PACKAGE_CODE")+"("+old.getString("WAYBILL_NO")+")";
        }


        GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,old_order.getString("ORDER_MAIN_NO"),ORDER_NO,req.getRemoteAddr(),Constants.orderUpdateType_package_order,old_p,new_p,"");



        return true;
    }

    /**修改订单状态*/
    @WebMethod("sold/update_order_status")
    public boolean update_order_status(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req, qp,true,true);
        String DELIVER_FLAG = qp.checkGetString("DELIVER_FLAG");
        String THRQ = qp.checkGetString("THRQ");
        return GlobalLogics.getSysSold().updateOrderStatus(DELIVER_FLAG,THRQ);
    }

    //根据快递单号，订单号，物流公司，配送日等信息查询
    @WebMethod("sold/muti_search")
    public RecordSet muti_search (HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,false,true);
        String THRQ = qp.getString("THRQ","");
        String DELIVER_DATE = qp.getString("DELIVER_DATE","");
        String WL_INFO = qp.getString("WL_INFO","");
        String ORDER_NO = qp.getString("ORDER_NO","");
        String WLGS = qp.getString("WLGS","999");
        String QY = qp.getString("QY","999");
        int STATUS = (int) qp.getInt("STATUS",999);
        return GlobalLogics.getSysSold().getSearchAndReport(THRQ,WL_INFO,ORDER_NO,WLGS,DELIVER_DATE,QY,STATUS);
    }


    @WebMethod("sold/order_update_history_page_list")
    public Record order_update_history_page_list(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);
        String USER_DISPLAY_NAME = qp.getString("USER_DISPLAY_NAME","");
        String ORDER_NO = qp.getString("ORDER_NO","");
        String ORDER_MAIN_NO = qp.getString("ORDER_MAIN_NO","");
        String X1 = qp.getString("X1","");
        String X2 = qp.getString("X2","");
        int UPDATE_TYPE = (int)qp.getInt("UPDATE_TYPE",999);
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if(!p.equals("")){
            PAGE = (int)qp.getInt("PAGE",0);
        }

        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if(!c.equals("")){
            COUNT = (int)qp.getInt("COUNT",20);
        }else{
            COUNT = 20;
        }

        return GlobalLogics.getSysSold().getAllOrderUpdateHistoryPageList(ctx,USER_DISPLAY_NAME,ORDER_MAIN_NO,ORDER_NO,UPDATE_TYPE,PAGE,COUNT,X1,X2);

    }

    @WebMethod("sold/order_update_single_show")
    public Record order_update_single_show(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);

        String ID = qp.getString("ID","");


        return GlobalLogics.getSysSold().getSingleOrderUpdateShow(ctx,ID);

    }


    @WebMethod("sold/data_get_print_page_list")
    public Record data_get_print_page_list(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);
        String WL_INFO = qp.getString("WL_INFO","");
        String SOLD_CODE = qp.getString("SOLD_CODE","");
        String THRQ = qp.getString("THRQ","");
        String DELIVER_FLAG = qp.getString("DELIVER_FLAG","999");
        String QY = qp.getString("QY","999");
        String p = qp.getString("PAGE","");
        int PAGE = 0;
        if(!p.equals("")){
            PAGE = (int)qp.getInt("PAGE",0);
        }

        String c = qp.getString("COUNT","");
        int COUNT = 0;
        if(!c.equals("")){
            COUNT = (int)qp.getInt("COUNT",20);
        }else{
            COUNT = 50;
        }

        int PRINT = (int)qp.getInt("PRINT",999);
        return GlobalLogics.getSysSold().getAllSoldPrintPageListNewList(ctx,WL_INFO,SOLD_CODE,THRQ,DELIVER_FLAG,QY,PRINT,PAGE,COUNT);

    }

    @WebMethod("sold/sel_and_print_bd")
    public boolean sel_and_print_bd(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String ORDER_NOS = qp.checkGetString("ORDER_NOS");
        // True when printOrderSelNo reports at least one order marked.
        int n = GlobalLogics.getSysSold().printOrderSelNo(ORDER_NOS);
        return n > 0;
    }

    @WebMethod("sold/get_all_deliver")
    public RecordSet get_all_deliver(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        int STATUS = (int)qp.getInt("STATUS",9);

        return GlobalLogics.getSysSold().getAllDeliver(STATUS);

    }

    @WebMethod("sold/get_all_deliver_for_update")
    public RecordSet get_all_deliver_for_update(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String ORDER_NO = qp.getString("ORDER_NO");

        return GlobalLogics.getSysSold().getAllDeliverForOrderUpdate(ORDER_NO);

    }

    @WebMethod("sold/order_all_record")
    public Record order_all_record(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        return GlobalLogics.getSysSold().getAllOrderRecord(ORDER_NO);
    }

    @WebMethod("sold/print_deal_double")
    public boolean print_deal_double(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String PRINT_ID = qp.checkGetString("PRINT_ID");
        int STATE = (int)qp.checkGetInt("STATE");
        return GlobalLogics.getSysSold().dealOrderPrintRecord(PRINT_ID,STATE);

    }

    @WebMethod("sold/excel_data_get_by_pro_all")
    public Record excel_data_get_by_pro_all(HttpServletRequest req, QueryParams qp) throws IOException {
        RecordSet rs = data_get_by_pro_all(req,qp);
        ExcelContext ec = new ExcelContext();
        // The id and code columns are removed so the remaining columns line up with the nine
        // titles below.
        rs.removeColumns("PRO_ID","PRO_CODE");
        ec.titles = Arrays.asList("产品","类型","总计","微信[盒]","天猫[盒]","渠道线上[盒]","渠道线下[盒]","门店[盒]","地推[盒]");
        ec.data = rs;
        ec.sheetName = "导出";
        return Tools.excelResult(ec);
    }

    @WebMethod("sold/data_get_by_pro_all")
    public RecordSet data_get_by_pro_all(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,false,true);
        String THRQ1 = qp.checkGetString("THRQ1");
        String THRQ2 = qp.checkGetString("THRQ2");
        String DC_ID = qp.getString("DC_ID","999");
        String CHANNEL_ID = qp.getString("CHANNEL_ID","999");
        return GlobalLogics.getSysSold().dailyReportThProductAll(CHANNEL_ID,THRQ1 ,THRQ2,DC_ID );
    }

    @WebMethod("sold/create_pro_all_report_data")
    public void create_pro_all_report_data(HttpServletRequest req, QueryParams qp) throws IOException {

        // Rebuilds the product report data; it takes no parameters.
        GlobalLogics.getSysSold().create_pro_all_report_data();

    }

    @WebMethod("sold/data_get_by_pro_all_package")
    public RecordSet data_get_by_pro_all_package(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,false,true);
        String THRQ1 = qp.checkGetString("THRQ1");

        String CHANNEL_ID = qp.getString("CHANNEL_ID","999");
        String CHANNEL_ID_LX = qp.getString("CHANNEL_ID_LX","999");
        String DELIVER_ID = qp.getString("DELIVER_ID","999");
        String PROVINCE = qp.getString("PROVINCE","");
        String CITY = qp.getString("CITY","");
        String PRO_ID_LX = qp.getString("PRO_ID_LX","999");

        return GlobalLogics.getSysSold().dailyReportThProductAllPackage(THRQ1,CHANNEL_ID,DELIVER_ID,PROVINCE,CITY,PRO_ID_LX,CHANNEL_ID_LX );
    }

    @WebMethod("sold/excel_data_get_by_pro_all_package")
    public Object excel_data_get_by_pro_all_package(HttpServletRequest req, QueryParams qp) throws IOException {
        RecordSet rs = data_get_by_pro_all_package(req,qp);
        ExcelContext ec = new ExcelContext();
        // The titles come from a tab-separated string split on tabs.
        ec.titles = Arrays.asList(("类型\t品名\t应提货[盒]\t顺义已包装\t顺义未包装\t武汉已包装\t武汉未包装\t上海已包装\t上海未包装").split("\t"));
        ec.sheetName = "今日提货-包装数汇总--按单品";
        for(Record e:rs){
            // Each row is copied with only the listed columns in this order; copy keeps 13 columns
            // while the titles name 9.
            Record a = e.copy("PRO_TYPE","PRO_NAME_SX","PRO_COUNT_ALL","PRO_COUNT_SY_WBZ","PRO_COUNT_SY_YBZ","PRO_COUNT_WH_WBZ","PRO_COUNT_WH_YBZ",
                    "PRO_COUNT_JD_WBZ","PRO_COUNT_JD_YBZ","PRO_COUNT_QT_WBZ","PRO_COUNT_QT_YBZ","PRO_COUNT_SH_WBZ","PRO_COUNT_SH_YBZ"
            );
            ec.data.add(a);
        }
        return Tools.excelResult(ec);
    }

    @WebMethod("sold/data_get_channel_kw")
    public RecordSet data_get_channel_kw(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,false,true);
        int CHANNEL_ID = (int)qp.checkGetInt("CHANNEL_ID");
        return GlobalLogics.getSysSold().getChannelDcNo(CHANNEL_ID);
    }

    @WebMethod("sold/meiyu_get_wl_data_retry")
    public boolean get_wl_data_retry(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
        // When the export record is deleted, history keeps the old waybill and a detail of
        // "DELIVER_ID_DELIVER_NAME".
        boolean b = GlobalLogics.getSysSold().deleteOrderExport(ORDER_NO);
        if(b){
            GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx,order.getString("ORDER_MAIN_NO"),ORDER_NO,req.getRemoteAddr(),Constants.orderUpdateType_import_deliver,order.getString("WAYBILL_NO"),"",order.getString("DELIVER_ID")+"_"+order.getString("DELIVER_NAME"));
        }
        return b;
    }

    @WebMethod("sold/clear_print_history_batch")
    public boolean clear_print_history_batch(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);
        String ORDER_NO = qp.getString("ORDER_NO");
        List<String> ls = StringUtils2.splitList(ORDER_NO,",",true);
        StringUtil.joinString(ls,",");
        String PRINT_TIME1 = qp.checkGetString("PRINT_TIME1");
        String PRINT_TIME2 = qp.checkGetString("PRINT_TIME2");
        String DELIVER_ID = qp.getString("DELIVER_ID","999");

        // The raw ORDER_NO string, not the split list, goes to clearOrderPrint together with the
        // print-time range and delivery id.
        boolean b = GlobalLogics.getSysSold().clearOrderPrint(ORDER_NO,PRINT_TIME1,PRINT_TIME2,DELIVER_ID);
        return b;
    }


    @WebMethod("sold/meiyu_get_fh_all")
    public boolean meiyu_get_fh_all(HttpServletRequest req, QueryParams qp) throws IOException {

        PortalContext.getContext(req,qp,true,true);

        String DELIVER_ID = qp.checkGetString("DELIVER_ID");
        String PSRQ = qp.checkGetString("PSRQ");
        boolean b = GlobalLogics.getSysSold().updateOrderStatusBatch(DELIVER_ID,PSRQ);
        return b;
    }

    @WebMethod("sold/meiyu_update_wl_manual")
    public int meiyu_update_wl_manual(HttpServletRequest req, QueryParams qp) throws IOException {

        Context ctx = PortalContext.getContext(req,qp,true,true);

        String THRQ = qp.checkGetString("THRQ");
        int COUNT = (int)qp.checkGetInt("COUNT");
        int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID",999);
        String OLD_DELIVER_ID = qp.checkGetString("OLD_DELIVER_ID");
        String PROVINCE = qp.getString("PROVINCE","");
        String CITY = qp.getString("CITY","");
        String NEW_DELIVER_ID = qp.checkGetString("NEW_DELIVER_ID");
        String NEW_DELIVER_NAME = qp.checkGetString("NEW_DELIVER_NAME");
        String SPEC = qp.checkGetString("SPEC");
        String PRO_ID = qp.getString("PRO_ID","999");
        String GROUP_ID = qp.getString("GROUP_ID","999");
        String ORDER_NOS = qp.getString("ORDER_NOS","");
        int HAS_MEMO = (int)qp.getInt("HAS_MEMO",9);
        int HAS_WAYBILL = (int)qp.getInt("HAS_WAYBILL",999);

        Record oldDeliver = GlobalLogics.getSysSold().getDeliver(OLD_DELIVER_ID);
        Record newDeliver = GlobalLogics.getSysSold().getDeliver(NEW_DELIVER_ID);

        // The swap is refused with code 3 when the old and new delivery methods need different
        // lead days; otherwise updateWlManual's own code is returned.
        if(oldDeliver.getInt("DELIVER_DAYS")!= newDeliver.getInt("DELIVER_DAYS"))
            return 3;

        return GlobalLogics.getSysSold().updateWlManual(ctx,GROUP_ID,PRO_ID,CHANNEL_ID,THRQ,COUNT,OLD_DELIVER_ID,NEW_DELIVER_ID,NEW_DELIVER_NAME,HAS_MEMO,SPEC,PROVINCE,CITY,ORDER_NOS,HAS_WAYBILL);
    }

    @WebMethod("sold/update_send_goods_manual")
    public void update_send_goods_manual(HttpServletRequest req, QueryParams qp) throws IOException {
        // Marks today's deliveries by the integrated carriers as sent, then queues the customer
        // notifications on the background pool so the request does not wait for them.
        Context ctx = PortalContext.getContext(req,qp,true,true);


        //jd
        RecordSet de_jd = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","JD");
        // The delivery ids for each route flag are collected and joined with commas into one list.
        String JD_DELIVER_IDS = de_jd.joinColumnValues("DELIVER_ID",",");

        //sf
        RecordSet de_sf = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","SF");
        String SF_DELIVER_IDS= de_sf.joinColumnValues("DELIVER_ID",",");

        //BDWM
        RecordSet de_bdwm = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","BDWM");
        String BDWM_DELIVER_IDS = de_bdwm.joinColumnValues("DELIVER_ID",",");

        //JKSZ
        RecordSet de_jksz = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","JKSZ");
        String JKSZ_DELIVER_IDS= de_jksz.joinColumnValues("DELIVER_ID",",");

        //TMALL
        RecordSet de_tmall = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","TMALL");
        String TMALL_DELIVER_IDS= de_tmall.joinColumnValues("DELIVER_ID",",");

        //圆通
        RecordSet de_yuantong = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","YTKD");
        String YUANTONG_DELIVER_IDS= de_yuantong.joinColumnValues("DELIVER_ID",",");

        //BSKD
        RecordSet de_baishi = GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","BSKD");
        String BAISHI_DELIVER_IDS= de_baishi.joinColumnValues("DELIVER_ID",",");


        String DELIVER_IDS = JD_DELIVER_IDS;
        if(SF_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+SF_DELIVER_IDS;
        }
        if(BDWM_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+BDWM_DELIVER_IDS;
        }

        if(JKSZ_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+JKSZ_DELIVER_IDS;
        }

        if(TMALL_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+TMALL_DELIVER_IDS;
        }

        if(YUANTONG_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+YUANTONG_DELIVER_IDS;
        }

        if(BAISHI_DELIVER_IDS.length()>0){
            DELIVER_IDS += ","+BAISHI_DELIVER_IDS;
        }

        // A list of at most one character is taken as empty, and the method returns without
        // updating anything.
        if(DELIVER_IDS.length()<=1) return;
        RecordSet recs = GlobalLogics.getSysSold().getAllOrderTodayPS(DELIVER_IDS);
        L.debug(null, DateUtils.now()+" AUTO SEND SMS DATA SIZE="+recs.size());

        for(Record record:recs){

            // Order status is updated in the request thread, one sub-order at a time, before any
            // message is queued.
            GlobalLogics.getSysSold().updateOrderStatusAuto(record.getString("ORDER_MAIN_NO"),record.getString("ORDER_NO"));

        }

        // status messages are sent in the background
        pool.execute(sendStatusMsg(ctx,recs));
    }




    /**
     * Builds the job that notifies consignees about the given orders. It is a Thread object but is
     * only used as a Runnable, so it runs on the pool thread that executes it.
     */
    private Runnable sendStatusMsg(final Context ctx, final RecordSet recs) {
        Runnable run = new Thread() {
            @Override
            public void run() {

                for (Record record : recs) {
                    String MSISDN = record.getString("CONSIGNEE_PHONE");
                    String DELIVER_NAME = record.getString("DELIVER_NAME");
                    String WAYBILL_NO = record.getString("WAYBILL_NO");
                    String FLAG_STR = MSISDN + "_" + record.getString("ORDER_NO");
                    Record deliver = GlobalLogics.getSysSold().getDeliver(record.getString("DELIVER_ID"));

                    // A text message is sent only when the order has a waybill, delivers today and
                    // its delivery method has SEND_SMS 1.
                    if (record.getString("WAYBILL_NO").length() > 0 && record.getString("DELIVER_DATE").substring(0, 10).equals(DateUtils.now().substring(0, 10)) && deliver.getInt("SEND_SMS") == 1) {
                        GlobalLogics.getSmsLogic().sendSmsToSendAuto(ctx, record.getString("ORDER_NO"), MSISDN, DELIVER_NAME, WAYBILL_NO, FLAG_STR);
                    }


                    // A template message goes out when there is a waybill and the delivery method
                    // has SEND_TEMPLETE 1. Orders whose main order has buyFlag 1 get the month
                    // message, the rest get the one-off message.
                    if (WAYBILL_NO.length() > 0 && deliver.getInt("SEND_TEMPLETE") == 1) {
                        Record orderMain = GlobalLogics.getMallOrderLogic().queryIdentity(t_mall_order_main.class, record.getString("ORDER_MAIN_NO"));
                        if (orderMain.getInt("buyFlag") == 1) {
                            GlobalLogics.getMallOrderLogic().sendOrderDeliveredMonthMessage("", record.getString("ORDER_NO"));
                        } else {
                            GlobalLogics.getMallOrderLogic().sendOrderDeliveredOnceMessage("", record.getString("ORDER_NO"));
                        }
                    }
                }
            }
        };
        return run;
    }




    @WebMethod(value = "sold/data_get_by_area")//区域配送日报表单到量
    public RecordSet data_get_by_area(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);


        String THRQ = qp.checkGetString("THRQ");//退货日期
        // BIG_AREA is passed through as a string and defaults to empty.
        String BIG_AREA = qp.getString("BIG_AREA", "");    //0全部，1城市，2偏远市

       return GlobalLogics.getSysSold().dailyReportThAreaAll(THRQ, BIG_AREA);

    }

    @WebMethod(value = "sold/data_get_by_area_month")//区域配送日报表单量导出日期段查询
    public RecordSet data_get_by_area_month(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌id
        String DELIVER_ID = qp.getString("DELIVER_ID", "999");//快递公司id
        String BIG_AREA = qp.getString("BIG_AREA", "");    //0全部，1城市，2偏远市
        String B2C = qp.getString("B2C", "999");    //0全部，1非b2c1 b2c

       return GlobalLogics.getSysSold().dailyReportThAreaMonthAll_override(DELIVER_ID, CHANNEL_ID, START_TIME, END_TIME, BIG_AREA, B2C);
    }
    
    @WebMethod(value = "sold/excel_data_get_by_area_month")
    public Object excel_data_get_by_area_month(HttpServletRequest req, QueryParams qp)throws IOException{
    	// Reuses data_get_by_area_month and flattens each province's PROVINCE_CITY_DATA into one
    	// row per city, with the province name repeated on every row.
    	RecordSet data = data_get_by_area_month(req, qp);
    	ExcelContext ec = new ExcelContext();
    	ec.sheetName = "导出";
    	for (Record e : data) {
			String CONSIGNEE_PROVINCENAME = e.getString("CONSIGNEE_PROVINCENAME");
			RecordSet data_subs = e.getRecordSet("PROVINCE_CITY_DATA");
			for (Record e1 : data_subs) {
				String CONSIGNEE_CITYNAME = e1.getString("CONSIGNEE_CITYNAME");
				String CITY_ORDER_COUNT = e1.getString("CITY_ORDER_COUNT");
				String CITY_COUNT = e1.getString("CITY_COUNT");
				Record el = new Record();
				el.put("CONSIGNEE_PROVINCENAME", CONSIGNEE_PROVINCENAME);
				el.put("CONSIGNEE_CITYNAME", CONSIGNEE_CITYNAME);
				el.put("CITY_ORDER_COUNT", CITY_ORDER_COUNT);
				el.put("CITY_COUNT", CITY_COUNT);
				ec.data.add(el);
			}
		}
    	ec.titles.addAll(Arrays.asList("省","城市","订单","箱数"));
    	return Tools.excelResult(ec);
    }

    @WebMethod(value = "sold/data_get_by_area_month_th")//区域配送日报表单量导出日期段查询退换货
    public RecordSet data_get_by_area_month_th(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌id
        String BIG_AREA = qp.getString("BIG_AREA", "");    //0全部，1城市，2偏远市
        String B2C = qp.getString("B2C", "999");    //0全部，1非b2c1 b2c

       return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_fast(CHANNEL_ID, START_TIME, END_TIME, BIG_AREA, B2C);
    }

    @WebMethod(value = "sold/data_get_by_area_month_th_new")//区域配送日报表单量导出日期段查询退换货
    public RecordSet data_get_by_area_month_th_new(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String B2C = qp.getString("B2C", "999");    //0全部，1非b2c1 b2c

        return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_fast_new(START_TIME, END_TIME, B2C);
    }

    @WebMethod(value = "sold/data_get_by_box60")//周转箱使用情况
    public Record data_get_by_box60(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String DC_TYPE = qp.getString("DC_TYPE", "1");//是哪处库
        String kw_ids = Constants.getDcType(DC_TYPE);

        return GlobalLogics.getSysSold().dailyReportUsedBox60(START_TIME, END_TIME, kw_ids);
    }


    @WebMethod(value = "sold/data_get_by_area_month_th_wlf1")//区域配送日报表单量导出日期段查询退换货物流及自提所发订单
    public RecordSet data_get_by_area_month_th_wlf1(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String DC_TYPE = qp.getString("DC_TYPE", "1");//是哪处库
        int DELIVER_LX = (int) qp.getInt("DELIVER_LX", 999);//0快递1自提
        int DELIVER_TYPE = (int) qp.getInt("DELIVER_TYPE", 999);//0 b2c 1 传统
        String kw_ids =  Constants.getDcType(DC_TYPE);

        return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_wlf1(START_TIME, END_TIME, kw_ids, DELIVER_LX, DELIVER_TYPE);
    }


    @WebMethod(value = "sold/data_get_by_wlyc")//物流延迟单页主数据
    public RecordSet data_get_by_wlyc(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//开始时间
        String END_TIME = qp.getString("END_TIME", "");//结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌

        return GlobalLogics.getSysSold().dailyReportWlyc(START_TIME, END_TIME, CHANNEL_ID);
    }


    @WebMethod(value = "sold/data_get_by_wlyc_city")//物流延迟点开后二级页面城市信息
    public RecordSet data_get_by_wlyc_city(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String DELIVER_ID = qp.getString("DELIVER_ID", "");//快递公司id
        String START_TIME = qp.getString("START_TIME", "");//开始时间
        String END_TIME = qp.getString("END_TIME", "");//结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌

        return GlobalLogics.getSysSold().dailyReportWlCityDetails(DELIVER_ID, START_TIME, END_TIME, CHANNEL_ID);
    }


    @WebMethod(value = "sold/data_get_by_wlyc_all_orders")//物流延迟点开后导出所有相关订单
    public String data_get_by_wlyc_all_orders(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//开始时间
        String END_TIME = qp.getString("END_TIME", "");//结束时间

        // The export uses only the date range; the other filters of the list pages do not apply.
        RecordSet recs = GlobalLogics.getSysSold().getShiJWlsj(START_TIME, END_TIME);
        if (recs.size() <= 0) return "NO DATA";

        return makeExcelForWlyc(ctx, req ,recs, START_TIME, END_TIME, "production_search");
    }

    public static String makeExcelForWlyc(Context ctx, HttpServletRequest req, RecordSet recs, String START_TIME, String END_TIME, String TITLE) throws IOException {
        InnovExcel ie = new InnovExcel();
        List<List<String>> dataList = new ArrayList<>();
        // 写标题
        dataList.add(Arrays.asList("快递公司", "快递单号", "主订单号", "子订单号", "收货人","联系电话", "省份", "地区", "辖区", "收货地址", "生产日期", "提货日期", "配送日期", "送达日期", "出货仓", "商品明细"));
        for (Record us : recs) {
            String PICKUP_TIME = us.getString("PICKUP_TIME");
            if (PICKUP_TIME.length() > 10) PICKUP_TIME = PICKUP_TIME.substring(0, 10);
            String DELIVER_DATE = us.getString("DELIVER_DATE");
            if (DELIVER_DATE.length() > 10) DELIVER_DATE = DELIVER_DATE.substring(0, 10);
            String addr = us.getString("CONSIGNEE_PROVINCENAME")+" "+us.getString("CONSIGNEE_CITYNAME")+" "+us.getString("CONSIGNEE_AREANAME")+" "+us.getString("CONSIGNEE_ADDR")+us.getString("CONSIGNEE_HOUSENUM");
            List<String> dataRow = Arrays.asList(us.getString("DELIVER_NAME"),us.getString("WAYBILL_NO"), us.getString("ORDER_MAIN_NO"), us.getString("ORDER_NO"), us.getString("CONSIGNEE_NAME"),us.getString("CONSIGNEE_PHONE"), us.getString("CONSIGNEE_PROVINCENAME"), us.getString("CONSIGNEE_CITYNAME"), us.getString("CONSIGNEE_AREANAME"), addr, us.getString("PRODUCTION_DATE"), PICKUP_TIME, DELIVER_DATE, us.getString("REALLY_FINISH_TIME"), us.getString("DC_ID"), us.getString("PRO_DETAILS"));
            dataList.add(dataRow);
        }
        String titName = TITLE;
        byte[] buff = ie.genInnovOrderWlyc(titName, dataList, titName);

        Configuration conf = GlobalConfig.get();

        StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
        // The file name strips '-', ':' and spaces from both bounds and the current time, e.g.
        // "2024-05-01 00:00" becomes "202405010000"; with a generated id after them, repeated
        // exports of the same range get distinct names.
        String file = "filter_"+TITLE+"_" + START_TIME.replace("-", "").replace(":", "").replace(" ", "") + "-" + END_TIME.replace("-", "").replace(":", "").replace(" ", "") + "_" + DateUtils.now().replace("-", "").replace(":", "").replace(" ", "") + "_" + RandomUtils.generateId() + ".xls";
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(sfs.create(file), 16 * 1024);
            IOUtils.copy(new ByteArrayInputStream(buff), out);
            out.flush();
        } catch (IOException e) {
            throw new ServerException(9101, e);
        } finally {
            IOUtils.closeQuietly(out);
        }
        String url0 = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);

        ie = null;
        return url0;
    }


    @WebMethod(value = "sold/all_get_exactly_city_order")//得到已延迟或者未延迟城市的数据
    public RecordSet all_get_exactly_city_order(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String DELIVER_ID = qp.getString("DELIVER_ID", "");//快递公司id
        String START_TIME = qp.getString("START_TIME", "");//物流开始时间
        String END_TIME = qp.getString("END_TIME", "");//物流结束时间
        String CHANNEL_ID = qp.getString("CHANNEL_ID", "999");//品牌id
        String CITY_NAME = qp.getString("CITY_NAME", "999");//城市
        String YC = qp.getString("YC", "9");//是否延迟0，1


        return GlobalLogics.getSysSold().dailyReportWlDetails(YC, CITY_NAME, DELIVER_ID, START_TIME, END_TIME, CHANNEL_ID);
    }


    @WebMethod(value = "sold/data_get_by_area_month_th_wlf2")//区域配送日报表单量导出日期段查询退换货物流及自提所发订单例外点击事件数据
    public RecordSet data_get_by_area_month_th_wlf2(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String B2C = qp.getString("B2C", "999");    //0全部，1非b2c1 b2c
        String PRO_ID = qp.getString("PRO_ID", "");//省份ID
        String PROVINCE = qp.getString("PROVINCE", "");//省份
        String CITY = qp.getString("CITY", "");//城市

        return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_wlf2(START_TIME, END_TIME, B2C, PRO_ID, PROVINCE, CITY);
    }

    @WebMethod(value = "sold/data_get_by_area_month_th_wlf3")//区域配送日报表单量 日期段订单集合金额统计查询方法
    public RecordSet data_get_by_area_month_th_wlf3(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间

        return GlobalLogics.getSysSold().dailyReportThAreaMonthAllTh_wlf3(START_TIME, END_TIME);
    }

    @WebMethod(value = "sold/data_get_by_fencang_fentan")//打包柜分仓分单查询
    public RecordSet data_get_by_fencang_fentan(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String START_TIME = qp.getString("START_TIME", "");//退货开始时间
        String END_TIME = qp.getString("END_TIME", "");//退货结束时间
        String KW_ID = qp.getString("KW_ID", "");//仓库id

        return GlobalLogics.getSysSold().fcdbSjcf(START_TIME, END_TIME, KW_ID);
    }

    @WebMethod(value = "sold/city_jd_time_all")//得到所有城市简单搜索
    public RecordSet data_get_by_city_jd(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);

        String CITY_NAME = qp.getString("CITY_NAME", "");//得到输入的城市信息


        return GlobalLogics.getSysSold().getCityJdTime(CITY_NAME);
    }


    @WebMethod(value = "sold/export_muti_order_personal")//根据配送日期导调拨人员不合理的调拨信息
    public String export_muti_order_personal(HttpServletRequest req, QueryParams qp) throws IOException {
        Context ctx = PortalContext.getContext(req, qp, true, false);

        String PSRQ = qp.checkGetString("PSRQ");
        RecordSet recs2 = GlobalLogics.getSysSold().getBaoyueOrderByPsrq(PSRQ);
        return makeExcelCommon(ctx, req ,recs2, "", PSRQ, "", false);
    }

    @WebMethod(value = "sold/find_baoyue")//导入退货信息核实
    public String find_baoyue(HttpServletRequest req, QueryParams qp) throws IOException, BiffException {
        Context ctx = PortalContext.getContext(req, qp, true, false);

        // Reads an uploaded sheet and exports every order whose delivery date in the file differs
        // from the stored one.
        FileItem file_item = qp.getFile("Filedata");

        if (file_item == null || file_item.getSize() <= 0) {
           Record.of("ERR", "文件读取错误");
        }

        List<String> ls_order_no = readExcelOrderNoTemp(file_item);
        RecordSet recordSet = GlobalLogics.getSysSold().getData1Export1(StringUtils.join(ls_order_no, ","));
        return makeExcelCommon(ctx, req ,recordSet, "", "", "", false);
    }

    /**
     * Reads the first sheet from row 1 on, with the order number in column 3 and a yyyy-MM-dd
     * delivery date in column 8, and returns the orders whose stored delivery date, cut to ten
     * characters, differs from the file.
     */
    private List<String> readExcelOrderNoTemp(FileItem file_item) throws BiffException {

        //创建Workbook对象(excel工作簿)

        Workbook wb = null;
        try {
            wb = Workbook.getWorkbook(file_item.getInputStream());
        } catch (BiffException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<String> ls_order_no = new ArrayList<>();

        //sheet(工作表对象)

        Sheet[] sheet = wb.getSheets();

        int rowNum = 0;

        if (sheet != null && sheet.length > 0) {
            for (int i = 0; i < 1; i++) {

                rowNum = sheet[i].getRows(); // 得到的是有效数据的行数

                for (int j = 1; j < rowNum; j++) { // 跳过标题，直接读取数据
                    // 得到行数据
                    Cell[] cells = sheet[i].getRow(j);
                    try {
                        String ORDER_NO = cells[3].getContents().trim();
                        String PSRQ = cells[8].getContents().trim();

                        String nowPSRQ = GlobalLogics.getSysSold().getSingleOrderNoPSRQ(ORDER_NO);//查询该订单号之前的配送日期
                        if(!nowPSRQ.substring(0, 10).equals(PSRQ)) {

                            ls_order_no.add(ORDER_NO);//表格里的配送日期和数据里面的配送日期不一样,开始收集
                        }
                    } catch (Exception e) {
                        // 无法解析的行直接跳过
                    }
                }
            }
        }

        return ls_order_no;
    }

    @WebMethod(value = "sold/query_import_order")
    public Record query_import_order(HttpServletRequest req, QueryParams qp) throws IOException {
        PortalContext.getContext(req, qp, true, true);
        String pickup_time = qp.getString("pickup_time", "");
        // The channel is looked up by a name fragment, and 1003 is used when no channel matches.
        RecordSet channelList = GlobalLogics.getSysSold().getChannelByLikeName("严选");
        int channelId = 1003;
        if (channelList != null && channelList.size() > 0) {
            channelId = (int) channelList.get(0).getInt("CHANNEL_ID");
        }
        RecordSet recordSet = GlobalLogics.getSysSold().queryImportOrder(channelId, pickup_time);
        return Record.of("data", recordSet);
    }



	@WebMethod("sold/export_channel_order_to_excel")
	public Object export_channel_order_to_excel(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, true, true);
		String pickup_time = qp.getString("pickup_time", "");
		// Same channel lookup as query_import_order, with 1003 as the fallback.
		RecordSet channelList =  GlobalLogics.getSysSold().getChannelByLikeName("严选");
		int channelId = 1003;
		if (channelList != null && channelList.size() > 0) {
			channelId = (int)channelList.get(0).getInt("CHANNEL_ID");
		}
		RecordSet recordSet =  GlobalLogics.getSysSold().queryImportOrder(channelId, pickup_time);
		ExcelContext c = new ExcelContext();
		c.sheetName="网易严选订单";
		c.titles.addAll(Arrays.asList("编号","订单号","收件人姓名","收件人手机","详细地址","总计数","商品名称","商品数量","skuId","物流公司","物流编号","子单号","下单时间","省","市","区","包裹号"));
		for (Record e : recordSet) {
			String addPros = e.getString("REMARK");
			// REMARK holds JSON. Its sku_detail lists "sku@count@name" entries separated by "|",
			// and it also carries channel_code and channel_packagecode.
			JSONObject jsonObject = JSONObject.fromObject(addPros);
			String skuDetail = jsonObject.getString("sku_detail");
			System.out.println(skuDetail);
			String[] skuArray = skuDetail.split("\\|");
			int total = 0;
			// A first pass sums every entry's count into total, so that each row below shows the
			// order's total; "A1@2@Milk|B2@3@Yog" gives total 5 and two rows.
			for (String sku : skuArray) {
				String[] tempArr = sku.split("@");
				total += Integer.parseInt(tempArr[1]);
			}
			for (String sku : skuArray) {
				String[] tempArr = sku.split("@");
				Record d = new Record()
						.set("channel_code", jsonObject.getString("channel_code"))
						.set("CHANNEL_ORDER_NO", e.getString("CHANNEL_ORDER_NO"))
						.set("CONSIGNEE_NAME", e.getString("CONSIGNEE_NAME"))
						.set("CONSIGNEE_PHONE", e.getString("CONSIGNEE_PHONE"))
						.set("CONSIGNEE_ADDR", e.getString("CONSIGNEE_ADDR"))
						.set("total", total)
						.set("PRODUCT_NAME", tempArr[2])
						.set("PRODUCT_COUNT", tempArr[1])
						.set("SKU_ID", tempArr[0])
						.set("DELIVER_NAME", e.getString("DELIVER_NAME"))
						.set("WAYBILL_NO", e.getString("WAYBILL_NO"))
						.set("SUB_ORDER_NO", "")
						.set("ORDER_CREATE_TIME", e.getString("ORDER_CREATE_TIME"))
						.set("CONSIGNEE_PROVINCENAME", e.getString("CONSIGNEE_PROVINCENAME"))
						.set("CONSIGNEE_CITYNAME", e.getString("CONSIGNEE_CITYNAME"))
						.set("CONSIGNEE_AREANAME", e.getString("CONSIGNEE_AREANAME"))
						.set("PACKAGE_CODE", jsonObject.getString("channel_packagecode"));
				c.data.add(d);
			}
		}
		return Tools.excelResult(c);

	}

	//获得地理分布
	@WebMethod("sold/get_map_address")
	public RecordSet get_map_address(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, true, true);
		String PSRQ1 = qp.getString("PSRQ1","");
		String PSRQ2 = qp.getString("PSRQ2","");
		// DELIVER_IDS defaults to "6", and province and city default to fixed names; AREA empty
		// means no area filter.
		String DELIVER_IDS = qp.getString("DELIVER_IDS","6");
		String CONSIGNEE_PROVINCENAME = qp.getString("CONSIGNEE_PROVINCENAME","北京");	//省
		String CONSIGNEE_CITYNAME = qp.getString("CONSIGNEE_CITYNAME","北京市");		//市
		String CONSIGNEE_AREANAME = qp.getString("CONSIGNEE_AREANAME","");		//区
		return GlobalLogics.getSysSold().getAddrMap(PSRQ1,PSRQ2,DELIVER_IDS,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME);
	}
	//获得地理分布热力图
	@WebMethod("sold/get_heat_map")
	public RecordSet get_heat_map(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, true, true);
		String PSRQ1 = qp.getString("PSRQ1","");
		String PSRQ2 = qp.getString("PSRQ2","");
		// BC defaults to "9" and is passed through as a filter.
		String BC = qp.getString("BC","9");
		String DELIVER_IDS = qp.getString("DELIVER_IDS","6");
		String CONSIGNEE_PROVINCENAME = qp.getString("CONSIGNEE_PROVINCENAME","北京");	//省
		String CONSIGNEE_CITYNAME = qp.getString("CONSIGNEE_CITYNAME","北京市");		//市
		String CONSIGNEE_AREANAME = qp.getString("CONSIGNEE_AREANAME","");		//区
		return GlobalLogics.getSysSold().getAddrHeatMap(PSRQ1,PSRQ2,DELIVER_IDS,CONSIGNEE_PROVINCENAME,CONSIGNEE_CITYNAME,CONSIGNEE_AREANAME,BC);
	}
	//把产品数量从旧库位转到新库位，PRO_VALUES 格式为 产品@数量,产品@数量
	@WebMethod("sold/kc_sj_trans")
	public boolean kc_sj_trans(HttpServletRequest req,QueryParams qp) throws IOException{
		PortalContext.getContext(req, qp, true, true);
		String PRO_VALUES = qp.checkGetString("PRO_VALUES");
		String OLD_KW_ID = qp.checkGetString("OLD_KW_ID");
		String NEW_KW_ID = qp.checkGetString("NEW_KW_ID");
		String START_TIME = qp.checkGetString("START_TIME");
		String sj_type = qp.getString("SJ_TYPE", InventoryConfig.yunyingId.toString());
		List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
		for(String pro_str:ls_p) {
			List<String> lp = StringUtils2.splitList(pro_str, "@", true);
			if(lp.size() < 2) {
				continue;
			}
			// Stock is added to the new warehouse only after it was removed from the old one; a
			// failed removal skips the addition, and the method still returns true.
			boolean b =	GlobalLogics.getProStorage().saveProSjForNew(lp.get(0), Integer.parseInt(lp.get(1)), START_TIME, OLD_KW_ID, false,sj_type);
			if(b) {
				b = GlobalLogics.getProStorage().saveProSjForNew(lp.get(0), Integer.parseInt(lp.get(1)), START_TIME, NEW_KW_ID, true,sj_type);
			}
		}
		return true;
	}

	/**
	 * Imports channel orders from an uploaded xls and returns a record for the upload control.
	 */
	@WebMethod("sold/data_excel_insert_new")
	public Record data_kd_excel_insert_new(HttpServletRequest req,QueryParams qp) throws UnsupportedEncodingException, BiffException{
		Context ctx = PortalContext.getContext(req, qp, false, false);
		FileItem file_item = qp.getFile("Filedata");
		int TYPE = (int)qp.checkGetInt("TYPE");
		int SOLD_TYPE_ID = (int)qp.checkGetInt("SOLD_TYPE_ID");
		int SOLD_DEPT_ID = (int)qp.checkGetInt("SOLD_DEPT_ID");
		int CHANNEL_ID = (int)qp.getInt("CHANNEL_ID", 5L);
		//返回一个标准的 record对象 这样前端ext的上传控件就给出相应的提示了	{"success":"true","ERROR_TYPE":"1，2,0"}	//0一直正常上传　1文档类型错误　2内容存在问题 
		Record return_rec = new Record();
		// An empty upload returns an empty record.
		if (file_item == null || file_item.getSize() <= 0){
		} else {
			// The upload's content type decides what happens: a CSV type is refused, a type
			// containing EXCEL is parsed, and anything else is refused as a file-type error.
			String contentType = file_item.getContentType().toUpperCase();	//类型，不要使用filename判断，只判断类型
			if (contentType.contains("CSV"))
			{//不支持csv类型的文件
				return_rec.put("ERROR_TYPE", "1");
				return_rec.put("ERRORS", "1");
				return_rec.put("ERROR_MSG", "file type error");
				
			}else if (contentType.contains("EXCEL"))
			{//只支持excel的xls类型的文件
				return_rec = readExcelSoldDataXLSNew(ctx,file_item,return_rec,TYPE,CHANNEL_ID,SOLD_TYPE_ID,SOLD_DEPT_ID);
			}else{
				return_rec.put("ERROR_TYPE", "1");
				return_rec.put("ERRORS", "1");
				return_rec.put("ERROR_MSG", "file type error");
				
			}			
		}
		return return_rec;
	}

	/**
	 * Validates each row of the first sheet after the header and saves error-free rows as import
	 * records. Each failed check adds to the row's error count and puts the channel order number
	 * in the matching error list. Error-free rows are saved, and channels whose name contains the
	 * fixed search term also get their channel code, SKU and box fields. When type is 1 the record
	 * returned carries the counts and lists; for any other type it comes back unchanged.
	 */
	private Record readExcelSoldDataXLSNew (Context ctx,FileItem file_item,Record return_rec,int type,int CHANNEL_ID,int SOLD_TYPE_ID,int SOLD_DEPT_ID) throws BiffException{
			Workbook wb = null;
			try { wb = Workbook.getWorkbook(file_item.getInputStream()); } catch (BiffException e1) { e1.printStackTrace();} catch (IOException e1) { e1.printStackTrace();}
			if (wb == null )
			{
				return_rec.put("ERROR_TYPE", "1");
				return_rec.put("ERRORS", "1");
				return_rec.put("ERROR_MSG", "file type error");
				
				return return_rec;
			}
	        Sheet[] sheet = wb.getSheets();
	        int rowNum = 0;
	        //错误统计
	        int err_all = 0;      //统计全部的错误数
	        
	        List<String> ls_err_addr = new ArrayList<String>();
	        List<String> ls_err_user = new ArrayList<String>();
	        List<String> ls_err_date = new ArrayList<String>();
	        List<String> ls_err_money = new ArrayList<String>();
	        List<String> ls_err_pro = new ArrayList<String>();
	        List<String> ls_err_pack = new ArrayList<String>();
	        List<String> ls_err_double = new ArrayList<String>();
	        List<String> ls_err_memo = new ArrayList<String>();
	        List<String> ls_err_imports_success = new ArrayList<String>();
	        RecordSet recs_check_error_out = new RecordSet();
	        RecordSet recs_check_ok = new RecordSet();
        	if(sheet!=null&&sheet.length>0){
                for (int i = 0; i < 1; i++) {
                        sheet[i].getName();
                        rowNum = sheet[i].getRows();
                        for (int j = 1; j < rowNum; j++) {
                        	Cell[] cells = sheet[i].getRow(j);
    						int ERR_ = 0;	//错误数
    						String CHANNEL_ORDER_NO = "";
    						try{
    							// The channel order number is read first because every error list
    							// is keyed by it; a missing cell leaves it empty.
    							CHANNEL_ORDER_NO = cells[9].getContents().trim();
    						}catch(Exception e){
    							ERR_++;
    						}

    						Record record_out = new Record();
    						//省份匹配
    						String CONSIGNEE_PROVINCENAME = "";
    						try{
    							CONSIGNEE_PROVINCENAME = cells[0].getContents().trim();
    							// The province must resolve to a known province, and provinces
    							// whose name contains any of three fixed city names are refused.
    							Record province = GlobalLogics.getSysSold().getSingleProvinceByName(CONSIGNEE_PROVINCENAME);
    							if(!province.isEmpty()){
    								if(province.getString("PROVINCE_NAME").indexOf("武汉")>=0||province.getString("PROVINCE_NAME").indexOf("郑州")>=0||province.getString("PROVINCE_NAME").indexOf("长沙")>=0){
    									ERR_++;
    	    							ls_err_addr.add(CHANNEL_ORDER_NO);
    								}else{
    									record_out.put("CONSIGNEE_PROVINCENAME", province.getString("PROVINCE_NAME"));
    								}
    							}else{
    								ERR_++;
	    							ls_err_addr.add(CHANNEL_ORDER_NO);
    							}
    						}catch(Exception e){
    							ERR_++;
    							ls_err_addr.add(CHANNEL_ORDER_NO);
    						}
    						//市区 准化
    						String CONSIGNEE_CITYNAME = "";
    						String CityId = "";
    						try{
    							CONSIGNEE_CITYNAME = cells[1].getContents().trim();
    							// The city must resolve by name; its CITY_ID then narrows the area
    							// lookup below.
    							Record city = GlobalLogics.getSysSold().getSingleCityByName(CONSIGNEE_CITYNAME);
    							if(!city.isEmpty()){
    								record_out.put("CONSIGNEE_CITYNAME", city.getString("CITY_NAME"));
    								CityId = city.getString("CITY_ID");   								
    							}else{
    								ERR_++;
    								ls_err_addr.add(CHANNEL_ORDER_NO);
    							}
    						}catch(Exception e){
    							ERR_++;
    							ls_err_addr.add(CHANNEL_ORDER_NO);
    						}
    						
    						String CONSIGNEE_AREANAME = "";
    						try{
    							CONSIGNEE_AREANAME = cells[2].getContents().trim();
								record_out.put("CONSIGNEE_AREANAME", CONSIGNEE_AREANAME);
    						}catch(Exception e){
    							ERR_++;
    							ls_err_addr.add(CHANNEL_ORDER_NO);
    						}
    						String CONSIGNEE_ADDR = "";
    						try{
    							CONSIGNEE_ADDR = cells[3].getContents().trim();
								record_out.put("CONSIGNEE_ADDR", CONSIGNEE_ADDR);
    						}catch(Exception e){
    							ERR_++;
    							ls_err_addr.add(CHANNEL_ORDER_NO);
    						}
    						String CONSIGNEE_NAME = "";
    						try{
    							CONSIGNEE_NAME = cells[4].getContents().trim();
								record_out.put("CONSIGNEE_NAME", CONSIGNEE_NAME);
    						}catch(Exception e){
    							ERR_++;
    							ls_err_user.add(CHANNEL_ORDER_NO);
    						}
    						String CONSIGNEE_PHONE = "";
    						try{
    							CONSIGNEE_PHONE = cells[5].getContents().trim();
								record_out.put("CONSIGNEE_PHONE", CONSIGNEE_PHONE);
								// Phones failing Constants.isMobileNO are counted as user errors.
								if(!Constants.isMobileNO(CONSIGNEE_PHONE)){
        							ERR_++;
        							ls_err_user.add(CHANNEL_ORDER_NO);
        						}
    						}catch(Exception e){
    							ERR_++;
    							ls_err_user.add(CHANNEL_ORDER_NO);
    						}
    						
    						String DELIVER_DATE = "";
    						try{
    							DELIVER_DATE = cells[6].getContents().trim();
								record_out.put("DELIVER_DATE", DELIVER_DATE);
								// The date must have three "-" separated parts and no space, "/"
								// or ":"; "2-1" style input or a value with a time part is refused
								// here and again by the parse below.
								List<String> ls_d = StringUtils2.splitList(DELIVER_DATE, "-", true);
								if(ls_d.size()!=3){
        							ERR_++;
        							ls_err_date.add(CHANNEL_ORDER_NO);
        						}
								if(DELIVER_DATE.contains(" ")||DELIVER_DATE.contains("/")||DELIVER_DATE.contains(":")){
        							ERR_++;
        							ls_err_date.add(CHANNEL_ORDER_NO);
        						}
    						}catch(Exception e){
    							
    						}
    						
    						String AreaId = "";
    						String ProvinceId = "";
							// The area is searched within the resolved city, and at least one
							// match must belong to a city whose name equals the sheet's city name
							// and which has a province.
							RecordSet area = GlobalLogics.getSysSold().getAllAreaByName(CityId, CONSIGNEE_AREANAME);
							if(area.size()<=0){
								ls_err_addr.add(CHANNEL_ORDER_NO);
								ERR_++;
							}else{
								int k = 0;
								for (Record rec_a : area) {
									AreaId = rec_a.getString("AREA_ID");
									CityId = rec_a.getString("CITY_ID");
									Record city = GlobalLogics.getSysSold().getSingleCity(CityId);
									ProvinceId = city.getString("PROVINCE_ID");
									String city_name = city.getString("CITY_NAME");
									if(city_name.equals(CONSIGNEE_CITYNAME) && ProvinceId.length()>0){
										k++;
									}
								}
								if(k==0){
									ls_err_addr.add(CHANNEL_ORDER_NO);
									ERR_++;
								}
							}
    						int SPEC = 0;
    						try{
    							SPEC = Integer.parseInt(cells[8].getContents().trim());
    						}catch(Exception e){
        					 	ls_err_pack.add(CHANNEL_ORDER_NO);
        					 	ERR_++;
        					}
    						

    						
    						SimpleDateFormat formatter   =   new   SimpleDateFormat("yyyy-MM-dd");
    						Date date =null; 
    						try { date = formatter.parse(DELIVER_DATE); } catch (ParseException e1) { ERR_++;ls_err_date.add(CHANNEL_ORDER_NO); }
    						String ORDER_CREATE_TIME = "";
    						try{
    							ORDER_CREATE_TIME = cells[10].getContents().trim();
    							// The order time is normalised by converting it to a long and back
    							// to the standard string form.
    							ORDER_CREATE_TIME = Constants.dateLongToString(Constants.dateString2long(ORDER_CREATE_TIME));
    						}catch(Exception e){
    							ls_err_date.add(CHANNEL_ORDER_NO);
    							 ERR_++;
    						}
    						String PRICE = "";
    						try{
    							PRICE = cells[11].getContents().trim();
    							// The price must parse as a float, although the text is stored as
    							// it was read.
    							Float.parseFloat(PRICE);
    						}catch(Exception e){
    							ls_err_money.add(CHANNEL_ORDER_NO);
    						 	ERR_++;
    						}
    						String LY_NC = "";
    						try{
    							LY_NC = cells[12].getContents().trim();
    							// Constants.length measures the text, and anything over 6 is cut
    							// to its first 3 characters; the message text over 22 is cut to
    							// 11.
    							if(Constants.length(LY_NC) > 6)
    								LY_NC = LY_NC.substring(0,3);
    						}catch(Exception e){
    							 
    						}
    						String LY_NEIR = "";
    						try{
    							LY_NEIR = cells[13].getContents().trim();
    							if(Constants.length(LY_NEIR) > 22)
    								LY_NEIR = LY_NEIR.substring(0,11);
    						}catch(Exception e){
    							 
    						}
    						String CHANNEL_CODE = "";
    						try{
    							CHANNEL_CODE = cells[14].getContents().trim();
    						}catch(Exception e){
    						}
    						String SKU_COUNT = "";
    						try{
    							SKU_COUNT = cells[15].getContents().trim();
    						}catch(Exception e){
    						}
    						String CHANNEL_SKU = "";
    						try{
    							CHANNEL_SKU = cells[16].getContents().trim();
    						}catch(Exception e){
    						}
    						String CHANNEL_PACKAGECODE = "";
    						try{
    							CHANNEL_PACKAGECODE = cells[17].getContents().trim();
    						}catch(Exception e){
    						}
    						
    						String sp_long_name = "";
    						RecordSet new_pros = new RecordSet();
    						try
    						{
    							sp_long_name = cells[7].getContents().trim();	//解析产品
    							record_out.put("PRO_NAMES", sp_long_name);
    							// Products are written as "name(count)" back to back. Splitting on
    							// ")" and then "(" turns "Milk(2)Yogurt(3)" into Milk 2 and Yogurt
    							// 3; a piece without exactly one "(" or with an unknown name is a
    							// product error.
    							List<String> ls_pro_names = StringUtils2.splitList(sp_long_name, ")", true);    			
    							for(String l:ls_pro_names)
    							{
			   						List<String> t0 = StringUtils2.splitList(l, "(", true);
    								if(t0.size()!=2)
    	    						{
    		   						 	ERR_++;
    		   						    ls_err_pro.add(CHANNEL_ORDER_NO);
    		   						    continue;
    	    						}
    								int PRO_COUNT = Integer.parseInt(t0.get(1));
    								String pro_name = t0.get(0);
    								Record pro = GlobalLogics.getSysProduct().getSingleProductBaseByName(pro_name);
    								if(pro.isEmpty())
    								{
    									ls_err_pro.add(CHANNEL_ORDER_NO);
    									ERR_++;
    									continue;
    								}
    								Record rec_pro = new Record();
    								rec_pro.put("PRO_ID", pro.getString("PRO_ID"));
    								rec_pro.put("PRO_COUNT", PRO_COUNT);
    								new_pros.add(rec_pro);
    							}
    						}catch(Exception e){ }
    						// The row's error count is stored on the output record, and any row
    						// with errors is added to the error output.
    						record_out.put("ERR_S", ERR_);
    						if(ERR_!=0){
    							recs_check_error_out.add(record_out);
    						}
    						err_all += ERR_;
    						if(ERR_==0){
    							//可以保存进入数据库
    							Record IMPORT_RESULT = GlobalLogics.getSysSold().saveOrderImportRecord(CHANNEL_ID, CHANNEL_ORDER_NO, CONSIGNEE_NAME, CONSIGNEE_PHONE, CONSIGNEE_ADDR  , CONSIGNEE_PROVINCENAME
        						, CONSIGNEE_CITYNAME, CONSIGNEE_AREANAME, DELIVER_DATE, SPEC, sp_long_name, ORDER_CREATE_TIME, PRICE, "", "", "", 4, LY_NC, LY_NEIR, "", "",SOLD_TYPE_ID,SOLD_DEPT_ID);
    							// A duplicate channel order comes back with status EXISTS and is
    							// listed with the errors, although it adds nothing to err_all.
    							if(IMPORT_RESULT.getString("STATUS").equals("EXISTS")){
    								err_all += ERR_;
    								recs_check_error_out.add(record_out);
    							}else{
    								// 严选导入 编码之类的
    								Record channel = GlobalLogics.getSysSold().getChannel(CHANNEL_ID);
    								if (!channel.isEmpty()) {
    									if (channel.getString("CHANNEL_NAME").indexOf("严选") > -1) {
    										GlobalLogics.getSysSold().updateOrderImportRecord(
												IMPORT_RESULT.getString("IMPORT_NO"), CHANNEL_ORDER_NO, 
												CHANNEL_ID, CHANNEL_CODE, SKU_COUNT, 
												CHANNEL_SKU, CHANNEL_PACKAGECODE, 
												sp_long_name, IMPORT_RESULT.getString("STATUS"));
    									}
    								}
    							}
    						}
                        }
        			}
        	}       	
        	if(type==1){
        		//获取统计信息
    			return_rec.put("ERROR_TYPE", "2");
    			return_rec.put("ERRORS", err_all);
    			return_rec.put("ERROR_MSG", "data error");
    			return_rec.put("DATA", recs_check_error_out);
    			return_rec.put("ERR_MONEY", StringUtils.join(ls_err_money,","));
    			return_rec.put("ERR_ADDR", StringUtils.join(ls_err_addr,","));
    			return_rec.put("ERR_USER", StringUtils.join(ls_err_user,","));
    			return_rec.put("ERR_DATE", StringUtils.join(ls_err_date,","));
    			return_rec.put("ERR_PRO", StringUtils.join(ls_err_pro,","));
    			return_rec.put("ERR_PACK", StringUtils.join(ls_err_pack,","));
    			return_rec.put("ERR_DOUBLE", StringUtils.join(ls_err_double,","));
    			return_rec.put("ERR_MEMO", StringUtils.join(ls_err_memo,","));
        	}

			return return_rec;
	}




	/**
	 * 导出导入日志
	 */
	@WebMethod("sold/excel_order_import_history_page_list")
	public Record excel_order_import_history_page_list(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		// Exports the same page the import list would return, taking its DATAS rows and keeping
		// the eleven listed columns.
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
		// YZ_STATUS and IMP_STATUS default to 999, meaning no filter.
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
		
		// Imports the comma-separated batch as the calling user and always returns true.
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
		// Deletes each listed import and always returns true.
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
			// Each order's status is set through the back-door update with 1 as the second
			// argument, and ERR is always empty.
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
		// TRANSPORT_TYPE defaults to 9 and limits the regions to those served for that transport
		// type; the city and area lookups below use the same default.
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
		// Moves today's pickups for one fixed province to the next day and a fixed warehouse. It
		// runs under a fixed user id in a fresh Context, without a request context.
		Context ctx = new Context();
		ctx.setUser_id("3000000000000000000");
		String provinceName = "上海";
		// Only orders whose pickup time is exactly today at 18:00 are selected.
		String pickTime = DateUtils.now().substring(0,10) +" 18:00:00";
		
		RecordSet orderRecoreSet = GlobalLogics.getSysSold().getAllOrderByProvinceAndPickTime(provinceName, pickTime);
		int orderType = InventoryConfig.yunyingId;
		for (Record order : orderRecoreSet) {
			String orderNo = order.getString("ORDER_NO");
			String mainOrderNo = order.getString("ORDER_MAIN_NO");
			int channel_id = GlobalLogics.getSysSold().getChannel_id(mainOrderNo);
			String orderPickTime = order.getString("PICKUP_TIME");
			// The new pickup is the old one plus one day, with the time of day kept.
			String newPickTime = DateUtils.getAddDateByDay(orderPickTime, 1, "yyyy-MM-dd HH:mm:ss");
			String newKwId = "3095901450406408540";
			// The occupation is released before the updates and re-created only when both the
			// package and the order updates succeed.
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

		// For ONLINE_FLAG "C" the query runs with the requested department and all sold types.
		// Otherwise the department comes from OFFLINE_TYPE_ID, or from the user's department
		// unless that is 7.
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
		// RETRY 1 asks for the waybill again; any other value does not.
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


	
	@WebMethod("sold/cancelOrder")
	public boolean cancelOrder(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx= PortalContext.getContext(req, qp, true, true);
		
		String orderMainNo=qp.checkGetString("orderMainNo");
		
		String cancelReason=qp.checkGetString("cancelReason");
		
		int orderType=(int) qp.getInt("orderType",InventoryConfig.yunyingId);
		
		//查询订单 主订单表 得到 customerId
		Record orderMainRecord=OrderUtil.getOrderMain_by_orderMainNo(orderMainNo);
		
		// When the main order is not found, a fixed placeholder id stands in for the customer.
		String customerId=orderMainRecord!=null?orderMainRecord.getString("CUSTOMER_ID"):"00000000-0000-0000-0000-000000000000";
		
		Record rec=GlobalLogics.getMallOrderLogic().cancelCustomerOrder(customerId, orderMainNo,2,orderType);
		
		if(rec.getInt("status")==1) {
			
			RecordSet all_order_no=GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(orderMainNo);
			
			// The cancel reason is saved against the main order's record and every sub-order
			// number.
			GlobalLogics.getSysSold().saveCancelOrderReason(orderMainRecord, all_order_no.joinColumnValues("ORDER_NO",","), cancelReason);
			
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, orderMainNo, all_order_no.joinColumnValues("ORDER_NO",","), req.getRemoteAddr(), Constants.orderUpdateType_cancel_order,customerId, "", "");
			
			return true;
		}
		
		return false;
	}
	
	
	@WebMethod("sold/ExportJiuYeOrders")
	public String ExportJiuYeOrders(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx= PortalContext.getContext(req, qp, true, false);
		String startDate= qp.getString("startDate",DateUtils.date());
		// The export covers one day, from startDate to the following day.
		String endDate=DateUtils.getAddDateByDay(startDate, 1,"yyyy-MM-dd");
		int channelType= (int) qp.checkGetInt("channelType");
		 
		String orders= qp.getString("orders");
		
		int wlType=(int) qp.getInt("wlType",0);
		RecordSet recs=GlobalLogics.getSysSold().getExportJiuYeOrders(ctx,startDate, endDate,channelType, orders.trim(),wlType);
		 
		if(recs.size()<=0) return "NO DATA";
		
		String message=exportJiuYeExcel(ctx,req,recs,startDate,endDate,channelType,wlType);
		
		//导出成功了之后 更新订单状态
		String updateMessage="";
		
		// Order state is updated only when the export produced a URL rather than the failure text.
		if(!message.equals("导出失败")) {
			List<String> orderNos=recs.getStringColumnValues("orderNo");
			
			// Single-step status handling applies only to to-C orders (channelType 1) with wlType
			// 0.
			int isOnlyOneStatus=(channelType==1 && wlType==0)?1:0;
			
			updateMessage=GlobalLogics.getSysSold().updateJiuYeOrderStatus(orderNos,isOnlyOneStatus);
		}
		 
		// The response joins the URL or failure text and the status message with "_".
		return message+"_"+updateMessage+"";
	}
	
	/**
	 * Builds the export for the orders. channelType 1 gives to-C rows, in one of two layouts
	 * chosen by wlType, through ExcelUtil.exportExcel; any other channelType gives a two-sheet
	 * to-B workbook through InnovExcel and file storage. Any exception, including the wrapped
	 * storage failure, is turned into the failure text.
	 */
	public static String exportJiuYeExcel(Context ctx, HttpServletRequest req, RecordSet recs,String startDate,String endDate,int channelType,int wlType) {
		
		String url="导出失败";
		Configuration conf = GlobalConfig.get();  
		
		try {
			
			if(channelType==1) {//to c 的订单
				 
				List<String> headList=new ArrayList<String>();
				RecordSet dataList=new RecordSet();
					
				if(wlType==2) {
					headList=Arrays.asList("订单号","产品条码","订单状态","买家id","子订单编号","买家昵称",
							"商品名称","产品规格","商品单价","商品数量","商品总价","运费",
							"购买优惠信息","总金额","买家购买附言","收货人姓名","收货地址-省市","收货地址-街道地址",
							"邮编","收货人手机","收货人电话","买家选择运送方式","卖家备忘内容","订单创建时间","付款时间",
							"物流公司","物流单号","发货附言","发票抬头","电子邮件");
					 
					Record row=null;
					for(Record us:recs) {
						
						row=new Record();
						row.put("orderNo", us.getString("orderNo")); 
						// Products without a bar code fall back to the product id in the code
						// column, and the to-B detail rows use the same rule.
						row.put("bar_code", us.getString("bar_code").length()==0?us.getString("pro_id"):us.getString("bar_code"));
						row.put("state", "买家已付款，等待卖家发货"); 
						row.put("maijiaId", us.getString("consignee_name"));
						row.put("smallOrder", "");
						row.put("nicheng", "");
						row.put("productName", us.getString("pro_name")); 
						row.put("spec", ""); 
						row.put("unitPrice", "");
						row.put("pro_count", us.getString("pro_count")); 
						row.put("sumPrice", ""); 
						row.put("yunFei", 0);
						row.put("youhui", 0);
						row.put("totalAmount",""); 
						row.put("fuyan", ""); 
						row.put("consignee_name", us.getString("consignee_name")); 
						row.put("consignee_provincename",us.getString("consignee_provincename")); 
						row.put("consignee_cityname", us.getString("consignee_cityname")+us.getString("consignee_areaname")+us.getString("consignee_addr"));
						row.put("postCode", ""); 
						row.put("consignee_phone", us.getString("consignee_phone"));
						row.put("phoneNum", ""); 
						row.put("tranType", "");
						row.put("remark", ""); 
						row.put("startDate", startDate); 
						row.put("startDate2", startDate); 
						row.put("wlgognsi", ""); 
						row.put("waybillNo", ""); 
						row.put("sendRemark", ""); 
						row.put("fapiao", ""); 
						row.put("email", ""); 
					    
						dataList.add(row);
					}
					
					// The last argument is the file name prefix of the generated export.
					Record r=ExcelUtil.exportExcel(headList, dataList, "yyyyMMdd HH:mm:ss","MWS-TOC-");
					
					url=r.getString("url");
					
				}else {//其他配送
					
					headList=Arrays.asList("单据类型","外部物流单号","仓库名称","商品PN","库存类型名称","数量","收件人","收件人手机",
							"省","市","区","收件人地址","收件人电话","批次编码","所属平台","收件人邮编","平台交易号",
							"要求送达日期","投递时延要求","付款方式","付款金额","单价","订单金额","买家备注",
							"卖家备注","行号","明细备注","B2B形态","省(发件人)","市(发件人)","区(发件人)","指定发件人",
							"指定发件人手机","指定发件人电话","发件人地址","指定物流商ID","制定宅配商ID","指定站点","制定运单号");
					
					Record row=null;
					
					for(Record us:recs) { 
							
						row=new Record();
						row.put("orderType", "销售出库单");
						row.put("orderNo", us.getString("orderNo"));
						row.put("orderKw", "北京01仓");
						row.put("bar_code", us.getString("bar_code").length()==0?us.getString("pro_id"):us.getString("bar_code"));
						row.put("storageType", "正品");
						row.put("pro_count", us.getString("pro_count"));
						row.put("consignee_name", us.getString("consignee_name"));
						row.put("consignee_phone",us.getString("consignee_phone"));
						row.put("consignee_provincename", us.getString("consignee_provincename"));
						row.put("consignee_cityname", us.getString("consignee_cityname"));
						row.put("consignee_areaname", us.getString("consignee_areaname"));
						row.put("consignee_addr", us.getString("consignee_addr"));
						row.put("consignee_mobile", "");//收件人手机
						row.put("batchNum", "");//批次编码
						row.put("ping_tai", ""); //所属平台
						row.put("post_code", "");//收件人邮编
						row.put("pingtai_code", "");//平台交易号
						row.put("deliver_date","");//要求送达日期
						row.put("delay_request", "");//投递时延要求
						row.put("pay_type", "");  //付款方式 
						row.put("pay_price", "");  //付款金额
						row.put("unit_price", "");  //单价
						row.put("order_price", "");  //订单金额 
						row.put("buyer_remark", ""); //买家备注
						row.put("seller_remark", ""); //卖家备注
						row.put("row_num", ""); //行号
						row.put("order_remark",us.getString("pro_name")); //明细备注
						row.put("B2B", "");  //B2B形态 
						row.put("send_province","");  //省(发件人)
						row.put("send_city", "");  //市(发件人)
						row.put("send_area", "");  //区(发件人)
						row.put("send_user", "");  //指定发件人
						row.put("send_mobile", "");  //指定发件人手机
						row.put("send_phone", "");  //指定发件人电话
						row.put("send_addr", "");  //发件人地址
						row.put("zdwl_id", Tools.getDeliverJiuYeId(us.getString("deliver_id")));  
						row.put("zdzp_id", "");   
						row.put("zdzd", "");   
						row.put("waybil_no", us.getString("waybill_no"));
						
						dataList.add(row);
					}
					
					Record r=ExcelUtil.exportExcel(headList, dataList, "yyyyMMdd HH:mm:ss","JIUYE-TOC-");
					
					url=r.getString("url");
				}
					
			}else {//to b 的订单
				
				InnovExcel ie = new InnovExcel();
				List<List<String>> dataList=new ArrayList<List<String>>();
				List<List<String>> dataDetailList=new ArrayList<List<String>>();
				
				// Both to-B sheets start with two header rows: column names, then a row marking
				// each column as required or optional.
				dataList.add(Arrays.asList("订单号", "出库仓名", "需要干线运输", "预设线路", "流向标志", "要求发货日期", "货品类型", "收货站点", "重量(千克)", "体积(方)", "收货人", "收货人电话", "收货省", "收货市", "收货区/县","收货地址","要求收货日期","整车车型","温度要求","是否装货","是否送货","是否卸货","是否保险","申明货值（元）","是否回单","备注"));
				dataList.add(Arrays.asList("(该行不要删除)客户", "必填", "必填", "非必填，不填表示不预设线路", "非必填，不同流向的需对应不同订单号", "干线必填", "非必填，不填默认常规货品", "非必填", "干线运输必填", "干线运输必填", "干线必填", "干线必填", "干线必填", "干线必填", "干线必填", "干线必填", "干线必填", "整车必填", "干线必填", "干线必填，不填默认否", "干线必填，不填默认否", "干线必填，不填默认否", "干线必填，不填默认否", "干线运输需要保价时填写", "干线必填，不填默认否", "非必填"));
				
				dataDetailList.add(Arrays.asList("订单号", "商品条码", "商品数量", "商品箱数", "库存类型", "批次编码", "备注"));
				dataDetailList.add(Arrays.asList("(该行不要删除)必填", "必填", "必填", "非必填", "非必填", "非必填", "非必填"));
						
				for(Record us:recs) {
					
					 //订单
					dataList.add(Arrays.asList(us.getString("orderNo"), "北京01仓","否","","",
							DateUtils.formatDate(us.getString("pickup_time"), "yyyy-MM-dd HH:mm"),"常规-冷藏乳制品","","", 
							"",
							us.getString("consignee_name"),
							us.getString("consignee_phone"), 
							us.getString("consignee_provincename"),
							us.getString("consignee_cityname"),
							us.getString("consignee_areaname"),
							us.getString("consignee_addr"),
							DateUtils.formatDate(us.getString("deliver_date"), "yyyy-MM-dd HH:mm"),
							"","冷藏","","","","","","",""
							));

					//明细
					RecordSet detailRecord=GlobalLogics.getSysSold().getJiuYeTobOrderDetail(us.getString("orderNo"));
					
					for(Record r:detailRecord) {
						
						 // The date pattern uses the calendar year "yyyy", not the week-based "YYYY".
						 // Near the new year the two can differ.
						 String productionDate=DateUtils.formatDate(r.getString("production_date"), "yyyyMMdd");
						
						//订单明细
						dataDetailList.add(Arrays.asList(r.getString("order_no") , r.getString("bar_code").length()==0?r.getString("pro_id"):r.getString("bar_code"), 
								r.getString("pro_count"),"","正品",productionDate ,r.getString("deliver_request")));
						
					}
				}
				 
				// The workbook title gets a random string id; the stored file name uses a second,
				// separate id.
				byte[] buff = ie.genInnovJiyYeTob("JIUYE-TOB-"+startDate+"-"+RandomUtils.generateStrId(), dataList, dataDetailList); 
				StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(
						conf.getString("service.export.excel.fileStorage", ""));
				String file = "JIUYE-TOB-"+DateUtils.formatDate(startDate, "yyyyMMdd")+"-"+RandomUtils.generateStrId() + ".xls";
				
				OutputStream out = null;
				try {
					out = new BufferedOutputStream(sfs.create(file), 16384);
					IOUtils.copy(new ByteArrayInputStream(buff), out);
					out.flush();
					url = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
				}catch (IOException ee) {
					throw new ServerException(9101, ee);
				} finally {
					IOUtils.closeQuietly(out);
				}
			}
		 
			return url;
			
		}catch(Exception e) {
			return "导出失败";
		}
		
	}
 
	@WebMethod("sold/importJiuYeOrder")
	public Record importJiuYeOrder(HttpServletRequest req, QueryParams qp){
		String message="导入成功！";
		try{
			// Updates export state from an uploaded xls and returns a message; any exception
			// becomes "导入失败" followed by its message.
			Context ctx = PortalContext.getContext(req, qp, true, false);
			
			FileItem fileItem = qp.getFile("Filedata");
			String status = qp.getString("status");
			if (fileItem != null && fileItem.getSize() > 0L){
				message=updateExcelRecordStatus(ctx,fileItem,status);
			}else {
				message="上传的文件有问题";
			}
			 
		}catch(Exception e){
			message="导入失败"+e.getMessage();
			return Record.of("message", message);
		}
		
		return Record.of("message", message);
	}
	
	



	/**
	 * Reads order and waybill pairs from the first sheet, starting at the third row because the
	 * template has two header rows. Any empty or duplicate row blocks the whole file; otherwise
	 * each order is updated with its waybill and the given status, and failures are listed in the
	 * message.
	 */
	private String updateExcelRecordStatus(Context ctx,FileItem fileItem,String status){
		String message = "导入成功";
		jxl.Workbook wb = null;
		try {
			wb = jxl.Workbook.getWorkbook(fileItem.getInputStream());
		} catch (BiffException e) {
			e.printStackTrace();
			message = "EXCEL文件读取错误,请另存为 xls ,并且 sheet 和 文件名不要有特殊字符,最好是英文字符";
			return message;
		} catch (IOException e) {
			message = "EXCEL文件读取错误,请另存为 xls ,并且 sheet 和 文件名不要有特殊字符,最好是英文字符";
			return message;
		}
		jxl.Sheet[] sheet = wb.getSheets();
		int rowNum = 0;
		if(sheet!=null && sheet.length>0) {
			rowNum = sheet[0].getRows();
			Map<String,String> orderNos = new HashMap<>();//批次内重复单号检测
			Map<String,String> orderWaybillNos = new HashMap<>();
			String orderNo = "";
			String waybillNo = "";
			Map<Integer,String> errMess = new HashMap<Integer, String>();
			/** 模板格式固定  */
			for(int i=2;i<rowNum;i++){
				// column 0: order number, column 1: waybill number
				Cell[] cells = sheet[0].getRow(i);
				if(cells.length>=1){
					orderNo  = cells[0].getContents().trim();
					waybillNo = cells.length>1 ? cells[1].getContents().trim() : "";

					if(orderNo.length()<=0 || waybillNo.length()<=0) {
						// Error messages use 1-based row numbers, so sheet index i is reported as
						// row i+1.
						errMess.put(i, "第" + (i + 1) + "行的订单号或物流单号为空!<br>");
						continue;
					}
					// The first occurrence of an order number wins; every repeat is reported as a
					// duplicate.
					if(!orderNos.containsKey(orderNo)){
						orderNos.put(orderNo,orderNo);
						orderWaybillNos.put(orderNo,waybillNo);
					}else{
						errMess.put(i, "单号："+orderNo+"重复，请检查！<br>");
					}

				}
			}
			// Updates start only when no row had an error, so a file is applied completely or not
			// at all at the validation stage.
			if(errMess.size()<=0){
				if(orderNos.size()>0){
					String errorOrderNos = "";
					for(String order : orderNos.values()){
						try{
							// The orders are updated in the map's iteration order, not in sheet
							// order.
							boolean b = GlobalLogics.getSysSold().updateJiuYeOrderStatusByOrder(order,orderWaybillNos.get(order),status);
							if(!b){
								errorOrderNos += order + ";";
							}
						}catch (Exception e){
							// An exception stops the loop at once and reports the order that threw
							// it, together with any failures gathered before.
							return errorOrderNos.length()>0?"更新失败的单号："+errorOrderNos+"," + "出异常的单号为："+order:"出异常的单号为："+order;
						}
					}
					message = errorOrderNos.length()>0?"更新失败的单号："+errorOrderNos:message;
				}else{
					message = "此文件为空文件,请修正后上传";
				}
			}else{
				message = errMess.values().toString();
			}
		}
		return message;
	}

	@WebMethod("sold/testMap")
	public RecordSet testMap(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		// The region ids and the address default to fixed sample values.
		int proviceId=(int)qp.getInt("proviceId",110000);
		int cityId=(int)qp.getInt("cityId",110100);
		int areaId=(int)qp.getInt("areaId",110105);
		String address=qp.getString("address","苹果社区");

		RecordSet returnSet=GlobalLogics.getMallDeliverLogic().getProCountByAddress(proviceId,cityId,areaId,address);

		if(returnSet!=null){
			for(Record record:returnSet){
				System.out.println(record.getString("PRO_ID"));
				System.out.println(record.getString("PRO_NAME_SX"));
				System.out.println(record.getString("PRO_COUNT"));
			}
		}
		return returnSet;
	}

	@WebMethod("sold/jsd")
	public void jdsTest(HttpServletRequest req, QueryParams qp){
		Boolean isin=GlobalLogics.getAddressRoundLogic().checkDeliverInAround("69","110100","北京北京市朝阳区苹果社区北区");
		System.out.println(isin);
	}

	@WebMethod("sold/changeOrderStatus")
	public void changeOrderStatus(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		// Runs over one fixed delivery date. An order is completed when any of its delivery
		// records contains "签收"; it then gets status 16 and that record's push time as its
		// arrival, and any other order gets status 10.
		RecordSet recordSet = GlobalLogics.getSysSold().getAllHGOrderByPsrq("2017-04-17");
		for(Record record:recordSet){
			String orderNo = record.getString("ORDER_NO");
			boolean finishFalg = false;
			String deliveDate = "";
			RecordSet deliverRecordSet = GlobalLogics.getSysSold().getAllDeliverRecordByOrderNo(record.getString("ORDER_NO"));
			if(!deliverRecordSet.isEmpty() && deliverRecordSet.size()>0){
				for(Record deliverRecord:deliverRecordSet){
					if(deliverRecord.getString("CONTENT").indexOf("签收")>-1){
						deliveDate = deliverRecord.getString("PUSH_TIME");
						finishFalg = true;
						break;
					}
				}
			}
			if(finishFalg){
				//配送完成
				GlobalLogics.getSysSold().updateOrderStatusByOrderNo(orderNo,16);
				GlobalLogics.getSysSold().updateOrderArrived(record.getString("ORDER_NO"), deliveDate);
			}else{
				//未配送完成
				GlobalLogics.getSysSold().updateOrderStatusByOrderNo(orderNo,10);
			}
		}
	}

	@WebMethod("sold/testPrint")
	public Record testPrint(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		GlobalLogics.getSysSold().testPrint();
		return new Record();
	}

	@WebMethod("sold/buildAuditData")
	public Record buildAuditData(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		GlobalLogics.getSysSold().buildAuditData();
		return new Record();
	}

	@WebMethod("sold/checkOrderPickUpTime")
	public Record checkOrderPickUpTime(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		GlobalLogics.getSysSold().checkOrderPickUpTime();
		return new Record();
	}

	@WebMethod("sold/updateOrderPickUpTime")
	public Record updateOrderPickUpTime(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		GlobalLogics.getSysSold().updateOrderPickUpTime();
		return new Record();
	}

	@WebMethod("sold/updateWallBillNo")
	public Record updateWallBillNo(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		GlobalLogics.getSysSold().updateWallBillNo();
		return new Record();
	}

	@WebMethod("sold/getProductStockQuantity")
	public void getProductStockQuantity(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		// Looks up product stock for today with fixed warehouse ids and prints the first count.
		int offlineTypeId = ChannelUtil.getOfflineTypeId(1L);
		RecordSet productRecord = GlobalLogics.getMallHooksLogic().getProductStockQuantity(DateUtils.date(),"3040500995282352673","3131057163541641715",offlineTypeId,1);
		if(productRecord!=null && productRecord.size()>0){
			System.out.println(productRecord.get(0).getString("PRO_COUNT"));
		}
	}

	@WebMethod("sold/checkIfAdditionalCity")
	public boolean checkIfAdditionalCity(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		return GlobalLogics.getSysSold().checkIfAdditionalCity(qp.getString("cityName"));
	}

	@WebMethod("sold/getUserInfo")
	public void getUserInfo(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		// Calls updateWallBillNo, the same call as the updateWallBillNo endpoint.
		GlobalLogics.getSysSold().updateWallBillNo();
	}

	/**
	 * Creates a store order delivered to the store's own warehouse. Consignee and region come from
	 * the warehouse record and prices from the store-type price list. It is created with status 16
	 * and offline payment, then an import record is written for the new order so that it appears
	 * among the imports.
	 */
	@WebMethod("sold/storeCtreateOrder")
	public Record storeCtreateOrder(HttpServletRequest req, QueryParams qp) throws UnsupportedEncodingException {
		Context ctx = PortalContext.getContext(req, qp, true, false);
		Record out_rec = new Record();
		String kwId = qp.checkGetString("kwId");
		String storeType = qp.checkGetString("storeType");
		String mallOrderSequence = qp.getString("mallOrderSequence");
		t_sys_kw kw = ChannelUtil.getKw(kwId);
		String CONSIGNEE_NAME = kw.getConsigneeName();
		String CONSIGNEE_PHONE = kw.getConsigneePhone();
		String CONSIGNEE_ADDR = kw.getConsigneeAddr();
		String CONSIGNEE_HOUSENUM = "";
		String PROVINCE = kw.getProvince();
		String CITY = kw.getCity();
		String AREA = kw.getArea();
		kw.getAreaId();
		int PSCS = 1;
		// The channel is derived from the warehouse rather than taken from the request.
		int CHANNEL_ID = GlobalLogics.getMallDeliverLogic().getChannelIdByKwId(kwId);
		String CHANNEL_ORDER_ID = "";
		int BUY_TYPE = (int)qp.checkGetInt("BUY_TYPE");
		int SPEC = 6;
		// The delivery date is the full current timestamp, not a date alone.
		String PSRQ = DateUtils.now();
		String OTHER_ORDER_NO = "";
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
		// storeType is stored as the order's buy type and also selects the price list below.
		orderErpEntity.setBuyType(storeType);
		orderErpEntity.setFreight(0.0F);
		orderErpEntity.setRemark("");
		orderErpEntity.setStatus(16);
		orderErpEntity.setSpec(SPEC);
		orderErpEntity.setChannelId(CHANNEL_ID);
		orderErpEntity.setSoldTypeId(6);
		orderErpEntity.setSoldDeptId(12);
		orderErpEntity.setChannelOrderNo(CHANNEL_ORDER_ID);
		orderErpEntity.setDcId(kwId);
		orderErpEntity.setPayType(OrderConstants.OrderPayType.offlinePay);
		List<OrderErpProductEntity> orderErpProductEntityList = new ArrayList<>();
		// PRO_VALUES: comma separated "id@quantity" pairs (group ids when BUY_TYPE is 1, product ids otherwise)
		String PRO_VALUES = qp.checkGetString("PRO_VALUES");
		List<String> ls_p = StringUtils2.splitList(PRO_VALUES, ",", true);
		float totalAmount = 0.0F;
		StringBuffer sp_long_name = new StringBuffer();
		for(String pro_str : ls_p){
			List<String> lp = StringUtils2.splitList(pro_str, "@", true);
			if(lp.size()<2){
				continue;
			}
			if(BUY_TYPE==1){
				OrderErpProductEntity op = new OrderErpProductEntity();
				Record groupRecord = GlobalLogics.getSysProduct().getSingleGroupBase(lp.get(0));
				op.setGroupId(lp.get(0));
				op.setGroupName(groupRecord.getString("GROUP_NAME"));
				op.setGroupType(2);
				op.setProductId("");
				op.setProductName("");
				op.setQuantity(Integer.parseInt(lp.get(1)));
				// Prices come from the speedup logic for this store type rather than from the
				// product table.
				float price = Float.parseFloat(GlobalLogics.getMallSpeedupLogic().getMallSpeedupProductPrice(lp.get(0), storeType));
				op.setUnitPrice(price);
				orderErpProductEntityList.add(op);
				// totalAmount is unit price × quantity × PSCS, and PSCS is 1 here; "P1@3" at 4.5
				// adds 13.5.
				totalAmount += price * Integer.parseInt(lp.get(1)) * PSCS;
				sp_long_name.append(groupRecord.getString("GROUP_NAME")).append("(").append(lp.get(1)).append(")");
				continue;
			}
			OrderErpProductEntity op = new OrderErpProductEntity();
			Record productRecord = GlobalLogics.getSysProduct().getExistsProID(lp.get(0));
			op.setGroupId("");
			op.setGroupName("");
			op.setGroupType(4);
			op.setProductId(lp.get(0));
			op.setProductName(productRecord.getString("PRO_NAME"));
			op.setQuantity(Integer.parseInt(lp.get(1)));
			float price = Float.parseFloat(GlobalLogics.getMallSpeedupLogic().getMallSpeedupProductPrice(lp.get(0), storeType));
			op.setUnitPrice(price);
			orderErpProductEntityList.add(op);
			totalAmount += price * Integer.parseInt(lp.get(1)) * PSCS;
			sp_long_name.append(productRecord.getString("PRO_NAME")).append("(").append(lp.get(1)).append(")");
		}
		// The import record uses group type 2 for group purchases and 4 otherwise.
		int GROUP_TYPE = 4;
		if(BUY_TYPE==1){
			GROUP_TYPE = 2;
		}
		DecimalFormat df = new DecimalFormat("#.##");
		// The pay amount is the total formatted to at most two decimals, as in manual_create.
		float tmpPayamount = Float.parseFloat(df.format(totalAmount));
		orderErpEntity.setPayAmount(tmpPayamount);
		orderErpEntity.setOrderErpDeliverEntities(orderErpProductEntityList);
		ServiceResult result = GlobalLogics.getOrderImportLogic().ErpCreateOrder(orderErpEntity);
		String OrderMainNo = "";
		if(result.success()){
			Integer random = new Random().nextInt();
			t_users t_users1 = GlobalLogics.getUser().getUserById(ctx.getUser_id());
			// The import record is filed under a channel order number made of "ZT_ORDER-", today's
			// date and a random int, which may be negative, with the operator's name and mobile as
			// consignee.
			Record rec = GlobalLogics.getSysSold().saveOrderImportRecord(CHANNEL_ID, "ZT_ORDER-" + DateUtils.date() + "-" + random,
					t_users1.getDisplayName(), t_users1.getMobile(), CONSIGNEE_ADDR, PROVINCE, CITY, AREA, PSRQ, SPEC,
					sp_long_name.toString(), PSRQ, String.valueOf(totalAmount), "", "", "", GROUP_TYPE, "", "", "", "", 1, 1);
			OrderMainNo = result.getDynamicData().toString();
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(OrderMainNo);
			// The store info is linked to the first sub-order of the new main order.
			GlobalLogics.getSysSold().createOrderStoreInfo(OrderMainNo, all_order_no.get(0).getString("ORDER_NO"), storeType, mallOrderSequence);
			// The import record is marked as imported (1) against the new main order.
			GlobalLogics.getSysSold().updateImportStatus(rec.getString("IMPORT_NO"), 1, OrderMainNo, "");
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, OrderMainNo, all_order_no.joinColumnValues("ORDER_NO", ","),
					req.getRemoteAddr(), Constants.orderUpdateType_create_manual, OTHER_ORDER_NO, "", orderErpEntity.toString());
			out_rec.put("RESULT", 1);
			out_rec.put("ORDER_MAIN_NO", OrderMainNo);
		}else{
			String errors_str = result.getFirstErrorMessage();
			out_rec.put("RESULT", 0);
			out_rec.put("ERRORS", errors_str);
		}
		return out_rec;
	}

	@WebMethod("sold/create_export_orders_files")
	public void create_export_orders_files(HttpServletRequest req, QueryParams qp) throws IOException {
		// Exports every order in fixed ten-day windows, one file per window.
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-01-01","2017-01-10"),"2017-01-01","2017-01-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-01-11","2017-01-20"),"2017-01-11","2017-01-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-01-21","2017-01-31"),"2017-01-21","2017-01-31");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-02-01","2017-02-10"),"2017-02-01","2017-02-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-02-11","2017-02-20"),"2017-02-11","2017-02-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-02-21","2017-02-28"),"2017-02-21","2017-02-28");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-03-01","2017-03-10"),"2017-03-01","2017-03-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-03-11","2017-03-20"),"2017-03-11","2017-03-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-03-21","2017-03-31"),"2017-03-21","2017-03-31");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-04-01","2017-04-10"),"2017-04-01","2017-04-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-04-11","2017-04-20"),"2017-04-11","2017-04-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-04-21","2017-04-30"),"2017-04-21","2017-04-30");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-05-01","2017-05-10"),"2017-05-01","2017-05-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-05-11","2017-05-20"),"2017-05-11","2017-05-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-05-21","2017-05-31"),"2017-05-21","2017-05-31");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-06-01","2017-06-10"),"2017-06-01","2017-06-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-06-11","2017-06-20"),"2017-06-11","2017-06-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-06-21","2017-06-30"),"2017-06-21","2017-06-30");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-07-01","2017-07-10"),"2017-07-01","2017-07-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-07-11","2017-07-20"),"2017-07-11","2017-07-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-07-21","2017-07-31"),"2017-07-21","2017-07-31");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-08-01","2017-08-10"),"2017-08-01","2017-08-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-08-11","2017-08-20"),"2017-08-11","2017-08-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-08-21","2017-08-31"),"2017-08-21","2017-08-31");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-09-01","2017-09-10"),"2017-09-01","2017-09-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-09-11","2017-09-20"),"2017-09-11","2017-09-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-09-21","2017-09-30"),"2017-09-21","2017-09-30");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-10-01","2017-10-10"),"2017-10-01","2017-10-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-10-11","2017-10-20"),"2017-10-11","2017-10-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-10-21","2017-10-31"),"2017-10-21","2017-10-31");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-11-01","2017-11-10"),"2017-11-01","2017-11-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-11-11","2017-11-20"),"2017-11-11","2017-11-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-11-21","2017-11-30"),"2017-11-21","2017-11-30");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-12-01","2017-12-10"),"2017-12-01","2017-12-10");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-12-11","2017-12-20"),"2017-12-11","2017-12-20");
		makeFiles(GlobalLogics.getSysSold().allOrders("2017-12-21","2017-12-31"),"2017-12-21","2017-12-31");
	}



 
/**
 * Writes one export file for the order rows and returns an empty string. The file name depends
 * only on the two dates, so a rerun for the same range gets the same name.
 */
public static String  makeFiles(RecordSet recs ,String START_DATE,String END_DATE) throws IOException{
	InnovExcel ie = new InnovExcel();
	List<List<String>> dataList= new ArrayList<List<String>>();
	dataList.add(Arrays.asList(new String[]{"客户名称","送货省份","送货城市","送货地址","渠道","订单号","产品代码","产品名称","数量","运输体积","运输重量","销售金额","发货城市","发货地址"}));
	for(Record us : recs){
		
		dataList.add(Arrays.asList(new String[]{us.getString("CONSIGNEE_NAME"),us.getString("CONSIGNEE_PROVINCENAME"),
				us.getString("CONSIGNEE_CITYNAME"),us.getString("CONSIGNEE_AREANAME")+us.getString("CONSIGNEE_ADDR")+us.getString("CONSIGNEE_HOUSENUM"),
				us.getString("CHANNEL_NAME"),us.getString("ORDER_NO"),"",us.getString("PRO_DETAILS"),us.getString("PRO_COUNTS"),"","",us.getString("PAY_AMOUNT"),
				us.getString("SEND_CITY"),us.getString("SEND_ADDR")}));
	}

	String titName = START_DATE + "-" + END_DATE;

	byte[] buff = ie.genMakeFiles(titName, dataList,START_DATE.replace("-", "")+"-"+END_DATE.replace("-", "")); 
	
	Configuration conf = GlobalConfig.get();
	StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(conf.getString("service.export.excel.fileStorage", ""));
	
	String file = "all_orders_" + START_DATE.replace("-", "") + "_" + END_DATE.replace("-", "") + ".xls";

	OutputStream out = null;
	try {
		// The output buffer is sized to the whole workbook, so the copy fills it in one pass.
		out = new BufferedOutputStream(sfs.create(file), buff.length);
		IOUtils.copy(new ByteArrayInputStream(buff), out);
		out.flush();
	} catch (IOException e) {
		throw new ServerException(9101, e);
	} finally {
		IOUtils.closeQuietly(out);
	}
	
	
	recs = null;
	ie = null;
	return "";

}

	@WebMethod("sold/cancelStoreOrder")
	public boolean cancelStoreOrder(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
        String orderMainNo = qp.checkGetString("orderMainNo");
        String cancelReason= qp.checkGetString("cancelReason");
        int orderType = (int)qp.getInt("orderType", InventoryConfig.yunyingId.intValue());
        Record orderMainRecord=OrderUtil.getOrderMain_by_orderMainNo(orderMainNo);
        String customerId = orderMainRecord != null?orderMainRecord.getString("CUSTOMER_ID"):"00000000-0000-0000-0000-000000000000";
        // Uses cancelStoreOrder instead of cancelCustomerOrder; the rest follows cancelOrder.
        Record rec = GlobalLogics.getMallOrderLogic().cancelStoreOrder(customerId, orderMainNo,2, orderType);
        if(rec.getInt("status") == 1){
        	RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(orderMainNo);
        	GlobalLogics.getSysSold().saveCancelOrderReason(orderMainRecord,all_order_no.joinColumnValues("ORDER_NO", ","), cancelReason);
        	GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, orderMainNo, all_order_no.joinColumnValues("ORDER_NO", ","),req.getRemoteAddr(), 
        			Constants.orderUpdateType_cancel_order, customerId, "", "");
        	return true;
        }else{
        	return false;
        }
	}
	
	@WebMethod("sold/aliNotify")
    public void aliNotify(HttpServletRequest req,HttpServletResponse rep, QueryParams qp) throws IOException {

		String message = "success";
		
		// Every request parameter is copied into a map, which is what the signature check runs
		// over.
		Map<String, String> params = new HashMap<String, String>();  
		Enumeration<String> parameterNames = req.getParameterNames();  
		while (parameterNames.hasMoreElements()) {  
		      String name = parameterNames.nextElement();  
		      params.put(name, req.getParameter(name));  
		} 
		
		boolean signVerified = false; 
		try {  
			// rsaCheckV1 verifies the notification's signature with the configured public key and
			// UTF-8. An exception from the check leaves signVerified false and the reply "failed".
			signVerified = AlipaySignature.rsaCheckV1(params, Configs.getAlipayPublicKey(), "UTF-8"); 
		} catch (AlipayApiException e) {  
			e.printStackTrace();
			message = "failed";
		}  
		
		 if(signVerified){//验证成功  
		        //商户订单号  
		        String outtradeno = params.get("out_trade_no");  
		  
		        //交易状态  
		        String status = params.get("trade_status");  
		        // A notification for another app id is answered "failed" without touching any
		        // order.
		        if(!Configs.getAppid().equals(params.get("app_id"))){
		        	message = "failed";
		        }else{
		        	 if(status.equals("WAIT_BUYER_PAY")){  
		        		 //等待买家付款    
		             }else if(status.equals("TRADE_CLOSED")){  
		                 //在指定时间段内未支付时关闭的交易        
		             }else if(status.equals("TRADE_SUCCESS") || status.equals("TRADE_FINISHED")){  
		            	// 根据外部商户号修改订单状态
		             	String orderMainNo=outtradeno.substring(10,outtradeno.length());
		            	// The main order number is out_trade_no from its eleventh character on,
		            	// since the first ten characters are a prefix; "PREFIX0001ABC" gives
		            	// "ABC". The first sub-order of that main order gets status 16.
		            	RecordSet recordSet = GlobalLogics.getSysSold().getOrderListByOrderMainNo(orderMainNo);
		             	String orderNo = recordSet.get(0).getString("ORDER_NO");
		                GlobalLogics.getSysSold().updateOrderStatus(orderMainNo,orderNo,16);
		                	// 支付成功
		                
		             }
		        	
		        }
		 }else{ 
			 message = "failed";
        } 
		
		// The reply body is the plain text "success" or "failed".
		BufferedOutputStream out = new BufferedOutputStream(rep.getOutputStream());
		out.write(message.getBytes());
		out.flush();
		out.close();
		
    }
	
	
	/**
	 * 获取门店订单流水号
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/getMallOrderSequence")
    public Record getMallOrderSequence(HttpServletRequest req,HttpServletResponse rep, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String kwId = qp.checkGetString("kwId");
		// The sequence key is the warehouse id followed by today's date, so each warehouse and day
		// pair draws from its own sequence.
		long orderNum = Tools.genNaturalSequence(kwId + DateUtils.date());
		Record record = new Record();
		record.put("orderNum", orderNum);
		return record;
		
	}
	
	/**
	 * 获取某个订单下的商品信息
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/getOrderProduct")
    public RecordSet getOrderProduct(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
        String orderNo = qp.checkGetString("orderNo");
      
        RecordSet orderProductList = OrderUtil.getOrderProductByOrderNo(orderNo);
        return  orderProductList;
       
	}
	
	
	/**
	 * 获取门店订单相关信息
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/getMallOrderInfo")
    public Record getMallOrderInfo(HttpServletRequest req, QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
        String orderNo = qp.checkGetString("orderNo");
        Record record = new Record();
        RecordSet orderProductList = OrderUtil.getOrderProductByOrderNo(orderNo);
        RecordSet productList = new RecordSet();
        // Builds both a JSON product list and a PRO_VALUES string of "productId@quantity" pairs,
        // the format storeCtreateOrder reads.
        StringBuffer productValueSb = new StringBuffer();
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        String kwId = order.getString("DC_ID");
        for(Record orderProduct : orderProductList){
        	Record productRec =new Record();
        	String proId = orderProduct.getString("PRODUCT_ID");
        	String quantity = orderProduct.getString("QUANTITY");
        	productRec.put("groupType", 2);
        	productRec.put("productId", proId);
        	productRec.put("quantity", quantity);
        	// The comma is added only before the second and later pairs.
        	if(StringUtil.isEmpty(productValueSb.toString())){
        		productValueSb.append(proId).append("@").append(quantity);
        	}else{
        		productValueSb.append(",").append(proId).append("@").append(quantity);
            	}
        	productList.add(productRec);
        }
        record.put("product", JsonUtil.toJson(productList));
        record.put("PRO_VALUES", productValueSb.toString());
        record.put("kwId", kwId);
        return record;
	}
	
	
	
	/**
	 * 套餐拆补货操作接口
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/packageOrderProduct")
    public Record packageOrderProduct(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		String SPEC = qp.checkGetString("SPEC");
		L.info(ctx, "sold/packageOrderProduct"+ORDER_NO);
		// SPEC arrives as a string and is parsed here; a non-numeric value throws
		// NumberFormatException.
		boolean handleResult = GlobalLogics.getSysSold().packageOrderProduct(ctx, ORDER_NO, Integer.parseInt(SPEC));
		Record record = new Record();
		record.put("SUCCESS",handleResult);
		return record;
	}
	
	
	/**
	 * 门店销售信息
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/store_sold_statis")
    public Record getStoreSoldStatis(HttpServletRequest req,QueryParams qp) throws IOException {
		PortalContext.getContext(req, qp, true, true);
		String beginDate = qp.checkGetString("BEGIN_DATE");
		String endDate = qp.checkGetString("END_DATE");
		String kwId = qp.checkGetString("kwId");
		Record record = GlobalLogics.getSysSold().queryOrderStatis(beginDate,endDate,kwId);
		return record;
		
	}
	
	
	
	/**
	 * 门店订单退款
	 * @param req
	 * @param qp
	 * @return
	 * @throws IOException
	 */
	@WebMethod("sold/storeOrderRefund")
    public Record storeOrderRefund(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String orderMainNo = qp.checkGetString("orderMainNo");
		String refundAmount = qp.checkGetString("refundAmount");
		String orderPayId = qp.getString("orderPayId"); //线下、支付宝、微信
		//线下退款处理
		if(orderPayId.equals(String.valueOf(OrderConstants.OrderPayType.offlinePay))){
			Record rec = new Record();
			return rec.of("status", "1");
		}
		//支付宝退款处理
		if(orderPayId.equals(String.valueOf(OrderConstants.OrderPayType.aliType))){
			AliPayUtil aliPayUtil = new AliPayUtil();
			boolean flag = aliPayUtil.trade_refund(orderMainNo, refundAmount);
			// The refund is recorded whether or not the gateway call succeeded; only the returned
			// status reflects the outcome.
			GlobalLogics.getSysSold().addOrderRefund(ctx, orderMainNo,  refundAmount);
			if(flag){
				Record rec = new Record();
				return rec.of("status", "1");
			}else{
				Record rec = new Record();
				return rec.of("status", "0");
			}
		}
		//微信退款处理
		if(orderPayId.equals(String.valueOf(OrderConstants.OrderPayType.wechatType))){
			Record rec = new Record();
			return rec.of("status", "1");
		}
		Record rec = new Record();
		return rec.of("status", "0");
	}
	
	
	
	@WebMethod("sold/getOrderByMonth")
	public void getOrderByMonth(HttpServletRequest req, QueryParams qp){
		
		
		GlobalLogics.getSysSold().getOrderByMonth();
		
	}
	
	
	@WebMethod("sold/buildJsdOrderData")
	public void buildJsdOrderData(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().buildJsdOrderData();
	}
	
	@WebMethod("sold/buildRefundOrder")
	public void buildRefundOrder(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().buildRefundOrder();
	}
	

	@WebMethod("sold/cwDeliverInfo")
	public void cwDeliverInfo(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().cwDeliverInfo();
		
	}
	
	@WebMethod("sold/cwOrderCount")
	public Record cwOrderCount(final HttpServletRequest req, final QueryParams qp){
		
		return GlobalLogics.getSysSold().cwOrderCount();
	}
	
	
	@WebMethod("sold/buildAllOrderReport")
	public void buildAllOrderReport(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().buildAllOrderReport();
		
	}
	
	@WebMethod("sold/buildTmallDataFX")
	public void buildTmallDataFX(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().buildTmallDataFX();
	}
	
	
	@WebMethod("sold/buildChannelOrder")
	public void buildChannelOrder(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().buildChannelOrder();
	}
	
	@WebMethod("sold/getOrderNoByMonth")
	public void getOrderNoByMonth(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().getOrderNoByMonth();
		
	}
	
	
	
	
	
	@WebMethod("sold/cwFreeData")
	public void cwFreeData(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().buildCwFreeData();
		
	}
	
	
	@WebMethod("sold/getWxDeposit")
	public Record getWxDeposit(){
		
		return GlobalLogics.getSysSold().getWxDeposit("2017-12-01","2017-12-31");
		
	}
	
	@WebMethod("sold/getCouponOrder")
	public void getCouponOrder(final HttpServletRequest req, final QueryParams qp){
		
		GlobalLogics.getSysSold().getCouponOrder();
		
	}
	
	@WebMethod("sold/ff")
	public void ff(final HttpServletRequest req, final QueryParams qp){
		GlobalLogics.getSysSold().ff();
	}
	
	
	
	@WebMethod("sold/send_deliver_email_manual")
	public boolean send_deliver_email_manual(HttpServletRequest req,final QueryParams qp){
		
		PortalContext.getContext(req, qp, true, true);
		
		String THRQ = qp.getString("THRQ", DateUtils.now().substring(0,10));
		String DELIVER_ID = qp.getString("DELIVER_ID", "");
		
		GlobalLogics.getSysSold().sendDeliverEmailManual(THRQ, DELIVER_ID);
		
		return true;
		
	}
	

	@WebMethod("sold/get_deliver_email_all")
	public RecordSet get_deliver_email_all(HttpServletRequest req,final QueryParams qp){
		
		PortalContext.getContext(req, qp, true, true);
		
		String DELIVER_ID = qp.getString("DELIVER_ID", "");
		
		RecordSet recordSet = GlobalLogics.getSysSold().getDeliverMailSendHistory(DELIVER_ID);
		
		return recordSet;
	}
	
	
	
	@WebMethod("sold/s0")
	public void changeOrder(HttpServletRequest req,final QueryParams qp){
		GlobalLogics.getSysSold().updateDailyTaskToWriteSoldReport(qp.getString("S"),qp.getString("E"));
	}
	
	@WebMethod("sold/changeOldOrderStatus")
	public void changeOldOrderStatus(HttpServletRequest req,final QueryParams qp){
		GlobalLogics.getSysSold().changeOrderStatus();
	}
	
	
	
	 
	@WebMethod("sold/update_sold_data")
	public void update_sold_data(HttpServletRequest req,final QueryParams qp){
		GlobalLogics.getSysSold().dailyTaskToWriteSoldReport(qp.getString("D",DateUtils.now().substring(0,10)));
	}
	
	
	
	@WebMethod("sold/update_sold_data_count")
	public void update_sold_data_count(HttpServletRequest req,final QueryParams qp){
		// Fixed warehouse ids whose daily counts are rebuilt.
		List<String> ls_kw_id = new ArrayList<>();
		ls_kw_id.add("3040500995282352673");
		ls_kw_id.add("3081977233866209944");
		ls_kw_id.add("3154474960186441723");
		ls_kw_id.add("3095901450406408540");
		// By default every report type from SoldReportUtil is rebuilt; a comma-separated
		// reportType parameter limits the rebuild to those integer codes.
		List<Integer> reportType = SoldReportUtil.getTotalReportType();
		String type = qp.getString("reportType","");//指定更新哪张表,多张表用逗号分隔
		if(!type.isEmpty()){
			reportType = new ArrayList<>();
			for(String e: type.split(",")){
				reportType.add(Integer.valueOf(e));
			}
		}
		GlobalLogics.getSysSold().updateDailyTaskToWritePickReportCount(ls_kw_id, reportType,
				qp.getString("S",DateUtils.now().substring(0,10)), 
				qp.getString("E",DateUtils.now().substring(0,10)));
	}
	
	
	@WebMethod("sold/test2")
	public List<String> test2(HttpServletRequest req,final QueryParams qp){
		return GlobalLogics.getSysSold().test();
	}
	
	@WebMethod("sold/update_pick_data")
	public void update_pick_data(HttpServletRequest req,final QueryParams qp){
		GlobalLogics.getSysSold().updateDailyTaskToWritePickReport(
				qp.getString("S",DateUtils.now().substring(0,10)), 
				qp.getString("E",DateUtils.now().substring(0,10)));
	}
	
	
	@WebMethod("sold/data_get_finance_channel_list")
	public Record data_get_finance_channel_list(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int CHANNEL_ID =(int)qp.getInt("CHANNEL",999);
		
		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if(!p.equals("")){
			PAGE = (int)qp.getInt("PAGE", 0);
		}
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals("")){
			COUNT = (int)qp.getInt("COUNT",20);
		}else{
			COUNT = 20;
		}
		return GlobalLogics.getSysSold().getChannelOrderPageList(ctx,ORDER_NO,START_TIME,END_TIME,CHANNEL_ID,PAGE,COUNT);
	}
	
	
	@WebMethod("sold/excel_finance_channel_order")
	public Record excel_finance_channel_order(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int CHANNEL_ID =(int)qp.getInt("CHANNEL",999);
		
		return GlobalLogics.getSysSold().exportFinanceChannelOrder(ctx,ORDER_NO,START_TIME,END_TIME,CHANNEL_ID);
	}
	
	
	@WebMethod("sold/data_get_finance_tob_list")
	public Record data_get_finance_tob_list(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int OFFLINE_TYPE_ID =(int)qp.getInt("OFFLINE_TYPE_ID",999);
		
		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if(!p.equals("")){
			PAGE = (int)qp.getInt("PAGE", 0);
		}
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals("")){
			COUNT = (int)qp.getInt("COUNT",20);
		}else{
			COUNT = 20;
		}
		
		return GlobalLogics.getSysSold().getTobOrderPageList(ctx,ORDER_NO,START_TIME,END_TIME,OFFLINE_TYPE_ID,PAGE,COUNT);
	}
	
	
	@WebMethod("sold/excel_finance_tob_order")
	public Record excel_finance_tob_order(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int OFFLINE_TYPE_ID =(int)qp.getInt("OFFLINE_TYPE_ID",999);
		
		return GlobalLogics.getSysSold().exportFinanceTobOrder(ctx,ORDER_NO,START_TIME,END_TIME,OFFLINE_TYPE_ID);
	}
	
	@WebMethod("sold/data_get_finance_mannul_list")
	public Record data_get_finance_mannul_list(HttpServletRequest req,final QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String ORDER_NO =qp.getString("ORDER_NO","");
		String START_TIME =qp.getString("START_TIME","");
		String END_TIME =qp.getString("END_TIME","");
		int MANUAL_TYPE =(int)qp.getInt("MANUAL_TYPE",999);
		
		String p = qp.getString("PAGE","");
		int PAGE = 0;
		if(!p.equals("")){
			PAGE = (int)qp.getInt("PAGE", 0);
		}
		String c = qp.getString("COUNT","");
		int COUNT = 0;
		if(!c.equals("")){
			COUNT = (int)qp.getInt("COUNT",20);
		}else{
			COUNT = 20;
		}
		
		return GlobalLogics.getSysSold().getMannulOrderPageList(ctx,ORDER_NO,START_TIME,END_TIME,MANUAL_TYPE,PAGE,COUNT);
	}


	// 财务查看出副单
	@WebMethod("sold/excel_finance_mannul_order")
	public Record excel_finance_mannul_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int MANUAL_TYPE=(int)qp.getInt("MANUAL_TYPE", 999);
		return GlobalLogics.getSysSold().exportFinanceMannulOrder(ctx, ORDER_NO, START_TIME, END_TIME, MANUAL_TYPE);	
	}
	//财务查看小程序数据列表
	@WebMethod("sold/data_get_finance_wx_list")
	public Record data_get_finance_wx_list(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int CHANNEL=(int)qp.getInt("CHANNEL", 999);
		String pageParam = qp.getString("PAGE","");
		int PAGE = 0;
		if(!pageParam.equals("")){
			PAGE=(int) qp.getInt("PAGE", 0);
		}
		String countParam = qp.getString("COUNT", "");
		int COUNT = 0;
		if(!countParam.equals("")){
			COUNT=(int) qp.getInt("COUNT", 20);
		}else {
			COUNT = 20;
		}
		return GlobalLogics.getSysSold().getWxOrderPageList(ctx, ORDER_NO, START_TIME, END_TIME, CHANNEL, PAGE, COUNT);
	}
	// 财务导出小程序数据
	@WebMethod("sold/excel_finance_wx_order")
	public Record excel_finance_wx_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int CHANNEL=(int)qp.getInt("CHANNEL", 999);
		return GlobalLogics.getSysSold().exportFinanceWxOrder(ctx, ORDER_NO, START_TIME, END_TIME, CHANNEL);	
	}
	//财务查看天猫数据会
	@WebMethod("sold/data_get_finance_tmall_list")
	public Record data_get_finance_tmall_list(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int OFFLINE_TYPE_ID=(int)qp.getInt("OFFLINE_TYPE_ID", 999);
		String pageParam = qp.getString("PAGE","");
		int PAGE = 0;
		if(!pageParam.equals("")){
			PAGE=(int) qp.getInt("PAGE", 0);
		}
		String countParam = qp.getString("COUNT", "");
		int COUNT = 0;
		if(!countParam.equals("")){
			COUNT=(int) qp.getInt("COUNT", 20);
		}else {
			COUNT = 20;
		}
		return GlobalLogics.getSysSold().getTmallOrderPageList(ctx, ORDER_NO, START_TIME, END_TIME, OFFLINE_TYPE_ID,PAGE,COUNT);
	}
	//财务导出天猫数据
	@WebMethod("sold/excel_finance_tmall_order")
	public Record excel_finance_tmall_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		int OFFLINE_TYPE_ID=(int)qp.getInt("OFFLINE_TYPE_ID", 999);
		return GlobalLogics.getSysSold().exportFinanceTmallOrder(ctx, ORDER_NO, START_TIME, END_TIME, OFFLINE_TYPE_ID);	
	}
	//财务查看微信充值列表
	@WebMethod("sold/data_get_finance_wxAmount_list")
	public Record data_get_finance_wxAmount_list(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		return GlobalLogics.getSysSold().getWxDeposit(START_TIME, END_TIME);	
	}
	
	//财务导出微信充值列表	
	@WebMethod("sold/excel_finance_wxAmount_order")
	public String excel_finance_wxAmount_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		return GlobalLogics.getSysSold().exportFinanceWxAmountOrder(ctx, START_TIME, END_TIME);	
	}
	

	//系统关联查询数据
	@WebMethod("sold/data_get_finance_allOrder_list")
	public Record data_get_finance_allOrder_list(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		String pageParam = qp.getString("PAGE","");
		int PAGE = 0;
		if(!pageParam.equals("")){
			PAGE=(int) qp.getInt("PAGE", 0);
		}
		String countParam = qp.getString("COUNT", "");
		int COUNT = 0;
		if(!countParam.equals("")){
			COUNT=(int) qp.getInt("COUNT", 20);
		}else {
			COUNT = 20;
		}
		return GlobalLogics.getSysSold().getAllOrderPageList(ctx, ORDER_NO, START_TIME, END_TIME, PAGE, COUNT);
	}
	//系统管理导出所有
	@WebMethod("sold/excel_finance_allOrder_order")
	public Record excel_finance_allOrder_order(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,true);
		String ORDER_NO=qp.getString("ORDER_NO","");
		String START_TIME=qp.getString("START_TIME","");
		String END_TIME=qp.getString("END_TIME","");
		return GlobalLogics.getSysSold().exportFinanceAllOrder(ctx, ORDER_NO, START_TIME, END_TIME);	
	}
	
	
	
	@WebMethod("sold/testRecord")
	public RecordSet testRecord(){
		String START_TIME = "2017-09-01";
		String END_TIME = "2017-09-30";
		String CHANNEL_ID = "999";			//销售渠道
		String CHANNEL_ID_LX = "1";			//区域查询方式
		String PROVINCE = "";
		String CITY = "";
		String AREA = "";
		String PRO_TYPES = "";
		RecordSet list = (RecordSet) GlobalLogics.getSysSold()
				.dailyReport(CHANNEL_ID, START_TIME, END_TIME, CHANNEL_ID_LX,PRO_TYPES);
		return list;
	}
	
	@WebMethod("sold/testPackage")
	public Record testPackage(){
		String START_TIME = "2017-10-28";
		String END_TIME = "2017-11-30";
		String CHANNEL_ID = "9";

		Record list = GlobalLogics.getSysSold().testPackage(CHANNEL_ID, START_TIME, END_TIME);

		return list;
	}
	
	
	/**修改订单关联*/
	@WebMethod("sold/orderRePackage")
	public void orderRePackage(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().flashSoldData(qp.getString("S"), qp.getString("E"));
	}
	
	
	
	@WebMethod("sold/getCustomerAndOrder")
	public void getCustomerAndOrder(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().getCustomerAndOrder();
	
	}
	
	@WebMethod("sold/updateOrderPackageSku")
	public void updateOrderPackageSku(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().updateOrderPackageSku();
	}
	
	
	
	@WebMethod("sold/sendDeliverEmail")
	public void sendDeliverEmail(HttpServletRequest req,QueryParams qp){
		TimeUtils timeUtils = new TimeUtils();
		// Rebuilds the sold, pickup and count reports for yesterday and for the date four days
		// back (offset -4), for the same fixed warehouses.
		String yesterday = timeUtils.getOtherDaySimple(DateUtils.now().substring(0, 10),-1);
		String three_days_before = timeUtils.getOtherDaySimple(DateUtils.now().substring(0, 10),-4);
		List <String> ls_kw_id = new ArrayList<String>();
		ls_kw_id.add("3040500995282352673");
		ls_kw_id.add("3081977233866209944");
		ls_kw_id.add("3154474960186441723");
		ls_kw_id.add("3095901450406408540");
		
		GlobalLogics.getSysSold().dailyTaskToWriteSoldReport(yesterday);
		GlobalLogics.getSysSold().dailyTaskToWritePickupReport(yesterday);
		GlobalLogics.getSysSold().updateDailyTaskToWritePickReportCount(ls_kw_id,SoldReportUtil.getTotalReportType(),yesterday,yesterday);
		
		GlobalLogics.getSysSold().dailyTaskToWriteSoldReport(three_days_before);
		GlobalLogics.getSysSold().dailyTaskToWritePickupReport(three_days_before);
		GlobalLogics.getSysSold().updateDailyTaskToWritePickReportCount(ls_kw_id,SoldReportUtil.getTotalReportType(),three_days_before,three_days_before);
	}
	
	
	@WebMethod("sold/handleErrorOrder")
	public void handleErrorOrder(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().handleErrorOrder();
	}
	
	
	/**实时查询下载*/
	@WebMethod("sold/export_order_data_result")
	public String export_order_data_result(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String START_TIME=qp.getString("beginTime","");
		String END_TIME=qp.getString("endTime","");	
		return GlobalLogics.getSysSold().exportFinanceWxAmountOrder(ctx, START_TIME, END_TIME);	
	}
	
	/**微信数据 - 拉取充值数据**/
	@WebMethod("sold/export_wx_deposit_result")
	public String export_wx_deposit_result(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String START_TIME=qp.getString("beginTime","");
		String END_TIME=qp.getString("endTime","");	
		return GlobalLogics.getSysSold().exportFinanceWxAmountOrder(ctx, START_TIME, END_TIME);	
	}
	
	/**实时查询分部导出*/
	@WebMethod("sold/exportByPart")
	public String exportByPart(HttpServletRequest req,QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		String depType=qp.getString("depType","");
		String flag=qp.getString("flag","");
		String START_TIME=qp.getString("beginTime","");
		String END_TIME=qp.getString("endTime","");	
		return GlobalLogics.getSysSold().exportByPart(ctx, flag, depType, START_TIME, END_TIME);	
	}
	
	@WebMethod("sold/exportCashticketExcel")
	public void exportCashticketExcel(HttpServletRequest req,QueryParams qp) throws IOException {
		GlobalLogics.getSysSold().exportCashticketExcel();
	}
	
	@WebMethod("sold/exportCashticketExcel2017")
	public void exportCashticketExcel2017(HttpServletRequest req,QueryParams qp) throws IOException {
		GlobalLogics.getSysSold().exportCashticketExcel2017();
	}
	
	
	/**实时查询导出**/
	@WebMethod("sold/export_finance_search_result")
	public String export_finance_search_result(HttpServletRequest req, QueryParams qp) throws IOException {
		// The export runs with a null context; channel, order, channel order, consignee and
		// creator filters are read with checkGetString.
		Context ctx = null;
		String channelId=qp.checkGetString("channelId");
		String orderNo=qp.checkGetString("orderNo");
		String channelOrderNo=qp.checkGetString("channelOrderNo");
		String consigneeName=qp.checkGetString("consigneeName");
		String consigneePhone=qp.checkGetString("consigneePhone");
		String createUser=qp.checkGetString("createUser");
		String orderClass=qp.getString("orderClass");
		String orderStatus=qp.getString("orderStatus");
		
		String dept=qp.getString("dept");
		String buyType=qp.getString("buyType");
		String orderSource=qp.getString("orderSource");
		String pickupS=qp.getString("pickupS");
		String pickupE=qp.getString("pickupE");
		String completeTimeS=qp.getString("completeTimeS");
		String completeTimeE=qp.getString("completeTimeE");
		String createTimeS=qp.getString("createTimeS");
		String createTimeE=qp.getString("createTimeE");
		String deliverId=qp.getString("deliver");
	
		String province=qp.getString("PROVINCE");
		String city=qp.getString("CITY");
		String area=qp.getString("AREA");
		String productIds=qp.getString("productIds","999");
		String proType=qp.getString("proType","999");
		return  GlobalLogics.getSysSold().exportFinanceSearchResult(ctx, channelId, orderNo, channelOrderNo, consigneeName,  consigneePhone, createUser, orderClass, orderStatus,  dept, buyType, orderSource, pickupS, pickupE, completeTimeS, completeTimeE, createTimeS, createTimeE, deliverId, province, city, area, proType, productIds);
	}
	

	/**
	 * 众筹订单退款
	 */
	@WebMethod("sold/doCrowdOrdersRefund")
	public Record doCrowdOrdersRefund(HttpServletRequest req,QueryParams qp) throws IOException{
		Context ctx = PortalContext.getContext(req,qp,true,false);
		return GlobalLogics.getSysSold().doCrowdOrdersRefundList(ctx);	
	}
	
	
	@WebMethod("sold/cwData")
	public void cwData(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().buildCwData();
	
	}
	
	@WebMethod("sold/getFxOrderInfo")
	public void getFxOrderInfo(HttpServletRequest req,QueryParams qp){
		GlobalLogics.getSysSold().getFxOrderInfo();
	
	}
	

	@WebMethod("sold/importTmallRefundData")
	public void importTmallRefundData(HttpServletRequest req,QueryParams qp) throws IOException {
		// Clears the stored refund data, then imports every data row of the first sheet of a fixed
		// local file, one row per call.
		GlobalLogics.getSysSold().deleteTmallRefundData();
		HSSFCell cell;
		// "0" keeps numbers as whole numbers, "0.00" keeps two decimals, and the date format turns
		// date-coded numbers into timestamps.
		DecimalFormat df = new DecimalFormat("0");// 格式化number
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 格式化日期字符串
		DecimalFormat nf = new DecimalFormat("0.00");// 格式化数字
		String fileName = "C:/Users/exampleuser/tmall_refund.xls";
	    File file = new File(fileName);
	    HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(file));
		HSSFSheet sheet = workbook.getSheetAt(0);

		// Row 0 is the header, and null rows are skipped.
		for (int i = sheet.getFirstRowNum(); i < sheet.getPhysicalNumberOfRows(); i++) {
			HSSFRow row = sheet.getRow(i);
			ArrayList<String> colList = new ArrayList<String>();
			// 跳过空行和表头
			if(row == null || i == 0){
				continue;
			}
			// 循环Excel的列
			for (int j = row.getFirstCellNum(); j <= row.getLastCellNum(); j++) {
				cell = row.getCell((int) j);
				if (null != cell&&HSSFCell.CELL_TYPE_BLANK != cell.getCellType()) {

					Object obj = null;
					// 对每个单元格的格式进行判断，分配不同的值类型
					switch (cell.getCellType()) {
					case HSSFCell.CELL_TYPE_BOOLEAN:
						obj = cell.getBooleanCellValue();
						break;
					case HSSFCell.CELL_TYPE_NUMERIC:
						// 对日期格式进行特殊处理
						if ("@".equals(cell.getCellStyle().getDataFormatString())) {
							obj = df.format(cell.getNumericCellValue());
						} else if ("General".equals(cell.getCellStyle().getDataFormatString())) {
							obj = nf.format(cell.getNumericCellValue());
						} else {
							obj = sdf.format(HSSFDateUtil.getJavaDate(cell.getNumericCellValue()));
						}
						break;
					case HSSFCell.CELL_TYPE_STRING:
						obj = cell.getStringCellValue();
						break;
					case HSSFCell.CELL_TYPE_BLANK:
						obj = "";
						break;
					default:
						// 此处默认为String...
						obj = cell.toString();
						break;
					}// end switch
					colList.add(obj.toString());
				} else {
					////判断最后一列是否为空
					if(j != row.getLastCellNum()){
						// Blank or missing cells inside the row are kept as empty strings, so
						// later columns stay in position.
						colList.add("");						
					}
				} // end if
			} // end for j
			//导入一行退款数据
			GlobalLogics.getSysSold().importTmallRefundData(colList, i);		
		}
	}

	@WebMethod("sold/buildTmallData")
	public void buildTmallData(HttpServletRequest req,QueryParams qp){
		// Uses a fixed one-month range, like the other one-off builders below.
		String startTime = "2018-05-01 00:00:00";
		String endTime = "2018-05-31 23:59:59";
		GlobalLogics.getSysSold().buildTmallData(startTime, endTime);
	
	}

	@WebMethod("sold/getDepositRecord")
	public void getDepositRecord(){
	   GlobalLogics.getSysSold().getDepositRecord("2018-05-01", "2018-05-31");	
	}
	
	@WebMethod("sold/getActiveOrder")
	public void getActiveOrder(HttpServletRequest req,QueryParams qp){
			String startTime = "2018-05-01 00:00:00";
			String endTime = "2018-05-31 23:59:59";
			GlobalLogics.getSysSold().getActiveOrder(startTime, endTime);
		}

	 
	@WebMethod("sold/wxTradeRecord")
	public void wxTradeRecord(HttpServletRequest req,QueryParams qp){
			String startTime = "2018-05-01 00:00:00";
			String endTime = "2018-05-31 23:59:59";
			GlobalLogics.getSysSold().wxTranstionRecord(startTime, endTime);
			GlobalLogics.getSysSold().wxOrderTranstionRecord(startTime, endTime);
			GlobalLogics.getSysSold().wxRefundExcel(startTime, endTime);
		}
	
	
	@WebMethod("sold/exportExcelExceptTmall")
	public void exportExcelExceptTmall(HttpServletRequest req,QueryParams qp){
		String startTime = "2018-06-01 00:00:00";
		String endTime = "2018-06-30 23:59:59";
		GlobalLogics.getSysSold().buildTobOrder(startTime, endTime);
	}
	
	@WebMethod("sold/buildCwDataOrder")
	public void buildCwDataOrder(HttpServletRequest req,QueryParams qp){
		String startTime = "2018-05-01";
		String endTime = "2018-06-01";
		GlobalLogics.getSysSold().buildCwDataOrder(startTime, endTime,0);
	}
	

	@WebMethod("sold/exportByPartForFinacial")
	public void exportByPartForFinacial(HttpServletRequest req) throws IOException {
		String flag = "2";
		String START_TIME = "2018-05-01 00:00:00";
		String END_TIME ="2018-05-31 23:59:59";
		// Exports materials for department types "0" to "4" with flag "2" over one fixed month.
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "0", START_TIME, END_TIME);
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "1", START_TIME, END_TIME);
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "2", START_TIME, END_TIME);
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "3", START_TIME, END_TIME);
		GlobalLogics.getSysSold().exportMaterialForCw(flag, "4", START_TIME, END_TIME);
	}
}
