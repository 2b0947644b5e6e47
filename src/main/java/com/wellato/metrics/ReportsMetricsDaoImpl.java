/*
 * Writes one batch of received metrics into the database with JDBC batches. insertBatch first
 * inserts the server messages (session, API and request arrays keyed by message type), then the
 * events keyed by table name, then the custom metrics carried in the messages' metrics arrays.
 * Each event row is joined to its source request through the request type and index stored with
 * the event, so the events must point into the same message batch. Failures inside the batch
 * inserts are recorded in InvalidMessagesHolder under a table name and bid, not rethrown.
 * processAppEvents prepares events beforehand and resolves each one to a session key, creating a
 * key when the event's session is unknown.
 */
package com.wellato.metrics;

import static com.wellato.mobilefabric.temenos.Logger.T;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.metrics.common.InvalidMessagesHolder;
import com.wellato.metrics.db.DatabaseQuery;
import com.wellato.metrics.db.DatabaseQueryFactory;
import com.wellato.metrics.db.support.StatementHelper;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.enums.MessageType;
import com.wellato.metrics.framework.db.core.BatchPreparedStatement;
import com.wellato.metrics.framework.db.support.PreparedStatementCallback;
import com.wellato.metrics.schema.CRPTMasterInfo;
import com.wellato.metrics.schema.CRPTMetric;
import com.wellato.metrics.schema.CRPTMetricHelper;
import com.wellato.metrics.utils.GeneralUtils;
import com.wellato.metrics.utils.JsonValidation;
import com.wellato.metrics.utils.MessageUtils;
import com.wellato.metrics.utils.MetricsConstants;
import com.wellato.mobilefabric.temenos.Logger;

