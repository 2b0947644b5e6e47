/*
 * Describes each metrics message field: its key string, the java.sql.Types code of its column,
 * whether SQL NULL is allowed, and a maximum text length. Lengths come from MessageConstants or
 * default to Integer.MAX_VALUE. The NoTrim variants reuse the key of their capped twin and take
 * their cap from MetricsConstants.IS_AZURE_SYNAPSE. As a result, several constants can share one
 * key string, so a search by key can match more than one constant.
 */
package com.wellato.metrics.enums;

import com.wellato.metrics.utils.MetricsConstants;

import java.sql.Types;

public enum MessageFormat {
	
	dynamicloglevel("dynamicloglevel", Types.CHAR, true),
	/**
	 * A false third argument marks a field whose column does not accept SQL NULL, as with kaid,
	 * kuid, eid, aid, sid and ts.
	 */
	kaid("kaid", Types.CHAR, false), kuid("kuid", Types.CHAR, false), 
	eid("eid", Types.CHAR, false), awsid("awsid", Types.CHAR, true),
	ebid("ebid", Types.CHAR, true), did("did", Types.CHAR, true),
	aid("aid", Types.CHAR, false), aname("aname", Types.CHAR, false),
	rid("rid", Types.CHAR, true), aver("aver", Types.CHAR, true),
	/**
	 * sid and SID are separate constants whose keys differ only in letter case.
	 */
	sid("sid", Types.CHAR, false), SID("SID", Types.CHAR, false),
	chnl("chnl", Types.CHAR, false), atype("atype", Types.CHAR, false),
	plat("plat", Types.CHAR, false), tdur("tdur", Types.CHAR, false),
	rip("rip", Types.CHAR, true), ts("ts", Types.CHAR, false), dm("dm", Types.CHAR, true),
	os("os", Types.CHAR, true), ua("ua", Types.CHAR, true),
	svcid("svcid", Types.CHAR, false), fid("fid", Types.CHAR, true),
	stype("stype", Types.CHAR, true), idur("idur", Types.CHAR, false),
	predur("predur", Types.CHAR, false), exdur("exdur", Types.CHAR, false),
	prsdur("prsdur", Types.CHAR, false), postdur("postdur", Types.CHAR, false),
	/**
	 * These two keys are BIGINT columns, unlike the CHAR-typed id fields above, and both may be
	 * NULL.
	 */
	bid("bid", Types.CHAR, false), session_key("session_key", Types.BIGINT, true), 
	request_key("request_key", Types.BIGINT, true),
	/**
	 * The invalid-message fields carry their own caps: 3997 for the body and 1000 for the reason.
	 */
	invalid_msg_body("invalid_msg_body", Types.CHAR, true, MessageConstants.MAX_INVALID_MSG_BODY_LEN),
	invalid_message_type("invalid_message_type", Types.CHAR, true, MessageConstants.MAX_INVALID_MSG_RSN_LEN),
	/**
	 * metrics is typed ARRAY, while events and both metadata spellings below use Types.OTHER.
	 */
	metrics("metrics", Types.ARRAY, true), rsn("rsn", Types.CHAR, true),
	country("country", Types.CHAR, true), region("region", Types.CHAR, true),
	city("city", Types.CHAR, true), postalCode("postalCode", Types.CHAR, true),
	latitude("latitude", Types.DECIMAL, true), longitude("longitude", Types.DECIMAL, true),
	dmaCode("dmaCode", Types.INTEGER, true), areaCode("areaCode", Types.CHAR, true),
	events("events", Types.OTHER, true), evttype("evttype", Types.CHAR, false),
	formID("formID", Types.CHAR, true), widgetID("widgetID", Types.CHAR, true), 
	evtSubType("evtSubType", Types.CHAR, true), flowTag("flowTag", Types.CHAR, true),
	/**
	 * metaData and metadata are distinct constants that differ only in case, so both spellings are
	 * described.
	 */
	metaData("metaData", Types.OTHER, true), metadata("metadata", Types.OTHER, true),
	errline("errline", Types.CHAR, true),
	/**
	 * Error and exception message and method names share the 255 cap, and the stack, custom and
	 * crash texts use 2000.
	 */
	errmsg("errmsg", Types.CHAR, true, MessageConstants.MAX_ERR_MSG_LEN), 
	errstack("errstack", Types.CHAR, true, MessageConstants.MAX_ERR_STACK_LEN), 
	/**
	 * Same "errstack" key as above, but the cap comes from the flag: when IS_AZURE_SYNAPSE is true
	 * this gives 8000 instead of errstack's 2000, and when it is false it gives Integer.MAX_VALUE.
	 */
	errstackNoTrim("errstack", Types.CHAR, true, MetricsConstants.IS_AZURE_SYNAPSE),
	errcustommsg("errcustommsg", Types.CHAR, true, MessageConstants.MAX_ERR_CUSTOM_LEN),
	errcustommsgNoTrim("errcustommsg", Types.CHAR, true, MetricsConstants.IS_AZURE_SYNAPSE), 
    errcrashreport("errcrashreport", Types.CHAR, true, MessageConstants.MAX_ERR_CRASH_LEN),
    errcrashreportNoTrim("errcrashreport", Types.CHAR, true, MetricsConstants.IS_AZURE_SYNAPSE),
    errcode("errcode", Types.CHAR, true),	
	errfile("errfile", Types.CHAR, true),
	errmethod("errmethod", Types.CHAR, true, MessageConstants.MAX_ERR_MSG_LEN),
	errstacktrace("errstacktrace", Types.CHAR, true, MessageConstants.MAX_ERR_STACK_LEN),
	errstacktraceNoTrim("errstacktrace", Types.CHAR, true, MetricsConstants.IS_AZURE_SYNAPSE),
	exceptionline("exceptionline", Types.CHAR, true),
	exceptionmsg("exceptionmsg", Types.CHAR, true, MessageConstants.MAX_ERR_MSG_LEN),
	exceptioncode("exceptioncode", Types.CHAR, true),	
	exceptionfile("exceptionfile", Types.CHAR, true),
	exceptionmethod("exceptionmethod", Types.CHAR, true, MessageConstants.MAX_ERR_MSG_LEN), 
	exceptionstacktrace("exceptionstacktrace", Types.CHAR, true, MessageConstants.MAX_ERR_STACK_LEN),
    exceptionstacktraceNoTrim("exceptionstacktrace", Types.CHAR, true, MetricsConstants.IS_AZURE_SYNAPSE),
	opstatus("opstatus", Types.INTEGER, true), httpcode("httpcode", Types.INTEGER, true),
	httpStatusCode("httpStatusCode", Types.INTEGER, true), resptime("resptime", Types.INTEGER, true),	
	formdur("formdur", Types.INTEGER, true), foredur("foredur", Types.INTEGER, true),	
	loaddur("loaddur", Types.INTEGER, true), sessionid("sessionid", Types.CHAR, false),
	sdktype("sdktype", Types.CHAR, true), sdkversion("sdkversion", Types.CHAR, true),
	pluginverplat("pluginverplat", Types.CHAR, true), pluginveride("pluginveride", Types.CHAR, true),
	mfaid("mfaid", Types.CHAR, true), mfbaseid("mfbaseid", Types.CHAR, true),
	mfaname("mfaname", Types.CHAR, true), msgtype("msgtype", Types.CHAR, true),
	source("source", Types.CHAR, true), svcgroup("svcgroup", Types.CHAR, true),
	svcver("svcver", Types.CHAR, true), rver("rver", Types.CHAR, true),
	reqmapdur("reqmapdur", Types.INTEGER, true), respmapdur("respmapdur", Types.INTEGER, true),
	oname("oname", Types.CHAR, true), omethod("omethod", Types.CHAR, true),
	diskmemfree("diskmemfree", Types.DECIMAL, true), diskmemtot("diskmemtot", Types.DECIMAL, true),
	sdmemfree("sdmemfree", Types.DECIMAL, true), sdmemtot("sdmemtot", Types.DECIMAL, true),
	chargelevel("chargelevel", Types.DECIMAL, true), ramused("ramused", Types.DECIMAL, true),
	cpu("cpu", Types.DECIMAL, true), networktype("networktype", Types.CHAR, true),
	svctype("svctype", Types.CHAR, true), contype("contype", Types.CHAR, true),
	xmode("xmode", Types.CHAR, true), trecords("trecords", Types.INTEGER, true), 
	reqbytes("reqbytes", Types.INTEGER, true), respbytes("respbytes", Types.INTEGER, true), 
	reqprsdur("reqprsdur", Types.INTEGER, true), respprsdur("respprsdur", Types.INTEGER, true), 
	incnfdur("incnfdur", Types.INTEGER, true), cnfcnt("cnfcnt", Types.INTEGER, true), 
	iserror("iserror", Types.CHAR, true), reqtype("reqtype", Types.CHAR, true), 
	sessiontype("sessiontype", Types.CHAR, true), psvcid("psvcid", Types.CHAR, true),
	psvcgroup("psvcgroup", Types.CHAR, true);
	
	
    /**
     * Key string carried by the field; it is not always equal to the constant's name, as the
     * NoTrim variants show.
     */
    private final String message;
    /**
     * A java.sql.Types code such as CHAR, BIGINT, DECIMAL or INTEGER.
     */
    private final int sqlType;
    private final boolean sqlNullAllowed;
    /**
     * Integer.MAX_VALUE whenever no cap was given, or when a NoTrim constant was built with the
     * flag false.
     */
    private final int maxAllowedLength;

