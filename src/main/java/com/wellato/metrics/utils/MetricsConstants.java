/*
 * Holds the shared names, field lists, allowed values and limits used in metrics processing, all
 * as static members of a class that cannot be instantiated. MessageUtils reads several of them to
 * sort an incoming JSON message: it compares the svcid, msgtype, sdktype and plat fields against
 * these strings, checks whether psvcid is present, and returns one of the type names declared
 * here. Almost every member is a literal; IS_AZURE_SYNAPSE is the exception, because its value
 * comes from a method call made once, when the class is initialized.
 */
package com.wellato.metrics.utils;

import java.math.BigInteger;
import java.time.Duration;

/**
 * This class stores the constants of the module which are required as part
 * of common library logic.
 */
public final class MetricsConstants {

	private MetricsConstants() {

	}

	/**
	 * isRegisterSession compares svcid with this value ignoring case, so "RegisterKonySession"
	 * also matches. getMessageType tests it before the API and IoT checks, so a session message is
	 * classed as middleware_sessions even if it also carries sdktype API.
	 */
	public static final String REGISTER_KONY_SESSION = "registerkonysession";

	// ------BEGIN ------Properties required to build the query values to insert DB

	public static final String MIDDLEWARE_REQUESTS = "middleware_requests";
	/**
	 * getMessageType returns one of MIDDLEWARE_REQUESTS, MIDDLEWARE_SESSIONS, API_REQUESTS,
	 * API_SUB_REQUESTS, MIDDLEWARE_SUB_REQUESTS or IOT, so these strings double as message-type
	 * labels.
	 */
	public static final String MIDDLEWARE_SESSIONS = "middleware_sessions";

	/**
	 * Each insert key is the matching name constant with "_insertQuery" appended, for example
	 * api_requests becomes api_requests_insertQuery, so a renamed type name needs its key renamed
	 * in step.
	 */
	public static final String MIDDLEWARE_REQUESTS_INSERT_QUERY = "middleware_requests_insertQuery";
	public static final String MIDDLEWARE_SESSIONS_INSERT_QUERY = "middleware_sessions_insertQuery";
	public static final String MIDDLEWARE_CRPT_READ_METRICS = "middleware_crpt_readQuery";
	public static final String APPLICATION_EVENTS_INSERT_QUERY = "application_events_insertQuery";
	public static final String ERROR_DETAIL_INSERT_QUERY = "error_detail_insertQuery";
	public static final String SERVICE_DETAIL_INSERT_QUERY = "service_detail_insertQuery";
	public static final String FORM_DETAIL_INSERT_QUERY = "form_detail_insertQuery";
	public static final String API_REQUESTS_INSERT_QUERY = "api_requests_insertQuery";
	public static final String API_SUB_REQUESTS_INSERT_QUERY = "api_sub_requests_insertQuery";
	public static final String MIDDLEWARE_SUB_REQUESTS_INSERT_QUERY = "middleware_sub_requests_insertQuery";
	public static final String INSERT_DW_KEYS_SESSION = "insert_dw_keys_session";
	public static final String INSERT_DW_KEYS_REQUEST = "insert_dw_keys_request";
	public static final String READ_DW_KEYS_SESSION = "read_session_key_dw_keys_session";
	public static final String READ_DW_KEYS_REQUEST = "read_request_key_dw_keys_request";
	public static final String INSERT_INVALID_MESSAGES = "insert_invalid_messages";

	public static final String HASH_CODE = "hash_code";
	public static final String TIME_STAMP = "ts";
	/**
	 * isNoOpMsg compares msgtype with this value ignoring case, so "no-op" and "NO-OP" count as
	 * well.
	 */
	public static final String NO_OP = "No-Op";

	/**
	 * Serves two roles: isIOTRequest lowercases plat and tests whether it contains this text, so
	 * "IoT-Gateway" matches, and getMessageType returns it as the type label for such messages.
	 */
	public static final String IOT = "iot";

	public static final String WEB = "web";

	public static final BigInteger IOT_SESSION_KEY_DEFAULT = BigInteger.ZERO;

	// ------END ------Properties required to build the query values to insert into DB

	public static final String METRICS_STAGE_NAME = "METRICS_PROCESSING";
	
	public static final String APPLICATION_EVENTS = "application_events";
	public static final String DW_KEYS_SESSION = "dw_keys_session";
	public static final String DW_KEYS_REQUEST = "dw_keys_request";
	public static final String APPLICATION_ERROR_DETAIL = "application_error_detail";
	public static final String APPLICATION_SERVICE_DETAIL = "application_service_detail";
	public static final String APPLICATION_FORM_DETAIL = "application_form_detail";
	public static final String API_REQUESTS = "api_requests";
	public static final String API_SUB_REQUESTS = "api_sub_requests";
	public static final String MIDDLEWARE_SUB_REQUESTS = "middleware_sub_requests";
	public static final String CUSTOM_METRICS_MASTER = "custom_metrics_master";
	
