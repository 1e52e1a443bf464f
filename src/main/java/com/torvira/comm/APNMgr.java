/*
 * Singleton enum that answers network questions. It reports whether the active network is mobile
 * or Wi-Fi and connected, through the shared isConnected check. GetDefaultAPN reads the proxy and
 * port of the preferred APN from the system telephony carriers provider.
 */
package com.torvira.comm;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.torvira.comm.bean.APNInfo;

public enum APNMgr {
    INSTANCE;

    private static final Uri PREFER_APN = Uri.parse("content://telephony/carriers/preferapn");

    private boolean isConnected(Context context, int type) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Only the active network counts: with Wi-Fi active and mobile data also up, is3GNetwork
        // returns false.
        return info != null && info.getType() == type && info.isConnected();
    }

    public boolean is3GNetwork(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public boolean isWifiAvailable(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    // the preferred APN's proxy, or null when there is none or it cannot be read
    public APNInfo GetDefaultAPN(Context context) {
        if (context == null) {
            return null;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(PREFER_APN, new String[] {"proxy", "port"}, null, null, null);
            // An empty proxy means no proxy is set, so null is returned rather than an APNInfo
            // with an empty host.
            if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                String port = c.getString(1);
                // A missing port falls back to 80, and " 8080 " is trimmed to 8080; a non-numeric
                // port throws NumberFormatException, which the catch below turns into null.
                return new APNInfo(c.getString(0), TextUtils.isEmpty(port) ? 80 : Integer.parseInt(port.trim()));
            }
        } catch (Exception e) {
            // no permission or no telephony provider
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
}