    /**
     * Used for uncapped fields; it delegates with Integer.MAX_VALUE as the length.
     */
    MessageFormat(String message, int sqlType, boolean sqlNullAllowed) {
        this(message, sqlType, sqlNullAllowed, Integer.MAX_VALUE);
    }
    
    MessageFormat(String message, int sqlType, boolean sqlNullAllowed, int maxAllowedLength) {
    	this.message = message;
    	this.sqlType = sqlType;
    	this.sqlNullAllowed = sqlNullAllowed;
    	this.maxAllowedLength = maxAllowedLength;
    }
    
    /**
     * Turns the flag into a length. For example, errcustommsgNoTrim gets 8000 when the flag is
     * true, otherwise Integer.MAX_VALUE.
     */
    MessageFormat(String message, int sqlType, boolean sqlNullAllowed, boolean isAzureSynapse) {
        this(message, sqlType, sqlNullAllowed, isAzureSynapse ? MessageConstants.MAX_AZURE_SYNAPSE_LEN : Integer.MAX_VALUE);
    }
    
    public String getMessage() {
        return this.message;
    }
    
    public int getSqlType() {
        return this.sqlType;
    }
    
    public boolean isSqlNullAllowed() {
    	return this.sqlNullAllowed;
    }
    
    public int getMaxAllowedLength() {
    	return this.maxAllowedLength;
    }
}
