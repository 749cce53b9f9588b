package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.BaseReponse;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_white_list;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic, Initializable {

    @Override
    public BaseReponse<String> joinGroupon4Mini(Record record) {
        BaseReponse<String> baseReponse = new BaseReponse<>();
        //同一订单在缓存有效期内只处理一次参团请求
        String keyNumOrder=record.getString("orderNo","")+":joinedGrouponKey:Num";
        // The order-number key is claimed before any other work, so a repeat request for the same
        // order within five minutes returns status 1 without touching the database or the join
        // counter.
        if (SpyMemcachedUtil.getInstance().get(keyNumOrder)==null){//缓存有效期内没有请求过拼团
            SpyMemcachedUtil.getInstance().put(keyNumOrder, 1,  5*60);
        }else{
            baseReponse.setstatus(1);
            return baseReponse;
        }
        String keyNum=record.getString("inviteId","")+":joinedGrouponKey:Num";
        Integer joinedNum=(Integer) SpyMemcachedUtil.getInstance().get(keyNum);
        int grouponNum=getJoinNumByInviteId(record.getString("inviteId",""),record.getString("bindcode"));
        if (joinedNum!=null){
            log.info("记录参团人数:"+joinedNum);
            // The cached count excludes the initiator, so with grouponNum 3 the group is full once
            // joinedNum reaches 2; a further joiner only has its own order marked as grouped and
            // gets status 1.
            if (joinedNum >= (grouponNum-1)){//参团人数已满
                log.info("参团人数:"+joinedNum+",输入参数:"+record.toString());
                baseReponse.setstatus(1);
                setGrouponedByOrderNo(record);
                return baseReponse;
            }else{
                // The cached counter is bumped before the database write; the failure branch below
                // decrements it again, so the cache tracks only accepted joins.
                joinedNum++;
                SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 90000);
            }
        }else{
            //缓存中不存在，从1开始计数
            joinedNum=1;
            SpyMemcachedUtil.getInstance().put(keyNum, joinedNum, 90000);
        }

        String sql="";
        int num=(grouponNum-1);//除发起人外成团所需人数
        List<String> sqllist=new ArrayList<>();


        String sqlInviteNum="SELECT g.INVITE_COUNT,c.CHANNEL_CUSTOMER_ID,g.ORDER_MAIN_NO,g.CUSTOMER_ID from t_mall_active_groupon g "
                +" JOIN t_mall_customer c on c.CUSTOMER_ID=g.CUSTOMER_ID "
                +" where g.INVITE_ID='"+escapeSql(record.getString("inviteId",""))+"'";

        int isNew=GlobalLogics.getMallCustomerLogic().getCustomerOrderNum(record.getString("customerId",""))>=2 ? 3:2;//0:非新人，1:下单人 ， 2:接受人，3，非首次管优惠券

        sql=" INSERT INTO t_mall_active_groupon_detail "
                +"  (INVITE_ID,CREATE_TIME,BIND_CODE,CUSTOMER_ID,ACCEPT_CUSTOMER_ID,STATUS,ORDER_MAIN_NO,VERSION_DETAIL_ID,SOURCE_TYPE,ISNEW)  "
                +"  VALUES  "
                +"  ('"+escapeSql(record.getString("inviteId",""))+"',now(),'"+escapeSql(record.getString("bindcode",""))+"','"
                +escapeSql(record.getString("source",""))+"','"+escapeSql(record.getString("customerId",""))+"',0,'"+escapeSql(record.getString("orderNo",""))+"','"+escapeSql(record.getString("versionDetailId"))+"',"+String.valueOf(record.getInteger("sourceType",1))+","+isNew+") ";
        sqllist.add(sql);

        String sqlGroup="";
        // INVITE_COUNT is read before the transaction runs, so joinNum is the count without the
        // current joiner; a missing row falls back to 1.
        Record recordInviteInfo=getSqlExecutorExtend_Read().executeRecord(sqlInviteNum);//团信息

        int joinNum=recordInviteInfo.getInteger("INVITE_COUNT",1);//参团人数
        int remaining=(grouponNum-joinNum);//剩余团购人数

        String joinStatus="参团成功";//1:参团成功，2: 拼团成功，3:拼团失败，0,未拼团
        /**
         * 当前参团人数(不含发起人) 等于拼团人数-1，表示拼团成功
         */
        if (joinNum ==num){
            // The INVITE_COUNT<grouponNum guard keeps concurrent joiners from pushing the count
            // past the group size.
            sqlGroup="UPDATE t_mall_active_groupon set INVITE_COUNT=INVITE_COUNT+1,IS_PRIZE=1,PRIZE_TIME='"+DateUtils.now()+"'  where INVITE_ID='"
                    +escapeSql(record.getString("inviteId",""))+"' and INVITE_COUNT<"+grouponNum;
            //拼团成功
            String joinOrderNos="" ;//拼成此团的所有订单用逗号隔开
            StringBuilder stringBuilder=new StringBuilder();
            String joinGrouponKey=record.getString("inviteId","")+":joinGrouponKey";
            String startGrouponKey=record.getString("inviteId","")+":startGrouponKey";
            String startOrder=(String) SpyMemcachedUtil.getInstance().get(startGrouponKey);
            // The initiator's order number is taken from the cache when present, otherwise from
            // the group row.
            if (StringUtil.isNotEmpty(startOrder)){
                joinOrderNos="'"+escapeSql(SpyMemcachedUtil.getInstance().get(startGrouponKey))+"'";
            }else{
                joinOrderNos="'"+escapeSql(recordInviteInfo.getString("ORDER_MAIN_NO",""))+"'";
            }
            String joinOrder=(String)SpyMemcachedUtil.getInstance().get(joinGrouponKey);//从缓存中获取到参团订单号主订单号

            RecordSet temp=getSqlExecutorExtend_Read().executeRecordSet("SELECT d.ORDER_MAIN_NO from t_mall_active_groupon_detail d "
                    +" where d.INVITE_ID='"+escapeSql(record.getString("inviteId",""))+"' and d.`STATUS`=0 ");
            if (temp.size()>=1){
                for (Record item:temp){
                    joinOrderNos+=","+"'"+escapeSql(item.getString("ORDER_MAIN_NO",""))+"'";
                }
            }


            // The current order is still in status 0 detail rows only after the insert commits, so
            // it is appended explicitly; the IN list can hold it twice, which the UPDATE
            // tolerates.
            joinOrderNos+=",'"+escapeSql(record.getString("orderNo",""))+"'";
            log.info("已经拼团成功的订单号："+joinOrderNos);
            String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=3  "
                    +" where ORDER_MAIN_NO in ( "+joinOrderNos+")  ";
            sqllist.add(sqlMainOrder);
            String sqlOrder="UPDATE t_mall_order SET `STATUS`=3 "
                    +" where ORDER_MAIN_NO in ( "+joinOrderNos+")";
            sqllist.add(sqlOrder);


            joinStatus="拼团成功";//1:参团成功，2: 拼团成功，3:拼团失败，0,未拼团
        }else{//参团成功，尚未成团
            sqlGroup="UPDATE t_mall_active_groupon set INVITE_COUNT=INVITE_COUNT+1 where INVITE_ID='"
                    +escapeSql(record.getString("inviteId",""))+"' and INVITE_COUNT<"+grouponNum;


            //修改主订单状态，子订单状态
            String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=2  "
                    +" where ORDER_MAIN_NO ='"+escapeSql(record.getString("orderNo",""))+"'  ";
            sqllist.add(sqlMainOrder);
            String sqlOrder="UPDATE t_mall_order SET `STATUS`=2 "
                    +" where ORDER_MAIN_NO ='"+escapeSql(record.getString("orderNo",""))+"' ";
            sqllist.add(sqlOrder);
        }
        // The group counter update is added last, after the detail insert and order status
        // updates, so all of them commit or roll back together.
        sqllist.add(sqlGroup);
        ServiceResult serviceResult=getSqlExecutorExtend().updateWithTrans(sqllist);
        if (serviceResult.success()){
            String miniOppenIdKey=record.getString("customerId","")+":"+"OPPENID";
            SpyMemcachedUtil.getInstance().put(miniOppenIdKey, record.getString("oppenId",""), 90000);
            log.info("拼团成功"+record.toString());

            Record joinGrouponMessage=new Record();

            joinGrouponMessage.put("nickName", record.getString("nickName"));
            joinGrouponMessage.put("qUrl", record.getString("qUrl"));
            joinGrouponMessage.put("seconds", 1);

            // joinNum and num are compared again rather than reusing joinStatus, keeping notice
            // choice tied to the same condition that chose the SQL.
            if (joinNum ==num) {
                ///发送模板消息给所有用户
                this.joinGrouponNoticeSuccess4Mini(record.getString("inviteId", ""), record.getString("orderNo", ""), record.getString("bindcode", ""));//拼团成功

                String startListKey="groupon:list:key:"+DateUtils.date();
                // The day's group list cache is dropped so a completed group stops appearing in
                // it.
                SpyMemcachedUtil.getInstance().remove(startListKey);//更新拼团列表数据
            }else{
                // remaining and joinNum are shifted by one to include this joiner; with grouponNum
                // 3 and joinNum 1 the notice shows 2 joined and 1 remaining.
                record.put("remaining",remaining-1);
                record.put("dateTime",DateUtils.nowMillis());
                record.put("grouponNum",grouponNum);
                record.put("joinNum",joinNum+1);

                this.joinGrouponNotice4Mini(record);//表示参团成功


                String oppenId=recordInviteInfo.getString("CHANNEL_CUSTOMER_ID","");
                record.put("inviteOppenId",oppenId);
                this.noticeGrouponerShare(record);//提醒发起拼团人的分享
            }
            // The polling cache for this order is cleared only after a successful commit.
            String key="GROUPON:"+record.getString("orderNo","");//删除参团轮询的订单的缓存

            if (SpyMemcachedUtil.getInstance().get(key)!=null)
                SpyMemcachedUtil.getInstance().remove(key);//删除该订单的缓存
            Map<String,Object> messageBody2 = new HashMap<>();
            messageBody2.put("userId", t_mall_white_list.fields.customerId);
            messageBody2.put("dataFrom", "拼团");
            messageBody2.put("bindCode", record.getString("bindcode",""));
            messageBody2.put("activeNo", "");
            messageBody2.put("versionName", joinStatus);
            messageBody2.put("createTime", DateUtils.now());

            MessageQueue.getInstance().send(SensorsEventConstant.active_data, messageBody2);
        }else {//更新失败，恢复缓存的拼团数
            log.error("拼团失败:"+record.toString()+",原因:"+serviceResult.getFirstErrorDescription());
            // The failed join gives back the slot it reserved in the cached counter, so another
            // user can take it.
            joinedNum--;
            SpyMemcachedUtil.getInstance().put(keyNum, joinedNum,90000);
            Record paraRecord=new Record();
            paraRecord.put("INVITE_ID",record.getString("inviteId"));
            paraRecord.put("ORDER_MAIN_NO",record.getString("orderNo"));
            paraRecord.put("CHANNEL_CUSTOMER_ID",record.getString("oppenId"));
            paraRecord.put("BIND_CODE",record.getString("bindcode"));
            paraRecord.put("CUSTOMER_ID",record.getString("customerId"));

            record.put("SEL_REASON","团购拼团超员");
            record.put("CUSTOMER_ID", record.getString("customerId",""));
            //发送拼团失败的消息
            joinGrouponNoticeFail4Mini(record);
        }

        // Status 1 here means the transaction succeeded; the early returns above also use 1 for a
        // repeat or full group.
        baseReponse.setstatus(serviceResult.success()?1:0);
        return baseReponse;
    }

    /**
     * Same order-list building as in the completed-group branch, but the STATUS=2 guard moves only
     * orders still waiting for the group to status 3.
     */
    public void setDeliverOrder(Record record,List<String> sqllist,String joinOrderNos){
        RecordSet temp=getSqlExecutorExtend_Read().executeRecordSet("SELECT d.ORDER_MAIN_NO from t_mall_active_groupon_detail d "
                +" where d.INVITE_ID='"+escapeSql(record.getString("inviteId",""))+"' and d.`STATUS`=0 ");
        if (temp.size()>=1){
            for (Record item:temp){
                joinOrderNos+=","+"'"+escapeSql(item.getString("ORDER_MAIN_NO",""))+"'";
            }
        }

        joinOrderNos+=",'"+escapeSql(record.getString("orderNo",""))+"'";
        log.info("已经拼团成功的订单号："+joinOrderNos);
        String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=3  "
                +" where ORDER_MAIN_NO in ( "+joinOrderNos+")  and  STATUS=2 ";
        sqllist.add(sqlMainOrder);
        String sqlOrder="UPDATE t_mall_order SET `STATUS`=3 "
                +" where ORDER_MAIN_NO in ( "+joinOrderNos+") " + " and  STATUS=2 ";
        sqllist.add(sqlOrder);
    }

    @Override
    public boolean setGrouponStatus(String orderNo,String customerId) {

        //修改主订单状态，子订单状态
        ArrayList<String> sqllist=new ArrayList<>();
        // Reverses a completed group for one order: only orders currently in status 3 go back to
        // 2, so calling it twice changes nothing.
        String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=2  "
                +" where ORDER_MAIN_NO ='"+escapeSql(orderNo)+"'  and `STATUS`=3 ";//3拼团成功
        sqllist.add(sqlMainOrder);
        String sqlOrder="UPDATE t_mall_order SET `STATUS`=2 "
                +" where ORDER_MAIN_NO='"+escapeSql(orderNo)+"'  and `STATUS`=3 ";
        sqllist.add(sqlOrder);

        return getSqlExecutorExtend().updateWithTrans(sqllist).success();
    }


    @Override
    public ServiceResult saveGrouponConfig(Record record) {
        String sql = "";
        ServiceResult serviceResult = new ServiceResult();
        List<String> list = new ArrayList<>();
        // An id of "0", empty or absent means insert; any other value updates that row.
        if (!"0".equals(record.getString("id", "0")) && !StringUtil.isEmpty(record.getString("id"))) {//更新
            sql = " UPDATE t_mall_active_groupon_config "
                    + " SET "
                    + "  ACTIVE_NO = {0}, " + " JOIN_NUM = {1}, " + " GROUPON_TYPE = {2}, "
                    + " PLATFORM_ID = {3}, " + " PLATFORM_GROUP_ID = {4}, "
                    + " IS_MAIN = {5}, " + " IS_SHOW = {6}, " + " GROUPON_HOUR = {7}, "
                    + " ALLOW_NUM = {8}, " + " ALLOW_USER_TYPE = {9} "
                    + " WHERE ID = {10}" ;
            sql = MessageFormat.format(sql, "'"+escapeSql(record.getString("activeNo"))+"'", String.valueOf(record.getInteger("joinNum", 3)),
                    String.valueOf(record.getInteger("grouponType", 0)), //类型（0:普通 1:新人拼团）
                    String.valueOf(record.getInteger("platformId", 0)),
                    String.valueOf(record.getInteger("platformGroupId", 0)),
                    record.getInteger("isMain", 0), record.getInteger("isShow", 0),
                    record.getInteger("grouponHour", 0),
                    //允许拼团次数（默认1，表示只能拼1次，2：没有限制）
                    record.getInteger("allowNum", 1),
                    //允许团类型（默认1:所用用户，2:新用户）
                    record.getInteger("allowUserType", 1),
                    String.valueOf(record.getInteger("id", 0)));

            // Only one config may be main: the reset of every main flag and the save run in one
            // transaction so a failure leaves the old main in place.
            if ("1".equals(record.getString("isMain",""))){//主团
                list.add("UPDATE t_mall_active_groupon_config SET IS_MAIN=0   where IS_MAIN=1");//清除其它的主团
                list.add(sql);


                boolean temp=getSqlExecutorExtend().updateWithTrans(list).success();
                if (!temp)
                    serviceResult.addErrorMessage("保存失败.");
            return serviceResult;
            }
        }else{//新增

            // ACTIVE_NO must be unique among configs; a duplicate is rejected before any write.
            if (this.exists("SELECT 1 from t_mall_active_groupon_config c WHERE c.ACTIVE_NO='"+escapeSql(record.getString("activeNo",""))+"' ")){
                serviceResult.addErrorMessage("活动配置已存在");
                return serviceResult;
            }

            sql = " INSERT INTO t_mall_active_groupon_config "
                    + "  (ACTIVE_NO,JOIN_NUM,GROUPON_TYPE,CREATE_TIME,PLATFORM_ID,PLATFORM_GROUP_ID,GROUPON_HOUR,IS_MAIN,IS_SHOW,ALLOW_NUM,ALLOW_USER_TYPE) "
                    + "  VALUES  "
                    + "  ({0},{1},{2},{3},{4},{5},{6},{7},{8},{9},{10}) ";
            // Unlike the update path, a missing grouponHour defaults to 24 here, not 0.
            sql = MessageFormat.format(sql, "'"+escapeSql(record.getString("activeNo",""))+"'",
                    String.valueOf(record.getInteger("joinNum",3)), //参团人数
                    (String.valueOf(record.getInteger("grouponType",0))),//类型（0:普通 1:新人拼团）
                    "'"+DateUtils.now()+"'",
                    (String.valueOf(record.getInteger("platformId",0))),//平台ID
                    String.valueOf(record.getInteger("platformGroupId",0)),//平台群ID
                    String.valueOf(record.getInteger("grouponHour",24)),//拼团时间（单位小时）
                    String.valueOf(record.getInteger("isMain",0)),
                    String.valueOf(record.getInteger("isShow",0)),
                    //允许拼团次数（默认1，表示只能拼1次，2：没有限制）
                    record.getInteger("allowNum",1),
                    //允许团类型（默认1:所用用户，2:新用户）
                    String.valueOf(record.getInteger("allowUserType",1)));

            String sql1="";
            if ("1".equals(record.getString("isMain","0"))){//主团
                list.add("UPDATE t_mall_active_groupon_config SET IS_MAIN=0   where IS_MAIN=1");
                list.add(sql);
            boolean temp=getSqlExecutorExtend().updateWithTrans(list).success();
            if (!temp)
                serviceResult.addErrorMessage("保存失败");
            return serviceResult;
            }
        }
        // Non-main saves run as a single statement and count as failed when no row was affected,
        // for example an update whose id matches no row.
        boolean temp = getSqlExecutorExtend().executeUpdate(sql) >= 1 ? true : false;
        if (!temp)
            serviceResult.addErrorMessage("保存失败");
        return serviceResult;
    }

    @Override
    public Record getgetGrouponConfigItem(int id) {
        return getSqlExecutorExtend_Read().executeRecord("SELECT c.* from t_mall_active_groupon_config c where c.ID="+id);
    }

    @Override
    public Record getGrouponConfigList(int page, int count) {
        String sql = "SELECT {0} from"
                +"   t_mall_active a"
                +"   JOIN t_mall_active_groupon_config c on c.ACTIVE_NO=a.ACTIVE_NO where 1=1 " + " $1 ";

        String where =  ""   ;
        sql = sql.replace("$1", where);
        // Quotes are doubled before MessageFormat, which treats a single quote as an escape and
        // would drop it.
        sql = sql.replace("'", "''");
        log.info("sql="+MessageFormat.format(sql, "count(1) as COUNT1"));
        // The same template is formatted twice: once with a count column for the total, once with
        // the real columns for the page.
        int rowNum = (int) getSqlExecutor_Read().executeRecord(MessageFormat.format(sql, "count(1) as COUNT1")).getInt("COUNT1");

        int page_count = 0;
        // Page count rounds up: 25 rows at 10 per page gives 3 pages.
        if (rowNum > 0)
            if (rowNum % count == 0)
                page_count = rowNum / count;
            else
                page_count = rowNum / count + 1;

        int p = 0;
        // Pages 0 and 1 both start at offset 0; page 3 with count 10 starts at offset 20.
        if (page != 0 && page != 1)
            p = (page - 1) * count;
        else
            p = 0;

         String col = " a.ACTIVE_NAME,c.*  " ;
        sql = MessageFormat.format(sql, col);
        sql += "  ORDER BY  ID desc LIMIT " + p + "," + count + " ";
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
        Record out_rec = new Record();
        out_rec.put("ROWS_COUNT", rowNum);
        out_rec.put("PAGE_COUNT", page_count);
        if (page != 0 && page != 1)
            out_rec.put("CURRENT_PAGE", page);
        else
            out_rec.put("CURRENT_PAGE", 1);
        out_rec.put("PAGE_SIZE", count);
        out_rec.put("DATAS", cash);
        return out_rec;
    }

    /**
     * Moves one order from waiting (2) to grouped (3) and sends the success notice only if the
     * transaction commits; orders not in status 2 are left alone.
     */
    private boolean setGrouponedByOrderNo(Record record){

        //修改主订单状态，子订单状态
        String sqlMainOrder="UPDATE t_mall_order_main SET `STATUS`=3  "
                +" where ORDER_MAIN_NO ='"+escapeSql(record.getString("orderNo",""))+"'   and `STATUS`=2 ";//3拼团成功
        String sqlOrder="UPDATE t_mall_order SET `STATUS`=3 "
                +" where ORDER_MAIN_NO  ='"+escapeSql(record.getString("orderNo",""))+"'  and `STATUS`=2 ";//3拼团成功
        List<String> sqllist=new ArrayList<>();
        sqllist.add(sqlMainOrder);
        sqllist.add(sqlOrder);

        ServiceResult temp=getSqlExecutorExtend().updateWithTrans(sqllist);

        if (temp.success()){
            //发送拼团成功
            joinGrouponNoticeSuccess4Order(record.getString("inviteId", ""), record.getString("orderNo", ""), record.getString("bindcode", ""));//拼团成功
            return true;
        }
        return false;
    }

    @Override
    public ServiceResult recordGrouponOrder(String customerId,String orderNo){
        ServiceResult serviceResult=new ServiceResult();
        return serviceResult;
    }

    /**
     * Backslashes are doubled before quotes so an input ending in a backslash cannot swallow the
     * closing quote; null becomes the text "null".
     */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }

}
