/*
 * Callback that works on a single JDBC statement, possibly throwing SQLException.
 */
package com.mirifen.basedevss.base.sql;

import java.sql.SQLException;
import java.sql.Statement;

public interface SQLStatementHandler {
	void handle(Statement statement) throws SQLException;
}
