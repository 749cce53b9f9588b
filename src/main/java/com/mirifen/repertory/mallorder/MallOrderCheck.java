/*
 * Validates a submitted order and fills the order entity with the amounts it computes, returning a
 * ServiceResult that carries an error message on the first failed check. It first resolves the
 * delivery address and the cash ticket, then loads the products of the first delivery entry to
 * apportion the ticket and, for flash buys, to split them into a second delivery. Each delivery
 * entry then becomes a sub-order: it gets an order number, its products are checked, and its
 * amounts and freight are set from the delivery logic. Finally the totals, gift balance, rounding
 * and per-sub-order pay shares are written back into the entity.
 */
package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.order.OrderCreateEntity;
import com.mirifen.entity.order.OrderDeliverEntity;
import com.mirifen.entity.t_mall_customer_address;
import com.mirifen.entity.t_mall_order;
import com.mirifen.entity.t_mall_promotion_product;
import com.mirifen.entity.t_sys_product;
import com.mirifen.entity.t_sys_product_group;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 订单合法性检查
 *
 */
public class MallOrderCheck extends SQLExecutorBase{

    /**
     * volatile is needed for the double-checked locking in getOrderCheck, so another thread never
     * sees a reference to an instance that is only partly built.
     */
    private static volatile MallOrderCheck orderCheck;

    /**
     * Private, so instances are only created through getOrderCheck.
     */
    private MallOrderCheck() {
    }    
    
    /**
     * Lazily creates the single instance. The outer null check skips the lock once the instance
     * exists. The inner check stops two threads that both saw null from each creating an instance.
     */
    public static MallOrderCheck getOrderCheck(){
        if(orderCheck == null) {
            synchronized (MallOrderCheck.class) {
                if (orderCheck == null) {
                	orderCheck = new MallOrderCheck();
                }
            }
        }
        return orderCheck;
    }
    
