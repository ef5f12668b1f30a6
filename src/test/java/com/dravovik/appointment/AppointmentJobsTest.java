/*
 * Robolectric tests drive the appointment screens against a ShopServer that each test starts
 * fresh, then read the server's stored appointment JSON to check what the screens sent. Screens
 * are reached through shared helpers: hub logs a user in and opens the service hub, open builds
 * the screen that the last click started, type fills a field and App.waitFor polls until a
 * condition holds. rows and shops read one pager tab of an AppointmentClientActivity once its list
 * has loaded. state reads an appointment's status from the server. setUp also clears
 * AppointmentManager's static instance, because it keeps the Application of the first screen that
 * used it.
 */
package com.dravovik.appointment;

import static com.dravovik.service.ServiceJobsTest.closeScreens;
import static com.dravovik.service.ServiceJobsTest.hub;
import static com.dravovik.service.ServiceJobsTest.open;
import static com.dravovik.service.ServiceJobsTest.pullDown;
import static com.dravovik.service.ServiceJobsTest.started;
import static com.dravovik.shopcar.CartCheckoutJobsTest.spin;
import static com.dravovik.start.App.text;
import static com.dravovik.start.App.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.ShopServer;

/** Appointments: the customer u1002 books at a shop, the staff member u1003 answers for the shop. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentJobsTest {

	/**
	 * A new server for each test; tests change its service.appointments and service.shops lists
	 * directly to set up cases the screens never create.
	 */
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		// Started before any screen exists, so the app's first requests reach it.
		server = ShopServer.start();
		// AppointmentManager keeps the Application of the first screen that asked; each test has a new one.
		ReflectionHelpers.setStaticField(AppointmentManager.class, "manager", null);
	}

	@After
	public void tearDown() throws Exception {
		closeScreens();
		App.stop(server);
	}

	/** The appointment rows of a tab (0 waiting, 1 accepted, 2 refused), once its answer came. */
	static List<View> rows(AppointmentClientActivity list, int tab) {
		// FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
		// so this tag finds the fragment for that tab.
		String tag = "android:switcher:" + R.id.appointment_client_pager + ":" + tab;
		// Waits for both the fragment and more than two list items, because the adapter also holds
		// items without a title view that the loop below leaves out.
		App.waitFor("tab " + tab, () -> list.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& ((AppointmentFragment) list.getSupportFragmentManager().findFragmentByTag(tag)).getListView().getCount() > 2);
		ListView listView = ((AppointmentFragment) list.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Each item is built again from the adapter with no recycled view, so these rows are
			// new views, not the ones on screen.
			View row = listView.getAdapter().getView(i, null, listView);
			// Only items with a title view are appointments; any other adapter item is skipped.
			if (row.findViewById(R.id.tv_appointment_tittle) != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The shop names the rows of a tab show. */
	static List<String> shops(AppointmentClientActivity list, int tab) {
		List<String> shops = new ArrayList<>();
		for (View row : rows(list, tab)) {
			// The title view of an appointment row holds the shop's name.
			shops.add(((TextView) row.findViewById(R.id.tv_appointment_tittle)).getText().toString());
		}
		return shops;
	}

	/**
	 * Reads astatus from the server's stored appointment; the tests expect 1 after an accept and 2
	 * after a refusal, matching tabs 1 and 2.
	 */
	static int state(ShopServer server, int aid) {
		return server.service.appointment(aid).get("astatus").getAsInt();
	}

	/**
	 * The customer reads an answered appointment and books one at a shop from the tree; the
	 * staff member accepts it and refuses another with a remark; the lists follow.
	 */
	@Test
	public void customerBooksStaffAcceptsAndRefuses() throws Exception {
		MainActivity main = App.start();
		// The customer account has type AM; clicking the appointment entry starts
		// AppointmentClientActivity, which started() hands to buildActivity below.
		hub(main, "customer", "isgo1002", "AM").findViewById(R.id.rl_select_appointment).performClick();
		// The controller is kept so the screen can be paused, stopped and resumed later to make it
		// ask for its lists again.
		ActivityController<AppointmentClientActivity> lists = Robolectric.buildActivity(AppointmentClientActivity.class, started()).setup();
		AppointmentClientActivity list = lists.get();
		// The waiting tab starts with the server's one seeded waiting appointment.
		assertEquals(Arrays.asList("上海南京路店"), shops(list, 0));
		list.findViewById(R.id.rl_appointment_sucess).performClick();
		View answered = rows(list, 1).get(0);
		// The flag shows on this row while the customer has not read the answer.
		assertEquals(View.VISIBLE, answered.findViewById(R.id.iv_appointment_flag).getVisibility());
		answered.performClick();
		ShowAppointmentActivity show = open(ShowAppointmentActivity.class, started());
		assertEquals("已接受预约", text(show, R.id.appointment_state_txt));
		assertEquals("备注 ： 欢迎到店", text(show, R.id.remark_txt));
		// Opening the answer marks appointment 1 as read on the server, and that request finishes
		// later, so the test waits for it.
		App.waitFor("read", () -> server.service.appointment(1).get("cisread").getAsInt() == 1);

		list.findViewById(R.id.iv_make_appointment).performClick();
		CreateAppointmentActivity create = open(CreateAppointmentActivity.class, started());
		type(create, R.id.et_appointment_content, "试戴新款耳机");
		type(create, R.id.et_user_name, "李先生");
		type(create, R.id.et_user_phone, "13800000002");
		// The province picker shows only once the shop list has come, so the picks below would
		// find nothing before it.
		App.waitFor("the shops", () -> create.findViewById(R.id.picker_ui_pro).getVisibility() == View.VISIBLE);
		create.findViewById(R.id.rl_select_city).performClick();
		// Confirming without spinning takes the picker's first entries: city 上海浦东新区, and then shop
		// 上海张江店.
		create.findViewById(R.id.tv_address_ok).performClick();
		assertEquals("上海浦东新区", text(create, R.id.tv_city_details));
		create.findViewById(R.id.rl_select_shop).performClick();
		create.findViewById(R.id.tv_address_ok).performClick();
		assertEquals("上海张江店", text(create, R.id.tv_shop_details));
		create.findViewById(R.id.tv_save_address).performClick();
		App.waitFor("booked", create::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// The server holds two appointments at the start, so the new booking gets aid 3.
		JsonObject booked = server.service.appointment(3);
		assertEquals("S203", booked.get("sid").getAsString());
		assertEquals("u1002", booked.get("createuserid").getAsString());
		// Cycling the screen and pulling the waiting list down makes it load again; the wait ends
		// once both waiting rows are listed.
		lists.pause().stop().restart().resume();
		list.findViewById(R.id.rl_already_appointment).performClick();
		pullDown(((AppointmentFragment) list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.appointment_client_pager + ":0")).getListView());
		App.waitFor("the new one listed", () -> shops(list, 0).size() == 2);
		assertEquals(Arrays.asList("上海南京路店", "上海张江店"), shops(list, 0));

		// The staff member, on the same phone after the customer logged out, answers both.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.activity_setting_unlogin).performClick();
		// The staff account has type CS and sees the appointments made at its shops.
		hub(main, "staff", "isgo1003", "CS").findViewById(R.id.rl_select_appointment).performClick();
		AppointmentClientActivity received = open(AppointmentClientActivity.class, started());
		// Row 1 of the waiting tab is the booking made above, in the same order the customer saw.
		rows(received, 0).get(1).performClick();
		ServiceSelectorActivity selector = open(ServiceSelectorActivity.class, started());
		assertEquals("上海张江店", text(selector, R.id.shop_txt));
		selector.findViewById(R.id.confirm_appointment_btn).performClick();
		HandleAppointmentActivity handle = open(HandleAppointmentActivity.class, started());
		assertEquals("李先生", text(handle, R.id.name_txt));
		assertEquals("上海张江店", text(handle, R.id.shop_txt));
		assertEquals("预约内容： 试戴新款耳机", text(handle, R.id.appointment_txt));
		assertEquals("021-58880003", text(handle, R.id.store_tel_txt));
		assertEquals("门店详细地址： 上海市浦东新区张江路88号", text(handle, R.id.store_address_txt));
		type(handle, R.id.remark_et, "请到店找小张");
		handle.findViewById(R.id.commit_btn).performClick();
		AppointmentClientActivity accepted = open(AppointmentClientActivity.class, started());
		App.waitFor("accepted", () -> "接收成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, state(server, 3));
		// booked was read before the answer, so this check passes only because the server changes
		// that same stored object.
		assertEquals("请到店找小张", booked.get("anote").getAsString());
		assertEquals("接受的预约", text(accepted, R.id.tv_appointment_sucess));
		// The staff's lists have no button for booking.
		assertEquals(View.GONE, accepted.findViewById(R.id.iv_make_appointment).getVisibility());
		assertEquals(Arrays.asList("北京王府井店", "上海张江店"), shops(accepted, 1));

		accepted.findViewById(R.id.rl_already_appointment).performClick();
		// After the accept, only appointment 2 (上海南京路店) waits, so row 0 is that one; it is the one
		// refused below.
		rows(accepted, 0).get(0).performClick();
		open(ServiceSelectorActivity.class, started()).findViewById(R.id.refuse_appointment_btn).performClick();
		handle = open(HandleAppointmentActivity.class, started());
		// Refusing needs a remark: send stays off until the remark has text, and turns off again
		// when it is emptied.
		assertFalse(handle.findViewById(R.id.commit_btn).isClickable());
		type(handle, R.id.remark_et, "门店装修,暂停营业");
		assertTrue(handle.findViewById(R.id.commit_btn).isClickable());
		type(handle, R.id.remark_et, ""); // a remark typed and deleted again can't be sent
		assertFalse(handle.findViewById(R.id.commit_btn).isClickable());
		type(handle, R.id.remark_et, "门店装修,暂停营业");
		handle.findViewById(R.id.commit_btn).performClick();
		ActivityController<AppointmentClientActivity> refusedScreen = Robolectric.buildActivity(AppointmentClientActivity.class, started()).setup();
		AppointmentClientActivity refused = refusedScreen.get();
		App.waitFor("refused", () -> "拒绝成功".equals(ShadowToast.getTextOfLatestToast()));
		// Appointment 2, refused, now has astatus 2 and moves to tab 2.
		assertEquals(2, state(server, 2));
		assertEquals(Arrays.asList("上海南京路店"), shops(refused, 2));
		// The customer's new counts: both answers are unread.
		assertEquals(0, server.service.appointment(3).get("cisread").getAsInt());

		// Booked again on another phone: the emptied tab shows it when asked again.
		refused.findViewById(R.id.rl_already_appointment).performClick();
		// The waiting tab's view is taken once, and the same view is checked before and after the
		// screen reloads.
		View waiting = refused.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.appointment_client_pager + ":0").getView();
		App.waitFor("none waiting", () -> waiting.findViewById(R.id.appointment_empty_layout).getVisibility() == View.VISIBLE);
		// A deep copy, so giving it aid 4 and status 0 leaves appointment 2 unchanged; adding it
		// to the server stands for a booking made elsewhere.
		JsonObject again = server.service.appointment(2).deepCopy();
		again.addProperty("aid", 4);
		again.addProperty("astatus", 0);
		server.service.appointments.add(again);
		// Restarting makes the screen ask again, and the empty layout hides once the new waiting
		// row arrives.
		refusedScreen.pause().stop().restart().resume();
		App.waitFor("the new booking", () -> waiting.findViewById(R.id.appointment_empty_layout).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("上海南京路店"), shops(refused, 0));
	}

	/**
	 * The booking form refuses what it lacks, in the order of its checks, and sends nothing until
	 * then; a shop chosen before the city changed must be chosen again.
	 */
	@Test
	public void bookingFormRefusesWhatItLacks() throws Exception {
		App.start();
		App.logIn("customer", "isgo1002");
		CreateAppointmentActivity create = Robolectric.buildActivity(CreateAppointmentActivity.class).setup().get();
		App.waitFor("the shops", () -> create.findViewById(R.id.picker_ui_pro).getVisibility() == View.VISIBLE);
		// Each pair is the text typed in this step and the toast expected after save. Trace:
		// nothing typed asks for content; "试衣" fills content and the form asks for a name; "李先生"
		// fills the name and it asks for a phone; 12345678901 and 15412345678 are refused as phone
		// numbers; 15912345678 passes and the next check asks for a city.
		String[][] steps = { { "", "请填写预约内容" }, { "试衣", "请填写姓名" }, { "李先生", "请填写电话" },
				{ "12345678901", "请填写正确的电话号码" }, { "15412345678", "请填写正确的电话号码" }, { "15912345678", "请选择城市" } };
		// The field each step types into; 0 means the first step types nothing and saves the empty
		// form.
		int[] fields = { 0, R.id.et_appointment_content, R.id.et_user_name, R.id.et_user_phone, R.id.et_user_phone, R.id.et_user_phone };
		for (int i = 0; i < steps.length; i++) {
			if (fields[i] != 0) {
				type(create, fields[i], steps[i][0]);
			}
			create.findViewById(R.id.tv_save_address).performClick();
			assertEquals(steps[i][1], ShadowToast.getTextOfLatestToast());
		}
		// Opening the shop picker before any city has been confirmed is refused.
		create.findViewById(R.id.rl_select_shop).performClick();
		assertEquals("请先选择城市", ShadowToast.getTextOfLatestToast());
		// Opening the city picker without confirming it still leaves no city, so the shop picker
		// refuses with the save toast.
		create.findViewById(R.id.rl_select_city).performClick();
		create.findViewById(R.id.rl_select_shop).performClick();
		assertEquals("请选择城市", ShadowToast.getTextOfLatestToast());
		create.findViewById(R.id.tv_address_ok).performClick();
		create.findViewById(R.id.tv_save_address).performClick();
		assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
		// A shop is chosen, then the city is changed to 黄浦区; the save after that asks for a shop
		// again, so the earlier shop was cleared.
		create.findViewById(R.id.rl_select_shop).performClick();
		create.findViewById(R.id.tv_address_ok).performClick();
		create.findViewById(R.id.rl_select_city).performClick();
		spin(create, R.id.picker_ui_city, "黄浦区");
		create.findViewById(R.id.tv_address_ok).performClick();
		assertEquals("上海黄浦区", text(create, R.id.tv_city_details));
		create.findViewById(R.id.tv_save_address).performClick();
		assertEquals("请选择门店", ShadowToast.getTextOfLatestToast());
		App.settle();
		// Every save above was refused, so the server still holds only its two seeded
		// appointments.
		assertEquals(2, server.service.appointments.size());
	}

	/** A city name found in two provinces offers each province's own shops. */
	@Test
	public void sameCityNameInTwoProvincesOffersItsOwnShops() throws Exception {
		// Two shops whose city is the same name, 普陀区, in different provinces with different
		// province and city codes; fields are sid, name, province, province code and city code.
		String[][] shops = { { "S204", "上海普陀店", "上海", "310000", "310107" }, { "S301", "舟山普陀店", "浙江", "330000", "330903" } };
		for (String[] s : shops) {
			JsonObject shop = new JsonObject();
			shop.addProperty("sid", s[0]);
			shop.addProperty("sname", s[1]);
			shop.addProperty("province", s[2]);
			shop.addProperty("provinceCode", s[3]);
			shop.addProperty("city", "普陀区");
			shop.addProperty("cityCode", s[4]);
			server.service.shops.add(shop);
		}
		App.start();
		App.logIn("customer", "isgo1002");
		CreateAppointmentActivity create = Robolectric.buildActivity(CreateAppointmentActivity.class).setup().get();
		App.waitFor("the shops", () -> create.findViewById(R.id.picker_ui_pro).getVisibility() == View.VISIBLE);
		// Runs backwards, 浙江 first and then 上海, so the second pass checks that the city picked
		// again under a new province offers that province's shop.
		for (int i = shops.length - 1; i >= 0; i--) {
			create.findViewById(R.id.rl_select_city).performClick();
			spin(create, R.id.picker_ui_pro, shops[i][2]);
			spin(create, R.id.picker_ui_city, "普陀区");
			create.findViewById(R.id.tv_address_ok).performClick();
			create.findViewById(R.id.rl_select_shop).performClick();
			create.findViewById(R.id.tv_address_ok).performClick();
			assertEquals(shops[i][1], text(create, R.id.tv_shop_details));
		}
	}
}
