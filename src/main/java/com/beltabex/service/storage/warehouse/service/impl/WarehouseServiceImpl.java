/*
 * Implements the warehouse service on top of WarehouseDao, turning DAO beans into BO objects whose
 * house id and name are copied from the bean's kw fields. The list methods first resolve the
 * user's permitted ids through checkGetHouseAndOrgByUser, then fetch organisations and fill each
 * one with its warehouses through getHouseListByOrg. A failed permission check ends in an empty
 * list rather than an exception. Rack and warehouse lookups go through the same DAO, and findHead
 * walks parent links. The two report methods merge or pivot the DAO's inbound, outbound and stock
 * record sets in memory.
 */
package com.beltabex.service.storage.warehouse.service.impl;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.StringUtil;
import com.beltabex.global.base.common.ListUtil;
import com.beltabex.global.base.exception.ExceptionFactory;
import com.beltabex.global.base.exception.NotAuthorityException;
import com.beltabex.global.base.exception.NotFoundOrderException;
import com.beltabex.service.storage.dispatch.dao.ConfigDao;
import com.beltabex.service.storage.warehouse.bean.RackBean;
import com.beltabex.service.storage.warehouse.bean.WarehouseBean;
import com.beltabex.service.storage.warehouse.bean.bo.RackBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseBO;
import com.beltabex.service.storage.warehouse.bean.bo.WarehouseOrgBO;
import com.beltabex.service.storage.warehouse.dao.WarehouseDao;
import com.beltabex.service.storage.warehouse.service.WarehouseService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.junit.Assert;
import org.springframework.stereotype.Service;

/**
 * 仓库
 */
@Service
public class WarehouseServiceImpl implements WarehouseService {

    @Resource
    WarehouseDao warehouseDao;

    @Resource
    ConfigDao warehouseDispatchDao;

    /**
     *         获取生产仓库
     */
    @Override
    public List<WarehouseOrgBO> getOrgList() {
        // An empty user id skips the permission check, so the DAO receives an empty id list.
        return getOrgList("", 999);
    }

    @Override
    public List<WarehouseOrgBO> getOrgList(String userId, int factId) {
        // A user with no bound warehouses throws NotAuthorityException, which is turned into an
        // empty result here.
        List<String> houseIdList = null;
        try {
            houseIdList = checkGetHouseAndOrgByUser(userId, factId);
        }
        catch (NotAuthorityException e) {
            return new ArrayList<>();
        }
        List<WarehouseBean> list = warehouseDao.getWarehouseOrgList(houseIdList);
        List<WarehouseOrgBO> orgList = new ArrayList<>();
        for (WarehouseBean e : list) {
            WarehouseOrgBO org = toOrgBO(e);
            // Each organisation's warehouses are loaded with the same user id, but
            // getHouseListByOrg always uses factory id 999, whatever factId was passed in.
            List<WarehouseBO> houseList = getHouseListByOrg(userId, org.getHouseId());
            org.setHouseList(houseList);
            orgList.add(org);
        }
        return orgList;
    }

    /**
     * 获取原辅料暂存仓库
     * @param userId
     * @param factId
     * @return
     */
    public List<WarehouseOrgBO> getPreList(String userId, int factId) {
        List<String> houseIdList = null;
        try {
            houseIdList = checkGetHouseAndOrgByUser(userId, factId);
        }
        catch (NotAuthorityException e) {
            return new ArrayList<>();
        }
        // Same flow as getOrgList except for the DAO query that selects the organisations.
        List<WarehouseBean> list = warehouseDao.getWarehousePreList(houseIdList);
        List<WarehouseOrgBO> orgList = new ArrayList<>();
        for (WarehouseBean e : list) {
            WarehouseOrgBO org = toOrgBO(e);
            List<WarehouseBO> houseList = getHouseListByOrg(userId, org.getHouseId());
            org.setHouseList(houseList);
            orgList.add(org);
        }
        return orgList;
    }

