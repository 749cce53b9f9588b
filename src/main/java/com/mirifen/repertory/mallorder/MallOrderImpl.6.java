package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.entity.t_mall_channel;
import com.mirifen.entity.t_mall_promotion_product;
import com.mirifen.enums.CacheItemConstants.buyCacheKeyType;
import com.mirifen.enums.OrderConstants.OrderStatusClass;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable {
	
	@Override
	public Record getOrderCount(String customerId) {
		String customerIdLiteral = escapeSqlString(customerId);
		String sql = "select status,count(1) count from t_mall_order_main where CUSTOMER_ID='" + customerIdLiteral+"'"  +" group by status ORDER BY CREATE_TIME DESC limit 0,120";
		String sqlStatus4="select distinct ORDER_MAIN_NO,STATUS from t_mall_order where ORDER_MAIN_NO in (SELECT A.ORDER_MAIN_NO from (SELECT ORDER_MAIN_NO from t_mall_order_main where CUSTOMER_ID='"+customerIdLiteral+"' AND DELIVER_COUNT > 0 AND ORDER_CLASS = 1 AND STATUS IN (13, 15, 16) ORDER BY CREATE_TIME DESC LIMIT 0,120) as A) AND `STATUS` = 16 AND ORDER_NO not in (SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate WHERE user_id = '"+customerIdLiteral+"')";
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, null);
		int status0 = (int) rs.sumInt("count");
		int status1 = 0;
		int status2 = 0;
		int status3 = 0;
		int status4 = 0;
		int status5 = 0;
		for(Record r:rs){
			if(Arrays.binarySearch(OrderStatusClass.getStatusClass(1),(int)r.getInt("status")) > -1){
				status1 += r.getInt("count");
			}if(Arrays.binarySearch(OrderStatusClass.getStatusClass(2),(int)r.getInt("status")) > -1){
				status2 += r.getInt("count");
			}if(Arrays.binarySearch(OrderStatusClass.getStatusClass(3),(int)r.getInt("status")) > -1){
				status3 += r.getInt("count");
			}if(Arrays.binarySearch(OrderStatusClass.getStatusClass(4),(int)r.getInt("status")) > -1){
				status4 += r.getInt("count");
			}if(Arrays.binarySearch(OrderStatusClass.getStatusClass(5),(int)r.getInt("status")) > -1){
				status5 += r.getInt("count");
			}
		}
		if(status4>0){
			status4=0;
			RecordSet rs4 = getSqlExecutor_Read().executeRecordSet(sqlStatus4, null);
			status4=rs4.size();
		}
		return Record.of("status0",status0,"status1",status1,"status2",status2,"status3",status3,"status4",status4,"status5",status5);
	}

	@Override
	public RecordSet getCustomerOrderList(String customerId, int statusClass, int pageSize, int pageCount) {
		int p = 0;
		if (pageCount == 0 || pageCount == 1) {
			p = 0;
		} else {
			p = (pageCount - 1) * pageSize;
		}
		String status = "";
		if (statusClass != 0) {
			StringBuffer sb = new StringBuffer();
			int[] arr = OrderStatusClass.getStatusClass(statusClass);
			for (int i = 0; i < arr.length; i++) {
				sb.append(arr[i]);
				sb.append(",");
			}
			String newStr = sb.toString();
			newStr = newStr.substring(0, newStr.length() - 1);
			if (!newStr.isEmpty())
				status = " and t1.STATUS in(" + newStr + ") ";
		}
		String sql = "select t1.CHANNEL_ID,t1.ORDER_MAIN_NO,t1.`STATUS`,t1.CREATE_TIME,t1.FREIGHT,t1.TOTAL_AMOUNT,t1.DELIVER_COUNT deliverCount,t1.DELIVER_PERIOD as deliverPeriod,t1.PAY_AMOUNT,'' as CHANNEL_CUSTOMER_ID,t1.ORDER_CLASS,t1.ORDER_SOURCE "
				+ "  from t_mall_order_main t1  where t1.ISSHOW=1 and STATUS>=0 and t1.CUSTOMER_ID='"
				+ escapeSqlString(customerId)
				+ "' "
				+ status + " order by t1.CREATE_TIME DESC";
		if(statusClass!=4)
			sql = sql + " limit " + p + "," + pageSize;
		RecordSet orderMains = getSqlExecutor_Read().executeRecordSet(sql, null);
		final RecordSet rmRecordSet = new RecordSet();
		ExecutorService pool = Executors.newFixedThreadPool(10);
		for (final Record orderMain : orderMains) {
			pool.execute(new Runnable() {
				@Override
				public void run() {
					String strSql = "SELECT  count(1) from t_mall_active_order_record r where r.ORDER_MAIN_NO='" + orderMain.getString("ORDER_MAIN_NO", "") + "' and r.`STATUS`=2 ";
					if (exists(strSql))
						orderMain.put("canShare", 2);
					else
						orderMain.put("canShare", 1);
					t_mall_channel channel = queryEntity(t_mall_channel.class, (int) orderMain.getInt("CHANNEL_ID"), true,
							3600);
					if (channel != null)
						orderMain.put("channelName", channel.getChannelName());
					else
						orderMain.put("channelName", "");
					orderMain.put("statusName", OrderStatusClass.getStatusClassNameByStatus((int) orderMain.getInt("STATUS")));
					int mainStatusClass = OrderStatusClass.getStatusClassByStatus((int) orderMain.getInt("STATUS"));
					orderMain.put("statusClass", mainStatusClass);
					if (orderMain.getInt("STATUS") == 1) {
						int cancelTimes = (int) GlobalConfig.get().getInt("mirifen.cancelOrderTime", 30) - 1;
						long i = DateUtils.getDateDiffSecond(
								DateUtils.now(),
								DateUtils.getAddDateBySecond(orderMain.getString("CREATE_TIME"), cancelTimes * 60,
										"yyyy-MM-dd HH:mm:ss"));
						if (i < 0)
							i = 0;
						orderMain.put("cancelTimes", i);
						if (i == 0) {
							mainStatusClass = OrderStatusClass.getStatusClassByStatus(0);
							orderMain.put("statusClass", mainStatusClass);
						}
					}
					RecordSet curOrders = null;
					if (orderMain.getInt("deliverCount") > 1) {// 拆单：加载当前要配送的子订单
						 curOrders = getSubOrder(orderMain.getString("ORDER_MAIN_NO"));
						orderMain.put("curOrder", curOrders);
						Record curOrder=curOrders.find("isOn",1);
						if(curOrder!=null){
							boolean isEdit = iseditOrder(curOrder, customerId);
							orderMain.put("isEdit", isEdit == true ? 1 : 0);// 是否可修改
							orderMain.put("curorderno",curOrder.getString("ORDER_NO"));// 当前配送的订单编号
							orderMain.put("DELIVER_DATE",curOrder.getString("DELIVER_DATE"));//拆单子订单配送时间
							orderMain.put("PICKUP_TIME", curOrder.getString("PICKUP_TIME"));
							orderMain.put("deliverDateShow", 
									DateUtils.formatDate(curOrder.getString("DELIVER_DATE"),"MM月dd日"));
						}
					} else {// 未拆单
						curOrders = getSubOrder(orderMain.getString("ORDER_MAIN_NO"));
						orderMain.put("curOrder", curOrders);
						orderMain.put("DELIVER_DATE", curOrders.getFirstRecord().getString("DELIVER_DATE"));
						orderMain.put("PICKUP_TIME", curOrders.getFirstRecord().getString("PICKUP_TIME"));
						boolean isEdit = iseditOrder(curOrders.getFirstRecord(), customerId);
						orderMain.put("isEdit", isEdit == true ? 1 : 0);// 是否可修改
						
						orderMain.put("curorderno", curOrders.getFirstRecord().getString("ORDER_NO"));// 当前配送的订单编号
						orderMain
						.put("deliverDateShow", DateUtils.formatDate(orderMain.getString("DELIVER_DATE"),"MM月dd日"));
					}
				
					if (curOrders != null) {
						String orderNos = "";
						for (Record currentOrder : curOrders) {
							orderNos += "'" + currentOrder.getString("ORDER_NO") + "',";
						}
						orderNos = orderNos.substring(0, orderNos.length() - 1);
					String sqlProduct = "select t2.PRO_TYPE_ID,t2.PRO_DW,t1.GROUP_ID,t1.GROUP_TYPE,t1.PRODUCT_ID,t1.PRODUCT_NAME,t1.ORIGINAL_PRICE UNIT_PRICE, t1.QUANTITY QUANTITY,t1.TOTAL_PRICE as TOTAL_PRICE  "
								+ "from t_mall_order_product t1 left join t_sys_product t2 on t1.PRODUCT_ID=t2.PRO_ID where t1.ORDER_NO in (" + orderNos + ")";
						RecordSet products = getSqlExecutor_Read().executeRecordSet(sqlProduct, 300);
						String sqlpic = "";
						String picStr = "";
						RecordSet prod =new RecordSet();
						for (Record r : products) {
							String proId=r.getString("PRODUCT_ID");
							if(r.getInt("GROUP_TYPE") ==2 || (StringUtil.isEmpty(proId) && r.getInt("GROUP_TYPE") ==1))
							{proId = r.getString("GROUP_ID");}
							prod.add(Record.of("productId",proId,"groupType",r.getInt("GROUP_TYPE")));
							sqlpic="select PRO_ID,PIC_ADDR,EXP_NAME,PIC_TYPE from t_sys_product_pic where pic_type=5 and  pic_id in(select max(pic_id) pic_id from t_sys_product_pic where pic_type=5 group by PRO_ID,PIC_TYPE) and PRO_ID='"+proId+"'";
							RecordSet rs = getSqlExecutor().executeRecordSet(sqlpic, 3600);
							r.put("PIC_ADDR5", "");
					        for (Record pic : rs){
					        	picStr=pic.getString("PIC_ADDR") + "_O." + pic.getString("EXP_NAME");
					        	if (!picStr.isEmpty())
					        		picStr = ImageMerge.getProductImageServerPath(picStr);
					        	r.put("PIC_ADDR" + pic.getString("PIC_TYPE"), picStr);
					        }
						}
						orderMain.put("orderProType", GlobalLogics.getMallDeliverLogic().getOrderProType(prod));
						orderMain.put("OPEN_CITY_STATUS", GlobalLogics.getMallCommonLogic().getProvinceCityAreaId(curOrders.getFirstRecord().getString("CONSIGNEE_AREAID")).getInt("OPEN_CITY_STATUS"));
						if(orderMain.getInt("orderProType")==2)
						{
							Record printTime=getSqlExecutor_Read().executeRecord("SELECT print_time from t_mall_order_package_printrecord where order_no='"+orderMain.getString("curorderno")+"' and DEAL=1 limit 1", 300);
							if(printTime.size()>0)
								orderMain.put("deliverDateShow","已于"+DateUtils.formatDate(printTime.getString("print_time"),"MM月dd日HH:00")+"出库");
							else
								orderMain.put("deliverDateShow", GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
						}
						if (orderMain.getInt("orderProType") == 1 && orderMain.getInt("OPEN_CITY_STATUS")==1) {
							if (DateUtils.getDateDiff(orderMain.getString("CREATE_TIME"), orderMain.getString("DELIVER_DATE")) > 2) {
								if (orderMain.getInt("ORDER_SOURCE") == buyCacheKeyType.groupBuy)
									orderMain.put("deliverDateShow",  "成团后"+GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
								else
									orderMain.put("deliverDateShow",GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
							} else {
								if (orderMain.getInt("ORDER_SOURCE") == buyCacheKeyType.groupBuy)// 若是团购专享则显示成团后
									orderMain.put("deliverDateShow",  "成团后"+GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
								else
									orderMain.put("deliverDateShow", GlobalLogics.getMallDeliverLogic().getDelayDateName(orderMain.getString("CREATE_TIME"),orderMain.getString("PICKUP_TIME"),1));
							}
						}
						orderMain.put("product", products);// 子订单商品信息
						for (Record currentOrder : curOrders) {   // 设置子订单状态分类及评价状态
							currentOrder.put("statusClass", OrderStatusClass.getStatusClassByStatus((int) currentOrder.getInt("STATUS")));
							currentOrder.put("statusClassName", OrderStatusClass.getStatusClassName((int) currentOrder.getInt("statusClass")));
							if (currentOrder.getInt("STATUS") == 16) {   //  判断当前订单是否已评价
								String sql_getEvaluate = "SELECT ORDER_NO FROM `lechen-user-account`.user_evaluate WHERE ORDER_NO = '" + currentOrder.getString("ORDER_NO") + "'";
								RecordSet eval_records = getSqlExecutor_Read().executeRecordSet(sql_getEvaluate);
								if (orderMain.getInt("ORDER_CLASS")==4) {
									currentOrder.put("statusClass", 7);
									currentOrder.put("statusClassName", OrderStatusClass.getStatusClassName(7));
								} else {
									if (eval_records == null || eval_records.size() == 0) {
										currentOrder.put("isEvaluate", "0");   //  未评价
									} else {
										currentOrder.put("isEvaluate", "1");   //  已评价
										currentOrder.put("statusClass", 7);
										currentOrder.put("statusClassName", OrderStatusClass.getStatusClassName(7));
									}
								}
							} else 	currentOrder.put("isEvaluate", "1");
						}
					}
						if("2016082518292967924".equals(orderMain.getString("ORDER_MAIN_NO",""))){
							log.info("hello");
						}
					if (statusClass == 4) {   //  待评价的处理
						Boolean showEvaluate = false;
						for (int i = 0; i < curOrders.size(); i++) {
							showEvaluate = showEvaluate ||("0".equals(curOrders.get(i).getString("isEvaluate")) && curOrders.get(i).getInt("STATUS") == 16);
						}
						if (!showEvaluate  || (orderMain.getInt("ORDER_CLASS")!=1|| orderMain.getInt("deliverCount")==0))
							rmRecordSet.add(orderMain);
					}
				
				}
			});
		}	
		pool.shutdown();
		boolean loop = true;
		try {
			do {
				loop = !pool.awaitTermination(2l, TimeUnit.SECONDS);
			} while (loop);
		} catch (Exception e) {
			e.printStackTrace();
		}
		orderMains.remove(rmRecordSet);
		return orderMains;
	}

	
	private boolean iseditOrder(Record order,String customerId)
	{
		
		Object o = getSqlExecutor_Read().executeScalar("select 1 from t_mall_order t1  inner join t_mall_order_main t2 on t1.order_main_no=t2.order_main_no  where t1.order_no='"+escapeSqlString(order.getString("ORDER_NO"))+"' and t2.customer_id='"+escapeSqlString(customerId)+"'" , 60*60*8);
		if (o == null) return false;
		//当前时间晚于提货日期15:50:00，不让修改
		if(DateUtils.dateToTimestamp(DateUtils.getAddDateByDay(order.getString("PICKUP_TIME"),0,"yyyy-MM-dd")+" 15:50:00")<DateUtils.dateToTimestamp(DateUtils.now()))
			return false;
		Record dic = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(16).getFirstRecord();
		RecordSet products = getOrderProductList(order.getString("ORDER_NO"));
		String [] dicName=dic.getString("DICTIONARY_NAME").split(",");
		if(dicName!=null)
			for(String d:dicName)
			{
				if(products.find0("PRODUCT_ID", d).size()>0)
					return false;
			}
		for(Record r:products)
		{
			if(!r.getString("PROMOTION_PRODUCT_ID").isEmpty())
			{
				t_mall_promotion_product promotionProduct = GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(r.getString("PROMOTION_PRODUCT_ID"));
				if (promotionProduct != null) {//活动开启了配送配置且有配置明细的，不能修改
					Record deliverConfigClass = GlobalLogics.getMallPromotionLogic().getConfigClass(promotionProduct.getPromotionId());
					if (deliverConfigClass.size() > 0 && deliverConfigClass.getInt("STATUS") == 1) {
						Record rd=GlobalLogics.getMallPromotionLogic().getDeliverConfigDetails(promotionProduct.getPromotionId());
						if(rd.getRecordSet("DATAS").size()>0)
							return false;
					}
				}
			}
		}
		
        //1.配送日期晚于今天
        //2.订单状态为3
        //3.订单商品中没有 group_type=2 或 GROUP_ID 不为空的
		if(DateUtils.dateToTimestamp(order.getString("DELIVER_DATE"))>DateUtils.dateToTimestamp(DateUtils.date())&& order.getInt("STATUS")==3)
		{
			Object o1 = getSqlExecutor_Read().executeScalar("select ORDER_NO from t_mall_order_product where order_no='"+order.getString("ORDER_NO")+"' and (group_type=2 or GROUP_ID <> '')" , 60*60*8);
			if (o1 != null) return false;else return true;
		}
		return false;
	}
	
	
	private static String escapeSqlString(String value) {
		if (value == null)
			return null;
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private Record getCurOrderChinese(RecordSet order) {
		for (Record r : order) {

			r.put("DELIVER_DATE", DateUtils.formatDateChina(r.getString("DELIVER_DATE"), "MM月dd日"));

		}
		return order.getFirstRecord();
	}

	/** 获取主订单下的子订单，并标记当前要配送的一单 */
	private RecordSet getSubOrder(String orderMainNo) {
		String sql = "select ORDER_NO,DELIVER_DATE,`STATUS`,PS_TIMES,0 as isOn,PICKUP_TIME,CONSIGNEE_AREAID,evaluate_status from t_mall_order where ORDER_MAIN_NO='" + orderMainNo + "' order by PS_TIMES";
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, 60);
		int i=1;
		for (Record r : rs) {
			r.put("DELIVER_DATE", DateUtils.formatDate(r.getString("DELIVER_DATE"), "yyyy-MM-dd"));
			r.put("PICKUP_TIME", DateUtils.formatDate(r.getString("PICKUP_TIME"), "yyyy-MM-dd"));
			if (DateUtils.dateToTimestamp(r.getString("DELIVER_DATE")) >= DateUtils.dateToTimestamp(DateUtils.date())) {
				r.put("isOn", 1);
				r.put("statusName", OrderStatusClass.getStatusClassNameByStatus((int) r.getInt("STATUS")));
				r.put("times",GlobalLogics.getMallDeliverLogic().getShowDeliverDate(r.getString("DELIVER_DATE"),DateUtils.date(),1));
				break;
			}else{
				r.put("isOn", 2);
				if(i==rs.size() && rs.find("isOn",1)==null) // 配送日期都已过去时，最后一单作为当前单
				{
					 r.put("isOn", 1);
				}
				i++;
			}
		}
		return rs;
	}

	/** 获取主订单下的子订单，并标记当前要配送的一单 */
	private RecordSet getCurOrder(String orderMainNo) {
		String sql = "select ORDER_NO,DELIVER_DATE,`STATUS`,PS_TIMES,0 as isOn from t_mall_order where ORDER_MAIN_NO='" + orderMainNo + "' order by PS_TIMES";
		RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, null);
		for (Record r : rs) {

			if (DateUtils.dateToTimestamp(r.getString("DELIVER_DATE")) >= DateUtils.dateToTimestamp(DateUtils.date())) {
				r.put("isOn", 1);
				r.put("statusName", OrderStatusClass.getStatusClassNameByStatus((int) r.getInt("STATUS")));
				r.put("times",GlobalLogics.getMallDeliverLogic().getShowDeliverDate(r.getString("DELIVER_DATE"),DateUtils.date(),1));
				break;
			} else {
				r.put("isOn", 2);
			}
		}
		return rs;
	}

}
