/*
 * Decides whether a free user has used up an item's monthly quota. isLimit skips the check for any
 * user that OrderManager.isPayInterim accepts. It then takes the limit from the server config map,
 * falling back to item 7, and compares it with a counter stored under a key that includes the
 * current year and month. Counters therefore start again each month without ever being cleared.
 * limit() also stores the context and item in static fields that getLimitText reads later, so it
 * must run before the text is requested.
 */
package com.ixvitro.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvira.api.bean.User;
import com.torvira.api.bean.UserLimitConfig;
import com.torvira.api.bean.UserLimitConfigItem;
import com.ixvitro.ApplicationContext;
import com.ixvitro.util.UiCommon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Free-use quota per item (7 generic, 8 call ring, 9 CRBT, 10 SMS ring): the limits come from the
 * server config (UiCommon, prefs "config"), the counters are kept per month in prefs "userlimit".
 * Paid members (order state 2/3) are not limited.
 */
public class UserLimitManager {

    /**
     * Application context from the last limit or getItem call; getUserLimitMap uses it and falls
     * back to the application instance while it is unset.
     */
    private static Context mContext;
    private static int mItemId;

    /** Readies the check that follows for this item; true when its quota is used up. */
    public static boolean limit(Context context, int itemId) {
        mContext = context.getApplicationContext();
        mItemId = itemId;
        return isLimit(context, itemId);
    }

    public static boolean isLimit(Context context, int itemId) {
        User user = UserManager.getUser(context);
        if (user != null && OrderManager.isPayInterim(user)) {
            return false;
        }
        UserLimitConfigItem item = getItem(context, itemId);
        // When there is no config item for the id or for 7, the item is null and nothing is
        // limited. Example: with a limit of 3 and two uses this month, 2 >= 3 is false; after the
        // third addCountToLimit the check becomes true.
        return item != null && getCount(context, itemId) >= item.getUlcnum();
    }

    public static Map<Integer, UserLimitConfigItem> getUserLimitMap() {
        Map<Integer, UserLimitConfigItem> map = new HashMap<Integer, UserLimitConfigItem>();
        Context context = mContext != null ? mContext : ApplicationContext.getInstance();
        UserLimitConfig config = context == null ? null : UiCommon.INSTANCE.getUserLimitConfig(context);
        if (config != null) {
            for (UserLimitConfigItem item : config.getItems()) {
                map.put(item.getUlcid(), item);
            }
        }
        return map;
    }

    public static void addCountToLimit(Context context, int itemId) {
        // Read, then write one higher, to the current month's key, so the first use in a new month
        // stores 1.
        getPrefs(context).edit().putInt(key(itemId), getCount(context, itemId) + 1).commit();
    }

    /** which 2: the item's limit; otherwise: how many were used this month */
    public static int getLimitNum(Context context, int itemId, int which) {
        if (which == 2) {
            UserLimitConfigItem item = getItem(context, itemId);
            return item == null ? 0 : item.getUlcnum();
        }
        return getCount(context, itemId);
    }

    /** Upgrade-page prompt for the item last checked by limit(), when its quota is used up. */
    public static String getLimitText() {
        if (mContext == null || !isLimit(mContext, mItemId)) {
            return "";
        }
        // Items 9 and 10 have their own codes; every other id, including 7 and 8, uses the
        // call-limit code.
        String code = mItemId == 9 ? OrderManager.Code.UPGRADE_ACCOUNT_CRBT_LIMIT
                : mItemId == 10 ? OrderManager.Code.UPGRADE_ACCOUNT_MSG_LIMIT
                : OrderManager.Code.UPGRADE_ACCOUNT_CALL_LIMIT;
        String text = OrderManager.getInformation(mContext, code);
        return text == null ? "" : text;
    }

    /** the item's own config, else the generic item 7 */
    private static UserLimitConfigItem getItem(Context context, int itemId) {
        mContext = context.getApplicationContext();
        Map<Integer, UserLimitConfigItem> map = getUserLimitMap();
        // When the map holds neither itemId nor 7, map.get(7) returns null.
        return map.containsKey(itemId) ? map.get(itemId) : map.get(7);
    }

    private static int getCount(Context context, int itemId) {
        return getPrefs(context).getInt(key(itemId), 0);
    }

    private static String key(int itemId) {
        // The key is count_, the item id, an underscore and the six digits of the current year and
        // month, so each month gets a fresh counter.
        return "count_" + itemId + "_" + new SimpleDateFormat("yyyyMM").format(new Date());
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("userlimit", Context.MODE_PRIVATE);
    }
}
