/*
 * Checks how OrderManager.check, for an action type, either lets the caller go on (the listener's
 * onFinish), opens OrderGroupActivity with that type, or only shows a toast. setUp installs an
 * unpaid user with a verified number, an empty spinfo and state, and a limit of one use for item
 * 8. check() makes the call and polls the main looper until one of the three outcomes appears.
 */
package com.ixvitro.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.torvira.api.bean.CrbtSpinfo;
import com.torvira.api.bean.CrbtState;
import com.torvira.api.bean.Order;
import com.ixvitro.activities.order.OrderGroupActivity;
import com.ixvitro.xuanling.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** OrderManager.check -> OrderCheckThread -> OrderCheckRunnable on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class OrderCheckTest {

    private Activity activity;
    /**
     * Counts onFinish calls across a test. It is the only sign of the outcome that lets the caller
     * go on.
     */
    private int finished;
    private final OrderManager.OrderCheckListener listener = new OrderManager.OrderCheckListener() {
        @Override
        public void onFinish() {
            finished++;
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Item 8 allows one use, and the first test shows action 5 is gated by its counter.
        UserLimitManagerTest.setLimits(activity, "{\"ulcid\":8,\"ulcnum\":1,\"ulcoperating\":0}");
        UserManager.setUser(UserLimitManagerTest.user(true, 0));
        UserManager.setCrbtSpinfo(new CrbtSpinfo());
        UserManager.setCrbtState(new CrbtState());
    }

    /** runs the check and waits for its outcome: the started screen, or null */
    private Intent check(int action) throws Exception {
        // The snapshot lets a new onFinish be detected even after earlier ones.
        int before = finished;
        ShadowToast.reset();
        OrderManager.check(activity, action, listener);
        // Up to 200 rounds of 10 ms. Returns the started intent, or null when the outcome was
        // onFinish or a toast, and also null on timeout.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null || finished != before || ShadowToast.getLatestToast() != null) {
                return started;
            }
            Thread.sleep(10);
        }
        return null;
    }

    @Test
    public void unpaidUserSetsCallRingsUntilTheQuotaIsUsedThenIsSentToOrderAndUnpaidBillingChangesNothing()
            throws Exception {
        assertNull(check(5));
        assertEquals(1, finished);

        // One use reaches the limit of 1, so the same check now opens the order screen with type 5
        // and doesn't call onFinish.
        UserLimitManager.addCountToLimit(activity, 8);
        Intent order = check(5);
        assertEquals(OrderGroupActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(5, order.getIntExtra("type", 0));
        assertEquals(1, finished);

        // A payment with an empty Order fails: it toasts managers_pay_fail and leaves orderState
        // at 0, so the user is still sent to order.
        InterfaceStatueManager.mmPay(activity, new Order(), UserManager.getCrbtState(activity));
        assertEquals(activity.getString(R.string.managers_pay_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, UserManager.getUser(activity).getOrderState());
        assertEquals(OrderGroupActivity.class.getName(), check(5).getComponent().getClassName());

        // With orderState 2 the check passes despite the used quota, and onFinish runs a second
        // time.
        UserManager.getUser(activity).setOrderState(2);
        assertNull(check(5));
        assertEquals(2, finished);
    }

    @Test
    public void crbtNeedsOpenCrbtAndUnverifiedNumberGoesToNumberCheck() throws Exception {
        CrbtSpinfo spinfo = new CrbtSpinfo();
        // With isdiy set, action 7 is sent to the order screen with type 7.
        spinfo.isdiy = true;
        UserManager.setCrbtSpinfo(spinfo);
        assertEquals(7, check(7).getIntExtra("type", 0));

        // A number that isn't verified sends action 1 to order with type 1. Neither case calls
        // onFinish.
        UserManager.setUser(UserLimitManagerTest.user(false, 0));
        assertEquals(1, check(1).getIntExtra("type", 0));
        assertEquals(0, finished);
    }

    @Test
    public void missingSessionOnlyToasts() throws Exception {
        // Without a CrbtState the check stops at the str_server_exption toast, opening nothing and
        // not calling the listener.
        UserManager.setCrbtState(null);
        assertNull(check(5));
        assertEquals(activity.getString(R.string.str_server_exption), ShadowToast.getTextOfLatestToast());
        assertEquals(0, finished);
    }
}
