package com.wellato.metrics.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.mobilefabric.temenos.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class contains methods for JSON schema validation
 */
public final class JsonValidation {
	private static final Logger LOGGER = Logger.getLogger(JsonValidation.class);
	private static final int DB_MAX_INT_COLUMN_LEN = Integer.MAX_VALUE;
	/**
	 * These fields must stay declared above msgTypeToSchemaMapper. Static initializers run in
	 * order, so createMap would otherwise store nulls.
	 */
	private static JsonObject requestSchemaJson = getSchemaFromResource("/resources/request-schema.json");
	private static JsonObject sessionSchemaJson = getSchemaFromResource("/resources/session-schema.json");
	private static JsonObject appEventsSchemaJson = getSchemaFromResource("/resources/appevents-schema.json");
	private static JsonObject errorSchemaJson = getSchemaFromResource("/resources/error-detail-schema.json");
	private static JsonObject exceptionSchemaJson = getSchemaFromResource("/resources/exception-schema.json");
	private static JsonObject serviceSchemaJson = getSchemaFromResource("/resources/service-detail-schema.json");
	private static JsonObject formSchemaJson = getSchemaFromResource("/resources/form-detail-schema.json");
	private static JsonObject appTransitionSchemaJson = getSchemaFromResource("/resources/app-transition-schema.json");
	private static JsonObject appLoadSchemaJson = getSchemaFromResource("/resources/app-load-schema.json");
	private static JsonObject apiRequestsJson = getSchemaFromResource("/resources/api-requests-schema.json");
	private static JsonObject apiSubRequestSchemaJson = getSchemaFromResource("/resources/api-sub-requests-schema.json");
	private static JsonObject middlewareSubRequestSchemaJson = getSchemaFromResource(
			"/resources/middleware-sub-requests-schema.json");
	private static JsonObject iotrequestSchemaJson = getSchemaFromResource("/resources/iot-request-schema.json");

	private static Map<String, JsonObject> msgTypeToSchemaMapper = createMap();

	private static Map<String, JsonObject> createMap() {
		Map<String, JsonObject> schemaMap = new HashMap<>();
		schemaMap.put("error", errorSchemaJson);
		// Error and crash events share one schema.
		schemaMap.put("crash", errorSchemaJson);
		schemaMap.put("exception", exceptionSchemaJson);
		schemaMap.put("service", serviceSchemaJson);
		schemaMap.put("session", sessionSchemaJson);
		schemaMap.put("middlewarerequest", requestSchemaJson);
		schemaMap.put("events", appEventsSchemaJson);
		schemaMap.put("form", formSchemaJson);
		schemaMap.put("apptransition", appTransitionSchemaJson);
		schemaMap.put("appload", appLoadSchemaJson);
		schemaMap.put("apirequest", apiRequestsJson);
		schemaMap.put("api_sub_requests", apiSubRequestSchemaJson);
		schemaMap.put("middleware_sub_requests", middlewareSubRequestSchemaJson);
		schemaMap.put("iot", iotrequestSchemaJson);

		return Collections.unmodifiableMap(schemaMap);
	}

	/**
	 * Accepts 1 to 100 characters of hex digits and hyphens, so a 36-character UUID matches.
	 */
	private static final Pattern SID_REGEX_PATTERN = Pattern.compile("^[a-f0-9A-F-]{1,100}$");

	private JsonValidation() {
	}

	/**
	 * Creates a json object from given json format string
	 * 
	 * @param jsonString
	 *            json format string
	 * @return the parsed json object, or an empty one if parsing fails
	 */
	public static JsonObject getJsonObjectFromString(String jsonString) {
		// Invalid JSON, null input, or JSON that is not an object all yield this empty object
		// rather than an exception.
		JsonObject jsonObj = new JsonObject();
		try {
			jsonObj = new JsonParser().parse(jsonString).getAsJsonObject();
		} catch (Exception e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
		}
		return jsonObj;
	}

