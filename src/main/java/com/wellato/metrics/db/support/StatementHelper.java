/*
 * Binds the fields of a Gson metrics message onto a JDBC PreparedStatement in the fixed positional
 * order of each target insert, with one public entry point per row kind: sessions, requests, API
 * requests, custom metrics, app events, errors, exceptions, service calls and forms. Each binder
 * takes the next free 1-based parameter index and returns the index after its last bound column,
 * so entry points chain small field groups such as common details, geo location, SDK and MF ids.
 * Most fields go through setMessageFormats, which uses each MessageFormat's SQL type, null flag
 * and max length to choose setLong, a trimmed setString or NULL. Custom metric values are bound
 * separately, by a declared data type name.
 */
package com.wellato.metrics.db.support;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.wellato.metrics.enums.MessageConstants;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.schema.CRPTMasterInfo;
import com.wellato.metrics.utils.DateUtils;
import com.wellato.metrics.utils.GeneralUtils;
import com.wellato.metrics.utils.MessageUtils;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static binders, and parameter positions are purely positional, so adding, removing or
 * reordering a field in any group shifts every later column of every entry point that uses that
 * group.
 */
public final class StatementHelper {

    /**
     * Binds the columns shared by session and request rows and returns the next free index. For
     * non-middleware messages session_key and ts take 1-2 and the result is 45: awsid 3, common
     * details 4-16, ebid to stype 17-21, geo 22-29, SDK 30-31, status and error fields 32-36, MF
     * ids 37-39, tdur 40, integration ids 41-43 and sessiontype 44.
     */
    public static int setSessionData(PreparedStatement ps, JsonObject metricsData) throws SQLException {
        int index = 1;
        String msgType = MessageUtils.getMessageType(metricsData);
        // middleware_sub_requests rows carry no session_key column: only ts is bound at 1, so
        // every later column sits one position earlier and the method returns 44; the insert used
        // for that type must be laid out to match.
        if (!"middleware_sub_requests".equals(msgType)) {
            //Set session Key
            index = setSessionKey(ps, metricsData);
        } else {
            index = setMessageFormats(ps, metricsData, index, MessageFormat.ts);
        }
        // awsid may be absent, in which case it becomes NULL of its SQL type; the post-increment
        // moves past it because setTypeOrNull does not return an index.
        setTypeOrNull(ps, metricsData, MessageFormat.awsid, index++);
        //Set Mobile Machine Data
        index = setCommonDetails(ps, metricsData, index);
        index = setMessageFormats(ps, metricsData, index,
                MessageFormat.ebid, MessageFormat.sid,
                MessageFormat.rip, MessageFormat.os, MessageFormat.stype);
        index = setGeoLocationColumns(ps, metricsData, index);//Set GeoLocationInfo Colums
        index = setSdkVersionAndType(ps, metricsData, index);//Set SdkVersion and Type
        index = setMessageFormats(ps, metricsData, index, MessageFormat.opstatus, MessageFormat.httpcode, MessageFormat.errmsg,
                MessageFormat.errstack, MessageFormat.errstackNoTrim);//Set opstatus httpcode and errmsg
        index = setMfIds(ps, metricsData, index);
        // tdur is bound with setType directly, so the message must contain it whatever its
        // null-allowed flag says.
        setType(ps, metricsData, MessageFormat.tdur, index++);//Set tdur
        index = setIntegrationServiceIds(ps, metricsData, index);
        // offline table column
        index = setMessageFormats(ps, metricsData, index, MessageFormat.sessiontype);//Set session type for offline identification
        return index;
    }

