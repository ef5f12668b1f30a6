/*
 * Tests the service hub, the question lists and the TalkingActivity chat against ShopServer, as
 * customer u1002 (type AM) and staff member u1003 (type CS). setUp starts the server, registers
 * MediaStoreStandIn under MediaStore's authority and clears AppointmentManager's static manager.
 * tearDown destroys the open chats and then stops the server. hubIntent logs in and waits for the
 * myself tab's counts before tapping the service row. started() drains the queue of started
 * activities, and open() builds the screen from that intent and records it so closeScreens can
 * stop the chat polls. page, rows, titles and chat read what the screens show, waiting where an
 * answer comes asynchronously.
 */
package com.dravovik.service;

import static com.dravovik.start.App.confirm;
import static com.dravovik.start.App.text;
import static com.dravovik.start.App.type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.appointment.AppointmentClientActivity;
import com.dravovik.appointment.AppointmentManager;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.isgoshoping.SettingActivity;
import com.dravovik.start.App;
import com.dravovik.utils.HttpUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import shopserver.Service;
import shopserver.ShopServer;

/** The service hub and the Q&A chat, for the customer u1002 and the staff member u1003. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {

	/**
	 * Reassigned inside failedTextIsSentAgainByATap after a stop, so tearDown always stops the
	 * newest server.
	 */
	private ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = ShopServer.start();
		// Registered under MediaStore.AUTHORITY, so media-store calls the app makes through a
		// ContentResolver reach MediaStoreStandIn.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		// AppointmentManager keeps the Application of the first screen that asked; each test has a new one.
		ReflectionHelpers.setStaticField(AppointmentManager.class, "manager", null);
	}

	@After
	public void tearDown() throws Exception {
		// The chats go first, so their timer polls stop before the server they poll is gone.
		closeScreens();
		App.stop(server);
	}

	/** The phone's media store as far as a camera Intent needs it: a scanned file's content Uri. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Every method name gets the same Bundle: EXTRA_STREAM holding one fixed content Uri. The
		 * query, insert, delete and update members give back null or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The last screen any screen started. */
	public static Intent started() {
		Intent last = null;
		// getNextStartedActivity removes one intent per call. The loop empties the queue and keeps
		// the last one, or gives null when nothing was started. Emptying the queue also matters,
		// because a later call then sees only newer starts.
		for (Intent i; (i = shadowOf(App.application()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** Screens opened by open(); chats poll on a timer thread until they are destroyed. */
	private static final List<ActivityController<?>> screens = new ArrayList<>();

	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Checks that the intent targets the expected class, so a tap that opened the wrong screen
		// fails here rather than in a later lookup.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		// The static list is emptied only by closeScreens, which tearDown calls.
		screens.add(screen);
		return screen.get();
	}

	/** Destroys the chats opened, which stops their polls. */
	public static void closeScreens() {
		for (ActivityController<?> screen : screens) {
			// Only chats are destroyed; other screens opened this way are just forgotten when the
			// list is cleared.
			if (screen.get() instanceof TalkingActivity) {
				screen.destroy();
			}
		}
		screens.clear();
	}

	/** Logs in, shows the myself tab until its counts arrived and taps the service row: the hub. */
	public static SelectServiceActivity hub(MainActivity main, String account, String password, String type) {
		return open(SelectServiceActivity.class, hubIntent(main, account, password, type));
	}

	static Intent hubIntent(MainActivity main, String account, String password, String type) {
		App.logIn(account, password);
		main.findViewById(R.id.main_activity_myself).performClick();
		// Both conditions are needed: the customer type and the red count are set by the myself
		// tab's answers, and the hub reads the type.
		App.waitFor("the user's type and counts", () -> type.equals(App.application().getCustomerType())
				&& main.findViewById(R.id.tv_msg_num_text_red).getVisibility() == View.VISIBLE);
		started();
		main.findViewById(R.id.rl_myself_service).performClick();
		return started();
	}

	/** The hub shows both entries with their badges and opens the screens of the user's type. */
	@Test
	public void hubOpensScreensByCustomerType() throws Exception {
		MainActivity main = App.start();
		SelectServiceActivity hub = hub(main, "customer", "isgo1002", "AM");
		assertEquals("2", text(main, R.id.tv_msg_num_text_red));
		assertEquals("1", text(hub, R.id.bv_question_num));
		assertEquals("1", text(hub, R.id.bv_appointment_num));
		hub.findViewById(R.id.rl_select_question).performClick();
		assertEquals(QuestionListForClientActivity.class.getName(), started().getComponent().getClassName());
		hub.findViewById(R.id.rl_select_appointment).performClick();
		AppointmentClientActivity list = open(AppointmentClientActivity.class, started());
		assertEquals("已提交预约", text(list, R.id.tv_already_appointment));
		assertEquals(View.VISIBLE, list.findViewById(R.id.iv_make_appointment).getVisibility());

		// The customer logs out in the settings; the staff member logs in on the same phone.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.activity_setting_unlogin).performClick();
		hub = hub(main, "staff", "isgo1003", "CS");
		assertEquals("2", text(hub, R.id.bv_question_num));
		assertEquals("1", text(hub, R.id.bv_appointment_num));
		hub.findViewById(R.id.rl_select_question).performClick();
		assertEquals(QuestionListForServiceActivity.class.getName(), started().getComponent().getClassName());
		hub.findViewById(R.id.rl_select_appointment).performClick();
		list = open(AppointmentClientActivity.class, started());
		assertEquals("接收的预约", text(list, R.id.tv_already_appointment));
		assertEquals(View.GONE, list.findViewById(R.id.iv_make_appointment).getVisibility());
	}

	/** The page (status 1, 2 or 3, the "msg" argument) of a question list screen, once it was shown. */
	static QuestionFragment page(FragmentActivity list, int status) {
		// The client list has no status-1 page, so status 2 maps to position 0 and 3 to 1. The
		// staff list has all three: 1 maps to 0, 2 to 1 and 3 to 2. The tag is the one
		// FragmentPagerAdapter gives its fragments, and the lookup returns null until the page has
		// been created.
		int pager = list instanceof QuestionListForClientActivity ? R.id.question_client_pager : R.id.question_service_pager;
		int position = list instanceof QuestionListForClientActivity ? status - 2 : status - 1;
		return (QuestionFragment) list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position);
	}

	/** The question rows a list page shows, once its answer came. */
	static List<View> rows(FragmentActivity list, int status) {
		// The page is looked up again on every check, because it may not exist yet when the wait
		// begins.
		App.waitFor("list " + status, () -> page(list, status) != null && page(list, status).getListView().getCount() > 0);
		ListView listView = page(list, status).getListView();
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			View row = listView.getAdapter().getView(i, null, listView);
			// Views without a question title are dropped, so the list's getCount can be larger
			// than the number of rows returned.
			if (row.findViewById(R.id.tv_question_tittle) != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	static List<String> titles(FragmentActivity list, int status) {
		List<String> titles = new ArrayList<>();
		for (View row : rows(list, status)) {
			titles.add(((TextView) row.findViewById(R.id.tv_question_tittle)).getText().toString());
		}
		return titles;
	}

	/** The texts of the chat's rows, as the rows show them ("" for a picture). */
	static List<String> chat(TalkingActivity talk) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < ((ListView) talk.findViewById(R.id.lv_talk)).getAdapter().getCount(); i++) {
			View row = row(talk, i);
			// A chat row carries either the own side's content view or the other side's; whichever
			// one the row has is read.
			TextView text = row.findViewById(R.id.tv_me_content) != null ? row.findViewById(R.id.tv_me_content)
					: row.findViewById(R.id.tv_other_content);
			// A hidden text view gives "", which is how a picture row shows up in the list.
			texts.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
		}
		return texts;
	}

	/** A finger drags the list down from its top and lets go: the list asks again. */
	public static void pullDown(ListView list) {
		App.drag(list, 0, 0, 900);
	}

	/**
	 * The customer's lists by tab; a question from text (blank text gives no send button),
	 * a picture, the staff's reply by the poll, ending it after the staff asked to, deleting it.
	 */
	@Test
	public void customerAsksChatsEndsAndDeletes() throws Exception {
		MainActivity main = App.start();
		SelectServiceActivity hub = hub(main, "customer", "isgo1002", "AM");
		hub.findViewById(R.id.rl_select_question).performClick();
		QuestionListForClientActivity list = open(QuestionListForClientActivity.class, started());
		// Status 2 is the client list's first page.
		assertEquals(Arrays.asList("T恤尺码", "耳机退换", "充电宝发货"), titles(list, 2));
		// an ongoing question can be ended by its customer
		rows(list, 2).get(0).performClick();
		TalkingActivity ongoing = open(TalkingActivity.class, started());
		App.waitFor("the chat", () -> !chat(ongoing).isEmpty());
		assertEquals(View.VISIBLE, ongoing.findViewById(R.id.tv_over_question).getVisibility());
		ongoing.finish();
		list.findViewById(R.id.rl_client_over).performClick();
		assertEquals(Arrays.asList("发票"), titles(list, 3));

		list.findViewById(R.id.iv_make_question).performClick();
		TalkingActivity talk = open(TalkingActivity.class, started());
		// Whitespace-only input counts as blank and hides the send button.
		type(talk, R.id.et_talk, "   ");
		assertEquals(View.GONE, talk.findViewById(R.id.tv_send).getVisibility());
		type(talk, R.id.et_talk, "外套能机洗吗?");
		talk.findViewById(R.id.tv_send).performClick();
		// The end button appears once the server has created the question. Question 5 is the new
		// one, and the server has assigned it to u1003 with status 1.
		App.waitFor("the question", () -> talk.findViewById(R.id.tv_over_question).getVisibility() == View.VISIBLE);
		Service.Question q = server.service.question(5);
		assertEquals("外套能机洗吗?", q.title);
		assertEquals("u1003", q.serviceuserid);
		assertEquals(1, q.status);

		// A photo from the camera.
		talk.findViewById(R.id.iv_select).performClick();
		// The camera entry is in the dialog the select button opened; the intent it starts is what
		// receiveResult answers.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_camear).performClick();
		Intent camera = started();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(HttpUrl.getDirPath(talk), App.application().getPicPath()))) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(talk).receiveResult(camera, Activity.RESULT_OK, null);
		// The picture becomes the question's second reply, and the server keeps its bytes under
		// that reply's rid.
		App.waitFor("the picture", () -> q.replys.size() == 2);
		assertTrue(server.service.pictures.get(q.replys.get(1).rid).length > 0);

		// The staff member (on another phone) accepts, replies and asks to end; the poll brings it.
		server.service.accept(q);
		server.service.reply(q, "u1003", "可以机洗,冷水轻柔", null);
		App.waitFor("the reply", () -> chat(talk).contains("可以机洗,冷水轻柔"));
		// The order is the question text, the picture as "", and then the staff's reply.
		assertEquals(Arrays.asList("外套能机洗吗?", "", "可以机洗,冷水轻柔"), chat(talk));
		App.waitFor("the staff's name", () -> text(talk, R.id.tv_username).equals("客服小张"));
		// Before the staff asks to end, the end button shows but cannot be tapped;
		// server.service.end makes it tappable.
		assertFalse(talk.findViewById(R.id.tv_over_question).isClickable());
		server.service.end(q, "u1003");
		App.waitFor("the end request", () -> talk.findViewById(R.id.tv_over_question).isClickable());
		talk.findViewById(R.id.tv_over_question).performClick();
		// confirm() answers the dialog that the end tap opened.
		confirm();
		App.waitFor("the end", () -> talk.findViewById(R.id.ll_talk_delete).getVisibility() == View.VISIBLE);
		// Ending posts a notice as the question's last reply and sets status 3 on the server.
		App.waitFor("the notice", () -> q.replys.get(q.replys.size() - 1).rcontent.equals("客户已经结束了对话"));
		assertEquals(3, q.status);

		talk.findViewById(R.id.tv_talk_delete).performClick();
		App.waitFor("deleted", () -> talk.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting marks the question deleted for u1002 only, through deletedBy.
		assertTrue(q.deletedBy.contains("u1002"));
	}

	/** The staff's lists by tab; accepting a question and replying, refusing one; offline and online. */
	@Test
	public void staffAcceptsRepliesRefusesAndGoesOffline() throws Exception {
		MainActivity main = App.start();
		SelectServiceActivity hub = hub(main, "staff", "isgo1003", "CS");
		hub.findViewById(R.id.rl_select_question).performClick();
		// Built directly instead of through open(), so the controller can later take the list
		// through pause, stop, restart and resume.
		ActivityController<QuestionListForServiceActivity> lists = Robolectric.buildActivity(QuestionListForServiceActivity.class, started()).setup();
		QuestionListForServiceActivity list = lists.get();
		assertEquals("在线", text(list, R.id.tv_onLine_state));
		// Status 1 is the staff list's first page: the questions waiting to be accepted.
		assertEquals(Arrays.asList("耳机退换", "充电宝发货"), titles(list, 1));

		rows(list, 1).get(0).performClick();
		TalkingActivity talk = open(TalkingActivity.class, started());
		assertEquals(Arrays.asList("耳机七天内能退换吗?"), chat(talk));
		// The input row stays GONE until the question is accepted; the select button's dialog
		// decides between accepting and refusing.
		assertEquals(View.GONE, talk.findViewById(R.id.rl_talk).getVisibility());
		talk.findViewById(R.id.tv_talk_select).performClick();
		confirm();
		App.waitFor("accepted", () -> talk.findViewById(R.id.rl_talk).getVisibility() == View.VISIBLE);
		assertEquals("接受成功", ShadowToast.getTextOfLatestToast());
		Service.Question q = server.service.question(3);
		assertEquals(2, q.status);
		type(talk, R.id.et_talk, "七天内可以,请保留包装");
		talk.findViewById(R.id.tv_send).performClick();
		App.waitFor("the reply", () -> q.replys.size() == 2);
		// The reply is stored on question 3 with the staff member as its author.
		assertEquals("u1003", q.replys.get(1).createuserid);
		assertEquals(Arrays.asList("耳机七天内能退换吗?", "七天内可以,请保留包装"), chat(talk));
		talk.findViewById(R.id.tv_top_back).performClick();
		App.waitFor("back", talk::isFinishing);

		rows(list, 1).get(1).performClick();
		TalkingActivity refused = open(TalkingActivity.class, started());
		refused.findViewById(R.id.tv_talk_select).performClick();
		// The same dialog's cancel button refuses, which finishes the chat and records u1003 in
		// question 4's refusedBy.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
		App.waitFor("refused", refused::isFinishing);
		assertEquals("拒绝成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.service.question(4).refusedBy.contains("u1003"));

		// Back on the lists the tab shown is asked again; the others follow when shown.
		lists.pause().stop().restart().resume();
		View waiting = page(list, 1).getView();
		App.waitFor("no waiting question", () -> waiting.findViewById(R.id.question_empty_layout).getVisibility() == View.VISIBLE);
		assertEquals("暂无咨询数据!", ((TextView) waiting.findViewById(R.id.tv_empty_details)).getText().toString());
		// the shop hands the refused question back to the staff member: the tab shows it when asked again
		server.service.question(4).refusedBy.clear();
		server.service.question(4).serviceuserid = "u1003";
		lists.pause().stop().restart().resume();
		App.waitFor("the list again", () -> waiting.findViewById(R.id.question_empty_layout).getVisibility() == View.GONE);
		assertEquals(Arrays.asList("充电宝发货"), titles(list, 1));
		list.findViewById(R.id.rl_service_ing).performClick();
		// Tab 2 still shows the list it loaded when it was first shown, without question 3; the
		// pull on the next line asks again.
		assertEquals(Arrays.asList("T恤尺码"), titles(list, 2));
		pullDown(page(list, 2).getListView());
		// The wait is on the ListView's own count; the titles check after it confirms the two
		// questions.
		App.waitFor("the accepted question", () -> page(list, 2).getListView().getCount() > 3);
		assertEquals(Arrays.asList("T恤尺码", "耳机退换"), titles(list, 2));
		list.findViewById(R.id.rl_service_over).performClick();
		assertEquals(Arrays.asList("发票"), titles(list, 3));

		// Tapping the state text sets the staff member offline on the server.
		list.findViewById(R.id.tv_onLine_state).performClick();
		App.waitFor("offline", () -> text(list, R.id.tv_onLine_state).equals("离线"));
		assertEquals("下线成功", ShadowToast.getTextOfLatestToast());
		assertEquals("offline", server.accounts.user("u1003").get("serviceStatus").getAsString());
		// The myself tab asks for the user again; the list opened anew still shows offline.
		main.findViewById(R.id.main_activity_myself).performClick();
		// The myself tab stores the service status in the application, and a list opened afterward
		// reads its state label from there.
		App.waitFor("the status", () -> "offline".equals(App.application().getServiceStatus()));
		hub.findViewById(R.id.rl_select_question).performClick();
		QuestionListForServiceActivity again = open(QuestionListForServiceActivity.class, started());
		assertEquals("离线", text(again, R.id.tv_onLine_state));
		// The state icon also toggles, here from offline back to online.
		again.findViewById(R.id.iv_onLine_state).performClick();
		App.waitFor("online", () -> text(again, R.id.tv_onLine_state).equals("在线"));
		assertEquals("online", server.accounts.user("u1003").get("serviceStatus").getAsString());
	}

	/** The chat row views, as the list would show them. */
	static View row(TalkingActivity talk, int position) {
		ListView rows = talk.findViewById(R.id.lv_talk);
		return rows.getAdapter().getView(position, null, rows);
	}

	/**
	 * Reading clears the badges: the unread mark of a row, the hub's count, which the hub asks for
	 * again when it comes back, after the chat told the server the last reply read.
	 */
	@Test
	public void readingRepliesClearsBadges() throws Exception {
		// Set before the app starts, so the first load already sees question 1 with a request to
		// end.
		server.service.end(server.service.question(1), "u1003"); // the staff asks to end: a mark, not a reply
		MainActivity main = App.start();
		// Built through a controller for the same reason as the staff lists: the hub is restarted
		// later to ask for its counts again.
		ActivityController<SelectServiceActivity> hubs = Robolectric.buildActivity(SelectServiceActivity.class,
				hubIntent(main, "customer", "isgo1002", "AM")).setup();
		SelectServiceActivity hub = hubs.get();
		assertEquals(View.VISIBLE, hub.findViewById(R.id.bv_question_num).getVisibility());
		hub.findViewById(R.id.rl_select_question).performClick();
		QuestionListForClientActivity list = open(QuestionListForClientActivity.class, started());
		View first = rows(list, 2).get(0);
		// Only the first question has unread replies, so only its row shows the flag; the second
		// row's flag is INVISIBLE.
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_question_flag).getVisibility());
		assertEquals(View.INVISIBLE, rows(list, 2).get(1).findViewById(R.id.iv_question_flag).getVisibility());
		first.performClick();
		TalkingActivity talk = open(TalkingActivity.class, started());
		// The end request is not a row, so the chat shows just the two texts.
		assertEquals(Arrays.asList("T恤M码偏大吗?", "正常尺码,按平时选即可"), chat(talk));
		talk.findViewById(R.id.tv_top_back).performClick();
		App.waitFor("back", talk::isFinishing);
		// Leaving the chat reported rid 2 as the last reply u1002 read.
		assertEquals(2, (int) server.service.question(1).readRid.get("u1002"));
		hubs.pause().stop().restart().resume();
		// After the restart the hub's question badge goes once the server counts nothing unread,
		// while the appointment badge stays.
		App.waitFor("the badge gone", () -> hub.findViewById(R.id.bv_question_num).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, hub.findViewById(R.id.bv_appointment_num).getVisibility());
	}

	/** A text that could not be sent shows the failed mark; a tap sends it again, into the same question. */
	@Test
	public void failedTextIsSentAgainByATap() throws Exception {
		App.start();
		App.logIn("customer", "isgo1002");
		// Opened straight from an Intent, with no list, and recorded by open() so tearDown
		// destroys it.
		TalkingActivity talk = open(TalkingActivity.class,
				new Intent(App.application(), TalkingActivity.class).putExtra("msg", 1).putExtra("dataType", 2));
		// The server is stopped before sending, so the first try fails and row 0 shows the failed
		// mark.
		server.stop();
		type(talk, R.id.et_talk, "有L码吗?");
		talk.findViewById(R.id.tv_send).performClick();
		App.waitFor("the failed mark", () -> row(talk, 0).findViewById(R.id.iv_send_faile).getVisibility() == View.VISIBLE);
		// A fresh server is stored in the field so tearDown stops this one.
		server = ShopServer.start();
		row(talk, 0).findViewById(R.id.tv_me_content).performClick();
		Service.Question q = server.service.question(1);
		// The wait accepts either result: a third reply on question 1 or a new fifth question. The
		// asserts then require the first, so a resend that made a new question fails on an assert
		// instead of a timeout.
		App.waitFor("sent again", () -> q.replys.size() == 3 || server.service.questions.size() == 5);
		assertEquals("有L码吗?", q.replys.get(2).rcontent);
		assertEquals(4, server.service.questions.size());
		// The progress bar going INVISIBLE is the sign that the resend finished.
		App.waitFor("sent mark", () -> row(talk, 0).findViewById(R.id.pb_send).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, row(talk, 0).findViewById(R.id.iv_send_faile).getVisibility());
	}
}
