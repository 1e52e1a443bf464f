/*
 * Shows a web page in a WebView whose address carries the signed-in user's mobile number,
 * encrypted by CryptoUtil and URL-encoded into the wp query parameter. onCreate builds and loads
 * that address, turns on JavaScript and zoom, and keeps link clicks inside the view. A progress
 * dialog appears before the page loads and is closed by the chrome client. onDestroy then releases
 * the WebView.
 */
package com.ixvitro.activities;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvitro.manager.UserManager;
import com.ixvitro.utils.CryptoUtil;
import com.ixvitro.xuanling.R;

public class WoCenterActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_center_fram);
		onBack();
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.More_wo);
		mWebView = (WebView) findViewById(R.id.web);
		String woUrl = "http://portal.example/websiteMore/morem.do?wp=";
		String param = "mobile=" + UserManager.getUserMobile(mContext);
		// Uri.encode percent-escapes whatever characters the encrypted text contains, so it stays
		// inside the wp value.
		woUrl += Uri.encode(new CryptoUtil().getEncString(param));
		Log.e("aaa", "wo url=" + woUrl);
		mWebView.loadUrl(woUrl);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false makes the WebView load every clicked link itself rather than
				// passing it to another app.
				super.shouldOverrideUrlLoading(view, url);
				return false;
			}
		});
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(mContext.getString(R.string.get_data));
		progressDialog.show();

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The dialog closes only when progress reports exactly 100; lower values leave it
				// on screen.
				if (newProgress == 100) {
					progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mWebView is always assigned in onCreate, so it is not null here when destroy releases
		// its resources.
		mWebView.destroy();
	}

}
