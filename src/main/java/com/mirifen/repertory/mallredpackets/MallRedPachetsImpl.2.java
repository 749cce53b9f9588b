package com.mirifen.repertory.mallredpackets;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.cache.SpyMemcachedUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 邀请好友抢红包活动的实现：创建邀请和订单红包记录，从每个邀请的额度池中抽取金额，并调用外部财富接口充值。数据库读取走读库，部分结果缓存在 memcached 中。
 */
public class MallRedPachetsImpl extends SQLExecutorBase implements MallRedPachetsLogic,Initializable {
    /**
     * 获取赠送金额，非新用户且余额大于0时异步调用充值服务
     * @param customerId
     * @param inviteId
     * @param isNew
     * @param balance
     * @return
     */
    private int getSendAmount(String customerId,String inviteId, int isNew, Integer balance) {
        // 两个分支都返回 balance，isNew 只决定是否触发异步充值：非新用户且 balance>0 时才充值。
        if (isNew != 1) {
            if (balance > 0) {
                try {
                    //实例化线程池
                    int sendAmount = balance;
                    // 每次调用新建一个单线程池。shutdown 之后已提交的充值任务仍会执行完，但本方法不等待它，也不读取充值结果。
                    ExecutorService executorServicea = Executors.newFixedThreadPool(1);
                    executorServicea.execute(new Runnable() {
                        @Override
                        public void run() {
                            //异步充值
                            recharge(customerId, sendAmount,"add", "抢红包赠送", inviteId,false);
                        }
                    });
                    //关闭线程池
                    executorServicea.shutdown();
                } catch (Exception e) {
                    log.debug(e.getMessage());
                }
            }
            return (balance);
        }
        return balance;
    }

    /**
     * 判断该邀请是否由自己发起
     * @param customerId
     * @param inviteId
     * @return
     */
    private boolean checkIsSelftShare(String customerId,String inviteId) {
        return exists(" SELECT 1 from t_mall_active_invite ai where ai.INVITE_ID='" + escapeSql(inviteId) + "' and ai.CUSTOMER_ID='" + escapeSql(customerId) + "' ");
    }

    private static String escapeSql(String value) {
        if (value == null) {
            return null;
        }
        // 先把反斜杠加倍，防止末尾的反斜杠转义掉 SQL 的结束引号；单引号写成两个，例如 a'b 变为 a''b。传入 null 时原样返回 null。
        return value.replace("\\", "\\\\").replace("'", "''");
    }


    private static String inviteFirstRedPackTimeKey = "invite:firstRedPackTime:";

    private static String activeInviteKey = "invite:select:";

    private static final int inviteSendCashTime = 24;

    private static final String sendCashBindCode = "e37dc043046c4b82806ae55b80ea73ce";

    private String getInviteFirstRedPackTime(String inviteId) {
        String create_time = "";
        String sql = "SELECT MIN(t.CREATE_TIME) CREATE_TIME FROM t_mall_active_invite_detail t WHERE t.INVITE_ID='" + escapeSql(inviteId) + "'";
        Record record = getSqlExecutorExtend_Read().executeRecord(sql);
        // 没有明细记录时返回空串。
        if (null != record && record.size() >= 1) {
            create_time = record.getString("CREATE_TIME");
        }
        return create_time;
    }

    private Record getActiveInvite(String inviteId) {
        // 缓存键按 inviteId 拼接；只有查到数据时才写入缓存。
        activeInviteKey = "invite:select:" + inviteId;
        Record record = (Record) SpyMemcachedUtil.getInstance().get(activeInviteKey);
        if (null == record) {
            String sql = " SELECT t.INVITE_ID,t.ACTIVE_NO,t.ACTIVE_QRCODE_ID,t.BIND_CODE,t.CUSTOMER_ID FROM  t_mall_active_invite t WHERE t.INVITE_ID='" + escapeSql(inviteId) + "'";
            record = getSqlExecutorExtend_Read().executeRecord(sql);
            if (null != record && record.size() >= 1) {
                SpyMemcachedUtil.getInstance().put(activeInviteKey, record);
            }
        }
        return record;
    }


