/*
 * A page of LinesClassInfo entries, each an int lcid with a name, plus a totalCount held apart
 * from the list.
 */
package com.torvira.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LinesClass extends BaseModel implements Serializable {
    public List<LinesClassInfo> linesClassInfoList = new ArrayList<LinesClassInfo>();
    /**
     * Set on its own; nothing here keeps it equal to linesClassInfoList.size().
     */
    public int totalCount;

    public List<LinesClassInfo> getLinesClassInfoList() {
        return linesClassInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public static class LinesClassInfo implements Serializable {
        public int lcid;
        public String name;

        public int getLcid() { return lcid; }
        public String getName() { return name; }
    }
}
