/*
 * Robolectric tests of the 茄子圈 moments: entries to the 快赏 task 103, the owner's award and delete
 * pages, praise and comments in the feed, the photo viewer, pages turned with the device, and the
 * 求赏 detail's 1-fen award and comment. Results are confirmed on the backend by reading its scripts
 * with PublishJobsTest.ask, which sends the app's own cookie, not only on screen. entryBy, cell,
 * manageMenu and breakfastRow hold the shared steps. Several fixture accounts log in in turn on
 * one main activity, so the account in force is whoever logged in last.
 */
package com.obmevia.photo;

import static com.obmevia.photo.PublishJobsTest.ask;
import static com.obmevia.photo.PublishJobsTest.back;
import static com.obmevia.photo.PublishJobsTest.startLoggedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obmevia.photo.moments.QiushangCommentActivity;
import com.obmevia.photo.moments.QieziMomentCommentActivity;
import com.obmevia.photo.moments.QzqQiushangDetailActivity;
import com.obmevia.photo.moments.QieziMomentsActivity2;
import com.obmevia.photo.moments.QieziMomentsAwardActivity;
import com.obmevia.photo.moments.QieziMomentsManageActivity;
import com.obmevia.photo.moments.QieziMomentsTaskDetailActivity2;
import com.obmevia.photo.moments.MomentsPhotoShowActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Moments (茄子圈) with praise and comments, the owner's award and manage pages, 求赏 detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MomentsJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The user takes part in the 快赏 task 103 through its row's add-picture menu and the camera; answers the photo id the server gave it. */
	static int entryBy(MainPageActivity3 main, String user, String nick) throws Exception {
		// Switches the session to this account without starting another main activity; callers
		// reuse one main for every entrant.
		AppRun.login(user, "123456");
		View menu = EntryJobsTest.momentMenu(main, "快来晒早餐");
		AppRun.tap(menu.findViewById(R.id.capturecapture));
		AppRun.idleFor(100);
		// takePhoto answers the capture screen with a picture, which is then uploaded as the
		// entry.
		AppRun.takePhoto(AppRun.next(com.obmevia.photo.moments.MomentsCaptureActivity.class));
		assertTrue(TaskJobsTest.dialogShows("上传成功"));
		// The server's photo list is read as the account just logged in, which is the entrant.
		org.json.JSONArray photos = ask("mti.php?tid=103").getJSONArray("photolist");
		int pid = 0;
		// Keeps the largest pid by this nick, so an entrant who posted before gets the newest
		// entry: with pids 205 and 208 by that nick it returns 208.
		for (int i = 0; i < photos.length(); i++)
			if (photos.getJSONObject(i).getString("nick").equals(nick))
				pid = Math.max(pid, photos.getJSONObject(i).getInt("pid"));
		// pid 0 means no photo by this nick was found, so the upload did not reach the server.
		assertTrue("entry by " + nick, pid > 0);
		return pid;
	}

	/** The grid cell whose adapter item id (the photo id) is the given one. */
	static View cell(android.widget.GridView grid, long pid) throws Exception {
		// A one-element array lets the lambda hand the view out, since a lambda cannot assign a
		// local variable.
		View[] found = new View[1];
		assertTrue("photo " + pid, AppRun.waitFor(() -> {
			// Only the laid-out children are checked. Child i shows adapter position firstVisible
			// + i, so with first visible 4, child 0 is item 4. A cell scrolled out of view is not
			// found, and the assertion fails after the wait.
			for (int i = 0; i < grid.getChildCount(); i++)
				if (grid.getAdapter().getItemId(grid.getFirstVisiblePosition() + i) == pid)
					found[0] = grid.getChildAt(i);
			return found[0] != null;
		}, 5000));
		return found[0];
	}

	/** The detail page's manage menu, one of its buttons tapped: the screen it opens. */
	private static <T extends android.app.Activity> T manageMenu(QieziMomentsTaskDetailActivity2 detail, int button, Class<T> screen) throws Exception {
		// tapOn the manage button shows the popup menu; popup() then returns its content view.
		TaskJobsTest.tapOn(detail.findViewById(R.id.moments_item_btn_manage));
		AppRun.tap(TaskJobsTest.popup().findViewById(button));
		// A short idle lets the tapped button start its screen before AppRun.next looks for it.
		AppRun.idleFor(10);
		return AppRun.next(screen);
	}

	/** Two users take part through the 快赏 list; the task's owner opens it from the list, awards one entry from its manage menu, then deletes the other. */
	@Test
	public void ownerAwardsAndDeletesEntriesOfMomentTask() throws Exception {
		MainPageActivity3 main = AppRun.start();
		int awarded = entryBy(main, "13800000004", "旅行者");
		int unwanted = entryBy(main, "13800000005", "画画的猫");
		// The task's owner logs in last, so the award and manage pages run with the owner's
		// rights.
		AppRun.login("13800000001", "123456");
		// The awarded total is read before acting, because earlier runs on the shared backend may
		// have awarded already.
		double before = ask("mti.php?tid=103").getDouble("awarded");
		TaskJobsTest.tapText(main.findViewById(R.id.viewpager), "快来晒早餐");
		AppRun.idleFor(10);
		QieziMomentsTaskDetailActivity2 detail = AppRun.next(QieziMomentsTaskDetailActivity2.class);
		assertTrue(TaskJobsTest.shows(detail, "快来晒早餐"));
		QieziMomentsAwardActivity award = manageMenu(detail, R.id.award_btn, QieziMomentsAwardActivity.class);
		EditText price = (EditText) cell((android.widget.GridView) award.findViewById(R.id.moments_award_photos), awarded)
				.findViewById(R.id.moments_award_photo_et_price);
		// getGlobalVisibleRect is false when the field is off screen, and the field must also take
		// focus before a price is set.
		assertTrue("the price field shows", price.getGlobalVisibleRect(new android.graphics.Rect()) && price.requestFocus());
		price.setText("2");
		TaskJobsTest.tapOn(award.findViewById(R.id.moments_award_award_btn));
		// The dialog's text is the assertion message, so a failure shows what the dialog said
		// instead.
		assertTrue(TaskJobsTest.dialogText(), TaskJobsTest.dialogShows("赏金已分配"));
		AppRun.screenshot(award, "award");
		// The total grows by exactly the 2 typed: with 10 before it must read 12, to within 0.001.
		assertEquals(before + 2, ask("mti.php?tid=103").getDouble("awarded"), 0.001);

		QieziMomentsManageActivity manage = manageMenu(detail, R.id.delete_btn, QieziMomentsManageActivity.class);
		android.widget.GridView grid = (android.widget.GridView) manage.findViewById(R.id.moments_award_photos);
		cell(grid, unwanted); // the screen opens in select mode
		// The cell is found again after the wait, so the tap goes to the view the grid shows now.
		TaskJobsTest.tapOn(cell(grid, unwanted).findViewById(R.id.moments_award_photo_del));
		TaskJobsTest.tapOn(manage.findViewById(R.id.moments_award_delete_photo));
		assertTrue(AppRun.waitFor(() -> {
			// Checks every adapter item, not only the visible children, so the entry must be gone
			// from the grid's data.
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				if (grid.getAdapter().getItemId(i) == unwanted)
					return false;
			return true;
		}, 5000));
		// The kept entry's cell must now be marked as awarded.
		assertTrue(AppRun.texts(cell(grid, awarded)).contains("已打赏"));
		// The server's JSON must no longer contain "pid":N followed by a comma; the comma keeps
		// pid 20 from matching inside 203.
		assertTrue(!ask("mti.php?tid=103").toString().contains("\"pid\":" + unwanted + ","));
		AppRun.screenshot(manage, "manage");
	}

	@Test
	public void momentsFeedPraiseAndCommentReachTheServer() throws Exception {
		MainPageActivity3 main = AppRun.start();
		// A new user has not praised the task yet, so the praise below can count.
		TaskJobsTest.register(main);
		// The server's count is read before the tap, because other tests praise the same task.
		int praise = ask("mti.php?tid=103").getInt("praise");
		AppRun.tap(main.findViewById(R.id.main_page_btn_account));
		TaskJobsTest.tapText(AppRun.decor(main), "茄子圈");
		AppRun.idleFor(10);
		QieziMomentsActivity2 moments = AppRun.next(QieziMomentsActivity2.class);
		View breakfast = breakfastRow(moments);
		AppRun.screenshot(moments, "moments");
		TaskJobsTest.tapOn(breakfast.findViewById(R.id.moments_item_praise_btn));
		// The praise is confirmed on the server, not on the row's label.
		assertTrue(AppRun.waitFor(() -> ask("mti.php?tid=103").getInt("praise") == praise + 1, 5000));

		TaskJobsTest.tapOn(breakfast.findViewById(R.id.moments_item_comment_btn));
		AppRun.idleFor(10);
		QieziMomentsTaskDetailActivity2 detail = AppRun.next(QieziMomentsTaskDetailActivity2.class);
		assertTrue(TaskJobsTest.shows(detail, "看起来很好吃"));
		TaskJobsTest.tapOn(detail.findViewById(R.id.moments_task_detail_bottom_comment));
		QieziMomentCommentActivity comment = AppRun.next(QieziMomentCommentActivity.class);
		((EditText) comment.findViewById(R.id.moments_comment_et)).setText("Looks tasty");
		AppRun.tap(comment.findViewById(R.id.moments_comment_send));
		// Hands the comment screen's result back to the detail page, which then shows the new
		// comment.
		back(detail, comment);
		assertTrue(TaskJobsTest.shows(detail, "Looks tasty"));
		AppRun.screenshot(detail, "moment-detail");
	}

	/** The 快来晒早餐 task's row in the 茄子圈 feed, once the feed has loaded. */
	private static View breakfastRow(QieziMomentsActivity2 moments) throws Exception {
		ListView feed = (ListView) moments.findViewById(R.id.moments_content_list);
		assertTrue(AppRun.waitFor(() -> TaskJobsTest.scrollTo(feed, "快来晒早餐") != null, 8000));
		View row = TaskJobsTest.scrollTo(feed, "快来晒早餐");
		// Climbs from the matched text view to the list's direct child, which is the whole row, so
		// ids inside the row can be looked up from it.
		while (row.getParent() != feed)
			row = (View) row.getParent();
		return row;
	}

	/** On the owner's award page, a price typed with its unit is turned down with a word. */
	@Test
	public void awardPageTurnsDownAPriceWithItsUnit() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000001", "123456");
		TaskJobsTest.homeTab(main, "快赏");
		TaskJobsTest.tapText(main.findViewById(R.id.viewpager), "快来晒早餐");
		AppRun.idleFor(10);
		QieziMomentsTaskDetailActivity2 detail = AppRun.next(QieziMomentsTaskDetailActivity2.class);
		QieziMomentsAwardActivity award = manageMenu(detail, R.id.award_btn, QieziMomentsAwardActivity.class);
		// The price goes into an entry that already exists on the task, so no entrant has to post
		// first.
		AppRun.type(cell((android.widget.GridView) award.findViewById(R.id.moments_award_photos), 203)
				.findViewById(R.id.moments_award_photo_et_price), "5元");
		TaskJobsTest.tapOn(award.findViewById(R.id.moments_award_award_btn));
		// The dialog's text is the assertion message, so a failure shows what was said instead.
		assertTrue(TaskJobsTest.dialogText(), TaskJobsTest.dialogShows("请输入正确的金额"));
	}

	/** In 茄子圈, a tap on an entry's photo in its task's row opens the photo viewer on that photo, with its author. */
	@Test
	public void momentsPhotoOpensInTheViewer() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.register(main);
		AppRun.tap(main.findViewById(R.id.main_page_btn_account));
		TaskJobsTest.tapText(AppRun.decor(main), "茄子圈");
		AppRun.idleFor(10);
		View breakfast = breakfastRow(AppRun.next(QieziMomentsActivity2.class));
		// The entry's photo is found by its photo id among the row's picture grid.
		AppRun.tapRow(cell((android.widget.GridView) breakfast.findViewById(R.id.moments_item_rewards_picture), 203));
		MomentsPhotoShowActivity show = AppRun.next(MomentsPhotoShowActivity.class);
		assertEquals("Bob", AppRun.text(show, R.id.task_pic_show_bottom_bar_name));
	}

	/** The 快赏 hall (shangbaroom://0 from the discover list), the device turned: one list of the tasks shows, not two laid over each other. */
	@Test
	public void momentHallTurnedShowsOneList() throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000002", "123456");
		AppRun.tap(main.findViewById(R.id.main_page_btn_account));
		AppRun.settle();
		// The hall's entry arrives with the discover list from the server, so it is waited for
		// before the tap.
		assertTrue(AppRun.waitFor(() -> AppRun.text(AppRun.decor(main), "快赏大厅") != null, 8000));
		AppRun.tap(AppRun.decor(main), "快赏大厅");
		// AppRun.turn returns the activity as it is after the rotation, and the test goes on with
		// that one.
		com.obmevia.photo.moments.SbLabelActivity hall = AppRun.turn(AppRun.next(com.obmevia.photo.moments.SbLabelActivity.class));
		AppRun.row(AppRun.decor(hall), "快来晒早餐，赏金平分");
		// label_content must hold one child after the turn; two would mean a second list laid over
		// the first.
		assertEquals(1, ((android.view.ViewGroup) hall.findViewById(R.id.label_content)).getChildCount());
	}

	/** A topic tag in the 快赏 list opens its topic page; the device turned, the page shows one list of the topic's tasks. */
	@Test
	public void topicPageTurnedShowsOneList() throws Exception {
		MainPageActivity3 main = AppRun.start();
		TaskJobsTest.homeTab(main, "快赏");
		AppRun.tap(AppRun.row(AppRun.decor(main), "#美食#"), "#美食#");
		com.obmevia.photo.moments.LabelActivity label = AppRun.turn(AppRun.next(com.obmevia.photo.moments.LabelActivity.class));
		AppRun.row(AppRun.decor(label), "快来晒早餐，赏金平分");
		// One child in label_content means the topic's list was not added a second time by the
		// rotation.
		assertEquals(1, ((android.view.ViewGroup) label.findViewById(R.id.label_content)).getChildCount());
	}

	@Test
	public void qiushangDetailTakesAwardAndComment() throws Exception {
		MainPageActivity3 main = startLoggedIn("13800000002", "123456");
		// The balance is read as the logged-in account before the award.
		double balance = ask("ua.php").getDouble("balance");
		TaskJobsTest.tapText(main.findViewById(R.id.viewpager), "求赏");
		AppRun.idleFor(10);
		XuanShangActivity posts = AppRun.next(XuanShangActivity.class);
		TaskJobsTest.tapText(AppRun.decor(posts), "求赏：雪后的公园");
		AppRun.idleFor(10);
		QzqQiushangDetailActivity detail = AppRun.next(QzqQiushangDetailActivity.class);
		assertTrue(TaskJobsTest.shows(detail, "拍得真美！"));
		TaskJobsTest.tapOn(detail.findViewById(R.id.moments_task_detail_bottom_btn_1fen));
		// Confirms the award in the dialog that the 1-fen button shows.
		AppRun.tap(PublishJobsTest.dialogText(R.id.alertbtn));
		// The balance drops by 0.01: with 3.00 before it must reach 2.99, to within 0.001.
		assertTrue(AppRun.waitFor(() -> Math.abs(ask("ua.php").getDouble("balance") - (balance - 0.01)) < 0.001, 5000));
		// The awards list of task 104 must now name the paying account.
		assertTrue(ask("sal.php?tid=104").toString().contains("Bob"));

		TaskJobsTest.tapOn(detail.findViewById(R.id.moments_task_detail_bottom_comment));
		QiushangCommentActivity comment = AppRun.next(QiushangCommentActivity.class);
		((EditText) comment.findViewById(R.id.moments_comment_et)).setText("Lovely snow");
		AppRun.tap(comment.findViewById(R.id.moments_comment_send));
		// Hands the comment screen's result back so that the detail page shows the new comment.
		back(detail, comment);
		assertTrue(TaskJobsTest.shows(detail, "Lovely snow"));
		AppRun.screenshot(detail, "qiushang-detail");
	}
}
