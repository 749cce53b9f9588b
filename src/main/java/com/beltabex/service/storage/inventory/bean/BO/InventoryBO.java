/*
 * Extends the inventory bean with five display names and adds no logic. The names are filled
 * separately from the base fields.
 */
package com.beltabex.service.storage.inventory.bean.BO;

import com.beltabex.service.storage.inventory.bean.InventoryBean;
import java.io.Serializable;

/**
 * An Inventory row with the names of its warehouse, rack, item, item type and unit.
 */
public class InventoryBO extends InventoryBean implements Serializable {

    private String kwName;
    private String rackName;
    private String proName;
    private String proTypeName;
    private String unitName;

    public InventoryBO() {
    }

    /**
     * Takes the base fields through the superclass constructor and leaves all five names null, so
     * a caller must set them after construction. This overload takes the base type, so an
     * InventoryBO passed here loses its names.
     */
    public InventoryBO(InventoryBean bean) {
        super(bean);
    }

    public String getKwName() {
        return kwName;
    }

    public void setKwName(String kwName) {
        this.kwName = kwName;
    }

    public String getRackName() {
        return rackName;
    }

    public void setRackName(String rackName) {
        this.rackName = rackName;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProTypeName() {
        return proTypeName;
    }

    public void setProTypeName(String proTypeName) {
        this.proTypeName = proTypeName;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
