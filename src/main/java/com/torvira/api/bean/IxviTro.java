/*
 * Adds an int res and a resmsg string to BaseModel's code and msg.
 */
package com.torvira.api.bean;

public class IxviTro extends BaseModel {
    public int res;
    public String resmsg;

    public int getRes() { return res; }
    public String getResmsg() { return resmsg; }
}
