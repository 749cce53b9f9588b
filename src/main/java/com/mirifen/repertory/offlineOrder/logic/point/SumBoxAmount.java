/*
 * Works out how many boxes an order needs. The constructor loads the offline and mall order and
 * picks a counting mode from the offline member name. getBoxAmount converts product quantities,
 * groups them by product type and divides each group by the units per box that the shared Rule
 * gives for the order's package SPEC, rounding up. Mode 1 rounds each type group once; mode 2
 * rounds each product separately.
 */
package com.mirifen.repertory.offlineOrder.logic.point;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.common.Constants;
import com.mirifen.common.GlobalLogics;
import com.mirifen.repertory.channel.utils.Tools;
import com.mirifen.repertory.channel.utils.http.OrderUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计算订单的箱数
 */
public class SumBoxAmount {
    
    private String orderNo;
    private Integer sumBoxType;
    private Record offlineOrder;
    private Record mallOrder;
    private Integer boxAmount;
    /**
     * One Rule is shared by every instance and exposed through getRule.
     */
    private static Rule rule = new Rule();
    private List<String> type2Member;
    
    public SumBoxAmount(String orderNo){
        this.orderNo = orderNo;
        this.offlineOrder = OrderUtil.getOfflineOrder_by_orderNo(orderNo);
        this.mallOrder = OrderUtil.getOrder_by_orderNo(orderNo);
        // Must be set before getBoxSumType runs on the next line, which reads it.
        this.type2Member = Arrays.asList("本来生活", "柒-拾壹");
        this.sumBoxType = getBoxSumType();
    }
    
    public boolean isModify(){
        return isExistOrder() && offlineOrder.get("BOX_AMOUNT") != null;
    }
    
    public boolean isExistOrder(){
        return offlineOrder.size() > 0;
    }
    
    public Integer getBoxAmount(){
        // Computed once per instance; later calls return the cached total even if the order has
        // changed since.
        if(boxAmount != null) return boxAmount;
        boxAmount = 0;
        String packageSpec = mallOrder.getString("SPEC");
        RecordSet orderPro = OrderUtil.getOrderPro_by_orderNo(orderNo);
        Tools.formatProType(orderPro);
        //按产品规格折算数量
        for (Record e : orderPro){
            // Type 2 lines are turned into units by multiplying by the product's spec, with 1
            // passed to Tools.safe as fallback: spec 6 and quantity 3 give 18.
            if(e.getInt("PRO_TYPE_ID") == 2){
                String proId = e.getString("PRODUCT_ID");
                String proSpec = GlobalLogics.getSysProduct().getProductById(proId).getProSpec();
                e.put("QUANTITY", Tools.safe(proSpec, 1) * e.getInt("QUANTITY"));
            }
        }
        
        //按照产品类型分组
        Map<String, RecordSet> proTypeGroup = orderPro.toRecordSetMap("PRO_TYPE_ID");
        
        for (Map.Entry<String, RecordSet> e : proTypeGroup.entrySet()){
            String proTypeId = Tools.safe(e.getKey(), Constants.PRO_TYPE_YOGURT_ID);
            Float max = rule.getRule(proTypeId, packageSpec);
            // A zero rate means the spec or type has no rule; the group is skipped rather than
            // divided by zero, which would give an infinite count.
            if(max == null || max.floatValue() == 0) continue;
            boxAmount += sumBoxAmount(e.getValue(), max).intValue();
        }
        
        return boxAmount;
    }
    
    private int getBoxSumType(){
        String memberName = offlineOrder.getString("OFFLINE_MEMBER_NAME");
        // Mode 2 applies when Tools.contains reports the member name among type2Member; all others
        // use mode 1.
        if(Tools.contains(type2Member, memberName).size() > 0){
            return 2;
        }
        return 1;
    }
    
    private Double sumBoxAmount0(RecordSet pros, Float max){
        // An int sum divided by a Float is float division, so 15 units at 12 per box give
        // ceil(1.25) = 2.
        return Math.ceil(pros.sumInt("QUANTITY") / max);
    }
    
