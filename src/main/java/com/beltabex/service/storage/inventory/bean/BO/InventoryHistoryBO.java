/*
 * Extends the inventory history bean with the same five display names as the inventory BO, held as
 * plain fields without logic.
 */
package com.beltabex.service.storage.inventory.bean.BO;

import com.beltabex.service.storage.inventory.bean.InventoryHistoryBean;
import java.io.Serializable;

/**
 * An InventoryHistory row with the names of its warehouse, rack, item, item type and unit.
 */
public class InventoryHistoryBO extends InventoryHistoryBean implements Serializable {

    private String kwName;
    private String rackName;
    private String proName;
    private String proTypeName;
    private String unitName;

    public InventoryHistoryBO() {
    }

    /**
     * Copies only the base fields and leaves kwName, rackName, proName, proTypeName and unitName
     * null. There is no constructor for the BO type, so this overload still drops those five names
     * when given an InventoryHistoryBO.
     */
    public InventoryHistoryBO(InventoryHistoryBean bean) {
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
