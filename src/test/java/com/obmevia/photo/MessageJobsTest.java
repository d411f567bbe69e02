/*
 * Robolectric tests of messaging: a private chat opened from another user's space, with the
 * blacklist switched on and off from the chat's menu, and the notice count on the messages tab.
 * The backend is started once for the class and settled after each test. The notice test first
 * creates the notice by calling the backend directly as another account, then checks that the app
 * shows it, lists it and clears the count once it has been read.
 */
package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.obmevia.photo.mine.ConversationActivity;
import com.obmevia.photo.util.FileUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Private chat from a user's space, the messages tab and its notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class MessageJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The letter button on Bob's space opens the chat (imto.php); the chat menu blacklists him and takes him off again. */
	@Test
	public void privateChatFromSpace() throws Exception {
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000001", "123456");
		SpaceActivity6 bob = SpaceJobsTest.bobsSpace(main);
		AppRun.tap(bob.findViewById(R.id.btn_letter));
		// The chat is started from the application context, so the intent is looked for on the
		// application's shadow and not on the space activity's.
		assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000));
		// the IM kit opens the conversation by an implicit rong:// link, which the manifest gives to ConversationActivity
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
		// Robolectric does not launch a started activity by itself, so the conversation is built
		// by hand from the captured intent.
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		assertEquals("Bob", AppRun.text(chat, R.id.conversation_top_bar_title));
		AppRun.screenshot(chat, "chat");

		AppRun.tap(chat.findViewById(R.id.conversation_top_bar_setting));
		// The menu is taken as the latest popup the application's shadow saw, so it must be the
		// one the setting button just showed.
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppRun.tap(menu.getContentView().findViewById(R.id.btn_blacklist));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("添加成功！"), 5000));
		// The blacklist is kept in a file of comma-separated ids; id 2 must be there after adding
		// and gone after removing.
		assertTrue(java.util.Arrays.asList(FileUtils.readFile(chat, "rong_blacklist").split(",")).contains("2"));
		// The success dialog is dismissed before the menu is opened again.
		AppRun.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.alertbtn));
		AppRun.tap(chat.findViewById(R.id.conversation_top_bar_setting));
		// Fetched again, because the second tap on the setting button shows its menu anew.
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppRun.tap(menu.getContentView().findViewById(R.id.btn_blacklist));
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("移除成功！"), 5000));
		assertFalse(java.util.Arrays.asList(FileUtils.readFile(chat, "rong_blacklist").split(",")).contains("2"));
	}

	/** A new notice shows as a count on the messages tab; the notice list (il.php) shows it and reads it. */
	@Test
	public void messagesTabCountsAndListsNotices() throws Exception {
		// carol, on her phone, follows alice (again), which leaves alice a notice
		String carol = AppRun.backend("/api/newul.php?e=13800000003&p=654321", null);
		AppRun.backend("/qz/cat.php?idol=1", carol);
		AppRun.backend("/qz/at.php?idol=1", carol);
		MainPageActivity3 main = AppRun.start();
		AppRun.login(main, "13800000001", "123456");
		AppRun.tap(main.findViewById(R.id.main_page_btn_message));
		// The tip view may not exist until the messages page is built, so the null check comes
		// before the visibility check.
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.message_page_ring_tip) != null
				&& main.findViewById(R.id.message_page_ring_tip).getVisibility() == View.VISIBLE, 8000));
		AppRun.screenshot(main, "messages-tab");

		AppRun.tap(main.findViewById(R.id.message_page_ring_layout));
		MessageActivity notices = AppRun.next(MessageActivity.class);
		// Opening the notice list must show the follow notice, which also marks it read.
		AppRun.row(AppRun.decor(notices), "摄影师关注了你");
		AppRun.screenshot(notices, "notices");

		// Leaving for the home tab and coming back makes the messages tab check again, and the tip
		// must then be gone.
		AppRun.tap(main.findViewById(R.id.main_page_btn_home));
		AppRun.tap(main.findViewById(R.id.main_page_btn_message));
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.message_page_ring_tip).getVisibility() == View.GONE, 8000));
	}
}