    /**
     * 检查订单提交的合法性
     * @param cxt 用户信息
     * @param orderCreateEntity 整个订单对象实体
     */
    public ServiceResult orderCreateCheck(Context cxt, OrderCreateEntity orderCreateEntity) {
    	// Checks add their message here and return at once, so a caller sees at most the messages
    	// added before the first failure; a result with no message means the order passed.
    	ServiceResult result = new ServiceResult ();
        String userId = cxt.getUser_id();
        t_mall_customer_address addr = new t_mall_customer_address();
        // The address record is looked up before the order-class test, so it is fetched even for
        // self-pickup orders that never use it.
        Record r = GlobalLogics.getMallConsigneeLogic().getConsigneeAddress(cxt, orderCreateEntity.getAddrId(), orderCreateEntity.getChannelId(), String.valueOf(orderCreateEntity.getIsCacheItemType()), orderCreateEntity.getOrderProType());
        // For order class 4, addr stays a fresh empty entity rather than null, and no address
        // check is made.
        if(orderCreateEntity.getOrderClass() != 4) { // 如果不是自提的时候，需要进行地址的处理
        	cxt.setIsCache(String.valueOf(orderCreateEntity.getIsCacheItemType()));
        	// An empty record or ENABLE = 0 marks the address as unusable.
        	if(r.size() == 0 || r.getInt("ENABLE") == 0) {
	            addr = null;
	        } else {
	        	addr.setAddrId(orderCreateEntity.getAddrId());
	            addr.setAreaId((int)r.getInt("AREA_ID"));
	            addr.setCityId((int)r.getInt("CITY_ID"));
	            addr.setProvinceId((int)r.getInt("PROVINCE_ID"));
	            addr.setAddress(r.getString("ADDRESS"));
	            addr.setCityName(r.getString("CITY_NAME"));
	            addr.setAreaName(r.getString("AREA_NAME"));
	        }
	
	        // A storePay order may go on with a null addr; every other type fails here with code
	        // 12.2.
	        if (addr == null) {
	        	if(orderCreateEntity.getIsCacheItemType() != CacheItemConstants.buyCacheKeyType.storePay) {
	        		result.addErrorMessage("用户地址不在配送范围");
		            result.setErrCode("12.2");
		            return result;
	        	}
	        }
        }
        int payType = orderCreateEntity.getPaytype();
        List<OrderDeliverEntity> odList = orderCreateEntity.getOrderDeliverEntities();
        Record cashTicket = new Record();
        // The ticket is checked against the order's create time, parsed with the pattern shown. If
        // no usable ticket is found, the ticket number is cleared on the entity before failing.
        if (!orderCreateEntity.getTicketNo().isEmpty()) {
            cashTicket = GlobalLogics.getMallCashTicketLogic().getEnableCashTicketForPay(userId, DateUtils.getDateFromString(orderCreateEntity.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), orderCreateEntity.getTicketNo()).getFirstRecord();
            if (cashTicket.size() == 0) {
                orderCreateEntity.setTicketNo("");
                result.addErrorMessage("当前优惠券不可用");
                return result;
            } else { // 把优惠券的id获取出来，方便后面使用，在优惠券可用的情况下
                // Keeps the ticket id on the entity for the steps that run after this check.
                orderCreateEntity.setTicketId((int)cashTicket.getInt("TICKET_ID"));
            }
        }

        // Running totals are kept as floats and are rounded to two decimals only near the end.
        float totalTicketAmount = 0;
        float giftUseAmount =  0;
        float totalFactAmount = 0;
        float totalFreight = 0f;
        float totalPayAmount = 0;
        float totalGiftAmount = 0;
        int quantity = 0;
        // At least one delivery entry is required. The first entry's products drive the lookup
        // below, and the ticket share is divided by the list size.
        if (odList == null || odList.size() == 0) {
            result.addErrorMessage("配送信息丢失");
            return result;
        }
        // cacheItemType is the purchase context passed to every getBuyProducts call. An order
        // source of 11 overrides the type id taken from the cache item type.
        CacheItemType cacheItemType = new CacheItemType();
        cacheItemType.setTypeId(orderCreateEntity.getIsCacheItemType());
        if(orderCreateEntity.getOrderSource()== 11){
        	cacheItemType.setTypeId(orderCreateEntity.getOrderSource());
        }
        // The long-period deliver type is derived from the number of delivery entries, so it
        // reflects the list before any flash-buy split adds an entry.
        cacheItemType.setType(GlobalLogics.getMallPromotionLogic().getLongPeriodBuyDeliverType(odList.size()));
        cacheItemType.setBindCode(orderCreateEntity.getBindCode());
        // Integer.valueOf throws NumberFormatException when the channel id is not numeric, so this
        // line needs a numeric channel id.
        cacheItemType.setChannelId(Integer.valueOf(orderCreateEntity.getChannelId()));
        cacheItemType.setStoreId(String.valueOf(orderCreateEntity.getBuyType()));
        List<GroupProductEntity> gpList;
        try {
	        // This first pass covers only the first delivery entry and serves the ticket and
	        // flash-split steps. Any exception the product logic throws becomes the error message.
	        gpList = GlobalLogics.getMallProductLogic().getBuyProducts(userId, odList.get(0).getGroupProductEntities(), cacheItemType);
	    } catch (Exception e) {
	    	result.addErrorMessage(e.getMessage());
	        return result;
	    }
        // Error code 12.5 is used when none of the products can be bought.
        if (gpList.size() < 1) {
            result.addErrorMessage("没有结算商品");
            result.setErrCode("12.5");
            return result;
        }
        
        // Reaching this line with a non-empty ticket number means the ticket was found, because an
        // empty lookup already returned. The ticket logic is given the products and the delivery
        // count, and TICKET_AMOUNT is copied onto the entity.
        if (!orderCreateEntity.getTicketNo().isEmpty() && cashTicket.size() > 0) {
            GlobalLogics.getMallCashTicketLogic().getEnableCashTicket(cashTicket, userId, DateUtils.getDateFromString(orderCreateEntity.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), gpList, odList.size());
            orderCreateEntity.setTicketAmount(cashTicket.getFloat0("TICKET_AMOUNT", 0f));
        }

        // 计算商品对应的优惠券金额
        if (cashTicket.has("enableticketamount")) {
            // For each product flagged for the ticket, its ticket amount is split evenly across
            // the deliveries. For example, 30 over 3 delivery entries leaves 10 per entry.
            totalTicketAmount = cashTicket.getFloat0("enableticketamount");
            for (GroupProductEntity gp : gpList) {
                if (gp.getTicketFlag() == 1) {
                    gp.setTicketAmount(gp.getTicketAmount() / odList.size());
                }
            }
        }

        Boolean splitOrder = false;
        String splitOrderGroupId =  "";
        // Flash-buy split: status 1 means the product logic divided the products. The first entry
        // keeps productlist1. A new entry gets productlist2, a fixed time window, psCount 1 and
        // the first entry's spec. The city name is read from addr.
        if (orderCreateEntity.getIsCacheItemType() == CacheItemConstants.buyCacheKeyType.flashBuy) {
            Record splitProducts = GlobalLogics.getMallProductLogic().splitFlashProduct(cxt.getUser_id(), gpList, addr.getCityName());
            if (splitProducts.getInt("status") == 1) { // 获取到拆分的商品列表
                OrderDeliverEntity orderDeliverEntity = odList.get(0);
                orderDeliverEntity.setGroupProductEntities((List<GroupProductEntity>)splitProducts.get("productlist1"));
                OrderDeliverEntity orderDeliverEntity2 = new OrderDeliverEntity();
                orderDeliverEntity2.setDeliverTime("9:00－19:00");
                orderDeliverEntity2.setGroupProductEntities((List<GroupProductEntity>)splitProducts.get("productlist2"));
                orderDeliverEntity2.setPsCount(1);
                orderDeliverEntity2.setSpec(odList.get(0).getSpec());
                // The second delivery is dated two days after the first entry's delivery date,
                // using the yyyy-MM-dd format.
                orderDeliverEntity2.setDeliverDate(DateUtils.getAddDateByDay(orderDeliverEntity.getDeliverDate(), 2, "yyyy-MM-dd"));
                // The appended entry is handled by the loop below as its own sub-order. splitOrder
                // also turns off the minimum-purchase check.
                odList.add(orderDeliverEntity2);
                splitOrder = true;
            }
        }
        
        // The defaults apply unless a long-period config with its own regular price and delivery
        // count is found.
        float factAmountLongPeriodBuy = 0F;
        int longPeriodBuyCount = 6;
        Record longPeriodRecord = GlobalLogics.getMallPromotionLogic().getLongPeriodBuyConfig(cacheItemType.getType());
        // A PRICE_MODE of 1 spreads one regular price over the deliveries. A non-positive price or
        // count is rejected only in that mode.
        if (orderCreateEntity.getIsCacheItemType() ==  CacheItemConstants.buyCacheKeyType.longPeriodBuy && longPeriodRecord.size() > 0) { // 调价模式
            factAmountLongPeriodBuy = longPeriodRecord.getFloat0("REGULAR_PRICE");
            longPeriodBuyCount = (int)longPeriodRecord.getInt("REGULAR_DELIVER_COUNT");
            if ((factAmountLongPeriodBuy <= 0 || longPeriodBuyCount <= 0) && longPeriodRecord.getInt("PRICE_MODE", 0) == 1) {
                result.addErrorMessage("长期订购价格错误");
                return result;
            }
        }

        // Only the first sub-order carries freight, because the flag is cleared at the end of the
        // first loop pass.
        boolean subOrderIsHaveFreight = true;
        for (OrderDeliverEntity od : odList) {
            // The order number comes from the table counter, with a random id used when the
            // counter returns an empty string.
            String orderNo = GlobalLogics.getMallCommonLogic().getNextCounter(t_mall_order.tableName);
            if (orderNo.isEmpty()) {
                orderNo = String.valueOf(RandomUtils.generateId());
            }
            od.setOrderNo(orderNo);

            try {
            	// Each entry's products are loaded again, overwriting gpList, so after the loop
            	// gpList holds the last entry's products.
            	gpList = GlobalLogics.getMallProductLogic().getBuyProducts(userId, od.getGroupProductEntities(), cacheItemType);
            } catch (Exception e) {
            	result.addErrorMessage(e.getMessage());
                return result;
            }
            
            float factAmount = 0;
            float price = 0;
            float ticketAmount = 0;
            int quantitysub = 0;
            int qunatityNoFreeGift = 0;
            // Every product is checked in turn, and the first failed check returns the result.
            for (GroupProductEntity gp : gpList) {
                if (gp.getQuantity() <= 0) {
                    result.addErrorMessage("商品数量不正确");
                    return result;
                }

                // For active orders (value 1), a gift must be chosen unless the product type is 4.
                // A found gift replaces the fact price with AMOUNT and adds AMOUNT × QUANTITY to
                // totalGiftAmount.
                if(orderCreateEntity.getActiveOrder() == 1) {
                    if((gp.getGiftId().isEmpty() || gp.getGiftDetailId().isEmpty()) && gp.getProductTypeId() !=4) {
                    	result.addErrorMessage("礼物没有选中，不能购买");
                        return result;
                    }

                    Record gift = GlobalLogics.getMallActiveLogic().getSingleGiftDetail(userId, gp.getGiftDetailId());
                    if(gift.size() > 0){
                        gp.setFactPrice(gift.getFloat0("AMOUNT"));
                        totalGiftAmount += gift.getFloat0("AMOUNT") * gift.getInt("QUANTITY");
                    } else if (gp.getProductTypeId() != 4) {
                        result.addErrorMessage("礼物信息不存在，不能购买");
                        return result;
                    }

                }

                // Group type 2 checks the set as a whole: its state, its purchase limit, its
                // remaining count, and the state of each member product.
                if (gp.getGroupType() == 2) {
                    if (gp.getProState() != 1) {
                        result.addErrorMessage("套装" + gp.getProductName() + "已下架");
                        return result;
                    }

                    t_sys_product_group productGroup = GlobalLogics.getMallProductLogic().getProductGroup(gp.getGroupId());
                    // A limit of 0 means no limit. With a limit of 5, a quantity of 6 fails.
                    if (productGroup.getLimitBuyCount() != 0 && gp.getQuantity() > productGroup.getLimitBuyCount()) {
                        result.addErrorMessage(gp.getProductName() + "超过购买限制数");
                        return result;
                    }

                    if (productGroup.getBalanceCount() < gp.getQuantity()) {
                        result.addErrorMessage(gp.getProductName() + "已售罄");
                        return result;
                    }

                    RecordSet rs = GlobalLogics.getMallProductLogic().getProductsByGroupId(gp.getGroupId(), gp.getQuantity());
                    if (rs.size() == 0) {
                        result.addErrorMessage("套装" + gp.getProductName() + "商品已下架");
                        return result;
                    }

                    for (Record r1 : rs) {
                        //套装商品是否已下架
                        if(r1.getInt("PRO_STATE") != 1){
                            result.addErrorMessage("套装" + gp.getProductName() + "," + "商品" + r1.getString("PRO_NAME") + "已下架");
                            return result;
                        }
                    }

                } else {
                    // Any other group type is loaded as a single product, which must exist and
                    // have state 1.
                    t_sys_product product = queryEntity(t_sys_product.class, gp.getProductId());
                    if (product == null) {
                        result.addErrorMessage("商品信息不存在");
                        return result;
                    }

                    if (product.getProState() != 1) {
                        // The first argument is the hash of the message text, and error code 12.10
                        // marks an off-shelf product.
                        result.addErrorMessage(String.valueOf(("商品" + product.getProName() + "已下架").hashCode()), "商品" + product.getProName() + "已下架", product.getProName());
                        result.setErrCode("12.10");
                        return result;
                    }

                    // In this branch, only products with a promotion id are checked against a
                    // limit. A found promotion replaces the product's limit with its own.
                    if (!gp.getPromotionProductId().isEmpty()) { // 促销商品
                    	// 限购部分控制
                        t_mall_promotion_product rr = GlobalLogics.getMallPromotionLogic().getPromotionProductEntity(gp.getPromotionProductId());
                        if (rr != null) { // 刷新下限购数控制
                            product.setLimitBuyCount(rr.getLimitCount());
                            if (product.getLimitBuyCount() != 0 && gp.getQuantity() > product.getLimitBuyCount()) { // 购买数大于限购数
                                // When the promotion allows VIP purchase (isvip 1), an over-limit
                                // quantity fails only if isVip returns true for the user.
                                if (rr.getIsvip() != 1) { // 不可以vip购买
                                    result.addErrorMessage(product.getProName() + "超过购买限制");
                                    return result;
                                } else { // 可以vip购买
                                    if (GlobalLogics.getMallCommonLogic().isVip(cxt.getUser_id())) { // 如果是vip
                                        result.addErrorMessage(product.getProName() + "超过购买限制");
                                        return result;
                                    }
                                }
                            }
                        } else { // 一般限购业务
                            if (product.getLimitBuyCount() != 0 && gp.getQuantity() > product.getLimitBuyCount()) {
                                result.addErrorMessage(product.getProName() + "超过购买限制");
                                return result;
                            }
                        }
                    }
                }
                // Product type 4 counts toward the total quantity but is left out of
                // qunatityNoFreeGift, which the minimum-purchase check uses.
                quantity += gp.getQuantity();
                quantitysub += gp.getQuantity();
                if(gp.getProductTypeId() != 4){
                    qunatityNoFreeGift += gp.getQuantity();
                }
                // The fact amount is fact price × quantity minus the full-cut amount, for example
                // 12.5 × 2 − 5 = 20. price uses the list price and ignores full-cut.
                factAmount += gp.getFactPrice() * gp.getQuantity() -gp.getFullCutAmount();
                price += gp.getPrice() * gp.getQuantity();
                if (gp.getTicketFlag() == 1) {
                    ticketAmount += gp.getTicketAmount();
                }
            }

            // In price mode 1, each sub-order's amount becomes regular price / count, for example
            // 600 / 6 = 100. The earlier check ensures both values are positive here, so the
            // division is never by zero.
            if (orderCreateEntity.getIsCacheItemType() == CacheItemConstants.buyCacheKeyType.longPeriodBuy && longPeriodRecord.size() > 0 && longPeriodRecord.getInt("PRICE_MODE", 0) == 1) {
                factAmount = factAmountLongPeriodBuy <= 0 ? factAmount : factAmountLongPeriodBuy /longPeriodBuyCount;
            }
            // The minimum-purchase check runs only when every condition in the test holds: the
            // order is not split, not a pickup order and on channel "1"; the first product is not
            // a set and not type 3; and the cache type is not 7.
            if (!splitOrder && gpList.get(0).getGroupType() != 2  && orderCreateEntity.getOrderClass() != 4 && gpList.get(0).getProductTypeId() != 3 && orderCreateEntity.getIsCacheItemType() != 7 && "1".equals(orderCreateEntity.getChannelId())) { // 如果不是拆分的订单
                // 判断是否满足起购条件，若不满足，则返回提示
                if(orderCreateEntity.getLimitCount() == 0) {  // 附加条件 按照购买总金额和购买总盒数
                    // A limitCount of 0 triggers the minimum-purchase check against the list-price
                    // total and the non-type-4 quantity. A diffStatus of 0 means the minimum is
                    // not met.
                    Record diff = GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat(price, qunatityNoFreeGift, Integer.parseInt(orderCreateEntity.getChannelId()), orderCreateEntity.getIsCacheItemType());
                    if (diff.getInt("diffStatus") == 0) {
                        // diffRule 1 sets a minimum number of boxes, and saleCounts 1 then
                        // requires a multiple of beginCount. Any other rule sets a minimum amount
                        // of money (beginAmount).
                        if (diff.getInt("diffRule") == 1) { // 按照数量
                            if (diff.getInt("saleCounts") == 1) { // 多次叠加
                                result.addErrorMessage("请购买" + diff.getInt("beginCount") + "盒或" + diff.getInt("beginCount") + "的倍数。");
                            } else { // 一次性购买
                                result.addErrorMessage("请购买" + diff.getInt("beginCount") + "盒以上。");
                            }
                        } else { // 按照金额
                            result.addErrorMessage("请购买" + diff.getInt("beginAmount") + "元及以上。");
                        }
                        return result;
                    }
                }
            }

            // The sub-order's products, ticket share, amount and quantity are stored before the
            // delivery lookup, which may still fail.
            od.setGroupProductEntities(gpList);
            od.setTicketAmount(ticketAmount);
            od.setOrderAmount(factAmount);
            od.setQuantity(quantitysub);

            // An empty or "0" channel id becomes "1", but only for the delivery lookup.
            String cid = orderCreateEntity.getChannelId();
            if (cid.length() <= 0 || cid.equals("0")) {
                cid = "1";
            }

            // Home delivery is looked up from the address, the entry's date and the products. The
            // last argument is 1 when the order count is above 1.
            DeliverEntity deliver = new DeliverEntity();
            if(orderCreateEntity.getOrderClass() != 4 && orderCreateEntity.getIsCacheItemType() != CacheItemConstants.buyCacheKeyType.storePay) {
                deliver = GlobalLogics.getMallDeliverLogic()
                        .getDeliver(
                                addr.getProvinceId(),
                                addr.getCityId(),
                                addr.getAreaId(),
                                DateUtils.getDateFromString(od.getDeliverDate(), "yyyy-MM-dd"),
                                gpList,
                                false, addr.getAddress(),
                                Integer.parseInt(cid),
                                InventoryConfig.yunyingId,
                                orderCreateEntity.getCount() > 1 ? 1 : 0);
            } else {
                // Pickup and storePay orders take their dates from the entry. For storePay, the
                // entity is then replaced by one built from the order's dcId, which discards these
                // dates. Plain pickup gets dcId "0".
                deliver.setDelviverDate(od.getDeliverDate());
                deliver.setPickDate(od.getDeliverDate());
                if (orderCreateEntity.getIsCacheItemType() == CacheItemConstants.buyCacheKeyType.storePay) {
                	deliver = OrderSelfPickupExpress.getOrderCheck().createDeliverEntity(orderCreateEntity.getDcId());
                } else {
                    deliver.setDcId("0");
                }
            }
            if (deliver == null) {
                result.addErrorMessage("没有对应的配送服务商");
                return result;
            } else {
            	String message = "";
                // A deliverId of 0 signals a failed lookup for non-pickup orders. Code 100 reports
                // that the city is closed, and code 101 reports that stock is short. Any other
                // code returns without adding a message.
                if (deliver.getDeliverId() == 0 && orderCreateEntity.getOrderClass() != 4) {
                    if (deliver.getErrMessage().equals("100")) {
                        result.setErrCode("12.4");
                        message = "您所在的城市已关闭";
                        result.addErrorMessage(message, message, addr.getCityName());
                    }

                    if (deliver.getErrMessage().equals("101")) {
                        result.setErrCode("12.11");
                        String p = "";
                        // The short names of products with no inventory are joined with commas,
                        // and the trailing comma is dropped, giving for example "A,B" before the
                        // stock-shortage text.
                        for(GroupProductEntity g : gpList) {
                            if(g.getInventory() <= 0) {
                                t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(g.getProductId());
                                if(product != null) {
                                    p += product.getProNameSx() + ",";
                                }
                            }
                        }
                        message = "库存不足";
                        if(!p.isEmpty()) {
                            p = p.substring(0, p.length() - 1);
                            message = p + message;
                        }
                        result.addErrorMessage(message, message, p);
                    }
                    return result;
                }
                // The requested date must equal the date the delivery logic returned, compared as
                // long values.
                if (DateUtils.getLongDateFromDateString(od.getDeliverDate()) != DateUtils.getLongDateFromDateString(deliver.getDelviverDate())) {
                    result.addErrorMessage("配送日期不在配送范围");
                    return result;
                }

                if (deliver.getPickDate().isEmpty()) {
                    result.addErrorMessage("打包时间不正确");
                    return result;
                }

                od.setPickDate(deliver.getPickDate());
                // A non-empty preposition id replaces the dc id on both the delivery and the
                // sub-order.
                if (StringUtils.isNotEmpty(deliver.getPrepositionId())) {
                    deliver.setDcId(deliver.getPrepositionId());
                    od.setDcId(deliver.getPrepositionId());
                }

                // Freight is charged only on the first sub-order, and never on active orders.
                if (subOrderIsHaveFreight && orderCreateEntity.getActiveOrder() == 0) {
                    od.setFreight(deliver.getFreight());
                } else {
                    od.setFreight(0);
                }

                od.setDeliverId(deliver.getDeliverId());
                od.setDeliverName(deliver.getDelivername());
                orderCreateEntity.setDcId(deliver.getDcId());
                od.setDcId(deliver.getDcId());
                // An empty dc id after the lookup means no service covers the area.
                if (orderCreateEntity.getDcId().isEmpty()) {
                    result.addErrorMessage("所在区域开通，请联系管理员");
                    return result;
                }

                // Sub-order pay is max(fact − ticket, 0) + freight; for example 20 − 25 gives 0,
                // plus 8 freight gives 8. The redistribution after the loop later overwrites this
                // value.
                od.setPayAmount((factAmount - ticketAmount < 0 ? 0 : (factAmount - ticketAmount)) + od.getFreight());

                // 计算订单总金额
                totalFactAmount += factAmount;
                // 计算订单总运费
                totalFreight += od.getFreight();
            }
            // The flag is cleared after every pass, so only the first entry can carry freight.
            subOrderIsHaveFreight = false;
        }
        // In price mode 1, the order total is the regular price itself, not the sum of the
        // sub-order shares.
        if (orderCreateEntity.getIsCacheItemType() == CacheItemConstants.buyCacheKeyType.longPeriodBuy && longPeriodRecord.size() > 0 && longPeriodRecord.getInt("PRICE_MODE", 0) == 1) {
            totalFactAmount = factAmountLongPeriodBuy;
        }

        orderCreateEntity.setOrderAmount(totalFactAmount);
        orderCreateEntity.setFreight(totalFreight);
        // 计算礼品卡
        giftUseAmount = GlobalLogics.getMallCommonLogic().getGiftBalance(cxt.getTicket());
        // 计算支付金额
        totalPayAmount = (totalFactAmount - totalTicketAmount < 0 ? 0 : (totalFactAmount - totalTicketAmount)) + orderCreateEntity.getFreight();
        // Asking to use the gift balance when the balance is not positive fails with code 12.12.
        // totalPayAmount above uses totalTicketAmount, the ticket share computed earlier.
        if (orderCreateEntity.getIsUseGiftBalance() == 1 && giftUseAmount <= 0) {
            result.addErrorMessage("没有可以使用的余额");
            result.setErrCode("12.12");
            return result;
        }

        // The balance covers as much of the payment as it can. Paying 50 with a balance of 30
        // leaves 20 to pay and uses 30; paying 20 with a balance of 30 uses 20 and leaves 0 to
        // pay.
        if (orderCreateEntity.getIsUseGiftBalance() == 1) {
            if (totalPayAmount >= giftUseAmount) {
                totalPayAmount = totalPayAmount - giftUseAmount;
            } else {
                giftUseAmount = totalPayAmount;
                totalPayAmount = 0;
            }
        }

        // Active orders pay nothing and use no ticket or balance. They record the gift total and
        // set buy type 3.
        if(orderCreateEntity.getActiveOrder()==1){
            totalPayAmount = 0;
            giftUseAmount = 0;
            totalTicketAmount = 0;
            orderCreateEntity.setGiftAmount(totalGiftAmount);
            orderCreateEntity.setBuyType(3);
        }


        orderCreateEntity.setTicketAmount(totalTicketAmount);
        orderCreateEntity.setPayAmount(totalPayAmount);
        orderCreateEntity.setQuantity(quantity);
        orderCreateEntity.setGiftBalanceAmount(giftUseAmount);
        // 设定一个合理的精度
        orderCreateEntity.setOrderAmount(new BigDecimal(orderCreateEntity.getOrderAmount()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        // Both totals are rounded half-up to two decimals before they are shared out below.
        orderCreateEntity.setPayAmount(new BigDecimal(orderCreateEntity.getPayAmount()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        BigDecimal factAmount = new BigDecimal(0.0);
        BigDecimal tempOrderAmount = new BigDecimal(0.0);
        BigDecimal tempPayAmount = new BigDecimal(0.0);
        // The total pay is split over the sub-orders in proportion to their amounts. With a pay of
        // 90 and amounts of 40 and 20, the shares are 60 and 30. A zero total gives every
        // sub-order a pay of 0.
        for (OrderDeliverEntity od : odList) {
            if (totalFactAmount == 0) {
                od.setPayAmount(0);
            } else {
                od.setPayAmount(totalPayAmount * (od.getOrderAmount() / totalFactAmount));
            }
            tempOrderAmount = tempOrderAmount.add(new BigDecimal(od.getOrderAmount()).setScale(2, BigDecimal.ROUND_HALF_UP));
            tempPayAmount = tempPayAmount.add(new BigDecimal(od.getPayAmount()).setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        // When the rounded sub-order amounts do not add up to the rounded total, the last
        // sub-order absorbs the difference in both its amount and its pay. For example, 33.33 × 3
        // = 99.99 against 100.00 turns the last amount into 33.34.
        if (tempOrderAmount.compareTo(new BigDecimal(orderCreateEntity.getOrderAmount())) != 0) {
            odList.get(odList.size() - 1).setOrderAmount(new BigDecimal(odList.get(odList.size() - 1).getOrderAmount()).setScale(2, BigDecimal.ROUND_HALF_UP).add(new BigDecimal(orderCreateEntity.getOrderAmount()).subtract(tempOrderAmount)).floatValue());
            odList.get(odList.size() - 1).setPayAmount(new BigDecimal(odList.get(odList.size() - 1).getPayAmount()).setScale(2, BigDecimal.ROUND_HALF_UP).add(new BigDecimal(orderCreateEntity.getPayAmount()).subtract(tempPayAmount)).floatValue());
        }


        // A payment password (the value 2 is passed to the check) is required when the gift
        // balance covers the whole payment, unless the user terminal is 4.
        if(orderCreateEntity.getPayAmount() == 0 && orderCreateEntity.getIsUseGiftBalance() == 1 && orderCreateEntity.getGiftBalanceAmount() > 0 && orderCreateEntity.getUserTerminal() != 4){
            Record payPasswordValidate = GlobalLogics.getMallCustomerLogic().validatePassword(cxt,  orderCreateEntity.getPaypassword(), 2);
            if(payPasswordValidate.getInt("status") != 1) {
            	result.addErrorMessage(payPasswordValidate.getString("message"));
                return result;
            }
        }

        // A remaining amount to pay needs a payment type other than 0.
        if (payType == 0 && orderCreateEntity.getPayAmount() > 0) {
        	result.addErrorMessage("请选择支付方式");
            return result;
        }
        // Reaching this line means every check passed, and the result carries no error message.
        return result;
    }

}
