/*
 * Saves streams and serves the stream report. createStream opens a transaction, gives the stream a
 * new transaction code, and queues inserts for a transaction row, the stream row and one row per
 * stream item, in that order. createInStream and createOutStream both commit that transaction and
 * return whether the commit succeeded. getStreamReport queries StreamDao only when RpcServiceCache
 * reports the item as out production.
 */
package com.beltabex.service.production.stream.service.impl;

import com.mirifen.basedevss.base.util.DateUtils;
import com.mirifen.basedevss.base.util.RandomUtils;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.mirifen.repertory.channel.utils.sql.Transaction;
import com.beltabex.service.production.rpc.RpcServiceCache;
import com.beltabex.service.production.stream.bean.StreamItemBean;
import com.beltabex.service.production.stream.bean.TransactionBean;
import com.beltabex.service.production.stream.bean.bo.StreamBO;
import com.beltabex.service.production.stream.bean.vo.StreamReportVO;
import com.beltabex.service.production.stream.dao.StreamDao;
import com.beltabex.service.production.stream.dao.TransactionDao;
import com.beltabex.service.production.stream.service.StreamService;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class StreamServiceImpl implements StreamService {

    @Resource
    StreamDao streamDao ;

    @Resource
    TransactionDao transactionDao;

    @Resource
    RpcServiceCache rpcServiceCache;

    @Override
    public boolean createInStream( StreamBO stream) {
        Transaction tr = createStream(stream);
        return tr.commit().success();
    }

    @Override
    public boolean createOutStream(StreamBO stream) {
        Transaction tr = createStream(stream);
        return tr.commit().success();
    }

    @Override
    public List<StreamReportVO> getStreamReport(String itemId, String kwId, String pickupTime) {
        Boolean isOutProduction = rpcServiceCache.isOutProduction(itemId);
        // Null is checked first because unboxing a null Boolean would throw; null and false both
        // give an empty list without querying StreamDao.
        if ( isOutProduction == null || !isOutProduction) return new ArrayList<>();
        List<StreamReportVO> streamReportVO = streamDao.getStreamReport( itemId,  kwId,  pickupTime);
        return streamReportVO;
    }


    public String newTransactionCode(){
        return RandomUtils.generateStrId();
    }

    /**
     * Returns the transaction uncommitted, so the caller must commit it or nothing is written. A
     * null item list on the stream makes the loop throw.
     */
    public Transaction createStream(StreamBO stream) {
        Transaction tr= SqlEx.transaction();
        String trCode = newTransactionCode();
        // Set before the stream insert is queued, so the stream row carries the same code as the
        // transaction row.
        stream.setTransactionCode(trCode);
        TransactionBean tra = new TransactionBean();
        tra.setCreateTime(DateUtils.now());
        tra.setTransactionCode(trCode);
        //创建事务
        tr.putTr(transactionDao.createTransaction(tra));
        //创建流水
        tr.putTr(streamDao.createStream(stream));
        //创建流水明细
        List<StreamItemBean> streamItemList = stream.getStreamItemList();
        for(StreamItemBean streamItem : streamItemList){
            tr.putTr(streamDao.createStreamItem(streamItem));
        }
        return tr;
    }
}
