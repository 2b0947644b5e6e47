/*
 * Prepares data for custom-metric inserts: it loads metric definitions for a kaid, eid and aid,
 * finds one by name ignoring case, fills a CRPTMasterInfo from a definition and a JSON value and
 * appends it to a list, and turns such lists into INSERT text for custom_metrics_master. Extra
 * columns and their placeholders follow list order, so values must later be bound in that same
 * order.
 */
package com.wellato.metrics.schema;

import com.google.gson.JsonElement;
import com.wellato.metrics.db.DatabaseQuery;
import com.wellato.mobilefabric.temenos.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CRPTMetricHelper {
	private CRPTMetricHelper() {
	}

	private static final Logger LOGGER = Logger.getLogger(CRPTMetricHelper.class);

	/**
	 * Oracle (any dbType containing "oracle" once lower-cased) adds an id column taken from
	 * Seq_custom_metrics_master.nextval and wraps ts in to_timestamp; either way the 34 fixed
	 * columns get their placeholders first. Example: non-Oracle with prefixes c1 and c2 gives
	 * columns ending mfaname,c1,c2 and 36 placeholders. Lists equal by content share one map key,
	 * so the last one wins.
	 */
	public static Map<List<CRPTMasterInfo>, StringBuilder> getCustomMetricsInsertQueryOnDBType(
			List<List<CRPTMasterInfo>> metricsobjList, String dbType) { // NOPMD
		StringBuilder insertValues = null;
		Map<List<CRPTMasterInfo>, StringBuilder> metricsQueryMap = new HashMap<>();
		for (List<CRPTMasterInfo> metricsobj : metricsobjList) {
			StringBuilder insertColumns;
			if (dbType.toLowerCase().contains("oracle")) {
				insertColumns = new StringBuilder("INSERT INTO custom_metrics_master (id," + "bid,kaid,"
						+ "eid,aid,did,aname,chnl,atype,plat,dm, ua,aver," + "kuid,session_key, request_key, rid," + "sid,rip,ts,os,"
						+ "svcid,country,region,city,zip,lat,lon,dmacd,areacd,"
						+ "sdktype,sdkversion,mfaid,mfbaseid,mfaname");
				insertValues = new StringBuilder(" VALUES" + "(Seq_custom_metrics_master.nextval,?,?,?,?,?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?," + "to_timestamp(?, 'YYYY-MM-DD hh24:mi:ss')" + "," + "?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?");
			} else {
				insertColumns = new StringBuilder("INSERT INTO custom_metrics_master (" + "bid,kaid,"
						+ "eid,aid,did,aname,chnl,atype,plat,dm, ua,aver,"
						+ "kuid,session_key, request_key, rid,sid,rip," + "ts,os,"
						+ "svcid,country,region,city,zip,lat,lon,dmacd,areacd,"
						+ "sdktype,sdkversion,mfaid,mfbaseid,mfaname");
				insertValues = new StringBuilder(" VALUES" + "(?,?,?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?," + "?,?," + "?,?,?,?,?,?,?,?,?,"
						+ "?,?,?,?,?");
			}
			for (CRPTMasterInfo metrics : metricsobj) {
				insertColumns.append(",").append(metrics.getColPrefix());
				insertValues.append(",").append("?");
			}
			metricsQueryMap.put(metricsobj, insertColumns.append(")" + insertValues + ")"));
		}
		return metricsQueryMap;
	}

	/**
	 * Returns the first entry whose name matches key ignoring case, or null; a null key throws.
	 */
	public static CRPTMetric findCRPTMetric(final String key, final List<CRPTMetric> crptMetricslist) {
		for (CRPTMetric metrics : crptMetricslist) {
			if (key.equalsIgnoreCase(metrics.getName())) {
				return metrics;
			}
		}
		return null;
	}

	/**
	 * Binds kaid, eid and aid in that order; on SQLException it logs the query and error and
	 * returns the empty list made beforehand.
	 */
	public static List<CRPTMetric> getCrptMetricsList(DatabaseQuery dbQuery, final String readCrptMetrics, final String kaid,
			final String eid, final String aid) {
		LOGGER.D().debugLog(Logger.T, "in getCrptMetricslist");
		CRPTMetricMapper crptMetricMapper = new CRPTMetricMapper();
		List<CRPTMetric> crptMetricsList = new ArrayList<>();
		try {
			crptMetricsList = dbQuery.getMetricsJdbcTemplate().query(readCrptMetrics, crptMetricMapper, kaid, eid, aid);
		} catch (SQLException e) {
			LOGGER.E().errorLog(Logger.T, "CRPTMetricHelper {}", readCrptMetrics);
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}
		LOGGER.D().debugLog(Logger.T, "leaving getCrptMetricslist");
		return crptMetricsList;
	}
	
	/**
	 * The key comes from the argument, not from entry; the appended position fixes where this
	 * column lands in the INSERT.
	 */
	public static void addToMetricsList(List<CRPTMasterInfo> metricsList, String key,
			Map.Entry<String, JsonElement> entry, CRPTMetric crptMetric, CRPTMasterInfo cInfo) {
		cInfo.setColPrefix(crptMetric.getDwColumnName());
		cInfo.setDataType(crptMetric.getDataType());
		cInfo.setValue(entry.getValue());
		cInfo.setKey(key);
		metricsList.add(cInfo);
	}
}
