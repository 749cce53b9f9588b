package com.mirifen.basedevss.base.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Called per row to read extra columns beside the main record.
 */
public interface ResultSetHandler {

	/**
	 * 读取查询出来的结果，用于批量获取时在next中可获取的其他值
	 * 
	 * @param rs
	 * @throws SQLException
	 */
	void handle(ResultSet rs) throws SQLException;
}
