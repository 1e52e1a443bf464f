/*
 * Robolectric tests of app start-up and main-screen navigation, plus static helpers that other
 * test classes reuse. Each test first starts the ring service and ends by waiting for the serial
 * AsyncTask queue to drain. startApp follows InitActivity's launch intent into a MainActivity.
 * texts, findText and waitForText search the view tree, and waitForText idles the main looper
 * between polls. wav writes test audio, and wavLengths makes ShadowMediaPlayer report lengths read
 * from those files' headers.
 */
package com.ixvitro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixvitro.fragment.DiyFragment;
import com.ixvitro.fragment.MeFragment;
import com.ixvitro.fragment.MyRingFragment;
import com.ixvitro.manager.ActivityManager;
import com.ixvitro.manager.AppManager;
import com.ixvitro.xuanling.R;

import com.ixvitro.stub.ringservice.RingService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The start, from the launcher to the main screen and its tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppStartTest {

    /**
     * Started before every test, ahead of any activity being built.
     */
    @Before
    public void setUp() throws Exception {
        RingService.start();
    }

    @After
    public void tearDown() throws Exception {
        waitForTasks();
    }

    /** waits until the app's queued background tasks have run, so that none outlives its test */
    public static void waitForTasks() throws Exception {
        // The barrier does nothing itself. SERIAL_EXECUTOR runs one task at a time in submission
        // order, so the barrier completes only after every task queued before it.
        FutureTask<Void> barrier = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(barrier);
        // Fails with a TimeoutException after 30 s, for example when a queued task stays blocked.
        // Tasks sent to other executors are not waited for.
        barrier.get(30, TimeUnit.SECONDS);
    }

    public static MainActivity startApp(String data) {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        if (data != null) {
            launch.setData(Uri.parse(data));
        }
        InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        // Robolectric records started activities instead of launching them; this takes the first
        // one from that queue.
        Intent next = shadowOf(init).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Collects the non-empty texts of visible TextViews in depth-first order. A view that is not
     * VISIBLE hides its whole subtree, so texts inside a GONE or INVISIBLE layout never count.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** the view showing exactly this text, or null */
    public static View findText(View view, String text) {
        // Unlike texts, visibility is ignored and the whole text must match, so a label that only
        // contains the text is not found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition also ends at once for a leaf view; the first match in depth-first
        // order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** MediaPlayer reports each opened WAV's own length, read from its header (byte rate, data size). */
    public static void wavLengths() {
        // Maps each key handed out below to that file's length in milliseconds.
        final Map<DataSource, Integer> lengths = new ConcurrentHashMap<DataSource, Integer>();
        // Each file descriptor given to a MediaPlayer becomes a new key, "wav0", "wav1" and so on,
        // which serves as its DataSource. The key is numbered by the count of lengths stored so
        // far.
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            String key = "wav" + lengths.size();
            try {
                DataInputStream in = new DataInputStream(new FileInputStream(fd));
                // The offsets assume the 44-byte header that wav writes. The first 28 bytes bring
                // the read to the byte rate. After it, 8 more bytes skip block align, bit depth
                // and the "data" tag to reach the data size.
                in.skipBytes(28);
                // WAV fields are little-endian while DataInputStream reads big-endian, hence
                // reverseBytes.
                int byteRate = Integer.reverseBytes(in.readInt());
                in.skipBytes(8);
                // Length is data size × 1000 / byte rate, computed in long so large files do not
                // overflow int. For example, a two-second file from wav has 88200 data bytes at
                // 44100 bytes/s, giving 2000 ms.
                lengths.put(DataSource.toDataSource(key), (int) (Integer.reverseBytes(in.readInt()) * 1000L / byteRate));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return key;
        });
        // Sources that were not keyed by the transform, such as plain paths, report a length of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(lengths.getOrDefault(source, 0), 0));
    }

    /** Writes a 16-bit mono 22050 Hz WAV of the given seconds (a tone). */
    public static File wav(String dir, String name, int seconds) throws Exception {
        File file = new File(dir, name + ".wav");
        file.getParentFile().mkdirs();
        // n is the sample count at 22050 Hz, with 2 bytes per 16-bit mono sample. For example, 3
        // seconds give 66150 samples and 132300 data bytes.
        int n = 22050 * seconds;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // The RIFF size covers the 36 header bytes after this field plus the data, e.g. 132336
            // for 3 seconds.
            out.writeInt(Integer.reverseBytes(36 + n * 2));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk is 16 bytes: PCM format 1, one channel, 22050 Hz, byte rate 22050 × 2
            // = 44100, block align 2 and 16 bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(22050));
            out.writeInt(Integer.reverseBytes(44100));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(n * 2));
            for (int i = 0; i < n; i++) {
                // A sine with a period of 20π (about 63) samples at amplitude 8000, well inside
                // the 16-bit range of ±32767.
                out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(i / 10.0))));
            }
        }
        return file;
    }

    /**
     * Polls for up to 100 rounds of 100 ms, about ten seconds. Each round first runs everything
     * queued on the main looper, so results posted back by background work reach the views, and
     * then checks the texts. Returns false instead of failing so the caller's assertTrue reports
     * it.
     */
    public static boolean waitForText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (texts(root).contains(text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void startsFromInitToMainWithTheCatalogueOnTheRingTab() throws Exception {
        MainActivity main = startApp(null);
        // This row title is visible only once the ring tab's list has loaded.
        assertTrue(waitForText(main.getWindow().getDecorView(), "星空下"));
    }

    @Test
    public void theMainScreenClosesBeforeItsLoginEnds() throws Exception {
        // Only the intent InitActivity forwards is kept; InitActivity itself is not used further.
        Intent main = shadowOf(Robolectric.buildActivity(InitActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get())
                .getNextStartedActivity();
        // While this task waits on the latch it occupies the serial executor, so anything
        // MainActivity queues there during setup cannot run before destroy.
        CountDownLatch login = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                login.await();
            } catch (InterruptedException e) {
            }
        });
        try {
            // The test passes when creating and destroying the screen, with its queued work still
            // pending, throws nothing.
            Robolectric.buildActivity(MainActivity.class, main).setup().destroy();
        } finally {
            // Releasing the latch in finally frees the executor even if setup or destroy throws,
            // so tearDown's waitForTasks does not run into its 30-second timeout.
            login.countDown();
        }
    }

    @Test
    public void aTabCheckedAgainBeforeTheSwitchRunsKeepsItsFragment() throws Exception {
        // The link opens on the DIY tab, and its fragment is captured before the tabs change.
        MainActivity main = startApp("xuanling://open?action=diy");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment diy = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_group);
        // Both checks happen before the looper is idled, so the switch away is still pending when
        // the DIY tab is checked again.
        tabs.check(R.id.main_tab_my_ring);
        tabs.check(R.id.main_tab_diy);
        shadowOf(Looper.getMainLooper()).idle();
        // The same fragment instance must still be the one shown, not a newly built one.
        assertTrue(diy instanceof DiyFragment && diy.isVisible());
    }

    @Test
    public void theLinkOpensTheDiyTabAndEachTabItsFragment() throws Exception {
        MainActivity main = startApp("xuanling://open?action=diy");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DiyFragment);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_group);
        tabs.check(R.id.main_tab_my_ring);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MyRingFragment);
        tabs.check(R.id.main_tab_me);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MeFragment);
        tabs.check(R.id.main_tab_ring_setting);
        shadowOf(Looper.getMainLooper()).idle();
        // The catalogue's tab label appears asynchronously, so this waits rather than checking at
        // once.
        assertTrue(waitForText(main.getWindow().getDecorView(), "专题"));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xuanling://open?action=diy"));
        // A second link goes through InitActivity as a launch would, and the intent it forwards is
        // delivered to the running MainActivity instead of a new one.
        main.onNewIntent(shadowOf(Robolectric.buildActivity(InitActivity.class, link).setup().get()).getNextStartedActivity());
        // The DIY tab's cut label appearing shows that the new intent switched the tabs back.
        assertTrue(waitForText(main.getWindow().getDecorView(), main.getString(R.string.cut_a)));
    }

    @Test
    public void theMainPageOpensClearingTheScreensAboveIt() throws Exception {
        // A plain Activity plays the part of a screen further up the stack.
        Activity deeper = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.showMainActivity(deeper);
        Intent next = shadowOf(deeper).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // only the app's own task is listed, as on newer Android: no task lies behind it
        assertNull(AppManager.getSecondTaskPackageName(deeper));
    }
}