	/**
	 * This method checks whether the required fields exist in json object or
	 * not. If it is not available, then it will return the required field
	 * 
	 * @param jsonMsg
	 *            the json message which has to be searched for required fields
	 * @param requiredFields
	 *            the array of required fields
	 * @return the required field which is not available
	 */
	public static String checkForRequiredFields(JsonObject jsonMsg, String[] requiredFields) {
		LOGGER.D().debugLog(Logger.T, "In checkForRequiredFields() ");
		// Only presence is checked, so a key with a JSON null value counts as present. The first
		// missing field ends the scan.
		for (String field : requiredFields) {
			if (!jsonMsg.has(field)) {
				LOGGER.D().debugLog(Logger.T, "Missing required field {}", field);
				return "Missing required field " + field;
			}
		}
		LOGGER.D().debugLog(Logger.T, "leaving checkForRequiredFields() ");
		return "";
	}

	/**
	 * This method is used for checking the sid field with valid format
	 * 
	 * @param sid
	 *            sid value
	 * @return error message if any
	 */
	public static String validateSid(String sid) {
		LOGGER.D().debugLog(Logger.T, "In validateSid() ");
		// A null sid throws here rather than returning a message.
		Matcher matcher = SID_REGEX_PATTERN.matcher(sid);
		boolean isMatch = matcher.matches();
		if (!isMatch) {
			LOGGER.W().warnLog(Logger.T, "sid is not a valid format");
			return "sid is not a valid format";
		}
		LOGGER.D().debugLog(Logger.T, "leaving validateSid() ");
		return "";
	}

