/*
 * Runs an MM billing purchase for the order's paynum. Once the SDK reports PAID it starts the
 * PAY_MONTH_SUCCESS_BY_MM task, and each outcome is shown as a toast. PayActManager shields the
 * back key while the purchase is open.
 */
package com.ixvitro.manager;

import android.content.Context;

import com.mm.pay.MMBilling;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.Order;
import com.ixvitro.xuanling.R;

/**
 * Pays an order through the MM billing SDK; a paid order is reported to the server by task 30,
 * which also re-reads the order state.
 */
public class InterfaceStatueManager {

    public static void mmPay(final Context context, Order order, CrbtState state) {
        // Set before the SDK call, so back stays shielded while billing runs.
        PayActManager.setShieldBackKey(true);
        MMBilling.getInstance().order(context, order.paynum, new MMBilling.OnPurchaseListener() {
            @Override
            public void onBillingFinish(int code) {
                if (code != MMBilling.PAID) {
                    // Any code other than PAID lifts the shield and ends with the fail message.
                    PayActManager.setShieldBackKey(false);
                    AppManager.makeText(context, R.string.managers_pay_fail);
                    return;
                }
                AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.PAY_MONTH_SUCCESS_BY_MM, context,
                        new AsyncTaskManager.AsyncTaskListener() {
                            @Override
                            public void onSuccessListener(Object object) {
                                // Success and failure here refer to the server task, not to the
                                // payment, which has already gone through.
                                AppManager.makeText(context, R.string.managers_pay_success);
                            }

                            @Override
                            public void onFailListener(Object object) {
                                AppManager.makeText(context, R.string.managers_pay_fail);
                            }
                        });
            }
        });
    }
}
