package com.beltabex.service.storage.inventory.service;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.storage.inventory.bean.BO.InventoryBO;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.inventory.bean.InventoryConfigBean;
import com.beltabex.service.storage.inventory.bean.TaskItemBean;
import com.beltabex.service.storage.inventory.bean.TodoInventoryTaskBean;
import com.beltabex.service.storage.web.bean.StockApplyProductionVO;
import com.beltabex.service.storage.web.bean.StockApplySoldVO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Stock apply orders, per-rack and per-batch inventory quantities, and stocktaking configuration
 * for warehouses.
 */
public interface InventoryService {

    /**
     * 生成流水，用于编码
     *
     * @return
     */
    String newCode();


    /**
     * 增加库存， 只支持增加，不支持减少
     *
     * @param kwId           库房id
     * @param proId          商品id
     * @param rackId         库区id
     * @param productionDate 当前 请填null
     * @param inventory      库存变化量
     * @return
     */
    Transaction addProInventory(String kwId, String proId, String rackId, String productionDate, BigDecimal inventory);

    /**
     * 获取某商品某购位的库存数
     *
     * @param kwId           获取必填
     * @param proId          获取必填
     * @param rackId         获取必填
     * @param productionDate 获取必填
     * @param unitId         获取可选  （但单位id和库存id如果生成批次不一样，数据可能会不精准）
     * @return 库存数
     */
    BigDecimal getInventoryQuantity(String kwId, String proId, String rackId, String productionDate, Integer unitId);

    /**
     * 获取某商品某批次的库存数
     *
     * @param kwId         获取必填
     * @param productionId 获取必填
     * @return 库存数
     */
    public BigDecimal getInventoryQuantityByKwOrg(String kwId, String productionId);

    /**
     * 保存某商品某批次的库存数
     *
     * @param proId    获取必填
     * @param kwId     获取必填
     * @param orgId    获取必填
     * @param rackId   获取必填
     * @param currency 获取必填
     * @return
     */
    Transaction saveProInventory(String proId, String kwId, String orgId, String rackId, BigDecimal currency);


    /**
     * 检查采购申请单信息是否有效
     *
     * @param applyBO
     * @throws NotFoundOrderException
     * @throws UnmodifiableOrderException
     */
    void checkPurchaseApply(StockApplyBO applyBO) throws NotFoundOrderException, UnmodifiableOrderException;

    /**
     * 更新出入库申请单
     *
     * @param applyBO 申请单信息及明细
     * @return
     * @throws NotFoundOrderException     申请单不存在
     * @throws UnmodifiableOrderException 申请单不可编辑
     */
    boolean updateStockApply(StockApplyBO applyBO) throws NotFoundOrderException, UnmodifiableOrderException;

    /**
     * 创建出入库申请单
     *
     * @param applyBO 申请单信息及明细
     * @return
     */
    boolean createStockApply(StockApplyBO applyBO);


    /**
     * 判断出入库申请单是否有装箱记录
     */
    boolean hasPackagePlan(StockApplyBO applyBO);

    /**
     * 由生产出入库申请生成出入库申请
     *
     * @param bo
     * @return
     */
    boolean createStockApplyByProduction(StockApplyProductionVO bo);

    /**
     * 由销售出入库申请生成出入库申请
     *
     * @param bo
     * @return
     */
    boolean createStockApplyBySold(StockApplySoldVO bo);


    /**
     * 获取库存状态表
     *
     * @param beginDate 开始日期
     * @param endDate   结束日期
     * @param kwId      库房id
     * @param proType   商品类型
     * @return
     */
    public Map<String, Map<String, Record>> getLogicInventoryTable(String beginDate, String endDate, String kwId, String proType);

    /**
     * 库存是否处于盘点锁定时间
     *
     * @return
     */
    public boolean isOnStocktakingTime(String kwId);


    /**
     * 获取盘点配置
     *
     * @param kwId 不存在则创建
     * @return
     */
    public InventoryConfigBean getConfig(String kwId);

    /**
     * Returns the to-do list of stock apply tasks. An empty applyTypeList or outBoundTypeList is
     * passed by callers when that filter is not chosen. orgId receives the current user's id from
     * the servlet.
     */
    List<TodoInventoryTaskBean> getTodoTaskList(String applyStatus, String orgId, List<Integer> applyTypeList, String minPlanBoundTime, String maxPlanBoundTime, String partnerName, List<String> outBoundTypeList, String orderNo);

    /**
     * Looks up one task line by apply id, product, rack and production date together.
     */
    public TaskItemBean findTaskItem(String applyId, String proId, String rackId, String productionDate);

    /**
     * 根据id获取出入库申请单信息
     *
     * @param applyId 申请单id
     * @return
     * @throws NotFoundOrderException 申请单不存在
     */
    public StockApplyBO getStockApplyById(String applyId) throws NotFoundOrderException;

    /**
     * 根据id删除出入库申请单
     *
     * @param applyId 申请单id
     * @return
     * @throws NotFoundOrderException     申请单不存在
     * @throws UnmodifiableOrderException 单子不可编辑
     */
    public boolean removeStockApply(String applyId) throws NotFoundOrderException, UnmodifiableOrderException;

    /**
     * 单据取消
     *
     * @param sourceCode 来源单据号
     * @return
     */
    public boolean removeStockApplyBySourceCode(String sourceCode) throws UnmodifiableOrderException;

    /**
     * 通过源头单据号获取出入库单信息
     *
     * @param sourceCode 来源单据号
     * @return
     */
    public List<StockApplyBO> getStockApplyBySourceCode(String sourceCode);

    /**
     * 根据id修改申请单状态
     * 完成 3
     *
     * @param id     申请单id
     * @param status 新状态
     * @return
     */
    boolean changeStockApplyStatus(String id, Integer status);

    // 库存查询 用于查询当前库存
    List<InventoryBO> getInventoryList(List<String> kwId, String itemType, String itemId);
}
