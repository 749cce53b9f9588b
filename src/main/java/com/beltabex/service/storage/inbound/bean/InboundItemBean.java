/*
 * Represents one line of an inbound record, linked to its header through inboundId and bound to
 * the t_sys_inbound_item table name through the Bean base class. It stores item identity,
 * warehouse and rack location, operator, quantity, prices, amount and VAT-excluded figures, but
 * computes none of them; every setter simply stores what it is given. Both constructors pass the
 * same table name to Bean, the copy constructor by delegating to the no-argument one first.
 */
package com.beltabex.service.storage.inbound.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;
import java.math.BigDecimal;

public class InboundItemBean extends Bean implements Serializable {

    @Id
    private String inboundItemId;
    /**
     * itemUnit holds a numeric unit id and itemUnitName holds its display name. They are set
     * separately, so updating only one leaves them out of step.
     */
    private Integer itemUnit;// "单位";
    private String inboundId;// "入库单ID";
    private String itemId;// "物品ID";
    private String itemCode;// "物品code";
    private String createTime;// "创建时间";
    private String updateTime;// "修改时间";
    private String productionDate;// "生产日期";
    private String kwId;// "仓库标识";
    private String rackId;// "货架ID";
    private String rackName;// "货架名称";
    private String rackCode;// "货架码";
    private String operateUserId;// "操作者";
    private String operateUserName;// "操作人";
    /**
     * price, amount and inboundCount are not linked inside this class. For example, price 2.50
     * with inboundCount 4 leaves amount at whatever it was unless a caller sets it to 10.00.
     */
    private BigDecimal price;// "价格";
    private BigDecimal amount;// "金额小计";
    private BigDecimal inboundCount;// "数量";
    private Integer itemTypeId;
    private String itemTypeName;
    private String itemName;
    private String itemUnitName;
    private String productionBatchCode;

    /**
     * The VAT-excluded unit price, the tax rate and the VAT-excluded total are three separately
     * stored values, and nothing here derives one from another.
     */
    private BigDecimal vatExcludedUnitPrice;//不含增值税单价
    private BigDecimal taxRate;//税率
    private BigDecimal vatExcludedPrice;//不含增值税总价

    /**
     * The table name is fixed here, so every instance, copies included, carries the same name into
     * Bean.
     */
    public InboundItemBean(){
        super("t_sys_inbound_item");
    }

    public InboundItemBean(InboundItemBean bean) {
        // this() runs first so the copy gets the table name before the 25 declared fields are
        // copied. Only fields declared in this class are copied explicitly. BigDecimal values are
        // shared, which is harmless because they are immutable.
        this();
        this.itemUnit = bean.itemUnit;
        this.inboundId = bean.inboundId;
        this.itemId = bean.itemId;
        this.itemCode = bean.itemCode;
        this.createTime = bean.createTime;
        this.updateTime = bean.updateTime;
        this.productionDate = bean.productionDate;
        this.kwId = bean.kwId;
        this.rackId = bean.rackId;
        this.rackName = bean.rackName;
        this.rackCode = bean.rackCode;
        this.operateUserId = bean.operateUserId;
        this.operateUserName = bean.operateUserName;
        this.price = bean.price;
        this.amount = bean.amount;
        this.inboundCount = bean.inboundCount;
        this.itemName = bean.itemName;
        this.itemUnitName = bean.itemUnitName;
        this.productionBatchCode = bean.productionBatchCode;
        this.inboundItemId = bean.inboundItemId;
        this.vatExcludedUnitPrice = bean.vatExcludedUnitPrice;
        this.taxRate = bean.taxRate;
        this.vatExcludedPrice = bean.vatExcludedPrice;
        this.itemTypeId = bean.itemTypeId;
        this.itemTypeName = bean.itemTypeName;
    }

    public BigDecimal getVatExcludedUnitPrice() {
        return vatExcludedUnitPrice;
    }

    public void setVatExcludedUnitPrice(BigDecimal vatExcludedUnitPrice) {
        this.vatExcludedUnitPrice = vatExcludedUnitPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getVatExcludedPrice() {
        return vatExcludedPrice;
    }

    public void setVatExcludedPrice(BigDecimal vatExcludedPrice) {
        this.vatExcludedPrice = vatExcludedPrice;
    }

    public String getProductionBatchCode() {
        return productionBatchCode;
    }

    public void setProductionBatchCode(String productionBatchCode) {
        this.productionBatchCode = productionBatchCode;
    }

    public String getItemUnitName() {
        return itemUnitName;
    }

    public void setItemUnitName(String itemUnitName) {
        this.itemUnitName = itemUnitName;
    }

    public void setItemUnit(Integer itemUnit) {
        this.itemUnit = itemUnit;
    }

    public Integer getItemUnit() {
        return this.itemUnit;
    }

    public void setInboundId(String inboundId) {
        this.inboundId = inboundId;
    }

    public String getInboundId() {
        return this.inboundId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return this.itemId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getProductionDate() {
        return this.productionDate;
    }

    public void setKwId(String kwId) {
        this.kwId = kwId;
    }

    public String getKwId() {
        return this.kwId;
    }

    public void setRackId(String rackId) {
        this.rackId = rackId;
    }

    public String getRackId() {
        return this.rackId;
    }

    public String getRackName() {
        return rackName;
    }

    public void setRackName(String rackName) {
        this.rackName = rackName;
    }

    public void setRackCode(String rackCode) {
        this.rackCode = rackCode;
    }

    public String getRackCode() {
        return this.rackCode;
    }

    public void setOperateUserId(String operateUserId) {
        this.operateUserId = operateUserId;
    }

    public String getOperateUserId() {
        return this.operateUserId;
    }

    public void setOperateUserName(String operateUserName) {
        this.operateUserName = operateUserName;
    }

    public String getOperateUserName() {
        return this.operateUserName;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getPrice() {
        return this.price;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public void setInboundCount(BigDecimal inboundCount) {
        this.inboundCount = inboundCount;
    }

    public BigDecimal getInboundCount() {
        return this.inboundCount;
    }

    public Integer getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(Integer itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getInboundItemId() {
        return inboundItemId;
    }

    public void setInboundItemId(String inboundItemId) {
        this.inboundItemId = inboundItemId;
    }
}