	public static final String READ_IP_BASED_LOCATIONS = "read_ip_based_locations";

	public static final String SESSION_SCHEMA_JSON = "/resources/session-schema.json";
	public static final String REQUEST_SCHEMA_JSON = "/resources/request-schema.json";
	public static final String APP_EVENT_SCHEMA_JSON = "/resources/appevents-schema.json";
	public static final String ERROR_DETAIL_SCHEMA_JSON = "/resources/error-detail-schema.json";
	public static final String EXCEPTION_SCHEMA_JSON = "/resources/exception-schema.json";
	public static final String SERVICE_DETAIL_SCHEMA_JSON = "/resources/service-detail-schema.json";
	public static final String FORM_DETAIL_SCHEMA_JSON = "/resources/form-detail-schema.json";
	public static final String APP_TRANSITION_SCHEMA_JSON = "/resources/app-transition-schema.json";
	public static final String APP_LOAD_SCHEMA_JSON = "/resources/app-load-schema.json";
	public static final String API_REQUESTS_JSON = "/resources/api-requests-schema.json";
	public static final String API_SUB_REQUESTS_JSON = "/resources/api-sub-requests-schema.json";
	public static final String MIDDLEWARE_SUB_REQUESTS_JSON = "/resources/middleware-sub-requests-schema.json";
	public static final String IOT_REQUEST_SCHEMA_JSON = "/resources/iot-request-schema.json";

	// Event Types
	public static final String CRASH_EVTTYPE = "crash";
	public static final String ERROR_EVTTYPE = "error";
	public static final String EXCEPTION_EVTTYPE = "exception";
	public static final String SERVICE_RESPONSE_EVTTYPE = "serviceresponse";
	public static final String SERVICE_REQUEST_EVTTYPE = "servicerequest";
	public static final String FORMEXIT_EVTTYPE = "formexit";
	public static final String APP_TRANSITION_EVTTYPE = "apptransition";
	public static final String APP_LOAD_EVTTYPE = "appload";

	// EVENT DETAILS
	public static final String[] APP_EVENT_REQUIRED_FIELDS = { "evttype", "SID", "ts" };

	// Service Response event fields
	public static final String[] SERVICE_RESP_EVENT_REQUIRED_FIELDS = { "resptime", "httpcode" };

	// Message required fields list
	public static final String[] REQUEST_MSG_REQUIRED_FIELDS = { "kaid", "eid", "aid", "aname", "rid", "sid", "chnl",
			"plat", "atype", "idur", "tdur", "ts", "svcid", "stype", "predur", "exdur", "prsdur", "postdur" };

	/**
	 * Same as REQUEST_MSG_REQUIRED_FIELDS without "sid", giving 17 fields against 18.
	 */
	public static final String[] IOT_REQUEST_MSG_REQUIRED_FIELDS = { "kaid", "eid", "aid", "aname", "rid", "chnl",
			"plat", "atype", "idur", "tdur", "ts", "svcid", "stype", "predur", "exdur", "prsdur", "postdur" };

	/**
	 * Unlike the request lists, it has no rid, svcid or duration breakdown fields, only tdur.
	 */
	public static final String[] SESSION_MSG_REQUIRED_FIELDS = { "kaid", "eid", "aid", "aname", "sid", "chnl", "plat",
			"atype", "tdur", "ts", "stype" };

	/**
	 * Has 14 fields; the API sub-request list below adds only "psvcid", giving 15.
	 */
	public static final String[] API_REQUEST_MSG_REQUIRED_FIELDS = { "eid", "postdur", "prsdur", "exdur", "predur",
			"idur", "kaid", "rid", "sdktype", "sdkversion", "svcid", "stype", "tdur", "ts" };

	public static final String[] API_SUB_REQUEST_MSG_REQUIRED_FIELDS = { "eid", "postdur", "prsdur", "exdur", "predur",
			"idur", "kaid", "rid", "sdktype", "sdkversion", "svcid", "psvcid", "stype", "tdur", "ts" };

	/**
	 * The request list plus "psvcid", 19 fields; psvcid is the field whose mere presence makes
	 * isSubRequest true.
	 */
	public static final String[] MIDDLEWARE_SUB_REQUEST_REQUIRED_FIELDS = { "kaid", "eid", "aid", "aname", "rid", "sid",
			"chnl", "plat", "atype", "idur", "tdur", "ts", "svcid", "psvcid", "stype", "predur", "exdur", "prsdur",
			"postdur" };

