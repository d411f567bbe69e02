package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevia.photo.mine.MineFollowActivity;
import com.obmevia.photo.mine.MineFollowedActivity;
import com.obmevia.photo.moments.MomentsCaptureActivity;
import com.obmevia.photo.widget.DeepLinkIntent;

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

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 33-36: a user's space, its background, follow and fan lists, my tasks and photos. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpaceJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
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

	/** The texts that an adapter view's rows show. */
	static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		if (list.getAdapter() != null)
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				texts(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return "";
		TextView t = (TextView) d.getWindow().findViewById(R.id.alert_text);
		return t == null ? "" : t.getText().toString();
	}

	static SpaceActivity6 space(int uid) {
		DeepLinkIntent link = new DeepLinkIntent(RuntimeEnvironment.getApplication(), "qzspace://" + uid);
		assertTrue(link.handled);
		return Robolectric.buildActivity(SpaceActivity6.class, link).setup().get();
	}

	/** Job 33: another user's space shows the profile and tabs; following adds to both users' lists. */
	@Test
	public void spaceOfAnotherUserFollowsReally() throws Exception {
		loginFromMain("13800000003", "654321", 3);
		SpaceActivity6 bob = space(2);
		final TextView name = (TextView) bob.findViewById(R.id.space_name);
		assertTrue(AppRun.waitFor(() -> "Bob".equals(name.getText().toString()), 8000));
		final TextView fans = (TextView) bob.findViewById(R.id.label_follow_num);
		int before = Integer.parseInt(fans.getText().toString());
		AppRun.screenshot(bob, "33-space-bob");
		bob.findViewById(R.id.btn_follow).performClick();
		assertTrue(AppRun.waitFor(() -> dialogText().equals("关注成功"), 5000));

		SpaceActivity6 again = space(2);
		final TextView fans2 = (TextView) again.findViewById(R.id.label_follow_num);
		assertTrue(AppRun.waitFor(() -> String.valueOf(before + 1).equals(fans2.getText().toString()), 5000));

		MineFollowedActivity follows = Robolectric.buildActivity(MineFollowedActivity.class,
				new android.content.Intent().putExtra("uid", 3)).setup().get();
		final AdapterView<?> list = (AdapterView<?>) follows.findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> rows(list).contains("Bob"), 5000));
		AppRun.screenshot(follows, "33-my-follows");
		AppRun.screenshot(follows, "33-my-follows");
	}

	/** What another user does on his own phone: logs in and follows uid (again). */
	static void followedBy(String account, String password, int uid) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppRun.server().baseUrl()
				+ "/api/newul.php?e=" + account + "&p=" + password).openConnection();
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		for (String script : new String[] { "cat", "at" }) {
			c = (java.net.HttpURLConnection) new java.net.URL(AppRun.server().baseUrl() + "/qz/" + script + ".php?idol=" + uid)
					.openConnection();
			c.setRequestProperty("Cookie", cookie);
			c.getInputStream().close();
		}
	}

	/** Job 35: the mine tab's badge counts new fans; the fan and follow lists come from the server. */
	@Test
	public void fanBadgeAndFollowLists() throws Exception {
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
		assertTrue(AppRun.waitFor(() -> rows(fanList).contains("Bob"), 5000));
		assertEquals("我的粉丝", ((TextView) fans.findViewById(R.id.mine_followed_title)).getText().toString());
		AppRun.screenshot(fans, "35-my-fans");

		main.findViewById(R.id.item_info_follow_label).performClick();
		MineFollowedActivity follows = AppRun.next(MineFollowedActivity.class);
		final AdapterView<?> followList = (AdapterView<?>) follows.findViewById(R.id.listView);
		assertTrue(AppRun.waitFor(() -> rows(followList).contains("Bob"), 5000));

		followedBy("13800000003", "654321", 1);
		controller.pause().resume();
		assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()), 5000));
		AppRun.screenshot(main, "35-new-fan-badge");
	}

	/** A request to the backend as another client would make it; answers the body, or the cookie for a login. */
	static String backend(String pathAndQuery, String cookie) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppRun.server().baseUrl() + pathAndQuery)
				.openConnection();
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		return c.getHeaderField("Set-Cookie") != null ? c.getHeaderField("Set-Cookie").split(";")[0] : body;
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
		takePhoto(camera);
		assertTrue(AppRun.waitFor(() -> dialogText().equals("上传成功"), 8000));
		ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn).performClick();
		shadowOf(space).receiveResult(capture.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		String alice = backend("/api/newul.php?e=13800000001&p=123456", null);
		assertTrue(backend("/qz/uinfor.php?u=1", alice).contains("\"background\":\"up/"));
		AppRun.waitFor(() -> false, 1000);
		AppRun.screenshot(space, "34-new-cover");

		space.findViewById(R.id.space_page_header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
		assertTrue(AppRun.waitFor(() -> dialogText().equals("已恢复默认背景"), 8000));
		assertTrue(backend("/qz/uinfor.php?u=1", alice).contains("\"background\":\"normal\""));
	}

	/** Answers the camera the activity asked for with a small JPEG written where it said. */
	static void takePhoto(Activity a) throws Exception {
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream os = new FileOutputStream(new File(out.getPath()))) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}
}
