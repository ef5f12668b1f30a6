/*
 * Runs a product search screen: the typed keyword has all whitespace removed, is saved to history
 * and is turned into a search URL that the application's network manager downloads. Results come
 * back through ItemSearchActivityHandler into onRefreshFinish for the first page and onLoadFinish
 * for later pages. The default, sales, price and category tabs go through switchSearchView, which
 * recolours the tab labels, rotates the arrow icons and restarts the search with a new sort field
 * or category id. searchText, category_id and sort_field describe the current query, downData
 * carries its paging offset, and productNos holds product numbers in grid order so a tapped cell
 * can open its detail page. An empty result shows a recommended-products grid, and a network
 * failure shows a status panel whose retry button replays the last tab.
 */
package com.dravovik.isgoshoping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.SearchHistoryAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.data.CategoryData;
import com.dravovik.data.NetDownData;
import com.dravovik.data.NetResultData;
import com.dravovik.data.SearchData;
import com.dravovik.data.SearchShopGridData;
import com.dravovik.data.ServiceResult;
import com.dravovik.enumaction.ActionEnum;
import com.dravovik.handler.ItemSearchActivityHandler;
import com.dravovik.interfacelistener.ImageChangeListener;
import com.dravovik.interfacelistener.ItemSearchActivityListener;
import com.dravovik.manager.NetWorkManager.onDownLoadFinish;
import com.dravovik.manager.NetWorkManager.onDownRunnable;
import com.dravovik.timer.FlashTimerTask;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.AnimUtils;
import com.dravovik.utils.AnimUtils.OnAnimFinishListener;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.MyOkHttpUtils.OkCallBack;
import com.dravovik.utils.SharedPreferencesUtil;
import com.dravovik.widget.MenuPopupWindow;
import com.dravovik.widget.MenuPopupWindow.ItemClickListener;
import com.dravovik.widget.PromptDialog;
import com.dravovik.widget.PullToRefreshLayout;
import com.dravovik.widget.PullToRefreshLayout.OnRefreshListener;
import com.dravovik.widget.SearchNothingGridView;
import com.dravovik.widget.SearchNotingView;
import com.dravovik.widget.SearchShopGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 商品搜索
 */
