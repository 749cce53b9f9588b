/*
 * Implements the order-export hooks for one third-party delivery service, whose deliver id is
 * fixed at 20 in both the stored records and the SQL. createOrder pushes an order to the service
 * only when it is due today and passes orderAddCheck, then records the result. getNotify takes the
 * service's status callbacks, stores each status once per order as a route record and resets the
 * order on cancellation. The remaining overrides are placeholders, and cancellation is never
 * accepted.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_deliver;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_orderdeliver_record;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.orderinterface.OrderExportLogic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class Miaoshenghuo extends SQLExecutorBase implements OrderExportLogic {

    private static final Logger L = Logger.getLogger(Miaoshenghuo.class);

    @Override
    public RecordSet batchCreateOrder() {
        return null;
    }

    @Override
    public Record createOrder(String orderNo) {
        Record r = new Record();
        // A config value of 1 switches the import off. This branch puts the string "0" into
        // status, while the later branches put the integer 0.
        if (GlobalConfig.get().getInt("miaoshenghuo.import.closed",0) == 1) {
            r.put("status", "0");
            r.put("message", "服务已关闭");
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false,"妙生活订单导入","服务已关闭");
            return r;
        }

        t_mall_order order = this.queryEntity(t_mall_order.class, orderNo);

        if (order == null) {
            r.put("status", 0);
            r.put("message", "订单不存在");
            return r;
        }
        // Compares only the first ten characters (the date part) of the deliver date and of now,
        // so an order is pushed on its delivery day and on no other day.
        if(!Constants.dateLongToString(order.getDeliverDate().getTime()).substring(0,10).equals(DateUtils.now().substring(0,10))){
            r.put("status", 0);
            r.put("message", "没到配送日期，不推送");
            return r;
        }
        RecordSet orderExport = GlobalLogics.getMallOrderLogic().getOrderExportByOrderNo(orderNo);
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(order.getOrderMainNo());
        RecordSet orderProduct = GlobalLogics.getMallOrderLogic().getOrderProductList(orderNo);

        // Flag 1 asks orderAddCheck for the strict checks: status 3 or 4 only, and no existing
        // export record.
        ServiceResult checkResult = orderAddCheck(1, order, orderMain, orderExport, orderProduct);
        if (!checkResult.success()) {
            r.put("status", 0);
            r.put("message", checkResult.getFirstErrorMessage());
            return r;
        }

        // Counts each push attempt. The count is raised before the remote call, so it grows even
        // when the push fails.
        String updateExportCount = "update " + t_mall_order.tableName + " set " + t_mall_order.fields.exportCount + "=" + t_mall_order.fields.exportCount + "+1 where " + t_mall_order.fields.orderNo + "='" + escapeSqlLiteral(orderNo) + "'";
        GlobalLogics.getMallOrderLogic().ExecuteUpate(updateExportCount);

        Record rtn = GlobalLogics.getMiaosh().createOrder(orderNo);
        // Success is recognised only by the service's order number in the reply. An empty reply or
        // a reply without it goes to the failure branch.
        if (rtn.size() > 0 && rtn.has("msh_order_no")) {
            String WAYBILL_NO_MAIN = rtn.getString("msh_order_no");

            List<String> sql = new ArrayList<>();
            sql.add("update t_mall_order set DELIVER_ID=20, " +
                    " DELIVER_NAME='" + escapeSqlLiteral(OrderConstants.Deliver.getDelivername(20)) + "', WAYBILL_NO='" + escapeSqlLiteral(WAYBILL_NO_MAIN) + "'" +
                    ",STATUS=" + 6 + " where ORDER_NO='" + escapeSqlLiteral(orderNo) + "'");
            sql.add("update t_mall_order_package set WAYBILL_NO='" + escapeSqlLiteral(WAYBILL_NO_MAIN) + "' where ORDER_NO='" + escapeSqlLiteral(orderNo) + "' ");
            sql.add("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) values('"
                    + escapeSqlLiteral(orderNo) + "',1,1," + 20 + ",'" + DateUtils.now() + "','" + escapeSqlLiteral(orderNo) + "','" + escapeSqlLiteral(rtn.toString(false,false)) + "')");

            // The three statements run in one transaction. The order gets deliver id 20, the
            // remote number as waybill and status 6, the packages get the same waybill, and an
            // export row keeps the raw reply, so they succeed or fail together.
            checkResult = getSqlExecutorExtend().updateWithTrans(sql);
            r.put("status", checkResult.success() ? 1 : 0);
            r.put("message", checkResult.getFirstErrorMessage());
            GlobalLogics.getMallOrderLogic().saveOrderlog("admin", checkResult.success() , "妙生活导入订单", checkResult.success() ? rtn.toString() : checkResult.getFirstErrorMessage());
            return r;
        } else {
            GlobalLogics.getMallOrderLogic().saveOrderlog("admin", false , "妙生活导入订单", rtn.toString());
            r.put("status", 0);
            // The message holds the whole remote reply Record, not a text string.
            r.put("message", rtn);
            return r;
        }
    }

    @Override
    public Record ExportExcel(HttpServletResponse response) throws IOException {
        return new Record();
    }

    @Override
    public Record updateOrder(String orderNo) {
        return new Record();
    }

    @Override
    public Record cancelOrder(String orderNo) {
        Record r = new Record();
        if(GlobalConfig.get().getInt("miaoshenghuo.cancel.closed",0) == 1){
            r.put("state", "0");
            r.put("message", "服务已关闭");
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false,"妙生活订单取消","服务已关闭");
            return r;
        }

        // While the service is open, cancellation is always refused. The result uses the key
        // "state", not "status".
        Record or = new Record();
        or.put("state",0);
        or.put("message","该订单不能取消,未发货的订单才能取消");
        return or;
    }

    @Override
    public Record getNotify(Object json) {
        Record rec_param = JsonUtils.fromJson(String.valueOf(json), Record.class);

        L.debug(null, "MSH NOTIFY,rec_param=" + rec_param.toString());

        //-4取消订单 -3接单失败 -2呼叫配送 -1确认订单 1取货 4开始配送 5完成配送 6添加小费 7订单异常 10配送员位置信息
        //status  Int 外卖订单状态，-4取消订单 -3接单失败 -2呼叫配送 -1确认订单 1取货 4开始配送 5完成配送 6添加小费 7订单异常 10配送员位置信息
        String status = rec_param.getString("status", "");
        //order_no  Int    订单编号
        String orderNo = rec_param.getString("order_no", "");
        //out_time  Int    取货时间
        String out_time = rec_param.getString("out_time", "");
        //deliver_starttime  Int    开始配送时间
        String deliver_starttime = rec_param.getString("deliver_starttime", "");
        //deliver_completetime  Int    完成配送时间
        String deliver_completetime = rec_param.getString("deliver_completetime", "");
        //status_title  String    状态描述
        String status_title = rec_param.getString("status_title", "");
        //msh_order_no  String    妙生活系统订单号
        String msh_order_no = rec_param.getString("msh_order_no", "");
        //storeno  String    店铺编码
        String storeno = rec_param.getString("storeno", "");
        //storeno_name  String    店铺名称
        String storeno_name = rec_param.getString("storeno_name", "");
        //order_no  String    您的订单号
        String order_no = rec_param.getString("order_no", "");
        //take_courier_name  String    配送人员
        String take_courier_name = rec_param.getString("take_courier_name", "");
        //take_courier_phone  String    配送员电话
        String take_courier_phone = rec_param.getString("take_courier_phone", "");
        //order_time  String    下单时间
        String order_time = rec_param.getString("order_time", "");

        // The order is looked up before the status filter, so even rejected callbacks cost a
        // query.
        Record order = GlobalLogics.getSysSold().getSingleOrderNo(orderNo, false);

        //-4取消订单 -3接单失败 -2呼叫配送 -1确认订单 1取货 4开始配送 5完成配送 6添加小费 7订单异常 10配送员位置信息
        if(status.equals("-4") || status.equals("-1") || status.equals("5") || status.equals("1") ||
                status.equals("4") || status.equals("10") || status.equals("7") ){

        }else{
            return GlobalLogics.getMiaosh().returnNotify("10000", "fail");
        }

        // The event time defaults to now and is replaced by the service's own time when one is
        // sent. For example, status 1 with out_time set uses out_time, statuses 4 and 10 use
        // deliver_starttime, and status 7 uses deliver_completetime.
        String time = DateUtils.now();
        if (status.equals("-4") || status.equals("-1")) {
            time = DateUtils.now();
        }
        if (status.equals("1")&& out_time.length()>0) {
            time = out_time;
        }
        if (status.equals("5")) {
            time = DateUtils.now();
        }
        if ((status.equals("4") || status.equals("10")) && deliver_starttime.length()>0) {
            time = deliver_starttime;
        }
        if (status.equals("7")&& deliver_completetime.length()>0) {
            time = deliver_completetime;
        }


        // The check is done per order and status value, because the status is stored as REMARK.
        // Repeated callbacks with the same status, including further status 10 courier-position
        // updates, are therefore not saved again.
        if (!existsNotify(orderNo, status)) {
            String content1 = status_title;
            if(status.equals("10")){
                content1 = storeno_name+"的【配送员】"+take_courier_name+" 正在配送，【联系电话】"+take_courier_phone;
            }
            // Arguments: creator "20", remark and action both set to the status, the waybill as
            // third-party id, the chosen time as push time, the raw callback JSON as origin data,
            // and deal flag 0.
            GlobalLogics.getOrderDeliverData().saveRoute("20", status, content1, orderNo, order.getString("waybill_no"), time, rec_param.toString(false, false), status, 0);
        }

        //-4 时重置订单状态，并清空订单和包裹中的运单号
        if (status.equals("-4")) {
            // Status 3 is one of the two states that orderAddCheck accepts at flag 1. The two
            // updates are separate calls and are not in a transaction.
            GlobalLogics.getMallOrderLogic().ExecuteUpate("UPDATE t_mall_order SET STATUS=3,WAYBILL_NO='',EXPORT_TIME=NULL WHERE ORDER_NO='" + escapeSqlLiteral(orderNo) + "' ");
            GlobalLogics.getMallOrderLogic().ExecuteUpate("UPDATE t_mall_order_package SET WAYBILL_NO='',DELIVER_EXP1='',DELIVER_EXP3='' WHERE ORDER_NO='" + escapeSqlLiteral(orderNo) + "' ");
        }

        return GlobalLogics.getMiaosh().returnNotify("0", "ok");
    }

    /**
     * Returns true when any delivery record already has this order number and remark. getNotify
     * uses it to skip duplicate statuses.
     */
    public boolean existsNotify(String ORDER_NO, String REMARK) {
        String sql = "SELECT ORDER_NO FROM " + t_mall_orderdeliver_record.tableName + " WHERE ORDER_NO='" + escapeSqlLiteral(ORDER_NO) + "' AND REMARK='" + escapeSqlLiteral(REMARK) + "' ";
        RecordSet recs = GlobalLogics.getMallOrderLogic().ExecuteQuery(sql);
        return recs.size() > 0;
    }

    /**
     * Backslashes are doubled and single quotes are doubled, so a'b\ becomes a''b\\. Null comes
     * back as null, which string concatenation writes as the text null.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {
        return new RecordSet();
    }

    @Override
    public Record getRegionByAddress(String orderNo) {
        Record orderR = GlobalLogics.getMallOrderLogic().getOrderSingle(orderNo);
        return getRegionByAddress(orderR);
    }

    /**
     * There are three ways to refuse, all with the same "not in delivery area" message: an empty
     * order, an order already assigned to a deliver id other than 0 or 20, or no enabled deliver
     * record for id 20. Only when all three pass does it report that delivery is possible.
     */
    public Record getRegionByAddress(Record order) {
        if (order.size() <= 0) {
            Record r = new Record();
            r.put("status", "0");
            r.put("message", "不在配送区域范围");
            return r;
        }
        if(order.getInt("DELIVER_ID")!=0 && order.getInt("DELIVER_ID")!=20){
            Record r = new Record();
            r.put("status", "0");
            r.put("message", "不在配送区域范围");
            return r;
        }
        t_mall_deliver deliver = GlobalLogics.getMallDeliverLogic().getEnableDeliver(20);
        if(deliver == null ){
            Record r = new Record();
            r.put("status", "0");
            r.put("message", "不在配送区域范围");
            return r;
        }

        Record r = new Record();
        r.put("status", "1");
        r.put("message", "可以配送");
        return r;
    }

    @Override
    public void createOrderbyOrderMainNo(String orderMainNo) {

    }

    /**
     * The checks run in a fixed order and stop at the first error. A ServiceResult with no errors
     * means the order may be pushed.
     */
    private ServiceResult orderAddCheck(int flag, t_mall_order order, Record orderMain, RecordSet orderExport, RecordSet orderProduct) {
        ServiceResult result = new ServiceResult();
        if (order == null) {
            result.addErrorMessage("订单不存在");
            return result;
        }

        // A pickup count of 0 means it was never computed, so the box count is worked out and
        // saved. The second argument is true when the consignee province does not contain 北京. Any
        // exception is only printed, and the checks carry on with the count still 0.
        if(order.getPickupCount()==0){
            try{
                int pickCount = GlobalLogics.getSysSold().getOrderBoxCount(order.getOrderNo(),!order.getConsigneeProvincename().contains("北京"));
                if(pickCount<=0){
                    result.addErrorMessage("拆包装错误");
                    return result;
                }
                // The in-memory order is updated only when the database update succeeds.
                if(getSqlExecutorExtend().updateWithTrans("update t_mall_order set PICKUP_COUNT=" + pickCount + " where ORDER_NO='" + escapeSqlLiteral(order.getOrderNo()) + "'").success()){
                    order.setPickupCount(pickCount);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        int status = order.getStatus();
        if ((status != 3 && status != 4)&& flag==1) {
            result.addErrorMessage("订单状态不符合导出条件");
            return result;
        }

        //判断配送日期，提前2天导出
        if(order.getDeliverDate().getTime()>DateUtils.getLongDateFromDateString(DateUtils.getAddDateByDay(new Date(),2,"yyyy-MM-dd hh:mm:ss"))){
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
        // Any existing export row blocks a strict (flag 1) push.
        if ((orderExport == null || orderExport.isEmpty()) == false && flag==1) {
            result.addErrorMessage("订单已处理过，不能重复处理");
            return result;
        }


        return result;
    }
}
