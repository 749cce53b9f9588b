package com.mirifen.repertory.mallactive;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import org.apache.commons.lang.StringUtils;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {

    @Override
    public Boolean pushPunchNotice(){
        try{

            // Selects channel IDs of customers with a punch record after the fixed start time,
            // excluding anyone who has any punch row with PUNCH_NUM of 30 or more.
            String sql = "SELECT CHANNEL_CUSTOMER_ID from t_mall_customer where CUSTOMER_ID IN \n" +
                    "(SELECT DISTINCT CUSTOMER_ID FROM t_mall_active_punch where CREATE_TIME > '2017-08-23 00:00:00') \n" +
                    "AND CUSTOMER_ID NOT IN \n" +
                    "(SELECT DISTINCT CUSTOMER_ID FROM t_mall_active_punch where PUNCH_NUM >= 30) ";
            RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
            // This text is only a default; the loop below overwrites it for every recipient, so it
            // is never sent as is.
            String text = "「每日打卡小知识」\n" +
                    "\n" +
                    "起床吃早饭啦！别忘了领取你今天的早安签语，和1元余额噢\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点点点点点这里，进入早餐打卡</a>";

            List<String> testArray = new ArrayList<String>();
            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "在冰淇淋上滴上几滴清淡型的白朗姆酒，能给冰淇淋带来一丝木香味和蜂蜜的香味，吃起来口感更丰富。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点点点点击打卡领取你的今日余额</a>");
            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "你可能不知道：茶中所含有的茶多酚，能帮助抗氧化，让皮肤保持年轻噢。\n" +
                    "\n" +
                    "<a href='http://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点点点点击打卡领取你的今日余额</a>");
            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "抹茶一旦遇到了光，叶绿素便会开始分解，影响口感。为了保证营养口感，降低苦涩味成分，顶级抹茶制作过程中工厂也是关着灯的噢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点点点点击打卡领取你的今日余额</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "如果你是久坐人群，每天一杯酸奶，可以保证久坐的时候也能让肠道正常蠕动。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：给早起的自己一点鼓励</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "人体细胞每半年就会整体更新一次。你现在吃进去的所有食物，都会构成半年后的自己噢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：期待半年后更美的自己</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "维生素C除了能美白以外，还能可以促进荷尔蒙的分泌，来更好的对抗压力。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：活力与年龄无关</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "为什么很多女人在情人节收到了花，也不一定满意？因为在女人心里，收花只是基础需求，女人其实期待的是惊！喜！（ 但男人们永远不懂...... ）\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：找到一个懂你的「直男」真的好难</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "草莓最好在饭后吃，因为其含有大量果胶及纤维素，可促进胃肠蠕动、帮助消化噢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：最具少女心的水果一定属于草莓</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "其实水果的糖分很高，只有吃对水果才能成功减肥噢。推荐食用木瓜、草莓、番石榴、柚子、樱桃这些含糖量比较低的水果。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：这个夏天我要瘦成一道闪电</a>");

            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "你知道吗？只有在马来西亚才能吃到最最最极品的榴莲 —— 猫山王。听说当年澳门赌王买了88颗猫山王榴莲，居然一个都舍不得送人呢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：看来澳门赌王也是一个真正的吃货</a>");


            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "俄国科学家发现，长寿的人普遍有喝酸奶的习惯。而在早期一战时期，酸奶是被作为一种具有药物作用的“长寿饮料”放在药房销售的呢。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：和全家老少一起分享快乐。</a>");
            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "放冰箱后，酸奶表面出现淡黄色的水，是变质了吗？其实并不是噢。这些淡黄色的水是“乳清”，占牛奶蛋白质80%的酪蛋白会形成凝冻或凝块，而其余少量蛋白质会随着乳清流出来。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：被人误会了的乳清要洗白白了</a>");


            testArray.add("「每日打卡小知识」\n" +
                    "\n" +
                    "不能喝牛奶的人，可以用酸奶来补钙和补蛋白质，这可是非常靠谱的事情噢。蛋白质被乳酸菌变成凝冻之后，人体更容易消化吸收；钙也不会损失，而且因为乳酸的存在，更容易被人体利用。\n" +
                    "\n" +
                    "<a href='https://" + GlobalConfig.get().getString("server.web.host") + "/active/act_punch_card/card.html'>点击打卡：酸奶被发明出来真的太造福人了</a>");

            // Messages go out one customer at a time; if a send throws, the rest of the list is
            // skipped and those already sent stay sent.
            for (Record r : rs) {
                // A tip is drawn at random for each recipient, so customers in the same run can
                // receive different messages and repeats across days are possible.
                int testId = new Random().nextInt(testArray.size());
                text = testArray.get(testId);
                JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),r.getString("CHANNEL_CUSTOMER_ID"), text);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether in the query or in any send, gives false. There is no way to
            // tell how many messages were delivered.
            return false;
        }

        return true;
    }

    @Override
    public t_mall_active_qrcode createActiveBindCode(String activeNo) {
        // A random UUID with its dashes removed gives 32 hex characters. The same value serves as
        // both the scene string and the bind code.
        String bindCode = UUID.randomUUID().toString().replace("-", "");
        t_mall_active_qrcode qrcode = new t_mall_active_qrcode();
        qrcode.setActiveNo(activeNo);
        qrcode.setCreateTime(Timestamp.valueOf(DateUtils.now()));
        qrcode.setActiveType(2);
        qrcode.setSceneStr(bindCode);
        qrcode.setBindCode(bindCode);
        qrcode.setPayType(2);
        qrcode.setQrcodeClass(2);
        // The record is inserted before it is returned, so the caller gets the stored entity.
        this.insertIdentity(t_mall_active_qrcode.class, qrcode);
        return qrcode;
    }

    @Override
    public Record getActiveBindCodeRelateThirdpartyParam(String wi) {
        // Backslashes are doubled before quotes are doubled, so an input such as a\' becomes a\\''
        // and stays inside the literal.
        String sql = "SELECT * FROM t_mall_active_qrbindcode_thirdparty_param WHERE PARAM_4 = '" + StringUtils.replace(StringUtils.replace(wi, "\\", "\\\\"), "'", "''") + "' LIMIT 1";
        return getSqlExecutor().executeRecord(sql);
    }

    @Override
    public void createActiveBindCodeRelateThirdpartyParam(Record bindcodeThirdpartyParam) {
        String keyStr = "";
        String valueStr = "";
        // A null or empty record adds no columns.
        if (bindcodeThirdpartyParam != null && bindcodeThirdpartyParam.keySet().size() > 0){
            for (String k : bindcodeThirdpartyParam.keySet()) {
                // Column names are wrapped in backticks with inner backticks doubled. Values are
                // quoted with backslashes and quotes doubled, and every value is stored as a
                // string.
                keyStr = keyStr + "`" + StringUtils.replace(k, "`", "``") + "`,";
                valueStr = valueStr + "'" + StringUtils.replace(StringUtils.replace(bindcodeThirdpartyParam.getString(k), "\\", "\\\\"), "'", "''") + "',";
            }
        }
        // substring removes the trailing comma that the loop adds after each column and each
        // value.
        String sql = "INSERT INTO t_mall_active_qrbindcode_thirdparty_param("+keyStr.substring(0,keyStr.length()-1)+") values ("+valueStr.substring(0,valueStr.length()-1)+")";
        getSqlExecutor().executeUpdate(sql);
    }

    /**
     * 一旗发：订单数据上传。
     */
    @Override
    public void thirdPartyPayAfter(String orderMainNo){
        // Does nothing for an empty order number.
        if(StringUtils.isEmpty(orderMainNo)){
            return;
        }
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);
        // Only orders that carry a bind code are pushed.
        if(orderMain == null || StringUtils.isEmpty(orderMain.getString("BIND_CODE","")) ){
            return;
        }
        // The lookup uses the order's COOKIE_BIND_CODE field, escaped the same way as the other
        // literals here.
        String sqlParam = "SELECT ID,ACTIVE_NO,BIND_CODE,PARAM_1,PARAM_2,PARAM_3,PARAM_4,PARAM_5  FROM t_mall_active_qrbindcode_thirdparty_param WHERE BIND_CODE = '"+StringUtils.replace(StringUtils.replace(orderMain.getString("COOKIE_BIND_CODE",""), "\\", "\\\\"), "'", "''")+"'";
        Record r = getSqlExecutor_Read().executeRecord(sqlParam);
        // Returns quietly when no matching third-party parameter row exists.
        if (r == null || StringUtils.isEmpty(r.getString("ID",""))){
            return;
        }
        // 一旗发活动
        if ("3135270885607316067".equals(r.getString("ACTIVE_NO", ""))){
            String url = "";

            log.error("[*****] : yiqifa notice !!!!!!!!!!!!!!!!!!!!!!!!!!!");
            System.out.println("[*****] : yiqifa notice !!!!!!!!!!!!!!!!!!!!!!!!!!!");
            url = "http://o.yiqifa.com/servlet/handleCpsIn";

            url = url + "?cid=" + r.getString("PARAM_3", "");
            url = url + "&wi=" + r.getString("PARAM_4");
            url = url + "&on=" + orderMainNo;
            //get orderProcuts
            RecordSet products = GlobalLogics.getMallOrderLogic().getOrderProductListByOrderMainNo(orderMainNo);
            //pn 销售商品id列表
            String pnStr = "";
            //ct 销售商品分类列表
            String ctStr = "";
            //ta 商品件数列表
            String taStr = "";
            //pp 商品单价*(100%-优惠券/订单实付金额)列表
            String ppStr = "";
            // Reads only the payment row with PAYTYPE_ID 3. Its PAYAMOUNT is used both for the
            // price scaling and for fav.
            String paySql = "SELECT PAYAMOUNT from t_mall_order_pay WHERE ORDER_MAIN_NO = '" + StringUtils.replace(StringUtils.replace(orderMainNo, "\\", "\\\\"), "'", "''") +"' AND PAYTYPE_ID = 3 ";
            Record payRecord = getSqlExecutor_Read().executeRecord(paySql);
            // The ".00" pattern always prints two decimals and drops a leading zero, so 0.5 prints
            // as ".50" and 8 prints as "8.00".
            DecimalFormat decimalFormat =new DecimalFormat(".00");
            for (Record pro:products) {
                pnStr = pnStr + pro.getString("PRODUCT_ID") + "|";
                // Category values are left empty, so ct contains only separators, one slot per
                // product, keeping it aligned with pn.
                ctStr = ctStr + "|";
                taStr = taStr + pro.getString("QUANTITY") + "|";
                // Scales the unit price by one minus PAYAMOUNT over ORDER_AMOUNT. For example,
                // with UNIT_PRICE 10, PAYAMOUNT 20 and ORDER_AMOUNT 100, the result is 10 × (1 −
                // 0.2) = "8.00". Multiplying by 1.0 forces floating-point division.
                ppStr = ppStr + decimalFormat.format(Float.valueOf(pro.getString("UNIT_PRICE","0")) * (1 - payRecord.getInt("PAYAMOUNT",0) * 1.0 / orderMain.getInt("ORDER_AMOUNT",0))) + "|";
            }
            //pn=商品对应的ID，ID之间用英文"|"做为分割符。如：20150901|20150902
            url = url + "&pn=" + pnStr.substring(0,pnStr.length()-1);
            // pna=商品名称，留空
            url = url + "&pna=";
            //ct=商品类别，商品分类之间用英文"|"做为分割符
            url = url + "&ct=" + ctStr.substring(0,ctStr.length()-1);
            //ta=商品件数，商品件数之间用英文"|"做为分割符。如：1|2
            url = url + "&ta=" + taStr.substring(0,taStr.length()-1);
            //pp=商品单价*(100%-优惠券/订单实付金额)，商品单价之间用英文"|"做为分割符
            url = url + "&pp=" + ppStr.substring(0,ppStr.length()-1);
            //sd=交易时间，空格写作%20
            url = url + "&sd=" + orderMain.getString("CREATE_TIME","").replace(" ","%20");
            // dt=设备类别，手机（m）
            url = url + "&dt=m";
            // os=订单状态
            url = url + "&os=" + orderMain.getString("STATUS");
            // ps=订单商品是否有效，传1
            url = url + "&ps=1";
            // pw=支付方式，微信支付（wx）
            url = url + "&pw=wx";
            // far=POS前日返
            url = url + "&far=0";
            // fav=POS前优惠，取支付记录中的金额
            url = url + "&fav=" + (int) payRecord.getInt("PAYAMOUNT",0);
            // fac=POS前收集
            url = url + "&fac=0";
            // The encoding parameter is always sent empty.
            url = url + "&encoding=";
            System.out.println("YYYYYYIQIFA_URL:" + url);
            // The reply body is expected to be a bare status code.
            String rtn = HttpRequest.get(url,"");
            System.out.println("YYYYYYIQIFA_RTN:" + rtn);
            // "0" means success, "1" means a missing parameter and "2" means a bad parameter. All
            // outcomes, including success, are logged at error level and nothing is retried.
            if ("0".equals(rtn)) {
                log.error("[ MallActiveImpl : thirdPartyPayAfter] [ success ] : push yiqifa !");
            } else {
                if ("1".equals(rtn)) {
                    log.error("[ MallActiveImpl : thirdPartyPayAfter] [ failure ] : param is need!");
                } else if ("2".equals(rtn)) {
                    log.error("[ MallActiveImpl : thirdPartyPayAfter] [ failure ] : param with error!");
                } else {
                    log.error("[ MallActiveImpl : thirdPartyPayAfter] [ failure ] : unknown error : " + rtn);
                }
            }
        }
    }

}
