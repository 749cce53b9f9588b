package com.mirifen.repertory.sold;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.basedevss.base.web.webmethod.WebMethodServlet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.PortalContext;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.GlobalService;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import java.io.IOException;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

/**
 * 销售出库单servlet
 * 
 */
public class SoldServlet extends WebMethodServlet{

	@WebMethod("sold/update_status")
    public boolean update_status(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, false, true);
        String ORDER_NO = qp.checkGetString("ORDER_NO");
        int OLD_STATUS = (int)qp.checkGetInt("OLD_STATUS");	//原 订单状态
        int NEW_STATUS = (int)qp.checkGetInt("NEW_STATUS");	//新 订单状态
		// orderType falls back to InventoryConfig.yunyingId when the request does not send it.
		int orderType = (int) qp.getInt("orderType", InventoryConfig.yunyingId);
        // The caller must send the status it expects the order to hold now in OLD_STATUS. The
        // result b is returned unchanged, so a false value means nothing else was done.
        boolean b= GlobalLogics.getSysSold().updateSoldStatus(ctx,ORDER_NO,OLD_STATUS,NEW_STATUS,orderType);
        if(b){
        	// The order is read again only after the status update has succeeded. Its
        	// ORDER_MAIN_NO is needed both for the release step and for the history entry.
        	Record old_order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
        	// Status values below 3 or above 20 release the import record that links the channel
        	// order number to this main order. Only channels 9 and 214 keep such a record, so the
        	// check below limits the delete to those two channels.
        	if(NEW_STATUS < 3 || NEW_STATUS > 20){	//解绑原始订单号
        		Record order_main = GlobalLogics.getSysSold().getOrderMainSimple(old_order.getString("ORDER_MAIN_NO"));
        		if(order_main.getInt("CHANNEL_ID") == 9 || order_main.getInt("CHANNEL_ID") == 214){
        			GlobalLogics.getSysSold().deleteImportOrderMainNo((int)order_main.getInt("CHANNEL_ID"), order_main.getString("CHANNEL_ORDER_NO"));
        		}
        	}
        	// History is written only when the update returned true. The old and new status go in
        	// as strings, for example "2" and "5".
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
        int SEND_MAIL_FLAG = (int)qp.getInt("SEND_MAIL_FLAG", 0L);
        String ACCEPT_MAIL_USERS = qp.checkGetString("ACCEPT_MAIL_USERS");
        return GlobalLogics.getSysSold().updateDeliverMail(DELIVER_ID, SEND_MAIL_FLAG, ACCEPT_MAIL_USERS);
    }
	
	@WebMethod("sold/update_new_mall_product")
	public Record update_new_mall_product(HttpServletRequest req, QueryParams qp) throws IOException {
		Context ctx = PortalContext.getContext(req, qp, true, true);
		int SAVE_TYPE = (int) qp.getInt("SAVE_TYPE", 1L);
		String PRO_VALUES = qp.checkGetString("PRO_VALUES");//新的商品数据
		String ORDER_NO = qp.checkGetString("ORDER_NO");
		int result = 0;
		
		// Edits the products of this order. A result of 1 means success, and only then are later
		// orders changed.
		result = GlobalService.getOrder().edit_proQuantity(qp,req,ctx);
						
		if(result == 1){
			// SAVE_TYPE 9 copies the same PRO_VALUES to every order that getAllOrderAfterThis
			// returns for ORDER_NO.
			if(SAVE_TYPE == 9){
				//同步修改本单之后的订单
				RecordSet recs_after = GlobalLogics.getSysSold().getAllOrderAfterThis(ORDER_NO);
				// The order numbers are joined with commas and split again into a list. If no
				// later orders come back, the list is empty.
				List<String> orderNos = StringUtils2.splitList(recs_after.joinColumnValues("ORDER_NO", ","), ",", true);
				
				GlobalService.getOrder().editProQuantityBatch(req,ctx,orderNos, PRO_VALUES);
			}
		}
		
		// Any result other than 1 or 5 keeps this default message about possibly short stock. For
		// result 5 the message comes from Current.get().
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
        String OLD_PRO_ID = qp.checkGetString("OLD_PRO_ID");
        String NEW_PRO_ID = qp.checkGetString("NEW_PRO_ID");		
		Record product = GlobalLogics.getSysProduct().getSingleProductBase(NEW_PRO_ID);
		// If NEW_PRO_ID matches no product, an empty Record is returned rather than a result/msg
		// pair, and no order is touched.
		if(product.isEmpty())
			return new Record();
		String NEW_PRO_NAME = product.getString("PRO_NAME");
		String NEW_PRO_NAME_SX = product.getString("PRO_NAME_SX");

		String ORDER_NOS = qp.checkGetString("ORDER_NOS");
		List<String> ls_order_no = StringUtils2.splitList(ORDER_NOS, ",", true);
		if(ls_order_no.size() <= 0)
			return Record.of("result",0, "msg", "失败!");
		
		// Order numbers that match no order are skipped without writing history. The overall reply
		// still reports success.
		for(String order_no:ls_order_no){
			Record order = GlobalLogics.getSysSold().getSingleOrderNo(order_no, false);
			if(order.isEmpty())
				continue;
			
			boolean b = GlobalLogics.getSysSold().updateOrderProductBatch(ctx,order_no,order,NEW_PRO_ID,NEW_PRO_NAME, NEW_PRO_NAME_SX,OLD_PRO_ID);
			// Stock occupation is reset only when the product swap succeeded. The reset uses the
			// first 10 characters of PICKUP_TIME (for example "2020-01-05 08:00" gives
			// "2020-01-05") as both the old and new date, and DC_ID as both the old and new
			// warehouse. PICKUP_TIME must therefore hold at least 10 characters.
			if(b){
				int channelId = OrderUtil.getChannelId_by_orderNo(order_no);
				int offlineTypeId = ChannelUtil.getOfflineTypeId(channelId);
				GlobalLogics.getSysSold().occupyReset(ctx,order_no,offlineTypeId,order.getString("PICKUP_TIME").substring(0, 10),order.getString("PICKUP_TIME").substring(0, 10),order.getString("DC_ID"),order.getString("DC_ID"),channelId,Constants.orderUpdateType_update_product_batch);
			}
			// History is written for every order that was found, even when updateOrderProductBatch
			// returned false.
			GlobalLogics.getSysSold().saveOrderUpdateHistory(ctx, order.getString("ORDER_MAIN_NO"), order_no, req.getRemoteAddr(), Constants.orderUpdateType_update_product_batch, String.valueOf(OLD_PRO_ID), String.valueOf(NEW_PRO_ID), "");
		}
		return Record.of("result",1, "msg", "修改成功!");
            
    }
	
