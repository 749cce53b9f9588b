package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_mall_active;
import com.mirifen.entity.t_mall_active_page;
import com.mirifen.entity.t_mall_active_qrcode;
import com.mirifen.entity.t_sys_product;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Repository for mall activities: activity QR codes, regular products with per-channel flags,
 * activity pages, temporary goals, punch records and order refunds for activities. Queries are
 * built as SQL text, and every string value goes through escapeSqlLiteral first.
 */
public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {
    /**
     * Returns one page of QR codes for activities with status 1 and type 1, plus ROWS_COUNT,
     * PAGE_COUNT, CURRENT_PAGE, PAGE_SIZE and DATAS. Page 0 and page 1 both mean the first page. A
     * count of 0 throws ArithmeticException when there are rows to divide.
     */
    @Override
    public Record getActiveQrcodeDtlist(Context ctx, String qrCodeName, int page, int count) {
        SQLExecutor se = getSqlExecutor();
        String sql0 = "select {0} from t_mall_active_qrcode t1   "
                + "left join  t_mall_active  t2 on t2.ACTIVE_NO=t1.ACTIVE_NO "
                + "where t2.status=1 and t2.ACTIVE_TYPE=1 ";

        // An empty name or the text "0" turns the name filter off. A null name throws here.
        if (qrCodeName.length() > 0 && !qrCodeName.equals("0")) {
            sql0 += " AND t1.QRCODE_NAME LIKE '%" + escapeSqlLiteral(qrCodeName) + "%' ";
        }
        // MessageFormat treats a single quote as a quote character, so every quote is doubled
        // before the {0} placeholder is filled. A value already escaped to '' becomes '''' here,
        // and MessageFormat turns it back into ''.
        sql0 = sql0.replace("'", "''");

        // The same template is used twice: first with a count expression for the total, then with
        // the real column list.
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            // This is a ceiling division. For example, 25 rows with count 10 give 3 pages, and 20
            // rows give 2. Zero rows give 0 pages.
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = (rowNum / count) + 1;
            }
        }
        // Puts the alias in front of each field. For example, "A,B" becomes
        // "t1.A,t1.B,t2.ACTIVE_NAME".
        String soldListColumn = "t1." + t_mall_active_qrcode.allFields.replace(",", ",t1.") + ",t2.ACTIVE_NAME";

        String sql = MessageFormat.format(sql0, soldListColumn);
        int p = 0;
        // The offset is (page-1)*count. For example, page 3 with count 10 starts at row 20.
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }

        // ORDER BY and LIMIT are added after formatting, so they are not processed by
        // MessageFormat.
        sql = sql + " ORDER BY t1.CREATE_TIME desc " + "LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        Record record = new Record();
        record.put("ROWS_COUNT", rowNum);
        record.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            record.put("CURRENT_PAGE", 1);
        } else {
            record.put("CURRENT_PAGE", page);
        }
        record.put("PAGE_SIZE", count);
        record.put("DATAS", recs);

        return record;
    }

    /**
     * CHANNEL_TYPE is a bit mask of channels, and channelType is treated as one bit. Checking a
     * channel adds the bit, and unchecking it subtracts the bit.
     */
    @Override
    public ServiceResult saveRegularProduct(String productId, String productName, int channelType, int checked) {
        ServiceResult result = new ServiceResult();
        String productIdValue = escapeSqlLiteral(productId);
        String productNameValue = escapeSqlLiteral(productName);
        String sql = "select 1 from t_mall_regular_product where PRODUCT_ID = '" + productIdValue + "'";
        boolean isExists = this.exists(sql);
        if (checked == 1) {
            if (isExists) {
                // The WHERE clause adds the bit only when it is not already set, so a repeated
                // check cannot carry into another bit. For example, 1 then 1 again stays 1, not 2.
                sql = "update t_mall_regular_product set CHANNEL_TYPE=CHANNEL_TYPE+" + channelType
                        + ",PRODUCT_NAME='"+productNameValue+"' where PRODUCT_ID='" + productIdValue +"' and CHANNEL_TYPE&" + channelType + "!=" + channelType;
            } else {
                sql = "insert into t_mall_regular_product(PRODUCT_ID,PRODUCT_NAME,CHANNEL_TYPE) values ('" + productIdValue + "','" + productNameValue + "'," + channelType + ")";
            }
        } else {
            // The bit is subtracted only when it is set, so the mask never goes negative. If the
            // row does not exist, nothing is updated.
            sql = "update t_mall_regular_product set CHANNEL_TYPE=CHANNEL_TYPE-" + channelType
                    + ",PRODUCT_NAME='"+productNameValue+"' where PRODUCT_ID='" + productIdValue +"' and CHANNEL_TYPE&" + channelType + "=" + channelType;
        }
        long l = -1;
        l = this.getSqlExecutor().executeUpdate(sql);
        // Zero affected rows is reported as failure. This also happens when the bit was already in
        // the requested state.
        if(l == 0){
            result.addErrorMessage("添加失败，请联系管理员");
        }
        // The cached product list is cleared even when the update changed nothing.
        SpyMemcachedUtil.getInstance().remove("getMiniProgramProductList_product");
        return result;
    }

    @Override
    public ServiceResult delRegularProduct(String productId) {
        ServiceResult result = new ServiceResult();
        this.getSqlExecutor().executeUpdate("delete from t_mall_regular_product where PRODUCT_ID = '" + escapeSqlLiteral(productId) + "'");
        return result;
    }

    /**
     * Groups activity totals by year, quarter and level, with one page of results and the same
     * paging fields as the QR code list. Month 1 to 3 maps to quarter 0 ("一季度"), and month 10 to
     * 12 maps to 3. Levels 1 and 2 are merged into level 1.
     */
    @Override
    public Record getActiveStatistics4Quarter(int page, int count) {
        String sql = "SELECT  {0} from (SELECT date_format(aa.CREATE_TIME,'%Y') 'year' ,"+" case "
                + " floor((MONTH(aa.CREATE_TIME)-1)/3) when 0 then  '一季度' when 1 then  '二季度' when 2 then '三季度' when 3 then '四季度' ELSE '' end "
                + " 'quarter', case when aa.`LEVEL`=1 then 1 when aa.`LEVEL`=2 then 1 ELSE  aa.`LEVEL` end 'level',aa.PAY_ALL_COUNT taked,aa.CASH_USED_COUNT  used "
                + "from t_mall_active_total aa JOIN t_mall_active_qrcode aq on aq.BIND_CODE=aq.BIND_CODE JOIN t_mall_active a on a.ACTIVE_NO=aq.ACTIVE_NO where a.ACTIVE_TYPE=1 and aa.CREATE_TIME is not null and aa.CREATE_TIME <>'' and aa.LEVEL is not null "
                + ") t GROUP BY t.`year`,t.quarter,t.level  ";
        // Quotes are doubled for MessageFormat, as in the QR code list. The format of '%Y' and of
        // the quoted aliases depends on this.
        sql = sql.replace("'", "''");
        log.info("sql=" + MessageFormat.format(sql, "count(1) as COUNT1"));
        // 查询数量
        String sql0 = "SELECT count(1) as COUNT1 from (SELECT  t.year,t.quarter,t.level from (SELECT date_format(aa.CREATE_TIME,'%Y') 'year' ," + " case "
                + " floor((MONTH(aa.CREATE_TIME)-1)/3) when 0 then  '一季度' when 1 then  '二季度' when 2 then '三季度' when 3 then '四季度' ELSE '' end "
                + " 'quarter', case when aa.`LEVEL`=1 then 1 when aa.`LEVEL`=2 then 1 ELSE  aa.`LEVEL` end 'level',aa.PAY_ALL_COUNT taked,aa.CASH_USED_COUNT  used "
                + "from t_mall_active_total aa JOIN t_mall_active_qrcode aq on aq.BIND_CODE=aq.BIND_CODE JOIN t_mall_active a on a.ACTIVE_NO=aq.ACTIVE_NO where a.ACTIVE_TYPE=1 and aa.CREATE_TIME is not null and aa.CREATE_TIME <>'' and aa.LEVEL is not null "
                + ") t GROUP BY t.`year`,t.quarter,t.level) tt";
        log.info(" 查询数量:sql=" + sql0);
        // The count runs a separate, already expanded SQL statement, not the template. If the
        // inner query changes, both strings must be kept in step.
        int rowNum = (int) this.getSqlExecutor_Read().executeRecord(sql0, null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = (rowNum / count) + 1;
            }
        }
        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }
        // IFNULL keeps rows with missing counts from turning the whole sum into NULL.
        String col = " t.year,t.quarter,t.level, sum(IFNULL(taked,0)) taked,sum(IFNULL(used,0)) used ";
        sql = MessageFormat.format(sql, col);
        sql += " ORDER BY t.`year`,t.quarter,t.level desc " + "LIMIT " + p + "," + count + " ";
        log.info("统计查询sql=" + sql);

        RecordSet cash = this.getSqlExecutor_Read().executeRecordSet(sql, 300);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
        return out_rec;
    }

    /**
     * Lists the products shown on the platform. Each row gets one 0/1 column per dictionary entry
     * of type 15, named after DICTIONARY_NAME.
     */
    @Override
    public RecordSet queryRegularProduct() {
        String sql = "select t1.PRO_ID,t1.PRO_NAME,REGULAR_PRODUCT_ID,IFNULL(t2.CHANNEL_TYPE,0) CHANNEL_TYPE " +
                " from t_sys_product t1 left join t_mall_regular_product t2 " +
                " on t1.PRO_ID=t2.PRODUCT_ID " +
                " where t1.PLATFORM_GROUP_ID=1000 and t1.DELETE_TIME is NULL and t1.PRO_STATE=1 and t1.SHOW_STATE=1 order by t1.sort";
        RecordSet rs = this.getSqlExecutor_Read().executeRecordSet(sql);
        RecordSet dics = GlobalLogics.getMallCommonLogic().getDictionayByTypeId(15);
        for(Record r : rs){
            for(Record dic : dics){
                // A key of 0 always matches, so such an entry is marked 1 for every product.
                if ((r.getInt("CHANNEL_TYPE") & dic.getInt("DICTIONARY_KEY", 0L)) == dic.getInt("DICTIONARY_KEY", 0L)) {//按位与得原数，就是选中
                    r.put(dic.getString("DICTIONARY_NAME", ""), 1);
                } else {
                    r.put(dic.getString("DICTIONARY_NAME", ""), 0);
                }
            }
        }
        return rs;
    }

    /**
     * On success the product name is placed in the dynamic data. It fails if a regular product
     * already exists or the product cannot be found.
     */
    private ServiceResult checkSaveRegularProduct(String productId, String productName, int channelType){
        ServiceResult result = new ServiceResult();
        t_sys_product product = null;
        String sql = "select REGULAR_PRODUCT_ID,PRODUCT_ID,PRODUCT_NAME from t_mall_regular_product where PRODUCT_ID = '" + escapeSqlLiteral(productId) + "'";
        if (this.exists(sql)) {
            result.addErrorMessage("已配置该商品");
            return result;
        } else {
            product = GlobalLogics.getMallProductLogic().getProduct(productId);
            if (product != null) {
                result.setDynamicData(product.getProName());
                return result;
            }
        }
        result.addErrorMessage("不存在该商品或商品已下架");
        return result;
    }

    @Override
    public String getActiveCouponByKeyWordId(int keywordId) {
        // 查找有效的当前活动
        String sql = "select t1.bind_code from t_mall_active t1 where '" + DateUtils.now() + "' between " + "BEGIN_TIME and END_TIME and t1.ACTIVE_TYPE=7 and t1.KEYWORD_ID="+keywordId;
        // Only an activity of type 7 whose time window contains the current time is returned. If
        // none is found, an empty string is returned.
        Object o = getSqlExecutor_Read().executeScalar(sql,300);
        if(o!=null) {
            return o.toString();
        }else {
            return ""; // 没找到
        }
    }

    @Override
    public Record getActivePage(String activePageId) {
        return this.queryIdentity(t_mall_active_page.class, activePageId);
    }

    /**
     * A null or empty id gets a newly generated id and is inserted. A known id is updated, and an
     * unknown one is inserted with its given id.
     */
    @Override
    public ServiceResult saveActivePage(t_mall_active_page page) {
        ServiceResult result = new ServiceResult();
        String pageId = page.getActivePageId();
        if (page.getActivePageId() == null || "".equals(page.getActivePageId())) {
            page.setActivePageId(RandomUtils.generateStrId());
            result = this.insertIdentity(t_mall_active_page.class,page);
        }else if(this.exists(t_mall_active_page.class,pageId)){
            result = this.updateIdentity(t_mall_active_page.class,page);
        }else {
            result = this.insertIdentity(t_mall_active_page.class,page);
        }
        // Only after a successful save are the activity cache cleared and the activity job
        // refreshed.
        if(result.success()){
            clearActiveCache();
            t_mall_active active = queryEntity(t_mall_active.class,page.getActiveNo());
            updateActiveJob(active, 2);
        }
        return result;
    }

    @Override
    public Record getQrCodeImageUrlByActiveBindCode(String activeBindCode) {
        String activeNo = "";

        String sql = "select ACTIVE_NO from t_mall_active where BIND_CODE='" + escapeSqlLiteral(activeBindCode) + "'";

        Object o = this.getSqlExecutor_Read().executeScalar(sql);

        if (o != null) {
            activeNo = o.toString();
        }
        // An unknown bind code returns an empty URL instead of null.
        if(activeNo.isEmpty()){
            return Record.of("SUBSCRIBE_QRCODE","");
        }

        Record qrcode = GlobalLogics.getMallActiveLogic().getActiveQrCodeByActiveNo(activeNo).getFirstRecord();
        if(qrcode.size()>0){
            return Record.of("SUBSCRIBE_QRCODE",qrcode.getString("QRCODE_IMAGE_URL"));
        }

        return Record.of("SUBSCRIBE_QRCODE","");
    }

    @Override
    public Record getActiveTempGoal(String userId) {
        String sql = "select * from t_mall_active_temp_goals where CUSTOMER_ID = '" + escapeSqlLiteral(userId) + "'";
        return this.getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public void insertActiveTempGoal(Record goal) {
        String sql = "insert into t_mall_active_temp_goals(CUSTOMER_ID,CONSIGNEE,PHONE,PROVINCE,CITY,AREA,ADDRESS,GOAL) values ('" +
                escapeSqlLiteral(goal.getString("CUSTOMER_ID","")) + "','" +
                escapeSqlLiteral(goal.getString("CONSIGNEE","")) + "','" +
                escapeSqlLiteral(goal.getString("PHONE","")) + "','" +
                escapeSqlLiteral(goal.getString("PROVINCE","")) + "','" +
                escapeSqlLiteral(goal.getString("CITY","")) + "','" +
                escapeSqlLiteral(goal.getString("AREA","")) + "','" +
                escapeSqlLiteral(goal.getString("ADDRESS","")) + "','" +
                escapeSqlLiteral(goal.getString("GOAL","")) + "')";
        System.out.println("GGGG##########GGGG:" + sql);
        this.getSqlExecutorExtend().executeUpdate(sql);
    }

    @Override
    public void updateActiveTempGoal(Record goal) {
        // CUSTOMER_ID is set to its own value only so that every later clause can begin with a
        // comma. Empty fields are left unchanged.
        StringBuilder sql = new StringBuilder("update t_mall_active_temp_goals set CUSTOMER_ID = '" + escapeSqlLiteral(goal.getString("CUSTOMER_ID","")) + "'");

        if (!"".equals(goal.getString("CONSIGNEE"))) {
            sql.append(", CONSIGNEE = '" + escapeSqlLiteral(goal.getString("CONSIGNEE")) + "' ");
        }
        if (!"".equals(goal.getString("PHONE"))) {
            sql.append(", PHONE = '" + escapeSqlLiteral(goal.getString("PHONE")) + "' ");
        }
        if (!"".equals(goal.getString("PROVINCE"))) {
            sql.append(", PROVINCE = '" + escapeSqlLiteral(goal.getString("PROVINCE")) + "' ");
        }
        if (!"".equals(goal.getString("CITY"))) {
            sql.append(", CITY = '" + escapeSqlLiteral(goal.getString("CITY")) + "' ");
        }
        if (!"".equals(goal.getString("AREA"))) {
            sql.append(", AREA = '" + escapeSqlLiteral(goal.getString("AREA")) + "' ");
        }
        if (!"".equals(goal.getString("ADDRESS"))) {
            sql.append(", ADDRESS = '" + escapeSqlLiteral(goal.getString("ADDRESS")) + "' ");
        }
        if (!"".equals(goal.getString("GOAL"))) {
            sql.append(", GOAL = '" + escapeSqlLiteral(goal.getString("GOAL")) + "' ");
        }

        sql.append(" where CUSTOMER_ID = '" + escapeSqlLiteral(goal.getString("CUSTOMER_ID",""))+ "'");
        this.getSqlExecutor().executeUpdate(sql.toString());
    }

    /**
     * Undoes an exchange invitation when an activity order is refunded. Orders that are not part
     * of an activity, or that have no matching records, succeed without any change. It refuses
     * when the order was never paid or the inviter has already claimed a prize.
     */
    @Override
    public ServiceResult activeOrderReturn(String orderMainNo) {
        ServiceResult result = new ServiceResult();
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);
        if(orderMain.getInt("ORDER_CLASS")!= 2L){
            //不是活动类型的订单直接返回成功
            return result;
        }
        String sql = "select ID,SOURCE_CUSTOMER_ID,CUSTOMER_ID,STATUS from t_mall_active_customer where order_main_no='" + escapeSqlLiteral(orderMainNo) + "'";
        Record active = this.getSqlExecutor_Read().executeRecord(sql);
        if (active.size() <= 0) {
            //没找到活动直接返回成功
            return result;
        }
        if (active.getString("SOURCE_CUSTOMER_ID").isEmpty()) {
            //不是兑换活动直接返回成功
            return result;
        }

        if(active.getInt("STATUS")==0){
            //还没有支付成功的不解锁
            result.addErrorMessage("活动没有支付成功，不能退款");
            return result;
        }

        sql = "select INVITE_ID,IS_PRIZE from t_mall_active_invite where CUSTOMER_ID='" + escapeSqlLiteral(active.getString("SOURCE_CUSTOMER_ID")) + "' and ACTIVE_TYPE=1 and INVITE_COUNT>0 limit 1";
        Record invite = this.getSqlExecutor_Read().executeRecord(sql);
        if (invite.size() <= 0) {
            //此用户没有领取兑奖资格直接返回成功
            return result;
        }

        if(invite.getInt("IS_PRIZE")!=0){
            //此用户已经领取过兑换商品了
            result.addErrorMessage("邀请人已经兑换活动，不能退款");
            return result;
        }

        sql = "select * from t_mall_active_invite_detail where INVITE_ID='" + escapeSqlLiteral(invite.getString("INVITE_ID")) + "' and ACCEPT_CUSTOMER_ID='" + escapeSqlLiteral(active.getString("CUSTOMER_ID")) + "' and STATUS=1 ";
        Record inviteDetail = this.getSqlExecutor_Read().executeRecord(sql);
        if (inviteDetail.size() <= 0) {
            //此用户没有领去邀请码直接返回成功
            return result;
        }

        // 正式解锁
        List<String> updateSql = new ArrayList<>();
        // The three updates run in one transaction: the customer status is reset, the invite count
        // is decremented, and the invite detail is released. Either all of them apply or none do.
        updateSql.add("update t_mall_active_customer set STATUS=0 where ID="+active.getInt("ID"));
        updateSql.add("update t_mall_active_invite set INVITE_COUNT=INVITE_COUNT-1 where INVITE_ID='"+escapeSqlLiteral(invite.getString("INVITE_ID"))+"'");
        updateSql.add("update t_mall_active_invite_detail set STATUS=0 where INVITE_DETAIL_ID='"+escapeSqlLiteral(inviteDetail.getString("INVITE_DETAIL_ID"))+"'");
        return this.getSqlExecutorExtend().updateWithTrans(updateSql);
    }

    /**
     * Looks up by bind code in this order: activity QR code, then the activity's own bind code,
     * then the customer's own QR code. The first activity found wins. An empty code returns an
     * empty record.
     */
    @Override
    public Record getActiveByBindCodeOrActiveBindCode(String bindCode) {
        if (bindCode.isEmpty()) {
            return new Record();
        }
        // 先去活动二维码表里找
        Record active = new Record();
        Record r = this.getActiveQrCode(bindCode);
        if(r.size()>0){
            active = getActive(r.getString("ACTIVE_NO"));
            if (active.size() > 0) {
                return active;
            }
        }
        // 根据活动的bind_code查找
        if(active.size() == 0) {
            String sql = "select * from t_mall_active where BIND_CODE='" + escapeSqlLiteral(bindCode) + "'";
            active = this.getSqlExecutorExtend_Read().executeRecord(sql, 100);
            if (active.size() > 0) {
                return active;
            }
        }
        // 用户自带二维码
        if(active.size() == 0) {
            String sql = "select * from t_mall_customer_qrcode where BIND_CODE='" + escapeSqlLiteral(bindCode) + "'";
            Record cr = this.getSqlExecutorExtend_Read().executeRecord(sql, 100);
            active = getActive(cr.getString("active_no"));
            if (active.size() > 0) {
                return active;
            }
        }
        return active;
    }


    @Override
    public RecordSet getPunchList(String user_id) {
        String sql ="select ID,CUSTOMER_ID,CREATE_TIME,PUNCH_NUM from t_mall_active_punch where CUSTOMER_ID = '" + escapeSqlLiteral(user_id) + "' order by CREATE_TIME DESC";
        return this.getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public Long punch(String user_id, int count) {
        String sql = "insert into t_mall_active_punch(CUSTOMER_ID,PUNCH_NUM) values('" + escapeSqlLiteral(user_id) + "'," + count + ")";
        return this.getSqlExecutor().executeUpdate(sql);
    }

    /**
     * Backslashes are escaped before quotes, so the backslashes added here are not escaped again.
     * For example, a\'b becomes a\\''b. A null value is returned as null.
     */
    private static String escapeSqlLiteral(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Calls the wealth service over HTTP. Any failure, including an exception, is returned as an
     * error message and is never thrown.
     */
    @Override
    public ServiceResult chargeWealth(String customerId, Double amount, String changeType,String logMsg,String sendMsg){
        ServiceResult serviceResult = new ServiceResult();
        String url = GlobalConfig.get().getString("mirifen.gift.url",
                "http://user.example") + "/user/changeWealth";
        try {
            url = url + "?userId="+customerId;
            // The amount is sent in hundredths, and intValue truncates. For example, 12.345 gives
            // 1234.
            Double d = amount*100;
            url = url + "&wealth="+d.intValue();
            url = url +"&logMsg="+logMsg;
            if(changeType.equals("add")){//如果是充值就带上短信内容，否者不带
                url = url +"&sendMsg="+sendMsg;
            }
            url = url + "&addOrMinus="+changeType;
            log.info("调用充值:参数url="+url);
            String temp = HttpRequest.post(url, "");
            log.info("调用充值:result=" + temp);
            JSONObject result = new JSONObject(temp);
            log.info("调用充值:customer="+customerId+",冲值金额:"+amount);
            // Success requires the outer code "10000" and the inner data code 0. Any other reply
            // becomes an error carrying the inner message.
            if(result.getString("code").equals("10000")&&result.getJSONObject("data").getInt("code")==0){
                log.info("调用充值:result=customer="+customerId+",冲值金额:"+amount+"冲值完成");
            }else {
                serviceResult.addErrorMessage("充值失败:CUSTOMER_ID="+customerId+",原因:"+result.getJSONObject("data").getString("msg"));
            }
        }catch (Exception e){
            log.info("调用充值异常:result="+e.getMessage());
            serviceResult.addErrorMessage("调用充值异常:CUSTOMER_ID="+customerId+",原因:"+e.getMessage());
        }
        return serviceResult;
    }
}
