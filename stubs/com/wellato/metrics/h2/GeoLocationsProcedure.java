package com.wellato.metrics.h2;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Stand-in, on H2, for the stored procedure spr_getLocationsByIP of Oracle, SQL Server and DB2
 * (their own SQL is in schema/&lt;type&gt;-procedure.sql). H2 runs it after
 * {@code CREATE ALIAS spr_getLocationsByIP FOR 'com.wellato.metrics.h2.GeoLocationsProcedure.getLocationsByIP'}
 * and hands a CALL's OUT parameters the columns of the one row returned, column n to parameter n:
 * in_ipint, then the place of the range of geolocations_ip4 that holds the address, NULL when none
 * does. H2 also calls it with NULL arguments to learn the columns.
 */
public final class GeoLocationsProcedure {

	private static final String SQL = "SELECT ip.in_ipint, g.country, g.region, g.city, g.postalCode, g.latitude,"
			+ " g.longitude, g.dmaCode, g.areaCode FROM (SELECT CAST(? AS BIGINT) AS in_ipint) ip"
			+ " LEFT JOIN geolocations_ip4 g ON ip.in_ipint BETWEEN g.startIpInt AND g.endIpInt";

	private GeoLocationsProcedure() {
	}

	public static ResultSet getLocationsByIP(Connection connection, Long inIpInt, String outCountry, String outRegion,
			String outCity, String outPostalCode, BigDecimal outLatitude, BigDecimal outLongitude, String outDmaCode,
			String outAreaCode) throws SQLException {
		PreparedStatement statement = connection.prepareStatement(SQL);
		statement.setObject(1, inIpInt);
		return statement.executeQuery();
	}
}
