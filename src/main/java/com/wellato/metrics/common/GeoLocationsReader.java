/*
 * Looks up geographic fields for a message's client IP and writes them into the message's JSON.
 * populateGeoLocations checks the feature flag and that rip is present, then takes one of two
 * lookup paths. On Azure Synapse it runs a plain SQL range query over its own connection;
 * elsewhere it calls a stored procedure through a shared static call object. Both paths share one
 * static cache keyed by the IP string. On failure they log the error and return an empty
 * GeolocationsIP4, and that result is not cached. The procedure call is built by the constructor,
 * so the non-Synapse path relies on a reader having been constructed first.
 */
package com.wellato.metrics.common;

import com.google.gson.JsonObject;
import com.wellato.metrics.db.DatabaseQuery;
import com.wellato.metrics.db.DatabaseQueryFactory;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.framework.db.core.DatabaseConnectionManager;
import com.wellato.metrics.framework.db.core.SimpleJdbcProcedureCall;
import com.wellato.metrics.framework.db.schema.SqlOutParameter;
import com.wellato.metrics.framework.db.schema.SqlParameter;
import com.wellato.metrics.schema.GeolocationsIP4;
import com.wellato.metrics.schema.GeolocationsIP4Mapper;
import com.wellato.metrics.utils.GeneralUtils;
import com.wellato.metrics.utils.InMemoryCache;
import com.wellato.metrics.utils.MessageUtils;
import com.wellato.metrics.utils.MetricsConstants;
import com.wellato.mobilefabric.temenos.Logger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 
 * This class is used to get the Geolocations with provided IP
 *
 */
public class GeoLocationsReader {
	
	private static final Logger LOGGER = Logger.getLogger(GeoLocationsReader.class);
	private static volatile SimpleJdbcProcedureCall jdbcCall;
	/**
	 * Shared by every reader instance and both lookup paths, and built with one-hour and two-hour
	 * durations in milliseconds and a size limit from MetricsConstants.
	 */
	private static InMemoryCache<String, GeolocationsIP4> ipBaseLocationsCache = new InMemoryCache<>(
			MetricsConstants.ONE_HOUR_DURATION.toMillis(), 2 * MetricsConstants.ONE_HOUR_DURATION.toMillis(), MetricsConstants.MAX_GEOLOCATIONS_TO_CACHE);

	public GeoLocationsReader() {
		// Builds the static procedure call once per class, not per instance, so later instances
		// reuse the first one's call.
		initializeGetGeoLocationProcedureCall();
	}

	/**
	 * It will update raw data message with location specific fields
	 * 
	 * @param metricsData
	 */
	public void populateGeoLocations(JsonObject metricsData) {
		// rip is optional: a message without it keeps its geo columns empty.
		if (!GeneralUtils.isGeoLocationEnabled() || MessageUtils.isMessageNull(metricsData, MessageFormat.rip)) {
			return;
		}

		GeolocationsIP4 geoIP4;
		if (GeneralUtils.isAzureSynapse()) {
			// Azure Synapse uses a direct query; other databases call the stored procedure.
			geoIP4 = getIPBaseLocationsAzure(metricsData.get(MessageFormat.rip.getMessage()).getAsString());
		} else {
			geoIP4 = getIPBaseLocations(metricsData.get(MessageFormat.rip.getMessage()).getAsString());
		}
		
		// Each of the eight keys is written whether or not a row matched, so a message always
		// carries the full set of geo keys after this point.
		metricsData.addProperty(MessageFormat.country.getMessage(), geoIP4.getCountry());
		metricsData.addProperty(MessageFormat.region.getMessage(), geoIP4.getRegion());
		metricsData.addProperty(MessageFormat.city.getMessage(), geoIP4.getCity());
		metricsData.addProperty(MessageFormat.postalCode.getMessage(), geoIP4.getPostalCode());
		metricsData.addProperty(MessageFormat.latitude.getMessage(), geoIP4.getLatitude());
		metricsData.addProperty(MessageFormat.longitude.getMessage(), geoIP4.getLongitude());
		metricsData.addProperty(MessageFormat.dmaCode.getMessage(), geoIP4.getDmaCode());
		metricsData.addProperty(MessageFormat.areaCode.getMessage(), geoIP4.getAreaCode());
	}

