/*
 * Drives the benefit card and service card binding screens through the app's UI, run under
 * Robolectric against a ShopServer that is started before each test and stopped after it. The
 * helpers chain together: myselfTab logs in and waits for the user's data, benefitRow fetches that
 * data again and taps the list's third row, and bind types a card and password and returns the
 * toast that follows. Each test checks the toast and also the server's account and card records,
 * so it covers what the app sent as well as what it showed. Some tests skip the tab and build the
 * bind activity directly once logged in.
 */
package com.dravovik.benefit;

import static com.dravovik.start.App.next;
import static com.dravovik.start.App.text;
import static com.dravovik.start.App.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.service.BindServiceCardActivity;
import com.dravovik.start.App;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The benefit (union) card and service card jobs, from the app's start against the stub shop server. */
@RunWith(RobolectricTestRunner.class)
public class CardsJobsTest {

	/**
	 * A new server for each test; tests change its state (a cleared mobile, codeMillis), and
	 * App.stop ends it after the test.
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

	/** Starts the app, logs in and opens the myself tab, waiting for the user's data from the server. */
	static MainActivity myselfTab(String account, String password) throws Exception {
		MainActivity main = App.start();
		App.logIn(account, password);
		main.findViewById(R.id.main_activity_myself).performClick();
		// A non-null customer type is the sign that the tab's fetch has finished; without this
		// wait, later taps would race that fetch.
		App.waitFor("the user's data", () -> App.application().getCustomerType() != null);
		return main;
	}

	/** Taps the myself tab's benefit card row (after the tab has fetched the user's data anew). */
	static void benefitRow(MainActivity main) {
		// Clearing the type first means the wait below can only pass after a new fetch. The row
		// tap then follows the current binding state: once a card is bound, the same row opens the
		// details screen instead of the bind screen.
		App.application().setCustomerType(null);
		main.findViewById(R.id.main_activity_myself).performClick();
		App.waitFor("the user's data", () -> App.application().getCustomerType() != null);
		((ListView) main.findViewById(R.id.fragment_myself_listview)).performItemClick(null, 2, 2);
	}

