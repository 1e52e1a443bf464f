/*
 * Loads a whole WAV file into memory, walks its RIFF chunks to find the format and the sample
 * data, and reduces the data to one gain value per 1024-sample frame. create is the only way to
 * build one. It takes channels, sample rate and bit depth from the fmt chunk, which must therefore
 * come before the data chunk. The getters then give the sample rate, frame size, frame count and
 * gains that WaveformView draws and uses for its time conversions.
 */
package com.ixvitro.diy;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A 16-bit PCM WAV file read into one gain (RMS of the samples) per frame of 1024 samples.
 */
public class CheapSoundFile {

    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    private static final int SAMPLES_PER_FRAME = 1024;

    private int mSampleRate;
    private int[] mFrameGains;

    public static CheapSoundFile create(String path, ProgressListener listener)
            throws FileNotFoundException, IOException {
        File file = new File(path);
        // The file is read in one go, so its whole size has to fit in one int-indexed array in
        // memory.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            in.close();
        }
        // Checks the RIFF header, with "RIFF" at byte 0 and "WAVE" at byte 8; the chunks start at
        // byte 12.
        if (data.length < 12 || !new String(data, 0, 4, "US-ASCII").equals("RIFF")
                || !new String(data, 8, 4, "US-ASCII").equals("WAVE")) {
            throw new IOException("not a WAV file: " + path);
        }
        CheapSoundFile soundFile = new CheapSoundFile();
        int channels = 0, bits = 0;
        int pos = 12;
        // Each chunk is a 4-byte id, then a 4-byte little-endian size, then the body; an fmt chunk
        // placed after the data chunk is never reached, so bits is still 0 and the 16-bit check
        // fails.
        while (pos + 8 <= data.length) {
            String id = new String(data, pos, 4, "US-ASCII");
            int size = readInt(data, pos + 4, 4);
            int body = pos + 8;
            if (id.equals("fmt ")) {
                // Within fmt, the channel count sits at offset 2, the sample rate at 4 and the
                // bits per sample at 14, all little-endian.
                channels = readInt(data, body + 2, 2);
                soundFile.mSampleRate = readInt(data, body + 4, 4);
                bits = readInt(data, body + 14, 2);
            } else if (id.equals("data")) {
                if (bits != 16 || channels < 1) {
                    throw new IOException("not 16-bit PCM: " + path);
                }
                // A declared size larger than the bytes left is clipped, so a truncated file still
                // gives the frames it holds.
                soundFile.readGains(data, body, Math.min(size, data.length - body), channels);
                if (listener != null) {
                    // Progress is reported only once, at completion, and the listener's return
                    // value is ignored.
                    listener.reportProgress(1.0);
                }
                return soundFile;
            }
            // Chunks are padded to an even length, so an odd size skips one extra byte: a 9-byte
            // chunk at 12 moves pos to 12 + 8 + 9 + 1 = 30.
            pos = body + size + (size & 1);
        }
        throw new IOException("no data chunk: " + path);
    }

    /**
     * Little-endian: the bytes are taken from last to first, so the bytes 0x10, 0x27 read as
     * 0x2710 = 10000.
     */
    private static int readInt(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    private void readGains(byte[] data, int offset, int length, int channels) {
        // Only the first channel of each sample is read, because the step is 2 * channels bytes;
        // in stereo the second channel's bytes are skipped.
        int samples = length / (2 * channels);
        // Rounds up so that a short tail still forms a frame: 2500 samples give 3 frames, the last
        // holding 452 samples.
        int frames = (samples + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME;
        mFrameGains = new int[frames];
        for (int f = 0; f < frames; f++) {
            int first = f * SAMPLES_PER_FRAME;
            int last = Math.min(samples, first + SAMPLES_PER_FRAME);
            double sum = 0;
            for (int s = first; s < last; s++) {
                // The cast to short restores the sign of the 16-bit sample before it is squared.
                int sample = (short) readInt(data, offset + s * 2 * channels, 2);
                sum += (double) sample * sample;
            }
            // Root mean square of the frame's samples, truncated to an int; a frame of zeros gives
            // 0.
            mFrameGains[f] = (int) Math.sqrt(sum / (last - first));
        }
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    public int getNumFrames() {
        return mFrameGains.length;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }
}
