/*
 * Shows an activity web page inside the app from the intent's "url" and sets a static flag, so
 * that a DIY recording started from the page knows to upload and report back. The back key is
 * routed to the web view.
 */
package com.ixvitro.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ixvitro.views.MyWebView;
import com.ixvitro.xuanling.R;

/**
 * 活动网页(应用内打开), 网页可以发起DIY录音并取回上传地址
 */
public class ActivitiesWebViewActivity extends BaseActivity {
    private static boolean isWeb;
    private MyWebView mWebView;

    /** 界面存在时为true, DIY完成后上传并通知网页 */
    public static boolean isFromWeb() {
        return isWeb;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isWeb = true;
        setContentView(R.layout.activities_web_view);
        mWebView = (MyWebView) findViewById(R.id.my_web_view);
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so leaving the screen depends on what
        // mWebView.back() does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mWebView.back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy(), then the flag is cleared.
        mWebView.onDestroy();
        isWeb = false;
    }
}
