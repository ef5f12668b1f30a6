/*
 * Shows a read-only list of order product items, passed in as the serializable extra "msg". The
 * title bar's right text shows a total count read from the "config" preferences key
 * all_product_num. Only the back button reacts to clicks.
 */
package com.dravovik.shopcar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dravovik.ISGO.R;
import com.dravovik.adapter.ShowOrderListGoodsAdapter;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.Order;
import com.dravovik.minterface.Constant;
import com.dravovik.utils.SharedPreferencesUtil;
import com.dravovik.widget.CustomTextView;

import java.util.List;

public class ShowOrderListActivity extends BaseActivity implements
		View.OnClickListener, Constant {

	private CustomTextView tv_top_back;
	private CustomTextView tv_top_right;
	private ListView lv_show_list;
	private ShowOrderListGoodsAdapter adapter;
	private List<Order.ProductItem> productList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_order_list);
		init();
		// init must run first because procesData uses the adapter and the list view that init
		// creates.
		procesData();
	}

	private void procesData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Unchecked cast. Without extras, productList stays null, and that null is what gets
			// handed to setData.
			productList = (List<Order.ProductItem>) bundle.getSerializable("msg");
		}
		adapter.setData(productList);
		// The adapter is attached only once; later calls just notify it.
		if(lv_show_list.getAdapter() == null){
			lv_show_list.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	private void init() {
		tv_top_right = (CustomTextView) findViewById(R.id.tv_top_right);
		tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
		tv_top_back.setVisibility(View.VISIBLE);
		tv_top_right.setVisibility(View.VISIBLE);
		tv_top_back.setOnClickListener(this);
		tv_top_right.setOnClickListener(this);
		lv_show_list = (ListView) findViewById(R.id.lv_show_order_list);
		adapter = new ShowOrderListGoodsAdapter(this);
		SharedPreferences sp = SharedPreferencesUtil.getSp(this, "config");
		// The count comes from preferences rather than from productList's size, so the two can
		// differ; it defaults to 0.
		int totalNum = sp.getInt("all_product_num", 0);
		tv_top_right.setText("共" + totalNum + "件商品");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;
		// Clicks on the right title text land here and do nothing.
		default:
			break;
		}

	}

}
