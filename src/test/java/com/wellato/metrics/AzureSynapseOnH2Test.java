package com.wellato.metrics;

import static com.wellato.metrics.ReportsDatabase.newId;
import static com.wellato.metrics.ReportsDatabase.number;
import static com.wellato.metrics.ReportsDatabase.row;
import static com.wellato.metrics.ReportsDatabase.session;
import static com.wellato.metrics.ReportsDatabase.sessionKey;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Azure Synapse: type sqlserver with METRICS_AZURE_SYNAPSE=true, which is read once at start, so it
 * is set before any class of the library loads. Its geolocation test goes through the direct query.
 */
class AzureSynapseOnH2Test extends H2DatabaseTypeTest {

	static {
		System.setProperty("METRICS_AZURE_SYNAPSE", "true");
	}

	@BeforeAll
	static void startType() throws Exception {
		start("sqlserver", "MSSQLServer", "sqlserver");
	}

	/**
	 * Azure Synapse enforces no unique key, so a session id that has a key already must not get a
	 * second one.
	 */
	@Test
	void repeatedSessionIdKeepsItsOneKey() throws Exception {
		String sid = newId();
		String first = processing.processMessage(session(sid).toString());
		String second = processing.processMessage(session(sid).toString());
		long sessionKey = sessionKey(dataSource, sid, "E1");
		for (String bid : new String[] { first, second }) {
			assertEquals(sessionKey, number(row(dataSource, "SELECT session_key FROM middleware_sessions WHERE bid = ?", bid).get("session_key")));
		}
	}
}
