/*
 * Shows the account settings screen: a list whose rows hold the avatar (row 0), nickname (row 1)
 * and sex (row 2), plus a footer that shows the service card binding. Tapping a row opens the
 * photo picker or the nickname or sex screen. onResume re-reads the application fields so edits
 * made on those screens appear on return. Images that come back with request codes 100 or 101 are
 * sent to the system crop activity. The cropped bitmap is compressed, stored on the application,
 * and uploaded as hex-encoded PNG text. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, refreshes the avatar row when another screen changes the photo.
 */
package com.dravovik.isgoshoping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.adapter.ActivityAccountAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.broadcast.UserPhotoReceiver;
import com.dravovik.data.ServiceResult;
import com.dravovik.data.UserUpData;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.ListViewUnitls;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.VersionCodeUtils;
import com.dravovik.widget.PhotosView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,UserPhotoReceiver.UserPhotoChangeListener
{
	public static final String TAG = AccountActivity.class.getCanonicalName();
	private ListView listView;
	private ActivityAccountAdapter adapter;
	private String[] sexArrays;
	private UserPhotoReceiver photoReceiver;
	private IsgoApplication application;
	private PhotosView pv;
	/**
	 * Request code for the crop activity, which onActivityResult tells apart from codes 100 and
	 * 101.
	 */
	public static final int CROPPHOTOT = 103;
	private TextView tv_bind_state;
	/**
	 * Created on the first upload and cleared on later ones, so one instance is reused for every
	 * avatar upload.
	 */
	private UserUpData upData;
	/*
	 * 0 全局变量 ， 如头像 
	 * 1 昵称 显示
	 * 2 性别 显示
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_layout);
		// Must be set before initListView, because initFooter reads the service card number from
		// it.
		application = (IsgoApplication) getApplication();
		sexArrays = getResources().getStringArray(R.array.activity_sex_array);
		
		initTopLayout();
		initListView();
		initPhotoView();
		initRecivice();
	}

	private void initPhotoView()
	{
		// Shown when row 0 is tapped, then dismissed and used to compress the bitmap once cropping
		// finishes.
		pv = new PhotosView(this,this);
	}

	private void initListView()
	{
		listView = (ListView) findViewById(R.id.activity_account_listview);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initFooter(inflater);
		String[] accontArray = getResources().getStringArray(R.array.activity_account_array);
		adapter = new ActivityAccountAdapter(this);
		listView.setAdapter(adapter);
		// Each row gets a four-slot list keyed by its index: the label, empty content text, false
		// and null. With three labels the keys are 0, 1 and 2.
		Map<Integer, List<Object>> map = new HashMap<>();
		for (int i = 0; i < accontArray.length; i++)
		{
			List<Object> list = new ArrayList<>();
			list.add(accontArray[i]);
			list.add("");
			list.add(false);
			list.add(null);
			map.put(i, list);
		}
		adapter.setListData(map);
		listView.setOnItemClickListener(this);
		// Row 0 starts with a null bitmap and the flag true; once a photo exists it is redrawn
		// with false.
		adapter.setItemUserPhotoShow(0, null, true);
		// Recomputes the list height from its children; each later avatar change calls it again.
		ListViewUnitls.setListViewHeightBasedOnChildren(listView);
	}

	private void initFooter(LayoutInflater inflater)
	{
		LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.account_footer_layout, null);
		listView.addFooterView(footerView);
		// 服务卡 绑定
		RelativeLayout rl_service_card = (RelativeLayout) footerView.findViewById(R.id.rl_service_card);
		tv_bind_state = (TextView) footerView.findViewById(R.id.tv_service_bind);
		// Shows the card number, or "未绑定" (unbound) when it is empty; this is set only at
		// creation, not in onResume.
		if(!TextUtils.isEmpty(application.getServiceCardNo()))
		{
			tv_bind_state.setText(application.getServiceCardNo());
		}else
		{
			tv_bind_state.setText("未绑定");
		}
		
		rl_service_card.setOnClickListener(this);
	}

	public void cropPhoto(Uri uri)
	{
		// Asks for a 1:1 crop scaled to 150x150, with return-data so the bitmap comes back in the
		// "data" extra that onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 开启裁剪
		intent.putExtra("crop", "true");
		// 宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁剪图片的宽度
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// 是否返回一个bitmap
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROPPHOTOT);
	}

	private void initTopLayout()
	{
		TextView tv = (TextView) findViewById(R.id.activity_center_top_text);
		tv.setText(getResources().getString(R.string.activity_setting_name));
		findViewById(R.id.activity_back).setOnClickListener(this);
	}
	
	private void initRecivice()
	{
		// The null check stops a second registration; onDestroy unregisters the receiver and sets
		// it back to null.
		if (photoReceiver == null)
		{
			photoReceiver = new UserPhotoReceiver(this);
			// Only broadcasts with exactly this action string reach onUserPhotoChange.
			IntentFilter filter = new IntentFilter("com.dravovik.isgoshoping.user.photo.change");
			registerReceiver(photoReceiver, filter);
		}
	}
	
	@Override
	public void onDestroy()
	{
		if (photoReceiver != null)
		{
			unregisterReceiver(photoReceiver);
			photoReceiver = null;
		}
		super.onDestroy();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// 显示用户昵称
		if (application.getUserNickName() != null)
		{
			adapter.setItemViewContentTextShow(1, application.getUserNickName());
		}
		
		// 显示用户头像
		if (application.getUserPhoto() != null)
		{
			adapter.setItemUserPhotoShow(0, application.getUserPhoto(), false);
			ListViewUnitls.setListViewHeightBasedOnChildren(listView);
		}
		// 显示用户性别
		if (application.getUserSex() != -1)
		{
			adapter.setItemViewContentTextShow(2, sexArrays[application.getUserSex()]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only positions 0 to 2 act; any other position, such as the footer, does nothing.
		switch (position)
		{
		case 0:
			if (!pv.isShowing())
			{
				pv.show();
			}
			break;
		case 1:
			ActivityUtils.switchTo(this, NickNameActivity.class);
			break;
		case 2:
			ActivityUtils.switchTo(this, SexActivity.class);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 crops the file named by getPicPath in the app directory; code 101 crops the URI
		// returned in data.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK)
		{
			File temp = new File(HttpUrl.getDirPath(AccountActivity.this), application.getPicPath());
			cropPhoto(Uri.fromFile(temp));
		}else if (requestCode == 101 && resultCode == Activity.RESULT_OK)
		{
			cropPhoto(data.getData());
		}else if (requestCode == CROPPHOTOT && resultCode == Activity.RESULT_OK)
		{
			// A null result skips everything, so the old avatar stays.
			if (data != null)
			{
				Bitmap bit = data.getExtras().getParcelable("data");
				if (pv.isShowing())
				{
					pv.dismiss();
				}
				// The compress callback stores the saved file path on the application; the upload
				// below does not wait for it.
				pv.CompressBitMap(bit, new PhotosView.CompressBitMap()
				{
					@Override
					public void onCompressBitMap(Bitmap bit, String bName, String bFilePath)
					{
						application.setUserPhotoPath(bFilePath);
					}
				});
				// Must run before setUserPhoto: updataUserBitmap skips the upload when the bitmap
				// is the same object as the stored photo, so swapping these lines would stop every
				// upload.
				updataUserBitmap(bit);
				application.setUserPhoto(bit);
				adapter.setItemUserPhotoShow(0, bit, false);
				ListViewUnitls.setListViewHeightBasedOnChildren(listView);
			}
		}
	}

	

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.activity_back:
			finish();
			break;
		}
	}

	@Override
	public void onUserPhotoChange(int resultCode, Bitmap bit)
	{
		switch (resultCode)
		{
		// Only code 3 is handled, and it redraws from the application's photo rather than the bit
		// argument.
		case 3:
			adapter.setItemUserPhotoShow(0, application.getUserPhoto(), false);
			ListViewUnitls.setListViewHeightBasedOnChildren(listView);
			break;
		}
	}
	
	/**
	 * Encodes the bitmap as a lossless PNG, then as two hex characters per byte, so a 1000-byte
	 * PNG becomes a 2000-character string.
	 */
	private String convertIconToString(Bitmap bitmap)// 转换成字符串
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try
		{
			out.flush();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		} 

		byte[] buffer = out.toByteArray();
		String bitmapstr = byte2hex(buffer);
		return bitmapstr;
	}
	
	public static String byte2hex(byte[] b)
	{
		StringBuffer sb = new StringBuffer();
		String stmp = "";
		for (int n = 0; n < b.length; n++)
		{
			// Masking with 0xFF turns the signed byte into 0..255, so -1 gives "ff"; 10 gives "a",
			// which is padded to "0a".
			stmp = (Integer.toHexString(b[n] & 0XFF));
			if (stmp.length() == 1) 
				sb.append("0" + stmp);
			else
				sb.append(stmp);
		}
		return sb.toString();
	}
	
	private void updataUserBitmap(final Bitmap bit)
	{
		// 执行网络请求 提交头像
		if (application.getUserId_2() != null && !"".equals(application.getUserId_2()) && bit != null && bit != application.getUserPhoto())
		{
			if (upData == null)
			{
				upData = new UserUpData();
			}else
			{
				upData.clear();
			}
			upData.setUserId(application.getUserId_2());
			upData.setNickName(application.getUserNickName());
			// An unset sex (-1) is sent as an empty string; otherwise the number is sent as text,
			// e.g. "1".
			if (application.getUserSex() == -1)
			{
				upData.setSex("");
			}else
			{
				upData.setSex(application.getUserSex() + "");
			}
			try
			{
				// The encoding and the POST both run inside the runnable given to netDownLoad, not
				// in this method.
				application.getNetWorkManager().netDownLoad(new NetWorkManager.onDownRunnable()
				{
					@Override
					public void onDownRunnable(Object object)
					{
						String bitmapString = convertIconToString(bit);
						upData.setImage(bitmapString);
						try
						{
							// The whole upData, including the hex image, is serialized to JSON and
							// posted to a URL that contains the app's version name.
							String jsonString = ActivityUtils.getJsonString(upData, UserUpData.class);
							JSONObject jsonObject = new JSONObject(jsonString);
							MyOkHttpUtils.getInstance().sendPost(AccountActivity.this, HttpUrl.getUserUpdataHttpUrl(VersionCodeUtils.getAppVersionName(AccountActivity.this)),
									jsonObject, new MyOkHttpUtils.OkCallBack()
									{
										@Override
										public void onSucess(String result)
										{
											ServiceResult code = ActivityUtils.getT(result, ServiceResult.class);
											// "I0001" is the success flag; any other flag,
											// including null, logs the raw response and shows the
											// failure toast.
											if("I0001".equals(code.getFlag()))
											{
												ActivityUtils.toastShow(AccountActivity.this, "头像上传成功");
											}else
											{
												LogUtil.d(TAG, "service result : " + result);
												ActivityUtils.toastShow(AccountActivity.this, "头像上传失败");
											}
										}

										@Override
										public void onFaile(Exception exception)
										{
										}
									});
						} catch (JSONException e)
						{
							e.printStackTrace();
						}catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
}