    /**
     * Extends the session layout with request-only columns: everything setSessionData binds, then
     * object mapping, integration durations and ids, request_key, service and connection type with
     * xmode, the offline counters and, for sub-request types, the parent service pair.
     */
    public static int setRequestData(PreparedStatement ps, JsonObject metricsData) throws SQLException {
        String msgType = MessageUtils.getMessageType(metricsData);
        int index = setSessionData(ps, metricsData);
        index = setObjectMappingIds(ps, metricsData, index);
        //Set integration durations
        index = setMessageFormats(ps, metricsData, index, MessageFormat.idur,
                MessageFormat.predur, MessageFormat.exdur, MessageFormat.prsdur,
                MessageFormat.postdur, MessageFormat.svcid, MessageFormat.fid, MessageFormat.rid);
        index = setRequestKey(ps, metricsData, index);
        //Set Conn type and service type
        index = setServiceTypeConTypeXMode(ps, metricsData, index);
        // offline table column
        index = setOfflineObjects(ps, metricsData, index);
        return setPsvcid(ps, metricsData, index, msgType);
    }

    /**
     * Binds the 34 standard columns of a custom metrics row starting at the caller's
     * parameterIndex, after any columns the caller has already set; from parameterIndex 1 it
     * returns 35 (13 common, 8 identifiers with ts, os and svcid, 8 geo, 2 SDK, 3 MF).
     */
    public static int setCustomMetricsData(PreparedStatement ps, JsonObject metricsData, int parameterIndex) throws SQLException {
        parameterIndex = setCommonDetails(ps, metricsData, parameterIndex);
        parameterIndex = setMessageFormats(ps, metricsData, parameterIndex,
                MessageFormat.session_key, MessageFormat.request_key,
                MessageFormat.rid, MessageFormat.sid, MessageFormat.rip, MessageFormat.ts,
                MessageFormat.os, MessageFormat.svcid);
        parameterIndex = setGeoLocationColumns(ps, metricsData, parameterIndex);//Set GeoLocationInfo Colums
        parameterIndex = setSdkVersionAndType(ps, metricsData, parameterIndex);//Set SdkVersion and Type
        parameterIndex = setMfIds(ps, metricsData, parameterIndex);
        return parameterIndex;
    }

    private static int setRequestKey(PreparedStatement ps, JsonObject metricsData, int index) throws SQLException {
        return setMessageFormats(ps, metricsData, index, MessageFormat.request_key);
    }

    /**
     * Appends psvcid and psvcgroup only for api_sub_requests and middleware_sub_requests; every
     * other type gets index back unchanged, and its insert must have two fewer parameters.
     */
    private static int setPsvcid(PreparedStatement ps, JsonObject metricsData, int index, String msgType) throws SQLException {
        if ("api_sub_requests".equals(msgType) ||
                "middleware_sub_requests".equals(msgType)) {
            index = setMessageFormats(ps, metricsData, index, MessageFormat.psvcid, MessageFormat.psvcgroup);//Set Parent service id
        }
        return index;
    }

    /**
     * Binds an API request row from index 1 with no session key: ids and app name, request_key,
     * durations with ts and service id, geo, integration phase durations, SDK, status and errors,
     * MF ids, integration and object-mapping ids, service and connection type without xmode,
     * offline counters and, for sub-requests, the parent service pair.
     */
    public static int setAPIRequestsData(PreparedStatement ps, JsonObject metricsData) throws SQLException {
        String msgType = MessageUtils.getMessageType(metricsData);
        int index = setMessageFormats(ps, metricsData, 1, MessageFormat.bid, MessageFormat.kaid,
                MessageFormat.eid, MessageFormat.awsid, MessageFormat.ebid, MessageFormat.aid,
                MessageFormat.aname, MessageFormat.rid);
        index = setRequestKey(ps, metricsData, index);
        index = setMessageFormats(ps, metricsData, index, MessageFormat.idur, MessageFormat.tdur, MessageFormat.rip, MessageFormat.ts,
                MessageFormat.svcid, MessageFormat.stype);
        index = setGeoLocationColumns(ps, metricsData, index);//Set GeoLocationInfo Colums
        index = setMessageFormats(ps, metricsData, index,
                MessageFormat.predur, MessageFormat.exdur, MessageFormat.prsdur, MessageFormat.postdur);//Set printIntegrationStats
        index = setSdkVersionAndType(ps, metricsData, index);//Set SdkVersion and Type
        index = setMessageFormats(ps, metricsData, index, MessageFormat.opstatus, MessageFormat.httpcode,
                MessageFormat.errmsg, MessageFormat.errstack, MessageFormat.errstackNoTrim);// Set opstatus httpcode and errmsg
        index = setMfIds(ps, metricsData, index);
        index = setIntegrationServiceIds(ps, metricsData, index);
        // setObjectMappingIds uppercases omethod inside metricsData itself, so the caller sees the
        // changed value after this returns.
        index = setObjectMappingIds(ps, metricsData, index);
        index = setMessageFormats(ps, metricsData, index, MessageFormat.svctype, MessageFormat.contype);//service and connection type
        index = setOfflineObjects(ps, metricsData, index);
        return setPsvcid(ps, metricsData, index, msgType);
    }

