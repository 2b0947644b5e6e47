/*
 * Tests on MariaDB for settings read when a MessageProcessing is built: each row of
 * metrics_configuration becomes a system property, and the geolocation switch fills the eight geo
 * columns from geolocations_ip4. The geo helper sends one message of the table's kind from the
 * given address and returns that row's geo columns in GEO_COLUMNS order. The switch only takes
 * effect on a processing built after its row is inserted.
 */
package com.wellato.metrics;

import static com.wellato.metrics.ReportsDatabase.apiRequest;
import static com.wellato.metrics.ReportsDatabase.newId;
import static com.wellato.metrics.ReportsDatabase.request;
import static com.wellato.metrics.ReportsDatabase.row;
import static com.wellato.metrics.ReportsDatabase.session;
import static com.wellato.metrics.ReportsDatabase.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Settings on MariaDB: rows of metrics_configuration become system properties when the
 * caller builds MessageProcessing, and the geolocation switch among them fills the geo columns.
 */
class MariaDbSettingsTest extends MariaDbTest {

	/**
	 * This order fixes the positions in the list that geo returns; index 2 is city.
	 */
	private static final List<String> GEO_COLUMNS = List.of("country", "region", "city", "zip", "lat", "lon", "dmacd", "areacd");

	@Test
	void configurationRowsBecomeSystemProperties() throws Exception {
		update(dataSource, "INSERT INTO metrics_configuration (name, value) VALUES (?, ?)",
				"metrics.test.setting", "from the table");
		// Only the constructor's side effect is checked, and the instance is thrown away.
		new MessageProcessing(dataSource, "mariadb");
		assertEquals("from the table", System.getProperty("metrics.test.setting"));
	}

	@Test
	void geolocationFillsTheGeoColumnsWhenTheSwitchIsOn() throws Exception {
		// Two address ranges with their places. The assertions below show which addresses fall in
		// each.
		update(dataSource, "INSERT INTO geolocations_ip4 VALUES (167772160, 184549375, 'US', 'California', 'San Jose', '95112', 37.3394, -121.895, '807', '408'),"
				+ " (3232235520, 3232301055, 'DE', 'Berlin', 'Berlin', '10115', 52.52, 13.405, '0', '030')");
		// The processing from MariaDbTest was built before the switch existed, so every geo column
		// stays null.
		assertEquals(Arrays.asList(null, null, null, null, null, null, null, null), geo("middleware_requests", "10.1.2.3"));

		update(dataSource, "INSERT INTO metrics_configuration (name, value) VALUES ('KONY_METRICS_GEOLOCATIONS_SUPPORT', 'true')");
		// This replaces the shared static processing, so every later geo call in the class sees
		// the switch turned on.
		processing = new MessageProcessing(dataSource, "mariadb");
		// Longitude is read back as -121.8950 (scale four), and dmacd as the integer 807.
		assertEquals(Arrays.asList("US", "California", "San Jose", "95112", new BigDecimal("37.3394"), new BigDecimal("-121.8950"), 807, "408"),
				geo("middleware_requests", "10.1.2.3"));
		// The lookup also applies to API requests and to sessions.
		assertEquals("Berlin", geo("api_requests", "192.168.1.1").get(2));
		assertEquals("Berlin", geo("middleware_sessions", "192.168.255.255").get(2));
		// An address in neither range gives all nulls.
		assertEquals(Arrays.asList(null, null, null, null, null, null, null, null), geo("middleware_requests", "11.0.0.1"));
		// An address of only three parts gives all nulls.
		assertEquals(Arrays.asList(null, null, null, null, null, null, null, null), geo("middleware_requests", "10.1.2"));
		// addProperty stores a null rip as JSON null.
		assertEquals(Arrays.asList(null, null, null, null, null, null, null, null), geo("middleware_sessions", null));
	}

	/**
	 * Sends a message of the table's kind from the address and returns its stored geo columns.
	 */
	private static List<Object> geo(String table, String rip) throws Exception {
		// Any table name other than these two gets a middleware request.
		JsonObject message = "middleware_sessions".equals(table) ? session(newId())
				: "api_requests".equals(table) ? apiRequest(newId()) : request(newId(), newId());
		message.addProperty("rip", rip);
		// row fails unless the message produced exactly one row.
		Map<String, Object> row = row(dataSource, "SELECT * FROM " + table + " WHERE bid = ?", processing.processMessage(message.toString()));
		// row::get gives null both for a null column and for a missing one.
		return Arrays.asList(GEO_COLUMNS.stream().map(row::get).toArray());
	}
}
