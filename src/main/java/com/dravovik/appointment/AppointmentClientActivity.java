/*
 * Shows appointments in three pages: submitted, succeeded and failed. Each page is an
 * AppointmentFragment whose data type equals its page index. A msg extra of CS hides the create
 * button and relabels the tabs, and the page extra picks the starting page in onCreate and again
 * in onNewIntent. Tab clicks and page swipes both call switchSelectState to highlight one tab, and
 * the selected fragment is tracked so onRestart can reload its list.
 */
package com.dravovik.appointment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseFragmentActivity;
import com.dravovik.broadcast.ActivityFinishReceiver;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

public class AppointmentClientActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * These three values serve both as the data type passed to each fragment and as page indices.
	 * They must stay 0, 1 and 2, matching the order fragments are added in initFragment.
	 */
	private static final int APPOINTMENT_ALREADY = 0;// 已预约
	private static final int APPOINTMENT_SUCESS = 1;// 预约成功
	private static final int APPOINTMENT_FAILE = 2;// 预约失败
	private TextView tv_top_tittle,tv_top_back;
	private ImageView iv_make_appointment,iv_already_appointment,iv_appointment_sucess,iv_appointment_faile;
	private TextView tv_already_appointment,tv_appointment_faile,tv_appointment_sucess;
	private RelativeLayout rl_already_appointment,rl_appointment_faile,rl_appointment_sucess;
	private LazyViewPager my_page;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Fragment alreadyFragment, faileFragment, sucessFragment;
	private PageAdapter adapter;
	private String activity_type;
	private ActivityFinishReceiver receiverFinish;
	private AppointmentFragment currentFragment;
	/**
	 * Keeps its previous value when the intent has no page extra, so a new intent without one
	 * reopens the last requested page. It starts at 0.
	 */
	private int taget;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointment_client_layout);
		init();
		processBundleData();
	}

	private void processBundleData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null&&bundle.containsKey("page")){
			taget = bundle.getInt("page");
		}
		// Highlights the tab and moves the pager together. A page outside 0 to 2 matches no case
		// in switchSelectState and leaves the highlight unchanged.
		switchSelectState(taget);
		my_page.setCurrentItem(taget);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets processBundleData read the new extras instead of those
		// the activity was created with.
		setIntent(intent);
		processBundleData();
	}

	private void init() {
		// initView must run first because initPage needs my_page, and initFragment must fill the
		// list before the adapter is built.
		initView();
		initFragment();
		initPage();
	}

	private void initPage() {
		adapter = new PageAdapter(getSupportFragmentManager(), fragments);
		my_page.setAdapter(adapter);
		// Starts at page 0, and afterwards only onPageSelected updates it. The cast holds because
		// every entry comes from creatFragment.
		currentFragment = (AppointmentFragment) fragments.get(0);
		my_page.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentFragment = (AppointmentFragment) fragments.get(position);
				switchSelectState(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void onRestart() {
		// Reloads the visible page's list whenever the activity comes back from being stopped, for
		// example after CreateAppointmentActivity closes over it.
		if (currentFragment != null) {
			currentFragment.refeshData();
		}
		super.onRestart();
	}

	/**
	 * Does not call super, so nothing is written to outState and no fragment state is saved for
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void initView() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			activity_type = bundle.getString("msg");
		}


		tv_top_tittle = (TextView) findViewById(R.id.tv_top_tittle);
		tv_top_back= (TextView)findViewById(R.id.tv_top_back);
		iv_make_appointment = (ImageView) findViewById(R.id.iv_make_appointment);
		tv_already_appointment = (TextView) findViewById(R.id.tv_already_appointment);
		tv_appointment_sucess = (TextView) findViewById(R.id.tv_appointment_sucess);
		tv_appointment_faile = (TextView) findViewById(R.id.tv_appointment_faile);
		iv_already_appointment = (ImageView) findViewById(R.id.iv_already_appointment);
		iv_appointment_sucess = (ImageView) findViewById(R.id.iv_appointment_sucess);
		iv_appointment_faile = (ImageView) findViewById(R.id.iv_appointment_faile);
		rl_already_appointment = (RelativeLayout)findViewById(R.id.rl_already_appointment); 
		rl_appointment_sucess = (RelativeLayout)findViewById(R.id.rl_appointment_sucess); 
		rl_appointment_faile = (RelativeLayout)findViewById(R.id.rl_appointment_faile); 
		my_page = (LazyViewPager) findViewById(R.id.appointment_client_pager);
		rl_already_appointment.setOnClickListener(this);
		rl_appointment_faile.setOnClickListener(this);
		rl_appointment_sucess.setOnClickListener(this);
		iv_make_appointment.setOnClickListener(this);
		tv_top_back.setOnClickListener(this);
		// A msg extra of CS hides the create button and relabels the three tabs; any other value,
		// or none, uses the default labels.
		if ("CS".equals(activity_type)) {
			iv_make_appointment.setVisibility(View.GONE);
			tv_already_appointment.setText("接收的预约");
			tv_appointment_sucess.setText("接受的预约");
			tv_appointment_faile.setText("拒绝的预约");

		} else {
			iv_make_appointment.setVisibility(View.VISIBLE);
			tv_already_appointment.setText("已提交预约");
			tv_appointment_sucess.setText("预约成功");
			tv_appointment_faile.setText("预约失败");
		}
	}

	private void initFragment() {
		// Each fragment is created only once, and the list is cleared before refilling. Calling
		// this again therefore neither duplicates pages nor replaces existing fragments.
		if (alreadyFragment == null)
			alreadyFragment = creatFragment(APPOINTMENT_ALREADY);
		if (sucessFragment == null)
			sucessFragment = creatFragment(APPOINTMENT_SUCESS);
		if (faileFragment == null)
			faileFragment = creatFragment(APPOINTMENT_FAILE);
		if (fragments.size() > 0) {
			fragments.clear();
		}
		fragments.add(alreadyFragment);
		fragments.add(sucessFragment);
		fragments.add(faileFragment);
	}

	private Fragment creatFragment(int dataType) {
		AppointmentFragment fragment = new AppointmentFragment();
		Bundle bundle = new Bundle();
		// The fragment reads this msg argument in onActivityCreated as the data type it requests.
		bundle.putInt("msg", dataType);
		fragment.setArguments(bundle);
		return fragment;
	}

	private void switchSelectState(int state) {
		// The chosen tab gets the highlight color and its indicator image. The other two get the
		// normal color and invisible indicators, which keep their space in the layout.
		switch (state) {
		case APPOINTMENT_ALREADY:
			tv_already_appointment.setTextColor(Color.parseColor("#4CCDC2"));
			tv_appointment_sucess.setTextColor(Color.parseColor("#333333"));
			tv_appointment_faile.setTextColor(Color.parseColor("#333333"));
			iv_already_appointment.setVisibility(View.VISIBLE);
			iv_appointment_faile.setVisibility(View.INVISIBLE);
			iv_appointment_sucess.setVisibility(View.INVISIBLE);
			break;
		case APPOINTMENT_SUCESS:
			tv_appointment_sucess.setTextColor(Color.parseColor("#4CCDC2"));
			tv_already_appointment.setTextColor(Color.parseColor("#333333"));
			tv_appointment_faile.setTextColor(Color.parseColor("#333333"));
			iv_appointment_sucess.setVisibility(View.VISIBLE);
			iv_appointment_faile.setVisibility(View.INVISIBLE);
			iv_already_appointment.setVisibility(View.INVISIBLE);
			break;
		case APPOINTMENT_FAILE:
			tv_appointment_faile.setTextColor(Color.parseColor("#4CCDC2"));
			tv_already_appointment.setTextColor(Color.parseColor("#333333"));
			tv_appointment_sucess.setTextColor(Color.parseColor("#333333"));
			iv_appointment_faile.setVisibility(View.VISIBLE);
			iv_appointment_sucess.setVisibility(View.INVISIBLE);
			iv_already_appointment.setVisibility(View.INVISIBLE);
			break;

		}
	}

	/**
	 * Serves fragments from the list it holds by reference. FragmentPagerAdapter keeps fragments
	 * it has created in the fragment manager, so getItem is only asked for a page not built yet.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			this.onBackPressed();
			break;
		case R.id.iv_make_appointment:
			ActivityUtils.switchTo(AppointmentClientActivity.this,CreateAppointmentActivity.class);
			break;
		case R.id.rl_already_appointment:
			// Tab clicks set the highlight directly and then change the page. If the page actually
			// changes, the page listener applies the same highlight again.
			switchSelectState(APPOINTMENT_ALREADY);
			my_page.setCurrentItem((APPOINTMENT_ALREADY));
			break;
		case R.id.rl_appointment_sucess:
			switchSelectState(APPOINTMENT_SUCESS);
			my_page.setCurrentItem((APPOINTMENT_SUCESS));
			break;
		case R.id.rl_appointment_faile:
			switchSelectState(APPOINTMENT_FAILE);
			my_page.setCurrentItem((APPOINTMENT_FAILE));
			break;

		}
	}
}
