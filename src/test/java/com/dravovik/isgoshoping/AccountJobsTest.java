/*
 * Robolectric tests run each account job from the app's start against a stub ShopServer: SMS and
 * password login, auto-login on a connectivity broadcast, the myself tab's counts and rows,
 * editing nickname, sex and avatar, settings, the company activation email, and the rules for SMS
 * codes and nicknames. A new server is started before each test and stopped after it through
 * App.stop. Helpers start the app with its controller kept (startApp, backTo), search a view tree
 * for shown text (shows), click list items (click) and wait for an SMS code (askCode). Checks read
 * the server's accounts, carts, orders and gift cards, the app's Application state and the login
 * map stored in shared preferences.
 */
package com.dravovik.isgoshoping;

import static com.dravovik.start.App.next;
import static com.dravovik.start.App.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.data.DetailsData;
import com.dravovik.db.ProductService;
import com.dravovik.manager.LoginManager;
import com.dravovik.start.App;
import com.dravovik.start.AppStart;
import com.dravovik.utils.MD5Utils;
import com.dravovik.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import shopserver.Accounts;
import shopserver.ShopServer;

/** The account jobs, each from the app's start against the stub shop server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * A new server for each test; tests read and change its accounts, carts, orders and giftCards
	 * data directly.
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

	/** Starts the app as App.start does, keeping its controller to leave and come back to the tabs. */
	static ActivityController<MainActivity> startApp() throws InterruptedException {
		// setup runs create, start and resume; keeping the controller lets backTo cycle
		// MainActivity after another screen.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		// Gets past the guide or splash so the tabs can be clicked.
		AppStart.passGuideOrSplash(app.get());
		return app;
	}

	/** Another screen covered the tabs and closed: MainActivity stops, restarts and resumes. */
	static void backTo(ActivityController<MainActivity> app) {
		// The same lifecycle steps Android runs when a covering screen closes, so the tabs reload
		// what they show.
		app.pause().stop().restart().resume();
		App.settle();
	}

	/** The screen that the activity started last, built from its Intent. */
	/** Whether a visible TextView under root (visible too) has this text. */
	static boolean shows(View root, String text) {
		// An invisible view hides its whole subtree, so the search stops on that branch.
		if (root.getVisibility() != View.VISIBLE) {
			return false;
		}
		// Matches the whole text exactly; "客户小李" does not match "客户小李 " or a longer string.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		// The instanceof test is part of the loop condition, so a plain view skips the loop; the
		// search is depth first and returns on the first match.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (shows(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fires the list's item click listener for this position with no row view (null) and the
	 * position as id, so no row needs to be laid out.
	 */
	static void click(Activity screen, int listId, int position) {
		((ListView) screen.findViewById(listId)).performItemClick(null, position, position);
	}

	/** Opens LoginActivity, types the phone and asks for a code; returns the screen once the code has come. */
	static LoginActivity askCode(LoginActivity login, String phone, ShopServer server) {
		type(login, R.id.activity_login_input_phone_edit, phone);
		// The entry before the request; the wait below ends when the server replaces it, compared
		// by reference.
		Object before = server.accounts.codes.get(phone);
		// Clearing old toasts keeps an earlier toast from ending the wait at once.
		ShadowToast.reset();
		login.findViewById(R.id.activity_login_send_message_button).performClick();
		// Ends on either outcome: a toast (often a refusal) or a new code stored for the phone.
		App.waitFor("an answer to the code request", () -> ShadowToast.getTextOfLatestToast() != null || server.accounts.codes.get(phone) != before);
		App.settle();
		return login;
	}

	@Test
	public void smsLoginFromAScreenThatNeedsLogin() throws Exception {
		MainActivity main = App.start();
		// A guest's cart line with quantity 2, kept in the local store before any login.
		DetailsData.HttpResultDetails guestPick = new Gson().fromJson("{productId:'101',productNo:'P101',quantity:50}",
				DetailsData.HttpResultDetails.class);
		new ProductService(main).addToShopingCar(guestPick, 2);
		main.findViewById(R.id.main_activity_myself).performClick();
		App.settle();
		// the orders row needs a login
		click(main, R.id.fragment_myself_listview, 0);
		String phone = "13900000009"; // new to the shop
		LoginActivity login = askCode(next(main, LoginActivity.class), phone, server);
		// The code the server stored for this phone, used as the right answer below.
		String code = server.accounts.codes.get(phone).get("code").getAsString();

		// A wrong code is refused with a toast and the screen stays open.
		type(login, R.id.activity_login_input_message_edit, "12345");
		login.findViewById(R.id.activity_login_button).performClick();
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_login_input_message_edit, code);
		login.findViewById(R.id.activity_login_button).performClick();
		App.waitFor("the SMS login", () -> login.isFinishing());

		// The new phone now has an account on the server, and its customerid is the logged-in
		// user's id.
		String userId = server.accounts.byAccount(phone).get("customerid").getAsString();
		assertTrue(App.application().isUserLoadFinish());
		assertEquals(userId, App.application().getUserId_2());
		List<JsonObject> cart = server.carts.cart(userId);
		// The guest's line moved to the server cart with quantity 2, and the local store is
		// emptied below.
		assertEquals(1, cart.size());
		assertEquals(2, cart.get(0).get("quantity").getAsInt());
		assertEquals(0, new ProductService(main).getAllProductNum());
		Map<String, ?> stored = SharedPreferencesUtil.getmapInfo(main, LoginManager.LOGIN_USER);
		// An SMS login is stored as its mode, the phone as account and the code itself as
		// password.
		assertEquals(LoginManager.LOGIN_BY_SMS, stored.get(LoginManager.LOGIN_CODE));
		assertEquals(phone, stored.get(LoginManager.LOGIN_USER_ACCOUNT));
		assertEquals(code, stored.get(LoginManager.LOGIN_USER_PASSWORD));
	}

	@Test
	public void passwordLoginRefusesAWrongPassword() throws Exception {
		ActivityController<MainActivity> app = startApp();
		MainActivity main = app.get();
		main.findViewById(R.id.main_activity_myself).performClick();
		App.settle();
		// The fast-login entry opens the SMS screen; the password screen is reached from there.
		main.findViewById(R.id.fragment_myself_fast_login).performClick();
		LoginActivity sms = next(main, LoginActivity.class);
		sms.findViewById(R.id.activity_login_have_user_login_button).performClick();
		HaveAccountLoginActivity login = next(sms, HaveAccountLoginActivity.class);
		type(login, R.id.activity_have_account_login_input_account_edit, "customer");
		// Not this account's password, so the server refuses it and no user is loaded.
		type(login, R.id.activity_have_account_login_input_password_edit, "isgo1001");
		login.findViewById(R.id.activity_have_account_login_button).performClick();
		App.waitFor("the refusal", () -> "账号或密码有误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(App.application().isUserLoadFinish());

		type(login, R.id.activity_have_account_login_input_password_edit, "isgo1002");
		login.findViewById(R.id.activity_have_account_login_button).performClick();
		// A password login finishes both its own screen and the SMS screen below it.
		App.waitFor("the login", () -> login.isFinishing() && sms.isFinishing());
		assertEquals("u1002", App.application().getUserId_2());
		assertEquals("客户小李", App.application().getUserNickName());
		// kept for the auto-login as its md5 alone
		assertEquals(MD5Utils.encryptStrByMd5("isgo1002"),
				SharedPreferencesUtil.getmapInfo(main, LoginManager.LOGIN_USER).get(LoginManager.LOGIN_USER_PASSWORD));
		backTo(app);
		// Only after backTo does the myself tab show the nickname.
		assertTrue(shows(main.findViewById(R.id.fragment_myself_account_login_layout), "客户小李"));
		// no photo: the default avatar
		ImageView noPhoto = main.findViewById(R.id.fragment_myself_user_photo_default);
		assertTrue(noPhoto.isShown());
		assertNotNull(noPhoto.getDrawable());
	}

	@Test
	public void autoLoginOnAConnectivityBroadcast() throws Exception {
		LoginManager.saveUserInfor(App.application(), LoginManager.LOGIN_BY_OTHER, "staff", "isgo1003"); // an earlier run's login
		MainActivity main = App.start();
		// A stored login alone does not log in at start; the broadcast below starts the
		// auto-login.
		assertFalse(App.application().isUserLoadFinish());
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.waitFor("the auto-login", () -> App.application().isUserLoadFinish());
		assertEquals("u1003", App.application().getUserId_2());
		main.findViewById(R.id.main_activity_myself).performClick();
		App.settle();
		assertTrue(shows(main.findViewById(R.id.fragment_myself_account_login_layout), "客服小张"));
	}

	@Test
	public void myselfTabShowsCountsFromTheServerAndOpensEachRow() throws Exception {
		for (int i = 0; i < 2; i++) {
			// Two orders for u1002 made on the server before the app starts, so the counts come
			// from it.
			server.orders.create(JsonParser.parseString("{userId:'u1002',state:'DSKORDER',items:[]}").getAsJsonObject());
		}
		// The first gift card now belongs to u1002 and is counted below.
		server.giftCards.cards.get(0).addProperty("userId", "u1002");
		App.logIn("customer", "isgo1002");
		// The unread count is read before the app starts, so it is the badge text expected.
		String messages = "" + server.cards.unread("u1002");
		MainActivity main = App.start();
		main.findViewById(R.id.main_activity_myself).performClick();
		App.settle();
		View rows = main.findViewById(R.id.fragment_myself_listview);
		// Expected row texts: the order count, and the card count followed by 张可用, e.g. 1张可用 for
		// one card.
		String orders = "" + server.orders.count("u1002"), cards = server.giftCards.count("u1002") + "张可用";
		App.waitFor("the counts", () -> shows(rows, orders) && shows(rows, cards));
		assertTrue(shows(main.findViewById(R.id.fragment_myself_account_login_layout), "客户小李"));
		main.findViewById(R.id.main_activity_home).performClick();
		main.findViewById(R.id.main_activity_myself).performClick(); // the new messages were fetched: their badge
		App.waitFor("the message badge", () -> shows(main.findViewById(R.id.rl_myself_message), messages));
		assertEquals("AM", App.application().getCustomerType());
		assertEquals(server.accounts.user("u1002").get("serviceCardNo").getAsString(), App.application().getServiceCardNo());

		// Row 2 opens the card details for a union user and the binding screen otherwise, so the
		// expectation follows the server's isUnionUser.
		String[][] opens = { { "0", "shopcar.MyOrdersActivity" }, { "1", "shopcar.SelectGiftCarOrAddressdActivity" },
				{ "2", server.accounts.user("u1002").get("isUnionUser").getAsBoolean() ? "benefit.BenefitCardDetailsActivity" : "benefit.BindBenefitCardActivity" } };
		for (String[] row : opens) {
			click(main, R.id.fragment_myself_listview, Integer.parseInt(row[0]));
			// getNextStartedActivity takes the intent off the queue, so each click is checked on
			// its own.
			assertEquals("com.dravovik." + row[1], Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		int[] footer = { R.id.fragment_myself_list_footer_address_layout, R.id.rl_myself_message, R.id.rl_myself_service };
		String[] screens = { "shopcar.SelectGiftCarOrAddressdActivity", "message.MessageCategoryOneActivity", "service.SelectServiceActivity" };
		for (int i = 0; i < footer.length; i++) {
			main.findViewById(footer[i]).performClick();
			assertEquals("com.dravovik." + screens[i], Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void accountEditsNicknameSexAndAvatar() throws Exception {
		App.logIn("member", "isgo1001");
		MainActivity main = App.start();
		main.findViewById(R.id.main_activity_myself).performClick();
		App.settle();
		main.findViewById(R.id.main_activity_rigth_top_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		// Row 0 of the settings list opens AccountActivity, built from the intent it started; the
		// controller is kept for pause and resume.
		click(setting, R.id.activity_setting_listview, 0);
		ActivityController<AccountActivity> accountScreen = Robolectric.buildActivity(AccountActivity.class,
				Shadows.shadowOf(setting).getNextStartedActivity()).setup();
		AccountActivity account = accountScreen.get();

		click(account, R.id.activity_account_listview, 1);
		NickNameActivity nick = next(account, NickNameActivity.class);
		type(nick, R.id.activity_nick_name_input, "王");
		nick.findViewById(R.id.activity_nick_name_save).performClick();
		// One character is below the minimum, so nothing is sent.
		assertEquals("昵称不能少于4个字符", ShadowToast.getTextOfLatestToast());
		type(nick, R.id.activity_nick_name_input, "会员老王");
		nick.findViewById(R.id.activity_nick_name_save).performClick();
		App.waitFor("the new nickname", () -> nick.isFinishing());
		assertEquals("会员老王", server.accounts.user("u1001").get("petName").getAsString());

		click(account, R.id.activity_account_listview, 2);
		SexActivity sex = next(account, SexActivity.class);
		// Position 1 of the sex list sets sex 1, shown later as 女.
		click(sex, R.id.activity_sex_list_view, 1);
		App.waitFor("the new sex", () -> App.application().getUserSex() == 1);
		assertEquals("1", server.accounts.user("u1001").get("sex").getAsString());

		click(account, R.id.activity_account_listview, 0);
		// Row 0 opens a dialog; its local-photo button starts a pick that waits for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_local).performClick();
		Intent pick = Shadows.shadowOf(account).getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// Returning a picture makes the account screen start a crop of that same uri.
		Shadows.shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = Shadows.shadowOf(account).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		// The crop's result carries the 150 by 150 bitmap under "data", and the screen uploads it.
		Shadows.shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		App.waitFor("the avatar upload", () -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.accounts.headImages.get("u1001").length > 0);
		assertEquals("/upload/head/u1001.png", server.accounts.user("u1001").get("headIcon").getAsString());
		// The app keeps the cropped bitmap object itself as the user's photo.
		assertSame(cropped, App.application().getUserPhoto());

		// Pausing and resuming makes the account list show the new nickname and sex.
		accountScreen.pause().resume();
		App.settle();
		View list = account.findViewById(R.id.activity_account_listview);
		assertTrue(shows(list, "会员老王"));
		assertTrue(shows(list, "女"));

		// logged out and in again: the uploaded avatar comes back from the server
		setting.findViewById(R.id.activity_setting_unlogin).performClick();
		App.logIn("member", "isgo1001");
		// A different object, 150 wide, shows the photo was loaded from the server after the
		// login, not reused.
		App.waitFor("the uploaded avatar", () -> App.application().getUserPhoto() != cropped
				&& App.application().getUserPhoto() != null && App.application().getUserPhoto().getWidth() == 150);
	}

	@Test
	public void settingsCacheAboutAndLogOut() throws Exception {
		App.logIn("member", "isgo1001");
		ActivityController<MainActivity> app = startApp();
		MainActivity main = app.get();
		File cached = new File(Environment.getExternalStorageDirectory(), "com.dravovik.isgoshoping/img/normal/p.png");
		cached.getParentFile().mkdirs();
		// 3072 zero bytes in the image cache folder; 3072 / 1024 = 3, shown as 3.00KB.
		Files.write(cached.toPath(), new byte[3072]);
		main.findViewById(R.id.main_activity_myself).performClick();
		App.settle();
		main.findViewById(R.id.main_activity_rigth_top_setting).performClick();
		SettingActivity setting = next(main, SettingActivity.class);
		View list = setting.findViewById(R.id.activity_setting_listview);
		App.settle();
		assertTrue(shows(list, "3.00KB"));
		click(setting, R.id.activity_setting_listview, 1);
		// Row 1 asks first; confirming empties the cache, so the size shows 0B and the file is
		// gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
		App.settle();
		assertTrue(shows(list, "0B"));
		assertFalse(cached.exists());

		click(setting, R.id.activity_setting_listview, 2);
		next(setting, AboutActivity.class);

		// Logging out finishes the settings, clears the user id to "" and stores LOGIN_UN as
		// false.
		setting.findViewById(R.id.activity_setting_unlogin).performClick();
		assertTrue(setting.isFinishing());
		assertFalse(App.application().isUserLoadFinish());
		assertEquals("", App.application().getUserId_2());
		assertEquals(false, SharedPreferencesUtil.getmapInfo(main, LoginManager.LOGIN_USER).get(LoginManager.LOGIN_UN));
		backTo(app);
		// After backTo the tab offers the fast login again and hides the account block.
		assertTrue(main.findViewById(R.id.fragment_myself_fast_login).isShown());
		assertFalse(main.findViewById(R.id.fragment_myself_account_login_layout).isShown());
	}

	@Test
	public void companyUserRequestsTheActivationEmail() throws Exception {
		App.logIn("company", "isgo1004");
		MainActivity main = App.start();
		main.findViewById(R.id.main_activity_myself).performClick();
		App.settle();
		View company = main.findViewById(R.id.fragment_myself_company_button);
		// The entry shows only after the user's details have come from the server, so the test
		// waits for it.
		App.waitFor("the company entry", () -> company.getVisibility() == View.VISIBLE);
		company.performClick();
		CompanyActivity screen = next(main, CompanyActivity.class);
		screen.findViewById(R.id.activity_company_onclick).performClick();
		App.waitFor("the email", () -> "企业用户发送邮件成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server records each activation email it sends; one is expected, to the company
		// account's address.
		assertEquals(List.of("buyer@company.example"), server.accounts.activationEmails);
	}

	/** Five codes a day; an expired code is refused; a stored SMS login whose code was replaced is refused. */
	@Test
	public void smsCodeRules() throws Exception {
		String phone = "13800000002";
		LoginActivity login = null;
		// Each request uses a new LoginActivity and stores a new code; the last screen is kept for
		// the expiry check.
		for (int i = 0; i < Accounts.CODES_A_DAY; i++) {
			login = askCode(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, server);
		}
		String code = server.accounts.codes.get(phone).get("code").getAsString();
		// One request past the daily limit is refused, and the stored code stays as it was.
		askCode(Robolectric.buildActivity(LoginActivity.class).setup().get(), phone, server);
		assertEquals("发送短信每天不能超过五次", ShadowToast.getTextOfLatestToast());
		assertEquals(code, server.accounts.codes.get(phone).get("code").getAsString());

		// A negative validity makes the stored code count as expired when it is checked.
		server.accounts.codeMillis = -1;
		type(login, R.id.activity_login_input_message_edit, code);
		login.findViewById(R.id.activity_login_button).performClick();
		App.waitFor("the refusal", () -> "验证码已经过期，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(App.application().isUserLoadFinish());

		server.accounts.codeMillis = 60000;
		// Stored SMS login whose code is not the server's; the broadcast starts an auto-login that
		// is refused.
		LoginManager.saveUserInfor(App.application(), LoginManager.LOGIN_BY_SMS, phone, "12345");
		MainActivity main = App.start();
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.waitFor("the refusal", () -> "验证码输入错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(App.application().isUserLoadFinish());
	}

	/** A nickname is 4 to 20 bytes; the name already held is not sent. */
	@Test
	public void nicknameLengthRule() {
		App.logIn("member", "isgo1001");
		NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class).setup().get();
		// Each pair is the name typed and the toast expected after save: "abc" is one short of 4,
		// the 21-letter name one over 20.
		String[][] refused = { { "", "昵称不能为空" }, { "abc", "昵称不能少于4个字符" }, { "abcdefghijklmnopqrstu", "昵称不能超过20个字符" },
				{ "会员小王", "修改成功" } };
		for (String[] name : refused) {
			type(nick, R.id.activity_nick_name_input, name[0]);
			nick.findViewById(R.id.activity_nick_name_save).performClick();
			assertEquals(name[1], ShadowToast.getTextOfLatestToast());
		}
		// Exactly 4 letters is accepted, sent and saved on the server.
		type(nick, R.id.activity_nick_name_input, "abcd");
		nick.findViewById(R.id.activity_nick_name_save).performClick();
		App.waitFor("the new nickname", () -> nick.isFinishing());
		assertEquals("abcd", server.accounts.user("u1001").get("petName").getAsString());
	}

	/** Only a company user not yet activated (iscompany 1) sees the company entry and gets the email. */
	@Test
	public void companyEntryOnlyForInactiveCompanyUsers() throws Exception {
		App.logIn("member", "isgo1001");
		MainActivity main = App.start();
		main.findViewById(R.id.main_activity_myself).performClick();
		// Waits until the user's details have loaded, since the entry's visibility depends on
		// them.
		App.waitFor("the user's details", () -> App.application().getCustomerType() != null);
		assertEquals(View.GONE, main.findViewById(R.id.fragment_myself_company_button).getVisibility());
		CompanyActivity screen = Robolectric.buildActivity(CompanyActivity.class).setup().get();
		screen.findViewById(R.id.activity_company_onclick).performClick();
		// The server refuses a member who is not a company user, and no email is recorded.
		App.waitFor("the refusal", () -> "企业用户发送邮件失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.accounts.activationEmails.isEmpty());
	}
}
