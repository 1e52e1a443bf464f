/*
 * Wraps one Track in a serializable entry; the track is fixed at construction and may be null.
 */
package com.torvira.comm.bean;

import java.io.Serializable;

public class PlaylistEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Track track;

    public PlaylistEntry(Track track) {
        this.track = track;
    }

    public Track getTrack() {
        return track;
    }
}
