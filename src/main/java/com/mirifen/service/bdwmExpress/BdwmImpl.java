/*
 * Connects stored orders to an external delivery service reached through BdwmUtil. createOrder
 * builds a signed JSON payload from the order, its main order, product lines, shop record and
 * geocoded address, then posts it. When the reply's error_no is 0, the returned order_id is saved
 * as WAYBILL_NO and status 6 is written to the order, main-order and package rows. Cancel and
 * query calls look up that WAYBILL_NO and post their own signed payloads. notifyExpressInfo checks
 * the sign on a pushed update, maps its timestamps to an order status, records the push and, for
 * status 16, writes a delivery-duration row. init must run before any SQL method because it
 * creates the connection factories and reads the database names; destroy closes them.
 */
package com.mirifen.service.bdwmExpress;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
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
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.OrderStatus;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_orderdeliver_record;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.weixinapi.core.common.JSONHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BdwmImpl implements BdwmLogic, Initializable {

    private ExecutorService pool;

    private static final Logger L = Logger.getLogger(BdwmImpl.class);

    /**
     * Write-side factory, set up by init. Every SQL statement in this class runs through
     * getSqlExecutor on this factory and db.
     */
    private ConnectionFactory connectionFactory;

    /**
     * Database name read from service.user.db; it stays null when the key is absent.
     */
    private String db;

    /**
     * Second factory obtained under the same "dbcp" name; only its database key,
     * read.service.user.db, differs from the write pair.
     */
    private ConnectionFactory read_connectionFactory;

    private String read_db;


    @Override
    public void init() {
        pool = Executors.newCachedThreadPool();
        Configuration conf = GlobalConfig.get();
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        db = conf.getString("service.user.db", null);

        read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        read_db = conf.getString("read.service.user.db", null);
    }

    @Override
    public void destroy() {
        // close returns the value that replaces the field, so later calls see whatever close gave
        // back rather than the old factory.
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db = null;

        read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
        read_db = null;
    }

    /**
     * Builds a new executor on each call over the shared factory, so callers keep no executor
     * between statements.
     */
    private SQLExecutor getSqlExecutor() {
        return new SQLExecutor(connectionFactory, db);
    }

    private SQLExecutor read_getSqlExecutor() {
        return new SQLExecutor(read_connectionFactory, read_db);
    }


    /**
     * 创建订单
     */
    @Override
    public Record createOrder(String ORDER_NO) {
        // The result carries status 0 on success, the remote error_no on a remote refusal, or 1
        // with the exception message when any step throws.
        Record out_order = new Record();
        try {
            String post_data = generateCreateOrderPostData(ORDER_NO);
            String requestResult = BdwmUtil.request(post_data, BdwmUtil.createOrderUrl);
            BdwmResult bdwmResult = JsonUtils.fromJson(requestResult, BdwmResult.class);
            // Only a zero error_no touches the database. For example, a reply with order_id
            // 6260404772936335361 stores that number as WAYBILL_NO with status 6.
            if (bdwmResult.getError_no() == 0) {
                updateOrderWaybillnoAndStatus(ORDER_NO, bdwmResult.getResult().getOrder_id(), 6);
                out_order.put("status", 0);
                out_order.put("message", bdwmResult.getMessage());
            } else {
                out_order.put("status", bdwmResult.getError_no());
                out_order.put("message", bdwmResult.getMessage());
            }
        } catch (Exception e) {
            LogService.getService().addErrLog(e);
            e.printStackTrace();
            out_order.put("status", 1);
            out_order.put("message", e.getMessage());
        }
        return out_order;
    }

    /**
     * 更新物流单号以及订单状态
     */
    private void updateOrderWaybillnoAndStatus(String orderNo, Long order_id, int status) {
        // The order is read first because the main-order update needs its ORDER_MAIN_NO; a missing
        // order fails at the getString call.
        SQLExecutor se = getSqlExecutor();
        Record orderMain = OrderUtil.getOrder_by_orderNo(orderNo);
        String sql = "update t_mall_order set status='" + status + "',WAYBILL_NO='" + order_id + "' where ORDER_NO='" + orderNo + "'";
        String mainsql = "update t_mall_order_main set status='" + status + "' where ORDER_MAIN_NO='" + orderMain.getString("ORDER_MAIN_NO") + "'";
        String packageSql = "update t_mall_order_package set PRINT=1 where ORDER_NO='" + orderNo + "'";
        List<String> sqlList = new ArrayList<String>();
        sqlList.add(sql);
        sqlList.add(mainsql);
        sqlList.add(packageSql);
        // The three statements go to the executor as one list, in the order order, main order,
        // package.
        se.executeUpdate(sqlList);
    }

    /**
     * 取消订单
     */
    @Override
    public Record cancelOrder(String orderNo, String cancelType, String reason) {
        // Only IOException is caught. A non-numeric cancelType raises NumberFormatException, which
        // reaches the caller.
        try {
            String post_data = generateCancelOrderPostData(orderNo, cancelType, reason);
            BdwmUtil.request(post_data, BdwmUtil.cancelOrderUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The returned record holds status 1 and an empty message whatever the request produced.
        Record out_order = new Record();
        out_order.put("status", 1);
        out_order.put("message", "");
        return out_order;
    }

    /**
     * 构建取消订单Json字段
     */
    private String generateCancelOrderPostData(String orderNo, String cancelType, String reason) throws JsonProcessingException {
        // cancelType must be a numeric string; it is parsed both here and again as the reason_id.
        Integer reasonId = Integer.parseInt(cancelType);
        // Reason 99 needs a non-empty reason. Without one, the empty string is returned, and
        // cancelOrder still posts it as the body.
        if (reasonId == 99 && StringUtil.isEmpty(reason)) {
            return "";
        }
        ObjectMapper mapper = new ObjectMapper();
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        String waybillNo = order.getString("WAYBILL_NO");
        CancelOrder cancelOrder = new CancelOrder();
        // WAYBILL_NO must hold the numeric id that createOrder saved; an order never created
        // remotely fails here with null or a non-number.
        cancelOrder.setOrder_id(Long.parseLong(waybillNo));
        cancelOrder.setReason_id(Integer.parseInt(cancelType));
        cancelOrder.setReason_detail(reason);
        cancelOrder.setApp_id(BdwmUtil.app_id);
        // The push time is sent in whole seconds, not milliseconds.
        Long pushTime = System.currentTimeMillis() / 1000;
        cancelOrder.setPush_time(pushTime);
        // The sign is computed on the bean before its sign field is set, then the bean is
        // serialized with the sign included.
        String sign = BdwmUtil.generateSign(cancelOrder, BdwmUtil.app_id, BdwmUtil.app_key);
        cancelOrder.setSign(sign);
        String cancel_order_data = mapper.writeValueAsString(cancelOrder);
        return cancel_order_data;
    }

    /**
     * 查询订单状态
     */
    @Override
    public RecordSet queryOrderList(List<String> orderNoList) {
        // The response body is not read, and the method returns a new empty RecordSet.
        try {
            String post_data = generateQueryOrderPostData(orderNoList);
            BdwmUtil.request(post_data, BdwmUtil.queryOrderUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        RecordSet out_order = new RecordSet();
        return out_order;
    }

    /**
     * Joins the WAYBILL_NO of each order with commas and cuts the trailing comma. For example,
     * waybills 11 and 22 give "11,22," and then "11,22".
     */
    private String generateQueryOrderPostData(List<String> orderNoList) throws JsonProcessingException {
        StringBuffer sb = new StringBuffer();
        ObjectMapper mapper = new ObjectMapper();
        for (String orderNo : orderNoList) {
            Record order = OrderUtil.getOrder_by_orderNo(orderNo);
            String waybillNo = order.getString("WAYBILL_NO");
            sb.append(waybillNo).append(",");
        }
        QueryOrder queryOrder = new QueryOrder();
        // An empty list leaves the buffer at length 0, so substring(0, -1) throws
        // StringIndexOutOfBoundsException, which the IOException handler does not catch.
        queryOrder.setOrderids(sb.substring(0, sb.length() - 1));
        queryOrder.setApp_id(BdwmUtil.app_id);
        Long pushTime = System.currentTimeMillis() / 1000;
        queryOrder.setPush_time(pushTime);
        String sign = BdwmUtil.generateSign(queryOrder, BdwmUtil.app_id, BdwmUtil.app_key);
        queryOrder.setSign(sign);
        String cancel_order_data = mapper.writeValueAsString(queryOrder);
        return cancel_order_data;
    }

    /**
     * 查询物流配送信息
     */
    @Override
    public RecordSet queryRoute(String orderNo) {
        // Returns every delivery record pushed for the order, in the database's default order;
        // queryOrderRouteByOrderNo runs the same query.
        String sql = "select * from " + t_mall_orderdeliver_record.tableName + " where ORDER_NO = '" + orderNo + "'";
        RecordSet out_route = getSqlExecutor().executeRecordSet(sql);
        return out_route;
    }


    @Override
    public RecordSet queryOrderRouteByOrderNo(String orderNo) {
        String sql = "select * from " + t_mall_orderdeliver_record.tableName + " where ORDER_NO = '" + orderNo + "'";
        RecordSet out_route = getSqlExecutor().executeRecordSet(sql);
        return out_route;
    }

    /**
     * 接受物流推送信息接口
     */
    @Override
    public String notifyExpressInfo(String expressInfo) {
        // The payload is parsed twice: into NotifyBean for the fields, and into a Map so the sign
        // can be recomputed over the pushed keys.
        NotifyBean notifyBean = JsonUtils.fromJson(expressInfo, NotifyBean.class);
        Long order_id = notifyBean.getOrder_id();
        String out_order_id = notifyBean.getOut_order_id();
        Long time = 0l;
        Long confirm_time = notifyBean.getConfirm_time();                   //确认接单时间
        String delivery_name = notifyBean.getDelivery_name();               //配送员信息
        String delivery_phone = notifyBean.getDelivery_phone();             //配送员电话
        // The sign is recomputed with the local app_id and app_key and compared with the pushed
        // sign. A mismatch makes the whole call answer "fail" without writing anything.
        boolean signFlag = BdwmUtil.generateSign(JsonUtils.fromJson(expressInfo, Map.class), BdwmUtil.app_id, BdwmUtil.app_key).equals(notifyBean.getSign());
        // Status 6 stays when no confirm, pickup or finish time is set.
        int order_status = 6;
        String content = null;
        Long push_time = notifyBean.getPush_time();
        Long finish_time = notifyBean.getFinish_time();                     //完成时间
        Long pickup_time = notifyBean.getPickup_time();                     //取货时间
        // The three checks run in order, and a later one overrides an earlier one. For example,
        // confirm 100, pickup 200 and finish 0 give ALL_SHIPPED with time 200; adding finish 300
        // gives TRADE_ALL_COMPLETED.
        if (confirm_time != null && confirm_time != 0 && (pickup_time == null || pickup_time == 0)) {
            time = push_time;
            order_status = OrderStatus.DISTRIBUTION.getIndex();
            content = "骑士：" + delivery_name + ",电话:" + delivery_phone + "已经取餐";
        }
        if (pickup_time != null && pickup_time != 0) {
            time = pickup_time;
            order_status = OrderStatus.ALL_SHIPPED.getIndex();
            content = "骑士:" + delivery_name + ",电话:" + delivery_phone + "正在送餐";
        }
        if (finish_time != null && finish_time != 0) {                  //表示已经完成订单
            time = finish_time;
            order_status = OrderStatus.TRADE_ALL_COMPLETED.getIndex();
            content = "骑士已经完成订单";
        }
        // out_order_id is the ORDER_NO that the create payload sent as out_order_id, so it finds
        // the local order.
        Record record = OrderUtil.getOrder_by_orderNo(out_order_id);
        String orderMainNo = record.getString("ORDER_MAIN_NO");
        // Because of short-circuit evaluation, updateOrderStatus runs only when the sign matched.
        boolean updateFlag = signFlag && GlobalLogics.getSysSold().updateOrderStatus(orderMainNo, out_order_id, order_status);
        Map<String, String> returnMap = new HashMap<String, String>();
        if (updateFlag) {
            // The content, order number and raw JSON pass through escapeSql because they come from
            // the pushed payload. push_time is in seconds and is multiplied by 1000 for
            // formatting; a missing push_time fails on unboxing.
            String sql = "insert into " + t_mall_orderdeliver_record.tableName+
                    "(CREATE_TIME,CREATE_USER_ID,STATUS,CONTENT,ORDER_STATUS,FLAG,REMARK,IS_SHOW,ORDER_NO,THIRD_ORDER_ID,PUSH_TIME,ORIGIN_DATA)values('" +
                    DateUtils.now() + "','admin',1,'" + escapeSql(content) + "',0,1,'',1,'" + escapeSql(out_order_id) + "','" + order_id + "','" +
                     DateUtils.formatDateAndTime((push_time * 1000)) + "','" + escapeSql(expressInfo) + "')";
            getSqlExecutor().executeUpdate(sql);
            // A status value of 16 triggers the duration statistic, using the order record already
            // loaded above.
            if(order_status==16){           //记录百度外卖配送时间信息
                addExpressExtendInfo(record);
            }
            returnMap.put("error_no", "0");
            returnMap.put("message", "success");
        } else {
            returnMap.put("error_no", "1");
            returnMap.put("message", "fail");
        }
        // error_no is returned as the string "0" or "1" inside the JSON reply.
        return JSONHelper.map2json(returnMap);
    }

    /**
     * 转义SQL字符串字面量中的反斜杠和单引号
     */
    private static String escapeSql(String value) {
        // A null value passes through unchanged, and string concatenation then writes it into the
        // literal as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, then each single quote is doubled. For example, a\'b
        // becomes a\\''b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     *百度物流投递完成后记录百度外卖配送时间信息
     */
    @Override
    public void addExpressExtendInfo(Record order){
        String orderMainNo=order.getString("ORDER_MAIN_NO");
        // The start time is the main order's CREATE_TIME, so every order under one main order
        // shares the same start.
        Record orderMain=OrderUtil.getOrderMain_by_orderMainNo(orderMainNo);
        String createOrderTime=orderMain.getString("CREATE_TIME");     //下单时间
        // Rows are sorted by push_time descending, so the record read is the latest push, which
        // notifyExpressInfo has just inserted.
        String tempSql = "select * from " + t_mall_orderdeliver_record.tableName + " where order_no='"+ order.getString("ORDER_NO")+"' order by push_time desc";
        Record orderDeliver=getSqlExecutor().executeRecord(tempSql);
        String orderEndTime=orderDeliver.getString("PUSH_TIME");          //订单完成时间
        // The duration is the end time minus the start time, in whatever unit
        // DateUtils.dateToTimestamp returns.
        long during = DateUtils.dateToTimestamp(orderEndTime)-DateUtils.dateToTimestamp(createOrderTime);
        // The order's DC_ID is stored in the kw_id column.
        String sql = "insert into t_mall_order_jsd_statis (order_no,start_time,end_time,during,kw_id)values('"
                +order.getString("ORDER_NO")+"','"+createOrderTime+"','"+orderEndTime+"',"+during+",'"+order.getString("DC_ID")+"')";
        getSqlExecutor().executeUpdate(sql);
    }


    /**
     * 根据订单号构造请求信息
     */

    public String generateCreateOrderPostData(String orderNo) throws JsonProcessingException {
        // The order must exist and must reference a main order; otherwise the getString calls fail
        // before any payload is built.
        Record order = OrderUtil.getOrder_by_orderNo(orderNo);
        Record orderMain = OrderUtil.getOrderMain_by_orderMainNo(order.getString("ORDER_MAIN_NO"));
        ObjectMapper mapper = new ObjectMapper();
        //根据配送时间构建PostData
        long currentTime = System.currentTimeMillis();
        // 7,200,000 ms is two hours, the look-ahead used by the window test below.
        long deliveTime = currentTime + 7200000L;
        String currentDate = DateUtils.date();
        // The windows are today 11:01 to 13:29 and 17:31 to 19:59, built from DateUtils.date()
        // plus a clock time.
        long amStart = DateUtils.getDateFromString(currentDate + " 11:01:00").getTime();
        long amEnd = DateUtils.getDateFromString(currentDate + " 13:29:00").getTime();
        long pmStart = DateUtils.getDateFromString(currentDate + " 17:31:00").getTime();
        long pmEnd = DateUtils.getDateFromString(currentDate + " 19:59:00").getTime();  //正常配送时间
        // The flag is true when either now or now plus two hours falls in a window. For example,
        // 09:30 plus two hours is 11:30, which selects PostDataTemp; 15:00 gives 17:00, which
        // selects PostData.
        boolean flag = (deliveTime >= amStart && deliveTime <= amEnd) || (deliveTime >= pmStart && deliveTime <= pmEnd) ||
                (currentTime >= amStart && currentTime <= amEnd) || (currentTime >= pmStart && currentTime <= pmEnd);
        // Both branches sign the bean before setting its sign and then serialize it; only the bean
        // type and its time fields differ.
        if (flag) {
            PostDataTemp postData = buildPostDataTemp(order, orderMain, orderNo);
            String sign = BdwmUtil.generateSign(postData, BdwmUtil.app_id, BdwmUtil.app_key);
            postData.setSign(sign);
            String post_data = mapper.writeValueAsString(postData);
            return post_data;
        } else {
            PostData postData = buildPostData(order, orderMain, orderNo);
            String sign = BdwmUtil.generateSign(postData, BdwmUtil.app_id, BdwmUtil.app_key);
            postData.setSign(sign);
            String post_data = mapper.writeValueAsString(postData);
            return post_data;
        }
    }

    /**
     * Builds the payload used inside the delivery windows, with expect_time_mode 1 and a single
     * expected time one hour ahead.
     */
    private PostDataTemp buildPostDataTemp(Record order, Record orderMain, String orderNo) {
        int channelId = (int) orderMain.getInt("CHANNEL_ID");
        String kwId = order.getString("DC_ID");
        int deliverId = (int) order.getInt("DELIVER_ID");
        // The shop is chosen by the main order's channel, the order's DELIVER_ID and its DC_ID;
        // its wl_shop_id and shop_phone go into the payload.
        Record shopRecord = GlobalLogics.getSysSold().getShopRecordByCondition(channelId, deliverId, kwId);
        RecordSet orderProductDetail = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(orderNo);
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setBox_price("0.00");
        String freight = order.getString("FREIGHT");
        orderDetail.setSend_price(freight);
        String orderAmount = order.getString("ORDER_AMOUNT");
        orderDetail.setProduct_price(orderAmount);
        ArrayList<Product> productList = new ArrayList<Product>();
        for (Record orderProduct : orderProductDetail) {
            Product product = new Product();
            int proId = (int) orderProduct.getInt("PRODUCT_ID");
            product.setDish_id(proId);
            String proName = orderProduct.getString("PRODUCT_NAME");
            product.setDish_name(proName);
            String proPrice = orderProduct.getString("UNIT_PRICE");
            product.setDish_unit_price(proPrice);
            long quantity = orderProduct.getInt("QUANTITY");
            product.setDish_number(quantity);
            // The line total is the quantity times the parsed unit price, as a double printed by
            // String.valueOf. For example, 3 × 12.5 gives "37.5", while 3 × 0.1 gives
            // "0.30000000000000004".
            double totalPrice = quantity * Double.parseDouble(proPrice);
            product.setDish_total_price(String.valueOf(totalPrice));
            product.setUnit_name("盒");
            productList.add(product);
        }
        orderDetail.setProducts(productList);
        PostDataTemp postData = new PostDataTemp();
        Long pushTime = System.currentTimeMillis() / 1000;
        postData.setOut_order_id(orderNo);
        // order_index comes from a natural sequence keyed by "bdwm" plus today's date, so it
        // restarts under a new key each day.
        long orderNum = Tools.genNaturalSequence("bdwm"+ DateUtils.date());
        postData.setOrder_index(orderNum);
        String cityName = order.getString("CONSIGNEE_CITYNAME");
        Record record = GlobalLogics.getChannelManage().getCommon().query_city_by_cityName(cityName);
        // The city name must match a known city with a numeric CITY_ID, otherwise parsing fails.
        postData.setCity_id(Long.parseLong(record.getString("CITY_ID")));
        postData.setCity_name(cityName);
        String telephone = order.getString("CONSIGNEE_PHONE");
        postData.setUser_phone(telephone);
        String detailAddress = order.getString("CONSIGNEE_ADDR");
        String fullAddress = order.getString("CONSIGNEE_PROVINCENAME") + " " + order.getString("CONSIGNEE_CITYNAME")
                + " " + order.getString("CONSIGNEE_AREANAME") + " " + detailAddress + " " + order.getString("CONSIGNEE_HOUSENUM");
        // The geocoder returns "longitude,latitude" as one string, which is split on the comma and
        // then converted with GPSUtil.gcj02_To_Bd09.
        String location = GDLocationUtil.getLatitude(fullAddress);
        String lngX = location.split(",")[0];
        String latY = location.split(",")[1];
        double[] bdLocation = GPSUtil.gcj02_To_Bd09(Double.parseDouble(lngX), Double.parseDouble(latY));
        String lngXGD = String.valueOf(bdLocation[0]);
        String latYGD = String.valueOf(bdLocation[1]);
        // Keeps six digits after the point by cutting at indexOf(".") + 7. For example,
        // "116.4041745" becomes "116.404174", while a value with fewer than six decimals, such as
        // "116.5", throws StringIndexOutOfBoundsException.
        lngXGD = lngXGD.substring(0, lngXGD.indexOf(".") + 7);
        latYGD = latYGD.substring(0, latYGD.indexOf(".") + 7);
        postData.setUser_longitude(lngXGD);
        postData.setUser_latitude(latYGD);
        String customerAddress = order.getString("CONSIGNEE_ADDR");
        postData.setUser_address(customerAddress);
        String customerName = order.getString("CONSIGNEE_NAME");
        postData.setUser_name(customerName);
        postData.setWl_shop_id(shopRecord.getString("wl_shop_id"));
        postData.setShop_phone(shopRecord.getString("shop_phone"));
        postData.setOrder_time(pushTime);
        order.getString("TOTAL_AMOUNT");
        postData.setShop_price("0");
        postData.setUser_price("0");
        String userPayAmount = order.getString("PAY_AMOUNT");      //用户支付总费用
        postData.setUser_total_price(userPayAmount);
        String remark = order.getString("REMARK");
        postData.setRemark(remark);
        // Pay type, paid status and no-invoice are fixed, and shop_price and user_price are sent
        // as "0".
        postData.setPay_type(1l);
        postData.setPay_status(1L);
        postData.setNeed_invoice(0l);
        postData.setInvoice_title("");
        postData.setOrder_detail(orderDetail);
        postData.setPush_time(pushTime);
        String strCreateTime = orderMain.getString("CREATE_TIME");
        DateUtils.getDateFromString(strCreateTime);
        postData.setApp_id(BdwmUtil.app_id);
        postData.setSource_name("示例商户");
        postData.setExpect_time_mode(1l);
        long currentTime = System.currentTimeMillis();
        // The expected time is in seconds: now divided by 1000, plus 3600, which is one hour
        // later.
        long exceptTime = currentTime / 1000 + 3600;
        postData.setExpect_time(exceptTime);
        return postData;
    }

    /**
     * Same field mapping as buildPostDataTemp; only the expected-time fields at the end differ.
     */
    private PostData buildPostData(Record order, Record orderMain, String orderNo) {
        int channelId = (int) orderMain.getInt("CHANNEL_ID");
        String kwId = order.getString("DC_ID");
        int deliverId = (int) order.getInt("DELIVER_ID");
        Record shopRecord = GlobalLogics.getSysSold().getShopRecordByCondition(channelId, deliverId, kwId);
        RecordSet orderProductDetail = GlobalLogics.getSysSold().getSingleSoldProductDetailByOrderNo(orderNo);
        OrderDetail orderDetail = new OrderDetail();
        orderDetail.setBox_price("0.00");
        String freight = order.getString("FREIGHT");
        orderDetail.setSend_price(freight);
        String orderAmount = order.getString("ORDER_AMOUNT");
        orderDetail.setProduct_price(orderAmount);
        ArrayList<Product> productList = new ArrayList<Product>();
        for (Record orderProduct : orderProductDetail) {
            Product product = new Product();
            int proId = (int) orderProduct.getInt("PRODUCT_ID");
            product.setDish_id(proId);
            String proName = orderProduct.getString("PRODUCT_NAME");
            product.setDish_name(proName);
            String proPrice = orderProduct.getString("UNIT_PRICE");
            product.setDish_unit_price(proPrice);
            long quantity = orderProduct.getInt("QUANTITY");
            product.setDish_number(quantity);
            double totalPrice = quantity * Double.parseDouble(proPrice);
            product.setDish_total_price(String.valueOf(totalPrice));
            product.setUnit_name("盒");
            productList.add(product);
        }
        orderDetail.setProducts(productList);
        PostData postData = new PostData();
        Long pushTime = System.currentTimeMillis() / 1000;
        postData.setOut_order_id(orderNo);
        long orderNum = Tools.genNaturalSequence("bdwm"+ DateUtils.date());
        postData.setOrder_index(orderNum);
        String cityName = order.getString("CONSIGNEE_CITYNAME");
        Record record = GlobalLogics.getChannelManage().getCommon().query_city_by_cityName(cityName);
        postData.setCity_id(Long.parseLong(record.getString("CITY_ID")));
        postData.setCity_name(cityName);
        String telephone = order.getString("CONSIGNEE_PHONE");
        postData.setUser_phone(telephone);
        String detailAddress = order.getString("CONSIGNEE_ADDR");
        String fullAddress = order.getString("CONSIGNEE_PROVINCENAME") + " " + order.getString("CONSIGNEE_CITYNAME")
                + " " + order.getString("CONSIGNEE_AREANAME") + " " + detailAddress + " " + order.getString("CONSIGNEE_HOUSENUM");
        String location = GDLocationUtil.getLatitude(fullAddress);
        String lngX = location.split(",")[0];
        String latY = location.split(",")[1];
        double[] bdLocation = GPSUtil.gcj02_To_Bd09(Double.parseDouble(lngX), Double.parseDouble(latY));
        String lngXGD = String.valueOf(bdLocation[0]);
        String latYGD = String.valueOf(bdLocation[1]);
        lngXGD = lngXGD.substring(0, lngXGD.indexOf(".") + 7);
        latYGD = latYGD.substring(0, latYGD.indexOf(".") + 7);
        postData.setUser_longitude(lngXGD);
        postData.setUser_latitude(latYGD);
        String customerAddress = order.getString("CONSIGNEE_ADDR");
        postData.setUser_address(customerAddress);
        String customerName = order.getString("CONSIGNEE_NAME");
        postData.setUser_name(customerName);
        postData.setWl_shop_id(shopRecord.getString("wl_shop_id"));
        postData.setShop_phone(shopRecord.getString("shop_phone"));
        postData.setOrder_time(pushTime);
        order.getString("TOTAL_AMOUNT");
        postData.setShop_price("0");
        postData.setUser_price("0");
        String userPayAmount = order.getString("PAY_AMOUNT");      //用户支付总费用
        postData.setUser_total_price(userPayAmount);
        String remark = order.getString("REMARK");
        postData.setRemark(remark);
        postData.setPay_type(1L);
        postData.setPay_status(1L);
        postData.setNeed_invoice(0L);
        postData.setInvoice_title("");
        postData.setOrder_detail(orderDetail);
        postData.setPush_time(pushTime);
        String strCreateTime = orderMain.getString("CREATE_TIME");
        DateUtils.getDateFromString(strCreateTime);
        postData.setApp_id(BdwmUtil.app_id);
        postData.setSource_name("示例商户");
        // Mode 2 sends a start and an end. For example, at 1,000,000,000 ms now, expect_time_start
        // is 1,000,000 s and expect_time is 1,007,200 s, two hours later.
        postData.setExpect_time_mode(2l);
        long currentTime = System.currentTimeMillis();
        long expectTime = currentTime + 7200000L;
        postData.setExpect_time(expectTime /1000);
        postData.setExpect_time_start(currentTime /1000);
        return postData;
    }


    /**
     * 生成唯一出库单号(本自然天以内唯一)
     */

    private synchronized Long getOrderNum() {
        // synchronized serializes callers only within this instance. The counter lives in
        // memcached under a key that carries today's date, so numbering restarts each day.
        String dateStr = DateUtils.date();
        String key = BdwmUtil.BDWMORDERSEQUENCE_KEY + "_" + dateStr;
        Long orderNum = 0l;
        // String.valueOf of a missing cache entry yields the text "null", which the next check
        // treats as the first number of the day.
        String orderNumStr = String.valueOf((Object) SpyMemcachedUtil.getInstance().get(key));
        if (orderNumStr == null || StringUtil.isEmpty(orderNumStr) || "null".equals(orderNumStr)) {
            orderNum = 1l;
        } else {
            orderNum = Long.parseLong(orderNumStr) + 1l;
        }
        // Each increment writes the value back with a three-day expiry (259,200 s), which outlives
        // the day the key names.
        SpyMemcachedUtil.getInstance().put(key, orderNum, 3 * 24 * 3600);
        return orderNum;
    }

    /**
     * Parses a sample success reply to show that a large order_id and error_no deserialize into
     * BdwmResult.
     */
    public static void main(String[] args) {
        String result = "{\"error_no\":0,\"message\":\"success\",\"result\":{\"order_id\":6260404772936335361,\"out_order_id\":\"2017041818280870970\"}}";
        BdwmResult bdwmResult = JsonUtils.fromJson(result, BdwmResult.class);
        System.out.println(bdwmResult.getError_no());

    }
}