    private String getCustoremActiveVersion(String inviteId) {
        String key = "RedPackage:shareCouponVersionIdKey:" + inviteId;
        String versionDetailId = (String) SpyMemcachedUtil.getInstance().get(key);
        if (null == versionDetailId) {
            String sql = " SELECT r.VERSION_DETAIL_ID from t_mall_active_order_record r where r.INVITE_ID='" + escapeSql(inviteId) + "' limit 1";
            Record record = getSqlExecutorExtend_Read().executeRecord(sql);
            if (null != record && record.size() >= 1) {
                versionDetailId = record.getString("VERSION_DETAIL_ID");
            }
        }
        return versionDetailId;
    }

    private static boolean dateNowHourDiff(String date) {
        Calendar lastDate = Calendar.getInstance();
        // 取当前时间往前 24 小时；若 date 晚于这个时刻，即在最近 24 小时内，则返回 true。
        lastDate.add(Calendar.HOUR, -inviteSendCashTime);//24小时前
        Date target = DateUtils.getDateFromString(date);
        return lastDate.getTime().before(target);
    }

    @Override
    public int getSendRechange(String inviteId) {
        final String amountListKey = "RedPackage:Active:AmountList:" + inviteId;//红包拆红包额度列表
        int amount = 0;
        List<String> stringList = new ArrayList<>();
        Random rand = new Random();
        try {
            // 缓存未命中时用订单记录的 BALANCE 重建额度池，再扣掉已领取的额度；命中时直接使用缓存中的剩余池。
            if (SpyMemcachedUtil.getInstance().get(amountListKey) == null) {
                String sql = " SELECT r.BALANCE from t_mall_active_order_record r  where r.INVITE_ID='" + escapeSql(inviteId) + "'";
                Record record = getSqlExecutorExtend_Read().executeRecord(sql);
                if (record.size() >= 1) {
                    String items = record.getString("BALANCE", "");
                    if (StringUtil.isNotEmpty(items)) {
                        //获取订单所有的随机额度
                        for (String item : items.split(",")) {
                            stringList.add(item);
                        }
                        //根据邀请id排除已经存在额度
                        sql = " SELECT aid.BALANCE from t_mall_active_invite_detail aid   JOIN t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID  where  aid.BIND_CODE='3097588104761946525'  and aid.INVITE_ID='" + escapeSql(inviteId) + "'   and aid.BALANCE>0  ";
                        RecordSet itemSet = getSqlExecutorExtend_Read().executeRecordSet(sql);
                        for (Record itemRecord : itemSet) {
                            Iterator iterator = stringList.iterator();
                            while (iterator.hasNext()) {
                                // 每条已领取明细只移除一个相同额度，因此重复额度按次数扣减。例如池为 "5,5,10"，已领取一个 5 后剩下 "5,10"。
                                if (iterator.next().equals(itemRecord.getString("BALANCE", ""))) {
                                    // 将当前的字符串移除
                                    iterator.remove();
                                    break;
                                }
                            }
                        }
                    } else {
                        // 订单记录的 BALANCE 为空时直接返回 0，不做抽取。
                        return amount;
                    }
                }
            } else {
                stringList = (List<String>) SpyMemcachedUtil.getInstance().get(amountListKey);
            }
            // 用 nextInt(1000) 对池大小取模来选下标，例如池中有 3 个额度时得到 0..2。池大小不能为 0，否则取模会抛出异常，而下面只捕获
            // NumberFormatException。
            String select = stringList.get(rand.nextInt(1000) % stringList.size());
            amount = Integer.valueOf(select);
            // 获取Java集合List的迭代器(Iterator)
            Iterator<String> iteratora = stringList.iterator();
            while (iteratora.hasNext()) {
                // judge whether exists next
                if (select.equals(iteratora.next())) {
                    //删除目标额度
                    stringList.remove(select);
                    //更新缓存中的额度池内容
                    SpyMemcachedUtil.getInstance().put(amountListKey, stringList);
                    break;
                }
            }
        } catch (NumberFormatException e) {
            log.error("读取红包活动赠送余额中出错:" + e.getMessage() + ",inviteId=" + inviteId);
            // 额度池中有非数字项时不抛出异常，固定返回 20。
            amount = 20;
        }
        return amount;
    }

    @Override
    public int getRedpackageNum(String inviteId) {
        // 配置中缺少 CONTENT 时，默认 7 个红包。
        String value = getKeyword4VipInfo().getString("CONTENT", "7");
        return Integer.valueOf(value);
    }

