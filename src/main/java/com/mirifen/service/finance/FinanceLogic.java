package com.mirifen.service.finance;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
 * Amounts use mixed types. Budget and expense amounts are int, occupy and used amounts are Strings
 * in RMB, and the remaining budget comes back as a float that can be negative.
 */
public interface FinanceLogic {

    /**********************budget********************/

    /**
     * 保存预算
     *
     * @param budgetId     - 预算大类ID(预算ID),没有就传空字符串
     * @param name         - 名称
     * @param type         - 类型
     * @param departmentId - 所属部门ID
     * @param amount       - 金额
     * @param remark       - 备注
     * @param userId       - 创建人ID
     */
    boolean saveBudget(Context context,String budgetId,String name,String type, String departmentId, int amount, String remark,String userId);

    //编辑预算信息
    boolean updateBudget(String budgetId,String name,String remark);

    //编辑预算排序
    boolean updateBudgetSort(String budgetId,int sort);

    /**
     * 删除预算大类
     *
     * @param budgetId - 预算大类ID(预算ID)
     * @return 删除是否成功
     */
    boolean deleteBudget(String budgetId);

    /**
     * 获取预算大类基本信息
     *
     * @param budgetId - 预算大类ID(预算ID)
     * @return 基本信息
     */
    Record singleBudgetBase(String budgetId);

    Record singleBudget(String budgetId);

    //获取预算大类列表
    RecordSet getBudgetAll(String year, boolean needSort);

    //保存预算变更
    boolean saveBudgetChange(Context context,String budgetId, String changeType,String changeReason, String year, String remark, int changeAmount, String userId);

    //获取预算变更量
    RecordSet getBudgetChangeAll(String budgetId);



    /**********************expense********************/

    /**
     * 保存预算子项
     *
     * @param toId    - 预算子项ID,没有就传空字符串
     * @param name    - 名称
     * @param remark  - 备注
     * @param amount  - 金额
     * @param sort    - 排序
     * @param userId  - 创建人ID
     * @return 保存是否成功
     */
    boolean saveExpense(Context context,String toId, String name, String remark, int amount, int sort, String userId);

    //修改预算子项信息
    boolean updateExpense(String expenseId, String name, int amount);

    //修改预算子项排序
    boolean updateExpenseSort(String expenseId, int sort);

    /**
     * 删除预算子项
     *
     * @param expenseId - 预算子项ID
     * @return 删除是否成功
     */
    boolean deleteExpense(String expenseId);

    //获取单个预算子项基本信息
    Record singleExpenseBase(String expenseId);

    //获取单个预算子项完整信息
    Record singleExpense(String expenseId);

    //获取预算子项列表
    RecordSet getExpenseAll(String budgetId);

    /**根据预算小项ID和年份列表获取关联的预算大类ID和预算小类ID
     * @param expenseId - 预算子项ID
     * @param year - 年份
     */
    RecordSet getExpenseAllByBudget(String expenseId, String year);

    //获取所有预算子项列表，下拉列表用
    RecordSet getExpenseAllByBudgetSel(String type);





    /**********************cost********************/

    //保存成本
    boolean saveCost(Context context,String costId, String name, String total, String budgetId, String expenseId, String statusRemark, String statusAttachment, String userId);

    //编辑成本基本信息
    boolean updateCostInfo(String costId, String name, String total, String budgetId, String expenseId, String statusRemark);

    //删除成本
    boolean deleteCost(String costId);

    //审核成本
    boolean updateCostConfirm(String costId, String status, String statusRemark);

    //成本付款
    boolean updateCostPay(String costId, int payStatus, String payUserName, int payAmount, String payRemark, String payTime);

    //获取单个成本基本信息
    Record singleCostBase(String costId);


    //获取成本列表
    Record getAllCostPageList(Context context,String name, String type, String sort, String budgetId, String expenseId, int pageIdx, int pageSize);

    //获取成本列表(确认)
    Record getAllCostPageListConfirm(Context context,String name, String type, String year, String month, int pageIdx, int pageSize);

