package com.wellato.metrics.framework.db.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the generated keys of one update: one map a returned row, column name to value. The list
 * is mutable, since the template clears and fills it.
 */
public class GeneratedKeyHolder implements KeyHolder {

	private final List<Map<String, Object>> keyList = new ArrayList<>();

	/**
	 * The first column of the first returned row, or null when no key came back.
	 */
	@Override
	public Number getKey() {
		Iterator<Object> values = getKeys().values().iterator();
		return values.hasNext() ? (Number) values.next() : null;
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
