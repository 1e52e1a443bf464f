package com.bongnet.push;

import android.content.Context;

/**
 * Stand-in for the "BongNet" push client behind RSMessageManager. It delivers nothing by itself.
 */
public class BongNet {

    public interface MessageListener {
        void onMessage(Context context, String payload);
    }

    public static void start(Context context, String appId, MessageListener listener) {
    }

    public static void stop(Context context, String appId) {
    }
}
