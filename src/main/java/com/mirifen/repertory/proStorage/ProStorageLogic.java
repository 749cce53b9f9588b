/*
 * Storage operations are declared here as signatures only, and the interface extends ProStock, so
 * one implementation carries both contracts. Reads return RecordSet, Record, List<String> or a
 * primitive count, and most writes report a boolean. insert_occupyChannel alone hands back a
 * Transaction. Several methods take a Context supplied by the caller. getOccupy and getAllProduct
 * are overloaded, so the argument count and types pick the variant.
 */
package com.mirifen.repertory.proStorage;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.hooks.ProStock;

import java.util.List;

/**
 * Because this extends ProStock, an implementation must also supply every ProStock member, and an
 * instance can be passed to code that expects ProStock.
 */
public interface ProStorageLogic extends ProStock {

    RecordSet getAllKw(String dispatchId, int needping, String needplanId, String noUseId);

    String getSingleKwName(String kwId);

    RecordSet getAllKwBase(int needdispatch);

    boolean updateProSjForJd(String proId, int num, String date, String batchNo, String kwId);

    RecordSet getDispatchKw(String proId, String date);

    RecordSet getKcYs(String dispatchId, String date, String kwId, String proId);

    /**
     * too, daochu and accumulate are three adjacent ints, so the compiler cannot catch them being
     * passed in the wrong order; date and batchNo follow as Strings.
     */
    boolean insertKcHistory(String proId, String kwId, int too, int daochu, int accumulate, String date, String batchNo,
                            String memo);

    boolean deleteKcHistory(String queryId);

    String getMineKw(String proId);

    String getSingleKwId(String kwName);

    RecordSet getAllKwBaseInIds(String kwIds);

    Record getKwDispatchRecordByKWId(String kwId);

    /**
     * hasKw is a boolean here but a String in getAllKcEstiHistory, so a caller sharing one value
     * between the two must convert it.
     */
    RecordSet getAllKc(Context ctx, String kwID, String date, boolean hasKw);

    Record getAllKcHistory(Context ctx, String kwID, String date, int pageIndex, int pageSize, int type, String batchNo);

    int getKcHistory(String batchNo, String proId);

    RecordSet getAllKcHistoryByPlan(String rukuId, int type);

    Record getSingleProKc(String kwID, String proId);

    RecordSet getOrderOccupy(String orderId, int type);

    Record getReportPro(Context ctx, String date, String proId, String kwId);

    Record getProPageListReportForKc(String proId, String proName, String date, String kwId, String productPackageId,
                                     int pageIndex, int pageSize, int type, String orderId);

    RecordSet getProPageListReportForKcByKf(String needDate, String orderNo, String proId, String rukuId, String kwId, int needSource, String orderNo2);

    /**
     * This overloads the six-String getOccupy, and the argument counts differ, so a call never
     * resolves ambiguously; needSource is an Integer here and may be null.
     */
    RecordSet getOccupy(String proId, String date, Integer needSource);

    /**
     * needSource is an Integer, whereas freeOccupy takes an int, so passing a null Integer into
     * that int parameter throws NullPointerException on unboxing.
     */
    boolean saveOccupy_by_channel(String proId, String date, int num, String batchNo, String orderNo, String channel,
                                  String memo, Integer needSource);

    /**
     * Unlike the boolean writers around it, this returns a Transaction to the caller; channelIdW
     * is an Integer while freeOccupy_by_channel takes an int, so a null id unboxes with
     * NullPointerException.
     */
    Transaction insert_occupyChannel(int num, String date, String proId, String orderNo, Integer channelIdW, String channel, String dispatchingAll);

    boolean freeOccupy_by_channel(String orderNo, int channelId);

    List<String> getProductIdAll();

    RecordSet getOccupy(String proId, String date, String orderNo, String kwId, String batchNo, String channel);

    RecordSet getEstimate(String proId, String kwId, String date, String batchNo, String orderNo, String channel);

    RecordSet getProKCForHooks_by_channel(String orderNo, String kwId, String date, String batchNo, String proId, String channel);

    /**
     * saveOccupy and saveOccupy0 differ only in the type of their last parameter, int versus
     * String.
     */
    boolean saveOccupy(String proId, String date, int num, String batchNo, String orderNo, String channel, int p5, int p6);

