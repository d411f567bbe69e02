package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevia.photo.mine.MineDoneTaskActivity;
import com.obmevia.photo.mine.MineFollowActivity;
import com.obmevia.photo.mine.MineFollowedActivity;
import com.obmevia.photo.mine.MinePubTaskFragment2;
import com.obmevia.photo.mine.MinePublishTaskActivity;
import com.obmevia.photo.mine.SearchFollowedActivity;
import com.obmevia.photo.mine.SelfInfoActivity;
import com.obmevia.photo.moments.MomentsCaptureActivity;
import com.obmevia.photo.widget.DeepLinkIntent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 33-36: a user's space, its background, follow and fan lists, my tasks and photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The main tabs; a tap on "mine" while logged out opens the login screen, where the user types in. */
	static ActivityController<MainPageActivity3> loginFromMain(String account, String password, final int uid)
			throws Exception {
		ActivityController<MainPageActivity3> main = Robolectric.buildActivity(MainPageActivity3.class).setup();
		main.get().findViewById(R.id.main_page_btn_mine).performClick();
		LoginActivity login = AppRun.next(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_email)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.loginbtn).performClick();
		assertTrue("login", AppRun.waitFor(() -> PhotoApplication.getInstance().getUserIndex() == uid, 8000));
		main.pause().resume();
		return main;
	}

	static SpaceActivity6 space(int uid) {
		DeepLinkIntent link = new DeepLinkIntent(RuntimeEnvironment.getApplication(), "qzspace://" + uid);
		assertTrue(link.handled);
		return Robolectric.buildActivity(SpaceActivity6.class, link).setup().get();
	}

	/** Job 33: another user's space shows the profile and tabs; following adds to both users' lists. */
	@Test
	public void spaceOfAnotherUserFollowsReally() throws Exception {
		AppRun.backend("/qz/cat.php?idol=2", AppRun.backend("/api/newul.php?e=13800000003&p=654321", null));
		final MainPageActivity3 main = loginFromMain("13800000003", "654321", 3).get();
		SpaceActivity6 bob = space(2);
		final TextView name = (TextView) bob.findViewById(R.id.space_name);
		assertTrue(AppRun.waitFor(() -> "Bob".equals(name.getText().toString()), 8000));
		final TextView fans = (TextView) bob.findViewById(R.id.label_follow_num);
		int before = Integer.parseInt(fans.getText().toString());
		AppRun.screenshot(bob, "33-space-bob");
		bob.findViewById(R.id.btn_follow).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("关注成功"), 5000));

		SpaceActivity6 again = space(2);
		final TextView fans2 = (TextView) again.findViewById(R.id.label_follow_num);
		assertTrue(AppRun.waitFor(() -> String.valueOf(before + 1).equals(fans2.getText().toString()), 5000));

		main.findViewById(R.id.main_page_btn_mine).performClick();
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.item_info_follow_label) != null, 5000));
		main.findViewById(R.id.item_info_follow_label).performClick();
		MineFollowedActivity follows = AppRun.next(MineFollowedActivity.class);
		final AdapterView<?> list = (AdapterView<?>) follows.findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).contains("Bob"), 5000));
		AppRun.screenshot(follows, "33-my-follows");
	}

	/** Job 35: the mine tab's badge counts new fans; the fan and follow lists come from the server. */
	@Test
	public void fanBadgeAndFollowLists() throws Exception {
		String carol = AppRun.backend("/api/newul.php?e=13800000003&p=654321", null);
		AppRun.backend("/qz/cat.php?idol=1", carol);
		ActivityController<MainPageActivity3> controller = loginFromMain("13800000001", "123456", 1);
		final MainPageActivity3 main = controller.get();
		final TextView badge = (TextView) main.findViewById(R.id.main_page_btn_mine_tip);
		assertTrue("fans before this install count as new", AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
		main.findViewById(R.id.main_page_btn_mine).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.item_info_fan_num) != null
				&& ((TextView) main.findViewById(R.id.item_info_fan_num)).getText().length() > 0, 5000));
		AppRun.screenshot(main, "35-mine-tab");

		main.findViewById(R.id.item_info_fan_label).performClick();
		MineFollowActivity fans = AppRun.next(MineFollowActivity.class);
		final AdapterView<?> fanList = (AdapterView<?>) fans.findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(fanList).contains("Bob"), 5000));
		assertEquals("我的粉丝", ((TextView) fans.findViewById(R.id.mine_followed_title)).getText().toString());
		AppRun.screenshot(fans, "35-my-fans");

		main.findViewById(R.id.item_info_follow_label).performClick();
		MineFollowedActivity follows = AppRun.next(MineFollowedActivity.class);
		final AdapterView<?> followList = (AdapterView<?>) follows.findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(followList).contains("Bob"), 5000));
		followList.getAdapter().getView(0, null, followList).performClick(); // the search bar above the list
		SearchFollowedActivity search = AppRun.next(SearchFollowedActivity.class);
		EditText input = (EditText) search.findViewById(R.id.search_content);
		shadowOf(search).setCurrentFocus(input); // the user taps into the box
		input.setText("bo");
		search.findViewById(R.id.search_btn).performClick();
		final AdapterView<?> found = (AdapterView<?>) search.findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(found).contains("Bob"), 5000));
		AppRun.screenshot(search, "35-search-follows");

		AppRun.backend("/qz/at.php?idol=1", carol);
		controller.pause().resume();
		assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()), 5000));
		AppRun.screenshot(main, "35-new-fan-badge");
	}

	/** Job 34: the own space's cover is replaced by a new photo (uback.php), then set back (ubacknormal.php). */
	@Test
	public void spaceBackgroundUploadedAndReset() throws Exception {
		final MainPageActivity3 main = loginFromMain("13800000001", "123456", 1).get();
		main.findViewById(R.id.main_page_btn_mine).performClick();
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.item_space) != null, 5000));
		main.findViewById(R.id.item_space).performClick();
		final SpaceActivity6 space = AppRun.next(SpaceActivity6.class);
		final TextView name = (TextView) space.findViewById(R.id.space_name);
		assertTrue(AppRun.waitFor(() -> "小茄子".equals(name.getText().toString()), 8000));

		space.findViewById(R.id.space_page_header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		AppRun.idleFor(100);
		ShadowActivity.IntentForResult capture = shadowOf(space).getNextStartedActivityForResult();
		assertTrue(capture.intent.getStringExtra("url").contains("/uback.php"));
		MomentsCaptureActivity camera = Robolectric.buildActivity(MomentsCaptureActivity.class, capture.intent).setup().get();
		AppRun.takePhoto(camera);
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("上传成功"), 8000));
		ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn).performClick();
		shadowOf(space).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		String alice = AppRun.backend("/api/newul.php?e=13800000001&p=123456", null);
		assertTrue(AppRun.backend("/qz/uinfor.php?u=1", alice).contains("\"background\":\"up/"));
		final ImageView cover = (ImageView) space.findViewById(R.id.space_page_header_bg);
		assertTrue(AppRun.waitFor(() -> cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() == 40, 5000));
		AppRun.screenshot(space, "34-new-cover");

		space.findViewById(R.id.space_page_header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("已恢复默认背景"), 8000));
		assertTrue(AppRun.backend("/qz/uinfor.php?u=1", alice).contains("\"background\":\"normal\""));
	}

	/** Taps the item of the mine tab's menu (asset wode.json) that has the given title. */
	static void tapMenu(MainPageActivity3 main, String title) {
		ViewGroup items = (ViewGroup) main.findViewById(R.id.item_list);
		for (int i = 0; i < items.getChildCount(); i++) {
			View item = items.getChildAt(i);
			TextView label = (TextView) item.findViewById(R.id.item_label);
			if (label != null && title.equals(label.getText().toString())) {
				assertTrue(item.findViewById(R.id.item_layout).performClick());
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Job 36: the mine menu opens the tasks I published and the tasks I took part in, from the server. */
	@Test
	public void myPublishedAndDoneTasks() throws Exception {
		final MainPageActivity3 main = loginFromMain("13800000001", "123456", 1).get();
		main.findViewById(R.id.main_page_btn_mine).performClick();
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.item_list) != null, 5000));
		tapMenu(main, "我的悬赏");
		MinePublishTaskActivity published = AppRun.next(MinePublishTaskActivity.class);
		final AdapterView<?> list = (AdapterView<?>) published.findViewById(R.id.mine_apply_task_list);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(list).contains("晒晒你的早餐"), 5000));
		assertTrue(!AppRun.rows(list).contains("拍一张城市夜景"));
		AppRun.screenshot(published, "36-my-published");

		tapMenu(main, "我完成的任务");
		MineDoneTaskActivity done = AppRun.next(MineDoneTaskActivity.class);
		final AdapterView<?> doneList = (AdapterView<?>) done.findViewById(R.id.mine_apply_task_list);
		assertTrue(AppRun.waitFor(() -> AppRun.rows(doneList).contains("拍一张城市夜景"), 5000));
		assertTrue(!AppRun.rows(doneList).contains("晒晒你的早餐"));
		AppRun.screenshot(done, "36-my-done");
	}

	/** Job 33, own space: the 悬赏 tab lists my tasks (utask.php); my introduction is edited (upm.php). */
	@Test
	public void ownSpaceTabsAndIntroduction() throws Exception {
		final MainPageActivity3 main = loginFromMain("13800000001", "123456", 1).get();
		main.findViewById(R.id.main_page_btn_mine).performClick();
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.item_space) != null, 5000));
		main.findViewById(R.id.item_space).performClick();
		final SpaceActivity6 space = AppRun.next(SpaceActivity6.class);
		final ViewPager pager = (ViewPager) space.findViewById(R.id.pager);
		assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null, 8000));
		pager.setCurrentItem(1);
		final Fragment[] tab = new Fragment[1];
		assertTrue(AppRun.waitFor(() -> {
			for (Fragment f : space.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments())
				if (f instanceof MinePubTaskFragment2 && f.getView() != null)
					tab[0] = f;
			return tab[0] != null && AppRun.rows((AdapterView<?>) tab[0].getView().findViewById(R.id.loadmore_listView)).contains("快来晒早餐");
		}, 8000));
		AppRun.screenshot(space, "33-own-space");

		final TextView intro = (TextView) tab[0].getView().findViewById(R.id.self_intro);
		String text = "night photos " + System.nanoTime() % 1000;
		View header = intro;
		while (!header.hasOnClickListeners())
			header = (View) header.getParent();
		header.performClick();
		ShadowActivity.IntentForResult edit = shadowOf(space).getNextStartedActivityForResult();
		SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class, edit.intent).setup().get();
		((EditText) self.findViewById(R.id.intro_edit)).setText(text);
		self.findViewById(R.id.top_bar_done).performClick();
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("修改成功"), 8000));
		ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn).performClick();
		shadowOf(space).receiveResult(edit.intent, shadowOf(self).getResultCode(), shadowOf(self).getResultIntent());
		assertTrue(AppRun.waitFor(() -> text.equals(intro.getText().toString()), 5000));
		assertTrue(AppRun.backend("/qz/uinfor.php?u=1", null).contains(text));
	}

	/** Logged out, a space can be looked at, but following or writing to its owner asks to log in first. */
	@Test
	public void loggedOutFollowAndLetterOpenLogin() throws Exception {
		SpaceActivity6 bob = space(2);
		final TextView name = (TextView) bob.findViewById(R.id.space_name);
		assertTrue(AppRun.waitFor(() -> "Bob".equals(name.getText().toString()), 8000));
		bob.findViewById(R.id.btn_follow).performClick();
		AppRun.next(LoginActivity.class);
		bob.findViewById(R.id.btn_letter).performClick();
		AppRun.next(LoginActivity.class);
	}

	/** The introduction is sent only when it is not empty and differs from the one shown. */
	@Test
	public void introductionMustBeNewAndNotEmpty() throws Exception {
		SelfInfoActivity self = Robolectric.buildActivity(SelfInfoActivity.class, new Intent()
				.putExtra("intro", "喜欢拍照").putExtra("title", "个人简介").putExtra("key", "des")).setup().get();
		EditText edit = (EditText) self.findViewById(R.id.intro_edit);
		edit.setText("");
		self.findViewById(R.id.top_bar_done).performClick();
		assertEquals("请输入内容", AppRun.dialogText());
		edit.setText("喜欢拍照");
		self.findViewById(R.id.top_bar_done).performClick();
		assertEquals("您没有更新内容", AppRun.dialogText());
	}

	/** The mine badge reports only fans beyond the count already seen: a fan who leaves and comes back is not new. */
	@Test
	public void fanBadgeCountsOnlyGrowth() throws Exception {
		String carol = AppRun.backend("/api/newul.php?e=13800000003&p=654321", null);
		AppRun.backend("/qz/at.php?idol=1", carol);
		ActivityController<MainPageActivity3> controller = loginFromMain("13800000001", "123456", 1);
		final MainPageActivity3 main = controller.get();
		final TextView badge = (TextView) main.findViewById(R.id.main_page_btn_mine_tip);
		assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000));
		main.findViewById(R.id.main_page_btn_mine).performClick();
		assertEquals(View.GONE, badge.getVisibility());
		AppRun.backend("/qz/cat.php?idol=1", carol);
		controller.pause().resume();
		AppRun.backend("/qz/at.php?idol=1", carol);
		controller.pause().resume();
		AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE, 1500);
		assertEquals(View.GONE, badge.getVisibility());
	}
}
