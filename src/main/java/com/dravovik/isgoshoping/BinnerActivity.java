/*
 * Shows a web page in a BinnerWebView, loading the URL from the "binnerHtml" extra and the title
 * from the "centerText" extra. When the web view reports code 3, opens DetailsPageActivity with
 * the reported result passed as "productNo".
 */
package com.dravovik.isgoshoping;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.base.BaseActivity;
import com.dravovik.utils.ActivityUtils;
import com.dravovik.utils.LogUtil;
import com.dravovik.widget.BinnerWebView;

/** 
*
* 类 名 称：BinnerActivity 
* 包    名：com.dravovik.isgoshoping 
*/
public class BinnerActivity extends BaseActivity implements  BinnerWebView.WebLoginResult
{
	public static final String TAG = BinnerWebView.class.getCanonicalName();
	private BinnerWebView webView;
	private TextView centerText;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binner_layout);
		initView();
		initWebView();
		// Runs after initWebView, because it loads into the webView found there.
		initHtml();
		initCenterText();
	}

	private void initView()
	{
		centerText = (TextView) findViewById(R.id.activity_center_top_text);
		// Cleared first, so the title stays blank when there is no "centerText" extra.
		centerText.setText("");
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	private void initWebView()
	{
		webView = (BinnerWebView) findViewById(R.id.activity_binner_webview);
		// Routes the web view's results to onWebLoginResult.
		webView.setWebLoginListener(this);
	}
	
	private void initCenterText()
	{
		if(getIntent().getExtras() == null)
		{
			LogUtil.d(TAG, "无信息");
			return ;
		}
		String centerText =  this.getIntent().getExtras().getString("centerText");
		// A missing or empty title only logs; the cleared title stays.
		if(centerText == null || "".equals(centerText))
		{
			LogUtil.d(TAG, "无 中间文字的信息");
			return ;
		}else
		{
			this.centerText.setText(centerText);
		}
	}
	
	/**
	 * 加载 html 页面
	 * @return void 
	 */
	private void initHtml()
	{
		if(getIntent().getExtras() == null)
		{
			LogUtil.d(TAG, "无 html");
			return ;
		}
		String binnerHtml =  this.getIntent().getExtras().getString("binnerHtml");
		// A missing or empty value only logs and nothing loads; otherwise the string is passed to
		// loadUrl as is.
		if(binnerHtml == null || "".equals(binnerHtml))
		{
			LogUtil.d(TAG, "无 html");
			return ;
		}else
		{
			webView.loadUrl(binnerHtml);
		}
	}

	@Override
	public void onWebLoginResult(int code, String result)
	{
		switch (code)
		{
		// Only code 3 is handled, and its result string is forwarded as the product number.
		case 3:
			//跳转到 详情界面
			Bundle bundle = new Bundle();
			bundle.putString("productNo", result);
			ActivityUtils.switchTo(this, DetailsPageActivity.class,bundle);
			break;
		}
	}
	
}
