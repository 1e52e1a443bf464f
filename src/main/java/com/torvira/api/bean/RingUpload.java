/*
 * Adds one diyringid string to BaseModel's code and msg.
 */
package com.torvira.api.bean;

public class RingUpload extends BaseModel {
    public String diyringid;

    public String getDiyringid() { return diyringid; }
}
