/*
 * Holds the signed-in user's session for the whole app. The user id, mobile, bundled mobile, union
 * card number and union flag are written through to the preferences file named by
 * APPLICATION_SP_NAME and read back from it on every get. Counts, profile data and the photo live
 * only in fields. Setters for message, gift card and order counts notify one new-message listener
 * when the count is positive, and setUserId and finishBindUnionCard notify one user-change
 * listener. onCreate starts push messaging, builds the network manager and picks the image
 * directory; destory resets the fields, calls the exit listener and clears the stored values.
 */
package com.dravovik.application;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.dravovik.manager.NetWorkManager;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.SharedPreferencesUtil;

import java.io.File;

public class IsgoApplication extends Application {
	public String picPath;
	private String mobile;
	private int nMessageNum;
	private String unionCardNo;
	private String userNickName;
	private int userSex=-1;
	private String userPhotoPath;
	private NetWorkManager netManager;
	private Bitmap userPhoto;// 用户头像
	private String userId="";
	private int userOrders;// 订单数量
	private int userGiftCard;// 礼卡数量
	private int userShoppings;// 我的购物车数量
	private String guideFileXMLName = "guideFileXMLName";
	private String guideName = "guideName";
	private String mResDirBase;//图片存储路径
	private String customerType;// 用户类别
	private String serviceStatus;//是否开通至尊服务
	private String serviceCardNo;//开通至尊服务的卡号
	public int serviceMsgNum;// 服务消息数量
	public int centerMessageNum;//会员消息数量
	private boolean isUnionUser;// 是否是快捷user
	private boolean isUserLoadFinish = false;// 用户信息是否初始化完毕
	private int companyStatue = -1;//-1没状态
	private String bundledMobile;

	public String getUnionCardNo() {
		// Reads the stored value rather than the unionCardNo field, so it returns what
		// setUnionCardNo last committed, or an empty string if nothing was stored or destory
		// cleared it.
		return getSp().getString(KEY_UNION_NO, "");
	}

	public int getnMessageNum() {
		return nMessageNum;
	}

	public void setnMessageNum(int nMessageNum) {
		this.nMessageNum = nMessageNum;
	}

	public void setUnionCardNo(String unionCardNo){
		// commit() writes synchronously before returning, so a get called right after sees the new
		// value.
		getSp().edit().putString(KEY_UNION_NO, unionCardNo).commit();
		this.unionCardNo = unionCardNo;
	}

	public boolean isUnionUser(){
		return getSp().getBoolean(KEY_IS_UNION_USER, false);
	}

	public void setUnionUser(boolean isUnionUser) {
		getSp().edit().putBoolean(KEY_IS_UNION_USER, isUnionUser).commit();
		this.isUnionUser = isUnionUser;
	}

	// 用户变化监听
	public interface OnUserIdChangeListener {
		void onUserChanged();
	}

	private OnUserIdChangeListener changeListener;

	public void setChangeListener(OnUserIdChangeListener listener) {
		changeListener = listener;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//下载渠道包
		MyOkHttpUtils.getInstance().sendGet("http://www.shop.example/userfiles/appstore/android/app.apk ", null);
		JPushInterface.setDebugMode(false);// 关闭调试日志
		JPushInterface.init(this);// 初始化 JPush 极光推送
		this.netManager = new NetWorkManager(this);
		// Joins the external storage root, the package name and a trailing separator, giving
		// <root>/<package>/, so callers can append file names directly.
		mResDirBase = Environment.getExternalStorageDirectory().getPath()+File.separator+ getPackageName()+File.separator;
		netManager.checkLocalLrucache();
		sp = getSharedPreferences(APPLICATION_SP_NAME, MODE_PRIVATE);
	}
	
	private final String kEY_USERID = "USERID";
	private String KEY_IS_UNION_USER = "IS_UNION";
	private String APPLICATION_SP_NAME = "APPLICATION_SP";
	private SharedPreferences sp;
	
	private String KEY_UNION_NO="UNION_NO";
	private String KEY_BUNDLE_MOBILE = "BUNDLE_MOBILE";
	private String KEY_MOBILE = "USER_MOBILE";

	public String getBundledMobile() {
		return getSp().getString(KEY_BUNDLE_MOBILE, "");
	}

	public void setBundledMobile(String bundledMobile){
		getSp().edit().putString(KEY_BUNDLE_MOBILE, bundledMobile).commit();
		this.bundledMobile = bundledMobile;
	}

	public String getMobile() {
		return getSp().getString(KEY_MOBILE, "");
	}

	public void setMobile(String mobile){
		getSp().edit().putString(KEY_MOBILE, mobile).commit();
		this.mobile = mobile;
	}

	// 是否有新消息监听
	public interface OnHaveNewListener {
		void haveNew();
	}

	private OnHaveNewListener haveNewListener;

	public void setHaveNewListener(OnHaveNewListener listener) {
		this.haveNewListener = listener;
	}

	public int getCenterMessageNum() {
		return centerMessageNum;
	}

	public void setCenterMessageNum(int centerMessageNum) {
		// The listener fires before the field is updated, so a listener that calls
		// getCenterMessageNum inside haveNew still gets the previous count.
		onHaveNew(centerMessageNum);
		this.centerMessageNum = centerMessageNum;
	}

	// 数量大于0时通知有新消息
	private void onHaveNew(int messageNum) {
		// Fires on any positive count, even one equal to the last. It stays silent for zero or
		// negative counts or when no listener is set.
		if (messageNum > 0 && haveNewListener != null) {
			haveNewListener.haveNew();
		}
	}

