/*
 * Singleton enum of small helpers: a lower-case MD5 hex digest, the app's version name, and a
 * once-per-day gate kept in the activity's private preferences.
 */
package com.torvira.comm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public enum BaseCommon {
    INSTANCE;

    // lower-case hex MD5 of the bytes
    public static String toMd5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Masking with 0xff and printing with %02x keeps leading zeros, so byte 0x0a
                // becomes "0a" and a 16-byte digest always gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    public String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // true at most once a day per action key
    public boolean DoActionInToday(Activity activity, String actionKey) {
        SharedPreferences pf = activity.getPreferences(Context.MODE_PRIVATE);
        // The key stores the last day the action ran, as yyyy-MM-dd in local time, so a key never
        // stored does not match and the first call returns true. getPreferences is separate for
        // each activity, so the same key used in two activities is tracked apart.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (today.equals(pf.getString(actionKey, ""))) {
            return false;
        }
        pf.edit().putString(actionKey, today).commit();
        return true;
    }
}
