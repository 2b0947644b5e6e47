package com.wellato.metrics;

import org.junit.jupiter.api.BeforeAll;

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
}
