/*
 * Holds one outbound line as a serializable bean that extends Bean, passes its table name to the
 * Bean constructor and marks outboundItemId with @Id. Each of the twenty-eight fields has a getter
 * and setter, and a copy constructor copies them all. Quantities, prices and tax figures are
 * BigDecimals stored as given, and times and dates are Strings, so nothing is computed, parsed or
 * validated here.
 */
package com.beltabex.service.storage.outbound.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;
import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 出库单明细 (table t_sys_outbound_item): the columns OutboundDao writes.
 */
public class OutboundItemBean extends Bean implements Serializable {

    /**
     * Neither constructor generates outboundItemId, so a bean built with the no-argument
     * constructor has a null id until setOutboundItemId is called.
     */
    @Id
    private String outboundItemId;
    /**
     * outboundId is held as given; nothing here checks that it is set before the bean is used.
     */
    private String outboundId;
    private String itemId;
    private String itemCode;
    private String createTime;
    private String updateTime;
    /**
     * outboundCount, price and amount are independent BigDecimals; amount is not derived from
     * outboundCount times price here, so a caller that changes one must set the others.
     */
    private BigDecimal outboundCount;
    private String productionDate;
    /**
     * rackId, rackCode and rackName are three separate Strings with no consistency kept between
     * them; changing rackId updates neither rackCode nor rackName.
     */
    private String rackCode;
    private String rackId;
    private String rackName;
    /**
     * operateUserId and operateUserName are stored side by side; neither is looked up from the
     * other.
     */
    private String operateUserId;
    private String operateUserName;
    /**
     * The unit code is named itemUnit here but unitId in InventoryBean and StockApplyItemBean, and
     * unitName is held apart from it; copying between these beans must map itemUnit to unitId by
     * hand.
     */
    private Integer itemUnit;
    private Integer itemTypeId;
    private String itemTypeName;
    private String itemName;
    private BigDecimal price;
    private BigDecimal amount;
    private String unitName;
    /**
     * productionBatchCode is a separate String from productionDate, and neither is derived from
     * the other.
     */
    private String productionBatchCode;
    private String departmentId;
    private String departmentName;
    private String supplierId;
    private String supplierName;
    /**
     * The tax figures are stored exactly as given; setting taxRate does not change
     * vatExcludedUnitPrice or vatExcludedPrice, and any of them may be null.
     */
    private BigDecimal vatExcludedUnitPrice;
    private BigDecimal vatExcludedPrice;
    private BigDecimal taxRate;

    /**
     * Passes the table name to the Bean constructor; the copy constructor passes the same literal,
     * so the two must change together.
     */
    public OutboundItemBean() {
        super("t_sys_outbound_item");
    }

    /**
     * Builds the Bean part fresh from the table name, then copies all twenty-eight fields declared
     * in this class by reference. Every field type is immutable, so later setter calls on either
     * bean leave the other unchanged; a null bean throws NullPointerException.
     */
    public OutboundItemBean(OutboundItemBean bean) {
        super("t_sys_outbound_item");
        this.outboundItemId = bean.outboundItemId;
        this.outboundId = bean.outboundId;
        this.itemId = bean.itemId;
        this.itemCode = bean.itemCode;
        this.createTime = bean.createTime;
        this.updateTime = bean.updateTime;
        this.outboundCount = bean.outboundCount;
        this.productionDate = bean.productionDate;
        this.rackCode = bean.rackCode;
        this.rackId = bean.rackId;
        this.rackName = bean.rackName;
        this.operateUserId = bean.operateUserId;
        this.operateUserName = bean.operateUserName;
        this.itemUnit = bean.itemUnit;
        this.itemTypeId = bean.itemTypeId;
        this.itemTypeName = bean.itemTypeName;
        this.itemName = bean.itemName;
        this.price = bean.price;
        this.amount = bean.amount;
        this.unitName = bean.unitName;
        this.productionBatchCode = bean.productionBatchCode;
        this.departmentId = bean.departmentId;
        this.departmentName = bean.departmentName;
        this.supplierId = bean.supplierId;
        this.supplierName = bean.supplierName;
        this.vatExcludedUnitPrice = bean.vatExcludedUnitPrice;
        this.vatExcludedPrice = bean.vatExcludedPrice;
        this.taxRate = bean.taxRate;
    }

    public String getOutboundItemId() {
        return outboundItemId;
    }

    public void setOutboundItemId(String outboundItemId) {
        this.outboundItemId = outboundItemId;
    }

    public String getOutboundId() {
        return outboundId;
    }

    public void setOutboundId(String outboundId) {
        this.outboundId = outboundId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public BigDecimal getOutboundCount() {
        return outboundCount;
    }

    public void setOutboundCount(BigDecimal outboundCount) {
        this.outboundCount = outboundCount;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getRackCode() {
        return rackCode;
    }

    public void setRackCode(String rackCode) {
        this.rackCode = rackCode;
    }

    public String getRackId() {
        return rackId;
    }

    public void setRackId(String rackId) {
        this.rackId = rackId;
    }

    public String getRackName() {
        return rackName;
    }

    public void setRackName(String rackName) {
        this.rackName = rackName;
    }

    public String getOperateUserId() {
        return operateUserId;
    }

    public void setOperateUserId(String operateUserId) {
        this.operateUserId = operateUserId;
    }

    public String getOperateUserName() {
        return operateUserName;
    }

    public void setOperateUserName(String operateUserName) {
        this.operateUserName = operateUserName;
    }

    public Integer getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(Integer itemUnit) {
        this.itemUnit = itemUnit;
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

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getProductionBatchCode() {
        return productionBatchCode;
    }

    public void setProductionBatchCode(String productionBatchCode) {
        this.productionBatchCode = productionBatchCode;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public BigDecimal getVatExcludedUnitPrice() {
        return vatExcludedUnitPrice;
    }

    public void setVatExcludedUnitPrice(BigDecimal vatExcludedUnitPrice) {
        this.vatExcludedUnitPrice = vatExcludedUnitPrice;
    }

    public BigDecimal getVatExcludedPrice() {
        return vatExcludedPrice;
    }

    public void setVatExcludedPrice(BigDecimal vatExcludedPrice) {
        this.vatExcludedPrice = vatExcludedPrice;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }
}
