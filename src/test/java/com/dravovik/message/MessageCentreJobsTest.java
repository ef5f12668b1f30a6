/*
 * Tests the message centre against a ShopServer that is started before each test and handed to
 * App.stop after it. Each test starts the app, logs a user in and taps the myself tab, which
 * triggers the fetch. It then waits on the server's cards.lastIds or on ProductService's local
 * unread counts. The first test checks that two users on one phone keep separate unread counts,
 * the grouped list, the detail screen, and a read lowering the count and badge. The second checks
 * that a fetch brings only messages past the last id that belong to the user or to everyone.
 */
package com.dravovik.message;

import static com.dravovik.start.App.text;
import static com.dravovik.start.App.next;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.bean.MessageCentre;
import com.dravovik.db.ProductService;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.isgoshoping.SettingActivity;
import com.dravovik.start.App;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shopserver.ShopServer;

/** The message centre job, from the app's start against the stub shop server. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreJobsTest {

	/**
	 * Replaced before every test, so no test sees another's cards or lastIds.
	 */
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopServer.start();
	}

	@After
	public void stopServer() throws Exception {
		App.stop(server);
	}

	/** The myself tab again: it asks for the user's data (and the unread count) anew. */
	static TextView myselfBadge(MainActivity main) {
		main.findViewById(R.id.main_activity_myself).performClick();
		App.settle();
		// Read after App.settle so the count the tab asked for has already reached the badge.
		return (TextView) main.findViewById(R.id.bv_center_messsage_num);
	}

	@Test
	public void messagesAreFetchedListedAndRead() throws Exception {
		MainActivity main = App.start();
		ProductService db = new ProductService(main);
		// another user's messages on the same phone first: 3 for everyone
		App.logIn("customer", "isgo1002");
		main.findViewById(R.id.main_activity_myself).performClick();
		// The wait is on the local database: three unread rows stored for u1002 show that this
		// user's fetch finished before logging out.
		App.waitFor("the other user's messages", () -> db.getMessageNumByStatus(0, "u1002") == 3);
		// Logging out goes through the button of a freshly built SettingActivity, with the main
		// activity left as it was.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.activity_setting_unlogin).performClick();
		App.logIn("member", "isgo1001");
		main.findViewById(R.id.main_activity_myself).performClick();
		// lastIds holds the last message id the app reported for each user; reaching 4 for u1001
		// means all four messages were stored and acknowledged.
		App.waitFor("messages stored and the last id told", () -> server.cards.lastIds.getOrDefault("u1001", 0) == 4);
		assertEquals(4, db.getMessageNumByStatus(0, "u1001"));
		TextView badge = myselfBadge(main);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("4", badge.getText().toString());
		// The server counts unread as messages past the reported last id, so it is 0 here while
		// the local badge still shows 4.
		assertEquals(0, server.cards.unread("u1001"));

		main.findViewById(R.id.rl_myself_message).performClick();
		MessageCategoryOneActivity groups = next(main, MessageCategoryOneActivity.class);
		ListView list = groups.findViewById(R.id.lv_message_category_one);
		// The adapter arrives after the local query, so the wait covers both a null adapter and a
		// list that is not yet full; 3 is the number of groups, not of messages.
		App.waitFor("the message list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		View systemRow = list.getAdapter().getView(0, null, list);
		assertEquals("系统消息", text(systemRow, R.id.tv_msg_category_one_tittle));
		assertEquals("我们更新了隐私政策，请在设置中查看。", text(systemRow, R.id.tv_msg_category_one_content));
		assertEquals("会员专享券已到账", text(list.getAdapter().getView(1, null, list), R.id.tv_msg_category_one_tittle));

		// Position 0 is the group whose first row reads as checked above; next() gives the screen
		// this tap started.
		list.performItemClick(null, 0, 0);
		MessageCategoryTwoActivity system = next(groups, MessageCategoryTwoActivity.class);
		ListView sysList = system.findViewById(R.id.lv_message_category_two);
		assertEquals(2, sysList.getAdapter().getCount());
		sysList.performItemClick(null, 1, 1);
		MessageDetailActivity detail = next(system, MessageDetailActivity.class);
		assertEquals("系统升级通知", ((TextView) detail.findViewById(R.id.tv_top_tittle)).getText().toString());
		assertEquals("商城将于本周六凌晨升级，期间暂停下单。", ((TextView) detail.findViewById(R.id.tv_message_detail)).getText().toString());

		// Opening one message in the detail screen marks it read locally: 4 becomes 3 for u1001,
		// and the badge follows.
		assertEquals(3, db.getMessageNumByStatus(0, "u1001"));
		assertEquals("3", myselfBadge(main).getText().toString());

		// the other user's copy stays unread
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.activity_setting_unlogin).performClick();
		App.logIn("customer", "isgo1002");
		main.findViewById(R.id.main_activity_myself).performClick();
		App.settle();
		assertEquals(3, db.getMessageNumByStatus(0, "u1002"));
		assertEquals("3", myselfBadge(main).getText().toString());
	}

	@Test
	public void onlyTheUsersMessagesAfterTheLastIdAreFetched() throws Exception {
		MainActivity main = App.start();
		App.logIn("member", "isgo1001");
		main.findViewById(R.id.main_activity_myself).performClick();
		App.waitFor("the first fetch", () -> server.cards.lastIds.getOrDefault("u1001", 0) == 4);
		// Adds mid 5 with an empty userId and mid 6 for u1002. deepCopy keeps message 1, which the
		// server already holds, unchanged.
		for (String[] m : new String[][] { { "5", "" }, { "6", "u1002" } }) {
			JsonObject message = server.cards.messages.get(1).deepCopy();
			message.addProperty("mid", m[0]);
			message.addProperty("userId", m[1]);
			server.cards.messages.add(message);
		}
		// Only mid 5 counts for u1001, since mid 6 belongs to u1002: 1 unread.
		assertEquals(1, server.cards.unread("u1001"));
		main.findViewById(R.id.main_activity_myself).performClick();
		// The last id becomes 5, not 6, because mid 6 is not fetched for u1001.
		App.waitFor("the second fetch", () -> server.cards.lastIds.get("u1001") == 5);
		List<MessageCentre.MessageChild> stored = new ProductService(main).getCenterMessages("u1001");
		// Four messages from the first fetch plus mid 5 make 5 rows, and mid 5 comes first in the
		// stored list.
		assertEquals(5, stored.size());
		assertEquals("5", stored.get(0).mid);
	}
}
