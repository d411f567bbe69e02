/* Stand-in for RongCloud's Conversation (written from the app's calls): the conversation types. */
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		/**
		 * The library also has CHATROOM and CUSTOMER_SERVICE.
		 */
		PRIVATE("private"), DISCUSSION("discussion"), GROUP("group"), SYSTEM("system"),
		PUBLIC_SERVICE("public_service"), APP_PUBLIC_SERVICE("app_public_service");

		private final String name;

		ConversationType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
