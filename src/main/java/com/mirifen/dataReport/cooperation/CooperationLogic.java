package com.mirifen.dataReport.cooperation;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
 * Builds, corrects and queries the daily cross-industry cooperation report per activity.
 */
public interface CooperationLogic {

	/**
	 * 异业合作统计
	 * 
	 * @param startDate 开始日期
	 * @param endDate   结束日期
	 */
	void buildOrders(String startDate, String endDate);

	/**
	 *更新异业到执行BD和城市名称信息
	 *
	 * @param startDate 开始时间
	 * @param endDate   结束时间
	 */
	void updateData(String startDate, String endDate);

	/**
	 * 查询异业合作统计列表
	 * 
	 * @param cityName   城市名称
	 * @param BDName     BD姓名
	 * @param beginDate  开始日期
	 * @param endDate    结束日期
	 * @param tjType     是否合计
	 * @param page       第几页
	 * @param count      每页数据量
	 * @return 返回异业合作统计列表
	 */
	Record getAllCooperationPageList(String cityName, String BDName, String beginDate, String endDate, int tjType,
			int page, int count);

	/**
	 * 查询异业合作统计列表
	 * 
	 * @param cityName  城市名称
	 * @param BDName    BD姓名
	 * @param beginDate 开始日期
	 * @param endDate   结束日期
	 * @param tjType    是否合计
	 * @return 返回异业合作统计列表
	 */
	RecordSet getAllCooperationList(String cityName, String BDName, String beginDate, String endDate, int tjType);
}
