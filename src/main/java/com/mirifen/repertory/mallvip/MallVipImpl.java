/*
 * Runs a mall VIP program against SQL tables. Its admin methods maintain level conditions, level
 * rewards, per-level rights, tasks and task rewards. Order-driven methods work out a customer's
 * level from a count of completed orders, then link that customer to the tasks and rewards of
 * every level reached and log each change. Other methods grant rewards and finish tasks, assemble
 * the member-center and task pages, and queue or send reminder and level-up template messages.
 * Per-customer state lives in the tables and in two memcached entries (VIP row and center page)
 * that every level change or reward claim must clear.
 */
package com.mirifen.repertory.mallvip;

import com.alibaba.fastjson.JSON;
import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.conf.GlobalConfig;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.sql.SQLExecutor;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.Initializable;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.util.json.JsonUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.HttpRequest;
import com.mirifen.common.MessageQueue;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.common.cache.SpyMemcachedUtil;
import com.mirifen.common.sensors.SensorsEventConstant;
import com.mirifen.entity.t_mall_customer;
import com.mirifen.entity.t_mall_customer_vip_condition;
import com.mirifen.entity.t_mall_customer_vip_rewards;
import com.mirifen.entity.t_mall_customer_vip_rewards_relation;
import com.mirifen.entity.t_mall_customer_vip_rights;
import com.mirifen.entity.t_mall_customer_vip_tasks;
import com.mirifen.entity.t_mall_customer_vip_tasks_rewards;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateData;
import com.mirifen.weixinapi.core.req.model.message.template.TemplateVipLevelUpNoticeMessage;
import com.mirifen.weixinapi.wxsendmsg.JwTemplateMessageAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * Declares no fields of its own. Queries go through getSqlExecutor_Read, and writes go through
 * getSqlExecutor or getSqlExecutorExtend. Every statement is built as a string, and text values
 * pass through escapeSql, so any new query must quote them the same way. Per-customer cache
 * entries use a fixed key prefix plus the customer ID: one entry holds the VIP row and the other
 * holds the assembled center page.
 */
public class MallVipImpl extends SQLExecutorBase implements Initializable, MallVipLogic {

