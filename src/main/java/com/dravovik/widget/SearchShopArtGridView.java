/*
 * Shows search results for art items in a grid with a header and a footer. Items are kept in its
 * own list, which an inner adapter reads. setShopDatas must run first, because only it attaches
 * the header, footer and adapter. After that, addShopDatas appends pages either at once or after a
 * delay through a Handler. The isCanPullDown flag is what canPullUp checks, so a delayed append
 * turns pulling off until the posted message delivers its data.
 */
package com.dravovik.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.data.SearchShopGridData;
import com.dravovik.interfacelistener.PullableListener;

import java.util.ArrayList;
import java.util.List;

public class SearchShopArtGridView extends GridViewWithHeaderAndFooter
		implements PullableListener {
	public static final String TAG = SearchShopArtGridView.class
			.getCanonicalName();
	/**
	 * Gates canPullUp despite its name. It is cleared while a delayed append is pending and set
	 * again when a non-empty page is appended.
	 */
	private boolean isCanPullDown = true;
	/**
	 * Backing list read directly by ShopAdapter. Items are copied in from the callers' lists,
	 * which are then cleared.
	 */
	private List<SearchShopGridData> shopDatas;
	/**
	 * Created only by getFooterView during the first non-empty setShopDatas, so it is null before
	 * that.
	 */
	private FooterView footerView;
	private ShopAdapter adapter;

	public SearchShopArtGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	public SearchShopArtGridView(Context context) {
		super(context);
		init();
	}

	public SearchShopArtGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Creates the list and the adapter, but does not attach the adapter; that happens on the first
	 * non-empty setShopDatas.
	 */
	private void init() {
		shopDatas = new ArrayList<SearchShopGridData>();
		adapter = new ShopAdapter();
	}

	/**
	 * 设置显示数据
	 * 
	 * @param shopDatas
	 */
	public void setShopDatas(List<SearchShopGridData> shopDatas) {
		// An empty list is ignored, so the grid keeps its previous items. A null list throws here.
		if (shopDatas.size() > 0) {
			// The header and footer are added only while no adapter is set, so this branch runs
			// once.
			if (getAdapter() == null) {
				addHeaderView(getHeaderView());
				addFooterView(getFooterView());
				setAdapter(adapter);
			}
			// Clears the old items before copying, so this call replaces the content rather than
			// appending to it.
			recycle();
			for (SearchShopGridData data : shopDatas) {
				this.shopDatas.add(data);
			}
			// Empties the caller's list after copying, so callers must not expect their items to
			// remain in it.
			shopDatas.clear();
			footerView.setVisibilityStatue(2);
			adapter.notifyDataSetChanged();

			// Posted so that the scroll to position 0 runs after the grid has handled the data
			// change.
			this.post(new Runnable() {

				@Override
				public void run() {
					setSelection(0);
				}
			});
		}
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
	 * 添加显示数据
	 * 
	 * @param shopDatas
	 */
	public void addShopDatas(List<SearchShopGridData> shopDatas) {
		// A null or empty page sets the footer status to 1 and leaves the pull flag as it was.
		if (shopDatas != null && shopDatas.size() > 0) {
			this.shopDatas.addAll(shopDatas);
			shopDatas.clear();
			adapter.notifyDataSetChanged();
			// Re-enables pulling that the delayed overload switched off.
			setCanPullDown(true);
		} else {
			setFootViewVisibilityStatue(1);
		}
	}

	/**
	 * Handles messages on the looper of the thread that built the view and passes the delayed list
	 * to the one-argument addShopDatas.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			List<SearchShopGridData> shopDatas = (List<SearchShopGridData>) msg.obj;
			addShopDatas(shopDatas);
		};
	};

	/**
	 * Disables pulling at once and appends after delayMillis. For example, 500 blocks a second
	 * pull for half a second until the list arrives. The list is held by reference until then.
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
			// Uses the position as the id, so ids follow the list order and change when items are
			// replaced.
			return postion;
		}

		/**
		 * Inflates an item on first use and caches its child views in a ShopHordView tag. Recycled
		 * views get their holder back from the tag.
		 */
		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			ShopHordView hordView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.search_shop_gridview_art_item_layout, null);
				hordView = new ShopHordView();
				hordView.artName = (TextView) convertView
						.findViewById(R.id.item_gridview_art_name);
				hordView.artAuthor = (TextView) convertView
						.findViewById(R.id.item_gridview_art_author_name);
				hordView.artEducation = (TextView) convertView
						.findViewById(R.id.item_gridview_art_education_name);
				hordView.artPrice = (TextView) convertView
						.findViewById(R.id.item_gridview_art_priceReal);
				hordView.backgroudView = (ImageView) convertView
						.findViewById(R.id.item_gridview_backgroudView);
				convertView.setTag(hordView);
			} else {
				hordView = (ShopHordView) convertView.getTag();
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
		// 作品名称
		private TextView artName;
		// 作者
		private TextView artAuthor;
		// 学院
		private TextView artEducation;
		// 实际价格
		private TextView artPrice;
		// 显示图标
		private ImageView backgroudView;
	}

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
		// item is fully on screen.
		if (isCanPullDown) {
			// With 20 entries, the last visible position must be 19. The child at 19 minus the
			// first visible position, its index among on-screen children, must also end at or
			// above the measured height.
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
		// Returns the live list, not a copy. Changes made through it show only after the next
		// notifyDataSetChanged.
		return shopDatas;
	}

	/**
	 * Does nothing until the first setShopDatas has created the footer.
	 */
	public void setFootViewVisibilityStatue(int visibility) {
		if (footerView != null)
			this.footerView.setVisibilityStatue(visibility);
	}

}
