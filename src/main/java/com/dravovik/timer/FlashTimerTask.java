/*
 * Waits flashDuration milliseconds on its own Timer, then reports the end in one of two ways fixed
 * by the constructor: a listener gets onTimerTaskFinish from run, or, with no listener, cancel
 * sends the stored action to the handler. Both an elapsed delay and an early stop go through stop,
 * whose isTaskFinish check lets only the first call take effect.
 */
package com.dravovik.timer;

import android.os.Handler;

import com.dravovik.enumaction.ActionEnum;
import com.dravovik.utils.ActivityUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FlashTimerTask extends TimerTask {

	private int flashDuration = 0;
	private ActionEnum action = null;
	private onTimerTaskFinishListener listener = null;
	private Handler handler = null;
	private boolean isTaskFinish = false;
	private Timer flashTimer = new Timer();

	public FlashTimerTask(int flashDuration, Handler handler, ActionEnum action) {
		this.flashDuration = flashDuration;
		this.handler = handler;
		this.action = action;
	}

	public FlashTimerTask(int flashDuration, onTimerTaskFinishListener listener) {
		this.flashDuration = flashDuration;
		this.listener = listener;
	}

	@Override
	public void run() {
		// The listener is notified only when this call is the one that finished the task; an
		// earlier call to stop() means nothing is reported here.
		if(stop()) {
			if(listener != null) {
				listener.onTimerTaskFinish();
			}
		}
	}

	public boolean isTaskFinish() {
		return isTaskFinish;
	}

	public synchronized boolean stop() {
		if (isTaskFinish) {
			return false;
		} else {
			cancel();
			flashTimer.cancel();
			return true;
		}
	}

	/**
	 * Single use: stop cancels this task and its Timer, and java.util.Timer refuses to schedule on
	 * either of them afterwards.
	 */
	public void start() {
		isTaskFinish = false;
		flashTimer.schedule(this, flashDuration);
	}

	@Override
	public boolean cancel() {
		isTaskFinish = true;
		if (listener == null) {
			ActivityUtils.sendMesage(action, null, handler);
		}
		return super.cancel();
	}

	public interface onTimerTaskFinishListener{
		void onTimerTaskFinish();
	}

}
