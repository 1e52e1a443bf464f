/*
 * Hosts a JavaScript-enabled WebView under a toolbar with close, back, forward and refresh
 * buttons, and gives loaded pages a bridge named "ixvitro". init runs once the XML children are
 * inflated; it finds the toolbar views by id, wires one click listener to all four buttons, and
 * installs the clients that keep a shared ProgressDialog and the back/forward enabled states in
 * step with page loads. Bridge methods can hide or show the toolbar, open RecordActivity and later
 * push an upload URL back into the page, re-run auto login, or offer a WeChat share. The hosting
 * Context is cast to Activity throughout.
 */
package com.ixvitro.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvitro.activities.RecordActivity;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.SharedPreferencesManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.manager.WeChatManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.util.FileUtil;
import com.ixvitro.xuanling.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects to be inflated from a layout that contains views with the ids toolbar, revert, back,
 * forward, fresh and webview.
 */
public class MyWebView extends LinearLayout {
	private LinearLayout toolbar;
	private ImageView revert, back, forward, refresh;
	private WebView webView;
	/**
	 * Kept from the constructor and cast to Activity to finish it and to post work to the UI
	 * thread.
	 */
	private Context context;
	private ProgressDialog progressDialog;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * Called after each page finishes, so the back and forward buttons are enabled only while the
	 * WebView history allows those moves.
	 */
	private void changeStatus() {
		if (webView.canGoBack()) {
			back.setEnabled(true);
		} else {
			back.setEnabled(false);
		}
		if (webView.canGoForward()) {
			forward.setEnabled(true);
		} else {
			forward.setEnabled(false);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		toolbar = (LinearLayout) findViewById(R.id.toolbar);
		revert = (ImageView) findViewById(R.id.revert);
		back = (ImageView) findViewById(R.id.back);
		forward = (ImageView) findViewById(R.id.forward);
		refresh = (ImageView) findViewById(R.id.fresh);
		webView = (WebView) findViewById(R.id.webview);

		revert.setOnClickListener(imageClickListener);
		back.setOnClickListener(imageClickListener);
		forward.setOnClickListener(imageClickListener);
		refresh.setOnClickListener(imageClickListener);

		// Both start disabled because history is empty until the first page finishes and
		// changeStatus runs.
		back.setEnabled(false);
		forward.setEnabled(false);

		// 设置webView支持脚本
		webView.getSettings().setJavaScriptEnabled(true);
		// Before 4.2 every public method of the bridge, getClass() included, is open to any page, so
		// the bridge is added only from 4.2 on, where just the annotated methods are.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		webView.addJavascriptInterface(new Object() {

			// These fields persist between share calls, so a key missing from a later JSON keeps
			// the value from an earlier call.
			private String title;

			private String description;

			private String url;

			@SuppressWarnings("unused")
			private String icon;

			@SuppressWarnings("unused")
			private String id;

			@SuppressWarnings("unused")
			private String name;

			@android.webkit.JavascriptInterface
			public void hideToolbar() {

				// Bridge calls arrive off the UI thread, so the visibility change is posted
				// through runOnUiThread.
				new Thread() {
					public void run() {
						super.run();
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								toolbar.setVisibility(View.GONE);
								toolbar.invalidate();
							}
						});
					}
				}.start();
			}

			@android.webkit.JavascriptInterface
			public void openDiy(String param) {
				// The page parameter is stored under "web_to_diy_json" before RecordActivity
				// opens.
				SharedPreferencesManager.saveObject(getContext(),
						"web_to_diy_json", param);
				Intent it = new Intent(context, RecordActivity.class);
				ActivityManager.showActivity(context, it);
				// When an upload completes with a non-empty URL, it is passed to the page's
				// recordUrlNotify function; an empty result is ignored.
				FileUtil.setUploadListener(new FileUtil.UploadListener() {
					@Override
					public void onComplete(String url) {
						if (TextUtils.isEmpty(url))
							return;
						webView.loadUrl("javascript:recordUrlNotify(" + url
								+ ")");
					}
				});
			}

			@android.webkit.JavascriptInterface
			public void reLogin() {
				UserManager.userAutoLogin(context, true, new UserManager.ActivityListener() {

					@Override
					public void onFinish() {
					}
				});
			}

			@android.webkit.JavascriptInterface
			public void share(String content) {
				if (!TextUtils.isEmpty(content)) {
					try {
						JSONObject json = new JSONObject(content);
						// Each key is copied only when present and not JSON null; malformed JSON
						// is caught below and no dialog appears.
						if (!json.isNull("url")) {
							url = json.getString("url");
						}
						if (!json.isNull("title")) {
							title = json.getString("title");
						}
						if (!json.isNull("description")) {
							description = json.getString("description");
						}

						DialogUtil.affirmDialog(context,
								context.getString(R.string.share_weixin), null,
								R.string.friend, R.string.circle_of_friends,
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The friend button sends with 0 and the circle_of_friends
										// button with 1, both using the url, title and description
										// parsed above.
										WeChatManager.getInstance(context)
												.sendWebMessage(url, title,
														description, 0);
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View v) {
										WeChatManager.getInstance(context)
												.sendWebMessage(url, title,
														description, 1);
									}
								}, true);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@android.webkit.JavascriptInterface
			public void showToolbar() {
				new Thread() {
					public void run() {
						super.run();
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								toolbar.setVisibility(View.VISIBLE);
								toolbar.invalidate();
							}
						});
					}
				}.start();
			}
		}, "ixvitro");
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
		webView.getSettings().setSupportZoom(true); // 支持缩放
		webView.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具

		// The initial scale is given in percent, so pages open at 70 percent.
		webView.setInitialScale(70);

		webView.setHorizontalScrollbarOverlay(true);

		webView.setWebViewClient(new WebViewClient() {
			// Every link is loaded inside this WebView instead of an outside browser, and the
			// progress dialog is shown until the chrome client reports 100.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				loadProgress(true);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				changeStatus();
			};
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				// Only a full 100 closes the dialog, so a load that stops short leaves it showing.
				if (progress == 100) {
					loadProgress(false);
				}
			}
		});

		// The dialog must exist before loadProgress is called, so initProgress comes first and the
		// first page load then starts with the dialog showing.
		initProgress();
		loadProgress(true);

	}

	/**
	 * 初始化进度条
	 */
	private void initProgress() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(R.string.get_data));
	}

	/**
	 * Meant for the host's back key: it steps back through the page history and finishes the
	 * Activity only when no history remains.
	 */
	public void back() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			((Activity) context).finish();
		}
	};

	OnClickListener imageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The revert button always finishes the hosting Activity, whatever the history.
			case R.id.revert:
				((Activity) context).finish();
				break;
			case R.id.back:
				if (webView.canGoBack()) {
					webView.goBack();
				}
				break;
			case R.id.forward:
				if (webView.canGoForward()) {
					webView.goForward();
				}
				break;
			case R.id.fresh:
				// The dialog is shown before reload so that the next progress of 100 closes it.
				loadProgress(true);
				webView.reload();
				break;
			}
		}
	};

	public void loadProgress(boolean isLoad) {
		if (isLoad == true) {
			progressDialog.show();
		} else {
			progressDialog.dismiss();
		}
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * Dismisses the dialog before destroying the WebView so that no dialog stays attached to a
	 * finishing Activity.
	 */
	public void onDestroy() {
		progressDialog.dismiss();
		webView.destroy();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}
}
