/*
 * Single enum instance that caches the latest successful message fetch. getMessageNow starts the
 * BongNet push client and fetches on a new thread. Each push payload triggers another full
 * getMessageNow, which starts the client and fetches again. The cached Message is replaced only
 * when the response code is 1, so a failed fetch leaves the earlier messages in place.
 */
package com.ixvitro.messagecenter;

import android.content.Context;

import com.bongnet.push.BongNet;
import com.torvira.api.bean.Message;
import com.ixvitro.manager.RingApiManager;

/**
 * Message centre: keeps the server's current messages (get_message) and keeps
 * the push client running while the app is.
 */
public enum RSMessageManager {
    INSTANCE;

    private Message mMessage;

    /** Fetches now on a background thread; also starts the push client, whose messages fetch again. */
    public void getMessageNow(final Context context, final String appId) {
        final Context app = context.getApplicationContext();
        BongNet.start(app, appId, new BongNet.MessageListener() {
            @Override
            public void onMessage(Context ctx, String payload) {
                // The payload itself is ignored; it only triggers a refetch.
                getMessageNow(ctx, appId);
            }
        });
        new Thread() {
            @Override
            public void run() {
                Message message = RingApiManager.getInstance(context).getMessage(app, "");
                if (message != null && message.getCode() == 1) {
                    mMessage = message;
                }
            }
        }.start();
    }

    /** Stops the push client (on exit when stopForGood). */
    public void stopService(Context context, String appId, boolean stopForGood) {
        if (stopForGood) {
            BongNet.stop(context, appId);
        }
    }

    /** the messages of the last fetch, null before one succeeded */
    public Message getMessage() {
        return mMessage;
    }
}
