/*
 * Builds one result object from a map of named output values.
 */
package com.wellato.metrics.framework.db.schema;

import java.util.Map;

public interface SqlOutParamMapper<T> {

	T mapParameters(Map<String, Object> resultData);

}
