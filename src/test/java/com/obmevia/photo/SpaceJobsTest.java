/*
 * Exercises the user space screens and the 我的 tab through the UI against the test server, checking
 * both the screen and, through AppRun.backend, what the server stored. The helpers bobsSpace,
 * mineTab and ownSpace navigate as a user would and block until server data fills the screen, so
 * the tests built on them never read empty labels. Each test starts the app again and logs in or
 * registers as it needs; AppRun.settle after each lets pending work finish first. Backend calls
 * also change server state directly, to play another user acting on another phone.
 */
package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.mine.MineDoneTaskActivity;
import com.obmevia.photo.mine.MineFollowActivity;
import com.obmevia.photo.mine.MineFollowedActivity;
import com.obmevia.photo.mine.MinePublishTaskActivity;
import com.obmevia.photo.mine.SearchFollowedActivity;
import com.obmevia.photo.mine.SelfInfoActivity;
import com.obmevia.photo.moments.MomentsCaptureActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A user's space, its background, follow and fan lists, my tasks and photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class SpaceJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class, so all tests share one server.
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		// Lets pending async work finish, so it cannot act during the next test.
		AppRun.settle();
	}

	/** Bob's space, reached as a user reaches it: the avatar on his bounty in the home list. */
	static SpaceActivity6 bobsSpace(MainPageActivity3 main) throws Exception {
		// The home-list row whose task has this title; its publisher avatar opens that publisher's
		// space.
		View bounty = AppRun.row(AppRun.decor(main), "在你的城市拍一张夜景");
		AppRun.tap(bounty.findViewById(R.id.moments_item_publisher_header));
		SpaceActivity6 bob = AppRun.next(SpaceActivity6.class);
		// The space fills in its name after a load; matching the exact name also shows the right
		// user's space opened.
		assertTrue(AppRun.waitFor(() -> "Bob".equals(AppRun.text(bob, R.id.space_name)), 8000));
		return bob;
	}

	/** The 我的 tab, once its header shows the server's counts. */
	static void mineTab(MainPageActivity3 main) throws Exception {
		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		// The null check keeps the condition from throwing while the header is not yet there; a
		// non-empty fan count means the server's counts have arrived.
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.item_info_fan_num) != null
				&& AppRun.text(main, R.id.item_info_fan_num).length() > 0, 5000));
	}

	/** A new user opens another user's space from the home list and follows him; both sides show it. */
	@Test
	public void spaceOfAnotherUserFollowsReally() throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.register(main, "追随者", "abc123");
		SpaceActivity6 bob = bobsSpace(main);
		// Reads the count before following, so the check below compares against this value plus
		// one, not a fixed number.
		int before = Integer.parseInt(AppRun.text(bob, R.id.label_follow_num));
		AppRun.screenshot(bob, "space-bob");
		AppRun.tap(bob.findViewById(R.id.btn_follow));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("关注成功"), 5000));
		// alertbtn closes the confirmation dialog before the test moves on.
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn));

		mineTab(main);
		// A user registered in this test follows exactly one user, so the count is "1".
		assertEquals("1", AppRun.text(main, R.id.item_info_follow_num));
		AppRun.tap(main.findViewById(R.id.item_info_follow_label));
		MineFollowedActivity follows = AppRun.next(MineFollowedActivity.class);
		View row = AppRun.row(AppRun.decor(follows), "Bob");
		AppRun.screenshot(follows, "my-follows");
		// The avatar in the follow list reopens the same space, which loads its counts again from
		// the server.
		AppRun.tap(row.findViewById(R.id.followed_header));
		SpaceActivity6 again = AppRun.next(SpaceActivity6.class);
		assertTrue(AppRun.waitFor(() -> String.valueOf(before + 1).equals(AppRun.text(again, R.id.label_follow_num)), 8000));
	}

	/** The search of the follow list, tapped before anything is typed, shows the follows. */
	@Test
	public void followSearchTappedBeforeTyping() throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000001", "123456");
		mineTab(main);
		AppRun.tap(main.findViewById(R.id.item_info_follow_label));
		MineFollowedActivity follows = AppRun.next(MineFollowedActivity.class);
		// Called for its check that the row is shown; the returned view is not used.
		AppRun.row(AppRun.decor(follows), "Bob");
		// Child 0 of the list is the search bar, not a user row.
		AppRun.tap(((AdapterView<?>) follows.findViewById(R.id.listView)).getChildAt(0));
		SearchFollowedActivity search = AppRun.next(SearchFollowedActivity.class);
		// An empty query still lists the follows instead of showing nothing.
		AppRun.tap(search.findViewById(R.id.search_btn));
		AppRun.row(AppRun.decor(search), "Bob");
	}

	/** The 我的 tab's badge counts new fans, only beyond the count already seen; the fan and follow lists and their search. */
	@Test
	public void fanBadgeAndFollowLists() throws Exception {
		// Registers another account; the returned string is passed to later backend calls to act
		// as that account.
		String carol = AppRun.backend("/api/newul.php?e=13800000003&p=654321", null);
		// Leaves her not following at first, so her follow later in the test counts as a new fan.
		AppRun.backend("/qz/cat.php?idol=1", carol); // carol, on her phone, stops following alice
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000001", "123456");
		// comeBack brings the main page back to the front, which makes it check the fan count
		// again.
		AppRun.comeBack(main);
		TextView badge = (TextView) main.findViewById(R.id.main_page_btn_mine_tip);
		assertTrue("fans before this install count as new", AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
		mineTab(main);
		// Opening the 我的 tab marks the current fans as seen and hides the badge.
		assertEquals(View.GONE, badge.getVisibility());
		AppRun.screenshot(main, "mine-tab");

		AppRun.tap(main.findViewById(R.id.item_info_fan_label));
		MineFollowActivity fans = AppRun.next(MineFollowActivity.class);
		// Waits for the fan list to show this row; the title below tells the fan list from the
		// follow list.
		AppRun.row(AppRun.decor(fans), "Bob");
		assertEquals("我的粉丝", AppRun.text(fans, R.id.mine_followed_title));
		AppRun.screenshot(fans, "my-fans");

		AppRun.tap(main.findViewById(R.id.item_info_follow_label));
		MineFollowedActivity follows = AppRun.next(MineFollowedActivity.class);
		AdapterView<?> followList = (AdapterView<?>) follows.findViewById(R.id.listView);
		AppRun.row(AppRun.decor(follows), "Bob");
		AppRun.tap(followList.getChildAt(0)); // the search bar above the list
		SearchFollowedActivity search = AppRun.next(SearchFollowedActivity.class);
		// "bo" matches the name only partly, so the search is not an exact match.
		AppRun.type(search.findViewById(R.id.search_content), "bo");
		AppRun.tap(search.findViewById(R.id.search_btn));
		AppRun.row(AppRun.decor(search), "Bob");
		AppRun.screenshot(search, "search-follows");
		AppRun.type(search.findViewById(R.id.search_content), "无此人"); // a second search on the same screen finds no one
		AppRun.tap(search.findViewById(R.id.search_btn));
		// AppRun.text returns null when no view shows the text, so this waits for the empty notice
		// and for the earlier result to go.
		assertTrue(AppRun.waitFor(() -> AppRun.text(AppRun.decor(search), "暂无数据") != null && AppRun.text(AppRun.decor(search), "Bob") == null, 5000));

		AppRun.backend("/qz/at.php?idol=1", carol); // a new fan
		AppRun.comeBack(main);
		// One fan beyond the count seen at the last visit gives a badge of "1".
		assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()), 5000));
		AppRun.screenshot(main, "new-fan-badge");
		// Visiting the tab again marks the new fan as seen.
		mineTab(main);
		AppRun.backend("/qz/cat.php?idol=1", carol); // a fan who leaves and comes back is not new
		// The fan count falls by one here and returns to the seen count below.
		AppRun.comeBack(main);
		AppRun.backend("/qz/at.php?idol=1", carol);
		AppRun.comeBack(main);
		// Lets the last check finish, so the badge is read after it and not before.
		AppRun.settle();
		// A count back at what was already seen raises no badge.
		assertEquals(View.GONE, badge.getVisibility());
	}

	/** The own space's cover is replaced by a new photo (uback.php), then set back (ubacknormal.php). */
	@Test
	public void spaceBackgroundUploadedAndReset() throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000001", "123456");
		SpaceActivity6 space = ownSpace(main);

		AppRun.tap(space.findViewById(R.id.space_page_header));
		// button1 of the header's dialog starts the upload; button3 below resets the cover.
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button1));
		// The space starts the camera for a result; the url extra names the upload endpoint the
		// camera should post to.
		ShadowActivity.IntentForResult capture = shadowOf(space).getNextStartedActivityForResult();
		assertTrue(capture.intent.getStringExtra("url").contains("/uback.php"));
		// The camera is built separately from the captured Intent, because Robolectric does not
		// launch the started activity itself.
		MomentsCaptureActivity camera = Robolectric.buildActivity(MomentsCaptureActivity.class, capture.intent).setup().get();
		AppRun.takePhoto(camera);
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("上传成功"), 8000));
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn));
		// Hands the camera's result back to the space, as the system would when the camera
		// finishes.
		shadowOf(space).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// The server now stores an uploaded path as the background, not the default.
		assertTrue(AppRun.backend("/qz/uinfor.php?u=1", null).contains("\"background\":\"up/"));
		ImageView cover = (ImageView) space.findViewById(R.id.space_page_header_bg);
		// Waits until the cover holds a drawable 40 pixels wide, which is the width this test
		// checks for after the upload.
		assertTrue(AppRun.waitFor(() -> cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() == 40, 5000));
		AppRun.screenshot(space, "new-cover");

		AppRun.tap(space.findViewById(R.id.space_page_header));
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button3));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("已恢复默认背景"), 8000));
		// The reset stores "normal" as the background on the server.
		assertTrue(AppRun.backend("/qz/uinfor.php?u=1", null).contains("\"background\":\"normal\""));
	}

	/** The own space, from the header of the 我的 tab. */
	static SpaceActivity6 ownSpace(MainPageActivity3 main) throws Exception {
		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		// item_space exists only once the tab content has loaded.
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.item_space) != null, 5000));
		AppRun.tap(main.findViewById(R.id.item_space));
		SpaceActivity6 space = AppRun.next(SpaceActivity6.class);
		// Any non-empty name shows the space has loaded, whichever user is logged in.
		assertTrue(AppRun.waitFor(() -> AppRun.text(space, R.id.space_name).length() > 0, 8000));
		return space;
	}

	/** The 我的 menu opens the tasks I published and the tasks I took part in, from the server. */
	@Test
	public void myPublishedAndDoneTasks() throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000001", "123456");
		AppRun.tap(main.findViewById(R.id.main_page_btn_mine));
		// Taps the entry of item_list with this text.
		AppRun.tap(main.findViewById(R.id.item_list), "我的悬赏");
		MinePublishTaskActivity published = AppRun.next(MinePublishTaskActivity.class);
		AdapterView<?> list = (AdapterView<?>) published.findViewById(R.id.mine_apply_task_list);
		AppRun.row(AppRun.decor(published), "晒晒你的早餐");
		// The published list leaves out the task that the same user took part in, and the done
		// list below leaves out the one they published.
		assertFalse(AppRun.rows(list).contains("拍一张城市夜景"));
		AppRun.screenshot(published, "my-published");

		AppRun.tap(main.findViewById(R.id.item_list), "我完成的任务");
		MineDoneTaskActivity done = AppRun.next(MineDoneTaskActivity.class);
		AdapterView<?> doneList = (AdapterView<?>) done.findViewById(R.id.mine_apply_task_list);
		AppRun.row(AppRun.decor(done), "拍一张城市夜景");
		assertFalse(AppRun.rows(doneList).contains("晒晒你的早餐"));
		AppRun.screenshot(done, "my-done");
	}

	/** Own space: the 悬赏 tab lists my tasks (utask.php); my introduction is edited (upm.php), only when new and not empty. */
	@Test
	public void ownSpaceTabsAndIntroduction() throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.register(main, "新摄影师", "abc123");
		// The new user's id, read right after registering, is used to query the server below.
		int uid = PhotoApplication.getInstance().getUserIndex();
		SpaceActivity6 space = ownSpace(main);
		AppRun.tap(space.findViewById(R.id.tabs), "悬赏");
		View header = AppRun.row(AppRun.decor(space), "您还没有简介");
		AppRun.screenshot(space, "own-space");
		// The space is the user's own, so the 私信 button is not shown.
		assertFalse("own space shows no 私信", space.findViewById(R.id.btn_letter).isShown());

		AppRun.tap(header, "您还没有简介");
		// Kept so the editor's result can be handed back to the space below.
		ShadowActivity.IntentForResult edit = shadowOf(space).getNextStartedActivityForResult();
		SelfInfoActivity self = AppRun.next(SelfInfoActivity.class);
		AppRun.type(self.findViewById(R.id.intro_edit), "");
		AppRun.tap(self.findViewById(R.id.top_bar_done));
		// An empty introduction is refused with a dialog, and nothing is sent.
		assertEquals("请输入内容", AppRun.dialogText());
		// The suffix is from 0 to 999, so the text changes from run to run.
		String text = "night photos " + System.nanoTime() % 1000;
		AppRun.type(self.findViewById(R.id.intro_edit), text);
		AppRun.tap(self.findViewById(R.id.top_bar_done));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("修改成功"), 8000));
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn));
		// Handing back the result makes the space show the new introduction.
		shadowOf(space).receiveResult(edit.intent, shadowOf(self).getResultCode(), shadowOf(self).getResultIntent());
		AppRun.row(AppRun.decor(space), text);
		// The server stored it too, under this user's id.
		assertTrue(AppRun.backend("/qz/uinfor.php?u=" + uid, null).contains(text));

		AppRun.tap(AppRun.row(AppRun.decor(space), text), text);
		SelfInfoActivity same = AppRun.next(SelfInfoActivity.class);
		// Saving the unchanged text is refused, since it matches what is stored.
		AppRun.tap(same.findViewById(R.id.top_bar_done));
		assertEquals("您没有更新内容", AppRun.dialogText());
	}

	/** Logged out, a space can be looked at, but following or writing to its owner asks to log in first. */
	@Test
	public void loggedOutFollowAndLetterOpenLogin() throws Exception {
		// No login first, so the app runs logged out.
		SpaceActivity6 bob = bobsSpace(AppRun.start());
		AppRun.tap(bob.findViewById(R.id.btn_follow));
		// Following opens the login screen; after it is read, the space is used again for the
		// letter button.
		AppRun.next(LoginActivity.class);
		AppRun.tap(bob.findViewById(R.id.btn_letter));
		AppRun.next(LoginActivity.class);
	}
}
