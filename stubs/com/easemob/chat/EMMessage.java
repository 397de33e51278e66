// Stand-in for the chat SDK's message: type, body, sender, group, direction, send status and string attributes.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
	/**
	 * Fewer types than the chat SDK's enum, which also has VOICE and CMD.
	 */
	public enum Type {
		TXT, IMAGE, FILE, VIDEO, LOCATION
	}

	public enum Direct {
		SEND, RECEIVE
	}

	/**
	 * Only the two end states here; the chat SDK's Status also has CREATE and INPROGRESS.
	 */
	public enum Status {
		SUCCESS, FAIL
	}

	private final Type type;
	private final String msgId = UUID.randomUUID().toString();
	private final Map<String, String> attributes = new HashMap<String, String>();
	private MessageBody body;
	String from;
	private String to;
	public Direct direct;
	public Status status = Status.SUCCESS;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	static EMMessage createReceiveMessage(Type type, String from) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.from = from;
		return message;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	/** The group the message goes to. */
	public void setReceipt(String to) {
		this.to = to;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}
}
