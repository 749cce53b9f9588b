/*
 * Callback that works on an array of JDBC statements together.
 */
package com.mirifen.basedevss.base.sql;

import java.sql.SQLException;
import java.sql.Statement;

public interface SQLStatementsHandler {
	void handle(Statement[] statements) throws SQLException;
}
