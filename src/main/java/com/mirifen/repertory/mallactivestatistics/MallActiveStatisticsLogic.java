/*
 * Contract for activity statistics: a paged statistics query driven by QueryParams, and two
 * builders that each take one string and return a Record.
 */
package com.mirifen.repertory.mallactivestatistics;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;

/**
 * 活动数据统计
 */
public interface MallActiveStatisticsLogic {
    Record getStatistics(QueryParams qp,int page,int count);
    Record buildActiveData(String nowdate);
    Record buildData4Date(String nowdate);
}
