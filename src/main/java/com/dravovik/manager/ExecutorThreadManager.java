/*
 * Runs Runnable tasks on a fixed-size thread pool tied to an Application that is held only through
 * a weak reference. The pool has five threads by default, or the processor count plus one when the
 * second constructor gets true. After destoryThreadPool shuts the pool down, startTarget rebuilds
 * it lazily. startTarget also shuts the pool down itself once the Application has been collected.
 */
package com.dravovik.manager;

import android.app.Application;

import com.dravovik.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 创建线程池的线程管理者
 */
public class ExecutorThreadManager {
	
	private ExecutorService manager;
	
	public static final String TAG = ExecutorThreadManager.class.getCanonicalName();
	
	private WeakReference<Application> weak;

	/**
	 * This is the default pool size. availableProcessors overwrites it, and startTarget reuses the
	 * current value whenever it rebuilds the pool.
	 */
	private int maxThreadSize =5;
	
	// 使用固定的线程数
	public ExecutorThreadManager(Application application){
		weak = new WeakReference<Application>(application);
		LogUtil.d(TAG, "线程池中的子线程个数 ："+maxThreadSize);
		manager= Executors.newFixedThreadPool(maxThreadSize);
	}
	
	
	private boolean isAvailableProcessors = false;
	/**
	 * 根据手机配置自定义
	 * @param application
	 * @param isAvailableProcessors
	 */
	public ExecutorThreadManager(Application application,boolean isAvailableProcessors){
		weak = new WeakReference<Application>(application);
		if(isAvailableProcessors){
			// 根据手机配置自定义
			availableProcessors();
		}else{
			manager= Executors.newFixedThreadPool(maxThreadSize);
		}
		LogUtil.d(TAG, "线程池中的子线程个数 ："+maxThreadSize);
		
	}
	
	public void setAvailableProcessors(boolean isAvailableProcessors){
		this.isAvailableProcessors = isAvailableProcessors;
	}
	
	private synchronized void availableProcessors(){
		// 得到可用核心数，使用的线程池数量就是你的cpu的数量+1
		maxThreadSize = Runtime.getRuntime().availableProcessors()+1;
		if(manager != null){
			// shutdown lets already queued tasks finish but refuses new ones, so the old pool is
			// dropped and a new one is created in its place.
			manager.shutdown();
			manager=null;
		}
		manager = Executors.newFixedThreadPool(maxThreadSize);
	}
	
	public boolean isAvailableProcessors(){
		return isAvailableProcessors;
	}
	
	
	/**
	 * 当一个程序的生命周期结束后，要及时关闭线程池，不然回收不了，导致内存泄露，但是不一定是性能卡顿
	 */
	public void destoryThreadPool(){
		if(manager != null &&!manager.isShutdown()){
			manager.shutdown();
			// Setting the field to null is what lets startTarget see the shutdown and build a
			// fresh pool on its next call.
			manager=null;
		}
	}
	
	/**
	 * 在线程池中执行任务，Application 已被回收时关闭线程池
	 * @param target
	 */
	public synchronized void startTarget(Runnable target){
		// Once the Application is gone, no task runs and the pool is closed. A null target is
		// ignored without any error.
		if(weak.get() != null){
			if(target != null){
				if(manager == null){
					manager = Executors.newFixedThreadPool(maxThreadSize);
				}
				manager.execute(target);
			}
		}else{
			destoryThreadPool();
		}
	}
	
	public int getMaxThreadSize(){
		return maxThreadSize;
	}
}