    /**
     * 获取当前邀请记录的红包数量,如果为0则取默认配置
     * @param inviteId
     * @return
     */

    @Override
    public int getRedpackageNumByCuttent(String inviteId) {
        String sql = "SELECT r.NUM from t_mall_active_order_record r where r.INVITE_ID='" + escapeSql(inviteId) + "' LIMIT 1";
        // NUM 为 0 或没有记录时，改用全局配置的红包数量。
        int num = getRedPackageRecord(inviteId).getInteger("NUM", 0);
        if(num == 0){
          num = getRedpackageNum(inviteId);
        }
        return num;
    }

    private Record getRedPackageRecord(String inviteId) {
          String sql = "SELECT r.* from t_mall_active_order_record r where r.INVITE_ID='" + escapeSql(inviteId) + "' limit 1 ";
        // 查询结果缓存 300 秒，因此 NUM 的改动最多可能滞后 5 分钟才可见。
        return getSqlExecutorExtend_Read().executeRecord(sql, 300);
    }

    /**
     * 从红包领取到自己账户
     * @param customerId
     * @param amount
     * @return
     */
    @Override
    public ServiceResult recharge(String customerId, int amount, String changeType, String remark,boolean isSendMsg) {
        return recharge(customerId, amount, changeType, remark, "", isSendMsg);
    }

    @Override
    public ServiceResult recharge(String customerId, int amount, String changeType, String remark, String inviteId, boolean isSendMsg) {
        ServiceResult serviceResult = new ServiceResult();
        String url = GlobalConfig.get().getString("mirifen.gift.url", "http://user.example") + "/user/changeWealth";
        try {
            // 参数直接拼接在 URL 上，不做编码，调用方传入的内容会原样出现在查询串中。
            url = url + "?userId=" + customerId;
            int wealth = amount;
            url = url + "&wealth=" + wealth;
            url = url + "&logMsg=" + remark;
            // sendMsg 参数只在 add 时附带；不发送消息时传空值。
            if (changeType.equals("add")) {
                if (isSendMsg) {
                    url = url + "&sendMsg=" + remark;
                } else {
                    url = url + "&sendMsg=";
                }
            }
            url = url + "&addOrMinus=" + changeType;
            log.info("调用充值:参数url=" + url);
            String temp = HttpRequest.post(url, "");
            log.info("调用充值:result=" + temp);
            JSONObject result = new JSONObject(temp);
            log.info("调用充值:customer="+customerId+",冲值金额:"+amount );
            // 只有外层 code 为 "10000" 且 data.code 为 0 才算成功。其他情况用 data.msg 作为错误原因；缺少 data 时抛出的异常由下面的
            // catch 记为调用异常。
            if (result.getString("code").equals("10000") && result.getJSONObject("data").getInt("code") == 0) {//success
                log.info("活动调用充值:result="+"customer="+customerId+",冲值金额:"+amount+"冲值完成");
            } else {
                serviceResult.addErrorMessage("充值失败:CUSTOMER_ID=" + customerId + ",原因:" + result.getJSONObject("data").getString("msg"));
            }
        } catch (Exception e) {
            log.info("调用充值异常:result=" + e.getMessage());
            serviceResult.addErrorMessage("调用充值异常:CUSTOMER_ID=" + customerId + ",原因:" + e.getMessage());
        }
        return serviceResult;
    }

    private String getBindCode(String inviteId, String customerId) {
        //查询邀请对应活动的BIND_CODE
        String sql = "SELECT " +
                "ai.BIND_CODE " +
                "from  " +
                "t_mall_active_invite ai  " +
                "where   " +
                "ai.INVITE_ID='" + escapeSql(inviteId) + "' limit 1";
        // 绑定码缓存在一个固定键下，与 inviteId 无关。缓存有值时，任何 inviteId 都直接返回这个值，不再查询。
        if (SpyMemcachedUtil.getInstance().get("redPagage:bindCode") == null) {
            log.info("查询getBindCode sql:" + sql);
            Record resultRecord = getSqlExecutor_Read().executeRecord(sql);
            // 查不到邀请记录时返回空串，并且不写缓存。
            if (resultRecord.size() > 0) {
                SpyMemcachedUtil.getInstance().put("redPagage:bindCode", resultRecord.getString("BIND_CODE"));
                return resultRecord.getString("BIND_CODE");
            } else {
                log.error("查询getBindCode记录出错,sql=" + sql);
                return "";
            }
        } else {
            return (String) SpyMemcachedUtil.getInstance().get("redPagage:bindCode");
        }
    }

