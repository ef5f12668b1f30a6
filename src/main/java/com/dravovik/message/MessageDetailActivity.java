/*
 * Shows one message passed in the "msg" extra. The title is cut to six characters. The body is the
 * message's URL loaded in a web view, or its text content in a TextView when the URL is empty. The
 * web view reports requests through onWebLoginResult, where result code 3 opens the product detail
 * screen for the product number it supplies.
 */
package com.dravovik.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.bean.MessageCentre;
import com.dravovik.isgoshoping.DetailsPageActivity;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.widget.BinnerWebView;
import com.dravovik.widget.CustomTextView;

import java.io.Serializable;

public class MessageDetailActivity extends BaseActivity implements
		View.OnClickListener, BinnerWebView.WebLoginResult {
	/**
	 * Set from the intent extras in initData; initView reads it, so initData must run first.
	 */
	private MessageCentre.MessageChild child;
	private String url;
	private BinnerWebView web_details;
	private CustomTextView tv_back;
	private TextView tv_message_detail;
	private String tittle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messgae_details_layout);
		init();
	}

	private void init() {
		initData();
		initView();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Serializable seri = bundle.getSerializable("msg");
			// An extra of any other type leaves child unset.
			if (seri instanceof MessageCentre.MessageChild) {
				child = (MessageCentre.MessageChild) seri;
			}
		}
	}

	private void initView() {
		tv_back = (CustomTextView) findViewById(R.id.tv_top_back);
		CustomTextView tv_tittle = (CustomTextView) findViewById(R.id.tv_top_tittle);
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setOnClickListener(this);
		// Example: a nine-character title keeps its first six characters and gains "...", so nine
		// characters are shown; titles of six or fewer characters are shown unchanged.
		if (child.mtitle.length() > 6) {
			tittle = child.mtitle.substring(0, 6) + "...";
		} else {
			tittle = child.mtitle;
		}
		tv_tittle.setText(tittle);
		web_details = (BinnerWebView) findViewById(R.id.web_message_detail);
		tv_message_detail = (TextView) findViewById(R.id.tv_message_detail);
		web_details.setWebLoginListener(this);

		// A non-empty URL takes priority; the text view is used only when the URL is null or
		// empty.
		if (!TextUtils.isEmpty(child.murl)) {
			web_details.setVisibility(View.VISIBLE);
			tv_message_detail.setVisibility(View.GONE);
			web_details.loadUrl(child.murl);
		} else {
			System.out.println("-------msg--------" + child.mcontent);
			web_details.setVisibility(View.GONE);
			tv_message_detail.setVisibility(View.VISIBLE);
			tv_message_detail.setText(child.mcontent);
		}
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

	@Override
	public void onWebLoginResult(int resultCode, String userInfo) {
		switch (resultCode) {
		// Other result codes are ignored.
		case 3:
			// 网页请求打开商品详情，userInfo 为商品编号
			Bundle bundle = new Bundle();
			bundle.putString("productNo", userInfo);
			ActivityUtils.switchTo(MessageDetailActivity.this,
					DetailsPageActivity.class, bundle);
			break;
		}
	}
}
