/*
 * Connects mall orders to a remote delivery API. It reads order, product and warehouse rows, then
 * builds and signs create or cancel requests and posts them over HTTP. It records the returned
 * task ids, or the failure messages, in local tables. Writes use the database named by
 * service.user.db and reads use the one named by read.service.user.db; both connections are set in
 * init and released in destroy, so init must run before any query. createPrepositionOrder checks
 * the order's warehouse with isPrepositionOrder, then mtCreateOrderByShop saves the response ids
 * that mtCancelOrder later finds through getMeituanId.
 */
package com.mirifen.repertory.preposition.impl;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.DateUtil;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpClient;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.preposition.entity.MeituanCancelOrderRequest;
import com.mirifen.repertory.preposition.entity.MeituanCreateOrderByShopRequest;
import com.mirifen.repertory.preposition.logic.PrepositionLogic;
import com.mirifen.repertory.preposition.servlet.PrepositionServlet;
import com.mirifen.repertory.preposition.utils.ParamBuilder;
import com.mirifen.repertory.preposition.utils.SignHelper;
import com.mirifen.repertory.preposition.vo.MeituanOpenApiGood;
import com.mirifen.repertory.preposition.vo.MeituanOpenApiGoods;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

public class PrepositionImpl implements PrepositionLogic,Initializable {
    private static final Logger L = Logger.getLogger(PrepositionImpl.class);

    /**
     * Read when the instance is built: the API base URL and two appkey/secret pairs.
     * SignHelper.isSelfSupportKw picks the plain pair for self-run warehouses and the other pair
     * for the rest on each call.
     */
    Configuration conf = GlobalConfig.get();
    String mtApiurl = conf.getString("meituan.server.apiurl");
    String appkey = conf.getString("meituan.appkey");
    String secret = conf.getString("meituan.secret");
    String otherAppkey = conf.getString("meituan.otherAppkey");  //非自营库位使用的appKey
    String otherSecret = conf.getString("meituan.otherSecret");  //非自营库位使用的secret

    /**
     * Used only to build the cancel request in mtCancelOrder.
     */
    private PrepositionServlet prepositionServlet = new PrepositionServlet();

    private ConnectionFactory connectionFactory;
    private String db;
    private ConnectionFactory read_connectionFactory;
    private String read_db;

    private String prepositionTable = "t_mall_preposition";
    private String orderMainTable = "t_mall_order_main";
    private String orderProductTable = "t_mall_order_product";
    private String orderTable = "t_mall_order";
    private String prepositionLogTable = "t_mall_preposition_log";

    /**
     * Makes a new executor on each call, and all write methods use it. connectionFactory and db
     * stay null until init runs.
     */
    private SQLExecutor getSqlExecutor(){
        return new SQLExecutor(connectionFactory, db);
    }
    /**
     * Reads go through the separate read factory and read database name set in init.
     */
    private SQLExecutor read_getSqlExecutor(){
        return new SQLExecutor(read_connectionFactory, read_db);
    }

