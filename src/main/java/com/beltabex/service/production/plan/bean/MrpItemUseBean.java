/*
 * Records one material consumed by an MRP item line, linked to a higher entry through upperUseId.
 * It extends Bean and hands it the name erp_mrp_item_use. Its fields match MrpItemRootUseBean one
 * for one, but that class is not a Bean and passes no name. The getters and setters only read and
 * write the fields.
 */
package com.beltabex.service.production.plan.bean;

import com.beltabex.global.bean.Bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class MrpItemUseBean extends Bean implements Serializable {
    // 主键
    private String  useId;
    // MRP单子项Id
    private String mrpItemId;
    // 品种小类名
    private String useItemTypeName;
    // 单位
    private String unit;
    // 所耗物料名字
    private String useItemName;
    // 所耗物料id
    private String useItemId;
    // 所耗用量
    private BigDecimal quantity;
    // 上级耗用品
    private String upperUseId;

    /**
     * Every instance, copies included, passes this same name to the Bean base.
     */
    public MrpItemUseBean(){
        super("erp_mrp_item_use");
    }

    public MrpItemUseBean(MrpItemUseBean bean){
        // Calling this() first sets up the Bean base exactly as for a fresh bean. Only the eight
        // fields declared in this class are then copied from the source, and a null source throws
        // NullPointerException.
        this();
        this.useId = bean.useId;
        this.mrpItemId = bean.mrpItemId;
        this.useItemTypeName = bean.useItemTypeName;
        this.unit = bean.unit;
        this.useItemName = bean.useItemName;
        this.useItemId = bean.useItemId;
        this.quantity = bean.quantity;
        this.upperUseId = bean.upperUseId;
    }
    public String getUpperUseId() {
        return upperUseId;
    }

    public void setUpperUseId(String upperUseId) {
        this.upperUseId = upperUseId;
    }

    public String getUseItemTypeName() {
        return useItemTypeName;
    }

    public void setUseItemTypeName(String useItemTypeName) {
        this.useItemTypeName = useItemTypeName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    public String getMrpItemId() {
        return mrpItemId;
    }

    public void setMrpItemId(String mrpItemId) {
        this.mrpItemId = mrpItemId;
    }

    public String getUseItemName() {
        return useItemName;
    }

    public void setUseItemName(String useItemName) {
        this.useItemName = useItemName;
    }

    public String getUseItemId() {
        return useItemId;
    }

    public void setUseItemId(String useItemId) {
        this.useItemId = useItemId;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }
}
