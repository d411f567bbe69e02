/*
 * Stand-in for RongCloud's RongIMClient (written from the app's calls). The IM service is not
 * rebuilt: this client keeps its state in memory. connect succeeds; the blacklist is a set of ids;
 * a sent message is reported sent. Callbacks come on the main
 * thread. The callback classes have empty methods so callers override what they need.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

import io.rong.imlib.model.Message;

public class RongIMClient {
	private static final RongIMClient INSTANCE = new RongIMClient();

	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Kept in memory only, so it is empty again after a restart; the library keeps the blacklist
	 * on the server.
	 */
	private final Set<String> blacklist = new LinkedHashSet<String>();

	public static RongIMClient getInstance() {
		return INSTANCE;
	}

	public enum ErrorCode {
		/**
		 * No constants, so no error can be reported; the library's ErrorCode lists the server and
		 * network errors.
		 */
		;

		public String getMessage() {
			return name();
		}
	}

	public enum ConnectionErrorCode {
		RC_CONN_TOKEN_INCORRECT
	}

	public enum DatabaseOpenStatus {
		DATABASE_OPEN_SUCCESS
	}

	public static abstract class ConnectCallback {
		public void onSuccess(String userId) {
		}

		public void onError(ErrorCode errorCode) {
		}

		public void onError(ConnectionErrorCode errorCode) {
		}

		public void onTokenIncorrect() {
		}

		public void onDatabaseOpened(DatabaseOpenStatus code) {
		}
	}

	public static abstract class OperationCallback {
		public void onSuccess() {
		}

		public void onError(ErrorCode errorCode) {
		}
	}

	public static abstract class GetBlacklistCallback {
		/** Called with the ids; by default hands them on to onSuccess(Object). */
		public void onSuccess(String[] userIds) {
			onSuccess((Object) userIds);
		}

		public void onSuccess(Object userIds) {
		}

		public void onError(ErrorCode errorCode) {
		}
	}

	/** Connects as the user the token stands for (the token itself is the user id). */
	public void connect(final String token, final ConnectCallback callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
					callback.onSuccess(token);
				}
			}
		});
	}

	/**
	 * Does nothing here; in the library this closes the connection to the IM server.
	 */
	public void disconnect() {
	}

	public void addToBlacklist(final String userId, final OperationCallback callback) {
		synchronized (blacklist) {
			blacklist.add(userId);
		}
		succeed(callback);
	}

	public void removeFromBlacklist(final String userId, final OperationCallback callback) {
		synchronized (blacklist) {
			blacklist.remove(userId);
		}
		succeed(callback);
	}

	public void getBlacklist(final GetBlacklistCallback callback) {
		final String[] ids;
		synchronized (blacklist) {
			ids = blacklist.toArray(new String[0]);
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(ids);
				}
			}
		});
	}

	/** Reports the message attached, then sent. */
	public void sendMessage(final Message message, final IRongCallback.ISendMessageCallback callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onAttached(message);
				}
				message.setSentStatus(Message.SentStatus.SENT);
				if (callback != null) {
					callback.onSuccess(message);
				}
			}
		});
	}

	private void succeed(final OperationCallback callback) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}
}
