package com.wellato.metrics.framework.db.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds the generated keys of one update: one map a returned row, column name to value. The list
 * is mutable, since the template clears and fills it.
 */
public class GeneratedKeyHolder implements KeyHolder {

	private final List<Map<String, Object>> keyList = new ArrayList<>();

	/**
	 * The single generated key, or null when none came back. A row with several columns gives the
	 * first numeric one.
	 */
	@Override
	public Number getKey() {
		for (Object value : getKeys().values()) {
			if (value instanceof Number) {
				return (Number) value;
			}
		}
		return null;
	}

	/**
	 * The columns of the first returned row, or an empty map.
	 */
	@Override
	public Map<String, Object> getKeys() {
		return keyList.isEmpty() ? Collections.emptyMap() : keyList.get(0);
	}

	@Override
	public List<Map<String, Object>> getKeyList() {
		return keyList;
	}
}
