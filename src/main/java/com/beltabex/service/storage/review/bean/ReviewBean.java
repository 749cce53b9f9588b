/*
 * Holds one row of the erp_storage_review table as a mutable object and passes that table name to
 * the Bean superclass when constructed. Besides identifiers, names, a remark and time strings, it
 * carries twelve BigDecimal totals in four groups: book, actual, gain and loss, each with a
 * quantity, a unit price and a price. Callers fill it through setters or copy an existing instance
 * with the copy constructor. No method checks, converts or derives any value, so whatever a caller
 * sets is exactly what the getters return.
 */
package com.beltabex.service.storage.review.bean;

import com.beltabex.global.bean.Bean;
import com.beltabex.global.bean.Id;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 *
 * @table erp_storage_review
 *
 */
public class ReviewBean extends Bean implements Serializable {

    /**
     * This is the only place in the class that gives the table name to Bean, and the copy
     * constructor reaches it through this().
     */
    public ReviewBean() {
        super("erp_storage_review");
    }

    /**
     * Builds a field-by-field copy of review, assigning each of the 26 fields declared in this
     * class from the source, while superclass state comes only from this(). Strings and
     * BigDecimals are immutable, so sharing their references keeps the copy independent of later
     * setter calls on the source. A null review throws NullPointerException at the first field
     * read. A field added to this class must also be added here, or copies will leave it at its
     * default.
     */
    public ReviewBean(ReviewBean review) {
        this();
        this.status = review.status;
        // The key is copied as well, so the source and the copy hold the same reviewId until one
        // of them is set again.
        this.reviewId = review.reviewId;
        this.reviewCode = review.reviewCode;
        this.billTime = review.billTime;
        this.departmentId = review.departmentId;
        this.departmentName = review.departmentName;
        this.operateUserId = review.operateUserId;
        this.operateUserName = review.operateUserName;
        this.createTime = review.createTime;
        this.deleteTime = review.deleteTime;
        this.createUserId = review.createUserId;
        this.remark = review.remark;
        this.houseId = review.houseId;
        this.houseName = review.houseName;
        // The twelve totals are copied as stored, with no recomputation and no check that a price
        // equals its quantity times its unit price.
        this.totalBookQuantity = review.totalBookQuantity;
        this.totalBookUnitPrice = review.totalBookUnitPrice;
        this.totalBookPrice = review.totalBookPrice;
        this.totalTrueQuantity = review.totalTrueQuantity;
        this.totalTrueUnitPrice = review.totalTrueUnitPrice;
        this.totalTruePrice = review.totalTruePrice;
        this.totalAddQuantity = review.totalAddQuantity;
        this.totalAddUnitPrice = review.totalAddUnitPrice;
        this.totalAddPrice = review.totalAddPrice;
        this.totalSubQuantity = review.totalSubQuantity;
        this.totalSubUnitPrice = review.totalSubUnitPrice;
        this.totalSubPrice = review.totalSubPrice;
    }

    /**
     * 状态             field: status
     */
    private Integer status;

    /**
     * 主键ID         field: reviewId
     */
    @Id
    private String reviewId;

    /**
     * 单据号码         field: reviewCode
     */
    private String reviewCode;

    /**
     * 单据时间         field: billTime
     */
    private String billTime;

    /**
     * 部门ID         field: departmentId
     */
    private String departmentId;

    /**
     * 部门名称     field: departmentName
     */
    private String departmentName;

    /**
     * 经手人ID         field: operateUserId
     */
    private String operateUserId;

    /**
     * 经手人名称     field: operateUserName
     */
    private String operateUserName;

    /**
     * 新建时间         field: createTime
     */
    private String createTime;

    /**
     * 删除时间         field: deleteTime
     */
    private String deleteTime;

    /**
     * 新建人ID         field: createUserId
     */
    private String createUserId;

    /**
     * 备注             field: remark
     */
    private String remark;

    /**
     * 仓库ID         field: houseId
     */
    private String houseId;

    /**
     * 仓库名称     field: houseName
     */
    private String houseName;

    /**
     * 账面数量     field: totalBookQuantity
     */
    private BigDecimal totalBookQuantity;

    /**
     * 账面含税单价     field: totalBookUnitPrice
     */
    private BigDecimal totalBookUnitPrice;

    /**
     * 账面总含税金额     field: totalBookPrice
     */
    private BigDecimal totalBookPrice;

    /**
     * 实际数量     field: totalTrueQuantity
     */
    private BigDecimal totalTrueQuantity;

    /**
     * 实际含税单价     field: totalTrueUnitPrice
     */
    private BigDecimal totalTrueUnitPrice;

    /**
     * 实际总含税金额     field: totalTruePrice
     */
    private BigDecimal totalTruePrice;

    /**
     * 盘盈数量     field: totalAddQuantity
     */
    private BigDecimal totalAddQuantity;

    /**
     * 盘盈含税单价     field: totalAddUnitPrice
     */
    private BigDecimal totalAddUnitPrice;

