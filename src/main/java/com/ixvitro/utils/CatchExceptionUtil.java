/*
 * Installs a process-wide uncaught-exception handler. It prints the trace, starts a toast thread,
 * writes the trace to a file named by the current time in milliseconds, and waits three seconds.
 * It then hands over to the previous default handler, or kills the process when there was none. A
 * second init call would chain a new handler onto the first, and each crash would then be handled
 * twice.
 */
package com.ixvitro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/** 全局异常捕获: 提示, 写日志到EXCEPTION目录, 然后交给系统处理 */
public class CatchExceptionUtil {

    public static void init(Context context) {
        Thread.setDefaultUncaughtExceptionHandler(new CatchExceptionHandler(context));
    }

    public static class CatchExceptionHandler implements Thread.UncaughtExceptionHandler {

        static Context mContext;
        private final Thread.UncaughtExceptionHandler mDefault;

        CatchExceptionHandler(Context context) {
            mContext = context.getApplicationContext();
            // Read before init replaces it, so this is whichever handler was installed previously.
            mDefault = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            ex.printStackTrace();
            new ExceptionToastThread(this).start();
            try {
                File dir = new File(Constant.Path.DEFAULT_DATE_EXCEPTION);
                dir.mkdirs();
                PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, System.currentTimeMillis() + ".txt")));
                ex.printStackTrace(pw);
                pw.close();
            } catch (Exception e) {
            }
            try {
                // The pause gives the toast thread time to appear before the process ends.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
            if (mDefault != null) {
                mDefault.uncaughtException(thread, ex);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }
}
