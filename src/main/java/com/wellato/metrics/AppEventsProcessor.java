/*
 * Each app event passes through a fixed chain of steps. getProcessedEvents first stamps the
 * request_key on the event, then checks the event against the "events" schema and the sub-type
 * rule, and records the event under application_events. processMetadata then parses the event's
 * metadata and validates it by evttype. insertApplicationData picks at most one detail table, and
 * a type-specific check decides whether the event and metadata go there. Every rejection is
 * recorded in InvalidMessagesHolder with the request's bid. The static helpers merge the per-event
 * objects into arrays per table name. The constructor fixes requestData, msgType and requestIndex,
 * which are stamped onto every entry.
 */
package com.wellato.metrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.metrics.common.InvalidMessagesHolder;
import com.wellato.metrics.db.support.StatementHelper;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.utils.JsonValidation;
import com.wellato.metrics.utils.MetricsConstants;
import com.wellato.mobilefabric.temenos.Logger;

import java.math.BigInteger;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Turns one app event into a JsonObject keyed by table name: "application_events" plus at most one
 * detail table, each holding the event, its metadata, the request type and index it came from and
 * the request's bid.
 */
public class AppEventsProcessor {

	private static final Logger LOGGER = Logger.getLogger(AppEventsProcessor.class);
	/**
	 * Must hold a numeric request_key and a bid; both are read on every call, and bid is copied
	 * into every entry and every invalid record.
	 */
	private JsonObject requestData;
	private String msgType;
	private int requestIndex;

	public AppEventsProcessor(JsonObject requestData, String msgType, int requestIndex) {
		this.requestData = requestData;
		this.msgType = msgType;
		this.requestIndex = requestIndex;
	}

	/**
	 * prepares the application_events table data, and adds the data into
	 * processedEvents
	 * 
	 *
	 */
	public JsonObject getProcessedEvents(JsonObject event) {
		JsonObject processedEvents = new JsonObject();
		BigInteger request_key = requestData.get(MessageFormat.request_key.getMessage()).getAsBigInteger();
		// A zero request_key is treated as absent and is not copied onto the event.
		if (!request_key.equals(BigInteger.ZERO)) {
			LOGGER.D().debugLog(Logger.T, "Appending request_key to event's message: {}", request_key);
			event.addProperty("request_key", request_key);
		}
		String report = JsonValidation.validateMsgWithSchema(event, "events");
		// An empty report means the schema passed; an unsupported service sub-type still rejects
		// the event.
		if (report.isEmpty() && !isInvalidEventSubType(event)) {
			// The application_events entry gets an empty metadata object; the parsed metadata goes
			// only with the detail table entry.
			addProcessedEvents("application_events", event, processedEvents, new JsonObject());
			// Runs only after the main entry exists, so failed metadata drops just the detail
			// entry and the event is still stored under application_events.
			processMetadata(requestData, event, processedEvents);
		} else {
			InvalidMessagesHolder.addInvalidMessage("application_events", event.toString(),
					requestData.get(MessageFormat.bid.getMessage()).getAsString(), " " + report);
		}
		return processedEvents;
	}

	private void addProcessedEvents(String eventType, JsonObject event, JsonObject processedEvents,
			JsonObject metadata) {
		JsonObject eventObj = new JsonObject();
		eventObj.add("event", event);
		eventObj.add("metadata", metadata);
		JsonObject request = new JsonObject();
		request.addProperty("type", msgType);
		request.addProperty("index", requestIndex);
		eventObj.add("request", request);
		// The request's bid lets an event row that fails in the database be recorded as invalid.
		eventObj.add(MessageFormat.bid.getMessage(), requestData.get(MessageFormat.bid.getMessage()));
		// JsonObject.add replaces an entry with the same key, so processedEvents holds one entry
		// per table name.
		processedEvents.add(eventType, eventObj);
	}

