/*
 * User record read mostly through getters; only orderState and picpath can be changed through
 * setters. orderendtime is kept as a long and istruemobile as a boolean.
 */
package com.torvira.api.bean;

public class User extends BaseModel {
    public String uid;
    public String mobile;
    public String nickName;
    public boolean istruemobile;
    public int orderState;
    public long orderendtime;
    public String picpath;

    public String getUid() { return uid; }
    public String getMobile() { return mobile; }
    public String getNickName() { return nickName; }
    public boolean getIstruemobile() { return istruemobile; }
    public int getOrderState() { return orderState; }
    public void setOrderState(int orderState) { this.orderState = orderState; }
    public long getOrderendtime() { return orderendtime; }
    public String getPicpath() { return picpath; }
    public void setPicpath(String picpath) { this.picpath = picpath; }
}
