/*
 * Tests UserLimitManager's per-item use counters against a limit config that is parsed as a server
 * reply would be. setLimits wraps item objects in a code/msg/list reply, parses it with
 * RingFunctions.getUserLimitConfig, keeps the raw JSON on the config and installs it in UiCommon.
 * user builds a User with only the two fields that the limits and OrderCheckTest depend on.
 */
package com.ixvitro.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.torvira.api.RingFunctions;
import com.torvira.api.bean.User;
import com.torvira.api.bean.UserLimitConfig;
import com.ixvitro.util.UiCommon;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserLimitManagerTest {

    static void setLimits(Context context, String items) throws Exception {
        String json = "{\"code\":1,\"msg\":\"\",\"list\":[" + items + "]}";
        UserLimitConfig config = RingFunctions.getUserLimitConfig(new JSONObject(json));
        config.setJson(json);
        UiCommon.INSTANCE.setUserLimitConfig(context, config);
    }

    static User user(boolean trueMobile, int orderState) {
        User user = new User();
        user.istruemobile = trueMobile;
        user.orderState = orderState;
        return user;
    }

    @Test
    public void countersReachTheItemLimitOrTheGenericItem7ButNotForPaidMembers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        setLimits(context, "{\"ulcid\":8,\"ulcnum\":2,\"ulcoperating\":3},{\"ulcid\":7,\"ulcnum\":1,\"ulcoperating\":0}");
        UserManager.setUser(user(true, 0));

        // limit counts no use here: it takes two addCountToLimit calls for item 8 to reach its
        // ulcnum of 2.
        assertFalse(UserLimitManager.limit(context, 8));
        UserLimitManager.addCountToLimit(context, 8);
        assertFalse(UserLimitManager.isLimit(context, 8));
        UserLimitManager.addCountToLimit(context, 8);
        assertTrue(UserLimitManager.isLimit(context, 8));
        // getLimitNum gives 2 whether the third argument is 2 or 4, so the configured ulcnum
        // decides.
        assertEquals(2, UserLimitManager.getLimitNum(context, 8, 2));
        assertEquals(2, UserLimitManager.getLimitNum(context, 8, 4));
        // ulcoperating is read back from the parsed item as configured.
        assertEquals(3, UserLimitManager.getUserLimitMap().get(8).getUlcoperating());

        // no config of its own: item 10 takes item 7's limit of 1
        assertFalse(UserLimitManager.isLimit(context, 10));
        UserLimitManager.addCountToLimit(context, 10);
        assertTrue(UserLimitManager.isLimit(context, 10));

        // The counters are unchanged, yet with orderState 2 item 8 is no longer limited.
        UserManager.setUser(user(true, 2));
        assertFalse(UserLimitManager.isLimit(context, 8));
    }

    @Test
    public void noConfigMeansNoLimit() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // An empty list installs a config with no items at all, not even item 7 to fall back on,
        // so a counted item 9 isn't limited.
        setLimits(context, "");
        UserManager.setUser(user(true, 0));
        UserLimitManager.addCountToLimit(context, 9);
        assertFalse(UserLimitManager.limit(context, 9));
    }
}
