/*
 * Starts a thread that posts an OrderCheckRunnable to the main looper and passes itself along, so
 * the runnable can write the resolved action into the package-private action field. The context,
 * ring info and listener are only forwarded.
 */
package com.ixvitro.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torvira.api.bean.Ring;

/**
 * Hosts an order check: OrderCheckRunnable decides on the main thread and records the resolved
 * action here.
 */
class OrderCheckThread extends Thread {
    int action;
    private final Context context;
    private final Ring.RingInfo info;
    private final OrderManager.OrderCheckListener listener;

    OrderCheckThread(Context context, int action, Ring.RingInfo info, OrderManager.OrderCheckListener listener) {
        this.context = context;
        this.action = action;
        this.info = info;
        this.listener = listener;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).post(new OrderCheckRunnable(this, action, context, info, listener));
    }
}
