/*
 * Holds one row of the erp_storage_review_item table as a mutable object, with the table name
 * passed to Bean at construction. Each row carries rack, item, type, unit and spec identifiers and
 * names, a production date string, a reviewId string, and twelve BigDecimal figures in book,
 * actual, gain and loss groups of quantity, unit price and price. Values go in through setters or
 * the copy constructor and come back out of the getters exactly as stored. Nothing is computed or
 * validated.
 */
package com.beltabex.service.storage.review.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *
 * @table erp_storage_review_item
 *
 */
public class ReviewItemBean extends Bean implements Serializable {

    /**
     * This is the only place the table name is supplied, and the copy constructor reaches it
     * through this().
     */
    public ReviewItemBean() {
        super("erp_storage_review_item");
    }

    /**
     * Copies each of the 24 fields declared in this class from reviewItem, while superclass state
     * comes only from this(). The copied Strings, Integer and BigDecimals are immutable, so later
     * setter calls on either object do not affect the other. A null argument throws
     * NullPointerException at the first field read, and a field added later must be added here
     * too, or copies leave it at its default.
     */
    public ReviewItemBean(ReviewItemBean reviewItem) {
        this();
        this.rackId = reviewItem.rackId;
        this.rackName = reviewItem.rackName;
        this.productionDate = reviewItem.productionDate;
        this.reviewId = reviewItem.reviewId;
        this.unitId = reviewItem.unitId;
        // The key is copied too, so the copy and its source share one reItemId until either is set
        // again.
        this.reItemId = reviewItem.reItemId;
        this.itemId = reviewItem.itemId;
        this.itemName = reviewItem.itemName;
        this.itemTypeId = reviewItem.itemTypeId;
        this.itemTypeName = reviewItem.itemTypeName;
        this.unitName = reviewItem.unitName;
        this.spec = reviewItem.spec;
        // The twelve figures are copied as stored, with nothing recomputed and no check that a
        // price equals its quantity times its unit price.
        this.bookQuantity = reviewItem.bookQuantity;
        this.bookPrice = reviewItem.bookPrice;
        this.bookUnitPrice = reviewItem.bookUnitPrice;
        this.trueQuantity = reviewItem.trueQuantity;
        this.truePrice = reviewItem.truePrice;
        this.trueUnitPrice = reviewItem.trueUnitPrice;
        this.addQuantity = reviewItem.addQuantity;
        this.addUnitPrice = reviewItem.addUnitPrice;
        this.addPrice = reviewItem.addPrice;
        this.subQuantity = reviewItem.subQuantity;
        this.subUnitPrice = reviewItem.subUnitPrice;
        this.subPrice = reviewItem.subPrice;
    }


    /**
     * 货位名称     field: rackName
     */
    private String rackName;

    /**
     * 生产日期             field: productionDate
     */
    private String productionDate;

    /**
     * 货位ID         field: rackId
     */
    private String rackId;

    /**
     * 盘点单ID         field: reviewId
     */
    private String reviewId;

    /**
     * 基本单位ID     field: unitId
     */
    private Integer unitId;

    /**
     * 主键ID         field: reItemId
     */
    @Id
    private String reItemId;

    /**
     * 货品ID         field: itemId
     */
    private String itemId;

    /**
     * 货品名称     field: itemName
     */
    private String itemName;

    /**
     * 货品类别ID     field: itemTypeId
     */
    private String itemTypeId;

    /**
     * 货品类别名称     field: itemTypeName
     */
    private String itemTypeName;

    /**
     * 单位名称     field: unitName
     */
    private String unitName;

    /**
     * 规格             field: spec
     */
    private String spec;

    /**
     * 账面数量     field: bookQuantity
     */
    private BigDecimal bookQuantity;

    /**
     * 账面总含税金额     field: bookPrice
     */
    private BigDecimal bookPrice;

    /**
     * 账面含税单价     field: bookUnitPrice
     */
    private BigDecimal bookUnitPrice;

    /**
     * 实际数量     field: trueQuantity
     */
    private BigDecimal trueQuantity;

    /**
     * 实际总含税金额     field: truePrice
     */
    private BigDecimal truePrice;

    /**
     * 实际含税单价     field: trueUnitPrice
     */
    private BigDecimal trueUnitPrice;

    /**
     * 盘盈数量     field: addQuantity
     */
    private BigDecimal addQuantity;

    /**
     * 盘盈含税单价     field: addUnitPrice
     */
    private BigDecimal addUnitPrice;

