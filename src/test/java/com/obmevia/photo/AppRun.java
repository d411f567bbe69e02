/*
 * Test helpers that run the whole app under Robolectric the way a user would. server starts the
 * local BackendServer and points the app at it, and start walks from the splash through the guide
 * to the main tabs. tap, type, row and the login and register helpers act only on views that
 * really show. The main looper is paused under Robolectric, so every action idles it afterwards,
 * and waitFor and settle combine idling with real sleeps so that answers from background request
 * threads get delivered. Activities that next creates are kept with their controllers in SHOWN, so
 * comeBack and turn can later pause, resume or recreate them.
 */
package com.obmevia.photo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

/** Runs the app as the host would: the backend stand-in on this machine, the setting pointing at it. */
public final class AppRun {
	/**
	 * Shared by every test in the JVM, and set only once, under the class lock, by server().
	 */
	private static BackendServer server;

	private AppRun() {
	}

	/** Starts the backend stand-in once per JVM and points the app's transports and image downloads at it. */
	public static synchronized BackendServer server() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port; baseUrl reports the port chosen.
			server = BackendServer.start(0);
			System.setProperty("photo.server", server.baseUrl());
			// With the proxy set to the server's own port, plain HTTP connections that honour the
			// system proxy settings reach the server whatever host their address names.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(java.net.URI.create(server.baseUrl()).getPort()));
		}
		return server;
	}

	/** The app's start as a user meets it: the launcher's splash, the guide on a first run (its last page tapped), then the main tabs. */
	public static MainPageActivity3 start() throws Exception {
		// setup creates, starts and resumes the splash. idleFor(2500) then advances the clock so
		// its delayed step runs and the guide start is recorded; otherwise next fails.
		Robolectric.buildActivity(WelcomeActivity2.class).setup();
		idleFor(2500);
		GuideActivity guide = next(GuideActivity.class);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.guide_viewpager);
		// Jumps to the last guide page without animation, then lets 500 ms pass so the page gets
		// laid out.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		idleFor(500);
		// The pager keeps several pages as children, so each child is checked rather than one
		// found by id.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).isClickable()) { // only the last page takes a tap
				tap(pager.getChildAt(i));
			}
		}
		return next(MainPageActivity3.class);
	}

	/** Taps the view as a user would: it has to show on the screen, with a width and a height, and take the tap. */
	public static void tap(View view) {
		shown(view);
		// performClick returns false when the view has no click listener, which fails the test
		// instead of silently doing nothing. The looper is then idled so the work the click posted
		// runs.
		if (!view.performClick()) {
			throw new AssertionError("the view takes no taps: " + view);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the shown view under root that holds this word, or the nearest tappable view around it. */
	public static void tap(View root, String word) {
		View view = text(root, word);
		if (view != null) { // the user scrolls to it first
			// The rectangle covers the whole view in its own coordinates; true asks for the scroll
			// to happen at once.
			view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
			idleFor(100);
			view = text(root, word); // as it shows now: the screen may have drawn its rows anew meanwhile
		}
		// Climbs from the text to the nearest clickable ancestor, for example from a title
		// TextView up to its clickable row layout. If the climb reaches a direct child of an
		// AdapterView first, the tap goes through the list instead.
		while (view != null && !view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof android.widget.AdapterView) {
				tapRow(view); // a row that takes no taps itself: its list handles the tap
				return;
			}
			view = (View) view.getParent();
		}
		// Null here means either the text was not found or the climb ran out of View parents.
		if (view == null) {
			throw new AssertionError("nothing shows " + word);
		}
		tap(view);
	}

	/** Taps a row of a list as a user does: the row has to show, and the list handles the tap on it. */
	public static void tapRow(View row) {
		shown(row);
		// The row must be a direct child of the AdapterView, as it is when tap passes it on.
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		// Maps the on-screen child back to its adapter position, which differs from its child
		// index once the list has scrolled.
		int position = list.getPositionForView(row);
		// performItemClick returns false when the list has no item click listener.
		if (!list.performItemClick(row, position, list.getItemIdAtPosition(position))) {
			throw new AssertionError("the list takes no taps on its rows: " + list);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run, and background requests answer, until the condition holds. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// Uses a wall-clock deadline because background threads work in real time. With 50 ms
		// sleeps, 10000 ms allows about 200 polls. On timeout it returns false rather than
		// throwing, so callers can assert or throw with their own message.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Runs the main looper's clock forward, as time passing on a device. */
	public static void idleFor(long millis) {
		// Advances Robolectric's clock and runs everything posted with a delay up to that point,
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
	}

	/** The activity that the app asked to start last, created and shown. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails unless the latest recorded start targets exactly this class. Reading the start
		// also removes it from the queue, so each start can be claimed only once.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		}
		// Built from the recorded intent, so the screen sees its extras.
		org.robolectric.android.controller.ActivityController<T> shown = Robolectric.buildActivity(type, intent).setup();
		SHOWN.put(shown.get(), shown);
		idleFor(17); // the screen's first frame is laid out, as on a device, before any answer comes
		return shown.get();
	}

	/**
	 * Weak keys let finished activities be collected. Only activities from next are stored here,
	 * including the main screen that start returns.
	 */
	private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> SHOWN = new java.util.WeakHashMap<>();

	/** The user leaves the activity (the start's or one that next gave) for another screen and comes back: it pauses, then resumes. */
	public static void comeBack(Activity activity) {
		// Throws a NullPointerException if the activity did not come from next.
		SHOWN.get(activity).pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user turns the device: the activity (one that next gave) is made anew, as on a configuration change; answers the new one. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T turn(T activity) {
		// The controller is removed and stored again because recreate yields a new activity
		// instance, which becomes the new key.
		org.robolectric.android.controller.ActivityController<?> shown = SHOWN.remove(activity);
		shown.recreate();
		SHOWN.put(shown.get(), shown);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) shown.get();
	}

	/** Waits for a shown list under root to hold a row with this text, scrolls the list to that row as a swipe would, and answers the row. */
	public static View row(View root, String text) throws Exception {
		return row(root, v -> text(v, text) != null, text);
	}

	/** Waits for a shown list under root to hold a row showing a view with this id, scrolled to as a swipe would; answers the row. */
	public static View row(View root, int id) throws Exception {
		return row(root, v -> v.findViewById(id) != null && v.findViewById(id).isShown(), "#" + id);
	}

	private static View row(View root, java.util.function.Predicate<View> holds, String what) throws Exception {
		final View[] found = new View[1];
		// found carries the row out of the lambda. The search repeats on each poll because rows
		// appear as data arrives.
		if (!waitFor(() -> (found[0] = findRow(root, holds)) != null, 10000)) {
			throw new AssertionError("no row shows " + what);
		}
		return found[0];
	}

	private static View findRow(View view, java.util.function.Predicate<View> holds) {
		// Skips hidden subtrees and views scrolled fully off screen; getGlobalVisibleRect returns
		// false when no part of the view is visible.
		if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
			return null;
		}
		if (view instanceof android.widget.AbsListView) {
			android.widget.AbsListView list = (android.widget.AbsListView) view;
			// p = -1 checks the rows already on screen without scrolling; after that, each adapter
			// position is scrolled to the top in turn, so rows not yet created get laid out. A
			// list of 30 rows takes at most 31 checks of its children. The matching row is then
			// brought to the top and fetched again, because scrolling may reuse child views.
			for (int p = -1; p < list.getCount(); p++) {
				if (p >= 0) { // the rows now shown first, then each position scrolled to the top
					list.setSelection(p);
					idleFor(20);
				}
				for (int i = 0; i < list.getChildCount(); i++) {
					if (holds.test(list.getChildAt(i))) {
						// Child index plus the first visible position gives the adapter position.
						int position = list.getFirstVisiblePosition() + i;
						list.setSelectionFromTop(position, 0);
						idleFor(20);
						return list.getChildAt(position - list.getFirstVisiblePosition());
					}
				}
			}
			// A list without a match ends the search of this branch; the views inside its rows are
			// tested only through holds.
			return null;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View row = findRow(((android.view.ViewGroup) view).getChildAt(i), holds);
				if (row != null) {
					return row;
				}
			}
		}
		return null;
	}

	/** Pulls the list under this SwipeRefreshLayout down with a finger, as a user asks for fresh rows; true once the spinner has stopped again. */
	public static boolean pullDown(android.support.v4.widget.SwipeRefreshLayout swipe) throws Exception {
		// The gesture starts 5 px from the top and moves 60 px every 16 ms, ten times, ending at
		// 605 px with the finger lifted at 200 ms.
		long downTime = android.os.SystemClock.uptimeMillis();
		float x = swipe.getWidth() / 2f;
		swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(downTime, downTime, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
		for (int i = 1; i <= 10; i++) {
			swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(downTime, downTime + i * 16, android.view.MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
		}
		swipe.dispatchTouchEvent(android.view.MotionEvent.obtain(downTime, downTime + 200, android.view.MotionEvent.ACTION_UP, x, 605, 0));
		// Returns true only once isRefreshing is false within 10 s; each poll first advances the
		// clock by 100 ms.
		return waitFor(() -> {
			idleFor(100); // the spinner's animation runs as frames pass
			return !swipe.isRefreshing();
		}, 10000);
	}

	/** The view with this id under root that a user sees (other pages of a pager may hold one too), or null. */
	public static View seen(View root, int id) {
		// Searches depth-first, and the first match in child order wins. A match needs the id,
		// isShown and some part of the view on screen.
		if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new android.graphics.Rect())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				View view = seen(((android.view.ViewGroup) root).getChildAt(i), id);
				if (view != null) {
					return view;
				}
			}
		}
		return null;
	}

	/** Scrolls the list that holds the view, as a swipe would, so that the view shows in the middle of the list; answers the view. */
	public static View scrollTo(View view) {
		View row = view;
		int top = 0; // of the view in its row
		// Sums the view's top offsets up to its row, the list's direct child. For example, a view
		// 40 px into its row in a list 600 px high gets the row placed 260 px from the top, so the
		// view sits at 300, the middle.
		while (!(row.getParent() instanceof android.widget.AbsListView)) {
			top += row.getTop();
			row = (View) row.getParent();
		}
		android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
		list.setSelectionFromTop(list.getPositionForView(row), list.getHeight() / 2 - top);
		idleFor(20);
		return view;
	}

	/** The shown TextView under root whose text holds this text, or null. */
	public static android.widget.TextView text(View root, String text) {
		// Only VISIBLE counts, so INVISIBLE and GONE subtrees are skipped. Matching is by
		// substring, and the first match in depth-first order wins.
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof android.widget.TextView && ((android.widget.TextView) root).getText().toString().contains(text)) {
			return (android.widget.TextView) root;
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				android.widget.TextView t = text(((android.view.ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Waits until no request thread of the app (FinalHttp, OkGo's OkHttp, AsyncTask) is busy and the main looper has handled their answers. */
	public static boolean settle() throws Exception {
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0; // polls in a row with nothing to run: a job just handed to an idle worker shows by the next one
		while (System.currentTimeMillis() < end) {
			// isIdle is read before idle runs, so a poll counts as quiet only if nothing was due
			// when it began. Two quiet polls in a row, 50 ms apart, end the wait, and any busy
			// poll resets the count. The method returns false after 10 s.
			boolean nothingDue = shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			quiet = nothingDue && !requestRunning() ? quiet + 1 : 0;
			if (quiet == 2) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	private static boolean requestRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			String name = e.getKey().getName();
			// Only the app's request threads count: the FinalHttp thread, AsyncTask workers and
			// OkHttp threads other than the connection pool's. Because && binds tighter than ||,
			// the ConnectionPool exclusion applies only to the OkHttp names.
			if (name.equals("FinalHttp") || name.startsWith("AsyncTask #")
					|| name.startsWith("OkHttp ") && !name.equals("OkHttp ConnectionPool")) {
				boolean idle = false; // a pool's idle worker waits in getTask for its next job
				// A thread counts as idle if getTask appears anywhere in its stack.
				for (StackTraceElement f : e.getValue()) {
					idle |= f.getMethodName().equals("getTask");
				}
				if (!idle && e.getKey().isAlive()) {
					return true;
				}
			}
		}
		return false;
	}

	/** Logs in through the app's login screen as a user would; waits until the app has the user and the screen is done. */
	public static PhotoApplication login(String user, String password) throws Exception {
		final PhotoApplication app = (PhotoApplication) RuntimeEnvironment.getApplication();
		// This variant builds LoginActivity directly, without the main tabs, and sets the fields
		// without the focus and visibility checks that type makes.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.login_email)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.login_password)).setText(password);
		if (!login.findViewById(R.id.loginbtn).performClick()) {
			throw new AssertionError("login button takes no taps");
		}
		// Success means a user index is set and the screen is finishing. The recorded starts are
		// then cleared, so later calls to next do not see starts made during login.
		if (!waitFor(() -> app.getUserIndex() != 0 && login.isFinishing(), 10000)) {
			throw new AssertionError("not logged in as " + user);
		}
		shadowOf(app).clearNextStartedActivities();
		return app;
	}

	/** Logs in from the main tabs as a user does: a tab tapped while logged out opens the login screen, where the user types in. */
	public static PhotoApplication login(MainPageActivity3 main, String user, String password) throws Exception {
		final PhotoApplication app = (PhotoApplication) RuntimeEnvironment.getApplication();
		// Unlike the other login, this one leaves the recorded starts in place, so the caller can
		// still claim screens the login opened.
		tap(main.findViewById(R.id.main_page_btn_mine));
		final LoginActivity login = next(LoginActivity.class);
		type(login.findViewById(R.id.login_email), user);
		type(login.findViewById(R.id.login_password), password);
		tap(login.findViewById(R.id.loginbtn));
		if (!waitFor(() -> app.getUserIndex() != 0 && login.isFinishing(), 10000)) {
			throw new AssertionError("not logged in as " + user);
		}
		return app;
	}

	/** Registers a new user through the register screen that the login screen opens; answers the new account, logged in. */
	public static String register(MainPageActivity3 main, String nick, String password) throws Exception {
		tap(main.findViewById(R.id.main_page_btn_mine));
		LoginActivity login = next(LoginActivity.class);
		tap(login.findViewById(R.id.registerbtn));
		// The result request is only peeked, not taken, so next can still claim the register
		// start. Its intent is needed later to hand the result back.
		org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(login).peekNextStartedActivityForResult();
		final RegisterActivity reg = next(RegisterActivity.class);
		String account = "u" + System.nanoTime() % 1000000000L + "@mail.com";
		type(reg.findViewById(R.id.register_email), account);
		type(reg.findViewById(R.id.register_nickname), nick);
		type(reg.findViewById(R.id.register_password), password);
		type(reg.findViewById(R.id.register_repassword), password);
		tap(reg.findViewById(R.id.register_dialog_registerbtn));
		if (!waitFor(reg::isFinishing, 10000)) {
			throw new AssertionError("not registered: " + dialogText());
		}
		// Robolectric does not return the result to the caller on its own, so the register
		// screen's result code and data are passed to the login screen, which has to finish on
		// them.
		shadowOf(login).receiveResult(asked.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		if (!login.isFinishing()) {
			throw new AssertionError("the login screen stays after registering");
		}
		return account;
	}

	/** Types into the edit box, which has to show; the box takes the focus as a tap into it gives it. */
	public static void type(View box, String text) {
		shown(box);
		box.requestFocus();
		android.content.Context context = box.getContext();
		// Unwraps ContextWrapper layers until an Activity or a context that is not a wrapper is
		// reached.
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		if (context instanceof Activity) { // Robolectric's activity keeps its own note of the focus
			shadowOf((Activity) context).setCurrentFocus(box);
		}
		((android.widget.EditText) box).setText(text);
	}

	/** Asserts that a user sees the view: shown on the screen, with a width and a height. */
	public static void shown(View view) {
		// Idling first lets pending layout passes run, so width, height and visibility are
		// current.
		shadowOf(Looper.getMainLooper()).idle();
		android.graphics.Rect rect = new android.graphics.Rect();
		// The view has to be shown all the way up the tree, have a non-zero size, and have some
		// part inside the window.
		if (view == null || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0 || !view.getGlobalVisibleRect(rect)) {
			throw new AssertionError("no visible view: " + view + (view == null ? "" : " " + view.getWidth() + "x" + view.getHeight()));
		}
	}

	/** The window's root view of the activity. */
	public static View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/** The text of the view with this id if it is a TextView, else "". */
	public static String text(Activity activity, int id) {
		View view = activity.findViewById(id);
		// A missing view and a non-text view both give "", so a waitFor that compares against some
		// text keeps polling instead of throwing.
		return view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText().toString() : "";
	}

	/** The texts of every TextView under the view, each followed by '|'. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view instanceof android.widget.TextView) {
			// Texts are collected depth-first; a row with a title and a tip gives "title|tip|".
			sb.append(((android.widget.TextView) view).getText()).append('|');
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The texts of every row that the adapter view's adapter makes. */
	public static String rows(android.widget.AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		if (list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// The adapter builds each row afresh, without a recycled view, so rows off screen
				// are included too.
				sb.append(texts(list.getAdapter().getView(i, null, list)));
			}
		}
		return sb.toString();
	}

	/** The message (alert_text) of the app's dialog now showing, or "". */
	public static String dialogText() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Returns "" when no dialog has been shown, when the latest one is closed, or when it has
		// no alert_text view.
		if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.alert_text) == null) {
			return "";
		}
		return ((android.widget.TextView) dialog.findViewById(R.id.alert_text)).getText().toString();
	}

	/** A request straight to the backend stand-in, as another client would make it; answers the body, or the cookie of a login. */
	public static String backend(String pathAndQuery, String cookie) throws Exception {
		// Calls server(), so this works even before a test has started the server, and the request
		// bypasses the app entirely.
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + pathAndQuery)
				.openConnection();
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		// getInputStream throws for a status of 400 or more, which fails the calling test.
		try (java.io.InputStream in = connection.getInputStream()) {
			String body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
			String set = connection.getHeaderField("Set-Cookie");
			// Keeps only the name=value part of the Set-Cookie header, so "a=1; path=/" gives
			// "a=1". Without that header, the body is returned.
			return set != null ? set.split(";")[0] : body;
		}
	}

	/** Answers the camera that the activity asked for last with a small JPEG (40x30) written where it said. */
	public static void takePhoto(Activity activity) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		// Takes the latest result request and fails if it is anything but an image capture.
		if (camera == null || !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
			throw new AssertionError("no camera asked for");
		}
		android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(android.graphics.Color.rgb(200, 80, 40));
		// The file is written at the path of the EXTRA_OUTPUT uri, so that uri has to name a file
		// on disk.
		try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// Answers with RESULT_OK and an empty intent; the activity has to read the picture from
		// the file.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	/** Saves a PNG of the dialog shown last (dialogs have their own window, which an activity's screenshot leaves out). */
	public static File screenshotDialog(String name) throws Exception {
		return draw(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), name);
	}

	/** Saves a PNG of what the activity shows into the folder named by -Dscreens (default target/screens). */
	public static File screenshot(Activity activity, String name) throws Exception {
		return draw(activity.getWindow().getDecorView(), name);
	}

	private static File draw(View view, String name) throws Exception {
		// The size is at least 1x1 because createBitmap rejects a zero width or height, which a
		// view that has never been laid out has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The folder comes from the screens system property, and mkdirs creates it on the first
		// call. An existing file with the same name is overwritten.
		File dir = new File(System.getProperty("screens", "target/screens"));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