	public int getServiceMsgNum() {
		return serviceMsgNum;
	}

	public void setServiceMsgNum(int msgNum) {
		onHaveNew(msgNum);
		this.serviceMsgNum = msgNum;
	}

	// 退出登录监听
	public interface OnExitListener {
		void exit();
	}

	private OnExitListener exitListener;

	public void setExitListener(OnExitListener listener) {
		this.exitListener = listener;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public String getCustomerType() {
		return customerType;
	}

	public void setCustomerType(String customerType) {
		this.customerType = customerType;
	}

	public String getServiceStatus() {
		return serviceStatus;
	}

	public String getServiceCardNo() {
		return serviceCardNo;
	}

	public void setServiceCardNo(String serviceCardNo) {
		this.serviceCardNo = serviceCardNo;
	}

	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public String getmResDirBase() {
		return mResDirBase;
	}

	public void setmResDirBase(String mResDirBase) {
		this.mResDirBase = mResDirBase;
	}

	public Bitmap getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(Bitmap photo) {
		// A null photo is ignored, and setting the same instance again returns early so the bitmap
		// about to be kept is not recycled.
		if (photo == null || userPhoto == photo) {
			return;
		}
		if (userPhoto != null) {
			// The previous bitmap is recycled here, so any view or caller still holding it must
			// not draw it afterwards.
			userPhoto.recycle();
			userPhoto = null;
		}
		userPhoto = photo;
	}

	public int getUserGiftCard() {
		return userGiftCard;
	}

	public void setUserGiftCard(int userGiftCard) {
		onHaveNew(userGiftCard);
		this.userGiftCard = userGiftCard;
	}

	public NetWorkManager getNetWorkManager() {
		// Creates the manager on first use if onCreate has not set it yet, so callers never get
		// null.
		if (netManager == null) {
			netManager = new NetWorkManager(this);
		}
		return netManager;
	}

	public int getUserOrders() {
		return userOrders;
	}

	public void setUserOrders(int userOrders) {
		onHaveNew(userOrders);
		this.userOrders = userOrders;
	}

	public int getUserShoppings() {
		return userShoppings;
	}

	public int getCompanyStatue() {
		return companyStatue;
	}

	public void setCompanyStatue(int companyStatue) {
		this.companyStatue = companyStatue;
	}

	public void setUserShoppings(int userShoppings) {
		this.userShoppings = userShoppings;
		// Unlike the other count setters this does not notify the new-message listener. It
		// broadcasts the action below, and passing a permission limits delivery to receivers that
		// hold it.
		Intent intent = new Intent();
		intent.setAction("com.dravovik.isgoshoping.user.shopping");
		LogUtil.d("IsgoApplication", "BroadCastUri : com.dravovik.isgoshoping.user.shopping");
		sendBroadcast(intent, "com.dravovik.shoping.permission.USER.SHOPPING");
	}

	public String getUserPhotoPath() {
		return userPhotoPath;
	}

	public void setUserPhotoPath(String userPhotoPath) {
		this.userPhotoPath = userPhotoPath;
	}

	public int getUserSex() {
		return userSex;
	}

	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public boolean isUserLoadFinish() {
		// Reports false whenever no user id has been set through setUserId, whatever
		// setUserLoadFinish stored. The field is also forced to false, so it stays false until set
		// again.
		if (userId == null || "".equals(userId)) {
			isUserLoadFinish = false;
		}
		return isUserLoadFinish;
	}

	public void setUserLoadFinish(boolean isUserLoadFinish) {
		this.isUserLoadFinish = isUserLoadFinish;
	}

	/**
	 * 从shared preferences读取用户id
	 */
	public String getUserId_2(){
		// Reads the id from preferences, not the userId field, so it returns the last committed id
		// even while the field still holds its initial empty value.
		return getSp().getString(kEY_USERID, "");
	}
	
	public void setUserId(String userId){
		// The change listener runs before the new id is committed, so a listener reading
		// getUserId_2 inside onUserChanged sees the old id.
		if (changeListener!=null) {
			changeListener.onUserChanged();
		}
		LogUtil.d("IsgoApplication", "userId : "+userId);
		getSp().edit().putString(kEY_USERID, userId).commit();
		this.userId = userId;
	}

	public String getGuideFileXMLName() {
		return guideFileXMLName;
	}

	public String getGuideName() {
		return guideName;
	}

	public void destory(){
		// Steps run in order. Counts, photo and profile fields are reset, and setUserId("") fires
		// the user-change listener and stores an empty id. Then the exit listener is called, and
		// only then are all stored preferences cleared, mobile and union values included. An exit
		// listener must be registered before calling this.
		this.userOrders=0;
		this.userGiftCard=0;
		this.userShoppings=0;
		if(this.userPhoto!=null){
			this.userPhoto.recycle();
			this.userPhoto=null;
			}
		this.userNickName="";
		this.userSex=-1;
		this.isUserLoadFinish=false;
		setUserId("");
		this.companyStatue=-1;
		this.exitListener.exit();
		getSp().edit().clear().commit();
	}

	// 获取shared preferences
	private SharedPreferences getSp() {
		return SharedPreferencesUtil.getSp(this, APPLICATION_SP_NAME);
	}

	/**
	 * 绑定结束后通知用户变化
	 */
	public void finishBindUnionCard() {
		// Fires only the user-change listener; no stored value changes here.
		if (changeListener!=null) {
			changeListener.onUserChanged();
		}
	}

}
