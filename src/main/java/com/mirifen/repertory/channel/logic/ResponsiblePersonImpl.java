/*
 * Reads and writes responsible-person records for channels, plus a few product and partner
 * lookups. It builds SQL strings with the SqlEx builder or by hand, then runs them through the
 * inherited executors. query_personStockLockAll chains the channel manager's brand lookup, a lock
 * query and query_person, and joins names in memory. Every read of t_sys_channe_responsible_person
 * keeps only rows whose DELETE_TIME is null. Removal sets DELETE_TIME on two tables in one
 * updateWithTrans call instead of deleting rows.
 */
package com.mirifen.repertory.channel.logic;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.ChannelManage;
import com.mirifen.repertory.channel.ResponsiblePersonLogic;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResponsiblePersonImpl extends OrmSQLExecutorBase implements ResponsiblePersonLogic, Table {
    /**
     * Doubles each backslash and single quote so a value can sit inside a quoted SQL literal, e.g.
     * O'Neil becomes O''Neil; null comes back as null.
     */
    private static String esc(String s) {
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }
    @Override
    public Integer getPersonType(String userId) {
        // Reads PERSON_TYPE from the active row found by query_person_by_userId, with -1 handed to
        // getInt as the fallback, and narrows the long to int.
        return (int) this.query_person_by_userId(userId).getInt("PERSON_TYPE", -1L);
    }

    @Override
    public boolean save_responsible_person(String ID, String USER_ID, String AREA, String PROVINCE,
                                           String ADDRESS_DETAIL, String USER_TYPE, String offlineTypeId) {
        //根据负责人ID获取姓名
        String userName = GlobalLogics.getChannelManage().getCommon().query_user_by_userId(USER_ID).getString("DISPLAY_NAME");
        // Columns and values pair by position: ID fills PERSON_NUMBER, USER_TYPE fills
        // PERSON_TYPE, and the display name looked up above fills USER_NAME.
        String sql = SqlEx.insert("t_sys_channe_responsible_person")
                .column("PERSON_NUMBER", "USER_ID", "AREA", "PROVINCE"
                        , "ADDRESS_DETAIL", "USER_NAME", "PERSON_TYPE", "OFFLINE_TYPE_ID")
                .value(ID, USER_ID, AREA, PROVINCE
                        , ADDRESS_DETAIL, userName, USER_TYPE,offlineTypeId)
                .toString();
        long ok = this.getSqlExecutor().executeUpdate(sql);
        // Success means the insert reported at least one affected row.
        return ok > 0;
    }

    @Override
    public Record query_personNode_by_userId(String uid, String nodeId) {
        // Returns at most one node-person row for the user and node; this read does not filter on
        // DELETE_TIME.
        return SqlEx.dql().select("*")
                .from("t_sys_channe_partner_node_person")
                .where("USER_ID = '" + uid + "'")
                .and("PARTNER_NODE_ID = '" + nodeId + "'")
                .limit(1L)
                .toRecord();
    }

    @Override
    public RecordSet query_personNodeAll() {
        // Passes 60 to dql, the same slot query_personNode_by_id fills from its cache argument.
        return SqlEx.dql(60L)
                .select("*")
                .from("t_sys_channe_partner_node_person")
                .where("DELETE_TIME IS NULL")
                .toRecordSet();
    }

    @Override
    public RecordSet query_personStockLockAll(int offlineTypeId,boolean isGetName,String POOL_ID) {
        //获取品牌
        RecordSet partner = GlobalLogics.getChannelManage().getPartner().query_brand(offlineTypeId,POOL_ID);
        //获取品牌号
        List<String> partnerNos = partner.getStringColumnValues("PARTNER_NUMBER");
        // With no partner numbers the IN list would be empty, so an empty set is returned before
        // any lock query.
        if (partnerNos.isEmpty()){
            return new RecordSet();
        }
        //根据品牌号获取所有额度锁定
        RecordSet rs = SqlEx.dql()
                .select("PERSON_ID,LOCK_STATUS")
                .from("t_sys_channe_partner_lock")
                .where("PARTNER_NO IN (" + SqlUtils.joinStrUnique(",",partnerNos) + ")")
                .groupBy("PERSON_ID")
                .toRecordSet();
        //判断是否获取姓名
        if (!isGetName){
            // Without names the grouped rows go back as they are: one row per PERSON_ID, carrying
            // a LOCK_STATUS from that group.
            return rs;
        }
        //如果获取姓名
        RecordSet persons = this.query_person(ChannelManage.CHANNEL_ROLE,offlineTypeId+"","");
        //循环获取姓名
        for (Record e : rs) {
            // The persons come from query_person with an empty POOL_ID, so they are the
            // channel-role persons of this single offline type.
            String personId = e.getString("PERSON_ID");
            String name = persons.findEq("PERSON_ID",personId).getString("USER_NAME");
            // Adds PERSON_NAME to each lock row in place, so the set returned is the same rs that
            // was queried.
            e.put("PERSON_NAME",name);
        }
        return rs;
    }

    @Override
    public Record query_person_by_userId(String uId) {
        // The user id is escaped, and only rows without a DELETE_TIME match; getPersonType reads
        // its type from this record.
        String sql = SqlEx.dql().select("*")
                .from("t_sys_channe_responsible_person")
                .where("USER_ID ='" + esc(uId) + "'")
                .and("DELETE_TIME IS NULL ")
                .toString();
        return this.getSqlExecutor_Read().executeRecord(sql);
    }

    @Override
    public boolean update_responsible_person(String USER_ID, String area, String ADDRESS_DETAIL
            , String PROVINCE, String USER_TYPE) {
        // Updates every active row for the user rather than one row, and returns the builder's
        // boolean result.
        return SqlEx.update("t_sys_channe_responsible_person")
                .column("AREA", "PROVINCE", "ADDRESS_DETAIL", "PERSON_TYPE")
                .value(area, PROVINCE, ADDRESS_DETAIL, USER_TYPE)
                .where("USER_ID = '" + USER_ID + "'")
                .and("DELETE_TIME IS NULL ")
                .toResult();
    }


    @Override
    public RecordSet query_responsible_person(String personName, String offlineTypeId, long begin, long size) {
        // The right join keeps each active responsible person even without a matching t_users row.
        // The name and offline-type filters apply only when non-empty, and a null argument throws
        // at isEmpty. limit(begin, size) pages the result.
        return SqlEx.dql().select("*")
                .from("t_users t1")
                .rightJoin("t_sys_channe_responsible_person t2 on t2.USER_ID = t1.USER_ID")
                .where("t2.DELETE_TIME IS NULL ")
                .andIf(!personName.isEmpty(),"t1.DISPLAY_NAME = '" + esc(personName) + "'")
                .andIf(!offlineTypeId.isEmpty(),"t2.OFFLINE_TYPE_ID ='" + offlineTypeId + "'")
                .orderBy("t2.PERSON_TYPE ")
                .limit(begin, size)
                .toRecordSet();
    }

    @Override
    public RecordSet queryLike_responsible_person(String personName, long begin, long size) {
        // Starts from users and matches names by substring, so 'an' matches 'Jiang'. The later
        // t2.DELETE_TIME IS NULL test also keeps users with no person row, since their joined
        // columns are null.
        return SqlEx.dql().select("*")
                .from("t_users t1")
                .leftJoin("t_sys_channe_responsible_person t2 on t2.USER_ID = t1.USER_ID")
                .where("t1.DELETE_TIME IS NULL")
                .andIf(!personName.isEmpty(),"t1.DISPLAY_NAME like '%" + esc(personName) + "%'")
                .and("t2.DELETE_TIME IS NULL ")
                .orderBy("t2.PERSON_ID DESC")
                .limit(begin, size)
                .toRecordSet();
    }

    @Override
    public RecordSet query_person_all() {
        return SqlEx.dql().select("*")
                .from("t_sys_channe_responsible_person")
                .where("DELETE_TIME IS NULL ")
                .toRecordSet();
    }

    @Override
    public RecordSet query_person(List<Integer> roles, String offlineTypeId,String POOL_ID) {
        //指定了库存池时按池内的渠道类型查询
        if (POOL_ID.length() > 0 && !POOL_ID.equals("999")){
            // A non-empty POOL_ID other than 999 takes the offline types from that pool's rows in
            // t_sys_product_kc_estimate_pool and ignores offlineTypeId; a null POOL_ID throws at
            // length().
            return SqlEx.dql().select("*")
                    .from("t_sys_channe_responsible_person")
                    .where("PERSON_TYPE IN (" + SqlUtils.joinStrUnique(",",roles) + ")")
                    .and("OFFLINE_TYPE_ID IN (SELECT OFFLINE_TYPE_ID FROM t_sys_product_kc_estimate_pool WHERE POOL_ID='" + POOL_ID + "')")
                    .and("DELETE_TIME IS NULL ")
                    .toRecordSet();
        }
        // An empty POOL_ID or 999 falls back to the single offline type given;
        // query_personStockLockAll always reaches this branch by passing an empty POOL_ID.
        return SqlEx.dql().select("*")
                .from("t_sys_channe_responsible_person")
                .where("PERSON_TYPE IN (" + SqlUtils.joinStrUnique(",",roles) + ")")
                .and("OFFLINE_TYPE_ID = '" + offlineTypeId + "'")
                .and("DELETE_TIME IS NULL ")
                .toRecordSet();
    }




    @Override
    public RecordSet query_person(String offlineTypeId,String POOL_ID) {
        // Makes the same pool-or-type choice as the role-filtered overload, but with no
        // PERSON_TYPE filter, and here the pool id is escaped.
        return SqlEx.dql().select("*")
                .from("t_sys_channe_responsible_person")
                .where(POOL_ID.length() > 0 && !POOL_ID.equals("999")
                        ? "OFFLINE_TYPE_ID IN (SELECT OFFLINE_TYPE_ID FROM t_sys_product_kc_estimate_pool WHERE POOL_ID='" + esc(POOL_ID) + "')"
                        : "OFFLINE_TYPE_ID = '" + offlineTypeId + "'")
                .and("DELETE_TIME IS NULL ")
                .toRecordSet();
    }

    @Override
    public long count_responsible_person(String personName, String offlineTypeId) {
        // count(t1.USER_ID) skips the nulls the right join yields for users without a person row,
        // so only matched person rows are counted. The ORDER BY has no effect on a single count.
        String sql = SqlEx.dql()
                .select("count(t1.USER_ID) COUNT")
                .from("t_sys_channe_responsible_person t1")
                .rightJoin("t_users t2 on t2.USER_ID = t1.USER_ID")
                .where("t2.DELETE_TIME IS NULL")
                .and("t1.DELETE_TIME IS NULL ")
                .andIf(!personName.isEmpty(), "t2.DISPLAY_NAME = '" + esc(personName) + "' ")
                .andIf(!offlineTypeId.isEmpty(), "t1.OFFLINE_TYPE_ID = '" + offlineTypeId + "'")
                .orderBy("t1.PERSON_ID DESC")
                .toString();
        return this.getSqlExecutor_Read().executeRecord(sql).getInt("COUNT");
    }

    @Override
    public RecordSet query_product(long LINE_ID, boolean isContain, int... state) {
        // An empty state list becomes {0}, so the IN clause always has at least one value.
        if (state.length == 0) {
            state = new int[]{0};
        }
        String strState = Arrays.toString(state);
        // Arrays.toString gives text like [1, 2]; cutting the first and last character leaves 1, 2
        // for the IN list.
        strState = strState.substring(1, strState.length() - 1);
        // isContain true selects products whose state is in the list, and false selects those
        // outside it.
        String contain = isContain ? " IN " + " " : " NOT IN ";
        String sql = "SELECT PRO_ID,PRO_NAME FROM `t_sys_product` "
                + "WHERE PRODUCT_LINE_ID = " + LINE_ID
                + " AND PRO_STATE " + contain + " " + "( " + strState + " ) "
                + "AND DELETE_TIME IS NULL ;";
        return this.getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet query_brand_name(boolean isContain, int... state) {
        if (state.length == 0) {
            state = new int[]{0};
        }
        // Uses the same state-list handling as query_product, applied to PARTNER_STATE over all
        // partners with no DELETE_TIME filter.
        String strState = Arrays.toString(state);
        strState = strState.substring(1, strState.length() - 1);
        String contain = isContain ? " IN " + " " : " NOT IN ";
        String sql = "SELECT PARTNER_ID,PARTNER_NUMBER,BRAND_NAME FROM t_sys_channe_partner "
                + "where PARTNER_STATE " + contain + " " + "( " + strState + " ) ";
        return this.getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public RecordSet query_product_line_and_product(String LINE_NAME) {
        // Matches PRO_TYPE against the given line name and returns every product column.
        String sql = "select * FROM t_sys_product WHERE PRO_TYPE = '" + LINE_NAME + "'";
        return this.getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public Record query_personNode_by_id(int cache, String nodePersonId) {
        // cache goes to dql as in query_personNodeAll; at most one row is returned for the
        // NODE_PERSON_ID.
        return SqlEx.dql(cache).select("*").from("t_sys_channe_partner_node_person")
                .where("NODE_PERSON_ID = '" + nodePersonId + "'")
                .limit(1L)
                .toRecord();
    }

    @Override
    public RecordSet query_partner_by_personName(String name) {
        // Returns the partners whose CHANNEL_RESPONSIBLE_PERSON equals the name and whose
        // PARTNER_STATE is 0.
        String sql = SqlEx.dql().select("*")
                .from("t_sys_channe_partner")
                .where("CHANNEL_RESPONSIBLE_PERSON = '" + name + "' AND PARTNER_STATE = 0 ")
                .toString();
        return this.getSqlExecutor_Read().executeRecordSet(sql);
    }

    @Override
    public boolean delete_responsible_person_byId(String PERSON_ID) {
        // Both soft-delete statements are collected first so a single updateWithTrans call runs
        // them together.
        List sqls = new ArrayList();
        sqls.add(SqlEx.update("t_sys_channe_responsible_person")
                .columnAndValue("DELETE_TIME", DateUtils.now())
                .where("PERSON_ID='" + esc(PERSON_ID) + "'")
                .toString());
        // Partners with the same PERSON_ID get a DELETE_TIME too; DateUtils.now() is called
        // separately for each statement.
        sqls.add(SqlEx.update("t_sys_channe_partner")
                .column("DELETE_TIME")
                .value(DateUtils.now())
                .where("PERSON_ID='" + esc(PERSON_ID) + "'")
                .toString());
        ServiceResult result = this.getSqlExecutorExtend().updateWithTrans(sqls);
        if (result.success()) {
            return true;
        }
        // On failure the errors are logged and false is returned instead of throwing.
        log.error(result.getErrors().toString());
        return false;
    }
}
