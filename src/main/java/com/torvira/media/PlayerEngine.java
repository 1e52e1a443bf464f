/*
 * Declares a playlist-based player: callers attach a PlayerEngineListener, open a Playlist, then
 * drive playback and query its state and position.
 */
package com.torvira.media;

import com.torvira.comm.bean.Playlist;

public interface PlayerEngine {

    void setListener(PlayerEngineListener listener);

    void openPlaylist(Playlist playlist);

    Playlist getPlaylist();

    void play();

    void pause();

    void stop();

    void Reset();

    boolean isPlaying();

    boolean isPrepared();

    void seekTo(int msec);

    /** milliseconds */
    int getDuration();

    /** milliseconds */
    int getCurrentPosition();

    void SetVolume(int percent);

    void PlayerEngineUninit();
}
