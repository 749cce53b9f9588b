/*
 * Holds one line of a storage work record as plain fields: item, rack, warehouse, unit, production
 * date, quantity, source document and bar code. WorkDao maps rows of erp_storage_work_item into
 * this type and writes its fields into inserts. WorkItemBO extends it, and WorkBO holds a list of
 * it. Its copy constructor is the way subclasses are built from an existing instance.
 */
package com.beltabex.service.storage.wrok.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class WorkItemBean implements Serializable {
    /**
     * The numeric unitId and the text unitName are stored separately, and no lookup here keeps
     * them in step.
     */
    private Integer unitId;            // 单位
    private String workItemId;         // 工作明细编号
    private String itemCode;           // 商品编码
    private String rackCode;           // 货架编码
    private String houseId;            // 仓库
    /**
     * A plain string, with no date format enforced here.
     */
    private String productionDate;     // 生产日期
    private String itemName;           // 商品名称
    private String unitName;           // 单位名称
    private String taskSourceCode;     // 来源单据
    /**
     * BigDecimal keeps the amount exact for decimal quantities. It is null until set.
     */
    private BigDecimal quantity;       // 数量
    private String barCode;  //  条形码

    public WorkItemBean() {
    }

    /**
     * Every field is a String, Integer or BigDecimal, all immutable, so the copy shares no mutable
     * state with bean and either one may be changed freely. A null bean throws
     * NullPointerException.
     */
    public WorkItemBean(WorkItemBean bean) {
        this.unitId= bean.unitId;          // 单位
        this.workItemId= bean.workItemId;       // 工作明细编号
        this.itemCode=bean.itemCode;         // 商品编码
        this.rackCode=bean.rackCode;         // 货架编码
        this.houseId=bean.houseId;           // 仓库
        this.productionDate=bean.productionDate;// 生产日期
        this.itemName=bean.itemName;         // 商品名称
        this.unitName=bean.unitName;       // 单位名称
        this.taskSourceCode=bean.taskSourceCode;// 来源单据
        this.quantity= bean.quantity;       // 数量
        this.barCode= bean.barCode;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getHouseId() {
        return houseId;
    }

    public void setHouseId(String houseId) {
        this.houseId = houseId;
    }

    public void setUnitId(Integer unitId) {
        this.unitId = unitId;
    }

    public Integer getUnitId() {
        return this.unitId;
    }


    public void setWorkItemId(String workItemId) {
        this.workItemId = workItemId;
    }

    public String getWorkItemId() {
        return this.workItemId;
    }


    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemCode() {
        return this.itemCode;
    }


    public void setRackCode(String rackCode) {
        this.rackCode = rackCode;
    }

    public String getRackCode() {
        return this.rackCode;
    }


    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }

    public String getProductionDate() {
        return this.productionDate;
    }


    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemName() {
        return this.itemName;
    }


    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitName() {
        return this.unitName;
    }


    public void setTaskSourceCode(String taskSourceCode) {
        this.taskSourceCode = taskSourceCode;
    }

    public String getTaskSourceCode() {
        return this.taskSourceCode;
    }


    /**
     * Accepts any value, including null or a negative amount, with no check.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getQuantity() {
        return this.quantity;
    }


}
