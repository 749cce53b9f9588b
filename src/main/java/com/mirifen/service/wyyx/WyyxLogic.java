package com.mirifen.service.wyyx;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;

import java.util.Map;

/**
 * 网易严选供应商对接
 */
public interface WyyxLogic {

    //按严选规则对请求参数签名
    String getSign(Map<String, Object> props);

    //严选外部订单号对应的导入记录
    RecordSet getOrderImport(String outNumber);

    //子订单有运单号后回传给严选
    boolean doPostWaybillNoToWyyx(Record order);

    //时间段内各 SKU 销量
    RecordSet getAllSkuSold(String startTime, String endTime, int channelId);

    //修改 SKU 渠道价
    boolean updateChannelPrice(String sku, int channelId, String channelPrice);
}
