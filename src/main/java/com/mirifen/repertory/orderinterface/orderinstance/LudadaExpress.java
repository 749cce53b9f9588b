/*
 * Sends a mall order to an external courier through GlobalLogics.getLudada() and records the
 * outcome. createOrder loads the order, its main order, its products and any earlier exports. It
 * runs orderAddCheck, which also requires the consignee area to be served by enabled deliver id 6,
 * then raises the export count and calls the courier. On code 10000 it writes the waybill numbers
 * to the order and its packages and inserts an export row, all in one transaction. getWayBillInfo
 * later reads the stored main waybill back from the packages, fetches its route and replaces the
 * order's delivery records with it.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.StringUtils2;
import com.mirifen.basedevss.base.util.json.JsonUtils;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.JsonNode;

/**
 * Extends SQLExecutorBase for queryEntity and getSqlExecutorExtend and has no fields, so each call
 * works only on the data it loads itself.
 */
public class LudadaExpress extends SQLExecutorBase implements OrderExportLogic {

    /**
     * Returns a Record with status and message. Status is 1 only when the courier answers code
     * "10000" and the follow-up transaction commits. Setting ludadaexpress.import.closed to 1
     * stops the method before any lookup.
     */
    @Override
    public Record createOrder(String orderNo) {
        Record r = new Record();
        if(GlobalConfig.get().getInt("ludadaexpress.import.closed",0)==1){
            r.put("status","0");
            r.put("message","服务已关闭");
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp",false,"陆达达订单导入","服务已关闭");
            return r;
        }
        t_mall_order order = queryEntity(t_mall_order.class, orderNo);
        if (order == null) {
            r.put("status",0);
            r.put("message","订单不存在");
            return r;
        }
        RecordSet orderExport = GlobalLogics.getMallOrderLogic().getOrderExportByOrderNo(orderNo);
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(order.getOrderMainNo());
        RecordSet orderProduct = GlobalLogics.getMallOrderLogic().getOrderProductList(orderNo);

        // Flag 1 turns on the order-status check and the duplicate-export check inside
        // orderAddCheck.
        ServiceResult checkResult = orderAddCheck(1, order, orderMain, orderExport, orderProduct);
        if (!checkResult.success()) {
            r.put("status",0);
            r.put("message",checkResult.getFirstErrorMessage());
            return r;
        }

        Map<String, Object> param = new HashMap<>();
        // The export count rises before the courier is called, so every attempt that passes the
        // checks is counted, even one the courier then rejects.
        String updateExportCount="update "
                + t_mall_order.tableName
                + " set " + t_mall_order.fields.exportCount + "="
                + t_mall_order.fields.exportCount + "+1 where "
                + t_mall_order.fields.orderNo + "='" + orderNo + "'";
        GlobalLogics.getMallOrderLogic().ExecuteUpate(updateExportCount);

        Record rtn = GlobalLogics.getLudada().createOrder(orderNo);
        // Success means a non-empty response with code "10000". Its msg node holds WAYBILL_NO_MAIN
        // and a PACKAGES array with one WAYBILL_NO per package.
        if(rtn.size()>0&&rtn.getString("code").equals("10000")){
            JsonNode jn = rtn.toJsonNode();
            JsonNode jn1 = jn.get("msg");
            Record MSG = Record.fromJson(jn1.toString());
            JsonNode package_node = jn1.get("PACKAGES");
            RecordSet packages_all = RecordSet.fromJson(package_node.toString());
            String WAYBILL_NO_MAIN = MSG.getString("WAYBILL_NO_MAIN");
            String sub_waybillID = "";
            // Joins the package waybills with commas and trims the trailing one, so A1 and A2 give
            // "A1,A2," and then "A1,A2". An empty PACKAGES array leaves "", and the trim is
            // skipped.
            for(Record p : packages_all){
                sub_waybillID += p.getString("WAYBILL_NO") + ",";
            }
            if(sub_waybillID.length()>0){
                sub_waybillID = sub_waybillID.substring(0,sub_waybillID.length()-1);
            }
            List<String> sql = new ArrayList<>();
            // The order row takes deliver id 6, that deliver's name, the joined sub-waybills and
            // status 6.
            sql.add(new StringBuilder()
                    .append("update t_mall_order set DELIVER_ID=6,  DELIVER_NAME='")
                    .append(OrderConstants.Deliver.getDelivername(6))
                    .append("', WAYBILL_NO='").append(escapeSql(sub_waybillID))
                    .append("',STATUS=").append(6)
                    .append(" where ORDER_NO='").append(orderNo).append("'")
                    .toString());
            //包裹信息添加陆达达订单号
            List<String> ls_waybill_no = StringUtils2.splitList(sub_waybillID, ",", true);
            RecordSet packages = GlobalLogics.getSysSold().getPackageCodeByOrderNo(orderNo);
            // Courier packages are paired with local package rows by position, up to the shorter
            // list. With 3 waybills and 2 local packages, only 2 rows are updated, and the third
            // waybill appears only on the order. Each package also stores the main waybill in
            // DELIVER_EXP1, which getWayBillInfo reads back.
            int small_c = ls_waybill_no.size() >= packages.size() ? packages.size() : ls_waybill_no.size();
            for (int k = 0; k < small_c; k++) {
                sql.add("update t_mall_order_package set WAYBILL_NO='"+ escapeSql(packages_all.get(k).getString("WAYBILL_NO"))+"',DELIVER_EXP1='"+escapeSql(WAYBILL_NO_MAIN)+"' where PACKAGE_CODE='"+ escapeSql(packages.get(k).getString("PACKAGE_CODE"))+"' ");
            }
            // The export row makes orderAddCheck reject later attempts as duplicates.
            // THIRD_ORDER_ID holds the main waybill and SEND_CONTENT holds the raw courier
            // response.
            sql.add(new StringBuilder()
                    .append("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) values('")
                    .append(orderNo)
                    .append("',1,1,")
                    .append(6)
                    .append(",'")
                    .append(DateUtils.now())
                    .append("','")
                    .append(escapeSql(WAYBILL_NO_MAIN))
                    .append("','").append(escapeSql(rtn.toString(false,false))).append("')")
                    .toString());
            // The order update, the package updates and the export insert commit or fail together.
            // The returned status and the log entry follow that single outcome.
            checkResult = getSqlExecutorExtend().updateWithTrans(sql);
            r.put("status",checkResult.success()?1:0);
            r.put("message",checkResult.getFirstErrorMessage());
            GlobalLogics.getMallOrderLogic().saveOrderlog("admin",checkResult.success(),"陆达达导入订单",
                    checkResult.success()?rtn.toString():checkResult.getFirstErrorMessage());
            return r;
        }else{
            // On a courier failure the message carries the whole response Record. The only write
            // left behind is the earlier export-count increment.
            GlobalLogics.getMallOrderLogic().saveOrderlog("admin",false,"陆达达导入订单",rtn.toString());
            r.put("status",0);
            r.put("message",rtn);
            return r;
        }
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
     * Wraps the private check: status "1" with an empty message when the area is served, otherwise
     * status "0" with an address-filter error.
     */
    @Override
    public Record getRegionByAddress(String orderNo) {
        Record r = new Record();
        if(getRegionByAddress(queryEntity(t_mall_order.class, orderNo))){
            r.put("status","1");
            r.put("message","");
        }else{
            r.put("status","0");
            r.put("message","地址筛选错误");
        }
        return r;
    }

    /**
     * Returns false when the order is null, when it is assigned to a deliver other than 0 or 6, or
     * when deliver 6 is not returned as enabled. It also returns false when no area row matches
     * the consignee area id for deliver 6.
     */
    private boolean getRegionByAddress(t_mall_order order){

        if (order == null) return false;
        if (order.getDeliverId() != 0 && order.getDeliverId() != 6)
            return false;
        t_mall_deliver deliver = GlobalLogics.getMallDeliverLogic().getEnableDeliver(6);
        if (deliver == null) {
            return false;
        } else {
            int areaid = order.getConsigneeAreaid();
            RecordSet deliver_area = GlobalLogics.getMallDeliverLogic().getDeliverAreaByIdAndAreaIdNew(6, areaid, 1);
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
     * Runs its checks in a fixed order and returns at the first failure with a single message; a
     * result with no error means the order may be exported. As a side effect it may persist
     * PICKUP_COUNT.
     */
    private ServiceResult orderAddCheck(int flag,t_mall_order order, Record orderMain, RecordSet orderExport, RecordSet orderProduct) {
        ServiceResult result = new ServiceResult();
        if (order == null) {
            result.addErrorMessage("订单不存在");
            return result;
        }

        // A zero pickup count is computed from the box count, where the second argument is true
        // when the province name lacks 北京. The count is copied to the entity only if the update
        // commits. Any exception is printed and ignored, so the remaining checks still run.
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
        // Orders whose delivery date falls later than now plus two days are held back. An order
        // due one day ahead passes; one due three days ahead fails.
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
        // An existing export row blocks another export when flag is 1; this row is the one
        // createOrder inserts on success.
        if (orderExport != null && !orderExport.isEmpty() && flag == 1) {
            result.addErrorMessage("订单已处理过，不能重复处理");
            return result;
        }
        boolean checkAddress = getRegionByAddress(order);
        if(!checkAddress){
            result.addErrorMessage("客户地址不在陆达达配送区域内");
            return result;
        }
        return result;
    }

    /**
     * Setting ludadaexpress.nofify.closed to 1 returns an empty set without querying the courier
     * or writing anything.
     */
    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {
        ServiceResult result=new ServiceResult();
        Record rtn=new Record();
        RecordSet rtn1=new RecordSet();
        Configuration config = GlobalConfig.get();
        if(config.getInt("ludadaexpress.nofify.closed",0)==1){
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp",false,"陆达达订单通知","服务已关闭");
            return new RecordSet();
        }
        // The order waybill has its commas stripped, so "A1,A2" becomes "A1A2". It is replaced by
        // the first package's DELIVER_EXP1 whenever that field holds any non-comma character,
        // which is normally the main waybill saved by createOrder.
        String WAYBILL_NO = order.getWaybillNo().replace(",","");
        RecordSet packages= GlobalLogics.getSysSold().getPackageCodeByOrderNo(order.getOrderNo());
        String DELIVER_EXP1 = packages.getFirstRecord().getString("DELIVER_EXP1");
        if(DELIVER_EXP1.replace(",","").length()>0){
            WAYBILL_NO = DELIVER_EXP1;
        }
        rtn= GlobalLogics.getLudada().queryOrderRoute(WAYBILL_NO);
        String orderNo = order.getOrderNo();
        if(rtn.size()>0&&rtn.getString("code").equals("10000")){
            List<String> sql=new ArrayList<>();
            // The delete runs first in the same transaction, so each refresh replaces the order's
            // delivery records instead of appending to them.
            sql.add("delete from t_mall_orderdeliver_record where ORDER_NO='"+orderNo+"'");
            JsonNode jn = rtn.toJsonNode();
            JsonNode jn1 = jn.get("msg");
            RecordSet allRoutes = RecordSet.fromJson(jn1.toString());
            for(Record route : allRoutes){
                // Each route row stores DATE_TIME as its create time, ROUTE, STATION, POSTMAN and
                // POSTPHONE joined by spaces as its content, and the full response as ORIGIN_DATA.
                sql.add("insert into "+ t_mall_orderdeliver_record.tableName +"(CREATE_TIME,CREATE_USER_ID,STATUS,CONTENT,ORDER_STATUS,FLAG,REMARK," +
                        "IS_SHOW,ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ORIGIN_DATA)"
                        +"values('"
                        +escapeSql(route.get("DATE_TIME").toString())+"','admin',1,'"
                        +escapeSql(route.getString("ROUTE")+" "+route.getString("STATION")+" "+route.getString("POSTMAN")+" "+route.getString("POSTPHONE"))
                        +"',0,1,'',1,'"
                        +escapeSql(orderNo)+"','"+escapeSql(DELIVER_EXP1)+"','"+ DateUtils.now()+"','"+ escapeSql(JsonUtils.toJson(rtn,true))+"'"+")");

                rtn1.add(Record.of("CREATE_TIME",route.get("DATE_TIME").toString(),
                        "CONTENT",route.getString("ROUTE")+" "+route.getString("STATION")+" "+route.getString("POSTMAN")+" "+route.getString("POSTPHONE"),
                        "PUSH_TIME", DateUtils.now()));
            }
            result = getSqlExecutorExtend().updateWithTrans(sql);
            sql.clear();
        }
        RecordSet r=new RecordSet();
        // Returns the routes in the reverse of the courier's order. When the response is not code
        // "10000", rtn1 stays empty, so an empty set comes back and nothing is written.
        for (int i=rtn1.size()-1;i>=0;i--){
            r.add(rtn1.get(i));
        }
        return r;
    }

    /**
     * Doubles backslashes first and then single quotes, so O'B\ becomes O''B\\. Null passes
     * through as null.
     */
    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
