/*
 * Declares machine lookups by factory, by machine type and by id; MachineServiceImpl fulfils them
 * through MachineDao.
 */
package com.beltabex.service.production.ppe.service;

import com.beltabex.service.production.ppe.bean.MachineBean;
import com.beltabex.service.production.ppe.bean.bo.MachineBO;

import java.util.List;

public interface MachineService {

	List<MachineBean> getMachineList(int factId);

	List<MachineBean> getMixedMachineList(int factId);

    List<MachineBean> getFillingMachineList(int factId);

    MachineBO getMachineById(Integer machineId);
}