public class ItemSerachActivity extends BaseActivity implements
		ItemSearchActivityListener, OnTouchListener, OnEditorActionListener,
		OnRefreshListener, ItemClickListener, ImageChangeListener,
		OnItemClickListener, TextWatcher {
	/**
	 * 当前类的日志打印
	 */
	public static final String TAG = ItemSerachActivity.class
			.getCanonicalName();

	/**
	 * 数据存储区域的文件名称
	 */
	public static final String FILENAME = "ItemSerachActivity";

	/**
	 * 网络超时的情况
	 */
	public static final int NET_WORK_TIME_OUT = 0;

	/**
	 * 网络连接中断的情况
	 */
	public static final int NET_WORK_DISCONNECT = 1;

	/**
	 * 搜索结果为0的情况
	 */
	public static final int NET_WORK_SEARCH_NOTHING = 2;

	/**
	 * 搜索成功之后页面显示的情况
	 */
	public static final int SEARCH_GRIDVIEW_SHOW = 3;

	/**
	 * 单次向服务器下载数据的个数
	 */
	public static final int DOWNNUMBERSIZE = 20;
	/**
	 * 保存的历史数据数量
	 */
	public static final int HISTORY_COUNT = 10;

	/**
	 * 商品搜索的输入控件
	 */
	private EditText inputText;

	/**
	 * 商品搜索结果显示的View
	 */
	private SearchShopGridView gridView;

	/**
	 * 下拉刷新，上啦加载的控件
	 */
	private PullToRefreshLayout refreshLayout;

	/**
	 * 网络异常所显示的信息View
	 */
	private View netStatueLayout;

	/**
	 * 网络异常显示信息的TextView
	 */
	private TextView searchStatueView;

	/**
	 * 网络异常重试的按钮
	 */
	private Button searchAgainView;

	/**
	 * 当前的网络状况，此变量主要用户切换网络状况的时候重新显示的问题
	 */
	private int curentStatue = -1;

	/**
	 * 管理输入法的类
	 */
	private InputMethodManager imm;

	/**
	 * 获取商品数据的对象
	 */
	private NetDownData downData;

	/**
	 * 在运行的时候所需要的数据对象
	 */
	private static ItemSearchActivityHandler isHandler;

	/**
	 * Loading dialog shown just before each first-page search download starts and dismissed in
	 * onRefreshFinish; one instance is reused.
	 */
	private PromptDialog proDialog;

	/**
	 * 搜索的关键字
	 */
	private String searchText = "";

	/**
	 * 当前搜索的商品种类
	 */
	private String category_id = "";

	/**
	 * 搜索的商品排序
	 */
	private String sort_field = "";
	/**
	 * 对于输入框是否是中点状态
	 */
	private boolean isFouse = false;

	/**
	 * 当前的应用对象
	 */
	private IsgoApplication application;

	/**
	 * 当前item的点击事件 默认是0：默认的选中控件 1：销量的选中控件 2：价格的选中控价 3：分类选中的控价
	 */
	private int curentPostion;

	/**
	 * 泡窗控件
	 */
	private MenuPopupWindow popupWindow;

	/**
	 * menu选择的菜单项
	 */
	private int popupPostion;

	/**
	 * 当前分类控件
	 */
	private CategoryData categoryData;

	/**
	 * VIEW中部显示的区域, 菜单选择到的控价位置选中控件
	 */
	private View fouseView;

	/**
	 * popupWindows中分类控件的变化的内容集合数据
	 */
	private List<String> popupTexts;

	/**
	 * 历史视图
	 */
	private ListView historyListView;

	/**
	 * Holds the history strings. The footer row sits at the index equal to getCount(), and
	 * onItemClick uses that index to recognise the clear-all tap.
	 */
	private SearchHistoryAdapter historyAdapter;

	/**
	 * 历史记录区域的view
	 */
	private View historyView;

	/**
	 * 查询不到搜得结果的时候底部的热键显示View
	 */
	private SearchNothingGridView nothingGridView;

	/**
	 * Container of the empty-result area, refreshed after the recommended products arrive in
	 * searchHotShop.
	 */
	private SearchNotingView nothingLayoutView;

	/**
	 * Timer task built from a delay value, isHandler and an action. initInputView creates one with
	 * 100 and EDIT_INPUT_FINISH, and startSearch replaces it with 200 and EDIT_INPUT_HIDE while
	 * the keyboard is active.
	 */
	private FlashTimerTask inputTask;

	/**
	 * Footer row added to the history list; it is hidden whenever the adapter has no history to
	 * clear.
	 */
	private View footerHistoryView;

	/**
	 * 是否是按销量进行商品查询的
	 */
	private boolean isSoldSort;
	/**
	 * 是否是按价格进行商品查询的
	 */
	private boolean ispriceSort;

	/**
	 * 当前搜索
	 */
	private List<String> productNos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the init calls matters: initInputView creates isHandler before
		// initPopupText posts its category result through it, and the dialog, status and grid
		// views must exist before any search or status switch touches them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_search_2);
		application = (IsgoApplication) getApplication();
		// Created before any result can append to it, because getSearchShopGrid adds to this list
		// on every page.
		productNos = new ArrayList<String>();
		initDialog();
		initInputView();
		initNetView();
		initGridView();
		initPopupText();
		initNothing();
		initHistoryListView();
	}

	/**
	 * 显示历史纪录的控件
	 * 
	 * @param visibility
	 *            是否可视化
	 */
	private void switchHistoryView(int visibility) {
		// Showing history reloads the stored list and hides every result, status and empty-result
		// view, so only the history is visible. Hiding it restores the panel of the last recorded
		// status.
		historyView.setVisibility(visibility);
		if (visibility == View.VISIBLE) {
			initHistoryListData();
			switchNothing(View.GONE);
			findViewById(R.id.activity_item_search_group_layout)
					.setVisibility(View.GONE);
			netStatueLayout.setVisibility(View.GONE);
			searchStatueView.setText(getResources().getText(
					R.string.item_activity_search_nothing));
			searchAgainView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
		} else {
			// Before the first search curentStatue is -1, which no case matches, so only the
			// empty-result area is hidden and the other views keep their state.
			switchSearchStatue(curentStatue);
		}
	}

	/**
	 * The footer is added before setAdapter, so it takes the index just past the last history
	 * entry, which is the index onItemClick treats as clear history.
	 */
	private void initHistoryListView() {
		historyView = findViewById(R.id.search_activity_history_layout_view);
		historyListView = (ListView) findViewById(R.id.search_activity_history_layout_list_view);
		historyAdapter = new SearchHistoryAdapter(this);
		footerHistoryView = LayoutInflater.from(this).inflate(
				R.layout.history_list_view_bottom, null);
		historyListView.addFooterView(footerHistoryView);
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(this);
	}

	private void initHistoryListData() {
		// 历史记录的集合
		Map<String, ?> map = SharedPreferencesUtil.getmapInfo(this, FILENAME);
		if (map != null && map.size() > 0) {
			List<String> historyData = new ArrayList<String>();
			for (int i = 0; i < map.size(); i++) {
				historyData.add((String) map.get(i + ""));
			}
			// When storage is empty or missing, the adapter keeps whatever list it already holds.
			if (historyData.size() > 0) {
				historyAdapter.setHistoryData(historyData);
			}
		}

		// The clear-all footer is shown only when there is history to clear.
		if (historyAdapter.getHistoryData().size() <= 0) {
			footerHistoryView.setVisibility(View.GONE);
		} else {
			footerHistoryView.setVisibility(View.VISIBLE);
		}
	}

	private void initNothing() {
		// The recommended grid uses the same image-loading and item-click callbacks as the main
		// grid; onItemClick tells the two apart by comparing the parent view.
		nothingGridView = (SearchNothingGridView) findViewById(R.id.activity_search_nothing_gridview);
		nothingGridView.setOnImageViewchangeListener(this);
		nothingGridView.setOnItemClickListener(this);
		nothingLayoutView = (SearchNotingView) findViewById(R.id.activity_item_search_nothing_searchNotingView);
	}

	/**
	 * 显示热门推荐的控价
	 * 
	 * @param visibility
	 */
	public void switchNothing(int visibility) {
		// Toggles the whole empty-result container, including the recommended grid, through its
		// layout id.
		findViewById(R.id.activity_item_search_nothing_layout).setVisibility(
				visibility);
	}

	/**
	 * 初始化网络提示dialog
	 */
	private void initDialog() {
		/**
		 * 网络状况的dialog展示内容
		 */
		proDialog = new PromptDialog(this);
		// The message is set once here, because the same dialog is shown for every search.
		proDialog.setShowMessage(getResources().getString(
				R.string.network_dialog_loading));
	}

	/**
	 * grideView控件的初始化
	 */
	private void initGridView() {
		// A pull-down goes to onRefresh, which finishes at once, and a pull-up goes to onLoadMore,
		// which fetches the next page.
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.activity_item_search_refresh_layout);
		gridView = (SearchShopGridView) findViewById(R.id.activity_item_search_gridview);
		gridView.setOnImageViewchangeListener(this);
		gridView.setOnItemClickListener(this);
		refreshLayout.setOnRefreshListener(this);
	}

	private void initInputView() {
		inputText = (EditText) findViewById(R.id.activity_item_search_input);
		inputText.setOnTouchListener(this);
		inputText.setFocusableInTouchMode(true);
		// isHandler is static. It receives the download results and timer actions for this screen
		// and must exist before initPopupText and any search use it.
		isHandler = new ItemSearchActivityHandler(this);
		inputText.addTextChangedListener(this);
		inputText.setOnEditorActionListener(this);
		inputTask = new FlashTimerTask(100, isHandler,
				ActionEnum.EDIT_INPUT_FINISH);
		// The timer is started as soon as the screen opens, with delay 100 and the
		// EDIT_INPUT_FINISH action.
		inputTask.start();
		/**
		 * 取消操作的执行
		 */
		findViewById(R.id.activity_item_search_cancle).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cancel button acts in three steps. While the keyboard is up and the
						// field has focus, it only hides the keyboard. Otherwise, if history is
						// showing, it hides the history and returns to the results. Otherwise it
						// closes the activity. The flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive() && isFouse) {
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 2);
							isFouse = false;
						} else if (!isFouse && historyView.getVisibility() == View.VISIBLE) {
							switchHistoryView(View.GONE);
						} else {
							finish();
						}
					}
				});
		// The field starts empty, so only the left search icon is shown.
		setRigthDrawableVisibile(false);
	}

	/**
	 * 显示popupWindow
	 * 
	 * @param view
	 */
	private void showPopupWindow(View view) {
		// The popup is created lazily on the first category tap and anchored to the tapped view.
		if (popupWindow == null) {
			popupWindow = new MenuPopupWindow(this, view);
			popupWindow.setOnItemClickListener(this);
		}
		// Texts are filled only when the popup has none and the category list has already arrived.
		// If the popup opens before the download finishes, initPopupText's callback pushes the
		// texts, but only while the popup is showing.
		if (popupWindow.getPupupText().size() <= 0 && popupTexts != null) {
			popupWindow.setContentTexts(popupTexts);
		}
		if (!popupWindow.isShowing()) {
			popupWindow.showWindow();
		}
	}

	/**
	 * 分类选择的下载任务，当分类列表加载完成之后更新弹出的popupwindow的列表数据
	 */
	private void initPopupText() {
		// Downloads the category list once at startup. The parsing and the popup updates are
		// posted to isHandler so the views are changed on the thread that handler runs on.
		NetDownData menuDownData = new NetDownData();
		menuDownData.setHttpUri(HttpUrl.getCategory(application.getUserId_2()));
		application.getNetWorkManager().netDownLoad(menuDownData,
				new onDownLoadFinish() {

					@Override
					public boolean onDownPerpare(String httpKey,
							int actionCode) {
						return true;
					}

					@Override
					public void onDownLoadFinish(
							NetDownData netDownData,
							final NetResultData result, int actionCode) {
						isHandler.post(new Runnable() {

							@Override
							public void run() {
								if (result != null) {
									categoryData = ActivityUtils.getT(
											(String) result.getResult(),
											CategoryData.class);
									if (categoryData != null) {
										if (popupTexts == null) {
											popupTexts = new ArrayList<String>();
										}
										// Clearing before the refill keeps a repeated download
										// from duplicating the entries.
										popupTexts.clear();
										// Index 0 is the default entry and indexes 1..n are the
										// category titles, so popup position p maps to
										// getAppCategory().get(p - 1) in onItemClick. With
										// categories A and B the texts are [default, A, B], and
										// tapping index 2 searches B's id.
										popupTexts.add(getResources()
												.getString(
														R.string.item_activity_search_default));
										for (int i = 0; i < categoryData
												.getDatas().getAppCategory()
												.size(); i++) {
											popupTexts.add(categoryData
													.getDatas()
													.getAppCategory().get(i)
													.getTitle());
										}
										if (popupWindow != null
												&& popupWindow.isShowing()) {
											popupWindow
													.setContentTexts(popupTexts);
										}
									}
								}
							}
						});
					}
				});
	}

	/**
	 * 初始化网络异常的控件
	 */
	private void initNetView() {
		// Status panel views; switchSearchStatue and switchHistoryView set their text and
		// visibility.
		netStatueLayout = findViewById(R.id.activity_search_statue_layout);
		searchStatueView = (TextView) findViewById(R.id.activity_item_search_network_statue_text);
		searchAgainView = (Button) findViewById(R.id.activity_item_search_network_statue_button);
	}

	@SuppressWarnings("deprecation")
	private void setRigthDrawableVisibile(boolean isVisibile) {
		// 左侧图片控制
		if (inputText != null) {
			// The left search icon is kept in every case, and the right clear icon is added only
			// when isVisibile is true. setCompoundDrawables draws with the drawables' existing
			// bounds, so the bounds are set first from each drawable's minimum size.
			Drawable nav_up_left = getResources().getDrawable(
					R.drawable.activity_item_search_start);
			nav_up_left.setBounds(0, 0, nav_up_left.getMinimumWidth(),
					nav_up_left.getMinimumHeight());

			if (isVisibile) {
				Drawable nav_up = getResources().getDrawable(
						R.drawable.activity_item_search_cancle);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
						nav_up.getMinimumHeight());
				// 添加上右侧的图片
				inputText.setCompoundDrawables(nav_up_left, null, nav_up, null);
			} else {
				// 直接删除上右侧的图片
				inputText.setCompoundDrawables(nav_up_left, null, null, null);
			}
		}
	}

	/**
	 * TOUCH事件，显示历史数据
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Index 0 of getCompoundDrawables is the left drawable and index 2 is the right one;
			// the right one is present only while the field has text.
			Drawable leftImage = inputText.getCompoundDrawables()[0];
			Drawable rigthImage = inputText.getCompoundDrawables()[2];
			// A touch whose X lies past width minus right padding minus the icon width counts as a
			// tap on the clear icon. With width 600, padding 20 and an icon 40 wide, any X above
			// 540 clears the text and shows the history.
			if (rigthImage != null
					&& (event.getX() > (inputText.getWidth()
							- inputText.getPaddingRight() - rigthImage
							.getIntrinsicWidth()))) {
				inputText.setText("");
				switchHistoryView(View.VISIBLE);
			} else if (leftImage != null
					&& event.getX() < leftImage.getIntrinsicWidth()
					&& event.getX() > 0) {
				// 点击左侧图标时不显示历史记录
			} else {
				switchHistoryView(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		// Every touch on the field marks it focused; the cancel button reads this flag to decide
		// whether to hide the keyboard first.
		isFouse = true;
		// Activity.onTouchEvent normally returns false, so the EditText still handles the touch
		// for focus and cursor placement.
		return super.onTouchEvent(event);
	}

	/**
	 * 重写返回键的执行方法
	 */
	@Override
	public void onBackPressed() {
		// Back first closes the history panel and only leaves the screen when no history is
		// showing.
		if (historyView.getVisibility() == View.VISIBLE) {
			switchHistoryView(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * xml文件中的控件点击所执行的方法
	 * 
	 * @param view
	 */
	public void onClickListen(View view) {
		// Click handler named in the layout XML. The default, sales and price tabs act only while
		// the result grid is visible.
		switch (view.getId()) {
		case R.id.item_activity_search_default_view:
			if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
				isSoldSort = false;
				ispriceSort = false;
				curentPostion = 0;
				switchSearchView(0, "", "");
			}
			break;
		case R.id.item_activity_search_sales_view:
			if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
				curentPostion = 1;
				ispriceSort = false;
				String sales = "";
				// isSoldSort is set by onRefreshFinish after an ascending sales search, so a
				// second tap asks for descending and a third asks for ascending again. If the
				// sales arrow is already the focused view, only the arrow rotates and switchAnim
				// starts the search, and the tab switch is skipped.
				if (isSoldSort) {
					sales = HttpUrl.SEARCH_SOLD_DESC;
					// 向上的状态
					if (fouseView != null
							&& fouseView == findViewById(R.id.item_activity_search_sales_img)) {
						switchAnim(findViewById(R.id.item_activity_search_sales_img),
								true, sales);
						break;
					}
				} else {
					sales = HttpUrl.SEARCH_SOLD_ASC;
					if (fouseView != null
							&& fouseView == findViewById(R.id.item_activity_search_sales_img)) {
						switchAnim(findViewById(R.id.item_activity_search_sales_img),
								false, sales);
						break;
					}
				}
				switchSearchView(1, "", sales);
			}
			break;
		case R.id.item_activity_search_price_view:
			if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
				curentPostion = 2;
				isSoldSort = false;
				String price = "";
				LogUtil.d(TAG, "ispriceSort : " + ispriceSort);
				// The price toggle uses ispriceSort in the same way. Tracing it: the first tap
				// sends PRICE_ASC, the result sets the flag, the next tap sends PRICE_DESC, and
				// that result clears the flag.
				if (ispriceSort) {
					price = HttpUrl.SEARCH_PRICE_DESC;
					if (fouseView != null
							&& fouseView == findViewById(R.id.item_activity_search_price_img)) {
						switchAnim(findViewById(R.id.item_activity_search_price_img),
								true, price);
						break;
					}
				} else {
					price = HttpUrl.SEARCH_PRICE_ASC;
					if (fouseView != null
							&& fouseView == findViewById(R.id.item_activity_search_price_img)) {
						switchAnim(findViewById(R.id.item_activity_search_price_img),
								false, price);
						break;
					}
				}
				switchSearchView(2, "", price);
			}
			break;
		case R.id.item_activity_search_classify_view:
			// The category tab resets both sort flags, selects its tab and opens the popup. The
			// choice made in the popup starts the filtered search.
			isSoldSort = false;
			ispriceSort = false;
			curentPostion = 3;
			switchSearchView(3, "", "");
			showPopupWindow(view);
			break;
		case R.id.activity_item_search_network_statue_button:
			// Retry replays the tab recorded in curentPostion. Case 3 replays the last searched
			// category id.
			switch (curentPostion) {
			case 0:
				onClickListen(findViewById(R.id.item_activity_search_default_view));
				break;
			case 1:
				onClickListen(findViewById(R.id.item_activity_search_sales_view));
				break;
			case 2:
				onClickListen(findViewById(R.id.item_activity_search_price_view));
				break;
			case 3:
				itemStartSearch(category_id, "");
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * 类型的动画
	 * 
	 * @param view
	 * @param isDown
	 */
	private void switchAnim(View view, boolean isDown, final String sort) {
		// isDown picks the down rotation and the down-arrow image, otherwise the up rotation and
		// the up image. The search starts only when the rotation ends, and it passes an empty
		// category, so a sort toggle drops any category filter.
		if (isDown) {
			AnimUtils.rotateAnim(this, view,
					R.anim.item_search_spinner_down_rotate,
					new OnAnimFinishListener() {
						@Override
						public void onAnimFinish(View view) {
							((ImageView) view)
									.setImageResource(R.drawable.activity_item_search_spinner_fouse_down);
							itemStartSearch("", sort);
						}
					});
		} else {
			AnimUtils.rotateAnim(this, view,
					R.anim.item_search_spinner_up_rotate,
					new OnAnimFinishListener() {
						@Override
						public void onAnimFinish(View view) {
							((ImageView) view)
									.setImageResource(R.drawable.activity_item_search_spinner_up);
							itemStartSearch("", sort);
						}
					});
		}
	}

	/**
	 * 切换商品搜索的方式，相对应的font也要发生响应的变化该方法只针对xml中布局相对固定的页面的变化，不包含动画的变化， 在每次面板重新加载的时候
	 * 会自动切换到默认面板，也就是进行默认模块的选中
	 * 
	 * @param index
	 *            需要提现哪个面板
	 */
	private void switchSearchView(int index, String category_id,
			String sort_field) {
		// All four labels are reset to the default colour before the chosen one is highlighted. An
		// index outside 0 to 3 only logs. The category_id and sort_field parameters shadow the
		// fields and are passed through unchanged.
		if (index <= 3 && index >= 0) {
			((TextView) findViewById(R.id.item_activity_search_default_text))
					.setTextColor(getResources().getColor(
							R.color.item_activity_search_default));
			((TextView) findViewById(R.id.item_activity_search_classify_text))
					.setTextColor(getResources().getColor(
							R.color.item_activity_search_default));
			((TextView) findViewById(R.id.item_activity_search_price_text))
					.setTextColor(getResources().getColor(
							R.color.item_activity_search_default));
			((TextView) findViewById(R.id.item_activity_search_sales_text))
					.setTextColor(getResources().getColor(
							R.color.item_activity_search_default));
			switch (index) {
			case 0:
				((TextView) findViewById(R.id.item_activity_search_default_text))
						.setTextColor(getResources().getColor(
								R.color.item_activity_search));
				// The default tab has no arrow, so it passes null. The focused arrow is rotated
				// back, and the search runs only if an arrow was focused.
				switchFouseView(null, true, category_id, sort_field);
				break;
			case 1:
				((TextView) findViewById(R.id.item_activity_search_sales_text))
						.setTextColor(getResources().getColor(
								R.color.item_activity_search));
				switchFouseView(
						findViewById(R.id.item_activity_search_sales_img),
						true, category_id, sort_field);
				break;
			case 2:
				((TextView) findViewById(R.id.item_activity_search_price_text))
						.setTextColor(getResources().getColor(
								R.color.item_activity_search));
				switchFouseView(
						findViewById(R.id.item_activity_search_price_img),
						true, category_id, sort_field);
				break;
			case 3:
				((TextView) findViewById(R.id.item_activity_search_classify_text))
						.setTextColor(getResources().getColor(
								R.color.item_activity_search));
				// The first category tap has no popup yet, so it searches without a filter. Later
				// taps only move the focus, and the popup choice performs the search.
				if (popupWindow == null) {
					switchFouseView(
							findViewById(R.id.item_activity_search_classify_img),
							true, category_id, sort_field);
				} else {
					switchFouseView(
							findViewById(R.id.item_activity_search_classify_img),
							false, category_id, sort_field);
				}
				break;
			}
		} else {
			LogUtil.d(TAG, "修改switchSearchView中控件的颜色和图片失败");
		}
	}

	/**
	 * 控件布局动画变化的抽取
	 * 
	 * @param view
	 * @param isSearch
	 */
	private void switchFouseView(View view, boolean isSearch,
			String category_id, String sort_field) {
		// There are three cases. If no arrow is focused, a non-null view is raised and searched,
		// and a null view does nothing. If focus moves to another view or to null, the old arrow
		// is lowered, the new one is raised and a search runs. If view is already the focused
		// view, nothing happens and no search runs.
		if (fouseView == null) {
			if (view != null) {
				upAnim(view);
				if (isSearch) {
					itemStartSearch(category_id, sort_field);
				}
			}
		} else if (view != fouseView) {
			if (view == null) {
				downAnim(fouseView);
				// Cleared at once here, whereas upAnim sets fouseView only when its rotation ends.
				fouseView = null;
				if (isSearch) {
					itemStartSearch(category_id, sort_field);
				}
			} else {
				downAnim(fouseView);
				upAnim(view);
				if (isSearch) {
					itemStartSearch(category_id, sort_field);
				}
			}
		}
	}

	private void upAnim(View view) {
		// fouseView is assigned when the rotation finishes, so a tap during the animation still
		// sees the previous focused view.
		AnimUtils.rotateAnim(this, view,
				R.anim.item_search_spinner_down_rotate,
				new OnAnimFinishListener() {
					@Override
					public void onAnimFinish(View view) {
						fouseView = view;
						((ImageView) view)
								.setImageResource(R.drawable.activity_item_search_spinner_up);
					}
				});
	}

	private void downAnim(View view) {
		// Restores the neutral spinner image and leaves fouseView for the caller to manage.
		AnimUtils.rotateAnim(this, view,
				R.anim.item_search_spinner_up_rotate,
				new OnAnimFinishListener() {
					@Override
					public void onAnimFinish(View view) {
						((ImageView) view)
								.setImageResource(R.drawable.activity_item_search_spinner);
					}
				});
	}

	/**
	 * 切换当前商品搜索页面的状态
	 * 
	 * @param statue
	 *            网络异常状况 ，可以用来展示网络超时，网络中断，以及搜索不到标的信息
	 */
	public void switchSearchStatue(int statue) {
		// The empty-result area is hidden first, and each status then decides which panel is
		// visible. Values that match no case, such as -1, change nothing more.
		switchNothing(View.GONE);
		switch (statue) {
		case NET_WORK_TIME_OUT:
			// The recorded status lets switchHistoryView restore this panel when the history
			// closes.
			curentStatue = NET_WORK_TIME_OUT;
			findViewById(R.id.activity_item_search_group_layout)
					.setVisibility(View.GONE);
			netStatueLayout.setVisibility(View.VISIBLE);
			searchStatueView.setText(getResources().getText(
					R.string.item_activity_search_network_out_time));
			searchAgainView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			break;
		case NET_WORK_DISCONNECT:
			curentStatue = NET_WORK_DISCONNECT;
			netStatueLayout.setVisibility(View.VISIBLE);
			searchStatueView.setText(getResources().getText(
					R.string.item_activity_search_network_disconnect));
			searchAgainView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			findViewById(R.id.activity_item_search_group_layout)
					.setVisibility(View.GONE);
			break;
		case NET_WORK_SEARCH_NOTHING:
			findViewById(R.id.activity_item_search_group_layout).setVisibility(
					View.GONE);
			netStatueLayout.setVisibility(View.GONE);
			searchStatueView.setText(getResources().getText(
					R.string.item_activity_search_nothing));
			searchAgainView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			switchNothing(View.VISIBLE);
			// onRefreshFinish sets curentStatue to -1 before calling this, so each new empty
			// search fetches recommendations. Restoring the status from switchHistoryView does not
			// fetch them again.
			if (curentStatue != NET_WORK_SEARCH_NOTHING) {// 只有首次进入的时候才向服务器请求热门商品
				searchHotShop();
			}
			curentStatue = NET_WORK_SEARCH_NOTHING;
			break;
		case SEARCH_GRIDVIEW_SHOW:
			curentStatue = SEARCH_GRIDVIEW_SHOW;
			findViewById(R.id.activity_item_search_group_layout)
					.setVisibility(View.VISIBLE);
			netStatueLayout.setVisibility(View.GONE);
			searchAgainView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void searchHotShop() {
		// The GET request runs inside the network manager's runnable. A failure does nothing, so
		// the empty-result area stays without recommendations.
		application.getNetWorkManager().netDownLoad(new onDownRunnable() {
			@Override
			public void onDownRunnable(Object object) {
				final String httpUrl = HttpUrl.getHotShopUrl(application
						.getUserId_2());
				MyOkHttpUtils.getInstance().sendGet(ItemSerachActivity.this,
						httpUrl, new OkCallBack() {
							@Override
							public void onSucess(final String result) {
								ServiceResult serviceResult = ActivityUtils
										.getT(result, ServiceResult.class);
								// Only a reply whose flag equals this fixed code is shown; any
								// other reply is logged together with its URL.
								if ("I0001".equals(serviceResult.getFlag())) {
									isHandler.post(new Runnable() {

										@Override
										public void run() {
											SearchData resultData = ActivityUtils
													.getT(result,
															SearchData.class);
											// productNos is refilled from the recommended items,
											// so taps on the recommended grid index into the same
											// list.
											productNos.clear();
											List<SearchShopGridData> shopDatas = getSearchShopGrid(resultData);
											nothingGridView
													.setShopDatas(shopDatas);
											// Pulling is disabled on the main grid while the
											// recommendations are shown.
											gridView.setCanPullDown(false);
											nothingLayoutView.refresh();
										}
									});
								} else {
									LogUtil.d(TAG, "httpUrl : " + httpUrl);
									LogUtil.d(TAG, "result : " + result);
								}
							}

							@Override
							public void onFaile(Exception e) {
							}
						});
			}
		});
	}

	@Override
	public void onInputOutFinish() {
		// Focuses the field, assigns imm and shows the keyboard, then shows the history.
		// startSearch and onInputHideFinish call methods on imm, so they rely on this assignment
		// having happened.
		inputText.requestFocus();
		isFouse = true;
		imm = (InputMethodManager) inputText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(inputText, 0);

		switchHistoryView(View.VISIBLE);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard's search key resets to the default tab and the first popup entry, then
		// searches with no category and no sort. Returning false leaves the editor's default
		// handling in place.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			curentPostion = 0;
			if (popupWindow != null) {
				popupWindow.setSelection(0);
			}
			startSearch("", "");
		}
		return false;
	}

	/**
	 * 开始根据输入框的信息进行数据的查询
	 * 
	 * @param category_id
	 *            商品的分类
	 * @param sort_field
	 *            商品的排序
	 */
	private void startSearch(String category_id, String sort_field) {
		// Empty input shows a toast. While the keyboard is active, the search is not sent here: a
		// 200-delay EDIT_INPUT_HIDE timer is started, and onInputHideFinish later searches with
		// the category_id and sort_field stored just above.
		String input = inputText.getText().toString();
		if (input != null && !"".equals(input)) {
			gridView.recycle();
			this.category_id = category_id;
			this.sort_field = sort_field;
			if (imm.isActive()) {
				inputTask = new FlashTimerTask(200, isHandler,
						ActionEnum.EDIT_INPUT_HIDE);
				inputTask.start();
			} else {
				if (setSearchData(input, category_id, sort_field)) {
					proDialog.show();
					application.getNetWorkManager().netDownLoad(downData,
							ActionEnum.DOWN_LOAD_REFRESH, isHandler);
				}
			}
		} else {
			Toast.makeText(
					this,
					getResources().getText(
							R.string.item_activity_search_input_nothing), Toast.LENGTH_SHORT)
					.show();
			LogUtil.d(TAG, "输入的搜索关键字有问题");
		}
	}

	public String replaceBlank(String str) {
		// The pattern matches runs of whitespace anywhere in the string; empty matches remove
		// nothing. So " red  shoe " becomes "redshoe", and null gives "".
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		LogUtil.d(TAG, "replaceBlank : " + dest);
		return dest;
	}

	/**
	 * 通用 的搜索方法
	 */
	public void itemStartSearch(String category_id, String sort_field) {
		// Re-runs the last accepted keyword in searchText rather than the current input, so tab
		// and category changes keep the same query. Before any search, searchText is empty and
		// setSearchData shows a toast and returns false.
		gridView.recycle();
		this.category_id = category_id;
		this.sort_field = sort_field;
		if (setSearchData(searchText, category_id, sort_field)) {
			proDialog.show();
			application.getNetWorkManager().netDownLoad(downData,
					ActionEnum.DOWN_LOAD_REFRESH, isHandler);
		}
	}

	/**
	 * 保存搜索记录
	 */
	private void saveHistoryData(String saveData) {
		// Puts the new entry at key "0" and moves the earlier entries up one key, keeping at most
		// HISTORY_COUNT entries. With 10 stored, a new "x" goes to "0", old keys 0 to 8 move to 1
		// to 9, and old key 9 is dropped. A value already stored is neither saved again nor moved.
		Map<String, Object> saveMap = new HashMap<String, Object>();

		// 历史记录的集合
		Map<String, ?> map = SharedPreferencesUtil.getmapInfo(this, FILENAME);
		if (saveData != null && !"".equals(saveData)
				&& !map.containsValue(saveData)) {
			saveMap.put(0 + "", saveData);
			// Storage is wiped before the rewrite so no old keys remain next to the renumbered
			// ones.
			SharedPreferencesUtil.deleteAll(this, FILENAME);
			if (map != null && map.size() > 0) {
				if (map.size() >= HISTORY_COUNT) {
					for (int i = 0; i < HISTORY_COUNT - 1; i++) {
						saveMap.put((i + 1) + "", map.get(i + ""));
					}
				} else {
					for (int i = 0; i < map.size(); i++) {
						saveMap.put((i + 1) + "", map.get(i + ""));
					}
				}
			}
			SharedPreferencesUtil.saveData(this, FILENAME, saveMap);
		}
	}

	/**
	 * 获取商品搜索的请求数据的封装
	 * 
	 * @param value
	 *            输入的关键字
	 * @param category_id
	 *            搜索的种类
	 * @param sort_field
	 *            搜索的排序
	 */
	private boolean setSearchData(String value, String category_id,
			String sort_field) {
		boolean isSuccess = false;
		// downData is created or cleared so each new query starts from its first page.
		if (downData == null) {
			downData = new NetDownData();
		} else {
			downData.clear();
		}

		String s = replaceBlank(value);
		// A keyword that is empty after stripping gives a toast and false, and leaves the query
		// fields unchanged.
		if (s != null && !"".equals(s)) {
			String httpUrl = HttpUrl.getSearchHttpUrl(
					application.getUserId_2(), s, category_id, sort_field, "",
					downData.getStartNumber(), DOWNNUMBERSIZE);
			LogUtil.d(TAG, "httpUrl : " + httpUrl);
			// The stored fields are what onRefreshFinish and onLoadFinish use to rebuild the URL
			// and match each response to the current query.
			this.searchText = s;
			this.category_id = category_id;
			this.sort_field = sort_field;
			downData.setHttpUri(httpUrl);
			// History keeps the stripped keyword, so "red shoe" is saved as "redshoe".
			saveHistoryData(searchText);
			isSuccess = true;
		} else {
			Toast.makeText(
					this,
					getResources().getText(
							R.string.item_activity_search_input_nothing), Toast.LENGTH_SHORT)
					.show();
		}
		return isSuccess;
	}

	/**
	 * 获取商品搜索时候请求数据的封装
	 */
	private void addSearchData() {
		if (downData == null) {
			downData = new NetDownData();
		} else {
			// Each call moves the offset by DOWNNUMBERSIZE, so start numbers go 0, 20, 40.
			// onLoadFinish rolls the offset back when the page fails.
			downData.setStartNumber(downData.getStartNumber() + DOWNNUMBERSIZE);
		}
		String httpUrl = HttpUrl.getSearchHttpUrl(application.getUserId_2(),
				searchText, category_id, sort_field, "",
				downData.getStartNumber(), DOWNNUMBERSIZE);
		downData.setHttpUri(httpUrl);
	}

	@Override
	public void onInputHideFinish() {
		// Searches with the current text and the stored category_id and sort_field, then closes
		// the history so the results can show.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		isFouse = false;
		if (inputText.getText().toString() != null
				&& !"".equals(inputText.getText().toString())) {
			if (setSearchData(inputText.getText().toString(), category_id,
					sort_field)) {
				proDialog.show();
				application.getNetWorkManager().netDownLoad(downData,
						ActionEnum.DOWN_LOAD_REFRESH, isHandler);
				switchHistoryView(View.GONE);
			}
		}
	}

	/**
	 * 向服务器页面刷新的数据请求完成之后进行的操作
	 */
	@Override
	public void onRefreshFinish(NetResultData result) {
		if (proDialog.isShowing()) {
			proDialog.dismiss();
		}
		// The flags follow the sort of the finished request. An ascending sort sets its flag, so
		// the next tab tap asks for descending. A descending sort or no sort clears both flags.
		// The ascending branches leave the other flag alone; the tab handlers reset it themselves.
		if (sort_field.equals(HttpUrl.SEARCH_PRICE_ASC)) {
			ispriceSort = true;
		} else if (sort_field.equals(HttpUrl.SEARCH_SOLD_ASC)) {
			isSoldSort = true;
		} else {
			ispriceSort = false;
			isSoldSort = false;
		}
		if (result != null) {
			// Per the branch comments, 0 is timeout, 2 is disconnect, 3 is success and 4 is empty.
			// Other codes change only the sort flags and the dialog.
			switch (result.getResultCode()) {
			case 0:
				// 网络超时
				ActivityUtils.toastShow(
						this,
						getResources().getString(
								R.string.http_service_error_timeout));
				switchSearchStatue(NET_WORK_TIME_OUT);
				break;
			case 2:
				// 网络链接失败
				ActivityUtils.toastShow(
						this,
						getResources().getString(
								R.string.http_service_error_disconnect));
				switchSearchStatue(NET_WORK_DISCONNECT);
				break;
			case 3:
				// 数据返回成功
				if (HttpUrl.getSearchHttpUrl(application.getUserId_2(),
						searchText, category_id, sort_field, "",
						downData.getStartNumber(), DOWNNUMBERSIZE).equals(
						result.getHttpUrl())) {
					String json = (String) result.getResult();
					SearchData resultData = ActivityUtils.getT(json,
							SearchData.class);
					// A first page replaces the grid, so product numbers restart at index 0.
					productNos.clear();
					List<SearchShopGridData> shopDatas = getSearchShopGrid(resultData);
					gridView.setShopDatas(shopDatas);
					gridView.setCanPullDown(true);
					switchSearchStatue(SEARCH_GRIDVIEW_SHOW);
				}
				break;
			case 4:
				// 搜索结果为0
				LogUtil.d(TAG, getResources().getString(
						R.string.http_service_error_success_no_data));
				gridView.addShopDatas(null, 0);
				gridView.setCanPullDown(false);
				// Resetting the status makes switchSearchStatue fetch recommendations for this new
				// empty result.
				curentStatue = -1;
				switchSearchStatue(NET_WORK_SEARCH_NOTHING);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 根据搜索的结果进行显示区域数据的封装
	 * 
	 * @param searchData
	 *            搜索的结果
	 * @return
	 */
	private List<SearchShopGridData> getSearchShopGrid(SearchData searchData) {
		// Builds each cell's image URL from a fixed host prefix and the item's medium picture
		// path, and turns the prices into strings. Product numbers are appended in the same order
		// as the cells, so callers clear productNos when replacing the grid and keep it when
		// appending. Null input returns null and leaves productNos unchanged.
		if (searchData != null) {
			List<SearchShopGridData> list = new ArrayList<SearchShopGridData>();
			for (int i = 0; i < searchData.getDatas().size(); i++) {
				SearchShopGridData data = new SearchShopGridData();
				data.setBackgroudBitmapUrl("http://www.store.example/"
						+ searchData.getDatas().get(i).getMedium_picture());
				data.setBigTitle(searchData.getDatas().get(i).getName());
				data.setPriceVirtual(searchData.getDatas().get(i).getPrice()
						+ "");
				data.setPriceReal(searchData.getDatas().get(i).getUnitPrice()
						+ "");
				data.setIsUnionProduct(searchData.getDatas().get(i)
						.getIsUnionProduct());
				data.setUnionSatatus(searchData.getDatas().get(i)
						.getUnionSatatus());
				data.setUnionStartTime(searchData.getDatas().get(i)
						.getUnionStartTime());
				list.add(data);
				productNos.add(searchData.getDatas().get(i).getProduct_no());
			}
			return list;
		}
		return null;
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Pull-down does not fetch anything; it reports completion straight away with code 0.
		pullToRefreshLayout.refreshFinish(0);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances the offset first; DOWN_LOAD_MORE sends the reply to onLoadFinish instead of
		// onRefreshFinish.
		addSearchData();
		application.getNetWorkManager().netDownLoad(downData,
				ActionEnum.DOWN_LOAD_MORE, isHandler);
	}

	@Override
	public void onLoadFinish(NetResultData result) {
		refreshLayout.loadmoreFinish(0);
		if (result != null) {
			switch (result.getResultCode()) {
			// Codes 0, 1 and 2 are failures: each reports status 1 and rolls the offset back so
			// the next pull-up asks for the same page. For example, a failed request at 40 returns
			// the offset to 20, and the next pull-up asks for 40 again.
			case 0:
				// 网络超时
				refreshLayout.loadmoreFinish(1);
				downData.rollBackStartNumber(DOWNNUMBERSIZE);
				ActivityUtils.toastShow(
						this,
						getResources().getString(
								R.string.http_service_error_timeout));
				break;
			case 1:
				refreshLayout.loadmoreFinish(1);
				downData.rollBackStartNumber(DOWNNUMBERSIZE);
				break;
			case 2:
				// 网络链接失败
				refreshLayout.loadmoreFinish(1);
				downData.rollBackStartNumber(DOWNNUMBERSIZE);
				ActivityUtils.toastShow(
						this,
						getResources().getString(
								R.string.http_service_error_disconnect));
				break;
			case 3:
				// 数据返回成功
				if (result.getHttpUrl().equals(
						HttpUrl.getSearchHttpUrl(application.getUserId_2(),
								searchText, category_id, sort_field, "",
								downData.getStartNumber(), DOWNNUMBERSIZE))) {
					String json = (String) result.getResult();
					SearchData resultData = ActivityUtils.getT(json,
							SearchData.class);
					List<SearchShopGridData> shopDatas = getSearchShopGrid(resultData);
					gridView.addShopDatas(shopDatas, 0);
					switchSearchStatue(SEARCH_GRIDVIEW_SHOW);
					refreshLayout.loadmoreFinish(0);
				}
				break;
			case 4:
				// Code 4 means no more items: status 2 ends the load and pulling is disabled.
				refreshLayout.loadmoreFinish(2);
				// 搜索结果为0
				LogUtil.d(TAG, getResources().getString(
						R.string.http_service_error_success_no_data));
				gridView.addShopDatas(null, 0);
				gridView.setCanPullDown(false);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * popupwindow的item点击事件回调接口方法
	 * 
	 * @param view
	 * @param postion
	 */
	@Override
	public void onItemClick(View view, int postion) {
		// Position 0 is the default entry and searches with no category. Position p searches
		// category p - 1, following the list built in initPopupText. The sort is reset to none in
		// both cases.
		popupPostion = postion;
		LogUtil.d(TAG, "postion : " + postion);
		switch (postion) {
		case 0:
			itemStartSearch("", "");
			break;

		default:
			LogUtil.d(
					TAG,
					"Categoryid : "
							+ categoryData.getDatas().getAppCategory()
									.get(postion - 1).getCategoryid());
			itemStartSearch(categoryData.getDatas().getAppCategory()
					.get(postion - 1).getCategoryid(), "");
			break;
		}
	}

	@Override
	public void onImageChange(final ImageView imageView, String httpImgUrl,
			final int resId, boolean isFilling) {
		// Glide loads the bitmap asynchronously; a null bitmap falls back to the resId image.
		Glide.with(this).load(httpImgUrl).asBitmap()
				.into(new SimpleTarget<Bitmap>() {

					@Override
					public void onResourceReady(Bitmap bitmap,
							GlideAnimation<? super Bitmap> glideAnimation) {
						if (bitmap == null) {
							imageView.setImageResource(resId);
						} else {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
	}

	/**
	 * GRIDVIEW的事件点击
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the data size is not a product cell and is ignored. Otherwise the
		// position indexes productNos, which runs parallel to whichever grid filled it last.
		if (parent == gridView && gridView.getShopDatas().size() != position) {
			Bundle bundle = new Bundle();
			bundle.putString("productNo", productNos.get(position));
			ActivityUtils.switchTo(ItemSerachActivity.this,
					DetailsPageActivity.class, bundle);
		}

		if (parent == nothingGridView
				&& nothingGridView.getShopDatas().size() != position) {
			Bundle bundle = new Bundle();
			bundle.putString("productNo", productNos.get(position));
			ActivityUtils.switchTo(ItemSerachActivity.this,
					DetailsPageActivity.class, bundle);
		}

		if (parent == historyListView) {
			// The footer's index equals the adapter count: tapping it clears the adapter and the
			// storage and hides the footer. Any other row fills the input with that entry and
			// searches it with the current category and sort.
			if (historyAdapter.getCount() == position) {
				// 删除所有的历史记录
				historyAdapter.setHistoryData(null);
				SharedPreferencesUtil.deleteAll(this, FILENAME);
				footerHistoryView.setVisibility(View.GONE);
			} else {
				inputText.setText(historyAdapter.getHistoryData().get(position));
				if (setSearchData(historyAdapter.getHistoryData()
						.get(position), category_id, sort_field)) {
					proDialog.show();
					application.getNetWorkManager().netDownLoad(downData,
							ActionEnum.DOWN_LOAD_REFRESH, isHandler);
					// 与onInputHideFinish一样收起历史记录,结果才能显示出来
					switchHistoryView(View.GONE);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear icon is shown only while the field has text, and onTouch detects a clear tap
		// only when that right drawable is present.
		if (s.length() > 0) {
			setRigthDrawableVisibile(true);
		} else {
			setRigthDrawableVisibile(false);
		}
	}
}
