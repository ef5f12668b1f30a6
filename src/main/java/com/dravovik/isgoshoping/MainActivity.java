/*
 * Runs the app's main screen. It first shows either a first-run guide (a flipper with page dots)
 * or a timed splash, and after that a four-tab bottom bar that swaps fragments in one container.
 * onCreate sets things up in a fixed order: screen size and shared statics, the loading dialog,
 * the tab views, the home fragment, two badges, the guide or splash, three broadcast receivers and
 * analytics. Badge counts come from the IsgoApplication object and are refreshed in onResume, in
 * onRestart and when the shopping broadcast arrives. Fragments' network results come back through
 * the MainActivityListener callbacks, which dismiss the shared loading dialog and pass the result
 * to the given MessageTarget.
 */
package com.dravovik.isgoshoping;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.NewVersionData;
import com.dravovik.broadcast.NetWorkBroadcastReceiver;
import com.dravovik.broadcast.UserPhotoReceiver;
import com.dravovik.broadcast.UserShoppingReceiver;
import com.dravovik.data.NetResultData;
import com.dravovik.db.ProductService;
import com.dravovik.enumaction.ActionEnum;
import com.dravovik.fragment.ClassifyFragment;
import com.dravovik.fragment.HomeFragment;
import com.dravovik.fragment.MyselfFragment;
import com.dravovik.fragment.ShopCarFragmen;
import com.dravovik.handler.IsHandler;
import com.dravovik.handler.MainActivityHandler;
import com.dravovik.interfacelistener.MainActivityListener;
import com.dravovik.interfacelistener.MessageTarget;
import com.dravovik.manager.NetWorkManager;
import com.dravovik.shopcar.Constants;
import com.dravovik.timer.FlashTimerTask;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.DisPlayUtil;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.LogUtil;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.utils.SharedPreferencesUtil;
import com.dravovik.utils.ShopCarUtils;
import com.dravovik.utils.VersionCodeUtils;
import com.dravovik.widget.BadgeView;
import com.dravovik.widget.PromptDialog;
import com.dravovik.widget.ShopViewFlipper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity acts as the fragments' result listener, the splash-out animation listener, the
 * shopping-change callback and the guide flipper's page listener, so all of these callbacks land
 * on the UI object that owns the badges and the tab state.
 */
