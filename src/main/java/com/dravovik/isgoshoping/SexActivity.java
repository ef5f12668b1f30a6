/*
 * Lets the user choose a sex from a list, where the tapped row's position is the sex code sent to
 * the server. A tap goes to updataUserSex, which fills a reused UserUpData with the user id, the
 * new sex and the current nickname. It serialises that to JSON and posts it from the network
 * manager's runnable. Only a reply flag of "I0001" counts as success; then adapterFouseItem posts
 * to isHandler to move the highlight and store the new sex in the application. onResume highlights
 * the sex already stored there.
 */
package com.dravovik.isgoshoping;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.adapter.ActivitySexListAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.data.ServiceResult;
import com.dravovik.data.UserUpData;
import com.dravovik.handler.IsHandler;
import com.dravovik.handler.IsgoMessage;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.VersionCodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SexActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public final static String TAG = SexActivity.class.getCanonicalName();
	private ListView listView;
	private ActivitySexListAdapter adapter;
	private IsgoApplication application;
	private String[] sexArrays;
	private IsHandler isHandler;
	private UserUpData upData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex_layout);
		application = (IsgoApplication) getApplication();
		init();
		initList();
		// isHandler must exist before any update succeeds, because adapterFouseItem posts to it.
		initHandler();
	}

	private void init() {
		findViewById(R.id.activity_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.activity_center_top_text);
		title.setText(getResources().getString(
				R.string.activity_sex_name_change));
	}

	private void initList() {
		listView = (ListView) findViewById(R.id.activity_sex_list_view);
		adapter = new ActivitySexListAdapter(this);
		sexArrays = getResources().getStringArray(R.array.activity_sex_array);
		listView.setAdapter(adapter);
		adapter.setClissifyData(sexArrays);
		listView.setOnItemClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-highlights from the stored sex each time the screen returns, picking up changes saved
		// by adapterFouseItem.
		adapter.setFouseItem(application.getUserSex());
	}

	private void initHandler() {
		// Within this class only the handler's post is used; no messages are sent to it.
		isHandler = new IsHandler(SexActivity.this) {
			@Override
			public void ishandleMessage(IsgoMessage msg) {
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		}
	}

	/**
	 * 修改性别
	 * @param id
	 */
	private void updataUserSex(final int id) {
		// The list position becomes the sex code as text; for example, tapping the second row
		// (position 1) gives "1".
		final String sex = id + "";
		// Nothing is sent when there is no user id.
		if (application.getUserId_2() != null
				&& !"".equals(application.getUserId_2()) && sex != null
				&& !"".equals(sex)) {
			// Picking the sex already stored (stored 1, tapped position 1) shows the success toast
			// and sends no request.
			if (sex.equals(application.getUserSex() + "")) {
				ActivityUtils.toastShow(SexActivity.this, getResources()
						.getString(R.string.activity_nick_name_input_success));
			} else {
			
			// One UserUpData is kept across taps and cleared before being filled again.
			if (upData == null) {
				upData = new UserUpData();
			} else {
				upData.clear();
			}
			upData.setUserId(application.getUserId_2());
			upData.setSex(sex);
			// The current nickname is sent with the sex.
			upData.setNickName(application.getUserNickName());
			try {
				final String jsonString = ActivityUtils.getJsonString(upData,
						UserUpData.class);
				LogUtil.d(TAG, "jsonString : " + jsonString);

				application.getNetWorkManager().netDownLoad(
						new NetWorkManager.onDownRunnable() {

							@Override
							public void onDownRunnable(Object object) {
								try {
									// The serialised string is parsed back into a JSONObject
									// because sendPost takes a JSONObject.
									JSONObject jsonUserJSONObject = new JSONObject(
											jsonString);

									MyOkHttpUtils
											.getInstance()
											.sendPost(
													SexActivity.this,
													HttpUrl.getUserUpdataHttpUrl(VersionCodeUtils.getAppVersionName(SexActivity.this)),
													jsonUserJSONObject,
													new MyOkHttpUtils.OkCallBack() {

														@Override
														public void onSucess(
																String result) {
															ServiceResult serviceResult = ActivityUtils
																	.getT(result,
																			ServiceResult.class);
															// Any other flag logs the raw reply and shows a
															// failure toast, leaving the highlight and stored
															// sex unchanged.
															if ("I0001"
																	.equals(serviceResult
																			.getFlag())) {
																// The highlight and stored sex change only after the
																// server confirms.
																adapterFouseItem(id);
																ActivityUtils
																		.toastShow(
																				SexActivity.this,
																				"修改性别成功");
															} else {
																LogUtil.d(
																		TAG,
																		"jsonResult : "
																				+ result);
																ActivityUtils
																		.toastShow(
																				SexActivity.this,
																				"修改性别失败");
															}
														}

														@Override
														public void onFaile(
																Exception e) {
														}
													});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e){
				// A serialisation failure is only printed; no request is made and the screen stays
				// as it was.
				e.printStackTrace();
			}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		updataUserSex(position);

	}

	private void adapterFouseItem(final int position) {
		// Posting runs the adapter and application update on the handler's thread rather than the
		// network callback's.
		isHandler.post(new Runnable() {

			@Override
			public void run() {
				adapter.setFouseItem(position);
				application.setUserSex(position);
			}
		});
	}
}
