/*
 * Extends a unit row with the upper unit's own row, which the service fills after the base fields
 * are copied through UnitBean's copy constructor.
 */
package com.beltabex.service.base.unit.bean.bo;

import com.beltabex.service.base.unit.bean.UnitBean;

public class UnitBO extends UnitBean {
    private UnitBean upperUnit;

    public UnitBO() {
    }

    public UnitBO(UnitBean unitBean) {
        super(unitBean);
    }

    public UnitBean getUpperUnit() {
        return upperUnit;
    }

    public void setUpperUnit(UnitBean upperUnit) {
        this.upperUnit = upperUnit;
    }
}
