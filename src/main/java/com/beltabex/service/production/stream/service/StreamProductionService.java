package com.beltabex.service.production.stream.service;

import com.beltabex.service.production.stream.bean.vo.StreamProductionVO;

/**
 *          生产入库
 */
public interface StreamProductionService {

    /**
     * 生产领料单
     *
     * @param transactionCode        交易流水号
     * @param streamProductionVO     单据
     * @return 是否成功
     */
    boolean createOutStream(String transactionCode, StreamProductionVO streamProductionVO);

    /**
     * 生产退料单
     *
     * @param transactionCode        交易流水号
     * @param streamProductionVO     单据
     * @return 是否成功
     */
    boolean createBackStream(String transactionCode, StreamProductionVO streamProductionVO);

    /**
     * 生产入库单
     *
     * @param transactionCode        交易流水号
     * @param streamProductionVO     单据
     * @return 是否成功
     */
    boolean createInStream(String transactionCode, StreamProductionVO streamProductionVO);

}
