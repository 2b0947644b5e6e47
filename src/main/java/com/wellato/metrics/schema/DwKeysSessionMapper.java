/*
 * Maps one row into a DwKeysSession: session key and sid through MessageFormat labels, and the
 * hash_code column as keyDigest.
 */
package com.wellato.metrics.schema;

import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.framework.db.schema.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class DwKeysSessionMapper implements RowMapper<DwKeysSession> {

	@Override
	public DwKeysSession mapRow(ResultSet rs, int rowNum) throws SQLException {
		DwKeysSession keySession = new DwKeysSession();
		// toBigInteger drops any fraction; a SQL NULL yields null and throws here.
		keySession.setSessionKey(rs.getBigDecimal(MessageFormat.session_key.getMessage()).toBigInteger());
		keySession.setSid(rs.getString(MessageFormat.sid.getMessage()));
		keySession.setKeyDigest(rs.getString("hash_code"));
		return keySession;
	}

}
