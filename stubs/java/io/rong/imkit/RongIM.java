/*
 * Stand-in for RongCloud's RongIM (written from the app's calls). The IM service is not rebuilt:
 * state is kept in memory by RongIMClient; user infos, the user info provider and the conversation
 * and unread-count listeners are taken and not used. startConversation opens whatever activity of
 * the app handles rong://<package>/conversation/<type>?targetId=..&title=.. (nothing when none
 * does). A message passes the OnSendMessageListener (onSend, then onSent) and is reported sent.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	private static final RongIM INSTANCE = new RongIM();

	private OnSendMessageListener sendMessageListener;

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void init(Context context) {
		RongContext.init(context);
	}

	/**
	 * The app key is dropped here; the library uses it to set up the IM connection.
	 */
	public static void init(Context context, String appKey) {
		init(context);
	}

	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.getInstance().connect(token, callback);
		return RongIMClient.getInstance();
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
	}

	/**
	 * Ignored, so these plugins never appear; the library puts them in the input panel for that
	 * conversation type.
	 */
	public static void resetInputExtensionProvider(Conversation.ConversationType type,
			InputProvider.ExtendProvider[] providers) {
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
	}

	public void setMessageAttachedUserInfo(boolean attached) {
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
	}

	public void setSendMessageListener(OnSendMessageListener listener) {
		sendMessageListener = listener;
	}

	public void setOnReceiveUnreadCountChangedListener(OnReceiveUnreadCountChangedListener listener,
			Conversation.ConversationType... types) {
	}

	/**
	 * Ignored; the library registers the provider that draws that message type in the chat view.
	 */
	public void registerMessageTemplate(Object provider) {
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName().toLowerCase())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			Log.i("RongIM", "no activity for " + uri);
		}
	}

	public void sendMessage(final Message message, String pushContent, String pushData,
			final IRongCallback.ISendMessageCallback callback) {
		Message m = sendMessageListener != null ? sendMessageListener.onSend(message) : message;
		if (m == null) {
			return;
		}
		RongIMClient.getInstance().sendMessage(m, new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(Message msg) {
				if (callback != null) {
					callback.onAttached(msg);
				}
			}

			@Override
			public void onSuccess(Message msg) {
				if (sendMessageListener != null) {
					sendMessageListener.onSent(msg, null);
				}
				if (callback != null) {
					callback.onSuccess(msg);
				}
			}

			@Override
			public void onError(Message msg, RongIMClient.ErrorCode errorCode) {
				if (callback != null) {
					callback.onError(msg, errorCode);
				}
			}
		});
	}

	public void addToBlacklist(String userId, RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().addToBlacklist(userId, callback);
	}

	public void removeFromBlacklist(String userId, RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().removeFromBlacklist(userId, callback);
	}

	public void getBlacklist(RongIMClient.GetBlacklistCallback callback) {
		RongIMClient.getInstance().getBlacklist(callback);
	}

	/**
	 * Nothing is torn down, since the client's disconnect is empty; the library's logout closes
	 * the connection and stops push.
	 */
	public void logout() {
		RongIMClient.getInstance().disconnect();
	}

	public void disconnect() {
		RongIMClient.getInstance().disconnect();
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	public interface ConversationBehaviorListener {
		boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo);

		boolean onMessageClick(Context context, android.view.View view, Message message);

		boolean onMessageLinkClick(Context context, String link);

		boolean onMessageLongClick(Context context, android.view.View view, Message message);
	}

	public interface OnSendMessageListener {
		Message onSend(Message message);

		boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
	}

	public enum SentMessageErrorCode {
		NOT_IN_DISCUSSION, NOT_IN_GROUP, NOT_IN_CHATROOM, REJECTED_BY_BLACKLIST
	}

	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}
}
