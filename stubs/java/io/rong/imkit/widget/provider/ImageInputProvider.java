/* Stand-in for RongCloud's ImageInputProvider (written from the app's calls): a chat input plugin. */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public class ImageInputProvider extends InputProvider.ExtendProvider {
	/**
	 * Does nothing when chosen, unlike the library's gallery plugin.
	 */
	public ImageInputProvider(RongContext context) {
		super(context);
	}
}
