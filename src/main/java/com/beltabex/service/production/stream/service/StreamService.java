package com.beltabex.service.production.stream.service;

import com.beltabex.service.production.stream.bean.bo.StreamBO;
import com.beltabex.service.production.stream.bean.vo.StreamReportVO;

import java.util.List;

/**
 * 出入库 Service
 */
public interface StreamService {

    /**
     * 入库单
     *
     * @param stream 流水单
     * @return 是否成功
     */
    boolean createInStream(StreamBO stream);

    /**
     * 出库单
     *
     * @param stream 流水单
     * @return 是否成功
     */
    boolean createOutStream(StreamBO stream);

    /**
     * 获取库存报表
     *
     * @param itemId     商品ID
     * @param kwId       仓库ID
     * @param pickupTime 日期
     * @return 报表
     */
    List<StreamReportVO> getStreamReport(String itemId, String kwId, String pickupTime);

}
