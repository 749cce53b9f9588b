package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.Encoders;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.custservice.multicustservice.JwMultiCustomerAPI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import org.apache.commons.lang.StringUtils;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable {
    String imageUrl = conf.getString("service.qrcode.imgUrlPattern", "");

    @Override
    public Record getGiftShare(String userId, String orderMainNo) {
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);
        //订单不对应
        if (!orderMain.getString("CUSTOMER_ID").equals(userId)) {
            log.info("订单号:" + orderMainNo + ",订单customerId=" + orderMain.getString("CUSTOMER_ID") + ",当前customerId=" + userId + ",不对应");
            return Record.of(
                    "title", "",
                    "digest", "",
                    "image", "",
                    "url", "",
                    "status", 0,
                    "message", "用户订单不对应"
            );
        }
        //订单未付款
        if (orderMain.getInt("STATUS") <= 2 || orderMain.getInt("STATUS") >= 20) {
            log.info("订单号:" + orderMainNo + ",订单状态" + orderMain.getInt("STATUS") + ",未付款");
            return Record.of(
                    "title", "",
                    "digest", "",
                    "image", "",
                    "url", "",
                    "status", 0,
                    "message", "该订单暂时不能分享"
            );
        }

        //绑定码不存在
        if (orderMain.getString("BIND_CODE").isEmpty()) {
            log.info("订单号:" + orderMainNo + ",订单BIND_CODE=" + orderMain.getString("BIND_CODE", "") + ",绑定码不存在");
            return Record.of(
                    "title", "",
                    "digest", "",
                    "image", "",
                    "url", "",
                    "status", 0,
                    "message", "绑定码不存在"
            );
        }
        // SHARE_MEDIA from the active QR code picks the material. That material's URL, image and
        // text make the share card.
        Record qrCode = this.getActiveQrCode(orderMain.getString("BIND_CODE"));

        String mediaId = qrCode.getString("SHARE_MEDIA");//shareMedicaId
        Record media = GlobalLogics.getMallWechatLogic().getMediaByMediaId(mediaId, 300);
        if (media.size() > 0) {
            // The buyer is messaged only when the material exists, and the cache check inside
            // keeps it to once per order.
            sendPaySuccessGiftMessage(userId, orderMainNo);
            String url = media.getString("URL");
            // The share link carries the order number and its signature, so the landing page can
            // check that the number was not changed.
            url += "?ordermainno=" + orderMainNo + "&signs=" + getSign(orderMainNo);
            String imageUrl = media.getString("IMAGE_URL");
            // IMAGE_URL is taken as a path on server.web.host and made absolute.
            imageUrl = "http://" + GlobalConfig.get().getString("server.web.host") + "" + imageUrl;
            String digest = media.getString("DIGEST");
            String title = media.getString("TITLE");

            return Record.of(
                    "title", title,
                    "digest", digest,
                    "image", imageUrl,
                    "url", url,
                    "status", 1,
                    "message", ""
            );
        } else {
            return Record.of(
                    "title", "",
                    "digest", "",
                    "image", "",
                    "url", "",
                    "status", 0,
                    "message", "素材不存在"
            );
        }
    }

    /**
     * MD5 of "<source>_<key>", where the key comes from config. Any checker must use the same
     * format and key.
     */
    private String getSign(String sourceString) {
        String key = GlobalConfig.get().getString("fengxuan.key", "999");
        return Encoders.toMD5(sourceString + "_" + key);
    }

    // 转义拼入SQL字符串字面量的值
    private static String escapeGiftSqlValue(String value) {
        // Backslashes are doubled first, then quotes, so the backslashes added for quotes are not
        // doubled again. Null passes through as null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public ServiceResult SaveTackGiftMessage(String userId, String giftId, String content) {
        ServiceResult result = new ServiceResult();
        // The 200 limit counts Java chars, not bytes or code points.
        if (content.length() > 200) {
            result.addErrorMessage("留言长度不能超过200字符");
            return result;
        }
        // The update only hits a gift addressed to this user. If nothing matches, "留言失败" is
        // returned.
        String sql = "update t_mall_gift set ANSWER='" + escapeGiftSqlValue(content) + "'  where GIFT_ID='" + escapeGiftSqlValue(giftId) + "' and TO_USER_ID='" + escapeGiftSqlValue(userId) + "'";
        long i = getSqlExecutor().executeUpdate(sql);
        if (i <= 0) result.addErrorMessage("留言失败");
        return result;
    }

	/**
	 * This messages both sides once a gift is received: the receiver with links to their gifts,
	 * and the giver with the receiver's nickname. It returns false when the user has no such gift.
	 */
	private boolean sendTackGiftMessage(String userId,String giftId){
        String sql="select * from t_mall_gift where to_user_id='"+escapeGiftSqlValue(userId)+"' and gift_id='"+escapeGiftSqlValue(giftId)+"'";
        Record r=getSqlExecutor_Read().executeRecord(sql);
        if(r.size()>0){
            String web ="http://"+GlobalConfig.get().getString("server.web.host","mall.example");
            String myGiftUrl=web+"/active/pleaseYogurt/gift_1.html";
            String useGiftUrl=web+"/";
            String giftUrl=web+"/active/pleaseYogurt/index.html";
            String content="恭喜你已领取"+r.getString("FROM_NAME")+"请吃的悦品，悦品六盒装已存入账户，可在个人中心—<a href='"+myGiftUrl+"'>我的礼物</a>中查看，也可以<a href='"+useGiftUrl+"'>现在享用</a>。\r\n\r\n"
                    +"<a href='"+giftUrl+"'>我也要请好友吃悦品。</a>";
            t_mall_customer customer= GlobalLogics.getMallCustomerLogic().getCustomer(userId, 300);
            String openId="";
            String nickName="";
            if(customer!=null){
                openId=customer.getChannelCustomerId();
                nickName=customer.getNickName();
            }
            // Each message is skipped if that party has no open id.
            if(!openId.isEmpty()){
                JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),openId,content);
            }
            //给赠送人发送微信消息
            openId= GlobalLogics.getMallCustomerLogic().getOpenIdByCustomerId(r.getString("FROM_USER_ID"),1);
            if(!openId.isEmpty()){
                content=nickName+"领取了您的真爱悦品，并回复了么么哒。<a href='"+giftUrl+"'>再请一次</a>。\n";
                JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(),openId,content);
            }
            return true;
        }
        return false;
    }
 
    @Override
    public ServiceResult saveGiftAccount(String userId, String giftId) {
        ServiceResult result = new ServiceResult();
        return result;
    }

    @Override
    public ServiceResult useGiftToPay(Context ctx, String giftId, String giftDetailId) {
        ServiceResult result = new ServiceResult();
        //根据giftId查询出真实的skuid保存到cacheItem
        String userId = ctx.getUser_id();
        if (giftId.isEmpty()) {
            result.addErrorMessage("没有选择可用的礼品");
        }
        String giftString = "";
        if (!giftDetailId.isEmpty()) {
            giftString = " and t2.GIFT_DETAIL_ID='" + escapeGiftSqlValue(giftDetailId) + "' ";
        }
        // Only gifts with status 2 or 3 qualify, and only details with status 0. When giftDetailId
        // is given, just that detail is picked.
        String sql = "select t1.GIFT_ID,t2.GIFT_DETAIL_ID,t2.GROUP_ID,t2.PRODUCT_TYPE,t2.PRODUCT_ID,t2.QUANTITY " +
                " from t_mall_gift t1 inner join t_mall_gift_detail t2 on t1.gift_id=t2.gift_id" +
                " where t1.status in(2,3) and  t2.status=0 and t1.TO_USER_ID='" + escapeGiftSqlValue(userId) + "' and t1.gift_id='" + escapeGiftSqlValue(giftId) + "' " + giftString;
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);

        String s = "";
        if (rs.size() == 0) {
            result.addErrorMessage("没有礼品可使用");
            return result;
        }
        for (Record r : rs) {
            String productId;
            // PRODUCT_TYPE 2 means a group, so GROUP_ID is sent as productId.
            if (r.getInt("PRODUCT_TYPE") == 2) {
                productId = r.getString("GROUP_ID");
            } else {
                productId = r.getString("PRODUCT_ID");
            }
            s += "{\"giftId\":\"" + r.getInt("GIFT_ID") + "\",\"giftDetailId\":\"" + r.getInt("GIFT_DETAIL_ID") + "\",\"groupType\":" + r.getInt("PRODUCT_TYPE") + ",\"productId\":\"" + productId + "\",\"quantity\":" + r.getInt("QUANTITY") + "},";
        }

        if (!s.isEmpty()) {
            // This drops the trailing comma, so the pieces form a valid JSON array once wrapped in
            // brackets.
            s = s.substring(0, s.length() - 1);

            CacheItemType cacheItemType = new CacheItemType();
            cacheItemType.setTypeId(CacheItemConstants.buyCacheKeyType.pleaseSuYougurt);

            // The returned result replaces the one built here, so any earlier error message is
            // lost.
            result = GlobalLogics.getMallOrderLogic().setBuyProductOrGroup(ctx, "[" + s + "]", cacheItemType);
        } else {
            result.addErrorMessage("没有礼品可使用");
        }

        return result;
    }

    @Override
    public RecordSet getActiveByActiveType(int activeType, String bindCode) {
        String sql = "select * from t_mall_active where ACTIVE_TYPE=" + activeType;
        if (!bindCode.isEmpty()) {
            // A bind code of 32 or more characters is looked up through the QR-code table. A
            // shorter one matches t_mall_active.BIND_CODE directly. An empty code returns every
            // active of the type.
            if (bindCode.length() >= 32) {
                sql = "SELECT a.* from t_mall_active_qrcode q JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO  where q.BIND_CODE='" + escapeGiftSqlValue(bindCode) + "' and a.ACTIVE_TYPE=" + activeType;
            } else {
                sql = "select * from t_mall_active where ACTIVE_TYPE=" + activeType + " and BIND_CODE='" + escapeGiftSqlValue(bindCode) + "'";
            }
        }
        return getSqlExecutorExtend_Read().executeRecordSet(sql);
    }

    @Override
    public void sendPaySuccessGiftMessage(String userId, String orderMainNo) {
        String sendContent = "您请的酸奶已支付成功，<a href='http://" + GlobalConfig.get().getString("server.web.host") + "/active/pleaseYogurt/goPay.html?orderno=" + orderMainNo + "'>请点击送TA</a>吧";

        // The memcached key joins the user id with the hash of the full message text, which
        // includes the order number. So each user/order pair gets its message at most once while
        // the cache entry lives. If the text changes, the key changes too.
        String isSend = (String) SpyMemcachedUtil.getInstance().get("mirifen_pleaseSuanNai_Send_" + userId + sendContent.hashCode());
        if (isSend == null || !isSend.equals("1")) {
            t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(userId, 300);
            if (customer != null) {
                JwMultiCustomerAPI.sendText(WeixinEntity.getAccessToken(), customer.getChannelCustomerId(), sendContent);
                // The flag is written only after a send to a known customer. If no customer is
                // found, a later call will try again.
                SpyMemcachedUtil.getInstance().put("mirifen_pleaseSuanNai_Send_" + userId + sendContent.hashCode(), "1");
            }
        }
    }

    @Override
    public ServiceResult RefundGift(String orderMainNo) {
        ServiceResult result = new ServiceResult();
        String sql = "select * from t_mall_gift where ORDER_MAIN_NO='" + escapeGiftSqlValue(orderMainNo) + "'";
        Record r = getSqlExecutor_Read().executeRecord(sql);
        if (r.size() > 0) {
            // Statuses 3 and 4 count as used and block a refund. Any other found gift is reset to
            // 0, and its details are set to -1.
            if (r.getInt("STATUS") == 3 || r.getInt("STATUS") == 4) {
                result.addErrorMessage("礼物已经使用，不能退款");
                return result;
            }
            List<String> updateSql = new ArrayList<>();
            updateSql.add("update t_mall_gift set status=0  where ORDER_MAIN_NO='" + escapeGiftSqlValue(orderMainNo) + "'");
            updateSql.add("update t_mall_gift_detail set status=-1 where GIFT_ID in(select GIFT_ID from t_mall_gift where ORDER_MAIN_NO='" + escapeGiftSqlValue(orderMainNo) + "')");
            // Both updates run in one transaction, so the gift and its details change together. If
            // no gift row matches, the result comes back empty, with no error.
            result = getSqlExecutorExtend().updateWithTrans(updateSql);
        }
        return result;
    }

    @Override
    public Record giftOrderList(String str_order_main_no, String str_use_order_main_no, String str_from_name, String str_to_name,
                                           String str_phone, String str_status, String str_sub_status, int page, int count) {
        SQLExecutor se = getSqlExecutor_Read();
        // The RIGHT JOIN keeps gifts that have no detail rows, so those list with null detail
        // columns. The LEFT JOIN to orders means phone and address are null until a detail has
        // been used on an order.
        String sql0 = "select {0} from t_mall_gift_detail d RIGHT JOIN t_mall_gift g ON g.GIFT_ID = d.GIFT_ID LEFT JOIN t_mall_order o ON d.USE_ORDER_MAIN_NO = o.ORDER_MAIN_NO WHERE 1=1 ";
        String sql = "select d.GIFT_DETAIL_ID,g.GIFT_ID,g.ORDER_MAIN_NO,d.USE_ORDER_MAIN_NO, g.FROM_USER_ID,g.FROM_NAME,g.TO_USER_ID,g.TO_NAME,g.CREATE_TIME, " +
                "d.PRODUCT_NAME,d.QUANTITY,d.AMOUNT,g.`STATUS`,d.`STATUS` as SUB_STATUS, o.CONSIGNEE_PHONE,o.CONSIGNEE_PROVINCENAME,o.CONSIGNEE_CITYNAME,o.CONSIGNEE_AREANAME, " +
                "o.CONSIGNEE_ADDR,o.CONSIGNEE_HOUSENUM " +
                "from t_mall_gift_detail d RIGHT JOIN t_mall_gift g ON g.GIFT_ID = d.GIFT_ID LEFT JOIN t_mall_order o ON d.USE_ORDER_MAIN_NO = o.ORDER_MAIN_NO WHERE 1=1 ";

        // 查询条件同时用于列表和总数
        String where = "";
        if (StringUtils.isNotEmpty(str_order_main_no)) {
            where += "AND g.ORDER_MAIN_NO = '" + escapeGiftSqlValue(str_order_main_no) + "'";
        }
        if (StringUtils.isNotEmpty(str_use_order_main_no)) {
            where += "AND d.USE_ORDER_MAIN_NO = '" + escapeGiftSqlValue(str_use_order_main_no) + "'";
        }
        if (StringUtils.isNotEmpty(str_from_name)) {
            where += "AND g.FROM_NAME LIKE '%" + escapeGiftSqlValue(str_from_name) + "%'";
        }
        if (StringUtils.isNotEmpty(str_to_name)) {
            where += "AND g.TO_NAME LIKE '%" + escapeGiftSqlValue(str_to_name) + "%'";
        }
        if (StringUtils.isNotEmpty(str_phone)) {
            where += "AND o.CONSIGNEE_PHONE = '" + escapeGiftSqlValue(str_phone) + "'";
        }
        // "-1" means no status filter. The value is compared as a quoted string, even though
        // STATUS is numeric.
        if (StringUtils.isNotEmpty(str_status) && !"-1".equals(str_status)) {
            where += "AND g.`STATUS` = '" + escapeGiftSqlValue(str_status) + "'";
        }
        if (StringUtils.isNotEmpty(str_sub_status) && !"-1".equals(str_sub_status)) {
            where += "AND d.`STATUS` = '" + escapeGiftSqlValue(str_sub_status) + "'";
        }
        sql += where;
        // The count reuses the same FROM/JOIN text as the list, through sql0's {0} placeholder,
        // plus the same where string. The two must stay in step, or ROWS_COUNT and PAGE_COUNT will
        // disagree with DATAS.
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1") + where, null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            // Page count rounds up. For example, 45 rows at 20 per page gives 45/20 = 2 plus 1 for
            // the remainder, so 3 pages. With 0 rows it stays 0. A count of 0 would divide by zero
            // here.
            if (rowNum % count == 0) {
                page_count = rowNum / count;
            } else {
                page_count = rowNum / count + 1;
            }
        }
        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            // Pages count from 1, and page 0 is treated as page 1. For example, page 3 with count
            // 20 starts at offset 40.
            p = (page - 1) * count;
        }
        // Sorting by newest gift first, applied after the filters, keeps the offset stable between
        // calls. MySQL LIMIT takes the offset first, then the row count.
        sql += " ORDER BY g.CREATE_TIME DESC LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql);

        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE", 1);
        } else {
            out_rec.put("CURRENT_PAGE", page);
        }
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);

        return out_rec;
    }
}
