/*
 * Shows a customer's question list as two swipeable pages of QuestionFragment in a LazyViewPager.
 * Each page is told which list to load through the "msg" argument: 2 for the first page and 3 for
 * the second. init wires the views, builds the fragments and then attaches the pager, in that
 * order. Header taps and swipes both go through switchSelectedState so the highlighted tab follows
 * the visible page. currentFragment records the page that was last selected, and onRestart
 * refreshes it so the data is current when the user returns from another screen, such as
 * TalkingActivity opened by the ask-a-question icon.
 */
package com.dravovik.service;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseFragmentActivity;
import com.dravovik.broadcast.ActivityFinishReceiver;
import com.dravovik.widget.CustomTextView;
import com.dravovik.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 顾客的问答列表页面
 */
public class QuestionListForClientActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String[] TITLE = new String[]{"进行中", "已结束"};

    /**
     * Page list that is shared by reference with PageAdapter, so the list's order is the pager's
     * order: index 0 is the in-progress tab and index 1 is the ended tab, matching the cases in
     * switchSelectedState.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private PageAdapter adapter;
    private LazyViewPager pager;
    private ImageView iv_ing;
    private ImageView iv_over;
    private TextView tv_ing;
    private TextView tv_over;
    private Fragment ingFragment;
    private Fragment overFragment;
    /**
     * Set to page 0 in initPage and afterwards only by onPageSelected; it stays null if onRestart
     * ever runs before initPage.
     */
    private QuestionFragment currentFragment;  // 当前显示的Fragment,用来刷新数据
    private CustomTextView tv_top_tittle;
    private CustomTextView tv_top_back;
    private ImageView iv_make_question;
    private ActivityFinishReceiver receiverFinish;

    private boolean isFirst;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_client_layout);
         isFirst=true;
        init();

    }

    /***
     * 初始化
     */
    private void init() {
        // The order matters: initPage needs the pager found by initView and the list filled by
        // initFragment, and calling fragments.get(0) on an empty list would throw.
        initView();
        initFragment();
        initPage();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only the page the user was last on is refreshed; the other page keeps whatever data it
        // loaded before.
        if (currentFragment!=null) {
            currentFragment.refeshData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /***
     * 初始化Pager
     */
    private void initPage(){
        // The adapter keeps the same list object that initFragment filled, so later changes to
        // fragments are seen by the adapter.
        adapter = new PageAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // The first page is highlighted directly here because setting the listener afterwards does
        // not fire onPageSelected for the page that is already showing.
        switchSelectedState(0);
        currentFragment =  (QuestionFragment) fragments.get(0);
        currentFragment = (QuestionFragment) fragments.get(0);
        pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is cast straight to QuestionFragment, which holds because
                // creatFragment only ever builds QuestionFragment instances.
                currentFragment =  (QuestionFragment) fragments.get(position);
                switchSelectedState(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /***
     * 初始化View
     */
    private void initView() {
        tv_top_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
        tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
        iv_make_question = (ImageView) findViewById(R.id.iv_make_question);
        tv_top_back.setVisibility(View.VISIBLE);
        tv_top_tittle.setText("咨询");
        tv_top_back.setOnClickListener(this);
        iv_make_question.setOnClickListener(this);
        pager = (LazyViewPager) findViewById(R.id.question_client_pager);
        tv_ing = (TextView) findViewById(R.id.tv_client_ing);
        iv_ing = (ImageView) findViewById(R.id.iv_client_ing);
        tv_over = (TextView) findViewById(R.id.tv_client_over);
        iv_over = (ImageView) findViewById(R.id.iv_client_over);
        findViewById(R.id.rl_client_ing).setOnClickListener(this);
        findViewById(R.id.rl_client_over).setOnClickListener(this);

    }

    /***
     * 初始化Fragment
     */
    private void initFragment(){
        // The null checks reuse existing fragments, and clearing the list keeps it at exactly two
        // entries even if this method runs again.
        if (ingFragment == null) {
            ingFragment = creatFragment(2);
        }

        if (overFragment == null) {
            overFragment = creatFragment(3);
        }

        if (fragments.size() > 0) {
            fragments.clear();
        }
        fragments.add(ingFragment);
        fragments.add(overFragment);

    }

    /***
     * 生成新的Fragment
     */
    private Fragment creatFragment(int dataType) {
        // The dataType is stored under the "msg" argument key, which is how QuestionFragment is
        // told which list to show.
        Fragment myFragment = new QuestionFragment();
        Bundle data = new Bundle();
        data.putInt("msg", dataType);
        myFragment.setArguments(data);
        return myFragment;
    }


    /***
     * 切换选中状态
     */
    private void switchSelectedState(int position){
        // Only positions 0 and 1 are handled; any other value leaves the tab styling unchanged.
        switch (position){
            case 0:
                tv_ing.setTextColor(Color.parseColor("#4CCDC2"));
                tv_over.setTextColor(Color.parseColor("#333333"));
                iv_ing.setVisibility(View.VISIBLE);
                iv_over.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tv_ing.setTextColor(Color.parseColor("#333333"));
                tv_over.setTextColor(Color.parseColor("#4CCDC2"));
                iv_ing.setVisibility(View.INVISIBLE);
                iv_over.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_top_back:
                onBackPressed();
                break;
            case R.id.iv_make_question:
                // The "show_type" extra set to "create" asks TalkingActivity to start a new
                // question rather than open an existing one.
                Intent makeQuestionIntent = new Intent(this,TalkingActivity.class);
                makeQuestionIntent.putExtra("show_type","create");
                startActivity(makeQuestionIntent);
                break;
            case R.id.rl_client_ing:
                switchSelectedState(0);
                // currentFragment is not set here; it is updated through the pager's
                // onPageSelected callback when the page changes.
                pager.setCurrentItem(0);
                break;
            case R.id.rl_client_over:
                switchSelectedState(1);
                pager.setCurrentItem(1);
                break;
        }
    }

    /***
     * viewpage适配器
     */
    class PageAdapter extends FragmentPagerAdapter {

        /**
         * This is the activity's own fragments list, not a copy, so getItem and getCount follow
         * its current contents.
         */
        private List<Fragment> list;

        public PageAdapter(FragmentManager fm,List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }
        @Override
        public int getCount() {
            return list.size();
        }
    }
}
