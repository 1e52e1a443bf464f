/*
 * Static holder shared across screens: the order is set before payment and read back through
 * getmOrder, while the back-key flag is only written here.
 */
package com.ixvitro.manager;

import com.torvira.api.bean.Order;

/**
 * The order being paid, and whether the pay screen must ignore BACK while the billing SDK runs.
 */
public class PayActManager {

    private static Order mOrder;
    private static boolean mShieldBackKey;

    public static Order getmOrder() {
        return mOrder;
    }

    public static void setmOrder(Order order) {
        mOrder = order;
    }

    public static void setShieldBackKey(boolean shield) {
        mShieldBackKey = shield;
    }
}