    /**
     * At 12 per box with two products of 13 and 2 units, mode 1 gives ceil(15/12) = 2, while mode
     * 2 gives ceil(13/12) + ceil(2/12) = 3. Any other mode yields 0.
     */
    private Double sumBoxAmount(RecordSet pros, Float max){
        switch (sumBoxType){
            case 1:
                return sumBoxAmount0(pros, max);
            case 2:
                double boxAmount = 0d;
                for (Map.Entry<String, RecordSet> e :pros.toRecordSetMap("PRODUCT_ID").entrySet()){
                    boxAmount += sumBoxAmount0(e.getValue(), max);
                }
                return boxAmount;
        }
        return 0d;
    }
    
    public static Rule getRule() {
        return rule;
    }
    
    /**
     * Maps a package SPEC of "60", "12", "8", "6" or "4" to units per box for each product type;
     * cards and gifts are 100 per box under every spec.
     */
    public static class Rule {
        
        // K: proTypeId, v: 每箱数量
        private Map<String, Float> rule_by_60 = new HashMap<>();
        private Map<String, Float> rule_by_12;
        private Map<String, Float> rule_by_8;
        private Map<String, Float> rule_by_6;
        private Map<String, Float> rule_by_4;
        
        // K: pkgSpce, v: rule_by_xx
        private Map<String, Map<String, Float>> rule;
        
        public Rule(){
            rule_by_60.put(Constants.PRO_TYPE_YOGURT_ID, 60f);
            rule_by_60.put(Constants.PRO_TYPE_BIGPACK_ID, 10f);
            rule_by_60.put(Constants.PRO_TYPE_CARDS_ID, 100f);
            rule_by_60.put(Constants.PRO_TYPE_GIFT_ID, 100f);
            
            rule_by_12 = new HashMap<>();
            rule_by_12.put(Constants.PRO_TYPE_YOGURT_ID, 12f);
            rule_by_12.put(Constants.PRO_TYPE_BIGPACK_ID, 2f);
            rule_by_12.put(Constants.PRO_TYPE_CARDS_ID, 100f);
            rule_by_12.put(Constants.PRO_TYPE_GIFT_ID, 100f);
            
            rule_by_8 = new HashMap<>();
            rule_by_8.put(Constants.PRO_TYPE_YOGURT_ID, 8f);
            rule_by_8.put(Constants.PRO_TYPE_BIGPACK_ID, 1f);
            rule_by_8.put(Constants.PRO_TYPE_CARDS_ID, 100f);
            rule_by_8.put(Constants.PRO_TYPE_GIFT_ID, 100f);
            
            rule_by_6 = new HashMap<>();
            rule_by_6.put(Constants.PRO_TYPE_YOGURT_ID, 6f);
            rule_by_6.put(Constants.PRO_TYPE_BIGPACK_ID, 1f);
            rule_by_6.put(Constants.PRO_TYPE_CARDS_ID, 100f);
            rule_by_6.put(Constants.PRO_TYPE_GIFT_ID, 100f);
            
            rule_by_4 = new HashMap<>();
            rule_by_4.put(Constants.PRO_TYPE_YOGURT_ID, 4f);
            rule_by_4.put(Constants.PRO_TYPE_BIGPACK_ID, 1f);
            rule_by_4.put(Constants.PRO_TYPE_CARDS_ID, 100f);
            rule_by_4.put(Constants.PRO_TYPE_GIFT_ID, 100f);
            
            rule = new HashMap<>();
            rule.put("12", rule_by_12);
            rule.put("60", rule_by_60);
            rule.put("8", rule_by_8);
            rule.put("6", rule_by_6);
            rule.put("4", rule_by_4);
        }
        
        /**
         * An unknown spec or product type returns 0 rather than null, and getBoxAmount treats 0 as
         * no rule.
         */
        public Float getRule(String proTypeId, String packageSpec){
            Map<String, Float> e = rule.get(packageSpec);
            if(e == null) return 0F;
            Float result = e.get(proTypeId);
            if(result == null) return 0F;
            return result;
        }
    }
}
