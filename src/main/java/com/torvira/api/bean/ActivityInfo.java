/*
 * Holds one activity record as public fields with read-only getters; it also carries BaseModel's
 * code and msg and can be Java-serialized.
 */
package com.torvira.api.bean;

import java.io.Serializable;

public class ActivityInfo extends BaseModel implements Serializable {
    public String id;
    public String name;
    public String content;
    public int contype;
    public int btype;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getContent() { return content; }
    public int getContype() { return contype; }
    public int getBtype() { return btype; }
}
