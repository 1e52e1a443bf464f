/*
 * Lazily creates one WeChatManager holding a WeChat API object registered under
 * AppManager.WX_API_ID against the application context. sendWebMessage shares a web page either to
 * a chat or to the timeline. When the send returns false, the share-cancelled toast is shown.
 */
package com.ixvitro.manager;

import android.content.Context;

import com.tencent.mm.opensdk.WXApi;
import com.ixvitro.xuanling.R;

/**
 * WeChat share of a web page to a friend (scene 0) or to moments (scene 1).
 */
public class WeChatManager {

    private static WeChatManager instance;
    private final Context mContext;
    private final WXApi mApi;

    private WeChatManager(Context context) {
        mContext = context.getApplicationContext();
        mApi = WXApi.createWXAPI(mContext, AppManager.WX_API_ID);
        mApi.registerApp(AppManager.WX_API_ID);
    }

    public static synchronized WeChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatManager(context);
        }
        return instance;
    }

    public void sendWebMessage(String url, String title, String description, int scene) {
        if (!mApi.sendWebPage(url, title, description,
                scene == 1 ? WXApi.SCENE_TIMELINE : WXApi.SCENE_SESSION)) {
            AppManager.makeText(mContext, R.string.managers_share_cancel);
        }
    }
}
