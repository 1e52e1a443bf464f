/*
 * Ring holds a page of RingInfo entries and a totalCount. RingInfo extends Track, so each entry
 * also carries Track's trackid, playurl and trackType and can be added to a Playlist and handed to
 * a player. Its own fields describe the ring, and one of them is an optional Synopsis text.
 * TrackNameComparator sorts entries by their track field.
 */
package com.torvira.api.bean;

import com.torvira.comm.bean.Track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Ring extends BaseModel {
    public List<RingInfo> ringInfoList = new ArrayList<RingInfo>();
    public int totalCount;

    public List<RingInfo> getRingInfoList() {
        return ringInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public static class Synopsis implements Serializable {
        public String sInfo;

        public String getSInfo() {
            return sInfo;
        }
    }

    /**
     * Only track, callerName, sourceId, diySourcePath, duration, ringKind and ringSource have
     * setters; the other fields are read through getters or the public fields.
     */
    public static class RingInfo extends Track implements Serializable {
        public String id;
        public String track;
        public String artname;
        public String caller;
        public String callerName;
        public String cflag;
        public String sourceId;
        public String diySourcePath;
        public int duration;
        public int playtime;
        public int ringKind;
        public int ringSource;
        public int ringType;
        public int copType;
        public int copPrice;
        public int diyState;
        public boolean diy;
        /**
         * Null when no synopsis was given; getSynopsis passes that null on to the caller.
         */
        public Synopsis synopsis;

        public String getId() { return id; }
        public String getTrack() { return track; }
        public void setTrack(String track) { this.track = track; }
        public String getArtname() { return artname; }
        public String getCaller() { return caller; }
        public String getCallerName() { return callerName; }
        public void setCallerName(String callerName) { this.callerName = callerName; }
        public String getCflag() { return cflag; }
        public String getSourceId() { return sourceId; }
        public void setSourceId(String sourceId) { this.sourceId = sourceId; }
        public void setDiySourcePath(String diySourcePath) { this.diySourcePath = diySourcePath; }
        public int getDuration() { return duration; }
        public void setDuration(int duration) { this.duration = duration; }
        public int getPlaytime() { return playtime; }
        public int getRingKind() { return ringKind; }
        public void setRingKind(int ringKind) { this.ringKind = ringKind; }
        public int getRingSource() { return ringSource; }
        public void setRingSource(int ringSource) { this.ringSource = ringSource; }
        public int getRingType() { return ringType; }
        public int getCopType() { return copType; }
        public int getCopPrice() { return copPrice; }
        public int getDiyState() { return diyState; }
        public boolean isDiy() { return diy; }
        public Synopsis getSynopsis() { return synopsis; }

        // orders rings by title
        public static class TrackNameComparator implements Comparator<RingInfo> {
            public int compare(RingInfo a, RingInfo b) {
                // String.valueOf turns a null track into the text "null", so an untitled ring
                // sorts as if it had that title instead of throwing. The order is case-sensitive:
                // "Bell" sorts before "alarm" because 'B' is 66 and 'a' is 97.
                return String.valueOf(a.getTrack()).compareTo(String.valueOf(b.getTrack()));
            }
        }
    }
}
