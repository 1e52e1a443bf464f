/*
 * Exercises the actions on a ring row end to end under Robolectric: setting a ring as crbt, phone
 * ringtone, SMS tone or contact ringtone, sharing it, deleting it and replacing a crbt. Each test
 * calls openRow, which signs in as a number, sets that user's crbt-opened and paid flags on
 * RingService, logs in again so the app reads them, and taps the named ring's row open. The test
 * then clicks an action, picks dialog entries by their text through click, and checks the toast
 * together with RingService's stored crbts or the media and contacts providers. DeviceProvider is
 * registered for those authorities before a test needs them.
 */
package com.ixvitro.jobs;

import static com.ixvitro.activities.AppStartTest.findText;
import static com.ixvitro.activities.AppStartTest.startApp;
import static com.ixvitro.activities.AppStartTest.texts;
import static com.ixvitro.activities.AppStartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvitro.activities.AppStartTest;
import com.ixvitro.activities.CrbtReplaceActivity;
import com.ixvitro.activities.LoginActivity;
import com.ixvitro.activities.MainActivity;
import com.ixvitro.activities.OpenCrbtActivity;
import com.ixvitro.activities.SelectContactActivity;
import com.ixvitro.activities.order.OrderGroupActivity;
import com.ixvitro.manager.RingManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.stub.ringservice.RingService;
import com.ixvitro.utils.Constant;
import com.ixvitro.views.RingItemView;
import com.ixvitro.views.listviews.RingListView;
import com.ixvitro.xuanling.R;
import com.torvira.api.bean.Ring;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs C.21-C.29: setting a ring as crbt, ringtone or SMS tone, sharing and deleting it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "h2000dp", shadows = OrderJobsTest.NoSdkSandbox.class)
public class SetRingJobsTest {

