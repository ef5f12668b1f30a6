/*
 * Lets the user pick one of two payment options, tv_line or tv_place, reported as payType "10" or
 * "01". processData reads a JSON string extra "msg" carrying payType, isAssign and isUnionOrder.
 * isAssign forces "10" and hides the place option, while isUnionOrder blocks the place option
 * behind a dialog. The top back button and the save button both return the current payType with
 * result code 1.
 */
package com.dravovik.shopcar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.minterface.Constant;
import com.dravovik.utils.DialogUtils;
import com.dravovik.widget.CustomTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectPayWayActivity extends BaseActivity implements View.OnClickListener,
		Constant {

	private CustomTextView tv_line;
	private CustomTextView tv_place;
	private CustomTextView tv_save;
	
	private String pay_way;
	private SharedPreferences sp;
	private JSONObject object;
	private String payType;
	private boolean isAssign;
	private boolean isUnionOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pay_way_layout);
		init();
		processData();
	}

	private void processData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String str = bundle.getString("msg");
			try {
				object = new JSONObject(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Without a usable payload, "10" is the default.
		if (object == null) {
			payType = "10";
			whenLine();
		} else {
			try {
				// getString and getBoolean throw when a key is missing, which leaves the later
				// fields at their defaults. For example, with no payType key, payType is null,
				// both flags are false, and no button gets selected.
				payType = object.getString("payType");
				isAssign = object.getBoolean("isAssign");
				isUnionOrder = object.getBoolean("isUnionOrder");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// isAssign overrides any payType that was passed in; the whenLine call that follows is
			// then a no-op because the line option is already selected.
			if (isAssign) {
				payType = "10";
				whenLine();
				tv_place.setVisibility(View.GONE);
			}
			if ("10".equals(payType)) {
				whenLine();
			} else if ("01".equals(payType)) {
				whenPlace();
			}
		}
	}

	private void init() {
		CustomTextView tv_back = (CustomTextView) findViewById(R.id.tv_top_back);
		tv_back.setOnClickListener(this);
		tv_back.setVisibility(View.VISIBLE);
		((CustomTextView) findViewById(R.id.tv_top_tittle)).setText("支付方式");
		tv_line = (CustomTextView) findViewById(R.id.tv_line_way);
		tv_place = (CustomTextView) findViewById(R.id.tv_place_way);
		tv_save = (CustomTextView) findViewById(R.id.tv_save_pay_way);
		tv_line.setOnClickListener(this);
		tv_place.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			// The top back button also returns the current payType, just as save does.
			sendData();
			onBackPressed();
			break;
		case R.id.tv_line_way:
			whenLine();
			break;
			
		case R.id.tv_place_way:
			// Union orders cannot choose the place option; returning keeps the current selection.
			if (isUnionOrder) {
				DialogUtils.showShortDialog(this, "不支持货到付款", 500);
				return;
			}
			whenPlace();
			break;
		case R.id.tv_save_pay_way:
			sendData();
			onBackPressed();
			break;
		}
	}

	private void sendData() {
		// Reuses the launching intent as the result, replacing its "msg" JSON string with the
		// chosen payType.
		Intent intent = getIntent();
		intent.putExtra("msg", payType);
		setResult(1, intent);
	}

	private void whenPlace() {
		// The guard leaves payType unchanged when the option is already selected.
		if (!tv_place.isSelected()) {
			tv_place.setSelected(true);
			tv_line.setSelected(false);
			payType = "01";
		}
	}

	private void whenLine() {
		if (!tv_line.isSelected()) {
			tv_line.setSelected(true);
			tv_place.setSelected(false);
			payType = "10";
		}
	}
}
