/* Stand-in for RongCloud's TextMessage (written from the app's calls): a text body. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {
	private String content;

	public String getContent() {
		return content;
	}
}
