/*
 * Builds and shows modal confirmation, prompt and progress dialogs on one shared
 * AlertDialogCenterLayout, and runs the ring-setting actions confirmed in them. Each dialog method
 * first calls initCenterLayout, which refuses when the Activity is finishing and otherwise
 * inflates a fresh layout into the static mCenterLayout; the method then sets title, text and
 * buttons and shows it. The two ring confirmations run UserLimitManager.limit on a background
 * AsyncTask, then on the UI thread go through OrderManager.check, whose onFinish callback calls
 * RingManager to apply the ring. The affirmDialog overloads fill in defaults and all end in the
 * eight-argument version. getCenterLayout, centerIsShowing and cancel let callers inspect or close
 * the most recently built dialog.
 */
package com.ixvitro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.User;
import com.ixvitro.activities.SelectContactActivity;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.bean.PhoneInfo;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.CrbtReplaceManager;
import com.ixvitro.manager.OrderManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.manager.UserLimitManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.views.AlertDialogCenterLayout;
import com.ixvitro.xuanling.R;

import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * 资源的确认对话框与相关操作
 */
public class DialogUtil {

    public static final int PAYMENT_LOGIN = 1101;

    public static final String INTENT_STR = "intent_str";

    /**
     * Holds only the layout built by the latest initCenterLayout call; each new dialog overwrites
     * it without cancelling the previous one, so the helpers at the end of the class only ever see
     * the newest dialog.
     */
    static AlertDialogCenterLayout mCenterLayout;

    /**
     * 强制更新
     *
     * @param context
     * @param updateInfo
     * @param onClick
     */

