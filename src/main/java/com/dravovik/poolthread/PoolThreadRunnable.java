/*
 * Runnable that carries an optional key and value and, when run, passes itself and both values to
 * its onRun callback, so one callback can serve many tasks told apart by key; the key and value
 * can be replaced before it runs.
 */
package com.dravovik.poolthread;

public class PoolThreadRunnable implements Runnable {
	
	private Object key;
	private Object value;
	private onRun preRun;
	
	public interface onRun{
		public void onRun(Runnable runnable,Object key,Object value);
	}
	public PoolThreadRunnable(onRun run) {
		super();
		this.preRun = run;
	}
	public PoolThreadRunnable(Object id, onRun run) {
		this(run);
		this.key = id;
	}
	public PoolThreadRunnable(Object id, Object value, onRun run) {
		this(id, run);
		this.value = value;
	}
	@Override
	public void run() {
		preRun.onRun(this, key, value);
	}
	
	public Object getId() {
		return key;
	}
	public void setId(Object id) {
		this.key = id;
	}
	public Object getValue() {
		return value;
	}
	public void setValue(Object value) {
		this.value = value;
	}
	

}
