/*
 * Static helpers that take a connection straight from the given DataSource and close it again
 * through JdbcUtils; the private constructor prevents instances.
 */
package com.wellato.metrics.framework.db.core;

import com.wellato.metrics.framework.db.utils.JdbcUtils;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public final class DatabaseConnectionManager {

	

	public static Connection getConnection(DataSource dataSource) throws SQLException {
		
		return  dataSource.getConnection();
	}

	public static void returnConnection(Connection connection) {
		JdbcUtils.closeConnection(connection);		
	}

	private DatabaseConnectionManager(){}
}
