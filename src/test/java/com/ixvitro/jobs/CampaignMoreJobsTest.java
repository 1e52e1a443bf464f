/*
 * Drives the campaign screens, the campaign web pages, messages, settings and the invite pages
 * under Robolectric. Each test builds the app's activities itself from the intents the app
 * started, instead of letting the framework launch them. setUp starts RingService before every
 * test, and tearDown waits on AppStartTest's pending tasks so that work from one test does not run
 * into the next. Asynchronous results are reached through waitFor, which idles the main looper
 * until a check passes, and through open, which checks a started intent's target before building
 * that activity from it. js calls a page's script bridge, and Contacts answers the invite page's
 * address-book queries.
 */
package com.ixvitro.jobs;

import static com.ixvitro.activities.AppStartTest.findText;
import static com.ixvitro.activities.AppStartTest.startApp;
import static com.ixvitro.activities.AppStartTest.texts;
import static com.ixvitro.activities.AppStartTest.waitForText;
import static com.ixvitro.activities.AppStartTest.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.ixvitro.activities.AppStartTest;
import com.ixvitro.activities.ActivitiesDetailActivity;
import com.ixvitro.activities.ActivitiesWebViewActivity;
import com.ixvitro.activities.ActivityInfoActivity;
import com.ixvitro.activities.ClippingActivity;
import com.ixvitro.activities.MainActivity;
import com.ixvitro.activities.MessageActivity;
import com.ixvitro.activities.MoreActivity;
import com.ixvitro.activities.order.OrderGroupActivity;
import com.ixvitro.activities.RecordActivity;
import com.ixvitro.fragment.BaseFragment;
import com.ixvitro.manager.SinaWeiBoManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.messagecenter.RSMessageManager;
import com.ixvitro.util.UiCommon;
import com.ixvitro.utils.Constant;
import com.ixvitro.views.ActivitiesItemView;
import com.ixvitro.stub.ringservice.RingService;
import com.ixvitro.xuanling.R;
import com.torvira.api.bean.ActivityInfo;
import com.torvira.api.bean.Ring;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs G.59-G.64 (campaigns and web pages) and H.65-H.70 (messages, settings, invites, QQ). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CampaignMoreJobsTest {

    /**
     * Pending app tasks are drained after each test, so a task started here cannot change the
     * state the next test starts from.
     */
    @After
    public void tearDown() throws Exception {
        AppStartTest.waitForTasks();
    }

    /**
     * The service is started before every test; DiyJobsTest also reads the object this call
     * returns to check what the app sent to it.
     */
    @Before
    public void setUp() throws Exception {
        RingService.start();
    }

    /**
     * The decor view is the root of the whole window, so text searches from it also cover dialogs'
     * parents, action bars and anything else outside the content layout.
     */
    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Keeps the main looper running (as on a device) for up to 10 s until check holds. */
    static boolean waitFor(java.util.concurrent.Callable<Boolean> check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.yield()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fails fast when the app started a different activity than expected, then builds the target
     * from the very intent the app produced, so its extras reach it. setup runs it through create,
     * start and resume.
     */
    static <T extends Activity> T open(Class<T> cls, Intent next) {
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * The detail screen reads this object from its "info" extra. The content string is what the
     * rules page must later load into its WebView, and contype is always 1 here.
     */
    static ActivityInfo campaign(String id) {
        ActivityInfo info = new ActivityInfo();
        info.id = id;
        info.name = "春日铃声大赛";
        info.content = "上传你的春日铃声，赢取好礼。";
        info.contype = 1;
        return info;
    }

    @Test
    public void featuredCampaignOpensFromTheSideMenu() throws Exception {
        MainActivity main = startApp(null);
        main.showFind(null);
        View blessing = main.findViewById(R.id.blessing_ll);
        // The blessing entry becomes visible only once the find page's data has loaded, so the
        // test waits before clicking it.
        assertTrue(waitFor(() -> blessing.getVisibility() == View.VISIBLE));
        blessing.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivitiesWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://backend.example:8808/act/blessing.html", web.getStringExtra("url"));
        // The second entry must open the campaign detail screen, whose works list is then expected
        // to show a known title.
        main.findViewById(R.id.guess_ll).performClick();
        ActivitiesDetailActivity detail = open(ActivitiesDetailActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(waitForText(root(detail), "星空下"));
    }

    @Test
    public void allCampaignsAreListedWithoutTheFeaturedOnes() throws Exception {
        // With no "info" extra, the detail screen lists all campaigns: a regular campaign must
        // appear and one featured title must not.
        ActivitiesDetailActivity list = Robolectric.buildActivity(ActivitiesDetailActivity.class).setup().get();
        assertTrue(waitForText(root(list), "搞笑台词秀"));
        assertTrue(texts(root(list)).contains("春日铃声大赛"));
        assertFalse(texts(root(list)).contains("疯狂猜铃 赢话费"));
    }

    @Test
    public void campaignShowsItsWorksAndItsRules() throws Exception {
        Intent intent = new Intent().putExtra("info", campaign("31"));
        ActivitiesDetailActivity detail = Robolectric.buildActivity(ActivitiesDetailActivity.class, intent).setup().get();
        assertTrue(waitForText(root(detail), "春天的风"));
        assertTrue(texts(root(detail)).contains("晨光"));
        View header = findText(root(detail), "查看活动详情与规则");
        // Climbs from the matched label to the enclosing ActivitiesItemView, because the click
        // handler belongs to the header row and not to the label. The loop assumes that such an
        // ancestor exists.
        while (!(header instanceof ActivitiesItemView)) {
            header = (View) header.getParent();
        }
        header.performClick();
        ActivityInfoActivity rules = open(ActivityInfoActivity.class, shadowOf(detail).getNextStartedActivity());
        WebView web = (WebView) rules.findViewById(R.id.web);
        // The rules page loads its HTML asynchronously. The test therefore waits until the shadow
        // WebView has recorded a loadDataWithBaseURL call, then compares its data with the
        // campaign's content.
        assertTrue(waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertEquals("上传你的春日铃声，赢取好礼。", shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aCampaignPageMadeAgainShowsItsWorks() throws Exception {
        Intent intent = new Intent().putExtra("info", campaign("31"));
        ActivityController<ActivitiesDetailActivity> detail = Robolectric.buildActivity(ActivitiesDetailActivity.class, intent).setup();
        assertTrue(waitForText(root(detail.get()), "春天的风"));
        // recreate destroys the activity and creates a new instance from the same intent. The
        // works list must then load again in the new instance.
        detail.recreate();
        assertTrue(waitForText(root(detail.get()), "春天的风"));
    }

    @Test
    public void aDiyMadeFromACampaignPageIsUploadedAndReturnedToThePage() throws Exception {
        // The app is started first so that its start-up work has run before the web page activity
        // is built on its own.
        startApp(null);
        ActivityController<ActivitiesWebViewActivity> controller = Robolectric.buildActivity(ActivitiesWebViewActivity.class,
                new Intent().putExtra("url", "http://backend.example:8808/act/blessing.html")).setup();
        ActivitiesWebViewActivity page = controller.get();
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Calling openDiy through the page bridge with a campaign id must start the record screen.
        // The test skips recording and builds the clip screen directly from a 4 s wav.
        js(web, "openDiy", "{\"actid\":\"33\"}");
        assertEquals(RecordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        Ring.RingInfo recorded = new Ring.RingInfo();
        recorded.setTrack("webdiy");
        recorded.setPlayurl(wav(Constant.Path.DEFAULT_DATA_DIY, "webdiy", 4).getPath());
        // Every MediaPlayer created from here on reports 4000 ms, which matches the 4 s file
        // written just above.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        ClippingActivity clipping = Robolectric.buildActivity(ClippingActivity.class, new Intent().putExtra("info", recorded)).setup().get();
        // A check that never passes makes waitFor pump the looper for the full 10 s, giving the
        // clip screen time to load before it is saved.
        waitFor(() -> false);
        // onFinish opens the naming dialog. Typing a title and pressing the right button saves the
        // clip, and the app is then expected to upload it and report its address back to the page.
        clipping.onFinish(null);
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.et_title)).setText("网页作品");
        save.findViewById(R.id.btn_right).performClick();
        // The URL that was loaded carries JSON-escaped slashes. "\/" is turned back into "/"
        // before checking that the page's recordUrlNotify callback received an address on the
        // upload host.
        assertTrue(waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).replace("\\/", "/").startsWith("javascript:recordUrlNotify(\"http://v0.api.upyun.com/")));
        // Destroying the page activity keeps it from outliving the test.
        controller.destroy();
    }

    @Test
    public void aCampaignPageSharedToWeChatEndsAsCancelled() throws Exception {
        ActivityController<ActivitiesWebViewActivity> controller = Robolectric.buildActivity(ActivitiesWebViewActivity.class,
                new Intent().putExtra("url", "http://backend.example:8808/act/blessing.html")).setup();
        ActivitiesWebViewActivity page = controller.get();
        // The share call through the bridge shows a dialog of share targets. Choosing the friend
        // entry must end with the share-cancelled toast.
        js(page.findViewById(R.id.webview), "share", "{\"url\":\"http://backend.example:8808/act/blessing.html\",\"title\":\"祝福\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        findText(dialog.getWindow().getDecorView(), page.getString(R.string.friend)).performClick();
        assertEquals(page.getString(R.string.managers_share_cancel), ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void readingAMessageOpensItsAddressAndClearsTheUnreadCount() throws Exception {
        MainActivity main = startApp(null);
        // The test waits until the message manager holds a message, so the unread count is
        // computed from loaded messages rather than an empty list.
        assertTrue(waitFor(() -> RSMessageManager.INSTANCE.getMessage() != null));
        // Clearing the record of read messages makes every loaded message count as unread, which
        // the message button's text is expected to show.
        UiCommon.INSTANCE.getReadedNums().clear();
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_me);
        assertTrue(waitFor(() -> main.findViewById(R.id.message) != null));
        Button button = (Button) main.findViewById(R.id.message);
        // The button's text must become exactly the message_count string. It is filled in after
        // the tab switch, hence the wait.
        assertTrue(waitFor(() -> main.getString(R.string.message_count).equals(button.getText().toString())));
        button.performClick();
        // The message screen is started for a result, so it is taken from the for-result queue and
        // not from the plain started-activity queue.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        MessageActivity messages = open(MessageActivity.class, next.intent);
        ListView list = (ListView) messages.findViewById(R.id.listview);
        // Clicking the message's row must start an activity for a result whose data string is the
        // message's page address.
        list.performItemClick(findText(list, "新歌上线"), 0, 0);
        assertEquals("http://backend.example:8808/news/1.html", shadowOf(messages).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void settingsClearTheCacheAfterConfirming() throws Exception {
        // A file is placed in the cache directory before the app starts, so the test can see the
        // clear-cache path delete it.
        File cached = new File(Constant.Path.DEFAULT_DATA_CACHEPATH, "old.tmp");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        startApp(null);
        // The settings screen is built only after start-up has produced a user, so it does not
        // read an unsigned state.
        assertTrue(waitFor(() -> UserManager.getUser(null) != null));
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity more = controller.get();
        more.findViewById(R.id.clear_cache).performClick();
        Intent confirm = shadowOf(more).getNextStartedActivity();
        assertEquals(OrderGroupActivity.class.getName(), confirm.getComponent().getClassName());
        // Pressing clear-cache must start OrderGroupActivity with a type extra of 9 as its
        // confirmation page.
        assertEquals(9, confirm.getIntExtra("type", 0));
        // OrderGroupActivity hosts its pages in a LocalActivityManager, which Robolectric cannot start:
        // its confirm (onAffirm with action 9) only sets this flag and finishes.
        MoreActivity.mclear = true;
        // Pausing and resuming sends MoreActivity back through its resume path. The test relies on
        // that path seeing mclear, deleting the cached file and showing the cache_cleared toast.
        controller.pause().resume();
        assertFalse(cached.exists());
        assertEquals(more.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddressBookContactIsInvitedBySms() throws Exception {
        // Registering Contacts under the contacts authority makes the invite page's address-book
        // query return the single contact.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.invite).performClick();
        // The invite button opens a second MoreActivity, and that second instance is the invite
        // page.
        MoreActivity invite = open(MoreActivity.class, shadowOf(more).getNextStartedActivity());
        assertTrue(waitForText(root(invite), "王小明"));
        View row = findText(root(invite), "王小明");
        // Climbs from the contact's name to the first ancestor row that holds an item_button.
        while (row.findViewById(R.id.item_button) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.item_button).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        // The row's button must start an SMS intent to the contact's number, with
        // Constant.INVITE_INFO as its body.
        assertEquals("smsto:13800000007", sms.getDataString());
        assertEquals(Constant.INVITE_INFO, sms.getStringExtra("sms_body"));
    }

    @Test
    public void weiboFriendsNeedASignInThatEndsAsCancelled() throws Exception {
        MainActivity main = startApp(null);
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_me);
        // The invite page is reached the way a user would reach it: me tab, then settings, then
        // invite.
        main.findViewById(R.id.set).performClick();
        MoreActivity more = open(MoreActivity.class, shadowOf(main).getNextStartedActivity());
        more.findViewById(R.id.invite).performClick();
        MoreActivity invite = open(MoreActivity.class, shadowOf(more).getNextStartedActivity());
        View authorize = invite.findViewById(R.id.authorize_sina);
        // The sign-in button is shown only once the invite page has laid out its state, hence the
        // wait.
        assertTrue(waitFor(() -> authorize.isShown()));
        authorize.performClick();
        // One idle lets the sign-in's posted outcome run. The page must then still show its
        // not-signed-in layout, report no binding and toast the failure.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(invite.findViewById(R.id.no_authorize_layout).isShown());
        assertFalse(SinaWeiBoManager.getInstance().isBind(invite));
        assertEquals(invite.getString(R.string.managers_weibo_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInvitePagesProgressShownTwiceCloses() throws Exception {
        MoreActivity invite = Robolectric.buildActivity(MoreActivity.class, new Intent().putExtra("type", 1)).setup().get();
        // Showing progress twice and dismissing once must leave no dialog showing, so a second
        // show must not leave a first dialog open behind it.
        BaseFragment.showProgress(invite);
        BaseFragment.showProgress(invite);
        shadowOf(Looper.getMainLooper()).idle();
        BaseFragment.dismissProgress(invite);
        // Every dialog shown during the test is checked, so any dialog left from either show fails
        // the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void theInvitePagesShowTheQrCode() throws Exception {
        // With a type extra of 1, MoreActivity must show the QR code caption after one idle.
        MoreActivity invite = Robolectric.buildActivity(MoreActivity.class, new Intent().putExtra("type", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(root(invite)).contains("扫描二维码下载炫铃，和好友一起玩铃声"));
    }

    @Test
    public void aQqResultReachingTheMainScreenEndsAsCancelled() throws Exception {
        MainActivity main = startApp(null);
        // Hands the main screen a result with request code 5657 and RESULT_OK. The test expects it
        // to end in the share-cancelled toast.
        shadowOf(main).callOnActivityResult(5657, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.managers_share_cancel), ShadowToast.getTextOfLatestToast());
    }

    /** Calls a method of the page's "ixvitro" JavaScript interface, as the page's script does. */
    static void js(View web, String method, String arg) throws Exception {
        Object bridge = shadowOf((WebView) web).getJavascriptInterface("ixvitro");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The address book: one contact with one number. */
    static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().contains("phones")) {
                cursor.addRow(new Object[] {7L, "王小明", "13800000007"});
            }
            return cursor;
        }

        /**
         * Writes are accepted and ignored: insert returns null, and delete and update report no
         * rows.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
