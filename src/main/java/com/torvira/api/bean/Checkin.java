/*
 * Read-only record of four public fields; isupdate is an int rather than a boolean, so callers
 * compare its value themselves.
 */
package com.torvira.api.bean;

public class Checkin extends BaseModel {
    public int isupdate;
    public String update;
    public String paytypes;
    public String webringurl;

    public int getIsupdate() { return isupdate; }
    public String getUpdate() { return update; }
    public String getPaytypes() { return paytypes; }
    public String getWebringurl() { return webringurl; }
}
