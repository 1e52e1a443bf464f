/*
 * Holds a list of IndexContentInfo entries, each an int type with an id and a name; the nested
 * class is static, so entries exist without an IndexContent.
 */
package com.torvira.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IndexContent extends BaseModel implements Serializable {
    public List<IndexContentInfo> indexInfoList = new ArrayList<IndexContentInfo>();

    public List<IndexContentInfo> getIndexInfoList() {
        return indexInfoList;
    }

    public static class IndexContentInfo implements Serializable {
        public int type;
        public String id;
        public String name;

        public int getType() { return type; }
        public String getId() { return id; }
        public String getName() { return name; }
    }
}
