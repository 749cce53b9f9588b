/*
 * Product operations are declared here as signatures only, with no supertype and no default
 * bodies. Results come back as RecordSet or Record, as booleans for writes, as a List<String> for
 * a few lookups, as a long count and as a nullable Float price. getProductById alone returns the
 * typed t_sys_product entity. Context is passed only to getProPageListForKc. Many methods carry
 * long positional parameter lists of Strings and ints that callers must keep in order.
 */
package com.mirifen.repertory.product;

import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.entity.t_sys_product;

import java.util.List;

public interface SysProductLogic {

    /**
     * saveProduct and updateProduct take the same 25 parameters in the same order. They are mostly
     * Strings, with ints only at origin, sale, proState, erpSort, orderin and estimate_day, so a
     * swapped pair of Strings compiles silently.
     */
    boolean saveProduct(String userName, String proName, String proId, String code, String proType, String proMemo, String proNote, String proteinId, String jsUrl, String packageUrl, String metrapolisExt,
                        int origin, int sale, String userId, int proState, int erpSort, String muhouqi, String createUser, String understring, int orderin, String canal, String product, String groupId, String node, int estimate_day);

    boolean deleteProduct(String id);

    RecordSet getAllProducts_sortProState_erp_show(String proName);

    Record getSingleProductBase(String id);

    /**
     * proState arrives as a String here, although saveProduct takes it as an int.
     */
    Record getProductPageList(String proName, String proType, String proState, String orderNo, int pageSize, int currentPage, int type);

    RecordSet getAllProTypes();

    /**
     * This has the same shape as getAllProductByMallSel: a String, a List of ext ids and an int
     * type.
     */
    RecordSet getAllProductByTMallSel(String proType, List<String> extIds, int type);

    RecordSet getAllProductTrendDashboardTh(String id, String tenant);

    RecordSet getAllProductState();

    RecordSet deleteProsByState(RecordSet all, String maxIds);

    boolean updateProductErpSort(String proId, int sort);

    RecordSet getProMetraBaseForPlan(String proId);

    List<String> toDayUsePro(String date);

    Record getSingleProductSimple(String id);

    Record getExistsProID(String proId);

    Record getSingleProductBaseByName(String proName);

    RecordSet getAllProductsForSoldEdit(String orderType);

    RecordSet getAllProductsForBomEdit();

    RecordSet getAllProductsOnly(String user, String pwd);

    RecordSet getAllProductsOnlyForSold(String user, String pwd);

    RecordSet getAllProductsOrderNo(String proId);

    RecordSet getAllProductTrendSold(String product_id, String clientId, String s, String s1, String b, String tenant, String pageSize);

    RecordSet getAllProductByPlanProductPackageSel(String orderNo);

    /**
     * This returns a boxed Float, which may be null, and unboxing a null into a float throws
     * NullPointerException.
     */
    Float getProductForChannelPrice(String channelId, String proId);

    RecordSet getAllProductByJd();

    RecordSet getAllProductsForPlanEdit(String orderNo);

    RecordSet getAllProductsForPlanFinish(String proId);

    Record getProPageListForKc(String memo, String creator, String operator, String sstNo, int pageNum, int type, Context ctx);

    boolean saveProductDownDate(String userName, String path);

    boolean updateProduct(String userName, String proName, String proId, String code, String proType, String proMemo, String proNote, String proteinId, String jsUrl, String packageUrl, String metrapolisExt,
                          int origin, int sale, String userId, int proState, int erpSort, String muhouqi, String createUser, String understring, int orderin, String canal, String product, String groupId, String node, int estimate_day);

    boolean updateProductMemoDetail(String userId, String userName);

    Record getProMemoDetail(String proId);

    RecordSet getAllProducts_sortProState(String proName);

    RecordSet getAllProducts();

    /**
     * getProductByid and getProductById differ only in the case of one letter, and they return
     * different types, Record versus t_sys_product, so it is easy to call the wrong one.
     */
    Record getProductByid(String proId);

    Record getMaxProductionDate(String proId);

    Record getMaxProductionDateBefore(String v);

    t_sys_product getProductById(String s);

    RecordSet getAllProductsForPrint(String proId);

    RecordSet getAllProductsByIds(String ids);

    /**
     * proId is an int here, while the other methods take proId as a String, so a caller holding
     * the String form must parse it first.
     */
    boolean saveProductPics(String ptPhotoUrl, String id, String tmId, String icon, String photoUrl, int proId, int type);

    boolean deleteProductPics(String proId);

    boolean deleteProductPicsNotMine(String proId, String urls);

