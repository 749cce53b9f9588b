/*
 * Handles web requests for outbound stock orders: creating and editing them, listing and counting
 * their line items, approving and reverse-approving them, deleting orders or single lines, and
 * looking up order types. Create and update fill each line from the item and department caches and
 * the warehouse rack service, then compute the amount as price times count and a tax-excluded unit
 * price as price divided by one plus the tax rate. Most other endpoints read request parameters,
 * call the injected services and wrap the result in BackResult. List queries move each supplied
 * end date forward one day before querying.
 */
package com.beltabex.service.storage.outbound.servlet;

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
import com.beltabex.global.base.exception.NotEnoughInventoryException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.global.base.exception.ParamsError;
import com.beltabex.global.base.exception.UnmodifiableOrderException;
import com.beltabex.global.bean.BeanUtil;
import com.beltabex.service.base.department.bean.bo.DepartmentBO;
import com.beltabex.service.base.item.bean.bo.ItemBO;
import com.beltabex.service.base.user.bean.bo.UserBO;
import com.beltabex.service.storage.outbound.bean.OutboundItemBean;
import com.beltabex.service.storage.outbound.bean.bo.OutboundBO;
import com.beltabex.service.storage.outbound.bean.bo.OutboundTypeBO;
import com.beltabex.service.storage.outbound.service.OutboundService;
import com.beltabex.service.storage.outbound.service.OutboundTypeService;
import com.beltabex.service.storage.rpc.RpcManage;
import com.beltabex.service.storage.rpc.RpcServiceCache;
import com.beltabex.service.storage.warehouse.bean.bo.RackBO;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class OutboundServlet extends PreparedFilterServlet {
    @Resource
    OutboundService outboundService;
    @Resource
    WarehouseService warehouseService;
    @Resource
    OutboundTypeService outboundTypeService;
    /**
     * Used in createOutbound to look up the operating user over RPC.
     */
    @Resource
    RpcManage rpcManage;
    /**
     * Supplies item and department records for filling in new order lines in both update and
     * createOutbound.
     */
    @Resource
    RpcServiceCache rpcServiceCache;

    //修改出库单
    @WebMethod("v2_outbound/update")
    public Object update(JsonParams q) throws ParamsError, NotFoundOrderException, UnmodifiableOrderException {
        // The posted order carries the id of the stored order and the lines to merge into it; the
        // stored order, not the posted one, is what gets saved.
        OutboundBO bo = q.getEntity(OutboundBO.class);
        OutboundBO old = outboundService.getByCode(bo.getOutboundId());
        // The memo is the only header field copied across; other posted header values are used
        // only when filling in new lines.
        old.setMemo(bo.getMemo());
        List<OutboundItemBean> oldItemList = old.getOutboundItemList();

        // Each posted line is matched to a stored line by outboundItemId. Stored lines missing
        // from the request stay unchanged, because lines are deleted only through removeItem.
        for(OutboundItemBean e :bo.getOutboundItemList()){
            OutboundItemBean eItem = BeanUtil.findIdEq(oldItemList,e.getOutboundItemId());
            if(eItem==null){
                // No stored line matched, so the posted line is copied into a new one and
                // appended. A posted id that matched nothing is replaced at 74.
                eItem = new OutboundItemBean(e);
                //赋值
                ItemBO item = rpcServiceCache.getItemById(e.getItemId());
                DepartmentBO department = rpcServiceCache.getDepartmentById(e.getDepartmentId());
                RackBO rack = warehouseService.getRackById(e.getRackId());

                // A missing price becomes zero, but outboundCount must be present or the multiply
                // fails.
                BigDecimal price = Tools.safe(e.getPrice(),BigDecimal.ZERO);
                BigDecimal outboundCount = e.getOutboundCount();
                BigDecimal amount = price.multiply(outboundCount);//金额

                eItem.setOutboundId(bo.getOutboundId());
                eItem.setOutboundItemId(RandomUtils.generateStrId());

                // The tax rate comes from the copied line. It must be non-null, and must not be
                // -1, whenever the price is non-zero, or the divide below fails.
                BigDecimal taxRate = eItem.getTaxRate();
                BigDecimal vatExcludedUnitPrice = BigDecimal.ZERO;	//	vat_excluded_unit_price,
                BigDecimal vatExcludedPrice = BigDecimal.ZERO;	//	vat_excluded_price,
                // With a zero price the division is skipped and both tax-excluded values stay
                // zero.
                if(price.compareTo(BigDecimal.ZERO) != 0) {
                    // Example: price 11.3, tax rate 0.13 and count 5 give a unit price of 11.3 /
                    // 1.13 = 10.000000 (six decimals, half-up) and a tax-excluded total of
                    // 50.000000, while the amount is 56.5.
                    vatExcludedUnitPrice = price.divide((taxRate.add(new BigDecimal(1))), 6, BigDecimal.ROUND_HALF_UP);
                    vatExcludedPrice = vatExcludedUnitPrice.multiply(outboundCount);
                }
                eItem.setVatExcludedUnitPrice(vatExcludedUnitPrice);
                eItem.setVatExcludedPrice(vatExcludedPrice);

                eItem.setPrice(price);
                eItem.setAmount(amount);
                eItem.setItemName(item.getName());
                // The item type id arrives as text and must be numeric, or parseInt throws.
                eItem.setItemTypeId(Integer.parseInt(item.getItemTypeId()));
                eItem.setItemTypeName(item.getItemTypeName());
                eItem.setOperateUserId(bo.getOperateUserId());
                eItem.setOperateUserName(bo.getOperateUserName());
                eItem.setCreateTime(DateUtils.now());
                eItem.setUpdateTime(DateUtils.now());
                eItem.setRackCode(rack.getRackCode());
                eItem.setRackName(rack.getRackName());
                eItem.setItemUnit(item.getUnitId());
                eItem.setUnitName(item.getUnit());
                eItem.setDepartmentName(department.getDepartmentName());
                // The new line is added to the stored order's own list, so the single save at 113
                // writes it together with the changed stored lines.
                oldItemList.add(eItem);
            }else{
                // On a matched line only the production date, quantity and update time change.
                // Price and net unit price are kept; amount and net total are recalculated from
                // the new quantity.
                eItem.setProductionDate(e.getProductionDate());
                eItem.setOutboundCount(e.getOutboundCount());
                // Example: a stored price of 11.3, a stored net unit price of 10 and a new count
                // of 3 give an amount of 33.9 and a tax-excluded total of 30.000000.
                eItem.setAmount(Tools.safe(eItem.getPrice(), BigDecimal.ZERO).multiply(e.getOutboundCount()));
                eItem.setVatExcludedPrice(Tools.safe(eItem.getVatExcludedUnitPrice(), BigDecimal.ZERO).multiply(e.getOutboundCount()));
                eItem.setUpdateTime(DateUtils.now());
            }

        }
        // Saves the merged stored order, including its edited and appended lines.
        boolean s = outboundService.update(old);
        return BackResult.success(s);
    }


    //新建出库单
    @WebMethod("v2_outbound/createOutbound")
    public Object createOutbound(JsonParams q) throws ParamsError, NotFoundOrderException {
        OutboundBO bo = q.getEntity(OutboundBO.class);
            // The operating user is fetched over RPC only to get the display name set on the
            // header and, through it, on every line.
            UserBO user = rpcManage.getUserRpcService().getUserById(bo.getOperateUserId());
            // The service generates the order code. It becomes outboundId and is stamped on each
            // line before the order is created.
            String id = outboundService.newCode();
            bo.setOutboundId(id);
            bo.setOperateUserName(user.getDisplayName());
            bo.setCreateTime(DateUtils.now());
            // The creator is whoever is signed in for this request, which may differ from the
            // operating user sent in the body.
            bo.setCreateUserName(Current.getUser().getDisplayName());
            bo.setCreateUserId(Current.getUser().getUserId());
            // New orders start at status 1; removeOutbound treats status 2 as finished.
            bo.setStatus(1);
            //出库单明细数据
            for(OutboundItemBean outboundItem :bo.getOutboundItemList()){
                ItemBO item = rpcServiceCache.getItemById(outboundItem.getItemId());
                DepartmentBO department = rpcServiceCache.getDepartmentById(outboundItem.getDepartmentId());

                outboundItem.setOutboundId(id);
                outboundItem.setOutboundItemId(RandomUtils.generateStrId());
                BigDecimal price = Tools.safe(outboundItem.getPrice(), BigDecimal.ZERO);
                BigDecimal outboundCount =outboundItem.getOutboundCount();
                BigDecimal amount = price.multiply(outboundCount);//金额

                BigDecimal taxRate = outboundItem.getTaxRate();
                BigDecimal vatExcludedUnitPrice = BigDecimal.ZERO;	//	vat_excluded_unit_price,
                BigDecimal vatExcludedPrice = BigDecimal.ZERO;	//	vat_excluded_price,
                // Same tax-excluded calculation as in update: a zero price leaves both values at
                // zero, and a non-zero price needs a non-null tax rate other than -1.
                if(price.compareTo(BigDecimal.ZERO) != 0) {
                    vatExcludedUnitPrice = price.divide((taxRate.add(new BigDecimal(1))), 6, BigDecimal.ROUND_HALF_UP);
                    vatExcludedPrice = vatExcludedUnitPrice.multiply(outboundCount);
                }
                String RACK_ID = outboundItem.getRackId();
                RackBO rack = warehouseService.getRackById(RACK_ID);

                outboundItem.setPrice(price);
                outboundItem.setAmount(amount);
                outboundItem.setItemName(item.getName());
                // Like update, this fails if the item's type id is not numeric.
                outboundItem.setItemTypeId(Integer.parseInt(item.getItemTypeId()));
                outboundItem.setItemTypeName(item.getItemTypeName());
                outboundItem.setOperateUserId(bo.getOperateUserId());
                outboundItem.setOperateUserName(bo.getOperateUserName());
                outboundItem.setCreateTime(DateUtils.now());
                outboundItem.setUpdateTime(DateUtils.now());
                outboundItem.setRackCode(rack.getRackCode());
                outboundItem.setRackName(rack.getRackName());
                outboundItem.setItemUnit(item.getUnitId());
                outboundItem.setUnitName(item.getUnit());
                outboundItem.setDepartmentName(department.getDepartmentName());

                outboundItem.setVatExcludedPrice(vatExcludedPrice);
                outboundItem.setVatExcludedUnitPrice(vatExcludedUnitPrice);
            }
            boolean s = outboundService.create(bo);
            return BackResult.success(s);
    }

    //获取出库单列表
    @WebMethod("v2_outbound/getOutboundList")
    public Object getOutboundList(JsonParams q){
        String outboundBeginDate = q.getStringDef("outboundBeginDate");
        String outboundEndDate = q.getStringDef("outboundEndDate");
        // Only the order id filter is trimmed, so pasted codes with surrounding spaces still
        // match.
        String outboundId = q.getStringDef("outboundId").trim();   //输入的编号
        // A non-empty end date is moved one day later in the "yyyy-MM-dd HH:mm:ss" format; an
        // empty one is passed through unchanged.
        if(!"".equals(outboundEndDate)){
            outboundEndDate = DateUtils.getAddDateByDay(outboundEndDate, 1, "yyyy-MM-dd HH:mm:ss");
        }
        String createBeginDate = q.getStringDef("createBeginDate");
        String createEndDate = q.getStringDef("createEndDate");
        // The creation end date gets the same one-day shift as the outbound end date.
        if(!"".equals(createEndDate)){
            createEndDate = DateUtils.getAddDateByDay(createEndDate, 1, "yyyy-MM-dd HH:mm:ss");
        }
        String outboundType = q.getStringDef("outboundType");
        String itemType = q.getStringDef("itemType");
        String itemId = q.getStringDef("itemId");
        String operateUserId = q.getStringDef("operateUserId");
        String status = q.getStringDef("status");
        String kwId = q.getStringDef("kwId");
        String isBack = q.getStringDef("isBack");
        String departmentId = q.getStringDef("departmentId");
        // The order id filter is passed last, after the department filter.
        List<OutboundBO> list = outboundService.getList(outboundBeginDate,outboundEndDate,createBeginDate,createEndDate,outboundType,itemType,itemId,operateUserId,status,kwId,isBack,departmentId,outboundId);
        return BackResult.data(list);
    }

    //按数量统计出库单明细列表
    @WebMethod("v2_outbound/getOutboundItemListByCount")
    public Object getOutboundItemListByCount(JsonParams q){
        // Uses the same filters and end-date shifts as getOutboundList, minus the order id and
        // plus a supplier filter, and returns rows as a RecordSet.
        String outboundBeginDate = q.getStringDef("outboundBeginDate");
        String outboundEndDate = q.getStringDef("outboundEndDate");
        if(!"".equals(outboundEndDate)){
            outboundEndDate = DateUtils.getAddDateByDay(outboundEndDate, 1, "yyyy-MM-dd HH:mm:ss");
        }
        String createBeginDate = q.getStringDef("createBeginDate");
        String createEndDate = q.getStringDef("createEndDate");
        if(!"".equals(createEndDate)){
            createEndDate = DateUtils.getAddDateByDay(createEndDate, 1, "yyyy-MM-dd HH:mm:ss");
        }
        String outboundType = q.getStringDef("outboundType");
        String itemType = q.getStringDef("itemType");
        String itemId = q.getStringDef("itemId");
        String operateUserId = q.getStringDef("operateUserId");
        String status = q.getStringDef("status");
        String kwId = q.getStringDef("kwId");
        String isBack = q.getStringDef("isBack");
        String departmentId = q.getStringDef("departmentId");
        String supplierId = q.getStringDef("supplierId");
        // The supplier filter is passed last, after the department filter.
        RecordSet recordSet = outboundService.getOutboundItemListByCount(outboundBeginDate,outboundEndDate,createBeginDate,createEndDate,outboundType,itemType,itemId,operateUserId,status,kwId,isBack,departmentId,supplierId);
        return BackResult.data(recordSet);
    }

    //审核通过出库
    @WebMethod("v2_outbound/passOutbound")
    public Object passOutbound(JsonParams q) throws NotFoundOrderException, NotEnoughInventoryException, UnmodifiableOrderException {
        // The id is required. Approval is done by the service, whose declared exceptions include
        // insufficient inventory.
        String id = q.checkGetString("id");
        boolean s = outboundService.passOutbound(id);
        return BackResult.success(s);
    }

    //删除出库单明细
    @WebMethod("v2_outbound/removeItem")
    public Object removeItem(JsonParams q) throws UnmodifiableOrderException, NotFoundOrderException {
        // Deletes one line by its own id, not by the order id.
        String outboundItemId = q.checkGetString("outboundItemId");
        boolean s = outboundService.removeItem(outboundItemId);
        return BackResult.success(s);
    }

    //删除出库单
    @WebMethod("v2_outbound/removeOutbound")
    public Object removeOutbound(JsonParams q) throws NotFoundOrderException {
        String id = q.checkGetString("id");
        // The order is loaded first so its source and status can be checked before deleting.
        OutboundBO bo =outboundService.getById(id);
        // Orders with source code type 3 are refused; the message calls them relocation orders
        // that cannot be deleted.
        if(bo.getSourceCodeType() == 3){
            return BackResult.error("该出库单是移位操作！不能删除！");
        }
        // A finished order (status 2) must be reverse-approved before it can be deleted.
        if(bo.getStatus() == 2){
            return BackResult.error("该出库单已经完成！请先反审核！");
        }
        boolean s = outboundService.removeById(id);
        return BackResult.success(s);
    }


    //反审核出库
    @WebMethod("v2_outbound/reversePassOutbound")
    public Object reversePassInbound(JsonParams q) throws NotFoundOrderException, UnmodifiableOrderException {
        String id = q.checkGetString("id");
        // Undoes an approval through the service.
        boolean s = outboundService.reversePassOutbound(id);
        return BackResult.success(s);
    }

    //根据出库单ID获取出库单
    @WebMethod("v2_outbound/getOutboundById")
    public Object getOutboundById(JsonParams q) throws  NotFoundOrderException {
        // This endpoint reads the key "OUTBOUND_ID", unlike the "id" key used by the other
        // single-order endpoints.
        String id = q.checkGetString("OUTBOUND_ID");
        OutboundBO bo = outboundService.getById(id);
        return BackResult.data(bo);
    }

    //查找出库单类型
    @WebMethod("v2_outbound/getOutboundTypeList")
    public Object getOutboundTypeList(JsonParams q){
        String upperId = q.getStringDef("upperId");
        List<OutboundTypeBO> list;
        // With no upperId the top-level types are returned; otherwise the children of that parent
        // are returned.
        if(StringUtil.isEmpty(upperId)){
            list = outboundTypeService.getOutboundTypeHeadList();
        }else{
            list = outboundTypeService.getOutboundTypeByUpperId(upperId);
        }
        return BackResult.data(list);
    }

}
