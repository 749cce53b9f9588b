/*
 * Declares the operations of the mall promotion service: time-limited promotions and their
 * products, full-cut discounts, free gifts with their details and rule products, delivery
 * configuration, long-period purchases and the promotion timer jobs. Paged list queries take a
 * Context, filters, page and pageSize and return one Record. Detail lookups take a String id and
 * return a Record. Saves take an entity and return a ServiceResult, and deletes return a Boolean.
 * Callers reach this behaviour only through an implementing class, choosing among overloads by
 * argument types.
 */
package com.mirifen.repertory.mallpromotion;

import com.alibaba.fastjson.JSONArray;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.entity.order.CacheItemType;
import com.mirifen.entity.order.GroupProductEntity;
import com.mirifen.entity.t_mall_deliver_config_class;
import com.mirifen.entity.t_mall_deliver_config_detail;
import com.mirifen.entity.t_mall_free_gift;
import com.mirifen.entity.t_mall_free_gift_detail;
import com.mirifen.entity.t_mall_free_gift_rule_product;
import com.mirifen.entity.t_mall_fullcut;
import com.mirifen.entity.t_mall_fullcut_detail;
import com.mirifen.entity.t_mall_promotion;
import com.mirifen.entity.t_mall_promotion_product;
import com.mirifen.entity.t_sys_city;

import java.util.List;

/**
 * Java resolves the overloads by argument list. getCurrentPromotion comes in three forms:
 * clientType and customerId, then plus promotionType, then plus productId.
 * getLongPeriodDeliverCount and getPromotionProduct come in two forms each. getFullcut and
 * getFullCut are separate methods whose names differ only in letter case, so a caller must match
 * the casing exactly. Every concrete implementing class must supply all of these methods.
 */
public interface MallPromotionLogic {

	//促销查询
	Record queryAll(Context context, String storeId,int activeType,String beginDate,String endDate,int page,int pageSize);
	//团购查询
	Record queryBuyAll(QueryParams qp);
	//组合促销
	Record queryAllGroup(Context context, String storeId,int activeType,String beginDate,String endDate,int page,int pageSize);
	//基本配置
	Record queryConfigAll(Context context, int page,int pageSize);
	//促销详情
	Record getPromotion(String promotionId);
	//满减详情
	Record getFullcut(String fullcutId);
	//物流详情
	Record getDeliver(String deliverId);
	//配送详情
	Record getDeliverConfig(String deliverConfigId);
	//基本配置详情
	Record getConfig(String configId);
	//促销基本信息保存
	ServiceResult savePromotion(t_mall_promotion promotion);
	//满减基本信息保存
	ServiceResult saveFullCut(t_mall_fullcut t_mall_fullcut);
	//促销删除
	Boolean deletePromotion(String promotionId);
	//物流删除
	Boolean deleteDeliver(String deliverId);
	//满减删除
	Boolean deleteFullcut(String fullcutId);
	//促销状态修改
	ServiceResult changePromotion(String promotionId,int activeState);
	//满减状态修改
	ServiceResult changeFullcut(String fullcutId,int enableStatus);
	//运送方式状态修改
	ServiceResult changeDeliver(String deliverId,int status);
	//促销的商品列表
	Record queryAllPromotionProducts(String promotionId);
	//满减详细信息
	Record getFullCutDetails(String fullcutId);
	//基本配置详情
	Record getConfigClass(String configClassId);
	//配送类型配置详情
	Record getDeliverConfigDetails(String deliverConfigId);
	//保存促销商品信息
	ServiceResult savePromotionProduct(t_mall_promotion_product promotionProduct);
	//删除促销商品信息
	Boolean deletePromotionProductId(String promotionProductId);
	//清除促销商品缓存
	void clearPromotionCache();
	//获取当前生效的所有促销
	RecordSet getCurrentPromotion(int clientType, String customerId);
	//获得促销商品
	Record getPromotionProduct(String promotionProductId);

	/**
	 * First of two updatePromotionLimitCount overloads: this one finds the promotion product by
	 * its own id, while the next takes the promotion id and product id pair. Both carry the new
	 * limitCount and a promotionProductRemark and report the outcome as a boolean rather than a
	 * ServiceResult.
	 */
	boolean updatePromotionLimitCount(String promotionProductId, int limitCount, String promotionProductRemark);
	//更新促销商品限量
	boolean updatePromotionLimitCount(String promotionId, String productId, int limitCount,String promotionProductRemark);
	//保存促销时间
	ServiceResult savePromotionTime(t_mall_promotion promotion, Integer status);
	//获取促销单子的时间片
	Record getPromotionTime(String promotionId);
	//根据促销编号查询促销商品
	RecordSet getPromotionProductByActiveNo(String promotionId);
	//获取长周期购配置
	RecordSet getLongPeriodBuyConfig();

	/**
	 * Overload of the no-argument getLongPeriodBuyConfig: that one returns a RecordSet, while this
	 * one returns a single Record chosen by the int longPeriodBuyId. getLongPeriodBuyDeliverType
	 * takes the same int id type.
	 */
	Record getLongPeriodBuyConfig(int longPeriodBuyId);
	//获取长周期购配送方式
	int getLongPeriodBuyDeliverType(int longPeriodBuyId);
	//根据周期购主表ID获取次数
	int getLongPeriodDeliverCount(int periodBuyId);
	//根据周期购主表ID获取次数
	int getLongPeriodDeliverCount(int periodBuyId, String customerId);

