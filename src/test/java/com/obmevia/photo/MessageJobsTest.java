package com.obmevia.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmevia.photo.mine.ConversationActivity;
import com.obmevia.photo.util.FileUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 38-39: private chat from a user's space, the messages tab and its notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		AppRun.server();
	}

	@After
	public void settle() throws Exception {
		AppRun.settle();
	}

	/** The messages the backend stand-in has received through sendmsg.php. */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> serverMessages() throws Exception {
		Field f = AppRun.server().getClass().getDeclaredField("messages");
		f.setAccessible(true);
		return (List<Map<String, Object>>) f.get(AppRun.server());
	}

	/** Job 38: the letter button on Bob's space opens the chat (imto.php); a sent text is mirrored; blacklist. */
	@Test
	public void privateChatFromSpace() throws Exception {
		SpaceJobsTest.loginFromMain("13800000001", "123456", 1);
		SpaceActivity6 bob = SpaceJobsTest.space(2);
		final TextView name = (TextView) bob.findViewById(R.id.space_name);
		assertTrue(AppRun.waitFor(() -> "Bob".equals(name.getText().toString()), 8000));
		bob.findViewById(R.id.btn_letter).performClick();
		assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000));
		// the IM kit opens the conversation by an implicit rong:// link, which the manifest gives to ConversationActivity
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		assertEquals("Bob", ((TextView) chat.findViewById(R.id.conversation_top_bar_title)).getText().toString());
		AppRun.screenshot(chat, "38-chat");

		// what the IM kit's input box does on "send"
		TextMessage text = new TextMessage();
		Field content = TextMessage.class.getDeclaredField("content");
		content.setAccessible(true);
		content.set(text, "周末一起拍照?");
		RongIM.getInstance().sendMessage(Message.obtain("2", Conversation.ConversationType.PRIVATE, text), null, null, null);
		assertTrue(AppRun.waitFor(() -> serverMessages().stream().anyMatch(m -> "周末一起拍照?".equals(m.get("msg"))
				&& String.valueOf(m.get("to")).equals("2") && String.valueOf(m.get("from")).equals("1")), 8000));

		chat.findViewById(R.id.conversation_top_bar_setting).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView().findViewById(R.id.btn_blacklist).performClick());
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("添加成功！"), 5000));
		assertTrue(java.util.Arrays.asList(FileUtils.readFile(chat, "rong_blacklist").split(",")).contains("2"));
		chat.findViewById(R.id.conversation_top_bar_setting).performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.getContentView().findViewById(R.id.btn_blacklist).performClick());
		assertTrue(AppRun.waitFor(() -> AppRun.dialogText().equals("移除成功！"), 5000));
		assertTrue(!java.util.Arrays.asList(FileUtils.readFile(chat, "rong_blacklist").split(",")).contains("2"));
	}

	/** Job 39: a new notice shows as a count on the messages tab; the notice list (il.php) shows it and reads it. */
	@Test
	public void messagesTabCountsAndListsNotices() throws Exception {
		// carol follows alice (again), which leaves alice a notice
		String carol = AppRun.backend("/api/newul.php?e=13800000003&p=654321", null);
		AppRun.backend("/qz/cat.php?idol=1", carol);
		AppRun.backend("/qz/at.php?idol=1", carol);
		final MainPageActivity3 main = SpaceJobsTest.loginFromMain("13800000001", "123456", 1).get();
		main.findViewById(R.id.main_page_btn_message).performClick();
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.message_page_ring_tip) != null
				&& main.findViewById(R.id.message_page_ring_tip).getVisibility() == View.VISIBLE, 8000));
		AppRun.screenshot(main, "39-messages-tab");

		main.findViewById(R.id.message_page_ring_layout).performClick();
		MessageActivity notices = AppRun.next(MessageActivity.class);
		final ViewGroup holder = (ViewGroup) notices.findViewById(R.id.mymessage_infor_list);
		assertTrue(AppRun.waitFor(() -> holder.getChildAt(0) instanceof AdapterView
				&& AppRun.rows((AdapterView<?>) holder.getChildAt(0)).contains("摄影师关注了你"), 8000));
		AppRun.screenshot(notices, "39-notices");

		main.findViewById(R.id.main_page_btn_home).performClick();
		main.findViewById(R.id.main_page_btn_message).performClick();
		assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.message_page_ring_tip).getVisibility() == View.GONE, 8000));
	}

	/** A chat link that arrives before the IM is connected goes back to the splash instead of an empty chat. */
	@Test
	public void chatBeforeImConnectedReturnsToSplash() throws Exception {
		PhotoApplication.getInstance().ready = false;
		Intent open = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("rong://com.obmevia.photo/conversation/private?targetId=2&title=Bob"));
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		assertTrue(AppRun.waitFor(() -> chat.isFinishing(), 5000));
		AppRun.next(WelcomeActivity2.class);
	}
}
