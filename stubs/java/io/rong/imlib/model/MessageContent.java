package io.rong.imlib.model;

/** Stand-in for RongCloud's MessageContent (written from the app's calls): a message body. */
public abstract class MessageContent {
	private String extra;

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
