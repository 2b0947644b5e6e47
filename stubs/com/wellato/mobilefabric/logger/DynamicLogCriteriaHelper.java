package com.wellato.mobilefabric.logger;

/**
 * Stand-in for the maker's criteria helper: a criteria names the key whose level a message may
 * override.
 */
public final class DynamicLogCriteriaHelper {

	private DynamicLogCriteriaHelper() {
	}

	public static Criteria buildClientOverrideLogCriteria(String key, boolean enabled) {
		return new Criteria(key, enabled);
	}

	/** A key and whether a client may override the level under it. */
	public static final class Criteria {
		final String key;
		final boolean enabled;

		Criteria(String key, boolean enabled) {
			this.key = key;
			this.enabled = enabled;
		}
	}
}
