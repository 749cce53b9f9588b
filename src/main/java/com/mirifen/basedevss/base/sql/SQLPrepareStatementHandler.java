/*
 * Callback that works on a JDBC prepared statement, possibly throwing SQLException.
 */
package com.mirifen.basedevss.base.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface SQLPrepareStatementHandler {
	void handle(PreparedStatement statement) throws SQLException;
}
