/*
 * Callback that receives JDBC connections and returns a T result.
 */
package com.mirifen.basedevss.base.sql;

import java.sql.Connection;

public interface ConnectionsHandler<T> {
	T handle(Connection[] connections);
}
