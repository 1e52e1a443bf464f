// Stand-in for the Sina Weibo Android SDK (no reachable registry serves it).
// Holds the app's sign-in settings; the stand-in signs nobody in.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    /**
     * The arguments are dropped; the SDK's WeiboAuth keeps them for sign-in.
     */
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
