package com.wellato.mobilefabric.logger;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.event.Level;

/**
 * Stand-in for the maker's dynamic log manager. A level set through a key that an enabled criteria
 * names holds for the calling thread until resetLevel; the stand-in Logger reads it.
 */
public final class DynamicLogManager {

	private static final ThreadLocal<Level> THREAD_LEVEL = new ThreadLocal<>();

	private final Set<String> keys = ConcurrentHashMap.newKeySet();

	private DynamicLogManager() {
	}

	/**
	 * The filter key names the manager; all managers of this stand-in share the thread level.
	 */
	public static DynamicLogManager create(String filterKey) {
		return new DynamicLogManager();
	}

	public DynamicLogManager add(DynamicLogCriteriaHelper.Criteria criteria) {
		if (criteria.enabled) {
			keys.add(criteria.key);
		}
		return this;
	}

	/**
	 * An unknown key or level name leaves the thread level as it is.
	 */
	public void matchAndSetLevel(String key, String level) {
		if (keys.contains(key)) {
			try {
				THREAD_LEVEL.set(Level.valueOf(level.trim().toUpperCase(Locale.ROOT)));
			} catch (IllegalArgumentException e) {
				// not a level name
			}
		}
	}

	public void resetLevel() {
		THREAD_LEVEL.remove();
	}

	public static Level getThreadLevel() {
		return THREAD_LEVEL.get();
	}
}
