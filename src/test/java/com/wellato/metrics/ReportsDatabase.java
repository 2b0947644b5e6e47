package com.wellato.metrics;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellato.metrics.framework.db.MetricsJdbcTemplate;
import com.wellato.metrics.schema.ColumnMapRowMapper;
import com.wellato.metrics.utils.GeneralUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.dbcp2.BasicDataSource;

/**
 * The tests' reports database, rebuilt from the shipped schema, and the messages they send.
 * MariaDB is read from METRICS_DB_URL, METRICS_DB_USER and METRICS_DB_PASSWORD (system properties
 * or environment), which default to the server that scripts/start-mariadb.sh starts.
 */
final class ReportsDatabase {

	static final String APP_FIELDS = "\"kaid\":\"KA1\",\"kuid\":\"KU1\",\"eid\":\"E1\",\"aid\":\"A1\",\"aname\":\"Bank\","
			+ "\"chnl\":\"mobile\",\"plat\":\"android\",\"atype\":\"native\",\"tdur\":120,\"ts\":\"2026-12-17 10:00:00\","
			+ "\"stype\":\"mobile\"";

	private ReportsDatabase() {
	}

	static String setting(String name, String defaultValue) {
		String value = System.getProperty(name, System.getenv(name));
		return value == null ? defaultValue : value;
	}

	/**
	 * Drops and creates the configured MariaDB database and loads schema/mysql.sql into it.
	 */
	static BasicDataSource mariaDb() throws SQLException, IOException {
		String url = setting("METRICS_DB_URL", "jdbc:mariadb://127.0.0.1:3306/metrics_test?useBulkStmts=false");
		String user = setting("METRICS_DB_USER", "metrics");
		String password = setting("METRICS_DB_PASSWORD", "metrics");
		try (Connection con = DriverManager.getConnection(url, user, password);
				Statement st = con.createStatement()) {
			String database = con.getCatalog();
			st.execute("DROP DATABASE IF EXISTS `" + database + "`");
			st.execute("CREATE DATABASE `" + database + "`");
			con.setCatalog(database);
			runScript(st, "/schema/mysql.sql");
		}
		return dataSource(url, user, password);
	}

	/**
	 * A new in-memory H2 database in the compatibility mode of a database type, loaded from that
	 * type's schema, with the stand-in of spr_getLocationsByIP: H2 stands in for Oracle, SQL Server,
	 * DB2 and Azure Synapse.
	 */
	static BasicDataSource h2(String mode, String schema) throws SQLException, IOException {
		String url = "jdbc:h2:mem:" + schema + ";MODE=" + mode + ";DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE";
		try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
			runScript(st, "/schema/" + schema + ".sql");
			st.execute("CREATE ALIAS spr_getLocationsByIP FOR 'com.wellato.metrics.h2.GeoLocationsProcedure.getLocationsByIP'");
		}
		return dataSource(url, null, null);
	}

	static BasicDataSource dataSource(String url, String user, String password) {
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setUrl(url);
		dataSource.setUsername(user);
		dataSource.setPassword(password);
		return dataSource;
	}

	/**
	 * Runs each statement of a script; statements end with a semicolon at the end of a line.
	 */
	static void runScript(Statement st, String resource) throws SQLException, IOException {
		try (InputStream in = ReportsDatabase.class.getResourceAsStream(resource)) {
			for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\\n")) {
				if (!sql.isBlank()) {
					st.execute(sql);
				}
			}
		}
	}

	static List<Map<String, Object>> rows(DataSource dataSource, String sql, Object... args) throws SQLException {
		return new MetricsJdbcTemplate(dataSource).query(sql, new ColumnMapRowMapper(), args);
	}

	static void update(DataSource dataSource, String sql, Object... args) throws SQLException {
		new MetricsJdbcTemplate(dataSource).update(sql, args);
	}

	static Map<String, Object> row(DataSource dataSource, String sql, Object... args) throws SQLException {
		List<Map<String, Object>> rows = rows(dataSource, sql, args);
		if (rows.size() != 1) {
			throw new AssertionError(rows.size() + " rows for " + sql);
		}
		return rows.get(0);
	}

	static long number(Object value) {
		return ((Number) value).longValue();
	}

	/**
	 * The dw_keys_session key of a session id and environment id, as the library hashes them.
	 */
	static long sessionKey(DataSource dataSource, String sid, String eid) throws SQLException {
		return number(row(dataSource, "SELECT session_key FROM dw_keys_session WHERE sid = ? AND hash_code = ?",
				GeneralUtils.md5Spring(sid.replace("-", "")), GeneralUtils.md5Spring(eid)).get("session_key"));
	}

	static String newId() {
		return UUID.randomUUID().toString();
	}

	static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	static JsonObject session(String sid) {
		return json("{" + APP_FIELDS + ",\"svcid\":\"RegisterKonySession\",\"sid\":\"" + sid + "\"}");
	}

	static JsonObject request(String sid, String rid) {
		return json("{" + APP_FIELDS + ",\"sid\":\"" + sid + "\",\"rid\":\"" + rid + "\",\"svcid\":\"getAccounts\","
				+ "\"idur\":5,\"predur\":1,\"exdur\":100,\"prsdur\":2,\"postdur\":3,\"rip\":\"10.1.2.3\"}");
	}

	static JsonObject apiRequest(String rid) {
		JsonObject message = request(newId(), rid);
		message.addProperty("sdktype", "API");
		message.addProperty("sdkversion", "9.2");
		return message;
	}
}
