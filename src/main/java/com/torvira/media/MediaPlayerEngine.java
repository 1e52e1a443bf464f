/*
 * Plays a Playlist track by track on one MediaPlayer that is created lazily and reused. play()
 * loads the current track, prepareAsync answers through onPrepared, which starts playback, and
 * onCompletion either loads the next index or reports the end. Errors reset the player and report
 * a stream error. mLoaded marks a prepare in flight, mPrepared a player ready to start, and
 * mActive a stop still owed to the listener.
 */
package com.torvira.media;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.torvira.comm.bean.Playlist;

/**
 * PlayerEngine on android.media.MediaPlayer. Listener callbacks run on the main thread.
 */
public class MediaPlayerEngine implements PlayerEngine, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private PlayerEngineListener mListener;
    private Playlist mPlaylist;
    private int mIndex;
    private boolean mLoaded;
    private boolean mPrepared;
    /** a track was started and its stop is not reported yet */
    private boolean mActive;

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself only while the player is prepared and playing, so
            // pausing or completing ends the loop; at 2,500 ms it reports 2, because integer
            // division drops the fraction.
            if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
                if (mListener != null) {
                    mListener.onTrackProgress(mPlayer.getCurrentPosition() / 1000);
                }
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void setListener(PlayerEngineListener listener) {
        mListener = listener;
    }

    @Override
    public void openPlaylist(Playlist playlist) {
        mPlaylist = playlist;
        mIndex = 0;
        // Reset drops any loaded track but reports no stop, since mActive is left as it was.
        Reset();
    }

    @Override
    public Playlist getPlaylist() {
        return mPlaylist;
    }

    @Override
    public void play() {
        // A prepared player is resumed if paused; an unloaded track at a valid index is loaded; a
        // track still preparing, or a playlist run past its end, is ignored.
        if (mPrepared) {
            if (!mPlayer.isPlaying()) {
                start();
            }
        } else if (!mLoaded && mPlaylist != null && mIndex < mPlaylist.size()) {
            load();
        }
    }

    private void load() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnBufferingUpdateListener(this);
        }
        mPlayer.reset();
        mLoaded = true;
        mActive = true;
        if (mListener != null) {
            // The listener hears of the track before its source is set, and the flag is true only
            // for the playlist's first track.
            mListener.onTrackChanged(mPlaylist.getTrack(mIndex), mIndex == 0);
        }
        try {
            mPlayer.setDataSource(mPlaylist.getTrack(mIndex).getTrack().getPlayurl());
            mPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad url or an IO failure takes the same path as a player error: the flags are
            // cleared and a stream error is reported.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void start() {
        mPlayer.start();
        if (mListener != null) {
            mListener.onTrackStart();
        }
        // Removing the runnable first keeps a single progress loop when start runs again after a
        // pause.
        mHandler.removeCallbacks(mProgress);
        mHandler.post(mProgress);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mPrepared = true;
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mHandler.removeCallbacks(mProgress);
        mPrepared = false;
        mLoaded = false;
        // With 3 tracks, completion at index 0 or 1 loads the next one; at index 2 playback ends
        // and onTrackStop(true) reports the natural end.
        if (mPlaylist != null && mIndex + 1 < mPlaylist.size()) {
            mIndex++;
            load();
            return;
        }
        mActive = false;
        if (mListener != null) {
            mListener.onTrackStop(true);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mHandler.removeCallbacks(mProgress);
        mPrepared = false;
        mLoaded = false;
        mActive = false;
        mp.reset();
        if (mListener != null) {
            mListener.onTrackStreamError();
        }
        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called
        // after it.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Buffering updates that arrive after a reset are dropped, since mLoaded is false by then.
        if (mListener != null && mLoaded) {
            mListener.onTrackBuffering(percent);
        }
    }

    @Override
    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mProgress);
            if (mListener != null) {
                mListener.onTrackPause();
            }
        }
    }

    @Override
    public void stop() {
        // onTrackStop(false) is sent only if a track was active, so stopping twice or stopping an
        // idle engine reports nothing.
        boolean wasActive = mActive;
        mActive = false;
        Reset();
        if (wasActive && mListener != null) {
            mListener.onTrackStop(false);
        }
    }

    @Override
    public void Reset() {
        mHandler.removeCallbacks(mProgress);
        mPrepared = false;
        mLoaded = false;
        if (mPlayer != null) {
            mPlayer.reset();
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    @Override
    public void seekTo(int msec) {
        if (mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    @Override
    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void SetVolume(int percent) {
        if (mPlayer != null) {
            // Percent maps linearly onto MediaPlayer's 0.0 to 1.0 scale, so 50 gives 0.5 on both
            // channels.
            mPlayer.setVolume(percent / 100f, percent / 100f);
        }
    }

    @Override
    public void PlayerEngineUninit() {
        Reset();
        if (mPlayer != null) {
            // The field is nulled after release, so a later play() builds a fresh MediaPlayer in
            // load().
            mPlayer.release();
            mPlayer = null;
        }
    }
}
