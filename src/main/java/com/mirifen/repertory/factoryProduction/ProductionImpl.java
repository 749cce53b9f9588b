/*
 * Stores and reads the factory's production data in the database. This covers machines, production
 * runs and their product lines, loss values, waiting-tank and filling records, mixing records,
 * milk output, quality checks and tastings, and plan package counts. It also builds several
 * channel and sales reports. Almost every method builds SQL with SqlEx or plain string
 * concatenation and runs it through the inherited sqlExe_* helpers, returning Record or RecordSet
 * rows, or a boolean that is true when rows were changed. Multi-statement writes are collected
 * into a list and run together with sqlExe_updateWithTrans. Creating or editing a production
 * product line then calls update_productionPro_after, which re-totals the production header and
 * calls syncParam. syncParam writes the real count to the plan product and, for recent production
 * dates, adjusts stock through saveProInventory. Product, plan, user, material, supplier and
 * inventory data come from other modules through GlobalLogics.
 */
package com.mirifen.repertory.factoryProduction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.rocketmq.common.UtilAll;
import com.mirifen.basedevss.ServerException;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.RecordCount;
import com.mirifen.entity.t_sys_area;
import com.mirifen.repertory.channel.core.ChannelUtil;
import com.mirifen.repertory.channel.utils.JsonParams;
import com.mirifen.repertory.channel.utils.LogService;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrderUtil;
import com.mirifen.repertory.channel.utils.http.OrmSQLExecutorBase;
import com.mirifen.repertory.channel.utils.http.Table;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.SqlUtils;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.mirifen.repertory.productInventory.config.InventoryConfig;
import com.mirifen.repertory.sold.SoldReportUtil;
import com.mirifen.repertory.storage.StorageServlet;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The class declares no fields, so each call reads the database afresh. The only shared state is
 * the monitors used by saveProInventory's synchronized block and the synchronized
 * lockProductionBatch. The sqlExe_* reads and writes and the JsonParams insert/update helpers come
 * from OrmSQLExecutorBase.
 */
public class ProductionImpl extends OrmSQLExecutorBase implements ProductionLogic, Table {

    /**
     * Returns the undeleted machines of one factory. Each row gets a MACHINE_TYPE_NAME label from
     * getMachineType next to its numeric MACHINE_TYPE. The product-line writers also use this list
     * as a per-factory lookup from MACHINE_ID to MACHINE_NAME, so a machine from another factory
     * is not found there.
     */
    @Override
    public RecordSet query_machine_all(int factId) {
        String sql = SqlEx.dql()
                .select("*").from("t_sys_production_machine")
                .where("DELETE_TIME is null").and("FACTID=" + factId).toString();
        RecordSet data = sqlExe_ReadRecordSet(sql);
        for (Record e : data) {
            // Codes 0, 1 and 2 become the labels for mixing tank, filling machine and waiting
            // tank. Any other code gets the "does not exist" label instead of raising an error.
            e.put("MACHINE_TYPE_NAME", getMachineType(e.getInt("MACHINE_TYPE")));
        }
        return data;
    }

    /**
     * Returns at most one undeleted machine. When nothing matches, the caller gets whatever
     * sqlExe_ReadRecord yields for no rows, which this class elsewhere tests with isEmpty().
     */
    @Override
    public Record query_machine_by_id(String machineId) {
        String sql = SqlEx.dql()
                .select("*").from("t_sys_production_machine")
                .where("DELETE_TIME is null")
                .and("MACHINE_ID ='" + machineId + "'")
                .limit(1)
                .toString();
        return sqlExe_ReadRecord(sql);
    }

    /**
     * Overwrites name, type, unit and factory of one machine and returns true when at least one
     * row changed. The WHERE clause does not look at DELETE_TIME, so a soft-deleted machine is
     * edited the same way.
     */
    @Override
    public boolean update_machine_by_id(String machineId, String MACHINE_UNIT, String MACHINE_NAME, String MACHINE_TYPE, int factId) {
        String sql = SqlEx.update("t_sys_production_machine")
                .column("MACHINE_NAME", "MACHINE_TYPE", "MACHINE_UNIT", "FACTID")
                .value(MACHINE_NAME, MACHINE_TYPE, MACHINE_UNIT, factId)
                .where("MACHINE_ID ='" + machineId + "'")
                .toString();
        return sqlExe_update(sql) > 0;
    }

    /**
     * Same shape as query_machine_all, limited to MACHINE_TYPE 2. create_waitingInstall and
     * update_waitingInstall build their id-to-name map from this list, so each machine id they
     * receive must be a type-2 machine of the same factory for the name lookup to find it.
     */
    @Override
    public RecordSet query_machine_waitingInstall(int factId) {
        String sql = SqlEx.dql()
                .select("*").from("t_sys_production_machine")
                .where("DELETE_TIME is null")
                .and("FACTID=" + factId)
                .and("MACHINE_TYPE = 2")//待装罐
                .toString();
        RecordSet data = sqlExe_ReadRecordSet(sql);
        for (Record e : data) {
            e.put("MACHINE_TYPE_NAME", getMachineType(e.getInt("MACHINE_TYPE")));
        }
        return data;
    }

    /**
     * Filling machines (MACHINE_TYPE 1) of a factory. The filling-install writers resolve
     * MACHINE_NAME for every detail row from this list.
     */
    @Override
    public RecordSet query_machine_fillingInstall(int factId) {
        String sql = SqlEx.dql()
                .select("*").from("t_sys_production_machine")
                .where("DELETE_TIME is null")
                .and("FACTID=" + factId)
                .and("MACHINE_TYPE = 1")//灌装机
                .toString();
        RecordSet data = sqlExe_ReadRecordSet(sql);
        for (Record e : data) {
            e.put("MACHINE_TYPE_NAME", getMachineType(e.getInt("MACHINE_TYPE")));
        }
        return data;
    }

    /**
     * Inserts a machine stamped with the current time. MACHINE_ID is not among the written
     * columns.
     */
    @Override
    public boolean create_machine(String MACHINE_UNIT, String MACHINE_NAME, String CREATE_PERSON, Long MACHINE_TYPE, int FACTID) {
        String sql = SqlEx.insert("t_sys_production_machine")
                .column("MACHINE_UNIT", "MACHINE_NAME", "CREATE_TIME", "CREATE_PERSON", "MACHINE_TYPE", "FACTID")
                .value(MACHINE_UNIT, MACHINE_NAME, DateUtils.now(), CREATE_PERSON, MACHINE_TYPE, FACTID)
                .toString();
        return sqlExe_update(sql) > 0;
    }

    /**
     * Sets CREATE_TIME and a fresh string OUT_TYPE_ID on the caller's JsonParams before the
     * inherited insert, replacing any OUT_TYPE_ID already present. The new type then appears in
     * query_out_milk_type and can be used by create_out_milk.
     */
    @Override
    public boolean create_out_milk_type(JsonParams type) {
        type.set("CREATE_TIME", DateUtils.now())
                .set("OUT_TYPE_ID", RandomUtils.generateStrId());
        return insert("t_sys_production_out_milk_type", type);
    }

