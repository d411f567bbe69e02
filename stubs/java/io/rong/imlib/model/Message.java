/*
 * Stand-in for RongCloud's Message (written from the app's calls): a message to or from a target
 * in a conversation, with its content and sent status.
 */
package io.rong.imlib.model;

public class Message {
	public enum SentStatus {
		SENDING, FAILED, SENT
	}

	private String targetId;
	private MessageContent content;
	private SentStatus sentStatus = SentStatus.SENDING;

	/**
	 * The type is dropped here; the library's Message keeps it.
	 */
	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message m = new Message();
		m.targetId = targetId;
		m.content = content;
		return m;
	}

	public String getTargetId() {
		return targetId;
	}

	public MessageContent getContent() {
		return content;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}
}
