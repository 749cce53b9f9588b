/*
 * A mutable holder for one BOM type row, with an Integer id and status and no copy constructor.
 */
package com.beltabex.service.production.bom.bean;

import java.io.Serializable;

/**
 * BOM 类型 (table t_sys_product_bom_type).
 */
public class BomTypeBean implements Serializable {

    /**
     * Integer, matching BomBean.bomTypeId, so the two can be matched with equals; == on Integer
     * compares references.
     */
    private Integer bomTypeId;
    private String bomTypeName;
    private Integer status;

    public BomTypeBean() {
    }

    public Integer getBomTypeId() {
        return bomTypeId;
    }

    public void setBomTypeId(Integer bomTypeId) {
        this.bomTypeId = bomTypeId;
    }

    public String getBomTypeName() {
        return bomTypeName;
    }

    public void setBomTypeName(String bomTypeName) {
        this.bomTypeName = bomTypeName;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
