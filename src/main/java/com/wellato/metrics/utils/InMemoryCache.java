package com.wellato.metrics.utils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps each value for its time to live, counted from its put. A daemon timer drops expired
 * entries every timer interval; when maxItems are held, a put drops the least recently used one.
 */
public class InMemoryCache<K, V> {

	private final long timeToLiveMillis;

	private final Map<K, CacheEntry<V>> entries;

	public InMemoryCache(long timeToLiveMillis, long timerIntervalMillis, final int maxItems) {
		this.timeToLiveMillis = timeToLiveMillis;
		this.entries = new LinkedHashMap<K, CacheEntry<V>>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, CacheEntry<V>> eldest) {
				return size() > maxItems;
			}
		};
		new Timer("InMemoryCache-cleanup", true).schedule(new TimerTask() {
			@Override
			public void run() {
				removeExpired();
			}
		}, timerIntervalMillis, timerIntervalMillis);
	}

	public synchronized void put(K key, V value) {
		entries.put(key, new CacheEntry<>(value, System.currentTimeMillis() + timeToLiveMillis));
	}

	/**
	 * Null when the key is absent or its entry has expired.
	 */
	public synchronized V get(K key) {
		CacheEntry<V> entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.isExpired(System.currentTimeMillis())) {
			entries.remove(key);
			return null;
		}
		return entry.value;
	}

	public synchronized boolean contains(K key) {
		return get(key) != null;
	}

	private synchronized void removeExpired() {
		long now = System.currentTimeMillis();
		entries.values().removeIf(entry -> entry.isExpired(now));
	}

	private static final class CacheEntry<V> {
		private final V value;
		private final long expiresAt;

		CacheEntry(V value, long expiresAt) {
			this.value = value;
			this.expiresAt = expiresAt;
		}

		boolean isExpired(long now) {
			return now >= expiresAt;
		}
	}
}
