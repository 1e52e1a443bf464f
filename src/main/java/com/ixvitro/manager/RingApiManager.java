/*
 * Wraps a shared GetApi client as a process-wide singleton and forwards each app request to it,
 * mostly with arguments unchanged. getInstance must be called before any other method: it builds
 * and configures the client once (or again when asked to reinitialize), warns the user about
 * missing or Wi-Fi-only connectivity, and records the calling context. A few methods add local
 * data before delegating, such as screen size, app version, the stored sign-in token, config
 * times, or file size and duration for uploads. That recorded context is read by checkin,
 * getPartList and uploadUserRing, so those use whichever context the most recent getInstance call
 * supplied.
 */
package com.ixvitro.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.torvira.api.GetApi;
import com.torvira.api.GetApiImpl;
import com.torvira.api.bean.ActivityInfo;
import com.torvira.api.bean.ActivityList;
import com.torvira.api.bean.BaseModel;
import com.torvira.api.bean.CheckVcodeInfo;
import com.torvira.api.bean.Checkin;
import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.GoodsInfo;
import com.torvira.api.bean.IndexContent;
import com.torvira.api.bean.Lines;
import com.torvira.api.bean.LinesClass;
import com.torvira.api.bean.LinesShow;
import com.torvira.api.bean.MarketInfo;
import com.torvira.api.bean.Message;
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
import com.torvira.api.bean.RingUpload;
import com.torvira.api.bean.RingUrl;
import com.torvira.api.bean.SearchEngine;
import com.torvira.api.bean.User;
import com.torvira.api.bean.UserLimitConfig;
import com.torvira.api.bean.VCode;
import com.torvira.comm.APNMgr;
import com.torvira.comm.BaseCommon;
import com.torvira.comm.bean.AppConfig;
import com.ixvitro.ApplicationContext;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.util.UiCommon;
import com.ixvitro.utils.DateUtil;
import com.ixvitro.utils.NetWorkUtil;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.util.Date;

@SuppressLint("NewApi")
public class RingApiManager {
    /**
     * Single shared instance; it is created on the first getInstance call and then returned every
     * time.
     */
    private static RingApiManager manager;

    /**
     * Shared client that every instance method delegates to; it stays null until getInstance runs,
     * so calling a method before that throws NullPointerException.
     */
    private static GetApi api;

    /**
     * Replaced on every getInstance call, so methods that read it get the context of the latest
     * caller, not the one that obtained the instance.
     */
    private static Context context;

    /**
     * Passed as the last argument of ApiInitialization each time the client is configured.
     */
    public static final int VERSION = 40;

    /**
     * Same as getInstance(mContext, false): the client is configured only if it does not yet
     * exist.
     */
    public static RingApiManager getInstance(Context mContext) {

        return RingApiManager.getInstance(mContext, false);
    }

    public static final String ACCESS_TOKEN = "access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String TOKEN_TIME = "token_time";

