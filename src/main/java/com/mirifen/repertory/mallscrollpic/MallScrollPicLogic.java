/*
 * Contract for carousel groups and their slides: saving, listing, single reads, status toggles and
 * deletes, plus rendering the currently active slides into banner HTML files.
 */
package com.mirifen.repertory.mallscrollpic;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;

public interface MallScrollPicLogic {
    RecordSet getEnableScrollPic(int siteType, int picType);//获取所有启用的轮播图
    
    ServiceResult saveScrollPic(QueryParams qp);//保存栏目轮播图

    ServiceResult saveScrollPicDetail(QueryParams qp);//保存轮播图详情

    RecordSet getScrollPicList(String scrollName);//获取轮播图列表

    RecordSet getScrollPicDetailList(int scrollId);//获取轮播图详情列表

    Record getScrollPicDetail(int scrollDetailId);//获取轮播图详情

    /**
     * Flips a group's STATUS between 1 and 0.
     */
    ServiceResult updateScrollStatus(int scrollId);

    ServiceResult updateScrollDetailStatus(int scrollDetailId);

    ServiceResult deleteScroll(int scrollId);

    ServiceResult deleteScrollDetail(int scrollDetailId);

    Record getScrollPic(int scrollId);//获取轮播图

    boolean buildScrollPicHtml();//释放页面

    boolean buildReleaseScrollpichtml(String systemId);//释放页面可定义系统发布

    /**
     * With a non-null context, only slides visible to that user's membership level are returned.
     */
    RecordSet getEnableScrollPic(int siteType, int picType, Context cxt);

    /**
     * Live slides for one site and picture type, without per-user filtering.
     */
    RecordSet getBuildEnableScrollPic(int siteType, int picType);

    //任务
    void taskMallScrollPic();
}
