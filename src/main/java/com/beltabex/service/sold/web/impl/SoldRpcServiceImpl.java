/*
 * Implements the sold RPC contract. Both dispatch builders walk ProductService's full product list
 * and work out an estimated quantity per product for the target warehouse (config kwId). They skip
 * products whose estimate is zero, add the configured out quantity for product types 1 and 2, and
 * collect one DispatchItemBO per remaining product under a single DispatchBO. The header of that
 * DispatchBO is copied from the config, and the two variants differ in how they derive dates and
 * which warehouses feed the estimate. Order lookup and product lookups delegate to
 * SoldOrderService and ProductService.
 */
package com.beltabex.service.sold.web.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.StringUtil;
import com.mirifen.repertory.channel.core.StockUtil;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.beltabex.global.base.web.rpc.RpcService;
import com.beltabex.global.v1.Logic;
import com.beltabex.service.sold.product.bean.bo.ProductBO;
import com.beltabex.service.sold.product.bean.bo.SoldOrderBO;
import com.beltabex.service.sold.product.service.ProductService;
import com.beltabex.service.sold.rpc.RpcManage;
import com.beltabex.service.sold.service.SoldOrderService;
import com.beltabex.service.sold.web.SoldRpcService;
import com.beltabex.service.sold.web.bean.Response;
import com.beltabex.service.storage.dispatch.bean.DispatchConfigBean;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchBO;
import com.beltabex.service.storage.dispatch.bean.bo.DispatchItemBO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class SoldRpcServiceImpl extends RpcService implements SoldRpcService {

    @Resource
    RpcManage rpcManage;

    @Resource
    ProductService productService;

    @Resource
    SoldOrderService soldOrderService;


    @Override
    public Response<DispatchBO> buildAutoDispatch(String time, DispatchConfigBean config) {
        String kwId = config.getKwId();
        // intValue is called on these getters elsewhere in this class, so they return wrapper
        // objects, and a null value here throws NullPointerException on unboxing.
        int preparedEstimateAdd = config.getPrepared();
        int preparedPickAdd = config.getPreparedPick();
        int preparedDeliverAdd = config.getPreparedDeliver();
        config.getAgeMax().intValue();

        // Pick date is the base date plus preparedPick days; the estimate and deliver dates are
        // then offsets from the pick date. For example, base day D with preparedPick 1, prepared 2
        // and preparedDeliver 0 gives pick D+1, estimate D+3 and deliver D+1.
        String pickDate = DateUtils.getAddDateByDay(time, preparedPickAdd, "yyyy-MM-dd");
        String estimateDate = DateUtils.getAddDateByDay(pickDate, preparedEstimateAdd, "yyyy-MM-dd");
        String deliverDate = DateUtils.getAddDateByDay(pickDate, preparedDeliverAdd, "yyyy-MM-dd");

        String now = DateUtils.now();
        config.getCity();
        String address = config.getAddress();
        config.getMemberName();
        String consigneeName = config.getConsigneeName();
        String tel = config.getTel();

        String strOutQuatity = config.getOutQuantity();
        // An empty out quantity is replaced by "0".
        strOutQuatity = StringUtil.isEmpty(strOutQuatity) ? "0" : strOutQuatity;
        new BigDecimal(strOutQuatity);


        List<ProductBO> productBeanList = productService.getAllProductList();
        List<DispatchItemBO> dispatchItemList = new ArrayList<>();

        DispatchBO dispatchBO = new DispatchBO();

        for (ProductBO pro : productBeanList) {
            String proId = pro.getProId();
            String itemId = pro.getItemId();

            // The estimate comes from the sold logic's fencang for the estimate date, product and
            // target warehouse. A result of zero drops the product, so no zero-quantity rows are
            // added.
            long quantityFencang = Logic.getSourceEstimate().fencang(estimateDate, proId, kwId);
            if (quantityFencang == 0) {
                continue;
            }

            // For types 1 and 2, the raw config out quantity is added through Tools.safe with 0 as
            // the fallback. For example, an estimate of 120 and an out quantity of "30" give a
            // dispatch count of 150 and an estimate count of 120.
            long dispatchQuantity = quantityFencang;
            //商品类型1、2加上出库数量
            if (pro.getProTypeId().intValue() == 1 || pro.getProTypeId().intValue() == 2) {
                dispatchQuantity = quantityFencang + Tools.safe(config.getOutQuantity(), 0).intValue();
            } else { //其他商品
                // The two listed product ids are left out of this variant. Any other non-type-1/2
                // product sets the source warehouse to outKwId, and the same value is written each
                // time. If no such product appears, fromKw is never set.
                if (pro.getProId().equals("3199032003782692786") || pro.getProId().equals("3203197841100951890")) {
                    continue;
                } else {
                    dispatchBO.setFromKw(config.getOutKwId());
                }
            }

            DispatchItemBO dItem = new DispatchItemBO();
            dItem.setItemId(itemId);
            dItem.setProductionDate("");
            dItem.setEstimateCount(new BigDecimal(quantityFencang));
            dItem.setDispatchCount(new BigDecimal(dispatchQuantity));
            dispatchItemList.add(dItem);
        }

        dispatchBO.setDispatchType(1);
        dispatchBO.setProvinceName(config.getProvince());
        dispatchBO.setCityName(config.getCity());
        dispatchBO.setAreaName(config.getArea());
        dispatchBO.setAddr(address);
        dispatchBO.setContactName(consigneeName);
        dispatchBO.setContactTel(tel);
        dispatchBO.setRemark(config.getRemark());

        // The target warehouse is the config's kwId. Pickup and bill times both use the pick date,
        // and useTime carries the estimate date.
        dispatchBO.setToKw(config.getKwId());
        dispatchBO.setCreateTime(now);
        dispatchBO.setCreateUserName(Tools.getSystemUserName());
        dispatchBO.setPickupTime(pickDate);
        dispatchBO.setBillTime(pickDate);
        dispatchBO.setDeliverTime(deliverDate);
        dispatchBO.setUseTime(estimateDate);
        // The hour limits are padded to two digits; for example, 8 becomes "08:00:00" and 14
        // becomes "14:00:00".
        dispatchBO.setUseMaxTime(lengthTo2(config.getMaxHours()) + ":00:00");
        dispatchBO.setUseMinTime(lengthTo2(config.getMinHours()) + ":00:00");
        dispatchBO.setDispatchItemList(dispatchItemList);

        // The response is marked successful whenever the method returns, even when the item list
        // is empty.
        Response<DispatchBO> response = new Response<>();
        response.setSuccess(true);
        response.setResult(dispatchBO);
        return response;
    }

    @Override
    public Response<DispatchBO> buildAutoDispatch2(String time, DispatchConfigBean config) {
        String kwId = config.getKwId();
        config.getPrepared().intValue();
        config.getPreparedPick().intValue();
        config.getPreparedDeliver().intValue();
        config.getAgeMax().intValue();

        // The config's day offsets are not applied here. The pick date is always the base date
        // plus 2, the estimate date starts at the pick date, and the deliver date starts at the
        // base date itself.
        String pickDate = DateUtils.getAddDateByDay(time, 2, "yyyy-MM-dd");
        String estimateDate = pickDate;
        String deliverDate = time;

        String now = DateUtils.now();
        config.getCity();
        String address = config.getAddress();
        config.getMemberName();
        String consigneeName = config.getConsigneeName();
        String tel = config.getTel();

        String strOutQuatity = config.getOutQuantity();
        strOutQuatity = StringUtil.isEmpty(strOutQuatity) ? "0" : strOutQuatity;
        new BigDecimal(strOutQuatity);


        List<ProductBO> productBeanList = productService.getAllProductList();
        List<DispatchItemBO> dispatchItemList = new ArrayList<>();

        DispatchBO dispatchBO = new DispatchBO();

        for (ProductBO pro : productBeanList) {
            String proId = pro.getProId();
            String itemId = pro.getItemId();

            // For the three listed targets, every product is processed and the source is outKwId.
            // For any other target, only the two listed products continue. Their source is then
            // fixed by target: two targets map to one id, one target maps to another, and any
            // other target leaves fromKw unset.
            if (kwId.equals("3128007969820188838") || kwId.equals("3126399029040393368")
                    || kwId.equals("3095902084835930764")) {
                dispatchBO.setFromKw(config.getOutKwId());
            } else {
                //其余仓库只处理指定商品
                if (!proId.equals("3199032003782692786") && !proId.equals("3203197841100951890")) {
                    continue;
                }
                if (config.getKwId().equals("3040500995282352673") || config.getKwId().equals("3095901450406408540")) {
                    dispatchBO.setFromKw("3183277396074720824");
                } else if (config.getKwId().equals("3081977233866209944")) {
                    dispatchBO.setFromKw("3095901450406408540");
                }
            }

            // estimateDate and deliverDate are method-level variables, so the values set here also
            // end up in the header. For target 3095901450406408540, only the two listed products
            // reach this point; both take the first branch and the dates stay at the pick date.
            // For other targets, both dates become pick+1. With base day D, this gives D+2/D+2 in
            // the first case and D+3/D+3 otherwise. If no product reaches this step, the header
            // keeps estimate D+2 and deliver D.
            long quantityFencang = 0;
            //指定商品入3095901450406408540仓时,加上3081977233866209944仓的预估
            if ((proId.equals("3199032003782692786") || proId.equals("3203197841100951890")) && kwId.equals("3095901450406408540")) {
                // Adds the other listed warehouse's estimate for the window from estimate+1 to
                // estimate+5 days.
                quantityFencang += StockUtil.getEstimate(DateUtils.getAddDateByDay(estimateDate, 1, "yyyy-MM-dd"), DateUtils.getAddDateByDay(estimateDate, 5, "yyyy-MM-dd")
                        , SqlUtils.joinUnique(",", "3081977233866209944"), proId, "", new ArrayList()).sumInt("PRO_COUNT");
                deliverDate = pickDate;
            } else {
                estimateDate = DateUtils.getAddDateByDay(pickDate, 1, "yyyy-MM-dd");
                deliverDate = estimateDate;
            }

            // For this one target, estimates of the three listed warehouses, from the estimate
            // date to the estimate date plus 4 days, are added on top of its own.
            if (kwId.equals("3040500995282352673")) {
                quantityFencang += StockUtil.getEstimate(estimateDate, DateUtils.getAddDateByDay(estimateDate, 4, "yyyy-MM-dd"), "3128007969820188838", proId, "", new ArrayList()).sumInt("PRO_COUNT");
                quantityFencang += StockUtil.getEstimate(estimateDate, DateUtils.getAddDateByDay(estimateDate, 4, "yyyy-MM-dd"), "3126399029040393368", proId, "", new ArrayList()).sumInt("PRO_COUNT");
                quantityFencang += StockUtil.getEstimate(estimateDate, DateUtils.getAddDateByDay(estimateDate, 4, "yyyy-MM-dd"), "3095902084835930764", proId, "", new ArrayList()).sumInt("PRO_COUNT");
            }
            // The target's own estimate over the same window is always added. Each sumInt result
            // is an int that is summed into a long.
            quantityFencang += StockUtil.getEstimate(estimateDate, DateUtils.getAddDateByDay(estimateDate, 4, "yyyy-MM-dd"), SqlUtils.joinUnique(",", kwId), proId, "", new ArrayList()).sumInt("PRO_COUNT");
            if (quantityFencang == 0) {
                continue;
            }

            long dispatchQuantity = quantityFencang;
            //商品类型1、2加上出库数量
            if (pro.getProTypeId().intValue() == 1 || pro.getProTypeId().intValue() == 2) {
                // Types 1 and 2 again get the config out quantity added; unlike the first variant,
                // no product is excluded by id at this step.
                dispatchQuantity = quantityFencang + Tools.safe(config.getOutQuantity(), 0).intValue();
            }

            DispatchItemBO dItem = new DispatchItemBO();
            dItem.setItemId(itemId);
            dItem.setProductionDate("");
            dItem.setEstimateCount(new BigDecimal(quantityFencang));
            dItem.setDispatchCount(new BigDecimal(dispatchQuantity));
            dispatchItemList.add(dItem);
        }

        dispatchBO.setDispatchType(1);
        dispatchBO.setProvinceName(config.getProvince());
        dispatchBO.setCityName(config.getCity());
        dispatchBO.setAreaName(config.getArea());
        dispatchBO.setAddr(address);
        dispatchBO.setContactName(consigneeName);
        dispatchBO.setContactTel(tel);
        dispatchBO.setRemark(config.getRemark());

        dispatchBO.setToKw(config.getKwId());
        dispatchBO.setCreateTime(now);
        dispatchBO.setCreateUserName(Tools.getSystemUserName());
        dispatchBO.setPickupTime(pickDate);
        dispatchBO.setBillTime(pickDate);
        dispatchBO.setDeliverTime(deliverDate);
        dispatchBO.setUseTime(estimateDate);
        dispatchBO.setUseMaxTime(lengthTo2(config.getMaxHours()) + ":00:00");
        dispatchBO.setUseMinTime(lengthTo2(config.getMinHours()) + ":00:00");
        dispatchBO.setDispatchItemList(dispatchItemList);

        Response<DispatchBO> response = new Response<>();
        response.setSuccess(true);
        response.setResult(dispatchBO);
        return response;
    }

    @Override
    public Response<SoldOrderBO> getOrderInfoByOrderNo(String orderNo) {
        // Any exception from the order service propagates; otherwise the result is wrapped with
        // success set to true.
        SoldOrderBO bo = soldOrderService.getOrderInfoByOrderNo(orderNo);

        Response<SoldOrderBO> response = new Response<>();
        response.setSuccess(true);
        response.setResult(bo);

        return response;
    }

    @Override
    public ProductBO getProductById(String proId) {
        return productService.getById(proId);
    }

    @Override
    public String toItemId(String proId) {
        // Returns null when no product exists for the id; otherwise it returns the product's item
        // id.
        ProductBO bo = productService.getById(proId);
        if (bo == null) {
            return null;
        }
        return bo.getItemId();
    }

    /**
     * Pads by character count, so only one-character values gain a leading zero. Values such as 12
     * or -5 pass through unchanged, and a null argument comes out as the text null.
     */
    private String lengthTo2(Integer num) {
        if (String.valueOf(num).length()==1) {
            return "0" + num;
        }
        return num + "";
    }
}
