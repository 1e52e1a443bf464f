/*
 * Holds process-wide static state for ring detail playback and opens the payment web page.
 * getState reads the order state of the user cached in UserManager. goPliPayActivityByUrl starts
 * PliPayActivity with the page address in the PAGE_URL extra, through ActivityManager with request
 * code 1001.
 */
package com.ixvitro.manager;

import android.content.Context;
import android.content.Intent;

import com.torvira.api.bean.Ring;
import com.torvira.api.bean.User;
import com.ixvitro.activities.PliPayActivity;

/**
 * Detail-play flags and the web (Alipay) payment page.
 */
public class OpenTypeManager {

    public static Ring.RingInfo mInfo;
    public static int mClickNum;
    public static boolean mIsUpdate;

    /** the user's order state for statistics, -1 without a user */
    public static int getState(Context context) {
        User user = UserManager.getUser(context);
        return user == null ? -1 : user.getOrderState();
    }

    /** OrderActivity re-reads the order state on RESULT_OK of request 1001 */
    public static void goPliPayActivityByUrl(Context context, String url) {
        Intent intent = new Intent(context, PliPayActivity.class);
        intent.putExtra("PAGE_URL", url);
        ActivityManager.showActivity(context, intent, 1001);
    }
}
