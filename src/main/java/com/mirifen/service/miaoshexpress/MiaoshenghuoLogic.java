package com.mirifen.service.miaoshexpress;

import com.mirifen.basedevss.base.data.Record;

/**
 * 妙生活配送
 */
public interface MiaoshenghuoLogic {

    //下单到妙生活，成功时返回含 msh_order_no 的记录
    Record createOrder(String orderNo);

    //地址能否配送，"1" 能，"0" 不能
    String canArrived(Record pre_order);

    //回调应答
    Record returnNotify(String code, String msg);
}
