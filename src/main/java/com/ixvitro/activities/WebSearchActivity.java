/*
 * Opens a web search page in a WebView and saves downloads to a local ring folder. The search URL
 * is the web_search_urls entry for the 1-based "type" extra, with the URL-encoded keyword
 * appended. A plain WebViewClient keeps links inside the WebView. Downloads go through the system
 * DownloadManager into Constant.Path.DEFAULT_DATA_RING_PATH. The back key walks the WebView
 * history before leaving, and the WebView is destroyed with the activity.
 */
package com.ixvitro.activities;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网上搜歌("type" 1 百度, 2 新浪; "string" 关键字), 下载的音频存到XuanLing/URL供导入裁剪
 */
public class WebSearchActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screens_container);
        onBack();
        setTitle(getString(R.string.web_search_title));
        mWebView = new WebView(this);
        ((ViewGroup) findViewById(R.id.container)).addView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, links would be handed to an external browser instead of loading
        // in this view.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                // The file name is guessed from the URL, the Content-Disposition header and the
                // MIME type.
                String name = URLUtil.guessFileName(url, contentDisposition, mimetype);
                // Creates the folder before the download targets a file in it; if the folder
                // already exists, nothing changes.
                new File(Constant.Path.DEFAULT_DATA_RING_PATH).mkdirs();
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDestinationUri(Uri.fromFile(new File(Constant.Path.DEFAULT_DATA_RING_PATH, name)));
                ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
                Toast.makeText(mContext, getString(R.string.web_download_start, name), Toast.LENGTH_SHORT).show();
            }
        });
        int type = getIntent().getIntExtra("type", Constant.WebSearchType.BAIDU);
        String keyword = getIntent().getStringExtra("string");
        // Type is 1-based: type 1 reads index 0 and type 2 reads index 1. A type outside the array
        // throws.
        String url = getResources().getStringArray(R.array.web_search_urls)[type - 1];
        try {
            // A missing keyword becomes an empty string, leaving just the base address. Encoding
            // turns spaces into + and non-ASCII characters into UTF-8 %XX escapes.
            url += URLEncoder.encode(keyword == null ? "" : keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform; if this branch ran, url would keep just
            // the base address.
            e.printStackTrace();
        }
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the previous page while there is one, and closes the activity only from
        // the first page.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the activity's own teardown, so it no longer holds pages
        // or scripts.
        mWebView.destroy();
    }
}
