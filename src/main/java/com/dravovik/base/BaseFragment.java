/*
 * Base for fragments that reports page start and end to Umeng under the subclass's simple name,
 * without the session calls that BaseActivity makes.
 */
package com.dravovik.base;

import android.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * @function 继承这个作为Fragment的基类
 */
public class BaseFragment extends Fragment {
	private String TAG = getClass().getSimpleName();
	//页面名称, 用于友盟页面统计
	protected String SimpleName = TAG.substring(TAG.lastIndexOf(".") + 1);
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(SimpleName);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(SimpleName);
	}
}