@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements MainActivityListener,
        Animation.AnimationListener, UserShoppingReceiver.UserShoppingListener,
        ShopViewFlipper.onFilpperChangeListener {

    public final static String TAG = MainActivity.class.getCanonicalName();

    /**
     * Duration handed to FlashTimerTask when no guide is shown; the timer is given isHandler and
     * ActionEnum.FLASH_SCREEN_FINISH.
     */
    private final int flashDuration = 3000;

    /**
     * Kept so onAnimationEnd can tell the splash-out animation apart from any other animation that
     * reports to this listener.
     */
    private Animation flashOutAnim;

    /**
     * Set by the first back press and cleared by a runnable posted with a 2200 delay; a second
     * press while it is still true leaves the app.
     */
    private boolean isExit = false;

    private boolean isFirst = true;

    private View flashView;

    private ShopViewFlipper viewFlipper;

    /**
     * One dot per guide page, sized from the page list in init and filled by initIndicatorView.
     */
    private ImageView[] indicatorViews;

    private LinearLayout Indicatorlayout;

    /**
     * The fragment now shown in the centre container. switchContent compares against it and hides
     * it, and onBackPressed uses it to tell whether the classify tab is in front.
     */
    private Fragment mFragment;

    private ClassifyFragment classifyFragmen;

    private ShopCarFragmen shopcarFragment;

    private MyselfFragment myselfFragment;

    private HomeFragment homeFragment;

    private FragmentManager manager;

    private FragmentTransaction transaction;

    private LinearLayout fragmentLayout;

    private UserPhotoReceiver photoReceiver;

    private PromptDialog proDialog;

    private ProductService proService;

    private FlashTimerTask flashTask;

    /**
     * Created in init and also created on demand by getHandler. onBackPressed posts to it, so it
     * must exist before any back press.
     */
    public MainActivityHandler isHandler;

    private NetWorkBroadcastReceiver netBroadcast;

    private BadgeView userOrderBadge;

    private BadgeView userShopingBadge;

    private IsgoApplication application;

    /**
     * Four [icon, label] pairs in tab order home, classify, cart, myself; the list index is the
     * whichView value that switchBackground takes.
     */
    private List<View[]> bottomViews;

    private int target;

    private UserShoppingReceiver shoppingRecevice;

    /**
     * Tab index last passed to switchBackground (0 to 3). onRestart refreshes the cart fragment
     * for 2 and the myself fragment for 3.
     */
    private int currentFragment;

    /**
     * The order of the init calls matters. The badges must exist before onResume calls
     * setOrderBadgeNum and setShopingBadgeNum, and bottomViews must be filled before any
     * switchBackground call.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drop saved fragment state so fragments are not restored automatically
        if (savedInstanceState != null) {
            savedInstanceState.putParcelable("android:support:fragments", null);
        }
        super.onCreate(savedInstanceState);
        // Portrait is fixed here, so screen height and width read just below keep one orientation
        // for DisPlayUtil.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        // Stores the installed version name in a static field of HttpUrl for later request
        // building.
        HttpUrl.VERSION = VersionCodeUtils
                .getAppVersionName(MainActivity.this);
        // Screen size goes into DisPlayUtil's static fields before initBadge runs, because
        // initBadge sizes badge margins through DisPlayUtil helpers.
        Display mDisplay = getWindowManager().getDefaultDisplay();
        DisPlayUtil.heigthPixels = mDisplay.getHeight();
        DisPlayUtil.widthPixels = mDisplay.getWidth();
        application = (IsgoApplication) getApplication();
        // Publishes this activity in a static field of Constants so code outside the activity can
        // reach it.
        Constants.mainActivity = this;
        proService = new ProductService(this);
        initDialog();
        initBottomView();
        initFragment();
        initOrderBader();
        initShoppingBader();
        init(getIntent());
        initRecivice();
        initShoppingRecevice();
        registerNetReceiver();
        setUmemgConfig();
        setMySelfeHaveNewListener();

    }



    /**
     * Posts an empty JSON body to the update endpoint and reads datas.version from the reply with
     * Gson. Any version string that differs from the installed version name opens the update
     * dialog. Choosing ok downloads the APK with a horizontal progress dialog, checks the file
     * with isSignedLikeThisApp, and only then opens the system installer. A failed request is
     * ignored.
     */
    private void initNewVersion() {
        JSONObject json = new JSONObject();
        MyOkHttpUtils.getInstance().sendPost(MainActivity.this,
                HttpUrl.getNewUpdate(), json, new MyOkHttpUtils.OkCallBack() {
            @Override
            public void onSucess(String result) {
                Gson gson = new Gson();
                NewVersionData data = gson.fromJson(result,
                        NewVersionData.class);
                // Plain string comparison. For example, a reply of "1.2.0" against an installed
                // "1.2" counts as a new version, and so does an older version string.
                if (!VersionCodeUtils.getAppVersionName(
                        MainActivity.this)
                        .equals(data.datas.version)) {
                    DialogUtils.showVersionDialog(
                            false,
                            MainActivity.this,
                            "发现新版本\n请点击更新到最新版本",
                            1000,
                            new DialogUtils.OkListener() {
                                @Override
                                public void ok() {
                                    final ProgressDialog pDialog = new ProgressDialog(
                                            MainActivity.this);
                                    // Horizontal style so that setMax in onStart and setProgress
                                    // in onProgress draw a bar; it is not cancelable, so the user
                                    // cannot dismiss it while the download runs.
                                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    pDialog.setCancelable(false);
                                    pDialog.setMessage("下载中...");
                                    MyOkHttpUtils
                                            .getInstance()
                                            .downLoadApk(
                                                    MainActivity.this,
                                                    "http://downloads.example/userfiles/appstore/android/app.apk ",
                                                    new MyOkHttpUtils.IProgressListener() {
                                                        @Override
                                                        public void success(
                                                                File file) {
                                                            pDialog.dismiss();
                                                            // The downloaded archive must carry this app's
                                                            // package name and signing certificates, or the
                                                            // installer is never started and the same failure
                                                            // toast as onFail is shown.
                                                            if (!isSignedLikeThisApp(file)) {
                                                                Toast.makeText(
                                                                        getApplicationContext(),
                                                                        "链接失败，请重试！",
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                                return;
                                                            }
                                                            Intent intent = new Intent(
                                                                    Intent.ACTION_VIEW);
                                                            // A file URI with the package-archive MIME type lets
                                                            // the system package installer handle the view
                                                            // intent.
                                                            intent.setDataAndType(
                                                                    Uri.parse("file://"
                                                                            + file.getAbsolutePath()),
                                                                    "application/vnd.android.package-archive");
                                                            startActivity(intent);
                                                        }

                                                        @Override
                                                        public void onStart(
                                                                long totalSize) {
                                                            // The total size is narrowed to int to serve as the
                                                            // bar maximum. The dialog appears only once the
                                                            // download reports its size, so onProgress values
                                                            // are relative to that maximum.
                                                            pDialog.setMax((int)totalSize);
                                                            pDialog.show();
                                                        }

                                                        @Override
                                                        public void onProgress(
                                                                long progress) {
                                                            pDialog.setProgress((int)progress);

                                                        }

                                                        @Override
                                                        public void onFail(
                                                                String msg) {
                                                            Toast.makeText(
                                                                    getApplicationContext(),
                                                                    "链接失败，请重试！",
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                    });

                                }

                                @Override
                                public void cancel() {

                                }
                            });
                }
            }
            @Override
            public void onFaile(Exception exception) {
            }
        });
    }


    /**
     * Returns true only when the archive parses, lists signatures, names this app's package, and
     * its signature array equals the installed app's array element by element in order. An archive
     * with the right package but one different certificate returns false, and a lookup failure for
     * the installed package also returns false.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private void setMySelfeHaveNewListener() {
        application.setHaveNewListener(new IsgoApplication.OnHaveNewListener() {
            @Override
            public void haveNew() {
            }
        });
    }


    /**
     * Starts the update check of the Umeng update agent and turns off automatic per-activity
     * duration tracking; session timing still comes from the MobclickAgent.onResume and onPause
     * calls in this class.
     */
    private void setUmemgConfig() {
        UmengUpdateAgent.update(this);
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * The null guard stops a second registration. The listener is set before registerReceiver so
     * the first broadcast already has a callback, and onDestroy unregisters this same instance.
     */
    private void initShoppingRecevice() {
        if (shoppingRecevice == null) {
            shoppingRecevice = new UserShoppingReceiver();
            IntentFilter filter = new IntentFilter("com.dravovik.isgoshoping.user.shopping");
            shoppingRecevice.setUserShopping(this);
            registerReceiver(shoppingRecevice, filter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Photo-change broadcasts reach the myself fragment only after that tab has been opened once;
     * until then myselfFragment is null and the change is dropped.
     */
    private void initRecivice() {
        if (photoReceiver == null) {
            photoReceiver = new UserPhotoReceiver(
                    new UserPhotoReceiver.UserPhotoChangeListener() {
                        @Override
                        public void onUserPhotoChange(int resultCode, Bitmap bit) {
                            if (myselfFragment != null) {
                                myselfFragment.onUserPhotoChange(resultCode, bit);
                            }
                        }
                    });
            IntentFilter filter = new IntentFilter(
                    "com.dravovik.isgoshoping.user.photo.change");
            registerReceiver(photoReceiver, filter);
        }
    }

    /**
     * Builds the handler first, because the splash timer needs it. On the guide path it fills the
     * flipper with two drawable ids and one inflated view, mixed in a List of Object, and makes
     * one indicator dot per entry (three here), with the first highlighted. Otherwise it hides the
     * flipper and dots and starts the splash timer.
     */
    private void init(Intent intent) {
        isHandler = new MainActivityHandler(this);
        flashView = findViewById(R.id.isgo_flash_screen);
        viewFlipper = (ShopViewFlipper) findViewById(R.id.isgo_view_flipper);
        viewFlipper.setVisibility(View.GONE);
        Indicatorlayout = (LinearLayout) findViewById(R.id.isgo_view_flipper_cycle_layout);
        if (isGuide()) {
            viewFlipper.setVisibility(View.VISIBLE);
            Indicatorlayout.setVisibility(View.VISIBLE);
            List<Object> dataRes = new ArrayList<Object>();
            dataRes.add(R.drawable.activity_main_guide_01);
            dataRes.add(R.drawable.activity_main_guide_02);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.activity_view_flipper_item, null);
            dataRes.add(view);
            viewFlipper.setShowDatas(dataRes);
            viewFlipper.setFilpperChangeListener(this);
            indicatorViews = new ImageView[dataRes.size()];
            initIndicatorView(0);
        } else {
            viewFlipper.setVisibility(View.GONE);
            Indicatorlayout.setVisibility(View.GONE);
            flashTask = new FlashTimerTask(flashDuration, isHandler,
                    ActionEnum.FLASH_SCREEN_FINISH);
            flashTask.start();
        }
    }

    /**
     * Lazily creates the handler for callers that arrive before init has run; afterwards it
     * returns the instance init made.
     */
    public IsHandler getHandler() {
        if (isHandler == null) {
            isHandler = new MainActivityHandler(this);
        }
        return isHandler;
    }

    /**
     * Returns false only when the guide preferences file holds a non-empty value equal to the
     * running version name. For example, stored "1.0" with running "1.1" shows the guide again,
     * and a missing file or empty value also shows it. The value is written by the guide's end
     * button in onViewClick.
     */
    private boolean isGuide() {
        boolean flag = true;
        Map<String, ?> guideInfo = SharedPreferencesUtil.getmapInfo(this,
                application.getGuideFileXMLName());
        if (guideInfo != null) {
            String versionName = VersionCodeUtils.getAppVersionName(this);
            String guideName = (String) guideInfo.get(application.getGuideName());
            LogUtil.d(TAG, "versionName : " + versionName);
            LogUtil.d(TAG, "guideName : " + guideName);
            if (guideName != null && !"".equals(guideName)
                    && versionName.equals(guideName)) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Creates one padded ImageView per slot in indicatorViews, uses the focused image for
     * initPostion and the unfocused image for the rest, and appends each to the indicator layout
     * in order.
     */
    private void initIndicatorView(int initPostion) {
        for (int i = 0; i < indicatorViews.length; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setPadding((int) getResources().getDimension(
                    R.dimen.dp_5), 0, (int) getResources().getDimension(
                    R.dimen.dp_5), 0);
            indicatorViews[i] = imageView;
            if (i == initPostion) {
                imageView
                        .setImageResource(R.drawable.activity_main_guide_fouse);
            } else {
                imageView
                        .setImageResource(R.drawable.activity_main_guide_unfouse);
            }
            Indicatorlayout.addView(imageView);
        }
    }

    /**
     * Moves the focused image to selectItems and stops at the first empty slot, so calls made
     * before the dots exist change nothing. An index outside the array leaves every dot unfocused.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < indicatorViews.length; i++) {
            if (indicatorViews[i] == null) {
                break;
            }
            if (i == selectItems) {
                indicatorViews[i]
                        .setImageResource(R.drawable.activity_main_guide_fouse);
            } else {
                indicatorViews[i]
                        .setImageResource(R.drawable.activity_main_guide_unfouse);
            }
        }
    }

    /**
     * One PromptDialog is shared by the whole activity: onAnimationEnd shows it, and
     * onDownLoadFinish, onStop and onBackPressed check or dismiss it.
     */
    private void initDialog() {
        proDialog = new PromptDialog(this);
        proDialog
                .setShowMessage(getResources().getString(R.string.network_dialog_loading));
    }

    /**
     * Home is the only fragment added up front, and mFragment points at it, so the first tab
     * switch hides home instead of leaving two fragments visible.
     */
    private void initFragment() {
        homeFragment = new HomeFragment();

        manager = getFragmentManager();
        transaction = manager.beginTransaction();
        transaction.add(R.id.main_activity_center_fragment_layout, homeFragment);
        transaction.commit();
        mFragment = homeFragment;
    }

    /**
     * The order in which the pairs are added sets the tab index used by switchBackground and
     * onViewClick: 0 home, 1 classify, 2 cart, 3 myself.
     */
    private void initBottomView() {
        bottomViews = new ArrayList<View[]>();
        View[] bottom1 = new View[2];
        bottom1[0] = findViewById(R.id.main_activity_home_img);
        bottom1[1] = findViewById(R.id.main_activity_home_txt);
        View[] bottom2 = new View[2];
        bottom2[0] = findViewById(R.id.main_activity_classify_img);
        bottom2[1] = findViewById(R.id.main_activity_classify_txt);
        View[] bottom3 = new View[2];
        bottom3[0] = findViewById(R.id.main_activity_shopecar_img);
        bottom3[1] = findViewById(R.id.main_activity_shopecar_txt);
        View[] bottom4 = new View[2];
        bottom4[0] = findViewById(R.id.main_activity_myself_img);
        bottom4[1] = findViewById(R.id.main_activity_myself_txt);
        bottomViews.add(bottom1);
        bottomViews.add(bottom2);
        bottomViews.add(bottom3);
        bottomViews.add(bottom4);
    }

    private void initShoppingBader() {
        userShopingBadge = new BadgeView(this, (View) findViewById(R.id.main_activity_shopecar));
        initBadge(userShopingBadge);
    }

    private void initOrderBader() {
        userOrderBadge = new BadgeView(this, (View) findViewById(R.id.main_activity_myself));
        initBadge(userOrderBadge);
    }

    /**
     * Both badges share one style: 8sp text, position 2, and margins scaled through DisPlayUtil
     * from 53 and 5.
     */
    private void initBadge(BadgeView badgeView) {
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        badgeView.setBadgePosition(2);
        badgeView.setBadgeMargin(DisPlayUtil.getDimenWidth(53),
                DisPlayUtil.getDimenHeigth(5));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * Starts the out animation on the splash view; the actual hiding and the main layout reveal
     * happen in onAnimationEnd. The guide's end button also comes here.
     */
    @Override
    public void onFlashViewFinish() {
        flashOutAnim = AnimationUtils.loadAnimation(this,
                R.anim.view_set_out_anim);
        flashOutAnim.setAnimationListener(this);
        flashView.startAnimation(flashOutAnim);
    }

    /**
     * Does nothing when to is already current. Otherwise it hides from and either adds to (first
     * time) or shows it, so each fragment keeps its state between tab switches.
     * commitAllowingStateLoss lets the switch run even after the activity state has been saved,
     * for example from onResume timing, without throwing.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (mFragment != to) {
            mFragment = to;
            FragmentTransaction transaction = manager.beginTransaction();
            if (!to.isAdded()) {
                transaction.hide(from)
                        .add(R.id.main_activity_center_fragment_layout, to)
                        .commitAllowingStateLoss();
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss();

            }
        }
    }


    @SuppressWarnings("unused")
    private boolean isNewActivity(Intent intent) {
        boolean isNew = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                isNew = bundle.getBoolean("msg");
            }
        }
        LogUtil.d(TAG, "isNew : " + isNew);
        return isNew;
    }

    /**
     * Dispatches clicks by view id. Each tab highlights its button, creates its fragment on first
     * use or refreshes the existing one, and calls requestBack on the classify fragment, except on
     * the classify tab itself, before switching. The home tab re-inits home on every click.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.main_activity_home:
                switchBackground(0);
                homeFragment.init();
                homeFragment.initCompanyStatue();
                if (classifyFragmen != null) {
                    classifyFragmen.requestBack();
                }
                switchContent(mFragment, homeFragment);
                break;
            case R.id.main_activity_classify:
                if (classifyFragmen == null) {
                    classifyFragmen = new ClassifyFragment();
                } else {
                    classifyFragmen.initLeftData();
                }
                switchBackground(1);
                switchContent(mFragment, classifyFragmen);
                break;
            case R.id.main_activity_shopecar:
                switchBackground(2);
                if (shopcarFragment == null) {
                    shopcarFragment = new ShopCarFragmen();
                } else {
                    shopcarFragment.refeshData();
                }
                if (classifyFragmen != null) {
                    classifyFragmen.requestBack();
                }
                switchContent(mFragment, shopcarFragment);
                break;
            case R.id.main_activity_myself:
                switchBackground(3);
                if (myselfFragment == null) {
                    myselfFragment = new MyselfFragment();
                } else {
                    myselfFragment.RefeshData();
                }
                if (classifyFragmen != null) {
                    classifyFragmen.requestBack();
                }
                switchContent(mFragment, myselfFragment);
                break;
            // Saves the current version name under the guide key so isGuide returns false on later
            // launches of this version, then leaves the guide through the same splash-out path.
            case R.id.activity_main_view_flipper_button_end:
                String versionName = VersionCodeUtils
                        .getAppVersionName(this);
                Map<String, Object> guideMap = new HashMap<String, Object>();
                guideMap.put(application.getGuideName(), versionName);
                SharedPreferencesUtil.saveData(this,
                        application.getGuideFileXMLName(), guideMap);
                onFlashViewFinish();
                break;
            case R.id.main_activity_rigth_top_search:
                ActivityUtils.switchTo(this, ItemSerachActivity.class);
                break;
        }
    }

    /**
     * The order badge is set from the application here only while isUserLoadFinish is false. The
     * cart badge is always refreshed. A stored "new activity" flag jumps to the home tab once and
     * is then cleared, so the jump does not repeat on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
        if (!application.isUserLoadFinish()) {
            setOrderBadgeNum(application.getUserOrders());
        }
        setShopingBadgeNum(application.getUserShoppings());
        if (isNewActivity()) {
            switchBackground(0);
            homeFragment.init();
            switchContent(mFragment, homeFragment);
            saveIsNewActivity(false);
        }
    }

    /**
     * Stores the flag in the "isNewActivity" preferences file under the key "isNew".
     */
    private void saveIsNewActivity(boolean isNewActivity) {
        Map<String, Object> guideMap = new HashMap<String, Object>();
        guideMap.put("isNew", isNewActivity);
        SharedPreferencesUtil.saveData(this,
                "isNewActivity", guideMap);
    }

    /**
     * A missing file or missing key reads as false; otherwise the stored value is cast to Boolean.
     */
    private boolean isNewActivity() {
        Map<String, ?> map = SharedPreferencesUtil.getmapInfo(this,
                "isNewActivity");
        if (map != null && map.get("isNew") != null) {
            boolean isNew = (Boolean) map.get("isNew");
            return isNew;
        }
        return false;
    }

    /**
     * When the user data has finished loading, it re-fetches the cart count and the user's order
     * and card counts from the network. Whether or not that is so, it refreshes the cart or myself
     * fragment when that tab was the last one selected.
     */
    @Override
    protected void onRestart() {
        if (application.isUserLoadFinish()) {
            new ShopCarUtils(MainActivity.this)
                    .setShopCarNumFromNet(application.getUserId_2());
            initNetData();
            if (currentFragment == 3) {
                myselfFragment.RefeshData();
            }
        }
        if (currentFragment == 2) {
            shopcarFragment.refeshData();
        }
        if (currentFragment == 3) {
            myselfFragment.RefeshData();
        }
        super.onRestart();
    }


    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
        super.onPause();
    }

    /**
     * A positive count writes the number and, if the badge is hidden, plays the scale-in
     * animation; a visible badge only has its text replaced. For example, 3 on a hidden badge
     * shows "3" animated. Zero or a negative count toggles the badge and sets it GONE.
     */
    public void setOrderBadgeNum(int num) {
        userOrderBadge.setVisibility(View.VISIBLE);
        if (num > 0) {
            if (!userOrderBadge.isShown()) {
                userOrderBadge.setText(new StringBuilder().append(num).toString());
                Animation badgeAnim = AnimationUtils.loadAnimation(this, R.anim.badge_view_scale_in);
                userOrderBadge.show(badgeAnim);
            } else {
                userOrderBadge.setText(new StringBuilder().append(num).toString());
            }
        } else {
            userOrderBadge.toggle();
            userOrderBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Runs through the application's NetWorkManager a GET of the user data URL for getUserId_2,
     * then reads datas.orderNum and datas.pCardNum into the application and the order badge. On a
     * JSON error both counts stay 0, so the badge is hidden. The load state is checked again when
     * the reply arrives, so a change during the request skips the update.
     */
    private void initNetData() {
        application.getNetWorkManager().netDownLoad(
                new NetWorkManager.onDownRunnable() {

                    @Override
                    public void onDownRunnable(Object object) {
                        String httpUrl = HttpUrl.getUserDataUrl(application
                                .getUserId_2());
                        MyOkHttpUtils.getInstance().sendGet(MainActivity.this,
                                httpUrl, new MyOkHttpUtils.OkCallBack() {
                                    @Override
                                    public void onSucess(String result) {
                                        if (application.isUserLoadFinish()) {
                                            int orderNum = 0;
                                            int cardNum = 0;
                                            try {
                                                JSONObject jsonOb = new JSONObject(
                                                        result)
                                                        .getJSONObject("datas");
                                                orderNum = jsonOb
                                                        .getInt("orderNum");
                                                cardNum = jsonOb
                                                        .getInt("pCardNum");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            application
                                                    .setUserOrders(orderNum);
                                            application.setUserGiftCard(cardNum);
                                            setOrderBadgeNum(orderNum);
                                        }
                                    }

                                    @Override
                                    public void onFaile(Exception exception) {
                                    }
                                });
                    }
                });
    }


    /**
     * Same display rules as setOrderBadgeNum, except that zero or a negative count only toggles a
     * badge that is shown and leaves the view's visibility alone.
     */
    public void setShopingBadgeNum(int num) {
        if (num > 0) {
            if (!userShopingBadge.isShown()) {
                userShopingBadge.setText(new StringBuilder().append(num)
                        .toString());
                Animation badgeAnim = AnimationUtils.loadAnimation(this,
                        R.anim.badge_view_scale_in);
                userShopingBadge.show(badgeAnim);
            } else {
                userShopingBadge.setText(new StringBuilder().append(num)
                        .toString());
            }
        } else {
            if (userShopingBadge.isShown()) {
                userShopingBadge.toggle();
            }
        }
    }





    /**
     * Tears down the application's network manager and the home fragment before the activity
     * finishes.
     */
    @Override
    public void finish() {
        ((IsgoApplication) getApplication()).getNetWorkManager().destory();
        homeFragment.finish();
        super.finish();
    }

    /**
     * Indices of 4 or more are ignored entirely. Otherwise it records the index, resets all four
     * icons and labels to their default look, and then highlights only the chosen one. For
     * example, 2 leaves home, classify and myself in default colours and colours the cart icon and
     * label.
     */
    public void switchBackground(int whichView) {

        if (whichView < bottomViews.size()) {
            currentFragment = whichView;
            ((ImageView) bottomViews.get(0)[0])
                    .setImageResource(R.drawable.menu_button_home_default);
            ((TextView) bottomViews.get(0)[1]).setTextColor(Color.rgb(147, 147, 147));


            ((ImageView) bottomViews.get(1)[0])
                    .setImageResource(R.drawable.menu_button_classify_default);
            ((TextView) bottomViews.get(1)[1]).setTextColor(Color.rgb(147, 147, 147));


            ((ImageView) bottomViews.get(2)[0])
                    .setImageResource(R.drawable.menu_button_shopecar_default);
            ((TextView) bottomViews.get(2)[1]).setTextColor(Color.rgb(147, 147, 147));


            ((ImageView) bottomViews.get(3)[0])
                    .setImageResource(R.drawable.menu_button_myself_default);
            ((TextView) bottomViews.get(3)[1]).setTextColor(Color.rgb(147, 147, 147));


            switch (whichView) {
                case 0:
                    ((ImageView) bottomViews.get(0)[0])
                            .setImageResource(R.drawable.menu_button_home);
                    ((TextView) bottomViews.get(0)[1]).setTextColor(Color.rgb(119, 215, 205));
                    break;
                case 1:

                    ((ImageView) bottomViews.get(1)[0])
                            .setImageResource(R.drawable.menu_button_classify);
                    ((TextView) bottomViews.get(1)[1]).setTextColor(Color.rgb(119, 215, 205));
                    break;
                case 2:

                    ((ImageView) bottomViews.get(2)[0])
                            .setImageResource(R.drawable.menu_button_shopecar);
                    ((TextView) bottomViews.get(2)[1]).setTextColor(Color.rgb(119, 215, 205));


                    break;
                case 3:

                    ((ImageView) bottomViews.get(3)[0])
                            .setImageResource(R.drawable.menu_button_myself);
                    ((TextView) bottomViews.get(3)[1]).setTextColor(Color.rgb(119, 215, 205));
                    break;
            }


        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Each receiver is unregistered only if it is still set and is then nulled, so the same
     * instance is never unregistered twice.
     */
    @Override
    protected void onDestroy() {
        if (netBroadcast != null) {
            unregisterReceiver(netBroadcast);
            netBroadcast = null;
        }
        if (shoppingRecevice != null) {
            unregisterReceiver(shoppingRecevice);
            shoppingRecevice = null;
        }
        if (photoReceiver != null) {
            unregisterReceiver(photoReceiver);
            photoReceiver = null;
        }
        System.out.println("----------destory--------------");
        System.exit(0);
        super.onDestroy();
    }

    /**
     * Reacts only to the splash-out animation. It hides the splash and shows the main layout. With
     * no network it shows a toast and starts no loading. With a network it shows the loading
     * dialog, tells the home fragment to start, and recycles the guide flipper's bitmaps. The
     * dialog is closed later by onDownLoadFinish or onStop.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (flashOutAnim == animation) {
            flashView.setVisibility(View.GONE);
            findViewById(R.id.activity_main_layout).setVisibility(View.VISIBLE);
            if (!NetWorkUtils.isNetworkConnected(this)) {
                ActivityUtils.toastShow(this, getResources().getString(R.string.network_connection_faile));
                LogUtil.e(TAG, "无网络连接");
            } else {
                proDialog.show();
                homeFragment.onDownLoadNetFinish();
                viewFlipper.recycleBitmaps();
            }
        }
    }

    /**
     * Listens for connectivity changes for the lifetime of the activity; the receiver is released
     * in onDestroy.
     */
    public void registerNetReceiver() {
        LogUtil.d(TAG, "注册手机网络状态");
        netBroadcast = new NetWorkBroadcastReceiver();
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netBroadcast, filter);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Forwards a pull-to-refresh result to the screen that asked for it; with no target the result
     * is only logged.
     */
    @Override
    public void onRefreshFinish(MessageTarget target, NetResultData result) {
        if (target != null) {
            target.onViewRefresh(result);
        } else {
            LogUtil.d(TAG, "下拉刷新中木有要处理的界面");
        }
    }

    /**
     * Closes the loading dialog when the activity leaves the screen, so it does not remain
     * attached to a stopped window.
     */
    @Override
    protected void onStop() {
        if (proDialog != null && proDialog.isShowing()) {
            proDialog.dismiss();
        }
        super.onStop();
    }

    /**
     * Same forwarding as onRefreshFinish, for load-more results.
     */
    @Override
    public void onLoadmoreFinish(MessageTarget target, NetResultData result) {
        if (target != null) {
            target.onViewLoadMore(result);
        } else {
            LogUtil.d(TAG, "上拉加载中木有要处理的界面");
        }
    }

    /**
     * Back is swallowed while the loading dialog shows. On the classify tab, requestBack returning
     * true consumes the press. Otherwise the first press shows the exit toast and arms isExit, and
     * a second press before the delayed reset leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (proDialog.isShowing()) {
            return;
        } else {
            if (mFragment == classifyFragmen) {
                if (classifyFragmen.requestBack()) {
                    return;
                }
            }
            if (isExit) {
                super.onBackPressed();
                System.exit(0);
            } else {
                ActivityUtils.toastShow(this, getResources().getString(R.string.main_activity_exit));
                isExit = true;
                isHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isExit = false;
                    }
                }, 2200);
            }
        }
    }

    /**
     * Closes the dialog that onAnimationEnd opened for the first load, then hands the result to
     * the target.
     */
    @Override
    public void onDownLoadFinish(MessageTarget target, NetResultData result) {
        if (proDialog.isShowing()) {
            proDialog.dismiss();
        }
        if (target != null) {
            target.onViewDownLoad(result);
        } else {
            LogUtil.d(TAG, "网络请求木有要处理的界面");
        }
    }

    public Fragment getHomeFragment() {
        return homeFragment;
    }

    public Fragment getMyFragment() {
        return mFragment;
    }

    public Fragment getShopCarFragment() {
        return new ShopCarFragmen();
    }

    /**
     * Called by the shopping broadcast receiver. It always refreshes the cart badge, and once the
     * user data has loaded it also refreshes the order badge and the home fragment's company
     * status.
     */
    @Override
    public void onUserShoppingChange() {
        setShopingBadgeNum(application.getUserShoppings());
        if (application.isUserLoadFinish()) {
            setOrderBadgeNum(application.getUserOrders());
            homeFragment.initCompanyStatue();
        }
    }

    /**
     * Keeps the indicator dots in step with the guide page the flipper reports.
     */
    @Override
    public void onFilpperChangeListener(int curentPostion) {
        setImageBackground(curentPostion);
    }

}
