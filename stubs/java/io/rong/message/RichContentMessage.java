/* Stand-in for RongCloud's RichContentMessage (written from the app's calls): title, text, image. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
	private String title;
	private String content;
	private String imgUrl;

	public static RichContentMessage obtain(String title, String content, String imgUrl) {
		RichContentMessage m = new RichContentMessage();
		m.title = title;
		m.content = content;
		m.imgUrl = imgUrl;
		return m;
	}

	public String getContent() {
		return content;
	}
}
