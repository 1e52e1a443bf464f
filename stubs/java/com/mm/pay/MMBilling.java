package com.mm.pay;

import android.content.Context;

/**
 * Stand-in for the China Mobile MM (Migu) billing SDK that InterfaceStatueManager.mmPay hands a
 * purchase to. Every purchase answers NOT_PAID unless a test's own setPaid says otherwise.
 */
public class MMBilling {
    public static final int PAID = 1;
    public static final int NOT_PAID = 0;

    public interface OnPurchaseListener {
        void onBillingFinish(int code);
    }

    private static final MMBilling INSTANCE = new MMBilling();
    private static boolean sPaid;

    /** Test hook: later purchases answer PAID (true) or NOT_PAID (false). */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static MMBilling getInstance() {
        return INSTANCE;
    }

    public void order(Context context, String payCode, OnPurchaseListener listener) {
        listener.onBillingFinish(sPaid ? PAID : NOT_PAID);
    }
}