	/** Types the card and password and taps bind; returns the toast. */
	static String bind(BindBenefitCardActivity bind, String card, String password) {
		// Without the reset, the wait below could end on an earlier call's toast and return the
		// old answer.
		ShadowToast.reset();
		type(bind, R.id.et_card_number, card);
		type(bind, R.id.et_pwd_number, password);
		bind.findViewById(R.id.tv_bind_card).performClick();
		App.waitFor("the bind answer", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void benefitCardNotBoundIsBoundWithTheSmsCode() throws Exception {
		// the member's account has no phone on record, so the screen asks for one and its SMS code
		server.accounts.user("u1001").addProperty("mobile", "");
		// Because the mobile was blanked above, the bind screen must show the phone row and ask
		// for an SMS code.
		MainActivity main = myselfTab("member", "isgo1001");
		benefitRow(main);
		BindBenefitCardActivity bind = next(main, BindBenefitCardActivity.class);
		assertEquals(View.VISIBLE, bind.findViewById(R.id.rl_phone_number).getVisibility());
		type(bind, R.id.et_phone_number, "13800000001");
		bind.findViewById(R.id.benefit_send_message_button).performClick();
		App.waitFor("the SMS code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the code the server issued for that phone, so the test never needs to know how
		// codes are made.
		type(bind, R.id.et_random_number, server.accounts.codes.get("13800000001").get("code").getAsString());

		// The wrong password is refused, but the typed SMS code stays good: the next call with the
		// same code succeeds.
		assertEquals("卡号或密码错误", bind(bind, "6228000000000002", "123456"));
		assertEquals("绑定成功", bind(bind, "6228000000000002", "654321"));
		assertTrue(bind.isFinishing());
		assertEquals(BenefitCardDetailsActivity.class.getName(),
				Shadows.shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		// The server links both ways: the card holds the user id and the typed phone, and the user
		// holds the card number.
		JsonObject card = server.cards.unionCard("6228000000000002");
		assertEquals("u1001", card.get("userid").getAsString());
		assertEquals("13800000001", card.get("telphone").getAsString());
		assertEquals("6228000000000002", server.accounts.user("u1001").get("unionCardNo").getAsString());

		// With the data fetched again, the same row now opens the details screen for the bound
		// card.
		benefitRow(main);
		BenefitCardDetailsActivity details = next(main, BenefitCardDetailsActivity.class);
		App.waitFor("the card", () -> text(details, R.id.tv_card_number).equals("6228000000000002"));
		assertEquals("421.0", text(details, R.id.tv_content_num));
	}

	@Test
	public void benefitBindingRefusesBadCodesAndCards() throws Exception {
		// The phone is cleared again, so the phone and code path is the one tested.
		server.accounts.user("u1001").addProperty("mobile", "");
		myselfTab("member", "isgo1001");
		BindBenefitCardActivity bind = Robolectric.buildActivity(BindBenefitCardActivity.class).setup().get();
		type(bind, R.id.et_phone_number, "13800000001");
		// A phone has been typed but no code has been requested yet, so bind is refused before any
		// card is checked.
		assertEquals("请输入验证码", bind(bind, "6228000000000002", "654321"));
		bind.findViewById(R.id.benefit_send_message_button).performClick();
		App.waitFor("the SMS code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		String code = server.accounts.codes.get("13800000001").get("code").getAsString();
		// Chooses a code that surely differs from the issued one: 111111 if the issue was 000000,
		// otherwise 000000.
		type(bind, R.id.et_random_number, code.equals("000000") ? "111111" : "000000");
		assertEquals("验证码输入有误", bind(bind, "6228000000000002", "654321"));
		type(bind, R.id.et_random_number, code);
		assertEquals("请输入6位密码", bind(bind, "6228000000000002", "65432"));
		// Each card number reaches a different server refusal: 0009 is unknown, 0001 is already
		// bound, 0003 is cancelled.
		assertEquals("卡号不存在", bind(bind, "6228000000000009", "654321"));
		assertEquals("卡号已被绑定", bind(bind, "6228000000000001", "123456"));
		assertEquals("卡号已被注销", bind(bind, "6228000000000003", "111111"));
		// A codeMillis of 0 makes the code just issued count as expired.
		server.accounts.codeMillis = 0;
		assertEquals("验证码已过期", bind(bind, "6228000000000002", "654321"));
		// After every refusal, neither the user nor the card records a binding.
		assertEquals("", server.accounts.user("u1001").get("unionCardNo").getAsString());
		assertEquals("", server.cards.unionCard("6228000000000002").get("userid").getAsString());
	}

	@Test
	public void aKnownPhoneBindsWithoutACode() throws Exception {
		// The staff account has a phone on record (13800000003, as checked below), so the phone
		// row is GONE and no code is asked for.
		myselfTab("staff", "isgo1003");
		BindBenefitCardActivity bind = Robolectric.buildActivity(BindBenefitCardActivity.class).setup().get();
		assertEquals(View.GONE, bind.findViewById(R.id.rl_phone_number).getVisibility());
		assertEquals("绑定成功", bind(bind, "6228000000000002", "654321"));
		assertEquals("13800000003", server.cards.unionCard("6228000000000002").get("telphone").getAsString());
		assertEquals("6228000000000002", server.accounts.user("u1003").get("unionCardNo").getAsString());
	}

	/** Drags the list up past its footer and lets go, as a user asks for the next page. */
	static void pullUp(ListView list) {
		// Selecting the last row and settling lays out the footer before the drag; the drag then
		// moves 2700 px upward from (100, 700).
		list.setSelection(list.getCount() - 1);
		App.settle();
		App.drag(list, 100, 700, -2700);
	}

	@Test
	public void benefitCardDetailsShowTheBalanceAndPageTheHistory() throws Exception {
		MainActivity main = myselfTab("customer", "isgo1002");
		benefitRow(main);
		BenefitCardDetailsActivity details = next(main, BenefitCardDetailsActivity.class);
		ListView history = details.findViewById(R.id.lv_history);
		// The wait is on the adapter's count, not on the server's 12 records; the newest entry
		// below is read at position 1.
		App.waitFor("the first page", () -> history.getAdapter() != null && history.getAdapter().getCount() == 12);
		assertEquals("6228000000000001", text(details, R.id.tv_card_number));
		assertEquals("343.5", text(details, R.id.tv_content_num));
		View newest = history.getAdapter().getView(1, null, history);
		assertEquals("月度减扣", ((TextView) newest.findViewById(R.id.tv_consume_tittle)).getText().toString());
		assertEquals("24/06/30", ((TextView) newest.findViewById(R.id.tv_consume_time)).getText().toString());

		pullUp(history);
		// The first pull grows the adapter to 14 rows. The second pull adds nothing and shows
		// tv_none_data, while the server's record list stays at 12.
		App.waitFor("the second page", () -> history.getAdapter().getCount() == 14);
		pullUp(history);
		App.waitFor("the end of the history", () -> details.findViewById(R.id.tv_none_data).getVisibility() == View.VISIBLE);
		assertEquals(14, history.getAdapter().getCount());
		assertEquals(12, server.cards.unionCard("6228000000000001").getAsJsonArray("records").size());
	}

	@Test
	public void serviceCardIsBoundAndABoundCardRefused() throws Exception {
		MainActivity main = myselfTab("member", "isgo1001");
		// The member starts as type GM; a successful service binding changes it to AM.
		assertEquals("GM", App.application().getCustomerType());
		main.findViewById(R.id.rl_myself_service).performClick();
		BindServiceCardActivity bind = next(main, BindServiceCardActivity.class);
		// sc0002 already belongs to u1002, so the bind is refused and u1001's serviceCardNo stays
		// empty.
		type(bind, R.id.et_service_bind, "sc0002");
		bind.findViewById(R.id.tv_bind_card).performClick();
		App.waitFor("the refusal", () -> "卡号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", server.accounts.user("u1001").get("serviceCardNo").getAsString());

		// The padded lowercase input is accepted and stored as SC0001, trimmed and upper-cased.
		type(bind, R.id.et_service_bind, " sc0001 ");
		bind.findViewById(R.id.tv_bind_card).performClick();
		App.waitFor("the binding", () -> bind.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals("SC0001", server.accounts.user("u1001").get("serviceCardNo").getAsString());
		assertEquals("AM", server.accounts.user("u1001").get("customerType").getAsString());
	}

	@Test
	public void aMemberWithAServiceCardIsRefused() throws Exception {
		myselfTab("customer", "isgo1002");
		BindServiceCardActivity bind = Robolectric.buildActivity(BindServiceCardActivity.class).setup().get();
		// No wait is needed here: the empty-input toast is already there right after the click.
		bind.findViewById(R.id.tv_bind_card).performClick();
		assertEquals("请输入服务卡号", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.et_service_bind, "SC0004");
		bind.findViewById(R.id.tv_bind_card).performClick();
		App.waitFor("the refusal", () -> "会员已绑定服务卡".equals(ShadowToast.getTextOfLatestToast()));
		// Card index 3 (SC0004) stays unbound, because u1002 keeps SC0002.
		assertEquals("", server.cards.serviceCards.get(3).get("userid").getAsString());
		assertEquals("SC0002", server.accounts.user("u1002").get("serviceCardNo").getAsString());
	}
}
