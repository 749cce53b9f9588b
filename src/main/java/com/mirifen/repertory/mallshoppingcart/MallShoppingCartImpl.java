/*
 * Maintains a customer's shopping cart rows in t_mall_shoppingcart. It adds and removes product
 * quantities, lists the cart with prices, stock and delivery data, and works out how far a cart is
 * from the minimum order. Most entry points first turn any channel other than
 * ChannelConstants.quik into 1, and cart rows are keyed by customer, channel and product with
 * group type 4. Adding checks the product and its promotion, then either inserts a new row or
 * raises the quantity of the existing one; a negative quantity is sent on to removal. The cart
 * listing and checkProduct both end in getDiffShoppingCat for the minimum-order figures, and
 * saveShoppingCart runs its read and write on its own JDBC connection.
 */
package com.mirifen.repertory.mallshoppingcart;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.ConnectionFactory;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.StringUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.DeliverEntity;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_shoppingcart;
import com.mirifen.entity.t_sys_group_product;
import com.mirifen.entity.t_sys_product;
import com.mirifen.enums.CacheItemConstants;
import com.mirifen.enums.ChannelConstants;
import com.mirifen.repertory.productInventory.config.InventoryConfig;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gets its read, write and extended SQL executors from SQLExecutorBase; each method picks the
 * executor it reads or writes with.
 */
public class MallShoppingCartImpl extends SQLExecutorBase implements MallShoppingCartLogic, Initializable {

    /**
     * Adds quantity units of a product to the user's cart on a channel. A negative quantity goes
     * to removeShoppingCart with its absolute value, so -3 removes three units. Zero returns an
     * empty result without touching the database.
     */
    @Override
    public ServiceResult addShoppingCart(Context cxt, String productId, int quantity, String activeNo, String promotionId, int isCart, int channelId) {
        if (channelId != ChannelConstants.quik) channelId = 1;
        // A null or "0" promotion id becomes the empty string, which later means no promotion:
        // salesId falls back to the product id, and an update leaves the stored PROMOTION_ID as it
        // is.
        if (promotionId == null) promotionId = "";
        if (promotionId.equals("0")) promotionId = "";
        ServiceResult result = new ServiceResult();
        // This is checked before the user and product lookups, so removal does its own validation.
        if (quantity < 0) return removeShoppingCart(cxt, productId, -quantity, activeNo, channelId);
        if (quantity == 0) return result;
        String userId = cxt.getUser_id();
        if (userId.isEmpty()) {
            result.addErrorMessage("用户信息不存在");
            return result;
        }
        t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(productId);
        if (product == null) {
            result.addErrorMessage("商品信息不存在");
            return result;
        }
        // An existing product whose show state is 0 is still refused.
        if (product.getShowState() == 0) {
            result.addErrorMessage("该商品不能加入购物车");
            return result;
        }
        // Promotion limits apply only on channel 1. When a promotion-product record exists, its
        // LIMIT_COUNT replaces the limit on the returned product object. If ISVIP is 1, that
        // happens only after the user passes the VIP check; otherwise the add is refused.
        if (channelId == 1) {
            Record r = GlobalLogics.getMallPromotionLogic().getPromotionProduct(promotionId, productId);
            if (r.size() > 0) {
                if (r.getInt("ISVIP") == 1) {
                    if (!GlobalLogics.getMallCommonLogic().isVip(cxt.getUser_id())) {
                        result.addErrorMessage("会员商品，暂不允许购买");
                        return result;
                    } else {
                        product.setLimitBuyCount((int) r.getInt("LIMIT_COUNT"));
                    }
                } else {
                    product.setLimitBuyCount((int) r.getInt("LIMIT_COUNT"));
                }
            }
        }
        // A limit of 0 means no limit. With limit 5, adding 6 fails here before any cart lookup,
        // and adding 3 goes on.
        if (product.getLimitBuyCount() != 0 && quantity > product.getLimitBuyCount()) {
            result.addErrorMessage(product.getProName() + "超过购买限制");
            return result;
        }
        // Looks up the row by user, channel, product and group type 4, the same key the insert
        // below writes.
        t_mall_shoppingcart shopping = getShoppingCartEntityByProduct(userId, channelId, productId);
        if (shopping == null) {
            shopping = new t_mall_shoppingcart();
            shopping.setCustomerId(userId);
            shopping.setProductId(productId);
            shopping.setGroupType(4);
            shopping.setChannelId(channelId);
            shopping.setQuantity(quantity);
            shopping.setCreateTime(Timestamp.valueOf(DateUtils.now()));
            shopping.setUpdateTime(Timestamp.valueOf(DateUtils.now()));
            shopping.setActiveNo(activeNo);
            shopping.setPromotionId(promotionId);
            shopping.setActiveName("");
            // The unique id joins user, channel and product with no separator: user "u1", channel
            // 1 and product "p9" give "u11p9".
            shopping.setUniqueId(userId + channelId + productId);
            shopping.setPlatformGroupId(1000);
            shopping.setSalesType(4);
            // With no promotion the sales id is the product id, otherwise it is the promotion id.
            shopping.setSalesId(StringUtil.isEmpty(promotionId) == true ? productId : promotionId);
            shopping.setChecked(1);
            result = insertIdentity(t_mall_shoppingcart.class, shopping);
        } else {
            // For an existing row the limit is checked against stored plus added: with limit 5 and
            // 3 in the cart, adding 3 gives 6 and fails, while adding 2 passes.
            int q = shopping.getQuantity();
            if (product.getLimitBuyCount() != 0 && q + quantity > product.getLimitBuyCount()) {
                result.addErrorMessage("超过购买限制");
                return result;
            }
            String quantityString = "";
            // When the stored quantity is above the limit, the row is set to the limit. Otherwise
            // the increment is done in SQL as QUANTITY+n, so it adds to the stored value instead
            // of writing back a value read earlier.
            if (product.getLimitBuyCount() != 0 && q > product.getLimitBuyCount())
                quantityString = " ,QUANTITY=" + product.getLimitBuyCount();
            else
                quantityString = " ,QUANTITY=QUANTITY+" + quantity;

            // Only a non-empty promotion id overwrites PROMOTION_ID; an empty one keeps the row's
            // current promotion.
            String promotionString = "";
            if (!promotionId.isEmpty()) {
                shopping.setPromotionId(promotionId);
                promotionString = " ,PROMOTION_ID='" + escapeSql(promotionId) + "' ";
            }

            // The row is addressed by the shopping_id found above, so only that row changes.
            String sql = " update t_mall_shoppingcart  set UPDATE_TIME='" + DateUtils.now() + "'" + quantityString + promotionString + " where shopping_id=" + shopping.getShoppingId();
            result = getSqlExecutorExtend().updateWithTrans(sql);
        }
        if (result.success()) {

        }
        // The addCart event is sent whether the write succeeded or failed; only the early returns
        // above skip it.
        MessageQueue.getInstance().send(SensorsEventConstant.addCart, userId);
        return result;
    }

