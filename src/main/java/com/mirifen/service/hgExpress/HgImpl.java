/*
 * Sends a shop order to a courier service over HTTP and records the results. createOrder loads the
 * order and its packages, builds the JSON request by string concatenation, and posts it as a form
 * body with account keys from configuration. If the reply carries a data object, it writes the
 * waybill to the order, package and export tables. cancelOrder posts a cancellation and logs the
 * request and the reply. acceptRoutes takes a pushed route event and hands it to
 * reallySaveDeliverRouteImpl, which stores the route and moves the order status on. init must run
 * before any call that builds an SQL executor, and destroy closes both connection factories.
 */
package com.mirifen.service.hgExpress;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.repertory.channel.utils.http.OrderUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HgImpl implements HgLogic, Initializable {
    private ExecutorService pool;
    private static final Logger L = Logger.getLogger(HgImpl.class);
    private ConnectionFactory connectionFactory;
    private String db;
    /**
     * The read-side factory and database name are paired; read_getSqlExecutor is the only code
     * shown that uses them.
     */
    private ConnectionFactory read_connectionFactory;
    private String read_db;

    /**
     * These static fields are shared by every instance, and each init call overwrites them from
     * configuration.
     */
    private static String URL;
    private static String PARTNER_NO;
    private static String appKey;
    private static String appSecret;
    private static int JK_PRO_TYPE = 18;

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();

        URL = conf.getString("jksz.server.url", "http://test.openapi.gklife.com.cn/");
        PARTNER_NO = conf.getString("jksz.server.partener", "YOUR_PARTNER_NO");
        appKey = conf.getString("jksz.server.appkey", "YOUR_APP_KEY");
        appSecret = conf.getString("jksz.server.appsecret", "YOUR_APP_SECRET");

        pool = Executors.newCachedThreadPool();


        this.connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        // The database name is null when the key is missing; it is read from a separate key from
        // the read-side name.
        this.db = conf.getString("service.user.db", null);

        this.read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        this.read_db = conf.getString("read.service.user.db", null);
    }

    @Override
    public void destroy() {
        // After destroy, init must run again before getSqlExecutor or read_getSqlExecutor is used.
        this.connectionFactory = ConnectionFactory.close(this.connectionFactory);
        this.db = null;

        this.read_connectionFactory = ConnectionFactory.close(this.read_connectionFactory);
        this.read_db = null;
    }

    private SQLExecutor getSqlExecutor() {
        // Builds a new executor on every call, bound to the write-side factory and database.
        return new SQLExecutor(this.connectionFactory, this.db);
    }

    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(this.read_connectionFactory, this.read_db);
    }

    // 转义拼入 SQL 字符串字面量的外部数据
    private static String escapeSql(String value) {
        // Example: a'b becomes a''b and a\b becomes a\\b; null is returned unchanged, so
        // concatenating it yields the text null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    // 将文本转义为 JSON 字符串内容；表单体不编码，故 & + % 也按 JSON 转义
    private static String jsonFormValue(String value) {
        return Constants.encodingtoStr(value).replace("&", "\\u0026").replace("+", "\\u002b").replace("%", "\\u0025");
    }

    /**
     * 包裹列表，格式
     *
     * @param all_package 数据库包裹列表
     */
    private String getPackageStr(RecordSet all_package) {
        // Builds comma-separated JSON objects, one per package. Two packages P1 and P2 give
        // {...P1...},{...P2...}. An empty set gives "", so the request's packages array is empty.
        StringBuilder sb = new StringBuilder();
        if (all_package.size() > 0) {
            for (Record p : all_package) {
                String s = "{\"weight\": 0," +
                        "\"packageNO\": \"" + p.getString("PACKAGE_CODE") + "\"," +
                        "\"temperaturetype\": \"LC\"" +
                        "}";
                sb.append(s).append(",");
            }
        }
        String rtn = sb.toString();
        // Drops the trailing comma that the loop adds after the last object.
        if (!rtn.isEmpty()) rtn = rtn.substring(0, rtn.length() - 1);

        return rtn;
    }

    /**
     * 黑狗统一下单
     */
    @Override
    public Record createOrder(String ORDER_NO) {
        // Result record: status 1 with an empty message on success, or 0 with the courier's msg.
        Record out_order = new Record();

        Configuration config = GlobalConfig.get();

        //核心订单数据（主订单信息）
        Record order = GlobalLogics.getSysSold().getSingleSoldExpressByOrderNo(ORDER_NO);
        //订单包裹号
        RecordSet all_package = GlobalLogics.getSysSold().getPackageCodeByOrderNo(ORDER_NO);

        // The same config key and default are stripped again in acceptRoutes, so route callbacks
        // map back to ORDER_NO.
        String prefix = config.getString("heigou.orderprefix", "LC");

        String pack = getPackageStr(all_package);

        String deliver_time = order.getString("DELIVER_TIME");

        // A blank delivery time falls back to a fixed window.
        if (deliver_time.length() <= 0) {
            deliver_time = "10:00-12:00";
        }

        String billing_account_no = config.getString("heigou.billingaccount.toc", "");

        int channel_id = GlobalLogics.getSysSold().getChannel_id(order.getString("ORDER_MAIN_NO"));
        // Orders from a ToB channel switch to the ToB billing account and send an empty remark.
        boolean tob = OrderUtil.isTob(channel_id);
        if(tob) {
            billing_account_no = config.getString("heigou.billingaccount.tob", "");
        }
        
        String remark=tob?"":order.getString("REMARK");
        
        String getConsigneeName = order.getString("CONSIGNEE_NAME");
        getConsigneeName = Constants.encodingtoStr(getConsigneeName);
        // Receiver fields pass through encodingtoStr, but config values and the postcode are
        // inserted raw. worth is the float from getFloat0, e.g. 12.5. pieces is the package count,
        // which matches the number of entries in packages.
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
                "  \"receiverphone\": \"" + Constants.encodingtoStr(order.getString("CONSIGNEE_PHONE")) + "\"," +
                "  \"receivercity\": \"" + Constants.encodingtoStr(order.getString("CONSIGNEE_CITYNAME")) + "\"," +
                "  \"receiveraddress\": \"" + Constants.encodingtoStr(order.getString("CONSIGNEE_PROVINCENAME")) + " " +
                Constants.encodingtoStr(order.getString("CONSIGNEE_CITYNAME")) + " " +
                Constants.encodingtoStr(order.getString("CONSIGNEE_AREANAME")) + " " +
                Constants.encodingtoStr(order.getString("CONSIGNEE_ADDR")) +
                Constants.encodingtoStr(order.getString("CONSIGNEE_HOUSENUM")) + "\"," +
                "  \"receiverpostcode\": \"" + order.getString("CONSIGNEE_POSTCODE") + "\"," +
                "  \"receivercompany\": \"\"," +
                "  \"weight\": \"0.00\"," +
                "  \"remarks\": \""+jsonFormValue(remark)+"\"," +
                "  \"nameofproduct\": \"乐纯酸奶\"," +
                "  \"typeofpayments\": \"月结\"," +
                "  \"isinsured\": \"N\"," +
                "  \"worth\": " + order.getFloat0("TOTAL_AMOUNT") + "," +
                "  \"pieces\": " + all_package.size() + "," +
                "  \"sourceno\": \"" + prefix + ORDER_NO + "\"," +
                "  \"expecteddate\": \"" + deliver_time + "\"," +
                "  \"billing_account_no\": \"" + billing_account_no + "\"," +
                "  \"type\": 0," +
                "  \"packages\": [" + pack +
                "  ]" +
                "}";

        String url = config.getString("heigou.url", "");

        // The account key and value are appended after the JSON as extra form fields.
        json = "json=" + json + "&userKey=" + config.getString("heigou.userkey", "")
                + "&userValue=" + config.getString("heigou.uservalue", "");
        // 推送物流
        String s = HttpRequest.post(url, json);

        Record r = JsonUtils.fromJson(s, Record.class);

        // A reply whose data is empty is treated as a failure, and the courier's msg is passed
        // back.
        if (r.getString("data").length() <= 0 || r.getString("data").equals(null)) {
            // 推送失败
            out_order.put("status", 0);
            out_order.put("message", r.getString("msg"));
            return out_order;
        }

        // From here on, data must be a JSON object; it is read as a map of courier fields.
        LinkedHashMap data = (LinkedHashMap) r.get("data");
        if(data.size()>0){
            SQLExecutor se_write = this.getSqlExecutor();

            String sourceNO = (String) data.get("sourceNO");
            String externalExpressNO = escapeSql((String) data.get("externalExpressNO"));
            String waybillID = escapeSql((String) data.get("waybillID"));
            String object = escapeSql((String) data.get("destStop"));
            String begin = escapeSql((String) data.get("beginStop"));

            // Rows are written only when the returned sourceNO contains ORDER_NO. Otherwise status
            // 1 is still returned with nothing written.
            if (sourceNO.contains(ORDER_NO)) {
                // Status 6 is set together with the waybill number.
                String sql0 = "update t_mall_order set WAYBILL_NO='" + waybillID + "',STATUS=6 where ORDER_NO='" + ORDER_NO + "' ";
                se_write.executeUpdate(sql0);

                //更新多包裹专属字段
                try {
                    List<String> sql = new ArrayList<>();
                    // The per-package list is read from the top level of the reply, not from data.
                    // For each entry, packageNO selects the row and higoPackageNO goes to
                    // DELIVER_EXP3. EXP1, EXP2 and EXP4 hold the begin stop, the destination stop
                    // and the external express number. Any exception in this block is caught, so
                    // the export row below is still inserted.
                    List<LinkedHashMap> lst = (ArrayList) r.get("list");
                    for (LinkedHashMap l : lst) {
                        sql.add("update t_mall_order_package set WAYBILL_NO='" + waybillID + "',DELIVER_EXP1='" + begin + "',DELIVER_EXP2='" + object + "',DELIVER_EXP3='" + escapeSql(l.get("higoPackageNO").toString()) + "',DELIVER_EXP4='" + externalExpressNO + "'" +
                                " where PACKAGE_CODE='" + escapeSql(l.get("packageNO").toString()) + "'");
                    }
                    // All package updates are passed to the executor in one list call.
                    se_write.executeUpdate(sql);
                } catch (Exception e) {
                }


                // DELIVER_ID is inserted unquoted as a numeric value. The whole reply text is
                // stored in SEND_CONTENT, and the waybill in THIRD_ORDER_ID.
                String sql2 = "insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) values('"
                        + ORDER_NO + "'," +
                        "1,1," +
                        order.getString("DELIVER_ID") + ",'" +
                        DateUtils.now() + "','" +
                        waybillID + "','" +
                        escapeSql(r.toString()) + "')";

                this.getSqlExecutor().executeUpdate(sql2);
            }
            out_order.put("status", 1);
            out_order.put("message", "");
            return out_order;
        }else{
            out_order.put("status", 0);
            out_order.put("message", r.getString("msg"));
            return out_order;

        }
    }


    @Override
    public Record cancelOrder(String orderNo) {
        Record rtn = new Record();

        Configuration config = GlobalConfig.get();

        // The prefix comes from the same config key createOrder uses, so sourceNO names the
        // shipment that was sent.
        String prefix = config.getString("heigou.orderprefix", "mirifen_");

        String json = "{" +
                "        \"sourceNO\":\"" + prefix + orderNo + "\"," +
                "\n        \"reason\":\" 客户取消\"" +
                "\n    }";
        // 日志中不记录账号凭据
        String logJson = "json=" + json;
        json = "json=" + json + "&userKey=" + config.getString("heigou.userkey", "") + "&userValue=" + config.getString("heigou.uservalue", "");

        String url = config.getString("heigou.cancelurl", "");

        // The request is logged before the post and the reply after it, both under the same log
        // title.
        GlobalLogics.getMallOrderLogic().saveOrderlog("erp",true,"黑狗取消订单","提交url:"+url+",json:"+logJson);

        String s = HttpRequest.post(url, json);

        GlobalLogics.getMallOrderLogic().saveOrderlog("erp",true,"黑狗取消订单","返回结果："+s);

        Record r = JsonUtils.fromJson(s, Record.class);

        // An empty parsed reply yields status "0". Statuses here are strings, while createOrder
        // uses ints.
        if(r.size() <= 0){
            rtn.put("status","0");
            rtn.put("message","未获取到数据");
            return rtn;
        }

        // Only the code "failed" counts as failure; any other value is reported as success.
        if(r.getString("code").equals("failed")){
            rtn.put("status","0");
            rtn.put("message",r.getString("msg"));
        }else{
            rtn.put("status","1");
            rtn.put("message","success");
        }

        return rtn;
    }

    @Override
    public RecordSet queryOrderRouteByOrderNo(String ORDER_NO) {
        // Returns a new empty RecordSet for any order number.
        return new RecordSet();
    }


    @Override
    public Record acceptRoutes(String json){
        Record rtn = new Record();

        // Stays false when the payload is empty, fails to parse, or any step throws.
        boolean update = false;

        try{
            Configuration config = GlobalConfig.get();
            String prefix = config.getString("heigou.orderprefix", "LC");

            Record rs = JsonUtils.fromJson(String.valueOf(json), Record.class);

            if(rs.size() > 0){

                // Example: with prefix LC, sourceNO LC12345 becomes 12345. replace removes every
                // occurrence of the prefix.
                String ORDER_NO = rs.getString("sourceNO").replace(prefix, "");
                int status = (int) rs.getInt("statusCode");
                // Codes 8 and 11 are stored as 80, so route calls from this path reach the
                // terminal branch with 80.
                if (status == 8 || status == 11) {
                    status = 80;
                }

                update = reallySaveDeliverRouteImpl(ORDER_NO,status,rs.getString("operateDatetime"),rs.getString("remark"));
            }
        }catch (Exception e){

        }

        rtn.put("status",update ? "success" : "fail");
        rtn.put("mark",update ? "" : "更新物流信息失败");

        return rtn;
    }


    /**
     * Returns true whenever no exception is thrown. The order must exist, since it is used without
     * a null check.
     */
    public boolean reallySaveDeliverRouteImpl(String ORDER_NO,int status,String time,String msg) {
        Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO,false);
        String DELIVER_ID = order.getString("DELIVER_ID");

        int DEAL_FLAG = 1;
        if (status == 5) {
            // Status 5 routes are saved with DEAL_FLAG 0; every other status uses 1.
            DEAL_FLAG = 0;
        }

        // A route is saved at most once per order and status, as checked by the existence lookup.
        if (!GlobalLogics.getSysSold().existsorderDeliverRemarkForJd(ORDER_NO, String.valueOf(status))) {
            // The penultimate key argument concatenates order, status, time and message, e.g.
            // 12345 + 80 + time + msg.
            GlobalLogics.getOrderDeliverData().saveRoute(DELIVER_ID, String.valueOf(status), msg
                    , ORDER_NO, order.getString("WAYBILL_NO"), time
                    , ORDER_NO + status + time + msg, String.valueOf(status), DEAL_FLAG);
        }

        //处理订单状态
        if (status == 1 || status == 7 || status == 3) {
            // Statuses 1, 7 and 3 let the main-order status be recalculated automatically.
            GlobalLogics.getSysSold().updateOrderStatusAuto(order.getString("ORDER_MAIN_NO"),order.getString("ORDER_NO"));
        }

        // 终态：更新订单状态并记录到达时间
        if(status == 8 || status ==80 || status == 11){
            // Also records the event time as the arrival time.
            GlobalLogics.getMallOrderLogic().updateOrderStatus(ORDER_NO, 1, 16);
            GlobalLogics.getSysSold().updateOrderArrived(ORDER_NO, time);
        }
        return true;
    }
}
