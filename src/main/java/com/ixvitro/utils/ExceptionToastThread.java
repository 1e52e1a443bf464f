/*
 * Shows the app-exception toast from a dedicated thread. It prepares a Looper first, because a
 * toast needs one on the creating thread, then loops so the toast can be displayed. The context
 * comes from the handler class's static field rather than from the stored handler.
 */
package com.ixvitro.utils;

import android.os.Looper;

import com.ixvitro.manager.AppManager;
import com.ixvitro.xuanling.R;

class ExceptionToastThread extends Thread {
	
	final CatchExceptionUtil.CatchExceptionHandler handler;

    ExceptionToastThread(CatchExceptionUtil.CatchExceptionHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
		Looper.prepare();
    	AppManager.makeText(CatchExceptionUtil.CatchExceptionHandler.mContext, R.string.app_exception);
		Looper.loop();
    }
}
