package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.req.model.message.MiniProgramsTemplateMessageSend;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateJoinGrouponFailMessage;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.text.MessageFormat;

public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic , Initializable{
    @Override
    public void joinGrouponNoticeFail(Record record) {
        String orderNo=record.getString("ORDER_MAIN_NO");
        String customerId=record.getString("CUSTOMER_ID");

        String oppenId=GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(customerId,1);

        String bindCode=record.getString("BIND_CODE");

        TemplateJoinGrouponFailMessage templateJoinGrouponFailMessage=new TemplateJoinGrouponFailMessage();

        Integer tempId=28;
        // Platform 21 uses template message 33's sibling row 41, and every other platform uses 28.
        // The send call below receives the same platform id, default 0.
        if("21".equals(record.getString("PLATFORM_ID","0"))){
            tempId=41;
        }
        // The template row is read with a 300 cache argument. If that row is missing, the reads
        // that follow depend on what executeRecord returns for no match.
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+tempId,300);

        templateJoinGrouponFailMessage.setTemplate_id(message.getString("TEMPLATE_ID"));//模板ID

        TemplateData first =new TemplateData();

        first.setColor(message.getString("TOP_COLOR"));//模板上面标注颜色

        first.setValue(MessageFormat.format(message.getString("FIRST"),record.getString("SEL_REASON")));//模板上面显示内容

        templateJoinGrouponFailMessage.setFirst(first);
        // This takes the first product line of the order only, so an order with several products
        // shows one name. TOTAL_AMOUNT is the whole main-order amount.
        Record proRecord=getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,om.TOTAL_AMOUNT  from t_mall_order_product g join t_mall_order_main om on om.ORDER_MAIN_NO=g.ORDER_MAIN_NO where g.ORDER_MAIN_NO='"+orderNo+"' limit 1 ");
        //标配参数{0}
        String productName=proRecord.getString("PRODUCT_NAME","");
        TemplateData keyword1 =new TemplateData();
        keyword1.setColor("#000000");
        keyword1.setValue(productName);
        templateJoinGrouponFailMessage.setKeyword1(keyword1);
        //标配参数{1}退款金额
        String price=proRecord.getString("TOTAL_AMOUNT","");
        TemplateData keyword2 =new TemplateData();
        keyword2.setColor("#000000");
        keyword2.setValue(price);
        templateJoinGrouponFailMessage.setKeyword2(keyword2);
        //标配参数{2}
        TemplateData keyword3 =new TemplateData();
        keyword3.setColor("#000000");
        // keyword3 is sent the same amount as keyword2.
        keyword3.setValue(price);
        templateJoinGrouponFailMessage.setKeyword3(keyword3);

        TemplateData remark =new TemplateData();
        remark.setColor(message.getString("TOP_COLOR"));//模板上面标注颜色
        remark.setValue(message.getString("REMARK"));//模板上面显示内容
        templateJoinGrouponFailMessage.setRemark(remark);

        // The link is the template URL with bindcode appended, and it is reused in the fallback
        // text below. A missing URL leaves only "?bindcode=...".
        boolean sent=JwTemplateMessageAPI.sendTemplateMsg4platFormId(templateJoinGrouponFailMessage,oppenId,message.getString("URL","")+"?bindcode="+bindCode,message.getString("TOP_COLOR"),record.getInteger("PLATFORM_ID",0));
        if(sent) {
            // The page view is recorded only when the template send succeeds, never for the text
            // fallback.
            recordPvByCustomerId(customerId,"join_fail_notice","",bindCode);
        }else {
            //模板消息发送失败时改发客服文本消息
            String temp="阿欧~团购拼团超时了，您的退款将于3~5个工作日原路返还您的支付账户。<a href='"+message.getString("URL","")+"?bindcode="+bindCode+"'>别灰心，戳这里>>【自己开个团试试】</a>";
            // The text fallback uses WeixinEntity's default access token, not one chosen by
            // PLATFORM_ID as the template send above is.
            JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),oppenId,temp);
        }
        log.info("拼团失败模板消息发送:"+sent+",参数:"+oppenId);
    }

    @Override
    public void joinGrouponNoticeFail4Mini(Record record) {
        String orderNo=record.getString("ORDER_MAIN_NO");
        String customerId=record.getString("CUSTOMER_ID");
        record.getString("BIND_CODE");

        MiniProgramsTemplateMessageSend miniProgramsTemplateMessageSend=new MiniProgramsTemplateMessageSend();

        RecordSet data=new RecordSet();
        Record keyword1=new Record();
        Record data1=new Record();
        Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID=33 ",300);

        miniProgramsTemplateMessageSend.setTemplate_id(message.getString("TEMPLATE_ID"));//模板ID

        // Open id type 2 is used here for the mini program, while the official-account path uses
        // type 1.
        String oppenId=GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(customerId,2);
        miniProgramsTemplateMessageSend.setTouser(oppenId);
        // A stored form id for this customer is consumed for the send. If the send then fails,
        // that id is still used up.
        String formId=GlobalLogics.getMallOrderLogic().useMiniProgramFormId4CustomerId(record.getString("CUSTOMER_ID",""),1);
        miniProgramsTemplateMessageSend.setForm_id(formId);

        // The mini template puts the reason in keyword1 and emphasizes it, so product, amount and
        // amount shift to keyword2 through keyword4.
        keyword1.put("value",record.getString("SEL_REASON",""));
        keyword1.put("color",message.getString("TOP_COLOR","#000000"));
        data1.put("keyword1",keyword1);
        data.add(data1);

        Record proRecord=getSqlExecutor_Read().executeRecord("SELECT g.PRODUCT_NAME,om.TOTAL_AMOUNT  from t_mall_order_product g join t_mall_order_main om on om.ORDER_MAIN_NO=g.ORDER_MAIN_NO where g.ORDER_MAIN_NO='"+orderNo+"' limit 1 ");
        String productName=proRecord.getString("PRODUCT_NAME","");
        Record keyword2=new Record();
        Record data2=new Record();
        keyword2.put("value",productName);
        keyword2.put("color",message.getString("TOP_COLOR","#000000"));
        data2.put("keyword2",keyword2);
        data.add(data2);
        String price=proRecord.getString("TOTAL_AMOUNT","");
        Record keyword3=new Record();
        Record data3=new Record();
        keyword3.put("value",price);
        keyword3.put("color","#000000");
        data3.put("keyword3",keyword3);
        data.add(data3);
        Record keyword4=new Record();
        Record data4=new Record();
        keyword4.put("value",price);
        keyword4.put("color","#000000");
        data4.put("keyword4",keyword4);
        data.add(data4);

        miniProgramsTemplateMessageSend.setData(data);
        miniProgramsTemplateMessageSend.setPage(message.getString("URL",""));//模板URL
        miniProgramsTemplateMessageSend.setEmphasis_keyword("keyword1.DATA");//被重点强调的字段
        boolean sent=JwTemplateMessageAPI.sendMiniProgramsTemplateMsg(miniProgramsTemplateMessageSend);
        // On failure this falls back to the official-account template, which can itself fall back
        // to a text message. A record can therefore get at most one of the three.
        if (!sent)
            joinGrouponNoticeFail(record);
        log.info("小程序拼团失败模板消息发送:"+sent+",参数:"+oppenId);
    }

    @Override
    public void applyRefund(String date){
        //拼团团主
        String sql="SELECT g.ORDER_MAIN_NO,g.INVITE_ID,g.CUSTOMER_ID,c.CHANNEL_CUSTOMER_ID,o.ORDER_NO,om.TOTAL_AMOUNT,g.BIND_CODE,g.SOURCE_TYPE,g.PLATFORM_ID  from t_mall_active_groupon g  JOIN t_mall_order o on o.ORDER_MAIN_NO=g.ORDER_MAIN_NO JOIN t_mall_order_main om on om.ORDER_MAIN_NO=g.ORDER_MAIN_NO  JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID  where g.END_TIME>=date_add('"+date+"',interval -"+getGrouponTime()*2+" HOUR)   and g.END_TIME<='"+date+"'  and om.`STATUS`=2  and g.IS_PRIZE=0 ";
        RecordSet recordSet=getSqlExecutorExtend_Read().executeRecordSet(sql);
        for(Record record:recordSet){
            record.put("SEL_REASON","团购拼团超时");
            // Each row has its own try, so one failed refund or notice is logged and the loop
            // moves on to the rest.
            try{
                ServiceResult serviceResult=applyRefund(record);

                if(serviceResult.success()){
                    log.info("团购退款申请成功,参数:"+record.toString());

                    //团主通知
                    if("1".equals(record.getString("SOURCE_TYPE","1"))){
                        //公众号消息通知
                        joinGrouponNoticeFail(record);
                    }
                    //小程序消息通知
                    if("2".equals(record.getString("SOURCE_TYPE","1"))){
                        joinGrouponNoticeFail4Mini(record);
                    }
                    //设置订单为退款
                    String reFound="UPDATE t_mall_active_groupon set IS_PRIZE=2 where ORDER_MAIN_NO='"+record.getString("ORDER_MAIN_NO","")+"' and IS_PRIZE=0 ";
                    boolean temp=getSqlExecutorExtend().executeUpdate(reFound)>=1;
                    if(temp){
                        log.info("已设置团主团购订单为退款,ORDER_MAIN_NO="+record.getString("ORDER_MAIN_NO",""));
                    }else{
                        log.error("设置团购订单为退款失败,ORDER_MAIN_NO="+record.getString("ORDER_MAIN_NO","")+",执行sql="+reFound);
                    }
                }else{
                    log.error("团购退款失败,原因:"+serviceResult.getFirstErrorDescription()+",参数:"+record.toString());
                }
            }catch(Exception e){
                log.error("团购团主退款失败,异常:"+e.getMessage()+",参数:"+record.toString());
            }
        }
        //拼团团员
        sql="SELECT d.ORDER_MAIN_NO,d.INVITE_ID,om.CUSTOMER_ID,o.ORDER_NO,om.TOTAL_AMOUNT,d.BIND_CODE,d.SOURCE_TYPE,d.PLATFORM_ID  from t_mall_active_groupon_detail d join t_mall_active_groupon g on g.INVITE_ID=d.INVITE_ID  JOIN t_mall_order o on o.ORDER_MAIN_NO=d.ORDER_MAIN_NO JOIN t_mall_order_main om on om.ORDER_MAIN_NO=d.ORDER_MAIN_NO  where om.CREATE_TIME>=date_add('"+date+"',interval -"+getGrouponTime()*2+" HOUR)  and g.IS_PRIZE=2  and om.`STATUS`=2 ";
        recordSet=getSqlExecutorExtend_Read().executeRecordSet(sql);
        for(Record record:recordSet){
            record.put("SEL_REASON","团购拼团超时");
            try{
                ServiceResult serviceResult=applyRefund(record);
                if(serviceResult.success()){
                    log.info("团购退款申请成功,参数:"+record.toString());

                    //团员通知
                    if("1".equals(record.getString("SOURCE_TYPE","1"))){
                        joinGrouponNoticeFail(record);
                    }
                    //小程序消息通知
                    if("2".equals(record.getString("SOURCE_TYPE","1"))){
                        joinGrouponNoticeFail4Mini(record);
                    }
                    //设置订单为退款
                    String  reFound="UPDATE t_mall_active_groupon_detail set STATUS=2 where ORDER_MAIN_NO='"+record.getString("ORDER_MAIN_NO","")+"' and STATUS=0 ";
                    boolean temp=getSqlExecutorExtend().executeUpdate(reFound)>=1;
                    if(temp){
                        log.info("已设置团员团购订单为退款,ORDER_MAIN_NO="+record.getString("ORDER_MAIN_NO",""));
                        //赠送代金券
                        if(getGrouponOrderProductType(record.getString("BIND_CODE",""))==1){
                            GlobalLogics.getMallCashTicketLogic().sendCashticket(record.getString("CUSTOMER_ID",""),record.getString("BIND_CODE",""));
                        }
                    }else{
                        log.error("设置团购订单为退款失败,ORDER_MAIN_NO="+record.getString("ORDER_MAIN_NO","")+",执行sql="+reFound);
                    }
                }else{
                    log.error("团购退款失败,原因:"+serviceResult.getFirstErrorDescription()+",参数:"+record.toString());
                }
            }catch(Exception e){
                log.error("团购团员退款失败,异常:"+e.getMessage()+",参数:"+record.toString());
            }
        }

        //拼团超时未参团
        sql="SELECT om.ORDER_MAIN_NO,om.CUSTOMER_ID,o.ORDER_NO,om.TOTAL_AMOUNT,om.BIND_CODE,om.ORDER_SOURCE,om.PLATFORM_ID  from t_mall_order_main om  JOIN t_mall_order o on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO   where om.ORDER_SOURCE in(14,8)  and om.`STATUS`=2  and om.CREATE_TIME>=date_add('"+date+"',interval -"+getGrouponTime()*2+" HOUR) and om.CREATE_TIME<date_add('"+date+"',interval -"+getGrouponTime()+" HOUR) ";
        recordSet=getSqlExecutorExtend_Read().executeRecordSet(sql);
        log.info("查询订单sql:"+sql);
        for(Record record:recordSet){
            record.put("SEL_REASON","团购拼团超时");
            try{
                ServiceResult serviceResult=applyRefund(record);
                if(serviceResult.success()){
                    log.info("团购退款申请成功,参数:"+record.toString());
                    //公众号消息通知
                    if("14".equals(record.getString("ORDER_SOURCE","14"))){
                        joinGrouponNoticeFail(record);
                    }
                    //小程序消息通知
                    if("8".equals(record.getString("ORDER_SOURCE","14"))){
                        joinGrouponNoticeFail4Mini(record);
                    }
                }else{
                    log.error("团购退款失败,原因:"+serviceResult.getFirstErrorDescription()+",参数:"+record.toString());
                }
            }catch(Exception e){
                log.error("团购团员退款失败,异常:"+e.getMessage()+",参数:"+record.toString());
            }
        }
        // The final sold-side refund runs even if every row above failed, and its errors are only
        // logged.
        try{
            Context ctx=new Context();
            ctx.setUser_id("3000000000000000000");
            GlobalLogics.getSysSold().grouponRefund(date,ctx,"团购拼团超时");
        }catch(Exception e){
            log.error("执行退款时出错:"+e.getMessage());
        }
    }

    }