    //获取成本列表(领款)
    Record getAllCostPageListPay(Context context,String name, String type, String year, String month, int pageIdx, int pageSize);

    //获取成本列表（总账）
    Record getAllCostPageListCw(Context context,String name, String status, String sort, String budgetId, String expenseId, int pageIdx, int pageSize);

    //获取成本单个实体
    Record singleCost(String costId);

    //获取成本明细列表
    Record getAllCostPageListViewDetail(Context context,String name, String status, String type, String payStatus, String keyword, String sort, String excel, int pageIdx, int pageSize);

    //保存预算(总账)
    boolean saveCostCw(Context context,String costId, String name, String type, String budgetId, String expenseId, String statusRemark, String statusAttachment, String userId
            , String payUserName, String payUserId, int payStatus, String payRemark, int payAmount, int sort, String payMoneyMax, int costManagerFlag);

    //修改总账
    int updateCostCw(Context context, String costId, String name, String type, String budgetId, String expenseId, String statusRemark, String statusAttachment, String userId,String payUserName,int payStatus,String payRemark,int payAmount,int sort,String payMoneyMax);

    //删除总账(成本)
    boolean deleteCostCw(String costId);

    //保存总账-采购
    boolean saveCostCwForCg(Context context, String costId, String name, String budgetId, String expenseId, String attachment, String sort,String purchaseId, String costType, String costRemark, String userId, String payMoneyMax, int payStatus, String payRemark);

    //总账-采购付款
    boolean saveCostCwForCgPay(Context context, String costId, int payStatus, String payMoneyMax, int actualPayment, String payRemark);

    //总账-删除采购(成本)
    Record getCostIdByOtherId(int costType, String purchaseId);
    /**
     * Takes several IDs packed into one String, where the other delete methods take a single ID.
     */
    boolean deleteCostForCg(String ids);



    /**
     * 获取人员对应的预算报表（只支持到公司级，部门级别再扩展）
     * @param year - 年份 ，多个以英文半角逗号隔开
     * @param needSort - 是否需要排序
     * @param userId - 用户ID
     * @param departmentId - 用户所在部门ID
     * @return 预算大类列表
     */
    RecordSet getBudgetAllForReport(String year, boolean needSort, String userId, String departmentId);

    /**
     * 关联预算项目和预算子项
     * @param budgetId - 预算项目
     * @param expenseId - 预算子项
     * @return 是否成功
     */
    boolean linkBudgetExpense(String budgetId, String expenseId);

    /**
     * 获取预算关联的预算子项
     * @param budgetId - 预算项目
     * @return 预算子项集合，包含完整数据
     */
    RecordSet getExpenseByBudget(String budgetId);

    /**
     * 按合同、付款单、成本、获赠-保存数据时，申请人和付款人不是同一个人，此时增加
     *  占用预算 manager_budget 字段
     * @param costId - 成本ID
     * @param price - 总预算（统一到人民币）
     * @return 是否加了预算
     */
    boolean addOccupyBudget(String costId, String price);

    /**
     * 按合同、付款单、成本、获赠-保存数据时，申请人和付款人不是同一个人，此时删除时要去掉
     *  占用预算 manager_budget 字段
     * @param costId - 成本ID
     * @param price - 总预算（统一到人民币）
     * @return 是否减了预算
     */
    boolean deleteOccupyBudget(String costId, String price);

    /**
     * 给单个预算子项增加预算已使用金额
     * @param expenseId - 预算子项
     * @param price - 总预算（统一到人民币）
     * @return 是否增加成功
     */
    boolean addBudgetUsed(String expenseId, String price);

    /**
     * 给单个预算子项减少预算已使用金额
     * @param expenseId - 预算子项
     * @param price - 总预算（统一到人民币）
     * @return 是否减少成功
     */
    boolean reduceBudgetUsed(String expenseId, String price);

    /**
     * 获取对应的预算子项的剩余可使用的预算额度（用于占用/减少预算时提示）
     * @param expenseId - 预算子项
     * @return 剩余可用预算额度，可能为负数
     */
    float getBudgetCanUsedCount(String expenseId);
}
