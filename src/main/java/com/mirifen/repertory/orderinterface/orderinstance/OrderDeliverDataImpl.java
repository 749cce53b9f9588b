/*
 * Reads and writes the per-order delivery record table and the order table through a new
 * SQLExecutor for each call, and sends customer notices for delivery events. init must run before
 * any other method, because the connection factory and database name come from config there.
 * destroy releases the factory. sendOrderDeliverNotify chooses the notice from the DELIVER_STATE
 * text, the deliver's flags and whether the order is due today, and marks the delivery record as
 * dealt with at the end.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.DeliveryType;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.OrderStatus;
import com.mirifen.common.ShowStatus;
import com.mirifen.common.Status;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.service.express.ShortUrl;

import java.util.HashMap;
import java.util.Map;

/**
 * 配送数据保存接口
 */
public class OrderDeliverDataImpl implements OrderDeliverDataLogic, Initializable{
    private static final Logger L = Logger.getLogger(OrderDeliverDataImpl.class);

    private ConnectionFactory connectionFactory;
    private String db;
    private String deliverRecordTable="t_mall_orderdeliver_record";
    private String orderTable="t_mall_order";

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        db=conf.getString("service.user.db",null);
    }

    @Override
    public void destroy() {
        this.deliverRecordTable=null;
        this.connectionFactory = ConnectionFactory.close(connectionFactory);
        this.db=null;
    }

    private SQLExecutor getSqlExecutor() {
        // A new executor is built on the shared factory for each call; no executor is kept between
        // calls.
        return new SQLExecutor(connectionFactory, db);
    }

    /**
     * Returns the first record that matches both the order and the remark, or whatever
     * getFirstRecord gives when there is no match.
     */
    public Record getAllExpressRoute(String ORDER_NO,String REMARK){
        String sql ="SELECT * FROM "+this.deliverRecordTable+" WHERE ORDER_NO='"+escapeSqlLiteral(ORDER_NO)+"' AND REMARK='"+escapeSqlLiteral(REMARK)+"' ";
        SQLExecutor se = this.getSqlExecutor();
        Record rec = se.executeRecordSet(sql,null).getFirstRecord();
        return rec;
    }

    @Override
    public boolean saveRoute(String CREATE_USER_ID, String REMARK, String CONTENT,String ORDER_NO,String THIRD_ORDER_ID,String PUSH_TIME,
                             String ORIGIN_DATA,String ACTION,int DEAL_FLAG) {
        // STATUS, ORDER_STATUS, FLAG and IS_SHOW are fixed at '1', '0', '1' and 1, and DEAL_FLAG
        // is written as a quoted string. The method returns true when the insert reports at least
        // one affected row.
        String sql = "insert into " + deliverRecordTable + " (CREATE_TIME,CREATE_USER_ID,STATUS,REMARK,ORDER_STATUS,FLAG,CONTENT,IS_SHOW," +
                "ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ORIGIN_DATA,ACTION,DEAL_FLAG) values('" + DateUtils.now() + "','" + escapeSqlLiteral(CREATE_USER_ID) + "','1','" +
                escapeSqlLiteral(REMARK) + "','0','1','" + escapeSqlLiteral(CONTENT) + "',1,'"+escapeSqlLiteral(ORDER_NO)+"','"+escapeSqlLiteral(THIRD_ORDER_ID) + "','"+escapeSqlLiteral(PUSH_TIME)+"','"+escapeSqlLiteral(ORIGIN_DATA)+"','"+escapeSqlLiteral(ACTION)+"','"+DEAL_FLAG+"') ";

        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    @Override
    public boolean saveJdDeliveryRecord(String CREATE_USER_ID, String REMARK, String CONTENT,String ORDER_NO,String THIRD_ORDER_ID,String PUSH_TIME,
                             String ORIGIN_DATA,String ACTION,int DEAL_FLAG) {
        // Same columns as saveRoute, but STATUS, ORDER_STATUS, FLAG and IS_SHOW come from the
        // index values of the Status, OrderStatus, DeliveryType and ShowStatus enums.
        String sql = "insert into " + deliverRecordTable + " (CREATE_TIME,CREATE_USER_ID,STATUS,REMARK,ORDER_STATUS,FLAG,CONTENT,IS_SHOW," +
                "ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ORIGIN_DATA,ACTION,DEAL_FLAG) values('" + DateUtils.now() + "','" + escapeSqlLiteral(CREATE_USER_ID) + "','"+ Status.SUCCESS.getIndex() + "','" +
                escapeSqlLiteral(REMARK) + "','"+ OrderStatus.CANCELLED.getIndex() +"','"+ DeliveryType.OUTER.getIndex()+"','" + escapeSqlLiteral(CONTENT) + "',"+ ShowStatus.SHOW.getIndex() + ",'"+escapeSqlLiteral(ORDER_NO)+"','"+escapeSqlLiteral(THIRD_ORDER_ID) + "','"+escapeSqlLiteral(PUSH_TIME)+"','"+escapeSqlLiteral(ORIGIN_DATA)+"','"+escapeSqlLiteral(ACTION)+"','"+DEAL_FLAG+"') ";

        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    @Override
    public boolean updateOrderStatus(String ORDER_NO,int STATUS) {
        // The status number is written as a quoted literal. The method returns false when no order
        // row matches.
        String sql = "UPDATE "+orderTable+" SET STATUS='" + STATUS + "' WHERE ORDER_NO='" + escapeSqlLiteral(ORDER_NO) + "'  ";
        SQLExecutor se = this.getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n > 0;
    }

    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public boolean sendOrderDeliverNotify(String ORDER_NO,int DELIVER_ID,String DELIVER_STATE,int ORDERDELIVER_RECORD_ID) {
        Context ctx = new Context();
        ctx.setUser_id("3000000000000000000");

        //计算推送时间，晚上不推送
        String n = DateUtils.now().substring(11, 13);
        // Characters 11–12 of now are read as the hour. Hours 7 to 21 inclusive go on, so 21:59
        // sends and 22:00 does not. The early return skips dealDeliverRecord, so the record is
        // left unprocessed.
        if(Integer.parseInt(n)>=7&&Integer.parseInt(n)<=21){}else{return false;}

        Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
        Record deliver = GlobalLogics.getSysSold().getDeliver(order.getString("DELIVER_ID"));
        String ROUTE_INTERFACE_FLAG = deliver.getString("ROUTE_INTERFACE_FLAG");

        // The CONFIRM branch needs a waybill longer than two characters, the order due today, and
        // SEND_TEMPLETE equal to 1 on the deliver. It then sends either the monthly or the one-off
        // delivered message, depending on the main order's buyFlag.
        if(DELIVER_STATE.equals("CONFIRM") && order.getString("WAYBILL_NO").length()>2){
            //物流单号长度不大于2时不发
            StringUtils2.splitList(order.getString("WAYBILL_NO"), ",", true);
            String FLAG_STR = order.getString("CONSIGNEE_PHONE") +"_"+ ORDER_NO + "_EXPRESS_CONFIRM";
            if(order.getString("WAYBILL_NO").length()>0 && order.getString("DELIVER_DATE").substring(0,10).equals(DateUtils.now().substring(0,10))){
                if(deliver.getInt("SEND_TEMPLETE")==1){
                    Record orderMain = GlobalLogics.getMallOrderLogic().queryIdentity(t_mall_order_main.class, order.getString("ORDER_MAIN_NO"));
                    if (orderMain.getInt("buyFlag") == 1) {
                        //包月订单发货消息
                        GlobalLogics.getMallOrderLogic().sendOrderDeliveredMonthMessage("", order.getString("ORDER_NO"));
                    } else {
                        //通知买家已发货
                        GlobalLogics.getMallOrderLogic().sendOrderDeliveredOnceMessage("", order.getString("ORDER_NO"));
                    }
                }
            }
        }

        if(DELIVER_STATE.equals("ROUTE") && order.getString("DELIVER_DATE").substring(0,10).equals(DateUtils.now().substring(0,10)) ){
            //获取物流详情
            String CONTENT = "";
            //顺丰从配送记录中取物流信息
            if(ROUTE_INTERFACE_FLAG.equals("SF")){
                Record rec = this.getAllExpressRoute(ORDER_NO,"44");
                CONTENT = rec.getString("CONTENT");
            }

            String SHORT_URL = ShortUrl.getShortUrl(ORDER_NO);

            String FLAG_STR = order.getString("CONSIGNEE_PHONE") +"_"+ ORDER_NO + "_EXPRESS_ROUTE";
            //发短信
            if(CONTENT.length()>0 && SHORT_URL.length()>0 && deliver.getInt("SEND_SMS")==1){
                GlobalLogics.getSmsLogic().sendSmsExpressRoute(ctx, ORDER_NO, order.getString("CONSIGNEE_PHONE"), CONTENT, SHORT_URL, FLAG_STR);
            }
        }

        // For DONE on the delivery day, the received-goods SMS is always sent. The confirm-goods
        // queue event is sent only for the four listed channel ids and only when the customer id
        // differs from the fixed value below.
        if(DELIVER_STATE.equals("DONE") && order.getString("DELIVER_DATE").substring(0,10).equals(DateUtils.now().substring(0,10)) ){
            //发短信
            String FLAG_STR = order.getString("CONSIGNEE_PHONE") +"_"+ ORDER_NO + "_EXPRESS_RECEIRVED";
            GlobalLogics.getSmsLogic().sendSmsReceivedGoods(ctx, order.getString("CONSIGNEE_PHONE"), ORDER_NO, FLAG_STR);

            Record orderMian = GlobalLogics.getSysSold().getOrderMainSimple(order.getString("ORDER_MAIN_NO"));
            int CHANNEL_ID = (int)orderMian.getInt("CHANNEL_ID");

            if ((CHANNEL_ID == 1
                    || CHANNEL_ID == 213
                    || CHANNEL_ID == 86
                    || CHANNEL_ID == 128)) {

                if(!orderMian.getString("CUSTOMER_ID").equals("00000000-0000-0000-0000-000000000000")){
                    Map<String, Object> cot = new HashMap<String, Object>();
                    cot.put("userId", orderMian.getString("CUSTOMER_ID"));
                    cot.put("orderMainNo", orderMian.getString("ORDER_MAIN_NO"));
                    MessageQueue.getInstance().send(SensorsEventConstant.confirmGoods, cot);
                }
            }
        }

        // Reached for every DELIVER_STATE that passes the time window, including states that match
        // no branch, so the record is marked as dealt with even when nothing was sent.
        GlobalLogics.getSysSold().dealDeliverRecord(ORDERDELIVER_RECORD_ID);
        return true;
    }

}
