/*
 * The servlet reaches this contract through GlobalLogics. buildOrders rebuilds report data for a
 * time range, and the getMonthOrder methods each return one page of a report as a Record.
 */
package com.mirifen.dataReport.wechatorder;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.web.QueryParams;

public interface WechatOrderLogic {
    void buildOrders(String beginTime,String endTime);

    public void saveReportTasklog(String taskName, String startTime, String endTime, String errorMsg);

    Record getMonthOrderChannel(int page, int count, QueryParams qp);

    Record getMonthOrderCustomer(int page, int count, QueryParams qp);

    Record getMonthOrderDetail(int page, int count, QueryParams qp);

    Record getMonthOrderProduct(int page, int count, QueryParams qp);

    Record getMonthOrderRegion(int page, int count, QueryParams qp);
}
