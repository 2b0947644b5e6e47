/*
 * Tests on MariaDB for the rules that message processing follows: reading back a duplicate session
 * key, rejecting only the failing rows of a batch, checking custom metric types, falling back to
 * another metric configuration, and writing the detail row of each event type. Every test builds
 * JSON messages with the ReportsDatabase helpers and passes them to the shared processing from
 * MariaDbTest. It then reads rows back by the bid that the call returns. The database is shared by
 * all tests in the class, so each test uses fresh ids from newId and filters every query by its
 * own bid.
 */
package com.wellato.metrics;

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
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.wellato.metrics.utils.GeneralUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rules that message processing rests on: keys read back, per-row database errors, custom metric
 * types and the event branches, on MariaDB.
 */
class MariaDbRulesTest extends MariaDbTest {

	@BeforeAll
	static void configureMetrics() throws Exception {
		// Sets up three metrics. Under aid A1, balance is a double in metric_double1 and plan is a
		// string in metric_string1. Under BASE1, score is a long in metric_long2, and only the
		// mfbaseid fallback test reaches it.
		update(dataSource, "INSERT INTO crpt_metric (kaid, eid, aid, name, dw_column_name, dtype) VALUES "
				+ "('KA1', 'E1', 'A1', 'balance', 'metric_double1', 'double'), ('KA1', 'E1', 'A1', 'plan', 'metric_string1', 'string'), "
				+ "('KA1', 'E1', 'BASE1', 'score', 'metric_long2', 'long')");
	}

	@Test
	void existingSessionKeyIsReadBackAfterTheDuplicateInsert() throws Exception {
		String sid = newId();
		// Inserts the key row ahead of time with the same hashing that sessionKey uses (the sid
		// without dashes, and the eid). The session's own insert then hits the existing row, and
		// processing has to read back the existing key instead of using a new one.
		update(dataSource, "INSERT INTO dw_keys_session (sid, hash_code) VALUES (?, ?)", GeneralUtils.md5Spring(sid.replace("-", "")),
				GeneralUtils.md5Spring("E1"));
		long existing = sessionKey(dataSource, sid, "E1");
		String bid = processing.processMessage(session(sid).toString());
		assertEquals(existing, number(row(dataSource, "SELECT session_key FROM middleware_sessions WHERE bid = ?", bid).get("session_key")));
	}

	@Test
	void databaseErrorOnOneRowRejectsOnlyThatRow() throws Exception {
		JsonObject outOfRange = session(newId());
		// This value is too large for the tdur column, so the database rejects this one session
		// row and reports an "Out of range" reason.
		outOfRange.addProperty("tdur", 1e30);
		String sid = newId();
		JsonObject request = request(sid, newId());
		// The first event has an unparseable ts and must be rejected, while the second, valid
		// event is stored.
		request.add("events", json("{\"e\":[{\"evttype\":\"Touch\",\"SID\":\"" + sid + "\",\"ts\":\"not a time\"},"
				+ "{\"evttype\":\"Touch\",\"SID\":\"" + sid + "\",\"ts\":\"2026-12-17 10:00:01\"}]}").get("e"));
		// Here metrics is a single object, while the next test passes an array of objects; both
		// forms must be accepted.
		request.add("metrics", json("{\"plan\":\"gold\"}"));
		// All four messages go in one call and share the returned bid, which is why the counts
		// below are per bid.
		String bid = processing.processMessages(List.of(session(newId()).toString(), outOfRange.toString(), session(newId()).toString(),
				request.toString()));

		// Of the three sessions, the two plain ones are stored and outOfRange is left out.
		assertEquals(2, rows(dataSource, "SELECT * FROM middleware_sessions WHERE bid = ?", bid).size());
		assertEquals(1, rows(dataSource, "SELECT * FROM application_events WHERE bid = ?", bid).size());
		assertEquals("gold", row(dataSource, "SELECT metric_string1 FROM custom_metrics_master WHERE bid = ?", bid).get("metric_string1"));
		// toMap throws on a repeated type, so this also checks that each table has at most one
		// invalid row.
		Map<String, Map<String, Object>> invalid = rows(dataSource, "SELECT * FROM invalid_messages WHERE bid = ?", bid).stream()
				.collect(Collectors.toMap(r -> (String) r.get("invalid_message_type"), r -> r));
		assertEquals(2, invalid.size());
		assertTrue(((String) invalid.get("middleware_sessions").get("invalid_msg_body")).contains(outOfRange.get("sid").getAsString()));
		assertTrue(((String) invalid.get("middleware_sessions").get("rsn")).contains("Out of range"));
		assertTrue(((String) invalid.get("application_events").get("invalid_msg_body")).contains("not a time"));
	}

	@Test
	void customMetricOfTheWrongTypeIsStoredAsNullAndReported() throws Exception {
		JsonObject message = request(newId(), newId());
		// "lots" is not a double, and colour has no crpt_metric row, so each of these two produces
		// its own reason.
		message.add("metrics", json("{\"m\":[{\"balance\":\"lots\",\"plan\":\"gold\",\"colour\":\"red\"}]}").get("m"));
		String bid = processing.processMessage(message.toString());
		Map<String, Object> row = row(dataSource, "SELECT * FROM custom_metrics_master WHERE bid = ?", bid);
		assertNull(row.get("metric_double1"));
		assertEquals("gold", row.get("metric_string1"));
		// Ordering by id gives the order in which the reasons were written: the unknown field is
		// reported before the type mismatch.
		List<String> reasons = rows(dataSource, "SELECT rsn FROM invalid_messages WHERE bid = ? ORDER BY id", bid).stream()
				.map(r -> (String) r.get("rsn")).collect(Collectors.toList());
		assertEquals(List.of("[crpt_metric] has not updated with the field colour", "[crpt_metric] dtype is not matched for balance"),
				reasons);
	}

