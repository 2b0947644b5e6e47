/*
 * Adapts an argument array to PreparedStatementSetter, binding each element with setObject so the
 * driver picks the SQL type from the Java value.
 */
package com.wellato.metrics.db.support;

import com.wellato.metrics.framework.db.support.PreparedStatementSetter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Binds the given arguments to the placeholders in order, starting at 1.
 */
public class PreparedStatementArgumentSetter implements PreparedStatementSetter {

	private final Object[] args;

	public PreparedStatementArgumentSetter(Object[] args) {
		this.args = args;
	}

	@Override
	public void setValues(PreparedStatement ps) throws SQLException {
		// A null array binds nothing and leaves every placeholder unset.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
		}
	}
}
