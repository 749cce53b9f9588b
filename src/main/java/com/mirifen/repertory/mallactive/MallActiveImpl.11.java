package com.mirifen.repertory.mallactive;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.LocalUtils;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.entity.t_sys_city;
import java.text.MessageFormat;

public class MallActiveImpl extends SQLExecutorBase implements MallActiveLogic, Initializable{


    @Override
    public Record getActiveAnalysisCountry(Context ctx, String activeNo, String startTime, String endTime, int page, int count) {

        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "SELECT {0} from \n" +
                "(select 1 as order1,t1.CITY_ID,t2.CITY_NAME,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.FIRST_PAGE_UV)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,(sum(t1.PAY_all_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,(sum(t1.PAY_all_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 cbb ,sum(t1.PAY_ALL_COUNT) npgms ,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_all_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT) npsys ,(sum(CASH_USED_COUNT)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs from t_mall_active_citytotal t1 inner join t_sys_city t2 on t1.city_id=t2.city_id \n" +
                "inner join t_mall_active t3 on t1.city_id=t3.city_id and (t3.active_type=1 or t1.city_id=-1) \n" +
                "where 1=1 $1 \n" +
                "group by t1.CITY_ID,t2.CITY_NAME \n" +
                "   union all \n" +
                "select 2 as order1, '-1' as CITY_ID,'全国地推' CITY_NAME,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.FIRST_PAGE_UV)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,(sum(t1.PAY_all_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,(sum(t1.PAY_all_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 cbb ,sum(t1.PAY_all_COUNT) npgms ,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_all_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT) npsys ,(sum(CASH_USED_COUNT)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs from t_mall_active_citytotal t1 where t1.city_id=-1 and t1.QRCODE_CLASS=1 \n" +
                " $1 \n" +
                "   union all \n" +
                "select 3 as order1,'-1' as CITY_ID,'全国地推首层' CITY_NAME,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.SHARE_UV1)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,(sum(t1.PAY_all_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,(sum(t1.PAY_all_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 cbb ,sum(t1.PAY_ALL_COUNT) npgms ,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_all_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT) npsys ,(sum(CASH_USED_COUNT)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs from t_mall_active_citytotal t1 \n" +
                " where t1.city_id=-1 and t1.LEVEL in(1,2) and t1.QRCODE_CLASS=1 $1 \n" +
                " union all select 4 as order1,'-1' as CITY_ID,'全国' CITY_NAME,sum(t1.SCAN_COUNT) SCAN_COUNT,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SCAN_COUNT))*100 yxl,sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "(sum(t1.FIRST_PAGE_UV)/sum(t1.SUCCESS_SHARE_COUNT)) dkl, (sum(t1.PAY_CLICK2)/sum(t1.FIRST_PAGE_UV))*100 shouyzhl,sum(t1.COUPON_NUM1) COUPON_NUM1,sum(t1.COUPON_NUM2) COUPON_NUM2,sum(t1.ORALLY_NUM1) ORALLY_NUM1,sum(t1.ORALLY_NUM2) ORALLY_NUM2,sum(t1.NO_COUPON_NUM) NO_COUPON_NUM,sum(t1.ALL_LEVEL_NUM) ALL_LEVEL_NUM,(sum(t1.PAY_all_COUNT)/sum(t1.FIRST_PAGE_UV))*100 gmzhl,(sum(t1.PAY_all_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 cbb ,sum(t1.PAY_ALL_COUNT) npgms ,(sum(t1.CASH_USED_COUNT)/sum(t1.PAY_all_COUNT))*100 shiyzhl ,sum(CASH_USED_COUNT) npsys ,(sum(CASH_USED_COUNT)/sum(t1.SUCCESS_SHARE_COUNT)) gmxs from t_mall_active_citytotal t1 \n" +
                " where t1.city_id=-1 $1 \n" +
                ") t1";

        // 添加搜索条件
        String where = "";

        if (startTime.length() > 0) {
            where = where + " AND t1.CREATE_TIME >= '" + escapeSqlString(startTime) + "' ";
        }
        if (endTime.length() > 0) {
            where = where + " AND t1.CREATE_TIME <= '" + escapeSqlString(endTime) + "' ";
        }

        sql0 = sql0.replace("'", "''");
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1").replace("$1", where), null).getInt("COUNT1");

        int page_count = 0;

        if (rowNum > 0) {

            if (rowNum % count == 0) page_count = rowNum / count;
            else page_count = rowNum / count + 1;
        }

        String soldListColumn = "'" + DateUtils.formatDate(startTime,"MM月dd日") + "-" + DateUtils.formatDate(endTime,"MM月dd日") + "' as CREATE_TIME,t1.* ";
        String sql = MessageFormat.format(sql0, soldListColumn).replace("$1", where);

        int p = 0;
        if (page == 0 || page == 1) p = 0;
        else p = (page - 1) * count;

        sql += " ORDER BY " + "t1.order1,t1.gmxs DESC" + " LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) out_rec.put("CURRENT_PAGE", 1);
        else out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    @Override
    public Record getActiveAnalysisCity(Context ctx, String startTime, String endTime, int page, int count) {

        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "SELECT {0} from \n" +
                "(select t1.CITY_ID,t2.CITY_NAME,IFNULL(t1.QY_MC,'') QY_MC,sum(PAY_CLICK2)/sum(FIRST_PAGE_UV)*100 syzhl,sum(PAY_CLICK1)/sum(PAY_CLICK2)*100 bdyzhl,\n" +
                "sum(PAY_ALL_COUNT)/sum(PAY_CLICK1)*100 cgzfl,sum(INVITE__PAGE_SHARE_COUNT)/sum(PAY_ALL_COUNT)*100 yqyzhl,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 yxl,\n" +
                "(sum(t1.SHARE_UV1)+sum(t1.SHARE_UV2))/sum(t1.SUCCESS_SHARE_COUNT) dkl,\n" +
                "sum(CASH_USED_COUNT)/sum(PAY_ALL_COUNT)*100 gmzhl,sum(FIRST_PAGE_UV) FIRST_PAGE_UV,sum(SCAN_COUNT) SCAN_COUNT,sum(t1.NEWS_CLICK) NEWS_CLICK,\n" +
                "sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "sum(IFNULL(t1.CORPORATE_NUM,0)) CORPORATE_NUM,\n" +
                "sum(t1.SHARE_UV1) SHARE_UV1,sum(t1.PAY_ALL_COUNT) PAY_ALL_COUNT,\n" +
                "sum(t1.CASH_USED_COUNT) CASH_USED_COUNT,(sum(t1.PAY_ALL_COUNT)/sum(t1.SCAN_COUNT))*100 cbb,sum(t1.PAY_COUNT) PAY_COUNT,sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs from t_mall_active_citytotal t1 inner join t_sys_city t2 on t1.city_id=t2.city_id \n" +
                "inner join t_mall_active t3 on t1.city_id=t3.city_id and (t3.active_type=1 or t1.city_id=-1)\n" +
                "where 1=1 $1 \n" +
                "group by t1.CITY_ID,t2.CITY_NAME\n" +
                "   union \n" +
                "select '-1' as CITY_ID,'全国' CITY_NAME,IFNULL(t1.QY_MC,'') QY_MC,sum(PAY_CLICK2)/sum(FIRST_PAGE_UV)*100 syzhl,sum(PAY_CLICK1)/sum(PAY_CLICK2)*100 bdyzhl,\n" +
                "sum(PAY_ALL_COUNT)/sum(PAY_CLICK1)*100 cgzfl,sum(INVITE__PAGE_SHARE_COUNT)/sum(PAY_ALL_COUNT)*100 yqyzhl,\n" +
                "(sum(t1.SUCCESS_SHARE_COUNT)/sum(t1.SUCCESS_SHARE_COUNT))*100 yxl,\n" +
                "(sum(t1.SHARE_UV1)+sum(t1.SHARE_UV2))/sum(t1.SUCCESS_SHARE_COUNT) dkl,\n" +
                "sum(CASH_USED_COUNT)/sum(PAY_ALL_COUNT)*100 gmzhl,sum(FIRST_PAGE_UV) FIRST_PAGE_UV,sum(SCAN_COUNT) SCAN_COUNT,sum(t1.NEWS_CLICK) NEWS_CLICK,\n" +
                "sum(t1.SUCCESS_SHARE_COUNT) SUCCESS_SHARE_COUNT,\n" +
                "sum(IFNULL(t1.CORPORATE_NUM,0)) CORPORATE_NUM,\n" +
                "sum(t1.SHARE_UV1) SHARE_UV1,sum(t1.PAY_ALL_COUNT) PAY_ALL_COUNT,\n" +
                "sum(t1.CASH_USED_COUNT) CASH_USED_COUNT,(sum(t1.PAY_ALL_COUNT)/sum(t1.SCAN_COUNT))*100 cbb,sum(t1.PAY_COUNT) PAY_COUNT,sum(t1.INVITE_UV)/sum(t1.PAY_ALL_COUNT) cgyqbl,sum(t1.INVITE_COUNT)/sum(t1.INVITE_UV) yqxs from t_mall_active_citytotal t1 \n" +
                " where t1.city_id=-1 $1 \n" +
                ") t1";

        // 添加搜索条件
        String where = "";

        if (startTime.length() > 0) {
            where = where + " AND t1.CREATE_TIME >= '" + escapeSqlString(startTime) + "' ";
        }
        if (endTime.length() > 0) {
            where = where + " AND t1.CREATE_TIME <= '" + escapeSqlString(endTime) + "' ";
        }

        sql0 = sql0.replace("'", "''");
        int rowNum = (int) se.executeRecord(MessageFormat.format(sql0, "count(1) as COUNT1").replace("$1", where), null).getInt("COUNT1");

        int page_count = 0;

        if (rowNum > 0) {

            if (rowNum % count == 0) page_count = rowNum / count;
            else page_count = rowNum / count + 1;
        }

        String soldListColumn = "'" + DateUtils.formatDate(startTime,"MM月dd日") + "-" + DateUtils.formatDate(endTime,"MM月dd日") + "' as CREATE_TIME,t1.* ";
        String sql = MessageFormat.format(sql0, soldListColumn).replace("$1", where);

        int p = 0;
        if (page == 0 || page == 1) p = 0;
        else p = (page - 1) * count;

        sql += " order by t1.CITY_ID desc LIMIT " + p + "," + count + " ";
        RecordSet recs = se.executeRecordSet(sql, null);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page == 0 || page == 1) out_rec.put("CURRENT_PAGE", 1);
        else out_rec.put("CURRENT_PAGE", page);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", recs);
        return out_rec;
    }

    public void initCustomerLevel(){
        String sql = "select * from t_mall_active_customer where SOURCE_CUSTOMER_ID!=''";
        RecordSet rs = getSqlExecutor().executeRecordSet(sql,null);
        for(Record r:rs) {
             String customerId = r.getString("CUSTOMER_ID");
             String sourceCustomerId = r.getString("SOURCE_CUSTOMER_ID");

             int i =(int) r.getInt("LEVEL");
        }
    }

    private void setlevel(String customerId, String sourceCustomerId,int level, RecordSet rs){
        if(sourceCustomerId.isEmpty()) return;

        Record r = rs.find("CUSTOMER_ID",sourceCustomerId);

        if(r.size() == 0){
           return;
        }
    }




    @Override
    public void updatePvCity(){
        String sql = "select ip,SHARE_ID from t_mall_active_share where ip is not null and city_id is null";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        for(Record r : rs){
            t_sys_city city = LocalUtils.getCityByIp(r.getString("ip"));
            if(city != null){
                getSqlExecutorExtend().updateWithTrans("update t_mall_active_share set city_id="+ city.getCityId()+",city_name='" + escapeSqlString(city.getCityName()) + "' where SHARE_ID="+r.getInt("SHARE_ID"));
            }
        }
    }

    @Override
    public String getMicrosoftActiveDeliverDate(String bindCode){
        String now = DateUtils.now();
        String sql = "select DELIVER_TIME from t_mall_active_deliver where '"+now+"' <= END_TIME and QUANTITY<700 order by DELIVER_TIME limit 0,1";
        Object o = getSqlExecutor_Read().executeScalar(sql,100);
        if(o != null){
            String deliverTime = o.toString();
            return deliverTime;
         }
        return "";
    }

    @Override
    public boolean checkMicrosoftOpenId(String openId){
        String sql = "select OPEN_ID from t_mall_weixin_group_user_ref where OPEN_ID='"+escapeSqlString(openId)+"' and GROUP_ID=113";
        Object o = getSqlExecutor_Read().executeScalar(sql,180);
        if(o == null) return false;
        return true;
    }

    @Override
    public String getDomain(int domainType, String customerId){

        String key = "memcached_domain_"+customerId;
        String domain = (String)SpyMemcachedUtil.getInstance().get(key);
        String sql = "select * from t_mall_weixin_domain where STATUS=1 and DOMAIN_TYPE="+domainType;
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql,60);
        if(domain != null && !domain.isEmpty() && rs.find("DOMAIN",domain) != null) return domain;
         else {
            int i = (int)(Math.random()*rs.size());
            if(i<0 || i>=rs.size()) i=0;
            domain = rs.get(i).getString("DOMAIN");
            SpyMemcachedUtil.getInstance().put(key,domain);
        }
        return domain;
    }

    @Override
    public void getFirstCustomer(){
        String  sql ="select SOURCE_CUSTOMER_ID from t_mall_active_customer \n" +
                "where CREATE_TIME>='2016-07-13' and CREATE_TIME<'2016-07-14' and BIND_CODE='eb5b55af3e82406793cc5e715d578418'\n" +
                "and IP_CITY_ID=310100 and SOURCE_CUSTOMER_ID!=''\n";
        RecordSet recordSet = getSqlExecutor_Read().executeRecordSet(sql);
        String customerId = "";
        for(Record r :recordSet) {
            customerId = r.getString("SOURCE_CUSTOMER_ID");
            String s = "select SOURCE_CUSTOMER_ID from t_mall_active_customer where CREATE_TIME>='2016-07-13' and CREATE_TIME<'2016-07-14' and customer_id='"+escapeSqlString(customerId)+"'";
            Object o =getSqlExecutor_Read().executeScalar(s);
            // follow the referral chain up to the first customer
            while(o != null && !o.toString().isEmpty()){
                customerId = o.toString();
                s = "select SOURCE_CUSTOMER_ID from t_mall_active_customer where CREATE_TIME>='2016-07-13' and CREATE_TIME<'2016-07-14' and customer_id='"+escapeSqlString(customerId)+"'";
                o =getSqlExecutor_Read().executeScalar(s);
            }

            if(!customerId.isEmpty()){
               getSqlExecutor().executeUpdate("insert into a_customer_temp(customer_id) values('"+escapeSqlString(customerId)+"')");
            }

        }
    }


    @Override
    public Record getNextQuestion(String customerId, String bindCode) {

        String curCount1  = (String)SpyMemcachedUtil.getInstance().get("mirifen_12question_"+customerId);
        int curCount = 0;
        if(curCount1 != null && !curCount1.isEmpty()){
            curCount = Integer.parseInt(curCount1)+1;
        }else{
            if(exists("SELECT count(1) from t_mall_customer_answer c where c.CUSTOMER_ID='"+escapeSqlString(customerId)+"' and  c.SEQUENCE>=12 "))return Record.of("status",2,"message","");

            RecordSet rs = getSqlExecutor_Read().executeRecordSet("select 1 from t_mall_customer_answer ca JOIN t_mall_questionnew q on q.ID=ca.QUESTION_ID  where ca.CUSTOMER_ID='"+escapeSqlString(customerId)+"'  and q.CLASS=1 and ca.CREATE_TIME>='2017-06-06'");
            curCount = rs.size()==0?1:rs.size()+1;
        }

        long num = getSqlExecutorExtend_Read().executeIntScalar("SELECT count(1) from t_mall_questionnew q where q.`STATUS`=1 and q.CLASS=1",500L);
        if(curCount>num)return Record.of("status",2,"message","");

        Record r = getSqlExecutor_Read().executeRecord("select ID,SEQUENCE,QUESTION from t_mall_questionnew where STATUS=1 and CLASS=1 and SEQUENCE="+curCount,600);
        if(r!=null && r.size()>0) {
            RecordSet rs = getSqlExecutor_Read().executeRecordSet("select ANSWER_ID,QUESTION_ID,ORDERS,ANSWER from t_mall_answer where QUESTION_ID='"+escapeSqlString(r.getString("ID"))+"'",600);
            if(rs.size()==0)return Record.of("status", 0, "message", "没有可用的问题答案");
            r.put("status", 1);
            r.put("message", "");
            r.put("answer", rs);
            return r;
        }else{
            return Record.of("status",0,"message","没有可用的问题");
        }
    }

    private static String escapeSqlString(String value) {
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }


}
