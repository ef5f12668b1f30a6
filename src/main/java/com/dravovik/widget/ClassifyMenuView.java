/*
 * Builds a category-browsing panel from a layout: a title text, four tabs (default, sales, price,
 * classify), a pull-to-refresh product grid and a network-status area. A tab click goes through
 * onClick to switchSearchView, which recolours the tab texts and calls switchFouseView to rotate
 * arrow images and, when allowed, start a search. The search methods build a URL into the shared
 * downData and pass it to the application's NetWorkManager with the MainActivity handler.
 * First-page results return in onViewRefresh and later pages in onViewLoadMore. category_id,
 * sort_field and isCategory decide which URL is built and which responses are accepted, and
 * productNos stays parallel to the grid items so a tap can open the detail page.
 */
package com.dravovik.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.data.CategoryData;
import com.dravovik.data.NetDownData;
import com.dravovik.data.NetResultData;
import com.dravovik.data.SearchData;
import com.dravovik.data.SearchShopGridData;
import com.dravovik.enumaction.ActionEnum;
import com.dravovik.interfacelistener.ImageChangeListener;
import com.dravovik.interfacelistener.MessageTarget;
import com.dravovik.isgoshoping.DetailsPageActivity;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.AnimUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for tab clicks, popup item clicks, pull gestures, network results
 * (MessageTarget), grid item taps and grid image loading.
 */
