/*
 * Order record that is partly filled in locally. goodsid, spid, payType, listCount, price and
 * paynum have setters, while orderId and webAlipayAdress can only be read, through their getters
 * or the public fields.
 */
package com.torvira.api.bean;

public class Order extends BaseModel {
    public String orderId;
    public String webAlipayAdress;
    public int goodsid;
    public String spid;
    public int payType;
    public int listCount;
    public String price;
    public String paynum;

    public String getOrderId() { return orderId; }
    public String getWebAlipayAdress() { return webAlipayAdress; }
    public int getGoodsid() { return goodsid; }
    public void setGoodsid(int goodsid) { this.goodsid = goodsid; }
    public String getSpid() { return spid; }
    public void setSpid(String spid) { this.spid = spid; }
    public int getPayType() { return payType; }
    public void setPayType(int payType) { this.payType = payType; }
    public int getListCount() { return listCount; }
    public void setListCount(int listCount) { this.listCount = listCount; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    /**
     * paynum has a setter but no getter here; reading it back goes through the public field.
     */
    public void setPaynum(String paynum) { this.paynum = paynum; }
}
