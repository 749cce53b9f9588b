/*
 * Adapts the order-export interface to the JingDong logic under the configuration prefix
 * jingdong_hb. createOrder and getWayBillInfo each test their own closed switch first; when it is
 * 1 they log and return a status "0" or empty result, and otherwise they delegate to
 * GlobalLogics.getJingDongLogic(). The remaining interface methods return empty results or null.
 * Two private helpers hold a region eligibility check and a pre-export validation whose checks run
 * in a fixed order.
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

public class Jingdong extends SQLExecutorBase implements OrderExportLogic {


    /**
     * Both values are read once in the constructor, with 50 and 3 as the defaults passed to
     * getInt, so a later configuration change reaches only instances built afterwards.
     */
    private int batchExportCount;
    private int tryCount;


    public Jingdong() {
        Configuration conf= GlobalConfig.get();
        this.batchExportCount=(int) conf.getInt("jingdong_hb.batchExportCount",50L);
        this.tryCount=(int) conf.getInt("jingdong_hb.trycount",3L);
    }


    /**
     * A closed service returns status "0" before the counter or the downstream call is touched.
     * When the service is open, the export count is raised first, so it grows on every attempt
     * whatever the downstream result.
     */
    @Override
    public Record createOrder(String orderNo) {
        Record r=new Record() ;
        if(GlobalConfig.get().getInt("jingdong_hb.import.closed",0L)==1){
            r.put("status", "0");
            r.put("message","服务已关闭");
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp",false,"京东订单导入","服务已关闭");
            return r;
        }
        String updateExportCount="update "+t_mall_order.tableName+" set "+ t_mall_order.fields.exportCount +"="+t_mall_order.fields.exportCount +"+1 where "+ t_mall_order.fields.orderNo+"='"+escapeSqlString(orderNo)+"'";
        GlobalLogics.getMallOrderLogic().ExecuteUpate(updateExportCount); //先更新导入次数

        Record jingDongResult = GlobalLogics.getJingDongLogic().createOrder(orderNo,false);
        return jingDongResult;
    }

    /**
     * Doubles each backslash and each single quote before the value is put between quotes in SQL,
     * e.g. a\b'c becomes a\\b''c. A null input becomes the text null through String.valueOf.
     */
    private static String escapeSqlString(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * updateOrder, cancelOrder and ExportExcel return an empty Record, but getNotify returns null,
     * so its callers must test for null.
     */
    @Override
    public Record updateOrder(String orderNo) {
        return new Record();
    }

    @Override
    public Record cancelOrder(String orderNo) {
        return  new Record();
    }

    @Override
    public Record ExportExcel(HttpServletResponse response) throws IOException {
        return new Record() ;
    }

    @Override
    public Record getNotify(Object orderProcess) {
        return null;
    }


    @Override
    public Record getRegionByAddress(String orderNo) {
        Record r=new Record() ;
        r.put("status", "1");
        r.put("message","");

        return r;
    }

    /**
     * Returns true only for an existing order whose deliver id is 22, 23, 24 or 25, whose deliver
     * is returned by getEnableDeliver, and whose consignee area id matches at least one
     * deliver-area row; every other case returns false.
     */
    private boolean getRegionByAddress(t_mall_order order){
        if(order==null) return false ;
        if(order.getDeliverId() == 0) return false ;
        if(order.getDeliverId() == 22 || order.getDeliverId() == 23 || order.getDeliverId() == 25 || order.getDeliverId() == 24){

        }else{
            return false ;
        }

        t_mall_deliver deliver = GlobalLogics.getMallDeliverLogic().getEnableDeliver(order.getDeliverId());
        if(deliver == null) return false ;

        int areaid = order.getConsigneeAreaid() ;
        RecordSet deliver_area = GlobalLogics.getMallDeliverLogic().getDeliverAreaByIdAndAreaIdNew(order.getDeliverId(), areaid, 1);

        if(deliver_area.size()>0){
           return true ;
        }

        return false;
    }


    @Override
    public RecordSet batchCreateOrder() {
        return new RecordSet();
    }

    @Override
    public void createOrderbyOrderMainNo(String orderMainNo) {
    }


    //订单信息检测:flag: 1-创建  2-修改
    private ServiceResult orderAddCheck(int flag, t_mall_order order, Record orderMain, RecordSet orderExport, RecordSet orderProduct){
        // An empty ServiceResult means the order passed; each failed check adds one message and
        // returns at once, so the checks after it are skipped.
        ServiceResult result = new ServiceResult() ;
        if(order == null){
            result.addErrorMessage("订单不存在") ;
            return result ;
        }
        // A zero pickup count is filled from the box count, passing true unless the province name
        // contains 北京. The order object takes the new count only if the database update succeeds,
        // and any exception, including one from a null province name, is printed while validation
        // goes on.
        if(order.getPickupCount() == 0){
            try {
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
        int status = order.getStatus() ;
        // The status check and the duplicate-export check apply only when flag is 1; with flag 2
        // an order in any status that was already exported can still pass.
        if(status != 3 && status != 4 && flag == 1){
            result.addErrorMessage("订单状态不符合导出条件") ;
            return result ;
        }
        // Orders delivered after now plus two days are held back: run on day D, a delivery on D+3
        // fails and one on D+1 passes.
        if(order.getDeliverDate().getTime() > DateUtils.getLongDateFromDateString(DateUtils.getAddDateByDay(new Date(), 2, "yyyy-MM-dd hh:mm:ss"))){
            result.addErrorMessage("不到配送日期，暂不导出") ;
            return result ;
        }
        if(orderMain == null){
            result.addErrorMessage("主订单不存在") ;
            return result ;
        }
        if(orderProduct == null || orderProduct.isEmpty()){
            result.addErrorMessage("订单商品记录缺失") ;
            return result ;
        }
        if(orderExport != null && !orderExport.isEmpty() && flag == 1){
            result.addErrorMessage("订单已处理过，不能重复处理") ;
            return result ;
        }

        return result ;
    }

    /**
     * Returns the route looked up by order number unless jingdong_hb.nofify.closed is 1, in which
     * case the call is logged and an empty set is returned.
     */
    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {
        Configuration config= GlobalConfig.get();
        if(config.getInt("jingdong_hb.nofify.closed",0L)==1){
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp",false,"京东订单通知","服务已关闭");
            return new RecordSet() ;
        }
        return GlobalLogics.getJingDongLogic().queryRoute(order.getOrderNo());
    }

}
