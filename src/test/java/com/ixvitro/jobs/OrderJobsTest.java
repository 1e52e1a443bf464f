/*
 * Drives the membership and ordering screens under Robolectric against RingService and MMBilling,
 * and checks the toasts, started intents and order state that each path leaves. Each test first
 * calls start, which signs in through AppStartTest and polls until both the user and the crbt SP
 * info are loaded. It then opens a screen, clicks its controls, and uses next, toast or idle to
 * pump the main looper until the expected result appears. OrderGroupActivity pages are built from
 * the intent the previous screen started, and affirm must resync Robolectric's current-activity
 * field before every confirm click.
 */
package com.ixvitro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.robolectric.RuntimeEnvironment;

import com.torvira.api.bean.ActivityInfo;
import com.ixvitro.activities.AppStartTest;
import com.ixvitro.activities.MainActivity;
import com.ixvitro.activities.OpenCrbtActivity;
import com.ixvitro.activities.OpenVipAndCrbtActivity;
import com.ixvitro.activities.VipServiceActivity;
import com.ixvitro.activities.WoCenterActivity;
import com.ixvitro.activities.order.OpenBizActivity;
import com.ixvitro.activities.order.OrderActivity;
import com.ixvitro.activities.order.OrderGroupActivity;
import com.ixvitro.manager.RingApiManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.utils.CryptoUtil;
import com.ixvitro.stub.ringservice.RingService;
import com.ixvitro.xuanling.R;
import com.mm.pay.MMBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Membership and ordering: the billing stand-in answers unpaid / not opened. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = OrderJobsTest.NoSdkSandbox.class)
public class OrderJobsTest {

    /**
     * Waits for the app's pending background tasks, so late callbacks finish before the next test
     * starts.
     */
    @After
    public void tearDown() throws Exception {
        AppStartTest.waitForTasks();
    }

    @Before
    public void setUp() throws Exception {
        // Tests call RingService.start() again to reach its test hooks (setPaid, setOpened,
        // sentCode, user), so the service is started here before any login runs.
        RingService.start();
        // Clears the recorded toasts so that toast() only sees what this test shows.
        ShadowToast.reset();
    }

    /** starts the app signed in with the given number (or by SIM with null) and waits for the login */
    static MainActivity start(String mobile) throws Exception {
        // A null mobile leaves the stored preference untouched, so the login falls back to the SIM
        // values that phone() set.
        if (mobile != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("Mobile", Context.MODE_PRIVATE).edit()
                    .putString("mobile", mobile).commit();
        }
        // Clearing both cached objects makes the wait below see only this start's login and not
        // one left from earlier.
        UserManager.setUser(null);
        UserManager.setCrbtSpinfo(null);
        MainActivity main = AppStartTest.startApp(null);
        // Polls up to 200 idle rounds (each drains the looper and sleeps 100 ms, about 20 s) until
        // both the user and the crbt SP info are filled in; only the user is asserted afterwards.
        for (int i = 0; i < 200 && (UserManager.getUser(null) == null || UserManager.getCrbtSpinfo(null) == null); i++) {
            idle();
        }
        assertNotNull(UserManager.getUser(null));
        return main;
    }

    /** ActivityGroup pages start through ActivityThread, whose SDK-sandbox check Robolectric cannot answer */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSdkSandbox {
        /**
         * Answering false treats every intent as an ordinary activity launch, so ActivityThread
         * goes on to create the ActivityGroup's pages.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** The phone's own IMEI and SIM, read alike by every screen (Robolectric gives each context its own TelephonyManager) */
    static void phone(final String imei, final String imsi) {
        // The application's TelephonyManager is set first, and RingApiManager.getInstance is
        // called after it, so the manager is built while the chosen IMEI and IMSI are in place.
        Application app = RuntimeEnvironment.getApplication();
        sim(app, imei, imsi);
        RingApiManager.getInstance(app, true);
        // Each activity gets its own TelephonyManager, so the same values are copied onto every
        // activity just before it is created; only onActivityPreCreated does any work.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPreCreated(Activity activity, Bundle state) {
                sim(activity, imei, imsi);
            }

            public void onActivityCreated(Activity activity, Bundle state) { }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
    }

