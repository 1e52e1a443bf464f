/*
 * One limit entry of three read-only int values: ulcid, ulcnum and ulcoperating.
 */
package com.torvira.api.bean;

public class UserLimitConfigItem {
    public int ulcid;
    public int ulcnum;
    public int ulcoperating;

    public int getUlcid() { return ulcid; }
    public int getUlcnum() { return ulcnum; }
    public int getUlcoperating() { return ulcoperating; }
}
