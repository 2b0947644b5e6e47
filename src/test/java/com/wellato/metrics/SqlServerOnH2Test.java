/*
 * Starts the inherited H2 test setup with the SQL Server names, once per class.
 */
package com.wellato.metrics;

import org.junit.jupiter.api.BeforeAll;

class SqlServerOnH2Test extends H2DatabaseTypeTest {

	@BeforeAll
	static void startType() throws Exception {
		start("sqlserver", "MSSQLServer", "sqlserver");
	}
}