	@WebMethod("sold/update_add_product_batch")
    public Record update_add_product_batch(HttpServletRequest req,QueryParams qp) throws IOException{
        Context ctx = PortalContext.getContext(req, qp, true, false);
        // The product to add is read from the OLD_PRO_ID parameter.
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
			
			// The channel is taken from the stored ORDER_NO rather than from the order number in
			// the request.
			int channelId = OrderUtil.getChannelId_by_orderNo(order.getString("ORDER_NO"));
			int offlineTypId = ChannelUtil.getOfflineTypeId(channelId);
			// Unlike the swap endpoint, the occupation reset and the history entry here run
			// regardless of what addOrderProductBatch returns. The history records the product
			// name with the count added, for example "X(2)".
			GlobalLogics.getSysSold().addOrderProductBatch(ctx, order_no, order, new_product, ADD_PRO_ID, ADD_PRO_COUNT);
			GlobalLogics.getSysSold().occupyReset(ctx, order_no, offlineTypId,order.getString("PICKUP_TIME").substring(0, 10),order.getString("PICKUP_TIME").substring(0, 10),order.getString("DC_ID"),order.getString("DC_ID"),channelId,Constants.orderUpdateType_add_product_batch);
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
        // The value "999" is passed through as the default order source. It is used the same way
        // for QY, WLGS, DELIVER_ID and the print filters below.
        String ORDER_SOURCE = qp.getString("ORDER_SOURCE","999");
        String SPEED_UP = qp.getString("SPEED_UP","");
        
        int orderClass = (int)qp.getInt("ORDER_CLASS", 0L);

        // Turns date-only bounds into a whole-day range, for example "2020-01-05" becomes
        // "2020-01-05 00:00:00" through "2020-01-05 23:59:59". Empty bounds stay empty and are not
        // filtered.
        try{
        	if(!START_TIME.equals(""))
        		START_TIME += " 00:00:00";
        	if(!END_TIME.equals(""))
        		END_TIME += " 23:59:59";
        }catch(Exception e){}

        String PSRQ = qp.getString("PSRQ","");
        // PAGE defaults to 0 and COUNT to 20 when the parameters are missing or empty. The same
        // defaults recur in the other paged endpoints.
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
        int WLGS = (int)qp.getInt("WLGS",999);
        // START_TIME is read as the pickup time and END_TIME as the delivery date. The same
        // mapping applies in the two endpoints that follow.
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
		// DZ defaults to 9 when the request does not send it.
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
        String DELIVER_NAME = "999";
        // With the default DELIVER_ID 999, DELIVER_NAME stays "999". Any other id is turned into a
        // name, and that name is used as the filter instead of the id.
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
        // PRINT defaults to 1. Unlike the other print list, this one passes DELIVER_ID straight
        // through without turning it into a name.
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

        // Same whole-day expansion as in the main page list. DELIVER_DATE and PICKUP_TIME below
        // are passed on without this expansion.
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

}
