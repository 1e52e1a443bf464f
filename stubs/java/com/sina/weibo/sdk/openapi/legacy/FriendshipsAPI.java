// Stand-in for the Sina Weibo Android SDK (no reachable registry serves it).
// The API call reports an error to its listener: there is no service to reach.
package com.sina.weibo.sdk.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class FriendshipsAPI {
    public FriendshipsAPI(Oauth2AccessToken accessToken) {
    }

    public void bilateral(long uid, int count, int page, RequestListener listener) {
        // Fails synchronously; the SDK fetches the friends asynchronously.
        listener.onWeiboException(new WeiboException("Weibo service not available"));
    }
}