    private static void sim(Context context, String imei, String imsi) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // These shadow setters supply what getDeviceId and getSubscriberId return for this
        // context.
        shadowOf(phone).setDeviceId(imei);
        shadowOf(phone).setSubscriberId(imsi);
    }

    static OrderGroupActivity group(Intent intent) throws Exception {
        // Fails early if the previous screen launched anything other than the order group; the
        // same intent is then used to build the group, so its extras such as type reach it.
        assertEquals(OrderGroupActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(OrderGroupActivity.class, intent).setup().get();
    }

    /** Robolectric's ActivityGroup shadow answers getCurrentActivity from its own field: keep it on the page shown */
    static void affirm(OrderGroupActivity group) {
        // Without this, code that asks getCurrentActivity would get whichever page the shadow
        // recorded last, not the page LocalActivityManager now shows; because confirming can
        // change the page, it is redone before every click.
        shadowOf(group).setCurrentActivity(group.getLocalActivityManager().getCurrentActivity());
        group.findViewById(R.id.affirm).performClick();
    }

    static void idle() throws Exception {
        // Drains the main looper, then sleeps 100 ms so background work can post its results for
        // the next round.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
    }

    /** waits for the next screen the activity starts */
    static Intent next(Activity activity) throws Exception {
        // Up to 100 rounds, about 10 s. It returns null when nothing started, and tests use that
        // to assert that no page opened.
        for (int i = 0; i < 100; i++) {
            idle();
            // getNextStartedActivity consumes the intent it returns, so repeated calls step
            // through later launches.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
        }
        return null;
    }

    static String toast() throws Exception {
        // Waits up to 100 rounds for any toast and then returns the newest text, so a test resets
        // toasts first when an older toast would end the wait early.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** opens the order pages for upgrading from the membership screen */
    static OrderGroupActivity upgradeFromVipService() throws Exception {
        VipServiceActivity vip = Robolectric.buildActivity(VipServiceActivity.class).setup().get();
        // The upgrade button must start the order group with type 3; the caller then drives that
        // group.
        vip.findViewById(R.id.upgrade).performClick();
        Intent order = next(vip);
        assertEquals(3, order.getIntExtra("type", 0));
        return group(order);
    }

    static int orderState() {
        // Tests expect 0 while nothing has been paid, and 2 after the paid third-party order.
        return UserManager.getUser(null).getOrderState();
    }

    @Test
    public void upgradeByCarrierSigningIsRefusedByBillingAndLeavesTheUserUnpaid() throws Exception {
        start("18600000401");
        // Changes monthType on the loaded SP info before the order pages read it; with 1,
        // MMBilling refuses the confirm with a toast and no page is started.
        UserManager.getCrbtSpinfo(null).monthType = 1;
        OrderGroupActivity group = upgradeFromVipService();
        assertTrue(AppStartTest.texts(group.getWindow().getDecorView()).contains(group.getString(R.string.str_upgrade)));
        affirm(group);
        assertEquals("未开通计费", toast());
        assertNull(shadowOf(group).getNextStartedActivity());
        assertEquals(0, orderState());
    }

    @Test
    public void openingVipAndCrbtTogetherGetsNoSigningPageAndAReturnedPageLeavesTheUserUnpaid() throws Exception {
        start("18600000402");
        OpenVipAndCrbtActivity open = Robolectric.buildActivity(OpenVipAndCrbtActivity.class).setup().get();
        open.findViewById(R.id.btn_open).performClick();
        // Opening both together must start nothing, so next spends its full ~10 s and returns
        // null.
        assertNull(next(open));
        // Delivers the result the returned payment page would send; the activity must then toast
        // the unfinished-payment text and stay open.
        open.onActivityResult(3, 1001, null);
        assertEquals(open.getString(R.string.pay_not_finsh), toast());
        assertEquals(0, orderState());
        assertTrue(!open.isFinishing());
    }

    @Test
    public void openingTheCrbtFunctionIsRefusedByTheCarrier() throws Exception {
        start("18600000403");
        OpenCrbtActivity open = Robolectric.buildActivity(OpenCrbtActivity.class).setup().get();
        open.findViewById(R.id.btn_open).performClick();
        assertEquals("未开通", toast());
        // The carrier refusal must leave the user's cached crbt state closed.
        assertTrue(!UserManager.getCrbtState(null).isCrbt());
        assertTrue(!open.isFinishing());
    }

    @Test
    public void aMemberSeesTheMembershipAndUnsubscribesByTheCarrierSms() throws Exception {
        start("18600000404");
        // Marks the user paid on the service before the membership screen loads, so that it shows
        // the open state.
        RingService.start().setPaid(UserManager.getUser(null).getUid(), true);
        VipServiceActivity vip = Robolectric.buildActivity(VipServiceActivity.class).setup().get();
        assertTrue(AppStartTest.waitForText(vip.getWindow().getDecorView(), vip.getString(R.string.vip_state_open)));
        vip.findViewById(R.id.unsubscribe).performClick();
        Intent order = next(vip);
        // Unsubscribing starts the group with type 4, which needs two confirms before it starts
        // the SMS intent.
        assertEquals(4, order.getIntExtra("type", 0));
        OrderGroupActivity group = group(order);
        affirm(group);
        // The second confirm moves past the page the first one reached; both need affirm's resync.
        affirm(group);
        Intent sms = next(group);
        assertEquals("smsto:10655000", sms.getDataString());
        assertEquals("TDHY", sms.getStringExtra("sms_body"));
    }

    @Test
    public void thirdPartyPaymentOffersTwoGoodsAndAPaidOrderMakesTheUserAMember() throws Exception {
        start("18600000405");
        UserManager.getCrbtSpinfo(null).monthType = 10;
        OrderGroupActivity group = upgradeFromVipService();
        // With monthType 10 the page offers two goods. waitForText waits for the first, after
        // which the second must already be drawn.
        assertTrue(AppStartTest.waitForText(group.getWindow().getDecorView(), "5.00元/铃声会员包月"));
        assertTrue(AppStartTest.texts(group.getWindow().getDecorView()).contains("15.00元/铃声会员包季"));
        affirm(group);
        // The default payment choice fails while MMBilling is unpaid, so the order state stays 0.
        assertEquals(group.getString(R.string.str_caozuo_fail), toast());
        assertEquals(0, orderState());
        // The service and MMBilling are both switched to paid before the second payment type is
        // picked; the finally block sets MMBilling back to unpaid even when an assertion fails.
        RingService.start().setPaid(UserManager.getUserId(), true);
        MMBilling.setPaid(true);
        try {
            // Clears the failure toast so toast() waits for the new one.
            ShadowToast.reset();
            ((RadioGroup) group.getLocalActivityManager().getCurrentActivity().findViewById(R.id.pay_layout))
                    .check(R.id.pay_type2);
            affirm(group);
            assertEquals(group.getString(R.string.managers_pay_success), toast());
            assertEquals(2, orderState());
        } finally {
            MMBilling.setPaid(false);
        }
    }

    @Test
    public void aUserWithNoNumberChecksTheCodeTheServiceSentAndIsBoundBeforeUpgrading() throws Exception {
        // The SIM is set before start, so a login made without a stored number reads these values;
        // the user then has no verified number.
        phone("860000000000407", "460010000000407");
        start("");
        assertTrue(!UserManager.getUser(null).getIstruemobile());
        VipServiceActivity vip = Robolectric.buildActivity(VipServiceActivity.class).setup().get();
        vip.findViewById(R.id.upgrade).performClick();
        Intent check = next(vip);
        // A user without a verified number is sent to the group with type 1 rather than type 3.
        assertEquals(1, check.getIntExtra("type", 0));
        OrderGroupActivity group = group(check);
        Activity page = group.getLocalActivityManager().getCurrentActivity();
        String number = "18600000407";
        ((EditText) page.findViewById(R.id.number_edit)).setText(number);
        ShadowToast.reset();
        page.findViewById(R.id.get_vcode).performClick();
        assertEquals(group.getString(R.string.authCodeSendSucc), toast());
        ((EditText) page.findViewById(R.id.vcode_edit)).setText(RingService.start().sentCode(number));
        affirm(group);
        // Binding ends by finishing the group. The test waits up to 100 rounds, then checks that
        // both the service record and the local user carry the number.
        for (int i = 0; i < 100 && !group.isFinishing(); i++) {
            idle();
        }
        assertTrue(group.isFinishing());
        assertEquals(number, RingService.start().user(UserManager.getUserId()).getString("mobile"));
        assertTrue(UserManager.getUser(null).getIstruemobile());
    }

    @Test
    public void upgradeIsSentByTheCarrierSmsOrCall() throws Exception {
        // With the default monthType, confirming sends an SMS intent.
        start("18600000406");
        OrderGroupActivity group = upgradeFromVipService();
        affirm(group);
        Intent sms = next(group);
        assertEquals("smsto:10655000", sms.getDataString());
        assertEquals("KTHY", sms.getStringExtra("sms_body"));
        // Finishes the first group so that upgradeFromVipService builds a fresh one.
        group.finish();
        // With monthType 8, the same confirm opens the dialer instead; neither path changes the
        // order state.
        UserManager.getCrbtSpinfo(null).monthType = 8;
        group = upgradeFromVipService();
        affirm(group);
        Intent call = next(group);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10655000", call.getDataString());
        assertEquals(0, orderState());
    }

    @Test
    public void theWoPortalOpensFromTheSideMenuTarget() throws Exception {
        MainActivity main = start("18600000409");
        // A contype 3 target with content "3|1", clicked from the main screen, must start
        // WoCenterActivity.
        ActivityInfo info = new ActivityInfo();
        info.contype = 3;
        info.content = "3|1";
        main.new ActivitiesOnclick(info).onClick(null);
        Intent wo = next(main);
        assertEquals(WoCenterActivity.class.getName(), wo.getComponent().getClassName());
        WoCenterActivity portal = Robolectric.buildActivity(WoCenterActivity.class, wo).setup().get();
        WebView web = (WebView) portal.findViewById(R.id.web);
        // The expected URL is built the same way the portal builds it: the number is encrypted by
        // CryptoUtil and then URL-encoded.
        assertEquals("http://portal.example/websiteMore/morem.do?wp="
                + Uri.encode(new CryptoUtil().getEncString("mobile=18600000409")), shadowOf(web).getLastLoadedUrl());
    }

    /** the order pages for opening the DIY ring function (action 7) */
    static OrderGroupActivity openDiy() throws Exception {
        // The group is built directly with type 7, and the shadow is synced once because these
        // tests step pages through next() rather than affirm.
        OrderGroupActivity group = group(new Intent(RuntimeEnvironment.getApplication(), OrderGroupActivity.class).putExtra("type", 7));
        shadowOf(group).setCurrentActivity(group.getLocalActivityManager().getCurrentActivity());
        return group;
    }

    @Test
    public void afterTheUpgradePagesOfFunctionsOpenedMeanwhileAreAllSkipped() throws Exception {
        start("18600000410");
        OrderGroupActivity group = openDiy();
        // upgrade, ringtone and DIY pages; both functions open before the upgrade goes through
        RingService.start().setOpened(UserManager.getUserId(), true, true);
        // Once both functions are open, stepping on must skip every remaining page, and the group
        // finishes within 100 rounds.
        group.next(1);
        for (int i = 0; i < 100 && !group.isFinishing(); i++) {
            idle();
        }
        assertTrue(group.isFinishing());
    }

    @Test
    public void theRingtonePageMovesOnWhenItsRecheckFindsTheRingtoneFunctionOpen() throws Exception {
        start("18600000411");
        UserManager.getUser(null).setOrderState(2); // a member: the ringtone page, then the DIY page
        OrderGroupActivity group = openDiy();
        // next(0) starts the step's login. waitForTasks lets it read the function as closed before
        // the service changes, so only the page's own recheck can see it open.
        group.next(0);
        // the step's login has read the function closed; it opens before the page's recheck
        AppStartTest.waitForTasks();
        RingService.start().setOpened(UserManager.getUserId(), true, false);
        // Polls while the group is still on page 0; the recheck must move it to page 1.
        for (int i = 0; i < 100 && group.getCurrentPage() == 0; i++) {
            idle();
        }
        assertEquals(1, group.getCurrentPage());
    }

    @Test
    public void theOrderPageOpensWithNoUserSignedIn() throws Exception {
        UserManager.setUser(null);
        // Only that setup() completes without an exception is checked; the type 3 order page must
        // cope with a null user.
        Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("type", 3)).setup();
    }

    @Test
    public void aRefusedOrderConfirmationIsShown() throws Exception {
        start("18600000412");
        OpenBizActivity biz = Robolectric.buildActivity(OpenBizActivity.class,
                new Intent().putExtra("url", "http://www.orderreturn.example/start")).setup().get();
        WebView web = (WebView) biz.findViewById(R.id.mWebView);
        // Calls the WebViewClient directly with the order-return URL, as if the page had
        // redirected; the refused confirmation must toast the failure and leave the activity open.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.orderreturn.example/?orderid=7");
        assertEquals(biz.getString(R.string.get_handle_faild), toast());
        assertTrue(!biz.isFinishing());
    }
}