    /**
     * Adds each product of a group, with its own count, through addShoppingCart and stops at the
     * first failure. Products added before that failure stay in the cart. An empty group yields an
     * error.
     */
    @Override
    public ServiceResult addShoppingCartGroup(Context cxt, String groupId, int quantity, String acviteNo, String promotionId, int isCart, int channelId) {
        if (channelId != ChannelConstants.quik) channelId = 1;
        ServiceResult result = new ServiceResult();
        List<t_sys_group_product> groupProductList = GlobalLogics.getMallProductLogic().getGroupProducts(groupId);
        if (groupProductList.size() == 0) {
            result.addErrorMessage("没有组合商品");
            return result;
        }
        for (t_sys_group_product gp : groupProductList) {
            result = this.addShoppingCart(cxt, gp.getProId(), gp.getProCount(), acviteNo, promotionId, isCart, channelId);
            if (!result.success()) return result;
        }
        return result;
    }

    /**
     * Removes quantity units of a product from the user's cart on a channel. If this would leave
     * zero or fewer, the row is deleted: with 5 in the cart, removing 2 leaves 3, and removing 5
     * or 7 deletes the row.
     */
    @Override
    public ServiceResult removeShoppingCart(Context cxt, String productId, int quantity, String activeNo, int channelId) {
        if (channelId != ChannelConstants.quik) channelId = 1;
        String userId = cxt.getUser_id();
        ServiceResult result = new ServiceResult();
        if (userId.isEmpty()) {
            result.addErrorMessage("用户信息不存在");
            return result;
        }
        t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(productId);
        if (product == null) {
            result.addErrorMessage("商品信息不存在");
            return result;
        }
        // Zero is checked after the user and product checks, so a missing product is still
        // reported when quantity is 0.
        if (quantity == 0) return result;
        // The Record is empty when no row matches, which yields the error below.
        Record shopping = getShoppingCartByProduct(userId, channelId, productId);
        if (shopping.isEmpty()) {
            result.addErrorMessage("购物车不存在该商品");
        } else {
            int shoppingId = (int) shopping.getInt("SHOPPING_ID");
            int shoppingQuantity = (int) shopping.getInt("QUANTITY");
            if (shoppingQuantity - quantity <= 0) {
                result = deleteIdentity(t_mall_shoppingcart.class, shoppingId);
            } else {
                // The QUANTITY>n guard stops the decrement from reaching zero or less if the row
                // changed after it was read. When the guard matches no row, the row is deleted
                // instead.
                String sql = "update t_mall_shoppingcart set QUANTITY=QUANTITY-" + quantity + ",UPDATE_TIME='" + DateUtils.now() + "' " +
                        " where SHOPPING_ID=" + shoppingId + " and QUANTITY>" + quantity;
                long ln = getSqlExecutor().executeUpdate(sql);
                if (ln == 0) {
                    result = deleteIdentity(t_mall_shoppingcart.class, shoppingId);
                }
            }
        }
        if (result.success()) ;
        return result;
    }

