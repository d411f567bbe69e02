/* Stand-in for RongCloud's InputProvider (written from the app's calls): a chat input plugin. */
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

public abstract class InputProvider {
	public InputProvider(RongContext context) {
	}

	public static abstract class ExtendProvider extends InputProvider {
		public ExtendProvider(RongContext context) {
			super(context);
		}
	}
}
