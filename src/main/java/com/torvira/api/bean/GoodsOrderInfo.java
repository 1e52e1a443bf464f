/*
 * One goods item with a name, a synopsis and a price string, plus a list of GoodsOutInfo entries
 * that each pair an outid with a pay type.
 */
package com.torvira.api.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GoodsOrderInfo implements Serializable {
    public int goodsid;
    public String name;
    public String synopsis;
    public String price;
    public List<GoodsOutInfo> outlist = new ArrayList<GoodsOutInfo>();

    public int getGoodsid() { return goodsid; }
    public String getName() { return name; }
    public String getSynopsis() { return synopsis; }
    public String getPrice() { return price; }
    public List<GoodsOutInfo> getOutlist() { return outlist; }
    /**
     * The list starts empty, so this returns 0 until entries are added.
     */
    public int getOutlistCount() { return outlist.size(); }
}
