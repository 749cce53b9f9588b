package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_refund;
import com.mirifen.enums.OrderConstants;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import javax.servlet.http.HttpServletRequest;

public class MallOrderImpl extends SQLExecutorBase implements MallOrderLogic, Initializable
{
    @Override
    public Record confirmGoods(String customerId,String orderMainNo, String orderNo, int source) {

        // The main order must belong to this customer. Otherwise nothing is read or written.
        Record r=getSqlExecutor().executeRecord("select customer_id from t_mall_order_main where customer_id='"+escapeSql(customerId)+"' and order_main_no='"+escapeSql(orderMainNo)+"'",null);
        if (r.size()<=0)
            return Record.of("status",0,"message", "该订单不能确认收货");

        List<String> sqlUpdate = new ArrayList<>();
        String sql="select order_no,status from t_mall_order where order_main_no='"+escapeSql(orderMainNo)+"'";
        boolean isAllComplete=true;
        // The sub orders are read through the read executor, while the ownership check above uses
        // the main executor.
        RecordSet orderList =getSqlExecutor_Read().executeRecordSet(sql,null);
        if (orderList.size()==0)
            return Record.of("status",0,"message", "订单异常");
        for(Record order:orderList) {
            int statusSubClass= OrderConstants.OrderStatusClass.getStatusClassByStatus((int) order.getInt("status"));
            // An empty orderNo confirms every sub order in status class 3. A non-empty one
            // confirms only the matching sub order, but every sub order still counts toward
            // isAllComplete.
            if (!orderNo.isEmpty()){
                if (orderNo.equals(order.getString("order_no"))) {
                    if (statusSubClass == 3) sqlUpdate.add("update t_mall_order set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where order_no='" + escapeSql(order.getString("order_no")) + "'");
                }
            }else if (statusSubClass==3) sqlUpdate.add("update t_mall_order set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where order_no='" + escapeSql(order.getString("order_no")) + "'");

            // Any sub order still in class 0, 1 or 2 keeps the main order open. Sub orders being
            // confirmed in this same call are class 3, so they do not block it.
            if(statusSubClass==0 || statusSubClass==1 || statusSubClass==2){
                isAllComplete=false;
            }
        }
        if(isAllComplete){
            sqlUpdate.add("update t_mall_order_main set status=16,COMPLETE_TIME='"+DateUtils.now()+"' where order_main_no='" + escapeSql(orderMainNo) + "'");
        }
        // When nothing qualified, no transaction runs and the "wrong status" message is returned.
        if (sqlUpdate.size()>0) {
            boolean b = getSqlExecutorExtend().updateWithTrans(sqlUpdate).success();
            if (b) {
                Map<String, Object> cot = new HashMap<>();
                cot.put("userId", customerId);
                cot.put("orderMainNo", orderMainNo);
                MessageQueue.getInstance().send(SensorsEventConstant.confirmGoods, cot);

                // Only the first sub order returned is passed on, and only for source 1.
                if (orderList.size()>0 && orderList.get(0).getString("order_no")!=null && source==1) {
                    sendOrderGoodsReceiptManualMessage(orderList.get(0).getString("order_no"),"");
                }
                return Record.of("status", 1, "message", "确认收货成功");
            } else return Record.of("status", 0, "message", "确认收货失败");

        }
        return Record.of("status", 0, "message", "该状态不能确认收货");
    }

