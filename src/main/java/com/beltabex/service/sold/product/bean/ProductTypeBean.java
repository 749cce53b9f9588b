/*
 * Holds one product type record as five mutable fields, with no copy constructor and no logic.
 */
package com.beltabex.service.sold.product.bean;

import java.io.Serializable;

/**
 * 产品线/产品类型 (table t_sys_product_line).
 */
public class ProductTypeBean implements Serializable {

    private Integer proTypeId;
    private String proType;
    /**
     * createTime and deleteTime are both text, and this class neither parses nor checks them.
     */
    private String createTime;
    /**
     * Boxed Integer, so a record can leave it null. Unboxing an unset status throws
     * NullPointerException.
     */
    private Integer status;
    private String deleteTime;

    public ProductTypeBean() {
    }

    public Integer getProTypeId() {
        return proTypeId;
    }

    public void setProTypeId(Integer proTypeId) {
        this.proTypeId = proTypeId;
    }

    public String getProType() {
        return proType;
    }

    public void setProType(String proType) {
        this.proType = proType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }
}
