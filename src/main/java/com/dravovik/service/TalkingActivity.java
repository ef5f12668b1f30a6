/*
 * Runs the chat screen for one question between a service-side user ("CS") and a client. Intent
 * extras pick the bottom bar mode and may start a timer that polls for the other side's messages.
 * Messages stored locally for the question are then loaded into the adapter. Outgoing text and
 * pictures are first shown as pending under a millisecond-timestamp tag kept in map; the server
 * reply then marks that entry as sent or failed. currentRid holds the newest message rid seen: it
 * goes out with polls and sends, is saved locally in onStop, and is reported to the server before
 * the screen finishes.
 */
package com.dravovik.service;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.TalkAdapter;
import com.dravovik.adapter.TalkAdapter.OnShowBigPicListener;
import com.dravovik.adapter.TalkAdapter.OnTextRepeatListener;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.MsgReturn;
import com.dravovik.bean.OtherInfo;
import com.dravovik.bean.OtherMsgList;
import com.dravovik.bean.QuestionList;
import com.dravovik.bean.QuestionList.MSG;
import com.dravovik.bean.Result;
import com.dravovik.db.ProductService;
import com.dravovik.minterface.Constant;
import com.dravovik.utils.DensityUtils;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.DialogUtils.OkListener;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.widget.PhotosView;
import com.dravovik.widget.ShowBigImageDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TalkingActivity extends BaseActivity implements View.OnClickListener, Constant {

	private TextView tv_back;
	private ListView lv_talk;
	private EditText et_talk;
	private RelativeLayout rl_talk;
	private ImageView iv_select;
	private TextView tv_send;
	/**
	 * Question id, read from the "msg" extra or taken from the reply when a new question is
	 * created.
	 */
	private int currentQid;
	/**
	 * Rid of the newest known message, moved forward by polls, sends and end commands; sent with
	 * each poll so the server can return newer messages.
	 */
	private int currentRid;
	private TalkAdapter adapter;
	private IsgoApplication application;
	private List<MSG> list;
	private int dataType;
	private TextView tv_tittle;
	private ProductService dbService;
	private TextView tv_over_question;
	private Timer timer;
	private String userId;
	/**
	 * 0 after a normal message from the other party or a client send, 1 after "#CSEND#", 2 after
	 * "#CEND#"; initial value comes from the local database.
	 */
	private int QUESTION_STATE;
	/**
	 * Set once the question info has loaded, so polling in "create" mode stops requesting it
	 * again.
	 */
	private boolean isHaveOtherInfo;
	private PhotosView pv;
	private String userType;
	/**
	 * Compared with the application's customer type to choose service-side or client-side button
	 * behaviour.
	 */
	private static final String SERVICE_TYP = "CS";
	private static final String CLIENT_TYP = "AM";
	/**
	 * Modes for switchBottomLayout: accept prompt, input bar, and delete bar.
	 */
	private static final int TALK_SELECT = 0;
	private static final int TALKING = 1;
	private static final int TALK_DELETE = 2;
	/**
	 * Modes for switchInputState: picture picker icon or send button.
	 */
	private static final int SELECT_ICON = 3;
	private static final int SEND_TEXT = 4;
	/**
	 * Encoded picture produced by MyUpdatePicTask and cleared when a send reply arrives.
	 */
	private String picBytes;
	private Bitmap bitmap;
	private String show_type;
	/**
	 * Becomes true when createQuestion succeeds, so later sends in "create" mode go through
	 * sendMsg instead of creating a question again.
	 */
	private boolean isNewCreate;
	private LinearLayout ll_talk_delete;
	private TextView tv_talk_select;
	private final String SERVICE_END = "客服需要您确定问题已得到解决,如果您长时间未响应,问题将关闭。如果确定解决完成，请按右上角结束按钮。如果没有解决，请继续提问";
	private final String CLIENT_END = "客户已经结束了对话";
	private SimpleDateFormat format;
	/**
	 * Poll period in milliseconds, 5 s.
	 */
	private long interval = 5 * 1000;
	/**
	 * Pending outgoing messages keyed by tag, so a reply can find and update the row it belongs
	 * to.
	 */
	private Map<String, MSG> map = new HashMap<String, MSG>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_layout);
		init();
	}

	/**
	 * initView must run first because initIntent switches layouts on those views, and setData
	 * needs the dbService, qid and application set by initIntent.
	 */
	private void init() {
		initView();
		initIntent();
		setData();
	}

	/**
	 * Reuses one Timer, but each call schedules another task that first runs after 1 s and then
	 * every 5 s, so two calls mean two polling tasks.
	 */
	private void startgetMsgTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				getOtherMsg();
			}
		}, 1000, interval);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops polling once the screen is gone; the directory cleared next is where
		// the request-100 picture file is read from.
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		deleteAllFile(new File(HttpUrl.getDirPath(this)));
		super.onDestroy();
	}
	
	/**
	 * 开启服务注册事件
	 */
	@SuppressWarnings("unused")
	private void startBackgroundService(){
		// Hands the question type, current rid and qid to MyIntentService as extras.
		Intent intent = new Intent(this, MyIntentService.class);
		intent.putExtra("dataType", dataType);
		intent.putExtra("rid", currentRid);
		intent.putExtra("qid", currentQid);
		startService(intent);
	}

	/**
	 * 获取另外一方的消息
	 */
	protected void getOtherMsg() {
		// Asks the server for messages after currentRid for this question. Nothing happens unless
		// the reply flag contains "I0001". An empty or missing list returns early without touching
		// the view.
		QuestionManager.getInstance(this).getOtherMsg(currentQid, currentRid, new OkCallBack() {

			@Override
			public void onSucess(String result) {
				Gson gson = new Gson();
				OtherMsgList msgList = gson.fromJson(result, OtherMsgList.class);
				if (msgList.flag.contains("I0001")) {
					//设置问题描述
					if ("create".equals(show_type)&& isHaveOtherInfo == false) {
						setOterInfo();
					}
					List<MSG> otherList = msgList.datas;
					if (otherList == null || otherList.size() <= 0) {
						return;
					}
					lv_talk.setSelection(list.size() - 1);//将listview焦点集中到底部
					for (MSG msg : otherList) {
						// Command contents are neither listed nor stored; they only move
						// currentRid and the question state. Each other message is checked for
						// button state, appended to the shared list and saved locally.
						if (!"#CSEND#".equals(msg.rcontent)&& !"#CEND#".equals(msg.rcontent)) {
							whenGetNormal(msg);
							list.add(msg);
							dbService.insertMsg(msg,application.getUserId_2(), 1);
						} else {
							currentRid = msg.rid;// 设置当前最大值
							whenGetCommond(msg);
						}
					}
					adapter.notifyDataSetChanged();
					lv_talk.setSelection(list.size()-1);//将listview焦点集中到底部
					// The rid of the last polled message, command or not, becomes the next poll
					// point.
					resetRid(otherList);
				}
			}

			@Override
			public void onFaile(Exception e) {
			}
		});
	}

	/**
	 * 收到命令
	 * @param msg
	 */
	private void whenGetCommond(MSG msg) {
		// 如果收到客服发送的求结束消息,就将按钮变色
		if ("#CSEND#".equals(msg.rcontent)) {
			// Both user types record state 1; the service side disables the end button, while a
			// client gets it selected and clickable.
			if (SERVICE_TYP.equals(userType)) {
				QUESTION_STATE = 1;
				setButtonSelect(0);
			} else {
				QUESTION_STATE = 1;
				setButtonSelect(1);
			}
		}
		// 如果收到客户结束消息
		if ("#CEND#".equals(msg.rcontent)) {
			// Client end: state 2, button disabled, and the bottom bar switches to the delete
			// layout.
			QUESTION_STATE = 2;
			setButtonSelect(0);
			switchBottomLayout(2);
		}
	}

	/**
	 * 收到正常消息
	 * 给一方变色表情显示正常显示了消息
	 * @param msg
	 */
	private void whenGetNormal(MSG msg) {
		// For the service side a message whose createuserid differs from userId resets the state;
		// for any other user type only one whose createuserid equals userId does.
		if (SERVICE_TYP.equals(userType)) {
			if (!userId.equals(msg.createuserid)) {
				QUESTION_STATE = 0;
				setButtonSelect(0);
			}
		} else {
			if (userId.equals(msg.createuserid)) {
				QUESTION_STATE = 0;
				setButtonSelect(0);
			}
		}
	}

	/**
	 * 重设最大值
	 * @param list
	 */
	private void resetRid(List<MSG> list) {
		// Takes the rid of the last element, so it relies on the list being in ascending order;
		// null or empty input leaves currentRid as it was.
		if (list != null && list.size() > 0) {
			currentRid = list.get(list.size() - 1).rid;
		}
	}

	/**
	 * 设置结束按钮是否可用
	 */
	private void setOverEnable() {
		// Branches are checked in order and the first match wins; with no match the view keeps its
		// layout visibility.
		if (SERVICE_TYP.equals(application.getCustomerType()) && dataType == 2) {// 客服身份查看未结束问题
			tv_over_question.setVisibility(View.VISIBLE);
		} else if ("create".equals(show_type)&& isNewCreate == false) {
			tv_over_question.setVisibility(View.GONE);
		} else if (dataType == 3) {// 查看已经结束的问题
			tv_over_question.setVisibility(View.GONE);
		}
	}

	private void setData() {
		// The adapter is created once; setData shares the list loaded from the database with it,
		// and later code adds to that same list and notifies.
		if(adapter == null){
			adapter = new TalkAdapter(this);
		}
		setOterInfo();
		// Local messages for this question and user; resetRid then starts polling from the newest
		// of them.
		list = dbService.getMsgsByQid(currentQid, application.getUserId_2());
		resetRid(list);
		adapter.setData(list);
		if (lv_talk.getAdapter() == null) {
			lv_talk.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		setOverEnable();
		lv_talk.setSelection(list.size() - 1);//将listview焦点集中到底部
		// 对图片点击监听
		adapter.setShowBigPicListener(new OnShowBigPicListener() {

			@Override
			public void showBigPic(MSG msg) {
				// Builds the full image address by putting a fixed host in front of the
				// server-relative bigPic path.
				ShowBigImageDialog bigDialog = new ShowBigImageDialog(TalkingActivity.this, "http://app.chatdesk.example" + msg.bigPic);
				if (bigDialog != null && !bigDialog.isShowing()) {
					bigDialog.show();
				}
			}

			@Override
			public void repeatLoadPic(MSG msg) {
				// Retry is skipped while the message is still in state 1000, the state set when it
				// is first shown.
				if (msg.sendState != 1000) {
					sendPic(msg.tag, msg.localPic);
				}
			}
		});
		adapter.setTextSendListener(new OnTextRepeatListener() {

			@Override
			public void repeatSendText(MSG msg) {
				if (msg.sendState != 1000) {
					// A text is resent with sendMsg once the question exists; before that it
					// creates the question, using the text as both title and description.
					if (!"create".equals(show_type) || isNewCreate) {
						sendMsg(msg.rcontent, "", msg.tag);
					} else {
						createQuestion(msg.rcontent, msg.rcontent, "",msg.tag);
					}
				}
			}
		});
	}

	/**
	 * 获取问题的信息,添加描述
	 */
	private void setOterInfo() {
		// 获取问题的描述
		QuestionManager.getInstance(this).getOtherInfo(this,currentQid, new OkCallBack() {

			@Override
			public void onSucess(String result) {
				// Parsed twice: first as a plain Result to check the flag, then as OtherInfo for
				// its map, whose petName becomes the screen title.
				Gson gson = new Gson();
				Result resultData = gson.fromJson(result, Result.class);
				if (resultData.flag.contains("I0001")) {
					OtherInfo otherInfo = gson.fromJson(result,OtherInfo.class);
					if (otherInfo.flag.contains("I0001")) {
						isHaveOtherInfo = true;// 设置标签表明已经拿到信息
						// Null checks matter because this runs both from setData and from the
						// polling reply.
						if (tv_tittle != null) {
							tv_tittle.setText(otherInfo.map.petName);
						}
						if (adapter != null) {
							adapter.setOtherInfo(otherInfo.map);
						}
					}
				}
			}

			@Override
			public void onFaile(Exception e) {
			}
		});
	}

	private void initIntent() {
		application = (IsgoApplication) getApplication();
		userId = application.getUserId_2();
		userType = application.getCustomerType();
		dbService = new ProductService(this);
		Bundle bundle = getIntent().getExtras();
		// The question id arrives under the key "msg".
		if (bundle != null && bundle.containsKey("msg")) {
			currentQid = bundle.getInt("msg");
		}
		if (bundle != null && bundle.containsKey("dataType")) {
			dataType = bundle.getInt("dataType");
			// dataType 3 shows the delete bar, 2 restores the saved state, starts polling and
			// shows the input bar, and 1 shows the accept prompt.
			if (dataType == 3) {// 查看已结束问题
				switchBottomLayout(2);
			} else if (dataType == 2) {// 查看未结束问题
				initQuestionState();
				startgetMsgTimer();
				switchBottomLayout(1);
			} else if (dataType == 1) {
				switchBottomLayout(0);
			}
		}
		// Handled after dataType, so it overrides that layout: for example dataType 1 with
		// show_type "create" ends up showing the input bar.
		if (bundle != null && bundle.containsKey("show_type")) {
			show_type = bundle.getString("show_type");
			if ("create".equals(show_type)) {
				switchBottomLayout(1);
			} else if ("end".equals(show_type)) {
				switchBottomLayout(2);
			}
		}
	}

	/**
	 * 获取客服和客户的结束状态
	 */
	private void initQuestionState() {
		// The stored state is three comma-separated integers: question state, service state and
		// client state. For example, "1,0,1" read by a client gives QUESTION_STATE 1 and
		// setButtonSelect(1). An empty or null string leaves everything unchanged.
		String state = dbService.getQuestionState(currentQid, userId);
		if (!TextUtils.isEmpty(state)) {
			String[] array = state.split(",");
			QUESTION_STATE = Integer.parseInt(array[0]);
			int CS_STATE = Integer.parseInt(array[1]);
			int AM_STATE = Integer.parseInt(array[2]);
			System.out.println("-----------state---------" + QUESTION_STATE
					+ CS_STATE + AM_STATE);
			if (SERVICE_TYP.equals(userType)) {
				setButtonSelect(CS_STATE);
			} else {
				setButtonSelect(AM_STATE);
			}
		}
	}

	/**
	 * 设置选择/未选择状态
	 * 
	 * @param state
	 */
	private void setButtonSelect(int state) {
		// Only 0 and 1 change the button; any other value leaves it as it was.
		if (state == 0) {
			tv_over_question.setSelected(false);
			tv_over_question.setClickable(false);
		} else if (state == 1) {
			tv_over_question.setSelected(true);
			tv_over_question.setClickable(true);
		}
	}

	@Override
	public void onBackPressed() {
		// Does not call super; the screen finishes only after UpdateMaxRid's request returns,
		// whether it succeeds or fails.
		UpdateMaxRid();
	}

	private void initView() {
		pv = new PhotosView(this, this);
		tv_back = (TextView) findViewById(R.id.tv_top_back);
		tv_over_question = (TextView) findViewById(R.id.tv_over_question);
		lv_talk = (ListView) findViewById(R.id.lv_talk);
		lv_talk.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		tv_tittle = (TextView) findViewById(R.id.tv_username);
		rl_talk = (RelativeLayout) findViewById(R.id.rl_talk);
		ll_talk_delete = (LinearLayout) findViewById(R.id.ll_talk_delete);
		tv_talk_select = (TextView) findViewById(R.id.tv_talk_select);
		et_talk = (EditText) findViewById(R.id.et_talk);
		iv_select = (ImageView) findViewById(R.id.iv_select);
		tv_send = (TextView) findViewById(R.id.tv_send);
		TextView tv_talk_delete = (TextView) findViewById(R.id.tv_talk_delete);
		TextView tv_talk_select_2 = (TextView) findViewById(R.id.tv_talk_select);

		iv_select.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		tv_talk_delete.setOnClickListener(this);
		tv_talk_select_2.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_over_question.setOnClickListener(this);
		et_talk.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only input counts as empty, so the picker icon stays visible instead
				// of the send button.
				if (s.toString().trim().length() > 0) {
					switchInputState(SEND_TEXT);
				} else {
					switchInputState(SELECT_ICON);
				}
			}
		});
	}

	/**
	 * Exactly one of the three bottom panels is left visible; an unknown value changes nothing.
	 */
	private void switchBottomLayout(int tagect) {
		switch (tagect) {
		case TALK_SELECT:
			rl_talk.setVisibility(View.GONE);
			ll_talk_delete.setVisibility(View.GONE);
			tv_talk_select.setVisibility(View.VISIBLE);
			break;
		case TALKING:
			rl_talk.setVisibility(View.VISIBLE);
			ll_talk_delete.setVisibility(View.GONE);
			tv_talk_select.setVisibility(View.GONE);
			break;
		case TALK_DELETE:
			rl_talk.setVisibility(View.GONE);
			ll_talk_delete.setVisibility(View.VISIBLE);
			tv_talk_select.setVisibility(View.GONE);
			break;
		}
	}

	private void switchInputState(int state) {
		switch (state) {
		case SELECT_ICON:
			iv_select.setVisibility(View.VISIBLE);
			tv_send.setVisibility(View.GONE);
			break;
		case SEND_TEXT:
			iv_select.setVisibility(View.GONE);
			tv_send.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			UpdateMaxRid();
			break;
		case R.id.tv_over_question:
			showEndQuestionDialog();
			break;
		case R.id.tv_talk_delete:
			deleteQuestion();
			break;
		case R.id.iv_select:
			if (pv != null && !pv.isShowing()) {
				pv.show();
			}
			break;
		case R.id.tv_send:
			sendTextMessage();
			break;
		case R.id.tv_talk_select:
			showSelectDialog();
			break;
		}
	}

	private void UpdateMaxRid() {
		// Reports currentRid for this question to the server, then finishes on either outcome,
		// showing a toast first on failure.
		QuestionManager.getInstance(this).setQuestionMaxRid(this,currentRid,currentQid, new OkCallBack() {

			@Override
			public void onSucess(String result) {
				finish();
			}

			@Override
			public void onFaile(Exception e) {
				Toast.makeText(TalkingActivity.this, "网络出现异常", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

	/**
	 * 显示是否确定结束问题
	 */
	private void showEndQuestionDialog() {
		DialogUtils.showConfirmDialog(this, "你确定要结束问题吗", "是", "否", new OkListener() {

			@Override
			public void ok() {
				endQuestion();
			}

			@Override
			public void cancel() {
			}
		});
	}

	/**
	 * 结束问题
	 */
	private void endQuestion() {
		// On a reply whose flag equals "I0001" exactly and that has a source message, that command
		// message moves currentRid, applies its state through whenGetCommond, and is then
		// announced to the other side as readable text.
		QuestionManager.getInstance(this).endQuestion(currentQid, new OkCallBack() {

			@Override
			public void onSucess(final String result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Gson gson = new Gson();
						MsgReturn resultData = gson.fromJson(result,MsgReturn.class);
						if (resultData.flag.equals("I0001")
								&& resultData.source != null) {
							currentRid = resultData.source.rid;// 设置当前最大值
							whenGetCommond(resultData.source);
							tellOtherEnd(resultData.source);
						}
					}
				});
			}

			@Override
			public void onFaile(Exception e) {
				Toast.makeText(TalkingActivity.this, "结束失败,请重试",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 通知对方
	 * 
	 * @param msg
	 */
	protected void tellOtherEnd(MSG msg) {
		// A fresh timestamp tag links the shown pending notice to its send reply; contents other
		// than the two commands send nothing.
		String tag = String.valueOf(System.currentTimeMillis());
		if ("#CSEND#".equals(msg.rcontent)) {
			preparatoryShowSendMsg(SERVICE_END, "", tag);
			sendMsg(SERVICE_END, "", tag);
		} else if ("#CEND#".equals(msg.rcontent)) {
			preparatoryShowSendMsg(CLIENT_END, "", tag);
			sendMsg(CLIENT_END, "", tag);
		}
	}

	/**
	 * 删除指定文件夹下的所有文件
	 * 
	 * @param file
	 */
	private void deleteAllFile(File file) {
		// Deletes files, recurses into subfolders, then removes the folder itself; a path that
		// does not exist is ignored.
		if (file.exists()) {
			if (file.isFile()) {// 标记文件
				file.delete();
			} else {// 文件夹
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.isFile()) {// 标记文件
						f.delete();
					}
					if (f.isDirectory()) {
						deleteAllFile(f);// 递规的方式删除文件夹
					}
				}
				file.delete();// 删除文件夹
			}
		}
	}

	/**
	 * 删除指定问题
	 */
	private void deleteQuestion() {
		// The server request is not awaited; local messages and the question record are removed
		// right away.
		QuestionManager.getInstance(this).deleteQuestion(this, currentQid);
		dbService.deleteMsgByQid(currentQid, userId);
		dbService.deleteQuestion( currentQid, userId);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 takes the picture from the file named by application.getPicPath() in the
		// HttpUrl.getDirPath directory. Request 101 resolves the returned content Uri to a file
		// path. Each is shown as pending under a new tag before sendPic.
		if (requestCode == 100&& resultCode == RESULT_OK) {
			String tag = String.valueOf(System.currentTimeMillis());
			File file = new File(HttpUrl.getDirPath(this),
					application.getPicPath());
			preparatoryShowSendMsg("", file.getAbsolutePath(), tag);
			sendPic(tag, file.getAbsolutePath());
		} else if (requestCode == 101&& resultCode == RESULT_OK) {
			String tag = String.valueOf(System.currentTimeMillis());
			preparatoryShowSendMsg("",getAbsoluteImagePath(data.getData()), tag);
			sendPic(tag, getAbsoluteImagePath(data.getData()));
		}
	}

	private void sendPic(String tag, String picPath) {
		// Before the question exists, the picture creates it with the fixed title "图片" and the
		// picture path.
		if ("create".equals(show_type) && isNewCreate == false) {
			createQuestion("图片", "", picPath, tag);
		} else {
			sendMsg("", picPath, tag);
		}
	}

	/**
	 * 发送文件
	 * 
	 * @param absoluteImagePath
	 */
	private void sendFile(String absoluteImagePath) {
		// Any exception is printed and not passed on to the caller.
		try {
			QuestionManager.getInstance(this).sendFile(this,absoluteImagePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据来自相册图片的Uri获取图片的绝对路径
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		// Reads the MediaStore DATA column from the first row of a cursor managed by the activity.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onStop() {
		// Saves the latest rid locally unless this is an ended question (dataType 3).
		if (dataType != 3) {
			dbService.insertQuestionMaxRid(currentQid, userId, currentRid);
		}
		super.onStop();
	}

	/**
	 * 发送文字消息
	 */
	private void sendTextMessage() {
		// Both branches show the pending row before the request, so a later failure reply has a
		// map entry to mark as failed.
		String send_msg = et_talk.getText().toString().trim();
		if (TextUtils.isEmpty(send_msg)) {
			Toast.makeText(this, "请输入消息", Toast.LENGTH_SHORT).show();
		} else {
			String tag = String.valueOf(System.currentTimeMillis());
			if ("create".equals(show_type) && isNewCreate == false) {
				preparatoryShowSendMsg(send_msg, "", tag);
				createQuestion(send_msg, send_msg, "", tag);
			} else {
				preparatoryShowSendMsg(send_msg, "", tag);
				sendMsg(send_msg, "", tag);
			}
			et_talk.setText("");
			switchInputState(SELECT_ICON);
		}
	}

	/**
	 * 创建问题
	 * 
	 * @param tittle
	 * @param desc
	 * @param picPath
	 * @param tag
	 */
	private void createQuestion(String tittle, String desc, String picPath,final String tag) {
		// On success the end button is shown, polling starts, isNewCreate is set, and the reply's
		// rid and qid become current before the message is stored locally. Any other flag or a
		// network error marks the pending row as 1001.
		QuestionManager.getInstance(this).createQuestion(tittle,desc, picPath,new OkCallBack() {

			@Override
			public void onSucess(final String result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Gson gson = new Gson();
						MsgReturn newQuestion = gson.fromJson(result,MsgReturn.class);
						System.out.println("-----------question-----------"
								+ result);
						if (newQuestion.flag.contains("I0001")) {//发送成功
							tv_over_question.setVisibility(View.VISIBLE);
							startgetMsgTimer();
							isNewCreate = true;
							MSG msg = newQuestion.source;
							currentRid = msg.rid;
							currentQid = msg.qid;
							setSendState(1002, msg, tag);
							dbService.insertMsg(msg, application.getUserId_2(), 1);
						} else {//发送失败
							setSendState(1001, map.get(tag), tag);
						}
					}
				});
			}

			@Override
			public void onFaile(final Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						System.out.println("----------error----------"+e.getMessage());
						setSendState(1001,map.get(tag), tag);
					}
				});
			}
		});
	}

	/**
	 * 发送消息
	 * 
	 * @param content
	 * @param localPicPath
	 */
	private void sendMsg(String content, String localPicPath, final String tag) {
		// Sends with the current qid and rid. A flag containing "11010004" or "I0005" shows a
		// toast and marks the row 1001. Otherwise the returned message moves currentRid, marks the
		// row 1002, updates the end button and is stored locally.
		QuestionManager.getInstance(this).sendMsg(currentQid,currentRid, content,localPicPath, new OkCallBack() {

			@Override
			public void onSucess(final String result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!TextUtils.isEmpty(picBytes)) {
							picBytes = null;
						}
						Gson gson = new Gson();
						Result resultData = gson.fromJson(result, Result.class);
						if (resultData.flag.contains("11010004")) {
							Toast.makeText(TalkingActivity.this, "问题不存在", Toast.LENGTH_SHORT).show();
							setSendState(1001,map.get(tag), tag);
						} else if (resultData.flag.contains("I0005")) {// 服务器传过来的错误代码
							System.out.println("****************"+result.toString());
							Toast.makeText(TalkingActivity.this, "回复异常",Toast.LENGTH_SHORT).show();
							setSendState(1001,map.get(tag), tag);
						} else {
							MsgReturn msgReturn = gson.fromJson(result,MsgReturn.class);
							MSG msg = msgReturn.source;
							if (!TextUtils.isEmpty(msg.qid + "")) {
								currentRid = msg.rid;
								setSendState(1002, msg, tag);
								whenSendMessage();
								// 插入数据库
								dbService.insertMsg(msg,application.getUserId_2(), 1);
							}
							System.out.println("--------------result-----------"+ result);
						}
					}
				});
			}

			@Override
			public void onFaile(Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setSendState(1001, map.get(tag), tag);
					}
				});
			}
		});
	}

	/**
	 * 先在列表中显示待发送的消息
	 */
	private void preparatoryShowSendMsg(String content, String localPicPath,String tag) {
		// Non-empty content makes a text row; otherwise the row shows the local picture path. The
		// new row starts in state 1000, is added to the list and to map under its tag, and the
		// list scrolls to the bottom.
		if (format == null) {
			format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		MSG msg = new QuestionList().new MSG();
		if (!TextUtils.isEmpty(content)) {
			msg.rcontent = content;
			msg.smallPic = "";
			msg.localPic = "";
		} else {
			msg.rcontent = "";
			msg.smallPic = "";
			msg.localPic = localPicPath;
		}
		msg.createuserid = application.getUserId_2();
		msg.createtime = format.format(new Date());
		msg.sendState = 1000;
		list.add(msg);
		map.put(tag, msg);
		adapter.notifyDataSetChanged();
		lv_talk.setSelection(list.size() - 1);//将listview焦点集中到底部
	}

	/**
	 * 消息发送成功后设置结束按钮状态
	 */
	private void whenSendMessage() {
		// For the service side the end button is disabled while state is 1 and enabled otherwise;
		// a client's send disables it and resets the state to 0.
		if (SERVICE_TYP.equals(userType)) {
			if (QUESTION_STATE == 1) {
				setButtonSelect(0);
			} else {
				setButtonSelect(1);
			}
		} else {
			setButtonSelect(0);
			QUESTION_STATE = 0;
		}
	}

	/**
	 * 显示是否接受问题
	 */
	private void showSelectDialog() {
		// "是" sends 1 and on success starts polling and opens the input bar; "否" sends 0 and on
		// success leaves through onBackPressed, which reports the rid first.
		DialogUtils.showConfirmDialog(this, "能否解答用户提问?", "是", "否",
				new OkListener() {

					@Override
					public void ok() {
						QuestionManager.getInstance(TalkingActivity.this).selectSolveQuestion(currentQid,1, new OkCallBack() {

							@Override
							public void onSucess(String result) {
								Gson gson = new Gson();
								Result resultData = gson.fromJson(result,Result.class);
								if (resultData.flag.contains("I0001")) {
									startgetMsgTimer();
									switchBottomLayout(TALKING);
									switchInputState(SELECT_ICON);
									Toast.makeText(TalkingActivity.this,"接受成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(TalkingActivity.this,"接受失败,请稍候重试", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFaile(Exception e) {
								Toast.makeText(TalkingActivity.this,"接受失败,请稍候重试", Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void cancel() {
						QuestionManager.getInstance(TalkingActivity.this).selectSolveQuestion(currentQid,0, new OkCallBack() {

							@Override
							public void onSucess(String result) {
								Gson gson = new Gson();
								Result resultData = gson.fromJson(result,Result.class);
								if (resultData.flag.contains("I0001")) {
									onBackPressed();
									Toast.makeText(TalkingActivity.this,"拒绝成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(TalkingActivity.this,"拒绝失败,请稍候重试", Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFaile(Exception e) {
								Toast.makeText(TalkingActivity.this,"拒绝失败,请稍候重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	}

	/**
	 * 设置消息是否发送成功
	 * 
	 * @param i
	 * @param msg
	 */
	private void setSendState(int i, MSG msg, String tag) {
		// Finds the pending row by tag, sets its state and copies bigPic from the reply. The tag
		// is then written onto msg so that the retry listeners receive it back as msg.tag.
		if (map != null && map.size() > 0) {
			map.get(tag).sendState = i;
			if (msg != null) {
				map.get(tag).bigPic = msg.bigPic;
			}
			msg.tag = tag;//作为标记拿到这个map中
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Decodes in two passes: first only bounds, then at a sample size chosen by pv for a 260 dp
	 * square. The result is encoded to a string in the picBytes field. onPostExecute recycles the
	 * bitmap, then sends that string in the picture argument, creating the question first if it
	 * does not exist yet.
	 */
	class MyUpdatePicTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			String tag = params[1];
			// 先压缩
			// 设置是否只是获取图片的尺寸
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// 此时未生成bitmap
			BitmapFactory.decodeFile(path, options);
			// 设置缩放比
			options.inSampleSize = pv.getinSampleSize(options,
					DensityUtils.dp2px(TalkingActivity.this, 260),
					DensityUtils.dp2px(TalkingActivity.this, 260));
			// 仅仅解析图片
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
			picBytes = QuestionManager.getInstance(TalkingActivity.this).convertIconToString(bitmap);
			return tag;
		}

		@Override
		protected void onPostExecute(String tag) {
			bitmap.recycle();// 回收bitmap空间
			if ("create".equals(show_type) && isNewCreate == false) {
				createQuestion("", "", picBytes, tag);
			} else {
				sendMsg("", picBytes, tag);
			}
		}
	}
}
