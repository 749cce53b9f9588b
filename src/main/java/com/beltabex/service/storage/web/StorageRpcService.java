/*
 * Exposes storage operations to remote callers by delegating to the inventory, inbound, outbound,
 * work and apply services and to two data sources. Inbound and outbound quantity sums come from
 * the current data source, while inventory sums as of a date come from the history data source.
 * Stock lookups wrap a single inventory quantity in a StockVO. Work creation fills in the id,
 * status and update fields before handing the work to the work service, which returns a
 * Transaction.
 */
package com.beltabex.service.storage.web;

import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.base.web.rpc.RpcService;
import com.beltabex.service.storage.apply.service.ApplyService;
import com.beltabex.service.storage.core.data.CurrentDataSource;
import com.beltabex.service.storage.core.data.HistoryDataSource;
import com.beltabex.service.storage.core.data.impl.CurrentDataSourceImpl;
import com.beltabex.service.storage.core.data.impl.HistoryDataSourceImpl;
import com.beltabex.service.storage.dispatch.service.DispatchService;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.inbound.service.InboundService;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;
import com.beltabex.service.storage.outbound.service.OutboundService;
import com.beltabex.service.storage.web.bean.OccupyBean;
import com.beltabex.service.storage.web.bean.StockApplyItemVO;
import com.beltabex.service.storage.web.bean.StockApplyProductionVO;
import com.beltabex.service.storage.web.bean.StockApplySoldVO;
import com.beltabex.service.storage.web.bean.StockVO;
import com.beltabex.service.storage.wrok.bean.WorkBean;
import com.beltabex.service.storage.wrok.service.WorkService;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class StorageRpcService extends RpcService {

    @Resource
    InboundService inboundService;
    @Resource
    OutboundService outboundService;
    @Resource
    InventoryService inventoryService;

    @Resource
    WorkService workService;
    @Resource
    ApplyService  applyService;
    /**
     * The type attribute pins injection to HistoryDataSourceImpl, so no other HistoryDataSource
     * bean is chosen here.
     */
    @Resource(type = HistoryDataSourceImpl.class)
    HistoryDataSource historyDataSource;
    /**
     * Likewise pinned to CurrentDataSourceImpl; the inbound and outbound sums below read from it.
     */
    @Resource(type = CurrentDataSourceImpl.class)
    CurrentDataSource currentDataSource;

    @Resource
    DispatchService dispatchService;

    /**
     * 任务的出库数量
     */
    public BigDecimal sumOutboundItemBySource(String sourceCode, String itemId) {
      // sourceCode and itemId are passed unchanged to the current data source.
      return  currentDataSource.sumOutboundItemBySource(sourceCode,itemId);
    }

    /**
     * 库存总量
     */
    public StockVO getValidStock(String itemId,String orgKwId){
        StockVO stockBean = new StockVO();
        // Only the total quantity is set on the new StockVO; other fields are left unset here.
        stockBean.setTotalQuantity(  inventoryService.getInventoryQuantityByKwOrg(itemId,orgKwId));
        return stockBean;
    }

    /**获取入库数量
     * @param inboundDate 控制入库截至时间
     * @param itemId 用于控制 当前需要查询产品
     * @param inOrgHouseId 控制对应仓库
     */
    public BigDecimal sumInboundProductionOver(String inboundDate,String itemId,List<String> inOrgHouseId){
        // The cutoff date, item and warehouse list go straight to the current data source.
        return currentDataSource.sumInboundProductionOver(inboundDate,itemId,inOrgHouseId);
    }

    /**获取库存数量
     *
     */
    public BigDecimal sumInventoryOrgHouse(String historyDate,String itemId,List<String> orgHouseId){
        // Inventory totals come from the history data source keyed by historyDate, unlike the
        // inbound and outbound sums.
        return historyDataSource.sumInventoryOrgHouse(historyDate,itemId,orgHouseId);
    }

    /** 不可分配的 库存数量
     */
    public BigDecimal sumInventoryRackDisable(String historyDate,String itemId,List<String> orgHouseId){
        // Same arguments as sumInventoryOrgHouse, but a different history data source query.
        return historyDataSource.sumInventoryRackDisable(historyDate,itemId,orgHouseId);
    }
    /**  生产派料待审核 数量
     */
    public BigDecimal sumOutboundDispatchDis(String outBoundDate,String itemId,List<String> outOrgHouseId){
           return   currentDataSource.sumOutboundDispatchDis(outBoundDate,itemId,outOrgHouseId);
    }
    /**  出库不可分配 数量
     */
    public BigDecimal sumOutboundDisable(String outBoundDate, String itemId, List<String> outOrgHouseId){
        return currentDataSource.sumOutboundDisable(outBoundDate,itemId,outOrgHouseId);
    }

    public StockVO getRealStock(String itemId,String orgHouseId){
        // Same computation as getValidStock: one quantity call, wrapped in a new StockVO.
        BigDecimal quantity = inventoryService.getInventoryQuantityByKwOrg(itemId,orgHouseId);
        StockVO vo = new StockVO();
        vo.setTotalQuantity(quantity);
        return vo;
    }

    public boolean saveOccupyStock(OccupyBean occupyBean) {
        return true;
    }

    public boolean rollbackOccupyStock() {
        return true;
    }

    // 获取出库单信息
    public OutboundBO getOutboundByCode(String code) throws NotFoundOrderException {
        return outboundService.getByCode(code);
    }
    // 获取入库单信息
    public InboundBO getInboundByCode(String code) throws NotFoundOrderException {
        // The code is passed to inboundService.getById, so it is looked up as an id.
        return inboundService.getById(code);
    }
    public boolean    createStockApplyByProduction(StockApplyProductionVO apply){
        return inventoryService.createStockApplyByProduction(apply);
    }
    //-------------------------------- 以下 需求申请单
    /**
     * 根据销售单创建需求申请
     */
    public boolean createStockApplyBySold(StockApplySoldVO apply){
        return inventoryService.createStockApplyBySold(apply);
    }

    /**
     * Both exceptions come from inventoryService.removeStockApply and propagate to the caller.
     */
    public boolean removeStockApply(String applyId) throws UnmodifiableOrderException, NotFoundOrderException {
        return inventoryService.removeStockApply(applyId);
    }

    public boolean  removeStockApplyBySourceCode(String sourceCode) throws UnmodifiableOrderException {
        return  inventoryService.removeStockApplyBySourceCode(sourceCode);
    }


    //-------------------------------- 以下 生产派料单

    /**
     * 创建生产派料单
     */
    public Transaction createWork(WorkBean work){
        // Any workId the caller set is overwritten with a newly generated string id.
        work.setWorkId(RandomUtils.generateStrId());
        // Status is forced to 5 whatever the incoming value.
        work.setStatus(5);
        // Update time and user are copied from the creation fields, so those fields must be set
        // before this call; a new work starts as last updated by its creator at creation time.
        work.setUpdateTime(work.getCreateTime());
        work.setUpdateUserId(work.getCreateUserId());
        work.setUpdateUserName(work.getCreateUserName());
        // Returns the work service's Transaction rather than a success flag.
        return workService.createWork(work);
    }


    public Transaction removeWork(String sourceCode){
        // Removal is keyed by source code, not by the workId generated in createWork.
        return workService.removeWorkByTaskSourceCode(sourceCode);
    }
    //--------------------------------- 以下 针对销售单 [特殊]
    /**
     * 模拟生成需求申请
     * @param itemBean 额外添加一条新的
     */
    public boolean saveItemBySold(String sourceCode, StockApplyItemVO itemBean) throws NotFoundOrderException {
        // Adds itemBean to the apply linked to sourceCode through the apply service.
        return applyService.saveItemBySold(sourceCode,itemBean);
    }
    /**
     * 在提交的时候 更新 销售过程中的 箱数
     */
    public boolean updateApplyBoxQuantityBySold(String sourceCode,String boxQuantity){
        // boxQuantity is passed on as an unparsed string.
        return  applyService.updateBoxQuantityBySold(sourceCode,boxQuantity);
    }
    
}
