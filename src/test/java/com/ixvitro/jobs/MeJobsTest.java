/*
 * Robolectric tests that drive the app's Me tab and the pages it opens, checking what ends up in
 * the ring service's per-user JSON record, the system default rings, the contacts and media
 * tables, and shared preferences. setUp resets the ring service, the media player shadow and
 * DeviceProvider's static tables before each test. openMe signs in with a given number and opens a
 * page of the Me tab, setting the main field. The other helpers rely on that field and on the
 * signed-in user id, so openMe must run first. Child pages are followed the same way each time:
 * read the intent the host started, build that activity, act in it, then hand its result back to
 * the host with receiveResult.
 */
package com.ixvitro.jobs;

import static com.ixvitro.activities.AppStartTest.startApp;
import static com.ixvitro.activities.AppStartTest.texts;
import static com.ixvitro.activities.AppStartTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvitro.activities.AppStartTest;
import com.ixvitro.activities.CrbtManageActivity;
import com.ixvitro.activities.FriendActivity;
import com.ixvitro.activities.ImportActivity;
import com.ixvitro.activities.MainActivity;
import com.ixvitro.activities.SelectContactActivity;
import com.ixvitro.activities.order.OrderGroupActivity;
import com.ixvitro.bean.ContactInfo;
import com.ixvitro.bean.PhoneInfo;
import com.ixvitro.fragment.MeFragment;
import com.ixvitro.manager.ContactsManager;
import com.ixvitro.manager.PlayRingManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.stub.ringservice.RingService;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Jobs D.30-D.39: my default rings, my crbt settings, ring friends. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MeJobsTest {

    /**
     * The Robolectric application, used for shared preferences, the content resolver and
     * RingtoneManager.
     */
    private Context app;
    /**
     * Set by openMe and null before it; pickSong(String) and ordered use it as host and context.
     */
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        // Waits for the tasks AppStartTest tracks, so work a test leaves running does not reach
        // the next test's freshly cleared tables.
        AppStartTest.waitForTasks();
    }

    @Before
    public void setUp() throws Exception {
        RingService.start();
        // Every media source reports a 6000 ms length and no preparation delay, so any ring file
        // can be prepared and played without setup per file; showsAndPlaysMyDefaultRingtone relies
        // on this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        // TABLES is static and outlives a test, so it is emptied before the providers are built
        // again.
        DeviceProvider.TABLES.clear();
        // One provider class serves both the contacts and media authorities, so Contacts,
        // RawContacts, Phone, Data and MediaStore inserts and queries all reach DeviceProvider's
        // tables.
        Robolectric.buildContentProvider(DeviceProvider.class).create("com.android.contacts");
        Robolectric.buildContentProvider(DeviceProvider.class).create("media");
        app = RuntimeEnvironment.getApplication();
    }

    /** Signs in with a verified number of its own and opens the given page of the Me tab. */
    /** A friend in the phone's address book (with a raw contact) and in my ring friends. */
    private ContactInfo friend(String name) {
        // The contact id is parsed from the URI the insert returns, and the phone number below is
        // built from it.
        long id = ContentUris.parseId(DeviceProvider.add(Contacts.CONTENT_URI, Contacts.DISPLAY_NAME, name));
        DeviceProvider.add(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID, id);
        ContactInfo friend = new ContactInfo();
        friend.setContactId(id);
        friend.setName(name);
        // With parentheses the sum is computed first: contact id 1 gives "1390000" + 1001 =
        // "13900001001".
        friend.getPhoneInfoList().add(new PhoneInfo("1390000" + (1000 + id)));
        ContactsManager.addContactToLoc(app, friend);
        return friend;
    }

    /**
     * Signs in with the number, waits for the home text, then waits until UserManager's user
     * carries that number before it switches tabs. In these tests page 0 shows ring friends, page
     * 1 the default rings and page 2 crbt management. The fragment's root view is returned.
     */
    private View openMe(String mobile, int page) throws Exception {
        // commit writes synchronously, so the number is stored before startApp reads it.
        app.getSharedPreferences("Mobile", Context.MODE_PRIVATE).edit().putString("mobile", mobile).commit();
        main = startApp(null);
        assertTrue(waitForText(main.getWindow().getDecorView(), "星空下"));
        // At most 100 rounds of about 100 ms each, roughly 10 s. Running out does not fail here;
        // later steps then run with whatever user is signed in.
        for (int i = 0; i < 100 && (UserManager.getUser(null) == null || !mobile.equals(UserManager.getUser(null).getMobile())); i++) {
            idle(1);
        }
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_me);
        idle(1);
        // The cast assumes the Me tab puts a MeFragment in main_content.
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        me.getViewPage().setCurrentItem(page);
        idle(10);
        return me.getView();
    }

    /**
     * Each round runs what is queued on the main looper, then sleeps 100 ms of real time so
     * background threads can post their results; idle(5) is about half a second.
     */
    private static void idle(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Depth-first search for the first shown TextView whose text matches exactly. isShown skips
     * views hidden themselves or through an ancestor. Returns null if none matches, and callers
     * call methods on the result directly.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row (a direct child of a ListView) showing the text. */
    private static View row(View root, String text) {
        // Climbs from the matching text view to the child whose parent is the ListView, which is
        // the view performItemClick expects.
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void clickRow(View row) {
        ListView list = (ListView) row.getParent();
        // The position comes from getPositionForView, so the list's listener sees the adapter
        // position of the row, not its index among visible children.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static File song(String name) throws Exception {
        // Placed under the app's ring data folder, where the import scan finds it. Only its name
        // matters; the 300000 bytes are left blank.
        File file = new File(Constant.Path.DEFAULT_DATA_RING_PATH, name + ".wav");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[300000]);
        return file;
    }

    private void pickSong(String name) throws Exception {
        pickSong(main, name);
    }

    /** Follows the ImportActivity the host started: scans the phone, picks the song and hands the result back. */
    private void pickSong(Activity host, String name) throws Exception {
        // The start-for-result the host's change button issued; it must have happened before this
        // call.
        IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        ImportActivity imp = Robolectric.buildActivity(ImportActivity.class, next.intent).setup().get();
        // A dialog is shown when ImportActivity starts, and it is dismissed before the scan button
        // is pressed.
        ShadowDialog.getLatestDialog().dismiss();
        find(imp.getWindow().getDecorView(), "开始扫描").performClick();
        assertTrue(waitForText(imp.getWindow().getDecorView(), name));
        clickRow(row(imp.getWindow().getDecorView(), name));
        idle(1);
        // The row is looked up again after the idle, because clicking it may have rebound the
        // list; its button confirms the choice.
        row(imp.getWindow().getDecorView(), name).findViewById(R.id.button).performClick();
        // A finishing ImportActivity shows that the choice set a result before it is passed on.
        assertTrue(imp.isFinishing());
        // Delivers ImportActivity's result code and intent to the host's onActivityResult, then
        // lets the host store the ring.
        shadowOf(host).receiveResult(next.intent, shadowOf(imp).getResultCode(), shadowOf(imp).getResultIntent());
        idle(5);
    }

    /** The signed-in user orders (crbt opened, paid) and has these crbts (ring id, caller, ...), signed in again. */
    private void ordered(String... crbts) throws Exception {
        // The order state is written straight into the service record for the signed-in user, so
        // openMe must have run.
        RingService.start().setOpened(UserManager.getUserId(), true, true);
        RingService.start().setPaid(UserManager.getUserId(), true);
        // Arguments come in pairs, ring id then caller: ("1007", "0", "1004", "13800000002") adds
        // two entries. An odd count throws on crbts[i + 1].
        for (int i = 0; i < crbts.length; i += 2) {
            RingService.start().user(UserManager.getUserId()).getJSONArray("crbts")
                    .put(new JSONObject().put("ringid", crbts[i]).put("caller", crbts[i + 1]));
        }
        // Signs in again so the app reads the new order state, then polls until
        // UserManager.isLogin is false, for up to about 10 s.
        UserManager.userAutoLogin(main, false);
        for (int i = 0; i < 100 && UserManager.isLogin; i++) {
            idle(1);
        }
    }

    /** Changes the crbt from the host's change button to this ring of my crbt list. */
    private void changeCrbt(Activity host, String ring) throws Exception {
        host.findViewById(R.id.crbt_change).performClick();
        idle(5);
        // The crbt list is expected to be started for a result; changingMyDefaultCrbt... shows
        // that an unordered user gets the order page instead.
        IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        CrbtManageActivity list = Robolectric.buildActivity(CrbtManageActivity.class, next.intent).setup().get();
        assertTrue(waitForText(list.getWindow().getDecorView(), ring));
        clickRow(row(list.getWindow().getDecorView(), ring));
        shadowOf(host).receiveResult(next.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle(10);
    }

    /** The ring ids of the service's crbt settings for this caller. */
    private static List<String> crbtsOf(String caller) throws Exception {
        // A caller field may hold several comma-separated numbers. It is split and matched
        // exactly, so "0,13800000002" counts for both "0" and "13800000002". Ids keep the
        // service's order, and the list is empty when none match.
        List<String> ids = new ArrayList<String>();
        JSONArray crbts = RingService.start().user(UserManager.getUserId()).getJSONArray("crbts");
        for (int i = 0; i < crbts.length(); i++) {
            if (Arrays.asList(crbts.getJSONObject(i).getString("caller").split(",")).contains(caller)) {
                ids.add(crbts.getJSONObject(i).getString("ringid"));
            }
        }
        return ids;
    }

    private String defaultTitle(int type) {
        return title(RingtoneManager.getActualDefaultRingtoneUri(app, type));
    }

    private String title(Uri ring) {
        Cursor c = app.getContentResolver().query(ring,
                new String[] { MediaStore.Audio.Media.TITLE }, null, null, null);
        // moveToFirst's result is not checked, so a URI with no row fails at getString.
        c.moveToFirst();
        String title = c.getString(0);
        c.close();
        return title;
    }

    @Test
    public void showsAndPlaysMyDefaultRingtone() throws Exception {
        // An internal audio row titled 清晨 that points at a real file becomes the system default
        // ringtone before the app starts.
        Uri tone = DeviceProvider.add(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE, "清晨",
                MediaStore.Audio.Media.DATA, song("qingchen").getPath());
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, tone);
        View page = openMe("18600000301", 1);
        assertTrue(waitForText(page, "清晨"));
        assertTrue(texts(page).contains("系统默认彩铃"));
        page.findViewById(R.id.call_ring_layout).performClick();
        idle(5);
        assertTrue(PlayRingManager.isPlaying());
    }

    @Test
    public void changingMyDefaultCrbtNeedsTheOrderThenReplacesTheDefault() throws Exception {
        View page = openMe("18600000302", 1);
        page.findViewById(R.id.crbt_change).performClick();
        idle(5);
        // Before ordering, the change button opens the order page with type 7 instead of the crbt
        // list.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("type", 0));
        // Caller "0" stands for the default crbt here; it starts with ring 1007 and another caller
        // has 1004.
        ordered("1007", "0", "1004", "13800000002");
        changeCrbt(main, "雨后彩虹");
        // Caller "0" must list exactly ["1004"], so choosing 雨后彩虹 replaced 1007 rather than adding
        // to it.
        assertEquals(Arrays.asList("1004"), crbtsOf("0"));
        assertTrue(waitForText(page.findViewById(R.id.crbt_name), "雨后彩虹"));
    }

    @Test
    public void changesMyDefaultRingtoneToAPhoneSong() throws Exception {
        song("my_tone");
        openMe("18600000303", 1).findViewById(R.id.call_ring_change).performClick();
        pickSong("my_tone");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The title is read back from the media row the system default ringtone URI now points at.
        assertEquals("my_tone", defaultTitle(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void changesMySmsToneToAPhoneSong() throws Exception {
        song("my_sms");
        openMe("18600000304", 1).findViewById(R.id.sms_ring_change).performClick();
        idle(5);
        pickSong("my_sms");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The SMS tone is checked as the system notification default.
        assertEquals("my_sms", defaultTitle(RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void crbtManagementOffersAnUnpaidUserTheUpgrade() throws Exception {
        // The number is newly signed in with nothing ordered, so page 2 offers the upgrade, which
        // opens the order page with type 3.
        View page = openMe("18600000305", 2);
        find(page, "升级会员").performClick();
        idle(2);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("type", 0));
    }

    @Test
    public void showsMyRingFriends() throws Exception {
        // The friend is only written to the app's local list, with no contacts row, and page 0
        // must still show it.
        ContactInfo friend = new ContactInfo();
        friend.setContactId(7);
        friend.setName("王五");
        friend.getPhoneInfoList().add(new PhoneInfo("13900000007"));
        ContactsManager.addContactToLoc(app, friend);
        assertTrue(waitForText(openMe("18600000306", 0), "王五"));
    }

    @Test
    public void addsARingFriendFromTheAddressBook() throws Exception {
        // The address book entry exists only as a Phone row; selecting it and confirming must
        // return RESULT_OK, and the friend then appears on page 0.
        DeviceProvider.add(Phone.CONTENT_URI, Phone.CONTACT_ID, 8, Phone.DISPLAY_NAME, "李四", Phone.NUMBER, "13900000008");
        View page = openMe("18600000307", 0);
        page.findViewById(R.id.add_contact).performClick();
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4370, next.requestCode);
        SelectContactActivity select = Robolectric.buildActivity(SelectContactActivity.class, next.intent).setup().get();
        assertTrue(waitForText(select.getWindow().getDecorView(), "李四"));
        clickRow(row(select.getWindow().getDecorView(), "李四"));
        select.findViewById(R.id.confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(main).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(waitForText(page, "李四"));
    }

    @Test
    public void setsARingFriendsRingtoneToAPhoneSong() throws Exception {
        song("friend_tone");
        ContactInfo info = friend("赵六");
        String number = info.getPhoneInfoList().get(0).getPhoneNumber();
        View page = openMe("18600000308", 0);
        // The friend's number starts with ring 1007, while caller "0" has 1004.
        ordered("1007", number, "1004", "0");
        assertTrue(waitForText(page, "赵六"));
        GridView grid = (GridView) page.findViewById(R.id.gridview);
        // The first grid cell is the only friend, and it opens FriendActivity with request code
        // 4372.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4372, next.requestCode);
        FriendActivity friend = Robolectric.buildActivity(FriendActivity.class, next.intent).setup().get();
        idle(6);
        friend.findViewById(R.id.call_ring_change).performClick();
        pickSong(friend, "friend_tone");
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // The ringtone is stored per contact: the contact's ring URI must lead to the picked
        // song's media row.
        assertEquals("friend_tone", title(ContactsManager.getContactRingUri(app, info.getContactId())));
        assertEquals(Activity.RESULT_OK, shadowOf(friend).getResultCode());
        changeCrbt(friend, "雨后彩虹");
        // Changing the crbt from the friend page must replace 1007 for the friend's number,
        // leaving exactly ["1004"].
        assertEquals(Arrays.asList("1004"), crbtsOf(number));
        // A new FriendActivity built from the same intent checks that the reloaded page shows the
        // new crbt.
        friend = Robolectric.buildActivity(FriendActivity.class, next.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page loads its rings 500 ms after it shows
        assertTrue(waitForText(friend.findViewById(R.id.crbt_name), "雨后彩虹"));
    }

    @Test
    public void leavingARingFriendsPageAtOnceKeepsTheAppRunning() throws Exception {
        ActivityController<FriendActivity> friend = Robolectric.buildActivity(FriendActivity.class,
                new Intent(app, FriendActivity.class).putExtra("info", friend("孙八"))).setup();
        // The page is torn down right after setup, before its delayed ring load runs; the test
        // passes if that load does not throw.
        friend.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the page's 500 ms ring load
        assertTrue(friend.get().isDestroyed());
    }

    @Test
    public void changesARingFriendsPhotoFromTheGallery() throws Exception {
        ContactInfo info = friend("钱七");
        Uri image = DeviceProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, "/sdcard/a.png");
        FriendActivity friend = Robolectric.buildActivity(FriendActivity.class,
                new Intent(app, FriendActivity.class).putExtra("info", info)).setup().get();
        friend.findViewById(R.id.icon).performClick();
        // Item 1 of the photo dialog is the gallery, and item 0 the camera, as the camera test
        // below shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(friend).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(friend).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // After the pick, the page starts a crop on the same image URI, and the crop's "data"
        // bitmap is the photo saved.
        IntentForResult crop = shadowOf(friend).getNextStartedActivityForResult();
        assertEquals(image, crop.intent.getData());
        shadowOf(friend).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Exactly one Data row of photo type must exist for the contact, so saving the photo wrote
        // a single row.
        assertEquals(1, DeviceProvider.rows(Data.CONTENT_URI, Data.MIMETYPE + "=?",
                new String[] { Photo.CONTENT_ITEM_TYPE }).size());
    }

    @Test
    public void changesMyAvatarToAGalleryPicture() throws Exception {
        Uri image = DeviceProvider.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, "/sdcard/me.png");
        openMe("18600000309", 0);
        main.findViewById(R.id.image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // From the gallery, the stored avatar path is the image row's DATA column, as given.
        assertEquals("/sdcard/me.png", app.getSharedPreferences("picture", Context.MODE_PRIVATE).getString("photo", null));
        AppStartTest.waitForTasks();
        // After background tasks finish, the user's service record must hold a non-empty picture
        // path.
        assertFalse(RingService.start().user(UserManager.getUserId()).getString("picpath").isEmpty());
    }

    @Test
    public void changesMyAvatarWithTheCameraKeepsItAndSendsItToTheRingService() throws Exception {
        openMe("18600000310", 0);
        main.findViewById(R.id.image).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888)));
        AppStartTest.waitForTasks();
        // The stored path must name an existing file.
        assertTrue(new File(app.getSharedPreferences("picture", Context.MODE_PRIVATE).getString("photo", "")).isFile());
        assertFalse(RingService.start().user(UserManager.getUserId()).getString("picpath").isEmpty());
    }
}
