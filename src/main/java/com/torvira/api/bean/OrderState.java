/*
 * Adds an int res, an int orderstate and a message string to BaseModel's fields.
 */
package com.torvira.api.bean;

public class OrderState extends BaseModel {
    public int res;
    public int orderstate;
    public String message;

    public int getRes() { return res; }
    public int getOrderstate() { return orderstate; }
    public String getMessage() { return message; }
}
