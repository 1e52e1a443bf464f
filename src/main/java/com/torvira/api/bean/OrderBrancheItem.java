/*
 * One entry in OrderBranche, holding a single int payType.
 */
package com.torvira.api.bean;

public class OrderBrancheItem {
    public int payType;

    public int getPayType() { return payType; }
}
