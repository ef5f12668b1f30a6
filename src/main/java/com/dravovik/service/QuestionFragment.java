/*
 * Shows a paged, pull-to-refresh list of consultation questions for one status, which comes from
 * the "msg" argument. refeshData clears the rows and loads page 0, and pull-up loads the next
 * page; each request posts the user id, offset, page size, status and sort order. A successful
 * page goes to myTask. Its background step sets each question's preview text and writes reply ids,
 * messages and, for status 2, an end state into the local ProductService database. Its main-thread
 * step then appends the page to list and rebinds the adapter, and controlEmptyVisible switches
 * between the list frame and the empty layout.
 */
package com.dravovik.service;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dravovik.ISGO.R;
import com.dravovik.adapter.QuestionAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.bean.QuestionList;
import com.dravovik.db.ProductService;
import com.dravovik.minterface.Constant;
import com.dravovik.utils.DialogUtils;
import com.dravovik.utils.HttpUrl;
import com.dravovik.utils.MyOkHttpUtils;
import com.dravovik.utils.NetWorkUtils;
import com.dravovik.utils.VersionCodeUtils;
import com.dravovik.widget.MyListFragment;
import com.dravovik.widget.MyRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends MyListFragment implements View.OnClickListener {

    protected static final String TAG = "QuestionFragment";
    private final String NO_DATA = "暂无咨询数据!";
    private final String NET_ERROR = "网络连接失败,请检查!";
    private final String SORT = "asc";
    private int dataType;
    /**
     * Page n is requested from offset n * limit; for example, page 2 starts at 20 with limit 10.
     */
    private int currentPage = 0;
    private int limit = 10;
    private QuestionAdapter adapter;
    /**
     * Holds the latest page, set by processData on the background thread and read by
     * onPostExecute, while list holds every page shown so far.
     */
    private List<QuestionList.Question> questionList;
    private List<QuestionList.Question> list = new ArrayList<>();
    private MyRefreshListView pullToRefresh;
    private LinearLayout ll_empty_layout;
    private TextView tv_empty_details;
    private FrameLayout fl_question_details;
    private ProductService dbService;
    private IsgoApplication application;
    private String version;
    private QuestionList.MSG msg;
    private String userId;
    private String userType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.question_list_fragment_content, null);
        fl_question_details = (FrameLayout) view.findViewById(R.id.fl_question_details);
        ll_empty_layout = (LinearLayout) view.findViewById(R.id.question_empty_layout);
        tv_empty_details = (TextView) view.findViewById(R.id.tv_empty_details);
        return view;
    }


    /**
     * A null or empty list hides the list frame and shows tips in the empty layout; otherwise the
     * list frame shows and tips is ignored.
     */
    private void controlEmptyVisible(List<QuestionList.Question> list, String tips) {
        if (list == null || list.size() == 0) {
            fl_question_details.setVisibility(View.GONE);
            ll_empty_layout.setVisibility(View.VISIBLE);
            tv_empty_details.setText(tips);
        } else {
            fl_question_details.setVisibility(View.VISIBLE);
            ll_empty_layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments dataType stays 0, and getInt also gives 0 when the key is absent.
            dataType = bundle.getInt("msg");
        }
        // pullToRefresh must be set before init, because init registers the refresh listener on it
        // and starts the first load.
        pullToRefresh = getListView();
        init();

    }

    private void init() {
        application = (IsgoApplication) getActivity().getApplication();
        version = VersionCodeUtils.getAppVersionName(getActivity());
        dbService = new ProductService(getActivity());
        userId = application.getUserId_2();
        userType = application.getCustomerType();
        pullToRefresh.setOnRefeshListener(new MyRefreshListView.OnRefeshListener() {
            @Override
            public void onPullUpRefresh() {
                // The page is advanced before the request, and the failure paths step it back, so
                // the next pull-up asks for the same page again.
                currentPage++;
                getData(dataType, currentPage * limit, limit, SORT);
            }

            @Override
            public void onPullDownToRefresh() {
                refeshData();
            }
        });
        refeshData();
    }

    private void getData(int dataType, int start, int limit, String sort) {
        if (NetWorkUtils.isNetworkConnected(getActivity())) {
            DialogUtils.showLodingDialog(getActivity());
            JSONObject object = new JSONObject();
            try {
                object.put("userId", application.getUserId_2());
                object.put("start", start);
                object.put("limit", limit);
                object.put("status", dataType);
                object.put("sort", sort);
                object.put("device", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            MyOkHttpUtils.getInstance().sendPost(getActivity(), HttpUrl.getQuestionListUrl(), object, new MyOkHttpUtils.OkCallBack() {
                @Override
                public void onSucess(String result) {
                    DialogUtils.closeLodingDialog();
                    Gson gson = new Gson();
                    QuestionList questionList = gson.fromJson(result, QuestionList.class);
                    // Only a success flag sends the page to myTask; otherwise rows already shown
                    // stay, and NO_DATA appears only when nothing has been loaded.
                    if (Constant.SUCESS_FLAG.equals(questionList.flag)) {
                        pullToRefresh.complateRefesh(false);
                        new myTask().execute(questionList);
                    } else {
                        if (list.size() == 0) {
                            controlEmptyVisible(null, NO_DATA);
                        } else {
                            pullToRefresh.complateRefesh(true);
                        }
                    }
                }

                @Override
                public void onFaile(Exception e) {
                    pullToRefresh.complateRefesh(false);
                    // For example, pulling up from page 0 to page 1 and failing returns
                    // currentPage to 0, and it never drops below zero.
                    if (currentPage > 0) {
                        currentPage--;
                    }
                    // Passing list keeps loaded rows visible when a later page fails and shows
                    // NET_ERROR only when nothing was loaded; the no-network branch below passes
                    // null, so it shows the empty layout even over loaded rows.
                    controlEmptyVisible(list, NET_ERROR);
                    DialogUtils.closeLodingDialog();
                    Log.i(TAG, String.valueOf(e.getMessage()));
                }
            });
        } else {
            pullToRefresh.complateRefesh(false);
            if (currentPage > 0) {
                currentPage--;
            }
            controlEmptyVisible(null, NET_ERROR);
        }
    }

    /**
     * Runs on myTask's background thread. Each question must have at least one reply because
     * replys.get(0) is read; that first reply gives the preview text and the qid and rid stored
     * through insertQuestionMaxRid.
     */
    protected void processData(QuestionList questionList) {
        this.questionList = questionList.datas;
        for (QuestionList.Question question : this.questionList) {
            msg = question.replys.get(0);
            dbService.insertQuestionMaxRid(msg.qid, userId, msg.rid);
            // Empty text becomes the image label, and the two end markers become
            // end-of-conversation text; any other text is used as is.
            if (TextUtils.isEmpty(msg.rcontent)) {//图片
                question.content = "图片";
            } else if ("#CSEND#".equals(msg.rcontent)) {//客服结束
                question.content = "客服结束了对话";
            } else if ("#CEND#".equals(msg.rcontent)) {//客户结束
                question.content = "客户结束了对话";
            } else {
                question.content = msg.rcontent;
            }
            setQuestionEndState(question.replys, question);
            for (QuestionList.MSG msg : question.replys) {
                // End markers only decide state and are not stored as messages.
                if (!"#CSEND#".equals(msg.rcontent) && !"#CEND#".equals(msg.rcontent)) {//跳过结束标记
                    dbService.insertMsg(msg, userId, 0);
                }

            }
        }
    }

    /**
     * Only status 2 gets an end state. A first reply of #CSEND# gives "1,0,1" directly. Otherwise
     * a CS user whose first reply is by someone else, or any other user whose first reply is their
     * own, gets "0,0,0", and the remaining cases go to findState.
     */
    private void setQuestionEndState(List<QuestionList.MSG> questionlist, QuestionList.Question question) {
        if (dataType == 2) {
            QuestionList.MSG first = questionlist.get(0);
            if ("#CSEND#".equals(first.rcontent)) {
                dbService.insertQuestionState(question, userId, "1,0,1");
            } else {
                if ("CS".equals(userType)) {//客服
                    if (!userId.equals(first.createuserid)) {//不是cs回复
                        dbService.insertQuestionState(question, userId, "0,0,0");
                    } else {
                        findState(questionlist, question);
                    }
                } else {
                    if (userId.equals(first.createuserid)) {//是客户回复
                        dbService.insertQuestionState(question, userId, "0,0,0");
                    } else {
                        findState(questionlist, question);
                    }
                }
            }
        }
    }

    /**
     * Finds the first #CSEND# reply, and without one the state is "0,1,0". Otherwise it walks back
     * toward index 0, writing "1,0,1" for each reply it passes, and it stops with "0,1,0" at the
     * first reply by someone else for a CS user, or by this user for anyone else.
     */
    private void findState(List<QuestionList.MSG> questionlist, QuestionList.Question question) {
        int flag = -1;
        for (int i = 0; i < questionlist.size(); i++) {
            String endFlag = questionlist.get(i).rcontent;
            if ("#CSEND#".equals(endFlag)) {
                flag = i;
                break;
            }
        }
        if (flag == -1) {
            dbService.insertQuestionState(question, userId, "0,1,0");
        } else {
            // For a CS user with replies [other, self, #CSEND#], flag is 2: index 1 writes
            // "1,0,1", then index 0 writes "0,1,0" and stops. The caller only arrives when reply 0
            // is not #CSEND#, so flag is at least 1 and this loop runs at least once.
            for (int i = flag - 1; i >= 0; i--) {
                QuestionList.MSG nextMsg = questionlist.get(i);
                if ("CS".equals(userType)) {
                    if (!userId.equals(nextMsg.createuserid)) {
                        dbService.insertQuestionState(question, userId, "0,1,0");
                        break;
                    } else {
                        dbService.insertQuestionState(question, userId, "1,0,1");
                    }
                } else {
                    if (userId.equals(nextMsg.createuserid)) {
                        dbService.insertQuestionState(question, userId, "0,1,0");
                        break;
                    } else {
                        dbService.insertQuestionState(question, userId, "1,0,1");
                    }
                }
            }
        }
    }

    /**
     * doInBackground keeps parsing and database writes off the main thread, and onPostExecute runs
     * back on it.
     */
    class myTask extends AsyncTask<QuestionList, Void, Void> {

        @Override
        protected Void doInBackground(QuestionList... params) {
            processData(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Pages accumulate until refeshData clears the list. 列表数据只在主线程改动,ListView才不会在布局时发现数据已变
            list.addAll(questionList);
            setData();

        }
    }

    /**
     * The adapter is created once with dataType and attached to the list view once; each call
     * rebinds the whole list, notifies the adapter and shows NO_DATA when list is empty.
     */
    private void setData() {
        if (adapter == null) {
            adapter = new QuestionAdapter(getActivity());
            adapter.setDataType(dataType);
        }
        adapter.setData(list);
        if (pullToRefresh.getAdapter() == null) {
            pullToRefresh.setAdapter(adapter);
        }
        adapter.notifyDataSetChanged();
        controlEmptyVisible(list, NO_DATA);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the loading dialog in case a request is still pending when the view goes away.
        DialogUtils.closeLodingDialog();
    }


    @Override
    public void onClick(View v) {

    }

    public void refeshData() {
        // The adapter exists whenever list has rows, because rows are added only in onPostExecute
        // right before setData creates it.
        if(list != null && list.size() > 0){
            list.clear();
            adapter.notifyDataSetChanged();
        }
        currentPage = 0;
        getData(dataType, currentPage * limit, limit, SORT);
    }
}
