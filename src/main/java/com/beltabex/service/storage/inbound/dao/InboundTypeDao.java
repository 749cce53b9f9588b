/*
 * Reads inbound types from erp_inbound_type, skipping soft-deleted rows, and turns each Record
 * into an InboundTypeBean through BeanBuild.buildInboundTypeBean. Types link to a parent through
 * UPPER_ID: the methods return level-1 heads, the children of one parent, or a single type by id.
 */
package com.beltabex.service.storage.inbound.dao;

import com.mirifen.basedevss.base.data.Record;
import com.mirifen.basedevss.base.data.RecordSet;
import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.service.storage.inbound.bean.InboundTypeBean;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class InboundTypeDao {

    /**
     * Lists the rows under upperId; the UPPER_ID != INBOUND_TYPE_ID condition drops a row that
     * points at itself.
     */
    public List<InboundTypeBean> getInboundTypeByUpperId(String upperId){
        RecordSet rs = SqlEx.dql().select("*")
                .from("erp_inbound_type")
                .where("DELETE_TIME IS NULL")
                .and("UPPER_ID = '"+escape(upperId)+"'")
                .and("UPPER_ID != INBOUND_TYPE_ID")
                .toRecordSet();
        List<InboundTypeBean> list = new ArrayList<InboundTypeBean>();
        for(Record e : rs){
            InboundTypeBean inboundTypeBean=BeanBuild.buildInboundTypeBean(e);
            list.add(inboundTypeBean);
        }
        return list;
    }

    /**
     * 获得入库类型（头级别）
     * @return
     */
    public List<InboundTypeBean> getInboundTypeHeadList(){
        RecordSet rs = SqlEx.dql().select("*")
                .from("erp_inbound_type")
                .where("DELETE_TIME IS NULL")
                .and("LEVEL = 1")
                .toRecordSet();
        List<InboundTypeBean> inboundTypeBeans=new ArrayList<>();
        for (Record e : rs){
            InboundTypeBean inboundTypeBean=BeanBuild.buildInboundTypeBean(e);
            inboundTypeBeans.add(inboundTypeBean);
        }
        return inboundTypeBeans;
    }

    public InboundTypeBean getById(String id){
        // limit(1) keeps at most one row, which is passed straight to the builder.
        Record e = SqlEx.dql().select("*").from("erp_inbound_type")
                .where("INBOUND_TYPE_ID = '"+escape(id)+"'")
                .and("DELETE_TIME IS NULL")
                .limit(1L)
                .toRecord();
        InboundTypeBean bean = BeanBuild.buildInboundTypeBean(e);
        return bean;
    }

    /**
     * Doubles backslashes and single quotes like InboundDao.escape; null stays null.
     */
    private static String escape(String value) {
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "''");
    }
}
