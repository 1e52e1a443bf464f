/*
 * A page of PartInfo entries plus a separately set totalCount. A PartInfo can be built empty for
 * field-by-field filling, or with four values through the second constructor.
 */
package com.torvira.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Part extends BaseModel {
    public List<PartInfo> partInfoList = new ArrayList<PartInfo>();
    public int totalCount;

    public List<PartInfo> getPartInfoList() {
        return partInfoList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public static class PartInfo implements Serializable {
        public String pid;
        public String picpath;
        public String name;
        public String summary;
        public int type;

        public PartInfo() {
        }

        /**
         * Leaves summary null, since no constructor or setter assigns it. type is stored but has
         * no getter, so it is read through the public field.
         */
        public PartInfo(String pid, String picpath, String name, int type) {
            this.pid = pid;
            this.picpath = picpath;
            this.name = name;
            this.type = type;
        }

        public String getPid() { return pid; }
        public void setPid(String pid) { this.pid = pid; }
        public String getPicpath() { return picpath; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getSummary() { return summary; }
    }
}