	/**
	 * This method is used for validating the given message against with schema
	 * 
	 * @param jsonMsg
	 *            the message which will be checked against schema
	 * @param msgType
	 *            message type
	 * @return Error message if any
	 */
	public static String validateMsgWithSchema(JsonObject jsonMsg, String msgType) {
		StringBuilder errReport = new StringBuilder();
		try {
			// Only message keys listed under "properties" with a non-null definition are
			// type-checked. Unknown keys pass, and absent keys are not reported here.
			JsonObject jsonSchema = getSchemaForMessageType(msgType).get("properties").getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : jsonMsg.entrySet()) {
				String key = entry.getKey();
				if (jsonSchema.has(key) && !jsonSchema.get(key).isJsonNull()) {
					JsonObject jsonValue = jsonSchema.get(key).getAsJsonObject();
					errReport.append(validateWithSchema(entry, jsonValue));
				}
			}
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		} catch (Exception valErr) {
			LOGGER.E().errorLog(Logger.T, "Error while validating json message against with schema", valErr);
		}
		return errReport.toString();
	}

	/**
	 * This method is used for validating the message with the associated schema
	 * 
	 * @param jsonMsg
	 *            JSON message which needs to be validated
	 * @return error message if any
	 */
	public static String validateWithSchema(JsonObject jsonMsg) {
		return validateMsgWithSchema(jsonMsg, MessageUtils.getMessageType(jsonMsg));
	}

	/**
	 * This method is used for finding the schema associated to the message
	 * type
	 * 
	 * @param msgType
	 *            Type of the message
	 * @return JsonObject schema
	 */
	static JsonObject getSchemaForMessageType(String msgType) {
		String msgTypeLower = msgType.toLowerCase();
		// Matching is by substring, so "app_error" picks the error schema. The map is a HashMap
		// with no fixed order, so a type containing two keys may resolve to either.
		for (String entry : msgTypeToSchemaMapper.keySet()) {
			if (msgTypeLower.contains(entry)) {
				LOGGER.D().debugLog(Logger.T, "Validating the given message against events schema");
				return msgTypeToSchemaMapper.get(entry);
			}
		}

		throw new IllegalArgumentException("Invalid message type.");
	}

	/**
	 * 
	 * This method checks whether the given string is of type double or not
	 * 
	 * @param str
	 *            String which needs to be checked
	 * @return <b>true</b> if the given string is of double type, else
	 *         <b>false</b>
	 */
	public static boolean isDouble(String str) {
		try {
			// parseDouble also accepts forms such as "NaN", "Infinity", "1d" and surrounding
			// whitespace. A null string throws NullPointerException, which is not caught.
			Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * This method is used for checking whether the given string is of type
	 * float or not
	 * 
	 * @param str
	 *            string which needs to be checked
	 * @return <b>true</b> if the given string is of float type, else
	 *         <b>false</b>
	 */
	public static boolean isFloat(String str) {
		try {
			// Values beyond float range parse to Infinity and still return true; null throws
			// NullPointerException.
			Float.parseFloat(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * This method is used for checking whether the given string is of type
	 * integer or not
	 * 
	 * @param str
	 *            string which needs to be checked
	 * @return <b>true</b> if the given string is of integer type, else
	 *         <b>false</b>
	 */
	public static boolean isInt(String str) {
		try {
			// A null string raises NumberFormatException here, so null returns false. Values
			// outside int range also return false.
			Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * This method is used for validating the errorline which is a part of error
	 * event. This method will check the error line field to see if it is an
	 * integer or not
	 * 
	 * @param errorDetailMetaData
	 *            metadata field which is a part of the error/crash event
	 * @return error message if any
	 */
	public static String checkErrorLine(JsonObject errorDetailMetaData) {
		String error = "";
		if (!MessageUtils.isMessageNull(errorDetailMetaData, MessageFormat.errline)) {
			// toString keeps JSON quotes on string values; validateErrorExceptionLine strips them,
			// so "12" and 12 are treated alike.
			String errlineStr = errorDetailMetaData.get(MessageFormat.errline.getMessage()).toString();
			error = validateErrorExceptionLine(errorDetailMetaData, MessageFormat.errline.getMessage(), errlineStr);
		}
		return error;
	}

	/**
	 * This method is used for validating error/crash(evttype) event
	 * 
	 * @param metadata
	 *            metadata field associated to error/crash event
	 * @param evtType
	 *            event type error or crash
	 * @return error message if any
	 */
	public static String validateErrorOrCrashEvent(JsonObject metadata, String evtType) {
		String error;
		if (metadata.entrySet().size() != 0) {
			// The check is case-sensitive. Only an evtType containing lowercase "error" checks
			// errline; crash and every other type check system resources.
			if (evtType.contains("error")) {
				error = checkErrorLine(metadata);
			} else {
				error = checkSystemResource(metadata);
			}
		} else {
			error = "Empty json object for Metadata field";
		}
		return error;
	}

	/**
	 * This method is used for validating the different fields associated to
	 * system resources
	 * 
	 * @param errorDetailMetaData
	 *            metadata containing the system resource fields
	 * @return error message if any
	 */
	public static String checkSystemResource(JsonObject errorDetailMetaData) {
		// Each listed field is optional; only present, non-null ones must be numeric.
		return checkSystemResourceNumberFields(errorDetailMetaData, MessageFormat.diskmemfree,
				MessageFormat.diskmemtot, MessageFormat.sdmemfree, MessageFormat.sdmemtot, MessageFormat.chargelevel,
				MessageFormat.ramused, MessageFormat.cpu);
	}

	/**
	 * This method validates the network type field
	 * 
	 * @param systemResourceMetadata
	 *            system resource metadata
	 * @return validation message
	 */
	public static String checkNetworktype(JsonObject systemResourceMetadata) {

		// networktype must be present, or get returns null and this throws. The match against
		// NETWORK_TYPES is exact and case-sensitive.
		if (!GeneralUtils.checkArrayContainsValue(MetricsConstants.NETWORK_TYPES,
				systemResourceMetadata.get(MessageFormat.networktype.getMessage()).getAsString())) {
			return "Network Type field value is not valid. Valid values are "
					+ StringUtils.join(MetricsConstants.NETWORK_TYPES, ",");
		}

		return "";
	}

	/**
	 * This method is used for checking given fields to see if they are
	 * integers/double
	 * 
	 * @param systemResourceMetadata
	 *            system resource metadata
	 * @param args
	 *            message fields which needs to be checked
	 * @return error message if any
	 */
	public static String checkSystemResourceNumberFields(JsonObject systemResourceMetadata, MessageFormat... args) {
		StringBuilder str = new StringBuilder();

		// Errors from every field are concatenated, and each ends with a newline.
		for (MessageFormat field : args) {
			if (!MessageUtils.isMessageNull(systemResourceMetadata, field)) {
				String error = checkForNumeric(systemResourceMetadata, field.getMessage());
				str.append(error);
			}
		}

		return str.toString();
	}

	/**
	 * This method validates the formdur field
	 * 
	 * @param formExitMetaData
	 *            metadata associated to form exit
	 * @return error message
	 */
	public static String checkFormDur(JsonObject formExitMetaData) {
		// Unlike the system resource fields, formdur is required: absence returns this message.
		String error = "formdur is missing";

		if (!MessageUtils.isMessageNull(formExitMetaData, MessageFormat.formdur)) {
			error = checkForNumeric(formExitMetaData, MessageFormat.formdur.getMessage());
		}

		return error;
	}

	/**
	 * This method validates the foredur field
	 * 
	 * @param appTransitionMetaData
	 *            metadata associated to app transition
	 * @return error message
	 */
	public static String checkForeDur(JsonObject appTransitionMetaData) {
		String error = "foredur is missing";

		if (!MessageUtils.isMessageNull(appTransitionMetaData, MessageFormat.foredur)) {
			error = checkForNumeric(appTransitionMetaData, MessageFormat.foredur.getMessage());
		}

		return error;
	}

	/**
	 * This method validates the loaddur field
	 * 
	 * @param appLoadMetaData
	 *            metadata associated to app load
	 * @return error message
	 */
	public static String checkLoadDur(JsonObject appLoadMetaData) {
		String error = "loaddur is missing";

		if (!MessageUtils.isMessageNull(appLoadMetaData, MessageFormat.loaddur)) {
			error = checkForNumeric(appLoadMetaData, MessageFormat.loaddur.getMessage());
		}

		return error;
	}

	/**
	 * This method is for validating the given field to check if it is
	 * numeric(integer or double)
	 * 
	 * @param systemResourceMetadata
	 *            the system resource metadata
	 * @param field
	 *            the field which has to be checked
	 * @return error message if any
	 */
	public static String checkForNumeric(JsonObject systemResourceMetadata, String field) {
		// The field must exist, so callers check isMessageNull first. toString wraps string values
		// in quotes, which the replace below removes, so "42" and 42 are both accepted.
		String value = systemResourceMetadata.get(field).toString();
		String error = "";
		double number = 0;
		value = value.replace("\"", "");
		// A blank value drops the field from the message instead of reporting an error.
		if (StringUtils.isBlank(value)) {
			systemResourceMetadata.remove(field);
		} else if (isInt(value)) {
			// The message is rewritten in place with a double, so an integer 42 is stored as 42.0.
			number = Integer.parseInt(value);
			systemResourceMetadata.add(field, new JsonPrimitive(number));
		} else if (isDouble(value)) {
			number = Double.parseDouble(value);
			systemResourceMetadata.add(field, new JsonPrimitive(number));
		} else {
			error = field + " value should be numeric\n";
		}
		return error;
	}

	/**
	 * This method is used for validating exception line
	 * 
	 * @param exceptionDetailMetaData
	 *            metadata associated to exception event
	 * @return error messages if any
	 */
	public static String checkExceptionLine(JsonObject exceptionDetailMetaData) {
		String error = "";

		// This message survives only when exceptionline is absent; if it is present, its
		// validation result replaces it.
		if (exceptionDetailMetaData.entrySet().size() == 0) {
			error = "Empty json object for Metadata field";
		}

		if (!MessageUtils.isMessageNull(exceptionDetailMetaData, MessageFormat.exceptionline)) {
			String exceptionlineStr = exceptionDetailMetaData.get(MessageFormat.exceptionline.getMessage())
					.toString();
			error = validateErrorExceptionLine(exceptionDetailMetaData, MessageFormat.exceptionline.getMessage(),
					exceptionlineStr);
		}

		return error;
	}

	/**
	 * This method is used for validating error line and exception line
	 * 
	 * @param errorExceptionDetailMetaData
	 *            metadata associated to error/exception event
	 * @param field
	 *            the name of the field, errline or exceptionline
	 * @param errorExceptionLine
	 *            errorline/exceptionline
	 * @return error message
	 */
	public static String validateErrorExceptionLine(JsonObject errorExceptionDetailMetaData, String field,
			String errorExceptionLine) {
		LOGGER.D().debugLog(Logger.T, "In validateErrorExceptionLine ");
		String error = "";
		int errline = 0;
		errorExceptionLine = errorExceptionLine.replace("\"", "");
		// Blank and integer values produce no error: a blank field is dropped, an integer is
		// stored as a number. Decimals such as 12.5 and any other text produce the message below.
		if (StringUtils.isBlank(errorExceptionLine)) {
			errorExceptionDetailMetaData.remove(field);
		} else if (isInt(errorExceptionLine)) {
			errline = Integer.parseInt(errorExceptionLine);
			errorExceptionDetailMetaData.add(field, new JsonPrimitive(errline));

		} else {
			error = "exceptionline or errorline field value should be an integer";
		}
		LOGGER.D().debugLog(Logger.T, "leaving validateErrorExceptionLine ");
		return error;
	}

	/**
	 * This method is used for validating response time field
	 * 
	 * @param serviceResponseMetaData
	 *            metadata associated to a request
	 * @return error message
	 */
	public static String checkRespTime(JsonObject serviceResponseMetaData) {
		LOGGER.D().debugLog(Logger.T, "In checkRespTime ");

		StringBuilder error = new StringBuilder("");
		float resptime = 0;
		// resptime is passed by value, so this call cannot change the local variable; the parsed
		// value is written into the metadata instead.
		resptimeValidate(serviceResponseMetaData, error, resptime);
		LOGGER.D().debugLog(Logger.T, "leaving checkRespTime ");
		return error.toString();
	}

	/**
	 * This method is used for validating resptime field
	 * 
	 * @param serviceResponseMetaData
	 *            metadata associated to a request
	 * @param error
	 *            collects the error message if any
	 * @param resptime
	 *            initial response time value
	 */
	public static void resptimeValidate(JsonObject serviceResponseMetaData, StringBuilder error, float resptime) {
		// resptime must be present. toString keeps the quotes on string values and they are not
		// stripped here, so a JSON string "12" is rejected while the number 12 is accepted.
		final String resptimeStr = serviceResponseMetaData.get(MessageFormat.resptime.getMessage()).toString();
		if (isInt(resptimeStr)) {
			resptime = Integer.parseInt(resptimeStr);
		} else if (isDouble(resptimeStr)) {
			resptime = (float) Double.parseDouble(resptimeStr);
		} else {
			error.append("Not a valid value for resptime field ");
		}

		// The int limit converts to float 2147483648, so only values above that are rejected.
		// Smaller ones are truncated by the int cast: 12.7 is stored as 12. Both branches assume
		// the builder was empty on entry.
		if (error.toString().isEmpty() && resptime > DB_MAX_INT_COLUMN_LEN) {
			error.append("resptime value should be less than or equal to 2147483647");
		} else if (error.toString().isEmpty()) {
			serviceResponseMetaData.add(MessageFormat.resptime.getMessage(), new JsonPrimitive((int) resptime));
		}
	}

	/**
	 * This method is used for getting minimum length of the given element if
	 * minLength property is added, then return the same or return default value
	 * 
	 * @param jsonValue
	 *            Json object
	 * @return min length
	 */
	public static int getMin(JsonObject jsonValue) {
		int minLength = 0;
		if (jsonValue.has("minLength")) {
			// A JSON null minLength counts as absent, giving 0.
			minLength = jsonValue.get("minLength").isJsonNull() ? 0 : jsonValue.get("minLength").getAsInt();
		}
		return minLength;

	}

	/**
	 * This method is used for getting max length of the given element if
	 * maxLength property is added, then return the same or return default value
	 * 
	 * @param jsonValue
	 *            json object
	 * @return max length
	 */
	public static int getMax(JsonObject jsonValue) {
		int maxLength = Integer.MAX_VALUE;
		if (jsonValue.has("maxLength")) {
			// A missing or null maxLength means no upper bound.
			maxLength = jsonValue.get("maxLength").isJsonNull() ? Integer.MAX_VALUE
					: jsonValue.get("maxLength").getAsInt();
		}
		return maxLength;
	}

	/**
	 * This method checks if the given number is in between min and max values
	 * 
	 * @param len
	 *            length
	 * @param min
	 *            min value
	 * @param max
	 *            max value
	 * @return <b>true</b> if the given length is in between min and max values,
	 *         else false
	 */
	public static boolean betweenInclusive(int len, int min, int max) {
		return len >= min && len <= max;
	}

	/**
	 * This method is used for checking the length of the given key/value
	 * 
	 * @param jsonValue
	 *            json object
	 * @param errMsg
	 *            error message
	 * @param key
	 *            key of the field
	 * @param valueElement
	 *            value of the field
	 */
	public static void checkLength(JsonObject jsonValue, StringBuilder errMsg, String key, JsonPrimitive valueElement) {
		// Length counts UTF-16 chars, so a character outside the BMP counts as two.
		int len = valueElement.getAsString().length();
		int minLength = getMin(jsonValue);
		int maxLength = getMax(jsonValue);
		if (!betweenInclusive(len, minLength, maxLength)) {
			// Messages end with two spaces so several can be joined into one report.
			errMsg.append(key).append(" value length should be between ").append(minLength).append(" and ")
					.append(maxLength).append("  ");
		}

	}

	/**
	 * This method is used for validating json message with schema
	 * 
	 * @param entry
	 *            key value pair
	 * @param jsonValue
	 *            Json object
	 * @return error messages
	 */
	public static StringBuilder validateWithSchema(Map.Entry<String, JsonElement> entry, JsonObject jsonValue) {

		String key = entry.getKey();
		StringBuilder errMsg = new StringBuilder();
		// A JSON null is not checked. A nested object or array has no primitive, so it is reported
		// where the schema expects a string or a number.
		if (entry.getValue().isJsonNull()) {
			return errMsg;
		}
		JsonPrimitive valueElement = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsJsonPrimitive() : null;

		try {
			// A schema entry without "type" throws and is reported as an incorrect datatype.
			String dataType = jsonValue.get("type").getAsString();
			if ("string".equalsIgnoreCase(dataType)) {
				if (valueElement != null && valueElement.isString()) {
					checkLength(jsonValue, errMsg, key, valueElement);
				} else {
					errMsg.append("Expected data type for ").append(key).append(" is String").append("  ");
				}
			} else if ("number".equalsIgnoreCase(dataType)) {
				// Only JSON numbers pass; a numeric string such as "5" is reported.
				if (valueElement == null || !valueElement.isNumber()) {
					errMsg.append("Expected data type for ").append(key).append(" is Number").append("  ");
				}
			} else if ("array".equalsIgnoreCase(dataType)) {
				// To-Do add the logic for array data type
				LOGGER.D().debugLog(Logger.T, "Given field data type is array!!!");
			}

		} catch (Exception e1) {
			LOGGER.E().errorLog(Logger.T, "Exception while doing validation with schema", e1);
			errMsg.append("Incorrect datatype or value for ").append(key).append("  ");
		}
		return errMsg;
	}

	/**
	 * This method is used for loading the schema json from resource folder
	 * 
	 * @param resourceName
	 *            path of the schema resource
	 * @return json object
	 */
	public static JsonObject getSchemaFromResource(String resourceName) {
		JsonObject schema = null;
		// An IOException yields a null schema; content that fails to parse as an object yields an
		// empty one.
		InputStream schemaStream = JsonValidation.class.getResourceAsStream(resourceName);
		try {
			schema = getJsonObjectFromString(IOUtils.toString(schemaStream, "UTF-8"));
		} catch (IOException e) {
			LOGGER.E().errorLog(Logger.T, "{}", e);
		} finally {
			IOUtils.closeQuietly(schemaStream, null);
		}
		return schema;
	}

	public static boolean isErrorEvent(JsonObject eventData) {
		String evtType = eventData.get(MessageFormat.evttype.getMessage()).getAsString();
		// This is a case-insensitive substring test; a missing evttype throws.
		if (evtType.toLowerCase().contains("error") || evtType.toLowerCase().contains("crash")) {
			return true;
		}
		return false;
	}
}
