/*
 * Loads one type of appointment into a pull-to-refresh list in pages of 10, taking the type from
 * the msg argument. Pull-down and refeshData restart from page 0 with a cleared list, and pull-up
 * requests the next page. Each response is appended to the list. When nothing is loaded, the empty
 * layout replaces the list and shows a no-data or network message.
 */
package com.dravovik.appointment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.AppointmentAdapter;
import com.dravovik.bean.ApponitmentList;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.widget.MyListFragment;
import com.dravovik.widget.MyRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AppointmentFragment extends MyListFragment{
	private AppointmentAdapter adapter;
	private int dataType;//所显示数据的类型
	private List<ApponitmentList.Appointment> list;
	private MyRefreshListView pullToRefresh;
	private FrameLayout fl_appointment_details;//显示预约进度详情
	private LinearLayout ll_empty_layout;// 显示暂无数据等布局
	private TextView tv_empty_details;//无数据状态下显示信息的text
	private final String NO_DATA="暂无数据!";
	private final String NET_ERROR="网络连接失败,请检查!";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.appointment_list_fragment_content, null);
		fl_appointment_details = (FrameLayout) view.findViewById(R.id.fl_appointment_details);
		ll_empty_layout = (LinearLayout) view.findViewById(R.id.appointment_empty_layout);
		tv_empty_details = (TextView) view.findViewById(R.id.tv_empty_details);
		return view;
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle=getArguments();
		if(bundle!=null){
			// Without arguments dataType stays 0, the submitted type used by
			// AppointmentClientActivity.
			dataType=bundle.getInt("msg");
		}
		initPullToRefesh();
		initData();
	}

	public void refeshData(){
		if(list!=null&&list.size()>0){
			// Clearing the list and notifying the adapter first leaves the view empty until the
			// first page arrives.
			list.clear();
			if(adapter!=null)
				adapter.notifyDataSetChanged();
		}
		currentPage =0;
		getData(dataType,currentPage*limit,limit);
	}
	private void initData() {
		list = new ArrayList<ApponitmentList.Appointment>();
		currentPage =0;
		getData(dataType,currentPage*limit,limit);
	}


	private int currentPage = 0;
	private int limit = 10;

	private void initPullToRefesh() {
		pullToRefresh = getListView();
		pullToRefresh.setOnRefeshListener(new MyRefreshListView.OnRefeshListener() {

			@Override
			public void onPullUpRefresh() {
				// Pull-up advances the page before requesting, so page 2 asks for offset 20 with
				// limit 10.
				currentPage ++;
				getData(dataType,currentPage*limit,limit);
			}

			@Override
			public void onPullDownToRefresh() {
				refeshData();
			}
		});
	}
	private void getData(final int data_type,int start,int limit){
		if(!NetWorkUtils.isNetworkConnected(getActivity())){
			pullToRefresh.complateRefesh(false);
			// The page is stepped back on failure so the next pull-up asks for the same offset
			// again.
			if(currentPage>0) currentPage--;
			// Passing null instead of list shows the empty layout with the network message even
			// when earlier pages are already displayed.
			controlEmptyVisible(null, NET_ERROR);
		}else{
			DialogUtils.showLodingDialog(getActivity());
			AppointmentManager.getInstance(getActivity()).getAppointmentList(
					data_type,start,limit,new MyOkHttpUtils.OkCallBack() {
						@Override
						public void onSucess(String result) {
							DialogUtils.closeLodingDialog();;
							Gson gson=new Gson();
							ApponitmentList apponitmentList=gson.fromJson(result, ApponitmentList.class);
							// A flag containing I0001 sends the data to processData. Any other
							// flag stops loading: with nothing loaded it shows the no-data layout,
							// otherwise it passes true to complateRefesh.
							if(apponitmentList.flag.contains("I0001")){
								pullToRefresh.complateRefesh(false);
								processData(apponitmentList.datas);
							}else{
								if(list.size()==0){
									pullToRefresh.complateRefesh(false);
									controlEmptyVisible(list, NO_DATA);
								}else{
									pullToRefresh.complateRefesh(true);
								}
								}
		
						}

						@Override
						public void onFaile(Exception e) {
							pullToRefresh.complateRefesh(false);
							if(currentPage>0) currentPage--;
							// Unlike the no-network case, this passes the current list, so pages
							// already shown stay visible and the message appears only if nothing
							// was loaded.
							controlEmptyVisible(list, NET_ERROR);
							DialogUtils.closeLodingDialog();;
						
						}
					});
		}
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the loading dialog so it does not stay on screen after the view is gone while a
		// request is still pending.
		DialogUtils.closeLodingDialog();;
	}
	private void processData(List<ApponitmentList.Appointment> aList){
		// A null datas list is ignored, leaving the list and the empty layout as they were.
		if(aList!=null){
				list.addAll(aList);
				// The adapter is created and attached once and then shares the same list, so later
				// pages only need a notify.
				if(adapter==null)
				adapter=new AppointmentAdapter(getActivity());
				adapter.setDate(list);
				if(pullToRefresh.getAdapter()==null)
					pullToRefresh.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				controlEmptyVisible(list, NO_DATA);
			}
		}
	private void controlEmptyVisible(List<ApponitmentList.Appointment> list, String details){
		if(list == null ||list.size()==0){
			fl_appointment_details.setVisibility(View.GONE);
			ll_empty_layout.setVisibility(View.VISIBLE);
			tv_empty_details.setText(details);
		}else{
			fl_appointment_details.setVisibility(View.VISIBLE);
			ll_empty_layout.setVisibility(View.GONE);
			}
		}
	}
