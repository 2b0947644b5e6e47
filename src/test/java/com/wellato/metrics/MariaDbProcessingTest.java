/*
 * Registers six custom metrics for kaid KA1, eid E1 and aid A1, while the data source and
 * processing come from MariaDbTest. Each test builds messages with the ReportsDatabase helpers,
 * processes them, and finds its rows by the returned batch id. Expected keys are read from the key
 * tables and compared with the keys each stored row carries.
 */
package com.wellato.metrics;

import static com.wellato.metrics.ReportsDatabase.apiRequest;
import static com.wellato.metrics.ReportsDatabase.json;
import static com.wellato.metrics.ReportsDatabase.newId;
import static com.wellato.metrics.ReportsDatabase.number;
import static com.wellato.metrics.ReportsDatabase.request;
import static com.wellato.metrics.ReportsDatabase.row;
import static com.wellato.metrics.ReportsDatabase.rows;
import static com.wellato.metrics.ReportsDatabase.session;
import static com.wellato.metrics.ReportsDatabase.sessionKey;
import static com.wellato.metrics.ReportsDatabase.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Each message type and batch rule, through MessageProcessing built as the caller builds it, on MariaDB.
 */
class MariaDbProcessingTest extends MariaDbTest {

	@BeforeAll
	static void configureMetrics() throws Exception {
		// Six metrics, one per data type (double, string, long, boolean, date, timestamp), each in
		// its own metric_<type>1 column; the custom metrics test uses all of them.
		update(dataSource, "INSERT INTO crpt_metric (kaid, eid, aid, name, dw_column_name, dtype) VALUES "
				+ "('KA1', 'E1', 'A1', 'balance', 'metric_double1', 'double'), ('KA1', 'E1', 'A1', 'plan', 'metric_string1', 'string'), "
				+ "('KA1', 'E1', 'A1', 'visits', 'metric_long1', 'long'), ('KA1', 'E1', 'A1', 'premium', 'metric_boolean1', 'boolean'), "
				+ "('KA1', 'E1', 'A1', 'opened', 'metric_date1', 'date'), ('KA1', 'E1', 'A1', 'lastlogin', 'metric_timestamp1', 'timestamp')");
	}

	@Test
	void sessionMessageWritesASessionRowWithANewKey() throws Exception {
		String sid = newId();
		// processMessage returns the batch id, which the row lookup then uses to find the session
		// row.
		String bid = processing.processMessage(session(sid).toString());
		Map<String, Object> row = row(dataSource, "SELECT * FROM middleware_sessions WHERE bid = ?", bid);
		assertEquals(sid, row.get("sid"));
		assertEquals(sessionKey(dataSource, sid, "E1"), number(row.get("session_key")));
	}

	@Test
	void middlewareRequestGetsSessionAndRequestKeys() throws Exception {
		String sid = newId();
		String rid = newId();
		// No session message is sent, yet the request row must carry the session key looked up for
		// this sid and eid E1.
		String bid = processing.processMessage(request(sid, rid).toString());
		Map<String, Object> row = row(dataSource, "SELECT * FROM middleware_requests WHERE bid = ?", bid);
		assertEquals(sessionKey(dataSource, sid, "E1"), number(row.get("session_key")));
		assertEquals(number(row(dataSource, "SELECT request_key FROM dw_keys_request WHERE rid = ?", rid).get("request_key")),
				number(row.get("request_key")));
		assertEquals("getAccounts", row.get("svcid"));
		assertEquals("online", row.get("xmode"));
	}

	@Test
	void middlewareSubRequestIsStoredWithRequestKeyZero() throws Exception {
		JsonObject message = request(newId(), newId());
		// A psvcid makes the message a sub-request: it is stored in middleware_sub_requests with
		// request_key 0 rather than a generated key.
		message.addProperty("psvcid", "parentService");
		message.addProperty("psvcgroup", "parentGroup");
		String bid = processing.processMessage(message.toString());
		Map<String, Object> row = row(dataSource, "SELECT * FROM middleware_sub_requests WHERE bid = ?", bid);
		assertEquals(0, number(row.get("request_key")));
		assertEquals("parentService", row.get("psvcid"));
		assertEquals("parentGroup", row.get("psvcgroup"));
	}

	@Test
	void apiRequestGetsARequestKey() throws Exception {
		String rid = newId();
		// The stored key must be the one recorded in dw_keys_request under this message's rid.
		String bid = processing.processMessage(apiRequest(rid).toString());
		Map<String, Object> row = row(dataSource, "SELECT * FROM api_requests WHERE bid = ?", bid);
		assertEquals(number(row(dataSource, "SELECT request_key FROM dw_keys_request WHERE rid = ?", rid).get("request_key")),
				number(row.get("request_key")));
		assertEquals("9.2", row.get("sdkversion"));
	}

