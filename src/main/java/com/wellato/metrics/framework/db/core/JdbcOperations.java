package com.wellato.metrics.framework.db.core;

import com.wellato.metrics.db.support.PreparedStatementArgumentSetter;
import com.wellato.metrics.exception.SQLIntegrityViolationException;
import com.wellato.metrics.framework.db.schema.KeyHolder;
import com.wellato.metrics.framework.db.schema.RowMapper;
import com.wellato.metrics.framework.db.schema.SqlOutParamMapper;
import com.wellato.metrics.framework.db.schema.SqlParameter;
import com.wellato.metrics.framework.db.support.BatchPreparedStatementSetter;
import com.wellato.metrics.framework.db.support.CallableStatementCallback;
import com.wellato.metrics.framework.db.support.CallableStatementCreator;
import com.wellato.metrics.framework.db.support.PreparedStatementCallback;
import com.wellato.metrics.framework.db.support.PreparedStatementCreator;
import com.wellato.metrics.framework.db.support.ResultSetExtractor;
import com.wellato.metrics.framework.db.support.StatementCallback;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Interface specifying a basic set of JDBC operations.
 */
public interface JdbcOperations {

	/**
	 * Issue a single SQL execute, typically a DDL statement.
	 * @param sql
	 *            static SQL to execute
	 * @throws SQLException
	 *             if there is any problem
	 */
	void execute(String sql) throws SQLException;

	/**
	 * Execute a JDBC data access operation, implemented as callback action
	 * working on a JDBC PreparedStatement.
	 * @param action
	 *            callback object that specifies the action
	 * @return a result object returned by the action, or <code>null</code> if
	 *         none
	 * @throws SQLException
	 *             if there is any problem
	 */
	<T> T execute(String sql, PreparedStatementCallback<T> action) throws SQLException;

	/**
	 * Execute a JDBC data access operation, implemented as callback action
	 * working on a JDBC Statement. This allows for implementing arbitrary data
	 * access operations, but saves the application from dealing with JDBC API
	 * directly.
	 * @param action
	 *            callback object that specifies the action
	 * @return a result object returned by the action, or <code>null</code> if
	 *         none
	 * @throws SQLException
	 *             if there is any problem.
	 */
	<T> T execute(StatementCallback<T> action) throws SQLException;

	/**
	 * Issue a single SQL update operation (such as an insert, update or delete
	 * statement).
	 * @param sql
	 *            static SQL to execute
	 * @return the number of rows affected
	 * @throws SQLException
	 *             if there is any problem
	 */
	int update(String sql) throws SQLException;

	/**
	 * Issue an update statement using a PreparedStatementCreator to provide SQL
	 * and any required parameters. Generated keys are put in a holder.
	 * @param psc
	 *            callback handling the creation of a PreparedStatement
	 * @param generatedKeyHolder
	 *            a KeyHolder that will hold the generated keys. The list will
	 *            contain a single Map with all of the generated keys
	 * @return the number of rows affected
	 * @throws SQLException
	 *             if there is any problem
	 */
	int update(PreparedStatementCreator psc, final KeyHolder generatedKeyHolder) throws SQLException;

	/**
	 * Issue a single SQL update operation (such as an insert, update or delete
	 * statement) using the supplied arguments.
	 * @param sql
	 *            SQL containing bind parameters
	 * @param args
	 *            arguments to bind to the query
	 * @return the number of rows affected
	 * @throws SQLException
	 *             if there is any problem
	 */
	int update(final String sql, Object... args) throws SQLException;

	/**
	 * Query using a simple jdbc statement and a ResultSetExtractor.
	 * @param sql
	 *            SQL query to execute
	 * @param rse
	 *            object that will extract all rows of results
	 * @return an arbitrary result object, as returned by the ResultSetExtractor
	 * @throws SQLException
	 *             if there is any problem executing the query
	 */
	<T> T query(String sql, ResultSetExtractor<T> rse) throws SQLException;

	/**
	 * Query using a prepared statement and a ResultSetExtractor.
	 * @param sql
	 *            SQL query to execute
	 * @param pss
	 *            object that knows how to set values on the prepared statement.
	 *            If this is null, the SQL will be assumed to contain no bind parameters.
	 * @param rse
	 *            object that will extract all rows of results
	 * @return an arbitrary result object, as returned by the ResultSetExtractor
	 * @throws SQLException
	 *             if there is any problem executing the query
	 */
	<T> T query(String sql, PreparedStatementArgumentSetter pss, ResultSetExtractor<T> rse) throws SQLException;

	/**
	 * Query using a simple jdbc statement and a RowMapper.
	 * @param sql
	 *            SQL query to execute
	 * @param rowMapper
	 *            object that will map one object per row
	 * @return the result List, containing mapped objects
	 * @throws SQLException
	 *             if there is any problem executing the query
	 */
	<T> List<T> query(String sql, RowMapper<T> rowMapper) throws SQLException;

	/**
	 * Query using a prepared statement, binding the given arguments.
	 * @param sql
	 *			SQL query to execute
	 * @param args
	 *            arguments to bind to the query
	 * @param rse
	 *            object that will extract results
	 * @return an arbitrary result object, as returned by the ResultSetExtractor
	 * @throws SQLException
	 *             if there is any problem executing the query
	 */
	<T> T query(String sql, final Object[] args, final ResultSetExtractor<T> rse) throws SQLException;

	/**
	 * Query using a prepared statement and a RowMapper.
	 * @param args
	 *            arguments to bind to the query
	 * @param sql
	 *            the SQL query to execute
	 * @param rowMapper
	 *            object that will map one object per row
	 * @return the result List, containing mapped objects
	 * @throws SQLException
	 *             if there is any problem executing the query
	 */
	<T> List<T> query(String sql, RowMapper<T> rowMapper, Object... args) throws SQLException;

	/**
	 * Executes a procedure using the supplied parameters, declared parameters, and the mapper.
	 * @param csc
	 *            the CallableStatementCreator for creating the call to the procedure. May not be {@code null}.
	 * @param declaredParameters
	 *            list of declared parameters in the database procedure
	 * @param mapper
	 *            mapper object to build output parameters. May not be {@code null}.
	 * @return the out parameters mapped by {@code mapper}.
	 * @throws SQLIntegrityViolationException
	 *             if there is any problem executing the query
	 */
	<T> T call(CallableStatementCreator csc, List<SqlParameter> declaredParameters, SqlOutParamMapper<T> mapper) throws SQLIntegrityViolationException;

	/**
	 * Execute multiple SQL statements using the passed-in SQL as a
	 * PreparedStatement and passing in parameters generated by the given
	 * BatchPreparedStatementSetter.
	 * @param pss
	 *            object to set parameters on the PreparedStatement created by
	 *            this method
	 * @return an array of the number of rows affected by each statement
	 * @throws SQLException
	 *             if there is an error executing a batch
	 */
	int[] batchUpdate(String sql, BatchPreparedStatementSetter pss, Map<Integer, Exception> exceptionsMap) throws SQLException;

	/**
	 * Execute a JDBC data access operation, implemented as callback action
	 * working on a JDBC CallableStatement. This allows for implementing
	 * arbitrary data access operations.
	 * @param csc
	 *            a callback that creates a CallableStatement given a Connection
	 * @param action
	 *            a callback that specifies action
	 * @return a result object returned by the action, or <code>null</code> if none
	 * @throws SQLIntegrityViolationException
	 *             if there is any problem
	 */
	<T> T execute(CallableStatementCreator csc, CallableStatementCallback<T> action, SqlOutParamMapper<T> mapper) throws SQLIntegrityViolationException;
}
