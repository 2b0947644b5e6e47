/*
 * Exposes generated keys as one number, one row map, or all rows.
 */
package com.wellato.metrics.framework.db.schema;

import java.util.List;
import java.util.Map;

public interface KeyHolder {

	Number getKey();

	Map<String, Object> getKeys();

	List<Map<String, Object>> getKeyList();

}
