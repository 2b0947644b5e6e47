/*
 * Each subclass calls start from a @BeforeAll method. It fills the static data source, processing
 * and type that every test here reads, and seeds one custom metric before MessageProcessing is
 * built. The tests send messages through processMessage or processMessages and read rows back by
 * the returned batch id to compare keys and stored values. closeDataSource releases the pool after
 * the class finishes.
 */
package com.wellato.metrics;

import static com.wellato.metrics.ReportsDatabase.json;
import static com.wellato.metrics.ReportsDatabase.newId;
import static com.wellato.metrics.ReportsDatabase.number;
import static com.wellato.metrics.ReportsDatabase.request;
import static com.wellato.metrics.ReportsDatabase.row;
import static com.wellato.metrics.ReportsDatabase.session;
import static com.wellato.metrics.ReportsDatabase.sessionKey;
import static com.wellato.metrics.ReportsDatabase.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * MessageProcessing built for a database type, on H2 in that type's compatibility mode and
 * loaded from that type's schema. Each subclass is one type, in a JVM of its own.
 */
abstract class H2DatabaseTypeTest {

	static BasicDataSource dataSource;
	static MessageProcessing processing;
	static String type;

	static void start(String dbType, String mode, String schema) throws Exception {
		type = dbType;
		dataSource = ReportsDatabase.h2(mode, schema);
		// Seeds metric balance for kaid KA1, eid E1 and aid A1, so a request's "balance" value has
		// a column to land in.
		update(dataSource, "INSERT INTO crpt_metric (kaid, eid, aid, name, dw_column_name, dtype) "
				+ "VALUES ('KA1', 'E1', 'A1', 'balance', 'metric_double1', 'double')");
		processing = new MessageProcessing(dataSource, dbType);
	}

	@AfterAll
	static void closeDataSource() throws Exception {
		dataSource.close();
	}

	@Test
	void sessionRequestWithEventAndMetricsAndAnInvalidMessageAreStoredWithTheirKeys() throws Exception {
		String sid = newId();
		String rid = newId();
		JsonObject request = request(sid, rid);
		request.add("events", json("{\"e\":[{\"evttype\":\"FormExit\",\"SID\":\"" + sid
				+ "\",\"ts\":\"2026-12-17 10:00:01\",\"metadata\":{\"formdur\":42}}]}").get("e"));
		request.add("metrics", json("{\"balance\":12.5}"));
		// Three messages in one batch: a session, a request carrying one event and one metric, and
		// an unparsable line. All of them share the returned batch id.
		String bid = processing.processMessages(List.of(session(sid).toString(), request.toString(), "{not json"));

		// The expected keys are read from the key tables and then compared with each row stored
		// for the batch.
		long sessionKey = sessionKey(dataSource, sid, "E1");
		long requestKey = number(row(dataSource, "SELECT request_key FROM dw_keys_request WHERE rid = ?", rid).get("request_key"));
		assertEquals(sessionKey, number(row(dataSource, "SELECT session_key FROM middleware_sessions WHERE bid = ?", bid).get("session_key")));
		Map<String, Object> stored = row(dataSource, "SELECT * FROM middleware_requests WHERE bid = ?", bid);
		assertEquals(List.of(sessionKey, requestKey), List.of(number(stored.get("session_key")), number(stored.get("request_key"))));
		assertEquals(requestKey, number(row(dataSource, "SELECT request_key FROM application_events WHERE bid = ?", bid).get("request_key")));
		assertEquals(42, number(row(dataSource, "SELECT formdur FROM application_form_detail WHERE bid = ?", bid).get("formdur")));
		Map<String, Object> metrics = row(dataSource, "SELECT * FROM custom_metrics_master WHERE bid = ?", bid);
		assertEquals(12.5, ((Number) metrics.get("metric_double1")).doubleValue());
		assertEquals(requestKey, number(metrics.get("request_key")));
		// The unparsable line is recorded under the same batch id with type invalid json, while
		// the other messages are still stored.
		assertEquals("invalid json", row(dataSource, "SELECT invalid_message_type FROM invalid_messages WHERE bid = ?", bid)
				.get("invalid_message_type"));
	}

	/**
	 * Geolocation through the stand-in of spr_getLocationsByIP on H2; on Azure Synapse, through its
	 * direct query. The address is above 128.0.0.0, so its number needs more than 31 bits.
	 */
	@Test
	void geolocationOfTheRequestsRipIsStored() throws Exception {
		// This range covers 200.1.2.3. 200 × 2^24 = 3355443200, and the rest of the address adds 1
		// × 65536 + 2 × 256 + 3 = 66051, giving 3355509251. That is above Integer.MAX_VALUE
		// (2147483647).
		update(dataSource, "INSERT INTO geolocations_ip4 VALUES (3355443200, 3372220415, 'BR', 'Sao Paulo', 'Campinas', '13010', -22.9056, -47.0608, '0', '019')");
		update(dataSource, "INSERT INTO metrics_configuration (name, value) VALUES ('KONY_METRICS_GEOLOCATIONS_SUPPORT', 'true')");
		// Rebuilt once the configuration row exists; the static field keeps this instance for any
		// test that runs later.
		processing = new MessageProcessing(dataSource, type);
		JsonObject message = request(newId(), newId());
		message.addProperty("rip", "200.1.2.3");
		Map<String, Object> stored = row(dataSource, "SELECT * FROM middleware_requests WHERE bid = ?", processing.processMessage(message.toString()));
		// Country, city and zip are compared as one list, so a failure shows all three values.
		assertEquals(List.of("BR", "Campinas", "13010"), List.of(stored.get("country"), stored.get("city"), stored.get("zip")));
		assertEquals(-22.9056, ((Number) stored.get("lat")).doubleValue());
	}
}
