/*
 * Submits stored mall orders to a delivery API and records pushed delivery statuses. createOrder
 * reads the order, its product lines and its package count, picks API credentials by consignee
 * city, builds and MD5-signs a form request, posts it through JkTools and, on status 1, writes the
 * returned waybill to three order tables. reallySaveDeliverRouteImpl saves a pushed route unless
 * one already exists for the order and time, and advances order state for statuses 4 and 5. SQL
 * executors are built from the factories and database names set in init and cleared in destroy, so
 * init must run first.
 */
package com.mirifen.service.jkExpress;

import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JkszImpl implements JkszLogic, Initializable {

    private ExecutorService pool;
    private static final Logger L = Logger.getLogger(JkszImpl.class);
    private ConnectionFactory connectionFactory;
    private String db;
    private ConnectionFactory read_connectionFactory;
    private String read_db;

    /**
     * Sent as deliver_cid on every product line of a new order.
     */
    private static int JK_PRO_TYPE = 18;

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        pool = Executors.newCachedThreadPool();

        // The write and read sides use the same "dbcp" factory type but take their database names
        // from service.user.db and read.service.user.db; a missing key leaves the name null.
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        db = conf.getString("service.user.db", null);

        read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        read_db = conf.getString("read.service.user.db", null);


    }

    @Override
    public void destroy() {
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db = null;
        read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
        read_db = null;
    }

    /**
     * Each call builds a new executor over the shared write factory; createOrder uses one executor
     * for its three statements.
     */
    private SQLExecutor getSqlExecutor() {
        return new SQLExecutor(connectionFactory, db);
    }

    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(read_connectionFactory, read_db);
    }

    //转义SQL字符串字面量中的单引号
    private static String sqlEscape(String value) {
        // Doubles single quotes so a value can sit inside a '...' literal, so it's becomes it''s;
        // null stays null and is concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    //生成订单
    @Override
    public Record createOrder(String ORDER_NO) {
        Record order = GlobalLogics.getSysSold().getSingleSoldExpressByOrderNo(ORDER_NO);
        Record key_ = getJkKeyByArea(order.getString("CONSIGNEE_CITYNAME"));
        RecordSet all_package_product = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(ORDER_NO);
        // This is the total package count, sent as quantity and signed as field 8; it is separate
        // from the per-product quantities.
        long package_count = GlobalLogics.getSysSold().getOrderPackageCount(ORDER_NO);
        Object[] arr_all = new Object[all_package_product.size()];

        for (int i = 0; i < all_package_product.size(); i++) {
            Record s = all_package_product.get(i);
            // Per-line weight is QUANTITY times 0.135 plus 0.2, divided by 0.4536, then truncated
            // by the int cast at setValue. QUANTITY 2 gives 0.47 / 0.4536 ≈ 1.04, sent as 1;
            // QUANTITY 10 gives 1.55 / 0.4536 ≈ 3.42, sent as 3.
            double all_weight = ((((int)s.getInt("QUANTITY") * 0.135) + 0.2) / 0.4536);
            // Only a non-positive result is raised to 1; QUANTITY 0 gives about 0.44, which passes
            // this check and is then sent as 0.
            if (all_weight <= 0){
                all_weight = 1;
            }
            JkProduct jkProduct = new JkProduct();
            jkProduct.setName(s.getString("PRODUCT_NAME"));
            jkProduct.setPrice((int)s.getInt("UNIT_PRICE"));
            jkProduct.setValue((int)all_weight);
            jkProduct.setQuantity((int)s.getInt("QUANTITY"));
            jkProduct.setTotal((int)s.getInt("UNIT_PRICE") * (int)s.getInt("QUANTITY"));
            jkProduct.setDeliver_cid(JK_PRO_TYPE);
            arr_all[i] = jkProduct;
        }

        Record out_order = new Record();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_key", key_.getString("appKey"));
        params.put("partner_no", key_.getString("PARTNER_NO"));
        params.put("sign_method", "md5");//默认md5
        params.put("method", "gklife.order.add");//固定写法
        // Unix time in seconds; the same t is both sent and signed, so the two values always
        // agree.
        long t = DateUtils.nowMillis()/ 1000;
        params.put("time", t);
        // The first ten characters of DELIVER_DATE plus fixed clock times give a delivery window
        // from 08:00:00 to 12:00:00 on that day; a DELIVER_DATE shorter than ten characters makes
        // substring throw.
        String deliver_time = order.getString("DELIVER_DATE").substring(0, 10) + " 08:00:00";
        String deliver_time_end = order.getString("DELIVER_DATE").substring(0, 10) + " 12:00:00";
        params.put("deliver_time", deliver_time);
        params.put("deliver_time_end", deliver_time_end);
        params.put("order_no", ORDER_NO);
        params.put("receiver", order.getString("CONSIGNEE_NAME"));
        params.put("receiver_telephone", order.getString("CONSIGNEE_PHONE"));

        params.put("receiver_province", order.getString("CONSIGNEE_PROVINCENAME"));
        params.put("receiver_city", order.getString("CONSIGNEE_CITYNAME"));
        params.put("receiver_district", order.getString("CONSIGNEE_AREANAME"));
        // Address plus house number with every comma removed; field 10 of the signature repeats
        // this exact expression, so the two must be edited together.
        params.put("receiver_address", (order.getString("CONSIGNEE_ADDR") + order.getString("CONSIGNEE_HOUSENUM")).replace(",", ""));
        params.put("payment_method", "线上已支付");
        params.put("quantity", package_count);
        params.put("total", "0");
        String param_str = "";

        // The signing string joins 17 values with & in this fixed order and then appends appSecret
        // with no separator. Product fields and sign are not part of it, and any change to a value
        // or its position changes the MD5, so each value here must equal the one put in params.
        param_str += key_.getString("appKey");//1
        param_str += "&" + deliver_time;//2
        param_str += "&" + deliver_time_end;//3
        param_str += "&" + "gklife.order.add";//4
        param_str += "&" + ORDER_NO;//5
        param_str += "&" + key_.getString("PARTNER_NO");//6
        param_str += "&" + "线上已支付";//7
        param_str += "&" + package_count;//8总包裹数量
        param_str += "&" + order.getString("CONSIGNEE_NAME");//9
        param_str += "&" + (order.getString("CONSIGNEE_ADDR") + order.getString("CONSIGNEE_HOUSENUM")).replace(",", "");//10
        param_str += "&" + order.getString("CONSIGNEE_CITYNAME");//11
        param_str += "&" + order.getString("CONSIGNEE_AREANAME");//12
        param_str += "&" + order.getString("CONSIGNEE_PROVINCENAME");//13
        param_str += "&" + order.getString("CONSIGNEE_PHONE");//14
        param_str += "&" + "md5";//15
        param_str += "&" + t;//16
        param_str += "&" + 0;//17
        param_str += "" + key_.getString("appSecret");

        String sign = JkTools.md5ToString(param_str);

        // After this line params is a TreeMap sorted by key, so sign and the product keys added
        // next also land in key order.
        params = JkTools.sortMapByKey(params);
        params.put("sign", sign);
        params = JkTools.formatArrToParam(params, arr_all);
        // A failed call returns status 0 and skips the database writes below.
        out_order = JkTools.requestAndParserBackStr(params, key_.getString("URL"));
        if(out_order.getInt("status") == 1){
            //insert t_mall_order_export , table t_mall_order_package , update order
            SQLExecutor se = getSqlExecutor();
            List<String> sql = new ArrayList<>();
            // All three statements go through one executeUpdate call. The order gets gk_order_no
            // as WAYBILL_NO and STATUS 6, an export row stores the whole reply as SEND_CONTENT,
            // and each package row of the order gets the waybill plus network_id and network_name.
            sql.add("update t_mall_order set  WAYBILL_NO='" + sqlEscape(out_order.getString("gk_order_no")) + "',STATUS=6 where ORDER_NO='" + sqlEscape(ORDER_NO) + "'");
            sql.add("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) values('" +
                    sqlEscape(ORDER_NO) + "',1,1," + order.getInt("DELIVER_ID") + ",'" + DateUtils.now() + "','" +
                    sqlEscape(out_order.getString("gk_order_no")) + "','" + sqlEscape(out_order.toString()) + "')");
            sql.add("update t_mall_order_package set WAYBILL_NO='"  + sqlEscape(out_order.getString("gk_order_no")) + "',DELIVER_EXP1='" + sqlEscape(out_order.getString("network_id")) +
                    "',DELIVER_EXP2='" + sqlEscape(out_order.getString("network_name")) +"' where ORDER_NO='" + sqlEscape(ORDER_NO) + "'");
            se.executeUpdate(sql);
        }
        return out_order;
    }

    @Override
    public RecordSet queryOrderRouteByOrderNo(String ORDER_NO) {
        return new RecordSet();
    }

    //保存四个派送状态
    @Override
    public boolean reallySaveDeliverRouteImpl(String ORDER_NO, int status, String time, String msg) {
        Record order = GlobalLogics.getSysSold().getSingleOrderNo(ORDER_NO, false);
        String DELIVER_ID = order.getString("DELIVER_ID");
        int DEAL_FLAG = 1;
        if (status == 5){
            DEAL_FLAG = 0;
        }
        // The route is saved only when existsorderDeliverRemark finds none for this order and
        // time, so a repeated push with the same time is stored once; DEAL_FLAG is 0 only for
        // status 5.
        if (!GlobalLogics.getSysSold().existsorderDeliverRemark(ORDER_NO, time)) {
            GlobalLogics.getOrderDeliverData().saveRoute(DELIVER_ID, String.valueOf(status), msg, ORDER_NO, order.getString("WAYBILL_NO"),
            time, ORDER_NO+ status + time + msg, String.valueOf(status), DEAL_FLAG);
        }
        //签收，已确认收货，
        if(status == 4){
            // The status checks below run even when the route was skipped as already saved.
            GlobalLogics.getSysSold().updateOrderStatusAuto(order.getString("ORDER_MAIN_NO"), order.getString("ORDER_NO"));
        }
        //疑难，到达，有留言、已购到
        if (status == 5 && order.getInt("STATUS") >= 3 && order.getInt("STATUS") < 20){
            GlobalLogics.getMallOrderLogic().updateOrderStatus(ORDER_NO, 1, 16);
            GlobalLogics.getSysSold().updateOrderArrived(ORDER_NO, time);
        }
        // Returns true whenever no exception is thrown, including when the route was skipped.
        return true;
    }

    /**
     * Chooses credentials by substring of the city name: 深圳 selects the sz keys and 广州 the gz
     * keys. The 广州 check runs second, so a name containing both gets gz values. A city matching
     * neither gets empty partner, key and secret, while URL still comes from jksz.server.url.
     */
    public Record getJkKeyByArea(String city){
        Record k = new Record();
        Configuration conf = GlobalConfig.get();
        String URL = conf.getString("jksz.server.url", "http://openapi.gklife.com.cn/");
        String PARTNER_NO = "";
        String appKey = "";
        String appSecret = "";
        if (city.contains("深圳")) {
            PARTNER_NO = conf.getString("jksz.sz.server.partener", "YOUR_PARTNER_NO");
            appKey = conf.getString("jksz.sz.server.appkey", "YOUR_APP_KEY");
            appSecret = conf.getString("jksz.sz.server.appsecret", "YOUR_APP_SECRET");
        }
        if(city.contains("广州")) {
            PARTNER_NO = conf.getString("jksz.gz.server.partener", "YOUR_PARTNER_NO");
            appKey = conf.getString("jksz.gz.server.appkey", "YOUR_APP_KEY");
            appSecret = conf.getString("jksz.gz.server.appsecret", "YOUR_APP_SECRET");
        }
        k.put("URL", URL);
        k.put("PARTNER_NO", PARTNER_NO);
        k.put("appKey", appKey);
        k.put("appSecret", appSecret);
        return k;
    }

}
