/*
 * A mutable holder for one BOM line tag. Unlike the other beans here it has no copy constructor,
 * so copying one means calling the setters.
 */
package com.beltabex.service.production.bom.bean;

import java.io.Serializable;

/**
 * BOM 物料项标签 (table t_sys_product_bom_wl_tag): a tag a BOM line can carry; tag 1 marks a computed BOM.
 */
public class BomTagBean implements Serializable {

    /**
     * tagId is a String, so any test on a tag value compares strings, not ints.
     */
    private String tagId;
    private String tagName;
    private String createTime;
    private String deleteTime;

    public BomTagBean() {
    }

    public String getTagId() {
        return tagId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }
}
