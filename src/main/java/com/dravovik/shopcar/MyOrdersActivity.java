package com.dravovik.shopcar;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseFragmentActivity;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单:每个订单状态一页 OrderFragment。The int extra "msg" picks the page shown first
 * (OverOrderActivity passes 2, the 待收货 page); without it the first page is shown.
 */
public class MyOrdersActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Page order is fixed: TITLE, DATA_TYPE and the tab view ids below share one index. DATA_TYPE
	 * is sent as dataType to HttpUrl.getMyOrdersUrl; the empty type asks for orders of every
	 * state.
	 */
	private static final String[] TITLE = new String[] { "全部", "待支付", "待收货", "已完成" };
	private static final String[] DATA_TYPE = new String[] { "", "DSKORDER", "DSHORDER", "CGORDER" };
	private static final int[] TAB_IDS = new int[] { R.id.rl_orders_all, R.id.rl_orders_pay,
			R.id.rl_orders_receive, R.id.rl_orders_complete };
	private static final int[] TEXT_IDS = new int[] { R.id.tv_orders_all, R.id.tv_orders_pay,
			R.id.tv_orders_receive, R.id.tv_orders_complete };
	private static final int[] LINE_IDS = new int[] { R.id.iv_orders_all, R.id.iv_orders_pay,
			R.id.iv_orders_receive, R.id.iv_orders_complete };

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private PageAdapter adapter;
	private LazyViewPager pager;
	private TextView[] tv_tabs = new TextView[TITLE.length];
	private ImageView[] iv_tabs = new ImageView[TITLE.length];
	private CustomTextView tv_top_tittle;
	private CustomTextView tv_top_back;
	private OrderFragment currentFragment; // 当前显示的Fragment,用来刷新数据
	private int taget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders_layout);
		init();
		processBundleData();
	}

	/**
	 * Order matters. initView binds the pager and tab views that initPage uses, and initFragment
	 * fills the list the adapter reads.
	 */
	private void init() {
		initView();
		initFragment();
		initPage();
	}

	private void processBundleData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			taget = bundle.getInt("msg");
		}
		switchSelectedState(taget);
		pager.setCurrentItem(taget);
		currentFragment = (OrderFragment) fragments.get(taget);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// OrderDetailsActivity drops this reference when it stops, so it is set again on every
		// return here.
		Constants.myOrdersActivity = this;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The first start goes through onCreate and does not reach this. On returning, for
		// example from OrderDetailsActivity or OnLinePayActivity, only the visible list is
		// reloaded.
		if (currentFragment != null) {
			currentFragment.refeshData();
		}
	}

	@Override
	protected void onDestroy() {
		if (Constants.myOrdersActivity == this) {
			Constants.myOrdersActivity = null;
		}
		super.onDestroy();
	}

	/***
	 * 初始化View
	 */
	private void initView() {
		tv_top_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
		tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
		tv_top_back.setVisibility(View.VISIBLE);
		tv_top_tittle.setText("我的订单");
		tv_top_back.setOnClickListener(this);
		pager = (LazyViewPager) findViewById(R.id.my_orders_pager);
		for (int i = 0; i < TITLE.length; i++) {
			findViewById(TAB_IDS[i]).setOnClickListener(this);
			tv_tabs[i] = (TextView) findViewById(TEXT_IDS[i]);
			tv_tabs[i].setText(TITLE[i]);
			iv_tabs[i] = (ImageView) findViewById(LINE_IDS[i]);
		}
	}

	/***
	 * 初始化Fragment
	 */
	private void initFragment() {
		if (fragments.size() > 0) {
			fragments.clear();
		}
		for (int i = 0; i < DATA_TYPE.length; i++) {
			fragments.add(creatFragment(DATA_TYPE[i]));
		}
	}

	/***
	 * 生成新的Fragment
	 */
	private Fragment creatFragment(String dataType) {
		// OrderFragment reads its order state from the String argument "msg".
		Fragment fragment = new OrderFragment();
		Bundle data = new Bundle();
		data.putString("msg", dataType);
		fragment.setArguments(data);
		return fragment;
	}

	/***
	 * 初始化Pager
	 */
	private void initPage() {
		adapter = new PageAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentFragment = (OrderFragment) fragments.get(position);
				switchSelectedState(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/***
	 * 切换选中状态
	 */
	private void switchSelectedState(int position) {
		// A position outside the tabs leaves the highlight unchanged.
		if (position < 0 || position >= TITLE.length) {
			return;
		}
		for (int i = 0; i < TITLE.length; i++) {
			if (i == position) {
				tv_tabs[i].setTextColor(Color.parseColor("#4CCDC2"));
				iv_tabs[i].setVisibility(View.VISIBLE);
			} else {
				tv_tabs[i].setTextColor(Color.parseColor("#333333"));
				iv_tabs[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_top_back) {
			onBackPressed();
			return;
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				// The highlight is set right away instead of waiting for the page callback.
				switchSelectedState(i);
				pager.setCurrentItem(i);
				break;
			}
		}
	}

	/***
	 * viewpage适配器
	 */
	class PageAdapter extends FragmentPagerAdapter {

		private List<Fragment> list;

		public PageAdapter(FragmentManager fm, List<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}
}
