/*
 * Runs the app's server calls off the UI thread and hands each result to a listener. The caller
 * passes an integer task code from Task plus a loose Object[] whose layout depends on that code.
 * executeTask stores the params in the shared mObjects field, registers the listener in
 * mListenerMap under the code, then builds and starts the matching AsyncTask or LoadingDialog
 * subclass. Some tasks call the listener they were built with; others look it up by task code, so
 * a later call with the same code changes who they report to. Most results count as success when
 * isSuccess finds code 1, some tasks accept extra codes, and several also update UserManager,
 * PayActManager or views when they finish.
 */
package com.ixvitro.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.torvira.api.bean.ActivityInfo;
import com.torvira.api.bean.ActivityList;
import com.torvira.api.bean.BaseModel;
import com.torvira.api.bean.CheckVcodeInfo;
import com.torvira.api.bean.Checkin;
import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.GoodsInfo;
import com.torvira.api.bean.GoodsOrderInfo;
import com.torvira.api.bean.GoodsOutInfo;
import com.torvira.api.bean.IndexContent;
import com.torvira.api.bean.Lines;
import com.torvira.api.bean.LinesClass;
import com.torvira.api.bean.LinesShow;
import com.torvira.api.bean.MarketInfo;
import com.torvira.api.bean.OpenCrbt;
import com.torvira.api.bean.Order;
import com.torvira.api.bean.OrderBranche;
import com.torvira.api.bean.OrderState;
import com.torvira.api.bean.Part;
import com.torvira.api.bean.PhoneRegular;
import com.torvira.api.bean.Phonebyimsi;
import com.torvira.api.bean.Recommend;
import com.torvira.api.bean.Ring;
import com.torvira.api.bean.IxviTro;
import com.torvira.api.bean.User;
import com.torvira.api.bean.UserLimitConfig;
import com.torvira.api.bean.VCode;
import com.torvira.control.LoadingDialog;
import com.torvira.control.RemoteImageView;
import com.ixvitro.ApplicationContext;
import com.ixvitro.activities.SearchRingActivity;
import com.ixvitro.activities.SelectContactActivity;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.bean.PhoneInfo;
import com.ixvitro.dialog.PromptDialog;
import com.ixvitro.messagecenter.RSMessageManager;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.util.UiCommon;
import com.ixvitro.utils.ListUtil;
import com.ixvitro.utils.SimUtil;
import com.ixvitro.views.listviews.BaseGroupListView;
import com.ixvitro.views.listviews.ContactListView;
import com.ixvitro.xuanling.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AsyncTask 任务管理
 */
@SuppressLint("UseSparseArrays")
public class AsyncTaskManager {

    //任务类型
    public class Task {
        /**
         * These codes select the case in executeTask and are the keys of mListenerMap.
         * SEARCH_ENGINE_LIST and ACTIVITY_DELWORKS have no case in the switch, so dispatching them
         * only records params and listener and starts nothing. The values 47 and 49 are not
         * defined.
         */
        public final static int CHECKIN = 1; // 用户签到 ,登陆
        public final static int LOGIN = 2;//登陆
        public final static int INDEX_CONTENT = 3; // 获取首页数据
        public final static int PART_LIST = 4; //获取专辑列表
        public final static int RING_LIST = 5;//获取彩铃列表(数据，试听彩铃，热搜）
        public final static int SEARCH_ENGINE_LIST = 6;//获取搜索引擎列表
        /**
         * Shares SearchRingListTask with HOT_SEARCH through a fall-through case; the search text
         * is read from the screen, not from params.
         */
        public final static int SEARCH_RING_LIST = 7; // 获取搜索彩铃 列表
        public final static int HOT_SEARCH = 8;//获取热搜列表
        public final static int LINES_CLASS_LIST = 9; // 获取彩铃分类列表
        public final static int LINES_LIST = 10; // 获取分类内指定彩铃列表
        public final static int LINES_SHOW_LIST = 11; // 获取热门彩铃列表
        public final static int RECOMMEND = 12;//获取推荐列表
        public final static int SET_USER_ICON = 13;//上传用户图标
        public final static int CRBT_LIST = 14; // 获取已设置彩铃列表
        public final static int HOT_RECOMMEND = 15; //获取热门推荐
        public final static int USER_RING_LIST = 16;//获取个人铃声列表
        public final static int CONTACT_LIST = 17; // 获取通讯录列表
        public final static int SEARCH_TOP_RING = 18;//获取top歌曲列表
        public final static int OPEN_RINGSET_ORDER = 19; // 开通彩铃包月业务
        public final static int CREAT_LINES_SHOW = 20;//创建彩铃有声有色
        public final static int DEL_CRBT = 21; // 删除彩铃
        public final static int SINGLE_ORDER_RINGTONE = 22; // 点播
        public final static int APPLAU_LINES = 23; // 彩铃点赞
        public final static int SEARCH_CONTACT_LIST = 24; // 通讯录搜索
        public final static int BINDING_ACTION = 25; //绑定操作
        public final static int RECORD_POINT_UPLOAD = 26; // 记录广告命中
        /**
         * Maps to open type 1 in OpenCrbtDiyState; OPEN_DIY_STATE maps to type 2.
         */
        public final static int OPEN_CRBT_STATE = 27; //点彩联合开通(如果是个性彩铃接口)
        public final static int OPEN_DIY_STATE = 28; //个性彩铃开通
        public final static int OPEN_CRBTDIY_FUNCTION = 29;//开通彩铃和个性彩铃
        /**
         * PayMonthSuccByMMTask reads the order that CREATE_ORDER_LIST stored, so that task must
         * have succeeded first.
         */
        public final static int PAY_MONTH_SUCCESS_BY_MM = 30; // 咪咕支付成功
        public final static int GET_GONDSINFO = 31; // 获取可用商品信息
        /**
         * GetPayTypeAndPay needs the goods info that GET_GONDSINFO saved in UserManager; without
         * it the order step fails.
         */
        public final static int CREATE_ORDER_LIST = 32; // 生成订单
        public final static int GET_USER_ORDER_STATE = 33; // 获取用户开通状态
        public final static int QUERY_CRBT_STATE = 34; //查询当前用户彩铃开通状态
        public final static int GET_PHONE_BY_IMSI = 35; // 根据imsi获取用户手机号
        public final static int UNSUBSCRIBE_VIP = 36; // 退订会员
        public final static int OBTAIN_MSGCODE = 37; // 获取短信验证码
        public final static int USER_PREPAID = 38; // 办理会员
        public final static int GET_ORDER = 39; // 获取订购列表
        public final static int GET_ADLIST = 40; // 获取广告列表
        public final static int ACTIVITY_GETLIST = 41;//获取活动列表
        public final static int ACTIVITY_GETWORKSLIST = 42;//根据活动id获取用户信息（如果用户已报名,包含用户发表的铃声信息）
        public final static int ACTIVITY_INFO = 43;//活动信息详情
        public final static int ACTIVITY_DELWORKS = 44;//删除活动对应的时务
        public final static int DEL_USERRING = 45;//删除用户课时铃声
        public final static int PART_LIST_RING = 46;//通过彩铃推荐列表获取铃声列表的歌曲
        public final static int ORDER_RING = 48; // 订购单曲
        public final static int GET_RCOMMEND_RING_LIST = 50; // 推荐铃声列表
        /**
         * Handled by GetPhoneRegular, which reports code 1 as success through the listener map.
         */
        public final static int GET_PHONEREGULAR = 51;
        public final static int CHECK_VCODE = 52; // 验证码验证
        /**
         * Handled by updateOrderInfo, which succeeds only when the server returns exactly the
         * string "1".
         */
        public final static int UPDATE_SECONDCONFIRMORDER = 53;

    }

    //任务监听
    public interface AsyncTaskListener {
        /**
         * Gets the task's result object, which is null for some tasks even on success, such as
         * LOGIN and OPEN_CRBTDIY_FUNCTION.
         */
        void onSuccessListener(Object object);

        /**
         * The object may be null when no response came back or when the task returned null before
         * calling the server.
         */
        void onFailListener(Object object);
    }

    public class Action {
        public static final int BUY = 0;
        public static final int ADD = 1;
    }

    /**
     * Holds one listener per task code. executeTask replaces the entry on each call, and the
     * overload without a listener replaces it with null.
     */
    private Map<Integer, AsyncTaskListener> mListenerMap;
    /**
     * Created on first use and then reused, so the listener map and mObjects are shared by every
     * caller.
     */
    private static AsyncTaskManager mAsyncTaskManager;

    /**
     * Holds the params of the latest executeTask call. LoginTask, GetGoodsInfoTask and
     * GetPhoneByImsi read element 0 as a Boolean show-dialog flag in onPreExecute. This works
     * because execute() runs onPreExecute at once, right after these params were stored, so
     * params[0] must be a Boolean for those three codes.
     */
    private Object[] mObjects;

