package com.wellato.metrics;

import static com.wellato.metrics.ReportsDatabase.json;
import static com.wellato.metrics.ReportsDatabase.newId;
import static com.wellato.metrics.ReportsDatabase.request;
import static com.wellato.metrics.ReportsDatabase.rows;
import static com.wellato.metrics.ReportsDatabase.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OracleOnH2Test extends H2DatabaseTypeTest {

	@BeforeAll
	static void startType() throws Exception {
		start("oracle", "Oracle", "oracle");
	}

	/**
	 * H2 fails a statement on a missing table when it is prepared, before any row of the batch runs:
	 * the whole batch of events is then recorded as invalid.
	 */
	@Test
	void eventBatchThatFailsAsAWholeIsRecordedAsInvalid() throws Exception {
		String sid = newId();
		JsonObject message = request(sid, newId());
		message.add("events", json("{\"e\":[{\"evttype\":\"FormExit\",\"SID\":\"" + sid
				+ "\",\"ts\":\"2026-12-17 10:00:01\",\"metadata\":{\"formdur\":42}}]}").get("e"));
		update(dataSource, "ALTER TABLE application_form_detail RENAME TO form_detail_away");
		try {
			String bid = processing.processMessage(message.toString());
			assertEquals(1, rows(dataSource, "SELECT * FROM invalid_messages WHERE bid = ? AND invalid_message_type = ?", bid,
					"application_form_detail").size());
		} finally {
			update(dataSource, "ALTER TABLE form_detail_away RENAME TO application_form_detail");
		}
	}
}
