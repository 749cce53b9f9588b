package com.beltabex.service.production.plan.service;

import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.RepeatExistError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.production.plan.bean.bo.ProductionPlanBO;

import java.util.List;

/**
 * 生产相关接口
 */
public interface ProductionPlanService {

    /**
     * 获得生产计划列表
     * @param searchId
     * @param beginDate
     * @param endDate
     * @param status
     * @param keyword
     * @param currentIndex
     * @param pageSize
     * @param tag
     * @return
     */
    List<ProductionPlanBO> getList(String searchId, String beginDate, String endDate, String status, String keyword, int currentIndex, int pageSize, int tag);

    /**
     * 根据生产计划号获取生产计划
     * @param planCode
     * @return
     * @throws NotFoundOrderException 计划不存在
     */
    ProductionPlanBO getPlanByCode(String planCode) throws NotFoundOrderException;

    /**
     * 根据生产计划单获取主生产计划
     * @param productionDate
     * @param tag
     * @return
     */
    ProductionPlanBO getMainPlan(String productionDate, String tag);

    /**
     * 生成生产计划单明细ID
     * @param planCode 生产计划ID
     * @return
     */
    String newPlanItemCode(String planCode);

    /**
     * 生成或得计划编号
     * @param productionDate 生产日期
     * @return
     */
    String newPlanCode(String productionDate, Integer tag);


    /**
     * @param plan 增加生产计划
     * @return
     */
    boolean createPlan(ProductionPlanBO plan) throws RepeatExistError;

    /**
     * 移除生产计划
     * @param planCode
     * @return
     * @throws NotFoundOrderException 计划不存在
     * @throws UnmodifiableOrderException 计划不可修改
     * @throws NotAuthorityException 计划无权操作
     */
    boolean removeByCode(String planCode) throws NotFoundOrderException, UnmodifiableOrderException, NotAuthorityException;

    /**
     * 将生产计划改为通过
     * @param planCode
     * @return
     * @throws NotFoundOrderException 计划不存在
     */
    boolean pass(String planCode) throws NotFoundOrderException;

    /**
     * 将生产计划打回等待状态
     * @param planCode
     * @return
     * @throws NotFoundOrderException 计划不存在
     */
    boolean rollbackToWait(String planCode) throws NotFoundOrderException;



    /**
     * 保存计划表的数量至计划单明细
     * @param planCode
     * @param sKey
     * @param date
     * @param kwId
     * @param newVal
     * @return
     */
    boolean savePlanTableQuantity(String planCode, String sKey, String date, String kwId, int tag, int rowIndex, String newVal) throws InterruptedException, RepeatExistError;

}
