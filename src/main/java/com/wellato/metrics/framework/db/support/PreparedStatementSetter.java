/*
 * Binds parameter values onto a given PreparedStatement in one call.
 */
package com.wellato.metrics.framework.db.support;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementSetter {

	void setValues(PreparedStatement ps) throws SQLException;
}
