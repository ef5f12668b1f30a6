/*
 * Shows one product's details and adds it to the cart. onCreate binds the views and, when the
 * launching intent carries a productNo, asks the application's network manager to download the
 * details; the answer comes back through onRefreshFinish. A successful answer fills the prices,
 * titles, union promotion info and the size and color selector rows. Tapping an option downloads
 * details for that combination, and onRefreshFinish tells the two requests apart by comparing the
 * result URL with each request URL. The buyFlag field, filled from the answer, controls the
 * add-to-cart button: logged-in users post the item to the server, and other users store it in the
 * local ProductService database after a stock check.
 */
package com.dravovik.isgoshoping;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.Result;
import com.dravovik.broadcast.ActivityFinishReceiver;
import com.dravovik.broadcast.UserShoppingReceiver;
import com.dravovik.data.DetailsData;
import com.dravovik.data.NetDownData;
import com.dravovik.data.NetResultData;
import com.dravovik.data.ShopData;
import com.dravovik.db.ProductService;
import com.dravovik.enumaction.ActionEnum;
import com.dravovik.handler.DetailsActivityHandler;
import com.dravovik.interfacelistener.DetailsActivityListener;
import com.dravovik.manager.ActivityFinishManager;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.shopcar.ShopCarActivity;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.DisPlayUtil;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NumberUtil;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.widget.BadgeView;
import com.dravovik.widget.DetailsGroupView;
import com.dravovik.widget.DetailsWebView;
import com.dravovik.widget.ShopSpecifyView;
import com.dravovik.widget.SpecifyBaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品详情页面的显示Activity
 */
public class DetailsPageActivity extends BaseActivity implements DetailsGroupView.onChildViewChangeListener, SpecifyBaseView.onSpecifyItemClickListener, View.OnClickListener, DetailsActivityListener, UserShoppingReceiver.UserShoppingListener {
	public static final String TAG = DetailsPageActivity.class.getCanonicalName();
	/**
	 * 没有库存
	 */
	public final static String SHOP_NOT_EXIST = "1";
	/**
	 * 不可购买
	 */
	public final static String SHOP_NOT_BUY = "2";
	/**
	 * 商品下架
	 */
	public final static String SHOP_SOLD_OUT = "3";
	/**
	 * 加入购物车失败 商品不可购买
	 */
	public final static String SHOP_NOT_BUY_ADDCAR = "0701NOTBUY ";
	/**
	 * 加入购物车失败 商品售完
	 */
	public final static String SHOP_NOT_EXIST_ADDCAR = "0701NOSTOCK";
	/**
	 * 加入购物车失败 商品下架
	 */
	public final static String SHOP_SOLD_OUT_ADDCAR = "0701OFFSITE";

	/**
	 * Hint text between the two pages; onChildViewChange swaps it between the up and down strings
	 * when the group view changes page.
	 */
	private TextView promptTextView;

	private final int duration = 1300;

	private ImageView bgDetails;
	private NetDownData downData;
	private TextView bigTextView;
	/**
	 * 会员价
	 */
	private TextView unitPrice;

	/**
	 * 原价
	 */
	private TextView basePrice;
	private TextView smallTextView;

	private TextView numberTextView;

	/**
	 * 已购买数量
	 */
	private TextView buyTotalTextView;

	/**
	 * 规格并列的水平LinearLayout
	 */
	private LinearLayout specifyAddView;
	/**
	 * 规格和其项
	 */
	private Map<String, List<Object>> specifys;

	/**
	 * One ShopSpecifyView per selector row, in the order addSpecifyView created them.
	 */
	private List<ShopSpecifyView> shopSpecifyViews;

	private DetailsGroupView groupView;

	/**
	 * Index of the child page last reported by groupView; it starts at 0, so a first report of
	 * page 0 changes nothing in onChildViewChange.
	 */
	private int postion;

	private DetailsWebView bewriteWebView, parmetarWebView;

	/**
	 * Selected lower tab for switchWebView: 0 shows bewriteWebView, 1 shows parmetarWebView, and
	 * any other value leaves both views as they are.
	 */
	private int contentPostion;

	/**
	 * setDetailsDataView replaces this and parmetarUrl with the product's description and
	 * parameter page URLs; switchWebView reloads a web view whenever its content URL differs from
	 * its target.
	 */
	private String bewriteUrl = "https://www.baidu.com/";

	private String parmetarUrl = "https://www.sogou.com/";

	private View shopCarLayout;

	/**
	 * Scroll offsets recorded by onViewClick when a tab is tapped, and passed to smootScroll when
	 * switchWebView finds that page already loaded.
	 */
	private int bewriteScrollY;

	private int parmetPostionY;

	/**
	 * Quantity chosen with the plus and minus buttons; onClick keeps it at 1 or above, and
	 * addCarShop sends it.
	 */
	private int number = 1;

