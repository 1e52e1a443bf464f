/*
 * One entry in a GoodsOrderInfo's outlist: an outid, an int payType and a paynum string, all
 * read-only.
 */
package com.torvira.api.bean;

import java.io.Serializable;

public class GoodsOutInfo implements Serializable {
    public String outid;
    public int payType;
    public String paynum;

    public String getOutid() { return outid; }
    public int getPayType() { return payType; }
    public String getPaynum() { return paynum; }
}
