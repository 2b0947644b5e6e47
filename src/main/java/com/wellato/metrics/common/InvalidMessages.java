/*
 * Buffers rejected messages as JSON objects in one array. getMessages returns a copy and then
 * resets the buffer, so each invalid message is handed out only once.
 */
package com.wellato.metrics.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.wellato.metrics.enums.MessageConstants;
import com.wellato.metrics.enums.MessageFormat;
import com.wellato.metrics.utils.MessageUtils;

/**
 * 
 * This class is used for adding and getting the Invalid Messages
 *
 */
public class InvalidMessages {
	
	private JsonArray messages = new JsonArray();
	
	protected InvalidMessages() {
		//Instances are obtained through InvalidMessagesHolder
	}
	
	public JsonArray getMessages() {
		// The copy is taken before cleanUp replaces the array, so the caller keeps the messages
		// after the buffer is emptied.
		JsonArray msgs = new JsonArray();
	    msgs.addAll(messages);
		cleanUp();
		return msgs;
    }
	
	public void addInvalidMessage(String msgType, String msgBody, String bid, String rsn) {
		JsonObject invalidMessage = new JsonObject();
		invalidMessage.addProperty(MessageFormat.invalid_message_type.getMessage(), msgType);
		// The body is trimmed to its maximum length and then prefixed with two spaces, and the
		// reason is trimmed to its own limit.
		invalidMessage.addProperty(MessageFormat.invalid_msg_body.getMessage(), 
		        "  " + MessageUtils.trimUnicodeToLength(msgBody, MessageConstants.MAX_INVALID_MSG_BODY_LEN));
		invalidMessage.addProperty(MessageFormat.bid.getMessage(), bid);
		invalidMessage.addProperty(MessageFormat.rsn.getMessage(), MessageUtils.trimToLength(rsn, MessageConstants.MAX_INVALID_MSG_RSN_LEN));
		addInvalidMessage(invalidMessage);
	}
	
	public void addInvalidMessage(JsonObject message) {
		messages.add(message);
	}
	
	public void cleanUp() {
		messages = new JsonArray();
	}
}
