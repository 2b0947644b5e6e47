package com.wellato.metrics.utils;

import com.google.gson.JsonElement;
import com.wellato.metrics.framework.db.utils.Md5DigestUtils;
import com.wellato.mobilefabric.temenos.Logger;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Objects;

public final class GeneralUtils {
	private static final Logger LOGGER = Logger.getLogger(GeneralUtils.class);
	private static final int INDEX_NOT_FOUND = -1;

	/**
	 * Creates an md5 hash of a string
	 * 
	 * @param text
	 *            a text string
	 * @return a string containing the hexadecimal representation of the md5
	 *         hash
	 */
	public static String md5Spring(String text) {
		// getBytes uses the platform default charset, so hashes of non-ASCII text depend on the
		// JVM. Null text throws.
		return Md5DigestUtils.md5DigestAsHex(text.getBytes());
	}

	/**
	 * Returns null for null input, a count other than four parts, or a non-numeric part.
	 */
	public static Long stringToInetAddress(String inetAddStr) {
		LOGGER.D().debugLog(Logger.T, "inside stringToInetAddress {}", inetAddStr);
		final int baseValue = 256;
		final int basePowerMaxValue = 3;
		final int ipAddressBytes = 4;
		Long longValue = null;
		long result = 0;
		try {
			// Strings containing '-' are rejected up front, since parseInt would accept negative
			// parts.
			if (inetAddStr != null && !inetAddStr.contains("-")) {
				final String[] ipAddressInArray = inetAddStr.split("\\.");
				if (ipAddressInArray.length == ipAddressBytes) {
					for (int i = 0; i < ipAddressInArray.length; i++) {
						final int power = basePowerMaxValue - i;
						final int ip = Integer.parseInt(ipAddressInArray[i]);
						result += ip * Math.pow(baseValue, power);
					}
					longValue = result;
				} else {
					LOGGER.W().warnLog(Logger.T, "Invalid ip address format");
				}
			}
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "Unknown host exception while getting inetAddress", e);
		}
		return longValue;
	}

	/**
	 * This method checks if the array (provided as an argument) contains a
	 * value (provided as a separate argument)
	 * 
	 * @param arrayToCheck
	 *            the array of values
	 * @param value
	 *            the value to be checked
	 * @return true if the value is found in the array. If not, false
	 */
	public static boolean checkArrayContainsValue(final String[] arrayToCheck, final String value) {
		return Arrays.asList(arrayToCheck).contains(value);
	}

	/**
	 * This method is used for checking if the message which is passed is a
	 * valid message or not. This will check if the message is not in a valid
	 * json format or is an empty json
	 * 
	 * @param jel
	 *            json element
	 * @return true if the message is invalid. If not, false
	 */
	public static boolean isInvalidMessage(final JsonElement jel) {
		// Arrays, primitives and JSON null are invalid; an empty object renders as "{}".
		return !jel.isJsonObject() || "{}".equals(jel.toString());
	}

	public static String getDbType(String dbType) {
		if ("mariadb".equalsIgnoreCase(dbType)) {
			return "mysql";
		}
		return dbType;
	}

	public static String getString(Object str) {
		return Objects.toString(str, "");
	}

	public static boolean isGeoLocationEnabled() {
		// Only a case-insensitive "true" enables it; an unset property means false.
		return Boolean.parseBoolean(System.getProperty("KONY_METRICS_GEOLOCATIONS_SUPPORT", "false"));
	}

	public static boolean isAzureSynapse() {
		return Boolean.parseBoolean(System.getProperty("METRICS_AZURE_SYNAPSE", "false"));
	}

	public static String buildSQLMessage(String task, String sql, SQLException ex) {
		return String.format("%s; SQL [%s]; CODE [%s]; SQLSTATE [%s]; %s", task, sql, ex.getErrorCode(),
				ex.getSQLState(), ex.getMessage());
	}

	public static int lastIndexOf(int[] array, int valueToFind) {
		if (array == null) {
			return INDEX_NOT_FOUND;
		}
		// The scan runs from the end so the highest matching index wins; a null or empty array
		// gives -1.
		for (int i = array.length - 1; i >= 0; i--) {
			if (valueToFind == array[i]) {
				return i;
			}
		}
		return INDEX_NOT_FOUND;

	}

	private GeneralUtils() {
	}
}
