/* Stand-in for RongCloud's ImageMessage (written from the app's calls): an image body. */
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

/**
 * The Uris cannot be set, so all three getters give null, unlike the library's obtain(thumUri,
 * localUri).
 */
public class ImageMessage extends MessageContent {
	private Uri thumUri;
	private Uri localUri;
	private Uri remoteUri;

	public Uri getThumUri() {
		return thumUri;
	}

	public Uri getLocalUri() {
		return localUri;
	}

	public Uri getRemoteUri() {
		return remoteUri;
	}
}
