/*
 * Shows the user's own profile page: a header that switches between a quick-login button and the
 * user's photo and name, a three-row list (orders, gift cards, benefit card), footer rows
 * (address, message center, service, phone call) and a company button. onCreateView builds the
 * list and footer, registers a photo-change receiver and, when the user is logged in, requests
 * user details and the question message count. onResume redraws the header for the current login
 * state and refreshes the order and card counts. Network callbacks write results into the shared
 * IsgoApplication and update the list rows and BadgeViews. Click handlers open the matching
 * activity, or show a toast and open LoginActivity when the user is not logged in.
 */
package com.dravovik.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.application.IsgoApplication.OnExitListener;
import com.dravovik.base.BaseFragment;
import com.dravovik.bean.MsgNum;
import com.dravovik.benefit.BenefitCardDetailsActivity;
import com.dravovik.benefit.BindBenefitCardActivity;
import com.dravovik.broadcast.UserPhotoReceiver;
import com.dravovik.broadcast.UserPhotoReceiver.UserPhotoChangeListener;
import com.dravovik.data.ServiceResult;
import com.dravovik.data.UserData;
import com.dravovik.db.ProductService;
import com.dravovik.handler.IsHandler;
import com.dravovik.handler.IsgoMessage;
import com.dravovik.isgoshoping.CompanyActivity;
import com.dravovik.isgoshoping.LoginActivity;
import com.dravovik.isgoshoping.SettingActivity;
import com.dravovik.manager.MessageCenterManager;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.message.MessageCategoryOneActivity;
import com.dravovik.service.BindServiceCardActivity;
import com.dravovik.service.QuestionManager;
import com.dravovik.service.SelectServiceActivity;
import com.dravovik.shopcar.MyOrdersActivity;
import com.dravovik.shopcar.SelectGiftCarOrAddressdActivity;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.utils.VersionCodeUtils;
import com.dravovik.widget.BadgeView;
import com.dravovik.widget.CircleImageView;
import com.dravovik.widget.MySelfListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyselfFragment extends BaseFragment implements
		OnClickListener, OnItemClickListener, UserPhotoChangeListener {

	/**
	 * Canonical class name, used as the log tag.
	 */
	public static final String TAG = MyselfFragment.class.getCanonicalName();

	private View view;
	private MySelfListView listView;
	private Boolean isFirst;
	private IsHandler handler;
	private View footerView;
	private MsgNum msgNum;
	/**
	 * One icon per list row; its length (3) sets how many rows initListView builds, so
	 * fragment_myself_array needs at least as many names.
	 */
	private int[] resIds = new int[] {
			R.drawable.fragment_myself_grif_order,
			R.drawable.fragment_myself_grif,
			R.drawable.fragment_myself_grif_binder };
	private IsgoApplication application;

	private UserPhotoReceiver photoReceiver;
	private ProductService dbService;

	private BadgeView tv_msg_num;
	private View companyButton;
	private int questioNum;
	private BadgeView bv_center_message_num;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst = true;
		// Requires the app's Application to be IsgoApplication; it holds the login state and user
		// fields shared with other screens.
		application = (IsgoApplication) getActivity().getApplication();
	}
	
	/**
	 * 初始化广播
	 */
	private void initRecivice() {
		// The null check registers the receiver once even if the view is recreated; onDestroy
		// clears the field so a later instance registers again.
		if(photoReceiver==null) {
			photoReceiver = new UserPhotoReceiver(this);
			// The receiver gets this fragment as its listener, so broadcasts with this action lead
			// to the header being refreshed.
			IntentFilter filter = new IntentFilter("com.dravovik.isgoshoping.user.photo.change");
			getActivity().registerReceiver(photoReceiver, filter);
		}
	}
	
	private void initCompany(View contentView) {
		companyButton = contentView.findViewById(R.id.fragment_myself_company_button);
		// Hidden by default; it becomes visible only when the server reports company status 1.
		companyButton.setVisibility(View.GONE);
		companyButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.switchTo(getActivity(),
						CompanyActivity.class);
			}
		});
	}
	
	
	@SuppressLint("NewApi")
	public void initCompanyStatue() {
		// Skips the request while logged out, so the company button stays hidden.
		if (!application.isUserLoadFinish())
			return;
		application.getNetWorkManager().netDownLoad(
				new NetWorkManager.onDownRunnable() {
					@Override
					public void onDownRunnable(Object object) {
						MyOkHttpUtils.getInstance().sendGet(
								getActivity(),
								HttpUrl.getUserInformation(
										application.getUserId_2(),
										VersionCodeUtils.getAppVersionName(getActivity())),
								new OkCallBack() {
									@Override
									public void onSucess(String result) {
										// The same response is parsed twice, once for the status
										// flag and once for the user payload; only flag "I0001"
										// updates the application state, so other flags change
										// nothing.
										ServiceResult code = ActivityUtils.getT(result,ServiceResult.class);
										UserData data = ActivityUtils.getT(result, UserData.class);
										if (code.getFlag().equals("I0001")) {
											application.setServiceCardNo(data.getDatas().getServiceCardNo());
											application.setCustomerType(data.getDatas().getCustomerType());
											// Receives the server's unread count directly, before
											// it is stored in the application.
											setCenterMessageUnReadNum(data.getDatas().getnMessageNum());
											application.setnMessageNum(data.getDatas().getnMessageNum());
											application.setServiceStatus(data.getDatas().getServiceStatus());
											application.setMobile(data.getDatas().getMobile());
											application.setBundledMobile(data.getDatas().getBundledMobile());
											application.setUnionCardNo(data.getDatas().getUnionCardNo());
											application.setUnionUser(data.getDatas().isUnionUser());
											
											//公司信息
											application.setCompanyStatue(data.getDatas().getIscompany());
											LogUtil.d(TAG,"company statue : "+application.getCompanyStatue());
											
											// Example: iscompany 1 shows the button; 0 or any
											// other value hides it.
											switch(application.getCompanyStatue()) {
											case 1:
												companyButton.setVisibility(View.VISIBLE);
												break;
												default:
													companyButton.setVisibility(View.GONE);
													break;
											}
										}
									}

									@Override
									public void onFaile(Exception exception) {
									}
								});
					}
				});
	}

	/**
	 * 获取数量
	 */
	private void initNetData() {
		// Created once and reused; its message handler does nothing.
		if (handler == null)
			handler = new IsHandler(getActivity()) {
				@Override
				public void ishandleMessage(IsgoMessage msg) {
				}
			};

		application.getNetWorkManager().netDownLoad(
				new NetWorkManager.onDownRunnable() {

					@Override
					public void onDownRunnable(Object object) {
						String httpUrl = HttpUrl.getUserDataUrl(application
								.getUserId_2());
						MyOkHttpUtils.getInstance().sendGet(getActivity(),
								httpUrl, new OkCallBack() {
									@Override
									public void onSucess(String result) {
										// Both counts default to 0 and are stored even when
										// parsing fails; if orderNum parses but pCardNum is
										// missing, the order count is kept and the card count
										// stays 0.
										int orderNum = 0;
										int cardNum = 0;
										try {
											JSONObject jsonOb = new JSONObject(
													result)
													.getJSONObject("datas");
											orderNum = jsonOb
													.getInt("orderNum");
											cardNum = jsonOb.getInt("pCardNum");

										} catch (JSONException e) {
											e.printStackTrace();
										}
										application.setUserOrders(orderNum);
										application.setUserGiftCard(cardNum);

										// Row 0 shows the order count as a badge only when logged
										// in; otherwise the badge is reset to 0.
										if (application.isUserLoadFinish())
											listView.setItemViewBadgetShow(0,
													application.getUserOrders());
										else
											listView.setItemViewBadgetShow(0, 0);

										LogUtil.d(TAG, "cardNum : "
												+ application.getUserGiftCard());
										// Row 1 shows the card count followed by a resource
										// string, e.g. 2 cards gives "2" plus that text; with 0
										// cards or logged out the text is cleared.
										if (application.getUserGiftCard() > 0
												&& application
														.isUserLoadFinish())
											listView.setItemViewRedTextShow(
													1,
													application
															.getUserGiftCard()
															+ application.getResources()
																	.getString(
																			R.string.fragment_myself_order_text));
										else
											listView.setItemViewRedTextShow(1,
													"");
									}

									@Override
									public void onFaile(Exception exception) {
									}
								});
					}
				});
	}

	@Override
	public void onDestroy() {
		// Unregisters only what initRecivice registered, and nulls the field so a new registration
		// can happen.
		if(photoReceiver!=null) {
			getActivity().unregisterReceiver(photoReceiver);
			photoReceiver = null;
		}
		super.onDestroy();
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_myself_layout, container, false);

		view.findViewById(R.id.main_activity_rigth_top_setting)
				.setOnClickListener(this);

		view.findViewById(R.id.fragment_myself_fast_login).setOnClickListener(
				this);
		// Order matters: initListView creates footerView, which initFooterView then uses, and the
		// badges and company button must exist before the network callbacks touch them.
		initListView(view);
		initFooterView(footerView);
		initRecivice();
		initCompany(view);
		initCompanyStatue();
		getQuestionNewMsgNum();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When the application signals exit, both message badges are hidden.
		application.setExitListener(new OnExitListener(){

			@Override
			public void exit() {
				closeBadgeView(bv_center_message_num);
				closeBadgeView(tv_msg_num);
			}
			
		});
	}

	/**
	 * 已登录时刷新公司状态和问题消息数
	 */
	public void RefeshData() {
		if(application.isUserLoadFinish()){
			initCompanyStatue();
			getQuestionNewMsgNum();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, e.g. after returning from LoginActivity, so the header and row
		// counts follow the current login state.
		if (application.isUserLoadFinish()) {
			setFastLoginVisibility(View.GONE);
			setUserLoginVisibility(View.VISIBLE, application.getUserPhoto(),
					application.getUserNickName());
			initNetData();
			initCompanyStatue();
		} else {
			setFastLoginVisibility(View.VISIBLE);
			setUserLoginVisibility(View.GONE, application.getUserPhoto(),
					application.getUserNickName());

			// The logged-out branch also clears the row 0 badge and the row 1 red text left from a
			// previous session.
			listView.setItemViewBadgetShow(0, 0);
			listView.setItemViewRedTextShow(1, "");
		}
	}

	@SuppressLint("NewApi")
	private void getQuestionNewMsgNum() {
		// Like initCompanyStatue, no request is made while logged out.
		if (!application.isUserLoadFinish())
			return;
		QuestionManager.getInstance(getActivity()).getQuestionNewMsgNum(
				new OkCallBack() {
					@Override
					public void onSucess(String result) {
						Gson gson = new Gson();
						msgNum = gson.fromJson(result, MsgNum.class);
						// The badge shows new replies plus new reservations, e.g. 2 + 1 shows 3;
						// msgNum is kept in a field and later passed to SelectServiceActivity.
						if (msgNum.flag.contains("I0001")) {
							int num = msgNum.map.newReply
									+ msgNum.map.newReserve;
							// tv_msg_num is assigned in initFooterView, which runs before this
							// request in onCreateView.
							if (tv_msg_num != null) {
								setBadgeViewNum(tv_msg_num, num);
							}
						}
					}

					@Override
					public void onFaile(Exception exception) {
					}
				});

	}

	/**
	 * 设置快速登录
	 * 
	 * @param visibility
	 */
	public void setFastLoginVisibility(int visibility) {
		// Shows or hides the quick-login button and its label together.
		view.findViewById(R.id.fragment_myself_fast_login).setVisibility(
				visibility);
		view.findViewById(R.id.fragment_myself_fast_login_name)
				.setVisibility(visibility);
	}

	/**
	 * 设置用户登录状态
	 * 
	 * @param visibility
	 */
	public void setUserLoginVisibility(int visibility, Object circleRes,
			String userName) {
		view.findViewById(R.id.fragment_myself_account_login_layout)
				.setVisibility(visibility);
		// Photo and name are updated only when showing the layout; hiding it leaves the old
		// content in place.
		if (visibility == View.VISIBLE) {
			Object ob = circleRes;
			// circleRes may be a drawable resource id or a Bitmap; anything else, including null,
			// clears the image and shows the default placeholder.
			if (ob instanceof Integer) {
				int resId = (Integer) ob;
				view.findViewById(R.id.fragment_myself_user_photo)
						.setVisibility(View.VISIBLE);
				((CircleImageView) view.findViewById(R.id.fragment_myself_user_photo)).setImageResource(resId);
				view.findViewById(R.id.fragment_myself_user_photo_default)
						.setVisibility(View.GONE);
			} else if (ob instanceof Bitmap) {
				Bitmap bit = (Bitmap) ob;
				view.findViewById(R.id.fragment_myself_user_photo)
						.setVisibility(View.VISIBLE);
				((CircleImageView) view.findViewById(R.id.fragment_myself_user_photo)).setImageBitmap(bit);
				view.findViewById(R.id.fragment_myself_user_photo_default)
						.setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.fragment_myself_user_photo)
						.setVisibility(View.GONE);
				((CircleImageView) view.findViewById(R.id.fragment_myself_user_photo)).setImageBitmap(null);
				view.findViewById(R.id.fragment_myself_user_photo_default)
						.setVisibility(View.VISIBLE);
			}

			String s = userName;
			// A null nickname is shown as an empty name.
			if (userName == null)
				s = "";
			((TextView) view.findViewById(R.id.fragment_myself_user_name))
					.setText(s);
		}
	}

	/**
	 * 初始化 listview
	 * 
	 * @param view
	 */
	private void initListView(View view) {
		listView = (MySelfListView) view.findViewById(R.id.fragment_myself_listview);
		// Inflated without a parent and added as the list footer; initFooterView then wires its
		// child views.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_myelf_list_footer_layout, null);
		listView.addFooterView(footerView);
		Map<Integer, List<Object>> map = new HashMap<Integer, List<Object>>();
		String[] myselfNames = getActivity().getResources().getStringArray(
				R.array.fragment_myself_array);
		// Each row holds, in order, its name, a badge count of 0, empty red text and its icon id,
		// keyed by position; later calls update rows 0 and 1 by that key.
		for (int i = 0; i < resIds.length; i++) {
			List<Object> ob = new ArrayList<Object>();
			ob.add(myselfNames[i]);
			ob.add(0);
			ob.add("");
			ob.add(resIds[i]);
			map.put(i, ob);
		}
		listView.setListData(map);
		listView.setOnItemClickListener(this);
	}

	private void initFooterView(View view) {
		view.findViewById(R.id.fragment_myself_list_footer_address_layout)
				.setOnClickListener(this);
		view.findViewById(R.id.fragment_myself_list_footer_connection_layout)
				.setOnClickListener(this);
		view.findViewById(R.id.rl_myself_message).setOnClickListener(this);
		bv_center_message_num = (BadgeView) view.findViewById(R.id.bv_center_messsage_num);
		view.findViewById(R.id.rl_myself_service).setOnClickListener(this);
		tv_msg_num = (BadgeView) view.findViewById(R.id.tv_msg_num_text_red);
		// Both badges start hidden until counts arrive from the network.
		closeBadgeView(tv_msg_num);
		closeBadgeView(bv_center_message_num);

	}
	
	/**
	 * 关闭 bageview
	 * @param view
	 */
	private void closeBadgeView(BadgeView view){
		// If the badge is on screen it is toggled first; then its visibility is forced to GONE, so
		// it ends hidden either way.
		if(view.isShown()) {
			view.toggle();
		}
		if(view.getVisibility()==View.VISIBLE) {
			view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Header and footer views share this switch; every action other than the phone call,
		// settings and quick login shows a toast and opens LoginActivity when the user is not
		// logged in.
		switch (v.getId()) {
		case R.id.fragment_myself_list_footer_address_layout:
			if (application.isUserLoadFinish()) {
				Intent addressIntent = new Intent(getActivity(),
						SelectGiftCarOrAddressdActivity.class);
				addressIntent.putExtra("select_type", "address_type");
				startActivity(addressIntent);
			} else {
				ActivityUtils.toastShow(
						getActivity(),
						getResources().getString(
								R.string.fragment_myself_switch_setting_fail));
				ActivityUtils.switchTo(getActivity(), LoginActivity.class);
			}
			LogUtil.d(TAG, "收货地址");
			break;
		case R.id.rl_myself_message:
			if (application.isUserLoadFinish()) {
				ActivityUtils.switchTo(getActivity(), MessageCategoryOneActivity.class);
			} else {
				ActivityUtils.toastShow(
						getActivity(),
						getResources().getString(
								R.string.fragment_myself_switch_setting_fail));
				ActivityUtils.switchTo(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.rl_myself_service:
			if (application.isUserLoadFinish()) {

				// Customer type "GM" opens card binding with request code 0, which
				// onActivityResult uses to refresh; other types open service selection with the
				// last msgNum, which is null if that request has not returned.
				if ("GM".equals(application.getCustomerType())) {
					Intent bindIntent = new Intent(getActivity(),
							BindServiceCardActivity.class);
					startActivityForResult(bindIntent, 0);
				} else {
					Intent seleIntent = new Intent(getActivity(),
							SelectServiceActivity.class);
					seleIntent.putExtra("msg", msgNum);
					getActivity().startActivity(seleIntent);
				}
			} else {
				ActivityUtils.toastShow(
						getActivity(),
						getResources().getString(
								R.string.fragment_myself_switch_setting_fail));
				ActivityUtils.switchTo(getActivity(), LoginActivity.class);
			}
			break;
		case R.id.fragment_myself_list_footer_connection_layout:
			// ACTION_CALL dials the number from a string resource directly, which Android allows
			// only with the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ getResources().getString(
							R.string.fragment_myself_connection_phone)));
			startActivity(intent);
			break;
		case R.id.main_activity_rigth_top_setting:
			LogUtil.d(TAG, "设置");
			ActivityUtils.switchTo(getActivity(), SettingActivity.class);
			break;
		case R.id.fragment_myself_fast_login:
			LogUtil.d(TAG, "快速登录");
			ActivityUtils.switchTo(getActivity(), LoginActivity.class);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0, from BindServiceCardActivity, triggers a refresh, whatever the
		// result code.
		switch(requestCode){
		case 0:
			initCompanyStatue();
			getQuestionNewMsgNum();
			break;
		}
	}

	public void setCenterMessageUnReadNum(int num) {
		// The database service is created on first use and reused.
		if (dbService == null)
			dbService = new ProductService(getActivity());
		// A server count above 0 starts a message fetch, but the badge shows the local database
		// count of status-0 messages for this user; e.g. the server reports 5 and the database
		// holds 2, so the badge shows 2.
		if (num > 0) {
			MessageCenterManager.getInstanceManager(getActivity(), application).getMessage();
		}
		int numDb = dbService.getMessageNumByStatus(0,
				application.getUserId_2());
		if (application.isUserLoadFinish()) {
			if (numDb > 0)
				setBadgeViewNum(bv_center_message_num, numDb);
			else
				closeBadgeView(bv_center_message_num);
		} else {
			closeBadgeView(bv_center_message_num);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions follow the row order built in initListView: 0 orders, 1 gift cards, 2 benefit
		// card; any other position only logs.
		switch (position) {
		case 0:
			if (application.isUserLoadFinish()) {
				ActivityUtils.switchTo(getActivity(), MyOrdersActivity.class);
			} else {
				ActivityUtils.toastShow(
						getActivity(),
						getResources().getString(
								R.string.fragment_myself_switch_setting_fail));
				ActivityUtils.switchTo(getActivity(), LoginActivity.class);
			}
			break;
		case 1:
			if (application.isUserLoadFinish()) {
				Intent addressIntent = new Intent(getActivity(),
						SelectGiftCarOrAddressdActivity.class);
				addressIntent.putExtra("select_type", "my_card_type");
				startActivity(addressIntent);
			} else {
				ActivityUtils.toastShow(
						getActivity(),
						getResources().getString(
								R.string.fragment_myself_switch_setting_fail));
				ActivityUtils.switchTo(getActivity(), LoginActivity.class);
			}
			break;
		case 2:
			if (application.isUserLoadFinish()) {
				// Union users see their benefit card details; other users are sent to bind a card
				// first.
				if(application.isUnionUser()){
					ActivityUtils.switchTo(getActivity(), BenefitCardDetailsActivity.class);
				}else{
					ActivityUtils.switchTo(getActivity(), BindBenefitCardActivity.class);
				}
			} else {
				ActivityUtils.toastShow(
						getActivity(),
						getResources().getString(
								R.string.fragment_myself_switch_setting_fail));
				ActivityUtils.switchTo(getActivity(), LoginActivity.class);
			}
			break;
		}
		LogUtil.d(TAG, "postion : " + position);
	}
	
	@Override
	public void onUserPhotoChange(int resultCode, Bitmap bit) {
		// Only result code 3 redraws the header, reading the photo and nickname from the
		// application state.
		switch(resultCode){
		case 3:
			setFastLoginVisibility(View.GONE);
			setUserLoginVisibility(View.VISIBLE, application.getUserPhoto(),
					application.getUserNickName());
			break;
		}
	}
	
	private void setBadgeViewNum(BadgeView view,int num){
		if (view != null) {
			if (num > 0) {
				// On first appearance the badge gets its text, becomes visible and plays the
				// scale-in animation; while already showing, only its text changes, e.g. 3 to 4,
				// so repeated refreshes do not re-animate.
				if (!view.isShown() && view.getVisibility() != View.VISIBLE) {
					view.setText("" + num);
					Animation badgeAnim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.badge_view_scale_in);
					view.setVisibility(View.VISIBLE);
					view.startAnimation(badgeAnim);
				} else {
					if (!view.getText().equals("" + num)) {
						view.setText("" + num);
					}
				}
			} else {
				// A count of 0 or below hides the badge.
				closeBadgeView(view);
			}
		}
	}

}
