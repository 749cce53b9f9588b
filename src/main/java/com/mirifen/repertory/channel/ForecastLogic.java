/*
 * Declares the channel forecast contract, keyed mostly by node, product, partner, person and
 * remark. It covers saving, adding to and clearing estimated box counts, and querying and
 * reporting them. It also covers stock and stock-entry records, occupancy and estimate history.
 * Several operations come as overload pairs that differ by one trailing flag or by their filter
 * set, so callers must check which form they bind to.
 */
package com.mirifen.repertory.channel;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

public interface ForecastLogic {

	/**
	 * The creation time is a long while the begin time is a String, so callers pass the two in
	 * different forms.
	 */
	public boolean addChannelBoxEsti(String nodeId,String proId,int boxSize,String remark,int count,String personId,String beginTime,long createTime);

	boolean fush_channel_Sj(int type, String userId);

	RecordSet queryForecastChannelBoxByPartnerNo(String beginDate, String proId, String partnerId, String nodeId, int boxSize, String remark, String personId);

	RecordSet queryEstiBoxByPartnerNo(String beginDate, String proId, String nodeId, String patnerId);

	int queryAllForecastChannelBoxByPartnerNo(String nodeId, String proId, String partnerId, String remark, String beginDate,String endDate);
	
	RecordSet reportForecastChannelBoxByPartnerNoNew(String nodeId, String proId, String partnerId, String remark, String beginDate,String endDate, int boxSize);

	Record reportForecastChannelBoxByPartnerNo(String nodeId, String proId, String partnerId, String remark, String beginDate, String endDate);

	/**
	 * The next overload takes the same arguments in the same order but without clearOthers.
	 */
	public boolean save_forecastEsti(Context context,long createTime,String partnerNo,String proId,String nodeId,String personId,Integer quantity,String remark,boolean clearOthers,int boxSize,int weekCount);

	public boolean save_forecastEsti(Context context,long createTime,String partnerNo,String proId,String nodeId,String personId,Integer quantity,String remark,int boxSize,int weekCount);

	public boolean clearStockSetQuantity(String beginDate, String endDate, String partnerNo, String searchPerson, String proId);

	/**
	 * endDate comes before beginDate here and in query_forecast_by_partnerNo below, unlike most
	 * date-range methods in this interface.
	 */
	public Record query_forecast_kpi(String endDate, String beginDate, String proId, String partnerNo, String personId, int maxTime);

	RecordSet getSuperUser();

	/**
	 * remark is varargs, so callers may pass none, one or several remark values.
	 */
	int sum_forecast(String partnerNo, String proId, String beginDate, String... remark);

	RecordSet getOccupy(String nodeId, String proId, String partnerNo, String personId, String beginDate, String remark);

	public boolean clearStockSetQuantityEsti(String proId, String nodeId);

	RecordSet getAllChannelSpec(String proId);

	public boolean saveEstiHistory(String partnerNo, String nodeId, String proId, String personId, int quantity, String remark, String status);

	/**
	 * The overload further down filters by endDate, searchRemark and personId instead of nodeId.
	 */
	public RecordSet query_forecastNode_by_partnerNode(String nodeId, String proId, String partnerNo, String remark, String beginDate);

	public RecordSet getEstimate(String nodeId, String proId, String partnerNo, String searchPerson, String createT, String searchRemark);

	public RecordSet query_forecastNode_by_partnerNode(String proId, String partnerNo, String remark, String beginDate, String endDate, String searchRemark, String personId);

	public RecordSet query_forecast_by_partnerNo(String endDate, Integer maxTime, String beginDate, String proId, String partnerNo, String searchRemark);

	/**
	 * This overload takes a list of product ids where the other takes a date-range and remark
	 * filter.
	 */
	RecordSet query_forecast_by_partnerNo(String partnerNo, String beginDate, List<String> proIds);

	public RecordSet query_inventory(String endDate,int maxTime, String proId);

	public boolean save_forecast(Context context,long createTime,String partnerNo,String proId,String nodeId,String personId,Integer quantity,String remark);

	/**
	 * Same as the preceding save_forecast with a clearOthers flag added.
	 */
	public boolean save_forecast(Context context,long createTime,String partnerNo,String proId,String nodeId,String personId,Integer quantity,String remark,boolean clearOthers);
	
	public boolean add_stock(Context context,long createTime,String partnerNo,String proId,String personId,String remark,String beginDate);
	
	/**
	 * 保存期初和黄字
	 */
	public boolean saveUpdateKcYs(String partnerNo,String proId,String nodeId,String personId,int quantity,int boxSize,int type,int listCount,String remark,String beginDate);
	
	/**
	 * 获取期初和黄字
	 */
	public RecordSet getKcYsAll(String partnerNo,String proId,String nodeId,String personId,String remark);

	public RecordSet occupyHistory(String partnerNo, String nodeId,String proId,String personId, String remark);
	/**
	 * 添加已入库数据
	 */
	public boolean add_stockEntry(Context context,String partnerNo,String nodeId,long createTime,String proId,String personId,String remark,String deliverDate);
	
	public int getRecentGetGoodsCount(String partnerNo, String proId, String nodeId, String beginDate);
	
	public RecordSet query_stockEntry(String partnerNo,String proId,String beginDate);

	/**
	 * Here quantity comes after remark, while in pointKw_addQuantity_forecastNode it comes before
	 * remark. theLastCount is passed as a String in both.
	 */
	public boolean addQuantity_forecastNode(Context context,long createTime, String nodeId, String proId,String partnerNo,String remark,Integer quantity,String personId,String beginDate, String theLastCount);

	/**
	 * Same data as addQuantity_forecastNode plus a delivery date, but with quantity and remark
	 * swapped in order.
	 */
	public boolean pointKw_addQuantity_forecastNode(Context context,long createTime, String nodeId, String proId,String partnerNo,Integer quantity,String remark,String personId,String beginDate, String theLastCount,String delivery_date);

	/**
	 * 清空单一预估箱数
	 * @param nodeId 要清除的nodeId
	 * @param proId 要清除的商品id
	 * @param createDate 从哪天开始
	 */
	public boolean clear_forecast(String nodeId,String proId,String createDate,String partnerNo);

	/**
	 * 按盒子大小及单位控制预估箱数
	 * @param nodeId 要清除的nodeId
	 * @param proId 要清除的商品id
	 * @param boxSize 盒子大小
	 * @param unitEntryType 单位
	 * @param createDate 从哪天开始
	 */
	public boolean clear_BoxEsti(String nodeId, String proId, int boxSize, String unitEntryType,String createDate);
}
