package com.mirifen.repertory.mallcustomerqrcode;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.Configuration;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.ImageMerge;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.aliyun.AliyunOSSDir;
import com.mirifen.entity.t_mall_customer_qrcode;
import com.mirifen.weixinapi.core.WeixinEntity;
import com.mirifen.weixinapi.core.exception.WexinReqException;
import com.mirifen.weixinapi.wxbase.wxmedia.JwMediaAPI;
import com.mirifen.weixinapi.wxuser.user.JwUserAPI;
import com.mirifen.weixinapi.wxuser.user.model.Wxuser;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.UUID;

public class MallCustomerQrcodeImpl extends  SQLExecutorBase implements  MallCustomerQrcodeLogic, Initializable {

    Configuration conf =  GlobalConfig.get();

    String uploadPath = imgStorage.directory;

    private static String sqlString(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public Wxuser getCutomer(String bindCode) {

        Wxuser wxuser = null;
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID from t_mall_customer_qrcode q join t_mall_customer c on q.customer_id=c.CUSTOMER_ID where q.bind_code='" +  sqlString(bindCode) + "'  LIMIT 1";
        try {
            String appId = getSqlExecutor_Read().executeScalar(sql).toString();

            log.info(sql + ",appId=" + appId);
            wxuser = JwUserAPI.getWxuser(WeixinEntity.getAccessToken(),appId );

        }catch (WexinReqException e){
            log.error("调用微信获取用户信息接口出错");
        }

        return  wxuser;
    }

    @Override
    public String getCutomerNick(String bindCode) {
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from t_mall_customer_qrcode q join t_mall_customer c on q.customer_id=c.CUSTOMER_ID where q.bind_code='" +  sqlString(bindCode) + "'  LIMIT 1";
        try {
            Record record = getSqlExecutor_Read().executeRecord(sql,5*60);
           return  record.getString("NICK_NAME","");
        }catch (Exception e){
            log.error("调用微信获取用户信息接口出错");
            return  "";        }


    }

    @Override
    public String getCutomerNickByOppenId(String  customerId) {
        String sql = "SELECT c.CHANNEL_CUSTOMER_ID,c.NICK_NAME from  t_mall_customer c   where c.CUSTOMER_ID='" +  sqlString(customerId) + "'  LIMIT 1";
        try {
            Record record = getSqlExecutor_Read().executeRecord(sql,5*60);
            return  record.getString("NICK_NAME","");

        }catch (Exception e){
            log.error("调用微信获取用户信息接口出错");
            return  "";
        }
    }

    @Override
    public ServiceResult saveScanRecord(Record record) {
        int qrcodeId = 0;
        String bindCode = "";
        String sql = "insert into t_mall_active_scan(ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,CREATE_TIME,ISNEW,VERSION_DETAIL_ID) values("
                + qrcodeId + ",'" + sqlString(record.getString("bindcode",""))+"','" + sqlString(record.getString("customer_id","")) + "'" +
                ",'" + DateUtils.now() +"','"+sqlString(record.getString("isNew","0"))+"','" + sqlString(record.getString("VERSION_DETAIL_ID","")) +"'" +
                ")";
        getSqlExecutor().executeUpdate(sql);
        return  null;
    }

    @Override
    public String getActiveNo() {
        String sql = "SELECT a.ACTIVE_NO from t_mall_active a where a.ACTIVE_NAME='图片传播活动' LIMIT 1";

        return getSqlExecutor_Read().executeRecord(sql,3600).getString("ACTIVE_NO");
    }

    @Override
    public void sendCoupon4NewCustomer(String customerId) {
        Integer amount = 10;
        String activeNo = getActiveNo();

        String bindCode = getActiveBindCode();
        Record record = new Record();
        ServiceResult serviceResult = GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId,bindCode,amount);
        if (serviceResult.success()){
            log.info("新用户优惠券发放成功.customerId="+customerId+"，优惠金额:"+amount);
        }else{
            log.info("新用户优惠券发放失败.customerId="+customerId+"，错误消息:"+serviceResult.getFirstErrorDescription());
        }
    }

