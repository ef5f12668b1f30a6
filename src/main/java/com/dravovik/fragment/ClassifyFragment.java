/*
 * Shows a two-pane category browser: a left list of top-level categories and, on the right, a
 * brand image grid and a sub-category grid for the selected category. Selecting a category sends a
 * request through the application's network manager. The reply returns through onViewRefresh,
 * which tells requests apart by comparing URLs. Tapping a grid item slides a detail view of
 * ClassifyMenuLayout in, and onSwitchFinish starts that view's refresh. Back buttons or
 * requestBack slide it out to position 0.
 */
package com.dravovik.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.adapter.ClassifyGridBottomAdapter;
import com.dravovik.adapter.ClassifyGridTopAdapter;
import com.dravovik.adapter.ClassifyListAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseFragment;
import com.dravovik.data.CategoryBrandData;
import com.dravovik.data.CategoryData;
import com.dravovik.data.NetDownData;
import com.dravovik.data.NetResultData;
import com.dravovik.enumaction.ActionEnum;
import com.dravovik.interfacelistener.MessageTarget;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.widget.ClassifyGridView;
import com.dravovik.widget.ClassifyMenuArtView;
import com.dravovik.widget.ClassifyMenuDefalutView;
import com.dravovik.widget.ClassifyMenuLayout;
import com.dravovik.widget.ClassifyMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ClassifyFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
		ClassifyMenuLayout.onSwitchFinish, MessageTarget {
	public static final String TAG = ClassifyFragment.class.getCanonicalName();
	private ListView leftView;
	private ClassifyListAdapter leftAdapter;
	private ClassifyGridTopAdapter rigthTopAdapter;
	private ClassifyGridBottomAdapter rigthBottomAdapter;
	private ClassifyGridView rigthTopGridView, rigthBottomGridView;
	private ScrollView groupView;
	private ClassifyMenuLayout classifyLayout;
	private ClassifyMenuDefalutView classifyMenuDefault;
	private ClassifyMenuArtView classifyArt;
	private ClassifyMenuView classifyMenu;
	private TextView tv_classfiy_txt;
	/** 默认选中的类目 与另一个类目位置一致啊 */
	private int leftFouse = 0;
	/** 左侧数据 列表子数据Map中 列表默认的图标 */
	private int[] leftDefaultImages = { R.drawable.fragment_live_defaule, R.drawable.fragment_fashion_default,
			R.drawable.fragment_food_fefault, R.drawable.fragmen_vowel_default,
			R.drawable.fragment_technology_default, R.drawable.fragment_union_default };

	/** 左侧数据 列表子数据Map中 列表选中的图标 */
	private int[] leftFouseImages = { R.drawable.fragment_live, R.drawable.fragment_fashion,
			R.drawable.fragment_food, R.drawable.fragmen_vowel, R.drawable.fragment_technology,
			R.drawable.fragment_union, };

	/** 是否首次创建 */
	private boolean isFirst;
	/** 视图切换位置 */
	private int mCurentPostion, rigthBottomCurentPostion, rigthTopCurentPostion;

	/** 初始数据类 */
	private CategoryData leftData;
	/** 右侧分类与品牌数据 */
	private CategoryBrandData brandData;
	private IsgoApplication application;
	/**
	 * This is the hosting MainActivity's handler, passed with every network request; the cast in
	 * onCreate requires the fragment to sit in MainActivity.
	 */
	private Handler isHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirst = true;
		application = (IsgoApplication) getActivity().getApplication();
		isHandler=((MainActivity)getActivity()).getHandler();
		// A user change resets the selection to 0, so initLeftData downloads the top-level list
		// for the new user instead of reusing leftData.
		application.setChangeListener(new IsgoApplication.OnUserIdChangeListener() {
			
			@Override
			public void onUserChanged() {
				leftFouse=0;
				initLeftData();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_classify_group_view_layout,
				container, false);
		classifyLayout = (ClassifyMenuLayout) view.findViewById(R.id.fragment_calssify_group_view);
		classifyLayout.setOnSwitchFinish(this);
		// The detail views are added in this order, and onItemClick opens them with setViewIn(1)
		// for the default view and setViewIn(3) for the brand menu, so the order must stay in step
		// with those indices.
		classifyMenuDefault = new ClassifyMenuDefalutView(getActivity(), container);
		classifyArt = new ClassifyMenuArtView(getActivity(), container);
		classifyMenu = new ClassifyMenuView(getActivity(), container);
		classifyLayout.addView(classifyMenuDefault.getContentView());
		classifyLayout.addView(classifyArt.getContentView());
		classifyLayout.addView(classifyMenu.getContentView());
		groupView = (ScrollView) view.findViewById(R.id.fragment_classify_ScrollView);
		tv_classfiy_txt=(TextView) view.findViewById(R.id.fragment_classif__center_text);
		initRigthTopGridView(view);
		initRigthBottomGridView(view);
		initDialog();
		initMenuTopBackView(view);
		// This runs after tv_classfiy_txt is found because initLeftData may call setLeftFouse at
		// once, which writes that text view.
		initLeftListView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		classifyLayout.removeAllViews();
	}

	private void initDialog() {

	}

	/** 初始化左边栏目 */
	private void initLeftListView(View view) {
		leftView = (ListView) view.findViewById(R.id.fragmen_classify_left_list_view);
		leftAdapter = new ClassifyListAdapter(getActivity());
		leftView.setAdapter(leftAdapter);
		leftView.setOnItemClickListener(this);
		initLeftData();
	}

	/** 初始化顶级栏目数据 判断是否有数据 决定网络下载 还是 设定显示数据*/
	public void initLeftData() {
	
		// When leftFouse is 0, the top-level list is fetched; its reply fills the list and calls
		// setLeftFouse(0). Any other value reuses leftData and only re-requests the right-hand
		// data for that category.
		if (leftFouse == 0) {
			NetDownData data = new NetDownData();
			data.setHttpUri(HttpUrl.getCategory(application.getUserId_2()));
			application.getNetWorkManager().netFinalDownLoad(data, ActionEnum.DOWN_LOAD_REFRESH, this,isHandler);
			leftAdapter.setFouseItem(0);
		}else{
			setLeftFouse(leftFouse);	
		}
	}

	/** 设置初始栏目数据 */
	private void setLeftListData(CategoryData data) {
		
		// Null or empty data is ignored, so the previous list and leftData stay in place.
		if(data==null||data.getDatas().getAppCategory().size()<=0){
			return;
		}
		
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		List<Object> fouseListData = new ArrayList<Object>();
		// Index i picks both the default and the highlighted icon, and both arrays hold six
		// entries, so the list relies on at most six categories.
		for (int i = 0; i < data.getDatas().getAppCategory().size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(data.getDatas().getAppCategory().get(i).getTitle(), leftDefaultImages[i]);
			listData.add(map);
			fouseListData.add(leftFouseImages[i]);
		}
		leftAdapter.setClissifyData(listData, fouseListData);
		leftData = data;
	}

	/** 设置默认的高亮栏目 */
	private void setLeftFouse(int fouse) {

		// Nothing is requested until leftData has arrived.
		if (fouse < 0 || fouse > leftAdapter.getCount()||leftData==null) {
			return;
		}

		if (fouse == leftAdapter.getCount() - 1) {
			tv_classfiy_txt.setText("工会福利");
		}else{
			tv_classfiy_txt.setText("分类");
		}
		String httpUrl = HttpUrl.getCategory(application.getUserId_2(),
				leftData.getDatas().getAppCategory().get(fouse).getCategoryid());
		NetDownData data = new NetDownData();
		data.setHttpUri(httpUrl);
		// leftFouse is set before the request because onViewRefresh rebuilds the expected URL from
		// leftFouse to recognise this reply.
		leftFouse = fouse;
		application.getNetWorkManager()
				.netDownLoad(data, ActionEnum.DOWN_LOAD_REFRESH, this,isHandler, 5);
	}

	/** 设置返回键监听顶层栏目 */
	private void initMenuTopBackView(View view) {
		view.findViewById(R.id.details_activity_back).setOnClickListener(this);
		view.findViewById(R.id.details_activity_art_back).setOnClickListener(this);
		view.findViewById(R.id.details_activity_menu_back).setOnClickListener(this);
	}

	/** 底部栏目 */
	private void initRigthBottomGridView(View view) {
		rigthBottomGridView = (ClassifyGridView) view.findViewById(R.id.fragment_classify_rigth_bottom_gridview);
		rigthBottomAdapter = new ClassifyGridBottomAdapter(getActivity());
		rigthBottomGridView.setAdapter(rigthBottomAdapter);
		rigthBottomGridView.setOnItemClickListener(this);
	}

	/** 顶部品牌 */
	private void initRigthTopGridView(View view) {
		rigthTopGridView = (ClassifyGridView) view.findViewById(R.id.fragment_classify_rigth_top_gridview);
		rigthTopAdapter = new ClassifyGridTopAdapter(getActivity());
		rigthTopGridView.setAdapter(rigthTopAdapter);
		rigthTopGridView.setOnItemClickListener(this);
	}

	/** 设置右边栏目 */
	private void setRigthData(CategoryBrandData data) {
		// brandData is kept so that onItemClick and onSwitchFinish can read the brand title and
		// category ID at a tapped position.
		brandData = data;
		setRigthBottomGridData(data.getDatas().getAppCategory());
		setRigthTopGridData(data.getDatas().getAppBrands());
	}

	/** 底部 */
	private void setRigthBottomGridData(List<CategoryBrandData.HttpCategoryData> appCategory) {
		rigthBottomAdapter.setClissifyData(appCategory);
		groupView.setScrollY(0);
	}

	/** 顶部 */
	private void setRigthTopGridData(List<CategoryBrandData.HttpBrandData> appBrands) {
		List<Object> listData = new ArrayList<Object>();
		for (int i = 0; i < appBrands.size(); i++) {
			listData.add(HttpUrl.getBitmapUrl(appBrands.get(i).getPiclink1()));
		}
		rigthTopAdapter.setClissifyData(listData);
		groupView.setScrollY(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		if (parent == leftView) {
			leftAdapter.setFouseItem(position, view);
			leftView.setSelection(position);

			// The grids are cleared and a new request is sent only when a different category is
			// tapped; tapping the current one only re-highlights it.
			if (leftFouse != position) {
				rigthTopAdapter.recycle();
				rigthBottomAdapter.recycle();
				setLeftFouse(position);
			}
			leftFouse = position;
		} else if (parent == rigthTopGridView) {
			LogUtil.d(TAG, " rigthTopGridView position" + position);
			// The position is stored before the animation check, so onSwitchFinish reads the right
			// item. A tap during a running slide opens nothing.
			rigthTopCurentPostion = position;
			if (classifyLayout.isAminFinish()) {
				String classifyDefaultText = brandData.getDatas().getAppBrands().get(position).getTitle();
				classifyMenu.setTopCenterText(classifyDefaultText);
				classifyLayout.setViewIn(3);
				classifyMenu.requestLayout(leftFouse+1);
			}
		} else if (parent == rigthBottomGridView) {
			LogUtil.d(TAG, " rigthBottomGridView position" + position);
			rigthBottomCurentPostion = position;
			if (classifyLayout.isAminFinish()) {
				ClassifyGridBottomAdapter.ClassListHord hord = (ClassifyGridBottomAdapter.ClassListHord) view.getTag();
				String classifyDefaultText = hord.calssifyTextView.getText().toString();
				classifyMenuDefault.setTopCenterText(classifyDefaultText);
				classifyLayout.setViewIn(1);
				classifyMenuDefault.requestLayout(leftFouse+1);
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.details_activity_back:
			classifyLayout.setViewOut(0);
			break;
		case R.id.details_activity_menu_back:
			classifyLayout.setViewOut(0);
			break;
		case R.id.details_activity_art_back:
			classifyLayout.setViewOut(0);
			break;
		}

	}

	@Override
	public void onSwitchFinish(ViewGroup groupView, View contentView, int postion) {
		LogUtil.d(TAG, " switch postion : " + postion);
		mCurentPostion = postion;
		// The groupView parameter here is the switching layout, not the ScrollView field. Each
		// branch refreshes the view that became visible, using positions stored by onItemClick.
		// Reaching child 0 clears isRequestBack and calls initLeftData.
		if (contentView == classifyMenuDefault.getContentView()) {
			classifyMenuDefault.startRefresh(brandData.getDatas().getAppCategory()
					.get(rigthBottomCurentPostion).getCategoryid(), "");
		} else if (contentView == groupView.getChildAt(0)) {
			isRequestBack = false;
			initLeftData();
		} else if (contentView == classifyArt.getContentView()) {
			classifyArt.startRefresh();
		} else if (contentView == classifyMenu.getContentView()) {
			classifyMenu.startRefresh(brandData.getDatas().getAppBrands().get(rigthTopCurentPostion)
					.getTitle(), HttpUrl.SEARCH_SOLD_DESC);
		}
	}

	@Override
	public void onViewLoadMore(NetResultData result) {

	}

	@Override
	public void onViewRefresh(NetResultData result) {

		// Code 0 shows a timeout toast, 2 a disconnect toast, 3 carries the response body, and 4
		// means success without data and is only logged; other codes are ignored.
		if (result != null) {
			switch (result.getResultCode()) {
			case 0:
				// 超时
				ActivityUtils.toastShow(getActivity(),
						getResources().getString(R.string.http_service_error_timeout));
				break;
			case 2:
				ActivityUtils.toastShow(getActivity(),
						getResources().getString(R.string.http_service_error_disconnect));
				break;
			case 3:
				// The plain category URL marks the top-level list, which is loaded before the
				// first category is requested. A brand reply counts only if its URL matches the
				// category now at leftFouse. For example, if item 2 and then item 3 are tapped
				// before item 2's reply arrives, that reply fails the match and is dropped. Both
				// URLs contain the current user ID, so replies for a previous user are dropped
				// too.
				if (HttpUrl.getCategory(application.getUserId_2()).equals(result.getHttpUrl())) {
					CategoryData data = ActivityUtils.getT(((String) result.getResult()),
							CategoryData.class);
					setLeftListData(data);
					setLeftFouse(0);
				}else if(leftData!=null){
					if(HttpUrl.getCategory(application.getUserId_2(),
							leftData.getDatas().getAppCategory().get(leftFouse).getCategoryid()).equals(result.getHttpUrl())){
						CategoryBrandData brandData = ActivityUtils.getT(((String) result.getResult()),
								CategoryBrandData.class);
						setRigthData(brandData);	
					}
				}
				break;
			case 4:
				LogUtil.d(TAG,
						getResources().getString(
								R.string.http_service_error_success_no_data));
				break;
			}
		}

	}

	@Override
	public void onViewDownLoad(NetResultData result) {
		if (result != null) {
			switch (result.getResultCode()) {
			case 0:
				// 超时
				ActivityUtils.toastShow(getActivity(),
						getResources().getString(R.string.http_service_error_timeout));
				break;
			case 2:
				ActivityUtils.toastShow(getActivity(),
						getResources().getString(R.string.http_service_error_disconnect));
				break;
			case 3:
				if (HttpUrl.getCategory(application.getUserId_2()).equals(result.getHttpUrl())) {
				
				}
				break;
			case 4:
				LogUtil.d(TAG,getResources().getString(R.string.http_service_error_success_no_data));
				break;
			}
		}
	}
	/** 请求撤销 */
	private boolean isRequestBack;
	public boolean requestBack() {

		// Returns true when the fragment consumes the back press. While a slide-out is pending,
		// presses are swallowed. At position 0, false lets the host handle the press. Otherwise
		// the detail view slides out, and the flag stays set until onSwitchFinish reaches child 0.
		if (isRequestBack) {
			return true;
		} else if (mCurentPostion == 0) {
			return false;
		} else {
			isRequestBack = true;
			classifyLayout.setViewOut(0);
		}
		return true;
	}
}
