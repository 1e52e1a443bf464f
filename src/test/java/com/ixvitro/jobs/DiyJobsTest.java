/*
 * Walks through making DIY rings: scanning and clipping songs, recording, adding background music,
 * lines shows and mixing, then the my-ring DIY page's edit, upload and set-as-CRBT actions. Every
 * test starts RingService and gives each MediaPlayer a 6000 ms duration unless the test sets its
 * own. Screens are driven by building each activity from the intent the previous one started, and
 * results are handed back by hand with receiveResult. Private helpers step the main looper in 100
 * ms rounds, find a ring's RingItemView by its text, turn every ViewPager to one page and save a
 * clip through its naming dialog. Outcomes are checked on screen, in RingManager's DIY list or in
 * the service's per-user JSON.
 */
package com.ixvitro.jobs;

import static com.ixvitro.activities.AppStartTest.findText;
import static com.ixvitro.activities.AppStartTest.startApp;
import static com.ixvitro.activities.AppStartTest.texts;
import static com.ixvitro.activities.AppStartTest.waitForText;
import static com.ixvitro.activities.AppStartTest.wav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvitro.activities.AppStartTest;
import com.ixvitro.activities.AudioMixActivity;
import com.ixvitro.activities.ClippingActivity;
import com.ixvitro.activities.LinesShowActivity;
import com.ixvitro.activities.LinesShowOperationActivity;
import com.ixvitro.activities.RecordActivity;
import com.ixvitro.views.RingItemView;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioGroup;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import com.ixvitro.activities.ImportActivity;
import com.ixvitro.activities.MainActivity;
import com.ixvitro.activities.MyRingActivity;
import com.ixvitro.diy.MarkerView;
import com.ixvitro.diy.WaveformView;
import com.ixvitro.manager.AppManager;
import com.ixvitro.manager.RingManager;
import com.ixvitro.manager.SharedPreferencesManager;
import com.ixvitro.manager.UserManager;
import com.ixvitro.stub.ringservice.RingService;
import com.ixvitro.utils.Constant;
import com.ixvitro.xuanling.R;
import com.torvira.api.bean.Ring;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs F.47-F.58: making my own rings. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DiyJobsTest {

    @After
    public void tearDown() throws Exception {
        // Leftover app tasks are waited out here so they cannot run against the next test's files
        // or service data.
        AppStartTest.waitForTasks();
    }

    @Before
    public void setUp() throws Exception {
        RingService.start();
        // A default of 6000 ms matches the 6 s wav files that most tests here write. Tests with
        // longer files set their own duration before building screens.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /**
     * Each round runs everything queued on the main looper, then sleeps 100 ms so background
     * threads can post more; idle(30) therefore waits about 3 s.
     */
    private static void idle(int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /**
     * Drains the started intents until one targets type, skipping any the activity started before
     * it. If none does, the failure message carries the latest toast so the reason shows up. The
     * target is built from that intent and brought to resumed.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        while (next != null && !type.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(type.getName() + " not started; toast " + ShadowToast.getTextOfLatestToast(), next);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * The first waitForText gives the list time to fill. The second repeats the wait with the
     * screen's texts as the failure message. The loop then climbs to the enclosing RingItemView,
     * whose child buttons the tests click.
     */
    private static View row(Activity activity, String track) throws InterruptedException {
        waitForText(activity.getWindow().getDecorView(), track);
        assertTrue(texts(activity.getWindow().getDecorView()).toString(),
                waitForText(activity.getWindow().getDecorView(), track));
        View row = findText(activity.getWindow().getDecorView(), track);
        while (!(row instanceof RingItemView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Every ViewPager in the tree is set to the same index, because a screen may nest several
     * pagers. ViewPager clamps an index past a pager's last page.
     */
    private static void page(View view, int index) {
        if (view instanceof ViewPager) {
            ((ViewPager) view).setCurrentItem(index);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                page(((ViewGroup) view).getChildAt(i), index);
            }
        }
    }

    /** Waits for the clip screen's waveform, names the clip and saves it. */
    private static void save(ClippingActivity clipping, String name) throws InterruptedException {
        // The end-time label becomes visible once the waveform has loaded. Waiting up to 300
        // rounds, about 30 s, keeps onFinish from running on an unloaded clip.
        for (int i = 0; i < 300 && clipping.findViewById(R.id.endtime).getVisibility() != View.VISIBLE; i++) {
            idle(1);
        }
        clipping.onFinish((View) null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(name);
        dialog.findViewById(R.id.btn_right).performClick();
    }

    /**
     * Polls up to about 30 s for the activity to finish itself. It does not fail on a timeout,
     * leaving that to later checks.
     */
    private static void finish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            idle(1);
        }
    }

    /**
     * Searches RingManager's DIY list by track name and returns null when nothing matches, so
     * callers assert non-null.
     */
    private static Ring.RingInfo diy(Activity activity, String track) {
        for (Ring.RingInfo info : RingManager.getDiyList(activity)) {
            if (track.equals(info.getTrack())) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void clipsAScannedSongIntoADiyRing() throws Exception {
        // The scanned song reports 45000 ms to the clip screen while the clip is being made.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(45000, 0));
        wav(Constant.Path.DEFAULT_DATA_RING_PATH, "clipsong", 45);
        // The deep link opens the main screen on its DIY tab.
        MainActivity main = startApp("xuanling://open?action=diy");
        main.findViewById(R.id.cut_a).performClick();
        ImportActivity imp = open(main, ImportActivity.class);
        findText(imp.getWindow().getDecorView(), "开始扫描").performClick();
        row(imp, "clipsong").findViewById(R.id.button).performClick();
        // Picking the scanned song starts the clip screen for a result, and the test builds it
        // from that intent.
        Intent clip = shadowOf(imp).getNextStartedActivityForResult().intent;
        ClippingActivity clipping = Robolectric.buildActivity(ClippingActivity.class, clip).setup().get();
        save(clipping, "我的剪辑");
        // the saved clip's own length: the clip screen keeps at most 40 s of the 45 s song
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(40000, 0));
        finish(clipping);
        MyRingActivity my = open(clipping, MyRingActivity.class);
        assertTrue(waitForText(my.getWindow().getDecorView(), "我的剪辑"));
        // The my-ring row must show 00:40, the length read from the 40000 ms players set just
        // above.
        assertTrue(texts(row(my, "我的剪辑")).contains("00:40"));
    }

    @Test
    public void songsScannedFromTheMediaStoreKeepTheirLength() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(45000, 0));
        File song = wav(RuntimeEnvironment.getApplication().getCacheDir().getPath(), "phonesong", 45);
        // A DeviceProvider registered under the "media" authority holds one row naming the file,
        // its full path and its size in bytes.
        Robolectric.buildContentProvider(DeviceProvider.class).create("media");
        Uri row = DeviceProvider.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DISPLAY_NAME,
                "phonesong.wav", MediaStore.Audio.Media.DATA, song.getPath(), MediaStore.Audio.Media.SIZE, song.length());
        try {
            MainActivity main = startApp("xuanling://open?action=diy");
            main.findViewById(R.id.cut_a).performClick();
            ImportActivity imp = open(main, ImportActivity.class);
            findText(imp.getWindow().getDecorView(), "开始扫描").performClick();
            row(imp, "phonesong.wav");
            int duration = -1;
            // The scan's list is read back from the "localfilelist" object in shared preferences.
            // The entry for this file must carry a duration of 45000.
            for (Object info : (List<?>) SharedPreferencesManager.readObject(imp, "localfilelist")) {
                if ("phonesong.wav".equals(((Ring.RingInfo) info).getTrack())) {
                    duration = ((Ring.RingInfo) info).getDuration();
                }
            }
            assertEquals(45000, duration);
        } finally {
            // The added row is deleted in finally because DeviceProvider's tables are static, so
            // without this step the row could stay around for later tests.
            new DeviceProvider().delete(row, null, null);
        }
    }

    /** From the DIY tab: the record screen, recording. */
    private static RecordActivity startRecording() throws Exception {
        MainActivity main = startApp("xuanling://open?action=diy");
        main.findViewById(R.id.record_a).performClick();
        RecordActivity record = open(main, RecordActivity.class);
        // The first press on the record button starts recording, and a second press stops it.
        record.findViewById(R.id.record).performClick();
        return record;
    }

    @Test
    public void recordsADiyRing() throws Exception {
        RecordActivity record = startRecording();
        // After half a second of recording, the second press stops it and starts the clip screen
        // for a result. The file named in that intent's info must be larger than 44 bytes.
        Thread.sleep(500);
        record.findViewById(R.id.record).performClick();
        Intent clip = shadowOf(record).getNextStartedActivityForResult().intent;
        File file = new File(((Ring.RingInfo) clip.getSerializableExtra("info")).getPlayurl());
        assertTrue(file.length() > 44);
    }

    @Test
    public void aRecordingEndedByItsTimeLimitLetsTheLyricsOpen() throws Exception {
        RecordActivity record = startRecording();
        // Advancing the looper's clock one second past AudioMixActivity.getLimitLength() lets the
        // record screen's time limit fire without waiting in real time. The screen must then have
        // started the clip screen for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(AudioMixActivity.getLimitLength() + 1));
        assertNotNull(shadowOf(record).getNextStartedActivityForResult());
        // Even after a stop by the time limit, the view-lyrics button must still open the lines
        // screen.
        findText(record.getWindow().getDecorView(), record.getString(R.string.view_lyrics)).performClick();
        open(record, LinesShowActivity.class);
    }

    @Test
    public void eachPlayOfAClipReleasesItsPlayerWhenItStops() throws Exception {
        Ring.RingInfo info = new Ring.RingInfo();
        info.setTrack("试听");
        info.setPlayurl(wav(Constant.Path.DEFAULT_DATA_RING_PATH, "试听", 6).getPath());
        ClippingActivity clipping = Robolectric.buildActivity(ClippingActivity.class,
                new Intent().putExtra("info", info)).setup().get();
        for (int i = 0; i < 300 && clipping.findViewById(R.id.endtime).getVisibility() != View.VISIBLE; i++) {
            idle(1);
        }
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The create listener collects the shadow of every MediaPlayer made from here on, so
        // players.get(play) is the player created in that round.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        for (int play = 0; play < 2; play++) {
            // Two onPlay calls in a row start playback and then stop it. The inner loop waits up
            // to 30 rounds for that round's player to reach END, that is, to be released.
            clipping.onPlay(null);
            clipping.onPlay(null);
            for (int i = 0; i < 30 && players.get(play).getState() != ShadowMediaPlayer.State.END; i++) {
                idle(1);
            }
        }
        // Exactly two players must exist, one per round, and both must be released.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void addsServerBackgroundMusicToAClip() throws Exception {
        File song = wav(Constant.Path.DEFAULT_DATA_RING_PATH, "bgsong", 6);
        Ring.RingInfo info = new Ring.RingInfo();
        info.setTrack("bgsong");
        info.setPlayurl(song.getPath());
        info.setRingSource(6);
        ClippingActivity clipping = Robolectric.buildActivity(ClippingActivity.class,
                new Intent().putExtra("info", info)).setup().get();
        // onAddBG starts the import screen for a result. Its page 2 lists the service's background
        // music, and choosing a piece finishes that screen.
        clipping.onAddBG(null);
        ShadowActivity.IntentForResult bg = shadowOf(clipping).getNextStartedActivityForResult();
        ImportActivity imp = Robolectric.buildActivity(ImportActivity.class, bg.intent).setup().get();
        page(imp.getWindow().getDecorView(), 2);
        row(imp, "背景音·钢琴").findViewById(R.id.button).performClick();
        finish(imp);
        Intent data = shadowOf(imp).getResultIntent();
        assertNotNull(data);
        // The import screen's result is handed to the clip screen by hand as RESULT_OK. The clip,
        // now with music, must then appear in the DIY list under its new name.
        shadowOf(clipping).receiveResult(bg.intent, Activity.RESULT_OK, data);
        save(clipping, "配乐剪辑");
        finish(clipping);
        open(clipping, MyRingActivity.class);
        assertNotNull(diy(clipping, "配乐剪辑"));
    }

    /** From the app's start: DIY tab, then 有声有色. */
    private static ActivityController<LinesShowActivity> linesShow() {
        MainActivity main = startApp("xuanling://open?action=diy");
        main.findViewById(R.id.lines_show).performClick();
        return Robolectric.buildActivity(LinesShowActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void readsLinesToRecordWith() throws Exception {
        LinesShowActivity lines = linesShow().get();
        assertTrue(waitForText(lines.getWindow().getDecorView(), "温馨台词"));
        // Page 2 holds the lines. Clicking one must start the record screen with that line shown
        // on it.
        page(lines.getWindow().getDecorView(), 2);
        assertTrue(waitForText(lines.getWindow().getDecorView(), "谢谢您的来电，祝您今天开心。"));
        View line = findText(lines.getWindow().getDecorView(), "谢谢您的来电，祝您今天开心。");
        // The line's text view is a direct child of the list, so its parent is the ListView and
        // getPositionForView gives its position.
        ListView list = (ListView) line.getParent();
        list.performItemClick(line, list.getPositionForView(line), 0);
        Intent next = shadowOf(lines).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, next).setup().get();
        assertTrue(texts(record.getWindow().getDecorView()).contains("谢谢您的来电，祝您今天开心。"));
    }

    @Test
    public void recordsAlongALineAndPublishesItToTheHotWorks() throws Exception {
        ActivityController<LinesShowActivity> lines = linesShow();
        View root = lines.get().getWindow().getDecorView();
        assertTrue(waitForText(root, "别催了，马上就接！"));
        View line = findText(root, "别催了，马上就接！");
        ListView list = (ListView) line.getParent();
        // A long press, invoked directly through the list's listener, starts the operation screen,
        // where the work's description is typed.
        list.getOnItemLongClickListener().onItemLongClick(list, line, list.getPositionForView(line), 0);
        ActivityController<LinesShowOperationActivity> operation = Robolectric.buildActivity(
                LinesShowOperationActivity.class, shadowOf(lines.get()).getNextStartedActivity()).setup();
        LinesShowOperationActivity op = operation.get();
        ((EditText) op.findViewById(R.id.desc)).setText("催也没用");
        op.findViewById(R.id.record).performClick();
        ShadowActivity.IntentForResult toRecord = shadowOf(op).getNextStartedActivityForResult();
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class, toRecord.intent).setup().get();
        record.findViewById(R.id.record).performClick();
        Thread.sleep(500);
        record.findViewById(R.id.record).performClick();
        ShadowActivity.IntentForResult toClip = shadowOf(record).getNextStartedActivityForResult();
        ClippingActivity clipping = Robolectric.buildActivity(ClippingActivity.class, toClip.intent).setup().get();
        save(clipping, "台词秀");
        finish(clipping);
        // Results are passed back in the order the screens unwind: from the clip screen to the
        // record screen, then from the record screen to the operation screen, which must then
        // finish on its own.
        shadowOf(record).receiveResult(toClip.intent, shadowOf(clipping).getResultCode(), shadowOf(clipping).getResultIntent());
        shadowOf(op).receiveResult(toRecord.intent, shadowOf(record).getResultCode(), shadowOf(record).getResultIntent());
        assertTrue(CampaignMoreJobsTest.waitFor(() -> op.isFinishing()));
        operation.destroy();
        // Pausing and resuming lets the lines screen reload. Page 0 must then show the new work's
        // description.
        lines.pause().resume();
        page(root, 0);
        assertTrue(waitForText(root, "催也没用"));
    }

    @Test
    public void praisesTwoHotWorks() throws Exception {
        // The service's catalogue array is kept as the same object, so the check below sees each
        // applaud count change in place.
        JSONArray shows = RingService.start().cat.getJSONArray("linesshows");
        int first = shows.getJSONObject(0).getInt("applaudnum");
        int second = shows.getJSONObject(1).getInt("applaudnum");
        LinesShowActivity lines = linesShow().get();
        assertTrue(waitForText(lines.getWindow().getDecorView(), "热门作品"));
        page(lines.getWindow().getDecorView(), 0);
        // The parent of the first row containing "赞" is the hot-works list. Every RingItemView in
        // it gets its button clicked, and the first two shows must each rise by exactly one.
        ViewGroup hot = (ViewGroup) row(lines, "赞").getParent();
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (hot.getChildAt(i) instanceof RingItemView) {
                hot.getChildAt(i).findViewById(R.id.button).performClick();
            }
        }
        assertTrue(CampaignMoreJobsTest.waitFor(() -> shows.getJSONObject(0).getInt("applaudnum") == first + 1
                && shows.getJSONObject(1).getInt("applaudnum") == second + 1));
    }

    @Test
    public void mixesVoiceWithBackgroundMusic() throws Exception {
        MainActivity main = startApp("xuanling://open?action=diy");
        main.findViewById(R.id.audio_mix).performClick();
        ActivityController<AudioMixActivity> controller = Robolectric.buildActivity(AudioMixActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AudioMixActivity mix = controller.get();
        Ring.RingInfo voice = new Ring.RingInfo();
        voice.setTrack("人声");
        voice.setPlayurl(wav(Constant.Path.DEFAULT_DATA_MIXING, "voice", 4).getPath());
        mix.findViewById(R.id.import_voice).performClick();
        // The voice pick is answered with RESULT_FIRST_USER and the background pick with
        // RESULT_OK, each carrying its wav in the "info" extra.
        shadowOf(mix).receiveResult(shadowOf(mix).getNextStartedActivityForResult().intent,
                Activity.RESULT_FIRST_USER, new Intent().putExtra("info", voice));
        Ring.RingInfo bg = new Ring.RingInfo();
        bg.setTrack("背景");
        bg.setPlayurl(wav(Constant.Path.DEFAULT_DATA_MIXING, "bg", 5).getPath());
        mix.findViewById(R.id.choose_bg).performClick();
        shadowOf(mix).receiveResult(shadowOf(mix).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("info", bg));
        mix.findViewById(R.id.mix).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("合成铃声");
        dialog.findViewById(R.id.btn_right).performClick();
        finish(mix);
        // The mix screen is destroyed before the my-ring screen is opened from the intents it
        // started.
        controller.destroy();
        open(mix, MyRingActivity.class);
        assertNotNull(diy(mix, "合成铃声"));
    }

    /** waits for the user of this number, then signs in again once the service has opened both functions */
    private static void withFunctionsOpen(MainActivity main, String mobile) throws Exception {
        SetRingJobsTest.waitForUser(mobile);
        RingService.start().setOpened(UserManager.getUserId(), true, true);
        UserManager.userAutoLogin(main, false);
        SetRingJobsTest.waitForUser(mobile);
    }

    /** From the app's start with a saved DIY ring of this name: the my-ring tab's DIY page. */
    private static MainActivity myDiyPage(String track) throws Exception {
        Ring.RingInfo info = new Ring.RingInfo();
        info.setTrack(track);
        info.setPlayurl(wav(Constant.Path.DEFAULT_DATA_DIY, track, 4).getPath());
        MainActivity main = startApp(null);
        waitForText(main.getWindow().getDecorView(), "星空下");
        RingManager.addDiy(main, info, false);
        ((RadioGroup) main.findViewById(R.id.main_tab_group)).check(R.id.main_tab_my_ring);
        idle(1);
        page(main.getWindow().getDecorView(), 2);
        return main;
    }

    @Test
    public void seesMyDiyRings() throws Exception {
        MainActivity main = myDiyPage("本地DIY");
        assertTrue(waitForText(main.getWindow().getDecorView(), "本地DIY"));
    }

    @Test
    public void editsADiyRingToItsNewLengthAndKeepsTheFileAfterExit() throws Exception {
        // Starts from a 20 s DIY file, whose length the clip screen must show as 00:20.
        AppStartTest.wavLengths();
        Ring.RingInfo info = new Ring.RingInfo();
        info.setTrack("待编辑");
        info.setPlayurl(wav(Constant.Path.DEFAULT_DATA_DIY, "待编辑", 20).getPath());
        MainActivity main = startApp(null);
        waitForText(main.getWindow().getDecorView(), "星空下");
        RingManager.addDiy(RuntimeEnvironment.getApplication(), info, false);
        MyRingActivity my = Robolectric.buildActivity(MyRingActivity.class).setup().get();
        page(my.getWindow().getDecorView(), 2);
        row(my, "待编辑").findViewById(R.id.edit_layout).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(my).getNextStartedActivityForResult();
        // The edit button must start the clip screen for a result with request code 4385.
        assertEquals(4385, edit.requestCode);
        ClippingActivity clipping = Robolectric.buildActivity(ClippingActivity.class, edit.intent).setup().get();
        assertTrue(waitForText(clipping.getWindow().getDecorView(), "00:20"));
        WaveformView wave = (WaveformView) clipping.findViewById(R.id.waveform);
        MarkerView start = (MarkerView) clipping.findViewById(R.id.startmarker);
        MarkerView end = (MarkerView) clipping.findViewById(R.id.endmarker);
        // The start marker is dragged from 0 to 5.5 s. The end marker is moved back from the right
        // end by the pixel distance to 17.5 s, so the selection is 17.5 − 5.5 = 12.0 s.
        clipping.markerTouchStart(start, 0);
        clipping.markerTouchMove(start, wave.secondsToPixels(5.5));
        clipping.markerTouchEnd(start);
        clipping.markerTouchStart(end, 0);
        clipping.markerTouchMove(end, wave.secondsToPixels(17.5) - wave.maxPos());
        clipping.markerTouchEnd(end);
        assertTrue(texts(clipping.getWindow().getDecorView()).contains("已选12.0秒"));
        // After saving under the title "x", the row is still found under its old track name and
        // must show 00:12.
        save(clipping, "x");
        finish(clipping);
        assertEquals(Activity.RESULT_OK, shadowOf(clipping).getResultCode());
        my = Robolectric.buildActivity(MyRingActivity.class).setup().get();
        page(my.getWindow().getDecorView(), 2);
        assertTrue(texts(row(my, "待编辑")).contains("00:12"));
        // Once the app is ended with FinishAppNow, the edited ring's file must still exist on
        // disk.
        AppManager.FinishAppNow(main);
        assertTrue(new File(diy(main, "待编辑").getPlayurl()).exists());
    }

    @Test
    public void uploadsADiyRingWithTheFilesOwnLength() throws Exception {
        AppStartTest.wavLengths();
        // The number is stored in the "Mobile" preferences before start-up, and withFunctionsOpen
        // then waits for that number's user.
        RuntimeEnvironment.getApplication().getSharedPreferences("Mobile", Activity.MODE_PRIVATE).edit()
                .putString("mobile", "18600000552").commit();
        MainActivity main = myDiyPage("待上传");
        withFunctionsOpen(main, "18600000552");
        View row = row(main, "待上传");
        assertTrue(texts(row).contains("上传"));
        findText(row, "上传").performClick();
        // The upload is checked in the signed-in user's userrings array on the service, polled for
        // up to 100 rounds until it has an entry.
        JSONArray rings = RingService.start().user(UserManager.getUserId()).getJSONArray("userrings");
        for (int i = 0; i < 100 && rings.length() == 0; i++) {
            idle(1);
        }
        assertEquals(4, rings.getJSONObject(0).getInt("duration"));
        // The uploaded duration must be 4 and the size must equal the wav file's length in whole
        // kilobytes, using integer division by 1024.
        assertEquals(new File(Constant.Path.DEFAULT_DATA_DIY, "待上传.wav").length() / 1024, rings.getJSONObject(0).getInt("filesize"));
    }

    @Test
    public void setsADiyRingAsCrbt() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Mobile", Activity.MODE_PRIVATE).edit()
                .putString("mobile", "18600000551").commit();
        MainActivity main = startApp(null);
        withFunctionsOpen(main, "18600000551");
        Ring.RingInfo info = new Ring.RingInfo();
        info.setTrack("彩铃DIY");
        info.setPlayurl(wav(Constant.Path.DEFAULT_DATA_DIY, "彩铃DIY", 4).getPath());
        RingManager.addDiy(RuntimeEnvironment.getApplication(), info, false);
        MyRingActivity my = Robolectric.buildActivity(MyRingActivity.class).setup().get();
        page(my.getWindow().getDecorView(), 2);
        View row = row(my, "彩铃DIY");
        // The set-CRBT action must show a SetRingActivity dialog after about 3 s. The test then
        // clicks set, default ring and confirm in turn.
        row.findViewById(R.id.set_crbt_layout).performClick();
        idle(30);
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.ixvitro.activities.SetRingActivity);
        SetRingJobsTest.click(ShadowDialog.getLatestDialog(), "设置这首彩铃");
        idle(10);
        SetRingJobsTest.click(ShadowDialog.getLatestDialog(), "设为默认铃声");
        SetRingJobsTest.click(ShadowDialog.getLatestDialog(), "确定");
        JSONObject user = RingService.start().user(UserManager.getUserId());
        // Polls up to 100 rounds for the user's crbts array to get an entry.
        for (int i = 0; i < 100 && user.getJSONArray("crbts").length() == 0; i++) {
            idle(1);
        }
        JSONObject crbt = user.getJSONArray("crbts").getJSONObject(0);
        // The CRBT entry must point at the first ring in the user's userrings and carry a caller
        // field of "0".
        assertEquals(user.getJSONArray("userrings").getJSONObject(0).getString("id"), crbt.getString("ringid"));
        assertEquals("0", crbt.getString("caller"));
    }

    @Test
    public void picksADiyRingOnTheImportScreenWithoutUploadingIt() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("Mobile", Activity.MODE_PRIVATE).edit()
                .putString("mobile", "18600000553").commit();
        MainActivity main = startApp(null);
        withFunctionsOpen(main, "18600000553");
        File file = wav(Constant.Path.DEFAULT_DATA_DIY, "选用DIY", 4);
        Ring.RingInfo info = new Ring.RingInfo();
        info.setTrack("选用DIY");
        info.setPlayurl(file.getPath());
        RingManager.addDiy(RuntimeEnvironment.getApplication(), info, false);
        ImportActivity imp = Robolectric.buildActivity(ImportActivity.class).setup().get();
        page(imp.getWindow().getDecorView(), 2);
        row(imp, "选用DIY").findViewById(R.id.button).performClick();
        // Choosing the DIY ring on the import screen must start an activity for a result with
        // request code 4369. After about 3 s of idling, the file must still exist and the user
        // must have no uploaded rings.
        assertEquals(4369, shadowOf(imp).getNextStartedActivityForResult().requestCode);
        idle(30);
        assertTrue(file.exists());
        assertEquals(0, RingService.start().user(UserManager.getUserId()).getJSONArray("userrings").length());
    }
}
