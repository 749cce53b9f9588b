/*
 * Extends the warehouse row with houseId, houseName and a list of child WarehouseBO entries. The
 * copy constructor passes only the WarehouseBean part to super, so these three fields start null
 * and must be set afterwards.
 */
package com.beltabex.service.storage.warehouse.bean.bo;

import com.beltabex.service.storage.warehouse.bean.WarehouseBean;

import java.util.List;

/**
 * An organisation warehouse (LEVEL = 1) with the warehouses under it.
 */
public class WarehouseOrgBO extends WarehouseBean {

    private String houseId;
    private String houseName;
    /**
     * Null until setHouseList is called. The setter stores the given list itself, so later changes
     * to that list show here.
     */
    private List<WarehouseBO> houseList;

    public WarehouseOrgBO() {
    }

    public WarehouseOrgBO(WarehouseBean warehouseBean) {
        super(warehouseBean);
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public String getHouseName() {
        return houseName;
    }

    public void setHouseName(String houseName) {
        this.houseName = houseName;
    }

    public List<WarehouseBO> getHouseList() {
        return houseList;
    }

    public void setHouseList(List<WarehouseBO> houseList) {
        this.houseList = houseList;
    }
}
