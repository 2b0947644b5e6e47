/*
 * Runs SQL against a DataSource through callbacks. Most query and update overloads turn SQL text
 * and arguments into a PreparedStatementCreator or argument setter, then funnel into
 * execute(PreparedStatementCreator, PreparedStatementCallback). That method opens a connection for
 * the call, builds the statement, runs the callback and closes both. Rows are mapped through
 * RowMapperResultSetReader, stored procedure output goes through the base class's callable
 * execute, and generated keys are copied into a caller's KeyHolder. SQL failures on the central
 * path become DuplicateKeyException or SQLIntegrityViolationException, while the argument-based
 * update and updateForAzureSynapse open their own connection and let SQLException through.
 */
package com.wellato.metrics.framework.db;

import com.wellato.metrics.db.support.PreparedStatementArgumentSetter;
import com.wellato.metrics.exception.DuplicateKeyException;
import com.wellato.metrics.exception.SQLIntegrityViolationException;
import com.wellato.metrics.framework.db.core.DatabaseConnectionManager;
import com.wellato.metrics.framework.db.core.RowMapperResultSetReader;
import com.wellato.metrics.framework.db.schema.KeyHolder;
import com.wellato.metrics.framework.db.schema.RowMapper;
import com.wellato.metrics.framework.db.schema.SqlOutParamMapper;
import com.wellato.metrics.framework.db.schema.SqlOutParameter;
import com.wellato.metrics.framework.db.schema.SqlParameter;
import com.wellato.metrics.framework.db.support.BatchPreparedStatementSetter;
import com.wellato.metrics.framework.db.support.CallableStatementCallback;
import com.wellato.metrics.framework.db.support.CallableStatementCreator;
import com.wellato.metrics.framework.db.support.PreparedStatementCallback;
import com.wellato.metrics.framework.db.support.PreparedStatementCreator;
import com.wellato.metrics.framework.db.support.ResultSetExtractor;
import com.wellato.metrics.framework.db.utils.JdbcUtils;
import com.wellato.mobilefabric.temenos.Logger;

