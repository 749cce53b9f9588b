package com.mirifen.repertory.sold;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.excel.InnovExcel;
import com.mirifen.basedevss.base.sfs.StaticFileStorage;
import com.mirifen.basedevss.base.util.ClassUtils2;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.ExcelUtil;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;

/*
 * Order-related web methods: cancelling an order, exporting and importing
 * JiuYe order sheets as Excel files.
 */
public class SoldServlet extends WebMethodServlet {
	
	@WebMethod("sold/cancelOrder")
	public boolean cancelOrder(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx= PortalContext.getContext(req, qp, true, true);
		
		String orderMainNo=qp.checkGetString("orderMainNo");
		
		String cancelReason=qp.checkGetString("cancelReason");
		
		int orderType=(int) qp.getInt("orderType",InventoryConfig.yunyingId);
		
		//查询订单 主订单表 得到 customerId
		Record orderMainRecord=OrderUtil.getOrderMain_by_orderMainNo(orderMainNo);
		
		// When no main order is found, an all-zero id stands in for the customer id, and the
		// cancel call still runs.
		String customerId=orderMainRecord!=null?orderMainRecord.getString("CUSTOMER_ID"):"00000000-0000-0000-0000-000000000000";
		
		Record rec=GlobalLogics.getMallOrderLogic().cancelCustomerOrder(customerId, orderMainNo,2,orderType);
		
		// Only a status of 1 from the cancel logic counts as success. Any other status skips the
		// cancel reason and history writes and returns false.
		if(rec.getInt("status")==1) {
			
			RecordSet all_order_no=GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(orderMainNo);
			
			// The cancel reason is stored against every sub-order number of the main order, joined
			// with commas.
			GlobalLogics.getSysSold().saveCancelOrderReason(orderMainRecord, all_order_no.joinColumnValues("ORDER_NO",","), cancelReason);
			
			// The history entry uses the caller's remote address and the same comma-joined
			// sub-order list.
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, orderMainNo, all_order_no.joinColumnValues("ORDER_NO",","), req.getRemoteAddr(), Constants.orderUpdateType_cancel_order,customerId, "", "");
			
			return true;
		}
		