    boolean saveOccupy0(String proId, String date, int num, String batchNo, String orderNo, String channel, int p5, String p6);

    boolean freeOccupy(String orderNo, int needSource);

    boolean wasteProductBack(String proId, String date, String kwId);

    RecordSet getOrderOccupySingleKw(String orderNo, int needSource);

    int proKcCountDaily();

    boolean reverse_kw_dispatchStatus(String added);

    boolean reverse_kw_dispatchLinkPlansStatus(String dispatchID);

    RecordSet getAllKwProBatchNum(String proId, String date);

    RecordSet getAllKwHasPro(String proId, int num, Context ctx);

    boolean wasteProduct(String proId, String packageId, int num, int price, String memo);

    /**
     * This returns a long, unlike the int from proKcCountDaily and getKcHistory, so narrowing it
     * to int needs an explicit cast and can lose the high bits.
     */
    long getAllProCountKcDailyBeforeDay(String proId, String date, String batchNo);

    boolean saveProSj(String proId, int rukuNums, String date, String memo, String orderNo);

    long getAllProOccupyKwDay(String proId, String date, String BatchNo, int typeRefund);

    boolean freeOccupyByOrderMainNo(String batchNo, int saorrequeue);

    boolean saveProSjForNew(String proId, int rukuNums, String date, String memo, boolean inner, String orderNo);

    void flashOccupySumToday(int needSource, String date);

    boolean flashDispatcherSumOld(RecordSet rsDispatchers, List<String> proIds, String dispatchId);

    RecordSet getAllProduct(String packageIds);

    RecordSet getDispatcherErpType();

    RecordSet getDispatcherPro(String dispatchId, String date, String kwId, String proId, String batchNo);

    boolean saveOfflineProToday(String proId, String date, String offlineNum);

    RecordSet getAllProOffline(String dispatchId, String date);

    /**
     * This is the only method declared in this interface with InterruptedException, so callers
     * must catch or rethrow it; saveDispatcherProOwn_hand has the same parameters but declares
     * none.
     */
    boolean saveDispatcherDataHand(String proId, String date, String kwId, int num, int isSend, String updateNum) throws InterruptedException;

    List<String> getDates(String date, int count);

    boolean saveDispatcherProOwn_hand(String proId, String date, String kwId, int num, int isSend, String updateNum);

    boolean saveDispatcherDataOccupyByDay(String proId, RecordSet rsDispatchers, String dispatchId);

    boolean saveDispatcherDataAuto(String proId, String date);

    Record getAllKcEstiHistory(Context ctx, String kwID, String date, String batchNo, String hasKw, String proId, int pageIndex, int pageSize);

    RecordSet getOnlyEstimate(String proId, String kwId, String date, String batchNo, String orderId, String orderDetailId);

    Record getSingleKw(String kwID);

    RecordSet getAllShengchanKw();

    RecordSet getAllPaiChanKw();

    Record existsDispatcherPro(String proId, String batchNo, String date, String kwName);

    /**
     * type, TH and BZ are consecutive ints after num, so their order must be kept by hand.
     */
    Record getDeliverProStorage(String packageId, RecordSet rsDispatchers, int num, int type, int TH, int BZ, boolean withNull);

    RecordSet getAllProduct(String packageIds, int type);

    RecordSet getAllProductTemp(String date, int type);

    /**
     * saveKwDispathConfig and updateKwDispathConfig share one 19-parameter list, 18 Strings
     * followed by an int, so the same argument order serves both calls.
     */
    boolean saveKwDispathConfig(String kwId, String created, String creator, String name, String lastUpdated, String reminder, String dispatchId, String kcId, String seq, String kcName, String proline, String location, String lineName, String workshop, String kwName, String type2, String branch, String branchKwID, int all);

    boolean updateKwDispathConfig(String kwId, String created, String creator, String name, String lastUpdated, String reminder, String dispatchId, String kcId, String seq, String kcName, String proline, String location, String lineName, String workshop, String kwName, String type2, String branch, String branchKwID, int all);

    boolean saveBoxSpec(String boxSpecId, int length, int width, int height);

    /**
     * This takes a pageIndex without a page size, unlike the other methods here that take a
     * pageIndex.
     */
    RecordSet getProBoxSpec(int type, int pageIndex);

}
