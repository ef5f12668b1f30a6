/*
 * Starts ShopServer first so the app's first requests have somewhere to go, then builds
 * MainActivity, gets past the opening screen with passGuideOrSplash and runs App.settle twice
 * before reading anything. The decor view is then walked by printTexts and drawn into a bitmap at
 * its laid-out size, and the server is stopped only after the screenshot is written.
 */
package com.dravovik.start;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.isgoshoping.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in shop server (stubs/server) on this machine and points the app at it, then
 * starts the app as Android does (IsgoApplication, then the launcher MainActivity) under Robolectric,
 * moves past the first-run guide or the splash, prints the texts of the screen it reaches and saves
 * it as target/start.png. Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShopServer server = ShopServer.start();
		// setup() runs create, start, postCreate, resume and visible, so the window is attached
		// and laid out before the first screen is checked.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		passGuideOrSplash(activity);
		App.settle(); // the home tab's answers arrive, and the flash sale's countdown ticks
		App.settle();
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	/**
	 * Taps the guide's end button when the first-run guide shows, else waits out the splash; then
	 * plays the fade-out, whose end reveals the tabs. A view animation advances when its window is
	 * drawn, which Robolectric does not do, so its frames are stepped here as time passes.
	 */
	public static void passGuideOrSplash(MainActivity activity) throws InterruptedException {
		// The flipper is shown only while the first-run guide is up; pressing its end button goes
		// through the activity's own click handler, as a tap would.
		if (activity.findViewById(R.id.isgo_view_flipper).isShown()) {
			activity.onViewClick(activity.findViewById(R.id.activity_main_view_flipper_button_end));
		}
		View flash = activity.findViewById(R.id.isgo_flash_screen);
		// At most 100 rounds, each advancing the main looper by 100 ms, so up to 10 s of looper
		// time; the loop stops as soon as the splash view is GONE.
		for (int i = 0; i < 100 && flash.getVisibility() != View.GONE; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Animation fade = flash.getAnimation();
			if (fade != null) {
				// Stepping the animation to the current animation time moves the fade forward;
				// once its end time is passed, getTransformation also fires its end listener.
				fade.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
			} else {
				Thread.sleep(100); // the splash timer (java.util.Timer) runs on real time
			}
		}
		// The ended fade keeps its last frame (fillAfter); the host's software draw would replay its
		// first one over the gone view, so the finished animation is cleared.
		flash.clearAnimation();
		ShadowLooper.idleMainLooper();
	}

	private static void printTexts(View view) {
		// isShown is false when this view or any ancestor is not VISIBLE, so a hidden screen is
		// skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
