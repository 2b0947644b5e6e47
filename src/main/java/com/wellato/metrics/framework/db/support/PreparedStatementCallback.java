/*
 * Runs work against a ready PreparedStatement and returns a typed result.
 */
package com.wellato.metrics.framework.db.support;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementCallback<T> {
	
	T executePreparedStatement(PreparedStatement ps) throws SQLException;

}
