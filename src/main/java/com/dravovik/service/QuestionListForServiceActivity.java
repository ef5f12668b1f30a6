/*
 * Shows the support agent's question list as three swipeable QuestionFragment pages, for "msg"
 * types 1, 2 and 3, and lets the agent switch between being online and offline. init sets up the
 * views, builds the fragments and attaches the pager in that order. Header taps and swipes both
 * restyle the tabs through switchSelectedState, and currentFragment follows the selected page so
 * onRestart can refresh it. The online state is first read from IsgoApplication. After that, the
 * selected flag on iv_onLine_state records the current state, and it changes only when a
 * switchOnLineState request gets a reply whose flag contains "I0001".
 */
package com.dravovik.service;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseFragmentActivity;
import com.dravovik.bean.Result;
import com.dravovik.broadcast.ActivityFinishReceiver;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/***
 * 客服的问答列表页面
 */
public class QuestionListForServiceActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * This list is shared by reference with PageAdapter. Its index is the tab position: 0 is
     * accepted, 1 is in progress and 2 is ended, matching the cases in switchSelectedState.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private static final String[] TITLE = new String[]{"已接受", "进行中", "已结束"};

    private LazyViewPager pager;
    private QuestionFragment currentFragment; // 当前显示的Fragment,用来刷新数据
    private PageAdapter adapter;
    private ImageView iv_wait;
    private ImageView iv_ing;
    private ImageView iv_over;
    private TextView tv_wait;
    private TextView tv_ing;
    private TextView tv_over;
    private Fragment waitFragment;
    private Fragment ingFragment;
    private Fragment overFragment;
    private CustomTextView tv_top_back;
    private CustomTextView tv_top_tittle;
    private TextView tv_onLine_state;
    private ImageView iv_onLine_state;
    private ActivityFinishReceiver receiverFinish;
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_service_layout);
        isFirst=true;
        init();



    }


    private void init() {
        // initPager reads both pager and fragments.get(0), so it has to run after initView and
        // initFragment.
        initView();
        initFragment();
        initPager();


    }


    /**
     * 切换选中的状态
     */
    private void switchSelectedState(int position) {
        // Each case sets all three labels and all three indicator images, so switching from any
        // tab to any other tab leaves only one highlighted.
        switch (position) {
            case 0:
                tv_ing.setTextColor(Color.parseColor("#333333"));
                tv_over.setTextColor(Color.parseColor("#333333"));
                tv_wait.setTextColor(Color.parseColor("#4CCDC2"));
                iv_ing.setVisibility(View.INVISIBLE);
                iv_over.setVisibility(View.INVISIBLE);
                iv_wait.setVisibility(View.VISIBLE);
                break;

            case 1:
                tv_ing.setTextColor(Color.parseColor("#4CCDC2"));
                tv_over.setTextColor(Color.parseColor("#333333"));
                tv_wait.setTextColor(Color.parseColor("#333333"));
                iv_ing.setVisibility(View.VISIBLE);
                iv_over.setVisibility(View.INVISIBLE);
                iv_wait.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tv_ing.setTextColor(Color.parseColor("#333333"));
                tv_over.setTextColor(Color.parseColor("#4CCDC2"));
                tv_wait.setTextColor(Color.parseColor("#333333"));
                iv_ing.setVisibility(View.INVISIBLE);
                iv_over.setVisibility(View.VISIBLE);
                iv_wait.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

    }

    private void initPager() {
        adapter = new PageAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        switchSelectedState(0);
        // The page is cast to QuestionFragment because every fragment comes from creatFragment;
        // currentFragment stays null only until this line runs.
        currentFragment = (QuestionFragment) fragments.get(0);
        pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This keeps the refresh target in step for swipes and for the setCurrentItem
                // calls in onClick.
                currentFragment = (QuestionFragment) fragments.get(position);
                switchSelectedState(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initFragment() {

        // 已接受
        if (waitFragment == null) {
            // The types passed to creatFragment (1, 2, 3) must stay in the same order as the tabs
            // and the switch cases.
            waitFragment = creatFragment(1);
        }

        // 问答中
        if (ingFragment == null) {
            ingFragment = creatFragment(2);
        }

        // 已结束
        if (overFragment == null) {
            overFragment = creatFragment(3);
        }


        // Clearing before adding keeps exactly three entries, in tab order, if initFragment is
        // ever called again.
        if (fragments.size() > 0) {
            fragments.clear();
        }
        // 添加元素
        fragments.add(waitFragment);
        fragments.add(ingFragment);
        fragments.add(overFragment);


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the last selected page reloads; the other two keep the data they already had.
        if (currentFragment!=null) {
             currentFragment.refeshData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /***
     * 初始化view
     */
    private void initView() {
        final IsgoApplication application = (IsgoApplication)getApplicationContext();
        tv_top_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
        tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
        tv_top_back.setVisibility(View.VISIBLE);
        tv_top_tittle.setText("咨询");
        tv_top_back.setOnClickListener(this);
        tv_onLine_state = (TextView) findViewById(R.id.tv_onLine_state);
        iv_onLine_state = (ImageView) findViewById(R.id.iv_onLine_state);
        tv_onLine_state.setOnClickListener(this);
        iv_onLine_state.setOnClickListener(this);
        pager = (LazyViewPager) findViewById(R.id.question_service_pager);
        findViewById(R.id.rl_service_ing).setOnClickListener(this);
        findViewById(R.id.rl_service_wait).setOnClickListener(this);
        findViewById(R.id.rl_service_over).setOnClickListener(this);
        tv_wait = (TextView) findViewById(R.id.tv_service_wait);

        iv_wait = (ImageView) findViewById(R.id.iv_service_wait);
        tv_ing = (TextView) findViewById(R.id.tv_service_ing);
        iv_ing = (ImageView) findViewById(R.id.iv_service_ing);

        tv_over = (TextView) findViewById(R.id.tv_service_over);

        iv_over = (ImageView) findViewById(R.id.iv_service_over);
        // Only the exact string "offline" shows the offline state; any other value, including
        // null, starts the view as online and selected.
        if ("offline".equals(application.getServiceStatus())){
            iv_onLine_state.setSelected(false);
            tv_onLine_state.setText("离线");
        }else {
            iv_onLine_state.setSelected(true);
            tv_onLine_state.setText("在线");
        }

    }


    /**
     * 创建新的Fragment
     */
    private Fragment creatFragment(int date) {
        // The type is passed to QuestionFragment under the "msg" argument key.
        Fragment myFragment = new QuestionFragment();
        Bundle data = new Bundle();
        data.putInt("msg", date);
        myFragment.setArguments(data);
        return myFragment;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_back:
                onBackPressed();
                break;
            case  R.id.tv_onLine_state:
            case  R.id.iv_onLine_state:
                         // 如果是selected状态的就下线,非selected状态的就上线
                         if (iv_onLine_state.isSelected()){
                             // State 0 asks to go offline and state 1 asks to go online; nothing
                             // on screen changes until the request's callback runs.
                             switchOnLineState(0);
                         }else {
                             switchOnLineState(1);
                         }

                break;
            case R.id.rl_service_wait:
                // currentFragment is not set here; it follows from onPageSelected when the pager
                // changes page.
                switchSelectedState(0);
                pager.setCurrentItem(0);
                break;

            case R.id.rl_service_ing:
                switchSelectedState(1);
                pager.setCurrentItem(1);
                break;

            case R.id.rl_service_over:
                switchSelectedState(2);
                pager.setCurrentItem(2);
                break;


        }
    }

    private void switchOnLineState(final int state){
       // The result string is parsed into Result with Gson, and only the flag field is checked.
       QuestionManager.getInstance(this).switchServiceOnlineState(state, new MyOkHttpUtils.OkCallBack() {
           @Override
           public void onSucess(String result) {
               Gson gson = new Gson();
             Result resultData =   gson.fromJson(result, Result.class);
               // The selected flag and label are updated only when flag contains "I0001". Any
               // other reply leaves the old state and shows no message, so tapping again sends the
               // same request. For example, going from selected to state 0 with a matching reply
               // gives unselected, "离线" and a toast.
               if (resultData.flag.contains("I0001")){
                   if (state==0){
                       iv_onLine_state.setSelected(false);
                       tv_onLine_state.setText("离线");
                       Toast.makeText(QuestionListForServiceActivity.this,"下线成功",Toast.LENGTH_SHORT).show();
                   }else {
                       iv_onLine_state.setSelected(true);
                       tv_onLine_state.setText("在线");
                       Toast.makeText(QuestionListForServiceActivity.this,"上线成功",Toast.LENGTH_SHORT).show();
                   }

               }

           }

           @Override
           public void onFaile(Exception e) {
               // On a network error the online state is left as it was, so the user can tap again
               // to retry the same switch.
               Toast.makeText(QuestionListForServiceActivity.this,"网络出现问题,请重试",Toast.LENGTH_SHORT).show();
           }
       });

    }

    class PageAdapter extends FragmentPagerAdapter {

        private List<Fragment> list;

        public PageAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Reads from the activity's live fragments list, so the position has to be within 0 to
            // 2.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

}
