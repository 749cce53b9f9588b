/*
 * Implements OrderExportLogic for deliver id 2 without sending anything. Create, update, cancel
 * and ExportExcel return an empty Record, getNotify and batchCreateOrder return null, and
 * createOrderbyOrderMainNo does nothing. getWayBillInfo returns an empty RecordSet, and
 * getRegionByAddress always replies with status "0" and a message saying the service is not yet
 * open. The private helpers repeat LudadaExpress's area and pre-export checks using deliver id 2.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

import com.mirifen.basedevss.ServiceResult;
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
 * 每日优鲜
 */
public class Meiriyouxian extends SQLExecutorBase implements OrderExportLogic {

    @Override
    public Record createOrder(String orderNo) {
        return new Record();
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
     * Gives the same "not yet open" reply for any orderNo and looks nothing up.
     */
    @Override
    public Record getRegionByAddress(String orderNo) {
        Record r = new Record();
        r.put("status","0");
        r.put("message","暂未开通");
        return r;
    }

    /**
     * Returns false for a null order, for an order assigned to a deliver other than 0 or 2, or
     * when deliver 2 is not returned as enabled. Otherwise it returns true only if an area row for
     * deliver 2 matches the consignee area id.
     */
    private boolean getRegionByAddress1(t_mall_order order){

        if (order == null) return false;
        if (order.getDeliverId() != 0 && order.getDeliverId() != 2)
            return false;
        t_mall_deliver deliver = GlobalLogics.getMallDeliverLogic().getEnableDeliver(2);
        if (deliver == null) {
            return false;
        } else {
            int areaid = order.getConsigneeAreaid();
            RecordSet deliver_area = GlobalLogics.getMallDeliverLogic().getDeliverAreaByIdAndAreaIdNew(2, areaid, 1);
            if (deliver_area.size() > 0) {
                return true;
            } else {
                return false;
            }
        }

    }

    @Override
    public RecordSet batchCreateOrder() {
        return null;
    }

    @Override
    public void createOrderbyOrderMainNo(String orderMainNo) {

    }

    /**
     * Applies the same ordered checks as LudadaExpress.orderAddCheck but leaves out the
     * delivery-area check. A passing result can therefore still belong to an address outside
     * deliver 2's area. It may also persist PICKUP_COUNT as a side effect.
     */
    private ServiceResult orderAddCheck(int flag,t_mall_order order, Record orderMain, RecordSet orderExport, RecordSet orderProduct) {
        ServiceResult result = new ServiceResult();
        if (order == null) {
            result.addErrorMessage("订单不存在");
            return result;
        }

        // When the box count is zero or negative the check fails with a packing error. Exceptions
        // are printed and swallowed, so the status, date, main-order, product and duplicate checks
        // still follow.
        if(order.getPickupCount()==0){
            try {
                int pickCount=GlobalLogics.getSysSold().getOrderBoxCount(order.getOrderNo(),!order.getConsigneeProvincename().contains("北京"));
                if(pickCount<=0){
                    result.addErrorMessage("拆包装错误");
                    return result;
                }else{
                    ServiceResult rs= getSqlExecutorExtend().updateWithTrans("update t_mall_order set PICKUP_COUNT="+pickCount+" where ORDER_NO='"+order.getOrderNo()+"'");
                    if(rs.success()){
                        order.setPickupCount(pickCount);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int status = order.getStatus();
        if (status != 3 &&
                status != 4
                && flag == 1) {
            result.addErrorMessage("订单状态不符合导出条件");
            return result;
        }
        // Orders due more than two days from now are rejected until the date comes closer.
        if(order.getDeliverDate().getTime() > DateUtils.getLongDateFromDateString(DateUtils.getAddDateByDay(new Date(),2,"yyyy-MM-dd hh:mm:ss"))){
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

    /**
     * Always returns an empty set, without reading config or querying a courier.
     */
    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {
        return new RecordSet();
    }
}