    /**
     * Synchronized so two first-time callers cannot both create or configure the client.
     * Connectivity warnings run on every call, but the client is configured only on the first call
     * or when reinitialize is true. The instance is returned even when there is no network.
     */
    public static synchronized RingApiManager getInstance(final Context context,
            boolean reinitialize) {
        // The no-network dialog needs an Activity so it can post to the UI thread; other context
        // types skip the warning.
        if (APNMgr.INSTANCE != null && context != null) {
            boolean is3gNetWork = APNMgr.INSTANCE.is3GNetwork(context);
            boolean isWifiOn = APNMgr.INSTANCE.isWifiAvailable(context);

            if (!is3gNetWork && !isWifiOn && context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the dialog if one is already centred on screen, so repeated calls
                        // while offline do not stack dialogs.
                        if (!DialogUtil.centerIsShowing()) {
                            DialogUtil.affirmDialog(context, null,
                                    context.getString(R.string.no_net),
                                    R.string.check_set,
                                    new android.view.View.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                android.view.View v) {
                                            AppManager.toCheckSet(context);
                                        }

                                    });

                        }
                    }
                });
            }
        }
        String baseUrl = "http://backend.example:8808/ringsetclientv3/phone.htm?";

        // The alternate endpoint replaces the default only when both conditions hold. The URL is
        // used only when the client is configured below, so a change of network after that has no
        // effect until a reinitialize.
        if (AppManager.isLianTong() && NetWorkUtil.isWap(context)) {
            baseUrl = "http://203.0.113.10:8808/clientv3/phone.htm?";
        }
        // With reinitialize true, the existing GetApiImpl is kept and only given new parameters,
        // such as a user id that appeared after login.
        if (api == null || reinitialize) {
            if (api == null) {
                api = new GetApiImpl();
            }
            User user;
            // A reinitialize reads the user through the given context, while the first plain setup
            // passes null to UserManager.getUser.
            if (reinitialize) {
                user = UserManager.getUser(context);
            } else {
                user = UserManager.getUser(null);
            }
            // If no user is found, an empty user id is sent.
            String userId = "";

            if (user != null) {
                userId = user.getUid();
            }
            int net;
            // net is 2 on a WAP connection and 1 on any other connection.
            if (NetWorkUtil.isWap(context)) {
                net = 2;
            } else {
                net = 1;
            }
            // Combines the two ids as "imei@sim"; String.valueOf turns a null IMEI into the text
            // "null" instead of throwing.
            String regInfo = new StringBuilder(String.valueOf(RingManager.getImei(context))).append("@").append(RingManager.getSim(context)).toString();

            api.ApiInitialization(baseUrl,
                    0,
                    "YOUR_APP_SECRET",
                    regInfo,
                    userId,
                    Integer.valueOf("3"),
                    net,
                    VERSION);
        }

        if (manager == null) {
            manager = new RingApiManager();
        }
        // When the config forbids mobile data and Wi-Fi is off, an Activity caller sees a toast.
        // The manager is still returned, so requests are not blocked here.
        if (!ApplicationContext.getInstance().getConfigManager().getConfig()
                .isUse3G() && !APNMgr.INSTANCE.isWifiAvailable(context)) {
            if (context instanceof Activity) {

                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AppManager.makeText(context, R.string.only_wifi);
                    }
                });

            }
        }
        RingApiManager.context = context;
        return manager;
    }

    public User Login(int type, String uid, int isbinding) {
        return api.Login(type, uid, isbinding);
    }

    public Ring activityGetWorkslist(int type, String sort, String keyword,
            String category, String row, String col, int page, int rows,
            int isDown, boolean isDetail) {
        return api.activityWorksGetlist(type, sort, keyword, category, row, col,
                page, rows, isDown, isDetail);
    }

    /**
     * Screen size is read from the Activity given here, not the stored context, and is passed
     * height first.
     */
    public ActivityList activityGetlist(Activity context, int page, int rows) {
        int displayWidth = UiCommon.getMetrics(context).widthPixels;
        int displayHeight = UiCommon.getMetrics(context).heightPixels;
        return api.activityGetlist(displayHeight, displayWidth, page, rows);
    }

    public Integer applauLines(int ringId) {

        return api.applauLines(ringId);
    }

    public CheckVcodeInfo checkVcode(String phoneNumber, String code) {
        return api.checkVcode(phoneNumber, code);
    }

    /**
     * Sends the app version, the stored social token and the config time window to the check-in
     * call. Any exception is caught and printed, so a failed call returns null the same way an
     * empty response does.
     */
    public Checkin checkin() {
        AppConfig config = ApplicationContext.getInstance().getConfigManager()
                .getConfig();
        Date startTime = config.getStartTime();
        Date endTime = config.getEndTime();
        // With no last start time recorded, the end time is never sent; only the start time can be
        // non-empty.
        if (config.getLastStartTime() == null) {
            endTime = null;
        }
        // Times that are absent go as empty strings, never as null.
        String lastStartStr = "";
        String lastEndStr = "";
        if (startTime != null) {
            lastStartStr = DateUtil.formatDate(startTime);
        }
        if (endTime != null) {
            lastEndStr = DateUtil.formatDate(endTime);
        }
        String currentVersion = BaseCommon.INSTANCE.getVersion(context);

        // Uses an empty token when there is no last-login info or its token is null.
        String token = "";
        if (ApplicationContext.getInstance().getWeiboManager()
                .getLastLoginUserInfo() != null) {
            token = ApplicationContext.getInstance().getWeiboManager()
                    .getLastLoginUserInfo().getToken() == null ? "" : ApplicationContext
                    .getInstance().getWeiboManager().getLastLoginUserInfo()
                    .getToken();
        }
        Checkin checkIn = null;
        try {
            checkIn = api.checkin(currentVersion, token, lastStartStr,
                    lastEndStr, "-1", 0);
            // A null result with no last start time clears the config start time, so the next
            // check-in sends no start time either.
            if (checkIn == null) {
                if (config.getLastStartTime() == null) {
                    config.setStartTime(null);
                }
            }

        } catch (NumberFormatException e) {

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkIn;
    }

    public LinesShow creatLinesShow(String id, String content) {
        return api.creatLinesShow(id, content);
    }

    public Order createOrder(int productId, int quantity, int productType,
            int orderChannel, String orderMobile, String orderIMSI,
            String orderOpen) {
        return api.createOrder(productId, quantity, productType, orderChannel,
                orderMobile, orderIMSI, orderOpen);
    }

    public boolean delUserring(int ringId) {

        return api.delUserring(ringId);
    }

    public IxviTro deleteCrbt(String uid, String phoneNumber) {
        return api.delCrbt(uid, phoneNumber, 1);
    }

    /**
     * Only the contact and app version are filled; the other feedback fields are sent as empty
     * strings.
     */
    public BaseModel feedBack(Context context, String contact) {
        String currentVersion = BaseCommon.INSTANCE.getVersion(context);
        return api.feedback("", contact, "", currentVersion, "");
    }

    public ActivityInfo getActivityInfo(String id) {
        return api.getActivityInfo(id);
    }

    /**
     * Screen width and height are sent as decimal strings, for example "1080" and "1920".
     */
    public MarketInfo getAdlist(Activity context) {
        String width = String.valueOf(AppManager.getMetrics(context).widthPixels);
        String height = String.valueOf(AppManager.getMetrics(context).heightPixels);
        return api.getAdlist(width, height);
    }

    public Ring getCrbtList(String uid, String mobile, int version) {

        return api.getCrbtList(uid, mobile, version);

    }

    public CrbtSpinfo getCrbtSpinfo() {
        return api.getCrbtSpinfo();
    }

    public RingUrl getFileUrlList(String filename, int sourceType) {
        return api.getFileUrlList(filename, sourceType);
    }

    public GoodsInfo getGoodsInfo(int goodsId) {
        return api.getGoodsinfo(goodsId);
    }

    public IndexContent getIndexContent() {
        return api.getIndexContent();
    }

    public String getInformation(String id) {
        return api.getInformation(id);
    }

    public LinesClass getLinesClassList(int page, int rows) {
        return api.getLinesClassList(page, rows);
    }

    public Lines getLinesList(int id, int page, int rows) {
        return api.getLinesList(id, page, rows);
    }

    public LinesShow getLinesShowList(String id, int page, int rows) {
        return api.getLinesShowList(id, page, rows);
    }

    /**
     * Returns null without a request when there is no user. The uid comes from
     * UserManager.getUserId(), not from the fetched User object.
     */
    public Message getMessage(Context context, String datetime) {
        Message info = null;
        User user = UserManager.getUser(context);
        if (user != null) {
            String uid = UserManager.getUserId();
            Log.d("datetime", TextUtils.isEmpty(datetime) ? "null" : datetime);
            info = api.getMessage("-1", "2", uid, datetime);

        }
        return info;
    }

    public OrderBranche getOrder() {
        return api.getOrder();
    }

    /**
     * Casts the context stored by getInstance to Activity, so the latest getInstance caller must
     * have been an Activity or this throws ClassCastException.
     */
    public Part getPartList(int categoryId, int page, int rows,
            boolean isDetial) {
        int displayWidth = AppManager.getMetrics((Activity) context).widthPixels;
        int displayHeight = AppManager.getMetrics((Activity) context).heightPixels;
        return api.getPartList(categoryId, displayHeight, displayWidth, page,
                rows, isDetial);
    }

    public Ring getPartListRing(String categoryId, int page, int rows, int type,
            String sort, int sequence, int minQuality, int minDuration,
            int maxDuration) {
        // The trailing argument is always false here, whereas getRingList lets the caller choose
        // it.
        return api.getPartListRing(categoryId, page, rows, type, sort, sequence,
                minQuality, minDuration, maxDuration, false);
    }

    public Phonebyimsi getPhoneByImsi(String imsi, String imei, int isAuth,
            int isClient, int getContacts) {
        return api.getPhoneByImsi(imsi, imei, isAuth, isClient, getContacts);

    }

    public Recommend getRecommendList(String appId, int page, int rows) {

        // The last argument is always true.
        return api.getRecommend(appId, page, rows, true);
    }

    public Ring getRingList(String fileName, int page, int rows, int type,
            int order, boolean isDetial) {

        return api.getRingList(fileName, page, rows, type, order, isDetial);
    }

    public SearchEngine getSearchEngineList() {
        return api.getSearchEngineList();
    }

    public CrbtState getUserCrbtState() {
        return api.getUserCrbtState();
    }

    public UserLimitConfig getUserLimitConfig() {
        return api.getUserLimitConfig();
    }

    public OrderState getUserOrderState() {
        return api.getUserOrderState();
    }

    public Ring getUserRingList(int page, int rows) {
        return api.getUserRingList(page, rows);
    }

    public BaseModel noticeOther(String uid, String duid, String strphone,
            String scontent, String name, String content, String remark) {
        return api.noticeOther(uid, duid, strphone, scontent, name, content,
                remark);
    }

    public OpenCrbt openCrbt(int orderType, String mobile, String imsi) {
        return api.openCrbt(orderType, mobile, imsi);
    }

    public OrderState openRingSetOrder(int productId, int quantity,
            String orderMobile, int orderChannel, String orderIMSI) {
        return api.openRingsetOrder(productId, quantity, orderMobile,
                orderChannel, orderIMSI);
    }

    public BaseModel orderRing(String ringId, int orderType, String reciveTel,
            String actTel, int isPrepare, String remark, String duid) {
        return api.orderRing(ringId, orderType, reciveTel, actTel, isPrepare,
                remark, duid);
    }

    /**
     * Nothing is sent when betime is null or empty; entime is passed through as given.
     */
    public void recordPointUpload(Context context, String betime, String entime) {
        String model = Build.MODEL;
        String version = BaseCommon.INSTANCE.getVersion(context);
        if (!TextUtils.isEmpty(betime))
            api.recordPointUpload(model, version, betime, entime);
    }

    public PhoneRegular regural() {
        return api.getPhoneRegular();
    }

    public Ring search(String filename, int page, int rows) {
        return api.search(filename, page, rows);
    }

    public Ring searchTopRing(int page, int rows) {
        return api.searchTopRing(page, rows);
    }

    public VCode sendVCode(String phoneNumber, int type) {
        return api.sendVCode(phoneNumber, type);
    }

    public IxviTro setCrbtNew(String uid, String ringId, int setId,
            int activeObject, String phoneNumber, int activeMode, int duration,
            boolean setPri) {
        return api.setUserCrbtNew(uid, ringId, setId, activeObject,
                phoneNumber, activeMode, duration, setPri);
    }

    public User setUserInfo(String uid, String nickName, String sign,
            int gender, int age, String address, String headpic_url) {
        return api.setUserInfo(uid, nickName, sign, gender, age, address,
                headpic_url);
    }

    public OrderState unsubscribeRingsetOrder(int productId) {
        return api.unsubscribeRingsetOrder(productId);
    }

    public String updateOrder(String orderId, String status,
            String transactionId, String signature) {
        return api.updateOrder(orderId, status, transactionId, signature);
    }

    /**
     * The local file at info.getPlayurl() supplies the duration and size, so that path must be a
     * readable file. The duration is read through the stored context.
     */
    public RingUpload uploadUserRing(String path, Ring.RingInfo info, int isDown,
            int source, int priv) {
        return api.uploadUserring(path, isDown,
                info.getTrack(),
                source,
                info.getSourceId(),
                info.getSynopsis() != null ? info.getSynopsis().getSInfo() : "",
                (int) (PlayRingManager.getDuration(RingApiManager.context, info.getPlayurl()) / 1000L),
                (int) (new File(info.getPlayurl()).length() / 1024L),
                0, priv, "");
    }

    public BaseModel userBinding(String strphone, String verify, int bind) {
        return api.userBinding(strphone, verify, bind, 0);
    }

    public OrderState userPrepaid(String orderMobile, int orderValue) {
        return api.userPrepaid(orderMobile, orderValue);
    }
}
