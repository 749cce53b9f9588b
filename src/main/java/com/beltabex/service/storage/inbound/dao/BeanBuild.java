/*
 * Converts a database Record row into an InboundTypeBean by copying seven named columns into its
 * setters.
 */
package com.beltabex.service.storage.inbound.dao;

import com.mirifen.basedevss.base.data.Record;
import com.beltabex.service.storage.inbound.bean.InboundTypeBean;

public class BeanBuild {
    public static InboundTypeBean buildInboundTypeBean(Record record) {
        // Null or empty input yields null rather than an empty bean, so callers must check the
        // result.
        if (record == null || record.isEmpty()) return null;
        InboundTypeBean inboundTypeBean = new InboundTypeBean();
        // Every column, CREATE_TIME and LEVEL included, is read as a string, with null passed as
        // the second argument.
        inboundTypeBean.setCreateTime(record.getString("CREATE_TIME", null));
        inboundTypeBean.setInboundTypeId(record.getString("INBOUND_TYPE_ID", null));
        inboundTypeBean.setInboundTypeName(record.getString("INBOUND_TYPE_NAME", null));
        inboundTypeBean.setLevel(record.getString("LEVEL", null));
        inboundTypeBean.setUpperId(record.getString("UPPER_ID",null));
        inboundTypeBean.setRemark(record.getString("REMARK",null));
        inboundTypeBean.setInnerCode(record.getString("INNER_CODE",null));
        return inboundTypeBean;
    }
}
