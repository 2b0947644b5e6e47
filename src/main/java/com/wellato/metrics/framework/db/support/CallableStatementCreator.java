/*
 * Builds a CallableStatement on the given connection; getQuery reports the SQL text used.
 */
package com.wellato.metrics.framework.db.support;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public interface CallableStatementCreator {
	
	CallableStatement createCallableStatement(Connection connection) throws SQLException;

	String getQuery();
}
