/*
 * Runs an order or payment web flow whose address comes in the "url" intent extra, and turns some
 * of the page's events into order results. onCreate reads the address and calls initView, which
 * sets up the WebView, registers JsInterface under the name "CL" and loads the page. Each finished
 * page sets activity result 3 and injects a callAppNavigateBack function that reports code -26
 * through CL, which notifiyState treats as a cancel. Navigations to two fixed address prefixes are
 * caught instead of loaded: the order id after the first '=' goes to UpdateSecondConfirmOrder,
 * which runs task 53 and closes the activity when it succeeds.
 */
package com.ixvitro.activities.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvitro.activities.BaseActivity;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.AsyncTaskManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.xuanling.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenBizActivity extends BaseActivity {
	private WebView mWebView;
	
	private String url;
	private String[] urls;

	
	/**
	 * Passes the order id and type to background task 53; on success it logs the result and
	 * finishes, and on failure it shows a toast only when a result object came back.
	 */
	private void UpdateSecondConfirmOrder(String orderid,String ordertype){
		Object[] args = new Object[]{orderid,ordertype};

		AsyncTaskManager.getInstance().executeTask(53, this, new AsyncTaskManager.AsyncTaskListener() {

			@Override
			public void onSuccessListener(Object object) {
				Log.e("gbf", String.valueOf(object));
				finish();
			}

			@Override
			public void onFailListener(Object object) {
				// A null result has already shown the task's own fail text.
				if (object != null) {
					AppManager.makeText(OpenBizActivity.this, R.string.get_handle_faild);
				}
			}
		}, args);
	}

	private void initView(final String url) {
		mWebView.getSettings().setJavaScriptEnabled(true);// 设置webview支持javascript脚本
		mWebView.getSettings().setSupportZoom(true); // 设置webview可以缩放
		mWebView.getSettings().setBuiltInZoomControls(true); // 设置webview可以进行手势缩放
		mWebView.getSettings().setUseWideViewPort(true); // 设置webview推荐使用的窗口，使html界面自适应屏幕
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 设置webviw的布局，只有一列，方便放大缩小浏览
		mWebView.getSettings().setLoadWithOverviewMode(true); // 设置可以自适应屏幕大小的显示方式
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);// 支持自动打开窗口
		// The page reaches this object as window.CL, and the script injected in onPageFinished
		// depends on that name.
		mWebView.addJavascriptInterface(new JsInterface(), "CL");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Intent intent = new Intent();
				intent.putExtra("reCode", 1);
				// This runs for every finished page, so a later setResult, such as 1001 for an
				// intercepted return address, replaces it.
				setResult(3, intent);
				// Defines callAppNavigateBack in the page; calling it sends JSON with code -26 to
				// notifiyState.
				mWebView.loadUrl("javascript:"
						+ "var callAppNavigateBack=function(){ window.CL.notifiyState(JSON.stringify({code: -26, name: \"toPay\", msg: \"用户主动取消包月订购\"}));}");
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}


			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http://www.orderreturn.example")){
					// Keeps everything after the first '=': for example "...?orderid=123" gives
					// "123". With no '=', indexOf returns -1 and the whole URL is kept.
					String orderid = url.substring(url.indexOf("=")+1,url.length());
					UpdateSecondConfirmOrder(orderid,"3");
					Intent intent = new Intent();
					intent.putExtra("reCode", 1001);
					setResult(1001, intent);
				}else if (url.startsWith("https://www.baidu")) {
					OrderManager.getListener().onFinish();
					String orderid = url.substring(url.indexOf("=")+1,url.length());
					UpdateSecondConfirmOrder(orderid,"3");
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
				// Returning true stops the WebView from loading either caught address; any other
				// URL takes the default handling.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				super.onShowCustomView(view, callback);
			}
		});
		mWebView.loadUrl(url);

	}

	public class JsInterface {

		@JavascriptInterface
		public void notifiyState(String json) {
			try {
				JSONObject object = new JSONObject(json);
				if (!object.isNull("code")) {
					int code = object.getInt("code");
					if (code == -26) {
						AppManager.makeText(OpenBizActivity.this, "用户取消支付");
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openbiz_act);
		mWebView = (WebView) findViewById(R.id.mWebView);

		// If the extra is absent, url is null and goes straight to initView and loadUrl.
		url = getIntent().getStringExtra("url");
		initView(url);
	}
}
