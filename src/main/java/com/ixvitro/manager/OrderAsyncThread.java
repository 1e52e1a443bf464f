/*
 * Runs a thread whose only job is to read the listener stored in OrderManager.mListener and post
 * its onFinish() to the main looper, so the callback always runs on the UI thread.
 */
package com.ixvitro.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Resumes the action interrupted by an order or bind page: the stored listener's onFinish() on the
 * main thread.
 */
class OrderAsyncThread extends Thread {
    private final Context context;

    OrderAsyncThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        // The field is read once into a final local, so the posted runnable calls the listener
        // seen here; when it is null nothing is posted.
        final OrderManager.OrderCheckListener listener = OrderManager.mListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            });
        }
    }
}
