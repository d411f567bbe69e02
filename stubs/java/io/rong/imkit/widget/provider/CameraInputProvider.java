/* Stand-in for RongCloud's CameraInputProvider (written from the app's calls): a chat input plugin. */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class CameraInputProvider extends InputProvider.ExtendProvider {
	/**
	 * Does nothing when chosen, unlike the library's camera plugin.
	 */
	public CameraInputProvider(RongContext context) {
		super(context);
	}
}
