package com.mirifen.dataReport.cac;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.List;

/**
 * Queries and batch writes behind the CAC and cost reports. The type argument on the batch and
 * date-range methods takes the values 1, 2 and 3, which the servlet uses in that order.
 */
public interface CacLogic {

	/**
	 * 获取城市列表
	 * @return
	 */
	public RecordSet getCityList();
	
	/**
	 * 获取后台CAC数据列表【分页】
	 * @param cityName
	 * @param BDName
	 * @param cacType
	 * @param endDateStr
	 * @param page
	 * @param count
	 */
	public Record getAllCacPageList(String cityName, String BDName, String cacType, String endDateStr, String orderName, String orderBy, int page, int count);
	
	/**
	 * 获取后台CAC数据列表【全部】
	 * @param cityName
	 * @param BDName
	 * @param cacType
	 * @param endDateStr
	 */
	public RecordSet getAllCacList(String cityName, String BDName, String cacType, String endDateStr, String orderName, String orderBy);
	
	/**
	 * 获取后台成本数据列表【分页】
	 * @param perType
	 * @param BDName
	 * @param cityName
	 * @param cacType
	 * @param endDate
	 * @param page
	 * @param count
	 * @return
	 */
	public Record getCostPageList(String perType, String BDName, String cityName, String cacType, String endDate, String orderName, String orderBy, int page, int count);
	
	/**
	 * 获取后台成本数据列表【全部】--导出
	 * @param perType
	 * @param BDName
	 * @param cityName
	 * @param cacType
	 * @param endDate
	 * @return
	 */
	public RecordSet getCostList(String perType, String BDName, String cityName, String cacType, String endDate, String orderName, String orderBy);
	
	/**
	 * 执行批处理
	 * @param listSql
	 * @param endDateStr
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public boolean insertBatch(List listSql, String endDateStr, int type) throws Exception; 
	
	/**
	 * 获取S数、M数、用户停时
	 * @param beginDate
	 * @param endDate
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	public RecordSet getUserDtList(final String beginDate, final String endDate, final int type) throws Exception;
	
	/**
	 * 获取3.0S数
	 * @param beginDate
	 * @param endDate
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public RecordSet getSJCountList(final String beginDate, final String endDate, final int type) throws Exception;
	
	/**
	 * 获取物料、交通、奶票、产能
	 * @param endDate
	 * @param inputNum
	 * @return
	 * @throws Exception 
	 */
	public RecordSet getCostList(final int type, final String beginDate, final String endDate, final int inputNum) throws Exception;
	
	/**
	 * 获取3.0【近半年下单用户】3.0工资成本
	 * @param beginDate 半年前一个月
	 * @param endDate
	 * @param type
	 * @return
	 * @throws Exception 
	 */
	public RecordSet getPayCountList(final String beginDate, final String endDate, final int type) throws Exception;
	
	/**
	 * 获取50加微信数量
	 * @param endDate
	 * @param inputNum
	 * @return
	 * @throws Exception 
	 */
	public RecordSet getFiveWxCountList(final String beginDate, final String endDate, final int inputNum) throws Exception;
	/**
	 * 获取50+立享数量
	 * @param endDate
	 * @param inputNum
	 * @return
	 * @throws Exception 
	 */
	public RecordSet getFiveLxCountList(final String beginDate, final String endDate, final int inputNum) throws Exception;
	
	/**
	 * 获取老客订单
	 * @param endDate
	 * @param inputNum
	 * @return
	 * @throws Exception
	 */
	public RecordSet getOrderOldList(final String beginDate, final String endDate, final int inputNum) throws Exception;
	/**
	 * 获取新老客订单
	 * @param inputNum
	 * @return
	 * @throws Exception
	 */
	public RecordSet getOrderNewList(final String beginDate, final String endDate, final int inputNum) throws Exception;
}
