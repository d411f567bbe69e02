package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.obmevia.photo.fragment.SearchActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The home feeds, city, discover, task lists, topics, daily report and search; the 悬赏 list is reached by TaskJobsTest's rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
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

	private static int count(TextView t) {
		return Integer.parseInt(t.getText().toString().replaceAll("[^0-9]", ""));
	}

	/** Taps the home page's tab with this word and lets the page slide in. */
	private static void homeTab(MainPageActivity3 main, String word) {
		AppRun.tap(main.findViewById(R.id.home_fragment_tabs), word);
		AppRun.idleFor(1000);
	}

	private static MainPageActivity3 start(String account, String password) throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, account, password);
		return main;
	}

	/** A new user follows someone the 动态 feed suggests (myinfor.php's tj row); a pull-down brings that user's posts, and a praise counts once on the server. */
	@Test
	public void followFeedFollowsAndPraises() throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.register(main, "看客", "abc123");
		homeTab(main, "动态");
		View suggested = AppRun.row(AppRun.decor(main), R.id.tj_user_followed_btn1);
		String nick = ((TextView) suggested.findViewById(R.id.tj_user_nick1)).getText().toString();
		assertEquals("小茄子", nick); // the first user this one doesn't follow yet
		AppRun.screenshot(main, "follow-feed");
		AppRun.tap(AppRun.scrollTo(suggested.findViewById(R.id.tj_user_followed_btn1)));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("关注成功"), 8000));
		AppRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn));

		View first = AppRun.seen(AppRun.decor(main), R.id.list);
		((android.widget.AbsListView) first).setSelection(0);
		AppRun.idleFor(100);
		assertTrue(AppRun.pullDown((android.support.v4.widget.SwipeRefreshLayout) first.getParent()));
		assertFalse("the feed now holds the posts of those followed only", AppRun.rows((android.widget.AdapterView<?>) first).contains("票数最多者赢得奖金"));
		View post = AppRun.row(AppRun.decor(main), "快来晒早餐，赏金平分");
		AppRun.screenshot(main, "follow-feed-posts");
		TextView likes = (TextView) post.findViewById(R.id.moments_item_praise_count);
		int before = count(likes);
		AppRun.tap(AppRun.scrollTo(post.findViewById(R.id.moments_item_praise_btn)));
		assertTrue(AppRun.waitFor(() -> count(likes) == before + 1, 8000));
		AppRun.tap(AppRun.scrollTo(post.findViewById(R.id.moments_item_praise_btn))); // one praise per user: the server's count stays
		AppRun.settle();
		assertEquals(before + 1, count(likes));

		SpaceJobsTest.mineTab(main);
		AppRun.tap(main.findViewById(R.id.item_info_follow_label));
		AppRun.row(AppRun.decor(AppRun.next(com.obmevia.photo.mine.MineFollowedActivity.class)), nick);
	}

	/** The 快赏 tab lists moment tasks from shangba.php; a praise there is counted by the server, as the task's page then shows. */
	@Test
	public void quickBountyTabListsMomentTasksAndPraises() throws Exception {
		MainPageActivity3 main = start("13800000002", "123456");
		homeTab(main, "快赏");
		String post = "快来晒早餐，赏金平分";
		View task = AppRun.row(AppRun.decor(main), post);
		AppRun.screenshot(main, "quick-bounty-tab");
		int before = count((TextView) task.findViewById(R.id.moments_item_praise_num));
		AppRun.tap(AppRun.scrollTo(task.findViewById(R.id.moments_item_praise_btn)));
		assertTrue(AppRun.waitFor(() -> count((TextView) task.findViewById(R.id.moments_item_praise_num)) == before + 1, 8000));
		AppRun.settle();
		AppRun.tap(AppRun.row(AppRun.decor(main), post), post); // the task's page loads it anew from the server
		com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2 detail = AppRun.next(com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2.class);
		assertTrue(AppRun.waitFor(() -> String.valueOf(before + 1).equals(AppRun.text(detail, R.id.moments_item_praise_num)), 8000));
	}

	/** The address button opens the city picker; the city picked there becomes the home city, and leaving the picker by its return button keeps it. */
	@Test
	public void cityPickedBecomesHomeCityAndReturnKeepsIt() throws Exception {
		MainPageActivity3 main = AppRun.start();
		for (String pick : new String[] {"杭州", null}) {
			AppRun.tap(main.findViewById(R.id.address));
			android.content.Intent ask = shadowOf(main).peekNextStartedActivityForResult().intent;
			PublishTaskCityActivity city = AppRun.next(PublishTaskCityActivity.class);
			if (pick != null) {
				AppRun.type(city.findViewById(R.id.publish_task_input_field), pick);
				AppRun.screenshot(city, "city");
				AppRun.tapRow(AppRun.row(city.findViewById(R.id.publish_task_input_list), pick));
			} else {
				AppRun.tap(city.findViewById(R.id.publish_task_input_return_btn));
			}
			assertTrue(city.isFinishing());
			shadowOf(main).receiveResult(ask, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
			assertEquals("杭州", AppRun.text(main, R.id.address));
		}
	}

	/** The discover tab lists the blocks from discover.php; a channel entry opens XuanShangActivity with its list. */
	@Test
	public void discoverOpensChannelWithItsTasks() throws Exception {
		MainPageActivity3 main = start("13800000003", "654321");
		discover(main, "晒图分赏金");
		AppRun.screenshot(main, "discover");
		XuanShangActivity channel = AppRun.next(XuanShangActivity.class);
		AppRun.row(AppRun.decor(channel), "快来晒早餐，赏金平分");
		AppRun.screenshot(channel, "channel");
	}

	/** The 悬赏 channel's button pager keeps one page (and its two wrap-around copies) after a pull-down reloads the list. */
	@Test
	public void channelButtonPagerKeepsItsPagesAfterRefresh() throws Exception {
		MainPageActivity3 main = start("13800000003", "654321");
		discover(main, "拍照赚赏金");
		XuanShangActivity channel = AppRun.next(XuanShangActivity.class);
		android.support.v4.view.ViewPager buttons = (android.support.v4.view.ViewPager) AppRun.seen(AppRun.decor(channel), R.id.button_viewpager);
		assertEquals(3, buttons.getAdapter().getCount());
		View list = AppRun.seen(AppRun.decor(channel), R.id.list);
		assertTrue(AppRun.pullDown((android.support.v4.widget.SwipeRefreshLayout) list.getParent()));
		buttons = (android.support.v4.view.ViewPager) AppRun.seen(AppRun.decor(channel), R.id.button_viewpager);
		assertEquals(3, buttons.getAdapter().getCount());
	}

	/** The home feed's banner of a new user (two banners): swiped to the second, each page the user can drag to shows its banner. */
	@Test
	public void homeBannerOfTwoShowsEveryPageItCanSwipeTo() throws Exception {
		MainPageActivity3 main = AppRun.start();
		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) AppRun.seen(AppRun.decor(main), R.id.ad_banner_viewpager);
		assertTrue(AppRun.waitFor(() -> banner.getChildCount() == 2, 8000));
		banner.setCurrentItem(1, false);
		AppRun.idleFor(100);
		for (int page = 0; page <= 2 && page < banner.getAdapter().getCount(); page++) {
			boolean shown = false;
			for (int i = 0; i < banner.getChildCount(); i++)
				shown |= banner.getChildAt(i).getLeft() == page * banner.getWidth();
			assertTrue("page " + page + " shows a banner", shown);
		}
	}

	/** The discover tab's entry with this title (the server's discover list). */
	private static void discover(MainPageActivity3 main, String title) throws Exception {
		AppRun.tap(main.findViewById(R.id.main_page_btn_account));
		AppRun.settle(); // the tab loads its list anew
		assertTrue(AppRun.waitFor(() -> AppRun.text(AppRun.decor(main), title) != null, 8000));
		AppRun.tap(AppRun.decor(main), title);
	}

	/** The discover list's game (qzgameweb://, from the server) opens its URL with the page's bridge, and a link in the page opens the app's task; its web page (qzweb://) opens in the app. */
	@Test
	public void webGameAndPageOpenFromDiscover() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		discover(main, "小游戏");
		assertEquals("www.games.example/h5/play.html", shadowOf(main).peekNextStartedActivity().getStringExtra("url"));
		WebGameShowActivity game = AppRun.next(WebGameShowActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) game.findViewById(R.id.webView);
		assertTrue(shadowOf(web).getJavascriptInterface("local_obj") != null);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "taskshow://0/101/1"); // the page's link
		AppRun.idleFor(100);
		assertTrue(AppRun.next(com.obmevia.photo.pic.TaskPictureActivity4.class).getIntent().getBooleanExtra("fromWGS", false));

		discover(main, "会员特权");
		assertEquals("www.pages.example/web/vip.php", shadowOf(main).peekNextStartedActivity().getStringExtra("url"));
		AppRun.next(WebShowActivity3.class);
	}

	/** A game page that asks for the location gets no answer until the user answers the dialog that shows; a refusal is passed on. */
	@Test
	public void webGameAsksBeforeGivingLocation() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		discover(main, "小游戏");
		android.webkit.WebView web = (android.webkit.WebView) AppRun.next(WebGameShowActivity.class).findViewById(R.id.webView);
		java.util.List<Boolean> answers = new java.util.ArrayList<>();
		shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.games.example/", (origin, allow, retain) -> answers.add(allow));
		assertTrue(answers.isEmpty());
		AppRun.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE));
		assertEquals(java.util.Arrays.asList(false), answers);
	}

	/** Calls the bridge's method as the page does: on a thread of its own, not the main one; answers what it threw. */
	private static Throwable fromPage(android.webkit.WebView web, String method) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("local_obj");
		Throwable[] thrown = new Throwable[1];
		Thread page = new Thread(() -> {
			try {
				java.lang.reflect.Method called = bridge.getClass().getMethod(method);
				called.setAccessible(true);
				called.invoke(bridge);
			} catch (java.lang.reflect.InvocationTargetException e) {
				thrown[0] = e.getCause();
			} catch (Exception e) {
				thrown[0] = e;
			}
		});
		page.start();
		page.join();
		AppRun.idleFor(100);
		return thrown[0];
	}

	/** A game page whose video starts playing (the page calls playing()) turns to full screen. */
	@Test
	public void webGameVideoPlayingGoesFullScreen() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		discover(main, "小游戏");
		WebGameShowActivity game = AppRun.next(WebGameShowActivity.class);
		assertNull(fromPage((android.webkit.WebView) game.findViewById(R.id.webView), "playing"));
		assertTrue((game.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	/** A game page's video that ends calls the bridge method the page's script names, and the page closes. */
	@Test
	public void webGameVideoEndedClosesThePage() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		discover(main, "小游戏");
		WebGameShowActivity game = AppRun.next(WebGameShowActivity.class);
		android.webkit.WebView web = (android.webkit.WebView) game.findViewById(R.id.webView);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		AppRun.idleFor(1000);
		java.util.regex.Matcher ended = java.util.regex.Pattern.compile("'ended'.*?local_obj\\.(\\w+)\\(").matcher(shadowOf(web).getLastLoadedUrl());
		assertTrue(ended.find());
		assertNull(fromPage(web, ended.group(1)));
		assertTrue(game.isFinishing());
	}

	/** A web page (qzweb://, from discover) whose video starts playing (the page calls playing()) turns to full screen. */
	@Test
	public void webPageVideoPlayingGoesFullScreen() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		discover(main, "会员特权");
		WebShowActivity3 page = AppRun.next(WebShowActivity3.class);
		assertNull(fromPage((android.webkit.WebView) page.findViewById(R.id.web_page_web), "playing"));
		assertTrue((page.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	/** A web page (qzweb://, from discover) closed by its return button keeps no clock thread running once it is gone. */
	@Test
	public void webPageClosedStopsItsClock() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		discover(main, "会员特权");
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		org.robolectric.android.controller.ActivityController<WebShowActivity3> page = org.robolectric.Robolectric.buildActivity(WebShowActivity3.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		java.util.concurrent.Callable<Boolean> clockRuns = () -> Thread.getAllStackTraces().entrySet().stream().anyMatch(t -> !before.contains(t.getKey())
				&& java.util.Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(WebShowActivity2.class.getName()) && f.getMethodName().equals("run")));
		assertTrue(clockRuns.call());
		AppRun.tap(page.get().findViewById(R.id.web_page_return_btn));
		page.pause().stop().destroy();
		assertTrue(AppRun.waitFor(() -> !clockRuns.call(), 3000));
	}

	/** The discover list's category entry (tasklist://1 from the server) opens TaskListActivity with that category's bounties; a tap on a row opens its task. */
	@Test
	public void taskListShowsCategoryTasks() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		discover(main, "摄影悬赏");
		TaskListActivity tasks = AppRun.next(TaskListActivity.class);
		View row = AppRun.row(AppRun.decor(tasks), "拍一张城市夜景");
		assertNull(AppRun.text(AppRun.decor(tasks), "四格漫画"));
		AppRun.screenshot(tasks, "tasklist");
		AppRun.tap(row, "拍一张城市夜景"); // the row's body (v2_task_item_layout) around its title opens the task
		AppRun.next(com.obmevia.photo.pic.TaskPictureActivity4.class);
	}

	/** The discover list's daily report lists its tasks (dailybook.php); a row opens the report's page (dailyshow://, dailyinfor.php). */
	@Test
	public void dailyReportListsAndShowsOne() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		discover(main, "茄子日报");
		com.obmevia.photo.fragment.DailyBookActivity book = AppRun.next(com.obmevia.photo.fragment.DailyBookActivity.class);
		View row = AppRun.row(AppRun.decor(book), "拍一张城市夜景");
		AppRun.screenshot(book, "daily-report");
		AppRun.tap(row, "拍一张城市夜景");
		com.obmevia.photo.fragment.DailyShowActivity show = AppRun.next(com.obmevia.photo.fragment.DailyShowActivity.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(show, R.id.moments_title).equals("拍一张城市夜景"), 8000));
		AppRun.screenshot(show, "daily-report-page");
	}

	/** The search screen, opened from the 动态 feed's search bar, after searching for the word. */
	private static SearchActivity search(String word) throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		homeTab(main, "动态");
		AppRun.tap(AppRun.seen(AppRun.decor(main), R.id.search_head));
		SearchActivity search = AppRun.next(SearchActivity.class);
		AppRun.type(search.findViewById(R.id.search_content), word);
		AppRun.tap(search.findViewById(R.id.search_btn));
		return search;
	}

	/** The feed's search bar opens search; a keyword shows the matching tasks and users from search.php, and a tap on one opens it. */
	@Test
	public void searchFindsTasksAndUsersAndOpensThem() throws Exception {
		SearchActivity search = search("夜景");
		View found = AppRun.row(AppRun.decor(search), "拍一张城市夜景");
		AppRun.screenshot(search, "search");
		AppRun.tap(found, "拍一张城市夜景");
		com.obmevia.photo.pic.TaskPictureActivity4 task = AppRun.next(com.obmevia.photo.pic.TaskPictureActivity4.class);
		assertTrue(AppRun.waitFor(() -> AppRun.text(AppRun.decor(task), "在你的城市拍一张夜景") != null, 8000));

		AppRun.type(search.findViewById(R.id.search_content), "Bob");
		AppRun.tap(search.findViewById(R.id.search_btn));
		AppRun.tap(AppRun.row(AppRun.decor(search), "Bob"), "Bob");
		SpaceActivity6 bob = AppRun.next(SpaceActivity6.class);
		assertTrue(AppRun.waitFor(() -> "Bob".equals(AppRun.text(bob, R.id.space_name)), 8000));
	}

	/** An empty search asks for the hint that the home data gives (none here): nothing found, and the screen says so. */
	@Test
	public void emptySearchSaysNoData() throws Exception {
		SearchActivity search = search("");
		AppRun.settle();
		AppRun.shown(search.findViewById(R.id.tv_no_data));
		assertNull(AppRun.text(AppRun.decor(search), "拍一张城市夜景"));
	}

	/** The search button straight away, before the box is touched: the keyboard closes and the search runs (no focused view to ask). */
	@Test
	public void searchButtonWorksBeforeTheBoxIsTouched() throws Exception {
		MainPageActivity3 main = start("13800000001", "123456");
		homeTab(main, "动态");
		AppRun.tap(AppRun.seen(AppRun.decor(main), R.id.search_head));
		SearchActivity search = AppRun.next(SearchActivity.class);
		AppRun.tap(search.findViewById(R.id.search_btn));
		AppRun.settle();
		AppRun.shown(search.findViewById(R.id.tv_no_data));
	}

	/** A topic tag opens LabelActivity with that topic's tasks (topicshow.php); the 悬赏 list's footer opens more bounties; the discover list's 快赏 hall lists them all. */
	@Test
	public void topicTagAndMoreBountiesShowTheirTasks() throws Exception {
		MainPageActivity3 main = start("13800000002", "123456");
		View footer = AppRun.row(AppRun.decor(main), "查看更多");
		AppRun.tap(footer, "查看更多");
		com.obmevia.photo.fragment.LabelMoreActivity2 more = AppRun.next(com.obmevia.photo.fragment.LabelMoreActivity2.class);
		AppRun.row(AppRun.decor(more), "画一个四格漫画");
		AppRun.screenshot(more, "more-bounties");

		homeTab(main, "快赏");
		AppRun.tap(AppRun.row(AppRun.decor(main), "#美食#"), "#美食#");
		com.obmevia.photo.moments.LabelActivity label = AppRun.next(com.obmevia.photo.moments.LabelActivity.class);
		AppRun.row(AppRun.decor(label), "快来晒早餐，赏金平分");
		assertNull(AppRun.text(AppRun.decor(label), "拍一张城市夜景"));
		AppRun.screenshot(label, "topic");

		discover(main, "快赏大厅"); // the hall of every 快赏 (shangbaroom://0, from the server)
		com.obmevia.photo.moments.SbLabelActivity hall = AppRun.next(com.obmevia.photo.moments.SbLabelActivity.class);
		AppRun.row(AppRun.decor(hall), "快来晒早餐，赏金平分");
	}
}
