/*
 * Opens task screens the way a user reaches them, by taps on a running app backed by the test
 * server. The helpers search the live view tree. onScreen and byId skip anything hidden or off the
 * screen, and scrollTo steps lists through their positions until a text appears. tapText and tapOn
 * turn a found view into a tap that the app's listeners receive. openTask chains these: it taps a
 * home row, picks up the screen that starts, and dismisses that screen's first-visit tip.
 */
package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.manhua4panel.TaskManHuaActivity4;
import com.obmevia.photo.pic.CoverActivity;
import com.obmevia.photo.pic.TaskPictureActivity4;
import com.obmevia.photo.sharetask.TaskShareVideoActivity;
import com.obmevia.photo.shortvideo.TaskShortVideoActivity;
import com.obmevia.photo.tuya.TaskTuyaActivity4;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Viewing a task of each type from the home list, past tasks, the owner's ad text, the seller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class TaskJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The TextView under root that holds the text and shows on the screen, or null. */
	static TextView onScreen(View root, String text) {
		// A view counts only if it and its ancestors are shown and part of it lies on the screen.
		// The same check keeps the search out of hidden or off-screen subtrees.
		if (!root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		// The match is by containment, so a short text finds a longer label; the first match in
		// child order wins.
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = onScreen(((ViewGroup) root).getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Scrolls the lists on the screen, as a user's swipes, until one shows the text; answers what shows it. */
	static TextView scrollTo(View root, String text) {
		TextView shown = onScreen(root, text);
		// Nothing is scrolled when the text already shows or when this view itself is off the
		// screen.
		if (shown != null || !root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
			return shown;
		}
		if (root instanceof AbsListView) {
			AbsListView list = (AbsListView) root;
			// The selection moves one position at a time, idling 50 ms each so new rows get bound.
			// A list of 40 rows can take 2 s of idle time before null comes back. Views inside the
			// list are only checked by onScreen and are never scrolled themselves.
			for (int p = 0; p < list.getCount() && shown == null; p++) {
				list.setSelection(p);
				AppRun.idleFor(50);
				shown = onScreen(root, text);
			}
			return shown;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount() && shown == null; i++) {
				shown = scrollTo(((ViewGroup) root).getChildAt(i), text);
			}
		}
		return shown;
	}

	/** Waits until the screen shows the text (scrolling its lists to it) and taps the view around it that takes taps. */
	static void tapText(View root, String text) throws Exception {
		// A one-element array lets the lambda keep the found view while the polled condition stays
		// a boolean.
		TextView[] shown = new TextView[1];
		assertTrue("nothing shows " + text, AppRun.waitFor(() -> (shown[0] = scrollTo(root, text)) != null, 8000));
		View view = shown[0];
		// Climbs to the nearest clickable ancestor but stops at a list's row, because rows take
		// taps through the list. If nothing up the tree is clickable, the topmost view reached is
		// tapped.
		while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		// performItemClick answers false when the list has no item listener, which fails the
		// assertion. getPositionForView gives the adapter position with headers counted, which is
		// what that listener receives.
		if (!view.isClickable() && view.getParent() instanceof AbsListView) { // a tap on a row goes to the list's item listener
			AbsListView list = (AbsListView) view.getParent();
			assertTrue("the row shows", view.getWidth() > 0 && view.getHeight() > 0 && view.getGlobalVisibleRect(new Rect()));
			int position = list.getPositionForView(view);
			assertTrue("the list takes no taps on its rows", list.performItemClick(view, position, list.getItemIdAtPosition(position)));
			AppRun.idleFor(10);
			return;
		}
		AppRun.tap(view);
	}

	/** Scrolls the view into its screen (as a user's swipe moves a page) and taps it. */
	static void tapOn(View view) {
		// Makes up to three tries to bring the view into its scrolling parents' visible area. The
		// tap goes ahead after the third try even if the view is still off the screen.
		for (int i = 0; i < 3 && !view.getGlobalVisibleRect(new Rect()); i++) {
			view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
			AppRun.idleFor(50);
		}
		AppRun.tap(view);
	}

	/** Taps the main page's home tab with this word and lets the pager move to it. */
	static void homeTab(MainPageActivity3 main, String word) throws Exception {
		// The word is searched in the tab strip only, and the 1000 ms idle lets the pager finish
		// moving to its page.
		tapText(main.findViewById(R.id.home_fragment_tabs), word);
		AppRun.idleFor(1000);
	}

	/** The banner image that shows in the banner pager. */
	static View banner(View pager) {
		// The pager keeps neighbouring pages as children, so the first child with a visible
		// rectangle is the current one; null comes back when none shows.
		for (int i = 0; i < ((ViewGroup) pager).getChildCount(); i++) {
			View v = ((ViewGroup) pager).getChildAt(i);
			if (v.isShown() && v.getGlobalVisibleRect(new Rect())) {
				return v;
			}
		}
		return null;
	}

	/** Waits until the activity's screen shows the text, scrolling its lists to it. */
	static boolean shows(Activity a, String text) throws Exception {
		// Polls for up to 8000 ms, scrolling lists on each try, within the activity's own decor
		// view only.
		return AppRun.waitFor(() -> scrollTo(AppRun.decor(a), text) != null, 8000);
	}

	/** The texts of the dialog shown last, "" when none shows. */
	static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing dialog and a dismissed one both give "", so callers can use contains without a
		// null check.
		return dialog == null || !dialog.isShowing() ? "" : AppRun.texts(dialog.getWindow().getDecorView());
	}

	/**
	 * Polls for up to 8000 ms; any dialog whose texts contain the text passes.
	 */
	static boolean dialogShows(String text) throws Exception {
		return AppRun.waitFor(() -> dialogText().contains(text), 8000);
	}

	/** Taps the dialog's button (or any view) that shows the word. */
	static void tapDialog(String word) throws Exception {
		// A dialog must have been created before this call; only that dialog's own window is
		// searched.
		tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
	}

	/** From the main tabs' 悬赏 list: the row of the task with this description, tapped; the screen it opens. */
	static <T extends Activity> T openTask(MainPageActivity3 main, String description, Class<T> screen) throws Exception {
		// The row is searched inside the home pager only, so the same words elsewhere on the main
		// screen are never tapped.
		tapText(main.findViewById(R.id.viewpager), description);
		AppRun.idleFor(100);
		T task = AppRun.next(screen);
		// The tip is dismissed before returning so that the caller's searches and taps reach the
		// screen beneath it.
		dismissTip(AppRun.decor(task));
		return task;
	}

	/** The first view under root with this id that shows on the screen, or null. */
	static View byId(View root, int id) {
		// Uses the same pruning as onScreen: hidden or off-screen views and their subtrees never
		// match.
		if (!root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (root.getId() == id) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byId(((ViewGroup) root).getChildAt(i), id);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Runs the start service that the app asked the system to start (its preload: settings, goals, ads), until it stops itself. */
	static void runStartService() throws Exception {
		android.content.Intent started;
		// Each call consumes one queued intent, so intents for other services ahead of the
		// PrepareService are dropped.
		while ((started = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(PrepareService.class.getName())) {
				PrepareService service = org.robolectric.Robolectric.buildService(PrepareService.class, started).create().startCommand(0, 1).get();
				// The service counts as done only once it has stopped itself, which is polled for
				// up to 10000 ms.
				assertTrue("the start service stops itself", AppRun.waitFor(() -> org.robolectric.Shadows.shadowOf(service).isStoppedBySelf(), 10000));
				return;
			}
		}
		throw new AssertionError("the app started no PrepareService");
	}

	/** Registers a new user as one would on a fresh start: the publish button opens the login screen, its register link the form. Answers the nickname. */
	static String register(MainPageActivity3 main) throws Exception {
		// Taking nanoTime modulo 10^9 keeps at most nine digits, so 12345678901234 gives
		// "u678901234". Repeated runs against the same server therefore meet a fresh nickname and
		// e-mail.
		String nick = "u" + System.nanoTime() % 1000000000L;
		AppRun.tap(main.findViewById(R.id.main_page_btn_qieba));
		LoginActivity login = AppRun.next(LoginActivity.class);
		AppRun.tap(login.findViewById(R.id.registerbtn));
		Activity form = AppRun.next(RegisterActivity.class);
		((TextView) form.findViewById(R.id.register_email)).setText(nick + "@example.com");
		((TextView) form.findViewById(R.id.register_nickname)).setText(nick);
		((TextView) form.findViewById(R.id.register_password)).setText("123456");
		((TextView) form.findViewById(R.id.register_repassword)).setText("123456");
		// All four fields are filled before this tap: the e-mail and nickname come from nick, and
		// the same password goes in twice.
		AppRun.tap(form.findViewById(R.id.register_dialog_registerbtn));
		PublishJobsTest.back(login, form);
		// Registration counts as done once the app holds a nonzero user index and the login screen
		// is finishing.
		assertTrue("registered", AppRun.waitFor(() -> PhotoApplication.getInstance().getUserIndex() != 0 && login.isFinishing(), 8000));
		// Clears the activities started while registering, so the caller's next look at started
		// activities sees only what its own taps open.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return nick;
	}

	/** The first visit's tip covers a screen until its OK is tapped. */
	static void dismissTip(View root) {
		// A matching view is tapped and its children are skipped; every other group is searched
		// child by child. isShown keeps tips inside hidden groups from being tapped.
		if (root.getId() == R.id.home_ok && root.isShown() && root.isClickable()) {
			AppRun.tap(root);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				dismissTip(((ViewGroup) root).getChildAt(i));
			}
		}
	}

	@Test
	public void photoTaskShowsDetailAndIsSaved() throws Exception {
		// This test logs in first, while the long-press test below opens the same task without a
		// login.
		AppRun.login("13800000002", "123456");
		TaskPictureActivity4 task = openTask(AppRun.start(), "在你的城市拍一张夜景照片", TaskPictureActivity4.class);
		// Both the title and the participant count come from the server, so the wait lasts until
		// both have arrived.
		assertTrue(AppRun.waitFor(() -> AppRun.text(task, R.id.task_pic_infor_info_title).equals("拍一张城市夜景")
				&& AppRun.text(task, R.id.task_pic_infor_info_rewards_info).contains("人参加"), 8000));
		AppRun.screenshot(task, "photo-task");
		tapOn(task.findViewById(R.id.task_pic_infor_info_save_btn));
		assertTrue(dialogShows("收藏成功"));
	}

	@Test
	public void photoTaskCoverIsSavedByALongPress() throws Exception {
		TaskPictureActivity4 task = openTask(AppRun.start(), "在你的城市拍一张夜景照片", TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(task, R.id.task_pic_infor_info_title).equals("拍一张城市夜景"), 8000));
		tapOn(task.findViewById(R.id.task_pic_infor_info_logo));
		CoverActivity cover = AppRun.next(CoverActivity.class);
		ImageView image = (ImageView) cover.findViewById(R.id.task_cover_show_cover);
		assertTrue(AppRun.waitFor(() -> image.getDrawable() != null, 8000));
		// a finger held on the cover past the long-press time, then lifted
		long downTime = android.os.SystemClock.uptimeMillis();
		// The down and up events are both at (10, 10), so no movement is seen. The idle between
		// them runs past the long-press timeout, letting the long-press callback fire.
		image.dispatchTouchEvent(android.view.MotionEvent.obtain(downTime, downTime, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		AppRun.idleFor(android.view.ViewConfiguration.getLongPressTimeout() + 100);
		image.dispatchTouchEvent(android.view.MotionEvent.obtain(downTime, downTime + 700, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		AppRun.idleFor(100);
		// The long press opens a popup menu and leaves the cover open; the menu's selection1 is
		// the entry whose result the dialog check reads.
		assertTrue("the cover stays while its menu shows", !cover.isFinishing());
		AppRun.tap(popup().findViewById(R.id.selection1));
		assertTrue(dialogShows("保存成功"));
		AppRun.screenshot(cover, "cover-saved");
	}

	@Test
	public void photoTaskTurnedShowsOneList() throws Exception {
		TaskPictureActivity4 task = openTask(AppRun.start(), "在你的城市拍一张夜景照片", TaskPictureActivity4.class);
		assertTrue(shows(task, "拍一张城市夜景"));
		// turn answers a new activity instance, so every later check goes through turned and not
		// task.
		TaskPictureActivity4 turned = AppRun.turn(task);
		// settle runs inside the polled condition, so each try first lets pending work of the
		// recreated screen run.
		assertTrue(AppRun.waitFor(() -> AppRun.settle() && scrollTo(AppRun.decor(turned), "拍一张城市夜景") != null, 8000));
		AppRun.screenshot(turned, "photo-task-turned");
		assertEquals(1, ((ViewGroup) turned.findViewById(R.id.task_pic4_layout_content)).getChildCount());
	}

	@Test
	public void eachTaskTypeOpensItsScreen() throws Exception {
		// Each row holds the text that finds the task on the home list, a text its screen must
		// show, and the screen class it must open.
		Object[][] types = { { "画一个四格漫画", "四格漫画：我的周末", TaskManHuaActivity4.class },
				{ "用涂鸦画一只猫", "涂鸦：画一只猫", TaskTuyaActivity4.class },
				{ "录一段清晨的鸟叫", "配音：录一段鸟叫", TaskAudioActivity2.class },
				{ "拍一分钟街头短视频", "短视频：街头一分钟", TaskShortVideoActivity.class },
				{ "给照片里的猫贴一顶帽子", "贴图：给猫戴帽子", TaskTietuActivity.class },
				{ "分享一个你喜欢的视频链接", "分享：一个好看的视频", TaskShareVideoActivity.class } };
		MainPageActivity3 main = AppRun.start();
		for (Object[] t : types) {
			@SuppressWarnings("unchecked")
			Activity task = openTask(main, (String) t[0], (Class<? extends Activity>) t[2]);
			assertTrue(t[1] + " shows", shows(task, (String) t[1]));
			AppRun.screenshot(task, "task-" + ((Class<?>) t[2]).getSimpleName());
			// Finishing the task screen lets the next round search and tap the main screen again.
			task.finish();
		}
	}

	/** The content of the popup window shown last. */
	static View popup() {
		// Needs a popup to have been shown, so every caller taps something first.
		return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void ownerSetsTheTaskAdTextAndItsPageShowsIt() throws Exception {
		AppRun.login("13800000002", "123456");
		TaskTietuActivity task = openTask(AppRun.start(), "给照片里的猫贴一顶帽子", TaskTietuActivity.class);
		// The view count must reach its server value first. The wait for a click listener then
		// covers the owner's ad area becoming tappable.
		assertTrue(AppRun.waitFor(() -> AppRun.text(task, R.id.task_infor_pv).equals("9次浏览"), 8000));
		View ad = task.findViewById(R.id.task_infor_adweb_area);
		assertTrue(AppRun.waitFor(ad::hasOnClickListeners, 8000));
		tapOn(ad);
		AppRun.type(popup().findViewById(R.id.pub_ad_text_input), "猫咪用品八折");
		AppRun.tap(popup().findViewById(R.id.pub_ad_ok_btn));
		assertTrue(dialogShows("设置成功"));
		AppRun.screenshot(task, "task-ad");
		// the task's ad page, as its web view loads it, holds the text
		String page = org.robolectric.Shadows.shadowOf((android.webkit.WebView) task.findViewById(R.id.task_infor_adweb)).getLastLoadedUrl();
		assertTrue(page, AppRun.backend(new java.net.URL(page).getFile(), null).contains("猫咪用品八折"));
	}

	@Test
	public void onlyTheOwnerCanSetTheAdText() throws Exception {
		AppRun.login("13800000001", "123456");
		TaskTietuActivity other = openTask(AppRun.start(), "给照片里的猫贴一顶帽子", TaskTietuActivity.class);
		assertTrue(shows(other, "贴图：给猫戴帽子"));
		// For another account the ad area gets no click listener, so no input popup can be opened
		// from it.
		assertTrue(!other.findViewById(R.id.task_infor_adweb_area).hasOnClickListeners());
	}

	@Test
	public void pastTaskListOpensThePastTask() throws Exception {
		MainPageActivity3 main = AppRun.start();
		// The past-task list is reached from the account tab once a fresh registration has logged
		// a user in.
		register(main);
		AppRun.tap(main.findViewById(R.id.main_page_btn_account));
		tapText(AppRun.decor(main), "往期悬赏");
		AppRun.idleFor(100);
		TaskHistoryListActivity list = AppRun.next(TaskHistoryListActivity.class);
		AppRun.screenshot(list, "past-tasks");
		// the row's picture of the task opens it
		assertTrue(AppRun.waitFor(() -> scrollTo(AppRun.decor(list), "拍一片秋天的落叶") != null, 8000));
		View title = scrollTo(AppRun.decor(list), "拍一片秋天的落叶"); // a row holds two tasks: the picture on the title's side
		View row = title;
		// Climbs to the list's direct child, which is the row holding both tasks.
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (View) row.getParent();
		}
		// The title that matched decides which picture is tapped: title 1 picks picture 1,
		// anything else picks picture 2.
		tapOn(row.findViewById(title.getId() == R.id.photo_row_title_1 ? R.id.photo_row_1 : R.id.photo_row_2));
		AppRun.idleFor(100);
		TaskHistoryActivity past = AppRun.next(TaskHistoryActivity.class);
		assertTrue(shows(past, "拍一片秋天的落叶"));
		AppRun.screenshot(past, "past-task");
	}
}
