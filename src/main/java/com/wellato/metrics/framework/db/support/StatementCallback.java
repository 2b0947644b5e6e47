/*
 * Works with a plain JDBC Statement and returns a result of type T.
 */
package com.wellato.metrics.framework.db.support;

import java.sql.SQLException;
import java.sql.Statement;

public interface StatementCallback<T> {
	
	T executeStatement(Statement stmt) throws SQLException;

}