    @Override
    public ServiceResult removeShoppingCart(Context cxt, int shoppingId) {
        String userId = cxt.getUser_id();
        String sql = "delete from " + t_mall_shoppingcart.tableName + " where CUSTOMER_ID='" + escapeSql(userId) + "' and SHOPPING_ID=" + shoppingId;
        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);
        if (result.success()) ;
        return result;
    }

    @Override
    public ServiceResult removeShoppingCart(Context cxt) {
        String userId = cxt.getUser_id();
        String sql = "delete from " + t_mall_shoppingcart.tableName + " where CUSTOMER_ID='" + escapeSql(userId) + "'";
        ServiceResult result = getSqlExecutorExtend().updateWithTrans(sql);
        if (result.success()) ;
        return result;
    }

    @Override
    public Record getShoppingCart(Context cxt, int shoppingId) {
        String userId = cxt.getUser_id();
        String sql = "select * from " + t_mall_shoppingcart.tableName + " where " +
                t_mall_shoppingcart.fields.customerId + "='" + escapeSql(userId) + "' and SHOPPING_ID=" + shoppingId;
        return getSqlExecutor().executeRecord(sql);
    }

    /**
     * Builds the cart page for a customer and channel. Each cart row is joined with its product
     * and gets a status, a picture, a computed price and a price difference. Stock and delay data
     * then come from the deliver cache. Last come the cart totals and the minimum-order messages
     * from getDiffShoppingCat.
     */
    @Override
    public Record getShoppingCartList(String customerId, int areaId, String address, int channelId) {
        int orderType = InventoryConfig.yunyingId;
        if (channelId != ChannelConstants.quik) channelId = 1;
        int maxdelay = 0;
        String maxDeliverDate = "";
        //获取购物车
        String sql = "select t1.PROMOTION_ID,t1.SHOPPING_ID,t1.PRODUCT_ID,t1.QUANTITY,t2.PRO_NAME,t2.PRO_NAME_Sx PRO_NAMESx,t2.PRO_PRICE,t2.PRO_PRICE_1,0 AS PRO_PRICE_DIFF,t2.LIMIT_BUY_COUNT,t2.PRO_STATE,t2.SHOW_STATE  from t_mall_shoppingcart t1 inner join t_sys_product t2 on t1.PRODUCT_ID=t2.PRO_ID where " +
                t_mall_shoppingcart.fields.customerId + "='" + escapeSql(customerId) + "' and CHANNEL_ID = " + channelId + " order by t1.CREATE_TIME";
        Float priceDiffTotal = 0F;
        GlobalLogics.getMallCommonLogic().isVip(customerId);
        GlobalLogics.getMallCustomerLogic().isVipDayNow();
        // Rows arrive oldest first by CREATE_TIME and are re-sorted by delay further down.
        RecordSet cart = getSqlExecutor_Read().executeRecordSet(sql);
        List<GroupProductEntity> gpList = new ArrayList<>();
        String downMessage = "";
        for (Record r : cart) {
            // PRO_STATUS is 1 only when both PRO_STATE and SHOW_STATE are 1. Only such rows go to
            // the delivery check and count in the totals.
            r.put("PRO_STATUS", (r.getInt("PRO_STATE") == 1 && r.getInt("SHOW_STATE") == 1) ? 1 : 0);
            // getProductPic returns the record used from here on, so r is reassigned.
            r = GlobalLogics.getMallProductLogic().getProductPic(r.getString("PRODUCT_ID"), r, 5, true);
            if (r.getInt("PRO_STATUS") == 1) {
                GroupProductEntity gp = new GroupProductEntity();
                gp.setProductId(r.getString("PRODUCT_ID"));
                gp.setGroupType(4);
                gp.setQuantity((int) r.getInt("QUANTITY"));
                // A stored promotion that is no longer current is cleared to empty in the table
                // and not set on the entity. The row r still holds the old id, which the price
                // lookup below then reads.
                if (!r.getString("PROMOTION_ID").isEmpty() && !r.getString("PROMOTION_ID").equals("0")) {
                    RecordSet promotions = GlobalLogics.getMallPromotionLogic().getCurrentPromotion(0, "", customerId, r.getString("PROMOTION_ID"));
                    if (promotions.size() > 0) {
                        gp.setPromotionId(r.getString("PROMOTION_ID"));
                    } else {
                        getSqlExecutorExtend().executeUpdate("update t_mall_shoppingcart set PROMOTION_ID='' where SHOPPING_ID=" + r.getInt("SHOPPING_ID"));
                    }
                }
                gp.setShoppingId((int) r.getInt("SHOPPING_ID"));
                gpList.add(gp);
            }

            // CacheItemType tells getProductPrice which price applies. With a promotion id it is
            // typed as a promotion and carries the promotion product id; otherwise only the
            // channel is set. This runs for every row, whatever its PRO_STATUS.
            CacheItemType cacheItemType = new CacheItemType();
            if (!r.getString("PROMOTION_ID").isEmpty()) {
                cacheItemType.setTypeId(CacheItemConstants.buyCacheKeyType.promotion);
                cacheItemType.setPromotionId(r.getString("PROMOTION_ID"));
                Record promotionProduct = GlobalLogics.getMallPromotionLogic().getPromotionProduct(r.getString("PROMOTION_ID"), r.getString("PRODUCT_ID"));
                cacheItemType.setPromotionProductId(promotionProduct.getString("PROMOTION_PRODUCT_ID"));
            }
            cacheItemType.setChannelId(channelId);

            // PRO_PRICE_1 from the query is replaced by the computed price, and PRO_PRICE_VIPDAY
            // is a copy of it.
            r.put("PRO_PRICE_1", GlobalLogics.getMallProductLogic().getProductPrice(customerId, r.getString("PRODUCT_ID"), r.getFloat0("PRO_PRICE", 0), cacheItemType));
            r.put("PRO_PRICE_VIPDAY", r.getFloat0("PRO_PRICE_1", 0));
            // With PRO_PRICE 10, a computed price of 8 and quantity 3, priceDiffTotal grows by 6.
            // Unlike the totals further down, this counts rows whose PRO_STATUS is 0 too.
            priceDiffTotal = priceDiffTotal + (r.getFloat0("PRO_PRICE", 0) - r.getFloat0("PRO_PRICE_1", 0)) * r.getInt("QUANTITY", 0);
            // The per-unit difference is rounded half-up to two decimals through BigDecimal: 10
            // and 8.5 give 1.5.
            r.put("PRO_PRICE_DIFF", new BigDecimal(r.getFloat0("PRO_PRICE", 0) - r.getFloat0("PRO_PRICE_1", 0)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
            r.put("PIC_URL", r.getString("PIC_ADDR5", ""));
            // TOTAL_PRICE uses the list price PRO_PRICE, not the computed price, so the cart total
            // below is at list price.
            r.put("TOTAL_PRICE", r.getFloat0("PRO_PRICE") * r.getInt("QUANTITY"));
        }
        //合法性判断配送到哪个地址
        String lastTime = "";
        int inventory = 1;
        DeliverEntity deliverEntity = null;
        // An areaId of 0 is replaced by a fixed default area id before the deliver lookup.
        if (areaId == 0) areaId = 110101;
        if (areaId != 0) {
            // The deliver cache gets the entities of the active rows; the boolean passed is true
            // unless channelId is 128. When the cache returns a deliver id other than 0, its own
            // product list replaces gpList, and that list supplies the stock and delay values
            // copied below.
            deliverEntity = GlobalLogics.getMallDeliverLogic().getDeliverFromCache(0, 0, areaId, Timestamp.valueOf(DateUtils.date() + " 00:00:00"), gpList, channelId != 128, address, orderType, channelId);
            if (deliverEntity != null && deliverEntity.getDeliverId() != 0) gpList = deliverEntity.getGpList();
            for (GroupProductEntity gp : gpList) {
                String kcStr = "";
                int delay = 0;
                // Entities are matched back to cart rows by SHOPPING_ID. Rows without a match,
                // such as those with PRO_STATUS 0, get no delay, kcStr or inventory keys.
                Record s = cart.find("SHOPPING_ID", gp.getShoppingId());
                if (s.size() > 0) {
                    kcStr = gp.getKcString();
                    delay = gp.getDelay();
                    s.put("delay", delay);
                    // Only delayed products get a sold-out message, built from dictionary entry
                    // (18, "9") with kcStr; a null kcStr becomes empty.
                    if (delay > 0) s.put("productSellOutMessage", MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "9"), kcStr == null ? "" : kcStr));
                    s.put("kcStr", kcStr == null ? "" : kcStr);
                    s.put("inventory", gp.getInventory());
                    s.put("inventory_num", gp.getInventoryCount());
                }
            }
            if (deliverEntity != null) {
                maxdelay = deliverEntity.getDelay();
                // Error message "100" blanks the delivery date and sets lastTime to a closed-city
                // notice. On "101", inventoryAll is 0; any other value keeps 1.
                if (deliverEntity.getErrMessage().equals("100")) {
                    maxDeliverDate = "";
                    lastTime = "该城市已暂时关闭";
                } else {
                    maxDeliverDate = deliverEntity.getDelayDate();
                    lastTime = deliverEntity.getAddressEndTime();
                }
                inventory = deliverEntity.getErrMessage().equals("101") ? 0 : 1;
            }
        }
        RecordSet recommend = null;
        //购物车重新排序
        cart = cart.sort("delay", false);
        Float totalPrice = 0F;
        // The totals count only rows with PRO_STATUS 1: active rows of 2 × 10 and 1 × 5 give
        // TOTAL_PRICE 25 and TOTAL_QUANTITY 3.
        totalPrice = (float) cart.find0("PRO_STATUS", 1).sumFloat("TOTAL_PRICE");
        int quantity = (int) cart.find0("PRO_STATUS", 1).sumInt("QUANTITY");
        Record rtn = new Record();
        rtn.put("cart", cart);
        rtn.put("recommend", recommend);
        rtn.put("delay", maxdelay);
        // The overall delay message is set only when the deliver entity reported a positive delay,
        // and it is filled with that entity's delivery date.
        if (maxdelay > 0) {
            rtn.put("delayMessageAll", MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "6"), maxDeliverDate));
        } else {
            rtn.put("delayMessageAll", "");
        }
        rtn.put("maxDeliverDate", maxDeliverDate);
        rtn.put("lastTime", lastTime);
        rtn.put("inventoryAll", inventory);
        rtn.put("TOTAL_PRICE", totalPrice);
        rtn.put("TOTAL_QUANTITY", quantity);
        // The summed difference is rounded half-up to two decimals, as each row's difference is.
        rtn.put("TOTAL_PRICE_DIFF", new BigDecimal(priceDiffTotal.floatValue()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue());
        //加入失效商品提示
        if (!downMessage.isEmpty()) {
            downMessage = downMessage.substring(0, downMessage.length() - 1);
            downMessage = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "1"), downMessage);
        }

        rtn.put("downMessage", downMessage);

        // The list-price total and quantity of the active rows decide whether the minimum order is
        // reached.
        Record diff = GlobalLogics.getMallShoppingCartLogic().getDiffShoppingCat(totalPrice, quantity, channelId, 0);
        String message = "";
        String titleMessage = "";
        // diffStatus 0 means the minimum is not yet reached. Rule 1 reports the missing pieces
        // with dictionary entry "3", and any other rule reports the missing amount with entry "2".
        // Once the minimum is reached, the fixed checkout label is shown instead.
        if (diff.getInt("diffStatus") == 0) {
            if (diff.getInt("diffRule") == 1) {
                if (diff.getInt("saleCounts") == 1) {
                    message = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "3"), diff.getInt("diffCount"));
                } else {
                    message = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "3"), diff.getInt("diffCount"));
                }
            } else {
                message = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "2"), diff.getInt("diffAmount"));
            }
        } else {
            message = "结算";
        }
        // The title states the minimum itself: the piece count under rule 1, otherwise the amount.
        if (diff.getInt("diffRule") == 1) {
            titleMessage = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "5"), diff.getInt("beginCount"));
        } else {
            titleMessage = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "4"), diff.getInt("beginAmount"));
        }
        // putAll copies every diff key into the result before the messages are added, so the
        // caller also sees diffStatus, diffRule and the begin values.
        rtn.putAll(diff);
        rtn.put("message", message);
        rtn.put("titleMessage", titleMessage);
        rtn.put("delayMessage", GlobalLogics.getMallCommonLogic().getDictionayName(18, "7"));
        rtn.put("SellOutMessage", GlobalLogics.getMallCommonLogic().getDictionayName(18, "8"));
        // openCityStatus is present only when the deliver cache returned an entity.
        if (deliverEntity != null) rtn.put("openCityStatus", deliverEntity.getOpenCityStatus());

        return rtn;
    }


    /**
     * Returns the customer's active cart rows on a channel (PRO_STATE and SHOW_STATE both 1) with
     * list and computed prices, plus their summed quantity under "count". FACT_PRICE starts as the
     * list price in SQL and is replaced by getProductPrice for each row.
     */
    @Override
    public Record getShoppingCartCount(String customerId, int type, int channelId, int areaId, String address) {
        if (channelId != ChannelConstants.quik) channelId = 1;
        Record r = new Record();
        String sql = "select t1.SHOPPING_ID,t1.PRODUCT_ID as productid,t1.PROMOTION_ID,t1.QUANTITY count,t2.PRO_STATE,t2.SHOW_STATE,t2.PRO_PRICE as FACT_PRICE,t2.PRO_PRICE,(t2.PRO_PRICE - t2.PRO_PRICE_1) AS PRO_PRICE_DIFF,t2.PRO_PRICE*t1.QUANTITY TOTAL_PRICE from " + t_mall_shoppingcart.tableName + " t1 inner join t_sys_product t2 on t1.product_id=t2.pro_id  where t2.pro_state=1 and t2.SHOW_STATE=1 and " +
                t_mall_shoppingcart.fields.customerId + "='" + escapeSql(customerId) + "'  and t1.CHANNEL_ID=" + channelId;
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        GlobalLogics.getMallCommonLogic().isVip(customerId);
        GlobalLogics.getMallCustomerLogic().isVipDayNow();
        for (Record r1 : rs) {
            // The price context is built the same way as in getShoppingCartList: promotion typed
            // when PROMOTION_ID is set, channel always.
            CacheItemType cacheItemType = new CacheItemType();
            if (!r1.getString("PROMOTION_ID").isEmpty()) {
                cacheItemType.setTypeId(CacheItemConstants.buyCacheKeyType.promotion);
                cacheItemType.setPromotionId(r1.getString("PROMOTION_ID"));
                Record promotionProduct = GlobalLogics.getMallPromotionLogic().getPromotionProduct(r1.getString("PROMOTION_ID"), r1.getString("productid"));
                cacheItemType.setPromotionProductId(promotionProduct.getString("PROMOTION_PRODUCT_ID"));
            }
            cacheItemType.setChannelId(channelId);
            r1.put("FACT_PRICE", GlobalLogics.getMallProductLogic().getProductPrice(customerId, r1.getString("productid"), Float.parseFloat(r1.getString("PRO_PRICE")), cacheItemType));
            // TOTAL_FACT_PRICE is the computed unit price times the count: 8.5 × 2 gives 17.
            r1.put("TOTAL_FACT_PRICE", r1.getFloat0("FACT_PRICE") * r1.getInt("count"));
            r1.put("TOTAL_PRICE", r1.getFloat0("PRO_PRICE") * r1.getInt("count"));
        }
        r.put("productcount", rs);
        // Sums the quantities aliased as count, so rows of 3 and 1 give 4.
        r.put("count", rs.sumInt("count"));
        return r;
    }

    /**
     * Returns the group type 4 row as a Record that is empty when none matches; removeShoppingCart
     * tests it with isEmpty.
     */
    private Record getShoppingCartByProduct(String userId, int channelId, String productId) {
        if (channelId != ChannelConstants.quik) channelId = 1;
        String sql = "select * from t_mall_shoppingcart where customer_id='" + escapeSql(userId) + "'  and group_type=4 and channel_id=" + channelId + " and product_id='" + escapeSql(productId) + "'";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * Same lookup as above, mapped to the entity; addShoppingCart treats null as no row. It uses
     * channelId as given, and addShoppingCart passes one it has already normalized.
     */
    private t_mall_shoppingcart getShoppingCartEntityByProduct(String userId, int channelId, String productId) {
        String sql = "select * from t_mall_shoppingcart where customer_id='" + escapeSql(userId) + "'  and group_type=4 and channel_id=" + channelId + " and product_id='" + escapeSql(productId) + "'";
        return getSqlExecutorExtend_Read().query(t_mall_shoppingcart.class, sql);
    }

    private List<String> cacheKeys = Collections.synchronizedList(new ArrayList<>());


    /**
     * Works out how far a cart is from the minimum order. By default the amount rule (2) applies
     * with a minimum of 90. Channel 128 lowers it to 45, and an isCache equal to the storePay type
     * makes it 0. Under rule 2 with a minimum of 90, amount 70 gives diffAmount 20 and diffStatus
     * 0, while 95 gives 0 and diffStatus stays 1.
     */
    @Override
    public Record getDiffShoppingCat(float amount, int quantity, int channelId, int isCache) {
        if (channelId != ChannelConstants.quik) channelId = 1;
        float beginPrice = 90;
        int orderSaleRule = 2;
        if (channelId == 128) {
            beginPrice = 45;
            orderSaleRule = 2;
        }
        if (isCache == CacheItemConstants.buyCacheKeyType.storePay) {
            beginPrice = 0;
            orderSaleRule = 2;
        }
        Record r = Record.of("diffStatus", 1, "diffCount", 0, "diffAmount", 0F, "beginCount", 6, "beginAmount", beginPrice, "diffRule", orderSaleRule, "saleCounts", 1);
        // The piece rule rounds up to the next multiple of 6: quantity 8 leaves a remainder of 2,
        // so diffCount is 4, and quantity 12 gives 0.
        if (orderSaleRule == 1) {
            int count = quantity % 6;
            if (count > 0) count = 6 - count;
            r.put("diffCount", count);
        }
        if (orderSaleRule == 2) {
            r.put("diffAmount", beginPrice - amount > 0 ? beginPrice - amount : 0);
        }
        // diffStatus drops to 0 as soon as either shortfall is positive.
        if (r.getInt("diffCount") > 0 || r.getFloat0("diffAmount") > 0) {
            r.put("diffStatus", 0);
        }
        return r;
    }

    /**
     * Returns all rows of the customer across channels, with PRODUCT_ID repeated under the alias
     * productId.
     */
    @Override
    public RecordSet getShoppingCart(String customerId) {
        Record r = new Record();
        String sql = "select *,PRODUCT_ID as productId from t_mall_shoppingcart where " + "CUSTOMER_ID" + "='" + escapeSql(customerId) + "'";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    /**
     * Inserts a cart row or raises its quantity, as addShoppingCart does, but without the
     * product-state, VIP or promotion checks. The lookup and the write share one connection taken
     * from the dbcp pool. The finally block closes that connection on every path, including the
     * early return for an exceeded limit.
     */
    public ServiceResult saveShoppingCart(String userId, int channelId, t_sys_product product, int quantity, String activeNo, String promotionId, int groupType) {
        ServiceResult result = new ServiceResult();
        if (channelId != ChannelConstants.quik) channelId = 1;
        String productId = product.getProId();
        Connection conn = null;
        try {
            //获取数据库连接池中的一个连接
            conn = ConnectionFactory.getConnectionFactory("dbcp").getConnection(getSqlExecutorExtend().getRandomDb());

            //设置事务的隔离级别为Connection.TRANSACTION_SERIALIZABLE
            conn.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            // The read and the write run on this connection in one transaction, so a second save of the
            // same product waits for the first and then finds its row.
            conn.setAutoCommit(false);
            // Values are bound with setString and setInt, so this query needs no escaping.
            PreparedStatement ps = conn.prepareStatement("select SHOPPING_ID,QUANTITY from t_mall_shoppingcart where customer_id=? and group_type=4 and channel_id=? and product_id=?");
            ps.setString(1, userId);
            ps.setInt(2, channelId);
            ps.setString(3, productId);
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read; an empty Record means no row and leads to the
            // insert.
            Record shopping = rs.next() ? Record.of("SHOPPING_ID", rs.getInt(1), "QUANTITY", rs.getInt(2)) : new Record();
            String sql = "";
            Map<String, String> map = new HashMap<>();
            if (shopping.isEmpty()) {
                sql = "insert into t_mall_shoppingcart(CUSTOMER_ID,PRODUCT_ID,GROUP_TYPE,CHANNEL_ID,QUANTITY,CREATE_TIME,UPDATE_TIME,ACTIVE_NO,PROMOTION_ID) " +
                        " values('" + escapeSql(userId) + "','" + escapeSql(productId) + "'," + groupType + "," + channelId + "," + quantity + ",'" + DateUtils.now() + "','" + DateUtils.now() + "','" + escapeSql(activeNo) + "','" + escapeSql(promotionId) + "')";
                // The insert runs through updateWithTrans on the same connection, so the commit
                // below includes it.
                result = getSqlExecutorExtend().updateWithTrans(Collections.singletonList(sql), conn);
            } else {
                int q = (int) shopping.getInt("QUANTITY");
                // With limit 5 and 4 stored, adding 2 fails, and adding 1 becomes QUANTITY+1 in
                // SQL.
                if (product.getLimitBuyCount() != 0 && q + quantity > product.getLimitBuyCount()) {
                    result.addErrorMessage("超过购买限制");
                    return result;
                }
                int shoppingId = (int) shopping.getInt("SHOPPING_ID");
                if (product.getLimitBuyCount() != 0 && q > product.getLimitBuyCount()) {
                    map.put("QUANTITY", Integer.toString(product.getLimitBuyCount()));
                } else {
                    map.put("QUANTITY", "QUANTITY+" + Integer.toString(quantity));
                }
                map.put("UPDATE_TIME", DateUtils.now());
                if (!promotionId.isEmpty()) map.put("PROMOTION_ID", promotionId);
                // QUANTITY is spliced into the statement text because it can be an SQL expression.
                // ifnull(?, PROMOTION_ID) keeps the stored promotion when the map has no
                // PROMOTION_ID, since map.get then returns null.
                ps = conn.prepareStatement("update t_mall_shoppingcart set QUANTITY=" + map.get("QUANTITY") + ",UPDATE_TIME=?,PROMOTION_ID=ifnull(?,PROMOTION_ID) where SHOPPING_ID=?");
                ps.setString(1, map.get("UPDATE_TIME"));
                ps.setString(2, map.get("PROMOTION_ID"));
                ps.setInt(3, shoppingId);
                ps.executeUpdate();
            }
            conn.commit();
        } catch (SQLException e) {
            //回滚事务
            e.printStackTrace();
            // An SQLException puts its message into the result, and the transaction is rolled
            // back.
            result.addErrorMessage(e.getMessage());
            try {
                conn.rollback();
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            //关闭连接
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            conn = null;
        }
        return result;
    }

    /**
     * Runs the minimum-order check on a caller-supplied list of productId/quantity records instead
     * of the stored cart. A product with PRO_STATE 1 adds price × quantity to the amount: price
     * "12.5" and quantity 2 add 25. Other products are gathered by short name for the notice, and
     * unknown ids are skipped. status is 1 only when getDiffShoppingCat reports diffStatus 1.
     */
    @Override
    public Record checkProduct(RecordSet products, int channelId) {
        float amount = 0F;
        int quantity = 0;
        if (channelId != ChannelConstants.quik) channelId = 1;
        String downProducts = "";
        String message = "";
        String titleMessage = "";
        int status = 0;
        for (Record p : products) {
            t_sys_product product = GlobalLogics.getMallProductLogic().getProduct(p.getString("productId"));
            if (product == null) continue;
            if (product.getProState() == 1) {
                amount += Float.parseFloat(product.getProPrice()) * p.getInt("quantity");
                quantity += p.getInt("quantity");
            } else {
                downProducts += product.getProNameSx() + ",";
            }
        }
        //加入失效商品提示
        if (!downProducts.isEmpty()) {
            // Strips the trailing comma, so "A,B," becomes "A,B" before it goes into dictionary
            // entry (18, "1").
            downProducts = downProducts.substring(0, downProducts.length() - 1);
            downProducts = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "1"), downProducts);
        }
        Record diff = getDiffShoppingCat(amount, quantity, channelId, 0);
        if (diff.getInt("diffStatus") == 0) {
            if (diff.getInt("diffRule") == 1) {
                if (diff.getInt("saleCounts") == 1) {
                    message = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "3"), diff.getInt("diffCount"));
                } else {
                    message = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "3"), diff.getInt("diffCount"));
                }
            } else {
                message = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "2"), diff.getInt("diffAmount"));
            }
        } else {
            status = 1;
            message = "结算";
        }
        if (diff.getInt("diffRule") == 1) {
            titleMessage = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "5"), diff.getInt("beginCount"));
        } else {
            titleMessage = MessageFormat.format(GlobalLogics.getMallCommonLogic().getDictionayName(18, "4"), diff.getInt("beginAmount"));
        }
        // Adds the summed amount and quantity, the status and the messages on top of the
        // getDiffShoppingCat keys.
        diff.put("totalPrice", amount);
        diff.put("totalQuantity", quantity);
        diff.put("status", status);
        diff.put("message", message);
        diff.put("titleMessage", titleMessage);
        diff.put("downMessage", downProducts);
        return diff;
    }


    /**
     * Lists the short names of products in the customer's cart whose PRO_STATE is not 1,
     * comma-joined with no trailing comma. The result is empty when there are none.
     */
    @Override
    public String getShoppingCartDownProduct(String customerId) {
        String sql = "select distinct t2.PRO_NAME,t2.PRO_NAME_SX from t_mall_shoppingcart t1  inner join t_sys_product t2 on t1.PRODUCT_ID=t2.PRO_ID  where t2.PRO_STATE!=1 and t1.CUSTOMER_ID='" + escapeSql(customerId) + "'";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql, 10);
        String s = "";
        for (Record r : rs) {
            s += r.getString("PRO_NAME_SX") + ",";
        }
        if (!s.isEmpty()) s = s.substring(0, s.length() - 1);
        return s;
    }

    // escapes a value placed inside a single-quoted SQL string literal
    private static String escapeSql(String value) {
        // A null stays null, which string concatenation then writes as the text null. Otherwise
        // backslashes are doubled and single quotes doubled, so a'b\c becomes a''b\\c.
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
