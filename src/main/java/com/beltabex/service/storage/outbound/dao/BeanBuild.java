/*
 * Copies the columns of one database Record into a new OutboundTypeBean, all of them read as
 * strings.
 */
package com.beltabex.service.storage.outbound.dao;

import com.mirifen.basedevss.base.data.Record;
import com.beltabex.service.storage.outbound.bean.OutboundTypeBean;

public class BeanBuild {
	/**
	 * A null or empty record returns null rather than an empty bean; a missing column leaves its
	 * property null through the null default.
	 */
	public static OutboundTypeBean buildOutboundTypeBean(Record e) {
		if(e == null || e.isEmpty()) {
			return null;
		}
		OutboundTypeBean bean = new OutboundTypeBean();
		bean.setCreateTime(e.getString("CREATE_TIME", null));
		bean.setOutboundTypeId(e.getString("OUTBOUND_TYPE_ID", null));
		bean.setOutboundTypeName(e.getString("OUTBOUND_TYPE_NAME", null));
		bean.setLevel(e.getString("LEVEL", null));
		bean.setUpperId(e.getString("UPPER_ID", null));
		bean.setRemark(e.getString("REMARK", null));
		bean.setInnerCode(e.getString("INNER_CODE", null));
		return bean;
	}
}
