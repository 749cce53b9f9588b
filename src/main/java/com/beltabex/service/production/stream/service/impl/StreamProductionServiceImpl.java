/*
 * Turns a production plan's input items into one stream with its items and hands it to
 * StreamService to save, in three variants: back, out and in. Each variant builds a StreamBO with
 * the plan code as source code, the input's source time, source type 30 and a new stream code,
 * then adds one StreamItemBean per input item. The variants differ only in the sign of each
 * quantity, the sum type set on each item and which StreamService method saves the result. Each
 * returns whether that save's commit succeeded.
 */
package com.beltabex.service.production.stream.service.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.beltabex.service.production.core.data.CodeBuild;
import com.beltabex.service.production.stream.bean.StreamItemBean;
import com.beltabex.service.production.stream.bean.bo.StreamBO;
import com.beltabex.service.production.stream.bean.vo.StreamItemVO;
import com.beltabex.service.production.stream.bean.vo.StreamProductionVO;
import com.beltabex.service.production.stream.service.StreamProductionService;
import com.beltabex.service.production.stream.service.StreamService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class StreamProductionServiceImpl implements StreamProductionService, CodeBuild {

    /**
     * Every save in this class goes through this service.
     */
    @Resource
    StreamService streamService;

    /**
     * Records a reversal: each quantity is negated, so an input quantity of 5 is stored as -5,
     * while the sum type stays 1 and the stream is saved through createInStream like an ordinary
     * in stream. A null item list fails at the loop, a null quantity makes subtract throw, and an
     * empty list still saves a stream with no items.
     */
    @Override
    public boolean createBackStream(String planCode, StreamProductionVO streamVO) {
        List<StreamItemVO> streamItemList = streamVO.getStreamItemList();
        List<StreamItemBean> streamList = new ArrayList<>();
        // One code per call, set on the stream and on every item below so the items refer back to
        // it.
        String  streamCode = newCode();
        StreamBO stream = new StreamBO();
        stream.setSourceTime(streamVO.getSourceTime());
        stream.setSourceCode(planCode);
        stream.setSourceTypeId(30);//产能类志
        stream.setCreateTime(DateUtils.now());//创建时间
        stream.setStreamItemList(streamList);//创建组
        stream.setStreamCode(streamCode);
        for (StreamItemVO streamItemVO : streamItemList) {
            StreamItemBean streamItem = new StreamItemBean();
            streamItem.setStreamCode(streamCode);
            // Each item draws its own code, separate from the stream code.
            streamItem.setStreamItemCode(newStreamItemCode());
            streamItem.setItemId(streamItemVO.getItemId());
            streamItem.setKwId(streamItemVO.getKwId());
            streamItem.setPickupTime(streamItemVO.getPickupTime());
            streamItem.setProductionDate(streamItemVO.getProductionDate());
            streamItem.setQuantity(BigDecimal.ZERO.subtract(streamItemVO.getQuantity()));
            streamItem.setSumType(1);
            streamList.add(streamItem);
        }
        // The result is the commit outcome of one transaction that saves the stream and its items
        // together.
        boolean s = streamService.createInStream(stream);
        return s;
    }

    /**
     * Same build as createBackStream, but quantities are copied unchanged, the sum type is 2 and
     * the stream is saved through createOutStream.
     */
    @Override
    public boolean createOutStream(String planCode, StreamProductionVO streamVO) {
        List<StreamItemVO> streamSoldList = streamVO.getStreamItemList();
        List<StreamItemBean> streamList = new ArrayList<>();
        String  streamCode = newCode();
        StreamBO stream = new StreamBO();
        stream.setSourceTime(streamVO.getSourceTime());
        stream.setSourceCode(planCode);
        stream.setSourceTypeId(30);//产能类志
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
     * Same build as createOutStream, but with sum type 1 and saving through createInStream;
     * createBackStream differs from this only by negating each quantity.
     */
    @Override
    public boolean createInStream(String planCode, StreamProductionVO streamVO) {
        List<StreamItemVO> streamSoldList = streamVO.getStreamItemList();
        List<StreamItemBean> streamList = new ArrayList<>();
        String  streamCode = newCode();
        StreamBO stream = new StreamBO();
        stream.setSourceTime(streamVO.getSourceTime());
        stream.setSourceCode(planCode);
        stream.setSourceTypeId(30);//产能类志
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
            streamItem.setSumType(1);
            streamList.add(streamItem);
        }
        boolean s = streamService.createInStream(stream);
        return s;
    }



    @Override
    public String newCode() {
        return RandomUtils.generateStrId();
    }

    /**
     * One call per item, from the same generator as the stream code.
     */
    public String newStreamItemCode(){
        return RandomUtils.generateStrId();
    }
}
