/*
 * Maps the SIM's operator code to a small number by matching its leading digits. Three prefix
 * groups give 1, 2 and 3, and a missing manager, a missing code or any other code gives 0.
 */
package com.ixvitro.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtil {

    /** 1 移动, 2 电信, 3 联通, 0 未知 */
    public static int getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return 0;
        }
        if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46007") || op.startsWith("46008")) {
            return 1;
        }
        if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
            return 2;
        }
        if (op.startsWith("46001") || op.startsWith("46006") || op.startsWith("46009")) {
            return 3;
        }
        return 0;
    }
}
