package com.mm.pay;

import android.content.Context;

/**
 * Stand-in for the China Mobile MM (Migu) billing SDK that InterfaceStatueManager.mmPay hands a
 * purchase to. Nothing can be bought here: every purchase answers NOT_PAID.
 */
public class MMBilling {
    public static final int PAID = 1;
    public static final int NOT_PAID = 0;

    public interface OnPurchaseListener {
        void onBillingFinish(int code);
    }

    private static final MMBilling INSTANCE = new MMBilling();

    public static MMBilling getInstance() {
        return INSTANCE;
    }

    public void order(Context context, String payCode, OnPurchaseListener listener) {
        listener.onBillingFinish(NOT_PAID);
    }
}