    /**
     * Returns all level-condition rows ordered by LEVEL. Callers depend on that order:
     * getMaxLevelOrderShort reads the last row as the highest level, and the page builders emit
     * their per-level blocks in this order.
     */
    @Override
    public RecordSet conditionList() {
        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_customer_vip_condition t1  WHERE 1=1 ORDER BY LEVEL";
        // Prefixes each column with the alias. A field list such as A,B,C becomes t1.A,t1.B,t1.C,
        // and that string replaces the {0} placeholder below.
        String soldListColumn = "t1." + t_mall_customer_vip_condition.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);
        return se.executeRecordSet(sql, null);
    }

    @Override
    public Record getCondition(String id) {
        return queryIdentity(t_mall_customer_vip_condition.class, id);
    }

    /**
     * A null or empty ID marks a new row. The method sets a freshly generated string ID on the
     * caller's entity and inserts it. Any other ID updates the existing row. Because the entity is
     * changed in place, the caller can read the new ID after an insert.
     */
    @Override
    public ServiceResult saveVipCondition(t_mall_customer_vip_condition vipCondition) {
        ServiceResult sr = null;
        if (vipCondition.getId() == null || "".equals(vipCondition.getId())) {
            vipCondition.setId(RandomUtils.generateStrId());
            sr = insertIdentity(t_mall_customer_vip_condition.class, vipCondition);
        } else {
            sr = updateIdentity(t_mall_customer_vip_condition.class, vipCondition);
        }
        return sr;
    }

    /**
     * Deletes only the condition row by ID. Rights, rewards and tasks rows that carry the same
     * LEVEL value are left untouched.
     */
    @Override
    public void deleteVipCondition(String id) {
        ServiceResult result = new ServiceResult();
        queryIdentity(t_mall_customer_vip_condition.class, id);
        result = deleteIdentity(t_mall_customer_vip_condition.class, id);
    }

    /**
     * For REWARD_TYPE 1, REWARD_DATA holds a cash-ticket batch ID, so the subquery replaces it
     * with that batch's name for display. Other types return REWARD_DATA unchanged. Rows are
     * sorted by level, and higher STATUS values come first within a level.
     */
    @Override
    public RecordSet rewardsList() {
        SQLExecutor se = getSqlExecutor_Read();
        String sql = "select ID,LEVEL,REWARD_NAME,REWARD_TYPE,IF(REWARD_TYPE=1,(SELECT TICKET_BATCH_NAME FROM t_mall_cashticket_batch WHERE TICKET_BATCH_ID = t1.REWARD_DATA),REWARD_DATA) AS REWARD_DATA,STATUS from t_mall_customer_vip_rewards t1  WHERE 1=1 ORDER BY LEVEL,STATUS DESC";
        return se.executeRecordSet(sql, null);
    }

    @Override
    public Record getReward(String id) {
        return queryIdentity(t_mall_customer_vip_rewards.class, id);
    }

    /**
     * Uses the same insert-or-update rule on the ID as saveVipCondition.
     */
    @Override
    public ServiceResult saveVipRewards(t_mall_customer_vip_rewards vipRewards) {
        ServiceResult sr = null;
        if (vipRewards.getId() == null || "".equals(vipRewards.getId())) {
            vipRewards.setId(RandomUtils.generateStrId());
            sr = insertIdentity(t_mall_customer_vip_rewards.class, vipRewards);
        } else {
            sr = updateIdentity(t_mall_customer_vip_rewards.class, vipRewards);
        }
        return sr;
    }

    /**
     * Removes the reward definition only. Existing customer reward-relation rows that reference
     * its ID are not touched here.
     */
    @Override
    public void deleteVipRewards(String id) {
        deleteIdentity(t_mall_customer_vip_rewards.class, id);
    }

    /**
     * Lists each distinct level defined in the condition table. Admin screens can use these as the
     * columns of the rights grid built by rightsList.
     */
    @Override
    public RecordSet rightsLevels() {
        String sql = "SELECT DISTINCT LEVEL FROM t_mall_customer_vip_condition ORDER BY LEVEL";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    /**
     * Pivots the rights table, which stores one row per right per level, into one record per
     * RIGHT_ID. Each level's row ID, HAS_RIGHT flag and RIGHT_DATA become keys suffixed with the
     * level number.
     */
    @Override
    public RecordSet rightsList() {
        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_customer_vip_condition t1  WHERE 1=1 ORDER BY LEVEL";
        String soldListColumn = "t1." + t_mall_customer_vip_condition.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);
        se.executeRecordSet(sql, null);
        sql0 = "select {0} from t_mall_customer_vip_rights t1  WHERE 1=1 ORDER BY RIGHT_ID,LEVEL";
        soldListColumn = "t1." + t_mall_customer_vip_rights.allFields.replace(",", ",t1.");
        sql = MessageFormat.format(sql0, soldListColumn);
        RecordSet vipRights = se.executeRecordSet(sql, null);
        RecordSet rtnSet = new RecordSet();
        Record rtnRecord = new Record();
        // Grouping works only because the query sorts by RIGHT_ID, which keeps all rows of a right
        // together. Example: rows (R1, level 1, HAS_RIGHT 1) and (R1, level 2, HAS_RIGHT 0) give
        // one record with RIGHT_ID R1, ID_1, LEVEL_1 = 1, ID_2 and LEVEL_2 = 0. Rows with an empty
        // RIGHT_ID match neither branch and are dropped.
        for (Record vipRight : vipRights) {
            String currentRightId = vipRight.getString("RIGHT_ID", "");
            // Same RIGHT_ID as the record being built, so only the per-level keys are added. A
            // missing LEVEL falls back to the suffix 0.
            if (StringUtils.isNotEmpty(currentRightId) && currentRightId.equals(rtnRecord.getString("RIGHT_ID", ""))) {
                rtnRecord.set("ID_" + vipRight.getString("LEVEL", "0"), vipRight.getString("ID", ""));
                rtnRecord.set("LEVEL_" + vipRight.getString("LEVEL", "0"), vipRight.getString("HAS_RIGHT", "0"));
                rtnRecord.set("DATA_" + vipRight.getString("LEVEL", "0"), vipRight.getString("RIGHT_DATA", "0"));
            } else if (StringUtils.isNotEmpty(currentRightId) && !currentRightId.equals(rtnRecord.getString("RIGHT_ID", ""))) {
                // On the first row the working record is still empty, so nothing is flushed. Later
                // rows flush the finished record of the previous right before starting a new one.
                if (rtnRecord.has("RIGHT_ID")) {
                    rtnSet.add(rtnRecord);
                }
                rtnRecord = new Record();
                rtnRecord.set("RIGHT_ID", vipRight.getString("RIGHT_ID", ""));
                rtnRecord.set("RIGHT_TYPE", vipRight.getString("RIGHT_TYPE", ""));
                rtnRecord.set("RIGHT_NAME", vipRight.getString("RIGHT_NAME", ""));
                rtnRecord.set("STATUS", vipRight.getString("STATUS", "0"));
                rtnRecord.set("ID_" + vipRight.getString("LEVEL", "0"), vipRight.getString("ID", ""));
                rtnRecord.set("LEVEL_" + vipRight.getString("LEVEL", "0"), vipRight.getString("HAS_RIGHT", "0"));
                rtnRecord.set("DATA_" + vipRight.getString("LEVEL", "0"), vipRight.getString("RIGHT_DATA", "0"));
            }
        }
        // The loop only flushes when a new RIGHT_ID appears, so the last group is added here. With
        // no rights rows the result stays empty.
        if (rtnRecord.has("RIGHT_ID")) {
            rtnSet.add(rtnRecord);
        }
        return rtnSet;
    }

    /**
     * All rows of one RIGHT_ID share these columns, so DISTINCT plus LIMIT 1 returns one summary
     * row for the right, or an empty record when the ID is unknown.
     */
    @Override
    public Record getRight(String rightId) {
        String sql = "select distinct RIGHT_ID,RIGHT_TYPE,RIGHT_NAME,IS_SHOW,STATUS from t_mall_customer_vip_rights t1  WHERE 1=1 and RIGHT_ID = '" + escapeSql(rightId) + "' limit 1";
        return getSqlExecutor_Read().executeRecord(sql, null);
    }

    @Override
    public t_mall_customer_vip_rights getRightById(String id) {
        return queryEntity(t_mall_customer_vip_rights.class, id);
    }

    /**
     * A right is stored as one row per level, all sharing a RIGHT_ID. A new right gets a generated
     * RIGHT_ID and one inserted row for each level above 0. Saving an existing right updates the
     * shared columns and fills in any level that has no row yet. The returned result is that of
     * the last insert, or an empty ServiceResult when nothing was inserted.
     */
    @Override
    public ServiceResult saveVipRights(t_mall_customer_vip_rights vipRights) {
        ServiceResult sr = new ServiceResult();
        if (vipRights.getRightId() == null || "".equals(vipRights.getRightId())) {
            vipRights.setRightId(RandomUtils.generateStrId());
            // Every level row of a newly created right starts with HAS_RIGHT 0. Rights are
            // switched on per level later through updateVipRights or rightsChangeStatus.
            vipRights.setHasRight("0");
            SQLExecutor se = getSqlExecutor_Read();
            String sql0 = "select {0} from t_mall_customer_vip_condition t1  WHERE 1=1 ORDER BY LEVEL";
            String soldListColumn = "t1." + t_mall_customer_vip_condition.allFields.replace(",", ",t1.");
            String sql = MessageFormat.format(sql0, soldListColumn);
            RecordSet vipLevels = se.executeRecordSet(sql, null);
            for (Record level : vipLevels) {
                Integer lv = (int) level.getInt("LEVEL", 0);
                // Level 0 or missing levels never get a rights row, so customers at level 0 match
                // no right in checkVipRight or checkVipRightByType.
                if (lv <= 0) {
                    continue;
                }
                // The same entity object is reused for every level. Each pass therefore sets a
                // fresh row ID and the level before inserting, and all rows carry the same name,
                // type and status.
                vipRights.setId(RandomUtils.generateStrId());
                vipRights.setLevel(lv);
                sr = insertIdentity(t_mall_customer_vip_rights.class, vipRights);
            }
        } else {
            // Updates only the columns shared by every level row of the right, matched by
            // RIGHT_ID. Per-level data such as HAS_RIGHT and RIGHT_DATA is left as it was.
            String updateSql = "UPDATE t_mall_customer_vip_rights SET RIGHT_NAME = '"
                    + escapeSql(vipRights.getRightName()) + "',RIGHT_TYPE = '" + escapeSql(vipRights.getRightType())
                    + "',STATUS = '" + escapeSql(vipRights.getStatus())
                    + "', IS_SHOW = '" + escapeSql(vipRights.getIsShow()) + "' where RIGHT_ID = '" + escapeSql(vipRights.getRightId()) + "'";
            getSqlExecutor().executeUpdate(updateSql);

            // 为尚未存在该权益的等级插入新的数据
            SQLExecutor se = getSqlExecutor_Read();
            String sql0 = "select {0} from t_mall_customer_vip_condition t1  WHERE 1=1 ORDER BY LEVEL";
            String soldListColumn = "t1." + t_mall_customer_vip_condition.allFields.replace(",", ",t1.");
            String sql = MessageFormat.format(sql0, soldListColumn);
            RecordSet vipLevels = se.executeRecordSet(sql, null);
            for (Record level : vipLevels) {
                Integer lv = (int) level.getInt("LEVEL", 0);
                if (lv <= 0) {
                    continue;
                }
                // Skips levels that already have a row for this right, so saving twice adds no
                // duplicates. A level added to the condition table later gets its row on the next
                // save. These new rows take the remaining fields from the passed entity, not a
                // forced HAS_RIGHT 0.
                if (exists("SELECT * FROM t_mall_customer_vip_rights WHERE RIGHT_ID = '" + escapeSql(vipRights.getRightId()) + "' AND LEVEL = " + lv)) {
                    continue;
                }
                vipRights.setId(RandomUtils.generateStrId());
                vipRights.setLevel(lv);
                sr = insertIdentity(t_mall_customer_vip_rights.class, vipRights);
            }
        }
        return sr;
    }

    /**
     * Edits one level row, matched by its own ID rather than RIGHT_ID. It sets that level's data,
     * flag and link. A null entity or an empty ID runs nothing and returns an empty ServiceResult.
     */
    @Override
    public ServiceResult updateVipRights(t_mall_customer_vip_rights vipRights) {
        ServiceResult sr = new ServiceResult();
        if (vipRights != null && StringUtils.isNotEmpty(vipRights.getId())) {
            String updateSql = "UPDATE t_mall_customer_vip_rights SET RIGHT_DATA = '" + escapeSql(vipRights.getRightData()) + "',HAS_RIGHT = '" + escapeSql(vipRights.getHasRight())
                    + "',RIGHT_DIRECT_URL = '" + escapeSql(vipRights.getRightDirectUrl())
                    + "' where ID = '" + escapeSql(vipRights.getId()) + "'";
            getSqlExecutor().executeUpdate(updateSql);
        }
        return sr;
    }

    @Override
    public void deleteVipRights(String rightId) {
        String updateSql = "DELETE FROM t_mall_customer_vip_rights WHERE RIGHT_ID = '" + escapeSql(rightId) + "'";
        getSqlExecutor().executeUpdate(updateSql);
    }

    /**
     * The hasRight argument is the row's current value, and the stored value becomes its opposite.
     * For example, "0" stores "1", while "1", null or any other text stores "0".
     */
    @Override
    public void rightsChangeStatus(String id, String hasRight) {
        String sql = "UPDATE t_mall_customer_vip_rights SET HAS_RIGHT = '" + ("0".equals(hasRight) ? "1" : "0") + "' WHERE ID = '" + escapeSql(id) + "'";
        getSqlExecutor().executeUpdate(sql);
    }

    /**
     * Tasks are ordered by level, then by higher STATUS first, then by TASK_ORDERNUM. The same
     * TASK_ORDERNUM also orders tasks on the customer pages.
     */
    @Override
    public RecordSet tasksList() {
        SQLExecutor se = getSqlExecutor_Read();
        String sql0 = "select {0} from t_mall_customer_vip_tasks t1  WHERE 1=1 ORDER BY LEVEL,STATUS DESC,TASK_ORDERNUM";
        String soldListColumn = "t1." + t_mall_customer_vip_tasks.allFields.replace(",", ",t1.");
        String sql = MessageFormat.format(sql0, soldListColumn);
        return se.executeRecordSet(sql, null);
    }

    @Override
    public Record getTask(String id) {
        return queryIdentity(t_mall_customer_vip_tasks.class, id);
    }

    @Override
    public ServiceResult saveVipTasks(t_mall_customer_vip_tasks vipTasks) {
        ServiceResult sr = null;
        if (vipTasks.getId() == null || "".equals(vipTasks.getId())) {
            vipTasks.setId(RandomUtils.generateStrId());
            sr = insertIdentity(t_mall_customer_vip_tasks.class, vipTasks);
        } else {
            sr = updateIdentity(t_mall_customer_vip_tasks.class, vipTasks);
        }
        return sr;
    }

    /**
     * The task's reward rows, matched by TASK_ID, are deleted only when the task row itself was
     * deleted successfully. Customer task-relation rows are not touched.
     */
    @Override
    public void deleteVipTasks(String id) {
        ServiceResult result = deleteIdentity(t_mall_customer_vip_tasks.class, id);
        if (result.success()) {
            String sql = "delete from t_mall_customer_vip_tasks_rewards where TASK_ID='" + escapeSql(id) + "'";
            getSqlExecutorExtend().executeUpdate(sql);
        }
    }

    /**
     * As in rewardsList, a REWARD_TYPE of 1 shows the cash-ticket batch name in place of the batch
     * ID. Rows are listed with higher STATUS first.
     */
    @Override
    public RecordSet tasksRewardsList() {
        SQLExecutor se = getSqlExecutor_Read();
        String sql = "select ID,TASK_ID,TASK_TYPE,TASK_NAME,REWARD_TYPE,REWARD_NAME,IF(REWARD_TYPE=1,(SELECT TICKET_BATCH_NAME FROM t_mall_cashticket_batch WHERE TICKET_BATCH_ID = t1.REWARD_DATA),REWARD_DATA) AS REWARD_DATA,STATUS from t_mall_customer_vip_tasks_rewards t1  WHERE 1=1 ORDER BY STATUS DESC";
        return se.executeRecordSet(sql, null);
    }

    @Override
    public Record getTasksRewards(String id) {
        return queryIdentity(t_mall_customer_vip_tasks_rewards.class, id);
    }

    /**
     * Uses the same insert-or-update rule on the ID as saveVipCondition.
     */
    @Override
    public ServiceResult saveVipTasksRewards(t_mall_customer_vip_tasks_rewards vipTasksRewards) {
        ServiceResult sr = null;
        if (vipTasksRewards.getId() == null || "".equals(vipTasksRewards.getId())) {
            vipTasksRewards.setId(RandomUtils.generateStrId());
            sr = insertIdentity(t_mall_customer_vip_tasks_rewards.class, vipTasksRewards);
        } else {
            sr = updateIdentity(t_mall_customer_vip_tasks_rewards.class, vipTasksRewards);
        }
        return sr;
    }

    @Override
    public void deleteVipTasksRewards(String id) {
        deleteIdentity(t_mall_customer_vip_tasks_rewards.class, id);
    }

    /**
     * Order-driven level-up. The method checks the order, counts the customer's qualifying orders,
     * and picks the highest level whose threshold that count meets. When that level is above the
     * stored one, it saves the new level, links tasks and rewards, clears caches, logs the change
     * and may send a notice. It returns STATUS 1 with the resulting level, or STATUS 0 when the
     * order was already handled or does not qualify.
     */
    @Override
    public Record customerLevelUp(String customerId, String orderMainNo) {
        log.info("[customerId] : " + customerId + " ,[orderMainNo] : " + orderMainNo);

        // 检查是否已经插入了变更数据
        if (exists("SELECT * FROM t_mall_customer_vip_log WHERE order_main_no = '" + escapeSql(orderMainNo) + "'")) {
            // Any existing log row for this main order ends the call, whether that earlier pass
            // raised the level or not. Re-sending the same order therefore changes nothing and
            // returns STATUS 0.
            return Record.of("STATUS", 0, "CUSTOMER_ID", customerId);
        }

        // 检查订单是否可以进行升级
        Record checkResult = checkCustomerCanLevelUp(customerId, orderMainNo);

        // checkCustomerCanLevelUp decides, from the order's delivery count and status, whether
        // this order may trigger a level change at all.
        if (!checkResult.getBoolean("canLevelUp", false)) {
            return Record.of("STATUS", 0, "CUSTOMER_ID", customerId);
        }

        // 用户OrderMainNo nums统计
        int orderNum = getUserVipOrderCount(customerId);

        // 计算升级的等级
        String targetLevelSql = "select LEVEL from t_mall_customer_vip_condition where ORDER_NUM <= " + orderNum + " order by ORDER_NUM DESC limit 1";
        Record targetLevelRecord = getSqlExecutor_Read().executeRecord(targetLevelSql);
        int targetLevel = targetLevelRecord.getInteger("LEVEL", 0);

        // 客户当前等级
        String sourceLevelSql = "select LEVEL from t_mall_customer_vip where CUSTOMER_ID = '" + escapeSql(customerId) + "'";
        Record sourceLevelRecord = getSqlExecutor_Read().executeRecord(sourceLevelSql);
        // A customer without a VIP row reads as level 0, which sends a level-up down the insert
        // path below.
        int sourceLevel = sourceLevelRecord.getInteger("LEVEL", 0);

        // 客户升级
        if (targetLevel > sourceLevel) {
            // 没升级过，需要插入
            if (sourceLevel == 0) {
                // First level for this customer, so a VIP row is created. IS_REWARD starts at 0
                // here, just as the update branch resets it.
                getSqlExecutorExtend().executeUpdate("insert into t_mall_customer_vip(ID,CUSTOMER_ID,LEVEL,IS_REWARD) values ('" + RandomUtils.generateStrId() + "','" + escapeSql(customerId) + "'," + targetLevel + ",0)");
            } else {
                getSqlExecutorExtend().executeUpdate("update t_mall_customer_vip set LEVEL = " + targetLevel + ",IS_REWARD = 0 where CUSTOMER_ID = '" + escapeSql(customerId) + "'");
            }
            // 任务关联
            GlobalLogics.getMallVipLogic().customerVipTaskRelation(customerId);
            // 奖励关联
            GlobalLogics.getMallVipLogic().customerVipRewardRelation(customerId);
            // 删除权益缓存
            deleteUserVipInfoCache(customerId);
            // By now customerVipTaskRelation and customerVipRewardRelation have each reloaded the
            // VIP row through customerVipInfoFromDB, which re-caches it. The cache removal just
            // before this line drops that entry and the center page. This log row, with LEVELUP 1,
            // is what the duplicate check at the top finds next time and what centerInfo reads as
            // the time the level was reached.
            getSqlExecutorExtend().executeUpdate("insert into t_mall_customer_vip_log (ID,CUSTOMER_ID,FROM_LEVEL,TO_LEVEL,ORDER_MAIN_NO,ORDER_NO,ORDER_NUM,REMARK,LEVELUP) values ('" + RandomUtils.generateStrId() + "','" + escapeSql(customerId) + "'," + sourceLevel + "," + targetLevel + ",'" + escapeSql(orderMainNo) + "','" + escapeSql(checkResult.getString("orderNo", "")) + "'," + orderNum + ",'',1)");

            // 在安全的时间内向用户发送模板消息
            Calendar rightNow = Calendar.getInstance();
            int hour = rightNow.get(Calendar.HOUR_OF_DAY);
            // The notice is sent only when the server's local hour is between 8 and 21 inclusive.
            // For example, 07:59 gives hour 7 and sends nothing, 21:59 gives hour 21 and sends,
            // and 22:00 sends nothing. A level-up outside that window is not re-sent later by this
            // method.
            if (hour < 22 && hour > 7) {
                sendTemplateVipLevelUpNoticeMessage(customerId);
            }
        }
        // 未升级，仅记录日志
        else {

            // No level change, but the order is still logged with LEVELUP 0, which is enough to
            // make any repeat call for the same order stop at the duplicate check.
            getSqlExecutorExtend().executeUpdate("insert into t_mall_customer_vip_log (ID,CUSTOMER_ID,FROM_LEVEL,TO_LEVEL,ORDER_MAIN_NO,ORDER_NO,ORDER_NUM,REMARK,LEVELUP) values ('" + RandomUtils.generateStrId() + "','" + escapeSql(customerId) + "'," + sourceLevel + "," + targetLevel + ",'" + escapeSql(orderMainNo) + "','" + escapeSql(checkResult.getString("orderNo", "")) + "'," + orderNum + ",'',0)");
        }
        // Reports the higher of the computed and stored levels, so a customer already above the
        // order-count level keeps reporting the stored level. Example: stored 3, target 2 returns
        // 3.
        return Record.of("STATUS", 1, "CUSTOMER_ID", customerId, "LEVEL", targetLevel > sourceLevel ? targetLevel : sourceLevel);
    }

    /**
     * Bulk version used by initVipData and rebuildVipLevel. It has no duplicate-order check,
     * writes no log row when the level stays the same, and sends no template message. Calling it
     * again for the same order is therefore not stopped by the log.
     */
    public Record customerLevelUp4Batch(String customerId, String orderMainNo) {
        log.info("[customerId] : " + customerId + " ,[orderMainNo] : " + orderMainNo);

        // 检查订单是否可以进行升级
        Record checkResult = checkCustomerCanLevelUp(customerId, orderMainNo);

        if (!checkResult.getBoolean("canLevelUp", false)) {
            return Record.of("STATUS", 0, "CUSTOMER_ID", customerId);
        }

        // 用户OrderMainNo nums统计
        int orderNum = getUserVipOrderCount(customerId);

        // 计算升级的等级
        String targetLevelSql = "select LEVEL from t_mall_customer_vip_condition where ORDER_NUM <= " + orderNum + " order by ORDER_NUM DESC limit 1";
        Record targetLevelRecord = getSqlExecutor_Read().executeRecord(targetLevelSql);
        int targetLevel = targetLevelRecord.getInteger("LEVEL", 0);

        // 客户当前等级
        String sourceLevelSql = "select LEVEL from t_mall_customer_vip where CUSTOMER_ID = '" + escapeSql(customerId) + "'";
        Record sourceLevelRecord = getSqlExecutor_Read().executeRecord(sourceLevelSql);
        int sourceLevel = sourceLevelRecord.getInteger("LEVEL", 0);

        // 客户升级
        if (targetLevel > sourceLevel) {
            // 没升级过，需要插入
            if (sourceLevel == 0) {
                getSqlExecutorExtend().executeUpdate("insert into t_mall_customer_vip(ID,CUSTOMER_ID,LEVEL,IS_REWARD) values ('" + RandomUtils.generateStrId() + "','" + escapeSql(customerId) + "'," + targetLevel + ",0)");
            } else {
                getSqlExecutorExtend().executeUpdate("update t_mall_customer_vip set LEVEL = " + targetLevel + ",IS_REWARD = 0 where CUSTOMER_ID = '" + escapeSql(customerId) + "'");
            }
            // 任务关联
            GlobalLogics.getMallVipLogic().customerVipTaskRelation(customerId);
            // 奖励关联
            GlobalLogics.getMallVipLogic().customerVipRewardRelation(customerId);
            // 删除权益缓存
            deleteUserVipInfoCache(customerId);
            getSqlExecutorExtend().executeUpdate("insert into t_mall_customer_vip_log (ID,CUSTOMER_ID,FROM_LEVEL,TO_LEVEL,ORDER_MAIN_NO,ORDER_NO,ORDER_NUM,REMARK,LEVELUP) values ('" + RandomUtils.generateStrId() + "','" + escapeSql(customerId) + "'," + sourceLevel + "," + targetLevel + ",'" + escapeSql(orderMainNo) + "','" + escapeSql(checkResult.getString("orderNo", "")) + "'," + orderNum + ",'',1)");
        }
        return Record.of("STATUS", 1, "CUSTOMER_ID", customerId, "LEVEL", targetLevel > sourceLevel ? targetLevel : sourceLevel);
    }

    /**
     * Starts from a negative answer that carries the IDs, then inspects the main order. A
     * single-delivery order qualifies only with STATUS 16. Any multi-delivery order qualifies,
     * whatever the state of its deliveries. The result's orderNo names the delivery recorded in
     * the level log.
     */
    @Override
    public Record checkCustomerCanLevelUp(String customerId, String orderMainNo) {
        Record rtnRecord = new Record();
        rtnRecord.put("canLevelUp", false);
        rtnRecord.put("customerId", customerId);
        rtnRecord.put("orderMainNo", orderMainNo);
        rtnRecord.put("orderNo", "");

        getUserVipInfo(customerId);
        //  查询订单信息
        Record orderMain = GlobalLogics.getMallOrderLogic().getOrderMain(orderMainNo);

        // Single-delivery case: the first order under the main order supplies orderNo, so the list
        // must not be empty when this branch is taken.
        if (orderMain.getInt("DELIVER_COUNT", 0) == 1 && orderMain.getInt("STATUS", 0) == 16) {
            Record order = GlobalLogics.getMallOrderLogic().getOrderList(orderMainNo).get(0);
            rtnRecord.put("canLevelUp", true);
            rtnRecord.put("orderNo", order.getString("ORDER_NO", ""));
            return rtnRecord;
        } else if (orderMain.getInt("DELIVER_COUNT", 0) > 1) {
            // Multi-delivery case: each order with STATUS 16 overwrites orderNo, so the last such
            // order in list order wins. If none has STATUS 16, orderNo stays empty but the order
            // still qualifies.
            RecordSet orders = GlobalLogics.getMallOrderLogic().getOrderList(orderMainNo);
            for (Record order : orders) {
                if (order.getInt("STATUS", 0) == 16) {
                    // 如果定期购中含有已收货订单, 放入orderNo
                    rtnRecord.put("orderNo", order.getString("ORDER_NO", ""));
                }
            }
            rtnRecord.put("canLevelUp", true);
            return rtnRecord;
        } else return rtnRecord;
    }

    /**
     * Reads the customer's VIP row from the cache first. The cache stores the row as a JSON
     * string, which fastjson turns back into a Record. A miss, or a value that parses to null,
     * falls back to customerVipInfoFromDB, which also refills the cache.
     */
    @Override
    public Record getUserVipInfo(String customerId) {
        String vipJson = (String) SpyMemcachedUtil.getInstance().get("mirifen_vip_level_" + customerId);
        if (vipJson != null) {
            Record vipInfo = JSON.parseObject(vipJson, Record.class);
            if (vipInfo != null) {
                return vipInfo;
            }
        }
        Record vipInfo = customerVipInfoFromDB(customerId);
        return vipInfo;
    }

    /**
     * Loads the customer's VIP row and caches it as JSON for 3 * 60 * 60 = 10800, the same
     * lifetime centerInfo uses. Only a row with a non-empty ID is cached, so customers without a
     * VIP row go to the database on every read.
     */
    @Override
    public Record customerVipInfoFromDB(String customerId) {
        String sql = "SELECT * FROM t_mall_customer_vip WHERE CUSTOMER_ID = '" + escapeSql(customerId) + "' LIMIT 1";
        Record vipInfoRecord = getSqlExecutor_Read().executeRecord(sql);
        if (vipInfoRecord != null && StringUtils.isNotEmpty(vipInfoRecord.getString("ID", ""))) {
            SpyMemcachedUtil.getInstance().put("mirifen_vip_level_" + customerId, JSON.toJSONString(vipInfoRecord).toString(), 3 * 60 * 60);
        }
        return vipInfoRecord;
    }

    /**
     * Drops both per-customer entries, the VIP row and the assembled center page. Any change to
     * level, rewards or rights shown on the center page has to call this, or readers keep the old
     * values until the entries expire.
     */
    @Override
    public void deleteUserVipInfoCache(String customerId) {
        SpyMemcachedUtil.getInstance().remove("mirifen_vip_level_" + customerId);
        SpyMemcachedUtil.getInstance().remove("mirifen_vip_center_" + customerId);
    }

    /**
     * Counts individual orders, not main orders, that have STATUS 16. Their main order must belong
     * to the customer, have ORDER_CLASS 1 or 4, and not appear as a used order in the gift-detail
     * table. A main order with three such deliveries therefore adds 3. The level thresholds and
     * the center page compare against this count.
     */
    @Override
    public Integer getUserVipOrderCount(String customerId) {
        String orderNumSql = "SELECT COUNT(1) AS _cou FROM t_mall_order WHERE `STATUS` = 16 AND ORDER_MAIN_NO in (SELECT ORDER_MAIN_NO FROM t_mall_order_main a WHERE customer_id = '" + escapeSql(customerId) + "' AND (ORDER_CLASS = 1 OR ORDER_CLASS = 4)  AND NOT EXISTS (SELECT DISTINCT USE_ORDER_MAIN_NO FROM t_mall_gift_detail WHERE USE_ORDER_MAIN_NO IS NOT NULL AND USE_ORDER_MAIN_NO = a.ORDER_MAIN_NO)) ";
        Record orderNumRecord = getSqlExecutor_Read().executeRecord(orderNumSql);
        return orderNumRecord.getInteger("_cou", 0);
    }

    /**
     * Links the customer to the tasks of every level up to the current one. A level is handled
     * only while the customer has no relation to any of its tasks. Each relation row starts
     * unfinished with zero recommendations.
     */
    @Override
    public void customerVipTaskRelation(String customerId) {
        Record vipInfo = customerVipInfoFromDB(customerId);
        // 当前用户等级
        Integer curLevel = (int) vipInfo.getInt("LEVEL", 0);
        RecordSet levels = conditionList();
        for (Record levelRecord : levels) {
            // Any existing relation to a task of a level marks that whole level as done. Tasks
            // added to that level later are not linked by this method. A condition row with level
            // 0 always passes the level test, since curLevel is never below 0.
            if (curLevel >= levelRecord.getInt("LEVEL", 0) && !exists("SELECT * FROM t_mall_customer_vip_tasks_relation WHERE CUSTOMER_ID = '" + escapeSql(customerId) + "' AND TASK_ID IN (SELECT ID FROM t_mall_customer_vip_tasks WHERE LEVEL = " + levelRecord.getString("LEVEL") + ")")) {
                // 用户符合新增的等级任务
                Integer level = (int) levelRecord.getInt("LEVEL", 0);
                String taskSql = "SELECT * FROM t_mall_customer_vip_tasks WHERE LEVEL = " + level;
                RecordSet tasksRecordSet = getSqlExecutor_Read().executeRecordSet(taskSql);
                String customerTaskSql = "SELECT * FROM t_mall_customer_vip_tasks_relation WHERE CUSTOMER_ID = '" + escapeSql(customerId) + "'";
                RecordSet customerVipTaskRelationRecordSet = getSqlExecutor_Read().executeRecordSet(customerTaskSql);
                List<String> sqls = new ArrayList<>();
                for (Record task : tasksRecordSet) {
                    // These two hard-coded task IDs are skipped when isFinishedTask5yuan or
                    // isFinishedTask12ask reports the matching activity as already done for the
                    // customer, so no open relation row is created for them. Since && binds
                    // tighter than ||, each ID is paired with its own check.
                    if ("3164445118971216140".equals(task.getString("ID")) && isFinishedTask5yuan(customerId)
                            || "3164420955670229136".equals(task.getString("ID")) && isFinishedTask12ask(customerId)
                            ) {
                        continue;
                    }
                    // Checks against relations already loaded for this customer, so a task is
                    // never linked twice even if it appears under a lower level's pass.
                    if (customerVipTaskRelationRecordSet.find("TASK_ID", task.getString("ID")) == null) { //不存在关联的任务
                        sqls.add("INSERT INTO t_mall_customer_vip_tasks_relation(ID,CUSTOMER_ID,TASK_ID,TASK_TYPE,TASK_NAME,IS_FINISHED,RECOMMEND_TIMES) VALUES ('" + RandomUtils.generateStrId() + "','" + escapeSql(customerId) + "','" + escapeSql(task.getString("ID")) + "','" + escapeSql(task.getString("TASK_TYPE")) + "','" + escapeSql(task.getString("TASK_NAME")) + "',0,0)");
                    }
                }
                // All inserts for one level go through one call to executeUpdate with the list.
                // The list may be empty when every task is skipped or already linked.
                getSqlExecutor().executeUpdate(sqls);
            }
        }
    }

    /**
     * Mirrors customerVipTaskRelation for rewards. It differs in one way: only rewards with STATUS
     * 1 are linked. Each new relation starts with HAS_RECEIVED 0, which is what customerVipReward
     * checks before granting.
     */
    @Override
    public void customerVipRewardRelation(String customerId) {
        Record vipInfo = customerVipInfoFromDB(customerId);
        // 当前用户等级
        Integer curLevel = (int) vipInfo.getInt("LEVEL", 0);
        RecordSet levels = conditionList();
        for (Record levelRecord : levels) {
            // 用户符合新增的等级奖励
            if (curLevel >= levelRecord.getInt("LEVEL", 0) && !exists("SELECT * FROM t_mall_customer_vip_rewards_relation WHERE CUSTOMER_ID = '" + escapeSql(customerId) + "' AND REWARD_ID IN (SELECT ID FROM t_mall_customer_vip_rewards WHERE LEVEL = " + levelRecord.getString("LEVEL") + ")")) {
                Integer level = (int) levelRecord.getInt("LEVEL", 0);
                // Reward definitions with any other STATUS are never linked, even for levels the
                // customer has reached.
                String rewardSql = "SELECT * FROM t_mall_customer_vip_rewards WHERE LEVEL = " + level + " AND STATUS = '1'";
                RecordSet rewardsRecordSet = getSqlExecutor_Read().executeRecordSet(rewardSql);
                String customerRewardSql = "SELECT * FROM t_mall_customer_vip_rewards_relation WHERE CUSTOMER_ID = '" + escapeSql(customerId) + "'";
                RecordSet customerVipRewardRelationRecordSet = getSqlExecutor_Read().executeRecordSet(customerRewardSql);
                List<String> sqls = new ArrayList<>();
                for (Record reward : rewardsRecordSet) {
                    // Rewards already linked for this customer, at any level, are skipped. This
                    // keeps one relation per reward per customer.
                    if (customerVipRewardRelationRecordSet.find("REWARD_ID", reward.getString("ID")) == null) {
                        //不存在关联的奖励
                        sqls.add("INSERT INTO t_mall_customer_vip_rewards_relation(ID,CUSTOMER_ID,REWARD_ID,REWARD_TYPE,REWARD_NAME,HAS_RECEIVED) VALUES ('" + RandomUtils.generateStrId() + "','" + escapeSql(customerId) + "','" + escapeSql(reward.getString("ID")) + "','" + escapeSql(reward.getString("REWARD_TYPE")) + "','" + escapeSql(reward.getString("REWARD_NAME")) + "',0)");
                    }
                }
                getSqlExecutor().executeUpdate(sqls);
            }
        }
    }

    /**
     * Grants one linked reward. It requires both IDs, an existing relation not yet received, and
     * an existing reward definition. Type 1 sends a cash ticket and type 2 credits an amount
     * through an HTTP call; any other type returns false. The relation is marked received only on
     * success, and the caches are cleared either way.
     */
    @Override
    public Boolean customerVipReward(String customerId, String relationId) {
        if (StringUtils.isEmpty(customerId) || StringUtils.isEmpty(relationId)) return false;
        t_mall_customer_vip_rewards_relation rewardsRelation = queryEntity(t_mall_customer_vip_rewards_relation.class, relationId);
        // A received value of "1" blocks a second grant of the same relation. The customerId
        // argument is not compared with the relation's owner here.
        if (rewardsRelation == null || "1".equals(rewardsRelation.getHasReceived())) return false;
        t_mall_customer_vip_rewards rewards = queryEntity(t_mall_customer_vip_rewards.class, rewardsRelation.getRewardId());
        if (rewards == null) return false;
        Boolean hasReceived = false;
        if ("1".equals(rewards.getRewardType())) {
            // For type 1, REWARD_DATA is passed as the cash-ticket reference. The send result
            // alone decides success, and a failure is logged with the first error message.
            ServiceResult sendSR = GlobalLogics.getMallCashTicketLogic().sendCashticket(customerId, rewards.getRewardData(), true);
            if (!sendSR.success()) {
                System.out.println("VIP_TICKET_REWARD : " + rewards.getRewardData() + " : " + sendSR.getFirstErrorMessage());
                log.error("VIP_TICKET_REWARD : " + rewards.getRewardData() + " : " + sendSR.getFirstErrorMessage());
            }
            hasReceived = sendSR.success();
        } else if ("2".equals(rewards.getRewardType())) {
            // For type 2, REWARD_DATA must be an integer amount. The parse sits before the try, so
            // a non-numeric value throws NumberFormatException out of the method instead of
            // returning false.
            Integer amount = Integer.valueOf(rewards.getRewardData());
            // The base URL comes from configuration, with a built-in default, and the endpoint
            // path is appended to it. The query parameters are appended as plain text without URL
            // encoding.
            String url = GlobalConfig.get().getString("mirifen.gift.url", "http://user.mall.example") + "/user/changeWealth";
            try {
                url += "?userId=" + customerId;
                url += "&wealth=" + amount;
                url += "&logMsg=会员升级";
                url += "&sendMsg=会员升至" + rewards.getLevel() + "级";
                url += "&addOrMinus=add";
                log.info("调用充值:参数url=" + url);
                String temp = HttpRequest.post(url, "");
                log.info("调用充值:result=" + temp);
                JSONObject result = new JSONObject(temp);
                log.info("调用充值:customer=" + customerId + ",冲值金额:" + amount);
                // Success needs both the outer code "10000" and an inner data.code of 0. Any other
                // reply is logged with data.msg. A reply missing those keys throws inside the try,
                // and that is logged and treated as not received.
                if (result.getString("code").equals("10000") && result.getJSONObject("data").getInt("code") == 0) {
                    hasReceived = true;
                    log.info("调用充值:result=customer=" + customerId + ",冲值金额:" + amount + "冲值完成");
                } else {
                    log.info("充值失败:CUSTOMER_ID=" + customerId + ",原因:" + result.getJSONObject("data").getString("msg"));
                }
            } catch (Exception e) {
                log.info("调用充值异常:result=" + e.getMessage());
            }
        }
        // The relation is updated only on success, so a failed grant can be retried later with the
        // same relationId.
        if (hasReceived) {
            rewardsRelation.setHasReceived("1");
            updateIdentity(t_mall_customer_vip_rewards_relation.class, rewardsRelation);
        }
        deleteUserVipInfoCache(customerId);
        return hasReceived;
    }

    /**
     * Builds the member-center page: level list with images, order count, current level, and
     * per-level blocks of rewards and rights. Items the customer has reached are marked ON, and
     * higher levels are previews marked OFF. The whole record is cached under the center key for
     * 10800, and deleteUserVipInfoCache removes it.
     */
    @Override
    public Record centerInfo(String customerId) {
        // The cached page is returned as is. A level change, reward claim or admin edit shows only
        // after the entry is removed or expires.
        Record centerInfo = (Record) SpyMemcachedUtil.getInstance().get("mirifen_vip_center_" + customerId);
        if (centerInfo != null) {
            return centerInfo;
        }

        Record rtnRecord = new Record();
        // Each condition row gets an image looked up by its condition ID with picture type 1. This
        // list is returned under CONDITIONS. The per-level blocks below loop over a second,
        // separately queried list.
        RecordSet conditionList = conditionList();
        for (Record condition : conditionList) {
            condition.put("LEVEL_IMG_URL",
                    GlobalLogics.getMallProductLogic().getProductPic(condition.getString("ID", ""), 1)
            );
        }
        rtnRecord.put("CONDITIONS", conditionList);
        Integer orderCount = getUserVipOrderCount(customerId);
        // The level comes through the cache-first getUserVipInfo, so it can differ from what
        // getUserVipOrderCount implies when the level has not been recomputed.
        Integer curLevel = (int) getUserVipInfo(customerId).getInt("LEVEL", 0);
        rtnRecord.put("ORDER_COUNT", orderCount);
        rtnRecord.put("CURRENT_LEVEL", curLevel);

        // 会员升级条件
        RecordSet vipConditions = conditionList();

        // 会员奖励
        String userRewardSql = "SELECT r1.ID,r1.REWARD_ID,r2.`LEVEL`,r2.REWARD_TYPE,r2.REWARD_NAME,r2.REWARD_DATA,r2.REWARD_DIRECT_URL,r1.HAS_RECEIVED,'ON' AS LIGHT FROM t_mall_customer_vip_rewards_relation r1 LEFT JOIN t_mall_customer_vip_rewards r2 ON r1.REWARD_ID = r2.ID WHERE r1.CUSTOMER_ID = '" + escapeSql(customerId) + "'";
        // Rewards the customer is linked to, each marked ON and keeping its real HAS_RECEIVED
        // value. The LEFT JOIN keeps relation rows whose reward definition is gone, with null
        // LEVEL, and those match no level block below.
        RecordSet userRewards = getSqlExecutor_Read().executeRecordSet(userRewardSql);
        //未升级的VIP奖励
        String vipRewardSql = "SELECT r2.ID,r2.ID AS REWARD_ID,r2.`LEVEL`,r2.REWARD_TYPE,r2.REWARD_NAME,r2.REWARD_DATA,r2.REWARD_DIRECT_URL,'2' AS HAS_RECEIVED,'OFF' AS LIGHT FROM t_mall_customer_vip_rewards r2 WHERE `STATUS` = 1 AND `LEVEL` > " + curLevel + " ORDER BY `LEVEL`";
        // Previews of active rewards above the current level, marked OFF, with HAS_RECEIVED forced
        // to '2' so the page can tell them apart from the relation values 0 and 1.
        RecordSet vipRewards = getSqlExecutor_Read().executeRecordSet(vipRewardSql);

        // 会员权益
        RecordSet vipRightsHas, vipRightsHasNot;
        // Active, shown and enabled rights at or below the current level, marked ON with
        // HAS_RECEIVED '1'.
        String vipRightsSqlHas = "SELECT DISTINCT ID,`LEVEL`,RIGHT_ID,RIGHT_TYPE,RIGHT_NAME,RIGHT_DATA,RIGHT_DIRECT_URL,'ON' AS LIGHT,'1' AS HAS_RECEIVED FROM t_mall_customer_vip_rights WHERE `LEVEL` <= " + curLevel + " AND `STATUS` = 1 AND IS_SHOW = 1 AND HAS_RIGHT = 1 ORDER BY `LEVEL`";
        vipRightsHas = getSqlExecutor_Read().executeRecordSet(vipRightsSqlHas);
        // The same filter for levels above the current one, marked OFF with HAS_RECEIVED '2'.
        String vipRightsSqlHasNot = "SELECT DISTINCT ID,`LEVEL`,RIGHT_ID,RIGHT_TYPE,RIGHT_NAME,RIGHT_DATA,RIGHT_DIRECT_URL,'OFF' AS LIGHT,'2' AS HAS_RECEIVED FROM t_mall_customer_vip_rights WHERE `LEVEL` > " + curLevel + " AND `STATUS` = 1 AND IS_SHOW = 1 AND HAS_RIGHT = 1 ORDER BY `LEVEL`";
        vipRightsHasNot = getSqlExecutor_Read().executeRecordSet(vipRightsSqlHasNot);

        RecordSet levelSet = new RecordSet();
        for (Record condition : vipConditions) {
            Record levelRtnRecord = new Record();
            // Orders still needed for this level, never negative. Example: ORDER_NUM 10 with 7
            // orders gives 3, and with 12 orders gives 0.
            levelRtnRecord.put("ORDER_COUNT_DIFF", (condition.getInt("ORDER_NUM", 0) - orderCount) < 0 ? 0 : condition.getInt("ORDER_NUM", 0) - orderCount);
            levelRtnRecord.put("LEVEL", condition.getInt("LEVEL", 0));
            if (condition.getInt("LEVEL", 0) <= curLevel) {
                // 计算达成时间
                String thisLevelTimeSql = "SELECT CUSTOMER_ID,CREATE_TIME FROM t_mall_customer_vip_log where CUSTOMER_ID = '" + escapeSql(customerId) + "' AND TO_LEVEL = " + condition.getInt("LEVEL", 0) + " AND FROM_LEVEL <> TO_LEVEL LIMIT 1";

                // Reads the first log row that moved this customer into this level with a real
                // change. That is the time shown for reaching the level, or an empty string when
                // there is none, for example after a change made before logging existed.
                Record thisLevelTime = getSqlExecutor_Read().executeRecord(thisLevelTimeSql);
                if (thisLevelTime != null && thisLevelTime.size() > 0) {
                    levelRtnRecord.put("THIS_LEVEL_TIME", thisLevelTime.getString("CREATE_TIME", ""));
                } else {
                    levelRtnRecord.put("THIS_LEVEL_TIME", "");
                }
                levelRtnRecord.put("LIGHT", "ON");
            } else {
                levelRtnRecord.put("THIS_LEVEL_TIME", "");
                levelRtnRecord.put("LIGHT", "OFF");
            }

            RecordSet rewardsRecordSet2 = new RecordSet();
            // A linked reward is placed under the level block matching its own LEVEL. Its icon
            // uses picture type 1 when lit and 2 when not, and its large image uses type 4, all
            // keyed by REWARD_ID.
            for (Record reward : userRewards) {
                if (reward.getInt("LEVEL", 0) == condition.getInt("LEVEL", 0)) {
                    reward.put("REWARD_ICON_URL",
                            GlobalLogics.getMallProductLogic().getProductPic(reward.getString("REWARD_ID", ""), "ON".equals(reward.getString("LIGHT", "OFF")) ? 1 : 2)
                    );
                    reward.put("REWARD_IMG_URL",
                            GlobalLogics.getMallProductLogic().getProductPic(reward.getString("REWARD_ID", ""), 4)
                    );
                    rewardsRecordSet2.add(reward);
                }
            }
            // Previews are added after the customer's own rewards. A given level shows previews
            // only when it is above the current level, because the preview query excludes the
            // rest.
            for (Record reward : vipRewards) {
                if (reward.getInt("LEVEL", 0) == condition.getInt("LEVEL", 0)) {
                    reward.put("REWARD_ICON_URL",
                            GlobalLogics.getMallProductLogic().getProductPic(reward.getString("REWARD_ID", ""), "ON".equals(reward.getString("LIGHT", "OFF")) ? 1 : 2)
                    );
                    reward.put("REWARD_IMG_URL",
                            GlobalLogics.getMallProductLogic().getProductPic(reward.getString("REWARD_ID", ""), 4)
                    );
                    rewardsRecordSet2.add(reward);
                }
            }
            levelRtnRecord.put("REWARDS", rewardsRecordSet2);

            RecordSet rightsRecordSet = new RecordSet();

            // Levels above the current one take rights only from the OFF set, and the others only
            // from the ON set. The same right therefore never appears twice in one block. Pictures
            // are keyed by the right row's ID.
            if (condition.getInt("LEVEL", 0) > curLevel) {
                for (Record right : vipRightsHasNot) {
                    if (right.getInt("LEVEL", 0) == condition.getInt("LEVEL", 0)) {
                        right.put("RIGHT_ICON_URL",
                                GlobalLogics.getMallProductLogic().getProductPic(right.getString("ID", ""), "ON".equals(right.getString("LIGHT", "OFF")) ? 1 : 2)
                        );
                        right.put("RIGHT_IMG_URL",
                                GlobalLogics.getMallProductLogic().getProductPic(right.getString("ID", ""), 4)
                        );
                        rightsRecordSet.add(right);
                    }
                }
            } else {
                for (Record right : vipRightsHas) {
                    if (right.getInt("LEVEL", 0) == condition.getInt("LEVEL", 0)) {
                        right.put("RIGHT_ICON_URL",
                                GlobalLogics.getMallProductLogic().getProductPic(right.getString("ID", ""), "ON".equals(right.getString("LIGHT", "OFF")) ? 1 : 2)
                        );
                        right.put("RIGHT_IMG_URL",
                                GlobalLogics.getMallProductLogic().getProductPic(right.getString("ID", ""), 4)
                        );
                        rightsRecordSet.add(right);
                    }
                }
            }
            levelRtnRecord.put("RIGHTS", rightsRecordSet);
            levelSet.add(levelRtnRecord);
        }

        // The finished record is cached as a Record object, while the VIP row cache stores a JSON
        // string. The two entries are read back differently in getUserVipInfo and at the top of
        // this method.
        rtnRecord.put("LEVELS_DATA", levelSet);
        // 保存缓存
        SpyMemcachedUtil.getInstance().put("mirifen_vip_center_" + customerId, rtnRecord, 3 * 60 * 60);
        return rtnRecord;
    }

    /**
     * Picks one unfinished task to suggest. Order is fewest past recommendations first, then
     * highest level, then TASK_ORDERNUM. Its counter is then raised by one, so repeated calls
     * rotate the suggestions. Example: tasks A and B both at 0 times with B at a higher level
     * return B first, then A on the next call.
     */
    @Override
    public Record pushVipTask(String customerId) {
        String sql = "SELECT t.ID,r.ID AS RID,t.`LEVEL`,t.TASK_TYPE,t.TASK_NAME,t.TASK_DATA,t.TASK_DIRECT_URL,t.TASK_ORDERNUM FROM t_mall_customer_vip_tasks_relation r LEFT JOIN t_mall_customer_vip_tasks t ON r.TASK_ID = t.ID WHERE r.CUSTOMER_ID = '" + escapeSql(customerId) + "' AND r.IS_FINISHED = 0 ORDER BY r.RECOMMEND_TIMES,t.`LEVEL` DESC,t.TASK_ORDERNUM LIMIT 1";
        Record record = getSqlExecutor_Read().executeRecord(sql);
        // With no open task, or a relation whose task definition is gone (empty ID from the LEFT
        // JOIN), the record is returned without an image and no counter changes.
        if (record != null && StringUtils.isNotEmpty(record.getString("ID", ""))) {
            record.put("TASK_IMG_URL", GlobalLogics.getMallProductLogic().getProductPic(record.getString("ID", ""), 1));
            String updateSql = "UPDATE t_mall_customer_vip_tasks_relation SET RECOMMEND_TIMES = RECOMMEND_TIMES + 1 WHERE ID = '" + escapeSql(record.getString("RID", "")) + "'";
            getSqlExecutor().executeUpdate(updateSql);
        }
        return record;
    }

    /**
     * Builds the task page in the same shape as centerInfo, with tasks per level instead of
     * rewards and rights. The customer's own tasks are marked ON, and previews of higher-level
     * tasks are marked OFF. Nothing is cached here.
     */
    @Override
    public Record vipTasks(String customerId) {
        Record rtnRecord = new Record();
        RecordSet conditionList = conditionList();
        rtnRecord.put("CONDITIONS", conditionList);
        Integer orderCount = getUserVipOrderCount(customerId);
        Integer curLevel = (int) getUserVipInfo(customerId).getInt("LEVEL", 0);
        rtnRecord.put("ORDER_COUNT", orderCount);
        rtnRecord.put("CURRENT_LEVEL", curLevel);

        // 会员升级条件
        RecordSet vipConditions = conditionList();

        // 任务
        RecordSet userTasks;
        // The customer's linked tasks with their real IS_FINISHED, sorted by level and
        // TASK_ORDERNUM. The relation row's ID is returned as ID, not the task's ID.
        String userTasksSql = "SELECT r1.ID,r2.`LEVEL`,r2.TASK_TYPE,r2.TASK_NAME,r2.TASK_DATA,r2.TASK_DIRECT_URL,r1.IS_FINISHED,'ON' AS LIGHT FROM t_mall_customer_vip_tasks_relation r1 LEFT JOIN t_mall_customer_vip_tasks r2 ON r1.TASK_ID = r2.ID WHERE r1.CUSTOMER_ID = '" + escapeSql(customerId) + "' ORDER BY r2.`LEVEL`,r2.TASK_ORDERNUM";
        userTasks = getSqlExecutor_Read().executeRecordSet(userTasksSql);

        RecordSet vipTasks;

        // 未升级用户会员任务预览
        String vipTasksSql = "SELECT r2.ID,r2.`LEVEL`,r2.TASK_TYPE,r2.TASK_NAME,r2.TASK_DATA,r2.TASK_DIRECT_URL,'2' AS IS_FINISHED,'OFF' AS LIGHT FROM t_mall_customer_vip_tasks r2 WHERE `STATUS` = 1 AND `LEVEL` > " + curLevel + " ORDER BY `LEVEL`,r2.TASK_ORDERNUM";
        // Active tasks above the current level, with IS_FINISHED forced to '2' so the page can
        // tell previews from the relation values 0 and 1.
        vipTasks = getSqlExecutor_Read().executeRecordSet(vipTasksSql);

        RecordSet levelSet = new RecordSet();
        for (Record condition : vipConditions) {
            Record levelRtnRecord = new Record();
            // Same never-negative difference as in centerInfo. For example, ORDER_NUM 5 with 2
            // orders gives 3.
            levelRtnRecord.put("ORDER_COUNT_DIFF", (condition.getInt("ORDER_NUM", 0) - orderCount) < 0 ? 0 : condition.getInt("ORDER_NUM", 0) - orderCount);
            levelRtnRecord.put("LEVEL", condition.getInt("LEVEL", 0));
            if (condition.getInt("LEVEL", 0) <= curLevel) {
                levelRtnRecord.put("LIGHT", "ON");
            } else {
                levelRtnRecord.put("LIGHT", "OFF");
            }
            RecordSet tasksRecordSet = new RecordSet();
            for (Record task : userTasks) {
                if (task.getInt("LEVEL", 0) == condition.getInt("LEVEL", 0)) {
                    tasksRecordSet.add(task);
                }
            }
            for (Record task : vipTasks) {
                if (task.getInt("LEVEL", 0) == condition.getInt("LEVEL", 0)) {
                    tasksRecordSet.add(task);
                }
            }
            levelRtnRecord.put("TASKS", tasksRecordSet);
            levelSet.add(levelRtnRecord);
        }
        rtnRecord.put("LEVELS_DATA", levelSet);
        return rtnRecord;
    }

    /**
     * 根据RightType类型去检查当前用户是否有对应的权益, 即处于RightType的等级数据
     *
     * @param customerId 客户ID
     * @param rightType  权益标志位
     * @return
     */
    @Override
    public Record checkVipRightByType(String customerId, String rightType) {
        // Matches only rights defined exactly at the customer's current level, enabled and active.
        // A customer at level 0 matches nothing, since no rights rows exist for level 0.
        Integer curLevel = (int) getUserVipInfo(customerId).getInt("LEVEL", 0);
        // When several rights share the type, the one with the largest RIGHT_DATA under the
        // column's own sort order is returned.
        String sql = "SELECT ID,`LEVEL`,RIGHT_ID,RIGHT_TYPE,RIGHT_NAME,RIGHT_DATA,HAS_RIGHT,STATUS FROM t_mall_customer_vip_rights WHERE STATUS = 1 AND `LEVEL` = " + curLevel + " AND RIGHT_TYPE = '" + escapeSql(rightType) + "' AND HAS_RIGHT = '1' ORDER BY RIGHT_DATA DESC LIMIT 1";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * 根据RightId去检查当前用户所在等级是否有对应的权益
     *
     * @param customerId 客户ID
     * @param rightId    权益ID
     * @return
     */
    @Override
    public Record checkVipRight(String customerId, String rightId) {
        // Unlike checkVipRightByType, this does not filter on HAS_RIGHT, so callers must read the
        // returned HAS_RIGHT to know whether the level actually grants the right.
        Integer curLevel = (int) getUserVipInfo(customerId).getInt("LEVEL", 0);
        String sql = "SELECT ID,`LEVEL`,RIGHT_ID,RIGHT_TYPE,RIGHT_NAME,RIGHT_DATA,HAS_RIGHT,STATUS FROM t_mall_customer_vip_rights WHERE STATUS = 1 AND `LEVEL` = " + curLevel + " AND RIGHT_ID = '" + escapeSql(rightId) + "' LIMIT 1";
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * Completes a task for a customer. The task must exist and the customer must hold an
     * unfinished relation to it. The task's rewards are granted first, and only when granting
     * succeeds is the relation marked finished. The result is a status "1" or "0" with a message.
     */
    @Override
    public Record finishTask(String customerId, String taskId) {
        String checkTaskExistSql = "SELECT ID FROM t_mall_customer_vip_tasks WHERE ID = '" + escapeSql(taskId) + "'";
        if (!exists(checkTaskExistSql)) {
            return Record.of("status", "0", "message", "任务不存在");
        }
        String checkCustomerTaskSql = "SELECT ID FROM t_mall_customer_vip_tasks_relation WHERE CUSTOMER_ID = '" + escapeSql(customerId) + "' AND TASK_ID = '" + escapeSql(taskId) + "' AND IS_FINISHED = 0";
        // A finished or missing relation stops here. This keeps a task from paying its rewards
        // twice as long as the relation was marked finished.
        if (!exists(checkCustomerTaskSql)) {
            return Record.of("status", "0", "message", "用户没有该任务或者已完成了该任务");
        }
        // 赠送奖励
        Boolean hasReceived = true;
        String rewardSql = "SELECT ID,TASK_ID,TASK_TYPE,TASK_NAME,REWARD_TYPE,REWARD_NAME,REWARD_DATA,STATUS FROM t_mall_customer_vip_tasks_rewards WHERE TASK_ID = '" + escapeSql(taskId) + "'";
        // A task without reward rows keeps hasReceived true and is marked finished directly.
        if (exists(rewardSql)) {
            RecordSet rewards = getSqlExecutor_Read().executeRecordSet(rewardSql);

            for (Record reward : rewards) {
                // 赠送优惠券
                if ("1".equals(reward.getString("REWARD_TYPE", "0"))) {
                    // Each cash-ticket reward overwrites the flag with its own send result and
                    // does not stop the loop. The flag after the loop reflects the last ticket
                    // send unless a top-up failure broke out first.
                    hasReceived = GlobalLogics.getMallCashTicketLogic().sendCashticketByBatchId(customerId, reward.getString("REWARD_DATA", "0"), "").success();
                } else if ("2".equals(reward.getString("REWARD_TYPE", "0"))) {
                    // Same amount rule as in customerVipReward. A non-numeric REWARD_DATA throws
                    // before the try and escapes the method. REWARD_NAME is used for both log and
                    // message text.
                    Integer amount = Integer.valueOf(reward.getString("REWARD_DATA", "0"));
                    String url = GlobalConfig.get().getString("mirifen.gift.url", "http://user.mall.example") + "/user/changeWealth";
                    try {
                        url += "?userId=" + customerId;
                        url += "&wealth=" + amount;
                        url += "&logMsg=" + reward.getString("REWARD_NAME", "会员完成任务奖励");
                        url += "&sendMsg=" + reward.getString("REWARD_NAME", "会员完成任务奖励");
                        url += "&addOrMinus=add";
                        log.info("调用充值:参数url=" + url);
                        String temp = HttpRequest.post(url, "");
                        log.info("调用充值:result=" + temp);
                        JSONObject result = new JSONObject(temp);
                        log.info("调用充值:customer=" + customerId + ",冲值金额:" + amount);
                        // A successful top-up leaves the flag as it was. Any failed reply or
                        // exception sets it false and stops granting the remaining rewards.
                        // Rewards granted earlier in the loop are not taken back.
                        if (result.getString("code").equals("10000") && result.getJSONObject("data").getInt("code") == 0) {
                            hasReceived = hasReceived;
                            log.info("调用充值:result=customer=" + customerId + ",冲值金额:" + amount + "冲值完成");
                        } else {
                            log.info("充值失败:CUSTOMER_ID=" + customerId + ",原因:" + result.getJSONObject("data").getString("msg"));
                            hasReceived = false;
                            break;
                        }
                    } catch (Exception e) {
                        log.info("调用充值异常:result=" + e.getMessage());
                        hasReceived = false;
                        break;
                    }
                }
            }
        }
        // 赠送成功更新状态
        if (hasReceived) {
            // Marks every matching relation row for this customer and task as finished. An update
            // count of 0 is reported as a failure even though the rewards were already granted
            // above.
            String updateSql = "UPDATE t_mall_customer_vip_tasks_relation SET IS_FINISHED = '1' WHERE CUSTOMER_ID = '" + escapeSql(customerId) + "' AND TASK_ID = '" + escapeSql(taskId) + "'";
            // 更新状态成功
            if (getSqlExecutor().executeUpdate(updateSql) > 0) {
                return Record.of("status", "1", "message", "任务完成");
            } else {
                return Record.of("status", "0", "message", "更新用户完成任务状态失败");
            }
        } else {
            return Record.of("status", "0", "message", "领取任务奖励失败");
        }
    }


    /**
     * Scans active products that match the listed product filters and that never appear, directly
     * or as a group product, in any of the customer's main orders with STATUS above 3. An empty
     * result means every such product has been ordered, and the hard-coded task is then finished.
     */
    @Override
    public void finishTaskAllTaste(String customerId) {
        String sql = "SELECT * from t_sys_product where PRO_STATE = 1 AND PRO_TYPE_ID = 1 AND SHOW_STATE = 1 AND PRO_SIZE = 6 AND TRANSPORT_TYPE = 1 AND DELETE_TIME IS NULL AND PRO_ID NOT IN (SELECT PRODUCT_ID from t_mall_order_product where ORDER_MAIN_NO in (SELECT ORDER_MAIN_NO from t_mall_order_main where customer_id = '" + escapeSql(customerId) + "' AND `STATUS` > 3)) AND PRO_ID NOT IN (SELECT PRODUCT_ID from t_mall_order_group_product where ORDER_MAIN_NO in (SELECT ORDER_MAIN_NO from t_mall_order_main where customer_id = '" + escapeSql(customerId) + "' AND `STATUS` > 3))";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        if (rs == null || rs.size() == 0) {
            finishTask(customerId, "3164433361515307029");
        }
    }

    /**
     * The order counts when one of its products' group IDs is registered as a promotion product
     * with the VIP right type constant. Completion goes through finishTask, so a task the customer
     * does not hold or already finished is reported there and not here.
     */
    @Override
    public void finishTaskVipOnly(String customerId, String orderMainNo) {
        // 购买了会员套装折扣的套装组合
        String sql = "SELECT PROMOTION_ID from t_mall_promotion_product where VIP_RIGHT_TYPE = '" + MallVipConstants.VipRight.RIGHT_TAOZHUANG_ZHEKOU + "' AND PRODUCT_ID in (SELECT group_id from t_mall_order_product where ORDER_MAIN_NO = '" + escapeSql(orderMainNo) + "')";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        if (rs != null && rs.size() > 0) {
            finishTask(customerId, "3164445216329869515");
        }
    }

    /**
     * Same as finishTaskVipOnly, but matches the order's PRODUCT_ID values against promotions
     * carrying the other right-type constant.
     */
    @Override
    public void finishTaskNewTaste(String customerId, String orderMainNo) {
        // 新品尝鲜任务调用
        String sql = "SELECT PROMOTION_ID from t_mall_promotion_product where VIP_RIGHT_TYPE = '" + MallVipConstants.VipRight.RIGHT_XINPINCHANGXIAN + "' AND PRODUCT_ID in (SELECT PRODUCT_ID from t_mall_order_product where ORDER_MAIN_NO = '" + escapeSql(orderMainNo) + "')";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        if (rs != null && rs.size() > 0) {
            finishTask(customerId, "3164445280522429618");
        }
    }

    /**
     * Matches promotion rows against both the order's product IDs and its group IDs, combined with
     * UNION. An order that holds a matching item either way finishes the task.
     */
    @Override
    public void finishTaskMiaosha(String customerId, String orderMainNo) {
        // 秒杀任务调用
        String sql = "SELECT PROMOTION_ID from t_mall_promotion_product where VIP_RIGHT_TYPE = '" + MallVipConstants.VipRight.RIGHT_MIAOSHA + "' " +
                " AND PRODUCT_ID in (SELECT PRODUCT_ID FROM t_mall_order_product WHERE ORDER_MAIN_NO = '" + escapeSql(orderMainNo) + "' " +
                "AND PRODUCT_ID IS NOT NULL " +
                " UNION " +
                " SELECT GROUP_ID AS PRODUCT_ID FROM t_mall_order_product WHERE ORDER_MAIN_NO = '" + escapeSql(orderMainNo) + "' " +
                "AND GROUP_ID IS NOT NULL) ";
        RecordSet rs = getSqlExecutor_Read().executeRecordSet(sql);
        if (rs != null && rs.size() > 0) {
            finishTask(customerId, "3172187990057360659");
        }
    }

    /**
     * True when the customer has an answer row flagged IS_SEND_CASHTICKET=1.
     * customerVipTaskRelation uses it to skip linking the matching hard-coded task.
     */
    private Boolean isFinishedTask12ask(String customerId) {
        String sql = "SELECT * FROM t_mall_customer_answer WHERE CUSTOMER_ID = '" + escapeSql(customerId) + "' AND IS_SEND_CASHTICKET=1";
        return exists(sql);
    }

    /**
     * Delegates to the active logic. Status "1" or "2" from isJoinActive counts as done, and any
     * other value, including a missing one, does not.
     */
    @Override
    public Boolean isFinishedTask5yuan(String customerId) {
        Record r = GlobalLogics.getMallActiveLogic().isJoinActive("", customerId, null, null);
        return "1".equals(r.getString("status", "")) || "2".equals(r.getString("status", ""));
    }

    /**
     * Uses the same check that customerVipTaskRelation uses to skip linking this task. A customer
     * skipped there has no relation, so finishTask would answer that the task is not held.
     */
    @Override
    public void finishTask5yuan(String customerId) {
        if (isFinishedTask5yuan(customerId)) {
            finishTask(customerId, "3164445118971216140");
        }
    }

    /**
     * Only orders with ORDER_SOURCE 14 finish the task.
     */
    @Override
    public void finishTaskTuangou(String customerId, String orderMainNo) {
        // 团购任务处理
        String sql = "SELECT * FROM t_mall_order_main where ORDER_SOURCE = 14 AND ORDER_MAIN_NO = '" + escapeSql(orderMainNo) + "'";
        if (exists(sql)) {
            finishTask(customerId, "3164445184631168131");
        }
    }

    @Override
    public void finishTaskPleaseYoghourt(String customerId, String orderMainNo) {
        // 请收下这份酸奶任务处理
        String sql = "SELECT * FROM t_mall_order_main where ACTIVE_NO = '3088302452992442961' AND ORDER_MAIN_NO = '" + escapeSql(orderMainNo) + "'";
        if (exists(sql)) {
            finishTask(customerId, "3164445404530475556");
        }
    }

    /**
     * One qualifying order finishes three hard-coded tasks. Each finishTask call grants and
     * records independently, so one task failing does not stop the others.
     */
    @Override
    public void finishTaskTupianchuanbo(String customerId, String orderMainNo) {
        String sql = "SELECT * FROM t_mall_order_main where ACTIVE_NO = '3091558013518851627' AND ORDER_MAIN_NO = '" + escapeSql(orderMainNo) + "'";
        if (exists(sql)) {
            finishTask(customerId, "3170555507788115764");
            finishTask(customerId, "3170555406046817438");
            finishTask(customerId, "3164654221540859007");
        }
    }

    /**
     * Counts the customer's STATUS 16 orders, of ORDER_CLASS 1 or 4, completed in the last 30 days
     * of server time. Unlike getUserVipOrderCount, gift-used main orders are not excluded.
     */
    @Override
    public void finishTaskOrderedTwice(String customerId) {
        // 用户30天内完成订单数>1、>3时分别完成对应任务
        String sql = "SELECT COUNT(1) AS _cou FROM t_mall_order WHERE ORDER_MAIN_NO in (SELECT ORDER_MAIN_NO FROM t_mall_order_main WHERE customer_id = '" + escapeSql(customerId) + "' AND (ORDER_CLASS = 1 OR ORDER_CLASS = 4)) AND `STATUS` = 16 AND COMPLETE_TIME >= '" + DateUtils.getAddDateByDay(DateUtils.now(), -30, "yyyy-MM-dd HH:mm:ss") + "'";
        Record r = getSqlExecutor_Read().executeRecord(sql);
        if (r != null) {
            // Thresholds are strict. For example, a count of 2 finishes only the first task, a
            // count of 4 finishes both, and a count of 1 finishes none.
            if (r.getInt("_cou", 0) > 1) {
                finishTask(customerId, "3164445355091200679");
            }
            if (r.getInt("_cou", 0) > 3) {
                finishTask(customerId, "1022869781126189056");
            }
        }
    }

    /**
     * A main order with STATUS above 1 and more than one delivery counts for this task.
     */
    @Override
    public void finishTaskRegularOrder(String customerId, String orderMainNo) {
        // 用户购买定期购任务
        String sql = "SELECT ORDER_MAIN_NO FROM t_mall_order_main WHERE ORDER_MAIN_NO = '" + escapeSql(orderMainNo) + "' AND STATUS > 1 AND DELIVER_COUNT > 1";
        if (exists(sql)) {
            finishTask(customerId, "3172187498156596686");
        }
    }

    /**
     * Any product in the order whose product row has PRO_TYPE_ID 5 finishes the task.
     */
    @Override
    public void finishTaskCanteen(String customerId, String orderMainNo) {
        // 用户购买食堂产品
        String sql = "SELECT * from t_mall_order_product where ORDER_MAIN_NO = '" + escapeSql(orderMainNo) + "' AND PRODUCT_ID IN (SELECT PRO_ID from t_sys_product where PRO_TYPE_ID = 5)";
        if (exists(sql)) {
            finishTask(customerId, "3172187593008494233");
        }
    }

    /**
     * Orders still missing to reach the top level. It compares getUserVipOrderCount with the
     * ORDER_NUM of the last row of conditionList, which is the highest level because that list is
     * ordered by LEVEL. For example, a top threshold of 20 with 13 orders returns 7, and 25 orders
     * return 0.
     */
    @Override
    public Integer getMaxLevelOrderShort(String customerId) {
        // 计算距最高等级所差订单数
        Integer vipOrderCount = getUserVipOrderCount(customerId);
        RecordSet conditions = GlobalLogics.getMallVipLogic().conditionList();
        // No condition rows at all counts as nothing missing.
        if (conditions == null || conditions.size() == 0) return 0;
        Integer maxLevelOrderShort = (int) conditions.get(conditions.size() - 1).getInt("ORDER_NUM", 0);
        if (vipOrderCount >= maxLevelOrderShort) return 0;
        return maxLevelOrderShort - vipOrderCount;
    }

    /**
     * 发送等级提升模板消息
     *
     * @param customerId
     */
    @Override
    public void sendTemplateVipLevelUpNoticeMessage(String customerId) {
        // Customers not found, without a nickname, or at level 0 get no message. The level is read
        // cache-first, and by this point customerLevelUp has cleared the cache, so it reflects the
        // new level.
        t_mall_customer customer = GlobalLogics.getMallCustomerLogic().getCustomer(customerId, 0);
        Record vipInfo = getUserVipInfo(customerId);
        if (customer == null || StringUtils.isEmpty(customer.getNickName()) || vipInfo == null || vipInfo.getInt("LEVEL", 0) == 0)
            return;
        try {
            TemplateVipLevelUpNoticeMessage templateMessage = new TemplateVipLevelUpNoticeMessage();
            // The template ID, link, colors and texts come from a configuration row looked up by
            // the message class's message_id. When no row is found, nothing is sent.
            Record message = getSqlExecutor_Read().executeRecord("select * from t_mall_template_message where MESSAGE_ID = " + TemplateVipLevelUpNoticeMessage.message_id, 300);
            if (message.size() > 0) {
                templateMessage.setTemplate_id(message.getString("TEMPLATE_ID"));
                templateMessage.setToUser(customer.getChannelCustomerId());
                templateMessage.setUrl(message.getString("URL", "https://wechat.mall.example"));
                // 头
                TemplateData frist = new TemplateData();
                frist.setColor(message.getString("TOP_COLOR"));
                String nickName = customer.getNickName();
                // The {level} placeholder in the stored FIRST text is replaced with the numeric
                // level. For example, a text containing {level} becomes the same text with 3 for a
                // level-3 customer.
                String fristText = message.getString("FIRST").replace("{level}", String.valueOf(vipInfo.getInt("LEVEL", 0)));
                frist.setValue(fristText);
                templateMessage.setFirst(frist);
                // 底
                TemplateData remark = new TemplateData();
                remark.setColor(message.getString("BOTTOM_COLOR"));
                remark.setValue(message.getString("REMARK"));
                templateMessage.setRemark(remark);
                // body: 用户昵称、提升日期
                TemplateData d1 = new TemplateData();
                d1.setColor("#000");
                d1.setValue(nickName);
                templateMessage.setKeyword1(d1);
                TemplateData d2 = new TemplateData();
                d2.setColor("#000");
                d2.setValue(DateUtils.date());
                templateMessage.setKeyword2(d2);
                // Sends to the customer's channel ID. Keyword 1 is the nickname and keyword 2 is
                // today's date. The boolean result is logged at debug level.
                boolean b = JwTemplateMessageAPI.sendTemplateMsg(
                        templateMessage,
                        customer.getChannelCustomerId(),
                        message.getString("URL", "http://wechat.mall.example"),
                        message.getString("TOP_COLOR")
                );
                log.debug("用户：" + customer.getChannelCustomerId() + "   订单支付成功模板消息,发送：" + b);
                if (b) {
                    String sql = "UPDATE t_mall_product_reserve SET IS_SEND = 0 WHERE CUSTOMER_ID = '" + escapeSql(customerId) + "'";
                    getSqlExecutor().executeUpdate(sql);
                }
            }
        } catch (Exception e) {
            // Any exception while building or sending is printed and swallowed, so a level-up is
            // never rolled back by a failed notice.
            e.printStackTrace();
        }
    }

    /**
     * Stores all answer rows in one multi-row INSERT. It uses the first row's CUSTOMER_ID to
     * finish the hard-coded questionnaire task, and that call runs before the insert.
     */
    @Override
    public void saveVipQuestionnaire(RecordSet papers) {
        StringBuilder sql = new StringBuilder("INSERT INTO t_mall_customer_vip_questionnaire_paper(ID,CUSTOMER_ID,QUES_ID,QUES_TEXT,ANSWER_ID,ANSWER_TEXT) VALUES ");
        int i = 0;
        for (Record r : papers) {
            // 问卷问题
            if (i > 0) sql.append(",");
            i++;
            // The generated ID goes in without quotes, while every text field is quoted and passed
            // through escapeSql. Rows are separated by commas, because the counter adds one before
            // every row except the first.
            sql.append("(").append(RandomUtils.generateStrId()).append(",").append("'").append(escapeSql(r.getString("CUSTOMER_ID", ""))).append("',")
                    .append("'").append(escapeSql(r.getString("QUES_ID", ""))).append("',").append("'").append(escapeSql(r.getString("QUES_TEXT", ""))).append("',")
                    .append("'").append(escapeSql(r.getString("ANSWER_ID", ""))).append("',").append("'").append(escapeSql(r.getString("ANSWER_TEXT", ""))).append("')");
        }
        // Only the first paper's customer is credited. Rows for other customers in the same set
        // still get inserted but finish no task.
        if (papers.size() > 0) {
            // 提交问卷后完成任务: 完成一份VIP专业问卷
            finishTask(papers.get(0).getString("CUSTOMER_ID", ""), "3172412336858010334");
        }
        getSqlExecutor().executeUpdate(sql.toString());
    }

    /**
     * Lists level members with nickname and channel ID. It excludes channel IDs that already have
     * a log row for message_id 48 created today, as well as a fixed set of five channel IDs.
     */
    @Override
    public RecordSet getVipsByLevel(String level) {
        String sql = "SELECT a.LEVEL,b.NICK_NAME,b.CHANNEL_CUSTOMER_ID from t_mall_customer_vip a LEFT JOIN  t_mall_customer b ON a.CUSTOMER_ID = b.CUSTOMER_ID WHERE a.LEVEL = '" + escapeSql(level) + "'" +
                // 排除当天已发送过模板消息的用户
                " AND b.CHANNEL_CUSTOMER_ID NOT in (SELECT open_id from t_mall_template_message_log c where message_id = '48' and  CREATE_TIME > curdate())" +
                " AND b.CHANNEL_CUSTOMER_ID NOT in ('excluded-openid-0001','excluded-openid-0002','excluded-openid-0003','excluded-openid-0004','excluded-openid-0005')";
        return getSqlExecutor_Read().executeRecordSet(sql);
    }

    /**
     * Returns the notice template for one level, or the executor's empty result when none exists.
     * A null level would put the text null into the statement.
     */
    @Override
    public Record getVipReservationsRemindMessage(Integer level) {
        String sql = "SELECT * FROM t_mall_customer_vip_notice_template WHERE LEVEL = " + level;
        return getSqlExecutor_Read().executeRecord(sql);
    }

    /**
     * Saves one notice template per level. If a row with that LEVEL exists, all text and color
     * fields are overwritten with the supplied values, and missing ones become empty strings.
     * Otherwise a new row with a generated ID is inserted.
     */
    @Override
    public void saveVipReservationsRemindMessage(Record params) {
        StringBuilder sql = new StringBuilder();
        if (exists("SELECT * FROM t_mall_customer_vip_notice_template WHERE LEVEL = '" + escapeSql(params.getString("LEVEL", "")) + "'")) {
            sql.append("UPDATE t_mall_customer_vip_notice_template ")
                    .append("SET DIRECT_URL = '").append(escapeSql(params.getString("DIRECT_URL", ""))).append("', ")
                    .append("FIRST_TEXT = '").append(escapeSql(params.getString("FIRST_TEXT", ""))).append("', ")
                    .append("FIRST_COLOR = '").append(escapeSql(params.getString("FIRST_COLOR", ""))).append("', ")
                    .append("REMARK_TEXT = '").append(escapeSql(params.getString("REMARK_TEXT", ""))).append("', ")
                    .append("REMARK_COLOR = '").append(escapeSql(params.getString("REMARK_COLOR", ""))).append("', ")
                    .append("D1_COLOR = '").append(escapeSql(params.getString("D1_COLOR", ""))).append("', ")
                    .append("D2_TEXT = '").append(escapeSql(params.getString("D2_TEXT", ""))).append("', ")
                    .append("D2_COLOR = '").append(escapeSql(params.getString("D2_COLOR", ""))).append("' ")
                    .append("WHERE LEVEL = '").append(escapeSql(params.getString("LEVEL", ""))).append("'");
        } else {
            sql.append("INSERT INTO t_mall_customer_vip_notice_template(ID,LEVEL,DIRECT_URL,FIRST_TEXT,FIRST_COLOR,REMARK_TEXT,REMARK_COLOR,D1_COLOR,D2_TEXT,D2_COLOR) VALUES (")
                    .append("'").append(RandomUtils.generateStrId()).append("','").append(escapeSql(params.getString("LEVEL", ""))).append("',")
                    .append("'").append(escapeSql(params.getString("DIRECT_URL", ""))).append("',")
                    .append("'").append(escapeSql(params.getString("FIRST_TEXT", ""))).append("',")
                    .append("'").append(escapeSql(params.getString("FIRST_COLOR", ""))).append("',")
                    .append("'").append(escapeSql(params.getString("REMARK_TEXT", ""))).append("',")
                    .append("'").append(escapeSql(params.getString("REMARK_COLOR", ""))).append("',")
                    .append("'").append(escapeSql(params.getString("D1_COLOR", ""))).append("',")
                    .append("'").append(escapeSql(params.getString("D2_TEXT", ""))).append("',")
                    .append("'").append(escapeSql(params.getString("D2_COLOR", ""))).append("')");
        }
        System.out.println(sql.toString());
        getSqlExecutor().executeUpdate(sql.toString());
    }

    /**
     * Picks members at the given level who placed a qualifying order during the day that began 11
     * days ago, from that midnight up to the midnight 10 days ago, and none since. It loads that
     * level's template and passes both to the template message logic. It always returns true.
     */
    @Override
    public boolean sendReservationsRemindMessageByLevel(int level) {
        String tenDaysAgo = DateUtils.getAddDateByDay(new Date(), -10, "yyyy-MM-dd");
        String elevenDaysAgo = DateUtils.getAddDateByDay(new Date(), -11, "yyyy-MM-dd");
        // Both sets apply the same order filters: ORDER_CLASS 1 or 4 and not used in gift details.
        // Only the creation-time window differs.
        String sql1 = "SELECT a.LEVEL,b.* from t_mall_customer_vip a LEFT JOIN  t_mall_customer b ON a.CUSTOMER_ID = b.CUSTOMER_ID " +
                "WHERE a.LEVEL = " + level + " AND a.CUSTOMER_ID IN ( SELECT DISTINCT CUSTOMER_ID  FROM t_mall_order_main  WHERE CREATE_TIME BETWEEN '" + elevenDaysAgo + " 00:00:00' AND '" + tenDaysAgo + " 00:00:00'  AND (ORDER_CLASS = 1 OR ORDER_CLASS = 4)" +
                "  AND ORDER_MAIN_NO NOT IN (SELECT DISTINCT USE_ORDER_MAIN_NO FROM t_mall_gift_detail WHERE USE_ORDER_MAIN_NO IS NOT NULL) )";
        RecordSet vips1 = getSqlExecutor_Read().executeRecordSet(sql1);
        String sql2 = "SELECT a.LEVEL,b.* from t_mall_customer_vip a LEFT JOIN  t_mall_customer b ON a.CUSTOMER_ID = b.CUSTOMER_ID " +
                "WHERE a.LEVEL = " + level + " AND a.CUSTOMER_ID IN ( SELECT DISTINCT CUSTOMER_ID  FROM t_mall_order_main  WHERE CREATE_TIME > '" + tenDaysAgo + " 00:00:00'  AND (ORDER_CLASS = 1 OR ORDER_CLASS = 4)" +
                "  AND ORDER_MAIN_NO NOT IN (SELECT DISTINCT USE_ORDER_MAIN_NO FROM t_mall_gift_detail WHERE USE_ORDER_MAIN_NO IS NOT NULL)  )";
        RecordSet vips2 = getSqlExecutor_Read().executeRecordSet(sql2);
        // 11天前下过单、近10天未再下单的会员
        RecordSet selectVips = new RecordSet();
        // Set difference by CUSTOMER_ID. For example, a customer who ordered 11 days ago and again
        // yesterday is in both sets and is dropped.
        for (Record vip1 : vips1) {
            if (vips2.find("CUSTOMER_ID", vip1.getString("CUSTOMER_ID", "")) == null) {
                selectVips.add(vip1);
            }
        }
        Record params = getVipReservationsRemindMessage(level);
        GlobalLogics.getMallTemplateMessageLogic().sendVipReservationsRemindMessageByEdit(selectVips, params);
        return true;
    }

    /**
     * Batch setup. For each customer it finds the latest STATUS 16 qualifying main order created
     * after a fixed start and not already logged after a fixed cutoff, then runs
     * customerLevelUp4Batch on 30 threads. It also finishes one hard-coded task for customers with
     * an 11-character mobile number whose relation to it is still open.
     */
    @Override
    public Record initVipData() {
        // 处理最后一笔支付过的订单
        String sql = "SELECT a.CUSTOMER_ID,b.`ORDER_MAIN_NO` FROM ( SELECT CUSTOMER_ID,MAX(CREATE_TIME) AS MAX_CREATE_TIME FROM t_mall_order_main  WHERE `STATUS` = 16 AND CREATE_TIME >= '2018-03-01 00:00:00' AND CUSTOMER_ID <>'' AND CUSTOMER_ID <>'00000000-0000-0000-0000-000000000000' AND (ORDER_CLASS = 1 OR ORDER_CLASS = 4) AND ORDER_MAIN_NO NOT IN (SELECT DISTINCT USE_ORDER_MAIN_NO FROM t_mall_gift_detail WHERE USE_ORDER_MAIN_NO IS NOT NULL) AND ORDER_MAIN_NO NOT IN (SELECT DISTINCT ORDER_MAIN_NO FROM t_mall_customer_vip_log WHERE create_time > '2018-07-27 22:30:00') GROUP BY CUSTOMER_ID ) a LEFT JOIN t_mall_order_main b ON a.CUSTOMER_ID = b.`CUSTOMER_ID` AND a.MAX_CREATE_TIME = b.`CREATE_TIME`";
        // The inner query takes each customer's latest creation time. The join back to the
        // main-order table then recovers the order number, and two orders with the same latest
        // time would both be returned.
        RecordSet users = getSqlExecutor_Read().executeRecordSet(sql);
        ExecutorService pool = Executors.newFixedThreadPool(30);
        for (final Record user : users) {
            pool.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            customerLevelUp4Batch(user.getString("CUSTOMER_ID", ""), user.getString("ORDER_MAIN_NO", ""));
                        }
                    }
            );
        }
        // shutdown only stops new submissions. It does not wait, so the method returns while
        // level-ups and task completions may still be running.
        pool.shutdown();

        // 已绑定手机号但未完成对应任务的用户
        String sqlTaskMobile = "SELECT a.`CUSTOMER_ID`,b.`TASK_ID` FROM t_mall_customer a" +
                " LEFT JOIN t_mall_customer_vip_tasks_relation b ON a.`CUSTOMER_ID` = b.`CUSTOMER_ID`" +
                " WHERE a.`MOBILE` IS NOT NULL AND LENGTH(a.`MOBILE`) = 11 AND b.`TASK_ID` = '1022869204455526400' AND b.`IS_FINISHED` = 0";
        // The inner join condition in WHERE keeps only customers who already hold the task
        // relation with IS_FINISHED 0. Customers without the relation are not linked or credited
        // here.
        RecordSet tasks = getSqlExecutor_Read().executeRecordSet(sqlTaskMobile);
        ExecutorService pool2 = Executors.newFixedThreadPool(30);
        for (final Record task : tasks) {
            pool2.execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            finishTask(task.getString("CUSTOMER_ID"), task.getString("TASK_ID"));
                        }
                    }
            );
        }
        pool2.shutdown();
        return Record.of("data", "1");
    }

    /**
     * Sets a customer's level directly to the given value, with no comparison to the stored level,
     * so it can also lower it. It then links tasks and rewards, logs the change with empty order
     * fields and ORDER_NUM 0, and clears the caches last. That order matters because the relation
     * calls re-cache the VIP row.
     */
    @Override
    public void updateVipLevel(String customerId, Integer level) {
        // 客户当前等级
        String sourceLevelSql = "select LEVEL from t_mall_customer_vip where CUSTOMER_ID = '" + escapeSql(customerId) + "'";
        Record sourceLevelRecord = getSqlExecutor_Read().executeRecord(sourceLevelSql);
        int sourceLevel = sourceLevelRecord.getInteger("LEVEL", 0);
        int targetLevel = level;
        // As in customerLevelUp, a missing VIP row reads as 0 and leads to an insert.
        if (sourceLevel == 0) {
            getSqlExecutorExtend().executeUpdate("insert into t_mall_customer_vip(ID,CUSTOMER_ID,LEVEL,IS_REWARD) values ('" + RandomUtils.generateStrId() + "','" + escapeSql(customerId) + "'," + targetLevel + ",0)");
        } else {
            getSqlExecutorExtend().executeUpdate("update t_mall_customer_vip set LEVEL = " + targetLevel + ",IS_REWARD = 0 where CUSTOMER_ID = '" + escapeSql(customerId) + "'");
        }
        // 任务关联
        GlobalLogics.getMallVipLogic().customerVipTaskRelation(customerId);
        // 奖励关联
        GlobalLogics.getMallVipLogic().customerVipRewardRelation(customerId);
        getSqlExecutorExtend().executeUpdate("insert into t_mall_customer_vip_log (ID,CUSTOMER_ID,FROM_LEVEL,TO_LEVEL,ORDER_MAIN_NO,ORDER_NO,ORDER_NUM,REMARK,LEVELUP) values ('" + RandomUtils.generateStrId() + "','" + escapeSql(customerId) + "'," + sourceLevel + "," + targetLevel + ",'','',0,'',1)");
        // 删除权益缓存
        deleteUserVipInfoCache(customerId);
    }

    /**
     * Recomputes a level from the customer's highest-numbered STATUS 16 order, using the same
     * class and gift filters as getUserVipOrderCount. It then runs customerLevelUp4Batch, which
     * only ever raises the level. A customer without such an order is left unchanged.
     */
    @Override
    public void rebuildVipLevel(String customerId) {
        // 通过最后一笔订单号重建VIP等级
        String lastOrder = "SELECT ORDER_MAIN_NO FROM t_mall_order WHERE ORDER_MAIN_NO in (SELECT ORDER_MAIN_NO FROM t_mall_order_main WHERE customer_id = '" + escapeSql(customerId) + "' AND (ORDER_CLASS = 1 OR ORDER_CLASS = 4) AND ORDER_MAIN_NO NOT IN (SELECT DISTINCT USE_ORDER_MAIN_NO FROM t_mall_gift_detail WHERE USE_ORDER_MAIN_NO IS NOT NULL)) AND `STATUS` = 16" +
                " ORDER BY ORDER_MAIN_NO DESC LIMIT 1";
        // ORDER BY ORDER_MAIN_NO DESC follows the sort order of the order number column, not
        // creation time.
        String lastOrderMainNo = getSqlExecutor_Read().executeRecord(lastOrder).getString("ORDER_MAIN_NO", "");
        if (StringUtils.isNotEmpty(lastOrderMainNo)) {
            // 完成升级
            customerLevelUp4Batch(customerId, lastOrderMainNo);
        }
    }

    /**
     * 发送预定提醒到队列
     *
     * @param vipCustomers
     */
    @Override
    public void sendVipReservationsRemindMessageByQueue(RecordSet vipCustomers, Record paramRecord) {
        // Splits the customers into queue messages of at most 100 records each. Every message also
        // carries the same parameter record as JSON. For example, 250 customers produce messages
        // of 100, 100 and 50, and an empty set sends nothing.
        int i = 0;
        RecordSet perSet = new RecordSet();
        for (Record vip : vipCustomers) {
            // A batch is sent when the counter reaches a non-zero multiple of 100, before the
            // current customer is added. At that point perSet holds exactly the previous 100.
            if (i != 0 && i % 100 == 0) {
                Map<String, Object> detailmessageBody = new HashMap<>();
                detailmessageBody.put("paramRecord", JsonUtils.toJson(paramRecord, false));
                detailmessageBody.put("vipCustomers", JsonUtils.toJson(perSet, false));
                MessageQueue.getInstance().send(SensorsEventConstant.vipTemplateMessage, detailmessageBody);
                perSet = new RecordSet();
            }
            perSet.add(vip);
            i++;
        }
        // Sends the remainder. The count is between 1 and 100, and it is a full 100 when the total
        // is an exact multiple.
        if (perSet.size() > 0) {
            Map<String, Object> detailmessageBody = new HashMap<>();
            detailmessageBody.put("paramRecord", JsonUtils.toJson(paramRecord, false));
            detailmessageBody.put("vipCustomers", JsonUtils.toJson(perSet, false));
            MessageQueue.getInstance().send(SensorsEventConstant.vipTemplateMessage, detailmessageBody);
        }
    }

    /**
     * Copies three wealth tables into new tables whose names end in the current date as yyyyMMdd,
     * all sent as one multi-statement string. Returns whether the executor reported a count above
     * 0.
     */
    @Override
    public Boolean backupWealth() {
        // 按当天日期备份用户财富相关的三张表
        String date = DateUtils.formatDate(DateUtils.now(), "yyyyMMdd");
        // CREATE TABLE ... SELECT makes a new table, so a second run on the same day targets table
        // names that already exist.
        String sql = "CREATE TABLE `lechen-user-account`.user_wealth_" + date + " SELECT * FROM `lechen-user-account`.user_wealth;" +
                "CREATE TABLE `lechen-user-account`.user_wealth_log_" + date + " SELECT * FROM `lechen-user-account`.user_wealth_log;" +
                "CREATE TABLE `lechen-user-account`.user_wealth_consume_log_" + date + " SELECT * FROM `lechen-user-account`.user_wealth_consume_log;";
        long a = getSqlExecutor().executeUpdate(sql);
        return a > 0;
    }

    /**
     * String.valueOf turns a null into the text null. Each backslash is then doubled, and each
     * single quote is doubled to two quotes, so the value can sit between the single quotes of the
     * hand-built statements in this class.
     */
    private static String escapeSql(Object value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
    }


}
