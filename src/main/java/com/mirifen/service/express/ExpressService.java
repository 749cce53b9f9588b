/*
 * Static helpers pass express-delivery work to a per-carrier logic object, chosen by an interface
 * flag string such as JD, SF or HG. Order creation and route queries dispatch through
 * GlobalLogics. The other methods map carrier route codes to a notify flag, pick a sign-off time
 * from route records, and build a code string or a fixed deliverer. A flag that matches no branch
 * falls through to an empty result, and each flag comparison calls equals on the argument, so a
 * null flag throws.
 */
package com.mirifen.service.express;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_mall_deliver;

public class ExpressService {

	/**
	 * 由地区名、渠道ID和配送商ID拼出编号
	 */
	public static String expressName2Sx(String inStr,int CHANNEL_ID,int DELIVER_ID)
	{
		// Example: ("北京", 7, 3) gives "BJ_7_3"; any other region name leaves the prefix empty, so
		// ("上海", 7, 3) gives "_7_3".
		String outStr = "";
			
			if(inStr.equals("北京")){
				outStr = "BJ";
			}
			if(inStr.equals("外省")){
				outStr = "WS";
			}
			
			outStr =outStr +"_"+ String.valueOf(CHANNEL_ID);
			outStr =outStr +"_"+ String.valueOf(DELIVER_ID);
			
		return outStr;
	}
	
	/**
	 * An unmatched flag does nothing; at most one branch can match because the literals differ.
	 */
	public static void queryOrderRouteByFlag(String ROUTE_INTERFACE_FLAG ,String ORDER_NO){
		if(ROUTE_INTERFACE_FLAG.equals("JD")){
			GlobalLogics.getJingDongLogic().queryRoute(ORDER_NO);
		}
		if(ROUTE_INTERFACE_FLAG.equals("SF")){
			GlobalLogics.getSfExpressLogic().queryOrderRouteByOrderNo(ORDER_NO);
		}
		if(ROUTE_INTERFACE_FLAG.equals("YTKD")){
			GlobalLogics.getYuanTongLogic().queryOrderRouteByOrderNo(ORDER_NO);
		}
		if(ROUTE_INTERFACE_FLAG.equals("BSKD")){
			GlobalLogics.getBaiShiLogic().queryOrderRouteByOrderNo(ORDER_NO);
		}
		if(ROUTE_INTERFACE_FLAG.equals("BDWM")){
			GlobalLogics.getBaiduwaimaiLogic().queryOrderRouteByOrderNo(ORDER_NO);
		}
		if(ROUTE_INTERFACE_FLAG.equals("JKSZ")){
			GlobalLogics.getJkszLogic().queryOrderRouteByOrderNo(ORDER_NO);
		}
		if(ROUTE_INTERFACE_FLAG.equals("DD")){
			GlobalLogics.getDaDaLogic().queryOrderRouteByOrderNo(ORDER_NO);
		}
		if(ROUTE_INTERFACE_FLAG.equals("HG")){
			GlobalLogics.getHgLogic().queryOrderRouteByOrderNo(ORDER_NO);
		}
	}

	public static Record createWlOrder(String ORDER_INTERFACE_FLAG,String orderNo,boolean retry){
		// Starts as an empty Record, which is returned unchanged when no flag matches. Only SF and
		// JD pass retry on, and JDCC reuses the JD logic through createOutOrder.
		Record rtn = new Record();
		if(ORDER_INTERFACE_FLAG.equals("SF")) 		rtn = GlobalLogics.getSfExpressLogic().createOrder2(orderNo,retry);
		if(ORDER_INTERFACE_FLAG.equals("YTKD")) 	rtn = GlobalLogics.getYuanTongLogic().createOrder(orderNo);
		if(ORDER_INTERFACE_FLAG.equals("BSKD")) 	rtn = GlobalLogics.getBaiShiLogic().createOrder(orderNo);
		if(ORDER_INTERFACE_FLAG.equals("JD")) 		rtn = GlobalLogics.getJingDongLogic().createOrder(orderNo,retry);
		if(ORDER_INTERFACE_FLAG.equals("BDWM")) 	rtn = GlobalLogics.getBaiduwaimaiLogic().createOrder(orderNo);
		if(ORDER_INTERFACE_FLAG.equals("JDCC")) 	rtn = GlobalLogics.getJingDongLogic().createOutOrder(orderNo);
		if(ORDER_INTERFACE_FLAG.equals("JKSZ")) 	rtn = GlobalLogics.getJkszLogic().createOrder(orderNo);
		if(ORDER_INTERFACE_FLAG.equals("DD")) 		rtn = GlobalLogics.getDaDaLogic().createOrder(orderNo);
		if(ORDER_INTERFACE_FLAG.equals("HG")) 		rtn = GlobalLogics.getHgLogic().createOrder(orderNo);

		return rtn;
	}
	
