package com.wellato.metrics.framework.db.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Small JDBC helpers: key conversion, driver capabilities and quiet closing.
 */
public final class JdbcUtils {

	private JdbcUtils() {
	}

	/**
	 * Any fraction is dropped; null stays null.
	 */
	public static BigInteger toBigInteger(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof BigInteger) {
			return (BigInteger) value;
		}
		if (value instanceof BigDecimal) {
			return ((BigDecimal) value).toBigInteger();
		}
		return BigInteger.valueOf(((Number) value).longValue());
	}

	/**
	 * False when the driver says no or the metadata can't be read.
	 */
	public static boolean supportsBatchUpdates(Connection connection) {
		try {
			return connection.getMetaData().supportsBatchUpdates();
		} catch (SQLException e) {
			return false;
		}
	}

	public static void closeResultSet(ResultSet resultSet) {
		if (resultSet != null) {
			try {
				resultSet.close();
			} catch (SQLException e) {
				// nothing left to do with a result set that won't close
			}
		}
	}

	public static void closeConnection(Connection connection) {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// nothing left to do with a connection that won't close
			}
		}
	}
}
