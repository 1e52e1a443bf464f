/*
 * Wraps a list of RingUrlInfo entries, each pairing an int type with a url.
 */
package com.torvira.api.bean;

import java.util.ArrayList;
import java.util.List;

public class RingUrl extends BaseModel {
    public List<RingUrlInfo> list = new ArrayList<RingUrlInfo>();

    public List<RingUrlInfo> getList() { return list; }
}
