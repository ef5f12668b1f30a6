/*
 * WebView that at construction enables JavaScript, fixes scale and layout, hides scrollbars and
 * installs a plain WebViewClient. It remembers the URL last passed to loadUrl. It exposes a
 * JavaScript object named productNo whose setProductNo forwards the page's data to a
 * WebLoginResult listener with the NET codes. IsWebClient, when set as the client, reports page
 * start, finish and errors to the same listener.
 */
package com.dravovik.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravovik.utils.DisPlayUtil;
import com.dravovik.utils.LogUtil;

public class BinnerWebView extends WebView {
    public static final String TAG = BinnerWebView.class.getCanonicalName();

    /**
     * Only loadUrl(String) updates it; other loading methods leave it unchanged.
     */
    private String contentUrl = "";

    /**
     * Codes passed as res to WebLoginResult.
     */
    public static final int NETPAGESTARTED = 1;
    public static final int NETPAGEFINISHED = 2;
    public static final int NETGETCODEFINISHED = 3;
    public static final int NETPAGEERROR = 4;

    public BinnerWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public BinnerWebView(Context context, AttributeSet attrs) {
        // Delegates so init runs once per construction.
        this(context, attrs, 0);
    }

    public BinnerWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        /**
         * WebView的一些设置参数
         */
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.getSettings().setBuiltInZoomControls(true);
        setInitialScale(100);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setUseWideViewPort(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.getSettings().setAllowFileAccess(true);
        WebViewClient webChromeClient = new WebViewClient();
        this.setWebViewClient(webChromeClient);
        // Pages reach this as productNo.setProductNo(value) in JavaScript.
        this.addJavascriptInterface(new JavascriptData(), "productNo");
    }

    /**
     * Picks an initial scale from the screen width; e.g. 600 pixels is over 520 but not 650,
     * giving 160.
     */
    public void setDefaultDisplay() {
        int width = DisPlayUtil.widthPixels;
        if (width > 650) {
            this.setInitialScale(190);
        } else if (width > 520) {
            this.setInitialScale(160);
        } else if (width > 450) {
            this.setInitialScale(140);
        } else if (width > 300) {
            this.setInitialScale(120);
        } else {
            this.setInitialScale(100);
        }
    }

    public void loadUrl(String url) {
        contentUrl = url;
        super.loadUrl(url);
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public interface WebLoginResult {
        void onWebLoginResult(int res, String result);
    }

    public WebLoginResult lResult;
    public void setWebLoginListener(WebLoginResult result) {
        lResult = result;
    }

    public class IsWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same view; returning true tells WebView the navigation was
            // handled here.
            view.loadUrl(url);
            LogUtil.d(TAG, "IsWebClient");
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (lResult != null) lResult.onWebLoginResult(NETPAGESTARTED, url);
            LogUtil.d(TAG, "页面跳转时被回调");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (lResult != null) lResult.onWebLoginResult(NETPAGEFINISHED, url);
            LogUtil.d(TAG, "跳转结束后被回调");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (lResult != null) lResult.onWebLoginResult(NETPAGEERROR, failingUrl);
            LogUtil.d(TAG, "跳转失败 ： errorCode ： " + errorCode + "  failingUrl" + failingUrl);
        }
    }

    public class JavascriptData {
        public JavascriptData() {
        }

        @JavascriptInterface
        public void setProductNo(String data) {
            LogUtil.d(TAG, "抛出的数据为  ： " + data);
            if (lResult == null) {
                return;
            }
            // Null or empty data is reported as NETPAGEERROR with a null result.
            if (data == null || "".equals(data)) {
                lResult.onWebLoginResult(NETPAGEERROR, null);
                LogUtil.d(TAG, "解析请求用户资料出错");
                return;
            }
            lResult.onWebLoginResult(NETGETCODEFINISHED, data);
        }
    }
}
