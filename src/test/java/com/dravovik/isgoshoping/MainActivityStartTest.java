/*
 * Two Robolectric tests drive MainActivity through a first start and a later one. The first test
 * builds the activity, sees the guide's view flipper, leaves it through
 * AppStart.passGuideOrSplash, and then taps each bottom tab in turn. After every tap, shown()
 * reports the one visible fragment. The second test passes the guide once on a throwaway activity,
 * so a second activity built in the same test starts as a later run and shows the splash instead.
 */
package com.dravovik.isgoshoping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dravovik.ISGO.R;
import com.dravovik.fragment.ClassifyFragment;
import com.dravovik.fragment.HomeFragment;
import com.dravovik.fragment.MyselfFragment;
import com.dravovik.fragment.ShopCarFragmen;
import com.dravovik.start.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	/**
	 * Scans every fragment the activity's fragment manager holds and keeps the last one that is
	 * added and not hidden. It returns null when none is, and the instanceof checks that follow
	 * then fail.
	 */
	private static Fragment shown(MainActivity activity) {
		Fragment visible = null;
		for (Fragment f : activity.getFragmentManager().getFragments()) {
			if (f.isAdded() && !f.isHidden()) {
				visible = f;
			}
		}
		return visible;
	}

	/** First run shows the guide; its end button leads to the home tab, and the bottom tabs switch fragments. */
	@Test
	public void startPassesGuideAndSwitchesTabs() throws InterruptedException {
		// setup() takes the activity through create, start and resume, so the guide's visibility
		// can be read at once.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.isgo_view_flipper).getVisibility());
		AppStart.passGuideOrSplash(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.isgo_flash_screen).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_layout).getVisibility());
		assertTrue(shown(activity) instanceof HomeFragment);
		// the four tab icons show from the start, home's in its selected look
		Drawable.ConstantState home = ((ImageView) activity.findViewById(R.id.main_activity_home_img)).getDrawable().getConstantState();
		for (int tab : new int[] { R.id.main_activity_classify_img, R.id.main_activity_shopecar_img, R.id.main_activity_myself_img }) {
			Drawable icon = ((ImageView) activity.findViewById(tab)).getDrawable();
			assertNotEquals(home, icon.getConstantState());
		}

		activity.findViewById(R.id.main_activity_classify).performClick();
		// The click's fragment switch runs on the main looper; idling it first means shown() sees
		// the new fragment, not the previous one.
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof ClassifyFragment);
		activity.findViewById(R.id.main_activity_shopecar).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof ShopCarFragmen);
		activity.findViewById(R.id.main_activity_myself).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof MyselfFragment);
		activity.findViewById(R.id.main_activity_home).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(activity) instanceof HomeFragment);
	}

	/** Once the guide was seen for this version, a new start shows the splash, which ends by itself. */
	@Test
	public void laterStartShowsSplashOnly() throws InterruptedException {
		// This first activity exists only to pass the guide, so the start built on the next line
		// counts as a later one.
		AppStart.passGuideOrSplash(Robolectric.buildActivity(MainActivity.class).setup().get());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.isgo_view_flipper).getVisibility());
		// On a later start, the main layout stays INVISIBLE while the splash, with its background
		// set, is up.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.activity_main_layout).getVisibility());
		assertNotNull(activity.findViewById(R.id.isgo_flash_screen).getBackground());
		// Here passGuideOrSplash ends the splash, and the main layout turns from INVISIBLE to
		// VISIBLE.
		AppStart.passGuideOrSplash(activity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_layout).getVisibility());
	}
}