	public static final String[] PLATFORMS = { "ios", "android", "blackberry", "windows", "j2me", "iot", "web", "" };

	public static final String[] CHANNELS = { "mobile", "tablet", "desktop", "ipod", "watch", "iot" };

	public static final String[] APP_TYPES = { "native", "mixedmode", "hybrid", "spa", "mobileweb" };

	public static final String[] NETWORK_TYPES = { "mobilenetwork", "wifi" };

	public static final String[] SERVICE_TYPES = { "integration", "orchestration", "object" };

	public static final String[] XMODE = { "online", "offline" };

	public static final String DEFAULT_XMODE = "online";

	/**
	 * With MessageUtils.trimToLength and a limit of 100, a 150-character string keeps 97
	 * characters and gains "...", ending at exactly 100.
	 */
	public static final int TRIM_STR_100 = 100;

	public static final String[] REQUEST_TYPES = { "download", "upload", "metadata" };

	public static final String STRING_TYPE = "string";
	public static final String LONG_TYPE = "long";
	public static final String DOUBLE_TYPE = "double";
	public static final String BOOLEAN_TYPE = "boolean";
	public static final String TIMESTAMP_TYPE = "timestamp";
	public static final String DATE_TYPE = "date";

	public static final String MARIADB = "mariadb";
	public static final String MYSQL = "mysql";
	public static final String SQLSERVER = "sqlserver";

	public static final String EVENT = "event";
	public static final String METADATA = "metadata";
	public static final String EVENTS = "events";
	public static final String ERROR = "error";
	public static final String SERVICE = "service";
	public static final String FORM = "form";
	/**
	 * isAPIRequest uses equals on sdktype against API, which is case-sensitive, so "api" does not
	 * mark an API request, unlike the ignore-case checks for svcid and msgtype.
	 */
	public static final String SDK_TYPE = "sdktype";
	public static final String API = "API";

	// sub request message
	public static final String PSVCID = "psvcid";

	public static final String SESSION = "session";
	public static final String REQUEST = "request";

	public static final String SEND_EVENTS = "sendEvents";

	public static final String CAPTURE_KONY_CUSTOM_METRICS = "capturekonycustommetrics";

	// Cache configuration
	public static final Duration ONE_HOUR_DURATION = Duration.ofHours(1);
	public static final Duration TWENTY_MINUTES_DURATION = Duration.ofMinutes(20);
	public static final int MAX_GEOLOCATIONS_TO_CACHE = 500;
	public static final int MAX_SESSION_KEYS_TO_CACHE = 50;
	public static final int MAX_REQUEST_KEYS_TO_CACHE = 5000;

	/**
	 * Accepts 1 to 100 characters, each a hex digit in either case or a hyphen: "a1-B2" matches,
	 * while "g1" and an empty string do not.
	 */
	public static final String SID_REGEX = "^[a-f0-9A-F-]{1,100}$";

	// formats for which evtsubtype to be set to other
	public static final String[] UNSUPPORTED_EVTSUBTYPE_FORMATS = { ".jpg", ".png", ".jpeg", ".tiff", ".gif", ".bmp" };


	// Stored procedure parameters
	public static final int SQL_TYPE_UNKNOWN = Integer.MIN_VALUE;

	public static final String IN_IPINT = "in_ipint";
	public static final String OUT_COUNTRY = "out_country";
	public static final String OUT_REGION = "out_region";
	public static final String OUT_CITY = "out_city";
	public static final String OUT_POSTALCODE = "out_postalcode";
    public static final String OUT_LATITUDE = "out_latitude";
    public static final String OUT_LONGITUDE = "out_longitude";
    public static final String OUT_AREACODE = "out_areacode";
    public static final String OUT_DMACODE = "out_dmacode";
    
    /**
     * Format pattern: String.format(SID_EID, "s1", "e2") gives "s1_e2", and RID_EID_TS joins three
     * values the same way, such as "r1_e2_t3".
     */
    public static final String SID_EID = "%s_%s";
    public static final String RID_EID_TS = "%s_%s_%s";
    
    public static final String TYPE = "type";
    public static final String INDEX = "index";
    
	/**
	 * Not a compile-time constant, so it is computed when MetricsConstants is first initialized.
	 * The literal String fields are inlined by the compiler where they are used and do not trigger
	 * that initialization; reading this field does. Anything GeneralUtils.isAzureSynapse relies on
	 * must be in place before then, because the value is never recomputed.
	 */
	public static final boolean IS_AZURE_SYNAPSE = GeneralUtils.isAzureSynapse();

	public static final String AZURE_SYNAPSE_METRICS = "azuresynapse_metrics";

}
