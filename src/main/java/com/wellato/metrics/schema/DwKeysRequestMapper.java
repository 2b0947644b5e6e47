/*
 * Maps one row into a DwKeysRequest, taking the request_key, rid and eid column labels from
 * MessageFormat and reading ts directly.
 */
package com.wellato.metrics.schema;

import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.framework.db.schema.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DwKeysRequestMapper implements RowMapper<DwKeysRequest> {

	@Override
	public DwKeysRequest mapRow(ResultSet rs, int rowNum) throws SQLException {
		DwKeysRequest keyRequest = new DwKeysRequest();
		// toBigInteger drops any fraction; a SQL NULL makes getBigDecimal return null and this
		// line throw.
		keyRequest.setRequestKey(rs.getBigDecimal(MessageFormat.request_key.getMessage()).toBigInteger());
		keyRequest.setRid(rs.getString(MessageFormat.rid.getMessage()));
		keyRequest.setEid(rs.getString(MessageFormat.eid.getMessage()));
		keyRequest.setTs(rs.getTimestamp("ts"));
		return keyRequest;
	}

}
