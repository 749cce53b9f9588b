/*
 * Writes per-line loss values and reads them back, and looks up loss categories by name, using the
 * same escaping and SqlEx builder as FinishDao.
 */
package com.beltabex.service.production.finish.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.finish.bean.LossBean;
import com.beltabex.service.production.finish.bean.LossValueBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class LossDao {

    // 转义字符串中的引号和反斜杠, 防止SQL注入; null 原样返回
    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Collects one insert per bean, in list order, into a single Transaction. An empty list gives
     * a transaction with no statements.
     */
    public Transaction createLossVal(List<LossValueBean> list) {
        Transaction tr = SqlEx.transaction();
        for (LossValueBean e : list) {
            tr.addEx(
                    SqlEx.insert("t_sys_production_loss_type_value").columnAndValue(
                            "LOSS_TYPE_VALUE_ID", e.getLossTypeValueId(),
                            "PRO_ID", e.getProId(),
                            "LOSS_TYPE_ID", e.getLossTypeId(),
                            "PRODUCTION_PRO_ID", e.getProductionProId(),
                            "LOSS_TYPE_VALUE", e.getLossTypeValue()
                    )
            );
        }
        return tr;
    }

    /**
     * finishItemId is a line's productionProId. Every matching value row comes back, with no
     * DELETE_TIME condition.
     */
    public List<LossValueBean> getLossValueByFinishItemId(String finishItemId) {
        return SqlEx.dql().select("*")
                .from("t_sys_production_loss_type_value")
                .where("PRODUCTION_PRO_ID = '" + escape(finishItemId) + "'")
                .toEntityList(LossValueBean.class);
    }

    /**
     * Matches the exact name on non-deleted categories, and limit(1) keeps the first if names
     * repeat.
     */
    public LossBean getLossByName(String name) {
        return SqlEx.dql().select("*")
                .from("t_sys_production_loss_type")
                .where("LOSS_TYPE_NAME = '" + escape(name) + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toEntity(LossBean.class);
    }

}
