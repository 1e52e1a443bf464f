/*
 * Hosts a payment page in a JavaScript-enabled WebView, starting from the "PAGE_URL" intent extra.
 * A main-thread Handler shows a spinner ProgressDialog on message 0 and hides it on message 1. The
 * WebViewClient sends 0 whenever a link is followed, and the WebChromeClient sends 1 at full
 * progress. strUrl tracks the last followed URL so the refresh menu item reloads it, and back
 * navigation walks page history before offering an exit dialog. onCreate calls initHandler before
 * initContral and loadurl because their callbacks post to handler.
 */
package com.ixvitro.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ixvitro.util.DialogUtil;
import com.ixvitro.xuanling.R;

public class PliPayActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Holder for the three views bound in initContral.
     */
    public ContralEvent conEvent;
    public Handler handler;
    public ProgressDialog pd;

    public String urlStr = "";
    /**
     * Starts equal to urlStr in onCreate and is replaced on each intercepted navigation.
     */
    public String strUrl = "";//当前页面url


    /**
     * 初始化控件及事件
     */
    private void initContral() {
        conEvent = new ContralEvent();// 初始化控件

        conEvent.title = (TextView) findViewById(R.id.title_text);
        conEvent.title.setText(R.string.title_plipay);
        conEvent.btnfinish = (Button) findViewById(R.id.title_left);
        conEvent.btnfinish.setOnClickListener(this);
        conEvent.btnfinish.setVisibility(View.VISIBLE);
        conEvent.plipayView = (WebView) findViewById(R.id.plipayView);
        conEvent.plipayView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        conEvent.plipayView.requestFocus();// 界面获取键盘输入焦点
        conEvent.plipayView.getSettings().setJavaScriptEnabled(true);// JS支持
        conEvent.plipayView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Recording the URL here lets refresh reload the page the user reached rather than
                // the first one.
                strUrl = url;
                handler.sendEmptyMessage(0);
                // The base WebViewClient returns false, so the WebView itself goes on to load the
                // URL.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        conEvent.plipayView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final value 100 sends the hide message; intermediate progress leaves
                // the spinner showing.
                if (newProgress == 100) {
                    handler.sendEmptyMessage(1);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // pd is built after the clients are attached; it is reached only through handler messages,
        // which follow a load.
        pd = new ProgressDialog(mContext);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(getString(R.string.get_handleing));

    }


    private void initHandler() {
        handler = new Handler() {//用于更新UI操作
            @Override
            public void handleMessage(Message msg) {// UI改变
                if (!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case 0:
                            // The isFinishing checks keep the dialog from being shown or hidden on
                            // an activity that is closing.
                            if (!((Activity) mContext).isFinishing())
                                pd.show();
                            break;
                        case 1:
                            if (!((Activity) mContext).isFinishing())
                                pd.hide();
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }


    /**
     * 加载Url
     */
    public void loadurl(final WebView view, final String url) {
        new Thread() {
            @Override
            public void run() {
                // No spinner is requested for a null or empty URL, but loadUrl is still called,
                // on the WebView's own thread.
                if (!TextUtils.isEmpty(url)) handler.sendEmptyMessage(0);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.loadUrl(url);
                    }
                });
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:// 返回按钮事件
                // The title button always shows the exit dialog, without stepping back through
                // history as the back key does.
                DialogUtil.exitPliPayPageDialog(mContext);
                break;
        }
    }

    static class ContralEvent {
        TextView title;
        WebView plipayView;
        Button btnfinish;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plipay_act);
        // The extra is read with getSerializableExtra and cast to String; if it is absent, urlStr
        // is null and loadurl sends no spinner message.
        this.urlStr = (String) getIntent().getSerializableExtra("PAGE_URL");
        strUrl = urlStr;
        initHandler();
        initContral();
        loadurl(conEvent.plipayView, urlStr);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is inflated from R.layout.main_menu and carries the toRefresh item handled
        // below.
        getMenuInflater().inflate(R.layout.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.toRefresh: {
                // Reloads strUrl, the most recently followed URL, which can differ from the
                // starting urlStr.
                loadurl(conEvent.plipayView, strUrl);
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and offers the exit dialog only when no history
        // is left; other keys fall to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && conEvent.plipayView.canGoBack()) {
            conEvent.plipayView.goBack();
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            DialogUtil.exitPliPayPageDialog(mContext);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
