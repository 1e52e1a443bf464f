/*
 * Adds a single phone string to BaseModel's code and msg.
 */
package com.torvira.api.bean;

public class Phonebyimsi extends BaseModel {
    public String phone;

    public String getPhone() { return phone; }
}