    /**
     * No locking is used, so the first call and all later calls are expected to come from the same
     * thread.
     */
    public static AsyncTaskManager getInstance() {
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = new AsyncTaskManager();
        }
        return mAsyncTaskManager;
    }

    /**
     * 任务执行入口
     *
     * @param type     任务类型
     * @param ctx      上下文
     * @param listener 监听
     * @param params   参数
     */
    public void executeTask(int type, Context ctx, AsyncTaskListener listener, Object... params) {
        // When ctx is not an Activity, act is null, and the tasks given act receive null. Only
        // tasks built with ctx still get the caller's context.
        Activity act = (ctx instanceof Activity) ? (Activity) ctx : null;
        // A finishing activity stops the dispatch before anything is recorded, so no listener is
        // registered and none is ever called.
        if (act != null && act.isFinishing()) {
            return;
        }
        // Must come before the task is built, because onPreExecute of some tasks reads mObjects
        // during execute().
        mObjects = params;
        // Registers the listener before the task starts, so tasks that report by task code find it
        // when they finish.
        setListener(type, listener);
        switch (type) {
            case Task.CHECKIN://用户签到
                new CheckinTask(ctx, listener).execute();
                break;
            case Task.LOGIN://登陆
                new LoginTask(ctx, listener).execute();
                break;
            case Task.INDEX_CONTENT://获取首页数据
                // Built with act, which GetIndexContentTask casts to Activity; a null act passes
                // through the cast unchanged.
                new GetIndexContentTask(act, listener, R.string.get_data, R.string.get_data_faild).execute();
                break;
            case Task.PART_LIST://获取专辑列表
                new GetPartListTask(act, listener, R.string.get_data, R.string.get_data_faild) {
                }.execute(params);
                break;
            case Task.RING_LIST://获取彩铃列表(数据，试听彩铃，热搜）
                new GetRingListTask(act, listener).execute(params);
                break;
            // Has no break, so it falls through and runs the same SearchRingListTask as
            // HOT_SEARCH.
            case Task.SEARCH_RING_LIST://获取搜索彩铃列表

            case Task.HOT_SEARCH://获取热搜列表
                new SearchRingListTask(act, listener, R.string.get_data, R.string.get_data_faild) {
                }.execute(params);
                break;
            case Task.LINES_CLASS_LIST://获取彩铃分类列表
                new GetLinesClassListTask(act, listener, R.string.get_data, R.string.get_data_faild) {
                }.execute(params);
                break;
            case Task.LINES_LIST://获取分类内彩铃列表
                new GetLinesListTask(act, listener, R.string.get_data, R.string.get_data_faild) {
                }.execute(params);
                break;
            case Task.LINES_SHOW_LIST://获取最热彩铃列表
                new GetLinesShowList(act, listener, R.string.get_data, R.string.get_data_faild) {
                }.execute(params);
                break;
            case Task.CREAT_LINES_SHOW://创建彩铃有声有色
                new CreatLinesShow(act, listener, R.string.get_data, R.string.get_data_faild) {
                }.execute(params);
                break;
            case Task.RECOMMEND://获取推荐彩铃列表
                new GetRecommendTask(act, listener).execute(params);
                break;
            case Task.SET_USER_ICON://上传头像
                new SetUserInfo(act, listener, R.string.get_data, R.string.get_data_faild) {
                }.execute(params);
                break;
            case Task.CRBT_LIST://获取已设置彩铃列表
                // Built without the listener; GetCrbtListTask reports through mListenerMap under
                // CRBT_LIST, which the setListener call above has just filled.
                new GetCrbtListTask(act).execute(params);
                break;
            case Task.HOT_RECOMMEND:
                new GetHotRecommendTask(act, listener, R.string.get_data, R.string.get_data_faild).execute();
                break;
            case Task.USER_RING_LIST://获取用户铃声列表
                new GetUserRingListTask(act, listener, R.string.get_data, R.string.get_data_faild).execute(params);
                break;
            case Task.CONTACT_LIST:
                new GetContactListTask(act, listener, R.string.get_data, R.string.get_data_faild).execute(params);
                break;
            case Task.SEARCH_TOP_RING:
                new SearchTopRing(act, listener, R.string.get_data, R.string.get_data_faild).execute();
                break;
            case Task.OPEN_RINGSET_ORDER://包月订购
                // Like most payment and order tasks below, this one reports by task code, so its
                // listener is the one registered on this call.
                new OpenRingsetOrder(act, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            case Task.DEL_CRBT://删除彩铃
                new DeleteCrbtTask(act, listener, R.string.get_data, R.string.get_data_faild).execute(params);
                break;
            case Task.SINGLE_ORDER_RINGTONE:
                new SingleOrderCrbtTask(act, listener, R.string.get_data, R.string.get_data_faild).execute(params);
                break;
            case Task.APPLAU_LINES://彩铃点赞
                new ApplauLinesTask(act, listener, R.string.get_data, R.string.get_data_faild).execute(params);
                break;
            case Task.SEARCH_CONTACT_LIST:
                // Needs ctx to be an Activity, because the task casts it to read the search field
                // and the list view.
                new SearchContactListTask(ctx).execute();
                break;
            case Task.BINDING_ACTION://绑定操作
                new BandingPhoneTask(act, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            case Task.RECORD_POINT_UPLOAD://记录广告命中
                // Fire-and-forget: the task has no success or fail callback, so a listener given
                // here is stored but never called.
                new RecordPointUpload(ctx).execute(params);
                break;
            case Task.OPEN_CRBT_STATE://点彩联合开通(如果是个性彩铃接口)
                // Passing type lets one class serve both opening modes and report under the right
                // listener key.
                new OpenCrbtDiyState(act, R.string.get_handleing, R.string.get_handle_faild, type) {
                }.execute(params);
                break;
            case Task.OPEN_DIY_STATE://个性彩铃开通
                new OpenCrbtDiyState(act, R.string.get_handleing, R.string.get_handle_faild, type) {
                }.execute(params);
                break;
            case Task.OPEN_CRBTDIY_FUNCTION:
                // Takes no params; both open steps are sent with empty strings.
                new OpenCrbtAndDiyTask(act, R.string.get_data, R.string.get_data_faild).execute();
                break;
            case Task.PAY_MONTH_SUCCESS_BY_MM:
                new PayMonthSuccByMMTask(act, R.string.get_data, R.string.get_data_faild).execute();
                break;
            case Task.GET_GONDSINFO:
                // GetGoodsInfoTask reads its show-dialog flag from mObjects[0], so params must
                // start with a Boolean even though doInBackground ignores them.
                new GetGoodsInfoTask(ctx).execute(params);
                break;
            case Task.CREATE_ORDER_LIST:// 生成订单
                new GetPayTypeAndPay(act, R.string.get_data, R.string.get_data_faild).execute(params);
                break;
            case Task.GET_USER_ORDER_STATE: // 获取用户开通状态（包月或点播是否开通）
                new GetUserOrderStateTask(act, R.string.get_data, R.string.get_data_faild).execute();
                break;
            case AsyncTaskManager.Task.QUERY_CRBT_STATE://查询当前用户彩铃开通状态
                new QueryCrbtStateTask(ctx).execute();
                break;
            case Task.GET_PHONE_BY_IMSI://获取手机号
                // Also needs params[0] as a Boolean show-dialog flag, read in onPreExecute.
                new GetPhoneByImsi(ctx).execute();
                break;
            case Task.UNSUBSCRIBE_VIP:
                new UnsubscribeVipTask(act, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            case Task.OBTAIN_MSGCODE:
                new ObtainMsgCodeTask(act, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            case Task.USER_PREPAID:
                new UserPrepaidTask(act, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            case Task.GET_ORDER:
                new GetOrderTask(act, R.string.get_handleing, R.string.get_handle_faild).execute();
                break;
            case Task.GET_ADLIST:
                new GetAdlistTask(ctx).execute();
                break;
            case Task.ACTIVITY_GETLIST:
                new ActivityGetListTask(act, listener, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            case Task.ACTIVITY_GETWORKSLIST:
                new ActivityGetWorksListTask(act, listener, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            case Task.ACTIVITY_INFO:
                // Has no listener of any kind; the result is shown in the activity's own views.
                new ActivityInfoTask(act, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            case Task.DEL_USERRING:
                new DelUserRingTask(act, listener, R.string.get_handleing,R.string.get_handle_faild).execute(params);
                break;
            case Task.PART_LIST_RING:
                new GetPartListRingTask(act, listener,R.string.get_data, R.string.get_data_faild).execute(params);
                break;
            case Task.ORDER_RING:
                OrderRingTask orderRingTask = new OrderRingTask(act, listener, R.string.get_handleing, R.string.get_handle_faild) {
                };
                orderRingTask.execute(params);
                break;
            case Task.GET_RCOMMEND_RING_LIST:
                new GetRcommendRingListTask(act, listener) {
                }.execute(params);
                break;
            case Task.GET_PHONEREGULAR:
                new GetPhoneRegular(act).execute();
                break;
            case Task.CHECK_VCODE:
                new CheckVcode(act, listener, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            case Task.UPDATE_SECONDCONFIRMORDER:
                new updateOrderInfo(act, listener, R.string.get_handleing, R.string.get_handle_faild).execute(params);
                break;
            default:
                break;
        }
    }

    /**
     * Because this stores a null listener for the code, map-based tasks of that code that are
     * still running will then report to no one.
     */
    public void executeTask(int type, Context ctx, Object... params) {
        executeTask(type, ctx, null, params);
    }


    /**
     * Takes [start, end] as Integers. The query text comes from the activity's search_edit view,
     * not from params.
     */
    private class SearchRingListTask extends LoadingDialog<Object, Ring> {
        private int mStart, mEnd;
        private String mText = "";
        private AsyncTaskListener listener;

        public SearchRingListTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public Ring doInBackground(Object... objects) {
            mStart = (Integer) objects[0];
            mEnd = (Integer) objects[1];
            EditText txt = (EditText) mActivity.findViewById(R.id.search_edit);
            if (txt != null) {
                mText = txt.getText().toString();
                // A missing view or empty text returns null without a request, and isSuccess
                // reports null as a failure.
                if (!TextUtils.isEmpty(mText)) {
                    return RingApiManager.getInstance(mActivity).search(mText, mStart, mEnd);
                }
            }
            return null;
        }

        @Override
        public void doStuffWithResult(Ring ring) {
            if (isSuccess(ring)) {
                onSuccessListener(listener, ring);
            } else {
                onFailListener(listener, ring);
            }
        }
    }

    // 获取首页数据
    private class GetIndexContentTask extends LoadingDialog<Object, IndexContent> {
        private AsyncTaskListener listener;

        public GetIndexContentTask(Context context, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            // The cast means this task needs an Activity or null; passing any other Context throws
            // ClassCastException.
            super((Activity) context, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public IndexContent doInBackground(Object... objects) {
            return RingApiManager.getInstance(mActivity).getIndexContent();
        }

        @Override
        public void doStuffWithResult(IndexContent indexContent) {
            if (isSuccess(indexContent)) {
                onSuccessListener(listener, indexContent);
            } else {
                onFailListener(listener, indexContent);
            }
        }
    }

    // 获取专辑列表 * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    private class GetPartListTask extends LoadingDialog<Object, Part> {
        private int mStart, mEnd;
        private AsyncTaskListener listener;

        public GetPartListTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }


        @Override
        public Part doInBackground(Object... objects) {
            // Expects [id, start, end], each an Integer; a different boxed type throws
            // ClassCastException.
            int id = (Integer) objects[0];
            mStart = (Integer) objects[1];
            mEnd = (Integer) objects[2];
            return RingApiManager.getInstance(mActivity).getPartList(id, mStart, mEnd, true);
        }

        @Override
        public void doStuffWithResult(Part part) {

            if (isSuccess(part)) {
                onSuccessListener(listener, part);
            } else {
                onFailListener(listener, part);
            }
        }
    }


    /**
     * Plain AsyncTask with no loading dialog, so the list loads without blocking the screen.
     */
    private class GetRingListTask extends AsyncTask<Object, Void, Ring> {

        private Activity activity;
        private AsyncTaskListener listener;

        public GetRingListTask(Activity act, AsyncTaskListener listener) {
            this.activity = act;
            this.listener = listener;
        }

        @Override
        protected Ring doInBackground(Object... objects) {
            // Expects [partid String, start Integer, end Integer, isNeedAd Boolean]; the two zeros
            // are passed to the API as they stand.
            String partid = (String) objects[0];
            int start = (Integer) objects[1];
            int end = (Integer) objects[2];
            boolean isNeedAd = (boolean) objects[3];
            return RingApiManager.getInstance(activity).getRingList(partid, 0, 0, start, end, isNeedAd);
        }

        @Override
        protected void onPostExecute(Ring ring) {
            // onPostExecute runs on the main thread, so the listener may touch views.
            super.onPostExecute(ring);
            if (isSuccess(ring)) {
                onSuccessListener(listener, ring);
            } else {
                onFailListener(listener, ring);
            }
        }
    }


    private class GetUserRingListTask extends LoadingDialog<Object, Ring> {
        private AsyncTaskListener listener;

        public GetUserRingListTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }


        @Override
        public Ring doInBackground(Object... objects) {
            // Expects [start, end] as Integers; the paging range is passed straight to the API.
            int start = (Integer) objects[0];
            int end = (Integer) objects[1];
            return RingApiManager.getInstance(mActivity).getUserRingList(start, end);
        }

        @Override
        public void doStuffWithResult(Ring ring) {
            if (isSuccess(ring)) {
                onSuccessListener(listener, ring);
            } else {
                onFailListener(listener, ring);
            }
        }
    }

    /**
     * Builds the grouped contact list for the picker: an optional frequently-used group first,
     * then one group per first pinyin letter.
     */
    private class GetContactListTask extends LoadingDialog<Object, BaseGroupListView.ItemInfoList> {

        private AsyncTaskListener listener;

        public GetContactListTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public BaseGroupListView.ItemInfoList doInBackground(Object... objects) {
            BaseGroupListView.ItemInfoList itemInfoList = new BaseGroupListView.ItemInfoList();
            List<ContactInfo> sourceDateList = new ArrayList<ContactInfo>();
            // Overwrites the static list on SelectContactActivity, which searchSelectContact and
            // other code read as the current contact set.
            SelectContactActivity.contactInfoList = ContactsManager.getContacts(mActivity, null);
            if (!ListUtil.isEmpty(SelectContactActivity.contactInfoList)) {
                // Only read when contacts exist; a value of 0 adds the frequently-used group ahead
                // of the letter groups.
                int typa = (Integer) objects[0];
                //常用联系人
                if (typa == 0) {
                    //查询已选择的联系人
                    if (!TextUtils.isEmpty("")) {
                        searchSelectContact("");
                    }
                    List<ContactInfo> commonlyUsedContactList = ContactsManager.getCommonlyUsedContact(mActivity, SelectContactActivity.contactInfoList);
                    if (!ListUtil.isEmpty(commonlyUsedContactList)) {
                        // The group key is the localized label, so it is added before any letter
                        // key and stays first in the list.
                        String key = mActivity.getString(R.string.commonly_used_contact);
                        itemInfoList.addItemInfo(key);
                        for (ContactInfo contactInfo : commonlyUsedContactList) {
                            itemInfoList.addItemInfo(key, contactInfo);
                        }
                    }
                }
                sourceDateList.addAll(SelectContactActivity.contactInfoList);
                for (ContactInfo sortModel : sourceDateList) {
                    // The key is the first pinyin character, so a contact with pinyin "zhang"
                    // lands under "z". An empty pinyin string would throw here.
                    itemInfoList.addItemInfo(Character.valueOf(sortModel.getPinyin().charAt(0)).toString(), sortModel);
                }
            }
            // Forced to 1, so isSuccess passes even when the phone has no contacts; the listener
            // then gets an empty list as a success.
            itemInfoList.setCode(1);
            return itemInfoList;
        }

        @Override
        public void doStuffWithResult(BaseGroupListView.ItemInfoList itemInfoList) {
            if (isSuccess(itemInfoList)) {
                onSuccessListener(listener, itemInfoList);
            } else {
                onFailListener(listener, itemInfoList);
            }
        }

        /**
         * Splits a number list on both "|" and ","; for example "111|0,222" gives "111", "0" and
         * "222", and "0" is skipped.
         */
        private void searchSelectContact(String number) {
            String[] arr = number.replace("|", ",").split(",");
            for (String str : arr) {
                if (str.equals("0"))
                    continue;
                // Each remaining number is passed through RingManager.subNumberLength, and the
                // result is matched with contains() against stored phone numbers.
                String subStr = RingManager.subNumberLength(str);
                boolean hasContact = false;
                for (ContactInfo contactInfo : SelectContactActivity.contactInfoList) {
                    List<PhoneInfo> phoneInfoList = contactInfo.getPhoneInfoList();
                    if (!ListUtil.isEmpty(phoneInfoList)) {
                        for (PhoneInfo phoneInfo : phoneInfoList) {
                            if (phoneInfo.getPhoneNumber().contains(subStr)) {
                                // The first contact with a matching number is added once to
                                // ContactListView's shared selection; the search then stops for
                                // that number.
                                if (!ContactListView.getSelectedContactList().contains(contactInfo)) {
                                    ContactListView.getSelectedContactList().add(contactInfo);
                                }
                                hasContact = true;
                                break;
                            }
                        }
                    }
                    if (hasContact) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Has no listener field; the result goes through mListenerMap under CRBT_LIST.
     */
    private class GetCrbtListTask extends AsyncTask<Object, Void, Ring> {
        private Activity mActivity;
        private ProgressDialog mProgressDialog;
        private Integer replace_type;


        public GetCrbtListTask(Activity activity) {
            mActivity = activity;
        }

        @Override
        public Ring doInBackground(Object... objects) {
            String clientnum = "";
            // Expects [Boolean, String]: true sends clientnum "1", false sends "2", and the String
            // is the called number.
            boolean d = (boolean) objects[0];
            if (d) {
                clientnum = "1";
            } else {
                clientnum = "2";
            }
            String callednum = (String) objects[1];
            return RingManager.getCrbtList(mActivity, clientnum, callednum);
        }

        @Override
        protected void onPostExecute(Ring ring) {
            super.onPostExecute(ring);
            // mProgressDialog is never set in this class, so the guard keeps this from touching a
            // dialog.
            if (mProgressDialog != null && !mActivity.isFinishing()) {
                mProgressDialog.cancel();
            }
            if (isSuccess(ring)) {
                onSuccessListener(Task.CRBT_LIST, ring);
            } else {
                onFailListener(Task.CRBT_LIST, ring);
            }
        }


    }

    // 获取推荐列表 * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    private class GetRecommendTask extends AsyncTask<Object, Void, Recommend> {

        private Activity activity;
        private AsyncTaskListener listener;

        public GetRecommendTask(Activity act, AsyncTaskListener listener) {
            this.activity = act;
            this.listener = listener;
        }


        @Override
        public Recommend doInBackground(Object... objects) {
            // Ignores params and always sends the fixed id "0" with 300 and 750.
            return RingApiManager.getInstance(activity).getRecommendList("0", 300, 750);
        }

        @Override
        protected void onPostExecute(Recommend recommend) {
            if (isSuccess(recommend)) {
                onSuccessListener(listener, recommend);
            } else {
                onFailListener(listener, recommend);
            }

        }
    }

    // 上传用户头像
    private class SetUserInfo extends LoadingDialog<Object, User> {
        private Activity activity;
        private AsyncTaskListener listener;

        public SetUserInfo(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.activity = act;
            this.listener = listener;
        }

        @Override
        public User doInBackground(Object... objects) {
            // Without a stored user no request is made, and the null result is reported as a
            // failure.
            User us = UserManager.getUser(activity);
            if (us == null) {
                return null;
            }
            String icon = (String) objects[0];
            // Resends the stored nickname and mobile with the true-mobile flag as 1 or 0, together
            // with the new icon from params[0] and the fixed values shown.
            return RingApiManager.getInstance(activity).setUserInfo(us.getNickName(), "", us.getMobile(), us.getIstruemobile() ? 1 : 0, 21, icon, "JPG");
        }

        @Override
        public void doStuffWithResult(User user) {
            if (isSuccess(user)) {
                onSuccessListener(listener, user);
            } else {
                onFailListener(listener, user);
            }
        }
    }

    // 获取热门推荐
    private class GetHotRecommendTask extends LoadingDialog<Void, Recommend> {
        private AsyncTaskListener listener;

        public GetHotRecommendTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public Recommend doInBackground(Void... voids) {
            // No params; always asks for recommend list "2" with 0 and 0.
            return RingApiManager.getInstance(mActivity).getRecommendList(String.valueOf(2), 0, 0);
        }

        @Override
        public void doStuffWithResult(Recommend recommend) {

            if (isSuccess(recommend)) {
                onSuccessListener(listener, recommend);
            } else {
                onFailListener(listener, recommend);
            }
        }
    }


    private class SearchTopRing extends LoadingDialog<Void, Ring> {

        private AsyncTaskListener listener;

        public SearchTopRing(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public Ring doInBackground(Void... voids) {
            // Always asks for the top entries with the fixed range 0 to 10.
            return RingApiManager.getInstance(mActivity).searchTopRing(0, 10);
        }

        @Override
        public void doStuffWithResult(Ring ring) {

            if (isSuccess(ring)) {
                onSuccessListener(listener, ring);
            } else {
                onFailListener(listener, ring);
            }
        }
    }

    // 获取彩铃类别 * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    private class GetLinesClassListTask extends LoadingDialog<Object, LinesClass> {

        private AsyncTaskListener listener;

        public GetLinesClassListTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public LinesClass doInBackground(Object... objects) {
            // Expects [start, end] as Integers.
            int start = (Integer) objects[0];
            int end = (Integer) objects[1];
            return RingApiManager.getInstance(mActivity).getLinesClassList(start, end);
        }

        @Override
        public void doStuffWithResult(LinesClass linesClass) {

            if (isSuccess(linesClass)) {
                onSuccessListener(listener, linesClass);
            } else {
                onFailListener(listener, linesClass);
            }
        }
    }


    private class GetLinesListTask extends LoadingDialog<Object, Lines> {


        private AsyncTaskListener listener;

        public GetLinesListTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public Lines doInBackground(Object... objects) {

            // Expects [id, start, end] as Integers.
            int id = (Integer) objects[0];
            int start = (Integer) objects[1];
            int end = (Integer) objects[2];
            return RingApiManager.getInstance(mActivity).getLinesList(id, start, end);

        }

        @Override
        public void doStuffWithResult(Lines lines) {


            if (isSuccess(lines)) {
                onSuccessListener(listener, lines);
            } else {
                onFailListener(listener, lines);
            }
        }

    }


    private class CreatLinesShow extends LoadingDialog<Object, LinesShow> {
        private AsyncTaskListener listener;

        public CreatLinesShow(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public LinesShow doInBackground(Object... objects) {

            // Expects [desc, id] as Strings.
            String desc = (String) objects[0];
            String id = (String) objects[1];
            return RingApiManager.getInstance(mActivity).creatLinesShow(desc, id);
        }

        @Override
        public void doStuffWithResult(LinesShow linesShow) {

            if (isSuccess(linesShow)) {
                onSuccessListener(listener, linesShow);
            } else {
                onFailListener(listener, linesShow);
            }
        }
    }


    private class GetLinesShowList extends LoadingDialog<Object, LinesShow> {
        private AsyncTaskListener listener;

        public GetLinesShowList(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public LinesShow doInBackground(Object... objects) {

            int id = (Integer) objects[0];
            int start = (Integer) objects[1];
            int end = (Integer) objects[2];
            // Takes the id as an Integer but sends it to the API as a String.
            return RingApiManager.getInstance(mActivity).getLinesShowList(String.valueOf(id), start, end);
        }

        @Override
        public void doStuffWithResult(LinesShow linesShow) {

            if (isSuccess(linesShow)) {
                onSuccessListener(listener, linesShow);
            } else {
                onFailListener(listener, linesShow);
            }
        }

    }

    /**
     * Logs in, then loads and caches the user's account data, all on the background thread.
     */
    private class LoginTask extends AsyncTask<Void, Void, Boolean> {
        private Context context;
        private AsyncTaskListener listener;
        private SharedPreferences sp;
        private ProgressDialog mProgressDialog;

        public LoginTask(Context ctx, AsyncTaskListener listener) {
            context = ctx;
            this.listener = listener;
            // The "Mobile" preferences file holds the last known mobile number, which picks the
            // login mode.
            sp = ctx.getSharedPreferences("Mobile", Context.MODE_PRIVATE);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isLogin = false;
            // An empty stored mobile logs in with mode 1 and an empty number; otherwise mode 2 is
            // used with that number.
            String mobile = sp.getString("mobile", "");
            User us;
            if (TextUtils.isEmpty(mobile)) {
                us = RingApiManager.getInstance(context).Login(1, "", 1);
            } else {
                us = RingApiManager.getInstance(context).Login(2, mobile, 1);
            }
            if (isSuccess(us)) {
                isLogin = true;
                Log.e("aaa", "login success  success");
                // The user is stored first, so the follow-up requests below run after the new
                // login is saved.
                UserManager.setUser(us);
                // Called only for its effect; the returned instance is discarded.
                RingApiManager.getInstance(context, true);
                CrbtSpinfo crbtSpinfo = RingApiManager.getInstance(context).getCrbtSpinfo();
                // Only a code 1 reply is kept; anything else stores null, so no value from an
                // earlier login remains.
                if (crbtSpinfo != null && crbtSpinfo.getCode() == 1) {
                    UserManager.setCrbtSpinfo(crbtSpinfo);
                } else {
                    UserManager.setCrbtSpinfo(null);
                }
                CrbtState state = RingApiManager.getInstance(context).getUserCrbtState();
                if (state != null && state.getCode() == 1) {
                    Log.e("aaa", "login successstate.getCode() == 1");
                    UserManager.setCrbtState(state);
                } else {
                    UserManager.setCrbtState(null);
                }

                UserLimitConfig userLimitConfig = RingApiManager.getInstance(context).getUserLimitConfig();
                if (null != userLimitConfig) {
                    // A non-code-1 reply leaves the saved limit config unchanged, unlike the two
                    // values above, which are cleared.
                    if (userLimitConfig.getCode() == 1) {
                        //把限制配置进行本地保存
                        UiCommon.INSTANCE.setUserLimitConfig(context, userLimitConfig);
                    }
                }
                String information = RingApiManager.getInstance(context).getInformation("-1");
                if (!TextUtils.isEmpty(information)) {
                    // Saved only when non-empty, under "information" in the "first" preferences;
                    // commit() writes at once, which is fine off the main thread.
                    SharedPreferences sp = context.getSharedPreferences("first", Context.MODE_PRIVATE);
                    sp.edit().putString("information", information).commit();
                }
                //获取搜索字段列表
                AppManager.setSearchEngine(RingApiManager.getInstance(context).getSearchEngineList());

                //设置用户标识
                UserManager.saveIstruemobileLoc(context, us.getIstruemobile() ? 1 : 0, us.getMobile());

                // Fetches messages right away with the fixed string shown.
                RSMessageManager.INSTANCE.getMessageNow(context, "2@@XX");
            } else {
                // Clears the stored user, so later UserManager.getUser calls see no login.
                UserManager.setUser(null);
                Log.e("aaa", "login fail");
                isLogin = false;
            }


            return isLogin;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // The listener gets null on both paths; only the choice of callback shows the outcome.
            if (aBoolean) {
                onSuccessListener(listener, null);
            } else {
                onFailListener(listener, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When params[0] is true, context must be an Activity for the cast below.
            final boolean showDialog = (Boolean) mObjects[0];
            if (showDialog) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog = ProgressDialog.show(context, "", context.getString(R.string.get_data), true, true);
                        // Since showDialog is true here, this makes the dialog not cancelable,
                        // overriding the cancelable true passed to show().
                        mProgressDialog.setCancelable(!showDialog);
                    }
                });

            }
        }

    }

    // 签到
    private class CheckinTask extends AsyncTask<Void, Void, Checkin> {
        private Context context;
        private AsyncTaskListener listener;

        public CheckinTask(Context ctx, AsyncTaskListener listener) {
            context = ctx;
            this.listener = listener;
        }

        @Override
        protected Checkin doInBackground(Void... voids) {
            // Needs no params; success is decided by isSuccess on the Checkin reply.
            return RingApiManager.getInstance(context).checkin();
        }

        @Override
        protected void onPostExecute(Checkin ckin) {
            if (isSuccess(ckin)) {
                onSuccessListener(listener, ckin);
            } else {
                onFailListener(listener, ckin);
            }
        }
    }

    /**
     * Sets a ring for the chosen contacts, or for the user when the contact list is empty, and
     * shows the outcome itself before calling the listener.
     */
    private class SingleOrderCrbtTask extends LoadingDialog<Object, IxviTro> {
        private int mode;
        private AsyncTaskListener listener;
        SharedPreferences sp;
        private Activity activity;

        public SingleOrderCrbtTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
            activity = act;
            sp = act.getSharedPreferences("RINGINFO", Context.MODE_PRIVATE);
        }

        @Override
        public IxviTro doInBackground(Object... objects) {
            // Expects [List<ContactInfo>, Ring.RingInfo, mode Integer, replace_type Integer,
            // canUseDIY Boolean].
            List<ContactInfo> cList = (List<ContactInfo>) objects[0];
            Ring.RingInfo ri = (Ring.RingInfo) objects[1];
            mode = (Integer) objects[2];
            int replace_type = (Integer) objects[3];
            boolean canUseDIY = (boolean) objects[4];
            String copycode = ri.getTrackid();
            // Picks the ring type: source 3 gives 2, source 4 gives 4, otherwise a copType above
            // 100 gives 11, else 1. For example, source 1 with copType 150 gives 11.
            int typa = 1;
            if (ri.getRingSource() == 3) {
                typa = 2;
            } else if (ri.getRingSource() == 4) {
                typa = 4;
            } else if (ri.getCopType() > 100) {
                typa = 11;
            }
            // Numbers of one contact are joined by "," and contacts by "|". Contacts A (111, 222)
            // and B (333) give "111,222|333" and "A|B".
            StringBuffer phoneBuffer = new StringBuffer();
            StringBuffer nameBuffer = new StringBuffer();
            if (!ListUtil.isEmpty(cList)) {
                for (ContactInfo contactInfo : cList) {
                    //如果有姓名使用姓名,否则使用第一个号码
                    String name = contactInfo.getName();
                    List<PhoneInfo> piList = contactInfo.getPhoneInfoList();
                    if (!ListUtil.isEmpty(piList)) {
                        //数据处理
                        if (TextUtils.isEmpty(name) && !ListUtil.isEmpty(piList)) {
                            name = piList.get(0).getPhoneNumber();
                        }
                        for (PhoneInfo phoneInfo : piList) {
                            phoneBuffer.append(phoneInfo.getPhoneNumber());
                            //如果当前号码不是数组中的最后一个号码,则在号码后面加英文逗号
                            if (piList.indexOf(phoneInfo) != piList.size() - 1) {
                                phoneBuffer.append(",");
                            }
                        }
                    }
                    //如果当前联系人不是列表中的最后一个人,则在姓名后面加竖杠
                    nameBuffer.append(name);
                    if (cList.indexOf(contactInfo) != cList.size() - 1) {
                        phoneBuffer.append("|");
                        nameBuffer.append("|");
                    }
                }
            }

            // An empty contact list sends two empty strings.
            IxviTro rs = RingApiManager.getInstance(mActivity, true).setCrbtNew(phoneBuffer.toString(), nameBuffer.toString(), mode, typa, copycode, replace_type, 1, canUseDIY);
            return rs;
        }

        @Override
        public void doStuffWithResult(IxviTro IxviTro) {
            if (IxviTro != null) {
                // Code 1 with res 1 shows the server message, or the default success text when it
                // is empty.
                if (IxviTro.getCode() == 1 && IxviTro.getRes() == 1) { // 设置成功
                    String msg = IxviTro.getResmsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = mActivity.getString(R.string.set_crbt_success);
                    }
                    AppManager.makeText(mActivity, msg);
                } else if (IxviTro.getCode() == 1 && IxviTro.getRes() == 0) {
                    //设置彩铃成功
                    PromptDialog.Builder digbuild = new PromptDialog.Builder(mActivity);
                    digbuild.setOnlyShowRightButton(true);
                    digbuild.setTitle("设置炫铃");
                    digbuild.setContent("恭喜你，炫铃设置成功，24小时内生效。");
                    digbuild.isSetRing(true);
                    digbuild.build().show();

                } else {
                    String msg = IxviTro.getResmsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = mActivity.getString(R.string.set_crbt_fail);
                    }
                    AppManager.makeText(mActivity, msg);
                }
            } else { // 设置失败
                // A null reply opens a confirm dialog whose second button shows the crbt_fail_help
                // text in a plain AlertDialog.
                DialogUtil.affirmDialog(mActivity, mActivity.getString(R.string.set_crbt_fail), null, R.string.affirm, R.string.helpTitle,
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 弹出帮助
                                TextView txt = new TextView(mActivity);
                                txt.setText(R.string.crbt_fail_help);
                                new AlertDialog.Builder(mActivity).setView(txt).show();
                            }
                        }, true);
            }
            // The listener outcome depends only on code 1, so a code 1 reply with res 0 or any
            // other res is still reported as success.
            if (isSuccess(IxviTro)) {
                AsyncTaskManager.this.onSuccessListener(listener, IxviTro);
            } else {
                onFailListener(listener, IxviTro);
            }
        }
    }

    private class ApplauLinesTask extends LoadingDialog<Object, Integer> {
        private AsyncTaskListener listener;

        public ApplauLinesTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public Integer doInBackground(Object... objects) {
            // Expects the lines id as a String; text that is not numeric throws
            // NumberFormatException on the background thread.
            Integer id = Integer.valueOf((String) objects[0]);
            return RingApiManager.getInstance(mActivity).applauLines(id);
        }

        @Override
        public void doStuffWithResult(Integer result) {
            // Any nonzero count from the API counts as success, and the count is passed to the
            // listener.
            if (result != 0) {
                AsyncTaskManager.this.onSuccessListener(listener, result);
            } else {
                onFailListener(listener, result);
            }
        }
    }

    /**
     * Filters contacts by the search field's text and fills the activity's ContactListView
     * directly, without calling any listener.
     */
    private class SearchContactListTask extends AsyncTask<Void, Void, List<ContactInfo>> {
        private Context mContext;


        public SearchContactListTask(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected List<ContactInfo> doInBackground(Void... voids) {
            List<ContactInfo> mlist = new ArrayList<ContactInfo>();
            EditText text = (EditText) ((Activity) mContext).findViewById(R.id.search_edit);
            if (text != null) {
                // 单引号转义，避免破坏查询语句
                String strName = text.getText().toString().replace("'", "''");
                // Adds the str_bai resource text after the typed text before matching display_name
                // with LIKE.
                String constraint = "display_name like '" + strName + mContext.getString(R.string.str_bai) + "'";
                mlist.addAll(ContactsManager.getContacts(mContext, constraint));
            }
            return mlist;
        }

        @Override
        protected void onPostExecute(List<ContactInfo> contactInfos) {
            // An empty result leaves the list as it was, so a search with no match does not clear
            // it.
            if (!ListUtil.isEmpty(contactInfos)) {
                ContactListView listView = (ContactListView) findViewById((Activity) mContext, R.id.listview);
                if (listView != null) {
                    listView.setAdapter(contactInfos);
                }
            }
        }
    }


    private class BandingPhoneTask extends LoadingDialog<Object, BaseModel> {

        public BandingPhoneTask(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public BaseModel doInBackground(Object... objects) {
            // Expects [String, os Integer]; the binding type is always "1".
            String s = (String) objects[0];
            int os = (Integer) objects[1];
            String type = "1";
            return RingApiManager.getInstance(mActivity, true).userBinding(s, type, os);
        }

        @Override
        public void doStuffWithResult(BaseModel baseModel) {
            // Reports under BINDING_ACTION via the listener map.
            if (baseModel != null && baseModel.getCode() == 1) {
                onSuccessListener(Task.BINDING_ACTION, baseModel);
            } else {
                onFailListener(Task.BINDING_ACTION, baseModel);
            }
        }
    }


    private class RecordPointUpload extends AsyncTask<Object, Void, Void> {
        private Context mContext;

        public RecordPointUpload(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected Void doInBackground(Object... objects) {
            // String.valueOf accepts any object, so both params can be any type; null becomes the
            // text "null".
            String support = String.valueOf(objects[0]);
            String code = String.valueOf(objects[1]);
            RingApiManager.getInstance(mContext).recordPointUpload(mContext, support, code);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Opens one ring service, then rereads the user's ring state to confirm it.
     */
    private class OpenCrbtDiyState extends LoadingDialog<Object, CrbtState> {
        private OpenCrbt mOpenCrbt;
        private int mTask;

        /**
         * The three-argument constructor leaves mTask at 0, so doInBackground sends type 0 and the
         * result goes to the map entry for key 0.
         */
        public OpenCrbtDiyState(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        public OpenCrbtDiyState(Activity act, int loadingMsgResId, int failMsgResId, int task) {
            super(act, loadingMsgResId, failMsgResId);
            mTask = task;
        }

        @Override
        public CrbtState doInBackground(Object... objects) {
            // Expects two Strings, passed to openCrbt as its second and third arguments.
            String mIsure = (String) objects[0];
            String mIspwd = (String) objects[1];
            int type = 0;
            CrbtState crbtState = null;
            if (mTask == Task.OPEN_CRBT_STATE) {
                type = 1;
            } else if (mTask == Task.OPEN_DIY_STATE) {
                type = 2;
            }
            mOpenCrbt = RingApiManager.getInstance(mActivity).openCrbt(type, mIsure, mIspwd);
            // The state is fetched only after a code 1, res 1 reply; any other reply returns null
            // at once.
            if (mOpenCrbt != null && mOpenCrbt.getCode() == 1 && mOpenCrbt.getRes() == 1) {
                crbtState = RingApiManager.getInstance(mActivity).getUserCrbtState();
            } else {
                return null;
            }
            return crbtState;
        }

        @Override
        public void doStuffWithResult(CrbtState crbtState) {
            // Res 2002 counts as success even though doInBackground then returned null. The
            // listener always gets the open reply, not the state.
            if ((crbtState != null && crbtState.getCode() == 1) || (mOpenCrbt != null && mOpenCrbt.getRes() == 2002)) {
                AsyncTaskManager.this.onSuccessListener(mTask, mOpenCrbt);
            } else {
                AsyncTaskManager.this.onFailListener(mTask, mOpenCrbt);
            }
        }
    }


    private class OpenCrbtAndDiyTask extends LoadingDialog<Void, OpenCrbt> {

        public OpenCrbtAndDiyTask(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public OpenCrbt doInBackground(Void... voids) {
            // Opens type 1 first; type 2 is sent only if that succeeded with code 1 and res 1.
            OpenCrbt crbt = RingApiManager.getInstance(mActivity).openCrbt(1, "", "");
            if (crbt != null && crbt.getCode() == 1 && crbt.getRes() == 1) {
                crbt = RingApiManager.getInstance(mActivity).openCrbt(2, "", "");
            } else {
                return null;
            }
            return crbt;
        }

        @Override
        public void doStuffWithResult(OpenCrbt OpenCrbt) {
            if (OpenCrbt != null && OpenCrbt.getCode() == 1 && OpenCrbt.getRes() == 1) {
                // Success passes null, while failure passes the last reply, or null if the first
                // step failed.
                onSuccessListener(Task.OPEN_CRBTDIY_FUNCTION, null);
            } else {
                onFailListener(Task.OPEN_CRBTDIY_FUNCTION, OpenCrbt);
            }
        }
    }

    private class PayMonthSuccByMMTask extends LoadingDialog<Void, OrderState> {

        public PayMonthSuccByMMTask(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public OrderState doInBackground(Void... voids) {
            // Uses the order that GetPayTypeAndPay stored in PayActManager; the call below needs
            // it to be present.
            Order order = PayActManager.getmOrder();
            BaseModel baseModel = RingApiManager.getInstance(mActivity, true).noticeOther(order.getOrderId(),
                    String.valueOf(order.getGoodsid()), order.getSpid(), String.valueOf(order.getPayType()), String.valueOf(order.getListCount()), order.getPrice(), "");
            // Without a code 1 reply, the order state is not fetched and null is reported as a
            // failure.
            if (baseModel == null || baseModel.getCode() != 1) {
                return null;
            }
            OrderState state = RingApiManager.getInstance(mActivity).getUserOrderState();
            return state;
        }

        @Override
        public void doStuffWithResult(OrderState orderState) {
            // The back-key shield is lifted whatever the outcome, so the user can leave the pay
            // screen after either callback.
            PayActManager.setShieldBackKey(false);
            if (orderState != null && orderState.getCode() == 1) {
                User user = UserManager.getUser(mActivity);
                if (user != null) {
                    // Copies the new order state onto the stored user, if any, before the listener
                    // runs.
                    user.setOrderState(orderState.getOrderstate());
                }
                onSuccessListener(Task.PAY_MONTH_SUCCESS_BY_MM, orderState);
            } else {
                onFailListener(Task.PAY_MONTH_SUCCESS_BY_MM, orderState);
            }
        }
    }

    private class GetGoodsInfoTask extends AsyncTask<Object, Void, GoodsInfo> {
        private Context mContext;
        private ProgressDialog mProgressDialog;

        public GetGoodsInfoTask(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected GoodsInfo doInBackground(Object... objects) {
            // Ignores params and always asks for goods info 0.
            GoodsInfo info = RingApiManager.getInstance(mContext, true).getGoodsInfo(0);
            return info;
        }

        @Override
        protected void onPostExecute(GoodsInfo goodsInformation) {
            super.onPostExecute(goodsInformation);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (goodsInformation != null && goodsInformation.getCode() == 1) {
                // 保存商品信息
                UserManager.setGoodsInfo(goodsInformation);

                onSuccessListener(Task.GET_GONDSINFO, goodsInformation);
            } else {
                onFailListener(Task.GET_GONDSINFO, goodsInformation);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is created directly because onPreExecute runs on the thread that called
            // execute().
            final boolean showDialog = (Boolean) mObjects[0];
            if (showDialog) {
                mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.get_data), true, true);
            }
        }
    }


    // 生成订单
    private class GetPayTypeAndPay extends LoadingDialog<Object, Order> {

        public GetPayTypeAndPay(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public Order doInBackground(Object... objects) {
            // Expects [rsFlag Integer, GoodsOrderInfo].
            int rsFlag = (Integer) objects[0];
            GoodsOrderInfo info = (GoodsOrderInfo) objects[1];
            GoodsInfo gfi = UserManager.getGoodsInfo();
            GoodsOutInfo goi = null;
            // Needs goods info with code 1 saved by GetGoodsInfoTask; without it the order is not
            // created.
            if (gfi != null && gfi.getCode() == 1) {
                if (info != null) {
                    // Each pass overwrites goi, so the last entry is kept: with an outlist count
                    // of 3, goi is outlist.get(2). A count of 0 leaves goi null and returns null.
                    for (int i = 0; i < info.getOutlistCount(); i++) {
                        if (!ListUtil.isEmpty(info.getOutlist())) {
                            goi = (GoodsOutInfo) info.getOutlist().get(i);
                        }
                    }
                }

            } else {
                return null;
            }
            if (goi != null) {
                Order order = null;

                // Only one payment entry is chosen before the order is created, and the goods
                // fields come from info.
                order = RingApiManager.getInstance(mActivity, true).createOrder(info.getGoodsid(), 3, 0, rsFlag, info.getName(), info.getSynopsis(), info.getPrice());

                // A successful order gets the chosen entry's payment fields and the goods fields,
                // then is stored for PayMonthSuccByMMTask.
                if (order != null && order.getCode() == 1) {
                    order.setSpid(goi.getOutid());
                    order.setPayType(goi.getPayType());
                    order.setGoodsid(info.getGoodsid());
                    order.setPrice(info.getPrice());
                    order.setPaynum(goi.getPaynum());
                    order.setListCount(info.getOutlistCount());
                    PayActManager.setmOrder(order);
                }
                return order;
            }
            return null;
        }

        @Override
        public void doStuffWithResult(Order order) {
            if (order != null && order.getCode() == 1) {
                AsyncTaskManager.this.onSuccessListener(Task.CREATE_ORDER_LIST, order);
            } else {
                onFailListener(Task.CREATE_ORDER_LIST, order);
            }
        }
    }

    // 获取用户开通状态
    private class GetUserOrderStateTask extends LoadingDialog<Void, OrderState> {

        public GetUserOrderStateTask(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public OrderState doInBackground(Void... voids) {
            return RingApiManager.getInstance(mActivity).getUserOrderState();
        }

        @Override
        public void doStuffWithResult(OrderState OrderState) {
            if (OrderState != null && OrderState.getCode() == 1) {
                // Writes the new order state onto the stored user before the listener runs;
                // failure reports null instead of the reply.
                UserManager.getUser(mActivity).setOrderState(OrderState.getOrderstate());
                onSuccessListener(Task.GET_USER_ORDER_STATE, OrderState);
            } else {
                onFailListener(Task.GET_USER_ORDER_STATE, null);
            }
        }
    }

    //查询当前用户彩铃开通状态
    private class QueryCrbtStateTask extends AsyncTask<Void, Void, CrbtState> {
        private Context mContext;

        public QueryCrbtStateTask(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected CrbtState doInBackground(Void... voids) {
            // Needs no params; success when the reply has code 1, reported under QUERY_CRBT_STATE.
            return RingApiManager.getInstance(mContext).getUserCrbtState();
        }

        @Override
        protected void onPostExecute(CrbtState crbtState) {
            super.onPostExecute(crbtState);
            if (crbtState != null && crbtState.getCode() == 1) {
                onSuccessListener(Task.QUERY_CRBT_STATE, crbtState);
            } else {
                onFailListener(Task.QUERY_CRBT_STATE, crbtState);
            }
        }
    }

    //获取手机getPhoneByImsi
    private class GetPhoneByImsi extends AsyncTask<Void, Void, Phonebyimsi> {
        private Context mContext;
        private ProgressDialog mProgressDialog;

        public GetPhoneByImsi(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected Phonebyimsi doInBackground(Void... voids) {
            // A missing IMSI is sent as an empty string.
            String imsi = RingManager.getSim(mContext);
            if (TextUtils.isEmpty(imsi)) {
                imsi = "";
            }
            Phonebyimsi phoneByImsi = RingApiManager.getInstance(mContext, true).getPhoneByImsi(imsi, "", 0, 0, SimUtil.getOperator(mContext));
            // When the first reply has code 2, a second request is sent with the phone from that
            // reply and a third argument of 1, and its reply replaces the first.
            if (phoneByImsi != null && phoneByImsi.getCode() == 2) {
                String phone = phoneByImsi.getPhone();
                phoneByImsi = RingApiManager.getInstance(mContext, true).getPhoneByImsi(imsi, phone, 1, 0, SimUtil.getOperator(mContext));
            }
            return phoneByImsi;
        }

        @Override
        protected void onPostExecute(Phonebyimsi phonebyimsi) {
            super.onPostExecute(phonebyimsi);
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            if (phonebyimsi != null && phonebyimsi.getCode() == 1) {
                //执行登陆操作
                UserManager.userAutoLogin(mContext, false);
                onSuccessListener(Task.GET_PHONE_BY_IMSI, phonebyimsi);
            } else {
                onFailListener(Task.GET_PHONE_BY_IMSI, null);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same flag rule as LoginTask: a true params[0] needs an Activity context and gives a
            // dialog that cannot be cancelled.
            final boolean showDialog = (Boolean) mObjects[0];
            if (showDialog) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.get_data), true, true);
                        mProgressDialog.setCancelable(!showDialog);
                    }
                });
            }
        }
    }

    private class UnsubscribeVipTask extends LoadingDialog<Object, OrderState> {

        public UnsubscribeVipTask(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public OrderState doInBackground(Object... objects) {
            // Ignores params; always sends 0.
            OrderState orderState = RingApiManager.getInstance(mActivity).unsubscribeRingsetOrder(0);
            return orderState;
        }

        @Override
        public void doStuffWithResult(OrderState OrderState) {
            // Needs both code 1 and res 1; on success the stored user's order state is updated
            // before the listener runs.
            if (OrderState != null && OrderState.getCode() == 1 && OrderState.getRes() == 1) {
                User us = UserManager.getUser(mActivity);
                if (us != null) {
                    us.setOrderState(OrderState.getOrderstate());
                }
                onSuccessListener(Task.UNSUBSCRIBE_VIP, OrderState);
            } else {
                onFailListener(Task.UNSUBSCRIBE_VIP, OrderState);
            }
        }
    }

    private class ObtainMsgCodeTask extends LoadingDialog<Object, VCode> {

        public ObtainMsgCodeTask(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public VCode doInBackground(Object... objects) {
            // Expects [phone String, type Integer].
            String phone = (String) objects[0];
            int type = (Integer) objects[1];
            VCode vCode = RingApiManager.getInstance(mActivity, true).sendVCode(phone, type);
            return vCode;
        }

        @Override
        public void doStuffWithResult(VCode vCode) {
            if (vCode != null && vCode.getCode() == 1) {
                onSuccessListener(Task.OBTAIN_MSGCODE, vCode);
            } else {
                onFailListener(Task.OBTAIN_MSGCODE, vCode);
            }
        }
    }

    private class UserPrepaidTask extends LoadingDialog<Object, OrderState> {

        public UserPrepaidTask(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public OrderState doInBackground(Object... objects) {
            // Expects [imsi String, os Integer].
            String imsi = (String) objects[0];
            int os = (Integer) objects[1];
            OrderState orderState = RingApiManager.getInstance(mActivity).userPrepaid(imsi, os);
            return orderState;
        }

        @Override
        public void doStuffWithResult(OrderState OrderState) {
            // The stored user is updated on any code 1 reply, but success needs order state 2 or
            // 3. Code 1 with state 1 updates the user and still reports failure.
            if (OrderState != null && OrderState.getCode() == 1) {
                User us = UserManager.getUser(mActivity);
                if (us != null) {
                    us.setOrderState(OrderState.getOrderstate());
                }
                if (OrderState.getOrderstate() == 2 || OrderState.getOrderstate() == 3) {
                    onSuccessListener(Task.USER_PREPAID, OrderState);
                } else {
                    onFailListener(Task.USER_PREPAID, OrderState);
                }
            } else {
                onFailListener(Task.USER_PREPAID, OrderState);
            }
        }
    }

    private class GetOrderTask extends LoadingDialog<Void, OrderBranche> {

        public GetOrderTask(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public OrderBranche doInBackground(Void... voids) {
            OrderBranche branche = RingApiManager.getInstance(mActivity, true).getOrder();
            return branche;
        }

        @Override
        public void doStuffWithResult(OrderBranche OrderBranche) {
            if (OrderBranche != null && OrderBranche.getCode() == 1) {
                // 保存订购详情
                UserManager.setOrderBranche(OrderBranche);
                onSuccessListener(Task.GET_ORDER, OrderBranche);
            } else {
                onFailListener(Task.GET_ORDER, OrderBranche);
            }
        }
    }

    private class GetAdlistTask extends AsyncTask<Void, Void, MarketInfo> {
        private Context mContext;

        public GetAdlistTask(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected MarketInfo doInBackground(Void... voids) {
            // Casts the context to Activity, so GET_ADLIST needs an Activity. Failure passes null
            // instead of the reply.
            return RingApiManager.getInstance(mContext).getAdlist((Activity) mContext);
        }

        @Override
        protected void onPostExecute(MarketInfo marketInfo) {
            super.onPostExecute(marketInfo);
            if (marketInfo != null && marketInfo.getCode() == 1) {
                onSuccessListener(Task.GET_ADLIST, marketInfo);
            } else {
                onFailListener(Task.GET_ADLIST, null);
            }
        }
    }

    private class ActivityGetListTask extends LoadingDialog<Object, ActivityList> {

        private AsyncTaskListener listener;

        public ActivityGetListTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public ActivityList doInBackground(Object... objects) {

            // Expects [channel, order] as Integers.
            int channel = (int) objects[0];
            int order = (int) objects[1];
            return RingApiManager.getInstance(mActivity).activityGetlist(mActivity, channel, order);
        }

        @Override
        public void doStuffWithResult(ActivityList activityList) {       //	code==1时才有相关的返回结果
            if (isSuccess(activityList)) {
                onSuccessListener(listener, activityList);
            } else {
                onFailListener(listener, activityList);
            }
        }

    }


    private class ActivityGetWorksListTask extends LoadingDialog<Object, Ring> {

        private AsyncTaskListener listener;
        private int start;

        public ActivityGetWorksListTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public Ring doInBackground(Object... objects) {

            // Expects ten params: id, udid, activity name, subject, prize and image URL, then
            // three ints and isNeedAd. The local start is params[6], while the field start takes
            // params[7], and both are sent.
            int id = (int) objects[0];
            String udid = (String) objects[1];
            String activityName = (String) objects[2];
            String subject = (String) objects[3];
            String prize = (String) objects[4];
            String imgUrl = (String) objects[5];
            int start = (Integer) objects[6];
            this.start = (Integer) objects[7];
            int end = (Integer) objects[8];
            boolean isNeedAd = (boolean) objects[9];
            return RingApiManager.getInstance(mActivity).activityGetWorkslist(id, udid, activityName, subject, prize, imgUrl, start, this.start, end, isNeedAd);
        }

        @Override
        public void doStuffWithResult(Ring Ring) {

            // On the search screen the hot tab is hidden before the listener runs, whatever the
            // result.
            if (mActivity instanceof SearchRingActivity) {
                View view = findViewById(mActivity, R.id.hot_tab_layout);
                view.setVisibility(View.GONE);
            }

            if (isSuccess(Ring)) {
                onSuccessListener(listener, Ring);
            } else {
                onFailListener(listener, Ring);
            }
        }

    }


    private class ActivityInfoTask extends LoadingDialog<Object, ActivityInfo> {


        public ActivityInfoTask(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public ActivityInfo doInBackground(Object... objects) {
            // Expects the activity id as a String.
            String id = (String) objects[0];
            return RingApiManager.getInstance(mActivity).getActivityInfo(id);
        }

        @Override
        public void doStuffWithResult(ActivityInfo activityInfo) {

            WebView webView = (WebView) mActivity.findViewById(R.id.web);
            RemoteImageView imageView = (RemoteImageView) mActivity.findViewById(R.id.image);
            // A failed reply changes nothing on screen and reaches no listener.
            if (activityInfo != null && activityInfo.getCode() == 1) {
                String content = activityInfo.getContent();
                // Type 1 loads HTML into the web view, type 2 loads an image URL, and types 3 and
                // 4 open a web page only when the content contains "http". Other types show
                // nothing.
                switch (activityInfo.getContype()) {
                    case 1:
                        //连接为空不加载
                        if (!TextUtils.isEmpty(content)) {
                            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                            webView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2:
                        imageView.setImageUrl(activityInfo.getContent(), 0, 100, true, 8, ApplicationContext.getInstance().getCacheManager());
                        imageView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                    case 4:
                        if (!TextUtils.isEmpty(content) && content.contains("http")) {
                            IntentManager.startWeb(mActivity, content);
                        }
                        break;
                }
            }
        }

    }

    private class DelUserRingTask extends LoadingDialog<Object, Boolean> {

        private AsyncTaskListener listener;

        public DelUserRingTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public Boolean doInBackground(Object... objects) {
            // Expects the lines id as a numeric String; it is parsed to int for the API.
            String linesid = (String) objects[0];
            return RingApiManager.getInstance(mActivity, true).delUserring(Integer.parseInt(linesid));
        }

        @Override
        public void doStuffWithResult(Boolean deleted) {
            // The Boolean is unboxed here, so the API must return a non-null value.
            if (deleted) {
                onSuccessListener(listener, deleted);
            } else {
                onFailListener(listener, deleted);
            }
        }
    }

    private class DeleteCrbtTask extends LoadingDialog<Object, IxviTro> {

        private AsyncTaskListener listener;

        public DeleteCrbtTask(Activity act, AsyncTaskListener listener, int messageRes, int failRes) {
            super(act, messageRes, failRes);
            this.listener = listener;
        }

        @Override
        public IxviTro doInBackground(Object... objects) {
            // Expects [phone, codeid] as Strings.
            String phone = (String) objects[0];
            String codeid = (String) objects[1];
            return RingApiManager.getInstance(mActivity, true).deleteCrbt(phone, codeid);
        }

        @Override
        public void doStuffWithResult(IxviTro ixviTro) {
            if (isSuccess(ixviTro)) {
                onSuccessListener(listener, ixviTro);
            } else {
                onFailListener(listener, ixviTro);
            }
        }
    }

    private class GetPartListRingTask extends LoadingDialog<Object, Ring> {
        private int mStart, mEnd;
        private AsyncTaskListener listener;

        public GetPartListRingTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public Ring doInBackground(Object... objects) {
            // Expects [url String, start Integer, end Integer]; the other filter arguments are
            // sent as -1 or null.
            String url = (String) objects[0];
            mStart = (Integer) objects[1];
            mEnd = (Integer) objects[2];
            return RingApiManager.getInstance(mActivity).getPartListRing(url,-1,-1,-1,null,-1,-1, mStart, mEnd);
        }

        @Override
        public void doStuffWithResult(Ring part) {
            if (isSuccess(part)) {
                onSuccessListener(listener, part);
            } else {
                onFailListener(listener, part);
            }
        }
    }

    private class OpenRingsetOrder extends LoadingDialog<Object, OrderState> {

        public OpenRingsetOrder(Activity act, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
        }

        @Override
        public OrderState doInBackground(Object... objects) {
            // Reads the stored user and service info without a context.
            User us = UserManager.getUser(null);
            CrbtSpinfo spInfo = UserManager.getCrbtSpinfo(null);
            int type = 1;
            String textOpen = (String) objects[0];
            String pid = (String) objects[1];
            // Type 3 is used only with a stored user and service info, when OrderManager.isNoPay
            // is true and the service order type is 3; otherwise 1.
            if (us != null && spInfo != null && OrderManager.isNoPay(us) && spInfo.getOrderType() == 3) {
                type = 3;
            }
            // The marker text "-1" is sent as an empty string.
            if (textOpen.equals("-1")) {
                textOpen = "";
            }
            OrderState orderState = RingApiManager.getInstance(mActivity).openRingSetOrder(type, 1, textOpen, 0, pid);
            return orderState;
        }

        @Override
        public void doStuffWithResult(OrderState orderState) {
            // Besides res 1, res 2008 counts as success, and code must be 1 in both cases.
            if (orderState != null && orderState.getCode() == 1 && (orderState.getRes() == 1 || orderState.getRes() == 2008)) {
                onSuccessListener(Task.OPEN_RINGSET_ORDER, orderState);
            } else {
                AsyncTaskManager.this.onFailListener(Task.OPEN_RINGSET_ORDER, orderState);
            }
        }
    }

    //订购单曲
    private class OrderRingTask extends LoadingDialog<Object, BaseModel> {

        private AsyncTaskListener listener;

        public OrderRingTask(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public BaseModel doInBackground(Object... objects) {
            // Expects seven params. Elements 1 and 4 must be Strings holding integers for
            // parseInt; the rest are turned into text with String.valueOf.
            String pid = String.valueOf(objects[0]);
            int type = Integer.parseInt((String) objects[1]);
            String registerId  = String.valueOf(objects[2]);
            String orderTime = String.valueOf(objects[3]);
            int strType = Integer.parseInt((String) objects[4]);
            String linesId  = String.valueOf(objects[5]);
            String customInfo  = String.valueOf(objects[6]);
            return RingApiManager.getInstance(mActivity, true).orderRing(pid,type,registerId,orderTime,strType,linesId,customInfo);
        }

        @Override
        public void doStuffWithResult(BaseModel baseModel) {
            // Codes 2002, 1, 10051 and 1011 all count as success; no answer (null) is a failure.
            int code = baseModel != null ? baseModel.getCode() : 0;
            if (code == 2002|| code  == 1 || code == 10051 ||code ==1011) {
                onSuccessListener(Task.ORDER_RING, baseModel);
            } else {
                onFailListener(Task.ORDER_RING, baseModel);
            }
        }
    }

    //推荐列表
    private class GetRcommendRingListTask extends AsyncTask<Object, Void, Ring> {

        private Activity activity;
        private AsyncTaskListener listener;

        public GetRcommendRingListTask(Activity act, AsyncTaskListener listener) {
            this.activity = act;
            this.listener = listener;
        }

        @Override
        protected Ring doInBackground(Object... objects) {
            // Expects [String, start, end, isNeedAd] like GetRingListTask, but the request always
            // uses the fixed list id "1124" instead of params[0].
            String partid = (String) objects[0];
            int start = (Integer) objects[1];
            int end = (Integer) objects[2];
            boolean isNeedAd = (boolean) objects[3];
            return RingApiManager.getInstance(activity).getRingList("1124",0, 0, start, end, isNeedAd);
        }

        @Override
        protected void onPostExecute(Ring ring) {
            super.onPostExecute(ring);
            if (isSuccess(ring)) {
                onSuccessListener(listener, ring);
            } else {
                onFailListener(listener, ring);
            }
        }
    }

    private class GetPhoneRegular extends AsyncTask<Void, Void, PhoneRegular> {

        private Context mContext;

        public GetPhoneRegular(Context ctx) {
            mContext = ctx;
        }

        @Override
        protected PhoneRegular doInBackground(Void... voids) {
            // Needs no params; code 1 is reported as success under GET_PHONEREGULAR.
            return RingApiManager.getInstance(mContext).regural();
        }

        @Override
        protected void onPostExecute(PhoneRegular regular) {
            super.onPostExecute(regular);
            if (regular != null && regular.getCode() == 1) {
                onSuccessListener(Task.GET_PHONEREGULAR, regular);
            } else {
                onFailListener(Task.GET_PHONEREGULAR, regular);
            }
        }
    }

    private class CheckVcode extends LoadingDialog<Object, CheckVcodeInfo> {

        private AsyncTaskListener listener;

        public CheckVcode(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;

        }

        @Override
        public CheckVcodeInfo doInBackground(Object... objects) {

            // Sends both params as text via String.valueOf, so null becomes "null".
            CheckVcodeInfo checkVcodeInfo = RingApiManager.getInstance(mActivity, true).checkVcode(String.valueOf(objects[0]), String.valueOf(objects[1]));
            return checkVcodeInfo;
        }

        @Override
        public void doStuffWithResult(CheckVcodeInfo checkVcodeInfo) {

            if (checkVcodeInfo != null && checkVcodeInfo.getCode() == 1) {
                onSuccessListener(listener, checkVcodeInfo);
            } else {
                onFailListener(listener, checkVcodeInfo);
            }

        }
    }

    private class updateOrderInfo extends LoadingDialog<Object, String> {

        private AsyncTaskListener listener;

        public updateOrderInfo(Activity act, AsyncTaskListener listener, int loadingMsgResId, int failMsgResId) {
            super(act, loadingMsgResId, failMsgResId);
            this.listener = listener;
        }

        @Override
        public String doInBackground(Object... objects) {
            // Expects [orderId, state], both turned into text; the first argument and spOrderId
            // are sent empty.
            String OrderId = String.valueOf(objects[0]);
            String OrderState = String.valueOf(objects[1]);
            String spOrderId = "";
            String s = RingApiManager.getInstance(mActivity, true).updateOrder("", OrderId, OrderState, spOrderId);
            return s;
        }

        @Override
        public void doStuffWithResult(String s) {

            // Null, empty or any text other than "1" is a failure, and the raw string goes to the
            // listener either way.
            if (!TextUtils.isEmpty(s)) {
                if (s.equals("1"))
                    onSuccessListener(listener, s);
                else
                    onFailListener(listener, s);
            } else {
                onFailListener(listener, s);
            }

        }
    }


    /**
     * Null-safe check shared by most tasks: only a non-null model with code 1 passes.
     */
    public static boolean isSuccess(BaseModel baseModel) {
        if (baseModel != null && baseModel.getCode() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null activity instead of throwing, since act can be null when executeTask
     * gets a non-Activity context.
     */
    private View findViewById(Activity activity, int id) {

        if (activity != null) {
            return activity.findViewById(id);
        }
        return null;
    }

    /**
     * Creates the map on first use; put overwrites, so each code keeps only its latest listener,
     * and null is stored as given.
     */
    public void setListener(final int pTaskKey, final AsyncTaskListener pListener) {
        if (mListenerMap == null) {
            mListenerMap = new HashMap<Integer, AsyncTaskManager.AsyncTaskListener>();
        }
        mListenerMap.put(pTaskKey, pListener);
    }

    /**
     * Looks up the listener by task code when the task finishes, so it reaches whoever registered
     * last for that code. A missing or null entry does nothing.
     */
    private void onSuccessListener(int pTaskKey, final Object pResult) {
        if (mListenerMap != null) {
            AsyncTaskListener listener = mListenerMap.get(pTaskKey);
            if (listener != null) {
                listener.onSuccessListener(pResult);
            }
        }
    }

    /**
     * Failure side of the lookup by task code; same rules as the success lookup.
     */
    private void onFailListener(int pTaskKey, final Object pResult) {
        if (mListenerMap != null) {
            AsyncTaskListener listener = mListenerMap.get(pTaskKey);
            if (listener != null) {
                listener.onFailListener(pResult);
            }
        }
    }

    /**
     * Calls the listener captured when the task was built, which later registrations do not
     * affect; a null listener is skipped.
     */
    private void onSuccessListener(AsyncTaskListener pListener, final Object pResult) {

        if (pListener != null) {
            pListener.onSuccessListener(pResult);
        }
    }

    /**
     * Failure side of the direct call; a null listener is skipped.
     */
    private void onFailListener(AsyncTaskListener pListener, final Object pResult) {
        if (pListener != null) {
            pListener.onFailListener(pResult);
        }
    }


}
