/*
 * Fills a prepared statement for batch entry i; getBatchSize gives how many entries.
 */
package com.wellato.metrics.framework.db.support;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface BatchPreparedStatementSetter {

	void setValues(PreparedStatement ps, int i) throws SQLException;

	int getBatchSize();
}
