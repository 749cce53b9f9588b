/*
 * Exposes web endpoints for inbound orders: creating, editing, listing, summarising, approving,
 * reverse-approving and deleting them, plus inbound type trees and barcode lookup. Create and
 * update fill each order line from item data fetched through the RPC cache and rack data from the
 * warehouse service, compute totals, then hand the whole order to the inbound service. Status
 * guards are checked here before delegating: status 1 is an order not yet stored and status 2 a
 * finished one, and orders of source type 3 can be neither deleted nor reverse-approved. Results
 * are wrapped as BackResult success, data or error payloads.
 */
package com.beltabex.service.storage.inbound.servlet;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.Current;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotEnoughInventoryException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.bean.BeanUtil;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.production.plan.bean.bo.ProductionPlanBO;
import com.beltabex.service.storage.inbound.bean.InboundItemBean;
import com.beltabex.service.storage.inbound.bean.bo.InboundBO;
import com.beltabex.service.storage.inbound.bean.bo.InboundTypeBO;
import com.beltabex.service.storage.inbound.core.constant.ConstantLib;
import com.beltabex.service.storage.inbound.service.InboundService;
import com.beltabex.service.storage.inbound.service.InboundTypeService;
import com.beltabex.service.storage.inventory.service.InventoryService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.rpc.RpcServiceCache;
import com.beltabex.service.storage.warehouse.bean.bo.RackBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class InboundServlet extends PreparedFilterServlet {

    @Resource
    InboundService inboundService;

    @Resource
    InventoryService inventoryService;

    @Resource
    WarehouseService warehouseService;


    @Resource
    InboundTypeService inboundTypeService;

    @Resource
    RpcManage rpcManage;

    /**
     * Item lookups for order lines go through this cache, while user and production plan lookups
     * go through rpcManage.
     */
    @Resource
    RpcServiceCache rpcServiceCache;

    /**
     * 更新入库单
     *
     * @param q
     * @throws ParamsError
     * @throws NotFoundOrderException
     * @throws UnmodifiableOrderException
     */
    @WebMethod(value = "v2_inbound/update")
    public Object update(JsonParams q) throws ParamsError, NotFoundOrderException, UnmodifiableOrderException {
        InboundBO bo = q.getEntity(InboundBO.class);
        // The stored order is found by the inbound id carried in the request body. Only its memo
        // and lines are changed; every other header field keeps its stored value.
        InboundBO old = inboundService.getByCode(bo.getInboundId());

        old.setMemo(bo.getMemo());
        List<InboundItemBean> oldItemList = old.getInboundItemList();
        // Request lines are matched to stored lines by inbound item id. Stored lines missing from
        // the request are left in place, so this loop only adds or edits lines.
        for (InboundItemBean e : bo.getInboundItemList()) {
            InboundItemBean eItem = null;
            eItem = (InboundItemBean) BeanUtil.findIdEq(oldItemList, e.getInboundItemId());
            // An unmatched line is treated as new and filled the same way as in createInbound,
            // with a fresh random id and a generated item code.
            if (eItem == null) {
                eItem = new InboundItemBean(e);
                ItemBO item = rpcServiceCache.getItemById(e.getItemId());
                RackBO rack = warehouseService.getRackById(e.getRackId());
                // A missing price counts as zero, and the total is price × count; e.g. price 2.50
                // and count 4 give 10.00, while no price gives 0.
                BigDecimal price = Tools.safe(e.getPrice(), BigDecimal.ZERO);
                BigDecimal outboundCount = e.getInboundCount();
                BigDecimal amount = price.multiply(outboundCount);
                eItem.setInboundId(bo.getInboundId());
                eItem.setInboundItemId(RandomUtils.generateStrId());
                eItem.setPrice(price);
                eItem.setAmount(amount);
                eItem.setItemName(item.getName());
                eItem.setItemCode(Tools.genNaturalSequence("BAR_CODE", 6));
                // The item's type id arrives as a string and is parsed to an int, so a non-numeric
                // value throws NumberFormatException.
                eItem.setItemTypeId(Integer.parseInt(item.getItemTypeId()));
                eItem.setItemTypeName(item.getItemTypeName());
                eItem.setOperateUserId(bo.getOperateUserId());
                eItem.setOperateUserName(bo.getOperateUserName());
                eItem.setCreateTime(DateUtils.now());
                eItem.setUpdateTime(DateUtils.now());
                eItem.setRackCode(rack.getRackCode());
                eItem.setRackName(rack.getRackName());
                eItem.setItemUnit(item.getUnitId());
                eItem.setItemUnitName(item.getUnit());
                oldItemList.add(eItem);
            } else {
                // For an existing line only the production date and count come from the request.
                // The amount is recomputed from the stored price, and the VAT-excluded total only
                // when a VAT-excluded unit price is stored.
                eItem.setProductionDate(e.getProductionDate());
                eItem.setInboundCount(e.getInboundCount());
                eItem.setAmount(Tools.safe(eItem.getPrice(), BigDecimal.ZERO).multiply(e.getInboundCount()));
                if (eItem.getVatExcludedUnitPrice() != null) {
                    eItem.setVatExcludedPrice(eItem.getVatExcludedUnitPrice().multiply(e.getInboundCount()));
                }
                eItem.setUpdateTime(DateUtils.now());
            }
        }
        // The whole stored order, with its edited and appended lines, is saved in one call.
        boolean s = inboundService.update(old);

        return BackResult.success(s);
    }

    @WebMethod(value = "v2_inbound/createInboundProduction")
    public Object createInboundProduction(JsonParams q) throws ParamsError, UnmodifiableOrderException {
        String planCode = q.checkGetString("planCode");
        InboundBO bo = q.getEntity(InboundBO.class);
        bo.setInboundType(2);
        // 校验生产计划并组装批次信息
        ProductionPlanBO plan = rpcManage.getProductionService().getPlanByCode(planCode);
        // A plan code with no matching production plan is rejected with UnmodifiableOrderException
        // before anything is created.
        if (plan == null) {
            throw ExceptionFactory.newUnmodifiableOrderException(planCode, "生产计划不存在");
        }

        for (InboundItemBean e : bo.getInboundItemList()) {
            e.setProductionBatchCode(planCode);
        }
        return createInbound(q);
    }

    @WebMethod(value = "v2_inbound/getInboundTypeList")
    public Object getInboundTypeList(JsonParams q) {
        // An empty or absent upperId returns every head type with its full subtree. Otherwise the
        // children of that id are returned, each with its own subtree.
        String upperId = q.getStringDef("upperId");
        List<InboundTypeBO> list;
        if (StringUtil.isEmpty(upperId)) {
            list = inboundTypeService.getInboundTypeHeadList();
        } else {
            list = inboundTypeService.getInboundTypeByUpperId(upperId);
        }
        return BackResult.data(list);
    }


    /**
     * 创建入库申请
     *
     * @return
     */
    @WebMethod(value = "v2_inbound/createInbound")
    public Object createInbound(JsonParams q) throws ParamsError {
        InboundBO bo = q.getEntity(InboundBO.class);
        if (bo.getIsInit() == null) {
            bo.setIsInit(0);
        }
        // The operator's display name is fetched by RPC before the lines are built, because each
        // line copies it from the order header.
        UserBO user = rpcManage.getUserRpcService().getUserById(bo.getOperateUserId());
        // A new inbound id is drawn on every call, so the same request sent twice creates two
        // orders.
        bo.setInboundId(inboundService.newCode());
        bo.setCreateTime(DateUtils.now());
        bo.setOperateUserName(user.getDisplayName());
        // New orders start in status 1, the not-yet-stored state that removeInbound allows and
        // reversePassInbound refuses.
        bo.setStatus(1);
        bo.setSourceCodeTypeName(ConstantLib.getSourceCodeTypeName(bo.getSourceCodeType()));
        bo.setInboundTypeName(ConstantLib.getInboundTypeName(bo.getInboundType()));
        // Creator fields come from the logged-in session user, who can differ from the operator
        // named in the request.
        bo.setCreateUserId(Current.getUser().getUserId());
        bo.setCreateUserName(Current.getUser().getDisplayName());


        for (InboundItemBean e : bo.getInboundItemList()) {
            // A missing tax rate defaults to 0.17, and below a missing VAT-excluded unit price
            // defaults to the tax-inclusive unit price.
            if (e.getTaxRate() == null) {
                e.setTaxRate(new BigDecimal(0.17));
            }
            // This default is overwritten later in the loop, where the VAT-excluded total is
            // always recomputed from the VAT-excluded unit price and the count.
            if (e.getVatExcludedPrice() == null) {
                e.setVatExcludedPrice(e.getAmount());
            }
            if (e.getVatExcludedUnitPrice() == null) {
                e.setVatExcludedUnitPrice(e.getPrice());
            }
            e.setInboundId(bo.getInboundId());
            ItemBO item = rpcServiceCache.getItemById(e.getItemId());
            BigDecimal price = e.getPrice();
            BigDecimal vatExcludedUnitPrice = e.getVatExcludedUnitPrice();
            BigDecimal inboundCount = e.getInboundCount();
            // Both totals are unit price × count; e.g. price 3, no VAT-excluded unit price and
            // count 5 give an amount of 15 and a VAT-excluded total of 15.
            BigDecimal amount = price.multiply(inboundCount);
            BigDecimal vatExcludedPrice = vatExcludedUnitPrice.multiply(inboundCount);
            String RACK_ID = e.getRackId();
            RackBO rack = warehouseService.getRackById(RACK_ID);
            // Every line gets a fresh random id and an item code from the BAR_CODE sequence, so
            // any ids sent by the client are replaced.
            e.setInboundItemId(RandomUtils.generateStrId());
            e.setItemCode(Tools.genNaturalSequence("BAR_CODE", 6));
            e.setAmount(amount);
            e.setVatExcludedPrice(vatExcludedPrice);
            e.setItemName(item.getName());
            e.setItemTypeId(Integer.parseInt(item.getItemTypeId()));
            e.setItemTypeName(item.getItemTypeName());
            e.setOperateUserId(bo.getOperateUserId());
            e.setOperateUserName(bo.getOperateUserName());
            e.setCreateTime(DateUtils.now());
            e.setUpdateTime(DateUtils.now());
            e.setRackCode(rack.getRackCode());
            e.setRackName(rack.getRackName());
            e.setItemUnit(item.getUnitId());
            e.setItemUnitName(item.getUnit());
        }
        boolean s = inboundService.createInbound(bo);

        return BackResult.success(s);
    }

    /**
     * 获取没入库的初始化入库单 由当前用户创建的记录
     *
     * @param q
     * @return
     */
    @WebMethod(value = "v2_inbound/getInboundInitList")
    public Object getInboundInitList(JsonParams q) {
        // Only init orders created by the current session user are returned; the request carries
        // no filter.
        String userId = Current.getUser().getUserId();
        List<InboundBO> list = inboundService.getInboundInitList(userId);
        return BackResult.data(list);
    }

    /**
     * 获取入库单列表
     *
     * @return
     */
    @WebMethod(value = "v2_inbound/getInboundList")
    public Object getInboundList(JsonParams q) {
        // The inbound id is trimmed so that surrounding spaces do not reach the query.
        String inboundId = q.getStringDef("inboundId").trim();
        String inboundBeginDate = q.getStringDef("inboundBeginDate");
        String inboundEndDate = q.getStringDef("inboundEndDate");
        // A non-empty end date is moved one day later, so records made during the end day fall
        // inside the range; e.g. an end of day D is passed as day D+1. Empty strings are passed on
        // unchanged.
        if (!"".equals(inboundEndDate)) {
            inboundEndDate = DateUtils.getAddDateByDay(inboundEndDate, 1, "yyyy-MM-dd HH:mm:ss");
        }
        String createBeginDate = q.getStringDef("createBeginDate");
        String createEndDate = q.getStringDef("createEndDate");
        if (!"".equals(createEndDate)) {
            createEndDate = DateUtils.getAddDateByDay(createEndDate, 1, "yyyy-MM-dd HH:mm:ss");
        }
        String inboundType = q.getStringDef("inboundType");
        String applyTypeId = q.getStringDef("applyTypeId");
        String itemType = q.getStringDef("itemType");
        String itemId = q.getStringDef("itemId");
        String operateUserId = q.getStringDef("operateUserId");
        String status = q.getStringDef("status");
        String kwId = q.getStringDef("kwId");
        String isBack = q.getStringDef("isBack");

        // All filters are passed as strings, empty when absent, and how each one is applied is
        // left to the service.
        List<InboundBO> list = inboundService.getInboundList(inboundBeginDate, inboundEndDate, createBeginDate, createEndDate, inboundType, applyTypeId, itemType, itemId, operateUserId, status, kwId, isBack,inboundId);
        return BackResult.data(list);
    }

    /**
     * 获取入库单商品汇总列表
     *
     * @param q
     * @return
     */
    @WebMethod(value = "v2_inbound/getInboundItemListByCount")
    public Object getInboundItemListByCount(JsonParams q) {
        String inboundBeginDate = q.getStringDef("inboundBeginDate");
        String inboundEndDate = q.getStringDef("inboundEndDate");
        if (!"".equals(inboundEndDate)) {
            inboundEndDate = DateUtils.getAddDateByDay(inboundEndDate, 1, "yyyy-MM-dd HH:mm:ss");
        }
        String createBeginDate = q.getStringDef("createBeginDate");
        String createEndDate = q.getStringDef("createEndDate");
        if (!"".equals(createEndDate)) {
            createEndDate = DateUtils.getAddDateByDay(createEndDate, 1, "yyyy-MM-dd HH:mm:ss");
        }
        String inboundType = q.getStringDef("inboundType");
        String applyTypeId = q.getStringDef("applyTypeId");
        String itemType = q.getStringDef("itemType");
        String itemId = q.getStringDef("itemId");
        String operateUserId = q.getStringDef("operateUserId");
        String status = q.getStringDef("status");
        String kwId = q.getStringDef("kwId");
        String isBack = q.getStringDef("isBack");
        // Differs from getInboundList by an extra supplier filter and no inbound id filter, and
        // returns per-item totals as a RecordSet instead of orders.
        String supplierId = q.getStringDef("supplierId");

        RecordSet recordSet = inboundService.getInboundItemListByCount(inboundBeginDate, inboundEndDate, createBeginDate, createEndDate, inboundType, applyTypeId, itemType, itemId, operateUserId, status, kwId, isBack, supplierId);
        return BackResult.data(recordSet);
    }

    /**
     * 获取入库单商品详细汇总列表
     *
     * @param q
     * @return
     */
    @WebMethod(value = "v2_inbound/getInboundItemListByCountDetails")
    public Object getInboundItemListByCountDetails(JsonParams q) {
        // The inbound end date is shifted the same way as in the list queries, but this query has
        // no create-date range and no status or operator filter.
        String inboundBeginDate = q.getStringDef("inboundBeginDate");
        String inboundEndDate = q.getStringDef("inboundEndDate");
        if (!"".equals(inboundEndDate)) {
            inboundEndDate = DateUtils.getAddDateByDay(inboundEndDate, 1, "yyyy-MM-dd HH:mm:ss");
        }
        String inboundType = q.getStringDef("inboundType");
        String itemType = q.getStringDef("itemType");
        String itemId = q.getStringDef("itemId");
        String kwId = q.getStringDef("kwId");
        String isBack = q.getStringDef("isBack");
        String supplierId = q.getStringDef("supplierId");

        RecordSet recordSet = inboundService.getInboundItemListByCountDetails(inboundBeginDate, inboundEndDate, inboundType, itemType, itemId, kwId, isBack, supplierId);
        return BackResult.data(recordSet);
    }

    /**
     * 根据ID获取入库单
     *
     * @return
     */
    @WebMethod(value = "v2_inbound/getInboundById")
    public Object getInboundById(JsonParams q) throws NotFoundOrderException {
        // This endpoint reads the id from the upper-case key INBOUND_ID, while the delete and
        // approval endpoints read it from id.
        String id = q.checkGetString("INBOUND_ID");
        InboundBO bo = inboundService.getById(id);
        return BackResult.data(bo);
    }

    /**
     * 根据ID删除入库单
     *
     * @return
     */
    @WebMethod(value = "v2_inbound/removeInbound")
    public Object removeInbound(JsonParams q) throws NotFoundOrderException {
        String id = q.checkGetString("id");

        InboundBO bo = inboundService.getById(id);
        // The order is loaded first so its guards can be checked. Shift orders (source type 3) and
        // finished orders (status 2) are refused with an error result instead of an exception.
        if (bo.getSourceCodeType() == 3) {
            return BackResult.error("该入库单是移位操作！不能删除！");
        }
        if (bo.getStatus() == 2) {
            return BackResult.error("该入库单已经完成！请先反审核！");
        }

        boolean s = inboundService.removeInboundById(id);

        //改变申请状态
        if (bo.getSourceCodeType() == 301) {
            String applyId = bo.getSourceCode();
            List<InboundBO> list = inboundService.getInboundBySourceCode(applyId);
            if (list.size() == 0) {
                inventoryService.changeStockApplyStatus(bo.getSourceCode(), 1);
            }
        }


        return BackResult.success(s);
    }

    /**
     * 入库单审核通过
     *
     * @param q
     * @return
     * @throws NotFoundOrderException
     * @throws UnmodifiableOrderException
     */
    @WebMethod(value = "v2_inbound/passInbound")
    public Object passInbound(JsonParams q) throws NotFoundOrderException, UnmodifiableOrderException {
        String id = q.checkGetString("id");
        // No guard is checked here; the service receives only the id.
        boolean s = inboundService.passInbound(id);
        return BackResult.success(s);
    }

    /**
     * 入库单反审核
     *
     * @param q
     * @return
     * @throws NotFoundOrderException
     * @throws NotEnoughInventoryException
     */
    @WebMethod(value = "v2_inbound/reversePassInbound")
    public Object reversePassInbound(JsonParams q) throws NotFoundOrderException, NotEnoughInventoryException {
        String id = q.checkGetString("id");
        InboundBO bo = inboundService.getById(id);

        // Shift orders and orders still in status 1 are refused with error results before the
        // stock check runs.
        if (bo.getSourceCodeType() == 3) {
            return BackResult.error("该入库单是移位操作！不能反审核！");
        }

        if (bo.getStatus() == 1) {
            return BackResult.error("该入库单还未入库！不能反审核！");
        }
        // Its return value is ignored, so it can stop the reversal only by throwing, which happens
        // before reversePassInbound is called.
        inboundService.checkReversePassInbound(id);//入库物品数量是不是已经少于库存量 不能反审核

        boolean s = inboundService.reversePassInbound(id);
        return BackResult.success(s);
    }

    /**
     * 删除入库单商品
     *
     * @param q
     * @return
     * @throws UnmodifiableOrderException
     * @throws NotFoundOrderException
     */
    @WebMethod(value = "v2_inbound/removeItem")
    public Object removeItem(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException {
        String inboundItemId = q.checkGetString("inboundItemId");
        // Deletes a single line by its own item id; the order id is not needed.
        boolean s = inboundService.removeItem(inboundItemId);
        return BackResult.success(s);
    }

    /**
     * 通过条码获取商品数据
     *
     * @param q
     * @return
     * @throws NotFoundOrderException
     */
    @WebMethod(value = "v2_inbound/getItemByBarCode")
    public Object getItemByBarCode(JsonParams q) throws NotFoundOrderException {
        String barCode = q.checkGetString("barCode");
        // Looks up a stored line by the barcode string; lines receive their codes from the
        // BAR_CODE sequence when they are created.
        InboundItemBean bean = inboundService.getItemByBarCode(barCode);
        return BackResult.data(bean);
    }

}
