/*
 * Tests, without a database, of the helpers that processing relies on: message type detection, sid
 * format checks, timestamp offsets, the order in which configurations apply, and InMemoryCache
 * expiry and size limits.
 */
package com.wellato.metrics.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.MapConfiguration;

import org.junit.jupiter.api.Test;

/**
 * Rules that message processing rests on and that need no database.
 */
class MessageRulesTest {

	@Test
	void messageTypePrecedence() {
		// RegisterKonySession decides the type even when sdktype is API and plat is iot.
		assertEquals("middleware_sessions",
				MessageUtils.getMessageType("{\"svcid\":\"RegisterKonySession\",\"sdktype\":\"API\",\"plat\":\"iot\"}"));
		// svcid with sdktype API gives api_requests, even though plat is IoT.
		assertEquals("api_requests", MessageUtils.getMessageType("{\"svcid\":\"s\",\"sdktype\":\"API\",\"plat\":\"IoT\"}"));
		// With psvcid and no svcid, sdktype API gives a sub-request.
		assertEquals("api_sub_requests", MessageUtils.getMessageType("{\"sdktype\":\"API\",\"psvcid\":\"p\"}"));
		// A plat of IoT-Linux gives iot.
		assertEquals("iot", MessageUtils.getMessageType("{\"plat\":\"IoT-Linux\",\"psvcid\":\"p\"}"));
		// sdktype "api" in lower case does not count as API.
		assertEquals("middleware_sub_requests", MessageUtils.getMessageType("{\"sdktype\":\"api\",\"psvcid\":\"p\"}"));
		assertEquals("middleware_requests", MessageUtils.getMessageType("{\"svcid\":\"getAccounts\",\"plat\":\"android\"}"));
		// Text that cannot be parsed gives null.
		assertNull(MessageUtils.getMessageType("{not json"));
	}

	@Test
	void sidIsOneToAHundredHexDigitsOrDashes() {
		// An empty result means valid; upper-case and lower-case hex and dashes are all accepted.
		assertEquals("", JsonValidation.validateSid("5e55a0e1-AB01-4f00-9c3d-000000000001"));
		// The cases are empty, a space, letters that are not hex, and 101 characters. The third
		// argument names the failing sid.
		for (String sid : new String[] { "", "5e55a0e1 0001", "xyz", "a".repeat(101) }) {
			assertEquals("sid is not a valid format", JsonValidation.validateSid(sid), sid);
		}
	}

	@Test
	void timestampWithOffsetIsShiftedAgainstItsSign() {
		// +05:30 is subtracted: 10:00 minus 5:30 gives 04:30.
		assertEquals(Timestamp.valueOf("2026-12-17 04:30:00"), DateUtils.parseTimestamp("2026-12-17 10:00:00+05:30"));
		// -02:15 is added, giving 12:15; the trailing z is accepted.
		assertEquals(Timestamp.valueOf("2026-12-17 12:15:00"), DateUtils.parseTimestamp("2026-12-17 10:00:00-02:15z"));
		assertEquals(Timestamp.valueOf("2026-12-17 10:00:00"), DateUtils.parseTimestamp("2026-12-17 10:00:00"));
		// The fraction .250 is kept and shifted with the time.
		assertEquals(Timestamp.valueOf("2026-12-17 04:30:00.25"), DateUtils.parseTimestamp("2026-12-17 10:00:00.250+05:30"));
		assertEquals(Timestamp.valueOf("2026-12-17 10:00:00.125"), DateUtils.parseTimestamp("2026-12-17 10:00:00.125"));
		// Any other date format gives null.
		assertNull(DateUtils.parseTimestamp("17/12/2026"));
	}

	@Test
	void settingsOfALaterConfigurationWinInTheSystemPropertiesAndTheResult() {
		// Both configurations set metrics.rule; the second one wins.
		CompositeConfiguration applied = SystemConfig.init(new MapConfiguration(Map.of("metrics.rule", "first")),
				new MapConfiguration(Map.of("metrics.rule", "second")));
		assertEquals("second", System.getProperty("metrics.rule"));
		assertEquals("second", applied.getString("metrics.rule"));
	}

	@Test
	void cacheEntriesExpireAfterTheirTimeToLive() throws InterruptedException {
		// The 150 ms sleep relies on the first argument being the time to live in milliseconds;
		// the third is the item limit, as the next test shows with 2.
		InMemoryCache<String, String> cache = new InMemoryCache<>(100, 60_000, 10);
		cache.put("k", "v");
		assertEquals("v", cache.get("k"));
		Thread.sleep(150);
		assertFalse(cache.contains("k"));
		assertNull(cache.get("k"));
	}

	@Test
	void cacheKeepsAtMostMaxItemsDroppingTheLeastRecentlyUsed() {
		InMemoryCache<String, Integer> cache = new InMemoryCache<>(60_000, 60_000, 2);
		cache.put("a", 1);
		cache.put("b", 2);
		// Reading a makes b the least recently used entry, so adding c drops b.
		cache.get("a");
		cache.put("c", 3);
		assertTrue(cache.contains("a"));
		assertFalse(cache.contains("b"));
		assertTrue(cache.contains("c"));
	}
}