	@Test
	void apiSubRequestIsStored() throws Exception {
		JsonObject message = apiRequest(newId());
		message.addProperty("psvcid", "parentApi");
		String bid = processing.processMessage(message.toString());
		Map<String, Object> row = row(dataSource, "SELECT * FROM api_sub_requests WHERE bid = ?", bid);
		assertEquals("parentApi", row.get("psvcid"));
		assertEquals(0, number(row.get("request_key")));
	}

	@Test
	void iotRequestWithoutSessionGetsSessionKeyZero() throws Exception {
		// deepCopy keeps the IoT platform and channel. The copy then drops sid entirely and takes
		// a fresh rid, so the batch holds two distinct requests.
		JsonObject emptySid = request("", newId());
		emptySid.addProperty("plat", "IoT-Linux");
		emptySid.addProperty("chnl", "iot");
		JsonObject noSid = emptySid.deepCopy();
		noSid.remove("sid");
		noSid.addProperty("rid", newId());
		String bid = processing.processMessages(List.of(emptySid.toString(), noSid.toString()));
		List<Map<String, Object>> rows = rows(dataSource, "SELECT * FROM middleware_requests WHERE bid = ?", bid);
		assertEquals(2, rows.size());
		for (Map<String, Object> row : rows) {
			// Without a session both rows get session key 0, yet each still gets a generated
			// request key above zero.
			assertEquals(0, number(row.get("session_key")));
			assertTrue(number(row.get("request_key")) > 0);
		}
	}

	@Test
	void appEventOfARequestIsStoredWithItsDetail() throws Exception {
		String sid = newId();
		JsonObject message = request(sid, newId());
		message.add("events", json("{\"e\":[{\"evttype\":\"FormExit\",\"SID\":\"" + sid
				+ "\",\"ts\":\"2026-12-17 10:00:01\",\"formID\":\"login\",\"metadata\":{\"formdur\":42}}]}").get("e"));
		String bid = processing.processMessage(message.toString());
		Map<String, Object> request = row(dataSource, "SELECT * FROM middleware_requests WHERE bid = ?", bid);
		Map<String, Object> event = row(dataSource, "SELECT * FROM application_events WHERE bid = ?", bid);
		assertEquals("FormExit", event.get("evttype"));
		assertEquals("login", event.get("formid"));
		// The event takes both keys from the request it arrived in, and its metadata object is
		// stored as its JSON text.
		assertEquals(request.get("session_key"), event.get("session_key"));
		assertEquals(request.get("request_key"), event.get("request_key"));
		assertEquals("{\"formdur\":42}", event.get("metadata"));
		Map<String, Object> detail = row(dataSource, "SELECT * FROM application_form_detail WHERE bid = ?", bid);
		// formdur from the FormExit metadata also lands in application_form_detail, tied to the
		// same request key.
		assertEquals(42, number(detail.get("formdur")));
		assertEquals(request.get("request_key"), detail.get("request_key"));
	}

	@Test
	void customMetricsGoToTheConfiguredColumnsOneRowAnObject() throws Exception {
		JsonObject message = request(newId(), newId());
		// Each object in the metrics array becomes one custom_metrics_master row, so two objects
		// give two rows, ordered by id, that share the request's key.
		message.add("metrics", json("{\"m\":[{\"balance\":12.5,\"plan\":\"gold\",\"premium\":true,\"opened\":\"2026-01-31\","
				+ "\"lastlogin\":\"2026-12-17 10:00:00\"},{\"visits\":7}]}").get("m"));
		String bid = processing.processMessage(message.toString());
		List<Map<String, Object>> rows = rows(dataSource, "SELECT * FROM custom_metrics_master WHERE bid = ? ORDER BY id", bid);
		assertEquals(2, rows.size());
		Map<String, Object> first = rows.get(0);
		assertEquals(12.5, ((Number) first.get("metric_double1")).doubleValue());
		assertEquals("gold", first.get("metric_string1"));
		assertEquals(Boolean.TRUE, first.get("metric_boolean1"));
		// Compared as LocalDate, so only the year, month and day have to match.
		assertEquals(Date.valueOf("2026-01-31").toLocalDate(), ((Date) first.get("metric_date1")).toLocalDate());
		assertEquals(Timestamp.valueOf("2026-12-17 10:00:00"), first.get("metric_timestamp1"));
		assertEquals(7, number(rows.get(1).get("metric_long1")));
		assertEquals(first.get("request_key"), rows.get(1).get("request_key"));
	}

