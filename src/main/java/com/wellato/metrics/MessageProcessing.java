/*
 * A batch of raw message strings becomes one database insert. Each string is parsed, and
 * health-check no-ops are skipped. Any dynamic log level in the message is applied, then the
 * message is validated by type. Valid messages are grouped into arrays per message type and passed
 * to MetricsDaoImpl.insert in one call. Every valid and invalid message in the batch carries the
 * same random bid, which is also returned. Validation changes the messages themselves: it copies
 * httpcode, truncates contype, defaults xmode, lowercases plat, chnl and atype, and turns iserror
 * into a string. The stage name and the dynamic log level last one processMessages call and are
 * reset in its finally block.
 */
package com.wellato.metrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellato.metrics.common.InvalidMessagesHolder;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.utils.GeneralUtils;
import com.wellato.metrics.utils.JsonValidation;
import com.wellato.metrics.utils.MessageUtils;
import com.wellato.metrics.utils.MetricsConstants;
import com.wellato.metrics.utils.SystemConfig;
import com.wellato.mobilefabric.logger.DiagnosticContext;
import com.wellato.mobilefabric.logger.DynamicLogCriteriaHelper;
import com.wellato.mobilefabric.logger.DynamicLogManager;
import com.wellato.mobilefabric.temenos.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

public class MessageProcessing {
	
	private static final Logger LOGGER = Logger.getLogger(MessageProcessing.class);
	
	/**
	 * Name of the metrics specific log level key in the Dynamic Log Manager.
	 */
	private static final String FILTER_KEY = "KONY_METRICS_DYNAMIC_LOG_LEVEL";
	
	/**
	 * The Dynamic Log Manager that determines the log level.
	 */
	private static final DynamicLogManager DYNAMIC_LOG_MANAGER = initDynamicLogManager();
	
	private final MetricsDaoImpl metricsDao;
	
	public MessageProcessing(MetricsDaoImpl metricsDao){
		this.metricsDao = metricsDao;
	}
	
	/**
	 * Only this constructor calls SystemConfig.init; the DAO-based one relies on it being done
	 * elsewhere.
	 */
	public MessageProcessing(DataSource dataSource, String dbType){
		this(new MetricsDaoImpl(dataSource, dbType));
		SystemConfig.init();
	}
	
	public String processMessage(String msg) {
		// A single message is processed as a batch of one and gets its own bid.
		return processMessages(Arrays.asList(msg));
	}
	
	public String processMessages(List<String> msgs) {
		
		DiagnosticContext.setStageName("METRICS_PROCESSING");
		
		try {
			
			LOGGER.D().debugLog(Logger.T, "Messages received in batch of : {}", msgs.size());
			
			// The finally block runs even if parsing, validation or the insert throws.
			return processMessagesCore(msgs, metricsDao);
			
		} finally {
			
			/**
			 * Reset the Dynamic Log Manager level at the end of a complete metrics batch processing so that later work
			 * on the same thread is not affected.
			 */
			DYNAMIC_LOG_MANAGER.resetLevel();
			
			DiagnosticContext.removeStageName();
		}
	}
	
	private static String processMessagesCore(List<String> msgs, MetricsDaoImpl metricsDao) {
		
		LOGGER.D().debugLog(Logger.T, "Inside MessageProcessing.processMessage");
		
		JsonObject batch = new JsonObject();
		// One id per call ties the inserted rows and the invalid records of this batch together.
		String bid = UUID.randomUUID().toString();
		
		for (String msg : msgs) {
			
			LOGGER.D().debugLog(Logger.T, "Message received: {}", msg);
			
			JsonObject jsonObj = MessageUtils.getJsonObjectFromMessage(msg);
			if (jsonObj == null) {
				// When the string can't be parsed, there is no type to report, so "invalid json"
				// fills both the type and the reason.
				InvalidMessagesHolder.addInvalidMessage(constructInvalidMessage(msg, "invalid json", "invalid json", bid));
				continue;
			}
			if (MessageUtils.isNoOpMsg(jsonObj)) {
				LOGGER.D().traceLog(Logger.T, "health check message {}" + jsonObj);
				// Health-check messages produce neither a row nor an invalid record.
				continue;
			}
			
			// The level is applied before validation, so it also covers this message's checks and
			// later messages in the batch, until the finally block resets it.
			matchAndSetLevel(jsonObj);
			
			String msgType = MessageUtils.getMessageType(jsonObj);
			String report = validateMessage(jsonObj, msgType);
			// This runs whether or not validation passed; e.g. a boolean true becomes the string
			// "true" before the message is stored.
			updateIsErrorAsString(jsonObj);
			if (!report.isEmpty()) {
				InvalidMessagesHolder.addInvalidMessage(constructInvalidMessage(msg, msgType, report, bid));
				continue;
			}
			addToBatch(msgType, batch, jsonObj, bid);
		}
		// The insert is called even when every message was rejected, in which case the batch is an
		// empty JsonObject.
		metricsDao.insert(batch);
		return bid;
	}
	
