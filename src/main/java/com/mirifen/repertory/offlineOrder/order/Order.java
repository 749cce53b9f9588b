package com.mirifen.repertory.offlineOrder.order;

import com.mirifen.basedevss.ServiceResult;
import com.mirifen.entity.t_mall_deliver;

public interface Order {
    
    /**
     * Returns the creation result; EventNotify.notifyResult takes a ServiceResult passed in by the
     * caller.
     */
    ServiceResult create();

    // isSuccess -> onSuccess or onUnSuccess
    boolean isSuccess();
    
    // 相关配送单
    t_mall_deliver getDeliver();

    // 订单时间
    String getPickDate();

    // 订单号
    String getOrderNo();

    // 主订单号
    String getOrderMainNo();

    // 省
    String getProvince();

    // 市
    String getCity();
}
