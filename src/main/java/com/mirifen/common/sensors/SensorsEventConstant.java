/*
 * Holds the event-name strings used as keys elsewhere, together with two helpers that share this
 * package's SQL access. ranking reads a customer's qualifying orders oldest first and returns the
 * 1-based position of one order. escapeSql prepares string values for the literal SQL built here
 * and in SensorsAnalysisUtils. getInstance hands out one lazily created shared instance.
 */
package com.mirifen.common.sensors;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.SQLExecutorBase;

public class SensorsEventConstant extends SQLExecutorBase{
	/**
	 * Filled on the first getInstance call and returned by every later call.
	 */
	private static SensorsEventConstant sensorsEventConstant=null;
	/**扫码*/
	public static String scanPhoneClient="scanPhoneClient";
	/**点击二维码*/
	public static String scanCode="scanCode";
	/**关注公众号*/
	public static String attentionNumber="attentionNumber";
	/**现金券*/
	public static String receiveTicket="receiveTicket";
	/**加入购物车*/
	public static String addCart="addCart";
	/**添加地址*/
	public static String addAddress="addAddress";
	/**订单提交*/
	public static String submitOrder="submitOrder";
	/**支付完成*/
	public static String payOrder="payOrder";
	/**查看订单详情*/
	public static String orderDetail="orderDetail";
	/**客户服务*/
	public static String customerService="customerService";
	/**意见反馈*/
	public static String feedBack="feedBack";
	/***投诉*/
	public static String complaint="complaint";
	/**用户信息*/
	public static String userInfo="userInfo";
	/**确认收货*/
	public static String confirmGoods = "confirmGoods";
	public static String pushCustomerMessage = "pushCustomerMessage";
	/**定向发放代金券*/
	public static String send_cashticket_asynchronous = "send_cashticket_asynchronous";
	/**秒杀活动扫码*/
	public static String picScanCode = "picScanCode";
	public static String active_data = "active_data";
	/**更新脚本点击二维码用户*/
	public static String updateNewUserScriptBindCode = "updateNewUserScriptBindCode";
    /**扫码后返回消息*/
	public static String wechatTextMessage="wechatTextMessage";
	public static String pushCustomizeMessage="pushCustomizeMessage";
	/**发送模板消息*/
	public static String send_customer_message = "send_customer_message";
	/**活动扫码*/
	public static String promotionJobMessage="promotionJobMessage";
	/**账户合并*/
	public static String accountMergeMessage="accountMergeMessage";
	/**watch接口调用*/
	public static String apiWatchMessage = "apiWatchMessage";
	/**历史数据接口调用*/
	public static String apiHistoryMessage = "apiHistoryMessage";
	/**图片上传*/
	public static String imgFileUploadMessage = "imgFileUploadMessage";
	/**首页活动页面*/
	public static String taskJobMallScrollPic = "taskJobMallScrollPic";
	public static String tsakJobMessageSend = "tsakJobMessageSend";
	/**会员任务消息推送*/
	public static String vipTemplateMessage = "vipTemplateMessage";
	/**完成会员任务*/
	public static String finishVipTask = "finishVipTask";
	/**自定义事件*/
	public static String menuClick = "menuClick";
	/*订单排名*/
	public int ranking(String customerId,String orderMainNo){
		// Starts at 1, so an order not found in the list also yields rank 1.
		int rank=1;
		// Only this customer's orders with STATUS at least 3 and order_class 1 count, ordered by
		// creation time so earlier orders rank first.
		String sql="SELECT ORDER_MAIN_NO FROM t_mall_order_main WHERE STATUS>=3 AND order_class=1 AND customer_id='"+escapeSql(customerId)+"' ORDER BY create_time";
		RecordSet rs=this.getSqlExecutor_Read().executeRecordSet(sql);
		for(int i=0;i<rs.size();i++){
			if(orderMainNo.equals(rs.get(i).getString("ORDER_MAIN_NO"))){
				// Rank is 1 plus the index: the third order in creation order sits at index 2 and
				// gets rank 3.
				rank+= i ;
				break;
			}
		}
		return rank;
	}
	
	/**转义SQL字符串值中的反斜杠和单引号，null原样返回*/
	static String escapeSql(String value){
		if(value==null){
			return null;
		}
		// Backslashes are doubled and each single quote becomes two; for example a\'b becomes
		// a\\''b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	
	public SensorsEventConstant() {
		
	}

	/**
	 * The null check is repeated inside the class lock so that two threads racing on first use
	 * create only one instance.
	 */
	public static SensorsEventConstant  getInstance(){
		if(sensorsEventConstant==null){
			synchronized (SensorsEventConstant.class) {
				if(sensorsEventConstant==null)
					sensorsEventConstant=new SensorsEventConstant();
			}
		}
		return sensorsEventConstant;
	}
}
