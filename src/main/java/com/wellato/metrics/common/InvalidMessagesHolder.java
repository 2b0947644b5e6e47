/*
 * Keeps a separate InvalidMessages buffer for each thread, so code on one thread records
 * rejections without passing a collector around. The add methods append to the current thread's
 * buffer. getInvalidMessages drains it and drops the thread-local entry, and a later call on the
 * same thread starts with a new empty buffer.
 */
package com.wellato.metrics.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellato.metrics.enums.MessageFormat;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 
 * This class is used for storing the Invalid message objects per thread.
 *
 */
public final class InvalidMessagesHolder {
	
	private static ThreadLocal<InvalidMessages> threadLocal = new ThreadLocal<InvalidMessages>() {
		@Override
		protected InvalidMessages initialValue() {
			return new InvalidMessages();
		}
	};
	
	public static InvalidMessages get() {
        InvalidMessages invalidMessage = threadLocal.get();
        // Falls back to a new buffer if the stored value is null, then stores it back so later
        // calls on this thread share it.
        InvalidMessages invalidMsg = (invalidMessage == null) ? new InvalidMessages() : invalidMessage;
        threadLocal.set(invalidMsg);
        return invalidMsg;
    }
	
	public static void remove() {
		InvalidMessages invalidMessage = threadLocal.get();
		if(invalidMessage != null) {
		    invalidMessage.cleanUp();
		}
		
		// Removing the entry as well as clearing it keeps a buffer from outliving its task on a
		// reused pool thread.
		threadLocal.remove();
	}
	
	public static JsonArray getInvalidMessages() {
		InvalidMessages invalidMessages = get();
		JsonArray messages = invalidMessages.getMessages();
		remove();
		return messages;
	}
	
	public static void addInvalidMessage(String msgType, String msgBody, String bid, String rsn) {
		InvalidMessages invalidMessages = get();
		invalidMessages.addInvalidMessage(msgType, msgBody, bid, rsn);
	}
	
	public static void addInvalidMessage(JsonObject message) {
        InvalidMessages invalidMessages = get();
        invalidMessages.addInvalidMessage(message);
    }

    public static void addInvalidMessages(String msgType, JsonArray messages, Map<Integer, Exception> invalidMessages) {
        
        // Each map key is an index into messages; the element there must be a JSON object with a
        // bid, and the exception's full stack trace, prefixed with a space, becomes the reason.
        for(Map.Entry<Integer, Exception> entry: invalidMessages.entrySet()) {
            addInvalidMessage(msgType, messages.get(entry.getKey()).toString(),
                    messages.get(entry.getKey()).getAsJsonObject().get(MessageFormat.bid.getMessage()).getAsString(),
                    " " + ExceptionUtils.getStackTrace(entry.getValue()));
        }
    }

	private InvalidMessagesHolder() {
		//Not to be created using new keyword
	}
}
