/*
 * Contract for database-specific metrics access. Callers set the SQL bundle and create the JDBC
 * template first, then look up queries by key, run batches, record invalid messages, and create or
 * look up session and request keys. Only createRequestKey declares a bare Exception, so its
 * callers must handle more than SQLException.
 */
package com.wellato.metrics.db;

import com.google.gson.JsonArray;
import com.wellato.metrics.framework.db.MetricsJdbcTemplate;
import com.wellato.metrics.framework.db.core.BatchPreparedStatement;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Map;
import java.util.ResourceBundle;

import javax.sql.DataSource;

public interface DatabaseQuery {
    ResourceBundle getQueryResource();

    void setQueryResource(ResourceBundle queryResource);

    MetricsJdbcTemplate getMetricsJdbcTemplate();

    void createMetricsJdbcTemplate(DataSource dataSource);

    String getQuery(String queryKey);

    int updateInvalid(JsonArray invalid);

    BigInteger createSessionKey(String sid, String eid) throws SQLException;

    BigInteger createRequestKey(String rid, String eid, String ts, boolean isCacheRequired) throws Exception;

    /**
     * invalidMessages is passed in by the caller so that row-level failures can be reported
     * without failing the whole call.
     */
    int[] batchUpdate(String sql, BatchPreparedStatement bpss, Map<Integer, Exception> invalidMessages) throws SQLException;

    BigInteger getSessionKey(String sid, String eid);

    BigInteger getRequestKey(String rid, String eid, String ts);

}
