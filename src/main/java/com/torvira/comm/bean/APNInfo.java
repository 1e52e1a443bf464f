/*
 * Holds a proxy host and a port; a null proxy is stored as an empty string, so GetProxyA never
 * returns null.
 */
package com.torvira.comm.bean;

public class APNInfo {
    private String proxy;
    private int port;

    public APNInfo(String proxy, int port) {
        this.proxy = proxy == null ? "" : proxy;
        this.port = port;
    }

    public String GetProxyA() { return proxy; }
    public int GetPort() { return port; }
}
