/* Stand-in for RongCloud's MessageContent (written from the app's calls): a message body. */
package io.rong.imlib.model;

/**
 * Lacks the library's abstract encode().
 */
public abstract class MessageContent {
	private String extra;

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
