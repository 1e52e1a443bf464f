/*
 * Ordered, serializable list of tracks, each wrapped in a new PlaylistEntry as it is added.
 * getTrack returns that entry rather than the Track, and throws for an index outside 0 to
 * size()-1.
 */
package com.torvira.comm.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Playlist implements Serializable {

    private static final long serialVersionUID = 1L;

    private final ArrayList<PlaylistEntry> entries = new ArrayList<PlaylistEntry>();
    private int playmode;

    public void setPlaymode(int playmode) {
        this.playmode = playmode;
    }

    public void addTrack(Track track) {
        entries.add(new PlaylistEntry(track));
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public int size() {
        return entries.size();
    }

    public PlaylistEntry getTrack(int index) {
        return entries.get(index);
    }
}