import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class MetricsJdbcTemplate extends AbstractJdbcTemplate {

	private static final Logger LOGGER = Logger.getLogger(MetricsJdbcTemplate.class);

	public MetricsJdbcTemplate(DataSource dataSource) {
		setDataSource(dataSource);
	}
	
	@Override
	public <T> T query(final String sql, final ResultSetExtractor<T> rse) throws SQLException {
		if (LOGGER.D().isDebugEnabled()) {
			LOGGER.D().debugLog(Logger.T, "Executing SQL query {}", sql);
		}
		return executeQuery(sql, rse);
	}

	@Override
	public void execute(String sql) throws SQLException {
		LOGGER.D().debugLog(Logger.T, "Executing SQL statement {}", sql);
		super.execute(sql);
	}

	@Override
	public int update(String sql) throws SQLException {
		if (LOGGER.D().isDebugEnabled()) {
			LOGGER.D().debugLog(Logger.T, "Executing SQL update {}", sql);
		}
		int rows = super.update(sql);
		if (LOGGER.D().isDebugEnabled()) {
			LOGGER.D().debugLog(Logger.T, "SQL update affected {} rows", rows);
		}
		return rows;
	}

	@Override
	public <T> T execute(final String sql, final PreparedStatementCallback<T> action) throws SQLException {
		// Wraps the SQL in the base class's simple creator, so the call goes through the
		// translating execute further down.
		return execute(getSimplePreparedStatementCreator(sql), action);
	}

	@Override
	public <T> List<T> query(String sql, RowMapper<T> rowMapper) throws SQLException {
		return query(sql, new RowMapperResultSetReader<>(rowMapper));
	}

	@Override
	public <T> List<T> query(String sql, RowMapper<T> rowMapper, Object... args) throws SQLException {
		// The arguments become a PreparedStatementArgumentSetter, so this ends in the
		// creator-based query that binds them before executing.
		return query(sql, args, new RowMapperResultSetReader<>(rowMapper));
	}

	@Override
	public <T> T query(String sql, final Object[] args, final ResultSetExtractor<T> rse) throws SQLException {
		return query(sql, getPreparedStatementArgumentSetter(args), rse);
	}

	@Override
	public int update(final String sql, Object... args) throws SQLException {
		// This goes to the private execute at the end of this class, not the translating one, so a
		// failed update surfaces as the raw SQLException.
		return execute(sql, getPreparedStatementArgumentSetter(args));
	}

	@Override
	public int[] batchUpdate(String sql, final BatchPreparedStatementSetter pss, final Map<Integer, Exception> invalidMessages) throws SQLException {
		LOGGER.D().debugLog(Logger.T, "Executing SQL batch update {}", sql);
		return execute(sql, new PreparedStatementCallback<int[]>() {
			@Override
			public int[] executePreparedStatement(PreparedStatement ps) throws BatchUpdateException, SQLException {
				// The batch size comes from the setter; with BatchPreparedStatement it is 1, so
				// only index 0 is set.
				int batchSize = pss.getBatchSize();
				if (JdbcUtils.supportsBatchUpdates(ps.getConnection())) {
					for (int i = 0; i < batchSize; i++) {
						// A row whose values cannot be set or added is recorded under its index in
						// invalidMessages and left out of the batch, so the other rows still run;
						// for example, with five rows and row 2 failing, executeBatch returns four
						// counts and the positions after 2 shift by one.
						try{							
							pss.setValues(ps, i);
							ps.addBatch();
						}catch (Exception exception) {
							invalidMessages.put(i, exception);
						}
						
					}
					return ps.executeBatch();
				} else {
					// When the driver has no batch support, each row runs as its own update; here
					// a failing row throws at once and nothing is recorded in invalidMessages.
					List<Integer> rowsAffected = new ArrayList<>();
					for (int i = 0; i < batchSize; i++) {
						pss.setValues(ps, i);
						rowsAffected.add(ps.executeUpdate());
					}
					// Copies the boxed counts into the same int array shape that executeBatch
					// returns in the other branch.
					int[] rowsAffectedArray = new int[rowsAffected.size()];
					for (int i = 0; i < rowsAffectedArray.length; i++) {
						rowsAffectedArray[i] = rowsAffected.get(i);
					}
					return rowsAffectedArray;
				}
			}
		});
	}

	@Override
	public <T> T query(String sql, final PreparedStatementArgumentSetter pss, final ResultSetExtractor<T> rse)
			throws SQLException {
		return query(getSimplePreparedStatementCreator(sql), pss, rse);
	}

	@Override
	public <T> T call(CallableStatementCreator csc, List<SqlParameter> declaredParameters,
			SqlOutParamMapper<T> mapper) throws SQLIntegrityViolationException {
		String sql=getQuery(csc);
		// getQuery may give null, which is logged as an empty string.
		LOGGER.D().debugLog(Logger.T, "Calling stored procedure {}", sql != null ? sql : "");
		
		return execute(csc, new CallableStatementCallback<T>(){
			
			@Override
			public T executeCallStatement(CallableStatement cs) throws SQLException {
				cs.execute();
	
				Map<String, Object> returnedResults = new HashMap<>();
				// The index advances for every declared parameter, in or out, so it follows
				// placeholder order; for [in a, out b, in c, out d] the values at positions 2 and
				// 4 are stored under b and d.
				int sqlColIndx = 1;
				for (SqlParameter param : declaredParameters) {
					if (param instanceof SqlOutParameter) {
						returnedResults.put(param.getName(), cs.getObject(sqlColIndx));
					}
					sqlColIndx++;
				}
				return mapper.mapParameters(returnedResults);
			}
		}, mapper);
	}
	
	/**
	 * Query using a prepared statement, allowing for a PreparedStatementSetter and a
	 * ResultSetExtractor.
	 * @param psc
	 *            a callback that creates a PreparedStatement given a
	 *            Connection
	 * @param pss
	 *            a callback that knows how to set values on the prepared
	 *            statement. If this is null, the SQL will be assumed to contain
	 *            no bind parameters.
	 * @param rse
	 *            a callback that will extract results
	 * @return an arbitrary result object, as returned by the
	 *         ResultSetExtractor
	 * @throws SQLException
	 */
	public <T> T query(PreparedStatementCreator psc, final PreparedStatementArgumentSetter pss,
			final ResultSetExtractor<T> rse) throws SQLException {
		LOGGER.D().debugLog(Logger.T, "Executing prepared SQL query");
		return execute(psc, new PreparedStatementCallback<T>() {
			
			@Override
			public T executePreparedStatement(PreparedStatement ps) throws SQLException {
				ResultSet rs = null;
				try {
					// A null setter means the statement runs without binding anything.
					if (pss != null) {
						pss.setValues(ps);
					}
					rs = ps.executeQuery();
					return rse.extractData(rs);
				} finally {
					// The result set is closed even when extraction throws; the statement and
					// connection are closed by execute.
					JdbcUtils.closeResultSet(rs);
				}
			}
		});
	}

	@Override
	public int update(final PreparedStatementCreator psc, final KeyHolder generatedKeyHolder) throws SQLException {
		LOGGER.D().debugLog(Logger.T, "Executing SQL update and returning generated keys");
		return execute(psc, new PreparedStatementCallback<Integer>() {

			@Override
			public Integer executePreparedStatement(PreparedStatement ps) throws SQLException {
				int rows = ps.executeUpdate();
				List<Map<String, Object>> generatedKeys = generatedKeyHolder.getKeyList();
				// Clearing first means that afterwards the holder contains only keys produced by
				// this statement.
				generatedKeys.clear();

				// Each generated-key row is mapped with the column map row mapper and appended,
				// and try-with-resources closes the key result set.
				try (ResultSet keys = ps.getGeneratedKeys()) {
					if (keys != null) {
						RowMapperResultSetReader<Map<String, Object>> rse = new RowMapperResultSetReader<>(
								getColumnMapRowMapper(), 1);
						generatedKeys.addAll(rse.extractData(keys));
					}
				}
				if (LOGGER.D().isDebugEnabled()) {
					LOGGER.D().debugLog(Logger.T, "SQL update affected {} rows and returned {} keys", rows,
							generatedKeys.size());
				}
				return rows;
			}
		});
	}
	/**
	 * Runs the statement on its own connection and discards the row count; SQLException reaches
	 * the caller untranslated and nothing is logged.
	 */
	public void updateForAzureSynapse(PreparedStatementCreator psc) throws SQLException  {
			try (Connection con = DatabaseConnectionManager.getConnection(getDataSource());
					PreparedStatement ps = psc.createPreparedStatement(con)) {
				ps.executeUpdate();			
			}	
	}
	/**
	 * Execute a JDBC data access operation, implemented as callback action
	 * working on a JDBC PreparedStatement. Allows for implementation of
	 * arbitrary data access operations, including DDL operations.
	 * @param psc
	 *            callback that creates a JDBC PreparedStatement. Typically, or
	 *            at least by default, the creation of a statement instance
	 *            requires an SQL string to be passed in, so that is the
	 *            responsibility of the implementer of this interface
	 * @param action
	 *            callback that specifies action that works on the
	 *            PreparedStatement object
	 * @return a result object returned by the action, or <code>null</code> if
	 *         none
	 * @throws DuplicateKeyException
	 *             , SQLIntegrityViolationException -
	 *             there is any problem
	 */
	public <T> T execute(PreparedStatementCreator psc, PreparedStatementCallback<T> action)
			throws DuplicateKeyException, SQLIntegrityViolationException, BatchUpdateException {
		// The guard keeps getQuery from running when debug logging is off; on failure it is called
		// again for the exception.
		if (LOGGER.D().isDebugEnabled()) {
			String sql = getQuery(psc);
			LOGGER.D().debugLog(Logger.T, "Executing prepared SQL statement {}", sql != null ? sql : "");
		}
		try {
			// Resources close in reverse order, statement before connection, whether the callback
			// returns or throws.
			try (Connection con = DatabaseConnectionManager.getConnection(getDataSource())) {
				try (PreparedStatement ps = psc.createPreparedStatement(con)) {
					return action.executePreparedStatement(ps);
				}
			}
		}catch (BatchUpdateException be) {
			throw be;
		}
		catch (SQLException e) {
			String sql = getQuery(psc);
			// Any message containing duplicate, in any letter case, becomes DuplicateKeyException;
			// every other SQL failure becomes SQLIntegrityViolationException, and both carry the
			// SQL from getQuery.
			if (e.getMessage() != null && e.getMessage().toLowerCase().contains("duplicate")) {
				throw new DuplicateKeyException("PreparedStatementCallback: ", sql, e);
			}
			throw new SQLIntegrityViolationException("PreparedStatementCallback: ", sql, e);
		}
	}
	
	/**
	 * Binds arguments only when pss is non-null and returns the driver's update count;
	 * update(String, Object...) relies on it.
	 */
	private int execute(String sql, final PreparedStatementArgumentSetter pss) throws SQLException {
		int rows = 0;
		try (Connection con = DatabaseConnectionManager.getConnection(getDataSource());
				PreparedStatement ps = con.prepareStatement(sql);) {
			if (pss != null) {
				pss.setValues(ps);
			}
			rows = ps.executeUpdate();
		}
		return rows;
	}
}
