/*
 * Declares a statement parameter by int SQL type and optional name, which stays null from the
 * one-argument constructor; input is expected unless a subclass overrides that.
 */
package com.wellato.metrics.framework.db.schema;

public class SqlParameter {

	private String name;

	private final int sqlType;

	public SqlParameter(int sqlType) {
		this.sqlType = sqlType;
	}

	public SqlParameter(String name, int sqlType) {
		this(sqlType);
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public int getSqlType() {
		return this.sqlType;
	}

	public boolean isInputValueProvided() {
		return true;
	}
}
