/*
 * Lets the user add a delivery address or edit an existing one, with cascading province, city and
 * district pickers filled from region data loaded by the base class. The mode is set from the
 * "msg" intent extra in init, and the edit form is prefilled from the passed address item. myTask
 * parses the region data off the main thread, then wires the pickers and fills them. Confirming
 * the picker turns the chosen names into region codes. Saving validates the form, builds a JSON
 * body and posts it to the add or modify URL, with a flag that stops a second post until the first
 * one answers.
 */
package com.dravovik.shopcar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.bean.Addresss;
import com.dravovik.bean.Areas;
import com.dravovik.minterface.Constant;
import com.dravovik.uipicker.library.picker.PickerUI;
import com.dravovik.uipicker.library.picker.PickerUISettings;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址/修改收货地址
 */

public class AddAddressActivity extends BaseAddAddressActivity implements
		View.OnClickListener, Constant {
	private EditText et_name;
	private EditText et_phone;
	private CustomTextView tv_save_address;
	private EditText et_address_details;
	private CustomTextView tv_top_tittle;
	private String address_details;
	private String name;
	private String phone;
	private String citys;
	/**
	 * Request URL, set by getAddOrModifyObj as a side effect just before each post.
	 */
	private String url;
	/**
	 * Holds add_type, modify_type or null; null when the extra is neither an address item nor
	 * "add", and then no title is set and no request branch is taken.
	 */
	private String type;
	/**
	 * The raw "msg" extra; in edit mode it is the address item being changed and is read again at
	 * save time for uuid and isdefault.
	 */
	private Serializable seri;
	private FrameLayout fl_select_address;
	private CustomTextView tv_address_ok;
	private CustomTextView tv_address_cities;
	private PickerUI mViewPro;
	private PickerUI mViewCity;
	private PickerUI mViewDistrict;
	private String currentpro;
	private String currentcity;
	private String currentarea;
	private Addresss.AddressItem addressItem;
	/**
	 * Region codes sent to the server; prefilled from the item in edit mode and recomputed by
	 * getAddressNumber each time the picker is confirmed.
	 */
	private String pNumber;
	private String cNumber;
	private String dNumber;
	private JSONObject object;
	private final String add_type = "add_type";
	private final String modify_type = "modify_type";
	private String TAG = AddAddressActivity.class.getSimpleName();
	private RelativeLayout rl_modify_address;
	private String addressData;
	/**
	 * Stays true until the user first picks in any wheel; while true the cascades default to the
	 * middle entry of each list, and afterwards to the first.
	 */
	private boolean isFirst = true;// 是否第一次开始加载
	/**
	 * Becomes true once the picker is confirmed, so addAddress uses the picked names instead of
	 * the ones from the edited item.
	 */
	private boolean isSelected = false;
	/**
	 * Guards against double submission: it is cleared before a post and set back in both the
	 * success and failure callbacks.
	 */
	protected boolean updateOver = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address_layout);
		init();
		// Runs after init so the views exist; the task builds the region tables in the background
		// and only then sets up the pickers on the main thread.
		new myTask().execute();

	}

	private void init() {
		Intent intent = getIntent();
		seri = intent.getSerializableExtra("msg");
		// An AddressItem extra means edit mode; anything else is cast to String and only "add"
		// selects add mode.
		if (seri != null) {
			if (seri instanceof Addresss.AddressItem) {
				this.type = modify_type;
			} else {
				String type = (String) intent.getExtras().get("msg");
				if ("add".equals(type)) {
					this.type = add_type;
				}
			}
		}

		et_name = (EditText) findViewById(R.id.et_receiver_name);
		et_phone = (EditText) findViewById(R.id.et_receiver_phone);
		tv_save_address = (CustomTextView) findViewById(R.id.tv_save_address);
		tv_address_cities = (CustomTextView) findViewById(R.id.tv_address_cities);
		tv_address_cities.setOnClickListener(this);
		tv_save_address.setOnClickListener(this);
		et_address_details = (EditText) findViewById(R.id.et_receiver_address_details);
		tv_top_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
		CustomTextView tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
		tv_top_back.setVisibility(View.VISIBLE);
		tv_top_back.setOnClickListener(this);
		// Moves each cursor to the end of its text; the fields are still empty here, so this is
		// repeated after prefilling in initData.
		et_name.setSelection(et_name.getText().length());
		et_phone.setSelection(et_phone.getText().length());
		et_address_details.setSelection(et_address_details.getText().length());
		fl_select_address = (FrameLayout) findViewById(R.id.fl_select_address);
		fl_select_address.setVisibility(View.GONE);
		tv_address_ok = (CustomTextView) findViewById(R.id.tv_address_ok);
		tv_address_ok.setOnClickListener(this);

		initData();
	}

	private void initData() {
		if (modify_type.equals(this.type)) {
			tv_top_tittle.setText("修改收货地址");
			addressItem = (Addresss.AddressItem) seri;
			// Prefilling the codes lets an edit be saved without reopening the picker and still
			// send the stored province, city and region codes.
			pNumber = addressItem.province;
			cNumber = addressItem.city;
			dNumber = addressItem.region;
			et_name.setText(addressItem.name);
			et_phone.setText(addressItem.mobile);
			String proStr = addressItem.provincialName;
			String citStr = addressItem.cityName;
			String regStr = addressItem.reginName;
			// Null or empty names become "" so the joined label never shows "null".
			if (TextUtils.isEmpty(proStr)) {
				proStr = "";
			}
			if (TextUtils.isEmpty(citStr)) {
				citStr = "";
			}
			if (TextUtils.isEmpty(regStr)) {
				regStr = "";
			}
			tv_address_cities.setText(proStr + citStr + regStr);
			et_address_details.setText(((Addresss.AddressItem) seri).detailAddress);
			et_name.setSelection(et_name.getText().length());
			et_phone.setSelection(et_phone.getText().length());
			et_address_details
					.setSelection(et_address_details.getText().length());
		} else if (add_type.equals(type)) {
			tv_top_tittle.setText("新增收货地址");
		}
	}

	private void setUpViews() {

		mViewPro = (PickerUI) findViewById(R.id.picker_ui_pro);
		mViewCity = (PickerUI) findViewById(R.id.picker_ui_city);
		mViewDistrict = (PickerUI) findViewById(R.id.picker_ui_area);

		// One settings object is shared by all three wheels: no auto dismiss, no item clicks, no
		// blur.
		PickerUISettings pickerUISettings = new PickerUISettings.Builder()
				.withAutoDismiss(false).withItemsClickables(false)
				.withUseBlur(false).build();

		mViewCity.setSettings(pickerUISettings);
		mViewPro.setSettings(pickerUISettings);
		mViewDistrict.setSettings(pickerUISettings);

		// Selecting a province rebuilds the cities, which in turn rebuilds the districts, so the
		// three wheels stay consistent.
		mViewPro.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {

			@Override
			public void onItemClickPickerUI(int which, int position,
					String valueResult) {
				if (isFirst) {
					isFirst = false;
				}
				currentpro = valueResult;
				updateCities();
			}
		});

		mViewCity
				.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {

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
				.setOnClickItemPickerUIListener(new PickerUI.PickerUIItemClickListener() {

					@Override
					public void onItemClickPickerUI(int which, int position,
							String valueResult) {
						if (isFirst) {
							isFirst = false;
						}
						currentarea = valueResult;
					}
				});

	}

	/**
	 * Requires setUpViews to have run, since it fills mViewPro.
	 */
	private void setUpData() {
		List<String> pStrList = new ArrayList<String>();

		if (proList.size() > 0) {
			for (int i = 0; i < proList.size(); i++) {
				pStrList.add(proList.get(i).REGION_NAME);
			}
			// Starts on the middle province; with 34 provinces, 34 / 2 gives index 17. With no
			// provinces the list stays empty and currentpro stays null.
			currentpro = pStrList.get(pStrList.size() / 2);
		}

		mViewPro.setItems(this, pStrList);
		// Cascades to cities and districts so all three wheels hold matching lists before they are
		// shown.
		updateCities();
		mViewPro.slide();
		mViewCity.slide();
		mViewDistrict.slide();

	}

	/**
	 * 给区设置数据
	 */
	private void updateAreas() {
		// distriMap is keyed by province name + city name, not code. A province without cities
		// leaves a city of another province, which has no list here.
		List<Areas.AreaItem> distItems = distriMap.get(currentpro + currentcity);
		List<String> dStrList = new ArrayList<String>();
		if (distItems != null && distItems.size() > 0) {
			for (Areas.AreaItem areaItem : distItems) {
				dStrList.add(areaItem.REGION_NAME);
			}

			// Example: 9 districts give index 4 before the first user pick, index 0 after.
			if (isFirst) {
				currentarea = dStrList.get(dStrList.size() / 2);
			} else {
				currentarea = dStrList.get(0);
			}

		} else {
			// An empty district list leaves the district blank, so the joined address is just
			// province plus city.
			currentarea = "";
		}

		mViewDistrict.setItems(this, dStrList);
	}

	/**
	 * 给市设置数据
	 */

	private void updateCities() {
		List<Areas.AreaItem> cityitItems = cityMap.get(currentpro);
		List<String> cStrList = new ArrayList<String>();
		// When the province has no cities, currentcity keeps its previous value and the city wheel
		// is set to an empty list.
		if (cityitItems.size() > 0) {
			for (Areas.AreaItem areaItem : cityitItems) {
				cStrList.add(areaItem.REGION_NAME);
			}
			if (isFirst) {
				currentcity = cStrList.get(cStrList.size() / 2);
			} else {
				currentcity = cStrList.get(0);
			}
		}
		mViewCity.setItems(this, cStrList);
		// Always runs, so a province change also resets the district wheel.
		updateAreas();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;
		case R.id.tv_address_cities:
			// Hides the soft keyboard first so it does not cover the picker panel.
			closeInput();
			fl_select_address.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_address_ok:
			if (fl_select_address.getVisibility() == View.VISIBLE) {
				// Example: province "A", city "B", district "" give the label "AB".
				String address = currentpro + currentcity + currentarea;
				tv_address_cities.setText(address);
				fl_select_address.setVisibility(View.GONE);
			}
			// Runs even when the panel was hidden, so the codes always follow the current names.
			getAddressNumber();
			isSelected = true;
			break;
		case R.id.tv_save_address:
			// Checks run in order and stop at the first empty field with its own toast; the phone
			// is only checked for emptiness here.
			name = et_name.getText().toString().trim();
			phone = et_phone.getText().toString().trim();
			citys = tv_address_cities.getText().toString().trim();
			address_details = et_address_details.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "名字不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(citys)) {
				Toast.makeText(this, "请选择省市区", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(address_details)) {
				Toast.makeText(this, "请输入详细地址", Toast.LENGTH_SHORT).show();
				return;
			}
			updateData();
			break;

		default:
			break;
		}
	}

	private void toBack() {
		// Opens the gift card / address selection screen in address mode.
		Intent addressIntent = new Intent(this,
				SelectGiftCarOrAddressdActivity.class);
		addressIntent.putExtra("select_type", "address_type");
		startActivity(addressIntent);
	}

	/**
	 * 修改地址或添加地址
	 */

	private void updateData() {
		// The connectivity check comes before the guard, so no flag is changed when offline.
		if (!NetWorkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, "无网络", Toast.LENGTH_SHORT).show();
			return;
		}
		if (updateOver) {
			updateOver = false;
			// Must run before sendPost because it also sets url.
			JSONObject object = getAddOrModifyObj();
			MyOkHttpUtils.getInstance().sendPost(this, url, object,
					new MyOkHttpUtils.OkCallBack() {

						@Override
						public void onSucess(String json) {
							updateOver = true;
							Gson gson = new Gson();
							com.dravovik.bean.Result result = gson.fromJson(json, com.dravovik.bean.Result.class);
							// Success returns to the previous screen; a flag containing "03010002"
							// gets its own message, any other flag a generic failure toast.
							if ("I0001".equals(result.flag)) {// 保存成功
								onBackPressed();
								Toast.makeText(AddAddressActivity.this, "保存成功",
										Toast.LENGTH_LONG).show();
							} else if (result.flag.contains("03010002")) {// 手机号不合法
								Toast.makeText(AddAddressActivity.this,
										"手机号不合法", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(AddAddressActivity.this, "保存失败",
										Toast.LENGTH_LONG).show();
							}

						}

						@Override
						public void onFaile(Exception exception) {
							updateOver = true;
							Toast.makeText(AddAddressActivity.this,
									R.string.network_connection_faile, Toast.LENGTH_SHORT)
									.show();
							// The failure is logged, and the form is left as it was so the user
							// can retry.
							LogUtil.e(TAG, exception + "");
						}
					});
		}

	}

	/**
	 * Picks both the endpoint and the body from the mode; with no mode it returns an empty object
	 * and leaves url unchanged.
	 */
	private JSONObject getAddOrModifyObj() {

		JSONObject addressObject = new JSONObject();
		// 修改收货地址
		if (modify_type.equals(type)) {
			url = HttpUrl.getModifyAddressUrl();
			addressObject = modifyAddress();
		} else if (add_type.equals(type)) {

			url = HttpUrl.getAddAddressUrl();
			addressObject = addAddress();
		}
		if (addressObject == null) {
			LogUtil.e(TAG, "addressObject is null");
		}
		return addressObject;
	}

	private JSONObject addAddress() {
		// Without a confirmed pick the names come from the edited item, matching the codes
		// prefilled in initData.
		if (!isSelected) {
			currentpro = addressItem.provincialName;
			currentcity = addressItem.cityName;
			currentarea = addressItem.reginName;
		}
		// A null district would otherwise be joined as "null".
		if (TextUtils.isEmpty(currentarea)) {
			currentarea="";
		}
		JSONObject object = new JSONObject();
		try {
			// The full address is the three names joined, then the detail text; for example
			// "A"+"B"+"C"+"Room 5" gives "ABCRoom 5".
			object.put("address", currentpro + currentcity + currentarea
					+ address_details);
			object.put("mobile", phone);
			object.put("city", cNumber);
			object.put("id", HttpUrl.getUserId(this));
			object.put("name", name);
			object.put("region", dNumber);
			object.put("province", pNumber);
		} catch (JSONException e) {
			// On a JSON error the fields put so far are still returned and sent.
			e.printStackTrace();
		}
		return object;
	}

	private JSONObject modifyAddress() {
		// Builds the same body as an add, then adds the fields that name the record being changed.
		JSONObject object = addAddress();
		try {
			object.put("isdefault", ((Addresss.AddressItem) seri).isdefault);
			object.put("uuid", ((Addresss.AddressItem) seri).uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private void getAddressNumber() {
		// Reset first so a name with no match sends "" rather than a code from an earlier pick.
		pNumber = "";
		cNumber = "";
		dNumber = "";
		// Matching is by name, among the provinces, the chosen province's cities and the chosen
		// city's districts, since a name can occur in several places.
		for (Areas.AreaItem item : arealist) {
			// Each record is tested against all three names; when several records match, the last
			// one in list order wins.
			if (currentpro.equals(item.REGION_NAME) && proList.contains(item)) {
				pNumber = item.REGION_CODE;
			}
			if (currentcity.equals(item.REGION_NAME) && cityMap.get(currentpro).contains(item)) {
				cNumber = item.REGION_CODE;
			}
			if (currentarea.equals(item.REGION_NAME) && distriMap.get(currentpro + currentcity).contains(item)) {
				dNumber = item.REGION_CODE;
			}

		}

	}

	// 收回软键盘
	public void closeInput() {
		// The decor view may not exist yet, in which case there is nothing to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public boolean isMobileNO(String mobiles) {
		// Matches only a whole 11-digit string starting 13, 15 (third digit not 4) or 18.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * doInBackground only parses data; the view work is in onPostExecute, which runs on the main
	 * thread.
	 */
	class myTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			initAddressDate();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			setUpViews();
			setUpData();
		}

	}

}
