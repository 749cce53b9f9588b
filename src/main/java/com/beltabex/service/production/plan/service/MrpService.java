package com.beltabex.service.production.plan.service;

import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.production.core.data.CodeBuild;
import com.beltabex.service.production.plan.bean.MrpBean;
import com.beltabex.service.production.plan.bean.bo.MrpBO;

import java.util.List;

/**
 * 物料计算需求
 */
public interface MrpService extends CodeBuild {

    /**
     * 计算在数据库中存在的用料单
     * @param planCode
     * @return
     * @throws NotFoundOrderException 用料单不存在
     */
    MrpBO countMrp(String planCode) throws NotFoundOrderException;

    /**
     * 替换用料单号
     * @param oldMrpCode
     * @param newMrpCode
     * @return
     * @throws NotFoundOrderException 用料单不存在
     * @throws UnmodifiableOrderException 用料单不可修改
     */
    boolean replaceMrp(String oldMrpCode, String newMrpCode) throws NotFoundOrderException, UnmodifiableOrderException;

    /**
     * 将用料单转为正式的用料单
     * @param newMrpCode
     * @param oldMrpCode
     * @return
     * @throws NotFoundOrderException 用料单不存在
     */
    boolean createMrp(String newMrpCode, String oldMrpCode) throws NotFoundOrderException;

    /**
     * 移除用料单和所有明细
     * @param mrpCode
     * @return
     */
    boolean removeMrp(String mrpCode);

    /**
     * 根据生产计划获得用料计算单
     * @param planCode
     * @return
     * @throws NotFoundOrderException 用料计算单不存在
     */
    MrpBO getMrpByPlanCode(String planCode) throws NotFoundOrderException;

    /**
     * Looks up by the usage-sheet code rather than the plan code; throws when no sheet has that
     * code.
     */
    MrpBO getMrpByCode(String mrpCode) throws NotFoundOrderException;

    /**
     * Maps a usage-sheet code back to the production plan it was calculated from.
     */
    String getPlanCode(String mrpCode);

    /**
     * Pages the usage-sheet headers only; pageIndex and pageSize are passed through as given.
     */
    List<MrpBean> pullMrpMainList(int  pageIndex, int pageSize);

    /**
     * Tells whether a usage sheet already exists for the plan, so callers can check before
     * creating a second one.
     */
    boolean existMrp(String  planCode);
}
