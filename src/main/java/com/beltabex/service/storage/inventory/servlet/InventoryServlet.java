/*
 * Serves the v2_inventory web methods for stock applies and inventory queries. It turns JSON
 * request parameters into calls on InventoryService, InventoryHistoryService, InboundService and
 * the RPC services, and wraps results in BackResult; getLogicInventoryTable returns a Record
 * directly. Before the purchase check and save, a new apply is stamped with a new code, the
 * current user, status 1 and computed line amounts. Status changes go through
 * changeStockApplyStatus: 3 to complete, and 1 or 2 to reverse. The three stock apply list methods
 * differ only in how the apply type filter is chosen, and each passes the current user's id as the
 * orgId argument of getTodoTaskList.
 */
package com.beltabex.service.storage.inventory.servlet;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.constant.ConstantLib;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.service.base.item.bean.ItemBean;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.deliver.web.bean.Response;
import com.beltabex.service.purchase.order.service.OrderService;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.inbound.service.InboundService;
import com.beltabex.service.storage.inventory.bean.BO.InventoryBO;
import com.beltabex.service.storage.inventory.bean.BO.InventoryHistoryBO;
import com.beltabex.service.storage.inventory.bean.BO.StockApplyBO;
import com.beltabex.service.storage.inventory.bean.InventoryConfigBean;
import com.beltabex.service.storage.inventory.bean.StockApplyItemBean;
import com.beltabex.service.storage.inventory.bean.TodoInventoryTaskBean;
import com.beltabex.service.storage.inventory.core.config.Config;
import com.beltabex.service.storage.inventory.service.InventoryHistoryService;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.rpc.RpcServiceCache;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class InventoryServlet extends PreparedFilterServlet {


    @Resource
    InventoryService inventoryService;

    @Resource
    OrderService orderService;

    @Resource
    InboundService inboundService;

    @Resource
    RpcManage rpcManage;

    @Resource
    RpcServiceCache rpcServiceCache;
    @Resource
    InventoryHistoryService inventoryHistoryService;

    /**
     * 获取申请类型
     *
     * @param q
     * @return
     */
    @WebMethod("v2_inventory/getApplyTypeList")
    public Object getApplyTypeList(JsonParams q) {

        // Each map entry becomes a record with keys applyTypeId and applyTypeName, in the map's
        // iteration order.
        Map<Integer, String> sourceMap = ConstantLib.getApplyTypeMap();
        List sourceList = new ArrayList<>();
        for (Map.Entry<Integer, String> e : sourceMap.entrySet()) {
            sourceList.add(Record.of("applyTypeId", e.getKey(), "applyTypeName", e.getValue()));
        }

        return BackResult.data(sourceList);
    }

    /**
     * 获取申请来源
     *
     * @param q
     * @return
     */
    @WebMethod("v2_inventory/getSourceList")
    public Object getSourceList(JsonParams q) {

        // Same conversion as getApplyTypeList, but over the stock source map and with keys
        // sourceId and sourceName.
        Map<Integer, String> sourceMap = ConstantLib.getStockSourceMap();
        List sourceList = new ArrayList<>();
        for (Map.Entry<Integer, String> e : sourceMap.entrySet()) {
            sourceList.add(Record.of("sourceId", e.getKey(), "sourceName", e.getValue()));
        }


        return BackResult.data(sourceList);
    }

    /**
     * 创建一条退货类型的出入库申请单
     *
     * @param qp
     * @return 申请单实体
     * @throws NotFoundOrderException
     * @throws UnmodifiableOrderException
     */
    @WebMethod("v2_inventory/createStockApplyBack")
    public Object createStockApplyBack(JsonParams qp) throws NotFoundOrderException, UnmodifiableOrderException {

        StockApplyBO bo = qp.getEntity(StockApplyBO.class);
        // The apply is marked as a return before the line counts are negated; for example, an
        // applyCount of 5 becomes -5.
        bo.setIsBack(1);
        for (StockApplyItemBean bean : bo.getStockApplyItemList()) {
            BigDecimal applyCount = bean.getApplyCount();
            // 申请数量 取负
            bean.setApplyCount(BigDecimal.ZERO.subtract(applyCount));
        }

        // The original request parameters are passed on to createStockApply, which parses the
        // StockApplyBO from qp itself.
        return createStockApply(qp);
    }


    /**
     * 更新一条出入库申请单
     *
     * @param q
     * @return true/false
     * @throws UnmodifiableOrderException
     * @throws NotFoundOrderException
     */
    @WebMethod("v2_inventory/updateStockApply")
    public Object updateStockApply(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException {


        StockApplyBO bo = q.getEntity(StockApplyBO.class);
        // The not-found and not-editable checks happen inside updateStockApply and surface as the
        // declared exceptions.
        boolean s = inventoryService.updateStockApply(bo);
        return BackResult.success(s);
    }

    /**
     * 创建一个出入库申请单
     *
     * @param qp
     * @return
     * @throws NotFoundOrderException
     * @throws UnmodifiableOrderException
     */
    @WebMethod("v2_inventory/createStockApply")
    public Object createStockApply(JsonParams qp) throws NotFoundOrderException, UnmodifiableOrderException {

        // 从用户信息中获取申请账号信息
        StockApplyBO bo = qp.getEntity(StockApplyBO.class);
        String APPLY_USER_ID = Current.getUser().getUserId();
        String APPLY_USER_NAME = Current.getUser().getDisplayName();

        // The apply id comes from newCode, and the applicant id and name are taken from the
        // logged-in user, whatever the request sent for those fields.
        bo.setApplyId(inventoryService.newCode());
        bo.setApplyTime(DateUtils.now());
        bo.setApplyUserId(APPLY_USER_ID);
        bo.setApplyUserName(APPLY_USER_NAME);
        // New applies start in status 1; isBack is set to 0 only when the request left it null.
        bo.setStatus(1);
        if (bo.getIsBack() == null) {
            bo.setIsBack(0);
        }
        // 处理申请单明细信息
        List<StockApplyItemBean> list = bo.getStockApplyItemList();
        for (StockApplyItemBean bean : list) {
            // Each line is filled from the item cache: the item's name, type id, type name, unit
            // id and unit name overwrite whatever the request carried.
            ItemBO item = rpcServiceCache.getItemById(bean.getItemId());
            BigDecimal price = bean.getPrice();
            BigDecimal applyCount = bean.getApplyCount();
            // Both totals multiply a unit price by the applied quantity. For example, price 2.50 ×
            // count 4 gives an amount of 10.00, and a negative count gives negative totals.
            BigDecimal amount = price.multiply(applyCount);
            BigDecimal vatExcludedUnitPrice = bean.getVatExcludedUnitPrice();
            BigDecimal vatExcludedPrice = vatExcludedUnitPrice.multiply(applyCount);

            bean.setApplyId(bo.getApplyId());
            bean.setAmount(amount);
            bean.setVatExcludedPrice(vatExcludedPrice);

            bean.setItemName(item.getName());
            // The item type id is read from ItemBO and parsed to an int; a non-numeric value
            // throws NumberFormatException and aborts the request.
            bean.setItemTypeId(Integer.parseInt(item.getItemTypeId()));
            bean.setItemTypeName(item.getItemTypeName());
            bean.setUnitId(item.getUnitId());
            bean.setUnitName(item.getUnit());
        }

        // Only apply type 1 runs checkPurchaseApply, and it receives Tools.clone(bo) rather than
        // bo. Any exception it throws stops the request before createStockApply is reached.
        if (bo.getApplyType() == 1) {
            inventoryService.checkPurchaseApply(Tools.clone(bo));
        }
        boolean b = inventoryService.createStockApply(bo);

        return BackResult.success(b);
    }

    /**
     * 获取出入库申请单列表
     *
     * @param q
     * @return 待办单列表
     */
    @WebMethod("v2_inventory/getStockApplyList")
    public Object getStockApplyList(JsonParams q) {


        String status = q.getStringDef("status");
        String applyTypeId = q.getStringDef("applyType");
        String offlineTypeId = q.getStringDef("offlineTypeId");
        String minPlanBoundTime = q.getStringDef("minPlanBoundTime");
        String maxPlanBoundTime = q.getStringDef("maxPlanBoundTime");
        String code = q.getStringDef("code");
        String partnerName = q.getStringDef("partnerName");
        // The user's id is passed in the position where getTodoTaskList expects orgId.
        String userId = Current.getUser().getUserId();

        // An empty applyType means no type filter (an empty list). Otherwise the value must parse
        // as an integer and becomes a one-element list.
        List<Integer> applyType = new ArrayList<>();
        if (!"".equals(applyTypeId)) {
            applyType = Arrays.asList(Integer.parseInt(applyTypeId));
        }

        // offlineTypeId is passed as the outBoundTypeList filter, and the list stays empty when
        // the parameter is absent.
        List<String> offlineType = new ArrayList<>();
        if (!"".equals(offlineTypeId)) {
            offlineType = Arrays.asList(offlineTypeId);
        }

        List<TodoInventoryTaskBean> list = inventoryService.getTodoTaskList(status, userId, applyType, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineType, code);
        return BackResult.data(list);
    }

    /**
     * 获取出入库申请单列表
     *
     * @param q
     * @return 待办单列表
     */
    @WebMethod("v2_inventory/getStockApplyListByDeliver")
    public Object getStockApplyListByDeliver(JsonParams q) {

        // The type filter is fixed to 13 and 14 instead of being read from the request; the rest
        // matches getStockApplyList.
        List<Integer> applyType = Arrays.asList(13, 14);
        String status = q.getStringDef("status");
        String offlineTypeId = q.getStringDef("offlineTypeId");
        String minPlanBoundTime = q.getStringDef("minPlanBoundTime");
        String maxPlanBoundTime = q.getStringDef("maxPlanBoundTime");
        String code = q.getStringDef("code");
        String partnerName = q.getStringDef("partnerName");
        String userId = Current.getUser().getUserId();

        List<String> offlineType = new ArrayList<>();
        if (!"".equals(offlineTypeId)) {
            offlineType = Arrays.asList(offlineTypeId);
        }

        List<TodoInventoryTaskBean> list = inventoryService.getTodoTaskList(status, userId, applyType, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineType, code);
        return BackResult.data(list);
    }

    /**
     * 获取出入库申请单列表
     *
     * @param q
     * @return 待办单列表
     */
    @WebMethod("v2_inventory/getStockApplyListByProduction")
    public Object getStockApplyListByProduction(JsonParams q) {

        // The type filter is fixed to 3 and 4; the rest matches getStockApplyList.
        List<Integer> applyType = Arrays.asList(3, 4);
        String status = q.getStringDef("status");
        String offlineTypeId = q.getStringDef("offlineTypeId");
        String minPlanBoundTime = q.getStringDef("minPlanBoundTime");
        String maxPlanBoundTime = q.getStringDef("maxPlanBoundTime");
        String code = q.getStringDef("code");
        String partnerName = q.getStringDef("partnerName");
        String userId = Current.getUser().getUserId();

        List<String> offlineType = new ArrayList<>();
        if (!"".equals(offlineTypeId)) {
            offlineType = Arrays.asList(offlineTypeId);
        }

        List<TodoInventoryTaskBean> list = inventoryService.getTodoTaskList(status, userId, applyType, minPlanBoundTime, maxPlanBoundTime, partnerName, offlineType, code);
        return BackResult.data(list);
    }

    /**
     * 获取库存状态表
     *
     * @return
     */
    @WebMethod("v2_inventory/getLogicInventoryTable")
    public Object getLogicInventoryTable(JsonParams q) {

        // Both dates are required through checkGetString. The warehouse falls back to
        // Config.getDefaultPlanKwId() when KW_ID is absent.
        String beginDate = q.checkGetString("BEGIN_DATE");
        String endDate = q.checkGetString("END_DATE");
        String kwId = q.getString("KW_ID", Config.getDefaultPlanKwId());
        //品类编码
        String itemTypeId = q.getString("ITEM_TYPE");
        Map<String, Map<String, Record>> inventory = inventoryService.getLogicInventoryTable(beginDate, endDate, kwId, itemTypeId);

        // The lock flag and the config are read for the same warehouse as the table. titleMsg
        // shows 已被锁定 while the stocktaking lock is on, and 实时数据 otherwise.
        boolean isOnStocktakingTime = inventoryService.isOnStocktakingTime(kwId);
        InventoryConfigBean config = inventoryService.getConfig(kwId);

        String titleMsg = isOnStocktakingTime ? "已被锁定" : "实时数据";
        List<ItemBean> itemList = rpcManage.getItemRpcService().getItemList(0, 99999, "", itemTypeId);

        // sysTime is the five characters at positions 11 to 15 of DateUtils.now(), taken by
        // substring(11, 16).
        return Record.of("data", inventory, "titleMsg", titleMsg, "sysTime", DateUtils.now().substring(11, 16), "config", config, "isOnStocktakingTime", isOnStocktakingTime, "itemList", itemList);
    }

    @WebMethod("v2_inventory/getStockApplyById")
    public Object getStockApplyById(JsonParams q) throws NotFoundOrderException {

        String id = q.checkGetString("APPLY_ID");
        StockApplyBO bo = inventoryService.getStockApplyById(id);

        // The package plan is fetched only when hasPackagePlan reports one, and attached only when
        // the deliver RPC response reports success. Otherwise the apply is returned without it.
        if (inventoryService.hasPackagePlan(bo)) {
            Response<PackagePlanBO> response = rpcManage.getDeliverRpcService().getPackagePlanBySourceCode(bo.getSourceCode());
            if (response.isSuccess()) {
                bo.setPackagePlan(response.getResult());
            }
        }

        return BackResult.data(bo);
    }

    @WebMethod("v2_inventory/getSoldStockApplyById")
    public Object getSoldStockApplyById(JsonParams q) throws NotFoundOrderException {
        String id = q.checkGetString("APPLY_ID");
        StockApplyBO bo = inventoryService.getStockApplyById(id);
        // The sold order looked up by the apply's source code is attached as sourceObj, whatever
        // object that RPC returns.
        Object sourceObj = rpcManage.getSoldRpcService().getOrderInfoByOrderNo(bo.getSourceCode());
        bo.setSourceObj(sourceObj);
        return BackResult.data(bo);
    }

    /**
     * 删除申请单
     *
     * @param q 申请单id号
     * @return
     * @throws NotFoundOrderException     申请单不存在
     * @throws UnmodifiableOrderException 申请单不可删除
     */
    @WebMethod("v2_inventory/removeStockApply")
    public Object removeStockApply(JsonParams q) throws NotFoundOrderException, UnmodifiableOrderException {

        String id = q.checkGetString("id");

        // removeStockApply enforces existence and editability and throws the declared exceptions.
        boolean s = inventoryService.removeStockApply(id);
        return BackResult.success(s);
    }

    /**
     * 使申请单状态完成
     *
     * @param q 申请单id号
     * @return
     * @throws NotFoundOrderException 申请单不存在
     */
    @WebMethod("v2_inventory/completeStockApply")
    public Object completeStockApply(JsonParams q) throws NotFoundOrderException {

        String id = q.checkGetString("id");

        // Status 3 means completed, per the changeStockApplyStatus contract.
        boolean b = inventoryService.changeStockApplyStatus(id, 3);

        return BackResult.success(b);
    }

    /**
     * 反向完成出入库申请单（改为执行中或待执行）
     *
     * @param q 申请单id号
     * @return
     * @throws NotFoundOrderException 申请单不存在
     */
    @WebMethod("v2_inventory/reverseCompleteStockApply")
    public Object reverseCompleteStockApply(JsonParams q) throws NotFoundOrderException {
        // 申请单id 即入库单的来源单据号
        String id = q.checkGetString("id");
        // If any inbound record uses this apply id as its source code, the apply goes back to 2,
        // in progress; if there is none, it returns to 1, pending.
        List<InboundBO> inboundBOList = inboundService.getInboundBySourceCode(id);
        int becomeStatus;
        if (inboundBOList.size() > 0) {
            becomeStatus = 2;
        } else {
            becomeStatus = 1;
        }
        boolean b = inventoryService.changeStockApplyStatus(id, becomeStatus);

        return BackResult.success(b);
    }

    /**
     * 根据来源单据号获取出入库单信息
     *
     * @param q 来源单据号
     * @return
     */
    @WebMethod("v2_inventory/getStockApplyBySourceCode")
    public Object getStockApplyBySourceCode(JsonParams q) {

        // ORDER_ID is the source document number, and every apply created from it is returned as a
        // list.
        String sourceCode = q.checkGetString("ORDER_ID");
        List<StockApplyBO> list = inventoryService.getStockApplyBySourceCode(sourceCode);

        return BackResult.data(list);
    }

    /**
     * 当前库存查询
     * 条件：库房、产品类型、商品id 可为空
     *
     * @param q
     * @return
     */
    @WebMethod("v2_inventory/getInventory")
    public Object getInventory(JsonParams q) {

        String kwId = q.getStringDef("kwId");
        String itemType = q.getStringDef("itemType");
        String itemId = q.getStringDef("itemId");

        // An empty kwId gives an empty list, the "no warehouse" value; otherwise it becomes a
        // fixed-size one-element list. itemType and itemId are passed through as strings, empty
        // when absent.
        List<String> kwIdList = kwId.isEmpty() ? new ArrayList<>() : Arrays.asList(kwId);

        List<InventoryBO> list = inventoryService.getInventoryList(kwIdList, itemType, itemId);

        return BackResult.data(list);
    }

    /**
     * 历史库存查询
     * 条件：日期必填，库房、产品类型、商品id 可为空
     *
     * @param q
     * @return
     */
    @WebMethod("v2_inventory/getInventoryHistory")
    public Object getInventoryHistory(JsonParams q) {

        // historyDate is required. The other filters use the same empty-means-unspecified handling
        // as getInventory, and the history service turns the item type into item ids.
        String historyDate = q.checkGetString("historyDate");

        String kwId = q.getStringDef("kwId");
        String itemType = q.getStringDef("itemType");
        String itemId = q.getStringDef("itemId");

        List<String> kwIdList = kwId.isEmpty() ? new ArrayList<>() : Arrays.asList(kwId);

        List<InventoryHistoryBO> list = inventoryHistoryService.getInventoryList(historyDate, kwIdList, itemType, itemId);

        return BackResult.data(list);
    }
}
