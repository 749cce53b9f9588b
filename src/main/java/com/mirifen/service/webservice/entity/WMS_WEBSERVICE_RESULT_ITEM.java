/*
 * A serializable bean describing an item: code, name, spec, item type name, and unit id and name.
 * Every property is a plain getter and setter pair with no checks.
 */
package com.mirifen.service.webservice.entity;

import java.io.Serializable;

public class WMS_WEBSERVICE_RESULT_ITEM implements Serializable {

    private String code;
    private String name;
    private String spec;
    private String itemTypeName;
    /**
     * The unit id is an Integer, so it may be null when no unit was set.
     */
    private Integer unitId;
    private String unitName;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getItemTypeName() {
        return itemTypeName;
    }

    public void setItemTypeName(String itemTypeName) {
        this.itemTypeName = itemTypeName;
    }

    public Integer getUnitId() {
        return unitId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

}
