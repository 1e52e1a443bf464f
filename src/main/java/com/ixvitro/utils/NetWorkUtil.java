/*
 * Tells whether the active connection is a mobile one whose access point name contains "wap" in
 * any letter case.
 */
package com.ixvitro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

    /** 当前是否为移动网络的wap接入点(cmwap/uniwap/3gwap/ctwap) */
    public static boolean isWap(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or any type other than mobile such as Wi-Fi, gives false before the
        // access point name is read.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        String apn = info.getExtraInfo();
        return apn != null && apn.toLowerCase().contains("wap");
    }
}
