/*
 * Drives the home screen: a banner carousel with page dots, four time-limited specials with a
 * countdown, a company entry panel and a product grid that pages under pull-to-refresh. Loading
 * starts in onDownLoadNetFinish for the first show, or in onRefresh and onLoadMore. Each of these
 * queues requests through the application's NetWorkManager. Replies come back through
 * onViewDownLoad, onViewRefresh and onViewLoadMore, which pick a target by comparing the reply's
 * URL with the banner URL, the specials URL and the current grid page URL. Images come from
 * separate downloads whose callbacks post view updates to the activity's Handler. The grid's
 * paging window is kept in todaydownData and the static DOWNNUMBERSIZE.
 */
package com.dravovik.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseFragment;
import com.dravovik.data.BannerData;
import com.dravovik.data.CompetitiveData;
import com.dravovik.data.HomeShopGridData;
import com.dravovik.data.LimitData;
import com.dravovik.data.NetDownData;
import com.dravovik.data.NetResultData;
import com.dravovik.data.ServiceResult;
import com.dravovik.data.UserData;
import com.dravovik.enumaction.ActionEnum;
import com.dravovik.interfacelistener.ImageChangeListener;
import com.dravovik.interfacelistener.MessageTarget;
import com.dravovik.isgoshoping.BinnerActivity;
import com.dravovik.isgoshoping.CompanyActivity;
import com.dravovik.isgoshoping.DetailsPageActivity;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.VersionCodeUtils;
import com.dravovik.widget.BinnerViewPager;
import com.dravovik.widget.HomeShopGridView;
import com.dravovik.widget.PullToRefreshLayout;
import com.dravovik.widget.PullableScrollView;
import com.dravovik.widget.TimerTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
@SuppressLint("NewApi")
public class HomeFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener,
		android.view.View.OnClickListener, PullToRefreshLayout.onReplyListener, MessageTarget,
		ImageChangeListener, BinnerViewPager.OnSingleTouchListener {

	public static final String TAG = HomeFragment.class.getCanonicalName();

	/**
	 * Last banner response passed to initViewPager. onSingleTouch reads its link and title by page
	 * index, so it must have the same size and order as the pages and the indicator array.
	 */
	private BannerData banner;
	private IsgoApplication application;
	private PullToRefreshLayout pullLayout;
	/**
	 * Handler owned by MainActivity. Download callbacks post their view changes through it, and
	 * the network manager is given it for the onView... callbacks.
	 */
	private Handler isHandler;

	private HomeShopGridView gridView;
	private BinnerViewPager mViewPager;
	private ImageView specialsImage1;
	private TextView specialsText1;
	private ImageView specialsImage2;
	private TextView specialsText2;
	private ImageView specialsImage3;
	private TextView specialsText3;
	private ImageView specialsImage4;
	private TextView specialsText4;

	// 頂部資料
	private TextView topMenuTextView;
	private String[] topMenuText;
	private View topLayout;

	private View timerLayout;
	private TimerTextView timerTextView;
	/**
	 * Holds one dot per banner. It is cleared and refilled whenever initViewPager runs again.
	 */
	private LinearLayout Indicatorlayout;// 图片指示器
	/**
	 * Its length equals the banner count and is the modulus that onPageSelected and onSingleTouch
	 * use to map pager positions, so at least one banner is needed.
	 */
	private ImageView[] indicatorViews;// 指示器views

	private List<String> imgs;
	/**
	 * Last specials response shown. While it is null, clicks on the four special images are
	 * ignored and onResume and init skip redrawing them. setSpecials replaces it only when a
	 * different object arrives.
	 */
	private LimitData limitData;
	/**
	 * Request for the grid's current page. Its start number is the offset: it moves forward one
	 * page size per load-more, moves back on a failed load-more, and is reset by clear() on
	 * refresh.
	 */
	private NetDownData todaydownData;
	/**
	 * Product numbers in grid order, so grid position i opens productNos.get(i). initGridView
	 * rebuilds it; addShopGridItem appends to it.
	 */
	private List<String> productNos;
	// 下载数据的向量值
	private static int DOWNNUMBERSIZE = 10;
	//公司控件
	private View companyLayout;//公司入口
	
	private PullableScrollView scrollView;
	/**
	 * Placeholder drawable given to every banner page until that page's bitmap is downloaded.
	 */
	private int resId = R.drawable.isgo_shop_item01;

	/**
	 * True until the first onStop. onResume reloads images only when it is false, that is, when
	 * the fragment comes back after being stopped rather than being shown for the first time.
	 */
	private boolean isOncreate = true;//判断是否是重新
	/**
	 * Full banner image URLs in page order. initViewPager rebuilds the list, and viewPagerDown
	 * reuses it to fetch the images again without a new banner request.
	 */
	private List<String> binnerHttpUrl;

	/**
	 * Set by the close button. From then on initCompanyStatue keeps the company panel hidden for
	 * this fragment instance.
	 */
	private boolean isCloseCompany = false;//是否关闭公司入口
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (IsgoApplication) getActivity().getApplication();
		isHandler = ((MainActivity) getActivity()).getHandler();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume is skipped because onCreateView and the first load already cover it.
		// After a stop, the banner pages get the placeholder and their images are fetched again,
		// the special images are reset to their placeholder background and redrawn, and the grid
		// is told to rebind.
		if (!isOncreate) {
			// mViewPager is assigned only in initViewPager, which fills binnerHttpUrl before
			// anything can call viewPagerDown. This null check therefore also guarantees the URL
			// list exists.
			if (mViewPager != null) {
				mViewPager.setCurentView(R.drawable.isgo_shop_item01);
				viewPagerDown();
			}
			if(limitData != null){
				specialsImage1.setBackgroundResource(R.drawable.isgo_shop_item02);
				specialsImage2.setBackgroundResource(R.drawable.isgo_shop_item02);
				specialsImage3.setBackgroundResource(R.drawable.isgo_shop_item02);
				specialsImage4.setBackgroundResource(R.drawable.isgo_shop_item02);
				setSpecials(limitData);
			}
			if(gridView != null){
				gridView.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// 设置ViewPager釋放數據
		if (mViewPager != null) {
			// Auto-scroll stops while the fragment is hidden. viewPagerDown turns it back on as
			// each image arrives after a resume.
			mViewPager.stopAutoScroll();
			mViewPager.notifyDataSetChanged();
		}
		isOncreate = false;
	}

	@Override
	public void onDestroy() {
		isOncreate = true;
		super.onDestroy();
	}

	/**
	 * Runs the same reload as onResume after a stop, but without the isOncreate check. The
	 * placeholder is set with setBackgroundResource, while the downloaded bitmap is set with
	 * setImageBitmap, so the placeholder stays behind the view's image rather than replacing it.
	 */
	public void init(){
		if (mViewPager != null) {
			mViewPager.setCurentView(R.drawable.isgo_shop_item01);
			viewPagerDown();
		}
		if(limitData != null){
			specialsImage1.setBackgroundResource(R.drawable.isgo_shop_item02);
			specialsImage2.setBackgroundResource(R.drawable.isgo_shop_item02);
			specialsImage3.setBackgroundResource(R.drawable.isgo_shop_item02);
			specialsImage4.setBackgroundResource(R.drawable.isgo_shop_item02);
			setSpecials(limitData);
		}
		if(gridView != null){
			gridView.notifyDataSetChanged();
		}
	}
	/**
	 * 初始化公司入口
	 * @param view
	 */
	private void initCompany(View view){
		// The panel's open and close buttons both use this fragment's onClick, which lets them
		// through even before limitData exists.
		companyLayout = view.findViewById(R.id.fragment_home_company_layout);
		//公司入口按鈕
		view.findViewById(R.id.fragment_home_company_button).setOnClickListener(this);
		//公司關閉按鈕
		view.findViewById(R.id.fragment_home_company_delete_button).setOnClickListener(this);
	}
	/**
	 * 初始化公司状态
	 */
	public void initCompanyStatue(){
		// The panel is hidden if the user closed it or if user data has not finished loading.
		// Otherwise the server is asked for the user's information, and the panel is shown only
		// when the reply's flag matches the expected value and the company status is 1. A failed
		// request leaves the visibility unchanged.
		LogUtil.d(TAG, "initCompanyStatue : ");
		if(isCloseCompany){
			companyLayout.setVisibility(View.GONE);
		}else{
			if(!application.isUserLoadFinish()){
				companyLayout.setVisibility(View.GONE);
			}else{
				//下载数据
				application.getNetWorkManager().netDownLoad(new NetWorkManager.onDownRunnable() {
					
					@Override
					public void onDownRunnable(Object object) {
						MyOkHttpUtils.getInstance().sendGet(getActivity(), 
								HttpUrl.getUserInformation(application.getUserId_2(), VersionCodeUtils.getAppVersionName(getActivity())),
								new MyOkHttpUtils.OkCallBack() {
							
							@Override
							public void onSucess(String t) {
								// The same JSON text is parsed twice: once as ServiceResult for
								// the flag and once as UserData for the payload.
								ServiceResult result = ActivityUtils.getT(t, ServiceResult.class);
								LogUtil.d(TAG, "resultString : " + t);
								UserData userData = ActivityUtils.getT(t, UserData.class);
								if(result.getFlag().equals("I0001")){
									//更新用户状态
									application.setUnionCardNo(userData.getDatas().getUnionCardNo());
									application.setUnionUser(userData.getDatas().isUnionUser());
									application.setCompanyStatue(userData.getDatas().getIscompany());
									LogUtil.d(TAG, "company statue : " + application.getCompanyStatue());
									// Status 1 shows the panel; any other value, including 0,
									// hides it.
									switch (application.getCompanyStatue()) {
									case 1:
										companyLayout.setVisibility(View.VISIBLE);
										break;
									default:
										companyLayout.setVisibility(View.GONE);
										break;
								}
								}
							}
							
							@Override
							public void onFaile(Exception result) {
								
							}
						});
					
					}
				});
				
			}
		}
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The banner, specials and timer views live in the grid's header, so addHeadView must run
		// before initSpecials and initTimerLayout search getHeadView. Apart from the company
		// check, no data is requested here; those loads begin when onDownLoadNetFinish is called.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_home_layout, container, false);
		initTop(view);

		pullLayout = (PullToRefreshLayout) view
				.findViewById(R.id.fragment_home_pull_refresh);
		// Both listeners are set on the same PullToRefreshLayout. The second findViewById returns
		// the same view as pullLayout.
		pullLayout.setOnReplyListener(this);
		((PullToRefreshLayout) view
				.findViewById(R.id.fragment_home_pull_refresh))
				.setOnRefreshListener(this);

		gridView = (HomeShopGridView) view.findViewById(R.id.shop_grid_view);
		gridView.addHeadView();
		productNos = new ArrayList<String>();// 点击查看商品详情的商品编号

		initSpecials(gridView.getHeadView());
		initTimerLayout(gridView.getHeadView());

		//初始化公司入口
		initCompany(view);
		initCompanyStatue();
		return view;
	}
	
	
	/**
	 * 初始化顶部的相关信息
	 * 
	 * @param view
	 */
	private void initTop(View view) {
		// Shows only the first entry of the top menu string array.
		topLayout = view.findViewById(R.id.fragment_home_top_layout);
		topMenuTextView = (TextView) view
				.findViewById(R.id.main_activity_center_top_text);
		topMenuText = getResources().getStringArray(
				R.array.main_activity_top_array_name);
		topMenuTextView.setText(topMenuText[0]);
	}

	/**
	 * 初始化ViewPager
	 * 
	 * @param view
	 */
	private void initViewPager(View view, BannerData banner) {
		// Runs for each successful banner reply. It fills the pager with one placeholder per
		// banner, rebuilds the dots, starts auto-scroll, and then requests each banner image. Each
		// image callback replaces its own page in place, using the index stored as the request's
		// start number.
		mViewPager = (BinnerViewPager) view
				.findViewById(R.id.fragment_home_shop_view_pager);
		mViewPager.stopAutoScroll();
		List<Object> imgs = new ArrayList<Object>();
		for (int i = 0; i < banner.getDatas().size(); i++) {
			imgs.add(resId);
		}
		Indicatorlayout = (LinearLayout) view
				.findViewById(R.id.page_indicator_layout);
		// True when dots already exist, meaning this is a refresh. The old dots are removed, and
		// the focused dot follows the current page. For example, position 7 with 3 banners focuses
		// dot 7 % 3 = 1, and then scrollOnce is called.
		boolean isRefle = false;
		if (indicatorViews != null && indicatorViews.length > 0) {
			isRefle = true;
			Indicatorlayout.removeAllViews();
		}
		indicatorViews = new ImageView[imgs.size()];

		mViewPager.setShowImages(imgs); // 设置图片资源
		mViewPager.setOnPageChangeListener(this);// 设置系统内部的OnPageChangeListener监听器
		mViewPager.setOnSingleTouchListener(this);
		if(!isRefle){
			initIndicatorView(0);
		}else{
			initIndicatorView(mViewPager.getCurentPostion() % indicatorViews.length); 
			mViewPager.scrollOnce();
		}
		mViewPager.startAutoScroll();// 开始自动滚动
		this.banner = banner;

		if (binnerHttpUrl == null) {
			binnerHttpUrl = new ArrayList<String>();
		} else {
			binnerHttpUrl.clear();
		}

		for (int i = 0; i < banner.getDatas().size(); i++) {
			// 添加BannerImg
			NetDownData downData = new NetDownData();
			downData.setStartNumber(i);
			// Each piclink1 is appended to a fixed host prefix. The same string goes into
			// binnerHttpUrl and into the request, so viewPagerDown repeats exactly these URLs.
			String bitmapNameUrl = "http://app.mall.example" + banner.getDatas().get(i).getPiclink1();
			binnerHttpUrl.add(bitmapNameUrl);
			downData.setHttpUri(bitmapNameUrl);
			// Request code 2 with its own callback. onDownPerpare answers true for every banner,
			// unlike onImageChange, where the answer depends on isFilling.
			application.getNetWorkManager().netDownLoad(downData,
					2,
					new NetWorkManager.onDownLoadFinish() {

						@Override
						public void onDownLoadFinish(final NetDownData downData,
								final NetResultData result, int requestCode) {
							// The pager update runs through the activity's Handler rather than
							// directly in the download callback.
							isHandler.post(new Runnable() {
								@Override
								public void run() {
									mViewPager.setShowImages(
											downData.getStartNumber(),
											result.getResult());
								}
							});
						}

						@Override
						public boolean onDownPerpare(String httpKey,
								int requestCode) {
							return true;
						}
					});
		}
	}
	
	/**
	 * Downloads every banner image again from binnerHttpUrl and puts each one back into its page
	 * by index. It needs binnerHttpUrl to be set, which callers ensure by checking mViewPager
	 * first.
	 */
	private void viewPagerDown(){
			for (int i = 0; i < binnerHttpUrl.size(); i++) {
				// 添加BannerImg
				NetDownData downData = new NetDownData();
				downData.setStartNumber(i);
				downData.setHttpUri(binnerHttpUrl.get(i));
				application.getNetWorkManager().netDownLoad(downData,
						2,
						new NetWorkManager.onDownLoadFinish() {

							@Override
							public void onDownLoadFinish(final NetDownData downData,
									final NetResultData result, int requestCode) {
								isHandler.post(new Runnable() {
									@Override
									public void run() {
										mViewPager.setShowImages(
												downData.getStartNumber(),
												result.getResult());
										//打开自动滚动效果
										mViewPager.startAutoScroll();
									}
								});
							}

							@Override
							public boolean onDownPerpare(String httpKey,
									int requestCode) {
								return true;
							}
						});
			}
	}
	/**
	 * 初始化热销限时定时的布局
	 */
	private void initTimerLayout(View view) {
		timerLayout = view.findViewById(R.id.fragmen_home_limited_timer_layout);
		timerTextView = (TimerTextView) view.findViewById(R.id.fragmen_home_limited_timer);
		// INVISIBLE keeps the timer's space in the header. It stays hidden until startTimerLayout
		// gets at least one second.
		timerLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置热卖点的剩余时间
	 * 
	 * @param totalMillis
	 */
	public void startTimerLayout(long totalMillis) {
		// Less than one second hides the timer. For example, 999 ms hides it, while 1000 ms shows
		// it and starts a countdown from 1000 ms with show status 0.
		if (totalMillis < 1000) {
			timerLayout.setVisibility(View.INVISIBLE);
		} else {
			timerLayout.setVisibility(View.VISIBLE);
			timerTextView.setTotalMillis(totalMillis);
			timerTextView.setShowStatue(0);
			timerTextView.onClickStartTime();
		}
	}

	/**
	 * 设置选中的indicatorView背景
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// The loop stops at the first null slot, so it only updates dots up to there.
		for (int i = 0; i < indicatorViews.length; i++) {
			if (indicatorViews[i] == null) {
				break;
			}
			if (i == selectItems) {
				indicatorViews[i].setImageResource(R.drawable.page_indicator_focused);
			} else {
				indicatorViews[i].setImageResource(R.drawable.page_indicator_unfocused);
			}
		}
	}

	/**
	 * 初始化IndicatorView
	 */
	private void initIndicatorView(int fouse) {
		// Creates one dot per array slot, with horizontal padding from the dp_5 dimension, focuses
		// index fouse, and appends the dots to Indicatorlayout. On a rebuild the caller removes
		// the old dots first.
		for (int i = 0; i < indicatorViews.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setPadding((int) getActivity().getResources().getDimension(R.dimen.dp_5), 0, (int) getActivity().getResources().getDimension(R.dimen.dp_5), 0);
			indicatorViews[i] = imageView;
			if (i == fouse) {
				imageView.setImageResource(R.drawable.page_indicator_focused);
			} else {
				imageView.setImageResource(R.drawable.page_indicator_unfocused);
			}
			Indicatorlayout.addView(imageView);
		}
	}

	/**
	 * 初始化特价商品的相关信息
	 */
	private void initSpecials(View view) {
		// Finds the four image and text pairs in the grid header. Clicks on the images go to
		// onClick, which ignores them until limitData is set.
		specialsImage1 = (ImageView) view
				.findViewById(R.id.home_fragment_timed_specials_img_1);
		specialsText1 = (TextView) view
				.findViewById(R.id.home_fragment_timed_specials_text_1);
		specialsImage2 = (ImageView) view
				.findViewById(R.id.home_fragment_timed_specials_img_2);
		specialsText2 = (TextView) view
				.findViewById(R.id.home_fragment_timed_specials_text_2);
		specialsImage3 = (ImageView) view
				.findViewById(R.id.home_fragment_timed_specials_img_3);
		specialsText3 = (TextView) view
				.findViewById(R.id.home_fragment_timed_specials_text_3);
		specialsImage4 = (ImageView) view
				.findViewById(R.id.home_fragment_timed_specials_img_4);
		specialsText4 = (TextView) view
				.findViewById(R.id.home_fragment_timed_specials_text_4);

		specialsImage1.setOnClickListener(this);
		specialsImage2.setOnClickListener(this);
		specialsImage3.setOnClickListener(this);
		specialsImage4.setOnClickListener(this);
	}

	/**
	 * 设置特价商品的相关信息
	 * 
	 * @param data
	 */
	private void setSpecials(LimitData data) { 
		// Fills slots 1 to 4 from items 0 to 3 of data, so the list must hold at least four items.
		// Each price becomes a String, passes through NumberUtil.StrKeep and gets the currency
		// string in front. Each image URL comes from HttpUrl.getLimitHttpUrl.
		if (data != null) {
			String price1 = data.getDatas().get(0).getUnitPrice()+"";
			
		    price1 = NumberUtil.StrKeep(price1);
		    
			final String httpUrl1 = HttpUrl.getLimitHttpUrl(data.getDatas().get(0).getPiclink1());
			specialsText1.setText(new StringBuilder(getResources().getString(R.string.activity_¥))
					.append(price1).toString());
			setSpecialsImage(specialsImage1, httpUrl1);
			
			String price2 = data.getDatas().get(1).getUnitPrice()+"";
			
			price2 = NumberUtil.StrKeep(price2);
			final String httpUrl2 = HttpUrl.getLimitHttpUrl(data.getDatas().get(1).getPiclink1());
			
			specialsText2.setText(new StringBuilder(getResources().getString(R.string.activity_¥)).append(price2).toString());
			setSpecialsImage(specialsImage2, httpUrl2);
			
			String price3 = data.getDatas().get(2).getUnitPrice()+"";
			
			price3 = NumberUtil.StrKeep(price3);
			final String httpUrl3 = HttpUrl.getLimitHttpUrl(data.getDatas().get(2).getPiclink1());
			specialsText3.setText(new StringBuilder(getResources().getString(R.string.activity_¥)).append(price3).toString());
			setSpecialsImage(specialsImage3, httpUrl3);
			
			String price4 = data.getDatas().get(3).getUnitPrice()+"";
			
			price4 = NumberUtil.StrKeep(price4);
			final String httpUrl4 = HttpUrl.getLimitHttpUrl(data.getDatas().get(3).getPiclink1());
			specialsText4.setText(new StringBuilder(getResources().getString(R.string.activity_¥)).append(price4).toString());
			setSpecialsImage(specialsImage4, httpUrl4);
			// The countdown starts only for a new LimitData object, using the fourth item's group
			// time difference. Redrawing the stored object from onResume, init or onTopChange
			// leaves the running timer alone.
			if(limitData != data){
				startTimerLayout(data.getDatas().get(3).getGroup().getTimeDiff());
				limitData = data;
			}
		}
	}

	/**
	 * Downloads one image with request code 2 and sets it on the Handler only if the bitmap is
	 * non-null and not recycled. There is no tag check, so when several downloads target one view,
	 * the last one to finish wins.
	 */
	private void setSpecialsImage(final ImageView imgView, String httpUrl){
		NetDownData netData = new NetDownData();
		netData.setHttpUri(httpUrl);
		application.getNetWorkManager().netDownLoad(netData,
				2,
				new NetWorkManager.onDownLoadFinish() {

					@Override
					public boolean onDownPerpare(String httpKey,
							int requestCode) {
						return true;
					}

					@Override
					public void onDownLoadFinish(NetDownData downData,
							final NetResultData result,
							int requestCode) {
						isHandler.post(new Runnable() {
							@Override
							public void run() {
								Bitmap bit = (Bitmap) result.getResult();
								if(bit != null && !bit.isRecycled()){
									imgView.setImageBitmap(bit);
								}
							}
						});
					}
				});	
	}
	/**
	 * 初始化GridView的相关数据
	 * 
	 * @param competitiveData
	 */
	private void initGridView(CompetitiveData competitiveData) {
		// Replaces the grid with a fresh first page. productNos is cleared and rebuilt in the same
		// order as shopDatas, so grid positions and product numbers line up.
		List<HomeShopGridData> shopDatas = new ArrayList<HomeShopGridData>();
		productNos.clear();
		for (int i = 0; i < competitiveData.getDatas().size(); i++) {
			final HomeShopGridData data = new HomeShopGridData();
			data.setBigTitle(competitiveData.getDatas().get(i).getTitle());
			
			
			// If the list price is at or below the unit price, or is zero, only the unit price is
			// shown and the virtual price is empty. For example, price 120 with unit price 99
			// shows 99 and 120, each after the currency string; price 80 with unit price 99 shows
			// only 99.
			if(competitiveData.getDatas().get(i).getPrice() <= competitiveData.getDatas().get(i).getUnitPrice() || competitiveData.getDatas().get(i).getPrice() == 0 ){
				String realPrivice = NumberUtil.StrKeep(competitiveData.getDatas().get(i).getUnitPrice()+"");
				
				data.setPriceReal(new StringBuilder(getResources().getString(R.string.activity_¥)).append(realPrivice).toString());
				data.setPriceVirtual("");
			}else{
				String realPrivice = NumberUtil.StrKeep(competitiveData.getDatas().get(i).getUnitPrice()+"");
				String priceVirtual = NumberUtil.StrKeep(competitiveData.getDatas().get(i).getPrice()+"");
				data.setPriceReal(new StringBuilder(getResources().getString(R.string.activity_¥)).append(realPrivice).toString());
				data.setPriceVirtual(new StringBuilder(getResources().getString(R.string.activity_¥)).append(priceVirtual).toString());
			}
			
			
			
			
			data.setSmallTitle(competitiveData.getDatas().get(i).getDescription());
			data.setEspeciallyTitle(competitiveData.getDatas().get(i).getTag());
			data.setBackgroudBitmapUrl(HttpUrl
					.getChoiceHttpUrl(competitiveData.getDatas().get(i)
							.getPiclink1()));

			productNos.add(competitiveData.getDatas().get(i).getPorductno()+"");
			shopDatas.add(data);
			
		}

		gridView.setShopDatas(shopDatas);
		gridView.setOnItemClickListener(this);
		gridView.setOnImageViewchangeListener(this);
		gridView.setFocusable(false);
		
		// When the grid reports a top change, the banner images are fetched again and the specials
		// redrawn. The stored limitData is passed back in, so the countdown does not restart.
		gridView.setonTopChange(new HomeShopGridView.onTopChange() {
			
			@Override
			public void onTopChange() {
				if(mViewPager !=  null){
					viewPagerDown();
				}
				if(limitData != null){
					setSpecials(limitData);
				}
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		

	}

	@Override
	public void onPageSelected(int position) {
		// Pager positions can run past the banner count, so the modulo maps them to a dot. For
		// example, position 5 with 4 banners highlights dot 1.
		setImageBackground(position % indicatorViews.length);
	}

	/**
	 * 在gridview中加入新的商品
	 * 
	 * @param competitiveData
	 */
	public void addShopGridItem(CompetitiveData competitiveData) {
		// Builds items exactly as initGridView does, but appends to productNos without clearing
		// it. Positions stay aligned only if addShopDatas places the new items after the existing
		// ones.
		List<HomeShopGridData> shopDatas = new ArrayList<HomeShopGridData>();

		for (int i = 0; i < competitiveData.getDatas().size(); i++) {
			final HomeShopGridData data = new HomeShopGridData();
			data.setBigTitle(competitiveData.getDatas().get(i).getTitle());
			if(competitiveData.getDatas().get(i).getPrice() <= competitiveData.getDatas().get(i).getUnitPrice() || competitiveData.getDatas().get(i).getPrice() == 0 ){
				String realPrivice = NumberUtil.StrKeep(competitiveData.getDatas().get(i).getUnitPrice()+"");
				
				data.setPriceReal(new StringBuilder(getResources().getString(R.string.activity_¥)).append(realPrivice).toString());
				data.setPriceVirtual("");
			}else{
				String realPrivice = NumberUtil.StrKeep(competitiveData.getDatas().get(i).getUnitPrice()+"");
				String priceVirtual = NumberUtil.StrKeep(competitiveData.getDatas().get(i).getPrice()+"");
				data.setPriceReal(new StringBuilder(getResources().getString(R.string.activity_¥)).append(realPrivice).toString());
				data.setPriceVirtual(new StringBuilder(getResources().getString(R.string.activity_¥)).append(priceVirtual).toString());
			}
			data.setSmallTitle(competitiveData.getDatas().get(i)
					.getDescription());
			data.setEspeciallyTitle(competitiveData.getDatas().get(i)
					.getTag());
			data.setBackgroudBitmapUrl(HttpUrl
					.getChoiceHttpUrl(competitiveData.getDatas().get(i)
							.getPiclink1()));

			shopDatas.add(data);
			productNos.add(competitiveData.getDatas().get(i).getPorductno() + "");

		}
		
		gridView.addShopDatas(shopDatas, 0);
	}

	@Override
	public void onSingleTouch(int curentPostion) {
		// Maps the pager position to a banner index the same way the dots do. It then opens
		// BinnerActivity with that banner's link and title under the keys binnerHtml and
		// centerText. Nothing opens before the first banner reply.
		int curentPagerPostion = curentPostion % indicatorViews.length;
		if (banner != null) {
			Bundle bundle = new Bundle();
			bundle.putString("binnerHtml",banner.getDatas().get(curentPagerPostion).getLink());
			bundle.putString("centerText",banner.getDatas().get(curentPagerPostion).getTitle());
			ActivityUtils.switchTo(getActivity(), BinnerActivity.class, bundle);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HomeShopGridView grid = (HomeShopGridView) parent;
		// Positions 0 to size minus 1 open the detail page for the matching product number. The
		// position equal to the data size is ignored.
		if (position != grid.getShopDatas().size()) {
			Bundle bundle = new Bundle();
			bundle.putString("productNo", productNos.get(position));
			ActivityUtils.switchTo(getActivity(), DetailsPageActivity.class,
					bundle);
		}

	}

	@Override
	public void onTouchDown(MotionEvent event) {
		// Each touch down or move reported here switches off the grid's pull-up.
		gridView.setCanPullUp(false);
		
	}

	@Override
	public void onTouchMove(MotionEvent event) {
		gridView.setCanPullUp(false);
	}

	@Override
	public void onReply() {
	}

	public void onRefreshFinish() {
		// 0 is the same value onViewRefresh passes to refreshFinish on success.
		if (pullLayout != null)
			pullLayout.refreshFinish(0);
	}

	/**
	 * Starts the first load of the banner, the specials and the first grid page, all as
	 * DOWN_LOAD_NET, so their replies reach onViewDownLoad. It fills application and isHandler
	 * itself if they are missing, which needs an attached MainActivity.
	 */
	public void onDownLoadNetFinish() {
		if (application == null) {
			application = (IsgoApplication) getActivity().getApplication();
		}
		if (isHandler == null) {
			isHandler = ((MainActivity) getActivity()).getHandler();
		}
		
		NetDownData bannerdownData = new NetDownData();
		bannerdownData.setHttpUri(HttpUrl.ISGO_HTTP_HOME_BANNER);
		application.getNetWorkManager().netDownLoad(bannerdownData,
				ActionEnum.DOWN_LOAD_NET, this, isHandler);
		
		NetDownData limitdownData = new NetDownData();
		limitdownData.setHttpUri(HttpUrl.getLimitUrl(application.getUserId_2()));
		application.getNetWorkManager().netDownLoad(limitdownData,
				ActionEnum.DOWN_LOAD_NET, this, isHandler);
		
		// On the first call this creates the page request; on later calls it moves the start
		// number forward by DOWNNUMBERSIZE before rebuilding the URL.
		downTodayData();
				
		application.getNetWorkManager().netDownLoad(todaydownData,
				ActionEnum.DOWN_LOAD_NET, this, isHandler);
	}
	

	// 下载今日最有性
	private void downTodayData() {
		// Shares todaydownData with onRefresh and onLoadMore. The URL is built from the user id,
		// the start number and the page size.
		if (todaydownData == null) {
			todaydownData = new NetDownData();
		} else {
			// 这里通过添加变量的形式实现item的自动下载，
			todaydownData
					.setStartNumber(todaydownData.getStartNumber() + DOWNNUMBERSIZE);
		}
		// 地址
		String httpUrl = HttpUrl.getHomeChiceSizeHttpUrl(
				application.getUserId_2(),
				todaydownData.getStartNumber(),
				DOWNNUMBERSIZE);
		todaydownData.setHttpUri(httpUrl);

	}
	// 下载今日最有性
	private void downTodayData(int downSize) {
		// The offset advances by the old page size before DOWNNUMBERSIZE changes. For example,
		// after a refresh with start s and size 10, the first load-more asks for 5 items from
		// s+10, and the next asks for 5 from s+15.
		if (todaydownData == null) {
			todaydownData = new NetDownData();
		} else {
			// 这里通过添加变量的形式实现item的自动下载，
			todaydownData
					.setStartNumber(todaydownData.getStartNumber() + DOWNNUMBERSIZE);
		}

		// DOWNNUMBERSIZE is static, so the new size is shared by every instance of this class.
		DOWNNUMBERSIZE = downSize;
		// 地址
		String httpUrl = HttpUrl.getHomeChiceSizeHttpUrl(
				application.getUserId_2(),
				todaydownData.getStartNumber(),
				DOWNNUMBERSIZE);
		todaydownData.setHttpUri(httpUrl);

	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Reloads all three parts with netFinalDownLoad and DOWN_LOAD_REFRESH, so the replies
		// reach onViewRefresh. The grid request is cleared and the page size reset to 10 before
		// its URL is built.
		NetDownData bannerdownData = new NetDownData();
		bannerdownData.setHttpUri(HttpUrl.ISGO_HTTP_HOME_BANNER);
		application.getNetWorkManager().netFinalDownLoad(bannerdownData,
				ActionEnum.DOWN_LOAD_REFRESH, this, isHandler);
		
		NetDownData limitdownData = new NetDownData();
		limitdownData.setHttpUri(HttpUrl.getLimitUrl(application.getUserId_2()));
		application.getNetWorkManager().netFinalDownLoad(limitdownData,
				ActionEnum.DOWN_LOAD_REFRESH, this, isHandler);
		
		if(todaydownData == null){
			todaydownData = new NetDownData();
		}else{
			todaydownData.clear();
		}
		DOWNNUMBERSIZE = 10;
		String httpUrl = HttpUrl.getHomeChiceSizeHttpUrl(
				application.getUserId_2(),
				todaydownData.getStartNumber(),
				DOWNNUMBERSIZE);
		todaydownData.setHttpUri(httpUrl);
		
		application.getNetWorkManager().netFinalDownLoad(
				todaydownData, ActionEnum.DOWN_LOAD_REFRESH,
				this, isHandler);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
		// Requests the next page of 5 items as DOWN_LOAD_MORE; the reply arrives in
		// onViewLoadMore.
		downTodayData(5);
		
		application.getNetWorkManager().netDownLoad(
				todaydownData, ActionEnum.DOWN_LOAD_MORE, this,
				isHandler);
	}

	@Override
	public void onPullDownStart() {
	}

	@Override
	public void onClick(View v) {
		// Clicks on special images are ignored until limitData exists, while the two company
		// buttons always pass. Only the special images set a bundle, and the detail page opens
		// after the switch.
		if(limitData != null || v.getId() == R.id.fragment_home_company_button
				|| v.getId() == R.id.fragment_home_company_delete_button){
			Bundle bundle = null;
			switch (v.getId()) {
			case R.id.home_fragment_timed_specials_img_1:
				bundle = new Bundle();
				bundle.putString("productNo", limitData.getDatas().get(0).getPorductno()+"");
				break;

			case R.id.home_fragment_timed_specials_img_2:
				bundle = new Bundle();
				bundle.putString("productNo", limitData.getDatas().get(1).getPorductno()+"");
				break;

			case R.id.home_fragment_timed_specials_img_3:
				bundle = new Bundle();
				bundle.putString("productNo", limitData.getDatas().get(2).getPorductno()+"");
				break;

			case R.id.home_fragment_timed_specials_img_4:
				bundle = new Bundle();
				bundle.putString("productNo", limitData.getDatas().get(3).getPorductno()+"");
				break;
			case R.id.fragment_home_company_button:
				ActivityUtils.switchTo(getActivity(), CompanyActivity.class);
				break;
			case R.id.fragment_home_company_delete_button:
				// The flag is set before initCompanyStatue runs so that the call hides the panel.
				isCloseCompany = true;
				initCompanyStatue();
				break;
			default:
				break;
			}
			if (bundle != null) {
				ActivityUtils.switchTo(getActivity(),
						DetailsPageActivity.class, bundle);
			}
		}
	
		
	}

	public void finish() {
		// timerTextView is assigned in onCreateView, so this must be called after the view exists.
		timerTextView.recycle();
	}
	
	
	

	
	@Override
	public void onViewLoadMore(NetResultData result) {
		LogUtil.d(TAG, "上拉加载完成");
		switch (result.getResultCode()) {
		// 处理结果码
		// 超时
		case 0:
			todaydownData.rollBackStartNumber(DOWNNUMBERSIZE);
			if (pullLayout != null)
				pullLayout.loadmoreFinish(1);
			
			ActivityUtils
					.toastShow(getActivity(),
							getResources().getString(
									R.string.http_service_error_timeout));
			break;
		case 1:
			todaydownData.rollBackStartNumber(DOWNNUMBERSIZE);
			if (pullLayout != null)
				pullLayout.loadmoreFinish(1);
			// 服务器返回错误信息
			break;
		// 连接断开
		case 2:
			todaydownData.rollBackStartNumber(DOWNNUMBERSIZE);
			if (pullLayout != null)
				pullLayout.loadmoreFinish(1);
			ActivityUtils
					.toastShow(
							getActivity(),
							getResources().getString(
									R.string.http_service_error_disconnect));
			break;
		// 成功
		case 3:
			String httpUrl = HttpUrl.getHomeChiceSizeHttpUrl(
					application.getUserId_2(),
					todaydownData.getStartNumber(),
					DOWNNUMBERSIZE);
			// The URL is rebuilt from the current offset and size. A reply for an older offset
			// does not match and is dropped, and in that case loadmoreFinish is not called.
			if(httpUrl.equals(result.getHttpUrl())){
			if (pullLayout != null)
				pullLayout.loadmoreFinish(0);
			// 这里添加业务逻辑代码
			CompetitiveData competData = ActivityUtils.getT((String) result.getResult(), CompetitiveData.class);
			addShopGridItem(competData);
			
			}
			break;
		// 成功,并且数据全部加载完成
		case 4:
			// Finishes with 2, passes null to addShopDatas, and then falls into default, which
			// does nothing.
			if (pullLayout != null)
				pullLayout.loadmoreFinish(2);
			LogUtil.d(TAG, getResources().getString(
					R.string.http_service_error_success_no_data));
			// 显示刷新完毕，没有多余数据
			gridView.addShopDatas(null, 0);
		default:
			break;
		}
	}

	@Override
	public void onViewRefresh(NetResultData result) {
		LogUtil.d(TAG, "下拉拉刷新完成");
		switch (result.getResultCode()) {
		// 处理结果码
		// 超时
		case 0:
			if (pullLayout != null)
				pullLayout.refreshFinish(1);
			ActivityUtils
					.toastShow(getActivity(),
							getResources().getString(
									R.string.http_service_error_timeout));
			break;
		case 1:
			if (pullLayout != null)
				pullLayout.refreshFinish(1);
			// 服务器返回错误信息
			break;
		// 连接断开
		case 2:
			if (pullLayout != null)
				pullLayout.refreshFinish(1);
			ActivityUtils
					.toastShow(
							getActivity(),
							getResources().getString(
									R.string.http_service_error_disconnect));
			break;
		// 成功
		case 3:
			if (pullLayout != null)
				pullLayout.refreshFinish(0);
			// 这里添加业务逻辑代码
			if (HttpUrl.ISGO_HTTP_HOME_BANNER.equals(result.getHttpUrl())) {
				
				BannerData banner = ActivityUtils.getT((String) result
						.getResult(), BannerData.class);
				initViewPager(gridView.getHeadView(), banner);
			}
			else if(HttpUrl.getLimitUrl(application.getUserId_2()).equals(result.getHttpUrl())){
				LimitData limitData = ActivityUtils.getT((String) result
						.getResult(), LimitData.class);
				setSpecials(limitData);
			}else{
				String httpUrl = HttpUrl.getHomeChiceSizeHttpUrl(
						application.getUserId_2(),
						todaydownData.getStartNumber(),
						DOWNNUMBERSIZE);
				if(httpUrl.equals(result.getHttpUrl())){
					CompetitiveData competData = ActivityUtils.getT((String) result.getResult(), CompetitiveData.class);
					initGridView(competData);
					// Pull-down is enabled on the grid only after a refreshed first page has been
					// bound.
					gridView.setCanPullDown(true);
				}
			}
			
			break;
		// 成功,并且数据全部加载完成
		case 4:
			if (pullLayout != null)
				pullLayout.refreshFinish(2);
			LogUtil.d(TAG, getResources().getString(
					R.string.http_service_error_success_no_data));
			// 显示刷新完毕，没有多余数据
		default:
			break;
		}
	}

	@Override
	public void onViewDownLoad(NetResultData result) {
		// 处理result

		if (result != null) {

			switch (result.getResultCode()) {
			// 处理结果码
			// 超时
			case 0:
				ActivityUtils
						.toastShow(getActivity(),
								getResources().getString(
										R.string.http_service_error_timeout));
				break;
			case 1:
				// 服务器返回错误信息
				break;
			// 连接断开
			case 2:
	
				ActivityUtils
						.toastShow(
								getActivity(),
								getResources().getString(
										R.string.http_service_error_disconnect));
				break;
			// 成功
			case 3:
			
				// 这里添加业务逻辑代码
				if (HttpUrl.ISGO_HTTP_HOME_BANNER.equals(result.getHttpUrl())) {//获取首页的广告图片
					BannerData banner = ActivityUtils.getT((String) result
							.getResult(), BannerData.class);
					initViewPager(gridView.getHeadView(), banner);
				}else if(HttpUrl.getLimitUrl(application.getUserId_2()).equals(result.getHttpUrl())){//获取限时热卖	
					LimitData limitData = ActivityUtils.getT((String) result
							.getResult(), LimitData.class);
					setSpecials(limitData);
				}else{
					String httpUrl = HttpUrl.getHomeChiceSizeHttpUrl(
							application.getUserId_2(),
							todaydownData.getStartNumber(),
							DOWNNUMBERSIZE);
					if (httpUrl.equals(result.getHttpUrl())) {
						CompetitiveData competData = ActivityUtils.getT(
								(String) result.getResult(),
								CompetitiveData.class);
						initGridView(competData);
					}
				}
				break;
			// 成功,并且数据全部加载完成
			case 4:
				LogUtil.d(TAG, getResources().getString(
						R.string.http_service_error_success_no_data));
				// 显示刷新完毕，没有多余数据
			default:
				break;
			}
		}
	}

	@Override
	public void onImageChange(final ImageView imageView, final String httpImgUrl, int resId, final boolean isFilling) {
		NetDownData downData = new NetDownData();
		downData.setHttpUri(httpImgUrl);
		application.getNetWorkManager().netDownLoad(downData,
				2,
				new NetWorkManager.onDownLoadFinish() {

					@Override
					public boolean onDownPerpare(String httpKey,
							int requestCode) {
						return !isFilling;
					}

					@Override
					public void onDownLoadFinish(NetDownData downData,
							final NetResultData result, int requestCode) {
						if (result != null) {

							switch (result.getResultCode()) {
							// 处理结果码
							// 超时
							case 0:
								ActivityUtils
										.toastShow(getActivity(),
												getResources().getString(
														R.string.http_service_error_timeout));
								break;
							case 1:
								// 服务器返回错误信息
								break;
							// 连接断开
							case 2:

								ActivityUtils
										.toastShow(
												getActivity(),
												getResources().getString(
														R.string.http_service_error_disconnect));
								break;
							// 成功
							case 3:
								// 只在ImageView的tag仍是该地址时显示图片
								isHandler.post(new Runnable() {
									@Override
									public void run() {
										Bitmap bit = (Bitmap) result
												.getResult();
										if(bit != null && !bit.isRecycled()){
											// This compares references rather than using equals,
											// so the grid must tag the view with this exact String
											// instance. A view whose tag has since changed keeps
											// its newer image.
											if(imageView.getTag() == httpImgUrl){
												imageView.setImageBitmap(bit);
											}
										}
									}
								});
								
								break;
							// 成功,并且数据全部加载完成
							case 4:
								LogUtil.d(TAG, getResources().getString(
										R.string.http_service_error_success_no_data));
								// 显示刷新完毕，没有多余数据
							default:
								break;
							}
						}
					}
				});
	}
	

}
