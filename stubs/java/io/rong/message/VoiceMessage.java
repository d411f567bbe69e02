/* Stand-in for RongCloud's VoiceMessage (written from the app's calls): a voice body. */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
	private android.net.Uri uri;

	public android.net.Uri getUri() {
		return uri;
	}
}
