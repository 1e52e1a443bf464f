/*
 * Wraps a list of GoodsOrderInfo; getListcount reports the list's size, which is 0 while the list
 * is still empty.
 */
package com.torvira.api.bean;

import java.util.ArrayList;

public class GoodsInfo extends BaseModel {
    public ArrayList<GoodsOrderInfo> orderList = new ArrayList<GoodsOrderInfo>();

    public ArrayList<GoodsOrderInfo> getOrderList() { return orderList; }
    public int getListcount() { return orderList.size(); }
}
