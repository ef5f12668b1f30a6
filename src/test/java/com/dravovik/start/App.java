/*
 * Helpers shared by the job tests: they drive the main looper while waiting in real time for the
 * stub server, start the app and log in through its screens, rebuild activities that Robolectric
 * only recorded, and read texts and pictures. waitFor is the core, and settle, logIn and
 * waitForPicture build on it. stop must run at the end of each test, and it stops the server only
 * after the app's requests and timers have ended.
 */
package com.dravovik.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.isgoshoping.HaveAccountLoginActivity;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.widget.TimerTextView;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ActivityReceiverContext;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import shopserver.ShopServer;

/** What the job tests share: starting the app, waiting for the stub server's answers, logging in. */
public final class App {

	private App() {
	}

	/**
	 * Runs the main looper (and its delayed tasks, 100 ms a step) until the condition holds; the
	 * server answers on other threads, so real time passes too. Fails after 10 s.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		// 200 rounds of a 50 ms sleep give the 10 s limit. Each round also moves the looper's
		// clock 100 ms, so 20 s of posted delays can run in that time.
		for (int i = 0; i < 200; i++) {
			// Runs every task due within the next 100 ms of looper time, then checks the
			// condition.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being lost.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Lets pending answers arrive and runs the looper for a while, for steps that change nothing visible. */
	public static void settle() {
		// Ten rounds advance 1 s of looper time and sleep about 300 ms in real time, with no
		// condition to stop them early.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Ends a job test: lets the requests on their way and the app's short timers (its focus timers
	 * fire within 500 ms) end in this test, then stops the server, so no callback lands in the next.
	 * The countdowns (flash sale, SMS button) tick on their own threads until recycled, as their
	 * screens do when they finish; those of the screens still open are recycled and their last tick
	 * (after one delay, 1 s) is awaited.
	 */
	public static void stop(ShopServer server) throws InterruptedException {
		// Set if any running countdown was recycled, which sets how long to sleep below.
		boolean ticking = false;
		for (Activity activity : ActivityReceiverContext.ATTACHED) {
			ticking |= recycleCountdowns(activity.getWindow().getDecorView());
		}
		// Cleared so that the next test's list holds only its own activities.
		ActivityReceiverContext.ATTACHED.clear();
		// 1100 ms covers a recycled countdown's last 1 s tick; otherwise 600 ms covers the 500 ms
		// focus timers.
		Thread.sleep(ticking ? 1100 : 600);
		// MyOkHttpUtils holds its OkHttpClient in a private field named client, read here by
		// reflection.
		OkHttpClient client = ReflectionHelpers.getField(MyOkHttpUtils.getInstance(), "client");
		// The dispatcher's running count drops to zero once every call has finished, including its
		// callback.
		waitFor("the requests on their way", () -> client.dispatcher().runningCallsCount() == 0);
		server.stop();
	}

	private static boolean recycleCountdowns(View view) {
		boolean ticking = false;
		// Only timers whose isTimerStart field is true are counted as ticking.
		if (view instanceof TimerTextView && (Boolean) ReflectionHelpers.getField(view, "isTimerStart")) {
			((TimerTextView) view).recycle();
			ticking = true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ticking |= recycleCountdowns(((ViewGroup) view).getChildAt(i));
			}
		}
		return ticking;
	}

	/** Starts MainActivity as the launcher does and passes the guide or the splash. */
	public static MainActivity start() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppStart.passGuideOrSplash(activity);
		return activity;
	}

	public static IsgoApplication application() {
		return (IsgoApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in with account and password on HaveAccountLoginActivity, as a user types them. */
	public static void logIn(String account, String password) {
		Activity login = Robolectric.buildActivity(HaveAccountLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_have_account_login_input_account_edit)).setText(account);
		((EditText) login.findViewById(R.id.activity_have_account_login_input_password_edit)).setText(password);
		login.findViewById(R.id.activity_have_account_login_button).performClick();
		// Polls the application's load flag, which the login answer sets.
		waitFor("login of " + account, () -> application().isUserLoadFinish());
		// Lets the answers that follow login arrive before the test goes on.
		settle();
	}

	/** Starts the screen that from started last (Robolectric only records it), checking it is cls. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes one recorded start off the queue, like the tests' own open, but returns the built
		// activity.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		Assert.assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Types text into the screen's field. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text of the screen's TextView. */
	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The text of the TextView under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Drags a finger on the view from (x, y) by dy, in ten moves, as a user pulls a list. */
	public static void drag(View view, float x, float y, float dy) {
		// Event times are taken from the clock the framework uses for input. Moves are 10 ms apart
		// and the up comes at 120 ms, so from y = 10 by 900 the finger passes 100, 190 … 910.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/**
	 * Waits until the view shows a picture loaded from the stub server: a bitmap, or Glide's
	 * drawable or cross-fade to one (the error pictures are plain shapes).
	 */
	public static void waitForPicture(String what, ImageView view) {
		waitFor(what, () -> {
			Drawable shown = view.getDrawable();
			if (shown instanceof TransitionDrawable) {
				// A cross-fade's last layer is the picture it fades to, so that layer is what gets
				// tested.
				shown = ((TransitionDrawable) shown).getDrawable(((TransitionDrawable) shown).getNumberOfLayers() - 1);
			}
			// The error pictures are plain shapes, so a bitmap or Glide drawable means a real
			// load.
			return shown instanceof BitmapDrawable || shown instanceof GlideDrawable;
		});
	}

	/** Taps "是" on the app's confirm dialog on screen. */
	public static void confirm() {
		// Acts on the most recently shown dialog, so it must be called right after the tap that
		// opened it.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
	}
}
