/*
 * One recommended entry: address, picpath, name and an int type, all read-only and not based on
 * BaseModel.
 */
package com.torvira.api.bean;

public class RecommendInfo {
    public String address;
    public String picpath;
    public String name;
    public int type;

    public String getAddress() { return address; }
    public String getPicpath() { return picpath; }
    public String getName() { return name; }
    public int getType() { return type; }
}
