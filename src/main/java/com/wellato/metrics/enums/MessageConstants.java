/*
 * Holds shared length caps, a charset name and field-name strings for metrics messages.
 * MessageFormat takes its per-field maximum lengths from these caps, and the private constructor
 * stops the class from being instantiated.
 */
package com.wellato.metrics.enums;

public final class MessageConstants {
    
    private MessageConstants() {
    }
    
    public static final int MAX_FIELD_LEN = Integer.MAX_VALUE;
    
    public static final int MAX_ERR_MSG_LEN = 255;
    
    public static final int MAX_ERR_STACK_LEN = 2000;

    public static final int MAX_ERR_CRASH_LEN = 2000;
    
    public static final int MAX_LEN_METADATA = 2000;
    
    public static final int MAX_ERR_CUSTOM_LEN = 2000;
    
    public static final int MAX_INVALID_MSG_RSN_LEN = 1000;
    
    public static final int MAX_INVALID_MSG_BODY_LEN = 3997;
    
    /**
     * MessageFormat's boolean constructor picks this cap when its flag is true, and
     * Integer.MAX_VALUE otherwise.
     */
    public static final int MAX_AZURE_SYNAPSE_LEN = 8000;
    
    public static final String CHAR_SET_UTF8 = "UTF-8";
    
    public static final String EVENT = "event";
    
    public static final String APPLICATION_EVENTS = "application_events";

    /**
     * Keys of the long error-text fields; each one matches both a capped MessageFormat constant
     * and its NoTrim variant.
     */
    public static final String[] ERROR_MESSAGES = { "errstack", "errstacktrace", "exceptionstacktrace", "errcustommsg", "errcrashreport" };
    
}