    /**
     * 盘盈总含税金额     field: totalAddPrice
     */
    private BigDecimal totalAddPrice;

    /**
     * 盘亏数量     field: totalSubQuantity
     */
    private BigDecimal totalSubQuantity;

    /**
     * 盘亏含税单价     field: totalSubUnitPrice
     */
    private BigDecimal totalSubUnitPrice;

    /**
     * 盘亏总含税金额     field: totalSubPrice
     */
    private BigDecimal totalSubPrice;

    /**
     * Status is a boxed Integer, so null is accepted and stored, and no range or set of allowed
     * values is checked here.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getStatus() {
        return this.status;
    }

    /**
     * Accepts any String, including null or empty; nothing in this class generates or validates
     * the key.
     */
    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String getReviewId() {
        return this.reviewId;
    }

    public void setReviewCode(String reviewCode) {
        this.reviewCode = reviewCode;
    }

    public String getReviewCode() {
        return this.reviewCode;
    }

    /**
     * Time values are plain Strings, so nothing here parses them or enforces a format, and callers
     * decide the layout.
     */
    public void setBillTime(String billTime) {
        this.billTime = billTime;
    }

    public String getBillTime() {
        return this.billTime;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getDepartmentId() {
        return this.departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentName() {
        return this.departmentName;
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

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    /**
     * Stored like the other time strings; this class draws no conclusion from whether the value is
     * set.
     */
    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDeleteTime() {
        return this.deleteTime;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateUserId() {
        return this.createUserId;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseId() {
        return this.houseId;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public String getHouseName() {
        return this.houseName;
    }

    /**
     * Each total setter stores its argument unchanged and updates no other total, so after a
     * quantity or unit price changes, the matching price keeps its old value until it is set
     * separately.
     */
    public void setTotalBookQuantity(BigDecimal totalBookQuantity) {
        this.totalBookQuantity = totalBookQuantity;
    }

    /**
     * Returns the stored reference; because BigDecimal is immutable, callers cannot change the
     * bean's value through it.
     */
    public BigDecimal getTotalBookQuantity() {
        return this.totalBookQuantity;
    }

    public void setTotalBookUnitPrice(BigDecimal totalBookUnitPrice) {
        this.totalBookUnitPrice = totalBookUnitPrice;
    }

    public BigDecimal getTotalBookUnitPrice() {
        return this.totalBookUnitPrice;
    }

    public void setTotalBookPrice(BigDecimal totalBookPrice) {
        this.totalBookPrice = totalBookPrice;
    }

    public BigDecimal getTotalBookPrice() {
        return this.totalBookPrice;
    }

    public void setTotalTrueQuantity(BigDecimal totalTrueQuantity) {
        this.totalTrueQuantity = totalTrueQuantity;
    }

    public BigDecimal getTotalTrueQuantity() {
        return this.totalTrueQuantity;
    }

    public void setTotalTrueUnitPrice(BigDecimal totalTrueUnitPrice) {
        this.totalTrueUnitPrice = totalTrueUnitPrice;
    }

    public BigDecimal getTotalTrueUnitPrice() {
        return this.totalTrueUnitPrice;
    }

    public void setTotalTruePrice(BigDecimal totalTruePrice) {
        this.totalTruePrice = totalTruePrice;
    }

    public BigDecimal getTotalTruePrice() {
        return this.totalTruePrice;
    }

    /**
     * The gain totals, like the loss totals below, are independent fields; nothing here derives
     * them from the difference between the book and actual quantities.
     */
    public void setTotalAddQuantity(BigDecimal totalAddQuantity) {
        this.totalAddQuantity = totalAddQuantity;
    }

    public BigDecimal getTotalAddQuantity() {
        return this.totalAddQuantity;
    }

    public void setTotalAddUnitPrice(BigDecimal totalAddUnitPrice) {
        this.totalAddUnitPrice = totalAddUnitPrice;
    }

    public BigDecimal getTotalAddUnitPrice() {
        return this.totalAddUnitPrice;
    }

    public void setTotalAddPrice(BigDecimal totalAddPrice) {
        this.totalAddPrice = totalAddPrice;
    }

    public BigDecimal getTotalAddPrice() {
        return this.totalAddPrice;
    }

    public void setTotalSubQuantity(BigDecimal totalSubQuantity) {
        this.totalSubQuantity = totalSubQuantity;
    }

    public BigDecimal getTotalSubQuantity() {
        return this.totalSubQuantity;
    }

    public void setTotalSubUnitPrice(BigDecimal totalSubUnitPrice) {
        this.totalSubUnitPrice = totalSubUnitPrice;
    }

    public BigDecimal getTotalSubUnitPrice() {
        return this.totalSubUnitPrice;
    }

    public void setTotalSubPrice(BigDecimal totalSubPrice) {
        this.totalSubPrice = totalSubPrice;
    }

    /**
     * The class defines no equals, hashCode or toString, so any such behaviour comes from Bean or
     * Object.
     */
    public BigDecimal getTotalSubPrice() {
        return this.totalSubPrice;
    }
}
