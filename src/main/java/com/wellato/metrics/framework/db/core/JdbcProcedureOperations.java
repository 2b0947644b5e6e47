package com.wellato.metrics.framework.db.core;

import com.wellato.metrics.exception.SQLIntegrityViolationException;
import com.wellato.metrics.framework.db.schema.SqlOutParamMapper;
import com.wellato.metrics.framework.db.schema.SqlParameter;

import java.util.Map;

/**
 * Fluent setup for a stored procedure call: set the name, declare parameters over one or more
 * calls, then execute with input values in a map keyed by string.
 */
public interface JdbcProcedureOperations {

	/**
	 * Set the name of the stored procedure to call
	 */
	JdbcProcedureOperations withProcedureName(String procedureName);

	/**
	 * Register the parameters to be used in this call. This method can be called
	 * multiple times for ease of chaining.
	 */
	SimpleJdbcProcedureCall declareParameters(SqlParameter... parameter);

	/**
	 * Execute the stored procedure using the properties that have been set and the passed in parameters.
	 */
	<T> T execute(Map<String, ?> inParameters, SqlOutParamMapper<T> mapper)  throws SQLIntegrityViolationException;

}
