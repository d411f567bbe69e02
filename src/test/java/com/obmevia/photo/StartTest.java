package com.obmevia.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start: PhotoApplication, the splash, the guide on a first run, then the main tabs with the home feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	@Test
	public void startRunsFromSplashThroughGuideToMainPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent prepare = shadowOf(app).getNextStartedService();
		Robolectric.buildService(PrepareService.class, prepare).create().startCommand(0, 1);

		WelcomeActivity2 splash = Robolectric.buildActivity(WelcomeActivity2.class).setup().get();
		AppRun.screenshot(splash, "1-splash");
		AppRun.idleFor(2500);

		GuideActivity guide = AppRun.next(GuideActivity.class);
		AppRun.screenshot(guide, "2-guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		pager.setCurrentItem(2);
		AppRun.idleFor(500);
		AppRun.tap(pager.getChildAt(pager.getChildCount() - 1));

		final MainPageActivity3 main = AppRun.next(MainPageActivity3.class);
		boolean feed = AppRun.waitFor(() -> feedRows(main.findViewById(R.id.viewpager)) > 0, 10000);
		AppRun.screenshot(main, "3-main");
		assertTrue("the home feed holds the server's tasks", feed);
	}

	/** Rows of the home tab's lists, headers and footers aside. */
	private static int feedRows(View view) {
		int rows = 0;
		if (view instanceof ListView && view.getId() == R.id.list && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				rows += feedRows(((ViewGroup) view).getChildAt(i));
			}
		}
		return rows;
	}
}
