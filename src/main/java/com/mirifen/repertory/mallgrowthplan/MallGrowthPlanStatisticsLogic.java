package com.mirifen.repertory.mallgrowthplan;

import com.mirifen.basedevss.base.data.Record;

/**
 * Builds and queries the daily growth-plan statistics for the milk-ticket activity.
 */
public interface MallGrowthPlanStatisticsLogic {
    /**
     *   指定时间往后  汇总奶票数据大数据
     * @param t
     */
    void buildData4Date(String  t);

    /**
     *   奶票数据大数据汇总
     * @param t1
     */
    void buildActiveData(String  t1);

    /**
     * 统计列表
     * @param page
     * @param count
     * @param inputDate
     * @param inputDate2
     * @return
     */
    Record getStatistics(int page, int count, String inputDate, String inputDate2);

}