    @Override
    public Record getStatistics(Integer activeType, String nickName, String customerId, String oppenId,int page,int count) {

        String sql =  "SELECT {0} " +
                "from t_mall_customer_qrcode  q JOIN t_mall_customer c on q.customer_id=c.CUSTOMER_ID  JOIN t_mall_active a on a.ACTIVE_NO=q.ACTIVE_NO " +
                " join t_mall_active_invite ai on ai.BIND_CODE=q.bind_code and ai.ACTIVE_NO=a.ACTIVE_NO " +
                " where a.ACTIVE_TYPE=" + activeType;

        if (StringUtil.isNotEmpty(nickName)){
            sql+= " and c.NICK_NAME like '%"+sqlString(nickName)+"%'";
        }
        if (StringUtil.isNotEmpty(customerId)){
            sql+= " and c.CUSTOMER_ID = '"+sqlString(customerId)+"'";
        }
        if (StringUtil.isNotEmpty(oppenId)){
            sql+= " and c.CHANNEL_CUSTOMER_ID = '"+sqlString(oppenId)+"'";
        }
        // quotes are doubled so that MessageFormat keeps them as literal quotes
        sql = sql.replace("'", "''");
        log.info("sql="+MessageFormat.format(sql,"count(1) as COUNT1"));
        int rowNum = (int)getSqlExecutor_Read().executeRecord(MessageFormat.format(sql,"count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = (rowNum / count);
            } else {
                page_count = (rowNum / count + 1);
            }
        }

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }

        String col = " q.bind_code,q.CUSTOMER_ID , c.NICK_NAME" +
                " ,ai.BALANCE_COUNT ,ai.UNAVAILABLE_COUNT ,ai.USED_COUNT ";
        sql =  MessageFormat.format(sql,col);

        sql += " ORDER BY q.ID desc LIMIT " + p + "," + count+" ";
        log.info("统计查询sql="+sql);
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

        Record out_rec = new Record();

