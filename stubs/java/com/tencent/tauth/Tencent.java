package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Tencent QQ open SDK used by QQManager: a share result handed back always ends
 * as cancelled.
 */
public class Tencent {

    public interface IUiListener {
        void onComplete(Object response);

        void onError(String error);

        void onCancel();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // Even RESULT_OK cancels here; the SDK reports completion or error.
        listener.onCancel();
        return true;
    }
}
