/*
 * Keeps the SQL text given at construction for getQuery; subclasses still create the statement.
 */
package com.wellato.metrics.framework.db.support;

public abstract class AbstractPreparedStatementCreator implements PreparedStatementCreator {

	private final String sql;

	public AbstractPreparedStatementCreator(String sql) {
		this.sql = sql;
	}

	@Override
	public String getQuery() {
		return this.sql;
	}
}
