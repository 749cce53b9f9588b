package com.mirifen.repertory.sold;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.service.express.ExpressService;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;

public class SoldServlet extends WebMethodServlet {
	
	private static final Logger L = Logger.getLogger(SoldServlet.class);

	@WebMethod("sold/refuse_tk")
	public boolean accept_tk(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String REFUND_ID = qp.getString("REFUND_ID");

		Record refund = GlobalLogics.getSysSold().getRefund(REFUND_ID);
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
		Context ctx = PortalContext.getContext(req, qp, true, true);

		String REFUND_ID = qp.getString("REFUND_ID", "");
		Record refundDetail = GlobalLogics.getSysSold().getRefundDetail(REFUND_ID);
		String ORDER_MAIN_NO = refundDetail.getString("ORDER_MAIN_NO");
		Record customer = GlobalLogics.getSysSold().getCustomer(ORDER_MAIN_NO);
		RecordSet pay = GlobalLogics.getSysSold().getOrderPayReally(ORDER_MAIN_NO, 1);
		Record order_main = GlobalLogics.getSysSold().getSingleSoldMainBase(ORDER_MAIN_NO);
		Record refund = GlobalLogics.getSysSold().getRefund(REFUND_ID);
		
		int CONTROL_TYPE = (int) qp.getInt("CONTROL_TYPE", 1);

		float all_zf = 0;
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
				if (p_.size() != 2)
					continue;
				String REFUND_PAY_ID = p_.get(0);
				Record refund_pay = GlobalLogics.getSysSold().getRefundPayDetail(REFUND_PAY_ID);
				int PAYTYPE_ID = (int) refund_pay.getInt("PAYTYPE_ID");

				if (PAYTYPE_ID == 2 || PAYTYPE_ID == 4 || PAYTYPE_ID == 5) {
					String TRADE_NO = "";
					float ORDER_AMOUNT = 0;
					for (Record pay_ : pay) {
						if (pay_.getString("PAYTYPE_ID").equals(String.valueOf(PAYTYPE_ID))) {
							TRADE_NO = pay_.getString("TRADE_NO");
							ORDER_AMOUNT = pay_.getFloat0("PAYAMOUNT");
						}
					}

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
								BigDecimal ORDER_AMOUNT_2 = (new BigDecimal(ORDER_AMOUNT))
										.setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
								BigDecimal REFUND_AMOUNT_2 = (new BigDecimal(p_.get(1)))
										.setScale(2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100));
								result = GlobalLogics.getWechatPayLogic().Refund(TRADE_NO, REFUND_PAY_ID,
										ORDER_AMOUNT_2.intValue(), REFUND_AMOUNT_2.intValue()); // 将金额处理为整型
							}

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

				if (PAYTYPE_ID == 3) {
					GlobalLogics.getSysSold().updateTkRefundDetail(REFUND_ID, PAYTYPE_ID,
							Float.parseFloat(p_.get(1)));
					all_tk += Float.parseFloat(p_.get(1));
				}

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

			ServiceResult result = GlobalLogics.getMallOrderLogic().complateRefund(REFUND_ID, ctx.getUser_id(), 2,
					all_tk, 0, all_zf - all_tk, refundDetail.getString("REASON"),
					(int) refund.getInt("REFUND_ORDER_TYPE"));

			if (result.success()) {
				if (refund.getString("ORDER_NO").length() > 0) {
					GlobalLogics.getProStorage().freeOccupy(refund.getString("ORDER_NO"), 1);
				} else {
					GlobalLogics.getProStorage().freeOccupyByOrderMainNo(refund.getString("ORDER_MAIN_NO"), 1);
				}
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

		FileItem file_item = qp.checkGetFile("Filedata");

		if (file_item != null && file_item.getSize() > 0) {
			
			String fileName = file_item.getName().substring(file_item.getName().lastIndexOf("\\") + 1,
					file_item.getName().length());
			String expName = "";
			if(fileName.contains(".")){
				expName = fileName.substring(fileName.lastIndexOf(".") + 1 , fileName.length());
			}
			
			String new_file_name = Long.toString(RandomUtils.generateId()) + "_O." + expName;
			
			Constants.uploadFileOSS(file_item, AliyunOSSDir.ORDER_IMG_STORAGE, new_file_name);
			
			String PIC_ID = String.valueOf(RandomUtils.generateId());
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
		return ExpressService.createWlOrder(deliver.getString("ORDER_INTERFACE_FLAG"), orderNo, true);
	}

}
