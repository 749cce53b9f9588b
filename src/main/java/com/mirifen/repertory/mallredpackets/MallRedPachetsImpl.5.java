package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_order_main;
import com.mirifen.entity.t_mall_white_list;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateStartGrouponSuccessMessage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic, Initializable {

    private void recordUserType(Record record){
        try {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                public void run() {
                    //记录新老用户
                    int isNew = GlobalLogics.getMallCustomerLogic().getCustomerOrderNum(record.getString("customerId","")) >= 2 ? 0:1;
                    Map<String,Object> messageBody2 = new HashMap<String,Object>();
                    messageBody2.put("userId",t_mall_white_list.fields.customerId);
                    messageBody2.put("dataFrom","开团");
                    messageBody2.put("bindCode",record.getString("bindcode",""));
                    messageBody2.put("activeNo","");
                    messageBody2.put("versionName",isNew == 1 ? "新用户":"老用户");
                    messageBody2.put("createTime",DateUtils.now());
                    MessageQueue.getInstance().send(SensorsEventConstant.active_data,messageBody2);
                    log.info("开团新老用户埋点已写入");
                }
            });
            pool.shutdown();
        } catch (Exception e) { log.debug(e.getMessage());
        }
    }

    public Record startGroupon4Mini(Record record) {
        Record result = new Record();
        int activeNum = getJoinNum(record.getString("bindcode",""));
        result.put("status",0);
        String sql = "SELECT * from t_mall_active_groupon g where g.ORDER_MAIN_NO='" +record.getString("orderNo","")+"' limit 1 ";
        Record startRecord = this.getSqlExecutorExtend_Read().executeRecord(sql);
        if(startRecord.size() >=1){//该订单已开团过
            result.put("inviteId",startRecord.getString("INVITE_ID",""));
            result.put("startTime", DateUtils.nowMillis());//毫秒
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),startRecord.getString("END_TIME",""));
            result.put("seconds",seconds);//秒
            result.put("only",activeNum);//邀友
            Record tempGrouponIno = getStartGrouponInfo(record);
            result.put("proName",tempGrouponIno.getString("proName"));
            result.put("deliverTime",tempGrouponIno.getString("deliverTime"));
            result.put("status",1);
            return  result;
        }
        String inviteId = String.valueOf(RandomUtils.generateId());
        List<String> sqllist = new ArrayList<>();
        sql = " INSERT INTO t_mall_active_groupon " +
                "  (INVITE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT," +
                "CREATE_TIME,END_TIME,IS_PRIZE,VERSION_DETAIL_ID,ORDER_MAIN_NO," +
                "ORDER_TYPE,SOURCE_TYPE,JOIN_NUM) " +
                "  VALUES " +
                "  ('"+inviteId+"','"+record.getString("bindcode","")+"','"+record.getString("customerId","")+"',1," +
                "now(),DATE_ADD(now(),INTERVAL "+getGrouponTime(record.getString("bindcode",""))+" HOUR),0,'"+record.getString("versionDetailId")+"','"+record.getString("orderNo")+"'," +
                "2,"+ record.getString("sourceType","1")+","+activeNum+")  ";
        sqllist.add(sql);
        ServiceResult serviceResult = this.getSqlExecutorExtend().updateWithTrans(sqllist);
        if(serviceResult.success()){
            //开团存储至缓存库，发送模板消息
            String startGrouponKey = inviteId+":startGrouponKey";
            SpyMemcachedUtil.getInstance().put(startGrouponKey, record.getString("orderNo",""), 90000);
            record.put("inviteId",inviteId);
            record.put("joinNum",activeNum -1);
            String miniOppenIdKey = record.getString("customerId","") + ":OPPENID";
            SpyMemcachedUtil.getInstance().put(miniOppenIdKey,record.getString("oppenId",""), 3600*24*2 );//存儲openId2天

            startGrouponNotice4Mini(record);
            result.put("inviteId",inviteId);
            result.put("startTime", DateUtils.nowMillis());//毫秒
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),DateUtils.getAddDateByHour(DateUtils.now(),getGrouponTime(record.getString("bindcode","")),"yyyy-MM-dd HH:mm:ss"));
            result.put("seconds",seconds);//秒
            result.put("only",activeNum  - 1);//邀友
            Record tempGrouponIno = getStartGrouponInfo(record);
            result.put("proName",tempGrouponIno.getString("proName"));
            result.put("deliverTime",tempGrouponIno.getString("deliverTime"));
            result.put("status",1);
            String startListKey = "groupon:list:key:" + DateUtils.date();
            SpyMemcachedUtil.getInstance().remove(startListKey);//开团列表
        } else {
            result.put("inviteId","");
            log.error("写入开团记录出错"+record.toString()+",sql="+sql+"："+"错误消息:"+serviceResult.getFirstErrorDescription());
        }
        String key = "GROUPON:" + record.getString("orderNo","");
        if(SpyMemcachedUtil.getInstance().get(key)!=null){
            SpyMemcachedUtil.getInstance().remove(key);
        }
        return result;
    }

    public RecordSet getAllStartGrouponList(Record record) {

        String key = "All:Start:Groupon:List";
        RecordSet recordSet = (RecordSet) SpyMemcachedUtil.getInstance().get(key);
        if(recordSet != null ){
            return recordSet;
        }
        String sql = "SELECT a.ACTIVE_NO,pp.PROMOTION_PRICE,pp.ORIGIN_PRICE,p.PROMOTION_NAME,pp.PROMOTION_PRODUCT_ID,c.JOIN_NUM joinNum,c.IS_MAIN from t_mall_promotion p " +
                "JOIN t_mall_active a on a.ACTIVE_NO =p.ACTIVE_NO " +
                " JOIN t_mall_promotion_product pp on pp.PROMOTION_ID=p.PROMOTION_ID " +
                " JOIN t_mall_active_groupon_config c on c.ACTIVE_NO=a.ACTIVE_NO " +
                " where p.CREATE_TIME<=now() and p.END_TIME>now() " +
                " and a.CREATE_TIME<=now() and a.END_TIME>now() " +
                " and pp.ISSHOW=1   and p.`STATUS`=1 " +
                " and c.`PLATFORM_ID`="+record.getString("platformId","1")+" ORDER BY c.IS_MAIN desc ";
        recordSet = this.getSqlExecutorExtend_Read().executeRecordSet(sql,600);
        for(Record item :recordSet){
            Record tempRecord = new Record();
            if(StringUtil.isEmpty(item.getString("joinNum",""))){
                item.put("joinNum",3);
            }
            item.put("BIND_CODE",GlobalLogics.getMallActiveLogic().getQrcodeBindCodeByActiveNo(item.getString("ACTIVE_NO","")).getFirstRecord().getString("BIND_CODE",""));
            RecordSet recordSetPic = GlobalLogics.getSysProduct().getAllProPics(item.getString("PROMOTION_PRODUCT_ID",""),record.getInteger("picType",1));
            for (Record pic : recordSetPic) {
                item.put("groupPic",pic.getString("HEAD_IMG_L",""));
                break;
            }
            //参与拼团的头像图片
            item.put("joinGrouponPics",getJoinGrouponImg(item.getString("ACTIVE_NO","")));
        }
        if(recordSet!=null && recordSet.size()>=1 && recordSet.getFirstRecord().getInteger("IS_MAIN",0) == 0){
            recordSet.getFirstRecord().put("IS_MAIN",1);
        }
        SpyMemcachedUtil.getInstance().put(key,recordSet,600);
        return recordSet;
    }
    public Record getGrouponItemList(Record record) {//只通过bindcode获取推广产品信息
        String key = "All:Start:Groupon:Item:"+record.getString("bindcode","");
        Record result = (Record) SpyMemcachedUtil.getInstance().get(key);
        if(result != null ){
            return result;
        }
        String sql = "SELECT a.ACTIVE_NO,pp.PROMOTION_PRICE,pp.ORIGIN_PRICE,p.PROMOTION_NAME,pp.PROMOTION_PRODUCT_ID,q.BIND_CODE,c.JOIN_NUM joinNum,c.IS_MAIN from t_mall_promotion p " +
                "JOIN t_mall_active a on a.ACTIVE_NO =p.ACTIVE_NO " +
                " JOIN t_mall_promotion_product pp on pp.PROMOTION_ID=p.PROMOTION_ID " +
                " JOIN t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO " +
                " JOIN t_mall_active_groupon_config c on c.ACTIVE_NO=a.ACTIVE_NO " +
                " where p.CREATE_TIME<=now() and p.END_TIME>now() " +
                " and a.CREATE_TIME<=now() and a.END_TIME>now() " +
                " and pp.ISSHOW=1   and p.`STATUS`=1 " +
                " and q.BIND_CODE='"+record.getString("bindcode","")+"'  and q.ACTIVE_TYPE=1  limit 1 ";
        result = this.getSqlExecutorExtend_Read().executeRecord(sql,600);
        RecordSet recordSetPic = GlobalLogics.getSysProduct().getAllProPics(result.getString("PROMOTION_PRODUCT_ID",""),record.getInteger("picType",9));
        List<Record> grouppic = new ArrayList<>();
        RecordSet recordSetPicList = new RecordSet();
        for (Record pic : recordSetPic) {
            pic.put("groupPic",pic.getString("HEAD_IMG_L",""));
            Record item = new Record();
            item.put("groupPic",pic.getString("HEAD_IMG_L",""));
            item.put("PIC_TYPE",pic.getString("PIC_TYPE",""));
            recordSetPicList.add(item);
        }
        result.put("groupPicList",recordSetPicList);
        SpyMemcachedUtil.getInstance().put(key,result,600);
        return result;
    }
    //推广产品的第一张图片
    public String getGroupPicList(Record record) {
        String sql = "SELECT pp.ORIGIN_PRICE,p.PROMOTION_NAME,pp.PROMOTION_PRODUCT_ID     " +
                "from t_mall_promotion p      " +
                "JOIN t_mall_promotion_product pp on pp.PROMOTION_ID=p.PROMOTION_ID       " +
                "JOIN t_mall_active a on a.ACTIVE_NO=p.ACTIVE_NO     " +
                "JOIN t_mall_active_qrcode q on q.ACTIVE_NO=a.ACTIVE_NO     " +
                "WHERE q.BIND_CODE='"+record.getString("bindcode","")+"' limit 1 ";
        Record result = this.getSqlExecutorExtend_Read().executeRecord(sql,600);
        RecordSet recordSetPic = GlobalLogics.getSysProduct().getAllProPics(result.getString("PROMOTION_PRODUCT_ID",""),record.getInteger("picType",1));
        String picUrl = "";
        for (Record pic : recordSetPic) {
            picUrl = pic.getString("HEAD_IMG_L","");
            break;
        }
        return picUrl;
    }
    private RecordSet getJoinGrouponImg(String activeNo){
        String sql = "SELECT c.HEAD_IMAGE_URL " +
                " from t_mall_order_main om JOIN t_mall_customer c on c.CUSTOMER_ID=om.CUSTOMER_ID where " +
                "om.ACTIVE_NO='"+activeNo+"' and om.`STATUS`>=3 and  om.`STATUS`<20 ORDER BY om.ORDER_MAIN_NO desc LIMIT 2";
        return this.getSqlExecutorExtend_Read().executeRecordSet(sql,600);
    }
    private Record getStartGrouponInfo(Record record){//通过订单获取
        Record result = new Record();
        String sql = "";
        if(StringUtil.isEmpty(record.getString("inviteId",""))){
            String inviteId = "SELECT g.INVITE_ID,g.INVITE_COUNT,g.CREATE_TIME " +
                    "from t_mall_active_groupon g where g.ORDER_MAIN_NO='"+record.getString("orderNo","") +"' ";
            Record startRecord = this.getSqlExecutorExtend_Read().executeRecord(inviteId);
            result.put("inviteId",startRecord.getString("INVITE_ID",""));
            result.put("startTime", startRecord.getString("CREATE_TIME",""));
            long seconds = DateUtils.getDateDiffSecond(DateUtils.now(),getCurentGrouponTime(record.getString("inviteId","")));
            result.put("seconds",seconds);//秒
            result.put("only",getJoinNumByInviteId(record.getString("inviteId",""),record.getString("bindcode","")) - startRecord.getInteger("INVITE_COUNT",0));//邀友
        }
        sql = "SELECT p.PRODUCT_NAME,o.DELIVER_DATE from t_mall_order_product p  JOIN t_mall_order o on o.ORDER_MAIN_NO=p.ORDER_MAIN_NO  where  p.GROUP_TYPE=2 and p.ORDER_MAIN_NO='"+record.getString("orderNo","")+"' limit 1 ";
        Record groupRecord = this.getSqlExecutorExtend_Read().executeRecord(sql);
        result.put("proName",groupRecord.getString("PRODUCT_NAME",""));
        result.put("deliverTime",groupRecord.getString("DELIVER_DATE",""));
        return result;
    }

    private void startGrouponNotice(final Record startRecord){
        //发送开团成功模板消息
        try {
            ExecutorService pool = Executors.newFixedThreadPool(1);
            pool.execute(new Runnable() {
                public void run() {
                    String oppenId = "";
                    t_mall_order_main orderMain = queryEntity(t_mall_order_main.class,startRecord.getString("orderNo",""));
                    oppenId =  GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(orderMain.getCustomerId(),1);
                    String orderNo = startRecord.getString("orderNo","");
                    TemplateStartGrouponSuccessMessage templateStartGrouponSuccessMessage = new TemplateStartGrouponSuccessMessage();
                    int messagId = 27;
                    if("21".equals(startRecord.getString("platFormId",""))){
                        messagId = 40;
                    }
                    Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateStartGrouponSuccessMessage.message_id,300);
                    templateStartGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
                    TemplateData d0 = new TemplateData();
                    d0.setColor(message.getString("TOP_COLOR"));
                    String first = MessageFormat.format(message.getString("FIRST"),startRecord.getString("joinNum"));
                    d0.setValue(first);
                    templateStartGrouponSuccessMessage.setFirst(d0);
                    TemplateData d1 = new TemplateData();
                    templateStartGrouponSuccessMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
                    d1.setColor(message.getString("TOP_COLOR"));
                    d1.setValue("21".equals(startRecord.getString("platFormId","")) ? "团购":"乐纯团购活动");
                    templateStartGrouponSuccessMessage.setKeyword1(d1);
                    Record record = getSqlExecutor_Read().executeRecord( "SELECT g.PRODUCT_NAME,g.TOTAL_PRICE,o.DELIVER_DATE from t_mall_order_product g " +
                            "join t_mall_order o on o.ORDER_MAIN_NO=g.ORDER_MAIN_NO where g.ORDER_MAIN_NO='"+orderNo+"'  and g.GROUP_TYPE=2 ");
                    String productName = record.getString("PRODUCT_NAME","");
                    TemplateData d2 = new TemplateData();
                    d2.setColor("#000000");
                    d2.setValue(productName);
                    templateStartGrouponSuccessMessage.setKeyword2(d2);
                    //团购订单的实际支付金额
                    String price = record.getString("TOTAL_PRICE","");
                    TemplateData d3 = new TemplateData();
                    d3.setColor("#000000");
                    d3.setValue(price);
                    templateStartGrouponSuccessMessage.setKeyword3(d3);
                    String num =  String.valueOf(getJoinNumByInviteId(record.getString("inviteId",""),StringUtil.isNotEmpty(orderMain.getBindCode())?orderMain.getBindCode():""));
                    TemplateData d4 = new TemplateData();
                    d4.setColor("#000000");
                    d4.setValue(num);
                    templateStartGrouponSuccessMessage.setKeyword4(d4);
                    String remarkText = MessageFormat.format(message.getString("REMARK"),DateUtils.now().substring(5,16),getCurentGrouponTime(startRecord.getString("inviteId","")).substring(5,16));
                    TemplateData remark = new TemplateData();
                    remark.setColor(message.getString("TOP_COLOR"));
                    remark.setValue(remarkText);
                    templateStartGrouponSuccessMessage.setRemark(remark);
                    String url = message.getString("URL","");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = null;
                    try {
                        date = sdf.parse(record.getString("DELIVER_DATE"));
                    } catch (ParseException e) {
                    }
                    url= MessageFormat.format(url,orderNo,StringUtil.isNotEmpty(orderMain.getBindCode())?orderMain.getBindCode():"",
                            startRecord.getString("kaituan","1"),startRecord.getString("inviteId",""),startRecord.getString("source",""),String.valueOf(date.getTime()),4
                    );
                    log.info("模板消息内容:"+templateStartGrouponSuccessMessage.toString());
                    boolean b = JwTemplateMessageAPI.sendTemplateMsg4platFormId(templateStartGrouponSuccessMessage, oppenId, url, message.getString("TOP_COLOR"),startRecord.getInteger("platFormId",0));
                    if(b){
                        recordPvByCustomerId(record.getString("customerId",""),"start_succ_notice","",startRecord.getString("bindcode"));
                    } else {
                        String temp = MessageFormat.format("您参与的团购差{0}个好友就能拼团成功了。",startRecord.getString("remaining",""))+ "<a href='" + url + "'>现在将您的团购页面分享给好友，一起分享乐纯滋味吧~>></a>";
                        JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),oppenId,temp);
                    }
                }
            });
            pool.shutdown();
        } catch (Exception e) { log.debug(e.getMessage());
            }
    }

}
