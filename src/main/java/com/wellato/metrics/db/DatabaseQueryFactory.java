/*
 * Holds one lazily created, process-wide factory that builds and remembers the DatabaseQuery for a
 * database type. initializeDatabaseQuery chooses the implementation, loads its SQL bundle and
 * creates its JDBC template. getDatabaseQuery and getDbType return null until it has run, and each
 * later call replaces both.
 */
package com.wellato.metrics.db;

import com.wellato.metrics.utils.MetricsConstants;

import java.util.Objects;
import java.util.ResourceBundle;

import javax.sql.DataSource;

public final class DatabaseQueryFactory {

	private static DatabaseQueryFactory instance;

	private DatabaseQuery dbQuery;

	private String dbType;

	private DatabaseQueryFactory() {
	}

	/**
	 * Double-checked creation, so that only the first caller to get past the lock constructs the
	 * instance.
	 */
	public static DatabaseQueryFactory getFactory() {
		if (instance == null) {
			synchronized (DatabaseQueryFactory.class) {
				if (instance == null) {
					instance = new DatabaseQueryFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * Both arguments must be non-null, or NullPointerException is thrown. Type matching ignores
	 * case, and any other value, e.g. "postgres", gets MySQLDatabaseQuery.
	 */
	public DatabaseQuery initializeDatabaseQuery(String databaseType, DataSource dataSource) {
		Objects.requireNonNull(databaseType, "No Database Type specified");
		Objects.requireNonNull(dataSource, "No DataSource specified");

		// Default database: MySQL
		DatabaseQuery query = new MySQLDatabaseQuery();
		if ("oracle".equalsIgnoreCase(databaseType)) {
			query = new OracleDatabaseQuery();
		} else if ("sqlserver".equalsIgnoreCase(databaseType)) {
			// For sqlserver, the IS_AZURE_SYNAPSE flag picks AzureSynapseDatabaseQuery instead.
			query = MetricsConstants.IS_AZURE_SYNAPSE ? new AzureSynapseDatabaseQuery() : new SQLServerDatabaseQuery();
		} else if ("db2".equalsIgnoreCase(databaseType)) {
			query = new DB2DatabaseQuery();
		} 

		// The bundle name follows the given type, e.g. "Oracle" loads oracle_metrics, except that
		// IS_AZURE_SYNAPSE loads azuresynapse_metrics for every type; getBundle throws
		// MissingResourceException when none is found.
		ResourceBundle queryResource = MetricsConstants.IS_AZURE_SYNAPSE ? ResourceBundle.getBundle("azuresynapse_metrics") : ResourceBundle.getBundle(databaseType.toLowerCase() + "_metrics");
		query.setQueryResource(queryResource);
		query.createMetricsJdbcTemplate(dataSource);
		this.dbType = databaseType;
		this.dbQuery = query;
		return this.dbQuery;
	}

	public DatabaseQuery getDatabaseQuery() {
		return dbQuery;
	}

	public String getDbType() {
		return dbType;
	}

}
