/*
 * Drives the app under Robolectric through startup, auto-login, an offered update, leaving the
 * app, the no-network prompt, the mobile-data offer and binding a number by SMS, all against a
 * RingService started before each test. setUp gives every test a new SIM identity by bumping the
 * static sim counter, and clears the state kept in UserManager, DialogUtil and UiCommon. Network
 * work ends on the main thread, so tests wait in bounded loops that idle the main looper and sleep
 * (loop, started, pressRightOfDialog). startAndLogIn feeds openMyInfo, whose intent goes to
 * bindBySms, which reads the sent code through the SmsInbox provider.
 */
package com.ixvitro.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.ixvitro.activities.AppStartTest;
import com.ixvitro.activities.LoginActivity;
import com.ixvitro.activities.MainActivity;
import com.ixvitro.activities.MyInfoActivity;
import com.ixvitro.activities.SearchRingActivity;
import com.ixvitro.activities.order.OrderGroupActivity;
import com.ixvitro.manager.RingApiManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.stub.ringservice.RingService;
import com.ixvitro.util.DialogUtil;
import com.ixvitro.util.UiCommon;
import com.ixvitro.xuanling.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;

/** Starting, signing in and leaving the app (jobs A.3-A.9; A.1 and A.2 are in AppStartTest). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartJobsTest {

    /**
     * Shared by all tests and only ever incremented, so each test's suffix is new. For example,
     * the first test gets 101, giving IMSI 46001000000101, IMEI 86000000000101 and, in the
     * data-offer test, mobile 18655530101.
     */
    private static int sim = 100;
    /**
     * Static so that SmsInbox, a static nested class, can ask it for the code it sent.
     */
    private static RingService ring;
    /**
     * This test's SIM identity; the first test shows the service keys the auto-logged-in user as
     * imei + "@" + imsi.
     */
    private String imsi;
    private String imei;

    /** A fresh process on a phone with its own SIM: no user yet, the API set up for this SIM. */
    @After
    public void tearDown() throws Exception {
        // Lets work this test left queued finish before the next setUp resets the shared static
        // state.
        AppStartTest.waitForTasks();
    }

    @Before
    public void setUp() throws Exception {
        ring = RingService.start();
        Context app = RuntimeEnvironment.getApplication();
        // The pre-increment means the first value used is 101, never 100.
        imsi = "46001000000" + (++sim);
        imei = "86000000000" + sim;
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The app reads these through TelephonyManager, so shadowing them here decides which user
        // auto-login finds.
        shadowOf(tm).setSubscriberId(imsi);
        shadowOf(tm).setDeviceId(imei);
        // Clears static state an earlier test may have left: the cached user and state, an open
        // centre dialog and the remembered current activity.
        UserManager.setUser(null);
        UserManager.setCrbtState(null);
        DialogUtil.cancel();
        UiCommon.INSTANCE.setCurrActivity(null);
        // Called last, once the shadowed SIM identity and the cleared user are in place.
        RingApiManager.getInstance(app, true);
    }

    /**
     * Each round runs every ready main-looper task and then sleeps 100 ms to give background
     * threads time to post their results, so loop(3) waits about 300 ms plus task time.
     */
    private static void loop(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** waits until the app starts a screen with this action or class */
    private static Intent started(String actionOrClass) throws InterruptedException {
        // Polls for up to 100 rounds of about 100 ms. Each round drains every started activity and
        // discards those that don't match, so an earlier intent can't be found by a later call.
        // Returns null if nothing matched in time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An intent matches on its action or, when it names a component, on that
                // component's class name.
                if (actionOrClass.equals(next.getAction())
                        || next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** waits for the centre dialog with this text, then presses its right-hand button */
    private static void pressRightOfDialog(String text) throws InterruptedException {
        // Polls for at most 100 rounds until the centre dialog is showing and holds the text. The
        // assert after the loop fails if it never did.
        for (int i = 0; i < 100 && !(DialogUtil.centerIsShowing()
                && AppStartTest.texts(DialogUtil.getCenterLayout()).contains(text)); i++) {
            loop(1);
        }
        assertTrue(AppStartTest.texts(DialogUtil.getCenterLayout()).contains(text));
        // In every test that calls this, the right button is the one that goes on: to the
        // download, to the settings screen or to the order screen.
        DialogUtil.getCenterLayout().findViewById(R.id.dialog_center_right).performClick();
    }

    /** starts the app with this number kept from a past login, waits for the auto-login to end */
    private static MainActivity startAndLogIn(String mobile) throws InterruptedException {
        // commit writes the value synchronously, so it is stored before startApp reads it. An
        // empty string means no kept number, and openMyInfo("") then leads to the login screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("Mobile", Context.MODE_PRIVATE).edit()
                .putString("mobile", mobile).commit();
        MainActivity main = AppStartTest.startApp(null);
        // The connectivity receiver being registered is taken as the sign that auto-login has
        // ended. After 100 rounds the wait gives up and the user assert runs anyway.
        for (int i = 0; i < 100 && shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty(); i++) {
            loop(1);
        }
        assertNotNull(UserManager.getUser(main));
        return main;
    }

    @Test
    public void autoLoginRecognisesTheSimUserCachesItsStateAndWatchesTheNetwork() throws Exception {
        // With no kept number, the user comes from the SIM identity alone.
        MainActivity main = startAndLogIn("");
        assertFalse(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
        // The uid the app holds must be the one the service gave the imei@imsi user.
        assertEquals(ring.user(imei + "@" + imsi).getString("uid"), UserManager.getUser(main).getUid());
        assertNotNull(UserManager.getCrbtState(main));
        assertNotNull(UserManager.getCrbtSpinfo(main));
    }

    @Test
    public void anOfferedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The first offer is the app's own VERSION, which must not prompt. The finally block calls
        // offerUpdate(VERSION, -1) whether the test passes or fails.
        ring.offerUpdate(RingApiManager.VERSION, 0);
        try {
            // Clearing the checkin lets the loop below tell when the first start's check-in has
            // come back.
            UserManager.setCheckin(null);
            AppStartTest.startApp(null);
            for (int i = 0; i < 100 && UserManager.getCheckin(null) == null; i++) {
                loop(1);
            }
            // The extra rounds give a dialog time to appear before the test asserts that none did.
            loop(3);
            assertFalse(DialogUtil.centerIsShowing()); // the app's own version code is no update
            // VERSION + 1 is newer, so the second start shows the update dialog, whose text begins
            // with a tab.
            ring.offerUpdate(RingApiManager.VERSION + 1, 0);
            MainActivity main = AppStartTest.startApp(null);
            pressRightOfDialog("\t" + main.getString(R.string.uploadApk));
            // The download ends in an ACTION_VIEW carrying the APK MIME type, the form the package
            // installer handles.
            Intent install = started(Intent.ACTION_VIEW);
            assertEquals("application/vnd.android.package-archive", install.getType());
        } finally {
            ring.offerUpdate(RingApiManager.VERSION, -1);
        }
    }

    @Test
    public void backAndConfirmLeaveTheAppForTheHomeScreen() throws Exception {
        MainActivity main = AppStartTest.startApp(null);
        // Back on the main screen asks for confirmation in an AlertDialog instead of finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.whether_exit), shadowOf(dialog).getMessage());
        // Here the negative button is the one that confirms leaving. The app then starts the home
        // screen, kills its own process and finishes.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(started(Intent.ACTION_MAIN).hasCategory(Intent.CATEGORY_HOME));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutNetworkTheAppOffersTheNetworkSettings() throws Exception {
        MainActivity main = AppStartTest.startApp(null);
        // Waits for the home content to load, so the network is cut only after startup.
        assertTrue(AppStartTest.waitForText(main.getWindow().getDecorView(), "星空下"));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.findViewById(R.id.search_layout).performClick();
        // The search click starts SearchRingActivity. Building it from that intent runs its
        // lifecycle, and the no_net dialog is awaited after that.
        Robolectric.buildActivity(SearchRingActivity.class, started(SearchRingActivity.class.getName())).setup();
        pressRightOfDialog("\t" + main.getString(R.string.no_net));
        // The dialog's right button must lead to the wireless settings screen.
        assertNotNull(started(Settings.ACTION_WIRELESS_SETTINGS));
    }

    @Test
    public void onMobileDataTheFreeDataOfferLeadsToTheMembershipOrder() throws Exception {
        MainActivity main = startAndLogIn("18655530" + sim);
        // The broadcast reaches the receiver that auto-login registered, which brings up the
        // traffic_ok offer.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        pressRightOfDialog(main.getString(R.string.traffic_ok));
        Intent order = started(OrderGroupActivity.class.getName());
        // The order screen is opened with type 3 for this offer. OrderCheckTest sees types 1, 5
        // and 7 for other cases.
        assertEquals(3, order.getIntExtra("type", 0));
    }

    /** Me tab, user panel: the screen it opens for the signed-in user. */
    private static Intent openMyInfo(String mobile) throws Exception {
        MainActivity main = startAndLogIn(mobile);
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_me);
        // One round lets the tab switch settle before me_layout is clicked.
        loop(1);
        main.findViewById(R.id.me_layout).performClick();
        // Returns whatever activity the click started: LoginActivity when no number is kept,
        // MyInfoActivity when one is, as the two tests check.
        return shadowOf(main).getNextStartedActivity();
    }

    /** On the login screen, asks for a code to the number, lets the SMS inbox fill it in and confirms. */
    private static LoginActivity bindBySms(Intent intent, String number) throws Exception {
        // Registers SmsInbox under the sms authority, so the login screen's inbox query returns
        // the code the service sent to this number.
        ShadowContentResolver.registerProviderInternal("sms", new SmsInbox(number));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.number_edit)).setText(number);
        login.findViewById(R.id.get_vcode).performClick();
        EditText vcode = (EditText) login.findViewById(R.id.vcode_edit);
        // idleFor moves the main looper clock on by a second each round, so delayed tasks get to
        // run. The loop waits until the code field fills or 100 rounds pass.
        for (int i = 0; i < 100 && vcode.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // The field must hold exactly the code the service sent, which shows it was read from the
        // inbox message.
        assertEquals(ring.sentCode(number), vcode.getText().toString());
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishing is the sign that the bind went through.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            loop(1);
        }
        assertTrue(login.isFinishing());
        return login;
    }

    @Test
    public void aUserWithoutNumberBindsOneWithAnSmsCode() throws Exception {
        Intent login = openMyInfo("");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The prefixes 18655500, 18655510, 18655520 and 18655530 keep each test's numbers apart,
        // and sim keeps each run apart.
        String number = "18655500" + sim;
        bindBySms(login, number);
        // The new number is checked both in the app's cached user and in the service's record for
        // the same uid.
        assertEquals(number, UserManager.getUser(null).getMobile());
        assertEquals(number, ring.user(UserManager.getUserId()).getString("mobile"));
    }

    @Test
    public void myInfoChangesTheBoundNumber() throws Exception {
        Intent info = openMyInfo("18655510" + sim);
        assertEquals(MyInfoActivity.class.getName(), info.getComponent().getClassName());
        MyInfoActivity myInfo = Robolectric.buildActivity(MyInfoActivity.class, info).setup().get();
        String uid = UserManager.getUserId();
        myInfo.findViewById(R.id.change).performClick();
        bindBySms(shadowOf(myInfo).getNextStartedActivity(), "18655520" + sim);
        // Changing the number keeps the uid; only the mobile changes.
        assertEquals(uid, UserManager.getUserId());
        assertEquals("18655520" + sim, UserManager.getUser(null).getMobile());
    }

    /** The phone's SMS inbox: the carrier's message with the code the stand-in sent to the number. */
    static class SmsInbox extends ContentProvider {
        /**
         * The number whose sent code this inbox reports.
         */
        private final String number;

        SmsInbox(String number) {
            this.number = number;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow the caller's projection. The cursor holds at most one row, and none
            // while the service has sent no code, so the app then sees an empty inbox.
            MatrixCursor cursor = new MatrixCursor(projection);
            String code = ring.sentCode(number);
            if (code != null) {
                // One column per row: when _id is the first projected column it gets 1, otherwise
                // the message body that carries the code. Only projection[0] decides which.
                cursor.addRow(new Object[] {"_id".equals(projection[0]) ? (Object) 1 : "【炫铃】您的炫铃验证码是" + code});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
