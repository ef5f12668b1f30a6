/*
 * Builds and drives the decoration-art search panel shown on the main page. It inflates its own
 * layout and wires three menu tabs (default, style, size), a pull-to-refresh grid, a status area
 * and a loading dialog, then hands out the root through getContentView. Tapping a tab recolors the
 * tab texts and rotates its arrow through switchSearchView and switchFouseView, which can start a
 * refresh; the style and size tabs also open a lazily built MenuPopupWindow whose item clicks
 * refresh again. Each refresh or load-more goes through the application's network manager, passing
 * this object as MessageTarget and the main activity's handler, and the grid is then filled in
 * onViewRefresh or onViewLoadMore.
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

import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.data.NetResultData;
import com.dravovik.data.SearchShopGridData;
import com.dravovik.enumaction.ActionEnum;
import com.dravovik.interfacelistener.MessageTarget;
import com.dravovik.isgoshoping.DetailsPageActivity;
import com.dravovik.isgoshoping.MainActivity;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.AnimUtils;
import com.dravovik.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页底部搜索,中(装饰画界面)
 */
public class ClassifyMenuArtView extends Object implements View.OnClickListener, MenuPopupWindow.ItemClickListener, PullToRefreshLayout.OnRefreshListener, MessageTarget, AdapterView.OnItemClickListener {
    public static final String TAG = ClassifyMenuArtView.class.getCanonicalName();
    /**
     * The four values below are the states accepted by switchSearchStatue; any other value leaves
     * the views untouched.
     */
    public static final int NET_WORK_TIME_OUT = 0;
    public static final int NET_WORK_DISCONNECT = 1;
    public static final int NET_WORK_SEARCH_NOTHING = 2;
    public static final int SEARCH_GRIDVIEW_SHOW = 3;
    private Context mContext;
    /**
     * Arrow image of the tab whose up-rotation last finished, or null once the default tab rolled
     * it back; it is assigned only in upAnim's end callback, so it lags behind a rotation that is
     * still running.
     */
    private View fouseView;
    private TextView searchStatueView;
    private Button searchAgainView;
    private TextView centerTopTextView;
    private View contentView;
    private PromptDialog proDialog;
    private PullToRefreshLayout refreshLayout;
    private SearchShopArtGridView gridView;
    private Handler isHandler;
    private IsgoApplication application;
    private MenuPopupWindow sizePopupWindow, stylePopupWindow;
    private View netStatueLayout;
    /**
     * True only while requestLayout resets the tabs, so switchFouseView rotates arrows back
     * without starting a network refresh.
     */
    private boolean isRequestLayout = false;

    public ClassifyMenuArtView(Context context) {
        super();
        mContext = context;
        // Inflating with no parent means the layout root's own layout parameters are not applied
        // until the view is attached somewhere.
        contentView = LayoutInflater.from(context).inflate(R.layout.fragment_classify_menu_art_layout, null);
        initContentView();
    }

    public ClassifyMenuArtView(Context context, ViewGroup parent) {
        super();
        mContext = context;
        // The parent only supplies layout parameters; attachToRoot is false, so the caller must
        // still add getContentView to a container.
        contentView = LayoutInflater.from(context).inflate(R.layout.fragment_classify_menu_art_layout, parent, false);
        initContentView();
    }

    private void initContentView() {
        // Both casts need the context to be an Activity, and a MainActivity in particular, or
        // construction fails with a ClassCastException; the handler taken here is passed with
        // every network request.
        application = (IsgoApplication) ((Activity) mContext).getApplication();
        isHandler = ((MainActivity) mContext).getHandler();
        centerTopTextView = (TextView) contentView.findViewById(R.id.classif_fragment_center_top_text);
        contentView.findViewById(R.id.classif_fragment_menu_defalut_search_default_view).setOnClickListener(this);
        contentView.findViewById(R.id.classif_fragment_menu_defalut_search_style_view).setOnClickListener(this);
        contentView.findViewById(R.id.classif_fragment_menu_defalut_search_size_view).setOnClickListener(this);
        initNetView();
        initGridView();
        initDialog();
    }