    public static void Forcedupdate(final Context context, String updateInfo, String title, View.OnClickListener onClick) {
        // The dialog is made non-cancelable below, so it can only be left through one of its two
        // buttons: the left one finishes the whole app, the right one forwards the click to the
        // caller's listener.
        if (initCenterLayout(context)) {
            if (!TextUtils.isEmpty(title)) {//标题
                mCenterLayout.initTitle(title);
            }
            if (!TextUtils.isEmpty(updateInfo)) {
                mCenterLayout.initText(updateInfo);
            }
            mCenterLayout.initLeftButton(R.string.out_app, 0, mCenterLayout.new RingClickListener() {

                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    AppManager.FinishAppNow(context);
                }

            }).initRightButton(R.string.start_update_apk, 0, mCenterLayout.new RingClickListener() {

                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    onClick.onClick(v);
                }

            }).setCancelable(false).show();
        }
    }

    /**
     * With type 0 this shows a confirmation and applies the ring to the contacts after the limit
     * and order checks; with type 1 it returns the first contact to the calling Activity; any
     * other type only inflates a layout without showing it. The context must be an Activity,
     * because initCenterLayout casts it.
     */
    public static void affirmContactsRingDialog(final Context context, final Ring.RingInfo info, final List<ContactInfo> list, int type) {
        // Counted once, before the dialog is shown, so the callback below compares the same number
        // the user confirmed.
        final int callerCount = getContactCallerCount(list);
        if (initCenterLayout(context)) {
            if (type == 0) {
                int resId = 0;
                String moreStr = null;
                // 铃声种类：2 铃声，3 短信铃声，4 彩铃
                if (info.getRingKind() == 2) {
                    resId = R.string.set_contacts_ring_dialog;
                } else if (info.getRingKind() == 4) {
                    resId = R.string.set_contacts_crbt_dialog;
                    // Only when getDiyMax returns 1 is the current list fetched and scanned; the
                    // first DIY ring found supplies the track name for the extra notice, and the
                    // loop stops there.
                    if (CrbtReplaceManager.getDiyMax(context) == 1) {
                        Ring ring = RingManager.getCrbtList(context, "1", null);
                        if (ring != null) {
                            List<Ring.RingInfo> rings = ring.getRingInfoList();
                            if (!ListUtil.isEmpty(rings)) {
                                for (Ring.RingInfo ringInfo : rings) {
                                    if (ringInfo.isDiy()) {
                                        moreStr = context.getString(R.string.crbt_limit_dianxin, ringInfo.getTrack());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Body text is added only when a DIY ring was found; otherwise the dialog shows
                // just the title.
                if (!TextUtils.isEmpty(moreStr)) {
                    mCenterLayout.initText(moreStr);
                }
                String trackStr = info.getTrack();
                // Long track names are cut to 20 characters plus an ellipsis, e.g. a 25-character
                // name becomes its first 20 characters followed by "...". Shorter names pass
                // through unchanged.
                if (trackStr.length() > 20) {
                    trackStr = new StringBuilder(trackStr.substring(0, 20)).append("...").toString();
                }
                // resId stays 0 when the ring kind is neither 2 nor 4, so the title lookup then
                // runs with a zero resource id.
                mCenterLayout.initTitle(context.getString(resId, trackStr)).
                        initLeftButton(R.string.cancel, 0).
                        initRightButton(R.string.affirm, 0, mCenterLayout.new RingClickListener() {

                            @Override
                            public void onClick(View v) {
                                super.onClick(v);
                                // The limit check runs off the UI thread; onPostExecute then runs
                                // on the UI thread, where OrderManager.check and the toasts can
                                // touch views.
                                new AsyncTask<Void, Void, Boolean>() {

                                    @Override
                                    protected Boolean doInBackground(Void... params) {
                                        int code = 0;
                                        // Kinds 2 and 3 both map to limit code 8, kind 4 to 9, and
                                        // any other kind to 0.
                                        switch (info.getRingKind()) {
                                            case 2:
                                            case 3:
                                                code = 8;
                                                break;
                                            case 4:
                                                code = 9;
                                                break;
                                            default:
                                                break;
                                        }
                                        return UserLimitManager.limit(context, code);
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        super.onPostExecute(result);
                                        // Only kind 2 uses order check 5 and the three-argument
                                        // affirmContactRing; every other kind, including 3, uses
                                        // order check 7 and passes the dialog's checkbox state.
                                        if (info.getRingKind() == 2) {
                                            OrderManager.check(context, 5, new OrderManager.OrderCheckListener() {
                                                @Override
                                                public void onFinish() {
                                                    RingManager.affirmContactRing(context, info, list);
                                                }
                                            });
                                        } else {
                                            OrderManager.check(context, 7, new OrderManager.OrderCheckListener() {

                                                @Override
                                                public void onFinish() {
                                                    if (context instanceof SelectContactActivity) {
                                                        int setNumMax = CrbtReplaceManager.getSetNumMax(context);
                                                        // A setNumMax of -1 skips the check. Example:
                                                        // callerCount 5 with setNumMax 3 shows the top-limit
                                                        // toast with "5" and "3" and returns without
                                                        // applying the ring; with setNumMax 5 or more the
                                                        // ring is applied.
                                                        if (setNumMax != -1 && setNumMax < callerCount) {
                                                            AppManager.makeText(context, context.getString(R.string.select_number_toplimit, String.valueOf(callerCount), String.valueOf(setNumMax)));
                                                            return;
                                                        }
                                                    }
                                                    // mCenterLayout is read from the static field when
                                                    // onFinish runs, so isChecked comes from whichever
                                                    // layout was inflated most recently at that moment.
                                                    RingManager.affirmContactRing(context, info, list, mCenterLayout.isChecked());
                                                }
                                            });
                                        }
                                    }

                                }.execute();
                            }

                        }).show();
            } else if (type == 1) {
                // The Activity's own launching intent is reused as the result, with the first
                // contact under the "info" extra; the list must hold at least one element, or
                // get(0) throws.
                Intent intent = ((Activity) context).getIntent();
                intent.putExtra("info", list.get(0));
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }
        }
    }

    /**
     * Delegates with a null view; the view parameter of the four-argument version is not read by
     * its body.
     */
    public static void affirmDefaultRingDialog(final Context context, final Ring.RingInfo info, final boolean isCloseActivity) {
        affirmDefaultRingDialog(context, null, info, isCloseActivity);
    }

    public static void affirmDefaultRingDialog(final Context context, View view, final Ring.RingInfo info, final boolean isCloseActivity) {
        if (initCenterLayout(context)) {
            int resId = 0;
            String setDefaultCRBTStr = null;
            // Kind 2, 3 and 4 each pick their own title; any other kind leaves resId at 0.
            if (info.getRingKind() == 2) {
                resId = R.string.whether_set_default_ring;
            } else if (info.getRingKind() == 3) {
                resId = R.string.whether_set_default_msg;
            } else if (info.getRingKind() == 4) {
                resId = R.string.whether_set_default_crbt;
                User user = UserManager.getUser(context);
                CrbtSpinfo crbtSpinfo = UserManager.getCrbtSpinfo(context);
                // The extra DIY notice needs all five conditions at once: a stored user, stored
                // CRBT sp info, getIstruemobile true, isNotSupport(crbtSpinfo, 7) true and
                // getDiyMax equal to 1.
                if (user != null && crbtSpinfo != null && user.getIstruemobile() && OrderManager.isNotSupport(crbtSpinfo, 7) && CrbtReplaceManager.getDiyMax(context) == 1) {
                    Ring ring = RingManager.getCrbtList(context, "1", null);
                    if (ring != null) {
                        List<Ring.RingInfo> rings = ring.getRingInfoList();
                        if (!ListUtil.isEmpty(rings)) {
                            for (Ring.RingInfo ringInfo : rings) {
                                if (ringInfo.isDiy()) {
                                    setDefaultCRBTStr = context.getString(R.string.crbt_limit_dianxin, ringInfo.getTrack());
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(setDefaultCRBTStr)) {
                mCenterLayout.initText(setDefaultCRBTStr);
            }
            mCenterLayout.initTitle(context.getString(resId, info.getTrack())).initLeftButton(R.string.cancel, 0).
                    initRightButton(R.string.affirm, 0, mCenterLayout.new RingClickListener() {

                        @Override
                        public void onClick(View v) {
                            super.onClick(v);
                            new AsyncTask<Void, Void, Boolean>() {

                                @Override
                                protected Boolean doInBackground(Void... params) {
                                    int code = 0;
                                    // Unlike the contacts dialog, kind 3 maps to its own limit
                                    // code 10 here: 2 to 8, 3 to 10, 4 to 9, others to 0.
                                    switch (info.getRingKind()) {
                                        case 2:
                                            code = 8;
                                            break;
                                        case 3:
                                            code = 10;
                                            break;
                                        case 4:
                                            code = 9;
                                            break;
                                        default:
                                            break;
                                    }
                                    return UserLimitManager.limit(context, code);
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    super.onPostExecute(result);
                                    // Kind 4 goes through order check 7; the other kinds map 2 to
                                    // 5, 3 to 6 and anything else to 0, and every branch ends in
                                    // the same affirmDefaultRing call with isCloseActivity passed
                                    // through.
                                    if (info.getRingKind() == 4) {
                                        OrderManager.check(context, 7, new OrderManager.OrderCheckListener() {

                                            @Override
                                            public void onFinish() {
                                                RingManager.affirmDefaultRing(context, info, isCloseActivity);
                                            }
                                        });
                                    } else {
                                        int kind = 0;
                                        if (info.getRingKind() == 2) {
                                            kind = 5;
                                        } else if (info.getRingKind() == 3) {
                                            kind = 6;
                                        }
                                        OrderManager.check(context, kind, new OrderManager.OrderCheckListener() {

                                            @Override
                                            public void onFinish() {
                                                RingManager.affirmDefaultRing(context, info, isCloseActivity);
                                            }
                                        });
                                    }
                                }

                            }.execute();
                        }

                    }).show();
        }
    }

    /**
     * 确认对话框，按钮为 确定与取消
     *
     * @param context
     * @param onClick |如果不需要执行操作则传空
     */

    public static void affirmDialog(Context context, String message, View.OnClickListener onClick) {
        affirmDialog(context, null, message, onClick);
    }

    /**
     * A resource id of 0 means no message: messageText stays null and the dialog shows no body
     * text.
     */
    public static void affirmDialog(Context context, int message, View.OnClickListener onClick) {
        String messageText = null;
        if (message != 0) {
            messageText = context.getString(message);
        }
        affirmDialog(context, messageText, onClick);
    }

    public static void affirmDialog(Context context, String title, String content, View.OnClickListener onClick) {
        // Supplies the affirm label for the right button; the chain continues with a null left
        // listener, the cancel label on the left and a cancelable dialog.
        affirmDialog(context, title, content, R.string.affirm, onClick);
    }

    public static void affirmDialog(Context context, String title, String content, View.OnClickListener onLeftCLick, View.OnClickListener onRightClick) {
        // Same defaults as the overload above, but keeps a caller listener for the left (cancel)
        // button.
        affirmDialog(context, title, content, R.string.affirm, onLeftCLick, onRightClick);
    }

    public static void affirmDialog(Context context, String title, String content, int rightBtnStr, View.OnClickListener onClick) {
        affirmDialog(context, title, content, rightBtnStr, null, onClick);
    }

    /**
     * @param context
     * @param title       标题
     * @param content     下方显示文案，默认带有缩进
     * @param rightBtnStr 确定按钮
     * @param onLeftCLick 左边按钮事件（固定为取消）
     * @param onRightClick
     */

    public static void affirmDialog(Context context, String title,
                                    String content, int rightBtnStr, View.OnClickListener onLeftCLick, View.OnClickListener onRightClick) {
        // Fixes the left button to the cancel label and makes the dialog cancelable.
        affirmDialog(context, title, content, R.string.cancel, rightBtnStr, onLeftCLick, onRightClick, true);
    }

    /**
     * Empty title or content is skipped, and a button label of 0 or less leaves that button out,
     * so a caller can build a one-button or button-less dialog.
     */
    public static void affirmDialog(Context context, String title, String content, int leftBtnStr, int rightBtnStr, View.OnClickListener onLeftCLick,
                                    View.OnClickListener onRightClick, boolean cancelable) {
        if (initCenterLayout(context)) {
            if (!TextUtils.isEmpty(title)) {//标题
                mCenterLayout.initTitle(title);
            }
            if (!TextUtils.isEmpty(content)) {
                // A tab is put in front of the content to give the body text its first-line
                // indent.
                mCenterLayout.initText(new StringBuilder("\t").append(content).toString());//初始化文本
            }
            if (leftBtnStr > 0) {
                mCenterLayout.initLeftButton(leftBtnStr, 0, mCenterLayout.new RingClickListener() {

                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        // Null listeners are allowed; the wrapper still runs RingClickListener's
                        // own onClick first and then calls the caller's listener, if there is one.
                        if (onLeftCLick != null) {
                            onLeftCLick.onClick(v);
                        }
                    }
                });
            }
            if (rightBtnStr > 0) {
                mCenterLayout.initRightButton(rightBtnStr, 0, mCenterLayout.new RingClickListener() {

                    @Override
                    public void onClick(View v) {
                        super.onClick(v);
                        if (onRightClick != null) {
                            onRightClick.onClick(v);
                        }
                    }
                });
            }
            // setCancelable is applied just before show, after every view has been set up.
            mCenterLayout.setCancelable(cancelable).show();
        }
    }

    /**
     * 提示对话框，只有一个按钮
     *
     * @param context
     */

    public static void promptDialog(Context context, String title, String content, int viewStr) {
        // One-button prompt: the button sits in the left slot and has no listener of its own.
        if (initCenterLayout(context)) {
            if (!TextUtils.isEmpty(title)) {
                mCenterLayout.initTitle(title);
            }
            if (!TextUtils.isEmpty(content)) {
                mCenterLayout.initText(new StringBuilder("\t").append(content).toString());//初始化文本
            }
            mCenterLayout.initLeftButton(viewStr, 0).show();//默认左边
        }
    }

    /**
     * 显示铃声上传进度对话框
     *
     * @param context
     * @param httpClient
     */

    public static void uploadRing(Context context, HttpClient httpClient) {
        if (initCenterLayout(context)) {
            // The progress view is tied to the given HttpClient, so the dialog follows that
            // upload.
            mCenterLayout.initTitle(R.string.diy_upload).initProgress(httpClient).show();
        }
    }

    /**
     * Asks with No/Yes buttons; only the Yes button acts, opening the system wireless settings
     * screen, while No just closes through the default listener.
     */
    public static void openCtbtByWapDialog(final Context context) {
        String content = context.getString(R.string.open_type_desc);

        affirmDialog(context, context.getString(R.string.prompt), content, R.string.no, R.string.is, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                context.startActivity(intent);
            }

        }, true);
    }

    /**
     * Sums the phone numbers of all contacts, e.g. two contacts with 2 and 3 numbers give 5. A
     * null or empty list gives 0, and contacts without phone numbers add nothing.
     */
    public static int getContactCallerCount(List<ContactInfo> list) {
        int callerCount = 0;
        if (!ListUtil.isEmpty(list)) {
            for (ContactInfo contactInfo : list) {
                List<PhoneInfo> phoneInfos = contactInfo.getPhoneInfoList();
                if (!ListUtil.isEmpty(phoneInfos)) {
                    callerCount += phoneInfos.size();
                }
            }
        }
        return callerCount;
    }

    /**
     * Confirms leaving the payment page; the right button sets RESULT_OK on the Activity and
     * finishes it, and the cancel button has no listener.
     */
    public static void exitPliPayPageDialog(final Context context) {
        affirmDialog(context, context.getString(R.string.prompt), context.getString(R.string.str_sure_exit_pay), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity) context).finish();
            }
        });
    }

    /**
     * 每次新建中心对齐的对话框布局（AlertDialogCenterLayout），Activity 已结束时返回 false
     *
     * @param context
     * @return
     */
    private static boolean initCenterLayout(Context context) {
        // The cast means every caller must pass an Activity; when it is finishing no layout is
        // built and the caller shows nothing.
        if (((Activity) context).isFinishing()) {
            return false;
        }
        // Inflated with a null parent, so a brand-new layout replaces the shared reference on each
        // call.
        mCenterLayout = (AlertDialogCenterLayout) LayoutInflater.from(context).inflate(R.layout.dialog_center_view, null);
        return true;
    }

    /**
     * 主动调用时需判断是否在正常的生命周期内
     */
    public static AlertDialogCenterLayout getCenterLayout() {

        // Returns null until the first dialog is built, and afterwards the latest layout even if
        // its Activity has since finished.
        return mCenterLayout;
    }

    public static boolean centerIsShowing() {
        // Reports false when no layout has been built yet; otherwise reports the state of the
        // latest one only.
        return mCenterLayout != null ? mCenterLayout.isShowing() : false;
    }

    public static void cancel() {
        if (mCenterLayout != null) {
            // Cancels only the latest dialog; earlier dialogs are no longer referenced here and
            // are left open.
            mCenterLayout.cancel();
        }
    }
}
