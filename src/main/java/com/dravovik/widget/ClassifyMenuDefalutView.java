/*
 * Builds a category product listing screen from one inflated layout: four sort tabs (default,
 * sales, price, classify), a pull-to-refresh product grid, a network-status panel and a category
 * popup. A tab tap recolours the tabs in switchSearchView, moves the raised arrow icon through
 * switchFouseView, upAnim and downAnim, and starts a paged download through the application's
 * NetWorkManager with this object as the result target. First-page replies arrive in
 * onViewRefresh, which replaces the grid, and further pages arrive in onViewLoadMore, which
 * appends to it. The methods share category_id, sort_field, the paging offset held in downData,
 * productNos kept parallel to the grid, and fouseView naming the raised arrow. The Context passed
 * in must be a MainActivity whose application is an IsgoApplication.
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
 * One instance serves as the tab click listener, popup item listener, pull-to-refresh listener,
 * network result target, grid tap listener and grid image loader, so all screen state lives in
 * these fields.
 */
public class ClassifyMenuDefalutView implements View.OnClickListener,
        MenuPopupWindow.ItemClickListener, PullToRefreshLayout.OnRefreshListener, MessageTarget,
        AdapterView.OnItemClickListener, ImageChangeListener {

    /**
     * Log tag for every LogUtil call in this class.
     */
    public final static String TAG = ClassifyMenuDefalutView.class.getCanonicalName();

    /**
     * Root of the inflated layout; every findViewById here searches under it, and getContentView
     * hands it to the host for attaching.
     */
    private View contentView;

    /**
     * Source of the user id used in each URL and of the NetWorkManager that sends every request.
     */
    private IsgoApplication application;
    private Context mContext;
    private PullToRefreshLayout refreshLayout;
    /**
     * Loading dialog shown when a first-page query starts and dismissed in onViewRefresh.
     */
    private PromptDialog proDialog;

    /** 中心顶部文本 */
    private TextView centerTopTextView;

    /** 分类PopupWindow */
    private MenuPopupWindow popupWindow;
    /** 分类数据 */
    private CategoryData categoryData;
    /**
     * Popup labels: entry 0 is the default-entry string and entry i>0 is the title of category
     * i-1, which is why the popup item handler subtracts one from the position.
     */
    private List<String> popupTexts;

    /**
     * 分类ID，排序类型
     */
    private String category_id = "";
    /**
     * Current query together with category_id; both start empty and an empty sort_field means
     * default order. Result handlers rebuild the URL from these to tell a current reply from an
     * older one.
     */
    private String sort_field = "";

    /**
     * Direction toggle: true after a finished ascending sales query, so the next sales tap asks
     * for descending; onViewRefresh sets it from sort_field.
     */
    private boolean isSoldSort;
    /**
     * Same toggle for the price tab, set after an ascending price query.
     */
    private boolean ispriceSort;

    /** 查询搜索控件 */
    private View netStatueLayout;
    /**
     * Message text inside netStatueLayout, set by switchSearchStatue for each error or empty
     * state.
     */
    private TextView searchStatueView;
    /**
     * Retry button, visible only in the timeout state.
     */
    private Button searchAgainView;

    /** ClassifyFragment中view控件 */
    private View fouseView;
    /**
     * Product grid; its item positions line up with the entries of productNos.
     */
    private SearchShopGridView gridView;

    /** 下载更多数据 */
    private NetDownData downData;

    /** 每次下载个数 */
    public static final int DOWNNUMBERSIZE = 20;

    /** 网络状态 */
    /** 超时 */
    public static final int NET_WORK_TIME_OUT = 0;
    /** 断开 */
    public static final int NET_WORK_DISCONNECT = 1;
    /** 搜索没有结果 */
    public static final int NET_WORK_SEARCH_NOTHING = 2;
    /** 正常显示 */
    public static final int SEARCH_GRIDVIEW_SHOW = 3;

    /**
     * Popup selection index, given by requestLayout and applied to the popup when it exists or
     * when it is created.
     */
    private int selection;

    /**
     * Product numbers parallel to the grid items: a refresh clears the list before refilling and a
     * load-more appends, so grid position n maps to entry n.
     */
    private List<String> productNos;

    /**
     * True only while requestLayout runs switchSearchView, so switchFouseView moves arrows without
     * sending a request.
     */
    private boolean isRequestLayout = false;

    /**
     * MainActivity's handler; passed with each download and used to post the category reply back
     * onto its thread.
     */
    private Handler isHandler;

    /**
     * Inflates with no parent, so layout params on the XML root are not applied.
     */
    public ClassifyMenuDefalutView(Context context) {
        this.mContext = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.fragment_classify_menu_layout, null);
        initContentView();
    }

    /**
     * Inflates against viewGroup so its layout params apply, but does not attach; the host adds
     * getContentView itself.
     */
    public ClassifyMenuDefalutView(Context context, ViewGroup viewGroup) {
        this.mContext = context;
        contentView = LayoutInflater.from(context).inflate(
                R.layout.fragment_classify_menu_layout, viewGroup, false);
        initContentView();
    }

    /**
     * Casts mContext to Activity and MainActivity, so any other Context type throws
     * ClassCastException here. The four tab views all route to onClick.
     */
    private void initContentView() {
        productNos = new ArrayList<String>();
        application = (IsgoApplication) ((Activity) mContext).getApplication();
        isHandler = ((MainActivity) mContext).getHandler();
        centerTopTextView = (TextView) contentView
                .findViewById(R.id.classif_fragment_center_top_text);
        contentView.findViewById(R.id.classif_fragment_menu_defalut_search_default_view).setOnClickListener(this);
        contentView.findViewById(R.id.classif_fragment_menu_defalut_search_sales_view).setOnClickListener(this);
        contentView.findViewById(R.id.classif_fragment_menu_defalut_search_price_view).setOnClickListener(this);
        contentView.findViewById(R.id.classif_fragment_menu_defalut_search_classify_view).setOnClickListener(this);

        /** 初始化网络状态控件 */
        initNetView();

        /** 初始化GridView */
        initGridView();
        initDialog();
    }

    /**
     * The loading message is set once here and reused by each later show.
     */
    private void initDialog() {
        proDialog = new PromptDialog(mContext);
        proDialog.setShowMessage(mContext.getResources().getString(
                R.string.network_dialog_loading));

    }

    private void initNetView() {
        netStatueLayout = contentView.findViewById(R.id.activity_search_statue_layout);
        searchStatueView = (TextView) contentView
                .findViewById(R.id.activity_item_search_network_statue_text);
        searchAgainView = (Button) contentView
                .findViewById(R.id.activity_item_search_network_statue_button);
        // Retry re-sends the stored category_id and sort_field from the first page, through the
        // same path as a fresh query.
        searchAgainView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startRefresh(category_id, sort_field);
            }
        });
    }

    /**
     * Registers this object for pull-up load-more, grid taps and image loading; the pull-down
     * onRefresh callback sends nothing.
     */
    private void initGridView() {
        refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.classif_fragment_defalut_search_refresh_layout);
        gridView = (SearchShopGridView) contentView.findViewById(R.id.classif_fragment_defalut_item_search_gridview);
        refreshLayout.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnImageViewchangeListener(this);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Null or empty text leaves the current title unchanged.
     */
    public void setTopCenterText(String topCenterText) {
        if (null != topCenterText && !"".equals(topCenterText)) {
            centerTopTextView.setText(topCenterText);
        }
    }

    /**
     * Resets the screen for a new selection: empties the grid, points an existing popup at
     * selection, and highlights the default tab with isRequestLayout set so the arrow is lowered
     * but no request is sent here.
     */
    public void requestLayout(int selection) {
        contentView.findViewById(R.id.activity_shop_car_top).requestLayout();
        gridView.recycle();
        if (popupWindow != null) {
            popupWindow.setSelection(selection);
        }

        this.selection = selection;
        isRequestLayout = true;
        // The empty category and sort are not used, since isRequestLayout blocks the search in
        // switchFouseView.
        switchSearchView(0, "", "");
        isRequestLayout = false;

        if (gridView != null) {
            // Restores the footer status and re-enables loading more, which a no-data reply turns
            // off.
            gridView.setFootViewVisibilityStatue(2);
            gridView.setCanPullDown(true);
        }
    }

    /**
     * Builds the first-page URL: a new NetDownData starts at its default offset and an existing
     * one is cleared first. onViewRefresh rebuilds this same URL from getStartNumber to match the
     * reply, so the fields set here must not change before it arrives.
     */
    private void setCategoryData(String category_id, String sort_field) {
        if (null == downData) {
            downData = new NetDownData();
        } else {
            downData.clear();
        }
        String httpUrl = HttpUrl.getCategoryHttpUrl(application.getUserId_2(),
                category_id, sort_field, downData.getStartNumber(),
                DOWNNUMBERSIZE);
        this.category_id = category_id;
        this.sort_field = sort_field;
        LogUtil.d(ClassifyMenuDefalutView.TAG, "httpUri : " + httpUrl);
        downData.setHttpUri(httpUrl);

    }

    /**
     * Moves the offset forward one page and builds that page's URL, for example 0 to 20 on the
     * first pull and 20 to 40 on the next. On failure onViewLoadMore rolls the offset back by 20,
     * so a new pull asks for the same page again.
     */
    private void addCategoryData() {
        if (null == downData) {
            downData = new NetDownData();
        } else {
            downData.setStartNumber(downData.getStartNumber() + DOWNNUMBERSIZE);
        }
        String httpUrl = HttpUrl.getCategoryHttpUrl(application.getUserId_2(),
                category_id, sort_field, downData.getStartNumber(),
                DOWNNUMBERSIZE);
        downData.setHttpUri(httpUrl);
    }

    /**
     * 执行动画事件 并且执行当前菜单的搜索
     *
     * @param isDown
     * @param sort_field
     */
    private void switchAnim(View imgView, boolean isDown,
                            final String sort_field) {
        // Runs when the tapped tab's arrow is already raised: it rotates down for a descending
        // sort or up for an ascending one. Only when the rotation finishes does it search, with
        // the stored category_id and the given sort_field.
        if (isDown) {
            AnimUtils.rotateAnim(mContext, imgView,
                    R.anim.item_search_spinner_down_rotate,
                    new AnimUtils.OnAnimFinishListener() {

                        @Override
                        public void onAnimFinish(View finishView) {
                            ((ImageView) finishView)
                                    .setImageResource(R.drawable.activity_item_search_spinner_fouse_down);

                            itemStartSearch(category_id, sort_field);
                        }
                    });
        } else {
            AnimUtils.rotateAnim(mContext, imgView,
                    R.anim.item_search_spinner_up_rotate,
                    new AnimUtils.OnAnimFinishListener() {

                        @Override
                        public void onAnimFinish(View finishView) {
                            ((ImageView) finishView)
                                    .setImageResource(R.drawable.activity_item_search_spinner_up);

                            itemStartSearch(category_id, sort_field);
                        }
                    });

        }
    }

    /**
     * Starts a fresh first-page query: empties the grid, stores the query, shows the loading
     * dialog and sends a DOWN_LOAD_REFRESH request whose reply comes to onViewRefresh through
     * isHandler.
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

    @Override
    public void onClick(View view) {
        // Tabs respond only while the grid is visible, so taps are ignored while the timeout,
        // disconnect or no-result panel hides it.
        if (null != gridView && gridView.getVisibility() == View.VISIBLE) {

            switch (view.getId()) {
                case R.id.classif_fragment_menu_defalut_search_default_view:
                    // The default tab clears both direction toggles and searches with an empty
                    // sort.
                    isSoldSort = false;
                    ispriceSort = false;
                    switchSearchView(0, category_id, "");
                    break;
                case R.id.classif_fragment_menu_defalut_search_sales_view:
                    // Example: isSoldSort false gives SEARCH_SOLD_ASC and selects the sales tab;
                    // after that reply onViewRefresh sets isSoldSort true, so a second tap, with
                    // the sales arrow now raised, takes switchAnim with SEARCH_SOLD_DESC and ends
                    // the case early.
                    String sort_field;
                    ispriceSort = false;
                    if (isSoldSort) {
                        sort_field = HttpUrl.SEARCH_SOLD_DESC;
                        if (fouseView != null
                                && fouseView == contentView.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img)) {
                            switchAnim(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img), true, sort_field);
                            break;
                        }
                    } else {
                        sort_field = HttpUrl.SEARCH_SOLD_ASC;
                        if (fouseView != null
                                && fouseView == contentView.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img)) {
                            switchAnim(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img), false, sort_field);
                            break;
                        }
                    }
                    // Reached only when the sales arrow was not raised, so the tab is newly
                    // selected.
                    LogUtil.d(ClassifyMenuDefalutView.TAG, "category_id" + category_id);
                    switchSearchView(1, category_id, sort_field);

                    break;

                case R.id.classif_fragment_menu_defalut_search_price_view:
                    // The price tab follows the same flow as sales, clearing the sales toggle
                    // instead and choosing SEARCH_PRICE_ASC or SEARCH_PRICE_DESC.
                    isSoldSort = false;
                    LogUtil.d(ClassifyMenuDefalutView.TAG, "ispriceSort : " + ispriceSort);
                    if (ispriceSort) {
                        sort_field = HttpUrl.SEARCH_PRICE_DESC;
                        if (fouseView != null
                                && fouseView == contentView.findViewById(R.id.classif_fragment_menu_defalut_search_price_img)) {
                            switchAnim(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_price_img), true, sort_field);
                            break;
                        }
                    } else {
                        sort_field = HttpUrl.SEARCH_PRICE_ASC;
                        if (fouseView != null
                                && fouseView == contentView.findViewById(R.id.classif_fragment_menu_defalut_search_price_img)) {
                            switchAnim(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_price_img), false, sort_field);
                            break;
                        }
                    }

                    switchSearchView(2, category_id, sort_field);
                    break;
                case R.id.classif_fragment_menu_defalut_search_classify_view:
                    // Highlights the classify tab, then opens the category popup. A search from
                    // the tab itself runs only before the popup exists; after that a popup choice
                    // starts it.
                    isSoldSort = false;
                    ispriceSort = false;
                    switchSearchView(3, category_id, "");
                    showPopupWindow(view);
                    break;
            }
        }

    }

    /**
     * 切换搜索的界面
     *
     * @param index
     */
    private void switchSearchView(int index, String category_id,
                                  String sort_field) {
        // Index 0 to 3 means default, sales, price, classify. All four labels go back to the
        // normal colour before the chosen one is highlighted. An out-of-range index only logs.
        if (index <= 3 && index >= 0) {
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

            switch (index) {
                case 0:
                    ((TextView) contentView
                            .findViewById(R.id.classif_fragment_menu_defalut_search_default_text))
                            .setTextColor(mContext.getResources().getColor(
                                    R.color.item_activity_search));
                    // The default tab has no arrow, so null lowers whichever arrow is raised.
                    switchFouseView(null, true, category_id, sort_field);
                    break;
                case 1:
                    ((TextView) contentView
                            .findViewById(R.id.classif_fragment_menu_defalut_search_sales_text))
                            .setTextColor(mContext.getResources().getColor(
                                    R.color.item_activity_search));
                    switchFouseView(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_sales_img),
                            true, category_id, sort_field );
                    break;
                case 2:
                    ((TextView) contentView
                            .findViewById(R.id.classif_fragment_menu_defalut_search_price_text))
                            .setTextColor(mContext.getResources().getColor(
                                    R.color.item_activity_search));
                    switchFouseView(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_price_img),
                            true, category_id, sort_field );
                    break;
                case 3:
                    ((TextView) contentView
                            .findViewById(R.id.classif_fragment_menu_defalut_search_classify_text))
                            .setTextColor(mContext.getResources().getColor(
                                    R.color.item_activity_search));

                    // The first classify tap searches before showPopupWindow creates the popup;
                    // later taps pass runStartSearch false.
                    if (null == popupWindow) {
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

            }
        } else {
            LogUtil.d(TAG,
                    "修改switchSearchView中控件的颜色和图片失败");
        }
    }

    /**
     * Creates the popup once, anchored at v, and starts the category download. Labels already
     * fetched are applied each time it opens. A reply that arrives while it is open is applied by
     * initPopupText instead.
     */
    private void showPopupWindow(View v) {
        if (null == popupWindow) {
            popupWindow = new MenuPopupWindow(mContext, v);
            popupWindow.setOnItemClickListener(this);
            popupWindow.setSelection(selection);
            initPopupText();
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showWindow();
            if (null != popupTexts) {
                popupWindow.setContentTexts(popupTexts);
            }
        }
    }

    private void initPopupText() {
        // A local NetDownData, separate from the paging downData field, so the category request
        // does not disturb the grid offset.
        NetDownData downData = new NetDownData();
        downData.setHttpUri(HttpUrl.getCategory(application.getUserId_2()));
        application.getNetWorkManager().netDownLoad(downData, new NetWorkManager.onDownLoadFinish() {

            @Override
            public boolean onDownPerpare(String httpKey, int requestCode) {
                return true;
            }

            @Override
            public void onDownLoadFinish(final NetDownData downData,
                                         final NetResultData result, int requestCode) {
                // Parsing and view updates are posted to isHandler rather than run in the download
                // callback.
                isHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (null != result) {
                            categoryData = ActivityUtils.getT(
                                    (String) result.getResult(),
                                    CategoryData.class);
                            // A failed parse or missing data leaves popupTexts and the popup as
                            // they were.
                            if (null == categoryData
                                    || null == categoryData.getDatas()) {
                                return;
                            }
                            if (null == popupTexts) {
                                popupTexts = new ArrayList<String>();
                            }
                            // Cleared before refilling so a repeated fetch does not duplicate
                            // labels; the default entry always goes first.
                            popupTexts.clear();
                            popupTexts.add(mContext.getResources().getString(
                                    R.string.item_activity_search_default));
                            for (int i = 0; i < categoryData.getDatas()
                                    .getAppCategory().size(); i++) {
                                popupTexts.add(categoryData.getDatas()
                                        .getAppCategory().get(i).getTitle());
                            }

                            // Texts are pushed only into a popup that is showing. If the popup is
                            // closed when the reply arrives, the list is kept in popupTexts and
                            // applied when the popup is shown again.
                            if (null != popupWindow
                                    && popupWindow.isShowing()) {
                                popupWindow.setContentTexts(popupTexts);
                            }

                        }
                    }
                });

            }
        });

    }

    /**
     * fouseView is the raised arrow. A null target lowers it and clears the field. A new target is
     * raised, lowering the old one first. When the target is already raised, or both are null,
     * nothing changes and no search runs. A search runs only if runStartSearch is true and
     * isRequestLayout is false.
     */
    private void switchFouseView(View nextFouseView, boolean runStartSearch, String category_id, String sort_field) {
        if (fouseView == null) {
            if (nextFouseView != null) {
                // fouseView changes to this view only when its up rotation finishes, inside
                // upAnim.
                upAnim(nextFouseView);
                if (runStartSearch && !isRequestLayout) {
                    itemStartSearch(category_id, sort_field);
                }
            }
        } else if (nextFouseView != fouseView) {
            if (nextFouseView == null) {
                downAnim(fouseView);
                fouseView = null;
                if (runStartSearch && !isRequestLayout) {
                    itemStartSearch(category_id, sort_field);
                }
            } else {
                downAnim(fouseView);
                upAnim(nextFouseView);
                if (runStartSearch && !isRequestLayout) {
                    itemStartSearch(category_id, sort_field);
                }
            }
        }
    }

    /**
     * ClassifyFragment 动画事件
     *
     * @param v
     */
    private void upAnim(View v) {
        // Records the raised arrow in fouseView from the finish callback, so the old value is
        // still held while the rotation plays.
        AnimUtils.rotateAnim(mContext, v,
                R.anim.item_search_spinner_down_rotate,
                new AnimUtils.OnAnimFinishListener() {

                    @Override
                    public void onAnimFinish(View finishView) {
                        fouseView = finishView;
                        ((ImageView) finishView)
                                .setImageResource(R.drawable.activity_item_search_spinner_up);
                    }
                });
    }

    /**
     * Only swaps the icon; clearing fouseView is left to the caller.
     */
    private void downAnim(View v) {
        AnimUtils.rotateAnim(mContext, v,
                R.anim.item_search_spinner_up_rotate,
                new AnimUtils.OnAnimFinishListener() {

                    @Override
                    public void onAnimFinish(View finishView) {
                        ((ImageView) finishView)
                                .setImageResource(R.drawable.activity_item_search_spinner);
                    }
                });
    }

    /**
     * 获得搜索的实体图标信息 返回拷贝List
     *
     * @param searchData
     *            服务器解析返回json
     * @return 视图Grid的List
     */
    private List<SearchShopGridData> getSearchShopGrid(SearchData searchData) {
        // Maps each server item to a grid cell, prefixing a fixed host to the picture path and
        // turning both prices into strings. Each product number is appended to productNos in the
        // same order. A null input returns null and leaves productNos unchanged.
        if (null != searchData) {
            List<SearchShopGridData> shopGridDatas = new ArrayList<SearchShopGridData>();
            for (int i = 0; i < searchData.getDatas().size(); i++) {
                SearchShopGridData shopGrid = new SearchShopGridData();
                shopGrid.setBackgroudBitmapUrl("http://www.shop.example/"
                        + searchData.getDatas().get(i).getMedium_picture());
                shopGrid.setBigTitle(searchData.getDatas().get(i).getName());
                shopGrid.setPriceVirtual(searchData.getDatas().get(i).getPrice() + "");
                shopGrid.setPriceReal(searchData.getDatas().get(i)
                        .getUnitPrice() + "");
                shopGrid.setIsUnionProduct(searchData.getDatas().get(i)
                        .getIsUnionProduct());
                shopGrid.setUnionSatatus(searchData.getDatas().get(i)
                        .getUnionSatatus());
                shopGrid.setUnionStartTime(searchData.getDatas().get(i)
                        .getUnionStartTime());

                // Appends rather than replaces; onViewRefresh clears the list first, so pages stay
                // aligned with grid positions.
                productNos.add(searchData.getDatas().get(i).getProduct_no());

                shopGridDatas.add(shopGrid);

            }

            return shopGridDatas;
        } else {
            return null;
        }
    }

    /**
     * 下拉更多完成之后
     */
    @Override
    public void onViewLoadMore(NetResultData result) {
        // Result codes: 0 shows the timeout message, 2 the disconnect message, 3 carries a page
        // and 4 means no more items. Codes 0, 1 and 2 roll the offset back one page so the next
        // pull repeats it.
        LogUtil.d(TAG, "下拉加载完成");
        if (null != refreshLayout) {
            // Closes the load-more with status 0 before reading the result; the cases below then
            // report again with their own status.
            refreshLayout.loadmoreFinish(0);
        }
        if (null != result) {
            switch (result.getResultCode()) {
                case 0:
                    downData.rollBackStartNumber(DOWNNUMBERSIZE);
                    refreshLayout.loadmoreFinish(1);
                    ActivityUtils.toastShow(mContext, mContext.getResources().getString(R.string.http_service_error_timeout));
                    break;

                case 1:
                    downData.rollBackStartNumber(DOWNNUMBERSIZE);
                    refreshLayout.loadmoreFinish(1);
                    break;

                case 2:
                    downData.rollBackStartNumber(DOWNNUMBERSIZE);
                    refreshLayout.loadmoreFinish(1);
                    ActivityUtils.toastShow(mContext, mContext.getResources().getString(R.string.http_service_error_disconnect));
                    break;

                case 3:

                    // Drops a reply whose URL differs from the one for the current category, sort
                    // and offset, such as a page from a query replaced meanwhile.
                    if (result
                            .getHttpUrl()
                            .equals(HttpUrl.getCategoryHttpUrl(
                                    application.getUserId_2(), category_id,
                                    sort_field, downData.getStartNumber(),
                                    DOWNNUMBERSIZE))) {
                        String json = (String) result.getResult();
                        SearchData resultData = ActivityUtils.getT(json,
                                SearchData.class);
                        List<SearchShopGridData> searchShopGridDatas = getSearchShopGrid(resultData);

                        // Appends the new cells; productNos was extended in the same order by
                        // getSearchShopGrid.
                        gridView.addShopDatas(searchShopGridDatas, 0);
                        switchSearchStatue(SEARCH_GRIDVIEW_SHOW);
                        refreshLayout.loadmoreFinish(0);
                    }

                    break;

                case 4:
                    refreshLayout.loadmoreFinish(2);
                    LogUtil.d(TAG, mContext.getResources().getString(R.string.http_service_error_success_no_data));
                    // An empty page turns off further load-more until requestLayout or a new
                    // refresh turns it on again.
                    gridView.addShopDatas(null, 0);
                    gridView.setCanPullDown(false);
                    break;
            }
        }

    }

    /**
     * 刷新结果返回
     */
    @Override
    public void onViewRefresh(NetResultData result) {
        // Example: after a SEARCH_PRICE_ASC query ispriceSort becomes true, so the next price tap
        // asks for descending. Any sort other than the two ascending ones clears both toggles.
        if (proDialog.isShowing()) {
            proDialog.dismiss();
        }

        // sort_field here is the value stored when the request went out, not a value carried by
        // the reply.
        if (sort_field.equals(HttpUrl.SEARCH_PRICE_ASC)) {
            ispriceSort = true;
        } else if (sort_field.equals(HttpUrl.SEARCH_SOLD_ASC)) {
            isSoldSort = true;
        } else {
            ispriceSort = false;
            isSoldSort = false;
        }
        if (null != result) {
            switch (result.getResultCode()) {
                case 0:
                    ActivityUtils.toastShow((Activity)mContext, mContext.getResources()
                            .getString(R.string.http_service_error_timeout));
                    switchSearchStatue(NET_WORK_TIME_OUT);
                    break;

                case 2:
                    ActivityUtils.toastShow((Activity)mContext, mContext.getResources()
                            .getString(R.string.http_service_error_disconnect));
                    switchSearchStatue(NET_WORK_DISCONNECT);
                    break;

                case 3:
                    // The same check against the stored query, at the first-page offset, drops
                    // replies to superseded queries.
                    if (HttpUrl.getCategoryHttpUrl(application.getUserId_2(),
                            category_id, sort_field, downData.getStartNumber(),
                            DOWNNUMBERSIZE).equals(result.getHttpUrl())) {
                        String json = (String) result.getResult();
                        SearchData resultData = ActivityUtils.getT(json,
                                SearchData.class);
                        // Emptied before getSearchShopGrid refills it, so entries match the
                        // positions set by setShopDatas.
                        productNos.clear();

                        List<SearchShopGridData> searchShopGridDatas = getSearchShopGrid(resultData);

                        gridView.setShopDatas(searchShopGridDatas);
                        gridView.setCanPullDown(true);
                        switchSearchStatue(SEARCH_GRIDVIEW_SHOW);
                    }
                    break;

                case 4:
                    LogUtil.d(TAG, mContext.getResources()
                            .getString(
                                    R.string.http_service_error_success_no_data));
                    gridView.addShopDatas(null, 0);
                    gridView.setCanPullDown(false);
                    // The panel shows the nothing-found message, and the tab bar stays visible so
                    // another sort or category can be chosen.
                    switchSearchStatue(NET_WORK_SEARCH_NOTHING);
                    break;
            }
        }

    }

    /**
     * Same flow as itemStartSearch; setCategoryData stores categoryId and sortField into the
     * fields.
     */
    public void startRefresh(String categoryId, String sortField) {
        gridView.recycle();

        proDialog.show();

        setCategoryData(categoryId, sortField);
        application.getNetWorkManager().netDownLoad(downData,
                ActionEnum.DOWN_LOAD_REFRESH, this, isHandler);
    }

    @Override
    public void onViewDownLoad(NetResultData result) {

    }

    /**
     * Pull-down refresh sends no request.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    /**
     * Requests the next page; a reply or failure comes to onViewLoadMore.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        addCategoryData();
        application.getNetWorkManager().netDownLoad(downData,
                ActionEnum.DOWN_LOAD_MORE, this, isHandler);
    }

    /**
     * 切换搜索状态显示
     *
     * @param statue
     */
    public void switchSearchStatue(int statue) {
        // Timeout hides the tab bar and grid and shows the message with the retry button.
        // Disconnect does the same without retry. Nothing-found keeps the tab bar.
        // SEARCH_GRIDVIEW_SHOW hides the panel and shows the grid. Any other value changes
        // nothing.
        switch (statue) {
            case NET_WORK_TIME_OUT:
                contentView.findViewById(R.id.activity_item_search_group_layout).setVisibility(View.GONE);
                netStatueLayout.setVisibility(View.VISIBLE);
                searchStatueView
                        .setText(mContext
                                .getResources()
                                .getText(
                                        R.string.item_activity_search_network_out_time));
                searchAgainView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                break;

            case NET_WORK_DISCONNECT:
                netStatueLayout.setVisibility(View.VISIBLE);
                searchStatueView
                        .setText(mContext
                                .getResources()
                                .getText(
                                        R.string.item_activity_search_network_disconnect));
                searchAgainView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                contentView.findViewById(R.id.activity_item_search_group_layout).setVisibility(View.GONE);
                break;

            case NET_WORK_SEARCH_NOTHING:
                contentView.findViewById(R.id.activity_item_search_group_layout).setVisibility(View.VISIBLE);
                netStatueLayout.setVisibility(View.VISIBLE);
                searchStatueView
                        .setText(mContext
                                .getResources()
                                .getText(
                                        R.string.item_activity_search_nothing));
                searchAgainView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                break;
            case SEARCH_GRIDVIEW_SHOW:
                contentView.findViewById(R.id.activity_item_search_group_layout).setVisibility(View.VISIBLE);
                netStatueLayout.setVisibility(View.GONE);
                searchAgainView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        if (parent == gridView) {
            // A position equal to the item count is the extra cell after the last item and opens
            // nothing; any other position uses the product number at the same index.
            if (gridView.getShopDatas().size() != position) {
                Bundle bundle = new Bundle();
                bundle.putString(
                        "productNo",
                        productNos.get(position));
                ActivityUtils.switchTo((Activity) mContext,
                        DetailsPageActivity.class, bundle);
            }
        }
    }

    /**
     * 每个菜单点击事件 position(选项位置)
     */
    @Override
    public void onItemClick(View parent, int position) {
        // Position 0 is the default entry and keeps the current category. Position n>0 picks
        // category n-1, matching popupTexts; for example position 3 uses getAppCategory().get(2).
        // Both start a fresh query with the default sort.
        switch (position) {
            case 0:
                itemStartSearch(category_id, "");
                break;

            default:
                LogUtil.d(TAG, "Categoryid : " + categoryData.getDatas().getAppCategory()
                        .get(position - 1).getCategoryid());
                itemStartSearch(categoryData.getDatas().getAppCategory()
                        .get(position - 1).getCategoryid(),
                        "");
                break;
        }

    }

    @Override
    public void onImageChange(ImageView imageView, String httpImgUrl,
                              int failImageId, boolean isFillingImgView) {
        // Loads the URL into imageView and shows failImageId if loading fails; isFillingImgView is
        // not used.
        Glide.with(mContext)
                .load(httpImgUrl)
                .error(failImageId)
                .into(imageView);
    }
}
