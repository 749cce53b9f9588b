/*
 * Implements the activity statistics interface on top of SQLExecutorBase and Initializable. As
 * written, every method ignores its arguments and returns null.
 */
package com.mirifen.repertory.mallactivestatistics;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.SQLExecutorBase;

/**
 * 活动数据统计
 */
public class MallActiveStatisticsImpl extends SQLExecutorBase implements MallActiveStatisticsLogic, Initializable {
    @Override
    public Record getStatistics(QueryParams qp, int page, int count) {
        // Returns null for any filter, page and count, so callers must handle a null record.
        return null;
    }
    @Override
    public Record buildActiveData(String key){return null;}
    @Override
    public Record buildData4Date(String nowdate) {return null;}
}
