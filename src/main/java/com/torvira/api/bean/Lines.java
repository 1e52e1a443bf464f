/*
 * One page of LinesInfo entries plus a totalCount, which is a separate field and is not derived
 * from the list's size.
 */
package com.torvira.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Lines extends BaseModel {
    public List<LinesInfo> linesInfoList = new ArrayList<LinesInfo>();
    public int totalCount;

    public List<LinesInfo> getLinesInfoList() {
        return linesInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Unlike most beans here, LinesInfo has setters for both of its fields, so entries can be
     * built or edited locally.
     */
    public static class LinesInfo implements Serializable {
        public int lid;
        public String content;

        public int getLid() { return lid; }
        public void setLid(int lid) { this.lid = lid; }
        public String getContent() { return content; }
        public void setContent(String content) { this.content = content; }
    }
}
