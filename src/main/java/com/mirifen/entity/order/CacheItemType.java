/*
 * Serializable bean describing how an item entered the order cache. It holds a purchase type id,
 * type and channel numbers, and text ids for the cache entry, invite code, package, invitation,
 * storage location, promotion, promoted product, store and coupon. Numbers start at 0 and text
 * fields at empty strings, so an unset id reads as empty rather than null. It has no logic beyond
 * its getters and setters.
 */
package com.mirifen.entity.order;

import java.io.Serializable;

/**
 * 购买渠道（下单时的缓存项类型）：typeId 见 CacheItemConstants.buyCacheKeyType
 */
public class CacheItemType implements Serializable {

	private int typeId;//购买类型
	private int type;
	private int channelId;
	/**
	 * Like the other text fields, starts empty, so isEmpty checks work without a null test.
	 */
	private String cacheId = "";//缓存ID
	private String bindCode = "";//邀请码
	private String groupId = "";//套餐ID
	private String inviteId = "";//邀请ID
	private String kwId = "";//库位
	private String promotionId = "";//促销ID
	private String promotionProductId = "";//促销商品ID
	private String storeId = "";//门店ID
	private String cashNo = "";//优惠券号

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	public String getCacheId() {
		return cacheId;
	}

	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getInviteId() {
		return inviteId;
	}

	public void setInviteId(String inviteId) {
		this.inviteId = inviteId;
	}

	public String getKwId() {
		return kwId;
	}

	public void setKwId(String kwId) {
		this.kwId = kwId;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getPromotionProductId() {
		return promotionProductId;
	}

	public void setPromotionProductId(String promotionProductId) {
		this.promotionProductId = promotionProductId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getCashNo() {
		return cashNo;
	}

	public void setCashNo(String cashNo) {
		this.cashNo = cashNo;
	}

}