	private static void addToBatch(String msgType, JsonObject batch, JsonObject msg, String bid) {
		// The bid is set before the final check, so a message rejected there is recorded with its
		// batch id.
		msg.addProperty(MessageFormat.bid.getMessage(), bid);
		if(!MessageUtils.isValidMessage(msg)){
			InvalidMessagesHolder.addInvalidMessage(msg);
			return;
		}
		// Messages of one type are kept in arrival order under that type's key.
		JsonArray msgs = new JsonArray();
		if (batch.has(msgType)) {
			msgs = (JsonArray) batch.get(msgType);
		}
		msgs.add(msg);
		batch.add(msgType, msgs);
	}
	
	/**
	 * <code> validateMessage </code> will validate the message with java side and JSON schema level validations
	 * 
	 * @param jsonMsg the message to validate
	 * @param msgType the type of the message
	 * @return the validation report, empty when the message is valid
	 */
	private static String validateMessage(JsonObject jsonMsg, String msgType) {
		
		String report = "";
		// Any type not listed falls through to the middleware request fields and schema.
		if ("middleware_sessions".equals(msgType)) {
			report = validateSessionsMessage(jsonMsg);
		} else if ("api_requests".equals(msgType)) {
			report = validateRequestsMessage(jsonMsg, MetricsConstants.API_REQUEST_MSG_REQUIRED_FIELDS, "apirequest");
		} else if ("api_sub_requests".equals(msgType)) {
			report = validateRequestsMessage(jsonMsg, MetricsConstants.API_SUB_REQUEST_MSG_REQUIRED_FIELDS, "api_sub_requests");
		} else if ("iot".equals(msgType)) {
			report = validateRequestsMessage(jsonMsg, MetricsConstants.IOT_REQUEST_MSG_REQUIRED_FIELDS, "iot");
		} else if ("middleware_sub_requests".equals(msgType)) {
			report = validateRequestsMessage(jsonMsg, MetricsConstants.MIDDLEWARE_SUB_REQUEST_REQUIRED_FIELDS, "middleware_sub_requests");
		} else {
			report = validateRequestsMessage(jsonMsg, MetricsConstants.REQUEST_MSG_REQUIRED_FIELDS, "middlewarerequest");
		}
		// The sid, platform, channel and app type checks apply only to non-API, non-IOT messages
		// whose earlier checks passed.
		if (report.isEmpty() && !MessageUtils.isAPIRequest(jsonMsg) && !MessageUtils.isIOTRequest(jsonMsg)) {
			report = JsonValidation.validateSid(jsonMsg.get(MessageFormat.sid.getMessage()).getAsString());
			// The sid report is passed in and extended, so a bad sid and a bad platform both show
			// up in one reason.
			report = checkForPlatformChannelATypeValues(jsonMsg, report);
		}
		return report;
	}
	
	private static String validateSessionsMessage(JsonObject jsonMsg) {
		String report = JsonValidation.checkForRequiredFields(jsonMsg, MetricsConstants.SESSION_MSG_REQUIRED_FIELDS);
		if (report.isEmpty()) {
			// The schema runs only after the required fields are present, so the report holds one
			// kind of failure.
			report = JsonValidation.validateMsgWithSchema(jsonMsg, "session");
		}
		return report;
	}
	
	private static String validateRequestsMessage(JsonObject jsonMsg, String[] requiredFields, String jsonSchemaKey) {
		String report = JsonValidation.checkForRequiredFields(jsonMsg, requiredFields);
		if (report.isEmpty()) {
			// httpcode is filled from httpStatusCode when the latter is sent.
			if (jsonMsg.has(MessageFormat.httpStatusCode.getMessage()))
				jsonMsg.addProperty(MessageFormat.httpcode.getMessage(), jsonMsg.get(MessageFormat.httpStatusCode.getMessage()).getAsInt());
			// The schema runs after the httpcode copy, so it sees the copied value.
			report = JsonValidation.validateMsgWithSchema(jsonMsg, jsonSchemaKey);
			if (report.isEmpty()) {
				// The service type check runs only once the schema has passed, so its text is the
				// whole report.
				report = checkForServiceTypeConTypeXMode(jsonMsg, report);
			}
		}
		return report;
	}
	
