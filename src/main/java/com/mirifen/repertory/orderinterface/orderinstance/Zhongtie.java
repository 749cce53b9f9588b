/*
 * Connects mall orders to an external courier's interfaces for creating orders, binding waybills
 * and tracking them. createOrder loads an order with its main order, products and export history,
 * then validates them through orderAddCheck, which also fills in a missing pickup count and checks
 * the delivery area through getRegionByAddress. It then builds a JSON payload by string
 * concatenation, signs it and posts it; on success it stores the waybill and an export row in one
 * transaction. getNotify takes the courier's callbacks that bind waybills to orders and checks
 * them with the same signature scheme. getWayBillInfo pulls tracking events for one waybill,
 * records unseen ones through existsNotifySf and marks the order finished when the 签收 scan
 * arrives.
 */
package com.mirifen.repertory.orderinterface.orderinstance;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_deliver;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_orderdeliver_record;
import com.mirifen.enums.OrderConstants;
import com.mirifen.repertory.orderinterface.OrderExportLogic;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class Zhongtie extends SQLExecutorBase implements OrderExportLogic
{
    @Override
    public Record createOrder(String orderNo) {
        Record r = new Record();
        // The zhongtie.import.closed flag set to 1 stops every import before any database read,
        // and the refusal is written to the order log.
        if(GlobalConfig.get().getInt("zhongtie.import.closed",0)==1)
        {

            r.put("status", "0");
            r.put("message", "服务已关闭");
            GlobalLogics.getMallOrderLogic().saveOrderlog("erp",false,"中铁订单导入","服务已关闭");
            return r;
        }
        // An order number with no matching row gives status 0 with an order-not-found message, so
        // callers always get both status and message keys.
        t_mall_order order = queryEntity(t_mall_order.class,orderNo);
        if(order!=null){
            ServiceResult result = createOrder(order);
            r.put("status",result.success()?1:0);
            // On success the first error message is normally absent, so the message key carries
            // whatever getFirstErrorMessage returns for an empty result.
            r.put("message",result.getFirstErrorMessage());
        }else {
            r.put("status",0);
            r.put("message","订单不存在");
        }
        return r;
    }



    private ServiceResult createOrder(t_mall_order order){
        String orderNo=order.getOrderNo();
        Configuration config = GlobalConfig.get();
        // An existing export row for this order is one of the conditions that makes orderAddCheck
        // refuse the order.
        RecordSet orderExport = GlobalLogics.getMallOrderLogic().getOrderExportByOrderNo(orderNo);
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(order.getOrderMainNo());
        RecordSet orderProduct = GlobalLogics.getMallOrderLogic().getOrderProductList(orderNo);
        // Flag 1 turns on both the status check and the duplicate-export check in orderAddCheck.
        // When that method has to compute the pickup count, it also updates order in place, so the
        // weight and number fields below see the new count.
        ServiceResult checkResult = orderAddCheck(1,order,orderMain,orderExport,orderProduct);
        if(!checkResult.success())
            return checkResult;

        String eccompanyid = GlobalConfig.get().getString("zhongtie.eccompanyid","");
        String customerid = GlobalConfig.get().getString("zhongtie.customerid","");
        String siteCode = GlobalConfig.get().getString("zhongtie.sitecode","");
        String servicetype = "";
        // Service type depends only on whether the consignee city matches the configured provider
        // city exactly. An equal string gives the same-city service text; anything else, including
        // an empty configured city, gives the next-day text.
        if(GlobalConfig.get().getString("mirifen.providercity","").equals(order.getConsigneeCityname()))
        {
            servicetype = "同城快递";
        }else
        {
            servicetype = "次日达";
        }
        DecimalFormat df = new DecimalFormat("0.00");
        // Weight counts 0.15 per unit and 0.15 per pickup box; for example, quantity 4 and pickup
        // count 2 give 0.6 + 0.3 = 0.9, which is formatted as "0.90".
        double weight= 0.15 * order.getQuantity()+0.15 * order.getPickupCount();
        String productItems = "";
        for (Record r: orderProduct)
        {
            // Unit price is sent in hundredths as a double string; for example, UNIT_PRICE 12.5
            // gives 1250.0. Each item ends with a comma so it can be joined without a separator
            // check.
            productItems += "{\"itemname\": \""+r.getString("PRODUCT_NAME")+"\"," +
                    "\"number\": \""+r.getInt("QUANTITY",0)+"\"," +
                    "\"itemvalue\": \""+r.getFloat("UNIT_PRICE")*100.0+"\"},";
        }
        // This removes the trailing comma after the last item; with no products the items array
        // stays empty, although orderAddCheck has already refused an order with no products.
        if(!productItems.isEmpty())
            productItems = productItems.substring(0,productItems.length()-1);
        // The payload is assembled by hand, so values are inserted without JSON escaping. Receiver
        // fields go through Constants.encodingtoStr, and the receiver address has the province and
        // city names removed and is trimmed. goodsvalue is the total amount times 100 as a float,
        // and ordertype is 1 only when the main order's ORDER_TYPE is 1.
        String json= "{\"eccompanyid\": \""+eccompanyid+"\"," +
                "\"source\": \""+eccompanyid+"\"," +
                "\"logisticproviderid\": \"ZT\"," +
                "\"customerid\": \""+customerid+"\"," +
                "\"txlogisticid\": \""+orderNo+"\"," +
                "\"mailno\": \"\"," +
                "\"ordertype\": "+((orderMain.getInt("ORDER_TYPE")==1)?1:0)+"," +
                "\"servicetype\": \""+servicetype+"\"," +
                "\"sender\": {" +
                "\"name\": \""+GlobalConfig.get().getString("mirifen.providername","")+"\"," +
                "\"postcode\": \""+GlobalConfig.get().getString("mirifen.providerpostcode","")+"\"," +
                "\"phone\": \""+GlobalConfig.get().getString("mirifen.providerphone","")+"\"," +
                "\"mobile\": \"\"," +
                "\"prov\": \""+GlobalConfig.get().getString("mirifen.providercity","")+"\"," +
                "\"city\": \""+GlobalConfig.get().getString("mirifen.providercity","")+"\"," +
                "\"address\": \""+GlobalConfig.get().getString("mirifen.provideraddress","")+"\"}," +
                "\"receiver\": {" +
                "\"name\": \""+Constants.encodingtoStr(order.getConsigneeName())+"\"," +
                "\"postcode\": \""+(order.getConsigneePostcode().isEmpty()?"000000":Constants.encodingtoStr(order.getConsigneePostcode()))+"\"," +
                "\"phone\": \"\"," +
                "\"mobile\": \""+Constants.encodingtoStr(order.getConsigneePhone())+"\"," +
                "\"prov\": \""+Constants.encodingtoStr(order.getConsigneeProvincename())+"\"," +
                "\"city\": \""+Constants.encodingtoStr(order.getConsigneeCityname())+"\"," +
                "\"address\": \""+Constants.encodingtoStr(order.getConsigneeAddr().replace(order.getConsigneeProvincename(),"").replace(order.getConsigneeCityname(),"").trim())+"\"}," +
                "\"createordertime\": \""+orderMain.getString("CREATE_TIME")+"\"," +
                "\"goodsvalue\": \""+order.getTotalAmount().floatValue()*100+"\"," +
                "\"remark\": \"\"," +
                "\"paytype\":2," +
                "\"weight\": \""+df.format(weight)+"\"," +
                "\"dispatcharea\": \"\"," +
                "\"tradeno\": \"物品\"," +
                "\"returnno\": \"\"," +
                "\"sendstarttime\": \"\"," +
                "\"sendendtime\": \"\"," +
                "\"itemsvalue\": 0," +
                "\"items\": ["+productItems+"]," +
                "\"special\": 0," +
                "\"stockname\": \"\"," +
                "\"totalservicefee\":\"\"," +
                "\"buyservicefee\":0," +
                "\"codsplitfee\":0," +
                "\"sitecode\": \""+siteCode+"\"," +
                "\"number\": "+order.getPickupCount()+"," +
                "\"note\": \"轻搬轻放，请勿倒置\"}";
        String key = GlobalConfig.get().getString("zhongtie.key","");

        // The signature is the Base64 form of the MD5 of the payload text followed by the shared
        // key; getNotify checks incoming callbacks the same way.
        String data_digest = com.mirifen.basedevss.base.util.Encoders.toBase64(Encoders.toMD5(json + key));
        String msg_type = "ORDERCREATE";
        // The form body wraps the signed payload with its digest, message type and company id;
        // this same string is later stored as SEND_CONTENT.
        json = "logistics_interface=" + json+ "&data_digest=" + data_digest + "&msg_type=" + msg_type + "&eccompanyid=" + eccompanyid;
        new HashMap<>();
        // The export counter goes up before the request is sent, so it counts attempts, including
        // those whose post or response parsing later fails.
        String updateExportCount = "update "+ t_mall_order.tableName+" set "+t_mall_order.fields.exportCount+"="+t_mall_order.fields.exportCount+"+1 " +
                "where "+t_mall_order.fields.orderNo+"='"+orderNo+"'";
        GlobalLogics.getMallOrderLogic().ExecuteUpate(updateExportCount);

        String url = config.getString("zhongtie.url","");
        //发送post请求
        String s = HttpRequest.post(url, json);
        // Only the first entry of responseitems is read. A response without that list or without
        // the success key throws out of this method, because nothing here catches it.
        Record r = JsonUtils.fromJson(s,Record.class);
        List<LinkedHashMap> lst = (ArrayList)r.get("responseitems");
        boolean b = Boolean.parseBoolean(lst.get(0).get("success").toString());
        // A rejected order returns the courier's reason as the error, and nothing else is written
        // beyond the export counter above.
        if(!b) {
            checkResult.addErrorMessage(lst.get(0).get("reason").toString());
            return checkResult;
        }
        // The order is updated only when the echoed txlogisticid equals the sent order number; on
        // a mismatch the earlier successful check result is returned and nothing is stored.
        String sourceNO = lst.get(0).get("txlogisticid").toString();
        String externalExpressNO=lst.get(0).get("mailno").toString();
        String waybillID = lst.get(0).get("mailno").toString();
        List<String> sql=new ArrayList<>();
        if (sourceNO.equals(orderNo)){
            // The order is assigned deliver id 4 with that deliver name and the returned mailno as
            // waybill, and moves to status 5; the order row and the export row are written in one
            // transaction.
            sql.add("update t_mall_order set DELIVER_ID=4, " +
                    " DELIVER_NAME='" + OrderConstants.Deliver.getDelivername(4) + "'," +
                    " WAYBILL_NO='" + waybillID.replace("'","''") +
                    "',STATUS="+5+
                    " where ORDER_NO='" + orderNo.replace("'","''")+"'");
            sql.add("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) " +
                    "values('" + orderNo.replace("'","''") +
                    "',1,1," +
                    4 + ",'" +
                    DateUtils.now()+
                    "','"+externalExpressNO.replace("'","''")+
                    "','"+json.replace("'","''")+"')");
            checkResult=getSqlExecutorExtend().updateWithTrans(sql);
        }



        return checkResult;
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
    public Record getNotify(Object queryparam) {
        // The parameter must be a QueryParams, because the cast throws otherwise, and the outer
        // catch turns that into an S01 reply.
        QueryParams qp= (QueryParams)queryparam;
        Record rtnRecord=new Record();
        try {
            String key = GlobalConfig.get().getString("zhongtie.key","");
            String logistics_interface=qp.checkGetString("logistics_interface");
            String data_digest=qp.checkGetString("data_digest");
            String msg_type=qp.checkGetString("msg_type");
            String logistics_proider_id=qp.checkGetString("logistics_proider_id");
            // The expected digest is rebuilt from the raw logistics_interface text and the shared
            // key, so a caller must sign the exact bytes it sends.
            String data_digest1= Encoders.toBase64(Encoders.toMD5(logistics_interface+key));
            Record r=new Record();
            rtnRecord.put("logisticproviderid",GlobalConfig.get().getString("zhongtie.eccompanyid",""));
            try
            {
                // A body that does not parse as JSON gets an S01 reply before any signature check
                // is made.
                r= JsonUtils.fromJson(logistics_interface,Record.class);
            }
            catch (Exception e)
            {
                rtnRecord.put("responseitems",RecordSet.of(Record.of("orderno","","success","false","reason","S01")));
                return rtnRecord;
            }
            log.debug("原始信息：logistics_interface="+logistics_interface+",data_digest="+data_digest+",msg_type="+msg_type+",logistics_proider_id="+logistics_proider_id);
            log.debug("解签名信息：data_digest1:"+data_digest1);
            // A missing billbindings list is checked before the signature, so an unsigned body
            // without it still gets S01 rather than S02.
            if (!r.has("billbindings"))
            {
                rtnRecord.put("responseitems",RecordSet.of(Record.of("orderno","","success","false","reason","S01")));
                return rtnRecord;
            }
            else
            if (!data_digest.equals(data_digest1))
            {
                rtnRecord.put("responseitems",RecordSet.of(Record.of("orderno","","success","false","reason","S02")));
                return rtnRecord;
            }
            else
            {
                List<LinkedHashMap> ls=(List<LinkedHashMap>)r.get("billbindings");
                RecordSet rtn=new RecordSet();
                boolean isTrue=true;
                // Each binding is checked on its own, and every failed check adds its own entry,
                // so one binding can yield several replies. An empty order number fails both the
                // empty check and the lookup and gives two B99 entries.
                for (LinkedHashMap l:ls)
                {
                    isTrue=true;
                    String orderNo = l.get("orderno").toString();
                    String wayBillNo = l.get("billcode").toString();
                    String time = l.get("time").toString();
                    if (orderNo.isEmpty())
                    {
                        rtn.add(Record.of("orderno",orderNo,"success","false", "reason", "B99"));
                        isTrue=false;
                    }
                    // The order must exist and already be assigned to deliver id 4; orders
                    // assigned to another deliver id are refused with B99.
                    if (!exists("select 1 from t_mall_order where order_no='"+orderNo.replace("'","''")+"' and DELIVER_ID="+4))
                    {
                        rtn.add(Record.of("orderno",orderNo,"success","false","reason", "B99"));
                        isTrue=false;
                    }
                    if (wayBillNo.isEmpty())
                    {
                        rtn.add(Record.of("orderno",orderNo,"success","false","reason", "B09"));
                        isTrue=false;
                    }
                    if (isTrue)
                    {
                        List<String> sql=new ArrayList<>();
                        // The waybill update and the export row, which uses the callback's time as
                        // PUSH_TIME and stores the whole callback as SEND_CONTENT, are committed
                        // together; a failed transaction is reported as S07.
                        sql.add("update t_mall_order set WAYBILL_NO='" + wayBillNo.replace("'","''") + "' where order_no='" + orderNo.replace("'","''")+"'");
                        sql.add("insert into t_mall_order_export(ORDER_NO,STATUS,FLAG,DELIVER_ID,PUSH_TIME,THIRD_ORDER_ID,SEND_CONTENT) " +
                                "values('" + orderNo.replace("'","''") +
                                "',1,1," +
                                4 + ",'" +
                                time.replace("'","''")+"','"+
                                wayBillNo.replace("'","''")+"','"+
                                ("logistics_interface="+logistics_interface+"&data_digest="+data_digest+"&msg_type="+msg_type+"&logistics_proider_id="+logistics_proider_id).replace("'","''")+"')");
                        boolean b=getSqlExecutorExtend().updateWithTrans(sql).success();
                        rtn.add(Record.of("orderno",orderNo,"success",b?"true":"false","reason",b?"":"S07"));
                    }
                }
                rtnRecord.put("responseitems",rtn);
            }
            return  rtnRecord;
        }
        catch (Exception e)
        {
            // Any other exception, such as a binding missing one of the orderno, billcode or time
            // keys, replaces the whole reply with a single S01 entry and drops the per-binding
            // results already built.
            rtnRecord.put("responseitems",RecordSet.of(Record.of("orderno","","success","false","reason","S01")));
            return  rtnRecord;
        }
    }


    @Override
    public RecordSet getWayBillInfo(t_mall_order order) {
        ServiceResult result = new ServiceResult();
        RecordSet rtn = new RecordSet();
        try {
            Configuration config = GlobalConfig.get();
            // The tracking switch key is spelled zhongtie.nofify.closed; setting it to 1 logs the
            // refusal and returns an empty set without any request.
            if (config.getInt("zhongtie.nofify.closed", 0) == 1) {
                GlobalLogics.getMallOrderLogic().saveOrderlog("erp", false, "中铁订单通知", "服务已关闭");
                return new RecordSet();
            }
            String waybillno = order.getWaybillNo();
            // Without a waybill number there is nothing to query, so an empty set is returned
            // without writing to the log.
            if (waybillno.isEmpty()) {
                return new RecordSet();
            }
            // Tracking is fetched with a GET to the configured track URL, passing the waybill as
            // billcode; the reply's result list holds one entry per waybill, each with its scan
            // details.
            String json = HttpRequest.get(GlobalConfig.get().getString("zhongtie.trackurl", ""), "billcode=" + waybillno);
            Record r = JsonUtils.fromJson(String.valueOf(json), Record.class);
            List<LinkedHashMap> waybills = (ArrayList) r.get("result");
            String orderNo = order.getOrderNo();
            for (LinkedHashMap waybill : waybills) {
                String billNo = waybill.get("billCode").toString();
                List<LinkedHashMap> rets = (ArrayList) waybill.get("details");
                for (LinkedHashMap ret : rets) {
                    // A scan is saved as a route record only when no record exists yet for this
                    // order with that scan type as remark, so repeated polling does not store the
                    // same scan type twice. The JSON passed along is the set of events collected
                    // so far in this call.
                    if (!existsNotifySf(orderNo, ret.get("scantype").toString())) {
                        GlobalLogics.getOrderDeliverData().saveRoute("4",
                                ret.get("scantype").toString(),
                                ret.get("desc").toString(),
                                orderNo,
                                billNo,
                                DateUtils.now(),
                                JsonUtils.toJson(rtn, true), ret.get("scantype").toString(), 0);
                    }
                    // A 签收 scan sets the order to the finished state through updateOrderStatus
                    // with arguments 1 and 16. This happens on every poll that sees the scan, not
                    // only the first.
                    if(ret.get("scantype").toString().equals("签收")) {
                        //更新订单状态为完成状态
                        GlobalLogics.getMallOrderLogic().updateOrderStatus(orderNo, 1, 16);
                    }
                    // Every scan is returned, whether or not it was newly saved; CONTENT joins the
                    // scan type and description, and PUSH_TIME is the time of this call.
                    rtn.add(Record.of("CREATE_TIME", ret.get("scantime").toString(),"CONTENT",ret.get("scantype").toString()+ret.get("desc").toString(),"PUSH_TIME",DateUtils.now()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            result.addErrorMessage("异常");
            GlobalLogics.getMallOrderLogic().saveOrderlog("admin", false, "中铁状态通知", e.getMessage());
        }
        GlobalLogics.getMallOrderLogic().saveOrderlog("admin", result.success(), "中铁状态通知", result.success() + "," + result.getFirstErrorMessage());
        return rtn;

    }

    @Override
    public Record getRegionByAddress(String orderNo) {
        Record r=new Record();
        // queryEntity may return null, and the private check treats that as an address failure, so
        // an unknown order also gets status 0.
        if(getRegionByAddress((t_mall_order)queryEntity(t_mall_order.class,orderNo))) {
            r.put("status","1");
            r.put("message","");
        }else {
            r.put("status","0");
            r.put("message","地址筛选错误");
        }
        return r;
    }

    private boolean getRegionByAddress(t_mall_order order){
        if(order==null)
            return false;
        // Only orders still unassigned (deliver id 0) or already on deliver id 4 are eligible.
        // Both also need deliver 4 to be enabled and at least one area row for the consignee area
        // id.
        if(order.getDeliverId().intValue()==0||order.getDeliverId().intValue()==4) {
            t_mall_deliver deliver= GlobalLogics.getMallDeliverLogic().getEnableDeliver(4);
            if(deliver==null)
                return false;
            int areaid=order.getConsigneeAreaid();
            RecordSet deliver_area = GlobalLogics.getMallDeliverLogic().getDeliverAreaByIdAndAreaIdNew(4, areaid,1);
            if(deliver_area.size()>0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public RecordSet batchCreateOrder() {
        return null;
    }

    @Override
    public void createOrderbyOrderMainNo(String orderMainNo)
    {

    }


    /**
     * Checks run in a fixed order, and the first failure returns one message. flag 1 enables the
     * status check and the duplicate-export check.
     */
    private ServiceResult orderAddCheck(int flag,t_mall_order order,Record orderMain,RecordSet orderExport,RecordSet orderProduct){
        ServiceResult result = new ServiceResult();
        if(order==null) {
            result.addErrorMessage("订单不存在");
            return result;
        }
        // A pickup count of zero is filled in from the box count; the second argument is true when
        // the province name does not contain 北京. The row is updated first, and the in-memory order
        // changes only if that update succeeds.
        if(order.getPickupCount()==0)
        {
            try
            {
                int pickCount = GlobalLogics.getSysSold().getOrderBoxCount(order.getOrderNo(),!order.getConsigneeProvincename().contains("北京"));
                if(pickCount<=0)
                {
                    result.addErrorMessage("拆包装错误");
                    return result;
                }
                if(getSqlExecutorExtend().updateWithTrans("update t_mall_order set PICKUP_COUNT="+pickCount+" where ORDER_NO='"+order.getOrderNo()+"'").success())
                {
                    order.setPickupCount(pickCount);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        int status = order.getStatus();
        // With flag 1 only orders in status 3 or 4 can be exported.
        if(status!=3&&status!=4&&flag==1){
            result.addErrorMessage("订单状态不符合导出条件");
            return result;
        }

        // An order whose delivery date is more than two days after now is held back; for example,
        // with a delivery date three days ahead it is refused until the next day.
        if(order.getDeliverDate().getTime()>DateUtils.getLongDateFromDateString(DateUtils.getAddDateByDay(new Date(),2,"yyyy-MM-dd hh:mm:ss"))){
            result.addErrorMessage("不到配送日期，暂不导出");
            return result;
        }
        if(orderMain==null){
            result.addErrorMessage("主订单不存在");
            return result;
        }

        if(orderProduct==null||orderProduct.isEmpty()){
            result.addErrorMessage("订单商品记录缺失");
            return result;
        }
        if(orderExport!=null&&!orderExport.isEmpty()&&flag==1) {
            result.addErrorMessage("订单已处理过，不能重复处理");
            return result;
        }
        // The delivery-area check runs last, so an order outside the area is reported only after
        // every other condition has passed.
        boolean checkAddress=getRegionByAddress(order);
        if(!checkAddress) {
            result.addErrorMessage("客户地址不在中铁配送区域内");
            return result;
        }
        return result;
    }


    /**
     * Returns true when any deliver record already exists for this order with this remark;
     * getWayBillInfo passes the scan type as the remark to avoid saving the same scan type twice.
     */
    public boolean existsNotifySf(String ORDER_NO,String REMARK){
        String sql = "SELECT ORDER_NO FROM "+ t_mall_orderdeliver_record.tableName +" WHERE ORDER_NO='"+ORDER_NO.replace("'","''")+"' AND REMARK='"+REMARK.replace("'","''")+"' ";
        RecordSet recs = GlobalLogics.getMallOrderLogic().ExecuteQuery(sql);
        return recs.size() > 0;
    }
}