        out_rec.put("ROWS_COUNT",rowNum);
        out_rec.put("PAGE_COUNT",page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE",1);
        }else  {
            out_rec.put("CURRENT_PAGE",page);
        };
        out_rec.put("PAGE_SIZE",count);
        out_rec.put("DATAS",cash);
        return  out_rec;
    }
    @Override
    public Record getSaleStatistics(int page, int count,QueryParams qp){

        String startTime = qp.getString("startTime","");
        String endTime =qp.getString("endTime","");
        try {
            if (!startTime.equals("")) {
            }
            if (!endTime.equals("")) {
                endTime = endTime + " 23:59:59";
            }
        }catch (Exception e){

        }

        String sql = " SELECT {0}  from t_mall_active_total t " +
                "left JOIN t_mall_release_version_detail t4 on t4.VERSION_DETAIL_ID=t.VERSION_DETAIL_ID  " +
                "where t.BIND_CODE='act_scan_code_active' $1 ";
        String where = "";

        if (startTime.length()>0) where += " AND t.CREATE_TIME >= '"+sqlString(startTime)+"' ";
        if (endTime.length()>0) where += " AND t.CREATE_TIME <= '"+sqlString(endTime)+"' ";

        sql = sql.replace("$1",where) ;
        // quotes are doubled so that MessageFormat keeps them as literal quotes
        sql = sql.replace("'", "''");
        log.info("sql="+MessageFormat.format(sql,"count(1) as COUNT1"));
        int rowNum = (int)getSqlExecutor_Read().executeRecord(MessageFormat.format(sql,"count(1) as COUNT1"), null).getInt("COUNT1");
        int page_count = 0;
        if (rowNum > 0) {
            if (rowNum % count == 0) {
                page_count = (rowNum / count);
            } else {
                page_count = (rowNum / count + 1);
            }
        }

        int p = 0;
        if (page == 0 || page == 1) {
            p = 0;
        } else {
            p = (page - 1) * count;
        }

        String col =  "  t.CREATE_TIME,   t4.VERSION_DETAIL_NAME, " +
                "sum(t.ORALLY_NUM1) ORALLY_NUM1," +
                "sum(t.ORALLY_NUM2) ORALLY_NUM2," +
                "sum(t.OTHER_LEVEL_NUM) OTHER_LEVEL_NUM," +
                "sum(t.INVITE_UV) INVITE_UV," +
                "sum(t.INVITE_COUNT) INVITE_COUNT," +
                "sum(t.COUPON_NUM2) COUPON_NUM2," +
                "sum(t.PAY_COUNT) PAY_COUNT," +
                "sum(t.PAY_ALL_COUNT) PAY_ALL_COUNT," +
                "sum(t.FIRST_PAGE_UV) FIRST_PAGE_UV," +
                "sum(t.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT," +
                "sum(t.SHARE_UV1) SHARE_UV1," +
                "sum(t.PAY_CLICK1) PAY_CLICK1," +
                "sum(t.PAY_CLICK2) PAY_CLICK2," +
                "sum(t.COUPON_NUM1) COUPON_NUM1 ," +
                "sum(t.COUPON1_NUM) COUPON1_NUM ," +
                "sum(t.CASH_USED_COUNT_FIRST) CASH_USED_COUNT_FIRST ," +
                "sum(t.CASH_USED_COUNT) CASH_USED_COUNT," +
                "sum(t.SUBSCRIBE_COUNT) SUBSCRIBE_COUNT," +
                "sum(t.LIMIT_ACTIVE_NUM) LIMIT_ACTIVE_NUM," +
                "sum(t.NEWS_CLICK) NEWS_CLICK," +
                "SUM(t.NEW_SUBSCRIBE_PAGE_UV) NEW_SUBSCRIBE_PAGE_UV_COUNT ";
        sql =  MessageFormat.format(sql,col);

        sql += " GROUP BY t.CREATE_TIME, CREATE_TIME,t4.VERSION_DETAIL_NAME  ORDER BY t.CREATE_TIME desc LIMIT " + p + "," + count+" ";
        log.info("统计查询sql="+sql);
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

        Record out_rec = new Record();

        out_rec.put("ROWS_COUNT",rowNum);
        out_rec.put("PAGE_COUNT",page_count);
        if (page == 0 || page == 1) {
            out_rec.put("CURRENT_PAGE",1);
        }else  {
            out_rec.put("CURRENT_PAGE",page);
        };
        out_rec.put("PAGE_SIZE",count);
        out_rec.put("DATAS",cash);
        return  out_rec;
    }

    @Override
    public Record getStatisticsDetail( int page, int count,String bindCode, String customerId) {
        String sql = "SELECT o.CONSIGNEE_NAME,o.CONSIGNEE_PHONE,o.ORDER_MAIN_NO,o.STATUS,o.ARRIVED_TIME,o.DELIVED_TIME,o.COMPLETE_TIME," +
                "om.CUSTOMER_ID,om.CREATE_TIME,c.NICK_NAME from " +
                "t_mall_order_main om " +
                "join t_mall_order o  on om.ORDER_MAIN_NO=o.ORDER_MAIN_NO " +
                "join t_mall_customer_qrcode aq  on aq.bind_code=om.BIND_CODE" +
                " join t_mall_customer c  on c.CUSTOMER_ID=aq.CUSTOMER_ID " +
                " where  om.BIND_CODE='"+sqlString(bindCode)+"' and o.`STATUS`<>0 and om.CUSTOMER_ID<>'"+sqlString(customerId)+"' ORDER BY om.CREATE_TIME desc";

        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);

        Record out_rec = new Record();

        out_rec.put("DATAS",cash);
        return  out_rec;
    }
    @Override
    public Record getStatisticsCouponDetail(String bindCode, String customerId) {
        String sql =  "SELECT c.TICKET_NAME,c.`STATUS`,c.TICKET_AMOUNT,c.USED_TIME,c.END_TIME,cb.TICKET_BATCH_NAME " +
                "from t_mall_cashticket_batch cb " +
                "join t_mall_cashticket c on cb.TICKET_BATCH_ID=c.TICKET_BATCH_ID " +
                "join t_mall_cashticket_customer cc on cc.TICKET_ID=c.TICKET_ID " +
                "join t_mall_active_cashticket tac on tac.TICKET_BATCH_ID=cb.TICKET_BATCH_ID " +
                " where tac.BIND_CODE='"+sqlString(bindCode)+"' and cc.CUSTOMER_ID='"+sqlString(customerId)+"' ORDER BY cb.CREATE_TIME desc ";



        Record out_rec = new Record();

        out_rec.put("DATAS",getSqlExecutor_Read().executeRecordSet(sql));

        return  out_rec;
    }

    @Override
    public Record getProductGroup(String groupId) {
        String sql = "SELECT pq.GROUP_ID,GROUP_NAME,CREATE_TIME,DELETE_TIME,SALE_PRICE,PRICE," +
                "GROUP_UNIT,SUMMARY,CONTENT,STATUS,SORT,BALANCE_COUNT,LIMIT_BUY_COUNT," +
                "DETAIL_TEMPLATE_FILE,LIST_TEMPLATE_FILE,LIMIT_COUNT,GROUP_OTHER_NAME " +
                "from t_sys_product_group pq where pq.GROUP_ID='"+sqlString(groupId)+"' ORDER BY pq.CREATE_TIME desc LIMIT 1";
        return (getSqlExecutor_Read().executeRecord(sql));
    }

    @Override
    public Boolean uploadMedis( t_mall_customer_qrcode qrcode,boolean isMerge,Integer xx,Integer yy ){
        return uploadMedis( qrcode,WeixinEntity.getAccessToken(),0,isMerge,xx,yy);
    }

    private Boolean uploadMedis( t_mall_customer_qrcode qrcode,String acessToken,Integer platFormId,boolean isMerge,Integer xx,Integer yy ){
        String postpath = AliyunOSSDir.TEMP_IMG_STORAGE.getPath() + getTempleteFileName4activeNo(qrcode.getActiveNo());


        return uploadMedisBase(qrcode,acessToken,platFormId,postpath,isMerge,xx,yy);
    }
    private Boolean uploadMedisBase( t_mall_customer_qrcode qrcode,String acessToken,Integer platFormId,String postpath,boolean isMerge,Integer xx,Integer yy ) {
        String postUrl = UUID.randomUUID().toString().replace("-", "") + ".png";
        qrcode.setPoster(postUrl);
        String fileName = qrcode.getQrcodeImageUrl().replace( "imgStorage/qrcode", "").substring(1);
        if (fileName.startsWith("/")) {
            fileName = fileName.substring(1);
        }
        String offset = getQrcodeOffset(qrcode.getActiveNo());
        int x = Integer.valueOf(offset.split(",")[0]);
        int y = Integer.valueOf(offset.split(",")[1]);
        String mediaId = "";
        try {
            reGenerateionQrcode(qrcode);
            log.info("uploadMedis 文件url" +qrcode.getBindCode()+"^^^^^" + postpath + "^^^^^" + AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName + "^^^^^" +
                    (uploadPath + "/" + postUrl).replace("//", "/") + "^^^^^" + postUrl);

            log.info("是否合成昵称:"+isMerge);
            if (isMerge) {

                String nickName = GlobalLogics.getMallCustomerLogic().getCustomer(qrcode.getCustomerId(), 0).getNickName();
                if (StringUtil.isNotEmpty(nickName)){

                    ImageMerge.composePic4Nick(postpath,
                            (AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName),
                            postUrl, x, y,StringUtil.isNotEmpty(nickName) ? nickName:"",xx,yy);
                }else{
                    ImageMerge.composePic(postpath,
                            (AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName),
                            postUrl, x, y);
                }
                log.info("是否合成昵称:"+isMerge+",nick="+nickName);
            } else {
                ImageMerge.composePic(postpath,
                        (AliyunOSSDir.QRCODE_IMG_ROOT_STORAGE.getPath() + fileName),
                        postUrl, x, y);
            }

            String posterUrl = conf.getString("aliyun.oss.endpoint", "http://oss-cn-beijing.aliyuncs.com")
                    + "/" + AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + qrcode.getPoster();
            log.info("uploadMedis 文件url2" +qrcode.getBindCode() +"^^^^^"+ posterUrl);
            mediaId = JwMediaAPI.uploadMedia(acessToken, "image", posterUrl).getMedia_id();

        }catch (IOException e){

            log.info("uploadMedis 合成海报出错:"+e.getMessage()+","+qrcode.getBindCode());
            return  false;
        } catch (WexinReqException e) {
            log.info("uploadMedis 重新上传海报素材出错:"+e.getMessage()+","+qrcode.getBindCode());
            return  false;
        } catch (Exception e){
            log.info("uploadMedis 更新海报素材出错:"+e.getMessage()+","+qrcode.getBindCode());
            return  false;
        }


            if (StringUtil.isNotEmpty(mediaId)) {
                log.info("素材:" + mediaId);
                qrcode.setMediaId(mediaId);
                qrcode.setPoster(AliyunOSSDir.POSTER_IMG_STORAGE.getPath().replace("$date", DateUtils.formatDate(new Date(), "yyyyMMdd")) + postUrl);
                String sql = "UPDATE t_mall_customer_qrcode set media_id='" + sqlString(mediaId) + "',poster='" + sqlString(qrcode.getPoster()) + "'  where active_no='" + sqlString(qrcode.getActiveNo()) +
                        "' and customer_id='" + sqlString(qrcode.getCustomerId()) + "'";
                getSqlExecutor().executeUpdate(sql);
                log.info("已更新海报模板" + mediaId);
                return true;
            } else {
                return false;
            }

    }

}