    /**
     * 盘盈总含税金额     field: addPrice
     */
    private BigDecimal addPrice;

    /**
     * 盘亏数量     field: subQuantity
     */
    private BigDecimal subQuantity;

    /**
     * 盘亏含税单价     field: subUnitPrice
     */
    private BigDecimal subUnitPrice;

    /**
     * 盘亏总含税金额     field: subPrice
     */
    private BigDecimal subPrice;

    public String getRackName() {
        return rackName;
    }

    /**
     * Name and spec setters accept any String, including null or empty, and nothing here keeps a
     * name in step with its ID.
     */
    public void setRackName(String rackName) {
        this.rackName = rackName;
    }

    public String getProductionDate() {
        return productionDate;
    }

    /**
     * The production date is a plain String, so no date parsing or format check happens here.
     */
    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public void setRackId(String rackId) {
        this.rackId = rackId;
    }

    public String getRackId() {
        return this.rackId;
    }

    /**
     * The link to a review is only this stored string, and nothing in this class checks it against
     * any ReviewBean.
     */
    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getReviewId() {
        return this.reviewId;
    }

    /**
     * Unlike the String identifiers in this class, unitId is a boxed Integer; null is accepted and
     * no range is checked.
     */
    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public Integer getUnitId() {
        return this.unitId;
    }

    public void setReItemId(String reItemId) {
        this.reItemId = reItemId;
    }

    public String getReItemId() {
        return this.reItemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return this.itemId;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return this.itemName;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeId() {
        return this.itemTypeId;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public String getItemTypeName() {
        return this.itemTypeName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitName() {
        return this.unitName;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getSpec() {
        return this.spec;
    }

    /**
     * Each figure setter stores its argument unchanged and updates no related figure, so setting a
     * quantity leaves the matching price at its old value.
     */
    public void setBookQuantity(BigDecimal bookQuantity) {
        this.bookQuantity = bookQuantity;
    }

    public BigDecimal getBookQuantity() {
        return this.bookQuantity;
    }

    public void setBookPrice(BigDecimal bookPrice) {
        this.bookPrice = bookPrice;
    }

    public BigDecimal getBookPrice() {
        return this.bookPrice;
    }

    public void setBookUnitPrice(BigDecimal bookUnitPrice) {
        this.bookUnitPrice = bookUnitPrice;
    }

    public BigDecimal getBookUnitPrice() {
        return this.bookUnitPrice;
    }

    public void setTrueQuantity(BigDecimal trueQuantity) {
        this.trueQuantity = trueQuantity;
    }

    public BigDecimal getTrueQuantity() {
        return this.trueQuantity;
    }

    public void setTruePrice(BigDecimal truePrice) {
        this.truePrice = truePrice;
    }

    public BigDecimal getTruePrice() {
        return this.truePrice;
    }

    public void setTrueUnitPrice(BigDecimal trueUnitPrice) {
        this.trueUnitPrice = trueUnitPrice;
    }

    public BigDecimal getTrueUnitPrice() {
        return this.trueUnitPrice;
    }

    /**
     * Gain and loss figures are independent fields; nothing here derives them from the difference
     * between the book and actual quantities.
     */
    public void setAddQuantity(BigDecimal addQuantity) {
        this.addQuantity = addQuantity;
    }

    public BigDecimal getAddQuantity() {
        return this.addQuantity;
    }

    public void setAddUnitPrice(BigDecimal addUnitPrice) {
        this.addUnitPrice = addUnitPrice;
    }

    public BigDecimal getAddUnitPrice() {
        return this.addUnitPrice;
    }

    public void setAddPrice(BigDecimal addPrice) {
        this.addPrice = addPrice;
    }

    public BigDecimal getAddPrice() {
        return this.addPrice;
    }

    public void setSubQuantity(BigDecimal subQuantity) {
        this.subQuantity = subQuantity;
    }

    public BigDecimal getSubQuantity() {
        return this.subQuantity;
    }

    public void setSubUnitPrice(BigDecimal subUnitPrice) {
        this.subUnitPrice = subUnitPrice;
    }

    public BigDecimal getSubUnitPrice() {
        return this.subUnitPrice;
    }

    public void setSubPrice(BigDecimal subPrice) {
        this.subPrice = subPrice;
    }

    /**
     * The class defines no equals, hashCode or toString, so comparison and printing behaviour
     * comes from Bean or Object.
     */
    public BigDecimal getSubPrice() {
        return this.subPrice;
    }
}
