/*
 * A mutable holder for one item type row. Its only behavior is a copy constructor and one
 * getter/setter pair per field.
 */
package com.beltabex.service.base.item.bean;

import java.io.Serializable;

/**
 * 物品类型 (item type row): columns mapped in dao.BeanBuild.buildItemTypeBean.
 */
public class ItemTypeBean implements Serializable {

    private String itemTypeId;
    private String itemTypeName;
    /**
     * level is the only numeric field. It is an Integer, so it is null until set, and unboxing it
     * then throws NullPointerException.
     */
    private Integer level;
    private String upperId;
    private String remark;
    private String innerCode;
    private String createTime;

    public ItemTypeBean() {
    }

    /**
     * Copies all seven fields from bean, which must not be null. All of them are Strings or an
     * Integer, so the copy and the source change independently afterwards.
     */
    public ItemTypeBean(ItemTypeBean bean) {
        this.itemTypeId = bean.itemTypeId;
        this.itemTypeName = bean.itemTypeName;
        this.level = bean.level;
        this.upperId = bean.upperId;
        this.remark = bean.remark;
        this.innerCode = bean.innerCode;
        this.createTime = bean.createTime;
    }

    public String getItemTypeId() {
        return itemTypeId;
    }

    public void setItemTypeId(String itemTypeId) {
        this.itemTypeId = itemTypeId;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getUpperId() {
        return upperId;
    }

    public void setUpperId(String upperId) {
        this.upperId = upperId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getInnerCode() {
        return innerCode;
    }

    public void setInnerCode(String innerCode) {
        this.innerCode = innerCode;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
