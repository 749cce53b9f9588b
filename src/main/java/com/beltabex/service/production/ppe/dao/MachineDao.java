/*
 * Reads machine rows from t_sys_production_machine through the SqlEx query builder and maps them
 * to MachineBean. Rows whose DELETE_TIME is set are skipped.
 */
package com.beltabex.service.production.ppe.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.beltabex.service.production.ppe.bean.MachineBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class MachineDao {

    public List<MachineBean> getMachineList(int factId) {
        // factId 999 adds no factory clause; factId 3 gives DELETE_TIME IS NULL AND FACTID=3.
        return SqlEx.dql().select("*").from("t_sys_production_machine").where("DELETE_TIME IS NULL")
                .andIf(factId != 999, "FACTID=" + factId)
                .toEntityList(MachineBean.class);
    }

    /**
     * 根据设备类型获取设备列表
     *
     * @param factId   工厂ID，999 表示不按工厂过滤
     * @param typeList 设备类型的list
     */
    public List<MachineBean> getMachineListByType(int factId, List<Integer> typeList) {
        // typeList [2] becomes MACHINE_TYPE in (2). The service passes a one-element list for both
        // the mixed and the filling lists.
        return SqlEx.dql().select("*").from("t_sys_production_machine").where("DELETE_TIME IS NULL")
                .andIf(factId != 999, "FACTID=" + factId)
                .and("MACHINE_TYPE in ("+ SqlUtils.joinStrUnique(",", typeList)+")")
                .toEntityList(MachineBean.class);
    }

    public MachineBean getMachineById(Integer machineId){
        // Looks up by MACHINE_ID alone, with no factory filter; MachineServiceImpl checks the
        // result for null.
        return SqlEx.dql().select("*").from("t_sys_production_machine").where("DELETE_TIME IS NULL")
                .and("MACHINE_ID = '" + machineId + "'")
                .toEntity(MachineBean.class);
    }

}
