package com.mirifen.repertory.sold;
import com.mirifen.basedevss.ServiceResult;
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
import com.mirifen.entity.order.OrderErpEntity;
import com.mirifen.entity.order.OrderErpProductEntity;
import com.mirifen.entity.t_sys_kw;
import com.mirifen.entity.t_users;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.channel.core.ChannelUtil;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.servlet.http.HttpServletRequest;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.commons.fileupload.FileItem;

/**
 * Web endpoints for sold orders: importing waybill numbers from spreadsheets,
 * creating store orders and exporting order files by date range.
 */
public class SoldServlet extends WebMethodServlet {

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
						errMess.put(i, "第" + (i + 1) + "行的订单号或物流单号为空!<br>");
						continue;
					}
					if(!orderNos.containsKey(orderNo)){
						orderNos.put(orderNo,orderNo);
						orderWaybillNos.put(orderNo,waybillNo);
					}else{
						errMess.put(i, "单号："+orderNo+"重复，请检查！<br>");
					}

				}
			}
			if(errMess.size()<=0){
				if(orderNos.size()>0){
					String errorOrderNos = "";
					for(String order : orderNos.values()){
						try{
							boolean b = GlobalLogics.getSysSold().updateJiuYeOrderStatusByOrder(order,orderWaybillNos.get(order),status);
							if(!b){
								errorOrderNos += order + ";";
							}
						}catch (Exception e){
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
		GlobalLogics.getSysSold().updateWallBillNo();
	}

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
		int CHANNEL_ID = GlobalLogics.getMallDeliverLogic().getChannelIdByKwId(kwId);
		String CHANNEL_ORDER_ID = "";
		int BUY_TYPE = (int)qp.checkGetInt("BUY_TYPE");
		int SPEC = 6;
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
				float price = Float.parseFloat(GlobalLogics.getMallSpeedupLogic().getMallSpeedupProductPrice(lp.get(0), storeType));
				op.setUnitPrice(price);
				orderErpProductEntityList.add(op);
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
		int GROUP_TYPE = 4;
		if(BUY_TYPE==1){
			GROUP_TYPE = 2;
		}
		DecimalFormat df = new DecimalFormat("#.##");
		float tmpPayamount = Float.parseFloat(df.format(totalAmount));
		orderErpEntity.setPayAmount(tmpPayamount);
		orderErpEntity.setOrderErpDeliverEntities(orderErpProductEntityList);
		ServiceResult result = GlobalLogics.getOrderImportLogic().ErpCreateOrder(orderErpEntity);
		String OrderMainNo = "";
		if(result.success()){
			Integer random = new Random().nextInt();
			t_users t_users1 = GlobalLogics.getUser().getUserById(ctx.getUser_id());
			Record rec = GlobalLogics.getSysSold().saveOrderImportRecord(CHANNEL_ID, "ZT_ORDER-" + DateUtils.date() + "-" + random,
					t_users1.getDisplayName(), t_users1.getMobile(), CONSIGNEE_ADDR, PROVINCE, CITY, AREA, PSRQ, SPEC,
					sp_long_name.toString(), PSRQ, String.valueOf(totalAmount), "", "", "", GROUP_TYPE, "", "", "", "", 1, 1);
			OrderMainNo = result.getDynamicData().toString();
			RecordSet all_order_no = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(OrderMainNo);
			GlobalLogics.getSysSold().createOrderStoreInfo(OrderMainNo, all_order_no.get(0).getString("ORDER_NO"), storeType, mallOrderSequence);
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
}
