/*
 * Prepares a JSON batch of metrics messages, grouped by message type, for storage and hands it to
 * ReportsMetricsDaoImpl. For each message it looks up or creates session and request keys through
 * the database, adds geolocation and app-event data, and drops any message whose required keys
 * cannot be resolved. insert is the entry point: it skips empty batches, logs any exception, and
 * in every case then writes the messages gathered in InvalidMessagesHolder to the invalid-message
 * table. The single dbQuery built in the constructor handles all key lookups and inserts.
 */
package com.wellato.metrics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wellato.metrics.common.GeoLocationsReader;
import com.wellato.metrics.common.InvalidMessagesHolder;
import com.wellato.metrics.db.DatabaseQuery;
import com.wellato.metrics.db.DatabaseQueryFactory;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.enums.MessageType;
import com.wellato.metrics.utils.GeneralUtils;
import com.wellato.metrics.utils.MessageUtils;
import com.wellato.metrics.utils.MetricsConstants;
import com.wellato.mobilefabric.temenos.Logger;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class MetricsDaoImpl {
    private static final Logger LOGGER = Logger.getLogger(MetricsDaoImpl.class);

    private DatabaseQueryFactory dbQueryFactory;
    private ReportsMetricsDaoImpl reportsDao;
    private DatabaseQuery dbQuery;
    private String reportsDbType;
    private GeoLocationsReader locationReader;

    /**
     * The database type string is first normalised by GeneralUtils.getDbType, and that value
     * selects the DatabaseQuery implementation bound to the given data source.
     */
    public MetricsDaoImpl(DataSource dataSource, String dbType) {
        this.reportsDbType = GeneralUtils.getDbType(dbType);
        this.dbQueryFactory = DatabaseQueryFactory.getFactory();
        this.dbQuery = this.dbQueryFactory.initializeDatabaseQuery(this.reportsDbType, dataSource);
        this.reportsDao = new ReportsMetricsDaoImpl();
        this.locationReader = new GeoLocationsReader();

        LOGGER.I().infoLog(Logger.T, "DataBase Type in MetricsDaoImpl: {}", reportsDbType);
    }

    public void insert(JsonObject batch) {
        try {
            if (!MessageUtils.isEmptyJSONObject(batch)) {
                insertBatch(batch);
            }
        } catch (Exception e) {
            LOGGER.E().errorLog(Logger.T, "Error occured during processing. Reason {}", ExceptionUtils.getStackTrace(e));
        } finally {
            // Running this in finally means invalid messages recorded before a failure are still
            // written, even when insertBatch throws part way through.
            insertInvalidMessages();
        }
    }

    /**
     * preProcessMessages changes batch in place, adding keys and removing rejected messages, so it
     * must run before reportsDao.insertBatch reads the batch.
     */
    public void insertBatch(JsonObject batch) {
        JsonObject eventsBatch = new JsonObject();
        preProcessMessages(batch, eventsBatch);
        reportsDao.insertBatch(batch, eventsBatch);
    }
    
    private void preProcessMessages(JsonObject batch, JsonObject eventsBatch) {
        // Types are processed in their declared order, and reqIndex restarts at zero for each
        // type.
        Stream.of(MessageType.getServerMessageTypes()).forEachOrdered(msgType -> {
            if (batch.has(msgType.getType())) {
                JsonArray messages = (JsonArray) batch.get(msgType.getType());
                int reqIndex = 0;
                Iterator<JsonElement> iterator = messages.iterator();
                while(iterator.hasNext()) {
                    JsonObject message = iterator.next().getAsJsonObject();
                    // Types that need no key insertion keep every message.
                    boolean updateKeys = msgType.isKeyInsertRequired() ? updateKeys(msgType, message) : true;
                    if (updateKeys) {
                        if (msgType.isPopulateLocation())
                            locationReader.populateGeoLocations(message);
                        
                        if (msgType.isAPMSupported()) {
                            JsonObject eventsMap = reportsDao.processAppEvents(message, msgType.getType(), reqIndex);
                            AppEventsProcessor.updateEventsBatch(eventsBatch, eventsMap);
                        }
                        // reqIndex counts only kept messages, so the indices passed to
                        // processAppEvents have no gaps where messages were dropped.
                        reqIndex++;
                    } else {
                        // Removing through the iterator deletes the message from the batch array
                        // itself, so reportsDao never inserts it, and the loop can continue.
                        iterator.remove();
                    }
                }
            }
        });
    }

    /**
     * Returns whether the message may stay in the batch. A session message passes only if its
     * session key was inserted. Any other type passes only when every key it maps is non-null. For
     * example, a type that maps both keys, finds its session but fails to create its request key,
     * returns false and is dropped.
     */
    private boolean updateKeys(MessageType msgType, JsonObject message) {
        boolean keyInserted = false;
        BigInteger sessionKey = null;
        if (msgType == MessageType.MIDDLEWARE_SESSIONS) {
            sessionKey = insertSessionKey(message);
            if (sessionKey != null){
                message.addProperty(MessageFormat.session_key.getMessage(), sessionKey);
                keyInserted = true;
            }
        } else {
            if (msgType.isMapSessionKey()) {
                sessionKey = getSessionKeyForRequest(msgType, message);
                if (sessionKey != null)
                    message.addProperty(MessageFormat.session_key.getMessage(), sessionKey);
            }
    
            BigInteger requestKey = null;
            if (msgType.isMapRequestKey()) {
                requestKey = getOrInsertRequestKey(message);
            } else if (msgType == MessageType.MIDDLEWARE_SUB_REQUESTS || msgType == MessageType.API_SUB_REQUESTS) { 
                // Sub-request types carry request key zero without a database lookup.
                requestKey = BigInteger.ZERO;
            }
    
            if (requestKey != null)
                message.addProperty(MessageFormat.request_key.getMessage(), requestKey);
    
            keyInserted = (!msgType.isMapSessionKey() || sessionKey != null) && (!msgType.isMapRequestKey() || requestKey != null);
        }
        return keyInserted;
    }

    private BigInteger getSessionKeyForRequest(MessageType msgType, JsonObject message) {
        // Only IOT messages may come without sid; a missing one reads as empty. A missing eid makes
        // get return null and getAsString throw, which aborts the whole batch through insert's catch.
        String sid = message.has(MessageFormat.sid.getMessage()) ? message.get(MessageFormat.sid.getMessage()).getAsString() : "";
        BigInteger sessionKey = dbQuery.getSessionKey(sid, message.get(MessageFormat.eid.getMessage()).getAsString());
        // When the lookup misses, an IOT message with an empty sid gets the default key, and every
        // other message gets a newly inserted session.
        if (sessionKey == null) {
            if(StringUtils.isEmpty(sid) && msgType == MessageType.IOT) {
                //create request with default session key
                LOGGER.D().debugLog(Logger.T, "IOT message, no session available, creating request with default session key");
                sessionKey = MetricsConstants.IOT_SESSION_KEY_DEFAULT;
                // The default is also written into sid, so later processing of this message sees a
                // sid value.
                message.addProperty(MessageFormat.sid.getMessage(), MetricsConstants.IOT_SESSION_KEY_DEFAULT);
            } else {
                sessionKey = insertSessionKey(message);
            }
        }
        return sessionKey;
    }

    /**
     * Returns 0 and skips the database when no invalid messages are pending.
     */
    public int insertInvalidMessages() {
        JsonArray invalidMessages = InvalidMessagesHolder.getInvalidMessages();
        int rowsAffected = 0;
        if (invalidMessages.size() > 0) {
            LOGGER.W().warnLog(Logger.T, "Received message is invalid so inserting message in to invalid message table");
            rowsAffected = dbQuery.updateInvalid(invalidMessages);
            LOGGER.D().debugLog(Logger.T, "Rows effected in invalid messages table : {}", rowsAffected);
        }
        return rowsAffected;
    }


    /**
     * Looks up the key by rid, eid and ts, and creates one on a miss. All four fields read here
     * must be present, or getAsString throws outside the inner try.
     */
    private BigInteger getOrInsertRequestKey(JsonObject metricsData) {
        BigInteger requestKey = dbQuery.getRequestKey(metricsData.get(MessageFormat.rid.getMessage()).getAsString(),
                metricsData.get(MessageFormat.eid.getMessage()).getAsString(),
                metricsData.get(MessageFormat.ts.getMessage()).getAsString());
        if (requestKey == null) {
            try {
                requestKey = dbQuery.createRequestKey(metricsData.get(MessageFormat.rid.getMessage()).getAsString(),
                        metricsData.get(MessageFormat.eid.getMessage()).getAsString(),
                        metricsData.get(MessageFormat.ts.getMessage()).getAsString(),
                        isRequestKeyCacheRequired(metricsData.get(MessageFormat.svcid.getMessage()).getAsString()));
            } catch (Exception e) {
                // adding bad message into invalid message list.
                InvalidMessagesHolder.addInvalidMessage(metricsData);
                // A null return makes updateKeys reject the message, so it is removed from the
                // batch and stored only as invalid.
                requestKey = null;
            }

        }
        return requestKey;
    }

    /**
     * Request-key caching is turned off only for these two service ids, compared without regard to
     * case.
     */
    private boolean isRequestKeyCacheRequired(String svcid) {
        return !("sendEvents".equalsIgnoreCase(svcid) || "capturekonycustommetrics".equalsIgnoreCase(svcid));
    }

    protected BigInteger insertSessionKey(JsonObject metricsData) {
        BigInteger sessionKey = this.reportsDao.insertSessionKey(metricsData,
                metricsData.get(MessageFormat.eid.getMessage()).getAsString(),
                metricsData.get(MessageFormat.sid.getMessage()).getAsString());
        if (sessionKey != null) {
            // The key is written onto the message here, so callers that reach this through
            // getSessionKeyForRequest also end up with session_key set.
            metricsData.addProperty(MessageFormat.session_key.getMessage(), sessionKey);
        }
        return sessionKey;
    }

}
