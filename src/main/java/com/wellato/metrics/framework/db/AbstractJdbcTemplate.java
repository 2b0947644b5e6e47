/*
 * Base JDBC template that gets a connection for the configured data source from
 * DatabaseConnectionManager and runs a callback against a Statement or a CallableStatement.
 * Try-with-resources closes both before the result is returned. executeQuery, execute(String) and
 * update wrap their SQL in local StatementCallback classes that all pass through
 * execute(StatementCallback). The callable path turns SQLException into the unchecked
 * SQLIntegrityViolationException, with the SQL text recovered by getQuery, while the Statement
 * path lets SQLException propagate. Factory methods hand subclasses argument setters, a column-map
 * row mapper and a plain prepared-statement creator.
 */
package com.wellato.metrics.framework.db;

import com.wellato.metrics.db.support.PreparedStatementArgumentSetter;
import com.wellato.metrics.exception.SQLIntegrityViolationException;
import com.wellato.metrics.framework.db.core.DataSourceAccessor;
import com.wellato.metrics.framework.db.core.DatabaseConnectionManager;
import com.wellato.metrics.framework.db.core.JdbcOperations;
import com.wellato.metrics.framework.db.schema.RowMapper;
import com.wellato.metrics.framework.db.schema.SqlOutParamMapper;
import com.wellato.metrics.framework.db.support.CallableStatementCallback;
import com.wellato.metrics.framework.db.support.CallableStatementCreator;
import com.wellato.metrics.framework.db.support.PreparedStatementCreator;
import com.wellato.metrics.framework.db.support.ResultSetExtractor;
import com.wellato.metrics.framework.db.support.StatementCallback;
import com.wellato.metrics.schema.ColumnMapRowMapper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

public abstract class AbstractJdbcTemplate extends DataSourceAccessor implements JdbcOperations {
	
	@Override
	public <T> T execute(StatementCallback<T> action) throws SQLException {
        T result = null;
        try (Connection con = DatabaseConnectionManager.getConnection(getDataSource());
                Statement stmt = con.createStatement()) {
            // The result is taken before the statement and connection close, so the callback must
            // not return anything that still needs them open.
            result = action.executeStatement(stmt);
        }
        return result;
    }
	
	@Override
	public <T> T execute(final CallableStatementCreator csc,
			final CallableStatementCallback<T> action, final SqlOutParamMapper<T> mapper) throws SQLIntegrityViolationException {
		try {
			T result;
			try (Connection con = DatabaseConnectionManager.getConnection(getDataSource());
					CallableStatement cs = csc.createCallableStatement(con)) {
				result = action.executeCallStatement(cs);
			}
			return result;
		} catch (SQLException e) {
			// Resources are already closed here. The SQL text comes from the creator so that the
			// exception message names the failing call.
			final String sql = getQuery(csc);
			throw new SQLIntegrityViolationException("CallableStatementCallback: ", sql, e);
		}
	}
	
	protected <T> T executeQuery(final String sql, final ResultSetExtractor<T> rse) throws SQLException {
		class QueryStatementCallback implements StatementCallback<T> {
			@Override
			public T executeStatement(Statement stmt) throws SQLException {
				// The ResultSet closes once extractData returns, so the extractor must read all it
				// needs inside that call.
				try (ResultSet rs = stmt.executeQuery(sql)) {
					return rse.extractData(rs);
				}
			}
		}
		
		return execute(new QueryStatementCallback());
	}
	
	@Override
	public void execute(final String sql) throws SQLException {
		class ExecuteStatementCallback implements StatementCallback<Boolean> {
			@Override
			public Boolean executeStatement(Statement stmt) throws SQLException {
				// The boolean result, true when the first result is a ResultSet, is discarded by
				// execute(String).
				return stmt.execute(sql);
			}
		}
		
		execute(new ExecuteStatementCallback());
	}
	
	@Override
	public int update(final String sql) throws SQLException {
		class UpdateStatementCallback implements StatementCallback<Integer> {
			@Override
			public Integer executeStatement(Statement stmt) throws SQLException {
				// Returns the affected-row count from executeUpdate through to update's caller.
				return stmt.executeUpdate(sql);
			}
		}
		return execute(new UpdateStatementCallback());
	}
	
	/**
	 * PreparedStatementCreator is checked first, so an object implementing both interfaces yields
	 * its prepared query. Anything else, including null, gives null.
	 */
	protected static String getQuery(Object stmtCreator) {
        if (stmtCreator instanceof PreparedStatementCreator) {
            return ((PreparedStatementCreator)stmtCreator).getQuery();
        }
        else if (stmtCreator instanceof CallableStatementCreator) {
            return ((CallableStatementCreator)stmtCreator).getQuery();
        }
        return null;
    }
	
	protected PreparedStatementArgumentSetter getPreparedStatementArgumentSetter(Object[] args) {
		return new PreparedStatementArgumentSetter(args);
	}
	
	protected RowMapper<Map<String, Object>> getColumnMapRowMapper() {
		return new ColumnMapRowMapper();
	}
	
	protected SimplePreparedStatementCreator getSimplePreparedStatementCreator(String sql) {
		return new SimplePreparedStatementCreator(sql);
	}

	/**
	 * Prepares its fixed SQL on the given connection and binds no parameters, so callers must set
	 * any placeholders themselves.
	 */
	private static class SimplePreparedStatementCreator implements PreparedStatementCreator {

		private final String sql;

		SimplePreparedStatementCreator(String sql) {
			this.sql = sql;
		}

		@Override
		public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
			return con.prepareStatement(this.sql);
		}

		@Override
		public String getQuery() {
			return this.sql;
		}
		
	}
}
