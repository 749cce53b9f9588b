/*
 * Exposes the unit list as a web method and wraps the service result unchanged in BackResult.data.
 */
package com.beltabex.service.base.unit.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.service.base.unit.bean.bo.UnitBO;
import com.beltabex.service.base.unit.service.UnitService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

/**
 * 单位
 */

@Controller
public class UnitServlet extends PreparedFilterServlet {

    @Resource
    UnitService unitService;

    @WebMethod("v2_unit/getUnitList")
    public Object getUnitList() {
        // Each listed unit carries its upper unit, which the service fetches separately for each
        // unit, so the cost of this call grows with the number of units.
        List<UnitBO> list = unitService.getUnitList();
        return BackResult.data(list);
    }

}
