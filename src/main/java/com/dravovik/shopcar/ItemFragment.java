/*
 * Shows one category of the user's orders in a pull-to-refresh list and loads them from the server
 * page by page. onActivityCreated reads the category from the "msg" argument, sets up the list and
 * fetches page 0. Pulling down clears the list and refetches page 0, while pulling up advances
 * currentPage and fetches the next page. getOrders sends a GET at offset currentPage * limit;
 * ProcessData appends a good reply to the shared list, and a failed or rejected reply undoes the
 * page advance through rollBackPage. After each reply controlDetailsVisible switches between the
 * order list and the empty-state view, and onDestroyView cancels any pending request.
 */
package com.dravovik.shopcar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.ShowMyOrdersAdapter;
import com.dravovik.bean.MyOrder;
import com.dravovik.manager.ActivityFinishManager;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyhttpUtils;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.utils.SharedPreferencesUtil;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.MyListFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemFragment extends MyListFragment implements View.OnClickListener {

	protected static final String TAG = "myOrdersItem";
	private String dataType;
	/**
	 * Zero-based page index; the request offset is currentPage * limit, so page 2 with limit 10
	 * asks for items starting at 20.
	 */
	private int currentPage = 0;
	private int limit = 10;
	private PullToRefreshListView pullToRefresh;
	/**
	 * Accumulates items across pages, and the adapter shows this same list, so it must be cleared
	 * before page 0 is fetched again.
	 */
	private List<MyOrder.MyOrderItem> list;
	private ShowMyOrdersAdapter adapter;
	private HttpUtils utils;
	/**
	 * Kept so onDestroyView can cancel a request that is still running.
	 */
	private HttpHandler<String> handler;
	private FrameLayout fl_orders_details;
	private LinearLayout orders_empty_state;
	private CustomTextView tv_go_home;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_list_fragment_content,
				null);
		fl_orders_details = (FrameLayout) view
				.findViewById(R.id.fl_orders_details);
		orders_empty_state = (LinearLayout) view
				.findViewById(R.id.orders_empty_state);
		tv_go_home = (CustomTextView) view.findViewById(R.id.tv_go_home);
		tv_go_home.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments dataType stays null and is passed to the URL builder as it is.
			dataType = bundle.getString("msg");
		}

		// init needs pullToRefresh and list assigned first, because its refresh listeners use
		// both.
		pullToRefresh = this.getListView();
		list = new ArrayList<MyOrder.MyOrderItem>();
		init();
		pullToRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only shows the tapped row's position as a short toast.
				Toast.makeText(getActivity(), position + "", Toast.LENGTH_SHORT)
						.show();
			}
		});
		currentPage = 0;
		getOrders(dataType, currentPage * limit, limit);
	}

	public void onResume() {
		super.onResume();
		// Page analytics keyed by the class's simple name, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	private void getOrders(String dataType, final int start, int limit) {

		// 判断网络情况
		boolean isNetworkConnected = NetWorkUtils
				.isNetworkConnected(getActivity());
		// When offline, close the dialog, stop the refresh spinner and undo the page advance, so
		// the next pull-up asks for the same page again.
		if (!isNetworkConnected) {
			Toast.makeText(getActivity(), R.string.network_connection_faile,
					Toast.LENGTH_SHORT).show();
			DialogUtils.closeLodingDialog();
			pullToRefresh.onRefreshComplete();
			rollBackPage(start);
		} else {
			DialogUtils.showLodingDialog(getActivity());
			// http请求
			String url = HttpUrl.getMyOrdersUrl(getActivity(),
					HttpUrl.getUserId(getActivity()), dataType, start, limit);
			// A new client is built for each request, with credentials scoped to this URL's host
			// and port.
			utils = MyhttpUtils.getmyHttpUtils(url);
			handler = utils.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(getActivity(),
									R.string.network_connection_faile,
									Toast.LENGTH_SHORT).show();
							LogUtil.e(TAG, arg0 + arg1);
							rollBackPage(start);
							pullToRefresh.onRefreshComplete();
							DialogUtils.closeLodingDialog();
							controlDetailsVisible(list);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							DialogUtils.closeLodingDialog();
							Gson gson = new Gson();
							MyOrder myOrder = gson.fromJson(
									responseInfo.result, MyOrder.class);
							// Only the flag "I0001" counts as success; any other flag is handled
							// like a failure and leaves the list unchanged.
							if (myOrder.flag.equals("I0001")) {
								ProcessData(myOrder);
							} else {
								rollBackPage(start);
								pullToRefresh.onRefreshComplete();
								controlDetailsVisible(list);
							}
						}
					});
		}

	}
	private void rollBackPage(int start) {
		// Rolls back only when this start matches the current page. With limit 10, currentPage 2
		// and start 20, currentPage drops to 1. Page 0 is never rolled back, and if a pull-down
		// has already reset currentPage to 0, a late failure for start 20 changes nothing.
		if (start > 0 && currentPage * limit == start) {
			currentPage = currentPage - 1;
		}
	}

	/**
	 * @param log
	 *            content of log
	 * @param showCount
	 *            each size
	 */
	public static void showLogCompletion(String log, int showCount) {
		// Splits the text into chunks of showCount characters, each logged on its own line. With
		// length 25 and showCount 10, it logs chars 0–10, recurses on the remaining 15, logs 10
		// more, then logs the last 5.
		if (log.length() > showCount) {
			String show = log.substring(0, showCount);
			Log.i("TAG", "" + show);
			if ((log.length() - showCount) > showCount) {//剩下的文本还是大于规定长度
				String partLog = log.substring(showCount, log.length());
				showLogCompletion(partLog, showCount);
			} else {
				String surplusLog = log.substring(showCount, log.length());
				Log.i("TAG", "" + surplusLog);
			}

		} else {
			Log.i("TAG", "" + log);
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Resets paging so a recreated view starts again from the first page.
		currentPage = 0;
		// 取消请求
		if (handler != null) {
			handler.cancel();
		}
		DialogUtils.closeLodingDialog();

	};

	protected void ProcessData(MyOrder myOrder) {
		// The adapter is created on the first successful reply, and its click callback reloads the
		// orders from page 0.
		if (adapter == null) {
			adapter = new ShowMyOrdersAdapter(getActivity(),
					new ShowMyOrdersAdapter.OrderClickListener() {
						@Override
						public void onclick() {
							refeshData();
						}
					});
		}
		if (myOrder.datas != null) {
			// Appends rather than replaces, so a pull-up adds the next page below the items
			// already shown.
			list.addAll(myOrder.datas);
		}
		adapter.setData(list);
		// The adapter is attached to the list view only once; later replies just notify it.
		if (pullToRefresh.getAdapter() == null) {
			pullToRefresh.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();

		DialogUtils.closeLodingDialog();
		pullToRefresh.onRefreshComplete();
		controlDetailsVisible(list);
	}

	private void init() {

		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);
		// 下拉刷新文本
		ILoadingLayout startLabels = pullToRefresh.getLoadingLayoutProxy(true,
				false);
		startLabels.setPullLabel("下拉刷新...");
		startLabels.setRefreshingLabel("正在载入...");
		startLabels.setReleaseLabel("放开刷新...");
		// 上拉加载文本
		ILoadingLayout endLabels = pullToRefresh.getLoadingLayoutProxy(false,
				true);
		endLabels.setPullLabel("上拉加载...");
		endLabels.setRefreshingLabel("加载更多...");
		endLabels.setReleaseLabel("放开加载...");

		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Clears first because ProcessData appends, so the refreshed page 0 would
				// otherwise follow the old items.
				if (list.size() > 0) {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				currentPage = 0;
				getOrders(dataType, currentPage * limit, limit);
			}

			// 上拉加载更多
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request and rolled back if the request fails.
				currentPage = currentPage + 1;
				getOrders(dataType, currentPage * limit, limit);
			}
		});
	}

	// 控制缺省页面显示
	private void controlDetailsVisible(List<MyOrder.MyOrderItem> list) {
		// An empty list shows the empty-state layout in place of the order list.
		if (list.size() == 0) {
			fl_orders_details.setVisibility(View.GONE);
			orders_empty_state.setVisibility(View.VISIBLE);
		} else {
			fl_orders_details.setVisibility(View.VISIBLE);
			orders_empty_state.setVisibility(View.GONE);
		}
	}

	// 提供给取消订单之后刷新的接口
	public void refeshData() {
		// Clears the shown items and reloads from page 0; the adapter must already exist, since it
		// is notified without a null check.
		if (list != null && list.size() > 0) {
			list.clear();
		}
		adapter.notifyDataSetChanged();
		currentPage = 0;
		getOrders(dataType, currentPage * limit, limit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_go_home:
			// 点击空狀態購物狂歡，跳到商城页面
			saveIsNewActivity(true);
			// Sets the stored flag to true and then sends the finish signal through
			// ActivityFinishManager.
			ActivityFinishManager
			.sendActivityFinish(getActivity());
			break;

		default:
			break;
		}
	}
	
	/** 
	* 保存数据，用于判断是否是第一次进入
	* @param isNewActivity 
	 */
	public void saveIsNewActivity(boolean isNewActivity){
		Map<String, Object> guideMap = new HashMap<String, Object>(); 
		// Saved under the preference name "isNewActivity" as a map with the single entry "isNew".
		guideMap.put("isNew", isNewActivity);
		SharedPreferencesUtil.saveData(getActivity(), "isNewActivity", guideMap);
	}
}
