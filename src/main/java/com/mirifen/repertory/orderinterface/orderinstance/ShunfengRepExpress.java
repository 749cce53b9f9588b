/*
 * Implements the order export contract for SF warehouse delivery. createOrder always reports
 * status 0 with an empty message, and getRegionByAddress always reports status "1". The main work
 * is in getWayBillInfo. It queries routes by waybill number, saves through saveRoute each route
 * step not yet recorded for the order, and returns every step as CREATE_TIME/CONTENT/PUSH_TIME
 * rows. existsNotifySf is the lookup that keeps a step from being saved twice: it matches the
 * order number against ORDER_NO and the step's opcode against REMARK.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_deliver;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_orderdeliver_record;
import com.mirifen.repertory.orderinterface.OrderExportLogic;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/**
 * 顺丰仓配
 */
public class ShunfengRepExpress extends SQLExecutorBase implements OrderExportLogic {

    private static final Logger L = Logger.getLogger(ShunfengRepExpress.class);


    @Override
    public Record createOrder(String orderNo) {
        Record r = new Record();
        r.put("status", 0);
        r.put("message", "");
        return r;
    }


    @Override
    public Record updateOrder(String orderNo) {
        return new Record();
    }

    @Override
    public Record cancelOrder(String orderNo) {
        return new Record();
    }

    @Override
    public Record ExportExcel(HttpServletResponse response) throws IOException {
        return new Record();
    }

    @Override
    public Record getNotify(Object orderProcess) {
        return null;
    }

    @Override
    public Record getRegionByAddress(String orderNo) {
        Record r = new Record();
        r.put("status", "1");
        r.put("message", "");
        return r;
    }

    /**
     * Returns true only when all of these hold: the order's deliver id is 0 or 2,
     * getEnableDeliver(2) returns a deliver, and at least one area row comes back for the
     * consignee area id under deliver 2. A null order returns false.
     */
    private boolean getRegionByAddress1(t_mall_order order) {
        if (order == null) return false;
        if (order.getDeliverId() != 0 && order.getDeliverId() != 2) {
            return false;
        }
        t_mall_deliver deliver = GlobalLogics.getMallDeliverLogic().getEnableDeliver(2);
        if (deliver == null) return false;

        int areaid = order.getConsigneeAreaid();
        RecordSet deliver_area = GlobalLogics.getMallDeliverLogic().getDeliverAreaByIdAndAreaIdNew(2, areaid, 1);
        if (deliver_area.size() > 0) return true;

        return false;
    }

    @Override
    public RecordSet batchCreateOrder() {
        return null;
    }


    @Override
    public void createOrderbyOrderMainNo(String orderMainNo) {

    }

