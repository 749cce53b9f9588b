/*
 * Reads outbound type rows from erp_outbound_type, skipping soft-deleted ones, to serve a parent
 * and child tree of types. Top-level types come from LEVEL = 1, the children of a node come by
 * UPPER_ID, and single rows come by OUTBOUND_TYPE_ID.
 */
package com.beltabex.service.storage.outbound.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.service.storage.outbound.bean.OutboundTypeBean;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 出库类型Dao
 */
@Repository
public class OutboundTypeDao {

	/**
	 * Rows whose UPPER_ID equals their own id are left out, so a type that names itself as parent
	 * is never returned as its own child.
	 */
	public  List<OutboundTypeBean> getOutboundTypeByUpperId(String upperId) {
		List<OutboundTypeBean> list = SqlEx.dql()
		                                   .select("*")
		                                   .from("erp_outbound_type")
		                                   .where("DELETE_TIME IS NULL")
		                                   .and("UPPER_ID = '" + escape(upperId) + "'")
		                                   .and("UPPER_ID != OUTBOUND_TYPE_ID")
		                                   .toEntityList(OutboundTypeBean.class);
		return list;
	}

	/**
	 * Selects only rows whose LEVEL is 1, the top of the tree, regardless of their UPPER_ID.
	 */
	public  List<OutboundTypeBean> getOutboundTypeHeadList() {
		List<OutboundTypeBean> list = SqlEx.dql()
		                                   .select("*")
		                                   .from("erp_outbound_type")
		                                   .where("DELETE_TIME IS NULL")
		                                   .and("LEVEL = 1")
		                                   .toEntityList(OutboundTypeBean.class);
		return list;
	}


	/**
	 * Matches on OUTBOUND_TYPE_ID alone, with at most one undeleted row read.
	 */
	public OutboundTypeBean getById(String id) {
		OutboundTypeBean bean = SqlEx.dql()
		                                  .select("*")
		                                  .from("erp_outbound_type")
		                                  .where("OUTBOUND_TYPE_ID = '" + escape(id) + "'")
		                                  .and("DELETE_TIME IS NULL")
		                                  .limit(1L)
		                                  .toEntity(OutboundTypeBean.class);
		return bean;
	}

	/**
	 * Same quoting rule as in OutboundDao: backslashes and single quotes are doubled, and a null
	 * value becomes the text null.
	 */
	private static String escape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}

}
