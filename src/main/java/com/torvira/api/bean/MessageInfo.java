package com.torvira.api.bean;

public class MessageInfo {
    public String address;

    public String getAddress() { return address; }
}