    /**
     * Set by openRow and then used to read started intents, strings and the content resolver.
     */
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        // Waits for the app's pending background tasks before the next test begins.
        AppStartTest.waitForTasks();
    }

    @Before
    public void setUp() throws Exception {
        RingService.start();
        // Every media source reports a 1000 ms duration with no preparation delay, so previews
        // started by opening a row can prepare under ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Starts the app signed in as the user of this number (crbt opened and paid as given, set through the
     * stand-in's test hooks) and opens the row of the named ring on the ring tab.
     */
    private RingItemView openRow(String mobile, boolean opened, boolean paid, String name) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Mobile", Context.MODE_PRIVATE).edit()
                .putString("mobile", mobile).commit();
        main = startApp(null);
        View root = main.getWindow().getDecorView();
        // The second waitForText runs only when the first times out, which doubles the time the
        // ring list has to load.
        assertTrue(waitForText(root, name) || waitForText(root, name));
        // The first wait lets the startup login finish, so getUserId belongs to this number. The
        // flags are then set, and userAutoLogin signs in again so the app's cached state picks
        // them up; the second wait covers that login.
        waitForUser(mobile);
        RingService.start().setOpened(UserManager.getUserId(), opened, opened);
        RingService.start().setPaid(UserManager.getUserId(), paid);
        UserManager.userAutoLogin(main, false);
        waitForUser(mobile);
        return open(row(root, name));
    }

    static void waitForUser(String mobile) throws Exception {
        // Polls up to 100 rounds (about 10 s) while a login is running, no user is loaded, or the
        // loaded user has another number. On timeout it returns quietly and leaves later
        // assertions to fail.
        for (int i = 0; i < 100 && (UserManager.isLogin || UserManager.getUser(null) == null
                || !mobile.equals(UserManager.getUser(null).getMobile())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Taps the row (opening it) and returns it as drawn again. */
    private static RingItemView open(RingItemView row) throws Exception {
        ListView list = (ListView) row.getParent();
        // Clicks through the ListView so its item-click listener runs, then looks the row up again
        // by name, because the list may bind another view for it once it is expanded.
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return row(list, ((TextView) row.findViewById(R.id.ring_name)).getText().toString());
    }

    private static RingItemView row(View view, String name) {
        // Depth-first search that returns the first shown RingItemView whose texts include the
        // name; hidden rows are skipped, and null means no such row is on screen.
        if (view instanceof RingItemView && view.isShown() && texts(view).contains(name)) {
            return (RingItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RingItemView r = row(((ViewGroup) view).getChildAt(i), name);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private void idle() throws Exception {
        // Twenty rounds of draining the looper and sleeping 100 ms, about 2 s, so the set-ring
        // requests can post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    @Test
    public void setsARingAsMyCrbtForAllCallers() throws Exception {
        RingItemView row = openRow("18600000221", true, true, "晨跑");
        row.findViewById(R.id.set_crbt_layout).performClick();
        idle();
        // The first dialog chooses between the default and a contact; the second asks for
        // confirmation.
        click(ShadowDialog.getLatestDialog(), "设为默认铃声");
        click(ShadowDialog.getLatestDialog(), "确定");
        idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JSONObject crbt = RingService.start().user(UserManager.getUserId()).getJSONArray("crbts").getJSONObject(0);
        assertEquals("1007", crbt.getString("ringid"));
        // Caller "0" marks the setting for all callers, whereas setsACrbtForChosenContacts expects
        // the contact's number here.
        assertEquals("0", crbt.getString("caller"));
    }

    @Test
    public void aCrbtSettingTheServiceRefusesIsReportedAsFailed() throws Exception {
        RingItemView row = openRow("18600000230", true, true, "晨跑");
        row.findViewById(R.id.set_crbt_layout).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), "设为默认铃声");
        RingService.start().setOpened(UserManager.getUserId(), false, false); // the service lapsed meanwhile
        click(ShadowDialog.getLatestDialog(), "确定");
        idle();
        assertEquals(main.getString(R.string.set_crbt_fail), ShadowToast.getTextOfLatestToast());
        // The refusal must leave the user's crbt list empty.
        assertEquals(0, RingService.start().user(UserManager.getUserId()).getJSONArray("crbts").length());
    }

    @Test
    public void aUserWithoutCrbtServiceIsSentToOpenItInsteadOfSettingTheRing() throws Exception {
        RingItemView row = openRow("18600000220", false, false, "晨跑");
        row.findViewById(R.id.set_crbt_layout).performClick();
        idle();
        // With the service closed, the dialog offers a different entry, which starts
        // OpenCrbtActivity and stores nothing.
        click(ShadowDialog.getLatestDialog(), "设置这首彩铃");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenCrbtActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, RingService.start().user(UserManager.getUserId()).getJSONArray("crbts").length());
    }

    @Test
    public void settingAMemberRingAsCrbtSendsThePaidUserToOrderTheSong() throws Exception {
        RingItemView row = openRow("18600000222", true, true, "星空下");
        row.findViewById(R.id.set_crbt_layout).performClick();
        idle();
        // A member ring skips the dialog and goes straight to the order group with type 7 and code
        // "true"; nothing is stored before the order completes.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("type", 0));
        assertEquals("true", next.getStringExtra("code"));
        assertEquals(0, RingService.start().user(UserManager.getUserId()).getJSONArray("crbts").length());
        UserManager.getCrbtSpinfo(null).monthType = 3; // a carrier that orders the song online
        OrderGroupActivity group = OrderJobsTest.group(next);
        OrderJobsTest.affirm(group);
        // After one confirm, the loop waits up to 100 rounds for the group to finish; the ring is
        // then the default crbt.
        for (int i = 0; i < 100 && !group.isFinishing(); i++) {
            OrderJobsTest.idle();
        }
        assertEquals(main.getString(R.string.str_orderring_success), ShadowToast.getTextOfLatestToast());
        JSONObject crbt = RingService.start().user(UserManager.getUserId()).getJSONArray("crbts").getJSONObject(0);
        assertEquals("1008", crbt.getString("ringid"));
        assertEquals("0", crbt.getString("caller"));
    }

    @Test
    public void aSignedOutUserSettingAMemberRingAsCrbtIsSentToSignIn() throws Exception {
        RingItemView row = openRow("18600000230", true, true, "星空下");
        UserManager.setUser(null);
        row.findViewById(R.id.set_crbt_layout).performClick();
        // The click finds no user and starts LoginActivity before any idle, so the intent can be
        // read immediately.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anOpenedRowDrawnAgainForARingThatAllowsSmsOffersItAgain() throws Exception {
        RingItemView row = openRow("18600000231", false, false, "雨后彩虹");
        Ring.RingInfo info = (Ring.RingInfo) row.getTag();
        // Rebinding the same row with a changed cflag decides the SMS action: "1101" hides it and
        // "1111" shows it.
        info.cflag = "1101";
        row.bind((RingListView) row.getParent(), info, 0);
        assertEquals(View.GONE, row.findViewById(R.id.set_sms_ring_layout).getVisibility());
        info.cflag = "1111";
        row.bind((RingListView) row.getParent(), info, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.set_sms_ring_layout).getVisibility());
    }

    @Test
    public void setsARingAsThePhonesRingtone() throws Exception {
        // Registers DeviceProvider for the media authority, so the ringtone insert and title()
        // lookups have a provider.
        Robolectric.buildContentProvider(DeviceProvider.class).create("media");
        RingItemView row = openRow("18600000225", false, false, "晨跑");
        row.findViewById(R.id.set_call_ring_layout).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), "设为默认铃声");
        click(ShadowDialog.getLatestDialog(), "确定");
        idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Both the system default ringtone and the uri returned by updateRing must resolve to a
        // media row titled with the ring's name.
        assertEquals("晨跑", title(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)));
        assertEquals("晨跑", title(RingManager.updateRing(main, (Ring.RingInfo) row.getTag(), true)));
    }

    @Test
    public void setsAnAlreadyDownloadedRingAsTheSmsTone() throws Exception {
        Robolectric.buildContentProvider(DeviceProvider.class).create("media");
        // A 1000-byte file at the download path for ring 1004 makes this ring count as already
        // downloaded; the dialog then offers a single entry.
        File earlier = new File(Constant.Path.DEFAULT_DATA_MUSICPATH, "1004" + Constant.MP3_SUFFIX);
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), new byte[1000]);
        RingItemView row = openRow("18600000227", false, false, "雨后彩虹");
        row.findViewById(R.id.set_sms_ring_layout).performClick();
        idle();
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        click(ShadowDialog.getLatestDialog(), "设为默认短信铃声");
        click(ShadowDialog.getLatestDialog(), "确定");
        idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("雨后彩虹", title(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION)));
    }

    @Test
    public void sharesARingBySms() throws Exception {
        RingItemView row = openRow("18600000228", false, false, "春天的风");
        row.findViewById(R.id.set_share_layout).performClick();
        // Choosing the SMS entry must start ACTION_SENDTO with a body that ends in the ring's
        // share link.
        click(ShadowDialog.getLatestDialog(), "短信");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith("http://api.tones.example:8808/ring/1011"));
    }

    @Test
    public void deletesADownloadedRingFromMyRings() throws Exception {
        Robolectric.buildContentProvider(DeviceProvider.class).create("media");
        RingItemView row = openRow("18600000229", false, false, "晚风");
        // The ringtone action downloads the file so the ring shows up on My Rings; its dialog is
        // left unanswered.
        row.findViewById(R.id.set_call_ring_layout).performClick();
        idle();
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_my_ring);
        idle();
        View root = main.getWindow().getDecorView();
        row = open(row(root, "晚风"));
        // For a downloaded ring, getPlayurl is a local path. The file must exist before the delete
        // and be gone afterwards, together with the row.
        File file = new File(((Ring.RingInfo) row.getTag()).getPlayurl());
        assertTrue(file.exists());
        row.findViewById(R.id.del_layout).performClick();
        click(ShadowDialog.getLatestDialog(), "确定");
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(root).contains("晚风"));
        assertFalse(file.exists());
    }

    @Test
    public void setsARingAsOneContactsRingtone() throws Exception {
        Uri contact = addContact("张三", "13800000001");
        RingItemView row = openRow("18600000226", false, false, "晨跑");
        row.findViewById(R.id.set_call_ring_layout).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), "设为联系人铃声");
        chooseContact("张三");
        click(ShadowDialog.getLatestDialog(), "确定");
        idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The contact's CUSTOM_RINGTONE column holds a media uri, and title() resolves it to the
        // ring's name.
        Cursor c = main.getContentResolver().query(contact, new String[] { ContactsContract.Contacts.CUSTOM_RINGTONE }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("晨跑", title(Uri.parse(c.getString(0))));
    }

    @Test
    public void setsACrbtForChosenContacts() throws Exception {
        addContact("李四", "13800000002");
        RingItemView row = openRow("18600000223", true, true, "晨跑");
        row.findViewById(R.id.set_crbt_layout).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), "设为联系人铃声");
        chooseContact("李四");
        click(ShadowDialog.getLatestDialog(), "确定");
        idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JSONObject crbt = RingService.start().user(UserManager.getUserId()).getJSONArray("crbts").getJSONObject(0);
        assertEquals("1007", crbt.getString("ringid"));
        // The crbt is stored with the contact's number as caller, rather than "0".
        assertEquals("13800000002", crbt.getString("caller"));
    }

    @Test
    public void replacesAnExistingCrbtWithTheNewRing() throws Exception {
        Ring.RingInfo ring = (Ring.RingInfo) openRow("18600000224", true, true, "雨后彩虹").getTag();
        // Puts an existing default crbt for ring 1007 into the user's crbt array, so
        // CrbtReplaceActivity lists it as the entry to replace.
        RingService.start().user(UserManager.getUserId()).getJSONArray("crbts")
                .put(new JSONObject().put("ringid", "1007").put("caller", "0"));
        CrbtReplaceActivity replace = Robolectric.buildActivity(CrbtReplaceActivity.class,
                new Intent().putExtra("info", ring)).setup().get();
        View root = replace.getWindow().getDecorView();
        assertTrue(waitForText(root, "晨跑"));
        open(row(root, "晨跑")).findViewById(R.id.replace_layout).performClick();
        click(ShadowDialog.getLatestDialog(), "确定");
        idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JSONArray crbts = RingService.start().user(UserManager.getUserId()).getJSONArray("crbts");
        // One entry remains, now holding the new ring's id: the old crbt is replaced, not added
        // to.
        assertEquals(1, crbts.length());
        assertEquals("1004", crbts.getJSONObject(0).getString("ringid"));
    }

    /** The device's media store and address book with one contact of one number. */
    private static Uri addContact(String name, String number) {
        // Both authorities are registered on every call, so callers need not register them
        // themselves.
        Robolectric.buildContentProvider(DeviceProvider.class).create("media");
        Robolectric.buildContentProvider(DeviceProvider.class).create("com.android.contacts");
        Uri contact = DeviceProvider.add(ContactsContract.Contacts.CONTENT_URI, "display_name", name);
        // The phone row is linked to the contact through the contact's parsed id, and it carries
        // the number in data1.
        DeviceProvider.add(Phone.CONTENT_URI, "contact_id", ContentUris.parseId(contact), "display_name", name, "data1", number);
        return contact;
    }

    /** Follows the main screen to the contact picker, picks the named contact and confirms. */
    private void chooseContact(String name) throws Exception {
        // The picker was started for a result, so its intent comes from the main screen's
        // started-for-result record.
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, next.intent).setup().get();
        View root = select.getWindow().getDecorView();
        assertTrue(waitForText(root, name));
        View item = findText(root, name);
        // Climbs from the text view to the ListView's direct child, the view the list can give a
        // position for.
        while (!(item.getParent() instanceof ListView)) {
            item = (View) item.getParent();
        }
        ListView list = (ListView) item.getParent();
        list.performItemClick(item, list.getPositionForView(item), 0);
        select.findViewById(R.id.confirm).performClick();
        idle();
    }

    private String title(Uri uri) {
        Cursor c = main.getContentResolver().query(uri, new String[] { "title" }, null, null, null);
        // Returns the title of the first matching media row, or null when the uri matches none.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    /** Clicks the item or view of the dialog with the given text. */
    static void click(Dialog dialog, String text) throws Exception {
        // List dialogs are searched entry by entry by each item's string form; other dialogs fall
        // back to any view showing the text, and the assertion message names the text that was
        // missing.
        ListView items = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        for (int i = 0; items != null && i < items.getCount(); i++) {
            if (text.equals(String.valueOf(items.getItemAtPosition(i)))) {
                shadowOf((AlertDialog) dialog).clickOnItem(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        View v = findText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