	private void processMetadata(JsonObject metricsData, JsonObject event, JsonObject processedEvents) {
		LOGGER.I().infoLog(Logger.T, "in processMetadata()");
		String metaDataStr = StatementHelper.getMetadata(event);
		// With no metadata, the event yields only the application_events entry.
		if (StringUtils.isBlank(metaDataStr)) {
			return;
		}
		JsonObject metaData = JsonValidation.getJsonObjectFromString(metaDataStr);
		String report = "";
		String evtType = event.get(MessageFormat.evttype.getMessage()).getAsString();
		String bid = metricsData.get(MessageFormat.bid.getMessage()).getAsString();
		LOGGER.D().debugLog(Logger.T, "evt type is {}", evtType);
		// For service responses, a required-field failure is recorded as invalid under
		// application_service_detail; the schema report is then appended, so either failure blocks
		// the detail entry.
		if (evtType.toLowerCase().contains("serviceresponse")) {
			report = JsonValidation.checkForRequiredFields(metaData,
					MetricsConstants.SERVICE_RESP_EVENT_REQUIRED_FIELDS);
			addToInvalidWhenThereIsError("application_service_detail", metaDataStr, bid, report);
		}
		// A schema failure on its own is only logged here, not recorded as invalid.
		report += JsonValidation.validateMsgWithSchema(metaData, evtType);
		if (!report.isEmpty()) {
			LOGGER.D().debugLog(Logger.T, "Error:schema validation !!");
			LOGGER.D().debugLog(Logger.T, "Reason: {}", report);
			return;
		}
		insertApplicationData(metricsData, event, metaData, evtType, processedEvents);
		LOGGER.I().infoLog(Logger.T, "leaving processMetadata()");
	}

	private void addToInvalidWhenThereIsError(String msgType, String msgBody, String bid, String msg) {
		if (!msg.isEmpty()) {
			InvalidMessagesHolder.addInvalidMessage(msgType, msgBody, bid, msg);
		}
	}

	private void insertApplicationData(JsonObject metricsData, JsonObject eventData, JsonObject metadata, String evtType,
			JsonObject processedEvents) {
		String[] eventsDetailTypes = { "formexit", "apptransition", "appload" };
		// The order of the tests matters because each one matches a substring. A type containing
		// "serviceresponse" goes to the service table even if it also contains "error". "error"
		// and "crash" are tested before "exception". Types that match no branch add no detail
		// entry.
		if (evtType.toLowerCase().contains("serviceresponse")) {
			insertServiceDetailData(metricsData, eventData, metadata, processedEvents);
		} else if (evtType.toLowerCase().contains("error") || evtType.toLowerCase().contains("crash")) {
			String error = JsonValidation.validateErrorOrCrashEvent(metadata, evtType);
			insertEventQueryOrAddInvalidMessage(error, "application_error_detail", metricsData, eventData, metadata,
					"application_error_detail", processedEvents);
		} else if (evtType.toLowerCase().contains("exception")) {
			insertExceptionDetailData(metricsData, eventData, metadata, processedEvents);
		} else if (StringUtils.indexOfAny(evtType.toLowerCase(), eventsDetailTypes) != -1) {
			insertAppEventsDetailData(metricsData, eventData, metadata, evtType, processedEvents);
		}
	}

	/**
	 * Exceptions share the application_error_detail table with errors and crashes, but are checked
	 * by checkExceptionLine instead.
	 */
	private void insertExceptionDetailData(JsonObject metricsData, JsonObject eventData, JsonObject metadata,
			JsonObject processedEvents) {
		String error = JsonValidation.checkExceptionLine(metadata);
		insertEventQueryOrAddInvalidMessage(error, "application_error_detail", metricsData, eventData, metadata,
				"application_error_detail", processedEvents);

	}

	private void insertServiceDetailData(JsonObject metricsData, JsonObject eventData, JsonObject metadata,
			JsonObject processedEvents) {
		String error = JsonValidation.checkRespTime(metadata);
		insertEventQueryOrAddInvalidMessage(error, "application_service_detail", metricsData, eventData, metadata,
				"application_service_detail", processedEvents);
	}

