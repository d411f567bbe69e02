package com.obmevia.photo;

import static com.obmevia.photo.PublishJobsTest.ask;
import static com.obmevia.photo.PublishJobsTest.back;
import static com.obmevia.photo.PublishJobsTest.holds;
import static com.obmevia.photo.PublishJobsTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obmevia.photo.moments.QiushangCommentActivity;
import com.obmevia.photo.moments.QieziMomentCommentActivity;
import com.obmevia.photo.moments.QzqQiushangDetailActivity;
import com.obmevia.photo.moments.QieziMomentsActivity2;
import com.obmevia.photo.moments.QieziMomentsAwardActivity;
import com.obmevia.photo.moments.QieziMomentsManageActivity;
import com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2;
import com.obmevia.photo.widget.DeepLinkIntent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 30-32: moments (茄子圈) with praise and comments, the owner's award and manage pages, 求赏 detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	/** The row the list's adapter makes for the item that holds the text, once the server's answer is in. */
	static View row(ListView list, String text) throws Exception {
		View[] found = new View[1];
		assertTrue(text, AppRun.waitFor(() -> {
			android.widget.ListAdapter a = list.getAdapter();
			for (int i = 0; a != null && i < a.getCount() && found[0] == null; i++) {
				View v = a.getView(i, null, list);
				if (v != null && holds(v, text))
					found[0] = v;
			}
			return found[0] != null;
		}, 5000));
		AppRun.waitFor(() -> list.getChildCount() > 0, 1000);
		return found[0];
	}

	/** Test data: a fresh account (registered at the server) that takes part in a task with one small picture; its photo id. */
	static int entryByNewUser(int task) throws Exception {
		String base = AppRun.server().baseUrl();
		String cookie = PublishJobsTest.register("u" + System.nanoTime() + "@example.com");
		java.net.HttpURLConnection up = (java.net.HttpURLConnection) new java.net.URL(base + "/qz/mtap.php?tid=" + task).openConnection();
		up.setDoOutput(true);
		up.setRequestProperty("Cookie", cookie);
		up.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
		try (java.io.OutputStream o = up.getOutputStream()) {
			o.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes());
			o.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
			o.write("\r\n--b0--\r\n".getBytes());
		}
		try (java.io.InputStream in = up.getInputStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("pid");
		}
	}

	/** The grid cell whose adapter item id (the photo id) is the given one. */
	static View cell(android.widget.GridView grid, long pid) throws Exception {
		View[] found = new View[1];
		assertTrue("photo " + pid, AppRun.waitFor(() -> {
			for (int i = 0; i < grid.getChildCount(); i++)
				if (grid.getAdapter().getItemId(grid.getFirstVisiblePosition() + i) == pid)
					found[0] = grid.getChildAt(i);
			return found[0] != null;
		}, 5000));
		return found[0];
	}

	/** The task owner opens the moment's detail, awards one entry from its manage menu, then deletes another. */
	@Test
	public void ownerAwardsAndDeletesEntriesOfMomentTask() throws Exception {
		int awarded = entryByNewUser(103), unwanted = entryByNewUser(103);
		MainPageActivity3 main = startLoggedIn("13800000001", "123456");
		double before = ask("mti.php?tid=103").getDouble("awarded");
		main.startActivity(new DeepLinkIntent(main, "mintakshow://103"));
		QieziMomentsTaskDetailActivity2 detail = AppRun.next(QieziMomentsTaskDetailActivity2.class);
		assertTrue(AppRun.waitFor(() -> PublishJobsTest.shows(detail.getWindow().getDecorView(), "快来晒早餐")
				&& detail.findViewById(R.id.moments_item_btn_manage).isShown(), 5000));
		detail.findViewById(R.id.moments_item_btn_manage).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.award_btn).performClick();
		AppRun.idleFor(10);
		QieziMomentsAwardActivity award = AppRun.next(QieziMomentsAwardActivity.class);
		EditText price = (EditText) cell((android.widget.GridView) award.findViewById(R.id.moments_award_photos), awarded)
				.findViewById(R.id.moments_award_photo_et_price);
		assertTrue(price.requestFocus());
		price.setText("2");
		award.findViewById(R.id.moments_award_award_btn).performClick();
		assertTrue(AppRun.waitFor(() -> PublishJobsTest.dialogSays("赏金已分配"), 5000));
		AppRun.screenshot(award, "31-award");
		assertEquals(before + 2, ask("mti.php?tid=103").getDouble("awarded"), 0.001);

		detail.findViewById(R.id.moments_item_btn_manage).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_btn).performClick();
		AppRun.idleFor(10);
		QieziMomentsManageActivity manage = AppRun.next(QieziMomentsManageActivity.class);
		android.widget.GridView grid = (android.widget.GridView) manage.findViewById(R.id.moments_award_photos);
		cell(grid, unwanted);
		manage.findViewById(R.id.moments_award_select_photo).performClick();
		AppRun.idleFor(10);
		cell(grid, unwanted).findViewById(R.id.moments_award_photo_del).performClick();
		manage.findViewById(R.id.moments_award_delete_photo).performClick();
		assertTrue(AppRun.waitFor(() -> {
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				if (grid.getAdapter().getItemId(i) == unwanted)
					return false;
			return true;
		}, 5000));
		assertTrue(holds(cell(grid, awarded), "已打赏"));
		assertTrue(!ask("mti.php?tid=103").toString().contains("\"pid\":" + unwanted + ","));
		AppRun.screenshot(manage, "31-manage");
	}

	@Test
	public void momentsFeedPraiseAndCommentReachTheServer() throws Exception {
		String fresh = "m" + System.nanoTime() + "@example.com";
		PublishJobsTest.register(fresh);
		MainPageActivity3 main = startLoggedIn(fresh, "pw");
		int praise = ask("mti.php?tid=103").getInt("praise");
		main.startActivity(new DeepLinkIntent(main, "qiezimoments://0"));
		QieziMomentsActivity2 moments = AppRun.next(QieziMomentsActivity2.class);
		ListView feed = (ListView) moments.findViewById(R.id.moments_content_list);
		View breakfast = row(feed, "快来晒早餐");
		AppRun.screenshot(moments, "30-moments");
		breakfast.findViewById(R.id.moments_item_praise_btn).performClick();
		assertTrue(AppRun.waitFor(() -> ask("mti.php?tid=103").getInt("praise") == praise + 1, 5000));

		breakfast.findViewById(R.id.moments_item_comment_btn).performClick();
		AppRun.idleFor(10);
		QieziMomentsTaskDetailActivity2 detail = AppRun.next(QieziMomentsTaskDetailActivity2.class);
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		row(comments, "看起来很好吃");
		detail.findViewById(R.id.moments_task_detail_bottom_comment).performClick();
		QieziMomentCommentActivity comment = AppRun.next(QieziMomentCommentActivity.class);
		((EditText) comment.findViewById(R.id.moments_comment_et)).setText("Looks tasty");
		comment.findViewById(R.id.moments_comment_send).performClick();
		back(detail, comment);
		row(comments, "Looks tasty");
		AppRun.screenshot(detail, "30-moment-detail");
	}

	@Test
	public void qiushangDetailTakesAwardAndComment() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000002", "123456");
		double balance = ask("ua.php").getDouble("balance");
		main.startActivity(new DeepLinkIntent(main, "qiushangshow://104"));
		QzqQiushangDetailActivity detail = AppRun.next(QzqQiushangDetailActivity.class);
		ListView list = (ListView) detail.findViewById(R.id.listView);
		row(list, "拍得真美！");
		detail.findViewById(R.id.moments_task_detail_bottom_btn_1fen).performClick();
		PublishJobsTest.dialogText(R.id.alertbtn).performClick();
		assertTrue(AppRun.waitFor(() -> Math.abs(ask("ua.php").getDouble("balance") - (balance - 0.01)) < 0.001, 5000));
		assertTrue(ask("sal.php?tid=104").toString().contains("Bob"));

		detail.findViewById(R.id.moments_task_detail_bottom_comment).performClick();
		QiushangCommentActivity comment = AppRun.next(QiushangCommentActivity.class);
		((EditText) comment.findViewById(R.id.moments_comment_et)).setText("Lovely snow");
		comment.findViewById(R.id.moments_comment_send).performClick();
		back(detail, comment);
		row(list, "Lovely snow");
		AppRun.screenshot(detail, "32-qiushang-detail");
	}
}
