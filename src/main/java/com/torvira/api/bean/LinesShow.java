/*
 * A page of entries plus a totalCount. The list is typed as Ring.RingInfo, so a LinesShowInfo,
 * which adds an applaudnum count, fits in it but must be cast back to reach that count.
 */
package com.torvira.api.bean;

import java.util.ArrayList;
import java.util.List;

public class LinesShow extends BaseModel {
    public List<Ring.RingInfo> linesShowInfoList = new ArrayList<Ring.RingInfo>();
    public int totalCount;

    public List<Ring.RingInfo> getLinesShowInfoList() {
        return linesShowInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public static class LinesShowInfo extends Ring.RingInfo {
        public int applaudnum;

        public int getApplaudnum() { return applaudnum; }
        public void setApplaudnum(int applaudnum) { this.applaudnum = applaudnum; }
    }
}
