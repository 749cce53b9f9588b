/*
 * Declares unit lookups that return units with their upper unit attached.
 */
package com.beltabex.service.base.unit.service;

import com.beltabex.service.base.unit.bean.bo.UnitBO;

import java.util.List;

public interface UnitService {
    UnitBO getUnitById(Integer unitId);

    List<UnitBO> getUnitList();
}
