package com.beltabex.global.v1.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

/**
 * Query contract for production work orders, keyed by the production ID string.
 */
public interface ProductionLogic {
    /**
     * 根据PRO_ID 与 PRO_TYPE 与 NPC_ID 来查询 T_PRODUCTION_PRO
     */
    Record query_productionPro(String productionId, String pro_id, String npc_id);

    /**
     * 根据工单号查询详细产品
     */
    RecordSet query_production_person(String productionId);
}
