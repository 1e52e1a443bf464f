/*
 * Builds WAV files on the fly to test CheapSoundFile and WaveformView. A 66-second clip is read
 * into per-frame gains, and the view then converts between pixels, seconds and milliseconds and
 * writes a selection into two TextViews as mm:ss. A second test feeds a file that is not a WAV,
 * which create must reject.
 */
package com.ixvitro.diy;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class WaveformViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The clipping screen's resampled format: 22050 Hz mono 16-bit, one silent second, then level 1000. */
    private File writeWav(int seconds) throws IOException {
        File file = tmp.newFile("clip.wav");
        // 66 seconds give 1455300 samples and 2910600 data bytes, in the same 44-byte header
        // layout as AppStartTest.wav.
        int samples = 22050 * seconds;
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + samples * 2));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(22050));
        out.writeInt(Integer.reverseBytes(44100));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples * 2));
        for (int i = 0; i < samples; i++) {
            // Samples before 22050 are silent and later ones alternate ±1000, so any frame after
            // the first second has level 1000.
            out.writeShort(Short.reverseBytes((short) (i < 22050 ? 0 : (i % 2 == 0 ? 1000 : -1000))));
        }
        out.close();
        return file;
    }

    @Test
    public void mapsPixelsAndTimesAndWritesSelectionAsMmSs() throws Exception {
        CheapSoundFile soundFile = CheapSoundFile.create(writeWav(66).getPath(), null);
        // Frame 0 holds only silent samples. With 1024-sample frames, as maxPos below implies,
        // frame 30 starts at sample 30720, inside the loud part.
        assertEquals(0, soundFile.getFrameGains()[0]);
        assertEquals(1000, soundFile.getFrameGains()[30]);

        Context context = RuntimeEnvironment.getApplication();
        WaveformView view = new WaveformView(context, null);
        TextView start = new TextView(context), end = new TextView(context);
        view.setStartTime(start);
        view.setEndTime(end);
        view.setSoundFile(soundFile);
        view.recomputeHeights(1F);

        // One position per 1024-sample frame, rounded up: 1455300 / 1024 ≈ 1421.2, so 1422.
        assertEquals((22050 * 66 + 1023) / 1024, view.maxPos());
        // 22050 / 1024 ≈ 21.53 frames per second, which rounds to 22. Likewise 65000 ms gives 65 ×
        // 21.53 ≈ 1399.7, so 1400, and 1400 pixels map back to about 65016 ms, within the 50 ms
        // tolerance.
        assertEquals(22, view.secondsToPixels(1));
        int endPos = view.millisecsToPixels(65000);
        assertEquals(1400, endPos);
        assertEquals(65000, view.pixelsToMillisecs(endPos), 50);
        assertEquals(65, (int) view.pixelsToSeconds(endPos));

        // The start is at 3 s, about 64.6 frames and so 65 pixels, and the end is at 1400 pixels.
        // Both labels show whole seconds, 3.02 s as 00:03 and 65.02 s as 01:05.
        view.setParameters(view.secondsToPixels(3), endPos, 0);
        assertEquals("00:03", start.getText().toString());
        assertEquals("01:05", end.getText().toString());
    }

    @Test(expected = IOException.class)
    public void refusesAFileThatIsNotAWav() throws Exception {
        // A file that opens with an ID3 tag and has no RIFF header must make create throw
        // IOException.
        File file = tmp.newFile("song.mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 });
        out.close();
        CheapSoundFile.create(file.getPath(), null);
    }
}