    //转义拼接进SQL字符串字面量的值
    private static String escapeSql(String value){
        // Backslashes and single quotes are both doubled, so O'Neil becomes O''Neil inside the
        // quotes. A null value stays null, and string concatenation then writes the text null
        // between the quotes.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 保存内部前置仓订单
     * @param PREPOSITION_ID 内部前置仓订单ID
     * @param ORDER_ID  外部订单ID
     * @param MTPEISONG_ID  商户订单ID
     * */
    @Override
    public boolean savePreposition(String PREPOSITION_ID,String ORDER_ID,String MTPEISONG_ID,String DELIVERYID) {
        // Stores the remote order_id with its mt_peisong_id and delivery_id; getMeituanId later
        // finds this row by ORDERID. Returns true only when at least one row was inserted.
        String sql = "INSERT INTO "+prepositionTable+" (ID,ORDERID, MTPEISONGID, DELIVERYID) VALUES ('"+escapeSql(PREPOSITION_ID)+"','"+escapeSql(ORDER_ID)+"','"+escapeSql(MTPEISONG_ID)+"','"+escapeSql(DELIVERYID)+"') ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n>0;
    }

    /**
     * 获取任务相关信息
     * @param orderid 外部订单id
     * */
    @Override
    public Record getPreposition(String orderid) {
        // Aliases the consignee columns to the receiver_* names that the request builder reads.
        // goods_value sums UNIT_PRICE over the order's product rows. The left joins still give a
        // row with null consignee fields when no order matches.
        String sql="SELECT p.ORDER_NO order_id,o.CONSIGNEE_NAME receiver_name,o.CONSIGNEE_PHONE receiver_phone,o.CONSIGNEE_PROVINCENAME receiver_province,o.CONSIGNEE_CITYNAME receiver_city,o.CONSIGNEE_AREANAME receiver_country, o.CONSIGNEE_ADDR receiver_detail_address,o.DC_ID,SUM(p.UNIT_PRICE) goods_value FROM "+ orderProductTable +" p " +
                "LEFT JOIN "+ orderTable +" o ON o.ORDER_NO = p.ORDER_NO " +
                "LEFT JOIN "+ orderMainTable +" m ON m.ORDER_MAIN_NO = o.ORDER_MAIN_NO WHERE p.ORDER_NO ='"+escapeSql(orderid)+"'";
        SQLExecutor se = read_getSqlExecutor();
        Record rec= se.executeRecord(sql,null);
        return rec;
    }




    /**
     * 保存内部前置仓日志信息
     * @param LOGID 日志ID
     * @param MEPEISONGID  商户订单号
     * @param INTERFACENAME  接口名字
     * @param MSG 日志信息
     * @param LOGDATE 日志产生时间
     * */
    @Override
    public boolean savePrepositionLog(String LOGID,String MEPEISONGID,String INTERFACENAME,String MSG,String LOGDATE) {
        // mtCreateOrderByShop calls this when the remote create call returns a non-zero code.
        // LOGDATE arrives already formatted as yyyy-MM-dd HH:mm:ss text.
        String sql = "INSERT INTO "+prepositionLogTable+" (ID, MEPEISONGID, INTERFACENAME, MSG, LOGDATE) VALUES ('"+escapeSql(LOGID)+"','"+escapeSql(MEPEISONGID)+"','"+escapeSql(INTERFACENAME)+"','"+escapeSql(MSG)+"','"+escapeSql(LOGDATE)+"') ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        return n>0;
    }

    /**
     * 修改订单状态
     * @param ORDER_ID 外部订单号
     * @param STATUS 订单状态码
     * */
    @Override
    public boolean updatePrepositionOrderState(String ORDER_ID, Integer STATUS) {
        // n counts the order rows changed and is zero when ORDER_ID matches no order.
        String sql = "UPDATE "+orderTable+" SET STATUS='"+STATUS+"' WHERE ORDER_NO='"+escapeSql(ORDER_ID)+"' ";
        SQLExecutor se = getSqlExecutor();
        long n = se.executeUpdate(sql);
        //同时修改主订单状态
        String sql2 = "UPDATE "+orderMainTable+" SET STATUS='"+STATUS+"' WHERE ORDER_MAIN_NO= (SELECT o.ORDER_MAIN_NO FROM "+orderTable+" o WHERE o.ORDER_NO = '"+escapeSql(ORDER_ID)+"')";
        // The subquery finds the parent ORDER_MAIN_NO, so the main order gets the same status. n1
        // is zero when no order row matches.
        long n1 = se.executeUpdate(sql2);
        // True only when each of the two updates changed at least one row. The first update stays
        // in place when the second changes none.
        if (n>0 && n1>0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * 通过订单ID 获取美团ID
     * @param orderid 订单ID
     * @return 美团ID
     * */
    @Override
    public Record getMeituanId(String orderid) {
        // Reads the row saved by savePreposition, which holds the MTPEISONGID and DELIVERYID
        // needed for cancelling.
        String sql = "SELECT * FROM "+prepositionTable+" WHERE ORDERID ='"+escapeSql(orderid)+"'";
        SQLExecutor se = read_getSqlExecutor();
        Record rec= se.executeRecord(sql,null);
        return rec;
    }

    /**
     * 查询订单中商品信息
     * @param orderid 订单ID
     * @return 商品信息
     * */
    @Override
    public RecordSet getOrder(String orderid) {
        // Product rows come from the group product table. The left join to t_sys_product leaves
        // PRO_DW null when no product matches PRODUCT_ID.
        String sql="SELECT p.QUANTITY,p.PRODUCT_NAME,p.UNIT_PRICE,sp.PRO_DW FROM t_mall_order_group_product p " +
                "LEFT JOIN t_sys_product sp ON sp.PRO_ID = p.PRODUCT_ID " +
                " WHERE p.ORDER_NO ='"+escapeSql(orderid)+"'";
        SQLExecutor se = read_getSqlExecutor();
        RecordSet rec= se.executeRecordSet(sql,null);
        return rec;
    }

    /**
     * 删除配送任务
     * */
    @Override
    public JSON mtCancelOrder(String orderid){
        JSONObject jsonObject=new JSONObject();
        // A size-zero record means no task was saved for this order, so nothing is posted and only
        // the error key is set.
        Record preposition = GlobalLogics.getPrepositionLogic().getMeituanId(orderid);
        if (preposition.size() == 0){
            jsonObject.put("error","\u4f20\u5165\u7684\u8ba2\u5355id\u6709\u8bef");
            return jsonObject;
        }
        MeituanCancelOrderRequest meituanCancelOrderRequest = prepositionServlet.mtCancelOrderbuildMockRequest(preposition.getString("DELIVERYID"),preposition.getString("MTPEISONGID"));
        // The cancel uses the pair the task was created with: self-run warehouses use
        // appkey/secret and all others use otherAppkey/otherSecret.
        boolean isSelfSupportKw = SignHelper.isSelfSupportKw(getOrderKw(orderid));
        meituanCancelOrderRequest.setAppkey(isSelfSupportKw? appkey:otherAppkey);
        String mtOrderCancel = conf.getString("meituan.server.order_cancel");
        Map<String, String> params = ParamBuilder.convertToMap(meituanCancelOrderRequest);
        try {
            // The sign is computed over the map as it stands and then added to it, so every other
            // parameter must already be in params.
            String sign = SignHelper.generateSign(params,isSelfSupportKw? secret:otherSecret);
            params.put("sign",sign);
            String res =  HttpClient.post(mtApiurl+mtOrderCancel,params);
            JSONObject json = JSONObject.fromObject(res);
            // Both branches copy the remote code as an int, and a non-zero code is also logged
            // with the remote message. Any exception, including a response without code, leaves
            // only the error key and no code.
            if (json.getString("code").equals("0")){
                jsonObject.put("code",json.getInt("code"));
            }else {
                L.debug(null, "PrepositionServlet ----> mtCancelOrder "+json.get("message").toString()+","+ DateUtils.now());
                jsonObject.put("code",json.getInt("code"));
            }
        }catch (Exception e){
            jsonObject.put("error","\u8ba2\u5355\u5220\u9664\u5931\u8d25");
        }
        return jsonObject;
    }

    /**
     * 从内部前置仓数据库,获取订单相关信息
     * @param orderid: 系统订单号
     * @return 订单相关信息
     * */
    @Override
    public Record getOrderInfo(String orderid) {
        String sql = "SELECT * FROM t_mall_order WHERE order_no ='"+escapeSql(orderid)+"'";
        SQLExecutor se = read_getSqlExecutor();
        Record rec= se.executeRecord(sql,null);
        return rec;
    }

    @Override
    public String getOrderKw(String orderid) {
        String sql = "select DC_ID from t_mall_order where order_no='"+escapeSql(orderid)+"'";
        SQLExecutor se = read_getSqlExecutor();
        Record rec= se.executeRecord(sql,null);
        // A null DC_ID comes back as an empty string, so isSelfSupportKw receives non-null text.
        return rec.getString("DC_ID")==null?"":rec.getString("DC_ID");
    }

    @Override
    public ServiceResult isPrepositionOrder(String orderNo) {
        ServiceResult sr = new ServiceResult();
        Record order = GlobalLogics.getMallOrderLogic().getOrderSingle(orderNo);
        // The order's DC_ID is the warehouse id that is then looked up in t_sys_kw.
        String kwId = order.getString("DC_ID");
        String kwSql = "SELECT * FROM t_sys_kw where kw_id = '"+escapeSql(kwId)+"' limit 1";
        Record kw = read_getSqlExecutor().executeRecord(kwSql);
        // A warehouse counts as preposition only when ISPREPOSITION is exactly "1". Otherwise an
        // empty error message marks the result as failed.
        if (kw != null && StringUtil.isNotEmpty(kw.getString("ISPREPOSITION",""))
                && "1".equals(kw.getString("ISPREPOSITION",""))){
            // The warehouse record travels as dynamic data, and createPrepositionOrder reads KW_ID
            // from it.
            sr.setDynamicData(kw);
            return sr;
        }else{
            sr.addErrorMessage("");
            return sr;
        }

    }

    /**
     * 创建美团外送订单
     * @param orderNo 系统订单号
     * @return 含错误信息表示非前置仓订单
     */
    @Override
    public ServiceResult createPrepositionOrder(String orderNo) {
        ServiceResult sr = isPrepositionOrder(orderNo);
        if (sr.success()){
            Record kw = (Record)sr.getDynamicData();
            // The warehouse KW_ID is sent as the shop id, and it also decides which key pair signs
            // the request.
            JSONObject jsonObject = GlobalLogics.getPrepositionLogic().mtCreateOrderByShop(orderNo,kw.getString("KW_ID",""));
            // Every branch returns the result from isPrepositionOrder; the create response is not
            // copied into it.
            if (jsonObject.containsKey("code") && jsonObject.getInt("code") ==1){
                return sr;
            }
        }
        return sr;
    }

    /**
     * 获取美团配送任务(派送方式:由运单指定)
     * @param orderid 外部订单Id
     * @return 是否成功
     * JSONObject 格式如下:
     * {"code":"表示接口调用情况"}
     * */
    @Override
    public JSONObject mtCreateOrderByShop(String orderid,String shopid) {
        // This flag chooses both the appkey inside the request and the secret used to sign it.
        boolean isSelfSupportKw = SignHelper.isSelfSupportKw(shopid);
        String mtCreateByCoordinates = conf.getString("meituan.server.order_create_by_shop");
        JSONObject jsonObject=new JSONObject();
        // When getPreposition finds no order, the builder returns early with an error message set,
        // and the request is still signed and posted.
        MeituanCreateOrderByShopRequest meituanCreateOrderByShopRequest = mtCreateOrderByShopBuildMockRequest(isSelfSupportKw? appkey:otherAppkey,orderid,shopid);
        Map<String, String> params = ParamBuilder.convertToMap(meituanCreateOrderByShopRequest);
        try {
            String sign = SignHelper.generateSign(params,isSelfSupportKw? secret:otherSecret);
            params.put("sign",sign);
            String res =  HttpClient.post(mtApiurl+mtCreateByCoordinates,params);
            JSONObject json = JSONObject.fromObject(res);
            if (json.getString("code").equals("0")){
                // Gives 32 hex characters: a random UUID with its four dashes removed.
                String PREPOSITION_ID = UUID.randomUUID().toString().replace("-","");
                //外部订单id
                String ORDER_ID = json.getJSONObject("data").getString("order_id");
                //商户订单Id
                String MTPEISONG_ID = json.getJSONObject("data").getString("mt_peisong_id");
                // These three ids from the response data are what mtCancelOrder later needs. A
                // missing data object throws and ends in the catch.
                String DELIVERYID = json.getJSONObject("data").getString("delivery_id");
                //保存内部前置仓订单
                boolean flag = GlobalLogics.getPrepositionLogic().savePreposition(PREPOSITION_ID,ORDER_ID,MTPEISONG_ID,DELIVERYID);
                // On success the remote code 0 is returned. A failed local save adds an error key
                // but keeps code 0, so callers need to check for error as well.
                if (flag){
                    jsonObject.put("code",json.getInt("code"));
                }else {
                    jsonObject.put("code",json.getInt("code"));
                    jsonObject.put("error","\u5185\u90e8\u524d\u7f6e\u4ed3\u8ba2\u5355\u4fdd\u5b58\u5931\u8d25!");
                }
            }else {
                //日志信息
                String LogId = UUID.randomUUID().toString().replace("-","");
                String INTERFACENAME = "mtCreateByCoordinates";
                String MSG = json.getString("message");
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String LOGDATE = formatter.format(date);
                //保存内部日志信息
                boolean flag = GlobalLogics.getPrepositionLogic().savePrepositionLog(LogId,"",INTERFACENAME,MSG,LOGDATE);
                L.debug(null, "PrepositionServlet ----> mtCreateOrderByShop "+MSG+","+ DateUtils.now());
                if (flag){
                    jsonObject.put("code",json.getInt("code"));
                }else {
                    jsonObject.put("code",json.getInt("code"));
                    jsonObject.put("error","\u5185\u90e8\u65e5\u5fd7\u4fdd\u5b58\u5931\u8d25");
                }
            }
        }catch (Exception e){
            // Network, parse and JSON access failures all end here with only the error key set.
            jsonObject.put("error","\u8ba2\u5355\u521b\u5efa\u5931\u8d25");
        }

        return jsonObject;
    }

    /**
     * 构造美团外卖创建配送任务(派送方式:由运单指定)请求
     * @param appkey 美团申请的appkey
     * @param orderid 外部订单id
     * @return 请求参数
     * */
    private MeituanCreateOrderByShopRequest mtCreateOrderByShopBuildMockRequest(String appkey,String orderid,String shopid){
        // The product rows for the goods list and the order row for PAY_AMOUNT are read before the
        // order check below.
        RecordSet orders = GlobalLogics.getPrepositionLogic().getOrder(orderid);
        Record orderInfo = GlobalLogics.getPrepositionLogic().getOrderInfo(orderid);
        MeituanCreateOrderByShopRequest request = new MeituanCreateOrderByShopRequest();
        request.setAppkey(appkey);
        request.setTimestamp(DateUtil.unixTime());
        request.setVersion("1.0");
        // The delivery id uses the same clock as the timestamp, read in a separate call.
        request.setDeliveryId(DateUtil.unixTime());
        request.setOrderId(orderid);
        //只接收内部前置仓传入的订单ID
        Record preposition = GlobalLogics.getPrepositionLogic().getPreposition(orderid);
        // With no order found, only appkey, timestamp, version, delivery id, order id and this
        // error message are set.
        if (preposition.size() == 0){
            request.setErrmess("\u4f20\u5165\u7684\u8ba2\u5355ID\u6709\u8bef!");
            return request;
        }else {
            request.setErrmess("");
        }
        Integer LONGITUDE = 0;
        Integer LATITUDE = 0;
        try{
            // The geocoding lookup gets the same concatenated address that is sent as
            // receiverAddress. If it throws or returns no lng, both coordinates stay 0.
            Record jwd = GlobalLogics.getSysSold().getLngAndLat(preposition.checkGetString("receiver_province")+
                    preposition.checkGetString("receiver_city")+
                    preposition.checkGetString("receiver_country")+
                    preposition.checkGetString("receiver_detail_address"));
            if (jwd.has("lng")){
                // Scaled by one million and truncated, so 116.397128 becomes 116397128. Any valid
                // longitude or latitude fits in an int this way.
                LONGITUDE = jwd.getDecimal("lng").multiply(new BigDecimal(1000000)).intValue();
                LATITUDE =  jwd.getDecimal("lat").multiply(new BigDecimal(1000000)).intValue();
            }
        }catch (Exception e){
            L.debug(null,"\u7f8e\u56e2\u8ba2\u5355\u521b\u5efa(\u9001\u8d27\u5206\u62e3\u65b9\u5f0f)\u6784\u9020\u8bf7\u6c42,\u83b7\u53d6\u7ecf\u7eac\u5ea6\u5931\u8d25."+ DateUtils.now());
        }
        request.setDeliveryServiceCode(4011);
        request.setShopId(shopid);
        request.setReceiverName(preposition.checkGetString("receiver_name"));
        request.setReceiverPhone(preposition.checkGetString("receiver_phone"));
        request.setReceiverAddress(preposition.checkGetString("receiver_province")+
                preposition.checkGetString("receiver_city")+
                preposition.checkGetString("receiver_country")+
                preposition.checkGetString("receiver_detail_address"));
        //经纬度，放大10^6倍取整
        request.setReceiverLng(LONGITUDE);
        request.setReceiverLat(LATITUDE);
        Long value = DateUtil.unixTime();
        // Adds 3600 to the current DateUtil.unixTime() value.
        request.setExpectedDeliveryTime(value+3600L);
        MeituanOpenApiGoods openApiGoods = new MeituanOpenApiGoods();
        //商品总重量
        double goodsWeight = 0d;
        List<MeituanOpenApiGood> goodsList = new ArrayList<>();
        //取出订单所有的物品
        for (Record order: orders) {
            MeituanOpenApiGood openApiGood = new MeituanOpenApiGood();
            openApiGood.setGoodCount((int) order.getInt("QUANTITY"));
            openApiGood.setGoodName(order.getString("PRODUCT_NAME"));
            openApiGood.setGoodPrice(order.getDecimal("UNIT_PRICE"));
            openApiGood.setGoodUnit(order.getString("PRO_DW"));
            // Each unit adds 0.13 to the weight, so rows with quantities 2 and 3 give 0.65.
            goodsWeight += order.getInt("QUANTITY")*0.13;
            goodsList.add(openApiGood);
        }
        L.info(null,"goodsWeight="+goodsWeight);
        // A total of zero, from no rows or only zero quantities, is sent as 0.5.
        request.setGoodsWeight(BigDecimal.valueOf(goodsWeight == 0d ? 0.5d : goodsWeight));
        openApiGoods.setGoods(goodsList);
        request.setGoodsDetail(openApiGoods);
        // The goods value comes from the order's PAY_AMOUNT, not from goods_value in
        // getPreposition.
        request.setGoodsValue(orderInfo.getDecimal("PAY_AMOUNT"));
        return request;
    }

    @Override
    public void init() {
        Configuration conf = GlobalConfig.get();
        // Both factories come from the dbcp pool and differ only in database name. A missing
        // config key leaves that name null.
        connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        db = conf.getString("service.user.db", null);
        read_connectionFactory = ConnectionFactory.getConnectionFactory("dbcp");
        read_db = conf.getString("read.service.user.db", null);
    }

    @Override
    public void destroy() {
        // Each factory field takes whatever close returns, and the names are cleared, so init must
        // run again before further queries.
        connectionFactory = ConnectionFactory.close(connectionFactory);
        db = null;
        read_connectionFactory = ConnectionFactory.close(read_connectionFactory);
        read_db = null;
    }
}