    /**
     * Session key, ts, event type, event fields and request key come from event, while device, geo,
     * SDK and MF fields come from metricsData. The two objects supply different columns and cannot
     * be swapped.
     */
    public static int setApplicationEvents(PreparedStatement ps, JsonObject metricsData, JsonObject event) throws SQLException {
        // Set Events Data
        int index = setSessionKey(ps, event);
        index = setCommonDetails(ps, metricsData, index);
        index = setMessageFormats(ps, event, index, MessageFormat.evttype, MessageFormat.SID);
        index = setEventFields(ps, event, index);
        index = setMessageFormats(ps, metricsData, index, MessageFormat.awsid, MessageFormat.ebid,
                MessageFormat.rid, MessageFormat.rip, MessageFormat.os, MessageFormat.stype);
        index = setGeoLocationColumns(ps, metricsData, index);
        index = setSdkVersionAndType(ps, metricsData, index);
        index = setMfIds(ps, metricsData, index);
        setTypeOrNull(ps, event, MessageFormat.request_key, index++);
        // metaData is preferred over metadata; an object is bound as its JSON text, and an empty
        // result counts as blank.
        String metadataStr = getMetadata(event);
        if (StringUtils.isNotBlank(metadataStr)) {
            // On Azure Synapse the metadata text passes through
            // MessageUtils.removeErrorMessagesInMetaData before binding, so both the trimmed and
            // the full column hold the filtered text.
            if (GeneralUtils.isAzureSynapse()) {
                metadataStr = MessageUtils.removeErrorMessagesInMetaData(metadataStr);
            }
            // One value fills two columns: the first is cut by MessageUtils.trimToLength to
            // MAX_LEN_METADATA, the second keeps the whole text.
            ps.setString(index++, MessageUtils.trimToLength(metadataStr, MessageConstants.MAX_LEN_METADATA));
            ps.setString(index++, metadataStr);
        } else {
            // Blank or missing metadata still uses both positions, so sessiontype lands where the
            // insert expects it.
            ps.setNull(index++, Types.CHAR);
            ps.setNull(index++, Types.CHAR);
        }
        // offline table column
        index = setMessageFormats(ps, metricsData, index, MessageFormat.sessiontype);
        return index;
    }

