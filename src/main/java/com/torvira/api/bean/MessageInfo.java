/*
 * One message entry; unlike most beans here it neither extends BaseModel nor implements
 * Serializable.
 */
package com.torvira.api.bean;

public class MessageInfo {
    public int id;
    public String title;
    public String address;

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getAddress() { return address; }
}