import java.math.BigInteger;
import java.sql.BatchUpdateException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class ReportsMetricsDaoImpl {

	private static final Logger LOGGER = Logger.getLogger(ReportsMetricsDaoImpl.class);
	/**
	 * Database type from the factory; it selects the dialect of the custom metrics insert
	 * statements.
	 */
	private String dbType;
	/**
	 * Supplies the named SQL queries, batch execution, session key lookup and creation, and the
	 * JDBC template for custom metrics.
	 */
	private DatabaseQuery dbQuery;
	private Map<String, String> mapToEventType;

	public ReportsMetricsDaoImpl() {
		dbQuery = DatabaseQueryFactory.getFactory().getDatabaseQuery();
		dbType = DatabaseQueryFactory.getFactory().getDbType();
		mapToEventType = new HashMap<>();
		mapToEventType.put("serviceresponse", "service_detail_insertQuery");
		mapToEventType.put("error", "error_detail_insertQuery");
		mapToEventType.put("crash", "error_detail_insertQuery");
		mapToEventType.put("exception", "error_detail_insertQuery");
	}

	public void insertBatch(JsonObject messageBatch, JsonObject eventsBatch) {

		if (!MessageUtils.isEmptyJSONObject(messageBatch)) {
			// forEachOrdered keeps the order of getServerMessageTypes, so, for example, session
			// rows are written in a fixed order relative to request rows; arrays are looked up by
			// the type's name.
			Stream.of(MessageType.getServerMessageTypes()).forEachOrdered(msgType -> {
				if (messageBatch.has(msgType.getType())) {
					JsonArray messages = (JsonArray) messageBatch.get(msgType.getType());
					if (!MessageUtils.isEmptyJSONArray(messages)) {
						String sql = dbQuery.getQuery(msgType.getInsertQueryKey());
						LOGGER.D().debugLog(T, "Query is : {}", sql);

						insertQuery(sql, msgType.getTableName(), messages);
					}
				}
			});
		}

		if (!MessageUtils.isEmptyJSONObject(eventsBatch)) {
			Stream.of(MessageType.getEventMessageTypes()).forEach(messageType -> {
				// Event arrays are keyed by table name rather than by message type, and unlike
				// messages they are not skipped when empty.
				if (eventsBatch.has(messageType.getTableName())) {
					String sql = dbQuery.getQuery(messageType.getInsertQueryKey());
					JsonArray events = (JsonArray) eventsBatch.get(messageType.getTableName());
					LOGGER.D().debugLog(T, "Query is : {}", sql);
					// messageBatch is passed so that each event can fetch the request it came
					// from.
					insertEventsQuery(sql, messageType.getTableName(), events, messageBatch);
				}
			});
		}
		// Runs after both inserts and scans messageBatch again for messages that carry a non-empty
		// metrics array.
		insertCustomMetrics(messageBatch);
	}

	/**
	 * Returns false only when the whole batch fails with an exception other than
	 * BatchUpdateException; partial row failures still return true.
	 */
	public boolean insertQuery(final String sql, final String tableName, final JsonArray messages) {
		boolean inserted = true;
		// Handed to batchUpdate; any entries found in it afterwards are recorded per message index
		// by addInvalidMessages.
		final Map<Integer, Exception> invalidMessages = new HashMap<>();
		try {
			dbQuery.batchUpdate(sql, 
					new BatchPreparedStatement() {
				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					final JsonObject metricsData = messages.get(i).getAsJsonObject();
					// The substring checks run in this order, so a table name containing both
					// "api" and "request" gets the API setter, and a name matching none binds no
					// parameters.
					if (tableName.contains("session")) {
						StatementHelper.setSessionData(ps, metricsData);

					} else if (tableName.contains("api")) {
						StatementHelper.setAPIRequestsData(ps, metricsData);
					} else if (tableName.contains("request")) {
						StatementHelper.setRequestData(ps, metricsData);
					}
				}

				@Override
				public int getBatchSize() {
					return messages.size();
				}
			}
					, invalidMessages);

		} catch (BatchUpdateException be) {
			// failCount only covers rows the driver reported as failed, so the logged inserted
			// count is the batch size minus that number.
			final int failCount = handleBatchError(tableName, messages, be);
			LOGGER.W().warnLog(T, "Batch of {} messages inserted into {} and {} messages failed due to DB error.",
					(messages.size() - failCount), tableName, failCount);
		} catch (Exception e) {
			inserted = false;
			LOGGER.W().warnLog(T, "Got Exception ", e);
			// A batch that fails as a whole is stored once, as the full array text, under the bid
			// of its first message.
			InvalidMessagesHolder.addInvalidMessage(tableName, messages.toString(),
					messages.get(0).getAsJsonObject().get(MessageFormat.bid.getMessage()).getAsString(),
					" " + ExceptionUtils.getStackTrace(e));

		}

		if (!invalidMessages.isEmpty()) {
			InvalidMessagesHolder.addInvalidMessages(tableName, messages, invalidMessages);
		}

		return inserted;
	}

	public void insertEventsQuery(final String sql, final String tableName, final JsonArray eventsData,
			final JsonObject messageBatch) {
		final Map<Integer, Exception> invalidMessages = new HashMap<>();
		try {
			dbQuery.batchUpdate(sql, 
					new BatchPreparedStatement() {
				@Override
				public void setValues(PreparedStatement ps, int i) throws SQLException {
					final JsonObject eventInfo = eventsData.get(i).getAsJsonObject();
					// Each event entry must hold "event", "metadata" and "request" objects; a
					// missing one fails getAsJsonObject and the whole batch ends in the catch-all
					// branch.
					final JsonObject event = eventInfo.get("event").getAsJsonObject();
					final JsonObject metadata = eventInfo.get("metadata").getAsJsonObject();
					final JsonObject requestInfo = eventInfo.get("request").getAsJsonObject();

					final String msgType = requestInfo.get("type").getAsString();
					final int msgIndex = requestInfo.get("index").getAsNumber().intValue();

					// Example: request {type: "X", index: 2} resolves to the third element of
					// messageBatch's "X" array, whose fields fill the request columns of the event
					// row.
					final JsonObject requestData = messageBatch.get(msgType).getAsJsonArray().get(msgIndex)
							.getAsJsonObject();
					update(ps, tableName, requestData, event, metadata);
				}

				@Override
				public int getBatchSize() {
					return eventsData.size();
				}
			}
					, invalidMessages);
			LOGGER.D().debugLog(T, "Batch of {} events detail inserted into {}", eventsData.size(), tableName);

		} catch (BatchUpdateException be) {
			final int failCount = handleBatchError(tableName, eventsData, be);
			LOGGER.W().warnLog(T, "Batch of {} events inserted into {} and {} events failed due to DB error.",
					(eventsData.size() - failCount), tableName, failCount);
		} catch (Exception e) {
			// As for server messages, a batch that fails as a whole is recorded under the bid of its
			// first event.
			LOGGER.W().warnLog(T, "Got Exception ", e);
			InvalidMessagesHolder.addInvalidMessage(tableName, eventsData.toString(),
					eventsData.get(0).getAsJsonObject().get(MessageFormat.bid.getMessage()).getAsString(),
					" " + ExceptionUtils.getStackTrace(e));
		}

		if (!invalidMessages.isEmpty()) {
			InvalidMessagesHolder.addInvalidMessages(tableName, eventsData, invalidMessages);
		}
	}

	/**
	 * Records each failed row of a BatchUpdateException and returns how many failed.
	 */
	private int handleBatchError(String tableName, JsonArray messages, BatchUpdateException exception) {

		// Fetch updated counts
		int[] updateCounts = exception.getUpdateCounts();
		String reason;

		// If updateCounts length is 0, then exception occured for very first
		// query. Reject the batch and log it using failed message
		int failCount = 0;
		// Only the last failed entry gets the full stack trace; earlier failures get a short
		// generic reason. For example, counts [1, -3, 1, -3] (-3 is EXECUTE_FAILED) give index 1
		// "Message Processing failed." and index 3 the stack trace.
		final int lastFailureIndex = GeneralUtils.lastIndexOf(updateCounts, Statement.EXECUTE_FAILED);
		// With no counts the driver gave no per-row result, so only the first message is recorded,
		// with the full stack trace, and failCount is 1.
		if (updateCounts.length == 0) {
			reason = ExceptionUtils.getStackTrace(exception);
			final JsonObject invalidMsg = messages.get(0).getAsJsonObject();
			InvalidMessagesHolder.addInvalidMessage(tableName, invalidMsg.toString(),
					invalidMsg.get(MessageFormat.bid.getMessage()).getAsString(), reason);
			failCount++;
		}

		for (int i = 0; i < updateCounts.length; i++) {
			// Non-negative counts and SUCCESS_NO_INFO count as success; only EXECUTE_FAILED rows
			// are recorded. Messages beyond the length of updateCounts are not examined.
			if (updateCounts[i] < 0 && updateCounts[i] != Statement.SUCCESS_NO_INFO) {
				if (updateCounts[i] == Statement.EXECUTE_FAILED) {
					reason = (lastFailureIndex != i) ? "Message Processing failed."
							: ExceptionUtils.getStackTrace(exception);
					final JsonObject invalidMsg = messages.get(i).getAsJsonObject();
					InvalidMessagesHolder.addInvalidMessage(tableName, invalidMsg.toString(),
							invalidMsg.get(MessageFormat.bid.getMessage()).getAsString(), reason);
					failCount++;
				}
			}
		}
		return failCount;
	}

	/**
	 * Binds one event row using the request data, the event and its metadata.
	 */
	private void update(PreparedStatement ps, String tableName, final JsonObject metricsData, final JsonObject event,
			final JsonObject metadata) throws SQLException {
		// Checked in order, so a table name containing both "events" and "error" uses the
		// application events setter.
		if (tableName.contains("events")) {
			StatementHelper.setApplicationEvents(ps, metricsData, event);

		} else if (tableName.contains("error")) {
			// The error table takes both kinds; JsonValidation decides whether the row gets error
			// or exception columns.
			if (JsonValidation.isErrorEvent(event)) {
				StatementHelper.setApplicationErrorDetails(ps, metricsData, event, metadata);
			} else {
				StatementHelper.setApplicationExceptionDetails(ps, metricsData, event, metadata);
			}
		} else if (tableName.contains("service")) {
			StatementHelper.setApplicationServiceDetails(ps, metricsData, event, metadata);
		} else if (tableName.contains("form")) {
			StatementHelper.setApplicationFormDetails(ps, metricsData, event, metadata);
		}
	}

	/**
	 * Validates the events of one request and groups the processed events into the returned map.
	 * reqType and reqIndex go to AppEventsProcessor with the request; insertEventsQuery later
	 * finds the source request by an event's request type and index.
	 */
	JsonObject processAppEvents(final JsonObject requestData, final String reqType, final int reqIndex) {

		LOGGER.D().debugLog(T, "in processAppEvents");

		final JsonArray receivedEvents = requestData.has(MessageFormat.events.getMessage())
				? requestData.get(MessageFormat.events.getMessage()).getAsJsonArray()
				: new JsonArray();

		final JsonObject eventsMap = new JsonObject();

		final AppEventsProcessor eventProcessor = new AppEventsProcessor(requestData, reqType, reqIndex);

		JsonObject event, processedEvent;

		for (JsonElement jel : receivedEvents) {

			// A non-object or empty element is recorded and skipped; the rest of the events are
			// still processed.
			if (GeneralUtils.isInvalidMessage(jel)) {
				InvalidMessagesHolder.addInvalidMessage(
						"application_events: Invalid Event Metrics",
						" Empty or invalid json object ", jel.toString(),
						"[Application_Events] is expected object ");
				continue;
			}

			event = jel.getAsJsonObject();

			String report = JsonValidation.checkForRequiredFields(event,
					MetricsConstants.APP_EVENT_REQUIRED_FIELDS);

			// A non-empty report lists missing required fields; the event is recorded under the
			// request's bid and dropped.
			if (!report.isEmpty()) {
				InvalidMessagesHolder.addInvalidMessage("application_events", event.toString(),
						requestData.get(MessageFormat.bid.getMessage()).getAsString(), report);
				continue;
			}

			// The session key is stored on the event before processing, since it may differ from
			// the request's own key.
			event.addProperty(MessageFormat.session_key.getMessage(), getEventsSessionKey(requestData, event));

			processedEvent = eventProcessor.getProcessedEvents(event);

			AppEventsProcessor.updateEventsMapping(eventsMap, processedEvent);

		}

		LOGGER.D().debugLog(T, "leaving processAppEvents");

		return eventsMap;

	}

	/**
	 * Picks the session key for an event: the request's key by default, or the key of the event's
	 * own session when that differs.
	 */
	private BigInteger getEventsSessionKey(final JsonObject metricsData, final JsonObject eventsData) {
		String requestsid = metricsData.get(MessageFormat.sid.getMessage()).getAsString();
		String eventsid = eventsData.get(MessageFormat.SID.getMessage()).getAsString();
		BigInteger sessionKey = metricsData.get(MessageFormat.session_key.getMessage()).getAsBigInteger();
		String metaDataStr = StatementHelper.getMetadata(eventsData);
		// For error events the sessionid in non-blank metadata takes over from the event's SID
		// field.
		if (JsonValidation.isErrorEvent(eventsData) && StringUtils.isNotBlank(metaDataStr)) {
			JsonObject metaData = JsonValidation.getJsonObjectFromString(metaDataStr);
			if (!MessageUtils.isMessageNull(metaData, MessageFormat.sessionid)) {
				eventsid = metaData.get(MessageFormat.sessionid.getMessage()).getAsString();
			}
		}

		// Example: request sid "A1" and event sid "a1" match ignoring case, so the request key is
		// kept; event sid "B7" looks up or creates the key for "B7" under the request's eid. An
		// empty event sid keeps the request key.
		if (StringUtils.isNotEmpty(eventsid) && !requestsid.equalsIgnoreCase(eventsid)) {
			/*
			 * rare events may happen that the caused session id and the current session id
			 * differs in such case, we need to fetch the session key of respected sid and
			 * create events against that sid.
			 */
			LOGGER.D().debugLog(T, "Event has occured in a different session. Fetching respective session_key");

			sessionKey = dbQuery.getSessionKey(eventsid, metricsData.get(MessageFormat.eid.getMessage()).getAsString());
			if (sessionKey == null) {
				// insertSessionKey returns null when creation fails, so the event then carries a
				// null session key.
				sessionKey = insertSessionKey(eventsData,
						metricsData.get(MessageFormat.eid.getMessage()).getAsString(), eventsid);
			}
		}

		return sessionKey;

	}

	/**
	 * Sends every message of every server type present in the batch that has a non-empty metrics
	 * array through processCustomMetrics, one message at a time.
	 */
	private void insertCustomMetrics(JsonObject batch) {
		Stream.of(MessageType.getServerMessageTypes()).forEachOrdered(msgType -> {
			if (batch.has(msgType.getType())) {

				final JsonArray messages = (JsonArray) batch.get(msgType.getType());

				for (JsonElement message : messages) {

					final JsonObject messageData = message.getAsJsonObject();

					if (messageData.has(MessageFormat.metrics.getMessage()) && !MessageUtils.isEmptyJSONArray(
							messageData.get(MessageFormat.metrics.getMessage()).getAsJsonArray())) {

						processCustomMetrics(messageData);
					}
				}
			}
		});
	}

	public void processCustomMetrics(final JsonObject metricsData) {
		final List<List<CRPTMasterInfo>> metricsobjList = getMetricsList(metricsData);
		insertCustomMetrics(metricsData, metricsobjList);
	}

	/**
	 * Turns each received metrics object into a list of matched CRPT definitions with their
	 * values.
	 */
	private List<List<CRPTMasterInfo>> getMetricsList(final JsonObject metricsData) {
		String readCrptMetrics = dbQuery.getQuery("middleware_crpt_readQuery");
		LOGGER.D().debugLog(T, "Reading CRPT metrics table data with the given query : {}", readCrptMetrics);
		final String kaid = metricsData.get(MessageFormat.kaid.getMessage()).getAsString();
		final String eid = metricsData.get(MessageFormat.eid.getMessage()).getAsString();
		final String aid = metricsData.get(MessageFormat.aid.getMessage()).getAsString();
		final String bid = metricsData.get(MessageFormat.bid.getMessage()).getAsString();

		String mfbaseid = "";
		List<CRPTMetric> crptMetricsList = CRPTMetricHelper.getCrptMetricsList(dbQuery, readCrptMetrics, kaid, eid, aid);

		// When no definitions exist for aid, the lookup is retried with mfbaseid, if present.
		if (crptMetricsList.isEmpty() && metricsData.has(MessageFormat.mfbaseid.getMessage())) {
			mfbaseid = metricsData.get(MessageFormat.mfbaseid.getMessage()).getAsString();
			crptMetricsList = CRPTMetricHelper.getCrptMetricsList(dbQuery, readCrptMetrics, kaid, eid, mfbaseid);		
		}

		final JsonArray receivedMetrics = metricsData.get(MessageFormat.metrics.getMessage()).getAsJsonArray();
		List<List<CRPTMasterInfo>> metricsobjlist = new ArrayList<>();

		JsonObject metricsObject;
		CRPTMasterInfo cInfo;
		List<CRPTMasterInfo> metricsList;
		CRPTMetric crptMetric;

		for (JsonElement jel : receivedMetrics) {
			if (GeneralUtils.isInvalidMessage(jel)) {
				InvalidMessagesHolder.addInvalidMessage("middleware_requests: Invalid Custom Metrics",
						" Invalid or empty json object ", jel.toString(),
						"[crpt_metric] is expected object ");
				continue;
			}

			// One list per valid metrics object; keys without a definition are recorded as invalid
			// with the message's bid and left out.
			metricsList = new ArrayList<CRPTMasterInfo>();
			metricsObject = jel.getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : metricsObject.entrySet()) {
				String key = entry.getKey();

				crptMetric = CRPTMetricHelper.findCRPTMetric(key, crptMetricsList);

				cInfo = new CRPTMasterInfo();
				if (crptMetric != null) {
					CRPTMetricHelper.addToMetricsList(metricsList, key, entry, crptMetric, cInfo);
				} else {
					InvalidMessagesHolder.addInvalidMessage("middleware_requests: Invalid Custom Metrics",
							"Column field is not available for " + key, bid, "[crpt_metric] has not updated with the field " + key);
				}
			}
			// The list is added even when no key matched, so an empty list is possible; skipped
			// invalid elements add none, so list positions may not match received positions.
			metricsobjlist.add(metricsList);
		}

		return metricsobjlist;
	}

	/**
	 * Executes one insert per metrics list, using the statement text built for that list and
	 * dbType.
	 */
	public void insertCustomMetrics(final JsonObject metricsData,
			final List<List<CRPTMasterInfo>> metricsList) {
		Map<List<CRPTMasterInfo>, StringBuilder> metricsQueryMap = CRPTMetricHelper.getCustomMetricsInsertQueryOnDBType(metricsList,
				dbType);
		for (final List<CRPTMasterInfo> metrics : metricsList) {
			try {
				// A failure is logged and the loop moves on, so one bad metrics object does not
				// stop the others.
				dbQuery.getMetricsJdbcTemplate().execute(metricsQueryMap.get(metrics).toString(),
						new PreparedStatementCallback<Boolean>() {
					// JDBC parameters start at 1.
					private final int parameterIndex = 1;
					private final int countInvalidMetrics = 0;

					@Override
					public Boolean executePreparedStatement(PreparedStatement ps) throws SQLException {
						return processCustomMetrics(ps, metricsData, metrics, parameterIndex,
								countInvalidMetrics);
					}

				});
			} catch (Exception e) {
				LOGGER.E().errorLog(T, "insertCustomMetrics: ", e);
			}
		}
		// Clears the caller's list once every insert has been tried.
		metricsList.clear();
	}

	/**
	 * Example: aid "a1" with mfbaseid "m9" returns "m9"; with no or empty mfbaseid it returns
	 * "a1".
	 */
	public static String getAIDForCustomMetrics(final JsonObject metricsData) {
		String aid = metricsData.get(MessageFormat.aid.getMessage()).getAsString();
		String mfbaseid = "";

		if (metricsData.has(MessageFormat.mfbaseid.getMessage())) {
			mfbaseid = metricsData.get(MessageFormat.mfbaseid.getMessage()).getAsString();
		}
		return mfbaseid.isEmpty() ? aid : mfbaseid;
	}

	/**
	 * Records a value that does not fit its column type, binds NULL in its place and returns the
	 * count plus one.
	 */
	private int setInvalidCustomMetrics(PreparedStatement ps, int parameterIndex, CRPTMasterInfo metrics,
			int countInvalidMetrics, String bid) throws SQLException {
		countInvalidMetrics++;
		InvalidMessagesHolder.addInvalidMessage("middleware_requests: Invalid Custom Metrics",
				"Datatype is not matched for the column " + metrics.getKey()
						+ " and Expected data type is " + metrics.getDataType(),
						bid, "[crpt_metric] dtype is not matched for " + metrics.getKey());
		ps.setNull(parameterIndex, Types.NULL);
		return countInvalidMetrics;
	}

	/**
	 * Binds the common columns, then each metric at consecutive parameter positions, and executes
	 * only if at least one metric is valid.
	 */
	Boolean processCustomMetrics(PreparedStatement ps, final JsonObject metricsData,
			final List<CRPTMasterInfo> metricsList, int parameterIndex, int countInvalidMetrics) throws SQLException {
		// The common columns come first; the returned index is where the first metric value goes.
		parameterIndex = StatementHelper.setCustomMetricsData(ps, metricsData, parameterIndex);
		String bid = metricsData.get(MessageFormat.bid.getMessage()).getAsString();
		int metricSize = metricsList.size();
		for (CRPTMasterInfo metrics : metricsList) {
			String dType = metrics.getDataType();
			JsonPrimitive jp = (JsonPrimitive) metrics.getValue();
			try {
				countInvalidMetrics += setMetricOnDataType(ps, parameterIndex, metrics, dType, jp, bid);
			} catch (NumberFormatException ne) {
				countInvalidMetrics = setInvalidCustomMetrics(ps, parameterIndex, metrics, countInvalidMetrics, bid);
				LOGGER.E().errorLog(T, "NumberFormatException while setting dType ", ne);
			}
			parameterIndex++;
		}
		// Example: 3 metrics with 2 invalid gives 2 < 3, so the row is inserted with NULLs; an
		// empty list gives 0 < 0 and nothing runs.
		if (countInvalidMetrics < metricSize) {
			LOGGER.I().infoLog(T, "Inserting valid custom metrics");
			// PreparedStatement.execute returns false for an insert, so false here does not by
			// itself mean the row was skipped.
			return ps.execute();
		} else {
			LOGGER.I().infoLog(T,
					"All received custom metrics are invalid so skipped insertion to custom metrics table");
			return false;
		}

	}

	/**
	 * Returns 1 when the value could not be bound as dType, otherwise 0.
	 */
	private int setMetricOnDataType(PreparedStatement ps, int parameterIndex, CRPTMasterInfo metrics, String dType,
			JsonPrimitive jp, String bid) throws SQLException {
		boolean isValidMetric = true;
		int countInvalidMetrics = 0;

		// A value that can't be read as its data type leaves the parameter unbound, so the metric
		// counts as invalid and is set to NULL below.
		try {
			isValidMetric = StatementHelper.setCustomMetricOnDataType(ps, parameterIndex, metrics, dType, jp);
		} catch (Exception e) {
			LOGGER.E().errorLog(T, "Failed to process preparedStatement for data type '" + dType + "' in CustomMetrics {}", e.getMessage());
			isValidMetric = false;
		}

		if (!isValidMetric) {
			countInvalidMetrics = setInvalidCustomMetrics(ps, parameterIndex, metrics, countInvalidMetrics, bid);
		}

		return countInvalidMetrics;
	}

	/**
	 * Creates a session key for sid and eid; on failure records the event under "dw_keys_session"
	 * with its bid and returns null.
	 */
	protected BigInteger insertSessionKey(final JsonObject metricsData, String eid, final String sid) {

		BigInteger sessionKey = null;
		try {
			sessionKey = dbQuery.createSessionKey(sid, eid);

		} catch (Exception exception) {
			LOGGER.I().infoLog(T, "Insert into dw_key_sessions query failed. Reason: {}",
					exception.getLocalizedMessage());
			InvalidMessagesHolder.addInvalidMessage("dw_keys_session", metricsData.toString(),
					metricsData.get(MessageFormat.bid.getMessage()).getAsString(),
					ExceptionUtils.getStackTrace(exception));
		}
		return sessionKey;
	}
}
