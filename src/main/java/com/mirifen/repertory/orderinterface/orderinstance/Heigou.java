/*
 * Pushes mall orders to an external delivery service over HTTP form posts and records the results
 * in local tables. createOrder(String) and batchCreateOrder both go through the private
 * createOrder(t_mall_order). That method runs orderAddCheck, which includes the area check in
 * getRegionByAddress, and builds a JSON shipment with one package entry per t_mall_order_package
 * row. It then increments the order's export count, posts the shipment and, on a matching reply,
 * updates the order, the export log and the packages in one transaction. cancelOrder and
 * trackExpress post smaller JSON bodies to other configured URLs, and getNotify stores incoming
 * status callbacks once per order and status code. createOrder(String), cancelOrder and getNotify
 * each read a closed switch from GlobalConfig and return status 0 before any remote call when it
 * is set.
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
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_deliver;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_order_package;
import com.mirifen.entity.t_mall_orderdeliver_record;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.orderinterface.OrderExportLogic;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class Heigou extends SQLExecutorBase implements OrderExportLogic {
    private static final Logger LOGGER = Logger.getLogger(Heigou.class);
    /**
     * Maximum number of orders batchCreateOrder selects per run; it is used as the LIMIT row
     * count.
     */
    private int batchExportCount;
    /**
     * batchCreateOrder skips orders whose EXPORT_COUNT has reached this value; each export attempt
     * that passes the checks adds one to that count.
     */
    private int tryCount;

    public Heigou() {
        // Both limits are read once here, so a later config change reaches only new instances.
        Configuration conf = GlobalConfig.get();
        batchExportCount = (int) conf.getInt("meishisong.batchExportCount", 10); //批量导出的数量 默认10
        tryCount = (int) conf.getInt("meishisong.trycount", 3); //尝试次数默认3
    }

    @Override
    public Record createOrder(String orderNo) {
        Record r = new Record();

        if (GlobalConfig.get().getInt("heigou.import.closed", 0) == 1) { //服务关闭

            r.put("status", "0");
            r.put("message", "服务已关闭");
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "黑狗订单导入", "服务已关闭");
            return r;
        }

        // A missing order yields status 0 without contacting the service.
        t_mall_order order = queryEntity(t_mall_order.class, orderNo);

        if (order != null) {

            ServiceResult result = createOrder(order);

            // Status is 1 on success, and the message is the result's first error message, if any.
            r.put("status", result.success() ? 1 : 0);
            r.put("message", result.getFirstErrorMessage());
        } else {
            r.put("status", 0);
            r.put("message", "订单不存在");
        }

        return r;
    }

    /**
     * Returns the check result unchanged on rejection, and an error result when the reply is empty
     * or its code is failed. Otherwise it returns the transaction result. If the reply has no
     * data, or its sourceNO does not contain the order number, the passing check result is
     * returned and no local row is changed.
     */
    private ServiceResult createOrder(t_mall_order order) {
        String orderNo = order.getOrderNo();
        Configuration config = GlobalConfig.get();
        RecordSet orderExport = GlobalLogics.getMallOrderLogic().getOrderExportByOrderNo(orderNo);
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(order.getOrderMainNo());
        RecordSet orderProduct = GlobalLogics.getMallOrderLogic().getOrderProductList(orderNo);
        List<t_mall_order_package> packages = getSqlExecutorExtend().queryList(t_mall_order_package.class, "select * from t_mall_order_package where ORDER_NO='" + orderNo + "'");
        // Flag 1 turns on the status check and the already-exported check inside orderAddCheck.
        ServiceResult checkResult = orderAddCheck(1, order, orderMain, orderExport, orderProduct);
        String prefix = config.getString("heigou.orderprefix", "mirifen_");
        // An order that fails the checks is neither counted nor posted.
        if (!checkResult.success())
            return checkResult;
        String pack = getPackages(packages);

        String getConsigneeName = order.getConsigneeName();

        // Consignee values go through Constants.encodingtoStr before being spliced into the JSON
        // text.
        getConsigneeName = Constants.encodingtoStr(getConsigneeName);

        // Built by string concatenation. worth is the order total, and pieces is the number of
        // package rows, so three rows give 3. sourceno is the prefix plus the order number, for
        // example the default prefix followed by the number. expecteddate is the delivery date
        // formatted by DateUtils with a day offset of 0.
        String json = "{" +
                "  \"preexpressno\": \"\"," +
                "  \"expresstype\": \"SALES\"," +
                "  \"providername\": \"" + config.getString("mirifen.providername", "") + "\"," +
                "  \"providerphone\": \"" + config.getString("mirifen.providerphone", "") + "\"," +
                "  \"providercity\": \"" + config.getString("mirifen.providercity", "") + "\"," +
                "  \"providerdistrict\":\"" + config.getString("mirifen.providerdistrict", "") + "\"," +
                "  \"provideraddress\": \"" + config.getString("mirifen.provideraddress", "") + "\"," +
                "  \"providercompany\": \"" + config.getString("mirifen.providercompany", "") + "\"," +
                "  \"providerpostcode\": \"" + config.getString("mirifen.providerpostcode", "") + "\"," +

                "  \"receivername\": \"" + getConsigneeName + "\"," +
                "  \"receiverphone\": \"" + Constants.encodingtoStr(order.getConsigneePhone()) + "\"," +
                "  \"receivercity\": \"" + Constants.encodingtoStr(order.getConsigneeCityname()) + "\"," +
                "  \"receiveraddress\": \"" + Constants.encodingtoStr(order.getConsigneeProvincename()) + " " +
                Constants.encodingtoStr(order.getConsigneeCityname()) + " " + Constants.encodingtoStr(order.getConsigneeAreaname()) + " "
                + Constants.encodingtoStr(order.getConsigneeAddr()) + Constants.encodingtoStr(order.getConsigneeHousenum())
                + "\"," +
                "  \"receiverpostcode\": \"" + order.getConsigneePostcode() + "\"," +
                "  \"receivercompany\": \"\"," +
                "  \"weight\": \"0.00\"," +
                "  \"remarks\": \"" + Constants.encodingtoStr(order.getDeliverRequest()) + "\"," +
                "  \"nameofproduct\": \"乐纯酸奶\"," +
                "  \"typeofpayments\": \"月结\"," +
                "  \"isinsured\": \"N\"," +
                "  \"worth\": " + order.getTotalAmount() + "," +
                "  \"pieces\": " + packages.size() + "," +
                "  \"sourceno\": \"" + prefix + orderNo + "\"," +
                "  \"expecteddate\": \"" + DateUtils.getAddDateByDay(new Date(order.getDeliverDate().getTime()), 0, "") + "\"," +
                "  \"billing_account_no\": \"" + config.getString("heigou.billingaccount.toc", "") + "\"," +
                "  \"type\": 0," +
                "  \"packages\": [" + pack +
                "  ]" +
                "}";

        new HashMap<>();
        // The count rises before the HTTP call, so an attempt counts toward tryCount even when the
        // post or the reply fails.
        String updateExportCount = "update " + t_mall_order.tableName + " set " + t_mall_order.fields.exportCount + "=" + t_mall_order.fields.exportCount + "+1 where " + t_mall_order.fields.orderNo + "='" + orderNo + "'";
        GlobalLogics.getMallOrderLogic().ExecuteUpate(updateExportCount);

        String url = config.getString("heigou.url", "");
        // The body is form-style: the json value, then userKey and userValue from config, joined
        // with ampersands.
        String body = "json=" + json + "&userKey=" + config.getString("heigou.userkey", "") + "&userValue=" + config.getString("heigou.uservalue", "");
        String responseText = HttpRequest.post(url, body);


        // An empty reply is handled like an unparseable one, as no data.
        Record r = responseText.isEmpty() ? null : JsonUtils.fromJson(responseText, Record.class);

        if (r == null || "failed".equals(r.getString("code"))) {
            checkResult.addErrorMessage(r == null ? "未获取到数据" : r.getString("msg"));
            return checkResult;
        }

        LinkedHashMap data = (LinkedHashMap) r.get("data");

        if (data != null && data.size() > 0) {
            String sourceNO = (String) data.get("sourceNO");
            String externalExpressNO = (String) data.get("externalExpressNO");
            String waybillID = (String) data.get("waybillID");
            String destStop = (String) data.get("destStop");
            String beginStop = (String) data.get("beginStop");

            List<String> sql = new ArrayList();

            // Local rows change only when the returned source number contains this order number;
            // for example, the prefix plus "123" contains "123".
            if (sourceNO.contains(orderNo)) {

                // Assigns deliverer 3 and its name, stores the returned waybill and moves the
                // order to status 6.
                sql.add("update t_mall_order set DELIVER_ID=" + 3 + ",  DELIVER_NAME='" + OrderConstants.Deliver.getDelivername(3) + "', WAYBILL_NO='" + escapeSql(waybillID) + "',STATUS=" + 6 + " where ORDER_NO='" + escapeSql(orderNo) + "'");

                // SEND_CONTENT keeps both the sent body and the raw reply. This row makes
                // orderExport non-empty, so a later export with flag 1 is rejected.
                sql.add("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT)" +
                        " values('" + escapeSql(orderNo) + "',1,1," + 3 + ",'" + DateUtils.now() + "'" + ",'" + escapeSql(externalExpressNO) + "'" + ",'" + escapeSql("json=" + json) + ",return:" + escapeSql(responseText) + "')");

                // Each reply list entry pairs a local packageNO with the service's higoPackageNO.
                // The package row is matched by PACKAGE_ID and also receives the begin and
                // destination stops.
                List<LinkedHashMap> lst = (ArrayList) r.get("list");

                for (LinkedHashMap l : lst) {
                    sql.add("update t_mall_order_package set " +
                            "WAYBILL_NO='" + escapeSql(waybillID) + "'" +
                            ",DELIVER_EXP1='" + escapeSql(beginStop) + "'" +
                            ",DELIVER_EXP2='" + escapeSql(destStop) + "'" +
                            ",DELIVER_EXP3='" + escapeSql(l.get("higoPackageNO").toString()) + "'" +
                            " where PACKAGE_ID='" + escapeSql(l.get("packageNO").toString()) + "'");
                }


                // All statements run in one transaction, and its result replaces the passing check
                // result.
                checkResult = getSqlExecutorExtend().updateWithTrans(sql);


            }
        }


        return checkResult;
    }

    /**
     * Joins one JSON object per package with commas and then drops the trailing comma. For
     * example, two packages give "{...},{...}", and a null or empty list gives an empty string.
     */
    private String getPackages(List<t_mall_order_package> packages) {
        StringBuilder sb = new StringBuilder();
        if (packages != null && packages.size() > 0) {
            for (t_mall_order_package pkg : packages) {
                String packageJson = "{\"weight\": 0," +
                        "\"packageNO\": \"" + pkg.getPackageId() + "\"," +
                        "\"temperaturetype\": \"LC\"}";
                sb.append(packageJson);
                sb.append(",");
            }

        }

        String rtn = sb.toString();

        if (!rtn.isEmpty())
            rtn = rtn.substring(0, rtn.length() - 1);

        return rtn;
    }


    /**
     * 效验是否可导入订单
     */
    private ServiceResult orderAddCheck(int flag, t_mall_order order, Record orderMain, RecordSet orderExport, RecordSet orderProduct) {
        // Checks run in order and stop at the first failure, so the result carries at most one
        // message.
        ServiceResult result = new ServiceResult();
        if (order == null) {
            result.addErrorMessage("订单不存在");
            return result;
        }

        // The box count is computed with a second argument of false only when the province name
        // contains 北京. It is written to the entity only if the database update succeeds. A count
        // of 0 or less rejects the order, while an exception is printed and the remaining checks
        // still run.
        if (order.getPickupCount().intValue() == 0) {
            //如果装箱数量为0  系统即默认订单未装箱，再次拆包装
            try {
                int pickCount = GlobalLogics.getSysSold().getOrderBoxCount(order.getOrderNo(),order.getConsigneeProvincename().contains("北京")?false:true);
                if(pickCount > 0){
                    if(getSqlExecutorExtend().updateWithTrans("update t_mall_order set PICKUP_COUNT=" + pickCount + " where ORDER_NO='" + order.getOrderNo() + "'").success()){
                        order.setPickupCount(pickCount);
                    }
                }else{
                    result.addErrorMessage("拆包装错误");
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int status = order.getStatus();
        // With flag 1, only status 3 or 4 passes.
        if (!(status == 3 || status == 4) && flag == 1) {
            result.addErrorMessage("订单状态不符合导出条件");
            return result;
        }


        // The delivery date must be no later than the current time plus two days, as DateUtils
        // formats and then parses it.
        if (!(order.getDeliverDate().getTime() <= DateUtils.getLongDateFromDateString(DateUtils.getAddDateByDay(new Date(), 2, "yyyy-MM-dd hh:mm:ss")))) {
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
        // A prior export record blocks a second export when flag is 1.
        if (orderExport != null && !orderExport.isEmpty() && flag == 1) {
            result.addErrorMessage("订单已处理过，不能重复处理");
            return result;
        }

        boolean checkAddress = getRegionByAddress(order);
        if (!checkAddress) {
            result.addErrorMessage("客户地址不在黑狗配送区域内");
            return result;
        }

        return result;
    }


    /**
     * Returns true for deliverer id 3 and false for any other non-zero id. For id 0, it requires
     * deliverer 3 to be enabled and to have an area row for the consignee's area id.
     */
    private boolean getRegionByAddress(t_mall_order order) {
        if (order == null)
            return false;
        if (order.getDeliverId().intValue() == 3)
            return true;
        if (order.getDeliverId().intValue() != 0 && order.getDeliverId().intValue() != 3) {
            return false;
        }
        t_mall_deliver deliver = GlobalLogics.getMallDeliverLogic().getEnableDeliver(3);
        if (deliver == null)
            return false;

        int areaid = order.getConsigneeAreaid();
        RecordSet deliver_area = GlobalLogics.getMallDeliverLogic().getDeliverAreaByIdAndAreaIdNew(3, areaid, 1);
        if (deliver_area.size() > 0)
            return true;
        return false;
    }


    @Override
    public Record updateOrder(String orderNo) {
        return new Record();
    }


    @Override
    public Record cancelOrder(String orderNo) {
        // Unlike createOrder, results here use the keys status and mark, with string values "0"
        // and "1".
        Record rtn = new Record();
        Configuration config = GlobalConfig.get();

        if (config.getInt("heigou.cancel.closed", 0) == 1) { //取消服务关闭

            rtn.put("status", "0");
            rtn.put("mark", "服务已关闭");
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "黑狗取消订单", "服务已关闭");
            return rtn;
        }

        String prefix = config.getString("heigou.orderprefix", "mirifen_");
        String json = "{" +
                "        \"sourceNO\":\"" + prefix + orderNo + "\",\n" +
                "        \"reason\":\" 客户取消\"\n" +
                "    }";
        // Uses the same form layout as the createOrder body: json, userKey, userValue.
        json = "json=" + json + "&userKey=" + config.getString("heigou.userkey", "") + "&userValue=" + config.getString("heigou.uservalue", "");
        String url = config.getString("heigou.cancelurl", "");
        // credentials are left out of the log
        GlobalLogics.getMallOrderLogic().saveOrderlog("erp", true, "黑狗取消订单", "提交url:" + url + ",json:" + json.substring(0, json.indexOf("&userKey=")));
        String responseText = HttpRequest.post(url, json);

        GlobalLogics.getMallOrderLogic().saveOrderlog("erp", true, "黑狗取消订单", "返回结果：" + responseText);
        // The reply is parsed without an empty-text check; a parsed record with no entries gives
        // status 0.
        Record r = JsonUtils.fromJson(responseText, Record.class);
        if (r.size() <= 0) {
            rtn.put("status", "0");
            rtn.put("mark", "未获取到数据");
            return rtn;
        }


        // Only a code of failed counts as failure, with the service's msg as the mark; any other
        // code is reported as success.
        if (r.getString("code").equals("failed")) {
            rtn.put("status", "0");
            rtn.put("mark", r.getString("msg"));
        } else {
            rtn.put("status", "1");
            rtn.put("mark", "success");
        }
        return rtn;

    }


    @Override
    public Record getRegionByAddress(String orderNo) {
        // Runs the private area check on the looked-up order and maps true to status "1" and false
        // to status "0" with a message.
        Record r = new Record();
        if (getRegionByAddress(queryEntity(t_mall_order.class, orderNo))) {
            r.put("status", "1");
            r.put("message", "");
        } else {
            r.put("status", "0");
            r.put("message", "地址筛选错误");
        }
        return r;
    }

    @Override
    public Record ExportExcel(HttpServletResponse response) throws IOException {
        return new Record();
    }


    @Override
    public Record getNotify(Object json) {

        ServiceResult result = new ServiceResult();
        Record rtn = new Record();
        try {

            Configuration config = GlobalConfig.get();
            if (config.getInt("heigou.nofify.closed", 0) == 1) { //通知服务关闭

                rtn.put("status", "0");
                rtn.put("mark", "服务已关闭");
                GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "黑狗订单通知", "服务已关闭");
                return rtn;
            }

            // The default prefix here differs from the default used when sending, so the two
            // settings normally need the same configured value.
            String prefix = config.getString("heigou.orderprefix", "LC");
            // The argument is turned into text with String.valueOf and parsed as a record.
            Record rs = JsonUtils.fromJson(String.valueOf(json), Record.class);
            LOGGER.debug(null, "HG FORMAT RS=" + rs.toString());
            if (rs.size() > 0) {
                // Recovers the order number by removing every occurrence of the prefix from
                // sourceNO.
                String ORDER_NO = rs.getString("sourceNO").replace(prefix, "");
                // existsNotify matches REMARK against the status code, so a repeated callback with
                // the same order and status saves no second route.
                if (!existsNotify(ORDER_NO, rs.getString("statusCode"))) { //不重复
                    GlobalLogics.getOrderDeliverData().saveRoute("3", rs.getString("statusCode"), rs.getString("statusDesc"), ORDER_NO, rs.getString("waybillID"), rs.getString("operateDatetime"), String.valueOf(json), rs.getString("statusCode"), 0);
                }

                rs.getString("statusCode");

            }
        } catch (Exception e) {
            e.printStackTrace();
            result.addErrorMessage("异常");

            GlobalLogics.getMallOrderLogic().saveOrderlog("admin", false, "黑狗状态通知", e.getMessage());
        }

        // Reports "success" whenever no exception occurred, including when the callback was a
        // duplicate or empty.
        rtn.put("status", result.success() ? "success" : "fail");
        rtn.put("mark", result.success() ? "" : "更新物流信息失败");

        GlobalLogics.getMallOrderLogic().saveOrderlog("admin", result.success(), "黑狗状态通知", result.success() + "," + result.getFirstErrorMessage());

        return rtn;

    }

    /**
     * True when a delivery record row exists with this order number and a REMARK equal to the
     * given value; both values are escaped first.
     */
    public boolean existsNotify(String ORDER_NO, String REMARK) {
        String sql = "SELECT ORDER_NO FROM " + t_mall_orderdeliver_record.tableName + " WHERE ORDER_NO='" + escapeSql(ORDER_NO) + "' AND REMARK='" + escapeSql(REMARK) + "' ";
        RecordSet recs = GlobalLogics.getMallOrderLogic().ExecuteQuery(sql);
        return recs.size() > 0;
    }

    // escapes a value for use inside a quoted SQL string literal
    private static String escapeSql(String value) {
        // Null is passed through as null. Backslashes are doubled first and then single quotes are
        // doubled, so a'b becomes a''b.
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }


    @Override
    public void createOrderbyOrderMainNo(String orderMainNo) {

    }


    @Override
    public RecordSet batchCreateOrder() {

        int days = 2;

        // Selects orders with status 3 or 4 whose delivery date lies between today's date and two
        // days ahead and whose export count is below tryCount. The earliest dates come first, and
        // at most batchExportCount rows are returned.
        String sql = "select * from t_mall_order where `STATUS` in(3,4)" +
                "  AND DELIVER_DATE<='" + DateUtils.getAddDateByDay(new Date(), days, "") + "' AND DELIVER_DATE>='" + DateUtils.getAddDateByDay(new Date(), 0, "yyyy-MM-dd") +
                "' AND EXPORT_COUNT<" + (tryCount) + " ORDER BY DELIVER_DATE LIMIT 0," + batchExportCount;

        List<t_mall_order> orders = getSqlExecutorExtend().queryList(t_mall_order.class, sql);

        RecordSet recordSet = new RecordSet();
        Record record = new Record();
        // Each order runs the full export flow, and only failures are added to the returned set.
        for (t_mall_order r : orders) {
            ServiceResult result = createOrder(r);
            if (!result.success()) {
                Record failed = new Record();
                failed.put("state", 0);
                failed.set("message", "订单号：" + r.getOrderNo() + ":" + result.getFirstErrorMessage());
                recordSet.add(failed);
            }
        }

        // When nothing failed, a single record is added. It carries state 0 and a message only
        // when no orders were selected; otherwise it is empty.
        if (recordSet.isEmpty()) {
            if (orders.size() <= 0) {
                record.put("state", 0);
                record.put("message", "没有数据可导出");
            }
            recordSet.add(record);
        }
        return recordSet;
    }


    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {
        return new RecordSet();
    }

    /**
     * Succeeds only when callStatus is "success" and the data's expressStatus equals "1"; every
     * other reply ends with the not-signed error message.
     */
    public ServiceResult trackExpress(String wayBillNo) {

        ServiceResult result = new ServiceResult();

        Configuration config = GlobalConfig.get();

        String url = config.getString("heigou.trackurl", "");
        // Uses the same form layout as the other posts, with only the waybill id in the JSON.
        String json = "{\"waybillID\": \"" + wayBillNo + "\"}";
        json = "json=" + json + "&userKey=" + config.getString("heigou.userkey", "") + "&userValue=" + config.getString("heigou.uservalue", "");


        String responseText = HttpRequest.post(url, json);


        Record r = JsonUtils.fromJson(responseText, Record.class);

        if (r.size() > 0) {
            String status = r.getString("callStatus");
            if (status.equals("success")) {
                LinkedHashMap data = (LinkedHashMap) r.get("data");
                if (data.size() > 0 && data.get("expressStatus").equals("1"))
                    return result;
            }
        }

        result.addErrorMessage("未签收");

        return result;
    }
}
