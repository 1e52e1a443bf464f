/*
 * Lazily creates one QQManager that owns a Tencent SDK instance bound to the application context.
 * It forwards activity results to that instance with one shared listener, which shows the SDK's
 * error text or a cancel message as a toast. A successful share gives no feedback.
 */
package com.ixvitro.manager;

import android.content.Intent;

import com.tencent.tauth.Tencent;
import com.ixvitro.ApplicationContext;
import com.ixvitro.xuanling.R;

/**
 * QQ share: hands share results (request codes 5657 and 32973) back to the QQ SDK.
 */
public class QQManager {

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static QQManager instance;
    private final Tencent mTencent = Tencent.createInstance(QQ_APP_ID, ApplicationContext.getInstance());

    private final Tencent.IUiListener mListener = new Tencent.IUiListener() {
        @Override
        public void onComplete(Object response) {
        }

        @Override
        public void onError(String error) {
            AppManager.makeText(ApplicationContext.getInstance(), error);
        }

        @Override
        public void onCancel() {
            AppManager.makeText(ApplicationContext.getInstance(), R.string.managers_share_cancel);
        }
    };

    /**
     * Synchronized so that two first callers cannot each build a QQManager with its own Tencent
     * instance.
     */
    public static synchronized QQManager getInstance() {
        if (instance == null) {
            instance = new QQManager();
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mTencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }
}
