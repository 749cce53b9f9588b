/*
 * Declares the SMS service layer: sending through gateways, history of sends and delivery reports,
 * a white list, per-channel settings and send counters, and marketing batches with per-mobile
 * details. Arguments are plain strings and ints. Results come back as boolean flags or as Record
 * and RecordSet containers, and the sending methods take a Context first. RecvRptThread reaches an
 * implementation through GlobalLogics.getSmsLogic().
 */
package com.mirifen.repertory.sms;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

public interface SmsLogic {

    /**
     * Returns nothing, so a caller learns no per-number outcome for the mobiles in the list.
     */
    void sendSmsMw(Context context,int type, List<String> moblieList, String content, String ip);

    /**
     * Saving and lookup both use the same mobile and type pair as the key.
     */
    boolean saveWhiteList(String mobile,String type);
    Record existsWhiteList(String mobile,String type);

    /**
     * RecvRptThread passes "RPT_REQ" first and its account user id second. It passes its
     * comma-joined report string in the arrivedTime position and empty strings in the other three.
     */
    boolean saveMwBackHistory(String strMsgId, String mobile, String status, String statusName, String arrivedTime, String reportBody);

    boolean saveHistory(String userNo, String moblie, String content, String sendTime, int status, String ip, String remark, String strMsgId, String port, String mobileNo, String SMS_TYPE);
    /**
     * Two overloads: one finds an entry by serial number, the other by mobile together with order
     * number.
     */
    Record singleHistory(String serialNo);
    Record singleHistory(String mobile, String orderNo);

    /**
     * Paged by pageIndex and pageSize, with the other arguments acting as filters.
     */
    Record getHistoryPageList(String userNo, String orderNO, String moblie, String sendStartTime, int status, int pageIndex, int pageSize);

    /**
     * Finds the setting by name, whereas addSettingSmsCount finds it by id. Both take the amount
     * to add.
     */
    boolean updateSettingSmsCount(String smsName, int add);

    RecordSet getAllSetting();

    boolean updateSetting(String id, String url, String sign, String outUrl, String key, String remark, String channel);

    boolean addSettingSmsCount(String id, int add);

    Record singleSetting(String id);

    Record sendSmsManualForPowerOff(Context context,String userId,String content);

    Record sendSmsExpressRoute(Context context,String moblie,String content,String outOrderNo,String channelId,String remark);

    Record sendSmsReceivedGoods(Context context,String moblie,String outOrderNo,String channelId);

    Record sendSmsToSendAuto(Context context,String channelName,String moblie,String mobileType,String question, String sign);

    Record sendSmsCommon(Context context,String moblie,String content,String moblieType,String outOrderNo,String channelId,String channelName,String remark,String serialNo,String orderNo,String ip);

    boolean updateArrived(String serialNo, int status, String arrivedTime);

    /**
     * Takes an extra int, next, beyond the pageIndex and pageSize pair.
     */
    Record getMarketSmsBatchDetailsPageList(String batchId, String mobile, int status, int pageIndex, int pageSize,int next);

    boolean deleteMarketSmsBatchDetail(String userNo,String batchId);

    boolean updateUsed(String batchId,String mobile);

    boolean updateSend(String batchId,int status,String mobile);

    Record getHistoryPage(String orderNo,String moblie,String sendStartTime,String sendEndTime,int sendStatus);

    RecordSet getAllSendSmsUsers();

    /**
     * The overload below it takes no Context, channel or order number.
     */
    Record sendSmsReallyNow(Context context,String moblie, String content,String moblieType,String channelId,String order_no);

    Record sendSmsReallyNow(String moblie, String content, String moblieType);

    boolean saveMarketSmsBatch(String batchName, String content, String userNo, String ip,String sign);

    boolean updateMarketSmsBatch(String batchId, String batchName);

    boolean updateMarketSmsBatchCount(String batchId, int add);

    boolean deleteMarketSmsBatch(String batchId);

    Record singleMarketSmsBatch(String serial_no, int status);

    Record getMarketSmsBatchPageList(String userNo, String batchName, String sendStartTime, String sendEndTime, String batchType, int pageIndex, int pageSize);

    boolean saveMarketSmsBatchDetail(String userNo, List<String> list);

    /**
     * Takes the batch id twice, once as a String and once as an int.
     */
    boolean sendMarketSmsBatchDetail(String batch_id, List<String> moblies, int intBatchId, String smsType);

    boolean arrivedMarketSmsBatchDetail(String serial_no, String statusName, String status, String arrivedTime, String reportBody);

    Record getSendStatus(String batch_id);

    RecordSet getMarketSmsBatchDetails(String batch_id, int page, int pageSize);

    Record marketSmsBatchSend(Context context,String userNo, int id);

    Record getMarketSmsBatchDetailsAnalysis(String batch_id);

    boolean deleteMarketSmsBatchBefore(String userNo, int status);

    boolean saveMarketSmsBatchDetailStr(String userNo,String mobile);

    /**
     * Returns a Record rather than a flag, and takes the gateway port as well as the ip.
     */
    Record sendMwMarketSmsReally(String batch_id, int intBatchId, List<String> moblieList, String content, String statusReportUrl,String ip,String port);
    void getMwStatus(int smsType,String strMsgId);
    /**
     * Takes no arguments, so it works only on stored data, such as the report rows saved through
     * saveMwBackHistory.
     */
    void dealMwBackHistory();
}
