/*
 * Screen where the user enters a service card number and binds it to their account. The bind
 * button trims the input and rejects an empty value with a toast; otherwise it upper-cases the
 * number and posts it with the user id, app version name and device type through MyOkHttpUtils.
 * The reply is parsed into Result: the success flag shows a toast, sets result 0 and leaves the
 * screen, while two other flag codes show card-already-bound messages.
 */
package com.dravovik.service;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.Result;
import com.dravovik.minterface.Constant;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.utils.VersionCodeUtils;
import com.dravovik.widget.MyEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class BindServiceCardActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_tittle;
	private IsgoApplication application;
	private TextView tv_back;
	private String version;
	private MyEditText et_number;
	private TextView tv_bind;
	private String TAG = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_service_card_layout);
		init();
	}

	private void init() {
		application = (IsgoApplication) getApplication();
		version = VersionCodeUtils.getAppVersionName(this);
		tv_tittle = (TextView) findViewById(R.id.tv_top_tittle);
		tv_back = (TextView) findViewById(R.id.tv_top_back);
		et_number = (MyEditText) findViewById(R.id.et_service_bind);
		tv_bind = (TextView) findViewById(R.id.tv_bind_card);
		tv_bind.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_tittle.setText("服务频道");
		tv_back.setVisibility(View.VISIBLE);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_top_back:
				onBackPressed();
				break;
			case R.id.tv_bind_card:
				String number = et_number.getText().toString().trim();
				if (TextUtils.isEmpty(number)) {
					Toast.makeText(BindServiceCardActivity.this, "请输入服务卡号", Toast.LENGTH_SHORT).show();
				} else {
					// Typed "ab12 " is trimmed and sent as "AB12".
					bindServiceCard(number.toUpperCase());
				}
				break;
			default:
				break;
		}
	}

	private void bindServiceCard(String number) {
		// When the user id is empty or there is no network connection, nothing is sent and no
		// message is shown.
		if (!TextUtils.isEmpty(application.getUserId_2()) && NetWorkUtils.isNetworkConnected(this)) {
			JSONObject object = new JSONObject();
			// A JSONException is only printed, and the request is still sent with whatever fields
			// were put.
			try {
				object.put("userId", application.getUserId_2());
				object.put("serviceCardNo", number);
				object.put("version", version);
				object.put("device", "android");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MyOkHttpUtils.getInstance().sendPost(this, HttpUrl.getBindServiceCardUrl(), object, new MyOkHttpUtils.OkCallBack() {
				@Override
				public void onSucess(String result) {
					Toast.makeText(BindServiceCardActivity.this, "sucess", Toast.LENGTH_SHORT).show();
					System.out.println("-------bind------" + result);
					Log.i(TAG, result);
					Gson gson = new Gson();
					Result message = gson.fromJson(result, Result.class);
					// Success is tested first by equality, and the other codes are matched with
					// contains; any other flag leaves the screen open with only the earlier toast.
					if (Constant.SUCESS_FLAG.equals(message.flag)) {
						processData();
					} else if (message.flag.contains("0009")) {
						Toast.makeText(BindServiceCardActivity.this, "卡号已被绑定", Toast.LENGTH_SHORT).show();
					} else if (message.flag.contains("0016")) {
						Toast.makeText(BindServiceCardActivity.this, "会员已绑定服务卡", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFaile(Exception e) {

				}
			});
		}
	}

	private void processData() {
		Toast.makeText(this, "绑定成功", Toast.LENGTH_SHORT).show();
		// The result code is set before onBackPressed finishes the screen, so the caller receives
		// it.
		setResult(0);
		onBackPressed();
	}
}