    /**
     * Binds an error event row and returns 53, since sessiontype ends at 52. sessionid and the
     * error fields come from actualObj; event type, event fields and request key come from
     * eventData; device, SDK and MF fields come from metricsData.
     */
    public static int setApplicationErrorDetails(PreparedStatement ps, JsonObject metricsData,
            JsonObject eventData, JsonObject actualObj) throws SQLException {
        // Slot 35 is where sessionid belongs once 34 parameters are bound: session key and ts take
        // 1-2, the 13 common details 3-15, evttype and SID 16-17, event fields 18-21, the five
        // error fields 22-26, evttype 27, SDK 28-29, plugin versions 30-31 and MF ids 32-34.
        int sessionIdIndex = 35;
        int index = setSessionKey(ps, eventData);
        index = setCommonDetails(ps, metricsData, index);
        index = setMessageFormats(ps, eventData, index, MessageFormat.evttype, MessageFormat.SID);
        // sessionid is bound ahead of its turn at slot 35; PreparedStatement accepts parameters in
        // any order before execution, and the later index++ steps over this slot instead of
        // rebinding it.
        if (!MessageUtils.isMessageNull(actualObj, MessageFormat.sessionid)) {
            setType(ps, actualObj, MessageFormat.sessionid, sessionIdIndex);
        } else {
            ps.setNull(sessionIdIndex, Types.CHAR);
        }
        index = setEventFields(ps, eventData, index);
        index = setMessageFormats(ps, actualObj, index, MessageFormat.errcode, MessageFormat.errmsg,
                MessageFormat.errfile, MessageFormat.errmethod, MessageFormat.errline);
        // evttype is bound a second time, now as its own column after the error fields.
        setType(ps, eventData, MessageFormat.evttype, index++);//Set error event type . It will be used to differentiate exception/Error
        index = setSdkVersionAndType(ps, metricsData, index);//Set SdkVersion and Type
        index = setMessageFormats(ps, actualObj, index, MessageFormat.pluginverplat, MessageFormat.pluginveride);
        index = setMfIds(ps, metricsData, index);
        // Skips slot 35, which already holds sessionid; index equals 35 here only while the field
        // counts before it stay unchanged, and if any group grows, sessionIdIndex must move with
        // it.
        index++;
        index = setSystemResourceDetails(ps, actualObj, index);//Set Mobile Device Data
        // true marks the row as an error; setApplicationExceptionDetails writes false into the
        // same column.
        ps.setBoolean(index++, true);//Set errorevent status
        setTypeOrNull(ps, eventData, MessageFormat.request_key, index++);//set request key
        // Six text columns: custom message, stack trace and crash report, followed by their NoTrim
        // counterparts.
        index = setMessageFormats(ps, actualObj, index, MessageFormat.errcustommsg, MessageFormat.errstacktrace, MessageFormat.errcrashreport,
                MessageFormat.errcustommsgNoTrim, MessageFormat.errstacktraceNoTrim, MessageFormat.errcrashreportNoTrim);
        index = setMessageFormats(ps, metricsData, index, MessageFormat.sessiontype);
        return index;
    }

    /**
     * Fills the same 52 positions as setApplicationErrorDetails with exception fields from
     * actualObj; columns that exceptions lack are bound as CHAR NULL, and the errorevent flag is
     * false.
     */
    public static int setApplicationExceptionDetails(PreparedStatement ps, JsonObject metricsData,
            JsonObject eventData, JsonObject actualObj) throws SQLException {
        int index = setSessionKey(ps, eventData);
        index = setCommonDetails(ps, metricsData, index);
        index = setMessageFormats(ps, eventData, index, MessageFormat.evttype, MessageFormat.SID);
        index = setEventFields(ps, eventData, index);
        index = setMessageFormats(ps, actualObj, index, MessageFormat.exceptioncode, MessageFormat.exceptionmsg,
                MessageFormat.exceptionfile, MessageFormat.exceptionmethod, MessageFormat.exceptionline);
        setType(ps, eventData, MessageFormat.evttype, index++);//Set error event type . It will be used to differentiate exception/Error
        index = setSdkVersionAndType(ps, metricsData, index);//Set SdkVersion and Type
        index = setMessageFormats(ps, actualObj, index, MessageFormat.pluginverplat, MessageFormat.pluginveride);
        index = setMfIds(ps, metricsData, index);
        // Slot 35, the sessionid position in error rows, stays NULL for exceptions.
        ps.setNull(index++, Types.CHAR);
        index = setSystemResourceDetails(ps, actualObj, index);//Set Mobile Device Data
        ps.setBoolean(index++, false);//Set errorevent status
        setTypeOrNull(ps, eventData, MessageFormat.request_key, index++);//set request key
        // Of the six text columns filled for errors (custom message, stack trace, crash report,
        // then their NoTrim forms), exceptions supply only the two stack traces; the 1st, 3rd, 4th
        // and 6th are NULL.
        ps.setNull(index++, Types.CHAR);
        index = setMessageFormats(ps, actualObj, index, MessageFormat.exceptionstacktrace);//exceptionstacktrace
        ps.setNull(index++, Types.CHAR);
        ps.setNull(index++, Types.CHAR);
        index = setMessageFormats(ps, actualObj, index, MessageFormat.exceptionstacktraceNoTrim);//exceptionstacktrace
        ps.setNull(index++, Types.CHAR);
        // offline table column
        index = setMessageFormats(ps, metricsData, index, MessageFormat.sessiontype);
        return index;
    }

