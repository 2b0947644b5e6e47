/*
 * Callback turning the current ResultSet row, with its index, into one object.
 */
package com.wellato.metrics.framework.db.schema;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface RowMapper<T> {
	
	T mapRow(ResultSet rs, int rowNum) throws SQLException;

}
