package com.beltabex.service.production.stream.service;

import com.beltabex.service.production.stream.bean.vo.StreamSoldVO;

/**
 * 销售出入库
 */
public interface StreamSoldService {

    /**
     * 出库单
     *
     * @param transactionCode        交易流水号
     * @param streamSoldVO           出库数据
     * @return 是否成功
     */
    boolean createOutStream(String transactionCode, StreamSoldVO streamSoldVO);

    /**
     * 退货入库单
     *
     * @param transactionCode        交易流水号
     * @param streamSoldVO           入库数据
     * @return 是否成功
     */
    boolean createBackStream(String transactionCode, StreamSoldVO streamSoldVO);

}
