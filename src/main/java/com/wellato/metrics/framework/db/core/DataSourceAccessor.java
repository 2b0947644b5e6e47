package com.wellato.metrics.framework.db.core;

import javax.sql.DataSource;

/**
 * Provides datasource accesor
 */
public class DataSourceAccessor {

	/** DataSource to obtain connections from */
	private DataSource dataSource;

	/**
	 * @param dataSource
	 *            the data source to use, must not be null
	 */
	public void setDataSource(DataSource dataSource) {
		// Rejects null eagerly, and AssertionError is thrown whether or not JVM assertions are
		// enabled.
		if (dataSource == null) {
			throw new AssertionError("dataSource is required, can not be null");
		}
		this.dataSource = dataSource;
	}

	/**
	 * @return the data source
	 */
	public DataSource getDataSource() {
		return this.dataSource;
	}
	
}
