/*
 * Base playable item: an id, the url MediaPlayerEngine hands to MediaPlayer as its data source,
 * and an int type. RingInfo extends it.
 */
package com.torvira.comm.bean;

import java.io.Serializable;

public class Track implements Serializable {
    public String trackid;
    public String playurl;
    public int trackType;

    public String getTrackid() { return trackid; }
    public void setTrackid(String trackid) { this.trackid = trackid; }
    public String getPlayurl() { return playurl; }
    public void setPlayurl(String playurl) { this.playurl = playurl; }
    public int getTrackType() { return trackType; }
    public void setTrackType(int trackType) { this.trackType = trackType; }
}
