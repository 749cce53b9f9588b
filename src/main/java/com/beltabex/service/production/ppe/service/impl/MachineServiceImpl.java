/*
 * Passes machine queries on to MachineDao. It fixes the machine type for the mixed and filling
 * lists, and wraps a single-machine lookup in a MachineBO.
 */
package com.beltabex.service.production.ppe.service.impl;

import com.beltabex.service.production.ppe.bean.MachineBean;
import com.beltabex.service.production.ppe.bean.bo.MachineBO;
import com.beltabex.service.production.ppe.dao.MachineDao;
import com.beltabex.service.production.ppe.service.MachineService;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class MachineServiceImpl implements MachineService {

    @Resource
    MachineDao machineDao;

    @Override
    public List<MachineBean> getMachineList(int factId) {
        return machineDao.getMachineList(factId);
    }

    // 设备类型 2：混料设备
    @Override
    public List<MachineBean> getMixedMachineList(int factId) {
        // A one-element list, so the DAO adds the clause MACHINE_TYPE in (2).
        return machineDao.getMachineListByType(factId, Arrays.asList(new Integer[]{2}));
    }

    // 设备类型 1：灌装设备
    @Override
    public List<MachineBean> getFillingMachineList(int factId) {
        return machineDao.getMachineListByType(factId, Arrays.asList(new Integer[]{1}));
    }

    @Override
    public MachineBO getMachineById(Integer machineId) {
        MachineBean bean = machineDao.getMachineById(machineId);
        // An id with no live row returns null here instead of a MachineBO, so callers must check
        // for null.
        if (bean == null) return null;

        MachineBO bo = toBO(bean);
        return bo;
    }

    /**
     * Public conversion step kept apart from getMachineById; it only calls the MachineBO copy
     * constructor.
     */
    public MachineBO toBO(MachineBean bean) {
        MachineBO bo = new MachineBO(bean);

        return bo;
    }
}
