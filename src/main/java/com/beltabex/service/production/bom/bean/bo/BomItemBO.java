/*
 * Adds display data to a BOM line: names for its item, type and unit, plus root and computed
 * flags. None of these are derived here; each stays null until its setter runs.
 */
package com.beltabex.service.production.bom.bean.bo;

import com.beltabex.service.production.bom.bean.BomItemBean;
import java.io.Serializable;

/**
 * A BOM line with the names of its item, type and unit and whether the item is a BOM root.
 */
public class BomItemBO extends BomItemBean implements Serializable {

    private String itemName;
    private String itemTypeId;
    private String itemTypeName;
    private String unitName;
    /**
     * Boolean wrappers, so null, meaning never set, is distinct from false. Unboxing a null one in
     * a condition throws NullPointerException.
     */
    private Boolean isBomRoot;
    private String bomRootName;
    private Boolean isBomCompute;

    public BomItemBO() {
    }

    /**
     * Only the inherited part comes from bean, through BomItemBean's copy constructor; the seven
     * fields declared here start null.
     */
    public BomItemBO(BomItemBean bean) {
        super(bean);
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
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

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public Boolean getIsBomRoot() {
        return isBomRoot;
    }

    public void setIsBomRoot(Boolean isBomRoot) {
        this.isBomRoot = isBomRoot;
    }

    public String getBomRootName() {
        return bomRootName;
    }

    public void setBomRootName(String bomRootName) {
        this.bomRootName = bomRootName;
    }

    public Boolean getIsBomCompute() {
        return isBomCompute;
    }

    public void setIsBomCompute(Boolean isBomCompute) {
        this.isBomCompute = isBomCompute;
    }
}
