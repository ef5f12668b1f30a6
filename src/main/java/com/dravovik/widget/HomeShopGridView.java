/*
 * Shows a grid of shop items under one inflated header and a FooterView footer, keeping its own
 * list of HomeShopGridData that the inner ShopAdapter binds into item views and images. Callers
 * replace the data with setShopDatas, append with addShopDatas (at once or after a delay through
 * the Handler), and clear it with recycle; both fill methods copy the list they are given and then
 * empty it. As a PullableListener it answers canPullDown and canPullUp from the scroll position
 * and two flags. A GestureDetector fed from onTouchEvent records whether the grid is flinging or
 * being dragged, passes that state to the image listener on each bind, and triggers a rebind when
 * a fling comes to rest.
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
import com.dravovik.data.HomeShopGridData;
import com.dravovik.interfacelistener.ImageChangeListener;
import com.dravovik.interfacelistener.PullableListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页商品显示网格
 */
public class HomeShopGridView extends GridViewWithHeaderAndFooter implements
		PullableListener, AbsListView.OnScrollListener, GestureDetector.OnGestureListener {
	public static final String TAG = HomeShopGridView.class.getCanonicalName();
	private List<HomeShopGridData> shopDatas;
	private ShopAdapter adapter;
	private View headView;

	/**
	 * Despite its name, this flag only affects canPullDown: when it is false, the next top-of-list
	 * check returns false once and sets it back to true.
	 */
	private boolean isCanPullUp = true;
	/**
	 * Gates canPullUp. The delayed addShopDatas clears it, and only the one-argument addShopDatas
	 * with a non-empty list sets it again.
	 */
	private boolean isCanPullDown = true;
	private FooterView footerView;
	
	private ImageChangeListener listener;
	private onTopChange footerListener;
	private GestureDetector detector;
	
	/**
	 * True after a fling gesture and false after a drag. It is passed to ImageChangeListener on
	 * each bind so the listener can treat fast scrolling differently.
	 */
	private boolean isFilling=false;
	private boolean isFillingStop=false;
	
	public interface onTopChange{
		void onTopChange();
	}

	public HomeShopGridView(Context context) {
		super(context);
		init();
	}

	public HomeShopGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HomeShopGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init();
	}

	private void init() {
		shopDatas = new ArrayList<HomeShopGridData>();
		adapter = new ShopAdapter();
		detector=new GestureDetector(getContext(), this);
		setOnScrollListener(this);
	}

	/**
	 * The footer is only created here, so this must run before setShopDatas, before addShopDatas
	 * with an empty list, and before recycle with data. The adapter is attached only after the
	 * header and footer are added.
	 */
	public void addHeadView() {
		headView = LayoutInflater
				.from(this.getContext()).inflate(R.layout.fragment_home_gridview_head_layout, null);
		addHeaderView(headView);
		addFooterView(getFooterView());
		setAdapter(adapter);
	}

	private View getFooterView() {
		footerView = new FooterView(this.getContext(), this);
		return footerView.getFooterLayout();
	}

	public View getHeadView() {
		return headView;
	}

	public void setShopDatas(List<HomeShopGridData> shopDatas) {
		if (shopDatas.size()<=0) {
			return;
		}
		// Existing items are cleared first, so this call replaces the data rather than appending;
		// afterwards the caller's list is emptied.
		recycle();
		for (HomeShopGridData shopData : shopDatas) {
			this.shopDatas.add(shopData);
		}
		shopDatas.clear();
		footerView.setVisibilityStatue(2);
		adapter.notifyDataSetChanged();
	}

	public List<HomeShopGridData> getShopDatas() {
		return shopDatas;
	}
	
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}

	public void addShopDatas(List<HomeShopGridData> shopDatas) {
		if (shopDatas != null && shopDatas.size() > 0) {
			this.shopDatas.addAll(shopDatas);
			shopDatas.clear();
			adapter.notifyDataSetChanged();
			// Turns pull-up loading back on after the delayed overload turned it off.
			this.setCanPullDown(true);
		} else {
			// A null or empty batch only sets footer state 1. isCanPullDown is left as it was, so
			// after a delayed empty batch pull-up stays disabled.
			footerView.setVisibilityStatue(1);
		}
	}
	
	/**
	 * Blocks canPullUp at once and hands the list to the Handler. After delayMillis, handleMessage
	 * passes it to the one-argument addShopDatas on the Handler's thread.
	 */
	public void addShopDatas(List<HomeShopGridData> shopDatas,int delayMillis) {
		Message msg=handler.obtainMessage();
		msg.obj=shopDatas;
		setCanPullDown(false);
		handler.sendMessageDelayed(msg, delayMillis);
	}

	public void recycle() {
		if (shopDatas.size()>0) {
			shopDatas.clear();
			adapter.notifyDataSetChanged();
			footerView.setVisibilityStatue(2);
		}
	}
	
	public void setonTopChange(onTopChange listener) {
		this.footerListener=listener;
	}

	public void setOnImageViewchangeListener(ImageChangeListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every touch so that onFling and onScroll can update isFilling. Its
		// result is ignored, and the normal grid handling always runs.
		detector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}

	/**
	 * Allows pull-down when the grid is empty, or when position 0 is visible and its top is not
	 * above the view's top edge.
	 */
	@Override
	public boolean canPullDown(MotionEvent ev) {
		if (getCount() == 0) {
			// 没有item的时候也可以下拉刷新
			return true;
		} else if (getFirstVisiblePosition() == 0
				&& getChildAt(0).getTop() >= 0) {
			// A pending setCanPullUp(false) vetoes exactly one such check and then clears itself.
			if (!isCanPullUp) {
				isCanPullUp = true;
				return false;
			} else {
				return true;
			}
		} else
			return false;
	}

	@Override
	public boolean canPullUp(MotionEvent ev) {
		// adapter.getCount() is the size of shopDatas, so with no shop items loaded, pull-up is
		// refused here.
		if (!isCanPullDown||adapter.getCount()<=0) {
			return false;
		}
			
		// Otherwise pull-up is allowed only when the last position is visible and its child's
		// bottom is within the measured height. The child index is the last visible position minus
		// the first, because getChildAt counts only the children on screen.
		if (getCount() == 0) {
			// 没有item的时候也可以上拉加载
			return true;
		} else if (getLastVisiblePosition() == (getCount() - 1)) {
			// 滑到底部后自动加载，判断listview加载的最后一项的位置是否可见.
			if (getChildAt(getLastVisiblePosition()
					- getFirstVisiblePosition()) != null
					&& getChildAt(getLastVisiblePosition()
							- getFirstVisiblePosition()).getBottom() <= getMeasuredHeight())
				return true;
		}
		return false;
	}
	
	
	public void setCanPullUp(boolean isCanPullUp){
		this.isCanPullUp=isCanPullUp;
	}
	
	public void setCanPullDown(boolean isCanPullDown){
		this.isCanPullDown=isCanPullDown;
	}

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
			// Every bind of position 0 fires onTopChange, whether the view is new or recycled, so
			// the callback can run many times.
			if (postion==0&&footerListener!=null) {
				footerListener.onTopChange();
			}
			ShopHordView hordView;
			// Child views are looked up and cached in a ShopHordView tag only when a new view is
			// inflated; recycled convertViews reuse the cached holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(HomeShopGridView.this.getContext())
						.inflate(R.layout.home_shop_gridview_item_layout, null);
				hordView = new ShopHordView();
				hordView.bigTitle = (TextView) convertView.findViewById(R.id.item_gridview_bigTitle);
				hordView.smallTitle = (TextView) convertView.findViewById(R.id.item_gridview_smallTitle);
				hordView.priceReal = (TextView) convertView.findViewById(R.id.item_gridview_priceReal);
				hordView.priceVirtual = (TextView) convertView.findViewById(R.id.item_gridview_priceVirtual);
				hordView.titleView = (TextView) convertView.findViewById(R.id.item_gridview_left_top_title);
				hordView.backgroudView = (ImageView) convertView.findViewById(R.id.item_gridview_backgroudView);
				hordView.especiallyTitle = (TextView) convertView.findViewById(R.id.item_gridview_especiallyTitle);
				convertView.setTag(hordView);
			} else {
				hordView = (ShopHordView) convertView.getTag();
			}
			hordView.bigTitle.setText(shopDatas.get(postion).getBigTitle());
			hordView.priceReal.setText(shopDatas.get(postion).getPriceReal());
			hordView.priceVirtual.setText(shopDatas.get(postion).getPriceVirtual());
			hordView.smallTitle.setText(shopDatas.get(postion).getSmallTitle());
			hordView.especiallyTitle.setText(shopDatas.get(postion).getEspeciallyTitle());
			// Glide loads the image on every bind, with a fallback drawable on error. The listener
			// below then gets the same URL and drawable plus the current fling state.
			Glide.with(HomeShopGridView.this.getContext())
					.load(shopDatas.get(postion).getBackgroudBitmapUrl())
					.error(R.drawable.isgo_shop_item01)
					.into(hordView.backgroudView);
			
			if (listener!=null) {
				listener.onImageChange(hordView.backgroudView, shopDatas.get(postion).getBackgroudBitmapUrl(), R.drawable.isgo_shop_item01,isFilling);
			}
			
			return convertView;
		}
	}

	class ShopHordView {
		private TextView bigTitle;
		private TextView smallTitle;
		private TextView priceReal;
		private TextView priceVirtual;
		private TextView titleView;
		private ImageView backgroudView;
		private TextView especiallyTitle;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:     //停止滚动 
			
			// When a fling comes to rest, isFilling is cleared and the data refreshed, so the
			// visible items rebind and the listener sees isFilling false for them.
			if (isFilling&&listener!=null) {
				isFilling=false;
				isFillingStop=true;
				adapter.notifyDataSetChanged();
			}
			
			break;
		default:
			break;
		}		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * A finger drag ends the fling state. The false return changes nothing, because onTouchEvent
	 * ignores the detector's result.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		isFilling=false;    //正式滚动
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		isFilling=true;      //惯性滚动
		return false;
	}
	
	/**
	 * Bound to the Looper of the thread that builds the view. Each message carries a list queued
	 * by the delayed addShopDatas.
	 */
	private Handler handler =new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			List<HomeShopGridData> shopDatas=(List<HomeShopGridData>) msg.obj;
			HomeShopGridView.this.addShopDatas(shopDatas);
		};
	};
}