public class ClassifyMenuView implements View.OnClickListener, MenuPopupWindow.ItemClickListener,
		PullToRefreshLayout.OnRefreshListener, MessageTarget, AdapterView.OnItemClickListener,
		ImageChangeListener {

	public final static String TAG = ClassifyMenuView.class.getCanonicalName();

	private View contentView;

	private Context mContext;

	private IsgoApplication application;

	/** 中央中文件显示类型 **/
	private TextView centerTopTextView;

	/** 判断是否再次进入点击重新启动 **/
	private boolean isRequestLayout = false;

	/** 处理线程 **/
	private Handler isHandler;

	/** 搜索列表 **/
	private SearchShopGridView gridView;

	/** 搜索列表布局 **/
	private PullToRefreshLayout refreshLayout;

	/** 网络状态重新刷新 **/
	private Button searchAgainView;

	/** 网络状态显示 **/
	private TextView searchStatueView;

	/** 网络布局 **/
	private View netStatueLayout;

	/** 正在等的动画 **/
	private View fouseView;

	/**
	 * True only after a refresh whose sort_field was ascending sales, so the next sales click asks
	 * for descending; onViewRefresh sets it.
	 */
	private boolean isSoldSort;

	/**
	 * Price counterpart of isSoldSort: true only after a refresh sorted by ascending price.
	 */
	private boolean ispriceSort;

	/**
	 * Category of the last request; kept so load-more URLs and result URL matching can be rebuilt.
	 * The empty initial value lets the equals checks in onViewRefresh run before any search.
	 */
	private String category_id = "";

	/**
	 * Sort key of the last request; an empty string means default order. onViewRefresh compares it
	 * to derive the sort flags.
	 */
	private String sort_field = "";

	/**
	 * Parsed popup categories; popup position p above 0 maps to getAppCategory() index p - 1.
	 */
	private CategoryData categoryData;

	/** popupWindow 的下标 **/
	private int selection;

	/** popup文字显示 **/
	private List<String> popupTexts;

	/** 每次向后台加载的数据条数 **/
	public final static int DOWNNUMBERSIZE = 20;

	/** 网络请求 **/
	private NetDownData downData;

	/** 网络超时 **/
	public static final int NET_WORK_TIME_OUT = 0;

	/** 网络断开 **/
	public static final int NET_WORK_DISCONNECT = 1;

	/** 没有数据 **/
	public final static int NET_WORK_SEARCH_NOTHING = 2;

	/** 搜索列表显示 **/
	public final static int SEARCH_GRIDVIEW_SHOW = 3;

	/** 列表中物品的编号 **/
	private List<String> productNos;

	/** popupWindow **/
	private MenuPopupWindow popupWindow;

	/**
	 * Chooses the category URL (true) or the banner URL (false) in setCategoryData and
	 * addCategoryData; a category popup pick sets it and requestLayout clears it.
	 */
	private boolean isCategory = false;

	/**
	 * Inflating with a null root means the layout root's own layout_ attributes are not applied
	 * until a parent adds the view.
	 */
	public ClassifyMenuView(Context mContext) {
		this.mContext = mContext;

		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_classify_menu, null);
		initContentView();
	}

	/**
	 * Passing the parent with attach false applies the root's layout parameters without adding the
	 * view to that parent.
	 */
	public ClassifyMenuView(Context mContext, ViewGroup viewGroup) {
		this.mContext = mContext;

		contentView = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_classify_menu, viewGroup, false);
		initContentView();
	}

	/** 初始化数据 **/
	private void initContentView() {
		// Created before any request, because every parsed result appends product numbers to this
		// list.
		productNos = new ArrayList<String>();
		// Both casts require the Context to be a MainActivity whose application is
		// IsgoApplication; any other Context throws ClassCastException here.
		application = (IsgoApplication) ((Activity) mContext).getApplication();
		// Network callbacks are delivered through this handler, so views are updated on that
		// activity's handler thread.
		isHandler = ((MainActivity) mContext).getHandler();

		// 设置顶层居中显示
		centerTopTextView = (TextView) contentView
				.findViewById(R.id.classif_fragment_center_top_text);

		// 默认搜索
		contentView.findViewById(
				R.id.classif_fragment_menu_defalut_search_default_view)
				.setOnClickListener(this);
		// 销量
		contentView.findViewById(
				R.id.classif_fragment_menu_defalut_search_sales_view)
				.setOnClickListener(this);
		// 价格
		contentView.findViewById(
				R.id.classif_fragment_menu_defalut_search_price_view)
				.setOnClickListener(this);
		// 分类
		contentView.findViewById(
				R.id.classif_fragment_menu_defalut_search_classify_view)
				.setOnClickListener(this);

		// These must run before any search: a search calls gridView.recycle() and
		// proDialog.show().
		initNetView();

		initGridView();

		initDialog();

	}

	private PromptDialog proDialog;

	/**
	 * Loading dialog shown at the start of each first-page search and dismissed in onViewRefresh.
	 */
	private void initDialog() {
		proDialog = new PromptDialog(mContext);
		proDialog.setShowMessage(mContext.getResources().getString(
				R.string.network_dialog_loading));
	}

	/** 初始化网络显示布局 **/
	private void initNetView() {

		netStatueLayout = contentView
				.findViewById(R.id.activity_search_statue_layout);

		searchStatueView = (TextView) contentView
				.findViewById(R.id.activity_item_search_network_statue_text);

		searchAgainView = (Button) contentView
				.findViewById(R.id.activity_item_search_network_statue_button);
		searchAgainView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry repeats the last category and sort through startRefresh, so isCategory
				// still decides between the banner and category URLs.
				startRefresh(category_id, sort_field);
			}
		});
	}

	/** 初始化搜索列表 **/
	private void initGridView() {
		refreshLayout = (PullToRefreshLayout) contentView
				.findViewById(R.id.classif_fragment_defalut_search_refresh_layout);
		gridView = (SearchShopGridView) contentView
				.findViewById(R.id.classif_fragment_defalut_item_search_gridview);
		// 下拉，下滑刷新事件，刷新和加载不对数据进行处理，统一更新关键字便OK
		// 设置列表监听事件
		refreshLayout.setOnRefreshListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnImageViewchangeListener(this);
	}

	public View getContentView() {
		return contentView;
	}

	/** 设置顶层居中显示 **/
	public void setTopCenterText(String topCenterText) {
		// Null or empty text keeps the previous title.
		if (topCenterText != null && !"".equals(topCenterText)) {
			centerTopTextView.setText(topCenterText);
		}
	}

	/** 切换页面时销毁页面 **/
	public void requestLayout(int selection) {
		// 回收View
		contentView.findViewById(R.id.activity_shop_car_top).requestLayout();
		gridView.recycle();

		if (popupWindow != null) {
			// 保存下标
			popupWindow.setSelection(selection);
		}

		// 记录位置
		this.selection = selection;

		// While this flag is true, switchFouseView only animates the arrows and starts no request,
		// so resetting to the default tab does not trigger a download.
		isRequestLayout = true;

		// 切换回默认搜索
		switchSearchView(0, "", "");

		isRequestLayout = false;

		if (gridView != null) {
			gridView.setFootViewVisibilityStatue(2);
			// Re-enables paging, which a no-data result turns off.
			gridView.setCanPullDown(true);
		}

		// The next search uses the banner URL until a category is picked from the popup again.
		isCategory = false;

	}

	/** 未选分类时获取到的数据为广告位数据 **/
	private void setCategoryData(String category_id, String sort_field) {
		// One NetDownData is reused; clear() runs before getStartNumber() is read for the new
		// first-page URL.
		if (downData == null) {
			downData = new NetDownData();
		} else {
			downData.clear();
		}
		String httpUrl = "";
		// Example: after picking a popup category, isCategory is true and getCategoryHttpUrl is
		// used; after requestLayout it is false and getCategoryBannerHttpUrl is used.
		if (isCategory) {
			httpUrl = HttpUrl.getCategoryHttpUrl(application.getUserId_2(),
					category_id, sort_field, downData.getStartNumber(),
					DOWNNUMBERSIZE);
		} else {
			httpUrl = HttpUrl.getCategoryBannerHttpUrl(
					application.getUserId_2(), category_id, sort_field,
					downData.getStartNumber(), DOWNNUMBERSIZE);
		}

		// Stored so onLoadMore and the result URL checks rebuild exactly the same request.
		this.category_id = category_id;
		this.sort_field = sort_field;

		LogUtil.d(TAG, "httpUri : " + httpUrl);
		downData.setHttpUri(httpUrl);
	}

	/**
	 * Same as setCategoryData but always builds the category URL, whatever isCategory holds.
	 */
	private void setCateData(String category_id, String sort_field) {
		if (downData == null) {
			downData = new NetDownData();
		} else {
			downData.clear();
		}
		String httpUrl = "";

		httpUrl = HttpUrl.getCategoryHttpUrl(application.getUserId_2(),
				category_id, sort_field, downData.getStartNumber(),
				DOWNNUMBERSIZE);

		this.category_id = category_id;
		this.sort_field = sort_field;

		LogUtil.d(TAG, "httpUri : " + httpUrl);
		downData.setHttpUri(httpUrl);
	}

	/** 加载更多数据 不会在此放入动画回调 **/
	private void addCategoryData() {
		if (downData == null) {
			downData = new NetDownData();
		} else {
			// Advances one page of DOWNNUMBERSIZE; a start of 20 becomes 40. A failed load-more
			// rolls it back by the same amount in onViewLoadMore.
			downData.setStartNumber(downData.getStartNumber()
					+ DOWNNUMBERSIZE);
		}
		String httpUrl = "";
		// A null downData is created without advancing, so the start number is whatever a new
		// NetDownData holds.
		if (isCategory) {
			httpUrl = HttpUrl.getCategoryHttpUrl(application.getUserId_2(),
					category_id, sort_field, downData.getStartNumber(),
					DOWNNUMBERSIZE);

		} else {
			httpUrl = HttpUrl.getCategoryBannerHttpUrl(
					application.getUserId_2(), category_id, sort_field,
					downData.getStartNumber(), DOWNNUMBERSIZE);
		}

		downData.setHttpUri(httpUrl);
	}

	/** 切换箭头 **/
	private void switchAnim(View view, final boolean isDown, final String sort) {
		// Both branches search only after the rotation ends, using the current category_id and the
		// given sort; isDown ends on the focused down-arrow image, otherwise on the up arrow.
		if (isDown) {
			AnimUtils.rotateAnim(mContext, view,
					R.anim.item_search_spinner_down_rotate,
					new AnimUtils.OnAnimFinishListener() {

						@Override
						public void onAnimFinish(View view) {
							((ImageView) view)
									.setImageResource(R.drawable.activity_item_search_spinner_fouse_down);

							itemStartSearch(category_id, sort);
						}
					});

		} else {
			AnimUtils.rotateAnim(mContext, view,
					R.anim.item_search_spinner_up_rotate,
					new AnimUtils.OnAnimFinishListener() {

						@Override
						public void onAnimFinish(View view) {
							((ImageView) view)
									.setImageResource(R.drawable.activity_item_search_spinner_up);

							itemStartSearch(category_id, sort);

						}
					});
		}
	}

	/**
	 * Full first-page search: clears the grid, shows the dialog, builds the URL from isCategory
	 * and requests a refresh whose result arrives in onViewRefresh.
	 */
	public void itemStartSearch(String category_id, String sort_field) {
		gridView.recycle();
		this.category_id = category_id;
		this.sort_field = sort_field;

		proDialog.show();

		setCategoryData(category_id, sort_field);
		application.getNetWorkManager().netDownLoad(downData,
				ActionEnum.DOWN_LOAD_REFRESH, this, isHandler);
	}

	/**
	 * Like itemStartSearch, but always requests the category URL through setCateData.
	 */
	public void itemSearch(String category_id, String sort_field) {
		gridView.recycle();
		this.category_id = category_id;
		this.sort_field = sort_field;

		proDialog.show();
		setCateData(category_id, sort_field);
		application.getNetWorkManager().netDownLoad(downData,
				ActionEnum.DOWN_LOAD_REFRESH, this, isHandler);
	}

	/** 上底部进行控制 **/
	@Override
	public void onClick(View v) {
		// 因为没有数据时布局为组合布局会隐藏掉，但是控件依然存在，此处屏蔽事件
		if (gridView != null && gridView.getVisibility() == View.VISIBLE) {
			// Tab clicks count only while the grid is visible; in the network-status states the
			// tabs stay in the layout but are ignored.
			switch (v.getId()) {
			case R.id.classif_fragment_menu_defalut_search_default_view:
				// 默认搜索，搜索关键字变成为空
				isSoldSort = false;
				ispriceSort = false;

				switchSearchView(0, category_id, "");

				break;
			case R.id.classif_fragment_menu_defalut_search_sales_view:
				// 销量搜索，传递关键字为销量升降序
				String sales = "";
				ispriceSort = false;
				// 控制点击销量动画
				if (isSoldSort) {
					sales = HttpUrl.SEARCH_SOLD_DESC;
					if (fouseView != null
							&& fouseView == contentView
									.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img)) {
						// 重复点击以后切换箭头，动画结束后重新请求

						switchAnim(
								this.contentView
										.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img),
								true, sales);
						// Breaking here skips switchSearchView, because switchAnim already
						// schedules the search.
						break;
					}
				} else {
					sales = HttpUrl.SEARCH_SOLD_ASC;
					if (fouseView != null
							&& fouseView == contentView
									.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img)) {
						// 重复点击以后切换箭头，动画结束后重新请求

						switchAnim(
								this.contentView
										.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img),
								false, sales);
						break;
					}
				}
				LogUtil.d(TAG, "category_id" + category_id);

				// Reached only when the sales arrow was not focused; this focuses it and starts
				// the search.
				switchSearchView(1, category_id, sales);

				break;
			case R.id.classif_fragment_menu_defalut_search_price_view:
				// 价格搜索，条件关键字变为价格升降序
				isSoldSort = false;
				String price = "";
				LogUtil.d(TAG, "ispriceSort : " + ispriceSort);
				// Same toggle as sales: ascending first, then alternating, driven by the flag
				// onViewRefresh derives from sort_field.
				if (ispriceSort) {
					price = HttpUrl.SEARCH_PRICE_DESC;
					if (fouseView != null
							&& fouseView == contentView
									.findViewById(R.id.classif_fragment_menu_defalut_search_price_img)) {
						// 重复点击以后切换箭头，动画结束后重新请求

						switchAnim(
								this.contentView
										.findViewById(R.id.classif_fragment_menu_defalut_search_price_img),
								true, price);
						break;
					}
				} else {
					price = HttpUrl.SEARCH_PRICE_ASC;
					if (fouseView != null
							&& fouseView == contentView
									.findViewById(R.id.classif_fragment_menu_defalut_search_price_img)) {
						// 重复点击以后切换箭头，动画结束后重新请求
						switchAnim(
								this.contentView
										.findViewById(R.id.classif_fragment_menu_defalut_search_price_img),
								false, price);
						break;
					}
				}

				switchSearchView(2, category_id, price);

				break;
			case R.id.classif_fragment_menu_defalut_search_classify_view:
				// 此处设置价格为false,即使点击降序情况下，复原价格搜索为正序，全部搜索为降序
				isSoldSort = false;
				ispriceSort = false;

				// Searches with sales descending only while no popup exists yet; after that,
				// switchSearchView(3) passes isRefresh false and only popup items start searches.
				switchSearchView(3, category_id, HttpUrl.SEARCH_SOLD_DESC);

				showPopupWindow(v);
				break;
			}
		}
	}

	/** 切换MenuView显示 **/
	private void switchSearchView(int index, String category_id,
			String sort_field) {
		// Valid indices are 0 default, 1 sales, 2 price and 3 classify; anything else only logs.
		if (index > 3 || index < 0) {
			LogUtil.d(TAG, "修改switchSearchView中控件的颜色和图片失败");
			return;
		}
		// 第一步：首先判断点击的哪个组合控件为第几个按钮，已经按钮布局的变化十分繁琐，第一步先讲文字设置未初始化状态
		((TextView) contentView
				.findViewById(R.id.classif_fragment_menu_defalut_search_default_text))
				.setTextColor(mContext.getResources().getColor(
						R.color.item_activity_search_default));
		((TextView) contentView
				.findViewById(R.id.classif_fragment_menu_defalut_search_classify_text))
				.setTextColor(mContext.getResources().getColor(
						R.color.item_activity_search_default));
		((TextView) contentView
				.findViewById(R.id.classif_fragment_menu_defalut_search_price_text))
				.setTextColor(mContext.getResources().getColor(
						R.color.item_activity_search_default));
		((TextView) contentView
				.findViewById(R.id.classif_fragment_menu_defalut_search_sales_text))
				.setTextColor(mContext.getResources().getColor(
						R.color.item_activity_search_default));

		// 点击事件
		switch (index) {
		// Resets all four tab texts first, then colours just the chosen one.
		case 0:
			// 默认搜索，搜索关键字变成为空
			((TextView) contentView
					.findViewById(R.id.classif_fragment_menu_defalut_search_default_text))
					.setTextColor(mContext.getResources().getColor(
							R.color.item_activity_search));
			// A null view lowers the focused arrow and searches; if no arrow is focused,
			// switchFouseView does nothing, so no request is made.
			switchFouseView(null, true, category_id, sort_field);
			break;
		case 1:
			((TextView) contentView
					.findViewById(R.id.classif_fragment_menu_defalut_search_sales_text))
					.setTextColor(mContext.getResources().getColor(
							R.color.item_activity_search));
			switchFouseView(
					contentView
							.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img),
					true, category_id, sort_field);
			break;
		case 2:
			((TextView) contentView
					.findViewById(R.id.classif_fragment_menu_defalut_search_price_text))
					.setTextColor(mContext.getResources().getColor(
							R.color.item_activity_search));
			switchFouseView(
					contentView
							.findViewById(R.id.classif_fragment_menu_defalut_search_price_img),
					true, category_id, sort_field);
			break;
		case 3:
			((TextView) contentView
					.findViewById(R.id.classif_fragment_menu_defalut_search_classify_text))
					.setTextColor(mContext.getResources().getColor(
							R.color.item_activity_search));
			if (popupWindow == null) {
				switchFouseView(
						contentView
								.findViewById(R.id.classif_fragment_menu_defalut_search_classify_img),
						true, category_id, sort_field);
			} else {
				switchFouseView(
						contentView
								.findViewById(R.id.classif_fragment_menu_defalut_search_classify_img),
						false, category_id, sort_field);
			}
			break;
		default:
			break;
		}
	}

	/** 显示popup **/
	private void showPopupWindow(View parent) {
		// The popup and its category download are created only once; later calls just show the
		// existing window.
		if (popupWindow == null) {
			popupWindow = new MenuPopupWindow(mContext, parent);
			// 设置监听
			popupWindow.setOnItemClickListener(this);
			// 设置回调数据
			popupWindow.setSelection(selection);

			initPopupText();
		}
		if (!popupWindow.isShowing()) {
			popupWindow.showWindow();
			// Texts are pushed only if they have already arrived; otherwise the download callback
			// pushes them.
			if (null != popupTexts) {
				popupWindow.setContentTexts(popupTexts);
			}
		}
	}

	/** 网络获取popupText **/
	private void initPopupText() {
		// Uses its own NetDownData so the paging state in downData is not disturbed.
		NetDownData data = new NetDownData();
		data.setHttpUri(HttpUrl.getCategory(application.getUserId_2()));
		application.getNetWorkManager().netDownLoad(data,
				new NetWorkManager.onDownLoadFinish() {

					@Override
					public void onDownLoadFinish(NetDownData downData,
							final NetResultData result, int requestCode) {

						// The result is handled on the handler's thread because it touches popup
						// views.
						isHandler.post(new Runnable() {

							@Override
							public void run() {
								if (result != null && result.getResult() != null) {
									LogUtil.showLogCompletion(result
											.getResult().toString(), 4000);

									categoryData = ActivityUtils.getT(
											(String) result.getResult(),
											CategoryData.class);
									if (null == categoryData
											|| null == categoryData.getDatas()) {
										// A failed parse or missing data leaves popupTexts as
										// before, which may still be null.
										return;
									}

									if (popupTexts == null) {
										popupTexts = new ArrayList<String>();
									}
									popupTexts.clear();

									// The default entry comes first, which is why onItemClick
									// subtracts one from the position.
									popupTexts
											.add(mContext
													.getResources()
													.getString(
															R.string.item_activity_search_default));
									for (int i = 0; i < categoryData.getDatas()
											.getAppCategory().size(); i++) {
										popupTexts
												.add(categoryData.getDatas()
														.getAppCategory().get(i)
														.getTitle());
									}

									// New texts reach the popup now if it is showing, else when it
									// is shown again.
									if (popupWindow != null
											&& popupWindow.isShowing()) {

										popupWindow
												.setContentTexts(popupTexts);
									}

								}

							}
						});
					}

					@Override
					public boolean onDownPerpare(String httpKey, int requestCode) {
						return true;
					}

				});

	}

	/** 切换控件位置 **/
	private void switchFouseView(View view, boolean isRefresh,
			String category_id, String sort_field) {
		// 判断是否第一次点击
		if (fouseView == null) {
			if (view != null) {
				upAnim(view);
				// 判断是否请求重组
				if (isRefresh && !isRequestLayout) {
					itemStartSearch(category_id, sort_field);
				}

			}
		} else {
			// 判断是否点击的同一个
			if (view != fouseView) {
				if (view == null) {
					downAnim(fouseView);

					// Cleared at once, whereas a raised view becomes fouseView only when its up
					// animation ends.
					fouseView = null;

					// 判断是否请求重组
					if (isRefresh && !isRequestLayout) {
						itemStartSearch(category_id, sort_field);
					}
				} else {
					downAnim(fouseView);
					upAnim(view);
					// 判断是否请求重组
					if (isRefresh && !isRequestLayout) {
						itemStartSearch(category_id, sort_field);
					}

				}
			}
		}
	}

	/** 向上动画 **/
	private void upAnim(View view) {
		// 向上旋转动画
		AnimUtils.rotateAnim(mContext, view,
				R.anim.item_search_spinner_down_rotate,
				new AnimUtils.OnAnimFinishListener() {

					@Override
					public void onAnimFinish(View view) {
						// Assigned at the end of the animation, so a click during the rotation
						// still sees the previous fouseView.
						fouseView = view;
						// 图片切换
						((ImageView) fouseView)
								.setImageResource(R.drawable.activity_item_search_spinner_up);
					}
				});
	}

	/** 获取搜索列表数据 **/
	private List<SearchShopGridData> getSearchShopGrid(SearchData searchData) {
		// Builds one grid item per result and appends its product number in the same order;
		// callers clear productNos before a first page so list index and grid position match.
		if (searchData != null) {
			List<SearchShopGridData> list = new ArrayList<SearchShopGridData>();

			SearchShopGridData data;
			for (int i = 0; i < searchData.getDatas().size(); i++) {
				data = new SearchShopGridData();
				// The image URL is a fixed host prefix followed by the item's medium picture path.
				data.setBackgroudBitmapUrl("http://www.shop.example/"
						+ (searchData.getDatas().get(i).getMedium_picture()));
				data.setBigTitle(searchData.getDatas().get(i).getName());
				data.setPriceVirtual("" + (searchData.getDatas().get(i).getPrice()));
				data.setPriceReal("" + (searchData.getDatas().get(i).getUnitPrice()));
				list.add(data);

				productNos.add(searchData.getDatas().get(i).getProduct_no());
			}
			return list;
		}

		// A null parse result yields null, which the grid receives as is.
		return null;
	}

	/** 向下动画 **/
	private void downAnim(View view) {
		// 向下旋转动画
		AnimUtils.rotateAnim(mContext, view,
				R.anim.item_search_spinner_up_rotate,
				new AnimUtils.OnAnimFinishListener() {

					@Override
					public void onAnimFinish(View view) {
						((ImageView) view)
								.setImageResource(R.drawable.activity_item_search_spinner);
					}
				});
	}

	/** popup窗口点击监听 ， 首位为全部显示 , 交互为listview中物品显示（默认显示物品）以及广告位更改 **/
	@Override
	public void onItemClick(View view, int postion) {
		// Position 0 is the default entry: it searches the current category by sales descending
		// and leaves isCategory as it is. Position 3, for example, searches
		// getAppCategory().get(2) with an empty sort and switches to the category URL.
		switch (postion) {
		case 0:
			itemStartSearch(category_id, HttpUrl.SEARCH_SOLD_DESC);
			break;
		default:
			LogUtil.d(TAG,
					"Categoryid : "
							+ categoryData.getDatas().getAppCategory()
									.get(postion - 1).getCategoryid());
			isCategory = true;
			itemStartSearch(categoryData.getDatas().getAppCategory()
					.get(postion - 1).getCategoryid(), "");
			break;
		}
	}

	/**
	 * Pull-down refresh does nothing here; first pages come only from the search methods.
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

	}

	/** 上拉加载更多，结果在onViewLoadMore中处理 **/
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Advances downData one page and requests it; the result arrives in onViewLoadMore.
		addCategoryData();
		application.getNetWorkManager().netDownLoad(downData,
				ActionEnum.DOWN_LOAD_MORE, this, isHandler);
	}

	/** 上拉加载处理 **/
	@Override
	public void onViewLoadMore(NetResultData result) {
		LogUtil.d(TAG, "下拉加载完成");
		if (refreshLayout != null) {
			// Called before the result code is checked; the codes, per the comment below, are 0
			// success, 1 stay and 2 end, and later cases call it again with their own code.
			refreshLayout.loadmoreFinish(0);
		}
		if (result != null) {
			List<SearchShopGridData> shopDatas;
			SearchData resultData;

			String json;
			switch (result.getResultCode()) {
			// 网络超时
			case 0:
				// Rolling back keeps a retried load-more on the same page instead of skipping 20
				// items.
				downData.rollBackStartNumber(DOWNNUMBERSIZE);
				refreshLayout.loadmoreFinish(1);

				ActivityUtils
						.toastShow(
								mContext,
								mContext.getResources()
										.getString(
												R.string.http_service_error_timeout));

				break;
			// Code 1 rolls back like the timeout case but shows no message.
			case 1:
				downData.rollBackStartNumber(DOWNNUMBERSIZE);
				refreshLayout.loadmoreFinish(1);

				break;
			// 网络断开
			case 2:
				downData.rollBackStartNumber(DOWNNUMBERSIZE);
				refreshLayout.loadmoreFinish(1);

				ActivityUtils
						.toastShow(
								mContext,
								mContext.getResources()
										.getString(
												R.string.http_service_error_disconnect));

				break;
			// 请求成功
			case 3:
				// A page is accepted only if its URL equals one rebuilt from the current category,
				// sort and start number; a response for an earlier selection or page does not
				// match and is dropped.
				if (result
						.getHttpUrl()
						.equals(HttpUrl.getCategoryBannerHttpUrl(
								application.getUserId_2(), category_id,
								sort_field, downData.getStartNumber(),
								DOWNNUMBERSIZE))) {

					json = (String) result.getResult();

					resultData = ActivityUtils.getT(json, SearchData.class);
					shopDatas = getSearchShopGrid(resultData);

					// Appends to the existing items; getSearchShopGrid has already appended the
					// matching product numbers.
					gridView.addShopDatas(shopDatas, 0);

					// 将列表进行切换
					switchSearchStatue(SEARCH_GRIDVIEW_SHOW);

					// 成功为0，停留为1，结束为2
					refreshLayout.loadmoreFinish(0);

				} else if (HttpUrl.getCategoryHttpUrl(application.getUserId_2(),
						category_id, sort_field,downData.getStartNumber(),
						DOWNNUMBERSIZE).equals(result.getHttpUrl())) {

					json = (String) result.getResult();

					resultData = ActivityUtils.getT(json, SearchData.class);
					shopDatas = getSearchShopGrid(resultData);

					gridView.addShopDatas(shopDatas, 0);

					// 将列表进行切换
					switchSearchStatue(SEARCH_GRIDVIEW_SHOW);

					// 成功为0，停留为1，结束为2
					refreshLayout.loadmoreFinish(0);

				}

				break;
			// No_Data所表示的是当前已经没有数据
			case 4:

				refreshLayout.loadmoreFinish(2);
				LogUtil.d(
						TAG,
						mContext.getResources()
								.getString(
										R.string.http_service_error_success_no_data));

				// 不再追加数据，禁止继续上拉
				gridView.addShopDatas(null, 0);
				// Stops further paging until a new search or requestLayout turns it back on.
				gridView.setCanPullDown(false);

				break;
			}
		}

	}

	/** 下拉刷新处理 **/
	@Override
	public void onViewRefresh(NetResultData result) {
		// Closes the dialog that the search methods opened, whatever the result.
		if (proDialog.isShowing()) {
			proDialog.dismiss();
		}

		// 判断是否是价格降序或升序
		if (sort_field.equals(HttpUrl.SEARCH_PRICE_ASC)) {
			ispriceSort = true;

		} else if (sort_field.equals(HttpUrl.SEARCH_SOLD_ASC)) {

			isSoldSort = true;

		} else {

			ispriceSort = false;
			isSoldSort = false;
		}
		if (result != null) {
			List<SearchShopGridData> shopDatas;
			SearchData resultData;

			String json;
			switch (result.getResultCode()) {
			// 网络超时
			case 0:
				ActivityUtils
						.toastShow(
								(Activity) mContext,
								mContext.getResources()
										.getString(
												R.string.http_service_error_timeout));

				// 切换未网络超时状态
				switchSearchStatue(NET_WORK_TIME_OUT);
				break;
			// Code 1 changes nothing on a first-page load.
			case 1:
				break;
			// 网络断开
			case 2:
				ActivityUtils
						.toastShow(
								(Activity) mContext,
								mContext.getResources()
										.getString(
												R.string.http_service_error_disconnect));
				// 切换网络断开状态
				switchSearchStatue(NET_WORK_DISCONNECT);
				break;
			// 请求成功
			case 3:
				// 解析根据广告位请求更新视图
				// 注意此处的http链接实为第一次正常加载的http链接
				if ((HttpUrl.getCategoryBannerHttpUrl(
						application.getUserId_2(), category_id, sort_field,
						downData.getStartNumber(), DOWNNUMBERSIZE))
						.equals(result.getHttpUrl())) {

					json = (String) result.getResult();

					resultData = ActivityUtils.getT(json, SearchData.class);

					// Cleared before parsing because setShopDatas replaces the grid, so indices
					// must restart at zero.
					productNos.clear();

					shopDatas = getSearchShopGrid(resultData);

					gridView.setShopDatas(shopDatas);

					gridView.setCanPullDown(true);

					// 将列表进行切换
					switchSearchStatue(SEARCH_GRIDVIEW_SHOW);
				} else if (HttpUrl.getCategoryHttpUrl(application.getUserId_2(),
						category_id, sort_field, downData.getStartNumber(),
						DOWNNUMBERSIZE).equals(result.getHttpUrl())) {

					json = (String) result.getResult();

					resultData = ActivityUtils.getT(json, SearchData.class);

					productNos.clear();

					shopDatas = getSearchShopGrid(resultData);

					gridView.setShopDatas(shopDatas);
					
					gridView.setCanPullDown(true);

					// 将列表进行切换
					switchSearchStatue(SEARCH_GRIDVIEW_SHOW);
				}

				break;
			// No_Data所表示的是当前已经没有数据
			case 4:
				LogUtil.d(
						TAG,
						mContext.getResources()
								.getString(
										R.string.http_service_error_success_no_data));
				// 取消footerview，取消数据源，切换到无数据状态
				gridView.addShopDatas(null, 0);
				gridView.setCanPullDown(false);

				switchSearchStatue(NET_WORK_SEARCH_NOTHING);

				break;
			}
		}
	}

	/**
	 * Unlike itemStartSearch it does not assign the fields directly; setCategoryData stores them.
	 */
	public void startRefresh(String category_id, String sort_field) {
		gridView.recycle();

		proDialog.show();
		setCategoryData(category_id, sort_field);
		application.getNetWorkManager().netDownLoad(downData,
				ActionEnum.DOWN_LOAD_REFRESH, this, isHandler);
	}

	/**
	 * Plain downloads are not used by this view.
	 */
	@Override
	public void onViewDownLoad(NetResultData result) {

	}

	/** 切换网络状况显示 **/
	public void switchSearchStatue(int statue) {
		// Timeout is the only state that shows the retry button; the search group layout stays
		// visible for no-result and list states and is hidden for both network failures.
		switch (statue) {
		case NET_WORK_TIME_OUT:
			contentView.findViewById(R.id.activity_item_search_group_layout)
					.setVisibility(View.GONE);

			netStatueLayout.setVisibility(View.VISIBLE);
			searchStatueView
					.setText(mContext.getResources().getText(
							R.string.item_activity_search_network_out_time));
			searchAgainView.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);

			break;
		case NET_WORK_DISCONNECT:
			netStatueLayout.setVisibility(View.VISIBLE);
			searchStatueView
					.setText(mContext.getResources().getText(
							R.string.item_activity_search_network_disconnect));
			searchAgainView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);
			contentView.findViewById(R.id.activity_item_search_group_layout)
					.setVisibility(View.GONE);

			break;
		case NET_WORK_SEARCH_NOTHING:
			// 此部分要显示的不是gridview因此要定在列表下身，方便上移
			contentView.findViewById(R.id.activity_item_search_group_layout)
					.setVisibility(View.VISIBLE);

			netStatueLayout.setVisibility(View.VISIBLE);
			searchStatueView.setText(mContext.getResources().getText(
					R.string.item_activity_search_nothing));
			searchAgainView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.GONE);

			break;
		case SEARCH_GRIDVIEW_SHOW:
			contentView.findViewById(R.id.activity_item_search_group_layout)
					.setVisibility(View.VISIBLE);

			netStatueLayout.setVisibility(View.GONE);
			searchAgainView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			refreshLayout.setVisibility(View.VISIBLE);

			break;
		}
	}

	/** gridView Item点击事件，跳转到商品详情 **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position equal to the item count, one past the last item, is ignored; others index
		// productNos, which stays aligned with grid positions.
		if (parent == gridView && gridView.getShopDatas().size() != position) {
			Bundle bundle = new Bundle();
			bundle.putString("productNo", productNos.get(position));
			ActivityUtils.switchTo((Activity)mContext, DetailsPageActivity.class, bundle);
		}
	}

	/** view Image图片网络下载 **/
	@Override
	public void onImageChange(ImageView imageView, String httpImgUrl,
			int resId, boolean isFilling) {
		// Loads the URL into the grid's image view with full disk caching and a cross-fade, using
		// resId if loading fails.
		Glide.with(mContext)
				.load(httpImgUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.crossFade()
				.error(resId)
				.into(imageView);
	}
}
