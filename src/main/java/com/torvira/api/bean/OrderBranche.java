/*
 * Holds a list of OrderBrancheItem entries, each carrying only an int payType.
 */
package com.torvira.api.bean;

import java.util.ArrayList;
import java.util.List;

public class OrderBranche extends BaseModel {
    public List<OrderBrancheItem> orderBrancheItems = new ArrayList<OrderBrancheItem>();

    public List<OrderBrancheItem> getOrderBrancheItems() { return orderBrancheItems; }
}
