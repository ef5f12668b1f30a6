/*
 * Lists the current user's stored system messages and opens a tapped one in MessageDetailActivity
 * after writing status 1 for it in the database. The query runs on the main thread in initData,
 * once on creation and again on each restart. The view must be set up first, because initData
 * attaches the adapter to lv_msg.
 */
package com.dravovik.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dravovik.ISGO.R;
import com.dravovik.adapter.CenterMessageCategoryTwoAdapter;
import com.dravovik.application.IsgoApplication;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.MessageCentre;
import com.dravovik.db.ProductService;
import com.dravovik.swipemenulistview.SwipeMenuListView;
import com.dravovik.utils.DialogUtils;
import com.dravovik.widget.CustomTextView;

import java.util.List;

/**
 * 消息中心第二类消息(包括:系统消息)
 * 
 */
public class MessageCategoryTwoActivity extends BaseActivity implements
		View.OnClickListener {
	private SwipeMenuListView lv_msg;
	private CenterMessageCategoryTwoAdapter adapter;
	private ProductService dbService;
	/**
	 * Holds the latest query result; the click handler indexes into it by list position.
	 */
	private List<MessageCentre.MessageChild> sysList;
	private IsgoApplication application;
	private CustomTextView tv_tittle;
	private CustomTextView tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_category_two_layout);
		init();
	}

	private void init() {
		application = (IsgoApplication) getApplication();
		// initView must run before initData, which reads lv_msg.
		initView();
		initData();
	}

	private void initData() {
		DialogUtils.showLodingDialog(this);
		// Adapter and database service are created lazily, so restarts reuse the same instances.
		if (adapter == null) {
			adapter = new CenterMessageCategoryTwoAdapter(
					MessageCategoryTwoActivity.this);
		}
		if (dbService == null) {
			dbService = new ProductService(this);
		}
		sysList = dbService.getCenterMessagesByType("system",
				application.getUserId_2());
		// The adapter receives data only when the query returns at least one message.
		if (sysList.size() > 0) {
			adapter.setData(sysList);
		}
		if (lv_msg.getAdapter() == null) {
			lv_msg.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		DialogUtils.closeLodingDialog();
	}

	@Override
	protected void onRestart() {
		// Requeries on restart so status changes made in the detail screen are picked up.
		initData();
		super.onRestart();
	}

	private void initView() {
		tv_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
		tv_back = (CustomTextView) findViewById(R.id.tv_top_back);
		tv_tittle.setText("系统消息");
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		lv_msg = (SwipeMenuListView) findViewById(R.id.lv_message_category_two);
		initLv(lv_msg);
	}

	private void initLv(SwipeMenuListView lv_msg) {
		lv_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while the list is empty.
				if (sysList.size() > 0) {
					MessageCentre.MessageChild msg = sysList.get(position);
					dbService.modifyCentreMseeageStatus(msg, 1,
							application.getUserId_2());
					Intent it = new Intent(MessageCategoryTwoActivity.this,
							MessageDetailActivity.class);
					it.putExtra("msg", msg);
					startActivity(it);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top_back:
			onBackPressed();
			break;

		default:
			break;
		}

	}

}