    /**
     * Binds a service call event row. opstatus falls back to the literal NA when absent, so that
     * column is never NULL, while httpcode and resptime follow their formats' null rules.
     */
    public static int setApplicationServiceDetails(PreparedStatement ps, JsonObject metricsData,
            JsonObject eventData, JsonObject actualObj) throws SQLException {
        int index = setSessionKey(ps, eventData);
        index = setCommonDetails(ps, metricsData, index);
        index = setMessageFormats(ps, eventData, index, MessageFormat.evttype, MessageFormat.SID);
        if (!MessageUtils.isMessageNull(actualObj, MessageFormat.opstatus)) {
            setType(ps, actualObj, MessageFormat.opstatus, index++);//Set op status
        } else {
            ps.setString(index++, "NA");//Set op status
        }
        index = setMessageFormats(ps, actualObj, index, MessageFormat.httpcode, MessageFormat.resptime);
        index = setEventFields(ps, eventData, index);
        index = setSdkVersionAndType(ps, metricsData, index);//Set SdkVersion and Type
        index = setMfIds(ps, metricsData, index);
        setTypeOrNull(ps, eventData, MessageFormat.request_key, index++);//set request key
        index = setMessageFormats(ps, metricsData, index, MessageFormat.sessiontype);//session type added for offline seperation
        return index;
    }

    /**
     * Binds a form event row whose three duration columns come from actualObj.
     */
    public static int setApplicationFormDetails(PreparedStatement ps, JsonObject metricsData,
            JsonObject eventData, JsonObject actualObj) throws SQLException {
        int index = setSessionKey(ps, eventData);
        index = setCommonDetails(ps, metricsData, index);
        index = setMessageFormats(ps, eventData, index, MessageFormat.evttype, MessageFormat.SID);
        // formdur is checked here rather than in setMessageFormats, so a missing value always
        // binds a BIGINT NULL, whatever formdur's null-allowed flag is.
        if (!MessageUtils.isMessageNull(actualObj, MessageFormat.formdur)) {
            setType(ps, actualObj, MessageFormat.formdur, index++); // Set formdur
        } else {
            ps.setNull(index++, Types.BIGINT); // Set formdur
        }
        index = setMessageFormats(ps, actualObj, index, MessageFormat.foredur, MessageFormat.loaddur);
        index = setEventFields(ps, eventData, index);
        index = setSdkVersionAndType(ps, metricsData, index);//Set SdkVersion and Type
        index = setMfIds(ps, metricsData, index);
        setTypeOrNull(ps, eventData, MessageFormat.request_key, index++);//set request key
        index = setMessageFormats(ps, metricsData, index, MessageFormat.sessiontype);//session type added for offline seperation
        return index;
    }