	@Test
	void invalidMessagesAreRecordedWithReasonAndBidWhileTheValidRestIsStored() throws Exception {
		String sid = newId();
		// Each message below breaks one rule, except badValues, which breaks three: platform,
		// channel and app type.
		JsonObject missing = request(newId(), newId());
		missing.remove("kaid");
		JsonObject wrongType = request(newId(), newId());
		wrongType.addProperty("tdur", "slow");
		JsonObject tooLong = request(newId(), newId());
		tooLong.addProperty("kaid", "k".repeat(101));
		JsonObject badSid = request("not-a-hex-sid!", newId());
		JsonObject badValues = request(newId(), newId());
		badValues.addProperty("plat", "symbian");
		badValues.addProperty("chnl", "car");
		badValues.addProperty("atype", "game");
		JsonObject nested = request(newId(), newId());
		nested.add("aname", json("{\"name\":\"Bank\"}"));
		JsonObject valid = request(sid, newId());
		// This event has no SID, so the event is rejected while the request carrying it is still
		// stored.
		valid.add("events", json("{\"e\":[{\"evttype\":\"Touch\",\"ts\":\"2026-12-17 10:00:01\"}]}").get("e"));
		String bid = processing.processMessages(List.of("{not json", missing.toString(), wrongType.toString(),
				tooLong.toString(), badSid.toString(), badValues.toString(), nested.toString(), valid.toString()));

		String reasons = rows(dataSource, "SELECT rsn FROM invalid_messages WHERE bid = ?", bid).stream()
				.map(r -> (String) r.get("rsn")).collect(Collectors.joining("|"));
		// There are ten expected reasons, which are checked against the joined rsn text: one per
		// rejected message, three for badValues, and one for the event without SID.
		for (String reason : new String[] { "invalid json", "Missing required field kaid",
				"Expected data type for tdur is Number", "kaid value length should be between 0 and 100",
				"sid is not a valid format", "Platform field value is not valid", "Channel field value is not valid",
				"App Type field value is not valid", "Expected data type for aname is String", "Missing required field SID" }) {
			assertTrue(reasons.contains(reason), reason + " in " + reasons);
		}
		// Eight rows: one per rejected message plus one for the event. This means badValues' three
		// reasons must share a single row.
		assertEquals(8, reasons.split("\\|").length);
		// The valid request is stored despite the seven rejected messages in the same batch.
		assertEquals(sid, row(dataSource, "SELECT sid FROM middleware_requests WHERE bid = ?", bid).get("sid"));
		// Its event failed validation, so the batch has no event row.
		assertTrue(rows(dataSource, "SELECT * FROM application_events WHERE bid = ?", bid).isEmpty());
	}

	@Test
	void noOpHealthCheckIsDroppedWithoutARecord() throws Exception {
		// The message carries only msgtype no-op, and although it lacks every required field it
		// must not be recorded as invalid.
		String bid = processing.processMessage("{\"msgtype\":\"no-op\"}");
		assertTrue(rows(dataSource, "SELECT * FROM invalid_messages WHERE bid = ?", bid).isEmpty());
		assertTrue(rows(dataSource, "SELECT * FROM middleware_requests WHERE bid = ?", bid).isEmpty());
	}

	@Test
	void dynamicLogLevelRaisesTheLevelForTheRestOfThatBatchOnly() throws Exception {
		JsonObject raising = request(newId(), newId());
		raising.addProperty("dynamicloglevel", "debug");
		String later = request(newId(), newId()).toString();
		// A one-element array lets the lambda hand the batch id out.
		String[] bid = new String[1];
		String log = standardError(() -> bid[0] = processing.processMessages(List.of(raising.toString(), later)));
		// Debug output covers the later message in the same batch, since its receipt is logged.
		assertTrue(log.contains("DEBUG") && log.contains("Message received: " + later), log);
		assertEquals(2, rows(dataSource, "SELECT * FROM middleware_requests WHERE bid = ?", bid[0]).size());
		// A new batch starts back at the normal level and writes no DEBUG output.
		assertFalse(standardError(() -> processing.processMessage(request(newId(), newId()).toString())).contains("DEBUG"));
	}

	/**
	 * Swaps System.err for a buffer while the action runs and restores the original in finally,
	 * even if the action throws. It then returns what was written, decoded as UTF-8.
	 */
	private static String standardError(Runnable action) {
		PrintStream original = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Autoflush is on, so every println reaches the buffer before the buffer is read.
		System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
		try {
			action.run();
		} finally {
			System.setErr(original);
		}
		return captured.toString(StandardCharsets.UTF_8);
	}
}