	private static String checkForServiceTypeConTypeXMode(JsonObject jsonMsg, String report) {
		// svctype is optional; only a value that is present is checked against SERVICE_TYPES.
		if (jsonMsg.has(MessageFormat.svctype.getMessage())
				&& !GeneralUtils.checkArrayContainsValue(MetricsConstants.SERVICE_TYPES, jsonMsg.get(MessageFormat.svctype.getMessage()).getAsString())) {
			report += " Service Type field value is not valid. Valid values are " + StringUtils.join(MetricsConstants.SERVICE_TYPES, ",");
		}
		
		// An overlong contype is truncated to TRIM_STR_100 characters rather than rejected.
		if (jsonMsg.has(MessageFormat.contype.getMessage()) && jsonMsg.get(MessageFormat.contype.getMessage()).getAsString().length() > MetricsConstants.TRIM_STR_100) {
			String truncateConType = MessageUtils.trimToLength(jsonMsg.get(MessageFormat.contype.getMessage()).getAsString(), MetricsConstants.TRIM_STR_100);
			jsonMsg.addProperty(MessageFormat.contype.getMessage(), truncateConType);
		}
		
		// A missing or unknown xmode becomes "online"; an unknown value only logs a warning and
		// never fails the message.
		if (!jsonMsg.has(MessageFormat.xmode.getMessage())) {
			jsonMsg.addProperty(MessageFormat.xmode.getMessage(), "online");
		} else if (!GeneralUtils.checkArrayContainsValue(MetricsConstants.XMODE, jsonMsg.get(MessageFormat.xmode.getMessage()).getAsString())) {
			LOGGER.W().warnLog(Logger.T, "XMode field value is not valid. Valid values are {}", StringUtils.join(MetricsConstants.XMODE, ","));
			jsonMsg.addProperty(MessageFormat.xmode.getMessage(), "online");
		}
		return report;
	}
	
	private static String checkForPlatformChannelATypeValues(JsonObject jsonMsg, String report) {
		// The values are lowercased in the message itself before the lookups, so stored values are
		// lowercase as well.
		makePlatChnlATypeLowerCase(jsonMsg);
		if (!GeneralUtils.checkArrayContainsValue(MetricsConstants.PLATFORMS, jsonMsg.get(MessageFormat.plat.getMessage()).getAsString())) {
			report += " Platform field value is not valid. Valid values are " + StringUtils.join(MetricsConstants.PLATFORMS, ",");
		}
		if (!GeneralUtils.checkArrayContainsValue(MetricsConstants.CHANNELS, jsonMsg.get(MessageFormat.chnl.getMessage()).getAsString())) {
			report += " Channel field value is not valid. Valid values are " + StringUtils.join(MetricsConstants.CHANNELS, ",");
		}
		if (!GeneralUtils.checkArrayContainsValue(MetricsConstants.APP_TYPES, jsonMsg.get(MessageFormat.atype.getMessage()).getAsString())) {
			report += " App Type field value is not valid. Valid values are " + StringUtils.join(MetricsConstants.APP_TYPES, ",");
		}
		return report;
	}
	
	private static void makePlatChnlATypeLowerCase(JsonObject jsonMsg) {
		jsonMsg.addProperty(MessageFormat.plat.getMessage(), jsonMsg.get(MessageFormat.plat.getMessage()).getAsString().toLowerCase());
		jsonMsg.addProperty(MessageFormat.chnl.getMessage(), jsonMsg.get(MessageFormat.chnl.getMessage()).getAsString().toLowerCase());
		jsonMsg.addProperty(MessageFormat.atype.getMessage(), jsonMsg.get(MessageFormat.atype.getMessage()).getAsString().toLowerCase());
	}
	
	private static JsonObject constructInvalidMessage(String msg, String msgType, String report, String bid) {
		JsonObject jsonObj = new JsonObject();
		// A null body is replaced with text, so invalid_msg_body always has a value.
		if (msg == null) {
			msg = "Message received is null";
		}
		jsonObj.addProperty(MessageFormat.invalid_msg_body.getMessage(), msg);
		jsonObj.addProperty(MessageFormat.invalid_message_type.getMessage(), msgType);
		jsonObj.addProperty(MessageFormat.rsn.getMessage(), report);
		jsonObj.addProperty(MessageFormat.bid.getMessage(), bid);
		LOGGER.W().warnLog(Logger.T, "Received an invalid message from Queue. {}", report);
		return jsonObj;
	}
	
	private static void updateIsErrorAsString(JsonObject jsonMsg) {
		if (jsonMsg.has(MessageFormat.iserror.getMessage())) {
			jsonMsg.addProperty(MessageFormat.iserror.getMessage(), jsonMsg.get(MessageFormat.iserror.getMessage()).getAsString());
		}
	}
	
	private static void matchAndSetLevel(JsonObject jsonObj) {
		
		if (!MessageUtils.isMessageNull(jsonObj, MessageFormat.dynamicloglevel)) {
			
			/**
			 * Extract the level from the message and remove from message so that it is not inserted into the DB.
			 */
			
			String dynamiclogLevel = jsonObj.remove(MessageFormat.dynamicloglevel.getMessage()).getAsString();
			// The key matches the client override criterion registered in initDynamicLogManager.
			DYNAMIC_LOG_MANAGER.matchAndSetLevel("KONY_LOGFILTER_LOG_LEVEL_OVERRIDE", dynamiclogLevel);
		}
	}
	
	private static DynamicLogManager initDynamicLogManager() {
		// The manager is looked up by FILTER_KEY and gets one client-override criterion under the
		// same key that matchAndSetLevel uses.
		return DynamicLogManager.create(FILTER_KEY).add(DynamicLogCriteriaHelper.buildClientOverrideLogCriteria("KONY_LOGFILTER_LOG_LEVEL_OVERRIDE", true));
	}
}
