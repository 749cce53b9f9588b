/*
 * Declares the operations a history service offers: saving and deleting history entries, reading
 * one entry or a page of them, and running report queries over hourly traffic, API use, retention
 * and per-user visit dates.
 */
package com.mirifen.service.history;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import javax.servlet.http.HttpServletRequest;

public interface HistoryLogic {

    /**
     * Takes its fourteen string fields by position only, so a caller must pass them in exactly
     * this order. The boolean result tells the caller whether the save succeeded.
     */
    public boolean saveHistory(Context context, String name1, String name2, String name3,
                        String name4, String name5, String name6,
                        String name7, String name8, String name9,
                        String name10, String name11, String name12,
                        String name13, String name14);

    public boolean saveHistoryAdmin(HttpServletRequest request, Context context, String name0, String name1, String name2,
                             long name3, String name4);


    /**
     * Deletion takes the id as a String, while getSingleHistory takes a long. Callers holding one
     * form must convert it to the other.
     */
    public boolean deleteHistory(Context context, String id);

    public Record getSingleHistory(Context context, long id);

    /**
     * Returns one Record holding the page rather than a RecordSet. The sort direction comes in as
     * a String named asc, not as a boolean.
     */
    public Record getAllHistoryPageList(Context context,
                                 String name1, String name2, String name3,
                                 String name4, String name5, String name6,
                                 String name7,
                                 int pageIndex, int pageSize,
                                 String orderField, String asc);

    public Record getReportWebSiteHourPv(Context context, String name0); // 获取每小时流量 Pv/Uv
    /**
     * Report queries here take start and end times as long values. The visit-date queries below
     * take them as Strings instead.
     */
    public RecordSet getReportApi(Context context, String type, long start_time, long end_time);

    //留存用户的总数
    public RecordSet getRetentionRate(long start_time,long end_time);
    //新用户数
    public RecordSet getRetentionRateNewUser(long start_time,long end_time);

    public RecordSet getUserVisitDate(String userId, String start_time, String end_time);
    public RecordSet getUserVisitDateDetails(String userId, String start_time, String end_time);

}