		return false;
	}
	
	
	@WebMethod("sold/ExportJiuYeOrders")
	public String ExportJiuYeOrders(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx= PortalContext.getContext(req, qp, true, false);
		String startDate= qp.getString("startDate",DateUtils.date());
		// The export window is one day, from startDate up to startDate plus one day. For example,
		// 2024-03-01 gives an endDate of 2024-03-02.
		String endDate=DateUtils.getAddDateByDay(startDate, 1,"yyyy-MM-dd");
		int channelType= (int) qp.checkGetInt("channelType");
		 
		// getString is called with no default and then trimmed, so this parameter is expected to
		// be present.
		String orders= qp.getString("orders");
		
		int wlType=(int) qp.getInt("wlType",0);
		RecordSet recs=GlobalLogics.getSysSold().getExportJiuYeOrders(ctx,startDate, endDate,channelType, orders.trim(),wlType);
		 
		// Nothing matched the day and filters, so no file is written and no status is changed.
		if(recs.size()<=0) return "NO DATA";
		
		String message=exportJiuYeExcel(ctx,req,recs,startDate,endDate,channelType,wlType);
		
		//导出成功了之后 更新订单状态
		String updateMessage="";
		
		// Matches the exact failure text that exportJiuYeExcel returns. If that string changes in
		// one place and not the other, order statuses get updated even after a failed export.
		if(!message.equals("导出失败")) {
			List<String> orderNos=recs.getStringColumnValues("orderNo");
			
			// A status flag only for to-C orders using the default wlType 0. Every other channel
			// and wlType combination passes 0 to updateJiuYeOrderStatus.
			int isOnlyOneStatus=(channelType==1 && wlType==0)?1:0;
			
			updateMessage=GlobalLogics.getSysSold().updateJiuYeOrderStatus(orderNos,isOnlyOneStatus);
		}
		 
		// The result is the export URL (or failure text), an underscore, then the status-update
		// result. When the export failed, the part after the underscore is empty.
		return message+"_"+updateMessage+"";
	}
	
	/**
	 * Builds the Excel file and returns its URL, or "导出失败" if anything throws. Channel 1 is to-C:
	 * wlType 2 uses the MWS-TOC layout and any other wlType uses the JIUYE-TOC layout. Every other
	 * channel produces the JIUYE-TOB workbook with an order sheet and a detail sheet.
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
						// An empty bar code falls back to the product id.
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
						// This column holds city, area and street address concatenated together,
						// so it matches the single street-address header.
						row.put("consignee_cityname", us.getString("consignee_cityname")+us.getString("consignee_areaname")+us.getString("consignee_addr"));
						row.put("postCode", ""); 
						row.put("consignee_phone", us.getString("consignee_phone"));
						row.put("phoneNum", ""); 
						row.put("tranType", "");
						row.put("remark", ""); 
						row.put("startDate", startDate); 
						// The creation-time and payment-time columns are both filled with the
						// export start date.
						row.put("startDate2", startDate); 
						row.put("wlgognsi", ""); 
						row.put("waybillNo", ""); 
						row.put("sendRemark", ""); 
						row.put("fapiao", ""); 
						row.put("email", ""); 
					    
						dataList.add(row);
					}
					
					Record r=ExcelUtil.exportExcel(headList, dataList, "yyyyMMdd HH:mm:ss","MWS-TOC-");
					
					url=r.getString("url");
					
				}else {//其他配送
					
					// The number of headers and their order must match the row keys put below.
					// Columns are filled by position.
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
						// The delivery id is mapped to the logistics provider id this layout
						// expects.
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
				
				dataList.add(Arrays.asList("订单号", "出库仓名", "需要干线运输", "预设线路", "流向标志", "要求发货日期", "货品类型", "收货站点", "重量(千克)", "体积(方)", "收货人", "收货人电话", "收货省", "收货市", "收货区/县","收货地址","要求收货日期","整车车型","温度要求","是否装货","是否送货","是否卸货","是否保险","申明货值（元）","是否回单","备注"));
				// The second row holds instructions and must stay. Data rows are appended after
				// it.
				dataList.add(Arrays.asList("(该行不要删除)客户", "必填", "必填", "非必填，不填表示不预设线路", "非必填，不同流向的需对应不同订单号", "干线必填", "非必填，不填默认常规货品", "非必填", "干线运输必填", "干线运输必填", "干线必填", "干线必填", "干线必填", "干线必填", "干线必填", "干线必填", "干线必填", "整车必填", "干线必填", "干线必填，不填默认否", "干线必填，不填默认否", "干线必填，不填默认否", "干线必填，不填默认否", "干线运输需要保价时填写", "干线必填，不填默认否", "非必填"));
				
				dataDetailList.add(Arrays.asList("订单号", "商品条码", "商品数量", "商品箱数", "库存类型", "批次编码", "备注"));
				// The detail sheet likewise keeps its instruction row second.
				dataDetailList.add(Arrays.asList("(该行不要删除)必填", "必填", "必填", "非必填", "非必填", "非必填", "非必填"));
						
				for(Record us:recs) {
					
					 //订单
					dataList.add(Arrays.asList(us.getString("orderNo"), "北京01仓","否","","",
							DateUtils.formatDate(us.getString("pickup_time"), "YYYY-MM-dd HH:mm"),"常规-冷藏乳制品","","", 
							"",
							us.getString("consignee_name"),
							us.getString("consignee_phone"), 
							us.getString("consignee_provincename"),
							us.getString("consignee_cityname"),
							us.getString("consignee_areaname"),
							us.getString("consignee_addr"),
							DateUtils.formatDate(us.getString("deliver_date"), "YYYY-MM-dd HH:mm"),
							"","冷藏","","","","","","",""
							));

					//明细
					RecordSet detailRecord=GlobalLogics.getSysSold().getJiuYeTobOrderDetail(us.getString("orderNo"));
					
					// One detail query runs per order, and its lines go to the detail sheet keyed
					// by order_no.
					for(Record r:detailRecord) {
						
						 // In the date pattern, "YYYY" is week-based year in java.text formats.
						 // Near the new year it can differ from "yyyy".
						 String productionDate=DateUtils.formatDate(r.getString("production_date"), "YYYYMMdd");
						
						//订单明细
						dataDetailList.add(Arrays.asList(r.getString("order_no") , r.getString("bar_code").length()==0?r.getString("pro_id"):r.getString("bar_code"), 
								r.getString("pro_count"),"","正品",productionDate ,r.getString("deliver_request")));
						
					}
				}
				 
				byte[] buff = ie.genInnovJiyYeTob("JIUYE-TOB-"+startDate+"-"+RandomUtils.generateStrId(), dataList, dataDetailList); 
				StaticFileStorage sfs = (StaticFileStorage) ClassUtils2.newInstance(
						conf.getString("service.export.excel.fileStorage", ""));
				// A random id keeps file names unique across repeated exports on the same day. It
				// is a separate random id from the one used in the name on line 269.
				String file = "JIUYE-TOB-"+DateUtils.formatDate(startDate, "YYYYMMdd")+"-"+RandomUtils.generateStrId() + ".xls";
				
				OutputStream out = null;
				try {
					// The stream comes from the storage class named in configuration. It is
					// buffered at 16 KB.
					out = new BufferedOutputStream(sfs.create(file), 16384);
					IOUtils.copy(new ByteArrayInputStream(buff), out);
					out.flush();
					// The URL is built from a configurable pattern with %s replaced by the file
					// name. The default is /exportFileStorage/%s.
					url = String.format(conf.getString("service.export.excelPattern", "/exportFileStorage/%s"), file);
				}catch (IOException ee) {
					// This exception is caught by the outer catch, so the caller only sees "导出失败".
					throw new ServerException(9101, ee);
				} finally {
					// Runs on both success and failure, and ignores a null stream.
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
			Context ctx = PortalContext.getContext(req, qp, true, false);
			
			FileItem fileItem = qp.getFile("Filedata");
			String status = qp.getString("status");
			// An absent or zero-byte upload is rejected with a message instead of an exception.
			if (fileItem != null && fileItem.getSize() > 0L){
				message=updateExcelRecordStatus(ctx,fileItem,status);
			}else {
				message="上传的文件有问题";
			}
			 
		}catch(Exception e){
			// Any failure is returned as a message, including the exception text, rather than
			// thrown.
			message="导入失败"+e.getMessage();
			return Record.of("message", message);
		}
		
		return Record.of("message", message);
	}
	
	
}
