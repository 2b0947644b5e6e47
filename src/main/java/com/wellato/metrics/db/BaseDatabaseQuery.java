/*
 * Implements DatabaseQuery by looking up SQL text by key in a ResourceBundle and running it
 * through a MetricsJdbcTemplate, so setQueryResource and createMetricsJdbcTemplate must both be
 * called before any query method. Session and request keys are created by running the
 * insert_dw_keys_session and insert_dw_keys_request queries and reading back the generated key.
 * Those keys are kept in two static caches shared by every instance and subclass. Subclasses
 * change how generated keys are requested and read by overriding the protected statement and key
 * hooks. Rejected messages are written to a separate table in one batch.
 */
package com.wellato.metrics.db;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.exception.DuplicateKeyException;
import com.wellato.metrics.exception.SQLIntegrityViolationException;
import com.wellato.metrics.framework.db.MetricsJdbcTemplate;
import com.wellato.metrics.framework.db.core.BatchPreparedStatement;
import com.wellato.metrics.framework.db.schema.GeneratedKeyHolder;
import com.wellato.metrics.framework.db.schema.KeyHolder;
import com.wellato.metrics.framework.db.support.AbstractPreparedStatementCreator;
import com.wellato.metrics.schema.DwKeysRequest;
import com.wellato.metrics.schema.DwKeysRequestMapper;
import com.wellato.metrics.schema.DwKeysSession;
import com.wellato.metrics.schema.DwKeysSessionMapper;
import com.wellato.metrics.utils.GeneralUtils;
import com.wellato.metrics.utils.InMemoryCache;
import com.wellato.metrics.utils.MetricsConstants;
import com.wellato.mobilefabric.temenos.Logger;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.sql.DataSource;

//@formatter:off
public abstract class BaseDatabaseQuery implements DatabaseQuery {

	private static final Logger LOGGER = Logger.getLogger(BaseDatabaseQuery.class);

	private ResourceBundle queryResource;

	private MetricsJdbcTemplate jdbcTemplate;

	/**
	 * Keyed by the raw sid and eid joined with an underscore, e.g. sid "s1" and eid "e9" give
	 * "s1_e9"; being static, one cache serves all instances, built with one-hour and two-hour
	 * durations and a size limit from MetricsConstants.
	 */
	private static InMemoryCache<String, BigInteger> sessionKeysCache = new InMemoryCache<>(
			MetricsConstants.ONE_HOUR_DURATION.toMillis(), 2L * MetricsConstants.ONE_HOUR_DURATION.toMillis(), MetricsConstants.MAX_SESSION_KEYS_TO_CACHE);

	/**
	 * Keyed as rid_eid_ts; filled only by createRequestKey when its caller asks for caching, and
	 * read only by getRequestKey; built with twenty-minute and one-hour durations and its own size
	 * limit.
	 */
	private static InMemoryCache<String, BigInteger> requestKeysCache = new InMemoryCache<>(
			MetricsConstants.TWENTY_MINUTES_DURATION.toMillis(), MetricsConstants.ONE_HOUR_DURATION.toMillis(), MetricsConstants.MAX_REQUEST_KEYS_TO_CACHE);

	@Override
	public ResourceBundle getQueryResource() {
		return queryResource;
	}

	@Override
	public void setQueryResource(ResourceBundle queryResource) {
		this.queryResource = queryResource;
	}

	@Override
	public void createMetricsJdbcTemplate(DataSource dataSource) {
		this.jdbcTemplate = new MetricsJdbcTemplate(dataSource);
	}

	@Override
	public MetricsJdbcTemplate getMetricsJdbcTemplate() {
		return this.jdbcTemplate;
	}

