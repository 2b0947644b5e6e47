/*
 * Turns a ResultSet into a single result of type T.
 */
package com.wellato.metrics.framework.db.support;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetExtractor<T> {
	
	T extractData(ResultSet rs) throws SQLException;

}