    /**
     * Compares WAITING_INSTALL_DATE to the given string exactly, so the caller must pass the same
     * text form that the column holds.
     */
    @Override
    public RecordSet query_waitingInstall_by_installDate(String installDate) {
        String sql = SqlEx.dql()
                .select("*").from("t_sys_production_waiting_install")
                .where("WAITING_INSTALL_DATE ='" + installDate + "'")
                .and("DELETE_TIME IS NULL")
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    //计划为生产编号
    public Record query_proPlan_by_proIdAndPlanId(String proId, String planId) {
        // Reads the single plan-product row for a plan and product. update_production_pro_by_id
        // uses its PRO_COUNT as the planned quantity when it recomputes ACCURACY_VALUE.
        String sql = SqlEx.dql()
                .select("*").from("t_sys_plan_product")
                .where("PLAN_ID ='" + planId + "'")
                .and("PRO_ID ='" + proId + "'")
                .limit(1)
                .toString();
        return sqlExe_ReadRecord(sql);
    }

    //查询生产数据
    public Record queryProductErp(String proId, String data_date, String type, String kw_id) {
        // One ERP row for product, date, warehouse and type id. query_productionProQuantity calls
        // it with type "1" and the day after production.
        String sql = SqlEx.dql()
                .select("*").from("t_sys_product_erp")
                .where("PRO_ID ='" + proId + "'")
                .and("DATA_DATE ='" + data_date + "'")
                .and("KW_ID ='" + kw_id + "'")
                .and("TYPE_ID ='" + type + "'")
                .limit(1)
                .toString();
        return sqlExe_ReadRecord(sql);
    }

// 查询某几天的计划
    public RecordSet query_plan_by_date(String beginDate, String endDate, String kwId, int factId) {
        // isDate is true when either bound is blank; the END_DATE range is then dropped and every
        // undeleted STATE 1 plan of the factory and warehouses is returned. Rows are ordered by
        // END_DATE and then PLAN_ID, which query_productionPro_limit and the day-by-day reports
        // rely on for stable output.
        boolean isDate = beginDate.isEmpty() || endDate.isEmpty();
        return SqlEx.dql()
                .select("*").from("t_sys_plan")
                .where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .andIf(!isDate, "END_DATE >= '" + beginDate + "' AND END_DATE <= '" + endDate + "'")
                .and("STATE =1")//1辅料已经发货
                .and("KW_ID IN (" + Constants.formatString(kwId) + ")")
                .orderBy("END_DATE asc,PLAN_ID")
                .toRecordSet();
    }

    //查询计划正常业务计划---》大货
    @Override
    public Record query_plan_by_producedDate(String producedDate, String kwId, int factId) {
        // Reformats the input to yyyy-MM-dd so a value carrying a time part still equals END_DATE.
        // kwId is pasted inside IN (...) unchanged, so it must already be a valid SQL list. Only
        // the first STATE 1 plan of PLAN_TYPE_ID '1' is returned.
        producedDate = DateUtils.formatDate(producedDate, "yyyy-MM-dd");
        return SqlEx.dql()
                .select("*").from("t_sys_plan")
                .where("END_DATE = '" + producedDate + "'")
                .and("FACTID=" + factId)
                .and("DELETE_TIME IS NULL")
                .and("STATE =1")//1辅料已经发货
                .and("PLAN_TYPE_ID = '1'")//大货
                .and("KW_ID in  (" + kwId + ")")
                .limit(1)
                .toRecord();
    }

    //根据生产时间查询计划 待调整
    @Override
    public Record query_proPlan_by_date(String date, String kwId, int factId) {
        // Combines the day's plan under "plan" with all of its plan-product rows under "planPro".
        // create_quality_check reads END_DATE from the first and the product ids from the second.
        Record plan = query_plan_by_producedDate(date, kwId, factId);
        RecordSet planPro = sqlExe_ReadRecordSet(SqlEx.dql()
                .select("*").from("t_sys_plan_product")
                .where("PLAN_ID ='" + plan.getString("PLAN_ID") + "'")
        );
        return Record.of("plan", plan, "planPro", planPro);
    }

    //根据生产时间查询计划 待调整
    @Override
    public Record query_proPlan_by_between_date(String sdate, String edate, String kwId, int factId) {
        // Exposes query_plan_by_date's rows under the single key "plans".
        RecordSet plans = query_plan_by_date(sdate, edate, kwId, factId);
        return Record.of("plans", plans);
    }

    //查询损耗类
    @Override
    public RecordSet query_lossType_all() {
        // Active loss types, meaning STATUS 1 and not deleted. get_baoFei_val keys this list by
        // LOSS_TYPE_ID to find the scrap type, so a type that is disabled or soft-deleted here
        // cannot be found there.
        RecordSet lossTypes = sqlExe_ReadRecordSet(SqlEx.dql()
                .select("*").from("t_sys_production_loss_type")
                .where("STATUS = 1")
                .and("DELETE_TIME IS NULL")
        );
        return lossTypes;
    }

    //新建生产
    @Override
    public boolean create_production(String id, String code, String PLAN_ID, String createPerson) {
        // Writes the production header with a caller-supplied id and code. Its LOSS_VALUE,
        // LOSS_VALUE_ODDS and ACCURACY_VALUE are only filled later, when
        // update_productionPro_after totals the product lines.
        String sql = SqlEx.insert("t_sys_production")
                .column("PRODUCTION_ID", "PRODUCTION_CODE", "PLAN_ID", "CREATE_TIME", "CREATE_PERSON")
                .value(id, code, PLAN_ID, DateUtils.now(), createPerson)
                .toString();
        boolean success = sqlExe_update(sql) > 0;
        return success;
    }

    @Override
    public Record queryPlanById(String planId) {
        // Reads a plan by id without a DELETE_TIME filter, so soft-deleted plans are returned as
        // well.
        return SqlEx.dql().select("*").from("t_sys_plan").where("PLAN_ID ='" + planId + "'").toRecord();
    }

    @Override
    public Transaction removeProductInventory(String planId, String proId) {
        // Builds a transaction that deletes inventory rows of one plan and product, but does not
        // run it. The caller commits it, alone or together with other statements.
        return SqlEx.transaction().addEx(SqlEx.delete("t_sys_product_inventory").where("PLAN_ID =  '" + planId + "'").and("PRO_ID = '" + proId + "'"));
    }

    //编辑生产产品
    @Override
    public boolean update_production_pro_by_id(String productionProId, String machineId, long trueCount, List pro_loss_value, List loss_type_id, String remark, String netContent, String TOP_MATERIAL, String beginTime, String endTime, int factId) {
        // Loss values and loss type ids are paired by index, so lists of different length are
        // rejected with error 10002 before anything is read or written.
        if (loss_type_id.size() != pro_loss_value.size()) {//参数长度不一样
            throw new ServerException(10002, "参数长度不一样");
        }
        List<String> sqls = new ArrayList<>();
        Record productionPro = query_productionPro_by_productionProId(productionProId);
        // The stored TRUE_COUNT is read before the update and handed on to
        // update_productionPro_after as the old quantity.
        BigDecimal oldQuantity = productionPro.getDecimal("TRUE_COUNT");
        String planId = productionPro.getString("PLAN_ID");
        String proId = productionPro.getString("PRO_ID");
        String productionId = productionPro.getString("PRODUCTION_ID");
        Record proPlan = query_proPlan_by_proIdAndPlanId(proId, planId);
        // ACCURACY_VALUE is the new true count divided by the plan's PRO_COUNT, as a two-decimal
        // ratio. For example, 980 made against a plan of 1000 stores "0.98".
        String ACCURACY_VALUE = doubleFormat(trueCount, proPlan.getInt("PRO_COUNT"));
        // The machine is looked up only among this factory's machines, so machineId has to belong
        // to factId for MACHINE_NAME to resolve.
        String MACHINE_NAME = query_machine_all(factId).findEq("MACHINE_ID", machineId).getString("MACHINE_NAME");
        // On edit, PRO_LOSS_VALUE holds only the value paired with the scrap loss type (see
        // get_baoFei_val), or 0 when no scrap entry is given. PRO_LOSS_ODDS divides that value by
        // the true count: 20 scrapped of 1000 stores "0.02".
        String PRO_LOSS_VALUE = get_baoFei_val(loss_type_id, pro_loss_value).toString();
        String PRO_LOSS_ODDS = doubleFormat(PRO_LOSS_VALUE, trueCount);
        String sql = SqlEx.update("t_sys_production_product")
                .column("TRUE_COUNT", "ACCURACY_VALUE", "MACHINE_ID", "LAST_UPDATE_TIME", "PRO_LOSS_VALUE", "MACHINE_NAME", "PRO_LOSS_ODDS", "REMARK", "NET_CONTENT", "TOP_MATERIAL", "BEGIN_TIME", "END_TIME")
                .value(trueCount, ACCURACY_VALUE, machineId, DateUtils.now(), PRO_LOSS_VALUE, MACHINE_NAME, PRO_LOSS_ODDS, remark, netContent, TOP_MATERIAL, beginTime, endTime)
                .where("PRODUCTION_PRO_ID ='" + productionProId + "'")
                .toString();
        // The row update goes first in the list, followed by one update per loss pair. All of them
        // commit or fail together.
        sqls.add(sql);
        //更新损耗值
        sqls.addAll(build_update_lossTypeVal(productionProId, pro_loss_value, loss_type_id));
        // Production totals, the plan's real count and inventory are refreshed only after the line
        // and its loss values commit. Those follow-up writes run as separate statements, outside
        // this transaction.
        if (sqlExe_updateWithTrans(sqls).success()) {
            update_productionPro_after(productionId, proId, oldQuantity);
            return true;
        }
        return false;
    }

    //新建生产计划--》产品
    @Override
    public String create_production_pro(String planId, String productionId, String machineId, long trueCount, long planCount, String proId, List pro_loss_value, List loss_type_id, String remark, String netContent, String TOP_MATERIAL, String beginTime, String endTime, int factId) {
        // Same paired-list rule as the edit path: different lengths raise error 10002 before any
        // id is generated.
        if (loss_type_id.size() != pro_loss_value.size()) {
            throw new ServerException(10002, "参数长度不一样");
        }
        // The product-line id is generated first, because every loss-value row built in the loop
        // references it through PRODUCTION_PRO_ID.
        String productionProId = String.valueOf(RandomUtils.generateId());//生产产品id
        List sqls = new ArrayList<>();//sql语句
        // Any exception while reading the product or building statements is logged with the plan
        // id, and the method returns an empty string. Callers detect failure by an empty id, not
        // by catching.
        try {
            Record product = GlobalLogics.getSysProduct().getSingleProductSimple(proId);
            String machineName = query_machine_all(factId).findEq("MACHINE_ID", machineId).getString("MACHINE_NAME");
            String nowTime = DateUtils.now();
            String ACCURACY_VALUE = doubleFormat(trueCount, planCount);
            int allLossVal = 0;     //总损耗
            for (int i = 0; i < loss_type_id.size(); i++) {  //循环添加损耗值
                // Each loss value must parse as an int. A non-numeric entry throws
                // NumberFormatException, which the catch below turns into an empty return.
                int lossVal = Integer.valueOf(pro_loss_value.get(i).toString());//损耗值
                String lossType = loss_type_id.get(i).toString();//损耗类型id
                String sql = SqlEx.insert("t_sys_production_loss_type_value")
                        .column("LOSS_TYPE_VALUE_ID", "PRO_ID", "LOSS_TYPE_ID", "PRODUCTION_PRO_ID", "LOSS_TYPE_VALUE")
                        .value(RandomUtils.generateId() + "", proId, lossType, productionProId, lossVal)
                        .toString();
                sqls.add(sql);
                // allLossVal adds up every loss type and is stored as PRO_LOSS_VALUE on the new
                // line. For example, values 5, 20 and 3 give 28.
                allLossVal += lossVal;
            }
            // The loss ratio here uses only the scrap value, not allLossVal: scrap 20 against a
            // true count of 1000 gives "0.02".
            String PRO_LOSS_ODDS = doubleFormat(get_baoFei_val(loss_type_id, pro_loss_value), trueCount);
            String sql = SqlEx.insert("t_sys_production_product")   //添加生产产品
                    .column("PRODUCTION_PRO_ID", "PRO_TYPE", "PRO_CODE", "PLAN_COUNT", "TRUE_COUNT", "ACCURACY_VALUE", "MACHINE_ID", "MACHINE_NAME", "CREATE_TIME", "LAST_UPDATE_TIME", "PRO_ID", "PRO_NAME", "PRO_LOSS_VALUE", "PRO_LOSS_ODDS", "PRODUCTION_ID", "PLAN_ID", "REMARK", "PERIOD", "NET_CONTENT", "TOP_MATERIAL", "BEGIN_TIME", "END_TIME")
                    .value(productionProId, product.getString("PRO_TYPE"), product.getString("PRO_CODE"), planCount, trueCount, ACCURACY_VALUE, machineId, machineName, nowTime, nowTime, proId, product.getString("PRO_NAME"), allLossVal, PRO_LOSS_ODDS, productionId, planId, remark, product.getString("PERIOD"), netContent, TOP_MATERIAL, beginTime, endTime)
                    .toString();
            // The product row is added after all loss rows. The whole list then runs as one
            // transaction, so no loss value is kept without its line.
            sqls.add(sql);
        } catch (Exception e) {
            LogService.getService().addErrLog(e, "", "planId=" + planId);
            return "";
        }
        // If the transaction fails, an empty string is returned and the totals refresh is skipped.
        boolean success = sqlExe_updateWithTrans(sqls).success();
        if (!success) {
            return "";
        }
        // A new line has no earlier quantity, so zero is passed as the old quantity.
        update_productionPro_after(productionId, proId, BigDecimal.ZERO);
        return productionProId;
    }

    //更新编辑的参数
    public List<String> build_update_lossTypeVal(String productionProId, List pro_loss_value, List loss_type_id) {
        // Builds one UPDATE per loss pair, matched on product line and loss type. A loss type with
        // no existing row for this line changes nothing, because no INSERT is generated here.
        List<String> sqls = new ArrayList<>();
        if (pro_loss_value.size() != loss_type_id.size()) {
            throw new ServerException(10002, "参数长度不一洋");
        }
        for (int i = 0; i < pro_loss_value.size(); i++) {  //循环更新损耗值
            sqls.add(SqlEx.update("t_sys_production_loss_type_value")
                    .column("LOSS_TYPE_VALUE")
                    .value(pro_loss_value.get(i).toString())
                    .where("PRODUCTION_PRO_ID ='" + productionProId + "'")
                    .and("LOSS_TYPE_ID ='" + loss_type_id.get(i) + "'")
                    .toString()
            );
        }
        return sqls;
    }

    //更新生产信息
    @Override
    public void update_productionPro_after(String productionId, String proId, final BigDecimal oldQuantity) {
        // Re-reads every undeleted product line of the production, so the totals include the line
        // that was just written.
        RecordSet productionPros = query_productionPro_by_productionId(productionId);  //更新生产表
        // Example: two lines with plans 1000 and 500, true counts 980 and 500, and losses 20 and
        // 0. Accuracy is 1480/1500 = "0.99" and loss odds are 20/1480 = "0.01".
        long ALL_PLAN_COUNT = 0, ALL_TRUE_COUNT = 0, ALL_PRO_LOSS_VALUE = 0;//计划数量//真实数量//损耗
        for (Record e : productionPros) {
            long PLAN_COUNT = e.getInt("PLAN_COUNT");
            long TRUE_COUNT = e.getInt("TRUE_COUNT");
            long PRO_LOSS_VALUE = e.getInt("PRO_LOSS_VALUE");
            ALL_PLAN_COUNT += PLAN_COUNT;
            ALL_TRUE_COUNT += TRUE_COUNT;
            ALL_PRO_LOSS_VALUE += PRO_LOSS_VALUE;
        }
        // ACCURACY_VALUE divides by the summed plan counts. LOSS_VALUE_ODDS divides by the summed
        // true counts, so a production with no output yet goes through doubleFormat's zero-divisor
        // handling.
        String ACCURACY_VALUE = doubleFormat(ALL_TRUE_COUNT, ALL_PLAN_COUNT);
        String LOSS_VALUE_ODDS = doubleFormat(ALL_PRO_LOSS_VALUE, ALL_TRUE_COUNT);
        // The header totals are written first and syncParam runs afterwards as a separate step.
        // The header therefore reflects the new counts even if the plan or inventory sync does not
        // succeed.
        update_production_number(ALL_PRO_LOSS_VALUE, LOSS_VALUE_ODDS, ACCURACY_VALUE, productionId);  //更新总和
        //更新执行表和库存
        syncParam(productionId, proId, oldQuantity);
    }

    public boolean delete_production_by_id(String productionId) {
        // Hard-deletes the production header only. Product lines and loss values stay in their
        // tables.
        return sqlExe_update(SqlEx.delete("t_sys_production").where("PRODUCTION_ID ='" + productionId + "'")) > 0;
    }

    //更新总值  待调整 返回值
    public boolean update_production_number(long ALL_PRO_LOSS_VALUE, String LOSS_VALUE_ODDS, String ACCURACY_VALUE, String PRODUCTION_ID) {
        // Stores the aggregated loss value and both two-decimal ratios on the header. Returns true
        // when a row changed.
        return sqlExe_update(SqlEx.update("t_sys_production")
                .column("LOSS_VALUE", "LOSS_VALUE_ODDS", "ACCURACY_VALUE")
                .value(ALL_PRO_LOSS_VALUE, LOSS_VALUE_ODDS, ACCURACY_VALUE)
                .where("PRODUCTION_ID ='" + PRODUCTION_ID + "'")
                .toString()) > 0;
    }

    public boolean syncParam(String productionId, String edit_proId, final BigDecimal oldQuantity) {
        // Reads the production header for its PLAN_ID, then the plan through GlobalLogics for the
        // warehouse KW_ID and production date END_DATE. All writes for the edited product are
        // collected here.
        List sqls = new ArrayList<>();
        Record p = query_production_by_productionId(productionId);
        RecordSet pro = query_productionPro_by_productionId(productionId);
        String planId = p.getString("PLAN_ID");
        // Lines are keyed by PRO_ID, so if one production holds two lines for the same product,
        // the map keeps only one of them.
        Map<String, Record> proMap = pro.toRecordMap("PRO_ID");
        Record plan = GlobalLogics.getPlan().getSinglePlanMainBase(planId);
        String kwId = plan.getString("KW_ID");
        String productionDate = plan.getString("END_DATE");
        for (Map.Entry<String, Record> e : proMap.entrySet()) {
            Record r = e.getValue();
            String proId = r.getString("PRO_ID");
            // Only the line whose product equals edit_proId is synced; other products of the
            // production are left alone.
            if (!proId.equals(edit_proId)) continue;
            BigDecimal trueCount = r.getDecimal("TRUE_COUNT");
            trueCount.subtract(oldQuantity).intValue();
            // REALLY_PRO_COUNT on the plan product is set to the line's whole current TRUE_COUNT,
            // not to a difference. Saving the same count twice therefore leaves it unchanged.
            String sql = SqlEx.update("t_sys_plan_product")
                    .column("REALLY_PRO_COUNT")
                    .value(trueCount)
                    .where("PLAN_ID ='" + planId + "'")
                    .and("PRO_ID ='" + r.getString("PRO_ID") + "'")
                    .toString();
            sqls.add(sql);
            // getDateDiff(a, b) is used in this class as the number of days from a to b. A
            // production date two or more days before today therefore updates only the plan, while
            // today's and yesterday's production also set inventory.
            if (DateUtils.getDateDiff(productionDate, DateUtils.date()) >= 2) {
                continue;
            }
            // The inventory statements join the same list, so the plan count and the inventory
            // change commit in one transaction.
            sqls.addAll(saveProInventory(kwId, proId, productionDate, trueCount + "", planId).getSqlAll());
        }
        return sqlExe_updateWithTrans(sqls).success();
    }

    public Record queryProInventory(String kwId, String proId, String productionDate) {
        // Returns the inventory row for one production day, warehouse and product. The upsert in
        // saveProInventory depends on this returning at most the row it will update.
        return SqlEx.dql().select("*").from("t_sys_product_inventory").where("PRODUCTION_DATE ='" + productionDate + "'").and("KW_ID = '" + kwId + "'").and("PRO_ID = '" + proId + "'").toRecord();
    }

    @Override
    public Transaction saveProInventory(String kwId, String proId, String productionDate, String quantity, String planId) {
        // Synchronizing on a string literal gives one shared monitor for every caller in the JVM,
        // so inventory reads and statement building do not interleave. The monitor is released
        // before the caller commits the returned transaction.
        synchronized ("t_sys_product_inventory") {
            Record inv = queryProInventory(kwId, proId, productionDate);
            // The difference between the wanted quantity and the stored INVENTORY is what gets
            // applied. For example, wanting 120 with 100 stored gives +20, and the update
            // INVENTORY + 20 ends at 120.
            String addQuantity = new BigDecimal(quantity).subtract(inv.getDecimal("INVENTORY")).toString();
            Transaction t = SqlEx.transaction();
            // When no row exists, a new row with a fresh string id is inserted holding the
            // computed amount for that plan, product, day and warehouse.
            if (inv.isEmpty()) {
                t.addEx(SqlEx.insert("t_sys_product_inventory").column("INVENTORY_ID", "INVENTORY", "PRO_ID", "CREATE_TIME", "PLAN_ID", "PRODUCTION_DATE", "KW_ID")
                        .value(RandomUtils.generateStrId(), addQuantity, proId, DateUtils.now(), planId, productionDate, kwId));
            } else {
                // A zero difference adds no statement, so the returned transaction can be empty
                // and committing it changes nothing.
                if (!BigDecimal.ZERO.equals(new BigDecimal(addQuantity)))
                    t.addEx(SqlEx.update("t_sys_product_inventory").column("INVENTORY")
                            .value(new StringBuilder("INVENTORY + " + addQuantity))
                            .where("INVENTORY_ID ='" + inv.getString("INVENTORY_ID") + "'"));
            }
            return t;
        }
    }

    @Override
    public boolean save_log(String params, String person, String api, String remark, String method) {
        // Parameter text longer than 1000 characters is cut to its first 999. A 1500-character
        // payload is stored as 999 characters.
        if (params.length() > 1000) {
            params = params.substring(0, 999);
        }
        String sql = SqlEx.insert("t_sys_production_method_log").column("API", "PARAMS", "LOGIN_PERSON", "CREATE_TIME", "REMARK", "METHOD")
                .value(api, params, person, DateUtils.now(), remark, method).toString();
        return sqlExe_update(sql) > 0;
    }

    public RecordSet query_lossTypeValue_by_productionProId(String... productionProId) {
        // An empty argument list returns an empty set without querying, because IN () is not valid
        // SQL.
        if (productionProId.length == 0) {
            return new RecordSet();
        }
        // The left join adds each value's loss-type row, so names come back with the values.
        // Values whose type row is missing or deleted are still returned.
        String sql = SqlEx.dql().select("*").from("t_sys_production_loss_type_value t1")
                .leftJoin("t_sys_production_loss_type t2 on t1.LOSS_TYPE_ID = t2.LOSS_TYPE_ID")
                .where("t1.PRODUCTION_PRO_ID in (" + SqlUtils.joinStrUnique(",", productionProId) + ")")
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    public Record query_production_by_productionId(String productionId) {
        // Undeleted production header by id. syncParam takes PLAN_ID from it.
        String sql = SqlEx.dql().select("*").from("t_sys_production")
                .where("PRODUCTION_ID ='" + productionId + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toString();
        return sqlExe_ReadRecord(sql);
    }

    //查询某天的多货
    public int getDhdProCount(String dhdDate, String proId, String kwId) {
        // Adds up ordered quantity of one product over undeleted offline orders of type 8 that
        // have the warehouse as member and the given pick date. IFNULL turns no match into 0, and
        // the long result is narrowed to int.
        String sql = "SELECT IFNULL(SUM(QUANTITY),0) QUANTITY FROM t_mall_order_group_product WHERE product_id='" + proId + "' AND order_no IN (SELECT order_no FROM t_offline_order WHERE offline_type_id=8 AND offline_member_id='" + kwId + "'  AND pick_date='" + dhdDate + "' AND DELETE_TIME IS NULL )";
        Record rec = sqlExe_ReadRecord(sql);
        return rec.isEmpty() ? 0 : (int) rec.getInt("QUANTITY");
    }

    //查询生产产品数量
    @Override
    public int query_productionProQuantity(String productionDate, String proId, String kwId) {
        // Two specific product ids take their own path. For them, one warehouse counts the next
        // day's orders, two others count the same day's, and any other warehouse falls through to
        // the general calculation below.
        boolean isGSX = (proId.equals("3199032003782692786") || proId.equals("3203197841100951890"));
        if (isGSX) {
            if (kwId.equals("3095901450406408540")) {
                String dhd_date = DateUtils.getAddDateByDay(productionDate, 1, "yyyy-MM-dd");
                return getDhdProCount(dhd_date, proId, kwId);
            } else if (kwId.equals("3081977233866209944") || kwId.equals("3040500995282352673")) {
                return getDhdProCount(productionDate, proId, kwId);
            }
        } else if (kwId.equals("3095901450406408540") || kwId.equals("3081977233866209944")) {
            int addDays = -1;
            String dhd_date = DateUtils.getAddDateByDay(productionDate, addDays, "yyyy-MM-dd");
            return getDhdProCount(dhd_date, proId, kwId);//查询某天的多货
        }
        //净含量得到的值
        String now_date = DateUtils.getAddDateByDay(productionDate, 1, "yyyy-MM-dd");//算第二天
        int diff = (int) DateUtils.getDateDiff(DateUtils.date(), now_date);//计算日期差异
        if (diff <= 0) {//由自己算
            //得到当天计划
            Record plan = GlobalLogics.getPlan().existsPlan(productionDate, kwId);
            String planId = plan.getString("PLAN_ID");
            Record packageData = GlobalLogics.getProduction_factory().queryPlanPackage(planId, proId);
            if (packageData.isEmpty())
                return 0;
            int PACKAGE_COUNT = (int) packageData.getInt("PACKAGE_COUNT");
            return PACKAGE_COUNT;
        } else {//获取实时净含量
            // Reads the type "1" ERP row for the next day, and returns 0 when it is missing.
            Record r = queryProductErp(proId, now_date, "1", kwId);  //获取净含量产品
            return r.isEmpty() ? 0 : (int) r.getInt("PRO_COUNT");
        }
    }

    /**
     * 根据生产日期查询生产产品
     *
     * @param productionDate 生产日期
     * @param proId
     * @param kwId
     * @return
     */
    @Override
    public Record query_productionPro(String productionDate, String proId, String kwId) {
        // Takes the first undeleted plan that ends on that date for the given warehouses (kwId
        // goes raw into IN). It then returns that plan's product line for the product.
        Record plan = SqlEx.dql().select("*").from("t_sys_plan")
                .where("DELETE_TIME IS NULL").and("END_DATE = '" + productionDate + "'").and("KW_ID in ( " + kwId + " )")
                .toRecord();
        return query_productionPro_by_planIdAndProId(plan.getString("PLAN_ID"), proId);
    }

    //查询同一天其所占有的渠道
    @Override
    public RecordSet queryProductionProOther(String pcProId, String planProId, String data_date, String kwId) {
        // Returns type-1 ERP rows for the same day and warehouse whose products are listed as sold
        // products of planProId in t_sys_product_metra. pcProId itself is excluded, so the result
        // is the other products sharing that production source.
        String sql = "SELECT * FROM t_sys_product_erp WHERE pro_id !='" + pcProId + "' AND data_date='" + data_date + "' AND type_id=1 AND pro_id IN (SELECT SOLD_PRO_ID FROM t_sys_product_metra WHERE SC_PRO_ID='" + planProId + "') AND kw_id='" + kwId + "'";
        RecordSet otherPlanPro = sqlExe_ReadRecordSet(sql);
        return otherPlanPro;
    }

    //添加损耗类
    @Override
    public boolean create_lossType(String lossName, String createPerson) {
        // A new loss type starts with STATUS "1", so query_lossType_all and get_baoFei_val see it
        // at once.
        String id = String.valueOf(RandomUtils.generateId());
        String sql = SqlEx.insert("t_sys_production_loss_type").column("LOSS_TYPE_ID", "LOSS_TYPE_NAME", "CREATE_TIME", "CREATE_PERSON", "STATUS")
                .value(id, lossName, DateUtils.now(), createPerson, "1")
                .toString();
        return sqlExe_update(sql) > 0;
    }

    @Override
    public boolean update_lossType(String lossName, String lossId) {
        // Renames a loss type by id; soft-deleted types are renamed too.
        String sql = SqlEx.update("t_sys_production_loss_type")
                .column("LOSS_TYPE_NAME")
                .value(lossName)
                .where("LOSS_TYPE_ID = '" + lossId + "'")
                .toString();
        return sqlExe_update(sql) > 0;
    }

    //  - 重置单渠道实盘计划
    @Override
    public boolean resetPlanPackageProduct(String PLAN_ID) {
        // Sets every PACKAGE_COUNT of the plan to 0 but keeps the rows and their
        // PLAN_PACKAGE_COUNT. Returns false when the plan has no package rows.
        String sql = "UPDATE t_sys_plan_package_product SET PACKAGE_COUNT=0 WHERE PLAN_ID='" + PLAN_ID + "' ";
        return sqlExe_update(sql) > 0;
    }

    @Override
    public boolean deletePlanPackageProduct(String PLAN_ID, String PRO_ID) {
        String sql = "DELETE FROM t_sys_plan_package_product  WHERE PLAN_ID='" + PLAN_ID + "' ";
        // An empty PRO_ID widens the delete to every package row of the plan.
        if (PRO_ID.length() > 0)
            sql += " AND PRO_ID='" + PRO_ID + "' ";
        return sqlExe_update(sql) > 0;
    }

    public Record existsPlanPackageProduct(String PLAN_ID, String PRO_ID) {//是否存在
        // Returns the matching package row or an empty Record. Both upserts below branch on
        // isEmpty().
        return SqlEx.dql().select("*").from("t_sys_plan_package_product").where("PLAN_ID ='" + PLAN_ID + "'").and("PRO_ID='" + PRO_ID + "'").toRecord();
    }

    @Override // 保存计划单渠道实盘计划
    public boolean updatePlanPackageProductReal(String PLAN_ID, String PRO_ID, BigDecimal PACKAGE_COUNT, String KW_ID) {
        // Upsert of the actual count. A missing row is inserted with PLAN_PACKAGE_COUNT 0 and this
        // PACKAGE_COUNT. An existing row gets only PACKAGE_COUNT changed, and its KW_ID stays as
        // first stored.
        if (existsPlanPackageProduct(PLAN_ID, PRO_ID).isEmpty())
            return savePlanPackageProduct(PLAN_ID, PRO_ID, new BigDecimal(0), PACKAGE_COUNT, KW_ID);
        String sql = "UPDATE t_sys_plan_package_product SET PACKAGE_COUNT='" + PACKAGE_COUNT + "' WHERE PLAN_ID='" + PLAN_ID + "' AND PRO_ID='" + PRO_ID + "' ";
        return sqlExe_update(sql) > 0;
    }

    @Override // 保存计划单渠道大货计划
    public boolean updatePlanPackageProductPlan(String PLAN_ID, String PRO_ID, BigDecimal PLAN_PACKAGE_COUNT, String KW_ID) {
        // Mirror of the actual-count upsert for the planned count. A missing row is created with
        // PACKAGE_COUNT 0.
        if (existsPlanPackageProduct(PLAN_ID, PRO_ID).isEmpty())
            return savePlanPackageProduct(PLAN_ID, PRO_ID, PLAN_PACKAGE_COUNT, new BigDecimal(0), KW_ID);
        String sql = "UPDATE t_sys_plan_package_product SET PLAN_PACKAGE_COUNT='" + PLAN_PACKAGE_COUNT + "' WHERE PLAN_ID='" + PLAN_ID + "' AND PRO_ID='" + PRO_ID + "' ";
        return sqlExe_update(sql) > 0;
    }

    @Override
    public boolean savePlanPackageProduct(String PLAN_ID, String PRO_ID, BigDecimal PLAN_PACKAGE_COUNT, BigDecimal PACKAGE_COUNT, String KW_ID) {
        // Both counts are written as quoted text. KW_ID is recorded only here, on first insert.
        String sql = "INSERT INTO t_sys_plan_package_product (PLAN_ID,PRO_ID,PLAN_PACKAGE_COUNT,PACKAGE_COUNT,KW_ID) VALUES ('" + PLAN_ID + "','" + PRO_ID + "','" + PLAN_PACKAGE_COUNT + "','" + PACKAGE_COUNT + "','" + KW_ID + "')";
        return sqlExe_update(sql) > 0;
    }

    //删除灌装安装数据,//待优化
    @Override
    public boolean delete_filling_install_by_id(String FILLING_INSTALL_ID) {
        // Deletes the detail rows and then the header in one transaction, so neither is removed
        // without the other.
        List sqls = new ArrayList<>();
        sqls.add(SqlEx.delete("t_sys_production_filling_install_detail").where("FILLING_INSTALL_ID ='" + FILLING_INSTALL_ID + "'").toString());
        sqls.add(SqlEx.delete("t_sys_production_filling_install").where("FILLING_INSTALL_ID ='" + FILLING_INSTALL_ID + "'").toString());
        return sqlExe_updateWithTrans(sqls).success();
    }

    //删除损耗类型,//待优化
    @Override
    public boolean remove_lossType_by_id(String lossId) {
        // Soft delete: stamping DELETE_TIME hides the type from query_lossType_all and therefore
        // from the scrap lookup in get_baoFei_val.
        String sql = SqlEx.update("t_sys_production_loss_type").column("DELETE_TIME").value(DateUtils.now()).where("LOSS_TYPE_ID = '" + lossId + "'").toString();
        return sqlExe_update(sql) > 0;
    }

    //查询 查询计划下面的产品
    @Override
    public RecordSet query_productionPro_by_planId(String... planId) {
        // Undeleted product lines of any of the given plans. joinStrUnique drops repeated plan ids
        // before the IN list is built.
        return SqlEx.dql().select("*").from("t_sys_production_product")
                .where("PLAN_ID IN (" + SqlUtils.joinStrUnique(",", planId) + ")")
                .and("DELETE_TIME IS NULL")
                .toRecordSet();
    }

    //按批次查询
    @Override
    public Record query_production_by_planId(String planId) {
        // The header is read without a DELETE_TIME filter. When none exists, PRODUCTION_ID is
        // empty and "pron_pro" stays null, so callers must handle a null map.
        Record production = sqlExe_ReadRecord(SqlEx.dql().select("*").from("t_sys_production").where("PLAN_ID ='" + planId + "'"));
        String productionId = production.getString("PRODUCTION_ID");
        Map pron_proMap = null;
        if (!productionId.isEmpty()) {
            RecordSet pron_pro = query_productionPro_by_productionId(productionId);
            for (Record e : pron_pro) {
                // Each line receives its loss values keyed by LOSS_TYPE_ID, at the cost of one
                // query per line.
                RecordSet rs = query_lossTypeValue_by_productionProId(e.getString("PRODUCTION_PRO_ID"));
                e.put("LOSS_TYPE_VAL", rs.toRecordMap("LOSS_TYPE_ID"));
            }
            // Lines are keyed by PRO_ID, so only one line per product survives in the returned
            // map.
            pron_proMap = pron_pro.toRecordMap("PRO_ID");
        }
        return Record.of("pron", production, "pron_pro", pron_proMap);
    }

    //根据planId批次查询
    @Override
    public RecordSet queryPlanPackageRecs(String planId) {
        String sql = "SELECT * from t_sys_plan_package_product WHERE  PLAN_ID='" + planId + "'  ";
        RecordSet production = sqlExe_ReadRecordSet(sql);
        return production;
    }

    //根据planId批次查询
    @Override
    public RecordSet queryPlanProductRecs(String planId) {
        String sql = "SELECT * from t_sys_production_product WHERE  PLAN_ID='" + planId + "' ";
        RecordSet production = sqlExe_ReadRecordSet(sql);
        return production;
    }

    //根据planId+proId批次查询+实盘
    @Override
    public Record queryPlanPackage(String planId, String proId) {
        // Returns the package row for a plan and product, or an empty Record when none exists.
        // query_productionProQuantity and queryProductionByPlanIdProduction branch on that.
        String sql = "SELECT * from t_sys_plan_package_product WHERE  PLAN_ID='" + planId + "' AND PRO_ID='" + proId + "' ";
        Record production = sqlExe_ReadRecord(sql);
        return production;
    }

    //根据planId+proId批次查询+大货
    @Override
    public Record queryPlanProduct(String planId, String proId) {
        String sql = "SELECT * from t_sys_production_product WHERE  PLAN_ID='" + planId + "' AND PRO_ID='" + proId + "' ";
        Record production = sqlExe_ReadRecord(sql);
        return production;
    }

    //按批次查询  +实盘
    @Override
    public RecordSet queryProductionByPlanIdPackage(String planId) {
        // Package rows joined with product names. Each row gets PLAN_COUNT and TRUE_COUNT from the
        // matching production line, or 0 and 0 when there is none, at the cost of one query per
        // row.
        String sql = "SELECT n.*,p.PRO_ID,p.PRO_NAME,p.PRO_NAME_SX FROM t_sys_product p INNER JOIN t_sys_plan_package_product n ON n.PRO_ID=p.PRO_ID WHERE n.PLAN_ID='" + planId + "' ";
        RecordSet production = sqlExe_ReadRecordSet(sql);
        if (production.size() > 0) {
            Record r0;
            for (Record r : production) {
                r0 = queryPlanProduct(planId, r.getString("PRO_ID"));
                if (!r0.isEmpty()) {
                    r.put("PLAN_COUNT", r0.getInt("PLAN_COUNT"));
                    r.put("TRUE_COUNT", r0.getInt("TRUE_COUNT"));
                } else {
                    r.put("PLAN_COUNT", 0);
                    r.put("TRUE_COUNT", 0);
                }
            }
        }
        return production;
    }

    //按批次查询具体到每天的产品实盘明细
    @Override
    public RecordSet queryProductionByPlanIdsPackage(String sdate, String edate, RecordSet plans) {
        // Reads package rows and production lines for all given plans in one query each.
        // getProRecords then lines them up day by day between sdate and edate.
        String sql = "SELECT n.*,p.PRO_ID,p.PRO_NAME,p.PRO_NAME_SX " +
                "     FROM t_sys_product p " +
                "     INNER JOIN t_sys_plan_package_product n ON n.PRO_ID=p.PRO_ID WHERE n.PLAN_ID in(" + SqlUtils.joinStrUnique(",", plans.getStringColumnValue("PLAN_ID")) + ") ";
        RecordSet packagePro = sqlExe_ReadRecordSet(sql);

        sql = "SELECT b.PRO_ID,b.PLAN_ID,b.TRUE_COUNT,a.PRO_NAME,a.PRO_NAME_SX from t_sys_product a " +
                "INNER JOIN t_sys_production_product b  on a.PRO_ID=b.PRO_ID WHERE  b.PLAN_ID in(" + SqlUtils.joinStrUnique(",", plans.getStringColumnValue("PLAN_ID")) + ") ";
        RecordSet productPro = sqlExe_ReadRecordSet(sql);

        return getProRecords(sdate, edate, plans, packagePro, productPro);
    }

    /**
     * Builds one record per product with PRO_ID, PRO_NAME, sumTC, sumPC and list. list holds two
     * numbers per day, in order: the production line's TRUE_COUNT, then the package PACKAGE_COUNT.
     * If both inputs are empty, an empty set is returned.
     */
    private RecordSet getProRecords(String sdate, String edate, RecordSet plans, RecordSet packagePro, RecordSet productPro) {
        RecordSet pros = new RecordSet();
        if (packagePro.size() > 0 || productPro.size() > 0) {
            // num is the day count from sdate to edate, and the loop runs num + 1 times so both
            // ends are included. A three-day range gives each product a list of six values.
            long num = DateUtils.getDateDiff(sdate, edate);//天数
            String date = "", planId = "";
            Map<String, Record> packPro = new HashMap<>();
            Map<String, String> planIdMap = new HashMap<>();
            Map<String, String> proIds = new HashMap<>();
            for (Record r : packagePro) {//packagePro是计划产品中实盘
                // Rows are keyed "planId_proId" so a day's plan and a product together pick
                // exactly one row. A later row with the same key replaces the earlier one.
                packPro.put(r.getString("PLAN_ID") + "_" + r.getString("PRO_ID"), r);
                if (!proIds.containsKey(r.getString("PRO_ID"))) {
                    proIds.put(r.getString("PRO_ID"), r.getString("PRO_ID"));
                }
            }
            Map<String, Record> prodPro = new HashMap<>();//productPro是计划产品中大货
            for (Record r : productPro) {
                prodPro.put(r.getString("PLAN_ID") + "_" + r.getString("PRO_ID"), r);
                if (!proIds.containsKey(r.getString("PRO_ID"))) {
                    proIds.put(r.getString("PRO_ID"), r.getString("PRO_ID"));
                }
            }
            for (Record r : plans) {
                // Plans are keyed by END_DATE. If two plans end on the same day, only the last one
                // read is used for that day.
                planIdMap.put(r.getString("END_DATE"), r.getString("PLAN_ID"));
            }
            Record record = null;
            Map<String, Record> maps = new HashMap<>();
            Double sumTC = 0d, sumPC = 0d;
            List<Double> ll = null;
            for (int i = 0; i < (Integer.valueOf(String.valueOf(num)) + 1); i++) {//拿到每天，每个产品设置实盘与大货情况--字段：sumTC,sumPC,list
                date = DateUtils.getAddDateByDay(sdate, i, "yyyy-MM-dd");
                // A day with no plan gives a null planId, both lookups miss, and the product gets
                // two zeros for that day.
                planId = planIdMap.get(date);
                for (String proId : proIds.values()) {
                    Record kp = packPro.get(planId + "_" + proId);   //取得当前天的实盘数量
                    Record pp = prodPro.get(planId + "_" + proId);   //取得当前天的大货数量

                    ll = new ArrayList<>();
                    record = new Record();
                    // The product's record from earlier days is reused, so its list and running
                    // sums keep growing instead of restarting each day.
                    if (maps.containsKey(proId)) {
                        record = maps.get(proId);
                        ll = (List) record.get("list");
                    }
                    record.set("PRO_ID", proId);
                    // The name comes from the first day that has a row, preferring the package
                    // row's PRO_NAME_SX over the production row's.
                    if (record.getString("PRO_NAME") == null || record.getString("PRO_NAME").equals("")) {
                        record.set("PRO_NAME", kp == null ? (pp == null ? "" : pp.getString("PRO_NAME_SX")) : kp.getString("PRO_NAME_SX"));
                    }
                    ll.add(pp == null ? 0d : pp.getFloat("TRUE_COUNT"));//TRUE_COUNT为大货
                    ll.add(kp == null ? 0d : kp.getFloat("PACKAGE_COUNT"));//PACKAGE_COUNT为分公司实盘
                    sumTC = record.getFloat("sumTC");
                    sumPC = record.getFloat("sumPC");
                    sumTC += (pp == null ? 0d : pp.getFloat("TRUE_COUNT"));
                    sumPC += (kp == null ? 0d : kp.getFloat("PACKAGE_COUNT"));
                    record.set("sumTC", sumTC);
                    record.set("sumPC", sumPC);
                    record.set("list", ll);
                    maps.put(proId, record);//每天对应产品大货与实盘
                }
            }
            // Output order follows the HashMap's iteration, not product or date order.
            for (Record r : maps.values()) {
                pros.add(r);
            }
        }
        return pros;
    }

    //按批次查询+大货
    @Override
    public RecordSet queryProductionByPlanIdProduction(String planId) {
        // Mirror of queryProductionByPlanIdPackage from the production side. Each line gets
        // PLAN_PACKAGE_COUNT and PACKAGE_COUNT from the package row, or zeros, with one query per
        // line.
        String sql = "SELECT n.*,p.PRO_ID,p.PRO_NAME,p.PRO_NAME_SX FROM t_sys_product p INNER JOIN t_sys_production_product n ON n.PRO_ID=p.PRO_ID WHERE n.PLAN_ID='" + planId + "' ";
        RecordSet production = sqlExe_ReadRecordSet(sql);
        if (production.size() > 0) {
            Record r0;
            for (Record r : production) {
                r0 = queryPlanPackage(planId, r.getString("PRO_ID"));
                if (!r0.isEmpty()) {
                    r.put("PLAN_PACKAGE_COUNT", r0.getInt("PLAN_PACKAGE_COUNT"));
                    r.put("PACKAGE_COUNT", r0.getInt("PACKAGE_COUNT"));
                } else {
                    r.put("PLAN_PACKAGE_COUNT", 0);
                    r.put("PACKAGE_COUNT", 0);
                }
            }
        }
        return production;
    }

    /**
     * 分页查询生产
     *
     * @param begin      开始
     * @param size       页长
     * @param beginDate  开始日期
     * @param endDate    结束日期
     * @param proId      产品Id
     * @param machineId  机器Id
     * @param kwId
     * @param factId
     * @return
     */
    @Override
    public Record query_productionPro_limit(long begin, long size, String beginDate, String endDate, String proId, String machineId, String kwId, int factId) {
        // Goes from plans in the date range, to their production headers, to a page of product
        // lines. proId and machineId narrow the lines only when they are not empty.
        RecordSet plans = query_plan_by_date(beginDate, endDate, kwId, factId);
        String[] planIds = plans.getStringColumnValue("PLAN_ID");
        String[] productionIds = query_production_by_planIds(planIds).getStringColumnValue("PRODUCTION_ID");
        if (productionIds.length == 0) {
            // When the plans have no production header, the method returns null instead of an
            // empty Record, so callers must check for null.
            return null; //返回
        }
        String sql = SqlEx.dql()
                .select("*").from("t_sys_production_product")
                .where("PRODUCTION_ID in (" + SqlUtils.joinStrUnique(",", productionIds) + ")")
                .and("DELETE_TIME IS NULL")
                .andIf(!proId.isEmpty(), " PRO_ID ='" + proId + "'")
                .andIf(!machineId.isEmpty(), " MACHINE_ID ='" + machineId + "'")
                .limit(begin, size)
                .toString();
        RecordSet rs = sqlExe_ReadRecordSet(sql);
        // The count repeats the page query's filters without the limit, giving the total number of
        // matching lines for paging.
        sql = SqlEx.dql()
                .select("count(PRODUCTION_ID) c").from("t_sys_production_product").where("PRODUCTION_ID in (" + SqlUtils.joinStrUnique(",", productionIds) + ")").and("DELETE_TIME IS NULL").andIf(!proId.isEmpty(), " PRO_ID ='" + proId + "'").andIf(!machineId.isEmpty(), " MACHINE_ID ='" + machineId + "'").toString();
        long pageCount = sqlExe_ReadRecord(sql).getInt("c");
        String[] productionProIds = rs.getStringColumnValue("PRODUCTION_PRO_ID");
        // Loss values for the page's lines come back nested, line id to loss type id to row, so
        // each line's losses can be read by type.
        Map<String, Map<String, Record>> loss = query_lossTypeValue_by_productionProId(productionProIds).toRecordMapping("PRODUCTION_PRO_ID", "LOSS_TYPE_ID");
        return Record.of("result", rs, "loss", loss, "plans", plans.toRecordMap("PLAN_ID"), "pageCount", pageCount);
    }

    //根据planIds查询
    public RecordSet query_production_by_planIds(String... planId) {
        // An empty id list returns an empty set without building IN ().
        if (planId.length == 0) {
            return new RecordSet();
        }
        String sql = SqlEx.dql().select("*").from("t_sys_production")
                .where("PLAN_ID IN (" + SqlUtils.joinStrUnique(",", planId) + ")")
                .and("DELETE_TIME IS NULL")
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    //按批次查询
    @Override
    public Record query_productionPro_by_planIdAndProId(String planId, String proId) {
        // First undeleted line for a plan and product; an empty Record means the product was not
        // produced under that plan.
        String sql = SqlEx.dql().select("*").from("t_sys_production_product")
                .where("PRO_ID ='" + proId + "'")
                .and("PLAN_ID ='" + planId + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
                .toString();
        return sqlExe_ReadRecord(sql);
    }

    //批次查询
    public RecordSet query_productionPro_by_productionId(String... productionId) {
        // Empty input returns an empty set, because update_productionPro_after and syncParam
        // iterate the result directly.
        if (productionId.length == 0) {
            return new RecordSet();
        }
        RecordSet pro = sqlExe_ReadRecordSet(SqlEx.dql().select("*").from("t_sys_production_product t1")
                .where("t1.PRODUCTION_ID in (" + SqlUtils.joinStrUnique(",", productionId) + ")")
                .and("t1.DELETE_TIME IS NULL")
        );
        return pro;
    }

    public Record query_productionPro_by_productionProId(String productionProId) {
        Record pro = sqlExe_ReadRecord(SqlEx.dql().select("*").from("t_sys_production_product")
                .where("PRODUCTION_PRO_ID ='" + productionProId + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1)
        );
        return pro;
    }

    @Override
    public Record query_quality_check_by_id(String QUALITY_CHECK_ID) {
        // Reads one quality check by id without a DELETE_TIME filter.
        String sql = SqlEx.dql()
                .select("*").from("t_sys_production_quality_check")
                .where("QUALITY_CHECK_ID ='" + QUALITY_CHECK_ID + "'")
                .limit(1)
                .toString();
        return sqlExe_ReadRecord(sql);
    }

    //更新待装罐
    @Override
    public boolean update_waitingInstall(String WAITING_INSTALL_ID, String ORIGINAL_MILK_VALUE
            , String YIELD_OF_PRIMARY_PRODUCT, String WAITING_INSTALL_DATE
            , List ENTER_CAGE_VALUES, List MACHINE_IDS, int factId
    ) {
        // Values and machine ids are paired by index; different lengths raise error 10002.
        if (ENTER_CAGE_VALUES.size() != MACHINE_IDS.size()) {// 走验证
            throw new ServerException(10002, "键值长度不一");
        }
        List sqls = new LinkedList<>();
        String CREATE_TIME = DateUtils.now();
        // Names are resolved only among this factory's type-2 tanks, so each non-blank machine id
        // must be one of them.
        Map<String, Record> machineMapping = query_machine_waitingInstall(factId).toRecordMap("MACHINE_ID");
        // All earlier cage-enter rows of this record are deleted first, then the submitted pairs
        // are inserted. The record ends up with exactly the non-blank pairs.
        sqls.add(SqlEx.delete("t_sys_production_cage_enter")
                .where("WAITING_INSTALL_ID ='" + WAITING_INSTALL_ID + "'")
                .toString());
        Double valueAll = 0d;
        for (int i = 0; i < ENTER_CAGE_VALUES.size(); i++) {
            String machineId = MACHINE_IDS.get(i).toString();
            String value = ENTER_CAGE_VALUES.get(i).toString();
            // Pairs with a blank machine id or blank value are skipped and do not count toward the
            // total.
            if (machineId.isEmpty() || value.isEmpty()) {
                continue;
            }
            sqls.add(SqlEx.insert("t_sys_production_cage_enter")
                    .column("ENTER_CAGE_VALUE", "MACHINE_ID", "MACHINE_NAME", "CREATE_TIME", "WAITING_INSTALL_ID")
                    .value(value, machineId, machineMapping.get(machineId).getString("MACHINE_NAME"), CREATE_TIME, WAITING_INSTALL_ID)
                    .toString()
            );
            // The total is the sum of the kept values, formatted to two decimals. For example,
            // "10.5" and "4.25" give "14.75" in ENTER_CAGE_VALUE_ALL.
            valueAll += Double.valueOf(value);
        }
        // The header update also resets CREATE_TIME to now and rewrites FACTID, along with the
        // submitted fields.
        sqls.add(SqlEx.update("t_sys_production_waiting_install")
                .column("WAITING_INSTALL_ID", "ORIGINAL_MILK_VALUE", "WAITING_INSTALL_DATE", "YIELD_OF_PRIMARY_PRODUCT", "CREATE_TIME", "ENTER_CAGE_VALUE_ALL", "FACTID")
                .value(WAITING_INSTALL_ID, ORIGINAL_MILK_VALUE, WAITING_INSTALL_DATE, YIELD_OF_PRIMARY_PRODUCT, CREATE_TIME, new DecimalFormat("0.00").format(valueAll), factId)
                .where("WAITING_INSTALL_ID ='" + WAITING_INSTALL_ID + "'")
                .toString()
        );
        return sqlExe_updateWithTrans(sqls).success();
    }

    //创建待装罐
    @Override
    public boolean create_waitingInstall(String ORIGINAL_MILK_VALUE, String CREATE_PERSON
            , String YIELD_OF_PRIMARY_PRODUCT, String WAITING_INSTALL_DATE
            , List ENTER_CAGE_VALUES, List MACHINE_IDS, int factId
    ) {
        if (ENTER_CAGE_VALUES.size() != MACHINE_IDS.size()) {    // 走验证
            throw new ServerException(10002, "键值长度不一");
        }
        List sqls = new LinkedList<>();
        // A fresh id is generated first, because every cage-enter row in the loop must point at
        // it.
        String WAITING_INSTALL_ID = String.valueOf(RandomUtils.generateId());
        String CREATE_TIME = DateUtils.now();
        Map<String, Record> machineMapping = query_machine_waitingInstall(factId).toRecordMap("MACHINE_ID");
        Double valueAll = 0d;
        for (int i = 0; i < ENTER_CAGE_VALUES.size(); i++) {
            String machineId = MACHINE_IDS.get(i).toString();
            String value = ENTER_CAGE_VALUES.get(i).toString();
            if (machineId.isEmpty() || value.isEmpty()) {
                continue;
            }
            sqls.add(SqlEx.insert("t_sys_production_cage_enter")
                    .column("ENTER_CAGE_VALUE", "MACHINE_ID", "MACHINE_NAME", "CREATE_TIME", "WAITING_INSTALL_ID")
                    .value(value, machineId, machineMapping.get(machineId).getString("MACHINE_NAME")
                            , CREATE_TIME, WAITING_INSTALL_ID
                    ).toString()
            );
            valueAll += Double.valueOf(value);
        }
        // The header insert is added after the detail inserts, and the whole list commits as one
        // transaction.
        sqls.add(SqlEx.insert("t_sys_production_waiting_install")
                .column("WAITING_INSTALL_ID", "ORIGINAL_MILK_VALUE", "CREATE_PERSON", "WAITING_INSTALL_DATE", "YIELD_OF_PRIMARY_PRODUCT", "CREATE_TIME", "ENTER_CAGE_VALUE_ALL", "FACTID")
                .value(WAITING_INSTALL_ID, ORIGINAL_MILK_VALUE, CREATE_PERSON, WAITING_INSTALL_DATE, YIELD_OF_PRIMARY_PRODUCT, CREATE_TIME, new DecimalFormat("0.00").format(valueAll), factId)
                .toString()
        );
        return sqlExe_updateWithTrans(sqls).success();
    }

    //编辑灌装安装
    @Override
    public boolean update_fillingInstall(String FILLING_INSTALL_ID, String wlDate, String productId, List FILLING_INSTALL_VALUES
            , List FILLING_MACHINE_IDS, String GYS_ID, String WL_ID, String date, int factId) {
        // Values and filling machine ids are paired by index; different lengths raise error 10002.
        if (FILLING_INSTALL_VALUES.size() != FILLING_MACHINE_IDS.size()) {    // 走验证
            throw new ServerException(10002, "键值长度不一");
        }
        List sqls = new LinkedList<>();
        // Material and supplier rows are fetched through GlobalLogics. Their names, and the
        // material's unit id and unit name, are copied into the header, so later renames there are
        // not reflected here.
        Record wl = GlobalLogics.getWl().getSingleWlSimple(WL_ID);
        Record gys = GlobalLogics.getGys().singleGys(GYS_ID);
        String wlName = wl.getString("WL_NAME");
        String gysName = gys.getString("GYS_NAME");
        String nowTime = DateUtils.now();
        String PRO_NAME = GlobalLogics.getSysProduct().getSingleProductSimple(productId).getString("PRO_NAME_SX");
        sqls.add(SqlEx.update("t_sys_production_filling_install")
                .column("WL_ID", "GYS_ID", "WL_NAME", "GYS_NAME", "PRODUCT_ID", "PRODUCT_NAME", "WL_DATE", "FILLING_INSTALL_DATE", "UNIT_ID", "UNIT_NAME")
                .value(WL_ID, GYS_ID, wlName, gysName, productId, PRO_NAME, wlDate, date, wl.getInt("UNIT_ID"), wl.getString("WL_DW"))
                .where("FILLING_INSTALL_ID ='" + FILLING_INSTALL_ID + "'")
                .toString());
        Map<String, Record> machineMap = query_machine_fillingInstall(factId).toRecordMap("MACHINE_ID");
        //机器Id与数值一一对应
        sqls.add(SqlEx.delete("t_sys_production_filling_install_detail")
                .where("FILLING_INSTALL_ID='" + FILLING_INSTALL_ID + "'")
                .toString()
        );
        for (int i = 0; i < FILLING_MACHINE_IDS.size(); i++) {
            // A new detail id is drawn for every index, including pairs that are then skipped as
            // blank.
            String genSeq = String.valueOf(RandomUtils.generateId());
            String machineId = FILLING_MACHINE_IDS.get(i).toString();
            String value = FILLING_INSTALL_VALUES.get(i).toString();
            if (machineId.isEmpty() || value.isEmpty()) {
                continue;
            }
            sqls.add(SqlEx.insert("t_sys_production_filling_install_detail")
                    .column("FILLING_INSTALL_DETAIL_ID", "FILLING_INSTALL_VALUE", "FILLING_INSTALL_DATE", "MACHINE_ID", "CREATE_TIME", "FILLING_INSTALL_ID", "MACHINE_NAME")
                    .value(genSeq, value, date, machineId, nowTime, FILLING_INSTALL_ID, machineMap.get(machineId).getString("MACHINE_NAME"))
                    .toString()
            );
        }
        return sqlExe_updateWithTrans(sqls).success();
    }

    //安装灌装
    @Override
    public boolean create_fillingInstall(String wlDate, String productId, List FILLING_INSTALL_VALUES
            , List FILLING_MACHINE_IDS, String GYS_ID, String WL_ID, String CREATE_PERSON, String FILLING_INSTALL_DATE, int factId) {
        if (FILLING_INSTALL_VALUES.size() != FILLING_MACHINE_IDS.size()) {    // 走验证
            throw new ServerException(10002, "键值长度不一");
        }
        List sqls = new LinkedList<>();
        Record wl = GlobalLogics.getWl().getSingleWlSimple(WL_ID);
        Record gys = GlobalLogics.getGys().singleGys(GYS_ID);
        String wlName = wl.getString("WL_NAME");
        String gysName = gys.getString("GYS_NAME");
        String nowTime = DateUtils.now();
        String FILLING_INSTALL_ID = String.valueOf(RandomUtils.generateId());
        String PRO_NAME = GlobalLogics.getSysProduct().getSingleProductSimple(productId).getString("PRO_NAME_SX");
        // The header stores the WL_ID read back from the material record rather than the argument,
        // together with a fresh FILLING_INSTALL_ID that links the detail rows.
        sqls.add(SqlEx.insert("t_sys_production_filling_install")
                .column("FILLING_INSTALL_ID", "WL_ID", "GYS_ID", "WL_NAME", "CREATE_TIME", "CREATE_PERSON", "GYS_NAME", "FILLING_INSTALL_DATE", "PRODUCT_ID", "PRODUCT_NAME", "WL_DATE", "UNIT_ID", "UNIT_NAME")
                .value(FILLING_INSTALL_ID, wl.getString("WL_ID"), GYS_ID, wlName, nowTime, CREATE_PERSON, gysName, FILLING_INSTALL_DATE, productId, PRO_NAME, wlDate, wl.getInt("UNIT_ID"), wl.getString("WL_DW"))
                .toString());
        Map<String, Record> machineMap = query_machine_fillingInstall(factId).toRecordMap("MACHINE_ID");
        //机器Id与数值一一对应
        for (int i = 0; i < FILLING_MACHINE_IDS.size(); i++) {
            String genSeq = String.valueOf(RandomUtils.generateId());
            String machineId = FILLING_MACHINE_IDS.get(i).toString();
            String value = FILLING_INSTALL_VALUES.get(i).toString();
            if (machineId.isEmpty() || value.isEmpty()) {
                continue;
            }
            sqls.add(SqlEx.insert("t_sys_production_filling_install_detail")
                    .column("FILLING_INSTALL_DETAIL_ID", "FILLING_INSTALL_VALUE", "FILLING_INSTALL_DATE", "MACHINE_ID", "CREATE_TIME", "FILLING_INSTALL_ID", "MACHINE_NAME")
                    .value(genSeq, value, FILLING_INSTALL_DATE, machineId, nowTime, FILLING_INSTALL_ID, machineMap.get(machineId).getString("MACHINE_NAME"))
                    .toString()
            );
        }
        return sqlExe_updateWithTrans(sqls).success();
    }

    @Override
    public boolean update_quality_check_remark(String remark, String QUALITY_CHECK_ID) {
        String sql = SqlEx.update("t_sys_production_quality_check")
                .column("REMARK")
                .value(remark)
                .where("QUALITY_CHECK_ID='" + QUALITY_CHECK_ID + "'")
                .toString();

        return sqlExe_update(sql) > 0;
    }

    //查询安装灌装机
    @Override
    public Record query_fillingInstall_limit(long begin, long size, String fillingBeginDate, String fillingEndDate
            , List proId, List GYS_ID, String wl_beginDate, String wl_endDate, List WL_ID, int factId) {
        // The material-date range applies only when both bounds are given. The filling-date range
        // is always applied.
        boolean isWlDate = wl_beginDate.isEmpty() || wl_endDate.isEmpty();
        List machineId = query_machine_all(factId).getStringColumnValues("MACHINE_ID");
        RecordSet f = new RecordSet();
        // With no machines in the factory, no install can match, so the query is skipped and the
        // method returns an empty result with pageCount 0.
        if (!machineId.isEmpty() || machineId.size() > 0) {
            f = sqlExe_ReadRecordSet(SqlEx.dql().select("*").from("t_sys_production_filling_install")
                            .where("FILLING_INSTALL_DATE >= '" + fillingBeginDate + "' AND FILLING_INSTALL_DATE<= '" + fillingEndDate + "'")
                            .and("FILLING_INSTALL_ID in(select FILLING_INSTALL_ID from t_sys_production_filling_install_detail where MACHINE_ID in(" + SqlUtils.joinStrUnique(",", machineId) + "))")
                            .andIf(!isWlDate, "WL_DATE >= '" + wl_beginDate + "' AND WL_DATE <= '" + wl_endDate + "'")
                            .andIf(!proId.isEmpty(), " PRODUCT_ID IN (" + SqlUtils.joinStrUnique(",", proId) + ")")
                            .andIf(!GYS_ID.isEmpty(), " GYS_ID IN (" + SqlUtils.joinStrUnique(",", GYS_ID) + ")")
                            .andIf(!WL_ID.isEmpty(), "WL_ID IN (" + SqlUtils.joinStrUnique(",", WL_ID) + ")")
                            .and("DELETE_TIME IS NULL")
                            .orderBy("FILLING_INSTALL_DATE,PRODUCT_ID")
                            .limit(begin, size)
                            .toString()//返回分页
            );
        }
        if (f.isEmpty()) {
            return Record.of("result", f, "pageCount", 0);
        }
        String idS = SqlUtils.joinStrUnique(",", f.getStringColumnValue("FILLING_INSTALL_ID"));
        // Detail rows of the page's installs are joined with their machine's FACTID, grouped per
        // install with RecordCount.putGroupList and attached under DETAIL.
        RecordSet fd = sqlExe_ReadRecordSet(
                SqlEx.dql().select("t1.*,t2.FACTID")
                .from("t_sys_production_filling_install_detail t1")
                .leftJoin("t_sys_production_machine t2 on t1.MACHINE_ID=t2.MACHINE_ID")
                .where("t1.FILLING_INSTALL_ID in (" + idS + ")")
                        .and("t1.DELETE_TIME IS NULL")
                        .toString()
        );
        RecordCount rc = new RecordCount();
        for (Record e : fd) {
            rc.putGroupList(e.getString("FILLING_INSTALL_ID"), e);
        }
        for (Record e : f) {
            e.put("DETAIL", rc.get(e.getString("FILLING_INSTALL_ID")));
        }
        // The total repeats every filter of the page query without the limit.
        long pageCount = sqlExe_ReadRecord(SqlEx.dql().select("count(FILLING_INSTALL_ID) count").from("t_sys_production_filling_install")
                        .where("FILLING_INSTALL_DATE >= '" + fillingBeginDate + "' AND FILLING_INSTALL_DATE<= '" + fillingEndDate + "'")
                        .and("FILLING_INSTALL_ID in(select FILLING_INSTALL_ID from t_sys_production_filling_install_detail where MACHINE_ID in(" + SqlUtils.joinStrUnique(",", machineId) + "))")
                        .andIf(!isWlDate, "WL_DATE >= '" + wl_beginDate + "' AND WL_DATE <= '" + wl_endDate + "'")
                        .andIf(!proId.isEmpty(), " PRODUCT_ID IN (" + SqlUtils.joinStrUnique(",", proId) + ")")
                        .andIf(!GYS_ID.isEmpty(), " GYS_ID IN (" + SqlUtils.joinStrUnique(",", GYS_ID) + ")")
                        .andIf(!WL_ID.isEmpty(), "WL_ID IN (" + SqlUtils.joinStrUnique(",", WL_ID) + ")")
                .and("DELETE_TIME IS NULL")
                        .toString()
        ).getInt("count");
        return Record.of("result", f, "pageCount", pageCount);
    }

    //生产人员
    @Override
    public boolean create_production_person(String userId, String personType, String remark) {
        // The person's name and mobile are copied from the user record at creation; later changes
        // to the user are not carried over.
        String id = String.valueOf(RandomUtils.generateId());
        Record person = GlobalLogics.getUser().getSingleForAdminUpdate(userId);
        String personName = person.getString("DISPLAY_NAME");
        String sql = SqlEx.insert("t_sys_production_person")
                .column("PERSON_ID", "PERSON_TYPE", "PERSON_NAME", "REMARK", "CREATE_TIME", "USER_ID", "TEL")
                .value(id, personType, personName, remark, DateUtils.now(), userId, person.getString("MOBILE"))
                .toString();
        return sqlExe_update(sql) > 0;
    }

    @Override
    public boolean update_production_person(String personId, String personType, String remark) {
        String sql = SqlEx.update("t_sys_production_person")
                .column("PERSON_TYPE", "REMARK")
                .value(personType, remark)
                .where("PERSON_ID ='" + personId + "'")
                .toString();
        return sqlExe_update(sql) > 0;
    }

    @Override
    public boolean delete_waitInstall(String waitId) {
        // Hard-deletes the waiting-install header only. Its cage-enter rows are not touched here.
        return SqlEx.delete("t_sys_production_waiting_install").where("WAITING_INSTALL_ID ='" + waitId + "'").toResult();
    }

    @Override
    public boolean delete_mixed_material_record(String MIXED_RECORD_ID) {
        return SqlEx.delete("t_sys_production_mixed_material_record").where("MIXED_RECORD_ID ='" + MIXED_RECORD_ID + "'").toResult();
    }

    @Override
    public boolean delete_production_person(String personId) {
        String sql = SqlEx.delete("t_sys_production_person").where("PERSON_ID ='" + personId + "'").toString();
        return sqlExe_update(sql) > 0;
    }

    @Override
    public RecordSet query_production_unPerson(String personName) {
        // The right join keeps every undeleted user of a type other than 9, with PERSON_ID filled
        // only for users already registered as production persons. The name filter is escaped and
        // matched anywhere in DISPLAY_NAME.
        String sql = SqlEx.dql()
                .select("t1.PERSON_ID,t2.USER_ID,t2.DISPLAY_NAME").from("t_sys_production_person t1")
                .rightJoin("t_users t2 on t1.USER_ID = t2.USER_ID")
                .where("t2.DELETE_TIME IS NULL")
                .and("t2.USER_TYPE != 9")
                .andIf(!personName.isEmpty(), "t2.DISPLAY_NAME like '%" + escapeSqlStr(personName) + "%'")
                .orderBy("t2.DISPLAY_NAME")
                .toString();
        RecordSet rs = sqlExe_ReadRecordSet(sql);
        // Walking backwards lets rows be removed without shifting the ones not yet checked. What
        // remains are users who are not production persons yet.
        for (int i = rs.size() - 1; i >= 0; i--) {
            if (!rs.get(i).getString("PERSON_ID").isEmpty()) {
                rs.remove(i);
            }
        }
        return rs;
    }

    @Override
    public RecordSet query_production_person(String personName) {
        // Production persons joined with their user rows. Persons whose user is missing or deleted
        // drop out, because the WHERE clause tests the user's DELETE_TIME.
        String sql = SqlEx.dql().select("*").from("t_sys_production_person t1")
                .leftJoin("t_users t2 on t1.USER_ID = t2.USER_ID")
                .where("t2.DELETE_TIME IS NULL")
                .andIf(!personName.isEmpty(), "t2.DISPLAY_NAME like '%" + escapeSqlStr(personName) + "%'")
                .toString();
        RecordSet rs = sqlExe_ReadRecordSet(sql);
        return rs;
    }

    //查询当天的一条数据
    private Record query_productionPro_qualityCheck(String productionDate, String proId, int factId) {
        // Matches PRODUCED_TIME to the full given string and returns the first check for that
        // product and factory.
        return SqlEx.dql()
                .select("*").from("t_sys_production_quality_check")
                .where("PRO_ID = '" + proId + "'")
                .and("FACTID=" + factId)
                .and("PRODUCED_TIME  = '" + productionDate + "'")
                .limit(1)
                .toRecord();
    }

    /**
     * 根据化验日期，品控,产品移除化验数据
     *
     * @param foretasteDate    化验日期
     * @param qualityCheckId 品控ID
     * @return
     */
    @Override
    public boolean remove_foretaste(String foretasteDate, String qualityCheckId,int FACTID) {
        // Soft-deletes tasting rows of one check on one tasting date within the factory.
        return SqlEx.update("t_sys_production_quality_check_foretaste")
                .column("DELETE_TIME")
                .value(DateUtils.now())
                .where("QUALITY_CHECK_ID = '" + qualityCheckId + "'")
                .and("FORETASTE_DATE = '" + foretasteDate + "'")
                .and("FACTID='"+FACTID+"'")
                .toResult();
    }

    /**
     * 提交化验列表
     *
     * @param productionDates  生产日期
     * @param proIds           产品
     * @param foretasteDate    化验日期
     * @param createPerson     创建人
     * @param factId
     * @return
     */
    @Override
    public boolean create_foretaste(JSONArray productionDates, JSONArray proIds, String foretasteDate, String createPerson, int factId) {
        // Dates and product ids are paired by index; lists of different length return false
        // without writing anything.
        if (productionDates.size() != proIds.size()) {
            return false;
        }
        String createTime = DateUtils.now();
        RecordSet sqls = new RecordSet();
        for (int i = 0; i < proIds.size(); i++) {
            String proId = proIds.getString(i);
            String productionDate = productionDates.getString(i);
            // A pair with no quality check for that product and day is skipped, so only existing
            // checks get a tasting row.
            Record quality = query_productionPro_qualityCheck(productionDate, proId, factId);
            if (!quality.isEmpty()) {
                String checkId = quality.getString("QUALITY_CHECK_ID");
                sqls.add(Record.of(
                        "FORETASTE_ID", RandomUtils.generateStrId(),
                        "QUALITY_CHECK_ID", checkId,
                        "FORETASTE_DATE", foretasteDate,
                        "CREATE_TIME", createTime,
                        "CREATE_PERSON", createPerson,
                        "FACTID",factId
                ));
            }
        }
        // All collected rows are inserted in one batch call through the shared executor.
        return SqlEx.getExe().insert("t_sys_production_quality_check_foretaste", sqls);
    }

    /**
     * 分页查询化验表
     *
     * @param begin
     * @param size
     * @param checkTypeType      检测类型
     * @param beginForetasteDate 开始（化验）日期
     * @param endForetasteDate   结束日期
     * @param proPass            放行类型
     * @param proId              产品
     * @param factId
     * @return
     */
    @Override
    public Record query_quality_check_foretaste_limit(long begin, long size, String checkTypeType, String beginForetasteDate, String endForetasteDate, String proPass, String proId, int factId) {
        // First collects check ids that have an undeleted tasting in the date range for the
        // factory. No such ids gives an empty page with pageCount 0.
        List<String> qualityCheckIds = SqlEx.dql().select("*").from("t_sys_production_quality_check_foretaste")
                .where("FORETASTE_DATE >= '" + beginForetasteDate + "'")
                .and("FACTID=" + factId)
                .and("FORETASTE_DATE <= '" + endForetasteDate + "'")
                .and("DELETE_TIME IS NULL ")
                .toRecordSet()
                .getStringColumnValues("QUALITY_CHECK_ID");

        if (qualityCheckIds.isEmpty()) {
            return Record.of("result", new RecordSet(), "pageCount", 0);
        }

        RecordSet rs = SqlEx.dql().select("*")
                .from("t_sys_production_quality_check")
                .where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .and("QUALITY_CHECK_ID IN (" + SqlUtils.joinStrUnique(",", qualityCheckIds) + ")")
                .andIf(!proPass.isEmpty(), "PRO_PASS ='" + proPass + "'")
                .andIf(!proId.isEmpty(), "PRO_ID='" + proId + "'")
                .orderBy("PRO_CODE")
                .limit(begin, size)
                .toRecordSet();
        // Check values are restricted to the requested check types and nested as check id to check
        // type id, so each row's values can be read by type.
        Map<String, Map<String, Record>> rsE = query_checkValue_by_checkId(checkTypeType, factId, rs.getStringColumnValue("QUALITY_CHECK_ID"))
                .toRecordMapping("QUALITY_CHECK_ID", "CHECK_TYPE_ID");

        for (Record e : rs) {
            e.put("CHECK_TYPE_VALUE", rsE.get(e.getString("QUALITY_CHECK_ID")));
            // A missing PRO_PASS defaults to 999, which getProPassStr turns into an empty label.
            e.put("PRO_PASS_STR", getProPassStr(e.getInt("PRO_PASS", 999L)));
        }
        // pageCount counts undeleted tasting rows in the date range and factory; proPass and proId
        // do not enter this count.
        long pageCount = SqlEx.dql().select("count(QUALITY_CHECK_ID) count").from("t_sys_production_quality_check_foretaste")
                .where("FORETASTE_DATE >= '" + beginForetasteDate + "'")
                .and("FORETASTE_DATE <= '" + endForetasteDate + "'")
                .and("DELETE_TIME IS NULL ")
                .and("FACTID='" + factId + "'")
                .toRecord().getInt("count");
        return Record.of(
                "result", rs,
                "pageCount", pageCount
        );
    }

    //待调整
    @Override
    public Record query_quality_check_limit(long begin, long size
            , String checkTypeType, String PRODUCED_TIME
            , String kwId, String proPass, String proId, String QUALITY_CHECK_ID, int factId) {
        //PLAN_ID + PRO_ID 唯一；
        RecordSet rs = SqlEx.dql().select("*").from("t_sys_production_quality_check")
                .where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .andIf(!PRODUCED_TIME.isEmpty(), "LEFT(PRODUCED_TIME,10) ='" + PRODUCED_TIME + "'")
                .andIf(!QUALITY_CHECK_ID.isEmpty(), " QUALITY_CHECK_ID = '" + QUALITY_CHECK_ID + "'")
                .andIf(!kwId.isEmpty(), "KW_ID ='" + kwId + "'")
                .andIf(!proPass.isEmpty(), "PRO_PASS ='" + proPass + "'")
                .andIf(!proId.isEmpty(), "PRO_ID='" + proId + "'")
                .orderBy("PRO_CODE")
                .limit(begin, size)
                .toRecordSet();
        // LEFT(PRODUCED_TIME,10) compares only the date part of the stored time. An empty page
        // returns pageCount 0 without running the count query.
        if (rs.isEmpty()) {
            return Record.of(
                    "result", rs,
                    "pageCount", 0
            );
        }
        // Values are fetched only for the check types matching checkTypeType. Checks with none of
        // those values get a null CHECK_TYPE_VALUE.
        Map<String, Map<String, Record>> rsE = query_checkValue_by_checkId(checkTypeType, factId, rs.getStringColumnValue("QUALITY_CHECK_ID"))
                .toRecordMapping("QUALITY_CHECK_ID", "CHECK_TYPE_ID");

        for (Record e : rs) {
            e.put("CHECK_TYPE_VALUE", rsE.get(e.getString("QUALITY_CHECK_ID")));
            e.put("PRO_PASS_STR", getProPassStr(e.getInt("PRO_PASS", 999L)));
        }
        // The count repeats every page filter without the limit.
        long pageCount = sqlExe_ReadRecord(SqlEx.dql().select("count(QUALITY_CHECK_ID) count")
                .from("t_sys_production_quality_check")
                .where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .andIf(!PRODUCED_TIME.isEmpty(), "LEFT(PRODUCED_TIME,10) ='" + PRODUCED_TIME + "'")
                .andIf(!QUALITY_CHECK_ID.isEmpty(), " QUALITY_CHECK_ID = '" + QUALITY_CHECK_ID + "'")
                .andIf(!kwId.isEmpty(), "KW_ID ='" + kwId + "'")
                .andIf(!proPass.isEmpty(), "PRO_PASS ='" + proPass + "'")
                .andIf(!proId.isEmpty(), "PRO_ID='" + proId + "'")
        ).getInt("count");
        return Record.of(
                "result", rs,
                "pageCount", pageCount
        );
    }

    //根据类型查询
    @Override
    public RecordSet query_checkType_by_type(String type, int factId) {
        // type is inserted raw into IN (...), so callers pass a list such as "1,2". Blank means
        // all types of the factory.
        return SqlEx.dql(60L).select("*").from("t_sys_production_quality_check_type").where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .andIf(!type.isEmpty(), "TYPE IN (" + type + ")")
                .toRecordSet();
    }

    public RecordSet query_checkValue_by_checkId(String checkTypeType, int factId, final String... QUALITY_CHECK_ID) {
        // When no check type matches, an empty set is returned before any value query, so checks
        // get no values.
        String in = SqlUtils.joinStrUnique(",", QUALITY_CHECK_ID);
        String[] checkTypeId = query_checkType_by_type(checkTypeType, factId).getStringColumnValue("CHECK_TYPE_ID");
        if (checkTypeId.length == 0) {
            return new RecordSet();
        }
        String inCheckTypeId = SqlUtils.joinStrUnique(",", checkTypeId);
        RecordSet rs = sqlExe_ReadRecordSet(
                SqlEx.dql().select("*").from("t_sys_production_quality_check_value")
                        .where("DELETE_TIME IS NULL")
                        .and("FACTID=" + factId)
                        .and("QUALITY_CHECK_ID in (" + in + ")")
                        .and("CHECK_TYPE_ID in (" + inCheckTypeId + ")")
        );
        for (Record e : rs) {
            // TYPE_VALUE 0 and 1 get the pass and fail labels; missing values default to 999 and
            // get an empty label.
            e.put("CHECK_VAL_STR", getCheckValStr(e.getInt("TYPE_VALUE", 999L)));
        }
        return rs;
    }

    /**
     * 0, 1 and 2 map to the release, pending-inspection and destroy labels. 999 and every other
     * value give an empty string.
     */
    public String getProPassStr(Number checkValNum) {
        switch (checkValNum.intValue()) {
            case 0:
                return "放行";
            case 1:
                return "待检";
            case 2:
                return "销毁";
            case 999:
                return "";
            default:
                return "";
        }
    }

    /**
     * 0 maps to the pass label and 1 to the fail label. 999 and every other value give an empty
     * string.
     */
    public String getCheckValStr(Number checkValNum) {
        switch (checkValNum.intValue()) {
            case 0:
                return "合格";
            case 1:
                return "不合格";
            case 999:
                return "";
            default:
                return "";
        }
    }

    /**
     * Builds a nested report, province to order class to product-quantity totals. It also returns
     * the set of all classes and the set of all product ids, which a caller can use as row and
     * column heads.
     */
    @Override
    public Record query_sumProduct_groupBy_province(String PROVINCE_NAME, String beginDate, String endDate) {
        // The 31-day limit is a Java assert, so it is checked only when the JVM runs with
        // assertions enabled.
        assert DateUtils.getDateDiff(beginDate, endDate) <= 31 : "时间区间不能大于31天";
        Map result = new LinkedHashMap();
        Set clas = new HashSet();//分类
        Set pro = new HashSet();//产品Id
        //层级一：省 - 订单
        RecordSet order = SqlEx.dql(60L).select("ORDER_NO,ORDER_MAIN_NO,CONSIGNEE_PROVINCENAME").from("t_mall_order")
                .where("PICKUP_TIME >= '" + beginDate + "' AND PICKUP_TIME < '" + DateUtils.getAddDateByDay(endDate, 1, "yyyy-MM-dd") + "'")
                .andIf(!PROVINCE_NAME.isEmpty(), "CONSIGNEE_PROVINCENAME = '" + PROVINCE_NAME + "'")
                .and("STATUS >=3 AND STATUS <20")
                .toRecordSet();
        // Orders picked up from beginDate up to but not including the day after endDate count,
        // which makes the end day inclusive, and only status 3 through 19 is used. No orders
        // raises a ServerException.
        if (order.isEmpty()) {
            throw new ServerException("无订单");
        }
        // Main order numbers are joined once so every order's class can be fetched in a single
        // query.
        String joinOrderMainNo = SqlUtils.joinStrUnique(",", order.getStringColumnValue("ORDER_MAIN_NO"));

        // Orders are grouped by consignee province, and each province is processed separately.
        Map<String, RecordSet> map = order.toRecordSetMap("CONSIGNEE_PROVINCENAME");

        //层级二：产品 - 分类
        Record type = SqlEx.dql(500L).select("ORDER_CLASS,ORDER_MAIN_NO").from("t_mall_order_main")
                .where("ORDER_MAIN_NO IN (" + joinOrderMainNo + ")")
                .toRecordSet()
                .toRecord("ORDER_MAIN_NO", "ORDER_CLASS");


        // For each province, the grouped product rows of its orders are read and tagged with their
        // main order's ORDER_CLASS.
        for (Map.Entry<String, RecordSet> e : map.entrySet()) {
            String joinOrderNo = SqlUtils.joinStrUnique(",", e.getValue().getStringColumnValue("ORDER_NO"));
            RecordSet quantity = SqlEx.dql(180L).select("PRODUCT_ID,QUANTITY,ORDER_NO,ORDER_MAIN_NO").
                    from("t_mall_order_group_product").where("ORDER_NO IN (" + joinOrderNo + ")")
                    .toRecordSet();
            for (Record q : quantity) {
                q.put("ORDER_CLASS", type.getString(q.getString("ORDER_MAIN_NO")));

            }
            // Rows are regrouped by class. Each class's RecordSet is then replaced in place by a
            // RecordCount of summed QUANTITY per product.
            Map cl = quantity.toRecordSetMap("ORDER_CLASS");

            for (Object cc : cl.entrySet()) {
                Map.Entry c = (Map.Entry) cc;
                RecordCount rc = new RecordCount();
                clas.add(c.getKey());
                for (Record v : (RecordSet) c.getValue()) {
                    String proId = v.getString("PRODUCT_ID");
                    // putGroupAutoSumLong adds quantities under the product id, so two rows of 3
                    // and 5 for one product total 8.
                    rc.putGroupAutoSumLong(proId, v.getInt("QUANTITY"));
                    pro.add(proId);

                }
                c.setValue(rc);
            }
            result.put(e.getKey(), cl);
        }
        return Record.of("result", result, "clas", clas, "proId", pro);
    }

    //查询该天生产质检表--待优化
    @Override
    public RecordSet query_quality_check(String date, String kwId, int factId) {
        // Takes the day's plan and raises error 10000 when none exists. Checks are then matched on
        // the first ten characters of PRODUCED_TIME.
        String PRODUCED_TIME = query_plan_by_producedDate(date, kwId, factId).getString("END_DATE");
        if (PRODUCED_TIME.isEmpty()) {//待优化
            throw new ServerException(10000, "暂未下达任务");
        }
        String sql = SqlEx.dql().select("*").from("t_sys_production_quality_check")
                .where("SUBSTR(PRODUCED_TIME,1,10) ='" + PRODUCED_TIME + "'")
                .and("FACTID=" + factId)
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    //生成质检表以及努化值
    @Override
    public boolean create_quality_check(String createPerson, String date, String kwId, int factId, int type) {
        // Rebuilds the day's quality checks: the factory's existing checks for that produced date
        // are deleted, then one check per plan product is inserted, each with one value row per
        // check type.
        List sqls = new ArrayList<>();
        String nowTime = DateUtils.now();
        Map<String, Record> pros = GlobalLogics.getSysProduct().getAllProducts().toRecordMap("PRO_ID");
        Record plan = query_proPlan_by_date(date, kwId, factId);
        String PRODUCED_TIME = plan.getRecord("plan").getString("END_DATE");
        RecordSet planPro = (RecordSet) plan.get("planPro");
        List<String> proIds = planPro.getStringColumnValues("PRO_ID");
        // The type expression evaluates to 2 for every input, so the check types copied here are
        // those with TYPE 2.
        RecordSet typeRecord = query_checkType_by_type(String.valueOf((type != 2) ? 2 : type), factId);
        // The delete is first in the list, so it and the new checks commit or fail together.
        sqls.add(SqlEx.delete("t_sys_production_quality_check")
                .where("SUBSTR(PRODUCED_TIME,1,10) ='" + PRODUCED_TIME + "'")
                .and("FACTID=" + factId)
                .toString());
        // Product name and code come from the full product list keyed by PRO_ID, so every plan
        // product must exist there.
        for (int i = 0; i < proIds.size(); i++) {
            String proId = proIds.get(i).toString();//PLAN_PRO
            String id = String.valueOf(RandomUtils.generateId());
            sqls.add(SqlEx.insert("t_sys_production_quality_check")
                    .column("QUALITY_CHECK_ID", "PRO_ID", "PRO_NAME", "PRODUCED_TIME", "PRO_CODE", "CREATE_TIME", "CREATE_PERSON", "KW_ID", "FACTID")
                    .value(id, proId, pros.get(proId).getString("PRO_NAME")
                            , PRODUCED_TIME, pros.get(proId).getString("PRO_CODE")
                            , nowTime, createPerson, kwId, factId).toString()
            );
            // Each new value row starts from the check type's TYPE_VALUE and is linked to the new
            // check's id.
            for (Record tr : typeRecord) {//写入努化值--待优化
                sqls.add(SqlEx.insert("t_sys_production_quality_check_value")
                        .column("TYPE_VALUE_ID", "TYPE_NAME", "TYPE_VALUE", "QUALITY_CHECK_ID", "CREATE_TIME", "CHECK_TYPE_ID", "CREATE_PERSON", "FACTID")
                        .value(String.valueOf(RandomUtils.generateId()), tr.getString("CHECK_TYPE_NAME"), tr.getString("TYPE_VALUE"), id, nowTime, tr.getString("CHECK_TYPE_ID"), createPerson, factId)
                        .toString());
            }
        }
        return sqlExe_updateWithTrans(sqls).success();
    }

    public RecordSet query_orderPro_quantity_by_pickDate(String pickDate, String DC_ID) {
        // First collects orders whose pickup day equals pickDate, then sums quantity per product
        // for orders of that DC_ID with status 3 through 19 that are not deleted.
        String orderNosJoin = SqlUtils.joinStrUnique(",", query_order_by_pickDate(pickDate).getStringColumnValue("ORDER_NO"));
        String sql = SqlEx.dql().select("SUM(t1.QUANTITY) quantity ,t1.PRODUCT_NAME,t1.PRODUCT_ID").
                from("t_mall_order_group_product t1").
                leftJoin("t_mall_order t2 on t1.ORDER_NO = t2.ORDER_NO")
                .where("t1.ORDER_NO IN (" + orderNosJoin + ")").
                        and("t2.DC_ID ='" + DC_ID + "'")
                .and("t2.status >= 3").and("t2.status < 20").and("t2.DELETE_TIME IS NULL")
                .groupBy("PRODUCT_ID")
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    public RecordSet query_order_by_pickDate(String pickDate) {
        // SUBSTR(PICKUP_TIME, 1, 10) compares only the date part of the pickup time.
        String sql = SqlEx.dql().select("*").from("t_mall_order").where("SUBSTR(PICKUP_TIME, 1, 10) = '" + pickDate + "'")
                .and("DELETE_TIME IS NULL").toString();
        return sqlExe_ReadRecordSet(sql);
    }

    //更新检测值--待优化
    @Override
    public boolean update_quality_checkType_val(String person, String TYPE_VALUE_ID, String TYPE_VAL) {
        // Updates the single value row first. The check id is then read back from that value row
        // so the editor can be stamped on every value of the same check.
        SqlEx.update("t_sys_production_quality_check_value")
                .column("TYPE_VALUE").value(TYPE_VAL).where("TYPE_VALUE_ID ='" + TYPE_VALUE_ID + "'")
                .toResult();
        //更新同一质检单的最后修改人
        String QUALITY_CHECK_ID = SqlEx.dql().select("QUALITY_CHECK_ID")
                .from("t_sys_production_quality_check_value")
                .where("TYPE_VALUE_ID ='" + TYPE_VALUE_ID + "'")
                .toRecord().getString("QUALITY_CHECK_ID");
        // Returns the result of stamping LAST_UPDATE_PERSON on all value rows of the check.
        return SqlEx.update("t_sys_production_quality_check_value")
                .column("LAST_UPDATE_PERSON").value(person).where("QUALITY_CHECK_ID ='" + QUALITY_CHECK_ID + "'")
                .toResult();
    }

    //查询单个努化值
    @Override
    public Record query_quality_checkType_val(String QUALITY_CHECK_ID, String checkTypeId) {
        // First value row for one check and check type; an empty Record means none is recorded
        // yet.
        String sql = SqlEx.dql().select("*").from("t_sys_production_quality_check_value")
                .where("QUALITY_CHECK_ID='" + QUALITY_CHECK_ID + "'")
                .and("CHECK_TYPE_ID ='" + checkTypeId + "'")
                .limit(1).toString();
        return sqlExe_ReadRecord(sql);
    }

    //添加努化类型值
    @Override//待优化 返回值
    public boolean create_quality_checkType_val(String person, String QUALITY_CHECK_ID, String checkTypeId, String TYPE_VAL, int factId) {
        // The type name is looked up among the factory's check types, so checkTypeId must belong
        // to factId.
        Record type = GlobalLogics.getProduction_factory().query_quality_checkType_all(factId).findEq("CHECK_TYPE_ID", checkTypeId);
        String name = type.getString("CHECK_TYPE_NAME");
        String id = String.valueOf(RandomUtils.generateId());
        String sql = SqlEx.insert("t_sys_production_quality_check_value")
                .column("TYPE_VALUE_ID", "TYPE_NAME", "TYPE_VALUE", "QUALITY_CHECK_ID", "CREATE_TIME", "CHECK_TYPE_ID", "CREATE_PERSON", "FACTID")
                .value(id, name, TYPE_VAL, QUALITY_CHECK_ID, DateUtils.now(), checkTypeId, person, factId)
                .toString();
        return sqlExe_update(sql) > 0;
    }

    //更新放行状态
    @Override
    public boolean update_quality_check_pass(String PRO_PASS, String QUALITY_CHECK_ID) {
        // Stores PRO_PASS as given; getProPassStr labels 0, 1 and 2.
        String sql = SqlEx.update("t_sys_production_quality_check")
                .column("PRO_PASS")
                .value(PRO_PASS)
                .where("QUALITY_CHECK_ID='" + QUALITY_CHECK_ID + "'")
                .toString();
        return sqlExe_update(sql) > 0;
    }

    //添加努化指标
    @Override
    public boolean create_quality_check_type(String typeName, String createPerson, int factId, String typeValue, int type) {
        // A null typeValue is stored as an empty string. type decides which TYPE filter in
        // query_checkType_by_type will include this check type.
        String sql = SqlEx.insert("t_sys_production_quality_check_type").column("CHECK_TYPE_ID", "CHECK_TYPE_NAME", "CREATE_PERSON", "CREATE_TIME", "FACTID", "TYPE_VALUE", "TYPE")
                .value(String.valueOf(RandomUtils.generateId()), typeName, createPerson, DateUtils.now(), factId, (typeValue == null) ? "" : typeValue, type)
                .toString();
        return sqlExe_update(sql) > 0;
    }

    //查询库列表
    @Override
    public RecordSet query_kw_all() {
        // Undeleted warehouses ordered by SORT.
        String sql = SqlEx.dql().select("*").from("t_sys_kw").where("DELETE_TIME IS NULL").orderBy("SORT").toString();
        return sqlExe_ReadRecordSet(sql);
    }

    @Override
    public RecordSet query_item_all() {
        // Distinct ITEM values from undeleted mixing records, for use as filter choices.
        String sql = SqlEx.dql().select("DISTINCT ITEM").from("t_sys_production_mixed_material_record")
                .where("DELETE_TIME IS NULL")
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    @Override
    public RecordSet query_quality_checkType_all(int factId) {
        // Every undeleted check type of the factory, whatever its TYPE.
        // create_quality_checkType_val finds names in this list.
        String sql = SqlEx.dql().select("*").from("t_sys_production_quality_check_type").where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId).toString();
        return sqlExe_ReadRecordSet(sql);
    }

    @Override
    public boolean update_quality_checkType_by_id(String CHECK_TYPE_ID, String CHECK_TYPE_NAME, String typeValue) {
        // Updates name and default value of a check type; existing value rows keep the TYPE_NAME
        // they were created with.
        String sql = SqlEx.update("t_sys_production_quality_check_type").column("CHECK_TYPE_NAME", "TYPE_VALUE").value(CHECK_TYPE_NAME, typeValue)
                .where("CHECK_TYPE_ID = '" + CHECK_TYPE_ID + "'")
                .toString();
        return sqlExe_update(sql) > 0;
    }

    @Override
    public Record query_production_person_by_userId(String userId) {
        // First production-person row for the user; empty when the user is not registered.
        String sql = SqlEx.dql().select("*").from("t_sys_production_person")
                .where("USER_ID ='" + userId + "'")
                .limit(1).toString();
        return sqlExe_ReadRecord(sql);
    }

    //查询混料记录
    @Override
    public Record query_mixed_material_record_limit(List MACHINE_ID, String mix_beginDate, String mix_endDate
            , long begin, long size, List M_ID, List M_ITEM, int factId) {
        // The mixing-date range applies only when both bounds are given. Machine and item filters
        // apply when their lists are not empty.
        boolean isMix_date = mix_beginDate.isEmpty() || mix_endDate.isEmpty();
        String sql = SqlEx.dql().select("*").from("t_sys_production_mixed_material_record")
                .where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .andIf(!isMix_date, "MIXED_DATE >='" + mix_beginDate + "' AND MIXED_DATE <='" + mix_endDate + "'")
                .andIf(!MACHINE_ID.isEmpty(), "MACHINE_ID in (" + SqlUtils.joinStrUnique(",", MACHINE_ID) + ")")
                .andIf(!M_ITEM.isEmpty(), "ITEM in (" + SqlUtils.joinStrUnique(",", M_ITEM) + ")")
                .andIf(!MACHINE_ID.isEmpty(), "MACHINE_ID in (" + SqlUtils.joinStrUnique(",", MACHINE_ID) + ")")
                .limit(begin, size)
                .toString();
        RecordSet result = sqlExe_ReadRecordSet(sql);
        if (result.isEmpty()) {
            return Record.of("pageCount", 0, "result", result);
        }
        //查询混料原材料
        RecordSet mixConstitutes = query_mixedConstitute_by_mixRecordId(result.getStringColumnValues("MIXED_RECORD_ID"), M_ID);
        RecordCount rec = new RecordCount();
        for (Record e : mixConstitutes) {
            rec.putGroupList(e.getString("MIXED_RECORD_ID"), e);
        }
        for (Record e : result) {
            String id = e.getString("MIXED_RECORD_ID");
            e.put("MIX_CONSTITUTE", rec.get(id));
        }
        // The total uses the factory, date and machine filters; ITEM is not part of this count.
        long pageCunt = sqlExe_ReadRecord(SqlEx.dql().select("COUNT(MIXED_RECORD_ID) count").from("t_sys_production_mixed_material_record")
                .where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .andIf(!isMix_date, "MIXED_DATE >='" + mix_beginDate + "' AND MIXED_DATE <='" + mix_endDate + "'")
                .andIf(!MACHINE_ID.isEmpty(), "MACHINE_ID in (" + SqlUtils.joinStrUnique(",", MACHINE_ID) + ")")).getInt("count");
        return Record.of("pageCount", pageCunt, "result", result);
    }

    //查询待装罐
    @Override
    public Record query_waitingInstall_limit(String YIELD_OF_PRIMARY_PRODUCT, String waitingBeginDate
            , String waitingEndDate, int factId, long begin, long size) {
        // The date range applies only when both bounds are given. YIELD_OF_PRIMARY_PRODUCT is a
        // minimum, pasted unquoted into the SQL.
        boolean isWaitingDate = waitingBeginDate.isEmpty() || waitingEndDate.isEmpty();
        String sql = SqlEx.dql().select("*").from("t_sys_production_waiting_install")
                .where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .andIf(!isWaitingDate, " WAITING_INSTALL_DATE >='" + waitingBeginDate + "' AND WAITING_INSTALL_DATE <='" + waitingEndDate + "'")
                .andIf(!YIELD_OF_PRIMARY_PRODUCT.isEmpty(), "YIELD_OF_PRIMARY_PRODUCT >= " + YIELD_OF_PRIMARY_PRODUCT)
                .limit(begin, size)
                .toString();
        RecordSet result = sqlExe_ReadRecordSet(sql);
        if (result.isEmpty()) {
            return Record.of("pageCount", 0, "result", result);
        }
        //查询装罐机原奶
        String[] ids = result.getStringColumnValues("WAITING_INSTALL_ID").toArray(new String[result.size()]);
        // Cage-enter rows of the page's records are grouped per record under CAGE_ENTER.
        RecordSet cageEnters = query_cageEnter_by_waitInstallId(ids);
        RecordCount rec = new RecordCount();
        for (Record e : cageEnters) {
            rec.putGroupList(e.getString("WAITING_INSTALL_ID"), e);
        }
        for (Record e : result) {
            String id = e.getString("WAITING_INSTALL_ID");
            e.put("CAGE_ENTER", rec.get(id));
        }
        long pageCunt = sqlExe_ReadRecord(SqlEx.dql().select("COUNT(WAITING_INSTALL_ID) count").from("t_sys_production_waiting_install")
                .where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .andIf(!isWaitingDate, " WAITING_INSTALL_DATE >='" + waitingBeginDate + "' AND WAITING_INSTALL_DATE <='" + waitingEndDate + "'")
                .andIf(!YIELD_OF_PRIMARY_PRODUCT.isEmpty(), "YIELD_OF_PRIMARY_PRODUCT >= " + YIELD_OF_PRIMARY_PRODUCT)
        ).getInt("count");

        // sumR is computed over every record that matches the filters, not just the current page.
        Record sumR = getSumCount(YIELD_OF_PRIMARY_PRODUCT, waitingBeginDate, waitingEndDate, factId, begin, size);
        return Record.of("pageCount", pageCunt, "result", result, "sumR", sumR);
    }

    /**
     * Totals ORIGINAL_MILK_VALUE over the matching records and ENTER_CAGE_VALUE over their
     * cage-enter rows. It returns both totals and the entered share as a percentage; begin and
     * size do not enter the query.
     */
    private Record getSumCount(String YIELD_OF_PRIMARY_PRODUCT, String waitingBeginDate, String waitingEndDate, int factId, long begin, long size) {
        boolean isWaitingDate = waitingBeginDate.isEmpty() || waitingEndDate.isEmpty();
        String sql = SqlEx.dql().select("WAITING_INSTALL_ID,ORIGINAL_MILK_VALUE").from("t_sys_production_waiting_install")
                .where("DELETE_TIME IS NULL")
                .and("FACTID=" + factId)
                .andIf(!isWaitingDate, " WAITING_INSTALL_DATE >='" + waitingBeginDate + "' AND WAITING_INSTALL_DATE <='" + waitingEndDate + "'")
                .andIf(!YIELD_OF_PRIMARY_PRODUCT.isEmpty(), "YIELD_OF_PRIMARY_PRODUCT >= " + YIELD_OF_PRIMARY_PRODUCT)
                .toString();
        RecordSet result = sqlExe_ReadRecordSet(sql);

        // The ids of all matching records select which cage-enter rows are added up.
        String[] ids = result.getStringColumnValues("WAITING_INSTALL_ID").toArray(new String[result.size()]);
        RecordSet cageEnters = query_cageEnter_by_waitInstallId(ids);
        //计算
        Double sumOriginalMilkValue = 0d;
        Double sumEnterCageValue = 0D;
        for (Record r : result) {
            sumOriginalMilkValue += r.getFloat("ORIGINAL_MILK_VALUE");
        }
        for (Record er : cageEnters) {
            sumEnterCageValue += er.getFloat("ENTER_CAGE_VALUE");
        }
        // The "#.00" pattern drops a leading zero, so 0 formats as ".00".
        DecimalFormat df = new DecimalFormat("#.00");
        // A zero milk total gives rate 0 instead of dividing. For example, 150 entered out of 200
        // original gives "75.00".
        Double rate = sumOriginalMilkValue.doubleValue() == 0 ? 0d : (sumEnterCageValue / sumOriginalMilkValue) * 100;
        return Record.of("sumMilkValue", df.format(sumOriginalMilkValue)
                , "sumEnterValue", df.format(sumEnterCageValue)
                , "rate", df.format(rate)
        );
    }

    //创建混料
    @Override
    public boolean create_mixed_material(String WL_ID, String CREATE_PERSON) {
        // A material already registered for mixing raises error 10002, so each WL_ID appears at
        // most once among undeleted mixing materials.
        if (!query_mixed_material_by_wlId(WL_ID).isEmpty()) {//该物料已经加入混料
            throw new ServerException(10002, "该物料已经加入混料");
        }
        Record wl = GlobalLogics.getWl().getSingleWlSimple(WL_ID);
        String wlName = wl.getString("WL_NAME");
        // The mixing name starts as the material's own name and unit.
        String sql = SqlEx.insert("t_sys_production_mixed_material")
                .column("WL_ID", "WL_NAME", "MIXED_MATERIAL_NAME", "CREATE_PERSON", "CREATE_TIME", "WL_DW")
                .value(WL_ID, wlName, wlName, CREATE_PERSON, DateUtils.now(), wl.getString("WL_DW"))
                .toString();
        return sqlExe_update(sql) > 0;
    }

    //生产统计-领用
    @Override
    public RecordSet getTakeEstimateGoodsList(String sdate, String edate, String kwId, int type, int departType) {
        // Partner numbers for the department type come from getParterNos. The estimate and store
        // queries below use them or the warehouse list to narrow the rows.
        List<String> partnerNos = getParterNos(departType);
        RecordSet resultRecords = new RecordSet();
        RecordSet queryResult = new RecordSet();
        // type 0 sums estimated PRO_COUNT from the channel occupy table per day and product, for
        // the given warehouses and partners.
        if (type == 0) {//预估出货量
            String sql = SqlEx.dql().select(" a.OCCUPY_DATE date ,a.PRO_ID,max(b.PRO_NAME_SX) proName,sum(a.PRO_COUNT) proCount").from("t_sys_product_occupy_channel a")
                    .leftJoin("t_sys_product b on a.PRO_ID=b.PRO_ID").where("a.OCCUPY_DATE>='" + sdate + "'").and("a.OCCUPY_DATE<='" + edate + "'")
                    .and("a.KW_ID in(" + Constants.formatString(kwId) + ")")
                    .and("a.PARTNER_NO in(" + SqlUtils.joinStrUnique(",", partnerNos) + ")").groupBy("a.OCCUPY_DATE,a.PRO_ID").toString();
            queryResult = sqlExe_ReadRecordSet(sql);
            resultRecords = formateTakeEstimateResult(queryResult, sdate, edate);
        } else {//实际出货量
            String sql = "";
            // departType 7 sums SJ_TYPE 3 rows of the store warehouses from
            // ChannelUtil.getMendianKwId; the kwId argument is not used on this path.
            if (departType == 7) {
                sql = SqlEx.dql().select("a.YEAR_MONTH_DAY date,a.PRO_ID,max(b.PRO_NAME_SX) proName,SUM(a.SJ_COUNT) proCount").from("t_sys_product_kc_sj_channel a")
                        .leftJoin("t_sys_product b on a.PRO_ID=b.PRO_ID").where("a.SJ_TYPE=3").and("a.YEAR_MONTH_DAY>='" + sdate + "'").and("a.YEAR_MONTH_DAY<='" + edate + "'")
                        .and("a.KW_ID in(" + SqlUtils.joinStrUnique(",", ChannelUtil.getMendianKwId()) + ")").groupBy("a.YEAR_MONTH_DAY,a.PRO_ID").toString();
            } else {
                sql = SqlEx.dql().select(" a.YEAR_MONTH_DAY date ,a.PRO_ID,max(b.PRO_NAME_SX) proName,sum(a.SJ_COUNT) proCount").from("t_sys_product_kc_estimate_channel a")
                        .leftJoin("t_sys_product b on a.PRO_ID=b.PRO_ID").where("YEAR_MONTH_DAY>='" + sdate + "'").and("YEAR_MONTH_DAY<='" + edate + "'")
                        .and("KW_ID in(" + Constants.formatString(kwId) + ")")
                        .and("PARTNER_NO in(" + SqlUtils.joinStrUnique(",", partnerNos) + ")").groupBy("YEAR_MONTH_DAY,PRO_ID").toString();
                // departType 0 appends, with UNION ALL, the SJ_TYPE 3 rows of the given warehouses
                // to the estimate-channel rows. Both halves then feed the same day-by-day
                // formatting.
                if (departType == 0) {
                    sql = "(" + sql + ") ";
                    sql += "union all (" + SqlEx.dql().select("a.YEAR_MONTH_DAY date,a.PRO_ID,max(b.PRO_NAME_SX) proName,SUM(a.SJ_COUNT) proCount").from("t_sys_product_kc_sj_channel a")
                            .leftJoin("t_sys_product b on a.PRO_ID=b.PRO_ID").where("a.SJ_TYPE=3").and("a.YEAR_MONTH_DAY>='" + sdate + "'").and("a.YEAR_MONTH_DAY<='" + edate + "'")
                            .and("a.KW_ID in(" + Constants.formatString(kwId) + ")").groupBy("a.YEAR_MONTH_DAY,a.PRO_ID").toString() + ")";
                }
            }
            queryResult = sqlExe_ReadRecordSet(sql);
            resultRecords = formateTakeEstimateResult(queryResult, sdate, edate);
        }
        return resultRecords;
    }

    /**
     * Turns rows of date, product id, name and count into one record per product, holding proName,
     * sumCount and a list with one value per day from sdate to edate, zero-filled.
     */
    private RecordSet formateTakeEstimateResult(RecordSet queryResult, String sdate, String edate) {
        RecordSet proRecords = new RecordSet();
        // Both ends are counted, so a range of sdate to sdate+6 gives 7 entries per list.
        int days = (int) DateUtils.getDateDiff(sdate, edate) + 1;//求出天数差
        Map<String, Map<String, Double>> proMap = new HashMap<>();  //存放每个产品在一段时间内数量
        Map<String, Double> dayMap = null;
        Map<String, String> proNames = new HashMap<>();
        String key = "";
        Double sumCount = 0d;
        for (Record r : queryResult) {
            dayMap = new HashMap<>();
            if (proMap.containsKey(r.getString("PRO_ID"))) {
                dayMap = proMap.get(r.getString("PRO_ID"));
            }
            // Counts are kept per product and day. When two rows share a product and date, the
            // later row's count replaces the earlier one.
            dayMap.put(r.getString("date"), r.getFloat("proCount"));
            proMap.put(r.getString("PRO_ID"), dayMap);
            if (!proNames.containsKey(r.getString("PRO_ID"))) {
                proNames.put(r.getString("PRO_ID"), r.getString("proName"));
            }
        }
        // Products come out in HashMap key order, and a product appears only if at least one row
        // named it.
        for (String proId : proNames.keySet()) {//遍历每个产品时间段数量
            Record rs = new Record();
            sumCount = 0d;
            List<Double> countList = new ArrayList<>();
            dayMap = proMap.get(proId);
            rs.set("proName", proNames.get(proId));
            for (int i = 0; i < days; i++) {//拿到每天数据
                // Each day's value is looked up by its yyyy-MM-dd key, so the date column of the
                // query must use that format to match.
                countList.add(dayMap.get(DateUtils.getAddDateByDay(sdate, i, "yyyy-MM-dd")) == null ? 0d : dayMap.get(DateUtils.getAddDateByDay(sdate, i, "yyyy-MM-dd")));
                sumCount += dayMap.get(DateUtils.getAddDateByDay(sdate, i, "yyyy-MM-dd")) == null ? 0d : dayMap.get(DateUtils.getAddDateByDay(sdate, i, "yyyy-MM-dd"));
            }
            rs.set("sumCount", sumCount);
            rs.set("list", countList);
            proRecords.add(rs);
        }
        return proRecords;
    }

    /**
     * @param departType //0总量 1微信 2天猫 3天猫超市 4第三方线上 5零食系统 6第三方线下
     * @return
     */
    private List<String> getParterNos(int departType) {
        // The map keys deduplicate partner numbers that appear in more than one source list.
        Map<String, String> parterIds = new HashMap<>();
        List<String> pids = null;
        String pid = "";
        // The cases fall through on purpose for departType 0: each case breaks only when
        // departType is not 0. Type 0 therefore collects the partners of every case from 1 to 12,
        // while types 1 to 12 collect only their own group. Any other value returns an empty list.
        switch (departType) {
            case 0:
            case 1://微信
                pids = new ArrayList<>();
                pids = SoldReportUtil.getInstance().getWeiXinPartnerNo();
                for (String id : pids) {
                    if (!parterIds.containsKey(id)) {
                        parterIds.put(id, id);
                    }
                }
                if (departType != 0) {
                    break;
                }
            case 2://天猫
                pid = ChannelUtil.tmallPartnerNo();
                if (!parterIds.containsKey(pid)) {
                    parterIds.put(pid, pid);
                }
                if (departType != 0) {
                    break;
                }
            case 3://天猫超市
                pids = new ArrayList<>();
                pids = ChannelUtil.getTocPartnerNo(InventoryConfig.channelId, "");
                for (String id : pids) {
                    if (!parterIds.containsKey(id)) {
                        parterIds.put(id, id);
                    }
                }
                if (departType != 0) {
                    break;
                }
            case 4://第三方线上
                pids = new ArrayList<>();
                pids = SoldReportUtil.getInstance().getDiSanFangXianShangPartnerNo();
                for (String id : pids) {
                    if (!parterIds.containsKey(id)) {
                        parterIds.put(id, id);
                    }
                }
                if (departType != 0) {
                    break;
                }
            case 5://零食系统
                pids = new ArrayList<>();
                pids = ChannelUtil.getTobPartnerNo(InventoryConfig.channelId, "");
                for (String id : pids) {
                    if (!parterIds.containsKey(id)) {
                        parterIds.put(id, id);
                    }
                }
                if (departType != 0) {
                    break;
                }
            case 6://第三方线下
                pids = new ArrayList<>();
                pids = SoldReportUtil.getInstance().getDiSanFangXianXiaPartnerNo();
                for (String id : pids) {
                    if (!parterIds.containsKey(id)) {
                        parterIds.put(id, id);
                    }
                }
                if (departType != 0) {
                    break;
                }
            case 7://门店
                pids = new ArrayList<>();
                pids = ChannelUtil.getMendianKwId();
                for (String id : pids) {
                    if (!parterIds.containsKey(id)) {
                        parterIds.put(id, id);
                    }
                }
                if (departType != 0) {
                    break;
                }
            case 8://地推
                pids = new ArrayList<>();
                pids = SoldReportUtil.getInstance().getDiTuiPartnerNo();
                for (String id : pids) {
                    if (!parterIds.containsKey(id)) {
                        parterIds.put(id, id);
                    }
                }
                if (departType != 0) {
                    break;
                }
            case 9:
                pid = ChannelUtil.renLiPartnerNo();
                if (!parterIds.containsKey(pid)) {
                    parterIds.put(pid, pid);
                }
                if (departType != 0) {
                    break;
                }
            case 10:
                pid = ChannelUtil.yanFaPartnerNo();
                if (!parterIds.containsKey(pid)) {
                    parterIds.put(pid, pid);
                }
                if (departType != 0) {
                    break;
                }
            case 11:
                pid = ChannelUtil.sheJiPartnerNo();
                if (!parterIds.containsKey(pid)) {
                    parterIds.put(pid, pid);
                }
                if (departType != 0) {
                    break;
                }
            case 12:
                pid = ChannelUtil.gongYingLianPartnerNo();
                if (!parterIds.containsKey(pid)) {
                    parterIds.put(pid, pid);
                }
                // Case 12 always ends the switch, because it is the last group gathered for
                // departType 0.
                break;
            default:
                break;
        }

        // The list is built from the map's values, so its order is HashMap order, not the order in
        // which the cases added them.
        return new ArrayList<>(parterIds.values());
    }

    /**
     * @param sdate     开始时间
     * @param edate     结束时间时间
     * @param departType //0总量 1微信 2天猫 3天猫超市 4第三方线上 5零食系统 6第三方线下
     * @param dataType  数据类型 0领用 1销售 2赠送
     * @return
     */
    @Override
    public Record getChannelTakeGoods(String sdate, String edate, int departType, String partnerNo, int dataType, int frameType) {
        //一级渠道
        RecordSet partners = SqlEx.dql(60L).select("a.PARTNER_NUMBER,a.BRAND_NAME,b.CITY").from("t_sys_channe_partner a ")
                .leftJoin("(select CITY,PARTNER_ID from t_sys_channe_partner_address    where ADDRESS_ID in(select max(ADDRESS_ID)    from t_sys_channe_partner_address where DELETE_TIME is null group by PARTNER_ID )) b on a.PARTNER_ID=b.PARTNER_ID ")
                .where("a.DELETE_TIME IS NULL").and("a.OFFLINE_TYPE_ID = '" + departType + "'").and("a.FRAME=" + frameType)
                .andIf(!partnerNo.equals("0"), "a.PARTNER_NUMBER='" + escapeSqlStr(partnerNo) + "'")
                .toRecordSet();
        // The partners chosen above (active, of the department's offline type and frame,
        // optionally a single partner) decide which partner numbers the data query covers.
        String sql = "";
        // dataType 0 reads channel occupy PRO_COUNT per day, partner and product. Other data types
        // read offline orders, using paid count for 1 and free quantity for 2.
        if (dataType == 0) {
            sql = SqlEx.dql().select(" a.OCCUPY_DATE date,a.PARTNER_NO partnerId ,a.PRO_ID,max(b.PRO_NAME_SX) proName,sum(a.PRO_COUNT) proCount").from("t_sys_product_occupy_channel a")
                    .leftJoin("t_sys_product b on a.PRO_ID=b.PRO_ID").where("a.OCCUPY_DATE>='" + sdate + "'").and("a.OCCUPY_DATE<='" + edate + "'")
                    .and("a.PARTNER_NO in(" + SqlUtils.joinStrUnique(",", partners.getStringColumnValues("PARTNER_NUMBER")) + ")")
                    .groupBy("a.OCCUPY_DATE,a.PARTNER_NO,a.PRO_ID")
                    .orderBy("a.OCCUPY_DATE,a.PARTNER_NO")
                    .toString();
        } else {
            // For dataType 2, only order lines with FREE_QUANTITY above 0 are kept. Rows are
            // ordered by the product's erp_sort.
            sql = SqlEx.dql().select("a.PICK_DATE date,a.OFFLINE_MEMBER_ID partnerId,a.OFFLINE_MEMBER_NAME partnerName,b.PRO_ID,max(c.PRO_NAME_SX) proName," + (dataType == 0 ? "sum(b.COUNT+b.FREE_QUANTITY)" : dataType == 1 ? "sum(b.count)" : dataType == 2 ? "sum(b.FREE_QUANTITY)" : "") + " proCount ").from("t_offline_order a")
                    .leftJoin("t_sys_channe_order_product b on a.ORDER_NO=b.ORDER_NO")
                    .leftJoin("t_sys_product c on b.PRO_ID=c.PRO_ID")
                    .where("a.PICK_DATE>='" + sdate + "'").and("a.PICK_DATE<='" + edate + "'").and("a.OFFLINE_TYPE_ID=" + departType).and("a.DELETE_TIME is null")
                    .and("a.OFFLINE_MEMBER_ID in(" + SqlUtils.joinStrUnique(",", partners.getStringColumnValues("PARTNER_NUMBER")) + ")")
                    .andIf(dataType == 2, "b.FREE_QUANTITY>0")
                    .groupBy("a.PICK_DATE,a.OFFLINE_MEMBER_ID,b.PRO_ID")
                    .orderBy(" c. erp_sort")
                    .toString();
        }

        RecordSet queryResult = sqlExe_ReadRecordSet(sql);
        return formateChannelTake(sdate, edate, queryResult, partners);
    }

    /**
     * Produces one row per day and partner that has data, holding date, partner city, partner name
     * and a list of product counts. It also returns titleNames, whose order matches the lists.
     */
    private Record formateChannelTake(String sdate, String edate, RecordSet queryResult, RecordSet partners) {
        Map<String, Map<String, Double>> resultMap = new HashMap<>();
        Map<String, Double> proMap = null;
        Map<String, String> proNames = new HashMap<>();
        Map<String, String> partnerName = new HashMap<>();
        Map<String, String> cityName = new HashMap<>();
        RecordSet proRecords = new RecordSet();
        // Name and city are taken from the first partner row with each PARTNER_NUMBER.
        for (Record p : partners) {
            if (!partnerName.containsKey(p.getString("PARTNER_NUMBER"))) {
                partnerName.put(p.getString("PARTNER_NUMBER"), p.getString("BRAND_NAME"));
                cityName.put(p.getString("PARTNER_NUMBER"), p.getString("CITY"));
            }
        }
        for (Record r : queryResult) {
            proMap = new HashMap<>();
            // Rows are keyed "date_partnerId"; a repeated product for the same key replaces the
            // earlier count.
            if (resultMap.containsKey(r.getString("date") + "_" + r.getString("partnerId"))) {
                proMap = resultMap.get(r.getString("date") + "_" + r.getString("partnerId"));
            }
            proMap.put(r.getString("PRO_ID"), r.getFloat("proCount"));
            resultMap.put(r.getString("date") + "_" + r.getString("partnerId"), proMap);
            if (!proNames.containsKey(r.getString("PRO_ID"))) {
                proNames.put(r.getString("PRO_ID"), r.getString("proName"));
            }
        }
        // Both ends of the date range are counted.
        int days = (int) DateUtils.getDateDiff(sdate, edate) + 1;//求出天数差
        String date = "";
        List<Double> proCount = null;

        for (int i = 0; i < days; i++) {
            date = DateUtils.getAddDateByDay(sdate, i, "yyyy-MM-dd");
            // Days are the outer loop and partners the inner one, so the output is sorted by date,
            // then by the order of the partner query.
            for (String partnerId : partners.getStringColumnValues("PARTNER_NUMBER")) {
                proMap = new HashMap<>();
                proMap = resultMap.get(date + "_" + partnerId);
                if (proMap == null || proMap.isEmpty()) {
                    continue;
                }
                //放入数据
                Record rs = new Record();
                rs.put("date", date);
                rs.put("partnerAddr", cityName.get(partnerId));
                rs.put("partnerName", partnerName.get(partnerId));
                proCount = new ArrayList<>();
                // Each list follows proNames.keySet() and titleNames uses proNames.values(). Both
                // iterate the same unchanged HashMap, so position i of every list belongs to title
                // i, and missing products get 0.
                for (String proId : proNames.keySet()) {//遍历每个产品数量  //拿到顺序
                    proCount.add(proMap.get(proId) == null ? 0d : proMap.get(proId));
                }
                rs.put("list", proCount);
                proRecords.add(rs);
            }
        }

        return Record.of("recordSet", proRecords, "titleNames", new ArrayList<>(proNames.values()));
    }

    //查询混料
    @Override
    public RecordSet query_mixed_material_all() {
        // Every undeleted mixing material. The mixing-record writers resolve MIXED_MATERIAL_NAME
        // from this list by MIXED_MATERIAL_ID.
        String sql = SqlEx.dql().select("*").from("t_sys_production_mixed_material")
                .where("DELETE_TIME IS NULL ")
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    //查询混料机
    @Override
    public RecordSet query_mixed_machine_all() {
        // Machines of types 0 and 2 across all factories, since no FACTID filter is applied.
        String sql = SqlEx.dql().select("*").from("t_sys_production_machine")
                .where("DELETE_TIME IS NULL")
                .and("MACHINE_TYPE in (" + SqlUtils.joinStrUnique(",", 0, 2) + ")")//混料罐、待装罐
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    //删除混料物料
    @Override
    public boolean delete_mixed_type_by_wlId(String WL_ID) {
        // Hard-deletes the mixing material for the given WL_ID, which lets create_mixed_material
        // register it again.
        String sql = SqlEx.delete("t_sys_production_mixed_material")
                .where("WL_ID ='" + WL_ID + "'")
                .toString();
        return sqlExe_update(sql) > 0;
    }

    //更新混料参数
    @Override
    public boolean update_mixed_material_record(String ITEM, String MIXED_RECORD_ID, String MACHINE_ID
            , List mixValues, List mixIds, String date, int factId) {
        // The machine must be one of the mixing-capable machines; when findEq gives null, error
        // 10002 is raised before any write.
        Record machine = query_mixed_machine_all().findEq("MACHINE_ID", MACHINE_ID);
        if (machine == null) {
            throw new ServerException(10002, "找不到机器");
        }
        String MACHINE_NAME = machine.getString("MACHINE_NAME");
        List sqls = new ArrayList<>();
        Double allValue = 0D;
        Map<String, Record> mixMap = query_mixed_material_all().toRecordMap("MIXED_MATERIAL_ID");
        Map<String, Record> conMap = query_mixedConstitute_by_mixRecordId(Arrays.asList(new String[]{MIXED_RECORD_ID}), new ArrayList<>()).toRecordMap("MIXED_MATERIAL_ID");
        // Old constituent rows of this record are deleted and the submitted ones re-inserted, in
        // the same transaction as the header update.
        sqls.add(SqlEx.delete("t_sys_production_mixed_material_constitute")
                .where("MIXED_RECORD_ID='" + MIXED_RECORD_ID + "'")
                .toString()
        );
        List upMixVals = new ArrayList<>();
        // mixIds drives the loop, so mixValues needs at least as many entries, and every id must
        // be an undeleted mixing material for its name to resolve.
        for (int i = 0; i < mixIds.size(); i++) {
            Object mixId = mixIds.get(i);
            Object mixVal = mixValues.get(i);
            // Each value must parse as a double; the sum becomes MIXED_VALUE, so 12.5 and 7.5
            // store "20.00".
            allValue += Double.parseDouble(mixVal.toString());
            sqls.add(SqlEx.insert("t_sys_production_mixed_material_constitute")
                    .column("MIXED_MATERIAL_ID", "CONSTITUTE_VALUE", "CONSTITUTE_DATE", "MIXED_RECORD_ID", "MIXED_MATERIAL_NAME")
                    .value(mixId, mixVal, date, MIXED_RECORD_ID, mixMap.get(mixId).getString("MIXED_MATERIAL_NAME"))
                    .toString()
            );
            BigDecimal oldVal = Tools.safe(conMap.get(mixId), Record.class).getDecimal("CONSTITUTE_VALUE");
            BigDecimal newVal = new BigDecimal(mixVal.toString());
            BigDecimal upVal = newVal.subtract(oldVal);
            upMixVals.add(upVal.toString());
        }
        // The header is rewritten with machine, total, date, item and factory. CREATE_TIME and
        // CREATE_PERSON keep their original values.
        sqls.add(SqlEx.update("t_sys_production_mixed_material_record")
                .column("MACHINE_ID", "MACHINE_NAME", "MIXED_RECORD_ID", "MIXED_VALUE", "MIXED_DATE", "ITEM", "FACTID")
                .value(MACHINE_ID, MACHINE_NAME, MIXED_RECORD_ID
                        , new DecimalFormat("0.00").format(allValue)
                        , date, ITEM, factId
                )
                .where("MIXED_RECORD_ID ='" + MIXED_RECORD_ID + "'")
                .toString()
        );
        return sqlExe_updateWithTrans(sqls).success();
    }

    //创建混料
    @Override
    public boolean create_mixed_material_record(String ITEM, String MACHINE_ID, List mixValues, List mixIds, String CREATE_PERSON, String date, int factId) {
        // A fresh record id is generated first, because every constituent row references it.
        String MIXED_RECORD_ID = String.valueOf(RandomUtils.generateId());
        // The machine is looked up among mixing-capable machines, and MACHINE_NAME is read from
        // the match directly.
        String MACHINE_NAME = query_mixed_machine_all().findEq("MACHINE_ID", MACHINE_ID).getString("MACHINE_NAME");
        List sqls = new ArrayList<>();
        Double allValue = 0D;
        Map<String, Record> mixMap = query_mixed_material_all().toRecordMap("MIXED_MATERIAL_ID");
        // Every id must be an undeleted mixing material, and mixValues must be at least as long as
        // mixIds.
        for (int i = 0; i < mixIds.size(); i++) {
            Object mixId = mixIds.get(i);
            Object mixVal = mixValues.get(i);
            allValue += Double.parseDouble(mixVal.toString());
            sqls.add(SqlEx.insert("t_sys_production_mixed_material_constitute").column("MIXED_MATERIAL_ID", "CONSTITUTE_VALUE", "CONSTITUTE_DATE", "MIXED_RECORD_ID", "MIXED_MATERIAL_NAME")
                    .value(mixId, mixVal, date, MIXED_RECORD_ID, mixMap.get(mixId).getString("MIXED_MATERIAL_NAME"))
                    .toString());
        }
        // The header insert is last in the list, and everything commits as one transaction.
        sqls.add(SqlEx.insert("t_sys_production_mixed_material_record").column("MACHINE_ID", "MACHINE_NAME", "MIXED_RECORD_ID", "MIXED_VALUE", "MIXED_DATE", "CREATE_TIME", "CREATE_PERSON", "ITEM", "FACTID")
                .value(MACHINE_ID, MACHINE_NAME, MIXED_RECORD_ID, new DecimalFormat("0.00").format(allValue), date, DateUtils.now(), CREATE_PERSON, ITEM, factId)
                .toString());
        return sqlExe_updateWithTrans(sqls).success();
    }

    //制造库存记录
    @Override
    public String create_update_wl_history(BigDecimal count, String wlId, String PLAN_ID, String userId, String createTime) {
        // A zero count writes no stock history and returns null.
        if (count.compareTo(BigDecimal.ZERO) == 0) {
            return null;
        }
        String kcType;
        // A positive count is booked as a production outbound and a negative one as a production
        // return. The amount is then made positive, so -5 becomes a return of 5.
        if (count.compareTo(BigDecimal.ZERO) == 1) {//正数为出库
            kcType = "生产出库";
        } else {
            kcType = "生产退库";
        }
        count = count.abs();

        // The stock entry is tied to the plan as ORDER_ID and to one fixed warehouse id. It is
        // stamped with the caller's time and the flag "uncheck" = "yes".
        QueryParams q = new QueryParams();
        q.put("ORDER_ID", PLAN_ID);
        q.put("WL_ID", wlId);
        q.put("KW_ID", "3060799042385168950");
        q.put("KC_TYPE", kcType);
        q.put("K_COUNT", count);
        q.put("USER_ID", userId);
        q.put("uncheck", "yes");
        q.put("CREATE_TIME", createTime);
        // StorageServlet.history_create's result is returned as its string form.
        String result = StorageServlet.history_create(q) + "";
        return result;
    }

    //更新出奶
    @Override
    public boolean update_out_milk(List<JsonParams> outMilks) {
        // Updates each output row through the inherited JsonParams updater, matched on
        // OUT_MILK_ID.
        return update("t_sys_production_out_milk", "OUT_MILK_ID", outMilks);
    }

    //添加出奶
    @Override
    public boolean create_out_milk(JSONArray OUT_TYPE_ID, JSONArray OUT_VALUE, String outDate
            , String createPerson, final String remark, int factId) {
        // One row is inserted per type id, paired by index with OUT_VALUE. Each type id must exist
        // among the undeleted output types so its name resolves.
        List sqls = new ArrayList<>();
        String nowTime = DateUtils.now();
        Map<String, Record> outMap = query_out_milk_type().toRecordMap("OUT_TYPE_ID");
        for (int i = 0; i < OUT_TYPE_ID.size(); i++) {
            String id = String.valueOf(RandomUtils.generateId());
            String outTypeId = OUT_TYPE_ID.getString(i);
            String sql = SqlEx.insert("t_sys_production_out_milk")
                    .column("OUT_MILK_ID", "OUT_TYPE_NAME", "OUT_VALUE", "OUT_TYPE_ID", "OUT_MILK_DATE", "CREATE_TIME", "CREATE_PERSON", "REMARK", "FACTID")
                    .value(id, outMap.get(outTypeId).getString("OUT_TYPE_NAME"), OUT_VALUE.getString(i)
                            , outTypeId, outDate, nowTime, createPerson, remark, factId
                    )
                    .toString();
            sqls.add(sql);
        }
        // Succeeds only when the executor's returned count equals the number of INSERT statements,
        // so an empty request counts as success.
        return sqlExe_update(sqls) == sqls.size();
    }

    @Override
    public Map<String, Record> query_offlineType_all() {// 离线类型
        // All undeleted offline order types keyed by OFFLINE_TYPE_ID.
        return SqlEx.dql(60 * 60L).select("*").from("t_offline_order_type").where("DELETE_TIME IS NULL")
                .toRecordSet().toRecordMap("OFFLINE_TYPE_ID");
    }

    @Override
    public Record query_kw_by_kwType(String kwType) {
        // The most recently created undeleted warehouse of the given type; isLocalKw uses type
        // "0".
        return SqlEx.dql().select("*").from("t_sys_kw").where("KW_TYPE ='" + kwType + "'")
                .and("DELETE_TIME IS NULL")
                .orderBy("CREATE_TIME DESC")
                .limit(1)
                .toRecord();
    }

    @Override
    public RecordSet query_factoryProInventory(Integer offlineType, boolean isLocal, String currentDate, String kwId) {
        // OrderUtil.getAgeMax picks the maximum product age for the order kind, which sets how
        // many days back the inventory window starts.
        int ageMax = OrderUtil.getAgeMax(isLocal, offlineType);
        return query_factoryProInventory(ageMax, currentDate, kwId);
    }

    @Override
    public RecordSet query_factoryProInventory(int ageMax, String currentDate, String kwId) {
        // The window runs from ageMax days before currentDate up to currentDate itself. For
        // example, ageMax 3 covers four days.
        String beginDate = DateUtils.getAddDateByDay(currentDate, 0 - ageMax, "yyyy-MM-dd");
        String endDate = DateUtils.getAddDateByDay(currentDate, 0, "yyyy-MM-dd");
        RecordSet inventory = (RecordSet) GlobalLogics.getProInventoryManage().getInventoryHelp().inventory_filter_occupy(beginDate, endDate, kwId).getValue();
        return inventory;
    }

    @Override
    public String getOccupyRecordBatchDay_by_lastDay() {
        // The latest BATCH_DATE in the daily occupy record, or empty when the table has no rows.
        String maxDate = SqlEx.dql().select("MAX(BATCH_DATE) BATCH_DATE").from("t_sys_product_occupy_record_day")
                .limit(1).toRecord().getString("BATCH_DATE");
        return maxDate;
    }

    @Override
    public synchronized boolean lockProductionBatch(int bef, int saveDay, String KW_ID) {
        // synchronized on the instance, so two calls on the same object cannot copy batches at the
        // same time.
        String date = DateUtils.date();
        // Today's copied batch ids for the warehouse are gathered so their detail copies can be
        // deleted along with the headers. That keeps a second run on the same day from duplicating
        // rows.
        RecordSet recs = SqlEx.dql().select("OCCUPY_BATCH_ID").from("t_sys_product_occupy_batch_copy").where("COPY_DATE = '" + date + "'")
                .and("KW_ID='" + KW_ID + "'")
                .toRecordSet();
        String obi = recs.joinColumnValues("OCCUPY_BATCH_ID", ",");
        if (obi.length() > 0) {
            obi = Constants.formatString(obi);
        }
        // The delete transaction is committed before new rows are read, so today's copy is rebuilt
        // from scratch.
        SqlEx.transaction()
                .addEx(SqlEx.delete("t_sys_product_occupy_batch_copy").where("COPY_DATE = '" + date + "'").and("KW_ID='" + KW_ID + "'"))
                .addEx(SqlEx.delete("t_sys_product_occupy_batch_detail_copy").where("COPY_DATE = '" + date + "'").and("OCCUPY_BATCH_ID IN (" + obi + ")"))
                .commit().success();
        // Batches created from saveDay days before today up to bef days after today are copied.
        // For example, bef 2 and saveDay 3 cover a six-day window.
        String pickDate_max = DateUtils.getAddDateByDay(date, bef, "yyyy-MM-dd");
        String pickDate_s = DateUtils.getAddDateByDay(date, 0 - saveDay, "yyyy-MM-dd");
        RecordSet batch = SqlEx.dql().select("*").from("t_sys_product_occupy_batch").where("CREATE_TIME >= '" + pickDate_s + "'").and("CREATE_TIME <= '" + pickDate_max + "'")
                .and("KW_ID = '" + KW_ID + "'")
                .toRecordSet();
        // Detail rows are limited to the same window and to batches of this warehouse.
        RecordSet detail = SqlEx.dql().select("*").from("t_sys_product_occupy_batch_detail").where("CREATE_TIME >= '" + pickDate_s + "'").and("CREATE_TIME <= '" + pickDate_max + "'")
                .and("OCCUPY_BATCH_ID IN (SELECT OCCUPY_BATCH_ID FROM t_sys_product_occupy_batch WHERE CREATE_TIME >= '" + pickDate_s + "' " +
                        "AND CREATE_TIME <= '" + pickDate_max + "' AND KW_ID='" + KW_ID + "' )")
                .toRecordSet();
        // Every copied row is stamped with today's COPY_DATE, which the next day's run uses to
        // find and replace it.
        for (Record e : batch) {
            e.put("COPY_DATE", date);
        }
        for (Record e : detail) {
            e.put("COPY_DATE", date);
        }
        OrmSQLExecutorBase exe = SqlEx.getExe();
        List sql = new ArrayList();
        // Detail copies are listed before header copies, and both are inserted in one transaction.
        sql.addAll(exe.insertBuild("t_sys_product_occupy_batch_detail_copy", detail));
        sql.addAll(exe.insertBuild("t_sys_product_occupy_batch_copy", batch));
        return SqlEx.getExe().sqlExe_updateWithTrans(sql).success();
    }

    /**
     * Returns true without reading or writing anything.
     */
    @Override
    public boolean lockOccupyData(int bef, int saveDay) {
        return true;
    }

    /**
     * 按类型生成占有数据
     *
     * @param typeId 0 刚生产 1处方销售（详细的细分）2 添加套餐所占用数量（取消,原引流套餐的奶） 3 离线订单 4 易淘周期性占用 5 渠道占用 6 O2O渠道占用 7 通码渠道占用 8 导购多货
     * @return
     */
    private RecordSet buildOccupyData_by_type(Integer typeId, int bef, int saveDay) {
        // Gathers occupy records of one type for the window from saveDay days before today to bef
        // days after. Each record is stamped with the type, the current time, today's batch date
        // and a fresh OCCUPY_SUM_ID.
        String now = DateUtils.now();
        String date = DateUtils.date();
        String pickDate_max = DateUtils.getAddDateByDay(date, bef, "yyyy-MM-dd");
        String pickDate_s = DateUtils.getAddDateByDay(date, 0 - saveDay, "yyyy-MM-dd");
        RecordSet rs = GlobalLogics.getProStorage().getOccupy(pickDate_s, pickDate_max, typeId);
        for (Record e : rs) {
            e.set("TYPE", typeId).set("CREATE_TIME", now).set("BATCH_DATE", date)
                    .set("OCCUPY_SUM_ID", RandomUtils.generateStrId());
        }
        return rs;
    }

    //是否为本地库
    @Override
    public boolean isLocalKw(String cityId) {
        // A null or empty city id is never local.
        if (cityId == null || cityId.isEmpty()) {
            return false;
        }
        // Takes the area of the newest type "0" warehouse, loads that area's row and compares its
        // city id with the argument.
        String areaId = GlobalLogics.getProduction_factory().query_kw_by_kwType("0").getString("AREA_ID");
        String monCityId = SqlEx.dql().select("*").from("t_sys_area").where("AREA_ID ='" + areaId + "'")
                .toEntity(t_sys_area.class)
                .getCityId().toString();
        return cityId.equals(monCityId);
    }

    //查询出奶类型
    @Override
    public RecordSet query_out_milk_type() {
        // Undeleted milk output types. create_out_milk resolves type names from this list.
        String sql = SqlEx.dql().select("*").from("t_sys_production_out_milk_type")
                .where("DELETE_TIME IS NULL")
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    //查询出奶
    @Override
    public Record query_out_milk_limit(long begin, long size, String out_beginDate, String out_endDate, int factId) {
        // All output rows of the factory, optionally within both date bounds, newest date first.
        // begin and size are not applied to the row query.
        boolean isDate = out_beginDate.isEmpty() || out_endDate.isEmpty();
        String sql = SqlEx.dql().select("*")
                .from("t_sys_production_out_milk")
                .where("1=1")
                .and("FACTID=" + factId)
                .andIf(!isDate, "OUT_MILK_DATE >='" + out_beginDate + "' AND OUT_MILK_DATE <='" + out_endDate + "'")
                .orderBy("OUT_MILK_DATE DESC")
                .toString();
        RecordSet rs = sqlExe_ReadRecordSet(sql);
        long pageCount = sqlExe_ReadRecord(SqlEx.dql().select("OUT_MILK_ID").from("t_sys_production_out_milk")
                .where("1=1")
                .and("FACTID=" + factId)
                .andIf(!isDate, "OUT_MILK_DATE >='" + out_beginDate + "' AND OUT_MILK_DATE <='" + out_endDate + "'")
                .groupBy("OUT_MILK_DATE")
                .count("OUT_MILK_ID").toString()).getInt("count");
        // Rows are returned nested by OUT_MILK_DATE and then OUT_TYPE_ID, so each day shows one
        // entry per output type.
        return Record.of("result", rs.toRecordMapping("OUT_MILK_DATE", "OUT_TYPE_ID"), "pageCount", pageCount);
    }

    //根据物料查询
    @Override
    public Record query_mixed_material_by_wlId(String wlId) {
        // First undeleted mixing material for the material id. create_mixed_material uses it to
        // block duplicates.
        String sql = SqlEx.dql().select("*").from("t_sys_production_mixed_material")
                .where("WL_ID ='" + wlId + "'")
                .and("DELETE_TIME IS NULL")
                .limit(1).toString();
        return sqlExe_ReadRecord(sql);
    }

    //查询装罐机原奶
    public RecordSet query_cageEnter_by_waitInstallId(String... ids) {
        // Undeleted cage-enter rows of the given waiting-install records, in one IN query.
        String sql = SqlEx.dql().select("*").from("t_sys_production_cage_enter")
                .where("DELETE_TIME IS NULL ")
                .and("WAITING_INSTALL_ID IN (" + SqlUtils.joinStrUnique(",", ids) + ")")
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }

    //获取提交操作的值（新值减旧值）
    @Override
    public List getUpMixValues(String MIXED_RECORD_ID, List MIXED_MATERIAL_ID, List MIX_VALUE) {
        // Returns, per submitted material, the new value minus the currently stored
        // CONSTITUTE_VALUE as a string, in submission order. For example, stored 12.5 and new 15
        // give "2.5".
        List upMixVals = new ArrayList<>();
        // Stored rows of this record are keyed by MIXED_MATERIAL_ID. The empty filter list means
        // every material of the record is read.
        Map<String, Record> conMap = query_mixedConstitute_by_mixRecordId(Arrays.asList(MIXED_RECORD_ID), new ArrayList()).toRecordMap("MIXED_MATERIAL_ID");
        for (int i = 0; i < MIXED_MATERIAL_ID.size(); i++) {
            Object mixId = MIXED_MATERIAL_ID.get(i);
            Object mixVal = MIX_VALUE.get(i);
            // A material with no stored row goes through Tools.safe, so a Record is still
            // available to read CONSTITUTE_VALUE from.
            BigDecimal oldVal = Tools.safe(conMap.get(mixId), Record.class).getDecimal("CONSTITUTE_VALUE");
            BigDecimal newVal = new BigDecimal(mixVal.toString());
            BigDecimal upVal = newVal.subtract(oldVal);
            upMixVals.add(upVal.toString());
        }
        return upMixVals;
    }

    //查询混料对应记录
    public RecordSet query_mixedConstitute_by_mixRecordId(List ids, List MIXED_MATERIAL_ID) {
        // Undeleted constituent rows of the given records, optionally limited to the listed
        // materials.
        String sql = SqlEx.dql().select("*").from("t_sys_production_mixed_material_constitute")
                .where("DELETE_TIME IS NULL ")
                .and("MIXED_RECORD_ID IN (" + SqlUtils.joinStrUnique(",", ids) + ")")
                .andIf(!MIXED_MATERIAL_ID.isEmpty(), "MIXED_MATERIAL_ID IN (" + SqlUtils.joinStrUnique(",", MIXED_MATERIAL_ID) + ")")
                .toString();
        return sqlExe_ReadRecordSet(sql);
    }


    //获取机器类型
    private String getMachineType(Number type) {
        // The label comes from the integer value of the stored MACHINE_TYPE.
        int typeInt = type.intValue();
        switch (typeInt) {
            case 0:
                return "混料罐";
            case 1:
                return "灌装机";
            case 2:
                return "待装罐";
            default:
                return "不存在";
        }
    }

    //根据损耗值计算报废值
    private Long get_baoFei_val(List loss_type_id, List pro_loss_value) {
        // Active loss types keyed by id supply the names checked below.
        Map<String, Record> loss = query_lossType_all().toRecordMap("LOSS_TYPE_ID");
        for (int i = 0; i < loss_type_id.size(); i++) {
            Object id = loss_type_id.get(i);
            // Stops at the first pair whose type is named as scrap, so ids after it are never
            // looked up. Every id before it must be an active loss type for its name to be read.
            if ("报废".equals(loss.get(id).getString("LOSS_TYPE_NAME"))) {
                // The paired value is parsed as a long with 0 as the fallback. Input "15" gives
                // 15, and text that is not a number gives 0.
                return UtilAll.asLong(pro_loss_value.get(i) + "", 0L);
            }
        }
        return 0L;
    }

    //转义字符串中的引号与反斜杠
    private static String escapeSqlStr(String s) {
        // Backslashes are doubled first and quotes second, so the quote doubling is not disturbed:
        // a\b becomes a\\b and it's becomes it''s.
        return s.replace("\\", "\\\\").replace("'", "''");
    }

    //将数据格式化0.00
    private String doubleFormat(Object v1, Object v2) {
        // Both arguments go through their text form, so Long, String and BigDecimal values are all
        // accepted as long as they read as numbers.
        double v3 = Double.valueOf(v1.toString());
        double v4 = Double.valueOf(v2 + "");
        // The result is a two-decimal ratio, not a percentage. For example, 3 over 4 gives "0.75".
        String re = new DecimalFormat("0.00").format(v3 / v4);
        try {
            // When the divisor is zero and the dividend is not, the formatted infinity symbol
            // fails to parse, so "0" is returned instead.
            Double.valueOf(re);
        } catch (Exception e) {
            re = "0";
        }
        return re;
    }
}
