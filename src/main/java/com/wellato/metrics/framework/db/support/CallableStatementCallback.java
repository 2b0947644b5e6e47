/*
 * Works with a ready CallableStatement and returns a result of type T.
 */
package com.wellato.metrics.framework.db.support;

import java.sql.CallableStatement;
import java.sql.SQLException;

public interface CallableStatementCallback<T> {
	
	T executeCallStatement(CallableStatement cs) throws SQLException;

}
