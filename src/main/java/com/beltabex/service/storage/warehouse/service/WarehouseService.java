/*
 * Declares the warehouse operations: listing organisations and warehouses a user may see, looking
 * up a single warehouse or rack, creating racks and flipping their status, and building
 * inbound/outbound summaries. Lookups that take an `int cache` are the general form, and the
 * overloads without it pass 0. The listing methods take a user id and a factory id, and an empty
 * user id means no permission filtering.
 */
package com.beltabex.service.storage.warehouse.service;

import com.mirifen.basedevss.base.data.RecordSet;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.storage.warehouse.bean.RackBean;
import com.beltabex.service.storage.warehouse.bean.bo.RackBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseOrgBO;

import java.util.List;

/**
 * 仓库信息
 */
public interface WarehouseService {

    /**
     * Returns the warehouse ids bound to the user, read straight from the DAO; an empty result is
     * what the list methods treat as having no permission.
     */
    List<String> getHouseAndOrgByUser(String userId, int factId);

    /**
     * 根据用户获取有权限的仓库列表
     * @return
     */
    List<WarehouseOrgBO> getOrgList();
    List<WarehouseOrgBO> getOrgList(String userId, int factId);
    List<WarehouseOrgBO> getProductionOrgList(String userId, int factId);
    List<WarehouseOrgBO> getPrepositionList(String userId, int factId);
    List<WarehouseBO> getHouseListByOrg(String orgHouseId);
    List<WarehouseBO> getHouseListByOrg(List<String> orgHouseIdList);
    List<WarehouseBO> getHouseListByOrg(String userId, String orgHouseId);

    /**
     * 获取单个仓库信息
     * @param id
     * @return
     */
    WarehouseBO getWarehouseById(String id) throws NotFoundOrderException;
    /**
     * The cache flag is passed unchanged to the DAO; both an empty id and a missing row raise
     * NotFoundOrderException.
     */
    WarehouseBO getWarehouseById(int cache, String id) throws NotFoundOrderException;
    WarehouseBO getWarehouseByRackCode(String rackCode) throws NotFoundOrderException;

    boolean createWarehouseRack(RackBean rackBean);  // 投入仓位
    RecordSet getRackByKw(String houseId, boolean isValid);  // 获取仓位
    boolean changeRackStatus(String rackId, String enable);  // 启用、停用 仓位
    RackBO getRackById(String rackId);
    RackBO getRackById(int cache, String rackId);
    List<RackBO> getRackDisableList(List<String> orgHouseIdList);

    /**
     * Follows parent ids upward until it reaches a warehouse whose parent id equals its own id.
     */
    WarehouseBO findHead(String houseId) throws NotFoundOrderException;

    /**
     * 获取仓库进销存
     * @param summaryDate 2016-01
     * @param itemType
     * @param itemId
     * @return
     */
    public RecordSet getWarehouseJXC(String summaryDate, String itemType, String itemId, String status, String houseId);


    /**
     * 获取进销存归档数据
     * @param endDate
     * @param beginDate
     * @return
     */
    public RecordSet getJXCResult(String beginDate, String endDate, String wlType, String wlName);
}
