/*
 * Shows a settings screen whose rows (account, clearing the cache, about, in the order of a string
 * array) are handled by list position, plus a logout control. onResume refreshes the cache size
 * shown in the list and shows the logout control only once the user is loaded. Confirming the
 * clear-cache dialog deletes the cache through the application's network manager and then re-reads
 * its size. Logout clears the login, calls the application's destory and closes the screen.
 */
package com.dravovik.isgoshoping;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.adapter.ActivitySettingAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.manager.LoginManager;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.FileUtil;
import com.dravovik.utils.ListViewUnitls;
import com.dravovik.utils.LogUtil;

public class SettingActivity extends BaseActivity implements AdapterView.OnItemClickListener ,View.OnClickListener{
	public final static String TAG = SettingActivity.class.getCanonicalName();
	private ActivitySettingAdapter adapter;
	private ListView listView;
	private TextView loginButton ;		//退出登录按钮
	private IsgoApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_layout);
		initListView();
		initTopLayout();
		// The application is cast here but is first read in onResume and the click handlers, which
		// run after onCreate returns.
		application = (IsgoApplication) getApplication();
		initDialog();
		initLoginButton();
		// The logout view and the back view share this activity as listener; onClick tells them
		// apart by view id.
		findViewById(R.id.activity_setting_unlogin).setOnClickListener( this);
	}
	
	/**
	 * 注销button
	 */
	private void initLoginButton(){
		loginButton = (TextView) findViewById(R.id.activity_setting_unlogin);
	}
	
	/**
	 * 初始化对话框
	 */
	private void initDialog() {
	}
	
	/**
	 * 弹出对话框
	 */
	private void showDialog(){
		DialogUtils.showConfirmDialog(SettingActivity.this, getResources().getString(R.string.dialog_button_message),
				getResources().getString(R.string.dialog_button_ok), getResources().getString(R.string.dialog_button_cancle) ,
				new DialogUtils.OkListener() {
					@Override
					public void ok() {
						application.getNetWorkManager().deleteLocalLrucache();
						// Re-reading the size right after deletion makes the cache row show the
						// new figure without leaving the screen.
						checkSdCard();
						
					}

					@Override
					public void cancel() {
						
					}
		});
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		listView = (ListView)findViewById(R.id.activity_setting_listview);
		String[] settingArray = getResources().getStringArray(R.array.activity_setting_array);
		 adapter = new ActivitySettingAdapter(SettingActivity.this);
		listView.setAdapter(adapter);
		adapter.setAdapterDatas(settingArray);
		// Sets the list height from its rows through the helper. This runs after the data is set,
		// so it measures the filled list.
		ListViewUnitls.setListViewHeightBasedOnChildren(listView);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkSdCard();
		// INVISIBLE rather than GONE keeps the logout control's space in the layout while the user
		// is not loaded.
		if(application.isUserLoadFinish()){
			loginButton.setVisibility(View.VISIBLE);
		}else{
			loginButton.setVisibility(View.INVISIBLE);
		}
		
	}

	/**
	 * 检查lruCache大小
	 */
	public void checkSdCard(){
		long fileSize = application.getNetWorkManager().getLocalLrucache();
		// A negative size skips the update, so the row keeps whatever text it had before.
		if(fileSize >= 0){
			String size = FileUtil.FormetFileSize(fileSize);
			adapter.setTextLruchche(size);
		}
	}
	
	/**
	 * 初始化顶部布局
	 */
	private void initTopLayout() {
		TextView topText = (TextView)findViewById(R.id.activity_center_top_text);
		topText.setText(getResources().getString(R.string.activity_setting_name));
		findViewById(R.id.activity_back).setOnClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the order of activity_setting_array, so reordering that array changes
		// which action each row triggers.
		switch (position) {
		case 0:
			// An unloaded user gets a toast and is sent to the login screen instead of the account
			// screen.
			if(application.isUserLoadFinish()){
				ActivityUtils.switchTo(SettingActivity.this, AccountActivity.class);
			}else{
				ActivityUtils.toastShow(SettingActivity.this, getResources().getString(R.string.fragment_myself_switch_setting_fail));
				ActivityUtils.switchTo(SettingActivity.this, LoginActivity.class);
			}
			
			break;
		case 1:
			showDialog();
			break;
		case 2:
			ActivityUtils.switchTo(SettingActivity.this, AboutActivity.class);
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.activity_setting_unlogin:
			LogUtil.d(TAG, "退出登录");
			// Logout order: clear the login state, tear down application state, then close this
			// screen.
			LoginManager.unLogin(this);
			application.destory();
			finish();
			break;
		case R.id.activity_back:
			finish();
			break;
		}
		
	}
}