    /**
     * Returns the event's metadata as text, never null. The metaData key wins whenever present,
     * even when it holds JSON null, which then hides metadata. A primitive yields its string value
     * and an object its JSON text, e.g. {"a":1}; a missing key, JSON null or array yields the
     * empty string.
     */
    public static String getMetadata(JsonObject eventData) {
        JsonElement metadataElement = null;
        if (eventData.has(MessageFormat.metaData.getMessage())) {
            metadataElement = eventData.get(MessageFormat.metaData.getMessage());
        } else {
            metadataElement = eventData.get(MessageFormat.metadata.getMessage());
        }
        String metaData = "";
        if (metadataElement instanceof JsonPrimitive) {
            metaData = metadataElement.getAsString();
        } else if (metadataElement instanceof JsonObject) {
            metaData = metadataElement.toString();
        }
        return metaData;
    }

    /**
     * Binds one required field by its SQL type: BIGINT via getAsLong, CHAR via setString after
     * trimming to the format's max length, anything else as the untrimmed string. The key must
     * exist, because JsonObject.get returns null for an absent key.
     */
    public static void setType(PreparedStatement ps, JsonObject metricsData,
            MessageFormat messageFormat, int index) throws SQLException {
        if (messageFormat.getSqlType() == Types.BIGINT) {
            ps.setLong(index, metricsData.get(messageFormat.getMessage()).getAsLong());
        } else if (messageFormat.getSqlType() == Types.CHAR) {
            ps.setString(index, trimToLength(metricsData, messageFormat));
        } else {
            ps.setString(index, metricsData.get(messageFormat.getMessage()).getAsString());
        }
    }

    /**
     * The 13 device and app columns shared by session, request, custom metric and event rows, in
     * the fixed order every caller's insert relies on.
     */
    private static int setCommonDetails(PreparedStatement ps, JsonObject metricsData,
            int index) throws SQLException {
        return setMessageFormats(ps, metricsData, index,
                MessageFormat.bid, MessageFormat.kaid, MessageFormat.eid,
                MessageFormat.aid, MessageFormat.did, MessageFormat.aname,
                MessageFormat.chnl, MessageFormat.atype, MessageFormat.plat,
                MessageFormat.dm, MessageFormat.ua, MessageFormat.aver,
                MessageFormat.kuid);
    }

    /**
     * Eight device resource columns, read from actualObj in error and exception rows: disk and SD
     * memory free and total, charge level, RAM, CPU and network type.
     */
    private static int setSystemResourceDetails(PreparedStatement ps,
            JsonObject metricsData, int index) throws SQLException {
        return setMessageFormats(ps, metricsData, index,
                MessageFormat.diskmemfree, MessageFormat.diskmemtot,
                MessageFormat.sdmemfree, MessageFormat.sdmemtot,
                MessageFormat.chargelevel, MessageFormat.ramused,
                MessageFormat.cpu, MessageFormat.networktype);
    }

    /**
     * Four event context columns, read from whichever object is passed in; every caller passes the
     * event rather than metricsData.
     */
    private static int setEventFields(PreparedStatement ps, JsonObject event,
            int index) throws SQLException {
        return setMessageFormats(ps, event, index, MessageFormat.formID,
                MessageFormat.widgetID, MessageFormat.evtSubType,
                MessageFormat.flowTag);
    }

    /**
     * Eight geo columns, from country to areaCode.
     */
    private static int setGeoLocationColumns(PreparedStatement ps,
            JsonObject metricsData, int index) throws SQLException {
        return setMessageFormats(ps, metricsData, index, MessageFormat.country,
                MessageFormat.region, MessageFormat.city,
                MessageFormat.postalCode, MessageFormat.latitude,
                MessageFormat.longitude, MessageFormat.dmaCode,
                MessageFormat.areaCode);
    }

    private static int setSdkVersionAndType(PreparedStatement ps,
            JsonObject metricsData, int index) throws SQLException {
        return setMessageFormats(ps, metricsData, index, MessageFormat.sdktype,
                MessageFormat.sdkversion);
    }

