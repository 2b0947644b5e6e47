/*
 * Makes Oracle return the generated session_key and request_key columns by naming them when each
 * insert is prepared. Each key is read back from the key holder's column map by that same name and
 * converted with JdbcUtils.toBigInteger. Query lookup, caching and all other behaviour come from
 * BaseDatabaseQuery.
 */
package com.wellato.metrics.db;

import com.wellato.metrics.framework.db.schema.KeyHolder;
import com.wellato.metrics.framework.db.utils.JdbcUtils;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OracleDatabaseQuery extends BaseDatabaseQuery {

	@Override
	protected PreparedStatement getCreateSessionKeyPreparedStatement(final Connection connection, String insertSessionQuery) throws SQLException {
		return connection.prepareStatement(insertSessionQuery, new String[] { "session_key" });
	}

	@Override
	protected BigInteger getSessionKey(KeyHolder keyHolder) {
		// The map key must match the column name given at prepare time, or the lookup finds
		// nothing.
		return JdbcUtils.toBigInteger(keyHolder.getKeys().get("session_key"));
	}

	@Override
	protected PreparedStatement getCreateRequestKeyPreparedStatement(final Connection connection, String insertRequestQuery) throws SQLException {
		return connection.prepareStatement(insertRequestQuery, new String[] { "request_key" });
	}

	@Override
	protected BigInteger getRequestKey(KeyHolder keyHolder) {
		return JdbcUtils.toBigInteger(keyHolder.getKeys().get("request_key"));
	}

}
