/*
 * Builds a PreparedStatement on the given connection; getQuery exposes the SQL text behind it.
 */
package com.wellato.metrics.framework.db.support;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementCreator {
	
	PreparedStatement createPreparedStatement(Connection con) throws SQLException;

	String getQuery();
}
