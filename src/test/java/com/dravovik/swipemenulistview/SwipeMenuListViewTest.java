/*
 * Robolectric test that builds a three-row SwipeMenuListView whose rows each get a two-item menu,
 * lays it out at a fixed 480 by 800, then drives a swipe and a tap with synthetic touch events. It
 * checks the row's open state and scroll, then the position and index the click listener receives.
 * Between gestures the main looper is idled so anything the gesture posted runs before the
 * assertions.
 */
package com.dravovik.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	/**
	 * Down time and event time are both the current uptime, and meta state is 0; the event is
	 * recycled after dispatch because obtain takes it from a pool.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** A left swipe opens row 1; tapping its second menu item reports position 1, index 1 and closes it. */
	@Test
	public void swipeOpensRowAndMenuTapReportsPositionAndIndex() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (String title : new String[] { "open", "delete" }) {
					SwipeMenuItem item = new SwipeMenuItem(menu.getContext());
					item.setWidth(100);
					item.setTitle(title);
					item.setTitleColor(Color.WHITE);
					item.setTitleSize(13);
					item.setBackground(new ColorDrawable(Color.RED));
					menu.addMenuItem(item);
				}
			}
		});
		// An array lets the anonymous listener write results out; -1 means it was never called.
		final int[] clicked = { -1, -1 };
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicked[0] = position;
				clicked[1] = index;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list, new ViewGroup.LayoutParams(480, 800));
		shadowOf(Looper.getMainLooper()).idle();
		// Measuring and laying out with exact specs creates the child rows, so all three rows
		// exist for getChildAt.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(3, list.getChildCount());

		SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
		float y = (row.getTop() + row.getBottom()) / 2f;
		touch(list, MotionEvent.ACTION_DOWN, 400, y);
		// Moves run 380, 340 and on down to 180, six steps, then the lift at 150 makes a 250 pixel
		// leftward drag from 400.
		for (int x = 380; x >= 150; x -= 40) {
			touch(list, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(list, MotionEvent.ACTION_UP, 150, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(row.isOpen());
		// 200 is the two items' widths, 100 each, added together.
		assertEquals(200, row.getScrollX());

		// The open menu covers x 280..480; its second item is 380..480.
		touch(list, MotionEvent.ACTION_DOWN, 430, y);
		touch(list, MotionEvent.ACTION_UP, 430, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, clicked[0]);
		assertEquals(1, clicked[1]);
		assertFalse(row.isOpen());

		list.setAdapter(null); // the list is cleared
		assertNull(list.getAdapter());
	}
}
