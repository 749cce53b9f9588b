/*
 * Turns stored pre-orders from t_offline_order_wait into real offline orders when their pick date
 * arrives. For each row, it enriches the order parameters with the member's brand name and the
 * sale type and department, then calls OrderCreate. A successful row is soft-deleted. On failure,
 * the creating user gets an email and an SMS. method returns the per-row results as text.
 */
package com.mirifen.quartz.order;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.entity.t_users;
import com.mirifen.repertory.channel.core.Enable;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.quartzDaemon.JobLog;
import com.mirifen.repertory.channel.utils.sql.Q;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.offlineOrder.order.OrderCreate;
import com.mirifen.repertory.sms.MwSms.SendSMS;
import com.mirifen.service.mail.sendMail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.stereotype.Component;

@Component
public class AutoPreparedOrder implements JobLog {

    @Override
    public String method() {
        JsonParams config = Enable.getConfig(Enable.channelTobPreparedOrder);
        // preparedCreateDay shifts the target pick date: 0 picks pre-orders due today, and 1 picks
        // those due tomorrow.
        int preparedCreateDay = config.getInt("preparedCreateDay", 0);
        String date = DateUtils.getAddDateByDay(DateUtils.date(), preparedCreateDay, "yyyy-MM-dd");
        List l = create(date);
        // The list's toString output gives text such as "[<orderNo>true, <orderNo>false]".
        return l + "";
    }

    /**
     * 返回列表, 每项为 订单号 + 是否创建成功
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List create(String date) {
        // Rows with a DELETE_TIME are skipped. A rerun on the same date therefore does not
        // recreate orders that already succeeded, but it retries the failed ones.
        RecordSet rs = Q.list("SELECT * FROM t_offline_order_wait WHERE PICK_DATE ='" + date + "' AND DELETE_TIME IS NULL");
        List r = create(rs);
        return r;
    }

    /**
     * 返回列表, 每项为 订单号 + 是否创建成功
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List create(RecordSet rs) {
        List r = new ArrayList<>();
        for (Record e : rs) {
            String waitId = e.getString("WAIT_ID");
            // Rows without these columns fall back to 10 and 14, and both values are copied into
            // the order parameters.
            int SOLD_TYPE_ID = (int)e.getInt("SOLD_TYPE_ID", 10);
            int SOLD_DEPT_ID = (int)e.getInt("SOLD_DEPT_ID", 14);

            JsonParams orderEntity = new JsonParams(e.getString("PARAMS"));
            String memberId = orderEntity.getString("MEMBER_ID");
            // The brand name is looked up by the MEMBER_ID found in the row's PARAMS JSON, and the
            // first matching record is used.
            String memberName = GlobalLogics.getChannelManage().getPartner().query_brand_by_partnerNo(30, memberId)//
                    .getFirstRecord().getString("BRAND_NAME");
            orderEntity.put("MEMBER_NAME", memberName);
            orderEntity.put("SOLD_TYPE_ID", SOLD_TYPE_ID);
            orderEntity.put("SOLD_DEPT_ID", SOLD_DEPT_ID);

            OrderCreate order = new OrderCreate(orderEntity);
            ServiceResult result = order.create();
            // The order number and success flag are concatenated with no separator, for example
            // "<orderNo>true".
            r.add(order.getOrderNo() + result.success());
            // On success, the waiting row gets a DELETE_TIME, which removes it from the query used
            // on later runs.
            if (result.success()) {
                //删除预售单
                SqlEx.update("t_offline_order_wait")//
                        .column("DELETE_TIME").value(DateUtils.now())//
                        .where("WAIT_ID = '" + waitId + "'")//
                        .toResult();

            } else {
                //创建失败 发邮件 发短信
                String userId = orderEntity.getString("CREATE_USER_ID");
                // Failure notices go to the user named by CREATE_USER_ID in PARAMS.
                t_users user = GlobalLogics.getUser().getUserById(userId);


                String pickDate = order.getPickDate();
                String errorMsg = result.getFirstErrorMessage();
                // The user's name is used as the mail recipient, and the body is the HTML
                // template.
                sendMail.sendEmailGetReady(Arrays.asList(user.getUserName()), "下单失败提醒 by 星禾ERP预订单功能", getHtmlTemplate(waitId, pickDate, memberName, errorMsg), "HTML", "", "");

                // The same failure details are sent as a plain-text SMS to the user's mobile
                // number.
                SendSMS.SendCommonSms(1, user.getMobile(), getSmsTemplate(waitId, pickDate, memberName, errorMsg));
            }
        }
        return r;
    }

    private String getSmsTemplate(String waitId, String pickDate, String memberName, String errorMsg) {
        // This is the plain-text version of the notice, with each field on its own CRLF-separated
        // line and a timestamp taken when the text is built.
        return "\r\n<下单失败提醒> \r\n预订单号 : " + waitId + "\r\n合作伙伴 : " + memberName + "\r\n提货日期 : " + pickDate + "\r\n失败时间 : " + DateUtils.now() + "\r\n错误信息 : " + errorMsg + "\r\n请在<预订单>功能中手动下单, 库存不足请联系供应链\r\nby 星禾ERP预订单功能 ";
    }

    private String getHtmlTemplate(String waitId, String pickDate, String memberName, String errorMsg) {
        // This HTML version carries the same fields as the SMS text, but the error message comes
        // before the failure time.
        return "<下单失败提醒><hr><br>" + "<div>" + "预订单号 : " + waitId + "<br>" + "合作伙伴 : " + memberName + "<br>" + "提货日期 : " + pickDate + "<br>" + "错误信息 : " + errorMsg + "<br>" + "失败时间 : " + DateUtils.now() + "</div><hr>" + "<div>请在<预订单>功能中手动下单, 如果库存不足请联系供应链</div>";
    }

    @Override
    public String getName() {
        return "创建预订单";
    }

    @Override
    public String getManager() {
        return "李明";
    }

    @Override
    public String getHoursPoint() {
        // This job always runs at hour 8 and does not read the run hour from config.
        return "8";
    }

    @Override
    public void execute(final JobExecutionContext context) throws JobExecutionException {
        LogService.getService().addJobLog(this);

    }

}
