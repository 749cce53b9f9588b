/*
 * Stores each market-department user's monthly cost figures in t_sys_dt_cost and audits every
 * change in t_sys_dt_cost_log. saveSalary and saveCostPrice hold a shared lock while they fetch or
 * create the user's row for the year and month, read the old value, update one column and, if that
 * succeeds, write a log row. getCostList joins the department's users with their cost rows for one
 * month, and getDtCitys lists their distinct cities.
 */
package com.mirifen.service.extension;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;

public class CostImpl implements CostLogic {
    //市场部门ID
    private String shichangDepartmentId = "3";
    /**
     * Serializes the read, create and update sequence so two saves on this instance cannot both
     * create a row for the same user and month; it does not coordinate separate instances.
     */
    private final Object updateLock = new Object();
    //saveCostPrice 可保存的成本字段(t_sys_dt_cost 中 COST_ID、USER_ID、YEAR、MONTH 以外的列)
    private static final List<String> costColumns = Arrays.asList("TRAFFIC", "MATERIEL", "DELIVER", "MILK", "BIG_PACKAGE", "BIG_PACKAGE_QUANTITY",
            "DEPOSIT_MILK", "DEPOSIT_MILK_QUANTITY", "DEPOSIT_BIG_PACKAGE", "DEPOSIT_BIG_PACKAGE_QUANTITY", "ORDER_TARGET_QUANTITY", "SALARY_MONEY");

    @Override
    public boolean saveSalary(String userId, int year, int month, BigDecimal salaryMoney
            , String updateUserId, String updateUserName) {
        boolean b;
        synchronized (updateLock) {
            // The row is read before the update so its current value can be logged as the old
            // value.
            Record cost = getCostMainIfCreate(userId, year, month);

            String columnName = "SALARY_MONEY";
            String costId = cost.getString("COST_ID");
            String oldValue = cost.getString(columnName);
            b = logUpdateColumnById(costId, columnName, salaryMoney, updateUserId, updateUserName, oldValue);
        }
        return b;
    }

    @Override
    public boolean saveCostPrice(String userId, int year, int month, String columnName, BigDecimal costPrice
            , String updateUserId, String updateUserName) {
        // Only columns in costColumns pass, and nothing is written otherwise; List.contains uses
        // equals, so "traffic" is rejected while "TRAFFIC" is accepted.
        if (!costColumns.contains(columnName)) {
            return false;
        }
        boolean b;
        synchronized (updateLock) {
            Record cost = getCostMainIfCreate(userId, year, month);

            String costId = cost.getString("COST_ID");
            String oldValue = cost.getString(columnName);
            b = logUpdateColumnById(costId, columnName, costPrice, updateUserId, updateUserName, oldValue);
        }
        return b;
    }

    //投入成本列表
    @Override
    public RecordSet getCostList(String cityName, int year, int month) {
        RecordSet rs = SqlEx.dql()
                .select("*")
                .from("t_users t1")
                .leftJoin("t_sys_dt_cost t2 on (t1.USER_ID = t2.USER_ID AND t2.YEAR = '" + year + "' AND t2.MONTH = '" + month + "' )")
                .where("t1.DEPARTMENT_ID = '" + shichangDepartmentId + "'")
                .and("t1.WORK_STATE = '" + escapeSql(cityName) + "'")
                .and("t1.DELETE_TIME IS NULL")
                .toRecordSet();
        return rs;
    }

    //获取城市列表
    @Override
    public RecordSet getDtCitys() {
        return SqlEx.dql().select("DISTINCT WORK_STATE CITY_NAME").from("t_users").where("DEPARTMENT_ID = '" + shichangDepartmentId + "'").and("DELETE_TIME IS NULL").toRecordSet();
    }


    /**
     * Takes the old and new values first, unlike logUpdateColumnById, and stamps CREATE_TIME with
     * the current time.
     */
    public boolean log(Object oldValue, Object newValue, String COST_ID, String updateUserId, String updateUserName, String updateColumn) {
        return SqlEx.insert("t_sys_dt_cost_log")
                .column("COST_ID", "OLD_VALUE", "NEW_VALUE", "UPDATE_COLUMN", "UPDATE_USER_ID", "UPDATE_USER_NAME", "CREATE_TIME")
                .value(COST_ID, oldValue, newValue, updateColumn, updateUserId, updateUserName, DateUtils.now()).toResult();
    }

    public boolean logUpdateColumnById(String costId, String columnName, BigDecimal value, String updateUserId, String updateUserName, String oldValue) {
        boolean b = updateColumnById(costId, columnName, value);
        // A log row is written only after a successful update, and the log result is ignored, so
        // the return value reflects the update alone.
        if (b) {
            log(oldValue, value, costId, updateUserId, updateUserName, columnName);
        }
        return b;
    }

    public boolean updateColumnById(String costId, String columnName, BigDecimal value) {
        // The amount is written as BigDecimal text, so new BigDecimal("12.50") is stored as
        // "12.50"; a null value throws NullPointerException before any SQL runs.
        return SqlEx.update("t_sys_dt_cost").column(columnName).value(value.toString()).where("COST_ID = '" + costId + "'").toResult();
    }

    public Record getCostMainIfCreate(String userId, int year, int month) {
        Record cost = getCost(userId, year, month);
        if (cost.isEmpty()) {
            // The new row gets a generated id and only the key columns, so its cost columns start
            // empty.
            boolean b = createCost(RandomUtils.generateStrId(), userId, year, month);
            // On a failed insert this throws AssertionError, so callers never get an empty record
            // back.
            Assert.assertTrue("新建数据失败", b);
            // The row is read again so the caller gets it as stored.
            return getCost(userId, year, month);
        }
        return cost;
    }

    public boolean createCost(String costId, String userId, int year, int month) {
        return SqlEx.insert("t_sys_dt_cost").column("COST_ID", "USER_ID", "YEAR", "MONTH").value(costId, userId, year, month).toResult();
    }

    public Record getCost(String userId, int year, int month) {
        return SqlEx.dql().select("*").from("t_sys_dt_cost").where("USER_ID = '" + escapeSql(userId) + "'").and("YEAR = '" + year + "'").and("MONTH = '" + month + "'").toRecord();
    }

    private static String escapeSql(String s) {
        // Doubles backslashes, then single quotes, so O'Brien becomes O''Brien; null is returned
        // unchanged.
        return s == null ? null : s.replace("\\", "\\\\").replace("'", "''");
    }
}
