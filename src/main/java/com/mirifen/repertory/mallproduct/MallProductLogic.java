/*
 * Declares the contract for product lookups and purchases. Some methods build GroupProductEntity
 * lists for buying, some return products and groups as typed entities or as generic Record and
 * RecordSet rows, and others cover templates, index navigation, offline market items and
 * reservations. Being an interface, it holds no state and sets no call order; every behaviour
 * comes from an implementing class.
 */
package com.mirifen.repertory.mallproduct;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_module_template;
import com.mirifen.entity.t_sys_group_product;
import com.mirifen.entity.t_sys_product;
import com.mirifen.entity.t_sys_product_group;

import java.util.HashMap;
import java.util.List;

public interface MallProductLogic {
    /**
     * One of five builders that return GroupProductEntity results and declare throws Exception, so
     * every caller must catch or propagate a checked exception.
     */
    GroupProductEntity getBuyProducts(String customerId, String productId, int quantity, CacheItemType type) throws Exception;

    List<GroupProductEntity> getBuyProductsFromCart(String customerId, int cartType, int selectedFlag , int isGiftPro) throws Exception;

    /**
     * This overload drops selectedFlag and isGiftPro, so the implementation chooses the values it
     * uses for them.
     */
    List<GroupProductEntity> getBuyProductsFromCart(String customerId, int cartType) throws Exception;

    GroupProductEntity getBuyProductsFromGroup(String customerId, String groupId, int quantity, CacheItemType type) throws Exception;

    RecordSet getBaseProductList();
    /**
     * Returns void, so its only visible effect on the caller is through the passed entity list or
     * other side effects.
     */
    void processPrice(String customerId, List<GroupProductEntity> groupProductEntityList, CacheItemType type);

    /**
     * Accepts all ids in one String but returns a List, so the implementation decides how that
     * string is split.
     */
    List<t_sys_product> getProducts(String productIds);
    t_sys_product getProduct(String productId);

    RecordSet getWechatProductList();



    RecordSet getWechatGroupList();

    RecordSet getWechatProductRegularList();

    Record getWechatProductDetail(String prodGroupId);

    /**
     * This list form takes existing entities rather than ids and quantities, and it also throws a
     * checked Exception.
     */
    List<GroupProductEntity> getBuyProducts(String customerId, List<GroupProductEntity> list, CacheItemType oldBuy) throws Exception;

    Record buildProductFile(String productId, String token);

    Record buildReleaseProductFile(String token);

    RecordSet getIndexFile(String token);

    /**
     * The boxed Boolean return can be null as well as true or false, so callers that unbox it must
     * allow for null.
     */
    Boolean buildIndexFile(String token, HashMap<String,HashMap<String,String>> dataMap);

    List<t_sys_group_product> getGroupProducts(String productGroupId);

    /**
     * This overload receives a base productPrice and a CacheItemType, while the next one takes
     * only the group id.
     */
    float getProductPrice( String productGroupId , String productId, float productPrice, CacheItemType type);

    float getProductPrice(String productGroupId);

    RecordSet getProductsByGroupId(String groupId, int isSaleOnly);

    t_sys_product_group getProductGroup(String groupId);

    RecordSet getBaseShowProductList();


    /**
     * Paging is passed as a separate page and pageSize rather than an offset.
     */
    Record queryModuleTemplate(Context context, int page ,int pageSize);
    Record getModuleTemplate( Context context, String templateId);
    Record getModuleTemplateByRelation(Context context, String releId,String releType);

    ServiceResult saveModuleTemplate(t_mall_module_template templateLib);

    Boolean deleteModuleTemplate( String templateId);

    Record queryModuleTemplateAll( Context context);

    Record getProductRecord(String productId);

    RecordSet getFreeGiftProduct();

    GroupProductEntity getBuyProductsFromPromotion(String customerId, String groupId, int quantity, CacheItemType type) throws Exception;

    RecordSet getWechatFullCutProductList(String promotionRecord);

    RecordSet getIndexPro();

    RecordSet getMiniProgramProductList(Context context);

    RecordSet getMarketOfflineProductList(Context context,int weeks);
    Record saveMarketOfflineProduct(Record record);
    Record getMarketOfflineProduct();

    Record getProReserve(String purchaseName,String phone,String productName);

    void saveProductReserve(String purchaseName,String phone,String productName);
    RecordSet queryProReserve();
    void sendProReserveTemplateMessage(String openId);

    void sendProReserveMessage(Record record);

    Boolean sendProReserveMessageTest(t_mall_customer sendMessageCustomer);

    String getProductPic(String productId, int randomPic);

    /**
     * Returns a Record where the String overload returns a single value, and takes an already
     * loaded product Record.
     */
    Record getProductPic(String productId,Record product, int randomPic);

    List<String> getProductPicList(String productId, int type);

    Record getMiniProgramProductListV2(Context context);

    Record splitFlashProduct(String activityId,List<GroupProductEntity> entityList, String couponId);

    t_sys_group_product getGroupProduct(String groupId,String productId);

    Record getProReserveCountByProId(String productId);

    RecordSet getEnableProductList(int pageIndex,String searchKeys,int pageSize,String tags);

    RecordSet getEnableGroupList(int pageIndex,String title,int pageSize);

    /**
     * Adds isSlaveMarketOffLine as a boxed Boolean, so callers may pass null.
     */
    Record getProductPic(String productId,Record product, int randomPic,Boolean isSlaveMarketOffLine);
    RecordSet getRecommendProductList(int type,String productId);


    RecordSet getIndexNavList();

    Record getIndexNav(String navPageId);

    void saveIndexNav(Record item);

    void delIndexNav(String navPageId);

    RecordSet getIndexItemList(String navPageId);

    Record getIndexItem(String navItemId);

    void saveIndexItem(Record item);

    void delIndexItem(String indexItemId);

    void delIndexItemByNavId(String indexItemId);

    Record getProductdDetail(int getBy,String textcontext, int productSource, String type);

    RecordSet getProducts();
}
