/*
 * Lets the user change their nickname. The field is prefilled from the application and focused
 * after a 200 ms timer. Saving checks a byte length of 4 to 20 and skips a name equal to the
 * current one. It then builds a UserUpData with the user id and the stored sex, and posts it as
 * JSON inside a NetWorkManager runnable. On the success flag, the new name is written to the
 * application and the page finishes, both through a main-thread handler.
 */
package com.dravovik.isgoshoping;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.data.ServiceResult;
import com.dravovik.data.UserUpData;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.timer.FlashTimerTask;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.VersionCodeUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改昵称页
 * 
 */
public class NickNameActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, FlashTimerTask.onTimerTaskFinishListener {
	public static final String TAG = NickNameActivity.class.getCanonicalName();
	private IsgoApplication application;
	private EditText inputText;
	private InputMethodManager imm;
	private FlashTimerTask inputTask;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
	 */
	private Handler isHandler;
	/**
	 * Reused across saves and cleared before each refill.
	 */
	private UserUpData upData;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nick_name_layout);
		application = (IsgoApplication) getApplication();
		isHandler = new Handler();
		init();
		initInput();
	}
	
	private void init(){
		findViewById(R.id.activity_nick_name_save).setOnClickListener(this);
		findViewById(R.id.activity_back).setOnClickListener(this);
		((TextView)findViewById(R.id.activity_center_top_text)).setText(getResources().getString(R.string.activity_nick_name_change));
	}
	
	private void initInput(){
		inputText = (EditText) findViewById(R.id.activity_nick_name_input);
		// Prefills the current name and places the cursor at its end.
		if(application.getUserNickName()!=null){
			if(!"".equals(application.getUserNickName())){
				inputText.setText(application.getUserNickName());
				inputText.setSelection(application.getUserNickName().length());
			}
		}
		inputText.setOnTouchListener(this);
		inputText.setFocusableInTouchMode(true);
		inputTask = new FlashTimerTask(200,this);
		inputTask.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_nick_name_save:
			saveInputText();
			break;
		case R.id.activity_back:
			finish();
			break;
		default:
			break;
		}
	}
	private void updataUserNickName(final String nickName) {
		// Returns without any message when there is no user id or the name is empty.
		if(application.getUserId_2()==null||"".equals(application.getUserId_2())||nickName==null||"".equals(nickName)){
			return;
		}
		// An unchanged name shows the success toast without sending a request.
		if(nickName.equals(application.getUserNickName())){
			ActivityUtils.toastShow(this, getResources().getString(R.string.activity_nick_name_input_success));
			return;
		}
		if(upData==null){
			upData= new UserUpData();
		}else{
			upData.clear();
		}
		upData.setUserId(application.getUserId_2());
		upData.setNickName(nickName);
		// -1 means no sex was stored, so an empty string is sent; otherwise the int is sent as a
		// decimal string.
		if(application.getUserSex() == -1){
			upData.setSex("");
		}else{
			upData.setSex(application.getUserSex()+"");
		}
		try {
			// The JSON string is built before the request is queued and parsed back into a
			// JSONObject inside the runnable.
			final String jsonString =ActivityUtils.getJsonString(upData, UserUpData.class);
			application.getNetWorkManager().netDownLoad(new NetWorkManager.onDownRunnable() {
					@Override
					public void onDownRunnable(Object object) {
						LogUtil.d(TAG, "post json : " + jsonString);
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							MyOkHttpUtils.getInstance().sendPost(NickNameActivity.this,HttpUrl.getUserUpdataHttpUrl(VersionCodeUtils.getAppVersionName(NickNameActivity.this)), jsonObject, new MyOkHttpUtils.OkCallBack() {
								@Override
								public void onSucess(final  String result) {
									LogUtil.d(TAG, "jsonResult : " + result);
									if("I0001".equals(ActivityUtils.getT(result, ServiceResult.class).getFlag())){
										ActivityUtils.toastShow(NickNameActivity.this, "修改名称成功");
										// Goes through isHandler so that the application update
										// and finish happen on the UI thread.
										setUserNickName(nickName);
									}else{
										ActivityUtils.toastShow(NickNameActivity.this, "修改名称失败");
									}
								}
								@Override
								public void onFaile(Exception exception) {
									
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	private void saveInputText(){
		String inputText = this.inputText.getText().toString();
		if(inputText!=null&&!"".equals(inputText)){
			// The limits count bytes from getBytes, which on Android is UTF-8. Example: "ab" is 2
			// bytes and is rejected, "abcd" is 4 and passes, and two CJK characters are 6 bytes
			// and pass.
			if(inputText.getBytes().length<4){
				ActivityUtils.toastShow(this, getResources().getString(R.string.activity_nick_name_input_length_4));
			}else if(inputText.getBytes().length>20){
				ActivityUtils.toastShow(this, getResources().getString(R.string.activity_nick_name_input_length_20));
			}else{
				updataUserNickName(inputText);
			}
		}else{
			ActivityUtils.toastShow(this, getResources().getString(R.string.activity_nick_name_input_length_0));
		}
	}
	
	private void setUserNickName(final String nickName){
		isHandler.post(new Runnable() {
			public void run() {
				application.setUserNickName(nickName);
				finish();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Index 2 of the compound drawables is the right-hand one. A press whose x lies beyond
			// width minus right padding minus the icon width clears the text. Example: width 600,
			// padding 20 and icon 40 clear on x > 540.
			Drawable rigthImage = inputText.getCompoundDrawables()[2];
			if(rigthImage!=null&&event.getX()>inputText.getWidth()
					-inputText.getPaddingRight() -rigthImage.getIntrinsicWidth()){
				inputText.setText("");
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onTimerTaskFinish() {
		// Focus and keyboard are handled on the UI thread through isHandler after the 200 ms
		// timer.
		isHandler.post(new Runnable() {
			public void run() {
				inputText.requestFocus();
				imm = (InputMethodManager) inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputText, 0);
			}
		});
	}

}
