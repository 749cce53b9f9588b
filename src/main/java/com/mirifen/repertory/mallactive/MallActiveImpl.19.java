package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateReservationsRemindMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic,Initializable {

    @Override
    public void sendReservationRemindTemplateMessage1() {
        String citys = "'长沙市','青岛市','郑州市','哈尔滨市','石家庄市','长春市','南昌市','呼和浩特市','烟台市','潍坊市','秦皇岛市','洛阳市','宜昌市','张家口市','绵阳市','荆州市','济宁市','威海市','晋中市','德阳市','新乡市','邢台市','岳阳市','东营市','株洲市','衡阳市','开封市','南阳市','乐山市','承德市','商丘市','南充市','湘潭市','常德市','眉山市','许昌市','信阳市','安阳市','衡水市','日照市','宜宾市','荆门市','丹东市','周口市','平顶山市','宜春市','濮阳市','泸州市','驻马店市','焦作市','娄底市','益阳市','内江市','随州市','自贡市','遂宁市','漯河市','雅安市','资阳市','三门峡市','广安市','鹤壁市','阳泉市','新余市','济源市','襄阳市'";
        // The picked customers are those with an ORDER_CLASS 1 order created in the window that
        // ships to one of the listed cities. DISTINCT gives one row per channel id and nickname
        // pair.
        String sql = "SELECT DISTINCT CHANNEL_CUSTOMER_ID,NICK_NAME from t_mall_customer where CUSTOMER_ID in (" +
                " SELECT customer_id from t_mall_order_main where CREATE_TIME BETWEEN '2017-12-07 00:00:00' AND '2017-12-11 00:00:00' AND ORDER_CLASS = 1" +
                " AND ORDER_MAIN_NO in (" +
                " SELECT ORDER_MAIN_NO from t_mall_order WHERE CONSIGNEE_CITYNAME in("+citys+")" +
                ")" +
                ") AND CHANNEL_CUSTOMER_ID IS NOT NULL AND CHANNEL_CUSTOMER_ID <> ''" +
                " AND CHANNEL_CUSTOMER_ID NOT IN (SELECT OPEN_id FROM t_mall_template_message_log where message_id = 18 AND ERR_CODE = 0" +
                " AND CREATE_TIME BETWEEN '2017-12-06 00:00:00' AND '2017-12-09 00:00:00'" +
                "); ";

        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);


       GlobalLogics.getMallTemplateMessageLogic().sendVipReservationsRemindMessage(rs);
    }

    @Override
    public void sendReservationRemindTemplateMessage2() {
        // Cities are listed both with and without the 市 suffix, so CITY matches either spelling as
        // stored.
        String citys = "'长沙市','青岛市','郑州市','哈尔滨市','石家庄市','长春市','南昌市','呼和浩特市','烟台市','潍坊市','秦皇岛市','洛阳市','宜昌市','张家口市','绵阳市','荆州市','济宁市','威海市','晋中市','德阳市','新乡市','邢台市','岳阳市','东营市','株洲市','衡阳市','开封市','南阳市','乐山市','承德市','商丘市','南充市','湘潭市','常德市','眉山市','许昌市','信阳市','安阳市','衡水市','日照市','宜宾市','荆门市','丹东市','周口市','平顶山市','宜春市','濮阳市','泸州市','驻马店市','焦作市','娄底市','益阳市','内江市','随州市','自贡市','遂宁市','漯河市','雅安市','资阳市','三门峡市','广安市','鹤壁市','阳泉市','新余市','济源市','襄阳市'," +
                "'长沙','青岛','郑州','哈尔滨','石家庄','长春','南昌','呼和浩特','烟台','潍坊','秦皇岛','洛阳','宜昌','张家口','绵阳','荆州','济宁','威海','晋中','德阳','新乡','邢台','岳阳','东营','株洲','衡阳','开封','南阳','乐山','承德','商丘','南充','湘潭','常德','眉山','许昌','信阳','安阳','衡水','日照','宜宾','荆门','丹东','周口','平顶山','宜春','濮阳','泸州','驻马店','焦作','娄底','益阳','内江','随州','自贡','遂宁','漯河','雅安','资阳','三门峡','广安','鹤壁','阳泉','新余','济源','襄阳'";
        // Customers who have an order with STATUS above 2 are left out, and only customers with
        // SUBSCRIBE set to 1 are picked.
        String sql = "SELECT * from t_mall_customer where CUSTOMER_ID NOT IN (SELECT CUSTOMER_ID FROM t_mall_order_main where STATUS > 2) AND CITY IN (" +
                citys+") AND SUBSCRIBE = 1";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        GlobalLogics.getMallTemplateMessageLogic().sendVipReservationsRemindMessage(rs);
    }

    @Override
    public Integer getLibeikaOrderNum() {
        String sql = "SELECT count(1) as _cou from t_mall_order_main where ORDER_MAIN_NO in ( " +
                "SELECT ORDER_MAIN_NO from t_mall_order_product where GROUP_ID = '3174568920710406171' ) and `STATUS` > 2 AND `STATUS` < 20";
        // When no row or column is returned, the count falls back to 0.
        return getSqlExecutor_Read().executeRecord(sql).getInteger("_cou",0);
    }

    @Override
    public Boolean sendReservationRemindTemplateMessageTest(t_mall_customer customer) {
        try {
            String citys = "'长沙市','青岛市','郑州市','哈尔滨市','石家庄市','长春市','南昌市','呼和浩特市','烟台市','潍坊市','秦皇岛市','洛阳市','宜昌市','张家口市','绵阳市','荆州市','济宁市','威海市','晋中市','德阳市','新乡市','邢台市','岳阳市','东营市','株洲市','衡阳市','开封市','南阳市','乐山市','承德市','商丘市','南充市','湘潭市','常德市','眉山市','许昌市','信阳市','安阳市','衡水市','日照市','宜宾市','荆门市','丹东市','周口市','平顶山市','宜春市','濮阳市','泸州市','驻马店市','焦作市','娄底市','益阳市','内江市','随州市','自贡市','遂宁市','漯河市','雅安市','资阳市','三门峡市','广安市','鹤壁市','阳泉市','新余市','济源市','襄阳市'";
            String sql = "SELECT DISTINCT CHANNEL_CUSTOMER_ID,NICK_NAME from t_mall_customer where CUSTOMER_ID in (" +
                    " SELECT customer_id from t_mall_order_main where CREATE_TIME BETWEEN '2017-12-01 00:00:00' AND '2017-12-08 00:00:00' AND ORDER_CLASS = 1" +
                    " AND ORDER_MAIN_NO in (" +
                    " SELECT ORDER_MAIN_NO from t_mall_order WHERE CONSIGNEE_CITYNAME in("+citys+")" +
                    ")" +
                    ") AND CHANNEL_CUSTOMER_ID IS NOT NULL AND CHANNEL_CUSTOMER_ID <> ''" +
                    " AND CHANNEL_CUSTOMER_ID NOT IN (SELECT OPEN_id FROM t_mall_template_message_log where message_id = 18 AND ERR_CODE = 0" +
                    " AND CREATE_TIME BETWEEN '2017-12-06 00:00:00' AND '2017-12-09 00:00:00'" +
                    "); ";

            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);

            // The second argument is passed to executeRecord along with the query. The message
            // lookup key is the template class's message_id.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID="+TemplateReservationsRemindMessage.message_id,300);

            RecordSet rs2 = new RecordSet();
            //测试一个

            rs2.add(rs.get(0));


            ExecutorService pool = Executors.newFixedThreadPool(1);
            for(Record r : rs2){
                pool.execute(new Runnable() {
                    @Override
                    public void run() {

                        TemplateReservationsRemindMessage reservationsRemindMessage = new TemplateReservationsRemindMessage();
                        // Nothing is sent when the template row is missing.
                        if(message.size() > 0){

                            String templateId = message.getString("TEMPLATE_ID");
                            reservationsRemindMessage.setTemplate_id(templateId);
                            String url = message.getString("URL");

                            String firstText = message.getString("FIRST");
                            if(firstText.contains("{nickName}")) {
                                // The nickname comes from the passed customer, not from the
                                // queried row, and the message also goes to that customer's
                                // channel id.
                                firstText = firstText.replace("{nickName}", customer.getNickName());
                            }
                            TemplateData first = new TemplateData();
                            first.setColor(message.getString("TOP_COLOR"));
                            first.setValue(firstText);
                            reservationsRemindMessage.setFirst(first);

                            TemplateData remark = new TemplateData();
                            remark.setColor(message.getString("TOP_COLOR"));
                            remark.setValue(message.getString("REMARK"));
                            reservationsRemindMessage.setRemark(remark);

                            TemplateData d1 = new TemplateData();
                            d1.setColor("#000");
                            // keyword1 shows the total number of queried recipients, not a
                            // per-user value.
                            d1.setValue("共计："+rs.size());
                            reservationsRemindMessage.setKeyword1(d1);

                            TemplateData d2 = new TemplateData();
                            d2.setColor( "#000");
                            // String concatenation turns a missing cache value into the text
                            // "null".
                            d2.setValue( ""+ SpyMemcachedUtil.getInstance().get("ReservationRemindTemplateMessage"));
                            reservationsRemindMessage.setKeyword2(d2);

                            Boolean b = JwTemplateMessageAPI.sendTemplateMsg(reservationsRemindMessage, customer.getChannelCustomerId(), url, message.getString("TOP_COLOR"));
                            log.debug("用户：" + customer.getChannelCustomerId() +"到期提醒模板消息,发送："+b);
                        }
                    }
                });
            }

            // Calling shutdown lets the queued task finish but accepts no new tasks. The method
            // returns before the send completes, so true does not report the send result.
            pool.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public RecordSet getMeetingNames() {
        // UNION ALL keeps duplicates across the two tables. DISTINCT only removes repeats within
        // each table.
        String sql = "SELECT DISTINCT CONCAT(E_NAME,'-',E_DEPT) AS E_NAME FROM t_sys_annual_meeting_lottory_1 WHERE DRAWN = 0 UNION ALL SELECT DISTINCT CONCAT(E_NAME,'-',E_DEPT) AS E_NAME FROM t_sys_annual_meeting_lottory_2 WHERE DRAWN = 0";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet getMeetingAll() {
        String sql = "SELECT * FROM t_sys_annual_meeting_lottory WHERE DRAWN = 0";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet getMeetingAll(String prize) {
        String sql = "SELECT * FROM t_sys_annual_meeting_lottory_"+tableSuffix(prize)+" WHERE DRAWN = 0";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public ServiceResult updateMeetingAll(RecordSet winners) {
        ServiceResult sr = new ServiceResult();
        List<String> list = new ArrayList<>();
        for(Record winner:winners){
            // Each winner needs PRIZE and E_ID. A missing E_ID becomes an empty string, so that
            // update matches no row.
            String sql = "UPDATE t_sys_annual_meeting_lottory SET DRAWN = 1 , PRIZE = '"+sqlString(winner.getString("PRIZE",""))+"' WHERE E_ID = '"+sqlString(winner.getString("E_ID",""))+"'";
            list.add(sql);
        }
        getSqlExecutorExtend().executeWithTrans(list);
        return sr;
    }

    @Override
    public ServiceResult updateMeetingAll(String prize,RecordSet winners) {
        ServiceResult sr = new ServiceResult();
        List<String> list = new ArrayList<>();
        for(Record winner:winners){
            String sql = "UPDATE t_sys_annual_meeting_lottory_"+tableSuffix(prize)+" SET DRAWN = 1 , PRIZE = '"+sqlString(winner.getString("PRIZE",""))+"' WHERE E_ID = '"+sqlString(winner.getString("E_ID",""))+"'";
            list.add(sql);
        }
        getSqlExecutorExtend().executeWithTrans(list);
        return sr;
    }


    @Override
    public ServiceResult updateMeetingQuit(String eId) {
        ServiceResult sr = new ServiceResult();
        String sql = "UPDATE t_sys_annual_meeting_lottory SET DRAWN = 0 , PRIZE = NULL WHERE E_ID = '"+sqlString(eId)+"'";
        long result = getSqlExecutor().executeUpdate(sql);
        // Zero updated rows means no employee has this E_ID. The caller sees this as an error
        // message, not as an exception.
        if(result == 0){
            sr.addErrorMessage("更新失败");
        }
        return sr;
    }

    @Override
    public RecordSet meetingDraw(String prize, Integer num) {

        List<String> list = new ArrayList<>();

        // The value of num goes into LIMIT without quoting. Prizes are taken in SORT_NUM order, so
        // lower SORT_NUM rows are drawn first.
        String prizeListSql = "SELECT * FROM t_sys_annual_meeting_lottory_prize WHERE PRIZE='"+sqlString(prize)+"' AND DRAWN=0 ORDER BY SORT_NUM LIMIT "+num;
        RecordSet winnerPrizes = getSqlExecutor_Read().executeRecordSet(prizeListSql);

        System.out.println("winnerPrizes : "+JsonUtils.toJson(winnerPrizes,true));

        // Prize rows whose IS_SUPER is 1 already carry their E_ID, so that employee is marked
        // drawn directly. Other prize rows get a random undrawn employee whose IS_SUPER is 0.
        for(Record winnerPrize: winnerPrizes){
            if(winnerPrize.getInt("IS_SUPER") == 1){
                list.add("UPDATE t_sys_annual_meeting_lottory SET DRAWN = 1 , PRIZE = '"+sqlString(prize)+"' WHERE E_ID = '"+sqlString(winnerPrize.getString("E_ID",""))+"'");
                list.add("UPDATE t_sys_annual_meeting_lottory_prize SET DRAWN = 1 WHERE ID = "+winnerPrize.getString("ID",""));
            }else{
                String winnersListSql = "SELECT * FROM t_sys_annual_meeting_lottory WHERE DRAWN = 0 AND IS_SUPER = 0";
                // The candidate list is read again for every prize row. Updates queued in the list
                // are not run until the loop ends, so a person picked for one prize is still a
                // candidate for the next prize in the same draw.
                RecordSet winnersList = getSqlExecutor_Read().executeRecordSet(winnersListSql);
                System.out.println("winnersList : "+JsonUtils.toJson(winnersList,true));
                // With min 0 and n 1, this picks one index from 0 up to size minus 1. For example,
                // a size of 5 gives an index from 0 to 4.
                int[] resArray = randomCommon(0,winnersList.size(),1);
                // The chosen employee is copied onto the prize record, which is returned to the
                // caller as the list of winners.
                winnerPrize.put("E_ID",winnersList.get(resArray[0]).getString("E_ID"));
                winnerPrize.put("E_NAME",winnersList.get(resArray[0]).getString("E_NAME"));
                winnerPrize.put("E_DEPT",winnersList.get(resArray[0]).getString("E_DEPT"));
                list.add("UPDATE t_sys_annual_meeting_lottory SET DRAWN = 1 , PRIZE = '"+sqlString(prize)+"' WHERE E_ID = '"+sqlString(winnerPrize.getString("E_ID",""))+"'");
                list.add("UPDATE t_sys_annual_meeting_lottory_prize SET DRAWN = 1,E_ID = '"+sqlString(winnerPrize.getString("E_ID",""))+"',E_NAME = '"+sqlString(winnerPrize.getString("E_NAME",""))+"',E_DEPT = '"+sqlString(winnerPrize.getString("E_DEPT",""))+"' WHERE ID = "+winnerPrize.getString("ID",""));
            }
        }

        System.out.println("updateList : "+JsonUtils.toJson(list,true));

        // All prize and employee updates from one draw run in a single transaction, so the
        // employee table and the prize table never disagree about who holds which prize.
        getSqlExecutorExtend().executeWithTrans(list);

        System.out.println("winnerPrizes : "+JsonUtils.toJson(winnerPrizes,true));

        return winnerPrizes;
    }

    // n distinct random ints in [min, max), or null if that is not possible
    public static int[] randomCommon(int min, int max, int n){
        // When n is larger than the range can hold, or max is below min, the method returns null
        // instead of looping without end.
        if (n > (max - min + 1) || max < min) {
            return null;
        }
        int[] result = new int[n];
        int count = 0;
        while(count < n) {
            // Math.random() is in [0, 1), so num is in [min, max). For example, min 0 and max 10
            // give an int from 0 to 9.
            int num = (int) (Math.random() * (max - min)) + min;
            boolean flag = true;
            // This is a linear duplicate check, so a value already in result is redrawn. The cost
            // grows as n nears the range size.
            for (int j = 0; j < count; j++) {
                if(num == result[j]){
                    flag = false;
                    break;
                }
            }
            if(flag){
                result[count] = num;
                count++;
            }
        }
        return result;
    }

    // escapes a value for use inside a single-quoted SQL string literal
    private static String sqlString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first. If quotes were doubled first, a backslash placed in front
        // of a quote would still escape that quote.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    // table name suffix: letters, digits and underscores only
    private static String tableSuffix(String prize) {
        // Table names cannot be bound as parameters. Only letters, digits and underscores are let
        // through, so prize cannot add SQL text to the table name.
        if (prize == null || !prize.matches("[A-Za-z0-9_]+")) {
            throw new IllegalArgumentException("invalid prize: " + prize);
        }
        return prize;
    }
}
