/*
 * Quartz job that runs a chain of statistics builds, most of them for one chosen day. Each build
 * sits in its own try block, so one failure does not stop the next. The day defaults to yesterday.
 * After the corporate-active build, it switches to today when the configured web host looks like a
 * test, check or local server. The valentine file download and upload run last.
 */
package com.mirifen.quartz;

import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.log.Logger;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class ActiveStatisticsJob implements Job {
    private final static Logger L = Logger.getLogger(ActiveStatisticsJob.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {

        String date = DateUtils.getAddDateByDay(DateUtils.now(), -1, "yyyy-MM-dd");//默认统计前一天
        String domain = GlobalConfig.get().getString("server.web.host", "");
        try {
            GlobalLogics.getMallActiveCorporateLogic().buildData4Active(date);
            L.debug(null, "active config run," + date);
        } catch (Exception e) {
        }
        // This is a plain substring test on server.web.host. The empty default host matches none
        // of the words, so the date stays yesterday. Only the builds below see the switched date,
        // while buildData4Active above always gets yesterday.
        if (domain.contains("test") || domain.contains("check") || domain.contains("localhost")) {
            date = DateUtils.date();//测试环境统计当天的数据
        }


        try {
            GlobalLogics.getMallActiveVersion().bulidData(date);
            L.debug(null, "ActiveVersionTotal run," + DateUtils.now());
        } catch (Exception e) {
        }
        try {
            GlobalLogics.getMallActiveVersion().bulidData4BD(date);
            L.debug(null, "bulidData4BD run," + DateUtils.now());
        } catch (Exception e) {
        }

        try {//五块钱按钮点击数和uv按天统计
            GlobalLogics.getMallActiveVersion().buildData4Daily(date);
            L.debug(null, "五块钱活动UV 按钮点击数 按天统计 run," + date);
        } catch (Exception e) {
        }

        try {//五块钱全国和分城市数 按天统计
            // Receives an empty string rather than the chosen date.
            GlobalLogics.getMallActiveLogic().buildActiveData("");
            L.debug(null, "五块钱活动全国和分城市按天统计 run," + DateUtils.now());
        } catch (Exception e) {
        }
        try {//图片传播方案 统计
            GlobalLogics.getMallActiveLogic().buildActiveData4Corporate(date);
            L.debug(null, "图片传播方案统计 run," + date);
        } catch (Exception e) {
        }
        try {//红包数据统计

            GlobalLogics.getMallRedPachetsStatistics().bulidData(date);
            L.debug(null, "红包数据统计 run," + date);
        } catch (Exception e) {
        }


        // This block and the store block print the stack trace on failure. The other blocks ignore
        // the exception and move on.
        try {//团购统计
            GlobalLogics.getMallGrouponStatisticsLogic().bulidData(date);
            L.debug(null, "groupon build data run," + DateUtils.now());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {//附近门店统计
            GlobalLogics.getMallStoreStatisticsLogic().bulidData(date);
            L.debug(null, "near store build data run," + DateUtils.now());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //自动下载情话表到网页服务器上
        //自动更新情话序列号到服务器文件
        try {
            // Download runs before upload in the same try block, so a failed download also skips
            // the upload.
            GlobalLogics.getMallValentineDayLogic().downLoadFile();
            GlobalLogics.getMallValentineDayLogic().upLoadFile();
            L.debug(null, "MallRedPachetsStatistics run," + date);
        } catch (Exception e) {
        }


    }

}
