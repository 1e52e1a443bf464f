/*
 * Adds one vcode string to BaseModel's code and msg.
 */
package com.torvira.api.bean;

public class VCode extends BaseModel {
    public String vcode;

    public String getVcode() { return vcode; }
}
