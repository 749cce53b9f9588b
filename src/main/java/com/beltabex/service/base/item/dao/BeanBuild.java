/*
 * Maps raw database Records onto item and item type beans by column name. Each builder returns
 * null for a null or empty Record and otherwise reads every field with a null fallback. DAO
 * methods can therefore hand a query result straight in. The column names are the tables' own, so
 * a renamed column must change here and in ItemDao's insert and update lists together.
 */
package com.beltabex.service.base.item.dao;

import com.mirifen.basedevss.base.data.Record;
import com.beltabex.service.base.item.bean.ItemBean;
import com.beltabex.service.base.item.bean.ItemTypeBean;

public class BeanBuild {

    /**
     * Builds an item bean from a t_sys_wl row. Several columns map to differently named fields:
     * WL_TYPE to itemTypeName, WL_DW to unit, WL_CODE to code and MEMO to remark.
     */
    public static ItemBean buildItemBean(Record record){
        // Null or empty input gives null rather than a bean full of nulls. ItemDao's list methods
        // add that result to their lists as it is.
        if (record == null || record.isEmpty()){
            return null;
        }
        ItemBean itemBean = new ItemBean();
        itemBean.setItemId(record.getString("WL_ID",null));
        itemBean.setItemModel(record.getString("WL_MODEL",null));
        itemBean.setItemTypeName(record.getString("WL_TYPE",null));
        itemBean.setItemTypeId(record.getString("WL_TYPE_ID",null));
        itemBean.setFootItemTypeName(record.getString("FOOT_WL_TYPE",null));
        itemBean.setFootItemTypeId(record.getString("FOOT_WL_TYPE_ID",null));
        itemBean.setCode(record.getString("WL_CODE",null));
        itemBean.setRemark(record.getString("MEMO",null));
        itemBean.setName(record.getString("WL_NAME",null));
        itemBean.setSpec(record.getString("WL_SPEC",null));
        itemBean.setUnit(record.getString("WL_DW",null));
        // Numeric columns use typed getters: integers for the unit id, status flags and the IS_
        // columns, and decimals for price, supplier period, safe period and daily use.
        itemBean.setUnitId(record.getInteger("UNIT_ID",null));
        itemBean.setPrice(record.getDecimal("WL_PRICE",null));
        itemBean.setGysId(record.getString("GYS_ID",null));
        itemBean.setGysPeriod(record.getDecimal("GYS_PERIOD",null));
        itemBean.setSafePeriod(record.getDecimal("SAFE_PERIOD",null));
        // Times are read as strings, not date types, and the bean keeps them in that form.
        itemBean.setCreateTime(record.getString("CREATE_TIME",null));
        itemBean.setDailyUsed(record.getDecimal("WL_DAILY_USED",null));
        itemBean.setTransportType(record.getInteger("TRANSPORT_TYPE",null));
        itemBean.setSoldStatus(record.getInteger("SOLD_STATUS",null));
        itemBean.setPurchaseStatus(record.getInteger("PURCHASE_STATUS",null));
        itemBean.setBomStatus(record.getInteger("BOM_STATUS",null));
        itemBean.setProxyStatus(record.getInteger("PROXY_STATUS",null));
        itemBean.setSealStatus(record.getInteger("SEAL_STATUS",null));
        itemBean.setCreateUserId(record.getString("CREATE_USER_ID",null));
        itemBean.setCreateUserName(record.getString("CREATE_USER_NAME",null));
        itemBean.setDeleteTime(record.getString("DELETE_TIME",null));
        itemBean.setIsEstimateControl(record.getInteger("IS_ESTIMATE_CONTROL",null));
        itemBean.setIsOccupyTrueInventory(record.getInteger("IS_OCCUPY_TRUE_INVENTORY",null));
        itemBean.setIsOutProduction(record.getInteger("IS_OUT_PRODUCTION",null));
        itemBean.setDepartmentId(record.getString("DEPARTMENT_ID",null));
        return itemBean;
    }

    /**
     * Builds an item type bean. Its name comes from WL_TYPE_NAME, whereas an item row carries the
     * type name in WL_TYPE.
     */
    public static ItemTypeBean buildItemTypeBean(Record record){
        if (record == null || record.isEmpty()){
            return null;
        }
        ItemTypeBean itemTypeBean = new ItemTypeBean();
        itemTypeBean.setCreateTime(record.getString("CREATE_TIME",null));
        itemTypeBean.setItemTypeId(record.getString("WL_TYPE_ID",null));
        itemTypeBean.setItemTypeName(record.getString("WL_TYPE_NAME",null));
        itemTypeBean.setLevel(record.getInteger("LEVEL",null));
        itemTypeBean.setUpperId(record.getString("UPPER_ID",null));
        itemTypeBean.setRemark(record.getString("REMARK",null));
        itemTypeBean.setInnerCode(record.getString("INNER_CODE",null));
        return itemTypeBean;

    }




}
