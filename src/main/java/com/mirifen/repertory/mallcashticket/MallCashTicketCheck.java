/*
 * Validates coupon-batch form input and decides whether coupons may be activated or granted to a
 * customer. The two batch checks read request parameters, reject out-of-range values and return a
 * map from batch column name to string value as the result's dynamic data. The two activation
 * checks query the coupon, batch and customer-coupon tables and apply status, quantity, expiry and
 * per-customer limits in a fixed order. Every method stops at the first failed rule with exactly
 * one error message. One shared instance is reached through getCashTicketCheck, and all queries go
 * through the inherited executor helpers.
 */
package com.mirifen.repertory.mallcashticket;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.basedevss.base.context.Context;
import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.web.QueryParams;
import com.mirifen.common.FieldMap;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.t_mall_cashticket_batch;
import com.mirifen.entity.t_mall_cashticket_customer;
import com.mirifen.enums.CashTicketConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MallCashTicketCheck extends SQLExecutorBase  {
    /**
     * Volatile so that a thread reading a non-null reference outside the lock sees a fully
     * constructed instance; the class declares no instance fields of its own.
     */
    private static volatile MallCashTicketCheck cashTicketCheck = null;
    /**
     * Private so the only way to get an instance is getCashTicketCheck.
     */
    private MallCashTicketCheck(){}
    public static MallCashTicketCheck getCashTicketCheck(){
        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both saw null from each creating an instance.
        if (cashTicketCheck == null){
            synchronized (MallCashTicketCheck.class){
                if (cashTicketCheck == null){
                    cashTicketCheck = new MallCashTicketCheck();
                }
            }
        }
        return cashTicketCheck;
    }

    /**
     * Builds the column map for inserting a new batch and adds the creator id and creation time.
     * Ticket-code columns are added only for createType 1, and date or day columns only for
     * periodType 1 or 2, so other values leave those columns out of the map.
     */
    public ServiceResult cashTicketBatchAddCheck(Context cxt, QueryParams qp){
        ServiceResult ret = new ServiceResult();
        String userId = cxt.getUser_id();
        // The creator id goes into the map, so a batch without one is refused before any parameter
        // is read.
        if (userId.isEmpty()){
            ret.addErrorMessage("创建人无法获取");
            return ret;
        }
        Map<String,String> map = new HashMap<>();
        // Defaults to "0" when absent, unlike the update check, which passes no default.
        String TICET_CLASS = qp.getString("TICET_CLASS", "0");
        map.put(t_mall_cashticket_batch.fields.ticetClass, String.valueOf(TICET_CLASS));
        map.put(t_mall_cashticket_batch.fields.ticketBatchName,qp.getString(t_mall_cashticket_batch.fields.ticketBatchName,""));
        // Uniqueness is tested on the name alone and before any numeric field is parsed. If a
        // batch "Spring" already exists, a second "Spring" gets the name error immediately.
        Map<String,String> existsMap = FieldMap.getMap(t_mall_cashticket_batch.fields.ticketBatchName,qp.getString(t_mall_cashticket_batch.fields.ticketBatchName,""));
        if (exists(t_mall_cashticket_batch.class,existsMap)){
            ret.addErrorMessage("批次名已存在");
            return ret;
        }
        int ticketType = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.ticketType);
        map.put(t_mall_cashticket_batch.fields.ticketType,Integer.toString(ticketType));
        int createType = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.createType);
        map.put(t_mall_cashticket_batch.fields.createType,Integer.toString(createType));
        // getInt returns a long, hence Long.toString; both flags default to 1 when the parameter
        // is missing.
        map.put(t_mall_cashticket_batch.fields.digital,Long.toString(qp.getInt("DIGITAL",1)));
        map.put(t_mall_cashticket_batch.fields.userVisible,Long.toString(qp.getInt("USER_VISIBLE",1)));
        // Only createType 1 carries a batch-level code; for any other create type the three
        // ticket-number columns are absent from the map.
        if (createType == 1){
            String auto = qp.getString(t_mall_cashticket_batch.fields.ticketNoAuto);
            if (auto.equals("on")){
                map.put(t_mall_cashticket_batch.fields.ticketNoAuto,"1");
                map.put(t_mall_cashticket_batch.fields.ticketNoNum,qp.getString(t_mall_cashticket_batch.fields.ticketNoNum));
                map.put(t_mall_cashticket_batch.fields.ticketNo,"");
            }
            else {
                // A manually entered code must not already belong to another batch; the auto flag
                // and count are then stored as "0".
                Map<String,String> existsMap1 = FieldMap.getMap(t_mall_cashticket_batch.fields.ticketNo,qp.getString(t_mall_cashticket_batch.fields.ticketNo,""));
                if (exists(t_mall_cashticket_batch.class,existsMap1)){
                    ret.addErrorMessage("优惠码已经存在");
                    return ret;
                }
                map.put(t_mall_cashticket_batch.fields.ticketNo,qp.getString(t_mall_cashticket_batch.fields.ticketNo,""));
                map.put(t_mall_cashticket_batch.fields.ticketNoAuto,"0");
                map.put(t_mall_cashticket_batch.fields.ticketNoNum,"0");
            }
        }
        int ticketPosition = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.ticketPosition);
        map.put(t_mall_cashticket_batch.fields.ticketPosition,Integer.toString(ticketPosition));
        // Zero is accepted, so a batch may have no minimum spend; only negative values fail.
        float useAmount = qp.checkGetFloat(t_mall_cashticket_batch.fields.minUseamount);
        if (useAmount < 0){
            ret.addErrorMessage("起始使用金额必须大于等于零");
            return ret;
        }
        map.put(t_mall_cashticket_batch.fields.minUseamount,Float.toString(useAmount));
        int quantity = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.quantity);
        map.put(t_mall_cashticket_batch.fields.quantity,Integer.toString(quantity));
        map.put(t_mall_cashticket_batch.fields.createUserid,userId);
        map.put(t_mall_cashticket_batch.fields.createTime, DateUtils.now());
        int discountMode = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.discountMode);
        map.put(t_mall_cashticket_batch.fields.discountMode, Integer.toString(discountMode));
        float discountAmount = qp.checkGetFloat(t_mall_cashticket_batch.fields.discountAmount);
        // The accepted range is above 0 and up to 100, whatever discountMode is. For example, 0
        // and 100.5 are rejected, while 100 passes.
        if (discountAmount <= 0 || discountAmount > 100){
            ret.addErrorMessage("优惠券折扣必须大于零且小于等于100");
            return ret;
        }
        map.put(t_mall_cashticket_batch.fields.discountAmount,Float.toString(discountAmount));
        float amount = qp.checkGetFloat(t_mall_cashticket_batch.fields.amount);
        if (amount < 0){
            ret.addErrorMessage("优惠券金额必须大于等于零");
            return ret;
        }
        map.put(t_mall_cashticket_batch.fields.amount,Float.toString(amount));
        int periodType = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.periodType);
        map.put(t_mall_cashticket_batch.fields.periodType,Integer.toString(periodType));
        // Period type 1 is a fixed date range parsed as yyyy-MM-dd. Equal dates pass, and the
        // range is widened to whole days, so a single day becomes 00:00:00 through 23:59:59.
        if (periodType == 1){
            Date beginTime = DateUtils.getDateFromString(qp.getString(t_mall_cashticket_batch.fields.beginTime, ""), "yyyy-MM-dd");
            Date endTime = DateUtils.getDateFromString(qp.getString(t_mall_cashticket_batch.fields.endTime, ""), "yyyy-MM-dd");
            if (beginTime.getTime() > endTime.getTime()){
                ret.addErrorMessage("开始日期不能大于结束日期");
                return ret;
            }
            map.put(t_mall_cashticket_batch.fields.beginTime,DateUtils.formatDate(beginTime) + " 00:00:00");
            map.put(t_mall_cashticket_batch.fields.endTime,DateUtils.formatDate(endTime) + " 23:59:59");
        }
        // Period type 2 is a count of days; zero is allowed and only negative counts fail.
        if (periodType == 2){
            int days = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.days);
            if (days < 0){
                ret.addErrorMessage("天数不能小于零");
                return ret;
            }
            map.put(t_mall_cashticket_batch.fields.days,Integer.toString(days));
        }
        int userTackCount = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.userTackCount);
        map.put(t_mall_cashticket_batch.fields.userTackCount,Integer.toString(userTackCount));
        map.put(t_mall_cashticket_batch.fields.remark,qp.getString(t_mall_cashticket_batch.fields.remark,""));
        // Attached only when every rule has passed, so a caller can treat dynamic data as
        // ready-to-write columns.
        ret.setDynamicData(map);
        return ret;
    }


    /**
     * Applies the same value rules as the add check but omits the name-uniqueness test, creation
     * type, fixed code, position, period, creator and time. Those columns therefore never appear
     * in the update map.
     */
    public ServiceResult cashTicketBatchUpdateCheck(Context cxt, QueryParams qp){
        ServiceResult ret = new ServiceResult();
        String userId = cxt.getUser_id();
        if (userId.isEmpty()){
            ret.addErrorMessage("创建人无法获取");
            return ret;
        }
        Map<String,String> map = new HashMap<>();
        String TICET_CLASS = qp.getString("TICET_CLASS");
        map.put(t_mall_cashticket_batch.fields.ticetClass, String.valueOf(TICET_CLASS));
        map.put(t_mall_cashticket_batch.fields.ticketBatchName,qp.getString(t_mall_cashticket_batch.fields.ticketBatchName,""));
        map.put(t_mall_cashticket_batch.fields.digital,Long.toString(qp.getInt("DIGITAL",1)));
        map.put(t_mall_cashticket_batch.fields.userVisible,Long.toString(qp.getInt("USER_VISIBLE",1)));
        int ticketType = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.ticketType);
        map.put(t_mall_cashticket_batch.fields.ticketType,Integer.toString(ticketType));
        float useAmount = qp.checkGetFloat(t_mall_cashticket_batch.fields.minUseamount);
        if (useAmount < 0){
            ret.addErrorMessage("起始使用金额必须大于等于零");
            return ret;
        }
        map.put(t_mall_cashticket_batch.fields.minUseamount,Float.toString(useAmount));
        int quantity = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.quantity);
        map.put(t_mall_cashticket_batch.fields.quantity,Integer.toString(quantity));
        int discountMode = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.discountMode);
        map.put(t_mall_cashticket_batch.fields.discountMode, Integer.toString(discountMode));
        float discountAmount = qp.checkGetFloat(t_mall_cashticket_batch.fields.discountAmount);
        if (discountAmount <= 0 || discountAmount > 100){
            ret.addErrorMessage("优惠券折扣必须大于零且小于等于100");
            return ret;
        }
        map.put(t_mall_cashticket_batch.fields.discountAmount,Float.toString(discountAmount));
        float amount = qp.checkGetFloat(t_mall_cashticket_batch.fields.amount);
        if (amount < 0){
            ret.addErrorMessage("优惠券金额必须大于等于零");
            return ret;
        }
        map.put(t_mall_cashticket_batch.fields.amount,Float.toString(amount));
        int userTackCount = (int) qp.checkGetInt(t_mall_cashticket_batch.fields.userTackCount);
        map.put(t_mall_cashticket_batch.fields.userTackCount,Integer.toString(userTackCount));
        map.put(t_mall_cashticket_batch.fields.remark,qp.getString(t_mall_cashticket_batch.fields.remark,""));
        // An absent or empty count becomes 0; otherwise the parameter is parsed with 0 as its
        // fallback.
        long ticketNum = qp.getString(t_mall_cashticket_batch.fields.ticketNoNum, "").isEmpty() ? 0 : qp.getInt(t_mall_cashticket_batch.fields.ticketNoNum,0);
        map.put(t_mall_cashticket_batch.fields.ticketNoNum,String.valueOf(ticketNum));
        ret.setDynamicData(map);
        return ret;
    }

    /**
     * Decides whether a customer may activate the coupon with the given code. It loads one joined
     * coupon and batch row, then checks batch status, coupon status by creation type, remaining
     * quantity, expiry, the per-customer batch limit and whether this customer already holds the
     * coupon. On success it returns the record, with its validity window recomputed for day-based
     * batches.
     */
    public ServiceResult activeCashticketCheck(String userId,String cashTicketNo){
        ServiceResult ret = new ServiceResult();
        if (userId == null || userId.isEmpty()){
            ret.addErrorMessage("用户信息错误");
            return ret;
        }
        if (cashTicketNo.isEmpty()){
            ret.addErrorMessage("输入优惠券码错误");
            return ret;
        }
        // escape the user-supplied code before embedding it in the SQL literal
        String safeTicketNo = cashTicketNo.replace("\\", "\\\\").replace("'", "''");
        String sql = "select t1.TICKET_ID,t1.TICKET_NAME,t1.TICKET_BATCH_ID,t1.TICKET_AMOUNT,t1.`STATUS`,t2.CREATE_TYPE,t2.QUANTITY,t2.ALREADY_QUANTITY,t2.PERIOD_TYPE,t1.ACTIVTION_COUNT, t2.DAYS,t2.BEGIN_TIME,t2.END_TIME,t2.USER_TACK_COUNT,t2.`STATUS` as BATCH_STATUS,t2.TICKET_NO_AUTO  from t_mall_cashticket t1 inner join t_mall_cashticket_batch t2 on t1.TICKET_BATCH_ID=t2.TICKET_BATCH_ID  where t1.TICKET_NO='" + safeTicketNo + "'";
        // An empty record means no coupon has this code. The record is attached before the checks,
        // so a failed result still carries it.
        Record cash = getSqlExecutor_Read().executeRecord(sql,null);
        ret.setDynamicData(cash);
        if (cash.size() <= 0){
            ret.addErrorMessage("输入优惠券码错误");
            return ret;
        }
        if (cash.getInt("BATCH_STATUS") != 1l){
            ret.addErrorMessage("优惠券批次已禁用");
            return  ret;
        }
        // For create type 1, the coupon status must be 0, 1 or 4. Create type 2 coupons are
        // single-use, needing status 0 and an activation count of zero. Other create types skip
        // the status rule.
        if (cash.getInt("CREATE_TYPE") == 1l){
            if (cash.getInt("STATUS") != 0l && cash.getInt("STATUS") != 1l && cash.getInt("STATUS") != 4l){
                ret.addErrorMessage("优惠码用完或已禁用");
                return  ret;
            }
        }else if (cash.getInt("CREATE_TYPE") == 2l){
            if (cash.getInt("STATUS") != 0l){
                ret.addErrorMessage("优惠券已激活，不能重复激活");
                return ret;
            }else {
                if (cash.getInt("ACTIVTION_COUNT") > 0l){
                    ret.addErrorMessage("优惠券已激活，不能重复激活");
                    return ret;
                }
            }
        }
        // Auto-numbered batches compare QUANTITY with this coupon's ACTIVTION_COUNT; other batches
        // use the batch-wide ALREADY_QUANTITY. For example, QUANTITY 10 with 10 already used is
        // rejected, while 9 used passes.
        if (cash.getInt("TICKET_NO_AUTO", 0L) == 1){
            if (cash.getInt("QUANTITY",0l) <= cash.getInt("ACTIVTION_COUNT",0l)){
                ret.addErrorMessage("优惠券数量不足");
                return ret;
            }
        }else {
            if (cash.getInt("QUANTITY",0l) <= cash.getInt("ALREADY_QUANTITY",0l)){
                ret.addErrorMessage("优惠券数量不足");
                return ret;
            }
        }
        // Only the end of a fixed range is checked against the current time; a begin time still in
        // the future does not block activation.
        if (cash.getInt("PERIOD_TYPE") == CashTicketConstants.PeriodType.date){
            long now = new Date().getTime();
            if (now > DateUtils.getLongDateFromDateString(cash.getString("END_TIME"))){
                ret.addErrorMessage("已超过激活期");
                return ret;
            }
        }
        // Day-based batches get a window from today to today plus DAYS, for example a 7-day end
        // for DAYS 7. It overwrites BEGIN_TIME and END_TIME in the returned record so the caller
        // stores the computed window.
        if(cash.getInt("PERIOD_TYPE") == CashTicketConstants.PeriodType.days){
            String sDate = DateUtils.date();
            String enDate = DateUtils.getAddDateByDay(sDate,(int)cash.getInt("DAYS"),"yyyy-MM-dd");
            cash.put("BEGIN_TIME",sDate);
            cash.put("END_TIME",enDate);
        }
        Map<String,String> map = new HashMap<>();
        map.put("TICKET_BATCH_ID",cash.getString("TICKET_BATCH_ID"));
        map.put("CUSTOMER_ID",userId);
        // Counts this customer's link rows for the batch. Once the count reaches USER_TACK_COUNT,
        // activation fails; with a limit of 2 and 2 rows it is refused, and a limit of 0 refuses
        // every request.
        long row = existsRows(t_mall_cashticket_customer.class,map);
        if (row >= cash.getInt("USER_TACK_COUNT")){
            ret.addErrorMessage("已超出优惠券批次的激活数量限制");
            return ret;
        }
        // The same map is reused with the batch id swapped for the ticket id, so the second count
        // is per customer and coupon.
        map.remove("TICKET_BATCH_ID");
        map.put("TICKET_ID",cash.getString("TICKET_ID"));
        row = existsRows(t_mall_cashticket_customer.class,map);
        if (row != 0){
            ret.addErrorMessage("该优惠券已激活，不能重复激活");
            return ret;
        }
        ret.setDynamicData(cash);
        return ret;
    }

    /**
     * Checks a set of batches to be granted to a customer, with tackTyp 1, 2 or 3. All batches are
     * loaded in one query, and any count mismatch fails. Type 3 returns right after that, skipping
     * the per-batch rules. Types 1 and 2 check each batch in turn and return on the first failure.
     */
    public ServiceResult checkSendCashticket(String customerId,int tackTyp,RecordSet activeCashticket){
        ServiceResult ret = new ServiceResult();
        if (tackTyp != 1 && tackTyp != 2 && tackTyp != 3){
            ret.addErrorMessage("激活类型错误");
            return ret;
        }
        if (customerId == null || customerId.isEmpty()){
            ret.addErrorMessage("用户信息错误");
            return ret;
        }
        if (activeCashticket.size() == 0){
            ret.addErrorMessage("优惠券批次不存在");
            return ret;
        }
        // Joining with "','" inside the surrounding quotes of the query turns ids A and B into
        // in('A','B').
        String batchIds = StringUtils.join(activeCashticket.getStringColumnValues("TICKET_BATCH_ID"),"','");
        // ACTIVTION_COUNT is selected as a constant 0 so every record has the column before
        // auto-numbered batches overwrite it.
        String sql = "select t2.TICKET_BATCH_ID,t2.CREATE_TYPE,t2.QUANTITY,t2.ALREADY_QUANTITY,t2.PERIOD_TYPE,0 as ACTIVTION_COUNT,t2.DAYS,t2.BEGIN_TIME,t2.END_TIME,t2.USER_TACK_COUNT,t2.`STATUS` as BATCH_STATUS,t2.TICKET_BATCH_NAME,t2.AMOUNT,t2.TICKET_TYPE,t2.AMOUNT_MIN,t2.TICKET_NO_AUTO,t2.REMARK,t2.USER_VISIBLE  from t_mall_cashticket_batch t2   where t2.TICKET_BATCH_ID in('" + batchIds + "')";
        RecordSet cashBatchs = getSqlExecutor_Read().executeRecordSet(sql,300);
        ret.setDynamicData(cashBatchs);
        // Missing ids fail here, and so do duplicates: two entries for one batch id return one
        // row, so 2 differs from 1.
        if (cashBatchs.size() != activeCashticket.size()){
            ret.addErrorMessage("优惠券批次不一致");
            return  ret;
        }
        if (tackTyp == 3){
            ret.setDynamicData(cashBatchs);
            return ret;
        }
        for (Record cashBatch : cashBatchs)
        {
            if (cashBatch.getInt("BATCH_STATUS") != 1l){
                ret.addErrorMessage("优惠券批次已禁用");
                return  ret;
            }
            if (cashBatch.getInt("CREATE_TYPE") == 1l){
                // Takes one coupon row of the batch and copies its id and status onto the batch
                // record for the caller. It then applies the same 0, 1 or 4 status rule as
                // single-code activation.
                Record cash = getSqlExecutor().executeRecord("select TICKET_ID,STATUS from t_mall_cashticket where TICKET_BATCH_ID='" + cashBatch.getString("TICKET_BATCH_ID") + "' limit 1",300);
                cashBatch.put("TICKET_ID",cash.getString("TICKET_ID"));
                cashBatch.put("CASH_STATUS",cash.getString("STATUS"));
                if (cash.getInt("STATUS") != 0l && cash.getInt("STATUS") != 1l && cash.getInt("STATUS") != 4l){
                    ret.addErrorMessage("优惠码用完或已禁用");
                    return  ret;
                }
            }
            if (cashBatch.getInt("TICKET_NO_AUTO", 0L) == 1){
                // Sums the activation counts of this batch's coupons with STATUS above 0 and
                // stores the total on the record before comparing it with QUANTITY.
                String sumSql = "select SUM(ACTIVTION_COUNT) ACTIVTION_COUNT  from t_mall_cashticket where TICKET_BATCH_ID ='" + cashBatch.getString("TICKET_BATCH_ID") + "' and STATUS>0";
                long activeSum = getSqlExecutor_Read().executeIntScalar(sumSql,0l);
                cashBatch.put("ACTIVTION_COUNT",activeSum);
                if (cashBatch.getInt("QUANTITY",0l) <= cashBatch.getInt("ACTIVTION_COUNT",0l)){
                    ret.addErrorMessage("优惠券数量不足");
                    return ret;
                }
            }else {
                if (cashBatch.getInt("QUANTITY",0l) <= cashBatch.getInt("ALREADY_QUANTITY",0l)){
                    ret.addErrorMessage("优惠券数量不足");
                    return ret;
                }
            }
            // Unlike activeCashticketCheck, no validity window is computed here for day-based
            // batches; only fixed ranges are checked for expiry.
            if (cashBatch.getInt("PERIOD_TYPE") == CashTicketConstants.PeriodType.date){
                long now = new Date().getTime();
                if (now > DateUtils.getLongDateFromDateString(cashBatch.getString("END_TIME"))){
                    ret.addErrorMessage("已超过激活期");
                    return ret;
                }
            }
            // The per-customer limit is checked per batch, so each batch is counted separately.
            Map<String,String> map = new HashMap<>();
            map.put("TICKET_BATCH_ID",cashBatch.getString("TICKET_BATCH_ID"));
            map.put("CUSTOMER_ID",customerId);
            long row = existsRows(t_mall_cashticket_customer.class,map);
            if (row >= cashBatch.getInt("USER_TACK_COUNT")){
                ret.addErrorMessage("已超出优惠券批次的激活数量限制");
                return ret;
            }
            // The already-held check runs only for create type 1, because only those batches got a
            // TICKET_ID attached above.
            if (cashBatch.getInt("CREATE_TYPE") == 1l){
                map.remove("TICKET_BATCH_ID");
                map.put("TICKET_ID",cashBatch.getString("TICKET_ID"));
                row = existsRows(t_mall_cashticket_customer.class,map);
                if (row != 0){
                    ret.addErrorMessage("该优惠券已激活，不能重复激活");
                    return ret;
                }
            }
        }
        // Returns the batch records with any TICKET_ID, CASH_STATUS and summed ACTIVTION_COUNT
        // added during the loop.
        ret.setDynamicData(cashBatchs);
        return ret;
    }
}
