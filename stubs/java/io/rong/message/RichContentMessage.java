/* Stand-in for RongCloud's RichContentMessage (written from the app's calls): its text; the title and
 * image it is made with are not used. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
	private String content;

	public static RichContentMessage obtain(String title, String content, String imgUrl) {
		RichContentMessage m = new RichContentMessage();
		m.content = content;
		return m;
	}

	public String getContent() {
		return content;
	}
}