    private Boolean checkActive() {
        String sql = "select count(1) from t_mall_active where ACTIVE_NAME='邀请好友抢红包活动' and BEGIN_TIME<='" + DateUtils.now() + "' and END_TIME>='" + DateUtils.now() + "' and STATUS=1";
        // 计数结果按 300 秒缓存，所以活动开始或结束后，判断结果最多可能滞后 5 分钟。
        int count = Integer.valueOf(getSqlExecutor_Read().executeScalar(sql, 300).toString());
        return count > 0;
    }

    /**
     * 创建邀请记录,type写入ACTIVE_TYPE
     * @param customerId
     * @param type
     * @return
     */

    public Record createInvite(String customerId, String type) {
        Record record = new Record();
        if (!checkActive()) {
            record.put("msg", "活动过期或不存在");
            return record;
        }
        String inviteId = String.valueOf(RandomUtils.generateId());
        // ACTIVE_NO 和 BIND_CODE 取同名活动中 create_time 最新的一条。
        String sql = "insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) values('" + inviteId + "'," +
                "(select a.ACTIVE_NO from t_mall_active a where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY a.create_time desc LIMIT 1)," +
                "0," +
                "(select a.BIND_CODE from t_mall_active a  where a.ACTIVE_NAME='邀请好友抢红包活动' ORDER BY a.create_time desc LIMIT 1),'" + escapeSql(customerId) + "',0,0,0,'" + DateUtils.now() + "',0,'" + escapeSql(type) + "'," + 0 + ")";
        long count = getSqlExecutor().executeUpdate(sql);
        if (count > 0) {
            log.info("邀请记录创建成功,inviteId=" + inviteId);
            record.put("INVITE_ID", inviteId);
        } else {
            log.error("邀请记录创建失败");
            log.error("sql=" + sql);
        }

        return record;
    }

    @Override
    public Record createInvite(String customerId, QueryParams qp) {
        return createInvite(customerId, "", qp);
    }

