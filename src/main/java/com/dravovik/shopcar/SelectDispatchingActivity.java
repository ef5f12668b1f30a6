/*
 * Lets the user pick a delivery time from the options in the config info and returns that choice
 * to the caller. onCreate loads the last choice from the "config" preferences, falling back to the
 * workday-only option, before it builds one radio button per option, so the matching button can
 * start checked. A checked-change listener keeps sendTime in step with the selection. The save
 * button writes sendTime back to preferences, sets result code 2 with it as the "msg" extra, then
 * leaves through onBackPressed.
 */
package com.dravovik.shopcar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.ConfigInfo;
import com.dravovik.minterface.Constant;
import com.dravovik.utils.CommitOrderUtils;
import com.dravovik.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择配送时间界面
 */
public class SelectDispatchingActivity extends BaseActivity implements View.OnClickListener,Constant {

	private RadioGroup group;
	private CustomTextView tv_save;
	private String sendTime;
	private SharedPreferences sp;
	private String lastDispatching;
	private List<String> sendlist = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_dispatching_layout);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		lastDispatching = sp.getString("lastDispatching", "只工作日送货");
		initView();
		ConfigInfo info = CommitOrderUtils.getConfigInfo(this);
		setSendTimeInfo(info);
	}


	/**
	 * A null config adds no buttons. Clearing sendlist first means it holds only this info's
	 * options.
	 */
	protected void setSendTimeInfo(ConfigInfo info) {
		if (info != null) {
			sendlist.clear();
			sendlist.addAll(info.map.sentTimeContent);
			creatButtons(sendlist);
		}
	}

	private void creatButtons(List<String> list) {
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				RadioButton button = new RadioButton(this);
				button.setText(list.get(i));
				button.setTextSize(14f);
				button.setGravity(Gravity.CENTER);
				button.setBackgroundResource(R.drawable.radiobutton_bg_selector);
				button.setTextColor(getResources().getColorStateList(R.color.radiobutton_tv_color_selector));
				button.setButtonDrawable(new ColorDrawable(0));
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(dip2px(305), dip2px(40));
				int dip10 = dip2px(10);
				// The last button also gets a bottom margin, so every button has 10 dp above it
				// and the list ends with 10 dp of space below.
				if (i == list.size()-1) {
					params.setMargins(0, dip10, 0, dip10);
				}else{
					params.setMargins(0, dip10, 0, 0);
				}
				group.addView(button, params);
				// This check happens before the listener is set below, so sendTime has to be
				// assigned directly here. getChildAt(i) relies on the group holding no children
				// other than the buttons added in this loop.
				if (lastDispatching.equals(list.get(i))) {
					((RadioButton)group.getChildAt(i)).setChecked(true);
					sendTime = list.get(i);
				}
			}
			group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					for (int i = 0; i < group.getChildCount(); i++) {
						RadioButton button = (RadioButton) group.getChildAt(i);
						if (checkedId == button.getId()) {
							sendTime = button.getText().toString();
						}
					}
				}
			});
		}


	}

	private void initView() {
		CustomTextView tv_back= (CustomTextView) findViewById(R.id.tv_top_back);
		tv_back.setVisibility(View.VISIBLE);
		CustomTextView tv_top_tittle= (CustomTextView) findViewById(R.id.tv_top_tittle);
		tv_top_tittle.setText("配送时间");
		group = (RadioGroup) findViewById(R.id.rg_send_group);
		tv_save= (CustomTextView) findViewById(R.id.tv_save_dispatching);
		
		tv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: at density 1.5, 305 dp gives
	 * 457.5 + 0.5 = 458 px.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;
		case R.id.tv_save_dispatching:
			returnData();
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void returnData() {
		// commit writes synchronously, so the choice is saved before the screen closes. onClick
		// calls this before onBackPressed, so the result is set before the activity finishes.
		sp.edit().putString("lastDispatching", sendTime).commit();
		Intent intent = new Intent();
		intent.putExtra("msg", sendTime);
		setResult(2, intent);
	}

}
