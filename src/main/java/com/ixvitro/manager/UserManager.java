/*
 * Holds the signed-in user and related server objects in static fields for the life of the
 * process. Nothing here persists them, except the verified mobile number, which is written to the
 * Mobile preferences. Most getters take a Context they do not use; getUserMobile is the exception
 * and falls back to the stored number. userAutoLogin sets isLogin, runs the LOGIN task through
 * AsyncTaskManager, and clears the flag in both callbacks before forwarding to the caller's
 * listener.
 */
package com.ixvitro.manager;

import android.content.Context;

import com.torvira.api.bean.Checkin;
import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.GoodsInfo;
import com.torvira.api.bean.OrderBranche;
import com.torvira.api.bean.User;

/**
 * Session cache of the server objects of the signed-in user; login runs as task 2 (LOGIN).
 */
public class UserManager {

    /** a login is running */
    public static boolean isLogin;

    private static User mUser;
    private static CrbtSpinfo mCrbtSpinfo;
    private static CrbtState mCrbtState;
    private static Checkin mCheckin;
    private static GoodsInfo mGoodsInfo;
    private static OrderBranche mOrderBranche;
    private static int mPayType;

    /** Called back after auto-login whatever its result. */
    public static class ActivityListener implements AsyncTaskManager.AsyncTaskListener {
        @Override
        public void onSuccessListener(Object object) {
            onFinish();
        }

        @Override
        public void onFailListener(Object object) {
            onFinish();
        }

        /**
         * Override this to run one piece of code after auto-login whatever the outcome; both
         * callbacks route here, and the result object is dropped.
         */
        public void onFinish() {
        }
    }

    public static void userAutoLogin(Context context, boolean showDialog) {
        // The cast selects the AsyncTaskListener overload directly; a bare null would pick the
        // more specific ActivityListener overload.
        userAutoLogin(context, showDialog, (AsyncTaskManager.AsyncTaskListener) null);
    }

    public static void userAutoLogin(Context context, boolean showDialog, ActivityListener listener) {
        // The cast sends the call to the general overload; without it, overload resolution would
        // pick this method again and recurse forever.
        userAutoLogin(context, showDialog, (AsyncTaskManager.AsyncTaskListener) listener);
    }

    public static void userAutoLogin(Context context, boolean showDialog,
            final AsyncTaskManager.AsyncTaskListener listener) {
        // Set before the task starts, and reset in each callback before forwarding, so the
        // caller's listener already sees false.
        isLogin = true;
        AsyncTaskManager.getInstance().executeTask(AsyncTaskManager.Task.LOGIN, context,
                new AsyncTaskManager.AsyncTaskListener() {
                    @Override
                    public void onSuccessListener(Object object) {
                        isLogin = false;
                        if (listener != null) {
                            listener.onSuccessListener(object);
                        }
                    }

                    @Override
                    public void onFailListener(Object object) {
                        isLogin = false;
                        if (listener != null) {
                            listener.onFailListener(object);
                        }
                    }
                }, Boolean.valueOf(showDialog));
    }

    public static User getUser(Context context) {
        return mUser;
    }

    public static void setUser(User user) {
        mUser = user;
    }

    public static boolean cangetUser(Context context) {
        return getUser(context) != null;
    }

    public static String getUserId() {
        // Returns an empty string, not null, when no user is cached.
        return mUser == null ? "" : mUser.getUid();
    }

    public static String getUserMobile(Context context) {
        // The cached user's mobile wins only when it is non-empty; otherwise the saved verified
        // number is used, or an empty string when none was saved.
        if (mUser != null && mUser.getMobile() != null && mUser.getMobile().length() > 0) {
            return mUser.getMobile();
        }
        return context.getSharedPreferences("Mobile", Context.MODE_PRIVATE).getString("mobile", "");
    }

    public static boolean isTrueMobile() {
        // false when no user is cached.
        return mUser != null && mUser.getIstruemobile();
    }

    /** Keeps a verified number for the next login (LoginTask logs in with prefs "Mobile"/"mobile"). */
    public static void saveIstruemobileLoc(Context context, int isTrueMobile, String mobile) {
        // Only the value 1 counts as verified; any other value leaves the stored number untouched.
        if (isTrueMobile == 1) {
            context.getSharedPreferences("Mobile", Context.MODE_PRIVATE).edit().putString("mobile", mobile).commit();
        }
    }

    public static CrbtSpinfo getCrbtSpinfo(Context context) {
        return mCrbtSpinfo;
    }

    public static void setCrbtSpinfo(CrbtSpinfo spinfo) {
        mCrbtSpinfo = spinfo;
    }

    public static CrbtState getCrbtState(Context context) {
        return mCrbtState;
    }

    public static void setCrbtState(CrbtState state) {
        mCrbtState = state;
    }

    public static Checkin getCheckin(Context context) {
        return mCheckin;
    }

    /** result of task 1 (CHECKIN) */
    public static void setCheckin(Checkin checkin) {
        mCheckin = checkin;
    }

    public static GoodsInfo getGoodsInfo() {
        return mGoodsInfo;
    }

    public static void setGoodsInfo(GoodsInfo info) {
        mGoodsInfo = info;
    }

    public static void setOrderBranche(OrderBranche orderBranche) {
        mOrderBranche = orderBranche;
    }

    public static int getPayType() {
        return mPayType;
    }

    public static void setPayType(int payType) {
        mPayType = payType;
    }

    /** title of the promotion (traffic gift) dialog: server text 00400 */
    public static String getGreet(Context context) {
        return OrderManager.getInformation(context, OrderManager.Code.XL_PROMOTE);
    }
}
