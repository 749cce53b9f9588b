package com.mirifen.repertory.website;

import com.mirifen.basedevss.base.data.Record;

import java.util.Map;

/**
 * Builds and reads daily statistics for a merchant or the mall. Dates are yyyy-MM-dd strings. The
 * two bulidData overloads take either a single date or a parameter map.
 */
public interface MallStoreStatisticsLogic {

    /**
     * @Title: bulidData
     * @Description:按日期生成特定日期的统计数据
     * @param date yyyy-MM-dd
     */
    public void bulidData(String date);

    /**
     * @Title: bulidData4Date
     * @Description:按日期生成所有日期的统计数据
     */
    public void bulidData4Date();

    /**
     * @Title: bulidData
     * @Description:统计商家或商城的日统计数据
     * @param map
     */
    public void bulidData(Map<String, String> map);

    /**
     * @Title: getStatistics
     * @Description:统计商家或商城的时间段数据
     * @param storeType
     * @param storeId
     * @param startDate
     * @param endDate
     * @return Record
     */
    public Record getStatistics(int storeType, int storeId, String startDate, String endDate);

}
