package com.wellato.metrics.utils;

import static com.wellato.metrics.utils.MetricsConstants.API;
import static com.wellato.metrics.utils.MetricsConstants.API_REQUESTS;
import static com.wellato.metrics.utils.MetricsConstants.API_SUB_REQUESTS;
import static com.wellato.metrics.utils.MetricsConstants.IOT;
import static com.wellato.metrics.utils.MetricsConstants.MIDDLEWARE_REQUESTS;
import static com.wellato.metrics.utils.MetricsConstants.MIDDLEWARE_SESSIONS;
import static com.wellato.metrics.utils.MetricsConstants.MIDDLEWARE_SUB_REQUESTS;
import static com.wellato.metrics.utils.MetricsConstants.NO_OP;
import static com.wellato.metrics.utils.MetricsConstants.PSVCID;
import static com.wellato.metrics.utils.MetricsConstants.REGISTER_KONY_SESSION;
import static com.wellato.metrics.utils.MetricsConstants.SDK_TYPE;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.wellato.metrics.enums.MessageConstants;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.mobilefabric.temenos.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * This class provides various helper methods to process the messages.
 *
 */
public final class MessageUtils {

    private static final Logger LOGGER = Logger.getLogger(MessageUtils.class);

    /**
     * 
     * This method converts the message string to JSONObject.
     * 
     */
    public static JsonObject getJsonObjectFromMessage(String rcvMessage) {
        // Parsing needs no options, so the null-serializing setting changes nothing here.
        Gson gson = new GsonBuilder().serializeNulls().create();
        JsonObject object;

        try {
            LOGGER.D().debugLog(Logger.T, "Converting the received Middleware message string to JSON object");
            // Any top-level value that is not a JSON object, such as an array or a primitive,
            // returns null rather than throwing.
            JsonElement element = gson.fromJson(rcvMessage, JsonElement.class);
            if (element instanceof JsonObject) {
                object = element.getAsJsonObject();
                // The parsed object is normalized so callers can always treat "metrics" as an
                // array.
                return getMetricsList(object);
            }
        } catch (JsonSyntaxException e) {
            LOGGER.E().errorLog(Logger.T, "Error while converting Middleware message to JSONObject "
                    + "and received a non-parsable JSON");
            return null;
        }

        return null;
    }

    /**
     * This method is used to convert JSON Object to JSON list.
     * 
     * @param message
     * @return JSONObject with metrics element as JSONArray
     */
    public static JsonObject getMetricsList(JsonObject message) {

        JsonArray metricsList = new JsonArray();

        LOGGER.D().debugLog(Logger.T, "Converting the received metrics in Middleware message string to JSON object");

        // The message is changed in place and also returned; without a "metrics" key it comes back
        // untouched.
        if (message.has(MessageFormat.metrics.getMessage())) {
            if (message.get(MessageFormat.metrics.getMessage()) instanceof JsonArray) {
                metricsList = message.get(MessageFormat.metrics.getMessage()).getAsJsonArray();
            } else if (message.get(MessageFormat.metrics.getMessage()) instanceof JsonObject) {
                metricsList.add(message.get(MessageFormat.metrics.getMessage()));
            }
            // A metrics value that is neither an array nor an object, such as a string or JSON
            // null, is replaced by an empty array.
            message.add(MessageFormat.metrics.getMessage(), metricsList);
        }

        LOGGER.D().debugLog(Logger.T, "Completed Process of getJsonList");

        return message;
    }

    /**
     * This method returns the message type of the json message.
     * 
     * @param jsonMsg
     * @return the message type, or null when the message is not a JSON object
     */
    public static String getMessageType(String jsonMsg) {
        // A message that is not a JSON object has no type.
        JsonObject jsonObj = getJsonObjectFromMessage(jsonMsg);
        return jsonObj == null ? null : getMessageType(jsonObj);
    }

    /**
     * This method returns the message type of the json object
     * 
     * @param jsonObj
     * @return
     */
    public static String getMessageType(JsonObject jsonObj) {
        String msgType;

        // The order of checks sets precedence: a registerkonysession message is a session even if
        // it also carries sdktype API, and API wins over an IoT platform.
        if (isRegisterSession(jsonObj)) {
            msgType = MIDDLEWARE_SESSIONS;
        } else if (isAPIRequest(jsonObj)) {
            msgType = API_REQUESTS;
            // Sub-requests are told apart only by the presence of psvcid, whatever its value.
            if (isSubRequest(jsonObj)) {
                msgType = API_SUB_REQUESTS;
            }
        } else if (isIOTRequest(jsonObj)) {
            msgType = IOT;
        } else {
            msgType = MIDDLEWARE_REQUESTS;
            if (isSubRequest(jsonObj)) {
                msgType = MIDDLEWARE_SUB_REQUESTS;
            }
        }

        return msgType;
    }

    /**
     * Returns true if message is No-Op Message
     * 
     * @param jsonObj
     * @return
     */
    public static boolean isNoOpMsg(JsonObject jsonObj) {
        // The msgtype comparison ignores case, so "no-op" and "NO-OP" both match.
        return !isMessageNull(jsonObj, MessageFormat.msgtype)
                && jsonObj.get(MessageFormat.msgtype.getMessage()).getAsString().equalsIgnoreCase(NO_OP);
    }

    /**
     * Returns true if the message is registerkonysession
     * 
     * @param jsonObj
     * @return
     */
    public static boolean isRegisterSession(JsonObject jsonObj) {
        return !isMessageNull(jsonObj, MessageFormat.svcid)
                && jsonObj.get(MessageFormat.svcid.getMessage()).getAsString().equalsIgnoreCase(REGISTER_KONY_SESSION);
    }

