/*
 * Records microphone PCM with AudioRecord on a worker thread into a raw file and reports each
 * buffer's peak amplitude to an optional listener. On stop it wraps the raw data in a 44-byte WAV
 * header and writes the result to a second file. setFileName must be called before startRecord,
 * since both paths are read there and in writeWav. The instance is a process-wide singleton: the
 * first getInstanse call fixes sample rate, channels and bit depth, and later arguments are
 * ignored. The isRecord flag, shared by both threads, guards against a double start or stop and
 * also ends the read loop.
 */
package com.ixvitro.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 录音: AudioRecord把PCM写入raw文件并回报振幅, 停止时生成wav文件。
 */
public class AudioRecorderUtil {

    public enum State {
        INITIALIZING, RECORDING, ERROR, STOPPED
    }

    public interface AmplitudeListener {
        void amplitudeNotification(int amplitude);
    }

    private static AudioRecorderUtil mInstance;

    public boolean isRecord;

    private final int mSampleRate;
    private final int mChannels;
    private final int mBits;
    /**
     * Goes from INITIALIZING to RECORDING on start, then to STOPPED after a clean stop, or to
     * ERROR on any failure; an ERROR set by the worker survives the stop.
     */
    private State mState = State.INITIALIZING;
    private String mRawPath;
    private String mWavPath;
    private AmplitudeListener mListener;
    private AudioRecord mAudioRecord;
    private Thread mThread;

    private AudioRecorderUtil(int sampleRate, int channels, int bits) {
        mSampleRate = sampleRate;
        mChannels = channels;
        mBits = bits;
    }

    public static synchronized AudioRecorderUtil getInstanse(int sampleRate, int channels, int bits) {
        if (mInstance == null) {
            mInstance = new AudioRecorderUtil(sampleRate, channels, bits);
        }
        return mInstance;
    }

    public void setFileName(String rawPath, String wavPath) {
        mRawPath = rawPath;
        mWavPath = wavPath;
    }

    public void setListener(AmplitudeListener listener) {
        mListener = listener;
    }

    public State getState() {
        return mState;
    }

    public void startRecord(Context context) {
        if (isRecord) {
            return;
        }
        try {
            // Any channel count other than 1 is recorded as stereo, and any bit depth other than
            // 16 as 8-bit.
            int channelConfig = mChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
            int format = mBits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
            // At least 4096 bytes even when the device minimum is smaller; getMinBufferSize
            // returns a negative error code for unsupported settings, and max turns that into 4096
            // as well.
            final int bufferSize = Math.max(AudioRecord.getMinBufferSize(mSampleRate, channelConfig, format), 4096);
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig, format, bufferSize);
            // An AudioRecord that failed to initialise is released at once and the state becomes
            // ERROR; isRecord stays false, so startRecord can be called again.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.release();
                mState = State.ERROR;
                return;
            }
            final FileOutputStream out = new FileOutputStream(mRawPath);
            mAudioRecord.startRecording();
            // Set before the thread starts, so the loop's first check sees true.
            isRecord = true;
            mState = State.RECORDING;
            mThread = new Thread() {
                @Override
                public void run() {
                    byte[] buffer = new byte[bufferSize];
                    try {
                        while (isRecord) {
                            int len = mAudioRecord.read(buffer, 0, buffer.length);
                            // Zero or negative reads are skipped without ending the loop; only
                            // isRecord stops it.
                            if (len <= 0) {
                                continue;
                            }
                            out.write(buffer, 0, len);
                            if (mListener != null) {
                                // The listener is called on the recording thread, not the main
                                // thread.
                                mListener.amplitudeNotification(peak(buffer, len));
                            }
                        }
                    } catch (IOException e) {
                        // A write failure ends the loop but leaves isRecord true, so stopRecord
                        // still joins the thread and builds the WAV.
                        mState = AudioRecorderUtil.State.ERROR;
                    } finally {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                }
            };
            mThread.start();
        } catch (Exception e) {
            mState = State.ERROR;
        }
    }

    /**
     * For 16-bit data each byte pair is a little-endian signed sample: the low byte is masked to
     * 0..255 and the high byte keeps its sign. Example: bytes 0x00, 0x80 give (short) 0x8000 =
     * -32768, so the peak is 32768. 8-bit samples are unsigned around 128 and shifted by 8 to the
     * same range: byte 0 gives 128 << 8 = 32768, byte 128 gives 0. In 16-bit mode a trailing odd
     * byte is ignored.
     */
    private int peak(byte[] buffer, int len) {
        int max = 0;
        if (mBits == 16) {
            for (int i = 0; i + 1 < len; i += 2) {
                max = Math.max(max, Math.abs((short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))));
            }
        } else {
            for (int i = 0; i < len; i++) {
                max = Math.max(max, Math.abs((buffer[i] & 0xff) - 128) << 8);
            }
        }
        return max;
    }

    /** 停止录音, 返回前wav文件已写好 */
    public void stopRecord() {
        if (!isRecord) {
            return;
        }
        isRecord = false;
        try {
            // Joining first ensures the worker has written its last buffer and closed the raw file
            // before the recorder stops and the WAV is built from that file.
            mThread.join();
        } catch (InterruptedException e) {
        }
        mAudioRecord.stop();
        mAudioRecord.release();
        try {
            writeWav();
            // Keeps an ERROR set by the worker's write failure instead of overwriting it with
            // STOPPED.
            if (mState != State.ERROR) {
                mState = State.STOPPED;
            }
        } catch (IOException e) {
            mState = State.ERROR;
        }
    }

    private void writeWav() throws IOException {
        FileInputStream in = new FileInputStream(mRawPath);
        DataOutputStream out = new DataOutputStream(new FileOutputStream(mWavPath));
        // The raw size is read once, so both size fields match the bytes copied below; the RIFF
        // size adds 36 for WAVE, the 24-byte fmt chunk and the 8-byte data header.
        int dataLen = (int) in.getChannel().size();
        // Example: 44100 Hz, 1 channel and 16 bits give 88200 bytes per second, and the block
        // align written below is 2.
        int byteRate = mSampleRate * mChannels * mBits / 8;
        out.writeBytes("RIFF");
        // DataOutputStream writes big-endian, so each number is byte-reversed to get the
        // little-endian fields WAV requires.
        out.writeInt(Integer.reverseBytes(36 + dataLen));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // Format tag 1 means uncompressed PCM; the 16 just before it is the length of the fmt
        // chunk body.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) mChannels));
        out.writeInt(Integer.reverseBytes(mSampleRate));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) (mChannels * mBits / 8)));
        out.writeShort(Short.reverseBytes((short) mBits));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataLen));
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        out.close();
    }
}
