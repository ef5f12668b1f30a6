/*
 * Drives the cart, checkout, address book, gift card and payment screens of the shop app under
 * Robolectric, with a ShopServer started before each test and stopped after it. Tests seed server
 * state directly through server.carts, server.addresses, server.catalog and server.giftCards, log
 * in as the member whose records sit under u1001, then act on the screens and check both the shown
 * texts and the server's records. Screens the app starts are built from the intents it sent, found
 * by the private next, and their results are handed back with receiveResult, since Robolectric
 * does not run started activities on its own. Helpers find list rows by a text, drive the region
 * wheels and the swipe menu with raw touch events, and tap the confirm dialog.
 */
package com.dravovik.shopcar;

import static com.dravovik.start.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.data.DetailsData;
import com.dravovik.db.ProductService;
import com.dravovik.isgoshoping.LoginActivity;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.start.App;
import com.example.payment.PaymentService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The cart, checkout, address book, gift card and pay jobs, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class CartCheckoutJobsTest {

	/**
	 * A new server for each test keeps carts, addresses, cards and orders of one job out of the
	 * next.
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

	// ---- helpers ----

	/** The cart row (or any list row) whose view with nameId shows name. */
	private static View row(ListView list, int nameId, String name) {
		// Only laid-out rows are searched; null means no row shows the name, which the waits use
		// to see a deleted row gone.
		for (int i = 0; i < list.getChildCount(); i++) {
			View name_ = list.getChildAt(i).findViewById(nameId);
			if (name_ instanceof TextView && name.equals(((TextView) name_).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Turns the picker's wheel with a finger until entry is in its middle, and holds it there (no fling). */
	public static void spin(Activity screen, int picker, String entry) {
		// Settling first gives the wheel and its rows their sizes, which the touch path below is
		// computed from.
		App.settle(); // the picker is laid out
		// The wheel is the picker's first child, a ListView whose rows are TextViews.
		ListView wheel = (ListView) ((ViewGroup) screen.findViewById(picker)).getChildAt(0);
		View row = null;
		for (int i = 0; i < wheel.getChildCount(); i++) {
			// The entry must be among the laid-out rows, or row stays null; when several match,
			// the last one is used.
			if (entry.equals(((TextView) wheel.getChildAt(i)).getText().toString())) {
				row = wheel.getChildAt(i);
			}
		}
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		// dy is the distance from the row's centre to the wheel's middle; e.g. a wheel 300 px high
		// has its middle at 150, and a row centred at 210 gives dy = -60, so the finger moves up
		// 60 px and carries the row to the middle.
		float dy = y - (row.getTop() + row.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves 50 ms apart cover dy in tenths, a slow drag the wheel follows row by row.
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		// A last move to the same point 400 ms after the previous one leaves the finger still
		// before it lifts, so the measured velocity is near zero and the wheel does not fling past
		// the entry.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, x, y + dy, 0));
		App.settle(); // the wheel settles on the entry nearest its middle
	}

	/** The cart's free-shipping footer, e.g. "再买63.00元即可包邮". */
	private static String footer(ListView list) {
		// The footer sits below the rows, so the list is scrolled to its last position and the
		// looper run 100 ms for the footer to be laid out; otherwise findViewById misses it.
		list.setSelection(list.getCount() - 1); // scrolled to the end of the list
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		View footer = list.findViewById(R.id.tv_footer_start);
		// An empty string means no footer is laid out; otherwise its three parts are joined, e.g.
		// 再买 + 63.00 + 元即可包邮.
		return footer == null ? "" : text(list, R.id.tv_footer_start) + text(list, R.id.tv_footer_middle) + text(list, R.id.tv_footer_end);
	}

	private static int quantity(ShopServer server, String userId, String productNo) {
		// Reads the server's own cart rows rather than the screen; a product with no row counts 0,
		// which is how deletions are checked.
		for (JsonObject row : server.carts.cart(userId)) {
			if (row.get("productNo").getAsString().equals(productNo)) {
				return row.get("quantity").getAsInt();
			}
		}
		return 0;
	}

	/** A guest puts a product in the local cart, as the details page does. */
	private static void addToLocalCart(Activity activity, String json, int quantity) {
		// The JSON goes through Gson into the same HttpResultDetails the details page receives, so
		// the local row matches one added there by a tap.
		new ProductService(activity).addToShopingCar(new Gson().fromJson(json, DetailsData.HttpResultDetails.class), quantity);
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		// The event is recycled after dispatch, so each call obtains a fresh one.
		ev.recycle();
	}

	/** Swipes the row left to open its menu, then taps the menu's last item (delete). */
	private static void swipeDelete(ListView list, View row) {
		float y = (row.getTop() + row.getBottom()) / 2f;
		float right = list.getWidth() - 20;
		touch(list, MotionEvent.ACTION_DOWN, right, y);
		// Starting 20 px from the right edge, the finger moves left in 40 px steps, eight moves
		// down to 300 px left of that start, far enough to open the row's menu.
		for (float x = right - 20; x >= right - 300; x -= 40) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, right - 300, y);
		App.settle();
		// The tap 10 px from the right edge hits the menu's rightmost item, the delete item.
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
		App.settle();
	}

	/** Taps "确定" on the confirm dialog that DialogUtils shows. */
	private static void confirm() {
		// ShadowDialog keeps the latest shown dialog; the assertion gives a clear message when no
		// dialog came up.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("confirm dialog", dialog);
		dialog.findViewById(R.id.tv_dialog_ok).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next screen the activity started, of this class (earlier ones are passed over). */
	private static Intent next(Activity activity, Class<?> screen) {
		// A one-element array lets the lambda hand the found intent out of the wait.
		Intent[] next = new Intent[1];
		App.waitFor(screen.getSimpleName(), () -> {
			// Every started intent is taken off the queue while looking, so intents of other
			// screens are dropped and a later call sees only those started after; the wait repeats
			// until one of this class turns up.
			for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
					next[0] = i;
					return true;
				}
			}
			return false;
		});
		return next[0];
	}

	/** Opens the cart tab (again) and waits until it shows rows server-side products rows. */
	private static ListView cartTab(MainActivity main, int rows) {
		// Switching to home and back makes the cart tab be entered anew, so it shows the server's
		// current cart.
		main.onViewClick(main.findViewById(R.id.main_activity_home));
		main.onViewClick(main.findViewById(R.id.main_activity_shopecar));
		App.settle();
		ListView list = main.findViewById(R.id.lv_place_order);
		// getCount includes the free-shipping footer, hence rows + 1; a cart of 5 products waits
		// for 6.
		App.waitFor("cart of " + rows, () -> list.getCount() == rows + 1);
		return list;
	}

	/** Taps 去结算 on the cart tab and opens the order screen it starts. */
	private static CommitOrderActivity checkout(MainActivity main) {
		main.findViewById(R.id.tv_place_order).performClick();
		// The order screen is built from the intent the cart tab started, since the tap only
		// records that intent.
		CommitOrderActivity commit = Robolectric.buildActivity(CommitOrderActivity.class, next(main, CommitOrderActivity.class)).setup().get();
		App.settle();
		return commit;
	}

	/** The member, logged in, with one of each product in the server cart, on the cart tab. */
	private MainActivity memberWithCart(String... productNos) throws Exception {
		// The products go into u1001's server cart before the app starts, so the cart tab's first
		// load after login already holds them.
		for (String p : productNos) {
			server.carts.add("u1001", p, 1);
		}
		MainActivity main = App.start();
		App.logIn("member", "isgo1001");
		cartTab(main, productNos.length);
		return main;
	}

	private static int visible(View root, int... ids) {
		int n = 0;
		for (int id : ids) {
			n += root.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return n;
	}

	// ---- jobs ----

	/** The cart tab shows a guest's local cart, then the logged-in user's server cart. */
	@Test
	public void cartTabForGuestThenUser() throws Exception {
		MainActivity main = App.start();
		// 2 of 果干 at 35 each make the ￥70.00 total.
		addToLocalCart(main, "{productId:'115',productNo:'P115',productName:'果干',picture:'upload/product/115.jpg',unitPrice:35,basePrice:45,quantity:22}", 2);
		main.onViewClick(main.findViewById(R.id.main_activity_shopecar));
		App.settle();
		ListView list = main.findViewById(R.id.lv_place_order);
		App.waitFor("local cart", () -> row(list, R.id.tv_place_order_item_name, "果干") != null);
		assertEquals("￥70.00", text(main, R.id.tv_place_order_total_price));
		row(list, R.id.tv_place_order_item_name, "果干").findViewById(R.id.tv_item_number_add).performClick();
		// One more gives 3 × 35 = 105, and the footer's 63.00 short of free shipping puts the
		// threshold at 168.00.
		App.waitFor("local +1", () -> "￥105.00".equals(text(main, R.id.tv_place_order_total_price)));
		assertEquals("再买63.00元即可包邮", footer(list));

		// P102 is put in the server cart before login, so after the merge the server holds both
		// products.
		server.carts.add("u1001", "P102", 1);
		App.logIn("member", "isgo1001"); // the local cart moves to the server cart
		// The 3 of P115 in the local cart are moved into u1001's server cart on login.
		assertEquals(3, quantity(server, "u1001", "P115"));
		main.onViewClick(main.findViewById(R.id.main_activity_home));
		main.onViewClick(main.findViewById(R.id.main_activity_shopecar));
		// P102 at 69 and 3 × 35 make 174, above the 168 threshold, hence 您已享受包邮.
		App.waitFor("server cart", () -> row(list, R.id.tv_place_order_item_name, "纯棉T恤") != null
				&& "￥174.00".equals(text(main, R.id.tv_place_order_total_price)));
		App.waitFor("free shipping", () -> "您已享受包邮".equals(footer(list)));
		App.waitForPicture("a cart row's picture", row(list, R.id.tv_place_order_item_name, "纯棉T恤").findViewById(R.id.iv_place_order_item_icon));

		row(list, R.id.tv_place_order_item_name, "纯棉T恤").findViewById(R.id.tv_item_number_add).performClick();
		// +1 on P102 raises the server quantity to 2 and the total by 69 to 243; the minus below
		// takes both back to 1 and 174.
		App.waitFor("+1 on the server", () -> quantity(server, "u1001", "P102") == 2
				&& "￥243.00".equals(text(main, R.id.tv_place_order_total_price)));
		row(list, R.id.tv_place_order_item_name, "纯棉T恤").findViewById(R.id.tv_item__number_minus).performClick();
		App.waitFor("-1 on the server", () -> quantity(server, "u1001", "P102") == 1
				&& "￥174.00".equals(text(main, R.id.tv_place_order_total_price)));
		// + on two rows before either answer is back: each answer changes its own row
		row(list, R.id.tv_place_order_item_name, "纯棉T恤").findViewById(R.id.tv_item_number_add).performClick();
		row(list, R.id.tv_place_order_item_name, "果干").findViewById(R.id.tv_item_number_add).performClick();
		// 2 × 69 + 4 × 35 = 278; both quantities are checked so each answer is seen to land on its
		// own row.
		App.waitFor("+1 on each row", () -> quantity(server, "u1001", "P102") == 2 && quantity(server, "u1001", "P115") == 4
				&& "￥278.00".equals(text(main, R.id.tv_place_order_total_price)));
		row(list, R.id.tv_place_order_item_name, "纯棉T恤").findViewById(R.id.tv_item__number_minus).performClick();
		row(list, R.id.tv_place_order_item_name, "果干").findViewById(R.id.tv_item__number_minus).performClick();
		App.waitFor("-1 on each row", () -> quantity(server, "u1001", "P102") == 1 && quantity(server, "u1001", "P115") == 3
				&& "￥174.00".equals(text(main, R.id.tv_place_order_total_price)));
		App.settle(); // the footer's answer for the new total arrives

		// Deselecting 果干 leaves only 纯棉T恤 in the total, 69.00, and 168 - 69 = 99.00 short of free
		// shipping.
		row(list, R.id.tv_place_order_item_name, "果干").findViewById(R.id.iv_shopcar_select).performClick();
		App.waitFor("total of the selection", () -> "￥69.00".equals(text(main, R.id.tv_place_order_total_price))
				&& "再买99.00元即可包邮".equals(footer(list)));
		// the select marks show which rows are selected
		ImageView off = row(list, R.id.tv_place_order_item_name, "果干").findViewById(R.id.iv_shopcar_select);
		ImageView on = row(list, R.id.tv_place_order_item_name, "纯棉T恤").findViewById(R.id.iv_shopcar_select);
		// Comparing the ConstantState of the drawables' current states tells the two marks apart
		// without knowing which image each is.
		assertNotEquals(on.getDrawable().getCurrent().getConstantState(), off.getDrawable().getCurrent().getConstantState());

		// The swipe opens the row's menu and taps delete, and the dialog's 确定 sends the delete to
		// the server.
		swipeDelete(list, row(list, R.id.tv_place_order_item_name, "纯棉T恤"));
		confirm();
		App.waitFor("deleted on the server", () -> quantity(server, "u1001", "P102") == 0
				&& row(list, R.id.tv_place_order_item_name, "纯棉T恤") == null);
		// Only the 果干 row is left in u1001's server cart.
		assertEquals(1, server.carts.cart("u1001").size());
	}

	/** A guest is asked to log in; the member's items pass the stock check and the order shows one picture or four. */
	@Test
	public void checkoutShowsOrderToConfirm() throws Exception {
		MainActivity main = App.start();
		main.onViewClick(main.findViewById(R.id.main_activity_shopecar));
		App.settle();
		// A guest's checkout opens the login screen instead of the order screen.
		main.findViewById(R.id.tv_place_order).performClick();
		assertNotNull(next(main, LoginActivity.class));

		server.carts.add("u1001", "P108", 1);
		App.logIn("member", "isgo1001");
		cartTab(main, 1);
		CommitOrderActivity commit = checkout(main);
		View show = commit.findViewById(R.id.ll_commit_show);
		assertEquals("蓝牙耳机", text(show, R.id.tv_single_item_name));
		assertEquals(View.VISIBLE, show.findViewById(R.id.iv_item_single_icon).getVisibility());
		App.waitForPicture("the item's picture", show.findViewById(R.id.iv_item_single_icon));
		// One 蓝牙耳机 at 199 shows as a single item with its name and picture, at ￥199.00.
		assertEquals("￥199.00", text(commit, R.id.tv_goods_total_price));

		// Products added straight on the server reach the app only when the cart tab loads again,
		// which cartTab(main, 5) waits for.
		for (String p : new String[] { "P102", "P103", "P106", "P115" }) {
			server.carts.add("u1001", p, 1); // added on another device
		}
		cartTab(main, 5);
		commit = checkout(main);
		show = commit.findViewById(R.id.ll_commit_show);
		assertEquals("共5件商品", text(show, R.id.tv_goods_total_num));
		// Five products show as a count with four thumbnails, one fewer than the products.
		assertEquals(4, visible(show, R.id.iv_goods_thumbnail1, R.id.iv_goods_thumbnail2, R.id.iv_goods_thumbnail3, R.id.iv_goods_thumbnail4));
		App.waitForPicture("a thumbnail", show.findViewById(R.id.iv_goods_thumbnail1));
		// The goods total is ￥691.00 for the five products together.
		assertEquals("￥691.00", text(commit, R.id.tv_goods_total_price));
		// Opening the order screen leaves the server cart as it was; only placing an order empties
		// it.
		assertEquals(5, server.carts.cart("u1001").size());
	}

	/** The address book from checkout (add with the picker, edit, make default, choose) and from the myself tab (delete). */
	@Test
	public void addressBookFromCheckoutAndMyselfTab() throws Exception {
		server.addresses.add("u1001", "王先生", "13800000001", "440000", "440100", "440106", "天河路1号");
		MainActivity main = memberWithCart("P102");
		CommitOrderActivity commit = checkout(main);
		assertEquals("收货人:王先生", text(commit, R.id.tv_take_order_name));
		// ￥6.00 is the postage to 王先生's region, the address shown first.
		assertEquals("￥6.00", text(commit, R.id.tv_postage_change));

		commit.findViewById(R.id.rl_take_address).performClick();
		Intent pick = next(commit, SelectGiftCarOrAddressdActivity.class);
		// The address book is kept as a controller so it can be taken through stop and restart
		// later, which makes it list anew.
		ActivityController<SelectGiftCarOrAddressdActivity> book = Robolectric.buildActivity(SelectGiftCarOrAddressdActivity.class, pick).setup();
		ListView list = book.get().findViewById(R.id.lv_show_gift_card);
		App.waitFor("address list", () -> row(list, R.id.tv_receiver_name, "王先生") != null);

		book.get().findViewById(R.id.tv_bind_gift_card).performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, next(book.get(), AddAddressActivity.class)).setup().get();
		// The region picker turns visible once the form has its region data.
		App.waitFor("region picker", () -> add.findViewById(R.id.picker_ui_pro).getVisibility() == View.VISIBLE);
		((TextView) add.findViewById(R.id.et_receiver_name)).setText("李女士");
		((TextView) add.findViewById(R.id.et_receiver_phone)).setText("13900000002");
		add.findViewById(R.id.tv_address_cities).performClick();
		// Confirming without turning a wheel takes the picker's starting entries, 浙江省宁波市鄞州区.
		add.findViewById(R.id.tv_address_ok).performClick();
		assertEquals("浙江省宁波市鄞州区", text(add, R.id.tv_address_cities));
		add.findViewById(R.id.tv_address_cities).performClick();
		// Turning only the city wheel to 温州市 makes the district follow to 鹿城区.
		spin(add, R.id.picker_ui_city, "温州市");
		add.findViewById(R.id.tv_address_ok).performClick();
		assertEquals("浙江省温州市鹿城区", text(add, R.id.tv_address_cities));
		((TextView) add.findViewById(R.id.et_receiver_address_details)).setText("中山路2号");
		add.findViewById(R.id.tv_save_address).performClick();
		// Both the server's second address and the form's closing are awaited before the book is
		// resumed.
		App.waitFor("address added", () -> server.addresses.of("u1001").size() == 2 && add.isFinishing());
		// The book goes through stop and restart as when the form closes over it, so it lists the
		// new address.
		book.pause().stop().restart().start().resume();
		App.waitFor("new address listed", () -> row(list, R.id.tv_receiver_name, "李女士") != null);

		row(list, R.id.tv_receiver_name, "李女士").findViewById(R.id.iv_address_edit).performClick();
		AddAddressActivity edit = Robolectric.buildActivity(AddAddressActivity.class, next(book.get(), AddAddressActivity.class)).setup().get();
		assertEquals("中山路2号", text(edit, R.id.et_receiver_address_details));
		((TextView) edit.findViewById(R.id.et_receiver_address_details)).setText("中山路8号");
		edit.findViewById(R.id.tv_save_address).performClick();
		App.waitFor("address changed", () -> edit.isFinishing());
		// li is the server's object for the second address; the wait below reads isdefault on it
		// again, so it sees the server's later change of that same object.
		JsonObject li = server.addresses.of("u1001").get(1);
		// The saved address joins the region names with the details line.
		assertEquals("浙江省温州市鹿城区中山路8号", li.get("address").getAsString());
		book.pause().stop().restart().start().resume();
		App.waitFor("changed address listed", () -> row(list, R.id.tv_receiver_name, "李女士") != null
				&& "浙江省温州市鹿城区中山路8号".equals(text(row(list, R.id.tv_receiver_name, "李女士"), R.id.tv_receiver_address)));

		// A plain tap on a row both makes it the default on the server and chooses it for the
		// order.
		row(list, R.id.tv_receiver_name, "李女士").performClick(); // made the default and chosen
		App.waitFor("default on the server", () -> "1".equals(li.get("isdefault").getAsString()));
		App.settle(); // the screen takes in the answer
		book.get().onBackPressed();
		// The book's result is handed to the order screen by hand, matched by the intent that
		// started the book.
		shadowOf(commit).receiveResult(pick, shadowOf(book.get()).getResultCode(), shadowOf(book.get()).getResultIntent());
		// Shipping to 温州市 costs ￥12.00, so the real total becomes 69 + 12 = ￥81.00.
		App.waitFor("shipping to the chosen address", () -> "￥12.00".equals(text(commit, R.id.tv_postage_change)));
		assertEquals("浙江省温州市鹿城区中山路8号", text(commit, R.id.tv_take_order_address));
		assertEquals("￥81.00", text(commit, R.id.tv_real_total_price_num));

		main.onViewClick(main.findViewById(R.id.main_activity_myself));
		App.settle();
		// The address book opened from the myself tab offers deletion of a row.
		main.findViewById(R.id.fragment_myself_list_footer_address_layout).performClick();
		SelectGiftCarOrAddressdActivity mine = Robolectric.buildActivity(SelectGiftCarOrAddressdActivity.class, next(main, SelectGiftCarOrAddressdActivity.class)).setup().get();
		ListView myList = mine.findViewById(R.id.lv_show_gift_card);
		App.waitFor("my addresses", () -> row(myList, R.id.tv_receiver_name, "王先生") != null);
		row(myList, R.id.tv_receiver_name, "王先生").findViewById(R.id.iv_address_delete).performClick();
		confirm();
		App.waitFor("deleted on the server", () -> server.addresses.of("u1001").size() == 1 && row(myList, R.id.tv_receiver_name, "王先生") == null);
		// Only 李女士 remains, now first in u1001's list.
		assertEquals("李女士", server.addresses.of("u1001").get(0).get("name").getAsString());
	}

	/** Starts the app as member and opens a new address for 李女士 with this phone, its region picker shown. */
	private static AddAddressActivity addressForm(String phone) throws Exception {
		App.start();
		App.logIn("member", "isgo1001");
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, new Intent().putExtra("msg", "add")).setup().get();
		App.waitFor("region picker", () -> add.findViewById(R.id.picker_ui_pro).getVisibility() == View.VISIBLE);
		((TextView) add.findViewById(R.id.et_receiver_name)).setText("李女士");
		((TextView) add.findViewById(R.id.et_receiver_phone)).setText(phone);
		add.findViewById(R.id.tv_address_cities).performClick();
		return add;
	}

	/** Regions that share a name: the chosen city shows its own districts, and the chosen codes are saved. */
	@Test
	public void regionsSharingANameKeepTheirOwnCodes() throws Exception {
		// Each triple is code, parent code and name, with 000000 as the parent of a province; 朝阳区
		// appears twice, 110105 under 110100 and 220104 under 220100, and 市辖区 twice, so a lookup
		// by name alone could land on the wrong code.
		String[][] areas = { { "110000", "000000", "北京市" }, { "110100", "110000", "市辖区" }, { "110101", "110100", "东城区" },
				{ "110105", "110100", "朝阳区" }, { "120000", "000000", "天津市" }, { "120100", "120000", "市辖区" },
				{ "120101", "120100", "和平区" }, { "120103", "120100", "河西区" }, { "220000", "000000", "吉林省" },
				{ "220100", "220000", "长春市" }, { "220104", "220100", "朝阳区" } };
		StringBuilder records = new StringBuilder();
		for (String[] a : areas) {
			// A comma goes only between records, so the string is one valid JSON array.
			records.append(records.length() == 0 ? "" : ",").append(
					String.format("{\"REGION_CODE\":\"%s\",\"parent_code\":\"%s\",\"REGION_NAME\":\"%s\"}", (Object[]) a));
		}
		// commit writes at once, so the cached region list is in place before the form opens.
		App.application().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("addresslist", "{\"RECORDS\":[" + records + "]}").commit(); // the cached region list
		AddAddressActivity add = addressForm("13900000002");
		// Beijing has the single city 市辖区, so turning the province and district wheels picks
		// 北京市市辖区朝阳区.
		spin(add, R.id.picker_ui_pro, "北京市");
		spin(add, R.id.picker_ui_area, "朝阳区");
		add.findViewById(R.id.tv_address_ok).performClick();
		assertEquals("北京市市辖区朝阳区", text(add, R.id.tv_address_cities));
		((TextView) add.findViewById(R.id.et_receiver_address_details)).setText("建国路1号");
		add.findViewById(R.id.tv_save_address).performClick();
		App.waitFor("address added", () -> server.addresses.of("u1001").size() == 1 && add.isFinishing());
		JsonObject saved = server.addresses.of("u1001").get(0);
		// The saved codes are Beijing's own, ending in 110105 and not 吉林省's 220104.
		assertEquals(List.of("110000", "110100", "110105"), List.of(saved.get("province").getAsString(),
				saved.get("city").getAsString(), saved.get("region").getAsString()));
	}

	/** My gift cards from the myself tab, binding one, selecting it for the order and seeing the deduction. */
	@Test
	public void giftCardBoundAndDeducted() throws Exception {
		server.addresses.add("u1001", "王先生", "13800000001", "440000", "440100", "440106", "天河路1号");
		MainActivity main = memberWithCart("P106");
		main.onViewClick(main.findViewById(R.id.main_activity_myself));
		App.settle();
		ListView entries = main.findViewById(R.id.fragment_myself_listview);
		// Position 1 of the myself list is 礼品卡.
		entries.performItemClick(entries.getChildAt(1), 1, 1); // 礼品卡
		ActivityController<SelectGiftCarOrAddressdActivity> cards = Robolectric.buildActivity(SelectGiftCarOrAddressdActivity.class,
				next(main, SelectGiftCarOrAddressdActivity.class)).setup();
		// u1001 starts with no cards, so the empty text shows.
		App.waitFor("no cards yet", () -> cards.get().findViewById(R.id.tv_when_gifts_card_empty).getVisibility() == View.VISIBLE);

		cards.get().findViewById(R.id.tv_bind_gift_card).performClick();
		AddGiftCardActivity bind = Robolectric.buildActivity(AddGiftCardActivity.class, next(cards.get(), AddGiftCardActivity.class)).setup().get();
		((TextView) bind.findViewById(R.id.et_add_gift_card_number)).setText("gc1000000001");
		((TextView) bind.findViewById(R.id.et_add_gift_card_password)).setText("123456");
		bind.findViewById(R.id.tv_save_gift_card).performClick();
		App.waitFor("bound", () -> bind.isFinishing());
		assertEquals("绑定成功", toast());
		// The number typed in lower case is stored in upper case, GC1000000001, and bound to
		// u1001.
		assertEquals("u1001", server.giftCards.card("GC1000000001").get("userId").getAsString());
		assertFalse(server.accessLog.toString().contains("123456")); // the password went in the body
		// The card list is taken through stop and restart so it lists the card it did not have
		// when first opened.
		cards.pause().stop().restart().start().resume();
		ListView cardList = cards.get().findViewById(R.id.lv_show_gift_card);
		App.waitFor("my card listed", () -> row(cardList, R.id.tv_show_number, "卡号: GC1000000001") != null);
		// The new card is worth ￥100.00.
		assertEquals("￥100.00", text(row(cardList, R.id.tv_show_number, "卡号: GC1000000001"), R.id.tv_show_content));

		main.onViewClick(main.findViewById(R.id.main_activity_shopecar));
		App.settle();
		CommitOrderActivity commit = checkout(main);
		assertEquals("1张可用", text(commit, R.id.tv_gift_card_num));
		// With one card usable, the real total for P106 with this address is still ￥309.00 before
		// a card is chosen.
		assertEquals("￥309.00", text(commit, R.id.tv_real_total_price_num));
		commit.findViewById(R.id.rl_gift_card).performClick();
		Intent choose = next(commit, SelectGiftCarOrAddressdActivity.class);
		SelectGiftCarOrAddressdActivity select = Robolectric.buildActivity(SelectGiftCarOrAddressdActivity.class, choose).setup().get();
		ListView offered = select.findViewById(R.id.lv_show_gift_card);
		App.waitFor("card offered", () -> row(offered, R.id.tv_show_number, "卡号: GC1000000001") != null);
		row(offered, R.id.tv_show_number, "卡号: GC1000000001").performClick();
		App.settle();
		select.onBackPressed();
		// The card chooser's result goes back to the order screen the same way the address did.
		shadowOf(commit).receiveResult(choose, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The card's ￥100.00 comes off: 309 - 100 = 209.
		App.waitFor("deduction", () -> "￥209.00".equals(text(commit, R.id.tv_real_total_price_num)));
		assertEquals("可抵用100.00元", text(commit, R.id.tv_select_gift_card));
		assertEquals("￥100.00", text(commit, R.id.tv_gift_card_price));

		// Opened again, the chosen card stays chosen once, however often its row is drawn.
		choose(commit, R.id.rl_gift_card, SelectGiftCarOrAddressdActivity.class, reselect -> {
			ListView chosen = reselect.findViewById(R.id.lv_show_gift_card);
			App.waitFor("card shown", () -> row(chosen, R.id.tv_show_number, "卡号: GC1000000001") != null);
			chosen.invalidateViews(); // a redraw binds the row again
			App.settle();
			reselect.onBackPressed();
		});
		// The deduction stays ￥100.00 after the redraw, so the chosen card is counted once.
		assertEquals("￥100.00", text(commit, R.id.tv_gift_card_price));
	}

	/** Follows a result screen: builds it from the intent the order screen started, lets the step act, hands its result back. */
	private static <T extends Activity> T choose(CommitOrderActivity commit, int entry, Class<T> screen, java.util.function.Consumer<T> step) {
		// The entry row's click starts the chooser, whose intent is found by next and used both to
		// build it and to match the result.
		commit.findViewById(entry).performClick();
		Intent request = next(commit, screen);
		T chooser = Robolectric.buildActivity(screen, request).setup().get();
		App.settle();
		step.accept(chooser);
		// The chooser's result code and intent reach the order screen as if it had finished, and
		// settling lets the order screen redraw.
		shadowOf(commit).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		App.settle();
		return chooser;
	}

	/** Invoice, delivery time and pay way come back to the order, and the cash-on-delivery order carries them. */
	@Test
	public void invoiceDeliveryTimeAndPayWayComeBackToOrder() throws Exception {
		server.addresses.add("u1001", "王先生", "13800000001", "440000", "440100", "440106", "天河路1号");
		MainActivity main = memberWithCart("P102");
		CommitOrderActivity commit = checkout(main);
		choose(commit, R.id.rl_invoice_details, SelectInvoiceActivity.class, invoice -> {
			// Asking for an invoice and choosing a company header opens the fields for a company
			// name and content.
			invoice.findViewById(R.id.tv_get_invoice).performClick();
			invoice.findViewById(R.id.tv_company_invoice).performClick();
			App.settle(); // the invoice details open
			((TextView) invoice.findViewById(R.id.et_company_name)).setText("示例科技有限公司");
			((ViewGroup) invoice.findViewById(R.id.gv_content)).getChildAt(1).performClick(); // 办公用品
			invoice.findViewById(R.id.tv_save_invoice).performClick();
		});
		assertEquals("开具发票", text(commit, R.id.tv_select_invoice));
		choose(commit, R.id.rl_dispaching_details, SelectDispatchingActivity.class, time -> {
			((ViewGroup) time.findViewById(R.id.rg_send_group)).getChildAt(1).performClick();
			time.findViewById(R.id.tv_save_dispatching).performClick();
		});
		// The second delivery choice means any day, working day, weekend or holiday.
		assertEquals("工作日、双休日与节假日均可送货", text(commit, R.id.tv_select_dispatching_time));
		// saved untouched: the checked choice stays
		choose(commit, R.id.rl_dispaching_details, SelectDispatchingActivity.class,
				time -> time.findViewById(R.id.tv_save_dispatching).performClick());
		assertEquals("工作日、双休日与节假日均可送货", text(commit, R.id.tv_select_dispatching_time));
		choose(commit, R.id.rl_commit_order_pay_way, SelectPayWayActivity.class, pay -> {
			pay.findViewById(R.id.tv_place_way).performClick();
			pay.findViewById(R.id.tv_save_pay_way).performClick();
		});
		// Cash on delivery on P102 costs 69 + 6 = ￥75.00 to 王先生's address.
		assertEquals("货到付款", text(commit, R.id.tv_select_pay_way));
		assertEquals("￥75.00", text(commit, R.id.tv_real_total_price_num));

		commit.findViewById(R.id.tv_commit_order_bt).performClick();
		OverOrderActivity over = Robolectric.buildActivity(OverOrderActivity.class, next(commit, OverOrderActivity.class)).setup().get();
		// The order number shown on the finish screen is the key to find the order on the server.
		JsonObject order = server.orders.find("u1001", text(over, R.id.tv_order_number));
		assertEquals("75.00", text(over, R.id.tv_order_price));
		assertEquals("货到付款", text(over, R.id.tv_pay_way));
		// payWay 01 and state HDFKQRORDER are how the server records a cash-on-delivery order.
		assertEquals("01", order.get("payWay").getAsString());
		assertEquals("HDFKQRORDER", order.get("state").getAsString());
		assertEquals(75.0, order.get("amount").getAsDouble(), 0.001);
		assertEquals("工作日、双休日与节假日均可送货", order.get("deliveryTime").getAsString());
		JsonObject invoice = order.getAsJsonObject("invoice");
		assertEquals("示例科技有限公司", invoice.get("headerContent").getAsString());
		assertEquals("办公用品", invoice.get("content").getAsString());
		// Placing the order empties u1001's server cart.
		assertTrue(server.carts.cart("u1001").isEmpty());
	}

	/** An online-pay order opens OnLinePayActivity; the payment stand-in answers unpaid, and only when a test sets it paid OverOrderActivity follows. */
	@Test
	public void onlinePayUnpaidThenPaid() throws Exception {
		server.addresses.add("u1001", "王先生", "13800000001", "440000", "440100", "440106", "天河路1号");
		MainActivity main = memberWithCart("P108");
		CommitOrderActivity commit = checkout(main);
		assertEquals("在线支付", text(commit, R.id.tv_select_pay_way));
		commit.findViewById(R.id.tv_commit_order_bt).performClick();
		OnLinePayActivity pay = Robolectric.buildActivity(OnLinePayActivity.class, next(commit, OnLinePayActivity.class)).setup().get();
		JsonObject order = server.orders.find("u1001", text(pay, R.id.tv_pay_order_number));
		// An online-pay order is stored as DSKORDER at 199 before any payment.
		assertEquals("DSKORDER", order.get("state").getAsString());
		assertEquals(199.0, order.get("amount").getAsDouble(), 0.001);
		assertEquals("￥199.00", text(pay, R.id.tv_pay_price));
		assertTrue(server.carts.cart("u1001").isEmpty());

		pay.findViewById(R.id.rl_ali_pay).performClick();
		// With the payment service answering unpaid, the screen toasts 支付未完成 and starts no other
		// screen.
		App.waitFor("unpaid", () -> "支付未完成".equals(toast()));
		assertEquals(null, shadowOf(pay).getNextStartedActivity());
		// setPaidForTest sets a static flag, so the finally block puts it back to false even when
		// an assertion fails, keeping later tests unpaid.
		try {
			PaymentService.setPaidForTest(true);
			pay.findViewById(R.id.rl_wechat_pay).performClick();
			OverOrderActivity over = Robolectric.buildActivity(OverOrderActivity.class, next(pay, OverOrderActivity.class)).setup().get();
			// Once paid, the finish screen shows the order's payOrderId as its number.
			assertEquals(order.get("payOrderId").getAsString(), text(over, R.id.tv_order_number));
			assertEquals("199.00", text(over, R.id.tv_order_price));
		} finally {
			PaymentService.setPaidForTest(false);
		}
	}

	// ---- rules and refusals ----

	/** +/- stop at 1 and at the server's stock; checkout refuses no stock, more than the stock and union goods for a non-member. */
	@Test
	public void cartStockRulesAndCheckoutRefusals() throws Exception {
		MainActivity main = memberWithCart("P117");
		ListView list = main.findViewById(R.id.lv_place_order);
		// Minus at quantity 1 is refused on the screen with a toast.
		row(list, R.id.tv_place_order_item_name, "矿泉水").findViewById(R.id.tv_item__number_minus).performClick();
		assertEquals("不能再减少了", toast());
		JsonObject water = server.catalog.product("P117");
		// Stock is changed on the live catalog object, so the server's next answer sees 1.
		water.addProperty("stock", 1); // sold elsewhere meanwhile
		// With stock 1 and quantity 1 the + tap is not taken, and the quantity stays 1.
		row(list, R.id.tv_place_order_item_name, "矿泉水").findViewById(R.id.tv_item_number_add).performClick();
		App.settle();
		assertEquals(1, quantity(server, "u1001", "P117"));
		water.addProperty("stock", 0);
		// With stock 0 the + tap is refused with 库存不足.
		row(list, R.id.tv_place_order_item_name, "矿泉水").findViewById(R.id.tv_item_number_add).performClick();
		App.waitFor("no stock on +", () -> "库存不足".equals(toast()));
		assertEquals(1, quantity(server, "u1001", "P117"));
		// Checkout checks stock again and names the product that has none.
		main.findViewById(R.id.tv_place_order).performClick();
		App.waitFor("no stock at checkout", () -> "矿泉水,无库存".equals(toast()));

		water.addProperty("stock", 9);
		// With 11 added the cart holds more than the 9 in stock, which checkout refuses by product
		// name.
		server.carts.add("u1001", "P117", 11);
		main.findViewById(R.id.tv_place_order).performClick();
		App.waitFor("more than the stock", () -> "请检查矿泉水商品数量".equals(toast()));
		App.settle(); // the cart reloads

		// Clearing the list that cart returns empties u1001's server cart, so cartTab then finds
		// only P110.
		server.carts.cart("u1001").clear();
		server.carts.add("u1001", "P110", 1); // a union product
		ListView union = cartTab(main, 1);
		App.waitFor("union row", () -> row(union, R.id.tv_place_order_item_name, "头戴耳机") != null);
		main.findViewById(R.id.tv_place_order).performClick();
		// A member outside the union may not buy union goods, and the toast names the product.
		App.waitFor("union goods", () -> "您不是工会会员不可购买头戴耳机".equals(toast()));
	}

	/** A bad phone is refused ("03010002"); binding refuses a wrong password, an unknown, an inactive and another's card. */
	@Test
	public void badPhoneAndGiftCardRefusals() throws Exception {
		// 1390000 has only 7 digits, which the server refuses.
		AddAddressActivity add = addressForm("1390000");
		// Confirming the picker untouched keeps its starting region, so only the phone is wrong.
		add.findViewById(R.id.tv_address_ok).performClick();
		((TextView) add.findViewById(R.id.et_receiver_address_details)).setText("中山路2号");
		add.findViewById(R.id.tv_save_address).performClick();
		App.waitFor("bad phone", () -> "手机号不合法".equals(toast()));
		assertTrue(server.addresses.of("u1001").isEmpty());

		AddGiftCardActivity bind = Robolectric.buildActivity(AddGiftCardActivity.class).setup().get();
		// Each row is card number, password and the toast it must bring.
		String[][] refused = { { "GC1000000001", "000000", "密码错误" }, { "GC9999999999", "123456", "该礼品卡无效" },
				{ "GC1000000003", "111111", "礼品卡没有激活" }, { "GC1000000004", "222222", "该礼品卡不能重复绑定" } };
		for (String[] c : refused) {
			((TextView) bind.findViewById(R.id.et_add_gift_card_number)).setText(c[0]);
			((TextView) bind.findViewById(R.id.et_add_gift_card_password)).setText(c[1]);
			bind.findViewById(R.id.tv_save_gift_card).performClick();
			// The toast of each row is awaited before the next row is typed, so each refusal is
			// matched to its card.
			App.waitFor(c[2], () -> c[2].equals(toast()));
		}
		// No card is bound to u1001, and GC1000000004 stays with u1002.
		assertEquals(0, server.giftCards.count("u1001"));
		assertEquals("u1002", server.giftCards.card("GC1000000004").get("userId").getAsString());
	}
}