	private GeolocationsIP4 getIPBaseLocationsAzure(String ipAsString) {

		// Lookups that found no row are cached as well, so a repeated unknown IP does not go back
		// to the database until its entry leaves the cache.
		if(ipBaseLocationsCache.contains(ipAsString)) {
			return ipBaseLocationsCache.get(ipAsString);
		}

		long startTime = System.currentTimeMillis();
		// The numeric form of the address is what the start and end range columns are compared
		// against.
		Long ipAsInt = GeneralUtils.stringToInetAddress(ipAsString);
		GeolocationsIP4 geolocationsIP4 = new GeolocationsIP4();

		// BETWEEN is inclusive, so an address equal to a range's start or end value matches that
		// range; only the first returned row is read.
		String sql = "SELECT ip.country, ip.region, ip.city, ip.postalCode, ip.latitude, ip.longitude, ip.dmaCode, ip.areaCode FROM geolocations_ip4 ip WHERE " + ipAsInt + " BETWEEN ip.startIpInt AND ip.endIpInt";

		try (Connection con = getAzureConnection();) {

			// A null connection is turned into an exception so that control reaches the catch
			// block, which skips caching and returns the empty object.
			if(con != null) {
				try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
					if (rs.next()) {
						geolocationsIP4.setCountry(rs.getString(MessageFormat.country.getMessage()));
						geolocationsIP4.setRegion(rs.getString(MessageFormat.region.getMessage()));
						geolocationsIP4.setCity(rs.getString(MessageFormat.city.getMessage()));
						geolocationsIP4.setPostalCode(rs.getString(MessageFormat.postalCode.getMessage()));
						geolocationsIP4.setLatitude(rs.getString(MessageFormat.latitude.getMessage()));
						geolocationsIP4.setLongitude(rs.getString(MessageFormat.longitude.getMessage()));
						geolocationsIP4.setDmaCode(rs.getString(MessageFormat.dmaCode.getMessage()));
						geolocationsIP4.setAreaCode(rs.getString(MessageFormat.areaCode.getMessage()));
					}
				}
			}else throw new Exception("Null Connection Found.");

			LOGGER.D().debugLog(Logger.T, "Time taken inside populateGeoLocations: {} for IP: {}", (System.currentTimeMillis() - startTime),
					ipAsString);

			// Runs even when no row matched, storing the empty object under this IP.
			updateLocationsCache(ipAsString, geolocationsIP4);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "getIPBaseLocations: {}", e.getMessage());
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}

		return geolocationsIP4;
	}

	/**
	 * Returns null instead of throwing when a connection cannot be opened, after printing the
	 * stack trace, so callers must check for null; being protected, it can be replaced in a
	 * subclass.
	 */
	protected Connection getAzureConnection(){

		DatabaseQuery dbQuery = DatabaseQueryFactory.getFactory().getDatabaseQuery();
		DataSource dataSource = dbQuery.getMetricsJdbcTemplate().getDataSource();

		Connection connection = null;
		try {
			connection = DatabaseConnectionManager.getConnection(dataSource);
		} catch (SQLException throwable) {
			throwable.printStackTrace();
		}
		return connection;
	}

	private GeolocationsIP4 getIPBaseLocations(String ipAsString) {

		if(ipBaseLocationsCache.contains(ipAsString)) {
			return ipBaseLocationsCache.get(ipAsString);
		}

		long startTime = System.currentTimeMillis();

		Long ipAsInt = GeneralUtils.stringToInetAddress(ipAsString);

		Map<String, Object> paramMap = new HashMap<>();
		// The key must equal the input parameter name declared in
		// initializeGetGeoLocationProcedureCall, or the value would not reach the procedure.
		paramMap.put("in_ipint", ipAsInt);
		GeolocationsIP4 geolocationsIP4 = new GeolocationsIP4();

		try {
			// The mapper builds the result from the procedure's out parameters; if execute throws,
			// the empty default from above is returned instead.
			geolocationsIP4 = jdbcCall.execute(paramMap, new GeolocationsIP4Mapper());

			LOGGER.D().debugLog(Logger.T, "Time taken inside populateGeoLocations: {} for IP: {}", (System.currentTimeMillis() - startTime),
	                ipAsString);

			updateLocationsCache(ipAsString, geolocationsIP4);
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "getIPBaseLocations: {}", e.getMessage());
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}

		return geolocationsIP4;
	}

	
	private void updateLocationsCache(String ipString, GeolocationsIP4 geolocation) {
		// Puts are serialized on the cache object itself; the contains and get checks in the
		// lookup methods are not inside this lock.
		synchronized (ipBaseLocationsCache) {
			ipBaseLocationsCache.put(ipString, geolocation);
		}
	}
	
	/**
	 * Double-checked locking: the first null test avoids taking the lock once the call exists, and
	 * the second stops two threads that both saw null from each building one. The field is
	 * volatile, so a thread that reads it non-null also sees the declared parameters.
	 */
	private SimpleJdbcProcedureCall initializeGetGeoLocationProcedureCall() {
	    if (jdbcCall == null) {
	    	DatabaseQuery dbQuery = DatabaseQueryFactory.getFactory().getDatabaseQuery();
	        synchronized (dbQuery.getMetricsJdbcTemplate()) {
	            if (jdbcCall == null) {

	            	// Published only once its parameters are declared, so no other thread sees it half
	            	// built.
	            	SimpleJdbcProcedureCall call = new SimpleJdbcProcedureCall(dbQuery.getMetricsJdbcTemplate()).withProcedureName("spr_getLocationsByIP");
	            	// One input and eight output parameters; latitude and longitude come back as
	            	// DECIMAL, all other outputs as VARCHAR.
	            	call.declareParameters(
	            			new SqlParameter("in_ipint",getIpIntType()), 
	            			new SqlOutParameter("out_country",Types.VARCHAR), 
	            			new SqlOutParameter("out_region",Types.VARCHAR),
	            			new SqlOutParameter("out_city",Types.VARCHAR), 
	            			new SqlOutParameter("out_postalcode",Types.VARCHAR),
	            			new SqlOutParameter("out_latitude",Types.DECIMAL), 
	            			new SqlOutParameter("out_longitude",Types.DECIMAL),
	            			new SqlOutParameter("out_dmacode",Types.VARCHAR), 
	            			new SqlOutParameter("out_areacode",Types.VARCHAR));
	            	jdbcCall = call;
	            }
	        }
	    }
	    return jdbcCall;
	}
	
	/**
	 * Compared case-insensitively, so "MySQL" and "SQLSERVER" both give BIGINT, and any other
	 * database type falls to DECIMAL.
	 */
	private int getIpIntType() {
		String reportsDbType = DatabaseQueryFactory.getFactory().getDbType();
		
		if("mysql".equalsIgnoreCase(reportsDbType)) {
			return Types.BIGINT;
		}else if("sqlserver".equalsIgnoreCase(reportsDbType)) {
			return Types.BIGINT;
		}else {
			return Types.DECIMAL;
		}
	}
}