	private void insertAppEventsDetailData(JsonObject metricsData, JsonObject eventData, JsonObject metadata,
			String evtType, JsonObject processedEvents) {
		String error = validateEventsDetailData(evtType, metadata);
		insertEventQueryOrAddInvalidMessage(error, "application_form_detail", metricsData, eventData, metadata,
				"application_form_detail", processedEvents);
	}

	/**
	 * Every caller passes the same table name as eventType and addToInvalidMessage. An empty error
	 * adds the event with its metadata; otherwise the metadata string is recorded as invalid with
	 * the bid.
	 */
	private void insertEventQueryOrAddInvalidMessage(String error, String eventType, JsonObject metricsData,
			JsonObject eventData, JsonObject metadata, String addToInvalidMessage, JsonObject processedEvents) {
		if (error.isEmpty()) {
			addProcessedEvents(eventType, eventData, processedEvents, metadata);
		} else {
			InvalidMessagesHolder.addInvalidMessage(addToInvalidMessage, metadata.toString(),
					metricsData.get(MessageFormat.bid.getMessage()).getAsString(), " " + error);
		}
	}

	private String validateEventsDetailData(String evtType, JsonObject metaData) {
		// This default survives only when evtType is none of the three names exactly, ignoring
		// case.
		String error = "Invalid event type " + evtType + " found";
		if ("formexit".equalsIgnoreCase(evtType)) {
			error = JsonValidation.checkFormDur(metaData);
		} else if ("apptransition".equalsIgnoreCase(evtType)) {
			error = JsonValidation.checkForeDur(metaData);
		} else if ("appload".equalsIgnoreCase(evtType)) {
			error = JsonValidation.checkLoadDur(metaData);
		}
		return error;
	}

	private boolean isInvalidEventSubType(JsonObject event) {
		String evtType = event.get(MessageFormat.evttype.getMessage()).getAsString();
		// Only an exact "serviceresponse" or "servicerequest" with an evtSubType field is checked;
		// every other event counts as valid here.
		if (!("serviceresponse".equalsIgnoreCase(evtType) || "servicerequest".equalsIgnoreCase(evtType))
				|| !event.has(MessageFormat.evtSubType.getMessage())) {
			return false;
		}
		String evtSubType = event.get(MessageFormat.evtSubType.getMessage()).getAsString();
		// The sub-type is trimmed, then matched against the endings in
		// UNSUPPORTED_EVTSUBTYPE_FORMATS.
		return StringUtils.endsWithAny(evtSubType.trim(), MetricsConstants.UNSUPPORTED_EVTSUBTYPE_FORMATS);
	}

	/**
	 * Each source value must be a single object, such as one entry from getProcessedEvents. It is
	 * appended to an array under the same key in target, and the array is created on first use.
	 * For example, two events each with application_events yield an array of two. An existing
	 * target value must be a JsonArray, or the cast fails.
	 */
	public static void updateEventsMapping(JsonObject target, JsonObject source) {
		Set<Map.Entry<String, JsonElement>> entrySet = source.entrySet();
		for (Map.Entry<String, JsonElement> entry : entrySet) {
			JsonArray events = new JsonArray();
			if (target.has(entry.getKey())) {
				events = (JsonArray) target.get(entry.getKey());
			}
			events.add(entry.getValue().getAsJsonObject());
			target.add(entry.getKey(), events);
		}
	}

	/**
	 * Like updateEventsMapping, but each source value is an array whose elements are all appended,
	 * so two mapped batches merge table by table.
	 */
	public static void updateEventsBatch(JsonObject target, JsonObject source) {
		Set<Map.Entry<String, JsonElement>> entrySet = source.entrySet();
		for (Map.Entry<String, JsonElement> entry : entrySet) {
			JsonArray events = new JsonArray();
			if (target.has(entry.getKey())) {
				events = (JsonArray) target.get(entry.getKey());
			}
			events.addAll(entry.getValue().getAsJsonArray());
			target.add(entry.getKey(), events);
		}
	}
}