    /**
     * userId must not be null, since isEmpty is called on it. An empty id returns an empty list
     * without any check; a non-empty id with no bound warehouses throws.
     */
    private List<String> checkGetHouseAndOrgByUser(String userId, int factId) throws NotAuthorityException {
        if (userId.isEmpty())
            return new ArrayList<>();
        List<String> houseIdList = getHouseAndOrgByUser(userId, factId);
        if (houseIdList.isEmpty()) {
            throw ExceptionFactory.newNotAuthorityException(userId);
        }
        return houseIdList;
    }

    /**
     * 根据组织获取仓库
     * @param orgHouseId
     * @return
     */
    @Override
    public List<WarehouseBO> getHouseListByOrg(String orgHouseId) {
        return getHouseListByOrg("", orgHouseId);
    }

    @Override
    public List<WarehouseBO> getHouseListByOrg(List<String> orgHouseIdList) {
        List<WarehouseBO> list = new ArrayList<WarehouseBO>();
        // Each id goes through the one-argument overload, so this path applies no user filter;
        // repeated ids add their warehouses again.
        for (String orgHouseId : orgHouseIdList) {
            list.addAll(getHouseListByOrg(orgHouseId));
        }
        return list;
    }

    @Override
    public List<WarehouseBO> getHouseListByOrg(String userId, String orgHouseId) {
        List<String> houseIdList = null;
        try {
            houseIdList = checkGetHouseAndOrgByUser(userId, 999);
        }
        catch (NotAuthorityException e) {
            return new ArrayList<>();
        }
        List<WarehouseBO> list = new ArrayList<WarehouseBO>();
        List<WarehouseBean> list1 = warehouseDao.getHouseListByOrg(houseIdList, orgHouseId);
        for (WarehouseBean e : list1) {
            WarehouseBO house = toBO(e);
            list.add(house);
        }
        return list;
    }

    @Override
    public List<RackBO> getRackDisableList(List<String> orgHouseIdList) {
        // The "houseId" attribute of every warehouse under the given organisations becomes the
        // filter for a rack query with status code "2".
        List<WarehouseBO> houseList = getHouseListByOrg(orgHouseIdList);
        List<String> houseIdList = ListUtil.getAttrList(houseList, "houseId");
        List<RackBean> list = warehouseDao.getRackList(houseIdList, "2");
        List<RackBO> boList = new ArrayList<>();
        for (RackBean e : list) {
            RackBO bo = toRackBO(e);
            boList.add(bo);
        }
        return boList;
    }

    /**
     * The BO is built from the whole bean, and then house id and name are overwritten with the
     * bean's kw id and kw name.
     */
    public WarehouseBO toBO(WarehouseBean bean) {
        WarehouseBO house = new WarehouseBO(bean);
        house.setHouseId(bean.getKwId());
        house.setHouseName(bean.getKwName());
        return house;
    }

    public WarehouseOrgBO toOrgBO(WarehouseBean bean) {
        WarehouseOrgBO house = new WarehouseOrgBO(bean);
        house.setHouseId(bean.getKwId());
        house.setHouseName(bean.getKwName());
        house.setFactid(bean.getFactid());
        return house;
    }

    @Override
    public List<WarehouseOrgBO> getProductionOrgList(String userId, int factId) {
        return getOrgList(userId, factId);
    }

    @Override
    public List<WarehouseOrgBO> getPrepositionList(String userId, int factId) {
        return getPreList(userId, factId);
    }


    @Override
    public WarehouseBO getWarehouseById(String id) throws NotFoundOrderException {
        return getWarehouseById(0, id);
    }

    @Override
    public WarehouseBO getWarehouseById(int cache, String id) throws NotFoundOrderException {
        // An empty id is rejected before any DAO call, so the DAO only ever receives non-empty
        // ids.
        if (StringUtil.isEmpty(id))
            throw ExceptionFactory.newNotFoundOrder(id);

        WarehouseBean bean = warehouseDao.getWarehouseById(cache, id);
        if (bean == null)
            throw ExceptionFactory.newNotFoundOrder(id);

        WarehouseBO bo = toBO(bean);
        return bo;
    }

    @Override
    public boolean createWarehouseRack(RackBean rackBean) {
        return warehouseDao.createWarehouseRack(rackBean);
    }

