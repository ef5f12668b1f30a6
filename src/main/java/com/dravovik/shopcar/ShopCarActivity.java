/*
 * Hosts a ShopCarFragmen in fl_container, refreshes its data when the activity restarts, and makes
 * its back button visible on every resume.
 */
package com.dravovik.shopcar;

import android.os.Bundle;
import android.view.View;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.fragment.ShopCarFragmen;

/**
 * 包裹购物车碎片
 * 
 */
public class ShopCarActivity extends BaseActivity {


	private ShopCarFragmen fragmen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcar_layout);
		init();
	}

	private void init() {
		// After recreation, the fragment manager restores the fragment, so this lookup prevents a
		// second copy from being added.
		fragmen = (ShopCarFragmen) getFragmentManager().findFragmentById(R.id.fl_container);
		if (fragmen == null) {
			fragmen = new ShopCarFragmen();
			getFragmentManager().beginTransaction().add(R.id.fl_container, fragmen)
					.commit();
		}

	}

	@Override
	protected void onRestart() {
		fragmen.refeshData();
		super.onRestart();
	}
	@Override
	protected void onResume() {
		fragmen.setBackButtonVisible(View.VISIBLE);
		super.onResume();
	}
}
