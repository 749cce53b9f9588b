/*
 * Builds sales streams from an order: the order number becomes the source code, the source type is
 * 10, and each input item becomes a StreamItemBean under one new stream code before StreamService
 * saves the whole stream. A back stream negates every quantity and saves through createInStream
 * with sum type 1. An out stream keeps quantities as given and saves through createOutStream with
 * sum type 2. Both return whether the save's commit succeeded.
 */
package com.beltabex.service.production.stream.service.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.beltabex.service.production.core.data.CodeBuild;
import com.beltabex.service.production.stream.bean.StreamItemBean;
import com.beltabex.service.production.stream.bean.bo.StreamBO;
import com.beltabex.service.production.stream.bean.vo.StreamItemVO;
import com.beltabex.service.production.stream.bean.vo.StreamSoldVO;
import com.beltabex.service.production.stream.service.StreamService;
import com.beltabex.service.production.stream.service.StreamSoldService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class StreamSoldServiceImpl implements StreamSoldService, CodeBuild {
    @Resource
    StreamService streamService;


    /**
     * An input quantity of 3 is stored as -3. A null quantity makes subtract throw, a null item
     * list fails at the loop, and an empty list still saves a stream with no items.
     */
    @Override
    public boolean createBackStream(String orderNo, StreamSoldVO streamVO) {
        List<StreamItemVO> streamSoldList = streamVO.getStreamItemList();
        List<StreamItemBean> streamList = new ArrayList<>();
        // Set on the stream and on every item; item codes are drawn separately, one per item.
        String  streamCode = newCode();
        StreamBO stream = new StreamBO();
        stream.setSourceTime(streamVO.getSourceTime());
        stream.setSourceCode(orderNo);
        stream.setSourceTypeId(10);//销售流水
        stream.setCreateTime(DateUtils.now());//创建时间
        stream.setStreamItemList(streamList);//创建组
        stream.setStreamCode(streamCode);
        for (StreamItemVO streamItemVO : streamSoldList) {
            StreamItemBean streamItem = new StreamItemBean();
            streamItem.setStreamCode(streamCode);
            streamItem.setStreamItemCode(newStreamItemCode());
            streamItem.setItemId(streamItemVO.getItemId());
            streamItem.setKwId(streamItemVO.getKwId());
            streamItem.setPickupTime(streamItemVO.getPickupTime());
            streamItem.setProductionDate(streamItemVO.getProductionDate());
            streamItem.setQuantity(BigDecimal.ZERO.subtract(streamItemVO.getQuantity()));
            streamItem.setSumType(1);
            streamList.add(streamItem);
        }
        // In StreamServiceImpl, createInStream builds and commits the same transaction as
        // createOutStream, so only the negated quantities and the sum type mark this as a
        // reversal.
        boolean s = streamService.createInStream(stream);
        return s;
    }

    /**
     * Quantities are copied as given, with no change of sign.
     */
    @Override
    public boolean createOutStream(String orderNo, StreamSoldVO streamVO) {
        List<StreamItemVO> streamSoldList = streamVO.getStreamItemList();
        List<StreamItemBean> streamList = new ArrayList<>();
        String  streamCode = newCode();
        StreamBO stream = new StreamBO();
        stream.setSourceTime(streamVO.getSourceTime());
        stream.setSourceCode(orderNo);
        stream.setSourceTypeId(10);//销售流水
        stream.setCreateTime(DateUtils.now());//创建时间
        stream.setStreamItemList(streamList);//创建组
        stream.setStreamCode(streamCode);
        for (StreamItemVO streamItemVO : streamSoldList) {
            StreamItemBean streamItem = new StreamItemBean();
            streamItem.setStreamCode(streamCode);
            streamItem.setStreamItemCode(newStreamItemCode());
            streamItem.setItemId(streamItemVO.getItemId());
            streamItem.setKwId(streamItemVO.getKwId());
            streamItem.setPickupTime(streamItemVO.getPickupTime());
            streamItem.setProductionDate(streamItemVO.getProductionDate());
            streamItem.setQuantity(streamItemVO.getQuantity());
            streamItem.setSumType(2);
            streamList.add(streamItem);
        }
        boolean s = streamService.createOutStream(stream);
        return s;
    }

    /**
     * Stream codes and item codes both come from RandomUtils.generateStrId, one call each.
     */
    @Override
    public String newCode() {
        return RandomUtils.generateStrId();
    }

    public String newStreamItemCode(){
        return RandomUtils.generateStrId();
    }
}
