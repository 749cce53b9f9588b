/*
 * Extends ProductionPlanBean with display names, a production date and the plan's item lines, and
 * implements Node so code written against Node can read a plan generically. The Node methods
 * delegate to this class's own data: the item list, the production date as the business date, and
 * a fixed IER id.
 */
package com.beltabex.service.production.plan.bean.bo;

import com.beltabex.service.production.core.data.bean.Node;
import com.beltabex.service.production.core.data.bean.NodeItem;
import com.beltabex.service.production.plan.bean.ProductionPlanBean;
import com.beltabex.service.production.plan.bean.ProductionPlanItemBean;

import java.util.List;

public class ProductionPlanBO extends ProductionPlanBean implements Node {

    private String planTypeName;            // 生产计划类型名
    private String statusName;
    private String productionDate;

    private List<ProductionPlanItemBean> planItemList;

    public ProductionPlanBO(){

    }

    public ProductionPlanBO(ProductionPlanBean productionPlanBean){
        super(productionPlanBean);
    }

    public String getPlanTypeName() {
        return planTypeName;
    }

    public void setPlanTypeName(String planTypeName) {
        this.planTypeName = planTypeName;
    }

    public List<ProductionPlanItemBean> getPlanItemList() {
        return planItemList;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public void setPlanItemList(List<ProductionPlanItemBean> planItemList) {
        this.planItemList = planItemList;
    }

    @Override
    public List<? extends NodeItem> getItemList() {
        // Returns the stored list as is, null if never set; the assignment to a NodeItem wildcard
        // list compiles only because ProductionPlanItemBean is a NodeItem.
        return getPlanItemList();
    }

    @Override
    public String getBusinessDate() {
        // The production date is kept as a plain string, and that same text is what Node callers
        // receive.
        return getProductionDate();
    }

    @Override
    public Integer getIERId() {
        // Returns the constant 50 for every plan, whatever its fields hold.
        return 50;
    }

    public String getProductionDate() {
        return productionDate;
    }

    public void setProductionDate(String productionDate) {
        this.productionDate = productionDate;
    }
}
