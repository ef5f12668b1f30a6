/*
 * Shows the message center's top-level list for the current user. A background task reads the
 * stored messages, splits them by type into system and ordinary lists, and builds the shown list
 * from at most one system entry followed by all ordinary ones. The list is loaded on creation and
 * again on every restart. A tap on a leading system entry opens the full system list in
 * MessageCategoryTwoActivity. Any other tap writes status 1 for that message and opens it in
 * MessageDetailActivity. The fields allList and sysMessage are written by the task and read by the
 * click handler.
 */
package com.dravovik.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.adapter.CenterMessageCategoryOneAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.MessageCentre;
import com.dravovik.db.ProductService;
import com.dravovik.swipemenulistview.SwipeMenuListView;
import com.dravovik.utils.DialogUtils;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心第一类消息
 */
public class MessageCategoryOneActivity extends BaseActivity implements View.OnClickListener {

    /** ListView消息列表 */
    private SwipeMenuListView lv_message;
    /** 消息适配器 */
    private CenterMessageCategoryOneAdapter adapter;
    /** 消息数据库服务类 */
    private ProductService dbService;
    /** 存放系统消息 */
    private List<MessageCentre.MessageChild> sysMessage;
    /** 存放普通消息 */
    private List<MessageCentre.MessageChild> comMessage;
    /** 存放全部消息 */
    private List<MessageCentre.MessageChild> allList;
    /** 消息详情(RelativeLayout) */
    private RelativeLayout rl_detail_message;
    /** 无数据布局 */
    private LinearLayout ll_no_data;
    /** 无数据提示文字 */
    private TextView tv_empty_details;
    /** 无数据提示文字 */
    private final String NO_DATA = "暂无消息数据!";
    /** 网络连接失败的提示文字 */
    private final String NET_ERROR = "网络连接失败,请检查!";
    /**
     * Supplies the current user's id, which scopes every query, status update and status check
     * made here.
     */
    private IsgoApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_category_one_layout);
        // Created before init(), because init() starts the load task that queries dbService.
        dbService = new ProductService(this);
        application = (IsgoApplication) getApplication();
        init();
    }

    @Override
    protected void onRestart() {
        // Reloads before the screen returns, so the list and the system flag reflect status
        // changes made on the screens opened from it.
        initData();
        super.onRestart();
    }

    private void init() {
        lv_message = (SwipeMenuListView) findViewById(R.id.lv_message_category_one);

        CustomTextView tv_top_back;
        CustomTextView tv_top_tittle;

        tv_top_back = (CustomTextView) findViewById(R.id.tv_top_back);
        tv_top_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
        rl_detail_message = (RelativeLayout) findViewById(R.id.rl_detail_message);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        tv_empty_details = (TextView) findViewById(R.id.tv_empty_details);

        tv_top_back.setVisibility(View.VISIBLE);
        tv_top_back.setOnClickListener(this);
        tv_top_tittle.setText("消息中心");
        // The load is asynchronous, so the list is filled later in onPostExecute; the listener set
        // below only reads allList when a tap happens.
        initData();

        initListView(lv_message);
    }


    /**
     * 控制详情显示和无数据显示
     *
     * @param list
     * @param details
     */
    private void controlEmptyVisible(List<MessageCentre.MessageChild> list, String details) {
        // Takes the no-data branch for both a null and an empty list, showing the given text in
        // place of the detail area.
        if (list == null || list.size() == 0) {
            this.rl_detail_message.setVisibility(View.GONE);
            this.ll_no_data.setVisibility(View.VISIBLE);
            this.tv_empty_details.setText(details);
        } else {
            this.rl_detail_message.setVisibility(View.VISIBLE);
            this.ll_no_data.setVisibility(View.GONE);
        }

    }



    /**
     * Only sets the click handler; the adapter is attached by the load task once data has been
     * read.
     */
    private void initListView(SwipeMenuListView lv_message) {
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored while no messages exist; positions map onto allList because the
                // adapter is given that same list as its data.
                if (allList.size() > 0) {
                    MessageCentre.MessageChild msg = allList.get(position);
                    // Only index 0 can hold the system entry, since the task puts at most one
                    // system message there; with no system messages, index 0 is an ordinary
                    // message and takes the else branch.
                    if (position == 0 && "system".equals(msg.type)) {
                        Intent it = new Intent(MessageCategoryOneActivity.this, MessageCategoryTwoActivity.class);
                        // Passes the whole system list rather than the single shown entry; the
                        // cast holds because sysMessage is built as an ArrayList.
                        it.putExtra("msg", (Serializable) sysMessage);
                        startActivity(it);
                    } else {
                        // Writes status 1 for this message in the database before its detail
                        // screen opens.
                        dbService.modifyCentreMseeageStatus(msg, 1, application.getUserId_2());
                        Intent it = new Intent(MessageCategoryOneActivity.this, MessageDetailActivity.class);
                        it.putExtra("msg", msg);
                        startActivity(it);
                    }
                }
            }
        });
    }

    private void initData() {
        // The dialog stays up until onPostExecute closes it.
        DialogUtils.showLodingDialog(this);
        new GetDateTask().execute(); // 执行耗时操作，获得数据
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_top_back:
                onBackPressed();// 直接执行页面销毁
                break;
            default:
        }
    }

    // 从数据库读取消息并分为系统消息和普通消息
    class GetDateTask extends AsyncTask<Void, Void, List<MessageCentre.MessageChild>> {

        @Override
        protected List<MessageCentre.MessageChild> doInBackground(Void... arg0) {
            // Fresh lists on each run, so a reload never appends to an earlier result. Example:
            // stored [sysA, com1, sysB, com2] gives sysMessage [sysA, sysB], comMessage [com1,
            // com2] and allList [sysA, com1, com2].
            allList = new ArrayList<MessageCentre.MessageChild>();
            List<MessageCentre.MessageChild> list = dbService.getCenterMessages(application.getUserId_2());
            sysMessage = new ArrayList<MessageCentre.MessageChild>();
            comMessage = new ArrayList<MessageCentre.MessageChild>();
            for (MessageCentre.MessageChild msg : list) {
                if ("system".equals(msg.type)) {
                    sysMessage.add(msg);
                } else {
                    comMessage.add(msg);
                }
            }
            if (sysMessage.size() > 0) {
                // Only the first system message is listed; it stands for the whole group opened
                // from position 0.
                allList.add(0, sysMessage.get(0));
            }
            if (comMessage.size() > 0) {
                allList.addAll(comMessage);
            }

            return allList;// 得到查询结果
        }

        @Override
        protected void onPostExecute(List<MessageCentre.MessageChild> result) {
            // 控制是否显示无数据和详情区域
            controlEmptyVisible(result, NO_DATA);
            // The adapter is created once and reused by later reloads.
            if (adapter == null) {
                adapter = new CenterMessageCategoryOneAdapter(MessageCategoryOneActivity.this);
            }
            // Checks for system messages with status 0 and sets the adapter's system flag from the
            // answer.
            boolean isHave = dbService.isHaveMessageByTypeAndStatus("system", 0, application.getUserId_2());
            if (isHave) {
                adapter.setSysFlag(true);
            } else {
                adapter.setSysFlag(false);
            }
            adapter.setData(result);
            // Attaching on the first load and only notifying afterwards keeps one adapter on the
            // list across reloads.
            if (lv_message.getAdapter() == null) {
                lv_message.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Closes the dialog opened in initData, including when the list is empty.
            DialogUtils.closeLodingDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
