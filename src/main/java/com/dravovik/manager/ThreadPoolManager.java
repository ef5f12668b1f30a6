/*
 * Keeps a list of pending Runnables, each stored with its priority in a single-entry Hashtable,
 * and a bounded queue of PoolThread workers. The first startTarget call starts this object as a
 * dispatcher thread. Its run loop creates workers up to maxThreadSize, takes a free worker and
 * hands it the oldest target. When no target is waiting, the dispatcher puts the worker back and
 * waits on this object's monitor until startTarget, rePool or destoryThreadPool calls notifyAll.
 * The pool stops itself once shut down or once the Application in the WeakReference is gone.
 */
package com.dravovik.manager;

import android.app.Application;
import android.util.Log;

import com.dravovik.poolthread.PoolThread;
import com.dravovik.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 线程池的 主管理者 new 出配置的线程 去执行run方法里的 操作 ，执行完重新加入线程池 等待下一次的调用
 *
 */
@Deprecated
public class ThreadPoolManager extends Thread {

    public static final String TAG = ThreadPoolManager.class.getCanonicalName();

    private int maxThreadSize = 5;



    public boolean isShuntDown = false;

    private LinkedBlockingQueue<PoolThread> queueThread;

    private WeakReference<Application> weak;

    /**
     * Grows after each new worker while it is at most maxThreadSize; with the default of 5 the
     * loop creates workers at sizes 1 to 5, five in all, and stops at 6.
     */
    private int curentSize = 1;

    private Vector<Hashtable<Runnable, Integer>> targets;

    private boolean isWait = false;

    private boolean isStart = false;

    public ThreadPoolManager(Application context) {
        weak = new WeakReference<>(context);

        targets = new Vector<Hashtable<Runnable, Integer>>();

        // Capacity is fixed at the value maxThreadSize has at construction; setMaxThreadSize
        // afterwards changes only the creation limit in run.
        queueThread = new LinkedBlockingQueue<>(maxThreadSize);
    }

    public void destoryThreadPool() {

        for (PoolThread thread : queueThread) {
            thread.shutdown();
        }
        synchronized (this) {
            isShuntDown = true;
            notifyAll();
        }

    }

    /**
     * 确定实现的runable需要的优先级
     */

    public synchronized void startTarget(Runnable target, int prioity) {
        if (target != null) {
            Hashtable<Runnable, Integer> hastable = new Hashtable<>();
            hastable.put(target, prioity);
            targets.add(hastable);
            // Wakes the dispatcher only when it is blocked in wait because the target list was
            // empty.
            if (isWait) {
                notifyAll();
            }
            // A Thread may be started only once, so isStart guards start(); the dispatcher starts
            // on the first task.
            if (!isStart) {
                isStart = true;
                start();
            }
        }
    }

    /**
     * 确定实现的runable
     */

    public synchronized void startTarget(Runnable target) {
        if (target != null) {
            LogUtil.d(TAG, "添加线程任务");
            Hashtable<Runnable, Integer> hastable = new Hashtable<>();
            hastable.put(target, Thread.NORM_PRIORITY);
            targets.add(hastable);
            if (isWait) {
                notifyAll();
            }
            if (!isStart) {
                isStart = true;
                start(); // 这里是使用者 自定义添加任务 如果线程没有开始就需要这里去开启线程池分发线程任务的线程了
            }

        }
    }

    @Override
    public void run() {
        while (!isShuntDown) {
            if (weak.get() != null) {
                isWait = false;
                if (curentSize <= maxThreadSize) {
                    PoolThread thread = new PoolThread(this);
                    curentSize++;
                    queueThread.add(thread);
                }

                // A null poll means every worker is busy; the loop then goes round again.
                PoolThread thread = queueThread.poll();

                if (thread != null) {
                    if (targets.size() > 0) {
                        startThread(thread, targets.get(0));
                    } else {
                        synchronized (this) {// 当线程池任务为空 并且没有目标对象 直接等待
                            try {
                                queueThread.add(thread);
                                isWait = true;
                                if (!isShuntDown) {
                                    wait();// 等待唤醒
                                }
                                if (isShuntDown) {
                                    // Calling destoryThreadPool again after waking also shuts down
                                    // workers returned to the queue since the first call.
                                    destoryThreadPool();
                                }
                            } catch (InterruptedException e) {
                                LogUtil.d(TAG, "等待失败");
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                destoryThreadPool();
                LogUtil.d(TAG, "引用中已退出");
            }
        }
        isWait = false;
    }

    private synchronized void startThread(PoolThread thread,
                                          Hashtable<Runnable, Integer> hashable) {
        if (hashable != null) {
            Iterator<Map.Entry<Runnable, Integer>> iterator = hashable.entrySet()
                    .iterator();
            Map.Entry<Runnable, Integer> entry = iterator.next();
            Runnable runable = entry.getKey();
            int prioity = entry.getValue();
            thread.setTarget(runable);

            thread.setPriority(prioity);

            thread.startThread();
            // The target is removed only after its worker has started.
            targets.remove(hashable);
        }
    }

    public synchronized void rePool(PoolThread thread) {
        if (!isShuntDown) {
            queueThread.add(thread);
            if (isWait) {
                notifyAll();
            }
        } else {
            if (isWait) {
                // Interrupting a waiting dispatcher throws it out of wait with
                // InterruptedException, which the run loop catches and logs.
                interrupt();
            }
            destoryThreadPool();
            Log.d(TAG, "已经停止线程池运作");
        }
    }

    public int getMaxThreadSize() {
        return maxThreadSize;
    }

    public void setMaxThreadSize(int maxThreadSize) {
        this.maxThreadSize = maxThreadSize;
    }

}
