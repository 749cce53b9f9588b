package com.beltabex.service.base.unit.service.impl;

import com.beltabex.service.base.unit.bean.UnitBean;
import com.beltabex.service.base.unit.bean.bo.UnitBO;
import com.beltabex.service.base.unit.dao.UnitDao;
import com.beltabex.service.base.unit.service.UnitService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class UnitServiceImpl implements UnitService {

    @Resource
    UnitDao unitDao;

    @Override
    public UnitBO getUnitById(Integer unitId) {
        // A missing row gives no unit.
        UnitBean unit = unitDao.getUnitById(unitId);
        if (unit == null) {
            return null;
        }
        UnitBO bo = new UnitBO(unit);
        // A unit with no upper id still runs a query, with "null" as the id.
        UnitBean upper = unitDao.getUnitById(unit.getUpperUnitId());
        bo.setUpperUnit(upper);

        return bo;
    }

    @Override
    public List<UnitBO> getUnitList() {
        List<UnitBean> list = unitDao.getUnitList();
        List<UnitBO> boList = new ArrayList<>();
        for (UnitBean unit : list) {
            UnitBO bo = new UnitBO(unit);
            // Goes through getUnitById, so a missing upper is left unset, and its own upper is
            // fetched too; that is two queries per upper on top of the list query.
            UnitBean upper = getUnitById(unit.getUpperUnitId());
            bo.setUpperUnit(upper);
            boList.add(bo);
        }

        return boList;
    }
}
