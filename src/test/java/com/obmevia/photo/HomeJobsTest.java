package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 7-16: the home feeds, city, discover, task lists, topics, daily report, search and web pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class HomeJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	/** Lets the requests still running answer into this test, not into the next one's start. */
	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The first visible view under root that shows exactly this text. */
	static TextView text(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			TextView t = text(((ViewGroup) root).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/** The shown list whose adapter (under any headers) is of this type. */
	static android.widget.ListView list(View root, Class<?> adapter) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof android.widget.ListView && root.isShown()) {
			android.widget.ListAdapter a = ((android.widget.ListView) root).getAdapter();
			if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
			if (adapter.isInstance(a)) return (android.widget.ListView) root;
		}
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
			android.widget.ListView l = list(((ViewGroup) root).getChildAt(i), adapter);
			if (l != null) return l;
		}
		return null;
	}

	/** The list row that holds the given text, scrolling the list to it (as a user would). */
	static View row(android.widget.ListView list, String text) {
		for (int p = 0; p < list.getCount(); p++) {
			for (int i = 0; i < list.getChildCount(); i++) if (text(list.getChildAt(i), text) != null) return list.getChildAt(i);
			list.setSelection(p);
			AppRun.idleFor(100);
		}
		return null;
	}

	/** Waits for a shown list with this adapter to hold a row with this text, scrolls it to the top, and gives the row. */
	private static View waitRow(final Activity a, final Class<?> adapter, final String text) throws Exception {
		final View[] found = new View[1];
		assertTrue("no row " + text, AppRun.waitFor(() -> {
			android.widget.ListView l = list(AppRun.decor(a), adapter);
			return l != null && (found[0] = row(l, text)) != null;
		}, 8000));
		android.widget.ListView l = list(AppRun.decor(a), adapter);
		l.setSelectionFromTop(l.getPositionForView(found[0]), 0);
		AppRun.idleFor(100);
		return row(l, text);
	}

	/** What a pull-down on a SwipeRefreshLayout does: its listener's onRefresh. */
	private static void pullToRefresh(View swipe) throws Exception {
		java.lang.reflect.Field f = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((android.support.v4.widget.SwipeRefreshLayout) swipe).setRefreshing(true);
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
	}

	private static int count(TextView t) {
		return Integer.parseInt(t.getText().toString().replaceAll("[^0-9]", ""));
	}

	/** Job 7: the 动态 tab shows the follow feed from myinfor.php; praising a 快赏 post shows the server's new count. */
	@Test
	public void followFeedShowsPostsAndPraiseCountsOnServer() throws Exception {
		AppRun.login("13800000001", "123456");
		final MainPageActivity3 main = AppRun.start();
		text(main.findViewById(R.id.home_fragment_tabs), "动态").performClick();
		AppRun.idleFor(1000);
		waitRow(main, com.obmevia.photo.fragment.HomeFeedAdapter.class, "悬赏￥100: 票数最多者赢得奖金");
		AppRun.screenshot(main, "b7-feed");
		View post = waitRow(main, com.obmevia.photo.fragment.HomeFeedAdapter.class, "悬赏￥10.00: 快来晒早餐，赏金平分");
		final TextView likes = (TextView) post.findViewById(R.id.moments_item_praise_count);
		final int before = count(likes);
		post.findViewById(R.id.moments_item_praise_btn).performClick();
		assertTrue(AppRun.waitFor(() -> count(likes) == before + 1, 8000));
		// one praise per user: a second tap sends again, the server's count stays
		post.findViewById(R.id.moments_item_praise_btn).performClick();
		AppRun.settle();
		assertEquals(before + 1, count(likes));
	}

	/** Job 8: the home tab opens on 悬赏 with the bounties from home.php; tapping one opens the task by its type. */
	@Test
	public void bountyTabListsServerTasksAndOpensOne() throws Exception {
		final MainPageActivity3 main = AppRun.start();
		View bounty = waitRow(main, com.obmevia.photo.fragment.HomeRecommendAdapter.class, "悬赏￥5: 画一个四格漫画");
		AppRun.screenshot(main, "b8-bounties");
		bounty.findViewById(R.id.xuanshang_root).performClick();
		AppRun.idleFor(100);
		android.content.Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(com.obmevia.photo.manhua4panel.TaskManHuaActivity4.class.getName(), open.getComponent().getClassName());
	}

	/** Job 9: the 快赏 tab lists moment tasks from shangba.php; a praise there is counted by the server. */
	@Test
	public void quickBountyTabListsMomentTasksAndPraises() throws Exception {
		AppRun.login("13800000002", "123456");
		final MainPageActivity3 main = AppRun.start();
		text(main.findViewById(R.id.home_fragment_tabs), "快赏").performClick();
		AppRun.idleFor(1000);
		final String post = "悬赏￥10.00: 快来晒早餐，赏金平分";
		View task = waitRow(main, com.obmevia.photo.moments.MomentsAdapter2.class, post);
		AppRun.screenshot(main, "b9-quick");
		final int before = count((TextView) task.findViewById(R.id.moments_item_praise_num));
		task.findViewById(R.id.moments_item_praise_btn).performClick();
		AppRun.settle();
		// pull to refresh: the count now comes from the server
		android.widget.ListView list = list(AppRun.decor(main), com.obmevia.photo.moments.MomentsAdapter2.class);
		pullToRefresh((View) list.getParent());
		assertTrue(AppRun.waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) list.getParent()).isRefreshing(), 8000));
		assertEquals(before + 1, count((TextView) waitRow(main, com.obmevia.photo.moments.MomentsAdapter2.class, post)
				.findViewById(R.id.moments_item_praise_num)));
	}

	/** Job 10: the address button opens the city picker; the city picked there becomes the home city. */
	@Test
	public void cityPickedBecomesHomeCity() throws Exception {
		final MainPageActivity3 main = AppRun.start();
		main.findViewById(R.id.address).performClick();
		android.content.Intent ask = shadowOf(main).peekNextStartedActivityForResult().intent;
		PublishTaskCityActivity city = AppRun.next(PublishTaskCityActivity.class);
		((EditText) city.findViewById(R.id.publish_task_input_field)).setText("杭州");
		AppRun.idleFor(100);
		android.widget.ListView cities = (android.widget.ListView) city.findViewById(R.id.publish_task_input_list);
		AppRun.screenshot(city, "b10-city");
		assertEquals("杭州", ((com.obmevia.photo.model.SortModel) cities.getItemAtPosition(0)).getName());
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		assertTrue(city.isFinishing());
		shadowOf(main).receiveResult(ask, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("杭州", ((TextView) main.findViewById(R.id.address)).getText().toString());
		assertEquals("杭州", PhotoApplication.getInstance().mcity);
	}

	/** Job 11: the discover tab lists the blocks from discover.php; a channel entry opens XuanShangActivity with its list. */
	@Test
	public void discoverOpensChannelWithItsTasks() throws Exception {
		AppRun.login("13800000003", "654321");
		final MainPageActivity3 main = AppRun.start();
		main.findViewById(R.id.main_page_btn_account).performClick();
		assertTrue(AppRun.waitFor(() -> text(AppRun.decor(main), "晒图分赏金") != null, 8000));
		AppRun.screenshot(main, "b11-discover");
		View entry = text(AppRun.decor(main), "晒图分赏金");
		while (entry.getId() != R.id.item_layout) entry = (View) entry.getParent();
		entry.performClick();
		final XuanShangActivity channel = AppRun.next(XuanShangActivity.class);
		assertEquals("ks", channel.getIntent().getStringExtra("type"));
		waitRow(channel, com.obmevia.photo.moments.MomentsAdapter2.class, "悬赏￥10.00: 快来晒早餐，赏金平分");
		AppRun.screenshot(channel, "b11-channel");
	}

	/** Waits until the activity shows a view with this text, scrolling its list to it as a user would (other tests add newer rows). */
	private static TextView waitText(final Activity a, final String t) throws Exception {
		assertTrue("no text " + t, AppRun.waitFor(() -> {
			android.widget.ListView l = list(AppRun.decor(a), Object.class);
			if (text(AppRun.decor(a), t) == null && l != null) row(l, t);
			return text(AppRun.decor(a), t) != null;
		}, 8000));
		return text(AppRun.decor(a), t);
	}

	/** Job 12: tasklist://1 opens TaskListActivity with the open bounties from tasklist.php. */
	@Test
	public void taskListShowsCategoryTasks() throws Exception {
		AppRun.login("13800000001", "123456");
		TaskListActivity tasks = AppRun.open("tasklist://1", TaskListActivity.class);
		waitText(tasks, "拍一张城市夜景");
		AppRun.screenshot(tasks, "b12-tasklist");
	}

	/** Job 14: ribaobook://0 lists the daily report from dailybook.php; dailyshow:// shows one from dailyinfor.php. */
	@Test
	public void dailyReportListsAndShowsOne() throws Exception {
		AppRun.login("13800000001", "123456");
		com.obmevia.photo.fragment.DailyBookActivity book = AppRun.open("ribaobook://0", com.obmevia.photo.fragment.DailyBookActivity.class);
		waitText(book, "拍一张城市夜景");
		AppRun.screenshot(book, "b14-daily");
		com.obmevia.photo.fragment.DailyShowActivity show = AppRun.open("dailyshow://101", com.obmevia.photo.fragment.DailyShowActivity.class);
		waitText(show, "拍一张城市夜景");
		AppRun.screenshot(show, "b14-dailyshow");
	}

	/** Job 15: the feed's search bar opens search; a keyword shows the matching tasks from search.php. */
	@Test
	public void searchFindsTasksByKeyword() throws Exception {
		AppRun.login("13800000001", "123456");
		final MainPageActivity3 main = AppRun.start();
		text(main.findViewById(R.id.home_fragment_tabs), "动态").performClick();
		AppRun.idleFor(1000);
		android.widget.ListView feed = list(AppRun.decor(main), com.obmevia.photo.fragment.HomeFeedAdapter.class);
		((View) feed.getParent().getParent()).findViewById(R.id.search_head).performClick();
		com.obmevia.photo.fragment.SearchActivity search = AppRun.next(com.obmevia.photo.fragment.SearchActivity.class);
		((EditText) search.findViewById(R.id.search_content)).setText("夜景");
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.search_content));
		search.findViewById(R.id.search_btn).performClick();
		waitText(search, "拍一张城市夜景");
		AppRun.screenshot(search, "b15-search");
	}

	/** Job 16: qzgameweb:// opens the H5 game on its URL with the JS bridge, and its in-page app links route on; qzweb:// opens a web page. */
	@Test
	public void webLinksOpenGameAndWebPages() throws Exception {
		org.robolectric.android.controller.ActivityController<WebGameShowActivity> opened = Robolectric.buildActivity(WebGameShowActivity.class,
				new com.obmevia.photo.widget.DeepLinkIntent(RuntimeEnvironment.getApplication(), "qzgameweb://1&/&www.games.example/h5/play.html")).create();
		WebGameShowActivity game = opened.get();
		android.webkit.WebView web = (android.webkit.WebView) game.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://www.games.example/h5/play.html"));
		opened.start().resume().visible();
		assertTrue(shadowOf(web).getJavascriptInterface("local_obj") != null);
		AppRun.screenshot(game, "b16-game");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "taskshow://0/101/1");
		android.content.Intent task = shadowOf(game).getNextStartedActivity();
		assertEquals(com.obmevia.photo.pic.TaskPictureActivity4.class.getName(), task.getComponent().getClassName());
		assertTrue(task.getBooleanExtra("fromWGS", false));

		WebShowActivity3 page = Robolectric.buildActivity(WebShowActivity3.class,
				new com.obmevia.photo.widget.DeepLinkIntent(game, "qzweb://1&/&www.pages.example/web/vip.php")).create().get();
		android.webkit.WebView pageWeb = (android.webkit.WebView) page.findViewById(R.id.web_page_web);
		assertTrue(shadowOf(pageWeb).getLastLoadedUrl(), shadowOf(pageWeb).getLastLoadedUrl().startsWith("http://www.pages.example/web/vip.php"));
		android.content.Intent browser = new com.obmevia.photo.widget.DeepLinkIntent(game, "qzweb://0&/&www.pages.example/a.html");
		assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.pages.example/a.html", browser.getDataString());
	}

	/** Job 13: a topic tag opens LabelActivity with that topic's tasks (topicshow.php); the channel rooms show theirs. */
	@Test
	public void topicTagAndChannelRoomsShowTheirTasks() throws Exception {
		AppRun.login("13800000002", "123456");
		final MainPageActivity3 main = AppRun.start();
		text(main.findViewById(R.id.home_fragment_tabs), "快赏").performClick();
		AppRun.idleFor(1000);
		waitRow(main, com.obmevia.photo.moments.MomentsAdapter2.class, "#美食#");
		text(AppRun.decor(main), "#美食#").performClick();
		AppRun.idleFor(100);
		com.obmevia.photo.moments.LabelActivity label = AppRun.next(com.obmevia.photo.moments.LabelActivity.class);
		waitText(label, "#美食#");
		waitText(label, "悬赏￥10.00: 快来晒早餐，赏金平分");
		android.widget.ListAdapter onTopic = ((android.widget.HeaderViewListAdapter) list(AppRun.decor(label), com.obmevia.photo.fragment.MomentsListAdapter.class).getAdapter()).getWrappedAdapter();
		assertEquals(1, onTopic.getCount());
		AppRun.screenshot(label, "b13-topic");

		// the channel rooms of discover's fallback asset: 快赏 (tml.php), 求赏 (nspl.php), more bounties (taskchannel.php)
		waitText(AppRun.open("shangbaroom://0", com.obmevia.photo.moments.SbLabelActivity.class), "悬赏￥10.00: 快来晒早餐，赏金平分");
		waitText(AppRun.open("qiushangroom://0", com.obmevia.photo.moments.QsLabelActivity.class), "求赏：雪后的公园");
		com.obmevia.photo.fragment.LabelMoreActivity2 more = AppRun.open("morelabel://0", com.obmevia.photo.fragment.LabelMoreActivity2.class);
		waitText(more, "悬赏￥5: 画一个四格漫画");
		AppRun.screenshot(more, "b13-more");
	}

	/** Logged out, a main tab opens the login screen instead of switching. */
	@Test
	public void tabsAskForLoginWhenLoggedOut() throws Exception {
		final MainPageActivity3 main = AppRun.start();
		main.findViewById(R.id.main_page_btn_account).performClick();
		AppRun.next(LoginActivity.class);
	}

	/** Leaving the city picker by its return button keeps the city; a search without a match says so. */
	@Test
	public void cityPickerReturnKeepsCityAndEmptySearchSaysNoData() throws Exception {
		final MainPageActivity3 main = AppRun.start();
		PhotoApplication.getInstance().mcity = "成都"; // chosen before
		main.findViewById(R.id.address).performClick();
		android.content.Intent ask = shadowOf(main).peekNextStartedActivityForResult().intent;
		PublishTaskCityActivity city = AppRun.next(PublishTaskCityActivity.class);
		city.findViewById(R.id.publish_task_input_return_btn).performClick();
		shadowOf(main).receiveResult(ask, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("成都", PhotoApplication.getInstance().mcity);

		com.obmevia.photo.fragment.SearchActivity search = Robolectric.buildActivity(com.obmevia.photo.fragment.SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_content)).setText("不存在的词");
		shadowOf(search).setCurrentFocus(search.findViewById(R.id.search_content));
		search.findViewById(R.id.search_btn).performClick();
		AppRun.settle();
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_data).getVisibility());
		assertEquals(null, text(AppRun.decor(search), "拍一张城市夜景"));
	}
}