	/**
	 * 根据物流路由状态返回通知标记
	 */
	public static String returnNitifyFlag(String max_ope_title,String ROUTE_INTERFACE_FLAG)
	{
		// Returns "" for an unmatched code or flag, and always for BDWM.
		String NOTI_FLAG = "";
		
		if(ROUTE_INTERFACE_FLAG.equals("JD")){
		
			// JD titles are matched by substring and checked in this order, so a later match
			// overwrites an earlier one: a title containing both 快递签收 and 妥投 yields DONE.
			if(max_ope_title.contains("快递签收"))
				NOTI_FLAG = "CONFIRM";
			
			if(max_ope_title.contains("配送员收货"))
				NOTI_FLAG = "ROUTE";
	
			if(max_ope_title.contains("妥投"))
				NOTI_FLAG = "DONE";
		}		
		if(ROUTE_INTERFACE_FLAG.equals("SF")||
				ROUTE_INTERFACE_FLAG.equals("YTKD")||
				ROUTE_INTERFACE_FLAG.equals("BSKD")){
		
			if(max_ope_title.equals("50")||max_ope_title.equals("43")) 	//已交付&&已签收
				NOTI_FLAG = "CONFIRM";
			
			if(max_ope_title.equals("44"))		//发运=44
				NOTI_FLAG = "ROUTE";
	
			if(max_ope_title.equals("80"))
				NOTI_FLAG = "DONE";
		}		
		if(ROUTE_INTERFACE_FLAG.equals("BDWM")){
		
		}
		if(ROUTE_INTERFACE_FLAG.equals("JKSZ")){
		
			// JKSZ and DD share the same code-to-flag mapping.
			if(max_ope_title.equals("4"))
				NOTI_FLAG = "CONFIRM";
			
			if(max_ope_title.equals("89"))
				NOTI_FLAG = "ROUTE";
	
			if(max_ope_title.equals("5"))
				NOTI_FLAG = "DONE";
		}
		
		if(ROUTE_INTERFACE_FLAG.equals("DD")){
		
			if(max_ope_title.equals("4"))
				NOTI_FLAG = "CONFIRM";
			
			if(max_ope_title.equals("89"))
				NOTI_FLAG = "ROUTE";
	
			if(max_ope_title.equals("5"))
				NOTI_FLAG = "DONE";
		}
		if(ROUTE_INTERFACE_FLAG.equals("HG")){
		
			if(max_ope_title.equals("1"))
				NOTI_FLAG = "CONFIRM";
			
			if(max_ope_title.equals("7"))
				NOTI_FLAG = "ROUTE";
	
			if(max_ope_title.equals("8")||max_ope_title.equals("80"))
				NOTI_FLAG = "DONE";
		}
		
		return NOTI_FLAG;
	}
	
	/**
	 * 获取物流签收时间
	 */
	public static String getWlGetGoodsTime(String ROUTE_INTERFACE_FLAG ,RecordSet routes){

		  // A later matching record overwrites an earlier one, so the PUSH_TIME of the last
		  // matching record in iteration order is returned; with no match or an unmatched flag the
		  // result is "". Example: SF routes with REMARK 80 at t1 and then at t2 return t2.
		  String qssj="";
		  if(ROUTE_INTERFACE_FLAG.equals("JD")){
			for(Record r:routes){
				 if(r.getString("REMARK").equals("妥投")){
					 qssj = r.getString("PUSH_TIME");	
				 }	
			}
		  }
		  if(ROUTE_INTERFACE_FLAG.equals("BDWM")){
				for(Record r:routes){
					 if(r.getString("REMARK").equals("妥投")){
						 qssj = r.getString("PUSH_TIME");	
					 }	
				}
			  }
		  if(ROUTE_INTERFACE_FLAG.equals("SF")){
				for(Record r:routes){
					 if(r.getString("REMARK").equals("80")){
						 qssj = r.getString("PUSH_TIME");	
					 }	
				}
			  }
		  if(ROUTE_INTERFACE_FLAG.equals("BSKD")){
				for(Record r:routes){
					 if(r.getString("REMARK").equals("80")){
						 qssj = r.getString("PUSH_TIME");	
					 }	
				}
			  }
		  if(ROUTE_INTERFACE_FLAG.equals("YTKD")){
				for(Record r:routes){
					 if(r.getString("REMARK").equals("80")){
						 qssj = r.getString("PUSH_TIME");	
					 }	
				}
			  }
		  if(ROUTE_INTERFACE_FLAG.equals("JKSZ")){
				for(Record r:routes){
					 if(r.getString("REMARK").equals("5")){
						 qssj = r.getString("PUSH_TIME");	
					 }	
				}
			  }
		  if(ROUTE_INTERFACE_FLAG.equals("DD")){
				for(Record r:routes){
					 if(r.getString("REMARK").equals("5")){
						 qssj = r.getString("PUSH_TIME");	
					 }	
				}
			  }
		  if(ROUTE_INTERFACE_FLAG.equals("HG")){
				for(Record r:routes){
					 // HG accepts either REMARK 8 or 80 as the sign-off entry.
					 if(r.getString("REMARK").equals("8")||r.getString("REMARK").equals("80")){
						 qssj = r.getString("PUSH_TIME");	
					 }	
				}
			  }
		  return qssj;
	}
	
	public static t_mall_deliver getToBDeliver(int CHANNEL_ID ,String CONSIGNEE_PROVINCENAME,String CONSIGNEE_CITYNAME,int OFFLINE_TYPE_ID)
	{
		t_mall_deliver deliver = new t_mall_deliver();
		if(CHANNEL_ID==7&&CONSIGNEE_PROVINCENAME.equals("北京")&&CONSIGNEE_CITYNAME.equals("北京市")&&OFFLINE_TYPE_ID==2)
		{
		}		
		// Id 80 and this name are set on every call, whatever the arguments.
		deliver.setDeliverId(80);
		deliver.setDeliverName("鲜品TOB");
		return deliver;
	}
}
