/*
 * Implements the order export contract for SF Express by handing the real work to the SF Express
 * logic obtained from GlobalLogics. createOrder first checks a config switch. It then raises the
 * order's export counter in t_mall_order, asks that logic to create the shipment, and wraps the
 * outcome in a status/message Record. getWayBillInfo checks its own switch before querying routes
 * by order number. The other interface methods return an empty Record or null, or do nothing. SQL
 * text is built by concatenation, with string values passed through escapeSqlString.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_order;
import com.mirifen.repertory.orderinterface.OrderExportLogic;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * 顺丰订单导出
 */
public class SfExpress extends SQLExecutorBase implements OrderExportLogic {

    private static final Logger L = Logger.getLogger(SfExpress.class);

    @Override
    public Record createOrder(String orderNo) {
        Record r = new Record();
        // A value of 1 for sfexpress.import.closed stops here: the call logs the closure and
        // touches no data. A missing key reads as 0, so the service counts as open. The status
        // here is the string "0", while the branches below store integers.
        if (GlobalConfig.get().getInt("sfexpress.import.closed", 0) == 1) {
            r.put("status", "0");
            r.put("message", "服务已关闭");
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "顺丰订单导入", "服务已关闭");
            return r;
        }

        // The counter rises before the SF call is made, so it counts attempts, failed ones
        // included.
        String updateExportCount = "update " + t_mall_order.tableName + " set " + t_mall_order.fields.exportCount + "=" + t_mall_order.fields.exportCount + "+1 where " + t_mall_order.fields.orderNo + "='" + escapeSqlString(orderNo) + "'";
        GlobalLogics.getMallOrderLogic().ExecuteUpate(updateExportCount);

        Record rtn = GlobalLogics.getSfExpressLogic().createOrder(orderNo, false);
        // Success needs a non-empty result whose mailno is non-empty. In that case the whole
        // result record becomes the message. Otherwise only its ERR_MSG text is passed on.
        if (rtn.size() > 0 && rtn.getString("mailno").length() > 0) {
            r.put("status", 1);
            r.put("message", rtn);
        } else {
            r.put("status", 0);
            r.put("message", rtn.getString("ERR_MSG"));
        }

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

    @Override
    public RecordSet batchCreateOrder() {
        return null;
    }

    @Override
    public void createOrderbyOrderMainNo(String orderMainNo) {

    }

    /**
     * Returns a ServiceResult holding the message of the first failed check, and no message when
     * every check passes. A pickup count of 0 triggers a recount of boxes, passing false when the
     * province name contains 北京. The count is written back, and the in-memory order changes only
     * if that update succeeded. A count of 0 or less fails the check, and an exception is printed
     * and checking goes on.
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
        // The status rule applies only when flag is 1, and only statuses 3 and 4 pass it. For
        // example, flag 0 with status 2 passes this check.
        if (status != 3 && status != 4 && flag == 1) {
            result.addErrorMessage("订单状态不符合导出条件");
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

        // Existing export records block the order only when flag is 1, which stops a second
        // export.
        if (orderExport != null && !orderExport.isEmpty() && flag == 1) {
            result.addErrorMessage("订单已处理过，不能重复处理");
            return result;
        }

        return result;

    }


    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {
        RecordSet rtn1 = new RecordSet();
        Configuration config = GlobalConfig.get();
        // The key is read as spelled, sfexpress.nofify.closed. When it is 1 the closure is logged
        // and an empty set is returned.
        if (config.getInt("sfexpress.nofify.closed", 0) == 1) {
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "顺丰订单通知", "服务已关闭");
            return new RecordSet();
        }

        rtn1 = GlobalLogics.getSfExpressLogic().queryOrderRouteByOrderNo(order.getOrderNo());
        return rtn1;
    }

    /**
     * Doubles backslashes and single quotes so the value can sit inside a single-quoted SQL
     * literal: O'1 becomes O''1. String.valueOf turns null into the text null.
     */
    private static String escapeSqlString(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

}
