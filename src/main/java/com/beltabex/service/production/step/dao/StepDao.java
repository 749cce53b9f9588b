/*
 * Reads production steps from erp_production_step through SqlEx, always excluding rows whose
 * DELETE_TIME is set.
 */
package com.beltabex.service.production.step.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.service.production.step.bean.StepBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class StepDao{
    
    /**
     * Rows come back ordered by the SORT column, which has no matching field on StepBean.
     */
    public List<StepBean> getList(){
        return SqlEx
                .dql()
                .select("*")
                .from("erp_production_step")
                .where("DELETE_TIME IS NULL")
                .orderBy("SORT")                                             
                .toEntityList(StepBean.class);
    }
        
    /**
     * Returns null both for an id that is not a whole number and for a missing or deleted row; for
     * example " 12 " is trimmed and matched as 12, while "12a" returns null without running a
     * query.
     */
    public StepBean getById(String id) {
        // STEP_ID 为整数编号，非数字的编号不对应任何工序
        Integer stepId = parseStepId(id);
        if (stepId == null) {
            return null;
        }
        return SqlEx
                .dql()
                .select("*")
                .from("erp_production_step")
                .where("STEP_ID = " + stepId.intValue())
                .and("DELETE_TIME IS NULL")
                .toEntity(StepBean.class);
    }

    /**
     * Only null or text that Integer.valueOf rejects gives null, so only a parsed integer is ever
     * placed into the where clause.
     */
    private static Integer parseStepId(String id) {
        if (id == null) {
            return null;
        }
        try {
            return Integer.valueOf(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
