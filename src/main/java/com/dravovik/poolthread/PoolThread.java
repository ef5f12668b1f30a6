/*
 * Worker thread for a ThreadPoolManager that runs one Runnable per loop pass. After each task it
 * clears the target, returns itself through manager.rePool, then waits on its own monitor until
 * setTarget supplies a task or shutdown is called. startThread uses the isStart flag so the thread
 * is started at most once.
 */
package com.dravovik.poolthread;

import com.dravovik.manager.ThreadPoolManager;
import com.dravovik.utils.LogUtil;

public class PoolThread extends Thread {

	public static final String TAG = PoolThread.class.getCanonicalName();
	public ThreadPoolManager manager;
	private Runnable target;
	private boolean isShutDown = false;
	public boolean isWait = false;
	public boolean isStart = false;

	public PoolThread(ThreadPoolManager manager) {
		super();
		this.manager = manager;
	}


	@Override
	public void run() {
		while (true) {
			if (isShutDown) {
				break;
			}
			isWait = false;
			if (target != null) {
				target.run();
			}
			LogUtil.d(TAG, "完成一个任务");
			synchronized (this) {
				target = null;
			}
			manager.rePool(this);
			synchronized (this) {
				try {
					isWait = true;
					// Target is checked before waiting, so a task set right after rePool but
					// before this block runs at once instead of being missed.
					while (target == null && !isShutDown) {
						wait();
					}
				} catch (InterruptedException e) {
					LogUtil.d(TAG, "等待失败");
					e.printStackTrace();
				}
			}
			isWait = false;
		}

	}

	public boolean  isWait() {
		return isWait;
	}

	public void startThread() {
		if (!isStart) {
			isStart = true;
			this.start();

		}
	}

	public synchronized void setTarget(Runnable target) {
		this.target = target;
		this.notifyAll();

	}

	public synchronized void shutdown() {
		isShutDown = true;
		notifyAll();
	}
}
