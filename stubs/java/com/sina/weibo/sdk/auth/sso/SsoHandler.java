// Stand-in for the Sina Weibo Android SDK (no reachable registry serves it).
// Sign-in: always ends as cancelled; no token is made.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, WeiboAuth auth) {
    }

    public void authorize(WeiboAuthListener listener) {
        // Cancels at once; the SDK first shows a Weibo sign-in.
        listener.onCancel();
    }

    // No sign-in screen is ever started, so there is no result to handle.
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