    private void initDialog() {
        proDialog = new PromptDialog(mContext);
        proDialog.setShowMessage(mContext.getResources().getString(R.string.network_dialog_loading));
    }

    private void initNetView() {
        netStatueLayout = contentView.findViewById(R.id.activity_search_statue_layout);
        searchStatueView = (TextView) contentView.findViewById(R.id.activity_item_search_network_statue_text);
        searchAgainView = (Button) contentView.findViewById(R.id.activity_item_search_network_statue_button);
    }

    private void initGridView() {
        refreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.classif_fragment_defalut_search_refresh_layout);
        gridView = (SearchShopArtGridView) contentView.findViewById(R.id.classif_fragment_defalut_item_search_gridview);
        // Pull events reach onRefresh and onLoadMore, and taps on grid items reach the AdapterView
        // onItemClick at the end of the class.
        refreshLayout.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);
    }

    /**
     * 获取控件的视图
     *
     * @return
     */
    public View getContentView() {
        return contentView;
    }

    public void setTopCenterText(String str) {
        // Null or empty text is ignored, so the previous title stays.
        if (str != null && !"".equals(str))
            centerTopTextView.setText(str);
    }

    /**
     * Returns the panel to its start state: it re-lays the top bar, empties the grid, puts both
     * popups back on their first entry and selects the default tab without refreshing.
     */
    public void requestLayout() {
        contentView.findViewById(R.id.activity_shop_car_top).requestLayout();
        gridView.recycle();
        if (sizePopupWindow != null) {
            sizePopupWindow.setSelection(0);
        }
        if (stylePopupWindow != null) {
            stylePopupWindow.setSelection(0);
        }
        // The flag brackets the call so rolling the arrow back does not fire startRefresh; it must
        // be cleared afterwards or later tab taps would never refresh.
        isRequestLayout = true;
        switchSearchView(0);
        isRequestLayout = false;
        if (gridView != null) {
            gridView.setFootViewVisibilityStatue(2);
            // Re-enables pull-down, which onViewLoadMore turns off after its last page, so loading
            // more works again after the reset.
            gridView.setCanPullDown(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.classif_fragment_menu_defalut_search_default_view:
                switchSearchView(0);
                break;
            case R.id.classif_fragment_menu_defalut_search_style_view:
                switchSearchView(1);
                // The tab is switched before the popup is shown, so on the first tap the popup
                // field is still null and switchSearchView starts a refresh; on later taps only a
                // popup item click refreshes.
                showPopupWindow(stylePopupWindow, v, mContext.getResources().getStringArray(R.array.fragment_classify_art_style_texts_array));
                break;
            case R.id.classif_fragment_menu_defalut_search_size_view:
                switchSearchView(2);
                showPopupWindow(sizePopupWindow, v, mContext.getResources().getStringArray(R.array.fragment_classify_art_size_texts_array));
                break;
            default:
                break;
        }
    }

    /**
     * Counts load-more pages: values 1 and 2 each add four items, and the next call resets it to 1
     * and ends paging.
     */
    int index = 1;
    /**
     * 修改控件切换时的颜色值和背景图片
     *
     * @param postion
     */
    private void switchSearchView(int postion) {
        // Only the tab indices 0 to 2 are handled; anything else is logged and ignored.
        if (postion > 2 || postion < 0) {
            LogUtil.d(TAG, "修改switchSearchView中控件的颜色和图片失败");
            return;
        }
        //此方法中修改控件的颜色
        ((TextView) contentView.findViewById(R.id.classif_fragment_menu_defalut_search_default_text)).setTextColor(mContext.getResources().getColor(R.color.item_activity_search_default));
        ((TextView) contentView.findViewById(R.id.classif_fragment_menu_defalut_search_style_text)).setTextColor(mContext.getResources().getColor(R.color.item_activity_search_default));
        ((TextView) contentView.findViewById(R.id.classif_fragment_menu_defalut_search_size_text)).setTextColor(mContext.getResources().getColor(R.color.item_activity_search_default));
        switch (postion) {
            case 0:
                ((TextView) contentView.findViewById(R.id.classif_fragment_menu_defalut_search_default_text)).setTextColor(mContext.getResources().getColor(R.color.item_activity_search));
                // Passing null rolls back the focused arrow; if no arrow is up, switchFouseView
                // does nothing, so tapping the default tab then neither animates nor refreshes.
                switchFouseView(null, true);
                break;
            case 1:
                ((TextView) contentView.findViewById(R.id.classif_fragment_menu_defalut_search_style_text)).setTextColor(mContext.getResources().getColor(R.color.item_activity_search));
                // A refresh is requested only while the style popup has not been created, which is
                // the first tap on this tab; the size tab below follows the same rule.
                if (stylePopupWindow == null)
                    switchFouseView(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_style_img), true);
                else
                    switchFouseView(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_style_img), false);
                break;
            case 2:
                ((TextView) contentView.findViewById(R.id.classif_fragment_menu_defalut_search_size_text)).setTextColor(mContext.getResources().getColor(R.color.item_activity_search));
                if (sizePopupWindow == null)
                    switchFouseView(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_size_img), true);
                else
                    switchFouseView(contentView.findViewById(R.id.classif_fragment_menu_defalut_search_size_img), false);
                break;
            default:
                break;
        }
    }

    /**
     * 显示PopupWindow
     *
     * @param view 显示在指定控件下面
     */
    private void showPopupWindow(MenuPopupWindow window, View view, String[] strings) {
        // The argument is the field's current value, so a new window is stored back into the field
        // matching the anchor: the style view's id selects stylePopupWindow, any other anchor
        // sizePopupWindow. Texts and first selection are set only on creation.
        if (window == null) {
            window = new MenuPopupWindow(mContext, view);
            window.setOnItemClickListener(this);
            window.setSelection(0);
            window.setContentTexts(strings);
            if (view.getId() == R.id.classif_fragment_menu_defalut_search_style_view)
                stylePopupWindow = window;
            else
                sizePopupWindow = window;
        }
        // A tap while the popup is already open leaves it open instead of showing it twice.
        if (!window.isShowing()) {
            window.showWindow();
        }
    }

    /**
     * 修改选中控件
     *
     * @param view
     */
    private void switchFouseView(View view, boolean isNeedRefres) {
        // Three cases: nothing focused and an arrow rotates up; the default tab rolls the focused
        // arrow down; another arrow swaps with the focused one. If view equals fouseView, or both
        // are null, nothing happens and no refresh starts.
        if (fouseView == null) {
            if (view != null) {
                upAnim(view);
                if (isNeedRefres && !isRequestLayout)//上拉动画
                    startRefresh();
            }
        } else if (view != fouseView) {
            if (view == null) {
                downAnim(fouseView);
                fouseView = null;
                if (isNeedRefres && !isRequestLayout)//下拉
                    startRefresh();
            } else {
                downAnim(fouseView);
                upAnim(view);
                if (isNeedRefres && !isRequestLayout)//切换时上拉下拉
                    startRefresh();
            }
        }
    }

    /**
     * 更新状态
     *
     * @param view
     */
    private void upAnim(final View view) {
        // fouseView still points at the previous arrow while this rotation runs; the callback's
        // view parameter shadows the outer one.
        AnimUtils.rotateAnim(mContext, view, R.anim.item_search_spinner_down_rotate, new AnimUtils.OnAnimFinishListener() {
            @Override
            public void onAnimFinish(View view) {
                fouseView = view;
                ((ImageView) view).setImageResource(R.drawable.activity_item_search_spinner_up);
            }
        });
    }

    /**
     * 恢复状态
     *
     * @param view
     */
    private void downAnim(final View view) {
        // Only swaps the image back when the rotation ends; clearing fouseView is left to the
        // caller.
        AnimUtils.rotateAnim(mContext, view, R.anim.item_search_spinner_up_rotate, new AnimUtils.OnAnimFinishListener() {
            @Override
            public void onAnimFinish(View view) {
                ((ImageView) view).setImageResource(R.drawable.activity_item_search_spinner);
            }
        });
    }

    @Override
    public void onItemClick(View view, int postion) {
        // Popup item clicks arrive here; the position is not read, so any choice simply reloads
        // the grid.
        startRefresh();
    }

    /**
     * Pull-down refresh does nothing here; reloads start only through startRefresh.
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Asks for the next page with no parameters; the grid is updated in onViewLoadMore.
        application.getNetWorkManager().netDownLoad(null, ActionEnum.DOWN_LOAD_MORE, this, isHandler);
    }

    @Override
    public void onViewLoadMore(NetResultData netResultData) {
        LogUtil.d(TAG, "下拉加载完成");
        if (refreshLayout != null) {
            refreshLayout.loadmoreFinish(0);
        }
        // Trace from index 1: the first call adds four empty items and makes it 2, the second adds
        // four more and makes it 3, the third passes null, turns off pull-down and resets index to
        // 1 for the next cycle.
        if (index <= 2) {
            List datas = new ArrayList();
            for (int i = 0; i < 4; i++) {
                SearchShopGridData searchShopGridData = new SearchShopGridData();
                datas.add(searchShopGridData);
            }
            gridView.addShopDatas(datas, 1500);
            index++;
        } else {
            index = 1;
            gridView.addShopDatas(null, 1500);
            gridView.setCanPullDown(false);
        }
    }

    @Override
    public void onViewRefresh(NetResultData netResultData) {
        // Closes the loading dialog that startRefresh opened; the check skips dismissing when it
        // is not showing.
        if (proDialog.isShowing()) {
            proDialog.dismiss();
        }
        // The response is not read; the grid is replaced by four empty SearchShopGridData items
        // and pull-down is enabled again.
        List datas = new ArrayList();
        for (int i = 0; i < 4; i++) {
            SearchShopGridData searchShopGridData = new SearchShopGridData();
            datas.add(searchShopGridData);
        }
        gridView.setShopDatas(datas);
        gridView.setCanPullDown(true);
        switchSearchStatue(SEARCH_GRIDVIEW_SHOW);
    }

    @Override
    public void onViewDownLoad(NetResultData netResultData) {

    }

    /**
     * 开始刷新
     */
    public void startRefresh() {
        // The grid is emptied and the dialog shown before the request, so stale items are gone
        // while loading; onViewRefresh dismisses the dialog.
        gridView.recycle();
        proDialog.show();
        application.getNetWorkManager().netDownLoad(null, ActionEnum.DOWN_LOAD_REFRESH, this, isHandler);
    }

    /**
     * 切换搜索状态(网络状态)
     *
     * @param netStatue
     */
    public void switchSearchStatue(int netStatue) {
        // Each case sets the visibility of the status layout, retry button, grid, refresh layout
        // and group layout, so states may follow in any order; the retry button shows only on time
        // out, and the group layout stays visible only for an empty result and the grid.
        switch (netStatue) {
            case NET_WORK_TIME_OUT:
                contentView.findViewById(R.id.activity_item_search_group_layout).setVisibility(View.GONE);
                netStatueLayout.setVisibility(View.VISIBLE);
                searchStatueView.setText(mContext.getResources().getText(R.string.item_activity_search_network_out_time));
                searchAgainView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                break;
            case NET_WORK_DISCONNECT:
                netStatueLayout.setVisibility(View.VISIBLE);
                searchStatueView.setText(mContext.getResources().getText(R.string.item_activity_search_network_disconnect));
                searchAgainView.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
                contentView.findViewById(R.id.activity_item_search_group_layout).setVisibility(View.GONE);
                break;
            case NET_WORK_SEARCH_NOTHING:
                contentView.findViewById(R.id.activity_item_search_group_layout).setVisibility(View.VISIBLE);
                netStatueLayout.setVisibility(View.VISIBLE);
                searchStatueView.setText(mContext.getResources().getText(R.string.item_activity_search_nothing));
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
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps on this panel's own grid are handled.
        if (parent == gridView) {
            // A position equal to the data size is skipped: with four items, positions 0 to 3 open
            // DetailsPageActivity and position 4, one past the last item, does nothing.
            if (gridView.getShopDatas().size() != position) {
                Bundle bundle = new Bundle();
                //TODO 传如我要跳转到的页面的数据
                ActivityUtils.switchTo(((Activity) mContext),
                        DetailsPageActivity.class, bundle);
            }
        }
    }
}