    private static int setMfIds(PreparedStatement ps, JsonObject metricsData,
            int index) throws SQLException {
        return setMessageFormats(ps, metricsData, index, MessageFormat.mfaid,
                MessageFormat.mfbaseid, MessageFormat.mfaname);
    }

    private static int setIntegrationServiceIds(PreparedStatement ps,
            JsonObject metricsData, int index) throws SQLException {
        return setMessageFormats(ps, metricsData, index, MessageFormat.svcgroup,
                MessageFormat.svcver, MessageFormat.rver);
    }

    /**
     * Uppercases omethod in place before binding, e.g. "post" becomes "POST", and writes the
     * result back into metricsData. When isMessageNull reports it null, the object is left alone
     * and the column follows the format's null rule.
     */
    private static int setObjectMappingIds(PreparedStatement ps, JsonObject metricsData,
            int index) throws SQLException {
        if (!MessageUtils.isMessageNull(metricsData, MessageFormat.omethod)) {
            metricsData.addProperty(MessageFormat.omethod.getMessage(),
                    metricsData.get(MessageFormat.omethod.getMessage()).getAsString().toUpperCase());
        }
        return setMessageFormats(ps, metricsData, index,
                MessageFormat.reqmapdur, MessageFormat.respmapdur, MessageFormat.oname,
                MessageFormat.omethod);
    }

    /**
     * Binds NULL typed with the format's own SQL type when MessageUtils.isMessageNull reports the
     * field null, and otherwise delegates to setType; it does not advance the index, so callers
     * post-increment.
     */
    private static void setTypeOrNull(PreparedStatement ps, JsonObject metricsData,
            MessageFormat messageFormat, int index) throws SQLException {
        if (MessageUtils.isMessageNull(metricsData, messageFormat)) {
            ps.setNull(index, messageFormat.getSqlType());
        } else {
            setType(ps, metricsData, messageFormat, index);
        }
    }

    /**
     * Binds each format at consecutive positions from startIndex and returns the first unused one:
     * three formats starting at 5 bind 5, 6 and 7 and return 8, and an empty list returns
     * startIndex. Null-allowed formats may be absent; all others must be present.
     */
    private static int setMessageFormats(PreparedStatement ps,
            JsonObject metricsData, int startIndex,
            MessageFormat... messageFormats) throws SQLException {
        int index = startIndex;
        for (MessageFormat messageFormat : messageFormats) {
            if (messageFormat.isSqlNullAllowed()) {
                setTypeOrNull(ps, metricsData, messageFormat, index++);
            } else {
                setType(ps, metricsData, messageFormat, index++);
            }
        }
        return index;
    }

    /**
     * Binds session_key at 1 and ts at 2 and returns 3, so any entry point that uses it must call
     * it first.
     */
    private static int setSessionKey(PreparedStatement ps, JsonObject eventData) throws SQLException {
        return setMessageFormats(ps, eventData, 1, MessageFormat.session_key, MessageFormat.ts);
    }

    /**
     * Cuts the field's string to the format's max allowed length via MessageUtils.trimToLength.
     */
    private static String trimToLength(JsonObject metricsData, MessageFormat messageFormat) {
        return MessageUtils.trimToLength(metricsData.get(messageFormat.getMessage()).getAsString(),
                messageFormat.getMaxAllowedLength());
    }

    private static int setServiceTypeConTypeXMode(PreparedStatement ps, JsonObject metricsData, int index) throws SQLException {
        return setMessageFormats(ps, metricsData, index, MessageFormat.svctype, MessageFormat.contype,
                MessageFormat.xmode);//service and connection type
    }

    /**
     * Nine offline sync columns, from trecords to iserror.
     */
    private static int setOfflineObjects(PreparedStatement ps, JsonObject metricsData, int index) throws SQLException {
        return setMessageFormats(ps, metricsData, index, MessageFormat.trecords, MessageFormat.reqtype,
                MessageFormat.reqbytes, MessageFormat.respbytes, MessageFormat.reqprsdur, MessageFormat.respprsdur,
                MessageFormat.incnfdur, MessageFormat.cnfcnt, MessageFormat.iserror);
    }

