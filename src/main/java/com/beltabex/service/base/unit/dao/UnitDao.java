/*
 * Reads erp_unit rows whose DELETE_TIME is null, either one by UNIT_ID or all of them, mapped onto
 * UnitBean.
 */
package com.beltabex.service.base.unit.dao;

import com.mirifen.repertory.channel.utils.sql.SqlEx;
import com.beltabex.service.base.unit.bean.UnitBean;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class UnitDao {

	/**
	 * The Integer id is joined into the condition as text, so a null id is written as 'null'.
	 */
	public UnitBean getUnitById(Integer unitId) {
		return SqlEx.dql().select("*")
				.from("erp_unit")
				.where("DELETE_TIME IS NULL")
				.and("UNIT_ID = '" + unitId + "'")
				.toEntity(UnitBean.class);
	}

	public List<UnitBean> getUnitList() {
		return SqlEx.dql().select("*")
				.from("erp_unit")
				.where("DELETE_TIME IS NULL")
				.toEntityList(UnitBean.class);
	}
}