    /**
     * 根据订单号创建红包邀请记录及订单红包记录
     * @param customerId
     * @param versionDetailId
     * @param qp
     * @return
     */
    @Override
    public Record createInvite(String customerId, String versionDetailId, QueryParams qp) {
        Record record = new Record();
        //判断活动是否开始或结束
        if (!checkActive()) {
            record.put("msg", "活动过期或不存在");
            record.put("status", 0);
            return record;
        }

        Record activeInfo = getActiveInfo();
        String existingInviteId = getInvite(customerId);
        String orderNo = qp.getString("OrderNo", "");
        //查询订单号是否存在以及是否已被使用
        String itemSql = "SELECT " +
                "r.INVITE_ID," +
                "r.ORDER_MAIN_NO," +
                "r.ID," +
                "r.`STATUS`," +
                "om.ORDER_MAIN_NO " +
                "from t_mall_active_order_record r  " +
                "RIGHT JOIN t_mall_order_main om on om.ORDER_MAIN_NO=r.ORDER_MAIN_NO " +
                "where om.ORDER_MAIN_NO='" + escapeSql(orderNo) + "' LIMIT 1  ";
        Record item = getSqlExecutorExtend_Read().executeRecord(itemSql);
        // RIGHT JOIN 以订单主表为准：订单号不存在时没有结果行，返回状态 3；订单存在但尚未建红包时 INVITE_ID 为空。
        if (item.size() == 0) {
            record.put("type2", existingInviteId);
            record.put("type1", "");
            record.put("status", 3);//订单号错误
            return record;
        }

        //订单已被使用过则直接返回已有的邀请,不插入记录
        if (item.size() > 0 && StringUtil.isNotEmpty(item.getString("INVITE_ID", ""))) {
            record.put("type2", existingInviteId);
            record.put("type1", item.getString("INVITE_ID", ""));
            if (item.getInt("STATUS", 0) == 1) {
                record.put("status", 1);
            }
            if (item.getInt("STATUS", 0) == 2) {
                record.put("status", 2);
            }
            return record;
        }
        //生成新的邀请Id
        String newInviteId = String.valueOf(RandomUtils.generateId());
        //定义SQL数组
        List<String> stringList = new ArrayList<>();
        //创建新的的inviteId记录
        String sql = "insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) " +
                "values('" + newInviteId + "','" + activeInfo.getString("ACTIVE_NO", "") +
                "',0,'" + activeInfo.getString("BIND_CODE", "") + "','" + escapeSql(customerId) + "',0,0,0,'" + DateUtils.now() + "',0," + 2 + "," + 0 + ")";
        stringList.add(sql);
        //获取红包池
        String amountList = getBalanceList();
        // getRedpackageNum 不使用参数，所以这里传空串。
        int num = getRedpackageNum("");
        //插入一个新的orderNo,表示第一次处理这个订单
        String sql2 = " INSERT INTO t_mall_active_order_record\n" +
                "  (ORDER_MAIN_NO,STATUS,ACTIVE_NO,INVITE_ID,CREATE_TIME,VERSION_DETAIL_ID,BALANCE,NUM) \n" +
                "  VALUES \n" +
                "  ('" + escapeSql(orderNo) + "',0,'" + activeInfo.getString("ACTIVE_NO") + "','" + newInviteId + "','" + DateUtils.now() + "','" + escapeSql(versionDetailId) + "','" + amountList + "'," + num + ") ";
        stringList.add(sql2);
        try {
            // 邀请记录和订单红包记录放在同一事务中，要么都写入，要么都不写入。
            ServiceResult serviceResult = getSqlExecutorExtend().updateWithTrans(stringList);
            String key2 = "RedPackage:shareCouponVersionIdKey:" + newInviteId;
            //缓存发起人的版本id
            SpyMemcachedUtil.getInstance().put(key2, versionDetailId, 259200);
            if (serviceResult.success()) {
                // 红包总数缓存 24*3600*10=864000 秒，即 10 天。
                SpyMemcachedUtil.getInstance().put(newInviteId + ":RedPackageTotal", getKeyword4VipInfo().getString("CONTENT"), 24 * (60 * 60) * 10);
                //插入完成之后将数据保存到缓存
                if (StringUtil.isNotEmpty(amountList)) {
                    String key = "RedPackage:Active:AmountList:" + newInviteId;
                    List<String> strList = new ArrayList<>();
                    for (String str : amountList.split(",")) {
                        strList.add(str);
                    }
                    // 额度池缓存 24*3600*30=2592000 秒，即 30 天；getSendRechange 从这里抽取并写回。
                    SpyMemcachedUtil.getInstance().put(key, strList, 24 * (60 * 60) * 30);
                }
                // 创建成功后立即加载该邀请的红包，提前准备好数据。
                getRedPacket(newInviteId);//预先加载该邀请的红包
                record.put("status", 1);
            }
        } catch (Exception e) {
            // 事务抛出异常时返回 status=-1，且不带 type1/type2。
            record.put("status", -1);
            log.error("创建红包活动邀请记录出错" + e.getMessage());
            return record;
        }
        record.put("type2", existingInviteId);
        record.put("type1", newInviteId);
        return record;
    }
    //查询红包池


    private String getBalanceList() {
        //查询拆红包随机余额
        String sql = "SELECT " +
                "d.DICTIONARY_NAME " +
                "from t_mall_dictionary d  " +
                "JOIN t_mall_dictionary_type t on d.DICTIONARY_TYPE_ID=t.DICTIONARY_TYPE_ID where t.TYPE_NAME='红包随机余额' LIMIT 1 ";
        Record record = getSqlExecutorExtend_Read().executeRecord(sql, 300);//缓存5分钟
        return (record.size() >= 1) ? record.getString("DICTIONARY_NAME", "") : "";
    }

