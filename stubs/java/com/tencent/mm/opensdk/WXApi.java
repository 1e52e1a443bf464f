package com.tencent.mm.opensdk;

import android.content.Context;

/**
 * Stand-in for the WeChat open SDK used by WeChatManager: no WeChat client is present, so a web
 * page share is not sent (answers false, as a cancelled share).
 */
public class WXApi {

    public static final int SCENE_SESSION = 0;
    public static final int SCENE_TIMELINE = 1;

    public static WXApi createWXAPI(Context context, String appId) {
        return new WXApi();
    }

    public boolean registerApp(String appId) {
        return true;
    }

    public boolean sendWebPage(String url, String title, String description, int scene) {
        return false;
    }
}
