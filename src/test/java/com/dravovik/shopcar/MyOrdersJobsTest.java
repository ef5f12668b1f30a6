/*
 * Drives the My orders screen end to end under Robolectric against a stub ShopServer that is
 * started fresh for each test and stopped after it. Each test reaches the screen as a user does:
 * start the app, log in, then tap the myself tab's first row. It waits for a tab's page through
 * the pager's fragment tag, reads order numbers and texts off the visible view tree, and checks
 * the server's stored orders and cart afterwards. Robolectric only records the activities the app
 * starts, so open and details build them from the recorded intent. The no-argument
 * ordersFromMyself must run first, because it sets the main field that later steps read.
 */
package com.dravovik.shopcar;

import static com.dravovik.start.App.text;
import static com.dravovik.start.App.confirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.fragment.ShopCarFragmen;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.start.App;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

/**
 * My orders from the app's start, logged in as the seeded member u1001, whose seeded
 * orders are O1001 finished, O1002 failed, O1003 cancelled, O1004 to receive, O1005 and O1006
 * unpaid (pay order ids PO1001...); O1007 is another user's. The screen is tall so that a tab's whole page shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class MyOrdersJobsTest {

	/**
	 * Replaced in every test, and the tests change its orders directly to stand for changes made
	 * on the shop's side while a list is on screen.
	 */
	private ShopServer server;
	/**
	 * Set only by the no-argument ordersFromMyself. The buy-again tests read it after My orders
	 * has finished, to reach the cart tab or to open My orders again.
	 */
	private MainActivity main;

	@Before
	public void startServer() throws Exception {
		// Starting here rather than once per class gives each test the seeded orders, untouched by
		// earlier tests' cancels, deletes and copies.
		server = ShopServer.start();
	}

	@After
	public void stopServer() throws Exception {
		// App.stop lets this test's requests and timers end before the server goes, so no late
		// callback lands in the next test.
		App.stop(server);
	}

	/** A tab per state lists that state's orders, the all tab pages on scroll; the order-done screen opens tab 2. */
	@Test
	public void tabsListEachStatePagingOnScroll() throws Exception {
		// With five copies stored, member has 11 orders of their own (O1007 is another user's).
		// The shows calls below expect the copies as O1008 to O1012, listed newest first.
		for (int i = 0; i < 5; i++) { // five more unpaid orders, as checkout creates them
			server.orders.create(server.orders.find("u1001", "PO1005").deepCopy());
		}
		MyOrdersActivity orders = ordersFromMyself().get();
		View all = page(orders, 0);
		// The first page holds ten of the 11 orders, newest first and without O1007, so O1001 is
		// left for the second page.
		shows(all, "O1012", "O1011", "O1010", "O1009", "O1008", "O1006", "O1005", "O1004", "O1003", "O1002");
		assertTrue(texts(all).containsAll(Arrays.asList("待收货", "已取消", "订单失败", "配送中")));
		// Dragging up past the footer loads the next page, which appends O1001 at the end.
		pullUp(all);
		shows(all, "O1012", "O1011", "O1010", "O1009", "O1008", "O1006", "O1005", "O1004", "O1003", "O1002", "O1001");
		pullUp(all);
		// A third page has nothing to add, so only the footer's no-more text changes.
		App.waitFor("no more", () -> texts(all).contains("没有更多数据啦"));

		orders.findViewById(R.id.rl_orders_pay).performClick();
		View unpaid = page(orders, 1);
		shows(unpaid, "O1012", "O1011", "O1010", "O1009", "O1008", "O1006", "O1005");
		// Seven unpaid orders (O1005, O1006 and the five copies) each carry one 去支付 button. A
		// count of 7 means no other row offers it.
		assertEquals(7, count(texts(unpaid), "去支付"));
		orders.findViewById(R.id.rl_orders_complete).performClick();
		View done = page(orders, 3);
		shows(done, "O1001");
		assertTrue(texts(done).containsAll(Arrays.asList("已完成", "再次购买", "137.00")));

		// paid: the order-done screen's 完成 opens My orders on its tab 2, 待收货
		Activity over = Robolectric.buildActivity(OverOrderActivity.class).setup().get();
		over.findViewById(R.id.tv_top_right).performClick();
		MyOrdersActivity receive = open(MyOrdersActivity.class, over).get();
		assertTrue(over.isFinishing());
		// The selected tab is told apart only by its title's text colour.
		assertEquals(Color.parseColor("#4CCDC2"), ((TextView) receive.findViewById(R.id.tv_orders_receive)).getCurrentTextColor());
		View toReceive = page(receive, 2);
		shows(toReceive, "O1004");
		assertTrue(texts(toReceive).contains("配送中"));
	}

	/** A row opens its details: address, pay way, invoice, products and amounts. */
	@Test
	public void orderDetailsShowTheOrder() throws Exception {
		MyOrdersActivity orders = ordersFromMyself().get();
		orders.findViewById(R.id.rl_orders_complete).performClick();
		View done = page(orders, 3);
		App.waitForPicture("a row's picture", done.findViewById(R.id.iv_order_goods_thumbnail1));
		tapRow(done, "O1001");
		Activity details = details(orders, "O1001");
		assertEquals("已完成", text(details, R.id.tv_order_state));
		App.waitForPicture("a product's picture", details.findViewById(R.id.lv_show_product).findViewById(R.id.iv_item_single_icon));
		assertEquals("收货人:王会员", text(details, R.id.tv_take_order_name));
		assertEquals("13800000001", text(details, R.id.tv_take_order_phone));
		assertEquals("收货地址: 北京市朝阳区建国路88号", text(details, R.id.tv_take_order_address));
		assertEquals("在线支付", text(details, R.id.tv_select_pay_way));
		assertEquals("开具发票", text(details, R.id.tv_select_invoice));
		assertEquals("工作日、双休日与节假日均可送货", text(details, R.id.tv_select_dispatching_time));
		assertTrue(texts(details.findViewById(R.id.lv_show_product)).containsAll(Arrays.asList(
				"充电宝", "颜色:白色", "尺码:10000mAh", "￥129.00", "×1", "矿泉水", "尺码:12瓶", "￥24.00", "×2")));
		// 129.00 + 2 × 24.00 = 177.00 for the goods, plus 10.00 postage and less the 50.00 gift
		// card, gives the 137.00 real price that the finished tab's row also shows.
		assertEquals("￥177.00", text(details, R.id.tv_goods_price));
		assertEquals("￥10.00", text(details, R.id.tv_postage_change));
		assertEquals("￥50.00", text(details, R.id.tv_gift_card_price));
		assertEquals("￥137.00", text(details, R.id.tv_real_price));
		assertEquals("2024-04-02 09:15:00", text(details, R.id.tv_order_time));
		// The same tv_cancle_order button reads 删除订单 on a finished order; on an unpaid one it
		// reads 取消订单, as the next test checks.
		assertEquals("删除订单", text(details, R.id.tv_cancle_order));
		assertEquals("再次购买", text(details, R.id.tv_commit_order_bt));
	}

	/** Cancel an unpaid order, then delete it (now cancelled) from the all tab; the lists follow. */
	@Test
	public void cancelUnpaidThenDeleteCancelled() throws Exception {
		ActivityController<MyOrdersActivity> controller = ordersFromMyself();
		MyOrdersActivity orders = controller.get();
		orders.findViewById(R.id.rl_orders_pay).performClick();
		View unpaid = page(orders, 1);
		shows(unpaid, "O1006", "O1005");
		tapRow(unpaid, "O1005");
		// Stopping the list while the details screen is in front is what Android would do.
		// restart().resume() afterwards lets the list reload, and shows then waits for that.
		controller.pause().stop();
		Activity details = details(orders, "O1005");
		assertEquals("取消订单", text(details, R.id.tv_cancle_order));
		details.findViewById(R.id.tv_cancle_order).performClick();
		confirm();
		App.waitFor("cancel", details::isFinishing);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("QXORDER", server.orders.find("u1001", "PO1005").get("state").getAsString());
		controller.restart().resume();
		// After the resume the unpaid tab no longer holds O1005.
		shows(unpaid, "O1006");

		orders.findViewById(R.id.rl_orders_all).performClick();
		View all = page(orders, 0);
		// The all tab was loaded before the cancel, so it is pulled down to refresh.
		pullDown(all);
		// O1003, also cancelled, lists below O1005, so the first 已取消 in screen order is O1005's
		// label only once the refresh has landed. Before that it is O1003's, far further down.
		App.waitFor("O1005 cancelled", () -> texts(all).indexOf("已取消") == texts(all).indexOf("O1005") + 1);
		tapRow(all, "O1005");
		controller.pause().stop();
		details = details(orders, "O1005");
		assertEquals("已取消", text(details, R.id.tv_order_state));
		details.findViewById(R.id.tv_cancle_order).performClick();
		confirm();
		App.waitFor("delete", details::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(server.orders.find("u1001", "PO1005"));
		controller.restart().resume();
		// Expected rows after the delete: neither O1005 nor O1007 is listed.
		shows(all, "O1006", "O1004", "O1003", "O1002", "O1001");
	}

	/** 再次购买 on a finished order's row puts its products into the cart, and the cart tab shows them. */
	@Test
	public void buyAgainFillsTheCart() throws Exception {
		MyOrdersActivity orders = ordersFromMyself().get();
		orders.findViewById(R.id.rl_orders_complete).performClick();
		View done = page(orders, 3);
		shows(done, "O1001");
		// The button is found by climbing from the row's order number to the row itself, not by
		// its id alone, because every row has one.
		View again = nextButton(done, "O1001");
		assertEquals("再次购买", ((TextView) again).getText().toString());
		again.performClick();
		// Buying again finishes My orders, leaving MainActivity, whose current fragment must then
		// be the cart.
		App.waitFor("buy again", orders::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("P111", "P116"), cart());
		assertTrue(main.getMyFragment() instanceof ShopCarFragmen);
		View cartTab = main.getMyFragment().getView();
		App.waitFor("cart tab rows", () -> texts(cartTab).containsAll(Arrays.asList("充电宝", "矿泉水")));
	}

	/** 去支付 on an unpaid row, and 立即支付 in an unpaid order's details, open the online pay screen for it. */
	@Test
	public void payUnpaidFromRowOrDetails() throws Exception {
		MyOrdersActivity orders = ordersFromMyself().get();
		orders.findViewById(R.id.rl_orders_pay).performClick();
		View unpaid = page(orders, 1);
		shows(unpaid, "O1006", "O1005");
		View pay = nextButton(unpaid, "O1006");
		assertEquals("去支付", ((TextView) pay).getText().toString());
		pay.performClick();
		Activity online = open(OnLinePayActivity.class, orders).get();
		assertEquals("PO1006", text(online, R.id.tv_pay_order_number));
		// The row's path shows two decimals here, while the details path below expects ￥199.0 for
		// PO1005.
		assertEquals("￥245.00", text(online, R.id.tv_pay_price));

		tapRow(unpaid, "O1005");
		Activity details = details(orders, "O1005");
		assertEquals("立即支付", text(details, R.id.tv_commit_order_bt));
		details.findViewById(R.id.tv_commit_order_bt).performClick();
		online = open(OnLinePayActivity.class, details).get();
		assertEquals("PO1005", text(online, R.id.tv_pay_order_number));
		assertEquals("￥199.0", text(online, R.id.tv_pay_price));
		// Only opening the pay screen leaves the stored order's state at DSKORDER.
		assertEquals("DSKORDER", server.orders.find("u1001", "PO1005").get("state").getAsString());
	}

	/**
	 * Where the shop has moved an order on since the list was loaded, cancel and delete are refused
	 * with the messages the code gives for those flags; the details screen stays. An order gone
	 * meanwhile shows no details, and 立即支付 opens nothing.
	 */
	@Test
	public void refusedCancelAndDeleteShowTheirMessages() throws Exception {
		MyOrdersActivity orders = ordersFromMyself().get();
		orders.findViewById(R.id.rl_orders_pay).performClick();
		View unpaid = page(orders, 1);
		shows(unpaid, "O1006", "O1005");
		// The list still shows O1006, but the server's next lookup finds nothing.
		server.orders.orders.remove(server.orders.find("u1001", "PO1006")); // deleted meanwhile
		tapRow(unpaid, "O1006");
		// open is used rather than details because no order number ever appears on this screen.
		Activity gone = open(OrderDetailsActivity.class, orders).get();
		App.settle(); // the shop answers that it has no such order
		gone.findViewById(R.id.tv_commit_order_bt).performClick();
		// Null means tapping 立即支付 recorded no started activity.
		assertNull(shadowOf(gone).getNextStartedActivity());
		// The list and the details were loaded as unpaid, so the screen still offers cancel, while
		// the server now holds DSHORDER.
		server.orders.find("u1001", "PO1005").addProperty("state", "DSHORDER"); // paid meanwhile
		tapRow(unpaid, "O1005");
		Activity details = details(orders, "O1005");
		details.findViewById(R.id.tv_cancle_order).performClick();
		confirm();
		// String.valueOf turns the toast's CharSequence into a String so that equals can match it.
		App.waitFor("refused cancel", () -> "订单不可被取消".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(details.isFinishing());
		assertEquals("DSHORDER", server.orders.find("u1001", "PO1005").get("state").getAsString());

		orders.findViewById(R.id.rl_orders_complete).performClick();
		View done = page(orders, 3);
		shows(done, "O1001");
		// The finished order's stored state changes after its row was loaded, so the delete
		// offered on screen meets a different state on the server.
		server.orders.find("u1001", "PO1001").addProperty("state", "DSHORDER");
		tapRow(done, "O1001");
		details = details(orders, "O1001");
		details.findViewById(R.id.tv_cancle_order).performClick();
		confirm();
		App.waitFor("refused delete", () -> "订单不可被删除".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(details.isFinishing());
		assertTrue(server.orders.find("u1001", "PO1001") != null);
	}

	/** A failed order (SBORDER) shows 再次购买 and 删除订单 in its details, and both act as for a finished one. */
	@Test
	public void failedOrderDetailsBuyAgainAndDelete() throws Exception {
		MyOrdersActivity orders = ordersFromMyself().get();
		View all = page(orders, 0);
		tapRow(all, "O1002");
		Activity details = details(orders, "O1002");
		assertEquals("订单失败", text(details, R.id.tv_order_state));
		assertEquals("再次购买", text(details, R.id.tv_commit_order_bt));
		details.findViewById(R.id.tv_commit_order_bt).performClick();
		// Buying again from the details screen finishes both it and My orders, as the next two
		// checks show.
		App.waitFor("buy again", details::isFinishing);
		assertEquals(Arrays.asList("P107"), cart());
		assertTrue(orders.isFinishing());

		// The second visit reuses the running MainActivity and its login; going through the
		// no-argument form would start and log in again.
		orders = ordersFromMyself(main).get();
		tapRow(page(orders, 0), "O1002");
		details = details(orders, "O1002");
		assertEquals("删除订单", text(details, R.id.tv_cancle_order));
		details.findViewById(R.id.tv_cancle_order).performClick();
		confirm();
		App.waitFor("delete", details::isFinishing);
		assertNull(server.orders.find("u1001", "PO1002"));
	}

	// ---- steps a user takes

	/** The app from its start, logged in as member; the myself tab's orders row opens My orders. */
	private ActivityController<MyOrdersActivity> ordersFromMyself() throws InterruptedException {
		// The only place main is assigned.
		main = App.start();
		App.logIn("member", "isgo1001");
		return ordersFromMyself(main);
	}

	/**
	 * Takes MainActivity so that a test can open My orders again without restarting the app or
	 * logging in.
	 */
	private static ActivityController<MyOrdersActivity> ordersFromMyself(MainActivity main) {
		main.findViewById(R.id.main_activity_myself).performClick();
		// The myself fragment's list must be laid out before its first child can be read.
		ShadowLooper.idleMainLooper();
		ListView rows = main.findViewById(R.id.fragment_myself_listview);
		// Position 0 is the orders row. The same view and position are passed, as a real tap would
		// pass them.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return open(MyOrdersActivity.class, main);
	}

	/** Builds the screen that from started, as Android would. */
	private static <T extends Activity> ActivityController<T> open(Class<T> type, Activity from) {
		// Each call takes one recorded start off Robolectric's queue, so open must be called once
		// for each screen the app started, in order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the lifecycle up to a resumed, visible activity, which starts the screen's
		// first request.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The details screen a tapped row started, once the order has arrived. */
	private static Activity details(Activity from, String orderId) {
		Activity details = open(OrderDetailsActivity.class, from).get();
		// The header reads 订单号: followed by the id only after the order has arrived from the
		// server.
		App.waitFor("details of " + orderId, () -> ("订单号:" + orderId).equals(text(details, R.id.tv_order_number)));
		return details;
	}

	/** The view of the tab's page once its first answer has arrived. */
	private static View page(MyOrdersActivity orders, int tab) {
		// FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, which is
		// how a page's fragment is found. For example, tab 3 on the pager gives
		// android:switcher:<id>:3.
		String tag = "android:switcher:" + R.id.my_orders_pager + ":" + tab;
		App.waitFor("tab " + tab, () -> {
			Fragment f = orders.getSupportFragmentManager().findFragmentByTag(tag);
			View v = f == null ? null : f.getView();
			// A page counts as loaded once its list has an adapter or its empty-state view is
			// shown; before that the fragment may exist with no view.
			return v != null && (((ListView) v.findViewById(android.R.id.list)).getAdapter() != null
					|| v.findViewById(R.id.orders_empty_state).isShown());
		});
		// Looked up again because the waiting lambda cannot hand its view out.
		return orders.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Waits until the page shows these order numbers, in this order. */
	private static void shows(View page, String... orderIds) {
		List<String> expected = Arrays.asList(orderIds);
		try {
			App.waitFor("orders " + expected, () -> orderIds(page).equals(expected));
		} catch (AssertionError timedOut) {
			// On a timeout the ids are compared once more, so the failure shows expected against
			// shown rather than only the timeout text.
			assertEquals(expected, orderIds(page));
		}
	}

	/** Taps the order's row. */
	private static void tapRow(View page, String orderId) {
		View v = find(page, orderId);
		// The order number's TextView is not clickable itself, so the climb stops at the first
		// ancestor with a click listener, which is the row.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** The action button (去支付, 再次购买, ...) of the order's row. */
	private static View nextButton(View page, String orderId) {
		// The loop has no end test: it stops at the first ancestor whose subtree holds
		// tv_order_item_next, which is the row holding this order number.
		for (View v = find(page, orderId);; v = (View) v.getParent()) {
			View button = v.findViewById(R.id.tv_order_item_next);
			if (button != null) {
				return button;
			}
		}
	}

	/** Scrolls to the end and drags the list up past its footer. */
	private static void pullUp(View page) {
		ListView list = page.findViewById(android.R.id.list);
		// Selecting the last item brings the footer into view, and the idle lays it out before the
		// drag starts.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		// Starts 10 px above the list's bottom and moves 900 px up.
		drag(list, list.getHeight() - 10, -900);
	}

	/** Drags the list down past its header. */
	private static void pullDown(View page) {
		// Starts 10 px below the top and moves 900 px down, past the header.
		drag(page.findViewById(android.R.id.list), 10, 900);
	}

	private static void drag(View list, int y, int by) {
		App.drag(list, 100, y, by);
		ShadowLooper.idleMainLooper();
	}

	/** Taps 确定 on the confirm dialog. */
	/** The productNos in member's server cart. */
	private List<String> cart() {
		// Read from the server's store rather than the screen, in the server's row order.
		List<String> products = new ArrayList<>();
		for (JsonObject row : server.carts.cart("u1001")) {
			products.add(row.get("productNo").getAsString());
		}
		return products;
	}

	// ---- reading the screen

	private static List<String> orderIds(View page) {
		List<String> ids = new ArrayList<>();
		for (String text : texts(page)) {
			// Only texts made of O and digits count as order numbers, so prices, states and
			// buttons are skipped.
			if (text.matches("O\\d+")) {
				ids.add(text);
			}
		}
		return ids;
	}

	private static int count(List<String> texts, String text) {
		int n = 0;
		for (String t : texts) {
			n += t.equals(text) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Depth-first, and only over shown TextViews, so it returns the first visible view whose text
	 * equals text exactly, or null.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts shown under the view, in order. */
	private static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		texts(view, out);
		return out;
	}

	private static void texts(View view, List<String> out) {
		// A hidden view ends the walk for its whole subtree, so gone states and off-screen pages
		// add nothing.
		if (!view.isShown()) {
			return;
		}
		// Empty TextViews are left out; the rest are added in depth-first child order, which
		// follows the screen's top-to-bottom order for these lists.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
