package com.wellato.metrics.framework.db.core;

import com.wellato.metrics.framework.db.schema.RowMapper;
import com.wellato.metrics.framework.db.support.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps every row of a ResultSet with the RowMapper, in order, into one list.
 */
public class RowMapperResultSetReader<T> implements ResultSetExtractor<List<T>> {

	private final RowMapper<T> rowMapper;

	private final int rowsExpected;

	public RowMapperResultSetReader(RowMapper<T> rowMapper) {
		this(rowMapper, 0);
	}

	/**
	 * rowsExpected only sizes the list; more rows are still read.
	 */
	public RowMapperResultSetReader(RowMapper<T> rowMapper, int rowsExpected) {
		this.rowMapper = rowMapper;
		this.rowsExpected = rowsExpected;
	}

	@Override
	public List<T> extractData(ResultSet rs) throws SQLException {
		List<T> results = rowsExpected > 0 ? new ArrayList<>(rowsExpected) : new ArrayList<>();
		int rowNum = 0;
		while (rs.next()) {
			results.add(rowMapper.mapRow(rs, rowNum++));
		}
		return results;
	}
}
