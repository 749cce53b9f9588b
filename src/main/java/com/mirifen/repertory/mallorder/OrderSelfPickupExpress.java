/*
 * Keeps one shared instance that builds a same-day, zero-freight DeliverEntity. Its deliverer is
 * the first one flagged ZTWL under ROUTE_INTERFACE_FLAG, or a fixed fallback id and name when none
 * is found.
 */
package com.mirifen.repertory.mallorder;

import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.common.GlobalLogics;
import com.mirifen.common.SQLExecutorBase;
import com.mirifen.entity.order.DeliverEntity;

public class OrderSelfPickupExpress extends SQLExecutorBase {

    /**
     * volatile makes the double-checked lock in getOrderCheck hold: without it, another thread
     * could see a non-null reference to an instance not yet fully constructed.
     */
    private static volatile OrderSelfPickupExpress orderCheck = null;

    private OrderSelfPickupExpress() {    }

    public static OrderSelfPickupExpress getOrderCheck(){
        if (orderCheck == null) {
            synchronized (OrderSelfPickupExpress.class) {
                if (orderCheck == null) {
                    orderCheck = new OrderSelfPickupExpress() ;
                }
            }
        }
        return orderCheck ;
    }

    /**
     * Pick and deliver dates both take the current DateUtils.date() value, freight is 0, and kwId
     * is stored unchanged as the dc id.
     */
    public DeliverEntity createDeliverEntity(String kwId){
        RecordSet zt_deliver =  GlobalLogics.getSysSold().getDeliverByFlags("ROUTE_INTERFACE_FLAG","ZTWL");
        DeliverEntity returnDeliver = new DeliverEntity();
        returnDeliver.setPickDate(DateUtils.date());
        returnDeliver.setDelviverDate(DateUtils.date());
        returnDeliver.setFreight(0f);
        returnDeliver.setDcId(kwId);

        // When several deliverers carry the flag, only the first row is used, and its DELIVER_ID
        // is cast to int.
        if(zt_deliver.size()>0){
            returnDeliver.setDeliverId((int)zt_deliver.get(0).getInt("DELIVER_ID"));
            returnDeliver.setDelivername(zt_deliver.get(0).getString("DELIVER_NAME"));
        }else{
            returnDeliver.setDeliverId(100);
            returnDeliver.setDelivername("自提物流");
        }
        return returnDeliver;
    }


}
