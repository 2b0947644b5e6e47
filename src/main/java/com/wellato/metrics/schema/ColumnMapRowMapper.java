package com.wellato.metrics.schema;

import com.wellato.metrics.framework.db.schema.RowMapper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps one row to column label and value, in column order. Labels are lower-cased, since drivers may
 * report them in upper case while callers ask for "session_key".
 */
public class ColumnMapRowMapper implements RowMapper<Map<String, Object>> {

	@Override
	public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
		ResultSetMetaData metaData = rs.getMetaData();
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			row.put(metaData.getColumnLabel(i).toLowerCase(Locale.ROOT), rs.getObject(i));
		}
		return row;
	}
}
