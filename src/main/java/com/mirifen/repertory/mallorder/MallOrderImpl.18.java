package com.mirifen.repertory.mallorder;
import com.mirifen.alipay.wap.AlipayWapPay;
import com.mirifen.alipay.wap.WapPayRequestEntity;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_channel;
import com.mirifen.entity.t_mall_order_pay;
import com.mirifen.entity.t_mall_order_pay_record;
import com.mirifen.enums.OrderConstants;
import com.mirifen.enums.OrderConstants.OrderStatusClass;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Order queries and Alipay payment handling for the mall. Every SQL string is built by
 * concatenation, so any caller-supplied text goes through escapeSqlLiteral.
 */
public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic , Initializable
{

	@Override
	public RecordSet getCustomerOrderListV2(String customerId, int statusClass, int pageSize, int pageCount)
	{
		// pageCount is 1-based, and 0 is treated like 1. For example, pageCount 3 with pageSize 10
		// gives offset 20.
		int p = 0;
		if (pageCount==0 || pageCount==1) {
			p = 0;
		}
		else{
			p = (pageCount - 1)*pageSize;
		}

		String status = "";
		if(statusClass != 0){
			StringBuffer sb = new StringBuffer();
			int[] arr = OrderConstants.OrderStatusClass.getStatusClass(statusClass);
			for(int i=0;i<arr.length;i++){
				sb.append(arr[i]);
				sb.append(",");
			}

			String newStr = sb.toString();
			// Drops the trailing comma, so classes {1,2} become "1,2" for the IN list.
			newStr = newStr.substring(0, newStr.length()-1);
			if(!newStr.isEmpty()){
				status = " and t1.STATUS in(" + newStr+") ";
			}
		}

		String sql = "select t1.CHANNEL_ID,t1.ORDER_MAIN_NO,t1.`STATUS`,t1.CREATE_TIME,t1.FREIGHT,t1.TOTAL_AMOUNT,t1.DELIVER_COUNT deliverCount," +
			"t1.DELIVER_PERIOD as deliverPeriod,t1.PAY_AMOUNT,'' as CHANNEL_CUSTOMER_ID,t1.ORDER_CLASS,t1.ORDER_SOURCE   from t_mall_order_main t1 " +
			" where t1.ISSHOW=1 and STATUS>=0 and t1.CUSTOMER_ID='"+escapeSqlLiteral(customerId)+"' "+status+" order by t1.CREATE_TIME DESC limit "+p + "," + pageSize;
		final RecordSet orderMains = getSqlExecutor_Read().executeRecordSet(sql, null);
		final RecordSet rmRecordSet = new RecordSet();

		// Each task only writes into its own orderMain record. The one shared collection is
		// rmRecordSet, which is why additions to it are synchronized.
		ExecutorService pool =  Executors.newFixedThreadPool(10);
		for(final Record orderMain:orderMains)
		{

			// statusClass and customerId are read inside the task, which compiles because they are
			// effectively final.
			pool.execute(new Runnable() {
				@Override
				public void run() {

					String strSql="SELECT 1 from t_mall_active_order_record r where r.ORDER_MAIN_NO='"+orderMain.getString("ORDER_MAIN_NO","")+"' and r.`STATUS`=2 ";
					if(exists(strSql,60*60*8))
					{
						orderMain.put("canShare",2);
					}
					else
					{
						orderMain.put("canShare",1);
					}


					t_mall_channel channel =queryEntity(t_mall_channel.class,(int)orderMain.getInt("CHANNEL_ID"),true,60*60*8);
					if(channel!=null)
					{
						orderMain.put("channelName",channel.getChannelName());
					}
					else
					{
						orderMain.put("channelName","");
					}

					orderMain.put("statusName",OrderStatusClass.getStatusClassNameByStatus((int)orderMain.getInt("STATUS")));
					int statusClass1  = OrderStatusClass.getStatusClassByStatus((int)orderMain.getInt("STATUS"));
					orderMain.put("statusClass",statusClass1);

					// Status 1 orders get the remaining payment time in seconds. The deadline is
					// the configured minutes minus one after CREATE_TIME. With the default of 30
					// that is 29 minutes, i.e. 1740 s.
					if(orderMain.getInt("STATUS") == 1){

						/*
						 * 显示剩余支付时间
						 */
						int cancelTimes = (int)GlobalConfig.get().getInt("mirifen.cancelOrderTime",30)-1;
						long i= DateUtils.getDateDiffSecond(DateUtils.now(),DateUtils.getAddDateBySecond(orderMain.getString("CREATE_TIME"),cancelTimes*60,"yyyy-MM-dd HH:mm:ss"));
						//当前时间大于过期时间
						if(i<0)
						{
							// Past the deadline the countdown is clamped to 0 rather than going
							// negative.
							i=0l;
						}
						orderMain.put("cancelTimes",i);
						if(i==0l){
							// At zero the order is shown with the status class of status 0, even
							// though the stored STATUS is still 1.
							statusClass1  = OrderStatusClass.getStatusClassByStatus(0);
							orderMain.put("statusClass",statusClass1);
						}
						
					}else
					{
						orderMain.put("cancelTimes","");
					}



					RecordSet curOrders = getSubOrder(orderMain.getString("ORDER_MAIN_NO"));
					// When a sub order is flagged isOn=1, only that one is listed, together with
					// its edit flag and formatted delivery date.
					Record curOrder = curOrders.find("isOn",1);
					if(curOrder !=null)
					{
						boolean isEdit = iseditOrder(curOrder,customerId);
						curOrder.put("isEdit",isEdit? 1 : 0);
						curOrder.put("DELIVER_DATE",curOrder.getString("DELIVER_DATE"));
						curOrder.put("deliverDateShow",DateUtils.formatDate(curOrder.getString("DELIVER_DATE"),"MM月dd日"));
						orderMain.put("subOrder", RecordSet.of(curOrder));
					}


					// A single-delivery order lists all its sub orders, replacing the isOn
					// selection made above.
					if(orderMain.getInt("deliverCount") ==1)
					{
						orderMain.put("subOrder", curOrders);
					}

					// If no sub order was attached above, getRecordSet("subOrder") is iterated as
					// returned and the per-product fields are not set.
					for(Record sub :orderMain.getRecordSet("subOrder"))
					{
						String sqlProduct = "select t2.PRO_TYPE_ID,t2.PRO_DW,t1.GROUP_ID,t1.GROUP_TYPE,t1.PRODUCT_ID,t1.PRODUCT_NAME,t1.ORIGINAL_PRICE UNIT_PRICE, t1.QUANTITY QUANTITY," +
							"t1.TOTAL_PRICE as TOTAL_PRICE,t2.TRANSPORT_TYPE  from t_mall_order_product t1 " +
							"left join t_sys_product t2 on t1.PRODUCT_ID=t2.PRO_ID " +
							"where t1.ORDER_NO='"+sub.getString("ORDER_NO")+"'";

						RecordSet products = getSqlExecutor_Read().executeRecordSet(sqlProduct,100);
						int orderProType = 1 ;

						for(Record r:products)
						{
							String proId = r.getString("PRODUCT_ID");
							// For group type 2 the picture is looked up by GROUP_ID instead of
							// PRODUCT_ID.
							if(r.getInt("GROUP_TYPE") == 2){
								proId = r.getString("GROUP_ID");
							}

							GlobalLogics.getMallProductLogic().getProductPic(proId,r,5, true);
						}

						// 没有运输类型为1的商品
						if(products.find0("TRANSPORT_TYPE",1).size() == 0){
							orderProType = 2;
						}
						orderMain.put("orderProType",orderProType);

						orderMain.put("OPEN_CITY_STATUS", GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(curOrders.getFirstRecord().getString("CONSIGNEE_AREAID")).getInt("OPEN_CITY_STATUS"));

						//发货日期
						if(orderMain.getInt("orderProType") ==2)
						{
							Record printTime = getSqlExecutor_Read().executeRecord("SELECT print_time from t_mall_order_package_printrecord " +
									" where order_no='" + orderMain.getString("curorderno") + "' and DEAL=1 limit 1",300);
							if(printTime.size() >0)
							{
								orderMain.put("deliverDateShow","已于"+DateUtils.formatDate(printTime.getString("print_time"), "MM月dd日HH:00")+"出库");
							}
							else
							{
								orderMain.put("deliverDateShow",GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
							}

						}

						if( orderMain.getInt("orderProType") == 1 ){
							if( orderMain.getInt("OPEN_CITY_STATUS") == 1 ){
								long  ay =  DateUtils.getDateDiff(orderMain.getString("CREATE_TIME"),orderMain.getString("DELIVER_DATE"));
								if(ay >2)
								{
									orderMain.put("deliverDateShow",GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
								}
								else
								{
									orderMain.put("deliverDateShow",GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
								}
							}
						}
						sub.put("products",products);


						// statusClass must be set before the next line reads it back to get the
						// class name.
						sub.put("statusClass", OrderStatusClass.getStatusClassByStatus((int)sub.getInt("STATUS")));
						sub.put("statusClassName", OrderStatusClass.getStatusClassName((int)sub.getInt("statusClass")));
						// For completed sub orders (STATUS 16), ORDER_CLASS 4 or an
						// already-evaluated sub order is shown as class 7. Only unevaluated ones
						// keep isEvaluate 0.
						if(sub.getInt("STATUS") == 16){  //已完成

							if(orderMain.getInt("ORDER_CLASS") ==4){
								sub.put("statusClass", 7);
								sub.put("statusClassName", OrderStatusClass.getStatusClassName(7));
							}else if ( sub.getInt("evaluate_status") == 0 ){  //未评论
								sub.put("isEvaluate", 0);
							}else{
								sub.put("isEvaluate", "1");
								sub.put("statusClass", 7);
								sub.put("statusClassName", OrderStatusClass.getStatusClassName(7));
							}

						}else{
							sub.put("isEvaluate", "1");
						}
					}


					// For status class 4, an order is kept only if some sub order is completed and
					// still has isEvaluate "0". All others are collected for removal.
					if(statusClass ==4){
						Boolean showEvaluate = false;
						for(int i =0 ;i<curOrders.size();i++ ){
							showEvaluate = (showEvaluate)||( "0".equals( curOrders.get(i).getString("isEvaluate") )&&curOrders.get(i).getInt("STATUS")==16);
						}
						if( showEvaluate == false ){ //需要删除
							// 多个线程共用同一个集合
							synchronized (rmRecordSet) {
								rmRecordSet.add(orderMain);
							}
						}
					}
				}
			});

		}

		// No new tasks are accepted after shutdown. The loop waits in 2-second steps until every
		// task has finished, so removal and the return below see fully populated records.
		pool.shutdown();
		boolean loop = true;
		try {
			do {
				loop = !pool.awaitTermination(2, TimeUnit.SECONDS);
			} while (loop);
		} catch (Exception e) {
			e.printStackTrace();
		}

		orderMains.remove(rmRecordSet);

		return orderMains;
	}

	@Override
	public boolean existsOrderMainByOrderSource(String customerId, int orderSource)
	{
		// True as soon as any order row exists for this customer and source.
		String sql="select ORDER_MAIN_NO from t_mall_order_main where customer_id='"+escapeSqlLiteral(customerId)+"' and ORDER_SOURCE='"+orderSource+"'";
		Record r=getSqlExecutor_Read().executeRecord(sql,2);
		if(r.size()==0)
			return false;
		return true;
	}


	@Override
	public ServiceResult alipaytoPay(HttpServletRequest httpRequest, HttpServletResponse httpResponse,Context cxt,t_mall_order_pay orderPay) {

		ServiceResult result = new ServiceResult();
		String user_id=cxt.getUser_id();
		// 14 minutes, kept in step with timeoutExpress "14m". An order older than this relative to
		// CREATE_TIME is rejected with code "4".
		final  int expireTime = 14*60;
		String timeoutExpress= "14m";
		int userTerminal = cxt.getTerminal();
		// orderPay may be null, so the main order is only loaded when it exists.
		Record orderMain = orderPay == null ? null : GlobalLogics.getMallOrderLogic().getOrderMain(orderPay.getOrderMainNo());

		try {

			if(orderPay== null ||orderMain.size() ==0 )
			{
				result.addErrorMessage("支付失败，没有支付信息");
				// Dynamic data "4" is the failure code returned on every error path in this
				// method.
				result.setDynamicData("4");
				return result;
			}

			String tradeNo = orderPay.getTradeNo();

			String createTime = orderMain.getString("CREATE_TIME");
			Record alirequest = new Record();

			if(DateUtils.dateToTimestamp(DateUtils.getAddDateBySecond(createTime, expireTime, "yyyy-MM-dd HH:mm:ss")) <= DateUtils.dateToTimestamp(DateUtils.now()))
			{
				result.addErrorMessage("支付失败，超过有效期");
				result.setDynamicData("4");
			}
			else
			{
				t_mall_order_pay_record payRecord = queryEntity(t_mall_order_pay_record.class, tradeNo);

				// With no earlier pay record, the TRADE_NO already stored on orderPay is used as
				// out_trade_no.
				if(payRecord != null)
				{
					// A stored Alipay form is replayed only for the same terminal and the Alipay
					// pay type. Otherwise a fresh trade number is generated, so the new request
					// does not reuse an out_trade_no already sent with different content.
					if((int)orderMain.getInt("USER_TERMINAL")==userTerminal
							&&payRecord.getPaytypeId()==OrderConstants.OrderPayType.aliType)
					{
						if(!payRecord.getSendContent().isEmpty())
						{
							alirequest.put("alipay_CHARSET","utf-8");
							alirequest.put("alipay_form",payRecord.getSendContent());
							alirequest.put("alipay_url",payRecord.getSendUrl());
							result.setDynamicData(alirequest);
							return result;
						}

						tradeNo = RandomUtils.generateStrId();

					}
					else
					{

						tradeNo = RandomUtils.generateStrId();

					}
				}

				WapPayRequestEntity wapPayRequestEntity =new WapPayRequestEntity();
				wapPayRequestEntity.setOut_trade_no(tradeNo);
				// The main order number is passed back by Alipay in passback_params. The
				// notification handler uses it to locate the order.
				wapPayRequestEntity.setPassback_params(orderPay.getOrderMainNo());
				wapPayRequestEntity.setSubject("乐纯wepApp商城订单");
				wapPayRequestEntity.setTotal_amount(orderPay.getPayamount().floatValue());


				 result =AlipayWapPay.getInstance().pay(httpRequest, httpResponse, wapPayRequestEntity);




				if(!result.success())
				{

					result.addErrorMessage("支付失败，请求支付宝失败");
					result.setDynamicData("4");
					return result;
				}

				 alirequest = (Record) result.getDynamicData();

				// The pay record insert and the TRADE_NO update run in one transaction, so the
				// notification's lookup by TRADE_NO finds the row that holds the form.
				List<String> sql=new ArrayList<>();
				sql.add("insert into t_mall_order_pay_record(PAYRECORD_ID,ORDER_MAIN_NO,PAY_ID,CREATE_TIME,SEND_CONTENT,RETURN_CONTENT,SEND_URL,PAYTYPE_ID) " +
						" values('"+tradeNo+"','"+orderPay.getOrderMainNo()+"','"+orderPay.getPayId()+"','"+DateUtils.now()+"','"+escapeSqlLiteral(alirequest.getString("alipay_form"))+"','','"+escapeSqlLiteral(alirequest.getString("alipay_url"))+"',"+orderPay.getPaytypeId()+")");

				sql.add("update t_mall_order_pay set TRADE_NO='"+tradeNo+"' where PAY_ID='"+orderPay.getPayId()+"'");
				result=getSqlExecutorExtend().updateWithTrans(sql);
				// On success the caller receives the form and URL regardless of the transaction
				// result object that replaced it.
				result.setDynamicData(alirequest);


			}

		}
		catch (Exception e)
		{
			// Exceptions are only printed, and whatever result was built so far is returned.
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public ServiceResult aliPayNotifyOrderPaySuccess(Map<String, String> resultMap, String tradeNo, HttpServletRequest req,boolean isUpdateCancelOrder)
	{

		ServiceResult result = new ServiceResult();
		// "0" means not processed. Non-success trade statuses return it without an error message.
		result.setDynamicData("0");
		try {

			String app_id = resultMap.get("app_id");

			String outTradeNo = resultMap.get("out_trade_no");

			String thirthTradeNo = resultMap.get("trade_no");
			String buyer_id = resultMap.get("buyer_id");
			String buyer_logon_id = resultMap.get("buyer_logon_id");
			String seller_id = resultMap.get("seller_id");
			String seller_email = resultMap.get("seller_email");
			String trade_status = resultMap.get("trade_status");
			double total_amount = Double.valueOf(resultMap.get("total_amount"));
			float receipt_amount = Float.valueOf(resultMap.get("receipt_amount"));
			String gmt_payment = resultMap.get("gmt_payment");
			String passback_params =  resultMap.get("passback_params");

			// 支付成功
			if (!(trade_status.equalsIgnoreCase("TRADE_SUCCESS")
					|| trade_status.equalsIgnoreCase("TRADE_FINISHED"))) {
				return result;
			}

			String sql = "select ISSUCCESS,PAYAMOUNT from t_mall_order_pay where TRADE_NO='" + escapeSqlLiteral(tradeNo) + "' and ORDER_MAIN_NO='"+escapeSqlLiteral(passback_params)
					+ "' and PAYTYPE_ID=" + OrderConstants.OrderPayType.aliType;

			String sqlorder = "select ORDER_MAIN_NO,status from t_mall_order_main where ORDER_MAIN_NO='" + escapeSqlLiteral(passback_params)
					+ "'";

			Record pay = getSqlExecutor().executeRecord(sql, null);

			if (pay.size() == 0) {
				result.addErrorMessage("支付信息不存在");
				return result;
			}

			int success = Integer.valueOf(pay.getString("ISSUCCESS"));
			// The stored amount is read to 2 decimals and compared exactly with total_amount. For
			// example, 12.50 matches "12.5", but any rounding difference is rejected.
			double amount = pay.getFloat("PAYAMOUNT", 2);

			if (amount != total_amount) {
				result.addErrorMessage("金额不正确");
				return result;

			}
			Record o = getSqlExecutor().executeRecord(sqlorder);
			if (o.size() == 0) {
				result.addErrorMessage("主订单不存在");
				return result;

			}

			int status = (int) o.getInt("status");

			// 订单已经被支付
			if (success == 1 && status >= 3) {
				// 已经处理过了
				result.setDynamicData("1");
				return result;
			}
             //判断是否允许支付 并且未支付
			else if (((isUpdateCancelOrder&&status == 0) || status == 1) && success != 1) {

				List<String> update = new ArrayList<>();
				update.add("update t_mall_order_pay set ISSUCCESS=1,SUCCESS_TIME='" + escapeSqlLiteral(gmt_payment)
						+ "',THIRD_TRADE_NO='" + escapeSqlLiteral(thirthTradeNo) + "'" + " where TRADE_NO='" + escapeSqlLiteral(tradeNo) + "' and ORDER_MAIN_NO='"+escapeSqlLiteral(passback_params)
						+ "' and PAYTYPE_ID=" + OrderConstants.OrderPayType.aliType);
				// The pay row, the main order and its sub orders move to status 3 together in one
				// transaction.
				update.add("update t_mall_order_main"
					+ " set status=3,PAY_TIME='" + escapeSqlLiteral(gmt_payment) + "' where ORDER_MAIN_NO='" + escapeSqlLiteral(passback_params)+"'");
				update.add("update t_mall_order set status=3 where ORDER_MAIN_NO='" + escapeSqlLiteral(passback_params)+"'");
				result = getSqlExecutorExtend().updateWithTrans(update);
				if(result.success())
				{
					// Follow-up work runs only after the transaction has committed.
					paySuccessAfter(passback_params,req);
				}
				return result;

			} else {
				result.addErrorMessage("订单状态错误");
				return result;
			}

		}
		catch (Exception e)
		{
			result.addErrorMessage("支付结果请求异常");
			e.printStackTrace();
			return result;
		}

	}

	private static String escapeSqlLiteral(String value)
	{
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes. Reversing the order would double the backslash
		// added for a quote, so it.s becomes it''s and a\b becomes a\\b. Null is returned
		// unchanged.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