	@Test
	void customMetricsFallBackToMfbaseidWhenNoneIsConfiguredForAid() throws Exception {
		JsonObject message = request(newId(), newId());
		// A9 has no configured metrics, so processing must look up mfbaseid BASE1 to find score.
		message.addProperty("aid", "A9");
		message.addProperty("mfbaseid", "BASE1");
		message.add("metrics", json("{\"score\":99}"));
		String bid = processing.processMessage(message.toString());
		assertEquals(99, number(row(dataSource, "SELECT metric_long2 FROM custom_metrics_master WHERE bid = ?", bid).get("metric_long2")));
	}

	@Test
	void eachEventTypeWritesItsDetailRow() throws Exception {
		String sid = newId();
		String otherSid = newId();
		JsonObject message = request(sid, newId());
		// Eight events go to three detail tables: FormExit, AppTransition and AppLoad to the form
		// table; Error, Crash, Exception and AppException to the error table; ServiceResponse to
		// the service table.
		message.add("events", json("{\"e\":["
				+ event("FormExit", sid, "{\"formdur\":42}") + "," + event("AppTransition", sid, "{\"foredur\":\"7\"}") + ","
				+ event("AppLoad", sid, "{\"loaddur\":3}") + ","
				+ event("Error", sid, "{\"errcode\":\"E7\",\"errmsg\":\"boom\",\"errline\":12,\"sessionid\":\"" + otherSid + "\"}") + ","
				+ event("Crash", sid, "{\"errcrashreport\":\"dump\",\"cpu\":\"55.5\"}") + ","
				+ event("Exception", sid, "{\"exceptioncode\":\"X1\",\"exceptionline\":9,\"exceptionstacktrace\":\"at a.b\"}") + ","
				+ event("AppException", sid, "{\"exceptioncode\":\"X2\",\"exceptionline\":\" \"}") + ","
				+ event("ServiceResponse", sid, "{\"resptime\":33,\"httpcode\":200}") + "]}").get("e"));
		String bid = processing.processMessage(message.toString());

		long requestKey = number(row(dataSource, "SELECT request_key FROM middleware_requests WHERE bid = ?", bid).get("request_key"));
		assertEquals(8, rows(dataSource, "SELECT * FROM application_events WHERE bid = ? AND request_key = ?", bid, requestKey).size());
		// row requires exactly one dw_keys_session row, so processing must have created a key for
		// otherSid.
		assertEquals(sessionKey(dataSource, otherSid, "E1"), number(row(dataSource,
				"SELECT session_key FROM application_events WHERE bid = ? AND evttype = 'Error'", bid).get("session_key")));

		Map<String, Map<String, Object>> forms = byEventType("application_form_detail", bid);
		assertEquals(42, number(forms.get("FormExit").get("formdur")));
		// foredur was sent as the string "7" and is read back as a number.
		assertEquals(7, number(forms.get("AppTransition").get("foredur")));
		assertEquals(3, number(forms.get("AppLoad").get("loaddur")));

		Map<String, Map<String, Object>> errors = byEventType("application_error_detail", bid);
		assertEquals(4, errors.size());
		// iserrorevent is true for Error, while Exception below expects false.
		assertEquals(List.of("E7", "boom", 12, otherSid, true), List.of(errors.get("Error").get("errcode"),
				errors.get("Error").get("errmsg"), errors.get("Error").get("errline"), errors.get("Error").get("sessionid"),
				errors.get("Error").get("iserrorevent")));
		assertEquals("dump", errors.get("Crash").get("errcrashreport"));
		// cpu was sent as the string "55.5"; going through Number allows for whatever numeric type
		// the column returns.
		assertEquals(55.5, ((Number) errors.get("Crash").get("cpu")).doubleValue());
		// The exception fields are stored in the err columns: exceptioncode in errcode,
		// exceptionline in errline, exceptionstacktrace in errstacktrace.
		assertEquals(List.of("X1", 9, "at a.b", false), List.of(errors.get("Exception").get("errcode"),
				errors.get("Exception").get("errline"), errors.get("Exception").get("errstacktrace"),
				errors.get("Exception").get("iserrorevent")));
		// The blank exceptionline " " is stored as null. Arrays.asList is used because List.of
		// rejects null.
		assertEquals(Arrays.asList("X2", null), Arrays.asList(errors.get("AppException").get("errcode"),
				errors.get("AppException").get("errline")));

		Map<String, Object> service = byEventType("application_service_detail", bid).get("ServiceResponse");
		// The metadata has no opstatus, so it is stored as "NA".
		assertEquals(List.of(33, 200, "NA"), List.of(service.get("resptime"), service.get("httpcode"), service.get("opstatus")));
	}

	/**
	 * metadata is inserted as raw text, so it must already be valid JSON.
	 */
	private static String event(String type, String sid, String metadata) {
		return "{\"evttype\":\"" + type + "\",\"SID\":\"" + sid + "\",\"ts\":\"2026-12-17 10:00:01\",\"metadata\":" + metadata + "}";
	}

	/**
	 * toMap throws IllegalStateException if an evttype repeats, so each event type may have at
	 * most one row per bid in the table.
	 */
	private static Map<String, Map<String, Object>> byEventType(String table, String bid) throws Exception {
		return rows(dataSource, "SELECT * FROM " + table + " WHERE bid = ?", bid).stream()
				.collect(Collectors.toMap(r -> (String) r.get("evttype"), r -> r));
	}
}
