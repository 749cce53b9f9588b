/*
 * Serves three web methods. Each reads factId from the JSON request parameters, fetches a machine
 * list through MachineService and wraps it with BackResult.data. A missing factId falls back to
 * 999, which the DAO reads as all factories.
 */
package com.beltabex.service.production.ppe.servlet;

import com.mirifen.basedevss.base.web.webmethod.WebMethod;
import com.mirifen.repertory.channel.entity.BackResult;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.http.PreparedFilterServlet;
import com.beltabex.service.production.ppe.bean.MachineBean;
import com.beltabex.service.production.ppe.service.MachineService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Controller;

@Controller
public class MachineServlet extends PreparedFilterServlet {
    @Resource
    MachineService machineService;

    /**
     * 获取混料设备的列表
     */
    @WebMethod("v2_production_machine/getMixedMachineList")
    public Object getMixedMachineList(JsonParams q) {
        // A request of {} gives factId 999 and so every live mixing machine; {"factId":3} limits
        // the list to factory 3.
        int factId = q.getInt("factId", 999);
        List<MachineBean> list = machineService.getMixedMachineList(factId) ;
        return BackResult.data(list);
    }

    @WebMethod("v2_production_machine/getFillingMachineList")
    public Object getFillingMachineList(JsonParams q) {
        // Uses the same default as the mixed list; only the type the service passes differs (1
        // instead of 2).
        int factId = q.getInt("factId", 999);
        List<MachineBean> list = machineService.getFillingMachineList(factId) ;
        return BackResult.data(list);
    }

    /**
     * 获取所有设备的列表
     */
    @WebMethod("v2_production_machine/getMachineList")
    public Object getMachineList(JsonParams q) {
        int factId = q.getInt("factId", 999);
        List<MachineBean> list = machineService.getMachineList(factId);
        return BackResult.data(list);
    }
}
