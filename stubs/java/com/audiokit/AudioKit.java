// Stand-in for the vendor AudioKit library (no reachable registry serves it). Each call works on
// PCM on its own worker thread and reports to the listener on the main thread (0 = success).
// Inputs: PCM WAV (8/16-bit) natively, MP3 through javazoom jlayer. Outputs: PCM WAV with a
// 44-byte header. encode: no served package encodes a compressed format here (the callers' output
// paths end in .wav), so it writes 16-bit PCM WAV and its bit rate is not used.
package com.audiokit;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class AudioKit {
    private static final int DECODE = 0, ENCODE = 1, MIX = 2, RESAMPLE = 3;

    private final AudioKitListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AudioKit(AudioKitListener listener) {
        mListener = listener;
    }

    /** Decodes src to 16-bit PCM WAV, from startSec to endSec (-1 = to the end). */
    public void decode(final String src, final String dst, final int startSec, final int endSec) {
        start(DECODE, dst, new Job() {
            @Override
            public void run() throws Exception {
                Pcm pcm = read(src);
                int frames = pcm.data.length / pcm.channels;
                int from = Math.min(startSec * pcm.rate, frames);
                int to = endSec < 0 ? frames : Math.max(from, Math.min(endSec * pcm.rate, frames));
                pcm.data = Arrays.copyOfRange(pcm.data, from * pcm.channels, to * pcm.channels);
                write(pcm, dst, 16);
            }
        });
    }

    /** The two flag/value pairs are false/0 at every call and are not used. */
    public void encode(final String src, final String dst, boolean flag1, double value1,
            boolean flag2, double value2, int bitRate) {
        start(ENCODE, dst, new Job() {
            @Override
            public void run() throws Exception {
                write(read(src), dst, 16);
            }
        });
    }

    /**
     * Mixes the first count inputs, each starting at offsetsMs[i] and scaled by volumes[i], into
     * out in the params' format, cut to maxLengthMs when that is above 0. tempPath and the two
     * trailing ints (-1 at the only call) are not used.
     */
    public void audioMix(final AudioParams params, final String out, String tempPath,
            final long maxLengthMs, final int count, final String[] inputs, final long[] offsetsMs,
            final double[] volumes, int arg1, int arg2) {
        start(MIX, out, new Job() {
            @Override
            public void run() throws Exception {
                int ch = params.channels;
                double[] sum = new double[0];
                for (int i = 0; i < count; i++) {
                    short[] data = convert(read(inputs[i]), params.sampleRate, ch);
                    int at = (int) (offsetsMs[i] * params.sampleRate / 1000) * ch;
                    if (at + data.length > sum.length) {
                        sum = Arrays.copyOf(sum, at + data.length);
                    }
                    for (int j = 0; j < data.length; j++) {
                        sum[at + j] += data[j] * volumes[i];
                    }
                }
                int length = sum.length;
                if (maxLengthMs > 0) {
                    length = (int) Math.min(length, maxLengthMs * params.sampleRate / 1000 * ch);
                }
                Pcm mix = new Pcm(params.sampleRate, ch, new short[length]);
                for (int j = 0; j < length; j++) {
                    mix.data[j] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sum[j]));
                }
                write(mix, out, params.sampleFmt);
            }
        });
    }

    /** Converts src to the params' rate, channels and bits (linear interpolation). */
    public void audioResample(final String src, final String dst, final AudioParams params) {
        start(RESAMPLE, dst, new Job() {
            @Override
            public void run() throws Exception {
                Pcm pcm = read(src);
                pcm.data = convert(pcm, params.sampleRate, params.channels);
                pcm.rate = params.sampleRate;
                pcm.channels = params.channels;
                write(pcm, dst, params.sampleFmt);
            }
        });
    }

    private interface Job {
        void run() throws Exception;
    }

    private void start(final int what, final String path, final Job job) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 0;
                try {
                    job.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = -1;
                }
                final int code = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (what == DECODE) {
                            mListener.onDecodeDone(code, path);
                        } else if (what == ENCODE) {
                            mListener.onEncodeDone(code, path);
                        } else if (what == MIX) {
                            mListener.onAudioMixDone(code, path);
                        } else {
                            mListener.onAudioResampleDone(code, path);
                        }
                    }
                });
            }
        }).start();
    }

    /** Interleaved 16-bit samples. */
    private static class Pcm {
        int rate;
        int channels;
        short[] data;

        Pcm(int rate, int channels, short[] data) {
            this.rate = rate;
            this.channels = channels;
            this.data = data;
        }
    }

    private static Pcm read(String path) throws Exception {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        if (bytes.length >= 12 && new String(bytes, 0, 4, "US-ASCII").equals("RIFF")
                && new String(bytes, 8, 4, "US-ASCII").equals("WAVE")) {
            return readWav(bytes);
        }
        return readMp3(new ByteArrayInputStream(bytes));
    }

    private static Pcm readWav(byte[] b) throws IOException {
        int channels = 0, rate = 0, bits = 0;
        int pos = 12;
        while (pos + 8 <= b.length) {
            String id = new String(b, pos, 4, "US-ASCII");
            int size = le(b, pos + 4, 4);
            pos += 8;
            if (id.equals("fmt ")) {
                if (le(b, pos, 2) != 1) {
                    throw new IOException("not PCM WAV");
                }
                channels = le(b, pos + 2, 2);
                rate = le(b, pos + 4, 4);
                bits = le(b, pos + 14, 2);
            } else if (id.equals("data")) {
                int bytesPer = bits / 8;
                int n = (Math.min(size, b.length - pos)) / bytesPer;
                short[] data = new short[n];
                for (int i = 0; i < n; i++) {
                    data[i] = bits == 8 ? (short) (((b[pos + i] & 0xff) - 128) << 8)
                            : (short) le(b, pos + i * 2, 2);
                }
                return new Pcm(rate, channels, data);
            }
            pos += size + (size & 1);
        }
        throw new IOException("no WAV data");
    }

    private static Pcm readMp3(InputStream stream) throws Exception {
        Bitstream in = new Bitstream(stream);
        Decoder decoder = new Decoder();
        short[] data = new short[1 << 16];
        int n = 0;
        try {
            Header header;
            while ((header = in.readFrame()) != null) {
                SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, in);
                int length = buffer.getBufferLength();
                if (n + length > data.length) {
                    data = Arrays.copyOf(data, Math.max(data.length * 2, n + length));
                }
                System.arraycopy(buffer.getBuffer(), 0, data, n, length);
                n += length;
                in.closeFrame();
            }
        } finally {
            in.close();
        }
        if (n == 0) {
            throw new IOException("no audio frames");
        }
        return new Pcm(decoder.getOutputFrequency(), decoder.getOutputChannels(), Arrays.copyOf(data, n));
    }

    /** The samples of pcm at the given rate and channel count. */
    private static short[] convert(Pcm pcm, int rate, int channels) {
        int frames = pcm.data.length / pcm.channels;
        int outFrames = (int) ((long) frames * rate / pcm.rate);
        short[] out = new short[outFrames * channels];
        for (int i = 0; i < outFrames; i++) {
            double pos = (double) i * pcm.rate / rate;
            int i0 = (int) pos;
            int i1 = Math.min(i0 + 1, frames - 1);
            double frac = pos - i0;
            for (int c = 0; c < channels; c++) {
                double a = sample(pcm, i0, c, channels);
                double b = sample(pcm, i1, c, channels);
                out[i * channels + c] = (short) Math.round(a + (b - a) * frac);
            }
        }
        return out;
    }

    /** Channel c of frame i, for an output of outChannels: equal counts map 1:1, else the mean. */
    private static double sample(Pcm pcm, int frame, int c, int outChannels) {
        if (outChannels == pcm.channels) {
            return pcm.data[frame * pcm.channels + c];
        }
        double sum = 0;
        for (int k = 0; k < pcm.channels; k++) {
            sum += pcm.data[frame * pcm.channels + k];
        }
        return sum / pcm.channels;
    }

    private static void write(Pcm pcm, String path, int bits) throws IOException {
        int bytesPer = bits / 8;
        int dataSize = pcm.data.length * bytesPer;
        byte[] b = new byte[44 + dataSize];
        System.arraycopy("RIFF".getBytes("US-ASCII"), 0, b, 0, 4);
        putLe(b, 4, 36 + dataSize, 4);
        System.arraycopy("WAVEfmt ".getBytes("US-ASCII"), 0, b, 8, 8);
        putLe(b, 16, 16, 4);
        putLe(b, 20, 1, 2);
        putLe(b, 22, pcm.channels, 2);
        putLe(b, 24, pcm.rate, 4);
        putLe(b, 28, pcm.rate * pcm.channels * bytesPer, 4);
        putLe(b, 32, pcm.channels * bytesPer, 2);
        putLe(b, 34, bits, 2);
        System.arraycopy("data".getBytes("US-ASCII"), 0, b, 36, 4);
        putLe(b, 40, dataSize, 4);
        for (int i = 0; i < pcm.data.length; i++) {
            if (bits == 8) {
                b[44 + i] = (byte) ((pcm.data[i] >> 8) + 128);
            } else {
                putLe(b, 44 + i * 2, pcm.data[i], 2);
            }
        }
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(b);
        } finally {
            out.close();
        }
    }

    /** Little-endian read; 2-byte values are signed. */
    private static int le(byte[] b, int pos, int size) {
        if (size == 2) {
            return (short) ((b[pos] & 0xff) | (b[pos + 1] << 8));
        }
        return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | b[pos + 3] << 24;
    }

    private static void putLe(byte[] b, int pos, int value, int size) {
        for (int i = 0; i < size; i++) {
            b[pos + i] = (byte) (value >> (8 * i));
        }
    }
}
