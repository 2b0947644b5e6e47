/*
 * Creates session and request keys on Azure Synapse by inserting a row and then reading the key
 * back with a separate select, since the statements used ask for no generated keys. A session key
 * is reused if it already exists, looked up through getSessionKey, before any insert. Session rows
 * are stored and selected by hashed sid and eid, while the cache key uses the raw values joined by
 * an underscore, for example sid "s1" and eid "e1" give "s1_e1". Request keys skip any existence
 * check and store rid, eid and ts unhashed. Cache updates are limited to keys that are not null.
 */
package com.wellato.metrics.db;

import com.wellato.metrics.exception.DuplicateKeyException;
import com.wellato.metrics.framework.db.support.AbstractPreparedStatementCreator;
import com.wellato.mobilefabric.temenos.Logger;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class AzureSynapseDatabaseQuery extends BaseDatabaseQuery {
    private static final Logger LOGGER = Logger.getLogger(AzureSynapseDatabaseQuery.class);

    /**
     * This method inserts DW session key into dw_keys_session table
     * 
     * @param sid
     * @param eid
     * @return
     * @throws DuplicateKeyException
     */
    @Override
    public BigInteger createSessionKey(String sid, String eid) throws DuplicateKeyException {
        // No unique key stops a second row here, so a key that is cached or stored already is
        // returned instead of inserting again.
        BigInteger existingKey = getSessionKey(sid, eid);
        if (existingKey != null) {
            return existingKey;
        }
        LOGGER.I().infoLog(Logger.T, "Inserting session_key in dw_keys_session table");
        String insertSessionQuery = getQuery("insert_dw_keys_session");
        // Both the insert and the select below use these hashes, so the stored row and the later
        // lookup agree.
        final String hashEid = getHashCode(eid);
        final String hashSid = getHashCode(sid);
        BigInteger sessionKey = null;
        try {
            getMetricsJdbcTemplate().updateForAzureSynapse(new AbstractPreparedStatementCreator(insertSessionQuery) {

                @Override
                public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                    PreparedStatement pst = getCreateSessionKeyPreparedStatement(connection, getQuery());
                    // Placeholder order is hashed sid first and hashed eid second, and must match
                    // the "insert_dw_keys_session" query.
                    pst.setString(1, hashSid);
                    pst.setString(2, hashEid);
                    return pst;
                }
            });

            // The key is read back in a second step because the insert statement returns no
            // generated key.
            sessionKey = selectFromDWSessionKey(hashSid, hashEid);
        } catch (SQLException e) {
            // Any SQLException, from the insert or from the read-back, is reported as
            // DuplicateKeyException.
            throw new DuplicateKeyException(e.getMessage(), e);
        }

        if (sessionKey != null) {
            updateSessionKeyCache(String.format("%s_%s", sid, eid), sessionKey);
        }

        return sessionKey;
    }

    /**
     * This method inserts DW request key into dw_keys_request table.
     * 
     * @param rid
     * @param eid
     * @param ts
     * @return
     */
    @Override
    public BigInteger createRequestKey(String rid, String eid, String ts, boolean isCacheRequired)
            throws Exception {
        // Unlike createSessionKey, no lookup for an existing key is made first, and any failure
        // propagates to the caller unwrapped.
        String insertRequestQuery = getQuery("insert_dw_keys_request");
        BigInteger requestKey = null;

        getMetricsJdbcTemplate().updateForAzureSynapse(new AbstractPreparedStatementCreator(insertRequestQuery) {

            @Override
            public PreparedStatement createPreparedStatement(Connection connection) throws SQLException {
                PreparedStatement pst = getCreateRequestKeyPreparedStatement(connection, getQuery());
                // Fills placeholders 1, 2 and 3 with rid, eid and ts, in the order the
                // "insert_dw_keys_request" query expects.
                int index = 1;
                pst.setString(index++, rid);
                pst.setString(index++, eid);
                pst.setString(index, ts);
                return pst;
            }
        });

        requestKey = selectFromDWRequestKey(rid, eid, ts);

        // Cached as "rid_eid_ts" only when the caller asks for it and a key was found.
        if (requestKey != null && isCacheRequired) {
            updateRequestKeyCache(String.format("%s_%s_%s", rid, eid, ts), requestKey);
        }

        return requestKey;
    }



    @Override
    protected PreparedStatement getCreateSessionKeyPreparedStatement(Connection connection, String insertSessionQuery)
            throws SQLException {
        // A plain prepared statement with no generated-key request, which is why the key is
        // selected after the insert.
        return connection.prepareStatement(insertSessionQuery);
    }

    @Override
    protected PreparedStatement getCreateRequestKeyPreparedStatement(Connection connection, String insertRequestQuery)
            throws SQLException {
        return connection.prepareStatement(insertRequestQuery);
    }
}
