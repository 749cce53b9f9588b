/*
 * Builds the SQL behind offline pick orders: order numbers, soft deletion, lookups of pick types,
 * their addresses and the orders themselves, and inserts of orders and their reference rows. The
 * lookups run immediately and return a Record or RecordSet. The write methods only assemble a
 * Transaction and leave running it to the caller, so several can be combined. Every string placed
 * in a WHERE clause goes through escape first.
 */
package com.mirifen.repertory.offlineOrder.logic;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;

import java.util.List;
import java.util.Map;

public class PickOrder {

    public String newPickOrderNo(){
        return Tools.genTimeSequence("t_offline_pick_order","yyyyMMdd");
    }

    /**
     * 逻辑删除提货单及其关联记录
     */
    public Transaction removePickOrder(String pickOrderNo){
        // One timestamp is written to both the order and its reference rows, so they carry the
        // same DELETE_TIME; the rows stay in the tables and queryPickOrder filters them out.
        String now = DateUtils.now();
        Transaction tx = SqlEx.transaction()
                .addEx(SqlEx.update("t_offline_pick_order").column("DELETE_TIME").value(now).where("PICK_ORDER_NO = '"+escape(pickOrderNo)+"'"))
                .addEx(SqlEx.update("t_offline_pick_order_ref").column("DELETE_TIME").value(now).where("PICK_ORDER_NO = '"+escape(pickOrderNo)+"'"));
        return tx;
    }

    /**
     * 根据提物单类型id查询提物单类型
     */
    public Record queryPickType(String typeId){
        Record type = SqlEx.dql()
                .select("*")
                .from("t_offline_pick_order_type")
                .where("TYPE_ID = '"+escape(typeId)+"'")
                .toRecord();
       return type;
    }

    /**
     * 根据提物单类型获取地址
     */
    public RecordSet queryPickTypeAddress(String typeId){
        RecordSet address = SqlEx.dql()
                .select("*")
                .from("t_offline_pick_order_type_address")
                .where("TYPE_ID = '"+escape(typeId)+"'")
                .toRecordSet();
        return address;
    }

    public RecordSet queryPickOrder(String beginPickDate,String endPickDate,String kwId,String pickOrderNo,String pickTo){
        // The date range applies only when both bounds are given and no order number is. An order
        // number overrides the dates, so a number plus a range returns that order whatever its
        // PICK_DATE. pickOrderNo, pickTo and kwId must be non-null because isEmpty is called on
        // each.
        boolean isDate = !beginPickDate.isEmpty() && !endPickDate.isEmpty();

        if(!pickOrderNo.isEmpty()){
            isDate = false;
        }

        RecordSet r =  SqlEx.dql()
                .select("*")
                .from("t_offline_pick_order")
                .where("DELETE_TIME IS NULL")
                .andIf(isDate, "PICK_DATE >= '"+escape(beginPickDate)+"' AND PICK_DATE <= '"+escape(endPickDate)+"'")
                .andIf(!pickTo.isEmpty(),"PICK_TO like '%"+escape(pickTo)+"%'")
                .andIf(!pickOrderNo.isEmpty(),"PICK_ORDER_NO = '"+escape(pickOrderNo)+"'")
                .andIf(!kwId.isEmpty(),"KW_ID = '"+escape(kwId)+"'")
                .toRecordSet();
        return r;
    }

    /**
     * 创建提货单信息
     */
    public Transaction createPickOrderInfo(Map<String,Object> info){
        List<String> sql = SqlEx.getExe().insertBuild("t_offline_pick_order",info);
        Transaction tx = SqlEx.transaction().addAll(sql);
        return tx;
    }

    /**
     * 将提货单收集起来插入到对应的提货单
     */
    public Transaction createPickOrderRef(List ref){
        List<String> sql = SqlEx.getExe().insertBuild("t_offline_pick_order_ref",ref);
        Transaction tx = SqlEx.transaction().addAll(sql);
        return tx;
    }

    // 转义字符串字面量中的反斜杠和单引号，防止 SQL 注入
    private static String escape(String value){
        // Doubles backslashes and single quotes, so it's becomes it''s inside the quoted literal;
        // a null input returns null, which string concatenation writes as the text null.
        return value == null ? null : value.replace("\\","\\\\").replace("'","''");
    }

}
