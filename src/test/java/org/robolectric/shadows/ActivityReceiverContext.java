/*
 * The Activity shadow records each Activity and wraps its base context so that every
 * registerReceiver overload ends in the instrumentation with that Activity as the registering
 * context. The receiver shadow, on each delivery, looks its receiver up among those registrations
 * and passes the stored context on to the normal onReceive.
 */
package org.robolectric.shadows;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Host fix for the app's receivers. Android hands a receiver that an Activity registered that Activity
 * as onReceive's context, and the app's receivers cast it to Activity. Robolectric attaches every
 * Activity to the application's one ContextImpl and hands the sender's context. These two shadows give
 * each Activity a base context that registers receivers under that Activity, and hand a registered
 * receiver the context it was registered with. They sit in Robolectric's package to reach its
 * registrations; robolectric.properties names them. The Activity shadow also keeps the Activities of
 * the test, for the job tests' end (start/App.stop).
 */
public final class ActivityReceiverContext {

	private ActivityReceiverContext() {
	}

	/** The Activities attached since the list was last cleared. */
	public static final List<Activity> ATTACHED = new ArrayList<>();

	@Implements(Activity.class)
	public static class ReceiverRegisteringActivity extends ShadowActivity {

		@RealObject
		private Activity activity;

		@Implementation
		protected void attachBaseContext(Context base) {
			ATTACHED.add(activity);
			// The real Activity.attachBaseContext is called through the reflector with a wrapper
			// that passes every call except registerReceiver on to base.
			reflector(ActivityReflector.class, activity).attachBaseContext(new ContextWrapper(base) {
				@Override
				public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
					// The shorter overloads fill in a null permission, a null handler and flags 0
					// and funnel into the five-argument one, so the context is set in one place.
					return registerReceiver(receiver, filter, null, null, 0);
				}

				@Override
				public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
					return registerReceiver(receiver, filter, null, null, flags);
				}

				@Override
				public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
						Handler scheduler) {
					return registerReceiver(receiver, filter, permission, scheduler, 0);
				}

				@Override
				public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
						Handler scheduler, int flags) {
					return instrumentation().registerReceiver(receiver, filter, permission, scheduler, flags, activity);
				}
			});
		}
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		/**
		 * Direct reaches the real method rather than this shadow's, which would otherwise call
		 * itself again.
		 */
		@Direct
		void attachBaseContext(Context base);
	}

	@Implements(BroadcastReceiver.class)
	public static class RegisteredContextReceiver extends ShadowBroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
			// The first registration of this receiver wins; if none matches, the sender's context
			// is kept.
			for (ShadowApplication.Wrapper wrapper : instrumentation().getRegisteredReceivers()) {
				if (wrapper.broadcastReceiver == receiver) {
					context = wrapper.context;
					break;
				}
			}
			super.onReceive(context, intent, abort);
		}
	}

	private static ShadowInstrumentation instrumentation() {
		// Shadow.extract gives the shadow of the running Instrumentation, which holds the receiver
		// registrations.
		return Shadow.extract(ShadowInstrumentation.getInstrumentation());
	}
}
