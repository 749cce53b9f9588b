/*
 * Carries one material line of a bill of materials: the material id, quantity, true quantity,
 * batch loss ratio, unit, creation time, owning BOM id and tags in both raw string and list form.
 * It has plain getters and setters plus a copy constructor that duplicates another line.
 */
package com.beltabex.service.production.bom.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class BomItemBean implements Serializable {


    //  物料id
    private String itemId;
    //  物料数量
    private BigDecimal quantity;
    //  批次损耗比例
    private BigDecimal batchLossRatio;
    //  创建时间
    private String createTime;

    /**
     * Id of the BOM this line belongs to; together with itemId it picks the row that
     * BomDao.removeItem deletes.
     */
    private String bomId;

    private Integer unitId;
    private BigDecimal trueQuantity;    //  去掉串码比例加密差值后的真实预计用量
    /**
     * List form of tag, which BeanBuild fills with the comma-separated parts of the tag string.
     * Setting either field does not update the other.
     */
    private List tagList;

    /**
     * Comma-separated tag string, stored as is in the TAG column.
     */
    private String tag;

    public BomItemBean() {
    }

    /**
     * Field-by-field shallow copy. References such as tagList and the BigDecimal values are
     * shared, so changing the copied tag list also changes the source's list.
     */
    public BomItemBean(BomItemBean bomItemBean) {
        this.bomId = bomItemBean.bomId;
        this.itemId = bomItemBean.itemId;
        this.quantity = bomItemBean.quantity;
        this.batchLossRatio = bomItemBean.batchLossRatio;
        this.createTime = bomItemBean.createTime;
        this.unitId = bomItemBean.unitId;
        this.tagList = bomItemBean.tagList;
        this.tag = bomItemBean.tag;
        this.trueQuantity = bomItemBean.trueQuantity;
    }

    public BigDecimal getTrueQuantity() {
        return trueQuantity;
    }

    public void setTrueQuantity(BigDecimal trueQuantity) {
        this.trueQuantity = trueQuantity;
    }

    public List getTagList() {
        return tagList;
    }

    public void setTagList(List tagList) {
        this.tagList = tagList;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBomId() {
        return bomId;
    }

    public void setBomId(String bomId) {
        this.bomId = bomId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getBatchLossRatio() {
        return batchLossRatio;
    }

    public void setBatchLossRatio(BigDecimal batchLossRatio) {
        this.batchLossRatio = batchLossRatio;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
