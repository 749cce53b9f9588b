/*
 * Implements the order export contract for one delivery channel, mostly with fixed or empty
 * replies. createOrder checks a closed switch in GlobalConfig, increments the order's export
 * counter and answers status 0 with a not-connected message. getWayBillInfo, unless its own switch
 * is closed, hands the route query to the JingDong logic. The private helpers (an area-coverage
 * test, a pre-export validator and a SQL string escaper) share no state beyond the two
 * configuration counts read in the constructor.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_deliver;
import com.mirifen.entity.t_mall_order;
import com.mirifen.repertory.orderinterface.OrderExportLogic;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

/**
 * 百度外卖订单对接
 */
public class BaiduWaiMai extends SQLExecutorBase implements OrderExportLogic {

    /**
     * Read in the constructor from baiduwaimai_bj.batchExportCount and baiduwaimai_bj.trycount,
     * defaulting to 50 and 3, with the long from getInt narrowed to int.
     */
    private int batchExportCount;
    private int tryCount;

    public BaiduWaiMai() {
        Configuration conf = GlobalConfig.get();
        batchExportCount = (int) conf.getInt("baiduwaimai_bj.batchExportCount", 50);
        tryCount = (int) conf.getInt("baiduwaimai_bj.trycount", 3);
    }


    @Override
    public Record createOrder(String orderNo) {
        Record r = new Record();

        Configuration configuration = GlobalConfig.get();
        // A value of 1 for baiduwaimai_bj.import.closed returns status 0 and logs the refusal
        // before exportCount is touched.
        if (configuration.getInt("baiduwaimai_bj.import.closed", 0) == 1l) {
            r.put("status", "0");
            r.put("message", "服务已关闭");
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "百度外卖订单导入", "服务已关闭");
            return r;
        }

        // The counter is incremented in SQL, so every call past the switch counts as an export
        // attempt even though the reply says the interface is not connected; orderNo is embedded
        // only after escapeSqlString.
        String updateExportCount = "update " + t_mall_order.tableName + " set " + t_mall_order.fields.exportCount + "=" + t_mall_order.fields.exportCount + "+1 where " + t_mall_order.fields.orderNo + "='" + escapeSqlString(orderNo) + "'";
        GlobalLogics.getMallOrderLogic().ExecuteUpate(updateExportCount);

        r.put("status", "0");
        r.put("message", "未接入接口");    //返回消息message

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

    /**
     * Always answers status 1 with an empty message; the private overload below is not consulted.
     */
    @Override
    public Record getRegionByAddress(String orderNo) {
        Record r = new Record();

        r.put("status", "1");
        r.put("message", "");

        return r;
    }

    /**
     * Returns true only when the order exists, its deliverId is exactly 60, getEnableDeliver finds
     * that deliver, and at least one area row matches the consignee area id. Every other case
     * returns false.
     */
    private boolean getRegionByAddress(t_mall_order order) {
        if (order == null) return false;

        if (order.getDeliverId() == 0) return false;

        if (order.getDeliverId() != 60) return false;

        t_mall_deliver deliver = GlobalLogics.getMallDeliverLogic().getEnableDeliver(order.getDeliverId());

        if (deliver == null) return false;

        int areaid = order.getConsigneeAreaid();

        RecordSet deliver_area = GlobalLogics.getMallDeliverLogic().getDeliverAreaByIdAndAreaIdNew(order.getDeliverId(), areaid, 1);

        if (deliver_area.size() > 0) return true;

        return false;
    }

    @Override
    public RecordSet batchCreateOrder() {
        return new RecordSet();
    }

    /**
     * Doubles backslashes and then single quotes for use inside a quoted SQL literal, so a'b\c
     * becomes a''b\\c; null is returned as null.
     */
    private static String escapeSqlString(String value) {
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public void createOrderbyOrderMainNo(String orderMainNo) {

    }

    /**
     * The ServiceResult carries the first failing check, or no error if all checks pass. flag 1
     * adds two export-only rules: status must be 3 or 4, and orderExport must be empty.
     */
    private ServiceResult orderAddCheck(int flag, t_mall_order order, Record orderMain, RecordSet orderExport, RecordSet orderProduct) {
        ServiceResult result = new ServiceResult();
        if (order == null) {
            result.addErrorMessage("订单不存在");
            return result;
        }

        // A zero pickup count is computed and written back, but the in-memory order changes only
        // if the update succeeds. Exceptions are printed and swallowed, so validation continues.
        if (order.getPickupCount() == 0) {
            try {
                // The second argument is true when the consignee province name does not contain
                // 北京.
                int pickCount = GlobalLogics.getSysSold().getOrderBoxCount(order.getOrderNo(), !order.getConsigneeProvincename().contains("北京"));
                if (pickCount <= 0) {
                    result.addErrorMessage("拆包装错误");
                    return result;
                }
                if (getSqlExecutorExtend().updateWithTrans("update t_mall_order set PICKUP_COUNT=" + pickCount + " where ORDER_NO='" + escapeSqlString(order.getOrderNo()) + "'").success()) {
                    order.setPickupCount(pickCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int status = order.getStatus();
        if ((status != 3 && status != 4) && flag == 1) {
            result.addErrorMessage("订单状态不符合导出条件");
            return result;
        }

        // Rejects orders whose deliver date is later than now plus two days; the cutoff is
        // formatted as a string and parsed back to epoch milliseconds.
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

        // An existing export record blocks only runs with flag 1; with other flags the order can
        // be processed again.
        if (orderExport != null && orderExport.isEmpty() == false && flag == 1) {
            result.addErrorMessage("订单已处理过，不能重复处理");
            return result;
        }


        return result;
    }

    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {

        Configuration config = GlobalConfig.get();
        // This is a separate switch from the import one; a value of 1 logs and returns an empty
        // set without querying.
        if (config.getInt("baiduwaimai_bj.nofify.closed", 0) == 1L) {
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "百度外卖订单通知", "服务已关闭");
            return new RecordSet();
        }

        // The route lookup is keyed by order number, so order must be non-null here.
        return GlobalLogics.getJingDongLogic().queryRoute(order.getOrderNo());
    }
}
