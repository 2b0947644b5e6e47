/*
 * Builds a stored-procedure call in JDBC escape syntax and hands it to the template along with the
 * declared parameters and the caller's mapper. Configuration is fluent: withProcedureName sets the
 * name and declareParameters fills the parameter list. Call execute after both, because the SQL
 * text and the bindings are derived from them at that moment.
 */
package com.wellato.metrics.framework.db.core;

import com.wellato.metrics.exception.SQLIntegrityViolationException;
import com.wellato.metrics.framework.db.MetricsJdbcTemplate;
import com.wellato.metrics.framework.db.schema.SqlOutParamMapper;
import com.wellato.metrics.framework.db.schema.SqlParameter;
import com.wellato.metrics.framework.db.support.CallableStatementCreator;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Calls a stored procedure through the template: one placeholder a declared parameter, in
 * declaration order. In values are taken from the map by parameter name, out parameters are
 * registered with their SQL type.
 */
public class SimpleJdbcProcedureCall implements JdbcProcedureOperations {

	private final MetricsJdbcTemplate jdbcTemplate;

	/**
	 * A parameter's position in this list is its placeholder index, and repeated declareParameters
	 * calls append to the list.
	 */
	private final List<SqlParameter> declaredParameters = new ArrayList<>();

	private String procedureName;

	public SimpleJdbcProcedureCall(MetricsJdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public SimpleJdbcProcedureCall withProcedureName(String procedureName) {
		this.procedureName = procedureName;
		return this;
	}

	@Override
	public SimpleJdbcProcedureCall declareParameters(SqlParameter... parameters) {
		declaredParameters.addAll(Arrays.asList(parameters));
		return this;
	}

	@Override
	public <T> T execute(Map<String, ?> inParameters, SqlOutParamMapper<T> mapper) throws SQLIntegrityViolationException {
		// For example, procedure p with three declared parameters gives {call p(?,?,?)}, and with
		// none it gives {call p()}.
		final String sql = "{call " + procedureName + "("
				+ String.join(",", Collections.nCopies(declaredParameters.size(), "?")) + ")}";
		return jdbcTemplate.call(new CallableStatementCreator() {

			@Override
			public CallableStatement createCallableStatement(Connection connection) throws SQLException {
				CallableStatement cs = connection.prepareCall(sql);
				int index = 1;
				for (SqlParameter param : declaredParameters) {
					// A parameter with an input value is bound from the map by its name, and a
					// name absent from the map binds null with the declared type. Any other
					// parameter is registered as an out parameter and takes no value.
					if (param.isInputValueProvided()) {
						cs.setObject(index, inParameters.get(param.getName()), param.getSqlType());
					} else {
						cs.registerOutParameter(index, param.getSqlType());
					}
					index++;
				}
				return cs;
			}

			@Override
			public String getQuery() {
				return sql;
			}
		}, declaredParameters, mapper);
	}
}
