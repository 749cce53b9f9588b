/*
 * Describes one product line: ids, name, list and actual price, quantity and unit, ticket, gift,
 * promotion and full-cut values, five picture slots, stock figures, delay state, and store and
 * binding codes. It is a plain holder with no logic, and DeliverEntity keeps a list of these.
 * Apart from kcString, which starts null, every String field starts empty. Ints start at 0 or 1 as
 * declared, so most getters return non-null values on a fresh instance.
 */
package com.mirifen.entity.order;

import java.io.Serializable;

public class GroupProductEntity implements Serializable {

	private int shoppingId;
	private String groupId="";
	/**
	 * Starts at 0, which is not one of the codes 1, 2 or 3 listed on getGroupType, so a line has
	 * no valid type until setGroupType is called.
	 */
	private int groupType;
	private String productId="";
	private String productName="";
	private float Price;
	private float factPrice;
	private int quantity;
	private String unit="";
	/**
	 * ticketFlag starts at 0 and ticketAmount at 0f; they are stored independently, so setting one
	 * leaves the other unchanged.
	 */
	private int ticketFlag=0;
	private float ticketAmount=0f;
	/**
	 * These three start at 1 rather than 0, so a line that was never set reports 1 for each of
	 * them.
	 */
	private int proState=1;
	private int deliverCount=1;
	private int productTypeId=1;
	private String giftId="";
	private String giftDetailId="";
	private String promotionId="";
	private String promotionProductId="";
	private String freeGiftDetailId="";
	private float FullCutAmount=0f;
	/**
	 * Five independent image slots, each empty by default; none is filled or ordered from another.
	 */
	private String picUrl1="";
	private String picUrl2="";
	private String picUrl3="";
	private String picUrl4="";
	private String picUrl5="";
	private String proOtherName="";
	/**
	 * inventory and inventoryCount are separate ints, both 0 by default and each set through its
	 * own setter; neither is derived from the other.
	 */
	private int inventory=0;
	/**
	 * The only String field without an initializer, so it is null until set.
	 */
	private String kcString;
	/**
	 * Same convention as DeliverEntity.delay; the delayDate beside it starts empty.
	 */
	private int delay=0;//0无需延迟 其他需要延迟
	private String delayDate="";
	private int inventoryCount=0;
	/**
	 * The upper-case name is kept in getTRANSPORT_TYPE and setTRANSPORT_TYPE, so bean
	 * introspection reports the property as TRANSPORT_TYPE; it defaults to 1.
	 */
	private int TRANSPORT_TYPE=1;
	private String kwId="";
	private String bindCode="";
	private String storeId="";
	
	public int getInventoryCount() {
		return inventoryCount;
	}

	public void setInventoryCount(int inventoryCount) {
		this.inventoryCount = inventoryCount;
	}

	public int getTRANSPORT_TYPE() {
		return TRANSPORT_TYPE;
	}

	public void setTRANSPORT_TYPE(int TRANSPORT_TYPE) {
		this.TRANSPORT_TYPE = TRANSPORT_TYPE;
	}

	public String getKwId() {
		return kwId;
	}

	public void setKwId(String kwId) {
		this.kwId = kwId;
	}

	public String getBindCode() {
		return bindCode;
	}

	public void setBindCode(String bindCode) {
		this.bindCode = bindCode;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getKcString() {
		return kcString;
	}

	public void setKcString(String kcString) {
		this.kcString = kcString;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}

	public String getDelayDate() {
		return delayDate;
	}

	public void setDelayDate(String delayDate) {
		this.delayDate = delayDate;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public String getPicUrl5() {
		return picUrl5;
	}

	public void setPicUrl5(String picUrl5) {
		this.picUrl5 = picUrl5;
	}

	public String getPicUrl4() {
		return picUrl4;
	}

	public void setPicUrl4(String picUrl4) {
		this.picUrl4 = picUrl4;
	}

	public String getPicUrl1() {
		return picUrl1;
	}

	public void setPicUrl1(String picUrl1) {
		this.picUrl1 = picUrl1;
	}

	public String getPicUrl2() {
		return picUrl2;
	}

	public void setPicUrl2(String picUrl2) {
		this.picUrl2 = picUrl2;
	}

	public String getPicUrl3() {
		return picUrl3;
	}

	public void setPicUrl3(String picUrl3) {
		this.picUrl3 = picUrl3;
	}

	public String getProOtherName() {
		return proOtherName;
	}

	public void setProOtherName(String proOtherName) {
		this.proOtherName = proOtherName;
	}

	public float getFullCutAmount() {
		return FullCutAmount;
	}

	public void setFullCutAmount(float fullCutAmount) {
		FullCutAmount = fullCutAmount;
	}

	public String getFreeGiftDetailId() {
		return freeGiftDetailId;
	}

	public void setFreeGiftDetailId(String freeGiftDetailId) {
		this.freeGiftDetailId = freeGiftDetailId;
	}

	public String getPromotionProductId() {
		return promotionProductId;
	}

	public void setPromotionProductId(String promotionProductId) {
		this.promotionProductId = promotionProductId;
	}

	public String getPromotionId() {
		return promotionId;
	}

	public void setPromotionId(String promotionId) {
		this.promotionId = promotionId;
	}

	public String getGiftId() {
		return giftId;
	}

	public void setGiftId(String giftId) {
		this.giftId = giftId;
	}

	public String getGiftDetailId() {
		return giftDetailId;
	}

	public void setGiftDetailId(String giftDetailId) {
		this.giftDetailId = giftDetailId;
	}

	public int getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(int productTypeId) {
		this.productTypeId = productTypeId;
	}

	public int getDeliverCount() {
		return deliverCount;
	}

	public void setDeliverCount(int deliverCount) {
		this.deliverCount = deliverCount;
	}

	public int getProState() {
		return proState;
	}

	public void setProState(int proState) {
		this.proState = proState;
	}

	public int getTicketFlag() {
		return ticketFlag;
	}

	public void setTicketFlag(int ticketFlag) {
		this.ticketFlag = ticketFlag;
	}

	public float getTicketAmount() {
		return ticketAmount;
	}

	public void setTicketAmount(float ticketAmount) {
		this.ticketAmount = ticketAmount;
	}

	public int getShoppingId() {
		return shoppingId;
	}

	public void setShoppingId(int shoppingId) {
		this.shoppingId = shoppingId;
	}

	public String getProductName() {
		return productName;
	}

	/**产品名称
	 * 
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getPrice() {
		return Price;
	}

	/**
	 * The Price and FullCutAmount fields are capitalised, and this setter and setFullCutAmount
	 * assign them without a this prefix. That works only because Java is case-sensitive and the
	 * parameters are lowercase; renaming a parameter to match its field would turn the assignment
	 * into a self-assignment that changes nothing.
	 */
	public void setPrice(float price) {
		Price = price;
	}

	public float getFactPrice() {
		return factPrice;
	}

	public void setFactPrice(float factPrice) {
		this.factPrice = factPrice;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * 1:普通产品 2：赠品  3：套餐
	 * @return
	 */
	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	
}