    @Override
    public int updateInvalid(JsonArray messages) {
        LOGGER.W().warnLog(Logger.T, "Invalid Message: {}", messages);
        int rows = 0;
        Map<Integer, Exception> invalidMessages = new HashMap<>();
        try {
            String insertInvalidMsgQuery = getQuery("insert_invalid_messages");
            int[] batchUpdate = batchUpdate(insertInvalidMsgQuery, new BatchPreparedStatement() {
                @Override
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    // Each message must carry invalid_msg_body, invalid_message_type, bid and rsn,
                    // bound in that order; a missing field makes get return null and the
                    // getAsString call fail.
                    JsonObject metricsData = messages.get(i).getAsJsonObject();
                    int index = 1;
                    ps.setString(index++,
                            metricsData.get(MessageFormat.invalid_msg_body.getMessage()).getAsString());
                    ps.setString(index++,
                            metricsData.get(MessageFormat.invalid_message_type.getMessage()).getAsString());
                    ps.setString(index++, metricsData.get(MessageFormat.bid.getMessage()).getAsString());
                    ps.setString(index, metricsData.get(MessageFormat.rsn.getMessage()).getAsString());
                }

                @Override
                public int getBatchSize() {
                    return messages.size();
                }
            }, invalidMessages);
            rows = batchUpdate.length;
        } catch (SQLException ex) {
            LOGGER.E().errorLog(Logger.T,
                    "Error while inserting into invalid_messages table: {}. Error: {}",
                    messages.toString(), ex.getLocalizedMessage());
        }
        if (!invalidMessages.isEmpty()) {
            LOGGER.E().errorLog(Logger.T,
                    "Error while inserting into invalid_messages table: {}. Error: {}",
                    messages.toString(), invalidMessages.toString());
        }
        return rows;
    }

	@Override
	public String getQuery(String queryKey) {
		String query = getQueryResource().getString(queryKey);
		LOGGER.D().debugLog(Logger.T, "InsertQuery to be triggered: {}", query);
		return query;
	}

	@Override
	public BigInteger createSessionKey(String sid, String eid) throws SQLException {
		BigInteger sessionKey = sessionKeysCache.get(String.format("%s_%s", sid, eid));

		if (sessionKey != null) {
			return sessionKey;
		}
		LOGGER.I().infoLog(Logger.T, "Inserting session_key in dw_keys_session table");

		String insertSessionQuery = getQuery("insert_dw_keys_session");
		KeyHolder keyHolder = new GeneratedKeyHolder();
		// The row holds hashes rather than raw ids, so getSessionKey must hash the same way or its
		// select misses.
		String hashEid = getHashCode(eid);
		String hashSid = getHashCode(sid);

		try {
			getMetricsJdbcTemplate().update(new AbstractPreparedStatementCreator(insertSessionQuery) {

				@Override
				public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
					// Goes through the hook so OracleDatabaseQuery can name the key column;
					// getQuery() here is the creator's own accessor, not the outer
					// getQuery(String).
					PreparedStatement pst = getCreateSessionKeyPreparedStatement(connection, getQuery());
					pst.setString(1, hashSid);
					pst.setString(2, hashEid);
					return pst;
				}

			}, keyHolder);

			// Read through an overridable hook, because the base version assumes one numeric key
			// while Oracle reads it by column name.
			sessionKey = getSessionKey(keyHolder);

			if (sessionKey != null) {
				updateSessionKeyCache(String.format("%s_%s", sid, eid), sessionKey);
			}

			LOGGER.D().debugLog(Logger.T, "Created new row in dw_keys_session and the key value is : {}", sessionKey);
		} catch (DuplicateKeyException e) {
			// The result is null when no row matches or the select fails; a found key is cached by
			// getSessionKey.
			sessionKey = getSessionKey(sid, eid);

			LOGGER.D().debugLog(Logger.T, "Selected from dw_keys_session and the key value is : {}", sessionKey);
		}
		return sessionKey;
	}

	@Override
	public BigInteger createRequestKey(String rid, String eid, String ts, boolean isCacheRequired) throws Exception {
		KeyHolder keyHolder = new GeneratedKeyHolder();
		String insertRequestQuery = getQuery("insert_dw_keys_request");
		getMetricsJdbcTemplate().update(new AbstractPreparedStatementCreator(insertRequestQuery) {

			@Override
			public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
				PreparedStatement pst = getCreateRequestKeyPreparedStatement(connection, getQuery());
				int index = 1;
				pst.setString(index++, rid);
				pst.setString(index++, eid);
				pst.setString(index, ts);
				return pst;
			}

		}, keyHolder);

		BigInteger requestKey = getRequestKey(keyHolder);
		LOGGER.D().debugLog(Logger.T, "Created new row in dw_keys_request and the key value is : {}", requestKey);

		if (requestKey != null && isCacheRequired) {
			updateRequestKeyCache(String.format("%s_%s_%s", rid, eid, ts), requestKey);
		}
		return requestKey;
	}

	@Override
	public int[] batchUpdate(String sql, BatchPreparedStatement bpss, Map<Integer, Exception> invalidMessages) throws SQLIntegrityViolationException, SQLException {
		return getMetricsJdbcTemplate().batchUpdate(sql, bpss, invalidMessages);
	}

	@Override
	public BigInteger getSessionKey(String sid, String eid) {

		if (sessionKeysCache.contains(String.format("%s_%s", sid, eid))) {
			return sessionKeysCache.get(String.format("%s_%s", sid, eid));
		}

		BigInteger sessionKey = selectFromDWSessionKey(getHashCode(sid), getHashCode(eid));
		if (sessionKey != null) {
			updateSessionKeyCache(String.format("%s_%s", sid, eid), sessionKey);
		}
		return sessionKey;
	}

	@Override
	public BigInteger getRequestKey(String rid, String eid, String ts) {
		if (requestKeysCache.contains(String.format("%s_%s_%s", rid, eid, ts))) {
			return requestKeysCache.get(String.format("%s_%s_%s", rid, eid, ts));
		}

		return null;
	}

	/**
	 * Returns the first matching row's key, or null when no row matches or the query throws
	 * SQLException, which is logged rather than rethrown.
	 */
	protected BigInteger selectFromDWSessionKey(String hashSid, String hashEid) {
		String readSessionKeyQuery = getQuery("read_session_key_dw_keys_session");
		LOGGER.D().debugLog(Logger.T, "readSessionKey query {}", readSessionKeyQuery);
		LOGGER.D().debugLog(Logger.T, "SID Hash : {}", hashSid);
		LOGGER.D().debugLog(Logger.T, "EID Hash : {}", hashEid);
		BigInteger sessionKey = null;
		try {
			List<DwKeysSession> dwSessionKey = getMetricsJdbcTemplate().query(readSessionKeyQuery, new DwKeysSessionMapper(),
					hashSid, hashEid);
			if (dwSessionKey.size() == 0) {
				LOGGER.D().debugLog(Logger.T, "session key does not exists in db");
			} else {
				sessionKey = dwSessionKey.get(0).getSessionKey();
			}
		} catch (SQLException e) {
			LOGGER.E().errorLog(Logger.T, "selectFromDWSessionKey: Failed to read session_key.", e);
		}
		return sessionKey;
	}

	/**
	 * Same pattern as the session select, but matches on raw rid, eid and ts with no hashing.
	 */
	protected BigInteger selectFromDWRequestKey(String rid, String eid, String ts) {
		String readRequestKeyQuery = getQuery("read_request_key_dw_keys_request");
		BigInteger requestKey = null;
		try {
			List<DwKeysRequest> dwRequestKey = getMetricsJdbcTemplate().query(readRequestKeyQuery,
					new DwKeysRequestMapper(), rid, eid, ts);
			if (dwRequestKey.size() == 0) {
				LOGGER.D().debugLog(Logger.T, "Request key does not exists in db");
			} else {
				requestKey = dwRequestKey.get(0).getRequestKey();
			}
		} catch (SQLException e) {
			LOGGER.E().errorLog(Logger.T, "selectFromDWRequestKey: Failed to read request_key.", e);
		}
		return requestKey;
	}

	protected PreparedStatement getCreateSessionKeyPreparedStatement(Connection connection, String insertSessionQuery)
			throws SQLException {
		// Asks the driver for generated keys without naming a column; OracleDatabaseQuery
		// overrides this to name session_key.
		return connection.prepareStatement(insertSessionQuery, Statement.RETURN_GENERATED_KEYS);
	}

	protected PreparedStatement getCreateRequestKeyPreparedStatement(Connection connection, String insertRequestQuery)
			throws SQLException {
		return connection.prepareStatement(insertRequestQuery, Statement.RETURN_GENERATED_KEYS);
	}

	/**
	 * Takes the holder's single key, narrows it with longValue and wraps that in a BigInteger.
	 */
	protected BigInteger getKey(KeyHolder keyHolder) {
		return BigInteger.valueOf(keyHolder.getKey().longValue());
	}

	protected BigInteger getSessionKey(KeyHolder keyHolder) {
		return getKey(keyHolder);
	}

	protected BigInteger getRequestKey(KeyHolder keyHolder) {
		return getKey(keyHolder);
	}

	/**
	 * Removes every hyphen before calling GeneralUtils.md5Spring, so "ab-cd" and "abcd" hash the
	 * same.
	 */
	protected static String getHashCode(String key) {
		return GeneralUtils.md5Spring(key.replaceAll("-", ""));
	}

	/**
	 * Locks the shared static cache so that puts from different instances are serialized.
	 */
	protected static void updateSessionKeyCache(String key, BigInteger value) {
		synchronized (sessionKeysCache) {
			sessionKeysCache.put(key, value);
		}
	}

	/**
	 * An instance method, but it locks the static request cache, so the lock is shared by all
	 * instances.
	 */
	protected void updateRequestKeyCache(String key, BigInteger value) {
		synchronized (requestKeysCache) {
			requestKeysCache.put(key, value);
		}
	}

}
