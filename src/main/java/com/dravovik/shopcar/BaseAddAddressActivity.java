/*
 * Builds an in-memory region hierarchy for address screens. initAddressDate reads the region JSON
 * from SharedPreferences "config", falling back to the bundled asset and caching it there. It
 * parses the records with Gson and derives three views: the province list, a map from province
 * name to its cities, and a map from province name plus city name to its districts. Subclasses run
 * it before reading those fields. getGroupAddress does the reverse lookup from codes to a joined
 * name string.
 */
package com.dravovik.shopcar;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.Areas;
import com.dravovik.utils.SharedPreferencesUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class BaseAddAddressActivity extends BaseActivity {
	/**
	 * Provinces, in the order they appear in the records.
	 */
	protected List<Areas.AreaItem> proList = new ArrayList<Areas.AreaItem>();
	protected Map<String, List<Areas.AreaItem>> cityMap = new HashMap<String, List<Areas.AreaItem>>();
	protected Map<String, List<Areas.AreaItem>> distriMap = new HashMap<String, List<Areas.AreaItem>>();

	/**
	 * Every region record, as parsed; the lists and maps above hold the same item objects.
	 */
	protected List<Areas.AreaItem> arealist;
	private SharedPreferences sp;
	private String result;

	/**
	 * 解析地址json串
	 */
	protected void initAddressDate() {
		// arealist是省市区的列表

		sp = SharedPreferencesUtil.getSp(this, "config");
		String addressData = sp.getString("addresslist", "");
		if (TextUtils.isEmpty(addressData)) {
			result = getFromAssets("isgo_address.json");
			// After the first load the JSON is cached, so later loads skip the asset read.
			sp.edit().putString("addresslist", result).commit();
		} else {
			result = addressData;
		}
		Gson gson = new Gson();
		Areas areas = gson.fromJson(result, Areas.class);

		// A record whose parent code is the code of a province is a city; one whose parent is a
		// city is a district.
		arealist = areas.RECORDS;
		for (int i = 0; i < arealist.size(); i++) {
			Areas.AreaItem item = arealist.get(i);
			// 所有的省都是以"000000"为父id的
			if ("000000".equals(item.parent_code)) {
				// proList为省对象的集合
				proList.add(item);
			}
		}
		// 将每个省名和省下的市做成map集合,key:当前的省的名称,value为这个省下面的市
		for (int i = 0; i < proList.size(); i++) {
			List<Areas.AreaItem> cityList = new ArrayList<Areas.AreaItem>();
			Areas.AreaItem pItem = proList.get(i);
			for (int j = 0; j < arealist.size(); j++) {
				Areas.AreaItem cItem = arealist.get(j);
				// 判断当前市的父id与循环出来的当前省id是否相同,相同就放到这个相应省对应的list集合中,最后形成有省份及其下属市
				// 区的关系
				if (pItem.REGION_CODE.equals(cItem.parent_code)) {
					cityList.add(cItem);
				}
			}
			// Each province gets an entry, an empty list if it has no cities.
			cityMap.put(pItem.REGION_NAME, cityList);
		}
		// 上面相同的方法形成市本身与其下属的区的关系
		for (Map.Entry<String, List<Areas.AreaItem>> entry : cityMap.entrySet()) {
			List<Areas.AreaItem> cList = entry.getValue();
			for (int i = 0; i < cList.size(); i++) {
				Areas.AreaItem cItem = cList.get(i);
				List<Areas.AreaItem> dList = new ArrayList<Areas.AreaItem>();
				for (int j = 0; j < arealist.size(); j++) {
					Areas.AreaItem item = arealist.get(j);
					if (cItem.REGION_CODE.equals(item.parent_code)) {
						dList.add(item);
					}
				}
				// Keyed by province name + city name, so cities with the same name in different
				// provinces keep their own lists.
				distriMap.put(entry.getKey() + cItem.REGION_NAME, dList);
			}
		}
	}

	/**
	 * Reads the whole asset into one buffer sized by available() and decodes it as UTF-8; on any
	 * exception it returns "".
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 从编号获取省市区名称
	 */
	public String getGroupAddress(String pNumber, String cNumber, String aNumber) {
		// Names are appended in record order, not argument order, and each record adds at most one
		// name.
		StringBuffer buffer = new StringBuffer();
		String address = SharedPreferencesUtil.getSp(this, "config").getString(
				"config", "");
		if (TextUtils.isEmpty(address)) {
			address = getFromAssets("isgo_address.json");
		}
		Gson gson = new Gson();
		Areas areas = gson.fromJson(address, Areas.class);
		List<Areas.AreaItem> list = areas.RECORDS;
		for (Areas.AreaItem item : list) {
			if (pNumber.equals(item.REGION_CODE)) {
				buffer.append(item.REGION_NAME);
			} else if (cNumber.equals(item.REGION_CODE)) {
				buffer.append(item.REGION_NAME);
			} else if (aNumber.equals(item.REGION_CODE)) {
				buffer.append(item.REGION_NAME);
			}
		}
		return buffer.toString();
	}

}
