/*
 * One entry of RingUrl: an int type and a url string.
 */
package com.torvira.api.bean;

public class RingUrlInfo {
    public int type;
    public String url;

    public int getType() { return type; }
    public String getUrl() { return url; }
}
