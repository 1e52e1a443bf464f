/*
 * Callbacks a player engine sends as a track changes, buffers, starts, progresses, pauses, stops
 * or meets a stream error.
 */
package com.torvira.media;

import com.torvira.comm.bean.PlaylistEntry;

public interface PlayerEngineListener {

    void onTrackChanged(PlaylistEntry entry, boolean firstInList);

    void onTrackBuffering(int percent);

    void onTrackStop(boolean finished);

    boolean onTrackStart();

    void onTrackProgress(int seconds);

    void onTrackPause();

    void onTrackStreamError();
}
