// Stand-in for the Sina Weibo Android SDK (no reachable registry serves it).
package com.sina.weibo.sdk.exception;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
