/*
 * Screen that titles itself, wires its back button to close it, and shows the app name and version
 * name.
 */
package com.dravovik.isgoshoping;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.utils.VersionCodeUtils;

/**
 * 关于我们:显示应用名称和版本号
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_layout);
		// Both init steps need the layout set above, or findViewById returns null.
		initTopLayout();
		initView();
	}

	/**
	 * 初始化顶部布局
	 */
	private void initTopLayout() {
		TextView topText = (TextView) findViewById(R.id.activity_center_top_text);
		topText.setText("关于我们");
		findViewById(R.id.activity_back).setOnClickListener(this);
	}

	private void initView() {
		TextView appName = (TextView) findViewById(R.id.activity_about_app_name);
		TextView version = (TextView) findViewById(R.id.activity_about_version);
		appName.setText(getResources().getString(R.string.app_name));
		// Version name as given by VersionCodeUtils, after a fixed prefix.
		version.setText("版本号: " + VersionCodeUtils.getAppVersionName(this));
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so other ids fall through.
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		}
	}
}