    /**
     * 取邀请
     * @param customerId
     * @return
     */
    @Override
    public String getInvite(String customerId) {
        // 取该客户在当前活动下最新的 ACTIVE_TYPE=2 邀请；没有时新建一条。
        String sql = "SELECT ai.INVITE_ID from t_mall_active_invite ai  where ai.ACTIVE_NO='" + getActiveInfo().getString("ACTIVE_NO", "") + "'  and ai.CUSTOMER_ID='" + escapeSql(customerId) + "'  and ai.ACTIVE_TYPE=2 ORDER BY ai.CREATE_TIME desc LIMIT 1 ";
        Object object = getSqlExecutor_Read().executeScalar(sql);
        String inviteId = (object != null) ? object.toString() : "";
        if (StringUtil.isEmpty(inviteId)) {
            inviteId = String.valueOf(RandomUtils.generateId());
            //创建新的的inviteId记录
            String sql2 = "insert into t_mall_active_invite(INVITE_ID,ACTIVE_NO,ACTIVE_QRCODE_ID,BIND_CODE,CUSTOMER_ID,INVITE_COUNT,USED_COUNT,BALANCE_COUNT,CREATE_TIME,IS_PRIZE,ACTIVE_TYPE,UNAVAILABLE_COUNT) " +
                    "values('" + inviteId + "','" + getActiveInfo().getString("ACTIVE_NO", "") + "',0,'" + getActiveInfo().getString("BIND_CODE", "") + "'," +
                    "'" + escapeSql(customerId) + "',0,0,0,'" + DateUtils.now() + "',0," + 2 + "," + 0 + ")";
            log.info("sql2:" + sql2);
            try {
                // 插入失败只记日志，仍然返回新生成的 inviteId。
                getSqlExecutorExtend().executeUpdate(sql2);
            } catch (Exception e) {
                log.error("创建红包活动邀请新用户记录出错" + e.getMessage());
            }
        }
        return inviteId;

    }

    private int getNumber(String inviteId) {
        int num = 0;
        String sql = "SELECT count(1) from t_mall_active_invite_detail aid  JOIN t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID where aid.INVITE_ID='" + escapeSql(inviteId) + "' ";
        // 只有缓存中不存在 ":num" 键时才查库计数，否则返回 0。
        if (!SpyMemcachedUtil.getInstance().exists(inviteId + ":num")) {
            num = Integer.valueOf(getSqlExecutorExtend_Read().executeScalar(sql).toString());
        }
        return num;
    }

    /**
     * inviteId:传入红包分享的inviteId
     * customerId:当前用登录户id
     */

    @Override
    public List<RecordInfo> getCouponList(String inviteId, String customerId) {
        String sql = "SELECT c.CUSTOMER_ID,aid.FUNDS_STATUS,c.NICK_NAME,c.HEAD_IMAGE_URL,aid.CREATE_TIME,aid.BALANCE,aid.BIND_CODE,aid.ISNEW,aid.GIVE_BALANCE from t_mall_active_invite_detail aid join t_mall_customer c on c.CUSTOMER_ID=aid.ACCEPT_CUSTOMER_ID where  aid.INVITE_ID='" + escapeSql(inviteId) + "' order by aid.INVITE_DETAIL_ID desc";
        RecordSet cash = getSqlExecutor_Read().executeRecordSet(sql);
        List<RecordInfo> list = new ArrayList<>();
        String[] arr = getDesc();
        int k = 0;
        Boolean isFirstRecord = true;
        if (cash.size() > 0) {
            for (Record c : cash) {
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.setAmount((int) c.getInt("FUNDS_STATUS", 0));
                recordInfo.setNickName(c.getString("NICK_NAME", ""));
                recordInfo.setImageUrl(c.getString("HEAD_IMAGE_URL", ""));
                recordInfo.setInviteTime(c.getString("CREATE_TIME", ""));
                recordInfo.setCUSTOMER_ID(c.getString("CUSTOMER_ID", ""));
                // BALANCE 以分存储，这里换算成元，例如 150 变为 1.5。
                recordInfo.setBalance(c.getInt("BALANCE", 0) / (float) 100);
                Record tempRecord = getCouponInfo(c.getString("BIND_CODE", ""));
                recordInfo.setDays(tempRecord.getInteger("DAYS", 0));
                recordInfo.setRemark(tempRecord.getString("REMARK", ""));
                //如果赠送的红包大于零则取ISNEW,否则不是新用户
                recordInfo.setIsNew((c.getInteger("GIVE_BALANCE", 0) > 0) ? c.getInteger("ISNEW", 0) : 0);
                if (arr != null) {
                    // 为每条记录随机选一条描述；选中空串时改用第一条描述。
                    k = new Random().nextInt(arr.length);
                    if (StringUtil.isNotEmpty(arr[k])) {
                        recordInfo.setDesc(arr[k]);
                    } else {
                        recordInfo.setDesc(arr[0]);
                    }
                }
                list.add(recordInfo);
            }
        }
        return list;
    }




}