    @Override
    public RecordSet getRackByKw(String houseId, boolean isValid) {
        RecordSet rs = warehouseDao.getRackByKw(houseId, isValid);
        return rs;
    }

    @Override
    public boolean changeRackStatus(String rackId, String enable) {
        // Inverts the flag it receives, so callers pass the rack's current state. For example, "1"
        // is stored as "0", while "0", null or any other value is stored as "1".
        if ("1".equals(enable)) {
            enable = "0";
        }
        else {
            enable = "1";
        }
        return warehouseDao.changeRackStatus(rackId, enable);
    }

    @Override
    public RackBO getRackById(String rackId) {
        return getRackById(0, rackId);
    }

    @Override
    public RackBO getRackById(int cache, String rackId) {
        RackBean bean = warehouseDao.getRackById(cache, rackId);
        if (bean == null) {
            return null;
        }
        // Copies kw name and id into the house fields before the BO is built from the bean, so the
        // BO carries them.
        bean.setHouseName(bean.getKwName());
        bean.setHouseId(bean.getKwId());
        return toRackBO(bean);
    }

    public RackBO toRackBO(RackBean bean) {
        RackBO rack = new RackBO(bean);
        return rack;
    }

    /**
     * Same conversion as getRackById, looked up by rack code and without a cache flag; returns
     * null when no rack matches.
     */
    public RackBO getRackByCode(String rackCode) {
        RackBean bean = warehouseDao.getRackByCode(rackCode);
        if (bean == null) {
            return null;
        }

        bean.setHouseName(bean.getKwName());
        bean.setHouseId(bean.getKwId());
        return toRackBO(bean);
    }

    @Override
    public WarehouseBO getWarehouseByRackCode(String rackCode) throws NotFoundOrderException {
        // An unknown rack code throws; otherwise the rack's house id goes through
        // getWarehouseById, which throws again if that warehouse is missing.
        RackBO rack = getRackByCode(rackCode);
        if (rack == null) {
            throw ExceptionFactory.newNotFoundOrder(rackCode);
        }
        WarehouseBO warehouse = getWarehouseById(rack.getHouseId());
        return warehouse;
    }

    @Override
    public List<String> getHouseAndOrgByUser(String userId, int factId) {
        return warehouseDao.getWarehouseByUserId(userId, factId);
    }

    @Override
    public WarehouseBO findHead(String houseId) throws NotFoundOrderException {
        // Ends only when some ancestor is its own parent. A parent id that matches no warehouse
        // stops the walk with NotFoundOrderException.
        WarehouseBO bo = getWarehouseById(houseId);
        while (!isHead(bo)) {
            bo = getWarehouseById(bo.getFid());
        }
        return bo;
    }

    public boolean isHead(WarehouseBean bean) {
        // A warehouse counts as head when its parent id equals its own kw id; the parent id must
        // not be null.
        if (!bean.getFid().equals(bean.getKwId())) {
            return false;
        }
        return true;
    }

    @Override
    public RecordSet getWarehouseJXC(String summaryDate, String itemType, String itemId, String status, String houseId) {

        // Both queries take the same filters; the outbound set is merged into the inbound set by
        // item_id.
        RecordSet oRecordSet = warehouseDao.getWarehouseOutboundInfo(summaryDate, itemType, itemId, status, houseId);

        RecordSet iRecordSet = warehouseDao.getWarehouseInboundInfo(summaryDate, itemType, itemId, status, houseId);

        RecordSet rs = null;
        for (Record record : iRecordSet) {

            String item_id = record.getString("item_id");
            // Collects the outbound rows that share this item_id; only the first one's values are
            // copied.
            rs = oRecordSet.contains("item_id",item_id);
            //包含相同ITEM_ID出库数据
            if(rs.size() != 0){
                Record r = rs.get(0);
                record.put("outbound_count",r.getString("outbound_count"));
                record.put("outbound_amount",r.getString("outbound_amount"));
                record.put("OUTBOUND_VAT_EXCLUDED_PRICE",r.getString("OUTBOUND_VAT_EXCLUDED_PRICE"));
                // Removing the matched outbound rows leaves only items that have no inbound row.
                // For example, inbound A,B with outbound A,C gives A merged, B with blank outbound
                // fields and C left over.
                oRecordSet.remove(rs);
            }else {
                record.put("outbound_count","");
                record.put("outbound_amount","");
                record.put("OUTBOUND_VAT_EXCLUDED_PRICE","");
            }

        }

        // Items that only have outbound rows get blank inbound fields and are appended after the
        // inbound rows, so each item appears once.
        for (Record record : oRecordSet) {
            record.put("inbound_count","");
            record.put("inbound_amount","");
            record.put("INBOUND_VAT_EXCLUDED_PRICE","");
            iRecordSet.add(record);
        }

        return iRecordSet;
    }

