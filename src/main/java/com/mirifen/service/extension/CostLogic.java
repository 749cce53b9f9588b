package com.mirifen.service.extension;

import com.mirifen.basedevss.base.data.RecordSet;

import java.math.BigDecimal;

/**
 * Saving creates the user's row for that year and month on first use, then updates one column and
 * logs its old and new value.
 */
public interface CostLogic {

    /**
     * 保存工资
     * @param userId - 用户ID
     * @param year - 年
     * @param month - 月
     * @param salaryMoney - 金额
     * @param updateUserId - 更新者ID
     * @param updateUserName - 更新者名称
     * @return 是否成功
     */
    boolean saveSalary(String userId, int year, int month, BigDecimal salaryMoney
            , String updateUserId, String updateUserName);

    /**
     * 保存其他成本
     * @param userId - 用户ID
     * @param year - 年
     * @param month - 月
     * @param columnName - 字段名
     * @param costPrice - 价格
     * @param updateUserId - 更新者ID
     * @param updateUserName - 更新者名称
     */
    boolean saveCostPrice(String userId, int year, int month, String columnName, BigDecimal costPrice
            , String updateUserId, String updateUserName);

    /**
     * 投入成本列表
     * @param cityName - 城市
     * @param year - 年
     * @param month - 月
     * @return 列表集合
     */
    RecordSet getCostList(String cityName, int year, int month);

    /**
     * 获取城市下拉列表
     * @return 列表集合
     */
    RecordSet getDtCitys();
}