    @Override
    public ServiceResult notifyOrderPaySuccess(SortedMap<String, String> resultMap, String payId, HttpServletRequest req,boolean isUpdateCancelOrder) {

        ServiceResult result=new ServiceResult();
        // "0" is the answer for every path that does not reach the idempotent early return,
        // including a non-SUCCESS result_code and all errors.
        result.setDynamicData("0");
        try {
            String result_code = resultMap.get("result_code");
            String is_subscribe = resultMap.get("is_subscribe");
            String out_trade_no = resultMap.get("out_trade_no");
            String transaction_id = resultMap.get("transaction_id");
            String sign = resultMap.get("sign");
            String time_end = resultMap.get("time_end");
            String bank_type = resultMap.get("bank_type");
            String orderMainNo = resultMap.get("attach");
            // total_fee is in the smallest currency unit, so it is compared below against
            // PAYAMOUNT scaled by 100. A missing or non-numeric value throws and ends in the catch
            // block.
            long total_fee = Long.valueOf(resultMap.get("total_fee"));
            String payTime = DateUtils.formatDateAndTime(DateUtils.getDateFromString(time_end, "yyyyMMddHHmmss"));

            if (!result_code.equalsIgnoreCase("SUCCESS")) {
                return result;
            } else {

                String sql = "select ISSUCCESS,PAYAMOUNT from t_mall_order_pay where PAY_ID='" + escapeSql(payId) + "' and ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "' and PAYTYPE_ID=" + OrderConstants.OrderPayType.wechatType;
                String sqlorder="select status,ORDER_SOURCE from t_mall_order_main where ORDER_MAIN_NO='"+escapeSql(orderMainNo)+"'";
                Record pay = getSqlExecutor().executeRecord(sql, null);
                if (pay.size() == 0) {
                    result.addErrorMessage("支付信息不存在");
                    return result;
                }
                int success = Integer.valueOf(pay.getString("ISSUCCESS"));
                // Converts the stored amount to cents so it can be compared exactly with
                // total_fee; for example PAYAMOUNT 12.34 becomes 1234. Digits beyond two decimals
                // are dropped by longValue.
                long amount = (new BigDecimal(pay.getString("PAYAMOUNT"))).multiply(new BigDecimal("100")).longValue();

                if (amount != total_fee) {
                    result.addErrorMessage("金额不正确");
                    return result;
                }
                Record orderRecord = getSqlExecutor().executeRecord(sqlorder);
                String cacheId = orderRecord.getString("ORDER_SOURCE","");
                int status=Integer.valueOf(orderRecord.getString("status"));

                // A repeated notification for a pay row already marked successful, on an order at
                // status 3 or later, is answered with "1" and writes nothing. That keeps the
                // status updates and paySuccessAfter from running twice.
                if (success == 1 && status >= 3) {
                    result.setDynamicData("1");
                    return result;
                }
                // && binds tighter than ||, so this reads as ((isUpdateCancelOrder && status == 0)
                // || status == 1 || status == 2) && success != 1. Status 0 is accepted only when
                // the caller allows reviving a cancelled order.
                if (!((isUpdateCancelOrder && status == 0 || status == 1 || status == 2) && success != 1)) {
                    result.addErrorMessage("订单状态错误");
                    return result;
                }

                List<String> update = new ArrayList<>();
                update.add("update t_mall_order_pay set ISSUCCESS=1,SUCCESS_TIME='" + escapeSql(payTime) + "',THIRD_TRADE_NO='" + escapeSql(transaction_id) + "' where PAY_ID='" + escapeSql(payId) + "' and ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "' and PAYTYPE_ID=" + OrderConstants.OrderPayType.wechatType);
                t_mall_order_main orderMain=queryEntity(t_mall_order_main.class,orderMainNo);
                boolean groupflag=false;
                //拼团订单支付后先置为状态2
                if(StringUtil.isNotEmpty(orderMain.getActiveNo()) && (exists("SELECT 1 from t_mall_active_groupon_config c where c.ACTIVE_NO='"+escapeSql(orderMain.getActiveNo())+"' ")||"14".equals(cacheId))){
                    groupflag=true;
                    update.add("update t_mall_order_main set status=2,PAY_TIME='" + escapeSql(payTime) + "' where ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "'");
                    update.add("update t_mall_order set status=2 where ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "'");
                }
                if(!groupflag){
                    update.add("update t_mall_order_main set status=3,PAY_TIME='" + escapeSql(payTime) + "' where ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "'");
                    update.add("update t_mall_order set status=3 where ORDER_MAIN_NO='" + escapeSql(orderMainNo) + "'");
                }
                // The pay row, the main order and every sub order change in one transaction.
                // paySuccessAfter runs only after that transaction commits.
                result = getSqlExecutorExtend().updateWithTrans(update);
                if (result.success()) {
                    paySuccessAfter(orderMainNo,req);
                }
                return result;
            }
        }catch (Exception e){
            result.addErrorMessage("支付结果请求异常", "支付结果请求异常", e.toString());
            e.printStackTrace();
        }
        return  result;
    }

    @Override
    public t_mall_order_main getMainOrder(String mainOrderNo) {
        t_mall_order_main orderMain=queryEntity(t_mall_order_main.class,mainOrderNo);
        return orderMain;
    }

    @Override
    public ServiceResult applyRefundUpdateOrder(String customerId, t_mall_order_main orderMain1,String orderNo, int source,int REFUND_ORDER_TYPE) {
        ServiceResult result=new ServiceResult();

        if (orderMain1 == null)   {

            result.addErrorMessage("订单不存在");
            return result;
        }
        if (source!=1
                && source!=2 ){

            result.addErrorMessage("创建来源不正确");
            return result;
        }

        // An empty orderNo means the whole main order is being refunded, so no single sub order is
        // checked. A non-empty one must be in status 2 through 19.
        if (orderNo.length()>0){

            t_mall_order order=queryEntity(t_mall_order.class,orderNo);

            if (order.getStatus()<2 || order.getStatus()>=20){
                result.addErrorMessage("该子订单的状态不正确，未付款，或者已经处于退款状态");
                return result;
            }
        }

        List<String> sql = new ArrayList<>();
        // Order and sub-order statuses are only moved to 20 for REFUND_ORDER_TYPE 1. For other
        // types the list stays empty and the transaction is given no statements.
        if (REFUND_ORDER_TYPE==1) {

            RecordSet other_order = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(orderMain1.getOrderMainNo());

            // The main order follows the refund when the whole order is refunded or when it has at
            // most one sub order. A partial refund of a multi-sub-order main leaves the main
            // status unchanged.
            if ((other_order.size() <=  1 && orderNo.length()>0) || orderNo.length()<=0) {//只有一个子订单或退整单时，同步修改主订单状态
                sql.add("update t_mall_order_main set status=20 where ORDER_MAIN_NO='" + escapeSql(orderMain1.getOrderMainNo()) + "'");
            }

            if(orderNo.length()<=0) {
                sql.add("update t_mall_order set status=20 where ORDER_MAIN_NO='" + escapeSql(orderMain1.getOrderMainNo()) + "' ");
            }else{

                sql.add("update t_mall_order set status=20 where ORDER_MAIN_NO='" + escapeSql(orderMain1.getOrderMainNo()) + "' AND ORDER_NO='" + escapeSql(orderNo) + "' ");
            }
        }

        result=getSqlExecutorExtend().updateWithTrans(sql);

        return result;
    }

    @Override
    public ServiceResult applyRefundInsertRecord(String customerId, t_mall_order_main orderMain1,String orderNo, int source,String reason,String operaterId,float TK_JE,String TK_STR,int REFUND_ORDER_TYPE,int oStatus) {
        ServiceResult result=new ServiceResult();

        // Accepted original statuses are 2, 3 and 5 through 16. 0, 1, 4 and anything above 16 are
        // rejected before any insert.
        if (oStatus <2 || oStatus==4 || oStatus>16) {
            result.addErrorMessage("写入退款记录失败");
            return result;
        }
        List<String> sql = new ArrayList<>();
          // Statuses not listed below, such as 8 or 14, keep the default class 4.
          int refundClass=4;
            if (oStatus==3 || oStatus==11 || oStatus==2){
                refundClass=1;
            }
        if (oStatus==5 || oStatus==6 || oStatus==7){
            refundClass=2;
        }
        if (oStatus==9 || oStatus==10 || oStatus==12){
            refundClass=3;
        }
        if (oStatus==13 || oStatus==15 || oStatus==16){
            refundClass=4;
        }
            // The same refundId links the refund row, its detail row and every pay-detail row. It
            // is also returned to the caller in the result message.
            long refundId=  RandomUtils.generateId();
            sql.add("insert into t_mall_refund(REFUND_ID,\n" +
                    "ORDER_MAIN_NO,\n" +
                    "ORDER_NO,\n" +
                    "CUSTOMER_ID,\n" +
                    "CREATE_SOURCE,\n" +
                    "CREATE_TIME,\n" +
                    "STATUS,\n" +
                    "REASON,\n" +
                    "RETURN_AMOUNT,\n" +
                    "FACT_RETURN_AMOUNT,\n" +
                    "OPERATER_ID,\n" +
                    "OPERATER_TIME,\n" +
                    "REFUND_CLASS,\n" +
                    "ORDER_STATUS,\n" +
                    "TOTAL_AMOUNT,HANDING_COST,DEBIT,REFUND_ORDER_TYPE)" +
                    "values('" + refundId + "','" + escapeSql(orderMain1.getOrderMainNo()) + "','" + escapeSql(orderNo) + "','" + escapeSql(customerId) + "'," + source + ",'" + DateUtils.now() + "'," +
                    "1,'" +  escapeSql(reason)+ "'," + TK_JE + ",0,'"+escapeSql(operaterId)+"','" + DateUtils.now() + "'," +
                    refundClass +"," +oStatus+","+ orderMain1.getTotalAmount()+ ",0,0,"+REFUND_ORDER_TYPE+")");





            sql.add("insert into t_mall_refund_detail(REFUND_DETAIL_ID,\n" +
                    "REFUND_ID,\n" +
                    "ORDER_MAIN_NO,\n" +
                    "ORDER_NO,\n" +
                    "CUSTOMER_ID,\n" +
                    "CREATE_TIME,\n" +
                    "OPERATER_ID,\n" +
                    "STATUS,REASON) " +
                    "values('" + RandomUtils.generateId() + "','" + refundId + "','" + escapeSql(orderMain1.getOrderMainNo()) + "','" +escapeSql(orderNo) + "','" + escapeSql(customerId) + "','" +DateUtils.now() + "','"+escapeSql(operaterId)+"',1,'" + escapeSql(reason) + "')");


            // TK_STR lists refund amounts per pay type as "payType|amount" pairs joined by "@".
            // For example, "1|10.00@2|5.00" yields two rows. Pieces without exactly two parts are
            // skipped, and a non-numeric pay type throws from parseInt.
            if (TK_STR.length()>0) {
                List<String> ls = StringUtils2.splitList(TK_STR, "@", true);
                for (String l : ls) {
                    List<String> p = StringUtils2.splitList(l, "|", true);

                    if (p.size() != 2)
                        continue;
                    sql.add("insert into t_mall_refund_pay_detail(REFUND_PAY_ID,REFUND_ID,\n" +
                            "ORDER_MAIN_NO,\n" +
                            "ORDER_NO,\n" +
                            "PAYTYPE_ID,\n" +
                            "PAYTYPE_NAME,\n" +
                            "RETURN_AMOUNT) " +
                            "values('" + String.valueOf(RandomUtils.generateId()) + "','" + refundId + "','" + escapeSql(orderMain1.getOrderMainNo()) + "','" +escapeSql(orderNo) + "','" +  escapeSql(p.get(0)) +"','" +escapeSql(OrderConstants.OrderPayType.getPayTypeName(Integer.parseInt(p.get(0)))) +"','"+escapeSql(p.get(1))+"')");
                }
            }

        result=getSqlExecutorExtend().updateWithTrans(sql);
        // The refund id is appended to the message list whether or not the transaction succeeded.
        result.addErrorMessage("退款申请成功_"+refundId);
        return result;
    }

    //订单取消退款

    @Override
    public ServiceResult returnRefund(String refundId, String operaterId, String reason, Record refund) {
        ServiceResult result=new ServiceResult();

        // The refund record must carry ORDER_MAIN_NO, ORDER_NO and REFUND_ORDER_TYPE. An empty
        // ORDER_NO means a whole-order refund.
        String ORDER_MAIN_NO=refund.getString("ORDER_MAIN_NO");
        String ORDER_NO=refund.getString("ORDER_NO");
        int REFUND_ORDER_TYPE=(int)refund.getInt("REFUND_ORDER_TYPE");


        t_mall_order_main orderMain=queryEntity(t_mall_order_main.class,ORDER_MAIN_NO);
        List<String> sql = new ArrayList<>();

        if (REFUND_ORDER_TYPE==1) {

            RecordSet other_order = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(ORDER_MAIN_NO);

            // The statuses are restored to ORDER_STATUS, which is the status saved in the refund
            // row when it was created. The same single-sub-order rule as at apply time decides
            // whether the main order is touched.
            if ((other_order.size() <=  1 && ORDER_NO.length() > 0) || ORDER_NO.length()<=0) {//只有一个子订单或退整单时，同步恢复主订单状态
                sql.add("update t_mall_order_main set status=" + refund.getInt("ORDER_STATUS") + " where ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "'");
            }

            if (ORDER_NO.length()<=0) {
                sql.add("update t_mall_order set status=" + refund.getInt("ORDER_STATUS") + " where ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "' ");
            }else{
                sql.add("update t_mall_order set status=" + refund.getInt("ORDER_STATUS") + " where ORDER_MAIN_NO='" + escapeSql(ORDER_MAIN_NO) + "' AND ORDER_NO='" + escapeSql(ORDER_NO) + "' ");
            }
        }

        // Status 4 marks the refund as withdrawn, and the detail row below records the same status
        // with the reason.
        sql.add("update t_mall_refund set status=4,OPERATER_ID='" + escapeSql(operaterId) + "'" +
                ",OPERATER_TIME='" + DateUtils.now() + "',REASON='" + escapeSql(reason)+"' where REFUND_ID='" + escapeSql(refundId)+"'");

        sql.add("insert into t_mall_refund_detail(REFUND_DETAIL_ID,\n" +
                "REFUND_ID,\n" +
                "ORDER_MAIN_NO,\n" +
                "ORDER_NO,\n" +
                "CUSTOMER_ID,\n" +
                "CREATE_TIME,\n" +
                "OPERATER_ID,\n" +
                "STATUS,REASON) " +
                "values('" + RandomUtils.generateId() + "','" + escapeSql(refundId) + "','" +  escapeSql(ORDER_MAIN_NO)+ "','"+escapeSql(ORDER_NO)+"','" + escapeSql(orderMain.getCustomerId()) + "','" + DateUtils.now() + "','"+escapeSql(operaterId)+"',4,'" + escapeSql(reason) + "')");

        result=getSqlExecutorExtend().updateWithTrans(sql);

        return result;
    }

    @Override
    public ServiceResult complateRefund(String refundId, String operaterId,int refundType,float factReturnAmount,float handingCost,float debit,String remark,int REFUND_ORDER_TYPE) {
        ServiceResult result=new ServiceResult();

        t_mall_refund refund=queryEntity(t_mall_refund.class,refundId);
        if (refund==null) {
            result.addErrorMessage("退款单不存在");
            return result;
        }
        String ORDER_NO=refund.getOrderNo();
        // Only a refund still in status 1 (applied) can be completed. This stops a refund from
        // being completed twice or after it was withdrawn.
        if (refund.getStatus().intValue()!= 1 ) {
            result.addErrorMessage("该状态不能变为退款完成");
            return result;
        }
        t_mall_order_main orderMain=queryEntity(t_mall_order_main.class,refund.getOrderMainNo());
        if (ORDER_NO.length()>0) {
            t_mall_order order = queryEntity(t_mall_order.class, refund.getOrderNo());

            // For type 1, the sub order must still be in status 20 from the refund application.
            // Status 0 gets its own message because that order was cancelled.
            if (REFUND_ORDER_TYPE==1 && order.getStatus().intValue()!=20) {

                if (order.getStatus().intValue()==0) {
                    result.addErrorMessage("该状态已经取消了，无法做退款的操作");
                    return result;
                }else {
                    result.addErrorMessage("该状态不能变为退款完成");
                    return result;
                }
            }
            if ((refundType != 1 && refundType != 2 && refundType != 3)) {

                result.addErrorMessage("退款类型不正确");
                return result;
            }
        }

        // Zero is allowed. handingCost and debit are not range-checked.
        if (factReturnAmount<0f) {
            result.addErrorMessage("实际退款金额不能小于零");
            return result;
        }

        List<String> sql = new ArrayList<>();

        if (REFUND_ORDER_TYPE==1) {

            RecordSet other_order = GlobalLogics.getSysSold().getOrderNoBYOrderMainNo(refund.getOrderMainNo());

            // Moves the refunded orders to status 27. The main order is included only for a
            // whole-order refund or a main order with at most one sub order, matching the apply
            // step.
            if ((other_order.size() <=  1 && ORDER_NO.length() > 0) || ORDER_NO.length()<=0) {//只有一个子订单或退整单时，同步修改主订单状态
                sql.add("update t_mall_order_main set status=27 where ORDER_MAIN_NO='" + escapeSql(refund.getOrderMainNo()) + "'");
            }

            if (ORDER_NO.length() <= 0) {
                sql.add("update t_mall_order set status=27 where ORDER_MAIN_NO='" + escapeSql(refund.getOrderMainNo()) + "' ");
            } else {

                sql.add("update t_mall_order set status=27 where ORDER_MAIN_NO='" + escapeSql(refund.getOrderMainNo()) + "' AND ORDER_NO='" + escapeSql(ORDER_NO) + "' ");
            }
        }


        // Status 3 marks the refund as completed and stores the actual amount, fee and deduction
        // given by the caller.
        sql.add("update t_mall_refund set status=3,OPERATER_ID='" + escapeSql(operaterId) + "'" +
                ",OPERATER_TIME='" + DateUtils.now() + "',REMARK='" + escapeSql(remark)+"',REFUND_TYPE="+refundType+",FACT_RETURN_AMOUNT="+factReturnAmount+",HANDING_COST="+handingCost+",DEBIT="+debit+" where REFUND_ID='" + escapeSql(refundId)+"'");

        sql.add("insert into t_mall_refund_detail(REFUND_DETAIL_ID,\n" +
                "REFUND_ID,\n" +
                "ORDER_MAIN_NO,\n" +
                "ORDER_NO,\n" +
                "CUSTOMER_ID,\n" +
                "CREATE_TIME,\n" +
                "OPERATER_ID,\n" +
                "STATUS,REASON) " +
                "values('" + RandomUtils.generateId() + "','" + escapeSql(refundId) + "','" + escapeSql(refund.getOrderMainNo()) + "','"+escapeSql(refund.getOrderNo())+"','" + escapeSql(orderMain.getCustomerId()) + "','" + DateUtils.now() + "','"+escapeSql(operaterId)+"',3,'" + escapeSql(remark) + "')");

        result=getSqlExecutorExtend().updateWithTrans(sql);

        return result;
    }

    /**
     * 更改订单状态
     *
     * @param orderNo 主订单或子订单号
     * @param orderNoType  0:主订单、1:子订单
     * @param status      新的订单状态
     * @return 是否更新成功
     */
    @Override
    public boolean updateOrderStatus(String orderNo, int orderNoType,int status) {

        t_mall_order_main orderMain=null;
        List<t_mall_order> orders=null;
        // Type 0 updates the main order and all its sub orders. Type 1 looks up the sub order
        // first and then its main order. An unknown number on either path returns false.
        if (orderNoType==0) {
            orderMain = queryEntity(t_mall_order_main.class, orderNo);
            //子订单状态也同步
            orders=getSqlExecutorExtend_Read().queryList(t_mall_order.class,"select * from t_mall_order where ORDER_MAIN_NO='"+escapeSql(orderNo)+"'");
        }else {
            orders=getSqlExecutorExtend_Read().queryList(t_mall_order.class,"select * from t_mall_order where order_no='"+escapeSql(orderNo)+"'");
            if (orders!=null && orders.size()>0)
                orderMain=queryEntity(t_mall_order_main.class,orders.get(0).getOrderMainNo());
        }

        if (orders == null || orderMain==null) {
            return false;
        }

        int orderStatus = orderMain.getStatus();
        int mainOrderStatus = status;
        int subOrderStatus = status;
        if (orderNoType == 1) {
            //主定单与子订单状态归类
            mainOrderStatus = ( getMainOrderStatusBySubOrderStatus(subOrderStatus,orderMain));
        }

        // The move must be allowed from the main order's current status and from every sub order's
        // current status. One refusal returns false before any statement runs, so nothing is
        // written partially.
        if (!canChangeOrderStatus(status, orderStatus)) {
            return false;
        }

        String times = "";
        // COMPLETE_TIME is stamped only when moving to 16, on the main order and on every sub
        // order updated.
        if (status ==  16)//完成时间
        {
            times = ",COMPLETE_TIME='"+DateUtils.now()+"' ";
        }

        List<String> sql = new ArrayList<>();
        // The main order and every sub order in the list get the same status value passed in.
        sql.add("update t_mall_order_main set status=" + status +times+ " where ORDER_MAIN_NO='" + escapeSql(orderMain.getOrderMainNo()) + "'");
        for (t_mall_order o:orders){

            if (!canChangeOrderStatus(status, o.getStatus())) {
                return false;
            }
            sql.add("update t_mall_order set status=" + status +times+" where order_no='" + escapeSql(o.getOrderNo()) + "'");
        }

        boolean b=getSqlExecutorExtend().updateWithTrans(sql).success();
        if (b && status ==  16){
            Map<String, Object> cot = new HashMap<>();
            cot.put("userId",orderMain.getCustomerId());
            cot.put("orderMainNo",orderMain.getOrderMainNo());
        }

        return b;
    }

    /**
     * Doubles backslashes and single quotes for use inside a quoted SQL literal; for example
     * O'Neil becomes O''Neil. Null is returned unchanged.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
