// Stand-in for the Sina Weibo Android SDK (no reachable registry serves it).
// The API call reports an error to its listener: there is no service to reach.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {
    public StatusesAPI(Oauth2AccessToken accessToken) {
    }

    public void update(String content, String lat, String lon, RequestListener listener) {
        // Fails synchronously; the SDK posts the status asynchronously.
        listener.onWeiboException(new WeiboException("Weibo service not available"));
    }
}