    /**
     * Binds one custom metric value at parameterIndex by its declared type name and reports
     * whether it was bound. Names must match exactly, case included: string, long, double,
     * boolean, date and timestamp. Any other dType, or a timestamp that DateUtils cannot parse,
     * returns false and leaves the parameter unbound. The handlers are rebuilt on every call and
     * capture ps from that call.
     */
    public static boolean setCustomMetricOnDataType(PreparedStatement ps, int parameterIndex, CRPTMasterInfo metrics, String dType,
            JsonPrimitive jp) throws SQLException {

        boolean isValidMetric = false;

        Map<String, ProcessingMethod> methodMapToDatatype = new HashMap<>();
        methodMapToDatatype.put("string", new ProcessingMethod() {
            public boolean setType(int parameterIndex, JsonPrimitive jp)
                    throws SQLException {
                ps.setString(parameterIndex, jp.getAsString());
                return true;
            }
        });
        methodMapToDatatype.put("long", new ProcessingMethod() {
            public boolean setType(int parameterIndex, JsonPrimitive jp)
                    throws SQLException {
                ps.setLong(parameterIndex, jp.getAsLong());
                return true;

            }
        });
        methodMapToDatatype.put("double", new ProcessingMethod() {
            public boolean setType(int parameterIndex, JsonPrimitive jp)
                    throws SQLException {
                ps.setDouble(parameterIndex, jp.getAsDouble());
                return true;

            }
        });

        methodMapToDatatype.put("boolean", new ProcessingMethod() {
            public boolean setType(int parameterIndex, JsonPrimitive jp)
                    throws SQLException {
                ps.setBoolean(parameterIndex, jp.getAsBoolean());
                return true;
            }
        });
        methodMapToDatatype.put("date", new ProcessingMethod() {
            public boolean setType(int parameterIndex, JsonPrimitive jp)
                    throws SQLException {
                return setMetricsDate(ps, parameterIndex, jp);
            }
        });
        methodMapToDatatype.put("timestamp", new ProcessingMethod() {
            public boolean setType(int parameterIndex, JsonPrimitive jp)
                    throws SQLException {
                return setMetricsTimestamp(ps, parameterIndex, jp);
            }
        });

        if (methodMapToDatatype.containsKey(dType)) {
            isValidMetric = methodMapToDatatype.get(dType).setType(parameterIndex, jp);
        }

        return isValidMetric;
    }

    /**
     * Handler for one data type; each implementation closes over the PreparedStatement of the
     * current setCustomMetricOnDataType call.
     */
    private interface ProcessingMethod {
        boolean setType(int parameterIndex, JsonPrimitive jp) throws SQLException;
    }

    /**
     * java.sql.Date.valueOf expects yyyy-[m]m-[d]d text and throws IllegalArgumentException
     * otherwise, so a bad date leaves as an exception rather than a false result.
     */
    private static boolean setMetricsDate(PreparedStatement ps, int parameterIndex, JsonPrimitive jp) throws SQLException {
        ps.setDate(parameterIndex, Date.valueOf(jp.getAsString()));
        return true;
    }

    /**
     * Returns false without binding when DateUtils.parseTimestamp gives null; the string is parsed
     * a second time for the actual bind.
     */
    private static boolean setMetricsTimestamp(PreparedStatement ps, int parameterIndex, JsonPrimitive jp) throws SQLException {
        if (DateUtils.parseTimestamp(jp.getAsString()) != null) {
            ps.setTimestamp(parameterIndex, DateUtils.parseTimestamp(jp.getAsString()));
            return true;
        }else{
            return false;
        }
    }

    /**
     * The private constructor keeps this static-only helper from being instantiated.
     */
    private StatementHelper() {

    }

}
