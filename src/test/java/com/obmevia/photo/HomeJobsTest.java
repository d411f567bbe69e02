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

	/** Logs in through the app's login screen (phone + password). */
	private static void login(String user, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_email)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.loginbtn).performClick();
		final PhotoApplication app = PhotoApplication.getInstance();
		assertTrue(AppRun.waitFor(() -> app.getUserIndex() != 0, 8000));
	}

	/** The app's start: splash, guide, then the main tabs. */
	private static MainPageActivity3 start() throws Exception {
		Robolectric.buildActivity(WelcomeActivity2.class).setup();
		AppRun.idleFor(2500);
		GuideActivity guide = AppRun.next(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(2);
		AppRun.idleFor(500);
		pager.getChildAt(2).performClick();
		return AppRun.next(MainPageActivity3.class);
	}

	private static void texts(View v, String indent, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		out.append(indent).append(v.getClass().getSimpleName());
		if (v.getId() > 0) { try { out.append(" #").append(v.getResources().getResourceEntryName(v.getId())); } catch (Exception e) { } }
		if (v instanceof TextView) out.append(" '").append(((TextView) v).getText()).append("'");
		out.append(" ").append(v.getWidth()).append("x").append(v.getHeight()).append("\n");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), indent + " ", out);
	}

	static void lists(View v) {
		if (v instanceof android.widget.ListView) {
			android.widget.ListView l = (android.widget.ListView) v;
			android.widget.ListAdapter a = l.getAdapter();
			System.out.println("LIST " + (a == null ? "null" : a.getCount() + " " + a.getClass().getName()));
			for (int i = 0; a != null && i < a.getCount() && i < 6; i++) {
				try { View item = a.getView(i, null, l); StringBuilder b = new StringBuilder(); allText(item, b); System.out.println("  ITEM " + i + ": " + b); } catch (Throwable t) { System.out.println("  ITEM " + i + " ERR " + t); }
			}
		}
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i));
	}

	static void allText(View v, StringBuilder b) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) allText(((ViewGroup) v).getChildAt(i), b);
	}

	static String dump(Activity a) { StringBuilder b = new StringBuilder(); texts(a.getWindow().getDecorView(), "", b); return b.toString(); }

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

	private static View decor(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Waits for a shown list with this adapter to hold a row with this text, and gives the row. */
	private static View waitRow(final Activity a, final Class<?> adapter, final String text) throws Exception {
		final View[] found = new View[1];
		assertTrue("no row " + text, AppRun.waitFor(() -> {
			android.widget.ListView l = list(decor(a), adapter);
			return l != null && (found[0] = row(l, text)) != null;
		}, 8000));
		return found[0];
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
		login("13800000001", "123456");
		final MainPageActivity3 main = start();
		text(main.findViewById(R.id.home_fragment_tabs), "动态").performClick();
		AppRun.idleFor(1000);
		waitRow(main, com.obmevia.photo.fragment.HomeFeedAdapter.class, "悬赏￥100: 票数最多者赢得奖金");
		AppRun.screenshot(main, "b7-feed");
		View post = waitRow(main, com.obmevia.photo.fragment.HomeFeedAdapter.class, "悬赏￥10.00: 快来晒早餐，赏金平分");
		final TextView likes = (TextView) post.findViewById(R.id.moments_item_praise_count);
		final int before = count(likes);
		post.findViewById(R.id.moments_item_praise_btn).performClick();
		assertTrue(AppRun.waitFor(() -> count(likes) == before + 1, 8000));
	}

	/** Job 8: the home tab opens on 悬赏 with the bounties from home.php; tapping one opens the task by its type. */
	@Test
	public void bountyTabListsServerTasksAndOpensOne() throws Exception {
		final MainPageActivity3 main = start();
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
		login("13800000002", "123456");
		final MainPageActivity3 main = start();
		text(main.findViewById(R.id.home_fragment_tabs), "快赏").performClick();
		AppRun.idleFor(1000);
		final String post = "悬赏￥10.00: 快来晒早餐，赏金平分";
		View task = waitRow(main, com.obmevia.photo.moments.MomentsAdapter2.class, post);
		AppRun.screenshot(main, "b9-quick");
		final int before = count((TextView) task.findViewById(R.id.moments_item_praise_num));
		task.findViewById(R.id.moments_item_praise_btn).performClick();
		AppRun.idleFor(500);
		// pull to refresh: the count now comes from the server
		android.widget.ListView list = list(decor(main), com.obmevia.photo.moments.MomentsAdapter2.class);
		pullToRefresh((View) list.getParent());
		assertTrue(AppRun.waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) list.getParent()).isRefreshing(), 8000));
		assertEquals(before + 1, count((TextView) waitRow(main, com.obmevia.photo.moments.MomentsAdapter2.class, post)
				.findViewById(R.id.moments_item_praise_num)));
	}

	/** Job 10: the address button opens the city picker; the city picked there becomes the home city. */
	@Test
	public void cityPickedBecomesHomeCity() throws Exception {
		final MainPageActivity3 main = start();
		main.findViewById(R.id.address).performClick();
		android.content.Intent ask = shadowOf(main).peekNextStartedActivityForResult().intent;
		PublishTaskCityActivity city = AppRun.next(PublishTaskCityActivity.class);
		((EditText) city.findViewById(R.id.publish_task_input_field)).setText("杭州");
		AppRun.idleFor(100);
		android.widget.ListView cities = (android.widget.ListView) city.findViewById(R.id.publish_task_input_list);
		AppRun.screenshot(city, "b10-city");
		assertEquals(1, cities.getCount());
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		assertTrue(city.isFinishing());
		shadowOf(main).receiveResult(ask, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("杭州", ((TextView) main.findViewById(R.id.address)).getText().toString());
		assertEquals("杭州", PhotoApplication.getInstance().mcity);
	}

	@Test
	public void explore() throws Exception {
		login("13800000001", "123456");
		MainPageActivity3 main = start();
		AppRun.waitFor(() -> false, 4000);
		AppRun.screenshot(main, "b-main");
		System.out.println("DUMP\n" + dump(main));
		lists(main.getWindow().getDecorView());
	}
}
