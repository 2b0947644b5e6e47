package com.wellato.metrics.schema;

import com.wellato.metrics.framework.db.schema.RowMapper;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps one row to column label and value. Labels match without regard to case, since drivers may
 * report them in upper case while callers ask for "session_key".
 */
public class ColumnMapRowMapper implements RowMapper<Map<String, Object>> {

	@Override
	public Map<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
		ResultSetMetaData metaData = rs.getMetaData();
		Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		for (int i = 1; i <= metaData.getColumnCount(); i++) {
			row.put(metaData.getColumnLabel(i), rs.getObject(i));
		}
		return row;
	}
}
