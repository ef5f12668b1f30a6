/*
 * Lists the user's orders of one type, taken from the "msg" argument, in a pull-to-refresh list
 * loaded in pages of ten. onActivityCreated wires the refresh listener and requests the first
 * page. Pull-up advances currentPage and requests the next offset, while pull-down or refeshData
 * clears the list and reloads page 0. ProcessData appends each successful response to the shared
 * list, and controlDetailsVisible swaps between the list and an empty-state panel. A failed or
 * offline request rolls currentPage back, so the next pull-up asks for the same page again.
 */
package com.dravovik.shopcar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.ShowMyOrdersAdapter;
import com.dravovik.bean.MyOrder;
import com.dravovik.bean.MyOrder.MyOrderItem;
import com.dravovik.manager.ActivityFinishManager;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.utils.SharedPreferencesUtil;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.MyListFragment;
import com.dravovik.widget.MyRefreshListView;
import com.dravovik.widget.MyRefreshListView.OnRefeshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderFragment extends MyListFragment implements OnClickListener {
	private String dataType;
	private MyRefreshListView pullToRefresh;
	private ShowMyOrdersAdapter adapter;
	/**
	 * Zero-based page index. The request offset is currentPage * limit; for example, page 2 with
	 * limit 10 starts at 20.
	 */
	private int currentPage = 0;
	private int limit = 10;
	/**
	 * Accumulates every loaded page, and the adapter is handed this same list.
	 */
	private List<MyOrderItem> list;
	private LinearLayout orders_empty_state;
	private CustomTextView tv_go_home;
	protected static final String TAG = "myOrdersItem";
	private FrameLayout fl_orders_details;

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
		Bundle b = getArguments();
		if (b != null) {
			dataType = b.getString("msg");
		}
		// The list view must be fetched before init registers the refresh listener on it.
		pullToRefresh = getListView();
		list = new ArrayList<MyOrderItem>();
		init();
		currentPage = 0;
		getOrders(dataType, currentPage * limit, limit);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page timing starts here and ends in onPause, keyed by the class's simple name.
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
	}

	/**
	 * 网络请求订单列表
	 * 
	 * @param dataType
	 *            订单类型
	 * @param start
	 *            开始位置
	 * @param limit
	 *            每页的条目
	 */
	private void getOrders(String dataType, int start, int limit) {
		boolean network = NetWorkUtils.isNetworkConnected(getActivity());
		// When offline, the refresh indicator is stopped and the empty state is shown even if
		// items are already loaded. A page advanced by pull-up is undone, and page 0 is never
		// decremented.
		if (!network) {
			Toast.makeText(getActivity(), R.string.network_connection_faile,
					Toast.LENGTH_SHORT).show();
			pullToRefresh.complateRefesh(false);
			controlDetailsVisible(null);
			DialogUtils.closeLodingDialog();
			if (currentPage > 0) {
				currentPage--;
			}
			return;
		}
		DialogUtils.showLodingDialog(getActivity());
		String requestUrl = HttpUrl.getMyOrdersUrl(getActivity(),
				HttpUrl.getUserId(getActivity()), dataType, start, limit);
		MyOkHttpUtils.getInstance().sendGet(getActivity(), requestUrl,
				new OkCallBack() {

					@Override
					public void onSucess(String response) {
						DialogUtils.closeLodingDialog();
						Gson gson = new Gson();
						MyOrder order = gson.fromJson(response, MyOrder.class);
						ProcessData(order);
					}

					@Override
					public void onFaile(Exception e) {
						Toast.makeText(getActivity(),
								R.string.network_connection_faile,
								Toast.LENGTH_SHORT).show();
						pullToRefresh.complateRefesh(false);
						DialogUtils.closeLodingDialog();
						controlDetailsVisible(null);
						if (currentPage > 0) {
							currentPage--;
						}
					}
				});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets paging so a recreated view starts again from the first page.
		currentPage = 0;
		DialogUtils.closeLodingDialog();
	}

	protected void ProcessData(MyOrder order) {
		if (adapter == null) {
			adapter = new ShowMyOrdersAdapter(getActivity());
		}
		// Null datas completes the refresh with true instead of false and appends nothing.
		// currentPage is not rolled back in that case.
		if (order.datas != null) {
			list.addAll(order.datas);
			adapter.setData(list);
			pullToRefresh.complateRefesh(false);
		} else {
			pullToRefresh.complateRefesh(true);
		}
		DialogUtils.closeLodingDialog();
		controlDetailsVisible(list);
		// The adapter is attached to the list view only on the first response; later pages just
		// notify it.
		if (pullToRefresh.getAdapter() == null) {
			pullToRefresh.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	private void init() {
		pullToRefresh.setOnRefeshListener(new OnRefeshListener() {

			@Override
			public void onPullUpRefresh() {
				// The page is advanced before the request and is rolled back if the request
				// fails.
				currentPage++;

				getOrders(dataType, currentPage * limit, limit);
			}

			@Override
			public void onPullDownToRefresh() {
				// Clearing before the request empties the visible list while the first page
				// reloads.
				if (list != null && list.size() > 0) {
					list.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				currentPage = 0;
				getOrders(dataType, currentPage * limit, limit);
			}
		});

	}

	private void controlDetailsVisible(List<MyOrderItem> list) {
		// Null or empty input shows the empty-state panel, which is why the failure paths pass
		// null.
		if (list == null || list.size() == 0) {
			fl_orders_details.setVisibility(View.GONE);
			orders_empty_state.setVisibility(View.VISIBLE);
		} else {
			fl_orders_details.setVisibility(View.VISIBLE);
			orders_empty_state.setVisibility(View.GONE);
		}
	}

	public void refeshData() {
		if (list != null && list.size() > 0) {
			list.clear();

		}
		// Relies on the adapter that ProcessData creates on the first response.
		adapter.notifyDataSetChanged();
		currentPage = 0;
		getOrders(dataType, currentPage * limit, limit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_go_home:
			// Stores the isNew flag as true, then sends the finish request through
			// ActivityFinishManager.
			saveIsNewActivity(true);
			ActivityFinishManager.sendActivityFinish(getActivity());
			break;

		default:
			break;
		}
	}

	/**
	 * 设置是否为新的动作状态
	 */
	public void saveIsNewActivity(boolean valIsNewActivity) {
		// Saved under the key "isNewActivity" as a one-entry map whose key is "isNew".
		Map<String, Object> guideMap = new HashMap<String, Object>();
		guideMap.put("isNew", valIsNewActivity);

		SharedPreferencesUtil.saveData(getActivity(), "isNewActivity", guideMap);
	}
}
