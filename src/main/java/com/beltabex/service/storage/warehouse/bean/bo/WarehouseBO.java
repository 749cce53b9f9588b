package com.beltabex.service.storage.warehouse.bean.bo;

import com.beltabex.service.storage.warehouse.bean.WarehouseBean;

/**
 * A warehouse row with its id and name also under houseId/houseName, as the services pass them on.
 */
public class WarehouseBO extends WarehouseBean {

    private String houseId;
    private String houseName;

    public WarehouseBO() {
    }

    public WarehouseBO(WarehouseBean warehouseBean) {
        // Only the base fields are copied; houseId and houseName stay null until set.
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
}
