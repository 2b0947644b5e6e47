package com.wellato.metrics;

import org.apache.commons.dbcp2.BasicDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * A rebuilt MariaDB reports database and MessageProcessing built on it as the caller builds it.
 */
abstract class MariaDbTest {

	static BasicDataSource dataSource;
	static MessageProcessing processing;

	@BeforeAll
	static void startProcessing() throws Exception {
		dataSource = ReportsDatabase.mariaDb();
		processing = new MessageProcessing(dataSource, "mariadb");
	}

	@AfterAll
	static void closeDataSource() throws Exception {
		dataSource.close();
	}
}