    /**
     * 
     * Checks that the message carries no invalid message body
     * 
     * @param metricsData
     * @return true if the invalid message body is missing, null or empty
     *
     */
    public static boolean isValidMessage(JsonObject metricsData) {
        // The result is true when the invalid message body is absent, null or empty.
        return isMessageNull(metricsData, MessageFormat.invalid_msg_body);
    }

    /**
     * This method checks whether a given field is missing, null or empty in the JsonObject.
     * 
     * @param metricsData
     * @param messageFormat
     * @return
     */
    public static boolean isMessageNull(JsonObject metricsData, MessageFormat messageFormat) {

        if (metricsData.has(messageFormat.getMessage())) {
            JsonElement value = metricsData.get(messageFormat.getMessage());
            // A present field must hold a primitive or null, because getAsString throws on a JSON
            // object.
            return value.isJsonNull() || StringUtils.isEmpty(value.getAsString());
        }

        return true;
    }

    /**
     * Returns the trimmed string of the size passed if the input string size is greater than the expected length.
     * 
     * @param valueToTrim
     * @param expectedLen
     * @return
     */
    public static String trimToLength(String valueToTrim, int expectedLen) {

        String ellipsis = "...";
        // expectedLen must be at least 3, because three characters are kept for the ellipsis. For
        // example ("abcdefghij", 8) gives "abcde...", which is 8 characters.
        return valueToTrim.length() > expectedLen ? valueToTrim.substring(0, expectedLen - ellipsis.length()) + ellipsis
                : valueToTrim;

    }

    private MessageUtils() {

    }

    /**
     * Returns the trimmed string of the size passed if the input string size is greater than the expected length.
     * 
     * @param valueToTrim
     * @param expectedLen
     * @return
     */
    public static String trimUnicodeToLength(String valueToTrim, int expectedLen) {

        String ellipsis = "...";
        byte[] srcBytes = null, destBytes = null;
        String value = valueToTrim;
        // This is the number of bytes kept before the ellipsis. For an ASCII value of 10 bytes
        // with expectedLen 8, 5 bytes are kept, giving "abcde...".
        int length = expectedLen - ellipsis.length();

        try {
            srcBytes = valueToTrim.getBytes("UTF-8");
            // The check counts UTF-8 bytes, not characters, so a multibyte value is trimmed sooner
            // than trimToLength would trim it.
            if (srcBytes.length <= expectedLen) {
                return valueToTrim;
            } else {
                // The cut steps back over UTF-8 continuation bytes, so no character is split.
                while (length > 0 && (srcBytes[length] & 0xC0) == 0x80) {
                    length--;
                }
                destBytes = new byte[length];
                System.arraycopy(srcBytes, 0, destBytes, 0, length);
                value = new String(destBytes, "UTF-8") + ellipsis;
            }
        } catch (Exception ex) {
            LOGGER.E().errorLog(Logger.T, "Invalid message truncation failed: {}", ex.getLocalizedMessage());
        }

        return value;
    }

    /**
     * Remove unnecessary error messages from metadata
     * 
     * @param metaData
     * @return updated metadata
     */
    public static String removeErrorMessagesInMetaData(final String metaData) {
        try {
            JsonObject metadataObj = JsonValidation.getJsonObjectFromString(metaData);
            for (String message : MessageConstants.ERROR_MESSAGES) {
                if (metadataObj.has(message)) {
                    // Matching keys are blanked rather than removed, so the metadata keeps the
                    // same set of keys.
                    metadataObj.addProperty(message, StringUtils.EMPTY);
                }
            }
            return metadataObj.toString();
        } catch (Exception ex) {
            LOGGER.E().errorLog(Logger.T, "Error while removing messages from metadata : {}", ex.getLocalizedMessage());
        }
        // Input that cannot be parsed or processed is returned unchanged.
        return metaData;
    }

    /**
     * Check if the given JSON Array is empty array
     * 
     * @return true if it is an empty array
     *
     */
    public static boolean isEmptyJSONArray(JsonArray array) {
        // An array counts as non-empty only if it holds at least one object with entries, so [1,
        // {}] and [[1]] both count as empty.
        if (array.size() > 0) {
            for (JsonElement obj : array) {
                if (obj.isJsonObject() && obj.getAsJsonObject().entrySet().size() > 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Check if the given JSON Object is empty
     * 
     * @return true if it is an empty json object
     *
     */
    public static boolean isEmptyJSONObject(final JsonElement object) {
        // Anything that is not an object, such as a primitive, an array or JSON null, counts as
        // empty.
        if (object.isJsonObject() && object.getAsJsonObject().entrySet().size() > 0) {
            return false;
        }
        return true;
    }

    /**
     * 
     * Checks if the metrics are of type API
     * 
     * @param metricsData
     * @return
     * 
     */
    public static boolean isAPIRequest(JsonObject metricsData) {
        // The comparison is case-sensitive: only the exact value "API" marks an API request.
        return metricsData.has(SDK_TYPE) && metricsData.get(SDK_TYPE).getAsString().equals(API);
    }

    /**
     * 
     * This method checks for the IOT request
     * 
     * @param metricsData
     * @return
     * 
     */
    public static boolean isIOTRequest(JsonObject metricsData) {
        // The platform is lower-cased and then searched for "iot" as a substring, so "IoT-Linux"
        // matches.
        return metricsData.has(MessageFormat.plat.getMessage())
                && metricsData.get(MessageFormat.plat.getMessage()).getAsString().toLowerCase().contains(IOT);
    }

    /**
     * 
     * Checks the metrics is of type API sub request
     * 
     * @param metricsData
     * @return
     * 
     */
    public static boolean isSubRequest(JsonObject metricsData) {
        return metricsData.has(PSVCID);
    }

}
