package com.mirifen.repertory.malllisting;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.job.ScheduleJobEntity;
import com.mirifen.entity.t_mall_build_page;
import com.mirifen.entity.t_mall_job;

import java.util.List;

import org.quartz.JobExecutionContext;

/**
 * 商城首页
 */
public interface MallListingLogic {

    /**
     * 获取入口页面信息
     * @return
     */
    Record getWechatIndex(Context context);

    /**
     * 获取其他成员商城链接地址
     *
     * @return
     */
    Record get77Group();

    /**
     * 获取商城分类导航
     * @param level 分类层级
     * @return
     */
    RecordSet getEnableIndexNav(int level);

    /**
     * 清空商城分类缓存
     */
    void clearIndexNavCache();

    /**
     * 获取分类下面热销商品
     * @param companyId  公司Id
     * @param topId 一级分类Id
     * @param count 返回热销商品数
     * @return
     */
    RecordSet getIndexNavProduct(int companyId, String topId, int count);

    /**
     * 获取页面列表
     * @param context
     * @param name
     * @param pageType
     * @param page
     * @param pageSize
     * @return
     */
    Record getbuildPageList(Context context , String name , int pageType,int page , int pageSize );


    /**
     * 获取页面
     * @param pageId
     * @return
     */
    Record getBuildPage(int pageId);

    /**
     * 删除页面配置
     * @param pageId
     */
    Boolean deleteBuildPage(int pageId);

    /**
     * 保存页面配置
     * @param page
     * @return
     */
    ServiceResult saveBuildPage( t_mall_build_page page );

    /**
     * 获取页面列表
     * @param pageType
     * @return
     */
    RecordSet getBuildPageByNavType(int pageType);

    /**
     * 获取作业列表
     * @param context
     * @param name
     * @param jobType
     * @param page
     * @param pageSize
     * @return
     */
    Record getJobList(Context context , String name , int jobType,int page , int pageSize );


    /**
     * 获取作业信息
     * @param jobId
     * @return
     */
    Record getJob(int jobId);

    /**
     * 删除作业
     * @param jobId
     */
    Boolean deleteJob(int jobId);

    /**
     * 保存作业信息
     * @param job
     * @return
     */
    ServiceResult saveJob( t_mall_job job  );


    /**
     * 获取作业执行日志
     * @param context
     * @param jobId
     * @param page
     * @param pageSize
     * @return
     */
    Record getJobLogList(Context context , long jobId,int page , int pageSize);



    /**
     * 获取所有有效的JOB
     */
    List<ScheduleJobEntity> getEnabledJobs(int id);




    /**
     * 作业执行前操作
     */
    ServiceResult jobExecuteBefore(JobExecutionContext jobContext  );


    /**
     * 作业执行后操作
     */
    ServiceResult jobExecuteAfter(JobExecutionContext jobContext , String remark , String result );

    /**
     * 作业手工执行接口
     */
    Record triggerJob(int jobId, int loginUserId );


    /**
     * Builds the first-page data for the given company and page type.
     */
    ServiceResult buildFirstPageV2(int  companyId, int pageType);




    /**
     * 获取商品路径
     *
     * @param keywords  关键词
     * @param following 嵌套跟进商品路径 ,如: /DROP_ITEM=DR1A0000&ITEMCODE=
     * @param dropStyle 1-H5 2-WECHAT 2-SMALL APP
     * @param companyId
     * @return
     */
    String getItemDetailUrl(int companyId, String keywords , int dropStyle , String following ) ;


    /**
     * 通过作业名称查找作业
     * @param sequence
     * @return
     */
     t_mall_job findJob(String sequence) ;


    /**
     * Returns the id of the job server. buildJob takes a server id of the same int type.
     */
    int getJobServerId() ;


    /**
     * 创建作业
     * @param jobName
     * @param jobClass
     * @param jobType
     * @param cron
     * @param sequence
     * @param serverid
     */
    ServiceResult buildJob(String jobName,String jobClass,int jobType,String cron,String sequence,int serverid);
    /**
     * 微信首页数据
     * @return
     */
    ServiceResult buildFirstPageV2();
}