    /**
     * Runs the same checks in the same order as the SF Express version, with one extra
     * delivery-date check between the status rule and the main-order check. It returns the message
     * of the first failed check, and no message when all pass.
     */
    private ServiceResult orderAddCheck(int flag, t_mall_order order, Record orderMain, RecordSet orderExport, RecordSet orderProduct) {
        ServiceResult result = new ServiceResult();

        if (order == null) {
            result.addErrorMessage("订单不存在");
            return result;
        }

        if (order.getPickupCount().intValue() == 0) {
            try {
                //重新拆包装
                int pickCount = GlobalLogics.getSysSold().getOrderBoxCount(order.getOrderNo(), !order.getConsigneeProvincename().contains("北京"));
                if (pickCount <= 0) {
                    result.addErrorMessage("拆包装错误");
                    return result;
                }
                //更新订单拣货件数
                if (getSqlExecutorExtend().updateWithTrans("update t_mall_order set PICKUP_COUNT=" + pickCount + " where ORDER_NO='" + escapeSqlString(order.getOrderNo()) + "'").success()) {
                    order.setPickupCount(pickCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int status = order.getStatus();
        if (status != 3 && status != 4 && flag == 1) {
            result.addErrorMessage("订单状态不符合导出条件");
            return result;
        }

        // Rejects an order whose delivery date is later than now plus two days. That bound is
        // formatted to text and parsed back by DateUtils before comparing milliseconds. An order
        // due tomorrow passes.
        if (order.getDeliverDate().getTime() > DateUtils.getLongDateFromDateString(DateUtils.getAddDateByDay(new Date(), 2, "yyyy-MM-dd hh:mm:ss"))) {
            result.addErrorMessage("不到配送日期，暂不导出");
            return result;
        }

        if (orderMain == null) {
            result.addErrorMessage("主订单不存在");
            return result;
        }

        if (orderProduct == null || orderProduct.isEmpty()) {
            result.addErrorMessage("订单商品记录缺失");
            return result;
        }

        if (orderExport != null && !orderExport.isEmpty() && flag == 1) {
            result.addErrorMessage("订单已处理过，不能重复处理");
            return result;
        }

        return result;

    }



    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {
        ServiceResult serviceResult = new ServiceResult();
        Record rtn = new Record();
        RecordSet rtn1 = new RecordSet();
        Configuration config = GlobalConfig.get();
        if (config.getInt("sfexpress.nofify.closed", 0) == 1) {
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "顺丰订单通知", "服务已关闭");
            return new RecordSet();
        }

        rtn = GlobalLogics.getSfExpressLogic().queryOrderRoute(order.getWaybillNo());
        String mailNo = "";
        String orderNo = order.getOrderNo();
        // Routes are read only when the query gave a non-empty result without ERR_CODE. Otherwise
        // an empty set is returned.
        if(rtn.size()>0 && !rtn.has("ERR_CODE")){
            RecordSet allRoutes = (RecordSet) rtn.get("ALL_ROUTES");
            for(Record route : allRoutes){
                 // mailNo is reset for each route, so every step is saved with its own route's
                 // mail number.
                 mailNo = route.getString("mailno");
                RecordSet singleRoutes = (RecordSet) route.get("SINGLE_ROUTES");
                for(Record single : singleRoutes){
                    // The accept address, when present, is prefixed with a comma after it. Address
                    // X and remark Y give the content "X,Y", and with no address the content is
                    // just Y.
                    String addr = single.has("accept_address") ? single.getString("accept_address")+"," :"";
                    // Each step is saved only if no record yet pairs this order number with the
                    // step's opcode in REMARK. The opcode is also passed as the last string
                    // argument to saveRoute. The full query result, serialized as JSON, goes with
                    // every saved step.
                    if(!this.existsNotifySf(orderNo,single.get("opcode").toString())){
                        GlobalLogics.getOrderDeliverData().saveRoute("32", single.get("opcode").toString(), addr+single.getString("remark"),
                                orderNo, mailNo, DateUtils.now(),JsonUtils.toJson(rtn,true), single.get("opcode").toString(), 0);
                    }

                    // Every step is added to the result, saved just now or not, so callers see the
                    // whole route history.
                    rtn1.add(Record.of("CREATE_TIME",single.get("accept_time").toString(),"CONTENT",addr+single.getString("remark"),"PUSH_TIME",DateUtils.now()));
                }

            }
        }
        return rtn1;
    }

    public boolean existsNotifySf(String ORDER_NO,String REMARK){
        // Matches on both ORDER_NO and REMARK, and any matching row counts as already recorded.
        String sql="SELECT ORDER_NO FROM "+ t_mall_orderdeliver_record.tableName +" WHERE ORDER_NO='"+ escapeSqlString(ORDER_NO) +"' AND REMARK='"+ escapeSqlString(REMARK) +"' ";
        RecordSet recs=GlobalLogics.getMallOrderLogic().ExecuteQuery(sql);
        return recs.size()>0;
    }

    /**
     * Same quoting as in SfExpress: backslashes and single quotes are doubled, and null becomes
     * the text null.
     */
    private static String escapeSqlString(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }


}