	/**
	 * Last details answer shown; it is null until the first successful download, which addCarShop
	 * checks and the spec callbacks rely on.
	 */
	private DetailsData detailsData;

	/**
	 * Currently selected size (spec value 2) and color (spec value 1); an empty string means none,
	 * and addSpecifyView uses them to preselect options.
	 */
	private String detailsSize = "", detailsColor = "";

	/**
	 * 不可购买的原因，空表示可以购买
	 */
	private String buyFlag = "";
	/**
	 * 角标
	 */
	private BadgeView badgeView;

	private TextView realPrice;
	private TextView virtualPrice;

	private TextView addShopButton;

	private ProductService proService;

	private IsgoApplication application;

	/**
	 * Set in onPause and cleared in onResume, so onUserShoppingChange skips badge updates while
	 * the page is not in front.
	 */
	private boolean isPause = false;

	/**
	 * Receives this activity's download results through netDownLoad, and also posts the cart count
	 * update after a server add succeeds.
	 */
	private DetailsActivityHandler isHandler;

	private UserShoppingReceiver shoppingRecevice;

	private ActivityFinishReceiver receiverFinish;

	/** 联合促销页面元素 **/
	private TextView tv_discount_state; // 工会福利比例
	private LinearLayout ll_union_action; // 活动信息栏
	private TextView tv_action_time; // 活动时间
	private TextView tv_action_state; // 活动状态
	private TextView tv_union_remark; // 联合促销的备注
	private static final int NOT_UNION_PRODUCT = 0; // 不是联合促销产品
	private static final int IS_UNION_PRODUCT = 1; // 是联合促销产品
	private static final int ACTION_NOT_START = 0;// 活动未开始
	private static final int ACTION_START = 1;// 活动开始
	private static final int ACTION_END = 2;// 活动结束

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_layout_default);
		isHandler = new DetailsActivityHandler(this);
		proService = new ProductService(this);
		bgDetails = findViewById(R.id.item_gridview_backgroudView);
		bigTextView = findViewById(R.id.item_gridview_bigTitle);
		unitPrice = findViewById(R.id.item_gridview_priceReal);
		basePrice = findViewById(R.id.item_gridview_priceVirtual);
		smallTextView = findViewById(R.id.item_gridview_details);
		groupView = findViewById(R.id.activity_details_view_group);
		bewriteWebView = findViewById(R.id.activity_details_shop_web_view_bewrite);
		parmetarWebView = findViewById(R.id.activity_details_shop_web_view_parameter);
		groupView.setOnChildViewChang(this);
		buyTotalTextView = findViewById(R.id.item_gridview_smallTitle);
		application = (IsgoApplication) getApplication();
		// initBadge must run before any details answer arrives, because it assigns addShopButton,
		// which setUnionActionState changes; initDetail starts the download only after every view
		// is bound.
		initUnionView();
		initPrice();
		initBadge();
		initNumberTextView();
		initShopCarLayout();
		initTopBottomTextView();
		initDetail();
		initShoppingRecevice();
		initBgDetails();
		initReceiverFinish();
	}

	private void initUnionView() {
		tv_discount_state = findViewById(R.id.tv_discount_state);
		ll_union_action = findViewById(R.id.ll_union_action);
		tv_action_time = findViewById(R.id.tv_action_time);
		tv_action_state = findViewById(R.id.tv_action_state);
		tv_union_remark = findViewById(R.id.tv_union_remark);
	}

	/**
	 * 接收器注册
	 */
	private void initReceiverFinish() {
		receiverFinish = new ActivityFinishReceiver();
		// The receiver is handed to ActivityFinishManager here and released through the same
		// manager in onDestroy.
		ActivityFinishManager.init(this, receiverFinish);
	}

	private void initBgDetails() {
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The height equals the screen width from DisPlayUtil, so the image area is a square as
		// wide as the display; for example, a width of 1080 px gives a height of 1080 px.
		params.height = DisPlayUtil.widthPixels;
		// The new params are applied through post, so they take effect from the view's message
		// queue and not in the middle of onCreate.
		bgDetails.post(new Runnable() {

			@Override
			public void run() {
				bgDetails.setLayoutParams(params);
			}

		});
	}

	/**
	 * 注册监听广播
	 */
	private void initShoppingRecevice() {
		// The null check keeps a second call from registering another receiver; broadcasts with
		// this action then reach onUserShoppingChange through setUserShopping.
		if (shoppingRecevice == null) {
			shoppingRecevice = new UserShoppingReceiver();
			IntentFilter filter = new IntentFilter("com.dravovik.isgoshoping.user.shopping");
			shoppingRecevice.setUserShopping(this);
			registerReceiver(shoppingRecevice, filter);
		}
	}

	/**
	 * 把购物车返回码转换成对应的提示语句
	 * 
	 * @param codeString
	 */
	private void addCarCode(String codeString) {
		// The first three codes must match exactly, while the last three only need to appear
		// inside the flag; a code that matches none of them shows no message.
		if (SHOP_NOT_EXIST_ADDCAR.equals(codeString)) {
			ActivityUtils.toastShow(this, "商品没有存库");
		} else if (SHOP_NOT_BUY_ADDCAR.equals(codeString)) {
			ActivityUtils.toastShow(this, "商品不可以购买");
		} else if ("0701OFFSITE".equals(codeString)) {
			ActivityUtils.toastShow(this, "商品下架了");
		} else if (codeString.contains("0701LEVERLLIMIT")) {
			ActivityUtils.toastShow(this, "您不是工会会员无法购买此商品");
		} else if (codeString.contains("0701SOLDOVER")) {
			ActivityUtils.toastShow(this, "活动已结束");
		} else if (codeString.contains("0701NOTSTARTED")) {
			ActivityUtils.toastShow(this, "活动未开始");
		}
	}

	private void initPrice() {
		realPrice = findViewById(R.id.activity_shop_car_priceReal);
		virtualPrice = findViewById(R.id.activity_shop_car_priceVirtual);
	}

	@Override
	protected void onDestroy() {
		if (shoppingRecevice != null) {
			// Unregistering and nulling the field pairs with the null check in
			// initShoppingRecevice.
			unregisterReceiver(shoppingRecevice);
			shoppingRecevice = null;
		}
		ActivityFinishManager.destory(this, receiverFinish);
		recycle();
		super.onDestroy();
	}

	private void initCarShop() {
		// Logged-in users get the cart count from the server; otherwise the count summed from the
		// local product table is stored in the application.
		if (application.isUserLoadFinish()) {
			ShopCarUtils utils = new ShopCarUtils(this);
			utils.setShopCarNumFromNet(application.getUserId_2());
		} else {
			application.setUserShoppings(proService.getAllProductNum());
		}
	}

	private void initDetail() {
		// Without extras, or with an empty productNo, nothing is downloaded, so the page keeps its
		// layout defaults and detailsData stays null.
		if (getIntent().getExtras() == null) {
			LogUtil.d(TAG, "无 productNo");
		} else {
			String productNo = getIntent().getExtras().getString("productNo");
			if (productNo == null || "".equals(productNo)) {
				LogUtil.d(TAG, "无 productNo");
			} else {
				setRefresh(productNo);
			}
		}
	}

	private String productNo;

	private void setRefresh(String productNo) {
		// setSpecifyItem reuses this same NetDownData, so it must exist before any option is
		// clicked; clear is called before a new URL is set.
		if (downData == null) {
			downData = new NetDownData();
		} else {
			downData.clear();
		}
		// productNo is stored so onRefreshFinish can rebuild this request URL and recognise its
		// answer.
		this.productNo = productNo;
		downData.setHttpUri(HttpUrl.getDetailsHttpUrl(productNo, application.getUserId_2()));
		LogUtil.d(TAG, "url : " + HttpUrl.getDetailsHttpUrl(productNo, application.getUserId_2()));
		application.getNetWorkManager().netDownLoad(downData, ActionEnum.DOWN_LOAD_REFRESH, isHandler, 5);
	}

	private void initTopBottomTextView() {
		promptTextView = findViewById(R.id.activity_details_top_bottom_text);
	}

	/**
	 * 初始化尺码 和 颜色项
	 * 
	 * @param listColor
	 * @param listSize
	 */
	public void initSpecifyView(List<String> listColor, List<String> listSize) {
		specifyAddView = findViewById(R.id.activity_details_add_layout);
		// The map and the view list are rebuilt on every call.
		specifys = new HashMap<String, List<Object>>();
		shopSpecifyViews = new ArrayList<ShopSpecifyView>();
		// The first element of each list is the row title and the rest are its options, and a list
		// of one element or fewer adds no row; for example, [Size, S, M] becomes key Size with
		// options [S, M].
		if (listSize != null && listSize.size() > 1) {
			List<Object> specify1 = new ArrayList<Object>();
			for (int i = 1; i < listSize.size(); i++) {
				specify1.add(listSize.get(i));
			}
			specifys.put(listSize.get(0), specify1);
		}
		// Rows are keyed by title, so if the color title equals the size title, the color options
		// replace the size options.
		if (listColor != null && listColor.size() > 1) {
			List<Object> specify2 = new ArrayList<Object>();
			for (int i = 1; i < listColor.size(); i++) {
				specify2.add(listColor.get(i));
			}
			specifys.put(listColor.get(0), specify2);
		}
		addSpecifyView();
	}

	private void recycle() {
		if (resizedBitmap != null) {
			resizedBitmap.recycle();
			resizedBitmap = null;
		}
	}

	/**
	 * 设置显示的数据
	 * 
	 * @param data
	 */
	private void setDetailsDataView(DetailsData data, boolean isSpecifyView) {
		// Both prices are shown only when the member price is below a non-zero market price, for
		// example 79 against 99. With 99 against 99, or a market price of 0, only the member price
		// shows and the crossed-out fields are blanked.
		float userPrice = data.getDatas().getUnitPrice();
		float marketPrice = data.getDatas().getBasePrice();
		if (!(userPrice >= marketPrice) && marketPrice != 0) {
			unitPrice.setText(getResources().getString(R.string.activity_¥) + NumberUtil.StrKeep(data.getDatas().getUnitPrice() + ""));
			basePrice.setText(getResources().getString(R.string.activity_¥) + NumberUtil.StrKeep(data.getDatas().getBasePrice() + ""));
			realPrice.setText(getResources().getString(R.string.activity_¥) + NumberUtil.StrKeep(data.getDatas().getUnitPrice() + ""));
			virtualPrice.setText(getResources().getString(R.string.activity_¥) + NumberUtil.StrKeep(data.getDatas().getBasePrice() + ""));
		} else {
			unitPrice.setText(getResources().getString(R.string.activity_¥) + NumberUtil.StrKeep(data.getDatas().getUnitPrice() + ""));
			basePrice.setText("");
			realPrice.setText(getResources().getString(R.string.activity_¥) + NumberUtil.StrKeep(data.getDatas().getUnitPrice() + ""));
			virtualPrice.setText("");
		}

		bigTextView.setText(data.getDatas().getProductName());
		smallTextView.setText(data.getDatas().getAdword());
		// Stored before the spec values and URLs are read, because addSpecifyView and
		// onSpecifyItemClick read these fields later.
		detailsData = data;
		detailsSize = data.getDatas().getSpecValue2();
		detailsColor = data.getDatas().getSpecValue1();
		bewriteUrl = HttpUrl.getItemdetailHttpUrl(detailsData.getDatas().getProductNo());
		parmetarUrl = HttpUrl.getItemloadAppParamHttpUrl(detailsData.getDatas().getProductNo());
		// A count of zero or less hides the sold line; INVISIBLE keeps its space in the layout.
		if (data.getDatas().getBuyTotalcount() <= 0) {
			buyTotalTextView.setVisibility(View.INVISIBLE);
		} else {
			buyTotalTextView.setVisibility(View.VISIBLE);
			buyTotalTextView.setText(data.getDatas().getBuyTotalcount() + getResources().getString(R.string.activity_details_buytotal));
		}
		// buyFlag comes from the server; initBuyEnable then sets the button, and the union state
		// set afterwards in setUinonViewData may override that text.
		buyFlag = data.getDatas().getBuyFlag();
		// 初始化购买
		initBuyEnable();
		// Only the first product load builds selector rows; spec reloads pass false, so the
		// existing rows and highlights stay.
		if (isSpecifyView) {
			initSpecifyView(data.getDatas().getColorList(), data.getDatas().getSizeList());
		}
		String bgUri = HttpUrl.getBitmapWUrl(data.getDatas().getPicture());
		// A local NetDownData only turns the picture path into a URI for Glide; the downData field
		// is left untouched.
		NetDownData downData = new NetDownData();
		downData.setHttpUri(bgUri);
		// Glide falls back to the bundled item image if loading fails.
		Glide.with(this).load(downData.getHttpUri()).error(R.drawable.isgo_shop_item02).into(bgDetails);
		setUinonViewData(data);
	}

	/**
	 * 设置联合购买显示内容
	 * 
	 * @param data
	 */
	private void setUinonViewData(DetailsData data) {
		final DetailsData.HttpResultDetails datas = data.getDatas();

		/** 判断是不是联合促销产品 **/
		switch (datas.getIsUnionProduct()) {
		case NOT_UNION_PRODUCT:
			ll_union_action.setVisibility(View.GONE);
			tv_union_remark.setVisibility(View.GONE);
			tv_discount_state.setVisibility(View.GONE);
			break;
		case IS_UNION_PRODUCT:
			ll_union_action.setVisibility(View.VISIBLE);
			tv_union_remark.setVisibility(View.VISIBLE);
			tv_discount_state.setVisibility(View.VISIBLE);
			// The rate is multiplied by 100 and truncated to an int, so 0.5 becomes 50%.
			tv_discount_state.setText("工会福利可抵" + ((int) (data.getDatas().getUnionDiscountRate() * 100)) + "%");
			// Union products hide the crossed-out price: basePrice fully, and virtualPrice while
			// keeping its space.
			basePrice.setVisibility(View.GONE);
			virtualPrice.setVisibility(View.INVISIBLE);
		default:
			setActionTime(datas);
			setUnionActionState(datas);
			break;
		}
	}

	/**
	 * 联合促销活动的进行状况
	 * 
	 * @param datas
	 */
	private void setUnionActionState(DetailsData.HttpResultDetails datas) {
		// Status 0 and status 2 put their own text on the button, make it unclickable and give it
		// a grey background; status 1 sets the text and colour from buyFlag; other values change
		// nothing.
		switch (datas.getUnionSatatus()) {
		case ACTION_NOT_START:
			tv_action_state.setText("活动未开始，敬请期待。");
			addShopButton.setText("活动即将开始");
			addShopButton.setClickable(false);
			addShopButton.setBackgroundColor(getResources().getColor(R.color._BB));
			break;
		case ACTION_START:
			tv_action_state.setText("该商品将在活动截止按照下单顺序发货。");
			initBuyEnable();
			break;
		case ACTION_END:
			tv_action_state.setText("活动已结束。");
			addShopButton.setText("活动已结束");
			addShopButton.setClickable(false);
			addShopButton.setBackgroundColor(getResources().getColor(R.color._BB));
			break;
		}

	}

	/**
	 * 显示联合促销活动的起止时间
	 * 
	 * @param data
	 */
	private void setActionTime(DetailsData.HttpResultDetails data) {
		// Dashes become dots and only the first ten characters are kept, so each time string must
		// be at least ten characters long or substring throws.
		String startTime = data.getUnionStartTime().replaceAll("-", ".").substring(0, 10);
		String endTime = data.getUnionEndTime().replaceAll("-", ".").substring(0, 10);
		tv_action_time.setText("活动时间：" + startTime + "-" + endTime);
	}

	/**
	 * buyFlag是否有库存 不为空代表不能购买
	 */
	private void initBuyEnable() {
		LogUtil.d(TAG, "buyFlag : " + buyFlag);
		TextView view;
		application.isUserLoadFinish();
		view = findViewById(R.id.activity_shop_car_addshop);
		// Any non-empty flag marks the item unavailable, whatever its value; the button stays
		// clickable, and onClick reports the reason.
		if (!"".equals(buyFlag)) {
			view.setText("已售罄");
			view.setBackgroundColor(getResources().getColor(R.color._BB));
		} else {
			view.setText(getResources().getString(R.string.activity_details_add_shop));
			view.setBackgroundColor(getResources().getColor(R.color.light_blue));
		}
	}

	private void initShopCarLayout() {
		shopCarLayout = findViewById(R.id.activity_shop_car_layout);
		shopCarLayout.setOnClickListener(this);
	}

	/**
	 * 添加规格项和标题
	 */
	private void addSpecifyView() {
		// HashMap iteration order is not defined, so the size row and the color row have no fixed
		// order.
		Set<Map.Entry<String, List<Object>>> set = specifys.entrySet();
		Iterator<Map.Entry<String, List<Object>>> it = set.iterator();
		while (it.hasNext()) {
			ShopSpecifyView spcifyView = new ShopSpecifyView(this);
			spcifyView.setOnSpecifyItemClick(this);
			shopSpecifyViews.add(spcifyView);
			Map.Entry<String, List<Object>> entry = it.next();
			String key = entry.getKey();
			List<Object> values = entry.getValue();
			spcifyView.setTitleString(key);
			spcifyView.setSpecifications(values);
			specifyAddView.addView(spcifyView);
			// Each row preselects whichever of the current color and size it contains; if a row
			// held both, the size index, set later, wins.
			if (!detailsColor.equals("")) {
				if (values.contains(detailsColor)) {
					for (int i = 0; i < values.size(); i++) {
						if (values.get(i).equals(detailsColor)) {
							spcifyView.setCurentPostion(i);
							break;
						}
					}
				}
			}
			if (!detailsSize.equals("")) {
				if (values.contains(detailsSize)) {
					for (int i = 0; i < values.size(); i++) {
						if (values.get(i).equals(detailsSize)) {
							spcifyView.setCurentPostion(i);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化数量角标
	 */
	private void initBadge() {
		// addShopButton is bound here rather than in initPrice, and the badge is attached to the
		// cart layout with the position and margin values given.
		addShopButton = findViewById(R.id.activity_shop_car_addshop);
		badgeView = new BadgeView(this, (View) findViewById(R.id.activity_shop_car_layout));
		badgeView.setTextSize(2, 8);
		badgeView.setBadgePosition(2);
		badgeView.setBadgeMargin(badgeView.getVerticalBadgeMargin() + (int) getResources().getDimension(R.dimen.dp_6));
		addShopButton.setOnClickListener(this);
	}

	/**
	 * 初始化数量
	 */
	private void initNumberTextView() {
		findViewById(R.id.activity_details_number_minus).setOnClickListener(this);
		findViewById(R.id.activity_details_number_add).setOnClickListener(this);

		numberTextView = findViewById(R.id.activity_details_number_content);
	}

	/**
	 * Handles back and the two tab headers. Each header marks itself blue and the other grey, sets
	 * contentPostion and records that web view's scroll offset before switchWebView shows it. The
	 * minus case only logs.
	 */
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.details_activity_back:
			finish();
			break;
		case R.id.activity_details_number_minus:
			LogUtil.d(TAG, "minus 去一个数量");

			break;
		case R.id.activity_details_shop_bewrite_layout:
			((TextView) findViewById(R.id.activity_details_shop_bewrite_text)).setTextColor(getResources().getColor(R.color.light_blue));
			((TextView) findViewById(R.id.activity_details_shop_parameter_text)).setTextColor(getResources().getColor(R.color.black));
			findViewById(R.id.activity_details_shop_bewrite_line).setBackgroundColor(getResources().getColor(R.color.light_blue));
			findViewById(R.id.activity_details_shop_parameter_line).setBackgroundColor(getResources().getColor(R.color.gray));
			contentPostion = 0;
			bewriteScrollY = bewriteWebView.getScrollY();
			switchWebView(true);
			break;
		case R.id.activity_details_shop_parameter_layout:
			((TextView) findViewById(R.id.activity_details_shop_bewrite_text)).setTextColor(getResources().getColor(R.color.black));
			((TextView) findViewById(R.id.activity_details_shop_parameter_text)).setTextColor(getResources().getColor(R.color.light_blue));
			findViewById(R.id.activity_details_shop_bewrite_line).setBackgroundColor(getResources().getColor(R.color.gray));
			findViewById(R.id.activity_details_shop_parameter_line).setBackgroundColor(getResources().getColor(R.color.light_blue));
			contentPostion = 1;
			parmetPostionY = parmetarWebView.getScrollY();
			switchWebView(true);
			break;
		default:
			break;
		}
	}

	/**
	 * A web view loads its target URL when it has no content URL or a different one; otherwise,
	 * when isScroll is true, it scrolls back to the saved offset. The hidden view is set to GONE,
	 * so only one tab takes space.
	 */
	private void switchWebView(final boolean isScroll) {
		String url;
		switch (contentPostion) {
		case 0:
			url = bewriteWebView.getContentUrl();
			parmetarWebView.setVisibility(View.GONE);
			bewriteWebView.setVisibility(View.VISIBLE);
			if (url == null || "".equals(url) || !bewriteUrl.equals(url)) {
				bewriteWebView.loadUrl(bewriteUrl);
			} else if (isScroll) {
				bewriteWebView.smootScroll(bewriteScrollY);
			}
			break;
		case 1:
			url = parmetarWebView.getContentUrl();
			bewriteWebView.setVisibility(View.GONE);
			parmetarWebView.setVisibility(View.VISIBLE);
			if (url == null || "".equals(url) || !parmetarUrl.equals(url)) {
				parmetarWebView.loadUrl(parmetarUrl);
				LogUtil.d(TAG, "加载的网页");
			} else {
				if (isScroll) {
					parmetarWebView.smootScroll(parmetPostionY);
				}
				LogUtil.d(TAG, "加载的网页已经加载了");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onChildViewChange(ViewGroup groupView, View contentView, int postion) {
		// Repeated reports of the same page are ignored. Moving to page 1 shows the chosen tab
		// without scrolling and loads it on the first visit.
		if (postion != this.postion) {
			this.postion = postion;
			switch (postion) {
			case 0:
				promptTextView.setText(getResources().getString(R.string.activity_details_up));
				break;
			case 1:
				switchWebView(false);
				promptTextView.setText(getResources().getString(R.string.activity_details_down));
				break;
			default:
				break;
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onSpecifyItemClick(ViewGroup viewGroup, TextView titleView, View contentView, List<Object> specifys, int postion, boolean isChangeFouse, View unFouseView, boolean isOnclock) {
		// The highlight swaps only when focus changes, and a new download starts only when
		// isOnclock is also true.
		if (isChangeFouse) {
			contentView.setBackgroundColor(getResources().getColor(R.color.light_blue));
			TextView contentText = (TextView) contentView.findViewById(R.id.activity_details_standard_content);
			contentText.setTextColor(getResources().getColor(R.color.white));
			unFouseView.setBackground(getResources().getDrawable(R.drawable.activity_details_number_shape));
			TextView uncontentText = (TextView) unFouseView.findViewById(R.id.activity_details_standard_content);
			uncontentText.setTextColor(getResources().getColor(R.color.black));
			if (isOnclock) {
				// The row is identified by its title. If the title equals the first element of the
				// color list, a color was picked and the current size is kept; if it equals the
				// first element of the size list, a size was picked and the current color is kept.
				if (detailsData.getDatas().getColorList().size() > 0 && titleView.getText().toString().equals(detailsData.getDatas().getColorList().get(0))) {
					setSpecifyItem((String) specifys.get(postion), detailsSize);
				} else if (detailsData.getDatas().getSizeList().size() > 0 && titleView.getText().toString().equals(detailsData.getDatas().getSizeList().get(0))) {
					setSpecifyItem(detailsColor, (String) specifys.get(postion));
				}

			}
		}
	}

	/**
	 * 按所选规格重新获取商品详情
	 * 
	 * @param color
	 * @param size
	 */
	public void setSpecifyItem(String color, String size) {
		// Needs detailsData and downData from an earlier load. The new color and size are stored
		// before the download, so onRefreshFinish can rebuild this same URL and match the answer.
		String httpUri = HttpUrl.getDetailsHttpUrl(color, size, detailsData.getDatas().getMain_product_id(), application.getUserId_2());
		downData.clear();
		downData.setHttpUri(httpUri);
		detailsSize = size;
		detailsColor = color;
		application.getNetWorkManager().netDownLoad(downData, ActionEnum.DOWN_LOAD_REFRESH, isHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_details_number_minus:
			// Minus never goes below 1: from 1 it drops to 0 and is reset to 1. Plus has no limit
			// here; stock is checked only in addCarShop, for users who are not logged in.
			number--;
			if (number < 1) {
				number = 1;
			}
			numberTextView.setText(number + "");
			break;
		case R.id.activity_details_number_add:
			number++;
			numberTextView.setText(number + "");
			break;
		case R.id.activity_shop_car_addshop:// 加入购物车

			// A non-empty buyFlag blocks adding; codes 1, 2 and 3 get their own messages, and any
			// other value reports no stock.
			if (!"".equals(buyFlag)) {
				LogUtil.d(TAG, "buyFlag : " + buyFlag);
				if (SHOP_NOT_BUY.equals(buyFlag)) {
					ActivityUtils.toastShow(this, "商品不可以购买");
				} else if (SHOP_NOT_EXIST.equals(buyFlag)) {
					ActivityUtils.toastShow(this, "商品没有存库");
				} else if ("3".equals(buyFlag)) {
					ActivityUtils.toastShow(this, "商品下架了");
				} else {
					ActivityUtils.toastShow(this, "商品没有存库");
				}
			} else {
				addCarShop(number);
			}
			break;
		case R.id.activity_shop_car_layout:
			ActivityUtils.switchTo(this, ShopCarActivity.class);
			break;
		default:
			break;
		}

	}

	/**
	 * 把商品添加到购物车
	 * 
	 * @param number
	 */
	private void addCarShop(final int number) {
		// detailsData is null until a details answer succeeds, so a tap before that only shows a
		// toast.
		if (detailsData == null) {
			Toast.makeText(this, "该商品不可购买", Toast.LENGTH_SHORT).show();
		} else {
			if (application.isUserLoadFinish()) {
				// 已登录，提交到后台购物车
				application.getNetWorkManager().netDownLoad(new NetWorkManager.onDownRunnable() {

					@Override
					public void onDownRunnable(Object object) {
						try {
							// The body sent is userId plus a datas array holding one item with
							// productId, customerId (also the user id) and the chosen quantity.
							JSONObject ob = new JSONObject();
							ob.put("userId", application.getUserId_2());
							JSONArray array = new JSONArray();
							JSONObject arrayOb = new JSONObject();
							arrayOb.put("productId", detailsData.getDatas().getProductId());
							arrayOb.put("customerId", application.getUserId_2());
							arrayOb.put("quantity", number);
							array.put(arrayOb);
							ob.put("datas", array);
							MyOkHttpUtils.getInstance().sendPost(DetailsPageActivity.this, HttpUrl.getPostDetailHttpUrl(), ob, new MyOkHttpUtils.OkCallBack() {

								@Override
								public void onSucess(final String result) {
									LogUtil.d(TAG, "jsonResult : " + result);
									// Flag I0001 means the item was added, and the shared count is
									// then raised by number through isHandler; any other flag is
									// turned into a toast by addCarCode.
									if ("I0001".equals(ActivityUtils.getT(result, ShopData.class).getFlag())) {
										isHandler.post(new Runnable() {

											@Override
											public void run() {
												application.setUserShoppings(application.getUserShoppings() + number);
												LogUtil.d(TAG, "商品添加到后台成功");
											}
										});
									} else {
										ShopData data = ActivityUtils.getT(result, ShopData.class);
										addCarCode(data.getFlag());
									}
								}

								// A failed request shows nothing and leaves the count as it was.
								@Override
								public void onFaile(Exception exception) {

								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			} else {
				// 没有登录
				// 先获取已经购买 数量
				int unLoadNum = proService.getOneProductNum(detailsData.getDatas());
				LogUtil.d(TAG, "木有登录 购买商品个数 ： " + detailsData.getDatas().getQuantity());
				LogUtil.d(TAG, "木有登录 已经购买商品个数 ： " + unLoadNum);
				if (unLoadNum + number > detailsData.getDatas().getQuantity()) {
					ActivityUtils.toastShow(this, "商品没有库存");
				} else {
					int i = unLoadNum + number;
					application.setUserShoppings(application.getUserShoppings() + number);
					proService.addToShopingCar(detailsData.getDatas(), number);
					LogUtil.d(TAG, "商品添加到数据库成功");
				}

			}

		}
	}

	/**
	 * Marks the product out of stock when the locally stored amount already reaches the quantity,
	 * for example 5 stored against a quantity of 5.
	 */
	private void checkUnloadBuy() {
		// 先获取已经购买 数量
		int unLoadNum = proService.getOneProductNum(detailsData.getDatas());
		LogUtil.d(TAG, "木有登录 购买商品个数 ： " + detailsData.getDatas().getQuantity());
		LogUtil.d(TAG, "木有登录 已经购买商品个数 ： " + unLoadNum);
		// 如果已经购买数量达到库存数量 说明没有库存了
		if (unLoadNum >= detailsData.getDatas().getQuantity()) {
			buyFlag = SHOP_NOT_EXIST;
			LogUtil.d(TAG, getResources().getString(R.string.http_service_error_success_no_data));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		// initCarShop reloads the cart count each time the page comes back to the front.
		initCarShop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private Bitmap resizedBitmap = null;

	@Override
	public void onRefreshFinish(NetResultData result) {
		if (result != null) {
			// Result codes as handled here: 0 is a timeout, 2 is no network, 3 is success and 4 is
			// no data; other codes are ignored.
			switch (result.getResultCode()) {
			case 0:// 请求超时处理
				ActivityUtils.toastShow(this, getResources().getString(R.string.http_service_error_timeout));
				break;
			case 2:// 没有网络处理
				ActivityUtils.toastShow(this, getResources().getString(R.string.http_service_error_disconnect));
				break;
			case 3:// 下载成功处理方式
				LogUtil.d(TAG, "result : " + result.getResult());

				// The answer is matched by URL. Equal to the productNo request means the first
				// load, so the selector rows are built; equal to the color and size request means
				// a spec change, so only the texts and image are refreshed. An answer matching
				// neither is dropped.
				if (HttpUrl.getDetailsHttpUrl(productNo, application.getUserId_2()).equals(result.getHttpUrl())) {
					String json = (String) result.getResult();
					Gson gson = new Gson();
					Result flagResult = gson.fromJson(json, Result.class);
					// contains is used rather than equals, so a flag with extra text around the
					// code still matches.
					if (flagResult.flag.contains("I0001")) {
						DetailsData resultData = ActivityUtils.getT(json, DetailsData.class);
						setDetailsDataView(resultData, true);
					} else if (flagResult.flag.contains("05020005")) {
						Toast.makeText(this, "您不是工会会员无法购买此商品", Toast.LENGTH_SHORT).show();
						finish();
					}
				} else if (HttpUrl.getDetailsHttpUrl(detailsColor, detailsSize, detailsData.getDatas().getMain_product_id(), application.getUserId_2()).equals(result.getHttpUrl())) {
					String json = (String) result.getResult();
					DetailsData resultData = ActivityUtils.getT(json, DetailsData.class);
					setDetailsDataView(resultData, false);
				}
				break;
			case 4:// 没有数据
				// 缓存层把非I0001的应答都归到4,所以case 3里的"05020005"要在这里判断
				if (((String) result.getResult()).contains("05020005")) {
					Toast.makeText(this, "您不是工会会员无法购买此商品", Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
				ActivityUtils.toastShow(this, "该商品不可购买");
				// Setting the flag and calling initBuyEnable turns the button grey with the
				// sold-out text.
				buyFlag = SHOP_NOT_EXIST;
				LogUtil.d(TAG, getResources().getString(R.string.http_service_error_success_no_data));
				initBuyEnable();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onLoadFinish(NetResultData result) {

	}

	@Override
	public void onUserShoppingChange() {
		if (!isPause) {
			// A count of 0 hides the badge. The first non-zero count while the badge is not shown
			// brings it in with the scale-in animation, and later changes only set the text.
			if (application.getUserShoppings() == 0) {
				badgeView.setVisibility(View.INVISIBLE);
			} else {
				if (!badgeView.isShown()) {
					badgeView.setText(application.getUserShoppings() + "");
					Animation badgeAnim = AnimationUtils.loadAnimation(this, R.anim.badge_view_scale_in);
					badgeView.show(badgeAnim);
				} else {
					badgeView.setText(application.getUserShoppings() + "");
				}
			}
		}
	}
}
