/*
 * Keeps stock levels per rack, warehouse, item and production date, and manages stock apply
 * notices from creation through removal. It also merges notices with production, transfer and
 * dispatch to-do items into one task list. The inventory writers build Transaction objects and
 * return them without committing, so callers can join them to other work. The stock apply writers
 * commit their own transactions and only then call the deliver and order services. The two toBO
 * overloads turn stored beans into BOs by adding names from the warehouse service and the item and
 * unit caches.
 */
package com.beltabex.service.storage.inventory.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.utils.EntryNode;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.unit.bean.bo.UnitBO;
import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.deliver.web.bean.Response;
import com.beltabex.service.production.core.impl.bean.TodoTaskBean;
import com.beltabex.service.production.core.impl.bean.TodoTaskItemBean;
import com.beltabex.service.purchase.order.bean.bo.OrderBO;
import com.beltabex.service.purchase.order.service.OrderService;
import com.beltabex.service.storage.apply.dao.ApplyDao;
import com.beltabex.service.storage.dispatch.service.DispatchService;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.inbound.service.InboundService;
import com.beltabex.service.storage.inventory.bean.BO.InventoryBO;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.inventory.bean.InventoryBean;
import com.beltabex.service.storage.inventory.bean.InventoryConfigBean;
import com.beltabex.service.storage.inventory.bean.StockApplyBean;
import com.beltabex.service.storage.inventory.bean.StockApplyItemBean;
import com.beltabex.service.storage.inventory.bean.TaskItemBean;
import com.beltabex.service.storage.inventory.bean.TodoInventoryTaskBean;
import com.beltabex.service.storage.inventory.core.config.Config;
import com.beltabex.service.storage.inventory.core.constant.ConstantLib;
import com.beltabex.service.storage.inventory.dao.InventoryDao;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.rpc.RpcServiceCache;
import com.beltabex.service.storage.transfer.service.TransferService;
import com.beltabex.service.storage.warehouse.bean.bo.RackBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;
import com.beltabex.service.storage.web.bean.StockApplyItemVO;
import com.beltabex.service.storage.web.bean.StockApplyProductionVO;
import com.beltabex.service.storage.web.bean.StockApplySoldVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class InventoryServiceImpl implements InventoryService {

    @Resource
    InventoryDao inventoryDao;

    @Resource
    ApplyDao applyDao;

    @Resource
    WarehouseService warehouseService;

    @Resource
    RpcManage rpcManage;

    @Resource
    RpcServiceCache rpcServiceCache;

    @Resource
    InboundService inboundService;

    @Resource
    OrderService orderService;

    @Resource
    TransferService transferService;

    @Resource
    DispatchService dispatchService;

    /**
     * Guards saveProInventory's lookup and its choice between creating a row and adding a delta.
     * It is held only by this service instance and only while the transaction is built, not while
     * it is committed.
     */
    private final Object inventoryLock = new Object();

    /**
     * Builds apply codes with the prefix TZ_ from the time sequence named t_sys_stock_applycode.
     * Both createStockApplyBy methods use the result as the new applyId.
     */
    @Override
    public String newCode() {
        return Tools.genTimeSequenceDefault("TZ_", "t_sys_stock_applycode");
    }

    @Override
    public Transaction addProInventory(String rackId, String kwId, String itemId, String productionDate, BigDecimal addQuantity) {
        // A zero delta returns an empty transaction without any item or row lookup, so committing
        // it changes nothing.
        if (BigDecimal.ZERO.equals(addQuantity)) {
            return SqlEx.transaction();
        }

        // The unit comes from the cached item, so stock is always kept in the item's own unit and
        // never in one chosen by the caller.
        ItemBO item = rpcServiceCache.getItemById(itemId);
        // An existing row is moved by the delta itself, so changes committed by others in the
        // meantime are kept. Without a row, saveProInventory creates it with the delta as target.
        InventoryBean inv = inventoryDao.getProInventory(rackId, kwId, itemId, productionDate, item.getUnitId());
        if (inv != null) {
            return inventoryDao.addInventory(inv.getInventoryId(), addQuantity);
        }
        // No row was found just above, so this same lookup returns zero and saveQuantity equals
        // addQuantity. For example, adding 5 where no row exists creates a row holding 5.
        BigDecimal quantity = getInventoryQuantity(rackId, kwId, itemId, productionDate, item.getUnitId());
        BigDecimal saveQuantity = quantity.add(addQuantity);
        return saveProInventory(rackId, kwId, itemId, productionDate, saveQuantity);
    }

    @Override
    public BigDecimal getInventoryQuantity(String rackId, String kwId, String itemId, String productionDate, Integer unitId) {
        InventoryBean inv = inventoryDao.getProInventory(rackId, kwId, itemId, productionDate, unitId);
        if (inv == null) {
            return BigDecimal.ZERO;
        }
        return inv.getInventory();
    }

    @Override
    public BigDecimal getInventoryQuantityByKwOrg(String itemId, String orgKwId) {
        // Collects every warehouse under the given organisation. If there are none, the method
        // returns zero without querying stock.
        List<WarehouseBO> houseList = warehouseService.getHouseListByOrg(orgKwId);
        if (houseList.isEmpty()) {
            return BigDecimal.ZERO;
        }

        ItemBO item = rpcServiceCache.getItemById(itemId);
        List<String> ids = new ArrayList();
        for (WarehouseBO e : houseList) {
            ids.add(e.getKwId());
        }

        // A single DAO call totals the item's stock across all the collected warehouses, in the
        // item's own unit.
        BigDecimal quantity = inventoryDao.getProInventory(ids, itemId, item.getUnitId());
        return quantity;
    }

    @Override
    public Transaction saveProInventory(String rackId, String kwId, String itemId, String productionDate, BigDecimal quantity) {
        Transaction t = SqlEx.transaction();
        ItemBO item = rpcServiceCache.getItemById(itemId);
        Integer unitId = item.getUnitId();

        synchronized (inventoryLock) {
            InventoryBean inv = inventoryDao.getProInventory(rackId, kwId, itemId, productionDate, unitId);
            if (inv == null) {
                // New rows are tied to the main plan that the production service reports for that
                // production date and warehouse.
                String planId = rpcManage.getProductionService().getMainPlanId(productionDate, kwId);
                t.putTr(createInventory(itemId, planId, productionDate, kwId, quantity, rackId, unitId));
            } else {
                BigDecimal addQuantity = quantity.subtract(inv.getInventory());
                if (!BigDecimal.ZERO.equals(addQuantity)) {
                    t.putTr(inventoryDao.addInventory(inv.getInventoryId(), addQuantity));
                }
            }
        }
        return t;
    }

    /**
     * Builds a row with a fresh random id and the current time as its create time. The insert is
     * returned uncommitted, inside the DAO's transaction.
     */
    public Transaction createInventory(String itemId, String planId, String productionDate, String kwId, BigDecimal quantity, String rackId, Integer unitId) {
        InventoryBean inv = new InventoryBean();
        inv.setCreateTime(DateUtils.now());
        inv.setInventoryId(RandomUtils.generateStrId());
        inv.setInventory(quantity);
        inv.setProId(itemId);
        inv.setUnitId(unitId);
        inv.setRackId(rackId);
        inv.setKwId(kwId);
        inv.setPlanId(planId);
        inv.setProductionDate(productionDate);
        return inventoryDao.createInventory(inv);
    }

    @Override
    public void checkPurchaseApply(StockApplyBO bo) throws NotFoundOrderException, UnmodifiableOrderException {
        OrderBO orderBO = orderService.getById(bo.getSourceCode());
        if (orderBO.getStatus() == 3) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getSourceCode(), "该采购订单已经完成！不允许创建通知单！");
        }
    }

    /**
     * A notice with status 3 or higher can no longer be edited. Lower statuses pass.
     */
    public void checkIsEditApply(StockApplyBO bo) throws UnmodifiableOrderException {
        if (bo.getStatus() >= 3) {
            throw ExceptionFactory.newUnmodifiableOrderException(bo.getApplyId(), "已经完成,不能修改");
        }
    }

    @Override
    public boolean updateStockApply(StockApplyBO bo) throws NotFoundOrderException, UnmodifiableOrderException {
        // The status is read from the stored notice, not from the incoming bo, so a caller cannot
        // bypass the check by sending a lower status. A missing notice raises
        // NotFoundOrderException.
        StockApplyBO old = getStockApplyById(bo.getApplyId());
        checkIsEditApply(old);

        Transaction tr = SqlEx.transaction();
        tr.putTr(inventoryDao.updateStockApply(bo));
        return tr.commit().success();
    }

    @Override
    public boolean createStockApply(StockApplyBO bo) {
        if (StringUtil.isEmpty(bo.getProductionDate())) {
            bo.setProductionDate("");
        }

        if (StringUtil.isEmpty(bo.getSupplierId())) {
            bo.setSupplierId("");
        }

        if (StringUtil.isEmpty(bo.getSupplierName())) {
            bo.setSupplierName("");
        }

        if (StringUtil.isEmpty(bo.getPlanCode())) {
            bo.setPlanCode("");
        }
        if (StringUtil.isEmpty(bo.getKwId())) {
            bo.setKwId("");
        }
        if (StringUtil.isEmpty(bo.getPartnerNo())) {
            bo.setPartnerNo("");
        }
        if (StringUtil.isEmpty(bo.getOfflineTypeId())) {
            bo.setOfflineTypeId("");
        }
        if (StringUtil.isEmpty(bo.getPartnerName())) {
            bo.setPartnerName("");
        }
        if (bo.getInOutType() == null) {
            bo.setInOutType(1);
        }
        if (StringUtil.isEmpty(bo.getBoxQuantity())) {
            bo.setBoxQuantity("0");
        }
        for (StockApplyItemBean item : bo.getStockApplyItemList()) {
            if (StringUtil.isEmpty(item.getProductionDate())) {
                item.setProductionDate("");
            }
            if (StringUtil.isEmpty(item.getApplyItemId())) {
                item.setApplyItemId(RandomUtils.generateStrId());
            }
            if (item.getTaxRate() == null) {
                item.setTaxRate(BigDecimal.ZERO);
            }
            if (item.getVatExcludedUnitPrice() == null) {
                item.setVatExcludedUnitPrice(BigDecimal.ZERO);
            }
            if (item.getVatExcludedPrice() == null) {
                item.setVatExcludedPrice(BigDecimal.ZERO);
            }
        }

        // The header and its items go into one transaction, so either both are saved or neither
        // is.
        Transaction tr = applyDao.create(bo);
        tr.putTr(applyDao.createItem(bo.getStockApplyItemList()));
        boolean s = tr.commit().success();
        // A package plan is requested only after a successful commit. Because a missing inOutType
        // has just been set to 1, such a notice never gets a package plan.
        if (s && hasPackagePlan(bo)) {
            rpcManage.getDeliverRpcService().createPackagePlan(bo);
        }
        return s;
    }

    @Override
    public boolean hasPackagePlan(StockApplyBO bo) {
        if (bo.getSourceCodeType() == 1) {
            return false;
        }
        Integer inOutType = bo.getInOutType();
        return 0 == inOutType;
    }

    @Override
    public boolean createStockApplyByProduction(StockApplyProductionVO vo) {
        StockApplyBO bo = new StockApplyBO();
        bo.setStockApplyItemList(new ArrayList());
        String applyId = newCode();
        bo.setApplyId(applyId);
        bo.setStatus(1);
        bo.setSourceCode(vo.getSourceCode());
        bo.setMemo(vo.getMemo());
        bo.setApplyType(vo.getApplyType());
        bo.setSourceCodeType(vo.getSourceCodeType());
        bo.setKwId(vo.getKwId());
        bo.setApplyTime(vo.getApplyTime());
        bo.setApplyUserId(vo.getApplyUserId());
        bo.setApplyUserName(vo.getApplyUserName());
        bo.setProductionDate(vo.getProductionDate());
        bo.setPlanCode(vo.getPlanCode());
        bo.setPlanBoundTime(vo.getPlanBoundTime());
        bo.setIsBack(vo.getIsBack());
        for (StockApplyItemVO e : vo.getStockApplyItemList()) {
            StockApplyItemBean applyItem = new StockApplyItemBean();
            applyItem.setAmount(e.getAmount());
            applyItem.setApplyCount(e.getApplyCount());
            applyItem.setItemId(e.getItemId());
            applyItem.setPrice(e.getAvgPrice());
            // Each item triggers a cache lookup for the item and for its unit. The item must exist
            // in the cache, because its fields are read right away.
            ItemBO item = rpcServiceCache.getItemById(e.getItemId());
            applyItem.setItemName(item.getName());
            applyItem.setItemTypeId(Integer.valueOf(item.getItemTypeId()));
            applyItem.setItemTypeName(item.getItemTypeName());
            applyItem.setApplyId(applyId);
            Integer unitId = item.getUnitId();
            if (unitId == null) {
                unitId = item.getUnitId();
            }
            UnitBO unit = rpcServiceCache.getUnitById(unitId);
            applyItem.setUnitId(unitId);
            applyItem.setUnitName(unit.getUnitName());
            bo.getStockApplyItemList().add(applyItem);
        }

        return createStockApply(bo);
    }

    @Override
    public boolean createStockApplyBySold(StockApplySoldVO vo) {
        StockApplyBO bo = new StockApplyBO();
        bo.setStockApplyItemList(new ArrayList());
        String applyId = newCode();
        bo.setApplyId(applyId);
        bo.setStatus(1);
        bo.setSourceCode(vo.getSourceCode());
        bo.setMemo(vo.getMemo());
        bo.setApplyType(vo.getApplyType());
        bo.setSourceCodeType(vo.getSourceCodeType());
        bo.setKwId(vo.getKwId());
        bo.setApplyTime(vo.getApplyTime());
        bo.setApplyUserId(vo.getApplyUserId());
        bo.setApplyUserName(vo.getApplyUserName());
        bo.setBoxQuantity(vo.getBoxQuantity());
        bo.setProductionDate("");
        bo.setPlanCode("");
        bo.setPlanBoundTime(vo.getPlanBoundTime());
        bo.setIsBack(vo.getIsBack());
        bo.setPartnerNo(vo.getPartnerNo());
        bo.setPartnerName(vo.getPartnerName());
        bo.setOfflineTypeId(vo.getOfflineTypeId());
        bo.setInOutType(vo.getInOutType());
        for (StockApplyItemVO e : vo.getStockApplyItemList()) {
            StockApplyItemBean applyItem = new StockApplyItemBean();
            applyItem.setProductionDate(e.getProductionDate());
            applyItem.setAmount(e.getAmount());
            applyItem.setApplyCount(e.getApplyCount());
            applyItem.setItemId(e.getItemId());
            applyItem.setPrice(e.getAvgPrice());
            ItemBO item = rpcServiceCache.getItemById(e.getItemId());
            applyItem.setItemTypeId(Integer.valueOf(item.getItemTypeId()));
            applyItem.setItemName(item.getName());
            applyItem.setItemTypeName(item.getItemTypeName());
            applyItem.setApplyId(applyId);
            Integer unitId = item.getUnitId();
            if (unitId == null) {
                unitId = item.getUnitId();
            }
            UnitBO unit = rpcServiceCache.getUnitById(unitId);
            applyItem.setUnitId(unitId);
            applyItem.setUnitName(unit.getUnitName());
            bo.getStockApplyItemList().add(applyItem);
        }

        return createStockApply(bo);
    }

    @Override
    public List<TodoInventoryTaskBean> getTodoTaskList(String status, String userId, List<Integer> applyTypeId, String minPlanBoundTime, String maxPlanBoundTime, String partnerName, List<String> offlineTypeId, String code) {
        // partnerName and code are trimmed before use, so they must be non-null.
        partnerName = partnerName.trim();
        code = code.trim();
        // Filtering by the user's warehouses comes first. A user with none gets an empty list, and
        // no query or remote call is made.
        List<String> houseIdList = warehouseService.getHouseAndOrgByUser(userId, 999);

        if (houseIdList.isEmpty()) {
            return new ArrayList();
        }

        // getStockApplyList appends an empty id to houseIdList. Because it runs first, the
        // production, transfer and dispatch lookups below receive that extra entry too.
        List<StockApplyBO> stockApplyList = getStockApplyList(status, houseIdList, applyTypeId, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineTypeId, code);
        List<TodoTaskBean> todoList = rpcManage.getProductionService().getTodoList(status, houseIdList, applyTypeId, minPlanBoundTime, maxPlanBoundTime);
        List<TodoInventoryTaskBean> transferList = new ArrayList();
        // Transfer tasks are fetched only when no type filter is set or the filter includes type
        // 10 or 11. Dispatch tasks follow the same rule with types 12 and 13. Production to-do
        // items are always fetched.
        if (applyTypeId.isEmpty() || applyTypeId.contains(10) || applyTypeId.contains(11)) {
            transferList = transferService.getTodoTaskList(status, houseIdList, applyTypeId, minPlanBoundTime, maxPlanBoundTime);
        }

        List<TodoInventoryTaskBean> dispatchList = new ArrayList();
        if (applyTypeId.isEmpty() || applyTypeId.contains(12) || applyTypeId.contains(13)) {
            dispatchList = dispatchService.getTodoTaskList(status, houseIdList, applyTypeId, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineTypeId, code);
        }
        List<TodoInventoryTaskBean> list = formatTodoTaskList(todoList, stockApplyList, transferList, dispatchList);
        return list;
    }

    public List<StockApplyBO> getStockApplyList(String status, List<String> houseIdList, List<Integer> applyType, String minPlanBoundTime, String maxPlanBoundTime, String partnerName, List<String> offlineType, String code) {
        // Changes the caller's list in place rather than a copy.
        houseIdList.add("");// 同时匹配未指定仓库的通知单
        List<StockApplyBean> list = inventoryDao.getStockApplyList(status, houseIdList, applyType, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineType, code);
        List<StockApplyBO> boList = new ArrayList();
        for (StockApplyBean bean : list) {
            StockApplyBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    /**
     * Adds dispatch tasks, then transfer tasks, then production items, then notices, and the sort
     * below keeps that order among tasks with equal create times.
     */
    public List<TodoInventoryTaskBean> formatTodoTaskList(List<TodoTaskBean> productionTodoList, List<StockApplyBO> stockApplyList, List<TodoInventoryTaskBean> transferList, List<TodoInventoryTaskBean> dispatchList) {
        List<TodoInventoryTaskBean> list = new ArrayList();
        list.addAll(dispatchList);
        list.addAll(transferList);
        for (TodoTaskBean e : productionTodoList) {

            String createTime = e.getCreateTime();
            String createUserName = e.getCreateUserName();
            String remark = e.getRemark();
            // Production items have no separate apply id, so their source code is used in both
            // fields. Their partner, contact, city, area and plan time are left blank.
            String applyId = e.getSourceCode();
            String sourceCode = e.getSourceCode();
            String sourceName = e.getSourceName();
            String statusName = e.getStatusName();
            String applyTypeName = e.getApplyTypeName();
            Integer sourceId = e.getSourceId();
            Integer applyTypeId = e.getApplyTypeId();
            Integer status = e.getStatus();
            Integer isBack = e.getIsBack();
            String houseName = e.getHouseName();
            String partnerName = "";
            String linkName = "";
            String linkTel = "";
            String city = "";
            String area = "";
            String planBoundTime = "";

            TodoInventoryTaskBean taskBean = newTodoTaskBean(createTime, createUserName, remark, applyId, sourceCode, sourceId, sourceName, status, statusName, applyTypeId, applyTypeName, isBack, houseName, partnerName, linkName, linkTel, city, area, planBoundTime);
            list.add(taskBean);
        }

        for (StockApplyBO e : stockApplyList) {

            String createTime = e.getApplyTime();
            String createUserName = e.getApplyUserName();
            String remark = e.getMemo();
            String applyId = e.getApplyId();
            String sourceCode = e.getSourceCode();
            String sourceName = e.getApplyTypeName();
            String statusName = e.getStatusName();
            String applyTypeName = e.getApplyTypeName();
            // Every notice gets the fixed sourceId 301.
            Integer sourceId = 301;
            Integer applyTypeId = e.getApplyType();
            Integer status = e.getStatus();
            Integer isBack = e.getIsBack();
            String houseName = e.getKwName();
            String partnerName = e.getPartnerName();
            // Contact, city and area come from one offline lookup per notice, keyed by the
            // notice's source code. Long notice lists therefore make one call per entry.
            Record memberRec = Logic.getOffline().query_offlineByOrderNo(e.getSourceCode());
            String linkName = memberRec.getString("CONSIGNEE_NAME");
            String linkTel = memberRec.getString("CONSIGNEE_PHONE");
            String city = memberRec.getString("CITY");
            String area = memberRec.getString("AREA");
            String planBoundTime = e.getPlanBoundTime();

            TodoInventoryTaskBean taskBean = newTodoTaskBean(createTime, createUserName, remark, applyId, sourceCode, sourceId, sourceName, status, statusName, applyTypeId, applyTypeName, isBack, houseName, partnerName, linkName, linkTel, city, area, planBoundTime);
            list.add(taskBean);
        }

        // Orders by create time ascending. Tasks with equal times compare as 0 and keep their
        // input order.
        Collections.sort(list, new Comparator<TodoInventoryTaskBean>() {
            @Override
            public int compare(TodoInventoryTaskBean o1, TodoInventoryTaskBean o2) {
                // The long difference is clamped to -1, 0 or 1 rather than cast to int, because a
                // cast could overflow on a large gap.
                long c = DateUtils.getDateDiffSecond(o1.getCreateTime(), o2.getCreateTime());
                return c > 0 ? 1 : (c < 0 ? -1 : 0);
            }
        });
        return list;
    }

    /**
     * The many String parameters are set by position, so arguments passed in the wrong order would
     * compile and still land in the wrong fields.
     */
    private TodoInventoryTaskBean newTodoTaskBean(String createTime, String createUserName, String remark, String applyId, String sourceCode, Integer sourceId, String sourceName, Integer status, String statusName, Integer applyTypeId, String applyTypeName, Integer isBack, String houseName, String partnerName, String linkName, String linkTel, String city, String area, String planBoundTime) {
        TodoInventoryTaskBean taskBean = new TodoInventoryTaskBean();
        taskBean.setCreateTime(createTime);
        taskBean.setCreateUserName(createUserName);
        taskBean.setRemark(remark);
        taskBean.setApplyId(applyId);
        taskBean.setSourceCode(sourceCode);
        taskBean.setSourceId(sourceId);
        taskBean.setSourceName(sourceName);
        taskBean.setStatus(status);
        taskBean.setStatusName(statusName);
        taskBean.setApplyTypeId(applyTypeId);
        taskBean.setApplyTypeName(applyTypeName);
        taskBean.setIsBack(isBack);
        taskBean.setHouseName(houseName);
        taskBean.setPartnerName(partnerName);
        taskBean.setLinkName(linkName);
        taskBean.setLinkTel(linkTel);
        taskBean.setCity(city);
        taskBean.setArea(area);
        taskBean.setPlanBoundTime(planBoundTime);
        return taskBean;
    }

    @Override
    public TaskItemBean findTaskItem(String applyId, String itemId, String productionDate, String kwId) {
        TaskItemBean taskItem = null;
        StockApplyItemBean applyItem = inventoryDao.getApplyItem(applyId, itemId, productionDate);
        if (applyItem == null) {
            taskItem = findOtherTaskItem(applyId, itemId, productionDate, kwId);
        } else {
            taskItem = new TaskItemBean();
            taskItem.setQuantity(applyItem.getApplyCount());
            taskItem.setItemName(applyItem.getItemName());
            taskItem.setItemId(applyItem.getItemId());
        }
        return taskItem;
    }

    private TaskItemBean findOtherTaskItem(String otherTaskId, String itemId, String productionDate, String kwId) {
        // The production result is copied field by field, so only its item id, name and quantity
        // reach the caller.
        TodoTaskItemBean productionTaskItem = rpcManage.getProductionService().findTaskItem(otherTaskId, itemId, productionDate, kwId);
        TaskItemBean taskItem = new TaskItemBean();
        taskItem.setItemId(productionTaskItem.getItemId());
        taskItem.setItemName(productionTaskItem.getItemName());
        taskItem.setQuantity(productionTaskItem.getQuantity());
        return taskItem;
    }

    @Override
    public StockApplyBO getStockApplyById(String id) throws NotFoundOrderException {
        // Raises NotFoundOrderException for an unknown id instead of returning null.
        // updateStockApply and removeStockApply rely on this to check that the notice exists.
        StockApplyBean bean = inventoryDao.getStockApplyById(id);
        if (bean == null) {
            throw ExceptionFactory.newNotFoundOrder(id);
        }

        StockApplyBO bo = toBO(bean);
        bo.setStockApplyItemList(inventoryDao.getStockApplyByApplyId(bean.getApplyId()));

        // Only notices with sourceCodeType 13 fetch their package plan. A failed response leaves
        // the plan unset and raises no error.
        if (13 == bo.getSourceCodeType()) {
            Response<PackagePlanBO> response = rpcManage.getDeliverRpcService().getPackagePlanBySourceCode(bo.getSourceCode());
            if (response.isSuccess()) {
                bo.setPackagePlan(response.getResult());
            }
        }
        return bo;
    }

    public StockApplyBO toBO(StockApplyBean bean) {
        StockApplyBO bo = new StockApplyBO(bean);
        // Status, source type, apply type and return-flag names all come from constant tables. The
        // status name depends on inOutType as well as on status.
        bo.setStatusName(ConstantLib.getApplyStatusName(bean.getStatus(), bean.getInOutType()));
        bo.setSourceCodeTypeName(ConstantLib.getSourceCodeTypeName(bean.getSourceCodeType()));
        bo.setApplyTypeName(ConstantLib.getApplyTypeName(bean.getApplyType()));
        bo.setIsBackName(com.beltabex.global.base.constant.ConstantLib.getIsBackName(bo.getIsBack()));
        WarehouseBO house = null;
        try {
            // Uses the same 60 that the inventory toBO names cacheMin. A missing warehouse is
            // ignored, and the notice is then shown with the placeholder name below.
            house = warehouseService.getWarehouseById(60, bo.getKwId());
        } catch (NotFoundOrderException e) {
        }
        bo.setKwName(house == null ? "数据丢失" : house.getHouseName());
        return bo;
    }

    /**
     * This overload checks for inbound documents instead of status. Any inbound document whose
     * source code is this apply id blocks editing or removal until it is deleted.
     */
    public void checkIsEditApply(String applyId) throws UnmodifiableOrderException {
        List<InboundBO> inboundBOList = inboundService.getInboundBySourceCode(applyId);
        if (inboundBOList.size() > 0) {
            throw ExceptionFactory.newUnmodifiableOrderException(applyId, "该通知单已经生成了入库单，请先删除入库单！");
        }
    }

    @Override
    public boolean removeStockApply(String id) throws NotFoundOrderException, UnmodifiableOrderException {
        // The notice is loaded before it is deleted. This both confirms it exists and keeps its
        // source type and code for the notification sent after the commit.
        StockApplyBO apply = getStockApplyById(id);
        checkIsEditApply(id);
        Transaction tr = inventoryDao.removeStockApply(id);
        boolean s = tr.commit().success();
        if (s) {
            notifyRemoveApply(apply.getSourceCodeType(), apply.getSourceCode());
        }
        return s;
    }

    /**
     * Only sourceCodeType 21 informs the order service. A package plan removal is requested for
     * the source code whatever the type.
     */
    private void notifyRemoveApply(Integer sourceCodeType, String sourceCode) {
        if (21 == sourceCodeType) {
            orderService.onRemoveApplyOver(sourceCode);
        }
        rpcManage.getDeliverRpcService().removePackagePlan(sourceCode);
    }

    @Override
    public boolean removeStockApplyBySourceCode(String sourceCode) throws UnmodifiableOrderException {
        // With no notices for the source code, the method reports success and changes nothing.
        List<StockApplyBO> list = getStockApplyBySourceCode(sourceCode);
        if (list.isEmpty()) {
            return true;
        }
        Transaction tr = SqlEx.transaction();
        for (StockApplyBO bo : list) {
            String id = bo.getApplyId();
            // If any notice has inbound documents, an exception leaves the loop before the commit,
            // so none of the notices are removed.
            checkIsEditApply(id);
            tr.putTr(inventoryDao.removeStockApply(id));
        }

        boolean s = tr.commit().success();
        if (s) {
            // Every notice in the list shares the queried source code, so a single notification
            // using the first one covers them all.
            StockApplyBO apply = list.get(0);
            notifyRemoveApply(apply.getSourceCodeType(), apply.getSourceCode());
        }
        return s;
    }

    @Override
    public Map<String, Map<String, Record>> getLogicInventoryTable(String beginDate, String endDate, String kwId, String itemType) {

        // Only the RecordSet half of the result is used, and its Boolean key is ignored. Records
        // are grouped by the PRODUCTION_DATE and PRO_ID columns.
        EntryNode<Boolean, RecordSet> inv = Logic.getInventoryHelp().inventoryReview_filter_occupy(beginDate, endDate, kwId, itemType);
        Map<String, Map<String, Record>> inventory = inv.getValue().toRecordMapping("PRODUCTION_DATE", "PRO_ID");
        return inventory;
    }

    @Override
    public boolean isOnStocktakingTime(String kwId) {
        // Whether stocktaking is open comes entirely from Config.isFactoryEditTime for that
        // warehouse.
        boolean b = Config.isFactoryEditTime(kwId);
        return b;
    }

    @Override
    public InventoryConfigBean getConfig(String kwId) {
        return inventoryDao.getInventoryConfig(kwId);
    }

    @Override
    public List<StockApplyBO> getStockApplyBySourceCode(String sourceCode) {
        List<StockApplyBean> list = inventoryDao.getStockApplyBySourceCode(sourceCode);
        List<StockApplyBO> boList = new ArrayList();
        for (StockApplyBean bean : list) {
            StockApplyBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    @Override
    public boolean changeStockApplyStatus(String id, Integer status) {
        return inventoryDao.changeStockApplyStatus(id, status);
    }

    @Override
    public List<InventoryBO> getInventoryList(List<String> kwId, String itemType, String itemId) {
        List<InventoryBO> boList = new ArrayList();
        List itemIdList = rpcManage.getItemRpcService().getItemIdByType(itemType);
        List<InventoryBean> list = inventoryDao.getInventoryList(kwId, itemIdList, itemId);
        for (InventoryBean bean : list) {
            InventoryBO bo = toBO(bean);
            boList.add(bo);
        }
        return boList;
    }

    /**
     * cacheMin is passed to both warehouse lookups. A missing warehouse is printed and shown with
     * a placeholder name. The rack, item and unit lookups are read directly, so those records must
     * exist.
     */
    public InventoryBO toBO(InventoryBean bean) {
        int cacheMin = 60;
        String showkwId = bean.getKwId();
        String rackId = bean.getRackId();
        String itemId = bean.getProId();
        Integer unitId = bean.getUnitId();
        WarehouseBO warehouseBO = null;
        try {
            warehouseBO = warehouseService.getWarehouseById(cacheMin, showkwId);
        } catch (NotFoundOrderException e) {
            e.printStackTrace();
        }
        RackBO rack = warehouseService.getRackById(cacheMin, rackId);
        ItemBO item = rpcServiceCache.getItemById(itemId);
        UnitBO unit = rpcServiceCache.getUnitById(unitId);
        InventoryBO bo = new InventoryBO(bean);
        bo.setProName(item.getName());
        bo.setKwName(warehouseBO == null ? "丢失" : warehouseBO.getKwName());
        bo.setRackName(rack.getRackName());
        bo.setUnitName(unit.getUnitName());
        bo.setProTypeName(item.getItemTypeName());
        return bo;
    }
}