	/**
	 * Returns one Record keyed by three Strings that also appear elsewhere in this interface: a
	 * promotion id, a customer id and a promotion product remark.
	 */
	Record getPromotionRandProduct(String promotionId, String customerId, String promotionProductRemark);
	//获取满赠规则
	RecordSet getCurrentFreeGift(Record productRecord, String customerId);
	//获取满赠配置商品
	t_mall_free_gift_detail getFreeGiftDetail(String giftPRoductId);
	//校验满赠
	boolean checkFreeGift(Record giftDetail, String customerId, String promotionProductRemark, int quantity);
	//获取当前生效的促销
	RecordSet getCurrentPromotion(int clientType, String customerId, String promotionType);
	//根据条件查询满赠列表
	Record getFreeGiftList(Context context, String title,int activeType,String beginDate,String endDate,int page,int pageSize);
	//根据条件查询满减列表
	Record getFullcutList(Context context, String title,int activeType,String beginDate,String endDate,int page,int pageSize);
	//删除满赠
	Boolean deleteFreeGift(String freeGiftId);
	//根据ID获取满赠详情
	Record getFreeGift(String freeGiftId);
	//根据ID获取满减详情
	Record getFullCut(String fullcutId);
	//改变满赠状态
	ServiceResult changeFreeGiftStatus(String freeGiftId, int enableStatus);
	//保存满赠
	ServiceResult saveFreeGift(t_mall_free_gift freeGift, String customerId);
	//根据满赠的ID获取对应子项
	RecordSet getFreeGiftDetails(String freeGiftId);
	//保存满赠商品关联表
	ServiceResult saveFreeGiftDetail(t_mall_free_gift_detail freeGiftDetail);
	//保存物流信息
	ServiceResult saveDeliverConfigDetail(t_mall_deliver_config_detail deliverConfigDetail);
	//保存满减信息
	ServiceResult saveFullcutDetail(t_mall_fullcut_detail fullcutDetail);
	//删除详情表
	Boolean deleteFreeGiftDetail(String freeGiftDetailId);
	//删除满减详情
	Boolean deleteFullcutDetail(String fullcutDetailId);
	//根据ID删除配送信息
	Boolean deleteDeliverConfig(String deliverConfigId);
	//根据ID获取促销商品
	t_mall_promotion_product getPromotionProductEntity(String promotionProductId);
	//保存客户满赠记录
	Record saveCustomerFreeGift(String customerId, String customerFreeGiftInfo, int freeGiftType);
	//获取客户满赠列表
	RecordSet getCustomerFreeGift(String customerId);
	//获取当前生效的所有满赠信息
	RecordSet getCurrentEnableFreeGift(String freeGiftId, String customerId, t_sys_city city);
	//刷新满赠
	Record buildReleaseFreeGifthtml(String productId);
	//满减处理
	List<GroupProductEntity> processFullCut(String productId, List<GroupProductEntity> _list, CacheItemType cacheItemType);
	//获取可用项满减项
	Record getEnableFullCut(String freeGiftId, String customerId);
	//获取满减详情
	RecordSet getEnableFullCutDetail(String freeGiftDetailId);
	//获取促销商品
	Record getPromotionProduct(String promotionId, String productId);
	//保存配置基本信息
	ServiceResult saveDeliverConfig(t_mall_deliver_config_class t_mall_deliver_config_class);
	//根据基础ID获取配送信息配置
	RecordSet getConfigTimes(int configId);
	//获取配送配置信息
	Record getDeliverConfigClassList(Record conRecord);
	//保存配送信息
	boolean saveDeliverConfigTime(Record conRecord,JSONArray jsonArray);
	//删除配送时间配置
	boolean deleteDeliverConfigTime(Record record);
	//根据提货ID获取提货城市
	RecordSet getDeliverTimesCity(String deliverId);
	//校验当前满减项是否支持优惠券
	boolean fullCutEnableCoupon(String fullCutId, String customerId);
	//根据条件查询可用促销
	RecordSet getEnablePromotion(int isActive, String activeNo, String userId, int terminal, String indexNavId, int itemType);
	//获取指定分类的所有生效促销
	RecordSet getCurrentPromotion(int clientType, String customerId, String promotionType,String productId);
	//清空附加赠品
	boolean clearPromotionBuy(String promotionId);
	//更新定时器
	ServiceResult updatePromotionJob(t_mall_promotion promotion,int beginOrEnd);
	//查询所有数据
	Record queryPromotions();
	//获取满减页面信息
	Record getEnableFullCutPage(String customerId);
	//查询所有商品
	RecordSet getFreeGiftRuleProducts(String freeGiftId);
	//删除商品
	Boolean deleteFreeGiftRuleProduct(String freeGiftId);
	//保存满赠商品关联表
	ServiceResult saveFreeGiftRuleProduct(t_mall_free_gift_rule_product freeGiftRuleProduct);

	//外部定时任务
	void taskPromotionData();
}
