/*
 * Lists the kinds of metrics message. For each it gives a type string, the key of its insert
 * query, and five flags: key insert, location population, session-key mapping, APM support and
 * request-key mapping. getEventMessageTypes and getServerMessageTypes split the ten constants into
 * groups of four and six. IOT borrows middleware_requests for both its query key and its table
 * name, while keeping its own type string.
 */
package com.wellato.metrics.enums;

import java.util.stream.Stream;

public enum MessageType {
	
	/**
	 * Arguments follow the constructor order: type, query key, then keyInsertRequired,
	 * populateLocation, mapSessionKey, apmSupported, mapRequestKey. For example, API_REQUESTS sets
	 * the first two flags and the last.
	 */
	MIDDLEWARE_SESSIONS("middleware_sessions", "middleware_sessions_insertQuery", true, true, false, false, false), 
	API_REQUESTS("api_requests", "api_requests_insertQuery", true, true, false, false, true), 
	API_SUB_REQUESTS("api_sub_requests", "api_sub_requests_insertQuery", true, true, false, false, false), 
	/**
	 * Only IOT and MIDDLEWARE_REQUESTS set all five flags.
	 */
	IOT("iot", "middleware_requests_insertQuery", true, true, true, true, true),
	MIDDLEWARE_REQUESTS("middleware_requests", "middleware_requests_insertQuery", true, true, true, true, true), 
	MIDDLEWARE_SUB_REQUESTS("middleware_sub_requests", "middleware_sub_requests_insertQuery", true, true, false, false, false),
	APPLICATION_EVENTS("application_events", "application_events_insertQuery", false, false, false, false, false),
	APPLICATION_FORM_DETAIL("application_form_detail", "form_detail_insertQuery", false, false, false, false, false), 
	APPLICATION_ERROR_DETAIL("application_error_detail", "error_detail_insertQuery", false, false, false, false, false),
	APPLICATION_SERVICE_DETAIL("application_service_detail", "service_detail_insertQuery", false, false, false, false, false);
	
	
    private String type;
    private String insertQueryKey;
    private boolean keyInsertRequired;
    private boolean populateLocation;
    private boolean mapSessionKey;
    private boolean apmSupported;
    private boolean mapRequestKey;
    
    public String getType() {
    	return type;
    }
    
    /**
     * Returns type for every constant except IOT, which gets "middleware_requests" and so shares
     * MIDDLEWARE_REQUESTS's table as well as its query key.
     */
    public String getTableName() {
    	return (this == IOT) ? "middleware_requests" : type;
    }
    
    public String getInsertQueryKey() {
    	return insertQueryKey;
    }
    
    public boolean isKeyInsertRequired() {
    	return keyInsertRequired;
    }
    
    public boolean isPopulateLocation() {
    	return populateLocation;
    }
    
    public boolean isMapSessionKey() {
    	return mapSessionKey;
    }
    
    public boolean isAPMSupported() {
    	return apmSupported;
    }
    
    public boolean isMapRequestKey() {
    	return mapRequestKey;
    }

	/**
	 * True only for the two sub-request kinds; every other type, including IOT, gives false.
	 */
	public boolean isSubRequest() {
		return this == API_SUB_REQUESTS || this == MIDDLEWARE_SUB_REQUESTS;
	}
	
	/**
	 * Builds a new array on each call, so a caller that changes it affects no other caller.
	 */
	public static MessageType[] getEventMessageTypes() {
		return Stream.of(APPLICATION_EVENTS, APPLICATION_FORM_DETAIL, APPLICATION_SERVICE_DETAIL, APPLICATION_ERROR_DETAIL).toArray(MessageType[]::new);
	}

	/**
	 * Holds the six constants that the event list leaves out.
	 */
	public static MessageType[] getServerMessageTypes() {
		return Stream.of(MIDDLEWARE_SESSIONS, API_REQUESTS, API_SUB_REQUESTS, IOT, MIDDLEWARE_REQUESTS, MIDDLEWARE_SUB_REQUESTS).toArray(MessageType[]::new);
	}
	
	
	private MessageType(String type, String insertQueryKey, boolean isKeyInsertRequired, boolean populateLocation, boolean mapSession, boolean apmSupported, boolean mapRequestKey) {
		this.type = type;
		this.insertQueryKey = insertQueryKey;
		this.keyInsertRequired = isKeyInsertRequired;
		this.populateLocation = populateLocation;
		this.mapSessionKey = mapSession;
		this.apmSupported = apmSupported;
		this.mapRequestKey = mapRequestKey;
	}
}
