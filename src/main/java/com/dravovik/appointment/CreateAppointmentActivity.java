/*
 * Screen for creating an appointment: the user fills in name, phone and content, then picks a
 * province and city, and then a shop, from wheel pickers. Shop data comes from AppointmentManager;
 * a successful response is cached in SharedPreferences, and the cached copy is used otherwise.
 * ProcessDataTask parses the JSON into proList, cityMap and shopMap on a worker thread and then
 * fills the pickers. Picker callbacks keep currentpro, currentcity and currentarea in step. The OK
 * button copies these into the two detail views, and the save button validates the form, resolves
 * the shop code and posts the appointment.
 */
package com.dravovik.appointment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.Result;
import com.dravovik.bean.ShopInfo;
import com.dravovik.bean.ShopInfo.City;
import com.dravovik.bean.ShopInfo.Province;
import com.dravovik.bean.ShopInfo.Shop;
import com.dravovik.uipicker.library.picker.PickerUI;
import com.dravovik.uipicker.library.picker.PickerUI.PickerUIItemClickListener;
import com.dravovik.uipicker.library.picker.PickerUISettings;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.widget.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateAppointmentActivity extends BaseActivity implements
		OnClickListener {
	private FrameLayout fl_select_address;
	private TextView tv_save_address, tv_address_ok, tv_top_back,
			tv_top_tittle, tv_city_details, tv_shop_details;
	private PickerUI mViewPro, mViewCity, mViewDistrict;
	/**
	 * True until the user touches any picker; while true, updateCities and updateAreas preselect
	 * the middle item instead of the first.
	 */
	private boolean isFirst = true;
	private String currentpro, currentcity, currentarea, currentCityNo,
			currentProNo, currentAreaNo;
	private EditText et_user_name, et_user_phone, et_appointment_content;
	/**
	 * True while the picker overlay is open; tapping either select row then only shows a reminder
	 * toast until OK closes the overlay.
	 */
	private boolean isClickOver;
	private RelativeLayout rl_select_city, rl_select_shop;
	private boolean isNoShopInfo = false;
	/**
	 * Mode the overlay was last opened in, CITY_TYPE or SHOP_TYP; the starting -1 matches no case
	 * in setSelectData or setToast.
	 */
	private int SELECT_TYPE = -1;
	private final int CITY_TYPE = 0;
	private final int SHOP_TYP = 1;
	private SharedPreferences sp;
	/**
	 * Preference key that holds the last successful shop-info response as raw JSON.
	 */
	private final String SP_SHOP_INFO = "shop_info";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_appointment_layout);
		init();
	}

	private void init() {
		initView();
		getAddressInfo();
	}

	private void getAddressInfo() {
		// sp has to be assigned before the request, because both callbacks can fall back to
		// getLocalShopData, which reads it.
		sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
		AppointmentManager.getInstance(this).getShopInfo(new OkCallBack() {

			@Override
			public void onSucess(String result) {

				Gson gson = new Gson();
				ShopInfo info = gson.fromJson(result, ShopInfo.class);

				if (info.flag.contains("I0001")) {
					// The raw JSON is cached before parsing so that a later failed request can
					// reuse it; commit writes synchronously.
					sp.edit().putString(SP_SHOP_INFO, result).commit();
					new ProcessDataTask().execute(result);
				} else {
					getLocalShopData();
				}
			}

			@Override
			public void onFaile(Exception e) {
				getLocalShopData();
			}
		});
	}

	protected void getLocalShopData() {
		// The empty default means nothing was ever cached; in that case no parse runs and the
		// pickers are never filled.
		String data = sp.getString(SP_SHOP_INFO, "");
		if (TextUtils.isEmpty(data)) {
			isNoShopInfo = true;
		} else {
			new ProcessDataTask().execute(data);
		}
	}

	/**
	 * Runs on the AsyncTask worker thread and fills the three lookup structures that setUpData
	 * later reads on the main thread.
	 */
	private void processData(String data) {
		if (TextUtils.isEmpty(data)) {
			isNoShopInfo = true;
		} else {
			Gson gson = new Gson();
			ShopInfo info = gson.fromJson(data, ShopInfo.class);
			if (info.datas != null) {

				// Clearing first makes each parse replace the previous data instead of adding to
				// it.
				proList.clear();
				cityMap.clear();
				shopMap.clear();

				proList.addAll(info.datas);
				for (Province pro : proList) {
					// cityMap is keyed by province name alone, so a repeated province name keeps
					// only the last province's cities.
					cityMap.put(pro.regionName, pro.subAppShopArea);
				}

				// shopMap is keyed by province name + city name, so equal city names in two
				// provinces keep their own shops.
				for (Entry<String, List<City>> entry : cityMap.entrySet()) {

					List<City> cityList = entry.getValue();
					for (City city : cityList) {
						shopMap.put(entry.getKey() + city.regionName, city.subAppShopArea);
					}

				}
			} else {
				isNoShopInfo = true;
			}

		}

	}

	private void initView() {

		fl_select_address = (FrameLayout) findViewById(R.id.fl_select_address);
		// The picker overlay stays hidden until one of the select rows is tapped.
		fl_select_address.setVisibility(View.GONE);

		tv_address_ok = (CustomTextView) findViewById(R.id.tv_address_ok);
		tv_save_address = (CustomTextView) findViewById(R.id.tv_save_address);

		et_user_name = (EditText) findViewById(R.id.et_user_name);
		et_user_phone = (EditText) findViewById(R.id.et_user_phone);
		et_appointment_content = (EditText) findViewById(R.id.et_appointment_content);

		tv_top_back = (TextView) findViewById(R.id.tv_top_back);
		tv_top_back.setVisibility(View.VISIBLE);

		tv_top_tittle = (TextView) findViewById(R.id.tv_top_tittle);
		tv_top_tittle.setText("新建预约");

		rl_select_city = (RelativeLayout) findViewById(R.id.rl_select_city);
		rl_select_shop = (RelativeLayout) findViewById(R.id.rl_select_shop);

		tv_city_details = (TextView) findViewById(R.id.tv_city_details);
		tv_shop_details = (TextView) findViewById(R.id.tv_shop_details);

		tv_save_address.setOnClickListener(this);
		rl_select_city.setOnClickListener(this);
		rl_select_shop.setOnClickListener(this);
		tv_address_ok.setOnClickListener(this);
		tv_top_back.setOnClickListener(this);

		initPickUi();
	}

	private void initPickUi() {

		mViewPro = (PickerUI) findViewById(R.id.picker_ui_pro);
		mViewCity = (PickerUI) findViewById(R.id.picker_ui_city);
		mViewDistrict = (PickerUI) findViewById(R.id.picker_ui_area);

		PickerUISettings pickerUISettings = new PickerUISettings.Builder()
				.withAutoDismiss(false).withItemsClickables(false)
				.withUseBlur(false).build();

		mViewCity.setSettings(pickerUISettings);
		mViewPro.setSettings(pickerUISettings);
		mViewDistrict.setSettings(pickerUISettings);

		mViewPro.setOnClickItemPickerUIListener(new PickerUIItemClickListener() {

			@Override
			public void onItemClickPickerUI(int which, int position,
					String valueResult) {
				// Any picker interaction ends the middle-item default, so lists rebuilt from now
				// on start at their first entry.
				if (isFirst) {
					isFirst = false;
				}
				currentpro = valueResult;
				// A province change cascades: updateCities resets the city, and that in turn
				// resets the shop.
				updateCities();

			}
		});
		mViewCity.setOnClickItemPickerUIListener(new PickerUIItemClickListener() {

			@Override
			public void onItemClickPickerUI(int which, int position,
					String valueResult) {
				if (isFirst) {
					isFirst = false;
				}
				currentcity = valueResult;

				updateAreas();
			}
		});

		mViewDistrict
				.setOnClickItemPickerUIListener(new PickerUIItemClickListener() {

					@Override
					public void onItemClickPickerUI(int which, int position,
							String valueResult) {
						if (isFirst) {
							isFirst = false;
						}

						// Shop choice is the last level, so nothing cascades from this picker.
						currentarea = valueResult;
					}
				});

	}

	/**
	 * 区域信息的list
	 */
	protected List<Province> proList = new ArrayList<Province>();

	/**
	 * 市区信息的Map
	 */
	protected Map<String, List<City>> cityMap = new HashMap<String, List<City>>();

	/**
	 * 门店信息的Map
	 */
	protected Map<String, List<Shop>> shopMap = new HashMap<String, List<Shop>>();

	/**
	 * Runs on the main thread after parsing. It preselects the middle province, e.g. with 5
	 * provinces index 5/2 = 2, the third one; an empty proList leaves currentpro unchanged and
	 * every picker empty.
	 */
	private void setUpData() {
		List<String> pStrList = new ArrayList<String>();
		if (proList.size() > 0) {
			for (int i = 0; i < proList.size(); i++) {
				pStrList.add(proList.get(i).regionName);
			}
			currentpro = pStrList.get(pStrList.size() / 2);
		}
		mViewPro.setItems(this, pStrList);

		updateCities();

		mViewPro.slide();

	
		mViewCity.slide();
		mViewDistrict.slide();

	}

	protected void updateCities() {

		// A null or unknown currentpro finds no entry, which leaves the city picker empty.
		List<City> cityitItems = cityMap.get(currentpro);
		List<String> cStrList = new ArrayList<String>();
		// With no cities, currentcity keeps its previous value, and updateAreas then finds no
		// shops for it under this province.
		if (cityitItems != null && cityitItems.size() > 0) {
			for (City city : cityitItems) {
				cStrList.add(city.regionName);
			}
			// Before any user input the middle city is chosen, e.g. 4 cities give index 4/2 = 2;
			// after input the first city is chosen.
			if (isFirst) {
				currentcity = cStrList.get(cStrList.size() / 2);
			} else {
				currentcity = cStrList.get(0);
			}
		}
		mViewCity.setItems(this, cStrList);
		updateAreas();

	}

	private void updateAreas() {
		// The lookup key is province and city names concatenated, the same way processData built
		// shopMap.
		List<Shop> distItems = shopMap.get(currentpro + currentcity);
		List<String> dStrList = new ArrayList<String>();
		if (distItems != null && distItems.size() > 0) {
			for (Shop dis : distItems) {
				dStrList.add(dis.regionName);
			}
			if (isFirst) {
				currentarea = dStrList.get(dStrList.size() / 2);
			} else {
				currentarea = dStrList.get(0);
			}
		} else {
			// With no shops currentarea becomes empty, so OK in shop mode clears tv_shop_details
			// and commitAppointment then stops at the shop check.
			currentarea = "";
		}
		mViewDistrict.setItems(this, dStrList);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save_address:
			commitAppointment();
			break;
		case R.id.tv_address_ok:
			// Copies the current picker values into the detail views for the mode the overlay was
			// opened in, then lets the select rows open it again.
			setSelectData(SELECT_TYPE);
			isClickOver = false;
			fl_select_address.setVisibility(View.GONE);
			break;
		case R.id.tv_top_back:
			onBackPressed();
			break;
		case R.id.rl_select_city:
			// Only one overlay session at a time; a second tap only reminds the user what to pick.
			if (isClickOver) {
				setToast(SELECT_TYPE);
			} else {
				closeInput();
				SELECT_TYPE = CITY_TYPE;
				isClickOver = true;
				fl_select_address.setVisibility(View.VISIBLE);
				mViewPro.setVisibility(View.VISIBLE);
				mViewCity.setVisibility(View.VISIBLE);
				mViewDistrict.setVisibility(View.GONE);
			}
			break;

		case R.id.rl_select_shop:

			if (isClickOver) {

				setToast(SELECT_TYPE);

			} else {
				// Shop mode needs a chosen city, because the shop picker lists the shops under
				// currentpro + currentcity.
				String text = tv_city_details.getText().toString();
				if (TextUtils.isEmpty(text)) {
					Toast.makeText(this, "请先选择城市", Toast.LENGTH_SHORT).show();
				} else {
					closeInput();
					SELECT_TYPE = SHOP_TYP;
					isClickOver = true;
					fl_select_address.setVisibility(View.VISIBLE);
					mViewPro.setVisibility(View.GONE);
					mViewCity.setVisibility(View.GONE);
					mViewDistrict.setVisibility(View.VISIBLE);
				}
			}
			break;

		}

	}

	/**
	 * Checks run in this order and stop at the first failure with its own toast; only when all of
	 * them pass is the shop code resolved and the request sent.
	 */
	private void commitAppointment() {
		String content = et_appointment_content.getText().toString().trim();
		String userName = et_user_name.getText().toString().trim();
		String phone = et_user_phone.getText().toString().trim();

		String city_details = tv_city_details.getText().toString().trim();
		String shop_details = tv_shop_details.getText().toString().trim();

		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "请填写预约内容", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(userName)) {

			Toast.makeText(this, "请填写姓名", Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请填写电话", Toast.LENGTH_SHORT).show();

		} else if (!isMobileNO(phone)) {
			Toast.makeText(this, "请填写正确的电话号码", Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(city_details)) {
			Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();

		} else if (TextUtils.isEmpty(shop_details)) {
			Toast.makeText(this, "请选择门店", Toast.LENGTH_SHORT).show();

		} else {
			// Sets currentAreaNo from the selected shop name before it is sent as sid.
			getShopInfoNumber();
			// Save stays disabled while the request is in flight, which blocks double submission;
			// every outcome other than success enables it again.
			tv_save_address.setEnabled(false);
			AppointmentManager.getInstance(this).createAppointment(userName,
					phone, content, currentAreaNo, new OkCallBack() {

						@Override
						public void onSucess(String result) {

							Gson gson = new Gson();
							Result ret = gson.fromJson(result, Result.class);
							// Only an I0001 flag closes the screen; any other flag enables save
							// again without a message.
							if (ret.flag.contains("I0001")) {
								Toast.makeText(CreateAppointmentActivity.this,
										"创建成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								tv_save_address.setEnabled(true);
							}
						}

						@Override
						public void onFaile(Exception e) {
							Toast.makeText(CreateAppointmentActivity.this,
									"创建失败,请检查网络", Toast.LENGTH_SHORT).show();
							tv_save_address.setEnabled(true);

						}
					});
		}

	}

	public void closeInput() {
		// peekDecorView returns null while the window has no decor view yet, and in that case
		// there is no keyboard to hide.
		View view = getWindow().peekDecorView();
		if (null != view) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 验证手机格式
	 */
	public boolean isMobileNO(String mobiles) {

		// Accepts exactly 11 digits starting with 13, with 15 followed by any digit but 4, or with
		// 18; e.g. 13812345678 passes, while 15412345678 and 17012345678 fail.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");

		Matcher m = p.matcher(mobiles);

		return m.matches();

	}

	/**
	 * Scans the current province + city shop list for the name in currentarea and stores that
	 * shop's regionCode, so with repeated names the last match wins; with no list or no match,
	 * currentAreaNo keeps its earlier value, null if it was never set.
	 */
	private void getShopInfoNumber() {
		List<Shop> shopList = shopMap.get(currentpro + currentcity);
		if (shopList == null) {
			return;
		}
		for (Shop shop : shopList) {
			if (currentarea.equals(shop.regionName)) {
				currentAreaNo = shop.regionCode;
			}
		}

	}

	private void setToast(int id) {
		switch (id) {
		case CITY_TYPE:
			Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
			break;

		case SHOP_TYP:
			Toast.makeText(this, "请选择门店", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void setSelectData(int id) {

		switch (id) {
		case CITY_TYPE:
			// The city label is the province and city names joined with no separator, e.g. a
			// province "A" and a city "B" show as "AB".
			tv_city_details.setText(currentpro + currentcity);
			// A new city makes any earlier shop choice stale, so the shop text is cleared and has
			// to be picked again.
			tv_shop_details.setText("");
			break;

		case SHOP_TYP:

			tv_shop_details.setText(currentarea);

			break;

		}

	}

	/**
	 * Parsing runs in doInBackground; setUpData touches views, so it runs in onPostExecute on the
	 * main thread.
	 */
	class ProcessDataTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			String data = params[0];
			processData(data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			setUpData();

		}

	}

}
