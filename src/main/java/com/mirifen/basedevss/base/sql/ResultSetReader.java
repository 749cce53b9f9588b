package com.mirifen.basedevss.base.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The arg value is passed in and a value of the same type returned.
 */
public interface ResultSetReader<T> {

	/**
	 * 读取查询出来的结果
	 * 
	 * @param rs
	 * @param arg
	 * @return
	 * @throws SQLException
	 */
	T read(ResultSet rs, T arg) throws SQLException;
}
