package com.wellato.metrics;

import org.junit.jupiter.api.BeforeAll;

class OracleOnH2Test extends H2DatabaseTypeTest {

	@BeforeAll
	static void startType() throws Exception {
		start("oracle", "Oracle", "oracle");
	}
}
