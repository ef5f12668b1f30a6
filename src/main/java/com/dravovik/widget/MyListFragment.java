/*
 * A Fragment base class whose only addition is finding the list in its view; it can be called only
 * after onCreateView has returned a view.
 */
package com.dravovik.widget;

import android.support.v4.app.Fragment;

/**
 * 列表Fragment基类
 * 
 * 子类在onCreateView中给出布局,布局里的MyRefreshListView的id为@android:id/list,
 * onCreateView之后可用getListView()取得它
 */
public class MyListFragment extends Fragment {

	/**
	 * 取得布局中id为android.R.id.list的MyRefreshListView
	 */
	public MyRefreshListView getListView() {
		return (MyRefreshListView) getView().findViewById(android.R.id.list);
	}
}
