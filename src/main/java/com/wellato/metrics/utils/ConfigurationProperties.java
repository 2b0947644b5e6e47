/*
 * Builds one composite configuration when the class loads and answers string lookups from it. It
 * layers JVM system properties over the name/value rows of the metrics_configuration table. The
 * database layer is added only when the metrics data source is found. System properties are added
 * first, so they win over a database row with the same key.
 */
package com.wellato.metrics.utils;

import com.wellato.metrics.db.DatabaseQueryFactory;
import com.wellato.mobilefabric.temenos.Logger;

import javax.sql.DataSource;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.DatabaseConfiguration;
import org.apache.commons.configuration.SystemConfiguration;

public final class ConfigurationProperties {
	private static final Logger LOGGER = Logger.getLogger(ConfigurationProperties.class);
	private static final String METRICS_CONFIG_TABLE_NAME = "metrics_configuration";
	private static final String METRICS_CONFIG_PROPERTY_KEYCOL_NAME = "name";
	private static final String METRICS_CONFIG_PROPERTY_VALCOL_NAME = "value";
	private static final CompositeConfiguration CONFIG = initializeConfig();

	protected static CompositeConfiguration getConfiguration() {
		return CONFIG;
	}

	public static String getProperty(String propName, String defaultValue) {
		// Returns defaultValue only when no layer holds propName.
		return CONFIG.getString(propName, defaultValue);
	}

	private static CompositeConfiguration initializeConfig() {
		// While the static initializer runs, CONFIG is still null, so the build always goes ahead.
		if (CONFIG != null)
			return CONFIG;

		CompositeConfiguration config = new CompositeConfiguration();
		try {
			SystemConfiguration systemConfiguration = new SystemConfiguration();
			// Disabling delimiter parsing returns values that contain commas as one string, not a
			// list.
			systemConfiguration.setDelimiterParsingDisabled(true);
			config.addConfiguration(systemConfiguration);
			DataSource dataSource = DatabaseQueryFactory.getFactory().getDatabaseQuery().getMetricsJdbcTemplate()
					.getDataSource();
			if (dataSource != null) {
				DatabaseConfiguration dbConfiguration = new DatabaseConfiguration(dataSource,
						METRICS_CONFIG_TABLE_NAME, METRICS_CONFIG_PROPERTY_KEYCOL_NAME,
						METRICS_CONFIG_PROPERTY_VALCOL_NAME);
				dbConfiguration.setDelimiterParsingDisabled(true);
				config.addConfiguration(dbConfiguration);
			}
		} catch (Exception ex) {
			// If this is reached, any layer added before the failure is still kept.
			LOGGER.W().warnLog(Logger.T, "Error while reading metrics Configuration ");
		}
		return config;
	}

	private ConfigurationProperties() {
	}
}
