package com.wellato.metrics;

import static com.wellato.metrics.ReportsDatabase.newId;
import static com.wellato.metrics.ReportsDatabase.request;
import static com.wellato.metrics.ReportsDatabase.row;
import static com.wellato.metrics.ReportsDatabase.update;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Azure Synapse: type sqlserver with METRICS_AZURE_SYNAPSE=true, which is read once at start, so it
 * is set before any class of the library loads.
 */
class AzureSynapseOnH2Test extends H2DatabaseTypeTest {

	static {
		System.setProperty("METRICS_AZURE_SYNAPSE", "true");
	}

	@BeforeAll
	static void startType() throws Exception {
		start("sqlserver", "MSSQLServer", "sqlserver");
	}

	@Test
	void geolocationIsReadWithTheDirectQuery() throws Exception {
		update(dataSource, "INSERT INTO geolocations_ip4 VALUES (3232235520, 3232301055, 'DE', 'Berlin', 'Berlin', '10115', 52.52, 13.405, '0', '030')");
		update(dataSource, "INSERT INTO metrics_configuration (name, value) VALUES ('KONY_METRICS_GEOLOCATIONS_SUPPORT', 'true')");
		processing = new MessageProcessing(dataSource, "sqlserver");
		JsonObject message = request(newId(), newId());
		message.addProperty("rip", "192.168.10.20");
		Map<String, Object> stored = row(dataSource, "SELECT * FROM middleware_requests WHERE bid = ?", processing.processMessage(message.toString()));
		assertEquals("DE", stored.get("country"));
		assertEquals("10115", stored.get("zip"));
		assertEquals(52.52, ((Number) stored.get("lat")).doubleValue());
	}
}
