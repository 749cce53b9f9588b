/*
 * Extends a stock apply bean with display names, its item list, an attached package plan and a
 * source object of any type, so one object can carry a stock apply with its related data. It only
 * holds values.
 */
package com.beltabex.service.storage.inventory.bean.BO;

import com.beltabex.service.deliver.bean.bo.PackagePlanBO;
import com.beltabex.service.storage.inventory.bean.StockApplyBean;
import com.beltabex.service.storage.inventory.bean.StockApplyItemBean;
import java.io.Serializable;
import java.util.List;

/**
 * A stock apply with its items and the names shown for its codes.
 */
public class StockApplyBO extends StockApplyBean implements Serializable {

    private String statusName;
    private String sourceCodeTypeName;
    private String applyTypeName;
    private String isBackName;
    private String kwName;
    /**
     * Serializing the BO succeeds only if the assigned list and its elements are serializable at
     * run time.
     */
    private List<StockApplyItemBean> stockApplyItemList;
    private PackagePlanBO packagePlan;
    /**
     * Typed Object, so callers must cast it to the type they stored, and a wrong cast throws
     * ClassCastException. Serializing the BO also requires the stored object to be serializable.
     */
    private Object sourceObj;

    public StockApplyBO() {
    }

    /**
     * Copies only the base fields. The names, the item list, packagePlan and sourceObj all start
     * null, and no constructor copies them from another StockApplyBO.
     */
    public StockApplyBO(StockApplyBean bean) {
        super(bean);
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getSourceCodeTypeName() {
        return sourceCodeTypeName;
    }

    public void setSourceCodeTypeName(String sourceCodeTypeName) {
        this.sourceCodeTypeName = sourceCodeTypeName;
    }

    public String getApplyTypeName() {
        return applyTypeName;
    }

    public void setApplyTypeName(String applyTypeName) {
        this.applyTypeName = applyTypeName;
    }

    public String getIsBackName() {
        return isBackName;
    }

    public void setIsBackName(String isBackName) {
        this.isBackName = isBackName;
    }

    public String getKwName() {
        return kwName;
    }

    public void setKwName(String kwName) {
        this.kwName = kwName;
    }

    public List<StockApplyItemBean> getStockApplyItemList() {
        return stockApplyItemList;
    }

    public void setStockApplyItemList(List<StockApplyItemBean> stockApplyItemList) {
        this.stockApplyItemList = stockApplyItemList;
    }

    public PackagePlanBO getPackagePlan() {
        return packagePlan;
    }

    public void setPackagePlan(PackagePlanBO packagePlan) {
        this.packagePlan = packagePlan;
    }

    public Object getSourceObj() {
        return sourceObj;
    }

    public void setSourceObj(Object sourceObj) {
        this.sourceObj = sourceObj;
    }
}
