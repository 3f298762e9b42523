/*
 * Opens the Taobao OAuth authorize page in a WebView and watches each navigation. When a redirect
 * to the app's custom scheme carries a code parameter, isTokenUrl stores the code,
 * startBindActivity hands it to BindTaobaoActivity with state "100", and this activity finishes.
 * Any other URL is loaded in the same view. Leaving the screen also finishes it, and onDestroy
 * tears down the WebView.
 */
package com.quavidex.alicsmart.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavidex.alicsmart.R;

public class TaobaoAuthActivity extends AppCompatActivity {
    private static final String TAG = "TaobaoAuthActivity";

    /**
     * Set only by isTokenUrl, just before startBindActivity reads it.
     */
    private String mAuthCode;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobao_auth);
        mWebView = (WebView) findViewById(R.id.webview);
        initWebSetting();
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                log("onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                log("onPageFinished");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                log("onLoadResource url ："  + url);
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log("shouldOverrideUrlLoading");
                // isTokenUrl must run first because it fills mAuthCode. Returning true keeps the
                // WebView from trying to load the custom-scheme URL.
                if (isTokenUrl(url)) {
                    startBindActivity();
                    finish();
                    return true;
                }
                view.loadUrl(url);
                return false;
            }
        });
        mWebView.loadUrl("https://oauth.taobao.com/authorize?response_type=code&client_id=YOUR_APP_KEY&redirect_uri=tboauthopenYOUR_APP_KEY://openalink&view=wap");
    }

    private boolean isTokenUrl(String url) {
        // Rejects the authorize URL itself, which carries the scheme as its redirect_uri
        // parameter, and any URL without the scheme.
        if (TextUtils.isEmpty(url) || url.contains("&redirect_uri=tboauthopen") || !url.contains("tboauthopenYOUR_APP_KEY")) {
            return false;
        }

        String[] split = url.split("\\?");
        if (split.length > 1) {
            String codes = split[1];
            String[] codeArray = codes.split("&");
            // The code may come alone or with other parameters.
            if (codeArray.length > 0) {
                for (int i = 0; i < codeArray.length; i++) {
                    String code = codeArray[i];
                    if (!TextUtils.isEmpty(code)) {
                        String[] strings = code.split("=");
                        if (strings.length > 1) {
                            if ("code".equals(strings[0])) {
                                mAuthCode = strings[1];
                                return true;
                            }
                        }
                    }
                }
                // Returned when the query has no code pair with a value.
                return false;
            }
        }
        return false;
    }

    private void startBindActivity() {
        Intent intent = new Intent(this, BindTaobaoActivity.class);
        intent.putExtra("code", mAuthCode);
        intent.putExtra("state", "100");
        startActivity(intent);
    }


    private void initWebSetting() {
        // Runs before the first loadUrl. The second setCacheMode call replaces the first, so pages
        // load without the cache.
        WebSettings webSettings = mWebView.getSettings();
        //设置支持javascript
        webSettings.setJavaScriptEnabled(true);
        //设置此属性，可任意比例缩放
        webSettings.setUseWideViewPort(true);
        //设置webview推荐使用的窗口，使html界面自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        //support zoom，设置是否可以缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //关闭webview中缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means a half-done authorization is never resumed; the user starts
        // again from the authorize page.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // mWebView is set to null below, so a second pass does nothing.
        if (mWebView != null) {
            // Loads a blank page and detaches the view before destroy() so it stops its work
            // first.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    private void log(String msg) {
        Log.e(TAG, msg);
    }
}
