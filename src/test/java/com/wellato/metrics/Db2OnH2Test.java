/*
 * Runs the shared database-type tests as type db2 on H2's DB2 mode.
 */
package com.wellato.metrics;

import org.junit.jupiter.api.BeforeAll;

class Db2OnH2Test extends H2DatabaseTypeTest {

	@BeforeAll
	static void startType() throws Exception {
		start("db2", "DB2", "db2");
	}
}