	@Override
	public RecordSet getJXCResult(String beginDate, String endDate, String wlType, String wlName) {

        /**
         * 1. 获取物料列表
         * 2. 根据物料列表和时间区间获取 入库、出库、库存情况
         * 3. 生成进销存数据列表
         * 4. 返回数据
         */
        DateUtils.getMonth(beginDate);
        DateUtils.getYear(beginDate);


        // 物料清单
        RecordSet wls;
        // A non-empty material name takes priority over the type; wlName must not be null.
        if(!wlName.isEmpty()) {
            wls = GlobalLogics.getWl().getWlLikeName(wlName);
        }
        else {
            wls = GlobalLogics.getWl().getWlByType(wlType);
        }
        String[] wlIds = wls.getStringColumnValue("WL_ID");
        // Throws an AssertionError with the given message when no material matches, before any
        // warehouse query runs.
        Assert.assertTrue("找不到物料", wlIds.length > 0);

        // Each table is fetched once for the whole date range and all material ids, then searched
        // in memory for each day.
        RecordSet inboundTable = warehouseDao.getWarehouseInboundInfo(beginDate, endDate, wlIds);
        RecordSet outboundTable = warehouseDao.getWarehouseOutboundInfo(beginDate, endDate, wlIds);
        RecordSet stockTable = warehouseDao.getWarehouseInventoryInfo(beginDate, endDate, wlIds);

        // The loop below is inclusive, so a diff of 2 produces three dates, from beginDate through
        // two days later.
        int diff = (int)DateUtils.getDateDiff(beginDate, endDate);

        for(Record wl : wls){
            String wlId = wl.getString("WL_ID");

            Record jxcData = new Record();
            for(int i= 0; i <= diff; i++) {
                Record info = new Record();
                String date = DateUtils.getAddDateByDay(beginDate, i, "yyyy-MM-dd");
                // Inbound and outbound rows match on their time column and item_id, and stock rows
                // on history_date and pro_id; any field absent from the match reads as "0".
                Record iRecord = inboundTable.findEq("inbound_time", date, "item_id", wlId);
                Record oRecord = outboundTable.findEq("outbound_time", date, "item_id", wlId);
                Record sRecord = stockTable.findEq("history_date", date, "pro_id", wlId);
                info.set("inbound_count", iRecord.getString("inbound_count", "0"));
                info.set("inbound_amount", iRecord.getString("inbound_amount", "0"));
                info.set("INBOUND_VAT_EXCLUDED_PRICE", iRecord.getString("INBOUND_VAT_EXCLUDED_PRICE", "0"));
                info.set("outbound_count", oRecord.getString("outbound_count", "0"));
                info.set("outbound_amount", oRecord.getString("outbound_amount", "0"));
                info.set("OUTBOUND_VAT_EXCLUDED_PRICE", oRecord.getString("OUTBOUND_VAT_EXCLUDED_PRICE", "0"));
                info.set("inventory", sRecord.getString("inventory", "0"));
                // Each day's figures are stored under its yyyy-MM-dd string, giving one entry per
                // day for the material.
                jxcData.set(date, info);
            }
            // The material records are updated in place, and the same wls set they belong to is
            // returned.
            wl.set("jxcData", jxcData);
        }
		
		return wls;
	}
}