    /**
     * getAllProPics4GroupId has the same String-then-int signature, so the argument types alone do
     * not tell the two apart.
     */
    RecordSet getAllProPics(String ids, int i);

    boolean saveProductMetra(String userId, String userName, int webType);

    RecordSet getProMetra(String userId);

    boolean deleteProductMetra(String ids, String proId);

    RecordSet getProMetraSc(String proId);

    boolean saveAllProductMetra();

    RecordSet getAllProMetra();

    RecordSet getAllProductLine();

    RecordSet getAllProductByMetraSel(String packageId);

    RecordSet getAllProPics4GroupId(String proId, int i);

    RecordSet getAllProductEstimate(String pId, String tId, String kwId, String startDate);

    boolean updateProductEstimate(String estimate, String pId, int num, String tId);

    RecordSet getAllProductEstimateTrend(String s, String memo);

    RecordSet getProductionEnableList();

    RecordSet getAllProductSoldTrendOneProduct(String proId, String orderNo, String channelProId, String proNum);

    RecordSet getAllProductsForPlanTransTo(String proId);

    RecordSet getAllProductGroupBase();

    /**
     * This returns a long count, and narrowing it to int needs a cast.
     */
    long getProductCountByGroupID(String mmProId);

    RecordSet getAllProductByMallSel(String proId, List<String> extIds, int type);

    RecordSet getAllProductGroupBaseAll();

    RecordSet getAllProductTrendDashboardSold(String id, String tenant);

    RecordSet getAllProductTrendDashboardCh(String id, String tenant);

    RecordSet getAllProductTrendDashboardSoldDaily(String id, String tenant1);

    /**
     * page is an int but pageSize is a String, so a numeric size must be converted before the
     * call.
     */
    RecordSet getAllProductGroup(int page, String pageSize);

    RecordSet getAllProductGroupList();

    RecordSet getAllProduct();

    RecordSet getAllPromotion();

    boolean saveProductGroup(String messageId, String proId, String proName, String proMemo, String proState, String mmProId, String tmId, int roundId, int saleMode, String userId, String userName);

    boolean updateProductCode(String groupCode, String proId);

    /**
     * This mixes Strings, ints and boxed Integers: retried, tenantID and typeCh may be passed as
     * null, while state and stateReal cannot.
     */
    boolean updateProductGroup(String userId, String userName, String proName, String proStat, String proId, String proMode, String saleMode, int state, int stateReal, String userName2, String created, Integer retried, Integer tenantID, Integer typeCh);

    Record getSingleGroupBase(String userId);

    boolean deleteProductGroup(String groupId);

    Record getSingleGroupDetail(String groupId);

    boolean updateGroupMemoDetail(String userId, String userName);

    RecordSet getAllProductGroupContainsPro();

    /**
     * accuracy_id1 is a boxed Float and may be null, whereas provinceID is a primitive int.
     */
    boolean saveGroupProduct(String tMallId, String mmId, String jdId, String cId, int provinceID, Float accuracy_id1);

    RecordSet getDTProductByDtId(String dtProductId);

    RecordSet getAllGroupProduct(String dtId);

    RecordSet getAllProductByGroupSel(String proId);

    RecordSet getAllProductGroupAndCount();

    RecordSet getAllProductByJdSel(String orderType, String ext);

    RecordSet query_product_line();

    RecordSet getAllProChannelPriceSet();

    RecordSet getAllProductByDTSel(String packageId);

    /**
     * isZX is the only int, placed between ext4 and ext5, so the six arguments keep a fixed String
     * and int order.
     */
    boolean saveProductRepoDetail(String ext1, String ext2, String ext3, String ext4, int isZX, String ext5);

    boolean changeProductRepoDetail(String summaryid, String key, String dispatchId, int num, String batchNO);

    boolean useProductRepoDetail(String jdProductId, String proId, int metrapolisVal, int i, String productId, String memo);

    /**
     * iceSetting takes a single String, while getIceSetting returns a List<String>.
     */
    boolean iceSetting(String productPrices);

    List<String> getIceSetting();

    RecordSet getAllProductsForAlloPackage(String proMode);

    boolean updateProductSort(String orderNo, int index);

    boolean deleteProductPicsByProID(String val);

    Record getSingleProductBaseByNameOnlySx(String id);

    RecordSet getAllProductForChannelPrice(String packageId);

    /**
     * price is taken as a String here, while getProductForChannelPrice returns a Float, so writing
     * a price that was read back needs a conversion.
     */
    boolean saveProductChannelPrice(String proId, String channel, String price);
}
