/*
 * Shows search results for shop items in a grid with a header and a footer. An inner adapter binds
 * each item's title, campaign state, prices and image. Data follows a set order: setShopDatas
 * attaches the header, footer and adapter once and replaces the list, and addShopDatas appends
 * only after that. The delayed overload disables pulling until a Handler message delivers the
 * page. Scroll and gesture callbacks keep an isFilling flag that goes to the ImageChangeListener
 * with each bound image. When scrolling settles, the adapter is refreshed so the listener sees
 * isFilling false.
 */
package com.dravovik.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dravovik.ISGO.R;
import com.dravovik.data.SearchShopGridData;
import com.dravovik.interfacelistener.ImageChangeListener;
import com.dravovik.interfacelistener.PullableListener;
import com.dravovik.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchShopGridView extends GridViewWithHeaderAndFooter implements
		PullableListener, AbsListView.OnScrollListener, GestureDetector.OnGestureListener {
	/**
	 * Values of getIsUnionProduct handled by setRemarkState; any other value leaves the views'
	 * visibility as it was.
	 */
	private static final int IS_NOT_UNION_PRODUCT = 0;

	private static final int IS_UNION_PRODUCT = 1;

	/**
	 * 该商品团购未开始
	 */
	private static final int ACTION_NOT_START = 0;

	/**
	 * 该商品团购中
	 */
	private static final int ACTION_START = 1;
	/**
	 * 该商品团购已经结束
	 */
	private static final int ACTION_END = 2;

	public static final String TAG = SearchShopGridView.class
			.getCanonicalName();
	/**
	 * Gates canPullUp. It is cleared by the delayed append and set again only when a non-empty
	 * page is appended.
	 */
	private boolean isCanPullDown = true;
	private List<SearchShopGridData> shopDatas;
	private FooterView footerView;
	private ShopAdapter adapter;

	/**
	 * True while the grid is moving. onScroll and onFling set it; a finger drag, a settled scroll
	 * and setShopDatas clear it.
	 */
	private boolean isFilling = false;

	private boolean isFillingStop = false;

	// 检测手势的事件
	private GestureDetector detector;

	/**
	 * Optional. When set, it is called for every bound row, and its presence decides whether a
	 * settled scroll rebinds the rows.
	 */
	private ImageChangeListener listener;

	public SearchShopGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public SearchShopGridView(Context context) {
		super(context);
		init();
	}

	public SearchShopGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Registers the view as both scroll listener and gesture listener, so both kinds of event
	 * update isFilling.
	 */
	private void init() {
		shopDatas = new ArrayList<SearchShopGridData>();
		adapter = new ShopAdapter();
		detector = new GestureDetector(getContext(), this);
		setOnScrollListener(this);
	}

	/**
	 * Feeds every touch to the gesture detector first, so the gesture callbacks see it, then
	 * returns the GridView's normal result. The detector's own return value is ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	private View getFooterView() {
		this.footerView = new FooterView(getContext(), this);
		return footerView.getFooterLayout();
	}

	private View getHeaderView() {
		View layout = LayoutInflater.from(getContext()).inflate(
				R.layout.gird_view_header_layout, null);
		return layout;
	}

	/**
	 * Reads the outer shopDatas directly, so every change to that list needs notifyDataSetChanged
	 * to reach the screen.
	 */
	class ShopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shopDatas.size();
		}

		@Override
		public Object getItem(int postion) {
			return shopDatas.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			// Binding below runs for new and recycled rows alike, so values left from a reused
			// view are overwritten.
			ShopHordView hordView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.search_shop_gridview_item_layout, null);
				hordView = new ShopHordView();
				hordView.bigTitle = (TextView) convertView
						.findViewById(R.id.item_gridview_bigTitle);
				hordView.priceReal = (TextView) convertView
						.findViewById(R.id.item_gridview_priceReal);
				hordView.priceVirtual = (TextView) convertView
						.findViewById(R.id.item_gridview_priceVirtual);
				hordView.actionStart = (TextView) convertView
						.findViewById(R.id.item_gridview_actionStart);
				hordView.tv_group_remark = (TextView) convertView
						.findViewById(R.id.tv_group_remark);
				hordView.backgroudView = (ImageView) convertView
						.findViewById(R.id.item_gridview_backgroudView);
				convertView.setTag(hordView);
			} else {
				hordView = (ShopHordView) convertView.getTag();
			}

			SearchShopGridData shopData = shopDatas.get(postion);
			hordView.bigTitle.setText(shopData.getBigTitle());
			// States 0, 1 and 2 give the not-started, running and ended labels; any other state
			// hides the label.
			setActionState(hordView.actionStart, shopData.getUnionSatatus());
			// Runs after setActionState, so its visibility choice wins. The action label is passed
			// first and the remark second. For 1 both show and the original price is hidden; for 0
			// both are gone.
			setRemarkState(hordView.actionStart, hordView.tv_group_remark,
					hordView.priceVirtual, shopData.getIsUnionProduct());
			// Prices arrive as strings. A null or non-numeric value throws here and stops this row
			// from binding.
			float realPrice = Float.parseFloat(shopData.getPriceReal());
			float virtualPrice = Float.parseFloat(shopData.getPriceVirtual());
			// Real 80 with virtual 80 or 0 shows only the real price. Real 80 with virtual 100
			// shows both, each prefixed with the activity_¥ string and passed through
			// NumberUtil.StrKeep.
			if (realPrice >= virtualPrice || virtualPrice == 0) {
				hordView.priceReal.setText("" + getResources().getString(R.string.activity_¥) + NumberUtil.StrKeep("" + realPrice));
				hordView.priceVirtual.setText("");
			} else {
				hordView.priceReal.setText(getResources().getString(
						R.string.activity_¥)
						+ NumberUtil.StrKeep("" + realPrice));
				hordView.priceVirtual.setText(getResources().getString(
						R.string.activity_¥)
						+ NumberUtil.StrKeep("" + virtualPrice));
			}

			// Falls back to isgo_shop_item02 when loading fails.
			Glide.with(getContext())
					.load(shopDatas.get(postion).getBackgroudBitmapUrl())
					.error(R.drawable.isgo_shop_item02)
					.into(hordView.backgroudView);
			// Gets the same view and URL as Glide, plus the current isFilling flag.
			if (listener != null) {
				listener.onImageChange(
						hordView.backgroudView, shopDatas.get(postion)
								.getBackgroudBitmapUrl(), R.drawable.isgo_shop_item02, isFilling);
			}
			return convertView;
		}
	}

	/**
	 * GridView Item的控件缓存当前的View 防止控件的findViewById反复调用
	 * 
	 * 
	 */
	class ShopHordView {
		// 显示标题
		private TextView bigTitle;
		// 显示的现价
		private TextView priceReal;
		// 显示的原价
		private TextView priceVirtual;
		// 显示活动状态
		private TextView actionStart;
		private TextView tv_group_remark;
		// 显示图标
		private ImageView backgroudView;
	}

	/**
	 * 设置显示数据
	 * 
	 * @param shopDatas
	 */
	public void setShopDatas(List<SearchShopGridData> shopDatas) {
		// An empty list is ignored, and a null list throws here.
		if (shopDatas.size() > 0) {
			// The header and footer are added only while no adapter is set, so this branch runs
			// once.
			if (getAdapter() == null) {
				addHeaderView(getHeaderView());
				addFooterView(getFooterView());
				setAdapter(adapter);
			}
			// Clears the old items first, so this call replaces the content.
			recycle();
			for (SearchShopGridData data : shopDatas) {
				this.shopDatas.add(data);
			}
			// Empties the caller's list after copying.
			shopDatas.clear();
			footerView.setVisibilityStatue(2);
			// Reset before the refresh, so the listener sees a still grid while the new rows bind.
			isFilling = false;
			adapter.notifyDataSetChanged();

			// Posted so that the scroll to position 1 happens after the data change has been
			// handled.
			this.post(new Runnable() {

				@Override
				public void run() {
					setSelection(1);
				}
			});
		}
	}

	/**
	 * 添加显示数据
	 * 
	 * @param shopDatas
	 */
	public void addShopDatas(List<SearchShopGridData> shopDatas) {
		// Does nothing before setShopDatas has attached the adapter, so pages that arrive earlier,
		// delayed ones included, are dropped.
		if (getAdapter() != null) {
			if (shopDatas != null && shopDatas.size() > 0) {
				this.shopDatas.addAll(shopDatas);
				shopDatas.clear();
				adapter.notifyDataSetChanged();
				setCanPullDown(true);
			} else {
				// A null or empty page sets footer status 1 and refreshes. Pulling stays disabled
				// if the delayed overload switched it off.
				footerView.setVisibilityStatue(1);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Disables pulling at once and appends after delayMillis; the list is held by reference until
	 * the message runs.
	 */
	public void addShopDatas(List<SearchShopGridData> shopDatas, int delayMillis) {
		Message msg = handler.obtainMessage();
		msg.obj = shopDatas;
		setCanPullDown(false);
		handler.sendMessageDelayed(msg, delayMillis);
	}

	/**
	 * 回收ShopData
	 */
	public void recycle() {
		// Acts only when there are items, so an empty grid leaves the footer status unchanged.
		if (shopDatas.size() > 0) {
			shopDatas.clear();
			adapter.notifyDataSetChanged();
			footerView.setVisibilityStatue(2);
		}
	}

	/**
	 * Handles messages on the looper of the thread that built the view and passes the list to the
	 * one-argument addShopDatas.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<SearchShopGridData> shopDatas = (List<SearchShopGridData>) msg.obj;
			addShopDatas(shopDatas);
		};
	};

	/**
	 * 不允许下拉，始终返回false
	 */
	@Override
	public boolean canPullDown(MotionEvent ev) {
		return false;
	}

	/**
	 * 当前列表是否允许上拉加载 滑到底部或没有item时返回true
	 */
	@Override
	public boolean canPullUp(MotionEvent ev) {
		// Allows pulling only while the flag is set, and then when the grid is empty or its last
		// item's bottom is within the measured height.
		if (isCanPullDown) {
			if (getCount() == 0) {
				// 没有item的时候也可以上拉加载
				return true;
			} else if (getLastVisiblePosition() == (getCount() - 1)) {
				// 滑到底部后可以上拉加载
				if (getChildAt(getLastVisiblePosition()
						- getFirstVisiblePosition()) != null
						&& getChildAt(getLastVisiblePosition()
								- getFirstVisiblePosition()).getBottom() <= getMeasuredHeight())
					return true;
			}
		}
		return false;
	}

	/**
	 * 设置是否允许上拉加载
	 * 
	 * @param isCanPullDown
	 */
	public void setCanPullDown(boolean isCanPullDown) {
		this.isCanPullDown = isCanPullDown;
	}

	/**
	 * 获取当前显示的数据
	 * 
	 * @return
	 */
	public List<SearchShopGridData> getShopDatas() {
		// Returns the live list, not a copy.
		return shopDatas;
	}

	/**
	 * Does nothing until the first setShopDatas has created the footer.
	 */
	public void setFootViewVisibilityStatue(int visibility) {
		if (footerView != null)
			this.footerView.setVisibilityStatue(visibility);
	}

	/**
	 * Known states set the visibility, background and text. An unknown state only makes the view
	 * INVISIBLE and leaves its text and background alone.
	 */
	public void setActionState(TextView tv, int state) {
		switch (state) {
		case SearchShopGridView.ACTION_NOT_START:
			tv.setVisibility(View.VISIBLE);
			tv.setBackgroundResource(R.drawable.item_gridview_shap);
			tv.setText("活动未开始");
			break;
		case SearchShopGridView.ACTION_START:
			tv.setVisibility(View.VISIBLE);
			tv.setBackgroundResource(R.drawable.discount_detail_shap);
			tv.setText("活动进行中");
			break;
		case SearchShopGridView.ACTION_END:
			tv.setVisibility(View.VISIBLE);
			tv.setBackgroundResource(R.drawable.item_gridview_shap);
			tv.setText("活动已结束");
			break;
		default:
			tv.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * For 0, hides the first two views and shows priceVirtual. For 1, shows them and makes
	 * priceVirtual INVISIBLE, so it still takes up its space.
	 */
	public void setRemarkState(TextView tv_group_remark,
			TextView actionStart, TextView priceVirtual, int isUnionProduct) {
		switch (isUnionProduct) {
		case IS_NOT_UNION_PRODUCT:
			tv_group_remark.setVisibility(View.GONE);
			actionStart.setVisibility(View.GONE);
			priceVirtual.setVisibility(View.VISIBLE);
			break;
		case IS_UNION_PRODUCT:
			tv_group_remark.setVisibility(View.VISIBLE);
			actionStart.setVisibility(View.VISIBLE);
			priceVirtual.setVisibility(View.INVISIBLE);
			break;
		}

	}

	public void setOnImageViewchangeListener(ImageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * On idle after movement, and only when a listener exists, clears isFilling and rebinds the
	 * rows, so each image reaches the listener again with false. Without a listener, isFilling
	 * stays true.
	 */
	@Override
	public void onScrollStateChanged(final AbsListView view,
			final int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 停止滚动。
			if (isFilling && listener != null) {
				isFilling = false;
				isFillingStop = true;
				adapter.notifyDataSetChanged();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 滚动做出了抛的动作。

			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 正在滚动。

			break;
		}
	}

	/**
	 * Any scroll callback on a non-empty grid marks it as filling until the next idle state.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (shopDatas.size() > 0)
			isFilling = true;
	}

	/**
	 * onTouchEvent ignores the return values of these gesture callbacks, so they don't change how
	 * touches are handled.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * 滚抽动手势时触发的事件 
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// A finger drag clears the flag; a later list scroll callback sets it again.
		isFilling = false;
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	//快速抛动时触发的事件
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		//正在滚动
		isFilling = true;
		return false;
	}
}
